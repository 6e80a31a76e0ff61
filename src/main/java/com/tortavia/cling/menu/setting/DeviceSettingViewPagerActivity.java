package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {
    /**
     * Holds one clock-face entry read from a map by the keys "faceid", "count" and "url"; the key
     * names must match the map's keys.
     */
    public class ClockFaceInfo {
        public ClockFaceInfo(Map<String, Object> val) {

            this.faceId = ClingCommonUtil.getInt(val, "faceid");
            this.count = ClingCommonUtil.getInt(val, "count");
            this.url = ClingCommonUtil.getString(val, "url");
        }

        public int faceId;
        public int count;
        public String url;
    }

    private static final String TAG =
            DeviceSettingViewPagerActivity.class.getSimpleName();

    private int currentPage = 0;

    private int currentPosition = 0;

    private int itemIndex;

    private int clockFaceStyle = 1;

    private RecyclerView recyclerView;
    private int maxItems = 10;

    private int clockFaceTotalCount = 0;

    private ArrayList<ClockFaceInfo> faceList = new ArrayList<ClockFaceInfo>();

    private ClockFaceAdapter clockFaceAdapter = null;

    private ClingCommunicatorService communicatorService = null;

    private List<RelativeLayout> pageLayouts = new ArrayList<RelativeLayout>();

    private AlertDialog.Builder dialogBuilder = null;

    private DeviceConfig devCfg = null;
    /**
     * The language, switch and blood-pressure-page handlers below write to this copy, never to
     * devCfg.
     */
    private DeviceConfig deviceConfigTemp = null;
    private UserProfile2.PaceConfig featureInfo = null;
    /**
     * Its page field is a bit mask; the blood pressure switch sets or clears only bit 12 here.
     */
    private UserProfile2.PaceConfig alarmRepeatTemp = null;
    private UserProfile2 deviceInfo = null;
    private UserProfile2 deviceInfo2 = null;

    private String[] wheelValues100 = new String[100];
    private String[] wheelValues21 = new String[21];
    private String[] wheelValues151 = new String[151];

    private Handler handler = null;

    // Disconnects the BLE device if a disconnect is still pending.
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (needDisconnect && communicatorService != null) {
                communicatorService.disconnectBleDevice();
                // Clearing the flag makes later runs do nothing until a disconnect is requested
                // again, so the device is not disconnected twice.
                needDisconnect = false;
            }
        }
    };

    private List<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * Works like a radio group. Every image is reset first and then only the clicked one is
     * marked. The view must be an ImageView, because it is cast without a check.
     */
    private OnClickListener languageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            for (ImageView im : imageViews) {
                im.setImageResource(R.drawable.itemunselected);
            }

            ImageView currentImageView = (ImageView) v;

            currentImageView.setImageResource(R.drawable.itemselected);
            // On the custom theme this replaces the image set just above, so the selected look
            // comes from the theme drawable.
            if (ClingCommonUtil.isCustomTheme()) {
                currentImageView.setImageResource(R.drawable
                        .weide_itemselected);
            }

            // The id and the code are always set as a pair (0 "en-us", 1 "zh-cn", 2 "zh-tw"), so
            // keep them matched. Any other id still changes the images but leaves the language
            // unchanged.
            switch (v.getId()) {
                case R.id.Imgv_DeviceSetting_DeviceLanguagePage_Eng:
                    deviceConfigTemp.languageId = 0;
                    deviceConfigTemp.languageCode = "en-us";
                    break;
                case R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cns:
                    deviceConfigTemp.languageId = 1;
                    deviceConfigTemp.languageCode = "zh-cn";
                    break;
                case R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cnt:
                    deviceConfigTemp.languageId = 2;
                    deviceConfigTemp.languageCode = "zh-tw";
                    break;
            }

        }
    };

    private int bpHighValue = 0;
    private int bpLowValue = 0;

    private long lastActionTime = 0L;

    /**
     * Checks the blood pressure entry before the confirm dialog opens. Any failed check shows a
     * toast and returns, so the dialog never opens and the stored values stay unchanged.
     */
    private OnClickListener bpCalibrationClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Btn_DeviceSetting_BloodPressurePage_BloodPressureCalibrationButton:
                    // Index 15 is the blood pressure page, so pageLayouts must hold at least 16
                    // pages before this runs.
                    final EditText high = (EditText) pageLayouts.get(15)
                            .findViewById(R.id
                                    .Edit_DeviceSetting_BloodPressurePage_BloodPressureHPNum);
                    final EditText low = (EditText) pageLayouts.get(15)
                            .findViewById(R.id
                                    .Edit_DeviceSetting_BloodPressurePage_BloodPressureLPNum);
                    final TextView calibrationTimeText = (TextView)
                            pageLayouts.get(15).findViewById(R.id
                                    .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationTime);
                    LayoutInflater inflater = (LayoutInflater)
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popView = inflater.inflate(R.layout
                            .view_devicesetting_bppop, null);
                    final AlertDialog dialog = dialogBuilder.create();
                    final TextView btnDone = (TextView) popView.findViewById(R
                            .id
                            .Txtv_DeviceSetting_BPPop_BPCalibrationDoneBtn);
                    TextView btnCancel = (TextView) popView.findViewById(R.id
                            .Txtv_DeviceSetting_BPPop_BPCalibrationCancelBtn);
                    // The link is checked first, so a disconnected device gets the disconnect
                    // message even when the fields are also empty.
                    if (!bleService.isBleConnected()) {
                        showToast(getString(R.string
                                .TEXT_Wrong_Message_DeviceDisconnected));
                        return;
                    }
                    // An empty field and a non-numeric field show the same hint.
                    if (TextUtils.isEmpty(high.getText()) || TextUtils
                            .isEmpty(low.getText())) {
                        showToast(getString(R.string
                                .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationNumIsNullHint));
                        return;
                    }

                    boolean bIsHpNumeric = ClingCommonUtil.isNumeric(high.getText()
                            .toString());
                    boolean bIsLpNumeric = ClingCommonUtil.isNumeric(low.getText()
                            .toString());
                    if (!bIsHpNumeric || !bIsLpNumeric) {
                        showToast(getString(R.string
                                .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationNumIsNullHint));
                        return;
                    } else {
                        int tempHpVal, tempLpVal;
                        tempHpVal = Integer.valueOf(high.getText().toString());
                        tempLpVal = Integer.valueOf(low.getText().toString());
                        // Both values must lie in 1..255 inclusive. For example, 120/80 passes,
                        // while 0/80 or 256/80 is rejected.
                        if ((tempHpVal <= 0 || tempHpVal > 255)
                                || (tempLpVal <= 0 || tempLpVal > 255)) {
                            showToast(getString(R.string
                                    .TEXT_Wrong_Message_IllegalNumeric));
                            return;
                        }
                    }
                    // The values are kept in fields so the Done handler reads them when it is
                    // tapped. A new calibration click before Done replaces them.
                    bpHighValue = Integer.valueOf(high.getText().toString());
                    bpLowValue = Integer.valueOf(low.getText().toString());
                    btnDone.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Save the calibration data locally.
                            long currentTime = TimeUtils.getCurrentTime();
                            ClingSharedPreferenceUtil.getInstance()
                                    .saveBloodPressure(bpHighValue, bpLowValue, currentTime);
                            calibrationTimeText.setText(getResources()
                                    .getString(R.string
                                            .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationTime) +
                                    TimeUtils.formatDateDots(currentTime));
                            // Send the calibration data to the device.
                            if (bleService != null) {
                                // The calibration data is set on the service before the send call.
                                bleService.setGoGPSBloodPressureCalibrationData(
                                        bpHighValue, bpLowValue);
                                bleService.sendBloodPressureCalibrationDirectly();
                            }
                            dialog.dismiss();
                        }
                    });

                    btnCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setView(popView, 0, 0, 0, 0);
                    // Back and outside taps cannot close the dialog, so only Done or Cancel can
                    // close it.
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Maps a tapped value field to the item index used by showNumberPopup. Fields on two pages
     * that share one index (13, 16, 17) edit the same setting.
     */
    private OnClickListener settingValueClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Txtv_DeviceSetting_ScreenPage_PressHoldTimeNum: {
                    itemIndex = 0;
                }
                break;
                case R.id.Txtv_DeviceSetting_ScreenPage_NormalTurnOffNum: {
                    itemIndex = 1;
                }
                break;
                case R.id.Txtv_DeviceSetting_ScreenPage_MonitorTurnOffNum: {
                    itemIndex = 2;
                }
                break;
                case R.id.Txtv_DeviceSetting_HRPage_DayTimeMonitorIntervalNum: {
                    itemIndex = 3;
                }
                break;
                case R.id.Txtv_DeviceSetting_HRPage_NightTimeMonitorIntervalNum: {
                    itemIndex = 4;
                }
                break;
                case R.id.Txtv_DeviceSetting_STPage_DayTimeMonitorIntervalNum: {
                    itemIndex = 5;
                }
                break;
                case R.id.Txtv_DeviceSetting_STPage_NightTimeMonitorIntervalNum: {
                    itemIndex = 6;
                }
                break;
                case R.id.Txtv_DeviceSetting_SleepPage_SleepMonitorSensitivityNum: {
                    itemIndex = 7;
                }
                break;
                case R.id.Txtv_DeviceSetting_StepPage_StepMonitorSensitivityNum: {
                    itemIndex = 8;
                }
                break;
                case R.id.Txtv_DeviceSetting_VOCAlcoholPage_VOCSampleRateNum: {
                    itemIndex = 9;
                }
                break;
                case R.id.Txtv_DeviceSetting_VOCAlcoholPage_AlcoholMonitorSensitivityNum: {
                    itemIndex = 10;
                }
                break;
                case R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertIntervalNum: {
                    itemIndex = 11;
                    LogUtil.log(TAG, "IdleAlertIntervalNum is clicked");
                }
                break;
                case R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertStarttimeNum: {
                    itemIndex = 12;
                }
                break;
                case R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum_2:
                case R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum: {
                    itemIndex = 13;
                }
                break;
                case R.id.Txtv_DeviceSetting_WarnPage_MaxHrWarnValueNum: {
                    itemIndex = 15;
                }
                break;
                case R.id.Txtv_DeviceSetting_SkinTempWarnPage_10000StepsAlarmValueNum:
                case R.id.Txtv_DeviceSetting_WarnPage_10000StepsAlarmValueNum: {
                    itemIndex = 16;
                }
                break;
                case R.id.Txtv_DeviceSetting_SkinTempWarnPage_CalAlarmValueNum:
                case R.id.Txtv_DeviceSetting_WarnPage_CalAlarmValueNum: {
                    itemIndex = 17;
                }
                break;
                case R.id.Txtv_DeviceSetting_SkinTempWarnPage_MaxStWarnValueNum: {
                    itemIndex = 18;
                }
                break;
                case R.id.Txtv_DeviceSetting_SkinTempWarnPage_MinStWarnValueNum: {
                    itemIndex = 19;
                }
                break;
                // Unknown ids return here, so the popup only opens for the fields listed above.
                default:
                    return;
            }
            showNumberPopup(itemIndex, v);
        }
    };

    /**
     * Each switch stores 1 or 0 in deviceConfigTemp, except the blood pressure switch, which
     * changes the page mask instead.
     */
    private ClingSwitchButton.OnChangeListener switchChangeListener = new ClingSwitchButton.OnChangeListener() {
        @Override
        public void onSwitchChanged(ClingSwitchButton switchButton, boolean isChecked) {
            switch (switchButton.getId()) {
                case R.id.SBtn_DeviceSetting_ScreenPage_FlipWrist: {
                    deviceConfigTemp.flipWristEnable = isChecked == true ? 1 : 0;
                    LogUtil.log(TAG, "mUPMDevCfgTemp.bActFlipWristEn is " +
                            deviceConfigTemp.flipWristEnable);
                }
                break;

                case R.id.SBtn_DeviceSetting_ScreenPage_PressHoldEnable: {
                    deviceConfigTemp.holdEnable = isChecked == true ? 1 : 0;
                    LogUtil.log(TAG, "mUPMDevCfgTemp.bActHoldEn is " +
                            deviceConfigTemp.holdEnable);
                    // Index 1 is the screen page that holds the press-and-hold title and value.
                    TextView textView = (TextView) pageLayouts.get(1)
                            .findViewById(R.id
                                    .Txtv_DeviceSetting_ScreenPage_PressHoldTimeTitle);
                    TextView button = (TextView) pageLayouts.get(1)
                            .findViewById(R.id
                                    .Txtv_DeviceSetting_ScreenPage_PressHoldTimeNum);
                    // With hold off, the hold-time field is greyed and made unclickable, so its
                    // number popup cannot open. Turning hold on restores both.
                    if (deviceConfigTemp.holdEnable == 0) {
                        textView.setTextColor(getResources().getColor(R.color
                                .tortavia_bg_lightgrey));
                        button.setTextColor(getResources().getColor(R.color
                                .tortavia_bg_lightgrey));
                        button.setBackground(getResources().getDrawable(R
                                .drawable.textview_shape_oval_unfocus));
                        button.setClickable(false);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color
                                .tortavia_font_black));
                        button.setTextColor(getResources().getColor(R.color
                                .tortavia_font_black));
                        button.setBackground(getResources().getDrawable(R
                                .drawable.textview_shape_oval));
                        button.setClickable(true);
                    }
                }
                break;

                case R.id.SBtn_DeviceSetting_ScreenPage_PaceKeepSreenLightON: {
                    deviceConfigTemp.paceKeepScreenOn = isChecked == true ? 1 : 0;
                }
                break;

                case R.id.SBtn_DeviceSetting_IdleAlertPage_Enable: {
                    deviceConfigTemp.idleAlertEnable = isChecked == true ? 1 : 0;
                    // Lets the idle alert page match the new enable value right away.
                    updateIdleAlertPage(deviceConfigTemp.idleAlertEnable);
                }
                break;

                case R.id.SBtn_DeviceSetting_MainPage_ItemBPSwitchButton: {
                    RelativeLayout itemLayout = (RelativeLayout)
                            pageLayouts.get(0).findViewById(R.id
                                    .Rlay_DeviceSetting_MainPage_ItemBloodPressure);
                    if (isChecked) {
                        itemLayout.setVisibility(View.VISIBLE);
                        // Sets bit 12 and keeps the other page bits. For example, 0x0003 becomes
                        // 0x1003, and clearing it gives 0x0003 again.
                        alarmRepeatTemp.page |= 0x1 << 12;
                    } else {
                        itemLayout.setVisibility(View.GONE);
                        alarmRepeatTemp.page &= ~(0x1 << 12);
                    }
                    // Unlike the other switches, this change is saved immediately instead of
                    // waiting for the save button.
                    savePaceConfig();
                }
                break;

            }

        }
    };

    private OnClickListener saveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            saveSettings();

        }
    };

    private String clockFace1 = null;
    private String clockFace2 = null;

}
