package com.tortavia.cling.menu.setting;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tortavia.cling.R;
import com.tortavia.cling.util.AnimationUtil;
import com.tortavia.cling.util.AppFlavor;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.util.DeviceTypeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen for a BLE device, built from a fixed list of page layouts. Helpers here look
 * those pages up by their position in pageLayouts.
 */
public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {
    private static final String TAG;
    private int currentPage = 0;
    private int maxItems = 10;
    private ClingCommunicatorService communicatorService = null;
    /**
     * Filled once by initPages(). Positions are fixed by the order there: 12 is the idle alert
     * page and 18 is the device info page.
     */
    private List<RelativeLayout> pageLayouts = new ArrayList<>();
    /**
     * Returned as-is by getSettingStringArray() for index 15. The 19 and 20 arrays serve indexes
     * 18 and 19. Their lengths are fixed here.
     */
    private String[] generatedValues100 = new String[100];
    private String[] generatedValues21 = new String[21];
    private String[] generatedValues151 = new String[151];
    private boolean clockFaceChanged = false;

    /**
     * EnableIndex 0 greys out and disables the idle alert value fields. Any other value, negative
     * ones included, enables them. The title views are looked up but never changed.
     */
    private void updateIdleAlertPage(final int EnableIndex) {

        // Index 12 only matches the idle alert page while initPages() keeps its current order.
        final TextView TxtvIdleAlertIntervalTitle = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertIntervalTitle);
        final TextView TxtvIdleAlertIntervalNum = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertIntervalNum);
        final TextView TxtvIdleAlertStarttimeTitle = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertStarttimeTitle);
        final TextView TxtvIdleAlertStarttimeNum = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertStarttimeNum);
        final TextView TxtvIdleAlertEndtimeTitle = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeTitle);
        final TextView TxtvIdleAlertEndtimeNum = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum);
        final TextView TxtvIdleAlertEndtimeNum_2 = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum_2);


        if (EnableIndex == 0) {
            LogUtil.d(TAG, "EnableIndex == 0 is in");
            TxtvIdleAlertIntervalNum.setTextColor(getResources().getColor(R.color.black_overlay));
            TxtvIdleAlertIntervalNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
            TxtvIdleAlertIntervalNum.setEnabled(false);

            LogUtil.d(TAG, "TxtvIdleAlertIntervalNum.isClickable() is " + TxtvIdleAlertIntervalNum.isClickable());

            TxtvIdleAlertStarttimeNum.setTextColor(getResources().getColor(R.color.black_overlay));
            TxtvIdleAlertStarttimeNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
            TxtvIdleAlertStarttimeNum.setEnabled(false);

            TxtvIdleAlertEndtimeNum.setTextColor(getResources().getColor(R.color.black_overlay));
            TxtvIdleAlertEndtimeNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
            TxtvIdleAlertEndtimeNum.setEnabled(false);

            TxtvIdleAlertEndtimeNum_2.setTextColor(getResources().getColor(R.color.black_overlay));
            TxtvIdleAlertEndtimeNum_2.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
            TxtvIdleAlertEndtimeNum_2.setEnabled(false);

        } else {

            // The default colour is set first, then replaced on the CloudHealth flavor. The end
            // time field is the exception and keeps the default colour.
            TxtvIdleAlertIntervalNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            if (AppFlavor.isCloudHealth()) {
                TxtvIdleAlertIntervalNum.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            }
            TxtvIdleAlertIntervalNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertIntervalNum.setEnabled(true);

            TxtvIdleAlertStarttimeNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            if (AppFlavor.isCloudHealth()) {
                TxtvIdleAlertStarttimeNum.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            }
            TxtvIdleAlertStarttimeNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertStarttimeNum.setEnabled(true);

            TxtvIdleAlertEndtimeNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            TxtvIdleAlertEndtimeNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertEndtimeNum.setEnabled(true);

            TxtvIdleAlertEndtimeNum_2.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            if (AppFlavor.isCloudHealth()) {
                TxtvIdleAlertEndtimeNum_2.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            }
            TxtvIdleAlertEndtimeNum_2.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertEndtimeNum_2.setEnabled(true);
        }

        // This runs after either branch, so on CloudHealth it removes the oval backgrounds just
        // set. TxtvIdleAlertEndtimeNum is not listed, so it keeps its background.
        if (AppFlavor.isCloudHealth()) {
            TxtvIdleAlertIntervalNum.setBackgroundResource(0);
            TxtvIdleAlertStarttimeNum.setBackgroundResource(0);
            TxtvIdleAlertEndtimeNum_2.setBackgroundResource(0);
        }

    }

    /**
     * Shows (x true) or hides the clock face update overlay. It is posted to the UI thread, so it
     * can be called from any thread. clockFaceChanged only changes once the runnable has run.
     */
    private void showClockFaceUpdate(final boolean x) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlay_devicesetting_update_clock_face);
                clockFaceChanged = x;
                if (x) {
                    AnimationUtil.showView(DeviceSettingViewPagerActivity.this, layout);
                    layout.setVisibility(View.VISIBLE);

                    // Swallow touches so the views behind the overlay stay inactive
                    layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            // Taking focus on touch also keeps focus away from the controls under
                            // the overlay while it is shown.
                            layout.setFocusable(true);
                            layout.setFocusableInTouchMode(true);
                            layout.requestFocus();
                            return true;
                        }
                    });

                    // Each time the overlay opens, its progress restarts at 0%.
                    TextView percent = (TextView) findViewById(R.id.Text_Clock_Face_Update_Percentage);
                    percent.setText("0%");
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressBar_Clock_Face_Update);
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                } else {
                    // The hide animation only runs if the overlay is currently showing. It is set
                    // to GONE in every case.
                    if (layout.getVisibility() == View.VISIBLE) {
                        AnimationUtil.hideView(DeviceSettingViewPagerActivity.this, layout);
                    }
                    layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the device info page, at index 18 of pageLayouts, on the UI thread. The index argument
     * is only logged.
     */
    private void refreshDeviceInfo(final int index) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PERIPHERAL_DEVICE_INFO_CONTEXT devinfo;
                LogUtil.d(TAG, "setDevinfo " + index);
                final TextView tvDeviceType = (TextView) pageLayouts.get(18).findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageDeviceTypeValue);
                final TextView tvDeviceSerialNum = (TextView) pageLayouts.get(18).findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageDeviceSerialValue);
                final TextView tvDeviceTouchVersion = (TextView) pageLayouts.get(18).findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageDeviceTouchVersionValue);
                final TextView tvDeviceActiTime = (TextView) pageLayouts.get(18).findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageDeviceActiTimeValue);

                // With a service, its registered device info is used. Without one, a fresh context
                // is used, so the labels are still written.
                if (communicatorService != null) {
                    devinfo = communicatorService.getmRegDeviceInfo();
                    if (devinfo != null) {
                        LogUtil.d(TAG, "devinfo is " + devinfo.toString());
                    } else {
                        LogUtil.d(TAG, "devinfo is null");
                    }
                } else {
                    devinfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();
                }
                // If the service has no device info, the labels keep whatever they showed before.
                if (devinfo == null) {
                    return;
                }

                if (devinfo.modelNumber != null) {
                    tvDeviceType.setText(devinfo.modelNumber);
                } else {
                    tvDeviceType.setText("N/A");
                }

                if (devinfo.clingId != null) {
                    // Only ids longer than 20 characters are cut, and they are cut to 19. A
                    // 25-character id shows 19 characters. A 20-character id is shown whole.
                    String SerialNom = devinfo.clingId.length() > 20 ? devinfo.clingId.substring(0, 19) : devinfo.clingId;
                    tvDeviceSerialNum.setText(SerialNom);
                } else {
                    tvDeviceSerialNum.setText("N/A");
                }

                if (devinfo.touchVersion != null) {
                    tvDeviceTouchVersion.setText(devinfo.touchVersion);
                } else {
                    tvDeviceTouchVersion.setText("N/A");
                }

                // A bondEpoch of 0 or less counts as unset and shows N/A.
                if (devinfo.bondEpoch > 0) {
                    // Locale.US keeps the date digits and format the same whatever the phone's
                    // locale.
                    String fmtUsedTime = TimeUtil.formatTime(devinfo.bondEpoch, new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US));
                    tvDeviceActiTime.setText(fmtUsedTime);
                } else {
                    tvDeviceActiTime.setText("N/A");
                }
            }
        });
    }

    /**
     * Maps a picker index from 0 to 19 to its list of choices. Any other index returns null. Cases
     * 15, 18 and 19 return the field arrays themselves, so a caller that writes into them changes
     * the stored values.
     */
    private String[] getSettingStringArray(int index) {
        switch (index) {
            case 0:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_HoldInterval);
            case 1:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_NormalAutoOfftime);
            case 2:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_HeartRateAutoOfftime);
            case 3:
                // Newer heart devices and bands use the V2 list of daytime heart measurement
                // choices.
                if (DeviceTypeUtil.isNewHeartDevice() || DeviceTypeUtil.isNewHeartBand()) {
                    return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_HeartMeasureDay_V2);
                }
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_HeartMeasureDay);
            case 4:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_HeartMeasureNight);
            case 5:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SkinMeasureDay);
            case 6:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SkinMeasureNight);
            case 7:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity);
            case 8:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
            case 9:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_VocSampleRate);
            case 10:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity);
            case 11:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_WhenInactivefor);
            case 12:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_IdleStarttime);
            case 13:
                return getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_IdleEndtime);
            case 14:
                return getResources().getStringArray(R.array.StringArray_Setting_Language);
            case 15:
                return generatedValues100;
            case 16:
                return getResources().getStringArray(R.array.StringArray_Setting_10000StepsValue);
            case 17:
                return getResources().getStringArray(R.array.StringArray_Setting_calalarmValue);
            case 18:
                return generatedValues21;
            case 19:
                return generatedValues151;
            default:
                break;
        }
        return null;
    }

    /**
     * The order of the add() calls fixes every page index used elsewhere in this class. Inserting,
     * removing or reordering a page shifts them all, including 12 and 18.
     */
    private void initPages() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.Rlay_DeviceSetting_MainPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_ScreenPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_DeviceLaunchPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_DeviceDisplayModePage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_ScreenVibrationPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_RunDisplayPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_HRPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_STPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_SleepPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_StepPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_VOCAlcoholPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_IdleAlertPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_DeviceLanguagePage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_ClockFacePage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_BloodPressurePage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_WarnPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_SkinTempWarnPage);
        pageLayouts.add(layout);
        layout = (RelativeLayout) findViewById(R.id.Rlay_DeviceSetting_DeviceInfoPage);
        pageLayouts.add(layout);
    }

}
