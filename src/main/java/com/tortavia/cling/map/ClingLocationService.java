package com.tortavia.cling.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.tortavia.cling.model.RunSample;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

/**
 * Bound service that takes positions from Android's LocationManager. It hands every fix to the
 * maps (as their location source) and to the page's callback. While a trail is being tracked it
 * stores each fix as a track point of the trail (localId), hands the page a RunSample with the
 * step's distance, time and pace, and when tracking stops it saves the trail record.
 */
public class ClingLocationService extends Service implements LocationListener,
        com.amap.api.maps.LocationSource, com.google.android.gms.maps.LocationSource {

    public interface MapCallBack {
        void onLocationSuccess();

        void onLocationFailed();
    }

    /** Pages override the events they use. */
    public interface LocationCallback {
        default void onLocationChanged(Location location, int realTimeStampSec) {
        }

        default void onLocationUpdate(Location location, int locationSource, RunSample lastRunStatus) {
        }

        default void onRunSample(Location location, int realTimeStampSec, RunSample sample) {
        }

        default void onStatusChanged(String provider, int status, Bundle extras) {
        }

        default void onProviderEnabled(String provider) {
        }

        default void onProviderDisabled(String provider) {
        }

        default void onProviderChanged(String provider) {
        }

        default void onEvent(String event) {
        }
    }

    public class LocalBinder extends Binder {
        public ClingLocationService getService() {
            return ClingLocationService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private LocationManager locationManager;
    private String provider;
    private MapCallBack mapCallBack;
    private LocationCallback mLocationCallBack;
    private com.amap.api.maps.LocationSource.OnLocationChangedListener amapListener;
    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener googleListener;

    // the trail being tracked
    private boolean mapTrackingStarted;
    private boolean mapViewTracking = true;
    private long mapTrackingLocalId;
    private int mapTrackType;
    private Location lastTrackLocation;
    private long lastTrackMillis;
    private float trackDistance;
    private float runDistance;
    private long runTime;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    public boolean Init() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null;
    }

    public void requestLocationProvider(String provider, long interval) {
        requestLocationProvider(provider, interval, true);
    }

    /**
     * Asks the named provider for a fix every interval ms; when it is off, the network provider is
     * used. keep is the caller's hold on the updates (see ClingCommonUtil.requestLocationWithFlag):
     * updates go on until stopLocation either way.
     */
    public void requestLocationProvider(String provider, long interval, boolean keep) {
        if (locationManager == null && !Init()) {
            return;
        }
        String chosen = provider;
        if (!locationManager.isProviderEnabled(chosen)) {
            chosen = LocationManager.NETWORK_PROVIDER;
        }
        if (!locationManager.isProviderEnabled(chosen)) {
            if (mapCallBack != null) {
                mapCallBack.onLocationFailed();
            }
            return;
        }
        if (this.provider != null && !this.provider.equals(chosen) && mLocationCallBack != null) {
            mLocationCallBack.onProviderChanged(chosen);
        }
        try {
            locationManager.removeUpdates(this);
            locationManager.requestLocationUpdates(chosen, interval, 0, this, Looper.getMainLooper());
            this.provider = chosen;
        } catch (SecurityException e) {
            e.printStackTrace();
            if (mapCallBack != null) {
                mapCallBack.onLocationFailed();
            }
        }
    }

    /** Starts the updates the maps show: GPS every 2 s. */
    public void startAmapLocation() {
        requestLocationProvider(LocationManager.GPS_PROVIDER, 2000);
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        provider = null;
    }

    public void setMapCallBack(MapCallBack callBack) {
        mapCallBack = callBack;
    }

    public void setmLocationCallBack(LocationCallback callBack) {
        mLocationCallBack = callBack;
    }

    public void setMapViewTracking(boolean tracking) {
        mapViewTracking = tracking;
    }

    public void setMapTrackingLocalId(long localId) {
        mapTrackingLocalId = localId;
    }

    public void setMapTrackType(int type) {
        mapTrackType = type;
    }

    public void resetMapTrackParams() {
        mapViewTracking = true;
        lastTrackLocation = null;
        lastTrackMillis = 0;
        trackDistance = 0;
        runDistance = 0;
        runTime = 0;
    }

    /** Stopping a started track saves its record, not yet uploaded. */
    public void setMapTrackingStarted(boolean started) {
        if (mapTrackingStarted && !started && mapTrackingLocalId > 0) {
            saveTrailRecord();
        }
        mapTrackingStarted = started;
    }

    private void saveTrailRecord() {
        ActivityRecord record = new ActivityRecord();
        record.startTime = mapTrackingLocalId;
        record.endTime = lastTrackMillis > 0 ? lastTrackMillis / 1000 : System.currentTimeMillis() / 1000;
        record.trailType = mapTrackType;
        record.distance = trackDistance;
        record.runDistance = runDistance;
        record.runTime = runTime / 1000;
        record.pace = runDistance > 0 ? runTime / runDistance : 0; // ms per m = s per km
        record.calories = ImageCacheManager.getInstance().trailCalories;
        TrailRecordDao.saveRecord(record, false);
    }

    // region LocationSource of both maps
    @Override
    public void activate(com.amap.api.maps.LocationSource.OnLocationChangedListener listener) {
        amapListener = listener;
    }

    @Override
    public void activate(com.google.android.gms.maps.LocationSource.OnLocationChangedListener listener) {
        googleListener = listener;
    }

    @Override
    public void deactivate() {
        amapListener = null;
        googleListener = null;
    }
    // endregion

    // region LocationListener
    @Override
    public void onLocationChanged(Location location) {
        ClingSharedPreferenceUtil.getInstance().saveUserLocation(
                (float) location.getLatitude(), (float) location.getLongitude());
        if (amapListener != null) {
            amapListener.onLocationChanged(location);
        }
        if (googleListener != null) {
            googleListener.onLocationChanged(location);
        }
        if (mapCallBack != null) {
            mapCallBack.onLocationSuccess();
        }
        // the fix's own time (UTC ms) dates the point and the step
        long now = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        int nowSec = (int) (now / 1000);
        RunSample sample = mapTrackingStarted ? track(location, now) : null;
        LocationCallback callBack = mLocationCallBack;
        if (callBack != null) {
            callBack.onLocationChanged(location, nowSec);
            callBack.onLocationUpdate(location, LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0, sample);
            if (sample != null) {
                callBack.onRunSample(location, nowSec, sample);
            }
        }
    }

    /**
     * Stores the fix as a point of the tracked trail and measures the step from the previous fix.
     * Paused steps (mapViewTracking false) count into the distance but not into the run and its calories.
     */
    private RunSample track(Location location, long now) {
        RunSample sample = new RunSample();
        sample.location = location;
        if (lastTrackLocation != null) {
            sample.distance = lastTrackLocation.distanceTo(location);
            sample.duration = now - lastTrackMillis;
            if (sample.distance > 0) {
                sample.pace = (long) (sample.duration / sample.distance);
            }
            if (sample.duration > 0) {
                sample.speed = sample.distance / sample.duration * 3600f;
            }
        }
        trackDistance += sample.distance;
        if (mapViewTracking) {
            runDistance += sample.distance;
            runTime += sample.duration;
            ImageCacheManager.getInstance().runTime = runTime;
            if (sample.duration > 0) {
                // the trail's calories (trailCalories), as the first trail page estimates them
                ImageCacheManager.getInstance().trailCalories += MyTrailStartActivity.estimateCalories(lastTrackMillis, now, sample.distance);
            }
        }
        lastTrackLocation = location;
        lastTrackMillis = now;

        TrackPoint point = new TrackPoint();
        point.timeStamp = now / 1000;
        point.latitude = location.getLatitude();
        point.longitude = location.getLongitude();
        point.distance = sample.distance;
        point.totalDistance = (int) trackDistance;
        point.altitude = (int) location.getAltitude();
        point.isTracking = mapViewTracking;
        point.pace = sample.pace > 0 ? sample.pace : point.pace;
        ClingDatabase.getInstance().saveGpsRecord(0, mapTrackingLocalId, point);
        return sample;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mLocationCallBack != null) {
            mLocationCallBack.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (mLocationCallBack != null) {
            mLocationCallBack.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (mLocationCallBack != null) {
            mLocationCallBack.onProviderDisabled(provider);
        }
    }
    // endregion
}
