/*
 * Date, time and duration helpers built on DateUtil, with times in seconds unless a name says
 * Millis. Most members are one-line aliases forwarding to a DateUtil method, so several names give
 * the same value. The rest convert seconds to Calendar or Date by multiplying by 1000, look up
 * localized weekday, month and unit strings from app resources, or format durations with Locale.US
 * so the digits stay fixed. Calendar-based methods use the device's default time zone.
 */
package com.tortavia.cling.util;

import android.content.Context;
import android.content.res.Resources;

import com.tortavia.cling.R;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils extends DateUtil {
    private static String logTag = "r";

    protected TimeUtils() {}

    // Other names the callers use for DateUtil's members (all in seconds unless named Millis)

    public static long getNowSeconds() { return getCurrentSeconds(); }
    public static long nowSeconds() { return getCurrentSeconds(); }
    public static long getCurrentTime() { return getCurrentSeconds(); }
    public static long currentTimeSeconds() { return getCurrentSeconds(); }
    public static long currentSeconds() { return getCurrentSeconds(); }
    public static long now() { return getCurrentSeconds(); }
    public static long getNow() { return getCurrentSeconds(); }
    public static long getCurrentTimestamp() { return getCurrentSeconds(); }
    public static long currentTimestamp() { return getCurrentSeconds(); }
    public static long getCurrentTimeSeconds() { return getCurrentSeconds(); }
    public static long getCurrentTimeSec() { return getCurrentSeconds(); }
    /**
     * From here to getCurrentTimeMillis the value is in milliseconds, so divide by 1000 before
     * comparing it with the second-based times above.
     */
    public static long currentTimeMillis() { return getCurrentMillis(); }
    public static long getNowMillis() { return getCurrentMillis(); }
    public static long nowMillis() { return getCurrentMillis(); }
    public static long currentMillis() { return getCurrentMillis(); }
    public static long getCurrentTimeMillis() { return getCurrentMillis(); }

    /**
     * Each of these returns the start of the current day in seconds, the same value as
     * getDayBeginNow().
     */
    public static long today() { return getDayBeginNow(); }
    public static long getNowTime() { return getDayBeginNow(); }
    public static long getTodayStart() { return getDayBeginNow(); }
    public static long getTodayBegin() { return getDayBeginNow(); }
    public static long getTodayTime() { return getDayBeginNow(); }
    public static long todayStart() { return getDayBeginNow(); }
    public static long getDayBegin() { return getDayBeginNow(); }
    /** The end of today (the next day's start), in seconds. */
    public static long getDayEnd() { return getDayBeginNow() + 24L * 3600L; }
    /** The span the home screen's tiles show: today so far, from today's start to now. */
    public static long getStartTime() { return getDayBeginNow(); }
    /**
     * Paired with getStartTime, getEndTime() - getStartTime() is the number of seconds elapsed so
     * far today.
     */
    public static long getEndTime() { return getCurrentSeconds(); }
    public static long getDayStartSeconds() { return getDayBeginNow(); }
    public static long currentDayTime() { return getDayBeginNow(); }
    public static long getCurrentDay() { return getDayBeginNow(); }
    public static long getCurrentDayTime() { return getDayBeginNow(); }
    /**
     * Day-start aliases for a given time; because getDayKey returns that same day start, two times
     * on one calendar day give equal keys.
     */
    public static long getDayStart(long time) { return getDayBeginTime(time); }
    public static long getDayBegin(long time) { return getDayBeginTime(time); }
    public static long getDayStartTime(long time) { return getDayBeginTime(time); }
    public static long getDayStartTimestamp(long time) { return getDayBeginTime(time); }
    public static long getStartOfDay(long time) { return getDayBeginTime(time); }
    public static long toDayStart(long time) { return getDayBeginTime(time); }
    public static long dayStartOf(long time) { return getDayBeginTime(time); }
    public static long getDayKey(long time) { return getDayBeginTime(time); }
    /**
     * Every week alias here starts the week on Sunday.
     */
    public static long getWeekStart(long time) { return getWeekBeginSunday(time); }
    public static long getWeekBeginTime(long time) { return getWeekBeginSunday(time); }
    public static long getWeekBegin(long time) { return getWeekBeginSunday(time); }
    public static long getThisWeekStart() { return getWeekBeginSundayNow(); }
    public static long getWeekBeginNow() { return getWeekBeginSundayNow(); }
    public static long getMonthStart(long time) { return getMonthBeginTime(time); }
    public static long getMonthBegin(long time) { return getMonthBeginTime(time); }
    public static long getPreviousMonthStart(long time) { return getPreviousMonthBegin(time); }
    public static long getNextMonthStart(long time) { return getNextMonthBegin(time); }
    public static long getYearStart(long time) { return getYearBeginTime(time); }
    public static long getYearBegin(long time) { return getYearBeginTime(time); }
    public static long getYearEnd(long time) { return getYearEndTime(time); }
    public static long getPreviousYearStart(long time) { return getPreviousYearBegin(time); }
    public static long getNextYearStart(long time) { return getNextYearBegin(time); }
    public static int getDaysInMonth(long time) { return getMonthLastDay(time); }
    public static int getDaysOfMonth(long time) { return getMonthLastDay(time); }
    public static int getWeekdayIndex(long time) { return getWeekday(time); }
    public static int getTimezoneOffsetWithDstFromChinaTz() { return getOffsetFromUtc8(); }

    /**
     * formatTime and formatWithPattern both pass the caller's pattern straight to formatDate.
     */
    public static String formatTime(long time, SimpleDateFormat format) { return formatDate(time, format); }
    public static String formatDateTime(long time) { return formatDateTimeMinute(time); }
    public static String formatDateTimeString(long time) { return formatDateTimeSecond(time); }
    public static String formatDateTimeSeconds(long time) { return formatDateTimeSecond(time); }
    public static String formatTimestamp(long time) { return formatDateTimeSecond(time); }
    public static String formatSecondsDate(long time) { return formatDateTimeSecond(time); }
    public static String formatDay(long time) { return formatDateSlash(time); }
    public static String formatDayLabel(long time) { return getWeekdayNameOfTimestamp(time); }
    public static String formatWeekday(long time) { return getWeekdayNameOfTimestamp(time); }
    /**
     * Pace reads as signed minutes and seconds, so 330 gives 05'30".
     */
    public static String formatPace(long seconds) { return formatSignedMinSec(seconds); }

    // 获取某年某月的时间戳
    public static long getMonthStartSeconds(int year, int month)
    {
        // This Date constructor takes years since 1900 and a zero-based month, so callers pass a
        // month from 1 to 12 (month 3 becomes index 2). The Calendar steps set the time to local
        // midnight, and the millisecond result is divided by 1000 to give seconds.
        Date date=new Date(year - 1900, month - 1, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date today= calendar.getTime();
        long timestamp = today.getTime()/1000;
        return timestamp;
    }

    /**
     * Takes Calendar's DAY_OF_WEEK numbering, from SUNDAY (1) to SATURDAY (7); any other value
     * returns null without a string lookup.
     */
    public static String getWeekdayName(int weekday)
    {
        Context context = ClingCommonUtil.getContext();
        String strWeek = null;
        int id = -1;
        switch (weekday)
        {
            case Calendar.SUNDAY:
                id = R.string.Text_Week_Sunday;
                break;
            case Calendar.MONDAY:
                id = R.string.Text_Week_Monday;
                break;
            case Calendar.TUESDAY:
                id = R.string.Text_Week_Tuesday;
                break;
            case Calendar.WEDNESDAY:
                id = R.string.Text_Week_Wednesday;
                break;
            case Calendar.THURSDAY:
                id = R.string.Text_Week_Thursday;
                break;
            case Calendar.FRIDAY:
                id = R.string.Text_Week_Friday;
                break;
            case Calendar.SATURDAY:
                id = R.string.Text_Week_Saturday;
                break;
        }
        if (id >= 0) {
            strWeek = context.getString(id);
        }
        return strWeek;
    }

    // ago, time has passed
    public static String getRelativeTime(long timestamp)
    {
        long difference;

        // Seconds are derived from the millisecond clock, and a positive difference means the
        // timestamp lies in the past.
        long curTs = getCurrentMillis() / 1000;
        difference = curTs - timestamp;
        long units = 0;

        int id = -1;
        // Picks the largest unit with a non-zero count, using 60 s, 3600 s, 86400 s, 30-day months
        // and 365-day years. Example: 7200 s ago gives 120 minutes and 2 hours but 0 days, so the
        // hours string with units 2 is chosen. Anything under 60 s gives the just-now string with
        // units 0.
        if (difference >= 0) {
            units = difference / 60;
            if (units == 0) {
                id = R.string.Text_TIME_ELLAPSE_JUSTNOW;
            } else {
                units = difference / 3600;
                if (units == 0) {
                    units = difference / 60;
                    id = R.string.Text_TIME_ELLAPSE_MINUTES;
                } else {
                    units = difference / 86400;
                    if (units == 0) {
                        units = difference / 3600;
                        id = R.string.Text_TIME_ELLAPSE_HOURS;
                    } else {
                        // 86400*365 is computed in int arithmetic as 31536000, well inside the int
                        // range.
                        units = difference / (86400*30);
                        if (units == 0) {
                            units = difference / 86400;
                            id = R.string.Text_TIME_ELLAPSE_DAYS;
                        } else {
                            units = difference / (86400*365);
                            if (units == 0) {
                                units = difference / (86400*30);
                                id = R.string.Text_TIME_ELLAPSE_MONTHS;
                            } else {
                                units = difference / (86400*365);
                                id = R.string.Text_TIME_ELLAPSE_YEARS;
                            }
                        }
                    }
                }
            }
            // time is left
        } else {
            // Future times climb the same ladder on the absolute difference, but use the time-left
            // strings.
            difference = -difference;

            units = difference / 60;
            if (units == 0) {
                id = R.string.Text_TIME_COST_JUSTNOW;
            } else {
                units = difference / 3600;
                if (units == 0) {
                    units = difference / 60;
                    id = R.string.Text_TIME_COST_MINUTES;
                } else {
                    units = difference / 86400;
                    if (units == 0) {
                        units = difference / 3600;
                        id = R.string.Text_TIME_COST_HOURS;
                    } else {
                        units = difference / (86400*30);
                        if (units == 0) {
                            units = difference / 86400;
                            id = R.string.Text_TIME_COST_DAYS;
                        } else {
                            units = difference / (86400*365);
                            if (units == 0) {
                                units = difference / (86400*30);
                                id = R.string.Text_TIME_COST_MONTHS;
                            } else {
                                units = difference / (86400*365);
                                id = R.string.Text_TIME_COST_YEARS;
                            }
                        }
                    }
                }
            }
        }

        Context context = GeoUtil.getAppContext();
        // The chosen string acts as a format pattern that receives units as its one argument;
        // without an app context the result is null.
        if (null != context)
            return String.format(context.getString(id), units);
        else return null;
    }

    /**
     * Counts whole days from the year start to the start of the timestamp's month, not to the
     * timestamp's own day. Any time in the third month of a non-leap year gives 31 + 28 = 59.
     */
    public static int getDaysSinceStart(long startYearTimeStamp) {
        long timenow = startYearTimeStamp;
        int days = (int)((getMonthBeginTime(timenow) - getYearBeginTime(timenow)) / 86400L);

        return days;
    }

    /**
     * Uses 1 for Monday through 7 for Sunday, unlike getWeekdayName's Calendar numbering where
     * Sunday is 1; other values give null.
     */
    public static String getWeekdayNameMondayFirst(int weekday)
    {
        Context context = ClingCommonUtil.getContext();
        String strWeek = null;
        int id = -1;
        switch (weekday)
        {
            case 1:
                id = R.string.Text_Week_Monday;
                break;
            case 2:
                id = R.string.Text_Week_Tuesday;
                break;
            case 3:
                id = R.string.Text_Week_Wednesday;
                break;
            case 4:
                id = R.string.Text_Week_Thursday;
                break;
            case 5:
                id = R.string.Text_Week_Friday;
                break;
            case 6:
                id = R.string.Text_Week_Saturday;
                break;
            case 7:
                id = R.string.Text_Week_Sunday;
                break;

        }
        if (id >= 0) {
            strWeek = context.getString(id);
        }
        return strWeek;
    }

    /**
     * Takes Calendar's zero-based month, from JANUARY (0) to DECEMBER (11); any other value gives
     * null.
     */
    public static String getMonthName(int month)
    {
        Resources resources = ClingCommonUtil.getContext().getResources();

        int id = -1;

        switch (month)
        {
            case Calendar.JANUARY:
                id = R.string.Text_Month_January;
                break;
            case Calendar.FEBRUARY:
                id = R.string.Text_Month_February;
                break;
            case Calendar.MARCH:
                id = R.string.Text_Month_March;
                break;
            case Calendar.APRIL:
                id = R.string.Text_Month_April;
                break;
            case Calendar.MAY:
                id = R.string.Text_Month_May;
                break;
            case Calendar.JUNE:
                id = R.string.Text_Month_June;
                break;
            case Calendar.JULY:
                id = R.string.Text_Month_July;
                break;
            case Calendar.AUGUST:
                id = R.string.Text_Month_August;
                break;
            case Calendar.SEPTEMBER:
                id = R.string.Text_Month_September;
                break;
            case Calendar.OCTOBER:
                id = R.string.Text_Month_October;
                break;
            case Calendar.NOVEMBER:
                id = R.string.Text_Month_November;
                break;
            case Calendar.DECEMBER:
                id = R.string.Text_Month_December;
                break;
        }

        String strMonth = id>=0 ? resources.getString(id) : null;
        return strMonth;
    }

    public static String getWeekdayNameOfTimestamp(long ts)
    {
        Calendar calendar = Calendar.getInstance();
        // ts is in seconds, so it is scaled to milliseconds; the weekday is the one in the
        // device's default time zone.
        calendar.setTimeInMillis(ts*1000);
        int iweekday = calendar.get(Calendar.DAY_OF_WEEK);
        String strWeekName = getWeekdayName(iweekday);

        return strWeekName;
    }

    public static String getWeekdayLetter(long ts)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts*1000);
        int iweekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Tuesday and Thursday both give T, and Saturday and Sunday both give S, so a letter alone
        // does not identify the day.
        String strWeekName = "T";

        switch (iweekday)
        {
            case Calendar.SUNDAY:
                strWeekName = "S";
                break;
            case Calendar.MONDAY:
                strWeekName = "M";
                break;
            case Calendar.TUESDAY:
                strWeekName = "T";
                break;
            case Calendar.WEDNESDAY:
                strWeekName = "W";
                break;
            case Calendar.THURSDAY:
                strWeekName = "T";
                break;
            case Calendar.FRIDAY:
                strWeekName = "F";
                break;
            case Calendar.SATURDAY:
                strWeekName = "S";
                break;

            default:
                strWeekName = "-";
                break;
        }

        return strWeekName;
    }

    public static String getMonthNameOfTimestamp(long ts)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ts*1000));
        int imonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, which matches what getMonthName expects.
        String strMonthName = getMonthName(imonth);
        return strMonthName;
    }

    // return the text format of year + month with given timestamp
    public static String getYearMonthText(long ts)
    {
        String strMonth = "";
        String strYear = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ts*1000));
        int iyear = calendar.get(Calendar.YEAR);
        strYear = String.valueOf(iyear);
        int imonth = calendar.get(Calendar.MONTH);
        strMonth = getMonthName(imonth);
        // Returns the year first, then the localized month name, separated by one space.
        return String.format("%s %s", strYear, strMonth);
    }


    public static String formatHourMinuteCn(long totalSec)
    {
        // get hours and minutes
        long hours = totalSec / 3600;
        // Leftover seconds are dropped. Example: 3900 gives 1 hour and 5 minutes, printed with the
        // minutes padded to two digits after the hour unit. Under an hour only the minutes are
        // shown, so 59 gives 0 minutes.
        long minutes = (totalSec % 3600) / 60;

        Context context = ClingCommonUtil.getContext();
        String outText = "";

        if (hours > 0) {
            outText = String.format(Locale.US, "%d%s%02d%s", hours, context.getResources().getString(R.string.Text_Unit_Hour), minutes, context.getResources().getString(R.string.Text_Unit_Minute));
        } else {
            outText = String.format(Locale.US, "%d%s", minutes, context.getResources().getString(R.string.Text_Unit_Minute));
        }

        return outText;
    }

    public static String formatHourMinuteCnShort(long totalSec)
    {
        // get hours and minutes
        long hours = totalSec / 3600;
        // Splits the time the same way as formatHourMinuteCn, but the minutes are not padded and
        // the under-an-hour form uses Text_Unit_Minute2. For example, 3900 gives 1, the hour unit,
        // 5, the minute unit.
        long minutes = (totalSec % 3600) / 60;

        Context context = ClingCommonUtil.getContext();
        String outText = "";

        if (hours > 0) {
            outText = String.format(Locale.US, "%d%s%d%s", hours, context.getResources().getString(R.string.Text_Unit_Hour), minutes, context.getResources().getString(R.string.Text_Unit_Minute));
        } else {
            outText = String.format(Locale.US, "%d%s", minutes, context.getResources().getString(R.string.Text_Unit_Minute2));
        }

        return outText;
    }

    public static String formatClock(long totalSec)
    {
        // get hours and minutes
        long hours = totalSec / 3600;
        // Hours are not wrapped at 24, so 90000 gives "25:00"; the seconds are dropped.
        long minutes = (totalSec % 3600) / 60;

        String outText = String.format(Locale.US, "%02d:%02d", hours, minutes);

        return outText;
    }

    public static String formatHmsCn(long totalSec)
    {
        // get hours, minutes and seconds
        Context context = ClingCommonUtil.getContext();
        long hours = totalSec / 3600;
        long minutes = (totalSec % 3600) / 60;
        // The seconds are what is left after whole hours and minutes, so 3725 gives 1, 2 and 5.
        // Leading zero units are left out, so 65 shows only minutes and seconds.
        long seconds = totalSec - (hours * 3600) - (minutes * 60);
        String outText = "";

        if (hours > 0) {
            outText = String.format(Locale.US, "%d%s%d%s%d%s", hours, context.getResources().getString(R.string.Text_Unit_Hour3), minutes, context.getResources().getString(R.string.Text_Unit_Minute3), seconds, context.getResources().getString(R.string.Text_Unit_Second3));
        } else if (hours == 0 && minutes > 0) {
            outText = String.format(Locale.US, "%d%s%d%s", minutes, context.getResources().getString(R.string.Text_Unit_Minute3), seconds, context.getResources().getString(R.string.Text_Unit_Second3));
        } else {
            outText = String.format(Locale.US, "%d%s", seconds, context.getResources().getString(R.string.Text_Unit_Second3));
        }


        return outText;
    }


    /**
     * The resource pattern receives the localized month name first, then the day of the month as
     * an int.
     */
    public static String formatMonthDayText(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ts*1000));
        int imonth = calendar.get(Calendar.MONTH);
        int iday = calendar.get(Calendar.DAY_OF_MONTH);

        String strMonth = getMonthName(imonth);

        String monthdayformat = ClingCommonUtil.getContext().getResources().getString(R.string.Text_Month_Day_Format);
        String timelinetitle = String.format(monthdayformat, strMonth, iday);

        return timelinetitle;
    }

    public static String formatMonthDaySlash(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ts*1000));
        // The month is shifted to 1 to 12 and both fields are padded, so the fifth day of the
        // third month gives "03/05".
        int imonth = calendar.get(Calendar.MONTH) + 1;
        int iday = calendar.get(Calendar.DAY_OF_MONTH);

        String timelinetitle = String.format("%02d/%02d", imonth, iday);

        return timelinetitle;
    }

    /**
     * Joins the localized month-day text, the 24-hour HH:mm time and the weekday name, with two
     * spaces between each.
     */
    public static String formatDateTimeLine(long ts) {


        String yeartitile = formatMonthDayText(ts);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        yeartitile += "  " + TimeUtils.formatDate(new Date(ts * 1000), sdf);

        String weekday = TimeUtils.getWeekdayNameOfTimestamp(ts);
        yeartitile += "  " + weekday;

        return yeartitile;
    }

    public static String formatSignedHms(long totalSec) {
        String outText = "";
        String strSign = "";
        // The sign comes from totalSec and the fields from its absolute value, so -125 gives
        // "-02:05" and 3725 gives "01:02:05". The sign is put into the pattern itself; it is only
        // ever empty or a minus, neither of which is read as a format specifier.
        long absTotalSec = Math.abs(totalSec);
        long hours = absTotalSec / 3600;
        long minutes = (absTotalSec - hours * 3600) / 60;
        long seconds = absTotalSec % 60;

        if (totalSec < 0) {
            strSign = "-";
        }

        if (hours > 0) {
            outText = String.format(Locale.US, strSign+"%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            outText = String.format(Locale.US, strSign+"%02d:%02d", minutes, seconds);
        }

        return outText;
    }

    public static String formatSignedHmsZeroHour(long totalSec) {
        String outText = "";
        String strSign = "";
        long absTotalSec = Math.abs(totalSec);
        long hours = absTotalSec / 3600;
        long minutes = (absTotalSec - hours * 3600) / 60;
        long seconds = absTotalSec % 60;

        if (totalSec < 0) {
            strSign = "-";
        }

        if (hours > 0) {
            outText = String.format(Locale.US, strSign+"%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            // Unlike formatSignedHms, the hour field is always printed, so -125 gives "-00:02:05".
            outText = String.format(Locale.US, strSign+"00:%02d:%02d", minutes, seconds);
        }

        return outText;
    }

    public static String formatSignedMinSec(long totalSec) {
        String outText = "";
        String strSign = "";

        long absTotalSec = Math.abs(totalSec);
        // Minutes are not split into hours, so 3725 gives 62'05".
        long minutes = absTotalSec / 60;
        long seconds = absTotalSec % 60;

        if (totalSec < 0) {
            strSign = "-";
        }

        outText = String.format(Locale.US, strSign+"%02d'%02d\"", minutes, seconds);
        return outText;
    }

    public static String formatSignedHmsCn(long totalSec) {
        String outText = "";
        String strSign = "";

        long absTotalSec = Math.abs(totalSec);
        long hours = absTotalSec / 3600;
        long minutes = (absTotalSec - hours * 3600) / 60;
        long seconds = absTotalSec % 60;

        if (totalSec < 0) {
            strSign = "-";
        }

        if (hours > 0) {
            // Hours are followed by a colon, while minutes and seconds take the ' and " marks, so
            // 3725 gives 01:02'05".
            outText = String.format(Locale.US, strSign+"%02d:%02d'%02d\"", hours, minutes, seconds);
        } else {
            outText = String.format(Locale.US, strSign+"%02d'%02d\"", minutes, seconds);
        }

        return outText;
    }

    /**
     * Produces the same text as formatSignedHms for every input.
     */
    public static String formatSignedClock(long totalSec)
    {
        long hours = 0;
        long minutes = 0;
        long seconds = 0;
        String outText = "";
        String strSign = "";

        long absTotalSec = Math.abs(totalSec);

        // get hours, minutes and seconds
        hours = absTotalSec / 3600;
        minutes = (absTotalSec - hours * 3600) / 60;
        seconds = absTotalSec % 60;

        if (totalSec < 0) {
            strSign = "-";
        }

        if (hours > 0) {
            outText = String.format(Locale.US, strSign+"%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            outText = String.format(Locale.US, strSign+"%02d:%02d", minutes, seconds);
        }

        return outText;
    }

    public static String formatDateDots(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        String weektitle = TimeUtils.formatDate(new Date(ts * 1000), sdf);

        return weektitle;
    }

    public static String formatYear(long ts)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
        return TimeUtils.formatDate(new Date(ts*1000), sdf);
    }

    public static int getYear(long ts)
    {
        Calendar calendar = Calendar.getInstance();
        // Returns the calendar year of the seconds timestamp in the device's default time zone.
        calendar.setTime(new Date(ts*1000));
        return calendar.get(Calendar.YEAR);
    }

    public static String formatMonthDayYear(long ts)
    {
        // The newline in the pattern puts month-day on the first line and the year on a second.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd\nyyyy", Locale.US);
        return TimeUtils.formatDate(new Date(ts*1000), sdf);
    }

    // The forms the area screens call (session 2), each on the members above.
    public static long getDayBeginSec(long time) { return getDayBeginTime(time); }
    public static long getWeekBeginSec(long time) { return getWeekBeginSunday(time); }
    /** Seconds, like the other month starts (the chart adds day counts in seconds to it). */
    /** A week has seven days, whichever week time lies in. */
    public static int getWeekDayCount(long time) { return 7; }
    /** Days of time's week (from Sunday) up to and including time's day. */
    /** The day's place in its week, 0 for Sunday to 6 for Saturday. */
    public static int getDayOfWeek(long time) { return getWeekday(time) - 1; }
    /** Month 1 to 12. */
    public static int getMonth(long time) { return Integer.parseInt(formatDate(time, new SimpleDateFormat("M", Locale.US))); }
    /**
     * Returns the localized month name, the same value as getMonthNameOfTimestamp.
     */
    public static String getMonthText(long time) { return getMonthNameOfTimestamp(time); }
    public static String formatWithPattern(long time, SimpleDateFormat format) { return formatDate(time, format); }
    public static String formatDateLabel(long time) { return formatMonthDaySlash(time); }
    public static String formatShortDateLabel(long time) { return formatDate(time, new SimpleDateFormat("yyyy/MM", Locale.US)); }
    public static String formatDateText(long time) { return formatDateSlash(time); }
    /** Seconds since midnight as hours:minutes. */
    public static String formatTimeOfDay(long secondsOfDay) { return formatClock(secondsOfDay); }
    public static String formatTimeSpan(long seconds) { return formatDuration(seconds); }
    /**
     * The int argument widens to long, and the output matches formatHourMinuteCn.
     */
    public static String formatSleepDuration(int seconds) { return formatHourMinuteCn(seconds); }

    /** The year, month and day of a "yyyy-MM-dd" date (0 where a part is missing). */
    public static int[] parseDateParts(String date) {
        int[] ymd = new int[3];
        // Splits on every run of non-digits, so any separator works: "7/8/9" gives 7, 8, 9, and
        // "5" gives 5, 0, 0. Null gives all zeros. A leading separator leaves an empty first part
        // that fails to parse, so "-5-6" gives 0, 5, 6.
        String[] parts = date == null ? new String[0] : date.trim().split("\\D+");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                ymd[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                ymd[i] = 0;
            }
        }
        return ymd;
    }
}
