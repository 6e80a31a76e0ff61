/*
 * Shows one social group's details (name, notice, own nickname, level, cover image, creator,
 * members, step goal and a pin-to-top switch) and lets the creator edit and save them, any member
 * invite friends, and the user quit or delete the group. groupId arrives in the launch extras;
 * onCreate seeds groupInfo from the SocialGroupDao table, and onResume paints the views and
 * requests group/info. Every reply lands in networkListener, which dispatches by URL prefix; a
 * group/info reply rebuilds groupInfo, snapshots the original* fields, caches the map, stores the
 * group locally and repaints on the UI thread. Save sends only the fields that differ from those
 * snapshots, and step-goal values travel to and from the goal screen through per-group shared
 * settings.
 */
package com.tortavia.cling.social.group;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialAtSomeOneView;
import com.tortavia.cling.model.community.ArticleBundle;
import com.tortavia.cling.model.community.Group;
import com.tortavia.cling.util.AlarmScheduler;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.db.SocialGroupDao;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Overrides hooks declared by ClingFinalBaseActivity and uses its networkService,
 * networkRequester, atSomeOneView, refreshListView, currentUser, cache and image-loading helpers.
 */
public class HealthClubGroupDetailsActivity extends ClingFinalBaseActivity {

    /**
     * Assigned in the static block; besides logging, it prefixes the cache keys for the friend
     * list and the group details and the list's last-update tag.
     */
    private static final String TAG;

    /**
     * Extras key read in onCreate; Bundle.getInt returns 0 when the key is absent, so groupId then
     * stays 0.
     */
    public static final String BUNDLE_KEY_GROUP_DETAIL_GROUP_ID = "BUNDLE_KEY_GROUP_DETAIL_GROUP_ID";

    /**
     * Extra set to true by finishWithResult, which returns result code 1 after a quit, a delete or
     * one of the error codes handled in handleGroupError.
     */
    public static final String STRING_CLOSE_PRE_ACTIVITY = "Close_Pre_Activity";

    /**
     * Working copy of the group: text watchers, switches and the level popup write into it,
     * parseGroupDetails and loadGroupFromCache replace it wholesale, and submitGroupEdit diffs it
     * against the original* snapshots.
     */
    private Group groupInfo;

    private EditText groupNameEdit;
    private EditText noticeEdit;
    private EditText nicknameEdit;

    private TextView creatorNameText;
    private RecyclingImageView creatorAvatarImage;
    private TextView memberCountText;

    private RecyclingImageView avatarImage;

    private RelativeLayout goalLayout;
    private RelativeLayout memberLayout;
    private RelativeLayout avatarLayout1;
    private RelativeLayout avatarLayout2;
    private RelativeLayout addFriendLayout;
    private TextView quitButton;

    private TextView levelText;
    private TextView goalTimeText;
    private TextView goalStepText;

    private ClingSwitchButton goalSwitch;
    private ClingSwitchButton topSwitch;

    /**
     * Set after a group/edit reply; the group/info reply that follows then closes the screen, so a
     * plain detail load never finishes the activity.
     */
    private boolean editPending = false;
    /**
     * Set by handleCameraImage so that the onResume which follows skips the group/info request;
     * onResume clears it again every time.
     */
    private boolean imagePicking = false;

    /**
     * Item ids of the avatar context menu; MENU_CANCEL has no branch in onContextItemSelected, so
     * choosing it only reaches the superclass call.
     */
    private final int MENU_CAMERA = 0;
    private final int MENU_ALBUM = 1;
    private final int MENU_CANCEL = 2;

    /**
     * Keys every request, the cached details, the DAO rows, the shared goal settings and the alarm
     * registration.
     */
    private int groupId = 0;

    /**
     * Snapshots taken in parseGroupDetails from the latest group/info reply. Until one arrives
     * they are null, so any non-null edited value counts as changed. Example: snapshot "Runners"
     * and title "Runners" sends null for the name; title "Runners 2" sends the new name.
     */
    private String originalGroupName = null;
    private String originalGroupAvatar = null;
    private String originalNotice = null;
    /**
     * -1 until a reply arrives, so a save before then always sends groupInfo.level.
     */
    private int originalLevel = -1;
    private String originalNickname = null;
    /**
     * createUserId from the latest details reply, passed with the edit and quit/delete requests;
     * it stays 0 before any reply.
     */
    private int ownerId = 0;

    private int memberCount;
    /**
     * Forwarded to the member screen, together with groupId, only when groupId is positive.
     */
    private boolean isAdmin = false;

    /**
     * Snapshots only; submitGroupEdit sends the current stepOpen, stepGoal and stepTime on every
     * save regardless of these.
     */
    private int originalStepGoal = -1;
    private String originalStepTime = null;

    /**
     * Members drawn as avatar rows by showMemberAvatars. It is replaced only when a reply carries
     * a non-empty member list, and an empty list makes onResume request the details again.
     */
    private ArrayList<UserProfile2> memberAvatars = new ArrayList<UserProfile2>();

    /**
     * popupView and levelPopup are rebuilt on each showLevelPopup call; levelWheel is looked up
     * inside the new popupView afterwards, so setupLevelWheel returns early if it runs before the
     * first popup.
     */
    private View popupView = null;
    private PopupWindow levelPopup = null;
    private WheelView levelWheel = null;

    /**
     * Loaded from the group-level string array in refreshViews and indexed by groupInfo.level in
     * the popup, okClickListener and both refresh methods.
     */
    private String[] levelNames;

    /**
     * Friend total from "totalcount", read only from the page-1 reply; -1 until known. onLoadMore
     * and onRefresh compare the loaded count with it.
     */
    private int totalFriendCount = -1;
    /**
     * One-based page of the friend list; onRefresh resets it to 1 and onLoadMore moves it to the
     * next page, so 1 becomes 2 and 2 becomes 3.
     */
    private int pageIndex = 1;
    /**
     * Number of friends asked for per page in requestInviteFriends.
     */
    private final int PAGE_SIZE = 50;

    /**
     * Invite candidates: a page-1 parse replaces the list and later pages are appended; null until
     * the first non-empty page.
     */
    private ArrayList<UserProfile2> inviteFriends = null;
    /**
     * Cleared and refilled on each confirm, then sent as the invite list.
     */
    private ArrayList<Integer> selectedFriendIds = new ArrayList<Integer>();

    /**
     * Edit markers made visible only when the current user created the group.
     */
    private ImageView avatarEditIcon = null;
    private ImageView levelEditIcon = null;
    private ImageView nameEditIcon = null;
    private ImageView noticeEditIcon = null;
    private ImageView goalEditIcon = null;

    /**
     * Makes the first onResume request details even when cached members exist; cleared after that
     * request.
     */
    private boolean needsInitialLoad = true;

    /**
     * Single listener for every request in this screen; the map-based onResponse picks the branch
     * by URL prefix, checking the picture-upload server first and then paths under mServerBaseUrl.
     */
    private ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest request, String s) {

        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            // Upload reply: the returned URL goes into groupInfo.cover, so the next save sees it
            // differ from originalGroupAvatar and sends it with the edit.
            if (request.url.startsWith(PictureUploader.getServerUrl())) {
                dismissWaitingDialog();
                String url = extractData(map, false);
                if (null != url && url.length() > 0) {
                    // success
                    LogUtil.debug(TAG, "url is " + url);
                    groupInfo.cover = url;
                    loadRecyclingImage(avatarImage, url, networkListener, false, false);
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/edit?")) {
                // After an edit, details are fetched again and editPending is set, so the
                // group/info reply refreshes the local row and then closes the screen.
                LogUtil.debug(TAG, "onResponse group/edit map is " + map.toString());
                requestGroupDetail();
                showToast(R.string.txtv_healthclubmain_editgroup_hint);
                editPending = true;
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/info?")) {
                // Details reply: the raw map is cached, parsed into a new groupInfo, saved to the
                // local table and read back before the views are repainted.
                LogUtil.debug(TAG, "onResponse group/info map is " + map.toString());
                dismissWaitingDialog();
                // Cache the details and store the group in the local table
                cacheGroupDetails(map);
                if (null != map){
                    parseGroupDetails(map);
                    SocialGroupDao sgd = SocialGroupDao.getInstance();
                    if (groupInfo != null){
                        // A reply whose group lacks a positive id gets this screen's groupId, so
                        // the DAO row is stored under the id loadGroupFromCache reads.
                        if (groupInfo.groupId <= 0){
                            groupInfo.groupId = groupId;
                        }
                        sgd.saveGroupInfo(groupInfo);
                        // Reading the row back replaces the freshly parsed object with the stored
                        // banner, so groupInfo matches what the local table holds.
                        loadGroupFromCache();
                    }
                }
                // Runs the same repaint sequence as onResume, posted through runOnUiThread because
                // it touches views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshGroupUi();
                        showMemberAvatars();
                        refreshGoalSettings();
                        scheduleGroupAlarm();

                    }
                });

                // Only true after a group/edit reply, so this closes the screen once the saved
                // state has been reloaded.
                if (editPending){
                    finishActivity();
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/both?")) {
                // Friend-list reply: pull indicators are stopped, the raw map is cached under the
                // friend-list key and the page is parsed into inviteFriends.
                LogUtil.debug(TAG, "onResponse group/delete map is " + map.toString());
                dismissWaitingDialog();
                stopRefresh();
                stopLoadMore();
                saveFriendList(map);
                parseInviteFriends(map);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The picker is only refreshed while it is visible; otherwise the parsed
                        // list waits in inviteFriends and the next add-friend tap shows it through
                        // showCachedInviteList.
                        if ((atSomeOneView != null) && (atSomeOneView.getVisibility() == View.VISIBLE)) {
                            if ((inviteFriends != null) && (inviteFriends.size() > 0))
                                atSomeOneView.showFriends(inviteFriends, getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
                        }
                    }
                });
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/invite?")) {
                // After a successful invite both the group details, for the new member list, and
                // the friend list are fetched again.
                LogUtil.debug(TAG, "onResponse group/delete map is " + map.toString());
                dismissWaitingDialog();
                if (networkService != null){
                    requestGroupDetail();
                    requestInviteFriends();
                    showToast(R.string.txtv_healthclubmain_invitefriends_hint);
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/quit?")) {
                // Quit reply: request.extra carries the group id, whose local row is deleted
                // before the screen closes with the close-previous result.
                LogUtil.debug(TAG, "onResponse group/delete map is " + map.toString());
                dismissWaitingDialog();
                //finish this activity
                showToast(R.string.txtv_healthclubmain_quitgroup_hint);
                if (request.extra != null) {
                    Integer groupId = (Integer) ClingCommonUtil.castObject(request.extra);
                    SocialGroupDao sgd = SocialGroupDao.getInstance();
                    sgd.deleteGroup(groupId);
                }
                finishWithResult();
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/delete?")) {
                // Delete reply is handled the same way as quit, with the delete toast instead.
                LogUtil.debug(TAG, "onResponse group/delete map is " + map.toString());
                dismissWaitingDialog();
                //finish this activity
                showToast(R.string.txtv_healthclubmain_delgroup_hint);
                if (request.extra != null) {
                    Integer groupId = (Integer) ClingCommonUtil.castObject(request.extra);
                    SocialGroupDao sgd = SocialGroupDao.getInstance();
                    sgd.deleteGroup(groupId);
                }
                finishWithResult();
            }

            // Every URL, matched or not, is reported as handled.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            // Plain HTTP responses are not handled here.
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object o) {
            // Downloaded files are matched to their target by the request URL, which loadImage
            // receives as the path.
            String path = request.url;
            loadImage(path, o);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object o) {
            // Failure shows the error toast first; handleGroupError may then drop the local group
            // and close the screen.
            showErrorToast(o);
            handleGroupError(request, o);
        }
    };

    /**
     * Shows the friend picker from the cached friend-list reply. Only on page 1 is the cache
     * parsed again, so appended later pages are kept; load-more is switched off once the list
     * holds at least totalFriendCount entries (30 of 30, for example), and current members are
     * preselected. Nothing shows while inviteFriends is empty.
     */
    private void showCachedInviteList() {
        Map<String, Object> map = getCachedFriendList();
        if (pageIndex <= 1)
            parseInviteFriends(map);

        if ((inviteFriends != null) && (inviteFriends.size() > 0)){
            initAtSomeOneView();

            if (totalFriendCount <= inviteFriends.size()) {
                refreshListView.setPullLoadEnable(false);
            }
            atSomeOneView.showFriends(inviteFriends, getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
            atSomeOneList = groupInfo.members;
            atSomeOneView.setSelectedUserList(groupInfo.members);
            setAtViewVisible(true, true);
        }
    }

    static {
        // Runs once when the class loads, before any instance uses TAG in a cache key.
        TAG = HealthClubGroupDetailsActivity.class.getSimpleName();
    }

    /**
     * On confirm the picker is hidden, the selected user ids are collected and one invite request
     * is sent; an empty selection only hides the picker.
     */
    private SocialAtSomeOneView.ConfirmListener friendSelectListener = new SocialAtSomeOneView.ConfirmListener() {
        @Override
        public void onConfirmClick() {
            setAtViewVisible(false, true);
            ArrayList<UserProfile2> selectedFriends = atSomeOneView.getSelectedFriendUpmList();
            if ((selectedFriends != null) && (selectedFriends.size() > 0)) {
                selectedFriendIds.clear();

                Iterator<UserProfile2> itr = selectedFriends.iterator();
                while (itr.hasNext()){
                    UserProfile2 friend = itr.next();
                    selectedFriendIds.add(Integer.valueOf(friend.userId));
                }

                inviteSelectedFriends(selectedFriendIds);
                atSomeOneView.clearSelection();
            }
        }
    };

    /**
     * Searches the given view, not the activity layout, because the wheels live in the inflated
     * popup.
     */
    private WheelView findWheelView(View view, int id) {
        LogUtil.debug(TAG, "getwheel is in");
        return (WheelView) view.findViewById(id);
    }

    /**
     * Copies the wheel's current index into groupInfo.level and its label into levelText; the
     * level reaches the server only when Save is pressed.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            groupInfo.level = levelWheel.getCurrentItem();
            levelText.setText(levelNames[groupInfo.level]);
            levelPopup.dismiss();
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            levelPopup.dismiss();
        }
    };

    /**
     * Attached to the name and notice fields for non-creators. Each touch sets TYPE_NULL, so no
     * keyboard or typing reaches the field, and returns false so the touch is still processed
     * normally.
     */
    private View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            EditText et = (EditText) view;
            int userId = AppState.getInstance().getCurrentUserId();
            if (groupInfo.createUserId != userId) {
                et.setInputType(InputType.TYPE_NULL);
            } else {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            return false;
        }
    };

    /**
     * Fills the level wheel and centres it on the entry whose text equals centerlastsetValue, with
     * four visible items and no wrap-around. It does nothing when levelWheel has not been found in
     * a popup yet.
     */
    private void setupLevelWheel(String[] strArr, String centerlastsetValue) {
        LogUtil.debug(TAG, "centerlastsetValue is " + centerlastsetValue);
        if (null == levelWheel) {
            return;
        }

        ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter(
                strArr);
        levelWheel.setAdapter(rightAdapter);
        levelWheel.setTextsize(ClingCommonUtil.spToPx(22));
        levelWheel.setvalueTextsize(ClingCommonUtil.spToPx(26));
        levelWheel.setVisibleItems(4);
        int centeritemindx = indexOfLevel(strArr, centerlastsetValue);
        levelWheel.setCurrentItem(centeritemindx);
        levelWheel.setCyclic(false);
    }

    /**
     * Reads the reply that saveFriendList stored under the same TAG-based key.
     */
    private Map<String, Object> getCachedFriendList() {
        return loadCache(TAG + "_FriendList");
    }

    /**
     * Builds a new focusable popup on every call; its size is 300 dp converted with the display
     * density, so density 2.0 gives a 600 x 600 pixel window, shown centred in the window that
     * holds levelText.
     */
    @SuppressWarnings("deprecation")
    private void showLevelPopup() {
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutinflater.inflate(
                R.layout.view_social_myprofile_popgeneral, null);
        levelPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        levelPopup.setHeight((int) (300 * dm.density));
        levelPopup.setWidth((int) (300 * dm.density));
        Button okButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_OK);
        Button cancelButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_Cancel);

        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        levelPopup.setOutsideTouchable(false);
        levelPopup.showAtLocation(this.levelText, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends nothing until networkService is set; the reply arrives in the group/info branch of
     * networkListener.
     */
    private void requestGroupDetail() {
        if (networkService != null)
            networkRequester.requestGroupDetails(groupId, networkListener);
    }

    /**
     * Replaces groupInfo with the stored banner; with no row for groupId, groupInfo stays as it
     * was, such as the empty Group from onCreate.
     */
    private void loadGroupFromCache() {
        SocialGroupDao sgd = SocialGroupDao.getInstance();
        ArticleBundle groupBundle = sgd.getGroup(groupId);
        if (groupBundle != null){
            groupInfo = groupBundle.banner;
        }
    }

    /**
     * Sends an edit in which each text field is null and the level is -1 unless groupInfo differs
     * from its snapshot, while the step-goal fields always carry current values. The reply lands
     * in the group/edit branch, which reloads details and then closes the screen.
     */
    private void submitGroupEdit() {
        if (networkService != null) {
            LogUtil.debug(TAG, "mSgm.mstrGroupName is %s,mstrGroupName is %s",
                    groupInfo.title, originalGroupName);
            LogUtil.debug(TAG, "mSgm.mstrNickName is %s,mstrNickName is %s",
                    groupInfo.nickname, originalNickname);

            String strGroupName = null;
            if ((groupInfo.title != null)
                    && (groupInfo.title.equals(originalGroupName) == false)) {
                LogUtil.debug(TAG, "reqEditGroupInfo GroupName is in");
                strGroupName = groupInfo.title;
            }

            String strAvater = null;
            LogUtil.debug(TAG, "reqEditGroupInfo GroupAvatar mSgm.mstrGroupAvatar is "
                    + groupInfo.cover);
            LogUtil.debug(TAG, "reqEditGroupInfo GroupAvatar mstrGroupAvatar is "
                    + originalGroupAvatar);
            // A new cover comes from an upload reply, so strAvater is non-null only after an image
            // was picked and uploaded.
            if ((groupInfo.cover != null)
                    && (groupInfo.cover.equals(originalGroupAvatar) == false)) {
                LogUtil.debug(TAG, "reqEditGroupInfo GroupAvatar is in");
                strAvater = groupInfo.cover;
                LogUtil.debug(TAG, "reqEditGroupInfo GroupAvatar strAvater is "
                        + strAvater);
            }

            String strNotice = null;
            if ((groupInfo.notice != null)
                    && (groupInfo.notice.equals(originalNotice) == false)) {
                LogUtil.debug(TAG, "reqEditGroupInfo GroupNotice is in");
                strNotice = groupInfo.notice;
            }

            int level = -1;
            // Plain int comparison; before any reply originalLevel is -1, so any level in the
            // array counts as changed.
            if (groupInfo.level != originalLevel) {
                LogUtil.debug(TAG, "reqEditGroupInfo GroupLevel is in");
                level = groupInfo.level;
            }

            String nickname = null;
            if ((groupInfo.nickname != null)
                    && (groupInfo.nickname.equals(originalNickname) == false)) {
                LogUtil.debug(TAG, "reqEditGroupInfo NickName is in :" + groupInfo.nickname);
                nickname = groupInfo.nickname;
            }
            networkRequester.editGroupInfo(groupId, ownerId, strGroupName, strAvater, strNotice,
                    level, nickname, groupInfo.stepOpen, groupInfo.stepGoal, groupInfo.stepTime, networkListener);
        }
    }

    /**
     * Chooses delete wording for the creator and quit wording for everyone else; either
     * confirmation calls quitGroup, and the reply's URL decides which networkListener branch
     * handles it.
     */
    private void showQuitOrDeleteDialog() {
        String title = null;
        String text = null;
        int userId = AppState.getInstance().getCurrentUserId();
        if (groupInfo.createUserId == userId) {
            title = getResources().getString(R.string.txtv_healthclubmain_delgroup_title);
            text = getResources().getString(R.string.text_healthclubmain_delgroup_content);
        }
        else {
            title = getResources().getString(R.string.txtv_healthclubmain_quitgroup_title);
            text = getResources().getString(R.string.text_healthclubmain_quitgroup_content);
        }
        AlertDialog dialog = createAlertDialog(
                HealthClubGroupDetailsActivity.this,
                2, title, text);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.String_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the OK
                        // button proceeds.
                        if (which != -1) {
                            return;
                        }
                        quitGroup();
                    }
                }
        );

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.String_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        dialog.show();
    }

    /**
     * Reads the per-group goal settings that the goal screen may have changed back into groupInfo
     * and the views. A stored open flag of 3, an empty time or a goal of 0 or less leaves the
     * matching field untouched. Example: a stored goal of 8000 sets stepGoal 8000 and the label
     * ends with "8000" in small gray text.
     */
    private void refreshGoalSettings() {
        int flag = ClingSharedPreferenceUtil.getInstance().getGroupStepGoalOpen(groupId);
        if (flag != 3){
            groupInfo.stepOpen = flag;
            goalSwitch.setSwitchState((flag == 1));
        }
        String stepTime = ClingSharedPreferenceUtil.getInstance().getGroupStepGoalTime(groupId);
        if ((stepTime != null) && (stepTime.length() > 0)) {
            groupInfo.stepTime = stepTime;
            goalTimeText.setText(getString(R.string.txtv_healthclubmain_groupstepgoal_time) + groupInfo.stepTime);
        }
        int goal = ClingSharedPreferenceUtil.getInstance().getGroupStepGoal(groupId);
        if(goal > 0) {
            groupInfo.stepGoal = goal;
            SpannableStringBuilder unitStep = ClingCommonUtil.buildSizedSpan(String.valueOf(groupInfo.stepGoal), 12, Color.GRAY);
            goalStepText.setText(new SpannableStringBuilder(getString(R.string.txtv_healthclubmain_groupstepgoal_title)).append(unitStep));
        }
    }

    /**
     * The existing alarm for this group is cancelled first, so each call leaves at most one. A
     * daily alarm is set again only when stepOpenFlag is true and today's step total is below the
     * goal, for example 5000 steps against a goal of 8000.
     */
    private void scheduleGroupAlarm(){
        AlarmScheduler.cancelAlarm(this, GroupAlarmReceiver.class, groupId);
        DaySummary todaySummary = ClingCommonUtil.getDaySummary(TimeUtils.getCurrentTime());
        if ((groupInfo.stepOpenFlag)
                && (todaySummary.stepTotal < groupInfo.stepGoal)) {
            AlarmScheduler.scheduleDailyAlarm(this, GroupAlarmReceiver.class, groupId);
        }
    }

    /**
     * Linear search by string equality; returns -1 when sz is null or matches no entry.
     */
    private int indexOfLevel(String[] strArr, String sz) {
        if (sz != null) {
            for (int i = 0; i < strArr.length; i++)
                if (strArr[i].equals(sz)) {
                    LogUtil.debug(TAG, "strArr member matched");
                    return i;
                }
        }

        return -1;
    }

    /**
     * Overwrites the friend-list cache entry read by getCachedFriendList.
     */
    private void saveFriendList(Map<String, Object> map) {
        saveCache(TAG + "_FriendList", map);
    }

    /**
     * Called once from onCreate before any data is shown. levelText is bound only when the level
     * row is visible, so later code checks it for null.
     */
    private void bindViews() {
        groupNameEdit = (EditText) findViewById(R.id.edit_healthclubgroupdetails_groupName);
        noticeEdit = (EditText) findViewById(R.id.edit_healthclubgroupdetails_notice);
        nicknameEdit = (EditText) findViewById(R.id.edit_healthclubgroupdetails_nickname);

        creatorNameText = (TextView) findViewById(R.id.txtv_healthclubgroupdetails_groupcreater_nickname);
        creatorAvatarImage = (RecyclingImageView) findViewById(R.id.imgv_healthclubgroupdetails_groupcreater_avater);

        memberCountText = (TextView) findViewById(R.id.txtv_healthclubgroupdetails_groupmembercount);
        memberLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_groupmember);

        avatarImage = (RecyclingImageView) findViewById(R.id.imgv_healthclubgroupdetails_groupavater);
        avatarLayout1 = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_groupmemberAvater1);
        avatarLayout2 = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_groupmemberAvater2);

        memberLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_groupmember);

        RelativeLayout layoutlevel = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_newgroup_level);
        if (!ClingCommonUtil.isPackageEtehealth()) {
            layoutlevel.setVisibility(View.VISIBLE);
            levelText = (TextView) findViewById(R.id.txtv_healthclubgroupdetails_newgroup_levelValue);
        }
        else {
            layoutlevel.setVisibility(View.GONE);
        }

        addFriendLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclub_newgroup_addfriend);
        quitButton = (TextView) findViewById(R.id.Txtv_healthclubgroupdetails_quitgroup);

        goalLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_groupGoal);
        goalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current goal values are handed to the goal screen through shared settings. On
                // return, onResume runs refreshGoalSettings, which reads them back into groupInfo.
                ClingSharedPreferenceUtil.getInstance().setGroupStepGoalOpen(groupId, groupInfo.stepOpen);
                ClingSharedPreferenceUtil.getInstance().setGroupStepGoal(groupId, groupInfo.stepGoal);
                ClingSharedPreferenceUtil.getInstance().setGroupStepGoalTime(groupId, groupInfo.stepTime);
                // The goal screen receives the group id under "social_group_id"; the goal values
                // themselves go through shared settings, as noted above.
                Bundle pBundle = new Bundle();
                pBundle.putInt("social_group_id", groupId);
                startPage(HealthClubGroupGoalActivity.class, pBundle);
            }
        });
        goalTimeText = (TextView) findViewById(R.id.txtv_healthclubgroupdetails_groupGoal_steptime);
        goalStepText = (TextView) findViewById(R.id.txtv_healthclubgroupdetails_groupGoal_stepvalue);
        goalSwitch = (ClingSwitchButton) findViewById(R.id.switchbtn_healthclubgroupdetails_groupgoal_open);
        // Only changes groupInfo.stepOpen (1 or 0); the server sees it at the next Save, and the
        // goal screen through shared settings.
        goalSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton cb, boolean state) {
                goalSwitch.setSwitchState(state);
                groupInfo.stepOpen = state?1:0;
            }
        });
        topSwitch = (ClingSwitchButton) findViewById(R.id.switchbtn_healthclubgroupdetails_groupTop_open);
        // Unlike the other fields, pinning is stored in the local table at once and is not part of
        // the edit request.
        topSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton cb, boolean state) {
                topSwitch.setSwitchState(state);
                SocialGroupDao socialGroupDao = SocialGroupDao.getInstance();
                socialGroupDao.setAlwaysOnTop(groupId, state);
                groupInfo.hasFlag = state;

            }
        });

        avatarEditIcon = (ImageView) findViewById(R.id.imgv_healthclubgroupdetails_groupavater_edit);
        levelEditIcon = (ImageView) findViewById(R.id.imgv_healthclubgroupdetails_newgroup_levelValue_select);
        nameEditIcon = (ImageView) findViewById(R.id.imgv_healthclubgroupdetails_groupName_edit);
        noticeEditIcon = (ImageView) findViewById(R.id.imgv_healthclubgroupdetails_groupNotice_edit);
        goalEditIcon = (ImageView) findViewById(R.id.imgv_healthclubgroupdetails_groupgoal_edit);
    }

    /**
     * Applies groupInfo to the views. Edit rights come from comparing createUserId with the
     * AppState getCurrentUserId() value. Runs on every resume and every details reply. levelNames is
     * loaded here, and the level popup and okClickListener index into it.
     */
    private void refreshViews() {
        if (groupInfo != null) {
            groupNameEdit.setText(groupInfo.title);
            // A blank notice leaves the field's existing text or hint in place.
            if ((groupInfo.notice != null) && (groupInfo.notice.length() > 0)) {
                noticeEdit.setText(groupInfo.notice);
            }
            nicknameEdit.setText(groupInfo.nickname);

            String temp[] = getResources().getStringArray(R.array.StringArray_social_creategroup_grouplevel);
            levelNames = temp;
            if (levelText != null) {
                // levelText is null when the level row is hidden, so the label is skipped.
                levelText.setText(levelNames[groupInfo.level]);
            }

            memberCountText.setText(String.valueOf(groupInfo.joinCount));

            if (null != groupInfo.cover) {
                loadRecyclingImage(avatarImage, groupInfo.cover, networkListener, true, true);
            }

            if (null != groupInfo.createAvatar) {
                loadRecyclingImage(creatorAvatarImage, groupInfo.createAvatar, networkListener, true, true);
            }

            if ((groupInfo.stepTime != null) && (groupInfo.stepTime.length() > 0)) {
                goalTimeText.setText(getString(R.string.txtv_healthclubmain_groupstepgoal_time) + groupInfo.stepTime);
            }
            // Zero is still shown here, while refreshGoalSettings only applies goals above 0.
            if(groupInfo.stepGoal >= 0) {
                SpannableStringBuilder unitStep = ClingCommonUtil.buildSizedSpan(String.valueOf(groupInfo.stepGoal), 12, Color.GRAY);
                goalStepText.setText(new SpannableStringBuilder(getString(R.string.txtv_healthclubmain_groupstepgoal_title)).append(unitStep));
            }

            goalSwitch.setSwitchState(groupInfo.stepOpenFlag);
            topSwitch.setSwitchState(groupInfo.hasFlag);

            // Creator check: everyone else gets the creator's nickname, quit wording, hidden edit
            // markers, a disabled goal row and read-only name and notice fields.
            int userId = AppState.getInstance().getCurrentUserId();
            if (groupInfo.createUserId != userId) {
                creatorNameText.setText(groupInfo.createNickname);
                quitButton
                        .setText(getResources()
                                .getString(
                                        R.string.txtv_healthclubmain_quitgroup_title));

                nameEditIcon.setVisibility(View.GONE);
                avatarEditIcon.setVisibility(View.GONE);
                noticeEditIcon.setVisibility(View.GONE);
                levelEditIcon.setVisibility(View.GONE);
                goalEditIcon.setVisibility(View.GONE);
                goalLayout.setEnabled(false);

                groupNameEdit.setCursorVisible(false);
                groupNameEdit.setOnTouchListener(inputTouchListener);

                noticeEdit.setCursorVisible(false);
                noticeEdit.setOnTouchListener(inputTouchListener);
            } else {
                creatorNameText.setText(getResources().getString(R.string.Text_MainInterface_LabelAboutMe));
                quitButton.setText(getResources().getString(
                                R.string.txtv_healthclubmain_delgroup_title));

                nameEditIcon.setVisibility(View.VISIBLE);
                avatarEditIcon.setVisibility(View.VISIBLE);
                noticeEditIcon.setVisibility(View.VISIBLE);
                levelEditIcon.setVisibility(View.VISIBLE);
                goalEditIcon.setVisibility(View.VISIBLE);
                goalLayout.setEnabled(true);

                groupNameEdit.setCursorVisible(true);
                groupNameEdit.setEnabled(true);
                // Each edit is written straight into groupInfo.title, which submitGroupEdit later
                // compares with originalGroupName.
                groupNameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        groupInfo.title = s.toString();
                    }
                });

                noticeEdit.setCursorVisible(true);
                noticeEdit.setEnabled(true);
                // Keeps groupInfo.notice in step with the field for the next save.
                noticeEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        groupInfo.notice = s.toString();
                    }

                });

                // Registration lets the avatar click below open the camera/album menu built in
                // onCreateContextMenu.
                registerForContextMenu(avatarImage);

                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, groupNameEdit);
                        ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, noticeEdit);
                        ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, nicknameEdit);
                        // The keyboards are hidden first so the menu is not covered.
                        openContextMenu(v);
                    }
                });

                // The level row is hidden in that case, so the edit marker is hidden too.
                if (ClingCommonUtil.isPackageEtehealth()) {
                    levelEditIcon.setVisibility(View.GONE);
                }
                else {

                    levelEditIcon
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, groupNameEdit);
                                    ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, noticeEdit);
                                    ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, nicknameEdit);

                                    // The popup must exist before the wheels can be found inside
                                    // popupView; only the centre wheel is kept visible.
                                    showLevelPopup();
                                    WheelView leftwv = findWheelView(
                                            popupView,
                                            R.id.Wheel_social_myprofile_NumChooseLeft);
                                    WheelView rightwv = findWheelView(
                                            popupView,
                                            R.id.Wheel_social_myprofile_NumChooseRight);
                                    levelWheel = findWheelView(
                                            popupView,
                                            R.id.Wheel_social_myprofile_NumChooseCenter);
                                    leftwv.setVisibility(View.GONE);
                                    levelWheel.setVisibility(View.VISIBLE);
                                    rightwv.setVisibility(View.GONE);

                                    LogUtil
                                            .debug(TAG,
                                                    "centerlastsetValue is "
                                                            + groupInfo.level);
                                    // Preselects the current level's label so the wheel opens on
                                    // it.
                                    setupLevelWheel(
                                            levelNames, levelNames[groupInfo.level]);
                                }
                            });
                }
            }
        }

        // These listeners are set even when groupInfo is null, so member, invite and quit actions
        // stay available before any data arrives.
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle pBundle = new Bundle();
                if (groupId > 0) {
                    pBundle.putInt(
                            HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_ID, groupId);
                    pBundle.putBoolean(
                            HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_IsAdmin, isAdmin);
                }

                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, groupNameEdit);
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, noticeEdit);
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, nicknameEdit);

                startPage(HealthClubGroupMemberActivity.class, pBundle);
            }
        });

        addFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, groupNameEdit);
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, noticeEdit);
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, nicknameEdit);

                // The first tap fetches friends and later taps reuse the parsed list.
                if ((inviteFriends == null) || (inviteFriends.size() <= 0))
                    requestInviteFriends();
                else
                    showCachedInviteList();
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, groupNameEdit);
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, noticeEdit);
                ClingCommonUtil.hideSoftInput(HealthClubGroupDetailsActivity.this, nicknameEdit);
                showQuitOrDeleteDialog();
            }
        });

        // Every member may change their own nickname, so this field is editable regardless of the
        // creator check.
        nicknameEdit.setCursorVisible(true);
        nicknameEdit.setEnabled(true);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Feeds the nickname diff in submitGroupEdit.
                groupInfo.nickname = s.toString();
            }
        });
    }

    /**
     * Loads the picked photo, shows it as the cover and uploads it as picture type 2; the upload
     * reply stores the URL in groupInfo.cover. From Nougat on it reads the temp face file through
     * its FileProvider content URI; before that it decodes the file at cropPath and then deletes
     * it.
     */
    private void handleCameraImage(Intent data, boolean rotate) {
        imagePicking = true;
        if (AndroidVersion.isNougatOrLater()) {
            File file = new File(PathConstants.tempFacePath);
            // The authority is the app's package name plus ".fileprovider" and must match the one
            // used in startCameraCrop.
            Uri imguri = FileProvider.getUriForFile(HealthClubGroupDetailsActivity.this, getApplicationInfo().packageName + ".fileprovider", file.getAbsoluteFile());
            ContentResolver cr = this.getContentResolver();
            if (null == imguri) {
                LogUtil.debug(TAG, "onImageSelected imguri==null");
            }
            InputStream fis = null;
            try {
                Bitmap bitmap = null;
                // openInputStream throws FileNotFoundException for a missing file, which the outer
                // catch logs.
                fis = cr.openInputStream(imguri);
                if (null != fis) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the
                    // decoded size.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    bitmap = BitmapFactory.decodeStream(fis, null, opts);
                    try {
                        fis.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != bitmap) {
                        showAvatarBitmap(bitmap);
                        if (networkService != null) {
                            showProgress();
                            networkService.uploadPicture(bitmap, 2,
                                    networkListener);
                        }
                    }
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        else if ((cropPath != null) && (cropPath.length() > 0)) {
            LogUtil.debug(TAG,
                    "onImageSelected mstrImageCropDstPath is "
                            + cropPath);
            File file = new File(cropPath);
            LogUtil.debug(TAG,
                    "onImageSelected file.getAbsolutePath() is "
                            + file.getAbsolutePath());
            Bitmap bitmap = BitmapFactory.decodeFile(file
                    .getAbsolutePath());
            if (bitmap == null) {
                LogUtil.debug(TAG, "bitmap==null");
            }
            else {
                LogUtil.debug(TAG, "bitmap.getByteCount() is "
                        + bitmap.getByteCount());
                LogUtil.debug(TAG, "bitmap.getHeight() is "
                        + bitmap.getHeight());
                LogUtil.debug(TAG, "bitmap.getWidth() is "
                        + bitmap.getWidth());
            }

            // A null bitmap here clears the cover image.
            showAvatarBitmap(bitmap);

            if (bitmap != null) {
                if (networkService != null) {
                    showProgress();
                    networkService.uploadPicture(bitmap, 2,
                            networkListener);
                }
            }
            else {
                LogUtil.debug(TAG, "onImageSelected bitmap ==null");
            }
            // The temp crop file is removed whether or not decoding worked.
            file.delete();
        }
    }

    /**
     * Posts to the UI thread and centre-crops the bitmap into the cover view.
     */
    private void showAvatarBitmap(final Bitmap bitmap){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatarImage.setImageBitmap(bitmap);
                avatarImage.invalidate();
            }
        });
    }

    /**
     * Decodes the picked image, scales it, rotates it by its stored orientation, shows it and
     * uploads it. The intermediate bitmaps are recycled only when they are separate objects from
     * the final one, so a step that returns its input unchanged never frees the bitmap still in
     * use.
     */
    private void handleGalleryImage(Intent data) {
        Uri imageUri = data.getData();
        ContentResolver cr = this.getContentResolver();
        InputStream fis;
        try {
            fis = cr.openInputStream(imageUri);
            if (null != fis) {
                Bitmap bitmap_orig = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                bitmap_orig = BitmapFactory.decodeStream(fis, null, opts);
                try {
                    fis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                if (null != bitmap_orig) {
                    Bitmap bitmap_scaled = GeoUtil
                            .scaleBitmap(bitmap_orig);
                    int orientation = ImageLoader.getImageOrientation(imageUri, cr);
                    Bitmap bitmap_scaled_rotated = ImageLoader.rotateBitmap(bitmap_scaled, orientation);
                    showAvatarBitmap(bitmap_scaled_rotated);
                    if (networkService != null) {
                        showProgress();
                        networkService.uploadPicture(bitmap_scaled_rotated, 2, networkListener);
                    }

                    if (bitmap_orig != bitmap_scaled_rotated)
                        bitmap_orig.recycle();
                    if (bitmap_scaled != bitmap_scaled_rotated)
                        bitmap_scaled.recycle();
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds UserProfile2 entries from data.follows; totalcount is read only on page 1. A missing
     * or empty list leaves inviteFriends as it was, even on page 1. Example: page 2 with 50
     * entries after a first page of 50 gives 100.
     */
    private void parseInviteFriends(Map<String, Object> map) {
        if (null == map)
            return;

        Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
        ArrayList<Map<String, Object>> list = null;
        if (dataMap != null){
            if (pageIndex == 1)
                totalFriendCount = ClingCommonUtil.getInt(dataMap, "totalcount");
            list = ClingCommonUtil.getMapList(dataMap, "follows");
        }

        ArrayList<UserProfile2> friends = null;
        if (list != null && list.size() > 0) {
            Iterator<Map<String, Object>> itr = list.iterator();
            while (itr.hasNext()) {

                Map<String, Object> nextFriend = itr.next();
                UserProfile2 user = new UserProfile2(
                        nextFriend);

                if (friends == null)
                    friends = new ArrayList<UserProfile2>();
                friends.add(user);

            }
            if (pageIndex <= 1)
                inviteFriends = friends;
            else {
                if (inviteFriends == null)
                    inviteFriends = new ArrayList<UserProfile2>();
                if ((inviteFriends != null) && (friends != null))
                    inviteFriends.addAll(friends);
            }

        }
    }

    /**
     * Key combines TAG and groupId, so for group 42 it is TAG followed by "42_groupdetails", one
     * cache entry per group.
     */
    private void cacheGroupDetails(Map<String, Object> map) {
        if (map != null){
            saveCache(TAG + String.valueOf(groupId) + "_groupdetails", map);
        }

    }

    /**
     * Rebuilds groupInfo from the data object and records the snapshots that submitGroupEdit
     * compares against. A reply without data leaves groupInfo and all snapshots unchanged.
     */
    private void parseGroupDetails(Map<String, Object> map) {
        if (map != null) {
            Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
            if (dataMap != null) {
                groupInfo = new Group(dataMap);
                if (groupInfo != null) {
                    memberCount = groupInfo.joinCount;
                    originalGroupName = groupInfo.title;
                    originalGroupAvatar = groupInfo.cover;
                    ownerId = groupInfo.createUserId;
                    originalLevel = groupInfo.level;
                    originalNotice = groupInfo.notice;
                    originalNickname = groupInfo.nickname;
                    isAdmin = groupInfo.isAdmin;
                    originalStepGoal = groupInfo.stepGoal;
                    originalStepTime = groupInfo.stepTime;

                    if ((groupInfo.members != null) && (groupInfo.members.size() > 0)){
                        memberAvatars = groupInfo.members;
                    }
                }
            }
        }
    }

    /**
     * Result code 1 with the close-previous extra lets the caller close as well.
     */
    private void finishWithResult() {
        Intent rIntent = new Intent();
        rIntent.putExtra(STRING_CLOSE_PRE_ACTIVITY, true);
        setResult(1, rIntent);
        finishActivity();
    }

    /**
     * Rebuilds the member avatar rows: at most ten images (indexes 0 to 9), each 40 dp square with
     * view ids 1 to 10. The first five go to the first row and the rest to the second, so 7
     * members give rows of 5 and 2.
     */
    private void showMemberAvatars() {
        avatarLayout1.removeAllViews();
        avatarLayout2.removeAllViews();

        if ((memberAvatars != null) && (memberAvatars.size() > 0)) {
            int index = 0;
            while ((index < memberAvatars.size()) && (index <= 9)) {
                UserProfile2 upm = memberAvatars.get(index);
                RecyclingImageView image = new RecyclingImageView(
                        HealthClubGroupDetailsActivity.this);
                int id = index + 1;
                image.setId(id);

                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                        ClingCommonUtil.dpToPx(40),
                        ClingCommonUtil.dpToPx(40));
                if (id >= 1) {
                    // Each image is placed to the right of the view whose id is one less.
                    relParams.addRule(RelativeLayout.RIGHT_OF, id - 1);
                    relParams.leftMargin = ClingCommonUtil.dpToPx(25);
                    relParams.topMargin = ClingCommonUtil.dpToPx(5);
                    relParams.bottomMargin = ClingCommonUtil.dpToPx(5);
                }
                image.setLayoutParams(relParams);

                loadRecyclingImage(image, upm.avatar, networkListener, true, true);

                // The first five avatars go to the first row, the rest to the second
                if (index < 5)
                    avatarLayout1.addView(image);
                else
                    avatarLayout2.addView(image);

                index++;
            }
        }
        else {
            LogUtil.debug(TAG, "dddd");
        }
    }

    /**
     * The same request serves quit and delete; ownerId goes with it.
     */
    private void quitGroup() {
        if (networkService != null)
            networkRequester.requestQuitOrDeleteGroup(groupId, ownerId, networkListener);
    }

    /**
     * Runs refreshViews and then repaints the non-empty fields and the invitation avatar strip.
     * The strip holds (screen width - 100 dp) / 40 dp avatars with integer division: 1080 px at
     * density 3 gives (1080 - 300) / 120 = 6. With no members the "more" marker is hidden.
     */
    private void refreshGroupUi() {
        refreshViews();

        if (groupInfo != null) {
            if ((groupInfo.title != null) && (groupInfo.title.length() > 0))
                groupNameEdit.setText(groupInfo.title);
            if ((groupInfo.notice != null) && (groupInfo.notice.length() > 0))
                noticeEdit.setText(groupInfo.notice);
            if ((groupInfo.nickname != null)
                    && (groupInfo.nickname.length() > 0))
                nicknameEdit.setText(groupInfo.nickname);
            // Level 0 is not repainted here; refreshViews has already set it.
            if ((levelText != null) && (groupInfo.level > 0)) {
                levelText.setText(levelNames[groupInfo.level]);
            }

            if (groupInfo.cover != null)
                loadRecyclingImage(avatarImage, groupInfo.cover,
                        networkListener, true, true);

            if (groupInfo.createAvatar != null)
                loadRecyclingImage(creatorAvatarImage,
                        groupInfo.createAvatar, networkListener, true, true);
            int userId = AppState.getInstance().getCurrentUserId();
            if (groupInfo.createUserId != userId) {
                creatorNameText.setText(groupInfo.createNickname);
                quitButton
                        .setText(getResources()
                                .getString(
                                        R.string.txtv_healthclubmain_quitgroup_title));
            } else {
                creatorNameText.setText(getResources().getString(
                        R.string.Text_MainInterface_LabelAboutMe));
                quitButton.setText(getResources().getString(
                        R.string.txtv_healthclubmain_delgroup_title));
            }

            memberCountText.setText(String.valueOf(groupInfo.joinCount));
            RelativeLayout avaterListLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclubgroupdetails_INVITATION_AVATAR_LIST);
            View avatarMoreimage = (View) findViewById(R.id.imgv_healthclubgroupdetails_INVITATION_AVATAR_LIST_MORE);
            avaterListLayout.removeAllViews();
            if ((groupInfo.members != null) && (groupInfo.members.size() > 0)) {
                DisplayMetrics dm = ClingCommonUtil.getDisplayMetrics();
                int width = (dm.widthPixels - ClingCommonUtil.dpToPx(100)) / ClingCommonUtil.dpToPx(40);
                ImageLoader.fillImageListWithView(
                        avaterListLayout, groupInfo.members,
                        imageLoader, HealthClubGroupDetailsActivity.this,
                        networkListener,
                        width,
                        groupInfo.members.size(),
                        avatarMoreimage);
            } else {
                avatarMoreimage.setVisibility(View.GONE);
            }
        }
    }

    public HealthClubGroupDetailsActivity() {

    }

    /**
     * After the base class creates the picker, this wires the confirm listener, title and
     * pull-to-refresh list; both pull directions start enabled.
     */
    @Override
    protected void initAtSomeOneView() {
        super.initAtSomeOneView();
        atSomeOneView.setOnConfirmClickListener(friendSelectListener);
        atSomeOneView.setTitle(R.string.txtv_healthclubmain_invitefriends_title);
        atSomeOneView.setRightTitleVisible(false);
        refreshListView = atSomeOneView.getRefreshView();
        refreshListView.setXListViewListener(refreshListener);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setLastUpdateTag(TAG + "_groupList");
    }

    /**
     * Asks for page pageIndex with PAGE_SIZE entries; the reply arrives in the follow/both branch.
     */
    protected void requestInviteFriends() {
        if (networkService != null) {
            networkRequester.requestFriendList(groupId, 0, pageIndex, PAGE_SIZE, networkListener);
        }
    }

    /**
     * The reply lands in the group/invite branch, which reloads details and friends.
     */
    private void inviteSelectedFriends(ArrayList<Integer> userIds) {
        if (networkService != null) {
            networkRequester.inviteGroupFriends(groupId, userIds, networkListener);
        }
    }

    /**
     * Loads the next page only when called with reset, the picker is visible and fewer friends are
     * loaded than totalFriendCount; with everything loaded, pull-load is switched off. In all
     * other cases the wait dialog and refresh indicator are stopped.
     */
    @Override
    protected void onLoadMore(boolean reset) {
        LogUtil.debug(TAG, "onLoadMoreItems is in");
        if (reset && (atSomeOneView != null) && (atSomeOneView.getVisibility() == View.VISIBLE)) {
            if ((inviteFriends != null)
                    && (inviteFriends.size() < totalFriendCount)) {
                this.pageIndex = pageIndex > 1 ? pageIndex + 1 : 2;
                requestInviteFriends();
            } else {
                stopRefresh();
                refreshListView.setPullLoadEnable(false);
            }
        } else {
            dismissWaitingDialog();
            stopRefresh();
        }
    }

    /**
     * Crops the picked image into the temp face file at 1000 x 1000 and records its path in
     * cropPath, which handleCameraImage decodes before Nougat.
     */
    protected void startGalleryCrop(Intent data) {
        Uri selectedImg = data.getData();
        cropPath = PathConstants.tempFacePath;
        cropImage(selectedImg,
                PathConstants.tempFaceUri, 1000, 1000);

    }

    /**
     * Path of the crop output read by handleCameraImage; null until a crop starts.
     */
    String cropPath = null;

    /**
     * From Nougat on, the crop uses a FileProvider content URI for both input and output and
     * cropPath becomes that URI's path.
     */
    protected void startCameraCrop(Intent data) {
        cropPath = PathConstants.tempFacePath;
        Uri imguri = PathConstants.tempFaceUri;
        if (AndroidVersion.isNougatOrLater()) {
            File file = new File(PathConstants.tempFacePath);
            imguri = FileProvider.getUriForFile(HealthClubGroupDetailsActivity.this, getApplicationInfo().packageName + ".fileprovider", file.getAbsoluteFile());
            cropPath = imguri.getPath();
        }
        cropImage(imguri,
                imguri, 1000, 1000);
    }

    /**
     * This result is routed to handleCameraImage.
     */
    @Override
    protected void onResult1000(Intent data) {
        handleCameraImage(data, true);
    }

    /**
     * This result is decoded directly by handleGalleryImage.
     */
    @Override
    protected void onResult1003(Intent data) {
        handleGalleryImage(data);
    }

    /**
     * Pull-to-refresh restarts the friend list from page 1 when the global flag is set or not all
     * friends are loaded; otherwise it stops and turns off pull-load. Nothing happens without a
     * current user.
     */
    @Override
    protected void onRefresh() {
        if (currentUser != null) {
            if ((atSomeOneView != null) && (atSomeOneView.getVisibility() == View.VISIBLE)) {
                if (ClingCommonUtil.isGlobalFlagEnabled()
                        || ((inviteFriends != null)
                        && (inviteFriends.size() < totalFriendCount))) {
                    pageIndex = 1;
                    requestInviteFriends();
                } else {
                    stopRefresh();
                    refreshListView.setPullLoadEnable(false);
                }
            } else {
                stopRefresh();
            }
        }

    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavBar_healthclub_newgroupdetails);
    }

    @Override
    protected void onNavRightClick() {
        // Save in the navigation bar sends the diffed edit.
        submitGroupEdit();
    }

    /**
     * Only group requests are checked. The error reply is read as a map and its status_code
     * examined; the local row is deleted and the screen closed only when request.extra carries the
     * group id.
     */
    private void handleGroupError(UploadRequest request, Object response){
        if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/delete?")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/quit?")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/invite?")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/info?")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/edit?")
                ){
            if (response != null) {
                Map<String, Object> map = (Map<String, Object>) ClingCommonUtil.castObject(response);
                if (map != null) {
                    int scode = ClingCommonUtil.getInt(map, "status_code");
                    // On these status codes the local group is dropped and the screen closed
                    if ((scode == 7004) || (scode == 7024)){
                        if (request != null){
                            if (request.extra != null) {
                                Integer groupId = (Integer) ClingCommonUtil.castObject(request.extra);
                                SocialGroupDao sgd = SocialGroupDao.getInstance();
                                sgd.deleteGroup(groupId);
                                finishWithResult();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Camera and album start the picker flows whose results come back through onResult1000 and
     * onResult1003.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {


        if (item.getItemId() == MENU_CAMERA) {
            ImageLoader.takePhoto(this);

        } else if (item.getItemId() == MENU_ALBUM) {
            ImageLoader.pickImage(this, false);

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters: extras give groupId, views are bound, an empty Group keeps listeners from
     * seeing null, the cached row replaces it if present, and the shared goal settings for this
     * group are reset so the first refreshGoalSettings does not apply values left by an earlier
     * visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                groupId = bundle.getInt(BUNDLE_KEY_GROUP_DETAIL_GROUP_ID);
            }
        }

        LogUtil.debug(TAG, "mnGroupId is %d, mstrGroupName is %s", groupId, originalGroupName);

        navigationBar.setNavTitle(R.string.TEXT_healthclubmain_newGroupDetails);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(Color.WHITE);

        bindViews();

        groupInfo = new Group();

        loadGroupFromCache();

        ClingSharedPreferenceUtil.getInstance().removeGroupStepGoal(groupId);
        ClingSharedPreferenceUtil.getInstance().setGroupStepGoalOpenMode(groupId);
        ClingSharedPreferenceUtil.getInstance().removeGroupStepGoalTime(groupId);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The menu is only built for the cover image.
        if (v.equals(avatarImage)) {
            menu.add(0, MENU_CAMERA, 0, getString(R.string.TEXT_SOCIAL_POST_CAMERA));
            menu.add(0, MENU_ALBUM, 0, getString(R.string.TEXT_SOCIAL_POST_ALBUM));
            menu.add(0, MENU_CANCEL, 0, getString(R.string.Text_Cancel));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Repaints from groupInfo and reapplies goal settings and the alarm on every resume. Details
     * are requested when members are missing, the global flag is set or this is the first resume,
     * but not right after a camera pick.
     */
    @Override
    public void onResume() {
        LogUtil.debug(TAG, "OnResume is in");
        super.onResume();
        refreshGroupUi();
        showMemberAvatars();
        refreshGoalSettings();
        scheduleGroupAlarm();

        if ((currentUser != null) && (imagePicking == false)) {
            if (memberAvatars == null || memberAvatars.size() <= 0 || ClingCommonUtil.isGlobalFlagEnabled() || needsInitialLoad) {
                requestGroupDetail();
                needsInitialLoad = false;
            }

        }

        imagePicking = false;
    }

    @Override
    protected void onNetworkReady() {
        // Adds nothing to the base behaviour.
        super.onNetworkReady();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_healthclubgroupdetails);
    }

    /**
     * Turns a broadcast whose action starts with the group-alarm prefix into a long toast and a
     * notification. The text after the prefix becomes the title, so prefix plus "Runners" gives
     * "Runners". The notification opens the app's launch intent, and its fixed id of 1 makes each
     * alarm replace the previous notification.
     */
    public static class GroupAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.startsWith("com.tortavia.cling.util.ClingGroupAlarmNotifyUtil.Cling Group Alarm_")) {
                String alarmText = action.replace("com.tortavia.cling.util.ClingGroupAlarmNotifyUtil.Cling Group Alarm_", "");
                if (alarmText == null) {
                    alarmText = "Cling";
                }

                Toast.makeText(context, alarmText + context.getString(R.string.txtv_healthclubgroupgoal_stepgoal_alarmhint), Toast.LENGTH_LONG).show();
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // 利用PendingIntent来包装我们的intent对象,当用户点击了状态栏上的图标的时候这个intent就会被执行
                Intent mNotificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.tortavia.cling");
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras each time.
                PendingIntent mAppIntent = PendingIntent.getActivity(context, 1, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                ClingCommonUtil.setStatisticsMode(5000);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(alarmText)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(mAppIntent)
                        .setContentText(context.getString(R.string.txtv_healthclubgroupgoal_stepgoal_alarmhint))
                        .setAutoCancel(true);

                Notification mNotification = mBuilder.build();
                nm.notify(1, mNotification); //id参数是每个通知条的唯一标识
            }
        }
    }
}
