/*
 * Shows a sleep breakdown with two progress bars, four title and number pairs, and five axis
 * labels, inflated from a layout and bound in initViews before it is attached. updateSleepRange
 * decides which sleep time goes on which bar, swaps both bar drawables to match, and relabels the
 * axis from the range. setupView sets the titles for type 0 and then always resets the bars and
 * labels through updateSleepRange(0, 0, 8). Progress and number setters therefore only last if
 * they are called after setupView.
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

public class HealthScoreItemProgressCombo3View extends ClingBaseView {

    private TextView numberText0;
    private TextView titleText0;
    private View xValueGroup;
    private TextView numberText1;

    private TextView numberText2;
    private TextView numberText3;
    private TextView titleText1;
    private TextView titleText2;
    private TextView titleText3;
    private ProgressBar progressBgBar;

    private ProgressBar progressFgBar;
    private TextView xValueText0;
    private TextView xValueText1;
    private TextView xValueText2;
    private TextView xValueText3;
    private TextView xValueText4;

    public HealthScoreItemProgressCombo3View(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_health_analysis_progress_combo3, this,
                false);

        this.initViews(view, context, attrs);

        this.addView(view, 0);
    }

    /**
     * The drawable pair and the bar assignment follow the same comparison. The larger of the two
     * times sets the background bar's progress and the smaller sets the foreground bar's, and
     * equal times take the else branch. Example: light 300, deep 120 and nTotalTH 8 give a divisor
     * of 480. That puts 30000 / 480 = 62 on the background bar and 12000 / 480 = 25 on the
     * foreground bar.
     */
    public void updateSleepRange(long nLightSleepTime, long nDeepSleepTime, long nTotalTH) {
        int bgDrawable;
        int fgDrawable;

        if (nLightSleepTime > nDeepSleepTime) {
            bgDrawable = R.drawable.health_analysis_sleep_deep_bg;
            fgDrawable = R.drawable.health_analysis_sleep_light_fg;
        } else {
            bgDrawable = R.drawable.health_analysis_sleep_light_bg;
            fgDrawable = R.drawable.health_analysis_sleep_deep_fg;
        }

        this.setProgressBgDrawable(bgDrawable);
        this.setProgressFgDrawable(fgDrawable);

        int lightProgress = 0;
        int deepProgress = 0;
        // A total of zero or less leaves both bars at 0 and avoids a division by zero. The long
        // results are cast to int without clamping, so times beyond the scaled total give progress
        // above 100.
        if (nTotalTH > 0) {
            // the range is scaled by 60 before the sleep times are put against it
            long totalMinutes = 60 * nTotalTH;
            lightProgress = (int) (nLightSleepTime * 100 / totalMinutes);
            deepProgress = (int) (100 * nDeepSleepTime / totalMinutes);
        }

        if (nLightSleepTime > nDeepSleepTime) {
            this.setProgressBg(lightProgress);
            this.setProgressFg(deepProgress);
        } else {
            this.setProgressBg(deepProgress);
            this.setProgressFg(lightProgress);
        }

        // The axis labels use nTotalTH unscaled, with long division. A total of 8 gives 0, 2, 4, 6
        // and 8, and a total of 10 gives 0, 2, 5, 7 and 10.
        this.xValueText0.setText(String.valueOf(0));

        this.xValueText1.setText(String.valueOf(nTotalTH / 4));

        this.xValueText2.setText(String.valueOf(nTotalTH / 2));

        long maxValue = (nTotalTH) * 3 / 4;
        this.xValueText3.setText(String.valueOf(maxValue));

        this.xValueText4.setText(String.valueOf(nTotalTH));

    }

    /**
     * Children are looked up in the inflated view because it is attached only after this method
     * returns. The label group is kept so that setupView can hide the whole axis at once.
     */
    protected void initViews(View view, Context context, AttributeSet attrs) {

        this.context = context;
        this.attributes = attrs;
        this.titleText0 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_title0);
        this.numberText0 =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_number0);

        this.titleText1 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_title1);
        this.numberText1 =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_number1);

        this.titleText2 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_title2);
        this.numberText2 =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_number2);

        this.titleText3 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_title3);
        this.numberText3 =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_number3);

        this.progressBgBar =
                (ProgressBar) view.findViewById(R.id.PBar_health_analysis_progress_combo3_item_bar0);

        this.progressFgBar =
                (ProgressBar) view.findViewById(R.id.PBar_health_analysis_progress_combo3_item_bar1);

        this.xValueGroup =
                view.findViewById(R.id.Rlay_health_analysis_progress_combo3_xvalue_grp);

        this.xValueText0 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_xvalue_0);
        this.xValueText1 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_xvalue_1);
        this.xValueText2 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_xvalue_2);
        this.xValueText3 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_xvalue_3);
        this.xValueText4 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo3_xvalue_4);

    }

    public void setNumber0(SpannableStringBuilder numberString) {
        this.numberText0.setText(numberString);
    }

    public void setNumber1(SpannableStringBuilder numberString) {
        this.numberText1.setText(numberString);
    }

    public void setNumber2(SpannableStringBuilder numberString) {
        this.numberText2.setText(numberString);
    }

    public void setNumber3(SpannableStringBuilder numberString) {
        this.numberText3.setText(numberString);
    }

    public void setProgressBg(int progress) {
        this.progressBgBar.setProgress(progress);

    }

    /**
     * A resource id of 0 or below is ignored and leaves the bar's current drawable in place. The
     * Drawable-taking setters apply their argument with no such check.
     */
    public void setProgressBgDrawable(int res) {
        if (res > 0) {
            this.progressBgBar.setProgressDrawable(getResources().getDrawable(res));
        }
    }

    public void setProgressDrawableBg(Drawable drawable) {
        this.progressBgBar.setProgressDrawable(drawable);
    }

    public void setProgressDrawableFg(Drawable drawable) {
        this.progressFgBar.setProgressDrawable(drawable);
    }

    public void setProgressFg(int progress) {
        this.progressFgBar.setProgress(progress);
    }

    /**
     * Applies the same positive-id guard as the background variant, but to the foreground bar.
     */
    public void setProgressFgDrawable(int res) {
        if (res > 0) {
            this.progressFgBar.setProgressDrawable(getResources().getDrawable(res));
        }
    }

    /**
     * Only type 0 shows the axis labels and writes the four titles. Any other type hides the label
     * group and leaves the titles as they were. The closing reset with 0, 0 and 8 takes the
     * equal-times branch, so both bars show 0 with the light background and deep foreground
     * drawables, and the labels read 0, 2, 4, 6 and 8.
     */
    public void setupView(int type) {

        switch (type) {
            case 0:
                this.xValueGroup.setVisibility(View.VISIBLE);
                this.titleText0.setText(R.string.Text_Health_Analysis_Sleep_Range_Title0);
                this.titleText1.setText(R.string.Text_Health_Analysis_Sleep_Range_Title1);
                this.titleText2.setText(R.string.Text_Health_Analysis_Sleep_Range_Title2);
                this.titleText3.setText(R.string.Text_Health_Analysis_Sleep_Range_Title3);
                break;
            default:
                this.xValueGroup.setVisibility(View.GONE);
                break;
        }
        this.updateSleepRange(0, 0, 8);
    }
}
