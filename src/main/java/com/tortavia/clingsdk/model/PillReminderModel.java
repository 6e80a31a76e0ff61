/*
 * Stores one pill reminder's schedule: a reminder ID, a local ID, hour, minute, weekday and a
 * string of pill IDs. Setters store values as given, with no range check on hour, minute or
 * weekday.
 */
package com.tortavia.clingsdk.model;

public class PillReminderModel {
    private int reminderId;
    private int localId;   //reminder's local ID
    private int hour;
    private int minute;
    private int weekday;
    private String pillIds;

    public int getReminderId() {
        return reminderId;
    }

    /**
     * pillIds is kept as one string; nothing in this class splits or validates it.
     */
    public void setPillIds(String pillIds) {
        this.pillIds = pillIds;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getPillIds() {
        return pillIds;
    }

    @Override
    public String toString() {
        // The labels differ from the field names (reminderID, localID, pillIDS), and pillIds is
        // printed in single quotes.
        return "PillReminderInforModel{" +
                "reminderID=" + reminderId +
                ", localID=" + localId +
                ", hour=" + hour +
                ", minute=" + minute +
                ", weekday=" + weekday +
                ", pillIDS='" + pillIds + '\'' +
                '}';
    }
}
