package com.tortavia.clingsdk.model;

/**
 * One connection of the band: when it connected, when it was lost and why.
 */
public class DisconnectRecord {
    public String deviceName;
    public long connectTime;
    public long lostTime;
    public String statusCode;
}
