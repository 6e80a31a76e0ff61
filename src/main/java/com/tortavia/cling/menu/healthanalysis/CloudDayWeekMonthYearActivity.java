/*
 * Shows step, calorie, sleep, SpO2 and heart-rate history for one day, week, month or year. The
 * period is picked by timeUnit (0 to 3) and anchored at currentTime in epoch seconds. Clicks
 * change those two fields. refreshChartsAndData then sets the period label and unit highlight and
 * calls loadPageData, which draws from ClingDatabase and, for day, week and month, asks
 * networkRequester for rows it lacks. networkCallback routes replies by URL: day, week and month
 * replies re-read the database and redraw, while the yearly reply is cached under cacheKey and
 * drawn via loadYearData. Every chart draw runs inside a runOnUiThread runnable.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.CloudSportDayWeekMonthYearStepCalView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.charts.SleepBezierView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingContentCacheActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Uses inherited members such as navigationBar, networkRequester, showDefaultWaitingDialog,
 * dismissWaitingDialog, showToast and loadRecentCache. The screen keeps one shared state pair,
 * timeUnit and currentTime. Click handlers, network callbacks and draw methods read it when they
 * run, not when they were queued. So a reply that arrives after the user moved on is drawn for the
 * period selected at that moment.
 */
public class CloudDayWeekMonthYearActivity extends ClingContentCacheActivity{
    /**
     * Tag for every LogUtil call in this class; onCreate passes it to LogUtil.enableTag.
     */
    private static final String logTag = "CloudDayWeekMonthYearActivity";
    /**
     * Single cache slot for the yearly chart reply: networkCallback saves each
     * data/chart/month/get map under it and loadYearData reads it back, so each year's reply
     * replaces the one before. A map left over from another year matches no month slot in
     * buildMonthlyData, because slots are compared by exact month-start timestamps of the year in
     * currentTime. Such a map therefore draws as empty months rather than under the wrong year.
     */
    private static final String cacheKey = "CloudDayWeekMonthYearActivity";
    private RelativeLayout dayUnitLayout = null;
    /**
     * The eight per-unit arrow images are set to GONE on each highlightTimeUnit call, and no code
     * in this class sets them visible again. The unit texts stay clickable.
     */
    private ImageView dayLeftNav = null;
    private TextView dayUnitText = null;
    private ImageView dayRightNav = null;
    private RelativeLayout weekUnitLayout = null;
    private ImageView weekLeftNav = null;
    private TextView weekUnitText = null;
    private ImageView weekRightNav = null;
    private RelativeLayout monthUnitLayout = null;
    private ImageView monthLeftNav = null;
    private TextView monthUnitText = null;
    private ImageView monthRightNav = null;
    private RelativeLayout yearUnitLayout = null;
    private ImageView yearLeftNav = null;
    private TextView yearUnitText = null;
    private ImageView yearRightNav = null;
    /**
     * Period label, written only by updateTimeIndex. The two arrows beside it go through
     * stepBackward and stepForward, which move by whatever unit is selected at the time of the
     * click.
     */
    private TextView timeIndexText = null;
    private ImageView timeIndexRightNav = null;
    private ImageView timeIndexLeftNav = null;
    /**
     * Value and metric texts of the summary row. setSummaryVisible fills and shows them only when
     * timeUnit is 0 and sets them to GONE for week, month and year.
     */
    private TextView stepValueText = null;
    private TextView calValueText = null;
    private TextView sleepValueText = null;
    private TextView spo2ValueText = null;
    private TextView spareText1 = null;
    private TextView hrValueText = null;
    private TextView stepMetricText = null;
    private TextView calMetricText = null;
    private TextView sleepMetricText = null;
    private TextView spo2MetricText = null;
    private TextView spareText2 = null;
    private TextView hrMetricText = null;
    private ConstraintLayout stepLayout = null;
    private ConstraintLayout calLayout = null;
    private ConstraintLayout sleepLayout = null;
    private ConstraintLayout spo2Layout = null;
    private ConstraintLayout spareLayout = null;
    private ConstraintLayout hrLayout = null;
    /**
     * Step and calorie cards. Each draw removes the container's children and adds a freshly built
     * CloudSportDayWeekMonthYearStepCalView, so each container holds one view at a time.
     */
    private RelativeLayout stepContainer = null;
    private RelativeLayout calContainer = null;
    /**
     * Holds the SleepBezierView of the day unit. The week, month and year sleep draws set it to
     * GONE and show their own LineChart instead.
     */
    private RelativeLayout sleepContainer = null;
    private RelativeLayout spareContainer1 = null;
    private RelativeLayout spareContainer2 = null;
    private RelativeLayout spareContainer3 = null;
    /** LineChart LChartSleepWeek */
    private LineChart weekSleepChart = null;
    /** LineChart */
    private LineChart monthSleepChart = null;
    /** LineChart */
    private LineChart yearSleepChart = null;
    /** LineChart SpO2 day */
    private LineChart daySpO2Chart = null;
    /** LineChart SpO2 week */
    private LineChart weekSpO2Chart = null;
    /** LineChart SpO2 month */
    private LineChart monthSpO2Chart = null;
    /** LineChart SpO2 year */
    private LineChart yearSpO2Chart = null;
    /** LineChart Hr day */
    private LineChart dayHrChart = null;
    /** LineChart Hr week */
    private LineChart weekHrChart = null;
    /** LineChart Hr month */
    private LineChart monthHrChart = null;
    /** LineChart Hr year */
    private LineChart yearHrChart = null;
    /**
     * Small captions beside the sleep, SpO2 and heart-rate charts. Each draw method sets a single
     * Chinese character naming the x-axis step: hour for day, day for week and month, month for
     * year.
     */
    private TextView sleepTimeMetricText = null;
    private TextView spo2TimeMetricText = null;
    private TextView hrTimeMetricText = null;
    /**
     * Anchor instant in epoch seconds, taken when the activity object is constructed. Day and week
     * moves add or subtract a fixed 86400 or 604800 seconds, so the time of day inside it is kept.
     * Month and year moves replace it with a month or year start from TimeUtils, so after such a
     * move it sits at the start of a month.
     */
    private long currentTime = TimeUtils.nowSeconds();
    /**
     * Selected unit: 0 day, 1 week, 2 month, 3 year, matching the titles navClickListener sets. A
     * value outside 0 to 3 makes updateTimeIndex return without changes, makes loadPageData draw
     * nothing, and leaves all four unit texts grey in highlightTimeUnit.
     */
    private int timeUnit = 0;
    /** year chart data read from the content cache */
    Map<String, Object> paramMap = new HashMap<String, Object>();

    /*
     * click listener for empty
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /*
     * click listener for nav
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        // Dispatches on the clicked view's id. Ids not listed fall to default and are ignored.
        @Override
        public void onClick(View view) {
            // The unit texts switch the period and redraw. The unit arrows move currentTime by one
            // period. The year cases skip refreshChartsAndData: they update the label and
            // selection and request the year's chart data, and the charts are drawn once
            // networkCallback stores the response and calls loadPageData.
            switch (view.getId()) {
                // Switching unit keeps currentTime, so the new period is the one that contains the
                // instant already shown. For example, a day in mid-month switched to month shows
                // that whole month.
                case R.id.Txtv_DayWeekMonthYear_DayUnit:
                    LogUtil.info(logTag, "Txtv_DayWeekMonthYear_DayUnit clicked");
                    timeUnit = 0;
                    navigationBar.setNavTitle("每日数据");
                    refreshChartsAndData();
                    break;
                case R.id.Txtv_DayWeekMonthYear_MonthUnit:
                    LogUtil.info(logTag, "Txtv_DayWeekMonthYear_MonthUnit clicked");
                    timeUnit = 2;
                    navigationBar.setNavTitle("每月数据");
                    refreshChartsAndData();
                    break;
                case R.id.Txtv_DayWeekMonthYear_WeekUnit:
                    LogUtil.info(logTag, "Txtv_DayWeekMonthYear_WeekUnit clicked");
                    timeUnit = 1;
                    navigationBar.setNavTitle("每周数据");
                    refreshChartsAndData();
                    break;
                // Year selection updates the label and highlight at once. The step, calorie and
                // other cards keep the previous unit's content until the reply to requestChartData
                // arrives and networkCallback calls loadPageData; if no reply comes, they keep it.
                case R.id.Txtv_DayWeekMonthYear_YearUnit:
                    LogUtil.info(logTag, "Txtv_DayWeekMonthYear_YearUnit clicked");
                    timeUnit = 3;
                    navigationBar.setNavTitle("每年数据");
                    // The year sent to the server is read from currentTime, so it is the year of
                    // the instant already shown, not necessarily the present year.
                    int iCurrentYear = TimeUtils.getYear(currentTime);
                    updateTimeIndex(timeUnit, currentTime);
                    highlightTimeUnit(timeUnit);
                    requestChartData(iCurrentYear);
                    break;
                case R.id.Imgv_DayWeekMonthYear_DayUnitLeftNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_DayUnitLeftNav clicked");
                    timeUnit = 0;
                    // One day is a fixed 86400 seconds. loadPageData snaps it with
                    // TimeUtils.getDayStart, so only the day matters and the time of day inside
                    // currentTime is carried along.
                    currentTime -= 24 * 3600;
                    refreshChartsAndData();
                    break;
                case R.id.Imgv_DayWeekMonthYear_DayUnitRightNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_DayUnitRightNav clicked");
                    timeUnit = 0;
                    currentTime += 24 * 3600;
                    refreshChartsAndData();
                    break;
                case R.id.Imgv_DayWeekMonthYear_WeekUnitLeftNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_WeekUnitLeftNav clicked");
                    timeUnit = 1;
                    // One week is a fixed 604800 seconds. getWeekStart later snaps it, so any
                    // instant inside the target week selects that week.
                    currentTime -= 7 * 24 * 3600;
                    refreshChartsAndData();
                    break;
                case R.id.Imgv_DayWeekMonthYear_WeekUnitRightNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_WeekUnitRightNav clicked");
                    timeUnit = 1;
                    currentTime += 7 * 24 * 3600;
                    refreshChartsAndData();
                    break;
                case R.id.Imgv_DayWeekMonthYear_MonthUnitLeftNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_MonthUnitLeftNav clicked");
                    timeUnit = 2;
                    LogUtil.info(logTag, "OldDaytime is " + TimeUtils.formatDateDots(currentTime));
                    // Month arrows snap to the start of the neighbouring month instead of adding a
                    // fixed length, because months run from 28 to 31 days. Afterwards currentTime
                    // is that month start, which also decides which week or day is shown if the
                    // unit changes later.
                    currentTime = TimeUtils.getPreviousMonthStart(currentTime);
                    LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
                    refreshChartsAndData();
                    break;
                case R.id.Imgv_DayWeekMonthYear_MonthUnitRightNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_MonthUnitRightNav clicked");
                    timeUnit = 2;
                    LogUtil.info(logTag, "OldDaytime is " + TimeUtils.formatDateDots(currentTime));
                    currentTime = TimeUtils.getNextMonthStart(currentTime);
                    LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
                    refreshChartsAndData();
                    break;
                case R.id.Imgv_DayWeekMonthYear_YearUnitLeftNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_YearUnitLeftNav clicked");
                    timeUnit = 3;
                    LogUtil.info(logTag, "OldDaytime is " + TimeUtils.formatDateDots(currentTime));
                    // Year arrows snap to the start of the neighbouring year. The year number for
                    // the request is then read back from the new currentTime.
                    currentTime = TimeUtils.getPreviousYearStart(currentTime);
                    LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
                    iCurrentYear = TimeUtils.getYear(currentTime);
                    highlightTimeUnit(timeUnit);
                    requestChartData(iCurrentYear);
                    break;
                case R.id.Imgv_DayWeekMonthYear_YearUnitRightNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_YearUnitRightNav clicked");
                    timeUnit = 3;
                    LogUtil.info(logTag, "OldDaytime is " + TimeUtils.formatDateDots(currentTime));
                    currentTime = TimeUtils.getNextYearStart(currentTime);
                    LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
                    iCurrentYear = TimeUtils.getYear(currentTime);
                    highlightTimeUnit(timeUnit);
                    requestChartData(iCurrentYear);
                    break;
                case R.id.Imgv_DayWeekMonthYear_TimeIndexLeftNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_TimeIndexLeftNav clicked");
                    // stepBackward has no lower limit on how far back it goes.
                    stepBackward();
                    break;
                case R.id.Imgv_DayWeekMonthYear_TimeIndexRightNav:
                    LogUtil.info(logTag, "Imgv_DayWeekMonthYear_TimeIndexRightNav clicked");
                    // stepForward refuses any move whose target lies after the present moment and
                    // shows a toast instead.
                    stepForward();
                    break;
                default:
                    break;
            }
        }
    };


    /*
     * 处理月年响应
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest uploadRequest, Object o) {

        }

        // On any failed request the waiting dialog is dismissed, and whatever was drawn before,
        // local rows or placeholders, stays on screen. No retry happens here.
        @Override
        public void onNetworkFailed(UploadRequest uploadRequest, Object o) {
            CloudDayWeekMonthYearActivity.this.dismissWaitingDialog();
        }

        // Replies delivered as a plain string are ignored; only the map overload below acts on
        // replies.
        @Override
        public void onResponse(UploadRequest uploadRequest, String s) {

        }

        // Routes by URL prefix against ClingNetWorkService.mServerBaseUrl. Day, week and month
        // replies are not parsed here; the handler re-reads ClingDatabase, so it relies on the
        // rows already being stored when this runs. The yearly reply is the only one whose map is
        // used directly.
        @Override
        public boolean onResponse(UploadRequest uploadRequest, HashMap<String, Object> map) {
            // Yearly monthly-chart reply, the request sent by requestChartData. This branch does
            // not check timeUnit. If the user left the year unit while waiting, loadPageData
            // redraws whichever unit is now selected from local data.
            if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/month/get")) {
                LogUtil.info(logTag, "onResponse data/chart/month/get map is" + map.toString());
                // Saving must come first, because loadPageData reaches loadYearData, which reads
                // the map back from the cache under the same key rather than taking it from this
                // call.
                CloudDayWeekMonthYearActivity.this.saveCachedData(cacheKey, map);
                /* 分析并显示 */
                CloudDayWeekMonthYearActivity.this.loadPageData();
            } else if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?access_token")
                    || uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2?access_token")) {
                // Minute-data reply. Both capitalisations of the path are accepted, and each must
                // be followed directly by the access_token query.
                LogUtil.info(logTag, "networkresponse get minudata");
                CloudDayWeekMonthYearActivity.this.dismissWaitingDialog();
                // Drawn only if the day unit is still selected. The range is recomputed from
                // currentTime as it is now, so if the user moved to another day while waiting,
                // that other day is drawn.
                if (timeUnit == 0) {
                    ArrayList<DaySummary> arrData = new ArrayList<DaySummary>();
                    long startTime = TimeUtils.getDayStart(currentTime);
                    long endTime = startTime + 24 * 3600 - 1;
                    ClingDatabase db = ClingDatabase.getInstance();
                    ArrayList<MinuteData> arrMinu = db.getMinuteDataRange(startTime, endTime);
                    /* 显示 */
                    if (arrMinu != null) {
                        // Unlike loadPageData, an empty list is drawn here rather than requested
                        // again. A day with no rows after the reply therefore shows empty charts
                        // and sends no further request.
                        CloudDayWeekMonthYearActivity.this.showDayChartViews(arrMinu, arrData);
                    }
                }
            } else if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {
                // Day-total reply, shared by the week and month requests. The selected unit
                // decides how the rows are regrouped, and any other unit only dismisses the
                // dialog.
                CloudDayWeekMonthYearActivity.this.dismissWaitingDialog();
                if (timeUnit == 1) {
                    ArrayList<DaySummary> arrData = new ArrayList<DaySummary>();
                    LogUtil.info(logTag, "networkresponse get week daytotal");
                    long startTime = TimeUtils.getWeekStart(currentTime);
                    ClingDatabase db = ClingDatabase.getInstance();
                    // Seven daily slots from the week start. A missing row becomes a new
                    // DaySummary carrying that day's beginTime, so the week chart loops can still
                    // place it by time.
                    for (int i = 0; i < 7; i++) {
                        long nextStartTime = startTime + i * 24 * 3600;
                        DaySummary daySummary = db.getDayTotalByStart(nextStartTime);
                        if (daySummary == null) {
                            daySummary = new DaySummary();
                            daySummary.beginTime = nextStartTime;
                        }
                        arrData.add(daySummary);
                    }
                    LogUtil.info(logTag, "week arrData size is " + arrData.size());
                    CloudDayWeekMonthYearActivity.this.showStepCalViews(arrData);
                } else if (timeUnit == 2) {
                    /* construct the array for displays */
                    ArrayList<DaySummary> arrData = new ArrayList<DaySummary>();
                    LogUtil.info(logTag, "networkresponse get month daytotal");
                    long startTime = TimeUtils.getMonthStart(currentTime);
                    // getMonthLastDay's result is used as the number of days. With 30, slots run
                    // from the month start in 86400-second steps up to start plus 29 days.
                    // endTime, which is only logged, is start + 2592000 − 1.
                    int iDays = TimeUtils.getMonthLastDay(currentTime);
                    long endTime = startTime + iDays * 24 * 3600 - 1;
                    LogUtil.info(logTag, "month Starttime is " + startTime);
                    LogUtil.info(logTag, "month Endtime is " + endTime);
                    ClingDatabase db = ClingDatabase.getInstance();
                    for (int i = 0; i < iDays; i++) {
                        long nextStartTime = startTime + i * 24 * 3600;
                        DaySummary daySummary = db.getDayTotalByStart(nextStartTime);
                        if (daySummary == null) {
                            daySummary = new DaySummary();
                        }
                        arrData.add(daySummary);
                    }
                    /* 显示 */
                    CloudDayWeekMonthYearActivity.this.showMonthCharts(arrData);
                }
            }
            // Returns true for every map reply, whichever branch ran and also when no prefix
            // matched.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest uploadRequest, HttpResponse httpResponse) {
            // Raw HTTP responses are not handled here and always get false.
            return false;
        }
    };

    /**
     * Loads the minute data of the sleep period around the given day.
     *
     * @param time
     * @return
     */
    private ArrayList<MinuteData> scheduleShowPage(long time)
    {
        // Builds a 24-hour window from 12 hours before the day's start to 12 hours after it. For a
        // day starting at D the window is D − 43200 to D + 43200 seconds, the span from the
        // previous noon to this day's noon.
        long dayStart = TimeUtils.getDayStart(time);
        long startTime = dayStart - 12 * 3600;
        long endTime = dayStart + 12 * 3600;

        // clampTimeRange is asked for a start (flag true) and an end (flag false) inside that
        // window. The unclamped window is used instead when either result fails the threshold test
        // below.
        long sleepStart = ClingCommonUtil.clampTimeRange(startTime, endTime, true, 0);
        long sleepEnd = ClingCommonUtil.clampTimeRange(startTime, endTime, false, 0);

        ArrayList<MinuteData> minuteData;

        /* bounds before 2014-01-01 00:00 (UTC+8) count as not found */
        if (sleepStart > 1388505600L && sleepEnd > 1388505600L) {
            minuteData = ClingCommonUtil.getMinuteDataRange(sleepStart, sleepEnd);
        } else {
            minuteData = ClingCommonUtil.getMinuteDataRange(startTime, endTime);
        }

        // The log prints the clamped bounds even when the fallback window was used, and a size of
        // 0 for a null list.
        LogUtil.info(logTag, "sleep time:(%s, %s), size: %d",
                TimeUtils.formatDateTimeSecond(sleepStart),
                TimeUtils.formatDateTimeSecond(sleepEnd),
                minuteData != null ? minuteData.size() : 0);

        // showDaySleepView passes this result, null or not, straight to SleepBezierView.setData.
        return minuteData;
    }



    /*
     * update Time Index map
     */
    private void updateTimeIndex(final int iTimeType, final long cTime) {
        // The text is built inside a UI-thread runnable. When called from the UI thread, as the
        // click handlers do, Activity.runOnUiThread runs it at once, so the label and summary
        // change before this method returns.
        this.runOnUiThread(new Runnable() {
            public void run() {
                String indexText = null;
                switch (iTimeType) {
                    case 0:
                        // Day label: the month-day text of cTime, a slash, and its weekday name.
                        indexText = TimeUtils.formatMonthDayText(cTime) + " / " + TimeUtils.getWeekdayNameOfTimestamp(cTime);
                        break;
                    case 1:
                        // Week label runs from the week start to its last second, start + 604799,
                        // both as month/day. The end shown is therefore the seventh day of the
                        // week, not the next week's first day.
                        long iWeekStartPoint = TimeUtils.getWeekStart(cTime);
                        long iWeekEndPoint = iWeekStartPoint + 7 * 24 * 3600 - 1;
                        indexText = TimeUtils.formatMonthDaySlash(iWeekStartPoint) + " — " + TimeUtils.formatMonthDaySlash(iWeekEndPoint);
                        break;
                    case 2:
                        int iCurrentYear = TimeUtils.getYear(cTime);
                        int iCurrentMonth = TimeUtils.getMonthOfYear(cTime);
                        // Month label is the year, a slash and the month zero-padded to two digits
                        // by %02d, so month 3 prints as 03.
                        indexText = String.format("%d/%02d", iCurrentYear, iCurrentMonth);
                        break;
                    case 3:
                        iCurrentYear = TimeUtils.getYear(cTime);
                        // Year label is the year number followed by the localized suffix from
                        // R.string.TEXT_Year.
                        indexText = iCurrentYear + getResources().getString(R.string.TEXT_Year);
                        break;
                    default:
                        // An unknown unit returns here and leaves both the label and the summary
                        // visibility unchanged.
                        return;
                }
                timeIndexText.setText(indexText);
                // The summary row follows the unit only: it is shown for day and hidden for week,
                // month and year, whatever currentTime is.
                if (iTimeType == 0) {
                    CloudDayWeekMonthYearActivity.this.setSummaryVisible(true);
                } else {
                    CloudDayWeekMonthYearActivity.this.setSummaryVisible(false);
                }
            }
        });
    }

    /*
     * show week step and cal views
     */
    private void showStepCalViews(final ArrayList<DaySummary> arrData) {
        // Week renderer. It fills the step and calorie cards from the same seven-slot list, where
        // setData's last argument chooses steps (0) or calories (1), then draws the three week
        // line charts. It is wrapped in runOnUiThread because networkCallback calls it as well as
        // loadPageData.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new view is built on every call instead of updating the old one.
                // removeAllViews runs first so the container keeps a single child.
                CloudSportDayWeekMonthYearStepCalView cloudSportBaseStepView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                CloudDayWeekMonthYearActivity.this.stepContainer.removeAllViews();
                CloudDayWeekMonthYearActivity.this.stepContainer.addView(cloudSportBaseStepView);
                cloudSportBaseStepView.setData(currentTime, arrData, timeUnit, 0);

                CloudSportDayWeekMonthYearStepCalView cloudSportBaseCalView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                CloudDayWeekMonthYearActivity.this.calContainer.removeAllViews();
                CloudDayWeekMonthYearActivity.this.calContainer.addView(cloudSportBaseCalView);
                cloudSportBaseCalView.setData(currentTime, arrData, timeUnit, 1);

                // The sleep, SpO2 and heart-rate week charts look slots up by beginTime, so each
                // entry must carry its day start to be plotted in its slot.
                CloudDayWeekMonthYearActivity.this.drawWeekSleepChart(arrData);

                CloudDayWeekMonthYearActivity.this.drawWeekSpO2Chart(arrData);

                CloudDayWeekMonthYearActivity.this.drawWeekHrChart(arrData);
            }
        });
    }

    /*
     * show day related chart views
     */
    private void showDayChartViews(final ArrayList<MinuteData> arrMinute, final ArrayList<DaySummary> arrTilldayDaysums) {
        // Day renderer. It folds the day's minute rows into 24 hourly totals for the step and
        // calorie cards, builds the sleep curve separately through showDaySleepView, and plots
        // SpO2 and heart rate from the raw minute rows.
        this.runOnUiThread(new Runnable() {
            public void run() {
                /* construct daySummaryList */
                for (int i = 0; i < 24; i++) {
                    DaySummary daySummary = new DaySummary();
                    // Hour i starts at dayStart + i·3600 and ends 3599 seconds later. For i = 5
                    // that is dayStart + 18000 up to dayStart + 21599.
                    long startTime = TimeUtils.getDayStart(currentTime) + i * 3600;
                    long endTime = startTime + 3600 - 1;
                    // Each hour scans the whole minute list, so building the day takes 24 passes
                    // over arrMinute. A row outside the day adds to no hour.
                    for (MinuteData mi : arrMinute) {
                        if (mi.timeStamp >= startTime && mi.timeStamp < endTime) {
                            // Steps are run plus walk steps, and calories add as recorded. An hour
                            // with one row of 40 run and 60 walk steps totals 100 steps.
                            daySummary.stepTotal += mi.runSteps;
                            daySummary.stepTotal += mi.walkSteps;
                            daySummary.caloriesTotal += mi.calories;
                        }
                    }
                    // Appends to the caller's list. Both callers pass a new empty list, so it ends
                    // with exactly 24 hourly entries in hour order.
                    arrTilldayDaysums.add(daySummary);
                }
                /* daily runstep view */
                CloudSportDayWeekMonthYearStepCalView cloudSportBaseStepView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                CloudDayWeekMonthYearActivity.this.stepContainer.removeAllViews();
                CloudDayWeekMonthYearActivity.this.stepContainer.addView(cloudSportBaseStepView);
                cloudSportBaseStepView.setData(currentTime, arrTilldayDaysums, timeUnit, 0);
                cloudSportBaseStepView.setNestedScrollingEnabled(false);
                /* daily cal view */
                CloudSportDayWeekMonthYearStepCalView cloudSportBaseCalView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                CloudDayWeekMonthYearActivity.this.calContainer.removeAllViews();
                CloudDayWeekMonthYearActivity.this.calContainer.addView(cloudSportBaseCalView);
                cloudSportBaseCalView.setData(currentTime, arrTilldayDaysums, timeUnit, 1);
                cloudSportBaseCalView.setNestedScrollingEnabled(false);
                // The sleep card reads its own minute range through scheduleShowPage instead of
                // arrMinute, because its window runs from the previous noon to this noon rather
                // than over the calendar day.
                CloudDayWeekMonthYearActivity.this.showDaySleepView();
                // SpO2 and heart rate are plotted from arrMinute on a 5-minute grid, not from the
                // hourly totals built above.
                CloudDayWeekMonthYearActivity.this.drawDaySpO2Chart(arrMinute);
                CloudDayWeekMonthYearActivity.this.drawDayHrChart(arrMinute);
            }
        });
    }

    /*
     * return the twelve monthly DaySummary entries of the current year
     */
    private ArrayList<DaySummary> buildMonthlyData(Map<String, Object> mapReturn){
        // Turns the yearly chart map into twelve month slots for the year of currentTime. The
        // map's "data" entry holds a count, which is only logged, and a "data" list of month
        // items. Each slot copies calories, steps, heart rate, sleep and SpO2 from the item whose
        // beginTime equals the slot's month start, then stops searching. Months without an item,
        // and all months when the map is null, keep a new DaySummary's defaults but still carry
        // their beginTime.
        ArrayList<DaySummary> arrData = new ArrayList<>();

        long startTime = TimeUtils.getYearStart(currentTime);

        if (mapReturn != null) {
            Map<String, Object> mapMonthDataNetwork = (Map<String, Object>) mapReturn.get("data");
            int iCount = ClingCommonUtil.getMapInt(mapMonthDataNetwork, "count");
            LogUtil.info(logTag, "monthcount: " + iCount);
            ArrayList<Map<String, Object>> arrMapMonthData = GeoUtil.getDataList(mapMonthDataNetwork, "data");
            LogUtil.info(logTag, "arrMapMonthData.size(): " + arrMapMonthData.size());

            for (int i = 0; i < 12; i++) {
                // Month slot i is found by stepping 31·i days from the year start and snapping to
                // that month's start. Because no month exceeds 31 days, the step lands in month i
                // + 1 and never skips one. For i = 1 it lands exactly on the start of February;
                // for i = 11 it is 341 days in, inside December. The largest product, 29462400
                // seconds, fits in an int.
                long time = i * 31 * 24 * 3600 + startTime;
                time = TimeUtils.getMonthStart(time);
                DaySummary daySummary = new DaySummary();
                daySummary.beginTime = time;
                for (Map<String, Object> monthItem : arrMapMonthData) {
                    // Exact equality is required, so a server beginTime that differs from
                    // TimeUtils.getMonthStart by any amount is not matched and that month stays
                    // empty.
                    if (ClingCommonUtil.getMapLong(monthItem, "beginTime") == time) {
                        daySummary.caloriesTotal = ClingCommonUtil.getMapInt(monthItem, "caloriesTotal");
                        daySummary.stepTotal = ClingCommonUtil.getMapInt(monthItem, "stepTotal");
                        daySummary.heartRate = ClingCommonUtil.getMapInt(monthItem, "heartRate");
                        daySummary.sleepTotal = ClingCommonUtil.getMapInt(monthItem, "sleepTotal");
                        // SpO2 is read from the key "o2"; the other four keys match the DaySummary
                        // field names.
                        daySummary.spo2 = ClingCommonUtil.getMapInt(monthItem, "o2");
                        break;
                    }
                }
                arrData.add(daySummary);
            }
        } else {
            // Without a map, the same twelve month starts are produced empty, so the year charts
            // still get one slot per month.
            for (int i = 0; i < 12; i++) {
                long time = i * 31 * 24 * 3600 + startTime;
                time = TimeUtils.getMonthStart(time);
                DaySummary daySummary = new DaySummary();
                daySummary.beginTime = time;
                arrData.add(daySummary);
            }
        }
        return arrData;
    }

    /*
     * show month related charts
     */
    private void showMonthCharts(final ArrayList<DaySummary> arrData) {
        // Month renderer, the counterpart of showStepCalViews. It gives the step and calorie cards
        // one slot per day of the month, then draws the three month line charts. Like
        // showStepCalViews, it is reached from both networkCallback and loadPageData.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.info(logTag, "month arrData size is " + arrData.size());
                CloudSportDayWeekMonthYearStepCalView cloudSportBaseStepView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                CloudDayWeekMonthYearActivity.this.stepContainer.removeAllViews();
                CloudDayWeekMonthYearActivity.this.stepContainer.addView(cloudSportBaseStepView);
                cloudSportBaseStepView.setData(currentTime, arrData, timeUnit, 0);

                CloudSportDayWeekMonthYearStepCalView cloudSportBaseCalView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                CloudDayWeekMonthYearActivity.this.calContainer.removeAllViews();
                CloudDayWeekMonthYearActivity.this.calContainer.addView(cloudSportBaseCalView);
                cloudSportBaseCalView.setData(currentTime, arrData, timeUnit, 1);

                CloudDayWeekMonthYearActivity.this.drawMonthSleepChart(arrData);

                CloudDayWeekMonthYearActivity.this.drawMonthSpO2Chart(arrData);

                CloudDayWeekMonthYearActivity.this.drawMonthHrChart(arrData);
            }
        });
    }

    /*
     * show dayplate summary view
     */
    private void setSummaryVisible(final boolean visible){
        // Touches views, so it is called from updateTimeIndex's UI-thread runnable.
        if(visible) {
            stepValueText.setVisibility(View.VISIBLE);
            calValueText.setVisibility(View.VISIBLE);
            sleepValueText.setVisibility(View.VISIBLE);
            spo2ValueText.setVisibility(View.VISIBLE);
            hrValueText.setVisibility(View.VISIBLE);
            stepMetricText.setVisibility(View.VISIBLE);
            calMetricText.setVisibility(View.VISIBLE);
            sleepMetricText.setVisibility(View.VISIBLE);
            spo2MetricText.setVisibility(View.VISIBLE);
            hrMetricText.setVisibility(View.VISIBLE);
            // The values come from the day that holds the present moment, via
            // TimeUtils.nowSeconds(), not from currentTime.
            DaySummary dailySummary = ClingCommonUtil.getDaySummary(TimeUtils.nowSeconds());
            stepValueText.setText(String.valueOf(dailySummary.stepTotal));
            // Calories are cast to int, which truncates, so 123.9 is shown as 123.
            calValueText.setText(String.valueOf((int)dailySummary.caloriesTotal));
            // The sleep total is formatted as short hours-and-minutes text by
            // TimeUtils.formatHourMinuteCnShort.
            String sleepText = TimeUtils.formatHourMinuteCnShort(dailySummary.sleepTotal);
            sleepValueText.setText(sleepText);
            ClingDatabase db = ClingDatabase.getInstance();
            // SpO2 is the latest stored reading converted by GeoUtil.toPercent and capped at 100,
            // so a converted 101.5 shows as 100.0. String.valueOf on a float prints at least one
            // decimal, so 98 shows as 98.0.
            float f = GeoUtil.toPercent(db.getLatestSpo2());
            if(f > 100.0f){
                f = 100.0f;
            }
            spo2ValueText.setText(String.valueOf(f));
            hrValueText.setText(String.valueOf(dailySummary.heartRate));
        } else {
            stepValueText.setVisibility(View.GONE);
            calValueText.setVisibility(View.GONE);
            sleepValueText.setVisibility(View.GONE);
            spo2ValueText.setVisibility(View.GONE);
            hrValueText.setVisibility(View.GONE);
            stepMetricText.setVisibility(View.GONE);
            calMetricText.setVisibility(View.GONE);
            sleepMetricText.setVisibility(View.GONE);
            spo2MetricText.setVisibility(View.GONE);
            hrMetricText.setVisibility(View.GONE);
        }
    }

    /*
     * draw week sleep chart
     */
    private void drawWeekSleepChart(final ArrayList<DaySummary> arrData) {
        /* set view visibility */
        sleepContainer.setVisibility(View.GONE);
        // Plots seven daily sleep points for the week that contains currentTime. Afterwards only
        // the week chart of this card is visible; the day container and the month and year charts
        // are hidden, and the caption shows the day character.
        weekSleepChart.setVisibility(View.VISIBLE);
        monthSleepChart.setVisibility(View.GONE);
        yearSleepChart.setVisibility(View.GONE);
        sleepTimeMetricText.setVisibility(View.VISIBLE);
        sleepTimeMetricText.setText("天");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getWeekStart(currentTime);
        long todayStartTime = TimeUtils.getDayStart(currentTime);
        // Slots are rebuilt from the week start rather than taken by index, so arrData may be in
        // any order or shorter than seven. A day with no matching entry keeps a new DaySummary.
        for (int i = 0; i < 7; i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 24 * 3600 + startTime;
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    // There is no break, so if two entries share a beginTime the last one in the
                    // list wins.
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            // x runs from 1 to 7, and x = 1 is the week start, which the axis formatter labels
            // through getWeekdayNameMondayFirst(1).
            long t = i + 1;
            // Converts sleepTotal to a value with one decimal by dividing by 3600 and rounding
            // tenths. 27000 gives 7.5. 25500 gives 7.083…, times 10 is 70.83, rounded to 71, so
            // 7.1.
            float v = Math.round(daySummary.sleepTotal / 3600.0f * 10.0f) / 10.0f;
            values.add(new Entry(t, v, daySummary));
        }

        /* draw data */
        weekSleepChart.clear();
        weekSleepChart.getLegend().setEnabled(false);
        weekSleepChart.setDrawGridBackground(false);
        weekSleepChart.getDescription().setEnabled(false);
        weekSleepChart.setTouchEnabled(false);
        weekSleepChart.setDragEnabled(false);
        weekSleepChart.setScaleEnabled(false);
        weekSleepChart.setPinchZoom(false);
        // clear() just above drops the chart's LineData, so setWeekSleepData takes its branch that
        // builds a new styled data set on each draw.
        setWeekSleepData(values);
        // Animates the line along x over 2500 ms on every redraw.
        weekSleepChart.animateX(2500);
            /* x-axis */
        XAxis xAxis = weekSleepChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Seven labels, not forced. The axis is padded to 0.5 to 7.5 so that points 1 and 7 sit
        // half a slot inside the edges.
        xAxis.setLabelCount(7, false);
        xAxis.setAxisMaximum(7.5f);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "xAxis v is " + (int) v);
                // Label values are truncated to int. 0 and 8 lie outside the week and give empty
                // text, while 1 to 7 become weekday names.
                if ((int) v == 0 || (int) v == 8) {
                    return "";
                } else {
                    return TimeUtils.getWeekdayNameMondayFirst((int) v);
                }
            }
        });
            /* y-axis */
        YAxis yAxisLeft = weekSleepChart.getAxisLeft();
        // The y axis starts at 0 with about five labels. Its maximum is left to follow the data.
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        weekSleepChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        weekSleepChart.invalidate();
    }

    /*
     * hide the unit nav arrows and highlight the selected time unit
     */
    private void highlightTimeUnit(final int showType) {
        // Resets all four unit texts to grey, then colours only the selected one blue; an unknown
        // unit leaves all four grey. Unlike updateTimeIndex, it runs directly on the calling
        // thread.
        dayLeftNav.setVisibility(View.GONE);
        dayRightNav.setVisibility(View.GONE);
        weekLeftNav.setVisibility(View.GONE);
        weekRightNav.setVisibility(View.GONE);
        monthLeftNav.setVisibility(View.GONE);
        monthRightNav.setVisibility(View.GONE);
        yearLeftNav.setVisibility(View.GONE);
        yearRightNav.setVisibility(View.GONE);
        /* text color gray cloudhealth_font_deepgrey */
        dayUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        weekUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        monthUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        yearUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        /* selected unit text in blue */
        switch (showType) {
            case 0:
                dayUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_blue));
                break;
            case 1:
                weekUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_blue));
                break;
            case 2:
                monthUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_blue));
                break;
            case 3:
                yearUnitText.setTextColor(getResources().getColor(R.color.cloudhealth_font_blue));
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the chart's first data set when one exists, replacing its values and notifying both
     * the data and the chart. Otherwise it builds a new single-set LineData in the sleep colour,
     * without value labels, with 3 dp circles and 2 dp white holes.
     */
    private void setWeekSleepData(ArrayList<Entry> values) {
        if (weekSleepChart.getData() != null &&
                weekSleepChart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSleepWeek.getData() != null");
            LineDataSet set1 = (LineDataSet) weekSleepChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            weekSleepChart.getData().notifyDataChanged();
            weekSleepChart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSleepWeek.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_sleep_mid));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_sleep_mid));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            weekSleepChart.setData(data);
        }
    }

    /*
     * call request net
     */
    private void requestChartData(int iCurrentYear) {
        // No waiting dialog is shown for this request. Its response reaches loadPageData through
        // networkCallback.
        if (networkRequester != null) {
            // The request is keyed by the current user id from AppState and by the calendar year.
            int userID = AppState.getInstance().getCurrentUserId();
            networkRequester.getMonthlyDataInOneYear(userID, iCurrentYear, networkCallback);
        }
    }

    /**
     * Month sleep chart with one point per entry of arrData, at x = day of month. Visibility and
     * caption are handled as in drawWeekSleepChart, with the month chart shown and the day
     * character as caption.
     */
    private void drawMonthSleepChart(final ArrayList<DaySummary> arrData) {
        /* set view visibility */
        sleepContainer.setVisibility(View.GONE);
        weekSleepChart.setVisibility(View.GONE);
        monthSleepChart.setVisibility(View.VISIBLE);
        yearSleepChart.setVisibility(View.GONE);
        sleepTimeMetricText.setVisibility(View.VISIBLE);
        sleepTimeMetricText.setText("日");

            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "setMonthSleepView arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getMonthStart(currentTime);
        for (int i = 0; i < arrData.size(); i++) {
            DaySummary daySummary = new DaySummary();
            // Slot i expects the entry for monthStart + i·86400. For the tenth slot (i = 9) that
            // is monthStart + 777600.
            daySummary.beginTime = i * 24 * 3600 + startTime;
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            // x = i + 1, so day 1 sits at 1 and the last day at the day count, which is also the
            // axis maximum below.
            long t = i + 1;
            float v = Math.round(daySummary.sleepTotal / 3600.0f * 10.0f) / 10.0f;
            values.add(new Entry(t, v, daySummary));
        }

            /* draw data */
        monthSleepChart.clear();
        monthSleepChart.getLegend().setEnabled(false);
        monthSleepChart.setDrawGridBackground(false);
        monthSleepChart.getDescription().setEnabled(false);
        monthSleepChart.setTouchEnabled(false);
        monthSleepChart.setDragEnabled(true);
        monthSleepChart.setScaleEnabled(false);
        monthSleepChart.setPinchZoom(false);
        setMonthSleepData(values);
        monthSleepChart.animateX(2500);
        // The visible x range is capped at the number of days, so the whole month fits on screen
        // at once.
        monthSleepChart.setVisibleXRangeMaximum(arrData.size());
            /* x-axis */
        XAxis xAxis = monthSleepChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // One label per day is requested over the axis range 0 to the day count.
        xAxis.setLabelCount(arrData.size());
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(arrData.size());
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "xAxis v is " + (int) v);
                // Odd days print their number and even days the TEXT_Dot string, so a 31-day month
                // reads 1, TEXT_Dot, 3 and so on up to 31. Position 0 is blank.
                if ((int) v == 0) {
                    return "";
                } else {
                    if ((int) v % 2 == 1) {
                        return String.valueOf((int) v);
                    } else {
                        return getResources().getString(R.string.TEXT_Dot);
                    }
                }
            }
        });
            /* y-axis */
        YAxis yAxisLeft = monthSleepChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        monthSleepChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        monthSleepChart.invalidate();
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, applied to the month sleep chart.
     */
    private void setMonthSleepData(ArrayList<Entry> values) {
        if (monthSleepChart.getData() != null &&
                monthSleepChart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSleepMonth.getData() != null");
            LineDataSet set1 = (LineDataSet) monthSleepChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            monthSleepChart.getData().notifyDataChanged();
            monthSleepChart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSleepMonth.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_sleep_mid));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_sleep_mid));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            monthSleepChart.setData(data);
        }
    }

    /**
     * Year sleep chart with twelve monthly points at x = 1 to 12. The slots are found with the
     * same 31-day step as buildMonthlyData, so each slot matches the entry built for that month.
     */
    private void drawYearSleepChart(final ArrayList<DaySummary> arrData) {
            /* set view visibility */
        sleepContainer.setVisibility(View.GONE);
        weekSleepChart.setVisibility(View.GONE);
        monthSleepChart.setVisibility(View.GONE);
        yearSleepChart.setVisibility(View.VISIBLE);
        sleepTimeMetricText.setVisibility(View.VISIBLE);
        sleepTimeMetricText.setText("月");

            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getYearStart(currentTime);
        for (int i = 0; i < 12; i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 31 * 24 * 3600 + startTime;
            daySummary.beginTime = TimeUtils.getMonthStart(daySummary.beginTime);
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            float v = Math.round(daySummary.sleepTotal / 3600.0f * 10.0f) / 10.0f;
            values.add(new Entry(t, v, daySummary));
        }

            /* draw data */
        yearSleepChart.clear();
        yearSleepChart.getLegend().setEnabled(false);
        yearSleepChart.setDrawGridBackground(false);
        yearSleepChart.getDescription().setEnabled(false);
        yearSleepChart.setTouchEnabled(false);
        yearSleepChart.setDragEnabled(false);
        yearSleepChart.setScaleEnabled(false);
        yearSleepChart.setPinchZoom(false);
        setYearSleepData(values);
        yearSleepChart.animateX(2500);
            /* x-axis */
        XAxis xAxis = yearSleepChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(12);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        // The axis runs from 0.5 to 12.0, so January sits half a slot from the left edge and
        // December sits on the right edge.
        xAxis.setAxisMaximum(12.0f);
        xAxis.setAxisMinimum(0.5f);
            xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "xAxis v is " + (int) v);
                // Positive values print as month numbers; 0 and below are blank.
                if ((int) v > 0)
                    return String.valueOf((int) v);
                else
                    return "";
            }
        });
            /* y-axis */
        YAxis yAxisLeft = yearSleepChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        yearSleepChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        yearSleepChart.invalidate();
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, applied to the year sleep chart.
     */
    private void setYearSleepData(ArrayList<Entry> values) {
        if (yearSleepChart.getData() != null &&
                yearSleepChart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSleepYear.getData() != null");
            LineDataSet set1 = (LineDataSet) yearSleepChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            yearSleepChart.getData().notifyDataChanged();
            yearSleepChart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSleepYear.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_sleep_mid));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_sleep_mid));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            yearSleepChart.setData(data);
        }
    }

    /**
     * Day SpO2 chart on a 5-minute grid. Each point takes the minute row with exactly that
     * timestamp, or an empty MinuteData when none exists, and plots its percentage capped at 100.
     */
    private void drawDaySpO2Chart(final ArrayList<MinuteData> arrMinus) {
        daySpO2Chart.setVisibility(View.VISIBLE);
        weekSpO2Chart.setVisibility(View.GONE);
        monthSpO2Chart.setVisibility(View.GONE);
        yearSpO2Chart.setVisibility(View.GONE);
        spo2TimeMetricText.setText("时");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrMinu.size is " + arrMinus.size());
        long startTime = TimeUtils.getDayStart(currentTime);
        long todayStartTime = TimeUtils.getDayStart(currentTime);
        // i runs to 288 inclusive, giving 289 points at offsets 0, 300 and so on up to 86400
        // seconds. The last point is the next day's start and closes the 0 to 24 hour axis.
        for (int i = 0; i <= 288; i++) {
            MinuteData minuteData = new MinuteData();
            minuteData.timeStamp = i * 5 * 60 + startTime;
            if (arrMinus != null && arrMinus.size() > 0) {
                for (MinuteData mD : arrMinus) {
                    // Only rows exactly on a 5-minute mark are plotted: a row at dayStart + 300
                    // fills point 1, while one at dayStart + 360 is not used. Each point scans the
                    // whole list, and a later duplicate timestamp wins.
                    if (mD.timeStamp == minuteData.timeStamp) {
                        minuteData = mD;
                    }
                }
            }
            // x is the offset in seconds from the day start, not an index. The axis formatter
            // divides it by 3600 to get hours.
            long t = minuteData.timeStamp - startTime;
            float f = GeoUtil.toPercent(minuteData.spo2);
            if(f > 100.0f){
                f = 100.0f;
            }
            values.add(new Entry(t, f, minuteData));
        }

            /* draw data */
        daySpO2Chart.clear();
        // Also removes any child views of the chart before redrawing.
        daySpO2Chart.removeAllViews();
        daySpO2Chart.getLegend().setEnabled(false);
        daySpO2Chart.setDrawGridBackground(false);
        daySpO2Chart.getDescription().setEnabled(false);
        daySpO2Chart.setTouchEnabled(false);
        daySpO2Chart.setDragEnabled(false);
        daySpO2Chart.setScaleEnabled(false);
        daySpO2Chart.setPinchZoom(false);
        setDaySpO2Data(values);
        daySpO2Chart.animateX(2500);
            /* x-axis */
        XAxis xAxis = daySpO2Chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // 25 forced labels over the 0 to 86400 second range fall every 3600 seconds, one per hour
        // from 0 to 24.
        xAxis.setLabelCount(25, true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setAxisLineColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "SpO2 xAxis v is " + (long) v);
                // Converts seconds to the nearest hour. 10800 gives 3, printed as "3"; 7200 gives
                // 2, shown as TEXT_Dot; 0 is blank. Odd hours therefore carry numbers and even
                // hours the dot string.
                float time = v / 3600.0f;
                String timeText = String.valueOf(Math.round(time));
                if (Math.round(time) == 0) {
                    timeText = "";
                } else if (Math.round(time) % 2 == 0) {
                    timeText = getResources().getString(R.string.TEXT_Dot);
                }
                return timeText;
            }
        });
            /* y-axis */
        YAxis yAxisLeft = daySpO2Chart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        daySpO2Chart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        daySpO2Chart.invalidate();
    }

    /**
     * Reuse-or-create for the day SpO2 chart. A newly built set draws a plain line in the SpO2
     * colour with no circles and no fill.
     */
    private void setDaySpO2Data(ArrayList<Entry> values) {
        if (daySpO2Chart.getData() != null &&
                daySpO2Chart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSpO2Day.getData() != null");
            LineDataSet set1 = (LineDataSet) daySpO2Chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            daySpO2Chart.getData().notifyDataChanged();
            daySpO2Chart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSpO2Day.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setLineWidth(1f);
            set1.setDrawCircles(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            daySpO2Chart.setData(data);
        }
    }

    /**
     * Week SpO2 chart. It uses the same seven-slot lookup by beginTime as drawWeekSleepChart and
     * plots each day's spo2 as a GeoUtil.toPercent value.
     */
    private void drawWeekSpO2Chart(final ArrayList<DaySummary> arrData) {
        daySpO2Chart.setVisibility(View.GONE);
        weekSpO2Chart.setVisibility(View.VISIBLE);
        monthSpO2Chart.setVisibility(View.GONE);
        yearSpO2Chart.setVisibility(View.GONE);
        spo2TimeMetricText.setText("天");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getWeekStart(currentTime);
        long todayStartTime = TimeUtils.getDayStart(currentTime);
        for (int i = 0; i < 7; i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 24 * 3600 + startTime;
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            // Capped at 100 so that a converted value above 100 plots as 100.
            float f = GeoUtil.toPercent(daySummary.spo2);
            if(f > 100.0f){
                f = 100.0f;
            }
            values.add(new Entry(t, f, daySummary));
        }

            /* draw data */
        weekSpO2Chart.clear();
        weekSpO2Chart.getLegend().setEnabled(false);
        weekSpO2Chart.setDrawGridBackground(false);
        weekSpO2Chart.getDescription().setEnabled(false);
        weekSpO2Chart.setTouchEnabled(false);
        weekSpO2Chart.setDragEnabled(false);
        weekSpO2Chart.setScaleEnabled(false);
        weekSpO2Chart.setPinchZoom(false);
        setWeekSpO2Data(values);
        weekSpO2Chart.animateX(2500);
            /* x-axis */
        XAxis xAxis = weekSpO2Chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(7, false);
        xAxis.setAxisMaximum(7.5f);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "SpO2 week xAxis v is " + (int) v);
                if ((int) v == 0 || (int) v == 8) {
                    return "";
                } else {
                    return TimeUtils.getWeekdayNameMondayFirst((int) v);
                }

            }
        });
            /* y-axis */
        YAxis yAxisLeft = weekSpO2Chart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        weekSpO2Chart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        weekSpO2Chart.invalidate();
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, in the SpO2 colour.
     */
    private void setWeekSpO2Data(ArrayList<Entry> values) {
        if (weekSpO2Chart.getData() != null &&
                weekSpO2Chart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSpO2Week.getData() != null");
            LineDataSet set1 = (LineDataSet) weekSpO2Chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            weekSpO2Chart.getData().notifyDataChanged();
            weekSpO2Chart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSpO2Week.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            weekSpO2Chart.setData(data);
        }
    }

    /**
     * Month SpO2 chart. It has one point per arrData entry at x = day of month, values as in the
     * week chart, and the same odd-number and TEXT_Dot labels as drawMonthSleepChart.
     */
    private void drawMonthSpO2Chart(final ArrayList<DaySummary> arrData) {
        daySpO2Chart.setVisibility(View.GONE);
        weekSpO2Chart.setVisibility(View.GONE);
        monthSpO2Chart.setVisibility(View.VISIBLE);
        yearSpO2Chart.setVisibility(View.GONE);
        spo2TimeMetricText.setText("日");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "setMonthSpO2View arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getMonthStart(currentTime);
        for (int i = 0; i < arrData.size(); i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 24 * 3600 + startTime;
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            float f = GeoUtil.toPercent(daySummary.spo2);
            if(f > 100.0f){
                f = 100.0f;
            }
            values.add(new Entry(t, f, daySummary));
        }

            /* draw data */
        monthSpO2Chart.clear();
        monthSpO2Chart.getLegend().setEnabled(false);
        monthSpO2Chart.setDrawGridBackground(false);
        monthSpO2Chart.getDescription().setEnabled(false);
        monthSpO2Chart.setTouchEnabled(false);
        monthSpO2Chart.setDragEnabled(true);
        monthSpO2Chart.setScaleEnabled(false);
        monthSpO2Chart.setPinchZoom(false);
        setMonthSpO2Data(values);
        monthSpO2Chart.animateX(2500);
        monthSpO2Chart.setVisibleXRangeMaximum(arrData.size());
            /* x-axis */
        XAxis xAxis = monthSpO2Chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(arrData.size());
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(arrData.size());
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                if ((int) v == 0) {
                    return "";
                } else {
                    if ((int) v % 2 == 1) {
                        return String.valueOf((int) v);
                    } else {
                        return getResources().getString(R.string.TEXT_Dot);
                    }
                }
            }
        });
            /* y-axis */
        YAxis yAxisLeft = monthSpO2Chart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        monthSpO2Chart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        monthSpO2Chart.invalidate();
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, in the SpO2 colour, for the month chart.
     */
    private void setMonthSpO2Data(ArrayList<Entry> values) {
        if (monthSpO2Chart.getData() != null &&
                monthSpO2Chart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSpO2Month.getData() != null");
            LineDataSet set1 = (LineDataSet) monthSpO2Chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            monthSpO2Chart.getData().notifyDataChanged();
            monthSpO2Chart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSpO2Month.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            monthSpO2Chart.setData(data);
        }
    }

    /**
     * Year SpO2 chart. It uses the twelve month slots of drawYearSleepChart, with each month's
     * spo2 as a percentage capped at 100.
     */
    private void drawYearSpO2Chart(final ArrayList<DaySummary> arrData) {
        daySpO2Chart.setVisibility(View.GONE);
        weekSpO2Chart.setVisibility(View.GONE);
        monthSpO2Chart.setVisibility(View.GONE);
        yearSpO2Chart.setVisibility(View.VISIBLE);
        spo2TimeMetricText.setText("月");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getYearStart(currentTime);
        for (int i = 0; i < 12; i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 31 * 24 * 3600 + startTime;
            daySummary.beginTime = TimeUtils.getMonthStart(daySummary.beginTime);
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            float f = GeoUtil.toPercent(daySummary.spo2);
            if(f > 100.0f){
                f = 100.0f;
            }
            values.add(new Entry(t, f, daySummary));
        }

            /* draw data */
        yearSpO2Chart.clear();
        yearSpO2Chart.getLegend().setEnabled(false);
        yearSpO2Chart.setDrawGridBackground(false);
        yearSpO2Chart.getDescription().setEnabled(false);
        yearSpO2Chart.setTouchEnabled(false);
        yearSpO2Chart.setDragEnabled(false);
        yearSpO2Chart.setScaleEnabled(false);
        yearSpO2Chart.setPinchZoom(false);
        setYearSpO2Data(values);
        yearSpO2Chart.animateX(2500);
            /* x-axis */
        XAxis xAxis = yearSpO2Chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(12);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setAxisMaximum(12.0f);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "xAxis SpO2 Year v is " + (int) v);
                if ((int) v > 0)
                    return String.valueOf((int) v);
                else
                    return "";
            }
        });
            /* y-axis */
        YAxis yAxisLeft = yearSpO2Chart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        yearSpO2Chart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        yearSpO2Chart.invalidate();
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, in the SpO2 colour, for the year chart.
     */
    private void setYearSpO2Data(ArrayList<Entry> values) {
        if (yearSpO2Chart.getData() != null &&
                yearSpO2Chart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartSpO2Year.getData() != null");
            LineDataSet set1 = (LineDataSet) yearSpO2Chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            yearSpO2Chart.getData().notifyDataChanged();
            yearSpO2Chart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartSpO2Year.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_spo2));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            yearSpO2Chart.setData(data);
        }
    }

    /**
     * Looks up every view by id and attaches navClickListener. findViewById needs the layout from
     * setActivityContentLayout to be in place, and the draw methods use these fields, so this must
     * finish before any refresh.
     */
    private void bindViews() {
        dayUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_DayUnit);
        dayLeftNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_DayUnitLeftNav);
        dayUnitText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_DayUnit);
        dayRightNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_DayUnitRightNav);
        weekUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_WeekUnit);
        weekLeftNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_WeekUnitLeftNav);
        weekUnitText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_WeekUnit);
        weekRightNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_WeekUnitRightNav);
        monthUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_MonthUnit);
        monthLeftNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_MonthUnitLeftNav);
        monthUnitText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_MonthUnit);
        monthRightNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_MonthUnitRightNav);
        yearUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_YearUnit);
        yearLeftNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_YearUnitLeftNav);
        yearUnitText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_YearUnit);
        yearRightNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_YearUnitRightNav);
        timeIndexText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_TimeIndex);
        timeIndexLeftNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_TimeIndexLeftNav);
        timeIndexRightNav = (ImageView) findViewById(R.id.Imgv_DayWeekMonthYear_TimeIndexRightNav);
        stepLayout = (ConstraintLayout) findViewById(R.id.Clay_DayWeekMonthYear_Step);
        calLayout = (ConstraintLayout) findViewById(R.id.Clay_DayWeekMonthYear_Cal);
        sleepLayout = (ConstraintLayout) findViewById(R.id.Clay_DayWeekMonthYear_Sleep);
        spo2Layout = (ConstraintLayout) findViewById(R.id.Clay_DayWeekMonthYear_SpO2);
        hrLayout = (ConstraintLayout) findViewById(R.id.Clay_DayWeekMonthYear_Hr);
        stepContainer = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_StepSportBaseViewContainer);
        calContainer = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_CalSportBaseViewContainer);
        sleepContainer = (RelativeLayout) findViewById(R.id.Rlay_DayWeekMonthYear_SleepSportBaseViewContainer);
            /* LineChart Sleep */
        weekSleepChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_WeekSleep);
        monthSleepChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_MonthSleep);
        yearSleepChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_YearSleep);
            /* LineChart SpO2 day */
        daySpO2Chart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_DaySpO2);
            /* LineChart SpO2 week */
        weekSpO2Chart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_WeekSpO2);
            /* LineChart SpO2 month */
        monthSpO2Chart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_MonthSpO2);
            /* LineChart SpO2 year */
        yearSpO2Chart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_YearSpO2);
            /* LineChart Hr day */
        dayHrChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_DayHr);
            /* LineChart Hr week */
        weekHrChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_WeekHr);
            /* LineChart Hr month */
        monthHrChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_MonthHr);
            /* LineChart Hr year */
        yearHrChart = (LineChart) findViewById(R.id.LineChart_DayWeekMonthYear_YearHr);
        sleepTimeMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_SleepTimeMetric);
        spo2TimeMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_SpO2TimeMetric);
        hrTimeMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_HrTimeMetric);
        /* summary filter */
        stepValueText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_StepValue);
        calValueText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_CalValue);
        sleepValueText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_SleepValue);
        spo2ValueText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_SpO2Value);
        hrValueText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_HrValue);
        stepMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_StepMetric);
        calMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_CalMetric);
        sleepMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_SleepMetric);
        spo2MetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_SpO2Metric);
        hrMetricText = (TextView) findViewById(R.id.Txtv_DayWeekMonthYear_HrMetric);
        /* set OnClickListener */
        dayUnitText.setOnClickListener(navClickListener);
        // All fourteen clickable views share navClickListener, which tells them apart by view id.
        weekUnitText.setOnClickListener(navClickListener);
        monthUnitText.setOnClickListener(navClickListener);
        yearUnitText.setOnClickListener(navClickListener);
        dayLeftNav.setOnClickListener(navClickListener);
        dayRightNav.setOnClickListener(navClickListener);
        weekLeftNav.setOnClickListener(navClickListener);
        weekRightNav.setOnClickListener(navClickListener);
        monthLeftNav.setOnClickListener(navClickListener);
        monthRightNav.setOnClickListener(navClickListener);
        yearLeftNav.setOnClickListener(navClickListener);
        yearRightNav.setOnClickListener(navClickListener);
        timeIndexLeftNav.setOnClickListener(navClickListener);
        timeIndexRightNav.setOnClickListener(navClickListener);
    }

    /*
     * draw day Hr Chart
     */
    private void drawDayHrChart(final ArrayList<MinuteData> arrMinus) {
        // Day heart-rate chart on the same 289-point, 5-minute grid as drawDaySpO2Chart. It plots
        // heartRate as stored, with no cap, and the line is filled with a gradient.
        dayHrChart.setVisibility(View.VISIBLE);
        weekHrChart.setVisibility(View.GONE);
        monthHrChart.setVisibility(View.GONE);
        yearHrChart.setVisibility(View.GONE);
        hrTimeMetricText.setText("时");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrMinu.size is " + arrMinus.size());
        long startTime = TimeUtils.getDayStart(currentTime);
        long todayStartTime = TimeUtils.getDayStart(currentTime);
        for (int i = 0; i <= 288; i++) {
            MinuteData minuteData = new MinuteData();
            minuteData.timeStamp = i * 5 * 60 + startTime;
            if (arrMinus != null && arrMinus.size() > 0) {
                for (MinuteData mD : arrMinus) {
                    if (mD.timeStamp == minuteData.timeStamp) {
                        minuteData = mD;
                    }
                }
            }
            long t = minuteData.timeStamp - startTime;
            float v = minuteData.heartRate;
            values.add(new Entry(t, v, minuteData));
        }

            /* draw data */
        dayHrChart.getLegend().setEnabled(false);
        dayHrChart.setDrawGridBackground(false);
        dayHrChart.getDescription().setEnabled(false);
        dayHrChart.setTouchEnabled(false);
        dayHrChart.setDragEnabled(false);
        dayHrChart.setScaleEnabled(false);
        dayHrChart.setPinchZoom(false);
        // This chart is not cleared before drawing. After the first draw, setDayHrData takes its
        // reuse branch and swaps the values into the existing data set, which keeps its styling.
        setDayHrData(values);
        dayHrChart.animateX(2500);
            /* x-axis */
        XAxis xAxis = dayHrChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(25, true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setAxisLineColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "Hr day xAxis v is " + (long) v);
                float time = v / 3600.0f;
                String timeText = String.valueOf(Math.round(time));
                if (Math.round(time) == 0) {
                    timeText = "";
                } else if (Math.round(time) % 2 == 0) {
                    timeText = getResources().getString(R.string.TEXT_Dot);
                }
                return timeText;
            }
        });
            /* y-axis */
        YAxis yAxisLeft = dayHrChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        dayHrChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        dayHrChart.invalidate();
    }

    /**
     * Reuse-or-create for the day heart-rate chart. A new set has no circles and draws in the
     * heart-rate colour.
     */
    private void setDayHrData(ArrayList<Entry> values) {
        if (dayHrChart.getData() != null &&
                dayHrChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) dayHrChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            dayHrChart.getData().notifyDataChanged();
            dayHrChart.notifyDataSetChanged();
        } else {
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setLineWidth(1f);
            set1.setDrawCircles(false);
            set1.setValueTextSize(9f);
            // The area under the line is filled with the gradient_cloud_hr drawable.
            set1.setDrawFilled(true);
            set1.setFillDrawable(getResources().getDrawable(R.drawable.gradient_cloud_hr));
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            dayHrChart.setData(data);
        }
    }

    /**
     * Order matters: the label and highlight show the new unit before loadPageData reads timeUnit
     * and currentTime. Year navigation does not come through here but goes through
     * requestChartData.
     */
    private void refreshChartsAndData() {
        updateTimeIndex(timeUnit, currentTime);
        highlightTimeUnit(timeUnit);
        loadPageData();
    }

    /*
     * draw week Hr Chart
     */
    private void drawWeekHrChart(final ArrayList<DaySummary> arrData) {
        // Week heart-rate chart. It uses the same seven slots by beginTime as drawWeekSleepChart
        // and plots each day's heartRate unscaled.
        dayHrChart.setVisibility(View.GONE);
        weekHrChart.setVisibility(View.VISIBLE);
        monthHrChart.setVisibility(View.GONE);
        yearHrChart.setVisibility(View.GONE);
        hrTimeMetricText.setText("天");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getWeekStart(currentTime);
        long todayStartTime = TimeUtils.getDayStart(currentTime);
        for (int i = 0; i < 7; i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 24 * 3600 + startTime;
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            float v = daySummary.heartRate;
            values.add(new Entry(t, v, daySummary));
        }

            /* draw data */
        weekHrChart.clear();
        weekHrChart.getLegend().setEnabled(false);
        weekHrChart.setDrawGridBackground(false);
        weekHrChart.getDescription().setEnabled(false);
        weekHrChart.setTouchEnabled(false);
        weekHrChart.setDragEnabled(false);
        weekHrChart.setScaleEnabled(false);
        weekHrChart.setPinchZoom(false);
        setWeekHrData(values);
        weekHrChart.animateX(2500);
            /* x-axis */
        XAxis xAxis = weekHrChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(7, false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setAxisMaximum(7.5f);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "xAxis v is " + (int) v);
                return TimeUtils.getWeekdayNameMondayFirst((int) v);
            }
        });
            /* y-axis */
        YAxis yAxisLeft = weekHrChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        weekHrChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        weekHrChart.invalidate();
    }

    private void loadPageData() {
        // Runs on the UI thread, including the ClingDatabase reads. Day, week and month draw local
        // rows first and ask the server only when something is missing, and networkCallback then
        // redraws from the database. Year draws from the cached monthly chart map.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.info(logTag, "TimeType:%d", timeUnit);
                // One list shared by the branches. The day branch passes it empty to
                // showDayChartViews, which fills it with the hourly totals.
                final ArrayList<DaySummary> arrData = new ArrayList<DaySummary>();
                /* day unit */
                if (timeUnit == 0) {
                    // The day range runs from the day start to start + 86399.
                    long startTime = TimeUtils.getDayStart(currentTime);
                    long endTime = startTime + 24 * 3600 - 1;
                    ClingDatabase db = ClingDatabase.getInstance();
                    ArrayList<MinuteData> arrMinu = db.getMinuteDataRange(startTime, endTime);
                    /* 显示 */
                    if (arrMinu != null && arrMinu.size() > 0) {
                        // Any local minute row is enough to draw. Only a day with no rows at all
                        // goes to the server.
                        showDayChartViews(arrMinu, arrData);
                    } else {
                        /* 请求云端 */
                        if (CloudDayWeekMonthYearActivity.this.networkRequester != null) {
                            // The waiting dialog is shown only when a request is actually sent.
                            // networkCallback or onNetworkFailed dismisses it.
                            CloudDayWeekMonthYearActivity.this.showDefaultWaitingDialog();
                            // Requests the whole day (requestMinuteData widens it to 36 h). Unlike the week
                            // and month requests, it is not clamped to now.
                            networkRequester.requestMinuteData(startTime, networkCallback);
                        }
                    }
                } else if (timeUnit == 1) {
                    // The week branch draws at once from local day totals and marks any missing
                    // day. If at least one day lacked a row, it then asks the server for the whole
                    // week.
                    long startTime = TimeUtils.getWeekStart(currentTime);
                    long endTime = startTime + 7 * 24 * 3600 - 1;
                    boolean isDataNull = false;
                    ClingDatabase db = ClingDatabase.getInstance();
                    for (int i = 0; i < 7; i++) {
                        long nextStartTime = startTime + i * 24 * 3600;
                        DaySummary daySummary = db.getDayTotalByStart(nextStartTime);
                        if (daySummary == null) {
                            isDataNull = true;
                            daySummary = new DaySummary();
                            daySummary.beginTime = nextStartTime;
                        }
                        arrData.add(daySummary);
                    }
                    LogUtil.info(logTag, "week arrData size is " + arrData.size());
                    // Drawing happens before the request, so placeholders are on screen while the
                    // dialog runs. networkCallback replaces them when it redraws from the
                    // database.
                    CloudDayWeekMonthYearActivity.this.showStepCalViews(arrData);
                    if (isDataNull && CloudDayWeekMonthYearActivity.this.networkRequester != null) {
                        CloudDayWeekMonthYearActivity.this.showDefaultWaitingDialog();
                        startTime = TimeUtils.getWeekStart(currentTime);
                        endTime = startTime + 7 * 24 * 3600 - 1;
                        // endTime is capped at the present in seconds. For a week that began three
                        // days ago, endTime becomes now instead of about four days ahead.
                        long curTimestamp = TimeUtils.nowMillis() / 1000;
                        if (endTime > curTimestamp) {
                            endTime = curTimestamp;
                        }
                        // The third argument is the unit code: 1 here and 2 in the month branch.
                        networkRequester.downloadDayTotalData(startTime, endTime, 1, networkCallback);
                    }
                } else if (timeUnit == 2) {
                    // The month branch works like the week branch, with one slot per day as
                    // returned by getMonthLastDay, and requests the month when any day lacks a
                    // row.
                    long startTime = TimeUtils.getMonthStart(currentTime);
                    int iDays = TimeUtils.getMonthLastDay(currentTime);
                    long endTime = startTime + iDays * 24 * 3600 - 1;
                    LogUtil.info(logTag, "month Starttime is " + startTime);
                    LogUtil.info(logTag, "month Endtime is " + endTime);
                    boolean isDataNull = false;
                    ClingDatabase db = ClingDatabase.getInstance();
                    for (int i = 0; i < iDays; i++) {
                        long nextStartTime = startTime + i * 24 * 3600;
                        DaySummary daySummary = db.getDayTotalByStart(nextStartTime);
                        if (daySummary == null) {
                            isDataNull = true;
                            daySummary = new DaySummary();
                        }
                        arrData.add(daySummary);
                    }
                    // Local slots are drawn before any request, as in the week branch.
                    CloudDayWeekMonthYearActivity.this.showMonthCharts(arrData);
                    if (isDataNull && CloudDayWeekMonthYearActivity.this.networkRequester != null) {
                        CloudDayWeekMonthYearActivity.this.showDefaultWaitingDialog();
                        startTime = TimeUtils.getMonthStart(currentTime);
                        endTime = startTime + iDays * 24 * 3600 - 1;
                        long curTimestamp = TimeUtils.nowMillis() / 1000;
                        if (endTime > curTimestamp) {
                            endTime = curTimestamp;
                        }
                        // The range runs from the month start to its last second, capped at the
                        // present as in the week branch.
                        networkRequester.downloadDayTotalData(startTime, endTime, 2, networkCallback);
                    }
                } else if (timeUnit == 3) {
					/* year view uses the cached chart/month/get data */
                    ArrayList<DaySummary> arrDtdm = CloudDayWeekMonthYearActivity.this.loadYearData();
                    // No request is made here. Year requests come from navClickListener,
                    // stepForward and stepBackward through requestChartData, and its reply runs
                    // this branch again.
                    LogUtil.info(logTag, "year arrData size is " + arrDtdm.size());

                    CloudSportDayWeekMonthYearStepCalView cloudSportBaseStepView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                    CloudDayWeekMonthYearActivity.this.stepContainer.removeAllViews();
                    CloudDayWeekMonthYearActivity.this.stepContainer.addView(cloudSportBaseStepView);
                    // The year step and calorie cards are filled directly here with the twelve
                    // monthly slots rather than through a show method.
                    cloudSportBaseStepView.setData(currentTime, arrDtdm, timeUnit, 0);

                    CloudSportDayWeekMonthYearStepCalView cloudSportBaseCalView = new CloudSportDayWeekMonthYearStepCalView(CloudDayWeekMonthYearActivity.this, null);
                    CloudDayWeekMonthYearActivity.this.calContainer.removeAllViews();
                    CloudDayWeekMonthYearActivity.this.calContainer.addView(cloudSportBaseCalView);
                    cloudSportBaseCalView.setData(currentTime, arrDtdm, timeUnit, 1);

                    CloudDayWeekMonthYearActivity.this.drawYearSleepChart(arrDtdm);

                    CloudDayWeekMonthYearActivity.this.drawYearSpO2Chart(arrDtdm);

                    CloudDayWeekMonthYearActivity.this.drawYearHrChart(arrDtdm);
                }
            }
        });
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, in the heart-rate colour.
     */
    private void setWeekHrData(ArrayList<Entry> values) {
        if (weekHrChart.getData() != null &&
                weekHrChart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartHrWeek.getData() != null");
            LineDataSet set1 = (LineDataSet) weekHrChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            weekHrChart.getData().notifyDataChanged();
            weekHrChart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartHrWeek.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            weekHrChart.setData(data);
        }
    }

    /**
     * Day sleep card. It shows the container, hides the three period sleep charts and the caption,
     * and replaces the container's child with a new SleepBezierView configured here.
     */
    private void showDaySleepView() {
        sleepContainer.setVisibility(View.VISIBLE);
        weekSleepChart.setVisibility(View.GONE);
        monthSleepChart.setVisibility(View.GONE);
        yearSleepChart.setVisibility(View.GONE);
        sleepTimeMetricText.setVisibility(View.GONE);

        SleepBezierView sleepBezierView = new SleepBezierView(CloudDayWeekMonthYearActivity.this);

        /* set layout params */
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view fills its container in both directions.
        sleepBezierView.setLayoutParams(params);
        sleepContainer.removeAllViews();
        sleepContainer.addView(sleepBezierView);
        sleepBezierView.setEnableTitle(false);
        // Four background gradient colours from the awake to the sound sleep colour in that order,
        // followed by two white line colours for the curve.
        sleepBezierView.backgroundGradientColors = new int[]{
                getResources().getColor(R.color.cloudhealth_sleep_awake),
                getResources().getColor(R.color.cloudhealth_sleep_light),
                getResources().getColor(R.color.cloudhealth_sleep_mid),
                getResources().getColor(R.color.cloudhealth_sleep_sound)};
        sleepBezierView.chartLineColors = new int[]{
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white)};
        // Padding values are converted from dp to pixels; the 30 dp values are the first and
        // fourth arguments.
        sleepBezierView.setChartPadding(ClingCommonUtil.dpToPx(30.0f), ClingCommonUtil.dpToPx(10.0f), ClingCommonUtil.dpToPx(10.0f), ClingCommonUtil.dpToPx(30.0f));
        sleepBezierView.chartStrokeWidth = ClingCommonUtil.dpToPx(2.0f);
        sleepBezierView.setEnableCycleLine(true);
        sleepBezierView.setEnableSleepEntry(true);
        // The cached user profile from AppState is handed to the view before its data.
        sleepBezierView.setUserProfile(AppState.getInstance().getCachedUserInfo());
        sleepBezierView.setData(CloudDayWeekMonthYearActivity.this.scheduleShowPage(currentTime));
        sleepBezierView.updateView(true);
    }

    /**
     * Month heart-rate chart. It uses the same per-day slots and odd-number or TEXT_Dot labels as
     * drawMonthSleepChart and plots heartRate unscaled.
     */
    private void drawMonthHrChart(final ArrayList<DaySummary> arrData) {
        dayHrChart.setVisibility(View.GONE);
        weekHrChart.setVisibility(View.GONE);
        monthHrChart.setVisibility(View.VISIBLE);
        yearHrChart.setVisibility(View.GONE);
        hrTimeMetricText.setText("日");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "setMonthSpO2View arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getMonthStart(currentTime);
        for (int i = 0; i < arrData.size(); i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 24 * 3600 + startTime;
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            float v = daySummary.heartRate;
            values.add(new Entry(t, v, daySummary));
        }

            /* draw data */
        monthHrChart.clear();
        monthHrChart.getLegend().setEnabled(false);
        monthHrChart.setDrawGridBackground(false);
        monthHrChart.getDescription().setEnabled(false);
        monthHrChart.setTouchEnabled(false);
        monthHrChart.setDragEnabled(true);
        monthHrChart.setScaleEnabled(false);
        monthHrChart.setPinchZoom(false);
        setMonthHrData(values);
        monthHrChart.animateX(2500);
        monthHrChart.setVisibleXRangeMaximum(arrData.size());
            /* x-axis */
        XAxis xAxis = monthHrChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(arrData.size());
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(arrData.size());
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                if ((int) v == 0) {
                    return "";
                } else {
                    if ((int) v % 2 == 1) {
                        return String.valueOf((int) v);
                    } else {
                        return getResources().getString(R.string.TEXT_Dot);
                    }
                }
            }
        });
            /* y-axis */
        YAxis yAxisLeft = monthHrChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        monthHrChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        monthHrChart.invalidate();
    }

    /*
     * move the shown period one unit back
     */
    private void stepBackward() {
        // Moves currentTime back one unit. Day and week subtract fixed seconds, and month snaps to
        // the previous month start.
        if (timeUnit == 0) {
            currentTime -= 24 * 3600;
        } else if (timeUnit == 1) {
            currentTime -= 7 * 24 * 3600;
        } else if (timeUnit == 2) {
            currentTime = TimeUtils.getPreviousMonthStart(currentTime);
            LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
        } else if (timeUnit == 3) {
            // The year unit goes back through requestChartData and returns early, so
            // refreshChartsAndData is not called for it.
            LogUtil.info(logTag, "OldDaytime is " + TimeUtils.formatDateDots(currentTime));
            currentTime = TimeUtils.getPreviousYearStart(currentTime);
            LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
            int iCurrentYear = TimeUtils.getYear(currentTime);
            updateTimeIndex(timeUnit, currentTime);
            highlightTimeUnit(timeUnit);
            requestChartData(iCurrentYear);
            return;
        } else {
            // Unknown units leave currentTime unchanged and redraw nothing.
            return;
        }
        refreshChartsAndData();
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, in the heart-rate colour, for the month
     * chart.
     */
    private void setMonthHrData(ArrayList<Entry> values) {
        if (monthHrChart.getData() != null &&
                monthHrChart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartHrMonth.getData() != null");
            LineDataSet set1 = (LineDataSet) monthHrChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            monthHrChart.getData().notifyDataChanged();
            monthHrChart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartHrMonth.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            monthHrChart.setData(data);
        }
    }

    /**
     * Moves forward one unit only if the new position does not pass the present. Otherwise a toast
     * is shown and currentTime stays as it was.
     */
    private void stepForward() {
        long curTime = TimeUtils.nowSeconds();
        if (timeUnit == 0) {
            // Day and week compare currentTime plus the step with now. With currentTime 10 hours
            // ago, adding 86400 lands 14 hours ahead, so the day cannot advance. With currentTime
            // 30 hours ago, it lands 6 hours ago and advances.
            if ((currentTime + 24 * 3600) > curTime) {
                showToast("已经是最新的日期了");
            } else {
                currentTime += 24 * 3600;
                refreshChartsAndData();
            }
        } else if (timeUnit == 1) {
            if ((currentTime + 7 * 24 * 3600) > curTime) {
                showToast("已经是最新的日期了");
            } else {
                currentTime += 7 * 24 * 3600;
                refreshChartsAndData();
            }
        } else if (timeUnit == 2) {
            // Month and year compare the next period's start with now. The current month or year
            // is therefore the last one reachable, because its start is past and the next one's
            // start is in the future.
            long newTime = TimeUtils.getNextMonthStart(currentTime);
            LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
            if (newTime > curTime) {
                showToast("已经是最新的日期了");
            } else {
                currentTime = newTime;
                refreshChartsAndData();
            }
        } else if (timeUnit == 3) {
            LogUtil.info(logTag, "OldDaytime is " + TimeUtils.formatDateDots(currentTime));
            long newTime = TimeUtils.getNextYearStart(currentTime);
            if (newTime > curTime) {
                showToast("已经是最新的日期了");
            } else {
                currentTime = newTime;
                LogUtil.info(logTag, "NewDaytime is " + TimeUtils.formatDateDots(currentTime));
                int iCurrentYear = TimeUtils.getYear(currentTime);
                updateTimeIndex(timeUnit, currentTime);
                highlightTimeUnit(timeUnit);
                requestChartData(iCurrentYear);
            }
        }
    }

    /**
     * Year heart-rate chart. It uses the twelve month slots of drawYearSleepChart and plots each
     * month's heartRate unscaled.
     */
    private void drawYearHrChart(final ArrayList<DaySummary> arrData) {
        dayHrChart.setVisibility(View.GONE);
        weekHrChart.setVisibility(View.GONE);
        monthHrChart.setVisibility(View.GONE);
        yearHrChart.setVisibility(View.VISIBLE);
        hrTimeMetricText.setText("月");
            /* construct dataset */
        ArrayList<Entry> values = new ArrayList<Entry>();
        LogUtil.info(logTag, "arrDtdm.size is " + arrData.size());
        long startTime = TimeUtils.getYearStart(currentTime);
        for (int i = 0; i < 12; i++) {
            DaySummary daySummary = new DaySummary();
            daySummary.beginTime = i * 31 * 24 * 3600 + startTime;
            daySummary.beginTime = TimeUtils.getMonthStart(daySummary.beginTime);
            if (arrData != null && arrData.size() > 0) {
                for (DaySummary dSum : arrData) {
                    if (dSum.beginTime == daySummary.beginTime) {
                        daySummary = dSum;
                    }
                }
            }
            long t = i + 1;
            float v = daySummary.heartRate;
            values.add(new Entry(t, v, daySummary));
        }

            /* draw data */
        yearHrChart.clear();
        yearHrChart.getLegend().setEnabled(false);
        yearHrChart.setDrawGridBackground(false);
        yearHrChart.getDescription().setEnabled(false);
        yearHrChart.setTouchEnabled(false);
        yearHrChart.setDragEnabled(false);
        yearHrChart.setScaleEnabled(false);
        yearHrChart.setPinchZoom(false);
        setYearHrData(values);
        yearHrChart.animateX(2500);
            /* x-axis */
        XAxis xAxis = yearHrChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(12);
        xAxis.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        xAxis.setAxisMaximum(12.0f);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.info(logTag, "xAxis Hr Year v is " + (int) v);
                if ((int) v > 0)
                    return String.valueOf((int) v);
                else
                    return "";
            }
        });
            /* y-axis */
        YAxis yAxisLeft = yearHrChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisMinimum(0f);
        yearHrChart.getAxisRight().setEnabled(false);
        yAxisLeft.setTextColor(getColor(R.color.cloudhealth_labelcolor));
        yearHrChart.invalidate();
    }

    /**
     * paramMap is replaced on every year draw by the map loadRecentCache returns for cacheKey, the
     * same key saveCachedData writes.
     */
    private ArrayList<DaySummary> loadYearData(){
        ArrayList<DaySummary> arrData = new ArrayList<>();
        paramMap = this.loadRecentCache(cacheKey);
        // If the cache lookup yields null, buildMonthlyData's null branch still returns twelve
        // empty month slots.
        arrData = buildMonthlyData(paramMap);
        return arrData;
    }

    /**
     * Same reuse-or-create logic as setWeekSleepData, in the heart-rate colour, for the year
     * chart.
     */
    private void setYearHrData(ArrayList<Entry> values) {
        if (yearHrChart.getData() != null &&
                yearHrChart.getData().getDataSetCount() > 0) {
            LogUtil.info(logTag, "LChartHrYear.getData() != null");
            LineDataSet set1 = (LineDataSet) yearHrChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            yearHrChart.getData().notifyDataChanged();
            yearHrChart.notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "LChartHrYear.getData() == null");
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setLineWidth(1f);
            set1.setDrawValues(false);
            set1.setValueTextSize(9f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(getResources().getColor(R.color.cloudhealth_hr));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(Color.WHITE);
            set1.setCircleHoleRadius(2f);
            set1.setDrawFilled(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            yearHrChart.setData(data);
        }
    }

    /**
     * Stores the map through ClingSharedPreferenceUtil.saveUserContent under the given key.
     * loadYearData reads it back with loadRecentCache using the same cacheKey.
     */
    @Override
    protected void saveCachedData(String cacheKey, Map<String, Object> map) {
        ClingSharedPreferenceUtil.getInstance().saveUserContent(cacheKey, map);
    }

    /**
     * Does nothing. This screen redraws through refreshChartsAndData and the network callbacks
     * instead.
     */
    @Override
    protected void onRefresh() {

    }

    /**
     * Binds the navigation bar and sets the day title, which matches timeUnit's starting value of
     * 0 and the title the day unit click sets.
     */
    @Override
    protected void findNavigationBar() {
        this.navigationBar = (NavigationBarView) findViewById(R.id.Nav_DayWeekMonthYear_Navigationbar);
        this.navigationBar.setNavTitle("每日数据");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the log tag before any view is bound or drawn, so the first draw's log lines use
        // it.
        LogUtil.enableTag(logTag);
        // bindViews must come first. The first draw is the day view for the current time,
        // since timeUnit starts at 0.
        bindViews();
        refreshChartsAndData();
    }

    /**
     * Every fling returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onNavBackClicked() {
        super.onNavBackClicked();
    }

    /**
     * Supplies the layout whose ids bindViews and findNavigationBar look up.
     */
    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_dayweekmonthyear);
    }
}
