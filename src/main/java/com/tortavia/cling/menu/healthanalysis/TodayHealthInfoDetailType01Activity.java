/*
 * Shows one day's sleep, step or calorie detail, picked by the "HealthInfoType" intent extra, plus
 * per-day rows for this week and last week. onCreate fixes the day and week boundaries in epoch
 * seconds and works out how many days of this week have passed. It then resolves the page's
 * labels, binds views, and fills today's summary and both week tables from locally stored
 * DaySummary and DailyGoal records. While doing so it raises two flags when today's summary, a day
 * of this week, or today's goal is missing. loadData reads those flags and asks the network
 * service for goals or fourteen days of day totals, with responseListener receiving the replies.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.DailyGoalDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import org.apache.http.HttpResponse;

/**
 * 今日详细信息界面
 */
public class TodayHealthInfoDetailType01Activity extends ClingFinalBaseActivity {

    private String TAG =  TodayHealthInfoDetailType01Activity.class.getSimpleName();

    private ImageView ringImage = null;
    private TextView totalNumText = null;
    private TextView todayGoalText = null;
    private TextView typeHintText = null;
    private TextView detailItem01Title = null;
    private TextView detailItem01Num = null;
    private TextView detailItem02Title = null;
    private TextView detailItem02Num = null;
    private TextView thisWeekTitle = null;
    private TextView thisWeekAverageNum = null;
    private TextView lastWeekTitle = null;
    private TextView lastWeekAverageNum = null;
    private TableLayout tableThisWeek = null;
    private TableLayout tableLastWeek = null;

    /**
     * Selects the page type: 0 is sleep, 1 is steps and 2 is calories. Every switch in this class
     * keys on it.
     */
    private int pageIndex = 0;
    private String pageTitle = null;
    private String pageHint = null;
    private String thisWeekLabel = null;
    private String lastWeekLabel = null;
    private String item01Label = null;
    private String item02Label = null;
    private String extraLabel = null;

    /**
     * Set by loadTodayData and loadThisWeek when a day's summary is absent, and read by loadData
     * to start a download.
     */
    private boolean thisWeekMissing = false;
    /**
     * Set by loadTodayData when no goal exists for today, and read by loadData to request goals.
     */
    private boolean goalMissing = false;

    /**
     * Start of today in epoch seconds, from TimeUtils.getDayBeginSec.
     */
    private long todayBegin = 0;
    /**
     * Start of the current week in epoch seconds. getDayLabel uses it to tell weekday names from
     * month/day dates.
     */
    private long thisWeekBegin = 0;
    /**
     * Number of days of this week up to and including today, counted with Monday as 1 and Sunday
     * as 7, so it is always 1 to 7.
     */
    private int thisWeekDays = 0;

    /**
     * Receives replies to the requests made in loadData and tells them apart by URL prefix.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest ur, HashMap<String, Object> dataMap) {
            // Matches by prefix of the server base URL plus path, so query strings after the path
            // still match.
            if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getgoal")) {
                // The status is compared as the string "200", so the map is expected to hold it as
                // a String.
                if (dataMap.get("status_code").equals("200")) {
                    LogUtil.debug(TAG, "map getgoal week is " + dataMap.toString());
                    // Unchecked cast: the "data" entry is assumed to be a list of string maps.
                    // Only its size is logged here.
                    ArrayList<HashMap<String, String>> values = ((ArrayList<HashMap<String, String>>) dataMap.get("data"));
                    int listsize = values.size();
                    LogUtil.debug(TAG, "listsize is " + listsize);
                }
            } else if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {

            }


            // Every handler in this listener returns false.
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest ur, HttpResponse hr){
            return false;
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest ur, String response) {
        }

        @Override
        public void onNetworkFailed(UploadRequest ur, Object obj) {
        }

        @Override
        public void onFileDownloadResponse(UploadRequest ur, Object obj) {
        }
    };


    /**
     * Looks up every widget this screen writes to. It must run before bindLabels and the load
     * methods, which dereference these fields.
     */
    protected void bindViews() {
        ringImage = (ImageView) findViewById(R.id.Image_todayhealthinfodetailinfotype01_ringbig);
        totalNumText = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_TotalNum);
        todayGoalText = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_TodayGoalNum);
        typeHintText = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_TypeHint);
        detailItem01Title = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_DetailItem01Title);
        detailItem01Num = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_DetailItem01Num);
        detailItem02Title = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_DetailItem02Title);
        detailItem02Num = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_DetailItem02Num);
        thisWeekTitle = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_ThisWeekTitle);
        thisWeekAverageNum = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_ThisWeekAverageNum);
        lastWeekTitle = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_LastWeekTitle);
        lastWeekAverageNum = (TextView) findViewById(R.id.Text_todayhealthinfodetailinfotype01_LastWeekAverageNum);
        tableThisWeek = (TableLayout) findViewById(R.id.Layout_todayhealthinfodetailinfotype01_TableThisWeek);
        tableLastWeek = (TableLayout) findViewById(R.id.Layout_todayhealthinfodetailinfotype01_TableLastWeek);
    }

    /**
     * Fills the label strings for the current pageIndex. For any index other than 0, 1 or 2 it
     * returns with the labels left null, and bindLabels then sets null text.
     */
    protected void initLabels() {
        switch(pageIndex)
        {
            case 0:
                pageTitle = getString(R.string.Text_todayhealthinfo_detailinfotype01_sleeptitle);
                pageHint = getString(R.string.Text_todayhealthinfo_detailinfotype01_sleephint);
                thisWeekLabel = getString(R.string.Text_todayhealthinfo_detailinfotype01_sleepthisweektitle);
                lastWeekLabel = getString(R.string.Text_todayhealthinfo_detailinfotype01_sleeplastweektitle);
                item01Label = getString(R.string.Text_todayhealthinfo_detailinfotype01_sleepitem01title);
                item02Label = getString(R.string.Text_todayhealthinfo_detailinfotype01_sleepitem02title);
                break;

            case 1:
                pageTitle = getString(R.string.Text_todayhealthinfo_detailinfotype01_steptitle);
                pageHint = getString(R.string.Text_todayhealthinfo_detailinfotype01_stephint);
                thisWeekLabel = getString(R.string.Text_todayhealthinfo_detailinfotype01_stepthisweektitle);
                lastWeekLabel = getString(R.string.Text_todayhealthinfo_detailinfotype01_steplastweektitle);
                item01Label = getString(R.string.Text_todayhealthinfo_detailinfotype01_stepitem01title);
                item02Label = getString(R.string.Text_todayhealthinfo_detailinfotype01_stepitem02title);
                break;

            case 2:
                pageTitle = getString(R.string.Text_todayhealthinfo_detailinfotype01_caloriestitle);
                pageHint = getString(R.string.Text_todayhealthinfo_detailinfotype01_calorieshint);
                thisWeekLabel = getString(R.string.Text_todayhealthinfo_detailinfotype01_caloriesthisweektitle);
                lastWeekLabel = getString(R.string.Text_todayhealthinfo_detailinfotype01_calorieslastweektitle);
                item01Label = getString(R.string.Text_todayhealthinfo_detailinfotype01_caloriesitem01title);
                item02Label = getString(R.string.Text_todayhealthinfo_detailinfotype01_caloriesitem02title);
                break;

            default:
                return;
        }
    }

    /**
     * Pushes the strings from initLabels into the navigation bar and the static titles, so it has
     * to run after both initLabels and bindViews.
     */
    protected void bindLabels() {
        navigationBar.setNavTitle(pageTitle);
        thisWeekTitle.setText(thisWeekLabel);
        lastWeekTitle.setText(lastWeekLabel);
        typeHintText.setText(pageHint);
        detailItem01Title.setText(item01Label);
        detailItem02Title.setText(item02Label);
    }

    /**
     * Reads the stored summaries from the start of today to now in seconds and shows the first
     * one. A null or empty result marks this week as missing so that loadData will download data.
     */
    protected void loadTodayData() {
        TreeSet<DaySummary> wsTree = ClingCommonUtil.getDaySummaries(todayBegin, TimeUtils.getNowMillis() / 1000);
        DaySummary dtdmtoday = null;
        if (wsTree != null && wsTree.size() > 0) {
            dtdmtoday = wsTree.first();
        }
        else {
            thisWeekMissing = true;
        }

        //Get today's goals
        DailyGoal dgoal = getGoalForTime(todayBegin);
        if (dgoal == null) {
            goalMissing = true;
        }

        // Called even when today's summary is null, because showSummary still sets the goal text.
        showSummary(dtdmtoday, dgoal);
    }

    /**
     * Issues downloads only for data the local loaders in onCreate found missing. With neither
     * flag set, it makes no request.
     */
    @Override
    protected void loadData() {
        if (goalMissing) {
            networkRequester.getGoal("month", responseListener);
        }
        if (thisWeekMissing) {
            // Fourteen days in seconds: 86,400 × 14 = 1,209,600.
            final long DOWNLOAD_BEGIN_OFFSET = 86400 * 14;
            long download_end_sec = TimeUtils.getNowMillis() / 1000;  /* now */
            // The window starts at midnight fourteen days before today and ends now. For example,
            // a day beginning at second 1,700,000,000 gives a begin of 1,698,790,400.
            long download_begin_sec = TimeUtils.getDayBeginSec(TimeUtils.getNowMillis() / 1000) - DOWNLOAD_BEGIN_OFFSET;
            networkService.doDayTotalDataDownload(download_begin_sec,
                    download_end_sec,
                    ClingNetWorkService.mDayTotalType_DAY, responseListener);
        }
    }

    protected void refreshData() {

    }

    /**
     * Walks backward one day at a time from today for thisWeekDays iterations, so rows are added
     * newest first. On a Wednesday, thisWeekDays is 3 and the rows are today, Tuesday and Monday.
     * Each day missing a summary sets thisWeekMissing.
     */
    protected void loadThisWeek() {
        int dayTickCount = thisWeekDays;
        long startSec = todayBegin;
        // The first window runs from the start of today to now. Later windows cover whole days.
        long endSec = TimeUtils.getNowMillis() / 1000;
        do {
            TreeSet<DaySummary> wsTree = ClingCommonUtil.getDaySummaries(startSec, endSec);
            if (wsTree != null && wsTree.size() > 0) {
                DaySummary dtdm = wsTree.first();
                addDayRow(tableThisWeek, dtdm, startSec);
            }
            else {
                thisWeekMissing = true;
            }
            // Moves the window back one day: the new end is one second before the old start, and
            // the new start is 86,400 s earlier.
            endSec = startSec - 1;
            startSec = startSec - 86400;
        } while (--dayTickCount != 0);

        if (pageIndex == 0) {
            int sleepthisweek = 0;
            for (int i = 0; i < thisWeekDays; ++i) {

            }
            // Uses printf-style placeholders with the week start and the current time in seconds.
            LogUtil.debug(TAG, "thisweekbegin is %d, thisweekend is %d, sleepthisweekminutes is %d", thisWeekBegin, System.currentTimeMillis() / 1000, sleepthisweek);
            // Integer division by thisWeekDays, which is at least 1. The result in minutes is
            // split into hours and minutes below.
            int sleepthisweekminutes = sleepthisweek / thisWeekDays;
            int sleepthisweekhour = sleepthisweekminutes/ 60;
            int sleepthisweekmin = sleepthisweekminutes % 60;
            SpannableStringBuilder ssbsleepthisweek = ClingCommonUtil.formatTwoValuesWithUnits(
                    String.valueOf(sleepthisweekhour),
                    getString(R.string.Text_Unit_Hour2), 20,
                    String.valueOf(sleepthisweekmin),
                    getString(R.string.Text_Unit_Minute2), 20);
            thisWeekAverageNum.setText(ssbsleepthisweek);
        }
    }

    /**
     * Walks forward through the seven days before thisWeekBegin, so its rows come out oldest
     * first. It also sums sleepTotal for the average.
     */
    protected void loadLastWeek() {
        // Despite its name, this is the start of the previous week: thisWeekBegin minus 604,800 s.
        final long ThisWeekBeginSec = thisWeekBegin - 86400 * 7;
        final int DaysCount = 7;

        long startSecond = ThisWeekBeginSec;
        // Each window spans one full day, from start to start + 86,399 s.
        long endSecond = startSecond + 86400 - 1;

        int dayTickCount = DaysCount;
        int sleeplastweek = 0;
        do {
            TreeSet<DaySummary> wsTree = ClingCommonUtil.getDaySummaries(startSecond, endSecond);
            if (wsTree != null && wsTree.size() > 0) {
                DaySummary dtdm = wsTree.first();
                // Sleep is summed on every page but used only when pageIndex is 0. Days without a
                // summary add nothing and get no row.
                sleeplastweek += dtdm.sleepTotal;
                addDayRow(tableLastWeek, dtdm, startSecond);
            }
            startSecond += 86400;
            endSecond += 86400;
        } while (--dayTickCount != 0);

        // The sleepTotal of last week's days, summed in seconds, is divided by 60 and then by 7.
        // For example, 25,200 s → 420 min → 60 min a day → 1 h 0 m.
        if (pageIndex == 0) {
            {
                LogUtil.debug(TAG, "sleeplastweek is " + sleeplastweek);
                int sleeplastweekminutes = sleeplastweek / 60;
                LogUtil.debug(TAG,"sleeplastweekminutes is " + sleeplastweekminutes);
                int sleeplastweekhour = (sleeplastweekminutes / 7) / 60;
                int sleeplastweekmin = (sleeplastweekminutes / 7) % 60;
                SpannableStringBuilder ssbsleeplastweek = ClingCommonUtil.formatTwoValuesWithUnits(
                        String.valueOf(sleeplastweekhour),
                        getString(R.string.Text_Unit_Hour2), 20,
                        String.valueOf(sleeplastweekmin),
                        getString(R.string.Text_Unit_Minute2), 20);
                lastWeekAverageNum.setText(ssbsleeplastweek);
            }

            for (int i = 1; i < thisWeekDays; ++i) {

            }
        }
    }

    /**
     * Picks a row label by how far back startSec lies: "today" for today or later, a weekday name
     * within this week, and a month/day string before that.
     */
    String getDayLabel(long startSec) {
        int resid = 0;
        if (startSec >= todayBegin) {
            resid = R.string.Text_todayhealthinfodetailinfo_Today;
            return getString(resid);
        }
        else if (startSec >= thisWeekBegin) {
            long secs = startSec;
            Calendar sCal = Calendar.getInstance();
            // Converts seconds to milliseconds for Date. Calendar then reads it in the default
            // time zone.
            Date startDate = new Date(secs * 1000); //convert seconds to millis
            sCal.setTime(startDate);
            switch(sCal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    resid = R.string.Text_Week_Sunday;
                    break;
                case Calendar.MONDAY:
                    resid = R.string.Text_Week_Monday;
                    break;
                case Calendar.TUESDAY:
                    resid = R.string.Text_Week_Tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    resid = R.string.Text_Week_Wednesday;
                    break;
                case Calendar.THURSDAY:
                    resid = R.string.Text_Week_Thursday;
                    break;
                case Calendar.FRIDAY:
                    resid = R.string.Text_Week_Friday;
                    break;
                case Calendar.SATURDAY:
                    resid = R.string.Text_Week_Saturday;
                    break;
                default:
                    // Calendar.DAY_OF_WEEK is always 1 to 7, so the listed cases cover every
                    // value.
                    return null;
            }
            return getString(resid);
        }
        else {
            long secs = startSec;
            Calendar sCal = Calendar.getInstance();
            Date startDate = new Date(secs * 1000); //convert seconds to millis
            sCal.setTime(startDate);

            // Calendar.MONTH is zero-based, hence the + 1. March 5 becomes "3" + month unit + "5"
            // + day unit.
            return String.valueOf(sCal.get(Calendar.MONTH) + 1) +
                    getString(R.string.Text_Unit_Month) +
                    String.valueOf(sCal.get(Calendar.DAY_OF_MONTH)) +
                    getString(R.string.Text_Unit_Day);
        }
    }

    /**
     * Inflates one table row, labels it with getDayLabel, fills its value and achievement star for
     * the current page, and appends it to the given table. It looks up the goal for that day's
     * start second.
     */
    protected void addDayRow(TableLayout tl, DaySummary day, long startSec) {
        DailyGoal dgoal = getGoalForTime(startSec);
        LayoutInflater mLayoutInflator = LayoutInflater.from(this);
        // Inflated without a parent. The row is attached afterward by tl.addView.
        View convertView = mLayoutInflator.inflate(R.layout.view_todayhealthinfodetailinfo_tableitem, null);

        TextView tvDayTitle = (TextView)convertView.findViewById(R.id.Text_todayhealthinfodetailinfo_ListitemTextDayTitle);
        String dayTitle = getDayLabel(startSec);
        tvDayTitle.setText(dayTitle);

        TextView tvDayNum = (TextView)convertView.findViewById(R.id.Text_todayhealthinfodetailinfo_ListitemTextDayTotalNum);
        ImageView achievementstar = (ImageView)convertView.findViewById(R.id.Image_todayhealthinfodetailinfo_ListitemStar);
        // Both the summary and that day's goal are needed. Without either, the row keeps only its
        // day label.
        if (day != null && dgoal != null) {
            switch(pageIndex) {
                case 0:
                    // sleepTotal is in seconds. For example, 27,900 s gives 7 h and (465 % 60) =
                    // 45 min.
                    int sleepDayTotalHour = day.sleepTotal / 3600;
                    int sleepDayTotalMin = ((day.sleepTotal / 60) % 60);
                    final int ItemMainSize = 23;
                    SpannableStringBuilder ssbSleepDayTotal = ClingCommonUtil.formatTwoValuesWithUnits(
                            String.valueOf(sleepDayTotalHour),
                            getString(R.string.Text_Unit_Hour2), ItemMainSize,
                            String.valueOf(sleepDayTotalMin),
                            getString(R.string.Text_Unit_Minute2), ItemMainSize);

                    tvDayNum.setText(ssbSleepDayTotal);

                    // The star shows when the integer-truncated percentage reaches 100. Sleep of
                    // 28,800 against a goal of 28,800 gives 100 and shows it, while 27,000 against
                    // 28,800 gives 93.75, truncated to 93, and does not.
                    if ( (int)((float)day.sleepTotal / dgoal.sleepGoal * 100) >= 100  ) {
                        achievementstar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    final int ItemMainSizeStep = 23;
                    SpannableStringBuilder ssbStepDayTotal = ClingCommonUtil.formatValueWithUnit(
                            String.valueOf(day.stepTotal),
                            getString(R.string.Text_Unit_Step), ItemMainSizeStep);

                    tvDayNum.setText(ssbStepDayTotal);

                    // The same truncated-percentage rule as for sleep, applied to steps.
                    if ( (int)((float)day.stepTotal / dgoal.stepGoal * 100) >= 100  ) {
                        achievementstar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    final int ItemMainSizeCalor = 23;
                    SpannableStringBuilder calSportTotal =
                            ClingCommonUtil.formatValueWithUnit(String.valueOf(day.caloriesTotal), getString(R.string.Text_Unit_Cal), ItemMainSizeCalor);
                    tvDayNum.setText(calSportTotal);

                    // The same rule applied to calories against calorieGoal.
                    if ( (int)((float)day.caloriesTotal / dgoal.calorieGoal * 100) >= 100  ) {
                        achievementstar.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
        tl.addView(convertView);
    }

    /**
     * Writes today's goal text. Only pageIndex 0 is handled, so the step and calorie pages leave
     * the goal view as laid out.
     */
    protected void setGoalText(DailyGoal dgoal) {
        if (dgoal != null) {
            switch(pageIndex) {
                case 0:
                    LogUtil.debug(TAG,"setGoalTextView sleep is in");
                    final int ItemGoalSize = 20;
                    // sleepGoal is in seconds. For example, 30,600 s gives 8 h and (510 % 60) = 30
                    // min.
                    int sleepGoalHour = dgoal.sleepGoal / 3600;
                    int sleepGoalMin = ((dgoal.sleepGoal / 60) % 60);
                    SpannableStringBuilder ssbSleepGoal = ClingCommonUtil.formatTwoValuesWithUnits(
                            String.valueOf(sleepGoalHour),
                            getString(R.string.Text_Unit_Hour2), ItemGoalSize,
                            String.valueOf(sleepGoalMin),
                            getString(R.string.Text_Unit_Minute2), ItemGoalSize);
                    todayGoalText.setText(ssbSleepGoal);
                    break;
            }
        }
    }

    /**
     * Shows today's sleep total, the minutes elapsed since the start of today in item 2, and the
     * sleep total minus the elapsed minutes in item 1, each as hours and minutes.
     */
    protected void showSleepSummary(DaySummary day) {
        final int ItemTotalSize = 36;
        final int ItemMainSize = 20;
        int sleepTotalHour = day.sleepTotal / 3600;
        int sleepTotalMin = ((day.sleepTotal / 60) % 60);
        SpannableStringBuilder ssbSleepTotal = ClingCommonUtil.formatTwoValuesWithUnits(
                String.valueOf(sleepTotalHour),
                getString(R.string.Text_Unit_Hour2), ItemTotalSize,
                String.valueOf(sleepTotalMin),
                getString(R.string.Text_Unit_Minute2), ItemTotalSize);
        totalNumText.setText(ssbSleepTotal);

        // Seconds from today's start to now, converted to minutes. At 09:45 this is 585 min, shown
        // as 9 h 45 min.
        int todayElapsedAS = ClingCommonUtil.getElapsedSeconds(todayBegin, System.currentTimeMillis() / 1000) / 60;
        int todayElapsedHour = todayElapsedAS / 60;
        int todayElapsedMin = todayElapsedAS % 60;
        SpannableStringBuilder ssbTodayElapsed = ClingCommonUtil.formatTwoValuesWithUnits(
                String.valueOf(todayElapsedHour),
                getString(R.string.Text_Unit_Hour2), ItemMainSize,
                String.valueOf(todayElapsedMin),
                getString(R.string.Text_Unit_Minute2), ItemMainSize);
        detailItem02Num.setText(ssbTodayElapsed);

        // Sleep minutes minus elapsed minutes. Java's / and % truncate toward zero, so 450 − 585 =
        // −135 gives −2 h and −15 min.
        int todayRemainingAS = day.sleepTotal / 60 - todayElapsedAS;
        int todayRemainingHour = todayRemainingAS / 60;
        int todayRemainingMin = todayRemainingAS % 60;
        SpannableStringBuilder ssbTodayRemaining = ClingCommonUtil.formatTwoValuesWithUnits(
                String.valueOf(todayRemainingHour),
                getString(R.string.Text_Unit_Hour2), ItemMainSize,
                String.valueOf(todayRemainingMin),
                getString(R.string.Text_Unit_Minute2), ItemMainSize);
        detailItem01Num.setText(ssbTodayRemaining);
    }

    /**
     * Shows the step count, active time and distance for one day.
     */
    protected void showStepSummary(DaySummary day) {
        final int ItemTotalSize = 36;
        final int ItemMainSize = 20;
        //today total step
        SpannableStringBuilder ssbStepTotal = ClingCommonUtil.formatValueWithUnit(
                String.valueOf(day.stepTotal),
                getString(R.string.Text_Unit_Step), ItemTotalSize);
        totalNumText.setText(ssbStepTotal);

        // sportsTimeTotal is in seconds. For example, 5,460 s is 91 min, shown as 1 h 31 min.
        int sportTotalMin = day.sportsTimeTotal / 60;
        int sportTotalHour = sportTotalMin / 60;
        int sportTotalHH = sportTotalMin % 60;
        SpannableStringBuilder ssbSportTotal = ClingCommonUtil.formatTwoValuesWithUnits(
                String.valueOf(sportTotalHour),
                getString(R.string.Text_Unit_Hour2), ItemMainSize,
                String.valueOf(sportTotalHH),
                getString(R.string.Text_Unit_Minute2), ItemMainSize);
        detailItem01Num.setText(ssbSportTotal);

        // distanceTotal is divided by 1,000 and formatted to one decimal: 3,456 gives "3.5". The
        // separator follows the default locale.
        double stepTotalDistKMdouble = day.distanceTotal / 1000.0;
        String stepTotalDistKMStr = String.format("%.1f", stepTotalDistKMdouble);
        SpannableStringBuilder ssbStepDistance = ClingCommonUtil.formatValueWithUnit(
                stepTotalDistKMStr,
                getString(R.string.Text_Unit_KiloMeter), ItemMainSize);
        detailItem02Num.setText(ssbStepDistance);
    }

    /**
     * Shows the total, sport and metabolism calories. The int casts drop any fractional part.
     */
    protected void showCalorieSummary(DaySummary day) {
        final int ItemTotalSize = 36;
        final int ItemMainSize = 20;
        SpannableStringBuilder calIntakeTotal = ClingCommonUtil.
                formatValueWithUnit(String.valueOf((int)day.caloriesTotal), getString(R.string.Text_Unit_Cal), ItemTotalSize);
        totalNumText.setText(calIntakeTotal);

        SpannableStringBuilder calSportTotal =
                ClingCommonUtil.formatValueWithUnit(String.valueOf((int)day.caloriesSport), getString(R.string.Text_Unit_Cal), ItemMainSize);
        detailItem01Num.setText(calSportTotal);

        SpannableStringBuilder calMetabolismTotal =
                ClingCommonUtil.formatValueWithUnit(String.valueOf((int)day.caloriesMetabolism), getString(R.string.Text_Unit_Cal), ItemMainSize);
        detailItem02Num.setText(calMetabolismTotal);
    }

    /**
     * Routes today's summary to the matching page renderer, skipping it when the summary is null.
     * It always updates the goal text, which handles a null goal itself.
     */
    protected void showSummary(DaySummary day, DailyGoal dgoal) {
        if (day != null){
            switch(pageIndex) {
                case 0:
                    showSleepSummary(day);
                    break;

                case 1:
                    showStepSummary(day);
                    break;

                case 2:
                    showCalorieSummary(day);
                    break;
            }
        }
        setGoalText(dgoal);
    }

    /**
     * Looks up the stored goal for the day containing startSec from the DailyGoalDao singleton.
     * Callers treat null as no goal.
     */
    protected DailyGoal getGoalForTime(long startSec) {
        return DailyGoalDao.getInstance().getGoal(startSec);
    }

    /**
     * Fixes the time boundaries and the page type first, because every loader reads them. It then
     * runs labels, views, today, this week and last week in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        needNetworkService = true;

        // Calendar counts Sunday as 1 and Saturday as 7. Subtracting 1 makes Monday 1 and Saturday
        // 6, and Sunday is set to 7 so the week ends on Sunday.
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            thisWeekDays = 7;
        }
        else {
            thisWeekDays = today.get(Calendar.DAY_OF_WEEK) - 1;
        }

        todayBegin = TimeUtils.getDayBeginSec(TimeUtils.getNowMillis() / 1000);
        thisWeekBegin = TimeUtils.getWeekBeginSec(TimeUtils.getNowMillis() / 1000);

        // The intent extra defaults to 0, the sleep page, when absent.
        pageIndex = getIntent().getIntExtra("HealthInfoType", 0);
        LogUtil.debug(TAG,"mPageIndex is " + pageIndex);
        // The label, view and load steps use navigationBar and the layout's views, so both must be
        // in place by the time super.onCreate returns.
        initLabels();
        bindViews();
        bindLabels();
        loadTodayData();
        loadThisWeek();
        loadLastWeek();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initNavigationBar() {
        // Only looks up the bar. Its title is set later in bindLabels from pageTitle.
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_todayhealthinfodetailinfotype01_navigationbarview);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_todayhealthinfo_detailinfo_type01);
    }

}
