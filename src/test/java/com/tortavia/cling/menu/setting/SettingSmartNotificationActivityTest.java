/*
 * Toggles the social-apps notification switch and checks what reaches the server, the band, and
 * the band's notify op. The test starts the broadcast service and the notification listener by
 * hand. It then turns social notifications off and on, waiting each time until the band has
 * received the smart-notification config with the new value. After each change it posts one chat
 * notification through the listener, and the notify op may reach the band only while social is on.
 * The order matters, because each check of OP_NOTIFY relies on the switch write before it having
 * landed.
 */
package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.notification.ClingNotificationListenerService;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingSmartNotificationActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Menu -> settings -> notifications: social apps off, then on again; each change is saved to the
     * server and the band, and a chat message posted on the phone reaches the band only while on.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void socialAppNotificationsReachTheBandWhileOn() throws Exception {
        Activity notification = app.openSetting(R.id.Rlay_SettingMain_SmartNotification);
        Robolectric.setupService(ClingSystemBroadcastService.class); // started by the app's screens
        ClingNotificationListenerService listener = Robolectric.setupService(ClingNotificationListenerService.class); // bound by Android

        SignedInApp.tap(notification.findViewById(R.id.SBtn_SettingSmartNotification_Social));
        // getOrDefault gives empty bytes until the first write, so the check reads as false
        // instead of failing on a null array.
        SignedInApp.await(() -> new String(app.band.kept.getOrDefault(ClingCommunicatorService.OP_SMART_NOTIFICATION, new byte[0])).contains("\"social\":0"));
        assertEquals(0, ((Number) ((Map<String, Object>) app.profile().get("devicepush")).get("social")).intValue());
        post(listener);
        // With social off, the posted chat message must not have been written to the band's notify
        // op.
        assertNull(app.band.kept.get(ClingCommunicatorService.OP_NOTIFY));

        SignedInApp.tap(notification.findViewById(R.id.SBtn_SettingSmartNotification_Social));
        // The key is present by now from the earlier write, so get cannot return null here.
        SignedInApp.await(() -> new String(app.band.kept.get(ClingCommunicatorService.OP_SMART_NOTIFICATION)).contains("\"social\":1"));
        post(listener);
        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_NOTIFY));
        assertTrue(new String(app.band.kept.get(ClingCommunicatorService.OP_NOTIFY)).contains("Lunch at noon?"));
    }

    /**
     * Builds a chat notification and hands it to the listener as if Android had posted it.
     */
    private static void post(ClingNotificationListenerService listener) throws Exception {
        // The builder that takes a channel id, here "chat", needs API 26 or higher.
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat").setContentTitle("Ann")
                .setContentText("Lunch at noon?").setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        // The arguments are package, op package, id 1, no tag, uid 1000, initial pid 0, the
        // notification, this process's user, no group key, and the post time.
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        SignedInApp.await(() -> true);
    }
}
