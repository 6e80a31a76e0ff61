package com.tortavia.clingsdk.model;

/**
 * One connect or disconnect of the band, with where and how long.
 */
public class ConnectionState {
    public long timeStamp;
    public int userId;
    public boolean connected;
    public String address;
    public long period;
    public long durationWeb;
    public double latitude;
    public double longitude;
    public long timezone;
    public String clingId;
    /** When merging, a longer stored period is kept instead of the incoming one. */
    public boolean keepMaxPeriod;

    @Override
    public String toString() {
        return "connection " + timeStamp + (connected ? " connected " : " lost ") + address + " period " + period;
    }
}
