/*
 * Plain holder of what a connected band reports: its id, model, software and touch versions, bond
 * time, battery, reset count, free memory and files, and four clock face slots. toString gives a
 * one-line log summary of id, model, software, battery and the four faces.
 */
package com.tortavia.clingsdk.devicemodel;

/**
 * What the band reports about itself when it is connected.
 */
public class PERIPHERAL_DEVICE_INFO_CONTEXT {
    public String clingId;
    public String modelNumber;
    public String softwareVersion;
    public String touchVersion;
    public long bondEpoch;
    public int batteryLevel;
    public int resetCount;
    public int memoryAvailable;
    public int fileAvailable;
    public int clkfaceIndex0;
    public int clkfaceIndex1;
    public int clkfaceIndex2;
    public int clkfaceIndex3;

    @Override
    public String toString() {
        return "id " + clingId + " model " + modelNumber + " sw " + softwareVersion + " battery " + batteryLevel
                + " clock faces " + clkfaceIndex0 + "," + clkfaceIndex1 + "," + clkfaceIndex2 + "," + clkfaceIndex3;
    }
}
