/*
 * Converts a list of map coordinates into AddressModel track points, each marked as tracking and
 * carrying its distance from the point before it.
 */
package com.tortavia.cling.map;

import com.amap.api.maps.model.LatLng;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * build track points
 */
public class TrackPointBuilder {
    private static final String logTag = "a";

    // prevent from instance
    private TrackPointBuilder() {
        LogUtil.logEntry(logTag);
    }

    /**
     * create TrackPoints from LatLng objects, each with its distance to the previous point
     */
    public static ArrayList<AddressModel> toTrackPoints(List<LatLng> latLngList) {
        // Stays null for a null or empty list, so callers get null rather than an empty list.
        ArrayList<AddressModel> trackPoints = null;

        AddressModel lastPoint = null;
        if (latLngList != null && latLngList.size() > 0) {
            trackPoints = new ArrayList<AddressModel>();
            for (LatLng latlng : latLngList) {
                AddressModel trackPoint = new AddressModel();
                trackPoint.longitude = latlng.longitude;
                trackPoint.latitude = latlng.latitude;
                // The first point has distance 0; e.g. three points give 0, d(1,2) and d(2,3), so
                // summing the field gives the length measured along the list.
                trackPoint.distance = (lastPoint != null) ? ClingCommonUtil.getDistance(lastPoint.latitude,
                        lastPoint.longitude, trackPoint.latitude, trackPoint.longitude) : 0.f;
                trackPoint.isTracking = true;
                trackPoints.add(trackPoint);
                lastPoint = trackPoint;
            }
        }
        return trackPoints;
    }
}
