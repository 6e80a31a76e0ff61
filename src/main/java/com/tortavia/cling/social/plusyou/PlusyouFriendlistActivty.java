/*
 * Shows a pageable list of one user group, chosen by the type index in the launch bundle (0
 * popular, 1 active, 3 city, 4 nearby). Types 0 to 3 are fetched page by page through requestPage.
 * Type 4 is one location-based request. Each response is cached, and the list page is read back
 * through that cache into the users field. refreshAdapter then wraps users in one adapter row on
 * the UI thread. Following a user sends a request whose answer updates the matching user's
 * relationship and redraws the list. pageNumber is shared by load-more, parsing and failure
 * handling, and decides whether a page replaces or extends the list.
 */
package com.tortavia.cling.social.plusyou;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.FriendListAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class PlusyouFriendlistActivty extends ClingFinalBaseActivity {
    private static final String TAG = "PlusyouFriendlistActivty";
    private ArrayList<UserProfile2> users;
    private FriendListAdapter friendListAdapter;
	/**
	 * Thirty users are asked for per page. pageNumber is 1-based, and page 1 replaces the list
	 * while later pages append to it.
	 */
	private int pageSize = 30;
    private int pageNumber = 1;

    // 0 popular, 1 active, 2 same age, 3 same city, 4 nearby
    private int friendListType;
    private int totalCount;
    //用于判断列表点击关注之后的用户请求结果
    private int selectedPosition;
    /**
     * The relationship value from the last follow/add answer, copied onto the user matched in
     * applyRelationship.
     */
    private int relationship;


    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_plusyou_friendlist);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavBar_plusyou_friendlist_nav);


    }
    
    @Override
    protected void onLoadMore(boolean bFirstRefresh) {
        LogUtil.debug(TAG, "onLoadMoreItems is in");
        if (bFirstRefresh) {
            if (!ClingCommonUtil.isGlobalFlagEnabled() && users != null && users.size() > 0) {
                stopLoadMore();
                // Disables further pull-to-load, so load-more stays off until something re-enables
                // it.
                refreshListView.setPullLoadEnable(false);
                return;
            }

            if (friendListType == 4) {
                requestLocation();

            } else {
                // Moves to the next page with at least 2 as the floor. For example, pageNumber 1
                // becomes 2, and 0 also ends at 2, so load-more never asks for page 1.
                if (++pageNumber <= 1) pageNumber = 2;
                requestPage();
            }
        } else {
            // When this is not a first refresh, only the waiting dialog and the load-more
            // indicator are cleared.
            dismissWaitingDialog();
            stopLoadMore();
        }
    }
    
    protected ResponseListener networkCallback = new ResponseListener() {

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse responseBody) {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String responseBody) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object value) {
            loadImage(request.url, value);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object errorMessage) {
            LogUtil.debug(TAG, "network failed is in");
            LogUtil.debug(TAG, "the failed request is " + request.type);
            // Rolls back the page number raised by load-more, so a retry asks for the same page.
            // Page 1 is never lowered.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/plusyou") && pageNumber > 1)
                pageNumber--;
            stopRefreshing();
            stopLoadMore();
            showErrorToast(errorMessage);
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            stopRefreshing();
            stopLoadMore();

            // The list result reaches the users field by way of the cache: it is saved under the
            // current type's key and then read back and parsed, which also applies the
            // page-1-replaces rule.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/plusyou")) {
                saveListCache(result);
                loadListCache();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/location")) {
                // Nearby results are parsed straight from the response after being cached.
                saveNearbyCache(result);
                parseUsers(result);
            } else {
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/add")) {
                    LogUtil.debug(TAG, "follow/add map is " + result.toString());
                    dismissWaitingDialog();
                    stopLoadMore();
                    stopRefreshing();

                    // The answer carries "relationship" inside its "data" map. applyRelationship
                    // redraws, so this branch returns before the shared refreshAdapter call.
                    Map<String, Object> data = ClingCommonUtil.getMap(result, "data");
                    relationship = ClingCommonUtil.getInt(data, "relationship");
                    applyRelationship(users);
                }
                return false;
            }
            refreshAdapter();
            return false;
        }
    };

    /**
     * Maps the list type to the server's list name: 0 popular, 1 active, 2 age, 3 city. Type 4 and
     * unknown types get no key, so nothing is sent.
     */
    private void requestPage() {
        if (networkService != null) {
            String key = null;
            switch (friendListType) {
                case 0:
                    key = "popular";
                    break;
                case 1:
                    key = "active";
                    break;
                case 3:
                    key = "city";
                    break;
                case 2:
                    key = "age";
                    break;
            }
            if (key != null) networkRequester.getPlusyouList(key, pageNumber, pageSize, networkCallback);
        }
    }

    private void loadListCache() {
        // The key holds one cache slot per type, for example "PlusyouFriendlistActivty_1" for the
        // active list, which always holds the most recent page received.
        String key = TAG + "_" + friendListType;
        parseTotalUsers(loadCache(key));

    }

    private void saveListCache(Map<String, Object> map) {
        if (map != null) {
            String key = TAG + "_" + friendListType;
            saveCache(key, map);
        }
    }

    /**
     * Reads "totalcount" and the "users" list from the "data" map. If either map or list is
     * missing, users is left as it was.
     */
    private void parseTotalUsers(Map<String, Object> map) {
        if (map != null) {
            Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
            ArrayList<Map<String, Object>> list = null;
            if (dataMap != null) {
                totalCount = ClingCommonUtil.getInt(dataMap, "totalcount");
                list = ClingCommonUtil.getMapList(dataMap, "users");
            }

            if (list != null) {
                ArrayList<UserProfile2> tempUsers = null;
                for (Map<String, Object> item : list) {
                    UserProfile2 user = new UserProfile2(item);
                    if (tempUsers == null)
                        tempUsers = new ArrayList<>();
                    tempUsers.add(user);
                }
                // On page 1 the new page replaces users. When the page is empty, tempUsers is
                // null, so users becomes null and refreshAdapter then leaves the adapter
                // unchanged.
                if (pageNumber <= 1) {
                    users = tempUsers;
                } else {
                    if (users == null)
                        users = new ArrayList<>();
                    if (users != null && tempUsers !=null)
                        users.addAll(tempUsers);
                }
            }
        }
    }

    private void loadNearbyCache() {
        // Nearby users have their own single cache slot, independent of the paged types.
        String key = TAG + "_Nearby";
        parseUsers(loadCache(key));
    }

    // requests nearby users at the stored latitude/longtitude
    private void requestLocation() {
        if (networkService != null) {
            // Uses the last stored coordinates, so the result reflects wherever location was last
            // saved.
            float latitude = ClingSharedPreferenceUtil.getInstance().getLatitude();
            float longtitude = ClingSharedPreferenceUtil.getInstance().getLongitude();
            networkRequester.getNearbyPlusyou(latitude, longtitude, networkCallback);
        }
    }

    private void saveNearbyCache(Map<String, Object> map) {
        if (map != null) {
            String key = TAG + "_Nearby";
            saveCache(key, map);
        }
    }

    /**
     * Here "data" is the user list itself, not a map. A missing or empty list leaves the current
     * users untouched, and otherwise they are fully replaced since nearby has no paging.
     */
    private void parseUsers(Map<String, Object> map) {
        if (map != null) {
            ArrayList<Map<String, Object>> list = ClingCommonUtil.getMapList(map, "data");
            if (list != null && list.size() > 0) {
                if (users != null)
                    users.clear();

                for (int i = 0; i < list.size(); ++i) {
                    Map<String, Object> coordinateMap = list.get(i);
                    UserProfile2 user = new UserProfile2(coordinateMap);
                    if (users == null)
                        users = new ArrayList<>();
                    users.add(user);

                }

            }
        }
    }

    private void setupNavTitle() {
        int nameId = 0;
        // Type 2 has no case here, so 0 is passed as the title id.
        switch (friendListType) {
            case 0:
                nameId = R.string.SOCIAL_PLUS_YOU_HOT_USER;
                break;

            //活跃度最高
            case 1:
                nameId = R.string.SOCIAL_PLUS_YOU_ACTIVE_USER;
                break;

            case 3:
                nameId = R.string.SOCIAL_PLUS_YOU_SAME_CITY_USER;
                break;

            case 4:
                nameId = R.string.TEXT_SOCIAL_PLUSYOU_TEXT2_TITLE;
                break;
        }
        navigationBar.setNavTitle(nameId);
    }


    private void setupAdapter(List<Map<String, Object>> data) {
        // The adapter is built with the list type and given the activity and network service, so
        // follow taps come back through adapterClickListener.
        friendListAdapter = new FriendListAdapter(this, data, friendListType);
        friendListAdapter.attachActivity(this, networkService);
        friendListAdapter.setFollowListener(adapterClickListener);
    }

    /**
     * Wraps the whole users list as a single row under the "plusyoufriendlist" key. It returns
     * null while users is null, which makes refreshAdapter do nothing.
     */
    private ArrayList<Map<String, Object>> buildAdapterData() {
        ArrayList<Map<String, Object>> map = null;
        if (users != null) {
            Map<String, Object> userMap = new HashMap<String, Object>();
            userMap.put("plusyoufriendlist", users);
            map = new ArrayList<>();
            map.add(userMap);
        }
        return map;
    }

    private void refreshAdapter() {
        // Posted to the UI thread because it is called from network callbacks as well as from
        // onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> tempList = buildAdapterData();

                if (tempList != null && tempList.size() > 0) {
                    // The first non-empty data creates the adapter and attaches it to the list
                    // view. Later calls only hand it new items.
                    if (friendListAdapter == null) {
                        //first time
                        setupAdapter(tempList);
                        if (friendListAdapter != null)
                            refreshListView.setAdapter(friendListAdapter);
                    } else {
                        friendListAdapter.updateItems(tempList);
                    }
                }
            }
        });
    }


    @Override
    protected void initListView() {
        LogUtil.debug(TAG, "getPullRefreshView");
        refreshListView = (XListView) findViewById(R.id.xlistview_plusyou_friendlist_content);

    }


    @Override
    protected void initContentViews() {
        // Pull-to-load is switched back on here, and the first page or the nearby list is
        // requested.
        refreshListView.setPullLoadEnable(true);
        if (friendListType == 4) {
            requestLocation();
        } else {
            pageNumber = 1;
            requestPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt gives 0 when the key is absent, so a launch without it shows the
                // popular list.
                friendListType = bundle.getInt("social_plusyou_typefriendlist");
            }
        }

        LogUtil.debug(TAG, "mnFriendListType is %d", friendListType);
        setupNavTitle();
        // Cached data is shown at once, before any network answer arrives.
        if (friendListType == 4) {
            loadNearbyCache();
        } else {
            loadListCache();
        }
        refreshAdapter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When data is missing or stale, page 1 is requested again, and its result replaces the
        // list.
        if (!ClingCommonUtil.isGlobalFlagEnabled() && users != null && users.size() > 0)
            return;
        // Nearby is requested in one call. Paged types restart from page 1, so the response
        // replaces the list.
        if (friendListType == 4) {
            requestLocation();
        } else {
            pageNumber = 1;
            requestPage();
        }


    }


    private FriendListAdapter.FollowListener adapterClickListener = new FriendListAdapter.FollowListener() {
        @Override
        public void onFollowClick(int position) {
            if (networkService != null) {
                selectedPosition = position;
                networkRequester.followUser(position, networkCallback);
            }
        }
    };

    /**
     * Finds the first user whose userId equals selectedPosition and sets its relationship. If none
     * matches, the list is still redrawn.
     */
    private void applyRelationship(ArrayList<UserProfile2> users) {
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); ++i) {
                UserProfile2 user = users.get(i);
                if (user.userId == selectedPosition) {
                    user.relationship = relationship;
                    break;
                }

            }
        }
        refreshAdapter();
    }

}
