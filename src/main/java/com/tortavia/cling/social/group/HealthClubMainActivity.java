/*
 * Shows the signed-in user's groups as a pull-to-refresh list, filled first from the local group
 * store and then from paged network requests. onCreate loads stored groups and draws them, and
 * onResume, onRefresh and onLoadMore ask for a page through the shared responseListener. Each
 * group-list response is parsed into groupList, written to SocialGroupDao, read back in full and
 * rendered by updateView. pageIndex, totalCount and groupList are shared between these paths, and
 * a response for page 1 also caches the raw result map and turns pull-to-load-more off. Tapping a
 * group opens its brief page, the rank row opens the friend screen, and the button opens group
 * creation.
 */
package com.tortavia.cling.social.group;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.GroupListAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Group;
import com.tortavia.cling.social.FriendActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.db.SocialGroupDao;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HealthClubMainActivity extends ClingFinalBaseActivity {

    private static final String TAG = "HealthClubMainActivity";
    private View bgMask = null;
    private Button newGroupButton = null;
    private TextView createHint = null;
    private GroupListAdapter adapter;

    private RelativeLayout myRankLayout = null;
    private TextView allClubText = null;
    private TextView myRankTitle = null;
    private ImageView myRankNav = null;
    private ArrayList<Group> groupList;
    private List<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();
    /**
     * Column keys for each group row map, in the order buildGroupData fills them: cover, title,
     * last avatar, last nickname, last sync time, user id, group id.
     */
    private String [] keys = {"strItemAvatar", "strItemName", "strLstUsrAvatar", "strLstUsrName", "lLstSyncTime", "strLstUsrId", "nGroupId"};
    /**
     * Page number sent with the next request, starting at 1; responses for page 1 or lower take
     * the first-page branch in the listener.
     */
    private int pageIndex = 1;
    /**
     * Server "totalcount" from the latest parsed response; it stays 0 until one arrives, which
     * onLoadMore and onCreate compare against groupList.size().
     */
    private int totalCount = 0;
    private int pageSize = 50;
    /**
     * One listener serves every request this screen makes, so onResponse tells replies apart by
     * URL prefix and stops the waiting dialog and both list indicators first, whatever the URL.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest request, String fullPathAndFileName) {

        }

        @Override
        public boolean onResponse(UploadRequest request, final HashMap<String, Object> networkResultMap) {
            dismissWaitingDialog();
            stopLoadMore();
            stopRefresh();

            if (request.url.startsWith(PictureUploader.getServerUrl())) {
                dismissWaitingDialog();
                //upload image successfully
                extractData(networkResultMap, false);

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/my?")) {
                LogUtil.debug(TAG, "group/my map is " + networkResultMap.toString());
                // For page 1 the raw map is cached and load-more is switched off on the UI thread,
                // so a further page is only requested once onLoadMore finds groupList.size() below
                // totalCount.
                if (pageIndex <= 1) {
                    LogUtil.debug(TAG, "mnPageIndex <= 1 is in");
                    refreshListView.updateRefreshTime();
                    requestGroups(networkResultMap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.setPullLoadEnable(false);
                            refreshListView.setPullRefreshEnable(true);
                        }
                    });
                }
                // List state is changed only on the UI thread. After saving, groupList is replaced
                // with everything the DAO holds, so the screen shows stored groups and not just
                // this page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseGroups(networkResultMap);
                        SocialGroupDao groupDao = SocialGroupDao.getInstance();
                        groupDao.saveGroupInfos(groupList);
                        groupList = groupDao.getAllGroupInfos();
                        updateView(groupList);
                    }
                });
            }

            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {

            return false;
        }

        // Failures only show an error toast. The waiting dialog and refresh indicators are left as
        // they are.
        @Override
        public void onNetworkFailed(UploadRequest request, Object networkResultMap) {
            showErrorToast(networkResultMap);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object networkResultMap) {
            loadImage(request.url, networkResultMap);
        }
    };

    /**
     * Chooses between the empty state (mask and create hint shown, list hidden) and the filled
     * state, based on dataList after rebuilding it. The adapter is created on first use and later
     * only handed the new data.
     */
    private void updateView(ArrayList<Group> groupList) {
        buildGroupData(groupList);
        LogUtil.debug(TAG, "marrMapGroupList size is " + dataList.size());
        if (dataList == null || dataList.size() <= 0) {
            myRankLayout.setBackgroundColor(getResources().getColor(R.color.tortavia_dark_white_transparent));
            allClubText.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
            bgMask.setVisibility(View.VISIBLE);
            createHint.setVisibility(View.VISIBLE);
        } else {
            if (refreshListView.getVisibility() != View.VISIBLE) {
                refreshListView.setVisibility(View.VISIBLE);
            }
            myRankLayout.setBackgroundColor(Color.WHITE);
            myRankTitle.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            myRankNav.setImageDrawable(getResources().getDrawable(R.drawable.frichangeright_2x));
            allClubText.setVisibility(View.VISIBLE);
            bgMask.setVisibility(View.GONE);
            createHint.setVisibility(View.GONE);

            myRankLayout.setBackgroundColor(Color.WHITE);
            if (adapter == null) {
                adapter = new GroupListAdapter(HealthClubMainActivity.this, dataList);
                refreshListView.setAdapter(adapter);
            } else {
                adapter.updateItems(dataList);
            }
        }
    }

    /**
     * Flattens groups into dataList. Because the list is cleared first and at most one wrapper map
     * is added, dataList always holds 0 or 1 entries, and all groups sit under that entry's
     * "grouplist" key. The "alwaysOnTop" value comes from hasFlag.
     */
    private void buildGroupData(ArrayList<Group> groupList) {
        if (dataList != null) {
            dataList.clear();
        }
        if (groupList != null && groupList.size() > 0) {
            ArrayList<Map<String, ?>> grouplist = new ArrayList<Map<String, ?>>();
            for (int i = 0; i < groupList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(keys[0], groupList.get(i).cover);
                map.put(keys[1], groupList.get(i).title);
                map.put(keys[2], groupList.get(i).lastAvatar);
                map.put(keys[3], groupList.get(i).lastNickname);
                map.put(keys[4], groupList.get(i).lastSyncTime);
                map.put(keys[5], groupList.get(i).userId);
                map.put(keys[6], groupList.get(i).groupId);
                map.put("alwaysOnTop", groupList.get(i).hasFlag);
                grouplist.add(map);
            }
            Map<String, Object> groupmap = new HashMap<String, Object>();
            groupmap.put("grouplist", grouplist);
            dataList.add(groupmap);

        }

    }

    /**
     * Caches the first-page result under TAG followed by the current user id, so each user gets a
     * separate cache entry. A null map is not cached.
     */
    private void requestGroups(Map<String, Object> networkResultMap) {
        if (networkResultMap != null) {
            int lastError = AppState.getInstance().getCurrentUserId();
            saveCache(TAG + lastError, networkResultMap);
        }

    }

    /**
     * Reads data.totalcount and data.groups into totalCount and groupList. groupList is cleared
     * before adding, so it holds only this response's groups. It is created only when a group
     * exists, so it can stay null after an empty reply.
     */
    private void parseGroups(Map<String, Object> networkResultMap) {
        if (networkResultMap == null) {
            return;
        }

        Map<String, Object> cling_params = ClingCommonUtil.getMapValue(networkResultMap, "data");
        if (cling_params == null) {
            return;
        }

        totalCount = ClingCommonUtil.getIntValue(cling_params, "totalcount");
        if (groupList != null) {
            groupList.clear();
        }
        // Each entry of "groups" becomes one Group, in server order.
        ArrayList<Map<String, Object>> glist = ClingCommonUtil.getMapList(cling_params, "groups");
        if (glist != null && glist.size() > 0) {
            for (Map<String, Object> map : glist
                    ) {
                Group group = new Group(map);
                if (groupList == null) {
                    groupList = new ArrayList<Group>();
                }
                groupList.add(group);

            }
        }
    }

    /**
     * Moves to the next page: an index of 1 or lower jumps to 2, otherwise it adds one (3 becomes
     * 4).
     */
    private void nextPage() {
        pageIndex = ((pageIndex <= 1) ? 2 : pageIndex + 1);
        requestPage();
    }

    private void initViews() {
        myRankLayout = (RelativeLayout) findViewById(R.id.rlay_healthclubmain_myrank);
        myRankTitle = (TextView) findViewById(R.id.txtv_healthclubmain_myranktitle);
        myRankNav = (ImageView) findViewById(R.id.imgv_healthclubmain_myranknav);
        allClubText = (TextView) findViewById(R.id.txtv_healthclubmain_allclub);
        bgMask = findViewById(R.id.view_healthclubmain_bgMask);
        newGroupButton = (Button) findViewById(R.id.Btn_healthclubmain_newGroup);
        newGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(NewHealthClubGroupActivity.class);
            }
        });

        myRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(FriendActivity.class);
            }
        });

        createHint = (TextView) findViewById(R.id.txtv_healthclubmain_create_hint);

    }

    /**
     * Asks for pageSize (50) groups on pageIndex. Without a networkRequester nothing is sent and
     * no callback follows.
     */
    private void requestPage() {
        if (networkRequester != null) {
            networkRequester.requestGroupListInfo(pageIndex, pageSize, responseListener);
        }
    }

    /**
     * Replaces groupList with whatever SocialGroupDao has stored, with no network call.
     */
    private void loadGroupsFromCache() {
        SocialGroupDao groupDao = SocialGroupDao.getInstance();
        groupList = groupDao.getAllGroupInfos();
    }

    @Override
    protected void onLoadMore(boolean manually) {
        // More pages are requested while the loaded count is below the server's "totalcount".
        // Otherwise loading stops and pull-to-load-more is disabled.
        if (groupList.size() < totalCount) {
            refreshListView.setPullLoadEnable(true);
            nextPage();
        } else {
            stopLoadMore();
            refreshListView.setPullLoadEnable(false);
        }
    }

    @Override
    protected void onListItemClick(int position) {
        // List position 0 is skipped and position p maps to groupList index p-1, so with 3 groups
        // only positions 1 to 3 open anything.
        if (adapter != null && (position > 0 && position <= groupList.size())) {
            Group group = groupList.get(position - 1);
            if (group != null) {
                Bundle b = new Bundle();
                // Only a positive groupId opens the brief page, passed under "social_group_id".
                if (group.groupId > 0) {
                    b.putInt("social_group_id", group.groupId);
                    startPage(HealthClubBriefActivity.class, b);
                }
            }
        }
    }

    /**
     * Resetting pageIndex to 1 makes the reply take the first-page branch (cache, refresh time,
     * load-more off). With no requester the indicators are stopped at once, since no reply will
     * come.
     */
    @Override
    protected void onRefresh() {
        if (networkRequester != null) {
            pageIndex = 1;
            requestPage();
        } else {
            stopRefresh();
            stopLoadMore();
        }

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_healthclubmain);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NarBar_healthclub_main_view);

    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.Lstv_healthclubmain_checklist);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        // navigationBar and refreshListView are used right after super.onCreate, so they must
        // already be assigned by then.
        navigationBar.setNavTitle(R.string.Text_HealthClubMain_NavTitle);
        navigationBar.showRightButton(false);
        refreshListView.setLastUpdateTag(TAG);
        initViews();
        // Stored groups are shown before any network reply arrives.
        loadGroupsFromCache();
        if (groupList != null) {
            updateView(groupList);
        }
        // totalCount is still 0 here, so whenever stored groups exist this condition holds and
        // load-more starts disabled.
        if (groupList != null && totalCount <= groupList.size()) {
            refreshListView.setPullLoadEnable(false);
        }

    }

    @Override
    public void onResume() {
        LogUtil.debug(TAG, "onResume is in");
        super.onResume();

        if (networkRequester != null) {
            // A fresh first page is requested when nothing is loaded yet or the global flag is
            // set. Otherwise the stored list is kept as shown.
            if (groupList == null || groupList.size() <= 0 || ClingCommonUtil.isGlobalFlagEnabled()) {
                pageIndex = 1;
                requestPage();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
