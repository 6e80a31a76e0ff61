package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.model.person.FriendInfo;
import com.tortavia.cling.social.userhome.UserSocialProfileActivity;

/**
 * The page a row of the friend screens opens: the social profile of the FriendInfo handed in as
 * "personinfo". For a friend request it carries the request id, so the profile offers pass/deny.
 */
public class UserReqPageActivity extends UserSocialProfileActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        FriendInfo info = (FriendInfo) intent.getSerializableExtra("personinfo");
        if (info != null) {
            intent.putExtra("userid", info.userId);
            if (info.isRequest())
                intent.putExtra("friendrequestid", info.requestId);
        }
        super.onCreate(savedInstanceState);
    }
}
