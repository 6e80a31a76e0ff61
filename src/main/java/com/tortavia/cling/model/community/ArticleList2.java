/*
 * Parses a server response into a list of Post objects, where the "data" map holds a total count,
 * an author profile and a list of post maps. The constructor sets up logging for its tag and then
 * calls fromMap. Each parsed post's userId is then overwritten with the author's id.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleList2 {
    public long totalCount;
    public UserProfile2 author;
    public ArrayList<Post> contents;
    private static final String TAG = "x";


    public ArticleList2(Map<String,Object> map)
    {
        LogUtil.init(TAG);
        fromMap(map);
    }

    public void fromMap(Map<String,Object> map)
    {
        // Calls get directly, so a null map, or a missing "data" entry, throws
        // NullPointerException here or on the next reads.
        Map<String,Object> arrayData = (Map<String,Object>)map.get("data");
        totalCount = ClingCommonUtil.getInt(arrayData,"totalcount");
        Map<String,Object> authorMap = (Map<String,Object>)arrayData.get("author");
        author = new UserProfile2(authorMap);
        Object selObject = arrayData.get("contents");
        if(selObject != null) {
            if (selObject instanceof List) {
                for (Map<String, Object> objMap : (ArrayList<Map<String, Object>>) selObject) {
                    Post post = new Post(objMap);
                    // Fall back to the current user when the author carries no valid id
                    post.userId = (author == null || author.userId <= 0) ?
                            AppState.getInstance().getCurrentUserId() : author.userId;
                    // The list is created on the first post, so contents stays null when
                    // "contents" is absent, empty or not a List.
                    if(contents == null) contents = new ArrayList<Post>();
                    contents.add(post);
                }
            }
        }
        else
        {
            LogUtil.log(TAG,"Object is null");
        }
    }
}
