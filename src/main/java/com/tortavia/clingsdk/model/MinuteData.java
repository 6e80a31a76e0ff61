/*
 * Represents one minute of wearable readings: steps, distance, sleep, calories, temperatures,
 * heart rate, blood pressure, SpO2 and other sensor values. Instances come from a
 * PERIPHERAL_STREAMING_DATA record, from a short-key map made by toMap, from a Parcel through
 * CREATOR, or from the full-argument constructor. Each path carries a different subset of fields.
 * The map omits skinTouch and rebuilds it from isWear. The Parcel omits dataVersion, startTime,
 * yearTime and activityData. Natural ordering is by timeStamp, while RunningComparator orders by
 * run steps.
 */
package com.tortavia.clingsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MinuteData implements Parcelable, Comparable {

    public int walkSteps;
    public int runSteps;
    public int distance;
    public int sleepSeconds;
    public int sleepState;
    public int count;
    public double calories;
    public double skinTemperature;
    public int heartRate;
    public int isWear;  //skin_touch >0? 1 :0
    public int skinTouch;
    public int activityData;
    public int bloodPressureHigh;
    public int bloodPressureLow;
    public double bodyTemp;
    public int spo2;
    public double atm;
    public double sweatSugar;
    public double lacticAcid;
    public int voc;
    public int alcohol;
    public String dataVersion;
    public long timeStamp;
    public long startTime;
    public long yearTime;
    public int actType;
    public int uvIndex;

    /**
     * Sets count and calories to the same zeros Java already gives them and leaves every other
     * field at its default, with dataVersion null. readFromParcel starts from this state.
     */
    public MinuteData(){
        this.count = 0;
        this.calories = 0.0f;
    }

    /**
     * Copies the arguments one to one and sets dataVersion to "v2.0"; startTime and yearTime stay
     * 0. The parameter order differs from the field order (actType, uv, voc and alcohol come
     * before activity_data), so callers must follow this signature, not the field list.
     */
    public MinuteData(long timeStamp, int wSteps,
                      int rSteps, int distance, int sleepSecond,
                      int sleepState, int count, double calories,
                      double skinTemperature,
                      int HeartRate, int isWear, int skinTouch, int actType, int uv, int voc, int alcohol,
                      int activity_data,
                      int bphp, int bplp, double bodyTemp, int spo2, double atm, double sweatsugar, double lacticacid) {
        this.dataVersion = "v2.0";
        this.timeStamp = timeStamp;
        this.walkSteps = wSteps;
        this.runSteps = rSteps;
        this.distance = distance;
        this.sleepSeconds = sleepSecond;
        this.sleepState = sleepState;
        this.count = count;
        this.calories = calories;
        this.skinTemperature = skinTemperature;
        this.heartRate = HeartRate;
        this.isWear = isWear;
        this.skinTouch = skinTouch;
        this.actType = actType;
        this.uvIndex = uv;
        this.voc = voc;
        this.alcohol = alcohol;
        this.activityData = activity_data;
        this.bloodPressureHigh = bphp;
        this.bloodPressureLow = bplp;
        this.bodyTemp = bodyTemp;
        this.spo2 = spo2;
        this.atm = atm;
        this.sweatSugar = sweatsugar;
        this.lacticAcid = lacticacid;
    }

    /**
     * A null record returns at once, leaving the same state as the no-arg constructor. Otherwise
     * the device values are copied with the device-specific rules below. count is always 0, and
     * startTime and yearTime stay 0.
     */
    public MinuteData(PERIPHERAL_STREAMING_DATA streamingData) {
        if(streamingData == null) {
            return;
        }
        this.dataVersion = "v2.0";
        this.timeStamp = streamingData.epoch;
        this.walkSteps = streamingData.walking;
        this.runSteps = streamingData.running;
        this.distance = (int)streamingData.distance;
        this.sleepSeconds = streamingData.sleepSeconds;
        this.sleepState = streamingData.sleepState;
        this.count = 0;
        this.calories = streamingData.calories;
        this.skinTemperature = streamingData.skinTemperature;

        // When either GeoUtil check reports wrist temperature, wristtemp replaces the
        // skinTemperature value copied just above.
        if (GeoUtil.hasWristTemperature() || GeoUtil.reportsWristTemperature())
            this.skinTemperature = streamingData.wristtemp;

        this.heartRate = streamingData.heartRate;
        // The wear flag is derived here: any positive skinTouch gives 1, and zero or negative
        // gives 0.
        this.isWear = streamingData.skinTouch>0?1:0;
        this.skinTouch = streamingData.skinTouch;
        this.actType = streamingData.acttype;
        this.uvIndex = streamingData.uv;
        this.activityData = streamingData.activity_data;
        // Masking keeps only the low 8 bits, so both stored values lie in 0..255. For example, a
        // raw -1 becomes 255.
        this.bloodPressureHigh=streamingData.bphp & 0xff;
        this.bloodPressureLow=streamingData.bplp & 0xff;
        this.bodyTemp = streamingData.bodytemp;
        this.spo2 = streamingData.spo2;
        //these raw values are scaled by 16
        this.atm = GeoUtil.isScaledAtmDevice() ? (streamingData.atm/16.0):streamingData.atm;
        this.sweatSugar = streamingData.sweatsugar/16.0;
        this.lacticAcid = streamingData.lacticacid/16.0;
        // voc and alcohol are zeroed unless GeoUtil reports support, so raw values from other
        // devices never reach these fields.
        if(GeoUtil.supportsVocAlcohol()) {
            this.voc = streamingData.voc;
            this.alcohol = streamingData.alcohol;
        }else {
            this.voc = 0;
            this.alcohol = 0;
        }
        //sleep states 2 and 3 count as a full minute of sleep
        sleepSeconds=( this.sleepState==2 || this.sleepState==3)?60:0;
    }

    /**
     * Delegates to loadFromMap, so a null map leaves every field at its default.
     */
    public MinuteData(Map<String, Object> map) {
        loadFromMap(map);
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public int getSleepState() {
        return sleepState;
    }
    /**
     * The column order must stay aligned with toTabString. A field added to one method needs the
     * same position in the other.
     */
    public static String getTitleLine(){
        //header line for the tab-separated output of toTabString
        return "Year/Month/Day Hour/Minute" + "\t" +
                "minuteTimeStamp" + "\t" +
                "wSteps" + "\t" +
                "rSteps" + "\t" +
                "distance" + "\t" +
                "sleepSecond" + "\t" +
                "sleepState" + "\t" +
                "calories" + "\t" +
                "skinTemperature" + "\t" +
                "heartRate" + "\t" +
                "isWear" + "\t" +
                "skin_touch" + "\t" +
                "acttype" + "\t" +
                "uv" + "\t" +
                "voc" + "\t" +
                "alcohol" + "\t" +
                "activity_data" + "\t" +
                "bphp"+ "\t" +
                "bplp"+ "\t" +
                "bodytemp"+ "\t" +
                "spo2"+ "\t" +
                "atm" + "\t" +
                "sweatsugar" + "\t" +
                "lacticacid";
    }
    /**
     * Clears bit 15 of activityData before printing, so 0x8005 prints as 5; toString prints the
     * raw value in hex. Width specifiers such as %3d pad short numbers but never cut long ones, so
     * large values widen their column.
     */
    public String toTabString() {
        //tab-separated line of values, see getTitleLine
        return DateUtil.formatDateTimeSecond(this.timeStamp) + "\t" +
                String.format("%d", this.timeStamp) + "\t" +
                String.format("%3d", this.walkSteps) + "\t" +
                String.format("%3d", this.runSteps) + "\t" +
                String.format("%3d", this.distance) + "\t" +
                String.format("%2d", this.sleepSeconds) + "\t" +
                String.format("%d", this.sleepState) + "\t" +
                String.format("%.2f", this.calories) + "\t" +
                String.format("%2.1f", this.skinTemperature) + "\t" +
                String.format("%3d", this.heartRate) + "\t" +
                String.format("%d", this.isWear) + "\t" +
                String.format("%d", this.skinTouch) + "\t" +
                String.format("%2d", this.actType) + "\t" +
                String.format("%2d", this.uvIndex) + "\t" +
                String.format("%2d", this.voc) + "\t" +
                String.format("%2d", this.alcohol) + "\t" +
                String.format("%2d", this.activityData & (~0x8000)) + "\t" +
                String.format("%d", this.bloodPressureHigh) + "\t" +
                String.format("%d", this.bloodPressureLow) + "\t" +
                String.format("%2.1f", this.bodyTemp) + "\t" +
                String.format("%d", this.spo2) + "\t" +
                String.format("%f", this.atm) + "\t" +
                String.format("%f", this.sweatSugar) + "\t" +
                String.format("%f", this.lacticAcid);
    }

    /**
     * Labelled single-line debug form. Every piece ends in a comma, including the last one.
     */
    public String toString(){
        return  "Minute Data: " + DateUtil.formatDateTimeSecond(this.timeStamp) + "," +
                String.format("minuteTimeStamp:%d,", this.timeStamp) +
                String.format("wSteps:%3d,", this.walkSteps) +
                String.format("rSteps:%3d,", this.runSteps) +
                String.format("distance:%3d,", this.distance) +
                String.format("sleepSecond:%2d,", this.sleepSeconds) +
                String.format("sleepState:%d,", this.sleepState) +
                String.format("calories:%.2f,", this.calories) +
                String.format("skinTemperature:%2.1f,", this.skinTemperature) +
                String.format("heartRate:%3d,", this.heartRate) +
                String.format("isWear:%d,", this.isWear) +
                String.format("skin_touch:%d,", this.skinTouch) +
                String.format("acttype:%2d,", this.actType) +
                String.format("uv:%2d,", this.uvIndex) +
                String.format("voc:%2d,", this.voc) +
                String.format("alcohol:%2d,", this.alcohol) +
                String.format("activity_data:0x%x,", this.activityData) +
                String.format("bphp: %d,", this.bloodPressureHigh) +
                String.format("bplp: %d,", this.bloodPressureLow) +
                String.format("bodytemp:%2.1f,", this.bodyTemp) +
                String.format("spo2:%d,", this.spo2) +
                String.format("atm:%f,", this.atm) +
                String.format("sweatsugar:%f,", this.sweatSugar) +
                String.format("lacticacid:%f,", this.lacticAcid);
    }

    /**
     * Returns 1 for null, so any instance sorts after null. Otherwise it returns the time stamp
     * difference narrowed to int: 180 against 120 gives 60, meaning this minute is later.
     */
    public int compareTimeTo(MinuteData minuteData) {
        if(minuteData == null) {
            return 1;
        }
        return (int)(this.timeStamp - minuteData.timeStamp);
    }

    /**
     * A null argument reaches compareTimeTo's null case and returns 1. Any non-MinuteData argument
     * throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        MinuteData minuteData = (MinuteData)another;
        return compareTimeTo(minuteData);
    }

    /**
     * Writes short string keys that loadFromMap reads back. count is always written as 0 and
     * skinTouch is not written, so a round trip resets count and rebuilds skinTouch from isWear.
     */
    public Map<String, Object> toMap(){
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("dv", this.dataVersion);
        map.put("u", this.timeStamp);
        map.put("at", this.startTime);
        map.put("yt", this.yearTime);
        map.put("pt", this.sleepSeconds);
        map.put("iw", this.isWear);      //wear status
        map.put("ps", this.sleepState);
        map.put("ws", this.walkSteps);   //walk step number
        map.put("rs", this.runSteps);     //run step number
        map.put("c", 0);         //Count
        map.put("dc", this.calories);   //Calorie consumption
        map.put("d", this.distance);
        map.put("h", this.heartRate);
        map.put("t", this.skinTemperature);
        map.put("wt", this.bodyTemp);
        map.put("an", this.actType);
        map.put("uv", this.uvIndex);
        map.put("v", this.voc);
        map.put("al", this.alcohol);
        map.put("ad", this.activityData);
        map.put("lp", this.bloodPressureLow);
        map.put("hp", this.bloodPressureHigh);
        map.put("o2", this.spo2);
        map.put("aps", this.atm);
        map.put("ss", this.sweatSugar);
        map.put("la", this.lacticAcid);
        return map;
    }

    /**
     * A null map returns without changing anything. Each key is read through a GeoUtil helper, so
     * what a missing key produces depends on that helper.
     */
    public void loadFromMap(Map<String, Object> map) {
        if(map==null)return;
        this.dataVersion = GeoUtil.getString(map, "dv");
        this.timeStamp = GeoUtil.getLong(map, "u");
        this.startTime = GeoUtil.getLong(map, "at");
        this.yearTime = GeoUtil.getLong(map, "yt");
        this.walkSteps = GeoUtil.getInt(map, "ws");
        this.runSteps = GeoUtil.getInt(map, "rs");
        this.distance =GeoUtil.getInt(map, "d");
        this.sleepSeconds=GeoUtil.getInt(map, "pt");
        this.sleepState=GeoUtil.getInt(map, "ps");
        this.count=GeoUtil.getInt(map, "c");
        this.calories=GeoUtil.getDouble(map, "dc");
        this.skinTemperature=GeoUtil.getDouble(map, "t");
        this.bodyTemp=GeoUtil.getDouble(map, "wt");
        this.heartRate=GeoUtil.getInt(map, "h");
        this.isWear=GeoUtil.getInt(map, "iw");
        this.actType=GeoUtil.getInt(map, "an");
        this.uvIndex=GeoUtil.getInt(map, "uv");
        this.voc =GeoUtil.getInt(map, "v");
        this.alcohol =GeoUtil.getInt(map, "al");
        // The map carries no skin touch value, so it is rebuilt from the wear flag: any positive
        // isWear gives 2, otherwise 0.
        this.skinTouch = this.isWear>0?2:0;
        this.activityData =GeoUtil.getInt(map, "ad");
        this.bloodPressureHigh=GeoUtil.getInt(map, "hp");
        this.bloodPressureLow=GeoUtil.getInt(map, "lp");
        this.spo2=GeoUtil.getInt(map, "o2");
        this.atm =GeoUtil.getDouble(map, "aps");
        this.sweatSugar=GeoUtil.getDouble(map, "ss");
        this.lacticAcid=GeoUtil.getDouble(map, "la");
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order and types that readFromParcel must mirror exactly, or
     * every later field is read into the wrong place. dataVersion, startTime, yearTime and
     * activityData are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.walkSteps);
        dest.writeInt(this.runSteps);
        dest.writeInt(this.distance);
        dest.writeInt(this.sleepSeconds);
        dest.writeInt(this.sleepState);
        dest.writeInt(this.count);
        dest.writeDouble(this.calories);
        dest.writeDouble(this.skinTemperature);
        dest.writeInt(this.heartRate);
        dest.writeInt(this.isWear);
        dest.writeInt(this.skinTouch);
        dest.writeInt(this.actType);
        dest.writeInt(this.uvIndex);
        dest.writeInt(this.voc);
        dest.writeInt(this.alcohol);
        dest.writeInt(this.bloodPressureHigh);
        dest.writeInt(this.bloodPressureLow);
        dest.writeDouble(this.bodyTemp);
        dest.writeInt(this.spo2);
        dest.writeDouble(this.atm);
        dest.writeDouble(this.sweatSugar);
        dest.writeDouble(this.lacticAcid);
    }

    /**
     * Android uses CREATOR to rebuild MinuteData objects and arrays from a Parcel. Both methods
     * delegate to the helpers below.
     */
    public static final Creator<MinuteData> CREATOR = new Creator<MinuteData>(){
        @Override
        public MinuteData createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public MinuteData[] newArray(int i) {
            return createArray(i);
        }

        // Starts from the no-arg constructor, so fields absent from the Parcel keep their
        // defaults: dataVersion is null and activityData is 0.
        public MinuteData readFromParcel(Parcel in) {
            MinuteData minuteData = new MinuteData();
            minuteData.timeStamp=in.readLong();
            minuteData.walkSteps=in.readInt();
            minuteData.runSteps=in.readInt();
            minuteData.distance=in.readInt();
            minuteData.sleepSeconds=in.readInt();
            minuteData.sleepState=in.readInt();
            minuteData.count=in.readInt();
            minuteData.calories=in.readDouble();
            minuteData.skinTemperature=in.readDouble();
            minuteData.heartRate=in.readInt();
            minuteData.isWear=in.readInt();
            minuteData.skinTouch=in.readInt();
            minuteData.actType=in.readInt();
            minuteData.uvIndex=in.readInt();
            minuteData.voc=in.readInt();
            minuteData.alcohol=in.readInt();
            minuteData.bloodPressureHigh=in.readInt();
            minuteData.bloodPressureLow=in.readInt();
            minuteData.bodyTemp=in.readDouble();
            minuteData.spo2=in.readInt();
            minuteData.atm=in.readDouble();
            minuteData.sweatSugar=in.readDouble();
            minuteData.lacticAcid=in.readDouble();
            return minuteData;
        }
        public MinuteData[] createArray(int size) {
            return new MinuteData[size];
        }
    };

    /**
     * Orders minutes by how far runSteps lies from 172, closest first. For run steps of 170 and
     * 180 the distances are 2 and 8, so the result is -6 and the 170 minute sorts first.
     */
    public static class RunningComparator implements Comparator {
        public int compareTo(MinuteData x, MinuteData y) {
            int runSteps = 172;
            int xx = Math.abs(x.runSteps - runSteps);
            int yy = Math.abs(y.runSteps - runSteps);
            return xx - yy;
        }
        /**
         * Casts both arguments, so it can sort only collections of MinuteData.
         */
        public int compare(Object x, Object y) {
            return compareTo((MinuteData)x, (MinuteData)y);
        }
    }
}
