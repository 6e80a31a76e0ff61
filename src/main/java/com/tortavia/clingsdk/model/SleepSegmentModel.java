/*
 * Describes one span of sleep in a single state by its start and end times.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.DateUtil;

public class SleepSegmentModel {
    public long startTime;
    public long endTime;
    public int state;

    public SleepSegmentModel() {}

    public SleepSegmentModel(long startTime, long endTime, int state) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.state = state;
    }

    /**
     * Integer midpoint, truncated by integer division: a start of 600 and an end of 721 give 660.
     */
    public long getMiddleTime() {
        return (endTime + startTime)/2;
    }

    /**
     * Adds 60 to end minus start, so a segment whose start equals its end still lasts 60. A start
     * of 600 and an end of 720 give 180.
     */
    public long getDuration() {
        return this.endTime - this.startTime + 60;
    }

    @Override
    public String toString() {
        String result = "Start: ";
        result += DateUtil.formatDateTimeMinute(startTime) + "(" + startTime + ")";
        result += ", end: ";
        result += DateUtil.formatDateTimeMinute(endTime) + "(" + endTime + ")";
        result += ", state: ";
        result += state;
        result += ", duration: ";
        result += getDuration();
        result += ", middle: ";
        result += getMiddleTime();
        return result;
    }
}
