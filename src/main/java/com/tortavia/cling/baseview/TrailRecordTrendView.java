/*
 * Shows a recorded trail's heart-rate trend as an MPAndroidChart line chart, with average and peak
 * values and five heart-rate zone bars. setStartTimestamp drives the whole view. It stores the
 * begin timestamp, then loadData reads the activity record and its samples, builds line data, fits
 * both Y axes and fills the zone bars. Only after that does setupChart style the chart. A tap on a
 * mask view over the chart is forwarded to the registered click listener.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;

public class TrailRecordTrendView extends ClingBaseView {
    private static final String TAG = TrailRecordTrendView.class.getSimpleName();
    /**
     * Callback for a tap on the heart-rate chart area, delivered through the mask view's click
     * listener.
     */
    public interface HrChartClickListener{
        public void onHrChartClick();
    }

    private View mRootView;
    private LineChart mChart;
    private TextView mAvgHrView = null;
    private TextView mTopHrView = null;
    /**
     * Key used both to look up the activity record and to query its heart-rate samples.
     */
    private long                mBeginTimestamp = 0;
    private HrChartClickListener mListener=null;

    public TrailRecordTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LogUtil.trace(TAG);

        mRootView = LayoutInflater.from(context).inflate(R.layout.view_trailrecordpager_trend, null, true);

        mChart = (LineChart) mRootView.findViewById(R.id.linechart_trailrecordtrend_hr);
        mAvgHrView = (TextView) mRootView.findViewById(R.id.Txtv_trailrecordtrend_AvgHrValue);
        mTopHrView = (TextView) mRootView.findViewById(R.id.Txtv_trailrecordtrend_TopHrValue);

        // Taps reach the listener only through this mask view; the chart itself has touch switched
        // off in setupChart.
        mRootView.findViewById(R.id.View_linechart_trailrecordtrend_hrMask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onHrChartClick();
                }
            }
        });

        addView(mRootView);
    }

    /**
     * 填充图表数据
     */
    private LineData buildLineData(ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> hrDatas) {
        // Builds one entry per secondindex step by interpolating linearly between samples, using
        // integer steps, and starts each gap one second after the previous sample. Example: a
        // sample at second 0 with hr 100, then one at second 4 with hr 108, gives divider 3 and
        // step 8/3 = 2. The entries are then 0:100, 1:100, 2:102, 3:104, 4:108. A sample whose
        // secondindex is not past the last filled second adds no entries. Returns null for a null
        // or empty list.
        LineData data = null;
        if(hrDatas != null && hrDatas.size() > 0) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            int currHrSecIdx = 0;
            int indexSec = 0;
            for (int idx = 0; idx < hrDatas.size(); idx++) {
                indexSec = hrDatas.get(idx).secondindex;
                short preHr;
                if (idx < 1) {
                    preHr = hrDatas.get(0).heartrate;
                } else {
                    preHr = hrDatas.get(idx - 1).heartrate;
                }
                short currHr = hrDatas.get(idx).heartrate;
                int divider = indexSec - currHrSecIdx;
                int subSpeed = 0;
                if (divider > 0) {
                    subSpeed = (currHr - preHr) / (divider);
                }
                int startIdx = currHrSecIdx;
                for (int curr = startIdx; curr <= indexSec; curr++) {
                    float currSpeed = preHr;
                    if (curr == indexSec) {
                        values.add(new Entry(curr, currHr));
                        currHrSecIdx = indexSec + 1;
                    } else {
                        currSpeed = preHr + (curr - currHrSecIdx) * subSpeed;
                        values.add(new Entry(curr, currSpeed));
                    }

                }
            }
            // reuse the existing data set or create a new one
            LineDataSet set1;
            // If the chart already holds a data set, its values are replaced and the chart
            // notified; otherwise a newly styled set comes from createDataSet.
            if (mChart.getData() != null &&
                    mChart.getData().getDataSetCount() > 0) {
                set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                set1 = createDataSet(values);
            }
            data = new LineData(set1);
        }
        return data;
    }
    private void setupChart(LineChart chart) {
        if(chart == null){
            return;
        }
        chart.getDescription().setEnabled(false);

        // With touch disabled, the drag, scale and pinch settings below do not respond to
        // gestures.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(true);

        chart.setBackgroundColor(getResources().getColor(R.color.transparent));

        ChartMarkerView mv = new ChartMarkerView(context,
                R.layout.view_radar_marker);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineWidth(0.2f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.enableGridDashedLine(1f, 10f, 0f);
        xAxis.setLabelCount(5);
        xAxis.setAxisMinimum(0);
        // X values are the secondindex positions from buildLineData, turned into labels by
        // TimeUtils.formatSignedHms.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                LogUtil.debug(TAG, "xAxis v is "+v);
                return TimeUtils.formatSignedHms((long)v);
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.DKGRAY);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawLabels(true);
        // Forcing exactly six labels spaces them evenly from the axis minimum to maximum that
        // loadData sets; the right axis uses the same count so the two label sets line up.
        leftAxis.setLabelCount(6, true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(Color.DKGRAY);
        rightAxis.setDrawTopYLabelEntry(true);
        rightAxis.setDrawLabels(true);
        rightAxis.setLabelCount(6, true);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // setStartTimestamp calls this after loadData, so data set there is already present and
        // gets highlighting turned on.
        if(chart.getData() != null) {
            chart.getData().setHighlightEnabled(true);
        }

    }


    /**
     * Proceeds only if a record exists for the begin timestamp; its samples are then queried with
     * that same timestamp.
     */
    private void loadData(){

        long tsBegin = mBeginTimestamp;
        ActivityRecord activityRecord = TrailRecordDao.loadRecord(tsBegin,0);
        LogUtil.debug(TAG, "setData(): Tsim "+activityRecord);

        if (activityRecord != null) {
            ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> hrDatas = GpsDataDatabase.getInstance()
                    .queryUpstreamDataList(ClingDatabase.getInstance().getWritableDatabase(),
                            mBeginTimestamp);

            //fill chart
            LineData data = buildLineData(hrDatas);
            float peakValue = 0;
            // Peak starts at 0 and minimum at 1000, so the first sample replaces both.
            float minValue = 1000;
            int avgValue = 0;
            if (hrDatas != null && hrDatas.size() > 0) {

                for (int idx = 0; idx < hrDatas.size(); idx++) {
                    if (hrDatas.get(idx).heartrate >= peakValue){
                        peakValue = hrDatas.get(idx).heartrate;
                    }
                    if (hrDatas.get(idx).heartrate <= minValue){
                        minValue = hrDatas.get(idx).heartrate;
                    }
                    avgValue += hrDatas.get(idx).heartrate;
                }

                UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();
                // The last zone value is used as the maximum heart rate; the right axis shows the
                // min and peak as whole percentages of it. Example: peak 171 and max 190 give 90,
                // and min 95 gives 50.
                int[] aryZones = GeoUtil.getHeartRateZones(userInfo.age, userInfo.restingHeartRate);
                int heartRateMax = aryZones[aryZones.length-1];

                YAxis leftAxis = mChart.getAxisLeft();
                // The left axis is fitted exactly to the observed minimum and peak.
                leftAxis.setAxisMaximum(peakValue);
                leftAxis.setAxisMinimum(minValue);
                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setEnabled(true);
                rightAxis.setAxisMaximum((int)(peakValue/heartRateMax*100));
                rightAxis.setAxisMinimum((int)(minValue/heartRateMax*100));
                // The sum is held in an int and divided as an int, so the average is truncated.
                avgValue = avgValue/hrDatas.size();
                mAvgHrView.setText(String.valueOf(avgValue));
                mTopHrView.setText(String.valueOf((int)(peakValue)));
            }

            //fill hr zone
            updateHrZones(hrDatas);

            // With no samples the data stays null, and the chart keeps whatever it already showed.
            if (data != null) {
                mChart.setData(data);
                mChart.animateX(2500);
            }

            mChart.invalidate();
        }
    }

    /**
     * Counts samples per zone from the first four thresholds: [z0,z1) warm-up, [z1,z2) endurance,
     * [z2,z3) aerobic and z3 or above anaerobic. Anything below z0 is counted as base activity.
     */
    private void updateHrZones(ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> hrDatas){
        UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();
        if (hrDatas == null || hrDatas.size() <= 0){
            return;
        }
        int aryZones[] = GeoUtil.getHeartRateZones(userInfo.age, userInfo.restingHeartRate);
        String sArrMetrics = "";
        for(int i=0;i<aryZones.length;i++){
            sArrMetrics = sArrMetrics+ String.valueOf(aryZones[i]) + ", ";
        }
        LogUtil.debug(TAG, "arrHRMetric is : "+sArrMetrics);
        // hrMin is tracked only for the debug log below.
        short hrMin = 300;
        int warmUpCnt = 0;
        int enduranceCnt = 0;
        int aerobicCnt = 0;
        int anaerobicCnt = 0;
        int baseActivity = 0;

        for(PERIPHERAL_GOGPS_UPSTREAMDATA data : hrDatas){
            if(data.heartrate<hrMin){
                hrMin = data.heartrate;
            }
            if(data.heartrate>=aryZones[0] && data.heartrate<aryZones[1]){
                warmUpCnt++;
            }else if(data.heartrate>=aryZones[1] && data.heartrate<aryZones[2]){
                enduranceCnt++;
            }else if(data.heartrate>=aryZones[2] && data.heartrate<aryZones[3]){
                aerobicCnt++;
            }else if(data.heartrate>=aryZones[3]){
                anaerobicCnt++;
            }
        }

        LogUtil.debug(TAG,"Hrmin is "+hrMin);
        // Whatever is left over, the samples below aryZones[0], is the base activity count.
        baseActivity = hrDatas.size()-warmUpCnt-enduranceCnt-aerobicCnt-anaerobicCnt;
        float warmUpPercent = (float)warmUpCnt/hrDatas.size()*100;
        // Rounds to one decimal place, for example 37.46 becomes 374.6, then 375, then 37.5.
        warmUpPercent= Math.round(warmUpPercent * 10f) / 10f;
        float enduranceCntPercent = (float)enduranceCnt/hrDatas.size()*100;
        enduranceCntPercent= Math.round(enduranceCntPercent * 10f) / 10f;
        float aerobicCntPercent = (float)aerobicCnt/hrDatas.size()*100;
        aerobicCntPercent= Math.round(aerobicCntPercent * 10f) / 10f;
        float anaerobicCntPercent = (float)anaerobicCnt/hrDatas.size()*100;
        anaerobicCntPercent= Math.round(anaerobicCntPercent * 10f) / 10f;

        ClingTrendHrZoneView baseActView = (ClingTrendHrZoneView) mRootView.findViewById(R.id.View_TrendHrZone_BaseAct);
        // The base percentage is 100 minus the four rounded zone percentages, so the five shown
        // values add up to 100. Each zone view gets its index, twice its sample count and its
        // percentage.
        baseActView.updateZone(0,baseActivity*2,100.0f-warmUpPercent-enduranceCntPercent-aerobicCntPercent-anaerobicCntPercent);

        ClingTrendHrZoneView warmupView = (ClingTrendHrZoneView) mRootView.findViewById(R.id.View_TrendHrZone_Warmup);
        warmupView.updateZone(1,warmUpCnt*2,warmUpPercent);
        ClingTrendHrZoneView enduranceView = (ClingTrendHrZoneView) mRootView.findViewById(R.id.View_TrendHrZone_Endurance);
        enduranceView.updateZone(2,enduranceCnt*2,enduranceCntPercent);
        ClingTrendHrZoneView aerobicView = (ClingTrendHrZoneView) mRootView.findViewById(R.id.View_TrendHrZone_Aerobic);
        aerobicView.updateZone(3,aerobicCnt*2,aerobicCntPercent);
        ClingTrendHrZoneView anaerobicView = (ClingTrendHrZoneView) mRootView.findViewById(R.id.View_TrendHrZone_Anaerobic);
        anaerobicView.updateZone(4,anaerobicCnt*2,anaerobicCntPercent);

    }

    /**
     * Styles the series as a smoothed, gradient-filled line with no circles or value labels. It is
     * tied to the left axis, so it plots against the min/peak range that loadData sets.
     */
    private LineDataSet createDataSet(ArrayList<Entry> values) {

        LineDataSet set1 = new LineDataSet(values, "");
        set1.setDrawIcons(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(getResources().getColor(R.color.leap_trail_record_hr_avg_color));
        set1.setLineWidth(1f);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        set1.setDrawFilled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.gradient_health_heart_light);
        set1.setFillDrawable(drawable);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(Color.LTGRAY);

        return set1;
    }

    /**
     * loadData must run before setupChart so that setupChart can enable highlighting on the data
     * just loaded.
     */
    public void setStartTimestamp(long tsBegin){
        mBeginTimestamp = tsBegin;
        LogUtil.debug(TAG,"mlBegingTimestamp : "+mBeginTimestamp);

        //fill chart
        loadData();
        setupChart(mChart);
    }

    /**
     * Holds one listener at a time; passing null stops tap forwarding.
     */
    public void setOnHrChartClickListener(HrChartClickListener l){
        mListener = l;
    }
}
