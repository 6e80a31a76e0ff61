/*
 * Shows a sleep Bezier chart for one selected day and lets the user change that day, either
 * through a date picker opened from the date label or by flinging left or right. The shared state
 * is selectedDate, a timestamp in seconds. Every change of day reloads local minute data into the
 * chart through refreshChart, shows a waiting dialog and requests activity stats from the server
 * for the same 24-hour window. When that response arrives, networkListener redraws the chart on
 * the UI thread without requesting again. Day changes made by flinging also slide a screenshot of
 * the old page out while the live page slides in.
 */
package com.tortavia.cling.menu.sandbox;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.DatePickerFragment;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.highlight.HighlightGuide;
import com.tortavia.cling.charts.SleepBezierView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class BezierTestActivity extends ClingFinalBaseActivity {

    /**
     * Starts at the current time, not at a day start. The date picker stores a day start, while
     * next and previous day add or subtract 86400 seconds and keep whatever time-of-day offset is
     * already there; loadSleepData and refreshChart remove that offset with getDayStart.
     */
    private long selectedDate = TimeUtils.getNowSeconds();
    private SleepBezierView sleepChartView;
    private View mainPageView;
    private ImageView screenShotView;
    /**
     * A picked day is accepted only if its day start is above a fixed lower bound and not later
     * than now. Picking the day already shown does nothing, so no second server request is sent.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            LogUtil.debug(simpleClassName, "select year:" + year + ";month:" + (monthOfYear + 1) + ";day:" + dayOfMonth);
            Calendar cal = Calendar.getInstance();
            // Calendar.set leaves the current hour, minute and second in place, and getDayStart
            // then drops them. The month is zero-based as the picker delivers it, which is why the
            // log line adds 1.
            cal.set(year, monthOfYear, dayOfMonth);
            long dayStartSeconds = TimeUtils.getDayStart(cal.getTimeInMillis() / 1000);
            if (dayStartSeconds > 1388505600L &&
                    dayStartSeconds <= TimeUtils.getNowSeconds()) {
                if (selectedDate != dayStartSeconds) {
                    selectedDate = dayStartSeconds;
                    updateDateLabel();
                    refreshChart(true);
                }
            }
        }
    };

    protected void initCommonHeadView() {
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_bezier_test_navigation_bar_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.traceEntry(simpleClassName);
        // navigationBar is used right after super.onCreate, so findNavigationBar must already
        // have assigned it by then.
        navigationBar.setNavTitle("Bezier Test");
        mainPageView = findViewById(R.id.cling_bezier_test_main_page);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.cling_bezier_test_layout);
        screenShotView = (ImageView) findViewById(R.id.cling_bezier_test_imgv_screen_shot);
        updateDateLabel();
        sleepChartView = new SleepBezierView(this);
        // The height is converted from dp, but topMargin is assigned 200 as raw pixels.
        int layoutHeight = ClingCommonUtil.dpToPx(200);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
        int topMarign = 200;
        params.topMargin = topMarign;
        sleepChartView.setLayoutParams(params);
        // The four line colors share a purple hue, and their alpha rises from 25 to 255.
        sleepChartView.chartLineColors = new int[]{Color.argb(25, 160, 100, 250),
                Color.argb(100, 104, 41, 196),
                Color.argb(255, 82, 18, 138),
                Color.argb(255, 40, 18, 53)};
        sleepChartView.backgroundGradientColors = new int[]{Color.argb(25, 255, 255, 255),
                Color.argb(25, 255, 255, 255)};
        int paddingLeft = ClingCommonUtil.dpToPx(40);
        int paddingTop = ClingCommonUtil.dpToPx(60);
        int paddingRight = ClingCommonUtil.dpToPx(20);
        int paddingBottom = ClingCommonUtil.dpToPx(40);
        sleepChartView.setChartPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The chart is added to the layout before its line color, stroke and user profile are set,
        // and setData and updateView run last.
        layout.addView(sleepChartView);

        sleepChartView.chartLineColor = 0x80ECE0FE;
        sleepChartView.chartStrokeWidth = ClingCommonUtil.dpToPx(1);
        sleepChartView.setEnableCycleLine(true);

        sleepChartView.setUserProfile(AppState.getInstance().getCachedUserInfo());


        // The first load only reads local data and makes no server request, unlike a later
        // refreshChart(true).
        ArrayList<MinuteData> sleepData = loadSleepData(selectedDate);
        sleepChartView.setData(sleepData);
        sleepChartView.updateView(true);
    }

    /**
     * Builds a 24-hour window around the day: it starts 12 hours before the day start and ends 12
     * hours after it. For a day start D, the window is [D - 43200, D + 43200]. clampTimeRange
     * gives a bed time with true and a getup time with false. If either value is not above the
     * fixed bound, the method returns null, so setData may receive null and the log reports size
     * 0.
     */
    private ArrayList<MinuteData> loadSleepData(long timeInSecond) {
        ArrayList<MinuteData> sleepData = null;
        long bedTime, getupTime;
        long dayStartSeconds = TimeUtils.getDayStart(timeInSecond);
        final long deltaGetup = 12 * 3600, deltaBedTime = -12 * 3600;

         /* Find the earliest sleep time. */
        long rangeStart = dayStartSeconds + deltaBedTime;
        long rangeEnd = dayStartSeconds + deltaGetup;
        bedTime = ClingCommonUtil.clampTimeRange(rangeStart, rangeEnd, true, 0);
        getupTime = ClingCommonUtil.clampTimeRange(rangeStart, rangeEnd, false, 0);
        if (bedTime > 1388505600L &&
                getupTime > 1388505600L) {
            sleepData = ClingCommonUtil.getMinuteDataRange(bedTime, getupTime);
        }
        LogUtil.debug(simpleClassName, "sleep time:(%s, %s), size: %d",
                TimeUtils.formatDateTimeSeconds(bedTime),
                TimeUtils.formatDateTimeSeconds(getupTime),
                sleepData != null ? sleepData.size() : 0);
        return sleepData;
    }

    /**
     * Redraws from local data first so the chart changes at once. When requestNewData is true, it
     * also fetches stats for the same ±12-hour window. The response handler calls this method with
     * false, which keeps a response from starting another request.
     */
    private void refreshChart(boolean requestNewData) {
        ArrayList<MinuteData> aData = loadSleepData(selectedDate);
        sleepChartView.setData(aData);
        sleepChartView.updateView(true);
        if (requestNewData) {
            showDefaultWaitingDialog();
            long dayStartSeconds = TimeUtils.getDayStart(selectedDate);
            networkRequester.requestActivityStats(dayStartSeconds - 12 * 3600, dayStartSeconds + 12 * 3600, networkListener);
        }
    }

    /**
     * Re-attaches the click listener on every call. The listener reads selectedDate when it is
     * clicked, so the picker opens on the day that is shown. The label reads as the month and day,
     * then the weekday on a second line.
     */
    private void updateDateLabel() {
        TextView dateLabel = (TextView) findViewById(R.id.cling_bezier_test_date);
        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.timeSeconds = selectedDate;
                newFragment.dateSetListener = dateSetListener;
                newFragment.show(getFragmentManager(), "Sleep Chart datepicker");
            }
        });
        String finalText = String.format(Locale.US, "%s\n%s",
                TimeUtils.formatMonthDayText(selectedDate), TimeUtils.getWeekdayNameOfTimestamp(selectedDate));
        dateLabel.setText(finalText);
    }

    /**
     * Both the failure path and the response path dismiss the waiting dialog that refreshChart
     * opened.
     */
    protected ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onNetworkFailed(UploadRequest request, Object obj) {
            dismissWaitingDialog();
            showNetworkError(obj);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object obj) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> responseDic) {
            dismissWaitingDialog();
            // Two casings of the activityStats2 path are matched. Any other request is ignored
            // here apart from dismissing the dialog.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?") ||
                    request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2?")) {
                // The chart is a view, so the redraw is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshChart(false);
                    }
                });
            }
            return false;
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest request, String returnString) {
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    /**
     * Does nothing once selectedDate has reached the start of today, so flinging never moves past
     * the current day. The screenshot is taken before the date changes, so screenShotView shows
     * the old day while mainPageView slides in with the new data.
     */
    private void showNextDay() {
        if (selectedDate < DateUtil.getDayBeginNow()) {
            Bitmap screenshot = ClingCommonUtil.captureScreen(this);
            screenShotView.setImageBitmap(screenshot);
            screenShotView.setVisibility(View.VISIBLE);

            selectedDate += 24 * 3600;
            updateDateLabel();

            refreshChart(true);
            slideOutLeft(screenShotView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    screenShotView.clearAnimation();
                    screenShotView.setVisibility(View.GONE);
                    // The bitmap is detached from the view before it is recycled, so the view
                    // never draws a recycled bitmap.
                    screenShotView.setImageBitmap(null);
                    if (screenshot != null) {
                        screenshot.recycle();
                    }
                }
            });
            slideInRight(mainPageView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainPageView.clearAnimation();
                    onSlideAnimationDone(mainPageView);
                }
            });
        }
    }

    /**
     * Unlike showNextDay and the date picker, this method checks no bound, so repeated flings can
     * go back to any earlier day.
     */
    private void showPreviousDay() {
        Bitmap screenshot = ClingCommonUtil.captureScreen(this);
        screenShotView.setImageBitmap(screenshot);
        screenShotView.setVisibility(View.VISIBLE);

        selectedDate -= 24 * 3600;
        updateDateLabel();
        refreshChart(true);
        slideOutRight(screenShotView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                screenShotView.clearAnimation();
                screenShotView.setVisibility(View.GONE);
                screenShotView.setImageBitmap(null);
                if (screenshot != null) {
                    screenshot.recycle();
                }
            }
        });
        slideInLeft(mainPageView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainPageView.clearAnimation();
                onSlideAnimationDone(mainPageView);
            }
        });
    }

    /**
     * The horizontal distance must exceed both the vertical distance and a third of the screen
     * width. For example, with screenWidth 1080 the threshold is 360. A fling from x=800 to x=300
     * gives diffX=500, which selects the next day, and a fling from x=300 to x=800 gives -500,
     * which selects the previous day.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float minFlomerFlingX = screenWidth / 3;

        float diffX = e1.getX() - e2.getX();
        float diffY = Math.abs(e1.getY() - e2.getY());
        // Duration and offset are set before either slide call runs.
        animDuration = 300;
        animStartOffset = 0;
        if (diffY < Math.abs(diffX) //水平方向的动作
                && Math.abs(diffX) > minFlomerFlingX) {
            // From right to left
            if (diffX > minFlomerFlingX) {
                // Next day
                showNextDay();
                return true;
            } else if (diffX < -minFlomerFlingX) {
                showPreviousDay();
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the chart has a best-awake-region view. That view's screen location is read
     * once, here, and used later by the first position callback. Two highlights are queued before
     * show(): the region with the down layout and targetView with the up layout.
     */
    public void onHighLightClicked(final View targetView) {
        LogUtil.debug(simpleClassName, "onHighLightClicked entered.");
        if (sleepChartView != null && sleepChartView.getBestAwakeRegion() != null) {
            View sourceView = sleepChartView.getBestAwakeRegion();
            final int[] location = new int[2];
            sourceView.getLocationOnScreen(location);

            HighlightGuide guide = new HighlightGuide(this)
                    .addHighlight(sourceView, R.layout.highlight_info_down,
                            new HighlightGuide.PositionCallback() {
                                @Override
                                public void onPositionComputed(float parentWidth, float parentHeight,
                                                               RectF coordinatesOfTheView,
                                                               HighlightGuide.ViewOffset finalOffset) {
                                    finalOffset.top = location[0] - coordinatesOfTheView.width()
                                            - ClingCommonUtil.dpToPx(30);
                                    finalOffset.left = location[1] - ClingCommonUtil.dpToPx(125);
                                }
                            }, null);
            guide.addHighlight(targetView, R.layout.highlight_info_up, new HighlightGuide.PositionCallback() {
                @Override
                public void onPositionComputed(float parentWidth, float parentHeight, RectF coordinatesOfTheView, HighlightGuide.ViewOffset finalOffset) {
                    // The second callback places its info view from targetView's rectangle: its
                    // horizontal center and its bottom edge plus 10dp.
                    float viewCenterX = coordinatesOfTheView.right - coordinatesOfTheView.width() / 2;
                    finalOffset.top = viewCenterX;
                    finalOffset.left = coordinatesOfTheView.bottom + ClingCommonUtil.dpToPx(10);
                }
            }, null);
            guide.show();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        // Set Content View
        setContentView(R.layout.activity_beziertest);
    }
}
