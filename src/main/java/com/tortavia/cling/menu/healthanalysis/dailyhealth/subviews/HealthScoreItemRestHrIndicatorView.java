/*
 * Shows the resting heart rate as one styled text inflated from its own layout. The constructor
 * binds the text view before attaching the layout. Each setRestHr call formats the value through
 * ClingCommonUtil.buildHeartRateSpannable and replaces the whole text.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.ClingCommonUtil;

public class HealthScoreItemRestHrIndicatorView extends ClingBaseView {

    private TextView restHrText;

    public HealthScoreItemRestHrIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_health_analysis_heartrate_rest_section, this,
                false);

        this.initViews(view, context, attrs);

        this.addView(view, 0);
    }

    protected void initViews(View view, Context context, AttributeSet attrs) {

        this.context = context;
        this.attributes = attrs;

        this.restHrText =
                (TextView) view.findViewById(R.id.Txtv_health_analysis_heartrate_rest_score);

    }

    /**
     * The formatter receives -1 as its second argument on every call, and the spannable it returns
     * goes straight to the text view.
     */
    public void setRestHr(int restHr) {

        SpannableStringBuilder heartRateBuilder =
                ClingCommonUtil.buildHeartRateSpannable(restHr, -1);
        this.restHrText.setText(heartRateBuilder);
    }

}
