/*
 * Fills a device information panel from a PERIPHERAL_DEVICE_INFO_CONTEXT: model, firmware version,
 * serial, touch panel version and activation time, each falling back to "N/A" when absent. The
 * firmware section compares the version offered in AppState's firmwareUpdate with the current
 * version. It reveals a highlighted new-version row only when the offered one compares higher, and
 * taps on that row go to an OnDetailClickListener. A row of battery, reboot, memory and file
 * counts shows only when ClingCommonUtil.isDeviceFeatureEnabled() returns true. The constructor
 * looks up the views once, and setViewContent can be called repeatedly to refresh them.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DeviceInfoDetailView extends ClingBaseView {
    private static final String TAG = "DeviceInfoDetailView";

    private View                rootView            = null;
    private TextView            currentVersionText  = null;
    private TextView            newVersionText      = null;
    private TextView            modelText           = null;
    private TextView            serialText          = null;
    private TextView            touchPanelText      = null;
    private TextView            activateTimeText    = null;
    private View                newVersionTitleRed  = null;
    private View                newVersionRow       = null;
    private View                touchPanelRow       = null;
    private View                debugInfoRow       = null;

    private TextView            memoryText          = null;
    private TextView            fileAvailableText   = null;
    private TextView            batteryText         = null;
    private TextView            rebootText          = null;
    private TextView            simulationText      = null;



    private OnDetailClickListener listener          = null;

    public DeviceInfoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.registerTag(TAG);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_connectclingdeviceinfopack,
                                                            null,
                                                            true);
        addView(rootView);
        currentVersionText  = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_CurrentVersionNum);
        newVersionText      = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionNum);
        modelText           = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_DeviceModelNum);
        serialText          = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_SerialNum);
        touchPanelText      = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_TouchPanelNum);
        activateTimeText    = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_ActivateTimeNum);
        touchPanelRow       = rootView.findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_TouchPanelVersion);
        newVersionRow       = rootView.findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_NewVersion);
        newVersionTitleRed  = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionTitleRed);

        debugInfoRow        = rootView.findViewById(R.id.Rlay_Device_Info_Detail_Debug_Info);

        batteryText         = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_BatteryNum);
        rebootText          = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_RebootNum);
        memoryText          = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_MemoryNum);
        fileAvailableText   = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_FileAvailableNum);
        simulationText      = rootView.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_SimulationNum);

        // Clicks are forwarded only if a listener has been set; taps before setListener do
        // nothing. Once content is set, setViewContent keeps this row hidden unless a newer
        // version was found, so the click can only happen in that case.
        newVersionRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onActionClick();
                }
            }
        });
    }

    /**
     * Independent of setViewContent, which never changes this row's visibility.
     */
    public void setTouchPanelVisible(boolean visible){
        touchPanelRow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setListener(OnDetailClickListener listener) {
        this.listener = listener;
    }

    public void setViewContent(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfoContext){
        // A null context leaves every field as the previous call set it.
        if(deviceInfoContext == null){
            return;
        }

        if(deviceInfoContext.modelNumber != null){
            modelText.setText(deviceInfoContext.modelNumber);
        }else{
            modelText.setText("N/A");
        }

        /* only show newVersionRow and newVersionTitleRed when a newer firmware is available */
        newVersionRow.setVisibility(GONE);

        // Hiding the row first means a row revealed by an earlier call disappears again if no
        // newer version is found this time.
        if(deviceInfoContext.softwareVersion != null){
            currentVersionText.setText(deviceInfoContext.softwareVersion);
            newVersionTitleRed.setVisibility(GONE);
            if(AppState.getInstance().firmwareUpdate != null
                       && (AppState.getInstance().firmwareUpdate.version != null)){
                newVersionText.setText(AppState.getInstance().firmwareUpdate.version);

                if(deviceInfoContext.softwareVersion != null){
                    // A positive compareVersion result for (offered version, current version)
                    // reveals the row and the red title. The current version here is read from
                    // AppState's own device info context rather than from the argument.
                    if(ClingCommonUtil.compareVersion(AppState.getInstance().firmwareUpdate.version,
                                                       AppState.getInstance().getDeviceInfoContext().softwareVersion) > 0) {
                        newVersionRow.setVisibility(VISIBLE);
                        newVersionTitleRed.setVisibility(VISIBLE);
                    }
                }
            }else{
                // With no offered update, the new-version text shows N/A and the row stays hidden.
                newVersionText.setText("N/A");
            }
        }else{
            currentVersionText.setText("N/A");
        }

        if(deviceInfoContext.clingId != null){
            // Ids longer than 20 characters are cut to their first 20: a 21-character id shows 20
            // characters, while a 20-character id shows in full.
            String tempId = deviceInfoContext.clingId.length() > 20 ?
                                    deviceInfoContext.clingId.substring(0, 20) :
                                deviceInfoContext.clingId;
            serialText.setText(tempId);
        }else{
            serialText.setText("N/A");
        }

        if(deviceInfoContext.touchVersion != null){
            touchPanelText.setText(deviceInfoContext.touchVersion);
        }else{
            touchPanelText.setText("N/A");
        }

        // A zero or negative epoch counts as never activated. Locale.US keeps the formatted date
        // in ASCII digits whatever the device locale.
        if(deviceInfoContext.bondEpoch > 0) {
            activateTimeText.setText(TimeUtils.formatDate(deviceInfoContext.bondEpoch, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)));
        }else{
            activateTimeText.setText("N/A");
        }

        if(ClingCommonUtil.isDeviceFeatureEnabled()){
            debugInfoRow.setVisibility(VISIBLE);
            // %d%% prints the number followed by a literal percent sign, so a batteryLevel of 85
            // becomes "85%".
            batteryText.setText(String.format("%d%%", deviceInfoContext.batteryLevel));
            rebootText.setText(String.format("%d", deviceInfoContext.resetCount));

            memoryText.setText(String.format("%d", deviceInfoContext.memoryAvailable));
            fileAvailableText.setText(String.format("%d", deviceInfoContext.fileAvailable));
            // Simulation always reads N/A; no field of the context feeds it.
            simulationText.setText("N/A");
        }else{
            // With the feature off, the whole debug row is hidden and its texts are left as they
            // were.
            debugInfoRow.setVisibility(GONE);
        }
    }

    /**
     * Callback for taps on the new-version row.
     */
    public interface OnDetailClickListener{
        void onActionClick();
    }
}
