package com.tortavia.cling.util;

/**
 * The time helpers under the name some screens use: the same calls as TimeUtils.
 */
public final class TimeUtil extends TimeUtils {

    private TimeUtil() {}
}
