/*
 * Parses a mission page: the total count, an optional Mission, and the Post entries under it.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class MissionList {
    public Mission mission = null;
    public int totalCount;
    public ArrayList<Post> contents = null;

    public MissionList(Map<String, Object> map) {
        parse(map);
    }

    /**
     * A null map leaves everything at its defaults. mission stays null without a "mission" entry.
     * contents is created only for a non-empty list, so an empty list also leaves it null.
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            totalCount = ClingCommonUtil.getInt(map, "totalcount");
            Map<String, Object> _mission = (Map<String, Object>) ClingCommonUtil.getObject(map, "mission");
            if (_mission != null)
                mission = new Mission(_mission);

            ArrayList<Map<String, Object>> _contents = (ArrayList<Map<String, Object>>) ClingCommonUtil.getObject(map, "contents");
            if (_contents != null && _contents.size() > 0) {
                contents = new ArrayList<>();
                for (Map<String, Object> content: _contents ) {
                    Post post = new Post(content);
                    contents.add(post);
                }
            }
        }
    }
}
