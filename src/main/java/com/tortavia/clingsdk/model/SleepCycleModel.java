/*
 * Holds summary values for one sleep cycle: its index and time span, plus light count, heart rate,
 * body temperature and sound level, with maximum heart rate and temperature values.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.DateUtil;

public class SleepCycleModel {
    public int cycleIndex;
    public long startTime;
    public long endTime;
    public int lightCount;
    public float heartRate;
    public float bodyTemp;
    public int soundLevel;
    public float maxHeartRate;
    public float maxBodyTemp;
    public float minBodySkinTemperature, maxBodySkinTemperature;

    /**
     * Midpoint of the span using integer division, which truncates: a start of 100 and an end of
     * 161 give 130.
     */
    public long getMidTime() {
        return (this.startTime + this.endTime)/2;
    }

    @Override
    public String toString() {
        // The pieces join without separators, so output reads like "light:
        // 3bpm/62.0bodytemp/36.5°C, sound: 2bpm/...". The skin temperature bounds are not printed.
        String result = "cycle: ";
        result += cycleIndex;
        result += ", start: ";
        result += DateUtil.formatDateTimeSecond(startTime) + "(" + startTime + ")";
        result += ", end: ";
        result += DateUtil.formatDateTimeSecond(endTime) + "(" + endTime + ")";
        result += ", light: ";
        result += lightCount;
        result += "bpm/";
        result += heartRate;
        result += "bodytemp/";
        result += bodyTemp;
        result += "°C, sound: ";
        result += soundLevel;
        result += "bpm/";
        result += maxHeartRate;
        result += "bodytemp/";
        result += maxBodyTemp;
        result += "°C";
        return result;
    }
}
