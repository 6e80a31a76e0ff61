/*
 * Shows the heart-rate trend of one recorded trail: the trail's start time arrives in the intent,
 * and once the display zone has been laid out and its size is known, the trail's GPS upstream
 * records are loaded, average and top heart rate are written to two labels when records exist, and
 * two full-size chart views are stacked in the zone. The lower view draws the base chart from the
 * user's heart-rate zones, and the upper one draws the data inset by side margins. The layout
 * listener removes itself, so this work runs once; the close button is wired in onResume.
 */
package com.tortavia.cling.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.TrailRecordHRTrendBaseView;
import com.tortavia.cling.baseview.TrailRecordHRTrendDrawView;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;

public class TrailRecordHRTrendActivity extends ClingBaseActivity {
    private static final String logTag = "TrailRecordHRTrendActivity";
    private long trailBeginTime;
    private ImageView closeButton = null;
    private RelativeLayout displayZone = null;
    private TrailRecordHRTrendBaseView trendBaseView = null;
    private TrailRecordHRTrendDrawView trendDrawView = null;
    private TextView avgHrText = null;
    private TextView topHrText = null;


    /**
     * Returns the lowest heart rate in the list, starting from 200, so readings [120, 95, 140]
     * give 95, while an empty or null list, or one with every reading above 200, gives 200.
     */
    private int minHeartRate(ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> alldata){
        short minHrVal = 200;
        if(alldata != null && alldata.size() > 0){
            for(PERIPHERAL_GOGPS_UPSTREAMDATA thedata : alldata){
                if(thedata.heartrate < minHrVal){
                    minHrVal = thedata.heartrate;
                }
            }
        }
        return minHrVal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logEntry(logTag);
        // The launching intent must carry extras; a missing trailbegintime key reads as 0 through
        // getLong.
        Bundle extras = getIntent().getExtras();
        trailBeginTime = extras.getLong("trailbegintime");

        setContentView(R.layout.activity_trailrecordhrtrend);
        closeButton = (ImageView)findViewById(R.id.Imgv_TrailRecordHrTrend_Close);
        displayZone = (RelativeLayout) findViewById(R.id.Rlay_TrailRecordHrTrend_DisplayZone);
        avgHrText = (TextView) findViewById(R.id.Txtv_TrailRecordHrTrend_AvgHrValue);
        topHrText = (TextView) findViewById(R.id.Txtv_TrailRecordHrTrend_TopHrValue);

        ViewTreeObserver vto1 = displayZone.getViewTreeObserver();
        // Work is deferred to the first global layout, when displayZone has a real width and
        // height.
        vto1.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LogUtil.debug(logTag, "DrawZone width: %d, height: %d", displayZone.getWidth(), displayZone.getHeight());
                        ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> tmpData = GpsDataDatabase.getInstance().queryUpstreamDataList(ClingDatabase.getInstance().getWritableDatabase(), trailBeginTime);
                        int avgHr = 0;
                        int topHr = 0;
                        // With no records both labels keep their layout text, yet the charts below
                        // are still built with that list and a minimum of 200.
                        if(tmpData != null && tmpData.size() > 0){
                            int avg = 0;
                            int top = 0;
                            int min = 1000;
                            for(int i = 0 ; i < tmpData.size(); i++){
                                if(tmpData.get(i).heartrate >= top){
                                    top = tmpData.get(i).heartrate;
                                }
                                if(tmpData.get(i).heartrate <= min){
                                    min = tmpData.get(i).heartrate;
                                }
                                avg += tmpData.get(i).heartrate;
                            }
                            // Integer division truncates: readings 120, 131 and 140 sum to 391 and
                            // give 130.
                            avgHr = avg / tmpData.size();
                            topHr = top;
                            avgHrText.setText(String.valueOf(avgHr));
                            topHrText.setText(String.valueOf(topHr));
                        }
                        trendBaseView = new TrailRecordHRTrendBaseView(TrailRecordHRTrendActivity.this,null);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        trendBaseView.setLayoutParams(params1);
                        displayZone.addView(trendBaseView);

                        UserProfile2 tmpUser = AppState.getInstance().getCachedUserInfo();
                        int tmpMaxAge = tmpUser.age;
                        // Zones come from the cached profile's age and resting heart rate; the
                        // same array is passed to both views.
                        int[] frLevels = ClingCommonUtil.getHeartRateZones(tmpMaxAge, tmpUser.restingHeartRate);
                        int margin_left = ClingCommonUtil.dpToPx(60);
                        int margin_right = ClingCommonUtil.dpToPx(60);
                        int maxHr = topHr;
                        GeoUtil.calcHeartRateRatio(maxHr, frLevels);
                        int minHeartRate = minHeartRate(tmpData);
                        trendBaseView.drawChart(minHeartRate,margin_left,margin_right,tmpData,frLevels);

                        trendDrawView = new TrailRecordHRTrendDrawView(TrailRecordHRTrendActivity.this,null);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        int margin_bottom = 0;
                        int bottomLineHeight = ClingCommonUtil.dpToPx(5);
                        // The overlay's side margins are 5 dp short of the chart's 60 dp, so it
                        // reaches bottomLineHeight further out on each side.
                        params2.leftMargin = margin_left - bottomLineHeight;
                        params2.rightMargin = margin_right - bottomLineHeight;
                        params2.bottomMargin = margin_bottom;
                        trendDrawView.setLayoutParams(params2);
                        displayZone.addView(trendDrawView);

                        trendDrawView.setData(minHeartRate,margin_left,margin_right,bottomLineHeight,tmpData,frLevels );

                        ViewTreeObserver obs = displayZone.getViewTreeObserver();
                        // Without removing the listener, every later layout pass, including those
                        // caused by the addView calls above, would add two more views.
                        obs.removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setting it on every resume just replaces the same listener; a tap ends the screen
        // through finishActivity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
}
