/*
 * Sorts MinuteData records by ascending timeStamp through the raw Comparator interface, whose
 * compare casts both arguments.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.MinuteData;

import java.util.Comparator;

public class MinuteDataTimeComparator implements Comparator {

    /**
     * Returns only -1, 0 or 1, so large timestamp gaps cannot overflow as a subtraction could.
     */
    public int compareByTime(MinuteData one,
                             MinuteData two) {
        int result = 0;

        if (one.timeStamp > two.timeStamp) {
            // Time stamp of one is greater than the timestamp of two:
            result = 1;
        } else if (one.timeStamp < two.timeStamp) {
            result = -1;
        }

        return result;
    }

    @Override
    public int compare(Object lhs,
                       Object rhs) {
        return compareByTime((MinuteData) lhs, (MinuteData) rhs);
    }
}
