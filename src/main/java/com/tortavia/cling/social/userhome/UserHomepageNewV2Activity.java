/*
 * Shows a social member's home page, either the logged-in user's own or another member's chosen by
 * the "userid" extra, and lets the viewer follow, unfollow, chat, send a pill reminder and set
 * which health and pill data is shared with that member. onCreate picks the target id and the
 * starting pageIndex, binds the views and renders any profile cached in shared preferences.
 * onResume then requests fresh member info, and networkListener saves that response to the same
 * cache and renders it through showUserProfile. showUserProfile stores privacy and relationship
 * state in fields and calls switchPage, which shows the main page, the cancel-friend page or the
 * editor page according to pageIndex. Clicks and network responses both read and write pageIndex,
 * relationStatus, isPendingRequest and the two privacy codes, so each state change ends by running
 * switchPage again, usually after a new member-info request.
 */
package com.tortavia.cling.social.userhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.homepage.medicine.MedecineHistoryActivity;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.social.ChatActivity;
import com.tortavia.cling.social.UserFollowAndFollowerListActivity;
import com.tortavia.cling.social.check.UserCheckListActivity;
import com.tortavia.cling.social.tip.SocialTipListActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * networkRequester, navigationBar, context, startPage, the waiting dialog and the image loaders
 * are not declared here and are used as provided by ClingFinalBaseActivity.
 */
public class UserHomepageNewV2Activity extends ClingFinalBaseActivity {
    private static final String TAG = "UserHomepageNewV2Activity";
    /**
     * Member whose page is shown. It defaults to the logged-in user and is replaced by the
     * "userid" extra whenever extras exist. It also keys the per-member profile cache.
     */
    private int userId; //userID of this page
    /**
     * On a self page this starts as the cached login profile; every showUserProfile call replaces
     * it with a new UserProfile2. Its nickName is read when opening chat or the check list.
     */
    UserProfile2 userProfile;
    /**
     * Inner "data" map of the last member-info payload, from cache or network. It is kept in a
     * field so the runOnUiThread runnable can read it.
     */
    Map<String, Object> profileData;

    private RecyclingImageView avatarView;
    private ImageView genderIcon;
    private ImageView navToUserInfoIcon;
    private TextView locationText; /*this is the location*/
    private TextView ageText; /*user age text view*/
    private TextView levelText;
    private RelativeLayout levelLayout;
    private TextView signatureText;
    private TextView beginTimeText;

    private ScrollView containerScrollView;
    private RelativeLayout mainPageLayout; //the main page layout
    private RelativeLayout shareHealthInfoPage; //share health info page layout
    private RelativeLayout editorPageLayout; //the editor page layout
    private RelativeLayout shareHealthInfoLayout; //share health info layout
    private RelativeLayout sharePillInfoLayout; //share pill info layout
    private RelativeLayout photoAlbumLayout; //the photo album layout

    private RelativeLayout mySelfPartLayout; //own information part
    private RelativeLayout friendPrivatePartLayout; //friend's private information part
    private RelativeLayout friendPublicPartLayout; //friend's non-private info part
    private RelativeLayout myFriendsLayout;
    private RelativeLayout myFansLayout;
    private RelativeLayout myScoresLayout;
    private RelativeLayout myInfoLayout;
    private RelativeLayout healthLayout; //health
    private RelativeLayout pillLayout; //pill
    private RelativeLayout trailRecLayout; //trail record
    private RelativeLayout checkDaysLayout; //checkdays
    private LinearLayout checkDaysContainer;
    private RelativeLayout userLevelContainer; //the level layout

    private RelativeLayout genderLocationAgeLayout; //the layout of gender/location/age
    private RelativeLayout eteUserLayout; //the ETE manual user layout
    private TextView eteUserAgeText; //the ETE manual user age
    private TextView eteUserGenderText; //the ETE manual user gender
    private TextView eteUserCountryText; //the ETE manual user country
    private TextView trailRecDistanceText;

    private RelativeLayout bottomBarLayout; //the bottom bar layout
    private TextView followButton;
    private LinearLayout messagePillRemindLayout; //message and pill remind buttons
    private TextView messageButton;
    private TextView pillRemindButton;

    /**
     * Sharing switches that are shown only on the pending friend page; their change listeners are
     * replaced each time updateBottomBar builds that page.
     */
    private ClingSwitchButton shareHealthInfoSwitch;
    private ClingSwitchButton sharePillInfoSwitch;

    /**
     * Read by switchPage, the follow-button handler and onNavBackClicked; follow/add and
     * follow/cancel responses reset it to 0.
     */
    private int pageIndex = 0; //0, main page; 1, cancel button for friend; 2, editor state
    private boolean isSelfPage = true;
    /**
     * True only while the last rendered profile had relationship 1, and set back to false at the
     * start of every showUserProfile call. When true, the main page shows the sharing switches and
     * relationStatus is left unchanged.
     */
    private boolean isPendingRequest = false;
    /**
     * Set only in onCreate. It picks the gender icon, and through pageIndex 2 it starts the page
     * on the editor layout.
     */
    private boolean isOfficialAccount = false; //the page being the official account page

    /**
     * Privacy codes from the member-info payload, read from "friendprivacy" and "myprivacy" with
     * the 0 to 3 encoding listed in updatePrivacy. friendPrivacy decides which of the member's
     * health and pill entries appear, and myPrivacy sets the two sharing switches.
     */
    private int friendPrivacy = 0;
    private int myPrivacy = 0;

    /**
     * Relationship code from the last profile whose relationship was not 1. The initial 4 makes
     * the button act as follow before any profile arrives. Codes 2 and 4 offer follow, 3 offers
     * cancel, and any other value leaves the bottom bar as it was.
     */
    private int relationStatus = 4;

    @Override
    protected void initData() {
    }

    @Override
    protected void initNavigationBar() {
        // Assigns the base-class navigationBar field, which onCreate and showUserProfile then use
        // without a null check.
        navigationBar = (NavigationBarView)findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);
        navigationBar.setNavBgAlpha(0f); //transparent navbar background

        //for userId, by default it's the loginned user; otherwise, it can be retrieved from the extra
        UserProfile2 cachedProfile = AppState.getInstance().getCachedUserInfo();
        // getCachedUserInfo is dereferenced with no null check, so a cached login profile must
        // exist before this activity starts.
        userId = cachedProfile.userId;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if(bundle != null) {
                // Bundle.getInt returns 0 when the key is missing, so extras that lack "userid"
                // switch the page to user 0.
                userId = bundle.getInt("userid");
            }
        }

        //determine whether this is self page
        if (userId == cachedProfile.userId) {
            // On a self page the cached login profile stands in until showUserProfile runs. For
            // another member, userProfile stays null until then.
            userProfile = cachedProfile;
            isSelfPage = true;
        }
        else {
            isSelfPage = false;
        }

        // The id 32 check is skipped for the ETE package. Otherwise that account opens straight on
        // the editor layout (pageIndex 2) and later gets the official icon.
        if (!ClingCommonUtil.isPackageEtehealth() && userId == 32) {
            isOfficialAccount = true;
            pageIndex = 2; //the editor's page
        } else {
            isOfficialAccount = false;
            pageIndex = 0;
        }

        LogUtil.debug(TAG, "mnUserId is " + userId);

        // Views must be bound before the cached profile is rendered, because showUserProfile
        // writes to them directly.
        bindViews();

        // The cached copy is rendered first so the page has content before the network answers.
        // The cache holds the whole response, so the profile sits under its "data" key. A missing
        // cache or a "data" value that is not a map leaves the page empty until the request from
        // onResume returns.
        Map<String, Object> offlineMap = loadUserCache();
        if (offlineMap != null) {
            Object findData = offlineMap.get("data");
            if(findData != null && (findData instanceof Map)) {
                profileData = (Map<String, Object>)findData;
                showUserProfile(profileData, pageIndex);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume re-requests member info, the first one right after onCreate included, so
        // coming back from other screens shows current data.
        if (networkRequester != null) {
            UserProfile2 cachedProfile = AppState.getInstance().getCachedUserInfo();
            // On a self page the avatar is reloaded from the cached login profile before the
            // network refresh.
            if (userId == cachedProfile.userId) {
                loadRecyclingImage(avatarView, cachedProfile.avatar,networkListener);
            }

            refreshMemberInfo();
        }
    }

    /**
     * Shows the value from "map_totaldistance" divided by 1000, as kilometres; it runs when a
     * "data/extend?" response arrives. For 12345 the value 12.345 goes to formatNumber, and the
     * remainder 345 adds no suffix. For 5004 the remainder 4 is below 10, so ".00" is appended to
     * whatever text formatNumber returns.
     */
    private void showTrailDistance(HashMap<String,Object> mapDist) {
        int distance = ClingCommonUtil.getInteger(mapDist,"map_totaldistance");
        //transform to km
        String formatStr = ClingCommonUtil.formatNumber((double)(distance / 1000.0F));
        if (distance % 1000 < 10 ) {
            formatStr = formatStr + ".00";
        }
        trailRecDistanceText.setText(formatStr);
    }

    /**
     * Stores the privacy codes, rebuilds userProfile from the map, fills the header texts, updates
     * the pending and relation state and then calls switchPage with the pageIndex field.
     */
    private void showUserProfile(Map<String, Object> offlineMap, int pageIndex) {
        myPrivacy = ClingCommonUtil.getInteger(offlineMap,"myprivacy");
        friendPrivacy = ClingCommonUtil.getInteger(offlineMap,"friendprivacy");

        // Replaces any earlier profile, the cached login profile included, so later clicks use the
        // latest nickname and data.
        userProfile =  new UserProfile2(offlineMap);
        navigationBar.setNavTitle(userProfile.nickName);
        loadRecyclingImage(avatarView, userProfile.avatar,networkListener);

        // The official account changes only the icon. The ETE gender, country and age texts are
        // filled only for other accounts.
        if (isOfficialAccount) {
            genderIcon.setImageResource(R.drawable.offical_icon_3x);
        } else {
            // Gender 0 is shown as male and every other value as female.
            if (userProfile.gender == 0) {
                genderIcon.setImageResource(R.drawable.activitymen_3x);
                eteUserGenderText.setText(getResources().getString(R.string.TEXT_GENDER) + " : " + getResources().getString(R.string.TEXT_GENDER_MALE));
            } else {
                genderIcon.setImageResource(R.drawable.activitywomen_3x);
                eteUserGenderText.setText(getResources().getString(R.string.TEXT_GENDER) + " : " + getResources().getString(R.string.TEXT_GENDER_FEMALE));
            }

            eteUserCountryText.setText(getResources().getString(R.string.TEXT_COUNTRY) + " : " + userProfile.country);
            eteUserAgeText.setText(getResources().getString(R.string.TEXT_AGE) + " : " + userProfile.age);
        }

        //load the location
        locationText.setText(userProfile.location);
        ageText.setText(String.valueOf(userProfile.age));
        // Hides the age for the same id 32 tested in onCreate, whatever the package.
        if (userId == 32) {
            ageText.setVisibility(View.GONE);
        }

        //level
        String levelString = String.valueOf(userProfile.level2);
        // For a level2 of 5 the title reads "LV.5".
        levelText.setText("LV." + levelString);
        ClingCommonUtil.showLevelStars(this,userProfile.level2,levelLayout,0, 8);

        if (userProfile.signature != null) {
            signatureText.setText(userProfile.signature);
        } else {
            signatureText.setText(""); //show empty signature
        }

        // The sign-up time is formatted as yyyy/MM/dd with Locale.US, so the date pattern does not
        // follow the device locale. The result is then inserted into the localized sign-up string.
        String dateBegin = TimeUtils.formatTime(userProfile.signUpTime,new SimpleDateFormat("yyyy/MM/dd", Locale.US));
        String dateFormat = String.format(context.getString(StringResources.dateSignupRes),dateBegin);
        beginTimeText.setText("" + dateFormat);

        // Resetting the flag on every call makes a profile that is no longer relationship 1 leave
        // the pending layout.
        isPendingRequest = false; //set to false first
        // Relationship 1 marks the pending case. Both check-list requests are sent only when the
        // network is available, and relationStatus keeps its previous value.
        if (userProfile.relationship == 1) {
            isPendingRequest = true;

            if (ClingCommonUtil.isNetworkAvailable()) {
                requestCheckMissions();
                requestRelation();
            }
        } else {
            //otherwise record the status, using the status to control page behavior
            relationStatus = userProfile.relationship;
        }

        LogUtil.debug(TAG, "mnPageIndex is " + this.pageIndex);

        //show the page for the current page index
        switchPage(this.pageIndex, isSelfPage, isPendingRequest,relationStatus,friendPrivacy > 0);
    }

    /**
     * Shows the waiting dialog and then requests the member's check list with arguments 1 and 15.
     * networkListener closes the dialog on any response or failure.
     */
    private void requestCheckMissions() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            networkRequester.getMyCheckList(userId, 1, 15, networkListener);
        }
    }

    /**
     * One unit of the check-days row, holding an icon and a day count. It is built in code so
     * showCheckMissions can create one per mission.
     */
    private class CheckUnitView extends ClingBaseView {
        private RecyclingImageView iconView = null;
        private TextView daysNumText = null;

        public CheckUnitView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // With a null root the attachToRoot flag has no effect and the inflated layout is
            // returned, so it has to be added explicitly below.
            View view = LayoutInflater.from(context).inflate(R.layout.view_userhomepage_checkunit, null, true);
            iconView = view.findViewById(R.id.RImgv_UserHomepageNew_CheckIcon);
            daysNumText = view.findViewById(R.id.Txtv_UserHomepageNew_CheckDaysNum);

            addView(view);
        }

        /**
         * Loads the cover through the activity's image loader and puts the day count into a format
         * string resource. For example, 7 fills that string's placeholder with 7.
         */
        public void bindCheckUnit(String coverUrl, int days) {
            loadRecyclingImage(iconView,coverUrl,networkListener);
            String daysFormat = String.format(getString(R.string.TEXT_Social_UserHomepageNew_CheckDaysFormate),days);
            daysNumText.setText(daysFormat);
        }
    }

    /**
     * Rebinds every click listener and then shows the layout for the given index. Indexes 1 and 2
     * ignore the other arguments, and any other value goes to updateBottomBar. Every caller passes
     * friendPrivacy > 0 as the last argument.
     */
    private void switchPage(int pageIndex, boolean isSelfPage, boolean isPendingRequest,int relationStatus,boolean sharePillEnabled) {
        //bind all the clicks appropriately
        bindClickListeners();

        //to the corresponding pageIndex, based on requirements
        switch (pageIndex) {
            case 1:
                showCancelFriendState();
                break;

            case 2:
                showEditorState();
                break;

            default:
                updateBottomBar(isSelfPage, isPendingRequest,relationStatus,sharePillEnabled);
                break;
        }
    }

    /**
     * Page 1: the sharing page replaces the main page, and the bottom bar holds only a red cancel
     * button. While pageIndex is 1, the click handler turns that button into a cancelFollowUser
     * request.
     */
    private void showCancelFriendState() {
        //show only the share health info page and the bottom bar
        mainPageLayout.setVisibility(View.GONE);
        shareHealthInfoPage.setVisibility(View.VISIBLE);

        editorPageLayout.setVisibility(View.GONE);
        navToUserInfoIcon.setVisibility(View.GONE);

        //only the follow button is shown, as a cancel button
        bottomBarLayout.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
        messagePillRemindLayout.setVisibility(View.GONE);
        followButton.setBackgroundColor(getResources().getColor(R.color.red));
        followButton.setText(getText(R.string.Text_Social_UserHomepageNewV2_CancelTheFriend));
        followButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Page 2: shows the editor layout and hides the sign-up date. The bottom button becomes a
     * message button, and the click handler opens chat for it.
     */
    private void showEditorState() {
        //editor state
        mainPageLayout.setVisibility(View.GONE);
        shareHealthInfoPage.setVisibility(View.GONE);

        editorPageLayout.setVisibility(View.VISIBLE);
        beginTimeText.setVisibility(View.GONE);
        navToUserInfoIcon.setVisibility(View.GONE);

        //only the follow button is shown, as a message button
        bottomBarLayout.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
        messagePillRemindLayout.setVisibility(View.GONE);
        followButton.setBackgroundColor(getResources().getColor(R.color.yellowgreen));
        followButton.setText(getText(R.string.Text_Social_UserHomepageNewV2_Message));
        followButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The cache is keyed by the viewed userId together with cacheKeyPrefix, so each member's page
     * keeps its own copy. It returns the whole member-info response, not just its "data".
     */
    private Map<String, Object> loadUserCache() {
        return ClingSharedPreferenceUtil.getInstance().loadContentMap(userId,cacheKeyPrefix);
    }

    /**
     * Called with each member-info response before it is rendered, so the next onCreate for this
     * member starts from that response.
     */
    private void saveUserCache(Map<String, Object> offlineMap) {
        ClingSharedPreferenceUtil.getInstance().saveContentMap(userId, cacheKeyPrefix, offlineMap);
    }

    /**
     * Turns the two switch states into one code and sends it, with the logged-in user id first and
     * the viewed member second. Example: health on and pill off gives 2. The follow/privacy
     * response triggers refreshMemberInfo, which rebuilds the switches from the new myprivacy.
     */
    private void updatePrivacy(boolean shareHealthEnable,boolean sharePillEnable) {
        //0 means both tabs off, 1 means both tabs on, 2 means health tab on only, 3 means pill tab on only
        showDefaultWaitingDialog();

        if (networkRequester != null) {
            int managerId = AppState.getInstance().getCurrentUserId();
            int myprivacy = 0;

            if (shareHealthEnable) {
                if (sharePillEnable) {
                    myprivacy = 1;
                }
                else {
                    myprivacy = 2;
                }
            }
            else {
                if (sharePillEnable) {
                    myprivacy = 3;
                }
                else {
                    myprivacy = 0;
                }
            }

            LogUtil.debug(TAG, "myprivacy is " + myprivacy);

            networkRequester.setPrivacyOpen(managerId, userId, myprivacy, networkListener);
        }
    }

    /**
     * Builds the main page (index 0) for three cases: the own page, a pending friend page with
     * sharing switches, and any other member whose bottom button depends on relationStatus. Some
     * paths return early and leave the remaining views as they were.
     */
    private  void updateBottomBar(boolean isSelfPage, boolean isPendingRequest,int relationStatus,boolean sharePillEnabled) {
        mainPageLayout.setVisibility(View.VISIBLE);
        shareHealthInfoPage.setVisibility(View.GONE);
        editorPageLayout.setVisibility(View.GONE);

        // Own page: there are no sharing switches and no bottom bar, and only the self section is
        // shown.
        if (isSelfPage) {
            shareHealthInfoLayout.setVisibility(View.GONE);
            sharePillInfoLayout.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            navToUserInfoIcon.setVisibility(View.GONE);
            navToUserInfoIcon.setOnClickListener(clickListener);

            //for self page, let's show own part
            mySelfPartLayout.setVisibility(View.VISIBLE);
            friendPrivatePartLayout.setVisibility(View.GONE);
            friendPublicPartLayout.setVisibility(View.GONE);

            //ETE users don't see the social parts
            if (ClingCommonUtil.isPackageEtehealth()){
                myFriendsLayout.setVisibility(View.GONE);
                myFansLayout.setVisibility(View.GONE);
                myScoresLayout.setVisibility(View.GONE);
                photoAlbumLayout.setVisibility(View.GONE);
                userLevelContainer.setVisibility(View.GONE);
                genderLocationAgeLayout.setVisibility(View.GONE);
                eteUserLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mySelfPartLayout.setVisibility(View.GONE);

            //set the toggle for these 2 switches
            if (isPendingRequest) {
                navToUserInfoIcon.setVisibility(View.VISIBLE);
                navToUserInfoIcon.setOnClickListener(clickListener);
                shareHealthInfoLayout.setVisibility(View.VISIBLE);
                sharePillInfoLayout.setVisibility(View.VISIBLE);

                boolean switch1state = false;
                boolean switch2state = false;
                // Decodes myPrivacy into the two switch states; any value outside 0 to 3 leaves
                // both switches off.
                switch (myPrivacy) {
                    case 0:
                        switch1state = false;
                        switch2state = false;
                        break;
                    case 1:
                        switch1state = true;
                        switch2state = true;
                        break;
                    case 2:
                        switch1state = true;
                        switch2state = false;
                        break;
                    case 3:
                        switch1state = false;
                        switch2state = true;
                        break;
                }

                shareHealthInfoSwitch.setSwitchState(switch1state);
                // Each listener captures the other switch's state at build time, so toggling one
                // switch sends the other one unchanged. Example: myPrivacy 2 gives health on and
                // pill off, and switching health off calls updatePrivacy(false, false), which is
                // code 0. Once the server answers, the refreshed profile rebuilds these listeners
                // with the new states.
                final boolean finalSwitch1state = switch2state;
                shareHealthInfoSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                    @Override
                    public void onSwitchChanged(ClingSwitchButton view, boolean isOpen) {
                        // When the network is unavailable the toggle sends no request.
                        if (ClingCommonUtil.isNetworkAvailable()) {
                            showDefaultWaitingDialog();
                            updatePrivacy(isOpen, finalSwitch1state);
                        }
                    }
                });
                sharePillInfoSwitch.setSwitchState(switch2state);
                final boolean finalSwitch2state = switch1state;
                sharePillInfoSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                    @Override
                    public void onSwitchChanged(ClingSwitchButton view, boolean isOpen) {
                        if (ClingCommonUtil.isNetworkAvailable()) {
                            showDefaultWaitingDialog();
                            updatePrivacy(finalSwitch2state, isOpen);
                        }
                    }
                });

                //for friend page, let's show different layout

                if (sharePillEnabled) {
                    // Every caller passes friendPrivacy > 0, so this branch runs whenever the
                    // member shares any code above 0.
                    friendPublicPartLayout.setVisibility(View.VISIBLE);

                    boolean hasHealth = false;
                    boolean hasPill = false;
                    // Decodes friendPrivacy the same way: 1 means both, 2 health only and 3 pill
                    // only. The matching health and pill entries are shown, and the others are
                    // hidden.
                    switch (friendPrivacy) {
                        case 0:
                            hasHealth = false;
                            hasPill = false;
                            break;
                        case 1:
                            hasHealth = true;
                            hasPill = true;
                            break;
                        case 2:
                            hasHealth = true;
                            hasPill = false;
                            break;
                        case 3:
                            hasHealth = false;
                            hasPill = true;
                            break;
                    }

                    friendPrivatePartLayout.setVisibility(View.VISIBLE);
                    if (hasHealth) {
                        healthLayout.setVisibility(View.VISIBLE);
                    } else {
                        healthLayout.setVisibility(View.GONE);
                    }

                    if (hasPill) {
                        pillLayout.setVisibility(View.VISIBLE);
                    } else {
                        pillLayout.setVisibility(View.GONE);
                    }

                    //the bottombar
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    // When pill data is shared (codes 1 and 3), the single button gives way to the
                    // message and pill-remind buttons, and the return skips the common end state
                    // below. Codes 0 and 2 fall through, and the click handler then treats the
                    // single button as a message button.
                    if (this.friendPrivacy == 1 || this.friendPrivacy == 3) {
                        followButton.setVisibility(View.GONE);
                        messagePillRemindLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                else {
                    friendPrivatePartLayout.setVisibility(View.GONE);
                    friendPublicPartLayout.setVisibility(View.VISIBLE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                }

                //common end state
                followButton.setVisibility(View.VISIBLE);
                messagePillRemindLayout.setVisibility(View.GONE);
                followButton.setBackgroundColor(getResources().getColor(R.color.yellowgreen));
                followButton.setText(getText(R.string.Text_Social_UserHomepageNewV2_Message));
            } else {
                //hide both switches
                shareHealthInfoLayout.setVisibility(View.GONE);
                sharePillInfoLayout.setVisibility(View.GONE);

                // Members without a pending request: codes 2 and 4 show a blue follow button and
                // code 3 a red cancel button. The click handler maps the same codes to followUser
                // and cancelFollowUser. Any other code returns before the nav icon and friend
                // sections below are hidden.
                switch (relationStatus) {
                    case 2:
                    case 4:
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.VISIBLE);
                        messagePillRemindLayout.setVisibility(View.GONE);
                        followButton.setBackgroundColor(getResources().getColor(R.color.tortavia_blue));
                        followButton.setText(getText(R.string.Text_Social_UserHomepageNewV2_FollowTheFriend));
                        followButton.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 3: //already followed: offer to cancel
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.VISIBLE);
                        messagePillRemindLayout.setVisibility(View.GONE);
                        followButton.setBackgroundColor(getResources().getColor(R.color.red));
                        followButton.setText(getText(R.string.Text_Social_UserHomepageNewV2_CancelTheFriend));
                        followButton.setTextColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        return;
                }


                // Reached only for codes 2, 3 and 4, so in those cases no friend section is shown.
                navToUserInfoIcon.setVisibility(View.GONE);

                friendPublicPartLayout.setVisibility(View.GONE);
                friendPrivatePartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the check-days row from the "missions" list. Clearing the row first means each
     * response replaces the units instead of adding to them. Each unit gets width 0 and weight 1,
     * so three missions take a third of the row each, and an empty list leaves the row empty.
     */
    private void showCheckMissions(HashMap<String, Object> offlineMap) {
        List missionList = ClingCommonUtil.getList(offlineMap,"missions");
        checkDaysContainer.removeAllViews();

        for (Map<String, Object> missionObject : (List<Map<String, Object>>) missionList) {
            //get the mission object, and then load it into layoutParams
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);

            CheckUnitView unitView = new CheckUnitView(this,null);
            unitView.bindCheckUnit(ClingCommonUtil.getString(missionObject,"cover"),ClingCommonUtil.getInteger(missionObject,"check_days"));

            checkDaysContainer.addView(unitView,layoutParams);
        }
    }

    /**
     * Makes the same getMyCheckList call as requestCheckMissions, with 4 as the last number
     * argument instead of 15.
     */
    private void requestRelation() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            networkRequester.getMyCheckList(userId,1,4,networkListener);
        }
    }

    /**
     * Opens chat with the viewed member. It does nothing while userProfile is null, because the
     * nickname travels in the bundle.
     */
    private void openChat() {
        if (userProfile != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("chatuser",userId);
            bundle.putString("chatusername",userProfile.nickName);

            startPage(com.tortavia.cling.social.ChatActivity.class,bundle);
        }
    }

    /**
     * Sends a reminder from the logged-in user to the viewed member. networkListener only logs the
     * member/remind response.
     */
    private void sendPillRemind() {
        showDefaultWaitingDialog();

        UserProfile2 user = AppState.getInstance().getCachedUserInfo();
        int uid = user.userId;

        if (networkRequester != null) {
            networkRequester.pushRemind(uid, userId, null, 25, networkListener);
        }
    }

    /**
     * One shared clickListener serves every tappable view and dispatches on view id. This runs on
     * every switchPage, and each setOnClickListener call replaces the previous listener, so
     * repeated binding leaves one listener per view.
     */
    private void bindClickListeners() {
        editorPageLayout.setOnClickListener(clickListener);

        photoAlbumLayout.setOnClickListener(clickListener);

        myFriendsLayout.setOnClickListener(clickListener);
        myFansLayout.setOnClickListener(clickListener);
        myScoresLayout.setOnClickListener(clickListener);
        myInfoLayout.setOnClickListener(clickListener);
        healthLayout.setOnClickListener(clickListener);
        pillLayout.setOnClickListener(clickListener);
        checkDaysLayout.setOnClickListener(clickListener);

        followButton.setOnClickListener(clickListener);
        messageButton.setOnClickListener(clickListener);
        pillRemindButton.setOnClickListener(clickListener);
    }

    /**
     * Requests member info for userId. The member/info? branch of networkListener caches and
     * renders the answer, and the privacy, follow and unfollow branches call this again to pull
     * the new state.
     */
    private void refreshMemberInfo() {
        showDefaultWaitingDialog();

        if (networkRequester != null) {
            networkRequester.getMemberInfo(userId,networkListener);
        }
    }

    /**
     * Dispatches on view id. The follow button's action depends on pageIndex, isPendingRequest,
     * friendPrivacy and relationStatus, in the same cases that updateBottomBar uses to label it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cases: pageIndex 2 opens chat. pageIndex 0 while pending with friendPrivacy 0 or
                // 2 also opens chat. pageIndex 0 while not pending follows for relationStatus 2 or
                // 4 and unfollows for 3. pageIndex 1 unfollows. Any other combination does
                // nothing.
                case R.id.Txtv_Social_UserHomepageNewV2_FollowTheFriend:
                    if (pageIndex == 2) {
                        //in editor page the button acts as the message button
                        openChat();
                        break;
                    }

                    if (pageIndex == 0 && isPendingRequest && (friendPrivacy == 0 || friendPrivacy == 2)) {
                        //here the button acts as the message button
                        openChat();
                        break;
                    }

                    if (pageIndex == 0 && !isPendingRequest) {
                        if (relationStatus == 2 || relationStatus == 4) {
                            //ready to follow
                            if (networkRequester != null) {
                                showDefaultWaitingDialog();
                                networkRequester.followUser(userId, networkListener);
                            }
                        } else if (relationStatus == 3) {
                            //in this case, you should remove the friend
                            if (networkRequester != null) {
                                showDefaultWaitingDialog();
                                networkRequester.cancelFollowUser(userId, networkListener);
                            }
                        }
                    } else if(pageIndex == 1) {
                        //in this case, you should remove the friend
                        if (networkRequester != null) {
                            showDefaultWaitingDialog();
                            networkRequester.cancelFollowUser(userId, networkListener);
                        }
                    }

                    break;
                case R.id.Txtv_Social_UserHomepageNewV2_Message:
                    openChat();
                    break;
                case R.id.Txtv_Social_UserHomepageNewV2_PillRemind:
                    sendPillRemind();
                    break;
                case R.id.Rlay_Social_UserHomepageNewV2_MyInfo:
                    //go to own profile
                    startPage(SocialMyProfileActivity.class);
                    break;
                // Fans and friends open the same list activity with the viewed userId.
                // ShowFollowOrFollower is 1 here and 0 for the friends entry.
                case R.id.Rlay_Social_UserHomepageNewV2_MyFans:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ShowFollowOrFollower",1);
                    bundle.putInt("ShowUserId",userId);
                    startPage(UserFollowAndFollowerListActivity.class,bundle);
                }
                    break;
                // The editor page and the photo album both open the tip list for the viewed
                // member.
                case R.id.Rlay_Social_UserHomepageNewV2_TortaViaEditorPage:
                case R.id.Rlay_Social_UserHomepageNewV2_PhotoAlbum:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid",userId);
                    startPage(SocialTipListActivity.class,bundle);
                }
                    break;
                case R.id.Rlay_Social_UserHomepageNewV2_MyFriends:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ShowFollowOrFollower",0);
                    bundle.putInt("ShowUserId",userId);
                    startPage(UserFollowAndFollowerListActivity.class,bundle);
                }
                    break;
                case R.id.Rlay_Social_UserHomepageNewV2_Health:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", userId);
                    // The profile reaches the next screen through the ImageCacheManager singleton
                    // field, not through the bundle.
                    ImageCacheManager.getInstance().currentItem = userProfile;
                    startPage(HealthInfo201605Activity.class,bundle);
                }
                break;
                case R.id.Rlay_Social_UserHomepageNewV2_Pill:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", userId);
                    startPage(MedecineHistoryActivity.class,bundle);
                }
                    break;
                case R.id.Rlay_Social_UserHomepageNewV2_CheckDays:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid",userId);
                    bundle.putString("usernickname",userProfile.nickName);
                    startPage(UserCheckListActivity.class,bundle);
                }
                    break;
                case R.id.Rlay_Social_UserHomepageNewV2_MyScores:
                {
                    // Points open only when the viewed page belongs to the logged-in user;
                    // otherwise the tap does nothing.
                    UserProfile2 me = AppState.getInstance().getCachedUserInfo();
                    if (me != null) {
                        if (userId == me.userId) {
                            //show own points
                            Bundle bundle = new Bundle();
                            bundle.putInt("pointuser",me.userId);
                            ImageCacheManager.getInstance().currentItem = userProfile;
                            startPage(Points201605Activity.class,bundle);
                        }
                    }
                }
                    break;
                case R.id.Imgv_Social_UserHomepageNewV2_NavToUserInfo:
                {
                    // Moves to page 1. The fixed false and true arguments describe the pending
                    // friend page, the only main-page case that shows this icon.
                    pageIndex = 1;
                    switchPage(pageIndex,false,true,relationStatus,friendPrivacy > 0);
                }
                break;
            }
        }
    };

    /**
     * Routes each response by its URL prefix under ClingNetWorkService.mServerBaseUrl. Screen
     * updates are posted with runOnUiThread, while the privacy, follow and unfollow branches
     * change pageIndex where needed and request member info again.
     */
    private ResponseListener networkListener = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> offlineMap) {
            // Every response closes the dialog, including those whose branch below only logs or
            // matches nothing.
            dismissWaitingDialog();

            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"member/info?")) {
                LogUtil.debug(TAG, "onResponse of member/info Map is " + offlineMap.toString());
                // The whole response is cached, which is the shape onCreate reads back under
                // "data".
                saveUserCache(offlineMap);

                // profileData is assigned before the runnable is posted, so the runnable renders
                // this response.
                profileData = (HashMap<String,Object>)offlineMap.get("data");
                runOnUiThread(new Runnable(){
                    public void run() {
                        showUserProfile(profileData,pageIndex);
                    }
                });
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"follow/privacy")) {
                LogUtil.debug(TAG, "follow/privacy map is " + offlineMap.toString());
                //refresh the member info to update all the states
                refreshMemberInfo();
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/add")) {
                LogUtil.debug(TAG, "follow/add map is " + offlineMap.toString());
                // Following or unfollowing returns to the main page, and the refreshed
                // relationship then picks the new button.
                pageIndex = 0;
                refreshMemberInfo();
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/cancel")) {
                LogUtil.debug(TAG, "follow/cancel map is " + offlineMap.toString());
                pageIndex = 0;
                refreshMemberInfo();
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/my")) {
                LogUtil.debug(TAG, "check/mission/my map is " + offlineMap.toString());
                // The "data" map is captured in a final local so the posted runnable renders this
                // response's missions.
                final HashMap<String, Object> finalOfflineMap = (HashMap<String,Object>) offlineMap.get("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showCheckMissions(finalOfflineMap);
                    }
                });
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/extend?")) {
                final HashMap<String, Object> finalOfflineMap = (HashMap<String,Object>) offlineMap.get("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showTrailDistance(finalOfflineMap);
                    }
                });
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "member/remind")) {
                LogUtil.debug(TAG, "onResponse member/remind map is " + offlineMap.toString());
            }
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object object) {
            // Only the dialog closes, so the page keeps the cached or earlier data it was showing.
            dismissWaitingDialog();
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object localFilePath) {
            // Downloaded files are passed with their request url to the base-class loadImage.
            loadImage(request.url, localFilePath);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_homepagenew_v2);
    }

    /**
     * Back from page 1 slides the main page in and rebuilds it as the pending friend page instead
     * of closing the activity. On any other page the base class handles back.
     */
    @Override
    protected void onNavBackClicked() {
        if (pageIndex == 1) {
            pageIndex = 0;
            slideViewByMode(mainPageLayout, true, true);
            switchPage(pageIndex,false,true,relationStatus,friendPrivacy > 0);
            navigationBar.setNavBackVisible(true);
        }
        else {
            super.onNavBackClicked();
        }
    }

    /**
     * Looks up every view once. This must run before anything that touches these fields, and
     * onCreate calls it before rendering the cache.
     */
    private void bindViews() {
        containerScrollView = (ScrollView)findViewById(R.id.Scrv_Social_UserHomepageNewV2_Container);
        avatarView = (RecyclingImageView)findViewById(R.id.Imgv_Social_UserHomepageNewV2_UserAvatar);
        genderIcon = (ImageView)findViewById(R.id.Imgv_Social_UserHomepageNewV2_UserGender);
        navToUserInfoIcon = (ImageView)findViewById(R.id.Imgv_Social_UserHomepageNewV2_NavToUserInfo);
        locationText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_UserLocation);
        ageText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_UserAge);
        levelText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_UserLevelTitle);
        levelLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_UserLevel);
        signatureText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_UserSignature);
        beginTimeText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_UserBeginTime);

        mainPageLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_MainPage);
        shareHealthInfoPage = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_ShareHealthInfoPage);
        editorPageLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_TortaViaEditorPage);
        userLevelContainer = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_UserLevelContainer);
        genderLocationAgeLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_GenderLocationAge);
        eteUserLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_ETEUser);
        eteUserAgeText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_ETEUserAge);
        eteUserGenderText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_ETEUserGender);
        eteUserCountryText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_ETEUserCountry);
        bottomBarLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_BottomBar);
        followButton = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_FollowTheFriend);
        messagePillRemindLayout = (LinearLayout)findViewById(R.id.Llay_Social_UserHomepageNewV2_MessageAndPillRemd);
        messageButton = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_Message);
        pillRemindButton = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_PillRemind);

        shareHealthInfoLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_ShareHealthInfo);
        sharePillInfoLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_SharePillInfo);
        photoAlbumLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_PhotoAlbum);

        mySelfPartLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_MySelfPart);
        myFriendsLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_MyFriends);
        myFansLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_MyFans);
        myScoresLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_MyScores);
        myInfoLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_MyInfo);
        friendPrivatePartLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_FriendPrivatePart);
        healthLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_Health);
        pillLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_Pill);
        friendPublicPartLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_FriendPublicPart);
        trailRecLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_TrailRec);
        checkDaysLayout = (RelativeLayout)findViewById(R.id.Rlay_Social_UserHomepageNewV2_CheckDays);
        checkDaysContainer = (LinearLayout)findViewById(R.id.Llay_Social_UserHomepageNewV2_CheckDaysContainer);
        trailRecDistanceText = (TextView)findViewById(R.id.Txtv_Social_UserHomepageNewV2_TrailRecDisNum);
        shareHealthInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_Social_UserHomepageNewV2_ShareHealthInfo);
        sharePillInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_Social_UserHomepageNewV2_SharePillInfo);
    }

    /**
     * Passed with userId to the cache load and save calls. As a constant initializer it is set
     * before onCreate reads the cache.
     */
    private final String cacheKeyPrefix = "cling_user_home_content_prefix";
}
