/*
 * Reads one contact record from a parsed map, copying the ids, nickname, avatar, the special value
 * and a message count through ClingCommonUtil getters. Calling load again overwrites every field
 * from a new map.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class ContactInfo {
    public int id;
    public int userId;
    public String nickname;
    public String avatar;
    public int special;
    public int msgCount;

    public ContactInfo( Map<String, Object> data )
    {
        load( data );
    }
    public void load( Map<String, Object> data )
    {
        id = ClingCommonUtil.getInt( data, "id" );
        userId = ClingCommonUtil.getInt( data, "userid" );
        nickname = ClingCommonUtil.getString( data, "nickname" );
        avatar = ClingCommonUtil.getString( data, "avatar" );
        special = ClingCommonUtil.getInt( data, "special" );
        msgCount = ClingCommonUtil.getInt( data, "msgcount" );
    }
}
