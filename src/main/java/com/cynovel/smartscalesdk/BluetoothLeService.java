/*
 * Runs as a bound Android service that finds a scale by its advertised name over BLE, connects to
 * it through GATT, turns on its notifications and reports each step to the app as broadcasts
 * limited to this app's package. The caller first runs initialize(), then setName(), which starts
 * a scan with a 90 s timeout. A matching advertisement stops the scan and connects. The connected
 * callback starts service discovery, and onServicesDiscovered picks the characteristics by service
 * UUID and device name before calling enableNotifications. mConnectionState is shared by the GATT
 * callbacks, the scan callback, the timeout task and the public methods, so any of them may
 * overwrite it.
 */
package com.cynovel.smartscalesdk;

import android.app.Service;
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
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙服务类
 */
public class BluetoothLeService extends Service {
    // 连接状态码：0 已断开，17 连接中，34 已连接，51 断开中，136 搜索中，153 搜索失败
    public int mConnectionState = 0;
    /**
     * Package-private, so other classes in this package can read them; setInfo replaces all four
     * together.
     */
    int modelCode = 1;
    int dataFlag = 0;
    int packetLength = 20;
    float weightFactor = 1.7f;
    private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
    private BluetoothGatt bluetoothGatt;// 蓝牙连接对象
    private BluetoothManager bluetoothManager;// 管理蓝牙
    private String deviceName;// 当前要连接蓝牙的名字
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so the
     * scan timeout and the delayed connect run on that thread.
     */
    private Handler handler = new Handler();
    private BluetoothGattService gattService;
    /**
     * Set only in the Holtek branch of onServicesDiscovered; sendLight does nothing while it is
     * null.
     */
    private BluetoothGattCharacteristic commandCharacteristic;
    /**
     * One Runnable is reused for every scan, so handler.removeCallbacks in onLeScan cancels the
     * same timeout that scanLeDevice posted.
     */
    private ScanTimeoutTask scanTimeoutTask;

    // 连接蓝牙回调
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // 收到ｂｌｅ设备的通知数据
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtils.error( "--------onCharacteristicChanged---------");
            if (characteristic.getValue() != null) {
                String codeString = ByteConverter.bytesToString(characteristic.getValue());
                // Skips both a null result and the literal text "null", so only real payloads
                // reach receivers.
                if (codeString != null && !codeString.equals("null")) {
                    LogUtils.error("codeString===" + codeString);
                    // The action and the extra key are the same string, so a receiver reads the
                    // payload using the action name as the key.
                    broadcastUpdate("com.example.bluetooth.le.EXTRA_DATA", "com.example.bluetooth.le.EXTRA_DATA", codeString);
                }
            }
        }

        // 向ｂｌｅ写数据完成
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only successful writes are reported; a failed write sends no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("write_succeed", "write_succeed", getString(R.string.writedSuccessful));
            }

        }

        // 连接状态改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            LogUtils.error("=======status:" + status + ",newState===" + newState);
            // Any status other than success goes to the else branch whatever newState is, so a
            // failed connect attempt is reported as a disconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        LogUtils.error("-----disconnected-----");
                        intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
                        broadcastUpdate(intentAction, intentAction, getString(R.string.connectedFail));
                        // Resets the state to 0 and releases the GATT client of this connection,
                        // so a later connect() must open a new one.
                        mConnectionState = 0;
                        gatt.disconnect();
                        gatt.close();
                        break;

                    case BluetoothProfile.STATE_CONNECTING:
                        LogUtils.error("-------connecting-----");
                        intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
                        broadcastUpdate(intentAction, intentAction, getString(R.string.connecting));
                        mConnectionState = 17;
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        LogUtils.error("------connectedSuccess-----");
                        // Discovery is only requested here; its result arrives later in
                        // onServicesDiscovered. CONNECTED is broadcast now and again in
                        // enableNotifications, so receivers may see it twice.
                        boolean discoverService = bluetoothGatt.discoverServices();
                        LogUtils.error("-------discover service--" + discoverService + "-------");
                        intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
                        broadcastUpdate(intentAction, intentAction, getString(R.string.connectedSuccessful));
                        mConnectionState = 34;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        LogUtils.error("-------断开中-----");
                        intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTING";
                        broadcastUpdate(intentAction, intentAction, getString(R.string.unConnecting));
                        mConnectionState = 51;
                        break;
                    default:
                        break;
                }
            } else {
                // Same cleanup as the disconnected case: broadcast, state 0, then disconnect and
                // close.
                LogUtils.error("-----connectedFail-----");
                intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
                broadcastUpdate(intentAction, intentAction, getString(R.string.connectedFail));
                mConnectionState = 0;
                gatt.disconnect();
                gatt.close();
            }
        }

        // 发现ＢＬＥ服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils.error( "------onServicesDiscovered----");
            List<BluetoothGattService> gattServices = gatt.getServices();
            int discoverCode = 0;// 0 other,1 model 1,2 model 2
            // Services are checked in the order the stack returns them, and the first of the two
            // known UUIDs to appear decides the model; later matches are ignored.
            for (int i = 0; i < gattServices.size(); i++) {
                String serviceUUID = gattServices.get(i).getUuid().toString();
                LogUtils.info("----serviceUUID----" + serviceUUID);
                if (serviceUUID.equals("00001910-0000-1000-8000-00805f9b34fb")) {
                    discoverCode = 1;
                    LogUtils.error("------model 1------");
                    break;
                } else if (serviceUUID.equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
                    discoverCode = 2;
                    LogUtils.error("------model 2------");
                    break;
                }
            }
            BluetoothGattCharacteristic characteristic = null;
            BluetoothGattCharacteristic weightDataCharacteristic = null;// 体重称提供的另外的Characteristic
            // The name "FSRKB-EWQ01" forces the model 1 path even when discovery found the fff0
            // service or neither. For example, discoverCode 2 with that name still reads fff2
            // under the 1910 service.
            if (discoverCode == 1 || getDeviceName().equals("FSRKB-EWQ01")) {
                LogUtils.error("-----ear-/-model 01---");
                gattService = gatt.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"));
                characteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            } else if (discoverCode == 2) {
                // Exact name match. This device alone gets a command characteristic for sendLight,
                // plus two notifying characteristics.
                if (getDeviceName().equals("Holtek_ BodyFatScal")) {//体脂体重称
                    LogUtils.error("-----Holtek_BodyFatScal------");
                    gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                    commandCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));//写／发送ｂｌｅ数据
                    characteristic = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));//自动接受ｂｌｅ数据
                    weightDataCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
                } else if (getDeviceName().equals("000FatScale01") ||
                        getDeviceName().equals("000FatScale02") ||
                        getDeviceName().contains("FatScale")) {
                    LogUtils.error("-----fatScale------");
                    gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                    characteristic = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));//自动接受蓝牙数据
                    weightDataCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
                } else {
                    // Any other name under the fff0 service listens only on fff6 and has no second
                    // characteristic, so CONNECTED is broadcast after the first descriptor write.
                    LogUtils.error("-------genenral model------");
                    gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                    characteristic = gattService.getCharacteristic(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));

                }
            } else {
                // With no known service and no forced name, notifications are never enabled. No
                // data arrives and the state stays at 34.
                return;
            }
            // The discovery status is passed on, so enableNotifications does nothing when
            // discovery did not succeed.
            enableNotifications(characteristic, weightDataCharacteristic, status);
        }
    };
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtils.error("----onLeScan----" + device.getName());
            // Every advertisement from any device rebroadcasts SEARCHING and resets the state to
            // 136. That keeps the timeout task's check true until connect() moves the state to 17.
            broadcastUpdate("com.example.bluetooth.le.ACTION_SEARCHING", "com.example.bluetooth.le.ACTION_SEARCHING", getString(R.string.searchingDevice));
            mConnectionState = 136;
            // The configured name is the receiver of equals, so a device that advertises no name
            // (null) simply fails to match.
            if (getDeviceName().equals(device.getName())) {
                LogUtils.error("----Scanned----" + device.getName());
                broadcastUpdate("search_device", "search_device",
                        "搜到设备" + device.getName() + "," + device.getAddress());
                // The scan is stopped and the pending timeout removed before connecting; otherwise
                // the timeout could still broadcast SEARCHFAIL after the device was found.
                scanLeDevice(false);
                handler.removeCallbacks(scanTimeoutTask);
                try {
                    // Blocks the scan callback thread for 300 ms before the connect is scheduled.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The connect runs 100 ms later on the handler's thread, not inside the scan
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(device.getAddress());
                    }
                }, 100);

            }
        }
    };
    private final IBinder binder = new LocalBinder();

    private String getDeviceName() {
        return deviceName;
    }

    // 为接收数据的特征打开通知
    private void enableNotifications(BluetoothGattCharacteristic readCharacteristic,
                                     BluetoothGattCharacteristic secondReadCharacteristic,//体重称提供另外一个接受数据Characteristic
                                     int status) {
        int charaProp = readCharacteristic.getProperties();
        // -1 is never tested, because the method returns before the check when there is no second
        // characteristic.
        int weigjtCharaProp = -1;//用于记录体重称的第二个属性
        if (secondReadCharacteristic != null) {
            weigjtCharaProp = secondReadCharacteristic.getProperties();
        }
        // Nothing is enabled, and no CONNECTED broadcast is sent, unless discovery succeeded and
        // the first characteristic supports notify.
        if (status == BluetoothGatt.GATT_SUCCESS &&
                (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            LogUtils.error("--------具有通知属性----charaProp-" + charaProp);
            // This only registers for notifications locally; the device starts sending them once
            // its client characteristic configuration descriptor (0x2902) is written below.
            bluetoothGatt.setCharacteristicNotification(readCharacteristic, true);

            BluetoothGattDescriptor descriptor = readCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The result of the write request is only logged; a false return changes nothing
                // in the flow.
                boolean charaIfWrite = bluetoothGatt.writeDescriptor(descriptor);
                LogUtils.error(readCharacteristic.getUuid() + "激活通知属性： " + charaIfWrite);

                // With a single characteristic the connection counts as ready here. With two, the
                // CONNECTED broadcast waits until the second descriptor is written.
                if (secondReadCharacteristic == null) {
                    broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED", "com.example.bluetooth.le.ACTION_GATT_CONNECTED", getString(R.string.connectedSuccessful));
                }
            }

            //接下来实现第二个具有通知属性的连接　体重称类型的所需
            if (secondReadCharacteristic == null) return;
            // Reached only when the first characteristic was enabled. The second one is then
            // enabled under the same property and descriptor checks.
            if ((weigjtCharaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                LogUtils.error("--------具有通知属性-------");

                bluetoothGatt.setCharacteristicNotification(secondReadCharacteristic, true);

                BluetoothGattDescriptor weightDescriptor = secondReadCharacteristic
                        .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (weightDescriptor != null) {
                    weightDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    boolean w_charaIfWrite = bluetoothGatt.writeDescriptor(weightDescriptor);
                    LogUtils.error(secondReadCharacteristic.getUuid() + "激活通知属性： " + w_charaIfWrite);

                    LogUtils.error("----------体重称连接成功---------------");
                    broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED", "com.example.bluetooth.le.ACTION_GATT_CONNECTED", getString(R.string.connectedSuccessful));
                }
            }
        }
    }

    // for GUI客户端(to activity)
    private void broadcastUpdate(final String action, String extraKey, String value) {
        final Intent intent = new Intent(action);
        // Limiting the intent to this app's package keeps the state and data broadcasts from
        // reaching other apps.
        intent.setPackage(getPackageName());
        intent.putExtra(extraKey, value);
        sendBroadcast(intent);
    }

    // 确保已获取蓝牙适配器
    private void ensureBluetoothAdapter() {
        // Fetches the manager and adapter lazily and only when missing. A failure is logged and
        // leaves the field null; this method returns nothing.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtils.error("Unable to initialize BluetoothManager.");
                return;
            }
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                LogUtils.error("Unable to obtain a BluetoothAdapter.");
            }
        }
    }

    // 如果要中止与蓝牙设备的连接时调用
    public void close() {
        // Safe to call repeatedly: the null check and the reset to null make a second call a
        // no-op.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    // address设备地址
    public boolean connect(String address) {
        // initialize() must succeed first, or every connect attempt returns false here.
        if (bluetoothAdapter == null || address == null) {
            LogUtils.error("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils.warn("Device not found.  Unable to connect.");
            return false;
        }

        LogUtils.error("-----开始连接蓝牙设备-----");
        broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTING", "com.example.bluetooth.le.ACTION_GATT_CONNECTING", getString(R.string.connecting));
        mConnectionState = 17;
        // autoConnect is false, so this is a direct connect attempt. All later events go to
        // gattCallback, and the returned handle replaces the bluetoothGatt field.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        LogUtils.debug("Trying to create a new connection.");

        return true;
    }

    // 断开与蓝牙设备的连接
    public void disconnect() {
        // Only requests the disconnect; gattCallback later reports DISCONNECTED, sets the state to
        // 0 and closes the handle.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtils.warn("BluetoothAdapter not initialized");
        } else {
            LogUtils.error("-------断开中-----");
            broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTING", "com.example.bluetooth.le.ACTION_GATT_DISCONNECTING", getString(R.string.unConnecting));
            mConnectionState = 51;
            bluetoothGatt.disconnect();
        }
    }

    public boolean getRssiVal() {
        if (bluetoothGatt == null) return false;
        // true only means the RSSI read was started; the value comes back through the GATT
        // callback, not through this return.
        return bluetoothGatt.readRemoteRssi();
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null before any connect and after close().
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

    // 获取BluetoothManager和BluetoothAdapter
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtils.error("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // Unlike ensureBluetoothAdapter, this always fetches the adapter again and reports failure
        // through its return value.
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            LogUtils.error("Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public boolean isEnable() {
        // Reads bluetoothAdapter directly, so initialize() or setEnable() must have set it first.
        return bluetoothAdapter.isEnabled();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanTimeoutTask = new ScanTimeoutTask();
        // The LogUtils flag is static, so this turns off logging for every class in the process,
        // not just this service.
        LogUtils.setEnabled(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 解绑时释放蓝牙连接资源
        if (bluetoothAdapter != null) {
            // Stops any running scan, drops every pending handler task (scan timeout and delayed
            // connect) and then releases the GATT handle.
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        handler.removeCallbacksAndMessages(null);
        close();
        return super.onUnbind(intent);
    }

    // 和ＢＬＥ设备交互的api
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtils.warn("BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    // 扫描ＢＬＥ设备
    public void scanLeDevice(final boolean enable) {
        LogUtils.error("---scanLeDevice-name--" + deviceName);
        if (enable) {
                    // Each enabling call posts a new 90 s timeout and marks the state as searching
                    // before the scan starts.
                    handler.postDelayed(scanTimeoutTask, 90 * 1000);//设90秒后超时
                    mConnectionState = 136;
                    bluetoothAdapter.startLeScan(leScanCallback);
                } else {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }

    /**
     * Works only after the Holtek branch set commandCharacteristic; a successful write comes back
     * as the write_succeed broadcast.
     */
    public void sendLight(byte[] bytes) {
        if (commandCharacteristic == null || bluetoothGatt == null) return;
        LogUtils.error("-----设置写成功-------");
        commandCharacteristic.setValue(bytes);
        boolean result = bluetoothGatt.writeCharacteristic(commandCharacteristic);
        LogUtils.error("####" + result + "       " + ByteConverter.bytesToString(bytes));
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (bluetoothAdapter != null && bluetoothGatt != null) {
            bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

            // Writes the same 0x2902 descriptor that enableNotifications uses, for a
            // characteristic the caller picks.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                LogUtils.debug("-----------write descriptor---------");
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
            return;
        }
        LogUtils.warn("BluetoothAdapter not initialized");
    }

    public void setEnable() {
        // Fetches the adapter first if it is missing; enable() only asks the system to turn
        // Bluetooth on, and that happens asynchronously.
        ensureBluetoothAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    public void setInfo(int modelCode, int dataFlag, int packetLength, float weightFactor) {
        this.modelCode = modelCode;
        this.dataFlag = dataFlag;
        this.packetLength = packetLength;
        this.weightFactor = weightFactor;
    }

    public void setName(String deviceName) {
        // Stores the target name and starts scanning at once. For example, "000FatScale01" leads
        // through scan, match and connect to the fatScale branch.
        this.deviceName = deviceName;
        LogUtils.error("----deviceName----" + this.deviceName);
        scanLeDevice(true);
    }

    // 写数据到ＢＬＥ设备
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtils.warn("BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Empty binder that onBind hands to every client.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Stops the scan when the 90 s timer fires. It reports SEARCHFAIL only while the state is
     * still 136. A found device moves the state on through connect. The state is set to 136 when
     * the scan starts, so failure is broadcast even if no advertisement arrived.
     */
    private class ScanTimeoutTask implements Runnable {

        @Override
        public void run() {
            // Stops the scan on every run, including when a device was found and the state has
            // already moved past 136.
            bluetoothAdapter.stopLeScan(leScanCallback);
            LogUtils.error( "------timeout--stopScan---------");
            if (BluetoothLeService.this.mConnectionState == 136) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_SEARCHFAIL", "com.example.bluetooth.le.ACTION_SEARCHFAIL", getString(R.string.searchFailDevice));
                mConnectionState = 153;
                LogUtils.error( "--------searchedFail---------");
            }
        }
    }
}
