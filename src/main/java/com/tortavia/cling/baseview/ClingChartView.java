/*
 * A chart widget built on RelativeLayout. It inflates a fixed layout, and on redraw() turns the
 * stored sport type, view mode, day, time range or milestones into a data array, axis bounds and x
 * labels, then passes them to TrendChartBuilder to build an achartengine line, stacked bar or
 * combined chart. The data setters only store state, so callers set mode, day, range and options
 * first and then call redraw(). Touching the root view slides a flag marker across the plot and
 * shows the time and value under it, which needs a chart from a prior redraw. Sport type 14 takes
 * its data from milestones instead of per-minute data.
 */
package com.tortavia.cling.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.TrendChartBuilder;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.AppState;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;

public class ClingChartView extends RelativeLayout {
    private final String tag = ClingChartView.class.getSimpleName();
    /**
     * View mode as compared below: 0 is one day (25 hourly labels), 1 a week (weekday names, 7
     * goal days), 2 a month (day numbers), 3 uses month names, and 4 is the explicit range from
     * setTimeRange.
     */
    private int chartMode = 0;
    /**
     * Sport type code. 2 gets sleep handling (text levels, labels shifted by 12 hours), 14 reads
     * milestones, 0, 1, 6, 9 and 15 are drawn as line charts, and the rest as bars.
     */
    private int sportType = 2;
    Context context;
    View rootView;
    TextView peakTitle, peakValue, leftMaxLabel, maxLabel, leftMedianLabel,
            medianLabel, leftStartLabel, rightStartLabel;
    SportChartFlagView flagView;
    private ArrayList<AddressModel> milestones;
    private long dayTime;
    /**
     * Range bounds in seconds, compared against TimeUtils.getNowSeconds(). refreshChart rounds,
     * widens or replaces them in place, so they may differ from what setTimeRange stored.
     */
    private long rangeStart, rangeEnd;
    private boolean tempBody = false;
    RelativeLayout chartLayout, xLabelLayout, groupLayout;
    TrendChartBuilder chart = null;
    /**
     * Last flag x in pixels. -1 means no flag has been placed yet; any other value makes
     * refreshChart re-place the flag on the new chart.
     */
    private float flagX = -1;
    /**
     * True plots milestone pace as is; false plots 3600 / pace instead. Set from labelStyle in
     * setMilestones.
     */
    private boolean paceBased = true;
    private int labelStyle = 0;
    private int labelColor = Color.WHITE;
    private boolean showMainLabels = true, showLeftLabels = false,
            showAltLabels = true;
    /**
     * Both down and move reposition the flag at the finger's x. Returning true consumes the event,
     * so move events keep arriving after the down.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    moveFlag(event.getX());
                    break;
            }
            return true;
        }
    };
    /**
     * Set through setYRange, but refreshChart uses them only as the chart's left and right padding
     * in pixels, and only when they are above zero.
     */
    private float customMin = 0, customMax = 0;
    private boolean showPeakValue = false, showXLabels = true,
            flagEnabled = true, goalEnabled = true;
    /**
     * Passed to chart.setLabelAngle on each redraw; it has no effect until the next redraw.
     */
    private float xLabelFontSize = 0.0f;

    // region Methods
    public ClingChartView(Context context, AttributeSet attrs) {
        // Inflates the chart layout once and looks up every child view it later changes. The left
        // y labels and both start labels begin hidden.
        super(context, attrs);
        LogUtil.registerTag(tag);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, so the root's own layout_ attributes in the XML are ignored;
        // addView below attaches it with default params.
        rootView = inflater.inflate(R.layout.view_cling_chart, null);

        chartLayout = (RelativeLayout) rootView
                .findViewById(R.id.Layout_cling_charts_fit_chart_view);
        xLabelLayout = (RelativeLayout) rootView
                .findViewById(R.id.Rlay_cling_charts_time_label);
        groupLayout = (RelativeLayout) rootView
                .findViewById(R.id.Layout_cling_charts_group_view);

        maxLabel = (TextView) rootView.findViewById(R.id.Txtv_sports_chart_max_lable);
        medianLabel = (TextView) rootView.findViewById(R.id.Txtv_sports_chart_median_lable);

        leftMaxLabel = (TextView) rootView
                .findViewById(R.id.Txtv_sports_chart_left_max_lable);
        leftMedianLabel = (TextView) rootView
                .findViewById(R.id.Txtv_sports_chart_left_median_lable);

        leftMaxLabel.setVisibility(View.GONE);
        leftMedianLabel.setVisibility(View.GONE);
        leftStartLabel = (TextView) rootView.findViewById(R.id.view_cling_chart_left_xstart_label);
        rightStartLabel = (TextView) rootView.findViewById(R.id.view_cling_chart_right_xstart_label);
        leftStartLabel.setVisibility(View.GONE);
        rightStartLabel.setVisibility(View.GONE);

        peakTitle = (TextView) rootView.findViewById(R.id.TextView_cling_charts_peak_title);
        peakValue = (TextView) rootView.findViewById(R.id.TextView_cling_charts_peak_value);

        flagView = (SportChartFlagView) rootView.findViewById(R.id.Flag_View_cling_h_charts);
        // The listener sits on the inflated root, so touches anywhere in the widget move the flag.
        rootView.setOnTouchListener(touchListener);
        this.addView(rootView);
    }

    // endregion

    private void moveFlag(float x) {
        // Without a chart there are no plot insets or values to read, so the flag is hidden. The
        // same happens when flags are disabled.
        if (!flagEnabled || chart == null || flagView == null) {
            if (flagView != null) {
                flagView.setVisibility(View.GONE);
            }
            return;
        }
        flagView.setVisibility(View.VISIBLE);
        // Clamps x into the plot using the display width as the chart width. For example, with
        // width 1080, plotLeft 60 and plotRight 40, x 1070 becomes 1040 and x 10 becomes 60.
        if (x > AppState.getInstance().displayMetrics.widthPixels
                - chart.getPlotRight())
            x = AppState.getInstance().displayMetrics.widthPixels
                    - chart.getPlotRight();
        if (x < chart.getPlotLeft())
            x = chart.getPlotLeft();
        RelativeLayout.LayoutParams flagLayoutParams = (LayoutParams) flagView
                .getLayoutParams();
        // Subtracts the flag's own left spacing so its pointer lands on x, not its left edge.
        flagLayoutParams.leftMargin = (int) x - flagView.getFlagSpaceLeft();
        flagView.setLayoutParams(flagLayoutParams);
        // At or right of the plot centre the flag gets setPos(false); left of it, setPos(true).
        if (x >= getFlagCenterXPos()) {
            flagView.setPos(false);
        } else {
            flagView.setPos(true);
        }
        flagX = x;
        // Maps the pixel to a data index and reads the value there; the same index drives the time
        // label below.
        int pos = chart.pixelToValue(x);
        double val = chart.getValueAt(pos);
        String date, sleepDetailString = "";
        // sleep levels in day or range mode are shown as text
        if ((chartMode == 0 || chartMode == 4)
                && sportType == 2) {
            // Sleep values are truncated to an int level: 3 or more is deep, 2 light, 1 awake. For
            // example, 2.7 reads as light. Values below 1 leave the text empty.
            if ((int) val >= 3)
                sleepDetailString = getResources().getString(
                        R.string.Text_Sleep_Deep_Sleep);
            else if ((int) val == 2)
                sleepDetailString = getResources().getString(
                        R.string.Text_Sleep_Light_Sleep);
            else if ((int) val == 1)
                sleepDetailString = getResources().getString(
                        R.string.Text_Sleep_Awake);
        } else {
            sleepDetailString = ClingCommonUtil.formatValueDefault(sportType,
                    val);
        }
        // Time origin for the label. Range mode starts at rangeStart. Daily sleep starts 43200 s
        // before midnight, matching the noon-based hour labels built in refreshChart.
        long chartStart = TimeUtils.getDayStart(dayTime);
        if (chartMode == 4)
            chartStart = rangeStart;
        else if (chartMode == 0
                && sportType == 2)
            chartStart -= 86400 / 2;
        date = chart.formatLabel(pos, chartStart, chartMode);
        flagView.setSmallTwoLines(date, sleepDetailString);
    }

    private void setPeakText(int sportType, double maxValue) {
        // The title is always updated. The value is set INVISIBLE rather than GONE, so it keeps
        // its space, when peaks are off or for daily sleep.
        peakTitle.setText(ClingCommonUtil.getChartTitle(sportType,
                this.chartMode));
        if (!showPeakValue || (sportType == 2 && chartMode == 0))
            peakValue.setVisibility(View.INVISIBLE);
        else {
            SpannableStringBuilder peakText = ClingCommonUtil
                    .buildHighlightedText(
                            ClingCommonUtil.formatValueDefault(sportType,
                                    maxValue),
                            9, Color.WHITE);
            peakValue.setText(peakText);
            peakValue.setVisibility(View.VISIBLE);
        }
    }

    private void updateLabels(int sportType, int viewMode) {
        // Hides all four y labels when main labels are off, when both left and alt sets are off,
        // or for sleep in day or range mode.
        if (!showMainLabels || (!showLeftLabels && !showAltLabels)
                || (sportType == 2 && (viewMode == 0 || viewMode == 4))) {
            maxLabel.setVisibility(View.GONE);
            medianLabel.setVisibility(View.GONE);
            leftMaxLabel.setVisibility(View.GONE);
            leftMedianLabel.setVisibility(View.GONE);
            return;
        }
        // Reads chart.defaultSize and chart.minValue, so it must run after refreshChart has set
        // them. The median is their midpoint; for example, min 0 and max 10000 gives 5000.
        SpannableStringBuilder highText = ClingCommonUtil
                .buildHighlightedText(ClingCommonUtil.formatValueByType(
                        sportType, chart.defaultSize, labelStyle),
                        9, Color.WHITE);
        SpannableStringBuilder mediText = ClingCommonUtil
                .buildHighlightedText(ClingCommonUtil.formatValueByType(
                        sportType, (chart.defaultSize + chart.minValue) / 2,
                        labelStyle), 9,
                        Color.WHITE);
        if (showLeftLabels) {
            leftMaxLabel.setText(highText);
            leftMedianLabel.setText(mediText);
            leftMaxLabel.setVisibility(View.VISIBLE);
            leftMedianLabel.setVisibility(View.VISIBLE);
        }
        if (showAltLabels) {
            maxLabel.setText(highText);
            medianLabel.setText(mediText);
            maxLabel.setVisibility(View.VISIBLE);
            medianLabel.setVisibility(View.VISIBLE);
        }
    }

    // region Private Methods
    private void refreshChart() {
        // The old chart view is removed before any data is fetched. An early return below
        // therefore leaves the area empty rather than showing stale data.
        rootView.setBackgroundResource(ClingCommonUtil.getGradientBgRes(sportType));
        chartLayout.removeAllViews();
        double mDatas[];
        String[] xFields;
        // Minutes each data point covers. It sets the point count, the x scale and the range
        // alignment.
        int scaleMinutes = 15;

        // Milestone charts number their x fields "1".."N" with at least 21 fields, even when there
        // are fewer data points. A null or empty array aborts the redraw.
        if (sportType == 14) {
            mDatas = buildMilestoneData();
            if (mDatas == null || mDatas.length <= 0)
                return;
            int dataSize = mDatas.length;
            LogUtil.logInfo(tag, "dataSize is " + dataSize);
            for (int i = 0; i < dataSize; i++) {
                LogUtil.logInfo(tag, "mDatas %d is %f", i, mDatas[i]);
            }
            if (dataSize < 21) dataSize = 21;
            xFields = new String[dataSize];
            for (int i = 0; i < xFields.length; i++)
                xFields[i] = String.valueOf(i + 1);
        } else {
            if (chartMode == 4) {
                // Range mode uses 1-minute points under 8 hours. Otherwise it uses length*5/86400
                // minutes with long division; for example, 12 h gives 216000/86400 = 2 and 24 h
                // gives 5.
                if ((rangeEnd - rangeStart) < 8 * 3600)
                    scaleMinutes = 1;
                else {
                    scaleMinutes = (int) ((rangeEnd - rangeStart) * 5 / (24 * 3600));
                }
            } else {
                // Day, week and month modes use 5-minute points for the listed types and 15 for
                // the rest.
                if (sportType == 2
                        || sportType == 1
                        || sportType == 0
                        || sportType == 6
                        || sportType == 9
                        || sportType == 15)
                    scaleMinutes = 5;
                else
                    scaleMinutes = 15;
            }
            // In portrait (width below height) the step doubles, halving the point count; for
            // example, 5 becomes 10.
            if (ClingCommonUtil.getDisplayMetrics().widthPixels < ClingCommonUtil
                    .getDisplayMetrics().heightPixels) {
                scaleMinutes *= 2;
            }

            // align the range to whole scale steps and center it
            if ((rangeEnd - rangeStart) % (scaleMinutes * 60) != 0) {
                rangeEnd -= (rangeEnd - rangeStart) % (long) (scaleMinutes * 60);
                rangeEnd += scaleMinutes * 60;
            }
            if ((((rangeEnd + rangeStart) / 2 - rangeStart) % (scaleMinutes * 60)) > 0) {
                rangeStart -= scaleMinutes * 30;
                rangeEnd += scaleMinutes * 30;
            }
            ArrayList<Object> mData;
            if (chartMode == 4) {
                // A bound below the fixed lower limit replaces the range with 24 hours starting at
                // noon of the previous day. This happens after the alignment above, so the
                // replacement range is not re-aligned.
                if (rangeStart < 1388505600L
                        || rangeEnd < 1388505600L) {
                    rangeStart = dayTime - 86400 / 2;
                    rangeEnd = rangeStart + 86400;
                }

                ArrayList<MinuteData> minuteDatas = ClingCommonUtil
                        .getMinuteDataRange(rangeStart, rangeEnd);
                mData = ClingCommonUtil.buildMinuteChartValues(sportType, dayTime,
                        scaleMinutes, sportType == 2, sportType == 2
                                || sportType == 1
                                || sportType == 6
                                || sportType == 9
                                || sportType == 15, true,
                        minuteDatas, tempBody);
            } else {
                mData = ClingCommonUtil.getChartValues(sportType,
                        TimeUtils.getDayStart(dayTime), chartMode, scaleMinutes,
                        tempBody);
            }
            if (mData == null || mData.size() <= 0)
                return;
            // Caps the point count at one day of minutes: min(size*step, 1440)/step. For example,
            // 300 values at a 5-minute step give 1440/5 = 288 points, and the extra values are
            // dropped. Each value is parsed from its toString() form.
            int dataSize = Math.min((mData.size()) * scaleMinutes,
                    (60 * 24));
            dataSize /= scaleMinutes;
            mDatas = new double[dataSize];
            for (int i = 0; i < mDatas.length; i++) {
                mDatas[i] = Double.parseDouble(mData.get(i).toString());
            }

            // Range mode gets 5 tick labels (quarters of the range) and day mode gets 25 (hour 0
            // to 24); other modes get one label per point.
            int xFieldCount = dataSize;
            if (chartMode == 4)
                xFieldCount = 5;
            else if (chartMode == 0)
                xFieldCount = 25;

            xFields = new String[xFieldCount];
            // Modes 1 and 3 are set by the first chain and not overwritten by the second, which
            // handles only 2, 0 and 4. Daily sleep labels run 12..23, 0..12.
            for (int i = 0; i < xFields.length; i++) {
                if (chartMode == 1)
                    xFields[i] = TimeUtils.getWeekdayName(i + 1);
                else if (chartMode == 3)
                    xFields[i] = TimeUtils.getMonthName(i);
                if (chartMode == 2)
                    xFields[i] = String.format("%d", i + 1);
                else if (chartMode == 0) {
                    if (sportType == 2)
                        xFields[i] = String.format("%d", (i + 12) % 24);
                    else
                        xFields[i] = String.format("%d", i);
                } else if (chartMode == 4) {
                    xFields[i] = TimeUtils
                            .formatTimeMinute(rangeStart
                                    + (long) ((i * 1.0 / 4) * (rangeEnd - rangeStart)));
                }
            }
        }
        // The peak text uses the data maximum alone; goal values below only raise the axis
        // maximum.
        double mMaxValue = ClingCommonUtil.getMaxOfArray(mDatas);
        setPeakText(sportType, mMaxValue);
        double[] mProfileData = null;
        // Goal values exist only for weeks and months of types 4, 3, 5, 2 and 14. Type 14 is not
        // drawn with the goal series below, so for it they only affect the axis maximum and the
        // animation.
        if (goalEnabled
                && (chartMode == 1 || chartMode == 2)
                && (sportType == 4
                || sportType == 3
                || sportType == 5
                || sportType == 2 || sportType == 14)) {
            mProfileData = getGoalDataset();
            double maxGoalData = ClingCommonUtil.getMaxOfArray(mProfileData);
            if (maxGoalData > mMaxValue)
                mMaxValue = maxGoalData;
        }

        // A fresh builder on every redraw. moveFlag, updateLabels and setupXLabels read this
        // instance, so they need refreshChart to have reached this point.
        chart = new TrendChartBuilder(sportType);
        chart.setLabelAngle(xLabelFontSize);

        chart.setBackgroundColor(labelColor);
        // region Config Chart Max Xvalue
        if (sportType != 14 && chartMode == 4)
            chart.scale = scaleMinutes * 60;
        // For example: milestones use 20, or the field count minus 1 when there are more than 21
        // fields. Range mode uses range/step (86400 s at 600 s gives 144). Day mode uses 1440/step
        // (10 gives 144). Other modes use the field count minus 1 (a week gives 6).
        chart.maxXValue = sportType == 14 ? (xFields.length <= 21 ? 20
                : (xFields.length - 1))
                : (chartMode == 4 ? (rangeEnd - rangeStart)
                / (scaleMinutes * 60) : ((chartMode == 0 && sportType != 14) ? 1440
                / scaleMinutes
                : (xFields.length - 1)));
        // endregion
        if (customMin > 0)
            chart.paddingLeft = (int) customMin;
        if (customMax > 0)
            chart.paddingRight = (int) customMax;
        chart.viewMode = chartMode;
        // region Config Chart PrimaryColor/SecondaryColor
        int primaryColor, secondaryColor;
        primaryColor = ClingCommonUtil.getChartColorDeep(sportType);
        secondaryColor = ClingCommonUtil.getChartColorLight(sportType);
        chart.primaryColor = primaryColor;
        chart.secondaryColor = secondaryColor;
        // endregion

        // region Auto compute maxValue
        double max = ClingCommonUtil.computeAxisMax(chart.chartType,
                chart.viewMode, mMaxValue, labelStyle);
        double min = ClingCommonUtil.getFixedValue(chart.chartType,
                chart.viewMode, 0);

        // Keeps the y axis span positive when the computed maximum does not exceed the minimum.
        if (max <= min)
            max = min + 5;

        chart.minValue = (float) min;
        chart.defaultSize = (float) max;
        // endregion

        // region Config Labels
        updateLabels(sportType, chartMode);
        // endregion

        // region Config XFields
        if (sportType != 14) {
            setupXLabels(xFields);
        }
        // endregion

        chart.setShowHighlight(goalEnabled);
        XYMultipleSeriesRenderer renderer = chart.createRenderer(xFields, min,
                max);
        GraphicalView chartView;
        // region Create ChartView
        if (sportType == 0
                || sportType == 1
                || sportType == 9
                || sportType == 6
                || sportType == 15) {
            XYMultipleSeriesDataset mDataSet = chart
                    .createValueDataset(mDatas);
            chartView = ChartFactory.getLineChartView(context, mDataSet, renderer);
        } else {
            if (goalEnabled
                    && (chartMode == 1 || chartMode == 2)
                    && (sportType == 4
                    || sportType == 3
                    || sportType == 5 || sportType == 2)) {
                String[] chartTypes = new String[]{"Bar", "Bar", "Line"};
                XYMultipleSeriesDataset mDataSet = chart
                        .createValueDatasetWithGoal(mDatas, mProfileData);
                chartView = ChartFactory.getCombinedXYChartView(context, mDataSet, renderer,
                        chartTypes);
            } else {
                XYMultipleSeriesDataset mDataSet = chart
                        .createValueDataset(mDatas);
                chartView = ChartFactory.getBarChartView(context, mDataSet, renderer,
                        Type.STACKED);
            }
        }
        chartLayout.addView(chartView);
        // endregion
        chart.animateChart((Activity) context, chartView, mDatas, mProfileData, 500);
        if (flagX >= 0)
            moveFlag(flagX);
    }

    private double[] buildMilestoneData() {
        double[] mData = null;
        // Needs at least two milestones, otherwise returns null. Entry 0 is skipped; the array
        // length is the larger of the last milestoneNum + 1 and the list size.
        if (milestones != null && milestones.size() > 1) {
            int dataSize = milestones
                    .get(milestones.size() - 1).milestoneNum + 1;
            dataSize = dataSize >= milestones
                    .size() ? dataSize : milestones.size();
            mData = new double[dataSize];
            for (int i = 0; i < milestones
                    .size() - 1; i++) {
                AddressModel model = milestones
                        .get(i + 1);
                // Milestone numbers outside 1..size-1 are ignored. Each kept entry writes to slot
                // num - 1, except the last entry of a list of three or more, which writes to slot
                // num.
                if (model.milestoneNum > 0 && model.milestoneNum < milestones.size()) {
                    if (i > 0 && i == milestones.size() - 2) {
                        if (paceBased)
                            mData[model.milestoneNum] = model.pace;
                        else {
                            // Speed is 3600 / pace; for example, pace 360 gives 10. Pace 0 gives
                            // 0, and pace of 2400 or more is forced to 0.
                            mData[model.milestoneNum] = model.pace > 0 ? (3600d / model.pace)
                                    : 0;
                            if (model.pace >= 2400) {
                                mData[model.milestoneNum] = 0;
                            }
                        }
                    } else {
                        if (paceBased)
                            mData[model.milestoneNum - 1] = model.pace;
                        else {
                            mData[model.milestoneNum - 1] = model.pace > 0 ? (3600d / model.pace)
                                    : 0;
                            if (model.pace >= 2400) {
                                mData[model.milestoneNum - 1] = 0;
                            }
                        }
                    }
                }
            }
        }
        return mData;
    }

    private float getFlagCenterXPos() {
        // Half the display width when no chart exists. Otherwise the plot midpoint; for example,
        // (1080 - 60 - 40) / 2 + 60 = 550.
        float mPos = AppState.getInstance().displayMetrics.widthPixels / 2;
        if (chart != null)
            mPos = (AppState.getInstance().displayMetrics.widthPixels
                    - chart.getPlotLeft() - chart.getPlotRight())
                    / 2f + chart.getPlotLeft();
        return mPos;
    }

    private double[] getGoalDataset() {
        // Only modes 1 and 2 allocate the array, so any other mode fails at data[0]. refreshChart
        // calls this only for those two modes.
        double[] data = null;
        int dayCount = 0;
        long weekStart = 0;
        if (chartMode == 1) {

            dayCount = 7; // days of a week
            data = new double[dayCount + 1];
            weekStart = TimeUtils.getWeekStart(dayTime);
        } else if (chartMode == 2) {

            dayCount = TimeUtils.getDaysOfMonth(dayTime);
            data = new double[dayCount + 1];
            weekStart = TimeUtils.getMonthStart(dayTime);
        }

        // Slot 0 holds the profile value for the day before the period, and slots 1..dayCount hold
        // one value per day, starting at the week or month start.
        data[0] = ClingCommonUtil.getProfileValue(sportType,
                weekStart - 86400);

        for (int i = 0; i < dayCount; i++) {
            data[i + 1] = ClingCommonUtil.getProfileValue(sportType,
                    weekStart
                            + i * 24 * 3600);
        }
        return data;
    }

    private void setupXLabels(String[] labels) {
        RelativeLayout labelParent = xLabelLayout;
        // Fewer than two labels would make the division below divide by zero, so the row is hidden
        // instead.
        if (!showXLabels || labels == null || labels.length <= 1) {
            labelParent.setVisibility(View.GONE);
            return;
        }
        labelParent.removeAllViews();
        labelParent.setVisibility(View.VISIBLE);
        // Each label is one step wide and shifted half a step left, so it is centred on its tick
        // across the plot width.
        float mWidth = (AppState.getInstance().displayMetrics.widthPixels
                - chart.getPlotLeft() - chart
                .getPlotRight()) / (labels.length - 1);
        float start = chart.getPlotLeft() - mWidth / 2;
        for (int i = 0; i < labels.length; i++) {
            // Keeps these indices: milestones 0, 4, 9, 14…; day mode 0, 6, 12, 18, 24; month mode
            // 0, 9, 19 and the last. For example, a 31-day month shows 1, 10, 20 and 31.
            if (sportType == 14) {
                if (i != 0 && (i + 1) % 5 != 0)
                    continue;
            } else if (chartMode == 0) {
                if (i % 6 != 0)
                    continue;
            } else if (chartMode == 2
                    && ((i != 0 && i % 10 != 9) || i > 20) && i != labels.length - 1) {
                continue;
            }
            LayoutParams layoutParams = new LayoutParams((int) mWidth,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (start
                    + (mWidth * (i)));
            // When a label would extend past the display width, its right margin is set to the
            // negative overflow.
            if (layoutParams.leftMargin
                    + mWidth > AppState.getInstance().displayMetrics.widthPixels)
                layoutParams.rightMargin = (int) (AppState.getInstance().displayMetrics.widthPixels
                        - (layoutParams.leftMargin + mWidth));
            ClingTimeScaleView timeScaleView = new ClingTimeScaleView(context,
                    null);
            // Uses labelColor as stored at this redraw; a later setLableColor reaches these labels
            // only after the next redraw.
            timeScaleView.setDotColor(labelColor);
            timeScaleView.setLayoutParams(layoutParams);
            timeScaleView.setTimeText(labels[i]);
            timeScaleView.setTimeTextColor(labelColor);
            labelParent.addView(timeScaleView);
        }
    }

    public void setXLabelLayoutVisibility(int viewVisibility) {
        xLabelLayout.setVisibility(viewVisibility);
    }

    public void setChartTopMargin(int margin) {
        LayoutParams params = (LayoutParams) chartLayout
                .getLayoutParams();
        params.topMargin = margin;
        chartLayout.setLayoutParams(params);
    }

    public void setLineColor(int mColor) {
        View line1 = (View) rootView.findViewById(R.id.view_sports_charts_top_line);
        View line2 = (View) rootView.findViewById(R.id.view_sports_charts_median_line);
        View line3 = (View) rootView.findViewById(R.id.view_sports_charts_bottom_line);

        line1.setBackgroundColor(mColor);
        line2.setBackgroundColor(mColor);
        line3.setBackgroundColor(mColor);
    }

    public void setLableColor(int mColor) {
        peakTitle.setTextColor(mColor);
        peakValue.setTextColor(mColor);
        maxLabel.setTextColor(mColor);
        medianLabel.setTextColor(mColor);
        leftMaxLabel.setTextColor(mColor);
        leftMedianLabel.setTextColor(mColor);
        leftStartLabel.setTextColor(mColor);
        rightStartLabel.setTextColor(mColor);
        // Also stored for the x labels and passed to chart.setBackgroundColor, both applied at the
        // next redraw.
        labelColor = mColor;
    }

    public void setBottomLineBottomMargin(int margin) {
        View bottom = (View) rootView.findViewById(R.id.view_sports_charts_bottom_line);
        LayoutParams lp = (LayoutParams) bottom.getLayoutParams();
        lp.bottomMargin = margin;
        bottom.setLayoutParams(lp);

        View labelLayout = rootView
                .findViewById(R.id.Layout_cling_charts_ylables_view);
        lp = (LayoutParams) labelLayout.getLayoutParams();
        lp.bottomMargin = margin;
        labelLayout.setLayoutParams(lp);
    }

    public void setChartLayoutTopMargin(int margin) {
        LayoutParams params = (LayoutParams) groupLayout.getLayoutParams();
        params.topMargin = margin;
        groupLayout.setLayoutParams(params);
    }

    public void setChartBottomMargin(int margin) {
        LayoutParams params = (LayoutParams) chartLayout.getLayoutParams();
        params.bottomMargin = margin;
        chartLayout.setLayoutParams(params);
    }

    public void setChartXLabelFontSize(float size) {
        xLabelFontSize = size;
    }

    // endregion

    // region Public Methods

    public void setChartMode(int sportType, int viewMode) {
        // Only stores the values; call redraw() to apply them.
        this.sportType = sportType;
        this.chartMode = viewMode;
    }

    public void setTimeRange(long startTimeStamp, long endTimeStamp) {
        rangeStart = startTimeStamp;
        rangeEnd = endTimeStamp;
        long nowTimestamp = TimeUtils.getNowSeconds();
        // Clamps the end so the range never reaches past the current time.
        if (rangeEnd > nowTimestamp)
            rangeEnd = nowTimestamp;
    }

    public void setMilestones(ArrayList<AddressModel> milestones, int labelStyle) {
        // Always switches the chart to milestone mode. A null or empty list keeps the previously
        // stored milestones.
        sportType = 14;
        this.labelStyle = labelStyle;
        this.paceBased = ClingCommonUtil.isSimpleSportType(labelStyle);
        if (null != milestones && milestones.size() > 0) {
            LogUtil.logInfo(tag, "paceview marrlistMilestone size is "
                    + milestones.size());
            this.milestones = milestones;
        }
    }

    public void setFlagViewTopMargin(int topMargin) {
        RelativeLayout.LayoutParams params = (LayoutParams) flagView.getLayoutParams();
        params.topMargin = topMargin;
        flagView.setLayoutParams(params);
    }

    public void setDayTime(long dayTime) {
        // Normalised to day start, so any time within the day selects the same chart.
        this.dayTime = TimeUtils.getDayStart(dayTime);
    }

    public void setTempBody(boolean tempBody) {
        this.tempBody = tempBody;
    }

    public void redraw() {
        refreshChart();
    }

    public void moveFlagToCenter() {
        moveFlag(getFlagCenterXPos());
    }

    public void setYRange(float min, float max) {
        customMin = min;
        customMax = max;
    }

    public void setPeakVisible(boolean show) {
        // refreshChart may still set the value INVISIBLE for daily sleep, even after this call.
        showPeakValue = show;
        int mState = show ? VISIBLE : GONE;
        peakTitle.setVisibility(mState);
        peakValue.setVisibility(mState);
    }

    public void setMainLabelsVisible(boolean show) {
        // Acts on the same two views as setAltLabelsVisible; whichever runs last wins until
        // updateLabels runs again.
        showMainLabels = show;
        int mState = show ? VISIBLE : GONE;
        maxLabel.setVisibility(mState);
        medianLabel.setVisibility(mState);
    }

    public void setXLabelsVisible(boolean show) {
        showXLabels = show;
        int mState = show ? VISIBLE : GONE;
        xLabelLayout.setVisibility(mState);
    }

    public void setFlagEnabled(boolean enable) {
        flagEnabled = enable;
    }

    public void setGoalEnabled(boolean enable) {
        goalEnabled = enable;
    }

    public void setLeftLabelsVisible(boolean show) {
        showLeftLabels = show;
        int mState = show ? VISIBLE : GONE;
        leftMaxLabel.setVisibility(mState);
        leftMedianLabel.setVisibility(mState);
    }

    public void setAltLabelsVisible(boolean show) {
        showAltLabels = show;
        int mState = show ? VISIBLE : GONE;
        maxLabel.setVisibility(mState);
        medianLabel.setVisibility(mState);
    }

    public void setLeftStartLabelVisible(boolean show) {
        int mState = show ? VISIBLE : GONE;
        leftStartLabel.setVisibility(mState);
    }

    public void setRightStartLabelVisible(boolean show) {
        int mState = show ? VISIBLE : GONE;
        rightStartLabel.setVisibility(mState);
    }

    public void setXStartLabels(int startResId) {
        leftStartLabel.setText(startResId);
        rightStartLabel.setText(startResId);
    }

    public void setXStartLabelTopMargin(int margin) {
        RelativeLayout.LayoutParams params = (LayoutParams) leftStartLabel.getLayoutParams();
        params.topMargin = margin;
        leftStartLabel.setLayoutParams(params);

        params = (LayoutParams) rightStartLabel.getLayoutParams();
        params.topMargin = margin;
        rightStartLabel.setLayoutParams(params);
    }

    public void setXStartLabelTextSize(float sp) {
        leftStartLabel.setTextSize(sp);
        rightStartLabel.setTextSize(sp);
    }

    public void setYLabelTextSize(float sp) {
        leftMaxLabel.setTextSize(sp);
        leftMedianLabel.setTextSize(sp);
        maxLabel.setTextSize(sp);
        medianLabel.setTextSize(sp);
    }
    // endregion
}
