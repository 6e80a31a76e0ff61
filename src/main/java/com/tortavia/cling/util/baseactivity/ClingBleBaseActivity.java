/*
 * Manages the BLE communicator service for the activities built on this class: starting and
 * stopping it behind a process-wide flag, binding to it or reusing the instance shared through
 * AppState, and turning BLE broadcast actions into hook methods that subclasses override. onResume
 * registers bleStateReceiver and, when reconnectOnResume is set, binds the service; onPause
 * reverses both steps in mirror order. The hooks onCommServiceReady, onPeripheralConnected,
 * onGattDisconnected, onDeviceFound and onDeregister are empty here. releaseResources shuts down
 * device activity through the service and then stops it, and startRegistration connects to a
 * scanned device whose name matches a device code.
 */
package com.tortavia.cling.util.baseactivity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.bleservice.BleDeviceInfo;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

public abstract class ClingBleBaseActivity extends ClingContentCacheActivity {

    /**
     * Set and cleared only by the GATT connected and disconnected broadcasts.
     */
    protected boolean gattConnected = false;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    protected boolean receiverRegistered = false;
    /**
     * When set, onResume binds the communicator service and onPause unbinds it; when clear,
     * subclasses must call the bind and unbind methods themselves.
     */
    protected boolean reconnectOnResume = false;

    public String mDevName;
    public String mDeviceAddress;

    public void StartBleService() {
        {
            // AppState.bleServiceStarted is process-wide. startService runs once until
            // StopBleService clears the flag.
            if (!AppState.getInstance().bleServiceStarted) {
                LogUtil.debug(simpleClassName, "StartBleService() entered.");
                AppState.getInstance().bleServiceStarted = true;
                startService(new Intent(this, ClingCommunicatorService.class));
            }
        }
    }

    public void StopBleService() {
        // Clearing the flag here is what allows a later StartBleService call to start the service
        // again.
        if (AppState.getInstance().bleServiceStarted) {
            AppState.getInstance().bleServiceStarted = false;
            stopService(new Intent(this, ClingCommunicatorService.class));
        }
    }

    /**
     * True only while this activity holds its own binding; it stays false when an already-shared
     * service instance is reused.
     */
    private boolean serviceBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.debug(simpleClassName, "onServiceConnected() mBleServiceConnection entered.");
            // The service is published to AppState, so later bindClingCommService calls from any
            // activity skip binding.
            communicatorService = ((ClingCommunicatorService.CommunicatorBinder) service).getService();
            AppState.getInstance().communicatorService = communicatorService;
            // Subclasses get onCommServiceReady only after communicatorService has been set here.
            onCommServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtil.debug(simpleClassName, "onServiceDisconnected().");
            onCommServiceDisconnected();
        }
    };

    @Override
    protected void onBleReset() {
        unbindClingCommService();
    }

    @Override
    protected void onLogoutCleanup() {
        StopBleService();
    }

    protected void unregisterBleReceiver() {

        if (receiverRegistered) {
            // Clears the flag after unregistering so a second call, for example from onPause after
            // a manual call, does nothing.
            unregisterReceiver(bleStateReceiver);
            receiverRegistered = false;
        }
    }

    protected void bindClingCommService() {
        LogUtil.debug(simpleClassName, "bindClingCommService() entered.");
        // The first activity binds, and onCommServiceReady then arrives asynchronously through
        // onServiceConnected; later activities reuse the AppState instance and get
        // onCommServiceReady right away.
        if (AppState.getInstance().communicatorService == null) {
            bindService(new Intent(this, ClingCommunicatorService.class), serviceConnection,
                    BIND_NOT_FOREGROUND);
            serviceBound = true;
        } else {
            communicatorService = AppState.getInstance().communicatorService;
            onCommServiceReady();
        }
    }

    protected void unbindClingCommService() {
        // Unbinds only a binding this activity made; a reused shared instance keeps its
        // communicatorService reference.
        if (serviceBound) {
            unbindService(serviceConnection);
            communicatorService = null;
            serviceBound = false;
        }
    }

    protected void onPeripheralConnected() {
        // Reached from the CHARACTERISTIC_READY broadcast, so "connected" here means all
        // characteristics were found, not just that GATT connected.
        LogUtil.debug(simpleClassName, String.format("peripheralConnected() Entered."));
    }

    protected void onCommServiceDisconnected() {
    }

    protected void onCommServiceReady() {
    }

    protected void onDeviceFound() {

    }

    protected void onDeregister() {
    }

    @Override
    protected void onRefresh() {
    }

    protected void onGattDisconnected() {
    }

    /**
     * Each recognized action runs at most one hook or flag change; actions not matched below are
     * ignored.
     */
    protected final BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CONNECTED".equals(action)) {
                LogUtil.debug(simpleClassName, "Gatt connected");
                gattConnected = true;
            } else if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtil.debug(simpleClassName, "Gatt disconnected");
                gattConnected = false;
                onGattDisconnected();
            } else if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                LogUtil.debug(simpleClassName, "Gatt service discovered");
            } else if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_CHARACTERISTIC_CHANGE".equals(action)) {
                LogUtil.debug(simpleClassName, "Gatt characteristic changed");
            } else if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CHARACTERISTIC_READY".equals(action)) {
                LogUtil.debug(simpleClassName, "Gatt characteristic all found");

                // Only the characteristic-ready step notifies subclasses of a usable peripheral.
                onPeripheralConnected();
            } else if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_RX0_DATA_AVAILABLE".equals(action)
                    || "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX1_DATA_AVAILABLE".equals(action)
                    || "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX2_DATA_AVAILABLE".equals(action)
                    || "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX3_DATA_AVAILABLE".equals(action)) {

            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND".equals(action)) {
                onDeviceFound();
            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_DEREGISTER".equals(action)) {
                onDeregister();
            }
        }
    };

    /**
     * Builds the filter that onResume registers for bleStateReceiver.
     */
    protected static IntentFilter createBleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_CHARACTERISTIC_CHANGE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CHARACTERISTIC_READY");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_RX0_DATA_AVAILABLE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_RX1_DATA_AVAILABLE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_RX2_DATA_AVAILABLE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_RX3_DATA_AVAILABLE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        LogUtil.trace(simpleClassName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unregisterBleReceiver();

        if (reconnectOnResume)
            unbindClingCommService();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set just before registering so that unregisterBleReceiver in onPause is
        // allowed to unregister it.
        receiverRegistered = true;
        registerReceiver(bleStateReceiver, createBleIntentFilter());

        if (reconnectOnResume)
            bindClingCommService();
    }

    @Override
    void releaseResources() {
        // Device and scan operations run only when a service reference is held; the service is
        // stopped either way.
        if (communicatorService != null) {
            communicatorService.disconnectBleDevice();
            communicatorService.stopAutoConnecting();
            communicatorService.stopDeviceLeScan();
            communicatorService.stopClingSDK();
        }

        // Stopping the service last lets the disconnect and stop calls above reach the running
        // service first.
        StopBleService();
    }

    public String getDeviceCode(BluetoothDevice pDevice) {
        String devname = pDevice.getName();

        // Names shorter than 10 characters give null; otherwise the code is everything after the
        // first six characters, e.g. a 10-character name gives its last 4.
        if (devname.length() < 10)
            return null;

        return devname.substring(6);
    }

    protected String bleDeviceCode;

    public boolean startRegistration(BluetoothDevice device) {
        boolean connectResult = false;
        // Returns true whenever a service reference is held, right after asking it to connect;
        // false otherwise.
        if (communicatorService != null) {
            communicatorService.setRegisteredDeviceID("null");
            communicatorService.connectToPeripheral();
            connectResult = true;
            LogUtil.debug(simpleClassName, String.format("startRegistration() exit"));
        }
        return connectResult;
    }

    public boolean startRegistration(String pDevCode) {
        if (pDevCode == null)
            return false;

        LogUtil.debug(simpleClassName, "startRegistration() entered, blecode=" + pDevCode);
        bleDeviceCode = pDevCode;
        LogUtil.debug(simpleClassName, "try to search ble device");
        boolean connectResult = false;
        if (communicatorService != null) {
            // Holds the lock on the service's found-device list for the whole loop, so the same
            // list is searched from start to end.
            synchronized (communicatorService.mFoundDeviceInfo)
            {
                ArrayList<BleDeviceInfo> scanedDevs = communicatorService.mFoundDeviceInfo;
                LogUtil.debug(simpleClassName, "search ble device now, total found=" + scanedDevs.size());
                for (BleDeviceInfo devInfo : scanedDevs) {
                    String blename = devInfo.getDevice().getName();
                    LogUtil.debug(simpleClassName, String.format("peripheral: %s, %s", blename, pDevCode));

                    // Applies the same rule as getDeviceCode: names under 10 characters are
                    // skipped, and the code is the part after the first six characters.
                    if (blename.length() < 10)
                        continue;

                    blename = blename.substring(6);
                    LogUtil.debug(simpleClassName, String.format("devcode: %s, %s", blename, pDevCode));

                    // The comparison ignores case, and the first match connects and stops the
                    // search; returns false on a null code, no service or no match.
                    if (blename.compareToIgnoreCase(pDevCode) == 0) {
                        LogUtil.debug(simpleClassName, String.format("register %s now", pDevCode));
                        communicatorService.setRegisteredDeviceID("null");
                        communicatorService.connectToPeripheral();
                        connectResult = true;
                        LogUtil.debug(simpleClassName, String.format("startRegistration() exit"));
                        break;
                    }
                }
            }
        }

        return connectResult;
    }
}
