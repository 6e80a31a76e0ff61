/*
 * Records one GPS exercise session on a map, from a five-second countdown through live tracking to
 * saving or sharing the track. After the countdown, the location service calls back with run
 * samples, which are processed in order on an AsyncTask thread. That processing adds to the
 * running totals held in the ImageCacheManager singleton, announces each finished kilometer, and
 * reads the stored points back from the database to draw new polyline segments on the UI thread.
 * Pause, resume and stop keep three chronometers in step with a shared base time. Stopping takes a
 * snapshot and opens a share popup; saving or sharing uploads the GPS points first and then the
 * trail record. Session state goes into the Bundle on save and is read back in onCreate.
 */
package com.tortavia.cling.map;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.RoundProgressBar;
import com.tortavia.cling.model.RunSample;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.util.SpeechUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingMapBaseActivity;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MyTrailStartV2Activity extends ClingMapBaseActivity {
  private final static String TAG = MyTrailStartV2Activity.class.getSimpleName();
  private final static String VIEW_IMG_TAG_CACHE_SHOOT = "Cling_MyTrailStartV2Activity_Shoot.png";
  public final static String BUNDLE_STRING_MAP_SPORT_TYPE_ID =
      "com.tortavia.cling.map.MyTrailStartV2Activity.BUNDLE_STRING_MAP_SPORT_TYPE_ID";

  /**
   * Bundle keys written in onSaveInstanceState and read in onCreate. keyLocalId holds
   * startTimeMillis in milliseconds, not localId; onCreate divides it by 1000 to rebuild localId.
   */
  private final String keyTracking =
      "isMapViewTracking"; // boolean ; to distinguish it is in tracking mode or not.
  private final String keyLocalId = "localID";
  private final String keyStartTimestamp = "startTimestamp"; // long start exercise timestamp
  private final String keyLastDistance =
      "lastDistance"; // float
  private final String keyLastPace = "lastPace"; // long
  private final String keyLastIndex = "lastIndex"; // int
  private final String keyLastTrailType = "lastTrailType"; // int
  private final String keyLastPaceMin = "lastPace_min"; // long
  private final String keyLastPaceMax = "lastPace_max";
  private final String keyRunTimeInterval = "runTimeInterval";
  private final String keyLastCalories = "lastCalories";
  private final String keyLastTrackingIndex = "lastTrackingIndex";
  private final String keyLastTrackingDistance = "lastTrackingDistance";
  private final String keyChronoBaseTime =
      "lastChronometerBaseTime"; // long ; a time cursor to mark a chronometer base time
  private final String keyChronoPauseRange =
      "lastChronometerPauseRangeTime"; // a time interval between pause and resume actions

  /**
   * Wall-clock start of the session, set when the countdown finishes; localId is this value in
   * whole seconds.
   */
  private long startTimeMillis;
  /**
   * Per-move offsets of the unlock slider drag; lastRawX and lastRawY keep the previous raw screen
   * position so each ACTION_MOVE adds only the movement since the last event.
   */
  private int dragDeltaX;
  private int dragDeltaY;
  private int lastRawX;
  private int lastRawY;
  private RelativeLayout viewMask;
  private TextView viewMaskCountDown;
  private RelativeLayout continueLayout;
  private RelativeLayout lockScreenLayout;
  private RelativeLayout pauseLayout;
  private RelativeLayout stopLayout;
  private TextView pauseTitle;
  private ImageView pauseIcon;
  /**
   * Shared by both hold-to-confirm rings: each step reads the ring's current progress into it,
   * adds to it, and writes it back.
   */
  private int progressValue;
  private RelativeLayout unlockLayout;
  private TextView totalDistance;
  private TextView paceNum;
  private TextView paceMinText;
  private TextView paceMaxText;
  /**
   * The three chronometers show the same elapsed time on different panels; every setBase, start
   * and stop is applied to all three so they never drift apart.
   */
  private Chronometer bottomChronometer;
  private Chronometer mainPageChronometer;
  private Chronometer cloudBottomChronometer;

  // cloud page variables
  private ConstraintLayout cloudMainPage;
  private TextView mainDistance;
  private TextView mainPace;
  private TextView mainCal;
  private TextView mainDistanceAlt;
  private TextView mainPaceAlt;
  private TextView mainCalAlt;
  private ImageView toMapIcon;
  private RoundProgressBar countDownProgress;
  private RoundProgressBar stopProgress;
  private ImageView stopIcon;
  private TextView stopText;
  private ImageView lockIcon;
  private TextView mainPauseText;
  private TextView mainContinueText;
  private ConstraintLayout pauseLockLayout;
  private ConstraintLayout continueStopLayout;
  private ConstraintLayout mainUnlockLayout;
  // end of cloud page variables

  // play types selection
  private LinearLayout typeSelectLayout;
  private RelativeLayout typeRunLayout;
  private RelativeLayout typeCyclingLayout;
  private RelativeLayout typeMountainLayout;
  private RelativeLayout typeOtherLayout;
  private ImageView runIcon;
  private ImageView cyclingIcon;
  private ImageView mountainIcon;
  private ImageView otherIcon;
  private TextView runTitle;
  private TextView cyclingTitle;
  private TextView mountainTitle;
  private TextView otherTitle;

  // front page variables
  private ConstraintLayout cloudBottom;

  private PopupWindow sharePopup;

  private CountDownTimer countDownTimer = null;
  /**
   * True while recording and false before the countdown ends or while paused. It is written on the
   * UI thread and also read by handleRunSample on the AsyncTask thread to decide whether a sample
   * counts toward run distance and pace.
   */
  private boolean tracking;
  private Location lastLocation;
  private Handler mainHandler;

  /**
   * -1 means no type chosen yet; onCreate then falls back to the last type stored in preferences.
   */
  private int sportType = -1;

  /**
   * handleRunSample on the background thread and updateMetrics on the UI thread both synchronize
   * on this string constant around currentPace, so the pace is written and displayed as one step.
   */
  private final String paceLock = "com.tortavia.cling.map.MyTrailStartV2Activity.pace_lock";
  private Long currentPace = 0L;

  /**
   * chronoBase is the SystemClock.elapsedRealtime value the chronometers count from; pausedElapsed
   * is the elapsed time captured at the moment of pausing. Example: base 10000, pause at 70000
   * stores 60000; resume at 100000 sets the base to 40000, so the display carries on from 1:00.
   */
  private long pausedElapsed;
  private long chronoBase;

  /**
   * Handles the bottom-panel buttons and the cloud main-page buttons; each click ends with the
   * same fade-and-scale feedback on the clicked view.
   */
  private View.OnClickListener mainClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        // Swaps the lock button for the slide-to-unlock bar. The bar is long-clickable but not
        // clickable, so its touches go only to unlockTouchListener.
        case R.id.Rlay_mytrailstartv2_bottom_lockScreen: {
          RelativeLayout lock = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_lock);
          lock.setVisibility(View.GONE);
          unlockLayout.setVisibility(View.VISIBLE);
          unlockLayout.setLongClickable(true);
          unlockLayout.setClickable(false);
          unlockLayout.setEnabled(true);
          unlockLayout.setOnTouchListener(unlockTouchListener);
          TextView unlockTitle =
              (TextView) findViewById(R.id.txtv_mytrailstartv2_bottom_unlockTitle);
          unlockTitle.setEnabled(false);
          break;
        }

        // tracking is flipped first and the new value is passed to the location service, while
        // updatePauseState takes the paused flag (!tracking). Example: tracking true becomes
        // false, so updatePauseState(true) stops the chronometers.
        case R.id.Rlay_mytrailstartv2_bottom_pause: {
          tracking = !tracking;

          if (locationService != null) {
            locationService.setMapViewTracking(tracking);
          }

          updatePauseState(!tracking);
          break;
        }

        // The chronometers are stopped before the snapshot flow starts; if the share popup is
        // cancelled while tracking, shareClickListener starts them again.
        case R.id.Rlay_mytrailstartv2_bottom_stop: {
          bottomChronometer.stop();
          mainPageChronometer.stop();
          cloudBottomChronometer.stop();
          onStopClicked();
          break;
        }

        // hideCloudOverlays is called first in each cloud case so that exactly one of the three
        // overlays is visible afterwards.
        case R.id.Imgv_mytrailstartv2_CloudMainPageLock: {
          if (ClingCommonUtil.isCloudVersion()) {
            hideCloudOverlays();
            mainUnlockLayout.setVisibility(View.VISIBLE);
          }
          break;
        }

        // Pausing from the cloud main page shows the continue/stop overlay and puts a paused
        // title, built from the sport type name, in the navigation bar.
        case R.id.Txtv_mytrailstartv2_CloudMainPagePause: {
          if (ClingCommonUtil.isCloudVersion()) {
            hideCloudOverlays();
            continueStopLayout.setVisibility(View.VISIBLE);

            tracking = !tracking;
            navigationBar.setNavTitle(String.format("%s已暂停",
                getResources().getString(ClingCommonUtil.getSportTypeNameRes(sportType))));

            if (locationService != null) {
              locationService.setMapViewTracking(tracking);
            }

            updatePauseState(!tracking);

          }
          break;
        }

        // Continuing restores the pause/lock overlay and the plain sport title, then flips
        // tracking back in the same order as the pause case.
        case R.id.Txtv_mytrailstartv2_CloudMainPageContinue: {
          if (ClingCommonUtil.isCloudVersion()) {
            hideCloudOverlays();
            pauseLockLayout.setVisibility(View.VISIBLE);
            navigationBar.setNavTitle(ClingCommonUtil.getSportTypeNameRes(sportType));

            tracking = !tracking;

            if (locationService != null) {
              locationService.setMapViewTracking(tracking);
            }

            updatePauseState(!tracking);
          }

          break;
        }
        default:
          break;
      }
      // Runs for every clicked view, including ids that match no case.
      ViewAnimator.fadeAndScale(v, true, 500, 0.3f, 1, 1.1f, 1, null);
    }
  };

  /**
   * Sport type picker of the cloud layout. resetTypeSelection greys all four options first, so
   * only the clicked one ends up with the active icon and blue title. The values set are 3 for
   * run, 10 for cycling, 2 for mountain and 0 for other; cycling's 10 falls in the 10 to 16 range
   * that updateMetrics shows as speed.
   */
  private View.OnClickListener typeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      resetTypeSelection();

      switch (v.getId()) {
        case R.id.Rlay_mytrailstartv2_CloudTypeRun: {
          sportType = 3;
          runIcon.setImageDrawable(
              getResources().getDrawable(R.drawable.weide_trail_start_run_active_3x));
          runTitle.setTextColor(getResources().getColor(R.color.tortavia_blue));
          break;
        }

        case R.id.Rlay_mytrailstartv2_CloudTypeCycling: {
          sportType = 10;
          cyclingIcon.setImageDrawable(
              getResources().getDrawable(R.drawable.weide_trail_start_cycling_active_3x));
          cyclingTitle.setTextColor(getResources().getColor(R.color.tortavia_blue));
          break;
        }

        case R.id.Rlay_mytrailstartv2_CloudTypeMountain: {
          sportType = 2;
          mountainIcon.setImageDrawable(
              getResources().getDrawable(R.drawable.weide_trail_start_mountain_active_3x));
          mountainTitle.setTextColor(getResources().getColor(R.color.tortavia_blue));
          break;
        }

        case R.id.Rlay_mytrailstartv2_CloudTypeOther: {
          sportType = 0;
          otherIcon.setImageDrawable(
              getResources().getDrawable(R.drawable.weide_trail_start_others_active_3x));
          otherTitle.setTextColor(getResources().getColor(R.color.tortavia_blue));
          break;
        }

        default:
          break;
      }
    }
  };

  /**
   * The last recentCount points of the batch drawn most recently; updateTrack puts them in front
   * of the next batch so each new polyline starts where the previous one ended. Null until the
   * first batch is drawn.
   */
  private AddressModel recentPoints[] = null;
  private final int recentCount = 2;
  /**
   * Session start in seconds. It stays 0 until the countdown finishes or state is restored, and it
   * keys the stored GPS rows, the trail record and the upload.
   */
  private long localId = 0L;

  private void addMilestoneMarker(AddressModel point, int index) {
    addIndexMarker(point, index, 1);
  }

  /**
   * Places a numbered marker at the point on whichever map is active. A null point adds nothing.
   */
  private void addIndexMarker(AddressModel point, int index, int type) {
    if (point == null) {
      return;
    }

    View view =
        getLayoutInflater().inflate(R.layout.view_map_alarm_connection_address, null);
    TextView distText = (TextView) view.findViewById(R.id.Txtv_Map_Alarm_Connection_Address);
    distText.setText(String.format(Locale.US, "%d", index));
    // The Google map is used when refreshGoogleMapFlag is true, otherwise the AMap instance.
    Object marker = ClingCommonUtil.refreshGoogleMapFlag() ? googleMap : aMap;

    // The marker image is hidden and the label's margins are zeroed, so the marker shows only the
    // index number.
    ImageView markerImageView = (ImageView) view.findViewById(R.id.Imgv_Map_Alarm_Connection_Address);
    markerImageView.setVisibility(View.GONE);

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) distText.getLayoutParams();
    layoutParams.setMargins(0, 0, 0, 0);
    distText.setLayoutParams(layoutParams);

    final Object finalMarker = marker;
    // runOnUiThread runs the block at once when already on the UI thread, as it is when called
    // from the runnable posted by handleRunSample.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The latitude is lowered by a fixed offset, which differs between the two map kinds,
        // before the view marker is placed.
        double correctLatitude = ClingCommonUtil.refreshGoogleMapFlag() ? point.latitude - 0.000005
                                                                   : point.latitude - 0.00005;
        Object markerObject = addViewMarker(finalMarker, view, correctLatitude, point.longitude);
        // AMap markers carry the AddressModel as their attached object.
        if (markerObject instanceof Marker) {
          ((Marker) markerObject).setObject(point);
        } else if (markerObject instanceof com.google.android.gms.maps.model.Marker) {
          com.google.android.gms.maps.model.Marker mg = (com.google.android.gms.maps.model.Marker) markerObject;
        }
      }
    });

  }


  /**
   * Slide-to-unlock for the locked bottom panel. Only a drag that starts on the icon moves it, and
   * only horizontally. On release, or after the finger rests, the icon's position decides whether
   * to unlock or to snap back.
   */
  private View.OnTouchListener unlockTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch (View view, MotionEvent motionEvent) {

      final ImageView imgView = (ImageView) findViewById(R.id.imgv_mytrailstartv2_bottom_unlockIcon);
      final RelativeLayout lock = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_lock);

      switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

        // The hit test passes the event's coordinates within unlockLayout to a rectangle at the
        // origin sized like the icon, which covers the icon while it sits at left 0.
        case MotionEvent.ACTION_DOWN:
          lastRawX = (int) motionEvent.getRawX();
          lastRawY = (int) motionEvent.getRawY();
          touchOnBlock = isTouchOnBlock((int) motionEvent.getX(), (int) motionEvent.getY());
          if (touchOnBlock) {
            imgView.bringToFront();
          }
          LogUtil.debug(TAG, " ACTION_DOWN downOnBlock is enter in " + touchOnBlock);
          break;

        // The icon counts as unlocked once its left edge reaches half the bar width. Example: bar
        // width 600 gives a threshold of 300; below that the icon is laid out back at 0.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          LogUtil.debug(TAG, "ACTION_UP downOnBlock is enter in " + touchOnBlock);
          if (!touchOnBlock) {
            break;
          }

          if (imgView.getLeft() >= unlockLayout.getWidth() / 2) {
            LogUtil.debug(TAG, " unlock is enter in");

            lock.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.GONE);
          } else {
            LogUtil.debug(TAG, " restore lock is enter in");
            imgView.layout(0,
                0,
                imgView.getWidth(),
                imgView.getHeight());
            lock.setVisibility(View.GONE);
            unlockLayout.setVisibility(View.VISIBLE);
          }

          // Cleared so later MOVE or UP events, and a pending unlockRunnable, do nothing until the
          // next ACTION_DOWN on the icon.
          touchOnBlock = false;
          break;

        case MotionEvent.ACTION_MOVE:
          LogUtil.debug(TAG, " ACTION_MOVE downOnBlock is enter in " + touchOnBlock);
          if (!touchOnBlock) {
            break;
          }

          int rawX = (int) motionEvent.getRawX();
          int rawY = (int) motionEvent.getRawY();
          dragDeltaX = rawX - lastRawX;
          dragDeltaY = rawY - lastRawY;
          // Only the horizontal offset moves the icon. left is clamped to the range 0 to bar width
          // minus icon width. Example: bar 600, icon 120, and a computed left of 500 is clamped to
          // 480.
          int left = imgView.getLeft() + dragDeltaX;

          if (left <= 0) {
            left = 0;
          }

          if (left >= unlockLayout.getWidth() - imgView.getWidth()) {
            left = unlockLayout.getWidth() - imgView.getWidth();
          }

          imgView.layout(left,
              0,
              left + imgView.getWidth(),
              imgView.getHeight());

          lastRawX = rawX;
          lastRawY = rawY;

          // Each move cancels and reposts unlockRunnable, so it fires only once the finger has
          // stayed still for 300 ms without lifting.
          mainHandler.removeCallbacks(unlockRunnable);
          mainHandler.postDelayed( unlockRunnable, 300);

          break;
        default:
          break;
      }

      return true;
    }
  };

  /**
   * Settles the slider when the finger rests: it uses the same half-width rule as ACTION_UP, but
   * unlocking fades the bar out and then fades the lock button in. It does nothing when no drag is
   * active.
   */
  private Runnable unlockRunnable = new Runnable() {
    @Override
    public void run() {
      final ImageView imgView = (ImageView) findViewById(R.id.imgv_mytrailstartv2_bottom_unlockIcon);

      final RelativeLayout lock = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_lock);
      if (!touchOnBlock) {
        return;
      }

      if (imgView.getLeft() >= unlockLayout.getWidth() / 2) {
        LogUtil.debug(TAG, " unlock is enter in");

        ViewAnimator.fadeAndScaleSimple(unlockLayout, false, 500, 1.2f, new ViewAnimator.OnAnimationDoneListener() {
          @Override
          public void onAnimationDone(Animator animation) {
            ViewAnimator.fadeVisibility(true, lock, 300, null);
          }
        });
      } else {
        LogUtil.debug(TAG, " restore lock is enter in");
        imgView.layout(0,
            0,
            imgView.getWidth(),
            imgView.getHeight());
        lock.setVisibility(View.GONE);
        unlockLayout.setVisibility(View.VISIBLE);
      }

      touchOnBlock = false;
    }
  };

  /**
   * Coordinates are in unlockLayout's space and the rectangle is anchored at 0,0, so the test
   * matches the icon's area only at its resting position.
   */
  private boolean isTouchOnBlock(int x, int y) {
    final ImageView imgView = (ImageView) findViewById(R.id.imgv_mytrailstartv2_bottom_unlockIcon);
    Rect bounds = new Rect(0,
        0,
        imgView.getWidth(),
        imgView.getHeight());

    if (bounds.contains(x, y)) {
      return true;
    }

    return false;
  }

  /**
   * Cleared by the first location fix, which zooms the map to level 18 once.
   */
  private boolean firstLocation = true;
  /**
   * Registered with the location service in onMapInitialized and detached in onDestroy.
   */
  private ClingLocationService.LocationCallback locationCallback


                          = new ClingLocationService.LocationCallback() {

    @Override
    public void onProviderEnabled(String msg) {

    }

    // AsyncTask.execute runs tasks one at a time on a single background thread by default, so
    // samples are processed in the order they arrive and handleRunSample never overlaps itself.
    @Override
    public void onRunSample(Location loc, int realTimeStampSec, RunSample sample) {
      // do heavy works on background thread

      new AsyncTask<Object, Void, Void>() {
        @Override
        protected Void doInBackground(Object[] objects) {
          handleRunSample(sample);
          return null;
        }
      }.execute();
    }

    @Override
    public void onLocationChanged(Location loc, int realTimeStampSec) {
      if (firstLocation) {
        firstLocation = false;
        zoomTo(18.0f);
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
  };

  /**
   * Runs on the AsyncTask thread. The ImageCacheManager singleton fields hold the run totals:
   * trailDistance counts pauses too; runDistance is distance while tracking. paceMax is
   * the smallest pace seen and paceMin the largest pace below 3600.
   */
  private void handleRunSample(RunSample sample) {
    if (sample == null) {
      return;
    }

    ImageCacheManager cache = ImageCacheManager.getInstance();

    // Every sample, including those taken while paused, adds to trailDistance; uploadTrack later
    // uses it to tell whether any movement was recorded.
    cache.trailDistance += sample.distance; // total distance

    if (tracking) {
      cache.runDistance += sample.distance; // distance while tracking

      // Distance and duration since the last milestone; the UI runnable below zeroes them once the
      // milestone has been marked.
      sampleDistance += sample.distance;
      sampleDuration += sample.duration;

      if (sample.distance > 0) {
        synchronized (paceLock) {
          // PaceEstimator is reset in onCreate and returns the current pace after taking this
          // sample's duration and distance.
          currentPace = PaceEstimator.addSample(sample.duration, sample.distance);

          // A paceMax of 0 or less means none has been recorded yet, so the first
          // positive-distance sample sets it.
          if (currentPace < cache.paceMax || cache.paceMax <= 0) {
            cache.paceMax = currentPace;
          }

          // Example: paces 300, 280 and 4000 in turn give paceMax 280; paceMin becomes 300,
          // because 4000 is not below 3600.
          if (currentPace > cache.paceMin && currentPace < 3600) {
            cache.paceMin = currentPace;
          }
        }
      }

      // runDistance is in meters; milestoneIndex is the next whole kilometer to announce. Example:
      // runDistance 2150 with milestoneIndex 2 speaks and marks "2", then the UI runnable sets
      // milestoneIndex to 3.
      if (cache.runDistance >= milestoneIndex * 1000) { // one kilo-meter
        // The marker sits at this sample's location, the first one to cross the kilometer
        // boundary.
        final AddressModel milestonePoint = new AddressModel();

        milestonePoint.latitude = sample.location.getLatitude();
        milestonePoint.longitude = sample.location.getLongitude();

        // localId is the start time in seconds, so now minus localId is the elapsed session time
        // in seconds, pauses included.
        speakMilestone(ClingCommonUtil.isSpeedSport(sportType),
            (int) (cache.runDistance / 1000),
            TimeUtils.nowSeconds() - localId,
            sampleDistance,
            sampleDuration);

        // The kilometer count is truncated, so runDistance 2150 gives marker label 2.
        final int finalA_latitude = (int) (cache.runDistance / 1000);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            addMilestoneMarker(milestonePoint, finalA_latitude);
            milestoneIndex = finalA_latitude + 1;
            sampleDistance = 0;
            sampleDuration = 0;
          }
        });
      }
    }

    // The track is re-read and redrawn for every sample, whether or not tracking is on; points
    // taken while paused are drawn dashed.
    updateTrack();
  }

  // speaks a summary of the last finished kilometer
  private void speakMilestone(boolean useSpeed, int kilometers, long elapsedSeconds, float distance,
      long duration) {
    StringBuilder speech = new StringBuilder();
    speech.append(getString(R.string.Txtv_MyTrailStart_Speech_Milestone_Run_Distance_Start));
    speech.append(kilometers);
    speech.append(getString(R.string.Txtv_MyTrailStart_Speech_Milestone_Run_Distance_End));
    speech.append(",");
    speech.append(getString(R.string.Txtv_MyTrailStart_Speech_Milestone_Run_Time_Cost_Start));
    speech.append(TimeUtils.formatDuration(elapsedSeconds));
    speech.append(",");
    String tail;
    if (useSpeed) {
      // A zero duration gives a speed of 0 instead of dividing; the value is spoken with one
      // decimal.
      float speed = duration > 0L ? 3600.0f * (distance / duration) : 0.0f;
      speech.append(getString(R.string.Txtv_MyTrailStart_Speech_Milestone_Run_Last_Speed_Start));
      speech.append(String.format(Locale.US, "%.1f", speed));
      tail = getString(R.string.Txtv_MyTrailStart_Speech_Milestone_Run_Last_Speed_End);
    } else {
      speech.append(getString(R.string.Txtv_MyTrailStart_Speech_Milestone_Run_Last_Pace_Start));
      // Pace is the segment duration divided by its distance, spoken in the same duration format
      // as the elapsed time.
      tail = TimeUtils.formatDuration((long) (duration / distance));
    }
    SpeechUtil.speak(speech.append(tail).toString());
  }

  /**
   * Server id returned by the data/gps/set response; stored with the local rows and passed to the
   * share page.
   */
  private int gpsId = 0;



  /**
   * Request 1000 is the post page opened by openSharePage; a successful post closes this activity
   * with OK. Request 1006 is the sport type picker started from initBeginExercise; the new type is
   * read back from preferences and setupViews refreshes the type icon and label.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1000) {
      if (resultCode == RESULT_OK) {
        finishWithResultOk();
      }
    } else if (requestCode == 1006) {
      sportType = ClingSharedPreferenceUtil.getInstance().getLastSportType();
      LogUtil.debug(TAG, "got new trail type: "+ sportType);
         setupViews();
    }
  }

  /**
   * what 1 drives the stop ring and what 2 the countdown ring. arg1 1 means the finger is still
   * down, so keep stepping; arg1 2 means it was lifted, so reset.
   */
  private Handler progressHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          stepStopProgress(msg);
          break;
        }

        case 2: {
          stepCountDownProgress(msg);
          break;
        }

        default:
          break;
      }
    }
  };

  /**
   * Each step adds 4 * tickStep = 4 percent and reposts itself 30 ms later, so a hold of about 25
   * steps fills the ring. A lift message first adds 4, then drops pending steps and resets to 0.
   * Reaching 100 swaps in the pause/lock overlay.
   */
  private void stepCountDownProgress(Message m) {
    progressValue = countDownProgress.getProgress();
    progressValue += (4 * tickStep);
    countDownProgress.setProgress(progressValue);

    if (m.arg1 == 2) {
      progressHandler.removeMessages(2);
      progressValue = 0;
      countDownProgress.setProgress(progressValue);
    } else if (progressValue >= 100) {
      hideCloudOverlays();
      pauseLockLayout.setVisibility(View.VISIBLE);
    } else {
      Message mm = Message.obtain();
      mm.what = 2;
      mm.arg1 = 1;
      progressHandler.sendMessageDelayed(mm, 30);
    }
  }

  /**
   * Same stepping as the countdown ring; reaching 100 clears pending steps and opens the share
   * popup through onStopConfirmed.
   */
  private void stepStopProgress(Message m) {
    progressValue = stopProgress.getProgress();
    progressValue += (4 * tickStep);
    stopProgress.setProgress(progressValue);

    if (m.arg1 == 2) {
      progressHandler.removeMessages(1);
      progressValue = 0;
      stopProgress.setProgress(progressValue);
    } else if (progressValue >= 100) {
      progressHandler.removeMessages(1);
      onStopConfirmed();
    } else {
      Message mm = Message.obtain();
      mm.what = 1;
      mm.arg1 = 1;
      progressHandler.sendMessageDelayed(mm, 30);
    }
  }

  private final int tickStep = 1;
  private final int tickMillis = 1000;

  private long sampleDuration = 0L;
  private float sampleDistance = 0;

  /**
   * Next whole kilometer to announce; starts at 1 and is saved in the Bundle.
   */
  private int milestoneIndex = 1;
  /**
   * Minimum number of new filtered points before updateTrack draws a segment, and the window
   * length passed to smoothTrack.
   */
  private final int recentWindow = 3;

  /**
   * Set only by the share button; when the trail upload responds, openSharePage runs with the
   * stored gpsId.
   */
  private boolean uploadAfterShare = false;

  /**
   * Upload chain: uploadTrack sends the GPS points; the data/gps/set response supplies gpsId,
   * which is written to both stores; then the trail record is loaded and sent; the data/addtrail
   * response removes the local record. Responses are told apart by URL prefix.
   */
  private ResponseListener uploadListener = new ResponseListener() {
    @Override
    public void onFileDownloadResponse (UploadRequest request, Object result) {
      // stub
    }

    @Override
    public void onNetworkFailed (UploadRequest request, Object reason) {
      // A failure on either of the two upload steps closes the activity through cancelAndFinish;
      // failures on other requests only show the error.
      dismissWaitingDialog();

      showErrorToast(reason);

      if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl +
          "data/gps/set?access_token")
          || request.url.startsWith(ClingNetWorkService.mServerBaseUrl +
          "data/addtrail?access_token")) {
        cancelAndFinish();
      }
    }

    @Override
    public boolean onResponse (UploadRequest request, HashMap<String, Object> response) {
      if (request.url.startsWith(
          ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
        dbgToast("data/gps/set is in");
        // Only a status_code equal to the string 200 continues the chain; every other outcome
        // dismisses the waiting dialog and stops.
        if (response != null && response.get("status_code").equals("200")) {
          LogUtil.debug(TAG,
              "data/gps/set map is " + response.toString());
          Map<String, Object> mapdata = null;
          mapdata = (Map<String, Object>) response.get("data");
          if (mapdata != null) {
            gpsId = ClingCommonUtil.getInt(mapdata, "id");
            // A gpsId of 0 or less is treated as a failed step and sends nothing further.
            if (gpsId > 0) {
              database.updateGpsId(gpsId, localId);

              TrailRecordDao.updateTrailGpsId(gpsId, localId);
              dbgToast("mnGPSID is "+ Integer.toString(gpsId));

              // Loads the record for this localId; a null record ends the chain with the dialog
              // dismissed.
              ActivityRecord tsimUpload = TrailRecordDao.loadRecord(localId, -1);
              dbgToast(String.valueOf(tsimUpload));
              if (tsimUpload != null) {
                networkRequester.uploadTrailData(tsimUpload,
                    uploadListener);
              } else {
                dismissWaitingDialog();
                dbgToast("tsimUpload null");
              }

            } else {
              dismissWaitingDialog();

              dbgToast("gpsid failed");
            }
          } else {
            dismissWaitingDialog();
            dbgToast("mapdata null");

          }
        } else {
          dismissWaitingDialog();
        }
      } else if (request.url.startsWith(
          ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token")) {
        LogUtil.debug(TAG, "data/addtrail map is " + response);
        // The local trail record is removed only when a response body came back.
        if (response != null) {
          TrailRecordDao.deleteRecord(localId);


        }
        // openSharePage does nothing unless gpsId is positive.
        if (uploadAfterShare) {
          openSharePage(gpsId);
        }
      } else if (request.url.startsWith(
          ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
        if (response != null && response.get("status_code").equals("200")) {
          Map<String, Object> mapdata = null;
          mapdata = (Map<String, Object>) response.get("data");
          LogUtil.debug(TAG, "mapdata is " + mapdata.toString());
        }
      }

      return true;
    }

    @Override
    public boolean onSimpleResponse (UploadRequest request, HttpResponse response) {
      return false;
    }

    @Deprecated
    @Override
    public void onResponse (UploadRequest request, String result) {
      // stub
    }
  };

  private int lastIndex = 0;
  /**
   * Shared database instance; reads happen on the AsyncTask thread in updateTrack and on the UI
   * thread in restoreRoute and uploadTrack.
   */
  private ClingDatabase database = ClingDatabase.getInstance();

  /**
   * Called on the AsyncTask thread. It reads the session's stored points up to now, filters them
   * there, and does all drawing on the UI thread. Only points after lastIndex are drawn, and only
   * once at least recentWindow of them exist. Example: lastIndex 6 with 8 filtered points leaves
   * 2, fewer than 3, so only the metrics refresh.
   */
  private void updateTrack() {
    long now = TimeUtils.nowSeconds();

    ArrayList<AddressModel> recents = new ArrayList<AddressModel>(database.getGpsInfoInRange(localId, now));

    final ArrayList<AddressModel> points = ClingCommonUtil.filterTrack(recents);

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // more point after the last index
        if (points.size() - lastIndex < recentWindow) {
          // update recent metrics
          updateMetrics();
          return;
        }

        // Google map path: a single-colour polyline while tracking, a dashed one while paused.
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
          ArrayList<LatLng> pureRecents = new ArrayList<LatLng>();
          // insert recents into the last snapshot of points
          LatLng viewSnapshotLatLngs[] = null;
          // The tail saved from the previous batch goes first, so the new segment joins the old
          // one without a gap.
          AddressModel viewSnapshot[] = recentPoints;

          if (viewSnapshot != null) {
            viewSnapshotLatLngs = new LatLng[recentCount];
            for (int i = 0; i < recentCount; i++) {
              viewSnapshotLatLngs[i] = new LatLng(viewSnapshot[i].latitude, viewSnapshot[i].longitude);
            }
          }

          if (viewSnapshotLatLngs != null) {
            for (int i = 0; i < recentCount; i++) {
              pureRecents.add(viewSnapshotLatLngs[i]);
            }
          }

          for (int i = lastIndex; i < points.size(); i++) {
            // Smoothing runs at offsets 0, 3, 6 and so on from lastIndex, each time over the next
            // recentWindow points, before those points are read.
            if ((i - lastIndex) % recentWindow == 0) {
              smoothTrack(points, i, recentWindow);
            }

            LatLng l = new LatLng(points.get(i).latitude, points.get(i).longitude);
            pureRecents.add(l);
          }

          if (recentPoints == null) {
            recentPoints = new TrackPoint[recentCount];
          }
          // update tail points
          for (int i = recentCount; i > 0; i--) {
            recentPoints[recentCount - i] = points.get(points.size() - i);
          }

          if (tracking) {
            PolylineOptions po = new PolylineOptions();
            po.addAll(pureRecents);
            po.width((float) lineWidth);
            po.color(paceMaxColor);
            googleMap.addPolyline(po);
          } else {
            addDashedPolylineGoogle(googleMap, pureRecents);
          }
        } else {
          // AMap path: same joining and tail logic, plus one colour per point derived from the
          // pace since the previous point.
          ArrayList<com.amap.api.maps.model.LatLng> pureRecents =
              new ArrayList<com.amap.api.maps.model.LatLng>();

          com.amap.api.maps.model.LatLng viewSnapshotLatLngs[] = null;
          AddressModel viewSnapshot[] = recentPoints;

          if (viewSnapshot != null) {
            viewSnapshotLatLngs = new com.amap.api.maps.model.LatLng[recentCount];
            for (int i = 0; i < recentCount; i++) {
              viewSnapshotLatLngs[i] = new com.amap.api.maps.model.LatLng(
                  viewSnapshot[i].latitude,
                  viewSnapshot[i].longitude);
            }
          }

          if (viewSnapshotLatLngs != null) {
            for (int i = 0; i < recentCount; i++) {
              pureRecents.add(viewSnapshotLatLngs[i]);
            }
          }

          ArrayList<Integer> colors = new ArrayList<Integer>();

          // Starts from the last already-drawn point, so the first new point's colour reflects the
          // gap since the existing track.
          AddressModel lastLoc = null;
          if (lastIndex > 0) {
            lastLoc = points.get(lastIndex - 1);
            }

          for (int i = lastIndex; i < points.size(); i++) {
            if ((i - lastIndex) % recentWindow == 0) {
              smoothTrack(points, i, recentWindow);
            }

            AddressModel currentLoc = points.get(i);
            com.amap.api.maps.model.LatLng l = new com.amap.api.maps.model.LatLng(currentLoc.latitude,
                currentLoc.longitude);

            // paceMinColor is kept when there is no previous point, the distance is zero, or the
            // time difference is not positive.
            int color = paceMinColor;

            if (lastLoc != null) {
              float distance = GeoUtil.distance(currentLoc.latitude,
                  currentLoc.longitude, lastLoc.latitude, lastLoc.longitude);

              if (distance > 0) {
                // The computed duration is written back into the point object itself.
                currentLoc.duration = currentLoc.timeStamp - lastLoc.timeStamp;
                if (currentLoc.duration > 0) {
                  // Pace is 1000 times the time difference divided by the distance. Example: a gap
                  // of 5 over a distance of 20 gives 250, which paceToColor maps to a colour.
                  long pace = (long) (1000L * currentLoc.duration / distance);
                  color = paceToColor(pace);
                }
              }
            }

            colors.add(color);
            pureRecents.add(l);
            lastLoc = currentLoc;
          }

          if (recentPoints == null) {
            recentPoints = new TrackPoint[recentCount];
          }

          // update tail points
          for (int i = recentCount; i > 0; i--) {
            recentPoints[recentCount - i] = points.get(points.size() - i);
          }

          if (tracking) {
            addGradientPolyline(aMap, pureRecents, colors, lineWidth);
          } else {
            addDashedPolyline(aMap, pureRecents);
          }
        }

        // The next call draws from here; the tail points are also resent at the start of the next
        // segment.
        lastIndex = points.size();

        // update recent metrics
        updateMetrics();
      }

    });
  }

  /**
   * Pushes the shared totals into the bottom panel and the cloud main page. Distance always comes
   * from runDistance, so paused movement is left out.
   */
  private void updateMetrics() {

    int digits = 12;
    int fractional = 5;

    double dist = ClingCommonUtil.convertDistance(fractional, ImageCacheManager.getInstance().runDistance);

    final SpannableStringBuilder s = ClingCommonUtil.buildValueWithUnitSpannable(dist, -1, digits, null);
    totalDistance.setText(s);
    mainDistance.setText(s);
    mainDistanceAlt.setText(s);

    double paceMax = ImageCacheManager.getInstance().paceMax;
    double paceMin = ImageCacheManager.getInstance().paceMin;

    // Types 10 to 16 and 1001 show speed in km/h instead of pace; the same test switches the title
    // and icon in onCreate. 3600 divided by a pace gives km/h. Example: paceMax 240 shows a
    // max of 15.0.
    if (sportType >= 10 && sportType <= 16 || sportType == 1001) {
      double speedMax = 0;
      if (paceMax > 0) {
        speedMax = 3600D / paceMax; // km/h
      }

      double speedMin = 0;

      if (paceMin > 0) {
        speedMin = 3600D / paceMin;
      }



      double speed = 0; // km/h

      // currentPace is read under paceLock so the value shown is never caught halfway through an
      // update from handleRunSample.
      synchronized (paceLock) {
        if (currentPace > 0) {
          speed = 3600D / currentPace;
        }

        paceNum.setText(ClingCommonUtil.buildSpeedSpannable(speed, -1)); // KM/H
        mainPace.setText(ClingCommonUtil.buildSpeedSpannable(speed, -1));
        mainPaceAlt.setText(ClingCommonUtil.buildSpeedSpannable(speed, -1));
        LogUtil.debug(TAG, "speed: %.1f", speed);
      }

      String paceMaxStr = getResources().getString(R.string.mytrailstartv2_tracking_maxPace)
          + ClingCommonUtil.buildSpeedSpannable(speedMax, -1);
      paceMaxText.setText(paceMaxStr);

      String paceMinStr = getResources().getString(R.string.mytrailstartv2_tracking_minPace)
          + ClingCommonUtil.buildSpeedSpannable(speedMin, -1);
      paceMinText.setText(paceMinStr);
    } else { // min/km
      // Pace types display currentPace and the extremes through the distance-ratio formatters
      // instead of dividing them into speeds.
      synchronized (paceLock) {
        paceNum.setText(
            ClingCommonUtil.buildDistanceAltSpannable((double) currentPace, -1)); // min/km
        mainPace.setText(ClingCommonUtil.buildDistanceAltSpannable((double) currentPace, -1));
        mainPaceAlt.setText(ClingCommonUtil.buildDistanceAltSpannable((double) currentPace, -1));
      }

      String paceMaxStr = getResources().getString(R.string.mytrailstartv2_tracking_maxPace)
          + ClingCommonUtil.formatDistanceRatioAlt(paceMax);
      paceMaxText.setText(paceMaxStr);

      String paceMinStr = getResources().getString(R.string.mytrailstartv2_tracking_minPace)
          + ClingCommonUtil.formatDistanceRatioAlt(paceMin);
      paceMinText.setText(paceMinStr);
    }
  }

  /**
   * Zeroes the shared totals and drawing state at the start of every onCreate; when state is
   * restored, the Bundle values are written over these afterwards.
   */
  private void setOriginalValue() {

    LogUtil.debug(TAG, "setOriginalValue is in");

    lastIndex = 0;

    ImageCacheManager.getInstance().trailCalories = 0;
    ImageCacheManager.getInstance().runTime = 0;
    ImageCacheManager.getInstance().runDistance = 0;
    ImageCacheManager.getInstance().trailDistance = 0;
    ImageCacheManager.getInstance().paceMin = 0;
    ImageCacheManager.getInstance().paceMax = 0;

    lastLocation = null;

    recentPoints = null;
  }

  /**
   * Redraws the whole stored route for this session after a recreation; later updateTrack calls
   * then continue from the restored lastIndex.
   */
  private void restoreRoute() {
    ArrayList<TrackPoint> recents = database.getGpsInfoByLocal(localId);

    drawRoute(recents);
  }

  @Override
  protected void onMapViewCreated() {
  }

  /**
   * Both map views are looked up; the base class decides which one is used.
   */
  @Override
  protected void initViews() {
    aMapView = (MapView) findViewById(R.id.Mapv_mytrailstartv2_Track_Amap);
    googleMapView = (com.google.android.gms.maps.MapView) findViewById(R.id.Mapv_mytrailstartv2_Track_Gmap);
  }

  @Override
  protected void findNavigationBar() {
    navigationBar = (NavigationBarView) findViewById(R.id.NarBar_mytrailstartv2_nav);
    navigationBar.setNavTitle(R.string.mytrailstartv2_tracking_navTitle);
    if (ClingCommonUtil.isCloudVersion()) {
      navigationBar.setNavTitle(R.string.mytrailstartv2_tracking_CloudnavTitle);
    }
    navigationBar.showNavigationMenu(false);
    navigationBar.showBackButton(true);
    navigationBar.showNavigationMenu(true);
    if (ClingCommonUtil.isNavMenuEnabled()) {
      navigationBar.showRightImage(true);
      navigationBar.setNavRightImage(R.drawable.social_message_context_menu_3x);
      navigationBar.enableRightImage(true);
      navigationBar.setRightImageMargin(ClingCommonUtil.dpToPx(15));
    }
  }

  /**
   * In the cloud layout, back while the main page is hidden shows it again and hides the
   * navigation buttons instead of leaving. With the type picker visible or the main page already
   * shown, back goes to the base class.
   */
  @Override
  protected void onNavBackClicked() {
    if (ClingCommonUtil.isCloudVersion()) {
      if (typeSelectLayout.getVisibility() == View.VISIBLE) {
        LogUtil.debug(TAG, "cc");
      }
      else if (cloudMainPage.getVisibility() == View.GONE) {
        LogUtil.debug(TAG, "aa");
        cloudMainPage.setVisibility(View.VISIBLE);
        navigationBar.showBackButton(false);
        navigationBar.showNavigationMenu(false);
        return;
      } else {
        LogUtil.debug(TAG, "bb");
      }
    }
    super.onNavBackClicked();
  }

  /**
   * Receives the map screenshot. It saves it as PNG to the cache path that openSharePage later
   * passes on, and shows it over the live map. 100 ms later it captures the whole screen, blurs it
   * with radius 25 as the background, drops the waiting dialog and opens the share popup.
   */
  @Override
  protected void onScreenShot(Bitmap btm, int tag) {

    final Bitmap snapshotBitmap = btm;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // update UI here
        ImageView snapshot = (ImageView) findViewById(R.id.activity_mytrailstartv2_map_snapshot);

        ClingCommonUtil.saveBitmap(snapshotBitmap, Bitmap.CompressFormat.PNG, 90, ImageLoader.getCacheFilePath(
            VIEW_IMG_TAG_CACHE_SHOOT));

        snapshot.setImageBitmap(snapshotBitmap);
        snapshot.setVisibility(View.VISIBLE);

        // take a shot of current screen
        mainHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Bitmap shotmap = ClingCommonUtil.captureScreen(MyTrailStartV2Activity.this);
            Bitmap processedmap = BlurUtil.blur(MyTrailStartV2Activity.this, shotmap, 25);
            ImageView viewbg = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_blurBg);
            viewbg.setImageBitmap(processedmap);
            viewbg.setVisibility(View.VISIBLE);
            MyTrailStartV2Activity.this.dismissWaitingDialog();
            MyTrailStartV2Activity.this.showSharePopup();
          }
        }, 100);
      }
    });

  }

  /**
   * The sport type comes from the intent extra, then from stored preferences if the extra is
   * missing, and the cloud layout always forces 3. Totals and the pace estimator are reset before
   * any Bundle values are read, and setupViews must run before the listeners below because it
   * looks up the views they use.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    LogUtil.trace(TAG);

    SpeechUtil.init(this);
    Intent i = getIntent();
    if (i != null) {
      sportType = i.getIntExtra(BUNDLE_STRING_MAP_SPORT_TYPE_ID, -1);
    }

    if (sportType < 0) { // no input from intent
      sportType = ClingSharedPreferenceUtil.getInstance().getLastSportType();
    }

    if (ClingCommonUtil.isCloudVersion()) {
      sportType = 3;
    }

    mainHandler = new Handler();
    isGpsEnabled();

    PaceEstimator.reset();
    setOriginalValue();

    setupViews();

    // Holding the countdown ring starts stepping and lifting resets it; other actions are consumed
    // without sending a message.
    countDownProgress.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Message msg = null;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          LogUtil.debug(TAG, "RoundProgress ACTION_DOWN");
          msg = Message.obtain();
          msg.what = 2;
          msg.arg1 = 1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          LogUtil.debug(TAG, "RoundProgress ACTION_UP");
          msg = Message.obtain();
          msg.what = 2;
          msg.arg1 = 2;
        } else {
          return true;
        }

        progressHandler.sendMessage(msg);
        return true;
      }
    });

    // Same hold-to-confirm pattern as the countdown ring, with the stop icon and text switched to
    // the pressed look while held and back on release.
    stopProgress.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          LogUtil.debug(TAG, "RoundProgress ACTION_DOWN");
          Message msg = Message.obtain();
          msg.what = 1;
          msg.arg1 = 1;
          progressHandler.sendMessage(msg);
          stopIcon.setImageResource(R.drawable.weide_trail_start_stop_down_3x);
          stopText.setTextColor(getResources().getColor(R.color.red));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          LogUtil.debug(TAG, "RoundProgress ACTION_UP");
          Message msg = Message.obtain();
          msg.what = 1;
          msg.arg1 = 2;
          progressHandler.sendMessage(msg);
          stopIcon.setImageResource(R.drawable.weide_trail_start_stop_up_3x);
          stopText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        } else {
          return true;
        }

        return true;
      }
    });

    // The map icon hides the cloud main page and shows the map with the cloud bottom bar;
    // onNavBackClicked brings the page back.
    toMapIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClingCommonUtil.isCloudVersion()) {
          cloudMainPage.setVisibility(View.GONE);
          navigationBar.showNavigationMenu(true);
          navigationBar.showBackButton(true);
          cloudBottom.setVisibility(View.VISIBLE);
        }
      }
    });

    // Recreation with saved state: the countdown mask is skipped and the session continues with
    // its saved start, totals, pace, milestone and chronometer base.
    if (savedInstanceState != null) {

      viewMask.setVisibility(View.GONE);
      continueLayout.setVisibility(View.VISIBLE);

      tracking = savedInstanceState.getBoolean(keyTracking);
      // The -1 default divides to a localId of 0 in integer division, the same as no session.
      startTimeMillis = savedInstanceState.getLong(keyLocalId, -1);
      localId = startTimeMillis / 1000;

      this.sportType = savedInstanceState.getInt(keyLastTrailType, 0);
      lastIndex = savedInstanceState.getInt(keyLastIndex);

      currentPace = savedInstanceState.getLong(keyLastPace);
      sampleDistance = savedInstanceState.getFloat(keyLastTrackingDistance);

      ImageCacheManager.getInstance().runDistance = savedInstanceState.getFloat(keyLastDistance);
      ImageCacheManager.getInstance().paceMin =
          savedInstanceState.getLong(keyLastPaceMin, 0);
      ImageCacheManager.getInstance().paceMax =
          savedInstanceState.getLong(keyLastPaceMax, 0);
      ImageCacheManager.getInstance().runTime =
          savedInstanceState.getLong(keyRunTimeInterval, 0);
      ImageCacheManager.getInstance().trailCalories =
          savedInstanceState.getFloat(keyLastCalories, 0);

      milestoneIndex = savedInstanceState.getInt(keyLastTrackingIndex);
      chronoBase = savedInstanceState.getLong(keyChronoBaseTime);
      pausedElapsed = savedInstanceState.getLong(keyChronoPauseRange);

      // Saved indexes of 2000 or less become 0, so only a larger index keeps lastIndex above 0,
      // the condition onMapInitialized checks before redrawing the stored route.
      if (lastIndex <= 2000) {
        lastIndex = 0;
      }

      if (bottomChronometer == null) {
        bottomChronometer = (Chronometer) findViewById(R.id.Chronometer_mytrailstartv2_bottom_DataTimeNum);
      }

      if (mainPageChronometer == null) {
        mainPageChronometer = (Chronometer) findViewById(R.id.Chrmeter_mytrailstartv2_CloudMainPageTime);
      }

      if (cloudBottomChronometer == null) {
        cloudBottomChronometer = (Chronometer) findViewById(R.id.Chrmeter_mytrailstartv2_CloudBottomTime);
      }

      if (bottomChronometer == null || mainPageChronometer == null || cloudBottomChronometer == null) {
        // ignore, nothing to do
      } else {
        bottomChronometer.setBase(chronoBase);
        mainPageChronometer.setBase(chronoBase);
        cloudBottomChronometer.setBase(chronoBase);

        // The hour prefix is computed once from the elapsed time. Example: 2 hours elapsed gives "
        // 2" and the format " 2:%s".
        int h = (int) ((SystemClock.elapsedRealtime() - chronoBase) / 1000 / 3600);
        String hh = String.format(Locale.US, "%2d", h);

        bottomChronometer.setFormat(hh + ":%s");
        mainPageChronometer.setFormat("%s");
        cloudBottomChronometer.setFormat("%s");

        if (!tracking) {
          bottomChronometer.stop();
          mainPageChronometer.stop();
          cloudBottomChronometer.stop();
        } else {
          bottomChronometer.start();
          mainPageChronometer.start();
          cloudBottomChronometer.start();
        }
      }

      // The pause button is set to match the restored tracking state, in the same way
      // updatePauseState does.
      pauseIcon.setImageResource(!tracking ? R.drawable.trail_continue_icon_3x
                                           : R.drawable.trail_pause_icon_3x);
      pauseTitle.setText(getString(
          tracking ? R.string.mytrailstartv2_tracking_pause
                   : R.string.mytrailstartv2_tracking_continue));
      pauseLayout.setBackgroundResource(tracking ? R.drawable.corner_round_image_orangebg
                                                 : R.drawable.corner_round_image_greenbg);
    }

    // customize UI for speed based types
    if (sportType >= 10 && sportType
        <= 16 || sportType == 1001) {
      TextView PaceTitle = (TextView) findViewById(R.id.Txtv_mytrailstartv2_bottom_DataPaceTitle);
      ImageView PaceIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_bottom_DataPaceIcon);
      PaceTitle.setText(getString(R.string.Txtv_trailrecord_VelocityTitle));
      PaceIcon.setImageResource(R.drawable.mytrailrecorddetails_velocity_3x);
    }

    // The start panel appears only when no session is running, which means localId 0 on a fresh
    // start.
    showBeginExercise(localId <= 0);

    if (ClingCommonUtil.isCloudVersion()) {
      showTypeSelection(true);
    }

    initBeginExercise();
  }

  /**
   * Styles the start button for the cloud layout and wires it up. A click hides the start panel
   * and navigation buttons, shows the mask, and starts the five-second countdown; recording itself
   * begins in the timer's onFinish.
   */
  private void initBeginExercise() {
    final TextView BeginExercise =
        (TextView) findViewById(R.id.Txtv_Map_Sports_Selection_BeginExercise_BeginExercise);

    if (ClingCommonUtil.isCloudVersion()) {
      ViewGroup.LayoutParams layoutParams = BeginExercise.getLayoutParams();
      layoutParams.width = ClingCommonUtil.dpToPx(150);
      layoutParams.height = ClingCommonUtil.dpToPx(150);
      BeginExercise.setLayoutParams(layoutParams);
      BeginExercise.setText(R.string.Txtv_MyTrailStartV2_CloudStart);
      BeginExercise.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
      BeginExercise.setBackground(this.getResources().getDrawable(R.drawable.corner_75dp_solid_white_stoke_blue));
      BeginExercise.setTextSize(20);
      BeginExercise.setTextColor(this.getResources().getColor(R.color.tortavia_blue));
    }

    BeginExercise.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        showBeginExercise(false);

        if (ClingCommonUtil.isCloudVersion()) {
          showTypeSelection(false);
        }

        viewMask.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);

        navigationBar.showBackButton(false);
        navigationBar.showNavigationMenu(false);

        if (ClingCommonUtil.isCloudVersion()) {
          navigationBar.setNavTitle(ClingCommonUtil.getSportTypeNameRes(sportType));
        } else {
          navigationBar.setNavTitle(R.string.mytrailstartv2_tracking_CloudnavTitle_2);
        }

        createCountDownTimer();
        if (countDownTimer != null) {
          countDownTimer.start();
        }
      }
    });

    ImageView selectSportType =
        (ImageView) findViewById(R.id.Imgv_Map_Sports_Selection_BeginExercise_TypeSelect);
    selectSportType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Request code 1006 brings the chosen type back through onActivityResult.
        launchActivity(MapSportsTypeSelectionActivity.class, null, false, 1006);
      }
    });
  }

  private void showStartTime() {
    TextView timeText = (TextView) findViewById(R.id.txtv_mytrailstartv2_Tracktime_value);
    timeText.setText(
        "- " + String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(startTimeMillis),
            new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US))));
  }

  /**
   * Called from onCreate and again after a new sport type is picked. Each call refreshes the type
   * icon and label, looks up every view again and rebinds the same listeners.
   */
  private void setupViews() {
    ImageView selectSportType =
        (ImageView) findViewById(R.id.Imgv_Map_Sports_Selection_BeginExercise_TypeSelect);
    selectSportType.setImageResource(ClingCommonUtil.getSportWhiteIconRes(sportType));

    TextView sportText = (TextView) findViewById(R.id.txtv_mytrailstartv2_Tracktype_value);
    ImageView sportImage = (ImageView) findViewById(R.id.imgv_mytrailstartv2_Tracktype_icon);
    sportText.setText(getResources().getString(ClingCommonUtil.getSportTypeNameRes(sportType)));
    sportImage.setImageResource(ClingCommonUtil.getSportTypeIconRes(sportType));

    RelativeLayout sportRLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_Tracktype);

    // The cloud layout uses its own type picker, so the start panel's type icon and the type row
    // are hidden.
    if (ClingCommonUtil.isCloudVersion()) {
      // ignore sport type
      selectSportType.setVisibility(View.GONE);
      sportRLayout.setVisibility(View.GONE);
    }

    viewMask = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_viewMask);
    viewMaskCountDown = (TextView) findViewById(R.id.txtv_mytrailstartv2_viewMask_timeCountDown);
    continueLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_continue);
    totalDistance = (TextView) findViewById(R.id.txtv_mytrailstartv2_bottom_totalDis_value);
    paceNum = (TextView) findViewById(R.id.Txtv_mytrailstartv2_bottom_DataPaceNum);
    paceMinText = (TextView) findViewById(R.id.txtv_mytrailstartv2_bottom_paceMin);
    paceMaxText = (TextView) findViewById(R.id.txtv_mytrailstartv2_bottom_paceMax);
    lockScreenLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_lockScreen);
    pauseLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_pause);
    stopLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_stop);
    pauseIcon = (ImageView) findViewById(R.id.imgv_mytrailstartv2_bottom_pause_icon);
    pauseTitle = (TextView) findViewById(R.id.txtv_mytrailstartv2_bottom_pause_title);
    unlockLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_bottom_unlock);

    lockScreenLayout.setOnClickListener(mainClickListener);
    pauseLayout.setOnClickListener(mainClickListener);
    stopLayout.setOnClickListener(mainClickListener);

    bottomChronometer = (Chronometer) findViewById(R.id.Chronometer_mytrailstartv2_bottom_DataTimeNum);

    countDownProgress = (RoundProgressBar) findViewById(R.id.Rpgsbar_mytrailstartv2_CloudMainPageCountDownProgress);
    stopProgress = (RoundProgressBar) findViewById(R.id.Rpgsbar_mytrailstartv2_CloudMainPageStop);
    stopIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudMainPageStop);
    stopText = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPageStop);

    mainPageChronometer = (Chronometer) findViewById(R.id.Chrmeter_mytrailstartv2_CloudMainPageTime);
    cloudBottomChronometer = (Chronometer) findViewById(R.id.Chrmeter_mytrailstartv2_CloudBottomTime);
    cloudMainPage = (ConstraintLayout) findViewById(R.id.Clay_mytrailstartv2_CloudMainPage);
    mainDistance = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPageDistance);
    mainPace = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPagePace);
    mainCal = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPageCal);
    mainDistanceAlt = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPageDistance);
    mainPaceAlt = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPagePace);
    mainCalAlt = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPageCal);
    toMapIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudMainPageToMap);
    lockIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudMainPageLock);
    mainPauseText = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPagePause);
    mainContinueText = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudMainPageContinue);
    pauseLockLayout = (ConstraintLayout) findViewById(R.id.Clay_mytrailstartv2_CloudMainPagePauseLockToMap);
    continueStopLayout = (ConstraintLayout) findViewById(R.id.Clay_mytrailstartv2_CloudMainPageContinueStop);
    mainUnlockLayout = (ConstraintLayout) findViewById(R.id.Clay_mytrailstartv2_CloudMainPageUnlock);
    cloudBottom = (ConstraintLayout) findViewById(R.id.Clay_mytrailstartv2_CloudBottom);
    // play types selection
    typeSelectLayout = (LinearLayout) findViewById(R.id.Llay_mytrailstartv2_CloudTypeSelect);
    typeRunLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_CloudTypeRun);
    typeCyclingLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_CloudTypeCycling);
    typeMountainLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_CloudTypeMountain);
    typeOtherLayout = (RelativeLayout) findViewById(R.id.Rlay_mytrailstartv2_CloudTypeOther);
    runIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudTypeRunIcon);
    cyclingIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudTypeCyclingIcon);
    mountainIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudTypeMountainIcon);
    otherIcon = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_CloudTypeOtherIcon);
    runTitle = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudTypeRunTitle);
    cyclingTitle = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudTypeCyclingTitle);
    mountainTitle = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudTypeMountainTitle);
    otherTitle = (TextView) findViewById(R.id.Txtv_mytrailstartv2_CloudTypeOtherTitle);
    // end of play types selection


    lockIcon.setOnClickListener(mainClickListener);
    mainPauseText.setOnClickListener(mainClickListener);
    mainContinueText.setOnClickListener(mainClickListener);
    // play types selection
    typeRunLayout.setOnClickListener(typeClickListener);
    typeCyclingLayout.setOnClickListener(typeClickListener);
    typeMountainLayout.setOnClickListener(typeClickListener);
    typeOtherLayout.setOnClickListener(typeClickListener);
    // end of play types selection

  }

  private void resetTypeSelection() {
    // play types selection
    runIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_trail_start_run_inactive_3x));
    cyclingIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_trail_start_cycling_inactive_3x));
    mountainIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_trail_start_mountain_inactive_3x));
    otherIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_trail_start_others_inactive_3x));
    runTitle.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
    cyclingTitle.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
    mountainTitle.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
    otherTitle.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
    // end of play types selection
  }

  /**
   * Builds a 5000 ms timer ticking every 1000 ms. The seconds left are truncated and shown minus
   * one. Example: 4999 ms left gives 4 and shows and speaks 3; 1 second left shows GO with the
   * start speech, and 0 shows nothing.
   */
  private void createCountDownTimer() {
    if (ClingCommonUtil.isCloudVersion()) {
      viewMask.setBackgroundColor(Color.WHITE);
      viewMaskCountDown.setTextColor(getResources().getColor(R.color.tortavia_blue));
    }
    countDownTimer = new CountDownTimer(5000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        long duration = millisUntilFinished / 1000;

        if (duration > 0) {
          String timeSeq = "GO";
          float scale = 2.0f;

          if (duration >= 2) {
            timeSeq = String.valueOf(duration - 1);
            scale = 3.0f;
            SpeechUtil.speak(timeSeq);
          } else {
            SpeechUtil.speak(getString(R.string.Txtv_MyTrailStart_Speech_Start_Running));
          }

          LogUtil.debug(TAG, "timer on tick " + timeSeq + ", millisUntilFinished: "
              + millisUntilFinished);
          viewMaskCountDown.setText(timeSeq);
          ViewAnimator.fadeAndScaleSimple(viewMaskCountDown, true, 800, scale, null);
        }
      }

      @Override
      public void onFinish() {
        updateMetrics();
        viewMask.setVisibility(View.GONE);

        continueLayout.setVisibility(View.VISIBLE);
        if (ClingCommonUtil.isCloudVersion()) {
          cloudMainPage.setVisibility(View.VISIBLE);
        }
        tracking = true;

        startTimeMillis = TimeUtils.nowMillis();
        localId = startTimeMillis / 1000;

        showStartTime();
        if (locationService != null) {
          // Parameters are reset before the new id and type are set, and tracking is switched on
          // last.
          locationService.resetMapTrackParams();
          locationService.setMapTrackingLocalId(localId);
          locationService.setMapTrackType(sportType);
          locationService.setMapTrackingStarted(true);
        }

        chronoBase = SystemClock.elapsedRealtime();

        bottomChronometer.setBase(chronoBase);
        mainPageChronometer.setBase(chronoBase);
        cloudBottomChronometer.setBase(chronoBase);

        // The base was just set, so h is 0 here and the bottom format becomes " 0:%s".
        int h = (int) ((SystemClock.elapsedRealtime() - chronoBase) / 1000 / 3600);
        String hh = String.format(Locale.US, "%2d", h);

        bottomChronometer.setFormat(hh + ":%s");
        bottomChronometer.start();
        mainPageChronometer.setFormat("%s");
        mainPageChronometer.start();
        cloudBottomChronometer.setFormat("%s");
        cloudBottomChronometer.start();
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clears any waiting dialog left over from the screenshot or upload when the activity returns
    // to the front.
    dismissWaitingDialog();
  }

  /**
   * The service stops tracking and loses its callback before teardown, and the countdown is
   * cancelled so its onFinish cannot start a session on a destroyed activity.
   */
  @Override
  protected void onDestroy() {
    if (locationService != null) {
      locationService.setMapTrackingStarted(false);
      locationService.setmLocationCallBack(null); // stop current updates
    }

    SpeechUtil.release();

    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves exactly the fields onCreate reads back; runDistance and trailCalories go in as floats,
    // the pace extremes and run time as longs.
    super.onSaveInstanceState(outState);

    outState.putBoolean(keyTracking, tracking);
    outState.putLong(keyLocalId, startTimeMillis);
    outState.putInt(keyLastIndex, lastIndex);
    outState.putInt(keyLastTrailType, sportType);

    outState.putLong(keyLastPace, currentPace);

    outState.putFloat(keyLastDistance, ImageCacheManager.getInstance().runDistance);
    outState.putFloat(keyLastCalories, ImageCacheManager.getInstance().trailCalories);
    outState.putLong(keyLastPaceMin, ImageCacheManager.getInstance().paceMin);
    outState.putLong(keyLastPaceMax, ImageCacheManager.getInstance().paceMax);
    outState.putLong(keyRunTimeInterval, ImageCacheManager.getInstance().runTime);

    outState.putInt(keyLastTrackingIndex, milestoneIndex);
    outState.putFloat(keyLastTrackingDistance, sampleDistance);

    outState.putLong(keyChronoPauseRange, pausedElapsed);
    outState.putLong(keyChronoBaseTime, chronoBase);

    LogUtil.debug(TAG, "onSaveInstanceState entered, outState=" + outState);
  }

  /**
   * True between an ACTION_DOWN on the unlock icon and the release or resting timeout.
   */
  private boolean touchOnBlock = false;

  private void showTypeSelection(boolean boolOn) {
    int visibility = boolOn ? View.VISIBLE : View.GONE;
    typeSelectLayout.setVisibility(visibility);
  }

  /**
   * Toggles between the live bottom panel and the start panel; the cloud layout also fixes the
   * start panel's height to 150 dp.
   */
  private void showBeginExercise(boolean show) {
    View bottomPanel = findViewById(R.id.Rlay_mytrailstartv2_bottom);
    View beginGroup = findViewById(R.id.Rlay_Map_Sport_Begin_Excercise_Grp);

    if (ClingCommonUtil.isCloudVersion()) {
      ViewGroup.LayoutParams layoutParams = beginGroup.getLayoutParams();

      layoutParams.height = ClingCommonUtil.dpToPx(150);
      beginGroup.setLayoutParams(layoutParams);
    }

    if (show) {
      bottomPanel.setVisibility(View.GONE);
      beginGroup.setVisibility(View.VISIBLE);
    } else {
      bottomPanel.setVisibility(View.VISIBLE);
      beginGroup.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the post page with the server gps id and the path of the screenshot saved in
   * onScreenShot; does nothing when the id is not positive. A successful post finishes this
   * activity through onActivityResult.
   */
  private void openSharePage(int gpsid) {
    if (gpsid > 0) {
      String fileName = ImageLoader.getCacheFilePath(VIEW_IMG_TAG_CACHE_SHOOT);
      Bundle bundle = new Bundle();
      bundle.putInt("PostOriginType", 3);
      bundle.putLong("maptrail_gpsid", gpsid);

      // An image_snapshot has been saved after we hit the share button
      bundle.putString("maptrail_screenshot_savepath", fileName);
      Intent intent = new Intent();
      intent.setClass(this, PostActivity.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 1000);
    }
  }

  /**
   * Returns early while a popup is already showing, so a repeated stop confirmation does not stack
   * popups. The popup is neither focusable nor closed by outside touches, so it stays until one of
   * its buttons is pressed.
   */
  private void showSharePopup() {
    if (this.sharePopup != null && this.sharePopup.isShowing()) {
      return;
    }

    View view = LayoutInflater.from(this).inflate(R.layout.popwindow_share, null);

    this.sharePopup  = new PopupWindow(view,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    this.sharePopup.setAnimationStyle(R.style.ActionSheetDialogAnimation);
    this.sharePopup.setFocusable(false);
    this.sharePopup.setOutsideTouchable(false);

    RelativeLayout saveButton = (RelativeLayout) view.findViewById(R.id.Rlay_popwindow_share_save);
    RelativeLayout shareButton = (RelativeLayout) view.findViewById(R.id.Rlay_popwindow_share_share);
    TextView cancelButton = (TextView) view.findViewById(R.id.txtv_popwindow_share_cancel);
    View seperateLine = view.findViewById(R.id.View_popwindow_seperateLine);

    // The cloud layout offers only save and cancel.
    if (ClingCommonUtil.isCloudVersion()) {
      shareButton.setVisibility(View.GONE);
      seperateLine.setVisibility(View.GONE);
    }

    saveButton.setOnClickListener(shareClickListener);
    shareButton.setOnClickListener(shareClickListener);
    cancelButton.setOnClickListener(shareClickListener);

    this.sharePopup.showAtLocation(stopLayout, Gravity.BOTTOM, 0, 20);
  }

  /**
   * Save and share both stop location tracking and start the upload; save closes at once, while
   * share waits on the upload chain. Cancel restarts the chronometers if tracking. Share and
   * cancel both end by hiding the snapshot and blurred background again.
   */
  private View.OnClickListener shareClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      int id = v.getId();

      boolean cancel = true;
      switch (id) {
        case R.id.Rlay_popwindow_share_save:
        case R.id.Rlay_popwindow_share_share: {
          //stop the service which is tracking back the location;
          ClingCommonUtil.stopLocationService(locationService);
          locationService.setMapTrackingStarted(false);

          if (id == R.id.Rlay_popwindow_share_share) {
            showDefaultWaitingDialog();

            uploadAfterShare = true;
          }
          // Called while localId and the stored points still describe this session; tracking is
          // turned off only afterwards.
          uploadTrack();
          tracking = false;
          lastLocation = null;

          if (id != R.id.Rlay_popwindow_share_share) {
            finishWithResultOk();
          } else {
            // Without a network only a toast is shown; the upload call has already been made.
            if (!ClingCommonUtil.isNetworkAvailable()) {
              showToast(R.string.Text_network_failed);
            }
            cancel = false;
          }
          break;
        }
        default:
          if (tracking) {
            bottomChronometer.start();
            mainPageChronometer.start();
            cloudBottomChronometer.start();
          }
          cancel = false;
          break;
      }

      MyTrailStartV2Activity.this.sharePopup.dismiss();

      if (!cancel) {
        showShareSnapshot(cancel);
      }
    }
  };

  private void onStopClicked() {
    showShareSnapshot(true);
  }

  /**
   * true shows the waiting dialog and requests a screenshot, which continues in onScreenShot, and
   * disables back and stop. false removes the snapshot images and re-enables both.
   */
  private void showShareSnapshot(boolean flag) {
    if (flag) {
      showDefaultWaitingDialog();
      takeScreenShot();
    } else {
      ImageView viewbg = (ImageView) findViewById(R.id.Imgv_mytrailstartv2_blurBg);
      ImageView snapshot = (ImageView) findViewById(R.id.activity_mytrailstartv2_map_snapshot);
      snapshot.setVisibility(View.GONE);
      viewbg.setVisibility(View.GONE);
    }

    navigationBar.showBackButton(!flag);
    stopLayout.setEnabled(!flag);
  }

  /**
   * Sends the session's stored points with the user id, localId and the current time in seconds.
   * With fewer than two points, or no movement at all including paused distance, it shows a no-GPS
   * toast and closes without uploading.
   */
  private void uploadTrack() {
    long now = TimeUtils.nowSeconds();
    // look for this entry within the local db and upload

    ArrayList<TrackPoint> active = database.getGpsInfoByLocal(localId);
    // check if GPS searching failed altogether
    if (active.size() <= 1 || ImageCacheManager.getInstance().trailDistance <= 0) {
      dismissWaitingDialog();

      showToast(R.string.Text_MyTrailStart_NoGPSInfo);
      finishWithResultOk();
      return;
    }

    ArrayList<long[]> remSource = new ArrayList<long[]>();
    // The count of records not yet uploaded feeds only the debug toast.
    int total = TrailRecordDao.loadUnuploadedRecords(remSource).size();

    int pending = remSource.size();

    String toast = String.format("total:%d,Upload:%d", total, pending);
    dbgToast(toast);

    if (networkRequester != null) {
      UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
      networkRequester.uploadGpsInfo(userProfile.userId, localId, now, active, uploadListener);
    } else {
      showToast(R.string.Text_network_failed);
      cancelAndFinish();
    }
  }

  private void onStopConfirmed() {
    showSharePopup();
  }

  /**
   * Hides all three cloud main-page overlays so a caller can then show exactly one.
   */
  private void hideCloudOverlays() {
    pauseLockLayout.setVisibility(View.GONE);
    continueStopLayout.setVisibility(View.GONE);
    mainUnlockLayout.setVisibility(View.GONE);
  }

  /**
   * flag true means paused: the chronometers stop and the elapsed time is captured. false moves
   * the base forward so the paused span is not counted, then restarts all three.
   */
  private void updatePauseState(boolean flag) {
    pauseIcon.setImageResource(flag ? R.drawable.trail_continue_icon_3x
                                    : R.drawable.trail_pause_icon_3x);
    pauseTitle.setText(getString(
        !flag ? R.string.mytrailstartv2_tracking_pause
              : R.string.mytrailstartv2_tracking_continue));
    pauseLayout.setBackgroundResource(!flag ? R.drawable.corner_round_image_orangebg
                                            : R.drawable.corner_round_image_greenbg);

    if (flag) {
      bottomChronometer.stop();
      mainPageChronometer.stop();
      cloudBottomChronometer.stop();
      pausedElapsed = SystemClock.elapsedRealtime() - chronoBase;
    } else {
      // shift the base so the paused range is not counted
      chronoBase = SystemClock.elapsedRealtime() - pausedElapsed;
      bottomChronometer.setBase(chronoBase);
      bottomChronometer.start();
      mainPageChronometer.setBase(chronoBase);
      mainPageChronometer.start();
      cloudBottomChronometer.setBase(chronoBase);
      cloudBottomChronometer.start();
    }
  }

  @Override
  protected void goBack() {
    // localId is the start time in seconds; only leave while no track has been started
    if (ClingCommonUtil.isCloudVersion() ? localId < 1388505600L : localId < 1388505600L) {
      super.goBack();
    }
  }

  @Override
  protected void setActivityContentLayout() {
    setContentView(R.layout.activity_mytrailstartv2);
  }

  @Override
  protected void onMapCreated() {
  }

  /**
   * Connects the location callback and sport type to the service. When a session already exists
   * after recreation, the service resumes tracking it under the same localId.
   */
  @Override
  protected void onMapInitialized() {
    if (locationService != null) {
      locationService.setmLocationCallBack(this.locationCallback);
      locationService.setMapTrackType(sportType);
      if (localId > 0) {
        locationService.setMapTrackingLocalId(localId);
        locationService.setMapTrackingStarted(true);
      }

      boolean boolOn = ClingCommonUtil.isLocationEnabled();
      ClingCommonUtil.setLocationEnabled(locationService, boolOn);
    }

    // AMap gets the location service as its location source; the Google map shows its own location
    // layer and has scroll, zoom and indoor-level controls turned off.
    if (!ClingCommonUtil.refreshGoogleMapFlag()) {
      locationService.startAmapLocation();
      aMap.setLocationSource(locationService);
      aMap.setMyLocationEnabled(true);
      aMap.setMyLocationType(1);
    } else {
      googleMap.setMyLocationEnabled(true);
      googleMap.getUiSettings().setScrollGesturesEnabled(false);
      googleMap.getUiSettings().setZoomGesturesEnabled(false);
      googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    }

    addWorldMask();

    if (lastIndex > 0) { // previous activity was recreated, restore the previous record
      updateMetrics();
      restoreRoute();

      dbgToast("restore from page crashed");
    }
  }

}
