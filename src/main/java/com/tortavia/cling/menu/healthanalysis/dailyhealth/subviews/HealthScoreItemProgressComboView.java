/*
 * Shows one heart-rate-zone or skin-temperature row made of a title, a number, a progress bar and
 * an optional axis-label group. The constructor inflates the layout and binds its children before
 * attaching it. setupView turns a state id into a title through getStateText and into a bar
 * drawable through getProgressDrawable. setNumber and setProgress fill in the values separately,
 * and the bar receives progress unclamped.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

public class HealthScoreItemProgressComboView extends ClingBaseView {

    private TextView numberText;
    private TextView titleText;
    private View xValueGroup;

    private ProgressBar progressBar;

    public HealthScoreItemProgressComboView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_health_analysis_progress_combo, this, false);

        this.initViews(view, context, attrs);

        this.addView(view, 0);
    }

    /**
     * States 0 to 3 build "<zone name> (low ~ high<unit>)" from consecutive boundaries of the
     * zones computed for the cached user's age and gender. For example, state 1 uses boundaries 1
     * and 2, so the zone array needs at least five entries for state 3. States 4 to 6 return a
     * fixed skin-temperature title, and any other id returns an empty string. The profile and
     * zones are fetched on every call, including the temperature states.
     */
    private String getStateText(int stateId) {

        String strTitle = "";

        UserProfile2 uProfile = AppState.getInstance().getCachedUserInfo();
        // The unit string is appended right after the upper boundary with no space, so the spacing
        // comes only from the resource text.
        int[] heartRateStates = ClingCommonUtil.getHeartRateZones(uProfile.age, uProfile.gender);
        switch (stateId) {
            case 0:
                strTitle =
                        getResources().getString(R.string.Txt_HeartRate_State_WarmUp) + " (" +
                                heartRateStates[0] + " ~ " + heartRateStates[1] +
                                getResources().getString(R.string.Text_Unit_HeartRate) + ")";
                break;
            case 1:
                strTitle =
                        getResources().getString(R.string.Txt_HeartRate_State_WeightControl)
                                + " (" + heartRateStates[1] + " ~ " + heartRateStates[2] +
                                getResources().getString(R.string.Text_Unit_HeartRate) + ")";
                break;
            case 2:
                strTitle =
                        getResources().getString(R.string.Txt_HeartRate_State_AerobicTraining)
                                + " (" + heartRateStates[2] + " ~ " + heartRateStates[3] +
                                getResources().getString(R.string.Text_Unit_HeartRate) + ")";
                break;
            case 3:
                strTitle =
                        getResources()
                                .getString(R.string.Txt_HeartRate_State_AnaerobicTraining)
                                + " (" + heartRateStates[3] + " ~ " + heartRateStates[4]
                                + getResources().getString(R.string.Text_Unit_HeartRate) + ")";
                break;
            case 4:
                strTitle =
                        getResources().getString(
                                R.string.Text_dailystats_SkintempColdTitle);
                break;
            case 5:
                strTitle =
                        getResources().getString(
                                R.string.Text_dailystats_SkintempNormalTitle);
                break;
            case 6:
                strTitle =
                        getResources().getString(
                                R.string.Text_dailystats_SkintempWarmTitle);
                break;
        }

        return strTitle;
    }

    /**
     * States 2 and 3 share the intensive gradient, and every other state from 0 to 6 has its own.
     * Any other id yields null, which setupView hands to the bar as is.
     */
    private Drawable getProgressDrawable(int stateId) {
        Drawable stateDrawable = null;
        switch (stateId) {
            case 0:
                stateDrawable =
                        getResources().getDrawable(R.drawable.gradient_health_heart_lightv2);
                break;
            case 1:
                stateDrawable =
                        getResources()
                                .getDrawable(R.drawable.gradient_health_heart_weightcontrol);

                break;
            case 2:
            case 3:
                stateDrawable =
                        getResources().getDrawable(R.drawable.gradient_health_heart_intensive);
                break;
            case 4:
                stateDrawable = getResources().getDrawable(
                        R.drawable.gradient_health_temp_cold);
                break;
            case 5:
                stateDrawable = getResources().getDrawable(
                        R.drawable.gradient_health_temp_normal);
                break;
            case 6:
                stateDrawable = getResources().getDrawable(
                        R.drawable.gradient_health_temp_hot);
                break;
        }
        return stateDrawable;
    }

    protected void initViews(View view, Context context, AttributeSet attrs) {

        this.context = context;
        this.attributes = attrs;

        this.titleText = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo_title);
        this.numberText = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo_number);
        this.progressBar =
                (ProgressBar) view.findViewById(R.id.PBar_health_analysis_combo_item_bar);

        this.xValueGroup =
                view.findViewById(R.id.Rlay_health_analysis_progress_combo_xvalue_grp);

    }

    public void setNumber(SpannableStringBuilder numberString) {
        this.numberText.setText(numberString);
    }

    public void setNumber(String numberString) {
        this.numberText.setText(numberString);
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);

    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressBar.setProgressDrawable(drawable);
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    /**
     * Only type 7 shows the axis-label group. getStateText and getProgressDrawable have no case
     * for 7, so that type gets an empty title and a null drawable. Types 0 to 6 get a title and a
     * drawable but keep the labels hidden.
     */
    public void setupView(int type) {

        if (type == 7) {
            this.xValueGroup.setVisibility(View.VISIBLE);
        } else {
            this.xValueGroup.setVisibility(View.GONE);
        }

        String strTitle = this.getStateText(type);
        this.setTitle(strTitle);

        Drawable drawable = this.getProgressDrawable(type);
        this.setProgressDrawable(drawable);

    }
}
