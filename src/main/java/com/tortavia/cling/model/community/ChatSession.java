/*
 * Holds one row of a chat list: the other user's id, name and avatar, the last message text and a
 * time, filled from a friend dialog, a contact or an account profile. Each from method overwrites
 * the identity fields and sets time, to zero for a dialog and to the current time in seconds for a
 * contact or account. Sessions sort by time with the latest first through compareTo, and two
 * sessions count as equal when their userIds match.
 */
package com.tortavia.cling.model.community;

import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.Locale;

public class ChatSession implements Comparable<Object> {

    private final String logTag = ChatSession.class.getSimpleName();
    private final String separator = ";;;___;;;";

    public ChatSession()
    {}

    public ChatSession( FriendDialog dialog )
    {
        fromDialog( dialog );
        if(dialog != null && dialog.messages != null) {
            // The message at the end of the list supplies the preview, so when messages is present
            // it must be non-empty.
            DialogMessage lastMsg = dialog.messages.get( dialog.messages.size()-1 );
            // A null content, or the text "null" in any letter case, leaves message unset and
            // keeps the zero time set by fromDialog.
            if( lastMsg.content != null && lastMsg.content.compareToIgnoreCase( "null" ) !=0 ) {
                this.message = lastMsg.content;
                this.time = lastMsg.sentTime;
            }
        }
    }
    public ChatSession( ContactInfo contact )
    {
        fromContact( contact );
    }
    public ChatSession( UserProfile2 account )
    {
        fromAccount( account );
    }

    public void fromDialog( FriendDialog dialog )
    {
        if( dialog != null ) {
            userId = dialog.friendId;
            name = dialog.friendNickname;
            avatar = dialog.friendAvatar;
            time = 0;
        }
    }

    public void fromContact( ContactInfo contact )
    {
        if( contact != null ) {
            userId = contact.userId;
            name = contact.nickname;
            avatar = contact.avatar;
            // Dividing the current milliseconds by 1000 stores whole seconds.
            time = DateUtil.getCurrentMillis() / 1000L;
        }
    }

    public void fromAccount( UserProfile2 account )
    {
        userId = account.userId;
        name = account.nickName;
        avatar = account.avatar;
        time = DateUtil.getCurrentMillis() / 1000L;
    }

    public boolean matchesUserId( int testId )
    {
        return ( testId == userId );
    }

    @Override
    public int compareTo( Object that )
    {
        if(that != null) {
            // Subtracts this time from the other's, so a later time sorts first: for times 200 and
            // 100, the session at 200 gives 100 - 200 = -100 and comes first in an ascending sort.
            // A null argument returns 1.
            return (int)( ( (ChatSession)that ).time - this.time );
        }
        else {
            return 1;
        }
    }

    @Override
    public boolean equals( Object that )
    {
        // Compares only userId and ignores name, time and message.
        return matchesUserId( ( (ChatSession)that ).userId );
    }

    @Override
    public String toString()
    {
        return String.format( Locale.US, "[time:%d]; [userid:%d]; [name:%s]; [avatar:%s]; [msg:%s]", (int)time, userId, name, avatar, message);
    }


    public String message;
    public int userId;
    public String name;
    public String avatar;
    public long time;
}
