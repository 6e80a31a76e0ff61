/*
 * Keeps the upgrade button's colour in step with hasNewerFirmware. The check runs when the
 * communicator service becomes ready, again on each device-info callback, and once more on click
 * before the upgrade page opens. Device info comes from AppState first and from the service only
 * as a fallback, and the notes are read from AppState's firmwareUpdate once at creation.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.device.UpgradeFMWareActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

/**
 * Shows the device name and the upgrade notes from firmwareUpdate. The button opens the firmware
 * upgrade page.
 */
public class DeviceUpgradeTeraActivity extends ClingBleBaseActivity {

    /**
     * Assigned in onCommServiceReady from the base class's communicatorService. It is null until
     * then, so getLatestDeviceInfo can only use AppState.
     */
    protected ClingCommunicatorService clingService = null;
    TextView deviceNameTextView;
    TextView upgradeTextView;
    TextView upgradeInfoTextView;//升级信息
    /**
     * Created in onCreate and used only to delay the waiting-dialog dismissal in onDeregisterDone.
     */
    Handler handler;

    /**
     * Changes only colour and background; the button stays clickable either way, which is why
     * onUpgradeClick checks again.
     */
    void setUpgradeEnabled(boolean enabled) {
        if (enabled) {
            upgradeTextView.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            upgradeTextView.setBackground(getResources().getDrawable(R.drawable.corner_20dp_tera_transparentbg_enabled));
        } else {
            upgradeTextView.setTextColor(getResources().getColor(R.color.cloudhealth_setting_titlegray));
            upgradeTextView.setBackground(getResources().getDrawable(R.drawable.corner_20dp_tera_transparentbg_disabled));
        }
    }

    @Override
    protected void onCommServiceReady() {
        LogUtil.log(simpleClassName, "onBleServiceConnected() is in");
        if (communicatorService != null) {
            clingService = communicatorService;
        }
        // First evaluation with the service available, since onCreate forced the button grey.
        setUpgradeEnabled(hasNewerFirmware());
        clingService.SetCommCallback(new ClingCommunicatorService.CommunicatorCallback() {

            @Override
            public void onBleConnected() {

            }

            @Override
            public void onStateChanged(int i) {

            }

            @Override
            public void onDeviceInfoReceived(PERIPHERAL_DEVICE_INFO_CONTEXT context) {
                // New device info may carry a different software version, so the button state is
                // recomputed. The notes text is not refreshed here.
                setUpgradeEnabled(hasNewerFirmware());
            }

            @Override
            public void onDeregisterDone(boolean success, boolean bleSuccess) {
                LogUtil.log(simpleClassName, "onDeregisterDone is in");
                if (handler != null) {
                    // Only schedules the waiting dialog's dismissal 10000 ms later and logs a
                    // failed BLE unbind; this page does not finish itself on deregistration.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                        }
                    }, 10000L);
                }

                if (!bleSuccess) {
                    LogUtil.log(simpleClassName, "ble unbind failed");
                }
            }

            @Override
            public void onRegisterDone(boolean success, boolean bleSuccess) {

            }

            @Override
            public void onProgressUpdate(double progress) {

            }

            @Override
            public void onBleDisconnected() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onScanStarted() {

            }

            @Override
            public void onMinuteDataReceived(MinuteData minuteData) {

            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onScanFinished() {
            }

            @Override
            public void onUpgradeStarted() {

            }

            @Override
            public void onUpgradeFinished() {

            }

            @Override
            public void onUpgradeFailed() {

            }
        });
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.layout_tera_device_info_navigation_bar);
        // The title is a literal string rather than a resource, so it does not change with the
        // locale.
        navigationBar.setNavTitle("新版本内容");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reconnectOnResume = true;
        handler = new Handler();
        deviceNameTextView = findViewById(R.id.Txtv_DeviceUpgrade_DeviceUpgradePageDeviceName);
        upgradeInfoTextView = findViewById(R.id.Txtv_DeviceUpgrade_Upgrade_Info);
        upgradeTextView = findViewById(R.id.Txtv_DeviceUpgrade_DeviceUpgradePage_Upgrade);
        // Starts greyed out until onCommServiceReady evaluates hasNewerFirmware.
        setUpgradeEnabled(false);
        this.upgradeTextView.setOnClickListener((view) -> this.onUpgradeClick(view));
        showDeviceName();
        // Notes come from firmwareUpdate. When firmwareUpdate is null, the layout's default text
        // stays.
        showUpgradeInfo();
    }

    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_device_upgrade_tera);
    }

    /**
     * Called only from onCreate, so a firmwareUpdate set later is not shown until the page is
     * created again.
     */
    void showUpgradeInfo() {
        if (AppState.getInstance().firmwareUpdate != null) {
            upgradeInfoTextView.setText(AppState.getInstance().firmwareUpdate.description);
        }
    }

    /**
     * Opens the upgrade page only when hasNewerFirmware returns true.
     */
    private void onUpgradeClick(View v) {
        if (hasNewerFirmware()) {
            startPage(UpgradeFMWareActivity.class);
        }
    }

    void showDeviceName() {
        // The name is the stored user id suffix; null or empty gives an empty label.
        String deviceName = ClingSharedPreferenceUtil.getInstance().getUserIdSuffix();

        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameTextView.setText(deviceName);
        } else {
            deviceNameTextView.setText("");
        }
    }

    /**
     * AppState's device info is used unless it is null or its clingId is empty. In that case the
     * service's registered info is used if the service exists; otherwise the AppState value,
     * possibly null, is returned.
     */
    PERIPHERAL_DEVICE_INFO_CONTEXT getLatestDeviceInfo() {
        PERIPHERAL_DEVICE_INFO_CONTEXT devInfo = AppState.getInstance().getDeviceInfoContext();
        if (devInfo == null || TextUtils.isEmpty(devInfo.clingId)) {
            if (clingService != null) {
                devInfo = clingService.getmRegDeviceInfo();
                if (devInfo != null) {
                    LogUtil.log(simpleClassName, "devinfo is " + devInfo.toString());
                } else {
                    LogUtil.log(simpleClassName, "devinfo is null");
                }
            }
        }

        return devInfo;
    }

    /**
     * The && chain short-circuits left to right, so compareVersion runs only when both version
     * strings are non-empty.
     */
    boolean hasNewerFirmware() {
        PERIPHERAL_DEVICE_INFO_CONTEXT devInfo = getLatestDeviceInfo();

        // Requires device info with a software version, firmwareUpdate with a firmware version, and
        // compareVersion(stored firmware, device software) to be positive.
        return devInfo != null
                && !TextUtils.isEmpty(devInfo.softwareVersion)
                && AppState.getInstance().firmwareUpdate != null
                && !TextUtils.isEmpty(AppState.getInstance().firmwareUpdate.version)
                && ClingCommonUtil.compareVersion(AppState.getInstance().firmwareUpdate.version, devInfo.softwareVersion) > 0
                ? true : false;
    }

}
