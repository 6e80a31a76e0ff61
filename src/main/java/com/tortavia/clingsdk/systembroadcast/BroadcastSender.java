/*
 * Copies a notification's sender and message into an Intent with the given action, limits it to
 * the app's own package and broadcasts it; ClingSystemBroadcastService reads back the same two
 * extras.
 */
package com.tortavia.clingsdk.systembroadcast;

import android.content.Intent;

import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.util.GeoUtil;

/**
 * Broadcasts a phone notification for ClingSystemBroadcastService to forward to the band.
 */
public class BroadcastSender {
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_MESSAGE = "message";

    public static void send(String action, NotificationInfo info) {
        // Nothing is sent until GeoUtil has an app context, or when info is null.
        if (GeoUtil.getAppContext() == null || info == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(GeoUtil.getAppContext().getPackageName());
        intent.putExtra(EXTRA_SENDER, info.sender);
        intent.putExtra(EXTRA_MESSAGE, info.message);
        GeoUtil.getAppContext().sendBroadcast(intent);
    }
}
