package com.tortavia.clingsdk.bleservice;

/**
 * A band found by a scan: the scan result of the gym layer's BleDeviceInfo, under the name the
 * band screens use.
 */
public class BleDeviceInfo extends com.tortavia.runmoresdk.gym.BleDeviceInfo {
}
