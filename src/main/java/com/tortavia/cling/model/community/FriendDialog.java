/*
 * Holds one conversation between the user and a friend: ids, names and avatars for both sides,
 * plus a list of DialogMessage built from the "dialog" array. load appends to messages and creates
 * the list on first use, so messages stays null when no messages were loaded. reverseMessages
 * flips the order, and computeTimeGaps fills each message's gap from the one before it. Running
 * computeTimeGaps after reversing measures the gaps in the new order.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class FriendDialog {
    private String logTag = FriendDialog.class.getSimpleName();
    public int userId;
    public String nickname;
    public String avatar;
    public int friendId;
    public String friendNickname;
    public String friendAvatar;
    public ArrayList<DialogMessage> messages;

    public FriendDialog( Map<String, Object> data )
    {
        load( data );
    }

    public void reverseMessages()
    {
        if(messages!=null) {
            ArrayList<DialogMessage> revMsg = new ArrayList<>();
            for( DialogMessage msg : messages ) {
                // Inserting each message at the front builds a new list in reverse order, so A, B,
                // C becomes C, B, A. The field is then pointed at the new list.
                revMsg.add( 0, msg );
            }
            messages = revMsg;
        }
    }

    public void load( Map<String, Object> data )
    {
        userId = ClingCommonUtil.getInt( data, "userid" );
        nickname = ClingCommonUtil.getString( data, "nickname" );
        avatar = ClingCommonUtil.getString( data, "avatar" );
        friendId = ClingCommonUtil.getInt( data, "friendid" );
        friendNickname = ClingCommonUtil.getString( data, "friend_nickname" );
        friendAvatar = ClingCommonUtil.getString( data, "friend_avatar" );

        ArrayList<Object> listMessages = (ArrayList<Object>)data.get( "dialog" );
        // Messages are appended to any existing list, so a second load adds to the messages
        // already there.
        if( listMessages != null ) {
            for( Object objMessage : listMessages ) {
                Map<String, Object> eleMessage = (Map<String, Object>)objMessage;
                DialogMessage newMessage = new DialogMessage( eleMessage );
                if(this.messages == null) {
                    this.messages = new ArrayList<>();
                }
                this.messages.add( newMessage );
            }
        }
    }

    public void computeTimeGaps()
    {
        if(this.messages != null) {
            long lastMsgTime = 0L;
            for( DialogMessage msg:messages) {
                // The first gap is measured from zero, so it equals that message's sentTime: sent
                // times 100, 160 and 400 give gaps of 100, 60 and 240.
                msg.timeGap = msg.sentTime - lastMsgTime;
                lastMsgTime = msg.sentTime;
            }
        }
    }
}
