/*
 * An Android screen that shows one day of a health category, picked by the "sportType" and
 * "daytime" intent extras, in one of three layouts. Type 2 gets a sleep page with a curve, stage
 * percentages and a per-cycle list. Type 15 gets the BP header and chart. Any other type gets a
 * stats header over a ClingChartView. Once the network is ready, a chain of requests runs: a
 * minute-item count, then the goal, then the day stats, each answered through networkListener,
 * which matches on URL prefix. The chain ends in refreshUi, which redraws whichever page is shown,
 * using the shared dayBeginTime, sportType and reloadCount.
 */
package com.tortavia.cling.basictiles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.ClingWaterRiseView;
import com.tortavia.cling.baseview.ListViewEmbedScrollView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SportsStatsHeaderView;
import com.tortavia.cling.baseview.highlight.HighlightGuide;
import com.tortavia.cling.baseview.refreshview.XScrollView;
import com.tortavia.cling.charts.ChartsActivity;
import com.tortavia.cling.charts.SleepBezierView;
import com.tortavia.cling.charts.SportChartV2BPView;
import com.tortavia.cling.util.ClingApiRequests;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.SleepStats;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SleepCycleModel;
import com.tortavia.clingsdk.model.SleepProportionModel;
import com.tortavia.clingsdk.model.SleepSegmentModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DailyGoalDao;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.SleepAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Only one of the three page groups is used at a time. Fields for the other pages stay null:
 * statsHeaderView and chartView, the sleep views, or the BP views.
 */
public class SportChartsV2Activity extends ClingFinalBaseActivity {
   private SportsStatsHeaderView statsHeaderView;
   private ClingChartView chartView;
   private int sportType;
   private long dayBeginTime;
   /**
    * Logging for this tag is switched on in onCreate, and the tag is passed to every LogUtil call
    * here.
    */
   private String tag = SportChartsV2Activity.class.getSimpleName();
   /**
    * Temperature display mode. It starts at 0, the header's exchange listener updates it, 1 makes
    * the chart show body temperature, and it is forwarded to ChartsActivity as "temptype".
    */
   private int tempType = 0;
   private XScrollView scrollView;
   private SleepBezierView sleepChartView;
   private SportsStatusSleepHeaderView sleepHeaderView;
   private ListViewEmbedScrollView tempHrListView;
   private SportsStatsHeaderView bpHeaderView;
   private SportChartV2BPView bpChartView;

   /**
    * Guards checkDataAndRefresh so that missing day stats are requested at most once between two
    * reloadData calls.
    */
   private int reloadCount = 0;
   
   /**
    * Routes each finished request by its URL prefix into the next step of the fetch chain. Both
    * spellings of the activityStats2 path are accepted.
    */
   protected ResponseListener networkListener = new ResponseListener()
   {
      @Override
      public boolean onResponse(UploadRequest request, final HashMap<String, Object> resultMap)
      {
         // Day stats have arrived, so the goal check runs again, and that may lead on to
         // checkDataAndRefresh.
         if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2")
               || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2"))
         {
            loadOrFetch();
         }
         else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getgoal"))
         {
            checkDataAndRefresh();
         }
         else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get"))
         {
            refreshUi();
         }
         else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount")
               && networkRequester.checkAndDownloadMinuteDataDefault(dayBeginTime, resultMap, this))
         {
            loadOrFetch();
         }
         // Returning true for every URL, matched or not, tells the network layer the response was
         // handled.
         return true;
      }

      @Override
      public boolean onSimpleResponse(UploadRequest request, HttpResponse resultMap)
      {
         return false;
      }

      @Override
      @Deprecated
      public void onResponse(UploadRequest request, String result)
      {
      }

      @Override
      public void onFileDownloadResponse(UploadRequest request, Object result)
      {
      }

      // On any failure the waiting dialog that reloadData opened is closed, and the error is shown
      // as a toast. No retry is made.
      @Override
      public void onNetworkFailed(UploadRequest request, Object result)
      {
         dismissWaitingDialog();
         showErrorToast(result);
      }
   };
   /**
    * Created on the first non-empty cycle list and reused afterwards, so later updates go through
    * updateItems rather than a new adapter.
    */
   private SleepCycleListAdapter sleepCycleAdapter = null;
   /**
    * Backing list for the adapter. It is cleared and refilled in place on each update.
    */
   private ArrayList<Map<String, Object>> sleepCycleItems = null;

   /**
    * Opens a highlight guide on the chart's best-awake area when its icon is clicked. It prefers
    * getBestAwakeRegion, falls back to getBestAwakeRlayout, and shows nothing when both are null.
    */
   private SleepBezierView.OnAwakeClickListener awakeClickListener = new SleepBezierView.OnAwakeClickListener()
   {
      @Override
      public void onAwakeClick(View v)
      {
         LogUtil.info(tag, "onHighLightClicked entered.");
         View hilightView = sleepChartView.getBestAwakeRegion();
         if (hilightView == null)
            hilightView = sleepChartView.getBestAwakeRlayout();
         if (hilightView != null)
         {
            HighlightGuide guide = new HighlightGuide(SportChartsV2Activity.this);
            guide.addHighlight(hilightView, R.layout.highlight_info_up, new HighlightGuide.PositionCallback()
            {
               @Override
               public void onPositionComputed(float x, float y, RectF spotlightRectF, HighlightGuide.ViewOffset layout)
               {
                  // Places the info bubble 5 dp past the spotlight's bottom edge. With a spotlight
                  // bottom of 400 px at 3x density, left becomes 415 px.
                  layout.left = spotlightRectF.bottom + ClingCommonUtil.dpToPx(5.0F);
               }
            },null);
            guide.show();
         }
      }
   };
   /**
    * Builds a highlight guide for the sleep header. It has one step when the sleep index is
    * highlighted, and two steps, chart first and then the header view, otherwise.
    */
   private SportsStatusSleepHeaderView.HighLightListener headerHighLightListener = new SportsStatusSleepHeaderView.HighLightListener()
   {
      @Override
      public void onHighLightChanged(View v, boolean bSleepIndexHighLight)
      {
         LogUtil.info(tag, "mHeaderHighLightClicked entered.");
         HighlightGuide guide = null;
         if (bSleepIndexHighLight)
         {
            guide = new HighlightGuide(SportChartsV2Activity.this);
            guide.addHighlight(v, R.layout.highlight_info_up_sleepindex,
                  new HighlightGuide.PositionCallback()
                  {
                     @Override
                     public void onPositionComputed(float x, float y,
                           RectF spotlightRectF, HighlightGuide.ViewOffset layout)
                     {
                        layout.left = spotlightRectF.bottom + ClingCommonUtil.dpToPx(5.0F);
                     }
                  },null);
         }
         else
         {
            guide = new HighlightGuide(SportChartsV2Activity.this);
            guide.addHighlight(sleepChartView, R.layout.highlight_info_gravity_left_down,
                  new HighlightGuide.PositionCallback()
                  {
                     @Override
                     public void onPositionComputed(float x, float y,
                           RectF spotlightRectF, HighlightGuide.ViewOffset layout)
                     {
                        // The chart's info layout is offset 150 dp from the spotlight's top edge.
                        // At 3x density, a top of 600 px gives 150 px.
                        layout.left = spotlightRectF.top - ClingCommonUtil.dpToPx(150.0F);
                     }
                  }, null);
            guide.addHighlight(v, R.layout.highlight_info_up_sleepcycle,
                  new HighlightGuide.PositionCallback()
                  {
                     @Override
                     public void onPositionComputed(float x, float y,
                           RectF spotlightRectF, HighlightGuide.ViewOffset layout)
                     {
                        layout.left = spotlightRectF.bottom + ClingCommonUtil.dpToPx(5.0F);
                     }
                  },null);
         }
         guide.show();
      }
   };

   @Override
   protected void setActivityContentLayout()
   {
      setContentView(R.layout.activity_sport_charts_v2);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      LogUtil.enableTag(tag);
      Bundle bundle = getIntent().getExtras();
      sportType = bundle.getInt("sportType");
      long daytime = bundle.getLong("daytime");
      // The day start is derived from the given time, so any moment within the day opens the same
      // page.
      dayBeginTime = TimeUtils.getDayBeginTime(daytime);
      // Types outside 0 to 22, or day starts before this fixed lower bound, close the activity
      // before any view is touched.
      if ((sportType < 0) || (sportType > 22) || (dayBeginTime < 1388505600L))
      {
         finishActivity();
         return;
      }
      String dateString = TimeUtils.formatMonthDayText(dayBeginTime);
      String categoryName = ClingCommonUtil.getHealthCategoryName(sportType);
      // Title is the category name, a space, then the month and day text.
      String title = String.format(Locale.US, "%s %s", categoryName, dateString);
      navigationBar.setNavTitle(title);
      this.navigationBar.setNavRightTextEnable(true);
      this.navigationBar.setNavRightTextColor(Color.WHITE);
      this.navigationBar.setNavRightText(R.string.Text_Sports_Charts_Nav_Right_Details);

      RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlay_sport_charts_v2_page);
      RelativeLayout bpLayout = (RelativeLayout)findViewById(R.id.Rlay_sport_charts_v2_BPPage);

      scrollView = (XScrollView) findViewById(R.id.scroll_sport_charts_v2_sleep_page);
      
      // Sleep page: the other two layouts are hidden and the scrolling sleep layout is shown.
      if((sportType == 2) )
         {
         layout.setVisibility(View.GONE);
         bpLayout.setVisibility(View.GONE);
         scrollView.setVisibility(View.VISIBLE);

         sleepHeaderView = (SportsStatusSleepHeaderView) findViewById(R.id.cling_sport_charts_v2_sleep_header_view);
         sleepHeaderView.setOnHighLightListener(headerHighLightListener);


         // The four summary values are read for this day from SleepStats before the chart is
         // built.
         SpannableStringBuilder SBtopText = ClingCommonUtil.buildGrayDaysSpannableDefault(SleepStats.getSleepDuration(dayBeginTime));
         TextView topText = (TextView) findViewById(R.id.txtv_sport_charts_v2_lastNightSleepDetailBedTimeNum);
         topText.setText(SBtopText);

         int nCycleValue = SleepStats.getSleepEventCount(dayBeginTime);
         SpannableStringBuilder SBcycleValue=
               ClingCommonUtil.buildHighlightedText(String.format(Locale.US,"%d%s",nCycleValue,
                     getResources().getString(R.string.txtv_SportChartsV2_sleepCycleTimes_unit)),9, Color.GRAY);
         TextView cycleValue = (TextView) findViewById(R.id.txtv_sport_charts_v2_lastNightSleepDetailCycleNum);
         cycleValue.setText(SBcycleValue);

         long nSleepTimeValueNum = SleepStats.getActualSleepDuration(dayBeginTime);
         SpannableStringBuilder SBsleepvalue = ClingCommonUtil.buildGrayDaysSpannableDefault(SleepStats.getAwakeDuration(dayBeginTime));
         SpannableStringBuilder SBawakeValue = ClingCommonUtil.buildGrayDaysSpannableDefault(nSleepTimeValueNum);

         TextView sleepValueNum = (TextView) findViewById(R.id.txtv_sport_charts_v2_lastNightSleepDetailSleepNum);
         sleepValueNum.setText(SBsleepvalue);

         
         TextView awakeValueNum = (TextView) findViewById(R.id.txtv_sport_charts_v2_lastNightSleepDetailAwakeNum);
         awakeValueNum.setText(SBawakeValue);

         sleepChartView = (SleepBezierView) findViewById(R.id.view_sport_charts_v2_sleepChart);
         sleepChartView.setChartPadding(
                                        /* left */ClingCommonUtil.dpToPx(30.0F),
                                        /* top */ClingCommonUtil.dpToPx(40.0F),
                                        /* right */ClingCommonUtil.dpToPx(10.0F),
                                        /* bottom */ClingCommonUtil.dpToPx(40.0F));
         // The two gradient colors and four line colors are assigned before updateSleepPage calls
         // setData and updateView, so the first drawing already uses them.
         sleepChartView.backgroundGradientColors =
               new int[]{
               getResources().getColor(R.color.tortavia_sports_chart_sleep_bg_top),
               getResources().getColor(R.color.tortavia_sports_chart_sleep_bg_bottom)};
         sleepChartView.chartLineColors = new int[]{
               getResources().getColor(R.color.sports_chart_sleep_Awake),
               getResources().getColor(R.color.sports_chart_sleep_light),
               getResources().getColor(R.color.sports_chart_sleep_middle),
               getResources().getColor(R.color.sports_chart_sleep_sound)
         };
         sleepChartView.chartStrokeWidth = ClingCommonUtil.dpToPx((float)1.3);
         sleepChartView.setEnableCycleLine(true);
         sleepChartView.setEnableTitle(true);
         sleepChartView.setUserProfile(AppState.getInstance().getCachedUserInfo());
         // The best-awake region is enabled only in sleep-model mode, but the click icon is
         // enabled regardless.
         if (GeoUtil.isSleepModel())
            sleepChartView.setEnableBestAwakeRegion(true);
         sleepChartView.setBestAwakeClickIconShow(true);
         sleepChartView.setOnAwakeClickListener(awakeClickListener);

         ClingWaterRiseView imgVAwake = (ClingWaterRiseView) findViewById(R.id.imgv_sport_chart_v2_sleep_AwakeIcon);
         ClingWaterRiseView imgVLight = (ClingWaterRiseView) findViewById(R.id.imgv_sport_chart_v2_sleep_lightIcon);
         ClingWaterRiseView imgVMiddle = (ClingWaterRiseView) findViewById(R.id.imgv_sport_chart_v2_sleep_middleIcon);
         ClingWaterRiseView imgVSound = (ClingWaterRiseView) findViewById(R.id.imgv_sport_chart_v2_sleep_soundIcon);

         // Stage indices go to getSleepPrecentBgColor in the order awake 1, light 2, middle 4,
         // sound 3. updateSleepPage uses the same mapping for the percentage text colors.
         imgVAwake.setBackgroundColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(1)));
         imgVLight.setBackgroundColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(2)));
         imgVMiddle.setBackgroundColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(4)));
         imgVSound.setBackgroundColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(3)));
         
         // Stored so that updateCycleList can attach the cycle adapter. This list is found only on
         // the sleep page.
         tempHrListView = (ListViewEmbedScrollView) findViewById(R.id.Lstv_sport_chart_v2_sleep_tempHr_list);

         updateSleepPage();
      }
      else if(sportType == 15)
      {
         bpLayout.setVisibility(View.VISIBLE);
         layout.setVisibility(View.GONE);
         scrollView.setVisibility(View.GONE);

         bpHeaderView = (SportsStatsHeaderView)findViewById(R.id.HeaderView_sport_charts_v2_BPHeader);
         bpChartView = (SportChartV2BPView) findViewById(R.id.SportChart_sport_charts_v2_BPView);
         
         bpHeaderView.timeStamp = dayBeginTime;
         bpHeaderView.statsType = sportType;

         refreshUi();
      }
      else
      {
         layout.setVisibility(View.VISIBLE);
         scrollView.setVisibility(View.GONE);
         bpLayout.setVisibility(View.GONE);
            
         // Generic page: the header is given the day, type and current temperature mode before the
         // chart is set up.
         statsHeaderView = (SportsStatsHeaderView) findViewById(R.id.cling_sport_charts_v2_header_view);
         
         statsHeaderView.timeStamp = dayBeginTime;
         statsHeaderView.statsType = sportType;
         statsHeaderView.setnTempType(tempType);
         statsHeaderView.setOnTempTypeExchangeListener(new SportsStatsHeaderView.TempTypeExchangeListener()
         {
            // Stores the new mode for the detail page and redraws the chart with body temperature
            // on only for mode 1.
            @Override
            public void onTempTypeExchanged(int tempType)
            {
               SportChartsV2Activity.this.tempType = tempType;
               if (tempType == 1)
                  chartView.setTempBody(true);
               else
                  chartView.setTempBody(false);
               chartView.redraw();
            }
         });

         chartView = (ClingChartView) findViewById(R.id.Layout_sport_charts_v2_chart_view);
         chartView.setDayTime(dayBeginTime);   
         // Sets chart mode and time range before the display flags. refreshUi calls
         // refreshChartData again on every later refresh.
         refreshChartData();
         chartView.setFlagEnabled(true);
         if (sportType == 2 || sportType == 15)
            chartView.setPeakVisible(false);
         else
            chartView.setPeakVisible(true);
         chartView.setXLabelsVisible(true);
         chartView.setMainLabelsVisible(true);
         chartView.setGoalEnabled(false);
         chartView.setChartLayoutTopMargin(ClingCommonUtil.dpToPx(60.0F));
         chartView.setFlagViewTopMargin(ClingCommonUtil.dpToPx(25.0F));
         refreshUi();
         
         // The Handler is created on the UI thread here, so moveFlagToCenter runs on that thread
         // 300 ms after onCreate.
         new Handler().postDelayed(new Runnable(){
            @Override
            public void run()
            {
               chartView.moveFlagToCenter();
            }
           },
           300);
      }

   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
   {
      if (isPointInView((int)e1.getX(), (int)e1.getY(), chartView))
         return false;
      
      if (isPointInView((int)e1.getX(), (int)e1.getY(), bpChartView))
         return false;
      
      return super.onFling(e1, e2, velocityX, velocityY);
   }

   /**
    * Rebuilds the whole sleep page from the day's minute data: curve, header, best-awake text,
    * stage percentages, tile visibility and cycle list. It runs once from onCreate and again on
    * each refreshUi for type 2.
    */
   private void updateSleepPage()
   {
      final ArrayList<MinuteData> minuteDatas = loadMinuteData(dayBeginTime);
      sleepChartView.setData(minuteDatas);
      sleepChartView.updateView(true);

      sleepHeaderView.bindSleepData(dayBeginTime, minuteDatas);
      // The user's age from the cached profile tunes how the sleep is split into cycles.
      final int dayCycleTime = AppState.getInstance().getCachedUserInfo().age;
      // Segments are classified once and reused, both for the cycle split and for the stage ratios
      // below.
      ArrayList<SleepSegmentModel> segSleepState = SleepAnalyzer.getClassifiedSleepState(minuteDatas);
      ArrayList<SleepCycleModel> sleepCycles = SleepAnalyzer.classifySleepStateWithMinutes(segSleepState, dayCycleTime, minuteDatas);
      int bestAwakeCount = 0;
      if (sleepCycles != null && sleepCycles.size() > 0)
         bestAwakeCount = sleepCycles.size();
      TextView bestAwakeText = (TextView) findViewById(R.id.txtv_sport_charts_v2_sleep_chart_bestAwake);
      
      // The best-awake text depends only on whether the cycle count, 0 when there are no cycles,
      // is valid for the profile age.
      if (SleepAnalyzer.isValidCycleCount(bestAwakeCount, dayCycleTime))
      {
         bestAwakeText.setText(getString(R.string.txtv_SportChartsV2_bestAwake));
      }
      else
      {
         bestAwakeText.setText(getString(R.string.txtv_SportChartsV2_noBestAwake));
      }
      TextView imgAwake = (TextView) findViewById(R.id.imgv_sport_chart_v2_sleep_AwakeValue);
      TextView imgLight = (TextView) findViewById(R.id.imgv_sport_chart_v2_sleep_lightValue);
      TextView imgMiddle = (TextView) findViewById(R.id.imgv_sport_chart_v2_sleep_middleValue);
      TextView imgSound = (TextView) findViewById(R.id.imgv_sport_chart_v2_sleep_soundValue);

      imgAwake.setTextColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(1)));
      imgLight.setTextColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(2)));
      imgMiddle.setTextColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(4)));
      imgSound.setTextColor(getResources().getColor(ClingCommonUtil.getSleepPrecentBgColor(3)));
            
      // Percentages are truncated by the int casts. Sound is the remainder, so the four always add
      // up to 100. For ratios 0.104, 0.457 and 0.3, awake is 10, light is 45, middle is 30 and
      // sound is 15. Nothing is written when the ratio model is null.
      SleepProportionModel sleepStateRatio = SleepAnalyzer.getSleepStateRatio(segSleepState);
      if (sleepStateRatio != null)
      {
         int awakeProportion = (int)(sleepStateRatio.awakeRatio * 100);
         int lightProprotion = (int)(sleepStateRatio.lightRatio * 100);
         int midProportion = (int)(sleepStateRatio.midRatio * 100);
            
         imgAwake.setText(ClingCommonUtil.highlightDigits(String.format(Locale.US, "%d%%", awakeProportion), 22));
         imgLight.setText(ClingCommonUtil.highlightDigits(String.format(Locale.US, "%d%%", lightProprotion), 22));
         imgMiddle.setText(ClingCommonUtil.highlightDigits(String.format(Locale.US, "%d%%", midProportion), 22));
         imgSound.setText(ClingCommonUtil.highlightDigits(String.format(Locale.US, "%d%%", 100 - awakeProportion - lightProprotion - midProportion), 22));
      }
        
      ImageView tempIcon = (ImageView) findViewById(R.id.imgv_sport_charts_v2_hrtemplist_tempIcon);
      TextView tempValue = (TextView) findViewById(R.id.txtv_sport_charts_v2_hrtemplist_temp);
      TextView separateText = (TextView) findViewById(R.id.txtv_sport_charts_v2_hrtemplist_titleseperate);
      ImageView heartIcon = (ImageView) findViewById(R.id.imgv_sport_charts_v2_hrtemplist_hrIcon);
      TextView hrValue = (TextView) findViewById(R.id.txtv_sport_charts_v2_hrtemplist_hr);

      // The separator is hidden when either tile is disabled. It is never set visible here, so
      // when both tiles are on it keeps its layout state.
      if (ClingCommonUtil.isSkinTempTileEnabled())
         {
         tempIcon.setVisibility(View.VISIBLE);
         tempValue.setVisibility(View.VISIBLE);
         }
         else
         {
         tempIcon.setVisibility(View.GONE);
         tempValue.setVisibility(View.GONE);
         separateText.setVisibility(View.GONE);
         }
         if (ClingCommonUtil.isHeartRateTileEnabled())
         {
            heartIcon.setVisibility(View.VISIBLE);
            hrValue.setVisibility(View.VISIBLE);
         }
         else
         {
            heartIcon.setVisibility(View.GONE);
            hrValue.setVisibility(View.GONE);
            separateText.setVisibility(View.GONE);
         }   

      updateCycleList(sleepCycles);
   }

   /**
    * Returns the minute data for a 24-hour window centred on the day start, narrowed by
    * clampTimeRange. For day start T, the window is T - 43200 to T + 43200. The result is null
    * when either clamped bound is not past the fixed lower bound.
    */
   private ArrayList<MinuteData> loadMinuteData(long daytime)
   {
      // Sleep is looked up from 12 hours before to 12 hours after the day start.
      long lstart = daytime - 86400L / 2;
      long lend = lstart + 86400L;
      long sleepStart = ClingCommonUtil.clampTimeRange(lstart, lend, true, 0);
      long sleepEnd = ClingCommonUtil.clampTimeRange(lstart, lend, false, 0);
      ArrayList<MinuteData> minuteDatas = null;
      if (sleepStart > 1388505600L && sleepEnd > 1388505600L)
         minuteDatas = ClingCommonUtil.getMinuteDataRange(sleepStart, sleepEnd);
      LogUtil.info(tag, "startendtime:(%s, %s), sleep time:(%s, %s), size: %d", TimeUtils.formatDateTimeSecond(lstart), TimeUtils.formatDateTimeSecond(lend), TimeUtils.formatDateTimeSecond(sleepStart), TimeUtils.formatDateTimeSecond(sleepEnd), minuteDatas != null ? minuteDatas.size() : 0);
      return minuteDatas;
   }

   @Override
   protected void onReady()
   {
   }

   @Override
   protected void findNavigationBar()
   {
      navigationBar = (NavigationBarView) findViewById(R.id.cling_sport_charts_v2_navigation_bar_view);
   }

   /**
    * Shows the cycle list header and refreshes the adapter when there are cycles, and hides the
    * header otherwise. Each list item is a map holding one SleepCycleModel under the key that
    * getView reads back.
    */
   private void updateCycleList(ArrayList<SleepCycleModel> sleepCycles)
   {
      RelativeLayout cycleListHeader = (RelativeLayout) findViewById(R.id.Rlay_sport_charts_v2_hrtemplist_header);

      if (sleepCycles != null && sleepCycles.size() > 0)
      {
         cycleListHeader.setVisibility(View.VISIBLE);

         if (sleepCycleItems == null)
            sleepCycleItems = new ArrayList<Map<String, Object>>();
         else
            sleepCycleItems.clear();
         for (int i = 0; i < sleepCycles.size(); i++)
         {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("SleepChartSleepCycleList", sleepCycles.get(i));
            sleepCycleItems.add(item);
         }
         if (sleepCycleItems != null && sleepCycleItems.size() > 0)
         {
            if (sleepCycleAdapter == null)
            {
               sleepCycleAdapter = new SleepCycleListAdapter(SportChartsV2Activity.this, sleepCycleItems);
               tempHrListView.setAdapter(sleepCycleAdapter);
            }
            else
            {
               sleepCycleAdapter.updateItems(sleepCycleItems);
            }
         }
      }
      else
      {
         cycleListHeader.setVisibility(View.GONE);
      }
   }

   /**
    * Sets the chart's mode and time range. It returns early on pages without chartView. The
    * default is the calendar day in mode 0. Type 2 instead uses mode 4 with the ±12-hour window
    * clamped with argument 10.
    */
   private void refreshChartData()
   {
      if (chartView == null)
         return;
      long lstart = dayBeginTime;
      long lend = lstart + 86400L;
      int mode = 0;
      if (sportType == 2)
      {
         lstart = ClingCommonUtil.clampTimeRange(dayBeginTime - 43200L, dayBeginTime + 43200L, true, 10);
         lend = ClingCommonUtil.clampTimeRange(dayBeginTime - 43200L, dayBeginTime + 43200L, false, 10);
         mode = 4;
      }
      chartView.setChartMode(sportType, mode);
      chartView.setTimeRange(lstart, lend);
   }
   
   /**
    * Redraws the shown page. It does nothing once the activity is destroyed, and runOnUiThread
    * lets the network listener call it from any thread. It also closes the waiting dialog, which
    * ends the fetch chain.
    */
   private void refreshUi()
   {
      if (!this.isDestroyed())
      {
         runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
               dismissWaitingDialog();
               refreshChartData();
               if (sportType == 2 || sportType == 15)
               {
                  if(sportType == 15)
                  {
                     // The BP chart covers the calendar day from dayBeginTime to dayBeginTime +
                     // 86400. Margins are set again on every refresh before refreshStats and
                     // refreshIfReady.
                     long lstart = dayBeginTime;
                     long lend = lstart + 86400L;
                     if(sportType == 15)
                     {
                        bpChartView.setTimeAndColor(sportType, 0);
                        bpChartView.setRange(lstart, lend);
                        bpChartView.setDotMargins(ClingCommonUtil.dpToPx(9.0F), ClingCommonUtil.dpToPx(9.0F), 
                              ClingCommonUtil.dpToPx(60.0F), ClingCommonUtil.dpToPx(60.0F));
                        bpChartView.setAxisMargins(ClingCommonUtil.dpToPx(30.0F),ClingCommonUtil.dpToPx(42.0F), 
                              ClingCommonUtil.dpToPx(60.0F), ClingCommonUtil.dpToPx(60.0F));
                     }
                     bpHeaderView.refreshStats();
                     bpChartView.refreshIfReady();
                  }
                  else{
                     updateSleepPage();
                  }
               }
               else 
               {
                  statsHeaderView.refreshStats();
                  chartView.redraw();
               }
            }
         });
      }
   }
   
   /**
    * Starts the fetch chain with the minute-data request. The waiting dialog opened here is closed
    * by refreshUi or onNetworkFailed.
    */
   private void reloadData()
   {
      showDefaultWaitingDialog();

      // Resetting the count lets this reload request missing day stats once more.
      reloadCount = 0;
      networkRequester.requestMinuteData(dayBeginTime, networkListener);
   }
   
   /**
    * Fetch chain: item count leads to minute data, then here. A missing goal requests getgoal,
    * which leads to checkDataAndRefresh. Missing day stats request activityStats2 once per reload,
    * which comes back here, and then refreshUi runs.
    */
   private void loadOrFetch()
   {
      // Uses the stored goal if there is one, and otherwise asks the server for it. The getgoal
      // response then calls checkDataAndRefresh directly.
      DailyGoalDao dao = DailyGoalDao.getInstance();
      if (dao.hasGoal(dayBeginTime))
      {
         checkDataAndRefresh();
      }
      else
      {
         requestDayData();
      }
   }

   private void checkDataAndRefresh()
   {
      ClingDatabase db = ClingDatabase.getInstance();
      // The end bound is dayBeginTime + 86399, so the range covers exactly one day and leaves out
      // the next day's start. If fewer than one day of stats is stored, they are requested once
      // per reload; otherwise the page redraws.
      if (db.countDaysBetween(dayBeginTime, dayBeginTime + 86400L - 1) < 1 && reloadCount++ == 0)
         requestDayStats();
      else
         refreshUi();
   }

   /**
    * Requests the goal for this day with argument 0. Its response arrives on networkListener under
    * the getgoal prefix.
    */
   private void requestDayData()
   {
      ClingApiRequests api = new ClingApiRequests(networkService);
      api.getGoalForPeriod(dayBeginTime, 0, networkListener);
   }
   
   private void requestDayStats()
   {
      ClingApiRequests api = new ClingApiRequests(networkService);
      // Requests day totals from dayBeginTime to dayBeginTime + 86399, one day with both ends
      // included.
      api.downloadDayTotalData(dayBeginTime, dayBeginTime + 86400L - 1, 0, networkListener);
   }

   /**
    * The fetch chain starts only once the base activity reports the network ready and a requester
    * exists.
    */
   @Override
   protected void onNetworkReady()
   {
      if (networkRequester != null)
         reloadData();
   }

   @Override
   protected void onNavRightClick()
   {
      Bundle bundle = new Bundle();
      bundle.putInt("sportType", sportType);
      bundle.putLong("daytime", dayBeginTime);
      bundle.putInt("temptype", tempType);
      LogUtil.info(tag, "mnSportType: %d, mlDayBeginTime\uff1a%d, temptype: %d", sportType, dayBeginTime, tempType);
      startPage(ChartsActivity.class, bundle);
   }
   
   /**
    * Caches the four text views of one cycle row, so reused rows skip findViewById.
    */
   private class SleepCycleViewHolder
   {
      public TextView cycleValue;
      public TextView lightValue;
      public TextView soundValue;
      public TextView differenceValue;
     
      public SleepCycleViewHolder(View view)
      {
         cycleValue = (TextView)view.findViewById(R.id.txtv_sleepcharthrtemplist_cycleValue);
         lightValue = (TextView)view.findViewById(R.id.txtv_sleepcharthrtemplist_lightValue);
         soundValue = (TextView)view.findViewById(R.id.txtv_sleepcharthrtemplist_soundValue);
         differenceValue = (TextView)view.findViewById(R.id.txtv_sleepcharthrtemplist_differenceValue);
      }
   }
   
   /**
    * Binds one SleepCycleModel per row, read from the "SleepChartSleepCycleList" key that
    * updateCycleList writes.
    */
   public class SleepCycleListAdapter extends BaseListAdapter
   {
      public SleepCycleListAdapter(Context context, List<? extends Map<String, ?>> data)
      {
         super(context, data);
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View aconvert = convertView;
         SleepCycleViewHolder viewHolder = null;
         // Only new rows are inflated and given a holder tag. Recycled rows get their holder back
         // from the tag below.
         if (aconvert == null)
         {
            aconvert = inflater.inflate(R.layout.view_sleepcharthrtemplistunit, null);
            viewHolder = new SleepCycleViewHolder(aconvert);
            aconvert.setTag(viewHolder);
         }
         
         final Object item = getItem(position);
         if (aconvert == null || item == null)
            return aconvert;

         viewHolder = (SleepCycleViewHolder) aconvert.getTag();
         
         @SuppressWarnings("rawtypes")
         Map objectMap = (Map) item;
         if (objectMap == null)
            return aconvert;
         SleepCycleModel sleepCycle = (SleepCycleModel)objectMap.get("SleepChartSleepCycleList");

         if (sleepCycle == null)
            return aconvert;
         
         // update value.
         //cycle number value.
         String cycleValue = String.valueOf(sleepCycle.cycleIndex + 1);
         viewHolder.cycleValue.setText(cycleValue);
         
         //Difference value.
         int noMotionValue = sleepCycle.soundLevel - sleepCycle.lightCount;
         String differenceNumber = String.format(Locale.US, "%d", noMotionValue);
         // Index 0 holds the color for the heart-rate or temperature difference, and index 1 the
         // color for the count difference.
         int [] Colors = new int[2];        
         
         if (noMotionValue < 0)
            Colors [1]= getResources().getColor(R.color.tortavia_map_pace_minimum_value);
         else if(noMotionValue > 0)
         {
            Colors [1]= getResources().getColor(R.color.tortavia_sports_chart_heartrate_up);
            differenceNumber = "+" + noMotionValue;
         }
         else
            Colors [1]= getResources().getColor(R.color.tortavia_font_black);

         // In the main package with the skin-temperature tile, the columns show heart-rate values
         // and counts joined by the Text_Slash string. The difference column combines both
         // differences, and buildColoredText colors them with the Colors array. Otherwise only
         // counts are shown.
         if (ClingCommonUtil.isPackageMain())
         {
            if (ClingCommonUtil.isSkinTempTileEnabled())
            {
               viewHolder.lightValue.setText(String.format(Locale.US, "%.1f%s%d", (double) sleepCycle.heartRate, getString(R.string.Text_Slash), sleepCycle.lightCount));
               viewHolder.soundValue.setText(String.format(Locale.US,"%.1f%s%d",(double) sleepCycle.maxHeartRate, getString(R.string.Text_Slash), sleepCycle.soundLevel));
               
               
               //heart value
               double tempNumber =  sleepCycle.maxHeartRate - sleepCycle.heartRate;

               // The Text_Slash string goes after the heart-rate difference, so the count
               // difference follows it in one string. A difference of 3.5 and a count difference
               // of 3 give "+3.5" plus the slash string plus "+3".
               String tempNumberString = String.format(Locale.US,"%.1f%s", tempNumber, getString(R.string.Text_Slash));
            
               if(tempNumber < 0)
                  Colors [0]= getResources().getColor(R.color.tortavia_map_pace_minimum_value);
               else if(tempNumber > 0)
               {
                  tempNumberString = "+" + tempNumberString;
                  Colors [0]= getResources().getColor(R.color.tortavia_sports_chart_heartrate_up);
               }
               else
                  Colors [0]= getResources().getColor(R.color.tortavia_font_black);
               
               SpannableStringBuilder highLightSB = ClingCommonUtil.buildColoredText(
                     getString(R.string.Text_Slash), tempNumberString + differenceNumber,null,Colors);

               viewHolder.differenceValue.setText(highLightSB);
            }
            else
            {
               viewHolder.lightValue.setText(String.format(Locale.US, "%d",sleepCycle.lightCount));
               viewHolder.soundValue.setText(String.format(Locale.US, "%d",sleepCycle.soundLevel));

               viewHolder.differenceValue.setText(differenceNumber);
               viewHolder.differenceValue.setTextColor(Colors[1]);
            }
         }
         // This check is separate from the main-package check, so when both are true the
         // temperature values written here replace the ones above. Outside the two regions, rows
         // keep the values already set.
         if (ClingCommonUtil.isPackageAlternate())
         {
            if (GeoUtil.isCnRegion() || GeoUtil.isGlobalRegion())
            {
               viewHolder.lightValue.setText(String.format(Locale.US, "%.1f", (double) sleepCycle.bodyTemp));
               viewHolder.soundValue.setText(String.format(Locale.US,"%.1f", (double) sleepCycle.maxBodyTemp));

               // Temperature rise across the cycle. For a body temperature of 36.2 and a maximum
               // of 36.7, it shows "+0.5" in the up color.
               double tempNumber =  sleepCycle.maxBodyTemp - sleepCycle.bodyTemp;

               String tempNumberString = String.format(Locale.US,"%.1f", tempNumber);
            
               if(tempNumber < 0)
                  Colors [0]= getResources().getColor(R.color.tortavia_map_pace_minimum_value);
               else if(tempNumber > 0)
               {
                  tempNumberString = "+" + tempNumberString;
                  Colors [0]= getResources().getColor(R.color.tortavia_sports_chart_heartrate_up);
               }
               else
                  Colors [0]= getResources().getColor(R.color.tortavia_font_black);
               
               viewHolder.differenceValue.setText(tempNumberString);
               viewHolder.differenceValue.setTextColor(Colors[0]);
            }
         }
         return aconvert;
      }
   }

   
}
