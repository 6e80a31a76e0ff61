/*
 * Renders one group's distribution across four levels for a chosen metric type (1, 2 or 3, which
 * select the step, sleep or calorie resource arrays). For each level it shows a title, a range
 * text, a count, a percentage and a colored icon, plus four HealthChallengeDrawView donuts laid
 * out in equal columns. The constructor inflates the layout, and getView gathers the per-level
 * widgets into parallel lists whose index 0–3 runs not active, normal, good, active. That is the
 * same order as every color, name and range array and as stepCounts and percents. updateStatistics
 * is the only public entry point: it sets the texts for the type, copies one ChartPoints sample
 * into stepCounts and totalCount, rebuilds the donuts, fills in the numbers and then tints the
 * icons.
 */
package com.tortavia.cling.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;

public class GroupStatisticsHistogramView extends ClingBaseView {
	private static final String TAG = GroupStatisticsHistogramView.class
			.getSimpleName();

	/**
	 * Parallel lists filled once by getView. Index i of each list, of stepCounts and percents, and
	 * of every color, name and range array refers to the same level, so all of them must keep the
	 * same order.
	 */
	private ArrayList<TextView> metricTitles = new ArrayList<TextView>();
	private ArrayList<TextView> detailTitles = new ArrayList<TextView>();
	private ArrayList<TextView> detailRanges = new ArrayList<TextView>();
	private ArrayList<TextView> detailNums = new ArrayList<TextView>();
	private ArrayList<TextView> detailPercents = new ArrayList<TextView>();
	/**
	 * Shows totalCount, the line0Value of the selected sample, which is also subtracted from
	 * joinCount to form the percentage base.
	 */
	private TextView noDataUsersNum = null;

	/**
	 * Icon background drawables in level order, which setImgvStatistics recolors in place. Each
	 * icon's background must be a GradientDrawable, or the casts in getView throw
	 * ClassCastException.
	 */
	ArrayList<GradientDrawable> iconBackgrounds = new ArrayList<GradientDrawable>();

	private View contentView = null;
	private RelativeLayout histogramContainer = null;

	private TextView metricTitleNotActive = null;
	private TextView metricTitleNormal = null;
	private TextView metricTitleGood = null;
	private TextView metricTitleActive = null;
	private ImageView iconNotActive = null;
	private ImageView iconNormal = null;
	private ImageView iconGood = null;
	private ImageView iconActive = null;
	private TextView detailTitleNotActive = null;
	private TextView detailTitleNormal = null;
	private TextView detailTitleGood = null;
	private TextView detailTitleActive = null;

	private TextView rangeNotActive = null;
	private TextView rangeNormal = null;
	private TextView rangeGood = null;
	private TextView rangeActive = null;

	private TextView numNotActive = null;
	private TextView numNormal = null;
	private TextView numGood = null;
	private TextView numActive = null;

	private TextView percentNotActive = null;
	private TextView percentNormal = null;
	private TextView percentGood = null;
	private TextView percentActive = null;

	/**
	 * Per-level counts of the last copied sample, shared by all three metric types; sleep and
	 * calorie samples are copied here too.
	 */
	private int[] stepCounts = new int[4];
	private int[] percents = new int[4];

	/**
	 * line0Value of the last copied sample, which is left out of the percentage base.
	 */
	private int totalCount = 0;
	/**
	 * Metric type last passed to updateStatistics: 1 selects the step arrays, 2 the sleep arrays
	 * and 3 the calorie arrays.
	 */
	private int metricType = 1;
	private int levelIndex = 0;
	/**
	 * Color resources per level for each metric, in level order; updateStatistics uses them for
	 * the donuts and setImgvStatistics for the icons.
	 */
	public static final int stepColors[] = {
			R.color.social_group_statistics_step_notactive_color,
			R.color.social_group_statistics_step_normal_color,
			R.color.social_group_statistics_step_good_color,
			R.color.social_group_statistics_step_active_color };
	public static final int sleepColors[] = {
			R.color.social_group_statistics_sleep_stayuplate_color,
			R.color.social_group_statistics_sleep_lackofsleep_color,
			R.color.social_group_statistics_sleep_enoughsleep_color,
			R.color.social_group_statistics_sleep_toomuchsleep_color };
	public static final int calColors[] = {
			R.color.social_group_statistics_cal_notactive_color,
			R.color.social_group_statistics_cal_normal_color,
			R.color.social_group_statistics_cal_good_color,
			R.color.social_group_statistics_cal_active_color };

	/**
	 * Level-name and range-text resources, four per metric in level order, indexed by level in
	 * setMetricDetailTitle and setDetailRange.
	 */
	private static final int stepLevelNames[] = {
			R.string.Text_StepLevel_Sedentary, R.string.Text_StepLevel_Normal,
			R.string.Text_StepLevel_Active, R.string.Text_StepLevel_Training };

	private static final int stepRangeTexts[] = {
			R.string.Text_StepLevel_Range_Sedentary,
			R.string.Text_StepLevel_Range_Normal,
			R.string.Text_StepLevel_Range_Active,
			R.string.Text_StepLevel_Range_Training };

	private static final int sleepLevelNames[] = {
			R.string.Text_SleepLevel_Insufficient,
			R.string.Text_SleepLevel_LackSleep,
			R.string.Text_SleepLevel_WellRest,
			R.string.Text_SleepLevel_OverSleep };

	private static final int sleepRangeTexts[] = {
			R.string.Text_SleepLevel_Range_Insufficient,
			R.string.Text_SleepLevel_Range_LackSleep,
			R.string.Text_SleepLevel_Range_WellRest,
			R.string.Text_SleepLevel_Range_OverSleep };

	private static final int calLevelNames[] = {
			R.string.Text_CalLevel_Sedentary, R.string.Text_CalLevel_Normal,
			R.string.Text_CalLevel_Active, R.string.Text_CalLevel_Training };

	private static final int calRangeTexts[] = {
			R.string.Text_CalLevel_Range_Sedentary,
			R.string.Text_CalLevel_Range_Normal,
			R.string.Text_CalLevel_Range_Active,
			R.string.Text_CalLevel_Range_Training };

	public GroupStatisticsHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtil.trace(TAG);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_groupstatisticshistogram, null, true);
		addView(contentView);

		// getView must run after addView, because most of its lookups go through this view's own
		// findViewById, which only searches children already added.
		getView();
	}

	/**
	 * Copies the four level values of one sample into sc in level order and, as a side effect,
	 * stores its line0Value in totalCount for the percentage base. For example, line0..line4 = 4,
	 * 5, 3, 6, 2 give sc = {5, 3, 6, 2} and totalCount 4.
	 */
	private void copyLevelCounts(int[] sc, GroupDetail.ChartPoints pt) {
		sc[0] = pt.line1Value; // not active
		sc[1] = pt.line2Value; // normal
		sc[2] = pt.line3Value; // good
		sc[3] = pt.line4Value; // active
		totalCount = pt.line0Value;
	}

	/**
	 * Looks up each widget once and fills the parallel lists in level order. The icon backgrounds
	 * are cast and kept so that later calls can recolor them.
	 */
	private void getView() {

		histogramContainer = (RelativeLayout) contentView
				.findViewById(R.id.Llay_GroupStatisticsHistogram_HistogramContainer);
		iconActive = (ImageView) findViewById(R.id.Imgv_GroupStatisticsHistogram_ActiveStatisticsIcon);
		iconGood = (ImageView) findViewById(R.id.Imgv_GroupStatisticsHistogram_GoodStatisticsIcon);
		iconNormal = (ImageView) findViewById(R.id.Imgv_GroupStatisticsHistogram_NormalStatisticsIcon);
		iconNotActive = (ImageView) findViewById(R.id.Imgv_GroupStatisticsHistogram_NotActiveStatisticsIcon);

		GradientDrawable gd4 = (GradientDrawable) iconNotActive
				.getBackground();
		GradientDrawable gd3 = (GradientDrawable) iconNormal.getBackground();
		GradientDrawable gd2 = (GradientDrawable) iconGood.getBackground();
		GradientDrawable gd1 = (GradientDrawable) iconActive.getBackground();
		iconBackgrounds.add(gd4);
		iconBackgrounds.add(gd3);
		iconBackgrounds.add(gd2);
		iconBackgrounds.add(gd1);

		metricTitleNotActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_XMetricNotActiveTitle);
		metricTitleNormal = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_XMetricNormalTitle);
		metricTitleGood = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_XMetricGoodTitle);
		metricTitleActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_XMetricActiveTitle);

		metricTitles.add(metricTitleNotActive);
		metricTitles.add(metricTitleNormal);
		metricTitles.add(metricTitleGood);
		metricTitles.add(metricTitleActive);

		detailTitleNotActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NotActiveStatisticsTitle);
		detailTitleNormal = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsTitle);
		detailTitleGood = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsTitle);
		detailTitleActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_ActiveStatisticsTitle);

		detailTitles.add(detailTitleNotActive);
		detailTitles.add(detailTitleNormal);
		detailTitles.add(detailTitleGood);
		detailTitles.add(detailTitleActive);

		rangeNotActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NotActiveStatisticsRange);
		rangeNormal = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsRange);
		rangeGood = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsRange);
		rangeActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_ActiveStatisticsRange);

		detailRanges.add(rangeNotActive);
		detailRanges.add(rangeNormal);
		detailRanges.add(rangeGood);
		detailRanges.add(rangeActive);

		numNotActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NotActiveStatisticsNum);
		numNormal = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsNum);
		numGood = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsNum);
		numActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_ActiveStatisticsNum);

		detailNums.add(numNotActive);
		detailNums.add(numNormal);
		detailNums.add(numGood);
		detailNums.add(numActive);

		noDataUsersNum = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NoDataUsersNum);
		percentNotActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NotActiveStatisticsPercent);
		percentNormal = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsPercent);
		percentGood = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsPercent);
		percentActive = (TextView) findViewById(R.id.Txtv_GroupStatisticsHistogram_ActiveStatisticsPercent);

		detailPercents.add(percentNotActive);
		detailPercents.add(percentNormal);
		detailPercents.add(percentGood);
		detailPercents.add(percentActive);
	}

	/**
	 * type must be 1, 2 or 3; any other value leaves rangeText null, and the first loop pass
	 * throws NullPointerException. The same precondition holds for setImgvStatistics and
	 * setMetricDetailTitle.
	 */
	private void setDetailRange(int type) {
		int[] rangeText = null;
		switch (type) {
		case 1:
			rangeText = stepRangeTexts;
			break;
		case 2:
			rangeText = sleepRangeTexts;
			break;
		case 3:
			rangeText = calRangeTexts;
			break;
		default:
			break;
		}
		for (int i = 0; i < detailRanges.size(); i++) {
			detailRanges.get(i).setText(getResources().getText(rangeText[i]));
		}
	}

	private void setImgvStatistics(int type) {
		int[] colors = null;
		switch (type) {
		case 1:
			colors = stepColors;
			break;
		case 2:
			colors = sleepColors;
			break;
		case 3:
			colors = calColors;
			break;
		default:
			break;
		}
		for (int i = 0; i < iconBackgrounds.size(); i++) {
			iconBackgrounds.get(i).setColor(getResources().getColor(colors[i]));
		}
	}

	/**
	 * Runs first in updateStatistics, so the labels switch to the new type even when no sample is
	 * found to copy.
	 */
	private void setMetricAndDetailTitleRange(int type) {
		setMetricDetailTitle(type);
		setDetailRange(type);
	}

	private void setMetricDetailTitle(int type) {
		int[] levelNames = null;
		switch (type) {
		case 1:
			levelNames = stepLevelNames;
			break;
		case 2:
			LogUtil.info(TAG, "getSleepMetric");
			levelNames = sleepLevelNames;
			break;
		case 3:
			levelNames = calLevelNames;
			break;
		default:
			break;
		}
		// Each level's name goes into both its column title and its detail title.
		for (int i = 0; i < metricTitles.size(); i++) {
			metricTitles.get(i)
					.setText(getResources().getText(levelNames[i]));
			detailTitles.get(i).setText(
					getResources().getText(levelNames[i]));
		}
	}

	/**
	 * Redraws the whole view for one metric and one sample. A null gmim returns before anything
	 * changes. A null chart-line list or a sampleIndex outside 0–3 skips the copy, so the counts
	 * and totalCount from the previous call are shown again. The view's context must be an
	 * Activity, because it is cast to read the display width.
	 */
	public void updateStatistics(GroupDetail gmim, int dataType,
			int sampleIndex) {
		if (gmim == null) {
			return;
		}
		metricType = dataType;
		levelIndex = sampleIndex;
		setMetricAndDetailTitleRange(metricType);
		if (dataType == 1) {
			if (gmim.stepChartLines != null) {
				switch (sampleIndex) {
				case 0: {
					if (gmim.stepChartLines == null) {
						LogUtil.info(TAG, "gmim.marrStepChart==null");
					}
					copyLevelCounts(stepCounts, gmim.stepChartLines.get(0));
				}
					break;
				case 1:
					copyLevelCounts(stepCounts, gmim.stepChartLines.get(1));
					break;
				case 2:
					copyLevelCounts(stepCounts, gmim.stepChartLines.get(2));
					break;
				case 3:
					copyLevelCounts(stepCounts, gmim.stepChartLines.get(3));
					break;
				default:
					break;
				}
			}
		} else if (dataType == 2) {
			if (gmim.sleepChartLines != null) {
				switch (sampleIndex) {
				case 0:
					copyLevelCounts(stepCounts, gmim.sleepChartLines.get(0));
					break;
				case 1:
					copyLevelCounts(stepCounts, gmim.sleepChartLines.get(1));
					break;
				case 2:
					copyLevelCounts(stepCounts, gmim.sleepChartLines.get(2));
					break;
				case 3:
					copyLevelCounts(stepCounts, gmim.sleepChartLines.get(3));
					break;
				default:
					break;
				}
			}
		} else if (dataType == 3) {
			if (gmim.calChartLines != null) {
				switch (sampleIndex) {
				case 0:
					copyLevelCounts(stepCounts, gmim.calChartLines.get(0));
					break;
				case 1:
					copyLevelCounts(stepCounts, gmim.calChartLines.get(1));
					break;
				case 2:
					copyLevelCounts(stepCounts, gmim.calChartLines.get(2));
					break;
				case 3:
					copyLevelCounts(stepCounts, gmim.calChartLines.get(3));
					break;
				default:
					break;
				}
			}
		}

		// Width comes from the whole display rather than this view's measured size.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Usable row width is the screen width minus dpToPx(15) on each side and
		// dpToPx(30) more.
		int width = metrics.widthPixels
				- (ClingCommonUtil.dpToPx(15.0f) * 2)
				- ClingCommonUtil.dpToPx(30.0f);
		int deltaY = ClingCommonUtil.dpToPx(120.0f);

		int donutColor[] = null;
		switch (metricType) {
		case 1:
			donutColor = stepColors;
			break;
		case 2:
			donutColor = sleepColors;
			break;
		case 3:
			donutColor = calColors;
			break;
		}

		HealthChallengeDrawView donutView = new HealthChallengeDrawView(
				context, attributes);
		// The row is split into four columns of width/4 each. A donut is width/8 wide, and a left
		// margin of (4i+1)·width/16 centers donut i in column i. For width 640 px, each donut is
		// 80 px wide with margins 40, 200, 360 and 520, so donut 0 spans 40–120 around column
		// center 80.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 8, deltaY);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = width / 16;
		donutView.setLayoutParams(params);
		// Percent of joinCount minus totalCount, truncated by the int cast: a count of 5 with
		// joinCount 20 and totalCount 4 gives 5 / 16 * 100 = 31.25, shown as 31%. If joinCount
		// equals totalCount, the float division yields Infinity or NaN, which the cast turns into
		// Integer.MAX_VALUE or 0.
		percents[0] = (int) ((float) stepCounts[0]
				/ (float) (gmim.joinCount - totalCount) * 100.0f);
		// setProgress never gets less than 1, but the label later still shows the computed
		// percent, such as 0%.
		if (percents[0] > 0) {
			donutView.setProgress(percents[0], 0.0f);
		} else {
			donutView.setProgress(1, 0.0f);
		}
		donutView.setStyle(0);
		donutView.setGradientEnabled(false);
		donutView.setColor(getResources().getColor(donutColor[0]));

		// Built like the first donut, using margin 5·width/16 and level 1's count and color; the
		// third and fourth donuts use 9 and 13.
		HealthChallengeDrawView donutView2 = new HealthChallengeDrawView(
				context, attributes);
		params = new RelativeLayout.LayoutParams(width / 8, deltaY);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = width / 16 * 5;
		donutView2.setLayoutParams(params);
		percents[1] = (int) ((float) stepCounts[1]
				/ (float) (gmim.joinCount - totalCount) * 100.0f);
		if (percents[1] > 0) {
			donutView2.setProgress(percents[1], 0.0f);
		} else {
			donutView2.setProgress(1, 0.0f);
		}
		donutView2.setStyle(0);
		donutView2.setGradientEnabled(false);
		donutView2.setColor(getResources().getColor(donutColor[1]));

		HealthChallengeDrawView donutView3 = new HealthChallengeDrawView(
				context, attributes);
		params = new RelativeLayout.LayoutParams(width / 8, deltaY);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = width / 16 * 9;
		donutView3.setLayoutParams(params);
		percents[2] = (int) ((float) stepCounts[2]
				/ (float) (gmim.joinCount - totalCount) * 100.0f);
		if (percents[2] > 0) {
			donutView3.setProgress(percents[2], 0.0f);
		} else {
			donutView3.setProgress(1, 0.0f);
		}
		donutView3.setStyle(0);
		donutView3.setGradientEnabled(false);
		donutView3.setColor(getResources().getColor(donutColor[2]));

		HealthChallengeDrawView donutView4 = new HealthChallengeDrawView(
				context, attributes);
		params = new RelativeLayout.LayoutParams(width / 8, deltaY);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = width / 16 * 13;
		donutView4.setLayoutParams(params);
		percents[3] = (int) ((float) stepCounts[3]
				/ (float) (gmim.joinCount - totalCount) * 100.0f);
		if (percents[3] > 0) {
			donutView4.setProgress(percents[3], 0.0f);
		} else {
			donutView4.setProgress(1, 0.0f);
		}
		donutView4.setStyle(0);
		donutView4.setGradientEnabled(false);
		donutView4.setColor(getResources().getColor(donutColor[3]));

		// The old donuts are removed first, so repeated calls replace the four columns instead of
		// stacking new views.
		histogramContainer.removeAllViews();
		histogramContainer.addView(donutView);
		histogramContainer.addView(donutView2);
		histogramContainer.addView(donutView3);
		histogramContainer.addView(donutView4);

		// Counts and percents are written in level order from the arrays filled above.
		for (int i = 0; i < detailNums.size(); i++) {
			detailNums.get(i).setText(String.valueOf(stepCounts[i]));
			detailPercents.get(i).setText(String.valueOf(percents[i]) + "%");
		}
		noDataUsersNum.setText(String.valueOf(totalCount));
		// Icons are tinted last, using the same color array chosen for the donuts.
		setImgvStatistics(metricType);
	}

}
