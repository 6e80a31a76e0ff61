/*
 * Shows the user's trail records in a paged RecyclerView, grouped under date header rows, with an
 * overall summary view above the list. On the first resume it uploads locally stored trails one at
 * a time from a queue of {gps id, start time} pairs, and asks for the first page of trails only
 * when nothing was sent, unless debug mode is on. Every server reply comes to one
 * ResponseListener, which decides by URL prefix whether it is a trail-list page, a gps/set upload
 * or an addtrail upload. Each list page is saved through TrailRecordDao and the displayed list is
 * rebuilt from the local store. Binding one of the last rows asks for the next page, and
 * requestLock under requestMonitor allows one list request at a time.
 */
package com.tortavia.cling.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.HeaderAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.RankingEntry;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MyTrailRecordListV3Activity extends ClingFinalBaseActivity {
    /**
     * Adapter whose content items are ActivityRecord objects of two kinds: header summaries
     * (isHeader true) and single trail rows. Both kinds use the same row layout.
     */
    public class TrailAdapter extends HeaderAdapter {

        @Override
        public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            // One layout holds both a header half and a content half, and bind() hides whichever
            // half the record does not use.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_headerlistview_unit, parent, false);
            return new TrailViewHolder(view);
        }

        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            if (holder instanceof TrailViewHolder) {
                ActivityRecord record = (ActivityRecord) item;
                ((TrailViewHolder) holder).bind(record);

                // Paging trigger. Binding one of the last two positions asks for the next page,
                // unless a list reply has already come back with no trails.
                if (trailRecords != null) {
                    LogUtil.debug(TAG, "pos: %d, data: %d, count: %d",
                            position, trailRecords.size(), getItemCount());
                    if (position >= getItemCount() - 2 && !isLastPage) {
                        showLoading();
                        // Works out how many full pages are on screen from the item count less
                        // two. For example, 202 items gives (202 - 2) / 100 = 2, so currentPage is
                        // raised to 2 and page 3 is requested.
                        int maxPage = (getItemCount() - 2) / pageSize;
                        if (currentPage < maxPage) currentPage = maxPage;
                        // While a request is still out, requestPage only stops the loading
                        // indicators, so repeated binds near the end do not stack requests.
                        requestPage(currentPage + 1);
                    }
                }
            }
        }

        /**
         * Holds the views of both halves of the shared row layout, so one holder type can show
         * either a header or a trail.
         */
        class TrailViewHolder extends HeaderAdapter.HeaderViewHolder {
            public TrailViewHolder(View itemView) {
                super(itemView);

                headerLayout = itemView.findViewById(R.id.Rlay_headerlistview_header);
                headerDateView = itemView.findViewById(R.id.txtv_headerlistview_header_date);
                headerDistanceView = itemView.findViewById(R.id.txtv_headerlistview_header_totalDis);
                headerCountView = itemView.findViewById(R.id.txtv_headerlistview_header_totalCount);

                contentLayout = itemView.findViewById(R.id.Rlay_headerlistview_content);
                contentDateView = itemView.findViewById(R.id.txtv_headerlistview_content_date);
                typeView = itemView.findViewById(R.id.txtv_headerlistview_content_type);
                typeIconView = itemView.findViewById(R.id.imgv_headerlistview_content_typeicon);
                distanceView = itemView.findViewById(R.id.txtv_headerlistview_content_Dis);
                timeView = itemView.findViewById(R.id.txtv_headerlistview_content_time);
                paceView = itemView.findViewById(R.id.txtv_headerlistview_content_pace);
                paceIconView = itemView.findViewById(R.id.imgv_headerlistview_content_paceicon);
                unitsView = itemView.findViewById(R.id.tv_units);
            }

            RelativeLayout headerLayout;
            TextView headerDateView = null;
            TextView headerDistanceView;
            TextView headerCountView;

            RelativeLayout contentLayout;
            TextView contentDateView = null;
            TextView typeView;
            ImageView typeIconView;
            TextView distanceView;
            TextView timeView;
            TextView paceView;
            ImageView paceIconView;
            TextView unitsView;

            /**
             * Fills either the header half or the content half, depending on record.isHeader. It
             * writes corrected pace values back into the record, so they stay on the list item.
             */
            public void bind(ActivityRecord record) {
                if (record.isHeader) {
                    headerLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);

                    // startTime is in seconds, so it is multiplied by 1000 for Date. The header
                    // shows the year and month of the group's first record.
                    String dateStr = String.format(Locale.US, "%s",
                            TimeUtils.formatDate(new Date(record.startTime * 1000), new SimpleDateFormat("yyyy/MM", Locale.US)));
                    headerDateView.setText(dateStr);

                    float distance = record.distance;
                    if (distance < record.distance) {
                        distance = record.distance;
                    }
                    float distanceKM = distance;

                    // Converts meters to kilometers with three decimals. The pattern gives ".523"
                    // for 523 m, so a leading "0" is added. The last digit is then cut off, which
                    // truncates to two decimals: 12345 m becomes "12.345", then "12.34", then the
                    // km unit is appended.
                    DecimalFormat kilometer_decimalformat = new DecimalFormat("###.000", new DecimalFormatSymbols(Locale.US));
                    String distanceTxt = kilometer_decimalformat.format(distanceKM / 1000.0);
                    if (distanceTxt.substring(0, 1).equals(".")) {
                        distanceTxt = "0" + distanceTxt;
                    }
                    distanceTxt = distanceTxt.substring(0, distanceTxt.length() - 1) + getResources().getString(R.string.Text_Unit_KiloMeter);
                    headerDistanceView.setText(distanceTxt);

                    // buildHighlightedText gets the group's record count with 7 and white as its
                    // other arguments.
                    String countStr = String.valueOf(record.count);
                    CharSequence highlightedText = ClingCommonUtil.buildHighlightedText(countStr, 7, Color.WHITE);
                    headerCountView.setText(highlightedText);

                } else {
                    headerLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    // Content rows show month/day and hour:minute of the start, again converting
                    // seconds to milliseconds.
                    String dateStr = String.format(Locale.US, "%s",
                            TimeUtils.formatDate(new Date(record.startTime * 1000), new SimpleDateFormat("MM/dd - HH:mm", Locale.US)));
                    contentDateView.setText(dateStr);

                    String typeStr = getResources().getString(ClingCommonUtil.getSportTypeNameRes(record.trailType));
                    typeView.setText(typeStr);

                    // The same trail-type ranges decide both the value shown here and, further
                    // down, whether pace is hidden.
                    typeIconView.setImageResource(ClingCommonUtil.getSportTypeIconRes(record.trailType));
                    // these trail types are measured in calories instead of distance
                    if ((record.trailType >= 4003 && record.trailType <= 4007)
                            || (record.trailType >= 5003 && record.trailType <= 5007)
                            || (record.trailType >= 7003 && record.trailType <= 7007)
                            || (record.trailType >= 8003 && record.trailType <= 8007)
                            || (record.trailType >= 9014 && record.trailType <= 9015)) {
                        // Calories are shown cut to a whole number, not rounded.
                        double distanceCal = record.calories;
                        distanceView.setText(String.valueOf((int) distanceCal));
                        unitsView.setText(getResources().getString(R.string.Text_Unit_Cal));
                    } else {
                        // Same kilometer formatting as the header, then the text is cut to at most
                        // five characters. For example, 123456 m gives "123.456", then "123.45",
                        // then "123.4".
                        DecimalFormat kilometer_decimalformat = new DecimalFormat("###.000", new DecimalFormatSymbols(Locale.US));
                        String distanceTxt = kilometer_decimalformat.format(record.distance / 1000.0);
                        if (distanceTxt.substring(0, 1).equals(".")) {
                            distanceTxt = "0" + distanceTxt;
                        }
                        distanceTxt = distanceTxt.substring(0, distanceTxt.length() - 1);
                        if (distanceTxt.length() > 5) {
                            distanceTxt = distanceTxt.substring(0, 5);
                        }
                        // buildSizedText gets the distance text, an empty second string and 30.
                        SpannableString spannableString = new SpannableString(ClingCommonUtil.buildSizedText(distanceTxt, "", 30));
                        distanceView.setText(spannableString);
                        unitsView.setText(getResources().getString(R.string.Text_Unit_KiloMeter));
                    }

                    // Both times are in seconds, so the duration passed in is in seconds.
                    String diffTime = DateUtil.formatDuration(record.endTime - record.startTime);
                    timeView.setText(diffTime);

                    // Recomputes pace as seconds per kilometer from duration and meters. For
                    // example, 1800 s over 6000 m gives 1800000 / 6000 = 300. The stored pace is
                    // replaced only when it is negative or more than ten times this value. Zero
                    // distance skips the check.
                    if(record.distance > 0) {
                        long pace = (long) (((record.endTime - record.startTime) * 1000L) / record.distance);
                        if (record.pace < 0 || record.pace > (10 * pace)) {
                            record.pace = pace;
                        }
                    }
                    // Pace is capped at 2400 seconds per kilometer before display.
                    if (record.pace > 2400){
                        record.pace = 2400;
                    }

                    // These trail types show speed instead of pace. Speed in km/h is 3600 / pace,
                    // so a pace of 120 s/km shows 30. A pace of 0 leaves speed at 0.
                    if (record.trailType == 4001
                            || record.trailType == 5001
                            || record.trailType == 7001
                            || record.trailType == 8001
                            || record.trailType == 9006
                            || record.trailType == 10) {
                        paceView.setVisibility(View.VISIBLE);
                        paceIconView.setVisibility(View.VISIBLE);
                        double speed = 0.0;
                        if (record.pace > 0) {
                            speed = (3600.0 / record.pace);
                        }
                        String speedString = ClingCommonUtil.formatSpeed(speed);
                        paceView.setText(speedString);
                        LogUtil.debug(TAG, "nTrailType==ClingConst.MAP_SPORTS_TYPE_LEAP_OUTDOOR_CYCLING speed string is " + ClingCommonUtil.formatSpeed(3600.0 / record.pace));
                        paceIconView.setImageResource(R.drawable.mytrailrecordspeedwhite_3x);
                    }
                    else if ((record.trailType >= 4003 && record.trailType <= 4007)
                            || (record.trailType >= 5003 && record.trailType <= 5007)
                            || (record.trailType >= 7003 && record.trailType <= 7007)
                            || (record.trailType >= 8003 && record.trailType <= 8007)
                            || record.trailType == 9014
                            || record.trailType == 9015) {
                        // Calorie-based types hide pace and its icon with INVISIBLE, which keeps
                        // their space in the layout.
                        paceView.setVisibility(View.INVISIBLE);
                        paceIconView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // All other types show pace as time per kilometer using the speed-to-pace
                        // icon's sibling drawable.
                        paceView.setVisibility(View.VISIBLE);
                        paceIconView.setVisibility(View.VISIBLE);
                        long pace = (long) (record.pace);
                        String paceText = TimeUtils.formatPace(pace);
                        paceView.setText(paceText);
                        paceIconView.setImageResource(R.drawable.mytrailrecordpace_3x);
                    }
                }
            }
        }
    }

    private final static String TAG = "MyTrailRecordListV3Activity";
    private final boolean bDebug = false;

    /* ********************************* Request Config *******************************************************/
    private ArrayList<long[]> pendingTrails = new ArrayList<>();
    /**
     * Total trail count from the latest list reply. When it is zero the reply's trails are not
     * processed.
     */
    private int trailCount = 0;
    /**
     * One-based page index. loadData resets it to 1, the list reply overwrites it from req.extra,
     * and the scroll trigger raises it.
     */
    private int currentPage = 1;
    /**
     * Number of trails asked for per page. The scroll trigger also uses it to estimate how many
     * pages are loaded.
     */
    private final int pageSize = 100;
    /**
     * Makes sure the upload queue start and the first page request in onResume run only once per
     * activity instance.
     */
    private boolean needsInitialLoad = true;
    /**
     * This flag keeps a second list request from starting while one is outstanding. It is set in
     * requestPage and cleared when the trail-list request answers or fails.
     */
    private Boolean requestLock = false;
    /**
     * Lock object for requestLock, held in requestPage and while a trail-list reply is handled.
     */
    private final Object requestMonitor = new Object();
    /**
     * Set when a list reply has no trails, which stops the scroll trigger. Reset to false whenever
     * a page does contain trails.
     */
    private boolean isLastPage = false;
    /**
     * Local start time of the GPS upload in flight. The gps/set reply uses it in place of the
     * server's starttime when GeoUtil.useLocalStartTime() is true.
     */
    private long uploadStartTime;

    /**
     * Single listener for list, gps/set and addtrail requests. Each callback picks its branch by
     * matching req.url against the server base URL plus a path prefix.
     */
    private ResponseListener requestCallback= new ResponseListener() {
        @Override
        public void onNetworkFailed(final UploadRequest req, Object reason) {
            LogUtil.debug(TAG, "onNetworkFailed is in and the reqUrl is " + req.url);

            showErrorToast(reason);

            // A failed list request releases requestLock and stops every refresh indicator, so a
            // later scroll or refresh can ask again.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                requestLock = false;
                stopRefreshing();
                stopLoadMore();
                stopListRefresh();
            }

            // A failed upload drops the queue head and moves on to the next entry, so one failing
            // trail does not stall the rest. The dropped trail's local record is kept.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token")
                    || req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                if (pendingTrails != null && pendingTrails.size() > 0) {
                    pendingTrails.remove(0);

                    uploadPendingTrails();
                }
            }
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest req, String resp) {
        }

        @Override
        public boolean onResponse(final UploadRequest req, final HashMap<String, Object> Data) {
            // Stops the indicators first, even if the reply has no data map.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                dismissLoading();
                stopRefreshing();
                stopLoadMore();
                stopListRefresh();

                synchronized (requestMonitor) {
                    LogUtil.debug(TAG, "map is " + Data.toString());

                    final Map dataMap = ClingCommonUtil.getMap(Data, "data");

                    if (dataMap != null) {

                        // The list and adapter are changed on the UI thread. requestLock is
                        // released below without waiting for this runnable to run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trailCount = ClingCommonUtil.getInt(dataMap, "totalcount");
                                LogUtil.debug(TAG, "mnTrailRecordCount is " + trailCount);

                                if (req != null && req.extra != null){
                                    // The page index sent with the request comes back in req.extra
                                    // and becomes currentPage.
                                    currentPage = (Integer) ClingCommonUtil.unwrapValue(req.extra);
                                }

                                if (trailCount > 0 ) {
                                    ArrayList<Map<String, Object>> list = ClingCommonUtil.getMapList(dataMap, "trail");
                                    if (list != null && list.size() > 0) {
                                        isLastPage = false;
                                        for (Map<String, Object> map : list) {
                                            // Each trail from the server is saved into the local
                                            // store with false as the second argument.
                                            TrailRecordDao.saveRecord(new ActivityRecord(map), false);
                                        }
                                        ArrayList<long[]> pending = new ArrayList<>();
                                        if(trailRecords != null && trailRecords.size() > 0){
                                            trailRecords.clear();
                                        }
                                        // The displayed list comes from the local store, not
                                        // straight from the reply. The same call refills a new
                                        // pending list, which replaces the upload queue without
                                        // starting an upload.
                                        trailRecords = TrailRecordDao.loadUnuploadedRecords(pending);
                                        pendingTrails = pending;

                                        adapter.clearItems();
                                        adapter.addItems(buildDisplayList(trailRecords));

                                        updateHeaderStats();
                                    } else {
                                        // A page with no trails marks the end, and the list is
                                        // left as it is.
                                        isLastPage = true;
                                    }
                                }

                            }
                        });
                    }
                    // Released whether or not the reply had a data map, so the next page can be
                    // requested.
                    requestLock = false;
                }
            }
            else if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                LogUtil.debug(TAG, "Upload GPSInfo is responsed");
                LogUtil.debug(TAG, "data/gps/set map is " + Data.toString());
                Map a_mpuseriondata = (Map) Data.get("data");
                if (a_mpuseriondata != null) {
                    int mnGPSID = ClingCommonUtil.getInt(a_mpuseriondata, "id");
                    long gpsTime = ClingCommonUtil.getLong(a_mpuseriondata, "starttime");
                    if (GeoUtil.useLocalStartTime()) {
                        gpsTime = uploadStartTime;
                    }
                    long endTime = ClingCommonUtil.getLong(a_mpuseriondata, "endtime");

                    // A positive id is stored in both ClingDatabase and TrailRecordDao against the
                    // start time. The record is then reloaded by (start time, id) and its trail
                    // data uploaded, and the addtrail reply carries the queue on.
                    if (mnGPSID > 0) {
                        ClingDatabase.getInstance().updateGpsId(mnGPSID, gpsTime);
                        TrailRecordDao.updateTrailGpsId(mnGPSID, gpsTime);
                        String gpsIDDesc = "mnGPSID is " + mnGPSID;
                        dbgToast(gpsIDDesc);

                        ActivityRecord trailMap = TrailRecordDao.loadRecord(gpsTime, mnGPSID);

                        if (trailMap != null) {
                            LogUtil.debug(TAG, "position 02 " + trailMap.toString());
                            networkRequester.uploadTrailData(trailMap, requestCallback);
                        }

                    } else {
                        // With no positive id, nothing more is sent from here and the queue head
                        // stays in place.
                        dbgToast("gpsid failed");
                    }
                }
            }
            else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token")) {
                LogUtil.debug(TAG, "data/addtrail response map is " + Data.toString());

                // The queue head is taken as the trail that was just uploaded. Its start time
                // picks the local record to delete before the head is removed.
                long starttime = pendingTrails.get(0)[1];
                TrailRecordDao.deleteRecord(starttime);
                pendingTrails.remove(0);
                boolean bup = uploadPendingTrails();
                // Once the queue is empty, the current page is fetched again, so the list reflects
                // what was uploaded. The value from getCurrentUserId() is passed as the user id.
                if (!bup) {
                    int userid = AppState.getInstance().getCurrentUserId();
                    networkRequester.getTrailListByUser(userid, currentPage, pageSize, requestCallback);
                }
            }
            // Every URL, matched or not, reports the reply as handled.
            return true;
        }

        // Plain HTTP replies are reported as not handled.
        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse resp) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object result) {
        }
    };

    /**
     * Sends a list request only when a requester exists and no list request is outstanding.
     * Otherwise it just clears the loading, load-more and refresh indicators.
     */
    private void requestPage(int pageIndex) {
        synchronized (requestMonitor) {
            if (networkRequester != null && !requestLock) {
                requestLock = true;
                LogUtil.debug(TAG, "request page: " + pageIndex);
                networkRequester.getTrailListByUser(AppState.getInstance().getCurrentUserId(), pageIndex, pageSize, requestCallback);
            } else {
                dismissLoading();
                stopLoadMore();
                stopRefreshing();
            }
        }
    }

    // Inserts a summary header item whenever the date key of the records changes
    private ArrayList<Object> buildDisplayList(ArrayList<ActivityRecord> src) {
        // Groups records by the TimeUtils.formatDay key of their start time, starting a new group
        // whenever that key differs from the previous record's. Each group's header gets its
        // distance, pace (capped at 2400) and count from queryStats(startTime, endTime). Here
        // startTime is the start of the group's last record and endTime the end of its first. For
        // example, records (start 300, end 400) and (start 100, end 200) with the same key give
        // queryStats(100, 400).
        ArrayList<Object> items = new ArrayList<>();
        if (src != null && src.size() > 0) {
            long endTime = src.get(0).endTime;
            long startTime = src.get(0).startTime;
            String compareDateHour = TimeUtils.formatDay(startTime);
            ActivityRecord headerItem = null;
            int headerIndex = 0;
            headerItem = new ActivityRecord();
            headerItem.isHeader = true;
            headerItem.startTime = startTime;

            // For a single record the header is filled here, and the last-index step in the loop
            // fills it again.
            if (src.size() == 1) {
                TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(startTime, endTime);
                headerItem.distance = stats.totalRunDistance;
                headerItem.pace = stats.averagePace;
                if (headerItem.pace > 2400) {
                    headerItem.pace = 2400;
                }
                headerItem.count = stats.count;
            }
            items.add(headerItem);

            for (int i = 0; i < src.size(); i++) {
                String currentDateHour = TimeUtils.formatDay(src.get(i).startTime);
                // A new key closes the previous group: its header, found at headerIndex, gets its
                // stats before a new header is added for this record.
                if (!currentDateHour.equals(compareDateHour)) {
                    TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(startTime, endTime);
                    ActivityRecord header = (ActivityRecord) items.get(headerIndex);
                    header.distance = stats.totalRunDistance;
                    header.pace = stats.averagePace;
                    if (header.pace > 2400) {
                        header.pace = 2400;
                    }
                    header.count = stats.count;

                    endTime = src.get(i).endTime;
                    startTime = src.get(i).startTime;
                    headerItem = new ActivityRecord();
                    headerItem.isHeader = true;
                    headerItem.startTime = startTime;
                    items.add(headerItem);
                    headerIndex = items.indexOf(headerItem);

                    compareDateHour = currentDateHour;
                } else {
                    // Same group, so the range start moves to this record while endTime stays at
                    // the group's first record.
                    startTime = src.get(i).startTime;
                }
                // Records from the local store are marked as content rows so bind() shows the
                // content half.
                src.get(i).isHeader = false;
                items.add(src.get(i));

                // The last record closes the final group, which has no later key change to trigger
                // it.
                if (i == src.size() - 1) {
                    TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(startTime, endTime);
                    ActivityRecord header = (ActivityRecord) items.get(headerIndex);
                    header.distance = stats.totalRunDistance;
                    header.pace = stats.averagePace;
                    if (header.pace > 2400) {
                        header.pace = 2400;
                    }
                    header.count = stats.count;
                }
            }
        }
        return items;
    }

    /**
     * Each queue entry is {gps id, start time}. A gps id of 0 means the GPS points go first and
     * the trail upload follows from the gps/set response. Any other id uploads the trail directly.
     * This returns true only when a request was sent. An entry that sends nothing is dropped
     * without deleting its local record, and the next entry is tried.
     */
    private boolean uploadPendingTrails() {
        boolean bRtn = false;
        LogUtil.debug(TAG, "mArrTrailRecordNeedtoUpload.size() is " + pendingTrails.size());
        if (pendingTrails.size() > 0) {
            long[] a_uldata = pendingTrails.get(0);
            LogUtil.debug(TAG, "position 01 nGPSUploadIndex:%d, starttime:%d", a_uldata[0], a_uldata[1]);
            if (a_uldata[0] == 0) {
                long lstarttime = a_uldata[1];
                LogUtil.debug(TAG, "lStarttime is " + lstarttime);
                // Local GPS points are looked up by the trail's start time. With none found, no
                // request is sent and the entry is skipped below.
                ArrayList<TrackPoint> arrGpsDataUpload = ClingDatabase.getInstance().getGpsInfoByLocal(lstarttime);
                LogUtil.debug(TAG, "arrGpsDataUpload.size() is " + arrGpsDataUpload.size());

                if (arrGpsDataUpload.size() > 0) {
                    // Kept for the gps/set reply. The upload's end time is the timestamp of the
                    // last GPS point.
                    uploadStartTime = lstarttime;
                    long lendtime = arrGpsDataUpload.get(arrGpsDataUpload.size() - 1).timeStamp;
                    int userid = AppState.getInstance().getCurrentUserId();
                    networkRequester.uploadGpsInfo(userid,lstarttime, lendtime, arrGpsDataUpload, requestCallback);
                    bRtn = true;
                }

            }
            else {
                // Entries that already have a gps id go straight to the trail upload. The record
                // is looked up by start time and id.
                ActivityRecord trailMap = TrailRecordDao.loadRecord(a_uldata[1], (int) a_uldata[0]);

                if (trailMap != null) {
                    LogUtil.debug(TAG, "position 00 " + trailMap.toString());
                    networkRequester.uploadTrailData(trailMap, requestCallback);
                    bRtn = true;
                }
            }
            // Recursion moves past entries that send nothing, so its depth can reach the queue
            // length. An empty queue returns false.
            if (!bRtn) {
                pendingTrails.remove(0);
                return uploadPendingTrails();
            }
        }
        return bRtn;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        LogUtil.debug(TAG, "onRefreshingView");
        if (networkRequester != null) {
            currentPage = 1;
            requestPage(currentPage);
        }
    }

    /* ******************************* UI RECYCLER **********************************************************/
    private RecyclerView recyclerView;
    /**
     * Created once in initRecyclerView and kept when that method runs again.
     */
    private TrailAdapter adapter;

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.NarBar_mytrailrecordlistv3_nav);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_mytrailrecordlistv3);
    }

    /**
     * Vertical list. The summary header view is given to the adapter before the adapter is
     * attached.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview_mytrailrecordlistv3_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter == null) {
            adapter = new TrailAdapter();
        }
        addHeaderView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Header rows ignore clicks. For a trail row, the record is put on
        // ImageCacheManager.currentTrail and its start time, end time and type are passed in the
        // bundle to TrailRecordPagerActivity.
        adapter.setOnItemClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                if (item != null && item instanceof ActivityRecord){
                    ActivityRecord record = (ActivityRecord) item;
                    if (!record.isHeader) {
                        ImageCacheManager.getInstance().currentTrail = record;
                        Bundle bundle = new Bundle();
                        bundle.putLong("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_DAYTIME", record.startTime);
                        bundle.putLong("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_ENDTIME", record.endTime);
                        bundle.putInt("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_TRAIL_TYPE", record.trailType);
                        if (record != null && record.trailType >= 18) {
                            startPage(TrailRecordPagerActivity.class, bundle);
                        }
                        else {
                            startPage(TrailRecordPagerActivity.class, bundle);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the summary layout with the RecyclerView as parent but not attached, and gives it
     * to the adapter as its header view.
     */
    private void addHeaderView(RecyclerView recyclerview) {
        if (adapter != null) {
            View headerView = LayoutInflater.from(this)
                    .inflate(R.layout.view_mytrailrecordlistv3_header, recyclerview, false);
            adapter.setHeaderView(headerView);
        }
    }

    /**
     * Fills the summary header with totals from the local store. When queryOverallStats returns
     * null, it uses the stored "MainActivity_EXTEND_DATA" user content read through RankingEntry.
     * With neither source, the views keep their old text.
     */
    private void updateHeaderStats() {
        if (adapter != null) {
            View headerView = adapter.getHeaderView();
            TextView totalMilesTextView = headerView.findViewById(R.id.txtv_mytrailrecordlistv3_header_totalMiles_value);
            TextView sportsCountTextView = headerView.findViewById(R.id.txtv_mytrailrecordlistv3_header_content_sportCount_value);
            TextView sportsTimeTextView = headerView.findViewById(R.id.txtv_mytrailrecordlistv3_header_content_sportTime_value);

            TrailRecordDao.TrailStats stats = TrailRecordDao.queryOverallStats();
            if (stats == null) {
                Map<String, Object> mainDataMap = ClingSharedPreferenceUtil.getInstance().loadUserContent("MainActivity_EXTEND_DATA");
                if (mainDataMap != null) {
                    Map userData = (Map) mainDataMap.get("data");
                    RankingEntry ranking = new RankingEntry(userData);
                    stats = new TrailRecordDao.TrailStats();
                    stats.totalRunDistance = ranking.totalDistance;
                    stats.totalDuration = ranking.totalTime;
                    stats.count = ranking.totalCount;
                }
            }

            if (stats != null) {
                String sportsCountStr = String.valueOf(stats.count);
                sportsCountTextView.setText(sportsCountStr);

                String sportsTimeStr = DateUtil.formatDuration(stats.totalDuration);
                sportsTimeTextView.setText(sportsTimeStr);

                // Shows distance in kilometers. When under 1 km with a remainder below 10 m, for
                // example 5 m, ".00" is added to the formatted text.
                String distanceStr = ClingCommonUtil.formatNumber((double) (stats.totalRunDistance / 1000.0f));
                if (stats.totalRunDistance / 1000.0f < 1 && stats.totalRunDistance % 1000.0f < 10) {
                    distanceStr += ".00";
                }

                totalMilesTextView.setText(distanceStr);
            }
        }
    }

    /* ******************************* MAIN ****************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar is used right after the base onCreate, which this method relies on to have
        // set it.
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        navigationBar.setNavBgAlpha(1.0f);
        navigationBar.setNavTitle(R.string.Txt_MyTrailMain_NavbarMyRecordTitle);
        navigationBar.showBackButton(true);
        // The adapter and header view are created here, before onResume first uses them.
        initRecyclerView();
    }

    /**
     * Local records shown in the list. They are replaced on every resume and on every list page
     * that has trails.
     */
    private ArrayList<ActivityRecord> trailRecords = new ArrayList<ActivityRecord>();

    @Override
    protected void onResume() {
        super.onResume();

        dismissLoading();

        // Reloads local records on every resume and refills pendingTrails in the same call.
        trailRecords = TrailRecordDao.loadUnuploadedRecords(pendingTrails);
        // An empty result leaves the adapter's current items in place.
        if (trailRecords != null && trailRecords.size() > 0) {
            LogUtil.debug(TAG, "mArrTSIM is: " + trailRecords.toString());

            adapter.clearItems();
            adapter.addItems(buildDisplayList(trailRecords));
        }

        // Summary totals are refreshed on every resume, even when the list is unchanged.
        updateHeaderStats();

        // Uploads and the first page load run only on the first resume. If uploads are queued, the
        // page request waits until the queue drains, unless the debug switch is on.
        if (needsInitialLoad){
            // Sends the first queued upload, if any. The rest of the queue is driven by the upload
            // replies.
            boolean bNeedtoUpload = uploadPendingTrails();
            LogUtil.debug(TAG, "bNeedtoUpload is " + bNeedtoUpload);

            if (!bNeedtoUpload || ClingCommonUtil.debugMode) {
                requestPage(currentPage);
            }

            // Cleared after the first resume, so returning to the activity later neither restarts
            // the queue nor asks for the page again.
            needsInitialLoad = false;
        }
    }
}
