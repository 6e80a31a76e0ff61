/*
 * Time helpers: the current Unix time in whole seconds, and parsing of yyyy-MM-dd HH:mm:ss strings
 * in the device's default time zone.
 */
package com.tortavia.runmoresdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils {
    private static String TAG = "a";
    protected TimeUtils() {
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static long parseDateSeconds(String dateStr) {
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        return TimeUtils.parseDate(dateStr, df).getTime() / 1000;
    }

    /**
     * Returns null on a parse failure after printing the stack trace.
     */
    public static Date parseDate(String dateStr, SimpleDateFormat df) {
        Date date = null;
        try {
            date = df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
