/*
 * Progress section of a health report: a title with a bracketed hint, a number, a progress bar and
 * five calibration labels. The constructor inflates the layout, keeps references to these parts
 * and attaches the tree to this layout. setupHeartRate fills in the title and hint for one of four
 * heart rate states, from warm-up to anaerobic training.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

/**
 * Progress view of the health report.
 */
public class HealthReportProgressView extends RelativeLayout {
    /**
     * Passed to LogUtil.enableTag in the constructor.
     */
    private String logTag = HealthReportProgressView.class.getSimpleName();
    protected Context context;
    protected AttributeSet attributes;
    private View rootView = null;
    private TextView titleView = null;
    private TextView hintView = null;
    private TextView numView = null;

    private ProgressBar progressBar = null;
    /**
     * Labels 00 to 04 are matched to the layout's calibration ids by their suffix.
     */
    private TextView calibrationView00 = null;
    private TextView calibrationView01 = null;
    private TextView calibrationView02 = null;
    private TextView calibrationView03 = null;
    private TextView calibrationView04 = null;

    /**
     * Instantiates a new health report progress view.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public HealthReportProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);
        this.context = context;
        this.attributes = attrs;
        // Inflated without a parent, so the attach flag has no effect; addView at the end of the
        // constructor attaches the tree.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_healthreport_progressview, null, true);
        this.titleView = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewTitle);
        this.hintView = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewHint);
        this.numView = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewNum);
        this.progressBar = this.rootView.findViewById(R.id.Pbar_HealthReport_ProgressViewPbar);
        this.calibrationView00 = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewCalibration00);
        this.calibrationView01 = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewCalibration01);
        this.calibrationView02 = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewCalibration02);
        this.calibrationView03 = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewCalibration03);
        this.calibrationView04 = this.rootView.findViewById(R.id.Txtv_HealthReport_ProgressViewCalibration04);
        this.addView(this.rootView);
    }

    /**
     * Sets up the title and hint for a heart rate state.
     *
     * @param stringId the heart rate state index (0 to 3)
     */
    private void setupHeartRate(int stringId) {
        // The index picks a matching pair of title and hint strings; for example, 2 sets the
        // aerobic training title and its hint. A value outside 0 to 3 changes nothing, so the
        // previous text stays.
        switch (stringId) {
            case 0:
                this.titleView.setText(R.string.Txt_HeartRate_State_WarmUp);
                // The parentheses are added here around the resource text, so each hint shows as
                // "(hint)" under its title.
                this.hintView.setText("(" + this.getResources().getString(R.string.Txt_HeartRate_State_WarmUpHint) + ")");
                break;
            case 1:
                this.titleView.setText(R.string.Txt_HeartRate_State_WeightControl);
                this.hintView.setText("(" + this.getResources().getString(R.string.Txt_HeartRate_State_WeightControlHint) + ")");
                break;
            case 2:
                this.titleView.setText(R.string.Txt_HeartRate_State_AerobicTraining);
                this.hintView.setText("(" + this.getResources().getString(R.string.Txt_HeartRate_State_AerobicTrainingHint) + ")");
                break;
            case 3:
                this.titleView.setText(R.string.Txt_HeartRate_State_AnaerobicTraining);
                this.hintView.setText("(" + this.getResources().getString(R.string.Txt_HeartRate_State_AnaerobicTrainingHint) + ")");
                break;
            default:
        }
    }
}
