package com.tortavia.clingsdk.devicemodel;

/**
 * One day's weather as it is sent to the band (temperatures in degrees Celsius).
 */
public class PERIPHERAL_WEATHER_DATA {
    public int month;
    public int day;
    public int type;
    public int temperature_high;
    public int temperature_low;
    public int aqi;

    @Override
    public String toString() {
        return month + "/" + day + " type " + type + " " + temperature_low + ".." + temperature_high + " aqi " + aqi;
    }
}
