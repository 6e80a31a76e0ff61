/*
 * Draws a weight or body-fat line chart by adding child views (grid lines, text labels, a Bezier
 * curve, dots and value labels) into a RelativeLayout inflated from a layout resource.
 * setChartData is the entry point: it waits for the chart area's next global layout, when its size
 * is known, clears earlier chart children and sorts the records by time. It then draws the grid,
 * the X labels, the Y labels, and finally the curve, dots and values. Computing the Y labels
 * stores axisMax and axisMin, which computePoints then reads, so the Y labels must be computed
 * before the points. The setters for chart type, time type, X label type and timestamp take effect
 * only on the next setChartData layout pass.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingDotView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.WeightRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class WeightFatChartView extends ClingBaseView
{
	private static final String TAG 		= WeightFatChartView.class.getSimpleName();

	/**
	 * Pixel distance between horizontal grid lines; set in the layout callback as (chart height
	 * minus a bottom reserve) / 6.
	 */
	private int gridStep;
	/**
	 * Value drawn on the first grid line (y = gridStep); together with axisMin it is written by
	 * computeYLabels and read by computePoints.
	 */
	private double axisMax;
	private double axisMin;

	// 0: full page layout, otherwise compact layout
	private int layoutMode 									= 0;
	/**
	 * Pixel positions, one per record in sorted order, shared by drawCurve and drawValueLabels.
	 */
	private ArrayList<Point> points;

	private View contentView = null;
	private RelativeLayout chartArea = null;
	/**
	 * Seconds since the epoch (multiplied by 1000 before building a Date); selects the month for
	 * day counts and the year text.
	 */
	private long timestamp 									= TimeUtils.getCurrentSeconds();
	// 0: weight, 1: fat
	private int chartType									= 0;
	// 1: week, 2: month, 3: year, otherwise one slot per record
	private int timeType									= 0;
	// 0: time of day labels, 1: date labels
	private int xmetricType									= 0;
	private AttributeSet attrs;
	/**
	 * Number of children the inflated layout already holds; every view at or past this index
	 * belongs to the current chart and is removed on redraw.
	 */
	private int baseChildCount								= 0;

	/**
	 * Orders records by ascending timestamp, comparing with < and > rather than subtracting, so
	 * large long values cannot overflow the int result.
	 */
	class TimeComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return ((WeightRecord)lhs).getTimestamp() > ((WeightRecord)rhs).getTimestamp() ? 1
					: (((WeightRecord)lhs).getTimestamp() < ((WeightRecord)rhs).getTimestamp() ? -1 : 0);
		}
	}

    public WeightFatChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.attrs = attrs;
		LogUtil.enableTag(TAG);

		// A ViewGroup skips onDraw by default; clearing this flag lets it draw.
		setWillNotDraw(false);

		// With a null root the attach flag has no effect, so the inflated view is added explicitly
		// with MATCH_PARENT on the next line.
		contentView = LayoutInflater.from(context).inflate(R.layout.view_weightfatbase, null, true);
		addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		chartArea = (RelativeLayout)contentView.findViewById(R.id.Rlay_WeghtFatbBase_DrawZone);
		baseChildCount = chartArea.getChildCount();
	}

	/**
	 * Maps each record to a pixel point. The value is scaled linearly so that axisMin lands at
	 * 5*gridStep and axisMax at gridStep. Example: gridStep 50, axis 60..64, weight 62 gives y =
	 * 50 + 200 - 100 = 150. Returns an empty list for null or empty input.
	 */
	private ArrayList<Point> computePoints(int left, int right, ArrayList<WeightRecord>info) {
		ArrayList<Point> res = new ArrayList<Point>();

		LogUtil.info(TAG, " getBezierPts is in and info.size is: %d", (info == null ? 0 : info.size()));
		if (info != null && info.size() > 0) {
			double gapMetric = this.axisMax - this.axisMin;
			// Four grid steps lie between the axisMin line (5*gridStep) and the axisMax line
			// (gridStep).
			int gapHeight = (this.gridStep * 5) - (this.gridStep * 1);
			int pointNum = info.size();
			int sumlen = this.chartArea.getWidth() - left - right;
			// Default spacing puts the records at evenly spaced slots 1..n, leaving a margin of
			// one step at each end.
			int points_xtrade = sumlen / (pointNum + 1);

			switch (this.timeType){
				case 0:
					break;
				case 1:
					// Week view uses 8 steps so that the weekday positions line up with the 7
					// slots drawn by drawWeekLabels.
					points_xtrade = sumlen / 8;
					break;
				case 2:
					// Month view spaces by the number of days in the month, matching
					// drawDayLabels. Example: a width of 640 and 31 days gives 20 px, so day 15
					// sits at left + 300.
					pointNum = TimeUtils.getMonthLastDay(this.timestamp);
					points_xtrade = sumlen / (pointNum + 1);
					break;
				case 3:
					// Year view uses 13 steps to match the 12 month slots in drawMonthLabels.
					points_xtrade = sumlen / 13;
					break;
				default:
					points_xtrade = 0;
					break;
			}

			for (int j = 0; j < info.size(); j++) {
				WeightRecord record = info.get(j);
				Point point = new Point();

				double value = 0.0;
				switch (this.chartType) {
					case 0:
						value = record.getWeight();
						break;
					case 1:
						value = record.getFatRate();
						break;

				}

				point.y = this.gridStep * 1 + (gapHeight - (int)(gapHeight * ((value - this.axisMin) / gapMetric)));
				switch (this.timeType) {
					case 0:
						point.x = left + (j + 1) * points_xtrade;
						break;
					case 1:
						point.x = left + TimeUtils.getWeekday(info.get(j).getTimestamp()) * points_xtrade;
						break;
					case 2:
						point.x = left + TimeUtils.getDayOfMonth(info.get(j).getTimestamp()) * points_xtrade;
						break;
					case 3:
						point.x = left + TimeUtils.getMonthOfYear(info.get(j).getTimestamp()) * points_xtrade;
						break;
				}
				res.add(point);
			}

		}
		return res;
	}

	/**
	 * Builds six integer tick labels around the data's midpoint. Example: weights 60.4..63.2 give
	 * ceil/floor 64 and 60, step max(1, ceil(4/4)) = 1 and middle 62, so the ticks are 60..65 and
	 * the axis spans 60..64. The caller must pass a non-empty list, because element 0 seeds the
	 * minimum and maximum.
	 */
	private ArrayList<String> computeYLabels(ArrayList<WeightRecord>info, int metricType) {
		ArrayList<String> res = new ArrayList<String>();
		double maxMetric = 0.0;
		double minMetric = 0.0;
		if (metricType == 0)
		{
			maxMetric = info.get(0).getWeight();
			minMetric = info.get(0).getWeight();
			for(WeightRecord i : info)
			{
				if(i.getWeight() >= maxMetric)
				{
					maxMetric = i.getWeight();
				}
				if(i.getWeight() <= minMetric)
				{
					minMetric = i.getWeight();
				}
			}
		}
		else
		{
			maxMetric = info.get(0).getFatRate();
			minMetric = info.get(0).getFatRate();
			for(WeightRecord i : info)
			{
				LogUtil.info(TAG, "BMI is " + i.getFatRate());
				if(i.getFatRate() >= maxMetric)
				{
					maxMetric = i.getFatRate();
				}
				if(i.getFatRate() <= minMetric)
				{
					minMetric = i.getFatRate();
				}
			}
		}

		// The step is at least 1, so identical values still produce a non-zero axis span and avoid
		// a division by zero in computePoints.
		double factor = Math.max(1, Math.ceil((Math.ceil(maxMetric) - Math.floor(minMetric)) / 4));
		LogUtil.info(TAG, "factor is " + factor);
		double YMetric[] = new double[6];
		double middleMetric = Math.floor((Math.ceil(maxMetric) + Math.floor(minMetric)) / 2);
		LogUtil.info(TAG, "middleMetric is " + middleMetric);
		YMetric[5] = middleMetric + factor * 3;
		YMetric[4] = middleMetric + factor * 2;
		YMetric[3] = middleMetric + factor;
		YMetric[2] = middleMetric;
		YMetric[1] = middleMetric - factor;
		YMetric[0] = middleMetric - factor * 2;

		// Index 4 and index 0 become the axis ends; index 5 lies one step above axisMax and is
		// shown only in compact mode, at y = 0.
		this.axisMax = YMetric[4];
		this.axisMin = YMetric[0];
		for(int i = 0; i < 6; i++)
		{
			String value = String.valueOf(YMetric[i]);
			// Drops everything from the decimal point on; every tick is a whole number, so "62.0"
			// becomes "62".
			res.add(value.substring(0,value.indexOf(".")));
		}
		return res;
	}

	/**
	 * Adds a filled Bezier curve through the computed points, then a 10dp dot centred on each
	 * point; grid5 is the bottom space reserved for the X labels.
	 */
	private void drawCurve(int grid5) {
		if(this.points != null && this.points.size() > 0)
		{
			LogUtil.info(TAG, "marrPoint.size is " + points.size());
			BezierChartView bezierView = new BezierChartView(this.context);
			RelativeLayout.LayoutParams lpCurve = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lpCurve.bottomMargin = grid5;
			bezierView.setLayoutParams(lpCurve);
			bezierView.defaultPoints = this.points;

			switch (this.chartType){
				case 0:
					bezierView.lineColor = getResources().getColor(R.color.weightchart_plot_line);
					break;
				case 1:
					bezierView.lineColor = getResources().getColor(R.color.fatchart_plot_line);
					break;
			}

			bezierView.strokeWidth = ClingCommonUtil.dpToPx(2);
			bezierView.fillMode = 1;
			bezierView.scale = 0.5f;

			switch (this.chartType){
				case 0:
					if(this.layoutMode == 1){
						bezierView.gradientColors = new int[]{getResources().getColor(R.color.weightchart_plot_shader2), getResources().getColor(R.color.weightchart_plot_shader2)};
					}
					else{
						bezierView.gradientColors = new int[]{getResources().getColor(R.color.weightchart_plot_shader), getResources().getColor(R.color.weightchart_plot_shader)};
					}
					break;
				case 1:
					bezierView.gradientColors = new int[]{getResources().getColor(R.color.fatchart_plot_shader), getResources().getColor(R.color.fatchart_plot_shader)};
					break;
			}

			this.chartArea.addView(bezierView);
			bezierView.invalidate();

			for(Point p : this.points) {
				ClingDotView dotView = new ClingDotView(this.context, null);
				RelativeLayout.LayoutParams lpDot = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(10), ClingCommonUtil.dpToPx(10));
				// Half the dot size is subtracted so that the dot's centre, not its corner, sits
				// on the point.
				lpDot.leftMargin = p.x - (ClingCommonUtil.dpToPx(10) / 2);
				lpDot.topMargin = p.y - (ClingCommonUtil.dpToPx(10) / 2);
				dotView.setLayoutParams(lpDot);
				dotView.setFillColor(Color.WHITE);

				switch (this.chartType){
					case 0:
						dotView.setRingColor(getResources().getColor(R.color.weightchart_plot_line));
						break;
					case 1:
						dotView.setRingColor(getResources().getColor(R.color.fatchart_plot_line));
						break;
				}

				this.chartArea.addView(dotView);
				dotView.invalidate();
			}
		}
	}

	/**
	 * Draws seven weekday names at slots 1..7 using the same width / 8 step as computePoints,
	 * shifted 13dp left to centre the text roughly on the slot.
	 */
	private void drawWeekLabels(int left, int right, int top) {
		int maxPos;
		String yearStr = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(timestamp * 1000), new SimpleDateFormat("yyyy",Locale.US)));
		int markCount = 7;

		maxPos = this.chartArea.getWidth() - left - right;
		int points_xtrade = maxPos / (markCount + 1);
		for (int i = 0; i < markCount; i++) {
			String weekDayStr = TimeUtils.getWeekdayName(i + 1);
			int posX = left + (i + 1) * points_xtrade - ClingCommonUtil.dpToPx(13);
			int posY = top;
			drawTextLabel(posX, posY, weekDayStr, -1, 0);
		}
	}

	/**
	 * Adds a plain View of the given pixel height as a horizontal line, stretched between the left
	 * and right margins at the given top offset.
	 */
	private void drawGridLine(int left, int right, int top, int height, int res)
	{
		View grid = new View(this.context);
		grid.setBackgroundColor(getResources().getColor(res));
		RelativeLayout.LayoutParams lpGrid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		lpGrid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpGrid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpGrid.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpGrid.leftMargin = left;
		lpGrid.rightMargin = right;
		lpGrid.topMargin = top;
		this.chartArea.addView(grid, lpGrid);
	}

	private void drawXLabels(int left, int right, int top, ArrayList<WeightRecord>info)
	{
		// Chooses the X label set from timeType; the per-record labels are drawn only when records
		// exist.
		switch (this.timeType){
			case 1:
				drawWeekLabels(left, right, top);
				break;
			case 2:
				drawDayLabels(left, right, top);
				break;
			case 3:
				drawMonthLabels(left, right, top);
				break;
			default:
				if (info != null && info.size() > 0) {
					drawRecordLabels(left, right, top, info);
				}
				break;
		}
	}

	/**
	 * Adds a TextView at an absolute offset. A textSize of zero or less means 11sp, and a
	 * textColor of 0 means the default black resource.
	 */
	private void drawTextLabel(int left, int top, String text, int textSize, int textColor) {
		TextView mark = new TextView(this.context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = left;
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = top;
		mark.setText(text);

		if (this.xmetricType == 1) {
			mark.setMaxLines(2);
		}
		int sz = textSize > 0 ? textSize : 11;
		mark.setTextSize((float)sz);
		if(textColor == 0)
		{
			mark.setTextColor(getResources().getColor(R.color.tortavia_font_black));
		}
		else
		{
			mark.setTextColor(textColor);
		}
		mark.setGravity(Gravity.CENTER_HORIZONTAL);
		this.chartArea.addView(mark, lp);
	}

	/**
	 * Full layout labels grid rows 1..5 with ticks 4..0, raised 7dp to centre on each line.
	 * Compact layout labels rows 0, 2 and 4 with ticks 5, 3 and 1, which are the values that the
	 * point mapping places on those rows.
	 */
	private void drawYLabels(int left, ArrayList<WeightRecord>info)
	{
		if(info != null && info.size() > 0)
		{
			ArrayList<String> YMetrics = selectYMetrics(this.chartType, info);
			if(this.layoutMode == 0)
			{
				for (int i = 1; i <= 5; i++) {
					LogUtil.info(TAG, "strYMetrics is " + YMetrics.get(5 - i));
					int posX = left;
					int posY = i * this.gridStep - ClingCommonUtil.dpToPx(7);
					this.drawTextLabel(posX, posY, YMetrics.get(5 - i), -1, 0);
				}
			}
			else
			{
				this.drawTextLabel(left, 0, YMetrics.get(5), 10, getResources().getColor(R.color.white));
				this.drawTextLabel(left, this.gridStep * 2, YMetrics.get(3), 10, getResources().getColor(R.color.white));
				this.drawTextLabel(left, this.gridStep * 4, YMetrics.get(1), 10, getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * Writes each value to one decimal above its point; index i of info matches index i of points
	 * because computePoints emits one point per record in order.
	 */
	private void drawValueLabels(ArrayList<WeightRecord>info)
	{
		if(this.points != null && this.points.size() > 0)
		{
			for(int i = 0; i < this.points.size(); i++) {
				TextView valueTxt = new TextView(this.context);
				Point p = this.points.get(i);
				double value = info.get(i).getWeight();

				switch (this.chartType){
					case 0:
						value = info.get(i).getWeight();
						break;
					case 1:
						value = info.get(i).getFatRate();
						break;

				}
				String valueString = String.format("%.1f", value);
				RelativeLayout.LayoutParams lpDot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpDot.leftMargin = p.x - (ClingCommonUtil.dpToPx(20) / 2);
				lpDot.topMargin = p.y - (ClingCommonUtil.dpToPx(50) / 2);
				// Month view and compact layout use smaller text and tighter offsets; compact
				// layout is checked last, so its offsets win when both apply.
				if(this.timeType == 2)
				{
					lpDot.leftMargin = p.x - (ClingCommonUtil.dpToPx(14) / 2);
					lpDot.topMargin = p.y - (ClingCommonUtil.dpToPx(36) / 2);
				}
				if(this.layoutMode == 1)
				{
					lpDot.leftMargin = p.x - (ClingCommonUtil.dpToPx(16) / 2);
					lpDot.topMargin = p.y - (ClingCommonUtil.dpToPx(32) / 2);
				}
				valueTxt.setLayoutParams(lpDot);
				valueTxt.setText(valueString);
				valueTxt.setTextSize(12);
				if(this.timeType == 2)
				{
					valueTxt.setTextSize(8);
				}
				if(this.layoutMode == 1)
				{
					valueTxt.setTextSize(8);
				}

				switch (this.chartType){
					case 0:
						valueTxt.setTextColor(getResources().getColor(R.color.weightchart_plot_line));
						break;
					case 1:
						valueTxt.setTextColor(getResources().getColor(R.color.fatchart_plot_line));
						break;
				}

				this.chartArea.addView(valueTxt);
			}
		}
	}

	/**
	 * Only chart types 0 and 1 produce labels; any other type yields an empty list.
	 */
	private ArrayList<String> selectYMetrics(int metricType, ArrayList<WeightRecord>info) {
		ArrayList<String> res = new ArrayList<String>();
		switch (metricType) {
			case 0:
			case 1:
				res = computeYLabels(info, metricType);
				break;

			default:
				break;
		}

		return res;
	}

	private void drawDayLabels(int left, int right, int top)
	{
		int maxPos;

		int markCount = TimeUtils.getMonthLastDay(this.timestamp);// 31或28/29或30
		long start = TimeUtils.getMonthBeginTime(this.timestamp);
		String yearStr = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(timestamp * 1000), new SimpleDateFormat("yyyy",Locale.US)));
		maxPos = this.chartArea.getWidth() - left - right;
		// The same days + 1 step as the month case of computePoints, so day i + 1 sits under its
		// points.
		int points_xtrade = (maxPos / (markCount + 1));
		for (int i = 0; i < markCount; i++) {
			String text = String.valueOf(i + 1);
			int posX = left + (i + 1) * points_xtrade - ClingCommonUtil.dpToPx(3);
			drawTextLabel(posX, top, text, 9, 0);
		}
	}

	/**
	 * Labels each record at its default slot. Time-of-day mode shows seconds since the start of
	 * that day as a clock. Date mode first draws a white 9sp label; compact layout stops there,
	 * and full layout adds an 11sp black label at the same position.
	 */
	private void drawRecordLabels(int left, int right, int top, ArrayList<WeightRecord>info)
	{
		if (info != null && info.size() > 0) {
			String text;
			int posX = 0;
			int textColor = 0;
			int markCount = info.size();
			int pointsXrange = this.chartArea.getWidth() - left - right;
			int points_xtrade = (pointsXrange / (markCount + 1));
			for (int i = 0; i < info.size(); i++) {
				WeightRecord record = info.get(i);
				if (this.xmetricType == 0) {
					text = TimeUtils.formatClock(record.getTimestamp() - TimeUtils.getDayBeginTime(record.getTimestamp()));
					posX = left + (i + 1) * points_xtrade - ClingCommonUtil.dpToPx(13);
				} else {
					text = TimeUtils.formatMonthDayYear(record.getTimestamp());
					posX = left + (i + 1) * points_xtrade;
					drawTextLabel(posX - ClingCommonUtil.dpToPx(12), top, text, 9, getResources().getColor(R.color.white));
					if (this.layoutMode != 0) {
						continue;
					}
					posX -= ClingCommonUtil.dpToPx(12);
					textColor = getResources().getColor(R.color.tortavia_font_black);
				}
				int posY = top;
				drawTextLabel(posX, posY, text, -1, textColor);
			}
		}
	}

	private void drawMonthLabels(int left, int right, int top)
	{
		int maxPos;
		String yearStr = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(timestamp * 1000), new SimpleDateFormat("yyyy",Locale.US)));
		int markCount = 12;

		maxPos = this.chartArea.getWidth() - left - right;
		int points_xtrade = maxPos / (markCount + 1);
		for (int i = 0; i < markCount; i++) {
			// Month name with the year of the timestamp beneath it; the newline relies on the
			// label allowing two lines when xmetricType is 1.
			String text = TimeUtils.getMonthName(i) + "\n" + yearStr;
			int posX = left + (i + 1) * points_xtrade - ClingCommonUtil.dpToPx(13);
			int posY = top;
			drawTextLabel(posX, posY, text, -1, 0);
		}
	}

	/**
	 * Records a layout mode and defers drawing until the chart area's next layout, because its
	 * width and height are needed for every position. The list is sorted in place, so the caller's
	 * list is reordered.
	 */
	public void setChartData(final int left, final int right, final ArrayList<WeightRecord>info, int layoutMode) {
		this.layoutMode = layoutMode;
		ViewTreeObserver vto = chartArea.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout()
			{
				LogUtil.info(TAG, "baseview width: %d, height: %d", chartArea.getWidth(), chartArea.getHeight());
				// Removing everything past the base children lets repeated calls redraw instead of
				// stacking charts on top of each other.
				chartArea.removeViews(baseChildCount, chartArea.getChildCount() - baseChildCount);
				if (info != null && info.size() >= 2) {
					Collections.sort(info, new TimeComparator());//时间排序
				}

				int height = chartArea.getHeight();
				int leftpos = left;
				int rightpos = right;
				int grid6pos = 0;
				if(WeightFatChartView.this.layoutMode == 0)
				{
					grid6pos = ClingCommonUtil.dpToPx(40);
					gridStep = (height - grid6pos) / 6;
					leftpos += ClingCommonUtil.dpToPx(25);
					for(int i = 1;i <= 6;i++)
					{
						drawGridLine(leftpos, rightpos, i * gridStep, 1, R.color.darkgray);
					}
				}
				else
				{
					grid6pos = ClingCommonUtil.dpToPx(20);
					gridStep = (height - grid6pos) / 6;
					// Compact layout draws every other line (0, 2, 4, 6) and reserves only 20dp at
					// the bottom.
					for(int i = 0;i <= 6;i+=2)
					{
						drawGridLine(leftpos, rightpos, i * gridStep, 1, R.color.darkgray);
					}
				}

				// posX holds the vertical offset of the X labels: just under the sixth grid line,
				// 8dp lower in full layout.
				int posX = gridStep * 6 + ClingCommonUtil.dpToPx(WeightFatChartView.this.layoutMode == 0 ? 8 : 0);
				drawXLabels(leftpos, rightpos, posX, info);

				// posY holds the horizontal offset of the Y labels: at the left edge in full
				// layout, near the right edge in compact layout.
				int posY = (WeightFatChartView.this.layoutMode == 0 ? left : chartArea.getWidth() - right - ClingCommonUtil.dpToPx(10));
				drawYLabels(posY, info);

				if(info != null && info.size() > 0)
				{
					// Runs after drawYLabels, which set axisMax and axisMin for this data.
					points = computePoints(leftpos, rightpos, info);
					drawCurve(grid6pos);
					drawValueLabels(info);
				}
				// Removing the listener makes the drawing run once per setChartData call rather
				// than on every later layout.
				chartArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	public int getChartType() {
		return chartType;
	}

	public int getTimeType() {
		return timeType;
	}

	public int getXmetricType() {
		return xmetricType;
	}

	public void setChartType(int chartType) {
		this.chartType = chartType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setXmetricType(int xmetricType) {
		this.xmetricType = xmetricType;
	}
}
