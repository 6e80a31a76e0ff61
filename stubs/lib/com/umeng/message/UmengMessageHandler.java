/*
 * Posts each non-custom message through the system NotificationManager under the hash of msg_id as
 * its id, or 0 without one, so a repeated msg_id replaces the earlier notification; from API 26
 * the "umeng" channel is created before each build.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng push (not served): a custom message goes to dealWithCustomMessage, any other
 * is shown as the notification that getNotification builds.
 */
public class UmengMessageHandler {
    private static final String CHANNEL = "umeng";

    void handleMessage(Context context, UMessage message) {
        if ("custom".equals(message.display_type)) {
            dealWithCustomMessage(context, message);
        } else {
            dealWithNotificationMessage(context, message);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {
        Notification notification = getNotification(context, message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null && manager != null) {
            manager.notify(message.msg_id != null ? message.msg_id.hashCode() : 0, notification);
        }
    }

    public Notification getNotification(Context context, UMessage message) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(message.title).setContentText(message.text).setTicker(message.ticker)
                .setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).build();
    }
}
