/*
 * Turns a campaign map into a Campaign: "super" becomes a CampaignInfo, "mission" becomes a
 * Mission, and each non-null entry of "articles" becomes a Post. fromMap can be called again on
 * the same object. Sub-objects are replaced only when their keys carry a value, so absent keys
 * leave earlier values in place.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class Campaign {

    public CampaignInfo superInfo;

    public String reward;

    public ArrayList<Object> extras;

    public Mission mission = null;

    public ArrayList<Post> articles;
    public int articleCount;
    /**
     * Inner, non-static class, so each CampaignInfo belongs to a Campaign instance. Its
     * constructor is package-private, and in this code only the outer fromMap creates one.
     */
    public class CampaignInfo {
        public int id;
        public int superType;
        public String title;
        public String shortTitle;
        public String content;
        public String image;
        public int joinCount;
        public String address;
        public String organizers;
        public long beginTime;
        public long endTime;
        public int status;
        CampaignInfo(Map<String,Object> map)
        {
            fromMap(map);
        }

        void fromMap(Map<String,Object> map)
        {
            id = ClingCommonUtil.getInt(map,"id");
            superType = ClingCommonUtil.getInt(map,"super_type");
            title = ClingCommonUtil.getString(map,"title");
            shortTitle = ClingCommonUtil.getString(map,"shorttitle");
            content = ClingCommonUtil.getString(map,"content");
            image = ClingCommonUtil.getString(map,"image");
            joinCount = ClingCommonUtil.getInt(map,"join_count");
            address = ClingCommonUtil.getString(map,"address");
            organizers = ClingCommonUtil.getString(map,"organizers");
            // Begin and end times are read as int and widened into the long fields.
            beginTime = ClingCommonUtil.getInt(map,"begintime");
            endTime = ClingCommonUtil.getInt(map,"endtime");
            status = ClingCommonUtil.getInt(map,"status");
        }
    }
    public Campaign()
    {

    }

    public Campaign(Map<String,Object> map)
    {
        fromMap(map);
    }

    public void fromMap(Map<String,Object> map)
    {
        Map<String,Object> superMap = ClingCommonUtil.getMap(map,"super");
        if(superMap != null) {
            superInfo = new CampaignInfo(superMap);
        }
        reward = ClingCommonUtil.getString(map,"reward");
        extras = null;
        Map<String,Object> missionMap = (Map<String,Object>)ClingCommonUtil.getValue(map,"mission");
        if(missionMap != null) {
            mission = new Mission(missionMap);
        }
        articleCount = ClingCommonUtil.getInt(map,"article_count");
        ArrayList<Map<String, Object>> postList = (ArrayList<Map<String, Object>>) ClingCommonUtil.getValue(map, "articles");
        if (postList != null) {
            // An existing list is cleared rather than replaced, so any held reference to articles
            // sees the new posts. When "articles" is absent, the old list is kept untouched.
            if (articles == null) {
                articles = new ArrayList<Post>();
            }
            else
            {
                articles.clear();
            }
            for (Map<String, Object> postMap : postList) {
                if(postMap != null) {
                    Post post = new Post(postMap);
                    articles.add(post);
                }
            }
        }
    }
}
