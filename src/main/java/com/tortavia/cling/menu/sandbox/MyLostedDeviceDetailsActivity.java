/*
 * Fills the detail screen in two passes. onCreate reads lostId from the intent and, if a cached
 * map exists under TAG plus lostId, runs parseDetails, bindHeaderViews, buildRecordList and
 * refreshListView. Each onResume then requests the user profile and the found-device details with
 * one shared callback, which runs the same four steps on the UI thread. parseDetails writes the
 * header fields, totalCount and foundList; the other three steps read those to fill the header
 * views, dataList and the adapter.
 */
package com.tortavia.cling.menu.sandbox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.map.MapDetailListActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.ConnectionRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Shows one lost-device record, chosen by the lostId from the intent, with its found records. The
 * screen is filled from the cached response at creation, and each "lost/my?" response is cached,
 * parsed and shown.
 */
public class MyLostedDeviceDetailsActivity extends ClingFinalBaseActivity {

    /**
     * Also the LogUtil tag and the prefix of the cache key.
     */
    private final static String TAG = "MyLostedDeviceDetailsActivity";

    /**
     * Intent extra holding lostId as a long; if the bundle lacks it, getLong yields 0.
     */
    public static final String BUNDLE_KEY_SEARCHING_DEVICE_DETAIL_LOST_ID = "BUNDLE_KEY_SEARCHING_DEVICE_DETAIL_LOST_ID";
    /**
     * status, lostTime and clingId come from the "losts" object in parseDetails and are shown by
     * bindHeaderViews.
     */
    private int status = 0;
    private long lostTime = 0;
    private String clingId;

    private long lostId = 0;
    /**
     * From data.totalcount; refreshListView compares the row count with it to switch load-more on
     * or off.
     */
    private int totalCount;
    private int page = 1;

    /**
     * Cleared and refilled by parseDetails; buildRecordList turns it into dataList rows.
     */
    private ArrayList<ConnectionRecord> foundList;

    private TextView clingIdText;
    private TextView statusText;
    private TextView lostTimeText;

    private SimpleAdapter adapter = null; // the adapter for the load more
                                          // listview
    private String keys[] = {
            "lostid", "clingId", "foundState", "losttime"
    };
    private int viewIds[] = {
            R.id.Txtv_Searchingdevices_RecordUnit_TimeSpot, R.id.Txtv_Searchingdevices_RecordUnit_clingId,
            R.id.Txtv_Searchingdevices_RecordUnit_foundState
    };
    /**
     * Filled in place by buildRecordList; the adapter keeps this instance.
     */
    private List<Map<String, ?>> dataList = null;

    /**
     * Shared by the profile and details requests; only the map-based onResponse acts, and network
     * failures go to showNetworkError.
     */
    private ResponseListener callback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object tag) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object extraTag) {
            showNetworkError(extraTag);
        }

        // Runs on the callback's thread. Only responses whose URL starts with the server base plus
        // "lost/my?" are handled: cached first, then parsed, with view updates posted to the UI
        // thread. Other URLs are ignored but still return true.
        public boolean onResponse(UploadRequest request, HashMap<String, Object> responseMap) {
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "lost/my?")) {
                LogUtil.info(TAG, "map is " + responseMap.toString());
                cacheResponse(responseMap);
                parseDetails(responseMap);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindHeaderViews();
                        buildRecordList();
                        refreshListView();
                    }
                });
            }

            return true;
        }

        @Override
        public void onResponse(UploadRequest request, String responseBody) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    private Map<String, Object> toDataMap(ConnectionRecord record) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(keys[0], record.lostId);
        item.put(keys[1], record.clingId);
        item.put(keys[2], record.foundState);
        item.put(keys[3], record.lostTime);

        return item;
    }

    /**
     * The whole response is stored under cacheKey, so the next onCreate for the same lostId can
     * show it before the network replies.
     */
    private void cacheResponse(Map<String, Object> responseMap) {
        if (responseMap != null) {
            saveCache(cacheKey(), responseMap);
        }
    }

    /**
     * Expects data{totalcount, losts{losttime, status, clingid, founds[...]}}. Without "data",
     * nothing changes. foundList is cleared before "losts" is read, so a reply lacking "losts" or
     * with empty founds leaves no found records.
     */
    private void parseDetails(Map<String, Object> responseMap) {
        if (responseMap != null) {
            Map<String, Object> map = ClingCommonUtil.getMap(responseMap, "data");
            if (map != null) {
                totalCount = ClingCommonUtil.getInt(map, "totalcount");

                if (foundList != null) {
                    foundList.clear();
                }

                Map<String, Object> m = ClingCommonUtil.getMap(map, "losts");
                if (m != null) {
                    lostTime = ClingCommonUtil.getLong(m, "losttime");
                    status = ClingCommonUtil.getInt(m, "status");
                    clingId = ClingCommonUtil.getString(m, "clingid");

                    ArrayList<Map<String, Object>> founds = ClingCommonUtil.getList(m, "founds");
                    if (founds != null && founds.size() > 0) {
                        if (foundList == null) {
                            foundList = new ArrayList<ConnectionRecord>();
                        }

                        for (Map<String, Object> t : founds) {
                            ConnectionRecord cr = new ConnectionRecord(t);
                            foundList.add(cr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Views are looked up on each call; lostTime and status are shown as raw numbers.
     */
    private void bindHeaderViews() {

        clingIdText = (TextView) findViewById(R.id.txtv_searchingdevicerecordlist_clingid);
        lostTimeText = (TextView) findViewById(R.id.txtv_searchingdevicerecordlist_losttime);
        statusText = (TextView) findViewById(R.id.txtv_searchingdevicerecordlist_status);

        clingIdText.setText(clingId);
        lostTimeText.setText(Long.toString(lostTime));
        statusText.setText(Integer.toString(status));
    }

    /**
     * Does nothing while dataList is null, or empty with no adapter yet. Load-more is enabled only
     * while there are fewer rows than totalCount: 5 rows with totalcount 12 enables it, 12 rows
     * disables it, and a totalcount of 0 disables it.
     */
    private void refreshListView() {
        if (dataList != null && (dataList.size() > 0 || adapter != null)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();

            } else {
                LogUtil.info(TAG, "setSearchingDevicesRecordList: data list: " + dataList);
                if (dataList != null && dataList.size() > 0) {
                    adapter = new SimpleAdapter(this, dataList, R.layout.view_searchingdevices_recordunit, keys,
                            viewIds);
                    listView.setAdapter(adapter);
                }
            }

            if (dataList.size() >= totalCount) {
                listView.setPullLoadEnable(false);

            } else {
                listView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Leaves dataList untouched when foundList is null. An empty foundList clears existing rows,
     * and the list is created only when there is at least one record.
     */
    private void buildRecordList() {
        if (foundList != null) {
            int count = foundList.size();

            if (dataList != null) {
                dataList.clear();
            }

            for (int i = 0; i < count; i++) {
                Map<String, Object> map = toDataMap(foundList.get(i));
                if (dataList == null) {
                    dataList = new ArrayList<Map<String, ?>>();
                }

                dataList.add(map);
            }
        }
    }

    
    /**
     * Called on every onResume, so the details are fetched again each time the screen comes back.
     */
    private void registerCallback() {
        if (networkRequester != null) {
            loadUserProfile(callback);
            networkRequester.getFoundMyDeviceDetails(callback);
        }
    }

    /**
     * lostId 42 gives the key "MyLostedDeviceDetailsActivity42", so each lost record has its own
     * cache entry.
     */
    private String cacheKey() {
        return TAG + lostId;
    }

    @Override
    protected void initListView() {
        listView = (XListView) findViewById(R.id.xlistview_searchingdevicerecordlist_foundcontent);
    }

    @Override
    protected void initNavigationBar() {
        navigationBarView = (NavigationBarView) findViewById(R.id.NarBar_searchingdevicerecordlist_nav);
    }

    /**
     * Sends no request; it only resets page to 1 when there are no found records.
     */
    @Override
    protected void onLoadMore(boolean manually) {
        if (networkRequester != null) {
            if (foundList == null || foundList.size() <= 0) {
                page = 1;
            }
        }
    }

    @Override
    protected void onListItemClick(int position) {
        // Position 0 is not a data row, so position 1 maps to dataList[0]; clicks outside 1..size
        // are ignored. The record's lostId is passed as "daytime" with maptype 3.
        if (adapter != null && position > 0 && position <= dataList.size()) {
            Map recordMap = dataList.get(position - 1);
            ConnectionRecord record = new ConnectionRecord(recordMap);

            Bundle bundle = new Bundle();
            bundle.putInt("maptype", 3);
            bundle.putLong("daytime", record.lostId);

            startPage(MapDetailListActivity.class, bundle);
        }

    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(TAG);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                lostId = bundle.getLong(BUNDLE_KEY_SEARCHING_DEVICE_DETAIL_LOST_ID);
            }
        }

        // The title shows the numeric lostId.
        navigationBarView.setNavTitle(Long.toString(lostId));
        navigationBarView.setBackButtonVisible(true);

        // Shows cached details at once; the fresh reply requested in onResume overwrites them.
        Map<String, Object> cachedMap = loadCache(cacheKey());
        if (cachedMap != null && cachedMap.size() > 0) {
            parseDetails(cachedMap);
            bindHeaderViews();
            buildRecordList();
            refreshListView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCallback();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_searchingdevicerecordlist);
    }

}
