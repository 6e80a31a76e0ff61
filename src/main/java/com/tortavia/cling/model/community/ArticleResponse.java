/*
 * Parses an article reply into a Post plus its praisers, total count and comments, which toPost
 * then attaches to that Post. parse must run first, as the constructor does, and the reply needs
 * an "article" entry for toPost to have a Post to fill.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ArticleResponse {
    public Post article;
    public ArrayList<UserProfile2> praisers;
    public int totalCount;
    public ArrayList<Comment> comments;
    private String tag = ArticleResponse.class.getSimpleName();
    public ArticleResponse(Map<String, Object> map) {
        parse(map);
    }

    /**
     * Writes the three values into the parsed Post and returns that same object. If the reply had
     * no "article" entry, article is null and the first assignment throws NullPointerException.
     */
    public Post toPost() {
        article.praisers = praisers;
        article.totalCount = totalCount;
        article.comments = comments;
        return article;
    }

    public void parse(Map<String, Object> map) {
        Object _article = map.get("article");
        if (_article != null) {
            final Map<String, Object> _map = (Map<String, Object>)_article;
            article = new Post(_map);
        }
        Object element = map.get("praises");
        if (element != null) {
            // Praises arrive as a list of maps, and each becomes a UserProfile2; praisers is
            // created lazily, so an empty list leaves it null.
            if (element instanceof ArrayList) {
                final ArrayList<Object> root = (ArrayList<Object>)element;
                for ( Object obj : root ) {
                    Map<String, Object> map2 = ((Map<String, Object>)obj);
                    UserProfile2 praiser = new UserProfile2(map2);
                    if (praisers == null)
                        praisers = new ArrayList<>();
                    praisers.add(praiser);
                }
            } else if (element instanceof String) {
                String str = (String)element;
                str.length();
            }
        }

        totalCount = ClingCommonUtil.getInt(map, "totalcount");
        element = map.get("comments");
        // Comments may come as a single map or as a list of maps; both forms end up in the same
        // list.
        if (element != null) {
            if (element instanceof Map) {
                Map<String, Object> _map = ((Map<String, Object>) element);
                if (comments == null)
                    comments = new ArrayList<>();
                comments.add(new Comment(_map));
            } else if (element instanceof ArrayList) {
                ArrayList<Map<String, Object>> _elements = (ArrayList<Map<String, Object>>)element;
                for ( Map<String, Object> _element: _elements) {
                    if (comments == null)
                        comments = new ArrayList<>();
                    comments.add(new Comment(_element));
                }
            }
        }
        // The list is sorted in place so that larger time values come first; with no comments the
        // list stays null and nothing is sorted.
        Comment.CommentTimeComparator comparator = new Comment.CommentTimeComparator();
        if (comments != null)
            Collections.sort(comments, comparator);
    }
}
