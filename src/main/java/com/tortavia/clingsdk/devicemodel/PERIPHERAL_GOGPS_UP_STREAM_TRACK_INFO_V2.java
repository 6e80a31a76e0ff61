package com.tortavia.clingsdk.devicemodel;

/**
 * The totals of one GPS watch track (swim totals for swim tracks).
 */
public class PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 {
    public long timestamp;
    public long totalTime;
    public long totalDistance;
    public long totalCal;
    public int swimtype;
    public int swimtotallaps;
    public int swimtotalstrokes;
    public int swimavgstrokefreq;
    public int swimmaxstrokefreq;
    public int swimavgswolf;
    public int swimavgpace;

    @Override
    public String toString() {
        return "track " + timestamp + " time " + totalTime + " distance " + totalDistance + " cal " + totalCal;
    }
}
