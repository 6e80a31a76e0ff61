/*
 * Holds one day's aggregated health metrics and converts them to and from the nested string-keyed
 * maps used for storage and upload. A summary is filled in one of two ways: by position through
 * loadValues, which the long constructor calls, or from a map through loadFromMap. toMap writes
 * the same key layout back out, and toUploadPayload wraps that map with the current user id. Blood
 * pressure and body-scale readings travel as flat sub-maps under "BP" and "BS". Lactic acid, sweat
 * sugar and "APS" readings each carry last, high and low samples plus a count. Summaries sort by
 * beginTime, ascending through compareTo and descending through DaySummaryComparator.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the raw Comparable, and compareTo casts its argument, so comparing against anything
 * other than a DaySummary throws ClassCastException.
 */
public class DaySummary implements Comparable<Object> {
    private static final String logTag = "q";
    /**
     * loadFromMap passes this through DateUtil.getDayBeginTime, while loadValues stores it exactly
     * as given.
     */
    public long beginTime = 0;
    /**
     * Only loadFromMap sets this, from the zoneBeginTime key; loadValues ignores it and toMap does
     * not write it.
     */
    public long zoneBeginTime = 0;
    /**
     * Declared double, but both loaders fill it from integers (an int parameter or
     * GeoUtil.getInteger), so it holds whole numbers unless assigned directly.
     */
    public double caloriesTotal = 0;
    public int distanceTotal = 0;
    public int heartRate = 0;
    /** The day's lowest and highest measured heart rate (from the minutes, not stored). */
    public int heartRateLow = 0, heartRateHigh = 0;
    public int rstepTotal = 0;
    public int sleepTotal = 0;
    public int wstepTotal = 0;
    public int stepTotal = 0;
    public float skinTemperature = 0;
    public int wakeupTimes = 0;
    public float sleepEfficiency = 0;
    public double caloriesSport = 0;
    public double caloriesMetabolism = 0;

    public int sportsTimeTotal = 0;
    public int uvIndex = 0;
    public int activityNum = 0;

    public int sentinel = -1;

    /**
     * The four blood pressure fields and bpCount map to the lbp, hbp, hr, time and count keys of
     * the BP sub-map.
     */
    public int lowBloodPressure = 0; // 舒张压
    public int highBloodPressure = 0; // 收缩压
    public int bpHeartRate = 0; // 血压心跳
    public long bpTime = 0; // 测量时间

    public int bpCount = 0;

    public double weight = 0;// 体重
    public double bodyFat = 0;// 体脂
    /**
     * Kept as an int from the ismanual key of the BS sub-map and written back unchanged.
     */
    public int bodyScaleManual = 0;
    public long bodyScaleTime = 0;
    public int bodyScaleCount = 0;


    public double sweatSugarLast = 0;

    /**
     * Only loadValues sets this; loadFromMap does not read it and toMap does not write it, so it
     * is lost in a map round trip.
     */
    public double bloodSugar = 0;

    public double sweatSugarHigh = 0;
    public long sweatSugarHighTime = 0;

    public double sweatSugarLow = 0;
    public long sweatSugarLowTime = 0;

    public int sweatSugarCount = 0;
    public long sweatSugarLastTime = 0;

    public double lacticAcidLast = 0;

    public double lacticAcidHigh = 0;
    public long lacticAcidHighTime = 0;

    public double lacticAcidLow = 0;
    public long lacticAcidLowTime = 0;

    public int lacticAcidCount = 0;
    public long lacticAcidLastTime = 0;

    public double wristTemperature = 0;
    public int spo2 = 0;

    public double atmLast = 0;

    public double atmHigh = 0;
    public long atmHighTime = 0;

    public double atmLow = 0;
    public long atmLowTime = 0;

    public int atmCount = 0;
    public long atmLastTime = 0;

    /**
     * Both loaders fill this, but toMap writes the clingid key from the current device context,
     * not from this field.
     */
    public String clingId;


    /**
     * Raw Comparator that puts later days first; both arguments are cast to DaySummary, so any
     * other type throws ClassCastException.
     */
    public static class DaySummaryComparator implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            DaySummary left = (DaySummary)o;
            DaySummary right = (DaySummary)t1;
            return compareByTimeDesc(left, right);
        }


        public int compareByTimeDesc(DaySummary left, DaySummary right)
        {
            // The result is positive when right began later, which puts right ahead. For example,
            // left 100 and right 200 give 100, so the day at 200 sorts first.
            return (int)(right.beginTime - left.beginTime);
        }

    }

    public DaySummary() {

    }

    /**
     * Returns null when AppState reports a user id of zero or less. Otherwise it returns a new map
     * with userid, the fixed type "day" and this summary's toMap under "data".
     */
    public Map<String, Object> toUploadPayload() {
        int userId = AppState.getInstance().getCurrentUserId();

        if (userId > 0) {
            Map<String, Object> dict = new HashMap<String, Object>();
            dict.put("userid", userId);
            dict.put("type", "day");
            dict.put("data", this.toMap());
            return dict;
        }

        return null;
    }

    /**
     * Passes every argument to loadValues in the same order; the int calorie count widens to the
     * double field.
     */
    public DaySummary(long lBeginTime,
                      int nCalorieConsumed,
                      int nDistance,
                      int nHeartRate,
                      int nRStep,
                      int nSleepTotal,
                      int nWStep,
                      int nTotalStep,
                      float mdSkinTemperature,
                      int mnWakeupTimes,
                      float mdSleepEfficent,
                      double calories_sport,
                      double calories_metabolism,
                      int mn_sports_time_total,
                      int mn_activity_num,
                      int mn_uv_index,
                      int bpLowPressure,
                      int bpHighPressure,
                      int bpHeartRate,
                      long bpTime,
                      int bpCount,
                      double weight,
                      double bodyFatRatio,
                      int ismanual,
                      long bodyScaleTime,
                      int bodyScaleCount,
                      String clingId,
                      double wristTemperature,
                      double sweatSugarLast,
                      double bloodSugar,
                      double lacticAcidLast,
                      int spo2,
                      double atmLast) {
        loadValues(lBeginTime, nCalorieConsumed, nDistance, nHeartRate, nRStep, nSleepTotal, nWStep, nTotalStep, mdSkinTemperature, mnWakeupTimes, mdSleepEfficent, calories_sport, calories_metabolism, mn_sports_time_total, mn_activity_num, mn_uv_index, bpLowPressure, bpHighPressure, bpHeartRate, bpTime, bpCount, weight, bodyFatRatio, ismanual, bodyScaleTime, bodyScaleCount, clingId, wristTemperature, sweatSugarLast, bloodSugar, lacticAcidLast,
                spo2, atmLast);

    }

    /**
     * Keys or sub-maps missing from the input are handled by loadFromMap, which skips absent
     * groups and so leaves those fields at their defaults.
     */
    public DaySummary(Map<String, Object> input) {
        loadFromMap(input);
    }

    /**
     * Overwrites the core fields by position. Only the last values of lactic acid, sweat sugar and
     * atm are set here; their times, high, low and count fields, zoneBeginTime and the heart-rate
     * range keep their current values.
     */
    public void loadValues(long lBeginTime,
                           int nCalorieConsumed,
                           int nDistance,
                           int nHeartRate,
                           int nRStep,
                           int nSleepTotal,
                           int nWStep,
                           int nTotalStep,
                           float mdSkinTemperature,
                           int mnWakeupTimes,
                           float mdSleepEfficent,
                           double calories_sport,
                           double calories_metabolism,
                           int mn_sports_time_total,
                           int mn_activity_num,
                           int mn_uv_index,
                           int bpLowPressure,
                           int bpHighPressure,
                           int bpHeartRate,
                           long bpTime,
                           int bpCount,
                           double weight,
                           double bodyFatRatio,
                           int ismanual,
                           long bodyScaleTime,
                           int bodyScaleCount,
                           String clingId,
                           double wristTemperature,
                           double sweatSugarLast,
                           double bloodSugar,
                           double lacticAcidLast,
                           int spo2,
                           double atmLast
    ) {

        this.beginTime = lBeginTime;
        this.caloriesTotal = nCalorieConsumed;
        this.distanceTotal = nDistance;
        this.heartRate = nHeartRate;
        this.rstepTotal = nRStep;
        this.sleepTotal = nSleepTotal;
        this.wstepTotal = nWStep;
        this.stepTotal = nTotalStep;
        this.skinTemperature = mdSkinTemperature;
        this.wakeupTimes = mnWakeupTimes;
        this.sleepEfficiency = mdSleepEfficent;
        this.caloriesSport = calories_sport;
        this.caloriesMetabolism = calories_metabolism;
        this.sportsTimeTotal = mn_sports_time_total;
        this.activityNum = mn_activity_num;
        this.uvIndex = mn_uv_index;
        this.lowBloodPressure = bpLowPressure;
        this.highBloodPressure = bpHighPressure;
        this.bpHeartRate = bpHeartRate;
        this.bpTime = bpTime;
        this.bpCount = bpCount;
        this.weight = weight;
        this.bodyFat = bodyFatRatio;
        this.bodyScaleManual = ismanual;
        this.bodyScaleTime = bodyScaleTime;
        this.bodyScaleCount = bodyScaleCount;
        this.clingId = clingId;
        this.wristTemperature = wristTemperature;
        this.sweatSugarLast = sweatSugarLast;
        this.bloodSugar = bloodSugar;
        this.lacticAcidLast = lacticAcidLast;
        this.spo2 = spo2;
        this.atmLast = atmLast;

    }

    public void loadFromMap(Map<String, Object> map) {
        this.beginTime = GeoUtil.getLong(map, "beginTime");
        // Replaces the raw map time with DateUtil.getDayBeginTime of it; loadValues performs no
        // such step.
        this.beginTime = DateUtil.getDayBeginTime(this.beginTime);

        this.caloriesTotal = GeoUtil.getInteger(map, "caloriesTotal");
        this.distanceTotal = GeoUtil.getInteger(map, "distanceTotal");
        this.heartRate = GeoUtil.getInteger(map, "heartRate");
        this.rstepTotal = GeoUtil.getInteger(map, "rstepTotal");
        this.sleepTotal = GeoUtil.getInteger(map, "sleepTotal");
        this.wstepTotal = GeoUtil.getInteger(map, "wstepTotal");
        this.stepTotal = GeoUtil.getInteger(map, "stepTotal");
        this.skinTemperature = GeoUtil.getFloat(map, "skinTemperature");

        this.wakeupTimes = GeoUtil.getInteger(map, "wakeupTimes");
        // The map keys sleepEfficent and, below, caloriesMetablism keep this spelling. toMap
        // writes the same keys, so renaming only one side breaks the round trip.
        this.sleepEfficiency = GeoUtil.getFloat(map, "sleepEfficent");
        // Read as integers, so a fractional value in the map is not kept even though these fields
        // are doubles.
        this.caloriesSport = GeoUtil.getInteger(map, "caloriesSport");
        this.caloriesMetabolism = GeoUtil.getInteger(map, "caloriesMetablism");
        this.sportsTimeTotal = GeoUtil.getInteger(map, "sportsTimeTotal");


        // The map uses the short keys uv and actnm for these two fields, and toMap writes them
        // back under the same keys.
        this.uvIndex = GeoUtil.getInteger(map, "uv");
        this.activityNum = GeoUtil.getInteger(map, "actnm");

        this.zoneBeginTime = GeoUtil.getLong(map, "zoneBeginTime");

        // Each sub-map is optional. A missing or non-map BP entry skips the block and leaves the
        // blood pressure fields unchanged, and the BS block below works the same way.
        Object entry = map.get("BP");
        if (entry instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bpData = (Map<String, Object>)entry;
            this.lowBloodPressure = GeoUtil.getInteger(bpData, "lbp");
            this.highBloodPressure = GeoUtil.getInteger(bpData, "hbp");
            this.bpHeartRate = GeoUtil.getInteger(bpData, "hr");
            this.bpTime = GeoUtil.getLong(bpData, "time");
            this.bpCount = GeoUtil.getInteger(bpData, "count");
        }

        entry = map.get("BS");
        if (entry instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bsData = (Map<String, Object>)entry;
            this.weight = GeoUtil.getDouble(bsData, "weight");
            this.bodyFat = GeoUtil.getDouble(bsData, "bodyfat");
            this.bodyScaleManual = GeoUtil.getInteger(bsData, "ismanual");
            this.bodyScaleTime = GeoUtil.getLong(bsData, "time");
            this.bodyScaleCount = GeoUtil.getInteger(bsData, "count");
        }

        // Lactic acid, sweat sugar and APS share one layout: last, high and low sub-maps, each
        // with val and time, plus a count. Each absent part is skipped on its own, so a map with
        // only "last" leaves high and low untouched.
        entry = map.get("LA");
        if (entry != null && entry instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> laData = (Map<String, Object>)entry;

            Object laf = laData.get("last");
            if (laf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lafData = (Map<String, Object>)laf;
                this.lacticAcidLast = GeoUtil.getDouble(lafData, "val");
                this.lacticAcidLastTime = GeoUtil.getLong(lafData, "time");
            }

            laf = laData.get("high");
            if (laf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lafData = (Map<String, Object>)laf;
                this.lacticAcidHigh = GeoUtil.getDouble(lafData, "val");
                this.lacticAcidHighTime = GeoUtil.getLong(lafData, "time");
            }

            laf = laData.get("low");
            if (laf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lafData = (Map<String, Object>)laf;
                this.lacticAcidLow = GeoUtil.getDouble(lafData, "val");
                this.lacticAcidLowTime = GeoUtil.getLong(lafData, "time");
            }

            // The count sits beside the last, high and low sub-maps rather than inside them, and
            // is read whenever the LA map exists.
            this.lacticAcidCount = GeoUtil.getInteger(laData, "count");
        }

        entry = map.get("SS");
        if (entry != null && entry instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> ssData = (Map<String, Object>)entry;

            Object ssf = ssData.get("last");
            if (ssf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> ssfData = (Map<String, Object>)ssf;
                this.sweatSugarLast = GeoUtil.getDouble(ssfData, "val");
                this.sweatSugarLastTime = GeoUtil.getLong(ssfData, "time");
            }

            ssf = ssData.get("high");
            if (ssf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> ssfData = (Map<String, Object>)ssf;
                this.sweatSugarHigh = GeoUtil.getDouble(ssfData, "val");
                this.sweatSugarHighTime = GeoUtil.getLong(ssfData, "time");
            }

            ssf = ssData.get("low");
            if (ssf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> ssfData = (Map<String, Object>)ssf;
                this.sweatSugarLow = GeoUtil.getDouble(ssfData, "val");
                this.sweatSugarLowTime = GeoUtil.getLong(ssfData, "time");
            }

            this.sweatSugarCount = GeoUtil.getInteger(ssData, "count");
        }

        entry = map.get("APS");
        if (entry != null && entry instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> apsData = (Map<String, Object>)entry;

            Object apsf = apsData.get("last");
            if (apsf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> apsfData = (Map<String, Object>)apsf;
                this.atmLast = GeoUtil.getDouble(apsfData, "val");
                this.atmLastTime = GeoUtil.getLong(apsfData, "time");
            }

            apsf = apsData.get("high");
            if (apsf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> apsfData = (Map<String, Object>)apsf;
                this.atmHigh = GeoUtil.getDouble(apsfData, "val");
                this.atmHighTime = GeoUtil.getLong(apsfData, "time");
            }

            apsf = apsData.get("low");
            if (apsf instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> apsfData = (Map<String, Object>)apsf;
                this.atmLow = GeoUtil.getDouble(apsfData, "val");
                this.atmLowTime = GeoUtil.getLong(apsfData, "time");
            }

            this.atmCount = GeoUtil.getInteger(apsData, "count");
        }

        // The clingid key is read from the top-level map here, while toMap fills it from
        // AppState's device context.
        this.clingId = GeoUtil.getString(map, "clingid");
        this.wristTemperature = GeoUtil.getDouble(map, "wristTemperature");
        // The map key o2 carries spo2, both here and in toMap.
        this.spo2 = GeoUtil.getInteger(map, "o2");

    }


    /**
     * Builds a fresh map on every call. Numeric fields are boxed, and the BP, BS, LA, SS and APS
     * groups become new nested maps in the layout loadFromMap reads. It also adds updatetime and
     * tz, which loadFromMap never reads, and leaves out zoneBeginTime and bloodSugar.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("beginTime", this.beginTime);
        map.put("caloriesTotal", this.caloriesTotal);
        map.put("distanceTotal", this.distanceTotal);
        map.put("wstepTotal", this.wstepTotal);
        map.put("rstepTotal", this.rstepTotal);
        map.put("stepTotal", this.stepTotal);
        map.put("heartRate", this.heartRate);
        map.put("skinTemperature", this.skinTemperature);
        map.put("wristTemperature", this.wristTemperature);
        map.put("sleepTotal", this.sleepTotal);
        // These two keys always receive the constant string "0", whatever the wakeupTimes and
        // sleepEfficiency fields hold.
        map.put("wakeupTimes", "0");
        map.put("sleepEfficent", "0");
        map.put("caloriesSport", this.caloriesSport);
        map.put("caloriesMetablism", this.caloriesMetabolism);
        map.put("sportsTimeTotal", this.sportsTimeTotal);
        map.put("actnm", this.activityNum);
        map.put("uv", this.uvIndex);
        // The current second count is written as a decimal string. Locale.US keeps the digits
        // ASCII.
        map.put("updatetime", String.format(Locale.US, "%d", DateUtil.getCurrentSeconds()));
        // tz holds DateUtil.getOffsetFromUtc8; LevelRecord subtracts the same offset when it reads
        // a time.
        map.put("tz", DateUtil.getOffsetFromUtc8());
        map.put("o2", this.spo2);
        map.put("clingid", AppState.getInstance().getDeviceInfoContext().clingId);

        Map<String, Object> bpData = new HashMap<String, Object>(5);
        bpData.put("lbp", this.lowBloodPressure);
        bpData.put("hbp", this.highBloodPressure);
        bpData.put("hr", this.bpHeartRate);
        bpData.put("time", this.bpTime);
        bpData.put("count", this.bpCount);
        // BP and BS are written on every call, even when all their values are zero, so a reader
        // always finds both groups.
        map.put("BP", bpData);

        Map<String, Object> bsData = new HashMap<String, Object>(5);
        bsData.put("weight", this.weight);
        bsData.put("bodyfat", this.bodyFat);
        bsData.put("ismanual", this.bodyScaleManual);
        bsData.put("time", this.bodyScaleTime);
        bsData.put("count", this.bodyScaleCount);
        map.put("BS", bsData);

        // Each group gets three new inner maps rather than sharing one instance, because the
        // variable is reassigned to a new HashMap before each put.
        Map<String, Object> laData = new HashMap<String, Object>();
        Map<String, Object> lafData = new HashMap<String, Object>();
        lafData.put("val", this.lacticAcidLast);
        lafData.put("time", this.lacticAcidLastTime);
        laData.put("last", lafData);

        lafData = new HashMap<String, Object>();
        lafData.put("val", this.lacticAcidHigh);
        lafData.put("time", this.lacticAcidHighTime);
        laData.put("high", lafData);

        lafData = new HashMap<String, Object>();
        lafData.put("val", this.lacticAcidLow);
        lafData.put("time", this.lacticAcidLowTime);
        laData.put("low", lafData);

        laData.put("count", this.lacticAcidCount);
        map.put("LA", laData);


        Map<String, Object> ssData = new HashMap<String, Object>();
        Map<String, Object> ssfData = new HashMap<String, Object>();
        ssfData.put("val", this.sweatSugarLast);
        ssfData.put("time", this.sweatSugarLastTime);
        ssData.put("last", ssfData);

        ssfData = new HashMap<String, Object>();
        ssfData.put("val", this.sweatSugarHigh);
        ssfData.put("time", this.sweatSugarHighTime);
        ssData.put("high", ssfData);

        ssfData = new HashMap<String, Object>();
        ssfData.put("val", this.sweatSugarLow);
        ssfData.put("time", this.sweatSugarLowTime);
        ssData.put("low", ssfData);

        ssData.put("count", this.sweatSugarCount);
        map.put("SS", ssData);


        Map<String, Object> apsData = new HashMap<String, Object>();
        Map<String, Object> apsfData = new HashMap<String, Object>();
        apsfData.put("val", this.atmLast);
        apsfData.put("time", this.atmLastTime);
        apsData.put("last", apsfData);

        apsfData = new HashMap<String, Object>();
        apsfData.put("val", this.atmHigh);
        apsfData.put("time", this.atmHighTime);
        apsData.put("high", apsfData);

        apsfData = new HashMap<String, Object>();
        apsfData.put("val", this.atmLow);
        apsfData.put("time", this.atmLowTime);
        apsData.put("low", apsfData);

        apsData.put("count", this.atmCount);
        map.put("APS", apsData);


        return map;
    }

    /**
     * Adds up fifteen everyday metrics and reports whether the total exceeds 0.01. Blood pressure,
     * body-scale, sugar, lactic acid, atm, sleepEfficiency or activityNum values alone therefore
     * never count. Because the test uses the sum, a negative value can cancel positive ones. A day
     * whose only nonzero metric is skinTemperature 0.005 returns false.
     */
    public boolean hasAnyValue() {
        double val = 0;
        val += this.caloriesTotal;
        val += this.distanceTotal;
        val += this.heartRate;
        val += this.rstepTotal;
        val += this.sleepTotal;
        val += this.wstepTotal;
        val += this.stepTotal;
        val += this.skinTemperature;
        val += this.wristTemperature;
        val += this.wakeupTimes;
        val += this.caloriesSport;
        val += this.caloriesMetabolism;
        val += this.sportsTimeTotal;
        val += this.uvIndex;
        val += this.spo2;

        return val > 0.01;
    }


    /**
     * Orders ascending by beginTime. Equal times return 0 regardless of every other field.
     */
    @Override
    public int compareTo(Object o) {
        DaySummary another = (DaySummary)o;


        if (this.beginTime > another.beginTime)
            return 1;
        else if (this.beginTime < another.beginTime)
            return -1;
        else
            return 0;
    }

    @Override
    public String toString() {
        // Locale.US keeps decimals printed with a dot. beginTime appears both as a raw number and
        // through DateUtil.formatDateMinuteSlash, and only a subset of the fields is shown.
        return java.lang.String.format(Locale.US, "day=%d, (%s), cal=%.3f, dist=%d, sleep=%d, step=%d, hr =%d, temp=%f, uv=%d, bphp=%d, bplp=%d, bphr=%d, bptime=%d, bpcount=%d, mdWeight=%.3f, mdBodyFat=%.3f, mnIsmanual=%d, mlTime=%d, mnCount=%d, mBodyTemp=%f,mdSweatSugar=%f, mdBloodSugar=%f,mdLacticAcid=%f, mnSpo2=%d, mdAtm=%f", this.beginTime, DateUtil.formatDateMinuteSlash(this.beginTime), this.caloriesTotal, this.distanceTotal, this.sleepTotal, this.stepTotal, this.heartRate, this.skinTemperature, this.uvIndex, this.highBloodPressure, this.lowBloodPressure, bpHeartRate, bpTime, bpCount, weight, bodyFat, bodyScaleManual, bodyScaleTime, bodyScaleCount, wristTemperature,
                sweatSugarLast, bloodSugar, lacticAcidLast, spo2, atmLast);
    }
}
