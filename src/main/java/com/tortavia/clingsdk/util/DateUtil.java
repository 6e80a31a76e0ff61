/*
 * Converts between epoch timestamps, calendar boundaries and display strings, mostly in the
 * default time zone. Most methods take or return whole seconds since the epoch and multiply by
 * 1000 before building a Date; formatDateTimeMillis and formatTimeMillis take milliseconds. The
 * boundary methods share one recipe: load the time into a Calendar, zero the hour, minute and
 * second, set the day, week or year field, optionally add a month or year, and divide the millis
 * by 1000. Helpers build on each other: isSameDay, isBeforeNoon and getDayBeginNow reuse
 * getDayBeginTime, and getTimezoneOffsetWithDst adds getDstSavingSeconds to the raw offset.
 */
package com.tortavia.clingsdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Time and date conversion helper functions
 */
public abstract class DateUtil {
    private static String logTag = "a";

    protected DateUtil(){}

    /**
     * time is in seconds, like most inputs here; passing milliseconds would land far in the future
     * after the multiplication.
     */
    public static String formatDateTimeMinute(long time) {
        return formatDate(new Date(time * 1000), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US));
    }

    public static String formatDateTimeSecond(long time) {
        return formatDate(new Date(time * 1000), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US));
    }

    /**
     * Takes milliseconds, unlike the seconds-based formatters around it, and prints a two-digit
     * year.
     */
    public static String formatDateTimeMillis(long time) {
        return formatDate(new Date(time), new SimpleDateFormat("yy/MM/dd HH:mm:ss.SSS", Locale.US));
    }

    public static String formatTimeMillis(long time) {
        return formatDate(new Date(time), new SimpleDateFormat("HH:mm:ss.SSS", Locale.US));
    }

    public static String formatTimeMinute(long time) {
        return formatDate(new Date(time * 1000), new SimpleDateFormat("HH:mm", Locale.US));
    }

    public static String formatTimeSecond(long time) {
        return formatDate(new Date(time * 1000), new SimpleDateFormat("HH:mm:ss", Locale.US));
    }

    /**
     * Splits a length in seconds into hours, minutes and seconds, and shows hours only when there
     * is at least one. The sign is added once at the front: 3725 gives 1 h, 2 min, 5 s, so
     * "01:02:05", and -75 gives "-01:15".
     */
    public static String formatDuration(long time) {
        long absTime = Math.abs(time);
        long hour = 0;
        long minute = 0;
        String formatString = "";
        if (absTime >= 60 * 60) {
            hour = absTime / 3600;
            minute = (absTime - hour * 3600) / 60;
        } else if (absTime >= 60) {
            minute = absTime / 60;
        }

        // After the branches, absTime keeps only the leftover seconds; minute was already taken
        // from the full value.
        absTime %= 60;

        if (time < 0) {
            formatString = "-";
        }
        if (hour > 0) {
            formatString += "%02d:%02d:%02d";
            return String.format(Locale.US, formatString, hour, minute, absTime);
        } else {
            formatString += "%02d:%02d";
            return String.format(Locale.US, formatString, minute, absTime);
        }
    }

    public static String formatHourMinute(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time * 1000));
        return String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static long getDayBeginTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds need no reset, because a seconds value times 1000 always has zero
        // milliseconds.
        long dayBeginMillis = calendar.getTime().getTime();
        Logger.info(logTag, "getDayBeginTimeWithTime: time:%d, begin:%d", time, dayBeginMillis / 1000);
        return (dayBeginMillis / 1000);
    }


    public static long getWeekBeginSunday(long time) {
        Calendar calendar = Calendar.getInstance();
        // setFirstDayOfWeek must come before DAY_OF_WEEK is set, because the calendar resolves
        // that field within the week as configured. With a Sunday start, a Saturday moves back six
        // days to its Sunday.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return calendar.getTimeInMillis() / 1000;
    }
    public static long getWeekBeginMonday(long time) {
        Calendar calendar = Calendar.getInstance();
        // With a Monday start, a Sunday resolves to the Monday six days earlier, not to the next
        // day.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(new Date(time * 1000));

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getMonthBeginTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getPreviousMonthBegin(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The day is moved to the 1st before stepping back a month, so the result is midnight on
        // the first day of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getNextMonthBegin(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getPreviousYearBegin(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // DAY_OF_YEAR 1 moves to January 1st before the year is stepped.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getNextYearBegin(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    public static int getMonthLastDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes only the day field and wraps inside the month. Rolling day 1 back by one
        // therefore gives the month's last day, 30 for a 30-day month, without moving to the
        // previous month.
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonthOfYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        // Calendar.MONTH counts from 0, so January returns 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * time is in seconds. A time in the current month or later gives today's day number, so on the
     * 10th it gives 10. An earlier time gives the length of its own month, for example 31.
     */
    public static int getDayOfMonthClamped(long time) {
        int dayOfMonth = 0;
        long now = getCurrentMillis();
        // The current millis are turned into seconds for getMonthBeginTime, but the Calendar below
        // is set from the millisecond value directly.
        long monthStart = getMonthBeginTime(now / 1000);
        if (time >= monthStart) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(now));
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            dayOfMonth = getMonthLastDay(time);
        }
        return dayOfMonth;
    }

    /**
     * Returns today's DAY_OF_WEEK (1 for Sunday through 7 for Saturday) when time falls in the
     * current Sunday-started week, and 7 otherwise. On a Tuesday, a time from this week gives 3.
     */
    public static int getWeekdayOrSeven(long time) {
        long now = getCurrentSeconds();
        long wkSunday = DateUtil.getWeekBeginSunday(now);
        int weekend = 7;
        if (time >= wkSunday) {
            weekend = getWeekday(now);
        }
        return weekend;
    }

    public static long getYearBeginTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return (calendar.getTime().getTime() / 1000);
    }

    /**
     * Keeps the year of time and moves to December 31 at 23:59:59, the last whole second of that
     * year.
     */
    public static long getYearEndTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        return (calendar.getTime().getTime() / 1000);
    }

    public static int getWeekday(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time * 1000));
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7: Monday (2) becomes
     * 1 and Sunday (1) becomes 7.
     */
    public static int getIsoWeekday(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            return 7;
        } else {
            return (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        }
    }

    public static int getDaysBefore(long time) {
        long now = DateUtil.getCurrentSeconds();
        // Counts elapsed 24-hour spans, not calendar days, and integer division truncates toward
        // zero. So 90000 seconds ago gives 1, anything under 86400 gives 0, and future times give
        // 0 or a negative count.
        int deltaDays = (int) ((now - time) / 24 / 60 / 60);
        return deltaDays;
    }

    public static int getAgeInYears(String birthday) {
        /* age calc */
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        Date date = birthday == null ? null : parseDate(birthday, new SimpleDateFormat("yyyy-MM-dd", Locale.US));
        if (date == null) {
            return 0; // no birthdate, or one that doesn't parse: callers then take their default
        }
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int iage = 0;

        // One year is subtracted while this year's birthday is still ahead, judged by month first
        // and then by day. With a birthday on the 15th of the current month, the 14th gives
        // nowYear - year - 1 and the 15th gives nowYear - year.
        if (nowMonth - month < 0) {
            iage = nowYear - year - 1;
        } else if (nowMonth - month == 0) {
            if (nowDay - day < 0) {
                iage = nowYear - year - 1;
            } else {
                iage = nowYear - year;
            }
        } else {
            iage = nowYear - year;
        }

        return iage;
    }

    /** Whole days in the given number of seconds. */
    public static long getDayCount(long seconds) {
        return seconds / (24 * 3600);
    }

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentSeconds() {
        long now = System.currentTimeMillis();
        long nowSecond = now / 1000;
        return nowSecond;
    }

    public static boolean isSameDay(long time1, long time2) {
        return (getDayBeginTime(time1) == getDayBeginTime(time2));
    }

    public static boolean isMorningNow() {
        return isBeforeNoon(getCurrentSeconds());
    }

    public static boolean isBeforeNoon(long time) {
        // Compares against midnight plus 12 hours, so exactly noon does not count as before noon.
        return time < (getDayBeginTime(time) + 12 * 3600);
    }

    public static int[] parseBirthday(String date) {
        /* date format like: 1900-01-01 */
        int[] timeArray = new int[3];
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The calendar starts at the current moment, so a null or unparseable date yields today's
        // year, month and day instead of an error.
        Calendar readCalendar = Calendar.getInstance();
        try {
            Logger.info(logTag, "Birthday is " + date);
            if (date != null) {
                readCalendar.setTime(readFormat.parse(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeArray[0] = readCalendar.get(Calendar.YEAR);
        // The month is returned 1-based.
        timeArray[1] = readCalendar.get(Calendar.MONTH) + 1;
        timeArray[2] = readCalendar.get(Calendar.DAY_OF_MONTH);
        Logger.info(logTag, "UserBirthdayYear is " + timeArray[0]);
        Logger.info(logTag, "UserBirthdayMonth is " + timeArray[1]);
        Logger.info(logTag, "UserBirthdayDay is " + timeArray[2]);
        return timeArray;
    }

    public static long getDayBeginNow() {
        return getDayBeginTime(getCurrentSeconds());
    }

    /**
     * Same as getWeekBeginSunday on the current time, except that new Date() carries milliseconds
     * that are never reset; the division by 1000 drops them.
     */
    public static long getWeekBeginSundayNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return calendar.getTimeInMillis() / 1000;
    }


    public static int[] parseBirthdayWithMillis(String birthday) {
        int[] timeArray = new int[3];
        // hh is the 12-hour field (1 to 12), and the milliseconds follow a colon. A null or
        // unparseable value again falls back to today, and only the date part is returned.
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS",
                Locale.US);
        Calendar readCalendar = Calendar.getInstance();
        try {
            Logger.info(logTag, "Birthday is " + birthday);
            if (birthday != null) {
                readCalendar.setTime(readFormat.parse(birthday));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeArray[0] = readCalendar.get(Calendar.YEAR);
        timeArray[1] = readCalendar.get(Calendar.MONTH) + 1;
        timeArray[2] = readCalendar.get(Calendar.DAY_OF_MONTH);
        Logger.info(logTag, "UserBirthdayYear is " + timeArray[0]);
        Logger.info(logTag, "UserBirthdayMonth is " + timeArray[1]);
        Logger.info(logTag, "UserBirthdayDay is " + timeArray[2]);
        return timeArray;
    }

    public static int getTimezoneOffsetSeconds() {
        TimeZone tm = TimeZone.getDefault();
        // The raw offset leaves out daylight saving: UTC+8 gives 28800 and UTC-5 gives -18000.
        return (tm.getRawOffset() / 1000);
    }

    public static int getDstSavingSeconds() {
        int dstSavingSeconds = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DateUtil.getCurrentMillis());
        TimeZone timeZone = cal.getTimeZone();
        // Checks whether the default zone is in daylight time at this moment, not at a given
        // timestamp, and returns the zone's saving amount then, otherwise 0.
        if (timeZone.inDaylightTime(new Date())) {
            dstSavingSeconds = timeZone.getDSTSavings() / 1000;
            Logger.info(logTag, "daylight saving %d", dstSavingSeconds);
        } else {
            Logger.info(logTag, "NOT daylight saving %d", dstSavingSeconds);
        }
        return dstSavingSeconds;
    }

    public static int getTimezoneOffsetWithDst() {
        return getTimezoneOffsetSeconds() + getDstSavingSeconds();
    }

    public static int getOffsetFromUtc8() {
        int offsetSeconds = DateUtil.getTimezoneOffsetWithDst();
        // Offset relative to UTC+8 in seconds: UTC+9 gives 3600 and UTC gives -28800.
        return offsetSeconds - 8 * 3600;
    }

    public static long parseTimeToSeconds(String time) {
        /* date format like: 2017/04/02 00:00:00 */
        long millis = 0;
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                Locale.US);
        Calendar readCalendar = Calendar.getInstance();
        try {
            // Null, empty or unparseable input leaves millis at 0, so the method returns 0. The
            // string is read in the default zone.
            if (!TextUtils.isEmpty(time)) {
                readCalendar.setTime(readFormat.parse(time));
                millis = readCalendar.getTimeInMillis();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis / 1000;
    }

    public static String formatMonthDay(long timeInSeconds, String separator) {
        int month = 0;
        int day = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeInSeconds * 1000));
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        if (null == separator) {
            separator = " ";
        }
        // Month and day are not zero-padded, and a null separator becomes a space, so month 3, day
        // 7 with "/" gives "3/7".
        return String.format("%d%s%d", month, separator, day);
    }

    public static String formatDate(long time, SimpleDateFormat format) {
        // Convert to milliseconds since epoch
        Long timeInMillis = time * 1000;
        Date date = new Date(timeInMillis);
        return formatDate(date, format);
    }

    public static String formatDate(Date date, SimpleDateFormat sdfFormat) {
        Long ms = date.getTime();
        Date d = new Date(ms);
        // Output follows the formatter's own time zone, which is the default zone unless the
        // caller set another.
        return sdfFormat.format(d);
    }

    public static String formatDateWithZone(Date date, SimpleDateFormat sdfFormat, TimeZone tm) {
        Long ms = date.getTime();
        Date d = new Date(ms);
        // Formats on a clone, so the caller's formatter keeps its own time zone.
        SimpleDateFormat zoned = (SimpleDateFormat) sdfFormat.clone();
        zoned.setTimeZone(tm);
        return zoned.format(d);
    }

    public static Date parseDate(String date, SimpleDateFormat sdfFormat) {
        try {
            // A string that does not parse gives null instead of an exception.
            return sdfFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDateSlash(long time) {
        return formatDate(new Date(time * 1000), new SimpleDateFormat("yyyy/MM/dd", Locale.US));
    }

    public static String formatDateMinuteSlash(long time) {
        return formatDate(new Date(time * 1000), new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US));
    }

    public static String formatDateMinuteSpaced(long time) {
        // Takes seconds and puts " - " between the date and the minute-precision time.
        return formatDate(new Date(time * 1000), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US));
    }
}
