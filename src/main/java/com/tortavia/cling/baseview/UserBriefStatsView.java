/*
 * Compound view whose bindStats fills the four inflated text views from a UserProfile2. bindStats
 * must be called after construction, and the texts stay as the layout defines them until then.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.UserProfile2;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows the sign-up date, the days since then, total steps and total distance
 * for one user profile.
 */
public class UserBriefStatsView extends ClingBaseView {

    private TextView startDateText = null;
    private TextView daysText = null;
    private TextView stepsText = null;
    private TextView distanceText = null;

    public UserBriefStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, then added as this view's child below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_user_home_subpage, null, true);
        this.startDateText = (TextView) rootView.findViewById(R.id.USER_HOME_SUBPAGE_TOP_START_DATE);
        this.daysText = (TextView) rootView.findViewById(R.id.USER_HOME_SUBPAGE_TOP_TXTV_DAYS_NUM);
        this.stepsText = (TextView) rootView.findViewById(R.id.USER_HOME_SUBPAGE_TOP_TXTV_STEPS_NUM);
        this.distanceText = (TextView) rootView.findViewById(R.id.USER_HOME_SUBPAGE_TOP_TXTV_DISTANCE_NUM);

        this.addView(rootView);
    }

    public void bindStats(UserProfile2 ui){
        // Locale.US keeps the yyyy/MM/dd digits ASCII whatever the device locale.
        String date = TimeUtils.formatDate(ui.signUpTime, new SimpleDateFormat("yyyy/MM/dd", Locale.US));
        // The string resource takes the formatted date as its one format argument, and context is
        // the field inherited from ClingBaseView.
        String start_from = String.format(context.getString(StringResources.dateSignupRes), date);
        this.startDateText.setText(start_from);
        // signUpTime is subtracted from the current seconds, so the helper receives elapsed
        // seconds since sign-up, not a day count.
        this.daysText.setText(ClingCommonUtil.buildGrayDaysSpannable(TimeUtils.getCurrentSeconds() - ui.signUpTime));
        this.stepsText.setText(ClingCommonUtil.buildGrayIntSpannable(ui.totalSteps));
        this.distanceText.setText(ClingCommonUtil.buildGraySpeedSpannable(ui.totalDistance));
    }

}
