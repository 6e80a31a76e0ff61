/*
 * Reads a workout record's header fields from a map into typed fields. As a side effect of
 * loading, it copies the user id into the shared DeviceSession singleton. Building a header from a
 * map therefore changes global state that any later reader of DeviceSession.getInstance().userId
 * sees.
 */
package com.tortavia.runmoresdk.model;

import com.tortavia.runmoresdk.util.DeviceSession;
import com.tortavia.runmoresdk.util.SdkUtils;

import java.util.Map;

public class WorkoutHeader {

    public int userId;
    public String type;
    public int heartrateAvg;
    public int heartrateMax;
    public int heartrateMin;
    public String timeCreate;
    public String timeEdit;
    public String checksum;

    public WorkoutHeader() {
    }

    public WorkoutHeader(Map<String, Object> m) {
        load(m);
    }

    private void load(Map<String ,Object> m) {
        if(m!=null) {
            this.userId=SdkUtils.getInteger(m,"user_id");
            // Runs on every load with a non-null map, so the user id of the most recently loaded
            // header replaces the session's value. A null map leaves the session unchanged.
            DeviceSession.getInstance().userId = this.userId;
            this.type=SdkUtils.getString(m,"type_id");
            this.heartrateMax=SdkUtils.getInteger(m,"heartrate_max");
            this.heartrateMin=SdkUtils.getInteger(m,"heartrate_min");
            this.heartrateAvg=SdkUtils.getInteger(m,"heartrate_avg");
            this.timeCreate=SdkUtils.getString(m,"time_create");
            this.timeEdit=SdkUtils.getString(m,"time_edit");
            this.checksum=SdkUtils.getString(m,"checksum");
        }
    }

    @Override
    public String toString() {
        String strRp  = "{";
        // Prints every field. A null string field prints as "null".
        strRp += String.format("mnUserid:%d,", this.userId);
        strRp += String.format("mstrGMType:%s,", this.type);
        strRp += String.format("mnHRMax:%d,", this.heartrateMax);
        strRp += String.format("mnHRMin:%d,", this.heartrateMin);
        strRp += String.format("mnHRAvg:%d,", this.heartrateAvg);
        strRp += String.format("mstrCreateTime:%s,", this.timeCreate);
        strRp += String.format("mstrEditTime:%s,", this.timeEdit);
        strRp += String.format("mstrChecksum:%s", this.checksum);
        strRp += "}";
        return strRp;
    }
}
