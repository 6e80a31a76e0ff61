/*
 * Draws a blood pressure chart for one day, week, month or year and shows a draggable flag that
 * reports the reading under the touch point. Callers set the range, time type, color scheme and
 * margins, then call refreshChart, or refreshIfReady once layout has measured the view.
 * refreshChart loads readings from ClingCommonUtil or GeoUtil and splits them into primaryModels
 * and secondaryModels. It turns them into dots, grid lines and labels for the DotChartView, then
 * moves the flag to the center of the axis area. Touch events map an x position back to a time
 * slot through maxXMetricNum and the axis range that refreshChart stored, then look up the
 * matching readings in both lists.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.SportChartFlagView;
import com.tortavia.cling.model.BpDataModel;
import com.tortavia.cling.model.LabelStyleModel;
import com.tortavia.cling.model.PointModel;
import com.tortavia.cling.model.StyleModel;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Blood Pressure viewer of SportChartV2.
 */
public class SportChartV2BPView extends RelativeLayout {
  private static final String TAG = "SportChartV2BPView";

  /**
   * Holds the DotChartView and gets the gradient background. It is found in the inflated layout,
   * not in this view itself.
   */
  private RelativeLayout chartContainer;
  private DotChartView dotChart;
  private View rootView;

  /**
   * Insets for the grid lines. dotMarginBottom also sets the baseline of the x-axis labels and the
   * flag's bottom margin.
   */
  private int dotMarginLeft = 0;
  private int dotMarginRight = 0;
  private int dotMarginTop = 0;
  private int dotMarginBottom = 0;

  /**
   * Insets of the plotting area. The left and right values also drive the touch-to-index mapping
   * and the flag clamping, both measured against the screen width.
   */
  private int axisMarginLeft = 0;
  private int axisMarginRight= 0;
  private int axisMarginTop = 0;
  private int axisMarginBottom = 0;

  /**
   * Flag.
   */
  private SportChartFlagView flagView;
  /**
   * When false, updateFlag hides the flag and returns before doing any lookup.
   */
  private boolean flagEnabled = true;
  /**
   * Last clamped x position at which updateFlag placed the flag.
   */
  private float flagXPos = -1f;
  /**
   * Time span of the x axis, written by refreshChart. getValuesByIndex uses it to turn a slot
   * index back into a timestamp, and the day labels use it to count minutes.
   */
  private long axisStartTime;
  private long axisEndTime;

  private Context context;
  private AttributeSet attrs;

  /**
   * Measured size. It stays 0 until the first global layout pass, and every geometry helper reads
   * it.
   */
  private int viewWidth = 0;
  private int viewHeight = 0;
  /**
   * Number of x-axis slots that buildLabels sets for the current time type (minutes, 7, days in
   * month or 12). xToIndex divides by the axis width in these units, so it gives index 0 until
   * buildLabels has run.
   */
  private int maxXMetricNum;
  /**
   * Selects the refreshChart branch: 0 covers one day at minute resolution, 1 a week, 2 a month
   * and 3 a year. Other values draw nothing and leave getValuesByIndex returning an empty list.
   */
  private int timeType = 0;

  /**
   * Starts at 0x0000000f, the only value for which refreshIfReady redraws.
   */
  private int colorScheme = 0x0000000f;

  /**
   * Two parallel series of readings filled by refreshChart. The touch listener and
   * getValuesByIndex read them later, and the year branch replaces both fields with new averaged
   * lists.
   */
  private ArrayList<BpDataModel> primaryModels = new ArrayList<>();
  private ArrayList<BpDataModel> secondaryModels = new ArrayList<>();

  /**
   * Reference time set by setRange. Each branch of refreshChart derives its own period start from
   * it.
   */
  private long startTime;
  private long endTime;

  /**
   * Builds the view tree and defers the first draw until the global layout listener has measured a
   * nonzero size.
   */
  public SportChartV2BPView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LogUtil.trace(TAG);
    this.context = context;
    this.attrs = attrs;

    LayoutInflater inflater = LayoutInflater.from(context);
    // With a null parent the attach flag has no effect, so rootView is added to this layout by
    // hand at the end of the constructor.
    rootView = inflater.inflate(R.layout.view_sportchartv2_bp, null, true);
    chartContainer =
        (RelativeLayout) rootView.findViewById(R.id.view_sportchartv2_bp);

    // The chart is created in code with no attributes and placed inside chartContainer, under
    // whatever the layout already holds.
    dotChart = new DotChartView(this.context, null);
    flagView = (SportChartFlagView) rootView.findViewById(R.id.Flg_sportchartv2_bp);
    chartContainer.addView(dotChart);
    // Sizes are unknown in the constructor. This listener records the measured width and height on
    // the first layout pass in which either is still 0, then triggers a refresh.
    this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (viewHeight == 0 || viewWidth == 0) {
          // Removing the listener first means later layout passes never re-measure, so a size
          // change after the first pass is not picked up.
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
          viewWidth = SportChartV2BPView.this.getMeasuredWidth();
          viewHeight = SportChartV2BPView.this.getMeasuredHeight();
          LogUtil.debug(TAG, "View(mnViewWidth: %d, mnViewHeight: %d)", viewWidth, viewHeight);
          refreshIfReady();
        }
      }
    });
    // Touches anywhere on the inflated root move the flag.
    rootView.setOnTouchListener(touchListener);
    this.addView(rootView);
  }

  /**
   * Redraws only while colorScheme still holds its initial value 0x0000000f. After setTimeAndColor
   * stores any other scheme, this does nothing and refreshChart must be called directly.
   */
  public void refreshIfReady() {
    if (colorScheme == 0x0000000f) {
      refreshChart();
    }
  }


  /**
   * Only stores the values. Nothing is redrawn until refreshChart or refreshIfReady runs.
   */
  public void setTimeAndColor(int colorScheme, int timeType) {
    this.timeType = timeType;
    this.colorScheme = colorScheme;
  }

  /**
   * Stored for the next buildLines, buildLabels and updateFlag call, with no redraw.
   */
  public void setDotMargins(int left, int right, int top, int bottom) {
    dotMarginLeft = left;
    dotMarginRight = right;
    dotMarginTop = top;
    dotMarginBottom = bottom;
  }

  /**
   * Only startTime is read later, as the anchor for every time type. endTime is stored but never
   * read here.
   */
  public void setRange(long start, long end ) {
    startTime = start;
    endTime = end;
  }

  /**
   * Rebuilds all chart data for the current timeType. It paints the gradient, reloads and splits
   * readings, computes the y maximum, builds dots, lines and labels, and invalidates the chart. It
   * ends by recentering the flag, which must come after buildLabels because the flag lookup needs
   * the fresh maxXMetricNum and axis range.
   */
  public void refreshChart() {
    LogUtil.debug(TAG, "updateBPView is in");
    int nMaxY;
    int nHalfY;
    long nEndTime;
    long nStarttime;

    int colorDeep = ClingCommonUtil.getChartColorDeep(colorScheme);
    int[] colors = {ClingCommonUtil.getChartColorLight(colorScheme), colorDeep};
    // Light color at the top fading to the deep color at the bottom, both taken from colorScheme.
    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    chartContainer.setBackground(gradientDrawable);

    // The split helpers add to these lists, so clearing them stops the previous refresh's readings
    // from piling up.
    primaryModels.clear();
    secondaryModels.clear();

    if (timeType == 0) {
      nStarttime = startTime;
      // End is the last minute of the 24 hours from startTime: 86400 - 60 = 86340 seconds after
      // it.
      nEndTime = 60 * 60 * 24 + nStarttime - 60;
      LogUtil.debug(TAG, "Starttime is " + nStarttime);

      ArrayList arrMin = ClingCommonUtil.getMinuteDataRange(nStarttime, nEndTime);
      LogUtil.debug(TAG, "arrMin.size is " + arrMin.size());

      //Get Max Y
      ClingCommonUtil.splitMinuteData(arrMin, primaryModels, secondaryModels);
      nMaxY = ClingCommonUtil.getMaxValueInLists(primaryModels, secondaryModels);
      nHalfY = nMaxY / 2;

      //Set Dot Timestamp Range
      axisStartTime = nStarttime;
      axisEndTime = nEndTime;
      // With at least two primary readings, the axis shrinks to the span from the first to the
      // last primary timestamp, so dots fill the full width. With zero or one reading it keeps the
      // full day.
      if (primaryModels != null && primaryModels.size() > 0) {
        LogUtil.debug(TAG, "marrBPHPModel!=null is in");
        if (primaryModels.size() >= 2) {
          axisStartTime = primaryModels.get(0).timestamp;
          axisEndTime = primaryModels.get(primaryModels.size() - 1).timestamp;
        }
      } else {
        LogUtil.debug(TAG, "arrBPHPModel==null is in");
      }

      ArrayList<PointModel> arrLX = new ArrayList<PointModel>();
      if (primaryModels != null && primaryModels.size() > 0) {
        // The day branch places dots against the possibly narrowed axis range, while the other
        // branches use the full period bounds.
        arrLX = this.buildDots(nMaxY, primaryModels, axisStartTime, axisEndTime, 0, 0);
      }
      ArrayList<PointModel> arrRX = new ArrayList<PointModel>();
      if (secondaryModels != null && secondaryModels.size() > 0) {
        arrRX = this.buildDots(nMaxY, secondaryModels, axisStartTime, axisEndTime, 1, 0);
      }

      ArrayList<PointModel> arrPoints = new ArrayList<PointModel>();
      arrPoints.addAll(arrLX);
      arrPoints.addAll(arrRX);
      ArrayList<PointModel> arrLines = new ArrayList<PointModel>();
      // Three rows give top, middle and bottom grid lines, which line up with the nMaxY and nHalfY
      // labels.
      ArrayList<StyleModel> arrStyleModels = this.buildLines(3);
      ArrayList<PointModel> arrCircles = new ArrayList<PointModel>();
      // In the day branch, primaryModels supplies the first and last timestamps for the edge
      // labels.
      ArrayList<LabelStyleModel> arrLabels = this.buildLabels(nMaxY, nHalfY, primaryModels, axisStartTime, axisEndTime, 0);

      for (PointModel pm : arrPoints) {
        LogUtil.debug(TAG, "point.x is %d, point.y is %d", pm.origin.x, pm.origin.y);
      }
      // Dots of type 0, joined by lines, with the grid and labels built above. The same settings
      // repeat in every branch.
      dotChart.setDotsType(0);
      dotChart.setDotsConnectLineEnable(true);
      dotChart.setDotsSet(arrPoints);
      dotChart.setLineSet(arrStyleModels);
      dotChart.setLabelSet(arrLabels);
      dotChart.invalidate();
    } else if (timeType == 1) {
      LogUtil.debug(TAG, "mnTimeType == ClingConst.CLING_CHART_TIME_TYPE_WEEK is in");
      // Week runs from the week start that TimeUtils computes to one minute before seven full days
      // later.
      nStarttime = TimeUtils.getWeekBeginTime(startTime);
      nEndTime = 60 * 60 * 24 * 7 + nStarttime - 60;

      LogUtil.debug(TAG, "Starttime is " + nStarttime);
      LogUtil.debug(TAG, "Endtime is " + nEndTime);

      TreeSet setDTDM = GeoUtil.getDaySummaries(nStarttime, nEndTime);
      LogUtil.debug(TAG, "setDTDM.size is " + setDTDM.size());

      axisStartTime = nStarttime;
      // The axis end is the full week of 604800 s, one minute past nEndTime. getValuesByIndex
      // clamps day probes against this value.
      axisEndTime = nStarttime + 604800;

      //Split systolic and diastolic
      ClingCommonUtil.splitDailyData(setDTDM, primaryModels, secondaryModels);

      //Get Max Y
      nMaxY = ClingCommonUtil.getMaxValueInLists(primaryModels, secondaryModels);
      nHalfY = nMaxY / 2;

      ArrayList<PointModel> arrBX = new ArrayList<PointModel>();
      if (primaryModels != null && primaryModels.size() > 0) {
        // The last argument is passed as 1, but buildDots does not read it.
        arrBX = this.buildDots(nMaxY, primaryModels, nStarttime, nEndTime, 0, 1);
      }
      ArrayList<PointModel> arrHX = new ArrayList<PointModel>();
      if (secondaryModels != null && secondaryModels.size() > 0) {
        arrHX = this.buildDots(nMaxY, secondaryModels, nStarttime, nEndTime, 1, 1);
      }
      ArrayList<PointModel> arrPoints = new ArrayList<PointModel>();
      arrPoints.addAll(arrBX);
      arrPoints.addAll(arrHX);
      ArrayList<PointModel> arrLines = new ArrayList<PointModel>();
      ArrayList<StyleModel> arrStyleModels = this.buildLines(3);
      ArrayList<PointModel> arrCircles = new ArrayList<PointModel>();
      ArrayList<LabelStyleModel> arrLabels = this.buildLabels(nMaxY, nHalfY, primaryModels, nStarttime, nEndTime, 1);

      for (PointModel pm : arrPoints) {
        LogUtil.debug(TAG, "point.x is %d, point.y is %d", pm.origin.x, pm.origin.y);
      }
      dotChart.setDotsType(0);
      dotChart.setDotsConnectLineEnable(true);
      dotChart.setDotsSet(arrPoints);
      dotChart.setLineSet(arrStyleModels);
      dotChart.setLabelSet(arrLabels);
      dotChart.invalidate();

    } else if (timeType == 2) {
      LogUtil.debug(TAG, "mnTimeType == ClingConst.CLING_CHART_TIME_TYPE_MONTH is in");
      // Month spans the TimeUtils month start plus the month's day count in seconds, minus 60.
      nStarttime = TimeUtils.getMonthBeginTime(startTime);
      nEndTime = TimeUtils.getDaysInMonth(startTime) * 60 * 60 * 24 + nStarttime - 60;
      LogUtil.debug(TAG, "Starttime is " + nStarttime);
      LogUtil.debug(TAG, "Endtime is " + nEndTime);
      TreeSet setDTDM = GeoUtil.getDaySummaries(nStarttime, nEndTime);
      LogUtil.debug(TAG, "setDTDM.size is " + setDTDM.size());

      axisStartTime = nStarttime;
      // As in the week branch, the axis end is the full period, one minute later than nEndTime.
      axisEndTime = nStarttime + TimeUtils.getDaysInMonth(startTime) * 60 * 60 * 24;

      //Split systolic and diastolic
      ClingCommonUtil.splitDailyData(setDTDM, primaryModels, secondaryModels);

      //Get Max Y
      nMaxY = ClingCommonUtil.getMaxValueInLists(primaryModels, secondaryModels);
      nHalfY = nMaxY / 2;

      ArrayList<PointModel> arrBX = new ArrayList<PointModel>();
      if (primaryModels != null && primaryModels.size() > 0) {
        arrBX = this.buildDots(nMaxY, primaryModels, nStarttime, nEndTime, 0, 2);
      }
      ArrayList<PointModel> arrHX = new ArrayList<PointModel>();
      if (secondaryModels != null && secondaryModels.size() > 0) {
        arrHX = this.buildDots(nMaxY, secondaryModels, nStarttime, nEndTime, 1, 2);
      }
      ArrayList<PointModel> arrPoints = new ArrayList<PointModel>();
      arrPoints.addAll(arrBX);
      arrPoints.addAll(arrHX);
      ArrayList<PointModel> arrLines = new ArrayList<PointModel>();
      ArrayList<StyleModel> arrStyleModels = this.buildLines(3);
      ArrayList<PointModel> arrCircles = new ArrayList<PointModel>();
      ArrayList<LabelStyleModel> arrLabels = this.buildLabels(nMaxY, nHalfY, primaryModels, nStarttime, nEndTime, 2);

      for (PointModel pm : arrPoints) {
        LogUtil.debug(TAG, "point.x is %d, point.y is %d", pm.origin.x, pm.origin.y);
      }
      dotChart.setDotsType(0);
      dotChart.setDotsConnectLineEnable(true);
      dotChart.setDotsSet(arrPoints);
      dotChart.setLineSet(arrStyleModels);
      dotChart.setLabelSet(arrLabels);
      dotChart.invalidate();

    } else if (timeType == 3) {
      LogUtil.debug(TAG, "mnTimeType == ClingConst.CLING_CHART_TIME_TYPE_YEAR is in");
      // Year bounds come straight from TimeUtils, and the axis uses them unchanged.
      nStarttime = TimeUtils.getYearBegin(startTime);
      nEndTime = TimeUtils.getYearEnd(startTime);

      LogUtil.debug(TAG, "Starttime is " + nStarttime);
      LogUtil.debug(TAG, "Endtime is " + nEndTime);

      TreeSet setDTDM = GeoUtil.getDaySummaries(nStarttime, nEndTime);

      axisStartTime = nStarttime;
      axisEndTime = nEndTime;

      LogUtil.debug(TAG, "setDTDM.size is " + setDTDM.size());

      // Raw daily readings go into local lists, because the fields receive the grouped averages
      // below.
      ArrayList<BpDataModel> arrSysBPDM = new ArrayList<BpDataModel>();
      ArrayList<BpDataModel> arrDiaBPDM = new ArrayList<BpDataModel>();
      //Split systolic and diastolic
      ClingCommonUtil.splitDailyData(setDTDM, arrSysBPDM, arrDiaBPDM);

      //Get Max Y
      nMaxY = ClingCommonUtil.getMaxValueInLists(arrSysBPDM, arrDiaBPDM);
      // The y scale comes from the raw readings. An average never exceeds the largest value it
      // averages, so every averaged dot stays inside this scale.
      nHalfY = nMaxY / 2;

      //Get Average
      primaryModels = averageByDay(arrSysBPDM);
      secondaryModels = averageByDay(arrDiaBPDM);

      // Levels are paired by index, so the loop assumes secondaryModels has at least as many
      // groups as primaryModels and in the same order. Each pair gets one shared level from the
      // systolic and diastolic averages.
      if (primaryModels.size() > 0 && secondaryModels.size() > 0) {

        for (int i = 0; i < primaryModels.size(); i++) {
          int nLevel = ClingCommonUtil.getBloodPressureLevel(primaryModels.get(i).bpValue, secondaryModels.get(i).bpValue);
          primaryModels.get(i).level = nLevel;
          secondaryModels.get(i).level = nLevel;
        }
      }

      ArrayList<PointModel> arrBX = new ArrayList<PointModel>();
      if (primaryModels != null && primaryModels.size() > 0) {
        arrBX = this.buildDots(nMaxY, primaryModels, nStarttime, nEndTime, 0, 3);
      }
      ArrayList<PointModel> arrHX = new ArrayList<PointModel>();
      if (secondaryModels != null && secondaryModels.size() > 0) {
        arrHX = this.buildDots(nMaxY, secondaryModels, nStarttime, nEndTime, 1, 3);
      }
      ArrayList<PointModel> arrPoints = new ArrayList<PointModel>();
      arrPoints.addAll(arrBX);
      arrPoints.addAll(arrHX);
      ArrayList<PointModel> arrLines = new ArrayList<PointModel>();
      ArrayList<StyleModel> arrStyleModels = this.buildLines(3);
      ArrayList<PointModel> arrCircles = new ArrayList<PointModel>();
      // Raw readings are passed here, but the year label branch does not read arrBdm. Only the day
      // branch uses it.
      ArrayList<LabelStyleModel> arrLabels = this.buildLabels(nMaxY, nHalfY, arrSysBPDM, nStarttime, nEndTime, 3);

      for (PointModel pm : arrPoints) {
        LogUtil.debug(TAG, "point.x is %d, point.y is %d", pm.origin.x, pm.origin.y);
      }
      dotChart.setDotsType(0);
      dotChart.setDotsConnectLineEnable(true);
      dotChart.setDotsSet(arrPoints);
      dotChart.setLineSet(arrStyleModels);
      dotChart.setLabelSet(arrLabels);
      dotChart.invalidate();
    }

    //Update FlagPosition
    updateFlag(getFlagCenterXPos(), primaryModels, secondaryModels);
  }

  /**
   * Stored for the next refresh and touch. Changing them without a refresh leaves dots and touch
   * mapping out of step.
   */
  public void setAxisMargins(int left, int right, int top, int bottom) {
    axisMarginLeft = left;
    axisMarginRight = right;
    axisMarginTop = top;
    axisMarginBottom = bottom;
  }

  /**
   * Converts an x position to a chart data index.
   */
  private int xToIndex(float xpos) {
    // Maps the offset from the left axis margin onto maxXMetricNum slots across the screen width
    // minus both axis margins. Example: xpos 200, margins 40 and 40, width 1080 and 1440 slots
    // give (160 × 1440) / 1000 = 230.4, truncated to 230.
    int nRet = 0;
    LogUtil.debug(TAG, "xpos - nAxisMarginXLEFT is " + (xpos - axisMarginLeft));
    LogUtil.debug(TAG, "mnXAxisMaxMetricNum is " + maxXMetricNum);
    LogUtil.debug(TAG, "ClingData.getInstance().mDisplayMetrics.widthPixels is " + AppState.getInstance().displayMetrics.widthPixels);
    LogUtil.debug(TAG, "nAxisMarginXLEFT is " + axisMarginLeft);
    LogUtil.debug(TAG, "nAxisMarginXRIGHT is " + axisMarginRight);

    nRet = (int) ((xpos - axisMarginLeft) * maxXMetricNum / (AppState.getInstance().displayMetrics.widthPixels - axisMarginLeft - axisMarginRight));

    return nRet;
  }

  /**
   * Builds nDataRows horizontal grid lines spaced evenly from dotMarginTop to viewHeight -
   * dotMarginBottom, each running from dotMarginLeft to viewWidth - dotMarginRight. nDataRows must
   * be at least 2, because the spacing divides by nDataRows - 1.
   */
  private ArrayList<StyleModel> buildLines(int nDataRows) {
    ArrayList<StyleModel> RetArrSM = new ArrayList<>();
    int nSX, nSY, nEX, nEY;

    nSX = dotMarginLeft;
    nEX = viewWidth - dotMarginLeft - dotMarginRight;
    nSY = dotMarginTop;
    nEY = viewHeight - dotMarginTop - dotMarginBottom;
    int nDivY = viewHeight - dotMarginTop - dotMarginBottom;
    // Example: viewHeight 400, top 20, bottom 40 and 3 rows give nDivY 340 and spacing 170, so
    // lines sit at y 20, 190 and 360.
    int nAxisDis = nDivY / (nDataRows - 1);

    StyleModel tsm = new StyleModel();
    tsm.start.x = nSX;
    tsm.start.y = nSY;
    tsm.end.x = nSX + nEX;
    tsm.end.y = nSY;
    // lineColor stores a color resource id, not a resolved ARGB value.
    tsm.lineColor = R.color.tortavia_half_white_transparent;
    RetArrSM.add(tsm);

    int nYCount = nDataRows;
    // The first and last lines are added outside the loop, so it adds only the nDataRows - 2
    // interior lines.
    for (int i = 0; i < nYCount - 2; i++) {
      tsm = new StyleModel();
      tsm.start.x = nSX;
      tsm.start.y = nSY + (i + 1) * nAxisDis;
      tsm.end.x = nSX + nEX;
      tsm.end.y = nSY + (i + 1) * nAxisDis;
      tsm.lineColor = R.color.tortavia_half_white_transparent;
      RetArrSM.add(tsm);
    }

    tsm = new StyleModel();
    tsm.start.x = nSX;
    tsm.start.y = nSY + nEY;
    tsm.end.x = nSX + nEX;
    tsm.end.y = nSY + nEY;
    tsm.lineColor = R.color.tortavia_half_white_transparent;
    RetArrSM.add(tsm);

    return RetArrSM;
  }

  /**
   * Builds the x-axis labels for nTimeType and two y labels on the right edge, one for nMaxY at
   * the top and one for nHalfY at the middle. As a side effect it sets maxXMetricNum, which
   * xToIndex relies on afterwards.
   */
  private ArrayList<LabelStyleModel> buildLabels(int nMaxY, int nHalfY, ArrayList<BpDataModel> arrBdm, long nStartTime, long nEndTime, int nTimeType) {

    ArrayList<LabelStyleModel> arrLabel = new ArrayList<>();

    int nSX, nSY, nEX, nEY;

    // Horizontal positions use the axis margins, like the dots, but the label baseline is placed
    // from dotMarginBottom.
    nSX = axisMarginLeft;
    nEX = viewWidth - axisMarginLeft - axisMarginRight;
    nSY = axisMarginTop;
    nEY = viewHeight - axisMarginTop - axisMarginBottom;

    //Time Type Day
    if (nTimeType == 0) {

      // The cast applies before the division. A full day of 86340 s gives 1439 one-minute slots.
      maxXMetricNum = (int) (axisEndTime - axisStartTime) / 60; // Each min

      //Left Low Label
      if (arrBdm.size() >= 2) {
        // Only the first and last readings get labels, each shifted 12 dp left so that the text
        // centers roughly on its x position.
        for (int i = 0; i < arrBdm.size(); i++) {
          if (i != 0 && i != arrBdm.size() - 1) {
            continue;
          }
          int nX = (int) ((arrBdm.get(i).timestamp - nStartTime) / (float) (nEndTime - nStartTime) * nEX);
          LabelStyleModel tlsm = new LabelStyleModel();
          tlsm.offset.x = nX + nSX - ClingCommonUtil.dpToPx(12);
          tlsm.offset.y = viewHeight - dotMarginBottom + ClingCommonUtil.dpToPx(10);
          tlsm.textColor = R.color.white;
          String strText = TimeUtils.formatDayLabel(arrBdm.get(i).timestamp);
          tlsm.text = strText;
          tlsm.textSize = ClingCommonUtil.spToPx(12);

          arrLabel.add(tlsm);
        }

        // A middle label is added only when its formatted text differs from both ends, so a range
        // inside a single label value gets no repeated middle label.
        long nInteriorTime = nEndTime - nStartTime;
        long nMidTime = nStartTime + (nInteriorTime / 2);
        if (!TextUtils.equals(TimeUtils.formatDayLabel(nMidTime), TimeUtils.formatDayLabel(nStartTime))
            && !TextUtils.equals(TimeUtils.formatDayLabel(nMidTime), TimeUtils.formatDayLabel(nEndTime))) {
          int nX = (int) ((nMidTime - nStartTime) / (float) (nEndTime - nStartTime) * nEX);
          LabelStyleModel tlsm = new LabelStyleModel();
          tlsm.offset.x = nX + nSX - ClingCommonUtil.dpToPx(12);
          tlsm.offset.y = viewHeight - dotMarginBottom + ClingCommonUtil.dpToPx(10);
          tlsm.textColor = R.color.white;
          String strText = TimeUtils.formatDayLabel(nMidTime);
          tlsm.text = strText;
          tlsm.textSize = ClingCommonUtil.spToPx(12);

          arrLabel.add(tlsm);
        }
      } else {
        // With fewer than two readings, the day axis shows hour marks 0, 6, 12, 18 and 24 at 0,
        // 1/4, 1/2, 3/4 and the full width.
        int nXLaNum = 5;
        int nDivX = 24;
        for (int i = 0; i < nXLaNum; i++) {
          int nX = (int) ((i * 6) / (float) (nDivX) * nEX);
          LabelStyleModel tlsm = new LabelStyleModel();
          tlsm.offset.x = nX + nSX - ClingCommonUtil.dpToPx(4);
          tlsm.offset.y = viewHeight - dotMarginBottom + ClingCommonUtil.dpToPx(10);
          tlsm.textColor = R.color.white;
          tlsm.text = String.valueOf(i * 6);
          tlsm.textSize = ClingCommonUtil.spToPx(12);

          arrLabel.add(tlsm);
        }
      }

      //Time Type WEEK
    } else if (nTimeType == 1) {
      //Left Low Label
      maxXMetricNum = 7;

      // Seven weekday labels at i/7 of the width. TimeUtils.getWeekdayName receives 1 through 7.
      for (int i = 0; i < 7; i++) {
        int nX = (int) (i / (float) (7) * nEX);
        LabelStyleModel tlsm = new LabelStyleModel();
        tlsm.offset.x = nX + nSX - ClingCommonUtil.dpToPx(7);
        tlsm.offset.y = viewHeight - dotMarginBottom + ClingCommonUtil.dpToPx(10);
        tlsm.textColor = R.color.white;
        String strText = TimeUtils.getWeekdayName(i + 1);
        tlsm.text = strText;
        tlsm.textSize = ClingCommonUtil.spToPx(9);

        arrLabel.add(tlsm);
      }
      //Time Type Month
    } else if (nTimeType == 2) {
      // One label per day of the month, numbered from 1, with the day count taken from nStartTime.
      maxXMetricNum = TimeUtils.getDaysInMonth(nStartTime);
      for (int i = 0; i < TimeUtils.getDaysInMonth(nStartTime); i++) {
        int nX = (int) (i / (float) (TimeUtils.getDaysInMonth(nStartTime)) * nEX);
        LabelStyleModel tlsm = new LabelStyleModel();
        tlsm.offset.x = nX + nSX - ClingCommonUtil.dpToPx(3);
        tlsm.offset.y = viewHeight - dotMarginBottom + ClingCommonUtil.dpToPx(9);
        tlsm.textColor = R.color.white;
        String strText = String.valueOf(i + 1);
        tlsm.text = strText;
        tlsm.textSize = ClingCommonUtil.spToPx(10);

        arrLabel.add(tlsm);
      }
      //Time Type Year
    } else {
      // Twelve month labels at i/12 of the width. TimeUtils.getMonthName receives 0 through 11.
      maxXMetricNum = 12;
      int X_LaNum = 12;
      for (int i = 0; i < X_LaNum; i++) {
        int nX = (int) (i / (float) (X_LaNum) * nEX);
        LabelStyleModel tlsm = new LabelStyleModel();
        tlsm.offset.x = nX + nSX - ClingCommonUtil.dpToPx(4);
        tlsm.offset.y = viewHeight - dotMarginBottom + ClingCommonUtil.dpToPx(9);
        tlsm.textColor = R.color.white;
        String strText = TimeUtils.getMonthName(i);
        tlsm.text = strText;
        tlsm.textSize = ClingCommonUtil.spToPx(10);

        arrLabel.add(tlsm);
      }
    }

    // Placed 10 dp right of the plotting area, level with its top edge.
    LabelStyleModel tlsm = new LabelStyleModel();
    tlsm.offset.x = nEX + nSX + ClingCommonUtil.dpToPx(10);
    tlsm.offset.y = nSY + ClingCommonUtil.dpToPx(10);
    tlsm.textColor = R.color.white;
    String strText = String.valueOf(nMaxY);
    tlsm.text = strText;
    tlsm.textSize = ClingCommonUtil.spToPx(12);

    arrLabel.add(tlsm);

    // Placed at the vertical middle of the plotting area, matching the middle grid line when the
    // axis and dot margins are equal.
    tlsm = new LabelStyleModel();
    tlsm.offset.x = nEX + nSX + ClingCommonUtil.dpToPx(10);
    tlsm.offset.y = nSY + nEY / 2 + ClingCommonUtil.dpToPx(10);
    tlsm.textColor = R.color.white;
    strText = String.valueOf(nHalfY);
    tlsm.text = strText;
    tlsm.textSize = ClingCommonUtil.spToPx(12);

    arrLabel.add(tlsm);

    return arrLabel;

  }

  /**
   * Maps each reading to screen coordinates. x is the reading's fraction of the time range across
   * the axis width, and y rises from the bottom in proportion to bpValue / nMaxY. PointModel.width
   * carries the level color and height carries the series flag (0 primary, 1 secondary), not
   * sizes.
   */
  private ArrayList<PointModel> buildDots(int nMaxY, ArrayList<BpDataModel> arrBdm, long nStartTime, long nEndTime, int pageViewColor, int nTimeType) {
    ArrayList<PointModel> Arrpm = new ArrayList<>();

    PointModel tpm;
    int nSX, nSY, nEX, nEY;

    nSX = axisMarginLeft;
    nEX = viewWidth - axisMarginLeft - axisMarginRight;
    nSY = axisMarginTop;
    nEY = viewHeight - axisMarginTop - axisMarginBottom;

    for (BpDataModel bm : arrBdm) {
      // Example: axis height 340, nMaxY 160 and bpValue 120 give 120/160 × 340 = 255, so the dot
      // sits 85 px below the axis top.
      int nX = nSX + (int) ((bm.timestamp - nStartTime) / (float) (nEndTime - nStartTime) * nEX);
      int nY = nSY + nEY - (int) (bm.bpValue / (float) nMaxY * nEY);
      tpm = new PointModel();
      tpm.origin.x = nX;
      tpm.origin.y = nY;
      tpm.width = ClingCommonUtil.getBloodPressureColor(bm.level);
      tpm.height = pageViewColor;
      Arrpm.add(tpm);
    }
    return Arrpm;
  }

  /**
   * Averages bpValue and bpHr within each group and returns one model per group. Empty input gives
   * an empty list, and the level of the returned models stays at its default until the caller sets
   * it.
   */
  private ArrayList<BpDataModel> averageByDay(ArrayList<BpDataModel> arrBDM) {
    ArrayList<BpDataModel> tempArr = new ArrayList<>();
    ArrayList<BpDataModel> retArrBDM = new ArrayList<>();
    ArrayList<Integer> numArr = new ArrayList<>();
    for (BpDataModel bdm : arrBDM) {
      // Entries are grouped by the value TimeUtils.getMonthBeginTime returns for each timestamp.
      // Each group's model takes that value as its timestamp, and groups keep the order in which
      // they first appear.
      long nDayBeginTime = TimeUtils.getMonthBeginTime(bdm.timestamp);
      BpDataModel DM;
      if (tempArr.size() > 0) {
        boolean IsFound = false;
        int nIndex = 0;
        while (nIndex < tempArr.size()) {
          if (tempArr.get(nIndex).timestamp != nDayBeginTime) {
            nIndex = nIndex + 1;
            continue;
          } else {
            // Sums accumulate in the group's model, and numArr keeps a count at the same index as
            // tempArr.
            tempArr.get(nIndex).bpValue += bdm.bpValue;
            tempArr.get(nIndex).bpHr += bdm.bpHr;
            // The Integer count is replaced in place by removing it and inserting the incremented
            // value at the same index.
            int mnNum = numArr.get(nIndex);
            numArr.remove(nIndex);
            numArr.add(nIndex, mnNum + 1);

            IsFound = true;
            break;
          }
        }
        if (IsFound) {
          continue;
        }
        DM = new BpDataModel();
        DM.timestamp = nDayBeginTime;
        DM.bpValue = bdm.bpValue;
        DM.bpHr = bdm.bpHr;

        tempArr.add(DM);
        numArr.add(1);
      } else {
        DM = new BpDataModel();
        DM.timestamp = nDayBeginTime;
        DM.bpValue = bdm.bpValue;
        DM.bpHr = bdm.bpHr;
        tempArr.add(DM);
        numArr.add(1);
      }
    }
    // Integer division truncates: readings of 121 and 124 sum to 245 and average to 122.
    if (tempArr.size() > 0 && numArr.size() > 0) {
      int nIndex = 0;
      BpDataModel bdm;
      while (nIndex < tempArr.size()) {
        bdm = tempArr.get(nIndex);
        int nNumDev = numArr.get(nIndex);
        bdm.bpValue /= nNumDev;
        bdm.bpHr /= nNumDev;

        retArrBDM.add(bdm);
        nIndex = nIndex + 1;
      }
    }
    return retArrBDM;
  }

  /**
   * Returning true for every event keeps MOVE events coming after DOWN. UP and other actions leave
   * the flag where it was.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, final MotionEvent event) {

      final int action = event.getAction();

      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
        updateFlag(event.getX(), primaryModels, secondaryModels);
      }
      return true;
    }
  };

  /**
   * Positions the flag at xpos, clamped to the axis area, and fills it with the readings from the
   * slot under it. The flag shows a time and a value pair when exactly two valid readings match,
   * and a no-record message otherwise. The arrSysBPDM and arrDiaBPDM parameters are not read; the
   * lookup uses the fields through getValuesByIndex.
   */
  private void updateFlag(float xpos, ArrayList<BpDataModel> arrSysBPDM, ArrayList<BpDataModel> arrDiaBPDM) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flagView.getLayoutParams();
    // The bottom margin is applied before the enabled check, so it is set even when the flag ends
    // up hidden.
    layoutParams.bottomMargin = dotMarginBottom;
    flagView.setLayoutParams(layoutParams);

    if (flagEnabled != true || dotChart == null || flagView == null) {
      if (flagView != null) {
        flagView.setVisibility(View.GONE);
      }
      return;
    } else {
      flagView.setVisibility(View.VISIBLE);
    }

    // Clamps between axisMarginLeft and the screen width minus axisMarginRight. Example: width
    // 1080 and right margin 40 cap xpos at 1040.
    if (xpos > AppState.getInstance().displayMetrics.widthPixels - axisMarginRight) {
      xpos = AppState.getInstance().displayMetrics.widthPixels - axisMarginRight;
    }
    if (xpos < axisMarginLeft) {
      xpos = axisMarginLeft;
    }
    //Modify Flag Position
    layoutParams = (RelativeLayout.LayoutParams) flagView.getLayoutParams();
    // getFlagSpaceLeft shifts the flag so that its marker, not its left edge, sits at xpos.
    layoutParams.leftMargin = (int) xpos - flagView.getFlagSpaceLeft();
    flagView.setLayoutParams(layoutParams);
    // At or right of the axis center setPos gets false, and left of it true.
    if (xpos >= getFlagCenterXPos()) {
      flagView.setPos(false);
    } else {
      flagView.setPos(true);
    }

    ArrayList<BpDataModel> arrBPDM;
    flagXPos = xpos;
    LogUtil.debug(TAG, "xpos is " + xpos);
    // The index depends on maxXMetricNum from the last buildLabels call.
    int index = xToIndex(xpos);
    LogUtil.debug(TAG, "index is " + index);
    arrBPDM = getValuesByIndex(index);
    String strTime = "";
    // Time text per type. The day case formats the probe's seconds since the day start of
    // startTime.
    switch (timeType) {
      case 0:
        strTime = TimeUtils.formatClock(arrBPDM.get(0).timestamp - TimeUtils.getDayBeginTime(startTime));
        break;
      case 1:
        strTime = TimeUtils.getWeekdayNameOfTimestamp(arrBPDM.get(0).timestamp);
        break;
      case 2:
        strTime = TimeUtils.formatMonthDayText(arrBPDM.get(0).timestamp);
        break;
      case 3:
        strTime = TimeUtils.formatMonthDayYear(arrBPDM.get(0).timestamp);
        break;
      default:
        break;
    }
    // A valid result holds exactly two models, one per series, each with a value from 1 to 255.
    // The zero-valued placeholder from getValuesByIndex, or a duplicate timestamp that yields
    // three or more matches, shows the no-record text instead.
    flagView.setTextSize(10);
    //Input Legal
    if (arrBPDM == null || arrBPDM.size() != 2 || arrBPDM.get(0).bpValue <= 0 || arrBPDM.get(0).bpValue > 255 || arrBPDM.get(1).bpValue <= 0 || arrBPDM.get(1).bpValue > 255) {
      flagView.setTwoLines(strTime, getResources().getString(R.string.TEXT_Wrong_Message_NoBPRecord));
    } else {
      BpDataModel tbpdm1 = arrBPDM.get(0);
      BpDataModel tbpdm2 = arrBPDM.get(1);
      String strBP = "";
      strBP += String.valueOf(tbpdm1.bpValue);
      strBP += '/';
      strBP += String.valueOf(tbpdm2.bpValue);
      strBP += " ";
      strBP += getResources().getString(R.string.Text_Unit_BloodPressure);

      // Heart rate is taken from the primary model only.
      int nAvgBPH = tbpdm1.bpHr;

      String strBPH = "";
      strBPH += String.valueOf(nAvgBPH);
      strBPH += " ";
      strBPH += getResources().getString(R.string.Text_Unit_HeartRate);

      flagView.setThreeLines(strTime, strBP, strBPH);
    }
  }

  /**
   * Returns the horizontal center of the axis area. Example: width 1080 with margins 40 and 40
   * gives 1000/2 + 40 = 540.
   */
  private float getFlagCenterXPos() {
    float xpos = AppState.getInstance().displayMetrics.widthPixels / 2;
    if (dotChart != null) {
      xpos = (AppState.getInstance().displayMetrics.widthPixels - axisMarginLeft - axisMarginRight) / 2 + axisMarginLeft;
    }
    return xpos;
  }

  /**
   * Converts a slot index back to a timestamp and collects readings whose timestamp equals it
   * exactly, primary matches first and then secondary. The search runs only when both lists are
   * non-empty. With no match it returns one placeholder holding the probe timestamp and zero
   * values.
   */
  private ArrayList<BpDataModel> getValuesByIndex(int index) {
    ArrayList<BpDataModel> RetArrBPDM = new ArrayList<>();
    long nIndex;
    BpDataModel tbpdm;

    if (timeType == 0) {
      // Day slots are minutes. Example: index 230 probes axisStartTime + 13800 s.
      nIndex = axisStartTime + index * 60L;
      LogUtil.debug(TAG, "getChartValueByIndex index: %d, timstamp: %d, axisstarttime: %d", index, nIndex, axisStartTime);
      if (primaryModels != null && primaryModels.size() > 0 && secondaryModels != null && secondaryModels.size() > 0) {
        for (BpDataModel item : primaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
        for (BpDataModel item : secondaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
      }
      if (RetArrBPDM.size() == 0) {
        tbpdm = new BpDataModel();
        tbpdm.timestamp = nIndex;
        tbpdm.bpValue = 0;
        tbpdm.bpHr = 0;
        tbpdm.level = 0;
        RetArrBPDM.add(tbpdm);
      }
      LogUtil.debug(TAG, "RetArrBPDM.size is " + RetArrBPDM.size());
    } else if (timeType == 1) {
      // Week slots are whole days. A probe at or past axisEndTime is pulled back to the last
      // second before it.
      nIndex = axisStartTime + index * 86400L;
      if (nIndex >= axisEndTime) {
        nIndex = axisEndTime - 1;
      }
      if (primaryModels != null && primaryModels.size() > 0 && secondaryModels != null && secondaryModels.size() > 0) {
        for (BpDataModel item : primaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
        for (BpDataModel item : secondaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
      }
      if (RetArrBPDM.size() == 0) {
        tbpdm = new BpDataModel();
        tbpdm.timestamp = nIndex;
        tbpdm.bpValue = 0;
        tbpdm.bpHr = 0;
        tbpdm.level = 0;
        RetArrBPDM.add(tbpdm);
      }
    } else if (timeType == 2) {
      // Month slots are whole days, clamped to the axis end in the same way as the week case.
      nIndex = axisStartTime + index * 86400L;
      if (nIndex >= axisEndTime) {
        nIndex = axisEndTime - 1;
      }
      if (primaryModels != null && primaryModels.size() > 0 && secondaryModels != null && secondaryModels.size() > 0) {
        for (BpDataModel item : primaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
        for (BpDataModel item : secondaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
      }
      if (RetArrBPDM.size() == 0) {
        tbpdm = new BpDataModel();
        tbpdm.timestamp = nIndex;
        tbpdm.bpValue = 0;
        tbpdm.bpHr = 0;
        tbpdm.level = 0;
        RetArrBPDM.add(tbpdm);
      }
    } else if (timeType == 3) {
      // The probe starts at the axis start and moves forward by the whole days that
      // TimeUtils.getDaysSinceStart returns, converted back to seconds.
      nIndex = axisStartTime;
      LogUtil.debug(TAG, "index year is " + index);
      // The day count is taken for the instant (index + 1) × 28 days after the axis start. For
      // index 0 that instant is 2419200 s in.
      nIndex += (TimeUtils.getDaysSinceStart(axisStartTime + (index + 1) * 28 * 24 * 3600)) * 24 * 3600;
      if (nIndex >= axisEndTime) {
        nIndex = axisEndTime - 1;
      }
      if (primaryModels != null && primaryModels.size() > 0 && secondaryModels != null && secondaryModels.size() > 0) {
        for (BpDataModel item : primaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
        for (BpDataModel item : secondaryModels) {
          if (nIndex == item.timestamp) {
            RetArrBPDM.add(item);
          }
        }
      }
      if (RetArrBPDM.size() == 0) {
        tbpdm = new BpDataModel();
        tbpdm.timestamp = nIndex;
        tbpdm.bpValue = 0;
        tbpdm.bpHr = 0;
        tbpdm.level = 0;
        RetArrBPDM.add(tbpdm);
      }
    }
    return RetArrBPDM;
  }
}
