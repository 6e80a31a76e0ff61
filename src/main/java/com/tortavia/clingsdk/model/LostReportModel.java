package com.tortavia.clingsdk.model;

/**
 * A report that the user's band is lost: where and when, and how to reach the owner.
 */
public class LostReportModel {
    public double latitude;
    public double longitude;
    public String address;
    public String phoneNumber;
    public String macAddress;
    public String clingId;
    public String deviceName;
    /** When the report was made, in seconds. */
    public long currentTime;
}
