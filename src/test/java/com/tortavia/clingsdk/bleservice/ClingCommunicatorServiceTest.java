/*
 * Drives the band service end to end against the simulated band in BandRadio under Robolectric.
 * setUp starts each test from a fresh SDK, cached user 7, a reset database, an empty static
 * found-device list and an enabled Bluetooth adapter, then binds the service and records each
 * callback as a word in events. Tests scan so the band advertises into that static list, connect
 * or register it, and link the radio. They then check writes, streaming and unbinding through the
 * band's fields, the database and the recorded events. The main looper is idled before results of
 * streaming, unbinding and band writes are checked.
 */
package com.tortavia.clingsdk.bleservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;


import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.callback.FileTransferCallbacks;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.systembroadcast.BroadcastSender;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.devices.BandRadio;
import com.tortavia.devices.ClingBand;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClingCommunicatorServiceTest {

    /** The signed-in user is process state: later tests must not inherit this one's. */
    @After
    public void tearDown() {
        AppState.getInstance().setCachedUserInfo(null);
        // Clears the bound serial number that GeoUtil's device-kind checks read, so a band bound
        // here does not decide the kind in later tests.
        GeoUtil.onClingIdChanged(null);
        GeoUtil.setDeviceResType(GeoUtil.RES_BAND); // the kind of device stays in a static field
    }
    private ClingBand band;
    private ClingCommunicatorService service;
    private BluetoothAdapter adapter;
    /**
     * Callback names in arrival order; tests only check membership, so repeated callbacks do not
     * matter.
     */
    private final ArrayList<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ClingSdk.init(app, null, null);
        AppState.getInstance().resetInstance();
        AppState.getInstance().getCachedUserInfo().userId = 7;
        // The database is reset after user 7 is set, so it opens that user's tables.
        ClingDatabase.getInstance().resetInstance();
        // The found list is static and outlives a service instance, so it is cleared to make index
        // 0 this test's band.
        ClingCommunicatorService.mFoundDeviceInfo.clear();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new ClingBand("C0:11:22:33:44:55", "VBA1234567"); // a VOC band

        // Builds and creates the service through Robolectric and reaches the instance through its
        // binder, as a bound client would.
        ClingCommunicatorService.CommunicatorBinder binder = (ClingCommunicatorService.CommunicatorBinder)
                Robolectric.buildService(ClingCommunicatorService.class).create().get().onBind(new Intent());
        service = binder.getService();
        service.SetCommCallback(new ClingCommunicatorService.CommunicatorCallback() {
            @Override public void onBleConnected() { events.add("connected"); }
            @Override public void onPairingCompleted() { events.add("bound"); }
            @Override public void onMinuteData(MinuteData m) { events.add("minute"); }
            @Override public void onSyncCompleted() { events.add("synced"); }
            @Override public void onDeviceUnbound() { events.add("unbound"); }
        });
    }

    /** The band answers the scan; the service lists it. */
    private void scanAndFind() {
        // scanLeDevice reports whether the scan started; the argument is the scan time in
        // milliseconds.
        assertTrue(service.scanLeDevice(10000));
        BandRadio.advertise(band, adapter);
    }

    private void link() {
        BandRadio.link(band, adapter);
    }

    /** A scan stopped and started again runs its whole time: the first scan's timer doesn't end it. */
    @Test
    public void aScanStartedAgainStillFindsTheBandAfterTheFirstOnesTime() {
        // Trace: the first scan's 10 s timer would end at 10 s, but the second scan starts at 5 s
        // and runs until 15 s, so after 11 s of idling the band is still found.
        assertTrue(service.scanLeDevice(10000));
        service.stopDeviceLeScan();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(service.scanLeDevice(10000));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        BandRadio.advertise(band, adapter);
        assertEquals(1, ClingCommunicatorService.mFoundDeviceInfo.size());
    }

    @Test
    public void findsConnectsBindsAndSyncsTheBandIntoTheDatabase() {
        scanAndFind();
        assertEquals(band.address, ClingCommunicatorService.mFoundDeviceInfo.get(0).getDevice().getAddress());

        // registerDevice starts the binding and the radio link completes it. After that the band
        // holds user 7, the serial number is saved as the bound id, and the software version is
        // read from the band.
        assertTrue(service.registerDevice(ClingCommunicatorService.mFoundDeviceInfo.get(0)));
        link();
        assertTrue(service.isBleConnected());
        assertEquals(7, band.registeredUser);
        assertEquals("VBA1234567", ClingSharedPreferenceUtil.getInstance().getClingId());
        assertEquals("1.2.0", service.getmRegDeviceInfo().softwareVersion);

        // Giving the band a position makes the streamed data carry locations, from which a trail
        // is stored and checked below.
        band.position = new double[]{25.03, 121.56};
        long before = ClingDatabase.getInstance().getLastMinuteStamp();
        assertTrue(service.startStreamingMode_V2());
        shadowOf(Looper.getMainLooper()).idle();
        // Timestamps are in seconds: the newest minute must be later than before and within 120 s
        // of the band's clock, and the hour and day windows below subtract 3600 and 86400.
        long last = ClingDatabase.getInstance().getLastMinuteStamp();
        assertTrue(last > before);
        assertTrue(band.clock() - last < 120);
        // At least 60 stored minutes in the hour before the newest means a full hour was synced.
        assertTrue(ClingDatabase.getInstance().countMinutesBetween(last - 3600, last) >= 60);
        DaySummary day = ClingDatabase.getInstance().getDayTotalByStart(DateUtil.getDayBeginTime(last));
        assertTrue(day.caloriesTotal > 0 && day.heartRate > 0);
        assertTrue(ClingDatabase.getInstance().getMaxUv(last - 86400, last) > 0 && ClingDatabase.getInstance().getMaxVoc(900) > 0);
        Cursor trails = ClingDatabase.getInstance().getAllTrailCursor();
        assertTrue(trails.moveToFirst());
        // The trail's start time, read from the trail table, is the key used to look up its GPS
        // rows in the other store.
        long trackStart = trails.getLong(trails.getColumnIndex("lStartTime"));
        trails.close();
        assertEquals(61, GpsDataDatabase.getInstance().queryUpstreamDataList(
                ClingDatabase.getInstance().getReadableDatabase(), trackStart).size());
        assertTrue(events.contains("connected") && events.contains("bound") && events.contains("minute")
                && events.contains("synced"));

        // Unbinding clears the band's user to 0 and the bound flag, and fires onDeviceUnbound.
        service.unbindDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, band.registeredUser);
        assertFalse(ClingSharedPreferenceUtil.getInstance().isDeviceBound());
        assertTrue(events.contains("unbound"));
    }

    /** Commands refused while the notification switch-on is still being written go out once it is done. */
    @Test
    public void commandsRefusedWhileNotificationsAreSwitchedOnGoOutAfterwards() {
        scanAndFind();
        assertTrue(service.connectBleDevice(band.address));
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(band.address)).getBluetoothGatts().get(0);
        BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        // While characteristic writes report busy, the commands sent during linking are refused.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        link();
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // Once writes succeed, the phone side is told that the write of TX's client configuration
        // descriptor finished. The band then ends up with user 7, so the refused commands were
        // sent again.
        phone.onDescriptorWrite(gatt, gatt.getService(ClingBleService.SERVICE_UUID)
                .getCharacteristic(ClingBleService.TX_UUID).getDescriptor(ClingBleService.CCC_UUID), BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, band.registeredUser);
    }

    @Test
    public void sendsClockFaceLanguageAndCallsTheBandKeeps() {
        scanAndFind();
        assertTrue(service.connectBleDevice(band.address));
        link();
        byte[] face = {1, 2, 3, 4, 5};
        final boolean[] taken = {false};
        // Sends a five-byte clock face into slot 2; the callback sets taken once the band has the
        // file.
        assertTrue(service.updateClockFace(face, face.length, 2, new FileTransferCallbacks.ClockfaceUpdateCallback() {
            @Override
            public void onFileDownloadSucceeded() {
                taken[0] = true;
            }
        }));
        assertTrue(service.updateLanguageType(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(taken[0]);
        assertArrayEquals(face, band.clockFaces.get(2));
        // The band keeps the last payload per opcode, and language 1 arrives as the single byte 1.
        assertArrayEquals(new byte[]{1}, band.kept.get(ClingCommunicatorService.OP_LANGUAGE));

        // Creating the system broadcast service lets it receive the incoming-call broadcast and
        // pass it on to the band.
        Robolectric.buildService(ClingSystemBroadcastService.class).create();
        NotificationInfo call = new NotificationInfo();
        call.sender = "Ann";
        call.message = "Incoming call";
        BroadcastSender.send(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL, call);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification payload is a type byte, then the sender's length byte, then the sender
        // bytes; the three-byte sender is read from offset 2 with length shown[1].
        byte[] shown = band.kept.get(ClingCommunicatorService.OP_NOTIFY);
        assertEquals(ClingSystemBroadcastService.TYPE_CALL, shown[0]);
        assertEquals("Ann", new String(shown, 2, shown[1]));
    }
}
