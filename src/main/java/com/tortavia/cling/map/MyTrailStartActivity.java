/*
 * Records one timed GPS trail: the user enters hours and minutes, presses start, and location
 * fixes are then turned into stored track points, running totals and a map line drawn on either an
 * AMap or a Google map. Each fix from the location callback is handled by handleLocation on an
 * AsyncTask worker; it writes points to ClingDatabase, keeps distance, moving time and calories in
 * the shared ImageCacheManager instance, and posts map and stats refreshes to the UI thread.
 * Stopping, backing out while tracking, or a fix that arrives after the set time opens a popup;
 * confirming saves an ActivityRecord through TrailRecordDao and then calls data/gps/set followed
 * by data/addtrail. The tracking state is written to the instance Bundle and read back in
 * onCreate, and the route is redrawn in onMapInitialized.
 */
package com.tortavia.cling.map;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.RefreshablePagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.RunSample;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingMapBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Map trail activity.
 */

@Deprecated
public class MyTrailStartActivity extends ClingMapBaseActivity{

    private final String logTag = MyTrailStartActivity.class.getSimpleName();

    /**
     * Index of the map page in pageViews and the pager; layoutIds inflates its layout first, so
     * index 0 is the map page.
     */
    public static final int ViewPageTrackMap = 0;
    /**
     * Index of the statistics page; refreshStatsView and selectPage choose what to fill based on
     * this value or ViewPageTrackMap.
     */
    public static final int ViewPageDataShow = 1;

    private Bundle savedState = null;

    /**
     * Intent extra key read in onCreate to get the sport type; 0 is used when the extra is
     * missing.
     */
    public static final String BUNDLE_STRING_MAP_SPORT_TYPE_ID = "com.tortavia.cling.map.MyTrailStartActivity.BUNDLE_STRING_MAP_SPORT_TYPE_ID";

    int sportType = 0;

    /**
     * When true, the Google map object is used for location display and drawing; when false, the
     * AMap object and its location source are used.
     */
    private boolean useAmapMap = ClingCommonUtil.refreshGoogleMapFlag();

    private boolean softInputSet = false;
    /**
     * Set once the configured duration has passed; it keeps the popup's cancel choice disabled and
     * makes the data page show timeSetSeconds as the elapsed time.
     */
    private boolean timeOut = false;
    /**
     * True when the current track has more than one stored point, as counted when the popup opens;
     * it picks the popup hint text.
     */
    private boolean hasGpsPoints = false;

    /**
     * Start of the current track in seconds, taken from TimeUtils.currentSeconds on start; it is
     * the key for stored GPS rows and also becomes the record's gpsId and startTime.
     */
    private long localId=0;
    /**
     * Id returned by data/gps/set; it replaces localId on the stored GPS rows and the trail
     * record, and it is sent with data/addtrail.
     */
    private int serverGpsId = 0;
    /**
     * Record bounds in seconds, set when the user confirms the popup; startTime is also the key
     * later used to update or delete the trail record.
     */
    private long startTime=0,endTime=0;
    private TrackCountDownTimer countDownTimer=null;
    /**
     * Number of rows in the track's stored point list that are already drawn; redraws start from
     * this index, and each redraw moves it to the list's size.
     */
    private int lastPointIndex = 0;
    private UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
    private List<View> pageViews = null;
    private RefreshablePagerAdapter pagerAdapter = null;
    private int viewPagerIndex = 0;
    private ClingDatabase trackDb = ClingDatabase.getInstance();
    private ClingViewPager viewPager=null;
    //------------TrackMap Page-------------
    private RelativeLayout timePanel =null;
    private Button startStopButton=null;
    private TextView distanceText=null;
    private TextView timeIntervalText = null;
    private TextView timePanelTitle = null;
    private EditText hourEdit=null,minuteEdit=null;
    private ImageView navRightImage =null,blackMaskImage = null;
    private RelativeLayout recordDetailPanel = null;
    private TextView recordTotalDistanceText=null;
    private TextView recordCalText=null;
    private TextView recordTimeText=null;
    private TextView recordPaceText=null;

    //-------------Data Show Page----------------
    private Button dataStopButton=null;
    private TextView dataDistanceText=null;
    private TextView dataCalText=null;
    private TextView dataTimeText=null;
    private TextView dataPaceText=null;
    private ImageView dataNavBackImage=null;

    //------------Pop-up Window-----------------
    PopupWindow popupWindow=null;
    TextView popupOkText=null;
    TextView popupCancelText=null;
    TextView popupHintText = null;


    /**
     * Tracking length in seconds from getTimeSetSeconds; trackStartTimestamp plus this value is
     * the moment when a fix ends the track.
     */
    private long timeSetSeconds = 0;

    /**
     * When true, applyTrackMapPage changes nothing and onMapInitialized turns off the AMap
     * my-location layer.
     */
    private boolean mapDisabled = false;

    /**
     * Bounding box of accepted fixes, updated in handleLocation; the minimums start at 180 and the
     * maximums at 0.
     */
    private double minLatitude = 180, maxLatitude = 0;
    private double  maxLongitude = 0,minLongitude = 180;
    /**
     * Millisecond times that frame the current segment; lastTimestamp is 0 until the first segment
     * starts and is then moved forward after each one.
     */
    private long lastTimestamp = 0, currentTimestamp = 0;

    private final double accuracyLimit = 20.0; // gps accuracy limit on collecting points, in meters
    private boolean isTracking = false;
    private Location lastLocation = null;
    /**
     * Last two points drawn, kept so the next polyline starts with them and joins the previous
     * line; null until the first redraw and cleared by resetTrackState.
     */
    private AddressModel recentSamples[] = null;
    private final int sampleCount = 2;
    /**
     * Milliseconds per metre of the last moving segment; it is written on the worker thread and
     * read on the UI thread inside synchronized blocks.
     */
    private Long lastPace = 0L;


    /**
     * Bundle keys used by onSaveInstanceState and read back by onCreate; the two sets must stay
     * the same.
     */
    private final String keyIsTracking = "isMapViewTracking";
    private final String keyLocalId = "localID";
    private final String keyRemainMinute = "remainMinute";
    private final String keyTimeSet = "timeSet";
    private final String keyStartTimestamp = "startTimestamp";
    private final String keyLastIndex = "lastIndex";
    private final String keyViewPagerIndex = "viewPagerIndex";
    private final String keyLastDistance = "lastDistance";
    private final String keyLastPace = "lastPace";
    private final String keyTotalCalories = "totalCalories";


    /**
     * calculate kcal burned
     */
    static float estimateCalories(long timeStart, long timeStop, float distMeters){
        float cals=0;
        // The difference is divided as a long, so whole seconds remain; under 1000 ms gives 0
        // seconds and a result of 0 whatever the band.
        float elapsedSeconds = (timeStop-timeStart)/1000;
        float speedMpS = distMeters/elapsedSeconds;
        // Speed in metres per second picks a per-minute rate: under 0.1 gives 1, up to about 1.11
        // (4 km/h) gives 4, up to about 2.22 (8 km/h) gives 9, under 2.5 (9 km/h) gives 11, and
        // anything faster gives 12.
        if ( speedMpS < 0.1f ) // stand still
            cals = 1f;
        else if ( speedMpS >= 0.1f && speedMpS <= 1.1111112f ) // under 4kph
            cals = 4f;
        else if ( speedMpS > 1.1111112f && speedMpS <= 2.2222223f ) // under 8kph
            cals = 9f;
        else if ( speedMpS > 2.2222223f && speedMpS < 2.5f ) // under 9kph
            cals = 11f;
        else // greater then 9kph
            cals = 12f;

        // Rate per minute is scaled by the elapsed time: 60000 ms over 100 m is 60 s at about 1.67
        // m/s, band 9, so 60 * 9 / 60 = 9 kcal.
        cals = elapsedSeconds * cals / 60f;
        return cals;
    }

    /**
     * Runs on an AsyncTask worker for each fix. Fixes are ignored unless tracking is on and the
     * reported accuracy is between 0 and accuracyLimit metres. An accepted fix extends distance,
     * moving time, pace and calories from the previous accepted fix, stores a TrackPoint, checks
     * for time-out and, once at least five stored points are new, posts a redraw of the line and
     * stats to the UI thread.
     */
    private void handleLocation(Location location, int sourceType) {
        if ( isTracking ) {
            LogUtil.debug(logTag, "Accuracy is " + location.getAccuracy());
            // we have new location, store it in database only if accuracy is sufficient
            if (location.hasAccuracy() && location.getAccuracy() < accuracyLimit && location.getAccuracy() > 0) {
                // stats
                ImageCacheManager stats = ImageCacheManager.getInstance();
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                // Widens the bounding box with each accepted fix, including the first fix of a
                // track.
                if (location.getLatitude() < minLatitude)
                    minLatitude = lat;
                if (lat > maxLatitude)
                    maxLatitude = lat;

                if (lon < minLongitude)
                    minLongitude = lon;
                if (lon > maxLongitude)
                    maxLongitude = lon;

                // calculate distance
                if (lastLocation != null) {
                    // Reached only when an earlier accepted fix exists; the first accepted fix
                    // after a start or stop only becomes lastLocation, so no point is stored and
                    // no stats change for it.
                    float fDistance = GeoUtil.distance(lastLocation.getLatitude(),
                    lastLocation.getLongitude(), lat, lon);
                    LogUtil.debug(logTag, "fDistance is " + fDistance);

                    // trailDistance adds each accepted segment, moving or not. This total is
                    // shown and saved as record.distance.
                    stats.trailDistance += fDistance;

                    currentTimestamp = TimeUtils.currentMillis(); // current time
                    // For the first segment lastTimestamp is 0, so the segment is taken to start
                    // at the track start (localId seconds times 1000).
                    if (lastTimestamp <= 0) // start from the track start time
                        lastTimestamp = localId * 1000;

                    // runDistance and runTime grow only for segments judged as
                    // moving, so pace leaves out standing time.
                    if (isMoving(location, lastTimestamp, currentTimestamp, fDistance) ) {
                        // calculate pace
                        stats.runDistance += fDistance;
                        stats.runTime += ((currentTimestamp-lastTimestamp));
                        if ( fDistance > 0 ) {
                            synchronized (lastPace) {
                                // Pace is milliseconds per metre for this segment: 10000 ms over
                                // 25 m gives 400. It is left unchanged for zero-length segments so
                                // no division by zero happens.
                                lastPace = (long) ((currentTimestamp - lastTimestamp) / fDistance);
                            }
                        }
                    }

                    // calculate calories
                    float cals =  estimateCalories(lastTimestamp, currentTimestamp, fDistance);
                    // Calories are added for every segment, moving or not, based on the speed band
                    // estimateCalories chooses for that segment.
                    totalCalories += cals;
                    stats.trailCalories = totalCalories;

                    // Moving the window start here makes the next segment cover only the time
                    // since this fix.
                    lastTimestamp = currentTimestamp;

                    // create a point
                    TrackPoint point = new TrackPoint();
                    point.latitude = lat;
                    point.longitude = lon;
                    // The stored point gets its own current-time reading, taken after the segment
                    // end time above.
                    point.timeStamp = TimeUtils.currentMillis();
                    point.distance = fDistance; // delta distance since last point
                    point.gpsType = sourceType;

                    // store the point into local database
                    trackDb.saveGpsRecord(-1, localId, point);

                    // check if track ended -- time out
                    long trackStartTimeStamp = trackStartTimestamp; // seconds
                    // Both sides are in seconds: trackStartTimestamp is a copy of localId and
                    // timeSetSeconds is the length the user set.
                    long currTime = TimeUtils.currentSeconds(); // seconds
                    if ( currTime > (trackStartTimeStamp + this.timeSetSeconds ) ) {
                        // Turning tracking off stops later fixes from being handled, and clearing
                        // lastLocation keeps the next track from linking to this fix; the point
                        // just saved is still part of the track.
                        isTracking = false;
                        timeOut = true;
                        lastLocation = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshStatsView(); // refresh stats view for final values
                                // show the dialog letting user to save record or discard
                                showStartDialog();
                            }
                        });
                        // Returning skips the redraw and keeps this fix from becoming
                        // lastLocation.
                        return;
                    }

                    // get a list from local DB
                    final ArrayList<AddressModel> gpsList = (ArrayList<AddressModel>) GeoUtil.cast((Object) trackDb.getGpsInfoInRange(trackStartTimeStamp, currTime));

                    // Reads every point stored between the track start and now and redraws only
                    // when at least five are new since lastPointIndex; since lastPointIndex is not
                    // negative, the list then has at least five entries, which the last-two copy
                    // below needs.
                    if (gpsList.size() - lastPointIndex >= 5) { //refresh if there are at least 5 new points
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In this branch the AMap map is used with one colour per point;
                                // the other branch draws a one-colour Google polyline.
                                if ( !useAmapMap ) {
                                    ArrayList<com.amap.api.maps.model.LatLng> googlePoints = new ArrayList<com.amap.api.maps.model.LatLng>();

                                    // process latest few points
                                    com.amap.api.maps.model.LatLng[] latests = null;
                                    // Starts the new line segment with the last two points of the
                                    // previous redraw so the new line meets the old one.
                                    if (recentSamples != null) {
                                        latests = new com.amap.api.maps.model.LatLng[2];
                                        for(int i = 0; i < 2; ++i)
                                            latests[i] = new com.amap.api.maps.model.LatLng(recentSamples[i].latitude, recentSamples[i].longitude);
                                    }

                                    if (latests != null) {
                                        for (int i = 0; i < 2; ++i) {
                                            googlePoints.add(latests[i]);
                                        }
                                    }

                                    int trackColor;
                                    ArrayList<Integer> colors = new ArrayList<Integer>();
                                    float dist;
                                    AddressModel latest = null; // the most recent point

                                    // Point before the first new one, used to get the distance and
                                    // time gap for the first new point's colour; on the first
                                    // redraw there is none and the default colour is used.
                                    if (lastPointIndex > 0) latest = gpsList.get(lastPointIndex - 1);

                                    com.amap.api.maps.model.LatLng googlePoint;

                                    for (int i = lastPointIndex; i < gpsList.size(); ++i) {

                                        // Smooths the list in windows of five, starting at
                                        // lastPointIndex and at each fifth index after it, before
                                        // those points are read.
                                        if ( (i - lastPointIndex) % 5 == 0 )
                                            smoothTrack(gpsList, i, 5);

                                        googlePoint = new com.amap.api.maps.model.LatLng(gpsList.get(i).latitude, gpsList.get(i).longitude);

                                        // paceMinColor is kept when the previous point is missing,
                                        // at zero distance, or at a zero or negative time gap.
                                        trackColor = paceMinColor;

                                        if (null != latest) {
                                            dist = GeoUtil.distance(gpsList.get(i).latitude, gpsList.get(i).longitude, latest.latitude, latest.longitude);
                                            if (dist > 0) {
                                                gpsList.get(i).duration = gpsList.get(i).timeStamp - latest.timeStamp;
                                                if (gpsList.get(i).duration > 0) {
                                                    // Colour comes from the timestamp gap times 1000
                                                    // divided by the metre distance to the previous
                                                    // point, passed to paceToColor.
                                                    long pace = (long) ((gpsList.get(i).duration * 1000) / dist);
                                                    trackColor = paceToColor(pace);
                                                }
                                            }
                                        }

                                        colors.add(trackColor);
                                        googlePoints.add(googlePoint);

                                        latest = gpsList.get(i); // update latest last
                                    }

                                    if (recentSamples == null) // new if null
                                        recentSamples = new TrackPoint[2];

                                    // Copies the last two list entries: with i = 2 then 1, slot 0
                                    // gets size-2 and slot 1 gets size-1.
                                    for (int i = 2; i > 0; --i)
                                        recentSamples[sampleCount-i] = gpsList.get(gpsList.size()-i);

                                    // Only the points after the last redraw (plus the two joining
                                    // points) are added as a new polyline; earlier polylines stay
                                    // on the map.
                                    addGradientPolyline(MyTrailStartActivity.this.aMap, googlePoints, colors, lineWidth);
                                }
                                else {
                                    // The Google branch uses the same joining points and smoothing
                                    // but no per-point colour; the whole segment uses
                                    // paceMaxColor.
                                    ArrayList<LatLng> googlePoints = new ArrayList<LatLng>();

                                    // process latest few points
                                    LatLng[] latests = null;
                                    if (recentSamples != null) {
                                        latests = new LatLng[2];
                                        for(int i = 0; i < 2; ++i)
                                            latests[i] = new LatLng(recentSamples[i].latitude, recentSamples[i].longitude);
                                    }

                                    if (latests != null) {
                                        for (int i = 0; i < 2; ++i) {
                                            googlePoints.add(latests[i]);
                                        }
                                    }

                                    for (int i = lastPointIndex; i < gpsList.size(); ++i) {

                                        if ( (i - lastPointIndex) % 5 == 0 )
                                            smoothTrack(gpsList, i, 5);

                                        LatLng googlePoint = new LatLng(gpsList.get(i).latitude, gpsList.get(i).longitude);

                                        googlePoints.add(googlePoint);
                                    }

                                    if (recentSamples == null) // new if null
                                        recentSamples = new TrackPoint[2];

                                    for (int i = 2; i > 0; --i)
                                        recentSamples[sampleCount-i] = gpsList.get(gpsList.size()-i);

                                    PolylineOptions mLineOpts = new PolylineOptions();
                                    mLineOpts.addAll(googlePoints);
                                    mLineOpts.width((float)lineWidth);
                                    mLineOpts.color(paceMaxColor);
                                    googleMap.addPolyline(mLineOpts);

                                }
                                // Marks everything in this list as drawn; it runs on the UI
                                // thread, after the check that started this redraw on the worker.
                                lastPointIndex = gpsList.size();
                                refreshStatsView();
                            }
                        });
                    }
                }
                // Only fixes that pass the accuracy check become the base for the next segment
                // distance.
                lastLocation = location; // keep for future use
            }
        }
    }

    /**
     * Called once the map is ready. It connects the location callback and sets up the chosen map's
     * location display, then, if onCreate restored an active track, restarts the countdown and
     * redraws the stored route; otherwise the distance and pace texts on the map page are hidden.
     */
    @Override
    protected void onMapInitialized() {
        if ( locationCallback != null ) {
            locationService.setmLocationCallBack(this.locationCallback);
            // Asks for GPS provider updates, passing 2000 as the interval, so fixes reach
            // locationCallback and then handleLocation.
            locationService.requestLocationProvider(LocationManager.GPS_PROVIDER, 2000);
        }

        // The AMap path starts AMap location and sets the location service as the map's location
        // source; the Google path turns on its location layer and turns off scroll, zoom and
        // indoor-level controls.
        if ( !useAmapMap ) {
            locationService.startAmapLocation();

            aMap.setLocationSource(locationService);
            if(!mapDisabled){
                aMap.setMyLocationEnabled(true);
                aMap.setMyLocationType(1);
            }
            else
                aMap.setMyLocationEnabled(false);
        }
        else {
            // Google map gestures are turned off, so the user cannot pan or zoom it from this
            // screen.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        }
        if(this.isTracking){
            // The restored localId must be above a fixed lower bound and earlier than now;
            // otherwise the restored track is not resumed on the map.
            if(localId > 1388505600 && localId < TimeUtils.currentSeconds()) {
                if(this.countDownTimer==null){
                    // The countdown is rebuilt from the restored minutes left, ticking once a
                    // minute; no new timer is made if one already exists.
                    countDownTimer = new TrackCountDownTimer(remainMinute*1000*60,60*1000);
                    countDownTimer.start();
                }
                mapDisabled = false;
                applyTrackMapPage();
                // Draws every point stored for localId, so the route recorded before the activity
                // was recreated appears again.
                showGpsDialog();

                dbgToast("restore from page crashed");
            }
        }
        else{
            distanceText.setVisibility(View.GONE);
            timeIntervalText.setVisibility(View.GONE);
        }
    }

    /**
     * Calories added up by handleLocation; it is copied to the shared stats, saved in the Bundle
     * and reset to 0 by resetTrackState.
     */
    private float totalCalories = 0;
    /**
     * Track start in seconds, equal to localId once resetTrackState runs; used for the time-out
     * check, the point query range and the elapsed time shown.
     */
    private long trackStartTimestamp = 0;
    /**
     * A segment counts as moving if the fix reports a speed above 0.6 m/s or, for a positive time
     * gap, the segment's average speed is above 0.6 m/s: 7 m over 10000 ms is 0.7 and counts, 5 m
     * is 0.5 and does not.
     */
    private boolean isMoving(Location location, long lastTime, long currTime, float delta) {
        return (location != null && location.hasSpeed() && location.getSpeed() > 0.6f) || (currTime - lastTime) > 0 && ( delta * 1000 / (currTime - lastTime) ) > 0.6f;
    }

    /**
     * Takes both map views from the map page; pageViews is filled in onCreate before
     * super.onCreate is called, so page 0 already exists at that point.
     */
    @Override
    protected void initViews() {
        aMapView = (MapView) pageViews.get(0).findViewById(R.id.Mapv_MyTrailStart_Trail);
        googleMapView = (com.google.android.gms.maps.MapView)pageViews.get(0).findViewById(R.id.Mapv_MyTrailStart_Trail_gmap);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_mytrail_starttrail);
    }

    /**
     * Clears the list and inflates one view per layoutIds entry, in order, so list positions match
     * ViewPageTrackMap and ViewPageDataShow.
     */
    private void initPageViews(List<View> pageViews){
        pageViews.clear();
        for(int layoutId:layoutIds)
            pageViews.add(LayoutInflater.from(this).inflate(layoutId, null));

    }


    /**
     * draw the route recorded so far for the current track
     */
    private void showGpsDialog(){

        // Loads all stored points for the current localId from the readable database and draws
        // them as one route.
        ArrayList<TrackPoint> gpsList = trackDb.getGpsInfoByLocalId(trackDb.getReadableDatabase(), localId);
        drawRoute(gpsList);

    }

    /**
     * load view pager
     */
    private void setupViewPager() {
        viewPager = (ClingViewPager)findViewById(R.id.Vpage_MyTrailStart_Container);
        viewPager.removeAllViews();
        // Swiping is off, so pages change only through selectPage from the navigation images.
        viewPager.setScrollable(false);
        pagerAdapter = new RefreshablePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * set track map page
     */
    private void applyTrackMapPage() {

        LogUtil.debug(logTag,"setTrackMap is in");
        // Nothing on the page is changed while mapDisabled is true, not even the start/stop click
        // listener.
        if(!this.mapDisabled) {
            recordDetailPanel.setVisibility(View.GONE);
            timePanel.setVisibility(View.VISIBLE);
            // While tracking, the panel shows the stop button, the live distance and pace, the
            // countdown title and the link to the data page; otherwise it shows the start button
            // and resets the time fields to the default length.
            if(isTracking){
                navigationBar.setAlpha(0);
                startStopButton.setBackgroundResource(R.drawable.shape_mytrail_timepanelstopbutton);
                startStopButton.setText(R.string.Btn_MyTrailStart_StopButton);
                distanceText.setVisibility(View.VISIBLE);
                timeIntervalText.setVisibility(View.VISIBLE);
                timePanelTitle.setText(R.string.Txtv_MyTrailStart_TimeCountdown);
                navRightImage.setVisibility(View.VISIBLE);
                navRightImage.setOnClickListener(pageNavListener);
                blackMaskImage.setVisibility(View.VISIBLE);
                refreshStatsView();
            }
            else{
                navigationBar.setAlpha(1);
                navigationBar.setNavBgAlpha(0.2f);
                startStopButton.setBackgroundResource(R.drawable.shape_mytrail_timepanelstartbutton);
                startStopButton.setText(R.string.Btn_MyTrailStart_StartButton);
                distanceText.setVisibility(View.GONE);
                timeIntervalText.setVisibility(View.GONE);
                timePanelTitle.setText(R.string.Txtv_MyTrailStart_SetSportInterval);
                // Default length is 24 hours when the device feature flag is on and 1 hour
                // otherwise; getTimeSetSeconds limits hours to 1000 or 6 to match.
                if (ClingCommonUtil.isDeviceFeatureEnabled())
                    hourEdit.setText("24");
                else
                    hourEdit.setText("1");
                minuteEdit.setText("00");
                hourEdit.setOnEditorActionListener(editorActionListener);
                minuteEdit.setOnEditorActionListener(editorActionListener);
                navRightImage.setVisibility(View.GONE);
                blackMaskImage.setVisibility(View.GONE);

            }
            startStopButton.setOnClickListener(startClickListener);
        }

    }

    /**
     * data page view
     */
    private void setupDataPage() {
        // Fills the stats before the stop button and back link are attached; the data page stop
        // opens the same popup as the map page stop.
        refreshStatsView();

        dataStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDialog();
            }
        });

        dataNavBackImage.setOnClickListener(pageNavListener);
    }

    /**
     * calculate final time after user setup
     * @return time setup in seconds
     */
    private long getTimeSetSeconds(){
        long totalSeconds = 0;
        long hour=0;
        long minute=0;

        // Both fields filled: hours may be 0 up to maxHour and minutes 0 to 59, where maxHour
        // allows no extra minutes and 0:00 is rejected; 1 and 30 give 1*3600 + 30*60 = 5400
        // seconds. Fields must hold only digits, as parseInt throws on anything else.
        if(hourEdit.length()>0 && minuteEdit.length()>0) {
            hour = Integer.parseInt(hourEdit.getText().toString());
            minute = Integer.parseInt(minuteEdit.getText().toString());
            long maxHour = 0;
            if (ClingCommonUtil.isDeviceFeatureEnabled()) maxHour = 1000;
            else maxHour = 6;
            // With the feature flag off, 6:00 passes and 6:01 fails; with it on, the limit is
            // 1000:00.
            if (hour >= 0 && hour <= maxHour && minute >= 0 && minute <= 59 && !(hour == maxHour && minute > 0) && !(hour==0 && minute==0) ) {
                totalSeconds = hour * 3600 + minute * 60;
            } else {
                // The warning toast appears only when the button text equals the stop label; in
                // every failing case 0 is returned.
                if(this.startStopButton.getText()==getString(R.string.Btn_MyTrailStart_StopButton))
                    showToast(getResources().getString(R.string.Btn_MyTrailStart_TrackTimeCheckMessage));
            }
        }
        else if(hourEdit.length()<=0 && minuteEdit.length()>0){
            // Only minutes given: 1 to 59 is accepted and the hour field is set to "0" so the
            // fields show the length used.
            minute = Integer.parseInt(minuteEdit.getText().toString());
            if(minute>0 && minute<=59) {
                totalSeconds = minute * 60;
                hourEdit.setText("0");
            }
            else {
                if(this.startStopButton.getText()==getString(R.string.Btn_MyTrailStart_StopButton))
                    showToast(getResources().getString(R.string.Btn_MyTrailStart_TrackTimeCheckMessage));
            }
        }
        else if(hourEdit.length()>0 && minuteEdit.length()<=0){
            hour = Integer.parseInt(hourEdit.getText().toString());
            // Only hours given: 1 to 6 is accepted whatever the feature flag says, and the minute
            // field is set to "00".
            if(hour > 0 && hour <=6) {
                totalSeconds = hour * 3600;
                minuteEdit.setText("00");
            }
            else {
                if(this.startStopButton.getText()==getString(R.string.Btn_MyTrailStart_StopButton))
                    showToast(getResources().getString(R.string.Btn_MyTrailStart_TrackTimeCheckMessage));
            }
        }
        else{
            // Both fields empty gives 0 seconds.
            if(this.startStopButton.getText()==getString(R.string.Btn_MyTrailStart_StopButton))
                showToast(getResources().getString(R.string.Btn_MyTrailStart_TrackTimeCheckMessage));
        }
        return totalSeconds;
    }

    //-----------------------------------listeners-----------------------------------
    private TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // When Done is pressed and the entry is invalid, the fields are reset to 0:00;
            // getTimeSetSeconds is called only for the Done action.
            if (actionId == EditorInfo.IME_ACTION_DONE&&getTimeSetSeconds()==0){
                hourEdit.setText("0");
                minuteEdit.setText("00");
            }
            // Returning false lets the keyboard go on with its own Done handling.
            return false;
        }
    };

    /**
     * Start: checks the length, starts the minute countdown, sets localId to now in seconds, turns
     * tracking on and resets the page and stats. Stop: marks a time-out if the set length has
     * passed, breaks the distance chain, and shows the save or discard popup.
     */
    private View.OnClickListener startClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                if (!isTracking) {
                    // A zero result means the entry was rejected; tracking does not start and the
                    // fields are reset to 0:00.
                    timeSetSeconds = getTimeSetSeconds();
                    if (timeSetSeconds == 0) {
                        hourEdit.setText("0");
                        minuteEdit.setText("00");
                        return;
                    }
                    countDownTimer = new TrackCountDownTimer(timeSetSeconds * 1000, 60 * 1000);
                    countDownTimer.start();
                    // localId has to be set before resetTrackState, which copies it into
                    // trackStartTimestamp.
                    localId = TimeUtils.currentSeconds();
                    isTracking = true;

                    // applyTrackMapPage runs while tracking is already true, so it shows the stop
                    // state; resetTrackState then clears the stats left from an earlier track and
                    // locks the time fields.
                    applyTrackMapPage();
                    resetTrackState();
                } else {
                    // Compares milliseconds: track start seconds times 1000 plus the set length in
                    // milliseconds; before that moment tracking stays on while the popup is open.
                    if ((TimeUtils.currentMillis()) > ((timeSetSeconds * 1000) + trackStartTimestamp * 1000)) {
                        isTracking = false;
                        timeOut = true;
                    }
                    // Clearing lastLocation makes the next accepted fix start a new chain, so no
                    // distance is added across the time the popup is open.
                    lastLocation = null;
                    showStartDialog();
                }
            }

    };

    /**
     * Switches pages from the map page's right image or the data page's back image; any other view
     * is ignored.
     */
    private View.OnClickListener pageNavListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(navRightImage)) {
                viewPagerIndex = 1;
                selectPage(viewPagerIndex);
            }
            else if(v.equals(dataNavBackImage)) {
                viewPagerIndex = 0;
                selectPage(viewPagerIndex);
            }
        }
    };

    /**
     * set pop up window
     */
    private void showStartDialog(){

        // The point count decides the hint: more than one stored point for localId counts as
        // having GPS data.
        ArrayList<TrackPoint> gpsInfo = trackDb.getGpsInfoByLocalId(trackDb.getReadableDatabase(), localId);
        hasGpsPoints = gpsInfo.size()>1? true:false;

        LayoutInflater menuInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = menuInflater.inflate(R.layout.popwindow_mytrail_starttrail,null);

        popupWindow=new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);

        popupOkText=(TextView)popView.findViewById(R.id.Txtv_MyTrailStart_PopWindowOK);
        popupCancelText=(TextView)popView.findViewById(R.id.Txtv_MyTrailStart_PopWindowCancel);
        popupHintText=(TextView)popView.findViewById(R.id.Txtv_MyTrailStart_PopWindowHint);
        // After a time-out the cancel choice is disabled and greyed, so the only way out of the
        // popup is confirming.
        if(timeOut){
            popupHintText.setText(getResources().getString(R.string.Text_MyTrailStart_PopWindowTimeOutHint));
            popupCancelText.setEnabled(false);
            popupCancelText.setTextColor(getResources().getColor(R.color.lightgray));
        }
        else {
            if(!hasGpsPoints)
                popupHintText.setText(getResources().getString(R.string.Text_MyTrailStart_PopWindowNoGPSHint));
            else
                popupHintText.setText(getResources().getString(R.string.Text_MyTrailStart_PopWindowHint));
            popupCancelText.setEnabled(true);
        }
        popupOkText.setOnClickListener(popupClickListener);
        popupCancelText.setOnClickListener(popupClickListener);

        // Focusable and not closable by outside taps, so the popup holds input until one of its
        // choices is used.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
    }

    /**
     * OK stops the timer and tracking, then saves and uploads the track if it has more than one
     * point and some moving distance, or shows a no-GPS message and leaves. Cancel only closes the
     * popup; any other view does nothing.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(popupOkText)){
                if(countDownTimer!=null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                isTracking = false;
                // startTime reuses localId, and data/gps/set later uses it to find the trail
                // record.
                startTime = localId;
                endTime = DateUtil.getCurrentSeconds();

                ArrayList<TrackPoint> gpsList = trackDb.getGpsInfoByLocalId(trackDb.getReadableDatabase(), localId);
                // A track with fewer than two points or no moving distance is not saved at all.
                if(gpsList.size() > 1 && ImageCacheManager.getInstance().runDistance > 0) {
                    // persist activity record into activity database
                    ActivityRecord record = new ActivityRecord();
                    record.gpsId = (int)localId;
                    record.startTime = localId;
                    record.endTime = endTime;
                    record.calories = ImageCacheManager.getInstance().trailCalories;
                    // Whole-track distance in metres, cut down to an int; standing segments are
                    // included, unlike runDistance.
                    record.distance =(int) ImageCacheManager.getInstance().trailDistance;
                    // runDistance in whole metres, passed to insertRecord along with moving time
                    // in seconds.
                    int duration = (int)ImageCacheManager.getInstance().runDistance;
                    long millis = ImageCacheManager.getInstance().runTime;
                    // Saved pace is moving milliseconds per moving metre: 600000 ms over 1500 m
                    // gives 400.
                    record.pace = (ImageCacheManager.getInstance().runDistance > 0 ) ? ( (float)millis / ImageCacheManager.getInstance().runDistance ) : 0;

                    // The record is stored before upload and is marked uploaded only after
                    // data/addtrail returns 200.
                    TrailRecordDao.insertRecord(record,duration,millis/1000,true);

                    // Counts of records still waiting for upload, shown only in a debug toast.
                    ArrayList<long[]> uploads = new ArrayList<long[]>();
                    int uploadsSize = TrailRecordDao.loadUnuploadedRecords(uploads).size();
                    int inDbSize = uploads.size();
                    String msg = String.format("total:%d,Upload:%d,pace=%.1f",uploadsSize,inDbSize, record.pace);
                    dbgToast(msg);

                    // With no network requester, a failure toast is shown and the screen is left;
                    // otherwise the upload chain starts.
                    if(null==networkRequester || gpsList.size() <= 0){
                        if(null==networkRequester) {
                            showToast(R.string.Text_network_failed);
                            goBack();
                        }
                    }
                    else{
                        // Upload chain: data/gps/set returns the server id, which feeds
                        // data/addtrail (uploadTrailWithLocation), whose response ends the screen.
                        networkRequester.uploadGpsInfo(userProfile.userId, startTime, endTime, gpsList, netListener);
                    }
                }
                else{
                    showToast(R.string.Text_MyTrailStart_NoGPSInfo);
                    hasGpsPoints = false;
                    goBack();
                }

            }
            else if(!v.equals(popupCancelText)){
                // Taps from views other than the two popup texts return here and leave the popup
                // open.
                return;
            }
            // Reached for OK and Cancel; after Cancel, tracking goes on unless it was already
            // stopped by the time-out.
            popupWindow.dismiss();
        }
    };
    //-------------------NetWork------------------------

    ResponseListener netListener=new ResponseListener() {
        // Downloads are not used by this screen.
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {

        }

        // Shows the error, then leaves the screen when the failure came from either step of the
        // upload chain; for other requests the user stays.
        @Override
        public void onNetworkFailed(UploadRequest request, Object reason) {
            showNetworkError(reason);
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl +"data/gps/set?access_token")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl +"data/addtrail?access_token")) {
                goBack();
            }
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String result) {


        }

        // Requests are told apart by URL prefix; status_code is compared to the string "200". True
        // is returned for every URL.
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl +"data/gps/set?access_token")){
                dbgToast("data/gps/set is in");
                // When status or data is missing, or the id is not positive, no data/addtrail
                // request is made.
                if(response!=null&&response.get("status_code").equals("200")) {
                    LogUtil.debug(logTag, "data/gps/set map is " + response.toString());
                    Map mapData = (Map) response.get("data");
                    if ( mapData != null ) {
                        // The server id replaces localId on the stored GPS rows, and the trail
                        // record found by startTime takes it too, before the trail request is
                        // sent.
                        serverGpsId = ClingCommonUtil.getMapInt(mapData, "id");
                        if ( serverGpsId > 0 ) {
                            trackDb.updateGpsId(serverGpsId, localId);
                            TrailRecordDao.updateTrailGpsId(serverGpsId, startTime);

                            String msg = "mnGPSID is "+serverGpsId;
                            dbgToast(msg);

                            int weatherId = 0;
                            // Weather defaults are type 0 and -99 for both temperatures when no
                            // weather list is cached; otherwise the first cached entry is used.
                            int lowT = -99,highT = -99;
                            if (null != AppState.getInstance().weatherList && AppState.getInstance().weatherList.size() > 0 ) {
                                PERIPHERAL_WEATHER_DATA weather = AppState.getInstance().weatherList.get(0);
                                lowT = weather.temperature_low;
                                highT = weather.temperature_high;
                                weatherId = weather.type;
                            }
                            // Second step of the upload; its response is handled in the
                            // data/addtrail branch below.
                            networkRequester.uploadTrailWithLocation(startTime, endTime, serverGpsId, 0, weatherId, lowT, highT, netListener);
                        }
                        else {
                            dbgToast("gpsid failed");

                        }
                    }
                }
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl +"data/addtrail?access_token")){
                LogUtil.debug(logTag, "data/addtrail map is " + response.toString());
                if(response!=null&&response.get("status_code").equals("200"))
                    TrailRecordDao.deleteRecord(startTime); // mark the record as uploaded
                // finishWithResultOk runs whatever the status, so a non-200 data/addtrail still ends the
                // screen with the record unmarked.
                finishWithResultOk();
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl +"data/trail?access_token")
                    && response!=null&&response.get("status_code").equals("200")){
                // data/trail answers are only logged.
                Map mapData = (Map) response.get("data");
                LogUtil.debug(logTag, "mapdata is " + mapData.toString());
            }
            return true;

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {

            return false;
        }
    };

    /**
     * refresh view with new value
     */
    private void refreshStatsView() {
        // Only the page being shown is filled: the map page shows total distance and the last
        // segment pace, the data page shows km, elapsed time, calories and average moving pace.
        if(viewPagerIndex == ViewPageTrackMap){
            SpannableStringBuilder distanceSpanned = ClingCommonUtil.toSpannable(ClingCommonUtil.formatValueDefault(5, ImageCacheManager.getInstance().trailDistance), 12, Color.WHITE);
            distanceText.setText(distanceSpanned);
            // Reads lastPace under the same lock handleLocation uses when writing it.
            synchronized (lastPace) {
                String paceStr = DateUtil.formatDuration(lastPace);
                timeIntervalText.setText(paceStr);
            }
        }
        else if(viewPagerIndex == ViewPageDataShow){

            // trailDistance is in metres; 2500 m shows as 2.500.
            String kmStr = String.format("%.3f", ImageCacheManager.getInstance().trailDistance / 1000.0f); // to km
            dataDistanceText.setText(kmStr);
            // Before a time-out the elapsed time is now minus the start second; after it, the set
            // length is shown, so the shown time stops at the length the user chose.
            long secs = timeOut ? timeSetSeconds : (DateUtil.getCurrentSeconds() - trackStartTimestamp);
            String timeStr = DateUtil.formatDuration(secs);
            dataTimeText.setText(timeStr);
            String calStr = (int)ImageCacheManager.getInstance().trailCalories + getResources().getString(R.string.Text_Unit_Cal);
            dataCalText.setText(calStr);
            float dist = ImageCacheManager.getInstance().runDistance;
            long millis = ImageCacheManager.getInstance().runTime;
            // Average pace is moving milliseconds per moving metre, 0 before any moving distance;
            // 400 ms per metre is 400 seconds per km.
            float pace = dist > 0 ? ((float)millis / dist) : 0;
            String paceStr = TimeUtils.formatPace((long)pace) + "/" + getResources().getString(R.string.Text_Unit_KiloMeter);
            dataPaceText.setText(paceStr);
        }
    }

    /**
     * reset value before new session
     */
    private void resetTrackState() {
        LogUtil.debug(logTag,"setOriginalValue is in");
        // Resets the drawing index and every shared total so a new track does not carry values
        // from the last one.
        lastPointIndex = 0;
        ImageCacheManager.getInstance().trailCalories = 0;
        totalCalories = 0;
        // Ties the track start to localId, which the start listener has just set.
        trackStartTimestamp = localId;
        ImageCacheManager.getInstance().runTime = 0; // total time moving in milliseconds for calculation of pace
        ImageCacheManager.getInstance().runDistance = 0;
        ImageCacheManager.getInstance().trailDistance = 0; // distance

        // Clearing the previous fix and the joining samples keeps the new line from linking to the
        // old track.
        lastLocation = null;
        recentSamples = null;

        SpannableStringBuilder distanceSpanned = ClingCommonUtil.toSpannable(ClingCommonUtil.formatValueDefault(5, ImageCacheManager.getInstance().trailDistance), 12, Color.WHITE);
        distanceText.setText(distanceSpanned);
        timeIntervalText.setText(DateUtil.formatDuration(0));
        // The time fields are locked while tracking; they still receive text from the countdown.
        hourEdit.setEnabled(false);
        minuteEdit.setEnabled(false);
    }

    /**
     * select the page to be shown.
     */
    private void selectPage(int index){
        // Views must be bound before the page setup methods run, because those methods use the
        // fields bindPageViews fills.
        viewPager.setCurrentItem(index);
        if(index == ViewPageTrackMap){
            bindPageViews(ViewPageTrackMap);
            applyTrackMapPage();
        }
        else if(index == ViewPageDataShow){
            bindPageViews(ViewPageDataShow);
            setupDataPage();
        }
        LogUtil.debug(logTag, "setpage is finished");
    }

    /**
     * initialize view to be used in page
     */
    private void bindPageViews(int index){

        if(index == ViewPageTrackMap){
            // On the map page the keyboard starts hidden and the window resizes when it opens, for
            // the hour and minute fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if(!softInputSet){
                softInputSet = true;
            }
            timePanel = (RelativeLayout)pageViews.get(index).findViewById(R.id.Rlay_MyTrailStart_TimePanel);
            startStopButton = (Button)pageViews.get(index).findViewById(R.id.Btn_MyTrailStart_TimePanel_StartorStop);
            distanceText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_Distance);
            timeIntervalText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_TimeInterval);
            timePanelTitle = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_TimePanelTitle);
            hourEdit = (EditText)pageViews.get(index).findViewById(R.id.Edit_MyTrailStart_TimePanelHourNum);
            minuteEdit = (EditText)pageViews.get(index).findViewById(R.id.Edit_MyTrailStart_TimePanelMinuteNum);
            navRightImage = (ImageView)pageViews.get(index).findViewById(R.id.Imgv_MyTrailStart_NavRight);
            blackMaskImage = (ImageView)pageViews.get(index).findViewById(R.id.Imgv_MyTrailStart_BlackMask);
            recordDetailPanel = (RelativeLayout)pageViews.get(index).findViewById(R.id.Rlay_MyTrailStart_RecordDetailPanel);
            recordTotalDistanceText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_RecordDetailTotalDisNum);
            recordCalText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_RecordDetailCalNum);
            recordTimeText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_RecordDetailTimeNum);
            recordPaceText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_RecordDetailPaceNum);
        }
        else if(index == ViewPageDataShow){
            dataStopButton = (Button)pageViews.get(index).findViewById(R.id.Btn_MyTrailStart_DataPageStop);
            dataDistanceText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_DataPage_DisNum);
            dataCalText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_DataPageCalNum);
            dataTimeText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_DataPageTimeNum);
            dataPaceText = (TextView)pageViews.get(index).findViewById(R.id.Txtv_MyTrailStart_DataPagePaceNum);
            dataNavBackImage = (ImageView)pageViews.get(index).findViewById(R.id.Imgv_MyTrailStart_DataPageNavback);

        }
    }

    /**
     * counts down the remaining tracking time and shows it in the hour and minute fields
     */
    private class TrackCountDownTimer extends CountDownTimer{

        /**
         * Used with the total length in milliseconds and a one-minute tick.
         */
        public TrackCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends the fields show 0:00; it does not stop tracking, which stops
         * when a fix or the stop button finds the time has passed.
         */
        @Override
        public void onFinish() {
            hourEdit.setText("0");
            minuteEdit.setText("00");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Minutes left are rounded down: 5400000 ms gives 90 minutes, shown as "1" and "30";
            // minutes under 10 are not zero-padded.
            remainMinute = millisUntilFinished/(1000*60);
            hourEdit.setText(String.valueOf(remainMinute/60));
            minuteEdit.setText(String.valueOf(remainMinute%60));
            LogUtil.debug(logTag,"hh:mm = "+remainMinute/60+":"+remainMinute%60);
        }
    }

    public MyTrailStartActivity(){

    }

    /**
     * While tracking, going back opens the save or discard popup rather than leaving.
     */
    @Override
    protected void onNavBackClicked() {
        if(!this.isTracking) {
            goBack();
        }
        else{
            showStartDialog();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Pages are inflated before super.onCreate. The window is kept on, the sport type is read, the
     * pager is built, saved tracking state is read back, and the chosen page is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        pageViews=new ArrayList<View>();
        initPageViews(pageViews);

        super.onCreate(savedInstanceState);

        LogUtil.init(logTag);

        LogUtil.debug(logTag,"oncreate is in");
        this.savedState = savedInstanceState;

        // Keeps the screen from sleeping for as long as this window is shown during a track.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = this.getIntent();
        if ( intent != null ) {
            sportType = intent.getIntExtra(BUNDLE_STRING_MAP_SPORT_TYPE_ID, 0);
        }
        LogUtil.debug(logTag,"start sport: " + getString(ClingCommonUtil.getSportTypeNameRes(sportType)));

        this.setupViewPager();

        viewPagerIndex = ViewPageTrackMap;

        // State is read back only when the saved tracking flag differs from the new instance's
        // field, which starts false, so in effect only when a track was active.
        if ( savedInstanceState != null ){
            boolean isTrack = savedInstanceState.getBoolean(keyIsTracking);

            if ( isTracking != isTrack ) {
                LogUtil.debug(logTag,"maptrail: track status not equal");

                isTracking = isTrack;

                if ( isTracking ) {

                    localId = savedInstanceState.getLong(keyLocalId, -1);

                    timeSetSeconds = savedInstanceState.getLong(keyTimeSet, 0);
                    // When no minutes entry was saved, timeSetSeconds is used as the fallback
                    // value.
                    remainMinute = savedInstanceState.getLong(keyRemainMinute, timeSetSeconds );

                    trackStartTimestamp = savedInstanceState.getLong(keyStartTimestamp, 0);
                    lastPointIndex = savedInstanceState.getInt(keyLastIndex);
                    viewPagerIndex = savedInstanceState.getInt(keyViewPagerIndex);
                    ImageCacheManager.getInstance().trailDistance = savedInstanceState.getFloat(keyLastDistance);

                    lastPace = savedInstanceState.getLong(keyLastPace);
                    totalCalories = savedInstanceState.getFloat(keyTotalCalories);
                    // A saved index up to 2000 is replaced by 0, so the next redraw covers the
                    // track from its first stored point; larger indexes are kept.
                    if (lastPointIndex <= 2000 ) lastPointIndex = 0;

                }
            }

        }

        // Binds and sets up the page saved in the Bundle, or the map page for a new start.
        this.selectPage(viewPagerIndex);
    }

    /**
     * Writes the fields onCreate reads back, plus the shared distance; these keys must match the
     * ones read there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putBoolean(keyIsTracking, this.isTracking);
        outState.putLong(keyLocalId, this.localId);
        outState.putLong(keyRemainMinute, this.remainMinute);
        outState.putLong(keyTimeSet, this.timeSetSeconds);
        outState.putLong(keyStartTimestamp, this.trackStartTimestamp);
        outState.putInt(keyLastIndex, this.lastPointIndex);
        outState.putInt(keyViewPagerIndex, this.viewPagerIndex);
        outState.putFloat(keyLastDistance, ImageCacheManager.getInstance().trailDistance);

        outState.putLong(keyLastPace, lastPace);
        outState.putFloat(keyTotalCalories, totalCalories);

        LogUtil.debug(logTag,"onSaveInstanceState entered, outState=" + outState);
    }

    @Override
    public void onDestroy() {
        // Cancelling the countdown stops ticks from writing to this activity's fields after it is
        // destroyed.
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.Nbar_MyTrailStart_Navigationbar);
        navigationBar.setNavTitle(R.string.Txtv_MyTrailStart_NavbarTitle);
    }

    // Location callback
    private ClingLocationService.LocationCallback locationCallback = new ClingLocationService.LocationCallback() {
        // Tracking is fed only by onLocationUpdate; this event is ignored.
        @Override
        public void onLocationChanged(Location location, int locationSource) {

        }

        // Sends each fix to a worker so database writes and queries in handleLocation run off the
        // UI thread; UI work there is posted back with runOnUiThread.
        @Override
        public void onLocationUpdate(final Location location, final int locationSource, RunSample lastRunStatus) {
            final Location itself = location;
            final int srcType = locationSource;
            new AsyncTask() {
                @Override
                protected Void doInBackground(Object... params) {
                    handleLocation(itself, srcType);
                    return null;
                }
            }.execute();
        }

        @Override
        public void onEvent(String event) {
        }

        @Override
        public void onProviderChanged(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Minutes left on the countdown, written on each tick, saved in the Bundle and used to build a
     * new timer when a track is resumed.
     */
    private long remainMinute=0;
    /**
     * Page layouts in pager order; index 0 must be the map page and index 1 the data page.
     */
    private final static int[] layoutIds=new int[]{R.layout.view_mytrail_trackmap,R.layout.view_mytrail_datashow};

}
