/*
 * Shows a single day's chart and stats header for one sport type, passed in through the
 * "sportType" and "daytime" extras. onCreate checks the extras, sets up the navigation bar, header
 * and chart, and draws once from the data already stored. When the network is ready, requestData
 * asks for minute data. networkListener then routes each response by URL prefix. The item-count
 * response leads to fetchStatsData, which may first fetch the goal and then check the local day
 * totals, downloading them if none are stored. showData finally redraws the header and chart on
 * the UI thread. The "Details" button opens ChartsActivity with the same two extras.
 */
package com.tortavia.cling.basictiles;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SportsStatsHeaderView;
import com.tortavia.cling.charts.ChartsActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ClingApiRequests;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.DailyGoalDao;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class SportChartsActivity extends ClingFinalBaseActivity  {

    private String TAG = (SportChartsActivity.class.getSimpleName());

    /**
     * Category code read from the "sportType" extra; onCreate allows only 0..22, and 2 selects the
     * noon-to-noon range and hides peaks.
     */
    private int sportType;
    /**
     * Start of the chosen day in seconds, from TimeUtils.getDayBeginTime; every range in this
     * class is built from it.
     */
    private long dayTime;

    private SportsStatsHeaderView headerView;
    private ClingChartView chartView;

    private int pageIndex = 0;

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sport_charts);
    }

    @Override
    protected void loadData() {
    }

    /**
     * Sets the chart's mode and time range. For most types the range is one day: with dayTime =
     * 1000000 it is 1000000 to 1086400, with 0 histograms. For type 2 both ends come from clamping
     * the 24-hour window centred on dayTime, and 4 histograms are used.
     */
    private void refreshChart() {
        if (chartView != null) {
            long tsBegin = dayTime;
            long tsEnd = dayTime + 3600 * 24;
            int histograms = 0;
            // sleep is shown over the range from noon to noon
            if (sportType == 2) {
                // The same window is clamped twice, once with true for the begin and once with
                // false for the end.
                tsBegin = ClingCommonUtil.clampTimeRange(dayTime -12* 3600, dayTime +12* 3600, true, 10);
                tsEnd = ClingCommonUtil.clampTimeRange(dayTime - 12*3600, dayTime + 12*3600, false, 10);
                histograms = 4;
            }
            chartView.setChartMode(sportType, histograms);
            chartView.setTimeRange(tsBegin , tsEnd);
        }
    }

    /**
     * Can be reached from network callbacks, so the dialog, header and chart work is posted to the
     * UI thread; it is skipped once the activity is destroyed.
     */
    private void showData() {
        if (!this.isDestroyed()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    headerView.refreshStats();
                    refreshChart();
                    // redraw comes after refreshChart so the new mode and range are the ones
                    // drawn.
                    chartView.redraw();
                }
            });
        }
    }

    /**
     * If a goal is stored for dayTime, it goes straight to the local check. Otherwise the goal is
     * requested first, and its data/getgoal response calls checkLocalData.
     */
    private void fetchStatsData() {
        if (DailyGoalDao.getInstance().hasGoal(dayTime)) {
            checkLocalData();
        } else {
            requestDayStats();
        }
    }

    private void checkLocalData() {
        //check local data
        int nDays = ClingDatabase.getInstance().countDaysBetween(this.dayTime, this.dayTime + 24 * 3600 - 1);
        if (nDays < 1) {
            // With no stored day, day totals are downloaded; their activityStats2 response returns
            // to fetchStatsData.
            requestActivityStats();
        } else {
            showData();
        }
    }

    private void requestDayStats() {
        new ClingApiRequests(this.networkService).getGoalForPeriod(dayTime, 0, this.networkListener);
    }

    private void requestActivityStats() {
        new ClingApiRequests(this.networkService).downloadDayTotalData(dayTime, dayTime + 24 * 3600 - 1, 0, this.networkListener);
    }

    private void requestData() {
        // The dialog shown here is dismissed by showData or onNetworkFailed.
        showDefaultWaitingDialog();
        this.pageIndex = 0;
        this.networkRequester.requestMinuteData(dayTime, this.networkListener);
    }

    protected ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onNetworkFailed(UploadRequest request, Object detailMsg) {
            dismissWaitingDialog();
            showErrorToast(detailMsg);
            return;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object downloadFileName) {
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            // Both spellings of the stats path are accepted.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {
                fetchStatsData();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getgoal")) {
                checkLocalData();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {
                showData();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount")) {
                // Only when this returns true does the stats step follow; on false this branch
                // does nothing more.
                if (networkRequester.checkAndDownloadMinuteDataDefault(dayTime, map, this)){
                    fetchStatsData();
                }
                return true;
            }
            // Every branch, including chart/get and unmatched URLs, reports the response as
            // handled.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };


    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) this.findViewById(R.id.cling_sport_charts_navigation_bar_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);
        Bundle extras = this.getIntent().getExtras();

        sportType = extras.getInt("sportType");

        dayTime = TimeUtils.getDayBeginTime(extras.getLong("daytime"));
        // An out-of-range type, or a day before the fixed floor, ends the activity before any view
        // is set up.
        if (sportType < 0 || sportType > 22 || dayTime < 1388505600L) {
            this.finishActivity();
            return;
        }
        String strTitle = String.format(Locale.US, "%s %s",
                ClingCommonUtil.getHealthCategoryName(sportType),
                TimeUtils.formatMonthDayText(this.dayTime));

        navigationBar.setNavTitle(strTitle);
        navigationBar.setNavRightTextEnable(true);
        navigationBar.setNavRightTextColor(Color.WHITE);
        navigationBar.setNavRightText(R.string.Text_Sports_Charts_Nav_Right_Details);

        headerView = (SportsStatsHeaderView) findViewById(R.id.cling_sport_charts_header_view);
        headerView.timeStamp = this.dayTime;
        headerView.statsType = sportType;

        chartView = (ClingChartView) this.findViewById(R.id.Layout_sport_charts_chart_view);
        chartView.setDayTime(this.dayTime);
        refreshChart();
        chartView.setFlagEnabled(true);
        if (sportType == 2){
            chartView.setPeakVisible(false);
        } else {
            chartView.setPeakVisible(true);
        }
        chartView.setXLabelsVisible(true);
        chartView.setMainLabelsVisible(true);
        chartView.setGoalEnabled(false);

        // The chart area starts below a 60 dp header, converted to pixels.
        int chartsHeaderViewHeight = ClingCommonUtil.dipToPx(60.0F);
        chartView.setChartLayoutTopMargin(chartsHeaderViewHeight);

        int topMargin = ClingCommonUtil.dipToPx(25.0F);
        chartView.setFlagViewTopMargin(topMargin);
        // Draws at once from whatever is stored locally, before any network reply.
        showData();
        // The flag is centred 300 ms later on the main thread, not during onCreate itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chartView.moveFlagToCenter();
            }
        },300);
    }

    @Override
    protected void onNavRightClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("sportType", sportType);
        bundle.putLong("daytime", dayTime);
        this.startPage(ChartsActivity.class, bundle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that starts inside the chart returns false without reaching the base class, so
        // only flings that start outside it get the base handling.
        return !isPointInView((int) e1.getX(), (int) e1.getY(), this.chartView) && super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected void onNetworkReady() {
        // With no requester nothing is fetched, and the screen keeps what showData drew in
        // onCreate.
        if (networkRequester != null)
            requestData();
    }
}
