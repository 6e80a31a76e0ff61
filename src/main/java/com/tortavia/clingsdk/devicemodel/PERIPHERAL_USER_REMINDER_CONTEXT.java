package com.tortavia.clingsdk.devicemodel;

/**
 * A reminder or o'clock alarm as the band keeps it; ordered by time of day.
 */
public class PERIPHERAL_USER_REMINDER_CONTEXT implements Comparable<PERIPHERAL_USER_REMINDER_CONTEXT> {
    public int hour;
    public int minute;
    public String name;
    public boolean bRepeatDaily;
    public boolean isOclockAlarm;
    /** Bit i set: repeats on weekday i (0 = Sunday). */
    public int weekday;
    public boolean isEnable = true;

    @Override
    public int compareTo(PERIPHERAL_USER_REMINDER_CONTEXT other) {
        return (hour * 60 + minute) - (other.hour * 60 + other.minute);
    }

    /** The form ClingSharedPreferenceUtil stores and parses. */
    @Override
    public String toString() {
        return "hour:" + hour + ",minute:" + minute + ",name:" + name + ",bRepeatDaily:" + bRepeatDaily
                + ",isOclockAlarm:" + isOclockAlarm;
    }
}
