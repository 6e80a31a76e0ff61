package com.tortavia.clingsdk.model;

/**
 * Heart rate and step totals over the active minutes of a time span.
 */
public class HealthIndexStats {
    public int avgHeartRate;
    public int minHeartRate;
    public int maxHeartRate;
    public int totalSteps;
    public long minutes;
}
