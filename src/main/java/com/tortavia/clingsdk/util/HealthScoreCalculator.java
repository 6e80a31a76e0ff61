package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;

/**
 * Health scores and the health items shown. A score is a day's value against the user's daily
 * goal in percent (100 = goal reached); a percent is the score capped at 100. The items shown are
 * the bits of the user's permission mask (UserProfile2.applyFlagMask), each where Charts writes it
 * (NewTodayHealthInfoMainActivity.sendOpenItemsRequest): 0 steps, 1 calories, 2 sleep, 3 heart
 * rate, 4 skin temperature, 6 UV, 7 VOC, 10 blood pressure, 11 weight; Charts writes no 5
 * distance. Vital signs' exercise tile (type 1) is the skin-temperature tile.
 * Charts' item ids are 0 heart rate, 1 skin temperature, 2 sleep, 3 steps, 4 calories, 6 UV,
 * 9 VOC, 15 blood pressure, 16 weight (isItemNEnabled).
 */
public class HealthScoreCalculator {
    public static final int STEP = 0, CALORIE = 1, SLEEP = 2, HEART_RATE = 3, SKIN_TEMP = 4, DISTANCE = 5,
            UV = 6, VOC = 7, BLOOD_PRESSURE = 10, WEIGHT = 11;
    /** Weighted heart rate zone minutes that make a day's exercise goal. */
    private static final float ZONE_MINUTES_GOAL = 60f;

    /** The goals that arrived from the server (AppState.dailyGoal), else the ones kept in the settings. */
    private static DailyGoal goals() {
        DailyGoal goal = AppState.getInstance().dailyGoal;
        return goal != null && goal.dayTime > 0 ? goal : ClingSharedPreferenceUtil.getInstance().getDailyGoals();
    }

    private static float score(float value, float goal) {
        return goal > 0 ? value * 100f / goal : 0f;
    }

    // ---- scores ----

    /** Minutes slept against the sleep goal. */
    public static float getSleepScore(UserProfile2 user, float sleepMinutes) {
        return score(sleepMinutes, goals().sleepGoal / 60f);
    }
    public static float getSleepHealthScore(UserProfile2 user, float sleepMinutes) { return getSleepScore(user, sleepMinutes); }
    public static float calcSleepScore(UserProfile2 user, float sleepMinutes) { return getSleepScore(user, sleepMinutes); }
    public static float getSleepPercent(UserProfile2 user, float sleepMinutes) { return Math.min(100f, getSleepScore(user, sleepMinutes)); }

    public static float getStepScore(UserProfile2 user, int steps) {
        return score(steps, goals().stepGoal);
    }
    public static float getStepPercent(UserProfile2 user, int steps) { return Math.min(100f, getStepScore(user, steps)); }

    /** Steps against the goal; the zone minutes are the exercise score's, not counted here. */
    public static float calcStepScore(UserProfile2 user, int steps, float zone0, float zone1, float zone2, float zone3) {
        return getStepScore(user, steps);
    }

    public static float getCalorieScore(UserProfile2 user, float calories) {
        return score(calories, goals().calorieGoal);
    }
    public static float calcCalorieScore(UserProfile2 user, float calories) { return getCalorieScore(user, calories); }
    public static float getCaloriesPercent(UserProfile2 user, float calories) { return Math.min(100f, getCalorieScore(user, calories)); }

    /** A resting heart rate at or under the goal scores 100; above it, goal / rate. */
    public static float calcHeartRateScore(UserProfile2 user, int heartRate) {
        int goal = goals().restHrGoal > 0 ? goals().restHrGoal : 70;
        return heartRate <= 0 ? 0f : Math.min(100f, score(goal, heartRate));
    }

    /** Minutes in the heart rate zones, the harder zones counting more, against the exercise goal. */
    public static float computeHeartRateScore(UserProfile2 user, float averagePace, float zone1, float zone2, float zone3, float zone4) {
        return score(zone1 + 2 * zone2 + 3 * zone3 + 4 * zone4, ZONE_MINUTES_GOAL);
    }

    // ---- time ----

    public static long currentTime() { return DateUtil.getCurrentSeconds(); }
    public static long currentTimestamp() { return currentTime(); }
    public static long getCurrentTime() { return currentTime(); }
    public static long getCurrentMillis() { return DateUtil.getCurrentMillis(); }
    public static long getTodayBegin() { return DateUtil.getDayBeginNow(); }

    // ---- the items shown ----

    public static long getHealthIndexBits() {
        return AppState.getInstance().getCachedUserInfo().permissionMask;
    }
    public static long getCurrentState() { return getHealthIndexBits(); }
    public static long getEnableSettings() { return getHealthIndexBits(); }

    private static boolean bit(long bits, int item) { return ((bits >> item) & 1) != 0; }

    public static boolean isItem0Enabled(long bits) { return bit(bits, HEART_RATE); }
    public static boolean isItem1Enabled(long bits) { return bit(bits, SKIN_TEMP); }
    public static boolean isItem2Enabled(long bits) { return bit(bits, SLEEP); }
    public static boolean isItem3Enabled(long bits) { return bit(bits, STEP); }
    public static boolean isItem4Enabled(long bits) { return bit(bits, CALORIE); }
    public static boolean isItem6Enabled(long bits) { return bit(bits, UV); }
    public static boolean isItem9Enabled(long bits) { return bit(bits, VOC); }
    public static boolean isItem15Enabled(long bits) { return bit(bits, BLOOD_PRESSURE); }
    public static boolean isItem16Enabled(long bits) { return bit(bits, WEIGHT); }
    public static boolean isTileType6Enabled(long bits) { return bit(bits, UV); }
    public static boolean isTileType9Enabled(long bits) { return bit(bits, VOC); }
    public static boolean isHeartRateEnabled(long bits) { return bit(bits, HEART_RATE); }
    public static boolean isSkinTempEnabled(long bits) { return bit(bits, SKIN_TEMP); }
    public static boolean isSleepEnabled(long bits) { return bit(bits, SLEEP); }
    public static boolean isStepEnabled(long bits) { return bit(bits, STEP); }
    public static boolean isCaloriesEnabled(long bits) { return bit(bits, CALORIE); }
    public static boolean isDistanceEnabled(long bits) { return bit(bits, DISTANCE); }

    /** The tile is shown (the time only names the day asked about). */
    public static boolean isHeartRateTileEnabled(long now) { return bit(getHealthIndexBits(), HEART_RATE); }
    public static boolean isSleepTileEnabled(long now) { return bit(getHealthIndexBits(), SLEEP); }
    public static boolean isStepTileEnabled(long now) { return bit(getHealthIndexBits(), STEP); }
    public static boolean isCalorieTileEnabled(long now) { return bit(getHealthIndexBits(), CALORIE); }
    public static boolean isWeightTileEnabled(long now) { return bit(getHealthIndexBits(), WEIGHT); }
    public static boolean isExerciseTileEnabled(long now) { return bit(getHealthIndexBits(), SKIN_TEMP); }
    public static boolean isUvTileEnabled(long now) { return bit(getHealthIndexBits(), UV) && GeoUtil.isUvSupported(); }
    public static boolean isVocTileEnabled(long now) { return bit(getHealthIndexBits(), VOC) && GeoUtil.isVocSupported(); }
    public static boolean isBpTileEnabled(long now) { return bit(getHealthIndexBits(), BLOOD_PRESSURE) && GeoUtil.isBpSupported(); }

    /** The item is shown and the bound band measures it. */
    public static boolean isHeartRateSupported(long time) { return isHeartRateTileEnabled(time) && !GeoUtil.isDeviceWithoutHeartRate(); }
    public static boolean isTempSupported(long time) { return bit(getHealthIndexBits(), SKIN_TEMP) && GeoUtil.supportsSkinTemperature(); }
    public static boolean isSleepSupported(long time) { return isSleepTileEnabled(time) && GeoUtil.isSleepModel(); }
    public static boolean isStepSupported(long time) { return isStepTileEnabled(time); }
    public static boolean isCalorieSupported(long time) { return isCalorieTileEnabled(time); }
    public static boolean isHeartRateAvailable(long time) { return isHeartRateSupported(time); }
    public static boolean isTemperatureAvailable(long time) { return isTempSupported(time); }
    public static boolean isSleepAvailable(long time) { return isSleepSupported(time); }
    public static boolean isStepAvailable(long time) { return isStepSupported(time); }
    public static boolean isCaloriesAvailable(long time) { return isCalorieSupported(time); }

    // ---- the day's data ----

    private static DaySummary day(long time) {
        return ClingDatabase.getInstance().getDayTotalByStart(DateUtil.getDayBeginTime(time));
    }

    public static boolean hasStepData(long day) { DaySummary d = day(day); return d != null && d.stepTotal > 0; }
    public static boolean hasSleepData(long day) { DaySummary d = day(day); return d != null && d.sleepTotal > 0; }
    public static boolean hasCaloriesData(long day) { DaySummary d = day(day); return d != null && d.caloriesTotal > 0; }
    public static boolean hasDistanceData(long day) { DaySummary d = day(day); return d != null && d.distanceTotal > 0; }
    public static boolean hasHeartRateData(long day) { DaySummary d = day(day); return d != null && d.heartRate > 0; }
    public static boolean hasSkinTempData(long day) { DaySummary d = day(day); return d != null && d.skinTemperature > 0; }
    public static boolean hasStepScore(long time) { return hasStepData(time); }
    public static boolean hasSleepScore(long time) { return hasSleepData(time); }
    public static boolean hasCaloriesScore(long time) { return hasCaloriesData(time); }
    public static boolean hasHeartRateScore(long time) { return hasHeartRateData(time); }
    public static boolean hasTemperatureScore(long time) { return hasSkinTempData(time); }
}
