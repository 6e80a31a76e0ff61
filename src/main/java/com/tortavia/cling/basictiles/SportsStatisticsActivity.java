/*
 * Lists one sport type's statistics week by week under a header, newest week first. onCreate
 * checks the extras, stores the type and day in headerCell, adds a sleep or stats header, appends
 * week 0 and starts a SportsDataUtil loader for that week. Each week adds a header cell holding a
 * weekly figure from computeAverage, then one cell per day, newest first. All weeks collect in
 * weekCells, which goes to the adapter as a single map under "statscell". When the adapter draws
 * its last row, it raises pageIndex, appends that older week and loads its data 500 ms later. The
 * loader callback re-appends the week at pageIndex. Blood and weight stop at a floor time. Tapping
 * a cell opens a map or chart page for that day.
 */
package com.tortavia.cling.basictiles;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.baseview.SportsStatsHeaderView;
import com.tortavia.cling.map.MapDetailListActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.SportsDataUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SportsStatisticsActivity extends ClingFinalBaseActivity {
    /**
     * Holds the chosen day and type; weekStartTime and the loaders count weeks back from its day.
     */
    private SportsStatsCellData headerCell;
    private String TAG = SportsStatisticsActivity.class.getSimpleName();

    private SportsStatusSleepHeaderView sleepHeaderView;
    private SportsStatsHeaderView statsHeaderView;

    private int sportType;
    private long dayTime;

    private SportsStatsAdapter adapter;

    /**
     * Index of the oldest week appended so far; 0 is the week containing headerCell.day.
     */
    private int pageIndex = 0;
    private Handler handler;

    /**
     * Reused by buildCellMaps, which clears it on each call, so callers get this same list each
     * time.
     */
    ArrayList<Map<String, Object>> cellList = new ArrayList<Map<String, Object>>();

    /**
     * All weeks appended so far, in order; hasWeek scans it to avoid adding a week twice.
     */
    private ArrayList<SportsStatsCellData> weekCells;

    private int unusedCount1 = 0;
    private int unusedCount2 = 0;
    private int unusedCount3 = 0;

    /**
     * Returns the weekly figure for the week starting at day. A past week spans 7 days. The
     * current week spans only the days so far from getWeekday, with at least 1. Type 13 returns
     * the connected period, type 15 the sum of bpCount, and type 16 the number of weight records.
     * Any other type averages only the days whose value is above zero: values 3000, 0 and 5000
     * give 8000 / 2 = 4000.
     */
    private double computeAverage(long day, int type) {

        double dAverage = 0.0f;
        long curTime = TimeUtils.currentTimeMillis() / 1000;
        long day0ClockTime = TimeUtils.getWeekBeginTime(curTime);
        int days = 7;
        if (day >= day0ClockTime) {
            days = TimeUtils.getWeekday(curTime);
        }
        if (days < 1) {
            days = 1;
        }

        if (13 == type) {
            // The range ends one second before the next day: with days = 3 it is day to day +
            // 259199.
            dAverage = ClingDatabase.getInstance().getConnectedPeriod(day, day + days * 24 * 3600 - 1, true);
        } else if (15 == type) {
            TreeSet<DaySummary> setDtdm = GeoUtil.getDaySummaries(day, day + days * 24 * 3600 - 1);
            if (setDtdm != null) {
                LogUtil.d(TAG, "setDtdm.size is " + setDtdm.size());

                for (Iterator<DaySummary> ite = setDtdm.iterator(); ite.hasNext(); ) {
                    DaySummary dtdm = ite.next();
                    // A running total, not divided by a day count.
                    dAverage += (double) dtdm.bpCount;
                }
            }else {
                LogUtil.d(TAG, "setDtdm==null");

            }
        } else {
            TreeSet<DaySummary> setDtdm;
            if(16 == type){// add for weight
                ArrayList<WeightRecord>  setDtwm= HealthRecordDao.getInstance().getWeightRecords(day, day + days * 24 * 3600 - 1);
                if(setDtwm!=null && setDtwm.size()>0){
                    dAverage = setDtwm.size();
                }
                LogUtil.d(TAG,"weight total is "+dAverage);
            }else {
                setDtdm = GeoUtil.getDaySummaries(day, day + days * 24 * 3600 - 1);
                if (setDtdm != null) {
                    int count = 0;
                    double value1Total = 0;


                    for (Iterator ite = setDtdm.iterator(); ite.hasNext(); ) {
                        DaySummary dtdm = (DaySummary) ite.next();
                        boolean isDefaultValueBigger = false;
                        double value1 = ClingCommonUtil.getDailyDataValue(type, dtdm, isDefaultValueBigger);
                        // Days with no value are left out of both the total and the count, so they
                        // do not lower the average.
                        if (value1 > 0) {
                            value1Total += value1;
                            ++count;
                        }

                    }
                    if (count > 0) {
                        dAverage = value1Total / (double) count;
                    }
                }
            }
        }
        return dAverage;
    }

    /**
     * Clamps the noon-to-noon window around dayTime and reads its minute data. It returns null if
     * either clamped end is not after the fixed floor.
     */
    private ArrayList<MinuteData> loadSleepData(long dayTime) {
        long sleepStart = dayTime - 12 * 3600;
        long sleepEnd = dayTime + 12 * 3600;

        long rangeBegin = ClingCommonUtil.clampTimeRange(sleepStart, sleepEnd, true, 0);
        long rangeEnd = ClingCommonUtil.clampTimeRange(sleepStart, sleepEnd, false, 0);

        ArrayList<MinuteData> minuteDataList = null;
        if (rangeBegin > 1388505600L && rangeEnd > 1388505600L) {
            minuteDataList = ClingCommonUtil.getMinuteDataRange(rangeBegin, rangeEnd);
        }
        int dataCount = (minuteDataList != null) ? minuteDataList.size() : 0;
        LogUtil.d(TAG, "sleep time:(%s, %s), size: %d", TimeUtils.formatDateTime(rangeBegin), TimeUtils.formatDateTime(rangeEnd), dataCount);
        return minuteDataList;
    }

    private void createAdapter(ArrayList<Map<String, Object>> board) {
        if (board != null) {
            adapter = new SportsStatsAdapter(this, board);
        }
    }

    /**
     * A week counts as present if any stored cell's day equals its start time; the week's header
     * cell always carries that time.
     */
    private boolean hasWeek(int week) {
        long dayTime = weekStartTime(week);
        if (weekCells != null) {
            for (SportsStatsCellData c: weekCells){
                if(c.day == dayTime){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds the week's cells only once, then returns one map whose "statscell" entry is the whole
     * weekCells list, so the adapter gets every week so far.
     */
    private ArrayList<Map<String, Object>> buildCellMaps(int week){
        cellList.clear();
        if (!hasWeek(week)){
            if (weekCells == null)
                weekCells = new ArrayList<SportsStatsCellData>();
            ArrayList<SportsStatsCellData> cells = createWeekList(week);
            weekCells.addAll(cells);
        }

        Map<String, Object> cellMap = new HashMap<String, Object>();

        if (weekCells != null) {
            cellMap.put("statscell", weekCells);
        }
        cellList.add(cellMap);
        return cellList;
    }

    /**
     * Builds a header cell with the weekly figure, then the day cells. With days = 3, the day
     * offsets are 2, 1 and 0 days, so the order is firstDay + 172800, firstDay + 86400, firstDay.
     */
    private ArrayList<SportsStatsCellData> createWeekList(int week) {
        LogUtil.d(TAG, "createWeekList(): week %d", week);
        ArrayList<SportsStatsCellData> weekList = new ArrayList<SportsStatsCellData>();

        int days = weekDayCount(week);

        long firstDay = weekStartTime(week);
        SportsStatsCellData ssc;
        ssc = new SportsStatsCellData();
        ssc.isHeader = true;
        ssc.type = headerCell.type;
        ssc.day = firstDay;
        ssc.value = computeAverage(firstDay, this.headerCell.type);
        LogUtil.d(TAG, "ssc.mdWeekAverage is  %f", ssc.value);

        weekList.add(ssc);

        // day cells, newest first
        for (int day = 0; day < days; ++day) {
            ssc = new SportsStatsCellData();
            ssc.isHeader = false;
            ssc.type = headerCell.type;
            ssc.day = firstDay + ((days - 1 - day) * 24 * 3600);
            weekList.add(ssc);
        }

        return weekList;
    }

    /**
     * The work runs on the UI thread. The first call creates the adapter and attaches it; later
     * calls only update its items.
     */
    private synchronized void appendWeek(final int week) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> cellList = buildCellMaps(week);
                if (adapter == null) {
                    createAdapter(cellList);
                    if (adapter != null) {
                        refreshListView.setAdapter(adapter);
                    }
                } else {
                    adapter.updateItems(cellList);
                }
            }
        });
    }

    @Override
    protected void onListItemClick(int position) {
        // Rows 0 and 1 (the list's two headers) and the footer open nothing. Any other row maps to
        // adapter item position - 2.
        if (position >= adapter.getCount() + 2 || position <= 1)
            return;
        Object objectPressed = adapter.getItem(position - 2);
        if (objectPressed == null || !(objectPressed instanceof SportsStatsCellData)) {
            return;
        }

        SportsStatsCellData ssh = (SportsStatsCellData) objectPressed;

        // The waiting dialog shown for type 13 is dismissed in onResume when the user comes back.
        if (13 == headerCell.type) {
            showDefaultWaitingDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("maptype", MapDetailListActivity.MAP_DETAIL_PAGE_TYPE_CONNECTION);
            bundle.putLong("daytime", ssh.day);
            this.startPage(MapDetailListActivity.class, bundle);
        }else if (16 != headerCell.type) {
		    Bundle bundle = new Bundle();
		    bundle.putInt("sportType", ssh.type);
		    bundle.putLong("daytime", ssh.day);
            LogUtil.d(TAG, "pressed ssh.mlDayBeginTime %d, ssh.mnSportType %s", ssh.day, ssh.type);
		    this.startPage(SportChartsV2Activity.class, bundle);
        }
    }

    /**
     * Counts whole weeks back from the week of headerCell.day: week 2 gives a start 1209600
     * seconds earlier.
     */
    private long weekStartTime(int week) {
        return TimeUtils.getWeekBeginTime(headerCell.day) - week * 3600 * 24 * 7;
    }
    private int weekDayCount(int week) {
        // Only the current week can be partial. It uses today's day count in the week.
        long curTime = TimeUtils.currentTimeMillis() / 1000;
        return weekStartTime(week) >= TimeUtils.getWeekBeginTime(curTime) ? TimeUtils.getWeekday(curTime) : 7;
    }

    public class SportsStatsAdapter extends BaseListAdapter {
        public SportsStatsAdapter(Context context, List<? extends Map<String, ?>> data) {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    // A new row gets a holder stored as its tag, so recycled rows reuse it instead
                    // of looking up their views again.
                    convertView = inflater.inflate(R.layout.view_sports_stats_cell, null);
                    convertView.setTag(new SportsStatsCellHolder(convertView));
                }

                Object objToBind = getItem(position);
                if (convertView != null && objToBind != null && objToBind != null) {
                    SportsStatsCellData ssc = (SportsStatsCellData) objToBind;
                    SportsStatsCellHolder holderRetrieved = (SportsStatsCellHolder) convertView.getTag();
                    holderRetrieved.bind(ssc);
                }
                // the last cell is shown: load the previous week
                if (position >= this.getCount() - 1) {
                    // For blood and weight, the oldest week reached is the later of the fixed
                    // floor and the user's sign-up time.
                    long bloodMinTime = 1609430400L;
                    if (sportType == 15 &&
                            AppState.getInstance().getCachedUserInfo().signUpTime > 1609430400L) {
                        bloodMinTime = AppState.getInstance().getCachedUserInfo().signUpTime;
                    }
                    LogUtil.d(TAG, "bloodMinTime is " + bloodMinTime);
                    long weightMinTime = 1609430400L;
                    if (sportType == 16 &&
                            AppState.getInstance().getCachedUserInfo().signUpTime > 1609430400L) {
                        weightMinTime = AppState.getInstance().getCachedUserInfo().signUpTime;
                    }
                    LogUtil.d(TAG, "weightMinTime is " + weightMinTime);

                    // For type 15, this branch stops loading once the week start at pageIndex is
                    // at or before bloodMinTime.
                    if((sportType == 15 || sportType == 16) &&
                            (sportType == 15 && weekStartTime(pageIndex) <= bloodMinTime)){
                        // no older blood data to load
                    }else if((sportType == 15 || sportType == 16) &&
                            ( sportType == 16 && weekStartTime(pageIndex) <= weightMinTime)){
                        // no older weight data to load
                    }else {
                        // pageIndex is raised first, so the appended week is one older than the
                        // last one shown.
                        appendWeek(++pageIndex);
                        if (pageIndex >= 0) {
                            final SportsDataUtil loader = new SportsDataUtil();
                            loader.setBaseTime(headerCell.day);
                            loader.setWeekIndex(pageIndex);
                            loader.setDataProvider(networkRequester);
                            loader.setCallback(loadListener);
                            loader.setType(headerCell.type);
                            SportsStatisticsActivity.this.showDefaultWaitingDialog();
                            // The loader starts 500 ms later on the activity's handler, after the
                            // dialog is shown.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.load();
                                }
                            }, 500);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Sleep gets its own header layout. Other types use a stats header whose timestamp is shifted
     * by getTimezoneOffsetWithDstFromChinaTz, except when isPackageEtehealth is true.
     */
    private void addHeader() {
        View sshView = null;

        if (headerCell.type == 2) {
            sshView = LayoutInflater.from(this).inflate(R.layout.view_sports_status_sleep_header, null);
            sleepHeaderView = new SportsStatusSleepHeaderView(sshView, this, null);
            sleepHeaderView.showHighLightHint(sshView, false);

            refreshListView.addHeaderView(sleepHeaderView);
        } else {
            statsHeaderView = new SportsStatsHeaderView(this, null);
            LogUtil.d(TAG, "getTimezoneOffsetWithDstFromChinaTz() is " + TimeUtils.getTimezoneOffsetWithDstFromChinaTz());
            statsHeaderView.timeStamp = this.headerCell.day + TimeUtils.getTimezoneOffsetWithDstFromChinaTz();
            if(ClingCommonUtil.isPackageEtehealth()){
                statsHeaderView.timeStamp = this.headerCell.day;
            }
            statsHeaderView.statsType = this.headerCell.type;
            refreshListView.addHeaderView(statsHeaderView);
        }
    }

    /**
     * Runs on every onResume, so the header reloads each time the page returns. It needs addHeader
     * to have made the header for the same type.
     */
    private void refreshHeader() {
        if (headerCell.type == 2) {
            ArrayList<MinuteData> sleepData = loadSleepData(dayTime);
            sleepHeaderView.bindSleepData(dayTime, sleepData);
        } else {
            statsHeaderView.refreshStats();
        }
    }

    @Override
    protected void loadData() {
    }

    private void requestCurrentWeek() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendWeek(pageIndex);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshHeader();
        dismissWaitingDialog();
    }

    /**
     * On success it re-appends the week at pageIndex. hasWeek stops that week being added again,
     * so only the adapter is refreshed with the loaded data.
     */
    SportsDataUtil.SportsDataCallback loadListener = new SportsDataUtil.SportsDataCallback() {
        @Override
        public void onDataReady() {
            dismissWaitingDialog();
            requestCurrentWeek();
        }

        @Override
        public void onDataFailed(UploadRequest request, Object detailMsg) {
            showErrorToast(detailMsg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        handler = new Handler();
        // Pull-to-load and refresh are turned off; older weeks load only when the last row is
        // drawn.
        refreshListView.setPullLoadEnable(false);
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setVerticalScrollBarEnabled(false);
        refreshListView.setHorizontalScrollBarEnabled(false);
        Bundle extras = this.getIntent().getExtras();
        sportType = extras.getInt("sportType");
        dayTime = TimeUtils.getDayBeginTime(extras.getLong("daytime"));
        // An out-of-range type or a day before the fixed floor finishes the activity before
        // headerCell exists.
        if (sportType < 0 || sportType > 22 || dayTime < 1388505600L) {
            this.finishActivity();
            return;
        }

        headerCell = new SportsStatsCellData();
        headerCell.day = dayTime;
        headerCell.type = sportType;
        navigationBar.setNavTitle(ClingCommonUtil.getHealthCategoryName(sportType));

        LogUtil.d(TAG, "mSsh.mlDayBeginTime: %d, mSsh.mnSportType: %d", headerCell.day, headerCell.type);

        addHeader();

        // Week 0's cells appear at once. The loader below then fills in data and refreshes them
        // through loadListener.
        requestCurrentWeek();
        pageIndex = 0;
        final SportsDataUtil loader = new SportsDataUtil();
        loader.setBaseTime(headerCell.day);
        loader.setWeekIndex(pageIndex);
        loader.setDataProvider(networkRequester);
        loader.setCallback(loadListener);
        loader.setType(headerCell.type);
        this.showDefaultWaitingDialog();
        loader.load();
    }
}
