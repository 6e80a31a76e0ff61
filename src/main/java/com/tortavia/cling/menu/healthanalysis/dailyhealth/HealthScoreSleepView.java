/*
 * Shows one day's sleep detail under a shared top view. applyMode picks the mode and, for mode 2,
 * fills the total and goal panel; it then clears the progress rows by calling updateSleepScore
 * with null. Later calls to updateSleepScore fill the top view and the total text. Only in mode 2,
 * and only with data, do they also fill the four sleep numbers and the deep/light bar, scaled to
 * whole hours. sleepMode is the state shared by the two calls, so applyMode must run before
 * updateSleepScore for data to be drawn.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.charts.MainPageChartView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemProgressCombo3View;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemTopView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.util.AppState;

public class HealthScoreSleepView extends ClingBaseView
{
	private static final String TAG = "HealthScoreSleepView";

	private HealthScoreItemTopView topView;
	private TextView rangeText;
	private MainPageChartView sleepChart = null;
	private RelativeLayout chartLayout = null;
	private RelativeLayout chartContainer = null;
	private TextView totalTimeText;
	private TextView sleepGoalText;

	/**
	 * Set by applyMode and read by updateSleepScore; only mode 2 lets data reach the progress
	 * view.
	 */
	private int sleepMode;
	private HealthScoreItemProgressCombo3View progressView;

	public HealthScoreSleepView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		View vContent = LayoutInflater.from(context).inflate(R.layout.view_health_analysis_sleep, this, false);

		LogUtil.trace(TAG);

		bindViews(vContent, context, attrs);

		addView(vContent, 0);
	}

	/**
	 * 
	 * Apply mode on the layout.
	 * 
	 * @param modeValue
	 *            Mode that will be applied.
	 * @param date
	 *            Day time stamp.
	 */
	public void applyMode(int modeValue, long date)
	{
		long dayBegin = TimeUtils.getDayBegin(date);

		sleepMode = modeValue;

		// Apply data on top view.
		topView.bindScoreType(modeValue, dayBegin);

		// Mode 2 shows the sleep total and goal panel.
		if (modeValue == 2)
		{
			chartContainer.setVisibility(View.VISIBLE);

			// The summary is looked up with the raw date here, while the progress reset below uses
			// the day-begin stamp; the goal comes from the app's shared daily goal, not from the
			// summary.
			DaySummary dtdm = ClingCommonUtil.getDaySummary(date);

			// Goal and total are built with the same formatting and highlight arguments that
			// updateSleepScore uses for the total.
			SpannableStringBuilder ssb = ClingCommonUtil.buildHighlightedText(
					ClingCommonUtil.formatValueDefault(2, AppState.getInstance().dailyGoal.sleepGoal), 9,
					Color.WHITE);

			sleepGoalText.setText(ssb);
			String strTotal = ClingCommonUtil.formatValueDefault(2, dtdm.sleepTotal);
			LogUtil.debug(TAG, "Date is %s, dtdm.mSleepTotal is %d", TimeUtils.formatTimestamp(dtdm.beginTime), dtdm.sleepTotal);
			ssb = ClingCommonUtil.buildHighlightedText(strTotal, 9, Color.WHITE);

			totalTimeText.setText(ssb);

			rangeText.setVisibility(View.GONE);
			progressView.setupView(0);
		}

		// Runs in every mode: with null data it zeroes the four numbers and hides progressView and
		// chartLayout until real data arrives.
		updateSleepScore(null, dayBegin);
	}

		private void bindViews(View v, Context context, AttributeSet attrs)
	{
		this.context = context;
		this.attributes = attrs;

		topView = (HealthScoreItemTopView) v.findViewById(R.id.view_health_analysis_score_sleep_top);

		rangeText = (TextView) v.findViewById(R.id.txtv_view_health_analysis_score_sleep_range);

		chartContainer = (RelativeLayout) v.findViewById(R.id.rlay_view_health_analysis_score_sleep);

		totalTimeText = (TextView) v.findViewById(R.id.txtv_view_health_analysis_score_sleep_TotalTimeNum);

		sleepGoalText = (TextView) v.findViewById(R.id.txtv_view_health_analysis_score_sleep_SleepGoalNum);

		// Progress views.
		progressView = (HealthScoreItemProgressCombo3View) v.findViewById(R.id.Pcombo_view_health_analysis_score_sleep_range_0);

		// Charts.
		chartLayout = (RelativeLayout) v.findViewById(R.id.ChartView_Sleep_Days_Detail_layout);
		sleepChart = (MainPageChartView) v.findViewById(R.id.ChartView_Sleep_Days_Detail);
		// The chart is configured once at bind time, but chartLayout, which holds it, is hidden by
		// every updateSleepScore call that reaches its end.
		sleepChart.chartType = 2;
		sleepChart.setRetainingData(true);
		sleepChart.setTextColor(Color.BLACK);
		sleepChart.setUsingLastNightData(false);
	}

	/**
	 * 
	 * Update the current sleep progress view.
	 * 
	 * @param healthIndexData
	 *            Health index data that will be shown.
	 * @param date
	 *            Day time stamp.
	 */
	public void updateSleepScore(HealthIndexData healthIndexData, long date)
	{
		long timeStamp = TimeUtils.getDayBegin(date);

		// Apply data on top view.
		topView.bindHealthSummary(healthIndexData, timeStamp);

		DaySummary dtdm = ClingCommonUtil.getDaySummary(date);

		// The total text is rewritten on every call, even when the early return below leaves the
		// progress view untouched.
		String strTotal = ClingCommonUtil.formatValueDefault(2, dtdm.sleepTotal);
		LogUtil.debug(TAG, "Date is %s, dtdm.mSleepTotal is %d", TimeUtils.formatTimestamp(dtdm.beginTime), dtdm.sleepTotal);

		SpannableStringBuilder ssb = ClingCommonUtil.buildHighlightedText(strTotal, 9, Color.WHITE);

		totalTimeText.setText(ssb);

		// Update progress.
		if (healthIndexData == null)
		{
			LogUtil.debug(TAG, "cc");
			progressView.setNumber0(ClingCommonUtil.buildGrayDaysSpannableDefault(0));
			progressView.setNumber1(ClingCommonUtil.buildGrayDaysSpannableDefault(0));
			progressView.setNumber2(ClingCommonUtil.buildGrayDaysSpannableDefault(0));
			progressView.setNumber3(ClingCommonUtil.buildGrayDaysSpannableDefault(0));
		}
		else
		{
			// With data outside mode 2 the method stops here, so the visibility of progressView
			// and chartLayout stays as it was.
			if (sleepMode != 2)
			{
				LogUtil.debug(TAG, "bb");
				return;
			}

			LogUtil.debug(TAG, "aa");
			// Minute values are multiplied by 60 as long before formatting, in the order total,
			// goal, deep, light.
			progressView.setNumber0(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mSleep.ml64SleepTotal * 60L));
			progressView.setNumber1(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mSleep.ml64SleepGoal * 60L));
			progressView.setNumber2(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mSleep.ml64SleepDeep * 60L));
			progressView.setNumber3(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mSleep.ml64SleepLight * 60L));

			// The scale is the larger of total and goal, so a night above goal still fits on the
			// bar.
			long maxTotal = healthIndexData.mSleep.ml64SleepTotal > healthIndexData.mSleep.ml64SleepGoal ? healthIndexData.mSleep.ml64SleepTotal
					: healthIndexData.mSleep.ml64SleepGoal;
			// Round the hour scale up to a multiple of 4.
			long maxHours = maxTotal / 60;
			// Rounds up to the next multiple of 4 unless the hours are already a whole multiple:
			// 450 min gives 7 h, then 8; 480 min stays 8; 490 min gives 8 h with 10 left over,
			// then 12. Zero total and zero goal give a scale of 0.
			if (maxHours % 4 != 0 || maxTotal % 60 != 0)
			{
				maxHours = ((maxHours) / 4 + 1) * 4;
			}

			progressView.updateSleepRange(healthIndexData.mSleep.ml64SleepDeep, healthIndexData.mSleep.ml64SleepLight, maxHours);
		}

		// Reached on null data and in mode 2. Both paths hide chartLayout; progressView is shown
		// only when it has data.
		chartLayout.setVisibility(View.GONE);
		progressView.setVisibility(healthIndexData != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides the sleep total and goal panel (a report's short share image leaves it out).
	 */
	public void setRlaySleepVisiblity(boolean visible)
	{
		// chartContainer is the panel applyMode shows in mode 2, so calling this afterwards
		// overrides that choice.
		chartContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRangeTitle(String title)
	{
		// A null title is ignored and the previous text stays.
		if (title != null)
		{
			rangeText.setText(title);
		}
	}
}
