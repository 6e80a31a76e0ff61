package com.tortavia.cling.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.model.FlagState;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.util.AppState;

import org.achartengine.a.h;
import org.achartengine.c.c_2;
import org.achartengine.c.d_2;
import org.achartengine.c.e;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TrendChartBuilder
{

  private org.achartengine.b.c_2 dataset;
  private String logTag      = TrendChartBuilder.class.getSimpleName();
  public int     paddingLeft = ClingCommonUtil.dpToPx(10.0F);
  public int     paddingRight = ClingCommonUtil.dpToPx(10.0F);
  public int        paddingBottom = 0;
  public int        paddingTop   = 0;
  public float      minValue     = 0;
  public float      defaultSize  = 40;
  /**
   * Number of x slots across the chart. Both pixelToValue and the mode 0 labels divide by it.
   */
  public float      maxXValue    = 24 * 4;
  public int        textSize     = 32;
  public int        displayMode  = 0;
  public int        chartType    = 2;
  public int        viewMode     = 0;
  public int        primaryColor = 0xff7045b0;
  public int        heartRateColor  = ClingCommonUtil.getContext().getResources()
                                        .getColor(R.color.tortavia_main2_sportItem_heartrate);
  public int        skinTempColor  = ClingCommonUtil.getContext().getResources()
                                        .getColor(R.color.tortavia_main2_sportItem_skintemp);
  public int  vocColor    = ClingCommonUtil.getContext().getResources().getColor(R.color.tortavia_chart_voc);
  public int     secondaryColor = 0xffc0abff;
  public int     tertiaryColor  = 0xfff8e8aa;
  public float      lineWidth   = 0;
  private float     lastValue   = -1;
  public int        defaultColor = 0xffdcc6f5;
  private int    badColor     = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.tortavia_blue);
  private int    normalColor  = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.tortavia_checked_done);
  private int    goodColor    = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.todayvocinfo_vocqualitycolorbargood);
  private int    walkColor     = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.circle_walkColor_end);
  private d_2 renderer;

  public int     selectedIndex      = 0;
  private boolean   showHighlight       = false;
  private boolean   showGrid            = true;
  public float      scale               = 1;
  private int       animationStep       = 0;
  // animations
  private boolean   firstAnimation      = true;
  private float     labelAngle          = 0;
  private int       backgroundColor     = Color.argb(0, 0, 0, 0);

  private double[] values;

  public TrendChartBuilder()
  {
  }

  public TrendChartBuilder(int chartType)
  {
    LogUtil.logTrace(logTag);
    this.chartType = chartType;
  }

  // keeps the value at or above minValue and scales its height above it
  private double scaleAboveMinimum(double singleChartValue, double scaleValue)
  {
    // Example with minValue 40: a value of 100 at scale 0.5 gives 40 + 60 * 0.5 = 70. A value of
    // 30 becomes 40 at any scale.
    double retval = 0;
    double baseline = minValue;
    double chartValue;
    chartValue = singleChartValue;
    chartValue -= minValue;
    if (chartValue < 0) {
      chartValue = 0;
    }
    chartValue = chartValue * scaleValue;
    retval = chartValue + baseline;
    return retval;
  }

  private ArrayList<LevelRecord> buildDailyRecords(long tsBegin, long tsEnd)
  {

    ArrayList<LevelRecord> dailylist = new ArrayList<LevelRecord>();
    long currentTs = TimeUtils.getCurrentMillis() / 1000;
    int dayGap = 24 * 60 * 60;
    // The cast applies before the division, and the +1 adds one more day. For example, end minus
    // begin of 86399 seconds gives 86400 / 86400 + 1 = 2 entries.
    int totalDays = (int) (tsEnd - tsBegin + 1) / dayGap + 1;
    int level = 0;
    // A range starting in the future yields an empty list.
    if (tsBegin <= currentTs) {
      for (int i = 0; i < totalDays; i++) {
        long ts = tsBegin + i * dayGap;
        LevelRecord lr;
        // Days from today on take the latest health index instead of a stored row.
        // Earlier days with no stored row keep the last level seen and get index 0, so the list
        // never holds a null.
        if (ts >= TimeUtils.getDayBeginNow()) {
          HealthIndexData healthIndexObj = ClingDatabase.getInstance()
              .getHealthIndex(TimeUtils.getCurrentTimestamp());
          lr = new LevelRecord();
          if (healthIndexObj != null) {
            lr.index = healthIndexObj.mnHealthIndex;
            lr.level = healthIndexObj.mnLevel;
          }
          else {
            lr.index = 0;
            lr.level = level;
          }
        }
        else {
          lr = ClingDatabase.getInstance().getHealthIndexItem(ts);
                
          if (lr != null) {
            int index = lr.index;
            level = lr.level;
          }
          else {
            lr = new LevelRecord();
            lr.level = level;
            lr.index = 0;
          }
        }
                 
        dailylist.add(lr);
      }
    }
    return dailylist;
  }

  public double getValueAt(int index)
  {
    // Out-of-range indexes, or no data yet, read as 0.
    if (index < 0 || values == null || index >= values.length) {
      return 0;
    }

    return values[index];
  }

  public float getPlotLeft()
  {
    // Padding plus a dimension resource, both in pixels.
    return paddingLeft + ClingCommonUtil
        .getContext().getResources().getDimension(R.dimen.cling_chart_margin_left);
  }

  public int pixelToValue(float pixel)
  {
    float plotLeft = getPlotLeft();
    float plotRight = getPlotRight();
    int widthPixels = AppState.getInstance().displayMetrics.widthPixels;
    // Maps a screen x onto 0 to maxXValue across the plot width. For example, with width 1080 and
    // 100 pixels on each side, pixel 540 gives 440 * 96 / 880 = 48.
    double value = (pixel - plotLeft) * maxXValue / (widthPixels - plotLeft - plotRight);
    
    // Adding 0.5 rounds to the nearest slot instead of truncating.
    return (int) (value+0.5);
  }

  public String formatLabel(int index, long timeValue, int displayMode)
  {
    String label = "";
    long ts;
    // Negative indexes are labelled as index 0. An unknown mode returns an empty label.
    index = (index < 0) ? 0 : index;

    switch (displayMode) {
      case 0: {
        // In mode 0 each index is 24 * 3600 / maxXValue seconds. With the default of 96 that is
        // 900 seconds, so index 4 is one hour after timeValue.
        ts = (long) (timeValue + index * 24 * 3600.0 / maxXValue + 1.0);
        label = TimeUtils.formatTimeMinute(ts);
        break;
      }
      case 1: {
        // The extra second moves the timestamp just past the start of the day before it is
        // formatted.
        ts = TimeUtils.getWeekStart(timeValue) + index * (24 * 60 * 60);
        ts += 1;
        label = TimeUtils.formatMonthDayText(ts);
        break;
      }
      case 2: {
        ts = TimeUtils.getMonthStart(timeValue) + index * (24 * 60 * 60);
        ts += 1;
        label = TimeUtils.formatMonthDayText(ts);
        break;
      }
      case 3: {
        // Steps 31 days from the start of the year plus one second. Index 1 lands on the first of
        // February and index 11 lands 341 days in, which is still inside December.
        ts = TimeUtils.getYearStart(timeValue) + index * (31 * 24 * 60 * 60);
        ts += 1;
        label = TimeUtils.getMonthNameOfTimestamp(ts);
        break;
      }
      case 4: {
        // In mode 4, scale is the number of seconds per index.
        ts = timeValue + (long) index * (long) scale;
        label = TimeUtils.formatTimeMinute(ts);
        break;
      }

      default:
        break;
    }

    return label;
  }

  public org.achartengine.b.c_2 createRangeDataset(long beginTime, long endTime)
  {

    dataset = new org.achartengine.b.c_2();

    fillRangeSeries(dataset, beginTime, endTime);

    return dataset;
  }

  public org.achartengine.b.c_2 createValueDataset(double[] data)
  {
    // Kept so getValueAt and animateChart read the same data that was plotted.
    values = data;
    dataset = new org.achartengine.b.c_2();
    fillSeries(dataset, data, null, data, chartType, viewMode);
    return dataset;
  }

  public org.achartengine.b.c_2 createValueDatasetWithGoal(double[] data, double[] goal)
  {
    values = data;
    dataset = new org.achartengine.b.c_2();
    fillSeries(dataset, data, goal, data, chartType, viewMode);
    return dataset;
  }

  public d_2 createHealthIndexRenderer(FlagState flags[], double minY, double maxY)
  {
    // Overwrites the colour fields, so they keep the health-index colours after this call.
    badColor = ClingCommonUtil.getContext().getResources()
        .getColor(R.color.tortavia_health_index_score_bad_3);
    normalColor = ClingCommonUtil.getContext().getResources()
        .getColor(R.color.tortavia_main2_health_index_score_normal);
    goodColor = ClingCommonUtil.getContext().getResources()
        .getColor(R.color.tortavia_main2_health_index_score_good);

    renderer = new d_2();
    c_2 badRenderer = new c_2();
                                                                                                                           
    badRenderer.a(badColor);
    renderer.a(0, badRenderer);
    c_2 normalRenderer = new c_2();
    normalRenderer.a(normalColor);
    renderer.a(1, normalRenderer);
    c_2 goodRenderer = new c_2();
    goodRenderer.a(goodColor);
    renderer.a(2, goodRenderer);
    renderer.x(Color.BLACK);
    renderer.a(0, Color.BLACK);
    applyHealthIndexStyle(renderer, flags, minY, maxY);
    return renderer;
  }

  public d_2 createRenderer(String[] labels, double minY, double maxY)
  {
    tertiaryColor = ClingCommonUtil.getChartColorNone(chartType);
    primaryColor = ClingCommonUtil.getChartColorDeep(chartType);
    secondaryColor = ClingCommonUtil.getChartColorLight(chartType);

    renderer = new d_2();
    if (chartType == 2) {

      if (viewMode == 0 || viewMode == 4) {
        c_2 colorDeepSchema = new c_2();
        colorDeepSchema.a(tertiaryColor);
        renderer.a(0, colorDeepSchema);

        c_2 colorLightSchema = new c_2();
        colorLightSchema.a(secondaryColor);
        renderer.a(1, colorLightSchema);

        c_2 colorMuchDeeperSchema = new c_2();
        colorMuchDeeperSchema.a(primaryColor);
        renderer.a(2, colorMuchDeeperSchema);
      }
      else {
        c_2 colorSchema = new c_2();
        colorSchema.a(secondaryColor);
        renderer.a(0, colorSchema);

        c_2 colorDeepSchema = new c_2();
        colorDeepSchema.a(primaryColor);
        renderer.a(1, colorDeepSchema);
      }
    }
    else if (chartType == 4
        || chartType == 3
        || chartType == 5
        || chartType == 14) {

      c_2 colorSchema = new c_2();
      colorSchema.a(secondaryColor);
      renderer.a(0, colorSchema);

      c_2 colorDeepSchema = new c_2();
      colorDeepSchema.a(primaryColor);
      renderer.a(1, colorDeepSchema);
    }
    else if (chartType == 0
        || chartType == 1
        || chartType == 6
        || chartType == 9) {

      e point = new e();
      int baseColor = primaryColor;
      if (chartType == 9) {
        baseColor = vocColor;
      }
      point.a(baseColor);
      point.a(3.0F);
      h shapeValue = h.POINT;
      if (viewMode == 0) {
        shapeValue = h.POINT;
      }
      else {
        shapeValue = h.CIRCLE;
        renderer.e(8.0F);
      }

      point.a(shapeValue);
      point.a(true);
      renderer.a(0, point);

      if (viewMode == 0) {
        e.a_2 fillPoins = new e.a_2(
            e.a_2.a_3.BOUNDS_ABOVE);

        if (chartType == 9) {
          fillPoins.a(Color.argb(50, 160, 216, 231));
        }
        else {
          fillPoins.a(Color.argb(50, 255, 255, 255));
        }
        point.a(fillPoins);
      }

    }

    if (showHighlight
        && (viewMode == 2 || viewMode == 1)) {
      // The highlight is added only for bar-style types, and only when setShowHighlight(true) was
      // called.
      if (chartType == 4
          || chartType == 3
          || chartType == 5
          || chartType == 2
          || chartType == 14) {
        e hightlight = new e();
        hightlight.a(Color.WHITE);
        hightlight.a(3.0F);
        hightlight.a(h.CIRCLE);
        hightlight.a(true);
        if (viewMode == 1) {
          renderer.e(8.0F);
        }
        else {
          renderer.e(5.0F);
        }
        renderer.a(2, hightlight);
      }
    }

    applyChartStyle(renderer, labels, minY, maxY);

    return renderer;
  }

  public void animateChart(final Activity activity, final View view, final double[] values,
                           final double[] goals, long duration)
  {

    // Expects a duration of at least 20 ms. For example, 1000 ms gives 50 frames and a step of
    // 0.02 per frame.
    final int animationFrames = (int) (duration / 20); // 20 ms per frame
    final float stepSize = (float) (1 / Double.valueOf(animationFrames));

    final Timer timer = new Timer();
    // The first frame uses the stored values at scale 0, so every bar starts flat at minValue
    // before the timer grows them toward the passed values.
    fillScaledSeries(dataset, this.values, goals, 0, chartType, viewMode);
    long delay = 100;
    if (firstAnimation) {
      delay = 300;
    }
    else {
      delay = 100;
    }
    firstAnimation = false;
    // animationStep is a shared field, so starting a new animation resets the step of any timer
    // still running.
    animationStep = 0;

    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // TimerTask runs on the timer's own thread. The dataset is only refilled inside
        // runOnUiThread, so drawing never sees it half rebuilt.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            float approachFactor = animationStep * stepSize;
            // Clamps to 1 and cancels the timer, so the last frame still draws at full height.
            if (approachFactor >= 1) {
              timer.cancel();
              approachFactor = 1;
            }

            // Skips a frame during layout but still advances the step, so the total duration stays
            // fixed.
            if (!view.isInLayout()) {
              fillScaledSeries(dataset, values, goals, approachFactor, chartType, viewMode);
              view.postInvalidate();
            }

            animationStep++;
          }
        });
      }
    }, delay, 20);
  }

  public void fillRangeSeries(org.achartengine.b.c_2 dataset, long beginTime, long endTime)
  {

    if (dataset == null) {
      return;
    }

    if (dataset.a() > 0) {
      // Removes from the last index down, so removing a series never shifts an index still to be
      // visited.
      for (int i = dataset.a() - 1; i >= 0; i--) {
        org.achartengine.b.d_2 series = dataset.a(i);
        if (series != null) {
          series.d();
        }
        dataset.b(series);
      }
    }

    org.achartengine.b.d_2 entrySeries = new org.achartengine.b.d_2("Entry series ");
    org.achartengine.b.d_2 basicSeries = new org.achartengine.b.d_2("Basic series ");
    org.achartengine.b.d_2 activeSeries = new org.achartengine.b.d_2("Active series ");

    ArrayList<LevelRecord> llist = buildDailyRecords(beginTime, endTime);
    ArrayList<Integer> listvalues = new ArrayList<Integer>();
    if (llist != null) {
      for (LevelRecord lr : llist) {
        if (lr != null) {
          listvalues.add(lr.index);
        }
      }
    }

    // With no records the old series are already removed, so the dataset is left empty.
    if (listvalues.size() <= 0) {
      return;
    }
    else {
      LogUtil.logDebug(logTag, "listvalues.size() is " + listvalues.size());
    }

    values = new double[listvalues.size()];
    for (int i = 0; i < listvalues.size(); i++) {
      values[i] = Double.parseDouble(listvalues.get(i).toString());
    }
    
    for (int i = 0; i < listvalues.size(); i++) {
      // Scores below 60, 60 to 79, and 80 or above go to series 0, 1 and 2. This matches the bad,
      // normal and good colour order in createHealthIndexRenderer. Every index gets a point in all
      // three series.
      if (values[i] < 60) {
        entrySeries.a(i, values[i]);
        basicSeries.a(i, 0);
        activeSeries.a(i, 0);
      }
      else if (values[i] < 80) {
        entrySeries.a(i, 0);
        activeSeries.a(i, 0);
        basicSeries.a(i, values[i]);
      }
      else {
        activeSeries.a(i, values[i]);
        entrySeries.a(i, 0);
        basicSeries.a(i, 0);
      }
    }

    dataset.a(0, entrySeries);
    dataset.a(1, basicSeries);
    dataset.a(2, activeSeries);
  }

  public void fillScaledSeries(org.achartengine.b.c_2 dataset, double values[], double goals[],
                               float scale, int chart_type, int viewmode)
  {

    // Scale is capped at 1, so values never grow past their real size.
    if (scale >= 1) {
      scale = 1;
    }

    double[] newValues = null;
    // Null or empty input passes null on to fillSeries.
    if (values != null && values.length > 0) {
      newValues = new double[values.length];
      // writes the scaled data into the array
      for (int i = 0; i < values.length; i++) {
        newValues[i] = scaleAboveMinimum(values[i], scale);
      }
    }

    double[] newGoals = null;

    if (goals != null && goals.length > 0) {
      newGoals = new double[goals.length];
      // writes the scaled data into the array
      for (int i = 0; i < goals.length; i++) {
        newGoals[i] = scaleAboveMinimum(goals[i], scale);
      }
    }

    // the original arrays stay untouched; the original data is passed along to
    // base the color on
    fillSeries(dataset, newValues, newGoals, values, chart_type, viewmode);
  }

  public void
      fillSeries(org.achartengine.b.c_2 dataset, double values[], double goals[], double origValues[],
                 int chart_type, int viewmode)
  {

    if (dataset == null) {
      return;
    }

    if (dataset.a() > 0) {
      for (int i = dataset.a() - 1; i >= 0; i--) {
        org.achartengine.b.d_2 series = dataset.a(i);
        if (series != null) {
          series.d();
        }
        dataset.b(series);
      }
    }

    int count = values.length;
    org.achartengine.b.d_2 entrySeries = new org.achartengine.b.d_2("Good series ");
    org.achartengine.b.d_2 basicSeries = new org.achartengine.b.d_2("Bad series ");

    // highest value of the data; bars above half of it get the second color
    double peakValue = ClingCommonUtil.getMaxOfArray(values);

    if (chart_type == 2
        && (viewmode == 0 || viewmode == 4)) {
      org.achartengine.b.d_2 defaultSeries = new org.achartengine.b.d_2("Default series ");
      defaultSeries.d();
      for (int i = 0; i < count; i++) {
        // Buckets use the unscaled values, so colours stay fixed while heights animate. A value
        // below 1 adds no point to any of the three series at that index.
        if (origValues[i] >= 3) {
          defaultSeries.a(i, 0);
          basicSeries.a(i, 0);
          entrySeries.a(i, values[i]);
        }
        else if (origValues[i] >= 2) {
          defaultSeries.a(i, 0);
          basicSeries.a(i, values[i]);
          entrySeries.a(i, 0);
        }
        else if (origValues[i] >= 1) {
          defaultSeries.a(i, values[i]);
          basicSeries.a(i, 0);
          entrySeries.a(i, 0);
        }
      }

      // Index order 0, 1, 2 holds levels 1, 2 and 3 or more. This matches the tertiary, secondary
      // and primary colour order that createRenderer sets for chart type 2 in view modes 0 and 4.
      dataset.a(0, defaultSeries);
      dataset.a(1, basicSeries);
      dataset.a(2, entrySeries);
    }
    else if (chart_type == 0
        || chart_type == 1
        || chartType == 6
        || chartType == 9) {

      // every value is raised slightly and never drawn below minValue
      for (int i = 0; i < count; i++) {

        // Example with minValue 40: a value of 12 is drawn at 40.002 and a value of 50 at 50.002.
        double thisValue = values[i] + 0.002;

        if (thisValue < minValue) {
          thisValue = minValue + 0.002;
        }

        entrySeries.a(i, thisValue);
      }

      dataset.a(0, entrySeries);

    }
    else {

      for (int i = 0; i < count; i++) {

        // For example, with a peak of 10 a value of 6 goes to the upper series and 5 to the lower
        // one. Each index gets a zero in the series it does not belong to.
        if (values[i] > peakValue / 2) {
          basicSeries.a(i, 0);
          entrySeries.a(i, values[i]);
        }
        else {
          basicSeries.a(i, values[i]);
          entrySeries.a(i, 0);
        }
      }

      dataset.a(0, basicSeries);

      dataset.a(1, entrySeries);
    }

    if (goals != null && (goals != null && goals.length > 0)) {
      org.achartengine.b.d_2 grayDepthSeries = new org.achartengine.b.d_2("goal series");
      for (int x = 0; x < goals.length; x++) {
        grayDepthSeries.a(x, goals[x]);
      }

      // Index 2 is the same index the highlight renderer uses in createRenderer and
      // createTrendRenderer.
      dataset.a(2, grayDepthSeries);
    }
  }

  public void applyHealthIndexStyle(d_2 renderer, FlagState[] flags, double minY,
                      double maxY)
  {
    lineWidth = 1;
    float striderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
        ClingCommonUtil.getContext().getResources().getDisplayMetrics());
    int margins[] = { paddingTop, paddingLeft, paddingBottom, paddingRight };
    renderer.a(margins); // top, left, bottom, right
    float textSize2 = 32;
    renderer.b(0);
    renderer.s(Color.argb(0, 255, 255, 255));

    renderer.a(true);
    renderer.d(32.0F);

    renderer.a(striderSize);
    renderer.b(textSize2);

    // This x range is set before the later call that passes the full 0 to maxXValue range.
    double startVal = 76;
    double endVal = 90;

    renderer.a(startVal);
    renderer.b(endVal);

    renderer.c(minY);
    renderer.c(true);

    renderer.d(maxY);
    renderer.r(2);
    renderer.c(Color.GRAY);
    renderer.f(true);
    renderer.e(true);
    renderer.d(false);

    renderer.t(Color.GREEN);

    renderer.a(Paint.Align.CENTER);
    renderer.b(Paint.Align.RIGHT);
    renderer.g(false);

    float extraBar = 0;
    renderer.e((double) lineWidth + extraBar);
    renderer.a(true, false);

    renderer.a(new double[] { 0, maxXValue, minY, maxY });
    renderer.b(false, false);

    renderer.p(0);
    renderer.b(showGrid);
    renderer.f(10.0F);
    renderer.h(true);
    
    // Flag i labels x position i. Disabled flags leave their position without a label.
    if (flags != null) {
      int len = flags.length;
      for (int i = 0; i < len; i++) {
        FlagState s = flags[i];
        if (s.enabled) {
          renderer.a(i, s.label);
        }
      }
    }
  }
  
  public void applyChartStyle(d_2 renderer, String[] labels, double minY, double maxY)
  {
    int count = labels.length;

    // Chart type 14 is checked first, so it always gets 0.5 whatever the view mode.
    if (chartType == 14) {
      lineWidth = 0.5f;
    }
    else if ((viewMode == 0 || viewMode == 4)
        && (chartType == 2
        || chartType == 0
        || chartType == 1
        || chartType == 6
        || chartType == 9)) {
      // no border when line width is 0
      lineWidth = 0;
    }
    else if (viewMode == 1) {
      lineWidth = 2f;
    }
    else {
      lineWidth = 0.5f;
    }

    int margins[] = { 0, paddingLeft, 0, paddingRight };
    renderer.a(margins); // top, left, bottom, right
    renderer.b(0);
    renderer.s(Color.argb(0, 255, 255, 255));

    renderer.a(true);
    renderer.d(0.0F);

    renderer.a(0, Color.argb(0, 0, 0, 0));

    renderer.b(0.0F);

    // Chart types of 2 get an even maximum: 7 becomes 8. A fractional maximum such as 7.5 has a
    // non-zero remainder too and becomes 8.5.
    if ((maxY % 2 != 0) && chartType == 2) {
      maxY += 1;
    }

    renderer.d(maxY);

    renderer.r(0);
    renderer.c(Color.argb(0, 0, 0, 0));
    renderer.f(false);
    renderer.e(false);
    renderer.d(false);

    renderer.t(Color.WHITE);

    renderer.a(Paint.Align.CENTER);
    renderer.b(Paint.Align.RIGHT);
    renderer.g(false);
    float extraBar = 0;
    renderer.e((double) lineWidth + extraBar);

    if (chartType == 14) {
      renderer.a(true, false);

      renderer.a(0.0);
      renderer.b(20.0);

      renderer.p(0);

      renderer.d(backgroundColor);
      renderer.x(backgroundColor);

      renderer.a(labelAngle);

      // label the first entry and every fifth one after it
      int index = 0;
      for (String label : labels) {
        // Positions 0, 4, 9, 14 and so on get a label.
        if (index == 0 || (index + 1) % 5 == 0) {
          renderer.a((double) index, label);
        }
        index++;
      }
    }
    else {
      renderer.a(false, false);
      renderer.a(0.0);
      renderer.b((double) maxXValue);

      renderer.a(0.0F);

      renderer.x(Color.argb(0, 0, 0, 0));
      renderer.d(Color.argb(0, 0, 0, 0));

      renderer.p(0);
    }

    renderer.c(minY);
    renderer.a(new double[] { 0, maxXValue, minY, maxY });
    renderer.b(false, false);
  }

  public void setShowHighlight(boolean highlight)
  {
    showHighlight = highlight;
  }

  public float getPlotRight()
  {
    return paddingRight + ClingCommonUtil
        .getContext().getResources().getDimension(R.dimen.cling_chart_margin_right);
  }

  public d_2 createTrendRenderer(String[] labels, double minY, double maxY)
  {
    tertiaryColor = ClingCommonUtil.getChartColorNone(chartType);
    primaryColor = ClingCommonUtil.getChartColorDeep(chartType);
    secondaryColor = ClingCommonUtil.getChartColorLight(chartType);

    renderer = new d_2();
    if (chartType == 2) {

      if (viewMode == 0 || viewMode == 4) {
        c_2 colorDeepSchema = new c_2();
        colorDeepSchema.a(tertiaryColor);
        renderer.a(0, colorDeepSchema);

        c_2 colorLightSchema = new c_2();
        colorLightSchema.a(secondaryColor);
        renderer.a(1, colorLightSchema);

        c_2 colorMuchDeeperSchema = new c_2();
        colorMuchDeeperSchema.a(primaryColor);
        renderer.a(2, colorMuchDeeperSchema);
      }
      else {
        c_2 colorSchema = new c_2();
        colorSchema.a(secondaryColor);
        renderer.a(0, colorSchema);

        c_2 colorDeepSchema = new c_2();
        colorDeepSchema.a(primaryColor);
        renderer.a(1, colorDeepSchema);
      }
    }
    else if (chartType == 4
        || chartType == 3
        || chartType == 5
        || chartType == 8
        || chartType == 7
        || chartType == 14) {

      c_2 colorSchema = new c_2();
      colorSchema.a(secondaryColor);
      renderer.a(0, colorSchema);

      c_2 colorDeepSchema = new c_2();
      colorDeepSchema.a(primaryColor);
      renderer.a(1, colorDeepSchema);
    }
    else if (chartType == 0
        || chartType == 1
        || chartType == 6
        || chartType == 9) {

      e point = new e();
      int baseColor = primaryColor;
      // Heart rate and skin temperature use their own colour and a larger point. All other point
      // types stay at 3 and use the chart colour, or the VOC colour for type 9.
      if (chartType == 0) {
        point.a(5.0F);
        baseColor = heartRateColor;
      }
      else if (chartType == 1) {
        point.a(5.0F);
        baseColor = skinTempColor;
      }
      else {
        point.a(3.0F);
        if (chartType == 9) {
          baseColor = vocColor;
        }
      }

      point.a(baseColor);
      h shapeValue = h.POINT;
      if (viewMode == 0) {
        shapeValue = h.POINT;
      }
      else {
        shapeValue = h.CIRCLE;
        renderer.e(8.0F);
      }

      point.a(shapeValue);
      point.a(true);
      renderer.a(0, point);

      if (viewMode == 0) {
        e.a_2 fillPoins = new e.a_2(
            e.a_2.a_3.BOUNDS_ABOVE);
        if (chartType == 0) {
          fillPoins.a(Color.argb(50, 244, 55, 55));
        }
        else if (chartType == 1) {
          fillPoins.a(Color.argb(50, 62, 202, 221));
        }
        else {
          fillPoins.a(Color.argb(50, 255, 255, 255));
        }

        point.a(fillPoins);
      }

    }

    if (showHighlight
        && (viewMode == 2 || viewMode == 1)) {
      if (chartType == 4
          || chartType == 3
          || chartType == 5
          || chartType == 2
          || chartType == 14) {
        e hightlight = new e();
        hightlight.a(Color.WHITE);
        hightlight.a(3.0F);
        hightlight.a(h.CIRCLE);
        hightlight.a(true);
        if (viewMode == 1) {
          renderer.e(8.0F);
        }
        else {
          renderer.e(5.0F);
        }
        renderer.a(2, hightlight);
      }
    }

    applyTrendStyle(renderer, labels, minY, maxY);

    return renderer;
  }

  public void setLabelAngle(float angle)
  {
    labelAngle = angle;
  }

  public void setBackgroundColor(int bgcolor)
  {
    backgroundColor = bgcolor;
  }

  public void applyTrendStyle(d_2 renderer, String[] labels, double minY, double maxY)
  {
    int count = labels.length;

    // Assumes at least two labels. With 25 labels and maxXValue 96 each label sits 4 units apart.
    // With one label the float division by zero gives infinity.
    double scaleRatio = maxXValue / (count - 1);

    // Filled views of these types are drawn with no border.
    if ((viewMode == 0 || viewMode == 4)
        && (chartType == 2
        || chartType == 0
        || chartType == 1
        || chartType == 6
        || chartType == 9)) {
      // no border when line width is 0
      lineWidth = 0;
    }
    else {
      lineWidth = 0.5f;
    }

    int margins[] = { paddingTop, paddingLeft, paddingBottom, paddingRight };
    renderer.a(margins); // top, left, bottom, right
    float textSize2 = 32;
    renderer.b(0);
    renderer.s(Color.argb(0, 255, 255, 255));

    renderer.a(true);
    renderer.d(32.0F);

    renderer.a(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
        ClingCommonUtil.getContext().getResources().getDisplayMetrics()));

    renderer.d(Color.WHITE);

    renderer.x(Color.BLACK);

    renderer.t(Color.WHITE);
    renderer.a(0, Color.WHITE);
    renderer.b(textSize2);

    renderer.a(0.0);
    renderer.b((double) maxXValue);

    renderer.c(minY);

    if ((maxY % 2 != 0) && chartType == 2) {
      maxY += 1;
    }
    renderer.d(maxY);

    // Chart type 2 uses 0 here and all other types use 3.
    if (chartType == 2) {
      renderer.r(0);
    }
    else {
      renderer.r(3);
    }

    renderer.c(Color.WHITE);
    renderer.d(Color.WHITE);

    renderer.f(true);
    renderer.e(true);
    renderer.d(false);

    renderer.t(Color.WHITE);

    renderer.a(Paint.Align.CENTER);
    renderer.b(Paint.Align.RIGHT);
    renderer.g(false);
    renderer.e((double) lineWidth);
    renderer.a(false, false);

    renderer.a(new double[] { 0, maxXValue, minY, maxY });
    renderer.b(false, false);

    renderer.e(false);

    renderer.p(0);

    int index = 1;
    for (String value : labels) {
      boolean showxlable = false;
      // Worked example with 30 labels in view mode 0: positions 1, 7, 13, 19 and 25 pass the
      // every-sixth test, 27 to 29 are hidden as too near the end, and 30 is always shown as the
      // last label. Any other view mode drops position 1 and shows position 2 in its place.
      if (viewMode == 0 || index != 1) {
        showxlable = true;
        // long axes only show every sixth label (not near the end) and the last one
        if (labels.length >= 15
            && ((index - 1) % 6 != 0 || index >= labels.length - 3) && index < labels.length) {
          showxlable = false;
          if (viewMode != 0 && index == 2) {
            renderer.a((index - 1) * scaleRatio, value);
          }
        }
      }

      if (showxlable) {
        renderer.a((index - 1) * scaleRatio, value);
      }
      index++;
    }
  }
}
