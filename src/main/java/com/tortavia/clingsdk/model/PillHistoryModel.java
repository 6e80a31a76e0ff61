/*
 * Holds one history entry for a pill reminder: the reminder ID, two time stamps, a list of pill
 * details and a finished flag. All state is private and is set through plain setters with no
 * checks. toString formats the entry and its detail list for logging.
 */
package com.tortavia.clingsdk.model;

import java.util.ArrayList;

public class PillHistoryModel {
    private long pillTimeStamp;
    private int reminderId;     //pill's reminder ID
    private long timeStamp;
    private ArrayList<PillInfoModel> pillsDetail;
    private boolean finished;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getPillsDetail.
     */
    public void setPillsDetail(ArrayList<PillInfoModel> pillsDetail) {
        this.pillsDetail = pillsDetail;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getPillTimeStamp() {
        return pillTimeStamp;
    }

    public void setPillTimeStamp(long pillTimeStamp) {
        this.pillTimeStamp = pillTimeStamp;
    }

    public int getReminderId() {
        return reminderId;
    }

    public boolean isFinished() {
        return finished;
    }

    public ArrayList<PillInfoModel> getPillsDetail() {
        return pillsDetail;
    }

    @Override
    public String toString() {
        // Builds the detail part only for a non-null, non-empty list, joining the entries with
        // commas inside braces, as in "{ a,b }". Otherwise the detail part is an empty string.
        // timeStamp is not printed.
        StringBuilder s = new StringBuilder();
        if ( pillsDetail != null && pillsDetail.size() > 0 ) {
            s.append("{ ");
            for (int i = 0; i < pillsDetail.size(); i++) {
                PillInfoModel info = pillsDetail.get(i);
                s.append(info.toString());
                if (i != pillsDetail.size() - 1)
                    s.append(",");
            }
            s.append(" }");
        }
        return "PillHistoryStructureModel{" +
                "pillTimeStamp=" + pillTimeStamp +
                ", reminderID=" + reminderId +
                ", isFinished=" + finished +
                ", arrPillsDetail=" + s.toString() +
                '}';
    }
}
