/*
 * Shows one day of activity data in a view that inflates its own layout in the constructor: a date
 * header with navigation arrows, summary blocks, and a table with one row per activity. A caller
 * may set zoomedIn, then calls setViews with a day start. setViews stores currentDate, refreshes
 * the header and calls setLayouts, which branches on zoomedIn. The zoomed-in path fills the brief
 * and detail reports from the day's single DaySummary and builds detailed rows for each type. The
 * zoomed-out path fills the totals block and builds compact rows in alternating colours, while
 * animateDetailReport shows or hides the report sections between the two modes. Taps on rows of
 * types that accept them go to the caller's ItemClickListener, and noData is raised when the day
 * lacks exactly one summary or has no activities.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class TimeLineDailyReportView extends ClingBaseView {

  /**
   * Root of the inflated layout. Because it is inflated with a null parent, the attachToRoot flag
   * is ignored and the layout params of the XML root are not applied. The view is attached by the
   * addView call at the end of the constructor, and setDayTotalNew looks up its total widgets
   * under it.
   */
  private View rootView = null;
  protected Context viewContext;
  protected AttributeSet attributeSet;
  private static final String LOG_TAG = "TimeLineDailyReportView";

  public TextView dateText = null;
  public ImageView dateLeftArrow = null;
  public ImageView dateRightArrow = null;
  private ImageView zoomButton = null;
  public HorizontalScrollView briefReportScroll = null;

  private TextView heartRateText = null;
  private TextView skinTempText = null;
  private TextView sleepText = null;
  private TextView stepText = null;
  private TextView caloriesText = null;
  private TextView distanceText = null;

  private TextView sleepQualityText = null;
  private TextView stepQualityText = null;
  private TextView caloriesQualityText = null;

  private RelativeLayout detailReportLayout = null;
  private TableLayout timelineLayout = null;

  /**
   * Set to true by setDayTotal, setDayTotalNew or setTableLayout when the day's summary query does
   * not return exactly one entry or the activity query is empty.
   */
  public boolean noData = false;
  /**
   * Selects the display mode read by setLayouts and setTableLayout. True gives detailed rows plus
   * the brief and detail reports; false gives compact rows plus the totals block. It is public, so
   * a caller can choose the mode before setViews, and zoomToggleListener flips it.
   */
  public boolean zoomedIn = false;
  /**
   * Start of the day being shown, written only by setViews. It stays 0 until setViews runs, and
   * updateDateDisplay compares it with the start of today.
   */
  private long currentDate = 0;

  /**
   * Invoked without a null check by the row click handlers, so it must be set before any row that
   * forwards taps is touched.
   */
  private ItemClickListener itemClickListener; // client's listener

  /**
   * Callback for taps on timeline rows; it receives the SportActivity the tapped row was built
   * from.
   */
  public interface ItemClickListener {
    public void onItemClick(SportActivity activity);
  }

  /**
   * The click handlers read this field when the tap happens, so rows already on screen use a
   * listener set later.
   */
  public void setOnItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  /**
   * Builds the view tree once: it inflates the layout, caches the widgets later methods write to,
   * and hides sections according to GeoUtil and ClingCommonUtil checks. Only the brief report's
   * visibility is changed again later, by animateDetailReport.
   */
  public TimeLineDailyReportView(Context context, AttributeSet attrs) {
    super(context, attrs);
    viewContext = context;
    attributeSet = attrs;

    LogUtil.trace(LOG_TAG);

    LayoutInflater inflater = LayoutInflater.from(context);
    rootView = inflater.inflate(R.layout.view_timelinedailyreport, null, true);

    dateText = rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportDateDisplay);

    dateLeftArrow = rootView.findViewById(R.id.Imgv_NewTimelineMain_DailyReportDateNavigationLeft);

    dateRightArrow = rootView.findViewById(R.id.Imgv_NewTimelineMain_DailyReportDateNavigationRight);

    zoomButton = rootView.findViewById(R.id.Imgv_NewTimelineMain_DailyReportZoomout);
    // The button stays gone, but setLayouts still swaps its image on every mode change so the
    // image matches zoomedIn.
    zoomButton.setVisibility(GONE); // hidden

    briefReportScroll =
        rootView.findViewById(R.id.HScrv_NewTimelineMain_DailyReportBriefReport);

    // animateDetailReport checks the same GeoUtil flag before showing the brief report again, so a
    // disabled report stays hidden in both modes.
    if (GeoUtil.isBriefReportDisabled()) {
      briefReportScroll.setVisibility(GONE);
    }


    // The skin temperature and heart rate rows are hidden as whole layouts. Their text views are
    // still found below and written by resetSummary and setDayTotal even when not visible.
    RelativeLayout relativeLayout01 =
        rootView.findViewById(R.id.Rlay_NewTimelineMain_DailyReportBriefReportSkinTemp);

    if (!ClingCommonUtil.isSkinTempSupported()) {
      relativeLayout01.setVisibility(GONE);
    }


    RelativeLayout relativeLayout02 =
        rootView.findViewById(R.id.Rlay_NewTimelineMain_DailyReportBriefReportHeartRate);

    if (!ClingCommonUtil.isHeartRateSupported()) {
      relativeLayout02.setVisibility(GONE);
    }


    heartRateText =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportBriefReportHeartRate);

    skinTempText = rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportBriefReportSkinTemp);

    sleepText = rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportBriefReportSleep);

    stepText = rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportBriefReportStep);

    caloriesText =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportBriefReportCalories);

    distanceText =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportBriefReportDistance);



    sleepQualityText =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportDetailReportSleepQuality);

    stepQualityText =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportDetailReportStepQuality);

    caloriesQualityText =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportDetailReportCaloriesQuality);


    detailReportLayout =
        rootView.findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReport);

    timelineLayout = rootView.findViewById(R.id.Tlay_NewTimelineMain_DailyReportTimeLine);

    // Attaching rootView is what lets the findViewById calls on this view, in resetSummary,
    // setDayTotal and setTableLayout, reach widgets of the layout.
    this.addView(rootView);

  }

  /**
   * Formats currentDate for the header. The check below is plain equality with today's start, so
   * the right arrow is hidden only when currentDate is itself a value TimeUtils.getDayStart would
   * return.
   */
  private void updateDateDisplay() {
    String dateStr = TimeUtils.formatDay(currentDate);
    dateText.setText(dateStr);

    // check if it is today, if is, hide the rightarrow
    long start = currentDate;
    long todaystart = TimeUtils.getDayStart(TimeUtils.getCurrentTime());
    if (start == todaystart) {
      // INVISIBLE keeps the arrow's space, so the date text does not shift. Disabling it as well
      // blocks taps on the arrow.
      dateRightArrow.setVisibility(INVISIBLE);
      dateRightArrow.setEnabled(false);
    } else {
      dateRightArrow.setVisibility(VISIBLE);
      dateRightArrow.setEnabled(true);
    }
  }

  /**
   * Add brief activity label to the table
   */
  private void addBriefLabel(SportActivity sportActivity, boolean highlighted) {

    // type 4 activities get no brief label
    if (sportActivity != null && sportActivity.sportType != 4) {

      // create a table row that represents one activity item.

      LayoutInflater inflater = LayoutInflater.from(viewContext);
      // Each call that passes the checks above inflates one compact row and appends it to
      // timelineLayout. Callers pass highlighted alternately.
      View view =
          inflater.inflate(R.layout.view_timeline_dailybrief_label, null, true);
      // Highlighted rows get ghostwhite and the others white, which gives the striped look of the
      // zoomed-out table.
      view.setBackgroundColor(
          highlighted ? getResources().getColor(R.color.ghostwhite)
              : getResources().getColor(R.color.white));

      // time stamp
      TextView lableTime = view.findViewById(R.id.Text_timeline_dailybrief_lableTime);

      // A new SimpleDateFormat is made for each row, and Locale.US keeps the 24-hour HH:mm digits
      // independent of the device language.
      final String displayTime =
          TimeUtils.formatTime(sportActivity.startTime,
              new SimpleDateFormat("HH:mm", Locale.US));

      lableTime.setText(displayTime);

      // icon
      ImageView lableIcon =
          view.findViewById(R.id.Image_timeline_dailybrief_lableIcon);

      // type
      TextView lableType =
          view.findViewById(R.id.Txtv_timeline_dailybrief_lableType);


      TextView RunlableToken =
          view.findViewById(R.id.Txtv_timeline_dailybrief_RunlableToken);


      // number
      TextView lableNum = view.findViewById(R.id.Text_timeline_dailybrief_lableNum);

      // content
      TextView lableContent =
          view.findViewById(R.id.Text_timeline_dailybrief_lableContent);

      // display the icon and its background color
      final int iconId = ClingCommonUtil.getTimelineIconRes(sportActivity.sportType);
      // A resource id of 0 or less means the type has no icon, so the layout's default background
      // is kept.
      if (iconId > 0) {
        lableIcon.setBackgroundResource(iconId);
      }

      // The extra token is visible for types 0, 1 and 5 and gone for every other type. It is set
      // both ways because each row's state is decided here.
      if (sportActivity.sportType != 5
          && sportActivity.sportType != 1
          && sportActivity.sportType != 0) {
        RunlableToken.setVisibility(GONE);
      } else {
        RunlableToken.setVisibility(VISIBLE);
      }



      final int typeId = ClingCommonUtil.getTimelineBubbleTextRes(sportActivity.sportType);

      // Without a text resource for the type, the label keeps the layout's default text.
      if (typeId > 0) {
        lableType.setText(typeId);
      }

      // Picks the number shown for each type. Types 0, 15, 16 and 18 show a duration, 1 shows
      // steps, and 3 shows the activity comment at 15sp. Types 5, 6, 7, 17, 19, 20 and 28 show
      // distance, and 8 to 14 and 21 to 27 show calories. Any other type leaves the layout's
      // default.
      switch (sportActivity.sportType) {
        case 0:
          // The duration is endTime minus startTime plus 60: start 1000 and end 2800 give 1860. An
          // activity whose end equals its start still gives 60 rather than 0.
          String sleepduration =
              String.valueOf(ClingCommonUtil.buildGrayDaysSpannableDefault(sportActivity.endTime
                  - sportActivity.startTime + 60L));
          lableNum.setText(ClingCommonUtil.buildGrayDaysSpannableDefault(sportActivity.endTime
              - sportActivity.startTime + 60L));
          break;
        case 1:
          lableNum.setText(ClingCommonUtil.buildGrayIntSpannable(sportActivity.totalSteps));
          break;
        case 3:
          // The smaller size affects only this row, because every row is freshly inflated from the
          // layout.
          lableNum.setTextSize(15);
          String reminderdisplay = sportActivity.activityComment;
          lableNum.setText(reminderdisplay);
          break;
        case 5:
          lableNum.setText(ClingCommonUtil.buildGraySpeedSpannable(sportActivity.totalDistance));
          break;
        case 6:
        case 7:
        case 17:
        case 19:
        case 20:
        case 28:
          LogUtil.debug(LOG_TAG, "tam.mfTotalDistance is " + sportActivity.totalDistance);
          lableNum.setText(ClingCommonUtil.buildGraySpeedSpannable(sportActivity.totalDistance));
          break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
          lableNum.setText(ClingCommonUtil.buildGrayCaloriesSpannable(sportActivity.totalCalories));
          break;
        case 15:
        case 16:
        case 18:
          lableNum.setText(ClingCommonUtil.buildGrayDaysSpannableDefault(sportActivity.endTime
              - sportActivity.startTime + 60L));
          break;
        default:
          break;
      }
      // add item click listener
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps on reminders (3), types 15, 16 and 18, and manual types are not forwarded, so
          // tapping those rows does nothing. Every other type that got a row reaches the listener.
          if (sportActivity.sportType != 3
              && sportActivity.sportType != 16
              && sportActivity.sportType != 15
              && sportActivity.sportType != 18
              && !ClingCommonUtil.isManualSportType(sportActivity.sportType)) {
            itemClickListener.onItemClick(sportActivity);
          }
        }
      });


      // Rows are only appended, so the table must be cleared first, as setTableLayout does.
      this.timelineLayout.addView(view);

    }

  }

  /**
   * Show or hide the brief and detail report, with or without animation
   */
  private void animateDetailReport(boolean _enable) {
    // Without animation the sections switch at once. Zoomed in shows the detail report, and the
    // brief report unless GeoUtil disables it; zoomed out hides both.
    if (!_enable) {
      int visibility;
      if (zoomedIn) {
        visibility = VISIBLE;
        if (!GeoUtil.isBriefReportDisabled()) {
          briefReportScroll.setVisibility(visibility);
        }
      } else {
        visibility = GONE;
        briefReportScroll.setVisibility(visibility);
      }
      detailReportLayout.setVisibility(visibility);
    } else {
      // init animation
      if (zoomedIn // zoom out -> in
      ) {
        // The zoom-in animation scales height from half to full size over 200 ms, decelerating.
        // The pivots are fractions of each view's own size, so 1.0 and 0.0 put the pivot at the
        // top-right corner.
        final float pivotX = 1.0f;
        final float pivotY = 0.0f;
        final float toX = 1.0f;
        final float fromX = 1.0f;
        final float fromY = 0.5f;
        final float toY = 1.0f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
            ScaleAnimation.RELATIVE_TO_SELF, pivotX,
            ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        // The sections are made visible when the animation starts, so they are drawn while growing
        // instead of only after it ends.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            if (!GeoUtil.isBriefReportDisabled()) {
              briefReportScroll.setVisibility(VISIBLE);
            }
            detailReportLayout.setVisibility(VISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
          }
        });

        // One ScaleAnimation instance is started on each section, and in this branch on the
        // timeline table as well, so all of them share the same timing.
        if (!GeoUtil.isBriefReportDisabled()) {
          briefReportScroll.startAnimation(scaleAnimation);
        }
        detailReportLayout.startAnimation(scaleAnimation);
        timelineLayout.startAnimation(scaleAnimation);
      } else // zoom in -> out
      {
        // The zoom-out animation shrinks height from full to a tenth with an accelerating curve.
        // -0.0f equals 0.0f in float comparison, so the pivot is again the top edge at the right.
        final float pivotY = -0.0f;
        final float pivotX = 1.0f;
        final float toX = 1.0f;
        final float fromX = 1.0f;
        final float fromY = 1.0f;
        final float toY = 0.1f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
            ScaleAnimation.RELATIVE_TO_SELF, pivotX,
            ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            // Both sections are set GONE as this animation starts, including the brief report when
            // GeoUtil had already hidden it.
            briefReportScroll.setVisibility(GONE);
            detailReportLayout.setVisibility(GONE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
          }
        });

        if (!GeoUtil.isBriefReportDisabled()) {
          briefReportScroll.startAnimation(scaleAnimation);
        }
        detailReportLayout.startAnimation(scaleAnimation);
      }
    }
  }

  /**
   * Reset the day summary and quality values to zero
   */
  private void resetSummary() {
    // Writes zero into every summary and quality field and restores the not-reached look, a hidden
    // star and the bad-quality background, so setDayTotal only needs to overwrite what a found
    // summary provides. String.valueOf turns each spannable into plain text before it reaches the
    // text view.
    SpannableStringBuilder tvdisplay = ClingCommonUtil.buildGrayHeartRateSpannable(0);
    heartRateText.setText(String.valueOf(tvdisplay));
    tvdisplay = ClingCommonUtil.buildGrayTemperatureSpannable(0.0);
    skinTempText.setText(String.valueOf(tvdisplay));
    tvdisplay = ClingCommonUtil.buildGrayDaysSpannableDefault(0L);
    sleepText.setText(String.valueOf(tvdisplay));
    tvdisplay = ClingCommonUtil.buildGrayIntSpannable(0);
    stepText.setText(String.valueOf(tvdisplay));
    tvdisplay = ClingCommonUtil.buildGrayCaloriesSpannable(0.0);
    caloriesText.setText(String.valueOf(tvdisplay));
    tvdisplay = ClingCommonUtil.buildGraySpeedSpannable(0.0);
    distanceText.setText(String.valueOf(tvdisplay));

    sleepQualityText.setText("0%");
    stepQualityText.setText("0%");
    caloriesQualityText.setText("0%");

    // findViewById on this view searches the attached rootView. The star and background views are
    // looked up on each call rather than cached in fields.
    ImageView v = findViewById(R.id.Imgv_NewTimelineMain_DailyReportDetailReportSleepQualityStar01);
    v.setVisibility(INVISIBLE);

    RelativeLayout rl =
        findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReportSleepQuality);
    rl.setBackground(getResources().getDrawable(R.drawable.relativelayout_shape_qualitybad));


    v = findViewById(R.id.Imgv_NewTimelineMain_DailyReportDetailReportStepQualityStar01);
    v.setVisibility(INVISIBLE);

    rl = findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReportStepQuality);
    rl.setBackground(getResources().getDrawable(R.drawable.relativelayout_shape_qualitybad));


    v = findViewById(R.id.Imgv_NewTimelineMain_DailyReportDetailReportCaloriesQualityStar01);
    v.setVisibility(INVISIBLE);

    rl = findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReportCaloriesQuality);
    rl.setBackground(getResources().getDrawable(R.drawable.relativelayout_shape_qualitybad));
  }


  /**
   * Fills the zoomed-in brief and detail reports for the day starting at pdate. Resetting first
   * means a day without a summary shows zeros instead of the previous day's values.
   */
  @SuppressWarnings("deprecation")
  private void setDayTotal(long pdate) {

    resetSummary();

    final long pstart = pdate;
    // pend closes an inclusive window 86400 wide: pdate 1000 gives pend 87399.
    final long pend = 86400L + pstart - 1L;
    final int day_limit = 1;
    TreeSet<DaySummary> dtdmset = ClingCommonUtil.getDaySummaries(pstart, pend);

    // Exactly one summary must come back. Null, an empty set or several entries leave the zeros
    // from resetSummary and set noData.
    if ((dtdmset != null) && (dtdmset.size() == day_limit)) {
      DaySummary dtdm = dtdmset.first();

      SpannableStringBuilder tvdisplay = ClingCommonUtil.buildGrayHeartRateSpannable(dtdm.heartRate);
      heartRateText.setText(String.valueOf(tvdisplay));
      tvdisplay = ClingCommonUtil.buildGrayTemperatureSpannable(dtdm.skinTemperature);
      skinTempText.setText(String.valueOf(tvdisplay));
      tvdisplay = ClingCommonUtil.buildGrayDaysSpannableDefault((long) dtdm.sleepTotal);
      sleepText.setText(String.valueOf(tvdisplay));
      tvdisplay = ClingCommonUtil.buildGrayIntSpannable(dtdm.stepTotal);
      stepText.setText(String.valueOf(tvdisplay));
      tvdisplay = ClingCommonUtil.buildGrayCaloriesSpannable(dtdm.caloriesTotal);
      caloriesText.setText(String.valueOf(tvdisplay));
      tvdisplay = ClingCommonUtil.buildGraySpeedSpannable((double) dtdm.distanceTotal);
      distanceText.setText(String.valueOf(tvdisplay));

      UserProfile2 up2 = AppState.getInstance().getCachedUserInfo();

      // sleepTotal is divided by 60 before the percentage is computed, so 480 becomes 8.0f. The
      // result is truncated to int, so 99.9 shows as 99% and does not earn the star.
      int percent =
          (int) com.tortavia.clingsdk.util.HealthScoreCalculator.getSleepPercent(up2,
              dtdm.sleepTotal / 60.0f);
      sleepQualityText.setText(String.valueOf(percent) + "%");
      // At 100% or more the star appears and the box switches to the good background; lower values
      // keep what resetSummary set.
      if (percent >= 100) {
        ImageView v = findViewById(R.id.Imgv_NewTimelineMain_DailyReportDetailReportSleepQualityStar01);
        v.setVisibility(VISIBLE);

        RelativeLayout rl =
            findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReportSleepQuality);
        rl.setBackground(getResources().getDrawable(R.drawable.relativelayout_shape_qualitygood));
      }



      percent = (int) com.tortavia.clingsdk.util.HealthScoreCalculator.getStepPercent(up2, dtdm.stepTotal);
      stepQualityText.setText(String.valueOf(percent) + "%");
      if (percent >= 100) {
        ImageView v = findViewById(R.id.Imgv_NewTimelineMain_DailyReportDetailReportStepQualityStar01);
        v.setVisibility(VISIBLE);

        RelativeLayout rl =
            findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReportStepQuality);
        rl.setBackground(getResources().getDrawable(R.drawable.relativelayout_shape_qualitygood));
      }

      // The calories percentage is computed from caloriesSport, while the calories text above
      // shows caloriesTotal.
      percent =
          (int) com.tortavia.clingsdk.util.HealthScoreCalculator.getCaloriesPercent(up2,
              (float) dtdm.caloriesSport);
      caloriesQualityText.setText(String.valueOf(percent) + "%");
      if (percent >= 100) {
        ImageView v = findViewById(R.id.Imgv_NewTimelineMain_DailyReportDetailReportCaloriesQualityStar01);
        v.setVisibility(VISIBLE);

        RelativeLayout rl =
            findViewById(R.id.Rlay_NewTimelineMain_DailyReportDetailReportCaloriesQuality);
        rl.setBackground(getResources().getDrawable(R.drawable.relativelayout_shape_qualitygood));
      }

    } else // dtdm is null or dtdm.size != 1
    {
      LogUtil.debug(LOG_TAG, "dtdmset is null or size!=1");
      noData = true;
    }



  }

  /**
   * Fills the zoomed-out totals block. Unlike setDayTotal it does not call resetSummary; every
   * value starts at zero instead, so without exactly one summary the block shows 0 and 0% and
   * noData is set.
   */
  private void setDayTotalNew(long pdate) {
    long pstart = pdate;
    long pend = 86400L + pstart - 1L;
    int day_limit = 1;
    TreeSet<DaySummary> dtdmset = ClingCommonUtil.getDaySummaries(pstart, pend);
    long sleeptotal = 0;
    int steptotal = 0;
    double caltotal = 0.0;
    int sleeppercent = 0;
    int steppercent = 0;
    int calpercent = 0;

    if ((dtdmset != null) && (dtdmset.size() == day_limit)) {
      DaySummary dtdm = dtdmset.first();

      sleeptotal = dtdm.sleepTotal;
      steptotal = dtdm.stepTotal;
      caltotal = dtdm.caloriesTotal;

      LogUtil.debug(LOG_TAG, "sleeptotal %d, steptotal %d, caltotal %f", sleeptotal, steptotal, caltotal);

      UserProfile2 up2 = AppState.getInstance().getCachedUserInfo();

      sleeppercent =
          (int) com.tortavia.clingsdk.util.HealthScoreCalculator.getSleepPercent(up2, dtdm.sleepTotal / 60.0f);

      steppercent =
          (int) com.tortavia.clingsdk.util.HealthScoreCalculator.getStepPercent(up2, dtdm.stepTotal);

      calpercent =
          (int) com.tortavia.clingsdk.util.HealthScoreCalculator.getCaloriesPercent(up2, (float) dtdm.caloriesSport);
    } else // dtdm is null or dtdm.size != 1
    {
      LogUtil.debug(LOG_TAG, "dtdmset is null or size!=1");
      noData = true;
    }

    TextView TxtvSleep =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportTotalSleepNum);

    // The duration text is rebuilt from sleeptotal on every call, so a day without data overwrites
    // any earlier value with the zero result.
    String sleepstr = ClingCommonUtil.formatDuration(sleeptotal, -1);

    TxtvSleep.setText(sleepstr);


    TextView TxtvStep =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportTotalStepNum);
    // The ###,### pattern groups thousands and drops decimals: 12345 steps give 12,345, and 1234.6
    // calories round to 1,235. DecimalFormat built from a pattern takes its grouping separator
    // from the default locale, and the Locale.US passed to String.format does not change an
    // already formatted string.
    DecimalFormat fmt2 = new DecimalFormat("###,###");

    TxtvStep.setText(String.format(Locale.US, "%s", fmt2.format(steptotal)));

    TextView TxtvCal =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportTotalCalNum);

    TxtvCal.setText(String.format(Locale.US, "%s", fmt2.format(caltotal)));



    TextView TxtvSleepPercent =
        rootView
            .findViewById(R.id.Txtv_NewTimelineMain_DailyReportTotalSleepPercentNum);

    TxtvSleepPercent.setText(String.valueOf(sleeppercent) + "%");
    ImageView ImageSleepStar =
        rootView.findViewById(R.id.Imgv_NewTimelineMain_DailyReportTotalSleepPercentIcon);
    // A percentage of 100 or more picks that metric's own star, and anything below gets the shared
    // plain star. Both branches set the image because the same view is reused across days.
    if (sleeppercent >= 100) {
      ImageSleepStar.setImageResource(R.drawable.timeline_star_02_sleep_3x);
    } else {
      ImageSleepStar.setImageResource(R.drawable.timeline_star_02_3x);
    }

    TextView TxtvStepPercent =
        rootView
            .findViewById(R.id.Txtv_NewTimelineMain_DailyReportTotalStepPercentNum);

    TxtvStepPercent.setText(String.valueOf(steppercent) + "%");
    ImageView ImageStepStar =
        rootView
            .findViewById(R.id.Imgv_NewTimelineMain_DailyReportTotalStepPercentIcon);
    if (steppercent >= 100) {
      ImageStepStar.setImageResource(R.drawable.timeline_star_02_step_3x);
    } else {
      ImageStepStar.setImageResource(R.drawable.timeline_star_02_3x);
    }

    TextView TxtvCalPercent =
        rootView.findViewById(R.id.Txtv_NewTimelineMain_DailyReportTotalCalPercentNum);

    TxtvCalPercent.setText(String.valueOf(calpercent) + "%");
    ImageView ImageCalStar =
        rootView.findViewById(R.id.Imgv_NewTimelineMain_DailyReportTotalCalPercentIcon);
    if (calpercent >= 100) {
      ImageCalStar.setImageResource(R.drawable.timeline_star_02_cal_3x);
    } else {
      ImageCalStar.setImageResource(R.drawable.timeline_star_02_3x);
    }
  }

  /**
   * Add every item of table: detail, brief
   */
  private void setLayouts(boolean _isAnimated) {
    // Redraws the current day in the current mode. Zoomed in, the data is filled before the
    // sections are revealed; zoomed out, the sections are hidden before the table is refilled with
    // compact rows. The zoom button shows zoom_out while zoomed in and zoom_in otherwise.
    if (zoomedIn) {
      zoomButton.setImageResource(R.drawable.zoom_out);
      this.setZoomIn(currentDate);
      animateDetailReport(_isAnimated);
    } else {
      zoomButton.setImageResource(R.drawable.zoom_in);
      animateDetailReport(_isAnimated);
      this.setZoomOut(currentDate);
    }
  }

  /**
   * Rebuilds the activity table for the day starting at pdate, using the same 86400-wide inclusive
   * window as the summaries. Clearing first keeps repeated calls from stacking rows.
   */
  private void setTableLayout(long pdate) {
    this.timelineLayout.removeAllViews();


    long pstart = pdate;
    long pend = 86400L + pstart - 1L;

    Set<SportActivity> setTAM =
        ClingCommonUtil.getSportActivities(pstart, pend, true);


    // With activities, the mood timeline view is shown and each activity is handed to a row
    // builder in the set's iteration order. With none, that view becomes INVISIBLE, keeping its
    // space, and noData is set.
    if ((setTAM != null) && (setTAM.size() > 0)) {
      findViewById(R.id.View_NewTimelineMain_DailyReportDetailReportMoodtimeline).setVisibility(
          VISIBLE);
      // Gives compact rows alternating highlights: the first is white, the second ghostwhite, and
      // so on. The toggle flips here for every activity, including those addBriefLabel skips (null
      // or type 4).
      boolean orientationtoggle = false;
      if (zoomedIn) {
        Iterator<SportActivity> it = setTAM.iterator();
        while (it.hasNext()) {
          SportActivity tam = it.next();
          setTimelineZoomInLabel(tam);
        }
      } else {
        Iterator<SportActivity> it = setTAM.iterator();
        while (it.hasNext()) {
          SportActivity tam = it.next();
          addBriefLabel(tam, orientationtoggle);
          orientationtoggle = !orientationtoggle;
        }
      }
    } else {
      LogUtil.debug(LOG_TAG, "(setTAM==null)&&(setTAM.size()=0)");
      noData = true;
      findViewById(R.id.View_NewTimelineMain_DailyReportDetailReportMoodtimeline).setVisibility(
          INVISIBLE);
    }


  }

  /**
   * Sends one activity to the detailed row builder for its type. Null and type 4 are stopped by
   * the outer check, and types without a case, such as 19 to 28, add no row when zoomed in.
   */
  private void setTimelineZoomInLabel(SportActivity sportActivity) {

    if (sportActivity != null && sportActivity.sportType != 4) {
      switch (sportActivity.sportType) {
        case 0:
          setTimelineZoomInSleepLable(sportActivity);
          break;
        case 1:
          setTimelineZoomInWalkLable(sportActivity);
          break;
        case 3:
          setTimelineZoomInReminderLable(sportActivity);
          break;
        case 4:
          setTimelineZoomInMapLable(sportActivity);
          break;
        case 5:
          setTimelineZoomInRunLable(sportActivity);
          break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 17:
          setTimelineZoomInManualLable(sportActivity);
          break;
        case 15:
        case 16:
        case 18:
          setTimelineZoomInQuietLabel(sportActivity);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Builds a detailed row with the start time, the type's icon and the formatted distance, and
   * appends it to the table without a click handler.
   */
  private void setTimelineZoomInMapLable(final SportActivity sportActivity) {
    LayoutInflater inflater = LayoutInflater.from(viewContext);
    View view = inflater.inflate(R.layout.timelinedailyreportmaplabel, null, true);

    String displayStart =
        TimeUtils.formatTime(sportActivity.startTime,
            new SimpleDateFormat("HH:mm", Locale.US));

    TextView txtv = (TextView) view.findViewById(R.id.Text_TimelineDailyreport_MapSpotNum);
    txtv.setText(displayStart);

    ImageView imgv = (ImageView) view.findViewById(R.id.Image_TimelineDailyreport_MapIcon);
    imgv.setImageResource(ClingCommonUtil.getTimelineIconRes(sportActivity.sportType));

    TextView txtv2 =
        (TextView) view.findViewById(R.id.Txtv_TimelineDailyreport_MapDisNum);
    txtv2.setText(ClingCommonUtil.formatDistance((double) sportActivity.totalDistance));



    timelineLayout.addView(view);
  }

  /**
   * Detailed row for types 15, 16 and 18, showing start time, icon, title and duration. The title
   * id from getTimelineBubbleText goes straight to getString, so it must name a valid string
   * resource. No click handler is set.
   */
  private void setTimelineZoomInQuietLabel(SportActivity sportActivity) {
    if (sportActivity != null) {
      LayoutInflater inflater = LayoutInflater.from(viewContext);
      View view = inflater.inflate(R.layout.timelinedailyreportquietlabel, null, true);

      String displayStart =
          TimeUtils.formatTime(sportActivity.startTime,
              new SimpleDateFormat("HH:mm", Locale.US));
      TextView spotNum = view.findViewById(R.id.Text_TimelineDailyreport_QuietSpotNum);
      spotNum.setText(displayStart);

      TextView spotTitle = view.findViewById(R.id.Text_TimelineDailyreport_QuietSpotTitle);
      ImageView icon = view.findViewById(R.id.Image_TimelineDailyreport_QuietIcon);
      TextView timeNum = view.findViewById(R.id.Text_TimelineDailyreport_QuietTotaltimeNum);

      int iconId = ClingCommonUtil.getTimelineIconRes(sportActivity.sportType);
      if (iconId > 0) {
        icon.setBackgroundResource(iconId);
      }

      int titleId = ClingCommonUtil.getTimelineBubbleText(sportActivity.sportType);

      spotTitle.setText(this.getResources().getString(titleId));
      timeNum
          .setText(TimeUtils.formatDuration(sportActivity.endTime - sportActivity.startTime + 60L));

      timelineLayout.addView(view);

    }
  }

  /**
   * Reminder row: the activity comment becomes the title, and the start time appears in both the
   * spot field and the alarm field. No click handler is set.
   */
  private void setTimelineZoomInReminderLable(SportActivity sportActivity) {
    LayoutInflater inflater = LayoutInflater.from(viewContext);
    View view = inflater.inflate(R.layout.timelinedailyreportreminderlabel, null, true);

    String displayStart =
        TimeUtils.formatTime(sportActivity.startTime,
            new SimpleDateFormat("HH:mm", Locale.US));
    TextView spotNum = view.findViewById(R.id.Text_TimelineDailyreport_ReminderSpotNum);
    spotNum.setText(displayStart);

    ImageView icon = view.findViewById(R.id.Image_TimelineDailyreport_ReminderIcon);
    icon.setImageResource(ClingCommonUtil.getTimelineIconRes(sportActivity.sportType));

    String alarmTitle = sportActivity.activityComment;

    TextView alarmtitle = view.findViewById(R.id.Text_TimelineDailyreport_AlarmTitle);
    alarmtitle.setText(alarmTitle);

    TextView alarmtemp = view.findViewById(R.id.Text_TimelineDailyreport_AlarmNum);
    alarmtemp.setText(displayStart);


    timelineLayout.addView(view);

  }

  /**
   * Detailed row for manual types. It reuses the run layout with the progress bar gone, and the
   * title is set at 9sp only when the type has a text resource.
   */
  private void setTimelineZoomInManualLable(final SportActivity sportActivity) {
    LayoutInflater inflater = LayoutInflater.from(viewContext);
    View view =
        inflater.inflate(R.layout.timelinedailyreportrunlabel, null, true);

    TextView textview1 = view.findViewById(R.id.Text_TimelineDailyreport_RunSpotTitle);
    TextView textview2 = view.findViewById(R.id.Text_TimelineDailyreport_RunSpotNum);
    ImageView icon = view.findViewById(R.id.Image_TimelineDailyreport_RunIcon);
    TextView steptitle = view.findViewById(R.id.Text_TimelineDailyreport_RunStepTitle);
    TextView stepnum = view.findViewById(R.id.Text_TimelineDailyreport_RunStepNum);
    TextView timenum = view.findViewById(R.id.Text_TimelineDailyreport_RunTimeNum);
    TextView rundistancetitle =
        view.findViewById(R.id.Text_TimelineDailyreport_RunDistanceTitle);
    TextView rundistancenum =
        view.findViewById(R.id.Text_TimelineDailyreport_RunDistanceNum);
    ProgressBar bar = view.findViewById(R.id.Progress_TimelineDailyreport_Run);
    bar.setVisibility(GONE);

    int featureTitleId = ClingCommonUtil.getTimelineBubbleTextRes(sportActivity.sportType);

    if (featureTitleId > 0) {
      textview1.setTextSize(9);
      textview1.setText(featureTitleId);
    }


    String spotdisplay =
        TimeUtils.formatTime(sportActivity.startTime,
            new SimpleDateFormat("HH:mm", Locale.US));

    textview2.setText(spotdisplay);

    int id = ClingCommonUtil.getTimelineIconRes(sportActivity.sportType);
    if (id > 0) {
      icon.setImageResource(id);
    }
    // the step row shows calories and the distance row shows heart rate
    steptitle.setText(R.string.Text_Activity_Calories);
    String stepnumstr = ClingCommonUtil.formatCalories((double) sportActivity.totalCalories);
    stepnum.setText(stepnumstr);

    String timenumstr =
        TimeUtils.formatDuration(sportActivity.endTime
            - sportActivity.startTime + 60L);

    timenum.setText(timenumstr);

    rundistancetitle.setText(R.string.Text_Activity_HeartRate);
    String distancenum = ClingCommonUtil.formatHeartRate(sportActivity.avgHeartRate);
    rundistancenum.setText(distancenum);

    // Unlike the compact row, where manual types ignore taps, this detailed row forwards every tap
    // to the listener.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        itemClickListener.onItemClick(sportActivity);
      }
    });
    timelineLayout.addView(view);
  }

  /**
   * Detailed run row with run steps, duration, distance and a cadence bar; taps are forwarded to
   * the listener.
   */
  private void setTimelineZoomInRunLable(final SportActivity sportActivity) {
    LayoutInflater inflater = LayoutInflater.from(viewContext);
    View view =
        inflater.inflate(R.layout.timelinedailyreportrunlabel, null, true);

    String spotdisplay =
        TimeUtils.formatTime(sportActivity.startTime,
            new SimpleDateFormat("HH:mm", Locale.US));

    TextView textview1 = view.findViewById(R.id.Text_TimelineDailyreport_RunSpotNum);
    textview1.setText(spotdisplay);

    ImageView icon = view.findViewById(R.id.Image_TimelineDailyreport_RunIcon);
    icon.setImageResource(ClingCommonUtil.getTimelineIconRes(sportActivity.sportType));

    String stepnumstr = ClingCommonUtil.formatSteps(sportActivity.totalRunSteps);
    TextView stepnum = view.findViewById(R.id.Text_TimelineDailyreport_RunStepNum);
    stepnum.setText(stepnumstr);

    String timenumstr =
        TimeUtils.formatDuration(sportActivity.endTime
            - sportActivity.startTime + 60L);
    TextView timenum = view.findViewById(R.id.Text_TimelineDailyreport_RunTimeNum);
    timenum.setText(timenumstr);

    String distancenumstr = ClingCommonUtil.formatDistance((double) sportActivity.totalDistance);

    TextView distancenum = view.findViewById(R.id.Text_TimelineDailyreport_RunDistanceNum);
    distancenum.setText(distancenumstr);

    ProgressBar bar = view.findViewById(R.id.Progress_TimelineDailyreport_Run);
    bar.setMax(100);
    // steps per minute relative to 220
    int runprogress =
        (int) (((float) sportActivity.totalRunSteps
            / ((float) (sportActivity.endTime - sportActivity.startTime) / (float) 60.0)
            / (float) 220.0) * (float) 100.0);

    // Example: 3000 run steps with endTime minus startTime equal to 1800 give 3000 / 30 = 100,
    // then 100 / 220 * 100 = 45.45, which truncates to 45. The bar's span leaves out the +60 used
    // for the duration text, and ProgressBar clamps values above its max of 100.
    bar.setProgress(runprogress);


    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        itemClickListener.onItemClick(sportActivity);
      }
    });
    timelineLayout.addView(view);
  }

  /**
   * Detailed sleep row: the total duration with the same +60 as other rows, plus light and deep
   * sleep queried from ClingDatabase over startTime to endTime. Both queries run synchronously
   * each time a row is built.
   */
  private void setTimelineZoomInSleepLable(final SportActivity sportActivity) {
    LayoutInflater inflater = LayoutInflater.from(viewContext);
    View view =
        inflater.inflate(R.layout.timelinedailyreportsleeplabel, null, true);


    String spotdisplay =
        TimeUtils.formatTime(sportActivity.startTime,
            new SimpleDateFormat("HH:mm", Locale.US));


    TextView txtv = view.findViewById(R.id.Text_TimelineDailyreport_SleepSpotNum);
    txtv.setText(spotdisplay);

    ImageView imagev = view.findViewById(R.id.Image_TimelineDailyreport_SleepIcon);
    imagev.setImageResource(ClingCommonUtil.getTimelineIconRes(sportActivity.sportType));


    long timenum =
        sportActivity.endTime - sportActivity.startTime + 60L;

    TextView txtvNum = view.findViewById(R.id.Text_TimelineDailyreport_SleepTotaltimeNum);
    txtvNum.setText(TimeUtils.formatDuration(timenum));

    int lightsleep =
        ClingDatabase.getInstance().getLightSleepSeconds(sportActivity.startTime,
            sportActivity.endTime);

    TextView lightsleepText =
        view.findViewById(R.id.Text_TimelineDailyreport_LightSleepNum);
    lightsleepText.setText(TimeUtils.formatDuration(lightsleep));

    int deepsleep =
        ClingDatabase.getInstance().getDeepSleepSeconds(sportActivity.startTime, sportActivity.endTime);

    TextView deepsleepText =
        view.findViewById(R.id.Text_TimelineDailyreport_DeepSleepNum);
    deepsleepText.setText(TimeUtils.formatDuration(deepsleep));

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        itemClickListener.onItemClick(sportActivity);
      }
    });

    this.timelineLayout.addView(view);
  }

  /**
   * Detailed walk row, built like the run row but from totalWalkSteps and the walk layout's ids.
   */
  private void setTimelineZoomInWalkLable(final SportActivity sportActivity) {
    LayoutInflater inflater = LayoutInflater.from(viewContext);
    View view =
        inflater.inflate(R.layout.timelinedailyreportwalklabel, null, true);

    String spotdisplay =
        TimeUtils.formatTime(sportActivity.startTime,
            new SimpleDateFormat("HH:mm", Locale.US));

    TextView spotNum = view.findViewById(R.id.Text_TimelineDailyreport_WalkSpotNum);
    spotNum.setText(spotdisplay);

    ImageView spotIcon = view.findViewById(R.id.Image_TimelineDailyreport_WalkIcon);
    spotIcon.setImageResource(ClingCommonUtil.getTimelineIconRes(sportActivity.sportType));

    String stepnumstr = ClingCommonUtil.formatSteps(sportActivity.totalWalkSteps);

    TextView stepNum = view.findViewById(R.id.Text_TimelineDailyreport_WalkStepNum);
    stepNum.setText(stepnumstr);

    String timenumstr =
        TimeUtils.formatDuration(sportActivity.endTime
            - sportActivity.startTime + 60L);

    TextView timeNum = view.findViewById(R.id.Text_TimelineDailyreport_WalkTimeNum);
    timeNum.setText(timenumstr);

    String distancenumstr = ClingCommonUtil.formatDistance((double) sportActivity.totalDistance);

    TextView distanceNum = view.findViewById(R.id.Text_TimelineDailyreport_WalkDistanceNum);
    distanceNum.setText(distancenumstr);

    ProgressBar bar = view.findViewById(R.id.Progress_TimelineDailyreport_Walk);
    bar.setMax(100);
    // steps per minute relative to 220
    int runprogress =
        (int) (((float) sportActivity.totalWalkSteps
            / ((float) (sportActivity.endTime - sportActivity.startTime) / (float) 60.0)
            / (float) 220.0) * (float) 100.0);

    // Same scale as the run bar: 1100 walk steps over a span of 600 give 110 per 60, and 110 / 220
    // * 100 = 50.
    bar.setProgress(runprogress);


    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        itemClickListener.onItemClick(sportActivity);
      }
    });

    timelineLayout.addView(view);
  }

  /**
   * setTableLayout picks the row style from zoomedIn, so the detailed rows here depend on zoomedIn
   * being true, as setLayouts ensures before calling this.
   */
  private void setZoomIn(long pdate) {
    this.setDayTotal(pdate);
    this.setTableLayout(pdate);
  }

  /**
   * Pairs the totals block with compact rows. setLayouts calls this only when zoomedIn is false,
   * which makes setTableLayout build compact rows.
   */
  private void setZoomOut(long pdate) {
    this.setDayTotalNew(pdate);
    this.setTableLayout(pdate);
  }

  /**
   * Public entry point: it stores the day, refreshes the header and redraws without animation.
   * date should be a day start so that the today check in updateDateDisplay can match.
   */
  public void setViews(long date) {
    currentDate = date;
    updateDateDisplay();
    setLayouts(false);
  }

  /* toggle zoom for timeline view */
  private View.OnClickListener zoomToggleListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Each tap flips the mode and redraws with animation, querying the summaries and activities
      // for currentDate again.
      zoomedIn = !zoomedIn;

      // reflect toggle change in ui
      setLayouts(true);
    }
  };

}
