/*
 * Keeps one weighing as a map under the server's key names, not as typed fields. Records parsed
 * from the server or from stored JSON therefore keep keys this class has no getter for, and toMap
 * passes them on. Each getter reads its key through GeoUtil's typed conversion, so a number stored
 * as a Double, as Gson produces, still reads as an int or a long. The few setters write straight
 * into the map. dataType sits outside the map and is passed and stored separately, in its own
 * column by HealthRecordDao.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One weighing: weight and the body composition the scale computed, under the server's keys
 * ("weight", "bodyfat", "bodyfat_type", ...). time is in seconds.
 */
public class WeightRecord {
    /**
     * Owned by the record: the constructor copies entries in and toMap copies them out into a new
     * map. Changing either map afterwards leaves this one unchanged.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();
    /** 1 for a record from the server or entered by hand. */
    public int dataType;

    public WeightRecord() {
    }

    public WeightRecord(Map<String, Object> map, int dataType) {
        // A null map gives an empty record; every getter then returns whatever GeoUtil yields for
        // a missing key.
        if (map != null) {
            values.putAll(map);
        }
        // dataType is taken only from the argument, never from a key inside the map.
        this.dataType = dataType;
    }

    /** The record under the server's keys. */
    public Map<String, Object> toMap() {
        return new HashMap<String, Object>(values);
    }

    /**
     * Shorthands for a typed read of one key, used by the getters below.
     */
    private double d(String key) { return GeoUtil.getDouble(values, key); }
    private int i(String key) { return GeoUtil.getInt(values, key); }

    /**
     * Seconds, under "time"; HealthRecordDao uses it as the row key, so two records with equal
     * time overwrite each other there.
     */
    public long getTime() { return GeoUtil.getLong(values, "time"); }
    public long getTimestamp() { return getTime(); }
    /**
     * Stores a boxed Long; once saved as JSON and read back it is a Double, which getTime still
     * converts.
     */
    public void setTimestamp(long time) { values.put("time", time); }
    /**
     * "ismanual" is its own key and is independent of dataType.
     */
    public int getIsManual() { return i("ismanual"); }
    public void setDataType(int type) { dataType = type; }
    public double getWeight() { return d("weight"); }
    public void setWeight(double weight) { values.put("weight", weight); }
    public double getHeight() { return d("height"); }
    public void setHeight(double height) { values.put("height", height); }
    public int getAge() { return i("age"); }
    public double getImpedance() { return d("impedance"); }
    public double getBmi() { return d("bmi"); }
    public void setBmi(double bmi) { values.put("bmi", bmi); }
    public int getBmiType() { return i("bmi_type"); }
    public double getBodyFat() { return d("bodyfat"); }
    /**
     * Same value as getBodyFat, under another name.
     */
    public double getFatRate() { return getBodyFat(); }
    public int getBodyFatType() { return i("bodyfat_type"); }
    public double getVisceralFat() { return d("visceralfat"); }
    public int getVisceralFatType() { return i("visceralfat_type"); }
    public double getSkinFat() { return d("skinfat"); }
    public int getSkinFatType() { return i("skinfat_type"); }
    public double getCalorie() { return d("calorie"); }
    public int getCalorieType() { return i("calorie_type"); }
    public double getWater() { return d("water"); }
    public int getWaterType() { return i("water_type"); }
    public double getSkeletalMuscle() { return d("skeletal_muscle"); }
    public int getSkeletalMuscleType() { return i("skeletal_muscle_type"); }
    public double getBone() { return d("bone"); }
    public int getBoneType() { return i("bone_type"); }
    public double getProtein() { return d("protein"); }
    public int getProteinType() { return i("protein_type"); }
    public int getBodyAge() { return i("body_age"); }
    public double getMuscle() { return d("muscle"); }
    public int getMuscleType() { return i("muscle_type"); }
    public double getNoFatWeight() { return d("nofat_weight"); }
    public int getBodyType() { return i("body_type"); }
    public int getHeart() { return i("heart"); }
    public int getHeartType() { return i("heart_type"); }
    public int getHealth() { return i("health"); }

    @Override
    public String toString() {
        // Only weight and time, for logs; the body composition values are left out.
        return "weight " + getWeight() + " at " + getTime();
    }
}
