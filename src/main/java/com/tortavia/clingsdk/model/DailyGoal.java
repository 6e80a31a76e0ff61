package com.tortavia.clingsdk.model;

/**
 * The goals of one day: steps, calories, sleep seconds and resting heart rate.
 */
public class DailyGoal {
    public long dayTime;
    public int stepGoal;
    public int calorieGoal;
    public int sleepGoal;
    public int restHrGoal;
}
