/*
 * Reads a workout summary from a map: scalar totals by key, plus the summary_pace list, whose
 * entries become PaceSplit objects held in paceList. The only constructor takes a map, so every
 * instance goes through load. toString prints the totals and, when a list is present, each split
 * through PaceSplit.toString.
 */
package com.tortavia.runmoresdk.model;

import com.tortavia.runmoresdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Map;

public class WorkoutSummary {

    public String type;
    public double distanceKm;
    public int heartrateMax;
    public int timeSeconds;
    public String fileStaminaLevel;

    public String filePace;
    public double staminaLevel;
    /**
     * Stays null when summary_pace is missing or empty, so readers must check it for null. When
     * filled, it holds PaceSplit instances even though its element type is Object.
     */
    public ArrayList<Object> paceList;

    public  class PaceSplit {
        public String distance;
        public int timeSeconds;
        public double pace;

        /**
         * An inner class tied to its WorkoutSummary and built from one entry of summary_pace. A
         * null map leaves distance null and the numeric fields at 0.
         */
        public PaceSplit(Map<String ,Object> z) {
            super();
            load(z);
        }

        private void load(Map<String, Object> z) {
            if(z!=null) {
                this.distance=SdkUtils.getString(z,"distance");
                this.timeSeconds =SdkUtils.getInteger(z,"timesecond");
                this.pace=SdkUtils.getDouble(z,"pace");
                // A negative pace or time such as -1 is stored as 0, so a loaded split holds no
                // negative values.
                if(this.pace<0) {
                    this.pace=0;
                }
                if(this.timeSeconds <0) {
                    this.timeSeconds =0;
                }
            }
        }

        @Override
        public String toString() {
            String strRp  = "{";
            strRp += String.format("mstrDistance:%s,", distance);
            strRp += String.format("mnTimeSecond:%d,", timeSeconds);
            strRp += String.format("mdPace:%.2f,", pace);
            strRp += "}";
            return strRp;
        }
    }

    public WorkoutSummary(Map<String ,Object> m) {
        load(m);
    }

    private void load(Map<String ,Object> m) {
        if(m!=null) {

            this.type=SdkUtils.getString(m,"type_id");
            this.distanceKm=SdkUtils.getDouble(m,"summary_distance_km");
            this.heartrateMax =SdkUtils.getInteger(m,"summary_heartrate_max");
            this.timeSeconds =SdkUtils.getInteger(m,"summary_time_seconds");
            this.fileStaminaLevel=SdkUtils.getString(m,"summary_file_stamina_level");
            this.filePace=SdkUtils.getString(m,"summary_file_pace");
            this.staminaLevel=SdkUtils.getDouble(m,"summary_stamina_level");

            // Splits are appended in list order. A missing or empty list leaves paceList null.
            ArrayList<Map<String ,Object>> tsl=SdkUtils.getList(m,"summary_pace");
            if(tsl!=null && tsl.size()>0) {
                // load is private and called only from the constructor, so in practice this always
                // creates a fresh list.
                if(this.paceList==null) {
                    this.paceList =new ArrayList<>();
                }

                for(Map<String ,Object> v : tsl) {
                    PaceSplit temp =new PaceSplit(v);
                    this.paceList.add(temp);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder modelStr = new StringBuilder();

        modelStr.append("{");

        // filePace and fileStaminaLevel are not printed. A present list prints in ArrayList's
        // bracketed, comma-separated form, such as "mArrStm is: [{mstrDistance:1,...}]".
        modelStr.append(String.format("mstrGMType:%s,",this.type ));
        modelStr.append(String.format("mdSumDistanceKm:%.2f,",this.distanceKm ));
        modelStr.append(String.format("mnSumHrMax:%d,",this.heartrateMax ));
        modelStr.append(String.format("mnSumTimeSec:%d,",this.timeSeconds ));
        modelStr.append(String.format("mdStaminaLevel:%.2f,",this.staminaLevel ));
        if(paceList!=null) {
            modelStr.append("mArrStm is: " + paceList.toString());
        }
        modelStr.append("}");

        return modelStr.toString();
    }
}
