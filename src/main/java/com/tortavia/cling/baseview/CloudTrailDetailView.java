/*
 * Shows the summary of one recorded workout in an inflated detail layout: bindViews looks up the
 * text and image views once in the constructor, and private setters format the distance,
 * durations, average speed and calories into them. For outdoor sport types, the calories go
 * through getMapCalories, which can swap in a value read from the local database for the workout's
 * time range.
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
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.util.AppState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CloudTrailDetailView extends ClingBaseView {

    private static final String logTag = CloudTrailDetailView.class.getSimpleName();

    /**
     * Public fields hold page state for callers; none of the code shown here reads them.
     */
    ArrayList<AddressModel> trackPoints = null;
    public int selectedIndex = 0;
    public int pageType = 0;
    public long startTime = 0;
    public long endTime = 0;
    private View rootView = null;
    private int sportType;
    private TextView distanceView;
    private TextView durationView;
    private TextView paceView;
    private TextView stepView;
    private TextView heartRateView;
    private TextView heartRateTitleView;
    private ImageView heartRateIcon;
    private TextView calorieView;
    private TextView velocityView;
    private RelativeLayout paceMinLayout;
    private RelativeLayout paceMaxLayout;
    private TextView paceMinView;
    private TextView paceMaxView;
    private TextView stepLengthView;
    private TextView stepPaceView;
    private TextView sportsTimeView;

    public CloudTrailDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LogUtil.init(logTag);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent and then added by addView, so the bindViews lookups run on the
        // detached layout before it is attached.
        rootView = inflater.inflate(R.layout.view_trailrecordpager_recorddetails, null, true);
        bindViews();
        this.addView(rootView);
    }

    private void bindViews() {
        distanceView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPage_DisNum);
        durationView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataTimeNum);
        heartRateView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataHrNum);
        heartRateTitleView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataHrTitle);
        heartRateIcon = (ImageView) rootView.findViewById(R.id.Imgv_trailrecordpager_recorddetails_DataHrIcon);
        stepView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataStepNum);

        velocityView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataVelocityNum);
        calorieView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPageCalNum);

        paceView = (TextView) rootView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPagePaceNum);
        paceMinLayout = (RelativeLayout) rootView.findViewById(R.id.Rlay_trailrecordpager_recorddetails_paceMin);
        paceMaxLayout = (RelativeLayout) rootView.findViewById(R.id.Rlay_trailrecordpager_recorddetails_paceMax);

        paceMinView = (TextView) rootView.findViewById(R.id.txtv_trailrecordpager_recorddetails_paceMin);
        paceMaxView = (TextView) rootView.findViewById(R.id.txtv_trailrecordpager_recorddetails_paceMax);
        sportsTimeView = (TextView) rootView
                .findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataSportsTimeNum);

        stepLengthView = (TextView) rootView
                .findViewById(R.id.Txtv_trailrecordpager_recorddetails_StepLengthNum);
        stepPaceView = (TextView) rootView
                .findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataStepPaceNum);

    }

    /**
     * Locale.US fixes the decimal point; 3.456 is shown as "3.46".
     */
    private void setAvgVelocity(float velicityNum) {
        String VelicityShow = String.format(Locale.US, "%.2f", velicityNum);
        velocityView.setText(VelicityShow);
    }

    /**
     * Indoor sport types show the record's own calories; all other types go through
     * getMapCalories. The result is truncated to a long and grouped with the default locale's
     * separator, so 1234.7 is shown as "1,234".
     */
    private void setCalories(ActivityRecord tsi) {

        double calorieNum;
        DecimalFormat df = new DecimalFormat("###,###");
        if (ClingCommonUtil.isIndoorLeap(sportType) || ClingCommonUtil.isIndoorAura(sportType) ||
                ClingCommonUtil.isIndoorThermo(sportType) || ClingCommonUtil.isIndoorEte(sportType) ||
                ClingCommonUtil.isPeakIndoor(sportType)) {
            calorieNum = tsi.calories;
        } else {
            calorieNum = getMapCalories(tsi);
        }

        String CalorieShow = String.format(Locale.US, "%s", df.format((long) calorieNum));
        calorieView.setText(CalorieShow);
    }

    private void setDuration(long duration) {
        durationView.setText(TimeUtils.formatSignedHms(duration));
    }

    private void setSportsTime(long sportsTime) {
        sportsTimeView.setText(TimeUtils.formatSignedHms(sportsTime));
    }

    /**
     * Meters become kilometers with at least three decimals, and then the last digit is dropped,
     * giving two decimals that are cut rather than rounded: 1234 gives "1.234", then "1.23".
     */
    private void setTotalDistance(int totalDis) {
        DecimalFormat df = new DecimalFormat("###.000", new DecimalFormatSymbols(Locale.US));
        String DisShow = df.format(totalDis / 1000.0);

        // 如果DisShow的第一个字符为"."，则添加一个"0"作为前缀插入DisShow的开头
        if (DisShow.substring(0, 1).equals(".")) {
            DisShow = "0" + DisShow;
        }

        // 去掉DisShow的最后一位
        DisShow = DisShow.substring(0, DisShow.length() - 1);

        // 将处理后的DisShow设置到distanceView文本框中
        distanceView.setText(DisShow);
    }

    /**
     * Only for the current user, and only when the database reports positive sport calories for
     * the workout's time span, the record's value is replaced by them. This happens when the
     * record has under 0.5 or the database value exceeds half of it: 60 against 100 replaces it,
     * 40 against 100 keeps 100.
     */
    float getMapCalories(ActivityRecord tsi) {
        LogUtil.debug(logTag, "getMapCalories tsim.mfCalories = " + tsi.calories);
        float fCalories = tsi.calories;

        if (ClingCommonUtil.isCurrentUser(AppState.getInstance().getCurrentUserId())) {
            // The range sum is only logged; just the sport-calorie value takes part in the
            // decision below.
            float fMaxCalories = ClingDatabase.getInstance().getCaloriesSum(tsi.startTime, tsi.endTime);
            float fMinCalories = ClingDatabase.getInstance().getSportCalories(tsi.startTime, tsi.endTime);

            LogUtil.debug(logTag, "getMapCalories fMaxCalories = " + fMaxCalories);
            LogUtil.debug(logTag, "getMapCalories fMinCalories = " + fMinCalories);
            if (fMinCalories > 0) {
                if (fCalories < 0.5 || (fMinCalories / fCalories) > 0.5) {
                    fCalories = fMinCalories;
                }
            }
        }
        return fCalories;
    }

}
