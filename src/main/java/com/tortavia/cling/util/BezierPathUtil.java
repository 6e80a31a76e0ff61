/*
 * Draws a curved path between two map points as a quadratic Bézier curve. computeControlPoint
 * first picks a control point pushed away from the great-circle midpoint. buildBezierCurve then
 * turns the two ends and that control point into 3D CartesianPoint vectors, samples the curve in
 * that space and maps each sample back to latitude and longitude.
 */
package com.tortavia.cling.util;

import com.amap.api.maps.model.LatLng;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;

/**
 * 贝塞尔曲线工具类
 */

public class BezierPathUtil {

    private static final String TAG = "e";

    /**
     * Holds only static helpers, so no instances are made.
     */
    private BezierPathUtil() {

    }

    /**
     * Starts from the midpoint of the two unit vectors and builds candidate angles by scaling its
     * components by 2 - ratio and by ratio; a null point throws IllegalArgumentException.
     */
    private static LatLng computeControlPoint(LatLng p1, LatLng p2, boolean latFix, boolean lonFix) {
        if (p1 == null || p2 == null) {
            throw new IllegalArgumentException("two points are needed for calculation");
        }
        // Convert to radians
        double lat1 = Math.toRadians(p1.latitude);
        double lon1 = Math.toRadians(p1.longitude);
        double lat2 = Math.toRadians(p2.latitude);
        double lon2 = Math.toRadians(p2.longitude);

        // Calculate mid-point
        double x1 = Math.cos(lat1) * Math.cos(lon1);
        double y1 = Math.cos(lat1) * Math.sin(lon1);
        double z1 = Math.sin(lat1);

        double x2 = Math.cos(lat2) * Math.cos(lon2);
        double y2 = Math.cos(lat2) * Math.sin(lon2);
        double z2 = Math.sin(lat2);

        double xm = (x1 + x2) / 2;
        double ym = (y1 + y2) / 2;
        double zm = (z1 + z2) / 2;
        double hm = Math.sqrt(xm * xm + ym * ym);

        // Calculate control point and its angles
        double distance = GeoUtil.getDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
        // Longer spans bend more, because ratio is clamped to 0.9..0.999999: a distance of 200000
        // gives 0.95, and anything past 400000 gives 0.9.
        double ratio = 1 - distance / 4000000;
        // Equal points give distance 0 and ratio 1, which would make m1 equal m2, so ratio is
        // nudged just below 1.
        if (Math.abs(ratio - 1) < 0.000001) {
            ratio = 0.999999; // 避免精度错误
        }
        if (ratio < 0.9) {
            ratio = 0.9;
        }
        // end ratio compute
        double m1 = 2 - ratio;
        double m2 = ratio;

        double om = Math.atan2(zm, hm);

        double ol = Math.atan2(ym, xm);
        // Scaling ym by m1 (above 1) and by m2 (below 1) gives two candidate longitudes on either
        // side of the midpoint longitude ol.
        double ol1 = Math.atan2(ym * m1, xm);
        double ol2 = Math.atan2(ym * m2, xm);
        double ola1 = Math.max(ol1, ol2);
        double ola2 = Math.min(ol1, ol2);
        // 两个经度角都在 (PI/2, PI) 或 (-PI, -PI/2) 且符号相反时，交换最大与最小值
        if (((ol1 * ol2) < 0)
                && ((ol1 > Math.PI / 2 && ol1 < Math.PI) || (ol1 > -Math.PI && ol1 < -Math.PI / 2))
                && ((ol2 > Math.PI / 2 && ol2 < Math.PI) || (ol2 > -Math.PI && ol2 < -Math.PI / 2))) {
            // Near the antimeridian the candidates differ in sign, so a plain max/min would choose
            // the far side of the globe.
            ola1 = ol1 < ol2 ? ol1 : ol2;
            ola2 = ol1 > ol2 ? ol1 : ol2;
        }

        // The same scaling on zm gives higher and lower candidate latitudes around the midpoint
        // latitude om.
        double c1 = Math.atan2(m1 * zm, hm);
        double c2 = Math.atan2(m2 * zm, hm);
        double cm1 = Math.max(c1, c2);
        double cm2 = Math.min(c1, c2);

        // For mostly east-west pairs (latitude gap under half the longitude gap), the point keeps
        // ol and cm1, or cm2 when latFix is false. Mostly north-south pairs keep om, with lonFix
        // choosing the longitude. In between, both flags apply.
        if (Math.abs(lat2 - lat1) < Math.abs((lon2 - lon1) / 2)) {
            ola1 = ol;
            if (!latFix) {
                cm1 = cm2;
            }
        } else if (Math.abs(lat2 - lat1) > Math.abs(2 * (lon2 - lon1))) {
            cm1 = om;
            if (!lonFix) {
                ola1 = ola2;
            }
        } else {
            if (!lonFix) {
                ola1 = ola2;
            }
            if (!latFix) {
                cm1 = cm2;
            }
        }

        return new LatLng(Math.toDegrees(cm1),Math.toDegrees(ola1));
    }

    /**
     * 构造贝塞尔曲线数据
     *
     * @param p1     开始点
     * @param p2     结束点
     * @param step   参数 t 的步长
     * @param latFix 纬度差是否较大，大则维持差值，禁止自动变小
     * @param lonFix 经度差是否较大，大则维持差值，禁止自动变小
     * @return 曲线上的点，出错时为已算出的部分
     */
    public static ArrayList<LatLng> buildBezierCurve(LatLng p1, LatLng p2, double step, boolean latFix, boolean lonFix) {
        // Any exception, such as a null endpoint, is logged, and the points already added are
        // returned, possibly none.
        ArrayList<LatLng> retC = new ArrayList<LatLng>();

        try {

            LatLng cp = computeControlPoint(p1, p2, latFix, lonFix);

            LogUtil.debug(TAG, "P1: " + p1.toString());
            LogUtil.debug(TAG, "P2: " + p2.toString());
            LogUtil.debug(TAG, "C: " + cp.toString());

            CartesianPoint cp1 = new CartesianPoint(p1);
            CartesianPoint cp2 = new CartesianPoint(p2);
            CartesianPoint cpm = new CartesianPoint(cp);

            // step must be positive, or the loop never ends. The 1.001 bound lets t reach about 1
            // despite floating-point drift, so a step of 0.1 gives 11 points from p1 to p2.
            for (double t = 0.0; t < 1.001; t += step) {
                // Quadratic Bézier weights (1-t)^2, 2t(1-t) and t^2 are applied per axis. The
                // result lies inside the sphere, but toLatLng reads only its angles.
                double lx = (1 - t) * (1 - t) * cp1.x + 2 * t * (1 - t) * cpm.x + t * t * cp2.x;
                double ly = (1 - t) * (1 - t) * cp1.y + 2 * t * (1 - t) * cpm.y + t * t * cp2.y;
                double lz = (1 - t) * (1 - t) * cp1.z + 2 * t * (1 - t) * cpm.z + t * t * cp2.z;
                LatLng pt = CartesianPoint.toLatLng(lx, ly, lz);
                LogUtil.debug(TAG, "t: " + t + "," + pt.toString());
                retC.add(pt);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "bezier " + e);
        }
        return retC;
    }

    /**
     * The reverse conversion reads angles only, so a point at any radius maps back to its own
     * latitude and longitude.
     */
    private static class CartesianPoint {

        /**
         * Coordinates scaled by the radius 6371.0; x points to longitude 0 and z to the north
         * pole.
         */
        double x;
        double y;
        double z;

        public CartesianPoint(double lat, double lon) {
            // Convert degree to radians
            lat = Math.toRadians(lat);
            lon = Math.toRadians(lon);

            x = Math.cos(lat) * 6371.0 * Math.cos(lon);
            y = Math.cos(lat) * 6371.0 * Math.sin(lon);
            z = Math.sin(lat) * 6371.0;
        }

        public CartesianPoint(LatLng p) {
            this(p.latitude, p.longitude);
        }

        /**
         * A zero vector makes both atan2 calls return 0, giving (0, 0).
         */
        public static LatLng toLatLng(double x, double y, double z) {
            double lat = Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
            double lon = Math.toDegrees(Math.atan2(y, x));
            LatLng p = new LatLng(lat, lon);
            return p;
        }
    }
}
