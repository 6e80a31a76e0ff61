package com.tortavia.cling.model;

import java.util.ArrayList;

/**
 * One day's sport totals per kind (run, cycling, swim, other) for the cloud main page charts:
 * CloudMainSportBaseView keeps calories, distance and the day's bubbles, CloudMainSportSpecView
 * one value per kind.
 */
public class DailySportStat {

    public long beginTime;
    public long timestamp;
    public ArrayList<ScaleGridModel> bubbles = new ArrayList<>();
    public float runCalories, cyclingCalories, swimCalories, otherCalories, totalCalories;
    public float runDistance, cyclingDistance, swimDistance, otherDistance, totalDistance;
    public float runValue, cyclingValue, swimValue, otherValue, totalValue;
}
