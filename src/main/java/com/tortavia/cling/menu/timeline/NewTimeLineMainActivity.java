/*
 * Shows either a month calendar page or a one-day report page, and fetches the month's activity
 * data from the server when a view reports that data is missing. The shared state is currentTime
 * (epoch seconds), pageIndex and animationShowing, which every navigation handler sets before
 * calling showPage, plus timeStampsSet, which records the ranges already fetched. Each fetch is a
 * chain of two requests. doDayTotalDataDownload answers into networkCallback, which then starts
 * doSportsDatasBubbleDownload. When that second request answers, the page is redrawn, the
 * missing-data flags are cleared and the range is recorded. initViews must run before showPage,
 * because every view field is null until then.
 */
package com.tortavia.cling.menu.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.TimeLineCalendarView;
import com.tortavia.cling.baseview.TimeLineDailyReportView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;

public class NewTimeLineMainActivity extends ClingFinalBaseActivity {
    private static final String logTag = "NewTimeLineMainActivity";

    private TimeLineCalendarView calendarView = null;
    private TimeLineDailyReportView dailyReportView = null;
    private TextView dateText = null;
    private GridView calendarGrid = null;
    private TextView switchText = null;
    private ImageView previousDayButton = null;
    private ImageView nextDayButton = null;
    private HorizontalScrollView scrollView = null;
    private View pickerView = null;
    private DatePicker datePicker = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private PopupWindow datePickerPopup = null;
    /**
     * 0 selects the calendar page and 1 the daily report. showPage draws nothing for any other
     * value.
     */
    private int pageIndex = 0;
    /**
     * Epoch seconds. It is multiplied by 1000 where a Date is built and divided by 1000 where it
     * comes from Calendar millis.
     */
    private long currentTime = TimeUtils.getNowSeconds();
    /**
     * Passed to toggleViewsWithAnimation by showPage: true slides the calendar, false only swaps
     * visibility.
     */
    private boolean animationShowing = false;
    /**
     * Holds keys of the form "start-end" for month ranges already fetched. isRangeDownloaded
     * iterates it without a null check, so it relies on onCreate having created the set.
     */
    private Set<String> timeStampsSet = null;
    /**
     * Ensures that onNetworkReady does its initial check at most once.
     */
    private boolean pendingInitialLoad = true;

    /**
     * Shared by both date arrows. It tells them apart by comparing the clicked view, and both
     * branches follow the same steps with the day moved in opposite directions.
     */
    private View.OnClickListener dayArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(previousDayButton)) {
                // Moving by 86400 seconds and then normalising with getDayStart makes the result
                // independent of the time of day held in currentTime.
                currentTime = TimeUtils.getDayStart(currentTime - 86400L);
                pageIndex = 1;
                animationShowing = false;
                showPage(pageIndex);
                LogUtil.debug(logTag, "yesterday mViewDailyReport.mbDownDailyFlag is " + dailyReportView.noData);
                // The flag is read after showPage has called setViews for the new day. A download
                // is only considered when the report view says it has nothing to show.
                if (!dailyReportView.noData) {
                    return;
                }
                // Skips the request when the whole day lies inside a range recorded earlier.
                if (isRangeDownloaded(currentTime, currentTime + 86400L - 1))
                    return;
                // The request covers the whole month of currentTime, not just the day, so one
                // fetch serves every day of that month.
                long[] timeRange = getDayRange();
                LogUtil.debug(logTag, "Starttime:%d, Endtime:%d", timeRange[0], timeRange[1]);
                showLoadingDialog();
                networkService.doDayTotalDataDownload(timeRange[0], timeRange[1], ClingNetWorkService.mDayTotalType_DAY, networkCallback);
            }
            else if (v.equals(nextDayButton)) {
                currentTime = TimeUtils.getDayStart(currentTime + 86400L);
                pageIndex = 1;
                animationShowing = false;
                showPage(pageIndex);
                LogUtil.debug(logTag, "tomorrow mViewDailyReport.mbDownDailyFlag is " + dailyReportView.noData);
                if (!dailyReportView.noData) {
                    return;
                }
                if (isRangeDownloaded(currentTime, currentTime + 86400L - 1))
                    return;
                long[] timeRange = getDayRange();
                LogUtil.debug(logTag, "Starttime:%d, Endtime:%d", timeRange[0], timeRange[1]);
                showLoadingDialog();
                networkService.doDayTotalDataDownload(timeRange[0], timeRange[1], ClingNetWorkService.mDayTotalType_DAY, networkCallback);
            }
        }
    };

    /**
     * Treats the grid position as a day offset from the start of the month. Position 0 is the
     * first day, and position 4 gives month start plus 4 × 86400 seconds, the fifth day.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.debug(logTag, "position is " + position);
            long startTime = TimeUtils.getMonthStart(currentTime);
            // int arithmetic is enough here: 31 × 24 × 3600 = 2,678,400.
            currentTime = startTime + position * 24 * 3600;
            long nowSecTime = TimeUtils.getNowSeconds();
            long nowDayTime = TimeUtils.getDayStart(nowSecTime);
            // currentTime is already changed before this check, so tapping a future day keeps the
            // calendar page but still moves currentTime.
            if (currentTime <= nowDayTime) {
                pageIndex = 1;
                dailyReportView.zoomedIn = false;
                animationShowing = true;
                showPage(pageIndex);
            }
        }
    };

    /**
     * Drives the two-step download. Responses are told apart by URL prefix, and this listener is
     * passed again to the second request so that its answer comes back here.
     */
    protected ResponseListener networkCallback = new ResponseListener () {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> data) {
            // The range is recomputed from currentTime when the response arrives. The bubble
            // request and the recorded range therefore follow whichever month is current at that
            // moment.
            long[] timeRange = getDayRange();
            String url = request.url;
            if (url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "data/chart/get")) {
                LogUtil.debug(logTag, "gettotal map is " + data.toString());
                networkService.doSportsDatasBubbleDownload(timeRange[0], timeRange[1], networkCallback);
            }
            else if (url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "data/getbubble")) {
                LogUtil.debug(logTag, "getsport map is " + data.toString());
                // View changes are posted with runOnUiThread, as Android views must only be
                // touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationShowing = false;
                        showPage(pageIndex);
                        // The flags are cleared after the redraw inside the same runnable, so
                        // later navigation within this month skips the download checks.
                        dailyReportView.noData = false;
                        calendarView.hasMissingData = false;
                    }
                });
                recordTimeRange(timeRange[0], timeRange[1]);
                dismissWaitingDialog();
            }
            // Every branch returns false.
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String data) {
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request,
                                        HttpResponse response) {
            return false;
        }

        // A failure records nothing, so the same month is requested again on the next navigation
        // that finds data missing.
        @Override
        public void onNetworkFailed(UploadRequest dataRequest,
                                    Object errorInfo) {
            dismissWaitingDialog();
            showToast(R.string.Text_network_failed);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest dataRequest,
                                           Object fileContent) {
            LogUtil.debug(logTag, "onFileDownloadResponse(), url: %s", dataRequest.url);
            // A finished image download is evicted from ImageLoader's cache for that URL.
            if (ImageLoader.isImageUrl(dataRequest.url))
                ImageLoader.removeFromCache(dataRequest.url);
        }
    };

    private void initViews() {
        calendarView = (TimeLineCalendarView)findViewById(R.id.View_NewTimelineMain_Calendar);
        // These child views are taken from the two custom page views rather than looked up in the
        // activity layout.
        dateText = calendarView.yearMonthText;
        calendarGrid = calendarView.daysGrid;
        dailyReportView = (TimeLineDailyReportView)findViewById(R.id.View_NewTimelineMain_DailyReport);
        switchText = dailyReportView.dateText;
        previousDayButton = dailyReportView.dateLeftArrow;
        nextDayButton = dailyReportView.dateRightArrow;
        scrollView = dailyReportView.briefReportScroll;

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent. It is attached later as the content of the popup created
        // in showCalendar.
        pickerView = inflater.inflate(R.layout.timelinemonthpicker, null);

        datePicker = (DatePicker)pickerView.findViewById(
                R.id.DatePicker_Timeline_YearMonthPicker);
        // Prevents the picker's inner fields from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // year, month and day are captured once, when the views are built. The listener compares
        // months as year × 12 + month, so with today in month m of year y, any pick at or after y
        // × 12 + m is reset to today.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year2, int monthOfYear, int dayOfMonth) {
                int year1 = year;
                int month1 = month;
                int nowMonth = year2 * 12 + monthOfYear;
                int originalMonth = year1 * 12 + month1;
                if (nowMonth >= originalMonth) {
                    // Passing this re-attaches the same listener, so the limit keeps applying
                    // after the reset.
                    view.init(year1, month1, day, this);
                }
            }
        });

        okButton = (Button)pickerView.findViewById(R.id.Button_Timeline_YearMonthPickOK);
        cancelButton = (Button)pickerView.findViewById(R.id.Button_Timeline_YearMonthPickCancel);

        calendarGrid.setOnItemClickListener(gridItemClickListener);
    }

    /**
     * Sets the month title and grid for the given time. The title's click opens the year-month
     * popup.
     */
    private void showCalendar(long time) {
        String dateTextStr = TimeUtils.getYearMonthText(time);
        dateText.setText(dateTextStr);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerPopup == null) {
                    // The popup is created lazily on the first click and reused after that. Its
                    // last argument makes it focusable.
                    datePickerPopup = new PopupWindow(pickerView, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, true);
                }
                // Sizes are given in dp and scaled by density: at density 2.0 the popup becomes
                // 600 × 700 px.
                datePickerPopup.setHeight((int)(getResources().getDisplayMetrics().density * 350.0F));
                datePickerPopup.setWidth((int)(getResources().getDisplayMetrics().density * 300.0F));
                datePickerPopup.setOutsideTouchable(false);
                datePickerPopup.showAtLocation(dateText, Gravity.CENTER, 0, 0);

                Calendar calendar = Calendar.getInstance();
                Date date = new Date();
                // currentTime is in seconds and Date expects milliseconds, so the picker opens on
                // the month being shown.
                date.setTime(currentTime * 1000L);
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                datePicker.updateDate(year, month, day);
                Locale locale = Locale.getDefault();
                View daySpanner;

                // hide the day column so that only year and month are picked
                if (locale.getLanguage().endsWith("zh")) {
                    LogUtil.debug(logTag, "language.endsWith zh  is in");
                    daySpanner = ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2);
                }
                else {
                    LogUtil.debug(logTag, "language.endsWith en  is in");
                    if (locale.getCountry().endsWith("GB"))
                        daySpanner = ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(0);
                    else
                        daySpanner = ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1);
                }
                daySpanner.setVisibility(View.GONE);

                // The listeners are reattached on every opening, replacing the ones set earlier.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        final Calendar c = Calendar.getInstance();
                        // Only year through second are set. The millisecond field keeps the value
                        // from getInstance, and the division by 1000 drops it.
                        c.set(year, month, 1, 0, 0, 0);
                        currentTime = c.getTimeInMillis() / 1000L;
                        pageIndex = 0;
                        animationShowing = false;
                        showPage(pageIndex);
                        long[] timeRange = getDayRange();
                        // A download starts only when the calendar flags missing data and the
                        // month has not already been recorded.
                        if (calendarView.hasMissingData && !isRangeDownloaded(timeRange[0], timeRange[1])) {
                            LogUtil.debug(logTag, "Starttime:%d, Endtime:%d", timeRange[0], timeRange[1]);
                            showLoadingDialog();
                            networkService.doDayTotalDataDownload(timeRange[0], timeRange[1], ClingNetWorkService.mDayTotalType_DAY, networkCallback);
                        }
                        datePickerPopup.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerPopup.dismiss();
                    }
                });
            }
        });

        calendarView.setGridViewContent(time);
    }

    /**
     * Stores a fetched range under the key "start-end". Parsing the key back with split("-")
     * relies on both values being non-negative.
     */
    private void recordTimeRange(long startTime, long endTime) {
        if (timeStampsSet == null)
            timeStampsSet = new HashSet<String>();
        String key1 = String.valueOf(startTime) + "-" +
                String.valueOf(endTime);

        // For the current month the end time is "now", which grows between fetches. Any older key
        // with the same start is removed, so at most one key per current month remains: "100-500"
        // is replaced by "100-900".
        if (startTime == TimeUtils.getMonthStart(TimeUtils.getNowSeconds())) {
            String todayKey = null;
            boolean bFound = false;
            for (String key: timeStampsSet) {
                String[] splitedStrings = key.split("-");
                long keyTime = Long.valueOf(splitedStrings[0]);
                if (keyTime == startTime) {
                    bFound = true;
                    todayKey = key;
                    break;
                }
            }
            if (bFound) {
                timeStampsSet.remove(todayKey);
            }
        }
        else {
            // For other months an identical key ends the call early. HashSet.add would ignore the
            // duplicate anyway.
            if (timeStampsSet.contains(key1))
                return;
        }
        timeStampsSet.add(key1);
    }

    /**
     * Fills the report for the given day and reattaches its listeners. setOnClickListener replaces
     * earlier ones, so repeated calls do not stack handlers.
     */
    private void showDailyReport(long time) {
        dailyReportView.setViews(time);

        previousDayButton.setOnClickListener(dayArrowClickListener);
        nextDayButton.setOnClickListener(dayArrowClickListener);

        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(logTag, "click is in");
                LogUtil.debug(logTag, "mbAnimationShow is " + animationShowing);
                // Tapping the date text returns to the calendar with the slide animation.
                pageIndex = 0;
                animationShowing = true;
                showPage(pageIndex);
                long[] timeRange = getDayRange();
                if (calendarView.hasMissingData && !isRangeDownloaded(timeRange[0], timeRange[1])) {
                    LogUtil.debug(logTag, "Starttime:%d, Endtime:%d", timeRange[0], timeRange[1]);
                    showLoadingDialog();
                    networkService.doDayTotalDataDownload(timeRange[0], timeRange[1], ClingNetWorkService.mDayTotalType_DAY, networkCallback);
                }
            }
        });

        dailyReportView.setOnItemClickListener(new TimeLineDailyReportView.ItemClickListener() {
            @Override
            public void onItemClick(SportActivity curActivity) {
                LogUtil.debug(logTag, "onSleepItemClick is in");
                Bundle bundle = new Bundle();
                LogUtil.debug(logTag, "Starttime: %d,Endtime: %d, Sporttype: %d", curActivity.startTime,
                        curActivity.endTime, curActivity.sportType);
                // The detail page receives the activity's bounds and type under these keys.
                bundle.putLong("starttime", curActivity.startTime);
                bundle.putLong("endtime", curActivity.endTime);
                bundle.putInt("sporttype", curActivity.sportType);
                startPage(TimeLineBubbleDetailActivity.class, bundle);
            }
        });
    }

    private void showPage(int index) {
        switch (index) {
            case 0:
                toggleViewsWithAnimation(animationShowing);
                navigationBar.setNavTitle(R.string.Text_NewTimelineMain_CalendarTitle);
                // The calendar always receives the month start, and the report always receives the
                // day start.
                showCalendar(TimeUtils.getMonthStart(currentTime));
                break;
            case 1:
                toggleViewsWithAnimation(animationShowing);
                navigationBar.setNavTitle(R.string.Text_NewTimelineMain_DailyReportTitle);
                showDailyReport(TimeUtils.getDayStart(currentTime));
                break;
            default:
                break;
        }
    }

    /**
     * Returns {start, end} in seconds for the month of currentTime. For a 30-day month, end is
     * start + 2,592,000 − 1.
     */
    private long[] getDayRange() {
        long[] result = new long[2];   //startTime endTime
        result[0] = TimeUtils.getMonthStart(currentTime);
        result[1] = result[0] + (TimeUtils.getDaysInMonth(currentTime)
                * 24 * 3600) - 1;
        // For the current month the end is clipped to now, matching the key that recordTimeRange
        // replaces.
        if (result[0] == TimeUtils.getMonthStart(TimeUtils.getNowSeconds()))
            result[1] = TimeUtils.getNowSeconds();
        return result;
    }

    /**
     * Returns true when any recorded range fully contains [startTime, endTime]. With "100-500"
     * recorded, 200–300 is true and 400–600 is false. An empty set gives false.
     */
    private boolean isRangeDownloaded(long startTime, long endTime) {
        for (String key: timeStampsSet) {
            LogUtil.debug(logTag, "string in mTimeStampsSet is " + key);
        }
        boolean result = false;
        // There is no early exit: once result is true, the remaining keys cannot reset it.
        for (String key: timeStampsSet) {
            String[] splitedStrings = key.split("-");
            long keyStartTime = Long.valueOf(splitedStrings[0]);
            long keyEndTime = Long.valueOf(splitedStrings[1]);
            if (startTime >= keyStartTime && endTime <= keyEndTime)
                result = true;
        }
        return result;
    }

    /**
     * Both animations move calendarView by screenHeight minus a 44 dp strip. If the screen is 1920
     * px and dipToPx returns 132, the distance is −1788 px.
     */
    private void toggleViewsWithAnimation(boolean bAnimationShow) {
        if (bAnimationShow) {
            if (pageIndex == 0) {
                // The calendar slides down from above into place over 500 ms, and the report is
                // hidden only when the slide ends.
                calendarView.setVisibility(View.VISIBLE);
                int slideDistance = -(screenHeight - GeoUtil.dipToPx(44.0F));
                TranslateAnimation showAnim = new TranslateAnimation(0, 0, slideDistance, 0);
                showAnim.setDuration(500);
                showAnim.setInterpolator(new android.view.animation.LinearInterpolator());
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dailyReportView.setVisibility(View.GONE);
                    }
                });
                calendarView.startAnimation(showAnim);
            }
            else if (pageIndex == 1) {
                // The report is made visible first so that it shows beneath as the calendar slides
                // up and out. The calendar is hidden at the end.
                dailyReportView.setVisibility(View.VISIBLE);
                int slideDistance = -(screenHeight - GeoUtil.dipToPx(44.0F));
                TranslateAnimation showAnim = new TranslateAnimation(0, 0, 0, slideDistance);
                showAnim.setDuration(500);
                showAnim.setInterpolator(new android.view.animation.LinearInterpolator());
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        calendarView.setVisibility(View.GONE);
                    }
                });
                calendarView.startAnimation(showAnim);
            }
        }
        else {
            // Without animation the two pages simply swap visibility at once.
            if (pageIndex == 0) {
                calendarView.setVisibility(View.VISIBLE);
                dailyReportView.setVisibility(View.GONE);
            }
            else if (pageIndex == 1) {
                calendarView.setVisibility(View.GONE);
                dailyReportView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_newtimelinemain);
    }

    @Override
    protected void onNetworkReady() {
        LogUtil.debug(logTag, "onNetworkServiceConnected is in");
        // The initial check runs only once. The flag is cleared even when no download was needed,
        // so later network-ready calls never repeat it.
        if (!pendingInitialLoad)
            return;
        // Either view flagging missing data triggers a fetch of the current month.
        if (calendarView.hasMissingData || dailyReportView.noData) {
            long[] timeRange = getDayRange();
            LogUtil.debug(logTag, "Starttime:%d, Endtime:%d", timeRange[0], timeRange[1]);
            showLoadingDialog();
            networkService.doDayTotalDataDownload(timeRange[0], timeRange[1], ClingNetWorkService.mDayTotalType_DAY, networkCallback);
        }

        pendingInitialLoad = false;
    }

    @Override
    protected void onNetworkDisconnected() {
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.Nbar_NewTimelineMain_Navigationbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(logTag);
        // initViews must come first, because showPage below uses the view fields it fills.
        initViews();

        timeStampsSet = new HashSet<String>();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt gives 0 when the key is missing, which selects the calendar.
                // Without any extras, neither page is drawn here.
                pageIndex = bundle.getInt("showpageindex");
                animationShowing = false;
                showPage(pageIndex);
            }
        }
    }

    @Override
    protected void onResume() {
        LogUtil.debug(logTag, "onResume is in");
        super.onResume();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Returning false leaves fling gestures unconsumed.
        return false;
    }
}
