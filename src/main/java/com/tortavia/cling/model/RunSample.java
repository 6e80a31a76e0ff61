/*
 * Holds one running sample: location, distance, duration in milliseconds, pace and speed.
 */
package com.tortavia.cling.model;

import android.location.Location;

public class RunSample {
    public Location location;
    public float distance;
    public long duration; // 单位  毫秒
    public long pace; // 配速
    public float speed; // 速度

    /**
     * Reads the location directly, so it needs a non-null location. The s/km and km/h labels are
     * only text appended to the stored numbers.
     */
    @Override
    public String toString() {
        String s = "location: lat " + location.getLatitude()
                + ", lng " + location.getLongitude()
                + ", distance: " + distance
                + ", duration: " + duration + "ms"
                + ", pace: " + pace + "s/km"
                + ", speed: " + speed + "km/h"
                ;
        return s;
    }
}
