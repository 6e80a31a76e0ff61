/*
 * Shows a day's steps (mode 3) or calories (mode 4) as goal progress bars under a shared top view.
 * applyMode records the mode, picks which bars and whether the steps chart are visible, and sets
 * each bar's kind. updateStepCal then fills the top view and the bars for that stored mode,
 * drawing zeros when data is null. Any other mode leaves the bars unset and unfilled, so applyMode
 * must be called first.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.menu.healthanalysis.DailyStatsStepsView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemProgressCombo2View;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemTopView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.HealthIndexData;

public class HealthScoreStepCalView extends ClingBaseView
{
	private HealthScoreItemTopView topView;
	private TextView rangeText;
	private HealthScoreItemProgressCombo2View progressView0;
	private HealthScoreItemProgressCombo2View progressView1;
	private DailyStatsStepsView stepsChart;
	private View chartGroup;
	private View dataPart;

	/**
	 * Read by updateStepCal to choose which fields to draw; only 3 and 4 fill anything.
	 */
	private int mode;

	public HealthScoreStepCalView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		View vContent = LayoutInflater.from(context).inflate(R.layout.view_health_analysis_step_cal, this, false);

		bindViews(vContent, context, attrs);

		addView(vContent, 0);
	}

	/**
	 * 
	 * Apply mode on health score view.
	 * 
	 * @param modeValue
	 *            Mode that will be applied.
	 * @param date
	 *            Day of target date.
	 */
	public void applyMode(int modeValue, long date)
	{
		// Unlike the heart rate and sleep views, the date goes to the top view as given, not
		// trimmed to the start of the day.
		mode = modeValue;

		// Apply data on top view.
		topView.bindScoreType(modeValue, date);

		// Mode 3 shows steps, mode 4 calories.
		if (modeValue == 4)
		{
			// The second bar, burned against burned plus intake, exists only for calories.
			progressView1.setVisibility(View.VISIBLE);
		}
		else
		{
			progressView1.setVisibility(View.GONE);
		}

		if (modeValue == 3)
		{
			// The hourly steps chart is shown only for steps.
			chartGroup.setVisibility(View.VISIBLE);
		}
		else
		{
			chartGroup.setVisibility(View.GONE);
		}

		// Bar kinds are 1 for steps, and 2 and 4 for the two calorie bars; other modes call
		// setupView on neither bar.
		if (modeValue == 3)
		{
			progressView0.setupView(1);
		}
		else if (modeValue == 4)
		{
			progressView0.setupView(2);
			progressView1.setupView(4);
		}

	}

		private void bindViews(View v, Context context, AttributeSet attrs)
	{
		this.context = context;
		this.attributes = attrs;

		topView = (HealthScoreItemTopView) v.findViewById(R.id.view_health_analysis_score_step_cal_top);

		rangeText = (TextView) v.findViewById(R.id.txtv_view_health_analysis_score_step_cal_range);
		dataPart = v.findViewById(R.id.rlay_view_health_analysis_score_step_cal_data);

		// Progress views.
		progressView0 = (HealthScoreItemProgressCombo2View) v.findViewById(R.id.Pcombo_view_health_analysis_score_step_cal_range_0);
		progressView1 = (HealthScoreItemProgressCombo2View) v.findViewById(R.id.Pcombo_view_health_analysis_score_step_cal_range_1);

		stepsChart = (DailyStatsStepsView) v.findViewById(R.id.ChartView_health_analysis_score_step_cal_dailystats_Steps);
		chartGroup = v.findViewById(R.id.Rlay_health_analysis_score_step_chart_grp);

	}

	/**
	 * 
	 * Update the current steps/calories progress view.
	 * 
	 * @param healthIndexData
	 *            Health index data that will be shown.
	 * @param date
	 *            Day time stamp.
	 */
	public void updateStepCal(HealthIndexData healthIndexData, long date)
	{
		// Apply data on top view.
		topView.bindHealthSummary(healthIndexData, date);

		if (healthIndexData == null)
		{
			if (mode == 3)
			{
				// Zeros use the same builders as the data case so the format matches: plain ints
				// for steps, calorie spans for calories.
				progressView0.setNumber0(ClingCommonUtil.buildIntSpannable(0, Color.WHITE));
				progressView0.setNumber1(ClingCommonUtil.buildGrayIntSpannable(0));
				progressView0.updateProgress(0, 0);
			}
			else if (mode == 4)
			{
				progressView0.setNumber0(ClingCommonUtil.buildCaloriesSpannable(0, Color.WHITE));
				progressView0.setNumber1(ClingCommonUtil.buildGrayCaloriesSpannable(0));
				progressView0.updateProgress(0, 0);
				progressView1.setNumber0(ClingCommonUtil.buildCaloriesSpannable(0, Color.WHITE));
				progressView1.setNumber1(ClingCommonUtil.buildGrayCaloriesSpannable(0));
				progressView1.updateProgress(0, 0);
			}

		}
		else
		{
			if (mode == 3)
			{
				progressView0.setNumber0(ClingCommonUtil.buildIntSpannable(healthIndexData.mSport.mnSteps, Color.WHITE));
				progressView0.setNumber1(ClingCommonUtil.buildGrayIntSpannable(healthIndexData.mSport.mnStepGoal));
				progressView0.updateProgress(healthIndexData.mSport.mnSteps, healthIndexData.mSport.mnStepGoal);

				// The chart is pointed at the date and redrawn only when data exists; with null
				// data it keeps whatever it last drew.
				stepsChart.setDaytime(date);
				stepsChart.invalidate();
			}
			else if (mode == 4)
			{
				// First bar: intake against the calorie goal.
				progressView0.setNumber0(ClingCommonUtil.buildCaloriesSpannable(healthIndexData.mCalories.mnIntake, Color.WHITE));
				progressView0.setNumber1(ClingCommonUtil.buildGrayCaloriesSpannable(healthIndexData.mCalories.mnGoal));
				progressView0.updateProgress(healthIndexData.mCalories.mnIntake, healthIndexData.mCalories.mnGoal);

				progressView1.setNumber0(ClingCommonUtil.buildCaloriesSpannable(healthIndexData.mCalories.mnBurned, Color.WHITE));
				// The second bar's target is burned plus intake: for 500 burned and 1500 intake it
				// shows 500 of 2000, burned's share of the sum.
				progressView1.setNumber1(ClingCommonUtil.buildGrayCaloriesSpannable(healthIndexData.mCalories.mnBurned + healthIndexData.mCalories.mnIntake));

				progressView1.updateProgress(healthIndexData.mCalories.mnBurned, healthIndexData.mCalories.mnBurned + healthIndexData.mCalories.mnIntake);
			}
		}
	}

	/**
	 * 
	 * Set the title of range text view.
	 * 
	 * @param title
	 *            Text that will be shown.
	 */
	/**
	 * Shows or hides the values below the top view (a report's short share image leaves them out).
	 */
	public void setShareDataVisiblity(boolean visible)
	{
		// dataPart holds the bars below the top view; applyMode does not change its visibility.
		dataPart.setVisibility(visible ? View.VISIBLE : View.GONE);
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
