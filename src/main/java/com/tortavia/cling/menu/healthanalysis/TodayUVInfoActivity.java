/*
 * Shows today's UV index with sun-protection advice and a one-day UV chart. onCreate binds the
 * views and configures uvChart with mode 6 over one day from dayTime. refreshUvViews then reads
 * today's DaySummary and sends its uvIndex to the progress view, the SPF, exposure-time and
 * extra-advice helpers, and redraws the chart; GeoUtil supplies the highest and lowest values
 * shown. 300 ms later the chart flag is moved to the centre, and flings that start on the chart
 * are kept from the base activity's handler.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.UVProgressView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

/**
 * This class is used to display the datas of UV information in the day.
 */
public class TodayUVInfoActivity extends ClingFinalBaseActivity {
    TextView currentUvText = null;

    TextView highestUvText = null;

    TextView lowestUvText = null;

    UVProgressView uvProgressView = null;

    TextView spfText = null;

    TextView baskText = null;

    TextView extraTitleText = null;

    TextView extraContentText = null;

    private long dayTime;

    ClingChartView uvChart;

    private int chartType;

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_todayuvinfo);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_TodayUVInfo_Navigationbar);
        navigationBar.setNavTitle(R.string.Txtv_TodayUVInfo_NavbarTitle);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onNetworkReady() {

    }

    /**
     * Four bands: below 3, 3 to 6, 7 to 9, and 10 or more; the top band joins the SPF 30 and SPF
     * 45 strings with a comma. Negative values fall into the first band. Example: uvIndex 8
     * selects TEXT_UV_SPF_Type_30 alone.
     */
    private void updateSpfLevel(int uvIndex) {
        if (uvIndex < 3) {
            spfText.setText(getResources().getString(R.string.TEXT_UV_SPF_Type_NoSPF));
        } else if (uvIndex >= 3 && uvIndex < 7) {
            spfText.setText(getResources().getString(R.string.TEXT_UV_SPF_Type_15));
        } else if (uvIndex >= 7 && uvIndex < 10) {
            spfText.setText(getResources().getString(R.string.TEXT_UV_SPF_Type_30));
        } else {
            spfText.setText(getResources().getString(R.string.TEXT_UV_SPF_Type_30) + "," + getResources().getString(R.string.TEXT_UV_SPF_Type_45));
        }
    }

    /**
     * Five bands map the index to a time in seconds: below 3 gives 3600, 3 to 4 gives 2700, 5 to 6
     * gives 1800, 7 to 9 gives 1200, and 10 or more gives 600. Example: uvIndex 6 gives 30*60 =
     * 1800, which formatDateString turns into text before it is highlighted.
     */
    private void updateBaskTime(int uvIndex) {
        long baskSeconds;
        if (uvIndex < 3) {
            baskSeconds = 60 * 60;
        } else if (uvIndex >= 3 && uvIndex < 5) {
            baskSeconds = 45 * 60;
        } else if (uvIndex >= 5 && uvIndex < 7) {
            baskSeconds = 30 * 60;
        } else if (uvIndex >= 7 && uvIndex < 10) {
            baskSeconds = 20 * 60;
        } else {
            baskSeconds = 10 * 60;
        }
        SpannableStringBuilder stringSpanBuilder = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatDateString(baskSeconds), 9,
                -1);
        baskText.setText(stringSpanBuilder);
    }

    /**
     * Uses the same bands as updateSpfLevel. Below 3, both views become INVISIBLE, which keeps
     * their layout space, and the content text is left as it was. Each higher band shows both
     * views and sets advice for a hat; a hat and glasses; or a hat, glasses and clothing.
     */
    private void updateExtraAdvice(int uvIndex) {
        if (uvIndex < 3) {
            extraTitleText.setVisibility(View.INVISIBLE);
            extraContentText.setVisibility(View.INVISIBLE);
        } else if (uvIndex >= 3 && uvIndex < 7) {
            extraTitleText.setVisibility(View.VISIBLE);
            extraContentText.setVisibility(View.VISIBLE);
            extraContentText.setText(getResources().getString(R.string.TEXT_UV_ExtraAdvice_WearHat));
        } else if (uvIndex >= 7 && uvIndex < 10) {
            extraTitleText.setVisibility(View.VISIBLE);
            extraContentText.setVisibility(View.VISIBLE);
            extraContentText.setText(getResources().getString(R.string.TEXT_UV_ExtraAdvice_HatandGlasses));
        } else {
            extraTitleText.setVisibility(View.VISIBLE);
            extraContentText.setVisibility(View.VISIBLE);
            extraContentText.setText(getResources().getString(R.string.TEXT_UV_ExtraAdvice_HatGlassesCloth));
        }

    }

    /**
     * здесь обновляем всех
     */
    private void refreshUvViews() {
        // The current index comes from the stored summary for TimeUtils.today(), while highest and
        // lowest come from GeoUtil, not from that summary. The one uvIndex drives the progress
        // view and all three advice helpers, so they always agree on the band.
        DaySummary summary = ClingCommonUtil.getDaySummary(TimeUtils.today());
        currentUvText.setText(String.valueOf(summary.uvIndex));

        uvProgressView.setUvIndex(summary.uvIndex);

        int maxIndex = GeoUtil.getMaxUvIndex();

        int minIndex = GeoUtil.getMinUvIndex();

        highestUvText.setText(String.valueOf(maxIndex));
        lowestUvText.setText(String.valueOf(minIndex));

        updateSpfLevel(summary.uvIndex);
        updateBaskTime(summary.uvIndex);
        updateExtraAdvice(summary.uvIndex);
        uvChart.redraw();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dayTime is fixed when the activity is created; the chart's time range spans from dayTime
        // to dayTime plus 86400, one day in seconds.
        dayTime = DateUtil.getDayBeginNow();
        chartType = 6;
        currentUvText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_CurrentUVNum);
        highestUvText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_UVHighestUVNum);
        lowestUvText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_UVLowestUVNum);
        uvProgressView = (UVProgressView) findViewById(R.id.UVPgs_TodayUVInfo_UVProgressView);
        spfText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_SPFNum);
        baskText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_BaskNum);
        extraTitleText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_ExtraTitle);
        extraContentText = (TextView) findViewById(R.id.Txtv_TodayUVInfo_ExtraContent);
        uvChart = (ClingChartView) findViewById(R.id.Cling_TodayUVInfo_ChartContainer);

        uvChart.setChartMode(chartType, 0);
        uvChart.setDayTime(dayTime);
        uvChart.setTimeRange(dayTime, (dayTime + 86400L));
        uvChart.setFlagEnabled(true);
        uvChart.setPeakVisible(true);
        uvChart.setXLabelsVisible(true);
        uvChart.setMainLabelsVisible(true);
        uvChart.setGoalEnabled(false);
        uvChart.setChartLayoutTopMargin(ClingCommonUtil.dpToPx(40));
        uvChart.setFlagViewTopMargin(ClingCommonUtil.dpToPx(5));

        refreshUvViews();
        // The flag move is posted 300 ms after onCreate instead of running at once; the Handler is
        // bound to the Looper of the thread running onCreate.
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            public void run() {
                uvChart.moveFlagToCenter();
            }
        }, 300);
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the start point e1 is tested: a fling that begins inside uvChart returns false
        // without calling super, and any other fling goes to the base handler.
        if(isPointInView((int) e1.getX(), (int) e1.getY(),uvChart)){
            return false;
        }else {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
