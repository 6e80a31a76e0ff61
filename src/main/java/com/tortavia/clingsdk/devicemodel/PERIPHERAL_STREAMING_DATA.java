/*
 * Mutable holder, with no behaviour, of one minute of band readings: steps walked and run,
 * distance, sleep, calories, temperatures, heart rate and environment and body sensors. Every
 * field starts at zero until it is filled.
 */
package com.tortavia.clingsdk.devicemodel;

/**
 * One minute of readings as the band sends it.
 */
public class PERIPHERAL_STREAMING_DATA {
    public long epoch;
    public int walking;
    public int running;
    public double distance;
    public int sleepSeconds;
    public int sleepState;
    public double calories;
    public double skinTemperature;
    public double wristtemp;
    public int heartRate;
    public int skinTouch;
    public int acttype;
    public int uv;
    public int voc;
    public int alcohol;
    public int activity_data;
    public int bphp;
    public int bplp;
    public double bodytemp;
    public int spo2;
    public double atm;
    public double sweatsugar;
    public double lacticacid;
}
