package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for one page of device settings at a time. Each editable group keeps an unedited copy and
 * an edited copy, and a save is sent only when hasSettingsChanged() finds the two copies differ.
 */
public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity
{
    private static final String TAG = DeviceSettingViewPagerActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private int itemIndex;

    private int currentPage = 0;
    private int currentPosition = 0;

    private int clockFaceStyle = 1;
    private int maxItems = 10;

    private ClingCommunicatorService communicatorService = null;

    /**
     * Indexed by page number. Index 17 is the skin temperature warning page and index 18 is the
     * device info page, so these positions must match the order the pages are added.
     */
    private List<RelativeLayout> pageLayouts = new ArrayList();

    /**
     * devCfg is the baseline and deviceConfigTemp is the edited copy. isDeviceSettingChanged()
     * compares them field by field, and saveSettings() sends the edited copy.
     */
    private DeviceConfig devCfg = null;
    private DeviceConfig deviceConfigTemp = null;
    /**
     * featureInfo is the baseline and alarmRepeatTemp is the edited copy. isPaceConfigChanged()
     * compares them, and savePaceConfig() sends alarmRepeatTemp.
     */
    private UserProfile2.PaceConfig featureInfo = null;
    private UserProfile2.PaceConfig alarmRepeatTemp = null;

    /**
     * deviceInfo is the baseline and deviceInfo2 is the edited copy for the alarm fields.
     * isUserProfileChanged() compares them, and saveAlarmSettings() sends deviceInfo2.
     */
    private UserProfile2 deviceInfo = null;
    private UserProfile2 deviceInfo2 = null;

    /**
     * These array sizes must equal the loop counts in setupSkinTempWarnPage(), 21 and 151, or the
     * loops go out of bounds.
     */
    private String[] generatedValues21 = new String[21];
    private String[] generatedValues151 = new String[151];

    private Handler handler = null;

    /**
     * Always sends the device config, whatever page is shown. Page-dependent saving goes through
     * saveCurrentSettings() instead.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            saveSettings();
        }
    };

    private String clockFace1 = null;
    private String clockFace2 = null;
    private int clockFaceIndex = 0;
    private String deviceName = null;
    private AlertDialog alertDialog = null;

    /**
     * Fills page 17 from deviceInfo2 and wires its switches and value fields. Resets
     * currentPosition to 0 each time the page is set up.
     */
    private void setupSkinTempWarnPage()
    {
        currentPosition = 0;

        navBar.setNavTitle(R.string.Text_DeviceSetting_SkinTempWarnPage_NavTitle);
        navBar.setNavLeftVisible(true);
        navBar.setNavRightVisible(true);

        navBar.setNavRightText(R.string.TEXT_SAVE);
        navBar.setNavRightTextColor(getResources().getColor(R.color.white));

        loadDeviceInfo();
        RelativeLayout minStWarnSetting = (RelativeLayout) pageLayouts.get(17)
                .findViewById(R.id.Rlay_DeviceSetting_SkinTempWarnPage_MinStWarnValue);
        TextView maxStWarnTv = (TextView) pageLayouts.get(17).findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_MaxStWarnValueNum);
        TextView maxStWarnTitle = (TextView) pageLayouts.get(17).findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_MaxStWarnValueTitle);
        // The low-temperature row is only ever made visible here. When the flag is off, its
        // visibility stays as the layout defines it.
        if (ClingCommonUtil.isMinTempWarnEnabled())
        {
            maxStWarnTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_SkinTempWarnPage_MaxStWarnValueTitlev2));
            minStWarnSetting.setVisibility(View.VISIBLE);
        }
        TextView minStWarnTv = (TextView) pageLayouts.get(17).findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_MinStWarnValueNum);
        ClingSwitchButton sBtn10000StepsAlarm = (ClingSwitchButton) pageLayouts.get(17)
                .findViewById(R.id.SBtn_DeviceSetting_SkinTempWarnPage_10000StepsAlarmEnable);
        TextView tv10000StepsAlarm = (TextView) pageLayouts.get(17)
                .findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_10000StepsAlarmValueNum);
        ClingSwitchButton sBtnCalmAlarm = (ClingSwitchButton) pageLayouts.get(17).findViewById(R.id.SBtn_DeviceSetting_SkinTempWarnPage_CalAlarmEnable);
        TextView tvCalmAlarm = (TextView) pageLayouts.get(17).findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_CalAlarmValueNum);

        // Everything below runs only when deviceInfo2 is non-null. Otherwise no values are shown,
        // no listeners are attached, and both value arrays keep their null entries.
        if (deviceInfo2 != null)
        {
            maxStWarnTv.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            maxStWarnTv.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            maxStWarnTv.setEnabled(true);

            minStWarnTv.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            minStWarnTv.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            minStWarnTv.setEnabled(true);

            // Any value of 1 or more counts as enabled, not just 1.
            if (deviceInfo2.sedentaryEnabled >= 1)
            {
                sBtn10000StepsAlarm.setSwitchState(true);
            }
            else
                {
                sBtn10000StepsAlarm.setSwitchState(false);
            }

            if (deviceInfo2.sedentaryEnabled >= 1)
            {
                tv10000StepsAlarm.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                tv10000StepsAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                tv10000StepsAlarm.setEnabled(true);
            }
            else
                {
                tv10000StepsAlarm.setTextColor(getResources().getColor(R.color.black_overlay));
                tv10000StepsAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                tv10000StepsAlarm.setEnabled(false);
            }

            if (deviceInfo2.calmEnabled >= 1)
            {
                sBtnCalmAlarm.setSwitchState(true);
            }
            else
                {
                sBtnCalmAlarm.setSwitchState(false);
            }

            if (deviceInfo2.calmEnabled >= 1)
            {
                tvCalmAlarm.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                tvCalmAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                tvCalmAlarm.setEnabled(true);
            }
            else
                {
                tvCalmAlarm.setTextColor(getResources().getColor(R.color.black_overlay));
                tvCalmAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                tvCalmAlarm.setEnabled(false);
            }

            float maxStWarn = deviceInfo2.tempAlarmValue;
            float minStWarn = deviceInfo2.lowTempAlarmValue;

            maxStWarnTv.setText(String.valueOf(maxStWarn));
            minStWarnTv.setText(String.valueOf(minStWarn));
            // These two texts read deviceInfo, the baseline copy, while the switch states above
            // read deviceInfo2.
            tv10000StepsAlarm.setText(String.valueOf(deviceInfo.sedentaryValue));
            tvCalmAlarm.setText(String.valueOf(deviceInfo.calmValue));

            sBtn10000StepsAlarm.setOnChangeListener(new ClingSwitchButton.OnChangeListener()
            {
                @Override
                public void onSwitchChanged(ClingSwitchButton switchView, boolean isChecked)
                {
                    // Writes only to the edited copy, so isUserProfileChanged() sees the toggle as
                    // a change against deviceInfo.
                    deviceInfo2.sedentaryEnabled = isChecked ? 1 : 0;

                    if (isChecked)
                    {
                        tv10000StepsAlarm.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                        tv10000StepsAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                        tv10000StepsAlarm.setEnabled(true);

                    }
                    else
                        {
                        tv10000StepsAlarm.setTextColor(getResources().getColor(R.color.black_overlay));
                        tv10000StepsAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                        tv10000StepsAlarm.setEnabled(false);
                    }
                }
            });

            sBtnCalmAlarm.setOnChangeListener(new ClingSwitchButton.OnChangeListener()
            {
                @Override
                public void onSwitchChanged(ClingSwitchButton switchView, boolean isChecked)
                {
                    deviceInfo2.calmEnabled = isChecked ? 1 : 0;

                    if (isChecked)
                    {
                        tvCalmAlarm.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                        tvCalmAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                        tvCalmAlarm.setEnabled(true);
                    }
                    else
                        {
                        tvCalmAlarm.setTextColor(getResources().getColor(R.color.black_overlay));
                        tvCalmAlarm.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                        tvCalmAlarm.setEnabled(false);
                    }
                }
            });

            // Values run upward from 37.3 to 39.3: for i = 20, 37.3 + 20 * 0.1 = 39.3. Float
            // products such as 0.1f * 3 are not exact, so "%.1f" rounds each one back to a single
            // decimal. Locale.US keeps the decimal point from becoming a comma.
            final float startValue21 = 37.3f;
            final float step21 = 0.1f;
            for (int i = 0; i < 21; i++)
            {
                float currentValue = startValue21 + (i * step21);
                generatedValues21[i] = String.format(Locale.US, "%.1f", currentValue);
            }

            // 从 35.0 开始，每次减少 0.1，直到 20.0，共 151 个数
            final float startValue151 = 35.0f;
            final float step151 = -0.1f;
            for (int i = 0; i < 151; i++)
            {
                // Each value is computed from i rather than by repeated subtraction, so float
                // error does not build up. For i = 150, 35.0 - 15.0 = 20.0.
                float currentValue = startValue151 + (i * step151);
                generatedValues151[i] = String.format(Locale.US, "%.1f", currentValue);
            }

            // All four fields share one listener, which has to tell them apart by the clicked
            // view.
            maxStWarnTv.setOnClickListener(settingValueClickListener);
            minStWarnTv.setOnClickListener(settingValueClickListener);
            tv10000StepsAlarm.setOnClickListener(settingValueClickListener);
            tvCalmAlarm.setOnClickListener(settingValueClickListener);
        }
    }

    /**
     * Fills page 18 with the device name and info, and wires the unbind action behind a
     * confirmation dialog.
     */
    private void setupDeviceInfoPage()
    {
        navBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_CloudItemDeviceInfoTitle);

        TextView tvDeviceName = (TextView) pageLayouts.get(18).findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageDeviceName);

        // This local variable shadows the deviceName field, so the field is not changed here.
        String deviceName = ClingSharedPreferenceUtil.getInstance().getUserIdSuffix();

        // An empty or null suffix leaves the label with its layout text.
        if (!TextUtils.isEmpty(deviceName))
        {
            tvDeviceName.setText(deviceName);
        }

        refreshDeviceInfo(1);

        TextView tvUnbind = (TextView) findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageUnbind);
        tvUnbind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog dialog = createAlertDialog(DeviceSettingViewPagerActivity.this, 2,
                        getString(R.string.Text_DeviceDetail_Remove_device_title),
                        getString(R.string.Text_DeviceDetail_Remove_device_warning));

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // This listener is attached only to the positive button, so the default
                        // branch only returns.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // clear the health order
                                ClingSharedPreferenceUtil.getInstance().clearTodayHealthOrder();

                                // The health order is cleared before this check, so it is cleared
                                // even when no communicator service exists.
                                if (communicatorService != null)
                                {
                                    communicatorService.unbindDevice();

                                    showProgress();

                                    // User settings are dropped only after an unbind request has
                                    // been issued.
                                    AppState.getInstance().userSettings = null;
                                } else
                                    {
                                    LogUtil.b(TAG, "cling communicator is not existing now");
                                }

                                break;

                            default:
                                break;
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Sends the full edited device config, not only the fields that changed. The result arrives
     * through the shared networkCallback.
     */
    private void saveSettings()
    {
        showProgress();

        if (null == networkManager)
            return;

        // The map is built from deviceConfigTemp, so devCfg is not updated here.
        Map<String, Object> params = deviceConfigTemp.toMap();
        LogUtil.b(TAG, "edit user profile: " + params.toString());

        networkManager.editUserProfile(params, networkCallback);
    }

    /**
     * Sends the full edited pace config through the same profile edit request and callback.
     */
    private void savePaceConfig()
    {
        showProgress();

        if (null == networkManager)
            return;

        Map<String, Object> params = alarmRepeatTemp.toMap();
        LogUtil.b(TAG, "edit user profile: " + params.toString());

        networkManager.editUserProfile(params, networkCallback);
    }

    private void saveAlarmSettings()
    {
        showProgress();

        if (null == networkManager)
            return;

        // Sends every alarm field from deviceInfo2 in one request, whichever of pages 16 or 17
        // triggered it. The map keys are the field names of the profile edit request.
        Map<String, Object> params = new HashMap();
        params.put("userid", AppState.getInstance().getLastError());
        params.put("hralarm", deviceInfo2.heartRateAlarm);
        params.put("hralarmvalue", deviceInfo2.heartRateAlarmValue);
        params.put("tempalarmvalue", deviceInfo2.tempAlarmValue);
        params.put("lowtempalarmvalue", deviceInfo2.lowTempAlarmValue);
        params.put("calmen", deviceInfo2.calmEnabled);
        params.put("calmv", deviceInfo2.calmValue);
        params.put("salmen", deviceInfo2.sedentaryEnabled);
        params.put("salmv", deviceInfo2.sedentaryValue);

        networkManager.editUserProfile(params, networkCallback);
    }

    /**
     * Sends nothing when networkManager is null, so callers get no callback in that case.
     */
    private void fetchDeviceSettings()
    {
        if (networkManager != null)
        {
            requestDeviceSettings(networkCallback);
        }
    }

    private void uploadClockFaceSettings()
    {
        if (networkManager != null)
        {
            LogUtil.b(TAG, "mNetworkMgr != null");
            String deviceIsn = AppState.getInstance().serialNumber;
            String softwareVersion = AppState.getInstance().getDeviceInfoContext().softwareVersion;

            // Passes the device's two current clock face indexes, style 1, and at most maxItems
            // (10) entries.
            networkManager.requestClockFaces(deviceIsn, AppState.getInstance().deviceInfoContext.clkfaceIndex0,
                    AppState.getInstance().deviceInfoContext.clkfaceIndex1, clockFaceStyle,
                    maxItems, softwareVersion, networkCallback);
        }
    }

    /**
     * Builds the display text for the setting selected by itemIndex. Returns null for any index
     * without a case, such as 16 or 17, and for a language outside 0 to 2.
     */
    private String getSettingDisplayText()
    {
        String displayText = null;
        switch (itemIndex)
        {
            case 0:
                // Cases 0 to 2 are shown in seconds, and cases 3 to 6 and 11 in minutes. For
                // example, a bleDisconnectTime of 30 gives "30 " followed by the seconds unit.
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.bleDisconnectTime,
                        getString(R.string.Text_Unit_DeviceSetting_Second));
                break;

            case 1:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.bleScanInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Second));
                break;

            case 2:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.bleReportInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Second));
                break;

            case 3:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.vibrationDuration,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 4:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.soundDuration,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 5:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.liftWakeAwakeDuration,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 6:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.liftWakeSleepDuration,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 7:
                // Cases 7 to 10 use the stored value as an array index. A value outside the array
                // throws ArrayIndexOutOfBoundsException.
                displayText = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_SleepSensitivity)[deviceConfigTemp.sleepSensitivity];
                break;

            case 8:
                displayText = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_StepSensitivity)[deviceConfigTemp.stepSensitivity];
                break;

            case 9:
                displayText = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_VocSampleRate)[deviceConfigTemp.vocSampleRate];
                break;

            case 10:
                displayText = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity)[deviceConfigTemp.alcoholSensitivity];
                break;

            case 11:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.handLiftDuration,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 12:
                // Only whole hours can be shown: startHour 7 gives "7:00".
                displayText = String.format(Locale.US, "%d:00", deviceConfigTemp.startHour);
                break;

            case 13:
                displayText = String.format(Locale.US, "%d:00", deviceConfigTemp.endHour);
                break;

            case 14:
                String[] options = getResources().getStringArray(R.array.StringArray_Setting_Language);
                // Only 0, 1 and 2 map to an option. Any other value leaves displayText null.
                switch (deviceConfigTemp.language)
                {
                    case 0:
                        displayText = options[0];
                        break;

                    case 1:
                        displayText = options[1];
                        break;

                    case 2:
                        displayText = options[2];
                        break;

                    default:
                        break;
                }
                break;

            case 15:
                displayText = String.valueOf(deviceInfo2.heartRateAlarmValue);
                break;

            case 18:
                displayText = String.valueOf(deviceInfo2.tempAlarmValue);
                break;

            case 19:
                displayText = String.valueOf(deviceInfo2.lowTempAlarmValue);
                break;

            default:
                break;
        }

        return displayText;
    }

    /**
     * The page grouping here must match hasSettingsChanged(), or a detected change would be saved
     * through the wrong request or not at all. Pages with no case save nothing.
     */
    private void saveCurrentSettings()
    {
        switch (currentPage)
        {
            case 1:
                saveSettings();
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                savePaceConfig();
                break;

            case 7:
                saveSettings();
                break;

            case 16:
                saveAlarmSettings();
                break;

            case 17:
                saveAlarmSettings();
                break;

            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                saveSettings();
                break;

            default:
                break;
        }
    }

    /**
     * Pages 1 and 7 to 13 compare the device config, pages 2 to 6 the pace config, and pages 16
     * and 17 the alarm fields. Every other page reports no change.
     */
    private boolean hasSettingsChanged()
    {
        boolean settingsChanged = false;
        switch (currentPage)
        {
            case 1:
            case 7:
                settingsChanged = isDeviceSettingChanged();
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                settingsChanged = isPaceConfigChanged();
                LogUtil.b(TAG, "isPaceCfgChanged() is " + settingsChanged);
                break;

            case 16:
            case 17:
                settingsChanged = isUserProfileChanged();
                LogUtil.b(TAG, "isUPMChanged() is " + settingsChanged);
                break;

            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                settingsChanged = isDeviceSettingChanged();
                break;

            default:
                break;
        }

        return settingsChanged;
    }

    /**
     * devCfg.deviceLabel must be non-null because equals() is called on it. A null label in
     * deviceConfigTemp simply counts as a difference.
     */
    private boolean isDeviceSettingChanged()
    {
        boolean changed = false;
        changed = ((devCfg.liftToWakeEnabled != deviceConfigTemp.liftToWakeEnabled)
                || (devCfg.pressureSensorEnabled != deviceConfigTemp.pressureSensorEnabled)
                || (devCfg.bleDisconnectTime != deviceConfigTemp.bleDisconnectTime)
                || (devCfg.gestureEnabled != deviceConfigTemp.gestureEnabled)
                || (devCfg.sleepMonitorEnabled != deviceConfigTemp.sleepMonitorEnabled)
                || (devCfg.bleScanInterval != deviceConfigTemp.bleScanInterval)
                || (devCfg.bleReportInterval != deviceConfigTemp.bleReportInterval)
                || (devCfg.handLiftEnabled != deviceConfigTemp.handLiftEnabled)
                || (devCfg.tugEnabled != deviceConfigTemp.tugEnabled)
                || (devCfg.autoRecognizeEnabled != deviceConfigTemp.autoRecognizeEnabled)
                || (devCfg.smartReminderEnabled != deviceConfigTemp.smartReminderEnabled)
                || (devCfg.vibrationDuration != deviceConfigTemp.vibrationDuration)
                || (devCfg.soundDuration != deviceConfigTemp.soundDuration)
                || (devCfg.liftWakeAwakeDuration != deviceConfigTemp.liftWakeAwakeDuration)
                || (devCfg.liftWakeSleepDuration != deviceConfigTemp.liftWakeSleepDuration)
                || (devCfg.autoSleepEnabled != deviceConfigTemp.autoSleepEnabled)
                || (devCfg.handLiftDuration != deviceConfigTemp.handLiftDuration)
                || (devCfg.startHour != deviceConfigTemp.startHour)
                || (devCfg.endHour != deviceConfigTemp.endHour)
                || (devCfg.sleepSensitivity != deviceConfigTemp.sleepSensitivity)
                || (devCfg.stepSensitivity != deviceConfigTemp.stepSensitivity)
                || (devCfg.skinTempEnabled != deviceConfigTemp.skinTempEnabled)
                || !devCfg.deviceLabel.equals(deviceConfigTemp.deviceLabel)
                || (devCfg.language != deviceConfigTemp.language)
                || (devCfg.vocSampleRate != deviceConfigTemp.vocSampleRate)
                || (devCfg.alcoholSensitivity != deviceConfigTemp.alcoholSensitivity)
                || (devCfg.alcoholEnabled != deviceConfigTemp.alcoholEnabled)
                || false);

        return changed;
    }

    /**
     * Logs both labels before comparing them, since the labels may be null.
     */
    private boolean isPaceConfigChanged()
    {
        boolean changed = false;
        if (featureInfo.label == null)
        {
            LogUtil.b(TAG, "mUPPaceCfg.mstrNickNm == null");
        }
        else
            {
            LogUtil.b(TAG, "mUPPaceCfg.mstrNickNm is " + featureInfo.label);
        }

        if (alarmRepeatTemp.label == null)
        {
            LogUtil.b(TAG, "mUPPaceCfgTemp.mstrNickNm == null");
        }
        else
            {
            LogUtil.b(TAG, "mUPPaceCfgTemp.mstrNickNm is " + alarmRepeatTemp.label);
        }

        // TextUtils.equals() accepts null labels: two nulls count as equal, and null against text
        // counts as changed.
        changed = (featureInfo.screen != alarmRepeatTemp.screen)
                || (featureInfo.weekChoice != alarmRepeatTemp.weekChoice)
                || (featureInfo.sleepHourBegin != alarmRepeatTemp.sleepHourBegin)
                || (featureInfo.sleepMinBegin != alarmRepeatTemp.sleepMinBegin)
                || (featureInfo.sleepHourEnd != alarmRepeatTemp.sleepHourEnd)
                || (featureInfo.sleepMinEnd != alarmRepeatTemp.sleepMinEnd)
                || (featureInfo.page != alarmRepeatTemp.page)
                || (featureInfo.touchVibration != alarmRepeatTemp.touchVibration)
                || (featureInfo.unusedFlag != alarmRepeatTemp.unusedFlag)
                || !TextUtils.equals(featureInfo.label, alarmRepeatTemp.label)
                || (featureInfo.runPage != alarmRepeatTemp.runPage)
                || (featureInfo.hasWeekFlag != alarmRepeatTemp.hasWeekFlag)
                || (featureInfo.defaultRunLength != alarmRepeatTemp.defaultRunLength)
                || (featureInfo.defaultStepLength != alarmRepeatTemp.defaultStepLength)
                || false;

        return changed;
    }

    private boolean isUserProfileChanged()
    {
        // The temperature values are floats compared exactly, so any difference in the stored
        // float counts as a change.
        boolean changed = (deviceInfo.calmEnabled != deviceInfo2.calmEnabled)
                || (deviceInfo.calmValue != deviceInfo2.calmValue)
                || (deviceInfo.sedentaryEnabled != deviceInfo2.sedentaryEnabled)
                || (deviceInfo.sedentaryValue != deviceInfo2.sedentaryValue)
                || (deviceInfo.heartRateAlarm != deviceInfo2.heartRateAlarm)
                || (deviceInfo.heartRateAlarmValue != deviceInfo2.heartRateAlarmValue)
                || (deviceInfo.tempAlarmValue != deviceInfo2.tempAlarmValue)
                || (deviceInfo.lowTempAlarmValue != deviceInfo2.lowTempAlarmValue)
                || false;

        return changed;
    }

    /**
     * Loads the two clock face images. Each load is skipped when its URL string is null or empty.
     */
    private void loadClockFaceImages()
    {
        // Models other than basic, lite, mini and slim have separate views for the current face
        // and the default face.
        if (!GeoUtil.isBasicModel() && !GeoUtil.isLiteModel()
                && !GeoUtil.isMiniModel() && !GeoUtil.isSlimModel())
        {
            if (!TextUtils.isEmpty(clockFace1))
            {
                RecyclingImageView imgvClockFace = (RecyclingImageView) findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);

                loadImage(imgvClockFace, clockFace1, networkCallback, false, false);
            }

            if (!TextUtils.isEmpty(clockFace2))
            {
                View defaultClockFace = findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_DefaultClockFace);

                loadImage((RecyclingImageView) defaultClockFace, clockFace2, networkCallback, false, false);
            }
        }
        else
            {
            // these models show both faces in the current clock face view
            if (!TextUtils.isEmpty(clockFace1))
            {
                // In this branch both loads target the same CurrentClockFace view.
                RecyclingImageView defaultClockFace = (RecyclingImageView) findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);

                loadImage(defaultClockFace, clockFace1, networkCallback, false, false);
            }

            if (!TextUtils.isEmpty(clockFace2))
            {
                View clockFace = findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);

                loadImage((RecyclingImageView) clockFace, clockFace2, networkCallback, false, false);
            }
        }
    }

    private byte[] clockFaceData = null;
    private int firstValue = 0;
    private int clockFaceSlot = 0;
    private boolean clockFaceChanged = false;
}
