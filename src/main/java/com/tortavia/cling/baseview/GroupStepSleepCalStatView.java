/*
 * Wraps a GroupStatisticsHistogramView with a state title and four unit tabs, and decides which
 * sample the histogram shows. setStatistics stores the GroupDetail and metric type, resets the
 * selection to tab 0 and renders. Each tab click changes selectedUnit and renders again for the
 * stored type. Rendering sets the title for the type and passes the type, plus selectedUnit as the
 * sample index, to updateStatistics.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;

public class GroupStepSleepCalStatView extends ClingBaseView {
	private static final String TAG = GroupStepSleepCalStatView.class
			.getSimpleName();

	/**
	 * Index of the highlighted tab, 0–3 in unitViews order; it is also the sample index handed to
	 * the histogram.
	 */
	private int selectedUnit = 0;
	private View contentView = null;
	private TextView stateTitle = null;
	private TextView dayUnitView = null;
	private TextView weekUnitView = null;
	private TextView monthUnitView = null;
	private TextView yearUnitView = null;
	private ArrayList<TextView> unitViews = new ArrayList<TextView>();
	private GroupStatisticsHistogramView histogramView = null;
	private int sampleCount = 0;
	private int sampleOffset = 0;
	/**
	 * Metric type 1, 2 or 3 from setStatistics; any other value makes both setStatistics and the
	 * click listener render nothing.
	 */
	private int statType = 1;
	private GroupDetail statistics = null;

	public GroupStepSleepCalStatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtil.trace(TAG);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_groupstepsleepcalstat, null, true);
		addView(contentView);
		getView();
	}

	/**
	 * Grays every tab, then colors the selected one; a selectedUnit outside 0–3 returns early and
	 * leaves all tabs gray.
	 */
	private void updateUnitColors() {
		for (TextView v : unitViews) {
			v.setTextColor(getResources().getColor(R.color.gray));
		}

		TextView targetView = null;
		switch (selectedUnit) {
		case 0: {
			targetView = dayUnitView;
		}
			break;
		case 1: {
			targetView = weekUnitView;
		}
			break;
		case 2: {
			targetView = monthUnitView;
		}
			break;
		case 3: {
			targetView = yearUnitView;
		}
			break;
		default:
			return;
		}
		targetView.setTextColor(getResources().getColor(R.color.tortavia_blue));
	}

	private void showStepState() {
		stateTitle.setText(R.string.Text_GroupStepSleepCalStatView_StepStateTitle);
		histogramView.updateStatistics(statistics, 1, selectedUnit);
	}

	private void showSleepState() {
		stateTitle.setText(R.string.Text_GroupStepSleepCalStatView_SleepStateTitle);
		histogramView.updateStatistics(statistics, 2, selectedUnit);
	}

	private void showCalState() {
		stateTitle.setText(R.string.Text_GroupStepSleepCalStatView_CalStateTitle);
		histogramView.updateStatistics(statistics, 3, selectedUnit);
	}

	private void getView() {
		histogramView = (GroupStatisticsHistogramView) contentView
				.findViewById(R.id.View_GroupStepSleepCalStatView_HistogramView);
		stateTitle = (TextView) contentView
				.findViewById(R.id.Txtv_GroupStepSleepCalStatView_StateTitle);
		dayUnitView = (TextView) contentView
				.findViewById(R.id.Txtv_GroupStepSleepCalStatView_DayUnit);
		weekUnitView = (TextView) contentView
				.findViewById(R.id.Txtv_GroupStepSleepCalStatView_WeekUnit);
		monthUnitView = (TextView) contentView
				.findViewById(R.id.Txtv_GroupStepSleepCalStatView_MonthUnit);
		yearUnitView = (TextView) contentView
				.findViewById(R.id.Txtv_GroupStepSleepCalStatView_YearUnit);

		// List order must match the selectedUnit values 0–3 set in the click listener.
		unitViews.add(dayUnitView);
		unitViews.add(weekUnitView);
		unitViews.add(monthUnitView);
		unitViews.add(yearUnitView);
		for (TextView v : unitViews) {
			v.setOnClickListener(unitClickListener);
		}
	}

	/**
	 * Always restarts at tab 0, so new data opens on the first sample whatever tab was selected
	 * before. If statistics is null, the title still changes, but updateStatistics returns without
	 * redrawing the histogram.
	 */
	public void setStatistics(GroupDetail statistics, int type) {
		selectedUnit = 0;
		updateUnitColors();
		this.statistics = statistics;
		statType = type;

		switch (statType) {
		case 1:
			showStepState();
			break;
		case 2:
			showSleepState();
			break;
		case 3:
			showCalState();
			break;
		default:
			break;
		}
	}

	private android.view.View.OnClickListener unitClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An unknown view id leaves selectedUnit unchanged, so the current tab is just
			// redrawn.
			if (v.getId() == R.id.Txtv_GroupStepSleepCalStatView_DayUnit) {
				selectedUnit = 0;
			} else if (v.getId() == R.id.Txtv_GroupStepSleepCalStatView_WeekUnit) {
				selectedUnit = 1;
			} else if (v.getId() == R.id.Txtv_GroupStepSleepCalStatView_MonthUnit) {
				selectedUnit = 2;
			} else if (v.getId() == R.id.Txtv_GroupStepSleepCalStatView_YearUnit) {
				selectedUnit = 3;
			}
			updateUnitColors();
			switch (statType) {
			case 1:
				showStepState();
				break;
			case 2:
				showSleepState();
				break;
			case 3:
				showCalState();
				break;
			default:
				break;
			}
		}
	};
}
