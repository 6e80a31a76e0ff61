package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.CommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.util.DeviceModelUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {
    private static final String TAG = DeviceSettingViewPagerActivity.class.getSimpleName();

    /**
     * These values index pageLayouts, so initPages must add layouts in this order. The lookup with
     * PAGE_SETTING_CLOCK_FACE needs at least 15 entries.
     */
    private static final int PAGE_SETTING_MAIN = 0;
    private static final int PAGE_SETTING_SCREEN = 1;
    private static final int PAGE_SETTING_DEVICE_LAUNCH = 2;
    private static final int PAGE_SETTING_DISPLAY_MODE = 3;
    private static final int PAGE_SETTING_CLOCK_FACE = 14;
    private static final int PAGE_SETTING_FACTORY_RESET_ALERT = 18;

    private RecyclerView recyclerView;
    private int currentPage = PAGE_SETTING_MAIN;
    private int currentPosition = PAGE_SETTING_MAIN;
    private int clockFaceStyle = 1;
    private int maxItems = 10;


    private ClingCommunicatorService communicatorService = null;

    private List<RelativeLayout> pageLayouts = new ArrayList<RelativeLayout>();
    private AlertDialog.Builder dialogBuilder = null; //定义一个弹出框对象

    private DeviceConfig devCfg = null;
    private DeviceConfig deviceConfigTemp = null;
    private UserProfile.PaceConfig featureInfo = null;
    private UserProfile.PaceConfig alarmRepeatTemp = null;
    private UserProfile deviceInfo = null;
    private UserProfile deviceInfo2 = null;

    private Handler handler = null;
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Both conditions must hold. gattConnected is cleared after the disconnect so the call
            // isn't issued twice.
            if (gattConnected && communicatorService != null) {
                communicatorService.disconnectBleDevice();
                gattConnected = false;
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSettings();
        }
    };

    private String deviceName = null;
    private AlertDialog alertDialog = null;
    private boolean clockFaceChanged = false;

    /**
     * Holds one clock face entry read from a map by the keys "faceid", "count" and "url".
     */
    public class ClockFaceInfo {
        public int faceId;
        public int count;
        public String url;

        public ClockFaceInfo(Map<String, Object> faceMap) {
            faceId = CommonUtil.getInt(faceMap, "faceid");
            count = CommonUtil.getInt(faceMap, "count");
            url = CommonUtil.getString(faceMap, "url");
        }
    }

    private void setupScreenPage() {
        // Back from this page returns to the main page.
        currentPosition = PAGE_SETTING_MAIN;
        loadDeviceConfig();
        // This is logged before the null check, so a missing temp config logs null.
        LogUtil.debug(TAG, "mUPMDevCfgTemp.bActFlipWristEn00 is " + (deviceConfigTemp != null ? deviceConfigTemp.flipWristEnabled : null));
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_ScreenPage_NavTitle);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        // Cloud devices get a grey save label in place of the white set just above.
        if (CommonUtil.isCloudDevice()) {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }

        RelativeLayout rlayFlipWrist = (RelativeLayout) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Rlay_DeviceSetting_ScreenPage_FlipWrist);
        ClingSwitchButton flipWrist = (ClingSwitchButton) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.SBtn_DeviceSetting_ScreenPage_FlipWrist);

        RelativeLayout rlayPace = (RelativeLayout) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Rlay_DeviceSetting_ScreenPage_PaceKeepSreenLightON);
        ClingSwitchButton keepScreenLightOn = (ClingSwitchButton) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.SBtn_DeviceSetting_ScreenPage_PaceKeepSreenLightON);

        RelativeLayout rlayPress = (RelativeLayout) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Rlay_DeviceSetting_ScreenPage_PressHoldEnable);
        ClingSwitchButton pressHold = (ClingSwitchButton) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.SBtn_DeviceSetting_ScreenPage_PressHoldEnable);

        RelativeLayout rlayPressTime = (RelativeLayout) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Rlay_DeviceSetting_ScreenPage_PressHoldTime);
        TextView pressHoldTimeTitle = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_PressHoldTimeTitle);
        TextView pressHoldTime = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_PressHoldTimeNum);

        TextView normalTurnOffTime = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_NormalTurnOffNum);

        RelativeLayout rlayMonitorTurnOffTime = (RelativeLayout) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Rlay_DeviceSetting_ScreenPage_MonitorTurnOff);

        TextView turnOnModeTitle = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_TurnOnModeTitle);
        TextView turnOffModeTitle = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_TurnOffModeTitle);
        TextView normalTurnOffTitle = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_NormalTurnOffTitle);

        TextView flipWristTitle = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_FlipWristTitle);
        TextView cloudFlipWristTitle = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_CloudFlipWristTitle);
        TextView cloudFlipWristHint = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_CloudFlipWristHint);

        // These visibility blocks run in order, and a later block can reverse an earlier one. Keep
        // that in mind before reordering them.
        if (CommonUtil.isCloudDevice()) {
            rlayFlipWrist.setVisibility(View.GONE);
            turnOnModeTitle.setVisibility(View.GONE);
            flipWristTitle.setVisibility(View.GONE);
            cloudFlipWristTitle.setVisibility(View.VISIBLE);
            cloudFlipWristHint.setVisibility(View.VISIBLE);

            rlayPace.setVisibility(View.GONE);
            rlayPress.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
            turnOffModeTitle.setVisibility(View.GONE);
            rlayMonitorTurnOffTime.setVisibility(View.GONE);
        }
        // The monitor turn-off row is hidden only for models that hide it and aren't
        // keep-screen-on devices. Branded, thermometer and GPS models hide it again below anyway.
        if (DeviceModelUtil.hidesMonitorTurnOff()) {
            if (!CommonUtil.isKeepScreenOnDevice()) {
                rlayMonitorTurnOffTime.setVisibility(View.GONE);
            }
        }

        // && binds tighter than ||, so every keep-screen-on device shows the pace row whatever its
        // model checks say. On a cloud device this undoes the hide done above.
        if (DeviceModelUtil.isPaceSeriesDevice() && !DeviceModelUtil.isBrandedDevice() && !DeviceModelUtil.isThermometerDevice()
                && !DeviceModelUtil.isThermometerV2Device() && !DeviceModelUtil.isThermometerV3Device()
                || CommonUtil.isKeepScreenOnDevice()) {
            rlayPace.setVisibility(View.VISIBLE);
            rlayPress.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
        }

        // Branded and thermometer models have no press-hold or monitor rows and use their own
        // turn-off title.
        if (DeviceModelUtil.isBrandedDevice() || DeviceModelUtil.isThermometerDevice() || DeviceModelUtil.isThermometerV2Device() || DeviceModelUtil.isThermometerV3Device()) {
            rlayPress.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
            rlayMonitorTurnOffTime.setVisibility(View.GONE);
            normalTurnOffTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_ScreenPage_NormalTurnOffTitle_AURA));
        }

        // GPS models drop the press-hold and monitor rows and get their own on, off and turn-off
        // titles.
        if (DeviceModelUtil.isGpsDevice()) {
            rlayPress.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
            rlayMonitorTurnOffTime.setVisibility(View.GONE);
            turnOnModeTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_ScreenPage_TurnOnModeTitle_GOGPS));
            turnOffModeTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_ScreenPage_TurnOffModeTitle_GOGPS));
            normalTurnOffTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_ScreenPage_NormalTurnOffTitle_GOGPS));
        }

        TextView monitorTurnOffTime = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_MonitorTurnOffNum);

        TextView txtvScreenPageSave = (TextView) pageLayouts.get(PAGE_SETTING_SCREEN).findViewById(R.id.Txtv_DeviceSetting_ScreenPage_Save);

        if (deviceConfigTemp != null) {
            LogUtil.debug(TAG, "mUPMDevCfgTemp.bActFlipWristEn01 is " + deviceConfigTemp.flipWristEnabled);
            // The config stores switches as ints, and any nonzero value means on.
            flipWrist.setSwitchState(deviceConfigTemp.flipWristEnabled != 0);
            keepScreenLightOn.setSwitchState(deviceConfigTemp.keepScreenLightOn != 0);
            pressHold.setSwitchState(deviceConfigTemp.pressHoldEnabled != 0);
            // Locale.US keeps the digits in ASCII whatever the device language. For example, 5
            // seconds shows as "5 " followed by the localized second unit.
            pressHoldTime.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.pressHoldTime, getString(R.string.Text_Unit_DeviceSetting_Second)));
            normalTurnOffTime.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.normalTurnOffTime, getString(R.string.Text_Unit_DeviceSetting_Second)));
            monitorTurnOffTime.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.monitorTurnOffTime, getString(R.string.Text_Unit_DeviceSetting_Second)));

            // With press-hold disabled, its time field is drawn greyed out with the unfocused
            // shape.
            if (deviceConfigTemp.pressHoldEnabled == 0) {
                // off
                pressHoldTimeTitle.setTextColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
                pressHoldTime.setTextColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
                pressHoldTime.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                pressHoldTime.setClickable(false);
            } else {
                // on
                pressHoldTimeTitle.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                pressHoldTime.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                pressHoldTime.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                pressHoldTime.setClickable(true);
            }
        }

        pressHoldTime.setOnClickListener(settingValueClickListener);
        normalTurnOffTime.setOnClickListener(settingValueClickListener);
        monitorTurnOffTime.setOnClickListener(settingValueClickListener);

        flipWrist.setOnChangeListener(switchChangeListener);
        keepScreenLightOn.setOnChangeListener(switchChangeListener);
        pressHold.setOnChangeListener(switchChangeListener);

        txtvScreenPageSave.setOnClickListener(saveClickListener);
    }

    private void setupDeviceLaunchPage() {
        // Back from this page returns to the main page.
        currentPosition = PAGE_SETTING_MAIN;

        loadStatusFlags();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle);
        if (DeviceModelUtil.isGpsDevice()) {
            navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_GOGPS);
        } else if (DeviceModelUtil.isBrandedDevice()) {
            navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_AURA);
        } else if (DeviceModelUtil.isThermometerDevice() || DeviceModelUtil.isThermometerV2Device() || DeviceModelUtil.isThermometerV3Device()) {
            navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_THERMO);
        }
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        final RelativeLayout pageLayout = (RelativeLayout) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Rlay_DeviceSetting_DeviceLaunchPage);

        if (CommonUtil.isCloudDevice()) {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            pageLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        final EditText nameInput = (EditText) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Edit_DeviceSetting_DeviceLaunchPageNameInput);

        TextView txtvInputTitle = (TextView) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Txtv_DeviceSetting_DeviceLaunchPageInputTitle);
        // The input title uses the cloud wording on every device type.
        txtvInputTitle.setText(R.string.Txtv_DeviceSetting_DeviceLaunchPageInputCloudTitle);

        nameInput.setHintTextColor(getResources().getColor(R.color.tortavia_font_black));
        if (DeviceModelUtil.isOemDevice()) {
            nameInput.setHintTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        nameInput.clearFocus();
        String nickName = null;
        LogUtil.debug(TAG, "mUPPaceCfg.mstrNickNm is " + (featureInfo != null ? featureInfo.label : null));
        // The current label is shown as a hint, not as text, so an empty field leaves the name
        // unchanged in the view.
        if (featureInfo != null && featureInfo.label != null) {
            nickName = featureInfo.label;
            nameInput.setHint(featureInfo.label);
        }

        // The listener needs a final copy of the label.
        final String nickNameValue = nickName;
        pageLayout.clearChildFocus(nameInput);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared while the field has focus and restored on blur, but only
                    // if a label existed.
                    nameInput.setHint("");
                } else {
                    if (nickNameValue != null) {
                        nameInput.setHint(nickNameValue);
                    }
                }
            }
        });

        // Touching the page background pulls focus away from the name field, which puts its hint
        // back. Returning false leaves the touch unconsumed.
        pageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pageLayout.setFocusable(true);
                pageLayout.setFocusableInTouchMode(true);
                pageLayout.requestFocus();
                return false;
            }
        });

        ImageView imgStartImage = (ImageView) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Imgv_DeviceSetting_DeviceLaunchPageIcon);
        TextView txtvImageTitle = (TextView) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Txtv_DeviceSetting_DeviceLaunchPageTitle);

        // The icon checks run in priority order: a custom launch icon wins over NFC, and NFC wins
        // over pace. Model-specific titles are set only when none of these match.
        if (CommonUtil.hasCustomLaunchIcon()) {
            imgStartImage.setImageResource(R.drawable.lemon2_devicecustomlauch_3x);
        } else if (CommonUtil.isNfcDevice() || CommonUtil.isNfcV2Device()) {
            imgStartImage.setImageResource(R.drawable.nfc_devicecustomlauch_3x);
        } else if (CommonUtil.isPaceDevice()) {
            imgStartImage.setImageResource(R.drawable.pacenewicon_3x);
        } else {
            if (DeviceModelUtil.isGpsDevice()) {
                imgStartImage.setImageResource(R.drawable.customized_device_title_3x);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_GOGPS));
            } else if (DeviceModelUtil.isBrandedDevice()) {
                imgStartImage.setImageResource(R.drawable.aura_lanchname_3x);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_AURA));
            } else if (DeviceModelUtil.isThermometerDevice() || DeviceModelUtil.isThermometerV2Device() || DeviceModelUtil.isThermometerV3Device()) {
                imgStartImage.setImageResource(R.drawable.thermo_lanchname_3x);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_THERMO));
            } else if (DeviceModelUtil.isOemDevice()) {
                imgStartImage.setImageResource(R.drawable.weide_launch);
                // OEM devices reuse the thermometer title text.
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_THERMO));
            }
        }
        // Name input is capped at 16 through MaxLengthTextWatcher.
        nameInput.addTextChangedListener(new MaxLengthTextWatcher(16,nameInput));
    }

    private void setupDisplayModePage() {
        // Back from this page returns to the main page.
        currentPosition = PAGE_SETTING_MAIN;

        loadStatusFlags();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceDisplayModeTitle);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        if (featureInfo != null) {
            // A screen value of 1 is shown as landscape and any other value as portrait.
            setDisplayModeSelection(featureInfo.screen == 1);
        }

        RelativeLayout landscapeLayout = (RelativeLayout) pageLayouts.get(PAGE_SETTING_DISPLAY_MODE).findViewById(R.id.Rlay_DeviceSetting_DeviceDisplayModePageLandscapeMode);
        RelativeLayout portraitLayout = (RelativeLayout) pageLayouts.get(PAGE_SETTING_DISPLAY_MODE).findViewById(R.id.Rlay_DeviceSetting_DeviceDisplayModePagePortraitMode);

        landscapeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDisplayModeSelection(true);
                // Selections go into alarmRepeatTemp, not featureInfo, so the choice stays pending
                // until it is saved.
                alarmRepeatTemp.screen = 1;
            }
        });

        portraitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDisplayModeSelection(false);
                alarmRepeatTemp.screen = 0;
            }
        });
    }


    @Override
    protected void onSlideAnimationDone(View mView) {
        LogUtil.debug(TAG, "SlideAnimationDone is in ");
        // The page that slid out is hidden once its animation ends.
        mView.setVisibility(View.GONE);
    }


    // Goes back to the parent page; asks first when the current page has unsaved changes.
    @Override
    protected void onNavigateBack() {
        // While a clock face change is pending, back navigation does nothing at all.
        if (clockFaceChanged) {
            return;
        }
        // The factory reset alert always returns to its parent without the unsaved-changes check.
        if (currentPage == PAGE_SETTING_FACTORY_RESET_ALERT) {
            // Java evaluates arguments left to right, so slidePage gets the old page first and the
            // target page second. currentPage already holds the target by the time showSettingPage
            // runs.
            slidePage(currentPage, currentPage = currentPosition);
            showSettingPage(currentPage);
        } else if (currentPage != PAGE_SETTING_MAIN) {
            // Only pages other than the main one can hold unsaved edits. Back from the main page
            // goes to the superclass.
            if (hasSettingsChanged()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.view_unsavewarning_pop, null);

                final AlertDialog dialog = builder.create();
                // The dialog can't be cancelled, so the user has to pick save or discard to leave
                // it.
                dialog.setView(layout, 0, 0, 0, 0);  //设置弹出框加载的布局
                dialog.setCancelable(false);        //点击空白处和返回键不能时弹出框消失
                dialog.show();

                TextView txtvSaveIt = (TextView) layout.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
                TextView txtvDiscard = (TextView) layout.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

                txtvSaveIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();    //关闭弹框
                        // Save is used as the way out of the dialog; no page change happens here.
                        saveCurrentSettings();
                    }
                });

                txtvDiscard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();    //关闭弹框
                        int prev = currentPage;
                        // Same argument order as the plain back path: prev is the page that slides
                        // out, and currentPage becomes currentPosition before the slide starts.
                        slidePage(prev,currentPage = currentPosition);
                        showSettingPage(currentPage);
                        // Dropping the cached configs makes the next page setup reload them, so
                        // discarded edits don't come back.
                        devCfg = null;
                        deviceConfigTemp = null;
                        deviceInfo = null;
                        deviceInfo2 = null;
                    }
                });
                // The back control is locked while the unsaved-changes dialog is up, so back can't
                // be pressed again behind it.
                navigationBar.setNavLeftLocked(true);
            } else {
                slidePage(currentPage, currentPage = currentPosition);
                showSettingPage(currentPage);
                devCfg = null;
                deviceConfigTemp = null;
                deviceInfo = null;
                deviceInfo2 = null;
            }
        } else {
            super.onNavigateBack();
        }
    }

    @Override
    protected void onCommServiceReady() {
        LogUtil.debug(TAG, "onBleServiceConnected() is in");
        // The shared service is kept only when one is available.
        if (clingService != null) {
            communicatorService = clingService;
        }
        refreshDeviceInfo(2);
        communicatorService.SetCommCallback(new ClingCommunicatorService.CommunicatorCallback() {
            @Override
            public void onDisconnected() {

            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onRegisterDone(boolean success, boolean isCurOneGT01) {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onUpgradeStarted() {

            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onDeregisterDone(boolean isCurOneGT01, boolean success) {
                LogUtil.debug(TAG, "onDeregisterDone is in");
                if (handler != null) {
                    // afterDeregister runs 10000 ms (10 s) after deregistration, and only if a
                    // handler exists. onRemoveDeviceFinished below runs at once, whether the
                    // unbind succeeded or not.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            afterDeregister();
                        }
                    }, 10000);
                }
                onRemoveDeviceFinished();
                if (!success) {
                    LogUtil.debug(TAG, "ble unbind failed");
                }
            }

            @Override
            public void onUpgradeFinished() {

            }

            @Override
            public void onDeviceRebooted() {

            }

            @Override
            public void onResult(int result) {

            }

            @Override
            public void onDeviceInfoReceived(PERIPHERAL_DEVICE_INFO_CONTEXT context) {
                refreshDeviceInfo(3);
            }

            @Override
            public void onMinuteDataReceived(MinuteData newData) {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onDataErased() {

            }

            @Override
            public void onFactoryReset() {

            }
        });
    }

    @Override
    protected void initNavigationBar() {
        NavigationBarView nbar = (NavigationBarView) findViewById(R.id.Nbar_DeviceSetting_Navigationbar);

        navigationBar = nbar;
    }

    @Override
    protected void onNavRightClicked() {
        // Current settings are saved before the superclass handles the tap.
        saveCurrentSettings();
        super.onNavRightClicked();
    }

    @Override
    protected void onDeregister() {
        LogUtil.debug(TAG, "onClingDeregistered entered");
        // The disconnect is posted to the UI thread. The runnable only acts while gattConnected is
        // set and a service exists, and it clears the flag, so repeated calls do nothing.
        runOnUiThread(disconnectRunnable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        initPages();

        // Reconnects when the activity resumes.
        reconnectOnResume = true;

        // The activity starts on the main page, index 0, made visible directly without a slide.
        currentPage = 0;
        RelativeLayout mRelativeLayout = pageLayouts.get(0);
        mRelativeLayout.setVisibility(View.VISIBLE);
        setupMainPage();

        // One builder is kept for dialogs shown later from this activity.
        dialogBuilder = new AlertDialog.Builder(this, 3);

        recyclerView = (RecyclerView) pageLayouts.get(PAGE_SETTING_CLOCK_FACE).findViewById(R.id.Rclv_DeviceSetting_ClockFacePage_ClockFaceList);
        // Clock faces are listed in a grid three columns wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

}
