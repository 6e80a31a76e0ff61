package com.tortavia.clingsdk.devicemodel;

/**
 * The stamina parameters sent to a GPS watch: heart rate zones, recovery and stamina level.
 */
public class PERIPHERAL_GOGPS_DOWNSTREAMDATA {
    public short hrrest;
    public short hrmax;
    public short hrzone0_min, hrzone0_max;
    public short hrzone1_min, hrzone1_max;
    public short hrzone2_min, hrzone2_max;
    public short hrzone3_min, hrzone3_max;
    public short hrzone4_min, hrzone4_max;
    public int recoverysec;
    public byte staminalevel;
    public String checksum;
    public byte checksumsize;
}
