/*
 * Shows the user's overall trail totals from the local trail store, plus either a link to the
 * record list or a no-records message. On the first onResume it refills a queue of pending trail
 * keys and sends them to the server one request at a time. An entry without a GPS index uploads
 * its track points first, and the GPS reply may then send the trail itself. Each reply retires its
 * entry and starts the next upload. When nothing is left, the current page of the user's trail
 * list is requested and saved locally, and the totals are refreshed.
 */
package com.tortavia.cling.map;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public class MyTrailMainV2Activity extends ClingFinalBaseActivity {
    private static final String LOG_TAG = "MyTrailMainV2Activity";

    private TextView totalMilesText;
    private TextView sportCountText;
    private TextView sportSpeedText;
    private TextView sportTimeText;
    private TextView noListText;
    private TextView contentListText;
    private RelativeLayout startSportLayout;

    /**
     * Each entry is a key pair. [0] is the GPS upload index, where 0 means the track points are
     * not yet uploaded, and [1] is the trail's start time. updateSummary refills the list, and the
     * addtrail response retires the entry last sent.
     */
    private ArrayList<long[]> trailRecordsToUpload = new ArrayList<>();
    /** Position in trailRecordsToUpload of the entry whose upload is in flight. */
    private int uploadingIndex = 0;

    /**
     * Set when loadPage sends a list request and cleared in the trail list reply; while it is
     * true, loadPage only stops the dialog and list indicators instead of sending another request.
     */
    private Boolean isLoading = false;
    /**
     * Page asked for by loadPage and at the end of the upload chain; each trail list reply
     * overwrites it with the page number carried in req.extra.
     */
    private int pageIndex = 1;
    private final int pageSize = 50;
    /**
     * True until the first onResume has started the upload chain or the first page load, so later
     * resumes only refresh the totals and the upload queue.
     */
    private boolean pendingInitialLoad = true;

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_mytrailmainv2);
    }

    @Override
    protected void initNavigationBar() {
        this.navigationBar = (NavigationBarView) findViewById(R.id.NavBar_mytrailmainv2_nav);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lines below use navigationBar, which only initNavigationBar assigns in this class,
        // so that method must have run by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        this.navigationBar.showLeftButton(true);
        this.navigationBar.setNavTitle(R.string.Text_Map);
        initViews();
    }

    private View.OnClickListener onRecordListClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPage(MyTrailRecordListV2Activity.class);
        }
    };

    private View.OnClickListener onStartSportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPage(MyTrailStartV2Activity.class);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and also rebuilds the upload queue that uploadPendingTrails reads
        // next.
        updateSummary();
        if (this.pendingInitialLoad) {
            // When an upload was started, the page is not loaded here, because the upload reply
            // handlers request it once nothing more can be sent. In debug mode the page is also
            // loaded at once.
            boolean needUpload = uploadPendingTrails();
            LogUtil.debug(LOG_TAG, "bNeedtoUpload is " + needUpload);
            if (!needUpload || ClingCommonUtil.debugMode) {
                loadPage(this.pageIndex);
            }
            this.pendingInitialLoad = false;
        }
    }

    /**
     * Sends one trail list request for the current user, with pageSize entries, and its reply
     * arrives in requestCallback. With no requester, or while a request is running, it only stops
     * the waiting dialog and the refresh and load-more indicators.
     */
    private void loadPage(final int pageIndex) {
        synchronized (isLoading) {
            if (this.networkRequester == null || isLoading) {
                dismissWaitingDialog();
                stopLoadMore();
                stopRefresh();
            } else {
                isLoading = true;
                LogUtil.debug(LOG_TAG, "request page: " + pageIndex);
                this.networkRequester.getTrailListByUser(
                    AppState.getInstance().getCurrentUserId(),
                    pageIndex,
                    pageSize,
                    requestCallback
                );
            }
        }
    }

    private void initViews() {
        totalMilesText = (TextView) findViewById(R.id.txtv_mytrailmainv2_totalMiles_value);
        sportCountText = (TextView) findViewById(R.id.txtv_mytrailmainv2_content_sportCount_value);
        sportSpeedText = (TextView) findViewById(R.id.txtv_mytrailmainv2_content_sportSpeed_value);
        sportTimeText = (TextView) findViewById(R.id.txtv_mytrailmainv2_content_sportTime_value);
        noListText = (TextView) findViewById(R.id.txtv_mytrailmainv2_NoList);
        contentListText = (TextView) findViewById(R.id.txtv_mytrailmainv2_ContentList);
        startSportLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailmainv2_startSport);

        contentListText.setOnClickListener(onRecordListClick);
        startSportLayout.setOnClickListener(onStartSportClick);
    }

    private void updateSummary() {
        TrailRecordDao.TrailStats stats = TrailRecordDao.queryOverallStats();
        CheckBox previousMode = (CheckBox) findViewById(R.id.activity_mytrailmainv2_checkbox_using_last_sport_type);
        // When queryOverallStats returns null, the four total fields keep whatever text they
        // already had.
        if (stats != null) {
            sportCountText.setText(String.valueOf(stats.count));
            sportTimeText.setText(DateUtil.formatDuration(stats.totalDuration));
            sportSpeedText.setText(TimeUtils.formatSignedMinSec(stats.averagePace));
            // The summed run distance is divided by 1000 before formatting, so 12500 is shown as
            // the formatted form of 12.5.
            totalMilesText.setText(ClingCommonUtil.formatNumber(stats.totalRunDistance / 1000.0f));
        }

        // The queue is emptied and then refilled by loadUnuploadedRecords, which receives it as
        // the list to fill, so no entry from an earlier call survives.
        if (this.trailRecordsToUpload != null && this.trailRecordsToUpload.size() > 0) {
            this.trailRecordsToUpload.clear();
        }
        ArrayList<ActivityRecord> pendingRecords = TrailRecordDao.loadUnuploadedRecords(this.trailRecordsToUpload);
        if (pendingRecords != null && pendingRecords.size() > 0) {
            contentListText.setVisibility(View.VISIBLE);
            noListText.setVisibility(View.GONE);
        } else {
            noListText.setVisibility(View.VISIBLE);
            contentListText.setVisibility(View.GONE);
            // With no pending records, the last-sport-type preference is switched off.
            ClingSharedPreferenceUtil.getInstance().setMapUsingLastSportType(false);
        }

    }

    /**
     * Starts at most one upload request, for the first entry that has something to send, and
     * returns right after it. The response handlers continue the chain. Returns false when the
     * list is empty or when it walked every entry without sending anything.
     */
    private boolean uploadPendingTrails() {
        LogUtil.debug(LOG_TAG, "mArrTrailRecordNeedtoUpload.size() is " + this.trailRecordsToUpload.size());
        if (this.trailRecordsToUpload.size() <= 0) {
            return false;
        }

        for (int i = 0; i < this.trailRecordsToUpload.size(); ++i) {
            final long[] arrTrailRecords = this.trailRecordsToUpload.get(i);
            LogUtil.debug(LOG_TAG, "position 01 nGPSUploadIndex:%d, starttime:%d", Long.valueOf(arrTrailRecords[0]),
                Long.valueOf(arrTrailRecords[1]));

            // GPS index 0 means the track points stored under this start time are sent first. An
            // entry with an empty point list is skipped but stays in the queue.
            if (arrTrailRecords[0] == 0) {
                long startTime = arrTrailRecords[1];
                LogUtil.debug(LOG_TAG, "lStarttime is " + startTime);
                ArrayList<TrackPoint> mArrGpsDataUpload = ClingDatabase.getInstance().getGpsInfoByLocal(startTime);
                LogUtil.debug(LOG_TAG, "arrGpsDataUpload.size() is " + mArrGpsDataUpload.size());
                if (mArrGpsDataUpload.size() > 0) {
                    // The timestamp of the last stored point is sent as the track's end time.
                    TrackPoint lastGpsData = mArrGpsDataUpload.get(mArrGpsDataUpload.size() - 1);
                    long lLasttime = lastGpsData.timeStamp;
                    // uploadingIndex is set before the request so that the reply handler retires
                    // this entry. Example: for queue [{0, t1}, {7, t2}] where t1 has no stored
                    // points, the loop passes index 0, sends the trail loaded for t2 with GPS
                    // index 7, and leaves uploadingIndex at 1.
                    this.uploadingIndex = i;
                    this.networkRequester.uploadGpsInfo(AppState.getInstance().getCurrentUserId(), startTime, lLasttime, mArrGpsDataUpload, requestCallback);
                    return true;
                }
            } else {
                // A non-zero GPS index means only the trail record is sent, loaded by start time
                // and that index. A null record is skipped and left in the queue.
                ActivityRecord trailRecord =
                    TrailRecordDao.loadRecord(arrTrailRecords[1], (int) arrTrailRecords[0]);
                if (trailRecord != null) {
                    LogUtil.debug(LOG_TAG, "position 00 " + trailRecord.toString());
                    this.uploadingIndex = i;
                    this.networkRequester.uploadTrailData(trailRecord, requestCallback);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the replies to the three request kinds this activity sends, and tells them apart by
     * URL prefix: the trail list, the GPS point upload and the trail upload.
     */
    private ResponseListener requestCallback = new ResponseListener() {
        @Override
        public boolean onResponse(final UploadRequest req, HashMap<String, Object> map) {
            // For the trail list reply, the indicators stop at once, while parsing and saving run
            // on the UI thread.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                MyTrailMainV2Activity.this.dismissWaitingDialog();
                MyTrailMainV2Activity.this.stopRefresh();
                MyTrailMainV2Activity.this.stopLoadMore();
                MyTrailMainV2Activity.this.updateRefreshTime();
                synchronized (isLoading) {
                    LogUtil.debug(LOG_TAG, "map is " + map.toString());
                    final Map dataMap = ClingCommonUtil.getMap(map, "data");
                    if (dataMap != null) {
                        MyTrailMainV2Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int totalCount = ClingCommonUtil.getInt(dataMap, "totalcount");
                                LogUtil.debug(LOG_TAG, "mnTrailRecordCount is " + totalCount);
                                if (req != null && req.extra != null) {
                                    // The page number echoed in req.extra replaces pageIndex, so
                                    // the next list request from the upload chain asks for this
                                    // same page.
                                    MyTrailMainV2Activity.this.pageIndex = (Integer) ClingCommonUtil.cast(req.extra);
                                }
                                if (totalCount > 0) {
                                    ArrayList<Map<String, Object>> rawTrails = ClingCommonUtil.getMapList(dataMap, "trail");
                                    if (rawTrails != null && rawTrails.size() > 0) {
                                        for (int i = 0; i < rawTrails.size(); ++i) {
                                            Map trailInfo = rawTrails.get(i);
                                            if (trailInfo != null) {
                                                ActivityRecord serverRecord = new ActivityRecord(trailInfo);
                                                // Each server trail is written to the local store
                                                // with saveRecord(record, false). After the loop,
                                                // updateSummary rebuilds the totals and the upload
                                                // queue from that store.
                                                TrailRecordDao.saveRecord(serverRecord, false);
                                                LogUtil.debug(LOG_TAG, "savetrailrecord");
                                            }
                                        }
                                    }
                                    updateSummary();
                                }
                            }
                        });
                    }
                    // isLoading is cleared as soon as the runnable is posted, before the records
                    // are saved, so a new loadPage can start while that work is still queued.
                    isLoading = false;
                }
            } else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                LogUtil.debug(LOG_TAG, "Upload GPSInfo is responsed");
                LogUtil.debug(LOG_TAG, "map is " + map.toString());
                // data is cast straight from the reply map. When it is absent, no GPS id is stored
                // and the entry is still retired below.
                Map data = (Map) map.get("data");
                // Becomes true only when an addtrail request went out. In that case the entry
                // stays queued until the addtrail reply removes it.
                boolean trailSent = false;
                if (data != null) {
                    int gpsid = ClingCommonUtil.getInt(data, "id");
                    long starttime = ClingCommonUtil.getLong(data, "starttime");
                    ClingCommonUtil.getLong(data, "endtime");
                    // An id above 0 means the server accepted the points. Otherwise a debug toast
                    // is shown and the chain moves on.
                    if (gpsid > 0) {
                        ClingDatabase db = ClingDatabase.getInstance();
                        // If a local trail already carries this GPS id, the local copy is deleted
                        // by start time. Otherwise the id is stored against the start time, and
                        // the trail is submitted when updateTrailGpsId allows it.
                        if (db.hasTrailRecord(gpsid)) {
                            dbgToast("remove: " + starttime);
                            db.deleteTrailRecord(-1, starttime);
                        } else {
                            db.updateGpsId(gpsid, starttime);
                            if (TrailRecordDao.updateTrailGpsId(gpsid, starttime)) {
                                dbgToast("gpsid: " + gpsid);
                                ActivityRecord record = TrailRecordDao.loadRecord(starttime, gpsid);
                                if (record != null) {
                                    MyTrailMainV2Activity.this.networkRequester.uploadTrailData(record, requestCallback);
                                    trailSent = true;
                                }
                            }
                        }
                    } else {
                        dbgToast("gpsid failed");
                    }
                }
                if (!trailSent) {
                    // No addtrail reply follows for this entry, so it leaves the queue here.
                    MyTrailMainV2Activity.this.trailRecordsToUpload.remove(MyTrailMainV2Activity.this.uploadingIndex);
                    // When nothing else can be sent, the current page is requested through the
                    // requester directly rather than through loadPage, so isLoading is not set for
                    // this request.
                    if (!uploadPendingTrails()) {
                        MyTrailMainV2Activity.this.networkRequester.getTrailListByUser(
                            AppState.getInstance().getCurrentUserId(),
                            MyTrailMainV2Activity.this.pageIndex,
                            MyTrailMainV2Activity.this.pageSize,
                            requestCallback
                        );
                    }
                }
            } else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token")) {
                LogUtil.debug(LOG_TAG, "makesport is responsed");
                LogUtil.debug(LOG_TAG, "map is " + map.toString());
                // The entry last sent is taken as the trail this response confirms. It is deleted
                // locally and removed from the queue.
                TrailRecordDao.deleteRecord(
                    MyTrailMainV2Activity.this.trailRecordsToUpload.get(MyTrailMainV2Activity.this.uploadingIndex)[1]);
                MyTrailMainV2Activity.this.trailRecordsToUpload.remove(MyTrailMainV2Activity.this.uploadingIndex);

                // This is the same end of the chain as after a GPS reply: with nothing left to
                // send, the current trail list page is requested.
                if (!uploadPendingTrails()) {
                    // currentError holds the current user id, which is passed as the first
                    // argument.
                    int currentError = AppState.getInstance().getCurrentUserId();
                    MyTrailMainV2Activity.this.networkRequester.getTrailListByUser(
                        currentError,
                        MyTrailMainV2Activity.this.pageIndex,
                        MyTrailMainV2Activity.this.pageSize,
                        requestCallback
                    );
                }
            }
            return true;
        }


        @Override
        public void onResponse(UploadRequest req, String result) {

        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object result) {
            // Only a toast is shown. The upload queue and isLoading are left unchanged, and no
            // further upload or list request is made.
            MyTrailMainV2Activity.this.showErrorToast(result);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse httpResp) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object result) {

        }
    };
}
