/*
 * Shows today's totals for sleep, steps, calories, distance, heart rate and skin temperature, each
 * in its own tappable row that opens SportsStatisticsActivity with a row-specific sportType.
 * onCreate binds the views, hides rows whose metric is disabled in HealthScoreCalculator's enable
 * settings, and attaches one shared click listener; onResume then calls loadTodayData. If a local
 * DaySummary for dayStartTime exists, it is shown at once. Otherwise refreshPending is set and a
 * day-total download is requested, either now if networkService is present or later from
 * onNetworkReady. A matching network response posts message refreshMessageWhat to refreshHandler,
 * which rereads the local summary, shows it or a zeroed substitute, and clears refreshPending.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.basictiles.SportsStatisticsActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.HealthScoreCalculator;

import java.util.HashMap;
import java.util.TreeSet;

import org.apache.http.HttpResponse;

/**
 * This class is used to display the datas of health information, such as sleep , step , calories etc. This activity has been deprecated.
 */
@Deprecated
public class TodayHealthInfoMainActivity extends ClingFinalBaseActivity {
    /**
     * Tag for every LogUtil call here; an instance field, so the listener and handler inner
     * classes read it through the enclosing activity.
     */
    private String logTag = TodayHealthInfoMainActivity.class.getSimpleName();

    /**
     * The sleep Layout of the activity.
     */
    private RelativeLayout sleepLabel = null;

    /**
     * The step Layout of the activity.
     */
    private RelativeLayout stepLabel = null;

    /**
     * The calories Layout of the activity.
     */
    private RelativeLayout caloriesLabel = null;

    /**
     * The distance Layout of the activity.
     */
    private RelativeLayout distanceLabel = null;

    /**
     * The heart rate Layout of the activity.
     */
    private RelativeLayout heartRateLabel = null;

    /**
     * The skin temperature Layout of the activity.
     */
    private RelativeLayout skinTempLabel = null;

    /**
     * The textView show the sleep of the day.
     */
    private TextView sleepNum = null;

    /**
     * The TextView show the step of the day.
     */
    private TextView stepNum = null;

    /**
     * The textView show the calories of the day.
     */
    private TextView caloriesNum = null;

    /**
     * The textView show the distance of the day.
     */
    private TextView distanceNum = null;

    /**
     * The textView show the heart rate of the day.
     */
    private TextView heartRateNum = null;

    /**
     * The textView show the skin temperature of the day.
     */
    private TextView skinTempNum = null;

    /**
     * The star view of the sleep layout.
     */
    private ImageView sleepStar = null;

    /**
     * The star view of the step layout.
     */
    private ImageView stepStar = null;

    /**
     * The star view of the calries layout.
     */
    private ImageView caloriesStar = null;

    /**
     * Today time in seconds
     */
    private long todaySeconds = TimeUtils.currentTimeMillis() / 1000;

    /**
     * The start time of today.
     */
    private long dayStartTime = TimeUtils.getDayBeginTime(todaySeconds);

    /**
     * AppState lastDailyGoal
     */
    private DailyGoal dailyGoal = AppState.getInstance().lastDailyGoal;

    /**
     * DailyTotal Data
     */
    private TreeSet<DaySummary> dataSet = null;

    /**
     * The flag indicate if refresh page is in.
     */
    private boolean refreshPending = false;

    /**
     * Message code that totalDataListener stamps on the refresh message and refreshHandler checks;
     * both read this one field, so they stay in step if it changes, and a message sent to
     * refreshHandler with any other what is ignored.
     */
    private int refreshMessageWhat = 9999;

    /**
     * 更新标签的可见性
     */
    private void updateLabelVisibility() {
        // Reads the enable settings once and applies them to all six rows: each row is set to GONE
        // when its metric is disabled and VISIBLE otherwise, so calling this again after a
        // settings change also restores rows it hid earlier. It looks the layouts up by id rather
        // than through the bound fields, so it does not depend on bindViews having run.
        long enableSettings = HealthScoreCalculator.getEnableSettings();
        View heartRateLayout = findViewById(R.id.Layout_todayhealthinfomain_heartratelabel);
        View skinTempLayout = findViewById(R.id.Layout_todayhealthinfomain_skintemplabel);
        View sleepLayout = findViewById(R.id.Layout_todayhealthinfomain_sleeplabel);
        View stepLayout = findViewById(R.id.Layout_todayhealthinfomain_steplabel);
        View caloriesLayout = findViewById(R.id.Layout_todayhealthinfomain_calorieslabel);
        View distanceLayout = findViewById(R.id.Layout_todayhealthinfomain_distancelabel);
        if (!HealthScoreCalculator.isHeartRateEnabled(enableSettings)) {
            heartRateLayout.setVisibility(View.GONE);
        } else {
            heartRateLayout.setVisibility(View.VISIBLE);
        }
        if (!HealthScoreCalculator.isSkinTempEnabled(enableSettings)) {
            skinTempLayout.setVisibility(View.GONE);
        }else {
            skinTempLayout.setVisibility(View.VISIBLE);
        }

        if (!HealthScoreCalculator.isSleepEnabled(enableSettings)) {
            sleepLayout.setVisibility(View.GONE);
        } else {
            sleepLayout.setVisibility(View.VISIBLE);
        }
        if (!HealthScoreCalculator.isStepEnabled(enableSettings)) {
            stepLayout.setVisibility(View.GONE);
        } else {
            stepLayout.setVisibility(View.VISIBLE);
        }
        if (!HealthScoreCalculator.isCaloriesEnabled(enableSettings)) {
            caloriesLayout.setVisibility(View.GONE);
        } else {
            caloriesLayout.setVisibility(View.VISIBLE);
        }
        if (!HealthScoreCalculator.isDistanceEnabled(enableSettings)) {
            distanceLayout.setVisibility(View.GONE);
        } else {
            distanceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener to response  the network .
     */
    private ResponseListener totalDataListener = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {

        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // Only responses whose URL starts with the chart-get path under mServerBaseUrl trigger
            // a refresh; other requests that report through this listener are ignored. The
            // response map is only logged: the data shown is reread from local storage in
            // refreshHandler, not taken from this map.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {
                //取回来了，处理数据
                LogUtil.debug(logTag, "match the getdailytotal request");
                LogUtil.debug(logTag, "map is " + response);
                // No view is touched here; the update is posted to refreshHandler so it runs on
                // that handler's thread, whatever thread delivers this callback.
                Message msg = refreshHandler.obtainMessage();
                msg.what = refreshMessageWhat;
                refreshHandler.sendMessage(msg);
            }
            return false;
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
        @Override
        public void onNetworkFailed(UploadRequest request, Object data) {

        }
    };

    /**
     * Handler to refresh views.
     */
    private Handler refreshHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that constructed the activity, and every handleMessage call runs there.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshMessageWhat) {
                LogUtil.debug(logTag, "handler get the refreshing message");
                // Looks the summary up again by dayStartTime. If it is still absent, a DaySummary
                // with sleep, steps, calories, distance, heart rate and skin temperature set to 0
                // is shown, so every row gets text. refreshPending is cleared only after showing,
                // so a later onNetworkReady will not download again.
                DaySummary summary = ClingCommonUtil.getDaySummary(dayStartTime);
                if (summary == null) {
                    summary = new DaySummary();
                    summary.sleepTotal = 0;
                    summary.stepTotal = 0;
                    summary.caloriesTotal = 0;
                    summary.distanceTotal = 0;
                    summary.heartRate = 0;
                    summary.skinTemperature = 0;
                }
                showDailyData(summary);
                refreshPending = false;
            }
        }
    };


    /**
     * показуєм дані
     */
    protected void showSkinTemp(float skintemp) {
        // Uses the same highlight arguments as the other show methods and differs only in the
        // formatValueDefault selector; skin temperature has no goal, so there is no star.
        SpannableStringBuilder stringSpanBuilder = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(1, skintemp), 14, -7829368);
        skinTempNum.setText(stringSpanBuilder);
    }

    /**
     * показываем дані卡路里
     */
    protected void showCalories(int calories,int sportCal) {
        // The text shows the first argument (caloriesTotal from showDailyData), but the star
        // compares sportCal against calorieGoal. Example: sportCal 400 with calorieGoal 500 gives
        // (int)(0.8*100) = 80, so the star is INVISIBLE; sportCal 500 gives 100, so it is VISIBLE.
        // With float division, a zero goal gives Infinity, which casts to Integer.MAX_VALUE and
        // shows the star, unless sportCal is also 0, which gives NaN and casts to 0. When
        // dailyGoal is null, the star keeps its previous visibility.
        SpannableStringBuilder calspanText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(4, calories), 14, -7829368);
        caloriesNum.setText(calspanText);
        if (dailyGoal != null) {
            LogUtil.debug(logTag, "mDailygoal.caloriesgoal is " + dailyGoal.calorieGoal);
            int calPercent = (int) ( (float)sportCal/ (float) dailyGoal.calorieGoal * 100.0f );

            if (calPercent >= 100) {
                caloriesStar.setVisibility(View.VISIBLE);
            } else {
                caloriesStar.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * show dailydata
     */
    protected void showDailyData(DaySummary dsObject) {
        // Called from both loadTodayData and refreshHandler, and sets every row in one pass, so
        // the text views and stars must already be bound.
        LogUtil.debug(logTag, "sleep is " + dsObject.sleepTotal + " step is " + dsObject.stepTotal + " cal is " + dsObject.caloriesTotal);
        LogUtil.debug(logTag, "dis is " + dsObject.distanceTotal + " hr is " + dsObject.heartRate + " st is " + dsObject.skinTemperature);
        showSleep(dsObject.sleepTotal);
        showSteps(dsObject.stepTotal);
        // Both calorie fields are cast to int before the call: the total drives the text and the
        // sport-only value drives the goal star.
        showCalories((int) dsObject.caloriesTotal, (int)dsObject.caloriesSport);
        showDistance(dsObject.distanceTotal);
        showHeartRate(dsObject.heartRate);
        showSkinTemp(dsObject.skinTemperature);
    }

    /**
     * здесь показываем sleep
     */
    protected void showSleep(int sleep) {
        // Sleep is formatted by TimeUtils.formatHourMinuteCn and uses the same star rule as
        // calories: the star shows once sleep reaches sleepGoal, so sleep equal to sleepGoal gives
        // exactly 100 and is VISIBLE.
        SpannableStringBuilder sleepSpannedText = ClingCommonUtil.buildHighlightedText(TimeUtils.formatHourMinuteCn(sleep), 14, -7829368);
        sleepNum.setText(sleepSpannedText);
        if (dailyGoal != null) {
            LogUtil.debug(logTag, "mDailygoal.sleepgoal is " + dailyGoal.sleepGoal);
            int sleepPercent = (int) ((float) sleep / (float) dailyGoal.sleepGoal * 100.0f);
            if (sleepPercent >= 100) {
                sleepStar.setVisibility(View.VISIBLE);
            } else {
                sleepStar.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * 显示步骤や
     */
    protected void showSteps(int step) {
        SpannableStringBuilder stepSpanText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(3, step), 14, -7829368);
        stepNum.setText(stepSpanText);
        if (dailyGoal != null) {
            LogUtil.debug(logTag, "mDailygoal.stepgoal is " + dailyGoal.stepGoal);
            // Example: step 7500 with stepGoal 10000 gives (int)(0.75*100) = 75, so the star is
            // hidden; 10000 steps or more gives at least 100 and shows it.
            int stepPercent = (int) ((float) step / (float) dailyGoal.stepGoal * 100.0f);
            if (stepPercent >= 100) {
                stepStar.setVisibility(View.VISIBLE);
            } else {
                stepStar.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 显示距离
     */
    protected void showDistance(int dis) {
        // Distance and heart rate only set text; neither has a goal star.
        SpannableStringBuilder distSpanText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(5, dis), 14, -7829368);
        distanceNum.setText(distSpanText);
    }

    /**
     * показываем hr
     */
    protected void showHeartRate(int hr) {
        SpannableStringBuilder hrspanBuilder = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(0, hr), 14, -7829368);
        heartRateNum.setText(hrspanBuilder);
    }

    /**
     * 绑定View
     */
    @Override
    protected void initNavigationBar() {
        // Assigns the inherited navigationBar; onCreate calls setNavTitle on it right after
        // super.onCreate, so the field must be set by then.
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_todayhealthinfomain_navigationbarview);
    }

    protected void bindViews() {
        // Must run before bindClickListeners and before any show method, since both dereference
        // these fields; findViewById only finds them once activity_todayhealthinfo_main has been
        // set as the content view.
        sleepLabel = (RelativeLayout) findViewById(R.id.Layout_todayhealthinfomain_sleeplabel);
        stepLabel = (RelativeLayout) findViewById(R.id.Layout_todayhealthinfomain_steplabel);
        caloriesLabel = (RelativeLayout) findViewById(R.id.Layout_todayhealthinfomain_calorieslabel);
        distanceLabel = (RelativeLayout) findViewById(R.id.Layout_todayhealthinfomain_distancelabel);
        heartRateLabel = (RelativeLayout) findViewById(R.id.Layout_todayhealthinfomain_heartratelabel);
        skinTempLabel = (RelativeLayout) findViewById(R.id.Layout_todayhealthinfomain_skintemplabel);

        sleepNum = (TextView) findViewById(R.id.Text_todayhealthinfomain_sleepNum);
        stepNum = (TextView) findViewById(R.id.Text_todayhealthinfomain_stepNum);
        caloriesNum = (TextView) findViewById(R.id.Text_todayhealthinfomain_caloriesNum);
        distanceNum = (TextView) findViewById(R.id.Text_todayhealthinfomain_distanceNum);
        heartRateNum = (TextView) findViewById(R.id.Text_todayhealthinfomain_heartrateNum);
        skinTempNum = (TextView) findViewById(R.id.Text_todayhealthinfomain_skintempNum);

        sleepStar = (ImageView) findViewById(R.id.Image_todayhealthinfomain_sleepStar);
        stepStar = (ImageView) findViewById(R.id.Image_todayhealthinfomain_stepStar);
        caloriesStar = (ImageView) findViewById(R.id.Image_todayhealthinfomain_caloriesStar);
    }

    /**
     * 加载今天的数据
     */
    protected void loadTodayData() {
        // Works local first: on a hit no request is made. On a miss, refreshPending is set before
        // the request, so that when networkService is still null, onNetworkReady can send the
        // download once the service is ready. This runs on every onResume, so returning to the
        // screen rereads the cached summary.
        DaySummary summary = ClingCommonUtil.getDaySummary(dayStartTime);
        if (summary != null) {
            showDailyData(summary);
        } else {
            refreshPending = true;
            if (networkService != null) {
                networkService.doDayTotalDataDownload(dayStartTime, ClingNetWorkService.mDayTotalType_DAY, totalDataListener);
            }
        }
    }

    /**
     * 绑定点击事件
     */
    protected void bindClickListeners() {
        // All six rows share labelClickListener, which tells them apart by object identity.
        sleepLabel.setOnClickListener(labelClickListener);
        stepLabel.setOnClickListener(labelClickListener);
        caloriesLabel.setOnClickListener(labelClickListener);
        distanceLabel.setOnClickListener(labelClickListener);
        heartRateLabel.setOnClickListener(labelClickListener);
        skinTempLabel.setOnClickListener(labelClickListener);
    }

    View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row opens SportsStatisticsActivity with its own sportType (sleep 2, steps 3,
            // calories 4, distance 5, heart rate 0) and a "daytime" of the current time in
            // seconds, not dayStartTime. The final else catches any other view; of the bound rows,
            // only skinTempLabel reaches it, and it sends 1.
            if (v == sleepLabel) {
                //点击进入睡眠页面
                Bundle bundle = new Bundle();
                bundle.putInt("sportType",2);
                bundle.putLong("daytime", TimeUtils.currentTimeMillis() / 1000L);
                startPage(SportsStatisticsActivity.class,bundle);
            } else if (v == stepLabel) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType",3);
                bundle.putLong("daytime", TimeUtils.currentTimeMillis() / 1000L);
                startPage(SportsStatisticsActivity.class,bundle);
            } else if (v == caloriesLabel) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType",4);
                bundle.putLong("daytime", TimeUtils.currentTimeMillis() / 1000L);
                startPage(SportsStatisticsActivity.class,bundle);
            } else if (v == distanceLabel) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType",5);
                bundle.putLong("daytime", TimeUtils.currentTimeMillis() / 1000L);
                startPage(SportsStatisticsActivity.class,bundle);
            } else if (v == heartRateLabel) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType",0
                );
                bundle.putLong("daytime", TimeUtils.currentTimeMillis() / 1000L);
                startPage(SportsStatisticsActivity.class,bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType",1
                );
                bundle.putLong("daytime", TimeUtils.currentTimeMillis() / 1000L);
                startPage(SportsStatisticsActivity.class,bundle);
            }
        }
    };

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_todayhealthinfo_main);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar is used right after super.onCreate. bindViews must precede
        // bindClickListeners, which reads the label fields; updateLabelVisibility does its own
        // lookups.
        super.onCreate(savedInstanceState);
        LogUtil.logEnter(logTag);
        navigationBar.setNavTitle(R.string.Text_todayhealthinfo_main_title);
        bindViews();
        updateLabelVisibility();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        // Data loads on every resume rather than once in onCreate, so the screen picks up a
        // summary stored while it was in the background.
        super.onResume();
        loadTodayData();

    }

    @Override
    protected void onNetworkReady() {
        // Requests the download again only if loadTodayData found no local summary and
        // refreshHandler has not yet cleared the flag.
        if (refreshPending) {
            LogUtil.debug(logTag, "onNetworkServiceConnected refresh is in");
            networkService.doDayTotalDataDownload(dayStartTime, ClingNetWorkService.mDayTotalType_DAY, totalDataListener);
        }
    }
}
