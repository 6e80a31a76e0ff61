package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemProgressComboView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemRestHrIndicatorView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews.HealthScoreItemTopView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.HealthIndexData;

/**
 * Shows time spent in each heart rate or temperature range. applyMode must run before updateScore,
 * because updateScore picks its branch from scoreMode.
 */
public class HealthScoreHrTempView extends ClingBaseView
{
	private HealthScoreItemTopView topView;
	private HealthScoreItemRestHrIndicatorView restHrIndicator;
	private TextView rangeText;
	private HealthScoreItemProgressComboView range0View;
	private HealthScoreItemProgressComboView range1View;
	private HealthScoreItemProgressComboView range2View;
	private HealthScoreItemProgressComboView range3View;
	private View dataPart;

	private int scoreMode;

	public HealthScoreHrTempView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The content keeps its layout's size (the whole page) and is added at index 0, so it comes
		// first in child order.
		View vContent = LayoutInflater.from(context).inflate(R.layout.view_health_analysis_hr_temp, this, false);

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
		// Read later by updateScore. It stays 0 until applyMode is called.
		scoreMode = modeValue;

		long dayBegin = TimeUtils.getDayBegin(date);

		// Mode 0 shows four heart rate ranges, other modes three temperature ranges.
		if (modeValue == 0)
		{
			range3View.setVisibility(View.VISIBLE);
			restHrIndicator.setVisibility(View.VISIBLE);

			// Set title for datas
			range0View.setupView(0);
			range1View.setupView(1);
			range2View.setupView(2);
			range3View.setupView(3);
		}
		else
		{
			// range3View is hidden in non-zero modes, but updateScore still zeroes its progress
			// when data is null.
			range3View.setVisibility(View.GONE);
			restHrIndicator.setVisibility(View.GONE);

			// Set title for datas
			range0View.setupView(4);
			range1View.setupView(5);
			range2View.setupView(6);
		}

		// Apply data on top view.
		topView.bindScoreType(modeValue, dayBegin);
	}

		private void bindViews(View v, Context context, AttributeSet attrs)
	{
		this.context = context;
		this.attributes = attrs;

		topView = (HealthScoreItemTopView) v.findViewById(R.id.view_health_analysis_score_hr_temp_top);

		restHrIndicator = (HealthScoreItemRestHrIndicatorView) v.findViewById(R.id.view_health_analysis_score_hr_temp_indicator);

		rangeText = (TextView) v.findViewById(R.id.txtv_view_health_analysis_score_hr_temp_range);
		dataPart = v.findViewById(R.id.rlay_view_health_analysis_score_hr_temp_data);

		// Initial range views.
		range0View = (HealthScoreItemProgressComboView) v.findViewById(R.id.Pcombo_view_health_analysis_score_hr_temp_range_0);
		range1View = (HealthScoreItemProgressComboView) v.findViewById(R.id.Pcombo_view_health_analysis_score_hr_temp_range_1);
		range2View = (HealthScoreItemProgressComboView) v.findViewById(R.id.Pcombo_view_health_analysis_score_hr_temp_range_2);
		range3View = (HealthScoreItemProgressComboView) v.findViewById(R.id.Pcombo_view_health_analysis_score_hr_temp_range_3);
	}

	/**
	 * 
	 * Update the current hr/temp progress view.
	 * 
	 * @param healthIndexData
	 *            Health index data that will be shown.
	 * @param date
	 *            Day time stamp.
	 */
	public void updateScore(HealthIndexData healthIndexData, long date)
	{
		// Set date to beginning.
		long timeStamp = TimeUtils.getDayBegin(date);

		// Apply data on top view.
		topView.bindHealthSummary(healthIndexData, timeStamp);

		if (healthIndexData == null)
		{
			// Null data zeroes the progress bars and the rest heart rate pointer. Range numbers
			// keep their previous text.
			restHrIndicator.setRestHr(0);

			// Draw progress percentage.
			range0View.setProgress(0);
			range1View.setProgress(0);
			range2View.setProgress(0);

			// Only Heart Rate has a fourth range.
			range3View.setProgress(0);
		}
		else
		{
			if (scoreMode == 0)
			{
				// Draw rest heart rate position pointer.
				restHrIndicator.setRestHr(healthIndexData.mHeartRate.mnHr);

				// Largest range time, at least 1.
				int maxtime;
				// The bars are scaled to the largest range, not to the total. Example: times 10,
				// 40, 20, 0 give maxtime 40, so the bars read 25, 100, 50, 0.
				if (healthIndexData.mHeartRate.mnHrMinBase > healthIndexData.mHeartRate.mnHrMinFat)
				{
					maxtime = healthIndexData.mHeartRate.mnHrMinBase;
				}
				else
				{
					maxtime = healthIndexData.mHeartRate.mnHrMinFat;
				}
				if (maxtime <= healthIndexData.mHeartRate.mnHrMinSport)
				{
					maxtime = healthIndexData.mHeartRate.mnHrMinSport;
				}
				if (maxtime <= healthIndexData.mHeartRate.mnHrMinMax)
				{
					maxtime = healthIndexData.mHeartRate.mnHrMinMax;
				}
				// The floor of 1 prevents division by zero when every range time is 0 or negative.
				if (maxtime < 1)
				{
					maxtime = 1;
				}

				// Draw durations.
				range0View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mHeartRate.mnHrMinBase * 60));
				range1View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mHeartRate.mnHrMinFat * 60));
				range2View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mHeartRate.mnHrMinSport * 60));
				range3View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault(healthIndexData.mHeartRate.mnHrMinMax * 60));

				// Integer division truncates, so 1 * 100 / 3 shows 33.
				range0View.setProgress(healthIndexData.mHeartRate.mnHrMinBase * 100 / maxtime);
				range1View.setProgress(healthIndexData.mHeartRate.mnHrMinFat * 100 / maxtime);
				range2View.setProgress(healthIndexData.mHeartRate.mnHrMinSport * 100 / maxtime);
				range3View.setProgress(healthIndexData.mHeartRate.mnHrMinMax * 100 / maxtime);
			}
			else if (scoreMode == 1)
			{
				// Mode 1 ignores the contents of healthIndexData and reads durations for the day
				// start from the database, one query per band.
				ClingDatabase db = ClingDatabase.getInstance();
				float low = db.getSkinTempDurationDay(timeStamp, 10.0, 30.0);
				float mid = db.getSkinTempDurationDay(timeStamp, 30.0, 35.0);
				float hig = db.getSkinTempDurationDay(timeStamp, 35.0, 50.0);

				float maxVal = low > mid ? low : mid;
				maxVal = maxVal < hig ? hig : maxVal;

				// The floor of 1 prevents division by zero. With low = 0.5 and the others 0, low
				// shows 50.
				if (maxVal < 1)
				{
					maxVal = 1;
				}

				// Draw durations.
				range0View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault((long) low));
				range1View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault((long) mid));
				range2View.setNumber(ClingCommonUtil.buildGrayDaysSpannableDefault((long) hig));

				// Draw progress percentage.
				range0View.setProgress((int) (low * 100 / maxVal));
				range1View.setProgress((int) (mid * 100 / maxVal));
				range2View.setProgress((int) (hig * 100 / maxVal));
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
	 * Shows or hides the ranges below the top view (a report's short share image leaves them out).
	 */
	public void setRlDataPartVisiblity(boolean visible)
	{
		dataPart.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRangeTitle(String title)
	{
		// A null title is ignored, so the previous text stays.
		if (title != null)
		{
			rangeText.setText(title);
		}
	}

}
