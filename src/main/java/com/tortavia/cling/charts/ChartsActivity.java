/*
 * Shows a chart screen for one health metric over a day, week, month or year, with buttons to
 * switch the metric and the period and a date picker to choose the day. The selected metric,
 * period and day live in mActivityType, mTimeType and mTimeSelected, and every redraw goes through
 * updateChartView, which rebuilds the visible chart on the UI thread. Day data is first counted in
 * the local database; when minutes are missing and a network requester exists, they are fetched
 * from the server, and the shared networkListener routes each response back into a redraw or a
 * further load. Week and month views check stored daily goals first, and a reload can also start a
 * download of the year's daily totals when those are not yet marked done.
 */
package com.tortavia.cling.charts;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.DatePickerFragment;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingGestureActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DailyGoalDao;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class ChartsActivity extends ClingGestureActivity {
    protected static final String TAG = ChartsActivity.class.getSimpleName();

    /**
     * 4 is also used as mTimeType for the sleep day view, and it is set only by
     * setupChartView.
     */
    public int mActivityType = 0; //0 - heart rate, 1- temperature, 2-sleep, 3-steps, 4-calories, 5-distance, 15-blood pressure
    /**
     * highlightTimeType and the date listener treat 4 as a day view; setupChartView turns 4 back
     * into 0 once the main chart shows a metric other than sleep.
     */
    public int mTimeType = 0; // 0- day, 1-week, 2-month, 3-year
    /**
     * Start of the selected day in seconds since the epoch; onCreate and the date listener both
     * pass it through TimeUtils.getDayStart, and day windows such as loadSelectedDay's are built
     * from it by adding or subtracting 86400.
     */
    public long mTimeSelected = TimeUtils.getTodayTime();
    /**
     * Read from the "temptype" extra in onCreate; any nonzero value switches the main chart to
     * body temperature through setTempBody.
     */
    public int mTempType = 0; // 0 - env, 1- body

    /**
     * Ties one metric button to its metric code and the two backgrounds it shows: highIconRes when
     * selected and greyIconRes otherwise.
     */
    private class ActivityButton {
        public ActivityButton(int at, int i, int g, int h) {
            activityType = at;
            viewId = i;
            greyIconRes = g;
            highIconRes = h;
        }

        int activityType;
        int viewId;
        int greyIconRes;
        int highIconRes;

        @Override
        public String toString() {
            // Resource ids and drawables are printed in hex.
            return String.format(Locale.US, "type:%d, vRes:%x, grey:%x, high:%x",
                    activityType, viewId, greyIconRes, highIconRes);
        }
    }

    /**
     * Main chart from the layout, used for every metric and period except blood pressure and the
     * sleep day view, for which it is hidden.
     */
    ClingChartView chartView = null;
    /**
     * Parent layout that the sleep and blood pressure charts are added to and removed from at
     * runtime.
     */
    RelativeLayout container = null;
    /**
     * Non-null only while the sleep day chart is shown; rebuildChartViews removes and recreates it
     * on each redraw.
     */
    SleepBezierView sleepChartView = null;
    /**
     * Non-null only while the blood pressure chart is shown; like the sleep view it is removed and
     * recreated on each redraw.
     */
    SportChartV2BPView bpChartView = null;

    /**
     * Buttons this device shows, rebuilt on every onResume; the click listener walks it to find
     * which metric was tapped.
     */
    private List<ActivityButton> activityButtons;

    /**
     * Highlights the tapped metric button and greys every other listed button; only a real change
     * of metric retitles the screen, recolours the period tab and redraws. The redraw uses
     * next=false, so no new day data is loaded for the new metric.
     */
    private OnClickListener activityClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean typeChanged = false;
            if (activityButtons != null && activityButtons.size() > 0) {
                for (ActivityButton btn : activityButtons) {
                    View bv = findViewById(btn.viewId);
                    if (view.equals(bv)) {
                        bv.setBackgroundResource(btn.highIconRes);
                        if (mActivityType != btn.activityType) {
                            mActivityType = btn.activityType;
                            typeChanged = true;
                        }
                    } else {
                        bv.setBackgroundResource(btn.greyIconRes);
                    }
                }
            }
            if (typeChanged) {
                TextView title = (TextView) findViewById(R.id.Text_charts_activity_type);
                title.setText(getActivityNameWithIndex(mActivityType));
                // The highlight colour depends on the metric, so the period tab is repainted even
                // though the period did not change.
                highlightTimeType();
                LogUtil.debug(TAG, "pp1");
                updateChartView(false);
            }
        }
    };

    /**
     * Handles a date chosen in the picker. The Calendar keeps the current time of day and takes
     * the picked date, so picking day D yields some second within D, which getDayStart then
     * reduces to D's start.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String monthStr = String.format(Locale.US, "year:%d;month:%d;day:%d", year, monthOfYear + 1, dayOfMonth);
            LogUtil.debug(TAG, "select " + monthStr);
            Calendar cl = Calendar.getInstance();
            cl.set(year, monthOfYear, dayOfMonth);
            long newTime = TimeUtils.getDayStart(cl.getTimeInMillis() / 1000);
            // Dates on or before the fixed lower bound, dates after today and the day already
            // shown are ignored, so nothing is redrawn or loaded for them.
            if (newTime <= 1388505600 || newTime > TimeUtils.getTodayTime() || mTimeSelected == newTime) {
                return;
            }
            mTimeSelected = newTime;
            pendingReload = false;
            // The date label is updated before any redraw or load, so it already shows the new day
            // while data is fetched.
            updateDateText();

            // Types 0 and 4 are both day views. Type 4 is the sleep day mode set in
            // setupChartView. Week, month and year only redraw and may refresh annual data.
            // Day views redraw and then call loadSelectedDay, through next=true.
            if (mTimeType != 0 && mTimeType != 4) {
                LogUtil.debug(TAG, "qq1");
                refreshDayData();
                return;
            }

            LogUtil.debug(TAG, "pp2");
            updateChartView(true);
        }
    };

    /**
     * Maps the tapped tab to a period code; a tap on a view that is none of the four keeps the
     * current period and does nothing. A real change repaints the tabs and redraws with next=true,
     * so the day data for mTimeSelected is loaded afterwards.
     */
    private OnClickListener timeTypeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int timeType = mTimeType;
            if (view.equals((TextView) findViewById(R.id.TextView_charts_time_type_day))) {
                timeType = 0;
            }
            if (view.equals((TextView) findViewById(R.id.TextView_charts_time_type_week))) {
                timeType = 1;
            }
            if (view.equals((TextView) findViewById(R.id.TextView_charts_time_type_month))) {
                timeType = 2;
            }
            if (view.equals((TextView) findViewById(R.id.TextView_charts_time_type_year))) {
                timeType = 3;
            }

            // From the sleep day mode 4, a tap on the day tab gives 0, which counts as a change
            // and rebuilds the chart.
            if (timeType != mTimeType) {
                mTimeType = timeType;
                LogUtil.debug(TAG, "mTimeType: %d && mActivityType: %d", mTimeType, mActivityType);
                highlightTimeType();
                LogUtil.debug(TAG, "pp3");
                updateChartView(true);
            }
        }
    };

    /**
     * End of the last annual download request, clamped to now; once nonzero, every updateChartView
     * stores it as the annual timestamp.
     */
    private long endTimestamp = 0;
    private boolean pendingReload = false;

    /**
     * Loads the minute records for the night around the given day. Example: for a day starting at
     * T the window is [T-43200, T+43200]; the narrowed start and end are used only when both lie
     * above the fixed lower bound, otherwise the whole window is read.
     */
    private ArrayList<MinuteData> loadSleepMinutes(long daytime) {
        // try to load corresponding sleep start/end time
        long r = TimeUtils.getDayStart(daytime);
        long rstart = r - 12 * 3600;
        long rend = r + 12 * 3600;
        // clampTimeRange is called once for the start and once for the end of the narrowed range,
        // with 0 as its last argument where setupChartView passes 10.
        long sstart = ClingCommonUtil.clampTimeRange(rstart, rend, true, 0);
        long send = ClingCommonUtil.clampTimeRange(rstart, rend, false, 0);
        ArrayList<MinuteData> ds = null;
        if (sstart > 1388505600 && send > 1388505600) {
            ds = ClingCommonUtil.getMinuteDataRange(sstart, send);
        } else {
            ds = ClingCommonUtil.getMinuteDataRange(rstart, rend);
        }
        // A null result is logged with size 0.
        LogUtil.debug(TAG, "sleep time:(%s, %s), size: %d",
                TimeUtils.formatDateTime(sstart), TimeUtils.formatDateTime(send), ds != null ? ds.size() : 0);
        return ds;
    }

    /**
     * Requests goal data for the period from the server, or redraws from local data when there is
     * no network requester. Week: start of the next week (week start + 604800) with count 1;
     * month: the month start with count 2; any other type: start 0 with count 1. The response
     * arrives in networkListener.
     */
    private void loadChartDataByType(int timeType) {
        if (networkRequester != null) {
            // The waiting dialog is dismissed in networkListener on both response and failure.
            showDefaultWaitingDialog();
            long s = 0;
            int ct = 2;
            if (timeType == 1) {
                s = TimeUtils.getWeekStart(mTimeSelected) + (86400 * 7);
                ct = 1;
            } else if (timeType == 2) {
                s = TimeUtils.getMonthStart(mTimeSelected);
            } else {
                ct = 1;
            }
            networkRequester.getGoalForPeriod(s, ct, networkListener);
            return;
        }

        LogUtil.debug(TAG, "pp6");
        updateChartView(false);
        return;
    }

    /**
     * Asks the server for activity stats between two inclusive second timestamps; the listener
     * then calls refreshDayData. Without a requester it goes straight to refreshDayData.
     */
    private void loadChartDataRange(long starttime, long endtime) {
        if (networkRequester != null) {
            showDefaultWaitingDialog();
            networkRequester.requestActivityStats(starttime, endtime, networkListener);
            return;
        }

        LogUtil.debug(TAG, "qq2");
        refreshDayData();
        return;
    }

    /**
     * Runs the redraw on the UI thread, so it may be called from network callbacks. With next=true
     * it also checks and loads the selected day's data after the redraw, which can lead to a
     * second redraw once data arrives.
     */
    private void updateChartView(final boolean next) {
        // update chart
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until requestRemoteData has run, endTimestamp is 0 and nothing is stored.
                if (endTimestamp > 0) {
                    ClingSharedPreferenceUtil.getInstance().setAnnualTimestamp(endTimestamp);
                }
                // The main chart's day is kept current even while it is hidden behind the sleep or
                // blood pressure chart.
                chartView.setDayTime(mTimeSelected);
                rebuildChartViews();
                if (next) {
                    loadSelectedDay();
                }
            }
        });
    }

    /**
     * Sets the main chart's mode, peak marker and time range from the current metric and period.
     * The default range is the selected day, [mTimeSelected, mTimeSelected + 86400].
     */
    private void setupChartView() {
        // setup chartview
        if (chartView == null) return;

        long stime = mTimeSelected;
        long etime = stime + 3600 * 24;
        boolean peak = true;
        if (mActivityType == 15) {
            chartView.setPeakVisible(peak);
            // Blood pressure puts the main chart in mode 0 with the current period, while
            // rebuildChartViews hides it and shows the blood pressure chart instead.
            chartView.setChartMode(0, mTimeType);
        } else {
            if (mActivityType == 2 && (mTimeType == 0 || mTimeType == 4)) {
                // asleep
                stime = ClingCommonUtil.clampTimeRange(stime - 12 * 3600, stime + 12 * 3600, true, 10);
                // The sleep range is narrowed within the 24 hours centred on the day start, and
                // mTimeType becomes 4 so later day checks treat it as the sleep day mode.
                etime = ClingCommonUtil.clampTimeRange(mTimeSelected - 12 * 3600, mTimeSelected + 12 * 3600, false, 10);
                mTimeType = 4;
                peak = false;
            } else if (mTimeType == 4) {
                // Leaving sleep for another metric turns mode 4 back into the plain day view.
                mTimeType = 0;
            }

            chartView.setPeakVisible(peak);
            chartView.setChartMode(mActivityType, mTimeType);
        }

        chartView.setTimeRange(stime, etime);
    }

    /**
     * Rebuilds the button list for this device: heart rate and temperature only when the model
     * supports them, sleep, steps, calories and distance always, and blood pressure when any one
     * of the three checks passes. Unsupported buttons are set to GONE.
     */
    private void buildActivityButtons() {
        // Clearing an existing list keeps repeated onResume calls from adding duplicate entries.
        if (activityButtons == null) {
            activityButtons = new ArrayList<ActivityButton>();
        } else {
            activityButtons.clear();
        }

        if (GeoUtil.isHeartRateModel()) {
            Button btn = (Button) findViewById(R.id.Button_charts_type_heartrate);
            btn.setVisibility(View.VISIBLE);
            ActivityButton heart = new ActivityButton(0, R.id.Button_charts_type_heartrate,
                    R.drawable.health_heart_grey, R.drawable.health_heart_01_2x);
            activityButtons.add(heart);
        } else {
            Button btn = (Button) findViewById(R.id.Button_charts_type_heartrate);
            btn.setVisibility(View.GONE);
        }
        if (GeoUtil.supportsSkinTemperature()) {
            Button btn = (Button) findViewById(R.id.Button_charts_type_temp);
            btn.setVisibility(View.VISIBLE);
            ActivityButton temp = new ActivityButton(1, R.id.Button_charts_type_temp,
                    R.drawable.health_temperature_grey, R.drawable.health_temperature_01_2x);
            activityButtons.add(temp);
        } else {
            Button btn = (Button) findViewById(R.id.Button_charts_type_temp);
            btn.setVisibility(View.GONE);
        }
        {
            ActivityButton sleep = new ActivityButton(2, R.id.Button_charts_type_sleep,
                    R.drawable.health_sleep_grey, R.drawable.health_sleep_01_2x);
            activityButtons.add(sleep);
        }
        {
            ActivityButton steps = new ActivityButton(3, R.id.Button_charts_type_step,
                    R.drawable.health_steps_grey, R.drawable.health_steps_01_2x);
            activityButtons.add(steps);
        }
        {
            ActivityButton cal = new ActivityButton(4, R.id.Button_charts_type_cal,
                    R.drawable.health_calories_grey, R.drawable.health_calories_01_2x);
            activityButtons.add(cal);
        }
        {
            ActivityButton dist = new ActivityButton(5, R.id.Button_charts_type_dist,
                    R.drawable.health_distance_grey, R.drawable.health_distance_01_2x);
            activityButtons.add(dist);
        }
        {
            Button btn = (Button) findViewById(R.id.Button_charts_type_bp);
            if (GeoUtil.isBpSupported() || GeoUtil.isBloodPressureEnabled()
                    || GeoUtil.isBloodPressureAvailable()) {
                btn.setVisibility(View.VISIBLE);
                ActivityButton dist = new ActivityButton(15, R.id.Button_charts_type_bp,
                        R.drawable.health_bloodpressure_grey_3x, R.drawable.health_bloodpressure_01_3x);
                activityButtons.add(dist);
            } else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches the shared click listener to every listed button and gives the current metric's
     * button its highlighted background. Other buttons keep their existing background here; the
     * click listener greys them on the first tap. Needs buildActivityButtons to have filled the
     * list first.
     */
    private void bindActivityButtons() {
        if (activityButtons != null && activityButtons.size() > 0) {
            for (ActivityButton btn : activityButtons) {
                View view = findViewById(btn.viewId);
                view.setOnClickListener(activityClickListener);
                if (btn.activityType == mActivityType) {
                    view.setBackgroundResource(btn.highIconRes);
                }
            }
        }
    }

    /**
     * Shows the selected day as date and weekday and makes the label open a date picker preset to
     * that day, which reports to dateSetListener; each call sets a new click listener, replacing
     * the previous one.
     */
    private void updateDateText() {
        TextView dateText = (TextView) findViewById(R.id.Text_charts_date);
        String dateString = String.format(Locale.US, "%s %s", TimeUtils.formatDay(mTimeSelected),
                TimeUtils.formatWeekday(mTimeSelected));
        dateText.setText(dateString);
        dateText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.timeSeconds = mTimeSelected;
                datePickerFragment.dateSetListener = dateSetListener;
                datePickerFragment.show(getFragmentManager(), "sport charts datepicker");
            }
        });
    }

    /**
     * Returns all four period tabs to the unselected look and attaches the period listener to
     * each; highlightTimeType calls it first, so onCreate wires up the tabs through it.
     */
    private void resetTimeTypeViews() {
        TextView view = null;
        view = (TextView) findViewById(R.id.TextView_charts_time_type_day);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(timeTypeClickListener);

        view = (TextView) findViewById(R.id.TextView_charts_time_type_week);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(timeTypeClickListener);

        view = (TextView) findViewById(R.id.TextView_charts_time_type_month);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(timeTypeClickListener);

        view = (TextView) findViewById(R.id.TextView_charts_time_type_year);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(timeTypeClickListener);
    }


    /**
     * Marks the tab of the current period with the metric's colour and white text; mode 4 marks
     * the day tab. Any other value leaves every tab unselected.
     */
    private void highlightTimeType() {
        TextView view = null;

        resetTimeTypeViews();

        if (mTimeType == 0) {
            view = (TextView) findViewById(R.id.TextView_charts_time_type_day);
        } else if (mTimeType == 1) {
            view = (TextView) findViewById(R.id.TextView_charts_time_type_week);
        } else if (mTimeType == 2) {
            view = (TextView) findViewById(R.id.TextView_charts_time_type_month);
        } else if (mTimeType == 3) {
            view = (TextView) findViewById(R.id.TextView_charts_time_type_year);
        } else if (mTimeType == 4) {
            view = (TextView) findViewById(R.id.TextView_charts_time_type_day);
        }

        if (view != null) {
            view.setBackgroundColor(ClingCommonUtil.getSportItemColor(mActivityType));
            view.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onNetworkReady() {
        // Starts the day load for mTimeSelected.
        loadSelectedDay();
    }

    /**
     * Shared by every server request from this screen; the request URL decides what happens next.
     */
    protected ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request,
                                           Object result) {
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object errorCode) {
            dismissWaitingDialog();
            showErrorToast(errorCode);
        }

        @Override
        public boolean onResponse(UploadRequest request,
                                  HashMap<String, Object> result) {
            // Each response first closes the waiting dialog, so it closes even for URLs that lead
            // to no further action.
            dismissWaitingDialog();
            // Activity stats are matched with the path in either letter case; after them the day
            // is redrawn through refreshDayData, which may also request the annual totals.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "data/activityStats2?")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "data/activitystats2?")) {
                LogUtil.debug(TAG, "qq4");
                refreshDayData();
                return false;
            }

            if (request.url
                    .startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {
                // Chart responses for week or month go back through loadWeekOrMonthData, which
                // redraws if the stored goals now cover the period and requests chart data again
                // otherwise.
                if (mTimeType == 2 || mTimeType == 1) {
                    loadWeekOrMonthData();
                    return false;
                }
                LogUtil.debug(TAG, "pp7");
            } else if (request.url
                    .startsWith(ClingNetWorkService.mServerBaseUrl + "data/getgoal?")) {
                // Goal responses fall through to a plain redraw.
                LogUtil.debug(TAG, "pp8");
            } else {
                // Any other URL gets no redraw.
                return false;
            }

            updateChartView(false);
            // Every path of this method returns false.
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    /**
     * Downloads daily totals for the whole year of the selected day, from its year start to its
     * year end. Example: for a day in the current year the year end lies in the future, so the
     * range ends at now instead. Without a requester it checks the week or month data instead.
     */
    private void requestRemoteData() {
        if (networkRequester != null) {
            showDefaultWaitingDialog();
            long start = TimeUtils.getYearStart(mTimeSelected);
            endTimestamp = TimeUtils.getYearEnd(mTimeSelected);
            long curt = TimeUtils.currentTimeMillis() / 1000;
            if (endTimestamp > curt) {
                endTimestamp = curt;
            }
            networkRequester.downloadDayTotalData(start, endTimestamp, 0, networkListener);
        } else {
            loadWeekOrMonthData();
        }
    }

    /**
     * Checks the local minute counts of the selected day T and the day before and fetches only
     * what is missing. Both present: redraw from local data; only the day before: fetch [T,
     * T+86399]; only T: fetch [T-86400, T-1]; neither: fetch [T-86400, T+86399].
     */
    private void loadSelectedDay() {
        // check if the local database contains data
        ClingDatabase dbManager = ClingDatabase.getInstance();
        int countToday = dbManager.getMinuteCountOfDay(mTimeSelected);
        int countYestoday = dbManager.getMinuteCountOfDay(mTimeSelected - 86400);
        LogUtil.debug(TAG, "countToday is %d, countYestoday is %d", countToday, countYestoday);
        if (countToday > 0 && countYestoday > 0) {
            LogUtil.debug(TAG, "qq3");
            refreshDayData();
        } else if (countYestoday > 0) {
            loadChartDataRange(mTimeSelected, mTimeSelected + 86400 - 1);
        } else if (countToday > 0) {
            loadChartDataRange(mTimeSelected - 86400, mTimeSelected - 1);
        } else {
            loadChartDataRange(mTimeSelected - 86400, mTimeSelected + 86400 - 1);
        }

        pendingReload = true;
    }

    /**
     * Redraws without loading the day again, then checks whether the annual totals are done as of
     * now and, if not, starts their download.
     */
    private void refreshDayData() {
        LogUtil.debug(TAG, "pp4");
        updateChartView(false);

        long ts = TimeUtils.currentTimeMillis() / 1000;
        if (!ClingSharedPreferenceUtil.getInstance().isAnnualTotalDone(ts)) {
            // not done! query remote server for ts
            requestRemoteData();
        }
    }

    /**
     * Decides whether the stored daily goals cover the current week or month.
     */
    private void loadWeekOrMonthData() {
        long st = 0;
        int num = 0;
        if (mTimeType == 1) {
            num = 7;
            st = TimeUtils.getWeekStart(mTimeSelected);
        } else if (mTimeType == 2) {
            num = TimeUtils.getDaysInMonth(mTimeSelected);
            st = TimeUtils.getMonthStart(mTimeSelected);
        }
        // Example: a 30-day month gives num=30 and et = st + 2592000 - 1, the last second of the
        // month, so 30 or more stored days redraw locally and fewer request chart data. For any
        // other period num and st stay 0, et is -1 and the count is compared with 0.
        long et = st + num * 24 * 3600 - 1;
        long tag = DailyGoalDao.getInstance().countInRange(st, et);
        // The returned count is compared against the number of days in the period. If every day
        // is stored, the chart is drawn from local data. Otherwise chart data is requested.
        if (tag >= num) {
            LogUtil.debug(TAG, "pp5");
            updateChartView(false);
        } else {
            loadChartDataByType(mTimeType);
        }
    }

    /**
     * Removes any sleep or blood pressure chart left from the previous redraw, then shows one
     * chart: the blood pressure chart for metric 15, the sleep curve for sleep in a day mode, or
     * the main chart otherwise. Each added view fills the container below the period selector.
     */
    private void rebuildChartViews() {
        if (sleepChartView != null) {
            container.removeView(sleepChartView);
            sleepChartView = null;
        }
        if (bpChartView != null) {
            container.removeView(bpChartView);
            bpChartView = null;
        }

        if (mActivityType == 15) {
            chartView.setVisibility(View.GONE);
            bpChartView = new SportChartV2BPView(this, null);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.Glay_time_period_selection);
            bpChartView.setLayoutParams(layoutParams);
            container.addView(bpChartView);
            bpChartView.setTimeAndColor(15, mTimeType);
            // The range is the selected day, as for the other charts.
            bpChartView.setRange(mTimeSelected, 3600 * 24 + mTimeSelected);

            bpChartView.setDotMargins(ClingCommonUtil.dpToPx(9), ClingCommonUtil.dpToPx(9),
                    ClingCommonUtil.dpToPx(60), ClingCommonUtil.dpToPx(20));

            bpChartView.setAxisMargins(ClingCommonUtil.dpToPx(30), ClingCommonUtil.dpToPx(42),
                    ClingCommonUtil.dpToPx(60), ClingCommonUtil.dpToPx(20));
            // refreshChart is called last, after period, range and margins are set.
            bpChartView.refreshChart();
        } else if ((mTimeType == 0 || mTimeType == 4) && mActivityType == 2) {
            sleepChartView = new SleepBezierView(this);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.Glay_time_period_selection);
            sleepChartView.setLayoutParams(layoutParams);
            container.addView(sleepChartView);

            chartView.setVisibility(View.GONE);

            // do settings
            sleepChartView.setEnableTitle(true);
            // Four line colours, one per sleep stage: awake, light, middle and sound, in this
            // order.
            sleepChartView.chartLineColors = new int[]{
                    getResources().getColor(R.color.sports_chart_sleep_Awake),
                    getResources().getColor(R.color.sports_chart_sleep_light),
                    getResources().getColor(R.color.sports_chart_sleep_middle),
                    getResources().getColor(R.color.sports_chart_sleep_sound),
            };
            sleepChartView.backgroundGradientColors = new int[]{
                    getResources().getColor(R.color.tortavia_sports_chart_sleep_bg_top),
                    getResources().getColor(R.color.tortavia_sports_chart_sleep_light),
            };
            sleepChartView.setChartPadding(ClingCommonUtil.dpToPx(30),
                    ClingCommonUtil.dpToPx(60),
                    ClingCommonUtil.dpToPx(10),
                    ClingCommonUtil.dpToPx(30));
            sleepChartView.chartStrokeWidth = ClingCommonUtil.dpToPx(2);
            sleepChartView.setEnableCycleLine(true);
            sleepChartView.setEnableSleepEntry(true);
            // The best awake region is shown for a band that records sleep.
            if (GeoUtil.isSleepModel()) {
                sleepChartView.setEnableBestAwakeRegion(true);
            }
            sleepChartView.setUserProfile(AppState.getInstance().getCachedUserInfo());
            // Sleep minutes come through loadSleepMinutes; no network request is made on this
            // path.
            ArrayList<MinuteData> ds = loadSleepMinutes(mTimeSelected);
            sleepChartView.setData(ds);
            sleepChartView.updateView(true);
            // Taps on the awake region are only logged.
            sleepChartView.setOnAwakeClickListener(new SleepBezierView.OnAwakeClickListener() {
                @Override
                public void onAwakeClick(View v) {
                    LogUtil.debug(TAG, "awake clicked");
                }
            });
        } else {
            // use chart
            chartView.setVisibility(View.VISIBLE);
            // setupChartView runs on every redraw of the main chart, so mode and range follow the
            // current metric and period.
            setupChartView();
            chartView.redraw();
        }
    }

    /**
     * Returns the display name for a metric code; codes not listed, such as 6, fall back to the
     * heart rate name.
     */
    public String getActivityNameWithIndex(int index) {
        int resId = R.string.Text_Activity_HeartRate;
        switch (index) {
            case 0:
                resId = R.string.Text_Activity_HeartRate;
                break;
            case 1:
                resId = R.string.Text_Activity_Tempeture;
                break;
            case 2:
                resId = R.string.Text_Activity_Sleep;
                break;
            case 3:
                resId = R.string.Text_Activity_Steps;
                break;
            case 4:
                resId = R.string.Text_Activity_Calories;
                break;
            case 5:
                resId = R.string.Text_Activity_Distance;
                break;
            case 15:
                resId = R.string.Text_Activity_BloodPressure;
                break;
            default:
                break;
        }

        return getString(resId);
    }

    /**
     * Re-reads the display size and density after a configuration change and copies them into the
     * inherited screen fields and AppState; the charts are not redrawn here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensityDpi = dm.densityDpi;
        screenDensity = dm.density;

        AppState.getInstance().displayMetrics = dm;
        LogUtil.debug(TAG, "width=%d height=%d", screenWidth, screenHeight);
        return;
    }

    /**
     * Reads the metric, day and temperature kind from the intent, then sets up the header, period
     * tabs and main chart; the day load starts later, in onNetworkReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        mActivityType = getIntent().getIntExtra("sportType", 0);
        // Without a "daytime" extra the default is today's start; either way the value is reduced
        // to its day start.
        long daytime = getIntent().getLongExtra("daytime", mTimeSelected);
        mTempType = getIntent().getIntExtra("temptype", 0);
        mTimeSelected = TimeUtils.getDayStart(daytime);
        needNetworkService = true;

        setContentView(R.layout.activity_charts);

        View backButton = findViewById(R.id.Image_Setting_NavigationBack);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        updateDateText();

        TextView title = (TextView) findViewById(R.id.Text_charts_activity_type);
        title.setText(getActivityNameWithIndex(mActivityType));
        // highlightTimeType also wires the period tabs through resetTimeTypeViews.
        highlightTimeType();
        chartView = (ClingChartView) findViewById(R.id.Layout_charts_chart_view);
        container = (RelativeLayout) findViewById(R.id.Rlay_ChartsActivity);

        chartView.setDayTime(mTimeSelected);
        // setupChartView runs before the style setters below, so its setPeakVisible choice is then
        // overridden by setPeakVisible(true).
        setupChartView();
        chartView.setFlagEnabled(true);
        chartView.setPeakVisible(true);
        chartView.setXLabelsVisible(true);
        chartView.setMainLabelsVisible(true);
        chartView.setChartLayoutTopMargin(ClingCommonUtil.dpToPx(40));
        chartView.setFlagViewTopMargin(ClingCommonUtil.dpToPx(5));
        chartView.setYRange((float) ClingCommonUtil.dpToPx(30), (float) ClingCommonUtil.dpToPx(30));
        chartView.setGoalEnabled(false);
        if (mTempType == 0) {
            chartView.setTempBody(false);
        } else {
            chartView.setTempBody(true);
        }
        chartView.redraw();

        // Handler() binds to the main thread's looper here, so the flag is centred on the UI
        // thread 500 ms after creation.
        Handler handler = new Handler();
        // post a runnable to the handler
        handler.postDelayed(new Runnable() {
            public void run() {
                chartView.moveFlagToCenter();
            }
        }, 500);
    }


    /**
     * Flings that start on the main chart or on the blood pressure chart are not passed to the
     * base class's onFling; other flings are.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        if (isPointInView((int) e1.getX(), (int) e1.getY(), chartView)) {
            return false;
        }
        if (isPointInView((int) e1.getX(), (int) e1.getY(), bpChartView)) {
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button visibility and listeners are rebuilt on each resume, building first since binding
        // walks the list it fills.
        buildActivityButtons();
        bindActivityButtons();
    }
}
