/*
 * Turns posted status-bar notifications into NotificationInfo events and passes them to
 * BroadcastSender under one of two actions. An ongoing notification from a package whose name
 * contains "incallui" is handled as an incoming call (type 1), with the cleaned title as sender. A
 * notification that is not ongoing, or any notification from the LINE package, becomes a message
 * event (type 4). Its sender and text come from the notification extras or, on older platforms,
 * from the ticker text, and it also updates the active profile in AppState. Creation, connection
 * and removal only log.
 */
package com.tortavia.cling.notification;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.systembroadcast.BroadcastSender;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

public class ClingNotificationListenerService extends NotificationListenerService {
    private static String TAG = ClingNotificationListenerService.class.getSimpleName();

    /**
     * Null input gives the literal "unknown". Otherwise the GeoUtil.sanitizeText result replaces
     * the input only when it is non-null and non-empty.
     */
    private static String sanitizeSender(String sender) {
        String res = sender;
        if (res != null) {
            String sanitized = GeoUtil.sanitizeText(res);
            // keep the original name if nothing is left after cleaning
            if (sanitized != null && sanitized.length() > 0) {
                res = sanitized;
            }
        } else {
            res = "unknown";
        }

        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tag is registered with LogUtil before the first debug call below uses it.
        LogUtil.registerTag(TAG);
        LogUtil.debug(TAG, "ClingNotificationListenerService onCreate.");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        LogUtil.debug(TAG, "ClingNotificationListenerService onListenerConnected.");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtil.debug(TAG, "ClingNotificationListenerService onNotificationPosted.");
        if (null != sbn) {
            final String packageName = sbn.getPackageName();
            LogUtil.debug(TAG, "got notification from sbn: " + sbn.toString());
            // The call path needs all four: platform support for in-call notifications, a non-null
            // notification, the FLAG_ONGOING_EVENT bit set, and a package name containing
            // "incallui".
            if (AndroidVersion.supportsIncallNotifications() && null != sbn.getNotification() && (sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) > 0 && sbn.getPackageName().contains("incallui")) {
                // Where categories are not supported, any such ongoing in-call notification counts
                // as a call; otherwise the category must equal CATEGORY_CALL.
                if (!AndroidVersion.supportsNotificationCategory() || Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
                    LogUtil.debug(TAG, "get Notification.CATEGORY_CALL");
                    NotificationInfo eventInfo = new NotificationInfo();
                    // Type 1 marks an incoming-call event, while the message path below uses type
                    // 4.
                    eventInfo.type = 1;

                    String title = null; // My Contact
                    String msg = null; // Message
                    if (null != sbn.getNotification().extras) {
                        try {
                            if (null != sbn.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)) {
                                title = sbn.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString();
                            }
                            if (null != sbn.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)) {
                                msg = sbn.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
                            }
                            if (null != title) {
                                LogUtil.debug(TAG, "got notification: title(%s)", title);
                                eventInfo.sender = sanitizeSender(title);
                            }

                            // The message is always the fixed incomingCallText, not the
                            // notification's own text. It stays null if extras is null or an
                            // exception is thrown before this line.
                            eventInfo.message = NotificationInfo.incomingCallText;
                        } catch (Exception e) {
                            //ignore ...
                            e.printStackTrace();
                        }
                    }

                    // With null extras neither field is set, so nothing is broadcast.
                    if (null != eventInfo.message || null != eventInfo.sender) {
                        LogUtil.debug(TAG, "INCOMING_CALL: from(%s): %s", eventInfo.sender, eventInfo.message);
                        BroadcastSender.send(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL, eventInfo);
                    }
                } else {
                    LogUtil.debug(TAG, "Not a incoming call");
                    // Ends handling, so an ongoing in-call notification of another category is not
                    // forwarded as a message either.
                    return;
                }
            }
            // Ongoing notifications are skipped here unless they come from the LINE package. A
            // call notification already broadcast above therefore does not also go out as a
            // message.
            if ((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) == 0 || packageName.contains("jp.naver.line.android")) {
                final android.app.Notification notification = sbn.getNotification();
                if (null != notification) {
                    NotificationInfo eventInfo = new NotificationInfo();
                    eventInfo.type = 4;

                    String title = null; // My Contact
                    String msg = null; // Message
                    // Newer platforms read EXTRA_TITLE and EXTRA_TEXT; older ones fall back to
                    // parsing the ticker text.
                    if (AndroidVersion.supportsNotificationExtras()) {
                        if (null != notification.extras) {
                            try {
                                if (null != notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)) {
                                    title = notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString();
                                }
                                if (null != notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)) {
                                    msg = notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
                                }
                                // Without a title the text doubles as sender; the message is the
                                // text and may be null.
                                if (null == title) {
                                    eventInfo.sender = msg;
                                } else {
                                    eventInfo.sender = title;
                                }

                                eventInfo.message = msg;
                                LogUtil.debug(TAG, "got notification: title(%s), text(%s)", title, msg);
                            } catch (Exception e) {
                                //ignore ...
                            }
                        }
                    } else if (null != notification.tickerText) {
                        String text = notification.tickerText.toString();
                        LogUtil.debug(TAG, "got notification from: " + packageName + ", msg: " + text);
                        if (null != text && text.length() > 0) {
                            // need to separate contact and message
                            int separator = text.indexOf(':');

                            // A separator at or below zero (no colon, or a colon first) keeps the
                            // whole text as sender and leaves the message null. For example,
                            // "Ann:hi" gives sender "Ann" and message "hi", "Ann:" gives message
                            // "", and ":hi" gives sender ":hi".
                            if (0 >= separator) {
                                eventInfo.sender = text;
                            } else {
                                eventInfo.sender = text.substring(0, separator);
                                if (text.length() > separator) {
                                    eventInfo.message = text.substring(separator + 1, text.length());
                                }
                            }
                        }
                    }

                    if ((null != eventInfo.message || null != eventInfo.sender)) {
                        // Events that carry only a sender pass the check above but are still
                        // dropped here, because a non-null message is required.
                        if (null != eventInfo.message && !eventInfo.message.equals("cling")) {// not self notification
                            // The profile is updated with the same event object before it is
                            // broadcast.
                            AppState.getInstance().setActiveProfile(eventInfo);
                            LogUtil.debug(TAG, "SNS: from(%s): %s", eventInfo.sender, eventInfo.message);
                            BroadcastSender.send(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS, eventInfo);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals are only logged; nothing is broadcast for them.
        LogUtil.debug(TAG, "remove notification from: " + sbn.getPackageName());
    }
}
