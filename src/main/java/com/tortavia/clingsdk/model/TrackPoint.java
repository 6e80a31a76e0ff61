/*
 * Holds one sampled point of a track. It combines the position, distance and step fields inherited
 * from AddressModel with a set of wrist sensor readings. loadFromMap fills both groups from short
 * map keys through GeoUtil.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;
import java.util.Map;

public class TrackPoint extends AddressModel implements Comparable<Object> {
    public long wristLightTime = 0;
    public int wristStress = 0;
    public int wristStartTime = 0;
    public int wristActivityFrequency = 0;
    public int wristMotionSensitivity = 0;
    public int wristSwingOffset = 0;
    public int wristAp = 0;
    public int wristLight = 0;

    public TrackPoint(){

    }

    public TrackPoint(Map<String, Object> map) {
        super();
        loadFromMap(map);
    }

    /**
     * Overwrites every field it names, and a missing key yields whatever GeoUtil returns for it.
     * Two distances are read: dis as a float into distance and ds as an integer into
     * totalDistance.
     */
    public void loadFromMap(Map<String, Object> map) {
        this.timeStamp = GeoUtil.getLong(map, "t");
        this.longitude = GeoUtil.getFloat(map, "lng");
        this.latitude = GeoUtil.getFloat(map, "lat");
        this.distance = GeoUtil.getFloat(map, "dis");
        // tr is an integer flag: any positive value means tracking, while zero or a negative value
        // means not tracking.
        this.isTracking = GeoUtil.getInteger(map, "tr") > 0;
        this.gpsType = GeoUtil.getInteger(map, "tp");
        this.heartRate = GeoUtil.getInteger(map, "hr");
        this.totalDistance = GeoUtil.getInteger(map, "ds");
        this.altitude = GeoUtil.getInteger(map, "alt");
        this.steps = GeoUtil.getInteger(map, "st");

        this.wristLightTime = GeoUtil.getLong(map,"wlt");
        this.wristStress = GeoUtil.getInteger(map,"wstr");
        this.wristStartTime = GeoUtil.getInteger(map,"wst");
        this.wristActivityFrequency = GeoUtil.getInteger(map,"wasf");
        this.wristMotionSensitivity = GeoUtil.getInteger(map,"wmsf");
        this.wristSwingOffset = GeoUtil.getInteger(map,"wswo");
        this.wristAp = GeoUtil.getInteger(map,"wap");
        this.wristLight = GeoUtil.getInteger(map,"wli");
    }

    /**
     * Under a stable sort such as Collections.sort, points therefore keep their input order.
     */
    @Override
    public int compareTo(Object o) {

        // all points compare as equal
        return 0;

    }

    /**
     * String.format is called without a Locale here, so the decimal separator follows the default
     * locale. The wrist fields are not printed.
     */
    @Override
    public String toString() {
        String res = "timestamp: " + this.timeStamp;
        res += String.format(", lng:%f, ", this.longitude);
        res += String.format("lat:%f, ", this.latitude);
        res += String.format("dis:%.2f, ", this.distance);
        res += "isTracking: " + this.isTracking;
        res += ", gpstype: " + this.gpsType;
        res += ", mnTotalDis: " + totalDistance;
        res  += ", mnAltitude: " + altitude;
        res  += ", mnSteps: "   +steps;
        return res;
    }
}
