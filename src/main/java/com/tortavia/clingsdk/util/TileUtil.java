package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.UserProfile2;

/**
 * The home panel's tiles: which are open (HealthScoreCalculator's item bits) and how far the
 * values are toward their goals.
 */
public class TileUtil {
    public static long getTileFlags() { return HealthScoreCalculator.getHealthIndexBits(); }

    private static boolean bit(long flags, int item) { return ((flags >> item) & 1) != 0; }

    public static boolean isHeartRateOpen(long flags) { return bit(flags, HealthScoreCalculator.HEART_RATE); }
    public static boolean isTemperatureOpen(long flags) { return bit(flags, HealthScoreCalculator.SKIN_TEMP); }
    public static boolean isSleepOpen(long flags) { return bit(flags, HealthScoreCalculator.SLEEP); }
    public static boolean isStepOpen(long flags) { return bit(flags, HealthScoreCalculator.STEP); }
    public static boolean isCalorieOpen(long flags) { return bit(flags, HealthScoreCalculator.CALORIE); }
    /** The panel's tiles 6 and 9 stand in Charts' order at its items 6 and 9, and open with them. */
    public static boolean isWeightOpen(long flags) { return HealthScoreCalculator.isItem6Enabled(flags); }
    public static boolean isSportOpen(long flags) { return HealthScoreCalculator.isItem9Enabled(flags); }
    public static boolean isBloodPressureOpen(long flags) { return bit(flags, HealthScoreCalculator.BLOOD_PRESSURE); }
    public static boolean isBodyWeightOpen(long flags) { return bit(flags, HealthScoreCalculator.WEIGHT); }

    /** Progress of each tile toward its goal, in percent (the health scores). */
    public static float getStepProgress(UserProfile2 user, int steps) {
        return HealthScoreCalculator.getStepScore(user, steps);
    }

    public static float getSleepProgress(UserProfile2 user, float sleepMinutes) {
        return HealthScoreCalculator.getSleepScore(user, sleepMinutes);
    }

    public static float getCalorieProgress(UserProfile2 user, float calories) {
        return HealthScoreCalculator.getCalorieScore(user, calories);
    }

    /** Minutes in the heart rate zones toward the exercise goal. */
    public static float getHeartRateProgress(UserProfile2 user, long heartRateSeconds, float zone0, float zone1, float zone2, float zone3) {
        return HealthScoreCalculator.computeHeartRateScore(user, 0, zone0, zone1, zone2, zone3);
    }
}
