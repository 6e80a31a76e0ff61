package com.tortavia.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

/**
 * The air between the phone and the band stand-in under Robolectric: it hands the band's
 * advertisement to the phone's running LE scans and joins the band to the GATT client the phone
 * opened last, so the phone's writes reach the band and the band's notifications reach the phone;
 * likewise for the heart-rate belt and the gym layer's scan and GATT client.
 */
public final class BandRadio {
    private BandRadio() {
    }

    public static void advertise(ClingBand band, BluetoothAdapter adapter) {
        shadowOf(adapter.getRemoteDevice(band.address)).setName(band.model); // Android names a device from its advertisement
        ScanResult result = new ScanResult(adapter.getRemoteDevice(band.address), null, -58, 0);
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The belt's advertisement reaches the LE scan, which the gym layer starts on a thread of its own. */
    public static void advertise(HeartRateBelt belt, BluetoothAdapter adapter) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(adapter.getRemoteDevice(belt.address)).setName(belt.name); // Android names a device from its advertisement
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(adapter.getRemoteDevice(belt.address), -60, belt.advertisement());
        }
    }

    /** Connects the GATT client the gym layer opened last to the belt. */
    public static void link(HeartRateBelt belt, BluetoothAdapter adapter) {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(belt.address)).getBluetoothGatts();
        ShadowBluetoothGatt link = shadowOf(gatts.get(gatts.size() - 1));
        link.addDiscoverableService(belt.gattService());
        link.notifyConnection(belt.address);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void link(ClingBand band, BluetoothAdapter adapter) {
        join(band, adapter);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins them without running the phone's main thread: its posted events wait, as over the air. */
    public static void join(final ClingBand band, BluetoothAdapter adapter) {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(band.address)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.addDiscoverableService(band.gattService());
        band.attach(gatt, phone);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                phone.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                band.onWrite(c.getValue());
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        shadow.notifyConnection(band.address);
    }
}
