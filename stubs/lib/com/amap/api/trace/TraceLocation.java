// Stand-in for the AMap trace SDK (com.amap.api.trace, not served): called members only.
package com.amap.api.trace;

/** One point of a track sent for correction. */
public class TraceLocation {
    private double latitude;
    private double longitude;
    private long time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
