/*
 * Parses a user's mission view: a type and author flag, the mission, the user's own profile and a
 * ranking list of profiles. The constructor initialises logging for its tag and then calls
 * fromMap, which logs the full map before reading it.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.Map;

public class UserProfile {
    public int type = 0;
    public int isAuthor = 0;

    public Mission mission = null;
    public UserProfile2 self = null;

    public ArrayList<UserProfile2> ranks = null;
    private static final String TAG = "r";
    public UserProfile(Map<String,Object> map)
    {
        LogUtil.init(TAG);
        fromMap(map);
    }

    public void fromMap(Map<String,Object> map)
    {
        // A null map leaves every field at its default.
        if(map != null) {
            LogUtil.log(TAG,"map is " + map.toString());
            type = ClingCommonUtil.getInt(map,"type");
            isAuthor = ClingCommonUtil.getInt(map,"isauthor");

            Map<String,Object> missionMap = ClingCommonUtil.getMap(map,"mission");
            // Mission and self are always constructed here, so after a non-null map both are set,
            // while ranks stays null when the list is missing or empty.
            mission = new Mission(missionMap);

            Map<String,Object> selfMap =  ClingCommonUtil.getMap(map,"self");
            self = new UserProfile2(selfMap);

            ArrayList<Map<String,Object>> rankingList = ClingCommonUtil.getList(map,"ranks");
            if(rankingList != null && rankingList.size() > 0)
            {
                ranks = new ArrayList<UserProfile2>();
                for(Map<String,Object> userMap : rankingList)
                {
                    UserProfile2 profile = new UserProfile2(userMap);
                    ranks.add(profile);
                }
            }
        }
    }

}
