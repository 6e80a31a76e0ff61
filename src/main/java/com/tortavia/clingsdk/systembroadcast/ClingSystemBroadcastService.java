/*
 * Registers a receiver for the incoming-call and SMS actions for as long as the service lives, and
 * turns each broadcast into a NotificationInfo that it sends to the band through the communicator
 * service held in AppState. Each broadcast is checked against the user's devicePush switch for its
 * kind: incomingCall for calls, social for everything else. Registration happens in onCreate and
 * removal in onDestroy, so broadcasts are only handled while the service runs.
 */
package com.tortavia.clingsdk.systembroadcast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.DevicePushConfig;
import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.util.AppState;

/**
 * Runs while the app's screens are up and forwards incoming calls and messages to the band, as
 * far as the user's notification settings (devicePush) allow.
 */
public class ClingSystemBroadcastService extends Service {
    public static final String ACTION_CLING_SN_MSG_INCOMING_CALL = "com.tortavia.clingsdk.ACTION_CLING_SN_MSG_INCOMING_CALL";
    public static final String ACTION_CLING_SN_MSG_SMS = "com.tortavia.clingsdk.ACTION_CLING_SN_MSG_SMS";
    /**
     * The values written into NotificationInfo.type for the band.
     */
    public static final int TYPE_CALL = 1, TYPE_MESSAGE = 2;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the call action is handled as a message.
            boolean call = ACTION_CLING_SN_MSG_INCOMING_CALL.equals(intent.getAction());
            // The cached user info and its devicePush are read without a null check, so both must
            // be present whenever a broadcast can arrive.
            DevicePushConfig push = AppState.getInstance().getCachedUserInfo().devicePush;
            ClingCommunicatorService band = AppState.getInstance().communicatorService;
            // A switch value of 0 means off and any other value lets the notification through;
            // with no communicator service there is no band to send to.
            if (band == null || (call ? push.incomingCall : push.social) == 0) {
                return;
            }
            NotificationInfo info = new NotificationInfo();
            info.type = call ? TYPE_CALL : TYPE_MESSAGE;
            info.sender = intent.getStringExtra(BroadcastSender.EXTRA_SENDER);
            info.message = intent.getStringExtra(BroadcastSender.EXTRA_MESSAGE);
            band.sendNotification(info);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLING_SN_MSG_INCOMING_CALL);
        filter.addAction(ACTION_CLING_SN_MSG_SMS);
        // From Android 13, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Below that,
        // the receiver is registered with a permission named after the package, which senders must
        // hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Offers no binding, so the service is only started and stopped.
        return null;
    }
}
