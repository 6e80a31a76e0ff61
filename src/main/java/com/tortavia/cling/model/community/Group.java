/*
 * Holds a group's details: fromMap fills the fields from a server map, and toMap builds request
 * parameters from them. fromMap assigns members, membersRaw, isAdmin and stepOpenFlag only under
 * conditions, so earlier values survive a later call that lacks them. toMap skips unset or empty
 * values and returns null when there is no title.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Group {
    public int groupId = -1;
    public String title = null;
    public String cover = null;
    public String nickname = null;
    public int level = 0;
    public String notice = null;
    public String membersRaw = null;
    public ArrayList<UserProfile2> members = null;
    public boolean isAdmin = false;
    public int adminFlag = 0;
    public int userId = 0;
    public int joinCount = 0;
    public int createUserId = 0;
    public String createNickname = null;
    public String createAvatar = null;
    public int lastUserId = 0;
    public String lastAvatar;
    public String lastNickname;
    public long lastSyncTime = 0;
    public int stepGoal = 0;
    public String stepTime = null;
    public boolean stepOpenFlag = false;
    public int stepOpen = 0;
    public boolean hasFlag = false;


    public Group(){}
    public Group(Map<String,Object> map)
    {
        fromMap(map);
    }

    public Map<String,Object> toMap()
    {
        // A null or empty title yields null instead of a map, so callers must check the result
        // before sending it.
        if(title != null && title.length() > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("title", title);
            if(groupId > 0) params.put("groupid",groupId);
            if(userId > 0) params.put("userid",userId);
            if(nickname != null && nickname.length() > 0) params.put("nickname",nickname);
            // The clamp is written back into the field: a level of 5 or -1 becomes 0 both in the
            // map and on the object.
            if(level < 0 || level > 3) level = 0;
            params.put("level",level);
            if(notice != null && notice.length()> 0) params.put("notice",notice);
            if(cover != null && cover.length() > 0) params.put("cover",cover);
            if(members != null && members.size() > 0)
            {
                // Only user ids are sent, collected in member order under "invite"; other profile
                // data is dropped.
                ArrayList<Integer> memArr = new ArrayList<Integer>();
                for(UserProfile2 member : members)
                {
                    memArr.add(member.userId);
                }
                params.put("invite",memArr);
            }
            // The test is >= 0, so the default of 0 is sent; only a negative value leaves the key
            // out.
            if(stepGoal >= 0) params.put("step_goal",stepGoal);
            if(stepTime != null && stepTime.length() > 0) params.put("step_time",stepTime);
            if(stepOpen >= 0) params.put("step_open",stepOpen);
            return params;
        }
        return null;
    }

    public void fromMap(Map<String,Object> map)
    {
        groupId = ClingCommonUtil.getInt(map,"groupid");
        // Falls back to "id" when "groupid" gives 0 or less, so either key can identify the group.
        if(groupId <= 0)
        {
            groupId = ClingCommonUtil.getInt(map,"id");
        }
        title = ClingCommonUtil.getString(map,"title");
        cover = ClingCommonUtil.getString(map,"cover");
        nickname = ClingCommonUtil.getString(map,"nickname");
        level = ClingCommonUtil.getInt(map,"level");
        notice = ClingCommonUtil.getString(map,"notice");
        adminFlag = ClingCommonUtil.getInt(map,"admin");
        // Sets isAdmin only for a flag of exactly 1; any other value leaves the field as it was.
        if(adminFlag == 1) isAdmin = true;
        userId = ClingCommonUtil.getInt(map,"userid");
        joinCount = ClingCommonUtil.getInt(map,"joincount");
        createUserId = ClingCommonUtil.getInt(map,"createuserid");
        createNickname = ClingCommonUtil.getString(map,"createnickname");
        createAvatar = ClingCommonUtil.getString(map,"createavatar");
        ArrayList<Map<String,Object>> userList = ClingCommonUtil.getList(map,"members");
        if(userList != null && userList.size() > 0)
        {
            // Keeps a JSON copy of the raw member list alongside the parsed profiles. Both are
            // left unchanged when the list is missing or empty.
            membersRaw = ClingCommonUtil.toJsonString(userList);
            members = new ArrayList<UserProfile2>();
            for(Map<String,Object> userMap : userList)
            {
                UserProfile2 user = new UserProfile2(userMap);
                members.add(user);
            }
        }
        lastUserId = ClingCommonUtil.getInt(map,"lastuserid");
        lastAvatar = ClingCommonUtil.getString(map,"lastavatar");
        lastNickname = ClingCommonUtil.getString(map,"lastnickname");
        lastSyncTime = ClingCommonUtil.getLong(map,"lastsynctime");

        stepGoal = ClingCommonUtil.getInt(map,"step_goal");
        stepTime = ClingCommonUtil.getString(map,"step_time");
        stepOpen = ClingCommonUtil.getInt(map,"step_open");
        // Follows the same pattern as isAdmin: only a step_open of 1 changes stepOpenFlag.
        if(stepOpen == 1) stepOpenFlag = true;
    }
}
