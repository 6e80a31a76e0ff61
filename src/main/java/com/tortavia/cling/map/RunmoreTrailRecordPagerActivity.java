/*
 * Shows one recorded workout: a map tab with the GPS route, milestone markers and a statistics
 * panel, plus a pager with details, per-kilometre pace, trend and run-state pages. onCreate reads
 * the record's day time, sport type, user and GPS ids from the intent extras. Once the map is
 * initialized, updateMapView loads or normalizes gpsPoints, and loadTask reads the record, pulls
 * cached or remote GPS data and fetches missing workout details. onTraceCorrected turns the points
 * into rolling paces and milestones every 1000 distance units (paceSegments), which feed the
 * markers, the panel and the DetailsView and PaceView pages. gpsPoints, paceSegments and the step,
 * heart-rate and minute totals are shared state written by the background task, the network
 * listener and UI-thread code.
 */
package com.tortavia.cling.map;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ViewPagerAdapter;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.ListViewEmbedScrollView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.TrailRecordTrendView;
import com.tortavia.cling.baseview.staminaview.StaminaView;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.baseactivity.ClingMapBaseActivity;
import com.tortavia.cling.util.db.StaminaHrDbUtil;
import com.tortavia.cling.util.db.StaminaWorkoutDb;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.runmoresdk.StaminaManager;
import com.tortavia.runmoresdk.callback.ResultListener;
import com.tortavia.runmoresdk.model.StaminaSample;
import com.tortavia.runmoresdk.model.WorkoutDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class RunmoreTrailRecordPagerActivity extends ClingMapBaseActivity {

    private DetailsView detailsView;
    private PaceView paceView;
    private RunStateView runStateView;
    private TrailRecordTrendView trendView;
    public static final int ViewPageRecordDetails = 1;
    public static final int ViewPageRecordPace = 2;
    public static final int ViewPageTrailTrack = 0;
    private static final String LOG_TAG = TrailRecordPagerActivity.class.getSimpleName();
    private final int trackPageIndex = 0;
    private final int pacePageIndex = 1;
    private final int detailsPageIndex = 2;
    private MapStatisticsView statsPanel;
    private boolean panelExpanded = true;
    private RelativeLayout trackMapLayout;
    private TextView trackTabText;
    private TextView detailsTabText;
    private TextView paceTabText;
    private View trackTabIndicator;
    private View detailsTabIndicator;
    private View paceTabIndicator;
    private ClingViewPager pager;
    /**
     * Start time of the record, taken from the intent extras. It keys the record, GPS, stamina and
     * run-state lookups and the navigation title.
     */
    private long dayTime = 0;

    private List<View> pagerViews;
    /**
     * Set by the statistics panel's locate toggle. It is passed with the zoom level to
     * updateTrackDensity on every camera change.
     */
    private boolean markLocation = false;
    /**
     * Owner of the track. It defaults to the signed-in user and is replaced by a positive user id
     * from the extras. Whether it is the current device decides between local database data and
     * cache or network data throughout the activity.
     */
    private int trackUserId = AppState.getInstance().getCurrentUserId();
    /**
     * Server id of the GPS track, taken from the extras or the cached currentTrail. It keys the
     * cached reply for other users and is passed on when a screenshot is shared.
     */
    private int gpsId = 0;
    private int unusedIndex = 0;
    /**
     * Monitor held while gpsPoints is reloaded and the pager pages are built or refreshed. This
     * happens both in onMapInitialized and after a GPS reply.
     */
    private String adapterLock = "adapter_lock";

    /**
     * Raw track points of the record. They are replaced by updateMapView, parseGpsResponse or
     * onTraceCorrected, and computePaceSegments changes them in place.
     */
    ArrayList<AddressModel> gpsPoints = null;
    /**
     * Milestones from filterSegments: the first and last in-bounds point plus one per 1000
     * distance units. They are the source for the markers, the panel, the details page and the
     * pace list.
     */
    ArrayList<AddressModel> paceSegments = null;

    /**
     * Heart rate, step and active-minute totals of the record. loadTask sets them from the stored
     * record, and parseGpsResponse may overwrite them. The step total also decides in loadTask
     * whether the server track must be requested.
     */
    public int mnHeartrate = 0;
    public int mnTotalSteps = 0;
    public long mlActiveMinutes = 0;
    /**
     * Taken from the extras; only the value 0 shows the share button in the navigation bar.
     */
    private int navFrom = 0;
    /**
     * Rows for the pace list. The list is created once and refilled in place, so the adapter built
     * on it stays bound to the same list.
     */
    private ArrayList<Map<String, Object>> trackStatusList = null;
    /**
     * Sport type from the extras. Types 10 to 16 and 1001 show speeds or dashes instead of paces
     * throughout the activity.
     */
    private int trailType = 0;

    /**
     * Returns the address point with the extreme pace value in the given track.
     * If highest is true, the maximum pace value is used; maximum pace means minimum pace in effect.
     * If false, the minimum pace value is used; minimum pace means maximum pace in effect.
     * To compute the extreme pace value, exclude those who pace == 0.
     *
     * @param track the address point list
     * @param highest true to return the point with the highest pace value, false for the lowest one.
     * @return the matching point, the last point if none has a pace, or null for an empty track
     */
    private AddressModel findExtremePoint(ArrayList<AddressModel> track, boolean highest) {
        AddressModel extremePoint = null;
        if (track != null && track.size() > 0) {
            // The highest search starts at 1, so a pace must exceed 1 to be chosen; the lowest
            // search starts at Long.MAX_VALUE. E.g. paces [0, 300, 420, 360] give the 420 point
            // for highest and the 300 point for lowest. If every pace is 0, the last point is
            // returned.
            long peak = highest ? 1 : Long.MAX_VALUE;
            // Use the last point as the default value
            extremePoint = track.get(track.size() - 1);
            for (AddressModel point: track) {
                if (point.pace > 0) {
                    if (highest ? point.pace > peak : point.pace < peak) {
                        peak = point.pace;
                        extremePoint = point;
                    }
                }
            }
        }
        return extremePoint;
    }

    /**
     * Builds a marker view for one track point and adds it to the active map on the UI thread.
     * Type 0 shows the start icon and type 2 the end icon. Any other type shows distIndex as text,
     * with its margins zeroed and the icon hidden.
     */
    private void addPointMarker(AddressModel pointMark, int distIndex, int pointType) {
        if (pointMark != null) {
            final AddressModel point = pointMark;
            final int type = pointType;
            LayoutInflater inflater = getLayoutInflater();
            final View markerView = inflater.inflate(R.layout.view_map_alarm_connection_address, null);
            final TextView textDistIndex = (TextView) markerView.findViewById(R.id.Txtv_Map_Alarm_Connection_Address);
            textDistIndex.setText(String.format(Locale.US, "%d", distIndex));
            // Chosen from the same flag that picks the offset below, so the marker goes to the map
            // currently in use.
            final Object mapObj = ClingCommonUtil.refreshGoogleMapFlag() ? googleMap : aMap;
            final ImageView imgView = (ImageView) markerView.findViewById(R.id.Imgv_Map_Alarm_Connection_Address);
            if (pointType == 0) {
                textDistIndex.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.clingtrink_map_startpoint_3x);
                imgView.setVisibility(View.VISIBLE);
            } else if (pointType == 2) {
                textDistIndex.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.clingtrink_map_endpoint_3x);
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textDistIndex.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                textDistIndex.setLayoutParams(params);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The marker is drawn slightly south of the point by subtracting from the
                    // latitude only. The offset is 0.000005 degrees on the Google map and 0.00005
                    // on the other map.
                    double defOffset = ClingCommonUtil.refreshGoogleMapFlag() ? 0.5 * 0.00001 : 5 * 0.00001;
                    double addressLat = point.latitude - defOffset;
                    double addressLng = point.longitude;
                    Object object = addViewMarker(mapObj, markerView, addressLat, addressLng);
                    if (object instanceof Marker) {
                        Marker marker = (Marker) object;
                        // The track point is attached to the marker so handlers can recover it.
                        // Start and end markers are raised to z-index 4.
                        marker.setObject(point);
                        if (type == 0 || type == 2) {
                            marker.setZIndex(4);
                        }
                    } else if (object instanceof com.google.android.gms.maps.model.Marker) {
                        com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) object;
                    }
                }
            });
        }
    }

    /**
     * Slides the statistics panel on the Y axis over 500 ms: to panelHeight when animUp is true,
     * back to 0 otherwise. The arrow icon is swapped only after the animation ends: an up arrow
     * after moving away, a down arrow after returning.
     */
    private void animateArrow(boolean animUp, View mapViewGroup, float panelHeight) {
        if (animUp) {
            ViewAnimator.animateTranslateY(mapViewGroup, panelHeight, 500, new ViewAnimator.OnAnimationDoneListener() {
                @Override
                public void onAnimationDone(Animator animation) {
                    statsPanel.setUpDownImageViewResid(R.drawable.uparrowblue_3x);
                }
            });
        } else {
            ViewAnimator.animateTranslateY(mapViewGroup, 0f, 500, new ViewAnimator.OnAnimationDoneListener() {
                @Override
                public void onAnimationDone(Animator animation) {
                    statsPanel.setUpDownImageViewResid(R.drawable.downarrowblue_3x);
                }
            });
        }
    }

    /**
     * Handles all five tab headers. It first hides every indicator, then colours the tapped title
     * blue. The track tab shows the map and hides the pager without changing its page. The others
     * hide the map and select pager pages 0 to 3, matching the order in which showGpsDialog adds
     * the details, pace, trend and run-state views.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackTabIndicator.setVisibility(View.GONE);
            detailsTabIndicator.setVisibility(View.GONE);
            paceTabIndicator.setVisibility(View.GONE);
            // The trend and condition indicators are looked up on every click and hidden here, so
            // only the branch below can show one.
            View pagerTrend = findViewById(R.id.View_mapdetailpager_pagertitle_trend);
            View pagerCondition = findViewById(R.id.View_mapdetailpager_pagertitle_condition);
            pagerTrend.setVisibility(View.GONE);
            pagerCondition.setVisibility(View.GONE);
            int currentItem;
            TextView textTitleTrend = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_trend);
            TextView textTitleCondition = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_condition);
            if (v.getId() == R.id.txtv_mapdetailpager_pagertitle_track) {
                trackTabText.setTextColor(getResources().getColor(R.color.tortavia_blue));
                trackTabIndicator.setVisibility(View.VISIBLE);
                detailsTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleTrend.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleCondition.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                trackMapLayout.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
                // Returns early, so the pager keeps whatever page it had.
                return;
            } else if (v.getId() == R.id.txtv_mapdetailpager_pagertitle_details) {
                trackTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTabText.setTextColor(getResources().getColor(R.color.tortavia_blue));
                detailsTabIndicator.setVisibility(View.VISIBLE);
                paceTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleTrend.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleCondition.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                trackMapLayout.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                currentItem = 0;
            } else if (v.getId() == R.id.txtv_mapdetailpager_pagertitle_pace) {
                trackTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTabText.setTextColor(getResources().getColor(R.color.tortavia_blue));
                textTitleTrend.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleCondition.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTabIndicator.setVisibility(View.VISIBLE);
                trackMapLayout.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                currentItem = 1;
            } else if (v.getId() == R.id.Rlay_mapdetailpager_pagertitle_trend) {
                pagerTrend.setVisibility(View.VISIBLE);
                trackTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleTrend.setTextColor(getResources().getColor(R.color.tortavia_blue));
                textTitleCondition.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                trackMapLayout.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                currentItem = 2;
            } else if (v.getId() == R.id.Rlay_mapdetailpager_pagertitle_condition) {
                pagerCondition.setVisibility(View.VISIBLE);
                trackTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTabText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleTrend.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                textTitleCondition.setTextColor(getResources().getColor(R.color.tortavia_blue));
                trackMapLayout.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                currentItem = 3;
            } else {
                // Any other id returns after the indicators are hidden, leaving colours and the
                // page unchanged.
                return;
            }
            pager.setCurrentItem(currentItem);
        }
    };

    /**
     * Both map listeners recompute track density on every camera change, using the new zoom and
     * the current locate toggle.
     */
    private com.google.android.gms.maps.GoogleMap.OnCameraChangeListener gmapCameraListener = new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            float zoomLevel = cameraPosition.zoom;
            updateTrackDensity(markLocation, zoomLevel);
        }
    };
    private AMap.OnCameraChangeListener amapCameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(com.amap.api.maps.model.CameraPosition cameraPosition) {
            float zoomLevel = cameraPosition.zoom;
            updateTrackDensity(markLocation, zoomLevel);
        }

        @Override
        public void onCameraChangeFinish(com.amap.api.maps.model.CameraPosition cameraPosition) {

        }
    };

    /**
     * Loads the trail record, requests the GPS track from the server when the local data is missing or
     * incomplete, and downloads the workout details if they are not stored locally.
     */
    AsyncTask<Object, Integer, Void> loadTask = new AsyncTask<Object, Integer, Void>(){

        @Override
        protected Void doInBackground(Object... params) {
            return doLoad(params);
        }

        // Runs on the background thread. It reads the record with GPS, falls back to the cached
        // currentTrail, and stops when neither exists.
        protected Void doLoad(Object... args) {

            ClingDatabase db = ClingDatabase.getInstance();
            long startTime = dayTime;
            int grids = 0;

            ActivityRecord record = TrailRecordDao.loadRecordWithGps(dayTime, 0);
            if (record == null) {
                record = ImageCacheManager.getInstance().currentTrail;
            }
            // Expected number of points for the record's duration
            if (record != null) {
                // The cast binds before the division: the duration is cast to int and then divided
                // by 4. E.g. a 3600 duration gives 900 expected points. A negative result is
                // clamped to 0 below.
                grids = (int) (record.endTime - record.startTime) / 4;
            }
            if (grids < 0) {
                grids = 0;
            }
            if (record == null) {
                return null;
            }
            mnTotalSteps = record.totalSteps;
            mnHeartrate = record.avgHr;
            mlActiveMinutes = record.activeMinutes;

            // For another user's track, the cached reply is parsed first, which appends its points
            // to gpsPoints.
            if (!ClingCommonUtil.isCurrentDevice(trackUserId)) {
                Map<String, Object> MapGPS = loadCache(trackUserId, gpsId);
                parseGpsResponse(MapGPS);
            }

            ArrayList<AddressModel> localPoints = null;
            // For the own device, gpsPoints was already loaded by updateMapView in
            // onMapInitialized before this task started. The local rows are read again here only
            // so they can be counted against the expected number.
            if (gpsPoints != null && gpsPoints.size() > 0 && ClingCommonUtil.isCurrentDevice(trackUserId)) {
                localPoints = (ArrayList<AddressModel>) GeoUtil.castValue(db.getGpsInfoByLocal(startTime));
            }
            // The server track is requested when no points are held. For the own device it is also
            // requested when the local points number no more than the expected count (e.g. 900 or
            // fewer for a 3600 duration), or when the record has no steps. The reply arrives in
            // networkListener.
            if (gpsPoints == null || gpsPoints.size() <= 0
                    || (ClingCommonUtil.isCurrentDevice(trackUserId)
                            && (localPoints == null || localPoints.size() <= grids || mnTotalSteps <= 0))
                    ) {
                if (networkRequester != null) {
                    networkRequester.getGPSDataSet(record.startTime, record.endTime, record.gpsId, trackUserId, networkListener);
                }
            }

            // Download the workout if it is not stored in the local database
            if (record.workoutId > 0) {
                WorkoutDetail workoutDetail = StaminaWorkoutDb.getInstance().getByWorkoutId(record.workoutId);
                if (workoutDetail == null) {
                    downloadWorkout(record.workoutId);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            onLoaded(voids);
        }

        // Runs on the UI thread after doLoad. It redraws only when points exist. It refreshes the
        // pages only once showGpsDialog has added at least the details and pace views.
        protected void onLoaded(Void voids) {
            if (gpsPoints != null && gpsPoints.size() > 0) {
                updateMapView(dayTime);

                if (pagerViews != null && pagerViews.size() >= 2) {
                    detailsView.refreshDetails(dayTime);
                    paceView.refreshPaceList(dayTime);
                }
            }
        }
    };

    private class DetailsPagerAdapter extends ViewPagerAdapter{
        public DetailsPagerAdapter(List<View> list) {
            super(list);
        }
    }

    /**
     * Builds the four pager pages in fixed order (details, pace, trend and run state), creating
     * each view on first use, then installs the adapter. The views are appended to pagerViews
     * without clearing it, so a single call is expected; onMapInitialized makes it.
     */
    private void showGpsDialog() {

        if (pagerViews == null) {
            pagerViews = new ArrayList<View>();
        }

        // add the detail view for page 1
        if (detailsView == null) {
            detailsView = new DetailsView(this,null);
        }
        // The details and pace pages start their own refresh here, reading paceSegments as it
        // stands. loadTask and the network listener refresh them again later.
        detailsView.refreshDetails(dayTime);
        pagerViews.add(detailsView);

        // add pace list view to page 2
        if (paceView == null) {
            paceView = new PaceView(this,null);
        }
        paceView.refreshPaceList(dayTime);
        pagerViews.add(paceView);

        if (trendView == null) {
            trendView = new TrailRecordTrendView(this, null);
        }
        pagerViews.add(trendView);

        if (runStateView == null) {
            runStateView = new RunStateView(this, null);
        }
        pagerViews.add(runStateView);

        DetailsPagerAdapter gpsDialogAdapter = new DetailsPagerAdapter(pagerViews);
        pager.setAdapter(gpsDialogAdapter);

        // Swiping is turned off, so only the tab headers change pages.
        pager.setScrollable(false);
    }

    /**
     * Details page showing distance, duration, average, minimum and maximum pace, the stamina
     * values of the stored workout, and a stamina chart. All values are filled by refreshDetails.
     */
    public class DetailsView extends ClingBaseView{

        private View container = null;
        private TextView minPaceValue;
        private TextView maxPaceValue;
        private TextView distanceValue;
        private TextView durationValue;
        private TextView avgPaceValue;
        private TextView trainingLoadValue;
        private TextView recoveryValue;
        private TextView caloriesValue;
        private TextView strideValue;
        private TextView vo2Value;
        private TextView heartRateValue;
        private StaminaView staminaChart;
        public DetailsView(Context context, AttributeSet attrs) {
            super(context,attrs);
            this.context = context;
            LogUtil.initTag(LOG_TAG);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            container = layoutInflater
                    .inflate(R.layout.view_trailrecordpager_runmore_recorddetails, null, true);
            findDetailViews();
            initStaminaChart(context);

            addView(container);
        }

        private void findDetailViews() {
            minPaceValue  = (TextView) container.findViewById(R.id.txtv_trailrecordpager_recorddetails_paceMin);
            maxPaceValue  = (TextView) container.findViewById(R.id.txtv_trailrecordpager_recorddetails_paceMax);
            distanceValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit1Num);
            durationValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit2Num);
            avgPaceValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit3Num);
            trainingLoadValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit4Num);
            recoveryValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit5Num);
            caloriesValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit6Num);
            strideValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit7Num);
            vo2Value = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit8Num);
            heartRateValue = (TextView) container.findViewById(R.id.Txtv_trailrecordpager_recorddetails_Unit9Num);
        }

        /**
         * Types 10 to 16 and 1001 show a dash. Other types format the pace as signed minutes and
         * seconds.
         */
        private void setAvgPaceText(int nTrialType, long avgPace) {
            String avgPace_str = null;
            if ((nTrialType >= 10 && nTrialType <= 16)||nTrialType == 1001) {
                // 跑步机我们用不到pace，用不到的地方都显示-
                avgPace_str = "-";
            } else {
                avgPace_str = TimeUtils.formatSignedMinSec(avgPace);
            }
            this.avgPaceValue.setText(avgPace_str);
        }

        /**
         * Adds a StaminaView into the chart container of the inflated layout: 250 dp tall, full
         * width and centred.
         */
        private void initStaminaChart(Context context) {
            RelativeLayout rlay_trend = (RelativeLayout) container.findViewById(R.id.rlay_trailrecordpager_recorddetails_chart);
            staminaChart = new StaminaView(context, null);
            int layoutHeight = ClingCommonUtil.dpToPx(250);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            staminaChart.setLayoutParams(params);
            rlay_trend.addView(staminaChart);
        }

        /**
         * For types 10 to 16 and 1001, the pace is shown as a speed: 3600 divided by the pace, so
         * 300 gives 12.0 before formatting. A pace of 0 gives speed 0 instead of an infinite
         * quotient. Other types show the pace as minutes and seconds.
         */
        private void setMinPaceText(int nTrialType, long minPace) {

            String minPace_str = null;
            if ((nTrialType >= 10 && nTrialType <= 16)||nTrialType == 1001) {
                double speed = 0;
                if (minPace > 0) {
                    speed = 3600.0 / minPace;
                }
                minPace_str = ClingCommonUtil.buildSpeedSpannable(speed, -1).toString();
                LogUtil.logInfo(LOG_TAG, "strSpeed is " + minPace_str);
            } else {
                minPace_str = TimeUtils.formatSignedMinSec(minPace);
            }
            this.minPaceValue.setText(minPace_str);
        }

        /**
         * Charts the stamina samples stored between the record's day time and endTime, with x-axis
         * type 2.
         */
        private void setStaminaChartData(long endTime) {
            ArrayList<StaminaSample> list = StaminaHrDbUtil.getInstance().queryRange(dayTime, endTime);
            staminaChart.setData(list);
            staminaChart.setXAxisType(2);
            staminaChart.refresh();
        }

        /**
         * Same conversion as setMinPaceText, but it feeds the maximum-pace view.
         */
        private void setMaxPaceText(int nTrialType, long maxPace) {
            String maxPace_str = null;
            if ((nTrialType >= 10 && nTrialType <= 16)||nTrialType == 1001) {
                double speed = 0;
                if (maxPace > 0) {
                    speed = 3600.0 / maxPace;
                }
                maxPace_str = ClingCommonUtil.buildSpeedSpannable(speed, -1).toString();
            } else {
                maxPace_str = TimeUtils.formatSignedMinSec(maxPace);
            }
            this.maxPaceValue.setText(maxPace_str);
        }

        private void setDuration(long lDuration) {
            String strDuration = TimeUtils.formatSignedHms(lDuration);
            durationValue.setText(strDuration);
        }

        /**
         * The point with the largest pace value goes to the minimum-pace view, and the one with
         * the smallest to the maximum-pace view. With null or empty input both lookups return null
         * and the views keep their text.
         */
        private void setMinMaxPaceValue(ArrayList<AddressModel> gpsPoints) {
            // Min & Max
            AddressModel maxPacePoint = findExtremePoint(gpsPoints, true);
            if (maxPacePoint != null) {
                setMinPaceText(trailType, maxPacePoint.pace);
            }
            AddressModel minPacePoint = findExtremePoint(gpsPoints, false);
            if (minPacePoint != null) {
                setMaxPaceText(trailType, minPacePoint.pace);
            }
        }

        /**
         * Fills the six stamina values from the locally stored workout. If the workout is not
         * stored yet, for instance while downloadWorkout is still fetching it, the views stay
         * unchanged until a later refresh.
         */
        private void setStaminaValue(int workoutId) {
            if (workoutId > 0) {
                WorkoutDetail workoutDetail = StaminaWorkoutDb.getInstance().getByWorkoutId(workoutId);
                if (workoutDetail != null) {
                    trainingLoadValue.setText(String.valueOf(workoutDetail.trainingLoad));
                    recoveryValue.setText(String.valueOf((int)workoutDetail.secondsRecovery));
                    caloriesValue.setText(String.valueOf(workoutDetail.kcal));
                    strideValue.setText(String.valueOf(workoutDetail.stride));
                    vo2Value.setText(String.valueOf(workoutDetail.vo2Max));
                    heartRateValue.setText(String.valueOf(workoutDetail.heartrateAvg));
                }
            }
        }

        /**
         * Shows the distance divided by 1000, with fewer decimals for larger values. E.g. 5234
         * gives 5.23, 10000 gives 10.00, 42195 gives 42.2 and 12345678 gives 12346.
         */
        private void setTotalDistance(int distance) {
            float distf = distance / 1000.0f;
            String format = "%.2f";
            if (distance > 10000000) {
                format = "%.0f";
            } else if (distance > 10000) {
                format = "%.1f";
            }
            String strdist = String.format(Locale.US, format, distf);
            distanceValue.setText(strdist);
        }

        /**
         * The AsyncTask only posts a Runnable to the UI thread. The record and stamina database
         * reads below therefore run on the UI thread too.
         */
        public void refreshDetails(final long localDate) {

            new AsyncTask<Object, Object, Void>(){

                @Override
                protected Void doInBackground(Object[] objects) {
                    return doLoad(objects);
                }

                protected Void doLoad(Object[] objects) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The minimum and maximum come from paceSegments, which stays null
                            // until onTraceCorrected has run.
                            setMinMaxPaceValue(paceSegments);

                            int segmentDist = 0;

                            ActivityRecord record = TrailRecordDao.loadRecordWithGps(localDate, 0);
                            if (record == null) {
                                record = ImageCacheManager.getInstance().currentTrail;
                            }
                            if (record != null) {

                                // Running distance is preferred. Total distance is used when no
                                // running distance was recorded.
                                if (record.runDistance <= 0) {
                                    segmentDist = (int) record.distance;
                                } else {
                                    segmentDist = (int) record.runDistance;
                                }

                                setTotalDistance(segmentDist);
                                setDuration(record.endTime - record.startTime);

                                long avgPace = (long) record.pace;
                                LogUtil.logInfo(LOG_TAG, "tracking pace (pace1) = " + avgPace);
                                long totaltime = record.endTime - record.startTime;
                                long dursports = 0;
                                // When the milestones span a positive time shorter than the
                                // record, that span replaces the duration. The stored pace is
                                // discarded if the record has any distance, so a pace is
                                // recomputed below.
                                if (paceSegments != null && paceSegments.size() > 1) {
                                    AddressModel first = paceSegments.get(0);
                                    AddressModel last = paceSegments.get(paceSegments.size() - 1);
                                    dursports = last.timeStamp - first.timeStamp;
                                    LogUtil.logInfo(LOG_TAG, "tracking pace duration (total=%d, sports=%s)", totaltime, dursports);
                                    if (dursports > 0 && dursports < totaltime) {
                                        if (record.runDistance > 0 || record.distance > 0) {
                                            avgPace = 0;
                                        }
                                        totaltime = dursports;
                                    }
                                }
                                // 用跑步距离再算一次，取较小的pace显示。
                                if (avgPace <= 0 || record.runDistance > 0) {
                                    if (record.runDistance > 0) {
                                        // E.g. a 2500 span over runDistance 5000 gives 2500 * 1000
                                        // / 5000 = 500, which replaces avgPace if avgPace was 0 or
                                        // larger. Unlike updateStatistics, no pace from total
                                        // distance is tried here, so a discarded pace with no
                                        // running distance stays 0.
                                        long pace0 = (long) ((totaltime * 1000) / record.runDistance);
                                        if ((avgPace <= 0) || (avgPace > pace0)) {
                                            avgPace = pace0;
                                        }
                                        LogUtil.logInfo(LOG_TAG, "tracking pace (run1) = " + avgPace);
                                    }
                                }
                                if (avgPace < 0) {
                                    avgPace = 0;
                                }
                                // The pace is clamped to the range 0 to 72000 (20 * 3600) before
                                // display.
                                if (avgPace > 20 * 3600) {
                                    avgPace = 20 * 3600;
                                }
                                setAvgPaceText(trailType, avgPace);
                            }
                            // Stamina values use loadRecord keyed by the activity's dayTime rather
                            // than localDate. Nothing is filled when no such record exists.
                            ActivityRecord staminaRecord = TrailRecordDao.loadRecord(dayTime, 0);
                            if (staminaRecord != null) {
                                setStaminaValue(staminaRecord.workoutId);
                                setStaminaChartData(staminaRecord.endTime);
                            }
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Pace page: a chart of the milestones and a list with one row per milestone. Each row shows
     * distance, duration, pace or speed, and the change from the previous milestone.
     */
    public class PaceView extends ClingBaseView{

        private ListViewEmbedScrollView paceList;
        private ClingChartView paceChart;
        private View container = null;
        private TrackStatusAdapter statusAdapter = null;
        /**
         * View ids filled by the adapter, in the same order as statusKeys.
         */
        private int[] status_items_view_ids = {
                R.id.view_map_track_distance_num,
                R.id.view_map_track_sport_duration,
                R.id.view_map_track_sport_pace,
                R.id.view_map_track_sport_delta_pace
        };
        private String[] statusKeys = {
                "distance",
                "duration",
                "pace",
                "delta",
        };
        /**
         * Keys for the coordinates stored with each row. They are not among the keys the adapter
         * binds.
         */
        private String[] k_keys = {
                "lat",
                "lng",
        };
        private Context context;

        public PaceView(Context context, AttributeSet attrs) {
            super(context,attrs);
            this.context = context;
            LogUtil.initTag(LOG_TAG);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            container = layoutInflater
                    .inflate(R.layout.view_trailrecordpager_recordpace, null, true);
            // For types 10 to 16 and 1001, the list header reads as velocity, matching the speed
            // shown in the rows.
            if ((trailType>=10&&trailType<=16)||trailType == 1001) {
                TextView pacelistTitle = (TextView) container.findViewById(R.id.view_trailrecord_pacelist_sport_pace);
                pacelistTitle.setText(R.string.Txtv_trailrecord_VelocityTitle);
            }
            initChart();
            ScrollView scrollView = (ScrollView)container.findViewById(R.id.view_trailrecordpager_recordpace_scrollview);
            // Returns true for touches whose raw coordinates fall inside the chart, which keeps
            // them from the scroll view's own handling. Other touches pass through.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    boolean isOnView = isPointInView(x, y, paceChart);
                    if (isOnView) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            });

            addView(container);
        }

        /**
         * Binds the list and the chart from the layout, then configures the chart. It has no
         * flags, peaks or goal line; white labels and gray lines; left labels only; a kilometre
         * unit on the x start label; and fixed dp margins.
         */
        private void initChart() {
            paceList = (ListViewEmbedScrollView) container.findViewById(R.id.xlistview_trailrecord_pacelist);
            paceList.setFocusable(false);

            paceChart = (ClingChartView) container.findViewById(R.id.view_trailrecord_pacelist_chartview);
            boolean fillColorCoded = false;
            paceChart.setFlagEnabled(fillColorCoded);
            paceChart.setPeakVisible(false);

            paceChart.setXLabelsVisible(true);
            paceChart.setMainLabelsVisible(true);

            paceChart.setChartLayoutTopMargin(ClingCommonUtil.dpToPx(40));
            paceChart.setYRange(ClingCommonUtil.dpToPx(45), ClingCommonUtil.dpToPx(10));
            paceChart.setGoalEnabled(false);
            paceChart.setLableColor(getResources().getColor(R.color.white));
            paceChart.setLineColor(getResources().getColor(R.color.tortavia_comment_gray));
            paceChart.setLeftStartLabelVisible(true);
            paceChart.setRightStartLabelVisible(false);
            paceChart.setXStartLabelTopMargin(ClingCommonUtil.dpToPx(2));
            paceChart.setLeftLabelsVisible(true);
            paceChart.setAltLabelsVisible(false);
            paceChart.setYLabelTextSize(10);
            paceChart.setXStartLabels(R.string.Text_Unit_KiloMeter);
            paceChart.setXLabelLayoutVisibility(View.GONE);
            paceChart.setChartTopMargin(1);
            paceChart.setChartBottomMargin(ClingCommonUtil.dpToPx(12));
            paceChart.setBottomLineBottomMargin(ClingCommonUtil.dpToPx(25));

            paceChart.setChartXLabelFontSize(ClingCommonUtil.dpToPx(10));
        }

        /**
         * Like refreshDetails, the task only posts work to the UI thread. It rebuilds the rows
         * from paceSegments, updates the list, then hands the same milestones and the sport type
         * to the chart and redraws it.
         */
        private void refreshPaceList(final long localDate) {

            new AsyncTask<Object, Object, Void>(){

                @Override
                protected Void doInBackground(Object[] objects) {
                    return doLoad(objects);
                }

                protected Void doLoad(Object[] objects) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setup trackStatusList for list adapter
                            setupTrackAdapterArrList(paceSegments);
                            updateAdapter();
                            if (paceChart != null) {
                                paceChart.setMilestones(paceSegments, trailType);
                                paceChart.redraw();
                            }
                        }
                    });
                    return null;
                }
            }.execute();
        }

        /**
         * Creates the adapter only once the row list has data, making the list visible at that
         * point. Afterwards it only notifies, relying on trackStatusList being the same list
         * refilled in place. With no rows and no adapter, nothing happens.
         */
        private void updateAdapter() {
            if (statusAdapter == null) {
                if (trackStatusList != null && trackStatusList.size() > 0) {
                    if (paceList.getVisibility() != View.VISIBLE) {
                        paceList.setVisibility(View.VISIBLE);
                    }

                    statusAdapter = new TrackStatusAdapter(context, trackStatusList, R.layout.view_map_track_status, statusKeys, status_items_view_ids);
                    paceList.setAdapter(statusAdapter);
                }
            } else {
                statusAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Binds the row keys through SimpleAdapter, then overrides the distance, pace and delta
         * text with formatted values. Row backgrounds alternate between white and gray.
         */
        private class TrackStatusAdapter extends SimpleAdapter {
            // a slower kilometre (positive delta) shows in the slow-pace colour
            private final int deltaUpColor = paceMaxColor;
            private final int deltaDownColor = paceMinColor;

            public TrackStatusAdapter(Context context, List<? extends Map<String,?>> list, int resource, String[] from, int[] to) {
                super(context,list,resource,from,to);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position,convertView,parent);
                if (v != null) {
                    if (position%2 == 0) {
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.tortavia_background_comment));
                    }
                    Map<String, Object> trackStatus = (Map<String, Object>) ClingCommonUtil.castValue(getItem(position));
                    if (trackStatus != null) {
                        TextView tmp = (TextView) v.findViewById(R.id.view_map_track_distance_num);
                        if (tmp != null) {
                            String distanceUnitStr = getString(R.string.Text_Unit_KiloMeter);
                            // The row distance is integer-divided by 1000, so 3450 shows as 3
                            // followed by the kilometre unit.
                            String distanceStr = String.format("%d%s",(ClingCommonUtil.getIntValue(trackStatus, statusKeys[0]) / 1000),distanceUnitStr);
                            tmp.setText(ClingCommonUtil.buildHighlightedText(distanceStr, 9, -1));
                        }
                        tmp = (TextView) v.findViewById(R.id.view_map_track_sport_pace);
                        if (tmp != null) {
                            long pace = ClingCommonUtil.getLongValue(trackStatus, statusKeys[2]);
                            SpannableStringBuilder pace_str = null;
                            if ((trailType>=10&&trailType<=16)||trailType == 1001) {
                                // pace换成速度来显示
                                double speed = 0;
                                // E.g. pace 400 shows speed 9.0. A pace of 0 shows 0 rather than
                                // dividing by it.
                                if (pace > 0) {
                                    speed = 3600.0 / pace;
                                }
                                pace_str = ClingCommonUtil.buildPlainSpannable(speed);
                            } else {
                                pace_str = ClingCommonUtil.buildPlainDistanceSpannable(pace);
                            }
                            tmp.setText(pace_str);
                        }
                        tmp = (TextView) v.findViewById(R.id.view_map_track_sport_delta_pace);
                        if (tmp != null) {
                            long delta = ClingCommonUtil.getLongValue(trackStatus, statusKeys[3]);
                            int colorResId;
                            String title_prefix = "";
                            // A positive change gets a plus sign and the slow-pace colour. A
                            // negative change gets the fast-pace colour with no added prefix. Zero
                            // is shown in black.
                            if (delta > 0) {
                                colorResId = deltaUpColor;
                                title_prefix = "+";
                            } else if (delta < 0) {
                                colorResId = deltaDownColor;
                            } else {
                                colorResId = getResources().getColor(R.color.tortavia_font_black);
                            }
                            tmp.setText(title_prefix + TimeUtils.formatSignedHms(delta));
                            tmp.setTextColor(colorResId);
                        }
                    }
                }
                return v;
            }
        }

        /**
         * Turns milestones into list rows. A milestone is listed when its cumulative distance
         * exceeds 500 or it is the last one, and the last adds 1000 to its distance. E.g. totals
         * 0, 1003, 2001 and 2450 give rows 1003, 2001 and 3450, shown as 1, 2 and 3. Null or empty
         * input leaves the previous rows untouched.
         */
        private void setupTrackAdapterArrList(ArrayList<AddressModel> address) {
            float accu_dist = 0.0f;

            if (address != null && address.size() > 0) {
                if (trackStatusList == null) {
                    trackStatusList = new ArrayList<Map<String, Object>>();
                }
                trackStatusList.clear();
                for (AddressModel addrItem: address) {
                    accu_dist = addrItem.totalDistance;
                    boolean isLast = addrItem.equals(address.get(address.size()-1));
                    if (addrItem.totalDistance > 500 || isLast) {
                        Map<String, Object> status = new HashMap<String, Object>();
                        if (isLast) {
                            accu_dist = 1000 + accu_dist;
                        }
                        status.put(statusKeys[0], (int) (accu_dist));
                        // The duration is stored already formatted, while pace and delta stay
                        // numbers for getView to format.
                        status.put(statusKeys[1], TimeUtils.formatSignedHms(addrItem.duration));
                        long pace = addrItem.pace;
                        status.put(statusKeys[2], pace);
                        status.put(statusKeys[3], addrItem.deltaPace);

                        status.put(k_keys[0], addrItem.latitude);
                        status.put(k_keys[1], addrItem.longitude);
                        trackStatusList.add(status);
                    }
                }
            }
        }
    }

    /**
     * Run-state page showing the stored breathing, muscle and body answers for the record's
     * workout. The values are read once, in the constructor.
     */
    public class RunStateView extends ClingBaseView {
        private TextView breathValue;
        private TextView muscleValue;
        private TextView bodyValue;
        private View container;

        public RunStateView(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            container = layoutInflater
                    .inflate(R.layout.view_trailrecordpager_runstate, null, true);

            loadRunState();
            addView(container);
        }

        private void loadRunState() {
            breathValue = (TextView)container.findViewById(R.id.txtv_trailrecordpager_runstate_breathValue);
            muscleValue = (TextView)container.findViewById(R.id.txtv_trailrecordpager_runstate_muscleValue);
            bodyValue = (TextView)container.findViewById(R.id.txtv_trailrecordpager_runstate_bodyValue);

            // Keyed by the activity's dayTime. With no record or no answers, the views keep their
            // layout text.
            ActivityRecord record = TrailRecordDao.loadRecord(dayTime, 0);
            if (record != null) {
                ArrayList<String> answerList = StaminaWorkoutDb.getInstance().getQuestionAnswers(record.workoutId);
                if (answerList != null && answerList.size() > 0) {
                    // 0 是breath状态
                    breathValue.setText(answerList.get(0));
                    // 1 是muscle状态
                    muscleValue.setText(answerList.get(1));
                    // 2 是body状态
                    bodyValue.setText(answerList.get(2));
                }
            }
        }
    }

    /**
     * Loads the locally stored GPS locations for the recording day and normalizes them.
     *
     * @param localDate the record's day time
     */
    private ArrayList<AddressModel> loadGpsPoints(long localDate) {
        ClingDatabase db = ClingDatabase.getInstance();
        ArrayList<AddressModel> addressList = (ArrayList<AddressModel>) GeoUtil.castValue(db.getGpsInfoByLocal(localDate));
        normalizePoints(addressList);
        return addressList;
    }

    /**
     * Fills duration, distance and a rolling pace into each track point in place. At every fifth
     * index, smoothTrack is called with that index and range 5 before the point is read. The pace
     * covers the last ten steps: the time from the point ten back to this one, times 1000, over
     * the summed step distances.
     */
    private void computePaceSegments(ArrayList<AddressModel> track) {
        int smoothrange = 5;
        int paceRange = 10;
        if (track != null && track.size() > 0) {
            AddressModel prevTrack = null;
            long firstPaceTime = 0;
            float deltaDist = 0.0f;
            for (int idx = 0; idx < track.size(); idx ++) {
                if ((idx % smoothrange) == 0) {
                    smoothTrack(track, idx, smoothrange);
                }
                AddressModel currTrack = track.get(idx);

                if (idx >= paceRange) {
                    // Start of the pace window, 10 points back
                    AddressModel posBasedPos = track.get(idx - paceRange);
                    firstPaceTime = posBasedPos.timeStamp;
                    // deltaDist holds the sum of the last ten step distances: the step into the
                    // point ten back leaves the window as the newest step enters. E.g. steps of 10
                    // every 3 time units give, at index 12, 30 * 1000 / 100 = 300. Before index
                    // 10, the window starts at point 0.
                    deltaDist -= posBasedPos.distance;
                } else if (idx == 0) {
                    firstPaceTime = currTrack.timeStamp;
                    deltaDist = 0;
                }

                if (prevTrack != null) {
                    currTrack.duration = currTrack.timeStamp - prevTrack.timeStamp;
                    currTrack.distance = ClingCommonUtil.getDistance(prevTrack.latitude, prevTrack.longitude, currTrack.latitude, currTrack.longitude);
                    deltaDist += currTrack.distance;
                    // The pace is set only once more than 0.1 distance is in the window. Otherwise
                    // the point keeps the pace it had.
                    if (deltaDist > 0.1) {
                        currTrack.pace = (long) ((currTrack.timeStamp - firstPaceTime) * 1000L / deltaDist);
                    }
                } else {
                    currTrack.duration = 0;
                    currTrack.distance = 0;
                    currTrack.pace = 0;
                }
                // A point outside bounds breaks the chain. The next point gets duration, distance
                // and pace 0, so its step adds nothing to the window.
                prevTrack = (currTrack.inBounds) ?  currTrack : null;
            }
        }
    }

    /**
     * Reads the data map of a GPS reply, taken from the server or the cache. For another user the
     * totals replace the record's values; for the own device they fill only those that are not
     * positive. Each gps entry becomes a TrackPoint added to gpsPoints.
     */
    private void parseGpsResponse(Map<String, Object> MapGPS) {
        if (MapGPS != null) {
            LogUtil.logInfo(LOG_TAG, "mapgps is " + MapGPS.toString());
            Map<String, Object> MapData = ClingCommonUtil.getMapValue(MapGPS,"data");
            if (!ClingCommonUtil.isCurrentDevice(trackUserId) || mnHeartrate <= 0) {
                mnHeartrate = ClingCommonUtil.getIntValue(MapData,"avghr");
            }
            if (!ClingCommonUtil.isCurrentDevice(trackUserId) || mnTotalSteps <= 0) {
                mnTotalSteps = ClingCommonUtil.getIntValue(MapData, "totalstep");
            }
            if (!ClingCommonUtil.isCurrentDevice(trackUserId) || mlActiveMinutes <= 0) {
                mlActiveMinutes = ClingCommonUtil.getLongValue(MapData,"activeminutes");
            }
            ArrayList<Map<String, Object>> arrGPS = ClingCommonUtil.getListValue(MapData, "gps");
            if (arrGPS != null && arrGPS.size() > 0) {
                LogUtil.logInfo(LOG_TAG, "arrGPS.size() is " + arrGPS.size());
                // For another user, points are appended to any existing gpsPoints, so parsing the
                // same response twice lists its points twice. For the own device the list is replaced.
                if (ClingCommonUtil.isCurrentDevice(trackUserId)) {
                    gpsPoints = new ArrayList<AddressModel>();
                }
                for(Map<String, Object> object : arrGPS) {
                    TrackPoint point = new TrackPoint(object);
                    if (gpsPoints == null) {
                        gpsPoints = new ArrayList<AddressModel>();
                    }
                    gpsPoints.add(point);
                }
            }
        }
    }

    /**
     * Asks StaminaManager for the workout and stores every WorkoutDetail in the reply. Nothing is
     * refreshed here; the details page shows the values on its next refreshDetails.
     */
    private void downloadWorkout(int workoutId) {
        // Download and store in local database
        StaminaManager.fetchStaminaByGender(workoutId, new ResultListener() {
            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onResult(ArrayList<Object> arrayList, int status) {
                LogUtil.logInfo(LOG_TAG, "getGomoreSingleWorkout success");
                if (arrayList != null && arrayList.size() > 0) {
                    for (Object object : arrayList) {
                        if (object instanceof WorkoutDetail) {
                            WorkoutDetail workoutDetail = (WorkoutDetail) object;
                            // Save it locally
                            StaminaWorkoutDb.getInstance().saveWorkout(workoutDetail);
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts the track into a coordinate array for fitting the camera, using Google LatLng or
     * the other map's LatLng as the flag selects. Returns null for null or empty input.
     */
    private Object[] toLatLngArray(ArrayList<AddressModel> source) {
        Object[] pointsForBound = null;
        if (source != null && source.size() > 0) {
            for(int idx = 0;idx  < source.size(); idx ++) {
                AddressModel point = source.get(idx);
                if (ClingCommonUtil.refreshGoogleMapFlag()) {
                    if (pointsForBound == null) {
                        pointsForBound = new LatLng[source.size()];
                    }
                    pointsForBound[idx] = new LatLng(point.latitude, point.longitude);
                } else {
                    if (pointsForBound == null) {
                        pointsForBound = new com.amap.api.maps.model.LatLng[source.size()];
                    }
                    pointsForBound[idx] = new com.amap.api.maps.model.LatLng(point.latitude, point.longitude);
                }
            }
        }
        return pointsForBound;
    }

    /**
     * Return distance segments of 1 kilometer from the given GPS track.
     *
     * @param track tracking points with timestamp, latlng and other info, including the following:
     *              <ul>
     *              <li>inBounds: {@code false} if the point is skipped
     *              <li>distance: distance diff from last point
     *              </ul>
     */
    private ArrayList<AddressModel> filterSegments(ArrayList<AddressModel> track) {
        // -- Now get milestones of every 1000m, convert to pace for chart drawing

        AddressModel prevMilestone = null;
        // distGap is the next multiple of 1000 to reach, and dist0 the running distance over
        // in-bounds points.
        int distGap = 1;
        float dist0 = 0.f;
        ArrayList<AddressModel> milestones = null;

        if (track != null && track.size() > 0) {
            for (int idx = 0; idx < track.size(); idx ++) {
                AddressModel point = track.get(idx);
                if (point.inBounds) {

                    // -- Distance
                    if (point.distance > 0) {
                        dist0 += point.distance;
                    }
                    // Records before this timestamp restart the distance count on a jump over 900 m
                    if (point.timeStamp < 1483200000L && point.distance > 900.0F) {
                        dist0 = point.distance;
                    }
                    // The running total is also written back onto the track point itself.
                    point.totalDistance = (int) dist0;

                    // -- Milestone estimation: 1st and last point, or distance degree = distGap (k)
                    if (idx == 0 || idx == track.size() -1
                            || (dist0 >= distGap * 1000)) {

                        AddressModel milestone = new AddressModel();

                        milestone.timeStamp = point.timeStamp;
                        milestone.latitude = point.latitude;
                        milestone.longitude = point.longitude;
                        milestone.totalDistance = point.totalDistance;
                        milestone.milestoneNum = (int) (dist0/1000);
                        // -- Calc Time Gap and Distance Gap (segment graph)
                        if (prevMilestone != null) {
                            // Segment values are measured from the previous milestone. E.g. 1003
                            // distance in 300 time gives pace 300 * 1000 / 1003 = 299. A pace of 6
                            // or less is replaced by the previous milestone's pace.
                            milestone.distance = dist0 - prevMilestone.totalDistance;
                            milestone.duration = point.timeStamp - prevMilestone.timeStamp;
                            if (milestone.distance > 0) {
                                // pace = 1000ms/(dist/time) = time * 1000/dist
                                milestone.pace = (long) (milestone.duration * 1000L / milestone.distance);
                                if (milestone.pace <= 6)  {
                                    milestone.pace = prevMilestone.pace;
                                }
                            }
                            // deltaPace is set only from the third milestone on, because at least
                            // two milestones must already be listed. The second milestone keeps
                            // the value it was constructed with.
                            if (milestones != null && milestones.size() > 1){
                                milestone.deltaPace = (milestone.pace - prevMilestone.pace);
                            }
                        }
                        distGap = milestone.milestoneNum + 1;

                        if (milestones == null) {
                            milestones = new ArrayList<AddressModel>();
                        }
                        milestones.add(milestone);
                        prevMilestone = milestone;
                    }
                }
            }
        }
        return milestones;
    }

    /**
     * Fills the statistics panel from the milestones and the stored record: extreme paces,
     * distance (running distance preferred), calories, duration and an average pace. The average
     * pace is worked out as on the details page, but total distance is also tried, and the smaller
     * pace is kept.
     */
    private void updateStatistics(ArrayList<AddressModel> milestones) {
        AddressModel maxPacePoint = findExtremePoint(milestones, true);
        if (maxPacePoint != null) {
            statsPanel.setMinPaceForType(trailType, maxPacePoint.pace);
        }
        AddressModel minPacePoint = findExtremePoint(milestones, false);
        if (minPacePoint != null) {
            statsPanel.setMaxPaceForType(trailType, minPacePoint.pace);
        }

        float distance = 0.0f;

        // Uses loadRecord, while loadTask and DetailsView use loadRecordWithGps. All of them fall
        // back to the cached currentTrail.
        ActivityRecord record = TrailRecordDao.loadRecord(dayTime, 0);
        if (record == null) {
            record = ImageCacheManager.getInstance().currentTrail;
        }

        if (record != null) {

            if (record.runDistance <= 0) {
                distance = record.distance;
            } else {
                distance = record.runDistance;
            }

            statsPanel.setTotalDistance((int)distance);
            float calories = calculateCalories(record);
            statsPanel.setCalories(calories);
            statsPanel.setDuration(record.endTime - record.startTime);

            LogUtil.logInfo(LOG_TAG, "total dist = " + record.distance + ", run dist = " + record.runDistance);
            long avgPace = (long) record.pace;
            LogUtil.logInfo(LOG_TAG, "tracking pace (pace0) = " + avgPace);
            LogUtil.logInfo(LOG_TAG, "tracking runtime (pace0) = " + record.runTime);
            LogUtil.logInfo(LOG_TAG, "tracking totaltime (pace0) = " + (record.endTime - record.startTime));

            long totaltime = record.endTime - record.startTime;
            long dursports = 0;
            if (milestones != null && milestones.size() > 1) {
                AddressModel first = milestones.get(0);
                AddressModel last = milestones.get(milestones.size()-1);
                dursports = last.timeStamp - first.timeStamp;
                LogUtil.logInfo(LOG_TAG, "tracking pace duration (total=%d, sports=%s)", totaltime, dursports);
                if (dursports > 0 && dursports < totaltime) {
                    if (record.runDistance > 0 || record.distance > 0) {
                        avgPace = 0;
                    }
                    totaltime = dursports;
                }
            }

            // 分别用跑步距离和总距离计算，取较小的pace显示。
            if (avgPace <= 0 || record.runDistance > 0) {
                if (record.runDistance > 0) {
                    long pace0 = (long) ((totaltime * 1000) / record.runDistance);
                    if ((avgPace <= 0) || (avgPace > pace0)) {
                        avgPace = pace0;
                    }
                    LogUtil.logInfo(LOG_TAG, "tracking pace (run0) = " + avgPace);
                }
            }

            // E.g. a 2500 span with runDistance 5000 and distance 5200: the running pass gives
            // 500, this pass gives 2500 * 1000 / 5200 = 480, so 480 is shown.
            if (avgPace <= 0 || record.distance > 0) {
                if (record.distance > 0) {
                    long pace0 = (long) ((totaltime * 1000) / record.distance);
                    if ((avgPace <= 0) || (avgPace > pace0)) {
                        avgPace = pace0;
                    }
                    LogUtil.logInfo(LOG_TAG, "tracking pace (total0) = " + avgPace);
                }
            }

            if (avgPace < 0) {
                avgPace = 0;
            }
            // Same clamp as on the details page, 0 to 72000.
            if (avgPace > 20 * 3600) {
                avgPace = 20 * 3600;
            }

            LogUtil.logInfo(LOG_TAG, "nTrailType (run0) = " + trailType);
            statsPanel.setPaceForType(trailType, avgPace);
        }
    }

    /**
     * Adds a marker for each milestone, labelled with its milestone number. The first is drawn as
     * the start and the last as the end; a single milestone gets only a start marker.
     */
    private void addPointMarkers(ArrayList<AddressModel> pointMarks) {
        if (pointMarks != null && pointMarks.size() > 0) {
            for (int idx = 0; idx < pointMarks.size(); idx ++) {
                AddressModel point = pointMarks.get(idx);
                int type = 1;   // Intermediate
                if (idx == 0) {
                    type = 0;   // Start
                } else if (idx == pointMarks.size() - 1) {
                    type = 2;   // End
                }
                addPointMarker(point, point.milestoneNum, type);
            }
        }
    }

    float calculateCalories(ActivityRecord record) {

        float caloriesFromTrack = record.calories;

        // Other users' records always keep the track's own calories.
        if (ClingCommonUtil.isCurrentDevice(trackUserId)) {
            float caloriesFromActivity = ClingDatabase.getInstance().getActiveCalories(record.startTime, record.endTime);
            // Prefer the activity calories when they are available and not far below the track's value
            if (caloriesFromActivity > 0) {
                // E.g. track 300 and activity 200: the ratio 0.67 exceeds 0.5, so 200 is used.
                // Activity 100 gives 0.33, so 300 stays. A track value under 0.5 is replaced by
                // any positive activity value.
                if ((caloriesFromTrack < 0.5) || (caloriesFromActivity / caloriesFromTrack > 0.5)) {
                    caloriesFromTrack = caloriesFromActivity;
                }
            }
        }
        return caloriesFromTrack;
    }

    /**
     * Called when the trace points are available: computes paces and milestones, draws the route and markers,
     * and updates the statistics panel.
     *
     * @param points the trace points
     */
    @Override
    protected void onTraceCorrected(ArrayList<AddressModel> points) {
        gpsPoints = points;
        // The order matters. computePaceSegments sets each point's distance, which filterSegments
        // sums, and paceSegments must exist before the markers and statistics read it.
        computePaceSegments(points);
        drawRoute(gpsPoints);
        paceSegments = filterSegments(gpsPoints);
        addPointMarkers(paceSegments);
        // Fits all points with equal padding on three sides and a 230 dp bottom margin.
        fitBoundsRect(toLatLngArray(gpsPoints), new Rect(boundsPadding, boundsPadding, boundsPadding, ClingCommonUtil.dpToPx(230)));
        updateStatistics(paceSegments);
    }

    @Override
    protected void onMapViewCreated() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NarBar_mapdetailpager_nav);
    }

    @Override
    protected void onMapCreated() {
        showDefaultWaitingDialog();

        takeScreenShot();

        dismissWaitingDialog();
    }

    /**
     * Disables the my-location layer and installs the camera listener on the active map. Under
     * adapterLock it then loads gpsPoints and builds the pager, and only after that starts
     * loadTask, which reads gpsPoints. loadTask is a single AsyncTask instance, and Android lets
     * an AsyncTask execute only once, so this method must run once per activity.
     */
    @Override
    protected void onMapInitialized() {

        if (locationService != null) {
            locationService.startAmapLocation();
        }

        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            googleMap.setMyLocationEnabled(false);
            googleMap.setOnCameraChangeListener(gmapCameraListener);
        } else {
            aMap.setMyLocationEnabled(false);
            aMap.setOnCameraChangeListener(amapCameraListener);
        }

        synchronized (adapterLock) {
            updateMapView(dayTime);
            showGpsDialog();
        }

        loadTask.execute();
    }

    @Override
    protected void initViews() {
        // Looks up both map views, Google and the other; neither is chosen here.
        googleMapView = (MapView)findViewById(R.id.Mapv_trialrecordpager_Track_Gmap);
        aMapView = (com.amap.api.maps.MapView)findViewById(R.id.Mapv_trialrecordpager_Track_Amap);
    }

    /**
     * Reads the record keys from the intent extras. It then sets up the navigation bar, the tab
     * headers with the track tab selected, the statistics panel and the sport type label. Map
     * drawing and data loading start in onMapInitialized.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent;
        Bundle args;

        LogUtil.initTag(LOG_TAG);
        if ((startIntent = getIntent()) != null && (args = startIntent.getExtras()) != null) {
            // Contains trailid, trail type
            dayTime = args.getLong("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_DAYTIME");
            trailType = args.getInt("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_TRAIL_TYPE");
            int userId = args.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_TRACK_RECORD_USER_ID");
            int getGpsId = args.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_TRACK_RECORD_GPS_ID");
            navFrom = args.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_NAV_FROM");

            // userId and gpsId from the extras apply only when positive. Otherwise the defaults
            // remain, and gpsId falls back to the cached currentTrail below.
            if (userId > 0) {
                this.trackUserId = userId;
            }
            if (getGpsId > 0) {
                this.gpsId = getGpsId;
            }
        }
        if (gpsId <= 0 && ImageCacheManager.getInstance().currentTrail != null) {
            gpsId = ImageCacheManager.getInstance().currentTrail.gpsId;
        }

        LogUtil.logInfo(LOG_TAG, "track record: gpdid=%d, start time=%d", gpsId, dayTime);

        if (navigationBar != null) {
            navigationBar.setNavTitle(TimeUtils.formatDay(dayTime));
            // Only navFrom 0 gets the share button, 20 dp in size with a 10 dp margin.
            if (navFrom == 0) {
                navigationBar.setNavRightImageSize(GeoUtil.dpToPx(20.0F), GeoUtil.dpToPx(20.0F));
                navigationBar.setNavRightImageMargin(GeoUtil.dpToPx(10.0F));
                navigationBar.setNavRightImage(R.drawable.exercise_share_3x);
                navigationBar.setNavRightVisible(true);
                navigationBar.setNavRightEnabled(true);
            } else {
                navigationBar.setNavRightVisible(false);
                navigationBar.setNavRightEnabled(false);
            }
        }

        pager = (ClingViewPager)findViewById(R.id.viewpager_mapdetailpager_pagercontent);

        trackMapLayout = (RelativeLayout)findViewById(R.id.Rlay_trialrecordpager_Track_map);
        trackMapLayout.setVisibility(View.VISIBLE);
        // The initial state matches the track tab: map shown, pager hidden.
        pager.setVisibility(View.GONE);

        trackTabText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_track);
        detailsTabText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_details);
        paceTabText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_pace);

        trackTabIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_track);
        detailsTabIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_details);
        paceTabIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_pace);

        // 区分跑步机训练
        if ((trailType>=10&&trailType<=16)||trailType == 1001) {
            paceTabText.setText(getString(R.string.Txtv_trailrecord_VelocityTitle));
        }

        detailsTabText.setOnClickListener(tabClickListener);
        trackTabText.setOnClickListener(tabClickListener);
        paceTabText.setOnClickListener(tabClickListener);

        trackTabText.setTextColor(getResources().getColor(R.color.tortavia_blue));
        trackTabIndicator.setVisibility(View.VISIBLE);
        detailsTabIndicator.setVisibility(View.GONE);
        paceTabIndicator.setVisibility(View.GONE);
        trackMapLayout.setVisibility(View.VISIBLE);

        RelativeLayout pagerTitleTrend = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_trend);
        RelativeLayout pagerTitleCondition = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_condition);
        pagerTitleTrend.setOnClickListener(tabClickListener);
        pagerTitleCondition.setOnClickListener(tabClickListener);

        // setup statistical panel functionality
        statsPanel = (MapStatisticsView) findViewById(R.id.Mapv_trialrecordpager_View_Statistics_Panel);
        statsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click toggles the panel. When it becomes collapsed, it slides by its bottom
                // height and shows the up arrow; expanding slides it back.
                panelExpanded = !panelExpanded;
                float collapsedHeight = statsPanel.getBottomHeight();
                animateArrow(!panelExpanded, statsPanel, collapsedHeight);
            }
        });
        statsPanel.setMarkLoacteListener(new MapStatisticsView.OnMarkLocateListener() {
            @Override
            public void onLocateToggled(boolean locate) {
                // A locate toggle recomputes density at once with the current zoom, rather than
                // waiting for a camera change.
                markLocation = locate;
                updateTrackDensity(markLocation, getCurrentZoom());
            }
        });

        TextView txtType = (TextView) findViewById(R.id.txtv_mapdetailpager_Tracktype_value);
        ImageView imgType = (ImageView)findViewById(R.id.imgv_mapdetailpager_Tracktype_icon);
        // The sport name and icon both come from trailType.
        int nameResourceId = ClingCommonUtil.getSportTypeNameRes(trailType);
        txtType.setText(getResources().getString(nameResourceId));
        int iconResourceId = ClingCommonUtil.getSportTypeIconRes(trailType);
        imgType.setImageResource(iconResourceId);
    }

    /**
     * On the pace page the fling is declined instead of going to the base handler. On the map and
     * the other pages it passes through.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (pager.getVisibility() == View.VISIBLE && pager.getCurrentItem() == 1) {
            return false;
        } else {
            return super.onFling(event1, event2, velocityX, velocityY);
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_trailrecordpager);
    }

    /**
     * Saves the map screenshot as a PNG in the image cache, then opens PostActivity with origin
     * type 3, the gps id and the saved path.
     */
    @Override
    protected void onScreenShot(Bitmap bitmap, int resultCode) {
        String savePath;
        ClingCommonUtil.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 90, ImageLoader.getCacheFilePath("Cling_Map_Shoot.png"));
        savePath = ImageLoader.getCacheFilePath("Cling_Map_Shoot.png");
        Bundle args = new Bundle();
        args.putInt("PostOriginType", 3);
        args.putLong("maptrail_gpsid", gpsId);
        args.putString("maptrail_screenshot_savepath", savePath);
        startPage(PostActivity.class, args);
    }

    /**
     * Clears the map and adds the world mask, then refreshes gpsPoints. The own device reloads
     * them from the local database by date, replacing the list; another user's points are
     * normalized in place.
     */
    public void updateMapView(long localDate) {
        clearMaps();
        addWorldMask();

        // Load the local GPS points for the current device, otherwise normalize the received ones
        if (ClingCommonUtil.isCurrentDevice(trackUserId)) {
            gpsPoints = loadGpsPoints(localDate);
        } else {
            normalizePoints(gpsPoints);
        }
    }

    /* ----------------------- Network Service --------------------------- */

    private ResponseListener networkListener = new ResponseListener() {

        @Override
        @Deprecated
        public void onResponse(UploadRequest req, String rsp) {

        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> rsp) {
            // Only replies whose URL starts with the GPS get endpoint are handled, and the method
            // returns false in every case.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/get?access_token")) {

                if (rsp != null) {
                    parseGpsResponse(rsp);
                    if (gpsPoints != null && gpsPoints.size() > 0) {
                        // The record is loaded as in doLoad. Its gpsId and startTime key the
                        // saved points.
                        ActivityRecord track = TrailRecordDao.loadRecordWithGps(dayTime, 0);
                        if (track == null) {
                            track = ImageCacheManager.getInstance().currentTrail;
                        }
                        int currentGpsId = track.gpsId;
                        long localDate = track.startTime;
                        ClingDatabase db = ClingDatabase.getInstance();
                        // The own device saves the points to the database, keyed by the record's
                        // gps id and its start time cast to int; updateMapView reads them back by
                        // date below. Another user's raw reply goes to the cache under the user
                        // and gpsId, which loadTask reads on a later load, and the points are
                        // sorted by timestamp.
                        if (ClingCommonUtil.isCurrentDevice(trackUserId)) {
                            db.saveGpsList(currentGpsId, (int)localDate, gpsPoints);
                        } else {
                            saveCache(trackUserId, gpsId, rsp);
                            if (gpsPoints != null) {
                                Collections.sort(gpsPoints, new AddressModel.TimeStampComparator());
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Update the map view and the detail pages with the new data
                                synchronized (adapterLock) {
                                    updateMapView(dayTime);

                                    // The pages are refreshed only after showGpsDialog has built
                                    // them.
                                    if (pagerViews != null && pagerViews.size() >= 2) {
                                        detailsView.refreshDetails(dayTime);
                                        paceView.refreshPaceList(dayTime);
                                    }
                                }
                            }
                        });
                    }
                }
            }
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object error) {
            showErrorToast(error);

            // Every failure shows a toast, but only a failed GPS set request closes the activity.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                cancelAndFinish();
            }
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object args) {
        }

        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse rsp) {
            return false;
        }
    };
}
