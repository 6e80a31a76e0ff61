/*
 * Shows a user's home page, either the current user's own or another user's, chosen by the
 * "userid" extra. onCreate binds the views, renders any member-info map cached in shared
 * preferences for that id, and leaves the network work to onResume. The shared networkCallback
 * sends each response to a handler by URL prefix: member info is cached and then rendered,
 * distance and mission data fill their sections, and UI work is posted with runOnUiThread.
 * Throughout, the userId field, compared with the current or cached user's id, decides whether the
 * own or friend sections are shown and which container gets the mission views.
 */
package com.tortavia.cling.social.userhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.map.MyTrailRecordListV3Activity;
import com.tortavia.cling.social.ChatActivity;
import com.tortavia.cling.social.UserFollowAndFollowerListActivity;
import com.tortavia.cling.social.check.UserCheckListActivity;
import com.tortavia.cling.social.tip.SocialTipListActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

//个人主页刷新
public class UserHomepageNewActivity extends ClingFinalBaseActivity {
    private static final String TAG = UserHomepageNewActivity.class.getSimpleName();

    /**
     * A single mission tile that inflates view_userhomepage_checkunit and holds a cover image and
     * a days label. showMissions builds one tile per mission item.
     */
    private class CheckDaysView extends ClingBaseView {

        private RecyclingImageView avatarView = null;
        private TextView daysNumView = null;

        public CheckDaysView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The root passed to inflate is null, so the returned view is the inflated layout
            // itself, and addView then makes it this view's only child.
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_userhomepage_checkunit, null, true);
            avatarView = (RecyclingImageView)contentView.findViewById(R.id.RImgv_UserHomepageNew_CheckIcon);
            daysNumView = (TextView)contentView.findViewById(R.id.Txtv_UserHomepageNew_CheckDaysNum);
            addView(contentView);
        }

        /**
         * Loads the cover through the activity's loader and builds the days text from a format
         * string. The blue span runs from the length of the separate header string to the end. For
         * example, a 4-character header in a 9-character result colours characters 4 to 9, which
         * puts the day count and anything after it in blue. This relies on the formatted text
         * starting with exactly that header.
         */
        public void showCheckDays(String coverUrl, int days) {
            UserHomepageNewActivity.this.loadRecyclingImage(avatarView, coverUrl, networkCallback);
            String daysStr = String.format(getString(R.string.TEXT_Social_UserHomepageNew_CheckDaysFormate), days);
            int daysHeadLen = getString(R.string.TEXT_Social_UserHomepageNew_CheckDaysFormateHeader).length();
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.tortavia_blue));
            SpannableStringBuilder builder = new SpannableStringBuilder(daysStr);
            builder.setSpan(span, daysHeadLen, daysStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            daysNumView.setText(builder);
        }
    }

    private RecyclingImageView avatarView = null;
    private ImageView genderView = null;
    private TextView locationView = null;
    private RelativeLayout levelLayout = null;
    private TextView signatureView = null;

    private RelativeLayout followLayout = null;
    private TextView followNumView = null;
    private RelativeLayout tipLayout = null;
    private TextView tipNumView = null;
    private RelativeLayout followerLayout = null;
    private TextView followerNumView = null;

    private RelativeLayout myselfLayout = null;
    private RelativeLayout myScoreLayout = null;
    private RelativeLayout myHealthRecLayout = null;
    private RelativeLayout mySettingLayout = null;
    private RelativeLayout myTrailRecLayout = null;
    private TextView myTrailRecDisNumView = null;
    private RelativeLayout myCheckDaysLayout = null;
    private LinearLayout myCheckDaysContainer = null;

    private RelativeLayout myFriendLayout = null;
    private RelativeLayout myFriendHealthRecLayout = null;
    private RelativeLayout myFriendInfoDetailLayout = null;
    private RelativeLayout myFriendTrailRecLayout = null;
    private TextView myFriendTrailRecDisNumView = null;
    private RelativeLayout myFriendCheckDaysLayout = null;
    private LinearLayout myFriendCheckDaysContainer = null;

    private TextView followTheFriendView = null;

    private View tortaviaEditorStatsView = null;

    /**
     * The id of the profile being shown. It is the request parameter, it goes with cachePrefixKey
     * for the cache, and it is the value put in every outgoing bundle.
     */
    private int userId;
    /**
     * Written only when the page is the current user's (see updateTotalDistance). Read by the
     * trail-record click branch.
     */
    private float totalDistanceKm = 0.0f;

    /**
     * Passed together with userId to both saveContentMap and loadContentMap, so writes and reads
     * use the same pair.
     */
    private final String cachePrefixKey = "cling_user_home_content_prefix";
    /**
     * True once a cached "data" map has been rendered. onResume then skips the member-info request
     * unless ClingCommonUtil.needsRefresh() says otherwise.
     */
    private boolean hasCachedData = false;

    /**
     * Replaced by each renderUserInfo call. Before the first render it holds the cached profile on
     * the own page and stays null on another user's page.
     */
    UserProfile2 userInfo = null;
    /**
     * Does nothing while userInfo is null, for example on a friend's page that has neither cache
     * nor response yet. Otherwise it previews the single avatar URL.
     */
    private void previewAvatar(UserProfile2 userInfo) {
        if (userInfo  == null) {
            return;
        }
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(userInfo.avatar);
        ClingCommonUtil.previewImageList(this, imgList, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        // Uses the shared placeholder bitmap as the blurred background when one exists; otherwise
        // the layout's own image stays.
        ImageView blurView = (ImageView)this.findViewById(R.id.Blur_Social_UserHomepageNew_BlurBG);
        Bitmap bgBitmap = ImageCacheManager.getInstance().placeholderBitmap;
        if (bgBitmap != null) {
            blurView.setImageBitmap(bgBitmap);
        }

        // Starts the navigation bar fully transparent over the header.
        navigationBar.setNavBgAlpha(0.0f);

        // The default id comes from AppState.getCurrentUserId(). An extras bundle replaces it, and
        // getInt yields 0 when that bundle has no "userid". The same getCurrentUserId() comparison
        // later picks between the own and friend views.
        userId = AppState.getInstance().getCurrentUserId();
        Intent i = this.getIntent();
        if (i != null) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                this.userId = bundle.getInt("userid");
            }
        }

        // The own profile is picked up right away, so the avatar preview works before any render.
        // For other ids userInfo stays null here.
        UserProfile2 myProfile = AppState.getInstance().getCachedUserInfo();
        if (this.userId == myProfile.userId) {
            this.userInfo = myProfile;
        }
        // Must come before renderUserInfo, which writes into the fields this fills.
        this.bindViews();

        //显示缓存，然后异步加载
        Map<String, Object> map = this.loadCache();
        if (map != null) {
            // saveCache stores the whole response, so the cached map has the same "data" entry as
            // a live member/info response and renders the same way.
            Object data = map.get("data");
            if (data != null && data instanceof Map) {
                this.hasCachedData = true;
                this.renderUserInfo((Map)data);
            }
        } else {
            // If a map loads but its "data" is not a Map, the flag keeps its false default, so a
            // member-info request still goes out.
            this.hasCachedData = false;
        }

        View avatarLayout = this.findViewById(R.id.Rlay_Social_UserHomepageNew_UserAvatar);
        // A tap on the avatar area opens a preview of whatever userInfo holds at that moment.
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAvatar(userInfo);
            }
        });
    }

    @Override
    protected void onResume() {
        // Nothing is requested until networkRequester exists.
        if (this.networkRequester != null) {
            UserProfile2 myProfile = AppState.getInstance().getCachedUserInfo();
            if (this.userId == myProfile.userId) {
                // Reloads the own avatar on every resume, so a change made on another page shows
                // up when the user comes back.
                loadRecyclingImage(avatarView, myProfile.avatar, networkCallback);
            }

            //无缓存或需要刷新时读取
            if (!this.hasCachedData || ClingCommonUtil.needsRefresh()) {
                requestMemberInfo();
            }
            // Followers and missions are requested on every resume, whatever the cache holds.
            requestFansList();
            requestMissions();
        }
        super.onResume();
    }

    /**
     * Prefers the local TrailRecordDao overall stats and falls back to the response's
     * "map_totaldistance" only when those stats are null. The raw total is divided by 1000 to get
     * the kilometre value kept in totalDistanceKm.
     */
    private void updateTotalDistance(HashMap<String, Object> map) {
        float totalDistance = 0.0f;
        TrailRecordDao.TrailStats stats = TrailRecordDao.queryOverallStats();
        int totalDis = 0;
        if (stats == null) {
            totalDis = ClingCommonUtil.getInteger(map, "map_totaldistance");
            totalDistance = (float)totalDis;
        } else {
            totalDis = (int)(stats.totalRunDistance);
            totalDistance = stats.totalRunDistance;
        }
        float finalDis = totalDistance / 1000.0f;
        String formateDis = ClingCommonUtil.formatNumber(finalDis);
        // Appends ".00" to the formatNumber text when the total is below 1000 km and the raw
        // remainder mod 1000 is under 10. For example, 5000 gives 5.0 and remainder 0, so ".00" is
        // added; 5004 also gets it; 5500 has remainder 500 and does not.
        if (finalDis / 1000.0f < 1.0f  && totalDis % 1000 < 10) {
            formateDis += ".00";
        }
        // On the own page the value is stored and shown in the own trail row; on another page only
        // the friend row's text is set.
        if (userId == AppState.getInstance().getCurrentUserId()) {
            this.totalDistanceKm = finalDis;
            this.myTrailRecDisNumView.setText(formateDis);
        } else {
            this.myFriendTrailRecDisNumView.setText(formateDis);
        }
    }

    /**
     * Clears both containers first, so a repeated response replaces tiles instead of adding to
     * them. Each item must be a Map with "cover" and "check_days". Width 0 with weight 1 splits
     * the row evenly, for example four tiles from the 4-item request take a quarter each.
     */
    private void showMissions(HashMap<String, Object> map) {
        List<?> mediaList = ClingCommonUtil.getList(map, "missions");
        myCheckDaysContainer.removeAllViews();
        myFriendCheckDaysContainer.removeAllViews();
        for (Object item : mediaList) {
            Map<String, Object> itemMap = (Map<String, Object>)item;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            CheckDaysView checkView = new CheckDaysView(this, null);
            checkView.showCheckDays(ClingCommonUtil.getString(itemMap, "cover"), ClingCommonUtil.getInteger(itemMap, "check_days"));
            // Tiles go into the own container or the friend container, chosen by the same
            // current-user comparison used elsewhere.
            if (userId == AppState.getInstance().getCurrentUserId()) {
                this.myCheckDaysContainer.addView(checkView, layoutParams);
            } else {
                this.myFriendCheckDaysContainer.addView(checkView, layoutParams);
            }
        }
    }

    private void saveCache(Map<String, Object> map) {
        // Stores the full response map, "data" wrapper included, which is what onCreate expects to
        // read back.
        ClingSharedPreferenceUtil.getInstance().saveContentMap(this.userId, cachePrefixKey, map);
    }

    /**
     * Rebuilds userInfo from a member-info data map, fills the header and counts, then switches
     * between the own and friend sections. It is called both for the cached map and for live
     * responses, so every view it touches is set again on each call.
     */
    private void renderUserInfo(Map<String, Object> map) {
        UserProfile2 myProfile = AppState.getInstance().getCachedUserInfo();
        // Keeps -1 when there is no cached profile.
        int myUserId = -1;
        if (myProfile != null) {
            myUserId = myProfile.userId;
        }


        int userId = this.userId;
        this.userInfo = new UserProfile2(map);

        if (this.userId == myProfile.userId) {
            navigationBar.setNavTitle(R.string.TEXT_SOCIAL_HOMEPAGE_TITLE);
        } else {
            navigationBar.setNavTitle(userInfo.nickName);
        }
        loadRecyclingImage(avatarView, userInfo.avatar, networkCallback);
        //gender
        if (userInfo.userId == 32) {
            genderView.setImageResource(R.drawable.offical_icon_3x);
        } else if (userInfo.gender == 0) {
            genderView.setImageResource(R.drawable.activitymen_3x);
        } else {
            genderView.setImageResource(R.drawable.activitywomen_3x);
        }
        locationView.setText(userInfo.location);
        ClingCommonUtil.showLevelStars(this, userInfo.level2, this.levelLayout, 0, 8);
        // A null signature clears the label, so text from an earlier render does not stay.
        if (userInfo.signature != null) {
            this.signatureView.setText(userInfo.signature);
        } else {
            this.signatureView.setText("");
        }

        LogUtil.debug(TAG, "follow num is " + GeoUtil.getMapValue(map, "follow_count"));
        // When viewing user 32 as someone else, only the article count is written, into the editor
        // stats label. The follow, tip and follower numbers are left untouched.
        if (myUserId != userId && userId == 32) {
            TextView vTxtv = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNew_TortaviaEditor_TipCount_Value);
            vTxtv.setText(String.valueOf(userInfo.articleCount));
        } else {
            this.followNumView.setText(String.valueOf(userInfo.followCount));
            this.tipNumView.setText(String.valueOf(userInfo.articleCount));
            this.followerNumView.setText(String.valueOf(userInfo.fanCount));
        }

        this.findViewById(R.id.Rlay_Social_UserHomepageNew_SocialDetail);
        // The editor stats block is hidden first and turned on again only in the user-32 branch
        // below, so each render starts from the same state.
        this.tortaviaEditorStatsView.setVisibility(View.GONE);
        View statsContainer = this.findViewById(R.id.Rlay_Social_UserHomepageNew_Social_Stats_Total);
        if (myUserId == userId)
        {
            // Own page: shows the myself section, hides the friend section, wires the score,
            // health and settings rows, and hides the follow/chat button.
            myselfLayout.setVisibility(View.VISIBLE);
            myFriendLayout.setVisibility(View.GONE);

            myScoreLayout.setOnClickListener(clickListener);
            myHealthRecLayout.setOnClickListener(clickListener);
            mySettingLayout.setOnClickListener(clickListener);
            this.followTheFriendView.setVisibility(View.GONE);

            statsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            // Another user: user 32 gets the editor stats block in place of the stats container,
            // while everyone else gets the stats and the friend section with its own listeners.
            if (userId == 32) {
                this.tortaviaEditorStatsView.setVisibility(View.VISIBLE);
                statsContainer.setVisibility(View.GONE);
            } else {
                statsContainer.setVisibility(View.VISIBLE);
                myFriendLayout.setVisibility(View.VISIBLE);
                myFriendHealthRecLayout.setOnClickListener(clickListener);
                myFriendInfoDetailLayout.setOnClickListener(clickListener);
            }
            myselfLayout.setVisibility(View.GONE);
            this.followTheFriendView.setOnClickListener(clickListener);

            // The relationship value picks the button label. 2 and 4 show the follow text, 1 and 3
            // show the chat text, and 0 or any other value hides the button. The click handler
            // switches on the same codes, so the two switches must change together.
            switch (userInfo.relationship) {
                case 2:
                case 4:
                {
                    LogUtil.debug(TAG, "follow clicked");
                    this.followTheFriendView.setText(R.string.CLING_FOLLOW_USER);
                }
                break;
                case 1:
                case 3:
                {
                    LogUtil.debug(TAG, "cancel follow");
                    this.followTheFriendView.setText(R.string.TEXT_START_CHAT);
                }
                break;
                case 0:
                {
                    LogUtil.debug(TAG, "myself");
                    this.followTheFriendView.setVisibility(View.GONE);
                }
                break;
                default:
                {
                    this.followTheFriendView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * One listener serves every clickable view and matches the tapped view against the bound
     * fields with equals. Rows meant only for the own page check userId against the cached profile
     * again before opening anything.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserProfile2 myProfile = AppState.getInstance().getCachedUserInfo();

            if (v.equals(followLayout)) {
                Bundle bundle = new Bundle();
                // ShowFollowOrFollower 0 opens the following list; the follower branch below sends
                // 1 to the same page.
                bundle.putInt("ShowFollowOrFollower", 0);
                bundle.putInt("ShowUserId", userId);
                startPage(UserFollowAndFollowerListActivity.class, bundle);
            } else if (v.equals(tipLayout) || v.equals(tortaviaEditorStatsView)){
                Bundle bundle = new Bundle();
                bundle.putInt("userid", userId);
                startPage(SocialTipListActivity.class, bundle);
            } else if (v.equals(followerLayout)) {
                Bundle bundle = new Bundle();
                bundle.putInt("ShowFollowOrFollower", 1);
                bundle.putInt("ShowUserId", userId);
                startPage(UserFollowAndFollowerListActivity.class, bundle);
            } else if (v.equals(myScoreLayout)) {
                if (myProfile != null && userId == myProfile.userId) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pointuser", myProfile.userId);
                    ImageCacheManager shared = ImageCacheManager.getInstance();
                    // userInfo goes to the next page through the shared
                    // ImageCacheManager.currentItem field; only the id travels in the bundle.
                    shared.currentItem = userInfo;

                    startPage(Points201605Activity.class, bundle);
                }
            } else if (v.equals(myHealthRecLayout) || v.equals(myFriendHealthRecLayout)) {
                Bundle bundle = new Bundle();
                bundle.putInt("userid", userId);
                ImageCacheManager shared = ImageCacheManager.getInstance();
                shared.currentItem = userInfo;

                startPage(HealthInfo201605Activity.class, bundle);
            } else if (v.equals(followTheFriendView)) { //  chat or follow
                // Acts only when a requester and a loaded profile exist and the profile is not the
                // current user's. For 2 and 4 it sends followUser; its follow/add response
                // triggers requestMemberInfo, which re-renders the label with the new
                // relationship. For 1 and 3 it opens chat with this user's id and nickname. For 0
                // it only logs.
                if (networkRequester != null && userInfo != null && userInfo.userId != myProfile.userId) {
                    switch (userInfo.relationship) {
                        case 2:
                        case 4:
                        {
                            LogUtil.debug(TAG, "follow clicked");
                            if (networkRequester != null) {
                                showDefaultWaitingDialog();
                                networkRequester.followUser(userInfo.userId, networkCallback);
                            }
                        }
                        break;
                        case 1:
                        case 3:{
                            LogUtil.debug(TAG, "cancel follow clicked");
                            if (userInfo != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("chatuser", userId);
                                bundle.putString("chatusername", userInfo.nickName);
                                startPage(ChatActivity.class, bundle);
                            }
                        }
                        break;
                        case 0:
                        {
                            LogUtil.debug(TAG, "add/del clicked");
                        }
                        break;
                    }
                }
            } else if (v.equals(mySettingLayout)) {
                // Settings open only for the own profile.
                if (myProfile != null && userId == myProfile.userId) {
                    startPage(SocialMyProfileActivity.class);
                }
            } else if (v.equals(myFriendInfoDetailLayout)) {
                // The friend detail page opens only when the shown user is not the current one.
                if (myProfile != null && userId != myProfile.userId) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", userId);
                    startPage(UserSocialProfileActivity.class, bundle);
                }
            } else if (v.equals(myTrailRecLayout)) {
                if (totalDistanceKm > 0) {
                    startPage(MyTrailRecordListV3Activity.class);
                } else {
                    startPage(MyTrailRecordListV3Activity.class);
                }
            } else if (v.equals(myCheckDaysLayout) || v.equals(myFriendCheckDaysLayout)) {
                Bundle bundle = new Bundle();
                bundle.putInt("userid", userId);
                // The nickname is added only for another user's check list; the own list gets just
                // the id.
                if (userId != AppState.getInstance().getCurrentUserId()) {
                    bundle.putString("usernickname", userInfo.nickName);
                }
                startPage(UserCheckListActivity.class, bundle);
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //networking

    private void requestMemberInfo() {
        // Each request opens the waiting dialog. onResponse closes it first thing, whichever
        // response arrives.
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            networkRequester.getMemberInfo(userId, networkCallback);
        }
    }

    private void requestFansList() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            // Page 1 of the follower list, 15 per page.
            networkRequester.getFollowerList(userId, 1, 15, networkCallback);
        }
    }

    private void requestMissions() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            // Page 1 of the user's check list with 4 items, which showMissions lays out as
            // equal-width tiles.
            networkRequester.getMyCheckList(userId, 1, 4, networkCallback);
        }
    }

    /**
     * Every request and image load on this page reports here. Map responses are told apart by URL
     * prefix under ClingNetWorkService.mServerBaseUrl, and all view updates are posted through
     * runOnUiThread.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onNetworkFailed(UploadRequest request, Object errorObj) {
            showErrorToast(errorObj);
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            dismissWaitingDialog();

            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "member/info?")) {
                // The raw map is cached before rendering, so the next onCreate for this userId can
                // show it at once.
                saveCache(map);
                final HashMap<String, Object> data = (HashMap<String, Object>)map.get("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderUserInfo(data);
                    }
                });
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/add?")) {
                // After a follow, member info is fetched again so the relationship, the counts and
                // the button label refresh.
                requestMemberInfo();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/extend?")) {
                LogUtil.debug(TAG, " data/extend map is " + map.toString());
                final HashMap<String, Object> data = (HashMap<String, Object>)map.get("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTotalDistance(data);
                    }
                });
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/my")) {
                LogUtil.debug(TAG, "check/mission/my map is " + map.toString());
                final HashMap<String, Object> data = (HashMap<String, Object>)map.get("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMissions(data);
                    }
                });
            }

            // Map responses always return true, including ones with a URL none of the branches
            // match.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String textData) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object resObject) {
            // Handles the image downloads started by loadRecyclingImage calls that pass this
            // callback.
            loadImage(request.url, resObject);
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //UI controller
    private Map<String, Object> loadCache() {
        // Uses the same userId and prefix pair as saveCache. A null result means nothing is cached
        // for this user.
        return ClingSharedPreferenceUtil.getInstance().loadContentMap(this.userId, cachePrefixKey);
    }
    /**
     * Looks up every view and attaches clickListener to the section rows. When
     * ClingCommonUtil.isDeviceFeatureEnabled() is true, the own trail row and both health rows are
     * hidden. renderUserInfo and showMissions assume all of these fields are set.
     */
    private void bindViews() {
        avatarView = (RecyclingImageView)this.findViewById(R.id.Imgv_Social_UserHomepageNew_UserAvatar);
        genderView = (ImageView)this.findViewById(R.id.Imgv_Social_UserHomepageNew_UserGender);
        locationView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_UserLocation);
        levelLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_UserLevel);
        signatureView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_UserSignature);

        followLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_Follow);
        followNumView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_FollowNum);
        tipLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_Tip);
        tipNumView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_TipNum);
        followerLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_Follower);
        followerNumView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_FollowerNum);

        tipLayout.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        followerLayout.setOnClickListener(clickListener);

        myselfLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_Myself);
        myScoreLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyScore);
        myHealthRecLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyHealthRec);
        mySettingLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MySetting);

        myTrailRecLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyTrailRec);
        if (ClingCommonUtil.isDeviceFeatureEnabled()) {
            myTrailRecLayout.setVisibility(View.GONE);
        }
        // The trail row keeps its listener even when hidden, so it works again if it is shown
        // later.
        myTrailRecLayout.setOnClickListener(clickListener);
        myTrailRecDisNumView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_MyTrailRecDisNum);
        myCheckDaysLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyCheckDays);
        myCheckDaysLayout.setOnClickListener(clickListener);
        myCheckDaysContainer = (LinearLayout)this.findViewById(R.id.Llay_Social_UserHomepageNew_MyCheckDaysContainer);

        myFriendLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyFriend);
        myFriendHealthRecLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyFriendHealthRec);
        myFriendInfoDetailLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyFriendInfoDetail);
        myFriendTrailRecLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyFriendTrailRec);
        myFriendTrailRecDisNumView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_MyFriendTrailRecDisNum);
        myFriendCheckDaysLayout = (RelativeLayout)this.findViewById(R.id.Rlay_Social_UserHomepageNew_MyFriendCheckDays);
        myFriendCheckDaysLayout.setOnClickListener(clickListener);
        myFriendCheckDaysContainer = (LinearLayout)this.findViewById(R.id.Llay_Social_UserHomepageNew_MyFriendCheckDaysContainer);

        followTheFriendView = (TextView)this.findViewById(R.id.Txtv_Social_UserHomepageNew_FollowTheFriend);
        tortaviaEditorStatsView = (View)this.findViewById(R.id.Rlay_Social_UserHomepageNew_TortaviaEditor_Stats);
        tortaviaEditorStatsView.setOnClickListener(clickListener);
        if (ClingCommonUtil.isDeviceFeatureEnabled()) {
            myHealthRecLayout.setVisibility(View.GONE);
            myFriendHealthRecLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initNavigationBar() {
        // Sets the base class's navigationBar field, which onCreate and renderUserInfo use for
        // alpha and title.
        this.navigationBar = (NavigationBarView) this.findViewById(R.id.Nbar_Social_UserHomepageNew_Navigationbar);
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void setActivityContentLayout() {
        // Supplies the layout whose ids bindViews and initNavigationBar look up.
        this.setContentView(R.layout.activity_social_homepagenew);
    }
}
