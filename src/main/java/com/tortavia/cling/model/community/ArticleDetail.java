/*
 * Builds an article detail from a map: the content Post, its author, the users who praised it, its
 * comments and a total count.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.Map;

public class ArticleDetail {
    public Post content;
    public UserProfile2 author;
    public ArrayList<UserProfile2> praises;
    public ArrayList<Comment> comments;
    public int totalCount;

    public ArticleDetail(Map<String, Object> map) {
        parse(map);
    }

    /**
     * A null map leaves every field unset, and author and content are built only when their
     * entries exist. praises and comments are created lazily, so a missing or empty list leaves
     * them null rather than empty. Each list element must be a map, or the cast throws
     * ClassCastException.
     */
    public void parse(Map<String, Object> map) {
        if (map == null)
            return;
        Map<String, Object> _author = (Map<String, Object>)map.get("author");
        if (_author != null) {
            author = new UserProfile2(_author);
        }
        Map<String, Object> _content = (Map<String, Object>)map.get("content");
        if (_content != null){
            content = new Post(_content);
        }
        ArrayList<Map<String, Object>> _praises = (ArrayList<Map<String, Object>>)map.get("praises");

        if (_praises != null) {
            for (Map<String, Object> _praise: _praises) {
                UserProfile2 praiser = new UserProfile2(_praise);
                if (praises == null)
                    praises = new ArrayList<>();
                praises.add(praiser);
            }
        }

        // The count is read from the lowercase key "totalcount".
        totalCount = ClingCommonUtil.getInt(map, "totalcount");
        ArrayList<Map<String, Object>> _comments = (ArrayList<Map<String, Object>>) map.get("comments");
        if (_comments != null) {
            for (Map<String, Object> _comment: _comments) {
                Comment comment = new Comment(_comment);
                if (comments == null)
                    comments = new ArrayList<>();
                comments.add(comment);
            }
        }
    }
}
