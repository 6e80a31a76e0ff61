/*
 * Base screen with a user header view whose avatar and chat taps are forwarded to two overridable
 * hooks. onCreate calls findUserHeaderView and then sets the listener on userHeaderView straight
 * away. A subclass must override that hook to assign the view, or the call is made on null.
 */
package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;

import com.tortavia.cling.baseview.SocialUserHeaderView;
import com.tortavia.clingsdk.model.UserProfile2;

@Deprecated
public abstract class ClingSocialTopActivity extends ClingContentCacheActivity {
    private String tag = ClingSocialTopActivity.class.getSimpleName();

    protected SocialUserHeaderView userHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findUserHeaderView();


        userHeaderView.setSocialUserHeaderListener(headerListener);



    }

    protected void findUserHeaderView(){}

    protected void onUserHeaderClicked(){}

    protected void onUserFollowClicked(){}

    /*user header listeners definition*/
    SocialUserHeaderView.UserHeaderListener headerListener = new SocialUserHeaderView.UserHeaderListener() {

        @Override
        public void onAvatarClick(UserProfile2 userProfile) {
            onUserHeaderClicked();
        }

        // A chat tap is routed to onUserFollowClicked, and the profile passed in is dropped by
        // both callbacks.
        @Override
        public void onChatClick(UserProfile2 userProfile) {
            onUserFollowClicked();
        }
    };
}
