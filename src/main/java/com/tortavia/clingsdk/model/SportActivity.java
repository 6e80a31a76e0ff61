/*
 * Holds one activity summary that is loaded from a string-keyed server map, written back to one,
 * formatted for logs, and ordered by time. loadFromMap and toMap share lower-case keys for most
 * fields. Some values lose their fraction on the way in or are rounded on the way out, so
 * fractional values do not survive a round trip exactly. When sportType is nonzero, the loaded end
 * time is kept within the start day. Sorting a list of these orders it by startTime, then endTime,
 * so the earliest comes first.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SportActivity implements Comparable<Object> {
    public long startTime, endTime; /// seconds
    public float hours;
    public int sportType, totalWalkSteps, totalRunSteps, totalSteps, wakeUpTimes, avgHeartRate;
    public float totalCalories, avgSkinTemperature, totalSleepTime, totalDistance;
    public String activityComment;
    public String imageUrl;
    /**
     * extras has package access and is set only by the full constructor. Neither map method reads
     * or writes it, and the same holds for imageUrl.
     */
    Map<String, String> extras;
    public int gpsId;
    public int uv;
    public int trailType;
    public int weather, highTemp, lowTemp;

    public SportActivity() {
    }

    /**
     * Copies each argument as given: hours arrives as a long and widens to float, and extras keeps
     * the caller's map reference. weather, highTemp and lowTemp are not parameters, so they stay
     * at 0.
     */
    public SportActivity(long startTime, long endTime, long hours, int sportType, int totalWalkSteps, int totalRunSteps, int totalSteps, int wakeUpTimes, float totalCalories, float avgSkinTemperature,
                         float totalSleepTime, float totalDistance, Map<String, String> extras, String activityComment, String imageUrl, int uv, int avgHeartRate, int gpsId, int trailType) {
        //append the data in to this SportActivity
        this.startTime = startTime;
        this.endTime = endTime;
        this.hours = hours;
        this.sportType = sportType;
        this.totalWalkSteps = totalWalkSteps;
        this.totalRunSteps = totalRunSteps;
        this.totalSteps = totalSteps;
        this.wakeUpTimes = wakeUpTimes;
        this.totalCalories = totalCalories;
        this.avgSkinTemperature = avgSkinTemperature;
        this.totalSleepTime = totalSleepTime;
        this.totalDistance = totalDistance;
        this.extras = extras;
        this.activityComment = activityComment;
        this.imageUrl = imageUrl;
        this.uv = uv;
        this.avgHeartRate = avgHeartRate;
        this.gpsId = gpsId;
        this.trailType = trailType;

    }

    /**
     * A null map leaves every field at its Java default, as with the no-argument constructor.
     */
    public SportActivity(Map<String, Object> mapData) {
        this.loadFromMap(mapData);
    }

    /**
     * One log line with the sport type number and name, the start as date and minute, the end as
     * hour and minute, and the duration from endTime - startTime. It then adds the raw times and
     * the average heart rate, formatted with Locale.US.
     */
    public String formatSummary() {
        String strSummary = String.format(Locale.US, "TAM: miSporttype=%d(%s), (%s-%s), (%s), mfStartTime=%d, mfEndTime=%d, hr=%d", sportType, SportsTypes.getSportsTypeName(sportType),
                DateUtil.formatDateMinuteSlash(startTime), DateUtil.formatHourMinute(endTime), DateUtil.formatDuration(endTime - startTime), startTime, endTime, this.avgHeartRate);
        return strSummary;
    }

    /**
     * Orders by startTime, then endTime: (100,200) sorts before (100,250), which sorts before
     * (120,130). The unchecked cast throws ClassCastException for other types and
     * NullPointerException for null.
     */
    @Override
    public int compareTo(Object another) {
        if (this.startTime > ((SportActivity) another).startTime)
            return 1;
        else if (this.startTime < ((SportActivity) another).startTime)
            return -1;
        else {
            if (this.endTime > ((SportActivity) another).endTime)
                return 1;
            else if (this.endTime < ((SportActivity) another).endTime)
                return -1;
            else
                return 0;
        }
    }

    /**
     * Same style as formatSummary but covering nearly every field; it omits extras and the
     * end-time string.
     */
    @Override
    public String toString() {
        String strSummary = String.format(Locale.US, "TAM: miSporttype=%d(%s), (%s), (%s), mfStartTime=%d, mfEndTime=%d, mfHours=%.3f, miTotalWSteps=%d, miTotalRSteps=%d, miTotalSteps=%d, " +
                        "miWakeUpTimes=%d, mfTotalCalories=%.1f, mfAvgSkinTemperature=%.1f, mfTotalSleepTime=%.1f, mfTotalDistance=%.1f, mstrActivityComment=%s, mstrImageURL=%s, miUV=%d, miAvgHr=%d," +
                        "miGPSID=%d, mnTrailType=%d, mnWeatherType=%d, mnHighTemp=%d, mnLowTemp=%d", sportType, SportsTypes.getSportsTypeName(sportType), DateUtil.formatDateMinuteSlash(startTime),
                DateUtil.formatDuration(endTime - startTime),
                startTime, endTime, hours, totalWalkSteps, totalRunSteps, totalSteps, wakeUpTimes, totalCalories, avgSkinTemperature, totalSleepTime, totalDistance, activityComment, imageUrl, uv,
                this.avgHeartRate, this.gpsId, this.trailType, this.weather, this.highTemp, this.lowTemp);
        return strSummary;
    }

    public void loadFromMap(Map<String, Object> mapData) {
        if (mapData != null) {
            this.startTime = GeoUtil.getLong(mapData, "starttime");
            this.endTime = GeoUtil.getLong(mapData, "endtime");
            this.sportType = GeoUtil.getInteger(mapData, "acttype");
            // Activities with sportType 0 are not clamped. Let the start day begin at B: a start
            // of B+80000 and an end of B+90000 give exceedtime 90000-86399 = 3601, so endTime
            // becomes B+86399. An end of B+86000 gives a negative excess and is kept.
            if (this.sportType != 0) {
                // clamp the end time to the last second of the start day
                long exceedtime = this.endTime - (DateUtil.getDayBeginTime(this.startTime) + 86400L - 1);
                if (exceedtime > 0) {
                    this.endTime = DateUtil.getDayBeginTime(this.startTime) + 86400L - 1;
                }
            }

            this.totalWalkSteps = GeoUtil.getInteger(mapData, "totalwsteps");
            this.totalRunSteps = GeoUtil.getInteger(mapData, "totalrsteps");
            this.totalSteps = GeoUtil.getInteger(mapData, "totalsteps");
            // totalCalories, totalDistance and totalSleepTime are read as integers and widened, so
            // any fraction in the map is lost; toMap writes them back with %.0f.
            this.totalCalories = GeoUtil.getInteger(mapData, "totalcalories");
            // avgSkinTemperature keeps its fraction on load, but toMap rounds it with %.0f, so
            // 36.6 is written as "37".
            this.avgSkinTemperature = GeoUtil.getFloat(mapData, "avgskintemperature");
            this.totalDistance = GeoUtil.getInteger(mapData, "totaldistance");
            this.wakeUpTimes = GeoUtil.getInteger(mapData, "wakeuptimes");
            this.totalSleepTime = (float) GeoUtil.getInteger(mapData, "totalsleeptime");
            this.activityComment = GeoUtil.getString(mapData, "activitycomment");
            this.uv = GeoUtil.getInteger(mapData, "uv");
            this.avgHeartRate = GeoUtil.getInteger(mapData, "avgheartrate");
            this.gpsId = GeoUtil.getInteger(mapData, "gpsid");
            this.trailType = GeoUtil.getInteger(mapData, "trailtype");
            this.weather = GeoUtil.getInteger(mapData, "weather");
            this.highTemp = GeoUtil.getInteger(mapData, "hightemp");
            this.lowTemp = GeoUtil.getInteger(mapData, "lowtemp");
        }
    }

    /**
     * Every value is stored as a string formatted with Locale.US, except activityComment, which
     * goes in as is, including null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> mapData = new HashMap();
        mapData.put("starttime", String.valueOf(this.startTime));
        mapData.put("endtime", String.valueOf(this.endTime));
        mapData.put("acttype", String.format(Locale.US, "%d", this.sportType));
        mapData.put("totalwsteps", String.format(Locale.US, "%d", this.totalWalkSteps));
        mapData.put("totalrsteps", String.format(Locale.US, "%d", this.totalRunSteps));
        mapData.put("totalsteps", String.format(Locale.US, "%d", this.totalSteps));
        mapData.put("totalcalories", String.format(Locale.US, "%.0f", this.totalCalories));
        mapData.put("avgskintemperature", String.format(Locale.US, "%.0f", this.avgSkinTemperature));
        mapData.put("avgheartrate", String.format(Locale.US, "%d", this.avgHeartRate));
        mapData.put("totaldistance", String.format(Locale.US, "%.0f", this.totalDistance));
        mapData.put("wakeuptimes", String.format(Locale.US, "%d", this.wakeUpTimes));
        mapData.put("totalsleeptime", String.format(Locale.US, "%.0f", this.totalSleepTime));
        mapData.put("activitycomment", this.activityComment);
        mapData.put("gpsid", String.format(Locale.US, "%d", this.gpsId));
        mapData.put("trailtype", String.format(Locale.US, "%d", this.trailType));

        /// extra activity parameters synced with the server for one specific host app
        if (GeoUtil.getContext().getPackageName().equals("com.yunjktech.geheat")) {
            mapData.put("runtime", String.format(Locale.US, "%d", this.wakeUpTimes));
            mapData.put("rundistance", String.format(Locale.US, "%d", (int) this.totalSleepTime));
            mapData.put("voc", String.format(Locale.US, "%d", 11));
            mapData.put("avghr", String.format(Locale.US, "%d", this.avgHeartRate));
            mapData.put("uv", String.format(Locale.US, "%d", this.uv));
            mapData.put("alcohol", String.format(Locale.US, "%d", 11));
        }

        mapData.put("weather", String.format(Locale.US, "%d", this.weather));
        mapData.put("hightemp", String.format(Locale.US, "%d", this.highTemp));
        mapData.put("lowtemp", String.format(Locale.US, "%d", this.lowTemp));

        return mapData;
    }
}
