/*
 * Shows one summary statistic of an activity record as an icon, a title, a value and an optional
 * unit. The constructor inflates a layout, adds it as the only child and keeps four of its views.
 * bindSummary then chooses a private setter by an integer code, and each setter fills those same
 * four views. Where a setter cannot compute a value, it shows "--" and hides the unit. Only the
 * altitude setter reads from a database, and setAvgPaceV2 takes a pace that was computed
 * elsewhere.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.model.ActivityRecord;

import java.util.ArrayList;

public class CloudDataSumItemView extends RelativeLayout {
    private String tag = CloudDataSumItemView.class.getSimpleName();
    private Context context = null;
    private View rootView = null;
    private int type = 0;
    private AttributeSet attributes = null;

    private ImageView iconView;
    private TextView titleText, metricText, valueText;

    public CloudDataSumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.log(tag);
        this.context = context;
        this.attributes = attrs;
        // With a null parent, LayoutInflater ignores the attach flag and returns the inflated view
        // unattached, so the XML root's layout params are dropped; addView below makes that view
        // this layout's single child.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_cloud_traildatasumitem, null, true);
        // These four views are looked up once, after inflation, and every setter writes to them,
        // so each bind overwrites what the previous one showed.
        valueText = (TextView) rootView.findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumItemValue);
        metricText = (TextView) rootView.findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumItemMetric);
        titleText = (TextView) rootView.findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumItemTitle);
        iconView = (ImageView) rootView.findViewById(R.id.Imgv_mapdetailpager_CloudPart_DataSumItemTitle);
        this.addView(rootView);
    }

    /*
    * 海拔落差单位m
    * */
    private void setAltitude(ActivityRecord record) {

        // GPS upstream samples are looked up by the record's start time, so an empty or null list
        // just yields a zero difference below.
        ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> list = GpsDataDatabase.getInstance()
                .queryUpstreamDataList(
                        ClingDatabase.getInstance().getWritableDatabase(),
                        record.startTime);
        int maxAltitudeCentimeter = 0;
        int minAltitudeCentimeter = 0;

        // The gateway flag stays 0 until the first positive altitude, which resets both max and
        // min to that sample. After that, every sample takes part, including zero or negative
        // ones. For altitudes 0, 120, 95, 140: seed 120, max 140, min 95, giving a difference of
        // 45.
        int gateway = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PERIPHERAL_GOGPS_UPSTREAMDATA data = list.get(i);
                if (data.altitude > 0 && gateway == 0) {
                    maxAltitudeCentimeter = (int) data.altitude;
                    minAltitudeCentimeter = (int) data.altitude;
                    gateway = 1;
                }
                if (data.altitude > maxAltitudeCentimeter) {
                    maxAltitudeCentimeter = (int) data.altitude;
                }

                if (data.altitude < minAltitudeCentimeter) {
                    minAltitudeCentimeter = (int) data.altitude;
                }
            }
        }

        // This is zero when there are no samples, no positive sample, or all samples are equal,
        // and that case shows "--".
        int altitudeDiff = maxAltitudeCentimeter - minAltitudeCentimeter;

        if (altitudeDiff > 0) {
            valueText.setText(String.valueOf(altitudeDiff));
            metricText.setText(getResources().getText(R.string.Text_Unit_Meter));
            metricText.setVisibility(View.VISIBLE);
        } else {
            valueText.setText("--");
            metricText.setVisibility(View.GONE);
        }
        iconView.setImageResource(R.drawable.weide_detail_altitude);
        titleText.setText(getResources().getText(R.string.TEXT_CLOUD_ALTITUDE));
    }

    /*
    * 平均心率单位bpm
    * */
    private void setAvgHr(ActivityRecord record) {
        // An average heart rate of zero or below is treated as missing.
        if (record.avgHr > 0) {
            valueText.setText(String.valueOf(record.avgHr));
            metricText.setVisibility(View.VISIBLE);
            metricText.setText("bpm");
        } else {
            valueText.setText("--");
            metricText.setVisibility(View.GONE);
        }
        iconView.setImageResource(R.drawable.weide_detail_avghr);
        titleText.setText(getResources().getText(R.string.TEXT_AVG_HR));
    }

    /*
    * 平均配速
    * */
    private void setAvgPace(ActivityRecord record) {

        long timediff = (record.endTime - record.startTime);

        // A zero distance would divide by zero, so it falls back to "--".
        if (record.distance > 0) {
            // Gives elapsed time per 1000 distance units, truncated to a long. For example, an
            // elapsed 1800 and a distance of 6000 give 1800*1000/6000 = 300.
            long avgPace = (long) (timediff * 1000L / record.distance);
            valueText.setText(TimeUtils.formatSignedHmsCn(avgPace));
        } else {
            valueText.setText("--");
        }

        metricText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.weide_detail_avgpace);
        titleText.setText(getResources().getText(R.string.TEXT_AVG_PACE));
    }

    /*平均配速格式化版本*/
    public void setAvgPaceV2(long paceV2) {
        // The pace is formatted as given, with no missing-value check; like setAvgPace, it hides
        // the unit.
        valueText.setText(TimeUtils.formatSignedHmsCn(paceV2));
        metricText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.weide_detail_avgpace);
        titleText.setText(getResources().getText(R.string.TEXT_AVG_PACE));

    }

    /*
    * 平均速度单位千米每小时
    * */
    private void setAvgSpeed(ActivityRecord record) {
        // Only a positive elapsed time is used as a divisor.
        if ((record.endTime - record.startTime) > 0) {
            // distance*3600 / (elapsed*1000). For example, distance 6000 over 1800 gives
            // 21600000/1800000 = 12, shown as "12.00"; String.format uses the default locale, so
            // the decimal separator can be a comma.
            float avgSpeed = record.distance * 3600 / ((record.endTime - record.startTime) * 1000);
            valueText.setText(String.format("%.2f", avgSpeed));
            metricText.setVisibility(View.VISIBLE);
            metricText.setText(getResources().getString(R.string.Text_Unit_Speed_kmph));
        } else {
            valueText.setText("--");
            metricText.setVisibility(View.GONE);
        }
        iconView.setImageResource(R.drawable.weide_detail_avgspeed);
        titleText.setText(getResources().getText(R.string.TEXT_AVG_SPEED));
    }

    /*
   * 卡路里
   * */
    private void setCal(ActivityRecord record) {
        // The int cast truncates the fraction, and zero calories still show "0" rather than "--".
        valueText.setText(String.valueOf((int) record.calories));
        metricText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.weide_detail_cal);
        titleText.setText(getResources().getText(R.string.TEXT_CLOUD_CAL));
    }

    /*
    * 步频单位步每分钟
    * */
    private void setStepFreq(ActivityRecord record) {
        if ((record.endTime - record.startTime) > 0) {

            // The result is a long, so this is integer division and the fraction is dropped. For
            // example, 3000 steps over 1800 give 180000/1800 = 100.
            long stepfreq = record.totalSteps * 60 / (record.endTime - record.startTime);
            valueText.setText(String.valueOf(stepfreq));
            metricText.setText(getResources().getString(R.string.Text_Unit_StepFreq));
            metricText.setVisibility(View.VISIBLE);
        } else {
            valueText.setText("--");
            metricText.setVisibility(View.GONE);
        }
        iconView.setImageResource(R.drawable.weide_detail_stepfreq);
        titleText.setText(getResources().getText(R.string.TEXT_STEPFREQ));
    }

    /*
   * 步距单位厘米
   * */
    private void setStepStride(ActivityRecord record) {
        if (record.totalSteps > 0) {
            // The float cast keeps the fraction. For example, distance 6000 and 8000 steps give
            // 600000/8000 = 75, shown as "75.00".
            float stepStrideCM = record.distance * 100 / (float) record.totalSteps;
            valueText.setText(String.format("%.2f", stepStrideCM));
            metricText.setVisibility(View.VISIBLE);
            metricText.setText(getResources().getString(R.string.Text_Unit_CentiMeter));
        } else {
            valueText.setText("--");
            metricText.setVisibility(View.GONE);
        }
        iconView.setImageResource(R.drawable.weide_detail_stepstride);
        titleText.setText(getResources().getText(R.string.TEXT_STRIDE));
    }

    /*
   * 总步数
   * */
    private void setTotalSteps(ActivityRecord record) {
        // There is no missing-value check, so zero steps show "0".
        valueText.setText(String.valueOf(record.totalSteps));
        metricText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.weide_detail_totalsteps);
        titleText.setText(getResources().getText(R.string.TEXT_TOTAL_STEPS));
    }

    private void setTotalTime(ActivityRecord record) {

        // Unlike the other setters, this one has no guard, so the raw difference goes to the
        // formatter even when it is zero or negative.
        long passedSeconds = record.endTime - record.startTime;
        valueText.setText(TimeUtils.formatSignedHms(passedSeconds));
        metricText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.weide_detail_totaltime);
        titleText.setText(getResources().getText(R.string.TEXT_TOTAL_TIME));
    }

    private void setSwimStrokeNum(ActivityRecord record) {
        // The unit stays visible even when the stroke count is zero.
        valueText.setText(String.valueOf(record.swimTotalStrokes));
        metricText.setText(getResources().getString(R.string.Text_Unit_Frequency));
        metricText.setVisibility(View.VISIBLE);

        iconView.setImageResource(R.drawable.weide_detail_swimstrokes);
        titleText.setText(getResources().getText(R.string.TEXT_SWIMSTROKE));

    }

    private void setSwimSwolf(ActivityRecord record) {
        // The average swolf is shown as stored, without a unit and without a missing-value check.
        valueText.setText(String.valueOf(record.swimAvgSwolf));
        metricText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.weide_detail_swimswolf);
        titleText.setText(getResources().getText(R.string.TEXT_SWIMSWOLF));
    }

    /* type 决定显示哪一项汇总数据 */
    public void bindSummary(ActivityRecord record, int type) {
        // The code is kept in a field before dispatching.
        this.type = type;
        // Codes 0 to 10 each map to one setter. For example, 3 gives the average pace computed
        // from the record, and 5 runs the database query for the altitude range.
        switch (type) {
            case 0:
                setTotalTime(record);
                break;
            case 1:
                setAvgHr(record);
                break;
            case 2:
                setCal(record);
                break;
            case 3:
                setAvgPace(record);
                break;
            case 4:
                setAvgSpeed(record);
                break;
            case 5:
                setAltitude(record);
                break;
            case 6:
                setTotalSteps(record);
                break;
            case 7:
                setStepStride(record);
                break;
            case 8:
                setStepFreq(record);
                break;

            case 9:
                setSwimStrokeNum(record);
                break;
            case 10:
                setSwimSwolf(record);
                break;

            // Any other code changes nothing, so the views keep their layout defaults or whatever
            // the previous bind set.
            default:
                break;
        }
    }


}
