/*
 * Shows a paged community post feed with five tabs: tab indexes 0 to 3 request world content in
 * different categories, and index 4 requests the friend list. A tab switch or onCreate first tries
 * the per-tab cache keyed by TAG plus the tab index. It goes to the network when nothing is
 * cached, or when the cache is old and the network is flagged stale. Each map response flows
 * through networkCallback into parseContents, which fills articleList, then reportVisibleUsers,
 * then updateListAdapter on the UI thread. pageIndex, totalCount and articleList are shared by the
 * tab handler, the paging hooks and the network callback, with contentLock guarding the list and
 * the adapter items.
 */
package com.tortavia.cling.social.tip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.FallbackAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * articleList, navigationBar, refreshListView, networkRequester, networkService, the cache helpers
 * and startPage are inherited; this class fills in the feed-specific hooks of the base activity.
 */
public class CommunityNewActivity extends ClingFinalBaseActivity {

    public static final String TAG = "CommunityNewActivity";

    // ==================== Tab state ====================
    private int selectedTab = 4;

    /**
     * The order here must match the indexes set in tabClickListener's switch and the numbering in
     * requestContentPage, since selectedTab drives both lookups.
     */
    private int[] tabViewIds = new int[]{
            R.id.Txtv_Social_CommunityNew_PostAll,
            R.id.Txtv_Social_CommunityNew_PostAct,
            R.id.Txtv_Social_CommunityNew_PostCheck,
            R.id.Txtv_Social_CommunityNew_PostTopic,
            R.id.Txtv_Social_CommunityNew_PostFriends
    };

    // ==================== Data ====================
    private int totalCount = 0;
    /**
     * 1-based: a first-page response replaces the cache and clears articleList, while later pages
     * append to it.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Lets onNetworkReady load only once, and lets onResume reload only after that first call.
     */
    private boolean isFirstLoad = true;
    /**
     * Compared in restoreFromCacheOrLoad with the current time minus the cached "backtime"; a
     * cache inside this margin is shown without a request.
     */
    private final long cacheValidMillis = 5 * 60L;

    /**
     * One instance serves the adapter for its whole life: buildAdapterItems clears and refills it,
     * and updateListAdapter hands the same list back to the adapter.
     */
    private ArrayList<Map<String, ?>> adapterItems = new ArrayList<>();
    private FallbackAdapter listAdapter = null;
    /**
     * parseContents and updateListAdapter both lock on this, so a parse and an adapter rebuild
     * never interleave over articleList and adapterItems.
     */
    private String contentLock = TAG + ".content_lock";

    // ==================== Tab click listener ====================
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the tab already shown does nothing, so the list is not cleared and
            // reloaded.
            if (view.getId() == tabViewIds[selectedTab]) {
                return;
            }
            int prevTab = selectedTab;
            // Resets all five tabs to black before the clicked one turns blue, so exactly one tab
            // is highlighted.
            for (int i = 0; i < 5; i++) {
                TextView tab = (TextView) findViewById(tabViewIds[i]);
                tab.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            }
            ((TextView) view).setTextColor(getResources().getColor(R.color.tortavia_blue));
            switch (view.getId()) {
                case R.id.Txtv_Social_CommunityNew_PostAll:
                    selectedTab = 0;
                    navigationBar.setTabSelected(true);
                    break;
                case R.id.Txtv_Social_CommunityNew_PostAct:
                    selectedTab = 1;
                    navigationBar.setTabSelected(true);
                    break;
                case R.id.Txtv_Social_CommunityNew_PostCheck:
                    selectedTab = 2;
                    navigationBar.setTabSelected(true);
                    break;
                case R.id.Txtv_Social_CommunityNew_PostTopic:
                    selectedTab = 3;
                    navigationBar.setTabSelected(true);
                    break;
                case R.id.Txtv_Social_CommunityNew_PostFriends:
                    selectedTab = 4;
                    navigationBar.setTabSelected(true);
                    break;
                default:
                    break;
            }
            // Slide direction follows tab order. Moving from tab 4 to tab 1 gives 1 - 4 = -3, so
            // the list slides in from the left.
            if (selectedTab - prevTab > 0) {
                slideInRight(refreshListView, true);
            } else {
                slideInLeft(refreshListView, true);
            }
            // Clearing before updateListAdapter shows an empty list while the new tab loads.
            // Resetting pageIndex to 1 makes the cache restore replace articleList, and makes any
            // request start at the first page.
            synchronized (contentLock) {
                articleList.clear();
            }
            updateListAdapter(articleList);
            pageIndex = 1;
            refreshListView.setSelectionAfterHeaderView();
            restoreFromCacheOrLoad();
        }
    };

    // ==================== Network callback ====================
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest req, Object result) {

        }

        @Override
        public void onResponse(UploadRequest req, String response) {

        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> response) {
            dismissWaitingDialog();
            stopLoadMore();
            stopRefreshing();
            // Only a first-page response is cached, replacing the current tab's entry. It also
            // turns pull-load back on after onLoadMore may have turned it off.
            if (pageIndex <= 1) {
                LogUtil.logInfo(TAG, "mnPageIndex <= 1 is in");
                removeCachedData(TAG + selectedTab);
                String timeStr = TAG + selectedTab;
                saveCache(timeStr, response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.setPullLoadEnable(true);
                    }
                });
            }
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/content/all")) {
                LogUtil.logInfo(TAG, "social/content/all map is " + response.toString());
            } else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/friend/content/list")) {
                LogUtil.logInfo(TAG, "social/friend/content/list map is " + response.toString());
            }
            // Parse first, because reportVisibleUsers reads the articleList that were just parsed.
            parseContents(response);
            reportVisibleUsers();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo(TAG, "mArrayListContent is " + articleList.toString());
                    updateListAdapter(articleList);
                }
            });
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse response) {
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object errorCode) {
            // Steps back over the page that failed, so the next load-more asks for the same page
            // again; page 1 stays at 1.
            if (pageIndex > 1) {
                pageIndex--;
            }
            showErrorToast(errorCode);
        }
    };

    /**
     * Touches the list view, so it belongs on the UI thread; the network callback posts it with
     * runOnUiThread. The first call creates the adapter with contentViewListener, and later calls
     * reuse it.
     */
    private void updateListAdapter(ArrayList<Post> contents) {
        synchronized (contentLock) {
            buildAdapterItems(contents);
            if (listAdapter == null) {
                listAdapter = new FallbackAdapter(this, adapterItems, R.layout.view_social_content, null, null);
                listAdapter.setListener(contentViewListener);
                refreshListView.setAdapter(listAdapter);
            } else {
                listAdapter.updateItems(adapterItems);
            }
        }
    }

    /**
     * The items always have the same shape: index 0 holds the user profile, and index 1 holds the
     * articleList under "articlelist". Index 1 is present only when articleList is not null.
     */
    private void buildAdapterItems(ArrayList<Post> contents) {
        // Clearing first leaves one profile entry and at most one list entry after each rebuild.
        adapterItems.clear();
        Map<String, Object> profile = new HashMap<>();
        profile.put("userprofile", AppState.getInstance().getCachedUserInfo());
        adapterItems.add(profile);
        if (articleList != null) {
            Map<String, Object> factsMap = new HashMap<>();
            factsMap.put("articlelist", articleList);
            LogUtil.logInfo(TAG, "mArrayListContent.size is " + articleList.size());
            adapterItems.add(factsMap);
        }
    }

    /**
     * A null map or a missing "data" entry leaves articleList unchanged. On page 1 the list is cleared
     * before new articleList are added, so a response with no "contents" leaves it empty while
     * totalCount is still updated.
     */
    private void parseContents(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
        if (dataMap == null) {
            return;
        }
        synchronized (contentLock) {
            if (pageIndex <= 1 && articleList != null) {
                articleList.clear();
            }
            // Updated even when "contents" is absent; onLoadMore compares it with the list size.
            totalCount = ClingCommonUtil.getIntFromMap(dataMap, "totalcount");
            ArrayList<Map<String, Object>> arrayMap = (ArrayList<Map<String, Object>>) dataMap.get("contents");
            if (arrayMap == null) {
                return;
            }
            for (Map<String, Object> m : arrayMap) {
                Post post = new Post(m);
                // articleList is created lazily on the first parsed post when it was null.
                if (articleList == null) {
                    articleList = new ArrayList<>();
                }
                articleList.add(post);
            }
        }
    }

    /**
     * A pageIndex of 0 or 1 jumps straight to 2, so load-more never repeats page 1.
     */
    private void requestNextPage() {
        if (pageIndex <= 1) {
            pageIndex = 2;
        } else {
            pageIndex++;
        }
        requestContentPage();
    }

    private void bindTabClicks() {
        // All five tabs share tabClickListener, which tells them apart by view id.
        TextView myTip = (TextView) findViewById(tabViewIds[0]);
        TextView checkView = (TextView) findViewById(tabViewIds[2]);
        TextView allTip = (TextView) findViewById(tabViewIds[1]);
        TextView askTip = (TextView) findViewById(tabViewIds[3]);
        TextView mixTip = (TextView) findViewById(tabViewIds[4]);
        myTip.setOnClickListener(tabClickListener);
        checkView.setOnClickListener(tabClickListener);
        allTip.setOnClickListener(tabClickListener);
        askTip.setOnClickListener(tabClickListener);
        mixTip.setOnClickListener(tabClickListener);
    }

    private void bindHeaderClicks() {
        final LinearLayout llayActAndTopic = (LinearLayout) findViewById(R.id.Llay_Social_CommunityNew_ActAndTopic);
        final ImageView imgvTotal = (ImageView) findViewById(R.id.Imgv_Social_CommunityNew_ShowTotalActAndTopic);
        RelativeLayout rlayToAct = (RelativeLayout) findViewById(R.id.Rlay_Social_CommunityNew_ToAct);
        RelativeLayout rlayToTopic = (RelativeLayout) findViewById(R.id.Rlay_Social_CommunityNew_ToTopic);
        imgvTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the act-and-topic panel and flips the arrow to match; any visibility
                // other than GONE or VISIBLE is left alone.
                if (llayActAndTopic.getVisibility() == View.GONE) {
                    llayActAndTopic.setVisibility(View.VISIBLE);
                    imgvTotal.setImageResource(R.drawable.check_view_arrow_up_3x);
                } else if (llayActAndTopic.getVisibility() == View.VISIBLE) {
                    llayActAndTopic.setVisibility(View.GONE);
                    imgvTotal.setImageResource(R.drawable.check_view_arrow_down_3x);
                }
            }
        });
        rlayToAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Both rows open SportsActivity and differ only in "topic_act": 0 here, 1 for the
                // topic row.
                bundle.putInt("topic_act", 0);
                startPage(SportsActivity.class, bundle);
            }
        });
        rlayToTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("topic_act", 1);
                startPage(SportsActivity.class, bundle);
            }
        });
    }

    private void requestContentPage() {
        // Without networkRequester nothing is sent and no waiting dialog appears. With it, the
        // dialog shown here is dismissed in networkCallback.onResponse.
        if (networkRequester == null) {
            return;
        }
        showDefaultWaitingDialog();
        // Tabs 2 and 3 pass categories 3 and 2, not their own index. Tab 4 uses the friend
        // endpoint, and any other value falls back to category 0.
        switch (selectedTab) {
            case 0:
                networkRequester.getWorldContent(pageIndex, pageSize, 0, networkCallback);
                break;
            case 1:
                networkRequester.getWorldContent(pageIndex, pageSize, 1, networkCallback);
                break;
            case 2:
                networkRequester.getWorldContent(pageIndex, pageSize, 3, networkCallback);
                break;
            case 3:
                networkRequester.getWorldContent(pageIndex, pageSize, 2, networkCallback);
                break;
            case 4:
                networkRequester.getFriendContentList(pageIndex, pageSize, networkCallback);
                break;
            default:
                networkRequester.getWorldContent(pageIndex, pageSize, 0, networkCallback);
                break;
        }
    }

    private void restoreFromCacheOrLoad() {
        // Cached data is parsed and shown at once. With pageIndex at 1, from the tab handler or
        // its start value, parseContents replaces articleList instead of appending.
        Map<String, Object> map = loadCache(TAG + selectedTab);
        if (map != null) {
            parseContents(map);
            updateListAdapter(articleList);
            long nBackTime = GeoUtil.getLongValue(map, "backtime");
            // cached data still fresh, or no reload wanted
            if (TimeUtils.getCurrentTime() - nBackTime <= cacheValidMillis || !GeoUtil.isNetworkStale()) {
                return;
            }
        } else if (networkService == null) {
            return;
        } else {
            pageIndex = 1;
        }
        requestContentPage();
    }

    /**
     * Collects up to 3 distinct avatar URLs, skipping default icons and articleList whose userId equals
     * getCurrentUserId(). Nothing is saved when none qualify, so the previously saved set stays.
     */
    private void reportVisibleUsers() {
        // The empty check runs outside contentLock, but the scan itself holds the lock so a parse
        // cannot change articleList mid-loop.
        if (articleList == null || articleList.size() <= 0) {
            return;
        }
        Set<String> avatarUrls = new HashSet<>();
        synchronized (contentLock) {
            for (Post post : articleList) {
                if (post.userId != AppState.getInstance().getCurrentUserId()
                        && post.avatar != null
                        && !ClingCommonUtil.isDefaultIcon(post.avatar)
                        && !avatarUrls.contains(post.avatar)) {
                    avatarUrls.add(post.avatar);
                }
                // Scanning stops as soon as the third URL is added.
                if (avatarUrls.size() >= 3) {
                    break;
                }
            }
        }
        if (avatarUrls.size() > 0) {
            ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG, avatarUrls);
        }
    }

    @Override
    protected void onLoadMore(boolean requesting) {
        // Loads more while fewer articleList are held than the server's totalcount. For example, with
        // totalcount 40 and 30 articleList loaded, page 3 is requested. Once they are equal, pull-load
        // stays off until the next first-page response.
        if (articleList.size() < totalCount) {
            requestNextPage();
        } else {
            stopLoadMore();
            refreshListView.setPullLoadEnable(false);
        }
    }

    @Override
    protected void onListItemClick(int position) {
        // Position 0 is skipped, and the other positions shift down by one to give the adapter
        // index. Only a Post item opens TipActivity, with its id under "tipid".
        if (position > 0) {
            Object itemObj = listAdapter.getItem(position - 1);
            if (itemObj != null && itemObj instanceof Post) {
                Post content = (Post) itemObj;
                Bundle data = new Bundle();
                data.putInt("tipid", content.id);
                startPage(TipActivity.class, data);
            }
        }
    }

    @Override
    protected void onDataLoaded(Map<String, Object> map) {
        LogUtil.logInfo(TAG, "map is " + map.toString());
        // Merges the returned article into articleList, then rebuilds the adapter on the UI
        // thread.
        upsertArticleFromResponse(map, articleList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListAdapter(articleList);
            }
        });
    }

    @Override
    protected void onContentDeleted(int index) {
        // The index argument is passed to removeArticleById as given, then the list is rebuilt on
        // the UI thread.
        removeArticleById(articleList, index);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListAdapter(articleList);
            }
        });
    }

    @Override
    protected void onNetworkReady() {
        LogUtil.logInfo(TAG, "onNetworkServiceConnected is in");
        // Runs the first load once: page 1 is requested when adapterItems is empty or the network
        // is flagged stale. isFirstLoad is cleared even when no request is made, so later calls do
        // nothing.
        if (networkService != null && isFirstLoad) {
            if (adapterItems == null
                    || adapterItems.size() <= 0
                    || GeoUtil.isNetworkStale()) {
                pageIndex = 1;
                requestContentPage();
            }
        }
        isFirstLoad = false;
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always restarts at page 1, so its response replaces both the cache and
        // the list.
        if (networkService != null) {
            pageIndex = 1;
            requestContentPage();
        }
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Social_CommunityNew_Navigation);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.XLstv_Social_CommunityNew_PostList);
    }

    @Override
    protected void onNavText1Clicked() {
        Bundle bPassMsg = new Bundle();
        // The condition holds for every tab index from 0 to 4, so "PostOriginType" 1 is sent from
        // any tab this screen sets.
        if (selectedTab == 0 || selectedTab == 1 || selectedTab == 3
                || selectedTab == 2 || selectedTab == 4) {
            bPassMsg.putInt("PostOriginType", 1);
        }
        startPage(PostActivity.class, bPassMsg);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_communitynew);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // refreshListView and navigationBar must be bound by the end of super.onCreate, because the lines
        // below use them.
        super.onCreate(savedInstanceState);
        LogUtil.logLifecycle(TAG);
        bindTabClicks();
        bindHeaderClicks();
        refreshListView.setLastUpdateTag(TAG);
        navigationBar.setNavTitle(R.string.Text_Social_CommunityNew_NavTitle);
        navigationBar.setNavRightImage(R.drawable.write_button_01_2x);
        navigationBar.setNavTextSize(ClingCommonUtil.dpToPx(10.0F));
        animDuration = 150L;
        // The first load tries the cache for the starting tab 4 before any network request.
        restoreFromCacheOrLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires only after onNetworkReady has run once. It restarts at page 1.
        if (networkService != null && !isFirstLoad && GeoUtil.isNetworkStale()) {
            pageIndex = 1;
            requestContentPage();
        }
    }
}
