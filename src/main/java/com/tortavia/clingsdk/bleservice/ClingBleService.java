/*
 * Wraps one Android GATT connection to the band, reports it to a single Listener and broadcasts
 * each stage as an Intent. Connecting closes any earlier connection. Once the service is found, TX
 * notifications are switched on, the link is marked ready and the listener is told. send() accepts
 * data only while ready and feeds a FIFO queue that pump() drains one write at a time; each write
 * or descriptor completion pulls the next. Disconnects and close() clear the queue and the ready
 * flag, so queued commands never outlive their connection.
 */
package com.tortavia.clingsdk.bleservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.tortavia.clingsdk.util.Logger;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The band's GATT link: LE scan, connection, one write at a time on the band's RX characteristic
 * and notifications from its TX characteristic (the Nordic UART service layout). Each step is also
 * broadcast under the ACTION_ names for the screens that listen to them.
 */
public class ClingBleService {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** Written by the phone. */
    public static final UUID RX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** Notified by the band. */
    public static final UUID TX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the band to start sending TX notifications.
     */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String ACTION = "com.tortavia.cling.bleservice.ClingBleService.";
    public static final String ACTION_GATT_CONNECTED = ACTION + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = ACTION + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = ACTION + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_CHARACTERISTIC_READY = ACTION + "ACTION_GATT_CHARACTERISTIC_READY";
    public static final String ACTION_RX0_DATA_AVAILABLE = ACTION + "ACTION_RX0_DATA_AVAILABLE";

    private static final String TAG = "ClingBleService";

    /** What the link reports to its owner. */
    public interface Listener {
        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onLinkReady();

        void onLinkLost();

        void onReceived(byte[] data);
    }

    /** Told how long the band took to answer a command. */
    public interface BleResponseListener {
        void onResponse(double responseTimeMs);
    }

    /** Told about every connect and disconnect. */
    public interface ConnectionCallback {
        void onConnectionChanged();
    }

    private final Context context;
    private final Listener listener;
    /**
     * Commands waiting to be written, oldest at the head; only pump() takes from it, and only
     * while no write is in flight.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    /**
     * True from the start of a characteristic write until onCharacteristicWrite, so at most one
     * write is outstanding.
     */
    private boolean writing;
    /**
     * Set once the band's service is found; it gates send() and decides whether a disconnect
     * counts as a lost link.
     */
    private boolean ready;
    private boolean scanning;
    public ConnectionCallback connectionCallback;
    public BleResponseListener responseListener;
    /**
     * Start time of the latest write, 0 before any; response times are measured from it.
     */
    private long lastWriteNanos;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            listener.onDeviceFound(result.getDevice(), result.getRssi(), record);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                // The link is not ready yet; commands are accepted only after onServicesDiscovered
                // finds the band's service.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // wasReady limits onLinkLost to links that had been ready, so a failed connection
                // attempt is not reported as a loss.
                boolean wasReady = ready;
                ready = false;
                writing = false;
                writeQueue.clear();
                broadcast(ACTION_GATT_DISCONNECTED);
                if (connectionCallback != null) {
                    connectionCallback.onConnectionChanged();
                }
                if (wasReady) {
                    listener.onLinkLost();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            BluetoothGattService service = g.getService(SERVICE_UUID);
            // Without the service, ready stays false and send() keeps refusing data on this
            // connection.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Logger.warn(TAG, "no band service on %s", g.getDevice().getAddress());
                return;
            }
            rx = service.getCharacteristic(RX_UUID);
            BluetoothGattCharacteristic tx = service.getCharacteristic(TX_UUID);
            // Enabling notifications locally only routes them to this callback; the CCC write
            // below asks the band to send them.
            g.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor ccc = tx.getDescriptor(CCC_UUID);
            if (ccc != null) {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(ccc);
            }
            // ready is set while the descriptor write may still be pending. A command written
            // meanwhile can be refused by the stack; pump() requeues it and onDescriptorWrite
            // retries it.
            ready = true;
            broadcast(ACTION_GATT_CHARACTERISTIC_READY);
            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged();
            }
            listener.onLinkReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Clears the in-flight flag whatever the status, so a failed write does not stall the
            // queue.
            writing = false;
            pump();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Pulls any command that was put back while the descriptor write occupied the GATT.
            pump();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The connected band's RSSI goes through onDeviceFound with no scan record, so the
                // owner only updates the signal of a listed device.
                listener.onDeviceFound(g.getDevice(), rssi, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (TX_UUID.equals(c.getUuid())) {
                if (responseListener != null && lastWriteNanos > 0) {
                    // Milliseconds since the latest write, reported on any TX notification: one
                    // arriving 12,500,000 ns after a write reports 12.5.
                    responseListener.onResponse((System.nanoTime() - lastWriteNanos) / 1e6);
                }
                broadcast(ACTION_RX0_DATA_AVAILABLE);
                listener.onReceived(c.getValue());
            }
        }
    };

    public ClingBleService(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean startScan() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        // getBluetoothLeScanner gives null while Bluetooth is off, so both checks refuse the scan.
        if (scanner == null || !adapter.isEnabled()) {
            return false;
        }
        scanner.startScan(scanCallback);
        scanning = true;
        return true;
    }

    public void stopScan() {
        BluetoothAdapter adapter = adapter();
        // Only stops a scan this object started; the flag is cleared in any case.
        if (scanning && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean connect(String address) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Drops any earlier connection first, which also reports it lost if it was ready.
        close();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public boolean isReady() {
        return ready;
    }

    public void close() {
        // disconnect then close releases the GATT client; nulling gatt makes pump() stop writing.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // The loss is reported here because a disconnect callback arriving after close() finds
        // ready false and stays silent.
        if (ready) {
            ready = false;
            listener.onLinkLost();
        }
        writeQueue.clear();
        writing = false;
    }

    /** Queues one command; commands go out one after the other. */
    public boolean send(byte[] data) {
        // Refused rather than queued while not ready, so nothing sent before service discovery
        // waits for a later connection.
        if (!ready) {
            return false;
        }
        writeQueue.add(data);
        pump();
        return true;
    }

    private void pump() {
        // Each completion callback calls this again, so one call writes at most one command.
        if (writing || writeQueue.isEmpty() || gatt == null || rx == null) {
            return;
        }
        writing = true;
        lastWriteNanos = System.nanoTime();
        rx.setValue(writeQueue.poll());
        // A refused write goes back to the head, keeping command order. It stays queued until the
        // next send(), write completion or descriptor completion calls pump().
        if (!gatt.writeCharacteristic(rx)) {
            writing = false;
            writeQueue.addFirst(rx.getValue());
        }
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
    }
}
