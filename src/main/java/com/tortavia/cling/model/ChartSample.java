package com.tortavia.cling.model;

/**
 * One blood oxygen reading of a chart: saturation in percent and pulse rate at a time in
 * seconds.
 */
public class ChartSample {
    public long timestamp;
    public int spo2;
    public int pulse;
}
