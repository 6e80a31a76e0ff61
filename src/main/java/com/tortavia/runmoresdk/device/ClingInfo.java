package com.tortavia.runmoresdk.device;

/**
 * The wearer's band as a gym session knows it.
 */
public class ClingInfo {
    public String clingId;
    public String address;
}
