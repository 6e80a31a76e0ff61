/*
 * Shows the bound device's name, a four-row detail list, and upgrade and unbind buttons.
 * loadDeviceDetails rebuilds the rows into the shared detailItems list, which DetailAdapter reads
 * directly. The rows are built at creation and again when the communicator service becomes ready
 * or reports new device info. The upgrade button's colour and its click both depend on
 * hasNewerFirmware, which compares the firmware version stored in AppState with the device's
 * software version. Unbinding asks for confirmation and calls the service, and the deregistration
 * callback then finishes the page.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.device.UpgradeFMWareActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DeviceInfoTeraActivity extends ClingBleBaseActivity {

    /**
     * Set from the base class's communicatorService in onCommServiceReady and null until then.
     * While it is null, the device info lookups read only AppState.
     */
    protected ClingCommunicatorService clingService = null;

    TextView deviceNameTextView;
    TextView upgradeTextView;
    TextView unbindTextView;
    RecyclerView detailsRecyclerView;
    /**
     * Created once and reused: loadDeviceDetails clears and refills this same list. The adapter
     * reads it directly, so it sees the new rows after notifyDataSetChanged.
     */
    ArrayList<DetailItem> detailItems;
    DetailAdapter detailAdapter;
    /**
     * Created on the main thread in onCreate and used to delay dismissing the waiting dialog after
     * deregistration.
     */
    Handler handler;

    /**
     * Changes only the look of the button. Clicks are still delivered, and onUpgradeClick runs
     * hasNewerFirmware again before opening the upgrade page.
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

    /**
     * Refreshes the rows and the upgrade button with service data, then registers the callback. Of
     * its methods, only onDeviceInfoReceived and onDeregisterDone do anything; the rest are empty.
     */
    @Override
    protected void onCommServiceReady() {
        LogUtil.log(simpleClassName, "onBleServiceConnected() is in");
        if (communicatorService != null) {
            clingService = communicatorService;
        }
        loadDeviceDetails();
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
                // New device info can change both the version rows and the firmware comparison, so
                // both are redone.
                loadDeviceDetails();
                setUpgradeEnabled(hasNewerFirmware());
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
            public void onDeregisterDone(boolean success, boolean bleSuccess) {
                LogUtil.log(simpleClassName, "onDeregisterDone is in");
                if (handler != null) {
                    // Dismisses the waiting dialog shown by onUnbindClick 10000 ms later rather
                    // than at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                        }
                    }, 10000L);
                }

                // The page finishes whatever success and bleSuccess are; a failed BLE unbind is
                // only logged below.
                onRemoveFinished();

                if (!bleSuccess) {
                    LogUtil.log(simpleClassName, "ble unbind failed");
                }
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

    /**
     * Wraps finishActivity in runOnUiThread so it runs on the main thread, whichever thread
     * delivers the deregistration callback.
     */
    private void onRemoveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log(simpleClassName, "removeDeviceFinished is in");
                finishActivity();
            }
        });
    }


    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.layout_tera_device_info_navigation_bar);
        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_CloudItemDeviceInfoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reconnectOnResume = true;
        handler = new Handler();
        deviceNameTextView = findViewById(R.id.Txtv_DeviceInfo_DeviceInfoPageDeviceName);
        detailsRecyclerView = findViewById(R.id.layout_tera_recycler_device_info_details);
        upgradeTextView = findViewById(R.id.Txtv_DeviceInfo_DeviceInfoPage_Upgrade);
        // Greyed out until onCommServiceReady or a device-info callback evaluates
        // hasNewerFirmware.
        setUpgradeEnabled(false);
        unbindTextView = findViewById(R.id.Txtv_DeviceInfo_DeviceInfoPageUnbind);
        unbindTextView.setBackground(getResources().getDrawable(R.drawable.corner_20dp_tera_transparentbg_enabled));
        this.upgradeTextView.setOnClickListener((view) -> this.onUpgradeClick(view));
        this.unbindTextView.setOnClickListener((view) -> this.onUnbindClick(view));

        // Runs before detailAdapter exists, so notifyDataSetChanged is skipped; the adapter set
        // below reads the already filled list once attached.
        loadDeviceDetails();
        showDeviceName();
        detailAdapter = new DetailAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        detailsRecyclerView.setLayoutManager(linearLayoutManager);
        detailsRecyclerView.setAdapter(detailAdapter);
    }

    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_device_info_tera);
    }

    void showDeviceName() {
        // The name comes from the stored user id suffix, not from device info. A null or empty
        // suffix clears the text view.
        String deviceName = ClingSharedPreferenceUtil.getInstance().getUserIdSuffix();

        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameTextView.setText(deviceName);
        } else {
            deviceNameTextView.setText("");
        }
    }

    /**
     * Prefers the device info in AppState and switches to the service's registered device info
     * only when AppState's is null or has an empty clingId. With no service, the AppState value is
     * returned as is, possibly null.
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
     * Rebuilds all four rows on each call, and a missing device info or missing field gives N/A
     * for that row. The source differs from getLatestDeviceInfo: with a service present, only its
     * registered info is used, even if null, and AppState is read only when there is no service.
     */
    void loadDeviceDetails() {
        if (detailItems == null) {
            detailItems = new ArrayList<>();
        }

        detailItems.clear();

        PERIPHERAL_DEVICE_INFO_CONTEXT devInfo = null;
        if (clingService != null) {
            devInfo = clingService.getmRegDeviceInfo();
            if (devInfo != null) {
                LogUtil.log(simpleClassName, "devinfo is " + devInfo.toString());
            } else {
                LogUtil.log(simpleClassName, "devinfo is null");
            }
        } else {
            devInfo = AppState.getInstance().getDeviceInfoContext();
        }

        DetailItem item1 = new DetailItem();
        item1.title = "设备型号：";
        if (devInfo != null && !TextUtils.isEmpty(devInfo.modelNumber)) {
            item1.value = devInfo.modelNumber;
        } else {
            item1.value = "N/A";
        }
        detailItems.add(item1);

        DetailItem item2 = new DetailItem();
        item2.title = "序列号：";
        if (devInfo != null && devInfo.clingId != null && !TextUtils.isEmpty(devInfo.clingId)) {
            // The serial is cut to its first 20 characters. A 25-character clingId shows
            // characters 0 to 19, and one of 20 characters or fewer shows whole.
            if (devInfo.clingId.length() > 20) {
                item2.value = devInfo.clingId.substring(0, 20);
            } else {
                item2.value = devInfo.clingId;
            }
        } else {
            item2.value = "N/A";
        }
        detailItems.add(item2);

        DetailItem item4 = new DetailItem();
        item4.title = "触摸屏版本：";
        if (devInfo != null && !TextUtils.isEmpty(devInfo.touchVersion)) {
            item4.value = devInfo.touchVersion;
        } else {
            item4.value = "N/A";
        }
        detailItems.add(item4);

        DetailItem item5 = new DetailItem();
        item5.title = "设备激活时间：";
        // A bondEpoch of 0 or below shows N/A; any positive value is formatted through TimeUtils
        // with the pattern below in Locale.US.
        if (devInfo != null && devInfo.bondEpoch > 0) {
            item5.value = (TimeUtils.formatTime(devInfo.bondEpoch, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)));
        } else {
            item5.value = "N/A";
        }
        detailItems.add(item5);

        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    private void onUnbindClick(View v) {
        AlertDialog alertDialog_forgetDevice =
                createAlertDialog(
                        DeviceInfoTeraActivity.this,
                        2,
                        getString(R.string.Text_DeviceDetail_Remove_device_title),
                        getString(R.string.Text_DeviceDetail_Remove_device_warning));

        // Only the positive button gets this listener, so in practice the switch sees only
        // BUTTON_POSITIVE.
        alertDialog_forgetDevice.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.String_OK),
                (dialog, which) -> {
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            // Cleared before the service check, so the preference is cleared even
                            // when there is no service and no unbind happens.
                            ClingSharedPreferenceUtil.getInstance().clearTodayHealthInfoOrder();
                            if (clingService != null) {
                                clingService.unbindDevice();
                                // This dialog is dismissed by the delayed runnable in
                                // onDeregisterDone.
                                showDefaultWaitingDialog();
                                // With firmwareUpdate null, hasNewerFirmware returns false from here
                                // on.
                                AppState.getInstance().firmwareUpdate = null;
                            } else {
                                LogUtil.log(simpleClassName, "cling communicator is not existing now");
                            }
                            break;

                        default:
                            break;
                    }
                });
        alertDialog_forgetDevice.show();
    }

    private void onUpgradeClick(View v) {
        // Does nothing, and shows no message, when hasNewerFirmware is false.
        if (hasNewerFirmware()) {
            startPage(UpgradeFMWareActivity.class);
        }
    }

    /**
     * True only if device info has a software version, firmwareUpdate has a firmware version, and
     * compareVersion(stored firmware, device software) is positive. Any null or empty value gives
     * false.
     */
    boolean hasNewerFirmware() {
        // getLatestDeviceInfo prefers AppState while loadDeviceDetails prefers the service, so the
        // button and the rows can be based on different device info.
        PERIPHERAL_DEVICE_INFO_CONTEXT devInfo = getLatestDeviceInfo();

        return devInfo != null
                && !TextUtils.isEmpty(devInfo.softwareVersion)
                && AppState.getInstance().firmwareUpdate != null
                && !TextUtils.isEmpty(AppState.getInstance().firmwareUpdate.version)
                && ClingCommonUtil.compareVersion(AppState.getInstance().firmwareUpdate.version,
                devInfo.softwareVersion) > 0 ? true : false;
    }

    /**
     * One list row: a label and a display string, with N/A already substituted by
     * loadDeviceDetails.
     */
    class DetailItem {
        String title;
        String value;
    }

    /**
     * Gives DetailAdapter the activity to use as the context for inflating rows.
     */
    Context getActivityContext() {
        return this;
    }


    /**
     * Raw adapter with a single view type. The cast in onBindViewHolder holds because
     * onCreateViewHolder creates only DetailViewHolder.
     */
    class DetailAdapter extends RecyclerView.Adapter {

        public DetailViewHolder createDetailHolder(ViewGroup parent, int vType) {
            // Inflated with attachToRoot false so that RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(getActivityContext()).inflate(
                    R.layout.layout_tera_device_info_detail_item,
                    parent,
                    false);
            return new DetailViewHolder(itemView);
        }

        public void bindDetailHolder(DetailViewHolder holder, int postion) {
            holder.bind(detailItems.get(postion));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDetailHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDetailHolder((DetailViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before detailItems is first created.
            return detailItems != null ? detailItems.size() : 0;
        }
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView valueTextView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.layout_tera_textv_device_info_detail_title);
            valueTextView = itemView.findViewById(R.id.layout_tera_textv_device_info_detail_value);
        }

        void bind(DetailItem item) {
            // A null item leaves the holder's previous text in place.
            if (item != null) {
                titleTextView.setText(item.title);
                valueTextView.setText(item.value);
            }
        }
    }
}
