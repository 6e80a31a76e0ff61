/*
 * Plain holder for one blood-pressure reading with its timestamp, value, heart rate and level,
 * which toString prints on one line.
 */
package com.tortavia.cling.model;

public class BpDataModel {

    public long timestamp;
    public int bpValue;
    public  int bpHr;
    public int level;

    @Override
    public String toString() {
        return "BPDataModel{" +
                "timestamp=" + timestamp +
                ", bpvalue=" + bpValue +
                ", bphr=" + bpHr +
                ", level=" + level +
                '}';
    }
}
