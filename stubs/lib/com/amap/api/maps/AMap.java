// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a plain renderer, called members only.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map's content (lines, markers, overlays, own position) and camera; MapView draws it. */
public class AMap {
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<PolylineOptions> polylines = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    final List<GroundOverlayOptions> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            target = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
            zoom = view.zoomToFit(update.bounds, update.left + update.right, update.top + update.bottom);
        }
        camera = new CameraPosition(target, Math.max(3, Math.min(20, zoom)), camera.tilt, camera.bearing);
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /**
     * Returns nothing in this stub, unlike AMap, where addPolyline returns a Polyline handle for
     * changing or removing the line later.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Likewise returns nothing here, while AMap returns a GroundOverlay handle.
     */
    public void addGroundOverlay(GroundOverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        overlays.clear();
        view.invalidate();
    }

    /** Draws the map as it stands into a bitmap; status 1 means success. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
        listener.onMapScreenShot(bitmap, 1);
    }

    /** Starts or stops taking positions from the source; each one moves the own-position dot. */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null && locationSource != source) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            activateSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                activateSource();
            } else {
                locationSource.deactivate();
            }
        }
    }

    private void activateSource() {
        locationSource.activate(location -> {
            myLocation = location;
            if (myLocationType == LOCATION_TYPE_LOCATE) {
                moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom, 0, 0)));
            } else {
                view.invalidate();
            }
        });
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * Ignored by this stub, unlike AMap, which uses this value to order the map's own labels
     * against added overlays.
     */
    public void setMapTextZIndex(int zIndex) {
    }

    /**
     * Ignored by this stub, unlike AMap, which applies the given style data to the map's look.
     */
    public void setCustomMapStyle(CustomMapStyleOptions options) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** A tap on the view: the topmost visible marker under it gets the click. */
    boolean onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.isVisible() && view.hits(m, x, y)) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(m)) {
                    return true;
                }
                if (m.isInfoWindowShown() && infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(m);
                } else {
                    m.showInfoWindow();
                }
                return true;
            }
        }
        return false;
    }

    View infoWindowFor(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View v = infoWindowAdapter.getInfoWindow(marker);
        return v != null ? v : infoWindowAdapter.getInfoContents(marker);
    }
}
