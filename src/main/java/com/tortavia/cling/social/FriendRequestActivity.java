/*
 * Shows one incoming friend request and lets the user accept or decline it. onCreate reads the
 * requester's nickname, gender, signup time, level, message and request id from the launching
 * intent's extras. It looks up the header views in initViews and fills them in bindData, while the
 * avatar is fetched only once the network is ready. Both buttons share one click listener that
 * sends an agree or reject call for the stored id. responseListener closes the screen when either
 * reply arrives and hands downloaded files to loadImage.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialUserHeaderView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class FriendRequestActivity extends ClingFinalBaseActivity
{
    private String logTag = FriendRequestActivity.class.getSimpleName();

    private SocialUserHeaderView userHeaderView = null;
    private RecyclingImageView avatarView = null;
    private RelativeLayout genderNicknameLayout = null;
    private TextView nicknameView = null;
    private ImageView genderView = null;

    private RelativeLayout levelLayout = null;

    private TextView messageView = null;
    private Button acceptButton = null;
    private Button declineButton = null;

    private String avatarUrl = null;
    private String nickname = null;
    private int gender = 0;

    /**
     * Milliseconds value handed to TimeUtils.formatTime; a missing extra leaves it at 0.
     */
    private long signupTime = 0;
    private int  level = 0;

    private String verifyMessage = null;
    /**
     * Bundle.getInt returns 0 when the extra is absent, and the click listener sends nothing for
     * an id of zero or below, so a screen opened without an id only displays the request.
     */
    private int requestId = 0;

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.cling_social_friendrequest_navigation_bar_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(logTag);
        navigationBar.setNavTitle(R.string.Text_social_friendrequest_NavTitle);
        // initViews must run before bindData, because bindData writes into the views it looks up.
        // bindData runs only when extras exist, so without them the header stays empty and the
        // buttons get no listener.
        initViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if ((intent != null) && (bundle != null)) {
            avatarUrl = bundle.getString("friendrequestavatar");
            nickname = bundle.getString("friendrequestnickname");
            gender = bundle.getInt("friendrequestgender");
            signupTime = bundle.getLong("friendrequestsignuptime");
            level = bundle.getInt("friendrequestlevel");
            verifyMessage = bundle.getString("friendrequestverifymessage");
            requestId = bundle.getInt("friendrequestid");
            bindData();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_friendrequest);
    }


    protected void initViews() {
        userHeaderView = (SocialUserHeaderView)findViewById(R.id.cling_social_friendrequest_userheaderview);
        avatarView = (RecyclingImageView)userHeaderView.getAvatarView();

        genderNicknameLayout = userHeaderView.getLayoutGenderNickname();
        userHeaderView.setGenderNicknameVisible(true);
        nicknameView = userHeaderView.getTxtvNickname();
        genderView = userHeaderView.getImgvGender();

        userHeaderView.setTextview2Visible(true);

        levelLayout = userHeaderView.getLayoutLevel();
        userHeaderView.setLevelVisible(true);

        messageView = (TextView)findViewById(R.id.Text_social_friendrequest_message);
        acceptButton = (Button)findViewById(R.id.Button_social_friendrequest_accept);
        declineButton = (Button)findViewById(R.id.Button_social_friendrequest_decline);
    }


    protected void bindData() {
        nicknameView.setText(nickname);
        // Any positive gender value shows the woman drawable. Zero, which is also what a missing
        // extra gives, and negative values show the man drawable.
        if (gender > 0) {
            genderView.setBackgroundResource(R.drawable.profile_woman_button_highlight_2x);
        }
        else {
            genderView.setBackgroundResource(R.drawable.profile_man_button_highlight_2x);
        }
        String formatDateStr = "yyyy/MM/dd";
        // Locale.US keeps the digits ASCII whatever the device locale. The result is
        // slash-separated with the four-digit year first, and it is inserted into the localized
        // signup-date string.
        SimpleDateFormat sdf = new SimpleDateFormat(formatDateStr, Locale.US);
        String signupDate = TimeUtils.formatTime(signupTime, sdf);
        String signUpText = String.format(getString(R.string.TEXT_SOCIAL_HOME_PAGE_SIGNUP_DATE), signupDate);
        userHeaderView.setTextview2String(signUpText);

        userHeaderView.positionLayout(level, levelLayout, 12, 9);
        messageView.setText(verifyMessage);
        acceptButton.setOnClickListener(actionClickListener);
        declineButton.setOnClickListener(actionClickListener);
    }


    @Override
    protected void onNetworkReady() {
        LogUtil.debug(logTag, "msAvatarUrl is " + avatarUrl);
        // The download result comes back through responseListener.onFileDownloadResponse, which
        // passes it to loadImage to place the bitmap.
        loadRecyclingImage(avatarView, avatarUrl, responseListener, true, true);
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by view id; any other id falls
            // through to default and does nothing.
            int btnId = v.getId();
            switch (btnId) {
                case R.id.Button_social_friendrequest_accept:
                    if (requestId > 0) {
                        networkRequester.agreeFriendRequest(requestId, responseListener);
                    }
                    break;
                case R.id.Button_social_friendrequest_decline:
                    if (requestId > 0) {
                        networkRequester.rejectFriendRequest(requestId, responseListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ResponseListener responseListener = new ResponseListener() {

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // Replies are told apart by URL prefix against the server base. A reply to either the
            // pass or the deny endpoint ends the screen; replies to any other URL leave it open,
            // and every reply returns true.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/pass")) {
                finishActivity();
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/deny")) {
                finishActivity();
            }
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
            loadImage(request.url, result);
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {

        }
    };
}
