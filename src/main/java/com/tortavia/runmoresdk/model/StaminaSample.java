/*
 * A mutable holder for one stamina sample during a workout. It pairs heart rate, stamina, aerobic
 * and anaerobic values, calories and recovery timing with a RoutePoint that gives the position and
 * distance at that moment.
 */
package com.tortavia.runmoresdk.model;

public class StaminaSample {

    /**
     * Created when the sample is created, so toString can call point.toString() on a new sample
     * without a null check.
     */
    public RoutePoint point = new RoutePoint();
    
    public String sampleId;
    public long seconds;//持续时间长度（以秒为单位）
    public int heartRate;
    public double stamina;
    public double aerobic;
    public double anaerobic;
    public double kcal;
    public double kcalMax;
    public long recoverySeconds;
    public long recoveryStartTime;
    public int sequence;
    public long timestamp;//时间戳
    public String sampleTag;
    public String remark;

    public StaminaSample() {
    }


    @Override
    public String toString() {
        String strRp  = "{";
        // sampleId, sequence, sampleTag and remark are not printed. The nested point prints inside
        // its own braces just before the closing brace.
        strRp += String.format("mlSecond:%d,", seconds);
        strRp += String.format("mnHeartRate:%d,", heartRate);
        strRp += String.format("mdStamina:%.2f,", stamina);
        strRp += String.format("mdAerobic:%.2f,", aerobic);
        strRp += String.format("mdAnaerobic:%.2f,", anaerobic);
        strRp += String.format("mdKcal:%.2f,", kcal);
        strRp += String.format("mdKcalMax:%.2f,", kcalMax);
        strRp += String.format("mlSecondsRecovery:%d,", recoverySeconds);
        strRp += String.format("mlRecoveryStartTime:%d,", recoveryStartTime);
        strRp += String.format("mlTimestamp:%d,", timestamp);
        strRp += String.format("mClm:%s, ", point.toString());
        strRp += "}";

        return strRp;
    }
}
