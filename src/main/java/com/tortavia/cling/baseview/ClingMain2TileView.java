/*
 * A dashboard tile that shows one category: heart rate, skin temperature, sleep, steps or calories
 * (type 0 to 4). It shows the category as a round progress bar, a goal, a total, a set of detail
 * rows and a minute-data chart. The constructor inflates the layout, caches every widget and
 * builds a map from category key to detail-row titles. setType then colours and labels the
 * widgets, appends one detail row per title and attaches a new chart; each call appends another
 * set. setData and setTotalAndDetails fill in values and depend on those rows and that chart
 * already existing. For temperature, the wrist/body choice lives in AppState's sync state, and
 * toggling it redraws the cached minute data.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.charts.MainPageChartView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClingMain2TileView extends ClingBaseView {
  private String logTag = ClingMain2TileView.class.getSimpleName();
  private View contentView = null;

  private View circleContainer = null;
  private ImageView circleImage = null;

  private TextView numberText = null;

  private RoundProgressBar progressBar = null;

  private TextView titleText = null;

  private TextView switchTitle = null;

  private RelativeLayout goalLayout = null;

  private TextView goalNumber = null;

  private TextView sportsItemNumber = null;

  private TextView sportsItemTitle = null;

  private RelativeLayout chartContainer = null;

  private LinearLayout detailItemsContainer = null;
  private ImageView nav2DetailImage = null;

  private TileListener listener = null;

  private TextView goalTitle;

  /**
   * category
   */
  private int type;

  /**
   * detail item layout
   */
  private ArrayList<DetailItemView> detailItemViews = null;

  /**
   * Each detail row gets weight 1, so the spare space in detailItemsContainer is split equally
   * among however many rows the category has.
   */
  LinearLayout.LayoutParams detailItemParams =
      new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
  private ImageView unitImage;

  protected AttributeSet attrs;

  /**
   * skin & wirst temperature
   */
  private int tempUnit = AppState.getInstance().getSyncState();

  /**
   * minute data cached
   */
  private ArrayList<MinuteData> minuteDataList;
  /**
   * detail item titles keyed by type
   */
  private Map<String, ArrayList<String>> detailItemMap;

  /**
   * 构造器
   */
  public ClingMain2TileView(Context context,AttributeSet attrs) {
    super(context, attrs);
    LogUtil.trace(logTag);
    this.context=context;
		this.attrs=attrs;
    // With a null root the attach flag has no effect and the inflated root itself is returned; it
    // is only placed on screen by the addView at the end of the constructor.
    contentView =
        LayoutInflater.from(context)
            .inflate(R.layout.view_main2_tile_sleepstepcalhrst, null, true);
    circleContainer = contentView.findViewById(R.id.Rlay_Main2_SportsTile_Circle);
    circleImage = ((ImageView) contentView.findViewById(R.id.Imgv_Main2_SportsTitle_Circle));
    numberText = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTitle_Number);
    progressBar =
        (RoundProgressBar) contentView.findViewById(R.id.Pbar_Main2_SportsTile_Progressbar);
    titleText = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTile_Title);
    switchTitle = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTile_SwitchTitle);
    goalLayout = (RelativeLayout) contentView.findViewById(R.id.Rlay_Main2_SportsTile_Goal);
    goalNumber = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTile_GoalNum);
    sportsItemNumber = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTile_SportsItemNum);
    sportsItemTitle = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTile_SportsItemTitle);
    chartContainer = ((RelativeLayout) contentView.findViewById(R.id.Rlay_Main2_SportTile_ItemChartViewContainer));
    detailItemsContainer = (LinearLayout) contentView.findViewById(R.id.Llay_Main2_SportsTile_DetailItems);
    nav2DetailImage = (ImageView) contentView.findViewById(R.id.Imgv_Main2_SportsTile_Nav2Detail);
    goalTitle = (TextView) contentView.findViewById(R.id.Txtv_Main2_SportsTile_GoalTitle);
    unitImage = (ImageView) contentView.findViewById(R.id.Imgv_Main2HealthPanelViewUnit_VerticalNormalType);

    // Map values are ordered lists of row titles. Row i created from a list receives details[i] in
    // setTotalAndDetails, so the order here must match the order of the detail values the caller
    // passes.
    detailItemMap = new HashMap<String, ArrayList<String>>();
    Resources res = context.getResources();

    // heart rate detail:warm up,fat burning,heart beating,muscle strengthen
    ArrayList<String> hrItem = new ArrayList<String>();
    hrItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_WarmUp));
    hrItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_FatBurning));
    hrItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_HeartBeating));
    hrItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_MuscleStrengthen));
    // Heart rate gets four zone rows, keyed by typeKey(0), so the caller's heart-rate details are
    // expected in this same zone order.
    detailItemMap.put(this.typeKey(0), hrItem);

    // step detail :timeline and distance
    ArrayList<String> stepItem = new ArrayList<String>();
    stepItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_StepDetailItem_TimeInterval));
    stepItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_StepDetailItem_Distance));
    // The step rows are time interval then distance; setTotalAndDetails relies on this order and
    // formats index 0 as a time interval and index 1 as a distance.
    detailItemMap.put(this.typeKey(3), stepItem);

    // cal detail:activity and metabolism
    ArrayList<String> calItem = new ArrayList<String>();
    calItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_CalDetailItem_Activity));
    calItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_CalDetailItem_Metabolism));
    detailItemMap.put(this.typeKey(4), calItem);

    // sleep detail:light sleep and deep sleep
    ArrayList<String> sleepItem = new ArrayList<String>();
    sleepItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_SleepDetailItem_LightSleep));
    sleepItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_SleepDetailItem_DeepSleep));
    detailItemMap.put(this.typeKey(2), sleepItem);

    // skin temperature:cold normal hot
    ArrayList<String> stItem = new ArrayList<String>();
    stItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_STDetailItem_Cold));
    stItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_STDetailItem_Normal));
    stItem.add(res.getString(R.string.Txt_Main2_SportsTile_TileTitle_STDetailItem_Hot));
    // Skin temperature gets three rows (cold, normal, hot), matching type 1.
    detailItemMap.put(this.typeKey(1), stItem);

    // The inflated tile becomes the only child added here; every widget found above lives inside
    // it.
    this.addView(contentView);
  }

  /**
   * get detail key by type
   *
   * @param type type
   * @return detail key
   */
  private String typeKey(int type) {
    // Maps types 0 to 4 to their detailItemMap keys. Any other type, such as 15, yields null;
    // since no null key is ever put, detailItemMap.get(null) returns null and setType creates no
    // detail rows.
    String retStr = null;
    switch (type) {
      case 0:
        retStr = "heartrate";
        break;
      case 1:
        retStr = "temp";
        break;
      case 2:
        retStr = "sleep";
        break;
      case 3:
        retStr = "step";
        break;
      case 4:
        retStr = "cal";
        break;
      default:
        break;
    }
    return retStr;
  }

  /**
   * 生成图表
   */
  private void setupChart() {
    RelativeLayout chartContainer =
        ((RelativeLayout) contentView.findViewById(R.id.Rlay_Main2_SportTile_ItemChartViewContainer));
    // A new chart is created on every call and given the current type before it is added to the
    // container.
    MainPageChartView chartView = new MainPageChartView(context);
    chartView.chartType = type;
    chartContainer.addView(chartView);
    chartView.invalidate();


    // Only types 0, 1, 3 and 4 get a category colour here; sleep (2) and any other type keep the
    // chart's own primaryColor.
    switch (type) {
      case 0:
        chartView.primaryColor =
            getResources().getColor(R.color.tortavia_main2_sportItem_heartrate);
        break;
      case 1:
        chartView.primaryColor =
            getResources().getColor(R.color.tortavia_main2_sportItem_skintemp);
        break;
      case 3:
        chartView.primaryColor = getResources().getColor(R.color.tortavia_main2_sportItem_step);
        break;
      case 4:
        chartView.primaryColor = getResources().getColor(R.color.tortavia_main2_sportItem_cal);
        break;
    }
    // The chart is stored as the container's tag, which is how updateChartData finds it later. A
    // later call overwrites the tag, so only the newest chart receives data.
    chartContainer.setTag(chartView);
  }

  /**
   * update chart data
   *
   * @param chartData chart data
   * @param isTempBody whether body temperature is shown
   */
  private void updateChartData(ArrayList<MinuteData> chartData, boolean isTempBody) {
    RelativeLayout chartContainer =
        ((RelativeLayout) contentView.findViewById(R.id.Rlay_Main2_SportTile_ItemChartViewContainer));
    // The tag stays null until setType has run setupChart, so chart data passed before that is
    // dropped without error.
    MainPageChartView chart = (MainPageChartView) chartContainer.getTag();
    if (chart != null) {
      // The chart is re-anchored to the current day on every update, before the data and the
      // wrist/body flag are applied.
      chart.setDayTime(TimeUtils.getCurrentDayTime());

      chart.setTempBody(isTempBody);
      chart.setChartData(chartData);
      chart.invalidate();
    }
  }

  // 设置卡路里图块
  private void setupCalView(int type) {
    // Each setupXxxView paints the same set of widgets in its category colour. Calories also shows
    // the goal block and a "total" label before the number.
    progressBar.setCricleProgressColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    progressBar.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    numberText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    titleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    titleText.setText(getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_Cal));

    sportsItemNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    goalLayout.setVisibility(VISIBLE);
    goalTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    // Label text is the exercise-goal string with a colon appended; goalNumber itself is filled
    // later by setData or setGoal.
    goalTitle.setText(getResources().getString(R.string.TEXT_EXERCISE_GOAL) + ":");
    goalNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));

    sportsItemTitle.setVisibility(VISIBLE);
    sportsItemTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_cal));
    sportsItemTitle.setText(
        String.format("%s: ", getResources().getString(R.string.Text_MainInterface_Calories_TotalTitle)));
    unitImage.setImageResource(R.drawable.vitalsigns_cal_3x);
    circleImage.setImageResource(R.drawable.main_cal_goaled_3x);
  }

  // 设置图块明细
  private void setupDetailView(ArrayList<String> detailItems) {
    // Rows are appended to the container and to detailItemViews in the same order, so
    // detailItemViews.get(i) is the row titled detailItems.get(i). The list is created on the
    // first row, so it stays null when no rows exist.
    for (int i = 0; i < detailItems.size(); i++) {
      DetailItemView detailItem = new DetailItemView(context,null);
      detailItem.setTitle(detailItems.get(i));
      if (detailItemViews == null) {
        detailItemViews = new ArrayList<DetailItemView>();
      }
      detailItemViews.add(detailItem);
      detailItemsContainer.addView(detailItem, detailItemParams);
    }
  }

  // 设置心率图块
  private void setupHeartRateView(int type) {
    progressBar.setCricleProgressColor(
        getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
    progressBar.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
    numberText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
    titleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
    titleText.setText(getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_HR));

    sportsItemNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
    // Heart rate has no goal, so the goal block is removed from layout and the label reads resting
    // heart rate instead.
    goalLayout.setVisibility(GONE);

    sportsItemTitle.setVisibility(VISIBLE);
    sportsItemTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
    sportsItemTitle.setText(String.format(
        "%s:", getResources().getString(R.string.Text_Resting_Heart_rate)));
    unitImage.setImageResource(R.drawable.vitalsigns_hr_3x);
    circleImage.setImageResource(R.drawable.main_hr_goaled_3x);
  }

  // 设置皮肤温度图块
  private void setupSkinTempView(int type) {
    progressBar.setCricleProgressColor(
        getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
    progressBar.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
    numberText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
    titleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
    titleText.setText(getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_ST));
    // The wrist/body switch appears only when at least one of the two GeoUtil support flags is
    // set; otherwise the tile keeps the plain skin-temperature title and has no toggle.
    if (GeoUtil.isTemperatureSwitchSupported() || GeoUtil.isBodyTemperatureSupported()) {
      switchTitle.setVisibility(VISIBLE);
      // Sync state 0 means wrist temperature is shown and the switch offers body temperature; any
      // other value shows body temperature and offers wrist.
      if ((tempUnit = AppState.getInstance().getSyncState()) == 0) {
        titleText.setText(
            getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_WristTemp));
        switchTitle.setText(
            getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_BodyTemp));
      } else {
        titleText.setText(
            getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_BodyTemp));
        switchTitle.setText(
            getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_WristTemp));
      }
      // Each tap flips the shared sync state between 0 and 1 and writes it back to AppState, so
      // other readers see the new choice. It then swaps the two labels and redraws the cached
      // minute data, passing isTempBody true when switching to 1.
      switchTitle.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean isTemperatureF = false;
          // Today's summary is read once per tap; if it is null, the labels and chart still switch
          // but the number is left unchanged.
          DaySummary dy = ClingCommonUtil.getDaySummary(TimeUtils.getCurrentDay());
          tempUnit = AppState.getInstance().getSyncState();
          if (tempUnit == 0) {
            tempUnit = 1;
            AppState.getInstance().setSyncState(tempUnit);
            titleText.setText(
                getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_BodyTemp));
            switchTitle.setText(
                getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_WristTemp));
            isTemperatureF = true;
            if (minuteDataList != null && minuteDataList.size() > 0) {
              updateChartData(minuteDataList, isTemperatureF);
            }
          } else {
            tempUnit = 0;
            AppState.getInstance().setSyncState(tempUnit);
            titleText.setText(
                getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_WristTemp));
            switchTitle.setText(
                getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_BodyTemp));
            isTemperatureF = false;
            if (minuteDataList != null && minuteDataList.size() > 0) {
              updateChartData(minuteDataList, isTemperatureF);
            }
          }
          if (dy != null) {
            // After the flip, state 0 displays dy.skinTemperature and state 1 displays
            // dy.wristTemperature.
            double dTemp = tempUnit == 0 ? dy.skinTemperature : dy.wristTemperature;
            // Qualified to read the tile's type field rather than the enclosing method's type
            // parameter.
            String scoreString = ClingCommonUtil.formatTypeValue(ClingMain2TileView.this.type, dTemp);
            SpannableStringBuilder builder = ClingCommonUtil.toSpannable(scoreString, 12, -1);
            sportsItemNumber.setText(builder);
          }
        }
      });
    }
    // These lines sit outside the support check, so the colour and average-temperature label apply
    // whether or not the switch is shown.
    sportsItemNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
    goalLayout.setVisibility(View.GONE);
    sportsItemTitle.setVisibility(View.VISIBLE);
    sportsItemTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
    sportsItemTitle.setText(String.format(
        "%s:", getResources().getString(R.string.Text_Average_Skin_temperature2)));

    unitImage.setImageResource(R.drawable.vitalsigns_st_3x);
    circleImage.setImageResource(R.drawable.main_temp_goaled_3x);
  }

  // 设置睡眠图块
  private void setupSleepView(int type) {
    progressBar.setCricleProgressColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
    progressBar.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
    numberText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
    titleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
    titleText.setText(getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_Sleep));

    // Sleep shows the goal block but hides the label before the total, so sportsItemNumber appears
    // without a caption.
    goalLayout.setVisibility(VISIBLE);
    sportsItemNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
    sportsItemTitle.setVisibility(View.GONE);

    goalTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
    goalNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));

    unitImage.setImageResource(R.drawable.vitalsigns_sleep_3x);
    circleImage.setImageResource(R.drawable.main_sleep_goaled_3x);
  }

  // 设置步图块
  private void setupStepView(int type) {
    progressBar.setCricleProgressColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
    progressBar.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
    numberText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
    titleText.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
    titleText.setText(getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_Step));

    sportsItemNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
    // Steps, like sleep, show the goal block and hide the total's label; the goal title is
    // coloured but its text is not set here.
    goalLayout.setVisibility(VISIBLE);
    sportsItemTitle.setVisibility(View.GONE);

    goalTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));
    goalNumber.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_step));

    unitImage.setImageResource(R.drawable.vitalsigns_step_3x);
    circleImage.setImageResource(R.drawable.main_act_goaled_3x);
  }

  /**
   * set total and details
   *
   * @param total total
   * @param details details
   */
  public void setTotalAndDetails(float total, ArrayList<Integer> details) {
    // The total is formatted according to the tile's type and is always written, even when details
    // is null or empty.
    String totalString = ClingCommonUtil.formatTypeValue(type, total);
    SpannableStringBuilder builder = ClingCommonUtil.toSpannable(totalString, 12, -1);
    sportsItemNumber.setText(builder);
    // update ui to display details
    if (details != null && details.size() > 0) {
      // Stops at the shorter of the two lists. For example, the four heart-rate rows with five
      // values write only the first four. If detail values arrive before setType has created rows,
      // detailItemViews is still null.
      for (int i = 0; i < details.size() && i < detailItemViews.size(); i++) {
        DetailItemView item = detailItemViews.get(i);
        double valueDb;
        int valueType;
        // Steps pass their own formatter codes. For details [30, 1200], row 0 gets setValue(30, 6)
        // (time interval) and row 1 gets setValue(1200, 5) (distance). Other categories pass their
        // type, so each row is formatted as that category.
        if (this.type == 3) {
          valueDb = (double) details.get(i);
          valueType = (i == 0) ? 6 : 5;
        } else {
          valueDb = (double) details.get(i);
          valueType = this.type;
        }
        item.setValue(valueDb, valueType);
      }
    }
  }

  /**
   * set tile data
   *
   * @param progress progress
   * @param goalProgress goal
   * @param total total
   * @param details details
   * @param minuteDatas minute datas
   * @param isF whether body temperature is shown
   */
  public void setData(
      int progress,
      int goalProgress,
      float total,
      ArrayList<Integer> details,
      ArrayList<MinuteData> minuteDatas,final boolean isF) {

    // tempUnit is refreshed from the caller's flag; the sync state in AppState is not changed
    // here.
    tempUnit = isF ? 1 : 0;
    // For type 15, only the progress bar is shown and set; the circle, goal and details are left
    // as they were.
    if (this.type != 15) {
      // if progress >= 100,rotate circle and display
      // otherwise, just hide
      if (progress >= 100) {
        circleImage.setVisibility(VISIBLE);
        // Clearing first means a repeat call restarts the spin from 0 rather than layering it on
        // the current one.
        circleImage.clearAnimation();
        // Rotates from 0 to 359 degrees about the image's own centre (0.5 of width and height),
        // taking 5000 ms per turn at constant speed and repeating forever.
        Animation rotateAnim =
            new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(5000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);
        circleImage.startAnimation(rotateAnim);
        circleContainer.setVisibility(View.VISIBLE);
        numberText.setVisibility(View.VISIBLE);
        unitImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        circleImage.clearAnimation();
        // INVISIBLE rather than GONE keeps the circle's space in the layout, so the tile does not
        // shift when the goal is reached.
        circleContainer.setVisibility(View.INVISIBLE);
        numberText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        unitImage.setVisibility(View.VISIBLE);
      }
      progressBar.setProgress(progress);

      SpannableStringBuilder builder =  ClingCommonUtil.toSpannable(String.valueOf(goalProgress),
          12, -1);
      goalNumber.setText(builder);
      // display details
      if (details != null && details.size() > 0) {
        this.setTotalAndDetails(total, details);
      }
    } else {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(progress);
    }

    // 设置数据
    if (minuteDatas != null) {
      minuteDataList = minuteDatas;
      this.updateChartData(minuteDatas,isF);
    }
  }

  /**
   * goal
   *
   * @param goal goal
   */
  public void setGoal(int goal) {
    // Replaces only the goal text; progress, circle and details are untouched.
    SpannableStringBuilder builder =  ClingCommonUtil.toSpannable(String.valueOf(goal),
        12, -1);
    goalNumber.setText(builder);
  }

  /**
   * set listener!
   *
   * @param listener listener
   */
  public void setListener(TileListener listener) {
    this.listener = listener;
  }

  /**
   * set type,used for display
   *
   * @param type type
   */
  public void setType(int type) {
    // set type
    this.type = type;

    // Types outside 0 to 4 fall through with no styling; the layout's default colours and texts
    // remain.
    switch (this.type) {
      case 0: // heart rate
        this.setupHeartRateView(type);
        break;
      case 1: // sk tmp
        this.setupSkinTempView(type);
        break;
      case 2: // sleep
        this.setupSleepView(type);
        break;
      case 3: // step
        this.setupStepView(type);
        break;
      case 4: // cal
        this.setupCalView(type);
        break;
    }

    // display details
    ArrayList<String> detailItems = detailItemMap.get(this.typeKey(type));
    // Categories without a map entry, or with an empty list, get no detail rows.
    if (detailItems != null && detailItems.size() > 0) {
      this.setupDetailView(detailItems);
    }

    // set up chart
    this.setupChart();
  }

  /**
   * listener!
   */
  public interface TileListener {

  }

  /**
   * detail item view
   */
  private class DetailItemView extends RelativeLayout {
    View itemView = null;
    TextView titleText = null;
    TextView numberText = null;

    /**
     * Inflates one row, starts its number at "0" until setValue is called, and adds the row as
     * this layout's only child.
     */
    public DetailItemView(Context context,AttributeSet attrs) {
      super(context,attrs);
      itemView =
          LayoutInflater.from(context).inflate(R.layout.view_main2_sportstile_detailitem, null);
      titleText = (TextView) itemView.findViewById(R.id.Txtv_Main2_SportsTile_DetailItemTitle);
      numberText = (TextView) itemView.findViewById(R.id.Txtv_Main2_SportsTile_DetailItemNum);
      numberText.setText("0");
      addView(itemView);
    }

    /**
     * valueType selects the formatter. Codes 0, 1, 2 and 6 truncate to long and code 3 to int, so
     * 36.7 as code 1 is formatted as 36. Calories (4) and distance (5) keep the fraction, and any
     * other code shows "0".
     */
    public void setValue(double value, int valueType) {
      SpannableStringBuilder builder = null;
      switch (valueType) {
        case 0: // heart rate
          builder = ClingCommonUtil.formatLongValue((long)value,-1); 
          break;
        case 1: // skin temperature
          
          builder = ClingCommonUtil.formatLongValue((long)value,-1); 
          break;
        case 2: // sleep
          
          builder = ClingCommonUtil.formatLongValue((long)value,-1);
          break;
        case 3: // step
          builder = ClingCommonUtil.formatIntValue(
                  (int)value,-1); 
          break;
        case 4: // cal
          
          builder = ClingCommonUtil.formatCalories(value,-1);
          break;
        case 5: // dis
         
          builder = ClingCommonUtil.formatDistance(value,-1);
          break;
        case 6: // step time interval
          builder = ClingCommonUtil.formatLongValue((long)value,-1);
          break;
        default:
          builder = new SpannableStringBuilder("0");
          break;
      }
      numberText.setText(builder);
    }

    /**
     * The guard leaves the row untitled if the layout has no title view.
     */
    public void setTitle(String title) {
      if (this.titleText != null) {
        this.titleText.setText(title);
      }
    }
  }
}
