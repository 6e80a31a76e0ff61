/*
 * Mutable holder with no behaviour for one sample of a watch track. It carries time, position,
 * speed, distance, heart rate, stamina, calories, cadence and steps, plus per-lap swim figures for
 * swim samples. Every field starts at zero until whoever decodes the watch's data fills it.
 */
package com.tortavia.clingsdk.devicemodel;

/**
 * One second of a GPS watch track (or one swim lap) as the watch sends it.
 */
public class PERIPHERAL_GOGPS_UPSTREAMDATA {
    public long timestamp;
    public long startTime;
    public int gpsId;
    public int trailType;
    public int secondindex;
    public int speed;
    public double longitude;
    public double latitude;
    public double altitude;
    public double deltadis;
    public int distance_km;
    public int distance_km_max;
    public short heartrate;
    public short stamina;
    public short stamina_aerobic;
    public short stamina_anerobic;
    public int kcal;
    public int kcal_max;
    public short cadance;
    public short steps;
    public long swimtimeonelap;
    public int swimstrokeonelap;
    public int swimtype;
    public int swimavgstrokefreqonelap;
    public int swimmaxstrokefreqonelap;
    public int swimswolfonelap;
    public int swimavgpaceonelap;
    public int swimlapindex;
}
