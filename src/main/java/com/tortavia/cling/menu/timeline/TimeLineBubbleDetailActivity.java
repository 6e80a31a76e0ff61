/*
 * Shows the detail screen for one recorded activity span, either sleep or a sport, identified by a
 * start and end time in seconds and an integer type code. For the signed-in user the statistics
 * come from the local ClingDatabase; for another user they come from per-minute records downloaded
 * from the server. onCreate reads the intent extras and loads the record. showBubble then runs a
 * fill-stats method, which writes the shared numeric and text fields, and the header, card, chart
 * and footer methods read those fields. buildChart hands its chart back through view fields that
 * each caller clears first and reads afterwards. Horizontal flings step to the neighbouring record
 * with a screenshot slide animation, and onResume starts a network request whose response
 * refreshes the screen.
 */
package com.tortavia.cling.menu.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.BubbleDetailHeader;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.TimeLineSportBubbleDetailFooter;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.TrendChartBuilder;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.CountModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.MinuteDataStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.HttpResponse;

/**
 * navigationBar, networkRequester, screenWidth, animDuration, animStartOffset, simpleClassName and
 * the slide, toast and dialog helpers are not declared here, so they come from the base activity;
 * this class supplies the layout through setActivityContentLayout and the bar through
 * findNavigationBar.
 */
public class TimeLineBubbleDetailActivity extends ClingFinalBaseActivity {

    /**
     * This content view is slid in during swipe navigation while screenShotView slides out above
     * it.
     */
    private View scrollView = null;
    private LinearLayout headerContainer = null;
    private LinearLayout contentContainer = null;
    /**
     * Holds the main chart from showHeartRateChart: a stacked bar chart for sleep, or a heart-rate
     * line chart for sports.
     */
    private RelativeLayout chartContainer = null;
    private RelativeLayout tempChartContainer = null;
    /**
     * Footer slot for the sleep heart-rate line chart that buildChart(0, 0) builds into
     * heartRateChartFooterView.
     */
    private RelativeLayout heartRateChartContainer = null;
    private RelativeLayout footerContainer = null;
    private RelativeLayout heartRateFooter = null;
    private RelativeLayout tempFooter = null;
    /**
     * Outer step-chart block; updateSportInfo toggles its visibility, while the chart itself goes
     * into sportChartContainer below.
     */
    private RelativeLayout sportsChartContainer = null;
    private RelativeLayout sportChartContainer = null;
    /**
     * During a swipe it shows a bitmap of the old screen above the content; it is hidden and its
     * bitmap is cleared when its slide-out animation ends.
     */
    private RecyclingImageView screenShotView = null;

    private BubbleDetailHeader headerView = null; //大众气泡header

    private TimeLineSportBubbleDetailFooter intensityFooter = null; //运动强度类Footer

    /**
     * A value of 1 marks a screen opened from outside (isNavFromOutside); that case builds
     * localBubble from the extras and hides the share button.
     */
    private int navOrigin = 0;
    /**
     * Set to the signed-in user when the object is built, and replaced in onCreate only by a
     * positive "userid" extra; isOwnUser compares it with the current user on every call.
     */
    private int userId = AppState.getInstance().getCurrentUserId();
    /**
     * Single number from the extras, copied into localBubble as the sleep time for type 0 or as
     * all three step counts for other types.
     */
    private int extraParam = 0;

    /**
     * Per-minute records for another user, parsed from the server response. It stays null until
     * such a response arrives, and also when the response list is empty.
     */
    private ArrayList<MinuteData> minuteDatas = null;
    /**
     * Record assembled from the intent extras. refreshBubble falls back to it when the database
     * has no match or the user is not the signed-in one.
     */
    private SportActivity localBubble = null;

    /**
     * Type code of the record being shown. It decides the nav title, which cards, charts and
     * footers appear, and whether the share button is visible.
     */
    private int sportType;
    /**
     * Seconds since the epoch; buildChart multiplies them by 1000 to build Date labels.
     * applyBubble replaces them when swiping.
     */
    private long startTime, endTime;

    /**
     * Each chart build creates a new builder: chartRenderer always, and the heart-rate and
     * temperature builders only for their sleep footer charts.
     */
    TrendChartBuilder chartRenderer, heartRateRenderer, tempRenderer;
    /**
     * Overwritten by every buildChart call; it holds at most maxSize sampled values for the chart
     * being built.
     */
    private double[] chartValues;

    /**
     * Sleep time is the record's sleep seconds plus 60, minus the awake seconds; awake seconds are
     * those whose status counts as above one.
     */
    private long sleepDuration, awakeDuration;
    private String totalTimeText, activeTimeText, restTimeText,paceText,burnText,calorieText, distanceText;
    /**
     * Written by fillStatsPrimary or fillStatsSecondary and read by updateContentValues,
     * showIntensityFooter, updateFooterVisibility and fetchMinuteData, so a fill method must run
     * before any of those.
     */
    private float totalDuration, activeDuration, restDuration, averageValue, averageTemperature;
    private float burnValue;
    private long totalSteps, calorieCount;
    private int minuteCount;
    /**
     * trailValue is copied from bubble.totalSteps and is the numerator of the intensity value.
     * maxHeartRate is filled from the average heart-rate queries.
     */
    private int trailValue, intensityValue, maxHeartRate;
    private String intensityText;

    /**
     * Number of locally stored minute rows in the current span, compared against totalDuration in
     * fetchMinuteData.
     */
    private int minuteDataCount;

    /**
     * True from the start of a swipe transition until the content slide-in ends; while it is set,
     * a new fling does nothing.
     */
    private boolean isAnimating = false;

    /*****************************************View Status变量********************************************************/
    private ImageView card1LeftIcon,card1RightIcon,card2LeftIcon,card2RightIcon, //Content icon
            card3LeftIcon,card3RightIcon,sportIcon,heartRateInfoIcon,tempInfoIcon;
    private TextView card1LeftTitle,card1LeftValue,card1RightTitle,card1RightValue, //Content Title
            card2LeftTitle,card2LeftValue,card2RightTitle,card2RightValue,
            card3LeftTitle,card3LeftValue,card3RightTitle,card3RightValue,
            sportTitle,sportValue,heartRateInfoTitle,heartRateInfoValue,
            tempInfoTitle,tempInfoValue; //Content Value
    /**
     * heartRateChartView is the slot where buildChart returns the main or step chart. Callers null
     * it before building and add it only if it is non-null afterwards.
     */
    private View card1View,card2View,card3View,heartRateChartView,heartRateChartFooterView,tempChartFooterView; //Content View


    /**
     * A tap on the header shows a toast about heart-rate accuracy.
     */
    private BubbleDetailHeader.BubbleDetailListener intensityListener = new BubbleDetailHeader.BubbleDetailListener() {
        @Override
        public void onHeaderClick() {
            showToast(R.string.Text_BubbleDetail_Heartrate_Accuracy_Hint);
        }
    };

    /**
     * Shared callback for every request this screen sends. Both the success and the failure path
     * dismiss the waiting dialog opened by requestActivityData.
     */
    protected ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest req, Object error) {

        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> response) {

            dismissWaitingDialog();
            // Only the activity-stats endpoint is handled here. Both spellings of the path are
            // accepted, so either casing triggers the refresh.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?") ||
                    req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2?")) {
                // minute data of other users comes from the server
                if (!isOwnUser())
                {
                    // Expected shape: a "data" map whose "activityminutedata" entry is a list of
                    // maps. Any other shape leaves minuteDatas unchanged.
                    Object datas = response.get("data");
                    if (datas instanceof Map<?, ?>) {
                        Object minuteData = ((Map<?, ?>) datas).get("activityminutedata");
                        if (minuteData instanceof List<?>) {
                            List<?> minuteDataList = (List<?>) minuteData;
                            // The list is created lazily, so an empty server list leaves
                            // listMinuteData null and minuteDatas becomes null.
                            ArrayList<MinuteData> listMinuteData = null;
                            Iterator<?> iterator = minuteDataList.iterator();
                            while (iterator.hasNext()) {
                                Object object = iterator.next();
                                // Each element is cast to a map before it is handed to the
                                // MinuteData constructor; an element that is not a Map throws
                                // ClassCastException.
                                MinuteData _minuteData = new MinuteData((Map<String, Object>) object);
                                if (listMinuteData == null) {
                                    listMinuteData = new ArrayList<MinuteData>();
                                }

                                listMinuteData.add(_minuteData);
                            }
                            minuteDatas = listMinuteData;
                        }
                    }
                }
                // refreshBubble changes views, so it is posted with runOnUiThread, which runs it
                // at once if the callback is already on the UI thread. It runs for the signed-in
                // user too, so their stats are re-read from the database.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshBubble();
                    }
                });
            }
            // Returns true for every response, whether or not the URL matched.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse hr) {
            // Raw HTTP responses are not consumed here.
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object error) {
            // The dialog is closed first so the error toast is not left under a spinner.
            dismissWaitingDialog();
            showErrorToast(error);
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest req, String response) {

        }
    };

    /**
     * Builds one chart. The first parameter shadows the sportType field and picks the sleep branch
     * (0) or the sport branch; type picks the data series, with 0 for heart rate, 1 for
     * temperature, 2 in the sleep bar branch and 3 for steps. Sleep heart rate and temperature go
     * to the footer view fields; everything else goes to heartRateChartView.
     */
    private void buildChart(int sportType,int type) {
        // This writes the field, so spans shorter than 10 minutes are charted as 10 slots,
        // matching the 10-minute floor on totalDuration in the fill methods.
        if (minuteCount < 10) {
            minuteCount = 10;
        }

        // Samples are merged so the chart keeps about 50 points. Example: minuteCount 125 gives
        // step 125/50+1 = 3 and maxSize 125/3+1 = 42; minuteCount 10 gives step 1 and maxSize 11.
        int step = minuteCount / 50 + 1;
        int maxSize = minuteCount / step + 1;
        LogUtil.debug(simpleClassName, "maxSize is " + maxSize);

        ArrayList<?> listvalues = null;
        // The signed-in user's values are read from local storage; another user's values are built
        // from minuteDatas.
        if (this.isOwnUser()) {
            listvalues = ClingCommonUtil.getBubbleChartValues(type, startTime, endTime, step);
        } else {
            listvalues = ClingCommonUtil.buildBubbleChartValues(type, startTime, endTime, step,true,minuteDatas);
        }

        // With no values it returns before touching any view field, so whatever slot the caller
        // nulled stays null and no chart is added.
        if (listvalues == null || listvalues.size() <= 0) {
            return;
        } else {
            LogUtil.debug(simpleClassName, "listvalues.size() is " + listvalues.size());
        }

        // The source list may be longer than maxSize; only the first minSize entries are
        // converted, each through its toString form, so an entry that does not parse as a double
        // throws NumberFormatException.
        int minSize = Math.min(listvalues.size(), maxSize);
        LogUtil.debug(simpleClassName, "minSize is " + minSize);
        chartValues = new double[minSize];
        for (int i = 0; i < minSize; i++) {
            chartValues[i] = Double.parseDouble(listvalues.get(i).toString());
        }

        String startstring = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(startTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        // A span under 600 seconds gets an end label 9 minutes after the start, matching the 10
        // one-minute slots. Example: start 3600, end 3900 gives a difference of 300, so the label
        // uses 4140.
        long referEndTime = endTime - startTime < 600 ? startTime + 9 * 60 : endTime;
        String endstring = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(referEndTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        String[] Xvalues = {startstring, endstring};

        View chartView = null;
        chartRenderer = new TrendChartBuilder(type);
        // The step chart uses chart type 8 for type 1 and 7 for every other sport type that
        // reaches here.
        if (type == 3) {
            chartRenderer.chartType = (sportType == 1) ? 8 : 7;
        }
        // The last x index matches the sampled length. Example: 125 minutes with step 3 gives
        // 125/3-1 = 40.
        chartRenderer.maxXValue = minuteCount / step - 1;
        chartRenderer.paddingLeft = 80;
        chartRenderer.paddingRight = 1;
        chartRenderer.paddingTop = 30;
        chartRenderer.paddingBottom = 50;
        chartRenderer.viewMode = 0;

        double max =  ClingCommonUtil.getMaxOfArray(chartValues);
        // The axis top is derived from the largest sampled value, and the bottom from a fixed
        // value of 0.0, each through ClingCommonUtil for this chart type and view mode.
        double maxAxis = ClingCommonUtil.getAxisMaxValue(chartRenderer.chartType, chartRenderer.viewMode, max);
        double minAxis = ClingCommonUtil.getFixedValue(chartRenderer.chartType, chartRenderer.viewMode, 0.0);
        // This keeps the axis range positive. When the data is flat or empty-valued, the top is
        // placed 5 above the bottom.
        if (maxAxis <= minAxis) {
            maxAxis = minAxis + 5.0;
        }

        // The builder keeps the axis bounds as well, alongside the renderer created from them.
        chartRenderer.minValue = (float)minAxis;
        chartRenderer.defaultSize = (float)maxAxis;
        XYMultipleSeriesRenderer renderer = chartRenderer.createTrendRenderer(Xvalues, minAxis, maxAxis);
        renderer.setAxesColor(Color.GRAY);
        XYMultipleSeriesDataset dataset = null;
        // Sleep branch. Heart rate and temperature are built as footer line charts with their own
        // builders, and type 2 becomes the main stacked bar chart.
        if (sportType == 0) //睡眠模式
        {
            // A separate builder is needed because this chart goes to the footer slot and must not
            // replace chartRenderer; its renderer replaces the one made above.
            if (type == 0) {
                heartRateRenderer = new TrendChartBuilder(type);
                heartRateRenderer.maxXValue = minuteCount / step - 1;
                heartRateRenderer.paddingLeft = 80;
                heartRateRenderer.paddingRight = 1;
                heartRateRenderer.paddingTop = 30;
                heartRateRenderer.paddingBottom = 50;
                heartRateRenderer.viewMode = 0;
                heartRateRenderer.minValue = (float)minAxis;
                heartRateRenderer.defaultSize = (float)maxAxis;
                renderer = heartRateRenderer.createTrendRenderer(Xvalues, minAxis, maxAxis);
                renderer.setShowGrid(true);
                renderer.setAxesColor(Color.GRAY);
                renderer.setYLabelsColor(0, Color.BLACK);

                heartRateChartFooterView = ChartFactory.getLineChartView(this, heartRateRenderer.createValueDataset(chartValues), renderer);
                // Returning here leaves heartRateChartView untouched, so a chart built earlier for
                // the main container is not overwritten.
                return; // do not assign to chartView
            }
            else if (type == 1) {
                // Same set-up as the heart-rate footer, but the result goes to
                // tempChartFooterView.
                tempRenderer = new TrendChartBuilder(type);
                tempRenderer.maxXValue = minuteCount / step - 1;
                tempRenderer.paddingLeft = 80;
                tempRenderer.paddingRight = 1;
                tempRenderer.paddingTop = 30;
                tempRenderer.paddingBottom = 50;
                tempRenderer.viewMode = 0;
                tempRenderer.minValue = (float)minAxis;
                tempRenderer.defaultSize = (float)maxAxis;
                renderer = tempRenderer.createTrendRenderer(Xvalues, minAxis, maxAxis);
                renderer.setShowGrid(true);
                renderer.setAxesColor(Color.GRAY);
                renderer.setYLabelsColor(0, Color.BLACK);

                tempChartFooterView = ChartFactory.getLineChartView(this, tempRenderer.createValueDataset(chartValues), renderer);
                return; // do not assign to chartView
            }

            else {
                // Bar charts hide the y labels and the grid.
                renderer.setYLabels(0);
                renderer.setShowGrid(false);
                dataset = chartRenderer.createValueDataset(chartValues);
                chartView = ChartFactory.getBarChartView(this, dataset, renderer, org.achartengine.chart.BarChart.Type.STACKED);
            }
        } else {
            //有氧无氧模式
            if (type == 0) {
                // Sport heart-rate line chart, shown with a grid and black y labels.
                renderer.setShowGrid(true);
                renderer.setAxesColor(Color.GRAY);
                renderer.setYLabelsColor(0, Color.BLACK);
                chartView = ChartFactory.getLineChartView(this, chartRenderer.createValueDataset(chartValues), renderer);
            }

            else {
                // Type 3 step chart, drawn as stacked bars without y labels or grid.
                renderer.setYLabels(0);
                renderer.setShowGrid(false);
                renderer.setAxesColor(Color.GRAY);
                dataset = chartRenderer.createValueDataset(chartValues);
                chartView = ChartFactory.getBarChartView(this, dataset, renderer, org.achartengine.chart.BarChart.Type.STACKED);
            }
        }
        // Only the bar and sport paths reach this line; the sleep footer paths returned earlier.
        heartRateChartView = chartView;
    }
    /**
     * Opens a waiting dialog that networkListener closes on response or failure; the user id
     * travels in the count field of CountModel.
     */
    private void requestActivityData(int userId, long from, long to) {

        showDefaultWaitingDialog();
        CountModel getCount = new CountModel();
        getCount.count = userId;
        this.networkRequester.requestActivityStats(from, to, getCount, networkListener);
        LogUtil.debug(simpleClassName, "mlBubbleStarttime is " + TimeUtils.formatTimestamp(startTime) + "mlBubbleEndtime is " +
                TimeUtils.formatTimestamp(endTime));
    }

    /**
     * Fills the step summary row and step chart for step-based sports. Walking (1) shows walk
     * steps, running (5) shows run steps, and 6, 7, 9 and 10 show total steps. All other types
     * leave the row text unchanged and hide the step block.
     */
    private void updateSportInfo(int type,SportActivity bubble)
    {
         switch (type) {
             case 1:
             {
                 sportIcon.setImageResource(R.drawable.bubbledetailwalkstep_3x);
                 sportTitle.setText(R.string.Text_TimeLineBubbleDetail_RunKeyInfoTitle);
                 sportValue.setText(ClingCommonUtil.buildGrayIntSpannable(bubble.totalWalkSteps));
             }
             break;

             case 5:
             {
                sportIcon.setImageResource(R.drawable.bubbledetailrunstep_3x);
                sportTitle.setText(R.string.Text_TimeLineBubbleDetail_RunKeyInfoTitle);
                sportValue.setText(ClingCommonUtil.buildGrayIntSpannable(bubble.totalRunSteps));
             }
             break;


             case 6:
             case 7:
             case 9:
             case 10:
             {
                sportIcon.setImageResource(R.drawable.bubbledetailrunstep_3x);
                sportTitle.setText(R.string.Text_TimeLineBubbleDetail_RunKeyInfoTitle);
                sportValue.setText(ClingCommonUtil.buildGrayIntSpannable(bubble.totalSteps));
             }
             break;
         }
        // The step chart is limited to the same step-based types; others hide the whole block.
        switch (type) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            {
                sportChartContainer.removeAllViews();

                // Cleared so the heart-rate chart built by showHeartRateChart is not added here a
                // second time if buildChart returns early.
                heartRateChartView = null;
                buildChart(type, 3);
                sportsChartContainer.setVisibility(View.VISIBLE);
                if (null != heartRateChartView) {
                    sportChartContainer.addView(heartRateChartView);
                }
                break;
            }

            default:
                sportsChartContainer.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Looks the record up by start time and type. If none matches, nothing is redrawn and the
     * previous values stay on screen.
     */
    private void loadBubbleDetail(long mlBubbleStarttime, long mlBubbleEndtime, int trailID) {
        SportActivity bubble = ClingDatabase.getInstance().getSportByStart(mlBubbleStarttime, trailID);
        if (bubble != null) {
            LogUtil.debug(simpleClassName, "handleBubbleDetail start");
            showBubble(bubble);
        }
    }
    /**
     * Used only when bubble.sportType is 7. Compared with fillStatsSecondary, it counts
     * high-activity seconds as active time, prefers high-activity steps over distance for pace,
     * and takes burn from sport calories.
     */
    private void fillStatsPrimary(SportActivity bubble)
    {
        ClingDatabase ldb = ClingDatabase.getInstance();
        // The int cast applies before the division. Example: a span of 1740 seconds gives
        // 1740/60+1 = 30 minutes and totalDuration 1800; a span of 300 gives 6 minutes, so
        // totalDuration becomes 600.
        minuteCount = (int) (endTime - startTime) / 60 + 1;
        totalDuration = endTime - startTime + 60; //takes 1 min more
        if (minuteCount < 10) {
            totalDuration = 10 * 60;
        }
        totalTimeText = TimeUtils.formatHourMinuteCn((int) totalDuration);

        // Signed-in user: seconds from the local database; other users: a count from the
        // downloaded minute records.
        activeDuration = (this.isOwnUser() ? ldb.getActiveDuration(startTime, endTime) : MinuteDataStats.countHighActiveSeconds(minuteDatas));
        activeTimeText = TimeUtils.formatHourMinuteCn((int) activeDuration);

        // Rest time is simply what is left of the padded total, so it can go negative if active
        // time exceeds it.
        restDuration = totalDuration - activeDuration;
        restTimeText = TimeUtils.formatHourMinuteCn((int)restDuration);

        long speedSum = 0;
        int stepCount = 0;
        // Pace is active seconds times 1000 per unit. Example: 1200 active seconds over 2400 steps
        // gives 500. If there are no high-activity steps it divides by distance instead, and it
        // stays 0 when neither is positive.
        if ((stepCount = MinuteDataStats.sumStepsHigh(minuteDatas)) > 0) {
            speedSum = (long) ((double) activeDuration * 1000.0 / stepCount);
        } else if (bubble.totalDistance > 0.0f) {
            speedSum = (long) ((double) activeDuration * 1000.0 / bubble.totalDistance);
        }

        paceText = ClingCommonUtil.formatDistanceRatio((double)(speedSum));

        // Total calories come from the local sum or from summed minute intensity.
        double caloriesTotal = ((this.isOwnUser()) ? ldb.getCaloriesSum(startTime, endTime) : MinuteDataStats.sumIntensity(minuteDatas));
        calorieText = ClingCommonUtil.formatCalories(caloriesTotal);

        burnValue = (this.isOwnUser()) ? ldb.getSportCalories(startTime, endTime) : MinuteDataStats.sumIntensityHigh(minuteDatas);
        // Truncated to a whole number before formatting, so 12.9 is shown as 12.
        burnText = ClingCommonUtil.formatCalories((double)(int)burnValue);

        // The signed-in user's figures come from ClingDatabase and ClingCommonUtil over the time
        // span; other users get the same figures from minuteDatas.
        if (isOwnUser()) {
            averageValue = ldb.getRestCalories(startTime, endTime);
            distanceText = ClingCommonUtil.formatNumberDefault((double)bubble.totalDistance);

            totalSteps = ClingCommonUtil.countType2Seconds(startTime, endTime);
            calorieCount = ClingCommonUtil.countType3Seconds(startTime, endTime);

            // Sleep time is the record's sleep seconds plus one minute, minus awake seconds.
            // Example: 25200 + 60 - 1800 = 23460.
            sleepDuration = (long) bubble.totalSleepTime + 60;
            awakeDuration = ClingCommonUtil.countStatusAboveOneSeconds(startTime, endTime);
            sleepDuration -= awakeDuration;

            maxHeartRate = ldb.getAverageHeartRate(startTime, endTime);
            averageTemperature = (float) ldb.getAverageSkinTemp(startTime, endTime);
        }
        else {
            averageValue = MinuteDataStats.sumIntensityInactive(minuteDatas);
            // For other users the distance card is filled with the step count computed above, not
            // a distance.
            distanceText = ClingCommonUtil.formatNumberDefault((double)stepCount);

            totalSteps = MinuteDataStats.countType2Seconds(minuteDatas);
            calorieCount = MinuteDataStats.countType3Seconds(minuteDatas);
            sleepDuration = (long) bubble.totalSleepTime + 60;
            awakeDuration = MinuteDataStats.countStatusAboveOneSeconds(minuteDatas);
            sleepDuration -= awakeDuration;

            maxHeartRate = MinuteDataStats.averageHeartRateAbove40(minuteDatas);
            averageTemperature = MinuteDataStats.averageValueAbove20(minuteDatas);

            // The heart-rate value computed from minute records is written back into the record's
            // avgHeartRate.
            if (bubble != null) {
                bubble.avgHeartRate = maxHeartRate;
            }
        }
        // Step total used as the numerator of the intensity value in showIntensityFooter.
        trailValue = bubble.totalSteps;
    }

    /**
     * Used for every sport type except 7. It takes moving time as active time, prefers distance
     * over active-minute steps for pace, and takes burn from active calories.
     */
    private void fillStatsSecondary(SportActivity bubble) {
        ClingDatabase ldb = ClingDatabase.getInstance();
        minuteCount = (int) (endTime - startTime) / 60 + 1;
        totalDuration = endTime - startTime + 60; //takes 1 min more
        if (minuteCount < 10) {
            totalDuration = 10 * 60;
        }
        totalTimeText = TimeUtils.formatHourMinuteCn((int) totalDuration);

        activeDuration = (isOwnUser() ? ldb.getMovingDuration(startTime, endTime) : MinuteDataStats.countActiveSeconds(minuteDatas));
        activeTimeText = TimeUtils.formatHourMinuteCn((int)activeDuration);

        restDuration = totalDuration - activeDuration;
        restTimeText = TimeUtils.formatHourMinuteCn((int) restDuration);

        long speedSum = 0;
        // Steps are summed over active minutes only, and the distance check comes first, the
        // opposite order to fillStatsPrimary.
        int stepCount = MinuteDataStats.sumStepsActive(minuteDatas);
        if (bubble.totalDistance > 0.0f) {
            speedSum = (long) ((double) activeDuration * 1000.0 / bubble.totalDistance);
        } else if (stepCount > 0) {
            speedSum = (long) ((double) activeDuration * 1000.0 / stepCount);
        }

        paceText = ClingCommonUtil.formatDistanceRatio((double)(speedSum));

        double caloriesTotal = ((isOwnUser()) ? ldb.getCaloriesSum(startTime, endTime) : MinuteDataStats.sumIntensity(minuteDatas));
        calorieText = ClingCommonUtil.formatCalories(caloriesTotal);

        burnValue = (isOwnUser()) ? ldb.getActiveCalories(startTime, endTime) : MinuteDataStats.sumIntensityActive(minuteDatas);
        burnText = ClingCommonUtil.formatCalories((double)(int)burnValue);

        if (isOwnUser()) {
            averageValue = ldb.getRestCalories(startTime, endTime);
            distanceText = ClingCommonUtil.formatNumberDefault((double)bubble.totalDistance);

            totalSteps = ClingCommonUtil.countType2Seconds(startTime, endTime);
            calorieCount = ClingCommonUtil.countType3Seconds(startTime, endTime);

            sleepDuration = (long) bubble.totalSleepTime + 60;
            awakeDuration = ClingCommonUtil.countStatusAboveOneSeconds(startTime, endTime);
            sleepDuration -= awakeDuration;

            maxHeartRate = ldb.getAverageHeartRate(startTime, endTime);
            averageTemperature = (float) ldb.getAverageSkinTemp(startTime, endTime);
        }
        else {
            averageValue = MinuteDataStats.sumIntensityInactive(minuteDatas);
            distanceText = ClingCommonUtil.formatNumberDefault((double)stepCount);

            totalSteps = MinuteDataStats.countType2Seconds(minuteDatas);
            calorieCount = MinuteDataStats.countType3Seconds(minuteDatas);
            sleepDuration = (long) bubble.totalSleepTime + 60;
            awakeDuration = MinuteDataStats.countStatusAboveOneSeconds(minuteDatas);
            sleepDuration -= awakeDuration;

            maxHeartRate = MinuteDataStats.averageHeartRateAbove40(minuteDatas);
            averageTemperature = MinuteDataStats.averageValueAbove20(minuteDatas);

            if (bubble != null) {
                bubble.avgHeartRate = maxHeartRate;
            }
        }
        trailValue = bubble.totalSteps;
    }

    /**
     * Replaces the header with one built from the record. Type 4 returns early and keeps whatever
     * header is already there.
     */
    private void showHeaderView(SportActivity bubble) {
        if (bubble.sportType == 4) {
            return;
        }

        headerContainer.removeAllViews();
        headerView = new BubbleDetailHeader(this, null, bubble);
        // The bottom part of the header is hidden on devices without heart rate and on the basic
        // band, watch and clip.
        headerView.setBottomVisible(!(GeoUtil.isDeviceWithoutHeartRate() ||
                GeoUtil.isBasicBand() || GeoUtil.isBasicWatch() || GeoUtil.isBasicClip()));
        headerView.setListener(intensityListener);
        headerContainer.addView(headerView);
    }
    /**
     * The order matters. Stats must be filled before the views read them, and showHeartRateChart
     * and updateSportInfo each use the heartRateChartView slot right after building, so each
     * consumes its own chart before the next build.
     */
    private void showBubble(SportActivity bubble) {
        if (bubble.sportType == 7) {
            fillStatsPrimary(bubble);
        } else {
            fillStatsSecondary(bubble);
        }

        showHeaderView(bubble);
        updateContentValues(sportType);
        showHeartRateChart(sportType);
        updateSportInfo(sportType,bubble);
        updateFooterVisibility();

    }

    /**
     * Types without a case, for example 2, 4, 15, 16, 18 and 29, pass 0 to setNavTitle.
     */
    private void updateNavTitle(int type)
    {
        int stringId = 0;
        switch (type) {

            case 0:
                stringId = R.string.Text_TimeLineBubbleDetail_SleepNavTitle;
                break;
            case 1:
                stringId = R.string.Text_TimeLineBubbleDetail_WalkNavTitle;
                break;
            case 3:
                stringId = R.string.Text_TimeLineBubbleDetail_ReminderNavTitle;
                break;
            case 5:
                stringId = R.string.Text_TimeLineBubbleDetail_RunNavTitle;
                break;

            case 6:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualWalkNavTitle;
                break;

            case 7:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualRunNavTitle;
                break;

            case 8:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualCyclingNavTitle;
                break;

            case 9:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualEllipticalNavTitle;
                break;

            case 10:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualStairsNavTitle;
                break;

            case 11:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualAerobicNavTitle;
                break;

            case 12:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualRowingNavTitle;
                break;

            case 13:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualPiloxingNavTitle;
                break;

            case 14:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualMiscNavTitle;
                break;

            case 17:
                stringId = R.string.Text_TimeLineBubbleDetail_ManualRoadCyclingNavTitle;
                break;

            default:
                break;
        }

        navigationBar.setNavTitle(stringId);
    }

    /**
     * Rebuilds the card list for the type and sets icons. Sleep shows one card; walking and the
     * running-like types show three; the listed manual sports show two; any other type leaves the
     * container empty.
     */
    private void updateContentIcons(int type)
    {
        contentContainer.removeAllViews();
        switch (type) {
            case 0:
            {
                card1LeftTitle.setText(R.string.Text_BubbleDetail_Content_DeepSleep_title);
                card1RightTitle.setText(R.string.Text_BubbleDetail_Content_LightSleep_title);

                card1RightIcon.setImageResource(R.drawable.bubbledetaillightsleep_3x);
                card1LeftIcon.setImageResource(R.drawable.bubbledetaildeepsleep_3x);
                contentContainer.addView(card1View);
            }
                // Returns so the sleep titles are not replaced by the shared titles below.
                return;

            case 1:
            {
                card1LeftIcon.setImageResource(R.drawable.bubbledetailwalktotaltime_3x);
                card1RightIcon.setImageResource(R.drawable.bubbledetailwalktotalcal_3x);
                card2LeftIcon.setImageResource(R.drawable.bubbledetailwalkactivetime_3x);
                card2RightIcon.setImageResource(R.drawable.bubbledetailwalkcal_2x);
                card3LeftIcon.setImageResource(R.drawable.bubbledetailwalkpace_3x);
                card3RightIcon.setImageResource(R.drawable.bubbledetailwalktotaldistance_3x);

                 contentContainer.addView(card1View);
                 contentContainer.addView(card2View);
                 contentContainer.addView(card3View);
            }
                break;

            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            {
                card1LeftIcon.setImageResource(R.drawable.bubbledetailruntotaltime_3x);
                card1RightIcon.setImageResource(R.drawable.bubbledetailruntotalcal_3x);
                card2LeftIcon.setImageResource(R.drawable.bubbledetailrunactivetime_3x);
                card2RightIcon.setImageResource(R.drawable.bubbledetailruncal_3x);
                card3LeftIcon.setImageResource(R.drawable.bubbledetailrunpace_3x);
                card3RightIcon.setImageResource(R.drawable.bubbledetailruntotaldistance_3x);

                 contentContainer.addView(card1View);
                 contentContainer.addView(card2View);
                 contentContainer.addView(card3View);
            }
                break;

            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            {
                card1LeftIcon.setImageResource(R.drawable.bubbledetailmanualsporttotaltime_3x);
                card1RightIcon.setImageResource(R.drawable.bubbledetailmanualsporttotalcal_3x);
                card2LeftIcon.setImageResource(R.drawable.bubbledetailrunactivetime_3x);
                card2RightIcon.setImageResource(R.drawable.bubbledetailruncal_3x);


                contentContainer.addView(card1View);
                contentContainer.addView(card2View);
            }
                break;

            // Unlisted types, including 29, end with no cards at all, although updateContentValues
            // still writes their values.
            default:
                return;
        }

        // The same card views are reused across swipes, and sleep rewrites these titles, so they
        // are reset for every non-sleep type.
        card1LeftTitle.setText(R.string.Text_BubbleDetail_Content_TotalTime_title);
        card1RightTitle.setText(R.string.Text_BubbleDetail_Content_TotalBurn_title);
    }



    /**
     * Writes the values prepared by the fill methods into the cards; it must run after
     * fillStatsPrimary or fillStatsSecondary. Each value is passed through buildHighlightedText
     * with gray as the highlight colour.
     */
    private void updateContentValues(int type) {

        switch (type) {

            case 0:
            {
                // These titles replace the sleep titles set in updateContentIcons, and the two
                // durations below are written into the same card.
                card1LeftTitle.setText(R.string.Text_BubbleDetail_Content_SleepTime_title);
                card1RightTitle.setText(R.string.Text_BubbleDetail_Content_AwakeTime_title);

                String durationString = TimeUtils.formatHourMinuteCn(sleepDuration);
                card1RightValue.setText(ClingCommonUtil.buildHighlightedText(durationString, 9, Color.GRAY));
                durationString = TimeUtils.formatHourMinuteCn(awakeDuration);
                card1LeftValue.setText(ClingCommonUtil.buildHighlightedText(durationString, 9, Color.GRAY));
            }
                break;

            case 1:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            {
                card1LeftValue.setText(ClingCommonUtil.buildHighlightedText(totalTimeText, 9, Color.GRAY));
                card2LeftValue.setText(ClingCommonUtil.buildHighlightedText(activeTimeText, 9, Color.GRAY));
                card3LeftValue.setText(ClingCommonUtil.buildHighlightedText(paceText, 9, Color.GRAY));
                card1RightValue.setText(ClingCommonUtil.buildHighlightedText(calorieText, 9, Color.GRAY));
                card2RightValue.setText(ClingCommonUtil.buildHighlightedText(burnText, 9, Color.GRAY));
                card3RightValue.setText(ClingCommonUtil.buildHighlightedText(distanceText, 9, Color.GRAY));
            }
                break;

            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 29:
            {
                // manual sports show the whole bubble span as total time
                card1LeftValue.setText(ClingCommonUtil.buildHighlightedText(TimeUtils.formatHourMinuteCn(endTime - startTime + 60L), 9, Color.GRAY));
                card2LeftValue.setText(ClingCommonUtil.buildHighlightedText(activeTimeText, 9, Color.GRAY));
                card1RightValue.setText(ClingCommonUtil.buildHighlightedText(calorieText, 9, Color.GRAY));
                card2RightValue.setText(ClingCommonUtil.buildHighlightedText(burnText, 9, Color.GRAY));
            }
                break;

            default:
                return;
        }
    }

    /**
     * Rebuilds the intensity footer each time. The value is steps per active minute, and walking
     * and running get their own scale and colours.
     */
    private void showIntensityFooter(int type) {

        // The footer is placed full width with a 10 dp top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ClingCommonUtil.dpToPx(10.0f);

        // The previous footer is removed first, so repeated swipes do not stack footers in the
        // container.
        if (intensityFooter != null) {
            footerContainer.removeView(intensityFooter);
        }
        intensityFooter =new TimeLineSportBubbleDetailFooter(this, null);
        TextView intensityValueView = (TextView) intensityFooter.findViewById(R.id.Txtv_TimeLineBubbleDetail_ExerciseIntensityValue);
        ClingDatabase.getInstance();
        // Skipped when there is no active time, which also avoids dividing by zero. Example: 3000
        // steps over 1800 active seconds gives 3000/30 = 100.
        if (activeDuration > 0.0f) {
            intensityValue = (int) (trailValue / (activeDuration / 60.0f));
            intensityFooter.setProgress(intensityValue);
            intensityText = String.valueOf(intensityValue);
            intensityValueView.setText(intensityText);
        }

        // Walking is scaled to 120 and running to 240. Types 6, 7, 9 and 10 keep the footer's
        // default maximum and colours.
        if (type == 1) {
            intensityFooter.setMaxProgress(120.0f);
            intensityFooter.setGradientColors(Color.GREEN, Color.YELLOW, Color.RED);
            intensityFooter.invalidateIntensity();
        } else if (type == 5) {

            intensityFooter.setMaxProgress(240.0f);
            intensityFooter.setGradientColors(getResources().getColor(R.color.bubbledetail_prg_run_startcolor),
                    getResources().getColor(R.color.bubbledetail_prg_run_midcolor), getResources().getColor(R.color.bubbledetail_prg_run_endcolor));
            intensityFooter.invalidateIntensity();
        }
        footerContainer.addView(intensityFooter, params);
    }

    /**
     * Sleep (0) builds the type 2 bar chart. The listed sport types build a heart-rate line chart
     * only when the device has heart rate; any other type builds nothing.
     */
    private void showHeartRateChart(int type)
    {
        chartContainer.removeAllViews();
        heartRateChartView = null;
        int chartType;
        switch (type) {

            case 0:
                chartType = 2;
                buildChart(type, 2);
                break;

            case 1:
            case 29:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            {
                chartType = 0;
                if (!GeoUtil.isDeviceWithoutHeartRate()) {
                    buildChart(type, 0);
                }
            }
            break;
            default:
                chartType = 0;
                break;
        }

        // Because && binds tighter than ||, this reads as (no heart rate and chartType 0) or
        // (basic device and chartType 0), so the sleep bar chart is never hidden by this check.
        if ((GeoUtil.isDeviceWithoutHeartRate() && chartType == 0)||
        (GeoUtil.isBasicBand() || GeoUtil.isBasicWatch() ||
                GeoUtil.isBasicClip()) && chartType == 0) {
            chartContainer.setVisibility(View.GONE);
        } else if (null != heartRateChartView) {
            chartContainer.setVisibility(View.VISIBLE);
            chartContainer.addView(heartRateChartView);
        }
    }
    /**
     * Called only for sleep from updateFooterVisibility. buildChart(type, 0) and buildChart(type,
     * 1) reach the sleep footer branches, so they fill the footer fields and leave
     * heartRateChartView alone.
     */
    private void showTempChart(int type)
    {
        heartRateChartContainer.removeAllViews();
        heartRateChartFooterView = null;
        buildChart(type, 0);
        if (heartRateChartFooterView != null) {
            heartRateChartContainer.addView(heartRateChartFooterView);
        }
        // The temperature chart is built only when enabled; otherwise its footer is hidden.
        if (ClingCommonUtil.isTempChartEnabled()) {
            tempFooter.setVisibility(View.VISIBLE);
            tempChartContainer.removeAllViews();
            tempChartFooterView = null;
            buildChart(type, 1);
            if (tempChartFooterView != null) {
                tempChartContainer.addView(tempChartFooterView);
            }
        }
        else{
            tempFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to the record before the current start time. The screen is captured and laid over the
     * content, the new record is applied underneath, and then the capture slides out while the
     * content slides in.
     */
    private void showPreviousBubble() {
        // Ignored while a transition runs, or when startTime is at or below a fixed cutoff
        // timestamp.
        if (isAnimating || startTime <= 1388505600L) {
            return;
        }

        ClingDatabase ldb = ClingDatabase.getInstance();
        SportActivity tam = ldb.findSportBefore(startTime);
        if (tam != null) {
            // update UI to show previous
            LogUtil.debug(simpleClassName, "showPreviousTam tam is " + tam.toString());

            // The capture must be taken before applyBubble redraws the content, so the overlay
            // still shows the old record.
            final Bitmap screenshot = ClingCommonUtil.captureScreen(this);
            screenShotView.setImageBitmap(screenshot);
            screenShotView.setVisibility(View.VISIBLE);

            // Applied before the animation starts, so the content sliding in already shows the new
            // record.
            applyBubble(tam);
            isAnimating = true;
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
                    // The bitmap is released only after the overlay has dropped its reference to
                    // it.
                    if (screenshot != null) {
                        screenshot.recycle();
                    }
                }
            });
            slideInLeft(scrollView, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Remote minute data for the new span is requested only once the content is in
                    // place; clearing isAnimating then allows the next swipe.
                    fetchMinuteData();
                    scrollView.clearAnimation();
                    onSlideAnimationDone(scrollView);
                    isAnimating = false;
                    updateNavBarVisibility();
                }
            });
        }
    }

    /**
     * Mirror of showPreviousBubble: it moves to the record after the current start time and uses
     * the opposite slide directions.
     */
    private void showNextBubble() {
        if (isAnimating || startTime <= 1388505600L) {
            return;
        }

        ClingDatabase ldb = ClingDatabase.getInstance();
        SportActivity tam = ldb.findSportAfter(startTime);
        if (tam != null) {
            LogUtil.debug(simpleClassName, "showNextTam tam is " + tam.toString());
            final Bitmap screenshot = ClingCommonUtil.captureScreen(this);

            screenShotView.setImageBitmap(screenshot);
            screenShotView.setVisibility(View.VISIBLE);

            applyBubble(tam);
            isAnimating = true;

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
                    screenShotView.setImageBitmap(null);
                    if (screenshot != null) {
                        screenshot.recycle();
                    }
                }
            });
            slideInRight(scrollView, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fetchMinuteData();
                    scrollView.clearAnimation();
                    onSlideAnimationDone(scrollView);
                    isAnimating = false;
                    updateNavBarVisibility();
                }
            });
        }
    }

    /**
     * Switches the shared start, end and type fields to the given record and redraws the title,
     * cards and details; a null record changes nothing.
     */
    private void applyBubble(SportActivity bubble) {
        if (bubble != null) {
            startTime = bubble.startTime;
            endTime = bubble.endTime;
            sportType = bubble.sportType;
            LogUtil.debug(simpleClassName, "mlBubbleStarttime:%d,mlBubbleEndtime:%d,mnTrailType:%d", startTime, endTime, sportType);
            updateNavTitle(sportType);
            updateContentIcons(sportType);
            loadBubbleDetail(startTime, endTime, sportType);
        }
    }

    /**
     * The share button appears only when the screen was not opened from outside and the type is 0,
     * 1, 5, 6 or 7.
     */
    private void updateNavBarVisibility() {

        boolean bVisible = false;
        if (this.isNavFromOutside()==false)
        {
            if (sportType == 1 ||
                    sportType == 0 ||
                    sportType == 5 ||
                    sportType == 7 ||
                    sportType == 6)
            {
                bVisible = true;
            }
        }
        navigationBar.setNavRightVisible(bVisible);
    }

    /**
     * Sleep on a heart-rate device shows the heart-rate and temperature footers and their charts.
     * The step-based sports show the intensity footer. Every other case, including sleep without
     * heart rate, falls through and hides all three footers.
     */
    private void updateFooterVisibility()
    {
        if (sportType == 0)
        {
            footerContainer.setVisibility(View.GONE);
            if (!GeoUtil.isDeviceWithoutHeartRate()) {
                // The step block is hidden again here, after updateSportInfo has already set its
                // visibility for this sleep record.
                heartRateFooter.setVisibility(View.VISIBLE);
                tempFooter.setVisibility(View.VISIBLE);
                sportsChartContainer.setVisibility(View.GONE);
                heartRateInfoValue.setText(ClingCommonUtil.buildGrayHeartRateSpannable(maxHeartRate));
                tempInfoValue.setText(ClingCommonUtil.formatTemperature((double)averageTemperature));
                showTempChart(sportType);
                return;
            }
        }
        else if (sportType == 5
                || sportType == 1
                || sportType == 6
                || sportType == 7
                || sportType == 9
                || sportType == 10)
        {
            footerContainer.setVisibility(View.VISIBLE);
            heartRateFooter.setVisibility(View.GONE);
            tempFooter.setVisibility(View.GONE);

            if (!GeoUtil.isBasicBand() && !GeoUtil.isBasicWatch())
            {
                GeoUtil.isBasicClip();
            }
            showIntensityFooter(sportType);
            return;
        }

        footerContainer.setVisibility(View.GONE);
        heartRateFooter.setVisibility(View.GONE);
        tempFooter.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the base class has set networkRequester. The request after the count
     * check runs on every call.
     */
    private void fetchMinuteData() {
        if (null != networkRequester) {
            ClingDatabase ldbHelper = ClingDatabase.getInstance();
            minuteDataCount = ldbHelper.countMinutesBetween(startTime, endTime);
            LogUtil.debug(simpleClassName, "nMinuteDatasCount is " + minuteDataCount);
            // Compares the stored minute rows with the expected minutes. Example: totalDuration
            // 1800 expects 30.0, so a count of 28 differs; for spans padded to 600 seconds, 10.0
            // is expected.
            if (minuteDataCount != totalDuration / 60.0f) {
                requestActivityData(userId, startTime, endTime);
                LogUtil.debug(simpleClassName, "download minute data");
            }
            // fetch remote minute data
            requestActivityData(userId, startTime, endTime);
            LogUtil.debug(simpleClassName, "fetch minute data");
        }
    }

    /**
     * The signed-in user's record is re-read from the database by start and type; otherwise, or if
     * nothing matches, localBubble is used. With neither, the screen is left as it is.
     */
    private void refreshBubble() {
        SportActivity activity = null;
        if (this.isOwnUser()) {
            activity = ClingDatabase.getInstance().getSportByStart(startTime, sportType);
        }
        if (activity == null) {
            activity = localBubble;
        }

        if (activity != null) {
            showBubble(activity);
        }
    }

    private boolean isNavFromOutside() {
        return (navOrigin == 1);
    }

    /**
     * userId is compared with the live current user, so the answer follows any change of signed-in
     * user.
     */
    private boolean isOwnUser() {
        return userId == AppState.getInstance().getCurrentUserId();
    }

    @Override
    protected void onSlideAnimationDone(View v) {
    }

    protected void onNavTitleClicked() {
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) this.findViewById(R.id.Nbar_TimeLineBubbleDetail_Navigationbar);
    }

    /**
     * The share action opens PostActivity with the current type and start time, so the post page
     * can find the record.
     */
    @Override
    protected void onNavText1Clicked() {

        Bundle bBundle = new Bundle();
        bBundle.putInt("PostOriginType", 3); //导入Post类型

        bBundle.putInt("post_bubble_sport_type", sportType);
        bBundle.putLong("post_bubble_sport_start_time", startTime);
        this.startPage(PostActivity.class, bBundle);
    }

    /**
     * setContentView is presumably done by the base onCreate through setActivityContentLayout,
     * since the views are looked up right after super returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(simpleClassName);

        scrollView = (View) findViewById(R.id.Scrv_TimeLineBubbleDetail_Scroller);
        screenShotView = (RecyclingImageView) findViewById(R.id.IMGV_TIMELINE_BUBBLE_DETAIL_SCREEN_SHOT);
        headerContainer = (LinearLayout) findViewById(R.id.Llay_TimeLineBubbleDetail_ContainerHeader);
        chartContainer = (RelativeLayout) findViewById(R.id.Llay_TimeLineBubbleDetail_Chart);
        sportsChartContainer = (RelativeLayout) findViewById(R.id.Llay_TimeLineBubbleDetail_SportsChart);
        sportChartContainer = (RelativeLayout) findViewById(R.id.Llay_TimeLineBubbleDetail_Sport_Chart_View);
        footerContainer = (RelativeLayout) findViewById(R.id.Llay_TimeLineBubbleDetail_Footer);

        heartRateFooter = (RelativeLayout)findViewById(R.id.Llay_TimeLineBubbleDetail_HeartRateFooter);
        heartRateChartContainer = (RelativeLayout)findViewById(R.id.Llay_TimeLineBubbleDetail_HeartRateChartFooter);

        tempFooter = (RelativeLayout)findViewById(R.id.Llay_TimeLineBubbleDetail_TempFooter);
        tempChartContainer = (RelativeLayout)findViewById(R.id.Llay_TimeLineBubbleDetail_TempChartFooter);

        sportIcon = (ImageView)findViewById(R.id.Imgv_TimeLineBubbleDetail_SportIcon);
        sportTitle = (TextView)findViewById(R.id.Txtv_TimeLineBubbleDetail_SportTitle);
        sportValue = (TextView)findViewById(R.id.Txtv_TimeLineBubbleDetail_SportValue);

        heartRateInfoIcon = (ImageView)findViewById(R.id.Imgv_TimeLineBubbleDetail_HeartRateInfoIcon);
        heartRateInfoTitle = (TextView)findViewById(R.id.Txtv_TimeLineBubbleDetail_HeartRateInfoTitle);
        heartRateInfoValue = (TextView)findViewById(R.id.Txtv_TimeLineBubbleDetail_HeartRateInfoValue);

        tempInfoIcon = (ImageView)findViewById(R.id.Imgv_TimeLineBubbleDetail_TempInfoIcon);
        tempInfoTitle = (TextView)findViewById(R.id.Txtv_TimeLineBubbleDetail_TempInfoTitle);
        tempInfoValue = (TextView)findViewById(R.id.Txtv_TimeLineBubbleDetail_TempInfoValue);

        // Must run before updateContentIcons, which uses the card fields it assigns.
        this.initCardViews();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                startTime = bundle.getLong("starttime");
                endTime = bundle.getLong("endtime");
                sportType = bundle.getInt("sporttype");
                // The key is the literal text shown, not the value of a constant.
                navOrigin = bundle.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_BUBBLE_DETAIL_NAV_FROM");
                int extUserId = bundle.getInt("userid");
                // A zero or missing "userid" keeps the signed-in user.
                if (extUserId > 0) {
                    userId = extUserId;
                }

                extraParam = bundle.getInt("params");
                // Only screens opened from outside get a local record, built from the extras alone
                // with extraParam as its sleep or step value.
                if (isNavFromOutside()) {
                    SportActivity bubble = new SportActivity();
                    bubble.sportType = sportType;
                    bubble.startTime = startTime;
                    bubble.endTime = endTime;

                    if (sportType == 0) {
                        bubble.totalSleepTime = extraParam;
                    } else {
                        bubble.totalSteps = extraParam;
                        bubble.totalWalkSteps = extraParam;
                        bubble.totalRunSteps = extraParam;
                    }
                    localBubble = bubble;
                }
                LogUtil.debug(simpleClassName, "mlBubbleStarttime:%d,mlBubbleEndtime:%d,mnTrailType:%d, userid:%d", startTime, endTime, sportType, userId);
                updateNavTitle(sportType);
                updateContentIcons(sportType); //first update content type
                // load detail
                if (isOwnUser()) {
                    loadBubbleDetail(startTime, endTime, sportType);
                } else {
                    // For another user only the header is drawn here; the stats appear once
                    // onResume's request returns and refreshBubble runs.
                    showHeaderView(localBubble);
                }
            }
        }

        // navigationBar is assigned in findNavigationBar.
        if (navigationBar != null) {
            navigationBar.setNavRightImageSize(GeoUtil.dpToPx(20.0f), GeoUtil.dpToPx(20.0f));
            navigationBar.setNavRightImageRightMargin(GeoUtil.dpToPx(10.0f));
            navigationBar.setNavRightImage(R.drawable.exercise_share_3x);
            navigationBar.setNavRightClickable(true);
        }
        // Runs after the type is known, so the share button matches the record shown.
        updateNavBarVisibility();
    }

    /**
     * Inflates the three cards from one layout and keeps references to their parts for the update
     * methods; the views are attached later by updateContentIcons.
     */
    private void initCardViews()
    {
        contentContainer = (LinearLayout)findViewById(R.id.Llay_TimeLineBubbleDetail_ContainerContent);

        card1View = LayoutInflater.from(this).inflate(R.layout.view_timelinebubbledetail_content, null);
        card2View = LayoutInflater.from(this).inflate(R.layout.view_timelinebubbledetail_content, null);
        card3View = LayoutInflater.from(this).inflate(R.layout.view_timelinebubbledetail_content, null);

        card1LeftIcon = (ImageView)card1View.findViewById(R.id.imgv_timelinebubbledetail_content_lefticon);
        card1LeftTitle = (TextView)card1View.findViewById(R.id.texv_timelinebubbledetail_content_lefttitle);
        card1LeftValue = (TextView)card1View.findViewById(R.id.texv_timelinebubbledetail_content_leftvalue);
        card1RightIcon = (ImageView)card1View.findViewById(R.id.imgv_timelinebubbledetail_content_righticon);
        card1RightTitle = (TextView)card1View.findViewById(R.id.texv_timelinebubbledetail_content_righttitle);
        card1RightValue = (TextView)card1View.findViewById(R.id.texv_timelinebubbledetail_content_rightvalue);

        card2LeftIcon = (ImageView)card2View.findViewById(R.id.imgv_timelinebubbledetail_content_lefticon);
        card2LeftTitle = (TextView)card2View.findViewById(R.id.texv_timelinebubbledetail_content_lefttitle);
        card2LeftValue = (TextView)card2View.findViewById(R.id.texv_timelinebubbledetail_content_leftvalue);
        card2RightIcon = (ImageView)card2View.findViewById(R.id.imgv_timelinebubbledetail_content_righticon);
        card2RightTitle = (TextView)card2View.findViewById(R.id.texv_timelinebubbledetail_content_righttitle);
        card2RightValue = (TextView)card2View.findViewById(R.id.texv_timelinebubbledetail_content_rightvalue);

        card3LeftIcon = (ImageView)card3View.findViewById(R.id.imgv_timelinebubbledetail_content_lefticon);
        card3LeftTitle = (TextView)card3View.findViewById(R.id.texv_timelinebubbledetail_content_lefttitle);
        card3LeftValue = (TextView)card3View.findViewById(R.id.texv_timelinebubbledetail_content_leftvalue);
        card3RightIcon = (ImageView)card3View.findViewById(R.id.imgv_timelinebubbledetail_content_righticon);
        card3RightTitle = (TextView)card3View.findViewById(R.id.texv_timelinebubbledetail_content_righttitle);
        card3RightValue = (TextView)card3View.findViewById(R.id.texv_timelinebubbledetail_content_rightvalue);

        // Default titles. updateContentIcons and updateContentValues may later replace the first
        // card's titles.
        card1LeftTitle.setText(R.string.Text_BubbleDetail_Content_TotalTime_title);
        card1RightTitle.setText(R.string.Text_BubbleDetail_Content_TotalBurn_title);

        card2LeftTitle.setText(R.string.Text_BubbleDetail_Content_ActiveTime_title);
        card2RightTitle.setText(R.string.Text_BubbleDetail_Content_ActiveBurn_title);

        card3LeftTitle.setText(R.string.Text_BubbleDetail_Content_Pace_title);
        card3RightTitle.setText(R.string.Text_BubbleDetail_Content_TotalDistance_title);
    }

    /**
     * Swiping between records works only for the signed-in user; other users get the base class
     * handling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (!isOwnUser()) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // A fling must be mostly horizontal and cover a third of the screen width. Example: width
        // 1080 gives 360, and a swipe from x 900 to 400 gives diffX 500, so the next record is
        // shown.
        int thredhold = screenWidth / 3;
        float diffX = e1.getX() - e2.getX();
        float diffY = Math.abs(e1.getY() - e2.getY());
        // Sets the slide timing used by the swipe animations: 300 ms with no start offset.
        animDuration = 300;
        animStartOffset = 0;
        if (diffY < Math.abs(diffX)) {

            if (diffX > thredhold) {
                showNextBubble();
                return true;
            } else if (diffX < -thredhold) {
                showPreviousBubble();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on every return to the screen. The signed-in user goes through fetchMinuteData, while
     * another user always requests from the server, whose response fills minuteDatas and refreshes
     * the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isOwnUser()) {
            fetchMinuteData();
        } else {
            requestActivityData(userId, startTime, endTime);
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_timelinebubbledetail);
    }
}
