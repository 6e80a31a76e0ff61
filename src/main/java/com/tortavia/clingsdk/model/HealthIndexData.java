/*
 * Turns one health-index record, given as a map with a top-level "userid" and a nested "detail"
 * map, into public fields. These fields hold the overall score, five part scores, the time and
 * profile values, and six nested detail objects for heart rate, temperature, sleep, steps, cycle
 * and calories. fillFrom does all the reading. It refills a detail object in place when that
 * object exists and creates it when it is null, so one instance can be refilled from a newer map.
 * The no-argument constructor creates all six details up front, while the map constructor does
 * not.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;
import java.util.Map;

public class HealthIndexData {
    public int mnHealthIndex;
    public int mnIndexHeartrate;
    public int mnIndexTemp;
    public int mnIndexSleep;
    public int mnIndexStep;
    public int mnIndexCalories;
    public long ml64Time;
    public int mnUserId;
    public int mnLevel;
    public int mnGender;
    public int mnAge;

    /**
     * Each detail type is an inner (non-static) class, so creating one from outside needs an
     * enclosing instance, as in outer.new SleepDetail().
     */
    public HeartRateDetail mHeartRate = null;
    public TemperatureDetail mTemp = null;
    public SleepDetail mSleep = null;
    public SportDetail mSport = null;
    public CycleDetail mCycle = null;
    public CaloriesDetail mCalories = null;

    @Override
    public String toString() {
        // Prints only the overall score and the five part scores; user, time, profile values and
        // detail objects are left out.
        return "mnHealthIndex: "+mnHealthIndex+",mnIndexHeartrate: "+mnIndexHeartrate+",mnIndexTemp: "+
                mnIndexTemp+",mnIndexSleep: "+mnIndexSleep+",mnIndexStep: "+mnIndexStep+",mnIndexCalories: "+mnIndexCalories;
    }

    public HealthIndexData() {
        mHeartRate = new HeartRateDetail();
        mTemp = new TemperatureDetail();
        mSleep = new SleepDetail();
        mSport = new SportDetail();
        mCycle = new CycleDetail();
        mCalories = new CaloriesDetail();
    }

    /**
     * No details are created before filling, so afterwards mHeartRate, mSleep, mSport, mCalories
     * and mCycle stay null when their keys are missing from "detail"; mTemp is always set by
     * fillFrom.
     */
    public HealthIndexData(Map<String,Object> mapData) {
        fillFrom(mapData);
    }

    public void fillFrom(Map<String,Object> mapData) {
        mnUserId = GeoUtil.getInt(mapData,"userid");
        // "detail" must be present and be a map, because later lines call detail.get on it
        // directly, which throws NullPointerException when it is null.
        Map<String,Object> detail = (Map<String,Object>)mapData.get("detail");
        ml64Time = GeoUtil.getLong(detail,"Time");
        mnLevel = GeoUtil.getInt(detail,"Level");
        mnGender = GeoUtil.getInt(detail,"Gender");
        mnAge = GeoUtil.getInt(detail,"Age");
        // Takes the first of Index3, Index2 and Index, read in that order, that is above zero. For
        // example, Index3 = 0 and Index2 = 71 give 71, and Index is never read. When both Index3
        // and Index2 are zero or below, the value from Index is kept whatever it is.
        mnHealthIndex = GeoUtil.getInt(detail,"Index3");
        if(mnHealthIndex<=0) {
            mnHealthIndex = GeoUtil.getInt(detail,"Index2");
            if(mnHealthIndex<=0) {
                mnHealthIndex = GeoUtil.getInt(detail,"Index");
            }
        }
        mnIndexHeartrate = GeoUtil.getInt(detail,"Heart");
        // Temp2 is preferred, and Temp is read only when Temp2 gives zero or less.
        mnIndexTemp = GeoUtil.getInt(detail,"Temp2");
        if(mnIndexTemp<=0) {
            mnIndexTemp = GeoUtil.getInt(detail,"Temp");
        }
        mnIndexSleep = GeoUtil.getInt(detail,"Sleep");
        mnIndexStep = GeoUtil.getInt(detail,"Step");
        mnIndexCalories = GeoUtil.getInt(detail,"Cal");
        // When HRD is absent, mHeartRate keeps what it held before, so a refill does not clear old
        // heart-rate values; sleep, sport, calories and cycle behave the same way.
        Map<String,Object> hrdMap = (Map<String,Object>)detail.get("HRD");
        if(hrdMap!=null && hrdMap instanceof Map) {
            if(mHeartRate==null) mHeartRate = new HeartRateDetail(hrdMap);
            else mHeartRate.fillFrom(hrdMap);
        }
        // TD2 is type-checked before the cast, so a value that is not a map is handled like an
        // absent one.
        Object td2 = detail.get("TD2");
        if(td2!=null && td2 instanceof Map) {
            Map<String,Object> temp = (Map<String,Object>)td2;
            if(temp!=null && temp instanceof Map) {
                if(mTemp==null) mTemp = new TemperatureDetail(temp);
                else mTemp.fillFrom(temp);
            }
        }
        else {
            // With no usable TD2 map, mTemp is replaced by an empty object (zero average, all-zero
            // hours), so temperature values from an earlier fill are dropped, unlike the other
            // details.
            mTemp = new TemperatureDetail();
        }

        Map<String,Object> sldMap = (Map<String,Object>)detail.get("SLD");
        if(sldMap!=null && sldMap instanceof Map) {
            if(mSleep==null) mSleep = new SleepDetail(sldMap);
            else mSleep.fillFrom(sldMap);
        }
        Map<String,Object> spdMap = (Map<String,Object>)detail.get("SPD");
        if(spdMap!=null && spdMap instanceof Map) {
            if(mSport==null) mSport = new SportDetail(spdMap);
            else mSport.fillFrom(spdMap);
        }

        Map<String,Object> cadMap = (Map<String,Object>)detail.get("CAD");
        // CaloriesDetail has no map constructor and its fillFrom makes no null check, so this test
        // is what keeps a null map away from it.
        if(cadMap!=null) {
            if(mCalories==null) mCalories = new CaloriesDetail();
            mCalories.fillFrom(cadMap);
        }

        Map<String,Object> cdMap = (Map<String,Object>)detail.get("CD");
        if(cdMap!=null && cdMap instanceof Map) {
            if(mCycle ==null) mCycle = new CycleDetail(cdMap);
            else mCycle.fillFrom(cdMap);
        }
    }

    public class HeartRateDetail {
        public int mnBodyIndex;
        public int mnHr;
        public int mnHrIndex;
        public int mnHrGrade;
        public int mnHrMinFat;
        public int mnHrIndexFat;
        public int mnHrGradeFat;
        public int mnHrMinBase;
        public int mnHrIndexBase;
        public int mnHrGradeBase;
        public int mnHrMinSport;
        public int mnHrIndexSport;
        public int mnHrGradeSport;
        public int mnHrMinMax;
        public int mnHrIndexMax;
        public int mnHrGradeMax;

        public HeartRateDetail(Map<String,Object> dataMap) {
            fillFrom(dataMap);
        }

        public HeartRateDetail() {}

        /**
         * A null map changes nothing, so fields keep their earlier values; otherwise each field is
         * overwritten from its key.
         */
        public void fillFrom(Map<String,Object> dataMap) {
            if(dataMap!=null && dataMap instanceof Map) {
                mnBodyIndex = GeoUtil.getInt(dataMap,"SPHRI");
                mnHr = GeoUtil.getInt(dataMap,"RHR");
                mnHrIndex = GeoUtil.getInt(dataMap,"RHRI");
                mnHrGrade = GeoUtil.getInt(dataMap,"RHRG");
                mnHrMinFat = GeoUtil.getInt(dataMap,"FHRM");
                mnHrIndexFat = GeoUtil.getInt(dataMap,"FHRI");
                mnHrGradeFat = GeoUtil.getInt(dataMap,"FHRG");
                mnHrMinBase = GeoUtil.getInt(dataMap,"BHRM");
                mnHrIndexBase = GeoUtil.getInt(dataMap,"BHRI");
                mnHrGradeBase = GeoUtil.getInt(dataMap,"BHRG");
                mnHrMinSport = GeoUtil.getInt(dataMap,"SHRM");
                mnHrIndexSport = GeoUtil.getInt(dataMap,"SHRI");
                mnHrGradeSport = GeoUtil.getInt(dataMap,"SHRG");
                mnHrMinMax = GeoUtil.getInt(dataMap,"MHRM");
                mnHrIndexMax = GeoUtil.getInt(dataMap,"MHRI");
                mnHrGradeMax = GeoUtil.getInt(dataMap,"MHRG");
            }
        }
    }

    public class TemperatureDetail {
        public float mfAvgTemp;
        /**
         * Keys read from the TD2 map, in order: mpTempHour[i] holds the value under
         * mksTempLabels[i], e.g. mpTempHour[0] comes from "TLt27H".
         */
        public final String[] mksTempLabels = new String[] {
                "TLt27H","T27_28H","T28_29H","T29_30H","T30_31H","T31_34H",
                "T34_35H","T35_36H","T36_37H","T37_38H","TGt38H"
        };
        /**
         * Field initializers run before either constructor body, so this is already 11 when the
         * constructors use it.
         */
        public final int mnLabelCount = mksTempLabels.length;
        public float[] mpTempHour;
        public TemperatureDetail(Map<String,Object> dataMap) {
            fillFrom(dataMap);
        }
        public TemperatureDetail() {
            mpTempHour = new float[mnLabelCount];
        }

        public void fillFrom(Map<String,Object> dataMap) {
            if(dataMap!=null && dataMap instanceof Map) {
                mfAvgTemp = GeoUtil.getFloat(dataMap,"AVGT");
                // Needed for objects built with the map constructor, which does not allocate the
                // array before calling here; an existing array is reused and overwritten.
                if(mpTempHour==null) {
                    mpTempHour = new float[mnLabelCount];
                }
                for(int i = 0;i<mnLabelCount;i++) {
                    mpTempHour[i] = GeoUtil.getFloat(dataMap,mksTempLabels[i]);
                }
            }
        }
    }

    public class SleepDetail {
        public long ml64SleepTotal;
        public long ml64SleepGoal;
        public long ml64SleepLight;
        public long ml64SleepDeep;
        public SleepDetail(Map<String,Object> dataMap) {
            fillFrom(dataMap);
        }
        public SleepDetail() {
        }
        public void fillFrom(Map<String,Object> dataMap) {
            if(dataMap!=null && dataMap instanceof Map) {
                // Sleep values are read as long from "SLT", "SLG", "LSL" and "DSL".
                ml64SleepTotal = GeoUtil.getLong(dataMap,"SLT");
                ml64SleepGoal = GeoUtil.getLong(dataMap,"SLG");
                ml64SleepLight = GeoUtil.getLong(dataMap,"LSL");
                ml64SleepDeep = GeoUtil.getLong(dataMap,"DSL");
            }
        }
    }

    public class SportDetail {
        public int mnSteps;
        public int mnStepGoal;
        public SportDetail(Map<String,Object> dataMap) {
            fillFrom(dataMap);
        }
        public SportDetail() {
        }
        public void fillFrom(Map<String,Object> dataMap) {
            if(dataMap!=null && dataMap instanceof Map) {
                mnSteps = GeoUtil.getInt(dataMap,"SP");
                mnStepGoal = GeoUtil.getInt(dataMap,"SPG");
            }
        }
    }

    public class CycleDetail {
        public int mnCycle;
        public int mnMenCycle;
        public int mnMenCycleGoal;
        public CycleDetail(Map<String,Object> dataMap) {
            fillFrom(dataMap);
        }
        public CycleDetail() {
        }
        public void fillFrom(Map<String,Object> dataMap) {
            if(dataMap!=null && dataMap instanceof Map) {
                mnCycle = GeoUtil.getInt(dataMap,"CM");
                mnMenCycle = GeoUtil.getInt(dataMap,"CS");
                mnMenCycleGoal = GeoUtil.getInt(dataMap,"CSG");
            }
        }
    }

    /** The day's calories: taken in, the goal and burned ("CAD": CAI, CAG, CAB). */
    public class CaloriesDetail {
        public int mnIntake;
        public int mnGoal;
        public int mnBurned;
        /**
         * Unlike the other details, this method has no null check, so callers must pass a non-null
         * map, as HealthIndexData.fillFrom does.
         */
        public void fillFrom(Map<String,Object> dataMap) {
            mnIntake = GeoUtil.getInt(dataMap,"CAI");
            mnGoal = GeoUtil.getInt(dataMap,"CAG");
            mnBurned = GeoUtil.getInt(dataMap,"CAB");
        }
    }
}
