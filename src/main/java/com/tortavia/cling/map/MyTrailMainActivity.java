/*
 * Shows the user's recorded trails in a pager whose three pages are a record list, a map detail
 * page and a welcome page for users without records. onCreate inflates the pages, fills recordList
 * from TrailRecordDao and picks the list or welcome page. Pull-to-refresh and load-more call
 * requestPage. The server's trail reply is saved through TrailRecordDao and then re-read into
 * recordList before setPage redraws. The same ResponseListener drives an upload chain: a GPS
 * upload reply returns an id that triggers a sports-data upload. Each makesport reply then drops
 * the head of trailsToUpload and either uploads the next entry or reloads the list. loadingFlag,
 * guarded by loadingLock, keeps requestPage to one list request in flight.
 */
package com.tortavia.cling.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.RefreshablePagerAdapter;
import com.tortavia.cling.adapter.TrailRecordAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

@Deprecated
public class MyTrailMainActivity extends ClingFinalBaseActivity{
    /**
     * Used as the log tag and also, in onCreate, as the tag under which the list view keeps its
     * last refresh time.
     */
    private static final String logTag = "MyTrailMainActivity";
    /**
     * Kept from onCreate so the detail page's MapView can be created later in setupPage with the
     * same saved state.
     */
    private Bundle savedState = null;
    /**
     * Set once the detail MapView has had onCreate called; onPause, onResume and onDestroy forward
     * to the map only while it is true.
     */
    private boolean mapCreated = false;

    private AMap aMap = null;
    private List<View> pageViews = null;
    private RefreshablePagerAdapter pageAdapter = null;
    /**
     * One of the ViewPage constants; it starts on the welcome page and is reassigned by onCreate,
     * by each trail-list reply and by the back button.
     */
    private int pageIndex = ViewPageWelcomeBeginner;
    /**
     * Each entry is {gpsId, startTime}; a gpsId of 0 means the track points still need uploading.
     * It is filled by loadUnuploadedRecords in onCreate and drained from index 0 by the makesport
     * reply.
     */
    private ArrayList<long[]> trailsToUpload = new ArrayList<long[]>();
    private ClingViewPager viewPager = null;
    private boolean enabled=true;
    private Button beginnerStartButton = null;
    private Button beginTrailButton = null;
    private TextView totalDistanceView = null;
    private TextView calorieView = null;
    private TextView durationView = null;
    private TextView paceView = null;
    private MapView mapView = null;
    /**
     * Total trail count reported by the server. setupRecordPage compares it with recordList.size()
     * to decide whether load-more stays on, and it stays 0 until the first list reply.
     */
    private int trailRecordCount = 0;

    /**
     * Inflated in this order, so each index equals the matching page constant: list 0, detail 1,
     * welcome 2.
     */
    public static final int[] ViewsMyTrainMainPageResID = new int[] {
            R.layout.view_mytrail_recordlist,
            R.layout.view_mytrail_recorddetail,
            R.layout.view_mytrail_welcome
    };


    private TrailRecordAdapter recordListAdapter = null;
    private List<Map<String, ?>> recordList = new ArrayList<Map<String, ?>>();
    /**
     * Handed to TrailRecordAdapter together with recordViewIds; both arrays have three entries,
     * and lStartTime appears twice.
     */
    private String[] recordKeys = new String[] {
            "lStartTime",
            "fDistance",
            "lStartTime"
    };
    private int[] recordViewIds = new int[] {
            R.id.Txtv_MyTrailRecord_RecordUnitTimeSpot,
            R.id.Txtv_MyTrailRecord_RecordUnitDistance,
            R.id.Txtv_MyTrailRecord_RecordUnitTimeInterval
    };

    private Set<SportActivity> pendingTrails = null;
    /**
     * Holds the raw trail maps from the latest list reply; each one is also written to
     * TrailRecordDao.
     */
    private ArrayList<Map<String, Object>> trailDataList = null;
    /**
     * Set by onListItemClick and cleared when back is pressed on the detail page.
     */
    private Map<String, Object> selectedRecord = null;
    public static final int ViewPageTrailRecordList = 0;
    public static final int ViewPageTrailRecordDetail = 1;
    public static final int ViewPageWelcomeBeginner = 2;
    /**
     * Values stored under nLocalorWeb. IsLocal means the record's start time is still in an upload
     * queue; UpdatedbyWeb means it is not.
     */
    public static final int RecordFlag_IsLocal = 0;
    public static final int RecordFlag_UpdatedbyWeb = 1;

    /**
     * Last server page loaded. onLoadMore asks for currentPage + 1, and only the list reply
     * changes this value.
     */
    private int currentPage = 1;
    private final int pageSize = 50;
    /**
     * True while a list request started by requestPage is outstanding. It is set and cleared only
     * under loadingLock, by requestPage and by both the success and failure handlers.
     */
    private Boolean loadingFlag = false;
    private final Object loadingLock = new Object();

    /**
     * Shared by every request this activity makes, with replies told apart by URL prefix, so a new
     * request type needs its own branch in both onResponse and onNetworkFailed.
     */
    private ResponseListener responseListener = new ResponseListener()
    {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result)
        {

            // Trail-list reply. The refresh and load-more indicators and the waiting dialog are
            // closed first, whether or not data came back.
            if (request.url.startsWith (ClingNetWorkService.mServerBaseUrl + "data/trail?access_token"))
            {
                stopListRefresh();
                stopLoadMore();
                updateRefreshTime();
                dismissWaitingDialog();

                synchronized(loadingLock)
                {
                    LogUtil.debug(logTag, "map is " + result.toString());
                    // A reply without a data map leaves the pages untouched but still clears
                    // loadingFlag below.
                    final Map<Object, Object> data = (Map<Object, Object>)result.get ("data");

                    if (data != null)
                    {
                        // List and page state change on the UI thread. loadingFlag is cleared
                        // right after posting, before this runnable has run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                trailRecordCount = ClingCommonUtil.getInteger(data, "totalcount");
                                LogUtil.debug(logTag, "mnTrailRecordCount is "+ trailRecordCount);

                                // check if the page index changed.
                                if (request != null && request.extra != null)
                                {
                                    // When present, request.extra is unwrapped as an Integer and
                                    // becomes the new currentPage.
                                    currentPage = (Integer)ClingCommonUtil.unwrapValue(request.extra);
                                }

                                // A total of 0 shows the welcome page. Otherwise each returned
                                // trail is saved locally and the list is rebuilt from the
                                // database, not from the reply.
                                if (trailRecordCount > 0)
                                {
                                    pageIndex = ViewPageTrailRecordList;

                                    trailDataList = ClingCommonUtil.getMapList (data, "trail");
                                    for (int nIndex =0; nIndex<trailDataList.size(); nIndex++)
                                    {
                                        Map<String, Object> mapda = trailDataList
                                                .get (nIndex);
                                        if (mapda != null)
                                        {
                                            LogUtil.debug(logTag, "mapda is " + mapda.toString());
                                            // Each server trail is turned into an ActivityRecord
                                            // and inserted with the final flag false, using the
                                            // SportActivity's totalSleepTime and wakeUpTimes
                                            // fields for the middle arguments.
                                            SportActivity sport = new SportActivity(mapda);
                                            ActivityRecord actrord = new ActivityRecord(sport);
                                            TrailRecordDao.insertRecord(actrord, (int)sport.totalSleepTime, sport.wakeUpTimes, false);
                                            LogUtil.debug(logTag, "savetrailrecord");
                                        }
                                    }
                                    // This local list only collects entries for the nLocalorWeb
                                    // flags in buildRecordMap; the trailsToUpload field used by
                                    // the upload chain is left unchanged.
                                    ArrayList<long[]> trailsToUpload = new ArrayList<long[]>();
                                    // Cleared and refilled in place because the adapter holds this
                                    // same list object, and setupRecordPage only calls
                                    // notifyDataSetChanged once the adapter exists.
                                    recordList.clear();

                                    ArrayList<ActivityRecord> records = TrailRecordDao.loadUnuploadedRecords(trailsToUpload);
                                    if (null != records && records.size() > 0)
                                    {
                                        for (int i = 0; i < records.size(); i++) {
                                            ActivityRecord record = records.get(i);
                                            Map<String, Object> map = buildRecordMap(record, trailsToUpload);
                                            recordList.add(map);
                                        }
                                    }
                                    LogUtil.debug(logTag, "mRecordList.size is " + recordList.size());
                                }
                                else
                                {
                                    pageIndex = ViewPageWelcomeBeginner;
                                }

                                LogUtil.debug(logTag, "mnViewPageIndex01 is " + pageIndex);
                                // setPage also refreshes the adapter and checks load-more again
                                // against the new trailRecordCount.
                                setPage(pageIndex);
                           }
                        });
                    }
                    loadingFlag = false;
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token"))
            {
                LogUtil.debug(logTag, "Upload GPSInfo is responsed");
                LogUtil.debug(logTag, "map is " + result.toString());
                // GPS upload reply: the returned id and start time link the server entry to the
                // local trail.
                Map<String, Object> mapdata = (Map<String, Object>) result.get ("data");
                if (mapdata != null) {
                    int mnGPSID = ClingCommonUtil.getInteger(mapdata, "id");
                    long lStarttime = ClingCommonUtil.getLong(mapdata, "starttime");
                    long lEndtime = ClingCommonUtil.getLong(mapdata, "endtime");

                    // A positive id is stored in both ClingDatabase and TrailRecordDao, keyed by
                    // start time. The summary is then loaded with that id and sent as sports data,
                    // and its makesport reply continues the chain.
                    if (mnGPSID > 0)
                    {
                        //根据starttime和mySQLTrailID找到对应的那一条记录。
                        ClingDatabase clingdb = ClingDatabase.getInstance();
                        clingdb.updateGpsId(mnGPSID, lStarttime);
                        TrailRecordDao.updateTrailGpsId(mnGPSID, lStarttime);

                        String strGPSID = "mnGPSID is " + mnGPSID;
                        dbgToast(strGPSID);

                        SportActivity sportdata = TrailRecordDao.loadSummary(lStarttime, mnGPSID);
                        if (sportdata != null)
                        {
                            LogUtil.debug(logTag, "position 02 " + sportdata.toString());
                            networkRequester.uploadSportsData(sportdata, responseListener);
                        }
                    }
                    else
                    {
                        // Without a usable id no sports data is sent, so no makesport reply
                        // arrives to advance trailsToUpload.
                        dbgToast("gpsid failed");
                    }
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/makesport?access_token"))
            {
                LogUtil.debug(logTag, "makesport is responsed");
                LogUtil.debug(logTag, "map is " + result.toString());
                // The head of trailsToUpload is taken to be the trail just uploaded, so its local
                // record is deleted by start time and the entry removed. get(0) throws on an empty
                // queue.
                TrailRecordDao.deleteRecord(trailsToUpload.get(0)[1]);
                trailsToUpload.remove(0);

                // reload the list once nothing is left to upload
                if (!uploadPendingGps()) {
                    // The value of getCurrentUserId is passed as the user id, as in the other requests
                    // here.
                    int userid = AppState.getInstance().getCurrentUserId();
                    // Runs once the queue is empty. This call bypasses requestPage, so loadingFlag
                    // is not set for it.
                    networkRequester.getTrailListByUser(userid, currentPage, pageSize, responseListener);
                }
            }

            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object errorHandler)
        {
        }

        // Only a failed list request resets the indicators and loadingFlag. Every failure shows an
        // error toast, and a failed upload leaves its trailsToUpload entry in place.
        @Override
        public void onNetworkFailed(UploadRequest request, Object errorHandler)
        {
            final UploadRequest uploadrequest = request;
            LogUtil.debug(logTag, "onNetworkFailed is in and the reqUrl is " + uploadrequest.url);
            if (uploadrequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token"))
            {
                stopListRefresh();
                stopLoadMore();
                updateRefreshTime();
                dismissWaitingDialog();
                synchronized(loadingLock)
                {
                    loadingFlag = false;
                }
            }
            showErrorToast(errorHandler);
        }
    };

    /**
     * Shared by the list page's begin button and the welcome page's start button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewTrail();
        }
    };


    /**
     * Copies an ActivityRecord into the map that the list adapter and onListItemClick read.
     * nLocalorWeb is IsLocal only if some queue entry's start time (index 1) equals the record's.
     * For example, with queue [{0, 1000}] a record starting at 1000 is local, while one starting
     * at 2000, or any record when the queue is empty, is UpdatedbyWeb.
     */
    private Map<String, Object> buildRecordMap(ActivityRecord ar, ArrayList<long[]> trailsToUpload) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lStartTime", ar.startTime);
        map.put("lEndTime", ar.endTime);
        map.put("fDistance", ar.distance);
        map.put("fCalories", ar.calories);
        map.put("nGPSID", ar.gpsId);
        map.put("fPace", ar.pace);

        boolean isLocal = false;
        if (trailsToUpload.size() > 0) {
            for (int i=0; i<trailsToUpload.size(); i++) {
                long[] mids = trailsToUpload.get(i);
                if (ar.startTime == mids[1]) {
                    // still waiting to be uploaded
                    isLocal = true;
                    break;
                }
            }
            if (isLocal == true) {
                map.put("nLocalorWeb", RecordFlag_IsLocal);
            } else {
                map.put("nLocalorWeb", RecordFlag_UpdatedbyWeb);
            }
        } else {
            map.put("nLocalorWeb", RecordFlag_UpdatedbyWeb);
        }



        return map;
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_mytrailmain);
    }

    /**
     * Inflates one parentless view per layout in ViewsMyTrainMainPageResID, clearing the list
     * first so that indexes match the page constants.
     */
    private void inflatePages(List<View> pageViews) {
        pageViews.clear();
        for (int i=0; i < ViewsMyTrainMainPageResID.length; i+=1) {
            View pageView = LayoutInflater.from(this).inflate(ViewsMyTrainMainPageResID[i], null);
            pageViews.add(pageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages must exist before super.onCreate, since initListView reads
        // pageViews.get(ViewPageTrailRecordList) and would fail on an empty list if it runs there.
        pageViews = new ArrayList<View>();
        inflatePages(pageViews);

        super.onCreate(savedInstanceState);

        LogUtil.trace(logTag);
        savedState = savedInstanceState;

        LogUtil.debug(logTag, "mPageList.size is "+pageViews.size());

        // refreshListView must already be set by initListView at this point.
        refreshListView.setLastUpdateTag(logTag);

        // The pager has to exist before setPage, which calls viewPager.setCurrentItem.
        setupViewPager();

        // Fills the trailsToUpload field in the same call, giving the makesport reply the queue it
        // drains.
        ArrayList<ActivityRecord> records = TrailRecordDao.loadUnuploadedRecords(trailsToUpload);

        if (null != records && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                Map<String, Object> map = buildRecordMap(records.get(i), trailsToUpload);
                recordList.add(map);
            }
            pageIndex = ViewPageTrailRecordList;
            LogUtil.debug(logTag, "mnViewPageIndex in oncreate is " + pageIndex);
        } else {
            LogUtil.debug(logTag, "no Local Records");
            pageIndex = ViewPageWelcomeBeginner;
            LogUtil.debug(logTag, "mnViewPageIndex in oncreate is " + pageIndex);
        }

        // setPage binds the chosen page's views and, on the list page, creates the adapter over
        // recordList.
        setPage(pageIndex);
    }

    /**
     * Through this method at most one list request runs at a time. If one is in flight or there is
     * no requester, it only closes the list's refresh and load-more indicators so they stop
     * spinning.
     */
    private void requestPage(int page_index) {
        synchronized(loadingLock)
        {
            if(networkRequester != null && loadingFlag == false)
            {
                loadingFlag = true;

                LogUtil.debug(logTag, "request page: " + page_index);
                int userid = AppState.getInstance().getCurrentUserId();
                networkRequester.getTrailListByUser(userid, page_index, pageSize, responseListener);
            }
            else
            {
                stopListRefresh();
                updateRefreshTime();
                stopLoadMore();
            }
        }
    }

    /**
     * Moves the pager first, then binds that page's views; the detail case does nothing here.
     */
    private void setPage(int pageIndex) {
        LogUtil.debug(logTag, "setpage pageindex is " + pageIndex);
        viewPager.setCurrentItem(pageIndex);

        switch (pageIndex){
            case ViewPageTrailRecordList:
                setupRecordPage();
                break;
            case ViewPageTrailRecordDetail:
                break;
            case ViewPageWelcomeBeginner:
                setupBeginnerPage();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter is created once over recordList itself, and later calls only notify it. An empty
     * recordList leaves any existing adapter untouched.
     */
    private void setupRecordPage() {
        setupPage(ViewPageTrailRecordList);
        navigationBar.setNavBgAlpha(1.0f);
        navigationBar.setNavTitle(R.string.Txt_MyTrailMain_NavbarMyRecordTitle);
        navigationBar.setNavButtonsVisible(true);

        beginTrailButton.setOnClickListener(clickListener);
        if (null != recordList && recordList.size() > 0) {
            if (null == recordListAdapter) {
                LogUtil.debug(logTag, "setTrailRecordList: data list: " + this.recordList);
                if (recordList != null && recordList.size() > 0) {
                    recordListAdapter = new TrailRecordAdapter(this, recordList,
                            R.layout.view_mytrailrecord_recordunit, this.recordKeys,
                            this.recordViewIds);
                    refreshListView.setAdapter(recordListAdapter);
                }
            } else {
                recordListAdapter.notifyDataSetChanged();
            }
        }

        // allow loading more only while the server has more records than shown
        if (recordList.size() >= trailRecordCount)
        {
            // For example, 50 records shown of a total of 120 keeps load-more on. Before any reply
            // the total is 0, so load-more is off.
            refreshListView.setPullLoadEnable(false);
        }
        else
        {
            refreshListView.setPullLoadEnable(true);
        }
    }

    /**
     * Binds the welcome page's start button to the shared click listener.
     */
    private void setupBeginnerPage() {
        setupPage(ViewPageWelcomeBeginner);
        navigationBar.setNavTitle(R.string.Txt_MyTrailMain_NavbarMyTrailTitle);

        beginnerStartButton.setOnClickListener(clickListener);
    }

    /**
     * Looks up a page's views in pageViews by page constant. The list case reassigns
     * refreshListView to the same view that initListView finds.
     */
    private void setupPage(int pageId) {
        switch (pageId){
            case ViewPageTrailRecordList:
                beginTrailButton = (Button)pageViews.get(ViewPageTrailRecordList).findViewById(R.id.Btn_MyTrailMain_BeginTrail);
                refreshListView = (XListView)pageViews.get(ViewPageTrailRecordList).findViewById(R.id.Lstv_MyTrailMain_RecordList);

                break;
            case ViewPageTrailRecordDetail:
                mapView = (MapView)pageViews.get(ViewPageTrailRecordDetail).findViewById(R.id.Mapv_MyTrailMain_RecordDetailMap);
                // The MapView is created at most once per activity, which is the state the
                // lifecycle methods check through mapCreated.
                if (!mapCreated) {
                    mapView.onCreate(savedState);
                    if(aMap == null) {
                        aMap = mapView.getMap();
                    }
                    mapCreated = true;
                }

                totalDistanceView = (TextView)pageViews.get(ViewPageTrailRecordDetail).findViewById(R.id.Txtv_MyTrailMain_RecordDetailTotalDisNum);
                calorieView = (TextView)pageViews.get(ViewPageTrailRecordDetail).findViewById(R.id.Txtv_MyTrailMain_RecordDetailCalNum);
                durationView = (TextView)pageViews.get(ViewPageTrailRecordDetail).findViewById(R.id.Txtv_MyTrailMain_RecordDetailTimeNum);
                paceView = (TextView)pageViews.get(ViewPageTrailRecordDetail).findViewById(R.id.Txtv_MyTrailMain_RecordDetailPaceNum);
                break;
            case ViewPageWelcomeBeginner:
                beginnerStartButton = (Button)pageViews.get(ViewPageWelcomeBeginner).findViewById(R.id.Btn_MyTrailMain_BeginnerStart);
                break;
            default:
                break;
        }
    }

    /**
     * setScrollable(false) is applied so that page changes come from setPage.
     */
    private void setupViewPager() {
        LogUtil.debug(logTag, "getViewPager is in");
        viewPager = (ClingViewPager) findViewById(R.id.Vpage_MyTrailMain_Container);
        viewPager.removeAllViews();
        viewPager.setScrollable(false);
        pageAdapter = new RefreshablePagerAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
    }

    @Override
    protected void onLoadMore(boolean footerNeedShow) {
        if(networkRequester != null)
        {
            requestPage(currentPage + 1);
        }
    }

    @Override
    protected void onRefresh() {
        if (networkRequester != null) {
            requestPage(1);

            if (refreshListView != null) {
                refreshListView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    protected void onListItemClick(int nIndex) {
        // list position 0 is the header
        if (nIndex > 0) {
            selectedRecord = (Map<String, Object>) (recordList.get(nIndex - 1));
            ActivityRecord record = new ActivityRecord(selectedRecord);
            ImageCacheManager.getInstance().currentTrail = record;

            if (ClingCommonUtil.getInteger(selectedRecord,
                    "nLocalorWeb") == RecordFlag_IsLocal) {
                ImageCacheManager.getInstance().loading = true;
            } else {
                ImageCacheManager.getInstance().loading = false;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("maptype", MapDetailListActivity.MAP_DETAIL_PAGE_TYPE_TRACK);
            bundle.putLong("daytime", record.startTime);
            this.startPage(MapDetailListActivity.class, bundle);
        }
    }

    /**
     * Saves the list position before leaving. The toasts only report which map
     * refreshGoogleMapFlag selects.
     */
    protected void startNewTrail() {
        pageAnimateToLeft();

        saveListPosition();

        if (ClingCommonUtil.refreshGoogleMapFlag())
        {
            dbgToast("using google map");
        }
        else
        {
            dbgToast("using amap");
        }

        startPage(MyTrailStartActivity.class);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView)pageViews.get(ViewPageTrailRecordList).findViewById(R.id.Lstv_MyTrailMain_RecordList);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.Nbar_MyTrailMain_Navigationbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView lifecycle calls are forwarded only after setupPage has created the map.
        if (mapCreated) {
            mapView.onDestroy();
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapCreated) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapCreated)
        {
            mapView.onResume();
        }
        LogUtil.debug(logTag, "onResume is in");
    }

    @Override
    protected void onNavBackClicked() {
        LogUtil.debug(logTag, "onNavLeftBtnClicked mnViewPageIndex is " + pageIndex);

        // Leaves the activity unless the detail page is showing, in which case it goes back to the
        // list page and clears the selection.
        if (ViewPageTrailRecordDetail != pageIndex )
        {
            goBack();
        }
        else
        {
            selectedRecord = null;
            pageIndex = ViewPageTrailRecordList;

            setPage(pageIndex);
        }
    }

    /**
     * Uploads the head of trailsToUpload and returns true whenever the queue is non-empty. An id
     * of 0 uploads the stored track points, and the reply supplies the id. A non-zero id goes
     * straight to the sports-data upload. True is returned even when nothing is sent (no points or
     * no summary), which skips the list reload in the makesport branch.
     */
    private boolean uploadPendingGps() {
        String logHead = logTag;
        LogUtil.debug(logHead, "mArrTrailRecordNeedtoUpload.size() is " + trailsToUpload.size());
        boolean rosponset = false;
        if (trailsToUpload.size() > 0) {
            long[] lStarttimes = trailsToUpload.get(0);
            LogUtil.debugFormat(logHead, "position 01 nGPSUploadIndex:%d, starttime:%d",lStarttimes[0], lStarttimes[1]);
            if (lStarttimes[0] == 0) {
                //文件没有上传过。用starttime调出arrdata上传。
                long lStarttime = lStarttimes[1];
                LogUtil.debug(logHead, "lStarttime is " + lStarttime);
                ClingDatabase database = ClingDatabase.getInstance();
                ArrayList<TrackPoint> arrGpsDataUpload = database.getGpsInfoByLocalId(database.getReadableDatabase(), lStarttime);
                LogUtil.debug(logHead,"arrGpsDataUpload.size() is "+arrGpsDataUpload.size());
                if (arrGpsDataUpload.size() > 0) {
                    // The last point in the returned list supplies the end time sent with the
                    // upload.
                    long lEndtime = arrGpsDataUpload.get(arrGpsDataUpload.size() - 1).timeStamp;
                    int lastUserId = AppState.getInstance().getCurrentUserId();
                    networkRequester.uploadGpsInfo(lastUserId, lStarttime, lEndtime, arrGpsDataUpload, responseListener);
                }
            } else {
                //有gpsid，已经上次成功，用nGPSID调用上传。
                SportActivity sportData = TrailRecordDao.loadSummary(lStarttimes[1], (int)lStarttimes[0]);
                if (sportData != null)
                {
                    LogUtil.debug(logHead, "position 00 " + sportData.toString());
                    networkRequester.uploadSportsData(sportData, responseListener);
                }
            }
            rosponset = true;
        }
        return rosponset;
    }
}
