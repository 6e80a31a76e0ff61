/*
 * Derives a night's sleep figures, in seconds, from per-minute data around a given time.
 * getSleepMinuteData fetches the minutes in a window around the start of anchorAt's day.
 * getFallAsleepTime and getWakeUpTime classify those minutes into segments with SleepAnalyzer and
 * pick segment start times. The duration methods combine the two times with each other, with the
 * awake minutes counted by getAwakeDuration, or with the day summary. Every method recomputes its
 * inputs from scratch, and 0 stands for no result throughout.
 */
package com.tortavia.cling.util;

import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SleepCycleModel;
import com.tortavia.clingsdk.model.SleepSegmentModel;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.SleepAnalyzer;

import java.util.ArrayList;

public abstract class SleepStats extends SleepAnalyzer {

    private static String logTag = "q";

    /**
     * The private constructor on an abstract class leaves only the static methods usable.
     */
    private SleepStats() {}

    public static ArrayList<MinuteData> getSleepMinuteData(long anchorAt) {
        long beginTs = TimeUtils.getDayBeginTime(anchorAt);
        // The window spans 43200 seconds (12 hours) on either side of the day start.
        long startGetTs = beginTs - 43200L;
        long stopGetTs = beginTs + 43200L;
        // The two calls differ only in the boolean flag and give the start and end of the range
        // whose minutes are fetched.
        long sleepTs = ClingCommonUtil.clampTimeRange(startGetTs, stopGetTs, true, 0);
        long wakeupTs = ClingCommonUtil.clampTimeRange(startGetTs, stopGetTs, false, 0);

        ArrayList<MinuteData> alidatelist = null;

        // Both ends must exceed a fixed lower bound; otherwise nothing is fetched and the result
        // is null.
        if (sleepTs > 1388505600L && wakeupTs > 1388505600L)
            alidatelist = ClingCommonUtil.getMinuteDataRange(sleepTs, wakeupTs);

        int size = (alidatelist != null) ? alidatelist.size() : 0;
        LogUtil.debug(logTag, "sleep time:(%s, %s), size: %d", TimeUtils.formatDateTimeSecond(sleepTs), TimeUtils.formatDateTimeSecond(wakeupTs), size);

        return alidatelist;
    }

    public static long getFallAsleepTime(long anchorAt) {
        long ftfTotal = 0;

        ArrayList<MinuteData>  alidatelist = getSleepMinuteData(anchorAt);
        ArrayList<SleepSegmentModel> sleepstagearray = SleepAnalyzer.getClassifiedSleepState(alidatelist);
        if (sleepstagearray != null && sleepstagearray.size() > 0) {
            long startlambda = sleepstagearray.get(0).startTime;
            long stoplambda = sleepstagearray.get(sleepstagearray.size() - 1).endTime;
            if (stoplambda - startlambda > 0 ) {
                int nstate = 0;
                boolean isFallasleep = false;
                for (int ii = 0; ii < sleepstagearray.size(); ++ii) {
                    SleepSegmentModel stagemodel = sleepstagearray.get(ii);
                    nstate = stagemodel.state;
                    // Only the first segment with a state above 1 counts, and later ones leave the
                    // value alone. States 1, 1, 3, 2 give the third segment's start.
                    if (nstate>1 && !isFallasleep) {
                        ftfTotal = stagemodel.startTime;
                        isFallasleep = true;
                    }
                }
            }
        }

        return ftfTotal;
    }

    public static long getWakeUpTime(long anchorAt) {
        long wakeUpTime = 0;
        int wakeupstate = 1;
        int centralWakeupIdx = -1;

        ArrayList<MinuteData>  alidatelist = getSleepMinuteData(anchorAt);
        ArrayList<SleepSegmentModel> sleepstagearray = SleepAnalyzer.getClassifiedSleepState(alidatelist);
        if (sleepstagearray != null && sleepstagearray.size() > 0) {
            long startlambda = sleepstagearray.get(0).startTime;
            long stoplambda = sleepstagearray.get(sleepstagearray.size() - 1).endTime;
            if (stoplambda - startlambda > 0 ) {
                for (int ii = 0; ii < sleepstagearray.size(); ++ii) {
                    SleepSegmentModel stagemodel = sleepstagearray.get(ii);
                    int nstate = stagemodel.state;
                    // Keeps the last segment whose state is 1 or below. States 1, 3, 2, 1, 3 give
                    // index 3.
                    if (nstate <= wakeupstate) {
                        centralWakeupIdx = ii;
                    }
                }
            }
            // An index of 0 or 1, or no such segment at all, yields 0, so a wake-up is only
            // reported from the third segment on.
            if (centralWakeupIdx > 1 && centralWakeupIdx < sleepstagearray.size()) {
                wakeUpTime = sleepstagearray.get(centralWakeupIdx).startTime;
            }

        }

        return wakeUpTime;
    }

    public static long getSleepDuration(long anchorAt) {
        long fallAsleepTime = getFallAsleepTime(anchorAt);
        long wakeUpTime = getWakeUpTime(anchorAt);
        long totalDuration = 0;
        if (wakeUpTime > 0 && fallAsleepTime > 0) {
            totalDuration = wakeUpTime - fallAsleepTime;
            // Example: falling asleep at t and waking at t + 28800 gives 28800, while a gap that
            // is not positive, or one of a full day or more, gives 0.
            totalDuration = ((totalDuration > 0) && (totalDuration < 86400L)) ? totalDuration : 0;
        }

        return totalDuration;
    }

    public static long getActualSleepDuration(long anchorAt) {
        long sleepDur = getSleepDuration(anchorAt);
        long awakeDur = getAwakeDuration(anchorAt);

        if (sleepDur > 0 && awakeDur > 0) {
            // Awake time at or above the sleep span gives 0.
            sleepDur = awakeDur < sleepDur ? sleepDur - awakeDur : 0;
        } else
            sleepDur = 0;

        return sleepDur;
    }

    public static long getAwakeDuration(long anchorAt) {
        long fallAsleepTs = getFallAsleepTime(anchorAt);
        long wakeUpTs = getWakeUpTime(anchorAt);
        long duration = 0;
        long sleepDur = getSleepDuration(anchorAt);
        // Without a fall-asleep time, nothing is fetched and the awake total stays 0.
        ArrayList<MinuteData>  alidatelist = (fallAsleepTs > 0) ? ClingCommonUtil.getMinuteDataRange(fallAsleepTs, wakeUpTs) : null;

        if (alidatelist != null && alidatelist.size() > 0) {
            for(MinuteData chunk : alidatelist)
            {
                // one minute per entry with sleep state >= 2
                if(chunk.getSleepState() >= 2)
                    duration += 60;
            }
        }

        return duration;
    }


    /**
     * The daily summary's sleepTotal minus awake duration, limited to (0, 86400). Otherwise 0.
     */
    public static long getSleepWithoutAwake(long anchorAt) {
        long awakeDur = getAwakeDuration(anchorAt);
        long noAwakeDur = 0;
        long sleepTime = ClingCommonUtil.getDaySummary(anchorAt).sleepTotal;

        // Example: a sleepTotal of 27000 with 1800 awake gives 25200, while no awake minutes at
        // all gives 0 rather than sleepTotal.
        if (sleepTime > 0 && awakeDur > 0) {
            noAwakeDur = sleepTime > awakeDur ? sleepTime - awakeDur : 0;
            noAwakeDur = ((noAwakeDur > 0) && (noAwakeDur < 86400L)) ? noAwakeDur : 0;
        }

        return noAwakeDur;
    }

    public static int getSleepEventCount(long anchorAt) {

        int sleepCycles = 0;
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        // Age falls back to 0 when no profile is cached. The same minute list feeds both the
        // segment classification and the cycle step.
        int userAge = (userProfile != null) ? userProfile.age : 0;
        ArrayList<MinuteData>  alidatelist = getSleepMinuteData(anchorAt);
        ArrayList<SleepCycleModel>  detailedSleepCycles = SleepAnalyzer.classifySleepStateWithMinutes(SleepAnalyzer.getClassifiedSleepState(alidatelist), userAge, alidatelist);
        sleepCycles = (detailedSleepCycles != null && detailedSleepCycles.size() > 0) ? detailedSleepCycles.size() : 0;

        return sleepCycles;
    }

}
