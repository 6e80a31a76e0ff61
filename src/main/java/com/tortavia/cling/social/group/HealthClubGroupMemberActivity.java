/*
 * Shows the members of one group, loaded by group id, request type ("member" or "sync") and admin
 * flag from the launching intent's extras. One ResponseListener takes every network reply and
 * routes it by URL prefix: member pages are cached, parsed into memberList and pushed to whichever
 * list view is visible; follow replies patch one entry; delete replies trigger a refresh. Two
 * HealthClubGroupMembersView instances share memberList, searchNickName and the single joinPage
 * counter: the join view for browsing and following, and the delete view for admins. The
 * navigation bar's right action switches to the delete view, and back switches to the join view.
 */
package com.tortavia.cling.social.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.HealthClubGroupMembersView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HealthClubGroupMemberActivity extends ClingFinalBaseActivity {
    private static final String logTag = HealthClubGroupMemberActivity.class.getSimpleName();

    /**
     * Browsing list, created in onCreate from the layout and always present afterwards.
     */
    private HealthClubGroupMembersView joinMembersView = null;
    /**
     * Deletion list, looked up only when manage mode is first opened, so it stays null until then
     * and most callers check it.
     */
    private HealthClubGroupMembersView delMembersView = null;

    private int groupId = 0;
    private boolean isAdmin = false;
    private int currentUserId = 0;
    /**
     * Selects both the endpoint used by loadByRequestType and the cache key suffix; values other
     * than "member" and "sync" load nothing.
     */
    private String requestType = "member";
    private boolean isViewLoaded = false;
    private int totalCount = 0;
    /**
     * One page counter shared by both views. Refresh sets it to 1 and load-more advances it, and
     * parseMemberList clears the list only when it is 1 or less.
     */
    private int joinPage = 1;
    private int joinPageSize = 50;
    private int delPageSize = 50;
    private String searchNickName;
    private int selectedMemberId;
    /**
     * Accumulates pages in server order, and both views are filled from this same list object.
     */
    private ArrayList<UserProfile2> memberList = new ArrayList<>();
    private List<Map<String, ?>> memberMaps = new ArrayList<>();
    protected ArrayList<?> pendingItems = null;
    private ArrayList<Integer> selectedMemberIds = new ArrayList<>();
    private boolean hasResumed = false;
    /**
     * Remembers the tapped user in selectedMemberId before sending the follow request, because the
     * follow/add reply is matched back to a list entry through that field.
     */
    private HealthClubGroupMembersView.FollowListener followViewListener = new HealthClubGroupMembersView.FollowListener() {
        @Override
        public void onFollowClick(int userId) {
            if (networkService != null) {
                selectedMemberId = userId;
                networkRequester.followUser(userId, requestCallback);
            }
        }
    };
    /**
     * Single callback for every request the activity sends, so onResponse must tell replies apart
     * by comparing request.url against known endpoint prefixes.
     */
    private ResponseListener requestCallback = new ResponseListener() {
        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
            showErrorToast(error);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object object) {
            loadImage(request.url, object);
        }

        @Override
        public void onResponse(UploadRequest request, String content) {
        }


        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> content) {
            // Picture-upload replies only close the waiting dialog and log the returned URL.
            if (request.url.startsWith(PictureUploader.getServerUrl())) {
                dismissWaitingDialog();
                String imgUrl = extractData(content, false);
                if (imgUrl != null && imgUrl.length() > 0) {
                    LogUtil.debug(logTag, "url is " + imgUrl);
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/members?")) {
                // Member-page reply: the raw map is cached before parsing, so the cache holds the
                // last page received, not the merged list.
                LogUtil.debug(logTag, "group/members map is " + content.toString());
                dismissWaitingDialog();
                stopRefresh();
                stopLoadMore();
                saveMemberCache(content);
                if (content != null) {
                    // Parsing appends to memberList, or replaces it on page 1; the view updates
                    // below are posted with runOnUiThread.
                    parseMemberList(content);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // a plain member list with only one entry has nothing to manage
                        if (memberList != null && memberList.size() <= 1 && requestType.equals("member")) {
                            navigationBar.setRightImageVisible(false);
                            navigationBar.setRightTextVisible(false);
                        } else if (isAdmin && requestType.equals("member")) { // only an admin's member list has Manage
                            navigationBar.setRightImageVisible(true);
                            navigationBar.setRightTextVisible(true);
                        }
                        // Only the visible list is refilled; if neither is visible, memberList is
                        // updated but no view is.
                        if (joinMembersView != null && joinMembersView.getVisibility() == View.VISIBLE) {
                            joinMembersView.setJoinMembersList(memberList);
                        } else {
                            if (delMembersView != null && delMembersView.getVisibility() == View.VISIBLE) {
                                if (delMembersView != null) {
                                    delMembersView.setDelMembersList(memberList);
                                }
                            }
                        }

                    }
                });
            } else if (request.url.startsWith((ClingNetWorkService.mServerBaseUrl + "follow/add"))) {

                LogUtil.debug(logTag, "follow/add map is " + content.toString());
                dismissWaitingDialog();
                stopRefresh();
                stopLoadMore();
                // The new relationship value comes from data.relationship in the reply, and it is
                // written only to the first entry whose userId equals selectedMemberId.
                Map<String, Object> dataMap = ClingCommonUtil.getMap(content, "data");
                int relationship = ClingCommonUtil.getInteger(dataMap, "relationship");

                if (memberList != null && memberList.size() > 0) {
                    for (int i = 0; i < memberList.size(); i++) {
                        UserProfile2 tmpUserProfile = memberList.get(i);
                        if (tmpUserProfile.userId == selectedMemberId) {
                            tmpUserProfile.relationship = relationship;
                            break;
                        }
                    }
                }

                // The join view is redrawn without a visibility check, since following is
                // reachable from that view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        joinMembersView.setJoinMembersList(memberList);
                    }
                });

            } else if (request.url.startsWith((ClingNetWorkService.mServerBaseUrl + "group/memberdelete?"))) {
                // After a delete, onRefresh reloads page 1 for the visible view, so removed
                // members disappear from memberList.
                LogUtil.debug(logTag, "onResponse group/delete map is " + content.toString());
                dismissWaitingDialog();
                showToast(getString(R.string.txtv_healthclubmain_delmember_title));
                onRefresh();

            }
            // Every map reply returns true, whichever endpoint matched.
            return true;
        }
    };

    /**
     * Extras keys read in onCreate; missing extras leave groupId 0, isAdmin false and requestType
     * null.
     */
    public static final String BUNDLE_KEY_GROUP_MEMBER_GROUP_ID = "com.tortavia.cling.social.HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_ID";
    public static final String BUNDLE_KEY_GROUP_MEMBER_GROUP_IsAdmin = "com.tortavia.cling.social.HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_IsAdmin";
    public static final String BUNDLE_KEY_GROUP_MEMBER_GROUP_REQTYPE = "com.tortavia.cling.social.HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_REQTYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(logTag);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                groupId = bundle.getInt(BUNDLE_KEY_GROUP_MEMBER_GROUP_ID);
                isAdmin = bundle.getBoolean(BUNDLE_KEY_GROUP_MEMBER_GROUP_IsAdmin);
                requestType = bundle.getString(BUNDLE_KEY_GROUP_MEMBER_GROUP_REQTYPE);
            }
        }
        LogUtil.debug(logTag, "mnGroupId is %d", groupId);

        // A missing type extra falls back to "member", so later equals calls never run on null.
        if (requestType == null) {
            requestType = "member";
        }

        // "sync" mode gets a different title and never shows the Manage text.
        if (requestType.equals("sync")) {
            navigationBar.setNavTitle(R.string.txtv_healthclubgroupmember_devicedynimac);
        } else {
            navigationBar.setNavTitle(R.string.txtv_healthclubmain_groupmember_title);
            if (isAdmin) {
                navigationBar.setNavRightText(R.string.txtv_healthclubmain_groupmember_manage);
                navigationBar.setNavRightTextColor(Color.WHITE);
                navigationBar.setRightTextVisible(true);
            } else {
                navigationBar.setRightTextVisible(false);
            }
        }
        // The cached member page is parsed before the first network load, so the list can show
        // earlier results while onResume fetches fresh data.
        joinMembersView = (HealthClubGroupMembersView) findViewById(R.id.HcgmView_healthclub_groupmember_content);
        joinMembersView.setConfirmVisible(false);
        // refreshListView starts bound to the join list. initDeleteView later rebinds it to the delete
        // list's view.
        refreshListView = joinMembersView.getRefreshView();
        loadCachedMembers();
        joinMembersView.setJoinMembersList(memberList);
        joinMembersView.setFollowViewListener(followViewListener);
        joinMembersView.setOnSearchListener(searchListener);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NarBar_healthclub_groupmember_nav);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_healthclub_groupmember);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (networkRequester != null) {
            // after the first load, skip reloading unless a refresh is required
            if (!hasResumed || memberList == null || memberList.size() <= totalCount || ClingCommonUtil.needsRefresh()) {
                // A reload always restarts at page 1, so parseMemberList clears the old entries
                // instead of appending duplicates.
                joinPage = 1;
                loadByRequestType("", requestType);
                hasResumed = true;
            }
        }
    }

    /**
     * The cache key joins logTag, groupId and a type suffix; for group 12 in member mode this
     * gives "HealthClubGroupMemberActivity12_STRING_GROUPMEMBER". Any other type is not cached.
     */
    private void saveMemberCache(Map<String, Object> result) {
        if (result == null) return;
        if (requestType.equals("member")) {
            saveCache(logTag + groupId + "_STRING_GROUPMEMBER", result);
        } else if (requestType.equals("sync")) {
            saveCache(logTag + groupId + "_STRING_GROUP_DEVICEDYNAMIC", result);
        }
    }

    /**
     * Reads data.totalcount, data.userid, data.admin and data.members. Each member map becomes a
     * UserProfile2 appended to memberList, which is emptied first when joinPage is 1 or less.
     */
    private void parseMemberList(Map<String, Object> result) {
        if (result != null) {
            LogUtil.debug(logTag, "loadJoinListFromMap map is " + result.toString());
            Map<String, Object> dataMap = ClingCommonUtil.getMap(result, "data");
            if (dataMap != null) {
                totalCount = ClingCommonUtil.getInteger(dataMap, "totalcount");
                if (joinPage <= 1) {
                    if (memberList != null) {
                        memberList.clear();
                    }
                }
                currentUserId = ClingCommonUtil.getInteger(dataMap, "userid");
                // The admin flag is only ever raised here; a reply with admin other than 1 leaves
                // an earlier true value in place.
                int is_admin = ClingCommonUtil.getInteger(dataMap, "admin");
                if (is_admin == 1) {
                    isAdmin = true;
                }
                ArrayList<Map<String, Object>> mlist = ClingCommonUtil.getMapList(dataMap, "members");
                if (mlist != null) {
                    for (Map<String, Object> curm : mlist) {
                        UserProfile2 hcgmv = new UserProfile2(curm);
                        if (memberList == null) {
                            memberList = new ArrayList<>();
                        }
                        memberList.add(hcgmv);
                    }
                }
            }
        }
        LogUtil.debug(logTag, "marrJoinList.size is " + memberList.size());
    }

    /**
     * Requests page joinPage of size joinPageSize, filtered by name, which is an empty string on a
     * plain reload.
     */
    private void fetchMembers(String name) {
        if (networkService != null) {
            networkRequester.getMemberList(groupId, joinPage, joinPageSize, name, requestCallback);
        }
    }

    /**
     * With refresh true, the page counter advances before reloading for the visible view; with
     * false, only the spinner and dialog are closed.
     */
    @Override
    protected void onLoadMore(boolean refresh) {
        LogUtil.debug(logTag, "onLoadMoreItems is in");
        if (refresh) {
            HealthClubGroupMembersView mViewRef = null;
            if (joinMembersView.getVisibility() == View.VISIBLE) {
                // A counter at 1 (or below) jumps to 2, otherwise it increments: 1 becomes 2, then
                // 2 becomes 3 on the next pull.
                if (joinPage <= 1) {
                    joinPage = 2;
                } else {
                    joinPage++;
                }
                mViewRef = joinMembersView;
            } else if (delMembersView != null && delMembersView.getVisibility() == View.VISIBLE) {
                if (joinPage <= 1) {
                    joinPage = 2;
                } else {
                    joinPage++;
                }
                LogUtil.debug(logTag, "onRefreshingView Join is in");
                mViewRef = delMembersView;
            } else {
                // With no list visible there is nothing to page, so load-more is turned off on the
                // current refresh view.
                stopRefresh();
                refreshListView.setPullLoadEnable(false);
                return;
            }
            // The current search text goes with each page request, so later pages stay filtered
            // the same way as the first.
            searchNickName = mViewRef.getSearchNickName();
            loadByRequestType(searchNickName, requestType);
        } else {
            dismissWaitingDialog();
            stopRefresh();
        }

    }

    /**
     * "member" goes through fetchMembers, and "sync" uses the search endpoint with the type passed
     * along; both use the shared page and size.
     */
    private void loadByRequestType(String name, String requestTp) {
        if (networkService != null) {
            if (requestTp.equals("member")) {
                fetchMembers(name);
            } else if (requestTp.equals("sync")) {
                networkRequester.searchGroupMembers(groupId, joinPage, joinPageSize, name, requestTp, requestCallback);
            }
        }
    }

    /**
     * Uses the same key scheme as saveMemberCache, so only a cache written for the same group and
     * type is read back.
     */
    private void loadCachedMembers() {
        Map<String, Object> result = null;
        if (requestType.equals("member")) {
            result = loadCache(logTag + groupId + "_STRING_GROUPMEMBER");
        } else if (requestType.equals("sync")) {
            result = loadCache(logTag + groupId + "_STRING_GROUP_DEVICEDYNAMIC");
        }
        if (result != null) {
            parseMemberList(result);
        }
    }

    /**
     * Sends all selected ids in one request; the reply is handled in the memberdelete branch of
     * requestCallback.
     */
    private void deleteMembers(ArrayList<Integer> selectedMemberIds) {
        if (networkService != null) {
            networkRequester.deleteGroupMembers(groupId, selectedMemberIds, requestCallback);
        }
    }

    /**
     * Pull-to-refresh reloads page 1 with the visible view's search text; if neither view is
     * visible it only stops the spinner.
     */
    @Override
    protected void onRefresh() {
        if (networkRequester != null) {
            HealthClubGroupMembersView mViewRef = null;
            if (joinMembersView != null && joinMembersView.getVisibility() == View.VISIBLE) {
                LogUtil.debug(logTag, "onRefreshingView Join is in");
                mViewRef = joinMembersView;
            } else {
                if (delMembersView != null && delMembersView.getVisibility() == View.VISIBLE) {
                    LogUtil.debug(logTag, "onRefreshingView Join is in");
                    mViewRef = delMembersView;
                } else {
                    stopRefresh();
                    return;
                }
            }
            joinPage = 1;
            searchNickName = mViewRef.getSearchNickName();
            loadByRequestType(searchNickName, requestType);
        }
    }

    /**
     * Hides the join list and, only when memberList has entries, builds and shows the delete list
     * from the same data. With an empty list, no view is left visible.
     */
    private void showManageView() {
        joinMembersView.setVisibility(View.GONE);
        isViewLoaded = true;
        if (memberList != null && memberList.size() > 0) {
            initDeleteView();
            // When the loaded count already reaches totalcount, for example 30 loaded of 30, there
            // is no further page, so load-more is disabled.
            if (totalCount <= memberList.size()) {
                refreshListView.setPullLoadEnable(false);
            }
            LogUtil.debug(logTag, "marrJoinList size is " + memberList.size());
            // An active search in the delete view keeps its filtered display instead of showing
            // the full list.
            searchNickName = delMembersView.getSearchNickName();
            if (searchNickName != null && searchNickName.length() > 0) {
                delMembersView.setSearchMemberList(memberList);
            } else {
                delMembersView.setDelMembersList(memberList);
            }
            updateManageView(true, true);
            delMembersView.setOnSearchListener(searchListener);
            delMembersView.setOnConfirmClickListener(deleteConfirmListener);
        }
    }

    /**
     * Rebinds refreshListView and its listener to the delete view, so later stopRefresh,
     * stopLoadMore and load-more toggles act on this view's list.
     */
    private void initDeleteView() {
        delMembersView = (HealthClubGroupMembersView) findViewById(R.id.ManageView_healthclub_groupmember_content);
        delMembersView.setVisibility(View.VISIBLE);
        delMembersView.setConfirmText(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE);
        delMembersView.setConfirmVisible(true);
        // From here on, pull gestures report through refreshListener for the delete list rather
        // than the join list.
        refreshListView = delMembersView.getRefreshView();
        refreshListView.setXListViewListener(refreshListener);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setLastUpdateTag(logTag + "_memberList");
    }

    /**
     * Collects the user ids of the ticked members into selectedMemberIds, reused and cleared on
     * each confirm, then asks for confirmation. With nothing ticked, nothing happens.
     */
    private HealthClubGroupMembersView.ConfirmListener deleteConfirmListener = new HealthClubGroupMembersView.ConfirmListener() {
        @Override
        public void onConfirmClick() {
            ArrayList<UserProfile2> selectedMemberList = delMembersView.getSelectedFriendUpmList();
            if (selectedMemberList != null && selectedMemberList.size() > 0) {
                selectedMemberIds.clear();
                for (UserProfile2 tmpUpm : selectedMemberList) {
                    selectedMemberIds.add(tmpUpm.userId);
                }
                showDeleteConfirmDialog();
            }
        }
    };

    /**
     * The OK button sends the delete and clears the selection; Cancel does nothing and leaves both
     * the ticks and selectedMemberIds as they are.
     */
    private void showDeleteConfirmDialog(){
        AlertDialog dialog = createAlertDialog(this, 2, null, getString(R.string.Group_delgroupmember_dialog_msg));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // -1 is DialogInterface.BUTTON_POSITIVE, so only the OK button reaches the
                    // delete.
                    case -1:
                        if (selectedMemberIds != null && selectedMemberIds.size() > 0) {
                            deleteMembers(selectedMemberIds);
                            // The selection is cleared when the request is sent, not when the
                            // reply arrives.
                            delMembersView.resetSelection();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Searching filters the already-loaded memberList in the visible view; no new request is sent
     * here.
     */
    private HealthClubGroupMembersView.SearchListener searchListener = new HealthClubGroupMembersView.SearchListener() {
        @Override
        public void onSearchChanged() {
            HealthClubGroupMembersView viewRef = null;
            if (joinMembersView.getVisibility() == View.VISIBLE) {
                viewRef = joinMembersView;
            } else if (delMembersView.getVisibility() == View.VISIBLE) {
                viewRef = delMembersView;
            } else {
                return;
            }
            // Both views filter the same shared list, so the view keeps its own search text while
            // memberList stays the same.
            viewRef.setSearchMemberList(memberList);
        }
    };

    /**
     * Only admins can enter manage mode. Because the right-side actions are hidden afterwards, a
     * second tap cannot open it twice.
     */
    @Override
    protected void onNavRightClick() {
        if (isAdmin) {
            showManageView();
            joinMembersView.hideKeyboard();
            navigationBar.setNavTitle(R.string.txtv_healthclubmain_groupmember_manageTitle);
            navigationBar.setBackVisible(true);
            navigationBar.setTitleVisible(true);
            navigationBar.setRightImageVisible(false);
            navigationBar.setRightTextVisible(false);
        }

    }

    /**
     * isManageMode guards against repeated calls: the view is shown or hidden only when the
     * requested state differs from the current one. Without a delete view it does nothing.
     */
    private void updateManageView(boolean visible, boolean shouldAnimate) {
        if (delMembersView == null) {
            return;
        }

        if (isManageMode != visible) {
            isManageMode = visible;
            // Without animation the visibility is set directly; animated hiding runs only if the
            // view is still visible.
            if (!shouldAnimate) {
                delMembersView.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else if (visible) {
                showViewAnimated(delMembersView, true);
            } else if (delMembersView.getVisibility() == View.VISIBLE) {
                hideViewAnimated(delMembersView, true);
            }

        }
    }

    private boolean isManageMode = false;

    /**
     * Back first leaves manage mode and restores the join list and navigation actions; only when
     * the delete list is not visible does it fall through to the base back handling.
     */
    @Override
    protected void onNavBackClicked() {
        // The delete view is set to GONE before updateManageView runs, so its animated hide branch
        // finds the view already hidden and does not animate.
        if (delMembersView != null && delMembersView.getVisibility() == View.VISIBLE) {
            delMembersView.setVisibility(View.GONE);
            joinMembersView.setVisibility(View.VISIBLE);
            updateManageView(false, true);
            navigationBar.setBackVisible(true);
            navigationBar.setTitleVisible(true);
            navigationBar.setRightImageVisible(true);
            navigationBar.setRightTextVisible(true);
        } else {
            updateManageView(false, false);
            super.onNavBackClicked();
        }
    }
}
