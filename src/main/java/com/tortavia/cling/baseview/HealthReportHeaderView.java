/*
 * Header for a health report that switches its icon, title, number color and assessment rows to
 * one of five indicators. The constructor inflates the layout, keeps references to its parts and
 * saves the first assessment title's layout text. The setup methods other than heart rate restore
 * that saved title. setupViewsByType picks a setup method by type: 0 heart rate, 1 temperature, 2
 * sleep, 3 step, 4 calories. Every setup sets the icon, title, number color, number, first
 * assessment title and the second row's visibility, so the header can be switched between types in
 * any order.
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

/**
 * Header view of the health report, set up for one indicator type.
 */
public class HealthReportHeaderView extends RelativeLayout {
    /**
     * Passed to LogUtil.enableTag in the constructor.
     */
    private String logTag = HealthReportHeaderView.class.getSimpleName();
    protected Context context;
    protected AttributeSet attributes;
    private View rootView = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView numeratorView = null;
    /**
     * The first assessment row is shown for every type; only its title changes between heart rate
     * and the others.
     */
    private TextView assess01TitleView = null;
    private TextView assess01ContentView = null;
    /**
     * Layout text of the first assessment title, kept so that setups after a heart rate setup can
     * undo its rest title.
     */
    private CharSequence assess01DefaultTitle = null;
    private TextView assess02TitleView = null;
    private TextView assess02ContentView = null;

    /**
     * Instantiates a new health report header view.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public HealthReportHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);
        this.context = context;
        this.attributes = attrs;
        // Inflated without a parent, so the attach flag has no effect; addView at the end of the
        // constructor attaches the tree.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_healthreport_headerview, null, true);
        this.iconView = this.rootView.findViewById(R.id.Imgv_HealthReport_ItemIcon);
        this.titleView = this.rootView.findViewById(R.id.Txtv_HealthReport_ItemTitle);
        this.numeratorView = this.rootView.findViewById(R.id.Txtv_HealthReport_ItemNumerator);
        this.assess01TitleView = this.rootView.findViewById(R.id.Txtv_HealthReport_HealthAssess01Title);
        // Read right after lookup, before any setup method runs, so it holds the text from the
        // layout.
        this.assess01DefaultTitle = this.assess01TitleView.getText();
        this.assess01ContentView = this.rootView.findViewById(R.id.Txtv_HealthReport_HealthAssess01Content);
        this.assess02TitleView = this.rootView.findViewById(R.id.Txtv_HealthReport_HealthAssess02Title);
        this.assess02ContentView = this.rootView.findViewById(R.id.Txtv_HealthReport_HealthAssess02Content);
        this.addView(rootView);
    }

    /**
     * Sets up the heartrate view of the headerview.
     */
    private void setupHeartRateView() {
        this.iconView.setBackgroundResource(R.drawable.health_heart_01_2x);
        this.titleView.setText(R.string.Txtv_HealthReport_HealthScoreHR);
        // Each type takes its own color resource for the number.
        this.numeratorView.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
        // The number starts at 0 for every type, since the setup methods take no value.
        this.numeratorView.setText(String.valueOf(0));
        this.assess01TitleView.setText(R.string.Txtv_HealthReport_HealthAssessHR_Rest);
        // Heart rate is the only type that shows the second assessment row; the other four setups
        // hide both of its views.
        this.assess02TitleView.setVisibility(View.VISIBLE);
        this.assess02TitleView.setText(R.string.Txtv_HealthReport_HealthAssessHR_Sport);
        this.assess02ContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the temperature view of the headerview.
     */
    private void setupTemperatureView() {
        this.iconView.setBackgroundResource(R.drawable.health_temperature_01_2x);
        this.titleView.setText(R.string.Txtv_HealthReport_HealthScoreST);
        this.numeratorView.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
        this.numeratorView.setText(String.valueOf(0));
        // Restores the title saved in the constructor, replacing the heart rate rest title if that
        // type was set up before.
        this.assess01TitleView.setText(this.assess01DefaultTitle);
        this.assess02TitleView.setVisibility(View.GONE);
        this.assess02ContentView.setVisibility(View.GONE);
    }

    /**
     * Sets up the sleep view of the headerview.
     */
    private void setupSleepView() {
        this.iconView.setBackgroundResource(R.drawable.health_sleep_01_2x);
        this.titleView.setText(R.string.Txtv_HealthReport_HealthScoreSleep);
        this.numeratorView.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
        this.assess01TitleView.setText(this.assess01DefaultTitle);
        this.numeratorView.setText(String.valueOf(0));
        this.assess02TitleView.setVisibility(View.GONE);
        this.assess02ContentView.setVisibility(View.GONE);
    }

    /**
     * Sets up the step view of the headerview.
     */
    private void setupStepView() {
        this.iconView.setBackgroundResource(R.drawable.health_steps_01_2x);
        this.titleView.setText(R.string.Txtv_HealthReport_HealthScoreStep);
        this.numeratorView.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
        this.assess01TitleView.setText(this.assess01DefaultTitle);
        this.numeratorView.setText(String.valueOf(0));

        this.assess02TitleView.setVisibility(View.GONE);
        this.assess02ContentView.setVisibility(View.GONE);
    }

    /**
     * Sets up the calories view of the headerview.
     */
    private void setupCaloriesView() {
        this.iconView.setBackgroundResource(R.drawable.health_calories_01_2x);
        this.titleView.setText(R.string.Txtv_HealthReport_HealthScoreCal);
        this.numeratorView.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
        this.assess01TitleView.setText(this.assess01DefaultTitle);
        this.numeratorView.setText(String.valueOf(0));
        this.assess02TitleView.setVisibility(View.GONE);
        this.assess02ContentView.setVisibility(View.GONE);
    }

    /**
     * Setup views by corresponding type.
     *
     * @param nType the type
     */
    public void setupViewsByType(int nType) {
        // Types outside 0 to 4 reach the empty default and leave the header as it was.
        switch (nType) {
            case 0:
                setupHeartRateView();
                break;
            case 1:
                setupTemperatureView();
                break;
            case 2:
                setupSleepView();
                break;
            case 3:
                setupStepView();
                break;
            case 4:
                setupCaloriesView();
                break;
            default:
        }
    }

}
