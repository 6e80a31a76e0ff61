/*
 * Short user summary read from a map: id, nickname, avatar, and param kept as a string. load has
 * no null check, and the no-argument constructor leaves all four fields unset for callers to
 * assign.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class UserBrief {
    public int    userId;
    public String avatar;
    public String nickname;
    public String param;

    public UserBrief()
    {}
    public UserBrief( Map<String, Object> data )
    {
        load( data );
    }

    public void load( Map<String, Object> data )
    {
        userId = ClingCommonUtil.getInt( data, "userid" );
        nickname = ClingCommonUtil.getString( data, "nickname" );
        avatar = ClingCommonUtil.getString( data, "avatar" );
        param = ClingCommonUtil.getString( data, "param" );
    }
}
