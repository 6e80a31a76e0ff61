/*
 * Shows a two-metric row with one progress bar and five axis labels beneath it, inflated from a
 * layout into this view group. The constructor binds every child in initViews before attaching the
 * layout, and all setters rely on those fields. setupView picks the titles, the first title's
 * color and the bar drawable from a type. updateProgress then fills the bar and rewrites the axis
 * labels, and setNumber0 and setNumber1 supply the figures.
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

public class HealthScoreItemProgressCombo2View extends ClingBaseView {

    private TextView numberText0;
    private TextView titleText0;
    private TextView numberText1;

    private TextView titleText1;
    private ProgressBar progressBar;
    private TextView xValueText0;
    private TextView xValueText1;
    private TextView xValueText2;
    private TextView xValueText3;
    private TextView xValueText4;

    public HealthScoreItemProgressCombo2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated unattached with its layout's size, so the view is added here at index 0.
        View view = inflater.inflate(R.layout.view_health_analysis_progress_combo2, this,
                false);

        this.initViews(view, context, attrs);

        this.addView(view, 0);
    }

    /**
     * Maps an index to a localized string: 0 and 1 give the steps and goal titles, 2 and 3 the
     * exercise pair, and 4 and 5 the metabolism and total-calories pair. Any other index falls
     * through the switch and returns an empty string.
     */
    private String getTitleString(int type) {
        String txtRet = "";
        switch (type) {
            case 0:
                txtRet = this.getResources().getString(R.string.TEXT_STEPS);
                break;
            case 1:
                txtRet = this.getResources().getString(R.string.TEXT_GOAL);
                break;
            case 2:
                txtRet = this.getResources().getString(R.string.TEXT_EXERCISE);
                break;
            case 3:
                txtRet = this.getResources().getString(R.string.TEXT_EXERCISE_GOAL);
                break;
            case 4:
                txtRet = this.getResources().getString(R.string.TEXT_METABOLISM);
                break;
            case 5:
                txtRet = this.getResources().getString(R.string.TEXT_TOTAL_CALORIES);
                break;
        }
        return txtRet;
    }

    /**
     * Types 0 and 1 share one gradient and types 2 through 5 share another. Any other type returns
     * null, which setupView passes straight to the bar.
     */
    private Drawable getProgressDrawable(int type) {
        Drawable nDrawable = null;
        switch (type) {
            case 0:
            case 1:
                nDrawable = getResources().getDrawable(R.drawable.gradient_health_heart_light);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                nDrawable = getResources().getDrawable(R.drawable.gradient_health_cal_sport);
                break;

        }
        return nDrawable;
    }

    /**
     * Turns value into a percentage of range and labels the axis at 0, a quarter, a half, three
     * quarters and the full range, all with int division. For example, value 3000 and range 8000
     * give 300000 / 8000 = 37, with labels 0, 2000, 4000, 6000 and 8000. A range of 10 gives
     * labels 0, 2, 5, 7 and 10.
     */
    public void updateProgress(int value, int range) {
        int midValue = range / 2;
        int quarterValue = range / 4;

        int maxValue = (range) * 3 / 4;

        int nProgress = 0;

        // A zero or negative range leaves progress at 0 and avoids dividing by zero. value * 100
        // is computed in int, so a value above Integer.MAX_VALUE / 100 wraps before the division.
        if (range > 0) {
            nProgress = value * 100 / range;
        }
        // Only the upper end is clamped, so a negative value reaches the bar unchanged.
        if (nProgress > 100) {
            nProgress = 100;
        }

        this.progressBar.setProgress(nProgress);

        this.xValueText0.setText(String.valueOf(0));

        // Without a positive range the three middle labels are blanked, but the end labels still
        // show 0 and the range itself.
        if (range > 0) {
            this.xValueText1.setText(String.valueOf(quarterValue));
            this.xValueText2.setText(String.valueOf(midValue));
            this.xValueText3.setText(String.valueOf(maxValue));
        } else {
            this.xValueText1.setText("");
            this.xValueText2.setText("");
            this.xValueText3.setText("");
        }

        this.xValueText4.setText(String.valueOf(range));

    }

    /**
     * Children are looked up in the inflated view rather than in this, because the constructor
     * attaches that view only after this method returns.
     */
    protected void initViews(View view, Context context, AttributeSet attrs) {

        this.context = context;
        this.attributes = attrs;

        this.titleText0 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_title0);
        this.numberText0 =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_number0);

        this.titleText1 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_title1);
        this.numberText1 =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_number1);


        this.progressBar =
                (ProgressBar) view.findViewById(R.id.PBar_health_analysis_progress_combo2_item_bar);

        this.xValueText0 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_xvalue_0);
        this.xValueText1 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_xvalue_1);

        this.xValueText2 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_xvalue_2);

        this.xValueText3 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_xvalue_3);
        this.xValueText4 = (TextView) view.findViewById(R.id.Txtv_health_analysis_progress_combo2_xvalue_4);

    }

    public void setNumber0(SpannableStringBuilder numberString) {
        this.numberText0.setText(numberString);
    }

    public void setNumber1(SpannableStringBuilder numberString) {
        this.numberText1.setText(numberString);
    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressBar.setProgressDrawable(drawable);
    }

    public void setTitle0(String title) {
        this.titleText0.setText(title);

    }

    public void setTitle1(String title) {
        this.titleText1.setText(title);
    }

    /**
     * Each pair of types selects the same two titles: 0 or 1 shows titles 0 and 1, 2 or 3 shows
     * titles 2 and 3, and 4 or 5 shows titles 4 and 5. The drawable instead follows
     * getProgressDrawable's grouping of 0–1 and 2–5. A type outside 0–5 leaves the titles
     * unchanged.
     */
    public void setupView(int type) {
        int titleTextColor = 0;
        switch (type) {
            case 0:
            case 1:
                this.setTitle0(this.getTitleString(0));
                titleTextColor = ClingCommonUtil.getSportItemColor(3);
                this.setTitle1(this.getTitleString(1));
                break;
            case 2:
            case 3:
                this.setTitle0(this.getTitleString(2));
                titleTextColor = ClingCommonUtil.getSportItemColor(4);
                this.setTitle1(this.getTitleString(3));
                break;
            case 4:

            case 5:
                this.setTitle0(this.getTitleString(4));
                titleTextColor = ClingCommonUtil.getSportItemColor(4);
                this.setTitle1(this.getTitleString(5));
                break;
        }

        // The color stays 0 when no case matched, and then the first title and number keep their
        // current color. The second title is not recolored in any case.
        if (titleTextColor != 0) {
            this.titleText0.setTextColor(titleTextColor);

            this.numberText0.setTextColor(titleTextColor);
        }
        Drawable drawable = this.getProgressDrawable(type);
        this.setProgressDrawable(drawable);

    }
}
