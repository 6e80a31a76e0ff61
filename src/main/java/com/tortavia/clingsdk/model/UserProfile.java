/*
 * Holds a user's profile, filled in one pass by loadFromMap from lower-case server keys and partly
 * printed by toString for logs. Dates, location and other text values are kept as the raw strings
 * from the map and are not parsed.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Map;

/**
 * Profile filled from a server map. warnFlags, tempAlarmValue, lowTempAlarmValue, heartRateAlarm, runStepRate,
 * heartRateAlarmValue, runIndoorLength and version are never loaded here, so they keep their defaults or whatever was set directly.
 */
public class UserProfile {


    /**
     * Starts at 0 and is replaced by the "userid" value on each load.
     */
    public int userId = 0;
    public String memberName, nickName, phone, bindPhone, avatar;
    public float height, weight, strideLength;
    public int gender;
    public String dateLocal, location, province, city, industry, career, email, birthDate, signature;
    public int runLength;

    public boolean emailVerified;
    public int warnFlags;
    public float tempAlarmValue;
    public float lowTempAlarmValue;
    public int heartRateAlarm;
    public int runStepRate;
    public int heartRateAlarmValue;
    public int runIndoorLength;
    public int version;


    public UserProfile() {
    }

    /**
     * Each call overwrites every field it lists with whatever the GeoUtil getters return.
     * memberName is not read from the map and is reset to an empty string on every call.
     */
    public void loadFromMap(Map<String, Object> mapData) {
        this.userId = GeoUtil.getInteger(mapData, "userid");
        this.memberName = "";
        this.email = GeoUtil.getString(mapData, "email");
        int isemail = GeoUtil.getInteger(mapData, "isemail");
        // Any positive isemail value, such as 1, marks the email as verified; 0 or a negative
        // value does not.
        this.emailVerified = isemail > 0 ? true : false;
        this.nickName = GeoUtil.getString(mapData, "nickname");
        this.signature = GeoUtil.getString(mapData, "signature");
        this.phone = GeoUtil.getString(mapData, "phone");
        this.bindPhone = GeoUtil.getString(mapData, "bindphone");
        this.height = GeoUtil.getFloat(mapData, "height");
        this.weight = GeoUtil.getFloat(mapData, "weight");
        this.avatar = GeoUtil.getString(mapData, "avatar");
        this.gender = GeoUtil.getInteger(mapData, "gender");
        this.strideLength = GeoUtil.getFloat(mapData, "stridelength");
        this.dateLocal = GeoUtil.getString(mapData, "datelocal");
        this.location = GeoUtil.getString(mapData, "location");
        this.province = GeoUtil.getString(mapData, "province");
        this.city = GeoUtil.getString(mapData, "city");
        this.industry = GeoUtil.getString(mapData, "industry");
        this.career = GeoUtil.getString(mapData, "career");
        this.birthDate = GeoUtil.getString(mapData, "birthdate");
        this.runLength = GeoUtil.getInteger(mapData, "runlength");
    }


    /**
     * Prints only nickname, memberName, runLength, height, weight, gender, stride length and birth
     * date. Height and weight use %.0f, so 172.6 prints as 173, and stride length keeps one
     * decimal.
     */
    @Override
    public String toString() {
        String userName = "mMemberNickName: " + this.nickName;
        String memberName = ", mMemberName: " + this.memberName;
        String memberLength = String.format(",mnRunLength:%d,", this.runLength);
        String memberHight = String.format("mMemberHight:%.0f,", this.height);
        String memberYear = String.format("mMemberWeight:%.0f,", this.weight);
        String memberGender = String.format("mGender:%d,", this.gender);
        String stepLength = String.format("mStepLength:%.1f,", this.strideLength);
        String memberBirthday = String.format("mBirthday:%s,", this.birthDate);

        return "{" + userName + memberName + memberLength + memberHight +
                memberYear +
                memberGender +
                stepLength +
                memberBirthday +
                "}";

    }

}
