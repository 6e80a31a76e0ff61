/*
 * Builds one activity row, filled either from a SportActivity or from a server key/value map, and
 * optionally topped up with weather. Both filling paths copy the same core fields and then derive
 * pace. The first formula divides a run time by a run distance; when that gives no positive pace,
 * a fallback divides the elapsed time by the total distance. The delegating constructors run the
 * no-argument constructor first, so the defaults are in place before any data is copied over them.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;

import java.util.Map;

public class ActivityRecord {
    private String tag = ActivityRecord.class.getSimpleName();

    /**
     * avgHr, totalSteps and count are never assigned by code in this class, and neither are
     * activeMinutes, minHeartRate, maxHeartRate or recordTime, so they hold 0 unless set from
     * outside.
     */
    public int gpsId, trailType, number, sportType, weatherType, lowTemp, highTemp, avgHr, totalSteps;
    public int count, workoutId;

    public long startTime, endTime, runTime, activeMinutes;
    /**
     * Neither filling method clears pace first. A positive pace left by an earlier call is kept
     * when the first formula is skipped, and it also blocks the fallback.
     */
    public float calories, distance, pace, runDistance;

    public boolean isHeader, isVisible;
    public int bodyState, breathState;
    public int minHeartRate, maxHeartRate;
    /** When the record was made, in seconds. */
    public long recordTime;

    public int points;
    public  int swimTotalLaps;
    public int swimTotalStrokes;
    public int swimType;
    public int swimAvgStrokeFreq;
    public int swimMaxStrokeFreq;
    public int swimAvgSwolf;
    public int swimAvgPace;
    public int swimPoolLength;

    /**
     * The record starts visible and not a header, with bodyState and breathState at 1 and every
     * counter set here at 0; the other two constructors depend on this running first.
     */
    public ActivityRecord() {
        this.isHeader = false;
        this.isVisible = true;
        this.trailType = 0;
        this.number = 0;
        this.bodyState = 1;
        this.breathState = 1;
        this.points  = 0;
        this.swimTotalLaps = 0;
        this.swimTotalStrokes = 0;
        this.swimType = 0;
        this.swimAvgStrokeFreq = 0;
        this.swimMaxStrokeFreq = 0;
        this.swimAvgSwolf = 0;
        this.swimAvgPace = 0;
        this.swimPoolLength = 0;
    }

    public ActivityRecord(SportActivity sportActivity) {
        this();
        this.applyActivity(sportActivity);
    }

    public ActivityRecord(Map<String, Object> mapData) {
        this();
        this.loadFromMap(mapData);
    }

    /**
     * A null weather object leaves lowTemp, highTemp and weatherType untouched rather than zeroing
     * them.
     */
    public void applyWeather(PERIPHERAL_WEATHER_DATA weather) {
        if (weather != null) {
            this.lowTemp = weather.temperature_low;
            this.highTemp = weather.temperature_high;
            this.weatherType = weather.type;
        }
    }

    /**
     * Does nothing for a null activity. It does not touch number, sportType, runTime, runDistance,
     * workoutId, points or the swim fields, so they keep whatever they held.
     */
    public void applyActivity(SportActivity sportActivity) {
        if (sportActivity != null) {
            this.gpsId = sportActivity.gpsId;
            this.startTime = sportActivity.startTime;
            this.endTime = sportActivity.endTime;
            this.calories = sportActivity.totalCalories;
            this.distance = sportActivity.totalDistance;
            this.trailType = sportActivity.trailType;
            // Computes 1000 * wakeUpTimes / totalSleepTime, the same formula loadFromMap uses with
            // runtime and rundistance. SportActivity.toMap writes these two fields under those
            // keys. For example, 1200 and 3000 give 400, and the > 0 guard avoids a zero divisor.
            if (sportActivity.totalSleepTime > 0)
                this.pace = 1000f * sportActivity.wakeUpTimes / sportActivity.totalSleepTime;
            // The fallback is computed in float and truncated by the long cast. A start of 1000,
            // an end of 1600 and a distance of 2000 give 1000*600/2000 = 300, while a distance of
            // 2300 gives 260.87, truncated to 260.
            if (this.pace <= 0 && this.distance > 0)
                this.pace = (long) (1000L * (this.endTime - this.startTime) / this.distance);
            this.weatherType = sportActivity.weather;
            this.highTemp = sportActivity.highTemp;
            this.lowTemp = sportActivity.lowTemp;
        }

    }

    /**
     * Does nothing for a null map. Beyond the fields applyActivity sets, it also fills sportType,
     * number, the run pair, workoutId, points and the swim fields, each read by its exact
     * lower-case key.
     */
    public void loadFromMap(Map<String, Object> mapData) {
        if (mapData != null) {
            Logger.enableTag(tag);

            this.gpsId = GeoUtil.getInteger(mapData, "gpsid");
            this.startTime = GeoUtil.getLong(mapData, "starttime");
            this.endTime = GeoUtil.getLong(mapData, "endtime");
            this.calories = GeoUtil.getFloat(mapData, "totalcalories");
            this.distance = GeoUtil.getFloat(mapData, "totaldistance");
            this.trailType = GeoUtil.getInteger(mapData, "trailtype");
            this.number = GeoUtil.getInteger(mapData, "number");

            this.sportType = GeoUtil.getInteger(mapData, "acttype");
            // The run pair must be read before pace is derived, so the formula sees this map's
            // values; runTime 1500 with runDistance 5000 gives a pace of 300.
            this.runDistance = GeoUtil.getFloat(mapData, "rundistance");
            this.runTime = GeoUtil.getLong(mapData, "runtime");
            if (this.runDistance > 0)
                this.pace = 1000f * this.runTime / this.runDistance;
            // Same fallback as in applyActivity, using the start time, end time and distance read
            // above.
            if (this.pace <= 0 && this.distance > 0)
                this.pace = (long) (1000L * (this.endTime - this.startTime) / this.distance);

            this.weatherType = GeoUtil.getInteger(mapData, "weather");
            this.lowTemp = GeoUtil.getInteger(mapData, "lowtemp");
            this.highTemp = GeoUtil.getInteger(mapData, "hightemp");
            this.workoutId = GeoUtil.getInteger(mapData, "workoutid");
            this.points = GeoUtil.getInteger(mapData, "points");

            this.swimTotalLaps = GeoUtil.getInteger(mapData, "totallaps");
            this.swimTotalStrokes = GeoUtil.getInteger(mapData, "totalstrokes");
            this.swimType = GeoUtil.getInteger(mapData, "swimtype");
            this.swimAvgStrokeFreq = GeoUtil.getInteger(mapData, "avg_stoke_freq");
            this.swimMaxStrokeFreq = GeoUtil.getInteger(mapData, "max_stoke_freq");
            this.swimAvgSwolf = GeoUtil.getInteger(mapData, "avg_swolf");
            this.swimAvgPace = GeoUtil.getInteger(mapData, "avg_pace");
            this.swimPoolLength = GeoUtil.getInteger(mapData, "poollength");
        }
    }

    /**
     * Joins one labelled fragment per field into " {...} ". startTime appears twice under the same
     * label, first raw and then through DateUtil.formatDateTimeSecond. minHeartRate, maxHeartRate
     * and recordTime are left out, and float fields use %.0f, so a pace of 260.9 prints as 261.
     */
    @Override
    public String toString() {

        String strGpsId = String.format("mnGpsId:%d, ", this.gpsId);
        String strStartTime = String.format("mlStartTime:%d, ", this.startTime);
        String strStartTimeDate = String.format("mlStartTime:%s, ", DateUtil.formatDateTimeSecond(this.startTime));
        String strEndTime = String.format("mlEndTime:%d, ", this.endTime);
        String strCalories = String.format("mfCalories:%.0f, ", this.calories);
        String strDistance = String.format("mfDistance:%.0f, ", this.distance);
        String strPace = String.format("mfPace:%.0f, ", this.pace);
        String strTrailType = String.format("mnTrailType:%d, ", this.trailType);
        // strHeader has no leading separator because strTrailType already ends with ", ", while
        // strVisible and strSportType each begin with one.
        String strHeader = "mbIsHeader:" + this.isHeader;
        String strVisible = ", mbIsVisible:" + this.isVisible;
        String strSportType = String.format(", miSporttype:%d, ", this.sportType);
        String strRunDistance = String.format("mfRunDistance:%.0f, ", this.runDistance);
        String strRunTime = String.format("mlRunTime:%d, ", this.runTime);

        String strWeatherType = String.format("mnWeatherType:%d, ", this.weatherType);
        String strLowTemp = String.format("mnLowTemp:%d, ", this.lowTemp);
        String strHighTemp = String.format("mnHighTemp:%d, ", this.highTemp);
        String strAvgHr = String.format("miAvgHr:%d, ", this.avgHr);
        String strTotalSteps = String.format("miTotalSteps:%d, ", this.totalSteps);
        String strActiveMinutes = String.format("mlActiveMinutes:%d, ", this.activeMinutes);
        String strCount = String.format("mnCount:%d, ", this.count);
        String strWorkoutId = String.format("mnWorkoutId:%d, ", this.workoutId);
        String strBodyState = String.format("mnGOGPSBodyState:%d, ", this.bodyState);
        String strBreathState = String.format("mnGOGPSBreathState:%d, ", this.breathState);
        String strPoints = String.format("mnPoints:%d, ", this.points);
        String strSwimTotalLaps = String.format("mnSwimTotalLaps:%d, ", this.swimTotalLaps);
        String strSwimTotalStrokes = String.format("mnSwimTotalStrokes:%d, ", this.swimTotalStrokes);
        String strSwimType = String.format("mnSwimType:%d, ", this.swimType);
        String strSwimAvgStrokeFreq = String.format("mnSwimAvgStrokeFreq:%d, ", this.swimAvgStrokeFreq);
        String strSwimMaxStrokeFreq = String.format("mnSwimMaxStrokeFreq:%d, ", this.swimMaxStrokeFreq);
        String strSwimAvgSwolf = String.format("mnSwimAvgSwolf:%d, ", this.swimAvgSwolf);
        String strSwimAvgPace = String.format("mnSwimAvgPace:%d, ", this.swimAvgPace);
        String strSwimPoolLength = String.format("mnSwimPoolLength:%d, ", this.swimPoolLength);
        return " {" + strGpsId + strStartTime +
                strStartTimeDate +
                strEndTime +
                strCalories +
                strDistance +
                strPace +
                strTrailType +
                strHeader +
                strVisible +
                strSportType +
                strRunDistance +
                strRunTime +
                strWeatherType +
                strLowTemp +
                strHighTemp +
                strAvgHr +
                strTotalSteps +
                strActiveMinutes +
                strCount +
                strWorkoutId +
                strBodyState +
                strBreathState +
                strPoints +
                strSwimTotalLaps +
                strSwimTotalStrokes +
                strSwimType +
                strSwimAvgStrokeFreq +
                strSwimMaxStrokeFreq +
                strSwimAvgSwolf +
                strSwimAvgPace +
                strSwimPoolLength +
                "} ";
    }
}
