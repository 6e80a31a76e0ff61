/*
 * Models a single message in a friend dialog, read from a parsed map by load. A null map leaves
 * every field at its Java default. Otherwise each field is overwritten from its own key through
 * ClingCommonUtil getters. timeGap is not read from the map, because FriendDialog.computeTimeGaps
 * fills it from sentTime.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class DialogMessage {
    private String logTag = DialogMessage.class.getSimpleName();
    public int id;
    public int viewHeight;
    public String imgUrl;
    public int imgHeight;
    public String title;
    public String content;
    /**
     * Read from "senttime". computeTimeGaps subtracts these values, and ChatSession copies the
     * last one as its session time.
     */
    public long sentTime;
    public int sentStatus;
    public boolean readStatus;
    public int userId;
    public String nickname;
    public String avatar;
    public int requestUserId;
    public long timeGap;

    public DialogMessage( Map<String, Object> data )
    {
        load( data );
    }
    public void load( Map<String, Object> data )
    {
        if( data != null ) {
            id = ClingCommonUtil.getInt( data, "id" );
            viewHeight = ClingCommonUtil.getInt( data, "viewheight" );
            imgUrl = ClingCommonUtil.getString( data, "imgurl" );
            imgHeight = ClingCommonUtil.getInt( data, "imgheight" );
            title = ClingCommonUtil.getString( data, "title" );
            content = ClingCommonUtil.getString( data, "content" );
            sentTime = ClingCommonUtil.getLong( data, "senttime" );
            sentStatus = ClingCommonUtil.getInt( data, "sentstatus" );
            readStatus = ClingCommonUtil.getBoolean( data, "readstatus" );
            userId = ClingCommonUtil.getInt( data, "userid" );
            nickname = ClingCommonUtil.getString( data, "nickname" );
            avatar = ClingCommonUtil.getString( data, "avatar" );
            requestUserId = ClingCommonUtil.getInt( data, "request_userid" );
        }
    }
}
