/*
 * Runs a map screen on either AMap or Google Maps, chosen at each step by
 * ClingCommonUtil.refreshGoogleMapFlag(), and gives subclasses one set of camera, marker, polyline
 * and trace helpers for both. onCreate shows one map view and forwards life-cycle calls to it. Map
 * settings are applied and onMapInitialized is called once both the map and the location service
 * are ready. Track points flow from normalizePoints through drawTrace into onTraceCorrected, and
 * drawRoute turns them into polylines split by tracking state. Markers made by the add helpers are
 * kept in one list, so updateTrackDensity can thin their visibility by zoom.
 */
package com.tortavia.cling.util.baseactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.tortavia.cling.R;
import com.tortavia.cling.map.ClingLocationService;
import com.tortavia.cling.map.TrackPointBuilder;
import com.tortavia.cling.util.BezierPathUtil;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LatLngBezier;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base activity with the common map APIs for AMap and Google Maps.
 */
public abstract class ClingMapBaseActivity extends ClingFinalBaseActivity implements OnMapReadyCallback {
    // region Constants & Fields
    protected static final String paceTag = ClingMapBaseActivity.class.getSimpleName() + "pace";
    // pace colors, loaded in onCreate().
    protected int paceMinColor;
    protected int paceMedianColor;
    protected int paceMaxColor;
    private final String logTag = ClingMapBaseActivity.class.getSimpleName();
    /**
     * Passed unchanged as the width of the route polylines from addRoutePolyline and
     * addRoutePolylineGoogle, unlike lineWidth, which is converted from dp in onCreate.
     */
    private final int traceWidth = 12;  // width of trace line on maps.
    /**
     * Route legs of this length or shorter are not drawn by the route helpers, and computeStepSize
     * divides a leg's length by it to count the curve steps.
     */
    private final int minSpacing = 10;    // in meters.
    protected AMap aMap = null;
    protected GoogleMap googleMap = null;
    protected MapView aMapView = null;
    protected com.google.android.gms.maps.MapView googleMapView = null;
    protected LBSTraceClient traceClient = null;
    /**
     * Zoom used by onMapReady for its first camera move to the stored last location.
     */
    protected final int defaultZoom = 18;
    protected boolean mapReady = false;
    /**
     * Set in onCreate to 6 dp in pixels and used as the width of track and dashed lines; it stays
     * 0 until then.
     */
    protected int lineWidth = 0;
    protected final int dashSpacing = 5;
    /**
     * Replaced in onCreate by 45 dp in pixels; fitBounds applies it as padding on all four sides.
     */
    protected int boundsPadding = 200;
    protected final int modeNone = 0;
    protected final int modeOne = 1;
    protected final int modeTwo = 2;
    protected final int modeThree = 3;
    protected final int modeFour = 4;
    /**
     * Created lazily by trackMarker and filled in creation order, so the density methods can treat
     * index 0 and the last index as the start and end markers; clearMaps empties it along with the
     * maps.
     */
    private ArrayList<Object> markers = null;   //track marker references created by map.addMarker.
    private final int paceRangeDefault =  10 * 60;  //each pace range is 10 minutes.
    private final int paceMinDefault = 3 * 60;  //fastest pace is 3 per km.
    private final int paceBaseDefault = (paceMinDefault + paceRangeDefault) / 2;
    private int initialMinColor = paceMinColor;
    private int initialMaxColor = paceMaxColor;
    /**
     * paceMinMs and paceMaxMs bound the pace range that paceToColor maps to colors: with 180 and
     * 600, the 420 units between them are spread over the hue range.
     */
    private int paceMaxMs = paceRangeDefault;
    private int paceMinMs = paceMinDefault;

    /**
     * Two track points closer than this in both latitude and longitude count as the same location
     * in drawRoute.
     */
    private final double coordinateEpsilon = 0.000001;
    /**
     * googleReadyFlag is set by onMapReady. initialized makes the Google path call
     * onMapInitialized only once, from whichever of onMapReady and onMapPageShown runs second.
     */
    private Boolean googleReadyFlag = false;
    private Boolean initialized = false;
    /**
     * Guards onMapPageShown so its setup runs once per showing; onMapPageHidden clears it.
     */
    private boolean setupStarted = false;
    // hue range of the pace gradient.
    private final float paceGradientStart = 7.2F;
    private final float paceGradientEnd = 144.0F;
    /**
     * Flipped on every paceToColor call, so the color returned for a pace depends on how many
     * colors were computed before it.
     */
    private boolean colorToggle = false;
    // endregion

    // region Map life-cycle events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enter(logTag);
        isMapActivity = true;
        // The map page draws from the location service: it is bound on resume, and the page is set
        // up once it is ready (onLocationReady).
        needLocationService = true;
        paceMinColor = getResources().getColor(R.color.tortavia_map_pace_minimum_value);
        paceMedianColor = getResources().getColor(R.color.tortavia_map_pace_median_value);
        paceMaxColor = getResources().getColor(R.color.tortavia_map_pace_maximum_value);

        // dip2px converts dp to pixels for the current screen; lineWidth and boundsPadding keep
        // their field defaults until this line runs.
        lineWidth = (ClingCommonUtil.dip2px(6.0F));
        boundsPadding = ClingCommonUtil.dip2px(45.0F);

        // Subclasses must assign aMapView and/or googleMapView in initViews, because the branch
        // below reads them right after and only touches views that are non-null.
        initViews();
        onMapViewCreated();

        // Handle the layout and map visibility.
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            if (aMapView != null)
                aMapView.setVisibility(View.GONE);
            if (googleMapView != null) {
                googleMapView.setVisibility(View.VISIBLE);
                // The Google map is delivered later through onMapReady, which applies the settings
                // and calls onMapCreated.
                googleMapView.getMapAsync(this);
                googleMapView.onCreate(savedInstanceState);
            }
        } else {
            if (googleMapView != null)
                googleMapView.setVisibility(View.GONE);
            if (aMapView != null) {
                aMapView.setVisibility(View.VISIBLE);
                aMapView.onCreate(savedInstanceState);
                // The AMap map is available at once, so it is created here and onMapCreated runs
                // before onMapPageShown applies the settings that need the location service.
                setupAMap();
                onMapCreated();
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the AMap view receives the saved state; nothing is forwarded to the Google view
        // here.
        if (!ClingCommonUtil.refreshGoogleMapFlag()) {
            if (aMapView != null) {
                aMapView.onSaveInstanceState(outState);
            }
        }
    }
    /**
     * Method to be called when you go away from this Activity
     */
    @Override
    protected void onLocationReady() {
        // Page setup waits for the location service, because both map paths hand locationService
        // to the map as its location source.
        onMapPageShown();
    }

    @Override
    protected void onPause() {
        // The map view is paused before the superclass pauses, the mirror of onResume, which
        // resumes the view after the superclass.
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            if (googleMapView != null)
                googleMapView.onPause();
        } else {
            if (aMapView != null) {
                aMapView.onPause();
            }
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            if (googleMapView != null)
                googleMapView.onResume();
        } else {
            if (aMapView != null) {
                aMapView.onResume();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both callbacks from the service before the map view is destroyed, so the
        // service no longer calls into this activity.
        if (locationService != null) {
            locationService.setMapCallBack(null);
            locationService.setmLocationCallBack(null);
        }
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            if (googleMapView != null)
                googleMapView.onDestroy();
        } else {
            if (aMapView != null) {
                aMapView.onDestroy();
            }
        }
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that starts inside the visible map view returns false so the map keeps the
        // gesture; flings elsewhere go to the superclass handler.
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            if (isPointInView((int) e1.getX(), (int) e1.getY(), googleMapView)) {
                return false;
            }
        } else {
            if (isPointInView((int) e1.getX(), (int) e1.getY(), aMapView)) {
                return false;
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected void onMapPageShown() {
        if (!setupStarted) {
            setupStarted = true;
            // The callback given to the service has empty bodies, so nothing here reacts to a
            // location success or failure.
            if (locationService != null) {
                locationService.setMapCallBack(new ClingLocationService.MapCallBack() {
                    @Override
                    public void onLocationSuccess() {
                    }

                    @Override
                    public void onLocationFailed() {
                    }
                });
            }
            // On AMap the settings are applied, the camera jumps to the last stored user location
            // at zoom 18 when both stored values are at most 180, and onMapInitialized runs again
            // each time the page is shown after onMapPageHidden cleared setupStarted.
            if (!ClingCommonUtil.refreshGoogleMapFlag()) {
                // setupAMapSettings needs aMap, which setupAMap created in onCreate.
                setupAMapSettings();
                float latitude = ClingSharedPreferenceUtil.getInstance().getLastUserLatitude();
                float longitude = ClingSharedPreferenceUtil.getInstance().getLastUserLongitude();
                if (longitude <= 180.0F && latitude <= 180.0F) {
                    moveCameraTo(latitude, longitude, 18.0F);
                }
                onMapInitialized();
            } else {
                // Google map: initialize only once, after the map is ready.
                synchronized (initialized) {
                    // If onMapReady already ran, initialization happens here; otherwise onMapReady
                    // does it once a location service exists. initialized is never reset, so on
                    // Google this happens at most once per activity.
                    if (!initialized && googleReadyFlag) {
                        initialized = true;
                        onMapInitialized();
                    }
                }
            }
        }
    }

    @Override
    protected void onMapPageHidden() {
        // Only clears the guard; drawn objects and map settings remain as they were.
        if (setupStarted) {
            setupStarted = false;
        }
    }
    // endregion Map life-cycle events

    // region Google Map callback
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called after getMapAsync from onCreate. The map is set up and moved to the stored last
        // location first, so the camera is placed even when initialization has to wait for the
        // location service.
        LogUtil.d(logTag, "onMapReady is in");
        this.googleMap = googleMap;
        setupGoogleMap();
        onMapCreated();

        // Move to the last known location first.
        moveCameraTo(ClingSharedPreferenceUtil.getInstance().getLastUserLatitude(), ClingSharedPreferenceUtil.getInstance().getLastUserLongitude(), defaultZoom);

        // try to call onMapInitialized().
        synchronized (initialized) {
            // googleReadyFlag tells onMapPageShown the map is ready; without a location service,
            // initialization is left to that method.
            if (!initialized) {
                googleReadyFlag = true;
            } else {
                // The callback has already been invoked, do nothing here. (it should be called once).
                return;
            }
            if (locationService == null) {
                return;
            }
            initialized = true;
            onMapInitialized();
        }
    }

    // endregion

    // region Common Map setup actions
    protected void setupGoogleMap() {
        // locationService becomes the map's location source, so it should be bound before this
        // runs. setMyLocationEnabled throws SecurityException without location permission; that is
        // only logged and the layer stays off.
        googleMap.setLocationSource(locationService);
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // With scrolling off, the user cannot pan the Google map by dragging.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    }

    public void setAmapStyle() {
        // Uses the view's map directly rather than the aMap field. Each asset is read whole into a
        // buffer sized by available(); if reading fails, any buffer not yet filled stays null and
        // is passed as is to the style options.
        AMap aMap = aMapView.getMap();

        InputStream styleis = null;
        InputStream extraStyleIs = null;
        byte[] buffer = null ;
        byte[] extraBuffer = null ;
        try
        {
            styleis = this.getAssets().open("style.data");
            int lenght = styleis.available();
            buffer = new byte[lenght];
            styleis.read(buffer);

            extraStyleIs = this.getAssets().open("style_extra.data");
            int extraLenght = extraStyleIs.available();
            extraBuffer = new byte[extraLenght];
            extraStyleIs.read(extraBuffer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Both streams are closed whether reading succeeded or not.
            try
            {
                if (styleis != null)
                {
                    styleis.close();
                }
                if (extraStyleIs != null)
                {
                    extraStyleIs.close();
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        customMapStyleOptions.setStyleData(buffer);
        customMapStyleOptions.setStyleExtraData(extraBuffer);
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    protected void setupAMapSettings() {
        // Requires aMap from setupAMap. Also creates traceClient, which drawTrace uses.
        traceClient = LBSTraceClient.getInstance(this.getApplicationContext());
        aMap.setLocationSource(locationService);  // 设置定位监听
        aMap.setMyLocationEnabled(false); // 设置为false
        aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置为true
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false); //禁止地图旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);  //禁止地图倾斜
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    protected void setupAMap() {
        LogUtil.d(logTag, "setupAMap() is in");
        if (!ClingCommonUtil.refreshGoogleMapFlag()) {
            // Created only once and only on the AMap path; later calls keep the existing map and
            // its settings.
            if (aMap == null) {
                LogUtil.d(logTag, "setupAMap() create mAmap is in");
                aMap = aMapView.getMap();
                aMap.getUiSettings().setCompassEnabled(true);
                aMap.setMapTextZIndex(0);
            }
        }
    }

    protected float getCurrentZoom() {
        // Returns 0 when the active provider's map has not been created yet.
        float zoomLevel = 0.0f;
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            if (googleMap != null) {
                CameraPosition cameraPos = googleMap.getCameraPosition();
                zoomLevel = cameraPos.zoom;
            }
        } else {
            if (aMap != null) {
                com.amap.api.maps.model.CameraPosition pos = aMap.getCameraPosition();
                zoomLevel = pos.zoom;
            }
        }
        return zoomLevel;
    }
    // endregion GoogleMap setup actions.

    // region Util functions
    protected boolean isValidLatitude(double lat) {
        // Accepts -90 through 90 inclusive; normalizePoints zeroes points that fail this or the
        // longitude range check below.
        if (lat >= -90.0 && lat <= 90.0)
            return true;
        return false;
    }

    protected boolean isValidLongitude(double lng) {
        return lng >= -180.0 && lng <= 180.0;
    }

    /**
     * Returns false and shows the GPS dialog when the GPS provider is off; no other provider is
     * checked.
     */
    protected boolean isGpsEnabled(){
        boolean enabled = true;
        LocationManager locationManager =(LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            enabled = false;
            showGpsDialog();
        }

        return enabled;
    }

    /**
     * Holds the dialog while it is shown; both listeners dismiss it and set it to null, so
     * showGpsDialog can create a new one later.
     */
    AlertDialog gpsDialog=null;
    View.OnClickListener gpsSettingsListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (gpsDialog != null) {
                gpsDialog.dismiss();
                gpsDialog = null;
            }
            // Opens the system location source settings so the user can turn GPS on.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }
    };
    View.OnClickListener gpsCancelListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (gpsDialog != null) {
                gpsDialog.dismiss();
                gpsDialog = null;
            }
        }
    };
    private void showGpsDialog(){
        // A dialog that is already showing is not shown again when isGpsEnabled is called
        // repeatedly.
        if(gpsDialog==null){
            gpsDialog = showAlertDialog(0,
                    R.string.TEXT_HINT,
                    R.string.TEXT_HINT_GPS_SUPPORT,
                    R.string.TEXT_OK,
                    R.string.TEXT_CANCEL,
                    null,
                    gpsSettingsListener,
                    gpsCancelListener);
        }
    }

    /**
     * One step per 10 m of leg length, clamped to 10..100, and the result is the reciprocal: 350 m
     * gives 35 steps and 1/35; 50 m gives 5, raised to 10, so 0.1; 5 km gives 500, capped at 100,
     * so 0.01.
     */
    private double computeStepSize(float distance) {
        int steps = (int) ((double) distance / minSpacing);
        steps = steps > 100 ? 100 : steps;
        steps = steps < 10 ? 10 : steps;
        double stepSize = 1.0 / steps;
        return stepSize;
    }

    /**
     * Maps pace linearly onto a hue between paceGradientStart and paceGradientEnd, at saturation 1
     * and value 0.9, clamping outside the range. With min 180 and max 600, pace 390 gives ratio
     * 0.5 and hue 7.2 + 0.5 × 136.8 = 75.6; pace 100 clamps to 7.2 and 900 to 144.
     */
    protected int paceToColor(long pace) {
        double ratio = (pace - paceMinMs) * 1.0/ (paceMaxMs - paceMinMs) * 1.0;
        if (ratio > 1) {
            ratio = 1;
        }
        if (ratio < 0) {
            ratio = 0;
        }
        float gradientGap = (float) (paceGradientStart + ratio * (paceGradientEnd - paceGradientStart));
        float hsvColor[] = {gradientGap, 1.0f, 0.9f};
        int color = Color.HSVToColor(hsvColor);
        colorToggle = !colorToggle;
        // Make RGB value different to prevent the adjacent colors from merging in the Google map.
        return colorToggle ? (color + 1) : color;
    }

    /**
     * normalizePoints calls this only for points whose gpsType is 1, passing that type through to
     * the converter.
     */
    protected LatLng offsetLatLng(LatLng latLng, int gpstype) {
        //adjust the coordinate by gps type.
        return ClingCommonUtil.convertCoordinate(this, latLng, gpstype);
    }


    /**
     * Track the marker added to addMarker list.
     */
    private void trackMarker(Object marker) {
        // Null markers, which the add helpers return when the map type is unknown or creation
        // fails, are ignored, so the list only holds real markers.
        if (marker != null) {
            if (markers == null) {
                markers = new ArrayList<>();
            }
            synchronized (markers) {
                markers.add(marker);
            }
        }
    }

    /**
     * A step of 0 makes every marker that is not skipped take the given visibility.
     */
    private void addMarkers(ArrayList<Object> markers, boolean visible, boolean keepHeadAndTail) {
        addMarkersSampled(markers, visible, keepHeadAndTail, 0);
    }

    /**
     * To change all the markers' visibility to desired value.
     * @param markers  the marker list to update.
     * @param visible desired value to set to all markers.
     * @param keepHeadAndTail if true, the first and last markers will not be changed.
     * @param step if greater than 1, only every step-th marker is visible.
     */
    private void addMarkersSampled(ArrayList<Object> markers, boolean visible, boolean keepHeadAndTail, int step) {
        // When step is above 1, the visible argument is ignored. With 12 markers, step 5 and
        // keepHeadAndTail, indices 0 and 11 are left as they are, 5 and 10 are shown and the rest
        // are hidden.
        if (markers == null || markers.size() <=0)
            return;
        boolean thisVisible;
        for (int i = 0; i < markers.size(); i++) {
            if (keepHeadAndTail && (i == 0 || i == markers.size() - 1))
                continue;
            if (step > 1) {
                thisVisible = (i % step ==0);
            } else {
                thisVisible = visible;
            }
            setMarkerVisible(markers.get(i), thisVisible);
        }
    }

    protected Object addBitmapMarker(Object map, Bitmap bitmap, double latitude, double longitude, boolean isVisible) {
        // Returns null when map or bitmap is null or the map is neither provider; each marker that
        // is created is added to the tracked list.
        if (map == null || bitmap == null)
            return null;
        Object marker = null;
        if (map instanceof AMap) {
            AMap aMap_ = GeoUtil.cast(map);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(latitude, longitude));
            markerOption.draggable(false);// 是否可拖动
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markerOption.visible(isVisible);
            // z-index 3 puts AMap markers above the route polylines at 2 and the world overlay at
            // 1.
            markerOption.zIndex(3.0f);
            marker = aMap_.addMarker(markerOption);
        } else if (map instanceof GoogleMap) {
            GoogleMap googleMap = GeoUtil.cast(map);
            com.google.android.gms.maps.model.MarkerOptions markerOption = new com.google.android.gms.maps.model.MarkerOptions()
                    .position(new com.google.android.gms.maps.model.LatLng(latitude, longitude))
                    .draggable(false)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap))
                    .visible(isVisible);
            marker = googleMap.addMarker(markerOption);
        }
        trackMarker(marker);
        return marker;
    }

    protected Object addViewMarker(Object map, View view, double latitude, double longitude) {
        // The marker is shown at once; use addViewMarkerVisible to add it hidden.
        return addViewMarkerVisible(map, view, latitude, longitude, true);
    }

    protected Object addViewMarkerVisible(Object map, View view, double latitude, double longitude, boolean visible) {
        // AMap builds the icon from the view and tracks the marker here. Google renders the view
        // to a bitmap and delegates to addBitmapMarker, which tracks it, so each marker is tracked
        // once. Returns null when no icon or bitmap can be made or memory runs out.
        if (map == null || view == null)
            return null;
        Object marker = null;
        try {
            if (map instanceof AMap) {
                AMap aMap_ = GeoUtil.cast(map);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(latitude, longitude));
                markerOption.draggable(false);// 是否可拖动
                markerOption.visible(visible);
                markerOption.zIndex(3.0f);
                BitmapDescriptor des = BitmapDescriptorFactory.fromView(view);
                if (des == null) {
                    return null;
                }
                markerOption.icon(des);
                marker = aMap_.addMarker(markerOption);
                trackMarker(marker);
            } else if (map instanceof GoogleMap) {
                Bitmap markerBm = ClingCommonUtil.viewToBitmap(view);
                if (markerBm != null) {
                    marker = addBitmapMarker(map, markerBm, latitude, longitude, visible);
                }
            }
        } catch (java.lang.OutOfMemoryError e) {
            // no marker is added when out of memory.
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return marker;
    }

    /**
     * clear all objects drawn on the map.
     */
    private void clearMapObject(Object map) {
        // Removes everything drawn on the given map; the tracked marker list is left alone here,
        // and clearMaps empties it.
        if (map == null)
            return;
        if (map instanceof AMap) {
            ((AMap) ClingCommonUtil.cast(map)).clear();
        } else if (map instanceof GoogleMap) {
            ((GoogleMap)ClingCommonUtil.cast(map)).clear();
        }
    }
    // endregion

    // region Map cache store
    /** Keeps a map page's data between visits in the user's stored content, per page type and key. */
    private static final class MapCacheStore {
        /**
         * Keys join the page type and the key with an underscore: type 3 and key
         * "ClingMapBaseActivity2" give "3_ClingMapBaseActivity2".
         */
        static Map<String, Object> load(int classType, String key) {
            return ClingSharedPreferenceUtil.getInstance().loadUserContent(classType + "_" + key);
        }

        static void save(int classType, String key, Map<String, Object> data) {
            ClingSharedPreferenceUtil.getInstance().saveUserContent(classType + "_" + key, data);
        }
    }

    //Load previous cached data from cache store if possible
    protected Map<String, Object> loadCache(int class_type, int order_type)
    {
        // Both ids must be positive, or null is returned without reading the store; the key is
        // this class's simple name followed by order_type.
        if (class_type > 0 && order_type > 0)
            return MapCacheStore.load(class_type, logTag + order_type);
        return null;
    }

    //Saving all the data to cache store if exist
    protected void saveCache(int class_type, int order_type, Map<String, Object> cacheData)
    {
        // Null or empty data is not saved, so an earlier entry under the same key stays as it was.
        if (class_type > 0 && order_type > 0 && cacheData != null && cacheData.size() > 0)
            MapCacheStore.save(class_type, logTag + order_type, cacheData);
    }
    // endregion Map cache

    // region Abstract methods
    protected abstract void onMapInitialized();

    /**
     * Must assign aMapView and/or googleMapView, which onCreate reads right after this call.
     */
    protected abstract void initViews();
    // endregion Abstract methods

    // region Functions for both Activity and Mixed.
    protected void addWorldMask() {
        if (Build.MANUFACTURER != null
                && Build.MANUFACTURER.compareToIgnoreCase("Meizu") == 0) {
            //no world overlay on Meizu devices.
            return;
        }
        // Picks the active provider's map; addWorldOverlay then chooses its overlay code by the
        // map's runtime type.
        Object map = ClingCommonUtil.refreshGoogleMapFlag() ? (Object)googleMap : (Object)aMap;
        addWorldOverlay(map);
        return;
    }

    /**
     * Clears both maps, skipping null ones, and empties the tracked markers so later density
     * updates do not touch removed markers.
     */
    protected void clearMaps() {
        clearMapObject(aMap);
        clearMapObject(googleMap);
        ArrayList<Object> markers = this.markers;
        if (markers != null) {
            markers.clear();
        }
    }

    /**
     * Keeps the current zoom; moveCameraTo also resets bearing and tilt to 0.
     */
    protected void moveCamera(double latitude, double longitude) {
        moveCameraTo(latitude, longitude, getCurrentZoom());
    }

    /**
     * Moves without animation and does nothing while the active map is not created, so on Google a
     * call made before onMapReady has no effect.
     */
    protected void moveCameraTo(double latitude, double longitude, float zoomLevel) {
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            //Google map
            if (googleMap != null) {
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoomLevel, 0, 0)));
            }
        } else {
            if (aMap != null) {
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new com.amap.api.maps.model.CameraPosition(new LatLng(latitude, longitude), zoomLevel, 0, 0)));
            }
        }
    }

    protected void zoomTo(float zoomLevel) {
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoomLevel));
        } else {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    }

    protected void takeScreenShot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The maps are used on the main thread only. The snapshot is only requested here.
                // The bitmap arrives later through onScreenShot, with status 0 on Google Maps and
                // the AMap status otherwise.
                // Nothing is delivered if the active map is not ready.
                if (ClingCommonUtil.refreshGoogleMapFlag()) {
                    if (googleMap != null) {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                onScreenShot(bitmap, 0);
                            }
                        });
                    }
                } else {
                    if (aMap != null) {
                        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                            @Override
                            public void onMapScreenShot(Bitmap bitmap) {
                                //nothing to do here.
                            }

                            @Override
                            public void onMapScreenShot(Bitmap bitmap, int status) {
                                LogUtil.d(logTag, "amap snap shot done. " + status);
                                onScreenShot(bitmap, status);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to receive the bitmap that takeScreenShot
     * requested.
     */
    protected void onScreenShot(Bitmap bitmap, int status) {
        //this is for override.
    }

    /**
     * Needs at least two points and two colors. Colors are given per vertex, so drawRoute keeps
     * the point and color lists the same length.
     */
    protected void addGradientPolyline(AMap aMap, ArrayList<LatLng> line, ArrayList<Integer> colors, int width) {
        if (aMap != null && line != null && line.size() > 1 && colors != null && colors.size() > 1) {
            //Add a polyline to map.
            PolylineOptions segmentLine = new PolylineOptions();
            segmentLine.addAll(line);
            segmentLine.width(width);
            segmentLine.colorValues(colors);
            segmentLine.useGradient(true);
            segmentLine.zIndex(2.0f);
            aMap.addPolyline(segmentLine);
        }
    }

    /**
     * Add dashed polyline to AMap
     */
    protected void addDashedPolyline(AMap aMap, List<LatLng> dashedLine) {
        // Non-tracking stretches use the gainsboro color at lineWidth.
        int color = getResources().getColor(R.color.gainsboro);
        addDashedLine(aMap, dashedLine, lineWidth, color);
    }

    protected void addDashedLine(AMap aMap, List<LatLng>dashedLine, int width, int color) {
        // A list with fewer than two points draws nothing.
        if (dashedLine != null && dashedLine.size() > 1) {
            PolylineOptions segmentLine = new PolylineOptions();
            segmentLine.addAll(dashedLine);
            segmentLine.width(width);
            segmentLine.color(color);
            segmentLine.setDottedLine(true);
            segmentLine.zIndex(2.0f);
            aMap.addPolyline(segmentLine);
        }
    }

    /**
     * Each leg longer than minSpacing becomes a Bezier curve sampled with computeStepSize; shorter
     * legs add nothing, and all curves join one dotted white polyline of traceWidth. For example,
     * with legs of 5 m and 200 m only the second is drawn, with 20 steps of 0.05.
     */
    protected void addRoutePolyline(AMap aMap, LatLng[] route) {
        if (aMap != null && route != null && route.length > 1) {
            ArrayList<LatLng> bezierPoints = new ArrayList<>();
            for (int i = 1; i < route.length; i++) {
                LatLng start = route[i - 1];
                LatLng end = route[i];
                float distance = GeoUtil.getDistance(start.latitude, start.longitude, end.latitude, end.longitude);
                //only draw line for distance >= minimal distance.
                if (distance > minSpacing) {
                    boolean startIsWest = false;
                    boolean startIsNorth = false;
                    // startIsWest is true when the end lies east of the start, and startIsNorth
                    // when the end lies south of it.
                    startIsWest = (end.longitude > start.longitude);
                    startIsNorth = (end.latitude < start.latitude);
                    ArrayList<LatLng> bzPoints = BezierPathUtil.buildBezierCurve(start, end, computeStepSize(distance), startIsWest, startIsNorth);
                    bezierPoints.addAll(bzPoints);
                }
            }
            // Nothing is added when every leg was too short.
            if (bezierPoints.size() > 0) {
                //Add a polyline to map.
                PolylineOptions segmentLine = new PolylineOptions();
                segmentLine.addAll(bezierPoints);
                segmentLine.width(traceWidth);
                segmentLine.color(Color.WHITE);
                segmentLine.setDottedLine(true);
                segmentLine.zIndex(2.0f);
                aMap.addPolyline(segmentLine);
            }
        }
    }

    //** Google function
    protected void addGradientPolylineGoogle(GoogleMap map, ArrayList<com.google.android.gms.maps.model.LatLng> line, int color, int width) {
        // Draws the whole line in the one color given; drawRoute passes paceMaxColor for Google
        // tracking stretches.
        if (map != null) {
            //Add a polyline to map.
            com.google.android.gms.maps.model.PolylineOptions segmentLine = new com.google.android.gms.maps.model.PolylineOptions();
            segmentLine.addAll(line);
            segmentLine.width((float) width);
            segmentLine.color(color);
            segmentLine.zIndex(2.0f);
            map.addPolyline(segmentLine);
        }
    }

    protected void addDashedPolylineGoogle(GoogleMap googleMap, List<com.google.android.gms.maps.model.LatLng> data) {
        int color = getResources().getColor(R.color.gainsboro);
        addDashedLineGoogle(googleMap, data, lineWidth, color);
    }

    protected void addDashedLineGoogle(GoogleMap googleMap, List<com.google.android.gms.maps.model.LatLng> dashedLine, int width, int color) {
        // Accepts any non-empty list and draws at the given width and color, at z-index 2 like the
        // AMap lines.
        if (dashedLine != null && dashedLine.size() > 0) {
            com.google.android.gms.maps.model.PolylineOptions segmentLine = new com.google.android.gms.maps.model.PolylineOptions();
            segmentLine.addAll(dashedLine);
            segmentLine.width((float) width);
            segmentLine.color(color);
            segmentLine.zIndex(2.0f);
            googleMap.addPolyline(segmentLine);
        }
    }

    protected void addRoutePolylineGoogle(GoogleMap googleMap, com.google.android.gms.maps.model.LatLng[] route) {
        // Uses the same leg rule as addRoutePolyline, with LatLngBezier for the curves; the
        // polyline is added only if some leg was long enough.
        if (googleMap != null && route != null && route.length > 0) {
            com.google.android.gms.maps.model.PolylineOptions segmentLine = new com.google.android.gms.maps.model.PolylineOptions();
            for (int i = 1; i < route.length; i++) {
                com.google.android.gms.maps.model.LatLng start = route[i - 1];
                com.google.android.gms.maps.model.LatLng end = route[i];
                float distance = GeoUtil.getDistance(start.latitude, start.longitude, end.latitude, end.longitude);
                //only draw line for distance >= minimal distance.
                if (distance > minSpacing) {
                    boolean startIsWest = false;
                    boolean startIsNorth = false;
                    startIsWest = (end.longitude > start.longitude);
                    startIsNorth = (end.latitude < start.latitude);
                    ArrayList<com.google.android.gms.maps.model.LatLng> bzPoints =
                            LatLngBezier.bezierCurve(start, end, computeStepSize(distance), startIsWest, startIsNorth);
                    segmentLine.addAll(bzPoints);
                }
            }
            if (segmentLine.getPoints() != null && segmentLine.getPoints().size() > 0) {
                //Add a polyline to map.
                segmentLine.width((float) traceWidth);
                segmentLine.color(Color.WHITE);
                segmentLine.zIndex(2.0f);
                googleMap.addPolyline(segmentLine);
            }
        }
    }

    /**
     * AMap markers are only updated when their visibility changes, while Google markers are always
     * set; other objects are ignored.
     */
    protected void setMarkerVisible(Object marker, boolean visible) {
        if (marker != null) {
            if (marker instanceof com.amap.api.maps.model.Marker) {
                com.amap.api.maps.model.Marker aMarker = (Marker) ClingCommonUtil.cast(marker);
                if (visible != aMarker.isVisible()) {
                    aMarker.setVisible(visible);
                }
            } else if (marker instanceof com.google.android.gms.maps.model.Marker) {
                com.google.android.gms.maps.model.Marker gMarker = (com.google.android.gms.maps.model.Marker)ClingCommonUtil.cast(marker);
                gMarker.setVisible(visible);
            }
        }
    }
    // endregion Functions for both Activity and Mixed.

    // region Map Drawing
    //** AMap functions
    /**
     * Draw the specified route.
     */
    protected void addRoute(Object map, Object[] trackPoints) {
        // The casts follow the provider flag, so the map and the point array must both belong to
        // the active provider or a ClassCastException is thrown.
        if (ClingCommonUtil.refreshGoogleMapFlag()) {
            addRoutePolylineGoogle((GoogleMap)map, (com.google.android.gms.maps.model.LatLng[])trackPoints);
        } else {
            addRoutePolyline((AMap)map, (LatLng[])trackPoints);
        }
    }

    /**
     * Receives the final track from normalizePoints or drawTrace; the default does nothing, so
     * subclasses override it to use the points.
     */
    protected void onTraceCorrected(ArrayList<AddressModel> result) {
        return;
    }

    /**
     * Apply 5-point, 3-point or 7-point smooth to a portion of points specified by the start index and count.
     */
    protected void smoothTrack(ArrayList<AddressModel> points, int start, int count) {
        // Returns unchanged for null points, count of 0 or less, negative start, or a window past
        // the list end. Latitude and longitude are smoothed separately and written back into the
        // same AddressModel objects, so every holder of these points sees the change.
        if (points == null || count <= 0 || start < 0 ||  points.size() < start + count) {
            return;
        }
        double avgLat[] = new double[count];
        double avgLng[] = new double[count];
        double lat[] = new double[count];
        double lng[] = new double[count];
        for (int i = 0; i < count; i ++) {
            AddressModel loc = points.get(i + start);
            lat[i] = loc.latitude;
            lng[i] = loc.longitude;
        }
        // The smoother is chosen by window size: 1 to 3 points use three-point, 4 to 5 five-point,
        // and 6 to 7 seven-point; above 7 an error is logged and the points stay unchanged.
        if (count <= 3) {
            //adopt 3-point smooth.
            ClingCommonUtil.smoothThreePoints(lat, avgLat, count);
            ClingCommonUtil.smoothThreePoints(lng, avgLng, count);
        } else if (count <= 5) {
            //adopt 5-point smooth.
            ClingCommonUtil.smoothFivePoints(lat, avgLat, count);
            ClingCommonUtil.smoothFivePoints(lng, avgLng, count);
        } else if (count <= 7){
            //adopt 7-point
            ClingCommonUtil.smoothSevenPoints(lat, avgLat, count);
            ClingCommonUtil.smoothSevenPoints(lng, avgLng, count);
        } else {
            LogUtil.e(logTag, "size not supported");
            return;
        }
        for (int i = 0; i < count; i ++) {
            AddressModel loc = points.get(i + start);
            loc.latitude = avgLat[i];
            loc.longitude = avgLng[i];
        }
    }

    /**
     * Lower zoom shows fewer markers: zoom 6.2 shows every 100th, zoom 7 every 50th, zoom 11 every
     * 5th, and zoom 12 or more shows all. The first and last tracked markers are never changed
     * here.
     */
    protected void updateTrackDensity(boolean needDensity, float zoomLevel) {
        if (needDensity) {
            int spacing = 1;
            if (zoomLevel < 6) {
                spacing = 200;
            } else if (zoomLevel < 6.4) {
                spacing = 100;
            } else if (zoomLevel < 8) {
                spacing = 50;
            } else if (zoomLevel < 9) {
                spacing = 20;
            } else if (zoomLevel < 10) {
                spacing = 10;
            } else if (zoomLevel < 12){
                spacing = 5;
            } else {
                spacing = -1;   //draw every marker.
            }

            if (spacing < 0) {
                addMarkersAll(true, true);
            } else {
                // The true passed here is keepHeadAndTail, and spacing is the sampling step.
                addMarkersWithInterval(true, spacing);
            }
        } else {
            //hide all markers except the start and end markers.
            addMarkersAll(false, true);
        }
    }

    /**
     * frameVisible is used as keepHeadAndTail and degree as the sampling step; a degree of 0 or 1
     * shows every marker between the first and last.
     */
    protected void addMarkersWithInterval(boolean frameVisible, int degree) {
        if (markers != null) {
            synchronized (markers) {
                addMarkersSampled(markers, true, frameVisible, degree);
            }
        }
    }

    protected void addMarkersAll(boolean visible, boolean frameVisible) {
        if (markers != null) {
            synchronized (markers) {
                addMarkers(markers, visible, frameVisible);
            }
        }
    }

    /**
     * Jumps to the first point at zoom 18 at once. With more points, after 500 ms it fits all of
     * them using rect's left, right, top and bottom as padding; a single point stays centered at
     * zoom 18. Exceptions are only logged.
     */
    protected void fitBoundsAMap(LatLng[] lngs, Rect rect) {
        try
        {
            if (aMap != null && lngs != null && lngs.length > 0) {
                //先改变地图状态至最开始的位置
                moveCameraTo(lngs[0].latitude, lngs[0].longitude, 18);
                // apply the bounds after a short delay.
                if (lngs.length > 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created inside runOnUiThread, so it uses the main
                            // looper and the delayed bounds move runs on the main thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LatLngBounds.Builder dataBounds = new LatLngBounds.Builder();
                                    for (LatLng point:lngs) {
                                        dataBounds.include(point);
                                    }
                                    LogUtil.d(logTag, "mAmap.moveCamera bounds left:%d,right:%d,top:%d,bottom:%d", rect.left, rect.right, rect.top, rect.bottom);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(dataBounds.build(), rect.left, rect.right, rect.top, rect.bottom));
                                }
                            }, 500);
                        }
                    });
                }
            }
        }
        catch(java.lang.IllegalStateException e )
        {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Move the map to match the data boundary.
     */
    protected void fitBoundsGoogle(com.google.android.gms.maps.model.LatLng[] lngs, Rect rect) {
        // Same sequence as fitBoundsAMap, but only rect.top is used, as the padding on every side.
        try
        {
            if (googleMap != null && lngs != null && lngs.length > 0) {
                //先改变地图状态至最开始的位置
                moveCameraTo(lngs[0].latitude, lngs[0].longitude, 18);
                // apply the bounds after a short delay.
                if (lngs.length > 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    com.google.android.gms.maps.model.LatLngBounds.Builder dataBounds = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                                    for (com.google.android.gms.maps.model.LatLng point:lngs) {
                                        dataBounds.include(point);
                                    }
                                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(dataBounds.build(), rect.top));
                                }
                            }, 500);
                        }
                    });
                }
            }
        }
        catch(IllegalStateException e )
        {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pads by boundsPadding, 45 dp after onCreate, on every side.
     */
    protected void fitBounds(Object[] lngs) {
        fitBoundsPadding(lngs, boundsPadding);
    }

    /**
     * Picks the provider by the array's runtime type, not by the flag; arrays of any other type do
     * nothing.
     */
    protected void fitBoundsPadding(Object[] lngs, int padding) {
        if (lngs instanceof LatLng[]) {
            //AMap
            fitBoundsAMap((LatLng[])lngs, new Rect(padding, padding, padding,padding));
        } else if (lngs instanceof com.google.android.gms.maps.model.LatLng[]) {
            //GoogleMap.
            fitBoundsGoogle((com.google.android.gms.maps.model.LatLng[])lngs, new Rect(padding, padding, padding,padding));
        }
    }

    protected void fitBoundsRect(Object[] lngs, Rect rect) {
        if (lngs instanceof LatLng[]) {
            //AMap
            fitBoundsAMap((LatLng[]) lngs, rect);
        } else if (lngs instanceof com.google.android.gms.maps.model.LatLng[]) {
            //GoogleMap.
            fitBoundsGoogle((com.google.android.gms.maps.model.LatLng[])lngs, rect);
        }
    }

    /**
     * Cover the world with a translucent overlay.
     */
    protected void addWorldOverlay(Object map) {
        // Fills a bitmap of screen width by 360 dp with black at alpha 102, about 40%, or at 12,
        // about 5%, for the light mask. It is stretched over the world as two ground overlays
        // split at longitude 0, at z-index 1, so routes at 2 and AMap markers at 3 draw above it.
        ColorDrawable colorDrawable = new ColorDrawable(Color.argb(102, 0x00, 0x00, 0x00));
        if (ClingCommonUtil.isLightMask()) {
            colorDrawable = new ColorDrawable(Color.argb(12, 0x00, 0x00, 0x00));
        }

        Bitmap bitmap = Bitmap.createBitmap(screenWidth,
                ClingCommonUtil.dip2px(360.0F),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        colorDrawable.setBounds(0, 0, screenWidth, ClingCommonUtil.dip2px(360.0F));
        colorDrawable.draw(canvas);
        boolean isGoogleMap = (map instanceof GoogleMap);
        map = GeoUtil.cast(map);
        if (isGoogleMap) {
            GoogleMap gMap = (GoogleMap)map;
            com.google.android.gms.maps.model.BitmapDescriptor g_overlay = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
            //add the first part of the world.
            com.google.android.gms.maps.model.LatLng swu = new com.google.android.gms.maps.model.LatLng (-90, -179);
            // The Google halves span latitude -90 to 90; the AMap halves below span -89 to 89.
            com.google.android.gms.maps.model.LatLng neu = new com.google.android.gms.maps.model.LatLng(90, 0);
            com.google.android.gms.maps.model.LatLngBounds boundsu = new com.google.android.gms.maps.model.LatLngBounds.Builder().include(neu)
                    .include(swu).build();
            GroundOverlayOptions groundOverlayOptionsu = new GroundOverlayOptions();
            groundOverlayOptionsu.positionFromBounds(boundsu);
            groundOverlayOptionsu.image(g_overlay);
            groundOverlayOptionsu.zIndex(1.0f);
            gMap.addGroundOverlay(groundOverlayOptionsu);
            //Add the second part of the world
            com.google.android.gms.maps.model.LatLng swu2 = new com.google.android.gms.maps.model.LatLng(-90, 0);
            com.google.android.gms.maps.model.LatLng neu2 = new com.google.android.gms.maps.model.LatLng(90, 179);
            com.google.android.gms.maps.model.LatLngBounds boundsu2 = new com.google.android.gms.maps.model.LatLngBounds
                    .Builder().include(neu2).include(swu2).build();
            GroundOverlayOptions groundOverlayOptionsu2 = new GroundOverlayOptions();
            groundOverlayOptionsu2.positionFromBounds(boundsu2);
            groundOverlayOptionsu2.image(g_overlay);
            groundOverlayOptionsu2.zIndex(1.0f);
            gMap.addGroundOverlay(groundOverlayOptionsu2);
        } else {
            AMap aMap = (AMap) map;
            //add the first part of the world.
            LatLng csw = new LatLng(-89, -179);
            LatLng cne = new LatLng(89, 0);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bitmap);
            LatLngBounds cbounds = new LatLngBounds.Builder().include(cne).include(csw).build();
            com.amap.api.maps.model.GroundOverlayOptions coverlayoption = new com.amap.api.maps.model.GroundOverlayOptions();
            coverlayoption.positionFromBounds(cbounds);
            coverlayoption.image(des);
            coverlayoption.zIndex(1.0f);
            aMap.addGroundOverlay(coverlayoption);
            //add the second part to right.
            LatLng csw2 = new LatLng(-89, 0);
            LatLng cne2 = new LatLng(89, 179);
            LatLngBounds cbounds2 = new LatLngBounds.Builder().include(cne2).include(csw2).build();
            com.amap.api.maps.model.GroundOverlayOptions coverlayoption2 = new com.amap.api.maps.model.GroundOverlayOptions();
            coverlayoption2.positionFromBounds(cbounds2);
            coverlayoption2.image(des);
            coverlayoption2.zIndex(1.0f);
            aMap.addGroundOverlay(coverlayoption2);
        }
    }

    // endregion
    // region Trace related
    private int traceRequestCount = 0;
    /**
     * traceRequestCount is the id of each trace query and goes up by one after each; drawTrace
     * only queries the trace client while traceEnabled is true.
     */
    private boolean traceEnabled = false;

    /**
     * Points with out-of-range coordinates are set to 0,0, which drawRoute drops, and gpsType 1
     * points are converted with offsetLatLng. Changes are made in place on the caller's objects,
     * then the list goes to drawTrace on AMap or straight to onTraceCorrected on Google. A null or
     * empty list does nothing.
     */
    protected void normalizePoints(ArrayList<AddressModel> trackPoints) {
        if(trackPoints!=null&&trackPoints.size()>0){
            for (AddressModel center : trackPoints) {
                if (!isValidLatitude(center.latitude) || !isValidLongitude(center.longitude)) {
                    //检查经纬度有效性.
                    center.longitude = 0.0;
                    center.latitude = 0.0;
                } else if (center.gpsType == 1) {
                    //adjust gps coords.
                    LatLng gcjPoint = offsetLatLng(new LatLng(center.latitude, center.longitude), center.gpsType);
                    center.latitude = gcjPoint.latitude;
                    center.longitude = gcjPoint.longitude;
                }
            } //end for
            AddressModel lastCen = trackPoints.get(trackPoints.size() - 1);
            LogUtil.d(logTag, String.format("arrlstCam last one: %.6f, %.6f, timestamp:%d," +
                            " disfromstart:%f,Totaldis:%d", lastCen.latitude, lastCen.longitude,
                    lastCen.timeStamp, lastCen.distanceFromStart, lastCen.totalDistance));
            if (!ClingCommonUtil.refreshGoogleMapFlag()) {
                drawTrace(trackPoints);
            } else {
                onTraceCorrected(trackPoints);
            }
        }
    }

    /**
     * Every path ends in onTraceCorrected: with the corrected points on success, or with the input
     * points when tracing is off or unavailable, the list has fewer than two points, or the query
     * fails. traceClient is created in setupAMapSettings, so that must have run first.
     */
    protected void drawTrace(ArrayList<AddressModel> trackPoints) {
        if (traceEnabled && trackPoints != null && trackPoints.size() > 1 && ClingCommonUtil.isTraceAvailable()) {
            List<TraceLocation> traceLines = new ArrayList<>();
            int coordType = 1;
            for (AddressModel address: trackPoints) {
                TraceLocation loc = new TraceLocation();
                loc.setLatitude(address.latitude);
                loc.setLongitude(address.longitude);
                loc.setTime(address.timeStamp * 1000);  //time in milliseconds.
                // coordType ends as the value for the last point: gpsType 1 gives 2 and any other
                // type gives 1.
                coordType = (address.gpsType == 1 ? 2: 1);
                traceLines.add(loc);
            }
            // Progress reports are ignored; only the finished or failed result is passed on.
            traceClient.queryProcessedTrace(traceRequestCount ++, traceLines, coordType, new TraceListener() {
                @Override
                public void onRequestFailed(int requestType, String msg) {
                    LogUtil.d(logTag, "trace correct failed: " + msg);
                    onTraceCorrected(trackPoints);
                }

                @Override
                public void onTraceProcessing(int requestType, int counter, List<LatLng> updatedPoints) {

                }

                @Override
                public void onFinished(int requestType, List<LatLng> tracePoints, int mileage, int duration) {
                    LogUtil.d(logTag, "trace correct succeeded.");
                    // The corrected points are converted back to AddressModel objects by
                    // TrackPointBuilder before being handed on.
                    ArrayList<AddressModel> result = TrackPointBuilder.toTrackPoints(tracePoints);
                    onTraceCorrected(result);
                }
            });
        } else {
            onTraceCorrected(trackPoints);
        }
    }
    // endregion

    protected void drawRoute(ArrayList<? extends AddressModel> trackPoints) {
        //Draw the route: gradient for tracking segments, dashed line for the others.
        if (trackPoints != null && trackPoints.size() > 1) {
            // The last point that is drawn, where the last buffer is flushed: points near 0,0
            // are dropped below.
            int lastIndex = trackPoints.size() - 1;
            // For example, five points where the last two are at 0,0 give lastIndex 2, so the
            // final segment is flushed at index 2.
            while (lastIndex > 0 && Math.abs(trackPoints.get(lastIndex).longitude) <= 0.01
                    && Math.abs(trackPoints.get(lastIndex).latitude) <= 0.01) {
                lastIndex--;
            }
            // Each kept point joins the current list. When tracking status changes or lastIndex is
            // reached, the list, including the current point, is drawn in the style of the
            // previous status and a new empty list starts, so consecutive Google segments do not
            // share a point.
            if (ClingCommonUtil.refreshGoogleMapFlag()) {  //use Google map here.
                ArrayList<com.google.android.gms.maps.model.LatLng> routePoints = new ArrayList<>();
                boolean wasTracking = true;
                for (int i = 0; i < trackPoints.size(); i++) {
                    AddressModel address = trackPoints.get(i);
                    // A point is kept unless both of its coordinates are within 0.01 of zero.
                    if (!(Math.abs(address.longitude) <= 0.01)
                            || !(Math.abs(address.latitude) <= 0.01)) {
                        routePoints.add(new com.google.android.gms.maps.model.LatLng(address.latitude, address.longitude));
                        if (wasTracking != address.isTracking || i == lastIndex) {
                            //draw a new line if track status is toggled or last point is arrived.
                            //Draw a line in specified color (gradient for map matching and dash-line for non-tracking).
                            String tag = logTag;
                            if (wasTracking) {
                                LogUtil.d(tag, "gradient route: size: " + routePoints.size());
                                addGradientPolylineGoogle(googleMap, routePoints, paceMaxColor, lineWidth);
                            } else {
                                LogUtil.d(tag, "dash route: size: " + routePoints.size());
                                addDashedPolylineGoogle(googleMap, routePoints);
                            }
                            routePoints = new ArrayList<>();
                            wasTracking = address.isTracking;
                        }
                    }
                }
            } else {
                // all points are in one track:
                List<LatLng> routeGPSPointsPerTrak = new ArrayList<>();
                // Points and their pace colors are added together, so the two lists stay the same
                // length for addGradientPolyline.
                ArrayList<Integer> colorValues = new ArrayList<>();
                boolean wasTracking = true;
                int newColor = paceMaxColor;
                boolean sameLoc = false;
                boolean flushBuffer = false;
                LatLng lastRoutePoint = null;
                AddressModel lastTrackPoint = null;
                for (int gpsIndex = 0; gpsIndex < trackPoints.size(); gpsIndex++) {
                    AddressModel addressModel = trackPoints.get(gpsIndex);
                    if (!(Math.abs(addressModel.longitude) <= 0.01)
                            || !(Math.abs(addressModel.latitude) <= 0.01)) {
                        if (wasTracking != addressModel.isTracking || gpsIndex == lastIndex) {
                            //draw a new line if track status is toggled or last point is arrived.
                            // flush existing route data if track status is changed.
                            flushBuffer = true;
                        }
                        // An abnormal pace here means above 1800, ten times paceMinDefault, or
                        // below 2.
                        if (lastTrackPoint != null &&
                                ((Math.abs(lastTrackPoint.latitude - addressModel.latitude) < coordinateEpsilon
                                        && Math.abs(lastTrackPoint.longitude - addressModel.longitude) < coordinateEpsilon)
                                        || addressModel.pace > paceMinDefault * 10
                                        || addressModel.pace < 2)
                                && addressModel.isTracking) {
                            // A tracking point at the same location as the last used point, or with an
                            // abnormal pace, is not used; it is skipped unless the buffer must be flushed.
                            sameLoc = true;
                            if (!flushBuffer) {
                                continue;
                            }
                        }
                        // A skipped point that only got this far to force a flush is not added, so
                        // the flush draws the buffer as it stood.
                        if (!sameLoc) {
                            // ** Use the current point.
                            lastRoutePoint = new LatLng(addressModel.latitude, addressModel.longitude);
                            routeGPSPointsPerTrak.add(lastRoutePoint);
                            newColor = paceToColor(addressModel.pace);
                            colorValues.add(newColor);
                            lastTrackPoint = addressModel;
                        }

                        // ** Flush data if necessary
                        if (flushBuffer) {
                            //Draw a line in specified color (gradient for map matching and dash-line for non-tracking).
                            if (wasTracking) {
                                LogUtil.d(logTag, "gradient route: size: " + routeGPSPointsPerTrak.size()
                                        + ", colors: " + colorValues.size());
                                // The buffer may hold a single point here, in which case
                                // addGradientPolyline draws nothing.
                                addGradientPolyline(aMap, (ArrayList<LatLng>) routeGPSPointsPerTrak, colorValues, lineWidth);
                            } else {
                                LogUtil.d(logTag, "dash route: size: " + routeGPSPointsPerTrak.size());
                                addDashedPolyline(aMap, routeGPSPointsPerTrak);
                            }
                            // The new buffer starts from the last used point and its color, so the
                            // next segment joins the previous one without a gap.
                            routeGPSPointsPerTrak = new ArrayList<>();
                            colorValues = new ArrayList<>();
                            // alwyas add new colorValue for stat changes.
                            routeGPSPointsPerTrak.add(lastRoutePoint);
                            colorValues.add(newColor);
                            // wasTracking takes the current point's status, so the next flush
                            // draws in that style.
                            wasTracking = addressModel.isTracking;
                            flushBuffer = false;
                        }
                        sameLoc = false;
                    }
                }
            }
        }   //end if trackpoints is null
    }
}
