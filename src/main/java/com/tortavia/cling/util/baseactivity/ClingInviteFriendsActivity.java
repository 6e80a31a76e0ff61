/*
 * Shows a pick-friends panel that is filled page by page from the server. onCreate first loads the
 * friend list from the local cache. Pull-to-refresh and load-more then request pages of 100
 * through networkRequester. requestCallback parses each reply into friends and, on the UI thread,
 * redraws the panel and moves pageNumber on. The selection made in atSomeOneView is copied into
 * selectionModel when confirm is pressed, and is shown again as preselected on every later redraw.
 */
package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.HealthClubGroupMembersView;
import com.tortavia.cling.baseview.SocialAtSomeOneView;
import com.tortavia.cling.model.community.Group;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public class ClingInviteFriendsActivity extends ClingFinalBaseActivity {
    private final String tag = ClingInviteFriendsActivity.class.getSimpleName();

    //latest friend list from server
    protected ArrayList<UserProfile2> friends = null;
    private int totalCount = -1;
    /**
     * Next page to request; onRefresh resets it to 1, and it only advances after a reply has been
     * drawn.
     */
    private int pageNumber = 1;
    private final int pageSize = 100;

    /**
     * Sent as the owner id of every friend-list request; nothing here changes it from 0.
     */
    private int ownerId = 0;

    protected HealthClubGroupMembersView groupMembersView = null;
    protected Group selectionModel;

    protected ArrayList<?> selectedItems = null;
    private boolean initialized = false;

    /**
     * Only replies whose URL starts with the server base plus "follow/both?" are handled; every
     * map reply returns true whether it matched or not.
     */
    private ResponseListener requestCallback = new ResponseListener() {

        @Override
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
            showErrorToast(error);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object binaryContent) {

        }

        @Override public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {

            // Both spinners are stopped before parsing, and stopLoadMore/stopRefreshing post their
            // work to the UI thread themselves, so this can run off the main thread.
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/both?")){
                dismissWaitingDialog();

                stopLoadMore();
                stopRefreshing();
                parseFriendResponse(map);
                // The increment sits in the same runnable as the redraw. If a reply arrives with
                // no friends, the page still advances.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        updateFriendListView();
                        pageNumber++;
                    }
                });


            }
            return true;
        }
    };

    private void saveFriendList(Map<String, Object> json){
        String cachName = tag+"_FriendList";
        saveCachedData(cachName, json);
    }

    /**
     * For page 1 or lower, the raw reply is written to the cache, totalCount is reset and the old
     * list is cleared, so a refresh replaces the list instead of adding to it. Later pages only
     * append. A null map does nothing. A map with no "data" clears the list on the first page and
     * adds nothing.
     */
    private void parseFriendResponse(Map<String, Object> map) {
        if(map != null) {
            Map<String, Object> json = (Map<String, Object>) map.get("data");
            if(pageNumber <= 1) {
                saveFriendList(map);

                if (json != null) {
                    totalCount = ClingCommonUtil.getIntFromMap(json, "totalcount");
                }
                if(friends != null) {
                    friends.clear();
                }
            }
            if( json == null){
                return;
            }
            // Each entry of "follows" becomes one UserProfile2. The list is created on first use,
            // so friends stays null until at least one entry arrives.
            Iterator iterator = ClingCommonUtil.getListFromMap(json, "follows").iterator();
            while(iterator.hasNext()){
                Map<String, Object> unit = (Map<String, Object>) iterator.next();
                UserProfile2 member = new UserProfile2(unit);
                if(friends == null){
                    friends = new ArrayList<UserProfile2>();
                }
                friends.add(member);
            }
        }

    }

    private Map<String, Object> getCachedFriendList(){
        String cachName = tag+"_FriendList";
        Map<String, Object> cacheObj = loadCache(cachName);
        return cacheObj;
    }

    /**
     * Takes over the panel's own list view as refreshListView, so refresh and load-more gestures
     * land in onRefresh/onLoadMore here. updateFriendListView calls this again on each redraw.
     */
    @Override protected void initContentViews() {
        super.initContentViews();

        atSomeOneView.setOnConfirmClickListener(atSomeOneListener);

        refreshListView = atSomeOneView.getRefreshView();
        refreshListView.setXListViewListener(refreshListener);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setLastUpdateTag(tag+"_groupList");
    }

    @Override protected void onLoadMore(boolean showLoadingCircle) {
        // When the panel is hidden, the footer is stopped and load-more is turned off instead of
        // requesting.
        if(atSomeOneView != null && atSomeOneView.getVisibility() == View.VISIBLE ){
            requestFriendList();
        } else {
            stopLoadMore();
            refreshListView.setPullLoadEnable(false);
        }
    }

    //set the "add at someone " page visible
    @Override protected void setAtViewVisible(boolean newVisible, boolean animation) {
        // Returns at once when the panel is missing or already in the requested state. An animated
        // hide only runs when the view is currently VISIBLE.
        if(atSomeOneView == null || atViewVisible == newVisible) {
            return;
        }
        atViewVisible = newVisible;
        if(animation) {
            if (newVisible) {
                showViewAnimated(atSomeOneView, true);
            } else {
                if(atSomeOneView.getVisibility() ==View.VISIBLE) {
                    hideViewAnimated(atSomeOneView, true);
                }
            }
        }
        else{
            atSomeOneView.setVisibility(newVisible?View.VISIBLE:View.GONE);
        }

    }

    //reset the page
    @Override protected void onRefresh() {
        // Does nothing while the panel is hidden. Otherwise it restarts at page 1, which makes
        // parseFriendResponse clear and re-cache the list.
        if(atSomeOneView != null && atSomeOneView.getVisibility() ==View.VISIBLE) {
            pageNumber = 1;
            requestFriendList();
            showDefaultWaitingDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.setLogTag(tag);
        selectionModel = new Group();

        //get cached friend list at beginning
        Map<String, Object> map = getCachedFriendList();
        parseFriendResponse(map);

    }

    /**
     * Hides the panel, then stores the friends ticked in it. The next updateFriendListView passes
     * these back to the panel as the selected users.
     */
    protected SocialAtSomeOneView.ConfirmListener atSomeOneListener = new SocialAtSomeOneView.ConfirmListener() {
        @Override
        public void onConfirmClick() {
            setAtViewVisible(false, true);
            selectionModel.members = atSomeOneView.getSelectedFriendUpmList();
        }
    };

    /**
     * Redraws only when at least one friend is loaded, and re-runs initContentViews each time. Example:
     * totalCount 150 with pages of 100 and 50 gives 150 ≥ 150, so pull-to-load is disabled.
     */
    protected void updateFriendListView(){
        if(friends != null && friends.size() > 0){
            initContentViews();

            selectedItems = selectionModel.members;
            if(totalCount > 0){
                if(friends == null || friends.size() >= totalCount){
                    refreshListView.setPullLoadEnable(false);
                }
            }
            // The string resource is passed with the list; the panel decides when to show it.
            atSomeOneView.showFriends(friends, getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
            atSomeOneView.setSelectedUserList(selectionModel.members);
            setAtViewVisible(true, true);
        }

    }

    protected void requestFriendList(){
        if(this.networkRequester != null){
            // Silently skips the request when no networkRequester is set, leaving any spinner to
            // the caller.
            this.networkRequester.requestFriendList(ownerId, 0, pageNumber, pageSize, requestCallback);
        }
    }
}
