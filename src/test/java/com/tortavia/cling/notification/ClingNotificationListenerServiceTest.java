/*
 * Builds a connected band under Robolectric: enables the shadow Bluetooth adapter, has the
 * communicator service scan, lets a simulated band advertise and link, and stores the service in
 * AppState. Each test posts StatusBarNotifications straight into the listener and reads the bytes
 * the band kept under the notify opcode. Expected payloads are a type byte followed by each string
 * as a one-byte length and its UTF-8 bytes.
 */
package com.tortavia.cling.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.devices.BandRadio;
import com.tortavia.devices.ClingBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A notification on the phone reaches the connected band as sender and text. */
@RunWith(RobolectricTestRunner.class)
public class ClingNotificationListenerServiceTest {
    private ClingBand band;
    private ClingNotificationListenerService listener;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppState is reset right after init so a service or flag left by an earlier test does not
        // carry over.
        ClingSdk.init(app, null, null);
        AppState.getInstance().resetInstance();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new ClingBand("C0:11:22:33:44:66", "CBA7654321");
        ClingCommunicatorService service = ((ClingCommunicatorService.CommunicatorBinder)
                Robolectric.buildService(ClingCommunicatorService.class).create().get().onBind(new Intent())).getService();
        // The scan starts before the band advertises, and the connection is requested before the
        // link forms, the order in which the service finds and joins a band.
        service.scanLeDevice(10000);
        BandRadio.advertise(band, adapter);
        service.connectBleDevice(band.address);
        BandRadio.link(band, adapter);
        // Stored in AppState so code that looks the service up there gets this connected one.
        AppState.getInstance().communicatorService = service;
        Robolectric.setupService(ClingSystemBroadcastService.class);
        // The listener is created last, once the band, the service and the broadcast service all
        // exist.
        listener = Robolectric.setupService(ClingNotificationListenerService.class);
    }

    private StatusBarNotification post(CharSequence title, String text, int flags) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        // Extra flags such as FLAG_ONGOING_EVENT are OR-ed in after build.
        n.flags |= flags;
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(sbn);
        // Idling the main looper runs work the listener posted, so the band holds the bytes before
        // any assert.
        shadowOf(Looper.getMainLooper()).idle();
        return sbn;
    }

    @Test
    public void forwardsAMessageButNotOngoingOnesOrItsOwn() {
        post("Ann", "Lunch at noon?", 0);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Worked example: type byte, then 3 and the bytes of "Ann", then 14 and the bytes of
        // "Lunch at noon?", for 1 + 1 + 3 + 1 + 14 = 20 bytes.
        expected.write(ClingSystemBroadcastService.TYPE_MESSAGE);
        for (String s : new String[]{"Ann", "Lunch at noon?"}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            // write(int) keeps only the low byte, so this layout matches only for strings of up to
            // 255 UTF-8 bytes.
            expected.write(b.length);
            expected.write(b, 0, b.length);
        }
        assertArrayEquals(expected.toByteArray(), band.kept.get(ClingCommunicatorService.OP_NOTIFY));

        // Cleared so the check below sees only what the two later posts send.
        band.kept.clear();
        post("Music", "Now playing", Notification.FLAG_ONGOING_EVENT);
        post("Cling", "cling", 0);
        // Neither the ongoing post nor the one titled Cling may leave anything under the notify
        // opcode.
        assertNull(band.kept.get(ClingCommunicatorService.OP_NOTIFY));
    }

    /** A chat app that posts its sender's name in bold still has that name reach the band. */
    @Test
    public void forwardsAStyledTitleAsTheSender() {
        SpannableString ann = new SpannableString("Ann");
        ann.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        post(ann, "Lunch at noon?", 0);
        byte[] sent = band.kept.get(ClingCommunicatorService.OP_NOTIFY);
        // Byte 0 is the type and byte 1 the sender's length, so the sender runs from byte 2 for
        // that many bytes; reading back plain "Ann" shows only the text reaches the band, not the
        // bold styling.
        assertEquals("Ann", new String(sent, 2, sent[1], StandardCharsets.UTF_8));
    }
}
