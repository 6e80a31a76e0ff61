/*
 * Manages Bluetooth LE links for up to six sensor slots. It scans for advertisers whose names
 * start with a configured label, connects those whose address belongs to a registered slot, finds
 * the heart rate or cadence characteristics, and enables their notifications one descriptor write
 * at a time. The slot table and one gatt callback per slot are static, so all instances share slot
 * state, and each callback forwards events to an onChannel* method with its fixed slot index. A
 * disconnect closes the gatt and starts a background thread that rescans every 20 seconds until
 * the slot reconnects, is cleared, or stop is requested. initBluetooth must run before scanning or
 * connecting, registerDevice before a slot can connect, and setActivity before connect, since
 * broadcasts and the gatt connect go through the activity.
 */
package com.tortavia.runmoresdk.gym;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;

import com.tortavia.runmoresdk.device.DeviceMarker;
import com.tortavia.runmoresdk.model.GymDeviceModel;
import com.tortavia.runmoresdk.util.DeviceSession;
import com.tortavia.runmoresdk.util.Logger;
import com.tortavia.runmoresdk.util.PrefsStore;
import com.tortavia.runmoresdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Declares no abstract method. Subclasses add behaviour by overriding the empty hooks below and
 * onCharacteristicReadComplete.
 */
public abstract class BleChannelManager {
    /**
     * These are parsed once, at class load. UUID.fromString throws IllegalArgumentException for a
     * malformed BleUuids string, which would fail class initialization.
     */
    public static final UUID primaryServiceUuid = UUID.fromString(BleUuids.read0Uuid);

    public static final UUID hrmServiceUuid = UUID.fromString(BleUuids.read1Uuid);
    public static final UUID cadServiceUuid = UUID.fromString(BleUuids.read2Uuid);

    public static final UUID hrmMeasureUuid = UUID.fromString(BleUuids.read3Uuid);

    /**
     * The same four BleUuids write strings are the ones setCharacteristicNotify excludes from
     * descriptor writes.
     */
    public static final UUID hrmManufacturerUuid = UUID.fromString(BleUuids.write0Uuid);
    public static final UUID hrmModelUuid = UUID.fromString(BleUuids.write1Uuid);
    public static final UUID hrmFirmwareUuid = UUID.fromString(BleUuids.write2Uuid);
    public static final UUID hrmAppearanceUuid = UUID.fromString(BleUuids.write3Uuid);

    /**
     * Slot table indexed by channel 0 to 5. Slots stay null until registerDevice fills them, which
     * is why most methods call isChannelAvailable first.
     */
    protected static ChannelInfo[] channels = new ChannelInfo[6];
    /**
     * Set by startScanFor and cleared only by stopScan. While it is true, new scan requests return
     * early.
     */
    public static boolean isScanning;
    /**
     * Bound to the looper of the thread that ran the constructor and used to schedule scan
     * timeouts. Because it is static, the latest construction replaces it.
     */
    private static Handler mainHandler;
    private static final String TAG = "c";
    /**
     * Gate for the ready broadcast in onChannelDescriptorWrite. This class only reads it.
     */
    protected static boolean notifyReady;
    /**
     * Counts successful descriptor writes across all channels. It is reset to 0 by a successful
     * service discovery and whenever it reaches the ready threshold of 4.
     */
    protected static int pendingWriteCount = 0;
    private static DeviceMarker connectionAttempt = null;
    private static long lastEventTime = 0L;

    protected final int maxWriteLength = 20;
    protected final int maxReadLength = 20;
    protected final int maxNotifyLength = 20;
    /**
     * Delay after which a descriptor write that has not been acknowledged disconnects the gatt.
     */
    protected final int timeoutMs = 5000;
    private boolean descriptorWriting = false;
    private Runnable pendingTask = null;
    ArrayList<Object> pendingQueue = new ArrayList();
    ArrayList<Object> retryQueue = new ArrayList();
    private Runnable descriptorTimeoutTask;
    public static ArrayList<BleDeviceInfo> scanResults;
    /**
     * Set by stopScanAndDiscovery and reset only in the constructor. Once true, reconnect loops
     * leave at their next check.
     */
    boolean stopRequested = false;
    /**
     * Each reconnect thread resets this to 0 when it starts, so the log shows the count for the
     * latest thread.
     */
    int reconnectAttempts = 0;
    /**
     * Serializes onChannelConnectionStateChange, so state updates for different channels do not
     * interleave.
     */
    private final String connectionStateLock = "connection_state_lock";
    /**
     * Incremented on each successful connect and decremented on each disconnect, across all
     * channels. A value above 1 only produces an error log.
     */
    private int connectionCount = 0;
    private Context context = null;
    /**
     * Used to send broadcasts and to run connectGatt on the UI thread. It is set through
     * setActivity.
     */
    Activity activity = null;

    /**
     * The same callback object is passed to startLeScan and stopLeScan, because the adapter
     * identifies the scan to stop by its callback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onLeScanResult(device, rssi, scanRecord);
        }
    };
    private int scanRetries = 0;

    /**
     * One callback per slot, each bound to its own index. Every constructor call rebuilds the
     * array.
     */
    protected static BluetoothGattCallback[] gattCallbacks;
    protected static BluetoothManager bluetoothManager;
    protected static BluetoothAdapter bluetoothAdapter;

    private final int maxConnections = 20;

    /**
     * Protected, so a manager is created only through a subclass. It must run on a thread with a
     * Looper, because a Handler built without arguments binds to the current thread's looper and
     * throws otherwise.
     */
    protected BleChannelManager() {

        Logger.enableTag(TAG);


        stopRequested = false;
        // The list is shared and static, so creating another manager discards earlier scan
        // results.
        scanResults = new ArrayList<BleDeviceInfo>();

        gattCallbacks = new BluetoothGattCallback[6];

        // Indexes 0 to 5 all pass isChannelValid, so no entry in gattCallbacks is null.
        for (int i = 0; i < 6; i++) {
            gattCallbacks[i] = createGattCallback(i);
        }

        this.mainHandler = new Handler();
    }

    /**
     * Inner class holding one slot's identity, gatt handle, connection state, descriptor write
     * queue and the characteristics found during discovery. The manager reads and writes its
     * public fields directly.
     */
    public class ChannelInfo {
        public String label = null;
        public String deviceName = null;
        public String address = null;
        public BluetoothGatt gatt = null;
        public BluetoothDevice device = null;
        /**
         * Created in bindModel and used to post and cancel the descriptor write timeout for this
         * slot.
         */
        public Handler handler = null;
        /**
         * Keeps a slot from running two reconnect loops at once.
         */
        public boolean isReconnecting = false;
        /**
         * Holds BluetoothProfile STATE_* values. connect sets CONNECTING before any gatt exists
         * for the slot.
         */
        public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
        /**
         * The head is the descriptor whose write is in flight. It is removed only when that write
         * succeeds.
         */
        public Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList();
        public ConnectionCallback listener = null;
        public ChannelListener dataCallback = null;
        public boolean isReady = false;
        /**
         * Stays -1 until bindModel or connect sets the slot index.
         */
        public int channel = -1;
        public int deviceType;

        /**
         * Holds the matched service for heart rate and cadence slots alike.
         */
        public BluetoothGattService hrmService;
        public BluetoothGattCharacteristic hrmMeasureChar;
        public BluetoothGattCharacteristic hrmManufacturerChar;
        public BluetoothGattCharacteristic hrmModelChar;
        public BluetoothGattCharacteristic hrmFirmwareChar;
        public BluetoothGattCharacteristic hrmAppearanceChar;
        public BluetoothGattCharacteristic hrmBodySensorChar;
        public BluetoothGattCharacteristic hrmBatteryChar;
        public BluetoothGattCharacteristic cadMeasureChar;
        public BluetoothGattCharacteristic cadFeatureChar;

        /**
         * Copies the model's identity into the slot; a null model changes nothing. The handler is
         * created only on the first bind, so it stays tied to the looper of whichever thread first
         * registered the slot.
         */
        void bindModel(GymDeviceModel model) {
            if (model == null) return;

            if (this.handler == null) {
                this.handler = new Handler();
            }

            this.channel = model.channel;
            this.label = model.devId;
            this.deviceName = model.devName;
            this.address = model.mac;
            this.deviceType = model.userId;
        }

        /**
         * Package-private; slots are created in registerDevice.
         */
        ChannelInfo() {

        }

        @Override
        public String toString() {
            // Used in logs. A slot that was created but never bound prints "channel: -1, Mac:
            // null, Name: null".
            String channelText = "channel: " + channel;
            String macText = "Mac: " + address;
            String nameText = "Name: " + deviceName;
            String itemText = channelText + ", " + macText + ", " + nameText;

            return itemText;
        }
    }

    /**
     * Declares no methods, so dataCallback has no behaviour in this class.
     */
    public interface ChannelListener {
    }

    /**
     * Linear search of the six slots that compares addresses case-insensitively by lower-casing
     * both, so "AA:BB" matches "aa:bb". It returns the first match, or null for a null mac or when
     * nothing matches. Empty slots and slots without an address are skipped.
     */
    public static ChannelInfo findChannelByAddress(String mac) {
        if (channels == null || mac == null)
            return null;

        for (int i = 0; i < 6; i++) {
            if (channels[i] == null || channels[i].address == null)
                continue;

            if (channels[i].address.toLowerCase().equals(mac.toLowerCase())) {
                return channels[i];
            }
        }

        return null;
    }

    /**
     * Merges one advertisement into scanResults. An existing entry for the same device only gets
     * its RSSI updated; otherwise a new entry is appended. It locks the manager and then the list,
     * the same order logScanResults uses.
     */
    private synchronized void addScanResult(BluetoothDevice device, int rss, byte[] rec) {
        synchronized (scanResults) {
            BleDeviceInfo info = new BleDeviceInfo();

            info.setDevice(device);
            info.setRssi(rss);
            info.setData(rec);

            boolean found = false;

            if (scanResults != null) {
                // The loop keeps going after a match, so every entry that matches the device is
                // updated. The prepared info is discarded when a match is found.
                for (BleDeviceInfo i : scanResults) {
                    if (i.matches(device)) {
                        i.setRssi(rss);
                        found = true;
                    }
                }

                if (!found)
                    scanResults.add(info);
            }
        }
    }

    /**
     * Scan callback body. It takes the advertised name, and for each label index 12 to 17 whose
     * label starts that name, it records the device, runs onStateReset and logs the slots. It then
     * connects if the address already belongs to a registered slot.
     */
    private void onLeScanResult(BluetoothDevice device, int rssi, byte[] rec) {
        // Connect to device if mac address found

        String devName = device.getName();

        // A parsed advertisement name replaces device.getName(). If the parser returns a result
        // with a null name, devName becomes null and the device is dropped below.
        String devNameParsed = null;
        AdvertisingDataParser.ParseResult result = AdvertisingDataParser.parse(rec);
        if (result != null) {
            devNameParsed = result.getName();
            devName = devNameParsed;
        }

        Logger.logInfo(TAG, String.format("onLeScan() entered. Device: %s", devName));

        // A device without a name cannot be matched against a label, so it is ignored.
        if (devName == null || devName.length() < 1) {
            return;
        }

        // Each matching label repeats addScanResult and onStateReset. The loop ends early only
        // after a connect attempt, so a device that matches two labels but no slot is processed
        // twice.
        for (int i = 12; i <= 17; i++)
        {
            String channelLabel = SdkUtils.getChannelLabel(i);
            if (channelLabel != null && channelLabel.length() > 0 && devName.startsWith(channelLabel)) {
                addScanResult(device, rssi, rec);
                onStateReset();
                logChannels();
                Logger.logInfo(TAG, "current device " + devName + ", mac: " + device.getAddress());


                // A connect is attempted only for an address already assigned to a slot, and it
                // uses that slot's own channel index.
                final ChannelInfo channelInfo = findChannelByAddress(device.getAddress());

                if (channelInfo != null) {
                    connect(channelInfo.channel, device.getAddress());

                    break;
                }
            }
        }
        // The whole result list is logged for every advertisement received.
        logScanResults();
    }

    /**
     * Wraps the action in an Intent and hands it to sendBroadcast, which does nothing when no
     * activity is set.
     */
    private void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);

    }

    /**
     * Arms a disconnect timeout on the slot's handler, then starts the gatt descriptor write, and
     * returns whether the write was started. An unavailable slot or a null descriptor returns
     * false with no side effects. The slot handler must already exist, which bindModel ensures.
     */
    private boolean writeDescriptorWithTimeout(final int channel, BluetoothGattDescriptor desc) {
        if (isChannelAvailable(channel) == false || desc == null)
            return false;

        // onChannelDescriptorWrite cancels this task by clearing every callback on the slot's
        // handler.
        descriptorTimeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(TAG, "Descriptor write timeout!");

                // The gatt is checked when the task runs, because the slot may have been closed in
                // the meantime.
                if (channels[channel].gatt != null)
                    channels[channel].gatt.disconnect();
            }
        };

        // If no successful onChannelDescriptorWrite removes this task within timeoutMs (5000 ms), the
        // gatt is disconnected. The disconnect callback then tears the channel down and starts
        // reconnecting.
        channels[channel].handler.postDelayed(descriptorTimeoutTask, timeoutMs);

        // If writeDescriptor returns false, the timeout is still armed, so the gatt is
        // disconnected 5000 ms later.
        return channels[channel].gatt.writeDescriptor(desc);
    }


    private synchronized void logScanResults() {
        synchronized (scanResults) {
            if (scanResults != null) {
                for (BleDeviceInfo info : scanResults) {
                    Logger.logInfo(TAG, "found device: " + info.toString());
                }
            }
        }
    }

    /**
     * Tears the slot down in order: drops queued descriptor writes, clears the session, marks the
     * slot disconnected, broadcasts, closes the gatt, runs the onChannelClosed hook and starts the
     * reconnect thread. Closing the gatt before reconnecting matters, because connect refuses,
     * returning false, while the slot still holds a gatt for the same address.
     */
    private void onChannelDisconnected(int channel) {
        if (isChannelAvailable(channel) == false)
            return;
        channels[channel].descriptorQueue.clear();

        // The session is cleared on any channel's disconnect, not only the disconnect of the
        // channel that set it.
        DeviceSession sess = DeviceSession.getInstance();
        sess.address = null;
        sess.connected = false;
        sess.profile = null;

        channels[channel].connectionState = BluetoothProfile.STATE_DISCONNECTED;

        Logger.logInfoTagged(TAG,"onClingBleDisconnected: Disconnected from GATT server, %s.", channels[channel].address);
        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED");

        closeGatt(channel);

        Logger.logInfoTagged(TAG,"onClingBleDisconnected: closeGatt().");

        onChannelClosed(channel);

        Logger.logInfoTagged(TAG,"onClingBleDisconnected: startReconnectingThread().");
        startReconnectThread(channel);
    }

    /**
     * Builds a callback that captures its slot index, so every event reaches the per-channel
     * handler with that index. It returns null for an index outside 0 to 5. Write and RSSI events
     * are only passed to the superclass.
     */
    private BluetoothGattCallback createGattCallback(final int channel) {
        if (isChannelValid(channel) == false)
            return null;

        return new BluetoothGattCallback() {



            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                onChannelCharacteristicChanged(channel, gatt, characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                onChannelCharacteristicRead(channel, gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                onChannelConnectionStateChange(channel, gatt, status, newState);

            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                onChannelDescriptorRead(channel, gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                onChannelDescriptorWrite(channel, gatt, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                onChannelReliableWriteCompleted(channel, gatt, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                onChannelServicesDiscovered(channel, gatt, status);
            }
        };
    }


    /**
     * Sets stopRequested before stopping the scan, so running reconnect loops exit at their next
     * check instead of scanning again. Exceptions from the adapter are printed and swallowed.
     */
    void stopScanAndDiscovery() {
        stopRequested = true;

        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Hook called for every label-matching advertisement, before any connect attempt.
     */
    protected void onStateReset() {

    }

    /**
     * Hook run after a successful connect, once service discovery has been requested.
     */
    void onChannelConnected(int channel) {
    }

    /**
     * Hook run after the gatt is closed and before the reconnect thread starts.
     */
    void onChannelClosed(int channel) {

    }

    /**
     * Hook run when notifyReady is true and the shared write count reaches 4. It receives the gatt
     * of the descriptor write that just completed.
     */
    void onCharacteristicsReady(int channel, BluetoothGatt mBluetoothGatt) {

    }

    public void onChannelReliableWriteCompleted(int channel, BluetoothGatt gatt, int status) {
        Logger.logInfo(TAG, String.format("onReliableWriteCompleted() status = %d", status));
    }

    /**
     * After a successful discovery, stores the characteristics of the Bluetooth SIG heart rate
     * service (0x180D) or cycling speed and cadence service (0x1816) on the slot and enables
     * notifications for each notify-capable one. It then tells the listener the device is
     * assigned. The SdkUtils slot checks decide which service is searched. A failed discovery does
     * nothing and leaves the connection up.
     */
    public void onChannelServicesDiscovered(int channel, BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {

            // A connection whose slot is gone has no owner, so it is dropped.
            if (isChannelAvailable(channel) == false) {
                Logger.logWarn(TAG, "onServicesDiscovered() restart adapter now. +++++++Received status++++++" + status);
                if (gatt != null) {
                    gatt.disconnect();
                }
                return;
            }

            ChannelInfo info = channels[channel];

            if (info != null) {
                info.connectionState = BluetoothProfile.STATE_CONNECTED;

                // Restarts the count that the ready check in onChannelDescriptorWrite compares
                // against 4.
                pendingWriteCount = 0;

                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    String serviceUUID = service.getUuid().toString();
                    Logger.logInfo(TAG, String.format("device: " + info.deviceName + ", service UUID: %s", serviceUUID));

                    // The heart rate check comes first. The cadence check runs only when
                    // isSupportedChannel is false for the slot.
                    if (SdkUtils.isSupportedChannel(info.channel)) {
                        if (serviceUUID.compareToIgnoreCase("0000180d-0000-1000-8000-00805f9b34fb") == 0) {
                            Logger.logInfo(TAG, String.format("MATCHING HRM service UUID."));
                            info.hrmService = service;

                            List<BluetoothGattCharacteristic> charList = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : charList) {
                                String charUUID = characteristic.getUuid().toString();
                                Logger.logInfo(TAG, String.format("got HRM char UUID: " + charUUID));

                                if (charUUID.compareToIgnoreCase("00002a37-0000-1000-8000-00805f9b34fb") == 0) {
                                    Logger.logInfo(TAG, "got hrm measure char");
                                    info.hrmMeasureChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a29-0000-1000-8000-00805f9b34fb") == 0) //GATT manufacturer name
                                {
                                    Logger.logInfo(TAG, "got hrm manu char");
                                    info.hrmManufacturerChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a24-0000-1000-8000-00805f9b34fb") == 0) //GATT model number
                                {
                                    Logger.logInfo(TAG, "got hrm model char");
                                    info.hrmModelChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a26-0000-1000-8000-00805f9b34fb") == 0) //GATT firmware revision
                                {
                                    Logger.logInfo(TAG, "got hrm firmware char");
                                    info.hrmFirmwareChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a01-0000-1000-8000-00805f9b34fb") == 0) //GATT appearance
                                {
                                    Logger.logInfo(TAG, "got hrm appearance char");
                                    info.hrmAppearanceChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a38-0000-1000-8000-00805f9b34fb") == 0) //GATT body sensor
                                {
                                    Logger.logInfo(TAG, "got hrm body sensor char");
                                    info.hrmBodySensorChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a19-0000-1000-8000-00805f9b34fb") == 0) //GATT Battery level
                                {
                                    Logger.logInfo(TAG, "got hrm battery char");
                                    info.hrmBatteryChar = characteristic;
                                }

                                // Enables receiving characteristic change notifications.
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                    Logger.logInfo(TAG, "Got notify char: " + characteristic.getUuid().toString());
                                    setCharacteristicNotify(info.channel, characteristic, true);
                                }
                            }
                        }//END HRM service

                    } else if (SdkUtils.isXcadeyCad(info.channel)) {
                        if (serviceUUID.compareToIgnoreCase("00001816-0000-1000-8000-00805f9b34fb") == 0)
                        {
                            Logger.logInfo(TAG, String.format("MATCHING CAD service UUID."));
                            // The cadence service is also stored in hrmService.
                            info.hrmService = service;

                            List<BluetoothGattCharacteristic> charList = service.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : charList) {
                                String charUUID = characteristic.getUuid().toString();
                                Logger.logInfo(TAG, String.format("got CAD char UUID: " + charUUID));

                                if (charUUID.compareToIgnoreCase("00002a5b-0000-1000-8000-00805f9b34fb") == 0) //GATT Cadence Measure.
                                {
                                    Logger.logInfo(TAG, "got CAD measure char");
                                    info.cadMeasureChar = characteristic;
                                } else if (charUUID.compareToIgnoreCase("00002a5c-0000-1000-8000-00805f9b34fb") == 0) //GATT Cadence Feature.
                                {
                                    Logger.logInfo(TAG, "got CAD feature char");
                                    info.cadFeatureChar = characteristic;
                                }

                                // Enables receiving characteristic change notifications.
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                    Logger.logInfo(TAG, "Got notify char: " + characteristic.getUuid().toString());
                                    setCharacteristicNotify(info.channel, characteristic, true);
                                }
                            }
                        }//END CAD service
                    }
                }//END service list
            }//END info.


            // The listener runs even when no matching service was found. Characteristic fields
            // from an earlier connection keep their values.
            if (info != null && info.listener != null) {
                info.listener.onDeviceAssigned(info.channel, info);
            }
        }
    }

    /**
     * The order of the checks matters. A disconnect is handled first, whatever the status. A
     * non-success status with any other state forces gatt.disconnect, whose callback later lands
     * in the first branch. Only a successful connect starts discovery.
     */
    public void onChannelConnectionStateChange(int channel, final BluetoothGatt gatt, int status, int newState) {
        synchronized (connectionStateLock) {
            Logger.logInfo(TAG, String.format("onConnectionStateChange() Entered., status = %d, newstate= %d, dev: %s", status, newState, gatt.getDevice().getAddress()));

            connectionAttempt = null;


            if (isChannelAvailable(channel) == false)
                return;

            ChannelInfo info = channels[channel];
            Logger.logInfo(TAG, "reconnecting test: on state change: " + gatt.getDevice().getAddress() + ", chanel " + channel + ", status = " + status + ", newstate = " + newState);

            if (info != null) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The count drops on every reported disconnect, including ones that follow a
                    // failed attempt.
                    connectionCount--;
                    Logger.logInfo(TAG, "(dis)connect times = " + connectionCount);
                    onChannelDisconnected(info.channel);

                } else if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.logInfo(TAG, "status not success, gatt disconnecting");
                    gatt.disconnect();

                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectionCount++;
                    Logger.logInfo(TAG, "connect times = " + connectionCount);

                    if (connectionCount > 1)
                        Logger.logError(TAG, "connect times larger than 1, = " + connectionCount);

                    info.connectionState = BluetoothProfile.STATE_CONNECTED;
                    DeviceSession sess = DeviceSession.getInstance();

                    // Attempts to discover services after successful connection.
                    sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ClingBleService.ACTION_GATT_CONNECTED");

                    // The result arrives in onChannelServicesDiscovered, which finds characteristics and
                    // enables notifications.
                    boolean gattDisided = gatt.discoverServices();
                    Logger.logInfoTagged(TAG, "Attempting to start service discovery:" + gattDisided + " for device: " + info.deviceName + ", device: " + gatt.getDevice().getAddress());

                    sess.address = gatt.getDevice().getAddress();
                    sess.connected = true;

                    // Runs after the session has been updated, so the hook sees it as connected.
                    onChannelConnected(info.channel);
                }
            }
        }
    }

    /**
     * Notifications are treated as successful reads, so subclasses handle both in
     * onCharacteristicReadComplete.
     */
    public void onChannelCharacteristicChanged(int channel, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onChannelCharacteristicRead(channel, gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
    }


    /**
     * Failed reads are dropped without a log.
     */
    public void onChannelCharacteristicRead(int channel, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicReadComplete(channel, gatt, characteristic, status);
        }
    }

    /**
     * Override to parse values. It is called for successful reads and for every notification.
     */
    protected void onCharacteristicReadComplete(int channel, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    public void onChannelDescriptorRead(int channel, BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Logger.logInfo(TAG, String.format("onDescriptorRead() descriptor[%s] status = %d", descriptor.getUuid().toString(), status));
    }

    /**
     * Advances the slot's descriptor queue. On success it cancels the timeout, removes the
     * finished head, starts the next write if any remain, and counts the write. On failure it
     * drops the queue and disconnects. For example, with notifyReady true, the fourth successful
     * write since discovery resets the count to 0, broadcasts the ready action and calls
     * onCharacteristicsReady.
     */
    public void onChannelDescriptorWrite(int channel, BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Logger.logInfo(TAG, String.format("onDescriptorWrite() descriptor[%s] status = %d", descriptor.getUuid().toString(), status));
        if (isChannelAvailable(channel) == false)
            return;

        ChannelInfo info = channels[channel];
        if (info != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Clears every callback and message on the slot handler, which cancels the pending
                // descriptor timeout and anything else posted there.
                info.handler.removeCallbacksAndMessages(null);

                // Removes the head that was just written, so element() below returns the next
                // pending descriptor.
                info.descriptorQueue.remove();

                // Write any remaining descriptor in the descriptor queue.
                if (info.descriptorQueue.size() > 0) {
                    writeDescriptorWithTimeout(info.channel, info.descriptorQueue.element());
                }

                // The count is shared by all channels, so writes on different slots add up toward
                // the same threshold.
                ++pendingWriteCount;

                // Send local broadcast
                if (notifyReady && pendingWriteCount >= 4) {
                    pendingWriteCount = 0;
                    sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ClingBleService.ACTION_GATT_CHARACTERISTIC_READY");
                    onCharacteristicsReady(channel, gatt);
                }

            } else {
                // The remaining writes are dropped. The disconnect callback later closes the gatt
                // and starts reconnecting.
                info.descriptorQueue.clear();
                disconnect(info.channel);
            }
        }
    }

    // Queues a descriptor write; the next queued descriptor is written once the previous write completes.
    boolean queueDescriptorWrite(int channel, BluetoothGattDescriptor desc) {
        Logger.logInfo(TAG, "add write descriptor queue: " + desc.getCharacteristic().toString());

        // Returns true, not false, for an unavailable slot or a null descriptor, so callers see no
        // failure in those cases.
        if (isChannelAvailable(channel) == false || desc == null)
            return true;

        channels[channel].descriptorQueue.add(desc);

        // A size of 1 means no write is in flight, so this one starts now. Otherwise it waits
        // until onChannelDescriptorWrite finishes the one ahead of it, which keeps descriptor writes one
        // at a time per channel.
        if (channels[channel].descriptorQueue.size() == 1) {
            return writeDescriptorWithTimeout(channel, desc);
        }

        // True here means the descriptor was queued, not that it was written.
        return true;
    }

    /**
     * Enables local notification delivery for the characteristic. Unless it is one of the four
     * BleUuids write characteristics, it then sets the client configuration descriptor to the
     * enable value and queues its write, but only for the measurement characteristic that fits the
     * slot type. The enabled flag affects only the local call; the descriptor always gets
     * ENABLE_NOTIFICATION_VALUE.
     */
    void setCharacteristicNotify(int channel, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (isChannelAvailable(channel) == false)
            return;

        if (bluetoothAdapter == null || channels[channel].gatt == null) {
            Logger.logWarn(TAG, "setCharacteristicNotification: BluetoothAdapter not initialized");
            return;
        }


        channels[channel].gatt.setCharacteristicNotification(characteristic, enabled);
        UUID uuid = characteristic.getUuid();

        Logger.logInfo(TAG, String.format("setCharacteristicNotification() char: %s", characteristic.getUuid().toString()));
        // These four characteristics return before any descriptor lookup.
        if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write0Uuid) == 0 ||
                characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write1Uuid) == 0 ||
                characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write2Uuid) == 0 ||
                characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write3Uuid) == 0)
            return;

        // A characteristic without this descriptor gets local notification only.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.clientConfigUuid));
        if (descriptor == null) {
            Logger.logWarn(TAG, "descriptor not found:" + BleUuids.clientConfigUuid);
            return;
        }


        Logger.logInfo(TAG, "descriptor permissions: " + descriptor.getPermissions());
        if (descriptor.getValue() != null)
            Logger.logHex(TAG, descriptor.getValue());

        // The value is set now, and writeDescriptor sends the descriptor's value when its turn in
        // the queue comes.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);


        // Stays false for any characteristic that is not queued, so the failure log below also
        // fires for skipped ones such as battery level.
        boolean result = false;

        // Only the HRM measurement or cadence measurement characteristic gets its descriptor written.
        if (SdkUtils.isSupportedChannel(channel) ? UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb").equals(uuid)
                : (SdkUtils.isXcadeyCad(channel) && UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb").equals(uuid))) {
            result = queueDescriptorWrite(channel, descriptor);
        }


        if (result == false) {
            Logger.logInfo(TAG, String.format("Write char[%s] desc[%s] failed.", characteristic.getUuid().toString(), descriptor.getUuid().toString()));
            return;
        }
    }


    /**
     * Attaches the callback that receives discovery results. An empty slot ignores it.
     */
    public void setChannelListener(int channel, ConnectionCallback listener) {
        if (channels != null && channels[channel] != null)
            channels[channel].listener = listener;
    }

    /**
     * Shortcut for startScanFor with startNewScan set to false.
     */
    public void startScan(long scanDuration) {
        startScanFor(scanDuration, false);
    }


    /**
     * Refuses to start when the session is not ready or a scan is already running. Otherwise it
     * schedules onScanTimeout after the duration and starts the LE scan on a new thread. A
     * non-positive duration becomes one minute, so startScan(0) scans for 60000 ms.
     */
    public void startScanFor(long scanDuration, boolean startNewScan) {

        if (!DeviceSession.getInstance().ready) {
            Logger.logInfo(TAG, "ble not power on");
            return;
        }

        if (isScanning) {
            Logger.logInfo(TAG, "still scanning");
            return;
        }

        if (scanDuration <= 0) {
            scanDuration = DateUtils.MINUTE_IN_MILLIS;
        }

        Logger.logInfo(TAG, "Start scan for " + scanDuration / DateUtils.SECOND_IN_MILLIS + " seconds");

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onScanTimeout();
            }
        }, scanDuration);


        // Set on the calling thread before the worker starts, so a second call made right
        // afterwards returns early.
        isScanning = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan starts only on API 21 or later and only when the adapter exists.
                if (bluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // No service filter is applied, so heart rate and cadence sensors both reach
                    // the callback, which matches them by name.
                    bluetoothAdapter.startLeScan(leScanCallback);

                    Logger.logInfo(TAG, "scan started");
                }
            }
        }).start();

    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Subclasses may override this to route broadcasts differently. Without an activity, nothing
     * is sent.
     */
    protected void sendBroadcast(Intent intent) {

        if (activity != null)
            activity.sendBroadcast(intent);
    }


    /**
     * Creates or reuses the slot for the model's channel, copies its identity in, and records the
     * name, id and type with SdkUtils. A null model or a channel of 6 or more is ignored.
     */
    public void registerDevice(GymDeviceModel device) {
        if (device == null || device.channel >= 6)
            return;

        if (channels == null) {
            channels = new ChannelInfo[6];
        }

        // An existing slot keeps its gatt, state and queue; only the identity fields are
        // overwritten.
        if (channels[device.channel] == null) {
            channels[device.channel] = new ChannelInfo();
        }

        channels[device.channel].bindModel(device);

        SdkUtils.setChannelInfo(device.channel, device.devName, device.devId);
        SdkUtils.setChannelType(device.channel, device.type);
    }

    /**
     * When stopedState is true, every slot's device name is also cleared, which is one of the
     * conditions the reconnect loop needs before it treats a slot as cleared. The adapter scan is
     * stopped only if isScanning was set.
     */
    public void stopScan(boolean stopedState) {
        if (stopedState) {
            for (int i = 0; i < 6; i++) {
                if (channels[i] != null) {
                    channels[i].deviceName = null;
                }
            }
        }

        if (isScanning) {
            isScanning = false;
            if (bluetoothAdapter != null) {
                Logger.logInfo(TAG, "stop scanning hrm");
                bluetoothAdapter.stopLeScan(leScanCallback);
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    protected boolean isChannelValid(int channel) {
        return channel >= 0 && channel < 6;
    }

    /**
     * Requests a gatt connection for a slot. It returns true when one was requested or the slot is
     * already connecting or connected. It refuses without an adapter or address, or for an empty
     * slot. When the slot already holds a gatt for the same address, it only closes that gatt and
     * returns false, so a later call can connect fresh. connectGatt itself runs later, on the UI
     * thread.
     */
    public boolean connect(int channel, String address) {
        boolean connectPosted = false;
        try {
            Logger.logInfoTagged(TAG,"Ble try to connect %s, channel %d", address, channel);

            if (bluetoothAdapter == null || address == null) {
                Logger.logWarn(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            Logger.logInfoTagged(TAG, "isChannelAvailable return "+isChannelAvailable(channel));

            if (!isChannelAvailable(channel))
                return false;

            // Returning true here treats the request as already satisfied.
            if (channels[channel].connectionState == BluetoothProfile.STATE_CONNECTING || channels[channel].connectionState == BluetoothProfile.STATE_CONNECTED) {
                Logger.logWarn(TAG, "BluetoothAdapter is connecting or connected.");
                return true;
            }


            // Pending descriptor writes belong to an earlier connection, so they are dropped.
            channels[channel].descriptorQueue.clear();

            if (channels[channel].address != null && address.equals(channels[channel].address) && channels[channel].gatt != null) {

                Logger.logInfo(TAG, "mBluetoothGatt is existing, close it first for connection.");
                closeGatt(channel);

                return false;
            }

            // getRemoteDevice requires an upper-case address and throws IllegalArgumentException
            // for an invalid one; the catch below handles that.
            channels[channel].device = bluetoothAdapter.getRemoteDevice(address.toUpperCase());
            if (channels[channel].device == null) {
                Logger.logWarn(TAG, "Device not found.  Unable to connect.");
                return false;
            }

            // Marked CONNECTING before posting, so other calls return early at the check above.
            channels[channel].connectionState = BluetoothProfile.STATE_CONNECTING;

            // A null activity throws here, which the catch turns into a false result with the
            // state reset.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channels[channel].channel = channel;
                    channels[channel].address = address;
                    channels[channel].deviceName = channels[channel].device.getName();

                    Logger.logInfo(TAG, "connect device handler, channel=%d, address=%s", channel, address);

                    channels[channel].gatt = channels[channel].device.connectGatt(context, false, gattCallbacks[channel]);
                }
            });
            // From here on, an exception no longer rolls back the state, because the posted
            // connect reports through the gatt callback.
            connectPosted = true;


            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.

            Logger.logInfo(TAG, "Trying to create a new connection, devname " + channels[channel].deviceName + " , addr " + address);

            channels[channel].address = address;


            //Save the connected device
            PrefsStore.getInstance().saveBleDevice(channels[channel].deviceName, channels[channel].address);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only an exception raised before posting resets CONNECTING, so a failed attempt does
            // not leave the slot blocking later connects.
            if (!connectPosted && isChannelValid(channel) && channels[channel] != null
                    && channels[channel].connectionState == BluetoothProfile.STATE_CONNECTING) {
                channels[channel].connectionState = BluetoothProfile.STATE_DISCONNECTED;
            }
        }

        return false;
    }

    public void logChannels() {
        if (channels != null) {
            for (int i = 0; i < 6; i++) {
                if (channels[i] != null) {
                    Logger.logInfo(TAG, "channel: %d, device: %s, mac: %s", i, channels[i].deviceName, channels[i].address);
                }
            }
        }
    }


    /**
     * An interruption is printed and swallowed. The caller then continues early, and the thread's
     * interrupt flag is cleared.
     */
    protected void sleepMillis(long dur) {
        try {
            Thread.sleep(dur);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for an index 0 to 5 whose slot exists.
     */
    protected boolean isChannelAvailable(int channel) {
        if (channels == null) {
            Logger.logInfoTagged(TAG, "marrBleChannelInfo == null");
        }

        if (channels[channel] == null) {
            Logger.logInfoTagged(TAG, "marrBleChannelInfo [ channel ] == null");
        }

        return channel >= 0 && channel < 6 && channels != null && channels[channel] != null;
    }

    /**
     * Does nothing unless the slot exists, has an address, and the adapter is on. Otherwise it
     * starts a thread that loops: stop any scan, wait 10 ms, scan for 20000 ms, sleep 20000 ms.
     * Each scan can reach onLeScanResult, which connects once the slot's address is advertised
     * under a matching name. The loop ends on stopRequested, a missing slot, a connected state, or
     * a cleared slot.
     */
    protected void startReconnectThread(final int channel) {
        Logger.logInfo(TAG, "startReconnectingThread() entered.");

        if (isChannelAvailable(channel) == false)
            return;

        if (channels[channel].address == null || channels[channel].address.length() <= 0)
            return;

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.logInfo(TAG, "reconnecting test: threadReconnecting() entered for channel %d, address=%s", channel, channels[channel].address);

                // A slot that is already being retried keeps its current loop, and this thread
                // exits.
                if (channels[channel].isReconnecting)
                    return;

                channels[channel].isReconnecting = true;

                Logger.logInfo(TAG, "threadReconnecting() start trying...");
                reconnectAttempts = 0;


                while (!stopRequested && channels != null && channels[channel] != null && (channels[channel].connectionState != BluetoothProfile.STATE_CONNECTED) &&
                        (channels[channel].connectionState != BluetoothProfile.STATE_CONNECTED)) {
                    // The slot counts as cleared only when address, gatt and name are all null and
                    // no connect is pending. clearChannelInfo, stopScan(true) and closeGatt
                    // together produce this.
                    if (channels[channel].connectionState != BluetoothProfile.STATE_CONNECTING && channels[channel].address == null
                            && channels[channel].gatt == null && channels[channel].deviceName == null) {
                        break;
                    }

                    // device info exists.
                    reconnectAttempts++;

                    Logger.logInfo(TAG, "Reconnecting ... " + reconnectAttempts);

                    // Stops the previous scan first, because startScanFor returns early while
                    // isScanning is true.
                    onScanTimeout();


                    sleepMillis(10L);

                    startScan(20000L);
                    // Sleeping for the scan length makes each attempt take about 20 seconds. The
                    // scan's own posted timeout ends it near the same moment.
                    sleepMillis(20000L);

                }

                // The flag is cleared and scanning stopped however the loop ended.
                if (channels[channel] != null)
                    channels[channel].isReconnecting = false;
                onScanTimeout();
            }
        });
        t.start();

    }

    /**
     * Gets the manager once and the adapter on every call, and records in the session whether
     * Bluetooth is already on. When it is off, it requests enabling and leaves ready false, so
     * startScanFor refuses scans until ready is set. It finishes by adding labelled bonded devices
     * to scanResults. It returns false only when the manager or adapter is missing.
     */
    protected boolean initBluetooth() {
        if (bluetoothManager == null) {
            // BLUETOOTH_SERVICE is a static constant, so reading it through the null context field
            // does not throw.
            bluetoothManager = (BluetoothManager) SdkUtils.getContext().getSystemService(context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.logError(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.logError(TAG, "bluetooth adpater is null.");
            return false;
        }

        if (bluetoothAdapter.isEnabled() == false) {
            DeviceSession.getInstance().ready = false;
            // enable() is asynchronous, so the adapter is not yet on when this returns.
            bluetoothAdapter.enable();
        } else {
            DeviceSession.getInstance().ready = true;
        }

        loadBondedDevices();
        Logger.logInfo(TAG, "ble service initialized");

        return true;
    }

    /**
     * Stops the scan but keeps device names, unlike stopScan(true).
     */
    public void onScanTimeout() {
        stopScan(false);
    }

    /**
     * Starts the reconnect loop rather than connecting directly, so the connect happens only once
     * a scan sees the slot's address.
     */
    public void connectChannel(int channel) {
        Logger.logInfo(TAG, "startConnectingDevice");
        startReconnectThread(channel);
    }

    /**
     * Adds bonded devices whose names start with the label of any index 12 to 19 to scanResults,
     * with RSSI 0 and no advertisement data. A device matching several labels is added once; later
     * matches only set its RSSI to 0 again.
     */
    protected void loadBondedDevices() {
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedList = bluetoothAdapter.getBondedDevices();

            if (bondedList != null) {
                // Add to the collection
                for (int i = 12; i < 20; i++) {
                    String channelLabel = SdkUtils.getChannelLabel(i);
                    if (channelLabel != null && channelLabel.length() > 0) {
                        for (BluetoothDevice d : bondedList) {
                            Logger.logInfo(TAG, "bonded device: " + d.getName());
                            if (d != null && d.getName() != null && d.getName().startsWith(channelLabel)) {
                                addScanResult(d, 0, null);
                            }
                        }
                    }
                }

            }
        }
    }



    /**
     * Disconnects an existing connection or cancels a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect(int channel) {
        Logger.logInfo(TAG, "disconnect() entered.");

        if (isChannelAvailable(channel) == false)
            return;

        if (bluetoothAdapter == null || channels[channel].gatt == null) {
            Logger.logWarn(TAG, "BluetoothAdapter not initialized, adapter " + bluetoothAdapter + ", gatt " + channels[channel].gatt);
            return;
        }

        // The gatt is kept here. onChannelDisconnected closes it when the callback reports the
        // disconnect.
        channels[channel].gatt.disconnect();
    }

    /**
     * Closes and nulls the slot's gatt. Errors from close are printed and ignored, so the
     * reference is cleared either way. A slot without a gatt is left alone.
     */
    protected void closeGatt(int channel) {
        if (isChannelAvailable(channel) == false)
            return;

        if (channels[channel].gatt == null)
            return;

        synchronized (channels[channel].gatt) {
            try {
                channels[channel].gatt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            channels[channel].gatt = null;
        }
    }

    /**
     * Forgets the slot's name and address but keeps its gatt and state. Once the gatt has also
     * been closed, a running reconnect loop treats the slot as cleared and stops.
     */
    public void clearChannelInfo(int channel) {
        if (isChannelAvailable(channel)) {
            channels[channel].deviceName = null;
            channels[channel].address = null;
        }
    }
}
