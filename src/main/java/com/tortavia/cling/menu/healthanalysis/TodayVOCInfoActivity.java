/*
 * Shows the current VOC index and its quality level over a blurred placeholder background, with a
 * one-day VOC chart and a slide-down explanation document. onCreate sets the background, binds the
 * views, configures chartView with mode 9 over one day from dayTime, fills the index text, redraws
 * the chart, and centres the chart flag 300 ms later. Tapping the quality row reveals
 * documentScroll and blackMask and animates the document in. While documentShown is true, the
 * navigation back button animates the document out and hides both views instead of leaving the
 * screen.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

/**
 * This class is used to display the document and VOC information of the day.
 */
public class TodayVOCInfoActivity extends ClingFinalBaseActivity {
    private static final String logTag = TodayVOCInfoActivity.class
            .getSimpleName();

    private RelativeLayout qualityLevelLayout = null;

    private ScrollView documentScroll = null;

    private View blackMask = null;

    /**
     * Passed to setChartMode as the chart mode; onCreate sets it to 9 again just before use.
     */
    private int chartRange = 9;

    private long dayTime = DateUtil.getDayBeginNow();

    ClingChartView chartView;

    /**
     * toggleDocument reads this flag to pick the slide direction, so callers must change it only
     * after calling toggleDocument.
     */
    private boolean documentShown = false;

    private void bindViews() {
        qualityLevelLayout = (RelativeLayout) findViewById(R.id.Rlay_TodayVOCInfo_VOCQualityLevel);
        documentScroll = (ScrollView) findViewById(R.id.Scrv_TodayVOCInfo_VOCQualityLevelDocument);
        blackMask = findViewById(R.id.View_TodayVOCInfo_BlackMask);

    }

    private void bindQualityClick() {
        qualityLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: toggleDocument runs while documentShown is still false, which
                // selects the slide-in animation, and the flag is set only afterwards.
                documentScroll.setVisibility(View.VISIBLE);
                toggleDocument();
                blackMask.setVisibility(View.VISIBLE);
                documentShown = true;
            }
        });

    }

    private void toggleDocument() {
        // The slide distance is the screen height minus 44 dp in pixels. When the document is
        // closed, it moves from -height to 0, down into place; when open, from 0 to -height, up
        // out of view. Both take 500 ms at a linear rate. A TranslateAnimation only moves the
        // drawing, so callers set visibility themselves.
        int height = screenHeight - GeoUtil.dip2px(44f);
        TranslateAnimation postionAnimation;
        if (!documentShown) {
            postionAnimation = new TranslateAnimation(0, 0, -height, 0);
            postionAnimation.setDuration(500);

            LinearInterpolator lir = new LinearInterpolator();
            postionAnimation.setInterpolator(lir);
        } else {
            postionAnimation = new TranslateAnimation(0, 0, 0, -height);
            postionAnimation.setDuration(500);

            LinearInterpolator lir = new LinearInterpolator();
            postionAnimation.setInterpolator(lir);
        }

        documentScroll.startAnimation(postionAnimation);
    }

    private void refreshChart() {

        updateVocIndex();
        chartView.redraw();
    }

    private void updateVocIndex() {
        TextView currentIndexTextView = (TextView) findViewById(R.id.Txtv_TodayVOCInfo_CurrentIndexNum);
        // Shows getMaxVoc(900) from ClingDatabase, and the same value picks the quality text and
        // its colour, so all three stay consistent. The text views are looked up on every call
        // rather than kept in fields.
        int maxVocPower = ClingDatabase.getInstance().getMaxVoc(900);
        currentIndexTextView.setText(String.valueOf(maxVocPower));

        TextView vocQualityLevelText = (TextView) findViewById(R.id.Txtv_TodayVOCInfo_VOCQualityLevelNum);
        vocQualityLevelText.setText(ClingCommonUtil.getVocQualityText(maxVocPower));
        vocQualityLevelText.setTextColor(ClingCommonUtil.getVocQualityColor(maxVocPower));
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_TodayVOCInfo_Navigationbar);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logEnter(logTag);
        navigationBar.setNavTitle(R.string.Text_TodayVOCInfo_NavbarTitle);
        ImageView blurImageView = (ImageView) findViewById(R.id.Blur_TodayVOCInfo_BackGround);
        // The placeholder bitmap may be null, in which case the ImageView keeps whatever the
        // layout gives it. The navigation bar background alpha is then set to 0.
        Bitmap blurBitmap = ImageCacheManager.getInstance().placeholderBitmap;
        if (blurBitmap != null) {
            blurImageView.setImageBitmap(blurBitmap);
        }
        navigationBar.setNavBgAlpha(0.0f);

        bindViews();
        bindQualityClick();
        chartRange = 9;
        chartView = (ClingChartView) findViewById(R.id.Cling_TodayVOCInfo_ChartView);

        chartView.setChartMode(chartRange, 0);
        chartView.setDayTime(dayTime);
        chartView.setTimeRange(dayTime, (dayTime + 86400L));
        chartView.setFlagEnabled(true);
        chartView.setPeakVisible(true);
        chartView.setXLabelsVisible(true);
        chartView.setMainLabelsVisible(true);
        chartView.setGoalEnabled(false);
        chartView.setChartLayoutTopMargin(ClingCommonUtil.dpToPx(40));
        chartView.setFlagViewTopMargin(ClingCommonUtil.dpToPx(5));
        refreshChart();
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            public void run() {
                chartView.moveFlagToCenter();
            }
        }, 300);
    }

    @Override
    protected void onNavBackClicked() {
        LogUtil.debug(logTag, "onNavLeftBtnClicked is in");
        // toggleDocument is called while documentShown is still true, so it picks the slide-out.
        // The mask and scroll view are then set to GONE, the flag is cleared, and the left button
        // is re-enabled. With the document closed, the base back handling runs instead.
        if (documentShown) {
            toggleDocument();
            blackMask.setVisibility(View.GONE);
            documentScroll.setVisibility(View.GONE);
            documentShown = false;
            navigationBar.setLeftButtonEnabled(true);
        } else {
            super.onNavBackClicked();
        }

    }

    @Override
    protected void onNetworkReady() {

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_todayvocinfo);
    }


    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // As in the UV screen, a fling that starts inside chartView returns false without reaching
        // the base handler.
        if(isPointInView((int) event1.getX(), (int) event1.getY(),chartView)){
            return false;
        }else {
            return super.onFling(event1, event2, velocityX, velocityY);
        }

    }
}
