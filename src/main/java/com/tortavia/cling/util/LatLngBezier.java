/*
 * Produces points along a curved path between two map positions, so an arc can be drawn instead of
 * a straight segment. computeControlPoint picks a control point bowed to one side of the midpoint.
 * bezierCurve evaluates a quadratic Bézier through the source, control and destination points in
 * 3D Cartesian space, converting each sample back to latitude and longitude. The upLat and upLng
 * flags choose which side the arc bends toward.
 */
package com.tortavia.cling.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LatLngBezier {

    private static final String logTag = "j";

    private LatLngBezier() {
    }

    /**
     * Starts from the midpoint of the two unit vectors. Scaling its z part (latitude) or y part
     * (longitude) by ratio or by 2 - ratio yields two candidates on either side, and the flags and
     * the route's direction pick one.
     */
    private static LatLng computeControlPoint(LatLng source, LatLng destination, boolean upLat, boolean upLng) {
        if (source == null || destination == null) {
            throw new IllegalArgumentException("two points are needed for calculation");
        }
        double lat1 = Math.toRadians(source.latitude);
        double lng1 = Math.toRadians(source.longitude);
        double lat2 = Math.toRadians(destination.latitude);
        double lng2 = Math.toRadians(destination.longitude);
        //convert to cartesian
        double sourceX = Math.cos(lat1) * Math.cos(lng1);
        double sourceY = Math.cos(lat1) * Math.sin(lng1);
        double sourceZ = Math.sin(lat1);

        double destX = Math.cos(lat2) * Math.cos(lng2);
        double destY = Math.cos(lat2) * Math.sin(lng2);
        double destZ = Math.sin(lat2);

        //midpoint of the points (weighting of 1/2)
        double controlX = (sourceX + destX) / 2.0;
        double controlY = (sourceY + destY) / 2.0;
        double controlZ = (sourceZ + destZ) / 2.0;

        // Length of the midpoint's projection on the equatorial plane, used as the adjacent side
        // when a scaled z is turned back into a latitude.
        double dis = Math.sqrt(controlX * controlX + controlY * controlY);

        //distance between the two points
        double distance = com.tortavia.clingsdk.util.GeoUtil.distanceBetween(source.latitude, source.longitude,
                destination.latitude, destination.longitude);

        // The bow grows with distance: 200000 gives a ratio of 0.95, so the candidates sit at 1.05
        // and 0.95 of the midpoint component, and from 400000 onward the ratio stays at 0.9. A
        // ratio of exactly 1 would make both candidates equal, hence the nudge to 0.999999.
        double ratio = 1 - distance / 4E06;
        if (Math.abs(ratio - 1.0) < 0.000001) {
            ratio = 0.999999;
        }
        if (ratio < 0.9) {
            ratio = 0.9;
        }

        double upperControlLat = Math.atan2(controlZ * (2 - ratio), dis);
        double lowerControlLat = Math.atan2(controlZ * ratio, dis);
        double controlLat = upperControlLat > lowerControlLat ? upperControlLat : lowerControlLat;
        double altControlLat = upperControlLat < lowerControlLat ? upperControlLat : lowerControlLat;

        double upperControlLng = Math.atan2(controlY * (2 - ratio), controlX);
        double lowerControlLng = Math.atan2(controlY * (ratio), controlX);
        double controlLng = upperControlLng > lowerControlLng ? upperControlLng : lowerControlLng;
        double altControlLng = upperControlLng < lowerControlLng ? upperControlLng : lowerControlLng;

        // both candidates lie across the antimeridian: swap them
        if ((upperControlLng * lowerControlLng) < 0) {
            if ((upperControlLng > Math.PI / 2 && upperControlLng < Math.PI)
                    || (upperControlLng > -Math.PI && upperControlLng < -Math.PI / 2)) {
                if ((lowerControlLng > Math.PI / 2 && lowerControlLng < Math.PI)
                        || (lowerControlLng > -Math.PI && lowerControlLng < -Math.PI / 2)) {
                    controlLng = upperControlLng < lowerControlLng ? upperControlLng : lowerControlLng;
                    altControlLng = upperControlLng > lowerControlLng ? upperControlLng : lowerControlLng;
                }
            }
        }

        // Mostly east-west route (latitude change under half the longitude change): longitude
        // stays at the true midpoint and only latitude bows, north when upLat is set and south
        // otherwise. The next branch is the north-south mirror of this case; routes in between bow
        // on both axes.
        if (Math.abs(lat2 - lat1) < Math.abs((lng2 - lng1) / 2)) {
            controlLng = Math.atan2(controlY, controlX);
            if (!upLat) {
                controlLat = altControlLat;
            }
        } else if (Math.abs(lat2 - lat1) > Math.abs(2 * (lng2 - lng1))) {
            controlLat = Math.atan2(controlZ, dis);
            if (!upLng) {
                controlLng = altControlLng;
            }
        } else {
            if (!upLng) {
                controlLng = altControlLng;
            }
            if (!upLat) {
                controlLat = altControlLat;
            }
        }

        return new LatLng(Math.toDegrees(controlLat), Math.toDegrees(controlLng));
    }

    //generates bezier curve given a start, end, and control point
    public static ArrayList<LatLng> bezierCurve(LatLng source, LatLng destination
            , double max, boolean upLat, boolean upLng) {
        double t;
        LatLng controlPoint;
        SphericalPoint p1;
        SphericalPoint p2;
        SphericalPoint c;
        // Any exception, including the IllegalArgumentException for a null point, is logged and
        // the list built so far is returned. Callers may therefore get an empty or short list
        // instead of an exception.
        ArrayList<LatLng> pointList = new ArrayList<LatLng>();
        //generate points
        try {
            controlPoint = computeControlPoint(source, destination, upLat, upLng);
            LogUtil.debug(logTag, "P1: " + source.toString());
            LogUtil.debug(logTag, "P2: " + destination.toString());
            LogUtil.debug(logTag, "C: " + controlPoint.toString());
            p1 = new SphericalPoint(source);
            p2 = new SphericalPoint(destination);
            c = new SphericalPoint(controlPoint);
            // t is the position along the curve, from 0 to 1 in steps of max
            for (t = 0; t < 1.001; t += max) {
                double x = (1 - t) * (1 - t) * p1.cartesianX
                        + 2 * t * (1 - t) * c.cartesianX
                        + t * t * p2.cartesianX;
                double y = (1 - t) * (1 - t) * p1.cartesianY
                        + 2 * t * (1 - t) * c.cartesianY
                        + t * t * p2.cartesianY;
                double z = (1 - t) * (1 - t) * p1.cartesianZ
                        + 2 * t * (1 - t) * c.cartesianZ
                        + t * t * p2.cartesianZ;
                // The control point also lies on the sphere, so each Bézier sample falls inside
                // it. toLatLng uses only the direction, which projects the sample back onto the
                // surface.
                LatLng point = SphericalPoint.toLatLng(x, y, z);
                LogUtil.debug(logTag, "t: " + t + "," + point.toString());
                pointList.add(point);
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "bezier " + e);
        }
        return pointList;
    }

    private static class SphericalPoint {
        double cartesianX;
        double cartesianY;
        double cartesianZ;

        public SphericalPoint(double latitude, double longitude) {

            double radLatitude = Math.toRadians(latitude);
            double radLongitude = Math.toRadians(longitude);
            // xyz location on a sphere with the earth's radius of 6371 km
            cartesianX = 6371 * Math.cos(radLatitude) * Math.cos(radLongitude);
            cartesianY = 6371 * Math.cos(radLatitude) * Math.sin(radLongitude);
            cartesianZ = 6371 * Math.sin(radLatitude);
        }

        public SphericalPoint(LatLng position) {
            this(position.latitude, position.longitude);
        }

        // convert an xyz location to an LatLng
        public static LatLng toLatLng(double x, double y, double z) {
            double latitude = Math.atan2(z, Math.sqrt(x * x + y * y));
            double longitude = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(latitude), Math.toDegrees(longitude));
        }
    }
}
