/*
 * Lists the user's trail records from the local trail store, grouped under day header rows that
 * carry distance and pace, and opens a pager on the tapped record. Pages of trails are fetched
 * from the server for the current user, and each trail is saved locally. The whole list is then
 * reloaded from the store rather than taken from the reply. insertDateHeaders builds the header
 * rows, updateListView passes the result to RecordAdapter, and its view holder draws either a
 * header or a record row. Pull-to-load asks for the next page until the local count reaches the
 * server's total.
 */
package com.tortavia.cling.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public class MyTrailRecordListV2Activity extends ClingFinalBaseActivity {
    private static final String LOG_TAG = "MyTrailRecordListV2Activity";
    /**
     * Key pairs filled by loadUnuploadedRecords alongside trailRecords. The list reply replaces
     * this list with a freshly filled one.
     */
    private ArrayList<long[]> trailRecordKeys = new ArrayList<>();
    /**
     * Total trail count from the last list reply. It stays 0 until a reply arrives, which keeps
     * pull-to-load enabled.
     */
    private int totalCount = 0;
    /**
     * Raw trail maps of the last list page, held only until each one is saved to the store.
     */
    private ArrayList<Map<String, Object>> rawTrails = null;
    private int pageIndex = 1;
    private final int pageSize = 50;
    private RecordAdapter adapter = null;
    /**
     * After updateListView it holds one map, whose statscell entry is the header-expanded record
     * list.
     */
    private ArrayList<Map<String, Object>> displayData = new ArrayList<>();
    /**
     * Blocks a second list request until the list reply or a network failure clears it. loadPage
     * and the list reply read and set it under loadingMonitor.
     */
    private Boolean isLoading = false;
    private final Object loadingMonitor = new Object();
    /**
     * Records read from the local store; each reload replaces the whole list.
     */
    private ArrayList<ActivityRecord> trailRecords = new ArrayList<>();

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_mytrailrecordlistv2);
    }

    @Override
    protected void initNavigationBar() {
        this.navigationBar = (NavigationBarView) findViewById(R.id.NarBar_mytrailrecordlistv2_nav);
    }

    @Override
    protected void initListView() {
        this.listView = (XListView) findViewById(R.id.Lstv_mytrailrecordlistv2_RecordList);
    }

    /**
     * Starts over at page 1 and re-enables pull-to-load. updateListView may turn it off again once
     * every trail is held.
     */
    @Override
    protected void loadData() {
        if (this.networkRequester != null) {
            pageIndex = 1;
            loadPage(1);
            if (this.listView != null) {
                this.listView.setPullLoadEnable(true);
            }
        }
    }

    @Override
    protected void onLoadMore(boolean isRefresh) {
        if (this.networkRequester != null) {
            loadPage(pageIndex + 1);
        }
    }

    @Override
    protected void onListItemClick(int position) {
        // List positions are one ahead of adapter items, so position 0 has no record and is
        // ignored. Header rows are ignored as well.
        if (position <= 0) {
            return;
        }

        Object item = this.adapter.getItem(position - 1);
        if (item != null && item instanceof ActivityRecord) {
            ActivityRecord record = (ActivityRecord) item;
            if (!record.isHeader) {
                // The list position is saved, and the record is handed over through
                // ImageCacheManager. The pager also receives the record's start time and trail
                // type in the bundle.
                saveListPosition();
                ImageCacheManager.getInstance().currentTrail = record;
                Bundle bundle = new Bundle();
                bundle.putLong("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_DAYTIME", record.startTime);
                bundle.putInt("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_TRAIL_TYPE", record.trailType);
                startPage(TrailRecordPagerActivity.class, bundle);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(LOG_TAG);
        this.listView.setLastUpdateTag(LOG_TAG);

        // When the store has records, onResume shows them and no request is made here. Otherwise
        // page 1 is fetched.
        this.trailRecords = TrailRecordDao.loadUnuploadedRecords(trailRecordKeys);
        if (requestCallback != null && (trailRecords == null || trailRecords.size() <= 0)) {
            pageIndex = 1;
            loadPage(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissWaitingDialog();
        // Reloaded on every resume so the list follows the local store. An empty result leaves the
        // current list view as it was.
        this.trailRecords = TrailRecordDao.loadUnuploadedRecords(trailRecordKeys);
        if (this.trailRecords != null && this.trailRecords.size() > 0) {
            showRecords();
        }
    }

    /**
     * Sends one trail list request for the current user, with pageSize entries. With no requester,
     * or while a request is running, it only stops the waiting dialog and the list indicators.
     */
    private void loadPage(final int pageIndex) {
        synchronized (loadingMonitor) {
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

    /**
     * Returns a new list in which each run of consecutive records sharing a day, taken from
     * startTime, is preceded by a header record. The header holds the distance and pace that
     * queryStats reports for that run. Records keep their input order, and null or empty input
     * gives an empty list.
     */
    private ArrayList<ActivityRecord> insertDateHeaders(ArrayList<ActivityRecord> originTrails) {
        ArrayList<ActivityRecord> newTrails = new ArrayList<>();
        if (originTrails == null || originTrails.size() <= 0) {
            return newTrails;
        }

        ActivityRecord begin = originTrails.get(0);
        // currentTime is the end time of the current run's first record. Together with begintime
        // it bounds the queryStats window for the run's header.
        long currentTime = begin.endTime;
        long origBeginTime = originTrails.get(0).startTime;
        String currentDate = TimeUtils.formatDay(origBeginTime);
        int numDateHeaders = 0;
        int numTrailsInSameDay = 0;
        for (int i = 0; i < originTrails.size(); ++i) {
            String cellDate = TimeUtils.formatDay(originTrails.get(i).startTime);
            // A header is built when the day changes, which closes the previous run, or at the
            // final record, which closes the run it belongs to.
            if (!cellDate.equals(currentDate) || i == originTrails.size() - 1) {
                // The header is stamped with the start time of the run's last record: the record
                // just before the boundary, or the final record when it shares the run's day.
                long begintime = i > 0 ? originTrails.get(cellDate.equals(currentDate) ? i : i - 1).startTime : origBeginTime;
                ActivityRecord header = new ActivityRecord();
                header.isHeader = true;
                header.startTime = begintime;
                TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(begintime, currentTime);
                header.distance = stats.totalRunDistance;
                header.pace = stats.averagePace;
                // This is where the header goes, before its run. At this point newTrails holds i
                // records plus numDateHeaders headers. numTrailsInSameDay counts the run's records
                // after its first one, except in the first run, where it also counts record 0;
                // there the result is -1, which is clamped to 0. Example with days A, B, B: at i=1
                // the index is 1+0-1-1=-1, so the header goes to 0. At i=2 it is 2+1-0-1=2, giving
                // [H, r0, H, r1, r2].
                int index = i + numDateHeaders - numTrailsInSameDay - 1;
                if (index > 0) {
                    newTrails.add(index, header);
                } else {
                    newTrails.add(0, header);
                }
                // When the final record starts a new day, it forms a one-record run. Its header,
                // with stats over that record's own start and end, is appended here just before
                // the record itself is added.
                if (!cellDate.equals(currentDate) && i == originTrails.size() - 1) {
                    ActivityRecord lastTrail = new ActivityRecord();
                    long lastBegintime = originTrails.get(i).startTime;
                    long lastEndtime = originTrails.get(i).endTime;
                    lastTrail.isHeader = true;
                    lastTrail.startTime = lastBegintime;
                    TrailRecordDao.TrailStats lastStats =
                        TrailRecordDao.queryStats(lastBegintime, lastEndtime);
                    lastTrail.distance = lastStats.totalRunDistance;
                    lastTrail.pace = lastStats.averagePace;
                    newTrails.add(lastTrail);
                }
                // The record at i is the first of the next run, so its end time and its day start
                // the new window.
                currentTime = originTrails.get(i).endTime;
                currentDate = cellDate;
                numDateHeaders++;
                numTrailsInSameDay = 0;
            } else {
                originTrails.get(i).isHeader = false;
                numTrailsInSameDay++;
            }
            newTrails.add(originTrails.get(i));
        }
        return newTrails;
    }

    private void showRecords() {
        this.navigationBar.setNavBgAlpha(1.0F);
        this.navigationBar.setNavTitle(R.string.Txt_MyTrailMain_NavbarMyRecordTitle);
        this.navigationBar.showRightButton(true);
        updateListView();
    }

    /**
     * Wraps the header-expanded list in one map under statscell. The adapter is created on the
     * first call and given the new data on later calls.
     */
    private void updateListView() {
        displayData.clear();
        ArrayList<ActivityRecord> trails = insertDateHeaders(this.trailRecords);
        Map<String, Object> trailsData = new HashMap<>();
        if (null != trails) {
            trailsData.put("statscell", trails);
        }
        displayData.add(trailsData);
        if (displayData != null && displayData.size() > 0) {
            if (adapter == null) {
                LogUtil.debug(LOG_TAG, "setTrailRecordList: data list: " + displayData);
                if (displayData != null && displayData.size() > 0) {
                    this.adapter = new RecordAdapter(this, displayData);
                    this.listView.setAdapter(adapter);
                }
            } else {
                adapter.updateItems(displayData);
            }
        }
        // Pull-to-load is turned off only after a reply reported a positive total and the local
        // records reach it. For example, totalcount 120 with 120 local records turns it off, while
        // 119 keeps it on.
        if (totalCount > 0 && trailRecords != null && trailRecords.size() >= totalCount) {
            this.listView.setPullLoadEnable(false);
        } else {
            this.listView.setPullLoadEnable(true);
        }
    }

    private ResponseListener requestCallback = new ResponseListener() {

        @Override
        public boolean onResponse(final UploadRequest req, HashMap<String, Object> map) {
            // For the trail list reply, the indicators stop at once, while parsing, saving and
            // redrawing run on the UI thread.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                MyTrailRecordListV2Activity.this.dismissWaitingDialog();
                MyTrailRecordListV2Activity.this.stopRefresh();
                MyTrailRecordListV2Activity.this.stopLoadMore();
                MyTrailRecordListV2Activity.this.updateRefreshTime();
                synchronized (loadingMonitor) {
                    LogUtil.debug(LOG_TAG, "map is " + map.toString());
                    final Map dataMap = ClingCommonUtil.getMap(map, "data");
                    if (dataMap != null) {
                        MyTrailRecordListV2Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                totalCount = ClingCommonUtil.getInt(dataMap, "totalcount");
                                LogUtil.debug(LOG_TAG, "mnTrailRecordCount is " + totalCount);
                                if (req != null && req.extra != null) {
                                    // The page echoed in req.extra becomes pageIndex, so
                                    // onLoadMore next asks for the page after it.
                                    pageIndex = (Integer) ClingCommonUtil.cast(req.extra);
                                }
                                if (totalCount > 0) {
                                    rawTrails = ClingCommonUtil.getMapList(dataMap, "trail");
                                    if (rawTrails != null && rawTrails.size() > 0) {
                                        for (int i = 0; i < rawTrails.size(); ++i) {
                                            Map trailInfo = rawTrails.get(i);
                                            if (trailInfo != null) {
                                                ActivityRecord serverRecord = new ActivityRecord(trailInfo);
                                                // Trails are saved one by one into the local store,
                                                // and afterwards the whole list is reloaded from it.
                                                TrailRecordDao.saveRecord(serverRecord, false);
                                            }
                                        }
                                        // 从本地数据库获取记录
                                        ArrayList<long[]> keys = new ArrayList<>();
                                        if (trailRecords != null && trailRecords.size() > 0) {
                                            trailRecords.clear();
                                        }
                                        // A fresh key list is filled and then replaces
                                        // trailRecordKeys, so the records and their keys change
                                        // together.
                                        trailRecords = TrailRecordDao.loadUnuploadedRecords(keys);
                                        trailRecordKeys = keys;
                                        showRecords();
                                    } else if (listView != null) {
                                        // A reply with a positive total but no trails on this page
                                        // turns pull-to-load off.
                                        listView.setPullLoadEnable(false);
                                    }
                                }
                            }
                        });
                    }
                    // Cleared right after the runnable is posted, so another page request may
                    // start before this page is saved.
                    isLoading = false;
                }
            }
            return true;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest req, String result) {
        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object result) {
            LogUtil.debug(LOG_TAG, "onNetworkFailed is in and the reqUrl is " + req.url);
            MyTrailRecordListV2Activity.this.showErrorToast(result);
            MyTrailRecordListV2Activity.this.dismissWaitingDialog();
            MyTrailRecordListV2Activity.this.stopRefresh();
            MyTrailRecordListV2Activity.this.stopLoadMore();
            // Clearing isLoading lets the next refresh or load-more send the request again.
            isLoading = false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse httpResp) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object result) {
        }
    };

    public class RecordAdapter extends BaseListAdapter {

        public RecordAdapter(final Context context, final List<? extends Map<String, ?>> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when there is no view to reuse, and the holder is kept in the
            // view's tag for later binds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_headerlistview_unit, null);
                RecordViewHolder holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            }

            Object item = this.getItem(position);
            if (convertView != null && item != null) {
                ActivityRecord record = (ActivityRecord) item;
                RecordViewHolder holder = (RecordViewHolder) convertView.getTag();
                holder.bind(record);
                // Header rows are disabled, while record rows stay enabled.
                convertView.setEnabled(!record.isHeader);
            }
            return convertView;
        }

        public class RecordViewHolder {
            public TextView headerDateText = null;
            public TextView headerDistanceText;
            public TextView headerPaceText;
            public TextView contentDateText = null;
            public TextView contentTypeText;
            public TextView contentDistanceText;
            public TextView contentTimeText;
            public TextView contentPaceText;
            public RelativeLayout headerLayout;
            public RelativeLayout contentLayout;
            public ImageView contentTypeIcon;

            public RecordViewHolder(View view) {
                this.headerLayout = (RelativeLayout) view.findViewById(R.id.Rlay_headerlistview_header);
                this.headerDateText = (TextView) view.findViewById(R.id.txtv_headerlistview_header_date);
                this.headerDistanceText = (TextView) view.findViewById(R.id.txtv_headerlistview_header_totalDis);
                this.headerPaceText = (TextView) view.findViewById(R.id.txtv_headerlistview_header_avgPace);

                this.contentLayout = (RelativeLayout) view.findViewById(R.id.Rlay_headerlistview_content);
                this.contentDateText = (TextView) view.findViewById(R.id.txtv_headerlistview_content_date);
                this.contentTypeText = (TextView) view.findViewById(R.id.txtv_headerlistview_content_type);
                this.contentTypeIcon = (ImageView) view.findViewById(R.id.imgv_headerlistview_content_typeicon);
                this.contentDistanceText = (TextView) view.findViewById(R.id.txtv_headerlistview_content_Dis);
                this.contentTimeText = (TextView) view.findViewById(R.id.txtv_headerlistview_content_time);
                this.contentPaceText = (TextView) view.findViewById(R.id.txtv_headerlistview_content_pace);
            }

            public void bind(ActivityRecord record) {
                if (record.isHeader) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                    this.contentLayout.setVisibility(View.GONE);
                    // startTime is in seconds and is multiplied by 1000 for Date. The header shows
                    // only the year and the month.
                    String strDate = String.format(Locale.US, "%s",
                        TimeUtils.formatDate(new Date(record.startTime * 1000L), new SimpleDateFormat("yyyy/MM", Locale.US)));
                    headerDateText.setText(strDate);
                    // The larger of distance and runDistance is shown.
                    float displayDistance = record.distance < record.runDistance ? record.runDistance : record.distance;
                    headerDistanceText.setText(ClingCommonUtil.buildValueSpannable((double) displayDistance, -1));
                    // The pace is cast to long, which drops any fraction, so 312.7 is shown as
                    // 312.
                    headerPaceText.setText(ClingCommonUtil.buildDistanceSpannable((double) (long) record.pace, -1));
                } else {
                    this.headerLayout.setVisibility(View.GONE);
                    this.contentLayout.setVisibility(View.VISIBLE);
                    String strDate = String.format(Locale.US, "%s",
                        TimeUtils.formatDate(new Date(record.startTime * 1000L), new SimpleDateFormat("MM/dd - HH:mm", Locale.US)));
                    contentDateText.setText(strDate);
                    // The type name and the icon both come from the record's trailType.
                    String type = MyTrailRecordListV2Activity.this.getResources().getString(ClingCommonUtil.getSportTypeNameRes(record.trailType));
                    contentTypeText.setText(type);
                    contentTypeIcon.setImageResource(ClingCommonUtil.getSportTypeIconRes(record.trailType));
                    contentDistanceText.setText(ClingCommonUtil.buildValueWithUnitSpannable(
                        record.runDistance,
                        context.getResources().getColor(R.color.mapdetaillist_headerbg),
                        18,
                        null
                    ));
                    // The duration is the end time minus the start time, in the same seconds used
                    // for the date.
                    contentTimeText.setText(DateUtil.formatDuration(record.endTime - record.startTime));
                    // Fall back to the pace from duration and distance when the stored one is out of range
                    long altPace = record.runDistance > 0
                        ? (long) ((record.endTime - record.startTime) * 1000L / record.runDistance) : 0L;
                    if (record.pace < 0.0F || (record.runDistance > 0 && record.pace > 10L * altPace)) {
                        // The corrected pace is written back into the record object, so later
                        // binds of the same record show it directly.
                        record.pace = altPace;
                    }
                    contentPaceText.setText(
                        ClingCommonUtil.buildGrayDistanceSpannable((double) (long) record.pace)
                    );
                }
            }
        }
    }
}
