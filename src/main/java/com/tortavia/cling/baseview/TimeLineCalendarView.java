/*
 * Builds a month grid in which each day cell shows up to six sport icons, up to three stars, its
 * weekday and date, and a record badge on the best sleep or step day. setGridViewContent drives
 * the whole process: it works out how many days to load, resets the DayCell array, then
 * loadSportRecords and loadDailySummaries query one-day windows in seconds, markBestDays picks the
 * badge days and setDayNumbers fills in the dates. The cells are then flattened into key/value
 * rows for TimeLineGridAdapter. The best-day indices are shared state that the later steps and the
 * adapter read.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeLineGridAdapter;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.HealthScoreCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TimeLineCalendarView extends RelativeLayout{

    private static String logTag = TimeLineCalendarView.class.getSimpleName();

    /**
     * Profile read once when the view is created and passed to every score calculation in
     * loadDailySummaries.
     */
    private UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
    protected Context context;
    protected AttributeSet attrs;
    private View calendarView = null;

    public TextView yearMonthText = null;
    public GridView daysGrid = null;

    /**
     * Set to true by either loader when a day in range has no activities or does not have exactly
     * one daily summary.
     */
    public boolean hasMissingData = false;
    /**
     * Number of days loaded: the month length, or today's day of the month when the shown month is
     * the current one.
     */
    private int lastDayIndex = -1;
    /**
     * Zero-based day indices chosen by loadDailySummaries and markBestDays; -1 means there is no
     * such day.
     */
    private int goalBestDayIndex = -1;
    private int sleepBestDayIndex = -1;
    private int stepBestDayIndex = -1;

    /**
     * Holds the drawable ids and labels for one grid cell; 0 in an id field means nothing to show.
     */
    private class DayCell {
        public ArrayList<Integer> sportIcons;
        public ArrayList<Integer> stars;
        public int weekday;
        public int dayNumber;
        public int recordIcon;
        public int recordBackground;

        public DayCell() {
            sportIcons = new ArrayList<Integer>();
            stars = new ArrayList<Integer>();
            weekday = 0;
            dayNumber = 0;
            recordIcon = 0;
            recordBackground = 0;
        }
    }

    /**
     * Sized for the longest month; refreshDays creates entries on first use and reuses them after
     * that.
     */
    private DayCell[] dayCells = new DayCell[31];

    public TimeLineCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.init(TimeLineCalendarView.logTag);
        this.context = context;
        this.attrs = attrs;

        LayoutInflater mInflater = LayoutInflater.from(context);
        calendarView = mInflater.inflate(R.layout.view_timelinecalendar, null, true);
        yearMonthText = (TextView)calendarView.findViewById(R.id.Text_NewTimelineMain_YearMonthTitle);
        daysGrid = (GridView)calendarView.findViewById(R.id.Grid_NewTimelineMain_DaysInOneMonth);
        addView(calendarView);
    }

    /**
     * When the sleep and step bests fall on different days, each day gets its own badge. When they
     * fall on the same real day, the cup badge replaces both and goalBestDayIndex is set. When
     * both are -1, nothing is marked.
     */
    private void markBestDays() {
        if (sleepBestDayIndex != stepBestDayIndex) {
            if (sleepBestDayIndex != -1)
                markSleepBest(sleepBestDayIndex);
            if (stepBestDayIndex != -1)
                markStepBest(stepBestDayIndex);
        } else {
            if (sleepBestDayIndex != -1) {
                goalBestDayIndex = sleepBestDayIndex;
                markGoalBest(sleepBestDayIndex);
            }
        }
    }

    /**
     * Adds one icon per distinct icon resource, comparing resource ids rather than sport types. It
     * stops adding once six icons are present, which matches the six icon slots in a grid row.
     */
    private void addSportIcons(int mnDayIndex, Set<SportActivity> setSportActivity) {

        for (SportActivity tam : setSportActivity) {
            // activities of sport type 4 get no icon
            if (tam != null && tam.sportType != 4) {
                LogUtil.debug(logTag, "tam is " + tam.toString());
                boolean bAdd = false;
                if (dayCells[mnDayIndex].sportIcons.size() != 0) {
                    for (int i = 0; i < dayCells[mnDayIndex].sportIcons.size(); i++) {
                        Integer tamIcon = dayCells[mnDayIndex].sportIcons.get(i);
                        // Comparing an int with an Integer unboxes it, so this compares the
                        // resource ids by value.
                        if (ClingCommonUtil.getTimelineIconRes(tam.sportType) == tamIcon) {
                            bAdd = true;
                        } else {
                            bAdd = false;
                        }
                        if (bAdd) {
                            break;
                        }
                    }
                    if (bAdd) {
                        continue;
                    } else if (dayCells[mnDayIndex].sportIcons.size() < 6) {
                        dayCells[mnDayIndex].sportIcons.add(ClingCommonUtil.getTimelineIconRes(tam.sportType));
                    }
                } else {
                    dayCells[mnDayIndex].sportIcons.add(ClingCommonUtil.getTimelineIconRes(tam.sportType));
                }
            }
        }

    }

    /**
     * Walks day by day from the month start using timestamps in seconds and queries [start, start
     * + 86399], so consecutive windows never overlap. Only the first mnLastdayIndex days are
     * queried; later days keep empty icon lists.
     */
    private void loadSportRecords(long mnTimeStamp, int mnLastdayIndex) {
        for (int i = 0; i < mnLastdayIndex; i++) {
            long oneDayTimestamp = mnTimeStamp + 60 * 60 * 24;
            Set<SportActivity> setSportActivity = ClingCommonUtil.getSportActivities(mnTimeStamp, oneDayTimestamp - 1, true);
            if (setSportActivity != null && (setSportActivity.size() > 0)) {
                addSportIcons(i, setSportActivity);
            } else {
                LogUtil.debug(logTag, "(setTAM==null)&&(setTAM.size()=0)");
                hasMissingData = true;
            }
            mnTimeStamp = oneDayTimestamp;
        }
    }

    /**
     * The order matters: cells must be reset before loading, summaries must set the best indices
     * before markBestDays runs, and markBestDays clears icons that loadSportRecords added.
     */
    private void refreshDays(long mnTimeStamp, int mnDaysInMonth, int mnLastdayIndex) {

        LogUtil.debug(logTag, "TimeStamp is " + mnTimeStamp);
        for (int i = 0; i < mnDaysInMonth; i++) {
            if (dayCells[i] == null)
                dayCells[i] = new DayCell();
            else {
                dayCells[i].stars.clear();
                dayCells[i].sportIcons.clear();
                dayCells[i].weekday = 0;
                dayCells[i].dayNumber = 0;
                dayCells[i].recordIcon = 0;
                dayCells[i].recordBackground = 0;
            }

        }

        loadSportRecords(mnTimeStamp, mnLastdayIndex);

        loadDailySummaries(mnTimeStamp, mnLastdayIndex);

        markBestDays();

        setDayNumbers(mnTimeStamp, mnDaysInMonth);
    }

    private boolean isToday(long mnTimeStamp) {
        long todayKey = TimeUtils.getDayKey(TimeUtils.getCurrentMillis() / 1000);
        long currentDayKey = TimeUtils.getDayKey(mnTimeStamp);
        return (todayKey == currentDayKey);
    }


    /**
     * Reads one summary per day and tracks the strictly highest sleep and step totals. On ties the
     * earliest day wins, and a day with a zero total never becomes the best day.
     */
    private void loadDailySummaries(long mnTimeStamp, int mnLastdayIndex) {
        int nSleepHighPoint = 0;
        int nStepHighPoint = 0;
        for (int i = 0; i < mnLastdayIndex; i++) {
            long oneDayTimestamp = mnTimeStamp + 60 * 60 * 24;
            TreeSet<DaySummary> dtdmSet = ClingCommonUtil.getDaySummaries(mnTimeStamp, oneDayTimestamp - 1);

            // Star count: one star when the sleep score reaches 100, otherwise none, plus one each
            // when the step and calorie scores reach 100, giving 0 to 3 stars. For example, sleep
            // below 100 with steps and calories at 100 or more gives 0 + 1 + 1 = 2.
            int nStars = 1;
            // A day whose query returns no set, or more than one summary, gets no stars and counts
            // as missing data.
            if ((dtdmSet != null) && (dtdmSet.size() == 1)) {
                DaySummary dtdmrec = dtdmSet.first();
                LogUtil.debug(logTag, "DTDM  is " + dtdmrec.toString());

                if (nSleepHighPoint < dtdmrec.sleepTotal) {
                    nSleepHighPoint = dtdmrec.sleepTotal;
                    sleepBestDayIndex = i;
                }
                if (nStepHighPoint < dtdmrec.stepTotal) {
                    nStepHighPoint = dtdmrec.stepTotal;
                    stepBestDayIndex = i;
                }

                if ((int) HealthScoreCalculator.getSleepScore(userProfile, dtdmrec.sleepTotal / (float) 60) >= 100) {
                    nStars += 0;
                } else {
                    nStars = 0;
                }

                if ((int) HealthScoreCalculator.getStepScore(userProfile, dtdmrec.stepTotal) >= 100) {
                    nStars += 1;
                }
                if ((int) HealthScoreCalculator.getCalorieScore(userProfile, (float) dtdmrec.caloriesSport) >= 100) {
                    nStars += 1;
                }
                LogUtil.debug(logTag, "nStarCount is " + nStars);

                for (int j = 0; j < nStars; j++) {
                    dayCells[i].stars.add(R.drawable.timeline_star_01_2x);
                }
            } else {
                LogUtil.debug(logTag, "dtdmset is null or size!=1");
                hasMissingData = true;
            }
            mnTimeStamp = oneDayTimestamp;
        }
    }

    private void setDayNumbers(long timeStamp, int daysInMonth) {
        long oneDayTimestamp;
        for (int mnDay = 0; mnDay < daysInMonth; mnDay++) {
            // Timestamps are in seconds. The day offset uses int arithmetic, which stays in range
            // for at most 31 days (31 × 86400 = 2,678,400).
            oneDayTimestamp = timeStamp + mnDay * 24 * 60 * 60;
            dayCells[mnDay].weekday = TimeUtils.getWeekdayIndex(oneDayTimestamp);
            dayCells[mnDay].dayNumber = mnDay + 1;
        }
    }

    /**
     * Each mark method clears the day's sport icons, so the badge is the only icon shown in that
     * cell.
     */
    protected void markSleepBest(int sleepBestDayIndex) {
        LogUtil.debug(logTag, "getSleepBestday %d is in", sleepBestDayIndex);
        dayCells[sleepBestDayIndex].sportIcons.clear();
        dayCells[sleepBestDayIndex].recordIcon =
                R.drawable.friactsleep_2x;
        dayCells[sleepBestDayIndex].recordBackground =
                R.drawable.timeline_record_bg_2x;
    }

    protected void markStepBest(int stepBestDayIndex) {
        dayCells[stepBestDayIndex].sportIcons.clear();
        dayCells[stepBestDayIndex].recordIcon = R.drawable.friactstep_2x;
        dayCells[stepBestDayIndex].recordBackground = R.drawable.timeline_record_bg_2x;
    }

    protected void markGoalBest(int goalBestDayIndex) {
        dayCells[goalBestDayIndex].sportIcons.clear();
        dayCells[goalBestDayIndex].recordIcon = R.drawable.act_goal_cup_2x;
        dayCells[goalBestDayIndex].recordBackground = R.drawable.timeline_record_bg_2x;
    }

    /**
     * curTimeStamp is in seconds, since it is multiplied by 1000 for Calendar. It is treated as
     * the first moment of the shown month, because day i is loaded at curTimeStamp + i days. The
     * best indices are reset here so that a previous month's badges do not carry over.
     */
    public void setGridViewContent(long curTimeStamp) {
        int mnDaysInMonth = TimeUtils.getDaysInMonth(curTimeStamp);
        lastDayIndex = mnDaysInMonth;
        goalBestDayIndex = -1;
        sleepBestDayIndex = -1;
        stepBestDayIndex = -1;

        Calendar nowCal = Calendar.getInstance();
        Calendar shownCal = Calendar.getInstance();
        shownCal.setTimeInMillis(curTimeStamp * 1000);
        // For the current month, only days up to today are loaded. For example, on the 12th of a
        // 30-day month lastDayIndex is 12, so days 0 to 11 are queried and later cells stay empty.
        if (nowCal.get(Calendar.YEAR) == shownCal.get(Calendar.YEAR)
                && nowCal.get(Calendar.MONTH) == shownCal.get(Calendar.MONTH)) {
            lastDayIndex = nowCal.get(Calendar.DAY_OF_MONTH);
        }
        LogUtil.debug(logTag, "mnLastdayIndex is " + lastDayIndex);
        refreshDays(curTimeStamp, mnDaysInMonth, lastDayIndex);

        // Keys and view ids are matched by position: 0 to 5 are sport icons, 6 to 8 stars, 9 the
        // weekday name, 10 the date, 11 the record icon and 12 the record background.
        String[] from = new String[]{
                "Image_Timeline_IconPosition01",
                "Image_Timeline_IconPosition02",
                "Image_Timeline_IconPosition03",
                "Image_Timeline_IconPosition04",
                "Image_Timeline_IconPosition05",
                "Image_Timeline_IconPosition06",
                "Image_Timeline_DayUnitStar01",
                "Image_Timeline_DayUnitStar02",
                "Image_Timeline_DayUnitStar03",
                "Text_Timeline_DayUnitWhatDayToday",
                "Text_Timeline_DayUnitWhatDate",
                "Image_Timeline_DayUnitRecordIcon",
                "Image_Timeline_DayUnitRecordBackground"};

        int[] to = new int[]{
                R.id.Image_Timeline_DayUnitIconPosition01,
                R.id.Image_Timeline_DayUnitIconPosition02,
                R.id.Image_Timeline_DayUnitIconPosition03,
                R.id.Image_Timeline_DayUnitIconPosition04,
                R.id.Image_Timeline_DayUnitIconPosition05,
                R.id.Image_Timeline_DayUnitIconPosition06,
                R.id.Image_Timeline_DayUnitStar01,
                R.id.Image_Timeline_DayUnitStar02,
                R.id.Image_Timeline_DayUnitStar03,
                R.id.Text_Timeline_DayUnitWhatDayToday,
                R.id.Text_Timeline_DayUnitWhatDate,
                R.id.Image_Timeline_DayUnitRecordIcon,
                R.id.Image_Timeline_DayUnitRecordBackground};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mnDaysInMonth; i++) {
            Map<String, Object> row = new HashMap<String, Object>();


            // Unused icon and star slots get 0, so the adapter has a value for every key.
            for (int j = 0; j < 6; j++) {
                if (j < dayCells[i].sportIcons.size()) {
                    row.put(from[j], dayCells[i].sportIcons.get(j));
                } else {
                    row.put(from[j], 0);
                }
            }

            for (int j = 0; j < 3; j++) {
                if (j < dayCells[i].stars.size()) {
                    row.put(from[j + 6], dayCells[i].stars.get(j));
                } else {
                    row.put(from[j + 6], 0);
                }
            }

            row.put(from[9], TimeUtils.getWeekdayName(dayCells[i].weekday));
            row.put(from[10], dayCells[i].dayNumber);

            // Badge fields are filled only for one of the three best days; every other cell gets
            // 0.
            if (i == goalBestDayIndex || i == stepBestDayIndex || i == sleepBestDayIndex) {
                row.put(from[11], dayCells[i].recordIcon);
                row.put(from[12], dayCells[i].recordBackground);
            } else {
                row.put(from[11], 0);
                row.put(from[12], 0);
            }
            LogUtil.debug(logTag, "map is " + row.toString());
            data.add(row);
        }
        TimeLineGridAdapter adapter = new TimeLineGridAdapter(this.context,
                data,
                R.layout.timelinegriditem,
                from,
                to
        );
        // For a partial current month, the adapter gets today's zero-based position (the 12th
        // gives 11). Otherwise it gets the month length, one past the last cell, which is also the
        // result when today is the last day of the month.
        if (lastDayIndex != mnDaysInMonth)
            adapter.lastDayPosition = lastDayIndex - 1;
        else
            adapter.lastDayPosition = mnDaysInMonth;
        adapter.sleepDayPosition = sleepBestDayIndex;
        adapter.stepDayPosition = stepBestDayIndex;
        adapter.goalDayPosition = goalBestDayIndex;

        daysGrid.setAdapter(adapter);
    }
}
