package com.tortavia.runmoresdk.device;

/**
 * The gym device a connection is being attempted to.
 */
public class DeviceMarker {
    public String address;
    public long startTime;
}
