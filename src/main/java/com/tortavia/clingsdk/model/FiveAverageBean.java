package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Map;

/**
 * The server's summary of the user's recent trails ("data/health/five"): days and times active,
 * calories and coins earned.
 */
public class FiveAverageBean {
    private final int days;
    private final int times;
    private final int calories;
    private final int coins;

    public FiveAverageBean(Map<String, Object> data) {
        days = GeoUtil.getInt(data, "days");
        times = GeoUtil.getInt(data, "times");
        calories = GeoUtil.getInt(data, "calories");
        coins = GeoUtil.getInt(data, "coins");
    }

    public int getDays() { return days; }
    public int getTimes() { return times; }
    public int getCalories() { return calories; }
    public int getCoins() { return coins; }
}
