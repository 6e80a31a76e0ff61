package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.UserProfile2;

/**
 * Health scores: a day's value against the user's daily goal, in percent (100 = goal reached).
 */
public class HealthScoreCalculator {

    private static DailyGoal goals() {
        return ClingSharedPreferenceUtil.getInstance().getDailyGoals();
    }

    private static float score(float value, float goal) {
        return goal > 0 ? value * 100f / goal : 0f;
    }

    /** Minutes slept against the sleep goal. */
    public static float getSleepScore(UserProfile2 user, float sleepMinutes) {
        return score(sleepMinutes, goals().sleepGoal / 60f);
    }

    public static float getSleepHealthScore(UserProfile2 user, float sleepMinutes) {
        return getSleepScore(user, sleepMinutes);
    }

    public static float getStepScore(UserProfile2 user, int steps) {
        return score(steps, goals().stepGoal);
    }

    public static float getCalorieScore(UserProfile2 user, float calories) {
        return score(calories, goals().calorieGoal);
    }
}
