/*
 * Renders a sleep tile. The constructor inflates the tile layout, looks up its views and places a
 * 135dp sleep curve chart as the first child of the chart container. bindSleepData rebuilds the
 * title and in-bed time labels over that chart and feeds the chart minute data for a start time.
 * It then turns the chart's stage ratios into four equal-width percentage labels, recolors the
 * tile and calls updateGoalProgress. updateGoalProgress switches between a goal-reached look with
 * a rotating ring and a plain progress look, then writes the goal and total numbers. The chart
 * must stay child 0 of the container, because each bind removes every child after it.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.charts.SleepBezierView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.SleepStats;
import com.tortavia.clingsdk.util.AppState;

public class ClingMain2SleepBezierTileView extends ClingBaseView {

    private String logTag = this.getClass().getSimpleName();
    private View rootView = null;

    private View circleContainer = null;
    private ImageView circleImage = null;

    private TextView sleepNumberText = null;
    private RoundProgressBar progressBar = null;
    private TextView titleText = null;
    private RelativeLayout goalContainer = null;
    private TextView goalNumText = null;
    private TextView sportsItemNumText = null;
    private TextView sportsItemTitleText = null;
    private RelativeLayout chartContainer = null;
    private LinearLayout detailItemsLayout = null;
    private ImageView nav2DetailIcon = null;
    private TextView goalTitleText = null;
    private SleepBezierView sleepChart = null;
    private TextView sleepTimeText = null;

    private ImageView unitIcon = null;

    /**
     * Counts bindSleepData calls; it is read only in the debug log.
     */
    private int updateCount = 0;
    private long lastUpdateTime = 0;

    private final int defaultPadding = 20;
    /**
     * One instance shared by all four stage labels: zero width with weight 1 splits the row into
     * equal columns, whatever the length of each label's text.
     */
    private LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

    public ClingMain2SleepBezierTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LogUtil.trace(logTag);
        this.context = context;
        attributes = attrs;

        // With a null root the attach flag has no effect, so the inflated tree is attached by the
        // addView call below.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.view_main2_tile_sleepbezier, null, true);

        circleContainer = rootView.findViewById(R.id.Rlay_Main2_SleepBezier_Circle);
        circleImage = (ImageView) rootView.findViewById(R.id.Imgv_Main2_SleepBezier_Circle);
        sleepNumberText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SleepBezier_Number);
        progressBar = (RoundProgressBar) rootView
                .findViewById(R.id.Pbar_Main2_SleepBezier_Progressbar);
        titleText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SleepBezier_Title);
        goalContainer = (RelativeLayout) rootView.findViewById(R.id.Rlay_Main2_SleepBezier_Goal);
        goalNumText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SleepBezier_GoalNum);
        sportsItemNumText = (TextView) rootView
                .findViewById(R.id.Txtv_Main2_SleepBezier_SportsItemNum);
        sportsItemTitleText = (TextView) rootView
                .findViewById(R.id.Txtv_Main2_SleepBezier_SportsItemTitle);
        chartContainer = (RelativeLayout) rootView
                .findViewById(R.id.Rlay_Main2_SleepBezier_ItemChartViewContainer);
        detailItemsLayout = (LinearLayout) rootView
                .findViewById(R.id.Llay_Main2_SleepBezier_DetailItems);
        nav2DetailIcon = (ImageView) rootView.findViewById(R.id.Imgv_Main2_SleepBezier_Nav2Detail);
        goalTitleText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SleepBezier_GoalTitle);
        unitIcon = (ImageView) rootView
                .findViewById(R.id.Imgv_Main2HealthPanelViewUnit_VerticalNormalType);

        this.addView(rootView);
        // The container is emptied before the chart is added so that the chart is child 0, which
        // is the one child bindSleepData keeps when it clears the container.
        chartContainer.removeAllViews();

        // sleep curve chart
        sleepChart = new SleepBezierView(context);
        // A generated id lets the title label in bindSleepData anchor its RelativeLayout rules to
        // the chart.
        sleepChart.setId(generateViewId());
        int height = ClingCommonUtil.dp2px(135.0f);
        sleepChart.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height));

        // The four stage colors, in the order awake, light, middle, sound.
        sleepChart.chartLineColors = new int[]{
                getResources().getColor(R.color.sports_chart_sleep_Awake),
                getResources().getColor(R.color.sports_chart_sleep_light),
                getResources().getColor(R.color.sports_chart_sleep_middle),
                getResources().getColor(R.color.sports_chart_sleep_sound)
        };

        // Both gradient stops have alpha 0, so the tile's own background shows through the chart.
        sleepChart.backgroundGradientColors = new int[]{
                Color.argb(0, 0xff, 0xff, 0xff),
                Color.argb(0, 0xff, 0xff, 0xff)
        };

        sleepChart.setChartPadding(ClingCommonUtil.dp2px(30.0f), ClingCommonUtil.dp2px(20.0f),
                ClingCommonUtil.dp2px(10.0f), ClingCommonUtil.dp2px(20.0f));
        sleepChart.chartStrokeWidth = ClingCommonUtil.dp2px(1.0f);

        sleepChart.setEnableCycleLine(true);
        chartContainer.addView(sleepChart);
    }

    /**
     * Builds a centered white label such as "Light 35%". For that text, indexOf finds the number
     * at index 6, so only characters 6 to 7 ("35") get the 22dp size and the rest uses the 10sp
     * base size. indexOf takes the first match, so the span lands on the first place those digits
     * occur anywhere in the string.
     */
    private TextView createLevelLabel(int percent, String label) {
        TextView textLabel = new TextView(context);

        String labelString = label + " " + percent + "%";
        int percentNumStartIdx = labelString.indexOf(String.valueOf(percent));
        SpannableStringBuilder spanString = new SpannableStringBuilder(labelString);
        spanString.setSpan(new AbsoluteSizeSpan(22, true), percentNumStartIdx,
                percentNumStartIdx + String.valueOf(percent).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textLabel.setTextSize(10);
        textLabel.setTextColor(Color.WHITE);

        textLabel.setText(spanString);

        return textLabel;
    }

    /**
     * Switches the ring between two looks at the 100 percent boundary, then writes the goal and
     * current totals. Both branches show the progress bar and pass sportsPercent to it unchanged,
     * including values above 100.
     */
    public void updateGoalProgress(int sportsPercent, int tileGoal, float stepCount) {
        if (sportsPercent >= 100) {
            sleepNumberText.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.VISIBLE);

            circleImage.setImageResource(R.drawable.main_sleep_goaled_3x);

            // Clearing first drops any rotation left from an earlier call before a new one starts.
            circleImage.clearAnimation();
            // Turns the image 0 to 359 degrees about its center, once every 5000 ms at constant
            // speed and without end, until the else branch clears it.
            RotateAnimation ra = new RotateAnimation(0.0f, 359.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(5000);
            LinearInterpolator li = new LinearInterpolator();
            ra.setInterpolator(li);
            ra.setRepeatCount(Animation.INFINITE);


            circleImage.startAnimation(ra);
            circleContainer.setVisibility(View.VISIBLE);

            unitIcon.setVisibility(View.GONE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(sportsPercent);
        } else {
            // clean rotate animation
            circleImage.clearAnimation();
            sleepNumberText.setVisibility(View.GONE);
            circleImage.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the ring's space in the layout, so the tile does
            // not shift when the goal state changes.
            circleContainer.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(sportsPercent);
            unitIcon.setVisibility(View.VISIBLE);
        }

        SpannableStringBuilder spanStr;
        int targetNumTextSize = 9;

        // The goal is formatted with formatDecimal(2, ...) at size 9; the current value below uses
        // size 12, three larger.
        String goalNumString = ClingCommonUtil.formatDecimal(2, (double) tileGoal);
        spanStr = ClingCommonUtil.buildSizedSpan(goalNumString, targetNumTextSize, -1);
        goalNumText.setText(spanStr);

        String sportItemNumString = ClingCommonUtil.formatDecimal(2, stepCount);
        spanStr = ClingCommonUtil.buildSizedSpan(sportItemNumString, targetNumTextSize + 3, -1);
        sportsItemNumText.setText(spanStr);
    }

    /**
     * Rebuilds the chart overlay and stage labels for the sleep that starts at starttime, then
     * hands percent, goal and totalMin to updateGoalProgress. totalMin arrives there as its
     * stepCount argument and is shown in the total field.
     */
    public void bindSleepData(long starttime, int percent, int goal, int totalMin) {
        LogUtil.debug(logTag, "count is " + ++updateCount);

        LogUtil.debug(logTag, "mRlayChartContainer childcount is " + chartContainer.getChildCount());

        // A new title label is made on every call; the removeViews call below discards the
        // previous call's labels so they do not pile up.
        TextView sleepTitleText = new TextView(context);
        sleepTitleText.setId(generateViewId());
        sleepTitleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
        String sleepTitle = getResources().getString(R.string.Text_TileSleep_LastNightSleepCycles);
        sleepTitleText.setText(sleepTitle);
        sleepTitleText.setGravity(Gravity.CENTER_VERTICAL);
        sleepTitleText.setTextSize(14);
        RelativeLayout.LayoutParams sleepTitleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                ClingCommonUtil.dp2px(20.0f));
        // Anchored to the chart's top-left corner and moved 30dp to the right.
        sleepTitleViewParams.addRule(RelativeLayout.ALIGN_TOP, sleepChart.getId());
        sleepTitleViewParams.addRule(RelativeLayout.ALIGN_LEFT, sleepChart.getId());
        sleepTitleViewParams.leftMargin = ClingCommonUtil.dp2px(30.0f);
        sleepTitleText.setLayoutParams(sleepTitleViewParams);
        // Removes every child after index 0 and keeps only the chart the constructor placed there.
        // The constructor leaves the container holding that chart, so the count passed here is not
        // negative.
        chartContainer.removeViews(1, chartContainer.getChildCount() - 1);
        chartContainer.addView(sleepTitleText);

        sleepChart.setEnableCycleLine(true);
        sleepChart.setEnableSleepEntry(true);
        sleepChart.setEnableBestAwakeRegion(false);

        sleepChart.setUserProfile(AppState.getInstance().getCachedUserInfo());
        // The chart's in-bed time and sleepResult are read further down, only after setData and
        // refresh have run on this call's data.
        sleepChart.setData(SleepStats.getSleepMinuteData(starttime));

        sleepChart.refresh();

        TextView sleepCycleTimeText = new TextView(context);
        sleepCycleTimeText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
        // A negative in-bed value is clamped to 0 before formatting.
        String strSleepTotalTime = ClingCommonUtil.formatDuration(sleepChart.getInBedTimeNum() > 0 ? sleepChart.getInBedTimeNum() : 0,
                -1);
        sleepCycleTimeText.setText(strSleepTotalTime);
        sleepCycleTimeText.setGravity(Gravity.CENTER_VERTICAL);
        sleepCycleTimeText.setTextSize(14);
        RelativeLayout.LayoutParams sleepCycleTimeTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                ClingCommonUtil.dp2px(20.0f));
        // Sits on the title's line, 5dp to its right, which is why the title needs a generated id.
        sleepCycleTimeTextParams.addRule(RelativeLayout.ALIGN_TOP, sleepTitleText.getId());
        sleepCycleTimeTextParams.addRule(RelativeLayout.RIGHT_OF, sleepTitleText.getId());
        sleepCycleTimeTextParams.leftMargin = ClingCommonUtil.dp2px(5.0f);
        sleepCycleTimeText.setLayoutParams(sleepCycleTimeTextParams);
        chartContainer.addView(sleepCycleTimeText);

        // When sleepResult is null, the labels from the previous call stay in place, because the row
        // is cleared only here.
        if (sleepChart.sleepResult != null) {
            detailItemsLayout.removeAllViews();

            // sleep item visualize
            int sleepLightPercent = (int) (sleepChart.sleepResult.lightRatio * 100);
            int sleepMiddlePercent = (int) (sleepChart.sleepResult.midRatio * 100);
            int sleepAwakePercent = (int) (sleepChart.sleepResult.awakeRatio * 100);
            int sleepPro = sleepLightPercent + sleepAwakePercent + sleepMiddlePercent;
            int sleepSoundPercent = 100 - sleepPro;

            // The labels are added in the same order as the chart colors: awake, light, middle,
            // sound.
            TextView tvAwake = createLevelLabel(sleepAwakePercent, getResources().getString(R.string.TEXT_SLEEPLEVEL_AWAKE));
            detailItemsLayout.addView(tvAwake, childLayoutParams);
            TextView tvLight = createLevelLabel(sleepLightPercent, getResources().getString(R.string.TEXT_SLEEPLEVEL_LIGHT));
            detailItemsLayout.addView(tvLight, childLayoutParams);
            TextView tvMid = createLevelLabel(sleepMiddlePercent, getResources().getString(R.string.TEXT_SLEEPLEVEL_MID));
            detailItemsLayout.addView(tvMid, childLayoutParams);
            TextView tvSound = createLevelLabel(sleepSoundPercent, getResources().getString(R.string.TEXT_SLEEPLEVEL_SOUND));
            detailItemsLayout.addView(tvSound, childLayoutParams);
        } else {
            LogUtil.debug(logTag, "Bezier viewSleep.mSP == null");
        }

        // The ring and every text on the tile take the single sleep color on each bind.
        progressBar.setCricleProgressColor(getResources().getColor(
                R.color.tortavia_main2_sportItem_sleep));
        progressBar.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
        sleepNumberText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
        titleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));

        titleText.setText(getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_Sleep));

        goalContainer.setVisibility(View.VISIBLE);
        sportsItemNumText.setTextColor(getResources().getColor(
                R.color.tortavia_main2_sportItem_sleep));
        sportsItemTitleText.setTextColor(getResources().getColor(
                R.color.tortavia_main2_sportItem_sleep));

        sportsItemTitleText.setText(String.format(
                "%s: ",
                getResources().getString(R.string.TEXT_TOTAL)));

        goalTitleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
        goalNumText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));

        // percent chooses the ring look, goal fills the goal field and totalMin fills the total
        // field.
        updateGoalProgress(percent, goal, totalMin);

    }
}
