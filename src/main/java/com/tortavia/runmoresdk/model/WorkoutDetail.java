/*
 * Builds a flat, typed view of one workout's detail record from a map keyed by snake_case names.
 * The map constructor calls load, which reads each field through the SdkUtils getters and parses
 * the start and end time strings with TimeUtils. It also clamps some stamina values at zero and
 * fills five HeartRateZone objects from the nested file_HRZone map. The no-argument constructor
 * leaves every field at its default, with the five zones numbered but empty.
 */
package com.tortavia.runmoresdk.model;

import android.text.TextUtils;

import com.tortavia.runmoresdk.util.SdkUtils;
import com.tortavia.runmoresdk.util.TimeUtils;

import java.util.Map;

public class WorkoutDetail {

    public int userId;
    public String typeId;
    public  long workoutId;

    public  int heartrateMax;
    public  int heartrateMin;
    public  int heartrateAvg;

    public String timeCreate;
    public String timeEdit;

    public int flagCalc;

    public String timeStart;
    public long startMillis;
    public String timeEnd;
    public long endMillis;
    public long seconds;

    public long secondsRecovery;

    public double staminaLevel;
    public String routeHrVerified;
    public int staminaMaxUse;
    public int anaerobicMaxUse;
    public int aerobicMaxUse;
    public int staminaEnd;
    public int aerobicEnd;
    public int anaerobicEnd;
    public int kcal;
    public int kcalMax;
    public double distanceKm;
    public double distanceKmMax;
    public String paceMile;
    public String paceKm;

    /**
     * A non-static inner class, so each zone holds a reference to its WorkoutDetail and must be
     * created through one. zone is fixed at construction, and load supplies the other fields.
     */
    public  class HeartRateZone {
        public long seconds;
        public  double percent;
        public int hrMax;
        public int hrMin;
        public int zone;

        public HeartRateZone(int zone) {
            super();
            this.zone = zone;
        }

        /**
         * A null map leaves the zone unchanged. Otherwise it reads seconds, hr_min, hr_max and
         * ptc, and ptc is stored as percent.
         */
        public void load(Map<String ,Object> zoneMap) {
            if(zoneMap!=null) {
                this.seconds=SdkUtils.getLong(zoneMap,"seconds");
                this.hrMin=SdkUtils.getInteger(zoneMap,"hr_min");
                this.hrMax=SdkUtils.getInteger(zoneMap,"hr_max");
                this.percent=SdkUtils.getDouble(zoneMap,"ptc");
            }
        }
    }
    /**
     * Zones 1 to 5 exist from construction. load fills them only when file_HRZone is present.
     */
    public HeartRateZone zone1 = new HeartRateZone(1);
    public HeartRateZone zone2 = new HeartRateZone(2);
    public HeartRateZone zone3 = new HeartRateZone(3);
    public HeartRateZone zone4 = new HeartRateZone(4);
    public HeartRateZone zone5 = new HeartRateZone(5);

    public String breathQuestion;
    public String muscleQuestion;
    public String rpeQuestion;
    public String appVersion;

    public float paceAvg;
    public float paceMax;
    public float paceAvgMile;
    public float paceMaxMile;
    public float inclineMax;
    public float inclineAvg;
    public float elevationGain;
    public String missionName;
    public int missionStatus;
    public double trainingLoad;
    public double stride;
    public double vo2Max;

    public WorkoutDetail() {
    }

    /**
     * Passing null gives the same all-default state as the no-argument constructor.
     */
    public WorkoutDetail(Map<String ,Object> m) {
        load(m);
    }

    private void load(Map<String ,Object> m) {
        if(m!=null) {
            this.userId=SdkUtils.getInteger(m,"user_id");
            this.typeId=SdkUtils.getString(m,"type_id");
            this.workoutId=SdkUtils.getLong(m,"user_workout_id");

            this.heartrateMax=SdkUtils.getInteger(m,"heartrate_max");
            this.heartrateMin=SdkUtils.getInteger(m,"heartrate_min");
            this.heartrateAvg=SdkUtils.getInteger(m,"heartrate_avg");

            this.timeCreate=SdkUtils.getString(m,"time_create");
            this.timeEdit=SdkUtils.getString(m,"time_edit");

            this.flagCalc=SdkUtils.getInteger(m,"flag_calc");

            this.timeStart=SdkUtils.getString(m,"time_start");
            // Parsing runs only for a non-empty string. A null or empty time_start leaves
            // startMillis at 0, and otherwise it holds whatever TimeUtils.parseDateSeconds
            // returns. time_end is handled the same way below.
            if(TextUtils.isEmpty(this.timeStart)==false) {
                this.startMillis= TimeUtils.parseDateSeconds(this.timeStart);
            }

            this.timeEnd=SdkUtils.getString(m,"time_end");
            if(TextUtils.isEmpty(this.timeEnd)==false) {
                this.endMillis= TimeUtils.parseDateSeconds(this.timeEnd);
            }
            this.seconds=SdkUtils.getLong(m,"time_seconds");

            this.secondsRecovery=SdkUtils.getLong(m,"time_seconds_recovery");

            this.trainingLoad=SdkUtils.getDouble(m,"training_load");
            this.stride=SdkUtils.getDouble(m,"stride");
            this.vo2Max=SdkUtils.getDouble(m,"vo2max");
            this.staminaLevel=SdkUtils.getDouble(m,"stamina_level");
            // A negative stamina_level such as -3.5 is stored as 0.
            if(this.staminaLevel<0) {
                this.staminaLevel=0;
            }
            this.routeHrVerified=SdkUtils.getString(m,"file_Route_HR_verified");
            this.staminaMaxUse=SdkUtils.getInteger(m,"stamina_max_use");
            this.anaerobicMaxUse=SdkUtils.getInteger(m,"stamina_anaerobic_max_use");
            // Anaerobic and aerobic maximum use are clamped at zero. staminaMaxUse and the three
            // end values are stored without a clamp.
            if(this.anaerobicMaxUse<0) {
                this.anaerobicMaxUse=0;
            }
            this.aerobicMaxUse=SdkUtils.getInteger(m,"stamina_aerobic_max_use");
            if(this.aerobicMaxUse<0) {
                this.aerobicMaxUse=0;
            }
            this.staminaEnd=SdkUtils.getInteger(m,"stamina_end");
            this.aerobicEnd=SdkUtils.getInteger(m,"stamina_aerobic_end");
            this.anaerobicEnd=SdkUtils.getInteger(m,"stamina_anaerobic_end");

            this.kcal=SdkUtils.getInteger(m,"kcal");
            this.kcalMax=SdkUtils.getInteger(m,"kcal_max");

            this.distanceKm=SdkUtils.getDouble(m,"distance_km");
            this.distanceKmMax=SdkUtils.getDouble(m,"distance_km_max");
            this.paceMile=SdkUtils.getString(m,"file_pace_mile");
            this.paceKm=SdkUtils.getString(m,"file_pace_km");

            // When file_HRZone yields null, all five zones stay empty. When a single zone map
            // yields null, HeartRateZone.load leaves that zone unchanged.
            Map<String ,Object> f=SdkUtils.getMap(m,"file_HRZone");
            if(f!=null) {
                Map<String ,Object> z;
                z=SdkUtils.getMap(f,"zone1");
                this.zone1.load(z);

                z=SdkUtils.getMap(f,"zone2");
                this.zone2.load(z);

                z=SdkUtils.getMap(f,"zone3");
                this.zone3.load(z);

                z=SdkUtils.getMap(f,"zone4");
                this.zone4.load(z);

                z=SdkUtils.getMap(f,"zone5");
                this.zone5.load(z);
            }

            this.breathQuestion=SdkUtils.getString(m,"question_breath");
            this.muscleQuestion=SdkUtils.getString(m,"question_muscle");
            this.rpeQuestion=SdkUtils.getString(m,"question_rpe");

            this.appVersion=SdkUtils.getString(m,"app_version");

            this.paceAvg=SdkUtils.getFloat(m,"pace_avg");
            this.paceMax=SdkUtils.getFloat(m,"pace_max");
            this.paceAvgMile=SdkUtils.getFloat(m,"pace_avg_mile");
            this.paceMaxMile=SdkUtils.getFloat(m,"pace_max_mile");

            this.inclineMax=SdkUtils.getFloat(m,"geo_incline_max");
            this.inclineAvg=SdkUtils.getFloat(m,"geo_incline_avg");
            this.elevationGain=SdkUtils.getFloat(m,"geo_elevation_gain");
            this.missionName=SdkUtils.getString(m,"mission_name");
            this.missionStatus=SdkUtils.getInteger(m,"mission_status");
        }
    }

    @Override
    public String toString() {
        String strRp  = "{";
        strRp += "";
        strRp += "}";

        return strRp;
    }
}
