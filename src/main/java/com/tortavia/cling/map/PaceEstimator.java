/*
 * Turns a stream of (time span, distance) samples into a running average pace, computed as summed
 * time span divided by summed distance over a sliding window kept in static fields. addSample
 * filters, appends and trims the window, averages it with averagePace, then lets adjustWindow
 * resize the window from the best pace seen so far, so a new window size takes effect on the next
 * call. All state is static and shared by every caller, and reset restores the starting window of
 * 30 with trim 5.
 */
package com.tortavia.cling.map;

import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;

/**
 * estimate current pace from the recent time span and distance samples
 */
class PaceEstimator {
    static class PaceSample {
        /**
         * Holds the time span passed to addSample, not a clock time.
         */
        long timestamp;
        float distance;
        PaceSample() {}
        PaceSample(long timestamp, float distance) {
            this.timestamp = timestamp;
            this.distance = distance;
        }
    }
    private static final String logTag = "b";
    private static final int[][] levelTable = {{30, 5}, {10, 2}, {7, 1}};   // window size and trim count per pace level
    private static int windowSize = levelTable[0][0];
    private static int trimCount = levelTable[0][1];
    private static ArrayList<Long> timestamps = null;
    private static ArrayList<PaceSample> samples = null;
    private static long bestPace = Long.MAX_VALUE;

    /**
     * samples with a time span below 500 or a distance below 0.4 are ignored
     */
    static long addSample(long timespan, float distance) {
        // A rejected sample still returns the average of the samples already held, and 0 if none
        // are held yet.
        if (timespan >= 500 && !(distance < 0.4)) {
            if (samples == null) {
                samples = new ArrayList<>();
            }
            PaceSample sample = new PaceSample(timespan, distance);
            samples.add(sample);
            // Removes the oldest samples first; after the window shrinks from 30 to 7, one call
            // can drop up to 24 entries.
            if (samples.size() > PaceEstimator.windowSize) {
                while (samples.size() > PaceEstimator.windowSize) {
                    samples.remove(0);
                }
            }
        }

        long pace = averagePace(samples);

        adjustWindow(pace);

        return pace;
    }

    private static long averagePace(ArrayList<PaceSample> samples) {
        long avg = 0;
        if (samples != null && samples.size() > 0) {
            int fromIndex = 0;
            int endIndex = samples.size() - 1;
            // Trims trimCount samples from each end by position (oldest and newest) once the list
            // holds four times the trim count or a full window; with window 30 and trim 5, 20
            // samples average indexes 5 to 14.
            if (samples.size() >= trimCount * 4 || samples.size() >= windowSize) {
                fromIndex = trimCount;
                endIndex = samples.size() - 1 - trimCount;
            }

            if (endIndex >= fromIndex) {
                long totalTimeSpans = 0;
                float totalDistance = 0;
                for (int i = fromIndex; i <= endIndex; ++i) {
                    PaceSample sample = samples.get(i);
                    totalTimeSpans += sample.timestamp;
                    totalDistance += sample.distance;
                }

                // E.g. spans 1000 and 1200 over distances 5.0 and 6.0 give 2200 / 11.0 = 200.
                avg = (totalDistance > 0) ? (long)(totalTimeSpans / totalDistance) : 0;
                LogUtil.debug(logTag, "avg pace=%d, start index=%d, end=%d", avg, fromIndex, endIndex);
            }
        }
        return avg;
    }

    static void reset() {
        LogUtil.logEntry(logTag);
        if (timestamps != null) {
            timestamps.clear();
        }
        if (samples != null) {
            samples.clear();
        }
        bestPace = Long.MAX_VALUE;
        windowSize = levelTable[0][0];
        trimCount = levelTable[0][1];
    }

    private static void adjustWindow(long pace) {
        // bestPace only ever falls, and a pace of 0 or 1 never counts, so one fast stretch keeps
        // the small window until reset.
        if (pace > 1 && pace < bestPace) {
            bestPace = pace;
        }

        if (bestPace <= 90) {
            windowSize = levelTable[2][0];
            trimCount = levelTable[2][1];
        } else if (bestPace < 150) {
            windowSize = levelTable[1][0];
            trimCount = levelTable[1][1];
        } else {
            windowSize = levelTable[0][0];
            trimCount = levelTable[0][1];
        }
    }
}
