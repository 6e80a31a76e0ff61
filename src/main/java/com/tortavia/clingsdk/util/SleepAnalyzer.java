/*
 * Turns per-minute sleep readings into labelled sleep segments, sleep cycles, stage ratios and an
 * integer sleep score. getClassifiedSleepState groups minutes into segments and cleans them
 * through processSleepPeriods. classifySleepState then cuts those segments into cycles, merges
 * cycles that lack any state above 2, and rewrites state-3 segments in place.
 * classifySleepStateWithMinutes also attaches heart-rate and temperature averages through
 * addSportData. getSleepStateRatio and calculateSleepScore summarize the results. Segment objects
 * are shared and mutated by several steps, so running classifySleepState changes the segments that
 * a later getSleepStateRatio call reads.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SleepCycleModel;
import com.tortavia.clingsdk.model.SleepProportionModel;
import com.tortavia.clingsdk.model.SleepSegmentModel;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;

/**
 * Every method is static and keeps no state between calls, so callers can use the class without an
 * instance.
 */
public class SleepAnalyzer {
    static private final String TAG = "w";

    /**
     * Creating an instance only enables logging for TAG; the static methods do not need it.
     */
    public SleepAnalyzer(){
        Logger.enableTag(TAG);
    }

    /**
     * Adds three parts: half the health points, a cycle part worth up to 50, and a wake part worth
     * up to 10. A null profile or a null or empty cycle list contributes 0 for its part.
     */
    public static int calculateSleepScore(ArrayList<MinuteData> arrMin, ArrayList<SleepCycleModel> arrCycle, UserProfile2 userProfile2){
        Logger.info(TAG, "Bezier: getSleepScore entered.");
        int totalSleepScore = 0;
        long sleepCount = GeoUtil.getSleepDuration(arrMin);
        long wakeCount = GeoUtil.getWakeDuration(arrMin);
        int healthSleepDuration = 0;
        if(userProfile2 != null){
            // The sleep count is divided by 60 before it is passed on; the integer division drops
            // any remainder.
            healthSleepDuration = (int)HealthScoreCalculator.getSleepHealthScore(userProfile2, sleepCount / 60);
            Logger.info(TAG, "Bezier: sleep health pts: " + healthSleepDuration);
        }

        // Integer halving, so 75 health points contribute 37.
        totalSleepScore += healthSleepDuration / 2;
        Logger.info(TAG, "Bezier: target sleep score: " + totalSleepScore);

        if(arrCycle != null && arrCycle.size() > 0) {
            // Six or more cycles get the full 50. Otherwise each earlier cycle earns 10 and the
            // last cycle earns up to 10 in proportion to its length.
            if (arrCycle.size() > 5) {
                totalSleepScore += 50;
            } else {
                int cycleScore = 0;
                SleepCycleModel sleepCycle = arrCycle.get(arrCycle.size() - 1);
                long cycleLength = sleepCycle.endTime - sleepCycle.startTime;
                // a full cycle lasts 90 minutes
                if (cycleLength >= 60 * 90) {
                    cycleScore = 10;
                } else {
                    // Example: a last cycle of 2700 s scores 2700*10/5400 = 5, and with 3 cycles
                    // the sum is 5 + 2*10 = 25.
                    cycleScore = (int) (cycleLength * 10 / (60 * 90));
                }
                if (arrCycle.size() > 1) {
                    totalSleepScore += cycleScore + (arrCycle.size() - 1) * 10;
                } else {
                    totalSleepScore += cycleScore;
                }
            }
        }

        Logger.info(TAG, "Bezier: add sleep cycle score: " + totalSleepScore);

        // When sleepCount is 0 this block is skipped, which avoids dividing by zero and also skips
        // the clamp to 100.
        if(sleepCount > 0) {
            // The wake share is an integer percent of the sleep count. For example, 60 against 400
            // gives 15.
            int wakePer = (int) (wakeCount * 100 / sleepCount);
            int wakeScore = 10;
            // Below 30 percent the score scales linearly, so 15 percent gives 15*10/30 = 5. At 30
            // percent or more it stays 10.
            if (wakePer < 30) {
                wakeScore = wakePer * 10 / 30;
            }

            totalSleepScore += wakeScore;
            if (totalSleepScore > 100) {
                totalSleepScore = 100;
            }
        }

        Logger.info(TAG, "Bezier: total sleep score: " + totalSleepScore);
        return totalSleepScore;
    }

    /**
     * to generate the sleep's states period
     */
    public static ArrayList<SleepSegmentModel> getClassifiedSleepState(ArrayList<MinuteData> arrMinData){
        // Enables the tag here too, so this static path logs even when no instance has been
        // created.
        Logger.enableTag(TAG);
        Logger.info(TAG,"Bezier: getClassfiedSleepState entered.");

        // Group sleep period
        ArrayList<SleepSegmentModel> arrSleepEx = getSleepPeriodByMinData(arrMinData);
        // May return null when arrMinData is null or empty, because each processing step passes
        // null through.
        return processSleepPeriods(arrSleepEx);
    }

    /**
     * Starts a cycle at the middle of each segment with state 2 or below. The cycle ends at a
     * later local-minimum segment that lies at least 5400 s (3600 * 1.5) away, or at the list's
     * tail. Cycles are then filtered and state-3 segments re-labelled by age. Returns null when no
     * cycle survives.
     */
    public static ArrayList<SleepCycleModel> classifySleepState(ArrayList<SleepSegmentModel> arrSleepEx, int userAge){
        Logger.info(TAG,"Bezier: classfySleepState entered, user age: " + userAge);
        int cycleIdx = 0;
        ArrayList<SleepCycleModel> arrSleep = null;
        if(arrSleepEx != null && arrSleepEx.size() > 0) {
            for (int i = 0; i < arrSleepEx.size(); i++) {
                SleepSegmentModel sleepModel = arrSleepEx.get(i);
                if(sleepModel.state <= 2){
                    SleepCycleModel cycleModel = new SleepCycleModel();
                    cycleModel.cycleIndex = cycleIdx;
                    cycleModel.startTime = (sleepModel.getMiddleTime());

                    // Turns true once a segment with state above 2 has been passed. Only after
                    // that point can a low segment end the cycle.
                    boolean tabTabStart = false;
                    for (int j = i+1; j < arrSleepEx.size(); j++) {
                        SleepSegmentModel sleepModelKid = arrSleepEx.get(j);

                        if (tabTabStart == false) {
                            if (sleepModelKid.state <= 2) continue;
                            else tabTabStart = true;
                        }

                        if(tabTabStart == true) {
                            if (sleepModelKid.state <= 2) {
                                // Requires j < size-2 so that arrSleepEx.get(j + 1) is always in
                                // range, and the cycle to span at least 90 minutes between segment
                                // middles.
                                if (sleepModelKid.getMiddleTime() - sleepModel.getMiddleTime() >= 3600 * 1.5 && j < arrSleepEx.size() - 2) {
                                    SleepSegmentModel nextSleepModelKid = arrSleepEx.get(j + 1);
                                    SleepSegmentModel previousSleepModelKid = arrSleepEx.get(j - 1);
                                    // The ending segment must be a dip: both neighbours carry a
                                    // higher state than it.
                                    if (nextSleepModelKid.state > sleepModelKid.state && previousSleepModelKid.state > sleepModelKid.state) {
                                        cycleModel.endTime = sleepModelKid.getMiddleTime();
                                        // Breaking skips the i = j step, so i stays at j-1. The
                                        // outer i++ then makes the ending segment the start
                                        // candidate of the next cycle.
                                        break;
                                    }
                                }
                            }
                        }
                        // the outer scan resumes after the last segment fully examined here
                        i = j;
                    }
                    // set the cycle's end time as array's tail, when the scan reached one of the last 2 elements.
                    if(i >= arrSleepEx.size()-2)
                        cycleModel.endTime = arrSleepEx.get(arrSleepEx.size()-1).startTime;

                    //discard all the cycles before 20140101.
                    if(cycleModel.endTime > 1388505600 && cycleModel.endTime  > cycleModel.startTime) {
                        // A scan that never breaks leaves i at size-1 and ends at the last
                        // segment's start. A cycle started on the last segment therefore ends
                        // before its own start and is dropped by the check above.
                        if(arrSleep == null)
                            arrSleep = new ArrayList<SleepCycleModel>();

                        arrSleep.add(cycleModel);
                        cycleIdx++;
                        Logger.info(TAG,"Bezier: " + cycleModel.toString());
                    }
                }
            }
        }

        // Cycles must be merged before adjustCycleStates. Its age threshold counts the merged
        // cycles by position.
        ArrayList<SleepCycleModel> arrSleepValid = filterValidCycles(arrSleep, arrSleepEx);
        // Mutates the segments in arrSleepEx in place; the caller's list sees the new states.
        adjustCycleStates(arrSleepEx, arrSleepValid, userAge);
        return arrSleepValid;
    }

    public static ArrayList<SleepCycleModel> classifySleepStateWithMinutes(ArrayList<SleepSegmentModel> arrSleepEx, int userAge, ArrayList<MinuteData> arrMinData){
        // addSportData accepts a null cycle list, so a classification that produced no cycles
        // passes through unchanged.
        ArrayList<SleepCycleModel> arrCycleFinal = classifySleepState(arrSleepEx,userAge);
        addSportData(arrCycleFinal,arrMinData);
        return arrCycleFinal;
    }

    /**
     * For each cycle, averages readings separately over the minutes in state 2 and state 3 inside
     * [startTime, endTime). It writes the higher group average to the max fields and the lower one
     * to the plain fields. This runs in cycles × minutes time.
     */
    public static void addSportData(ArrayList<SleepCycleModel> arrCycleFinal, ArrayList<MinuteData> arrMinData)
    {
        if(arrCycleFinal != null && arrCycleFinal.size() > 0 && arrMinData != null && arrMinData.size() > 0){
            for(int cycleIdx = 0; cycleIdx < arrCycleFinal.size(); cycleIdx++){
                SleepCycleModel cycleModel = arrCycleFinal.get(cycleIdx);
                int heartAdd1 = 0;
                int heartCount1 = 0;
                int heartAdd2 = 0;
                int heartCount2 = 0;
                float bodyTempAdd1 = 0;
                float skinTempAdd1 = 0;
                float bodyTempAdd2 = 0;
                float skinTempAdd2 = 0;
                int sensorCount1 = 0;
                int sensorCount2 = 0;
                for(int minuteIdx = 0; minuteIdx<arrMinData.size(); minuteIdx++){
                    MinuteData minuteData = arrMinData.get(minuteIdx);
                    // The end bound is exclusive, so a minute stamped exactly at a cycle's end
                    // counts toward the next cycle.
                    if(minuteData.timeStamp >= cycleModel.startTime && minuteData.timeStamp < cycleModel.endTime){
                        if(minuteData.sleepState == 2) {
                            // Heart rates of 40 or less are left out of both the sum and the
                            // count.
                            if(minuteData.heartRate > 40) {
                                heartCount1++;
                                heartAdd1 += minuteData.heartRate;
                            }
                            // Skin temperature is summed only when the body temperature passes
                            // this same check, so both averages share sensorCount.
                            if(minuteData.bodyTemp > 20) {
                                bodyTempAdd1 += minuteData.bodyTemp;
                                skinTempAdd1 += minuteData.skinTemperature;
                                sensorCount1++;
                            }
                        }else if(minuteData.sleepState == 3) {
                            if(minuteData.heartRate > 40) {
                                heartCount2++;
                                heartAdd2 += minuteData.heartRate;
                            }
                            if(minuteData.bodyTemp > 20) {
                                bodyTempAdd2 += minuteData.bodyTemp;
                                skinTempAdd2 += minuteData.skinTemperature;
                                sensorCount2++;
                            }
                        }
                    }
                }
                float bodyTemp1 = 0, skinTemp1 = 0, bodyTemp2 = 0, skinTemp2 = 0;
                int heartRate1 = 0, heartRate2 = 0;
                // A group with no counted minutes keeps 0, which then always lands in the lower
                // field. Heart-rate averages use integer division.
                if(heartCount1>0)
                    heartRate1 = heartAdd1/heartCount1;
                if(sensorCount1>0){
                    bodyTemp1 = bodyTempAdd1/sensorCount1;
                    skinTemp1 = skinTempAdd1/sensorCount1;
                }
                if(heartCount2>0)
                    heartRate2 = heartAdd2/heartCount2;
                if(sensorCount2>0){
                    bodyTemp2 = bodyTempAdd2/sensorCount2;
                    skinTemp2 = skinTempAdd2/sensorCount2;
                }

                // Example: a state-2 average of 62 and a state-3 average of 55 give maxHeartRate
                // 62 and heartRate 55.
                if(heartRate1 > heartRate2){
                    cycleModel.maxHeartRate = heartRate1;
                    cycleModel.heartRate = heartRate2;
                }else {
                    cycleModel.maxHeartRate = heartRate2;
                    cycleModel.heartRate = heartRate1;
                }

                // Skin temperatures are not compared themselves; they follow whichever group had
                // the higher body temperature.
                if(bodyTemp1 > bodyTemp2){
                    cycleModel.maxBodyTemp = bodyTemp1;
                    cycleModel.maxBodySkinTemperature = skinTemp1;
                    cycleModel.bodyTemp = bodyTemp2;
                    cycleModel.minBodySkinTemperature = skinTemp2;
                }else {
                    cycleModel.maxBodyTemp = bodyTemp2;
                    cycleModel.maxBodySkinTemperature = skinTemp2;
                    cycleModel.bodyTemp = bodyTemp1;
                    cycleModel.minBodySkinTemperature = skinTemp1;
                }
                Logger.info(TAG, "Bezier: (add sport) " + cycleModel.toString());
            }
        }
    }

    /**
     * re-edit the state of 3 for array data
     */
    private static void adjustCycleStates(ArrayList<SleepSegmentModel> arrSleepEx, ArrayList<SleepCycleModel> arrCycle, int userAge){
        // Walks the cycles in order and uses the position i+1 as the cycle number for the age
        // threshold.
        if(arrCycle != null && arrCycle.size() > 0 && arrSleepEx != null && arrSleepEx.size() > 0){
            for(int i = 0; i < arrCycle.size(); i++){
                long lPrevLen = 0;
                SleepSegmentModel smTemp = null;
                SleepCycleModel cycle = arrCycle.get(i);
                for(int k = 0; k < arrSleepEx.size(); k++){
                    SleepSegmentModel seg = arrSleepEx.get(k);
                    // Both bounds are strict, so a segment touching a cycle edge is never
                    // re-labelled for that cycle.
                    if(seg.startTime > cycle.startTime && seg.endTime < cycle.endTime) {
                        // Every state-3 segment inside the cycle first becomes 4.
                        if(seg.state == 3){
                            seg.state = 4;
                            // From the threshold cycle on (the 5th for age 30 or under, the 4th up
                            // to 60, the 3rd beyond), no segment is restored, so all of them stay
                            // 4.
                            if(isValidCycleCount(i+1,userAge)){
                                continue;
                            }
                            long lLen = seg.getDuration();
                            // The strict comparison keeps the first of equally long segments.
                            if(lPrevLen < lLen){
                                smTemp = seg;
                                lPrevLen = lLen;
                            }
                        }
                    }
                }
                // In cycles before the threshold, only the longest former state-3 segment gets
                // state 3 back.
                if(smTemp != null)
                    smTemp.state = 3;
            }
        }
    }

    /**
     * Example: age 45 with count 4 returns true, and with count 3 it returns false.
     */
    public static boolean isValidCycleCount(int count, int userAge){
        if(userAge <= 30){
            if(count >= 5)
                return true;
            else
                return false;
        }else if(userAge <= 60){
            if(count >= 4)
                return true;
            else
                return false;
        }else {
            if(count >= 3)
                return true;
            else
                return false;
        }
    }

    /**
     * get ratio of all kinds sleep stage
     */
    public static SleepProportionModel getSleepStateRatio(ArrayList<SleepSegmentModel> arrPeriod){
        SleepProportionModel retProp = null;
        if(arrPeriod != null && arrPeriod.size() > 0){
            float fPast = 0;
            float fAwake = 0;
            float fLight = 0;
            float fMid = 0;
            float fDeep = 0;

            for(int i = 0; i < arrPeriod.size(); i++){
                SleepSegmentModel sleepModel = arrPeriod.get(i);
                // The first or last segment is skipped when its state is below 2. This covers the
                // -1 sentinels added by addBoundarySentinels and awake edges.
                if((i == 0 || i == arrPeriod.size()-1) && sleepModel.state < 2) continue;
                long lDur = sleepModel.getDuration();
                // States above 3 (the 4 set by adjustCycleStates) count as mid, 3 as deep, 2 as
                // light, and anything lower inside the list as awake.
                if(sleepModel.state > 3)
                    fMid += lDur;
                else if(sleepModel.state == 3)
                    fDeep += lDur;
                else if (sleepModel.state == 2)
                    fLight += lDur;
                else
                    fAwake += lDur;
                fPast += lDur;
            }

            // Returns null when the list is null or empty or the counted durations sum to 0.
            // Example: 3600 light, 1800 deep and 600 mid give 0.6, 0.3 and 0.1.
            if(fPast > 0){
                retProp = new SleepProportionModel();
                retProp.awakeRatio = fAwake / fPast;
                retProp.lightRatio = fLight / fPast;
                retProp.midRatio = fMid / fPast;
                retProp.deepRatio = fDeep / fPast;
            }
        }
        return retProp;
    }

    /**
     * Keeps a cycle when some segment lies fully inside it with state above 2. The first cycle is
     * always kept. Any other cycle is folded into the last kept one by extending its endTime.
     * Returns null on null or empty input.
     */
    private static ArrayList<SleepCycleModel> filterValidCycles(ArrayList<SleepCycleModel> arrCycles, ArrayList<SleepSegmentModel> arrPeriods){
        ArrayList<SleepCycleModel> ret = null;
        if(arrCycles != null && arrCycles.size() > 0 && arrPeriods != null && arrPeriods.size() > 0){
            SleepCycleModel cyclePre = null;
            for(SleepCycleModel scmCur : arrCycles){
                Logger.info(TAG,"Bezier: check cycle: " + scmCur.toString());
                boolean midDeepFound = false;
                for(SleepSegmentModel sm : arrPeriods){
                    if(sm.startTime >= scmCur.startTime  && sm.endTime <= scmCur.endTime ){
                        if(sm.state > 2){
                            midDeepFound = true;
                            break;
                        }
                    }
                }
                if(midDeepFound || cyclePre == null){
                    if(ret == null)
                        ret = new ArrayList<SleepCycleModel>();
                    ret.add(scmCur);
                    cyclePre = scmCur;
                } else if(cyclePre != null){
                    // Mutates the kept cycle object itself, so the merged span also appears in the
                    // input list.
                    cyclePre.endTime = scmCur.endTime;
                }
            }
        }
        return ret;
    }

    /**
     *  Combining the minute's data to several periods whose sleep data is the same kind.
     */
    private static ArrayList<SleepSegmentModel> getSleepPeriodByMinData(ArrayList<MinuteData> arrData){
        Logger.info(TAG,"Bezier: getSleepPeriodByMinData entered.");

        ArrayList<SleepSegmentModel> arrPeriod = null;
        if(arrData != null && arrData.size() > 0) {
            // There is no increment here. The inner loop advances i and leaves it on the first
            // minute that does not match, which starts the next segment.
            for (int i = 0; i < arrData.size(); ) {
                MinuteData minuteData = arrData.get(i);
                long lStart = minuteData.timeStamp;
                long lEnd = lStart;
                int iState = minuteData.sleepState;
                for (i = i + 1; i < arrData.size(); i++) {
                    MinuteData minuteDataNext = arrData.get(i);
                    // States 0 and 1 are treated as one group, so a run 0,1,0 becomes one segment
                    // labelled with the first minute's state.
                    if (minuteDataNext.sleepState == iState || (iState <= 1 && iState >= 0
                            && minuteDataNext.sleepState <= 1 && minuteDataNext.sleepState >= 0)) {
                        // The end is the last matching minute's timestamp, so a single-minute
                        // segment has startTime equal to endTime.
                        lEnd = minuteDataNext.timeStamp;
                    } else {
                        break;
                    }
                }

                if(arrPeriod == null){
                    arrPeriod = new ArrayList<SleepSegmentModel>();
                }
                //! add the item into the array list.
                SleepSegmentModel smPeriod = new SleepSegmentModel(lStart,lEnd,iState);
                arrPeriod.add(smPeriod);
                Logger.info(TAG,"Bezier: " + smPeriod.toString());
            }
        }
        return arrPeriod;
    }

    // merges periods of 5 minutes or less into the previous one
    private static ArrayList<SleepSegmentModel> mergeShortPeriods(ArrayList<SleepSegmentModel> arrPrds){
        // A short first segment is kept because there is no previous segment. Consecutive short
        // segments all fold into the same previous one, and their own states are lost.
        ArrayList<SleepSegmentModel> arrSleepPeriodAfterProcess = null;
        if(arrPrds != null && arrPrds.size() > 0){
            SleepSegmentModel smPrevious = null;
            for(int i = 0; i < arrPrds.size(); i++){
                SleepSegmentModel sleepModel = arrPrds.get(i);
                if(sleepModel.getDuration() <= 300 && smPrevious != null) {
                    smPrevious.endTime = sleepModel.endTime;
                    continue;
                }else {
                    if (arrSleepPeriodAfterProcess == null) {
                        arrSleepPeriodAfterProcess = new ArrayList<SleepSegmentModel>();
                    }
                    arrSleepPeriodAfterProcess.add(sleepModel);
                    smPrevious = sleepModel;
                }
            }
        }
        return arrSleepPeriodAfterProcess;
    }

    // if some none-sleep states > 2 hours, then clear the previous data when it spans under 4 hours, else stop here.
    private static ArrayList<SleepSegmentModel> removeLongWakeSegments(ArrayList<SleepSegmentModel> arrPrds){
       // Drops every wake segment (state below 2) longer than 7200 s. A long wake before any kept
       // segment is skipped. Later, if the kept span is under 14400 s, the kept segments are
       // cleared and collection restarts; otherwise processing stops and only the earlier block is
       // returned.
       ArrayList<SleepSegmentModel> arrSleepPeriodAfterProcess = null;
        if(arrPrds != null && arrPrds.size() > 0){
            for(int i = 0; i < arrPrds.size(); i++){
                SleepSegmentModel smCurrent = arrPrds.get(i);
                Logger.info(TAG,"smCurrent is "+smCurrent.toString());
                if((smCurrent.state < 2) && (smCurrent.getDuration() > 7200)) {
                    if(arrSleepPeriodAfterProcess != null) {
                        int iCurrentLen = arrSleepPeriodAfterProcess.size();
                        // getSpanLength returns 0 for a single kept segment, so one lone segment
                        // is always cleared.
                        long lSpanLength = getSpanLength(arrSleepPeriodAfterProcess);
                        if ((iCurrentLen > 0) && (lSpanLength < 14400)) {
                            arrSleepPeriodAfterProcess.clear();
                            Logger.info(TAG,"clear is entered ");
                        }else{
                            // Example: kept segments spanning 5 hours followed by a 2.5-hour wake
                            // end here, and everything after that wake is ignored.
                            break;
                        }
                    }
                }else{
                    if (arrSleepPeriodAfterProcess == null) {
                        arrSleepPeriodAfterProcess = new ArrayList<SleepSegmentModel>();
                    }
                    arrSleepPeriodAfterProcess.add(smCurrent);
                }
                if(arrSleepPeriodAfterProcess != null)
                    Logger.info(TAG,"arrlstFiltered.size is "+arrSleepPeriodAfterProcess.size());
            }
        }
        return arrSleepPeriodAfterProcess;
    }

    private static long getSpanLength(ArrayList<SleepSegmentModel> arr){
        long ret = 0;
        // Lists with fewer than two segments return 0 rather than the duration of their one
        // segment.
        if(arr != null && arr.size() > 1){
            SleepSegmentModel smStart = arr.get(0);
            SleepSegmentModel smEnd = arr.get(arr.size()-1);
            ret = smEnd.endTime - smStart.startTime;
        }
        return ret;
    }

    /**
     * Modifies the list in place and only when it holds more than 2 segments. The end checks use
     * state > -1, so running it twice does not stack sentinels.
     */
    private static void addBoundarySentinels(ArrayList<SleepSegmentModel> arr){
        if(arr != null && arr.size() > 2){
            SleepSegmentModel smTemp = arr.get(0);
            if(smTemp != null && smTemp.state > -1){
                smTemp = new SleepSegmentModel();
                // The leading sentinel covers 1200 s before the first segment and ends 60 s before
                // it (startTime + 1140).
                smTemp.startTime = arr.get(0).startTime - 20*60;
                smTemp.endTime = smTemp.startTime + 20*60-60;
                smTemp.state = -1;
                arr.add(0, smTemp);
            }
            smTemp = arr.get(arr.size()-1);
            if(smTemp != null && smTemp.state > -1){
                smTemp = new SleepSegmentModel();
                // The trailing sentinel starts 60 s after the last segment ends and lasts 1140 s,
                // mirroring the leading one.
                smTemp.startTime = arr.get(arr.size()-1).endTime + 60;
                smTemp.endTime = smTemp.startTime + 20*60-60;
                smTemp.state = -1;
                arr.add(smTemp);
            }
        }
    }

    /**
     * Fuses neighbours with equal states. Such neighbours appear after mergeShortPeriods absorbs
     * the short segments that separated them.
     */
    private static ArrayList<SleepSegmentModel> mergeCycleBySleepState(ArrayList<SleepSegmentModel> arrPeriods){
        ArrayList<SleepSegmentModel> ret = null;
        if(arrPeriods != null && arrPeriods.size() > 0){
            SleepSegmentModel smPre = null;
            for(int i = 0; i < arrPeriods.size(); i++){
                SleepSegmentModel smCur = arrPeriods.get(i);
                // Extends the previous segment's endTime in place, so the input segment objects
                // change as well as the returned list.
                if(smPre != null && smPre.state == smCur.state){
                    smPre.endTime = smCur.endTime;
                    smCur.state = smPre.state;
                }else {
                    if (ret == null) {
                        ret = new ArrayList<SleepSegmentModel>();
                    }
                    Logger.info(TAG,"Bezier: mergeCycleBySleepState: " + smCur.toString());
                    ret.add(smCur);
                    smPre = smCur;
                }
            }
        }
        return ret;
    }

    private static ArrayList<SleepSegmentModel> processSleepPeriods(ArrayList<SleepSegmentModel> arrSleep){
        // Long wakes are removed first, so their time is never absorbed by mergeShortPeriods.
        // Sentinels are added last, so no merge step can fold them in. A null at any step passes
        // through to the end.
        ArrayList<SleepSegmentModel> arrProcessSleep = removeLongWakeSegments(arrSleep);
        arrProcessSleep = mergeShortPeriods(arrProcessSleep);
        arrProcessSleep = mergeCycleBySleepState(arrProcessSleep);
        addBoundarySentinels(arrProcessSleep);
        return arrProcessSleep;
    }
}
