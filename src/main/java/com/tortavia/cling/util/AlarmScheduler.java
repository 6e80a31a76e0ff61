/*
 * Schedules and cancels a daily wake-up broadcast for a group. Scheduling and cancelling both
 * rebuild the same PendingIntent through buildAlarmIntent, so the alarm manager can match them.
 * The time of day comes from the group's step-goal bundle, read through the group DAO.
 */
package com.tortavia.cling.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortavia.cling.model.community.ArticleBundle;
import com.tortavia.cling.util.db.SocialGroupDao;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * Builds a broadcast PendingIntent whose action ends with the group's name, or "Cling" when
     * the DAO or the name is missing. The request code is fixed at 10, so only the target class
     * and the action tell groups apart. Two groups with the same name, or two unnamed groups,
     * share one PendingIntent and so one alarm.
     */
    public static PendingIntent buildAlarmIntent(Context mContext, Class cls, int groupId) {
        Intent intent = new Intent(mContext, cls);
        SocialGroupDao dao = SocialGroupDao.getInstance();
        String groupTitle = null;

        if (dao != null) {
            groupTitle = dao.getGroupName(groupId);
        }

        intent.setAction("com.tortavia.cling.util.ClingGroupAlarmNotifyUtil.Cling Group Alarm_"
                + (groupTitle != null ? groupTitle : "Cling"));
        return PendingIntent.getBroadcast(mContext, 10, intent, 0);
    }

    public static void scheduleDailyAlarm(Context mContext, Class cls, int groupId) {
        PendingIntent alarmIntent = buildAlarmIntent(mContext, cls, groupId);
        SocialGroupDao dao = SocialGroupDao.getInstance();
        ArticleBundle bundle = dao.getStepGoalGroup(groupId);

        if (bundle != null) {
            // stepTime must be "H:mm". A missing colon or non-numeric part throws, uncaught.
            String endTime = bundle.banner.stepTime;
            String[] keys = endTime.split(":");
            int hour = Integer.valueOf(keys[0]);
            int minute = Integer.valueOf(keys[1]);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            // Seconds are set to 10 and milliseconds are cleared, so "7:30" fires at 07:30:10
            // local time.
            cal.set(Calendar.SECOND, 10);
            cal.set(Calendar.MILLISECOND, 0);

            long alarmTime = cal.getTimeInMillis();

            // if today's time has passed, start from the same time tomorrow
            if (alarmTime < TimeUtils.currentTimeMillis()) {
                // Example: at 08:00, a stepTime of "7:30" gives 07:30:10 today, which has already
                // passed, so the first alarm moves to 07:30:10 tomorrow.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                alarmTime = cal.getTimeInMillis();
            }

            // only schedule if the alarm time has not passed yet
            if (alarmTime >= TimeUtils.now()) {
                // set up schedule daily
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // INTERVAL_DAY repeats the alarm every 24 hours. Scheduling again with an equal
                // PendingIntent replaces the earlier alarm.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY,
                        alarmIntent);
            }
        }
    }

    public static void cancelAlarm(Context mContext, Class cls, int groupId) {
        PendingIntent alarmIntent = buildAlarmIntent(mContext, cls, groupId);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

}
