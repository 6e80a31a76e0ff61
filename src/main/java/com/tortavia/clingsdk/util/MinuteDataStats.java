/*
 * Turns a list of per-minute MinuteData records into totals and averages. Each record stands for
 * one minute, so the count methods add 60 seconds per matching record, while the sum methods add a
 * field of the matching records. Every method returns 0 for a null or empty list and reads the
 * list once without changing it. Minutes are banded by runSteps + walkSteps: above 0 is active,
 * above 42 is high, and 0 or less is inactive.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.MinuteData;

import java.util.ArrayList;
import java.util.Iterator;

public class MinuteDataStats {

    /**
     * Three minutes with 0, 10 and 50 steps give 120 here and 60 from countHighActiveSeconds.
     */
    public static long countActiveSeconds(ArrayList<MinuteData> aryData) {
        long result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps > 0) {
                    result += 60;
                }
            }
        }

        return result;
    }

    public static long countHighActiveSeconds(ArrayList<MinuteData> aryData) {
        long result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps > 42) {
                    result += 60;
                }
            }
        }

        return result;
    }

    /**
     * Counts only minutes whose sleepState is exactly 2. countType3Seconds does the same for 3,
     * and countStatusAboveOneSeconds counts every state above 1, so its result is at least the sum
     * of the other two.
     */
    public static long countType2Seconds(ArrayList<MinuteData> aryData) {
        long result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.sleepState == 2) {
                    result += 60;
                }
            }
        }

        return result;
    }

    public static long countType3Seconds(ArrayList<MinuteData> aryData) {
        long result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.sleepState == 3) {
                    result += 60;
                }
            }
        }

        return result;
    }

    public static long countStatusAboveOneSeconds(ArrayList<MinuteData> aryData) {
        long result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.sleepState > 1) {
                    result += 60;
                }
            }
        }

        return result;
    }

    /**
     * Readings of 40 or below are left out of both sum and count, and the integer division
     * truncates: 0, 60 and 75 give 135 / 2 = 67. With no reading above 40 the total stays 0, so 0
     * comes back.
     */
    public static int averageHeartRateAbove40(ArrayList<MinuteData> aryData) {
        int result = 0;

        if (aryData != null && aryData.size() > 0) {
            int totalValue = 0;
            int count = 0;
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.heartRate > 40) {
                    totalValue += data.heartRate;
                    count++;
                }
            }

            if (count > 0) {
                result = totalValue / count;
            } else {
                result = totalValue;
            }
        }

        return result;
    }

    /**
     * Averages skinTemperature in float over readings above 20 only: 19.5, 31 and 33 give 32.0,
     * and a list with no such reading gives 0.
     */
    public static float averageValueAbove20(ArrayList<MinuteData> aryData) {
        float result = 0;

        if (aryData != null && aryData.size() > 0) {
            int count = 0;
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.skinTemperature > 20) {
                    result += data.skinTemperature;
                    count++;
                }
            }

            if (count > 0) {
                result /= count;
            }
        }

        return result;
    }

    /**
     * Adds each active minute's distance field, not its step count; sumStepsHigh does the same for
     * minutes above 42 steps.
     */
    public static int sumStepsActive(ArrayList<MinuteData> aryData) {
        int result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps > 0) {
                    result += data.distance;
                }
            }
        }

        return result;
    }

    public static int sumStepsHigh(ArrayList<MinuteData> aryData) {
        int result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps > 42) {
                    result += data.distance;
                }
            }
        }

        return result;
    }

    /**
     * count + calories of every minute is summed in a double and truncated toward zero by the
     * final int cast, so any fraction is dropped only once, at the end.
     */
    public static int sumIntensity(ArrayList<MinuteData> aryData) {
        double result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                result += data.count + data.calories;
            }
        }

        return (int) result;
    }

    public static int sumIntensityActive(ArrayList<MinuteData> aryData) {
        double result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps > 0) {
                    result += data.count + data.calories;
                }
            }
        }

        return (int) result;
    }

    /**
     * The test is the exact complement of the active one, so the active and inactive sums split
     * every minute between them. When values carry fractions, their truncated results can fall
     * short of sumIntensity: 1.5 and 1.5 give 1 + 1 here, against 3 overall.
     */
    public static int sumIntensityInactive(ArrayList<MinuteData> aryData) {
        double result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps <= 0) {
                    result += data.count + data.calories;
                }
            }
        }

        return (int) result;
    }

    public static int sumIntensityHigh(ArrayList<MinuteData> aryData) {
        double result = 0;

        if (aryData != null && aryData.size() > 0) {
            for (Iterator<MinuteData> it = aryData.iterator(); it.hasNext();) {
                MinuteData data = it.next();

                if (data.runSteps + data.walkSteps > 42) {
                    result += data.count + data.calories;
                }
            }
        }

        return (int) result;
    }
}
