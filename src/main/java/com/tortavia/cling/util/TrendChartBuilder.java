/*
 * Builds AChartEngine datasets and renderers for day, week, month and year trend charts of values
 * such as health index, heart rate, skin temperature and VOC. Callers set the public fields
 * (chartType, viewMode, maxXValue, minValue, paddings), then build a dataset with
 * createValueDataset, createValueDatasetWithGoal or createRangeDataset. They then build a matching
 * renderer with createRenderer, createTrendRenderer or createHealthIndexRenderer. Renderer slot i
 * colors dataset series i, so the series order chosen by the fill methods must match the renderer
 * order chosen for the same chartType and viewMode. animateChart refills the stored dataset frame
 * by frame, so a dataset must be built first.
 */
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

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance holds one dataset, one renderer and one values array; every create call replaces
 * them, so one builder serves one chart at a time.
 */
public class TrendChartBuilder
{

  /**
   * Set by the create methods and refilled in place by animateChart, which needs it to be non-null
   * to draw anything.
   */
  private XYMultipleSeriesDataset dataset;
  private String logTag      = TrendChartBuilder.class.getSimpleName();
  /**
   * Left and right paddings are pixels converted from 10 dp; they become renderer margins and also
   * feed getPlotLeft and getPlotRight for touch mapping.
   */
  public int     paddingLeft = ClingCommonUtil.dpToPx(10.0F);
  public int     paddingRight = ClingCommonUtil.dpToPx(10.0F);
  public int        paddingBottom = 0;
  public int        paddingTop   = 0;
  /**
   * Floor used by the animation scaling and by the line-chart branch of fillSeries; values below
   * it are drawn at it.
   */
  public float      minValue     = 0;
  public float      defaultSize  = 40;
  /**
   * X span of every chart; with the default 96 and displayMode 0, one x step is 24*3600/96 = 900
   * seconds.
   */
  public float      maxXValue    = 24 * 4;
  public int        textSize     = 32;
  /**
   * Selects how formatLabel turns an x index into text (0 time of day, 1 week, 2 month, 3 year, 4
   * fixed seconds per step).
   */
  public int        displayMode  = 0;
  public int        chartType    = 2;
  public int        viewMode     = 0;
  /**
   * The three palette colors are overwritten from ClingCommonUtil by createRenderer and
   * createTrendRenderer, so these initial values only matter before such a call.
   */
  public int        primaryColor = 0xff7045b0;
  public int        heartRateColor  = ClingCommonUtil.getContext().getResources()
                                        .getColor(R.color.tortavia_main2_sportItem_heartrate);
  public int        skinTempColor  = ClingCommonUtil.getContext().getResources()
                                        .getColor(R.color.tortavia_main2_sportItem_skintemp);
  public int  vocColor    = ClingCommonUtil.getContext().getResources().getColor(R.color.tortavia_chart_voc);
  public int     secondaryColor = 0xffc0abff;
  public int     tertiaryColor  = 0xfff8e8aa;
  /**
   * Set by the style methods and then passed as the renderer's bar spacing.
   */
  public float      lineWidth   = 0;
  private float     lastValue   = -1;
  public int        defaultColor = 0xffdcc6f5;
  /**
   * These four colors are loaded once per instance; createHealthIndexRenderer reloads the first
   * three from the health-index palette.
   */
  private int    badColor     = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.tortavia_blue);
  private int    normalColor  = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.tortavia_checked_done);
  private int    goodColor    = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.todayvocinfo_vocqualitycolorbargood);
  private int    walkColor     = ClingCommonUtil.getContext().getResources()
                                  .getColor(R.color.circle_walkColor_end);
  private XYMultipleSeriesRenderer renderer;

  public int     selectedIndex      = 0;
  /**
   * When true, createRenderer and createTrendRenderer add a white circle renderer in slot 2 for
   * viewMode 1 or 2.
   */
  private boolean   showHighlight       = false;
  private boolean   showGrid            = true;
  /**
   * In displayMode 4, formatLabel adds this many seconds per x index after truncating it to a
   * whole number.
   */
  public float      scale               = 1;
  /**
   * Frame counter of the running animation; animateChart resets it and each UI-thread tick
   * increments it.
   */
  private int       animationStep       = 0;
  // animations
  private boolean   firstAnimation      = true;
  /**
   * Read only by applyChartStyle for chartType 14.
   */
  private float     labelAngle          = 0;
  /**
   * Fully transparent by default; applyChartStyle uses it for both background and x labels of
   * chartType 14.
   */
  private int       backgroundColor     = Color.argb(0, 0, 0, 0);

  /**
   * Last raw data set by a create method or fillRangeSeries; getValueAt and animateChart read it.
   */
  private double[] values;

  public TrendChartBuilder()
  {
  }

  /**
   * Without this constructor chartType stays 2.
   */
  public TrendChartBuilder(int chartType)
  {
    LogUtil.logTrace(logTag);
    this.chartType = chartType;
  }

  // keeps the value at or above minValue and scales its height above it
  private double scaleAboveMinimum(double singleChartValue, double scaleValue)
  {
    double retval = 0;
    double baseline = minValue;
    double chartValue;
    chartValue = singleChartValue;
    chartValue -= minValue;
    if (chartValue < 0) {
      chartValue = 0;
    }
    // Example: minValue 40, value 100, scale 0.5 gives (100 - 40) * 0.5 + 40 = 70; a value of 30
    // is clamped to 0 above the floor and returns 40 for any scale.
    chartValue = chartValue * scaleValue;
    retval = chartValue + baseline;
    return retval;
  }

  /**
   * Returns one LevelRecord per day starting at tsBegin (seconds), or an empty list when tsBegin
   * lies in the future. Example: tsEnd = tsBegin + 6 * 86400 gives (6 * 86400 + 1) / 86400 + 1 = 7
   * days.
   */
  private ArrayList<LevelRecord> buildDailyRecords(long tsBegin, long tsEnd)
  {

    ArrayList<LevelRecord> dailylist = new ArrayList<LevelRecord>();
    // Seconds, to compare with the second-based timestamps passed in.
    long currentTs = TimeUtils.getCurrentMillis() / 1000;
    int dayGap = 24 * 60 * 60;
    int totalDays = (int) (tsEnd - tsBegin + 1) / dayGap + 1;
    // Carries the last stored level forward to days without a stored row.
    int level = 0;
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

  /**
   * Returns 0 for a negative or too-large index and before any data has been set, so callers can
   * probe without bounds checks.
   */
  public double getValueAt(int index)
  {
    if (index < 0 || values == null || index >= values.length) {
      return 0;
    }

    return values[index];
  }

  /**
   * Pixel x where the plot area starts: the padding plus the chart margin dimension; pixelToValue
   * relies on it.
   */
  public float getPlotLeft()
  {
    return paddingLeft + ClingCommonUtil
        .getContext().getResources().getDimension(R.dimen.cling_chart_margin_left);
  }

  /**
   * Maps a screen x to the nearest x index, assuming the chart spans the full display width.
   * Example: width 1080, plotLeft 60, plotRight 60, maxXValue 96, pixel 540 gives 480 * 96 / 960 =
   * 48, and adding 0.5 before truncation rounds 47.6 up to 48.
   */
  public int pixelToValue(float pixel)
  {
    float plotLeft = getPlotLeft();
    float plotRight = getPlotRight();
    int widthPixels = AppState.getInstance().displayMetrics.widthPixels;
    double value = (pixel - plotLeft) * maxXValue / (widthPixels - plotLeft - plotRight);
    
    return (int) (value+0.5);
  }

  /**
   * Negative indexes are treated as 0; an unknown displayMode yields an empty label.
   */
  public String formatLabel(int index, long timeValue, int displayMode)
  {
    String label = "";
    long ts;
    index = (index < 0) ? 0 : index;

    switch (displayMode) {
      case 0: {
        // Spreads one day over maxXValue steps; with 96 steps, index 4 is 4 * 900 = 3600 seconds
        // after timeValue, plus one second.
        ts = (long) (timeValue + index * 24 * 3600.0 / maxXValue + 1.0);
        label = TimeUtils.formatTimeMinute(ts);
        break;
      }
      case 1: {
        // One day per index from the start of the week containing timeValue; the same holds for
        // months below.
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
        // Steps of 31 days from the start of the year keep index n inside the (n+1)th month for n
        // = 0..11; index 2 lands 62 days in, which is in March.
        ts = TimeUtils.getYearStart(timeValue) + index * (31 * 24 * 60 * 60);
        ts += 1;
        label = TimeUtils.getMonthNameOfTimestamp(ts);
        break;
      }
      case 4: {
        // Example: scale 60 and index 5 label the time 300 seconds after timeValue.
        ts = timeValue + (long) index * (long) scale;
        label = TimeUtils.formatTimeMinute(ts);
        break;
      }

      default:
        break;
    }

    return label;
  }

  /**
   * Fills a fresh dataset with one daily health-index point per day; values is replaced only if at
   * least one record was found.
   */
  public XYMultipleSeriesDataset createRangeDataset(long beginTime, long endTime)
  {

    dataset = new XYMultipleSeriesDataset();

    fillRangeSeries(dataset, beginTime, endTime);

    return dataset;
  }

  /**
   * Draws data at full height; data must be non-null because fillSeries reads its length.
   */
  public XYMultipleSeriesDataset createValueDataset(double[] data)
  {
    values = data;
    dataset = new XYMultipleSeriesDataset();
    fillSeries(dataset, data, null, data, chartType, viewMode);
    return dataset;
  }

  /**
   * Same as createValueDataset, plus goal values added as a separate series after the data series.
   */
  public XYMultipleSeriesDataset createValueDatasetWithGoal(double[] data, double[] goal)
  {
    values = data;
    dataset = new XYMultipleSeriesDataset();
    fillSeries(dataset, data, goal, data, chartType, viewMode);
    return dataset;
  }

  /**
   * Slots 0, 1 and 2 color the below-60, 60-to-79 and 80-plus series that fillRangeSeries adds in
   * that order; the three color fields are overwritten with the health-index palette as a side
   * effect.
   */
  public XYMultipleSeriesRenderer createHealthIndexRenderer(FlagState flags[], double minY, double maxY)
  {
    badColor = ClingCommonUtil.getContext().getResources()
        .getColor(R.color.tortavia_health_index_score_bad_3);
    normalColor = ClingCommonUtil.getContext().getResources()
        .getColor(R.color.tortavia_main2_health_index_score_normal);
    goodColor = ClingCommonUtil.getContext().getResources()
        .getColor(R.color.tortavia_main2_health_index_score_good);

    renderer = new XYMultipleSeriesRenderer();
    SimpleSeriesRenderer badRenderer = new SimpleSeriesRenderer();
                                                                                                                           
    badRenderer.setColor(badColor);
    renderer.addSeriesRenderer(0, badRenderer);
    SimpleSeriesRenderer normalRenderer = new SimpleSeriesRenderer();
    normalRenderer.setColor(normalColor);
    renderer.addSeriesRenderer(1, normalRenderer);
    SimpleSeriesRenderer goodRenderer = new SimpleSeriesRenderer();
    goodRenderer.setColor(goodColor);
    renderer.addSeriesRenderer(2, goodRenderer);
    renderer.setBackgroundColor(Color.BLACK);
    renderer.setYLabelsColor(0, Color.BLACK);
    applyHealthIndexStyle(renderer, flags, minY, maxY);
    return renderer;
  }

  /**
   * Picks series renderers so slot i matches series i as fillSeries lays them out for the same
   * chartType and viewMode, then applies the compact style of applyChartStyle.
   */
  public XYMultipleSeriesRenderer createRenderer(String[] labels, double minY, double maxY)
  {
    tertiaryColor = ClingCommonUtil.getChartColorNone(chartType);
    primaryColor = ClingCommonUtil.getChartColorDeep(chartType);
    secondaryColor = ClingCommonUtil.getChartColorLight(chartType);

    renderer = new XYMultipleSeriesRenderer();
    if (chartType == 2) {

      // Matches the three buckets of fillSeries: slot 0 (level 1) gets the none color, slot 1
      // (level 2) the light color, slot 2 (level 3 and up) the deep color.
      if (viewMode == 0 || viewMode == 4) {
        SimpleSeriesRenderer colorDeepSchema = new SimpleSeriesRenderer();
        colorDeepSchema.setColor(tertiaryColor);
        renderer.addSeriesRenderer(0, colorDeepSchema);

        SimpleSeriesRenderer colorLightSchema = new SimpleSeriesRenderer();
        colorLightSchema.setColor(secondaryColor);
        renderer.addSeriesRenderer(1, colorLightSchema);

        SimpleSeriesRenderer colorMuchDeeperSchema = new SimpleSeriesRenderer();
        colorMuchDeeperSchema.setColor(primaryColor);
        renderer.addSeriesRenderer(2, colorMuchDeeperSchema);
      }
      else {
        // Matches the peak-half split of fillSeries: slot 0 holds bars up to half the peak, slot 1
        // the higher ones.
        SimpleSeriesRenderer colorSchema = new SimpleSeriesRenderer();
        colorSchema.setColor(secondaryColor);
        renderer.addSeriesRenderer(0, colorSchema);

        SimpleSeriesRenderer colorDeepSchema = new SimpleSeriesRenderer();
        colorDeepSchema.setColor(primaryColor);
        renderer.addSeriesRenderer(1, colorDeepSchema);
      }
    }
    else if (chartType == 4
        || chartType == 3
        || chartType == 5
        || chartType == 14) {

      SimpleSeriesRenderer colorSchema = new SimpleSeriesRenderer();
      colorSchema.setColor(secondaryColor);
      renderer.addSeriesRenderer(0, colorSchema);

      SimpleSeriesRenderer colorDeepSchema = new SimpleSeriesRenderer();
      colorDeepSchema.setColor(primaryColor);
      renderer.addSeriesRenderer(1, colorDeepSchema);
    }
    else if (chartType == 0
        || chartType == 1
        || chartType == 6
        || chartType == 9) {

      // Line types use one renderer; viewMode 0 draws plain points with a translucent fill above
      // the line, other modes draw filled circles of size 8.
      XYSeriesRenderer point = new XYSeriesRenderer();
      int baseColor = primaryColor;
      if (chartType == 9) {
        baseColor = vocColor;
      }
      point.setColor(baseColor);
      point.setLineWidth(3.0F);
      PointStyle shapeValue = PointStyle.POINT;
      if (viewMode == 0) {
        shapeValue = PointStyle.POINT;
      }
      else {
        shapeValue = PointStyle.CIRCLE;
        renderer.setPointSize(8.0F);
      }

      point.setPointStyle(shapeValue);
      point.setFillPoints(true);
      renderer.addSeriesRenderer(0, point);

      if (viewMode == 0) {
        XYSeriesRenderer.FillOutsideLine fillPoins = new XYSeriesRenderer.FillOutsideLine(
            XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);

        if (chartType == 9) {
          fillPoins.setColor(Color.argb(50, 160, 216, 231));
        }
        else {
          fillPoins.setColor(Color.argb(50, 255, 255, 255));
        }
        point.addFillOutsideLine(fillPoins);
      }

    }

    // Slot 2 is where fillSeries puts the goal series, so the goals are drawn as white circles.
    if (showHighlight
        && (viewMode == 2 || viewMode == 1)) {
      if (chartType == 4
          || chartType == 3
          || chartType == 5
          || chartType == 2
          || chartType == 14) {
        XYSeriesRenderer hightlight = new XYSeriesRenderer();
        hightlight.setColor(Color.WHITE);
        hightlight.setLineWidth(3.0F);
        hightlight.setPointStyle(PointStyle.CIRCLE);
        hightlight.setFillPoints(true);
        if (viewMode == 1) {
          renderer.setPointSize(8.0F);
        }
        else {
          renderer.setPointSize(5.0F);
        }
        renderer.addSeriesRenderer(2, hightlight);
      }
    }

    applyChartStyle(renderer, labels, minY, maxY);

    return renderer;
  }

  /**
   * Starts every bar at minValue, then every 20 ms raises it toward its full height. Example:
   * duration 500 gives 25 frames and a step of 0.04, so the factor reaches 1 on frame 25. The
   * first run of an instance waits 300 ms, later runs 100 ms.
   */
  public void animateChart(final Activity activity, final View view, final double[] values,
                           final double[] goals, long duration)
  {

    final int animationFrames = (int) (duration / 20); // 20 ms per frame
    final float stepSize = (float) (1 / Double.valueOf(animationFrames));

    final Timer timer = new Timer();
    // The reset frame uses the stored values while later frames use the values parameter.
    fillScaledSeries(dataset, this.values, goals, 0, chartType, viewMode);
    long delay = 100;
    if (firstAnimation) {
      delay = 300;
    }
    else {
      delay = 100;
    }
    firstAnimation = false;
    animationStep = 0;

    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The frame that reaches 1 cancels the timer but still draws the data at full height.
            float approachFactor = animationStep * stepSize;
            if (approachFactor >= 1) {
              timer.cancel();
              approachFactor = 1;
            }

            // A frame that lands during layout skips the refill but still advances the step, so
            // the animation never stalls.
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

  /**
   * Rebuilds the dataset from daily health-index records; at each x only one of the three series
   * holds the value and the other two hold 0, so each day takes the color of its band. An empty
   * record list returns with the dataset left empty.
   */
  public void fillRangeSeries(XYMultipleSeriesDataset dataset, long beginTime, long endTime)
  {

    if (dataset == null) {
      return;
    }

    if (dataset.getSeriesCount() > 0) {
      // Walks from the end so removals do not shift series not yet visited.
      for (int i = dataset.getSeriesCount() - 1; i >= 0; i--) {
        XYSeries series = dataset.getSeriesAt(i);
        if (series != null) {
          series.clear();
        }
        dataset.removeSeries(series);
      }
    }

    XYSeries entrySeries = new XYSeries("Entry series ");
    XYSeries basicSeries = new XYSeries("Basic series ");
    XYSeries activeSeries = new XYSeries("Active series ");

    ArrayList<LevelRecord> llist = buildDailyRecords(beginTime, endTime);
    ArrayList<Integer> listvalues = new ArrayList<Integer>();
    if (llist != null) {
      for (LevelRecord lr : llist) {
        if (lr != null) {
          listvalues.add(lr.index);
        }
      }
    }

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
    
    // Bands: below 60 goes to series 0, 60 to 79 to series 1, 80 and up to series 2; e.g. 72 lands
    // in series 1.
    for (int i = 0; i < listvalues.size(); i++) {
      if (values[i] < 60) {
        entrySeries.add(i, values[i]);
        basicSeries.add(i, 0);
        activeSeries.add(i, 0);
      }
      else if (values[i] < 80) {
        entrySeries.add(i, 0);
        activeSeries.add(i, 0);
        basicSeries.add(i, values[i]);
      }
      else {
        activeSeries.add(i, values[i]);
        entrySeries.add(i, 0);
        basicSeries.add(i, 0);
      }
    }

    dataset.addSeries(0, entrySeries);
    dataset.addSeries(1, basicSeries);
    dataset.addSeries(2, activeSeries);
  }

  /**
   * A factor at or above 1 is clamped to 1, and each value and goal is raised from minValue by
   * that fraction.
   */
  public void fillScaledSeries(XYMultipleSeriesDataset dataset, double values[], double goals[],
                               float scale, int chart_type, int viewmode)
  {

    if (scale >= 1) {
      scale = 1;
    }

    double[] newValues = null;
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

  /**
   * values are drawn while origValues pick the color bucket, so during animation a bar keeps its
   * final color while it grows. values and origValues must cover the same indexes.
   */
  public void
      fillSeries(XYMultipleSeriesDataset dataset, double values[], double goals[], double origValues[],
                 int chart_type, int viewmode)
  {

    if (dataset == null) {
      return;
    }

    if (dataset.getSeriesCount() > 0) {
      // Removing from the end keeps the indexes of the remaining series valid.
      for (int i = dataset.getSeriesCount() - 1; i >= 0; i--) {
        XYSeries series = dataset.getSeriesAt(i);
        if (series != null) {
          series.clear();
        }
        dataset.removeSeries(series);
      }
    }

    int count = values.length;
    XYSeries entrySeries = new XYSeries("Good series ");
    XYSeries basicSeries = new XYSeries("Bad series ");

    // highest value of the data; bars above half of it get the second color
    double peakValue = ClingCommonUtil.getMaxOfArray(values);

    if (chart_type == 2
        && (viewmode == 0 || viewmode == 4)) {
      XYSeries defaultSeries = new XYSeries("Default series ");
      defaultSeries.clear();
      for (int i = 0; i < count; i++) {
        // Buckets by original value: 3 and up go to series 2, 2 to below 3 to series 1, 1 to below
        // 2 to series 0; e.g. 2.5 goes to series 1. Below 1 no series gets a point at that x.
        if (origValues[i] >= 3) {
          defaultSeries.add(i, 0);
          basicSeries.add(i, 0);
          entrySeries.add(i, values[i]);
        }
        else if (origValues[i] >= 2) {
          defaultSeries.add(i, 0);
          basicSeries.add(i, values[i]);
          entrySeries.add(i, 0);
        }
        else if (origValues[i] >= 1) {
          defaultSeries.add(i, values[i]);
          basicSeries.add(i, 0);
          entrySeries.add(i, 0);
        }
      }

      dataset.addSeries(0, defaultSeries);
      dataset.addSeries(1, basicSeries);
      dataset.addSeries(2, entrySeries);
    }
    else if (chart_type == 0
        || chart_type == 1
        || chartType == 6
        || chartType == 9) {

      // every value is raised slightly and never drawn below minValue
      for (int i = 0; i < count; i++) {

        // Example: minValue 40 draws 30 as 40.002 and 50 as 50.002.
        double thisValue = values[i] + 0.002;

        if (thisValue < minValue) {
          thisValue = minValue + 0.002;
        }

        entrySeries.add(i, thisValue);
      }

      dataset.addSeries(0, entrySeries);

    }
    else {

      for (int i = 0; i < count; i++) {

        // Example: peak 10 puts 6 in series 1 and 5 in series 0, since 5 is not above 5.
        if (values[i] > peakValue / 2) {
          basicSeries.add(i, 0);
          entrySeries.add(i, values[i]);
        }
        else {
          basicSeries.add(i, values[i]);
          entrySeries.add(i, 0);
        }
      }

      dataset.addSeries(0, basicSeries);

      dataset.addSeries(1, entrySeries);
    }

    // Goals are added last, at series index 2.
    if (goals != null && (goals != null && goals.length > 0)) {
      XYSeries grayDepthSeries = new XYSeries("goal series");
      for (int x = 0; x < goals.length; x++) {
        grayDepthSeries.add(x, goals[x]);
      }

      dataset.addSeries(2, grayDepthSeries);
    }
  }

  /**
   * Styles the health-index chart: visible gray axes, green labels, two y labels between minY and
   * maxY, and horizontal pan only. X labels come only from enabled flags, and every flag entry
   * must be non-null.
   */
  public void applyHealthIndexStyle(XYMultipleSeriesRenderer renderer, FlagState[] flags, double minY,
                      double maxY)
  {
    // Becomes the bar spacing further down.
    lineWidth = 1;
    float striderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
        ClingCommonUtil.getContext().getResources().getDisplayMetrics());
    int margins[] = { paddingTop, paddingLeft, paddingBottom, paddingRight };
    renderer.setMargins(margins); // top, left, bottom, right
    float textSize2 = 32;
    renderer.setXLabels(0);
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));

    renderer.setApplyBackgroundColor(true);
    renderer.setLegendTextSize(32.0F);

    renderer.setXLabelsAngle(striderSize);
    renderer.setLabelsTextSize(textSize2);

    double startVal = 76;
    double endVal = 90;

    renderer.setXAxisMin(startVal);
    renderer.setXAxisMax(endVal);

    renderer.setYAxisMin(minY);
    renderer.setShowLabels(true);

    renderer.setYAxisMax(maxY);
    renderer.setYLabels(2);
    renderer.setAxesColor(Color.GRAY);
    renderer.setShowAxes(true);
    renderer.setShowTickMarks(true);
    renderer.setShowLegend(false);

    renderer.setLabelsColor(Color.GREEN);

    renderer.setXLabelsAlign(Paint.Align.CENTER);
    renderer.setYLabelsAlign(Paint.Align.RIGHT);
    renderer.setZoomButtonsVisible(false);

    float extraBar = 0;
    renderer.setBarSpacing((double) lineWidth + extraBar);
    renderer.setPanEnabled(true, false);

    renderer.setRange(new double[] { 0, maxXValue, minY, maxY });
    renderer.setZoomEnabled(false, false);

    renderer.setGridColor(0);
    renderer.setShowGrid(showGrid);
    renderer.setXLabelsPadding(10.0F);
    renderer.setFitLegend(true);
    
    // Flag i labels x position i; a disabled flag leaves its position blank.
    if (flags != null) {
      int len = flags.length;
      for (int i = 0; i < len; i++) {
        FlagState s = flags[i];
        if (s.enabled) {
          renderer.addXTextLabel(i, s.label);
        }
      }
    }
  }
  
  /**
   * Compact style: labels, legend, axes and y labels are hidden via zero text size or full
   * transparency, and only chartType 14 gets x text labels and pan. labels must be non-null.
   */
  public void applyChartStyle(XYMultipleSeriesRenderer renderer, String[] labels, double minY, double maxY)
  {
    int count = labels.length;

    // Border width, later used as bar spacing: 0.5 for type 14, 0 for filled modes 0 or 4 of types
    // 2, 0, 1, 6 and 9, 2 for viewMode 1, otherwise 0.5.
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
    renderer.setMargins(margins); // top, left, bottom, right
    renderer.setXLabels(0);
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));

    renderer.setApplyBackgroundColor(true);
    renderer.setLegendTextSize(0.0F);

    renderer.setYLabelsColor(0, Color.argb(0, 0, 0, 0));

    renderer.setLabelsTextSize(0.0F);

    // For type 2 an odd maxY is raised by one, e.g. 7 becomes 8; a fractional maxY such as 7.5
    // also gets 1 added.
    if ((maxY % 2 != 0) && chartType == 2) {
      maxY += 1;
    }

    renderer.setYAxisMax(maxY);

    renderer.setYLabels(0);
    renderer.setAxesColor(Color.argb(0, 0, 0, 0));
    renderer.setShowAxes(false);
    renderer.setShowTickMarks(false);
    renderer.setShowLegend(false);

    renderer.setLabelsColor(Color.WHITE);

    renderer.setXLabelsAlign(Paint.Align.CENTER);
    renderer.setYLabelsAlign(Paint.Align.RIGHT);
    renderer.setZoomButtonsVisible(false);
    float extraBar = 0;
    renderer.setBarSpacing((double) lineWidth + extraBar);

    // Labels go at indexes 0, 4, 9, 14 and so on.
    if (chartType == 14) {
      renderer.setPanEnabled(true, false);

      renderer.setXAxisMin(0.0);
      renderer.setXAxisMax(20.0);

      renderer.setGridColor(0);

      renderer.setXLabelsColor(backgroundColor);
      renderer.setBackgroundColor(backgroundColor);

      renderer.setXLabelsAngle(labelAngle);

      // label the first entry and every fifth one after it
      int index = 0;
      for (String label : labels) {
        if (index == 0 || (index + 1) % 5 == 0) {
          renderer.addXTextLabel((double) index, label);
        }
        index++;
      }
    }
    else {
      // Other types get no pan and transparent background and x labels.
      renderer.setPanEnabled(false, false);
      renderer.setXAxisMin(0.0);
      renderer.setXAxisMax((double) maxXValue);

      renderer.setXLabelsAngle(0.0F);

      renderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
      renderer.setXLabelsColor(Color.argb(0, 0, 0, 0));

      renderer.setGridColor(0);
    }

    renderer.setYAxisMin(minY);
    renderer.setRange(new double[] { 0, maxXValue, minY, maxY });
    renderer.setZoomEnabled(false, false);
  }

  /**
   * Takes effect on the next createRenderer or createTrendRenderer call.
   */
  public void setShowHighlight(boolean highlight)
  {
    showHighlight = highlight;
  }

  /**
   * Pixel width right of the plot area; pixelToValue subtracts it together with getPlotLeft.
   */
  public float getPlotRight()
  {
    return paddingRight + ClingCommonUtil
        .getContext().getResources().getDimension(R.dimen.cling_chart_margin_right);
  }

  /**
   * Like createRenderer, but types 7 and 8 also get the two-color layout. Heart rate (0) and skin
   * temperature (1) get their own colors, 5-pixel lines and tinted fills. The result ends with the
   * visible-axis style of applyTrendStyle.
   */
  public XYMultipleSeriesRenderer createTrendRenderer(String[] labels, double minY, double maxY)
  {
    tertiaryColor = ClingCommonUtil.getChartColorNone(chartType);
    primaryColor = ClingCommonUtil.getChartColorDeep(chartType);
    secondaryColor = ClingCommonUtil.getChartColorLight(chartType);

    renderer = new XYMultipleSeriesRenderer();
    if (chartType == 2) {

      if (viewMode == 0 || viewMode == 4) {
        SimpleSeriesRenderer colorDeepSchema = new SimpleSeriesRenderer();
        colorDeepSchema.setColor(tertiaryColor);
        renderer.addSeriesRenderer(0, colorDeepSchema);

        SimpleSeriesRenderer colorLightSchema = new SimpleSeriesRenderer();
        colorLightSchema.setColor(secondaryColor);
        renderer.addSeriesRenderer(1, colorLightSchema);

        SimpleSeriesRenderer colorMuchDeeperSchema = new SimpleSeriesRenderer();
        colorMuchDeeperSchema.setColor(primaryColor);
        renderer.addSeriesRenderer(2, colorMuchDeeperSchema);
      }
      else {
        SimpleSeriesRenderer colorSchema = new SimpleSeriesRenderer();
        colorSchema.setColor(secondaryColor);
        renderer.addSeriesRenderer(0, colorSchema);

        SimpleSeriesRenderer colorDeepSchema = new SimpleSeriesRenderer();
        colorDeepSchema.setColor(primaryColor);
        renderer.addSeriesRenderer(1, colorDeepSchema);
      }
    }
    else if (chartType == 4
        || chartType == 3
        || chartType == 5
        || chartType == 8
        || chartType == 7
        || chartType == 14) {

      SimpleSeriesRenderer colorSchema = new SimpleSeriesRenderer();
      colorSchema.setColor(secondaryColor);
      renderer.addSeriesRenderer(0, colorSchema);

      SimpleSeriesRenderer colorDeepSchema = new SimpleSeriesRenderer();
      colorDeepSchema.setColor(primaryColor);
      renderer.addSeriesRenderer(1, colorDeepSchema);
    }
    else if (chartType == 0
        || chartType == 1
        || chartType == 6
        || chartType == 9) {

      XYSeriesRenderer point = new XYSeriesRenderer();
      int baseColor = primaryColor;
      if (chartType == 0) {
        point.setLineWidth(5.0F);
        baseColor = heartRateColor;
      }
      else if (chartType == 1) {
        point.setLineWidth(5.0F);
        baseColor = skinTempColor;
      }
      else {
        point.setLineWidth(3.0F);
        if (chartType == 9) {
          baseColor = vocColor;
        }
      }

      point.setColor(baseColor);
      PointStyle shapeValue = PointStyle.POINT;
      if (viewMode == 0) {
        shapeValue = PointStyle.POINT;
      }
      else {
        shapeValue = PointStyle.CIRCLE;
        renderer.setPointSize(8.0F);
      }

      point.setPointStyle(shapeValue);
      point.setFillPoints(true);
      renderer.addSeriesRenderer(0, point);

      if (viewMode == 0) {
        XYSeriesRenderer.FillOutsideLine fillPoins = new XYSeriesRenderer.FillOutsideLine(
            XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        if (chartType == 0) {
          fillPoins.setColor(Color.argb(50, 244, 55, 55));
        }
        else if (chartType == 1) {
          fillPoins.setColor(Color.argb(50, 62, 202, 221));
        }
        else {
          fillPoins.setColor(Color.argb(50, 255, 255, 255));
        }

        point.addFillOutsideLine(fillPoins);
      }

    }

    if (showHighlight
        && (viewMode == 2 || viewMode == 1)) {
      if (chartType == 4
          || chartType == 3
          || chartType == 5
          || chartType == 2
          || chartType == 14) {
        XYSeriesRenderer hightlight = new XYSeriesRenderer();
        hightlight.setColor(Color.WHITE);
        hightlight.setLineWidth(3.0F);
        hightlight.setPointStyle(PointStyle.CIRCLE);
        hightlight.setFillPoints(true);
        if (viewMode == 1) {
          renderer.setPointSize(8.0F);
        }
        else {
          renderer.setPointSize(5.0F);
        }
        renderer.addSeriesRenderer(2, hightlight);
      }
    }

    applyTrendStyle(renderer, labels, minY, maxY);

    return renderer;
  }

  /**
   * Read only for chartType 14 by applyChartStyle.
   */
  public void setLabelAngle(float angle)
  {
    labelAngle = angle;
  }

  /**
   * Read only for chartType 14 by applyChartStyle.
   */
  public void setBackgroundColor(int bgcolor)
  {
    backgroundColor = bgcolor;
  }

  /**
   * Visible style: white axes and labels on black, y labels except for type 2, and x labels spread
   * evenly across 0..maxXValue.
   */
  public void applyTrendStyle(XYMultipleSeriesRenderer renderer, String[] labels, double minY, double maxY)
  {
    int count = labels.length;

    // Distance between label positions; e.g. 96 / (25 - 1) puts label k at x = 4k.
    double scaleRatio = maxXValue / (count - 1);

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
    renderer.setMargins(margins); // top, left, bottom, right
    float textSize2 = 32;
    renderer.setXLabels(0);
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));

    renderer.setApplyBackgroundColor(true);
    renderer.setLegendTextSize(32.0F);

    renderer.setXLabelsAngle(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
        ClingCommonUtil.getContext().getResources().getDisplayMetrics()));

    renderer.setXLabelsColor(Color.WHITE);

    renderer.setBackgroundColor(Color.BLACK);

    renderer.setLabelsColor(Color.WHITE);
    renderer.setYLabelsColor(0, Color.WHITE);
    renderer.setLabelsTextSize(textSize2);

    renderer.setXAxisMin(0.0);
    renderer.setXAxisMax((double) maxXValue);

    renderer.setYAxisMin(minY);

    if ((maxY % 2 != 0) && chartType == 2) {
      maxY += 1;
    }
    renderer.setYAxisMax(maxY);

    // Type 2 shows no y labels; other types show 3.
    if (chartType == 2) {
      renderer.setYLabels(0);
    }
    else {
      renderer.setYLabels(3);
    }

    renderer.setAxesColor(Color.WHITE);
    renderer.setXLabelsColor(Color.WHITE);

    renderer.setShowAxes(true);
    renderer.setShowTickMarks(true);
    renderer.setShowLegend(false);

    renderer.setLabelsColor(Color.WHITE);

    renderer.setXLabelsAlign(Paint.Align.CENTER);
    renderer.setYLabelsAlign(Paint.Align.RIGHT);
    renderer.setZoomButtonsVisible(false);
    renderer.setBarSpacing((double) lineWidth);
    renderer.setPanEnabled(false, false);

    renderer.setRange(new double[] { 0, maxXValue, minY, maxY });
    renderer.setZoomEnabled(false, false);

    renderer.setShowTickMarks(false);

    renderer.setGridColor(0);

    // Index is 1-based. Outside viewMode 0 the first label is skipped. With 15 or more labels,
    // only positions 1, 7, 13, ... below length - 3 and the very last are shown; with 25 labels in
    // viewMode 0 that is 1, 7, 13, 19 and 25 at x 0, 24, 48, 72, 96.
    int index = 1;
    for (String value : labels) {
      boolean showxlable = false;
      if (viewMode == 0 || index != 1) {
        showxlable = true;
        // long axes only show every sixth label (not near the end) and the last one
        if (labels.length >= 15
            && ((index - 1) % 6 != 0 || index >= labels.length - 3) && index < labels.length) {
          showxlable = false;
          // Outside viewMode 0 with 15 or more labels, the second label is still placed, standing
          // in for the skipped first one.
          if (viewMode != 0 && index == 2) {
            renderer.addXTextLabel((index - 1) * scaleRatio, value);
          }
        }
      }

      if (showxlable) {
        renderer.addXTextLabel((index - 1) * scaleRatio, value);
      }
      index++;
    }
  }
}
