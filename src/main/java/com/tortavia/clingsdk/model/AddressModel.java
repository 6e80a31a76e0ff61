/*
 * Holds one location sample as public, directly mutable fields: a time stamp, coordinates,
 * distances, pace and speed deltas, upload and tracking flags, and body readings such as heart
 * rate, altitude and steps. Callers read and write the fields without accessors, so nothing here
 * checks ranges or keeps fields consistent with each other. The nested comparator sorts samples by
 * time, and toString writes out the fields for logging.
 */
package com.tortavia.clingsdk.model;

import java.util.Comparator;

public class AddressModel {
    /** The point is valid; screens skip points with false. */
    public boolean inBounds = true;

    public long  timeStamp = 0;
    public double longitude = 0;
    public double latitude = 0;
    public float distance = 0;
    public String address = null;
    public boolean connected;
    public long duration;
    public long durationServer;
    public long pace = 2400;
    public long deltaPace;
    public double deltaSpeed;
    public boolean uploaded = false;
    public boolean isTracking;
    public int gpsType = 0;
    public float distanceFromStart = 0;
    public int milestoneNum = 0;
    public int heartRate = 0;
    public int secondIndex = 0;
    public int totalDistance = 0;
    public int altitude = 0;
    public int steps = 0;

    /**
     * Raw Comparator that sorts samples in ascending time stamp order. It casts both arguments, so
     * sorting a list that holds any other type throws ClassCastException.
     */
    public static class TimeStampComparator implements Comparator {
        public int compareTimeStamp(AddressModel x, AddressModel y) {
            // Compares the two longs directly rather than subtracting them. For example, 1000
            // against 2000 gives -1, and equal stamps give 0.
            return x.timeStamp < y.timeStamp ? -1 : (x.timeStamp == y.timeStamp ? 0 : 1);
        }

        public int compare(Object x, Object y) {
            return compareTimeStamp((AddressModel)x, (AddressModel)y);
        }
    }

    public String toString() {
        // The labels keep their own prefixed names, such as mlTimeStamp and mdLng, so renaming a
        // field does not change this text. inBounds is not printed.
        return  "ClingAddressModel{" +
                "mlTimeStamp=" + timeStamp +
                ", mdLng=" + longitude +
                ", mdLat=" + latitude +
                ", mfDis=" + distance +
                ", mstrAddress='" + address + '\'' +
                ", mbConnected=" + connected +
                ", mlDuration=" + duration +
                ", mlDurationServer=" + durationServer +
                ", mPace=" + pace +
                ", mDeltaPace=" + deltaPace +
                ", mDeltaSpeed=" + deltaSpeed +
                ", mbUploaded=" + uploaded +
                ", mbIsTracking=" + isTracking +
                ", mnGpsType=" + gpsType +
                ", mfDisFromStart=" + distanceFromStart +
                ", mnMilestoneNum=" + milestoneNum +
                ", mnHeartRate=" + heartRate +
                ", mnSecondIndex=" + secondIndex +
                ", mnTotalDis=" + totalDistance +
                ", mnAltitude=" + altitude +
                ", mnSteps=" + steps +
                '}';
    }
}
