/*
 * Shows a health report with a week tab of five health averages, and month and year tabs of
 * training statistics. The month and year tabs show grouped calorie and coin bar charts, sorted
 * per-type totals, this-versus-last comparison bars and a personal-best list. Each tab switch sets
 * the static reportType, toggles the two scroll views and sends a delayed network request. The
 * shared responseListener routes each reply by URL to updateFiveAvgViews or updateTrailData on the
 * UI thread. Bar entries, list data and comparison values live in static fields that are refilled
 * in place. Sharing captures parts of the visible layout into the two AppState bitmaps through
 * chains of posted runnables.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.tortavia.cling.R;
import com.tortavia.cling.map.SportDetailShareActivity;
import com.tortavia.cling.map.heatadapter.TPBarDataView;
import com.tortavia.cling.map.heatadapter.TrailReportBean;
import com.tortavia.cling.map.heatadapter.TrailReportClassifiedAdapter;
import com.tortavia.cling.map.heatadapter.TrailReportPersonalAdapter;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.Logger;
import com.tortavia.clingsdk.model.FiveAverageBean;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.store.FiveAverageStore;
import com.tortavia.clingsdk.util.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthReportActivity extends ClingFinalBaseActivity {
    private final static String TAG = HealthReportActivity.class.getSimpleName();


    private NestedScrollView reportScroll;
    private NestedScrollView fiveAvgScroll;

    /**
     * The three tab buttons; the show methods mark the selected one with blue text on white and
     * the other two with black text on light grey.
     */
    private TextView weekButton;
    private TextView monthButton;
    private TextView yearButton;

    private TextView trailDaysText;
    private TextView trailTimesText;
    private TextView calText;
    private TextView coinsText;

    private BarChart weekChart;
    private BarChart monthChart;
    private BarChart yearChart;

    private RecyclerView classifiedRecycler;

    private TextView disCompareText;
    private TextView disCompareThisTime;
    private TextView disCompareThisBar;
    private TextView disCompareThisValue;
    private TextView disCompareLastTime;
    private TextView disCompareLastBar;
    private TextView disCompareLastValue;
    private TextView calCompareText;
    private TextView calCompareThisTime;
    private TextView calCompareThisBar;
    private TextView calCompareThisValue;
    private TextView calCompareLastTime;
    private TextView calCompareLastBar;
    private TextView calCompareLastValue;

    /**
     * Static, so shared by every instance of the activity and kept across recreation. The month
     * lists hold one entry per day of startTime's month and the year lists hold twelve, with each
     * period at index num - 1. initContent swaps in new empty lists, and updateTrailData refills
     * them with zero placeholders before writing real values.
     */
    private static ArrayList<BarEntry> monthCalEntries;
    private static ArrayList<BarEntry> monthCoinEntries;
    private static ArrayList<BarEntry> yearCalEntries;
    private static ArrayList<BarEntry> yearCoinEntries;

    /**
     * These static lists are created once per class load and handed to the adapters in
     * initContent. The code updates them by clearing and refilling in place, then notifying the
     * adapter. A new instance therefore starts with whatever a previous instance left in them
     * until updateTrailData clears them.
     */
    private static ArrayList<TrailReportBean.TypeTotalItem> classifiedData = new ArrayList<>(10);
    private static ArrayList<TrailReportBean.TypeBestItem> personalData = new ArrayList<>();
    /**
     * Full copy of personalData taken at the end of updateTrailData. showShareLayout refills
     * personalData from it after a capture that showed only five rows.
     */
    private static ArrayList<TrailReportBean.TypeBestItem> personalDataBackup = new ArrayList<>();

    private TextView personalTitle;
    private RecyclerView personalRecycler;

    private ConstraintLayout trailParentLayout;
    private ConstraintLayout fiveAvgLayout;
    private ConstraintLayout shareTopLayout;
    private TextView classifiedDivider;
    private ConstraintLayout shortQrcodeLayout;
    private ConstraintLayout longQrcodeLayout;
    private ConstraintLayout noDataLayout;

    private HealthScoreView healthScoreView;
    private HealthScoreHrTempView heartRateView;
    private HealthScoreSleepView sleepView;
    /**
     * stepView and calView are the same view type; initContent sets them apart by applying mode 3
     * to one and mode 4 to the other.
     */
    private HealthScoreStepCalView stepView;
    private HealthScoreStepCalView calView;
    private ConstraintLayout fiveAvgQrcodeLayout;


    /**
     * Comparison totals from the latest trail reply, static like the lists above. Distances are
     * the raw value divided by 1000 and rounded to two decimals; calories stay whole numbers.
     */
    private static double compareDisThisValue;
    private static double compareDisLastValue;
    private static int compareCalThisValue;
    private static int compareCalLastValue;

    /**
     * Read once when the activity is constructed. Every trail request and both days-of-month
     * calculations use it, so the requested period and month length stay fixed for the life of
     * this instance even if the date changes.
     */
    private long startTime = TimeUtil.getCurrentTime();
    /**
     * Captured at construction, so every request from this instance uses the same user id.
     */
    private int userId = AppState.getInstance().getUserId();

    private TrailReportClassifiedAdapter classifiedAdapter;
    private TrailReportPersonalAdapter personalAdapter;

    /** 报告类型 1-周，2-月， 3-年 */
    private static int reportType;

    @Override
    protected void setActivityContentLayout() {
        // The findViewById lookups in initNavigationBar and initNavBar only find views after this
        // layout has been set.
        setContentView(R.layout.activity_health_report);
    }

    @Override
    protected void loadData(){

    }

    @Override
    protected void initNavigationBar(){
        // navigationBar is an inherited field that initNavBar dereferences, so this assignment
        // must already have happened before onCreate's own steps run.
        navigationBar = findViewById(R.id.health_report_nbv);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initNavBar must run before initContent. It fills every view field and hooks up the tab
        // buttons, and initContent reads those fields and ends by calling showWeekView.
        Logger.trace(TAG);
        // 初始化导航栏和控件
        initNavBar();
        // 实例化内容
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if a request is still pending, because responseListener only
        // dismisses it when a reply or a failure arrives.
        dismissWaitingDialog();
    }

    /**
     * Fills every view field from the content layout, turns the navigation bar's right image into
     * the share button, and routes all three tab buttons to clickListener. Must run after
     * navigationBar is assigned and before initContent.
     */
    private void initNavBar(){
        navigationBar.setNavTitle(R.string.Text_dailystats_NavTitle);
        navigationBar.showNavRight(true);
        navigationBar.setNavRightImage(R.drawable.report_list_3x);
        navigationBar.setNavRightImageSize(DimenUtils.dpToPx(39f), DimenUtils.dpToPx(39f));
        navigationBar.setNavRightImageScaleType(ImageView.ScaleType.FIT_CENTER);
        navigationBar.setNavRightImagePadding(DimenUtils.dpToPx(10f));
        navigationBar.getNavRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareReport only posts the captures, so SportDetailShareActivity is started
                // before the AppState bitmaps are filled. The fromTrailReport extra is set to true
                // on every launch from here.
                shareReport();
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromTrailReport", true);
                startPage(SportDetailShareActivity.class, bundle);
            }
        });

        fiveAvgScroll = findViewById(R.id.nested_scrollview_five_average);
        reportScroll = findViewById(R.id.nested_scrollview_health_report);

        weekButton = findViewById(R.id.textview_health_report_week);
        monthButton = findViewById(R.id.textview_health_report_month);
        yearButton = findViewById(R.id.textview_health_report_year);

        trailDaysText = findViewById(R.id.textview_health_report_trail_days_data);
        trailTimesText = findViewById(R.id.textview_health_report_trail_times_data);
        calText = findViewById(R.id.textview_health_report_cal_data);
        coinsText = findViewById(R.id.textview_health_report_coins_data);

        weekChart = findViewById(R.id.barchart_health_report_week);
        monthChart = findViewById(R.id.barchart_health_report_month);
        yearChart = findViewById(R.id.barchart_health_report_year);

        classifiedRecycler = findViewById(R.id.recycler_health_report_classified);

        disCompareText = findViewById(R.id.textview_health_report_distance_compare);
        disCompareThisTime = findViewById(R.id.textview_health_report_dis_compare_time_this);
        disCompareLastTime = findViewById(R.id.textview_health_report_dis_compare_time_last);
        // These bars are TextViews whose width updateCompareBars sets through
        // ConstraintLayout.LayoutParams, so their parent must be a ConstraintLayout or the cast
        // there fails.
        disCompareThisBar = findViewById(R.id.progressbar_health_report_dis_com_this);
        disCompareThisValue = findViewById(R.id.textview_health_report_compare_dis_this_value);
        disCompareLastBar = findViewById(R.id.progressbar_health_report_dis_com_last);
        disCompareLastValue = findViewById(R.id.textview_health_report_compare_dis_last_value);
        calCompareText = findViewById(R.id.textview_health_report_calories_compare);
        calCompareThisTime = findViewById(R.id.textview_health_report_cal_compare_time_this);
        calCompareThisBar = findViewById(R.id.progressbar_health_report_cal_com_this);
        calCompareThisValue = findViewById(R.id.textview_health_report_compare_cal_this_value);
        calCompareLastTime = findViewById(R.id.textview_health_report_cal_compare_time_last);
        calCompareLastBar = findViewById(R.id.progressbar_health_report_cal_com_last);
        calCompareLastValue = findViewById(R.id.textview_health_report_compare_cal_last_value);

        personalTitle = findViewById(R.id.tv_health_report_personal_title);
        personalRecycler = findViewById(R.id.recycler_health_report_personal_best);

        trailParentLayout = findViewById(R.id.constraint_tr_parent);
        fiveAvgLayout = findViewById(R.id.constraillayout_five_avg);
        shareTopLayout = findViewById(R.id.constrain_tr_share_top);
        classifiedDivider = findViewById(R.id.tv_chart_classified_divider);
        shortQrcodeLayout = findViewById(R.id.constraint_layout_short_qrcode);
        longQrcodeLayout = findViewById(R.id.constraint_layout_long_qrcode);
        // noDataLayout covers the report until a trail reply with a positive day count hides it;
        // initContent shows it first.
        noDataLayout = findViewById(R.id.health_report_no_data);

        healthScoreView = findViewById(R.id.health_report_scoreview);
        heartRateView = findViewById(R.id.health_report_heart_rate_view);
        sleepView = findViewById(R.id.health_report_sleep_view);
        stepView = findViewById(R.id.health_report_step_view);
        calView = findViewById(R.id.health_report_cal_view);
        fiveAvgQrcodeLayout = findViewById(R.id.constraint_layout_five_avg_qrcode);

        weekButton.setOnClickListener(clickListener);
        monthButton.setOnClickListener(clickListener);
        yearButton.setOnClickListener(clickListener);
    }

    /**
     * Resets per-instance state, builds the charts, lists and five-average views, then opens the
     * week tab. reportType is set to 1 here, and both shared AppState bitmaps are cleared before
     * any share can run.
     */
    private void initContent() {
        reportType = 1;
        noDataLayout.setVisibility(View.VISIBLE);
        AppState.getInstance().avatarBitmap = null;
        AppState.getInstance().backgroundBitmap = null;

        // New lists replace any left by a previous instance. updateWeekChart and updateYearChart
        // read these fields each time they build or refresh chart data.
        monthCalEntries = new ArrayList<>();
        monthCoinEntries = new ArrayList<>();
        yearCalEntries = new ArrayList<>();
        yearCoinEntries = new ArrayList<>();

        // 实例化月、年条形图
        initWeekChart();
        // initWeekChart configures monthChart. Neither call sets data, so both charts have none
        // until updateWeekChart or updateYearChart runs.
        initYearChart();

        LinearLayoutManager classifyLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        classifiedRecycler.setLayoutManager(classifyLayoutManager);
        // 让RecyclerView禁用滚动的事件，将滚动的事件传递给父类NestedScrollView
        classifiedRecycler.setNestedScrollingEnabled(false);
        // 让RecyclerView保持固定的大小
        classifiedRecycler.setHasFixedSize(true);
        // 让RecyclerView不获取焦点
        classifiedRecycler.setFocusable(false);
        // The adapter is given the static classifiedData list itself. updateTrailData sorts each
        // reply's totals, refills this list, then calls notifyDataSetChanged.
        classifiedAdapter = new TrailReportClassifiedAdapter(classifiedData);
        classifiedRecycler.setAdapter(classifiedAdapter);

        LinearLayoutManager personalLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        personalRecycler.setLayoutManager(personalLayoutManager);
        // 让RecyclerView禁用滚动的事件，将滚动的事件传递给父类NestedScrollView
        personalRecycler.setNestedScrollingEnabled(false);
        // 让RecyclerView保持固定的大小
        personalRecycler.setHasFixedSize(true);
        // 让RecyclerView不获取焦点
        personalRecycler.setFocusable(false);
        // personalAdapter gets personalData itself. updateTrailData and showShareLayout change
        // that list in place and notify, and showShareLayout also passes a shortened list through
        // updateData while it captures.
        personalAdapter = new TrailReportPersonalAdapter(personalData);
        personalRecycler.setAdapter(personalAdapter);

        // 实例化五项平均的UI
        heartRateView.applyMode(0, startTime);
        // The modes passed to applyMode are the same keys getRangeTitle uses: 0 heart rate, 2
        // sleep, 3 steps and 4 calories.
        String type = getRangeTitle(0);
        heartRateView.setRangeTitle(type);

        sleepView.applyMode(2, startTime);
        type = getRangeTitle(2);
        sleepView.setRangeTitle(type);

        stepView.applyMode(3, startTime);
        type = getRangeTitle(3);
        stepView.setRangeTitle(type);

        calView.applyMode(4, startTime);
        type = getRangeTitle(4);
        calView.setRangeTitle(type);

        // Opening on the week tab sets reportType to 1 again and sends the first five-average
        // request. No trail request is made until the month or year tab is chosen.
        showWeekView();
    }

    /**
     * Maps a view mode to its range-title string. Any key other than 0 to 4 leaves id at 0 and
     * returns an empty string; for example, 2 gives the sleep range text and 7 gives an empty
     * string.
     */
    private String getRangeTitle(int type) {
        int id = 0;
        switch (type) {
            case 0:
                id = R.string.TEXT_HEARTRATE_RANGE;
                break;
            case 1:
                id = R.string.TEXT_TEMPERATURE_RANGE;
                break;
            case 2:
                id = R.string.TEXT_SLEEP_RANGE;
                break;
            case 3:
                id = R.string.TEXT_STEPS_RANGE;
                break;
            case 4:
                id = R.string.TEXT_CALORIES_RANGE;
                break;
            default:
                break;
        }

        return id > 0 ? getResources().getString(id) : "";
    }

    private void requestFiveAvgData() {
        showLoadingDialog();
        // The loading dialog is shown at once, and the request is posted after 500 ms on the
        // handler. The dialog is dismissed in onResponse or onNetworkFailed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkRequester.getFiveAverage(userId, responseListener);
            }
        }, 500);
    }

    /**
     * Shows the loading dialog and, after 100 ms, asks for trail statistics around startTime for
     * the period code type; this class passes only 2 (month) or 3 (year). onResponse reads the
     * period from the request params under "type", not from reportType. A reply therefore fills
     * the lists of the tab that asked for it.
     */
    private void requestTrailData(final int type) {
        showLoadingDialog();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkRequester.requestTrailStats(userId, startTime, type, responseListener);
            }
        }, 100);
    }

    /**
     * One listener serves both requests. The map variant of onResponse routes by URL, and it and
     * onNetworkFailed both close the loading dialog first. View work is moved to the UI thread
     * with runOnUiThread.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest nRequest, Object nObj) {
            // Download callbacks only evict the request URL from ImageLoader's cache; the
            // downloaded object itself is not read.
            if (null == nRequest || null == nRequest.url) {
                return;
            }

            Logger.debug(TAG, "onFileDownloadResponse(), url: %s", nRequest.url);
            ImageLoader.removeFromCache(nRequest.url);
        }

        @Override
        public boolean onResponse(UploadRequest nRequest, HashMap<String, Object> nObj) {
            // Dismissed for every reply, including replies with a null map and URLs that neither
            // branch matches.
            dismissWaitingDialog();
            // Replies are told apart by a substring of the request URL; a reply for any other URL
            // gets no further handling.
            if (nRequest.url.contains("data/stats/trail")) {
                final Gson gson = new Gson();
                // The cast needs the "type" param to be an Integer. Any other type throws
                // ClassCastException, and a missing value throws NullPointerException on unboxing.
                final int type = (Integer) nRequest.params.get("type");
                if (null != nObj) {
                    Logger.debug(TAG, "trail : " + nObj.toString());
                    // The reply map is wrapped so its "data" member can be read back as JSON text
                    // for Gson. getString throws JSONException when the key is missing; the catch
                    // only prints the stack trace, so the views keep their state.
                    JSONObject json = new JSONObject(nObj);
                    try {
                        final String data = json.getString("data");
                        Logger.debug(TAG, " trail : data : " + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing runs on the UI thread. A null bean, or one whose days
                                // are zero or fewer, keeps noDataLayout over the report and leaves
                                // every figure as it was. Otherwise the overlay is hidden and
                                // updateTrailData redraws everything.
                                TrailReportBean trailReportBean = gson.fromJson(data, TrailReportBean.class);
                                Logger.debug(TAG, "trailReportBean : " + trailReportBean);
                                if (trailReportBean == null || trailReportBean.getDays() <= 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noDataLayout.setVisibility(View.INVISIBLE);
                                    updateTrailData(trailReportBean, type);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (nRequest.url.contains("data/health/five")){
                if (null != nObj) {
                    // The "data" entry must be a Map, or the unchecked cast fails when it is
                    // assigned. The bean is stored in FiveAverageStore on the calling thread
                    // before the views are updated on the UI thread.
                    Map<String, Object> data = (Map<String, Object>)nObj.get("data");
                    final FiveAverageBean trailFiveAvgBean = new FiveAverageBean(data);
                    Logger.debug(TAG, "trailFiveAvgBean : " + trailFiveAvgBean);
                    FiveAverageStore.getInstance().setFiveAverage(trailFiveAvgBean);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFiveAvgViews(trailFiveAvgBean);
                        }
                    });
                }
            }

            // true is returned for every URL, whether a branch handled it or not.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest nRequest, HttpResponse nRes) {
            return false;
        }

        @Override
        public void onResponse(UploadRequest nRequest, String nStr) {

        }

        @Override
        public void onNetworkFailed(UploadRequest nRequest, Object nObj) {
            // A failure only closes the dialog; the views keep their last values and noDataLayout
            // keeps its visibility.
            dismissWaitingDialog();
        }
    };

    /**
     * Passes the same bean to the score view and to the four detail views; the detail views also
     * get startTime.
     */
    private void updateFiveAvgViews(FiveAverageBean bean) {
        healthScoreView.updateScores(bean);
        heartRateView.updateScore(bean, startTime);
        sleepView.updateSleepScore(bean, startTime);
        stepView.updateStepCal(bean, startTime);
        calView.updateStepCal(bean, startTime);
    }

    /**
     * Rebuilds the month or year tab from one reply: totals, chart entries, per-type totals,
     * comparison bars and texts, and the personal-best list. type is the requested period, 2 for
     * month and 3 for year. Only those two values write chart entries, but every call resets all
     * four lists. It changes views, so it must run on the UI thread.
     */
    private void updateTrailData(TrailReportBean bean, int type) {
        Logger.debug(TAG, "trail :  updateData : trailReportBean : " + bean);
        trailDaysText.setText(String.valueOf(bean.getDays()));
        trailTimesText.setText(String.valueOf(bean.getTimes()));

        // Totals above 10000 are shown in units of ten thousand with two decimals and a "w"
        // suffix, so 123456 becomes 12.3456 and then 12.35w. A total of exactly 10000 is not above
        // the limit and shows as 10000.
        final int calValue = bean.getCalories();
        double calD = 0;
        if (calValue > 10000){
            calD = calValue / 10000.0;
            calText.setText(roundTo2(calD) + "w");
        }
        else {
            calText.setText(String.valueOf(bean.getCalories()));
        }

        // calD is reused, and coins follow the same rule, so 25000 coins show as 2.5w.
        final int coinValue = bean.getCoins();
        if (coinValue > 10000) {
            calD = coinValue / 10000.0;
            coinsText.setText(roundTo2(calD) + "w");
        }
        else {
            coinsText.setText(String.valueOf(bean.getCoins()));
        }

        // All four chart lists are reset on every reply. A month reply therefore also turns the
        // year lists back into zero placeholders until a year reply arrives.
        monthCalEntries.clear();
        monthCoinEntries.clear();
        yearCalEntries.clear();
        yearCoinEntries.clear();
        // Placeholders: the month lists get one zero entry per day of startTime's month, and the
        // year lists get twelve from the first twelve iterations. In a 30-day month the month
        // lists get 30 entries and the year lists 12. The x value 0 does not last, because
        // groupBars in the update methods moves every entry to its group position.
        int days = TimeUtil.getDaysOfMonth(startTime);
        // 月、年柱状图初始的数据
        for (int i = 0 ; i < days; ++i) {
            if (i < 12) {
                monthCalEntries.add(new BarEntry(0, 0));
                monthCoinEntries.add(new BarEntry(0, 0));
                yearCalEntries.add(new BarEntry(0, 0));
                yearCoinEntries.add(new BarEntry(0, 0));
            }
            else {
                monthCalEntries.add(new BarEntry(0, 0));
                monthCoinEntries.add(new BarEntry(0, 0));
            }
        }

        // 添加实际数据
        ArrayList<TrailReportBean.Every> trailDatas = bean.getEvery();
        // Each reply item replaces the placeholder at index num - 1 with its own entry. num must
        // run from 1 up to the list size (the days of the month, or 12), or remove throws
        // IndexOutOfBoundsException. A later item with the same num replaces an earlier one. For
        // example, num 5 with 320 calories sets index 4 of the month lists to entries at x = 5.
        if (null != trailDatas && trailDatas.size() > 0) {
            for(TrailReportBean.Every data : trailDatas) {
                switch (type) {
                    case 2 :
                        monthCalEntries.remove(data.getNum() - 1);
                        monthCoinEntries.remove(data.getNum() - 1);
                        monthCalEntries.add(data.getNum() - 1, new BarEntry(data.getNum(), data.getCalories()));
                        monthCoinEntries.add(data.getNum() - 1, new BarEntry(data.getNum(), data.getCoins()));
                        break;
                    case 3:
                        yearCalEntries.remove(data.getNum() - 1);
                        yearCoinEntries.remove(data.getNum() - 1);
                        yearCalEntries.add(data.getNum() - 1, new BarEntry(data.getNum(), data.getCalories()));
                        yearCoinEntries.add(data.getNum() - 1, new BarEntry(data.getNum(), data.getCoins()));
                        break;
                    default:
                        break;
                }
            }
            // updateWeekChart and updateYearChart are called from here only when the reply carries
            // per-period items.
            updateWeekChart();
            updateYearChart();
        }

        classifiedData.clear();
        final ArrayList<TrailReportBean.TypeTotalItem> classifiedDatas = bean.getType_total();
        Logger.debug(TAG, "trail : classifiedDatas : " + classifiedDatas);
        if (classifiedDatas != null) {
            // Sorts the reply's own list by calories, highest first; the helper swaps the operands
            // of Integer.compare to give the descending order. Totals of 300, 900 and 500 come out
            // as 900, 500 and 300. Collections.sort is stable, so equal calories keep their reply
            // order.
            Collections.sort(classifiedDatas, new Comparator<TrailReportBean.TypeTotalItem>() {
                public int compareByCalories(TrailReportBean.TypeTotalItem o1, TrailReportBean.TypeTotalItem o2) {
                    return Integer.compare(o2.getCalories(), o1.getCalories());
                }
                public int compare(TrailReportBean.TypeTotalItem o1, TrailReportBean.TypeTotalItem o2) {
                    return compareByCalories(o1, o2);
                }
            });
            // 分类训练数据
            classifiedData.addAll(classifiedDatas);
            classifiedAdapter.notifyDataSetChanged();
        }

        // The reply must carry both comparison blocks, since getCompare_distance and
        // getCompare_calories are dereferenced directly.
        compareDisThisValue = bean.getCompare_distance().getThis_data();
        compareDisLastValue = bean.getCompare_distance().getLast_data();
        compareCalThisValue = bean.getCompare_calories().getThis_data();
        compareCalLastValue = bean.getCompare_calories().getLast_data();
        // Distances are divided by 1000 and rounded before they are shown or drawn, so 12345
        // becomes 12.345 and then 12.35.
        compareDisThisValue = roundTo2(compareDisThisValue / 1000.0);
        compareDisLastValue = roundTo2(compareDisLastValue / 1000.0);

        Logger.debug(TAG, "trail : compareDisThisValue = " + compareDisThisValue + ", compareDisLastValue = " + compareDisLastValue +
                ", compareCalThisValue = " + compareCalThisValue + ", compareCalLastValue = " + compareCalLastValue);
        updateCompareViews(type);

        // Per-type totals keyed by their type; when two items share a type, the later one in
        // sorted order wins. The map goes to personalAdapter and is also used below to copy
        // calories onto the personal-best items.
        HashMap<Integer, TrailReportBean.TypeTotalItem> classifiedMapData = new HashMap<>();
        if (classifiedDatas != null) {
            for (TrailReportBean.TypeTotalItem item :classifiedDatas) {
                classifiedMapData.put(item.getType(), item);
            }
        }

        Logger.debug(TAG, "trail : classifiedMapData : " + classifiedMapData);
        personalAdapter.setClassifiedMapData(classifiedMapData);
        personalAdapter.notifyDataSetChanged();
        // 个人最佳训练数据
        personalData.clear();
        // When the reply has no best-item block, the method returns here with personalData empty
        // and personalDataBackup still holding the previous reply's items.
        if (bean.getType_best() == null) {
            return;
        }
        // Items are appended in the order run, swim, cycling, fitness. Run, cycling and fitness
        // each expand to a list through the bean's helpers, while swim adds a single item.
        if (bean.getType_best().getRun() != null) {
            ArrayList<TrailReportBean.TypeBestItem> runDatas = bean.getType_best().getRunList(bean.getType_best().getRun());
            personalData.addAll(runDatas);
        }
        if (bean.getType_best().getSwim() != null) {
            personalData.add(bean.getType_best().getSwim());
        }
        if (bean.getType_best().getCycling() != null) {
            ArrayList<TrailReportBean.TypeBestItem> cyclingDatas = bean.getType_best().getCyclingList(bean.getType_best().getCycling());
            personalData.addAll(cyclingDatas);
        }
        if (bean.getType_best().getFitness() != null) {
            ArrayList<TrailReportBean.TypeBestItem> fitnessDatas = bean.getType_best().getFitnessList(bean.getType_best().getFitness());
            personalData.addAll(fitnessDatas);
        }

        // With two or more items, each one takes the calorie total of its sport type from
        // classifiedMapData when such a total exists; the rest keep their own calorie value. The
        // list is then sorted by calories, highest first. A single item is left unchanged.
        int calorieSize = personalData.size();
        if (calorieSize > 1) {
            for (int i = 0; i < calorieSize; ++i) {
                TrailReportBean.TypeBestItem item = personalData.get(i);
                TrailReportBean.TypeTotalItem totalItem = classifiedMapData.get(item.getSportType());
                if (totalItem != null) {
                    item.setCalories(totalItem.getCalories());
                }
            }

            Collections.sort(personalData, new Comparator<TrailReportBean.TypeBestItem>() {
                public int compareByCalories(TrailReportBean.TypeBestItem o1, TrailReportBean.TypeBestItem o2) {
                    return Integer.compare(o2.getCalories(), o1.getCalories());
                }
                public int compare(TrailReportBean.TypeBestItem o1, TrailReportBean.TypeBestItem o2) {
                    return compareByCalories(o1, o2);
                }
            });
        }

        // The backup is taken after sorting, so refilling from it in showShareLayout brings back
        // the full sorted list.
        personalDataBackup.clear();
        personalDataBackup.addAll(personalData);
        Logger.debug(TAG, "trail : personalDatas : " + personalData);
        personalAdapter.notifyDataSetChanged();
    }

    /**
     * 添加横向百分比分布条
     * @param type  0-距离  1-卡路里
     * @param valueT 本周、本月或本年的数值
     * @param valueL 上周、上月或上年的数值
     */
    private void updateCompareBars(int type, int valueT, int valueL) {
        // The width is in pixels and is used directly as a layout width. The larger of the two
        // values gets the full 400, and the smaller is scaled by their ratio in ten-thousandths.
        int maxWidth = 400;

        int typeMaxWidth = maxWidth;    // 最大值的长度
        int compareThis = valueT;
        int compareLast = valueL;
        int barWidthT = typeMaxWidth;
        int barWidthL = typeMaxWidth;

        Logger.debug(TAG, "compare type input = " + type + ", compareThis = " + compareThis + " , compareLast = " + compareLast);

           // Example: this 5000 and last 2000 give rate_M = 2000 × 10000 / 5000 = 4000, so the
           // last bar is 400 × 4000 / 10000 = 160 while this bar stays 400. Multiplying by 10000L
           // in long arithmetic keeps large values from overflowing int before the division.
           if (compareThis > compareLast) {
               // 上周的数值/本周的数值
               int rate_M = (int) (compareLast * 10000L / compareThis);

               // 上周的长度=本周长度*数值百分比rate_M/10000；
               barWidthL = typeMaxWidth * rate_M / 10000;

           } else if (compareThis == compareLast) {
               // Equal values, including zero and zero, give both bars full width. For
               // non-negative input this keeps a zero divisor out of the other two branches.
               barWidthT = maxWidth;
               barWidthL = maxWidth;
           }
           else {
               // 本周的数值/上周的数值
               int rate_M = (int) (compareThis * 10000L / compareLast);
               // 本周长度 =上周的长度×本周数值/上周数值
               barWidthT = typeMaxWidth * rate_M / 10000;
           }

        Logger.debug(TAG, "compare type = " + type +", compareThis = " + barWidthT + " , compareLast = " + barWidthL);
        // The params of all four bars are fetched on every call, but only the pair chosen by type
        // is written: 0 for distance, 1 for calories.
        ConstraintLayout.LayoutParams scoreParamsT = (ConstraintLayout.LayoutParams)disCompareThisBar.getLayoutParams();
        ConstraintLayout.LayoutParams scoreParamsL = (ConstraintLayout.LayoutParams)disCompareLastBar.getLayoutParams();

        ConstraintLayout.LayoutParams calParamsT = (ConstraintLayout.LayoutParams)calCompareThisBar.getLayoutParams();
        ConstraintLayout.LayoutParams calParamsL = (ConstraintLayout.LayoutParams)calCompareLastBar.getLayoutParams();

        if (type == 0) {
            scoreParamsT.width = barWidthT;
            scoreParamsL.width = barWidthL;
            disCompareThisBar.setLayoutParams(scoreParamsT);
            disCompareLastBar.setLayoutParams(scoreParamsL);
        }

        if (type == 1) {
            calParamsT.width = barWidthT;
            calParamsL.width = barWidthL;
            calCompareThisBar.setLayoutParams(calParamsT);
            calCompareLastBar.setLayoutParams(calParamsL);
        }
    }

    /**
     * Draws both comparison bar pairs, then writes the value texts and the headline sentences for
     * the period: 1 week, 2 month, 3 year. Any other type leaves the period labels and headline
     * texts unchanged. Distance is passed to updateCompareBars multiplied back by 1000 from the
     * rounded kilometres, so both pairs get integer input.
     */
    private void updateCompareViews(int type) {
        updateCompareBars(0, (int)(compareDisThisValue * 1000), (int)(compareDisLastValue * 1000));
        updateCompareBars(1, compareCalThisValue, compareCalLastValue);

        disCompareThisValue.setText(compareDisThisValue + getResources().getString(R.string.Text_Unit_KiloMeter));
        disCompareLastValue.setText(compareDisLastValue + getResources().getString(R.string.Text_Unit_KiloMeter));

        // Calorie values above 10000 use the ten-thousand form, so 15000 shows as 1.5, then "w",
        // then the calorie unit.
        double calF = 0;
        if (compareCalThisValue > 10000) {
            calF = compareCalThisValue / 10000.0;
            calCompareThisValue.setText(roundTo2(calF) + "w" + getResources().getString(R.string.Text_Unit_Cal));
        }
        else {
            calCompareThisValue.setText(compareCalThisValue + getResources().getString(R.string.Text_Unit_Cal));
        }

        if (compareCalLastValue> 10000) {
            calF = compareCalLastValue / 10000.0;
            calCompareLastValue.setText(roundTo2(calF) + "w" + getResources().getString(R.string.Text_Unit_Cal));
        }
        else {
            calCompareLastValue.setText(compareCalLastValue + getResources().getString(R.string.Text_Unit_Cal));
        }

        // Each branch formats the same sentence resources with the period name twice and, for
        // unequal values, the difference. The distance strings and the calorie _double strings
        // receive a double; the other calorie strings receive an int. Each resource's format
        // specifiers must accept those types, or String.format throws. Example: 3.5 km this week
        // and 2.0 km last week select the more-distance text with 1.5.
        switch (type) {
            case 1:
                disCompareThisTime.setText(getResources().getString(R.string.SOCIAL_CONTENT_FRIEND_TIME_WEEKLY));
                disCompareLastTime.setText(getResources().getString(R.string.Text_Sports_Stats_Section_head_Last_week));
                calCompareThisTime.setText(getResources().getString(R.string.SOCIAL_CONTENT_FRIEND_TIME_WEEKLY));
                calCompareLastTime.setText(getResources().getString(R.string.Text_Sports_Stats_Section_head_Last_week));

                if (compareDisThisValue > compareDisLastValue) {
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_distance),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week), compareDisThisValue - compareDisLastValue));
                }
                else if (compareDisThisValue == compareDisLastValue){
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_same_distance),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week)));
                }
                else {
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_distance),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week), compareDisLastValue - compareDisThisValue));
                }

                // Calorie differences above 10000 switch to the _double strings: 25000 against
                // 8000 gives 17000, which is shown as 1.7.
                if (compareCalThisValue > compareCalLastValue) {
                    int tmp = compareCalThisValue - compareCalLastValue;
                    if (tmp > 10000)
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_calories_double),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week), roundTo2(tmp / 10000.0)));
                    else
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_calories),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week), tmp));
                }
                else if (compareCalThisValue == compareCalLastValue) {
                    calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_same_calories),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week)));
                }
                else {
                    int tmp = compareCalLastValue - compareCalThisValue;
                    if (tmp > 10000)
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_calories_double),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week), roundTo2(tmp / 10000.0)));
                    else
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_calories),
                            getResources().getString(R.string.TEXT_Week), getResources().getString(R.string.TEXT_Week), tmp));
                }
                break;
            case 2:
                disCompareThisTime.setText(getResources().getString(R.string.Text_ThisMonth));
                disCompareLastTime.setText(getResources().getString(R.string.Text_Last_Month));
                calCompareThisTime.setText(getResources().getString(R.string.Text_ThisMonth));
                calCompareLastTime.setText(getResources().getString(R.string.Text_Last_Month));

                if (compareDisThisValue > compareDisLastValue) {
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_distance),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month), compareDisThisValue - compareDisLastValue));
                }
                else if (compareDisThisValue == compareDisLastValue){
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_same_distance),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month)));
                }
                else {
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_distance),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month), compareDisLastValue - compareDisThisValue));
                }

                if (compareCalThisValue > compareCalLastValue) {
                    int tmp = compareCalThisValue - compareCalLastValue;
                    if (tmp > 10000)
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_calories_double),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month), roundTo2(tmp / 10000.0)));
                    else
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_calories),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month), tmp));
                }
                else if (compareCalThisValue == compareCalLastValue) {
                    calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_same_calories),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month)));
                }
                else {
                    int tmp = compareCalLastValue - compareCalThisValue;
                    if (tmp > 10000)
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_calories_double),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month), roundTo2(tmp / 10000.0)));
                    else
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_calories),
                            getResources().getString(R.string.TEXT_Month), getResources().getString(R.string.TEXT_Month), tmp));
                }
                break;
            case 3:
                // The year labels use getText rather than getString, which keeps any styling in
                // the resource.
                disCompareThisTime.setText(getResources().getText(R.string.Text_This_Year));
                disCompareLastTime.setText(getResources().getText(R.string.Text_Last_Year));
                calCompareThisTime.setText(getResources().getText(R.string.Text_This_Year));
                calCompareLastTime.setText(getResources().getText(R.string.Text_Last_Year));

                if (compareDisThisValue > compareDisLastValue) {
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_distance),
                            getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year), compareDisThisValue - compareDisLastValue));
                }
                else if (compareDisThisValue == compareDisLastValue){
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_same_distance),
                            getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year)));
                }
                else {
                    disCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_distance),
                            getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year), compareDisLastValue - compareDisThisValue));
                }

                if (compareCalThisValue > compareCalLastValue) {
                    int tmp = compareCalThisValue - compareCalLastValue;
                    if (tmp > 10000)
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_calories_double),
                                getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year), roundTo2(tmp / 10000.0)));
                    else
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_more_calories),
                                getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year), tmp));
                }
                else if (compareCalThisValue == compareCalLastValue) {
                    calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_same_calories),
                            getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year)));
                }
                else {
                    int tmp = compareCalLastValue - compareCalThisValue;
                    if (tmp > 10000)
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_calories_double),
                                getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year), roundTo2(tmp / 10000.0)));
                    else
                        calCompareText.setText(String.format(getResources().getString(R.string.Text_trail_report_less_calories),
                                getResources().getString(R.string.TEXT_Year), getResources().getString(R.string.TEXT_Year), tmp));
                }
                break;
        }
    }

    /**
     * Rounds half up to two decimals, from the double's shortest decimal form, so 2.675 becomes
     * 2.68.
     */
    private double roundTo2(double value) {
        // BigDecimal's ROUND_HALF_UP rounds halves away from zero, so -1.005 becomes -1.01.
        BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Both AppState share bitmaps are cleared, then filled only by posted runnables. They are still
     * null when this method returns.
     */
    private void shareReport() {
        AppState.getInstance().avatarBitmap = null;
        AppState.getInstance().backgroundBitmap = null;

        if (reportType == 1) { // 周跑图,分享五项平均，无个人最佳
            // The four detail views hide their data parts and the QR code block is shown before
            // the first capture. That capture then shows the detail parts again before posting the
            // second one.
            heartRateView.setRlDataPartVisiblity(false);
            sleepView.setRlaySleepVisiblity(false);
            stepView.setShareDataVisiblity(false);
            calView.setShareDataVisiblity(false);
            fiveAvgQrcodeLayout.setVisibility(View.VISIBLE);

            healthScoreView.post(new Runnable() {
                @Override
                public void run() {
                    // Both captures take the first five children of fiveAvgLayout. Because
                    // reportType is 1 here, captureLayout adds 450 to the height in both, whatever
                    // the last flag says.
                    AppState.getInstance().avatarBitmap = captureLayout(fiveAvgLayout, 5, false);
                    heartRateView.setRlDataPartVisiblity(true);
                    sleepView.setRlaySleepVisiblity(true);
                    stepView.setShareDataVisiblity(true);
                    calView.setShareDataVisiblity(true);

                    // Posted again so the second capture runs in a later UI message than the
                    // visibility changes just made; the QR block is hidden only after it.
                    fiveAvgQrcodeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            AppState.getInstance().backgroundBitmap = captureLayout(fiveAvgLayout, 5, true);
                            fiveAvgQrcodeLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        } else {
            // For the month and year tabs, the trail layout is captured instead.
            showShareLayout();
        }
    }

    /**
     * Builds the month or year share images in stages. The first capture has the personal-best
     * section hidden, a tinted top and the short QR block. The second has the list back, cut to
     * five rows, and the long QR block; the normal page is restored after it. Each stage is posted
     * so it follows the view changes of the stage before.
     */
    private void showShareLayout() {

        personalTitle.setVisibility(View.INVISIBLE);
        personalRecycler.setVisibility(View.INVISIBLE);
        shareTopLayout.setBackgroundColor(getResources().getColor(R.color.trail_report_share_bg_color));
        classifiedDivider.setVisibility(View.INVISIBLE);
        shortQrcodeLayout.setVisibility(View.VISIBLE);
        shortQrcodeLayout.post(new Runnable() {
            @Override
            public void run() {
                // The short capture needs at least 24 children in trailParentLayout; with fewer,
                // captureLayout returns null and avatarBitmap stays null.
                AppState.getInstance().avatarBitmap = captureLayout(trailParentLayout, 24, false);
                personalTitle.setVisibility(View.VISIBLE);
                personalRecycler.setVisibility(View.VISIBLE);
                shortQrcodeLayout.setVisibility(View.GONE);
                longQrcodeLayout.setVisibility(View.VISIBLE);
                // With more than five rows, the title switches to its top-five text and the
                // adapter is given a new list of the first five items. personalData itself is not
                // changed here.
                if (personalAdapter.getItemCount() > 5) {
                    personalTitle.setText("个人最佳(前5项)");

                    ArrayList<TrailReportBean.TypeBestItem> personalDataTmp = new ArrayList<>(5);
                    for (int i = 0; i < 5; ++i) {
                        personalDataTmp.add(personalData.get(i));
                    }

                    personalAdapter.updateData(personalDataTmp);
                }

                longQrcodeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The long capture takes every child except the last two, with 120
                        // subtracted from their height sum. Afterwards the title, the full list
                        // from personalDataBackup, the white top and the divider are restored.
                        AppState.getInstance().backgroundBitmap = captureLayout(trailParentLayout, trailParentLayout.getChildCount() - 2, true);
                        longQrcodeLayout.setVisibility(View.INVISIBLE);
                        personalTitle.setText("个人最佳");
                        personalData.clear();
                        personalData.addAll(personalDataBackup);
                        personalAdapter.notifyDataSetChanged();

                        shareTopLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        classifiedDivider.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Renders parentLayout into a new RGB_565 bitmap as wide as the layout. Its height is the sum
     * of the first count children plus a fixed margin: 450 more on the week tab, otherwise 120
     * less for the long QR image or 155 more for the short one. The whole layout is drawn, and
     * anything below that height falls outside the bitmap. A null or childless layout, or one with
     * fewer than count children, returns null. Example: five 200 px children on the week tab give
     * 1450 px.
     */
    private Bitmap captureLayout(ConstraintLayout parentLayout, int count, boolean isLongQrcodeView) {
        if (parentLayout == null || parentLayout.getChildCount() == 0) return null;

        int childCount = parentLayout.getChildCount();
        Logger.debug(TAG, "ChildCount : " + childCount);
        if (childCount >= count) {
            Bitmap bmp = null;
            int height = 0;
            for (int i = 0; i < count; ++i) {
                height += parentLayout.getChildAt(i).getHeight();
            }

            if (reportType == 1) {   // 周跑图
                height += 450;
            } else if (isLongQrcodeView) {
                height -= 120;
            } else {
                height += 155;
            }

            // Bitmap.createBitmap throws IllegalArgumentException when the width or height is not
            // positive, so the layout must already have been measured.
            bmp = Bitmap.createBitmap(parentLayout.getWidth(), height,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            parentLayout.draw(canvas);

            return bmp;
        }

        return null;
    }

    /**
     * The three tab buttons share this listener; the view id picks the tab, and any other id does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.textview_health_report_week:
                    showWeekView();
                    break;
                case R.id.textview_health_report_month:
                    showMonthView();
                    break;
                case R.id.textview_health_report_year:
                    showYearView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every selection of the week tab sends a new five-average request. The trail scroll view is
     * only made invisible, so its contents remain for the next month or year selection.
     */
    private void showWeekView() {
        reportType = 1;
        fiveAvgScroll.setVisibility(View.VISIBLE);
        reportScroll.setVisibility(View.INVISIBLE);

        weekButton.setTextColor(getResources().getColor(R.color.tortavia_blue));
        weekButton.setBackgroundColor(getResources().getColor(R.color.white));
        monthButton.setTextColor(getResources().getColor(R.color.black));
        monthButton.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        yearButton.setTextColor(getResources().getColor(R.color.black));
        yearButton.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));

        requestFiveAvgData();
    }

    /**
     * The response fills the lists of the type it was requested with (2), even if the year tab
     * is shown by the time it arrives.
     */
    private void showMonthView() {
        reportType = 2;

        fiveAvgScroll.setVisibility(View.INVISIBLE);
        reportScroll.setVisibility(View.VISIBLE);

        weekButton.setTextColor(getResources().getColor(R.color.black));
        weekButton.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        monthButton.setTextColor(getResources().getColor(R.color.tortavia_blue));
        monthButton.setBackgroundColor(getResources().getColor(R.color.white));
        yearButton.setTextColor(getResources().getColor(R.color.black));
        yearButton.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));

        weekChart.setVisibility(View.INVISIBLE);
        monthChart.setVisibility(View.VISIBLE);
        yearChart.setVisibility(View.INVISIBLE);

        // Redraws monthChart from whatever the lists hold now, which may be the previous reply or
        // zero placeholders, before the new month request is sent.
        updateWeekChart();
        requestTrailData(2);
    }

    private void showYearView() {
        reportType = 3;

        fiveAvgScroll.setVisibility(View.INVISIBLE);
        reportScroll.setVisibility(View.VISIBLE);

        weekButton.setTextColor(getResources().getColor(R.color.black));
        weekButton.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        monthButton.setTextColor(getResources().getColor(R.color.black));
        monthButton.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        yearButton.setTextColor(getResources().getColor(R.color.tortavia_blue));
        yearButton.setBackgroundColor(getResources().getColor(R.color.white));

        weekChart.setVisibility(View.INVISIBLE);
        monthChart.setVisibility(View.INVISIBLE);
        yearChart.setVisibility(View.VISIBLE);

        // The same for yearChart. After a month reply the year lists hold zero placeholders, so
        // the year bars show zeros until the year reply arrives.
        updateYearChart();
        requestTrailData(3);
    }

    /**
     * Configures monthChart once. It gets a fixed view with no drag or scale, no legend or
     * description, a left axis from 0 with three labels, and a TPBarDataView marker drawn 80 px
     * above the touched bar. No data is set here; updateWeekChart adds it.
     */
    private void initWeekChart() {
        monthChart.setDrawValueAboveBar(true);
        monthChart.fitScreen();
        monthChart.animateXY(2500, 2500);
        monthChart.setNoDataText("");

        monthChart.getAxisLeft().setDrawGridLines(false);
        monthChart.getAxisRight().setEnabled(false);
        monthChart.getAxisLeft().setAxisMinimum(0f);
        monthChart.getDescription().setEnabled(false);
        // Touch stays on so that a tap highlights a bar and fires the selection listener, while
        // dragging and scaling below are turned off.
        monthChart.setTouchEnabled(true);
        // disable scaling and dragging
        monthChart.setDragEnabled(false);
        monthChart.setScaleEnabled(false);
        monthChart.getLegend().setEnabled(false);

        monthChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                // 显示对应的数值
                TPBarDataView tpDataView = (TPBarDataView)monthChart.getMarker();
                // Either way the marker shows a calorie figure. A calorie bar shows its own value.
                // A coin bar looks up the calorie entry at the same index and shows that, or 0
                // when indexOf does not find the entry. The coin value read in the first branch
                // only goes to the log.
                if (highlight.getDataSetIndex() == 0) { // 0-卡路里, 1-金币
                    int value = (int)e.getY();
                    int valueIndex = monthCalEntries.indexOf(e);
                    int valueM = 0;

                    if (valueIndex >= 0) {
                        valueM = (int)monthCoinEntries.get(valueIndex).getY();
                    }

                    Logger.debug(TAG, "week chart calories : " + value + ", valueIndex = " + valueIndex
                            + ", coins = " + valueM);

                    tpDataView.setData(value + getResources().getString(R.string.Text_Unit_Cal));
                }
                else {
                    int value = (int)e.getY();
                    int valueIndex = monthCoinEntries.indexOf(e);
                    int valueM = 0;

                    if (valueIndex >= 0) {
                        valueM = (int)monthCalEntries.get(valueIndex).getY();
                    }

                    tpDataView.setData(valueM + getResources().getString(R.string.Text_Unit_Cal));
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = monthChart.getXAxis();
        xAxis.setGranularity(1f); // only intervals of 1 day
        // Centred labels sit in the middle of each bar group rather than at its start.
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Day labels: 0 gets no label, odd days show their number, and even days show the
                // TEXT_Dot string, so days 1, 2 and 3 read "1", the dot text, "3".
                int month = (int) value;
                if (month == 0) {
                    return "";
                } else if ((month % 2) == 1) {
                    return String.valueOf(month);
                } else {
                    return getResources().getString(R.string.TEXT_Dot);
                }
            }
        });

        // The axis runs from 1 to days + 1, one unit per day, to hold the groups that groupBars
        // places from x = 1; a 31-day month gives 1 to 32.
        int days = TimeUtil.getDaysOfMonth(startTime);
        xAxis.setLabelCount(days, false);
        xAxis.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(days + 1);

        monthChart.getAxisRight().setEnabled(false);
        YAxis yLeftAxis = monthChart.getAxisLeft();
        // With force set to true, exactly three labels are spread evenly from the axis minimum to
        // its maximum.
        yLeftAxis.setLabelCount(3, true);
        yLeftAxis.setDrawAxisLine(false);
        // This overrides the setDrawGridLines(false) made earlier on the same axis, so horizontal
        // grid lines are drawn.
        yLeftAxis.setDrawGridLines(true);
        yLeftAxis.setAxisMinimum(0);
        yLeftAxis.setTextColor(getResources().getColor(R.color.cloudhealth_labelcolor));

        TPBarDataView tpDataView = new TPBarDataView(this,
                R.layout.trail_report_bar_show_data_layout);
        tpDataView.setOffset(0, -80);
        tpDataView.setChartView(monthChart);
        monthChart.setMarker(tpDataView);
    }

    /**
     * Refreshes monthChart from monthCalEntries and monthCoinEntries. The axis is reset to the
     * current month length. Existing data sets get the lists through setValues; on the first call
     * a new BarData is built.
     */
    private void updateWeekChart() {
        XAxis xAxis = monthChart.getXAxis();
        int days = TimeUtil.getDaysOfMonth(startTime);
        xAxis.setLabelCount(days, false);
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(days + 1);

        if (monthChart.getData() != null &&
                monthChart.getData().getDataSetCount() > 0) {
            BarDataSet barDataSetStep = (BarDataSet)monthChart.getData().getDataSetByIndex(0);
            BarDataSet barDataSetSleep = (BarDataSet)monthChart.getData().getDataSetByIndex(1);

            barDataSetStep.setValues(monthCalEntries);
            barDataSetSleep.setValues(monthCoinEntries);

            monthChart.getData().notifyDataChanged();
            monthChart.notifyDataSetChanged();
        }
        else {
            // On the first call, calories go in data set 0 and coins in data set 1, the order that
            // the refresh branch and the selection listener rely on.
            String str = getResources().getString(R.string.Txtv_Social_Group_Statistics_Cal);
            BarDataSet barDataSetStep = new BarDataSet(monthCalEntries, str);
            barDataSetStep.setColor(getResources().getColor(R.color.cloudhealth_font_blue));

            String coin = getResources().getString(R.string.Text_Unit_Coin);
            BarDataSet barDataSetSleep = new BarDataSet(monthCoinEntries, coin);
            barDataSetSleep.setColor(getResources().getColor(R.color.tortavia_sports_chart_calories_down));

            BarData data = new BarData(barDataSetStep, barDataSetSleep);
            // Values are not drawn on the bars; the marker shows a value when a bar is tapped.
            data.setValueTextSize(10);
            data.setDrawValues(false);
            data.setBarWidth(0.25f);

            monthChart.setData(data);
        }

        // A bar width of 0.25, a group space of 0.5 and no bar space make each group 0.5 + 2 ×
        // 0.25 = 1.0 x units wide. groupBars from x = 1 therefore puts day n's pair in [n, n + 1],
        // and the last group ends at days + 1, the axis maximum.
        monthChart.groupBars(1, 0.5f, 0f);
        monthChart.invalidate();
    }

    /**
     * Configures yearChart like monthChart, but with a fixed twelve-month axis from 1 to 13 and a
     * number label for every month.
     */
    private void initYearChart() {
        yearChart.setDrawValueAboveBar(true);
        yearChart.fitScreen();
        yearChart.animateXY(2500, 2500);
        yearChart.setNoDataText("");

        yearChart.getAxisLeft().setDrawGridLines(false);
        yearChart.getAxisRight().setEnabled(false);
        yearChart.getAxisLeft().setAxisMinimum(0f);
        yearChart.getDescription().setEnabled(false);

        yearChart.setTouchEnabled(true);
        // disable scaling and dragging
        yearChart.setDragEnabled(false);
        yearChart.setScaleEnabled(false);
        yearChart.getLegend().setEnabled(false);

        yearChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                // 显示对应的数值
                TPBarDataView tpDataView = (TPBarDataView)yearChart.getMarker();
                // Same lookup as in the month chart, done against the year lists.
                if (highlight.getDataSetIndex() == 0) { // 0-卡路里, 1-金币
                    int value = (int)e.getY();
                    int valueIndex = yearCalEntries.indexOf(e);
                    int valueM = 0;

                    if (valueIndex >= 0) {
                        valueM = (int)yearCoinEntries.get(valueIndex).getY();
                    }

                    Logger.debug(TAG, "week chart calories : " + value + ", valueIndex = " + valueIndex
                            + ", coins = " + valueM);

                    tpDataView.setData(value + getResources().getString(R.string.Text_Unit_Cal));
                }
                else {
                    int value = (int)e.getY();
                    int valueIndex = yearCoinEntries.indexOf(e);
                    int valueM = 0;

                    if (valueIndex >= 0) {
                        valueM = (int)yearCalEntries.get(valueIndex).getY();
                    }

                    tpDataView.setData(valueM + getResources().getString(R.string.Text_Unit_Cal));
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = yearChart.getXAxis();
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Every positive value is labelled with its number; 0 and negative values get no
                // label.
                int month = (int) value;
                String result = "";
                if (month > 0) {
                    result = String.valueOf(month);
                }

                return result;
            }
        });

        xAxis.setLabelCount(12, false);
        xAxis.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(13);

        yearChart.getAxisRight().setEnabled(false);
        YAxis yLeftAxis = yearChart.getAxisLeft();
        yLeftAxis.setLabelCount(3, true);
        yLeftAxis.setDrawAxisLine(false);
        yLeftAxis.setDrawGridLines(true);
        yLeftAxis.setAxisMinimum(0);
        yLeftAxis.setTextColor(getResources().getColor(R.color.cloudhealth_labelcolor));

        TPBarDataView tpDataView = new TPBarDataView(this,
                R.layout.trail_report_bar_show_data_layout);
        tpDataView.setOffset(0, -80);
        tpDataView.setChartView(yearChart);
        yearChart.setMarker(tpDataView);
    }

    /**
     * The same refresh for yearChart, without touching the axis, which stays at twelve months.
     */
    private void updateYearChart() {
        if (yearChart.getData() != null &&
                yearChart.getData().getDataSetCount() > 0) {
            BarDataSet barDataSetStep = (BarDataSet)yearChart.getData().getDataSetByIndex(0);
            BarDataSet barDataSetSleep = (BarDataSet)yearChart.getData().getDataSetByIndex(1);

            barDataSetStep.setValues(yearCalEntries);
            barDataSetSleep.setValues(yearCoinEntries);

            yearChart.getData().notifyDataChanged();
            yearChart.notifyDataSetChanged();
        }
        else {
            String str = getResources().getString(R.string.Txtv_Social_Group_Statistics_Cal);
            BarDataSet barDataSetStep = new BarDataSet(yearCalEntries, str);
            barDataSetStep.setColor(getResources().getColor(R.color.cloudhealth_font_blue));

            String coin = getResources().getString(R.string.Text_Unit_Coin);
            BarDataSet barDataSetSleep = new BarDataSet(yearCoinEntries, coin);
            barDataSetSleep.setColor(getResources().getColor(R.color.tortavia_sports_chart_calories_down));

            BarData data = new BarData(barDataSetStep, barDataSetSleep);
            data.setValueTextSize(10);
            data.setDrawValues(false);
            data.setBarWidth(0.1f);

            yearChart.setData(data);
        }

        // A bar width of 0.1 with a group space of 0.8 gives groups of 0.8 + 2 × 0.1 = 1.0, so
        // twelve groups starting at x = 1 fill the axis up to 13.
        yearChart.groupBars(1, 0.8f, 0f);
        yearChart.invalidate();
    }

}
