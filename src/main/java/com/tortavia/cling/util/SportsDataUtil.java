/*
 * Loads one week of sports data by chaining local database checks and server requests until a
 * callback can be told the data is ready. load() picks the path from the type field: one value
 * requests activity stats, another requests weight records, and any other value starts the
 * week-data chain. Each request carries the shared responseListener, which routes replies and
 * failures by URL prefix back into loadWeekData or checkLocalDataThenFetch, so the chain advances
 * one request at a time. baseTime, weekIndex, dataProvider and callback must be set before load(),
 * since every range and notification depends on them.
 */
package com.tortavia.cling.util;

import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.DailyGoalDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * This is a util class for sports data.
 */
public class SportsDataUtil {
    private final String TAG = SportsDataUtil.class.getSimpleName();

    /**
     * Chooses the load() path: 13 and 16 have their own branches, and any other value, including
     * the default 0, runs the week-data chain.
     */
    private int type = 0;
    public interface SportsDataCallback {
        void onDataReady();
        void onDataFailed(UploadRequest req, Object resp);
    }
    /**
     * May be null, in which case every notification branch skips it and the chain simply ends.
     */
    private SportsDataCallback callback = null;

    private long baseTime = 0;
    /**
     * When null, every fetch method returns without sending anything, so a chain that needs the
     * server stops there silently.
     */
    private ClingApiRequests dataProvider = null;
    /**
     * Index 0 selects the week containing baseTime, with its day count from DateUtil.getWeekday;
     * any other index n selects a full 7-day week n weeks before it.
     */
    private int weekIndex = 0;

    protected ResponseListener responseListener = new ResponseListener() {
        @Override
        @Deprecated
        public void onResponse(final UploadRequest request, String responseString) {
        }

        @Override
        public boolean onResponse(final UploadRequest request, HashMap<String, Object> responseData) {
            {
                // Stats reply, under either spelling of the path: re-enters loadWeekData so the
                // goal count and day-total check run again against the database.
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2?"))
                {
                    loadWeekData();
                    return true;
                }

                // Goals reply: skips the goal count and goes straight to the day-total check, so
                // this pass does not request goals a second time.
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getgoal?"))
                {
                    checkLocalDataThenFetch();
                    return true;
                }

                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get?"))
                {
                    if (callback == null) return true;
                    callback.onDataReady();
                    return true;
                }

                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount?"))
                {
                    // checkAndDownloadMinuteDataDefault decides whether loading continues. It is given this listener
                    // for any follow-up request.
                    if (dataProvider.checkAndDownloadMinuteDataDefault(baseTime, responseData, this)) {
                        loadWeekData();
                    }
                    return true;
                }

                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "trink/status?"))
                {
                    if (callback == null) return true;
                    callback.onDataReady();
                    return true;
                }

                // Weight reply: each entry under data.weight becomes a WeightRecord saved through
                // HealthRecordDao before the callback fires. This prefix has no trailing '?',
                // unlike the others.
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight"))
                {
                    LogUtil.info(TAG, "sportdatautil onResponse data/getweight map is " + responseData.toString());
                    ArrayList<Map<String, Object>> arrMapWeights = ClingCommonUtil.getArrayList(ClingCommonUtil.getMap(responseData, "data"), "weight");
                    LogUtil.info(TAG, "sportdatautil arrMapWeights.size is " + arrMapWeights.size());
                    if (arrMapWeights != null && arrMapWeights.size() > 0) {
                        for (Map<String, Object> mapWP : arrMapWeights) {
                            WeightRecord wpm = new WeightRecord(mapWP, 1);
                            LogUtil.info(TAG, "wpm.timestamp is " + DateUtil.formatDateTimeSecond(wpm.getTimestamp()));
                            HealthRecordDao.getInstance().addWeight(wpm);
                        }

                    }
                    if (callback == null) return true;
                    callback.onDataReady();
                }
            }
            // Every branch, matched or not, ends by returning true.
            return true;
        }

        @Override
        public boolean onSimpleResponse(final UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(final UploadRequest request, Object response) {
        }

        @Override
        public void onNetworkFailed(final UploadRequest request, Object response) {
            // A failure is reported to the callback first and then routed like a reply so the
            // chain still advances. The same callback can therefore get onDataFailed followed by
            // onDataReady, while a getweight failure gets only onDataFailed.
            if (callback != null) {
                callback.onDataFailed(request, response);
            }
            // Stats and minute-count failures both restart loadWeekData. These prefixes omit the
            // '?' that onResponse matches on.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2")
             || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")
             || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount"))
            {
                loadWeekData();
                return;
            }
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getgoal"))
            {
                checkLocalDataThenFetch();
                return;
            }
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get"))
            {
                if (callback == null) return;
                callback.onDataReady();
                return;
            }
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "trink/status"))
            {
                if (callback == null) return;
                callback.onDataReady();
            }
        }
    };

    public SportsDataUtil() {
        LogUtil.enableTag(TAG);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // fetch data from server
    //////////////////////////////////////////////////////////////////////////////////////

    private void fetchRange() {
        if (this.dataProvider == null) return;

        // The range runs from the week start to one second before start + days * 86400. For
        // example, a full 7-day week ends at start + 604799.
        final int days = getDayCount(weekIndex);
        final long start = getStartTime(weekIndex);
        this.dataProvider.requestActivityStats(start, start + days * 24 * 3600 - 1L, responseListener);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // load,
    // and when no record, get data from server side

    private long getStartTime(int offset) {
        // Starts from the Sunday that begins baseTime's week and steps back offset weeks of 604800
        // seconds each, so offset 2 lands 1209600 seconds earlier. The product is int arithmetic,
        // so it stays exact only while offset is within ±3550.
        return DateUtil.getWeekBeginSunday(baseTime) - offset * 7 * 24 * 3600;
    }

    private void loadWeekData() {
        int count = getDayCount(weekIndex);
        long startTime = getStartTime(weekIndex);
        // Counts stored daily goals over the inclusive range whose last second is one before the
        // next day boundary.
        int c = DailyGoalDao.getInstance().countInRange(startTime, startTime + count * 24 * 3600 - 1L);
        // Fewer stored daily goals than days in the range triggers a goals request. Otherwise the
        // daily-data check runs.
        if (c < count) {
            fetchNextWeek();
        }
        else{
            checkLocalDataThenFetch();
        }
    }



    private int getDayCount(int type) {
        // The parameter receives weekIndex, not the type field. Index 0 uses the day count
        // DateUtil.getWeekday gives for baseTime, and every other index uses 7.
        return (type == 0 ? DateUtil.getWeekday(baseTime) : 7);
    }

    private void checkLocalDataThenFetch() {
        ClingDatabase clingDb = ClingDatabase.getInstance();
        int count = getDayCount(weekIndex);
        long startTime = getStartTime(weekIndex);
        // This end is passed to countDaysBetween without the minus-one-second used by the other
        // ranges.
        long endTime = startTime + count * 24 * 3600;
        int c = clingDb.countDaysBetween(startTime, endTime);

        // A stale-network flag forces a download even when every day is already stored; only when
        // neither condition holds is the callback told the data is ready.
        boolean shouldFetch = GeoUtil.isNetworkStale() || c < count;
        if (shouldFetch) {
            fetchWeekFromServer();
        } else {
            if (callback != null) {
                callback.onDataReady();
            }
        }
    }

    private void fetchNextWeek() {
        if (this.dataProvider == null) return;
        // Asks for goals starting one week after this week's start. For weekIndex 1 that is
        // getStartTime(1) + 604800, which equals the start of the current week.
        long nextStartTime = getStartTime(weekIndex) + 7 * 24 * 3600;
        this.dataProvider.getGoalForPeriod(nextStartTime, 1, responseListener);
    }

    private void fetchWeekFromServer() {
        if (this.dataProvider == null) return;
        final int count = getDayCount(weekIndex);
        final long starttime = getStartTime(weekIndex);
        final long endtime = starttime + count * 24 * 3600;

        // endtime - 1 makes the last requested second the final second of the range, matching
        // fetchRange.
        this.dataProvider.downloadDayTotalData(starttime, endtime - 1L, 0, responseListener);
    }

    private void fetchWeekWeight() {
        if (this.dataProvider == null) return;
        final int count = getDayCount(weekIndex);
        final long starttime = getStartTime(weekIndex);
        final long endtime = starttime + count * 24 * 3600;

        LogUtil.info(TAG, "SportsDataUtil getWeekWeight starttime %s, endtime %s ", DateUtil.formatDateTimeSecond(starttime), DateUtil.formatDateTimeSecond(endtime - 1L));
        // Uses the same range as fetchWeekFromServer and logs both ends as formatted timestamps
        // before sending.
        this.dataProvider.getWeightData(starttime, endtime - 1L, responseListener);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // expose methods
    //////////////////////////////////////////////////////////////////////////////////////
    public void setType(int type) {
        this.type = type;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public void setDataProvider(ClingApiRequests api) {
        this.dataProvider = api;
    }

    public void setCallback(SportsDataCallback listener) {
        this.callback = listener;
    }

    public void setWeekIndex(int index) {
        this.weekIndex = index;
    }

    /**
     * Nothing is reset here, so repeated calls reuse the current type, baseTime and weekIndex.
     */
    public void load() {
        if (this.type == 13) {
            fetchRange();
        } else if (this.type == 16) {
            fetchWeekWeight();
        } else {
            loadWeekData();
        }
    }
}
