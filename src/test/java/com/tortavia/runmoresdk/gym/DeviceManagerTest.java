package com.tortavia.runmoresdk.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.tortavia.devices.HeartRateBelt;
import com.tortavia.runmoresdk.model.GymDeviceModel;
import com.tortavia.runmoresdk.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

/** The pairing screen's heart-rate tile: the gym layer finds the belt stand-in by a scan and connects it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private BluetoothAdapter adapter;
    private final HeartRateBelt belt = new HeartRateBelt("A0:11:22:33:44:55", "BT-HRM 5544");

    @Test
    public void scanFindsTheBeltAndConnectingItCallsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkUtils.setContext(app);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleCommunicator.getInstance().initBluetooth(); // the layer is a singleton: take this test's adapter
        BleCommunicator.getInstance().stopScan(false);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        DeviceManager manager = DeviceManager.getInstance();
        manager.setActivity(screen);
        manager.sendTime(60000L);
        advertise();
        assertEquals("BT-HRM 5544", BleCommunicator.scanResults.get(0).getDeviceName());

        final List<String> events = new ArrayList<String>();
        GymDeviceModel model = new GymDeviceModel();
        model.mac = belt.address;
        model.devName = belt.name;
        ArrayList<GymDeviceModel> devices = new ArrayList<GymDeviceModel>();
        devices.add(model);
        manager.stop();
        manager.connectDevices(devices, new ConnectionCallback() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onDeviceAssigned(int channel, BleChannelManager.ChannelInfo info) { events.add("assigned " + channel); }
            @Override public void onDisconnected() { events.add("disconnected"); }
        });
        advertise(); // the reconnect scan sees the chosen belt and opens a GATT client to it
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(belt.address)).getBluetoothGatts();
        ShadowBluetoothGatt link = shadowOf(gatts.get(gatts.size() - 1));
        link.addDiscoverableService(belt.gattService());
        link.notifyConnection(belt.address);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), events.contains("connected"));
        assertTrue(events.toString(), events.contains("assigned " + model.channel));
        manager.deInit();
    }

    /** The belt's advertisement reaches the LE scan, which the layer starts on a thread of its own. */
    private void advertise() throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(adapter.getRemoteDevice(belt.address)).setName(belt.name); // Android names a device from its advertisement
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(adapter.getRemoteDevice(belt.address), -60, belt.advertisement());
        }
    }
}
