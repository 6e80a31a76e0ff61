/*
 * Shows a live table of the Bluetooth LE devices found by the communicator service, with a name
 * and signal strength for each, filtered by a device category picked in a spinner. When the
 * service becomes ready or a category is picked, restartScan clears the found list and starts a
 * long scan. If a device is connected at that moment, it also starts a one-second timer that reads
 * the remote RSSI and redraws the list. Scan results reach the screen through onDeviceFound, which
 * posts a message to the handler, and the handler calls refreshList. Scanning stops in onPause and
 * the timer stops in onDestroy.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.BleAdvParser;
import com.tortavia.clingsdk.bleservice.BleDeviceInfo;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BleDeviceSignalActivity extends ClingBleBaseActivity {
    private final String TAG = BleDeviceSignalActivity.class.getSimpleName();
    /**
     * These are the spinner labels. A label's position plus one is the type code passed to
     * GeoUtil.setScanDeviceType, so the starting selectedType of 1 matches the first label.
     */
    final String deviceTypes[] = new String[]{"Cling Watch", "Cling UV Band", "Cling NFC Band", "Cing VOC Band", "All Cling", "All Devices"};
    private int selectedType = 1;

    private SimpleAdapter adapter = null;
    private ArrayList<Map<String, Object>> deviceData = null;
    /**
     * These strings are the map keys of every row and also the text of the header row. viewIds
     * pairs with them by position for the SimpleAdapter.
     */
    private final String deviceKeys[] = new String[]{"id", "Device", "Rssi"};
    private final int viewIds[] = new int[]{R.id.view_sandbox_ble_signal_txtv_index, R.id.view_sandbox_ble_signal_txtv_device, R.id.view_sandbox_ble_signal_txtv_signal};
    private Handler handler = null;
    private final int refreshWhat = 100;
    private Timer rssiTimer = null;


    /**
     * The old scan is stopped and the found list cleared before the connected device is put back
     * and a new scan starts, so rows from the previous category do not linger. The RSSI timer
     * starts only if a link exists right now. Any earlier timer is cancelled first, so two timers
     * never run at once.
     */
    private void restartScan(int positon) {
        GeoUtil.setScanDeviceType(positon);
        if (communicatorService != null) {
            communicatorService.stopDeviceLeScan();
            communicatorService.clearFoundList();
            communicatorService.addConnectedDeviceInFoundList();
            // scan for one day
            communicatorService.scanLeDevice(86400000L, true);

            if (communicatorService.isBleConnected()) {
                if (rssiTimer != null) {
                    rssiTimer.cancel();
                }
                rssiTimer = new Timer();
                // This runs on the Timer's background thread, so only the RSSI read happens here.
                // The list update is posted to the UI thread, where the adapter may be touched.
                rssiTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (communicatorService != null) {
                            communicatorService.readRemoteRssi();
                            BleDeviceSignalActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList();
                                }
                            });
                        }
                    }
                }, 1000, 1000);
            }
        }
    }

    /**
     * 强制进行一次屏幕刷新
     *
     * @param what Message Type
     */
    private void sendMessage(int what) {
        // handler is only assigned at the end of onCreate, so this must not be reached before
        // then.
        handler.sendMessage(handler.obtainMessage(what));
    }

    @Override
    protected void onNetworkReady() {

    }

    @Override
    protected void onCommServiceReady() {
        LogUtil.debug(TAG, "ble service connected");
        restartScan(selectedType);
    }

    /**
     * Maps a spinner label to its one-based type code; for example, "All Cling" at position 4
     * gives 5. A null or unmatched label keeps the current selectedType.
     */
    private int getTypeIndex(String type) {
        int index = selectedType;
        if (type != null) {
            for (int i = 0; i < deviceTypes.length; i++) {
                if (type.equals(deviceTypes[i])) {
                    index = i+1;
                }
            }
        }

        return index;
    }

    /**
     * The same list object is cleared and refilled rather than replaced, because the SimpleAdapter
     * holds this list and notifyDataSetChanged only sees changes made to it. Row 0 is always the
     * header, so the list is never empty after this call.
     */
    private void refreshDeviceData() {
        if (deviceData == null) {
            deviceData = new ArrayList<Map<String, Object>>();
        }
        deviceData.clear();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(deviceKeys[0], deviceKeys[0]);
        map.put(deviceKeys[1], deviceKeys[1]);
        map.put(deviceKeys[2], deviceKeys[2]);
        deviceData.add(map);


        if (communicatorService == null || communicatorService.mFoundDeviceInfo == null || communicatorService.mFoundDeviceInfo.size() <= 0) {
            return;
        }

        for (int i = 0; i < communicatorService.mFoundDeviceInfo.size(); i++) {
            BleDeviceInfo deviceInfo = communicatorService.mFoundDeviceInfo.get(i);

            // The name falls back in order: the stored device name, the BluetoothDevice name, the
            // local name parsed from the advertising record, then the device address. An empty
            // string counts as missing at each step.
            String deviceName = deviceInfo.getDeviceName();
            if (deviceName == null || deviceName.length() <= 0) {
                if (deviceInfo.getDevice() != null) {
                    deviceName = deviceInfo.getDevice().getName();
                }
            }
            if (deviceName == null || deviceName.length() <= 0) {
                BleAdvParser advParser = BleAdvParser.parse(deviceInfo.getScanRecord());
                deviceName = advParser.getLocalName();
            }
            if (deviceName == null || deviceName.length() <= 0) {
                if (deviceInfo.getDevice() != null) {
                    deviceName = deviceInfo.getDevice().getAddress();
                }
            }
            Map<String, Object> dmap = new HashMap<String, Object>();
            // The index is one-based. The signal column is the raw RSSI with "db" appended, so -67
            // becomes "-67db".
            dmap.put(deviceKeys[0],String.valueOf(i+1));
            dmap.put(deviceKeys[1], deviceName);
            dmap.put(deviceKeys[2], String.valueOf(deviceInfo.getRssi()) + "db");
            deviceData.add(dmap);
        }
    }

    private void refreshList() {
        refreshDeviceData();

        if (deviceData == null || deviceData.size() <= 0) {
            return;
        }
        // The first call builds the adapter over deviceData and binds it to the list view; later
        // calls only notify it.
        if (adapter == null) {
            adapter = new SimpleAdapter(this, deviceData, R.layout.view_sandbox_ble_signal_item, deviceKeys, viewIds);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDeviceFound() {
        LogUtil.debug(TAG, "scanFoundCling Entered.");
        sendMessage(refreshWhat); //情况一：刚扫描到设备
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_sandbox_ble_signal_navigation_bar_view);
    }

    @Override
    protected void findRefreshListView() {
        refreshListView = (XListView) findViewById(R.id.cling_sandbox_ble_signal_xlist_refresh_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logEnter(TAG);
        reconnectOnResume = true;

        if (navigationBar != null) {
            navigationBar.setNavTitle("Ble Signal");
        }

        if (refreshListView != null) {
            refreshListView.setPullLoadEnable(false);
            refreshListView.setPullRefreshEnable(false);
            refreshList();
        }

        // Each selection changes the scan type, restarts scanning and redraws the list at once, so
        // the header shows before new results arrive.
        final Spinner spinner = (Spinner) findViewById(R.id.cling_sandbox_ble_signal_spinner_cling_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, deviceTypes);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtil.debug(TAG,"Clicked item: %s",deviceTypes[i]);
                selectedType = getTypeIndex(deviceTypes[i]);
                restartScan(selectedType);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A Handler created here binds to the main thread's looper, so refreshes requested from
        // scan callbacks through sendMessage run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == refreshWhat) {
                    refreshList();
                }
            }
        };
    }


    @Override
    public void onDestroy() {
        // The timer is cancelled here so it stops reading RSSI and posting refreshes to a
        // destroyed activity.
        if (rssiTimer != null) {
            rssiTimer.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Scanning stops while the screen is hidden. onResume here does not start it again;
        // restartScan does.
        GeoUtil.setScanSerialNumber(AppState.getInstance().serialNumber);
        if (communicatorService != null) {
            communicatorService.stopDeviceLeScan();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setActivityContentLayout() {
        setContentView(R.layout.activity_sandbox_ble_signal);
    }
}
