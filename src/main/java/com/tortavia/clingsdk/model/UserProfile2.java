/*
 * Models a user profile received as a key/value map and keeps its nested settings: pace, app and
 * sync, privacy, health score, device push and device configuration. loadFromMap is the main path:
 * it reads each key through the GeoUtil helpers, swaps in defaults or clamps values that fall out
 * of range, and fills or replaces the nested objects. PaceConfig.toMap writes pace settings back
 * under the same "pace_cfg" key that loadFromMap reads. For permissions, the server "hib" value is
 * stored in hibMask and copied into permissionMask, and computeFlags derives bits from the device
 * model and features. applyFlagMask clears those bits and maskFlags adds them. The copy/clone
 * pairs let callers duplicate the profile or a nested config.
 */
package com.tortavia.clingsdk.model;

import android.util.Log;

import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds social, permission and device settings to UserProfile; inherited fields such as userId,
 * nickName and height are also filled by loadFromMap here.
 */
public class UserProfile2 extends UserProfile implements Cloneable {
    /**
     * The map constructor enables this tag in Logger, and loadFromMap also uses it for Log.d
     * output.
     */
    private static final String TAG = "am";
    /**
     * loadFromMap replaces this object with a new one when the map holds "pace_cfg", and leaves it
     * as it is otherwise.
     */
    public PaceConfig paceConfig = new PaceConfig();

    /**
     * Static nested class, so it holds no reference to a profile and can be built or copied alone.
     */
    public static class PaceConfig implements Cloneable {
        public String label;
        public int screen;
        public int page = 0x0000ffff;
        public int touchVibration;
        public int autoOutdoorRunStride = 1;
        public int unusedFlag;
        public int defaultRunLength;
        public int defaultStepLength;
        public int runPage = 0x77;
        public int weekChoice;
        /**
         * Derived from weekChoice during loadFromMap and never sent by toMap.
         */
        public boolean hasWeekFlag = false;
        public int sleepHourBegin;
        public int sleepMinBegin;
        public int sleepHourEnd;
        public int sleepMinEnd;

        public PaceConfig() {
        }

        public PaceConfig(Map<String, Object> map) {
            loadFromMap(map);
        }

        /**
         * Object.clone copies fields one by one; every field is a primitive or an immutable
         * String, so the copy shares no mutable state with the source.
         */
        public PaceConfig copy() throws CloneNotSupportedException {
            return (PaceConfig) super.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        /**
         * A null map leaves every field at its current value.
         */
        public void loadFromMap(Map<String, Object> map) {
            if (map != null) {
                label = GeoUtil.getString(map, "name");
                screen = GeoUtil.getInt(map, "screen");
                // Read as a long and cast to int; bit 0x80 then sets hasWeekFlag, for example 0x85
                // gives true. The flag is only ever set here, never cleared, so it stays true on
                // an object that is loaded again.
                weekChoice = (int) GeoUtil.getLong(map, "week_choice");
                if ((weekChoice & 0x80) > 0) {
                    this.hasWeekFlag = true;
                }
                sleepHourBegin = GeoUtil.getInt(map, "sleep_hour_b");
                // Only values outside 0 to 24 are replaced, so 24 passes; for example 25 becomes
                // 23.
                if (sleepHourBegin > 24 || sleepHourBegin < 0) {
                    sleepHourBegin = 23;
                }
                sleepMinBegin = GeoUtil.getInt(map, "sleep_min_b");
                // Minutes from 0 to 60 pass, so 60 is kept, and -1 becomes 0; the end time below
                // follows the same rule with a default hour of 6.
                if (sleepMinBegin > 60 || sleepMinBegin < 0) {
                    sleepMinBegin = 0;
                }
                sleepHourEnd = GeoUtil.getInt(map, "sleep_hour_e");
                if (sleepHourEnd > 24 || sleepHourEnd < 0) {
                    sleepHourEnd = 6;
                }
                sleepMinEnd = GeoUtil.getInt(map, "sleep_min_e");
                if (sleepMinEnd > 60 || sleepMinEnd < 0) {
                    sleepMinEnd = 0;
                }
                page = (int) GeoUtil.getLong(map, "page");
                touchVibration = GeoUtil.getInt(map, "touch_vibration");
                autoOutdoorRunStride = GeoUtil.getInt(map, "auto_outdoor_rstride");
                runPage = GeoUtil.getInt(map, "run_page");
                // read from local storage
                defaultRunLength = ClingSharedPreferenceUtil.getInstance().getSleepLeadBedtime();
                // Both values come from the shared preference singleton, not from the map, so each
                // load overwrites them; toMap does not send them back.
                defaultStepLength = ClingSharedPreferenceUtil.getInstance().getSleepLeadWakeup();
            }
        }

        /**
         * The inner keys match those that loadFromMap reads, so the output of toMap loads back
         * into an equal config, apart from the two preference-backed fields and hasWeekFlag.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", this.label);
            map.put("screen", this.screen);
            map.put("touch_vibration", this.touchVibration);
            map.put("auto_outdoor_rstride", this.autoOutdoorRunStride);
            map.put("page", this.page);
            map.put("run_page", this.runPage);
            // Mutates the field as well as the output, so a weekChoice of -1 stays 0x7f after the
            // call.
            if (this.weekChoice == -1) {
                this.weekChoice = 0x7f;
            }
            map.put("week_choice", this.weekChoice);
            map.put("sleep_hour_b", this.sleepHourBegin);
            map.put("sleep_min_b", this.sleepMinBegin);
            map.put("sleep_hour_e", this.sleepHourEnd);
            map.put("sleep_min_e", this.sleepMinEnd);
            // The wrapper key "pace_cfg" is the one UserProfile2.loadFromMap looks up, so the
            // result can be merged into a profile map.
            Map<String, Object> cfgMap = new HashMap<String, Object>();
            cfgMap.put("pace_cfg", map);
            return cfgMap;
        }
    }

    /**
     * Unlike the other nested types, it reads its values from a "data" sub-map.
     */
    public static class UserStats {
        public int userId;
        public long signUpTime;
        public long lastUpdateTime;
        public int totalSteps;
        public int totalDistance;
        public int useDays;
        public int totalWalkSteps;
        public int totalRunSteps;

        public UserStats() {
        }

        public UserStats(Map<String, Object> map) {
            fromMap(map);
        }

        /**
         * The map must not be null, because map.get is called on it directly; a "data" value that
         * is not a Map throws ClassCastException at the cast.
         */
        public void fromMap(Map<String, Object> map) {
            Map<String, Object> dat = (Map<String, Object>) map.get("data");
            this.useDays = GeoUtil.getInt(dat, "usedays");
            this.totalSteps = GeoUtil.getInt(dat, "totalsteps");
            this.totalDistance = GeoUtil.getInt(dat, "totoaldistance");
            this.userId = GeoUtil.getInt(dat, "userid");
            this.signUpTime = GeoUtil.getLong(dat, "signuptime");
            this.lastUpdateTime = GeoUtil.getLong(dat, "lastupdatetime");
            this.totalWalkSteps = GeoUtil.getInt(dat, "totalwsteps");
            this.totalRunSteps = GeoUtil.getInt(dat, "totalrsteps");
        }
    }

    /**
     * Inner class, so each instance keeps a reference to the profile that created it; a clone
     * copies that reference rather than rebinding it.
     */
    public class AppConfig implements Cloneable {
        /**
         * Taken from the static DEFAULT_SYNC_INTERVAL at construction time (300 unless changed);
         * loadFromMap overwrites it from "tto" whenever "appcfg" is present.
         */
        public int defaultInterval = DEFAULT_SYNC_INTERVAL;
        public int dynamicBg;
        public int wifiBg;
        public int streamingEnabled;
        public SyncConfig sync;

        public AppConfig() {
            sync = new SyncConfig();
        }

        /**
         * super.clone alone would leave the copy sharing one SyncConfig with the original; copying
         * sync makes changes to the copy's sync settings independent.
         */
        public AppConfig copy() throws CloneNotSupportedException {
            AppConfig ret = (AppConfig) super.clone();
            ret.sync = this.sync.copy();
            return ret;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }
    }

    public class SyncConfig implements Cloneable {
        public boolean enabled;
        public int beginHour;
        public int endHour;
        /**
         * Starts at MAX_SYNC_INTERVAL, 7200 by default, and is overwritten from "sp" without a
         * bounds check whenever a sync map is loaded.
         */
        public int syncPeriod = MAX_SYNC_INTERVAL;

        public SyncConfig() {
        }

        public SyncConfig copy() throws CloneNotSupportedException {
            return (SyncConfig) super.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }
    }

    /**
     * Filled from the "health" sub-map; fields not present in that map keep their previous values
     * only if GeoUtil leaves them unchanged, so rely on fromMap replacing all ten.
     */
    public class HealthScore {
        public int cardioLevel;
        public int beginnerScore;
        public int normalScore;
        public int activeScore;
        public int hardScore;
        public int totalScore;
        public int beginnerDays;
        public int normalDays;
        public int activeDays;
        public int hardDays;

        public HealthScore() {
        }

        public HealthScore(Map<String, Object> map) {
            fromMap(map);
        }

        /**
         * Accepts null, unlike UserStats.fromMap, so the profile can pass a missing "health" entry
         * straight through.
         */
        public void fromMap(Map<String, Object> map) {
            if (map != null) {
                cardioLevel = GeoUtil.getInt(map, "clevel");
                // fetch beginner
                beginnerScore = GeoUtil.getInt(map, "begScore");
                // fetch normal
                normalScore = GeoUtil.getInt(map, "norScore");
                // fetch active
                activeScore = GeoUtil.getInt(map, "actScore");
                // fetch hard score
                hardScore = GeoUtil.getInt(map, "hdScore");
                totalScore = GeoUtil.getInt(map, "totalScore");
                beginnerDays = GeoUtil.getInt(map, "begDay");
                normalDays = GeoUtil.getInt(map, "norDay");
                activeDays = GeoUtil.getInt(map, "actDay");
                hardDays = GeoUtil.getInt(map, "hdDay");
            }
        }
    }

    /**
     * Has no map constructor; loadFromMap fills its five fields from the "privacy" sub-map.
     */
    public class PrivacyConfig implements Cloneable {
        public int openTodaySteps;
        public int openTodayHeartTemp;
        public int openTodaySportSleep;
        public int autoPostHealthTotal;
        public int prLocation;

        public PrivacyConfig copy() throws CloneNotSupportedException {
            return (PrivacyConfig) super.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }
    }

    /**
     * Read from "id", separate from the inherited userId read from "userid".
     */
    public int profileId;
    public int relationship;
    public int distance;
    public float latitude;
    public float longitude;
    public long syncTime;
    public String verify;
    public DevicePushConfig devicePush = new DevicePushConfig();
    public DeviceConfig deviceConfig = new DeviceConfig();
    public AppConfig appConfig = new AppConfig();
    public long signUpTime;
    public long lastWeighTime;
    public long firstWeighTime;
    public int totalSteps; //Total steps in the history,
    public int totalDistance; //Total distance in the history,
    public int useDays; //Opearting days
    public UserStats userStats = null;
    public HealthScore healthScore = new HealthScore();
    public int articleCount;
    public int followCount;
    public int fanCount;
    public int enableFollow;
    public int both; // follow each other
    public int friendPrivacy;
    public int myPrivacy;
    public int follow;
    /**
     * These field defaults apply only until loadFromMap runs, because it assigns checkMission,
     * isGroup and age unconditionally.
     */
    public int checkMission = 1;
    public int isMission;
    public int isGroup = -1;
    public int rank;
    public int checkParam;
    /**
     * Starts with all low 12 bits set; the no-argument constructor narrows it to 0x327 on model B,
     * and loadFromMap overwrites it with hibMask.
     */
    public long permissionMask = 0xfffL;
    public long hibMask = 0xFFFL;
    /**
     * Defaults for the calm and sedentary settings; on load, calmValue is clamped to 1000 to 10000
     * and sedentaryValue to 10000 to 30000.
     */
    public int calmValue = 1300;
    public int calmEnabled = 0;
    public int sedentaryValue = 10000;
    public int sedentaryEnabled = 1;
    public int age = -1;
    public PrivacyConfig privacyConfig = new PrivacyConfig();
    public int level2;
    public int points;

    public int steps;
    /** Unit choices: bit 0 distance, bit 1 weight, bit 2 temperature ("units"). */
    public int units;
    /** Resting heart rate ("hrrest"); 70 until the profile gives one. */
    public int restingHeartRate = 70;
    /** The user's country ("country"). */
    public String country;
    /** 1 for a dummy (system) friend that follow lists leave out ("dummy"). */
    public int dummyFlag;

    /**
     * Static but not final; AppConfig and SyncConfig read these when they are constructed, so a
     * change affects only configs built later.
     */
    public static int DEFAULT_SYNC_INTERVAL = 60 * 5;
    public static int MAX_SYNC_INTERVAL = 60 * 60 * 2;

    /**
     * Field initializers run first, so the nested configs already exist when permissionMask is
     * adjusted here.
     */
    public UserProfile2() {
        if (GeoUtil.isModelB()) {
            permissionMask = 0x327;
        }
    }

    /**
     * Does not apply the model B mask; loadFromMap sets permissionMask from hibMask instead.
     */
    public UserProfile2(Map<String, Object> userProfileMap) {
        Logger.enableTag(TAG);
        loadFromMap(userProfileMap);
    }

    public long computeFlags() {
        long mask = 0;
        if (GeoUtil.isModelB()) {
            mask = 0x18;
        } else if (GeoUtil.isModelD() || GeoUtil.isModelG() || GeoUtil.isModelM() || GeoUtil.isModelF() || GeoUtil.isModelH() || GeoUtil.isModelI()) {
            mask = 0x10;
        } else if (GeoUtil.isModelC()) {
            mask = 0x3F;
        }
        if (!GeoUtil.hasFeatureA()) {
            mask |= 0x80;
        }
        if (!GeoUtil.hasFeatureY()) {
            mask |= 0x40;
        }
        // Set for every model outside this group, including models B and C.
        if (!(GeoUtil.isModelG() || GeoUtil.isModelF() || GeoUtil.isModelI() || GeoUtil.isModelM())) {
            mask |= 0x400;
        }
        // 0x08 is already part of model B's base of 0x18, so this adds something only for other
        // models.
        if (GeoUtil.hasFeatureJ() || GeoUtil.hasFeatureK() || GeoUtil.hasFeatureL()) {
            mask |= 0x08;
        }
        return mask;
    }

    /**
     * Adds computed bits to the given value, but only those also set in hibMask. Example:
     * permissions 0x1, flags 0x418, hibMask 0xFFF gives 0x419.
     */
    public long maskFlags(long permissions) {
        return permissions | (computeFlags() & hibMask);
    }

    @Override
    public void loadFromMap(Map<String, Object> userProfileMap) {
        if (userProfileMap == null) {
            return;
        }

        profileId = GeoUtil.getInt(userProfileMap, "id");
        userId = GeoUtil.getInt(userProfileMap, "userid");
        // Always cleared rather than read from the map.
        memberName = "";
        email = GeoUtil.getString(userProfileMap, "email");
        emailVerified = GeoUtil.getInt(userProfileMap, "isemail") > 0;
        nickName = GeoUtil.getString(userProfileMap, "nickname");
        signature = GeoUtil.getString(userProfileMap, "signature");
        phone = GeoUtil.getString(userProfileMap, "phone");
        bindPhone = GeoUtil.getString(userProfileMap, "bindphone");
        height = GeoUtil.getFloat(userProfileMap, "height");
        weight = GeoUtil.getFloat(userProfileMap, "weight");
        avatar = GeoUtil.getString(userProfileMap, "avatar");
        gender = GeoUtil.getInt(userProfileMap, "gender");
        strideLength = GeoUtil.getFloat(userProfileMap, "stridelength");
        firstWeighTime = GeoUtil.getLong(userProfileMap, "firstweighttime");
        lastWeighTime = GeoUtil.getLong(userProfileMap, "lastweighttime");
        // Values below 10 count as unset and take defaults: stride 75, runLength 105, runIndoorLength 100.
        // For runStepRate the threshold is 50 and the default 172. For heartRateAlarm it is 10 and 90.
        if (strideLength < 10) {
            strideLength = 75;
        }
        runLength = GeoUtil.getInt(userProfileMap, "runlength");
        if (runLength < 10) {
            runLength = 105;
        }
        runIndoorLength = GeoUtil.getInt(userProfileMap, "runindoorlen");
        if (runIndoorLength < 10) {
            runIndoorLength = 100;
        }
        runStepRate = GeoUtil.getInt(userProfileMap, "runsteprate");
        if (runStepRate < 50) {
            runStepRate = 172;
        }
        heartRateAlarm = GeoUtil.getInt(userProfileMap, "hralarm");
        if (heartRateAlarm < 10) {
            heartRateAlarm = 90;
        }
        heartRateAlarmValue = GeoUtil.getInt(userProfileMap, "hralarmvalue");
        tempAlarmValue = GeoUtil.getFloat(userProfileMap, "tempalarmvalue");
        lowTempAlarmValue = GeoUtil.getFloat(userProfileMap, "lowtempalarmvalue");
        warnFlags = GeoUtil.getInt(userProfileMap, "pcalarm");
        // Zero counts as unset and is replaced by 0x86; any other value, including a negative one,
        // is kept.
        if (warnFlags == 0) {
            warnFlags = 0x86;
        }
        calmEnabled = GeoUtil.getInt(userProfileMap, "calmen");
        calmValue = GeoUtil.getInt(userProfileMap, "calmv");
        // Clamped into range, so for example 500 becomes 1000 and 12000 becomes 10000.
        if (calmValue < 1000) {
            calmValue = 1000;
        } else if (calmValue > 10000) {
            calmValue = 10000;
        }
        sedentaryEnabled = GeoUtil.getInt(userProfileMap, "salmen");
        sedentaryValue = GeoUtil.getInt(userProfileMap, "salmv");
        // Same clamping for sedentaryValue, for example 40000 becomes 30000.
        if (sedentaryValue < 10000) {
            sedentaryValue = 10000;
        } else if (sedentaryValue > 30000) {
            sedentaryValue = 30000;
        }
        dateLocal = GeoUtil.getString(userProfileMap, "datelocal");
        location = GeoUtil.getString(userProfileMap, "location");
        province = GeoUtil.getString(userProfileMap, "province");
        city = GeoUtil.getString(userProfileMap, "city");
        industry = GeoUtil.getString(userProfileMap, "industry");
        career = GeoUtil.getString(userProfileMap, "career");
        birthDate = GeoUtil.getString(userProfileMap, "birthdate");
        age = GeoUtil.getInt(userProfileMap, "age");
        // A non-empty birthdate overrides the server-sent age.
        if (birthDate != null && birthDate.length() > 0) {
            age = DateUtil.getAgeInYears(birthDate);
        }

        level2 = GeoUtil.getInt(userProfileMap, "level2");
        points = GeoUtil.getInt(userProfileMap, "points");
        steps = GeoUtil.getInt(userProfileMap, "steps");
        units = GeoUtil.getInt(userProfileMap, "units");
        // Guarded by containsKey, so a map without "hrrest" keeps the current value, 70 on a new
        // profile.
        if (userProfileMap.containsKey("hrrest")) {
            restingHeartRate = GeoUtil.getInt(userProfileMap, "hrrest");
        }
        relationship = GeoUtil.getInt(userProfileMap, "relationship");
        country = GeoUtil.getString(userProfileMap, "country");
        dummyFlag = GeoUtil.getInt(userProfileMap, "dummy");
        distance = GeoUtil.getInt(userProfileMap, "distance");
        latitude = GeoUtil.getFloat(userProfileMap, "lat");
        longitude = GeoUtil.getFloat(userProfileMap, "lng");
        verify = GeoUtil.getString(userProfileMap, "verify");

        hibMask = GeoUtil.getLong(userProfileMap, "hib");
        // Only the low 12 bits decide: "hib" of 0x1000 has none set and becomes 0xFFF, which drops
        // the higher bit.
        if ((hibMask & 0xFFF) == 0) {
            hibMask = 0xFFF;
        }

        // Copies the raw mask without removing computed flags; call applyFlagMask afterwards when
        // those bits should be cleared.
        permissionMask = hibMask;

        // When "privacy" is absent, privacyConfig keeps its earlier values.
        Map<String, Object> privacyMap = GeoUtil.getMap(userProfileMap, "privacy");
        if (privacyMap != null) {
            privacyConfig.openTodaySteps = GeoUtil.getInt(privacyMap, "opentodaysteps");
            privacyConfig.openTodayHeartTemp = GeoUtil.getInt(privacyMap, "opentodayhearttemp");
            privacyConfig.openTodaySportSleep = GeoUtil.getInt(privacyMap, "opentodaysportsleep");
            privacyConfig.autoPostHealthTotal = GeoUtil.getInt(privacyMap, "autoposthealthtotal");
            privacyConfig.prLocation = GeoUtil.getInt(privacyMap, "prloc");
        }

        // Uses a direct cast rather than GeoUtil.getMap, so a "devicepush" value that is not a Map
        // throws ClassCastException.
        Map<String, Object> mapDevicePush = (Map<String, Object>) userProfileMap.get("devicepush");
        if (mapDevicePush == null) {
            devicePush = new DevicePushConfig(mapDevicePush);
        } else {
            devicePush.loadFromMap(mapDevicePush);
        }
        // Only a present "device_cfg" changes deviceConfig: it is built if null, otherwise loaded
        // in place.
        Map<String, Object> mapDeviceConfig = (Map<String, Object>) userProfileMap.get("device_cfg");
        if (mapDeviceConfig != null) {
            if (deviceConfig == null) {
                deviceConfig = new DeviceConfig(mapDeviceConfig);
            } else {
                deviceConfig.loadFromMap(mapDeviceConfig);
            }
        }
        Map<String, Object> mapAppcfg = (Map<String, Object>) userProfileMap.get("appcfg");
        if (mapAppcfg != null) {
            Log.d(TAG, "mapAppcfg != null");
            appConfig.dynamicBg = GeoUtil.getInt(mapAppcfg, "dynamicbg");
            // On devices with feature K or L the loaded dynamic background value is forced to 0.
            if (GeoUtil.hasFeatureK() || GeoUtil.hasFeatureL()) {
                appConfig.dynamicBg = 0;
            }

            appConfig.wifiBg = GeoUtil.getInt(mapAppcfg, "wifibg");
            appConfig.streamingEnabled = GeoUtil.getInt(mapAppcfg, "streamingen");
            appConfig.defaultInterval = GeoUtil.getInt(mapAppcfg, "tto");
            Map<String, Object> mapAppcfgSync = (Map<String, Object>) mapAppcfg.get("sync");
            if (mapAppcfgSync != null) {
                Log.d(TAG, "mapAppcfgSync != null");
                appConfig.sync.enabled = GeoUtil.getInt(mapAppcfgSync, "enable") == 0 ? false : true;
                String beginTime = GeoUtil.getString(mapAppcfgSync, "btime");
                if (beginTime != null) {
                    // The first two characters are taken as the hour, so "07:30" gives 7; a parsed
                    // "25" fails the 0 to 23 check and beginHour keeps its value. A string shorter
                    // than two characters makes substring throw, and non-digits make parseInt
                    // throw NumberFormatException; neither is caught here.
                    String beginHour = beginTime.substring(0, 2);
                    if (Integer.parseInt(beginHour) >= 0 && Integer.parseInt(beginHour) <= 23) {
                        appConfig.sync.beginHour = Integer.parseInt(beginHour);
                    }

                }
                String endTime = GeoUtil.getString(mapAppcfgSync, "etime");
                if (endTime != null) {
                    String endHour = endTime.substring(0, 2);
                    if (Integer.parseInt(endHour) >= 0 && Integer.parseInt(endHour) <= 23) {
                        appConfig.sync.endHour = Integer.parseInt(endHour);
                    }

                }
                appConfig.sync.syncPeriod = GeoUtil.getInt(mapAppcfgSync, "sp");

            }
        }

        Map<String, Object> mapHealthScore = (Map<String, Object>) userProfileMap.get("health");
        // Passes the "health" map even when it is null; HealthScore.fromMap ignores null, so old
        // scores then remain.
        if (healthScore == null) {
            healthScore = new HealthScore(mapHealthScore);
        } else {
            healthScore.fromMap(mapHealthScore);
        }
        // Assigns the inherited version field.
        version = GeoUtil.getInt(userProfileMap, "version");
        totalSteps = GeoUtil.getInt(userProfileMap, "totalsteps");
        totalDistance = GeoUtil.getInt(userProfileMap, "totaldistance");
        useDays = GeoUtil.getInt(userProfileMap, "usedays");
        signUpTime = GeoUtil.getLong(userProfileMap, "signuptime");
        articleCount = GeoUtil.getInt(userProfileMap, "article_count");
        followCount = GeoUtil.getInt(userProfileMap, "follow_count");
        fanCount = GeoUtil.getInt(userProfileMap, "fan_count");
        enableFollow = GeoUtil.getInt(userProfileMap, "enable_follow");
        both = GeoUtil.getInt(userProfileMap, "both");
        friendPrivacy = GeoUtil.getInt(userProfileMap, "friendprivacy");
        myPrivacy = GeoUtil.getInt(userProfileMap, "myprivacy");
        follow = GeoUtil.getInt(userProfileMap, "follow");
        rank = GeoUtil.getInt(userProfileMap, "rank");
        checkParam = GeoUtil.getInt(userProfileMap, "check_param");

        isMission = GeoUtil.getInt(userProfileMap, "ismission");
        checkMission = GeoUtil.getInt(userProfileMap, "checkmission");

        isGroup = GeoUtil.getInt(userProfileMap, "isgroup");
        syncTime = GeoUtil.getLong(userProfileMap, "synctime");

        // A fresh PaceConfig replaces the old one, so fields such as hasWeekFlag start from their
        // defaults instead of carrying over.
        Map<String, Object> mapPaceConfig = GeoUtil.getMap(userProfileMap, "pace_cfg");
        if (mapPaceConfig != null) {
            paceConfig = new PaceConfig(mapPaceConfig);
        }
    }

    /**
     * Recomputes from hibMask each time, so repeated calls give the same result. Example: hibMask
     * 0xFFF and flags 0x418 give 0xFFF & ~0x418 = 0xBE7.
     */
    public void applyFlagMask() {
        this.permissionMask = this.hibMask;
        this.permissionMask = this.permissionMask & (~computeFlags());
    }

    /**
     * clone delegates here, so callers may use either method.
     */
    public UserProfile2 copy() throws CloneNotSupportedException {
        return (UserProfile2) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Relationship codes: 0 means self; isFollowing accepts 1 or 3; isFriend accepts only 1, so
     * every friend also counts as following.
     */
    public boolean isSelf() {
        return relationship == 0;
    }

    public boolean isFollowing() {
        return relationship == 3 || relationship == 1;
    }

    public boolean isFriend() {
        return relationship == 1;
    }
}
