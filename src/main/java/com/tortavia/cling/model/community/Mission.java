/*
 * Represents a mission with its tags and invited users, and converts between server maps and
 * objects. fromMap reads the fields and turns "tags" into MissionTag objects or into tagText,
 * depending on its type; it turns "users" into profiles. toMap sends back only the id, the text
 * fields, the tag ids and the invited user ids.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Mission {
    /**
     * Maps a tag's "id" to tagId and its "tag" text to label.
     */
    public static class MissionTag{
        public int tagId;
        public String label;
        public MissionTag()
        {

        }
        public MissionTag(Map<String,Object> map)
        {
            fromMap(map);
        }
        public void fromMap(Map<String,Object> map)
        {
            tagId = ClingCommonUtil.getInt(map,"id");
            label = ClingCommonUtil.getString(map,"tag");
        }
    }

    public Mission()
    {

    }

    public Mission(Map<String,Object> map)
    {
        fromMap(map);
    }

    public Map<String,Object> toMap()
    {
        Map<String,Object> params = new HashMap<String,Object>();
        // The default missionId of -1 leaves the key out, so a mission not yet assigned an id
        // produces a map without "missionid".
        if(missionId > 0) params.put("missionid",missionId);
        // Unlike Group.toMap, empty strings still count as values here; only null fields are
        // skipped.
        if(title != null) params.put("title",title);
        if(intro != null) params.put("intro",intro);
        if(cover != null) params.put("cover",cover);
        if(tags != null && tags.size() > 0)
        {
            ArrayList<Integer> tagIds = new ArrayList<Integer>();
            for(MissionTag tag : tags)
            {
                tagIds.add(tag.tagId);
            }
            params.put("tags",tagIds);
        }
        if(users != null && users.size() > 0)
        {
            ArrayList<Integer> userIds = new ArrayList<Integer>();

            for(UserProfile2 user : users)
            {
                userIds.add(user.userId);
            }
            params.put("invite",userIds);
        }
        return params;
    }

    public void fromMap(Map<String,Object> map)
    {
        missionId = ClingCommonUtil.getInt(map,"id");
        title = ClingCommonUtil.getString(map,"title");
        cover = ClingCommonUtil.getString(map,"cover");
        intro = ClingCommonUtil.getString(map,"intro");
        official = ClingCommonUtil.getInt(map,"official");
        isChecked = ClingCommonUtil.getInt(map,"ischeck");
        joinCount = ClingCommonUtil.getInt(map,"join_count");
        todayCount = ClingCommonUtil.getInt(map,"today_count");
        isJoined = ClingCommonUtil.getInt(map,"isjoin");
        // Calls get directly, so this line needs a non-null map.
        Object tagsObject = map.get("tags");
        if(tagsObject != null)
        {
            // Tags arrive either as a list of maps, which fills tags, or as plain text, which
            // fills tagText. A list type other than ArrayList, or any other type, sets neither.
            if(tagsObject instanceof ArrayList)
            {
                ArrayList<Map<String,Object>> tagList = (ArrayList<Map<String,Object>>)tagsObject;
                // An empty list leaves tags as it was, which is null for a fresh object.
                if(tagList != null && tagList.size() > 0)
                {
                    tags = new ArrayList<MissionTag>();
                    for(Map<String,Object> tagMap : tagList)
                    {
                        MissionTag tag = new MissionTag(tagMap);
                        tags.add(tag);
                    }
                }
            }
            else if(tagsObject instanceof String)
            {
                tagText = (String)tagsObject;
            }
        }

        ArrayList<Map<String,Object>> userList = ClingCommonUtil.getList(map,"users");
        // Users are parsed only from a non-empty list; otherwise users keeps its previous value.
        if(userList != null && userList.size() > 0)
        {
            users = new ArrayList<UserProfile2>();
            for(Map<String,Object> userMap : userList)
            {
                UserProfile2 user = new UserProfile2(userMap);
                users.add(user);
            }
        }
    }

    /**
     * Flag fields such as official, isChecked and isJoined hold the raw integers from the map, and
     * toMap does not send them.
     */
    public int missionId = -1;
    public String title = null;
    public String cover = null;
    public ArrayList<MissionTag> tags = null;
    public String tagText = null;
    public String intro = null;
    public ArrayList<UserProfile2> users = null;
    public int joinCount = 0;
    public int todayCount = 0;
    public int official = 0;
    public int isChecked = 0;
    public int isJoined = 0;
}
