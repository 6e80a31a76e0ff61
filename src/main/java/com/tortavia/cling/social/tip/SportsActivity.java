/*
 * Shows the sports events of one sportType, read from the "topic_act" extra, under two tabs that
 * sort the list "new" or "hot". Each "act/super/get" response is cached under a key built from
 * sportType and sortType, parsed into items and shown through a one-row adapter. On create and on
 * each tab switch the cached entry for the current key is tried first, and the network is asked
 * only when that leaves items empty. Pull-to-refresh always requests, and resume requests when
 * items is empty or the global flag is set.
 */
package com.tortavia.cling.social.tip;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SportsAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.SportsEvent;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Lists sports events for one sportType, sorted either "new" or "hot". The last response is cached
 * per sportType and sort so the list can be filled before the network answers.
 */
public class SportsActivity extends ClingFinalBaseActivity {
    public static final String TAG = SportsActivity.class.getSimpleName();
    /**
     * These are the tab values for sortType. requestItems maps newType to "new" and any other
     * value to "hot", and sortType is also part of the cache key.
     */
    private final int newType = 0;
    private final int hotType = 1;
    private int sortType = newType;
    private int sportType = 1;
    private ArrayList<SportsEvent> items;
    private SportsAdapter adapter = null;
    /**
     * Holds a single row whose "sportsitems" entry is the items list itself, so the adapter
     * receives all events as one row.
     */
    private ArrayList<Map<String,Object>> adapterData = null;
    private ResponseListener requestCallback;

    public SportsActivity(){
        super();
        requestCallback = new ResponseListener() {
            @Override
            @Deprecated
            public void onResponse(UploadRequest request, String data) {

            }

            @Override
            public void onFileDownloadResponse(UploadRequest request, Object response) {

            }

            // Ends both list indicators and reports the error, leaving items and the cache
            // unchanged.
            @Override
            public void onNetworkFailed(UploadRequest request, Object response) {
                stopRefreshing();
                stopLoadMore();
                showErrorToast(response);
            }

            @Override
            public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
                return false;
            }

            // Only responses whose URL starts with the act/super/get path are cached and shown,
            // but every response returns true.
            @Override
            public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
                stopRefreshing();
                stopLoadMore();
                if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "act/super/get")) {
                    LogUtil.info(TAG,"map is " + map.toString());
                    refreshListView.updateRefreshTime();
                    // The cache key depends on sportType and sortType: "SportsActivity" plus
                    // sportType 2 and sortType 1 gives "SportsActivity2_1".
                    saveCache(TAG + sportType + "_" + sortType,map);
                    parseItems(map);
                    refreshAdapter();
                }
                return  true;
            }
        };
    }

    /**
     * A null map, as from a missing cache entry, leaves items as it was. Otherwise items is
     * rebuilt from the "data" list with one SportsEvent per entry, replacing the previous
     * contents.
     */
    private void parseItems(Map<String,Object> map){
        if(map != null){
            ArrayList<Map<String,Object>> data = (ArrayList<Map<String,Object>>)map.get("data");
            if(items == null)
                items = new ArrayList<SportsEvent>();

            items.clear();

            for(Map<String,Object> m:data){
                SportsEvent item = new SportsEvent(m);
                items.add(item);
            }
        }
    }

    /**
     * Reloads items from the cache entry for the current sportType and sortType before testing it,
     * so true means that entry held at least one event.
     */
    private boolean hasItems(){
        loadCachedItems();
        if(items != null && items.size() > 0) return  true;
        return  false;
    }

    private void loadCachedItems(){
        Map<String,Object> cached = loadCache(TAG + sportType + "_" + sortType);
        parseItems(cached);
    }

    /**
     * Does nothing while items is empty, so the adapter stays null until events arrive, and
     * onCreate relies on that. The first call creates and attaches the adapter, and later calls
     * pass the same one-row data to updateItems.
     */
    private void refreshAdapter(){
        if(items != null && items.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> listMap = new HashMap<String, Object>();
                    listMap.put("sportsitems", items);
                    if(adapterData == null){
                        adapterData = new ArrayList<Map<String, Object>>();
                    }
                    adapterData.clear();
                    adapterData.add(listMap);
                    if(adapter == null) {
                        adapter = new SportsAdapter(SportsActivity.this, adapterData);
                        refreshListView.setAdapter(adapter);
                    }
                    else {
                        adapter.updateItems(adapterData);
                    }
                }
            });
        }
    }

    /**
     * Sends sportType and the sort word for sortType. The answer reaches requestCallback, which
     * caches and shows it. Nothing is sent when networkService is null.
     */
    private void requestItems(){
        if(networkService != null){
            String sort ;
            if(sortType == newType)
            {
                sort = "new";
            }
            else
            {
                sort ="hot";
            }
            networkRequester.getActSuperSports(sportType, sort, 0, requestCallback);
        }
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_sports_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.cling_social_sports_refresh_view);
    }

    @Override
    protected void onListItemClick(int position) {
        // Position 0 is ignored, and position 1 maps to adapter item 0, whose id is passed to
        // SportDetailsActivity under PathConstants.idKey.
        if(position > 0) {
            // the list view's header occupies the first position
            position--;
            SportsEvent item = (SportsEvent)adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putInt(PathConstants.idKey, item.id);
            startPage(SportDetailsActivity.class, bundle);
        }
    }

    @Override
    protected void onRefresh() {
        requestItems();
    }

    @Override
    protected void onLoadFinished() {
        //do nothing
    }

    @Override
    protected void onResumeRefresh(){
        if(networkService == null) return;
        if(items == null || items.size() <= 0 || ClingCommonUtil.isGlobalFlagEnabled())
            requestItems();
    }

    @Override
    protected void selectNavText1() {
        super.selectNavText1();
        // Clearing items first means the other sort's events are not kept in items when the cache
        // has nothing for this sort.
        sortType = newType;
        if(items != null)
        {
            items.clear();
        }

        if(hasItems())
        {
            refreshAdapter();
        }
        else {
            requestItems();
        }
    }

    @Override
    protected void selectNavText2() {
        super.selectNavText2();
        // These are the same steps as selectNavText1, but for the hot sort and its own cache key.
        sortType = hotType;
        if(items != null)
        {
            items.clear();
        }

        if(hasItems())
        {
            refreshAdapter();
        }
        else {
            requestItems();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_sports);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(TAG);
        Intent i = getIntent();
        if(i != null) {
            // Bundle.getInt yields 0 when "topic_act" is absent, and any value other than 1
            // selects the popular-activities title below.
            sportType = i.getExtras().getInt("topic_act");
            LogUtil.info(TAG, "mSportType is " + sportType);
        }

        if(sportType == 1)
            navigationBar.setNavTitle(R.string.view_world_community_txtv_hottopic);
        else
            navigationBar.setNavTitle(R.string.view_world_community_txtv_popactivities);
        // Load-more is off, so each key shows only what one request returns.
        refreshListView.setPullLoadEnable(false);
        refreshListView.setLastUpdateTag(TAG);
        // When called on the UI thread, runOnUiThread runs refreshAdapter's work at once. As a
        // result, adapter is non-null below exactly when the cache held events, and only then is
        // the request skipped.
        loadCachedItems();
        if(adapter == null){
            refreshAdapter();
        }

        if(adapter == null)
            requestItems();
    }
}
