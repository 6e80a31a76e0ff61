/*
 * Collects a new group's name, nickname, notice, cover image, level, step goal and invited friends
 * into one Group object, then sends it to the server. onCreate builds the views, fills the friend
 * list from a cache and clears the stored step-goal settings; onResume fetches friends again when
 * needed and reads back the goal values set on the goal screen. The cover comes from the camera or
 * album through a context menu on the avatar, is shown at once and uploaded, and the returned URL
 * becomes the group cover. One response listener routes upload, friend-list and create-group
 * replies by URL prefix, and a successful create closes the screen.
 */
package com.tortavia.cling.social.group;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialAtSomeOneView;
import com.tortavia.cling.model.community.Group;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.AndroidVersion;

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
 * networkService, networkRequester, atSomeOneView, refreshListView, atViewVisible and the onResult
 * hooks are not declared here and come from ClingFinalBaseActivity.
 */
public class NewHealthClubGroupActivity extends ClingFinalBaseActivity {
    private static final String TAG = NewHealthClubGroupActivity.class.getSimpleName();

    private EditText nameEdit = null;
    private RecyclingImageView avatarView = null;
    private EditText noticeEdit = null;
    private EditText nicknameEdit = null;
    private RelativeLayout addFriendLayout = null;
    private TextView finishButton = null;

    private RelativeLayout levelLayout = null;
    private TextView levelValue = null;

    private View popupView = null;
    private PopupWindow levelPopup = null;
    private WheelView centerWheel = null;

    private TextView stepValue = null;
    private TextView stepTime = null;

    /**
     * Stays -1 until a first page with a data map is parsed; showInviteFriends only turns off
     * load-more once this is positive.
     */
    private int totalCount = -1;
    /**
     * One-based page of the mutual-follow list to request; parseFollowList treats any value of 1
     * or less as a fresh load that replaces the list.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with each friend request and used by onLoadMore to work out the next page,
     * e.g. 250 friends loaded gives 250 / 100 + 1 = page 3.
     */
    private final int pageSize = 100;
    /**
     * Key for the step-goal preferences and the friend request; it is never reassigned in this
     * class, so it stays 0.
     */
    private int groupId = 0;
    /**
     * Filled from resources the first time the level row is tapped; populateForm only indexes it
     * when level is above 0, which needs the OK listener to have run after that load.
     */
    private String[] levels;

    /**
     * Null until the first follow entry is parsed; the invite row checks for null and empty before
     * showing the picker.
     */
    private ArrayList<UserProfile2> friends = null;

    /**
     * Item ids given to menu.add and matched in onContextItemSelected; the cancel id has no branch
     * there, so choosing it only closes the menu.
     */
    private final int cameraMenuId = 0;
    private final int albumMenuId = 1;
    private final int cancelMenuId = 2;

    /**
     * The group being built, created in onCreate before initViews so every listener below can
     * write into it.
     */
    private Group createRequest;

    /**
     * Stores the wheel's row index as the level and shows its label, e.g. picking the third row
     * sets level 2 and shows levels[2].
     */
    private View.OnClickListener levelOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            createRequest.level = centerWheel.getCurrentItem();
            levelValue.setText(levels[createRequest.level]);
            levelPopup.dismiss();
        }
    };

    private View.OnClickListener levelCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            levelPopup.dismiss();
        }
    };

    /**
     * Copies the goal values that the goal screen saved under groupId into createRequest and the
     * two goal labels; a stored open mode of 3 is not copied, and the labels change only for a
     * non-empty time or a goal above 0.
     */
    private void loadGoalSettings() {
        int stepOpen = ClingSharedPreferenceUtil.getInstance().getGroupStepGoalOpen(groupId);
        if (stepOpen != 3) {
            createRequest.stepOpen = stepOpen;
        }

        createRequest.stepTime = ClingSharedPreferenceUtil.getInstance().getGroupStepGoalTime(groupId);
        if ((createRequest.stepTime != null) && (createRequest.stepTime.length() > 0)) {
            stepTime.setText(getString(R.string.txtv_healthclubmain_groupstepgoal_time) + createRequest.stepTime);
        }
        createRequest.stepGoal = ClingSharedPreferenceUtil.getInstance().getGroupStepGoal(groupId);
        if (createRequest.stepGoal > 0) {
            // The goal number is appended after the title in size 12 gray text, so the label reads
            // as title plus highlighted value.
            SpannableStringBuilder ssb = ClingCommonUtil.buildHighlightedText(String.valueOf(createRequest.stepGoal),
                    12, 0xFF888888);
            stepValue.setText(new SpannableStringBuilder(getString(R.string.txtv_healthclubmain_groupstepgoal_title)).append(ssb));
        }
    }

    private WheelView findWheelView(View rootView, int wheelViewId) {
        return (WheelView) rootView.findViewById(wheelViewId);
    }

    /**
     * Camera and album open outside apps; their results return through onResult1000, onResult1003
     * and onResultIntent.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == cameraMenuId) {
            ImageLoader.takePhoto(this);
        } else if (item.getItemId() == albumMenuId) {
            ImageLoader.pickImage(this, false);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Decodes the file at picturePath, which onResult1000 and onResult1003 set to the crop target,
     * shows it and uploads it; nothing happens when picturePath is null or empty.
     */
    private void uploadCameraPhoto(Intent data, boolean scrapAndReuse) {
        if ((picturePath != null) && (picturePath.length() > 0)) {
            File file = new File(picturePath);
            Bitmap cameraBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            showAvatar(cameraBitmap);
            // A failed decode still reaches showAvatar with null, but no upload starts and no
            // loading dialog is shown.
            if ((cameraBitmap != null) && (networkService != null)) {
                showLoading();
                networkService.uploadImage(cameraBitmap, 2, requestCallback);
            }
            // The upload is given the decoded bitmap, not the file, so the temp file is removed
            // whether or not the decode worked.
            file.delete();
        }
    }

    /**
     * Path of the cropped face image; set before cropping so uploadCameraPhoto knows which file to
     * read.
     */
    String picturePath = null;

    private void showAvatar(Bitmap imageBitmap) {
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setImageBitmap(imageBitmap);
    }

    /**
     * Returns early when the wheel has not been found yet; otherwise shows the labels four at a
     * time, without wrap-around, with the row matching curentValue selected.
     */
    private void setupLevelWheel(String[] levelint, String curentValue) {
        LogUtil.debug(TAG, "centerlastsetValue is " + curentValue);

        if (centerWheel == null)
            return;

        centerWheel.setAdapter(new ArrayWheelAdapter(levelint));
        centerWheel.setTextsize(ClingCommonUtil.scaleTextSize(22));
        centerWheel.setvalueTextsize(ClingCommonUtil.scaleTextSize(26));
        centerWheel.setVisibleItems(4);

        int selection = indexOfString(levelint, curentValue);
        if (selection > -1)
            centerWheel.setCurrentItem(selection);
        else
            centerWheel.setCurrentItem(selection);
        centerWheel.setCyclic(false);
    }

    /**
     * Linear scan that returns the first index whose entry equals value, so with duplicates the
     * earliest wins; a null value or no match gives -1.
     */
    private int indexOfString(String[] strArr, String value) {
        int i = 0;
        if (value != null) {
            for (i = 0; i < strArr.length; i++) {
                if (strArr[i].equals(value)) {
                    LogUtil.debug(TAG, "strArr member matched");
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * On the first page it caches the whole response, reads totalcount and clears the list, then
     * appends one UserProfile2 for each follows entry; later pages only append. A null map leaves
     * everything as it was.
     */
    private void parseFollowList(Map<String, Object> retMap) {
        if (retMap != null) {
            Map<String, Object> dataMap = (Map<String, Object>) retMap.get("data");

            // onCreate calls this with the cached map while pageIndex is still 1, so cached data
            // is handled exactly like a fresh first page.
            if (pageIndex <= 1) {
                saveFriendList(retMap);
                if (dataMap != null)
                    totalCount = ClingCommonUtil.getInt(dataMap, "totalcount");
                if (friends != null)
                    friends.clear();
            }

            if (dataMap != null) {
                ArrayList<?> followList = ClingCommonUtil.getArrayList(dataMap, "follows");

                Iterator<?> it = followList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> retF = (Map<String, Object>) it.next();
                    UserProfile2 fNew = new UserProfile2(retF);

                    // The list is created lazily, so it stays null when no entries have ever
                    // arrived.
                    if (friends == null) {
                        friends = new ArrayList<UserProfile2>();
                    }

                    friends.add(fNew);
                }
            }

        }
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.edit_healthclub_newgroup_name);

        avatarView = (RecyclingImageView) findViewById(R.id.imgv_healthclub_newgroup_Avater);
        // Needed so openContextMenu in the click handler shows the camera/album menu built in
        // onCreateContextMenu; onDestroy unregisters it.
        registerForContextMenu(avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // All three text fields may hold focus, so each one's keyboard is hidden before
                // the menu opens over the form.
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nameEdit);
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, noticeEdit);
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nicknameEdit);

                openContextMenu(v);
            }
        });

        // Handle Level
        levelLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclub_newgroup_level);
        // The level row exists only when isPackageEtehealth is false; otherwise levelValue stays
        // null, which populateForm and submitGroup both check for.
        if (!ClingCommonUtil.isPackageEtehealth()) {
            levelLayout.setVisibility(View.VISIBLE);
            levelValue = (TextView) findViewById(R.id.txtv_healthclub_newgroup_levelValue);

            levelLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nameEdit);
                    ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, noticeEdit);
                    ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nicknameEdit);

                    // Must run before the wheel lookups, because it inflates the popupView those
                    // lookups search.
                    showLevelPopup();

                    // Read before the levels array is reloaded; levels[level] below needs level to
                    // be within the resource array's length.
                    int level = createRequest.level;

                    levels = getResources().getStringArray(R.array.StringArray_social_creategroup_grouplevel);
                    WheelView wheelViewLeft = findWheelView(popupView, R.id.Wheel_social_myprofile_NumChooseLeft);
                    WheelView wheelViewRight = findWheelView(popupView, R.id.Wheel_social_myprofile_NumChooseRight);
                    // The shared popup layout holds three wheels; only the center one is kept
                    // visible to pick a single level.
                    centerWheel = findWheelView(popupView, R.id.Wheel_social_myprofile_NumChooseCenter);
                    wheelViewLeft.setVisibility(View.GONE);
                    centerWheel.setVisibility(View.VISIBLE);
                    wheelViewRight.setVisibility(View.GONE);

                    LogUtil.debug(TAG, "centerlastsetValue is " + level);
                    setupLevelWheel(levels, levels[level]);
                }
            });
        } else
            levelLayout.setVisibility(View.GONE);

        noticeEdit = (EditText) findViewById(R.id.edit_healthclub_newgroup_notice);
        nicknameEdit = (EditText) findViewById(R.id.edit_healthclub_newgroup_nickname);
        addFriendLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclub_newgroup_addfriend);
        addFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nameEdit);
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, noticeEdit);
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nicknameEdit);

                // The picker needs friends already loaded from the cache or a fetch; with none,
                // only a warning toast appears.
                if ((friends != null) && (friends.size() > 0))
                    showInviteFriends();
                else
                    showToast(R.string.Group_CREATE_WARNING_invitefriends_NoFriend);
            }
        });

        finishButton = (TextView) findViewById(R.id.Txtv_healthclub_newgroup_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nameEdit);
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, noticeEdit);
                ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nicknameEdit);

                submitGroup();
            }

        });

        stepValue = (TextView) findViewById(R.id.txtv_healthclub_newgroup_groupGoal_stepvalue);
        stepTime = (TextView) findViewById(R.id.txtv_healthclub_newgroup_groupGoal_steptime);

        RelativeLayout stepLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclub_newgroup_groupGoal);
        stepLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The goal screen saves its values in preferences, which loadGoalSettings reads
                // back in onResume.
                startPage(HealthClubGroupGoalActivity.class);
            }
        });
    }

    /**
     * Puts non-empty fields of createRequest back into the form and redraws the invited avatars;
     * called from onCreate, from onResume and after friends are confirmed.
     */
    private void populateForm() {

        if (createRequest != null) {
            if ((createRequest.title != null) && (createRequest.title.length() > 0))
                nameEdit.setText(createRequest.title);
            if ((createRequest.notice != null) && (createRequest.notice.length() > 0))
                noticeEdit.setText(createRequest.notice);
            if ((createRequest.nickname != null) && (createRequest.nickname.length() > 0))
                nicknameEdit.setText(createRequest.nickname);

            if ((levelValue != null) && (createRequest.level > 0))
                levelValue.setText(levels[createRequest.level]);

            RelativeLayout avatarListLayout = (RelativeLayout) findViewById(R.id.Rlay_healthclub_newgroup_INVITATION_AVATAR_LIST);
            View moreView = findViewById(R.id.imgv_healthclub_newgroup_INVITATION_AVATAR_LIST_MORE);

            if ((createRequest.members != null) && (createRequest.members.size() > 0)) {
                DisplayMetrics metrics = ClingCommonUtil.getDisplayMetrics();
                // Avatars per row are the screen width minus 100dp, divided by 40dp using integer
                // division, e.g. 1080 px at density 3 gives (1080 - 300) / 120 = 6.
                int perLineCnt = (metrics.widthPixels - ClingCommonUtil.dipToPx(100)) / ClingCommonUtil.dipToPx(40);
                ImageLoader.fillImageListWithView(avatarListLayout, createRequest.members, imageLoader, this,
                        requestCallback, perLineCnt, createRequest.members.size(), moreView);
            } else {
                // With no members, the avatar row is emptied and the more indicator hidden, so an
                // emptied selection leaves nothing behind.
                avatarListLayout.removeAllViews();
                moreView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shared by the cover upload, the friend-list requests, group creation and the avatar image
     * downloads.
     */
    private ResponseListener requestCallback = new ResponseListener() {

        @Override
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {
            showErrorToast(result);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> retMap) {

            // Replies are told apart only by URL prefix, with the picture server checked first; a
            // URL matching none of the three is still reported as handled.
            if (request.url.startsWith(PictureUploader.getServerUrl())) {
                dismissWaitingDialog();

                // The uploaded image's URL becomes the cover; submitGroup refuses to send while
                // cover is still null.
                String url = extractData(retMap, false);
                if ((url != null) && (url.length() > 0)) {
                    LogUtil.debug(TAG, "url is " + url);
                    createRequest.cover = url;
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/both?")) {
                dismissWaitingDialog();
                stopRefreshing();
                stopLoadMore();
                parseFollowList(retMap);

                // The network reply may not arrive on the UI thread; the picker is redrawn only if
                // it is already on screen, so new pages show up in an open list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((atSomeOneView != null) && (atSomeOneView.getVisibility() == View.VISIBLE))
                            showInviteFriends();
                    }
                });
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/add?")) {
                dismissWaitingDialog();
                showToast(R.string.CHECK_CREATE_SUCCESSFULLY);

                // Reached only after the server has answered the create request, so the screen
                // closes only once the group exists.
                finishActivity();
            }

            return true;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object body) {
            // Downloaded bodies are handed to loadImage, which serves the avatar images started by
            // fillImageListWithView.
            loadImage(request.url, body);
        }

    };
    /**
     * Hides the picker, takes its selected friends as the group members and redraws the form so
     * the avatar row matches the new selection.
     */
    private SocialAtSomeOneView.ConfirmListener confirmListener = new SocialAtSomeOneView.ConfirmListener() {

        @Override
        public void onConfirmClick() {
            setAtViewVisible(false, true);
            createRequest.members = atSomeOneView.getSelectedFriendUpmList();

            populateForm();
        }
    };

    /**
     * Save and load share the key TAG + "_FriendList", so only the last first-page response is
     * kept.
     */
    private void saveFriendList(Map<String, Object> retMap) {
        saveCache(TAG + "_FriendList", retMap);
    }

    private Map<String, Object> getSavedFriendList() {
        return loadCache(TAG + "_FriendList");
    }

    /**
     * Asks for page pageIndex of pageSize mutual follows for groupId; the call is skipped while
     * networkService is null.
     */
    protected void requestFollowList() {
        if (networkService != null)
            networkRequester.requestFriendList(groupId, 0, pageIndex, pageSize, requestCallback);
    }

    /**
     * Builds a new focusable popup on every call, sized 300dp square (e.g. 600 px at density 2),
     * and centers it on the window that holds levelValue.
     */
    private void showLevelPopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.view_social_myprofile_popgeneral, null);

        levelPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        levelPopup.setHeight((int) (300 * density));
        levelPopup.setWidth((int) (300 * density));

        Button okButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_OK);
        okButton.setOnClickListener(levelOkListener);
        Button cancelButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_Cancel);
        cancelButton.setOnClickListener(levelCancelListener);

        // Outside touches do not close it, so only the OK and cancel buttons dismiss it.
        levelPopup.setOutsideTouchable(false);
        levelPopup.showAtLocation(levelValue, Gravity.CENTER, 0, 0);
    }

    /**
     * Checks fields in a fixed order (name, nickname, cover, notice, members, goal labels, level),
     * stores each into createRequest as it passes, and shows a toast for the first one that fails.
     * The create request is sent only when all pass, and nothing at all happens while
     * networkService is null.
     */
    private void submitGroup() {
        if (networkService != null) {
            int string_id = 0;
            createRequest.title = nameEdit.getText().toString();
            if ((createRequest.title == null) || (createRequest.title.length() <= 0)) {
                string_id = R.string.Group_CREATE_WARNING_NO_NAME;
            } else {
                createRequest.nickname = nicknameEdit.getText().toString();
                if ((createRequest.nickname == null) || (createRequest.nickname.length() <= 0)) {
                    string_id = R.string.Group_CREATE_WARNING_NO_nickname;
                } else if (createRequest.cover != null) {
                    createRequest.notice = noticeEdit.getText().toString();
                    if ((createRequest.notice != null) && (createRequest.notice.length() <= 0)) {
                        string_id = R.string.Group_CREATE_WARNING_NO_DESC;
                    } else {
                        if ((createRequest.members == null) || (createRequest.members.size() <= 0)) {
                            string_id = R.string.Group_CREATE_WARNING_NO_Members;
                        } else {
                            // The goal counts as set when both labels have text, which
                            // loadGoalSettings writes from the saved goal values.
                            String gstep = stepValue.getText().toString();
                            String gtime = stepTime.getText().toString();
                            if ((gstep == null) || (gstep.length() <= 0) || (gtime == null) || (gtime.length() <= 0)) {
                                string_id = R.string.Group_CREATE_WARNING_NO_Goal;
                            } else if ((levelValue == null)
                                    || !TextUtils.isEmpty(levelValue.getText().toString())) {
                                // the level row only exists when group levels are enabled
                                String level = (levelValue != null) ? levelValue.getText().toString() : null;
                                if (!ClingCommonUtil.isPackageEtehealth()) {
                                    if ((level == null) || (level.length() <= 0))
                                        string_id = R.string.Group_CREATE_WARNING_NO_LEVEL;
                                    else {
                                        // The chosen label is written back into the levels entry
                                        // at the current index before sending.
                                        levels[createRequest.level] = level;
                                    }
                                }
                                // Guards the send, since the level check inside this branch can
                                // still set a warning.
                                if (string_id == 0) {
                                    showLoading();

                                    networkRequester.requestCreateGroup(createRequest, requestCallback);
                                }
                            } else
                                string_id = R.string.Group_CREATE_WARNING_NO_LEVEL;
                        }
                    }
                } else {
                    string_id = R.string.Group_CREATE_WARNING_NO_AVATAR;
                }
            }

            if (string_id != 0) {
                showToast(string_id);
            }
        }
    }

    /**
     * Shows the friend picker with the current members preselected; the load-more control is
     * turned off once every friend is loaded, e.g. 150 of a totalcount of 150.
     */
    private void showInviteFriends() {
        if ((friends != null) && (friends.size() > 0)) {
            initAtSomeOneView();

            // Hands the current members to the base class as its selection list.
            atSomeOneList = createRequest.members;

            if (totalCount > 0) {
                if ((friends == null) || (friends.size() >= totalCount))
                    refreshListView.setPullLoadEnable(false);
            }

            atSomeOneView.showFriends(friends,
                    getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
            atSomeOneView.setSelectedUserList(createRequest.members);
            setAtViewVisible(true, true);
        } else {
            showToast(R.string.Group_CREATE_WARNING_invitefriends_NoFriend);
        }
    }

    /**
     * Connects the picker to this screen's confirm listener and gives it its own title; the
     * pull-to-refresh list starts with both pull actions on and a last-update tag kept apart from
     * other lists.
     */
    @Override
    protected void initAtSomeOneView() {
        super.initAtSomeOneView();

        atSomeOneView.setOnConfirmClickListener(confirmListener);
        atSomeOneView.setTitle(R.string.txtv_healthclubmain_invitefriends_title);
        refreshListView = atSomeOneView.getRefreshView();
        refreshListView.setXListViewListener(refreshListener);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setLastUpdateTag(TAG + "_groupList");
    }

    /**
     * Loads the next page only while the picker is visible, working the page out from the friends
     * already held; otherwise it stops the spinner and turns load-more off.
     */
    @Override
    protected void onLoadMore(boolean loadMode) {
        if (loadMode) {
            if ((atSomeOneView != null) && (atSomeOneView.getVisibility() == View.VISIBLE)) {
                pageIndex = (friends == null) ? 1 : (friends.size() / pageSize) + 1;
                requestFollowList();
            } else {
                stopRefreshing();
                refreshListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * Crops the chosen image to 1000 by 1000 into the temp face location, and picturePath records
     * that file for uploadCameraPhoto.
     */
    @Override
    protected void onResult1003(Intent data) {
        Uri uri = data.getData();
        picturePath = PathConstants.tempFacePath;
        cropImage(uri, PathConstants.tempFaceUri, 1000, 1000);
    }

    /**
     * On Android 7 and above another app cannot receive a file URI, so the camera file is shared
     * as a content URI through the app's FileProvider authority, package name plus
     * ".fileprovider".
     */
    @Override
    protected void onResult1000(Intent data) {
        picturePath = PathConstants.tempFacePath;
        Uri imageUri = PathConstants.tempFaceUri;
        if (AndroidVersion.isNougatOrAbove()) {
            final String pkgName = getApplicationInfo().packageName;
            LogUtil.debug(TAG, "pkgName : " + pkgName);
            final File imgFile = new File(PathConstants.tempFacePath).getAbsoluteFile();
            imageUri = FileProvider.getUriForFile(this, pkgName + ".fileprovider", imgFile);
        }
        cropImage(imageUri, imageUri, 1000, 1000);
    }

    /**
     * Does nothing when the picker is missing or already in the requested state; with animation,
     * hiding only slides when the view is currently visible.
     */
    @Override
    protected void setAtViewVisible(boolean visible, boolean needAnimation) {
        if ((atSomeOneView != null) && (atViewVisible != visible)) {
            atViewVisible = visible;
            if (!needAnimation) {
                atSomeOneView.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                if (visible) {
                    slideViewByMode(atSomeOneView, true, true);
                } else if (atSomeOneView.getVisibility() == View.VISIBLE) {
                    slideViewByMode(atSomeOneView, false, true);
                }
            }
        }
    }

    @Override
    protected void onResult1001(Intent data) {
        uploadCameraPhoto(data, true);
    }

    @Override
    protected void onResultIntent(Intent data) {
        loadPickedImage(data);
    }

    /**
     * Decodes the picked image as RGB_565 (two bytes a pixel), scales it and rotates it by its
     * stored orientation, then shows and uploads the result.
     */
    private void loadPickedImage(Intent data) {
        Uri uri = data.getData();
        ContentResolver cr = getContentResolver();
        Bitmap bitmap = null;
        try {
            InputStream dataStream = cr.openInputStream(uri);
            if (dataStream != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // The stream is closed right after decoding; a null stream skips all of this
                // without a message.
                bitmap = BitmapFactory.decodeStream(dataStream, null, opts);
                try {
                    dataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    Bitmap watermarkBitmap = null;
                    watermarkBitmap = GeoUtil.scaleBitmap(bitmap);
                    Bitmap rotatedBitmap = ImageLoader.rotateBitmap(watermarkBitmap,
                            ImageLoader.getImageOrientation(uri, cr));
                    showAvatar(rotatedBitmap);
                    if (networkService != null) {
                        showLoading();
                        networkService.uploadImage(rotatedBitmap, 2, requestCallback);
                    }

                    // Scaling or rotating may hand back the same bitmap it was given, so an
                    // intermediate is recycled only when it is not the bitmap being shown and
                    // uploaded.
                    if (bitmap != rotatedBitmap)
                        bitmap.recycle();
                    if (watermarkBitmap != rotatedBitmap)
                        watermarkBitmap.recycle();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * While the picker is open, back reloads the friend list from page 1; the loading dialog is
     * shown either way.
     */
    @Override
    protected void onNavBackClicked() {
        if ((atSomeOneView != null) && (atSomeOneView.getVisibility() == View.VISIBLE)) {
            pageIndex = 1;
            requestFollowList();
        }
        showLoading();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_newhealthclubgroup);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavBar_healthclub_newgroup);
    }

    /**
     * createRequest must exist before initViews because the listeners write into it. The cached
     * friend list is parsed with pageIndex at 1, and the saved goal values for groupId are cleared
     * so that onResume's loadGoalSettings starts from empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.logEnter(TAG);

        navigationBar.setNavTitle(R.string.btn_healthclubmain_newGroup);
        navigationBar.setNavRightButtonVisible(false);

        createRequest = new Group();

        initViews();

        // The nickname defaults to the cached user's own name, which submitGroup later requires to
        // be non-empty.
        UserProfile2 ui = AppState.getInstance().getCachedUserInfo();
        if (ui != null) {
            nicknameEdit.setText(ui.nickName);
        }

        Map<String, Object> m = getSavedFriendList();
        parseFollowList(m);

        populateForm();

        ClingSharedPreferenceUtil.getInstance().removeGroupStepGoal(groupId);
        ClingSharedPreferenceUtil.getInstance().setGroupStepGoalOpenMode(groupId);
        ClingSharedPreferenceUtil.getInstance().removeGroupStepGoalTime(groupId);

        ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nameEdit);
        ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, nicknameEdit);
        ClingCommonUtil.hideSoftKeyboard(NewHealthClubGroupActivity.this, noticeEdit);
    }

    /**
     * Only the avatar gets the camera, album and cancel items; other views get just what the base
     * class adds.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.equals(avatarView)) {
            menu.add(0, cameraMenuId, 0, getString(R.string.TEXT_SOCIAL_POST_CAMERA));
            menu.add(0, albumMenuId, 0, getString(R.string.TEXT_SOCIAL_POST_ALBUM));
            menu.add(0, cancelMenuId, 0, getString(R.string.Text_Cancel));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onDestroy() {
        unregisterForContextMenu(avatarView);
        super.onDestroy();
    }

    /**
     * Fetches page 1 again when no friends are held or a refresh is flagged, then redraws the form
     * and reads back any goal values set while away.
     */
    @Override
    public void onResume() {
        super.onResume();

        if ((friends == null) || (friends.size() <= 0) || ClingCommonUtil.needsRefresh()) {
            pageIndex = 1;

            requestFollowList();
        }

        populateForm();

        loadGoalSettings();
    }
}
