/*
 * Builds an auto-cancelling notification with a fixed vibration pattern and the default
 * notification sound, creating its channel first where channels are supported. An empty title
 * becomes "cling", and empty text makes buildNotification return null.
 */
package com.tortavia.cling.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tortavia.cling.R;
import com.tortavia.clingsdk.util.AndroidVersion;

public class NotificationBuilder {
	
    public static Notification buildNotification(final Context context, String title, String text, String channelId) {
        Notification result = null;
        // After this substitution the title is never empty, so the check below depends only on
        // text; null or empty text returns null.
        title = (TextUtils.isEmpty(title)) ? "cling" : title;

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {

            if (AndroidVersion.supportsNotificationChannels()) {
                // The channelId serves as id, name and description with high importance. Because
                // createChannel only creates a channel that is absent, later calls keep the
                // existing channel's settings.
                createChannel(context, channelId, channelId, channelId,
                        NotificationManager.IMPORTANCE_HIGH, null);
            }
            //construct the vibration pattern.
            // odd: turn on; even: turn off
            long[] vibrationPattern = new long[40];
            int i = 0;
            // Ten passes fill indexes 0 to 19 with alternating 400 and 600 (i = 9 sets indexes 18
            // and 19); indexes 20 to 39 keep their default of 0.
            for ( i = 0 ; i < 10 ; i++) {
                vibrationPattern[i * 2] = 400;
                vibrationPattern[i * 2 + 1] = 600;
            }

            // construct sound pattern
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // When no default notification sound is available, an entry under MediaStore's
            // internal audio URI is used instead.
            if (sound  == null) {
                sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2");
            }

            // The ticker joins title and text: title "cling" and text "Hi" give "cling: Hi".
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentText(text)
                    .setTicker(title + ": " + text)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setVibrate(vibrationPattern)
                    .setSound(sound)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setShowWhen(true);

            result = builder.build();
        }

        return result;
    }

    /**
     * Does nothing when the NotificationManager is unavailable or a channel with this id already
     * exists, and a null groupId leaves the channel ungrouped. It uses NotificationChannel, so it
     * is only called behind the supportsNotificationChannels check.
     */
    private static void createChannel(Context context, String channelId, String channelName, String channelDescription, int importance, String groupId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelName,
                        importance);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableLights(true);
                if (groupId != null) {
                    notificationChannel.setGroup(groupId);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
