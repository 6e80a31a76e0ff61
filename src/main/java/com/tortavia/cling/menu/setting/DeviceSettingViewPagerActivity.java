/*
 * Runs one screen that stacks nineteen setting pages, kept in pageLayouts in the order initPages
 * adds them, and slides between them while currentPage records which page is shown. Opening a page
 * calls its setup method, which copies cached profile objects from AppState into working copies
 * (deviceConfigTemp, paceConfigTemp, deviceInfoTemp), fills the widgets from them and wires
 * listeners that edit only those copies. Saving posts a copy through networkRequester.
 * networkCallback answers the edit by fetching the profile, and the fetch reply pushes the
 * settings to the band through communicatorService, slides back to currentPosition and clears the
 * device config and user info copies. Leaving a page compares each copy with its original and
 * offers to save or discard. A separate path fetches clock face lists page by page, requests the
 * chosen face, downloads it and streams it to the band behind a progress overlay.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.homepage.ReminderMainV2Activity;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.callback.FileTransferCallbacks.ClockfaceUpdateCallback;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The class calls many members it does not declare, such as navigationBar, networkRequester,
 * gattConnected, reconnectOnResume, showToast, the waiting dialog helpers, slideInRight,
 * slideOutRight, loadRecyclingImage and startPage; these are inherited. The class itself decides
 * which page is shown, which working copy each page edits and which request saves it.
 */
public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {
    /**
     * One entry of a clock face list reply, built from one map of the "datas" array. faceId orders
     * the list and is the id sent when a face is chosen. count is shown on the grid tile. url is
     * the tile image source and, after a successful transfer, the image shown for the chosen slot.
     */
    public class ClockFaceInfo {
        public ClockFaceInfo(Map<String, Object> val) {

            this.faceId = ClingCommonUtil.getInt(val, "faceid");
            this.count = ClingCommonUtil.getInt(val, "count");
            this.url = ClingCommonUtil.getString(val, "url");
        }

        /**
         * Higher ids come first in the grid, because the comparator in networkCallback returns 1
         * when the left id is smaller.
         */
        public int faceId;
        /**
         * Only displayed: ClockFaceViewHolder.bind prints it with a unit string, and nothing in
         * this class sorts or filters by it.
         */
        public int count;
        /**
         * When null, the tile gets no image request, because bind asks for an image only for a
         * non-null url.
         */
        public String url;
    }

    private static final String TAG =
            DeviceSettingViewPagerActivity.class.getSimpleName();

    /**
     * Index into pageLayouts of the page on screen. showSettingPage, saveCurrentSettings,
     * hasSettingsChanged and the profile fetch reply all branch on it. The bit toggles on pages 5
     * and 6 ignore clicks unless it equals their page.
     */
    private int currentPage = 0;

    /**
     * Page to return to after a save reply or a back press. Every setup method that assigns it
     * writes 0, so in practice both paths land on the main page.
     */
    private int currentPosition = 0;

    /**
     * Key of the value popup, 0 to 19, written by settingValueClickListener. showNumberPopup
     * receives the same number as a parameter, while getSettingDisplayText reads this field. The
     * two agree because the popup always opens right after the field is set.
     */
    private int itemIndex;

    /**
     * Page number of the next clock face list request, starting at 1. Each reply that leaves
     * faceList shorter than clockFaceTotalCount increments it and requests again. The list is
     * cleared only while this is at most 1, so replies for later pages append instead of
     * replacing.
     */
    private int clockFaceStyle = 1;

    /**
     * The clock face grid on page 14. onCreate gives it a three-column GridLayoutManager, and
     * showClockFaceList gives it an adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Page size sent with every list request.
     */
    private int maxItems = 10;

    /**
     * The "totalcount" of the latest list reply. It is compared with faceList.size() to decide
     * whether another page is requested.
     */
    private int clockFaceTotalCount = 0;

    /**
     * The same list object is handed to ClockFaceAdapter. Clearing, filling and sorting it here is
     * therefore what the grid shows after notifyDataSetChanged.
     */
    private ArrayList<ClockFaceInfo> faceList = new ArrayList<ClockFaceInfo>();

    /**
     * Created on the first non-empty list and only notified after that. Its click listener is
     * replaced on every showClockFaceList call.
     */
    private ClockFaceAdapter clockFaceAdapter = null;

    /**
     * Copied from AppState in onCommServiceReady and null before that. The blood pressure dialog
     * and the clock face transfer call it without a null check, while the other paths check first.
     */
    private ClingCommunicatorService communicatorService = null;

    /**
     * Index i holds the layout of page i. initPages fixes the order, and every pageLayouts.get(n)
     * in the setup methods, the PAGE_SETTING_ constants and the page numbers in
     * saveCurrentSettings rely on it.
     */
    private List<RelativeLayout> pageLayouts = new ArrayList<RelativeLayout>();

    /**
     * Created in onCreate. The number popup and the blood pressure dialog each call create() on
     * it, so every popup is a fresh dialog with the same theme.
     */
    private AlertDialog.Builder dialogBuilder = null;

    /**
     * Original and working copy of the device config. devCfg is the cached object itself and only
     * deviceConfigTemp is edited, so isDeviceSettingChanged can compare the two field by field.
     */
    private DeviceConfig devCfg = null;
    private DeviceConfig deviceConfigTemp = null;
    /**
     * Same pairing for the pace config, loaded by loadPaceConfig. Unlike the other two pairs,
     * neither the save reply nor the back handlers reset it to null.
     */
    private UserProfile2.PaceConfig paceConfig = null;
    private UserProfile2.PaceConfig paceConfigTemp = null;
    /**
     * The cached user profile and its copy. The warn pages 16 and 17 use them, and
     * saveAlarmSettings sends fields from the copy.
     */
    private UserProfile2 deviceInfo = null;
    private UserProfile2 deviceInfoTemp = null;

    /**
     * Picker values for key 15, the maximum heart rate. setupWarnPage fills it with 100
     * consecutive numbers, and its entries are null until then.
     */
    private String[] wheelValues100 = new String[100];
    /**
     * Picker values for key 18, the upper skin temperature limit. setupSkinTempWarnPage fills it
     * with 21 one-decimal strings.
     */
    private String[] wheelValues21 = new String[21];
    /**
     * Picker values for key 19, the lower skin temperature limit. setupSkinTempWarnPage fills it
     * with 151 one-decimal strings that count down.
     */
    private String[] wheelValues151 = new String[151];

    /**
     * onDeregisterDone checks this for null before posting the delayed dialog dismissal. When it
     * is null that dismissal is skipped.
     */
    private Handler handler = null;

    // Disconnects the BLE device if a disconnect is still pending.
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the inherited gattConnected flag after the disconnect makes a second run of
            // this runnable do nothing.
            if (gattConnected && communicatorService != null) {
                communicatorService.disconnectBleDevice();
                gattConnected = false;
            }
        }
    };

    private List<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * Shared by the three language icons on page 13. It unmarks every icon in imageViews, marks
     * the clicked one, then maps the clicked id to the type and code stored in deviceConfigTemp.
     * Nothing is saved until the in-page save button or the nav save is used.
     */
    private OnClickListener languageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // setupLanguagePage adds the three icons to imageViews again on every visit, so this
            // loop can visit the same view more than once. Each visit only repeats the same
            // unselected image.
            for (ImageView im : imageViews) {
                im.setImageResource(R.drawable.itemunselected);
            }

            ImageView currentImageView = (ImageView) v;

            currentImageView.setImageResource(R.drawable.itemselected);
            // Custom package builds overwrite the selected image set just above, so the plain
            // drawable is only an intermediate state.
            if (ClingCommonUtil.isCustomPackage()) {
                currentImageView.setImageResource(R.drawable
                        .weide_itemselected);
            }

            // Type and code always change together: 0 with "en-us", 1 with "zh-cn", 2 with
            // "zh-tw". applyWheelValue case 14 and setupLanguagePage use the same numbering, and
            // isDeviceSettingChanged compares both fields.
            switch (v.getId()) {
                case R.id.Imgv_DeviceSetting_DeviceLanguagePage_Eng:
                    deviceConfigTemp.languageType = 0;
                    deviceConfigTemp.languageCode = "en-us";
                    break;
                case R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cns:
                    deviceConfigTemp.languageType = 1;
                    deviceConfigTemp.languageCode = "zh-cn";
                    break;
                case R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cnt:
                    deviceConfigTemp.languageType = 2;
                    deviceConfigTemp.languageCode = "zh-tw";
                    break;
            }

        }
    };

    /**
     * Blood pressure calibration values. setupBloodPressurePage loads them from shared
     * preferences, and validated input replaces them before the confirm dialog opens.
     */
    private int bpHighValue = 0;
    private int bpLowValue = 0;

    /**
     * Last calibration time from shared preferences. It is used only for the label on page 15.
     */
    private long lastActionTime = 0L;

    /**
     * Opens a confirm dialog for a calibration after four checks, in this order: band connected,
     * both fields non-empty, both fields digits only, and both values in 1 to 255. The first check
     * that fails shows a toast and returns before the dialog is shown.
     */
    private OnClickListener bpCalibrationClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Btn_DeviceSetting_BloodPressurePage_BloodPressureCalibrationButton:
                    // The fields are looked up on page 15 at click time, so they hold what the
                    // user typed, not the values loaded by setupBloodPressurePage.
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
                    // The dialog is created before the checks. If any check returns, the dialog is
                    // simply never shown.
                    final AlertDialog dialog = dialogBuilder.create();
                    final TextView btnDone = (TextView) popView.findViewById(R
                            .id
                            .Txtv_DeviceSetting_BPPop_BPCalibrationDoneBtn);
                    TextView btnCancel = (TextView) popView.findViewById(R.id
                            .Txtv_DeviceSetting_BPPop_BPCalibrationCancelBtn);
                    // communicatorService must already be set by onCommServiceReady, because it is
                    // dereferenced here without a null test.
                    if (!communicatorService.isBleConnected()) {
                        showToast(getString(R.string
                                .TEXT_Wrong_Message_DeviceDisconnected));
                        return;
                    }
                    if (TextUtils.isEmpty(high.getText()) || TextUtils
                            .isEmpty(low.getText())) {
                        showToast(getString(R.string
                                .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationNumIsNullHint));
                        return;
                    }

                    // The digit check runs before Integer.valueOf, so text the check rejects never
                    // reaches the parser. Empty text was already rejected above.
                    boolean bIsHpNumeric = ClingCommonUtil.isDigitsOnly(high.getText()
                            .toString());
                    boolean bIsLpNumeric = ClingCommonUtil.isDigitsOnly(low.getText()
                            .toString());
                    if (!bIsHpNumeric || !bIsLpNumeric) {
                        showToast(getString(R.string
                                .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationNumIsNullHint));
                        return;
                    } else {
                        int tempHpVal, tempLpVal;
                        tempHpVal = Integer.valueOf(high.getText().toString());
                        tempLpVal = Integer.valueOf(low.getText().toString());
                        // Both values must lie in 1 to 255. For example, 120 and 80 pass, while 0
                        // or 256 in either field shows the illegal number toast.
                        if ((tempHpVal <= 0 || tempHpVal > 255)
                                || (tempLpVal <= 0 || tempLpVal > 255)) {
                            showToast(getString(R.string
                                    .TEXT_Wrong_Message_IllegalNumeric));
                            return;
                        }
                    }
                    // The text is parsed a second time into the fields. The Done handler below
                    // reads these fields when it runs, not the text boxes.
                    bpHighValue = Integer.valueOf(high.getText().toString());
                    bpLowValue = Integer.valueOf(low.getText().toString());
                    btnDone.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Save the calibration data locally.
                            long currentTime = TimeUtils.getCurrentTime();
                            // The local save and the label update happen even when
                            // communicatorService is null and nothing reaches the band.
                            ClingSharedPreferenceUtil.getInstance()
                                    .saveBloodPressure(bpHighValue, bpLowValue, currentTime);
                            // The label is the caption string followed by the date formatted by
                            // TimeUtils.formatDateDots.
                            calibrationTimeText.setText(getResources()
                                    .getString(R.string
                                            .Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationTime) +
                                    TimeUtils.formatDateDots(currentTime));
                            // Send the calibration data to the device.
                            if (communicatorService != null) {
                                communicatorService.setGoGPSBloodPressureCalibrationData(
                                        bpHighValue, bpLowValue);
                                communicatorService.sendBloodPressureCalibrationDirectly();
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

                    // Zero spacing on every side, so the inflated layout fills the dialog window.
                    dialog.setView(popView, 0, 0, 0, 0);
                    // Not cancelable, so back presses and outside taps leave the dialog open. Only
                    // Done or Cancel dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Maps each tappable value on pages 1, 7 to 12, 16 and 17 to a popup key from 0 to 19. The key
     * picks the wheel values in getSettingStringArray, the preselected text in
     * getSettingDisplayText and the field written by applyWheelValue, so all three switches must
     * stay in step.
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
                // Both end time views of the idle alert page share key 13, so either one edits
                // idleAlertHourEnd.
                case R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum_2:
                case R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum: {
                    itemIndex = 13;
                }
                break;
                // No view here is given key 14, so this listener never opens the language wheel
                // handled by applyWheelValue case 14.
                case R.id.Txtv_DeviceSetting_WarnPage_MaxHrWarnValueNum: {
                    itemIndex = 15;
                }
                break;
                // The step alarm views of pages 16 and 17 share key 16, and the calorie views
                // below share key 17, so one popup case serves both pages.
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
                // Any other view opens no popup.
                default:
                    return;
            }
            // The key is also passed as the popup's pageNum, which chooses its title.
            showNumberPopup(itemIndex, v);
        }
    };

    /**
     * Copies each switch state into a working copy as 1 or 0. Most switches only change
     * deviceConfigTemp and wait for a save. The main page blood pressure switch edits
     * paceConfigTemp instead and saves at once.
     */
    private ClingSwitchButton.OnChangeListener switchChangeListener = new ClingSwitchButton.OnChangeListener() {
        @Override
        public void onSwitchChanged(ClingSwitchButton switchButton, boolean isChecked) {
            switch (switchButton.getId()) {
                case R.id.SBtn_DeviceSetting_ScreenPage_FlipWrist: {
                    deviceConfigTemp.bActFlipWristEn = isChecked == true ? 1 : 0;
                    LogUtil.log(TAG, "mUPMDevCfgTemp.bActFlipWristEn is " +
                            deviceConfigTemp.bActFlipWristEn);
                }
                break;

                // Besides storing the flag, this greys the hold time title and value and sets the
                // value to not clickable when the flag is off. This is the same styling
                // setupScreenPage applies when the page opens.
                case R.id.SBtn_DeviceSetting_ScreenPage_PressHoldEnable: {
                    deviceConfigTemp.bActPressHoldEn = isChecked == true ? 1 : 0;
                    LogUtil.log(TAG, "mUPMDevCfgTemp.bActHoldEn is " +
                            deviceConfigTemp.bActPressHoldEn);
                    TextView textView = (TextView) pageLayouts.get(1)
                            .findViewById(R.id
                                    .Txtv_DeviceSetting_ScreenPage_PressHoldTimeTitle);
                    TextView button = (TextView) pageLayouts.get(1)
                            .findViewById(R.id
                                    .Txtv_DeviceSetting_ScreenPage_PressHoldTimeNum);
                    if (deviceConfigTemp.bActPressHoldEn == 0) {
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

                // updateIdleAlertPage enables or disables the interval and time fields to match
                // the new state.
                case R.id.SBtn_DeviceSetting_IdleAlertPage_Enable: {
                    deviceConfigTemp.bIdleAlertEn = isChecked == true ? 1 : 0;
                    updateIdleAlertPage(deviceConfigTemp.bIdleAlertEn);
                }
                break;

                // The row is shown or hidden at once, before the save reply arrives.
                case R.id.SBtn_DeviceSetting_MainPage_ItemBPSwitchButton: {
                    RelativeLayout itemLayout = (RelativeLayout)
                            pageLayouts.get(0).findViewById(R.id
                                    .Rlay_DeviceSetting_MainPage_ItemBloodPressure);
                    if (isChecked) {
                        itemLayout.setVisibility(View.VISIBLE);
                        // 0x1 << 12 is 0x1000, decimal 4096. setupMainPage tests this same bit to
                        // set the switch and the row visibility.
                        paceConfigTemp.page |= 0x1 << 12;
                    } else {
                        itemLayout.setVisibility(View.GONE);
                        paceConfigTemp.page &= ~(0x1 << 12);
                    }
                    // The save goes through the edit-then-fetch chain. Because currentPage is 0
                    // while this switch is visible, the fetch reply stores the new profile in
                    // AppState, pushes it to the band and rebuilds the main page.
                    savePaceConfig();
                }
                break;

            }

        }
    };

    /**
     * Used by the in-page Save text views on the device config pages. It always calls
     * saveSettings, which sends deviceConfigTemp, whatever page it sits on.
     */
    private OnClickListener saveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            saveSettings();

        }
    };

    /**
     * Image urls for the two face slots. They come from the "type" map of a list reply or, after a
     * transfer, from the chosen face's url. loadClockFaceImages loads whichever is non-empty.
     */
    private String clockFace1 = null;
    private String clockFace2 = null;

    /**
     * Named page indices matching positions in initPages. Most of the code uses bare numbers for
     * the other pages.
     */
    private static final int PAGE_SETTING_MAIN = 0;
    private static final int PAGE_SETTING_SCREEN = 1;
    private static final int PAGE_SETTING_DEVICE_LAUNCH = 2;
    private static final int PAGE_SETTING_DISPLAY_MODE = 3;
    private static final int PAGE_SETTING_CLOCK_FACE = 14;
    /**
     * 18 is also the index of the device info page in initPages, so onNavBackClicked returns from
     * that page without a change check.
     */
    private static final int PAGE_SETTING_FACTORY_RESET_ALERT = 18;

    private int currentPageIndex = 0;
    private int previousPageIndex = 0;

    /**
     * faceId of the tapped face. It is sent with the setface request and, after a successful
     * transfer, stored into the device info context for the chosen slot.
     */
    private int clockFaceIndex = 0;
    /**
     * Holds the tapped face's url, not a name. After a successful transfer it becomes clockFace1,
     * clockFace2 or both.
     */
    private String deviceName = null;
    /**
     * The downloaded face file is kept in a field so onRetry can resend the same bytes.
     */
    private byte[] clockFaceData = null;
    /**
     * Retry counter for one transfer, reset to 0 before the transfer starts. onRetry resends only
     * while it is below 1, so there is at most one resend.
     */
    private int firstValue = 0;
    /**
     * Slot chosen in the selection dialog, 0 by default. The band call receives it unchanged,
     * while the server request receives it plus one.
     */
    private int clockFaceSlot = 0;
    /**
     * True while the transfer overlay is up. onNavBackClicked returns at once while it is set.
     * showClockFaceUpdate writes it, and so does the result of starting the transfer.
     */
    private boolean clockFaceChanged = false;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it. It is reassigned on
     * every face tap.
     */
    private AlertDialog alertDialog = null;

    /**
     * Created once, on the first visit to page 2, so later visits do not attach a second watcher
     * to the same name field.
     */
    private MaxLengthTextWatcher nameLengthWatcher = null;

    /**
     * One listener for every request this activity makes. The reply branch is chosen by URL
     * prefix, so a new request type needs a matching prefix test here.
     */
    private com.tortavia.clingsdk.network.ResponseListener networkCallback = new com.tortavia.clingsdk.network.ResponseListener() {


        @Override
        public void onResponse(UploadRequest request, String response) {

        }


        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {

            // A successful profile edit is followed by a profile fetch. The settings reach the
            // band only in the fetch reply below.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                LogUtil.log(TAG,"onResponse user/profile/edit map is "+map.toString());
                fetchDeviceSettings();
            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                // Fetch reply: pushes settings to the band according to the page that was saved,
                // then returns to the parent page on the UI thread.
                dismissWaitingDialog();
                LogUtil.log(TAG,"onResponse user/profile/get map is "+map.toString());
                if (communicatorService != null) {
                    // Page 13 sends only the language. Pages 0, 2 to 6, 16 and 17 replace the
                    // cached profile with the fetched one and push the whole profile. Every other
                    // page, including 14 after a clock face pick, pushes the device config.
                    if (13 == currentPage) {
                        communicatorService.updateLanguageType(deviceConfigTemp.languageType);
                        communicatorService.setLanguageTypeDirectly();
                    } else if (2 == currentPage
                            || 3 == currentPage
                            || 4 == currentPage
                            || 5 == currentPage
                            || 6 == currentPage
                            || 16 == currentPage
                            || 17 == currentPage
                            || 0 == currentPage) {
                        LogUtil.log(TAG,"after onResponse user/profile/get map  setup userprofile directly is in");
                        // Within this class, only this branch refreshes AppState's cached profile
                        // from the reply's "data" map. Later loads on these pages therefore read
                        // the fetched values.
                        AppState.getInstance().setCachedUserInfo(new UserProfile2((Map<String, Object>) map.get("data")));
                        communicatorService.updateUserProfile();
                        communicatorService.setUserProfileDirectly();
                    } else {
                        communicatorService.setDeviceCfgCtx(false);
                        communicatorService.setupDeviceDirectly();

                    }


                } else {
                    // Without a communicator service nothing is pushed, but the page still returns
                    // below.
                    showToast(R.string.Text_connect_device_failed);
                }

                // Runs whether or not anything was pushed. For example, with currentPage 7 and
                // currentPosition 0 it slides page 7 out, rebuilds page 0 and nulls the device
                // config and user info pairs so the next page setup loads them again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int lastPage = currentPage;
                        currentPage = currentPosition;
                        slidePage(lastPage, currentPage);
                        showSettingPage(currentPage);

                        devCfg = null;
                        deviceConfigTemp = null;
                        deviceInfo = null;
                        deviceInfoTemp = null;
                    }
                });

            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/watchface")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")) {
                // Both list endpoints are handled the same way.
                LogUtil.log(TAG,"onResponse file/watchface map is "+map.toString());
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
                if (null != dataMap) {
                    // Only the reply for the first page clears the old entries. Replies for pages
                    // 2 and up are appended.
                    if (clockFaceStyle <= 1) {
                        if (null != faceList) {
                            faceList.clear();
                        }
                    }

                    // Stored before the entries are added, so the paging check below uses this
                    // reply's total.
                    clockFaceTotalCount = ClingCommonUtil.getIntValue(dataMap, "totalcount");
                    LogUtil.log(TAG,"mnClockFaceTotalCount is "+clockFaceTotalCount);

                    ArrayList<Map<String, Object>> arrMapContents = (ArrayList<Map<String, Object>>)dataMap.get("datas");
                    if (null != arrMapContents) {
                        LogUtil.log(TAG,"arrMapContents != null");
                        if (arrMapContents.size() > 0) {
                            LogUtil.log(TAG,"arrMapContents.size is "+arrMapContents.size());

                        }
                    }

                    // Each map becomes a ClockFaceInfo. A reply without "datas" adds nothing, but
                    // the sort and paging check below still run.
                    if (null != arrMapContents && arrMapContents.size() > 0) {
                        for (Map<String, Object> mapTemp : arrMapContents) {
                            ClockFaceInfo clocFace = new ClockFaceInfo(mapTemp);
                            if (null == faceList) {
                                faceList = new ArrayList<ClockFaceInfo>();
                            }
                            faceList.add(clocFace);
                        }
                    }

                    if (null != faceList && faceList.size() > 1) {
                        // Sorts the whole accumulated list, not only this page, by descending
                        // faceId. For example, ids 3, 7, 5 become 7, 5, 3. Positions passed to the
                        // item click listener index this sorted list.
                        Collections.sort(faceList, new Comparator<ClockFaceInfo>() {
                            @Override
                            public int compare(final ClockFaceInfo lhs, final ClockFaceInfo rhs) {
                                if(lhs.faceId < rhs.faceId){
                                    return 1;
                                }else if(lhs.faceId > rhs.faceId){
                                    return -1;
                                }else{
                                    return 0;
                                }
                            }
                        });
                    }

                    // request the next page until all clock faces are loaded
                    if (null != faceList && faceList.size() < clockFaceTotalCount
                            ) {
                        // With totalcount 25 and full pages of 10, the list holds 10, then 20,
                        // then 25. Pages 2 and 3 are requested, and the third reply ends the
                        // chain.
                        clockFaceStyle++;
                        uploadClockFaceSettings();

                    }

                    LogUtil.log(TAG,"marrClockFaceList.size is "+faceList.size());
                }

                // Read outside the dataMap check. When "type" is present and non-empty, it
                // replaces both slot urls before the images reload.
                Map<String, Object> mapType = ClingCommonUtil.getMapValue(dataMap, "type");
                if (mapType != null && mapType.size() > 0) {
                    clockFace1 = ClingCommonUtil.getStringValue(mapType, "face1");
                    clockFace2 = ClingCommonUtil.getStringValue(mapType, "face2");
                }

                // The grid and both face images are refreshed on the UI thread after every list
                // reply, including replies for intermediate pages.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showClockFaceList();
                        loadClockFaceImages();
                    }
                });
            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/setface")) {
                // The setface reply carries the download location of the chosen face.
                // loadClockFace downloads the file and transfers it to the band.
                LogUtil.log(TAG,"onResponse file/setface map is "+map.toString());
                loadClockFace(map);

            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/saveface")) {
                // Only logged and shown as a debug toast; no state changes.
                LogUtil.log(TAG,"onResponse file/saveface map is "+map.toString());

                dbgToast("clock face id saved: "+map.toString());
            }

            // Every branch returns false.
            return false;
        }

        // Image downloads requested with this listener arrive here and are passed with their URL
        // to the inherited loadImage.
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {

            loadImage(request.url, data);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object data) {
            // Every failed request clears the waiting dialog. List failures get their own message,
            // and custom package builds show none for them.
            LogUtil.log(TAG,"onNetworkFailed is in");
            dismissWaitingDialog();
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/watchface")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")) {

                if (!ClingCommonUtil.isCustomPackage()) {
                    showToast(R.string.Text_network_failed_getclockface);
                }


            } else {
                showToast(R.string.Text_network_failed);
            }
        }

        // Raw HTTP responses are ignored.
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };


    /**
     * Page 4. Only touchVibration is edited here, and it is saved through savePaceConfig, because
     * saveCurrentSettings sends the pace config for pages 2 to 6.
     */
    private void setupScreenVibrationPage() {
        currentPosition = 0;
        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemScreenVibrationTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // The screen vibration switch lives in page layout 4. paceConfigTemp must already be
        // loaded before this runs.
        ClingSwitchButton screenVibrationSwitch = (ClingSwitchButton) pageLayouts.get(4).
           findViewById(R.id.SBtn_DeviceSetting_ScreenVibration);


        // Only a stored 1 shows the switch on. 0 or any other value shows it off.
        screenVibrationSwitch.setSwitchState(1 == paceConfigTemp.touchVibration);

        screenVibrationSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton switchButton, boolean isOn) {
                // The switch writes only 1 or 0, so any other stored value is replaced on the
                // first toggle.
                paceConfigTemp.touchVibration = isOn?1:0;
            }
        });
    }

    /**
     * Called from the transfer callback, so the update is posted to the UI thread. The value is
     * scaled by 100 and truncated: 0.456 shows 45% and 1.0 shows 100%.
     */
    private void showUpdateProgress(final double progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar)findViewById(R.id.ProgressBar_Clock_Face_Update);
                int percentage = (int)(progress * 100);
                if (progressBar != null) {
                    progressBar.setProgress(percentage);
                }
                TextView progressText = (TextView)findViewById(R.id.Text_Clock_Face_Update_Percentage);
                progressText.setText(percentage + "%");
            }
        });
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Shows the target page, then animates. Going to a lower index runs slideOutRight on the old
     * page; going to a higher index runs slideInRight on the new page. Either way the old page is
     * hidden when the animation ends. Equal indices do nothing, so rebuilding the current page
     * runs no animation.
     */
    private void slidePage(int lastPage, int newPage) {
        if (lastPage == newPage) return;

        final RelativeLayout toHide = pageLayouts.get(lastPage);
        final RelativeLayout toShow = pageLayouts.get(newPage);
        // The target is made visible before either animation starts, because only the old page is
        // hidden afterwards.
        toShow.setVisibility(View.VISIBLE);

        if (lastPage > newPage) {

            slideOutRight(toHide, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toShow.clearAnimation();
                    // onSlideAnimationDone hides the old page, and the new page stays visible.
                    onSlideAnimationDone(toHide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            slideInRight(toShow, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toShow.clearAnimation();
                    onSlideAnimationDone(toHide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Builds the wheel popup for one key. The title depends on the key, the wheel values come from
     * getSettingStringArray and the preselected entry from getSettingDisplayText. Confirm hands
     * the chosen text to applyWheelValue, and Cancel changes nothing.
     */
    private void showNumberPopup(final int pageNum, final View textView) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_devicesetting_pop, null);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) layout.findViewById(R.id.txtv_DeviceSetting_title);

        // Keys 12 and 13, the idle alert start and end hours, share one title.
        if (12 == pageNum || 13 == pageNum) {
            title.setText(getString(R.string.Txtv_DeviceSetting_ScreenPage_IDLEALERTPAGE_popupTitle));
        } else if (9 == pageNum) {
            title.setText(R.string.Text_SettingDeviceSetting_VocSampleRateTitle);
        } else if (10 == pageNum) {
            title.setText(R.string.Text_SettingDeviceSetting_AlcoholSensitivity);
        } else if (15 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_WarnPage_MaxHrWarnPopTitle);
        } else if (16 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_WarnPage_10000STEPALARMPopTitle);
        } else if (17 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_WarnPage_CalALARMPopTitle);
        } else if (18 == pageNum) {
            // Either of two region checks picks the second variant of the upper skin temperature
            // title.
            if (GeoUtil.isDomestic() || GeoUtil.isOverseas())
                title.setText(R.string.Text_DeviceSetting_SkinTempWarnPage_MaxStWarnPopTitlev2);
            else
                title.setText(R.string.Text_DeviceSetting_SkinTempWarnPage_MaxStWarnPopTitle);
        } else if (19 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_SkinTempWarnPage_MinStWarnPopTitle);
        } else {
            title.setText(getString(R.string.Txtv_DeviceSetting_ScreenPage_popupTitle));
        }

        final TextView confirmButton = (TextView) layout.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
        final TextView cancelButton = (TextView) layout.findViewById(R.id.Txtv_DeviceSetting_PopCancel);
        final WheelView chooseNum = (WheelView) layout.findViewById(R.id.Wheel_DeviceSetting_NumChoose);
        // Every key that settingValueClickListener produces has an array here. Keys 15, 18 and 19
        // use the arrays built by the warn page setups, so those pages must have filled them
        // first.
        final String[] numDatas = getSettingStringArray(pageNum);
        // Reads the field itemIndex, not pageNum. The text is preselected only when it equals a
        // wheel entry character for character; otherwise the wheel starts at its first entry.
        final String currentDisplay = getSettingDisplayText();
        setupWheelView(chooseNum, numDatas, currentDisplay);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the working copy are updated together, but nothing is saved until
                // the page's save action.
                applyWheelValue(pageNum, (TextView)textView ,chooseNum);
                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.getWindow();
        // Back presses and outside taps do not close it, so the user must confirm or cancel.
        alertDialog.setCancelable(false);
        alertDialog.show();

        ClingCommonUtil.isCustomPackage();
    }

    /**

     * Turns the value shown on wheel `key` into a setting field. Keys 0–14 write deviceConfigTemp
     * and keys 15–19 write deviceInfoTemp, so the object for the key must be set before this is
     * called. Unknown keys only update the label.
     */
    private void applyWheelValue(int key, TextView label, WheelView wheelView) {
        // The wheel's current text, a number with a unit for the interval keys, is shown on the
        // label and parsed below.
        String displayValue = wheelView.getCurrentItemValue();
        label.setText(displayValue);

        final int displayLen = displayValue.length();
        switch (key) {
            case 0: {
                // The number is the text minus the unit and one separator character. If the unit
                // text were "sec", then "30 sec" has length 6 and substring(0, 6 - 3 - 1) gives
                // "30". This works only for entries shaped like "%d %s".
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Second).length();
                final int mStepUploadInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.nActHoldInterval = mStepUploadInterval;
                break;
            }
            case 1: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Second).length();
                final int mClingClockSecondType = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.nScreenOffNormal = mClingClockSecondType;
                // In the domestic region the chosen normal screen-off time is copied into
                // nScreenOffHR as well.
                if (GeoUtil.isDomestic()) {
                    deviceConfigTemp.nScreenOffHR = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                }
                break;
            }
            case 2: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Second).length();
                final int mStepClockSecondType = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.nScreenOffHR = mStepClockSecondType;
                break;
            }
            case 3: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempMeasuringInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.hrDayInterval = mTempMeasuringInterval;
                // When either check holds, the chosen day interval is also written into
                // hrNightInterval.
                if (ClingCommonUtil.isDeviceFeatureEnabled() || GeoUtil.isDomestic()) {
                    deviceConfigTemp.hrNightInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                }
                break;
            }
            case 4: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempIlvlSteps = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.hrNightInterval = mTempIlvlSteps;
                break;
            }

            case 5: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempMeasuringInterval_Loose = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.tempDayInterval = mTempMeasuringInterval_Loose;
                break;
            }

            case 6: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempMeasuringInterval_Tight = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.tempNightInterval = mTempMeasuringInterval_Tight;
                LogUtil.print(TAG, "mUPMDevCfgTemp.tempNightInterval is " + deviceConfigTemp.tempNightInterval);
                break;
            }

            // Stores the position of the matching entry in the sensitivity array, so the third
            // entry stores 2, and text that matches nothing stores 0. getSettingDisplayText does
            // the reverse lookup by index.
            case 7: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceConfigTemp.nSleepSensitivity = nItemCurrentValue;
                LogUtil.print(TAG, "mUPMDevCfgTemp.nSleepSensitivity is " + deviceConfigTemp.nSleepSensitivity);
                break;
            }
            case 8: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceConfigTemp.nStepSensitivity = nItemCurrentValue;
                LogUtil.print(TAG, "mUPMDevCfgTemp.nStepSensitivity is " + deviceConfigTemp.nStepSensitivity);
                break;
            }

            // Same index lookup for the VOC sample rate. setupVocAlcoholPage resets an
            // out-of-range stored index before it is displayed.
            case 9: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_VocSampleRate);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceConfigTemp.vocSampleRate = nItemCurrentValue;
                LogUtil.print(TAG, "mUPMDevCfgTemp.nVocSampleRate is " + deviceConfigTemp.vocSampleRate);
                break;
            }
            case 10: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceConfigTemp.alcoholSensitivity = nItemCurrentValue;
                LogUtil.print(TAG, "mUPMDevCfgTemp.nAlcoholSensitivity is " + deviceConfigTemp.alcoholSensitivity);
                break;
            }

            // Unlike cases 7 to 10, text that matches no entry leaves idleAlertInterval unchanged
            // instead of writing 0.
            case 11: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_WhenInactivefor);
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        final int mIdleAlertInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                        deviceConfigTemp.idleAlertInterval = mIdleAlertInterval;
                        break;
                    }
                }
                LogUtil.print(TAG, "mUPMDevCfgTemp.idleAlertInterval is " + deviceConfigTemp.idleAlertInterval);
                break;
            }

            // Drops the last three characters, so "7:00" gives 7 and "22:00" gives 22. Entries
            // must therefore end in a three-character suffix, as the ":00" written by
            // getSettingDisplayText does.
            case 12: {
                deviceConfigTemp.idleAlertHourStart = Integer.parseInt(displayValue.substring(0, displayLen - 3));
                LogUtil.print(TAG, "mUPMDevCfgTemp.idleAlertHourStart is " + deviceConfigTemp.idleAlertHourStart);
                break;
            }
            case 13: {
                deviceConfigTemp.idleAlertHourEnd = Integer.parseInt(displayValue.substring(0, displayLen - 3));
                LogUtil.print(TAG, "mUPMDevCfgTemp.idleAlertHourEnd is " + deviceConfigTemp.idleAlertHourEnd);
                break;
            }
            // The first entry maps to English and the second to simplified Chinese. Any other
            // text, including no match, maps to traditional Chinese.
            case 14: {// language
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_Setting_Language);
                if (displayValue.equals(arrstrContent[0])) {
                    deviceConfigTemp.languageType = 0;
                    deviceConfigTemp.languageCode = "en-us";
                } else if (displayValue.equals(arrstrContent[1])) {
                    deviceConfigTemp.languageType = 1;
                    deviceConfigTemp.languageCode = "zh-cn";
                } else {
                    deviceConfigTemp.languageType = 2;
                    deviceConfigTemp.languageCode = "zh-tw";
                }
                break;
            }
            // wheelValues100 holds the numbers themselves, so this lookup finds the index only to
            // read the same string back; with no match, index 0 is used. The number is then
            // converted using the cached age and gender and merged into heartRateAlarm below.
            case 15: {
                final String[] arrstrContent = wheelValues100;
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                int mYearOld = AppState.getInstance().getCachedUserInfo().age;
                int mSex = AppState.getInstance().getCachedUserInfo().gender;
                LogUtil.print(TAG, "hrmax get value is " + Integer.valueOf(arrstrContent[nItemCurrentValue]));
                final int mnRateOffset = ClingCommonUtil.getHeartRateAtPercent(mYearOld, mSex, Integer.valueOf(arrstrContent[nItemCurrentValue]));
                // keep only the top flag bit, then put in the new rate
                deviceInfoTemp.heartRateAlarm &= 0x80;
                // For example, heartRateAlarm 0x85 with a conversion result of 0x0C: masking gives
                // 0x80 and the merge gives 0x8C, so the enable bit survives and the old low bits
                // are replaced.
                deviceInfoTemp.heartRateAlarm |= mnRateOffset;
                // The plain number is stored separately. The warn page label shows it, and
                // saveAlarmSettings sends it as "hralarmvalue".
                deviceInfoTemp.heartRateAlarmValue = Integer.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.mnHrAlarmRate is " + deviceInfoTemp.heartRateAlarm);
                LogUtil.print(TAG, "mUPMTemp.mnHrAlarmValue is " + deviceInfoTemp.heartRateAlarmValue);
                break;
            }
            // Stores the number read from the matched entry itself, not its index. With no match,
            // the number of the first entry is stored.
            case 16: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_Setting_10000StepsValue);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                // Integer.valueOf needs every entry of this array to be a plain integer.
                deviceInfoTemp.sedentaryValue = Integer.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.stepAlarmValue is " + deviceInfoTemp.sedentaryValue);
                break;
            }
            case 17: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_Setting_calalarmValue);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceInfoTemp.calmValue = Integer.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.calAlarmValue is " + deviceInfoTemp.calmValue);
                break;
            }
            // For example, choosing "37.8" stores 37.8f. With no match the first entry, "37.3", is
            // stored.
            case 18: {
                final String[] arrstrContent = wheelValues21;
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceInfoTemp.tempAlarmValue = Float.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.mfStAlarmValue is " + deviceInfoTemp.tempAlarmValue);
                break;
            }
            // Same lookup over the descending list, so no match stores the first entry, "35.0".
            case 19: {
                final String[] arrstrContent = wheelValues151;
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceInfoTemp.lowTempAlarmValue = Float.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.mfStMinAlarmValue is " + deviceInfoTemp.lowTempAlarmValue);
                break;
            }

            // Keys without a case leave the working copies untouched; only the label was changed
            // above.
            default:
                break;
        }

    }

    /**
     * The initial image comes from the bitmap argument, but clicks toggle
     * paceConfigTemp.runPage. Both must start out equal for the icon to match the stored
     * flags.
     */
    private void setBitToggleImage(ImageView toggleIcon, int bitmap, int bitIndex) {
        // The bit at bitIndex of the initial value chooses the icon. For 6, binary 110, indices 1
        // and 2 show selected and index 3 does not.
        boolean isActive = (bitmap >> bitIndex) % 2 == 1;
        LogUtil.print(TAG, "bSetBit is " + isActive);
        toggleIcon.setImageResource(isActive ? R.drawable.itemselected : R.drawable.itemunselected);
        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless the run display page is current.
                if (currentPage != 6) {
                    return;
                }
                // Shift binds tighter than XOR, so only bit bitIndex flips: 6 ^ (1 << 2) gives 2.
                paceConfigTemp.runPage = paceConfigTemp.runPage ^ 1 << bitIndex; // flip
                boolean newActive = (paceConfigTemp.runPage >> bitIndex) % 2 == 1;
                ImageView img = (ImageView) v;
                img.setImageResource(newActive ? R.drawable.itemselected : R.drawable.itemunselected);
            }
        });
    }

    /**
     * Fills a wheel with the given strings and preselects the first entry equal to strItemCurrent.
     * It uses index 0 when no entry matches or strItemCurrent is null. Lists of two or fewer items
     * do not wrap around; longer lists do.
     */
    private void setupWheelView(WheelView mWheelView, String[] arrstrContent, String strItemCurrent) {
        if (null == mWheelView) {
            LogUtil.print(TAG, "Wheel==null");
            return;
        }
        // arrstrContent and each of its entries must be non-null, since length and equals are
        // called on them.
        int nItemCount = arrstrContent.length;
        mWheelView.setAdapter(new ArrayWheelAdapter(arrstrContent));
        LogUtil.print(TAG, "ItemCount is " + nItemCount);

        int nItemCurrent = 0;
        for (int i = 0; i < arrstrContent.length; i++) {
            if (arrstrContent[i].equals(strItemCurrent)) {
                nItemCurrent = i;
                LogUtil.print(TAG, "nItemCurrent is " + nItemCurrent);
                LogUtil.print(TAG, "arrstrContent[i] is " + arrstrContent[i]);
                break;
            }
        }
        mWheelView.setCurrentItem(nItemCurrent);
        if (nItemCount <= 2) {
            mWheelView.setCyclic(false);
        } else {
            mWheelView.setCyclic(true);
        }
        // Both text sizes are 18 dp converted to pixels.
        mWheelView.setTextsize(ClingCommonUtil.dpToPx(18.f));
        mWheelView.setvalueTextsize(ClingCommonUtil.dpToPx(18.f));
        mWheelView.setInterpolator(new AnticipateOvershootInterpolator());
    }


    /**
     * Takes the setface reply and reads "data"."code" as the file URL. It then downloads the file
     * on a background thread and starts the band transfer. A missing "data" or "code" ends the
     * call silently.
     */
    private void loadClockFace(final HashMap<String, Object> map) {
        Map<String, Object> data = (Map<String, Object>) map.get("data");
        if (data == null) {
            return;
        }
        final String url = ClingCommonUtil.getStringValue(data, "code");
        if (url != null) {
            LogUtil.print(TAG, "strClockFaceFileUrl is " + url);
            // The download and the transfer start run off the main thread. The overlay and
            // progress changes inside go through showClockFaceUpdate and showUpdateProgress, which
            // post to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showDefaultWaitingDialog();

                        FileDownloader downloader = new FileDownloader();
                        InputStream fileStream = downloader.openStream(url);
                        // A null stream ends the attempt with a network toast before any overlay
                        // is shown.
                        if (fileStream == null) {
                            dismissWaitingDialog();
                            showToast(R.string.Text_network_failed);
                            return;
                        }
                        // The inner finally closes the stream even when readBytes throws. The
                        // exception then reaches the outer catch.
                        try {
                            clockFaceData = downloader.readBytes(fileStream);
                        } finally {
                            fileStream.close();
                        }

                        dismissWaitingDialog();

                        // An empty or missing file is treated as a network failure.
                        if (clockFaceData == null || clockFaceData.length <= 0) {
                            showToast(R.string.Text_network_failed);
                            return;
                        }

                        LogUtil.print(TAG, "ClockFace file size: " + clockFaceData.length + ", index: " + clockFaceSlot);

                        // Each new transfer gets its own single retry.
                        firstValue = 0;
                        LogUtil.logStart(TAG);
                        // The progress view opens at 0% before the transfer starts, so a band that
                        // answers at once still moves it on to 100%.
                        showClockFaceUpdate(true);
                        // updateClockFace returns whether the transfer started. If it returns
                        // true, the flag stays set. If it returns false, the overlay closes, the
                        // flag clears and a toast is shown.
                        if (communicatorService.updateClockFace(clockFaceData, clockFaceData.length, clockFaceSlot,
                                new ClockfaceUpdateCallback() {
                                    @Override
                                    public void onDownloadSucceeded() {
                                        LogUtil.print(TAG, "onFileDownloadSucceeded!");
                                        dismissWaitingDialog();
                                        showToast(R.string.TEXT_UpdateSettingSuccess);
                                        showClockFaceUpdate(false);
                                        // Slot 0 updates clkfaceIndex0 and any other slot updates
                                        // clkfaceIndex1. uploadClockFaceSettings sends both
                                        // indices with the next list request.
                                        if (clockFaceSlot == 0)
                                            AppState.getInstance().getDeviceInfoContext().clkfaceIndex0 = clockFaceIndex;
                                        else
                                            AppState.getInstance().getDeviceInfoContext().clkfaceIndex1 = clockFaceIndex;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // In these regions both slot images switch to the
                                                // new face; elsewhere only the chosen slot's image
                                                // does.
                                                if (GeoUtil.isDomestic() || GeoUtil.isUs() || GeoUtil.isEurope() || GeoUtil.isAsiaPacific()) {
                                                    clockFace1 = deviceName;
                                                    clockFace2 = deviceName;
                                                } else {
                                                    if (clockFaceSlot == 0) {
                                                        clockFace1 = deviceName;
                                                    } else {
                                                        clockFace2 = deviceName;
                                                    }
                                                }
                                                loadClockFaceImages();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onDownloadFailed(int errorCode, String errorMessage) {
                                        // Failure, disconnect and success all dismiss the waiting
                                        // dialog and hide the overlay. Hiding the overlay also
                                        // clears clockFaceChanged, which frees the back button.
                                        LogUtil.print(TAG, "onFileDownloadFailed: " + errorCode);
                                        dismissWaitingDialog();
                                        showToast(R.string.TEXT_UpdateSettingFailed);
                                        showClockFaceUpdate(false);
                                    }

                                    // The progress object is cast to Double, so any other type
                                    // throws ClassCastException here.
                                    @Override
                                    public void onProgress(Object progress) {
                                        double value = (Double) progress;
                                        showUpdateProgress(value);
                                    }

                                    @Override
                                    public void onBleDisconnected() {
                                        LogUtil.print(TAG, "onFileDownloadBleDisconnected()");
                                        dismissWaitingDialog();
                                        showToast(R.string.TEXT_UpdateSettingFailed);
                                        showClockFaceUpdate(false);
                                    }

                                    // The resend uses this same callback object, so a second retry
                                    // notice lands back here with firstValue already 1 and is only
                                    // counted.
                                    @Override
                                    public void onRetry() {
                                        // retry the transfer once
                                        if (firstValue < 1) {
                                            if (communicatorService.updateClockFace(clockFaceData, clockFaceData.length, clockFaceSlot,
                                                    this)) {
                                                clockFaceChanged = true;
                                            }
                                        }
                                        firstValue++;
                                    }
                                }
                        )) {
                            clockFaceChanged = true;
                        } else {
                            showClockFaceUpdate(false);
                            clockFaceChanged = false;
                            showToast(R.string.TEXT_WAITING_MESSAGE_NETWORK_TITLE);
                        }

                    } catch (Exception ex) {
                        // Any exception, from the download or from starting the transfer,
                        // dismisses the waiting dialog and is reported as a network error.
                        dismissWaitingDialog();
                        showNetworkError(ex);
                        ex.printStackTrace();
                    }

                }
            }).start();
        }

    }

    /**
     * Page 13. Loads the device config, registers the three language icons, marks the stored
     * language, and wires the icons and the in-page save button. The marks follow
     * deviceConfigTemp, which is reloaded here, so an unsaved choice is not kept across visits.
     */
    private void setupLanguagePage() {
        currentPosition = 0;
        loadDeviceConfig();

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_DeviceLanguagePage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        // Custom package builds show the save text in light grey instead of white.
        if(ClingCommonUtil.isCustomPackage()){
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        RelativeLayout languagePageLayout = pageLayouts.get(13);
        TextView btnSave = pageLayouts.get(13).findViewById(R.id.Txtv_DeviceSetting_DeviceLanguagePage_Save);
        ImageView imgLanguageEng = pageLayouts.get(13).findViewById(R.id.Imgv_DeviceSetting_DeviceLanguagePage_Eng);

        imageViews.add(imgLanguageEng);
        ImageView imgLanguageCns = pageLayouts.get(13).findViewById(R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cns);

        imageViews.add(imgLanguageCns);
        ImageView imgLanguageCnt = pageLayouts.get(13).findViewById(R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cnt);

        imageViews.add(imgLanguageCnt);
        // Dual-language builds hide the traditional Chinese row and switch the page to a white
        // background with grey labels.
        if (GeoUtil.isDualLanguage()) {
            languagePageLayout.setBackgroundColor(getResources().getColor(R.color.white));
            RelativeLayout rlayCnt = pageLayouts.get(13).findViewById(R.id.Rlay_DeviceSetting_DeviceLanguagePage_Cnt);
            rlayCnt.setVisibility(View.GONE);
            TextView txtvEng = pageLayouts.get(13).findViewById(R.id.Txtv_DeviceSetting_DeviceLanguagePage_Eng);
            TextView txtvCns = pageLayouts.get(13).findViewById(R.id.Txtv_DeviceSetting_DeviceLanguagePage_Cns);
            TextView txtvCnt = pageLayouts.get(13).findViewById(R.id.Txtv_DeviceSetting_DeviceLanguagePage_Cnt);
            txtvEng.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            txtvCns.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            txtvCnt.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        // Skipped when no working copy is held, which leaves every icon as it was.
        if (deviceConfigTemp != null) {
            getResources().getStringArray(R.array.StringArray_Setting_Language);
            for (ImageView imgv : imageViews) {
                imgv.setImageResource(R.drawable.itemunselected);
            }
            // A languageType outside 0 to 2 leaves all three icons unselected.
            switch (deviceConfigTemp.languageType) {
                case 0: {
                    imgLanguageEng.setImageResource(R.drawable.itemselected);
                    if(ClingCommonUtil.isCustomPackage()){
                        imgLanguageEng.setImageResource(R.drawable.weide_itemselected);
                    }
                    break;
                }
                case 1: {
                    imgLanguageCns.setImageResource(R.drawable.itemselected);
                    if(ClingCommonUtil.isCustomPackage()){
                        imgLanguageCns.setImageResource(R.drawable.weide_itemselected);
                    }
                    break;
                }
                case 2: {
                    imgLanguageCnt.setImageResource(R.drawable.itemselected);
                    if(ClingCommonUtil.isCustomPackage()){
                        imgLanguageCnt.setImageResource(R.drawable.weide_itemselected);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        imgLanguageEng.setOnClickListener(languageClickListener);
        imgLanguageCns.setOnClickListener(languageClickListener);
        imgLanguageCnt.setOnClickListener(languageClickListener);
        btnSave.setOnClickListener(saveClickListener);
    }

    /**
     * Binds the normal display page: each row mirrors one bit of paceConfigTemp.page. Row
     * visibility then depends on device series and features, and the extended display rule comes
     * last.
     */
    private void setupNormalDisplayPage() {
        currentPosition = 0;
        loadPaceConfig();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemNormalDisplayTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightEnabled(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // each item is one bit of the page display option
        ImageView imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageStepSelectionIcon);
        // Each call passes a single-bit mask, not an index: 1, 2, 4, 8, 16, 32, 64, then 256, 512,
        // 1024 and 2048. Mask 128 is not bound on this page, and 0x1000 belongs to the blood
        // pressure switch on the main page.
        bindBitFlagView(imgPage, paceConfigTemp.page, 1);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageDisSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 2);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageCalSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 4);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageActiveTimeSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 8);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageHRSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 16);
        RelativeLayout rlayWeather = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageWeather);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageWeatherSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 32);
        RelativeLayout rlayPM25 = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPagePM25);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPagePM25SelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 64);
        RelativeLayout rlayStartTrail = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageStartTrail);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageStartTrailSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 256);
        RelativeLayout rlayTrainAnalysis = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageTrainAnalysis);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageTrainAnalysisSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 512);
        RelativeLayout rlaySkinTemp = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageSkinTemp);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageSkinTempSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 1024);
        RelativeLayout rlayUV = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageUV);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageUVSelectionIcon);
        bindBitFlagView(imgPage, paceConfigTemp.page, 2048);
        //无Trail支持的设备隐藏Trail相关
        if (!GeoUtil.hasTrailSupport()) {
            rlayStartTrail.setVisibility(View.GONE);
        }
        //隐藏天气和PM2.5选项
        if ((GeoUtil.isSeriesA() || GeoUtil.isSeriesB() || GeoUtil.isSeriesC()) && !GeoUtil.isSlimModel()) {
            rlayWeather.setVisibility(View.GONE);
            rlayPM25.setVisibility(View.GONE);
        }
        else if (GeoUtil.hasTrailSupport() && GeoUtil.hasPm25Sensor()) {
            rlayPM25.setVisibility(View.GONE);
        }
        // The device checks only hide rows, so a later check can hide more rows but not bring one
        // back. The exception is the feature check at the end.
        if (GeoUtil.isSeriesB()) {
            rlayUV.setVisibility(View.GONE);
        }
        if (GeoUtil.isSeriesC() || GeoUtil.hasTrailSupport()) {
            rlaySkinTemp.setVisibility(View.GONE);
            rlayUV.setVisibility(View.GONE);
        }
        //展开显示项
        if(ClingCommonUtil.isDeviceFeatureEnabled()) {
            // Because this runs last, it shows the start trail row again even when the trail
            // support check above hid it.
            rlayStartTrail.setVisibility(View.VISIBLE);
            rlayTrainAnalysis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the run display page from paceConfigTemp.runPage after forcing bit 1 on.
     */
    private void setupRunDisplayPage() {
        currentPosition = 0;
        loadPaceConfig();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemRunDisplayTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightEnabled(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        LogUtil.logDebug(TAG, "mUPPaceCfgTemp.mnTrainingDisplayOption is " + paceConfigTemp.runPage);
        // the time item is always shown
        int nTempPace = paceConfigTemp.runPage;
        // The forced bit is written back into paceConfigTemp, not only used for drawing. So the
        // stored run page option carries bit 1 even if the user never touches the time item.
        nTempPace |= 1 << 1;
        paceConfigTemp.runPage = nTempPace;
        // setBitToggleImage takes a bit position, unlike the mask that bindBitFlagView takes.
        // Position 3 here is the same bit as mask 8 there.
        ImageView imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageTimeSelectionIcon);
        setBitToggleImage(imgPage, paceConfigTemp.runPage, 1);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgPaceSelectionIcon);
        setBitToggleImage(imgPage, paceConfigTemp.runPage, 2);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgStrideSelectionIcon);
        setBitToggleImage(imgPage, paceConfigTemp.runPage, 3);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgRateSelectionIcon);
        setBitToggleImage(imgPage, paceConfigTemp.runPage, 4);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgHRSelectionIcon);
        setBitToggleImage(imgPage, paceConfigTemp.runPage, 5);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageCalSelectionIcon);
        setBitToggleImage(imgPage, paceConfigTemp.runPage, 6);
    }

    /**
     * Page 14. Sets the nav bar with both side buttons hidden and returns early for devices
     * without any of the four face variants. Otherwise it styles the face views and hides the
     * default face row. The list itself is requested from onResume, not here.
     */
    private void setupClockFacePage() {
        currentPosition = 0;
        loadDeviceConfig();

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_ClockFacePage_NavTitle);
        navigationBar.setNavLeftVisible(false);
        navigationBar.setNavRightVisible(false);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // On devices with none of the four variants, the nav bar setup above is all that happens.
        if (!GeoUtil.hasClockFaceA() && !GeoUtil.hasClockFaceB() && !GeoUtil.hasClockFaceC() && !GeoUtil.hasClockFaceD())
            return;

        RecyclingImageView imgvCurrentClockFace = findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);
        RecyclingImageView imgvDefaultClockFace = findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_DefaultClockFace);
        imgvCurrentClockFace.setBackgroundColor(getResources().getColor(R.color.clockfacepage_background));
        imgvDefaultClockFace.setBackgroundColor(getResources().getColor(R.color.clockfacepage_background));
        RelativeLayout rlyDefaultClockFace = findViewById(R.id.Rlay_DeviceSetting_ClockFacePage_DefaultClockFace);
        rlyDefaultClockFace.setVisibility(View.GONE);
        TextView txtv = findViewById(R.id.Txtv_DeviceSetting_ClockFacePage_CurrentClockFace);
        txtv.setText(getResources().getText(R.string.Text_DeviceSetting_ClockFacePage_ClockFace));
    }

    /**
     * Page 15. Fills the two pressure fields from shared preferences, leaving a field empty for a
     * stored value of 0 or less. It shows the last calibration time when that passes the check
     * below, and wires the calibrate button.
     */
    private void setupBloodPressurePage() {
        currentPosition = 0;

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_BloodPressurePage_NavTitle);
        bpHighValue = ClingSharedPreferenceUtil.getInstance().getBloodPressureHp();
        bpLowValue = ClingSharedPreferenceUtil.getInstance().getBloodPressureLp();
        lastActionTime = ClingSharedPreferenceUtil.getInstance().getBloodPressureTime();
        LogUtil.logDebug(TAG, "nBloodPressureHP is %d, nBloodPressureLP is %d ", bpHighValue, bpLowValue);

        EditText editBloodPressureHP = pageLayouts.get(15).findViewById(R.id.Edit_DeviceSetting_BloodPressurePage_BloodPressureHPNum);
        EditText editBloodPressureLP = pageLayouts.get(15).findViewById(R.id.Edit_DeviceSetting_BloodPressurePage_BloodPressureLPNum);
        TextView txtvLastActionTime = pageLayouts.get(15).findViewById(R.id.Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationTime);
        if (bpHighValue <= 0) {
            editBloodPressureHP.setText("");
        } else {
            editBloodPressureHP.setText(String.valueOf(bpHighValue));
        }
        if (bpLowValue <= 0) {
            editBloodPressureLP.setText("");
        } else {
            editBloodPressureLP.setText(String.valueOf(bpLowValue));
        }
        // only calibration times from 2021 on are shown
        if (lastActionTime >= 1609430400L) {
            txtvLastActionTime.setText(getResources().getString(R.string.Txtv_DeviceSetting_BloodPressurePage_BloodPressureCalibrationTime) + TimeUtils.formatDateDots(lastActionTime));

        }
        Button btnCalibrationClick = pageLayouts.get(15).findViewById(R.id.Btn_DeviceSetting_BloodPressurePage_BloodPressureCalibrationButton);
        btnCalibrationClick.setOnClickListener(bpCalibrationClickListener);

    }

    /**
     * Binds the warn page switches and value fields to deviceInfoTemp. Switch changes update
     * deviceInfoTemp at once, and nothing here saves it. The whole binding is skipped when
     * deviceInfoTemp is null.
     */
    private void setupWarnPage() {
        currentPosition = 0;

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_WarnPage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // Loads deviceInfo and deviceInfoTemp before any widget is filled. Everything under the
        // null check below depends on deviceInfoTemp being set.
        loadDeviceInfo();
        TextView txtvMaxHrWarnValueHint = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_MaxHrWarnValueHint);
        ClingSwitchButton sbtnMaxHrEnable = pageLayouts.get(16).findViewById(R.id.SBtn_DeviceSetting_WarnPage_MaxHrWarnEnable);
        TextView txtvMaxHrWarnValueNum = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_MaxHrWarnValueNum);
        ClingSwitchButton sbtnStepEnable = pageLayouts.get(16).findViewById(R.id.SBtn_DeviceSetting_WarnPage_10000StepsAlarmEnable);
        TextView txtvStepWarnValueNum = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_10000StepsAlarmValueNum);
        ClingSwitchButton sbtnCalmEnable = pageLayouts.get(16).findViewById(R.id.SBtn_DeviceSetting_WarnPage_CalAlarmEnable);
        TextView txtvCalmValueNum = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_CalAlarmValueNum);
        if (deviceInfoTemp != null) {

            // bit 0x80 enables the max heart rate warning
            boolean isheartalarm = (deviceInfoTemp.heartRateAlarm & 0x80) > 0 ? true : false;
            // Only bit 0x80 drives the switch. The low bits hold the converted rate written by
            // applyWheelValue.
            sbtnMaxHrEnable.setSwitchState(isheartalarm);
            if (isheartalarm) {
                txtvMaxHrWarnValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                txtvMaxHrWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                txtvMaxHrWarnValueNum.setEnabled(true);
            } else {
                txtvMaxHrWarnValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                txtvMaxHrWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                txtvMaxHrWarnValueNum.setEnabled(false);
            }
            // Any value of 1 or more counts as on, here and for calmEnabled below.
            sbtnStepEnable.setSwitchState(deviceInfoTemp.sedentaryEnabled < 1 ? false : true);
            if (deviceInfoTemp.sedentaryEnabled < 1) {
                txtvStepWarnValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                txtvStepWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                txtvStepWarnValueNum.setEnabled(false);
            } else {
                txtvStepWarnValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                txtvStepWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                txtvStepWarnValueNum.setEnabled(true);
            }
            sbtnCalmEnable.setSwitchState(deviceInfoTemp.calmEnabled < 1 ? false : true);
            if (deviceInfoTemp.calmEnabled < 1) {
                txtvCalmValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                txtvCalmValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                txtvCalmValueNum.setEnabled(false);
            } else {
                txtvCalmValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                txtvCalmValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                txtvCalmValueNum.setEnabled(true);
            }
            // The hint shows the same fixed value that becomes the top entry of
            // wheelValues100.
            int fixedValue = ClingCommonUtil.getHeartRateAtPercent(AppState.getInstance().getCachedUserInfo().age, AppState.getInstance().getCachedUserInfo().gender, 100);
            txtvMaxHrWarnValueHint.setText(getResources().getText(R.string.Text_DeviceSetting_WarnPage_MaxHrWarnValueHintPrefix).toString() + " " + fixedValue);
            // Fills the picker values in ascending order and ends at fixedValue itself. For
            // example, fixedValue 180 gives index 0 "81" and index 99 "180". The array is only
            // refilled when deviceInfoTemp is non-null, so otherwise it keeps whatever it held
            // before.
            for (int i = 99; i >= 0; i--) {
                wheelValues100[i] = String.valueOf(fixedValue - 99 + i);
            }

            txtvMaxHrWarnValueNum.setText(String.valueOf(deviceInfoTemp.heartRateAlarmValue));
            // The step and calorie labels read deviceInfo, while the heart rate label reads
            // deviceInfoTemp.
            txtvStepWarnValueNum.setText(String.valueOf(deviceInfo.sedentaryValue));
            txtvCalmValueNum.setText(String.valueOf(deviceInfo.calmValue));
            sbtnMaxHrEnable.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {

                @Override
                public void onSwitchChanged(ClingSwitchButton button, boolean state_current) {
                    if (state_current) {
                        // Sets only bit 0x80 and keeps the other heartRateAlarm bits. The value field
                        // is enabled to match the switch.
                        deviceInfoTemp.heartRateAlarm |= 0x80;
                        txtvMaxHrWarnValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                        txtvMaxHrWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                        txtvMaxHrWarnValueNum.setEnabled(true);
                    } else {
                        // Clears only bit 0x80, so the other heartRateAlarm bits stay as they were. The
                        // set branch above likewise only adds that one bit.
                        deviceInfoTemp.heartRateAlarm &= ~0x80;
                        txtvMaxHrWarnValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                        txtvMaxHrWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                        txtvMaxHrWarnValueNum.setEnabled(false);
                    }
                }
            });
            sbtnStepEnable.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                @Override
                public void onSwitchChanged(ClingSwitchButton button, boolean state_current) {
                    deviceInfoTemp.sedentaryEnabled = state_current ? 1 : 0;
                    if (state_current) {
                        txtvStepWarnValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                        txtvStepWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                        txtvStepWarnValueNum.setEnabled(true);
                    } else {
                        txtvStepWarnValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                        txtvStepWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                        txtvStepWarnValueNum.setEnabled(false);
                    }
                }
            });
            sbtnCalmEnable.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                @Override
                public void onSwitchChanged(ClingSwitchButton button, boolean state_current) {
                    deviceInfoTemp.calmEnabled = state_current ? 1 : 0;
                    if (state_current) {
                        txtvCalmValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                        txtvCalmValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                        txtvCalmValueNum.setEnabled(true);
                    } else {
                        txtvCalmValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                        txtvCalmValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                        txtvCalmValueNum.setEnabled(false);
                    }
                }
            });
            // These three views open popups with keys 15, 16 and 17. They are wired only when
            // deviceInfoTemp is non-null.
            txtvMaxHrWarnValueNum.setOnClickListener(settingValueClickListener);
            txtvStepWarnValueNum.setOnClickListener(settingValueClickListener);
            txtvCalmValueNum.setOnClickListener(settingValueClickListener);
        }
    }


    /**
     * Fills page 17 from deviceInfoTemp and wires its switches and value fields. Resets
     * currentPosition to 0 each time the page is set up.
     */
    private void setupSkinTempWarnPage()
    {
        currentPosition = 0;

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_SkinTempWarnPage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);

        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        loadDeviceInfo();
        RelativeLayout minStWarnSetting = (RelativeLayout) pageLayouts.get(17)
                .findViewById(R.id.Rlay_DeviceSetting_SkinTempWarnPage_MinStWarnValue);
        TextView maxStWarnTv = (TextView) pageLayouts.get(17).findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_MaxStWarnValueNum);
        TextView maxStWarnTitle = (TextView) pageLayouts.get(17).findViewById(R.id.Txtv_DeviceSetting_SkinTempWarnPage_MaxStWarnValueTitle);
        // Only this device type gets the second upper limit title and a visible lower limit row.
        // On other devices the row keeps the layout's visibility.
        if (GeoUtil.isSkinTempWarnDevice())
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

        // Everything below runs only when deviceInfoTemp is non-null. Otherwise no values are shown,
        // no listeners are attached, and both value arrays keep their null entries.
        if (deviceInfoTemp != null)
        {
            // Both temperature fields are always enabled, unlike the step and calorie fields,
            // which follow their switches.
            maxStWarnTv.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            maxStWarnTv.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            maxStWarnTv.setEnabled(true);

            minStWarnTv.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            minStWarnTv.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            minStWarnTv.setEnabled(true);

            if (deviceInfoTemp.sedentaryEnabled >= 1)
            {
                sBtn10000StepsAlarm.setSwitchState(true);
            }
            else
                {
                sBtn10000StepsAlarm.setSwitchState(false);
            }

            if (deviceInfoTemp.sedentaryEnabled >= 1)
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

            if (deviceInfoTemp.calmEnabled >= 1)
            {
                sBtnCalmAlarm.setSwitchState(true);
            }
            else
                {
                sBtnCalmAlarm.setSwitchState(false);
            }

            if (deviceInfoTemp.calmEnabled >= 1)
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

            float maxStWarn = deviceInfoTemp.tempAlarmValue;
            float minStWarn = deviceInfoTemp.lowTempAlarmValue;

            // String.valueOf gives "37.5" for 37.5f and "38.0" for 38f. That is the same text
            // "%.1f" gives for the wheel entries, so getSettingDisplayText can preselect the
            // current value.
            maxStWarnTv.setText(String.valueOf(maxStWarn));
            minStWarnTv.setText(String.valueOf(minStWarn));
            // These two texts read deviceInfo, the baseline copy, while the switch states above
            // read deviceInfoTemp.
            tv10000StepsAlarm.setText(String.valueOf(deviceInfo.sedentaryValue));
            tvCalmAlarm.setText(String.valueOf(deviceInfo.calmValue));

            sBtn10000StepsAlarm.setOnChangeListener(new ClingSwitchButton.OnChangeListener()
            {
                @Override
                public void onSwitchChanged(ClingSwitchButton switchView, boolean isChecked)
                {
                    deviceInfoTemp.sedentaryEnabled = isChecked ? 1 : 0;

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
                    deviceInfoTemp.calmEnabled = isChecked ? 1 : 0;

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

            // Builds 37.3, 37.4 and so on up to 39.3 for key 18. The "%.1f" format rounds away
            // float error from the multiplication, so every entry has exactly one decimal.
            final float startValue21 = 37.3f;
            final float step21 = 0.1f;
            for (int i = 0; i < 21; i++)
            {
                float currentValue = startValue21 + (i * step21);
                wheelValues21[i] = String.format(Locale.US, "%.1f", currentValue);
            }

            // 从 35.0 开始，每次减少 0.1，直到 20.0，共 151 个数
            final float startValue151 = 35.0f;
            final float step151 = -0.1f;
            for (int i = 0; i < 151; i++)
            {
                float currentValue = startValue151 + (i * step151);
                wheelValues151[i] = String.format(Locale.US, "%.1f", currentValue);
            }

            // Four popups: keys 18 and 19 for the temperature limits, and keys 16 and 17 for the
            // step and calorie values.
            maxStWarnTv.setOnClickListener(settingValueClickListener);
            minStWarnTv.setOnClickListener(settingValueClickListener);
            tv10000StepsAlarm.setOnClickListener(settingValueClickListener);
            tvCalmAlarm.setOnClickListener(settingValueClickListener);
        }
    }

    /**
     * Page 18. Shows the stored user id suffix when it is non-empty, fills the device fields
     * through refreshDeviceInfo, and wires Unbind to a confirm dialog. It leaves currentPosition
     * as the previous setup set it.
     */
    private void setupDeviceInfoPage()
    {
        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_CloudItemDeviceInfoTitle);

        TextView tvDeviceName = (TextView) pageLayouts.get(18).findViewById(R.id.Txtv_DeviceSetting_DeviceInfoPageDeviceName);

        String deviceName = ClingSharedPreferenceUtil.getInstance().getUserIdSuffix();

        if (!TextUtils.isEmpty(deviceName))
        {
            tvDeviceName.setText(deviceName);
        }

        // The argument is only logged.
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

                // OK clears today's health order, asks the service to unbind, shows a waiting
                // dialog and clears the pending firmware update. onDeregisterDone, installed in
                // onCommServiceReady, finishes the job.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // clear the health order
                                ClingSharedPreferenceUtil.getInstance().clearTodayHealthInfoOrder();

                                if (communicatorService != null)
                                {
                                    communicatorService.unbindDevice();

                                    showDefaultWaitingDialog();

                                    AppState.getInstance().firmwareUpdate = null;
                                } else
                                    {
                                    // Without a service nothing is unbound, and the dialog only
                                    // closes.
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
     * Posts deviceConfigTemp as a profile edit. The reply chain in networkCallback pushes it to
     * the band and leaves the page. deviceConfigTemp must be loaded, because toEditParams is
     * called on it.
     */
    private void saveSettings()
    {
        // The waiting dialog goes up before the requester check. The fetch reply or a network
        // failure dismisses it.
        showDefaultWaitingDialog();

        if (null == networkRequester)
            return;

        Map<String, Object> params = deviceConfigTemp.toEditParams();
        LogUtil.b(TAG, "edit user profile: " + params.toString());

        networkRequester.updateUserProfile(params, networkCallback);
    }

    /**
     * Same as saveSettings, but for the pace config. Besides the pace pages, the main page blood
     * pressure switch and the clock face confirm button call it.
     */
    private void savePaceConfig()
    {
        showDefaultWaitingDialog();

        if (null == networkRequester)
            return;

        Map<String, Object> params = paceConfigTemp.toMap();
        LogUtil.b(TAG, "edit user profile: " + params.toString());

        networkRequester.updateUserProfile(params, networkCallback);
    }

    /**
     * Both warn pages, 16 and 17, save through here.
     */
    private void saveAlarmSettings()
    {
        showDefaultWaitingDialog();

        if (null == networkRequester)
            return;

        // Sends every alarm field from deviceInfoTemp in one request, whichever of pages 16 or 17
        // triggered it. The map keys are the field names of the profile edit request.
        Map<String, Object> params = new HashMap();
        params.put("userid", AppState.getInstance().getCurrentUserId());
        params.put("hralarm", deviceInfoTemp.heartRateAlarm);
        params.put("hralarmvalue", deviceInfoTemp.heartRateAlarmValue);
        params.put("tempalarmvalue", deviceInfoTemp.tempAlarmValue);
        params.put("lowtempalarmvalue", deviceInfoTemp.lowTempAlarmValue);
        params.put("calmen", deviceInfoTemp.calmEnabled);
        params.put("calmv", deviceInfoTemp.calmValue);
        params.put("salmen", deviceInfoTemp.sedentaryEnabled);
        params.put("salmv", deviceInfoTemp.sedentaryValue);

        networkRequester.updateUserProfile(params, networkCallback);
    }

    /**
     * Sends nothing when networkRequester is null, so callers get no callback in that case.
     */
    private void fetchDeviceSettings()
    {
        if (networkRequester != null)
        {
            networkRequester.getUserProfile(networkCallback);
        }
    }

    /**
     * Requests one page of the face list: page clockFaceStyle with maxItems entries. It passes the
     * serial number, both stored face indices and the firmware version read at call time.
     * networkCallback handles the reply and may call this again for the next page.
     */
    private void uploadClockFaceSettings()
    {
        if (networkRequester != null)
        {
            LogUtil.b(TAG, "mNetworkMgr != null");
            String deviceIsn = AppState.getInstance().serialNumber;
            String softwareVersion = AppState.getInstance().getDeviceInfoContext().softwareVersion;

            networkRequester.getClockFaceList(deviceIsn, clockFaceStyle, maxItems,
                    AppState.getInstance().deviceInfoContext.clkfaceIndex0,
                    AppState.getInstance().deviceInfoContext.clkfaceIndex1, softwareVersion, networkCallback);
        }
    }

    /**
     * Formats the stored value for itemIndex the way the wheel entries are written, so
     * setupWheelView can preselect it by equality. Keys 16 and 17 have no case and return null, so
     * their wheels start at the first entry.
     */
    private String getSettingDisplayText()
    {
        String displayText = null;
        switch (itemIndex)
        {
            case 0:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.nActHoldInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Second));
                break;

            case 1:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.nScreenOffNormal,
                        getString(R.string.Text_Unit_DeviceSetting_Second));
                break;

            case 2:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.nScreenOffHR,
                        getString(R.string.Text_Unit_DeviceSetting_Second));
                break;

            case 3:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.hrDayInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 4:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.hrNightInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 5:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.tempDayInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 6:
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.tempNightInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 7:
                // The stored index must lie inside the array, or this lookup throws.
                // setupVocAlcoholPage corrects keys 9 and 10 before their popups can open.
                displayText = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_SleepSensitivity)[deviceConfigTemp.nSleepSensitivity];
                break;

            case 8:
                displayText = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_StepSensitivity)[deviceConfigTemp.nStepSensitivity];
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
                displayText = String.format(Locale.US, "%d %s", deviceConfigTemp.idleAlertInterval,
                        getString(R.string.Text_Unit_DeviceSetting_Minute));
                break;

            case 12:
                // 7 becomes "7:00", which applyWheelValue case 12 turns back into 7.
                displayText = String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertHourStart);
                break;

            case 13:
                displayText = String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertHourEnd);
                break;

            case 14:
                String[] options = getResources().getStringArray(R.array.StringArray_Setting_Language);
                switch (deviceConfigTemp.languageType)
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
                displayText = String.valueOf(deviceInfoTemp.heartRateAlarmValue);
                break;

            case 18:
                displayText = String.valueOf(deviceInfoTemp.tempAlarmValue);
                break;

            case 19:
                displayText = String.valueOf(deviceInfoTemp.lowTempAlarmValue);
                break;

            default:
                break;
        }

        return displayText;
    }

    /**
     * Picks the save request for the current page. Pages 1 and 7 to 13 send the device config, 2
     * to 6 the pace config, 16 and 17 the alarm fields, and any other page sends nothing. Called
     * from the nav save button and from the save choice of the unsaved changes dialog.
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
     * Uses the same page groups as saveCurrentSettings, so the back check compares the copy that a
     * save would send. Pages outside these groups never prompt.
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
     * devCfg.languageCode must be non-null because equals() is called on it. A null label in
     * deviceConfigTemp simply counts as a difference.
     */
    private boolean isDeviceSettingChanged()
    {
        boolean changed = false;
        // Only the fields listed here are compared, so a change to any other DeviceConfig field
        // does not trigger the unsaved changes prompt.
        changed = ((devCfg.bActFlipWristEn != deviceConfigTemp.bActFlipWristEn)
                || (devCfg.bActPressHoldEn != deviceConfigTemp.bActPressHoldEn)
                || (devCfg.nActHoldInterval != deviceConfigTemp.nActHoldInterval)
                || (devCfg.bActTapEn != deviceConfigTemp.bActTapEn)
                || (devCfg.paceKeepScreenOn != deviceConfigTemp.paceKeepScreenOn)
                || (devCfg.nScreenOffNormal != deviceConfigTemp.nScreenOffNormal)
                || (devCfg.nScreenOffHR != deviceConfigTemp.nScreenOffHR)
                || (devCfg.bNavTapEn != deviceConfigTemp.bNavTapEn)
                || (devCfg.bNavShakeWrist != deviceConfigTemp.bNavShakeWrist)
                || (devCfg.hrBroadcastEnable != deviceConfigTemp.hrBroadcastEnable)
                || (devCfg.weekendAlarm != deviceConfigTemp.weekendAlarm)
                || (devCfg.hrDayInterval != deviceConfigTemp.hrDayInterval)
                || (devCfg.hrNightInterval != deviceConfigTemp.hrNightInterval)
                || (devCfg.tempDayInterval != deviceConfigTemp.tempDayInterval)
                || (devCfg.tempNightInterval != deviceConfigTemp.tempNightInterval)
                || (devCfg.streamingMode != deviceConfigTemp.streamingMode)
                || (devCfg.idleAlertInterval != deviceConfigTemp.idleAlertInterval)
                || (devCfg.idleAlertHourStart != deviceConfigTemp.idleAlertHourStart)
                || (devCfg.idleAlertHourEnd != deviceConfigTemp.idleAlertHourEnd)
                || (devCfg.nSleepSensitivity != deviceConfigTemp.nSleepSensitivity)
                || (devCfg.nStepSensitivity != deviceConfigTemp.nStepSensitivity)
                || (devCfg.bIdleAlertEn != deviceConfigTemp.bIdleAlertEn)
                || !devCfg.languageCode.equals(deviceConfigTemp.languageCode)
                || (devCfg.languageType != deviceConfigTemp.languageType)
                || (devCfg.vocSampleRate != deviceConfigTemp.vocSampleRate)
                || (devCfg.alcoholSensitivity != deviceConfigTemp.alcoholSensitivity)
                || false);

        return changed;
    }

    /**
     * The label is compared with TextUtils.equals, which treats two nulls as equal and null versus
     * "" as different. Every other field is compared with !=.
     */
    private boolean isPaceConfigChanged()
    {
        boolean changed = false;
        if (paceConfig.label == null)
        {
            LogUtil.b(TAG, "mUPPaceCfg.mstrNickNm == null");
        }
        else
            {
            LogUtil.b(TAG, "mUPPaceCfg.mstrNickNm is " + paceConfig.label);
        }

        if (paceConfigTemp.label == null)
        {
            LogUtil.b(TAG, "mUPPaceCfgTemp.mstrNickNm == null");
        }
        else
            {
            LogUtil.b(TAG, "mUPPaceCfgTemp.mstrNickNm is " + paceConfigTemp.label);
        }

        changed = (paceConfig.screen != paceConfigTemp.screen)
                || (paceConfig.weekChoice != paceConfigTemp.weekChoice)
                || (paceConfig.sleepHourBegin != paceConfigTemp.sleepHourBegin)
                || (paceConfig.sleepMinBegin != paceConfigTemp.sleepMinBegin)
                || (paceConfig.sleepHourEnd != paceConfigTemp.sleepHourEnd)
                || (paceConfig.sleepMinEnd != paceConfigTemp.sleepMinEnd)
                || (paceConfig.page != paceConfigTemp.page)
                || (paceConfig.touchVibration != paceConfigTemp.touchVibration)
                || (paceConfig.unusedFlag != paceConfigTemp.unusedFlag)
                || !TextUtils.equals(paceConfig.label, paceConfigTemp.label)
                || (paceConfig.runPage != paceConfigTemp.runPage)
                || (paceConfig.hasWeekFlag != paceConfigTemp.hasWeekFlag)
                || (paceConfig.defaultRunLength != paceConfigTemp.defaultRunLength)
                || (paceConfig.defaultStepLength != paceConfigTemp.defaultStepLength)
                || false;

        return changed;
    }

    private boolean isUserProfileChanged()
    {
        // Covers the same eight alarm fields that saveAlarmSettings sends, apart from the user id.
        boolean changed = (deviceInfo.calmEnabled != deviceInfoTemp.calmEnabled)
                || (deviceInfo.calmValue != deviceInfoTemp.calmValue)
                || (deviceInfo.sedentaryEnabled != deviceInfoTemp.sedentaryEnabled)
                || (deviceInfo.sedentaryValue != deviceInfoTemp.sedentaryValue)
                || (deviceInfo.heartRateAlarm != deviceInfoTemp.heartRateAlarm)
                || (deviceInfo.heartRateAlarmValue != deviceInfoTemp.heartRateAlarmValue)
                || (deviceInfo.tempAlarmValue != deviceInfoTemp.tempAlarmValue)
                || (deviceInfo.lowTempAlarmValue != deviceInfoTemp.lowTempAlarmValue)
                || false;

        return changed;
    }

    /**
     * Loads the two slot images. On larger models slot 1 goes to the current face view and slot 2
     * to the default face view. The four listed smaller models send both to the current face view,
     * with slot 2 requested after slot 1.
     */
    private void loadClockFaceImages()
    {
        if (!GeoUtil.isBasicModel() && !GeoUtil.isLiteModel()
                && !GeoUtil.isMiniModel() && !GeoUtil.isSlimModel())
        {
            if (!TextUtils.isEmpty(clockFace1))
            {
                RecyclingImageView imgvClockFace = (RecyclingImageView) findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);

                loadRecyclingImage(imgvClockFace, clockFace1, networkCallback, false, false);
            }

            if (!TextUtils.isEmpty(clockFace2))
            {
                View defaultClockFace = findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_DefaultClockFace);

                loadRecyclingImage((RecyclingImageView) defaultClockFace, clockFace2, networkCallback, false, false);
            }
        }
        else
            {
            // these models show both faces in the current clock face view
            if (!TextUtils.isEmpty(clockFace1))
            {
                RecyclingImageView defaultClockFace = (RecyclingImageView) findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);

                loadRecyclingImage(defaultClockFace, clockFace1, networkCallback, false, false);
            }

            if (!TextUtils.isEmpty(clockFace2))
            {
                View clockFace = findViewById(R.id.Imgv_DeviceSetting_ClockFacePage_CurrentClockFace);

                loadRecyclingImage((RecyclingImageView) clockFace, clockFace2, networkCallback, false, false);
            }
        }
    }

    /**
     * Shows faceList in the grid and sets the tap handler. A tap records the face, resets the slot
     * to 0 and opens a dialog. The dialog's confirm button saves the pace config and requests the
     * chosen face, and the reply to that request starts loadClockFace.
     */
    private void showClockFaceList(){
        if (faceList != null && faceList.size() > 0) {
            LogUtil.debug(TAG, "marrClockFaceList!=null && marrClockFaceList.size()>0");
            if (clockFaceAdapter == null) {
                clockFaceAdapter = new ClockFaceAdapter(this, networkCallback, faceList);
                recyclerView.setAdapter(clockFaceAdapter);
            } else {
                clockFaceAdapter.notifyDataSetChanged();
            }
            clockFaceAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    LogUtil.debug(TAG, "position is " + position);
                    // While the service reports an ephemeris download, the tap is refused with a
                    // toast.
                    if (communicatorService != null && communicatorService.isEphemerisDownloadingNow()) {
                        showToast(R.string.Txtv_DeviceConnectMainPage_Gps_Ephermeris_Downloading);
                        return;
                    }
                    // position indexes the sorted faceList, the same list the adapter shows.
                    ClockFaceInfo info = faceList.get(position);
                    clockFaceIndex = info.faceId;
                    deviceName = info.url;
                    clockFaceSlot = 0;
                    LogUtil.debug(TAG, "mnCurrentUpdateFaceId : " + clockFaceIndex);
                    int hintMessageId = R.string.Text_Clock_Face_Update_Hint;
                    int alertLogoId = R.drawable.warning_3x;
                    String[] buttonArr = null;
                    // These devices get a dialog without slot buttons and a different hint, so the
                    // slot stays 0.
                    final boolean needOnlyCancel = (GeoUtil.isAuraDevice() || GeoUtil.isAuraProDevice()
                            || GeoUtil.isAuraLiteDevice() || GeoUtil.isAuraPlusDevice());
                    if (needOnlyCancel) {
                        hintMessageId = R.string.Text_Clock_Face_AURA_Update_Hint;
                    } else {
                        buttonArr = new String[2];
                        buttonArr[0] = getString(R.string.Text_Clock_Face_Update_1st);
                        buttonArr[1] = getString(R.string.Text_Clock_Face_Update_2nd);
                    }

                    alertDialog = show2SelectionDialog(alertLogoId, R.string.TEXT_HINT,hintMessageId,
                            needOnlyCancel, buttonArr, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Slot buttons carry their slot number as an Integer tag. A
                                    // view without one leaves the slot unchanged.
                                    if (v.getTag() instanceof Integer) {
                                        clockFaceSlot = (int) v.getTag();
                                        LogUtil.debug(TAG, "Using clock face %d", clockFaceSlot);
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The server slot is one-based: slot 0 is requested as 1 and
                                    // slot 1 as 2. The pace config save also runs the
                                    // edit-then-fetch chain. With currentPage 14, its reply pushes
                                    // the device config and slides back to currentPosition.
                                    savePaceConfig();
                                    sendUpdateClockFace(clockFaceIndex, clockFaceSlot + 1);
                                    alertDialog.dismiss();
                                }
                            });

                    alertDialog.setCancelable(true);
                }
            });
        }
    }

    private void onRemoveDeviceFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "removeDeviceFinished is in");
                unbindClingCommService();
            }
        });
    }

    /**
     * Page 7. Loads the device config, fills the day and night interval labels and the broadcast
     * switch, and wires keys 3 and 4 and the save button. Three device checks switch to a
     * single-interval layout.
     */
    private void setupHeartRatePage() {
        currentPosition = 0;
        loadDeviceConfig();
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_HRPage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        RelativeLayout layout = pageLayouts.get(7);
        if (ClingCommonUtil.isCloudVersion()) {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            layout.setBackgroundColor(getResources().getColor(R.color.white));
        }


        TextView dayMonitorIntervalTitle = (TextView) pageLayouts.get(7).findViewById(
                R.id.Txtv_DeviceSetting_HRPage_DayTimeMonitorIntervalTitle);
        RelativeLayout NightTimeMonitorInterval = (RelativeLayout) pageLayouts.get(7).findViewById(R.id.Rlay_DeviceSetting_HRPage_NightTimeMonitorInterval);
        TextView dayMonitorIntervalNum = (TextView) pageLayouts.get(7).findViewById(
                R.id.Txtv_DeviceSetting_HRPage_DayTimeMonitorIntervalNum);
        TextView nightMonitorIntervalNum = (TextView) pageLayouts.get(7).findViewById(
                R.id.Txtv_DeviceSetting_HRPage_NightTimeMonitorIntervalNum);
        RelativeLayout hrBroadCastingSetting = (RelativeLayout) pageLayouts.get(7).findViewById(R.id.Rlay_DeviceSetting_HRPage_HrBroadcasting);
        ClingSwitchButton hrbroadcastingEnable = (ClingSwitchButton) pageLayouts.get(7).findViewById(R.id.SBtn_DeviceSetting_HRPage_HrBroadcasting);
        TextView save = (TextView) pageLayouts.get(7).findViewById(R.id.Txtv_DeviceSetting_HRPage_Save);

        // These devices show the second day title, hide the night row and show the broadcasting
        // row.
        if (GeoUtil.isNewHeartDevice() || GeoUtil.isAuraDevice() || GeoUtil.isFixedIdleAlertDevice()) {
            dayMonitorIntervalTitle.setText(R.string.Txtv_DeviceSetting_HRPage_DayTimeMonitorIntervalTitleV2);
            NightTimeMonitorInterval.setVisibility(View.GONE);
            hrBroadCastingSetting.setVisibility(View.VISIBLE);
        }

        if (deviceConfigTemp != null) {
            dayMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.hrDayInterval,
                    getString(R.string.Text_Unit_DeviceSetting_Minute)));
            nightMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.hrNightInterval,
                    getString(R.string.Text_Unit_DeviceSetting_Minute)));
            // Only a stored 1 shows broadcasting as on.
            hrbroadcastingEnable.setSwitchState(deviceConfigTemp.hrBroadcastEnable == 1);
            hrbroadcastingEnable.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                @Override
                public void onSwitchChanged(ClingSwitchButton view, boolean isOpen) {
                    deviceConfigTemp.hrBroadcastEnable = isOpen ? 1 : 0;
                }
            });
        }

        dayMonitorIntervalNum.setOnClickListener(settingValueClickListener);
        nightMonitorIntervalNum.setOnClickListener(settingValueClickListener);
        save.setOnClickListener(saveClickListener);
    }

    /**
     * Page 8. Its labels read tempDayInterval and tempNightInterval, which are popup keys 5 and 6.
     */
    private void setupStepTrackPage() {
        currentPosition = 0;
        loadDeviceConfig();
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_STPage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        TextView dayMonitorIntervalNum = (TextView) pageLayouts.get(8).findViewById(
                R.id.Txtv_DeviceSetting_STPage_DayTimeMonitorIntervalNum);
        TextView nightMonitorIntervalNum = (TextView) pageLayouts.get(8).findViewById(
                R.id.Txtv_DeviceSetting_STPage_NightTimeMonitorIntervalNum);
        TextView save = (TextView) pageLayouts.get(8).findViewById(R.id.Txtv_DeviceSetting_STPage_Save);
        if (deviceConfigTemp != null) {
            dayMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.tempDayInterval,
                    getString(R.string.Text_Unit_DeviceSetting_Minute)));
            nightMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.tempNightInterval,
                    getString(R.string.Text_Unit_DeviceSetting_Minute)));
        }

        dayMonitorIntervalNum.setOnClickListener(settingValueClickListener);
        nightMonitorIntervalNum.setOnClickListener(settingValueClickListener);
        save.setOnClickListener(saveClickListener);
    }

    private void setupSleepPage() {
        currentPosition = 0;
        loadDeviceConfig();
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_SleepPage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        TextView sensitivityNum = (TextView) pageLayouts.get(9).findViewById(
                R.id.Txtv_DeviceSetting_SleepPage_SleepMonitorSensitivityNum);
        TextView save = (TextView) pageLayouts.get(9).findViewById(R.id.Txtv_DeviceSetting_SleepPage_Save);
        // nSleepSensitivity indexes the sensitivity array directly, so it must be a valid
        // position.
        if (deviceConfigTemp != null) {
            sensitivityNum.setText(getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity)[deviceConfigTemp.nSleepSensitivity]);
        }

        sensitivityNum.setOnClickListener(settingValueClickListener);
        save.setOnClickListener(saveClickListener);
    }

    private void setupStepPage() {
        currentPosition = 0;
        loadDeviceConfig();
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_StepPage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        TextView sensitivityNum = (TextView) pageLayouts.get(10).findViewById(
                R.id.Txtv_DeviceSetting_StepPage_StepMonitorSensitivityNum);
        TextView save = (TextView) pageLayouts.get(10).findViewById(R.id.Txtv_DeviceSetting_StepPage_Save);
        if (deviceConfigTemp != null) {
            sensitivityNum.setText(getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity)[deviceConfigTemp.nStepSensitivity]);
        }

        sensitivityNum.setOnClickListener(settingValueClickListener);
        save.setOnClickListener(saveClickListener);
    }

    /**
     * Page 11. Shows the VOC sample rate and alcohol sensitivity by index, after first correcting
     * any out-of-range index in deviceConfigTemp.
     */
    private void setupVocAlcoholPage() {
        currentPosition = 0;
        loadDeviceConfig();
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_VOCAlcoholPage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        TextView vocSampleNum = (TextView) pageLayouts.get(11).findViewById(
                R.id.Txtv_DeviceSetting_VOCAlcoholPage_VOCSampleRateNum);
        TextView alcoholMonitorSensitivityNum = (TextView) pageLayouts.get(11)
                .findViewById(R.id.Txtv_DeviceSetting_VOCAlcoholPage_AlcoholMonitorSensitivityNum);
        TextView save = (TextView) pageLayouts.get(11).findViewById(R.id.Txtv_DeviceSetting_VOCAlcoholPage_Save);
        if (deviceConfigTemp != null) {
            String[] arrSampleRate = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_VocSampleRate);

            // keep the stored indices inside the bounds of the option arrays
            if (deviceConfigTemp.vocSampleRate < 0 || deviceConfigTemp.vocSampleRate >= arrSampleRate.length) {
                // The reset to 0 is written into the working copy, so leaving the page afterwards
                // reports unsaved changes.
                deviceConfigTemp.vocSampleRate = 0;
            }
            vocSampleNum.setText(arrSampleRate[deviceConfigTemp.vocSampleRate]);

            String[] arrAlcoholSensitivity = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity);

            if (deviceConfigTemp.alcoholSensitivity < 0 || deviceConfigTemp.alcoholSensitivity >= arrAlcoholSensitivity.length) {
                // An out-of-range alcohol index becomes 2, or the last index when the array is
                // shorter. A 5-entry array gives 2 and a 2-entry array gives 1. This correction
                // also counts as a change on leaving.
                deviceConfigTemp.alcoholSensitivity = Math.min(2, arrAlcoholSensitivity.length - 1);
            }
            alcoholMonitorSensitivityNum.setText(arrAlcoholSensitivity[deviceConfigTemp.alcoholSensitivity]);
        }

        vocSampleNum.setOnClickListener(settingValueClickListener);
        alcoholMonitorSensitivityNum.setOnClickListener(settingValueClickListener);
        save.setOnClickListener(saveClickListener);
    }

    /**
     * Page 12. Loads the device config, fills the enable switch, the interval and both end hour
     * views, applies the enabled styling, and wires the popups and the save button.
     */
    private void setupIdleAlertPage() {
        currentPosition = 0;
        loadDeviceConfig();
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_IdleAlertPage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        if (ClingCommonUtil.isCloudVersion()) {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        pageLayouts.get(12).setBackgroundColor(getResources().getColor(R.color.white));
        ClingSwitchButton idleAlertEnable = (ClingSwitchButton) pageLayouts.get(12).findViewById(
                R.id.SBtn_DeviceSetting_IdleAlertPage_Enable);
        TextView enableTitle = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_EnableTitle);
        TextView intervalTitle = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertIntervalTitle);
        TextView startTimeTitle = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertStarttimeTitle);
        TextView intervalNum = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertIntervalNum);
        TextView startTimeNum = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertStarttimeNum);
        TextView endTimeNum = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum);
        TextView endTimeNum2 = (TextView) pageLayouts.get(12).findViewById(
                R.id.Txtv_DeviceSetting_IdleAlertPage_IdleAlertEndtimeNum_2);
        // Devices with a fixed idle alert get grey text only; the fields keep their click
        // listeners.
        if (GeoUtil.isFixedIdleAlertDevice()) {
            enableTitle.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            intervalTitle.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            startTimeTitle.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            intervalNum.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            startTimeNum.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            endTimeNum2.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        TextView save = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_Save);
        if (deviceConfigTemp != null) {
            idleAlertEnable.setSwitchState(deviceConfigTemp.bIdleAlertEn != 0);
            intervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.idleAlertInterval,
                    getString(R.string.Text_Unit_DeviceSetting_Minute)));
            startTimeNum.setText(String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertHourStart));
            endTimeNum.setText(String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertHourEnd));
            // Both end hour views show the same stored hour, and both open key 13.
            endTimeNum2.setText(String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertHourEnd));
            updateIdleAlertPage(deviceConfigTemp.bIdleAlertEn);
        }

        idleAlertEnable.setOnChangeListener(switchChangeListener);
        intervalNum.setOnClickListener(settingValueClickListener);
        startTimeNum.setOnClickListener(settingValueClickListener);
        endTimeNum.setOnClickListener(settingValueClickListener);
        endTimeNum2.setOnClickListener(settingValueClickListener);
        save.setOnClickListener(saveClickListener);
    }

    private void bindBitFlagView(final ImageView view, final int nWhole, final int mask) {
        // mask is meant to be a single bit. For example, with nWhole 0b0101 and mask 0b0100 the
        // item shows as selected. A click clears the bit in paceConfigTemp.page to 0b0001 and the
        // item shows as unselected.
        boolean bSetBit = ((nWhole & mask) > 0);
        LogUtil.debug(TAG, "bSetBit is " + bSetBit);
        view.setImageResource(bSetBit ? R.drawable.itemselected : R.drawable.itemunselected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks toggle bits only while page 5 is current. paceConfigTemp must be set by
                // then, and its page must start equal to nWhole or the marks will drift from the
                // stored bits.
                if (currentPage == 5) {
                    paceConfigTemp.page ^= mask;
                    boolean bSetBit = ((paceConfigTemp.page & mask) > 0);
                    ((ImageView) v).setImageResource(bSetBit ? R.drawable.itemselected : R.drawable.itemunselected);
                }
            }
        });
    }

    // shows either the landscape or the portrait selection marks on the display mode page
    private void showDisplayModeSelection(boolean landscape) {
        ImageView landscapeBg = (ImageView) pageLayouts.get(3).findViewById(
                R.id.Imgv_DeviceSetting_DeviceDisplayModePageLandscapeModeSelectBG);
        ImageView landscapeIcon = (ImageView) pageLayouts.get(3).findViewById(
                R.id.Imgv_DeviceSetting_DeviceDisplayModePageLandscapeModeSelectIcon);
        TextView landscapeText = (TextView) pageLayouts.get(3).findViewById(
                R.id.Txtv_DeviceSetting_DeviceDisplayModePageLandscapeModeSelect);
        ImageView portraitBg = (ImageView) pageLayouts.get(3).findViewById(
                R.id.Imgv_DeviceSetting_DeviceDisplayModePagePortraitModeSelectBG);
        ImageView portraitIcon = (ImageView) pageLayouts.get(3).findViewById(
                R.id.Imgv_DeviceSetting_DeviceDisplayModePagePortraitModeSelectIcon);
        TextView portraitText = (TextView) pageLayouts.get(3).findViewById(
                R.id.Txtv_DeviceSetting_DeviceDisplayModePagePortraitModeSelect);
        landscapeBg.setVisibility(landscape ? View.VISIBLE : View.GONE);
        landscapeIcon.setVisibility(landscape ? View.VISIBLE : View.GONE);
        landscapeText.setVisibility(landscape ? View.VISIBLE : View.GONE);
        portraitBg.setVisibility(landscape ? View.GONE : View.VISIBLE);
        portraitIcon.setVisibility(landscape ? View.GONE : View.VISIBLE);
        portraitText.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing when networkRequester is null. Serial number and software version are read at
     * call time, and the reply arrives through networkCallback.
     */
    private void sendUpdateClockFace(int faceId, int slot) {
        if (networkRequester != null) {
            String serialNumber = AppState.getInstance().serialNumber;
            String softwareVersion = AppState.getInstance().getDeviceInfoContext().softwareVersion;
            networkRequester.getClockFace(serialNumber, softwareVersion, faceId, slot, networkCallback);
        }
    }

    /**
     * Dispatches a page index to its setup method; an index outside 0 to 18 does nothing. Most
     * setups reload their working copy, so calling this again drops unsaved edits on that page.
     */
    private void showSettingPage(int pageIndex) {
        LogUtil.debug(TAG, "setpage pageindex is " + pageIndex);
        switch (pageIndex) {
            case 0:
                setupMainPage();
                break;

            case 1:
                setupScreenPage();
                break;

            case 2:
                setupDeviceLaunchPage();
                break;

            case 3:
                setupDisplayModePage();
                break;

            case 4:
                setupScreenVibrationPage();
                break;

            case 5:
                setupNormalDisplayPage();
                break;

            case 6:
                setupRunDisplayPage();
                break;

            case 7:
                setupHeartRatePage();
                break;

            case 8:
                setupStepTrackPage();
                break;

            case 9:
                setupSleepPage();
                break;

            case 10:
                setupStepPage();
                break;

            case 11:
                setupVocAlcoholPage();
                break;

            case 12:
                setupIdleAlertPage();
                break;

            case 13:
                setupLanguagePage();
                break;

            case 14:
                setupClockFacePage();
                break;

            case 15:
                setupBloodPressurePage();
                break;

            case 16:
                setupWarnPage();
                break;

            case 17:
                setupSkinTempWarnPage();
                break;

            case 18:
                setupDeviceInfoPage();
                break;
        }
    }

    /**
     * An EnableIndex of zero disables and greys the interval and both time fields, and any other
     * value enables them. Disabled views do not deliver clicks, so their popups cannot open.
     */
    private void updateIdleAlertPage(final int EnableIndex) {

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

            TxtvIdleAlertIntervalNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            // Cloud health builds use blue text on enabled fields. The background removal below
            // applies after either branch.
            if (ClingCommonUtil.isCloudHealthPackage()) {
                TxtvIdleAlertIntervalNum.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            }
            TxtvIdleAlertIntervalNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertIntervalNum.setEnabled(true);

            TxtvIdleAlertStarttimeNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            if (ClingCommonUtil.isCloudHealthPackage()) {
                TxtvIdleAlertStarttimeNum.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            }
            TxtvIdleAlertStarttimeNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertStarttimeNum.setEnabled(true);

            TxtvIdleAlertEndtimeNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            TxtvIdleAlertEndtimeNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertEndtimeNum.setEnabled(true);

            TxtvIdleAlertEndtimeNum_2.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            if (ClingCommonUtil.isCloudHealthPackage()) {
                TxtvIdleAlertEndtimeNum_2.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            }
            TxtvIdleAlertEndtimeNum_2.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
            TxtvIdleAlertEndtimeNum_2.setEnabled(true);
        }

        if (ClingCommonUtil.isCloudHealthPackage()) {
            // Runs after either branch, so in cloud health builds these three fields end up with
            // no background, while the first end time field keeps its oval.
            TxtvIdleAlertIntervalNum.setBackgroundResource(0);
            TxtvIdleAlertStarttimeNum.setBackgroundResource(0);
            TxtvIdleAlertEndtimeNum_2.setBackgroundResource(0);
        }

    }

    /**
     * Shows or hides the transfer overlay on the UI thread and copies the state into
     * clockFaceChanged. Showing resets the bar and the text to 0%. Hiding animates the overlay out
     * only when it is visible.
     */
    private void showClockFaceUpdate(final boolean x) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlay_devicesetting_update_clock_face);
                clockFaceChanged = x;
                if (x) {
                    ViewAnimator.startTranslateBottomIn(DeviceSettingViewPagerActivity.this, layout);
                    layout.setVisibility(View.VISIBLE);

                    // Swallow touches so the views behind the overlay stay inactive
                    layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            layout.setFocusable(true);
                            layout.setFocusableInTouchMode(true);
                            layout.requestFocus();
                            return true;
                        }
                    });

                    TextView percent = (TextView) findViewById(R.id.Text_Clock_Face_Update_Percentage);
                    percent.setText("0%");
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressBar_Clock_Face_Update);
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                } else {
                    if (layout.getVisibility() == View.VISIBLE) {
                        ViewAnimator.startTranslateBottomOut(DeviceSettingViewPagerActivity.this, layout);
                    }
                    layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the four device fields on page 18 on the UI thread. With no service, a newly
     * constructed empty context is used. With a service that returns no info, the fields are left
     * unchanged.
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
                if (devinfo == null) {
                    return;
                }

                if (devinfo.modelNumber != null) {
                    tvDeviceType.setText(devinfo.modelNumber);
                } else {
                    tvDeviceType.setText("N/A");
                }

                if (devinfo.clingId != null) {
                    // Only ids longer than 20 characters are cut, and they are cut to 20. A
                    // 25-character id shows 20 characters. A 20-character id is shown whole.
                    String SerialNom = devinfo.clingId.length() > 20 ? devinfo.clingId.substring(0, 20) : devinfo.clingId;
                    tvDeviceSerialNum.setText(SerialNom);
                } else {
                    tvDeviceSerialNum.setText("N/A");
                }

                if (devinfo.touchVersion != null) {
                    tvDeviceTouchVersion.setText(devinfo.touchVersion);
                } else {
                    tvDeviceTouchVersion.setText("N/A");
                }

                // A bondEpoch of 0 or less shows "N/A". Otherwise TimeUtil formats it with a
                // US-locale date and time pattern.
                if (devinfo.bondEpoch > 0) {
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
     * Returns the wheel values for a popup key. Keys 15, 18 and 19 return the arrays built by the
     * warn pages, and any unlisted key returns null.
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
                // Either of two device checks switches the day heart rate wheel to the V2 array.
                if (GeoUtil.isNewHeartDevice() || GeoUtil.isNewHeartBand()) {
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
                return wheelValues100;
            case 16:
                return getResources().getStringArray(R.array.StringArray_Setting_10000StepsValue);
            case 17:
                return getResources().getStringArray(R.array.StringArray_Setting_calalarmValue);
            case 18:
                return wheelValues21;
            case 19:
                return wheelValues151;
            default:
                break;
        }
        return null;
    }

    /**
     * Collects the nineteen page layouts in a fixed order. The position of each add is that page's
     * index everywhere else in the class, so inserting a page shifts every later number.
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

    /**
     * Builds the main settings page (page 0): picks the cloud or standard layout, hides rows the
     * build or band model does not support, and wires each row to its sub-page or activity.
     * loadPaceConfig() must run before the band-model checks below, because the GoGps branches read
     * paceConfigTemp.page.
     */
    private void setupMainPage() {
        // nav bar
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_MainPage_NavTitle);
        // Cloud builds replace the title set just above.
        if (ClingCommonUtil.isCloudVersion()) {
            navigationBar.setNavTitle(R.string.Text_DeviceSetting_CloudMainPage_NavTitle);
        }
        navigationBar.setLeftButtonVisible(true);
        navigationBar.setRightButtonVisible(false);
        navigationBar.setRightTextVisible(false);

        // The main page is its own parent, so every pageLayouts.get(currentPosition) lookup below
        // reads page 0.
        currentPosition = 0;

        // status flags initialize
        loadPaceConfig();

        ScrollView scrollCling =
                (ScrollView)
                        pageLayouts.get(currentPosition).findViewById(R.id.Scrv_DeviceSetting_MainPage_Cling);

        ConstraintLayout clayCloud =
                (ConstraintLayout)
                        pageLayouts.get(currentPosition).findViewById(R.id.Clay_DeviceSetting_MainPage_Cloud);

        // Cloud builds show the constraint layout and hide the standard scroll list. Rows from
        // both layouts are looked up and wired either way.
        if (ClingCommonUtil.isCloudVersion()) {
            clayCloud.setVisibility(View.VISIBLE);
            scrollCling.setVisibility(View.GONE);
        } else {
            clayCloud.setVisibility(View.GONE);
            scrollCling.setVisibility(View.VISIBLE);
        }

        // itemscreen
        RelativeLayout rlayItemScreen =
                (RelativeLayout)
                        pageLayouts.get(currentPosition).findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemScreen);

        // device launch
        RelativeLayout rlayItemDeviceLaunch =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemDeviceLaunch);
        // device display mode
        RelativeLayout rlayItemDeviceDisplayMode =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemDeviceDisplayMode);

        // normal display
        RelativeLayout rlayItemNormalDisplay =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemNormalDisplay);

        // run display
        RelativeLayout rlayItemRunDisplay =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemRunDisplay);

        // screen vibrate
        RelativeLayout rlayItemScreenVibration =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemScreenVibration);

        // clock face
        RelativeLayout rlayItemClockFace =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemClockFace);

        // device hr
        RelativeLayout rlayItemHeartRate =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemHeartRate);

        // device skintemp
        RelativeLayout rlayItemSkinTemp =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemSkinTemp);
        RelativeLayout rlayItemBloodPressure =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemBloodPressure);

        RelativeLayout rlayItemBpSwitch =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemBPSwitch);
        // device sleep
        RelativeLayout rlayItemSleep =
                (RelativeLayout)
                        pageLayouts.get(currentPosition).findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemSleep);
        // device step
        RelativeLayout rlayItemStep =
                (RelativeLayout)
                        pageLayouts.get(currentPosition).findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemStep);

        // device alcohol
        RelativeLayout rlayItemAlcohol =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemVOCAlcohol);
        // device idle alert
        RelativeLayout rlayItemIdleAlert =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemIdleAlert);
        // language setting
        RelativeLayout rlayItemLanguage =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemDeviceLanguage);

        TextView txtvTitleAlcohol =
                (TextView)
                        pageLayouts.get(currentPosition).findViewById(R.id.Txtv_DeviceSetting_MainPage_VOCLabel);
        TextView txtvTitleDisplay =
                (TextView)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Txtv_DeviceSetting_MainPage_DisplayLabel);
        TextView txtvTitleLanguage =
                (TextView)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Txtv_DeviceSetting_MainPage_LanguageLabel);
        TextView txtvTitleDeviceLaunch =
                (TextView)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle);

        RelativeLayout rlayItemKcalWarn =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemDeviceWarn);

        TextView txtvTitleKcalWarn =
                (TextView)
                        pageLayouts.get(currentPosition).findViewById(R.id.Txtv_DeviceSetting_MainPage_WarnLabel);

        RelativeLayout rlayItemSkinTempWarn =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemSkinTempWarn);

        ClingSwitchButton sbtnBtnAlarmRepeat =
                (ClingSwitchButton)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.SBtn_DeviceSetting_MainPage_ItemBPSwitchButton);

        RelativeLayout rlayItemSettingScreen =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemScreen);

        RelativeLayout rlayItemSettingDeviceLaunch =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceLaunch);

        RelativeLayout rlayItemSettingDeviceHr =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemHr);

        RelativeLayout rlayItemSettingDeviceIdle =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemIdle);

        RelativeLayout rlayItemSettingDeviceLanguage =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemLanguage);

        RelativeLayout rlayItemSettingDeviceNotification =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemNotification);

        RelativeLayout rlayItemSettingDeviceInfo =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceInfo);

        // The cloud device info row is hidden on every build, although its click is still wired to
        // page 18 below.
        rlayItemSettingDeviceInfo.setVisibility(View.GONE);

        RelativeLayout rlayItemSettingDeviceManual =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceManual);

        RelativeLayout rlayItemSettingAdvSetting =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemAdvSetting);

        RelativeLayout rlayItemSettingReminder =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemReminder);

        RelativeLayout rlayItemSettingDeviceTimeUnit =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceTimeUnit);

        RelativeLayout rlayItemSettingDeviceStride =
                (RelativeLayout)
                        pageLayouts
                                .get(currentPosition)
                                .findViewById(R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceStride);

        // This is an else-if chain, so only the first matching build or device check changes rows.
        // A build that matches an earlier check never gets the device-specific rows of later
        // branches.
        if (ClingCommonUtil.isPackageEtehealth()) {
            rlayItemDeviceLaunch.setVisibility(View.GONE);
            rlayItemDeviceDisplayMode.setVisibility(View.GONE);
            rlayItemScreenVibration.setVisibility(View.GONE);
            txtvTitleDisplay.setVisibility(View.GONE);
            rlayItemNormalDisplay.setVisibility(View.GONE);
            rlayItemRunDisplay.setVisibility(View.GONE);
            txtvTitleAlcohol.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
            rlayItemLanguage.setVisibility(View.GONE);
            txtvTitleLanguage.setVisibility(View.GONE);
        } else if (ClingCommonUtil.isPackageGeheat()) {
            rlayItemAlcohol.setVisibility(View.GONE);
            txtvTitleAlcohol.setVisibility(View.GONE);
        } else if (ClingCommonUtil.isCustomPackage()) {
            txtvTitleAlcohol.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
        } else if (ClingCommonUtil.isCustomPackage()) {
            rlayItemDeviceLaunch.setVisibility(View.GONE);
            rlayItemDeviceDisplayMode.setVisibility(View.GONE);
            rlayItemScreenVibration.setVisibility(View.GONE);
            txtvTitleDisplay.setVisibility(View.GONE);
            rlayItemNormalDisplay.setVisibility(View.GONE);
            rlayItemRunDisplay.setVisibility(View.GONE);
        } else if (GeoUtil.isPlainBandDevice()) {
            rlayItemSkinTemp.setVisibility(View.GONE);
            txtvTitleAlcohol.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
        } else if (GeoUtil.isMinimalBandDevice()) {
            rlayItemScreen.setVisibility(View.GONE);
            rlayItemHeartRate.setVisibility(View.GONE);
            rlayItemSkinTemp.setVisibility(View.GONE);
            rlayItemIdleAlert.setVisibility(View.GONE);
            rlayItemLanguage.setVisibility(View.GONE);
        } else if (GeoUtil.isNoSensorBandDevice()) {
            rlayItemSkinTemp.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
            txtvTitleAlcohol.setVisibility(View.GONE);
        } else if (GeoUtil.isGoGpsDevice()) {
            // isGoGpsDevice devices show the clock face row and the blood pressure switch. The
            // switch state and the blood pressure row follow bit 0x1000 of paceConfigTemp.page.
            rlayItemClockFace.setVisibility(View.VISIBLE);
            rlayItemBpSwitch.setVisibility(View.VISIBLE);

            // blood pressure item follows the BP bit of the status flags
            boolean bpFlag = (paceConfigTemp.page & 0x1000) > 0;
            if (bpFlag) {
                sbtnBtnAlarmRepeat.setSwitchState(true);
                rlayItemBloodPressure.setVisibility(View.VISIBLE);
            } else {
                sbtnBtnAlarmRepeat.setSwitchState(false);
                rlayItemBloodPressure.setVisibility(View.GONE);
            }
            rlayItemScreenVibration.setVisibility(View.GONE);
            rlayItemDeviceDisplayMode.setVisibility(View.GONE);
            txtvTitleDisplay.setVisibility(View.GONE);
            rlayItemNormalDisplay.setVisibility(View.GONE);
            rlayItemRunDisplay.setVisibility(View.GONE);
            rlayItemSkinTemp.setVisibility(View.GONE);
            txtvTitleAlcohol.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
            txtvTitleDeviceLaunch.setText(
                    getResources()
                            .getString(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_GOGPS));
        } else if (GeoUtil.isGoGpsWarnDevice()) {
            rlayItemClockFace.setVisibility(View.VISIBLE);
            rlayItemBpSwitch.setVisibility(View.VISIBLE);

            // blood pressure item follows the BP bit of the status flags
            boolean bpFlag = (paceConfigTemp.page & 0x1000) > 0;
            if (bpFlag) {
                rlayItemBloodPressure.setVisibility(View.VISIBLE);
                sbtnBtnAlarmRepeat.setSwitchState(true);
            } else {
                rlayItemBloodPressure.setVisibility(View.GONE);
                sbtnBtnAlarmRepeat.setSwitchState(false);
            }

            rlayItemScreenVibration.setVisibility(View.GONE);
            rlayItemDeviceDisplayMode.setVisibility(View.GONE);
            txtvTitleDisplay.setVisibility(View.GONE);
            rlayItemNormalDisplay.setVisibility(View.GONE);
            rlayItemRunDisplay.setVisibility(View.GONE);
            rlayItemSkinTemp.setVisibility(View.GONE);
            txtvTitleAlcohol.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
            txtvTitleDeviceLaunch.setText(
                    getResources()
                            .getString(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_GOGPS));
            // This variant also shows the warn row and its label, which lead to page 16.
            rlayItemKcalWarn.setVisibility(View.VISIBLE);
            txtvTitleKcalWarn.setVisibility(View.VISIBLE);
        } else if (GeoUtil.isSkinTempWarnDevice()
                || GeoUtil.isSkinTempWarnLiteDevice()
                || GeoUtil.isSkinTempWarnMiniDevice()) {
            rlayItemClockFace.setVisibility(View.VISIBLE);
            rlayItemBpSwitch.setVisibility(View.GONE);
            rlayItemBloodPressure.setVisibility(View.GONE);
            rlayItemScreenVibration.setVisibility(View.GONE);
            rlayItemDeviceDisplayMode.setVisibility(View.GONE);
            txtvTitleDisplay.setVisibility(View.GONE);
            rlayItemNormalDisplay.setVisibility(View.GONE);
            rlayItemRunDisplay.setVisibility(View.GONE);
            rlayItemHeartRate.setVisibility(View.GONE);
            rlayItemSkinTemp.setVisibility(View.VISIBLE);

            txtvTitleAlcohol.setVisibility(View.GONE);
            rlayItemAlcohol.setVisibility(View.GONE);
            txtvTitleDeviceLaunch.setText(
                    getResources()
                            .getString(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_GOGPS));
            rlayItemKcalWarn.setVisibility(View.GONE);
            rlayItemSkinTempWarn.setVisibility(View.VISIBLE);
            txtvTitleKcalWarn.setVisibility(View.VISIBLE);
            // The lite and mini variants also hide the launch and clock face rows.
            if (GeoUtil.isSkinTempWarnLiteDevice() || GeoUtil.isSkinTempWarnMiniDevice()) {
                rlayItemDeviceLaunch.setVisibility(View.GONE);
                rlayItemClockFace.setVisibility(View.GONE);
            }
        }

        // Maps each row to its page. prevPage stays 0 for a known row, so the slide goes forward
        // from the main page. An unknown view records the current page and slides back to 0.
        View.OnClickListener onClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sub pages are opened from the main page
                        int prevPage = 0;
                        switch (v.getId()) {
                            case R.id.Rlay_DeviceSetting_MainPage_ItemDeviceLaunch:
                            case R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceLaunch:
                                currentPage = 2;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemDeviceDisplayMode:
                                currentPage = 3;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemNormalDisplay:
                                currentPage = 5;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemRunDisplay:
                                currentPage = 6;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemScreenVibration:
                                currentPage = 4;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemClockFace:
                                currentPage = 14;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemHeartRate:
                            case R.id.Rlay_DeviceSetting_MainPage_CloudItemHr:
                                currentPage = 7;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemBloodPressure:
                                currentPage = 15;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemSkinTemp:
                                currentPage = 8;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemSleep:
                                currentPage = 9;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemStep:
                                currentPage = 10;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemVOCAlcohol:
                                currentPage = 11;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemIdleAlert:
                            case R.id.Rlay_DeviceSetting_MainPage_CloudItemIdle:
                                currentPage = 12;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemDeviceLanguage:
                            case R.id.Rlay_DeviceSetting_MainPage_CloudItemLanguage:
                                currentPage = 13;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_CloudItemScreen:
                            case R.id.Rlay_DeviceSetting_MainPage_ItemScreen:
                                currentPage = 1;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_CloudItemDeviceInfo:
                                currentPage = 18;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemDeviceWarn:
                                currentPage = 16;
                                break;

                            case R.id.Rlay_DeviceSetting_MainPage_ItemSkinTempWarn:
                                currentPage = 17;
                                break;

                            default:
                                prevPage = currentPage;
                                currentPage = 0;
                                break;
                        }

                        // The slide starts first, and the setup then fills the page in the same
                        // click.
                        slidePage(prevPage, currentPage);
                        showSettingPage(currentPage);
                    }
                };

        rlayItemScreen.setOnClickListener(onClickListener);

        rlayItemDeviceLaunch.setOnClickListener(onClickListener);

        rlayItemDeviceDisplayMode.setOnClickListener(onClickListener);

        rlayItemNormalDisplay.setOnClickListener(onClickListener);

        rlayItemRunDisplay.setOnClickListener(onClickListener);

        rlayItemScreenVibration.setOnClickListener(onClickListener);

        rlayItemClockFace.setOnClickListener(onClickListener);

        rlayItemHeartRate.setOnClickListener(onClickListener);

        rlayItemSkinTemp.setOnClickListener(onClickListener);

        rlayItemBloodPressure.setOnClickListener(onClickListener);

        rlayItemSleep.setOnClickListener(onClickListener);

        rlayItemStep.setOnClickListener(onClickListener);

        rlayItemAlcohol.setOnClickListener(onClickListener);

        rlayItemIdleAlert.setOnClickListener(onClickListener);

        rlayItemLanguage.setOnClickListener(onClickListener);

        rlayItemKcalWarn.setOnClickListener(onClickListener);

        rlayItemSkinTempWarn.setOnClickListener(onClickListener);

        // The blood pressure switch uses switchChangeListener, which saves the pace config right
        // away.
        sbtnBtnAlarmRepeat.setOnChangeListener(switchChangeListener);

        rlayItemSettingScreen.setOnClickListener(onClickListener);

        rlayItemSettingDeviceLaunch.setOnClickListener(onClickListener);

        rlayItemSettingDeviceHr.setOnClickListener(onClickListener);

        rlayItemSettingDeviceIdle.setOnClickListener(onClickListener);

        rlayItemSettingDeviceLanguage.setOnClickListener(onClickListener);

        rlayItemSettingDeviceNotification.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPage(SettingSmartNotificationActivity.class);
                    }
                });

        rlayItemSettingDeviceInfo.setOnClickListener(onClickListener);

        // Opens the manual link with an ACTION_VIEW intent.
        rlayItemSettingDeviceManual.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://www.vendor.example/manual/watch_user_manual.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

        rlayItemSettingAdvSetting.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPage(SettingAdvanceActivity.class);
                    }
                });

        // Passes 7 under the key "advsettingitem" to SettingAdvanceActivity; the stride row below
        // passes 2.
        rlayItemSettingDeviceTimeUnit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("advsettingitem", 7);
                        startPage(SettingAdvanceActivity.class, bundle);
                    }
                });

        rlayItemSettingDeviceStride.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("advsettingitem", 2);
                        startPage(SettingAdvanceActivity.class, bundle);
                    }
                });

        rlayItemSettingReminder.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPage(ReminderMainV2Activity.class);
                    }
                });
    }

    /**
     * devCfg is the cached object itself, and deviceConfigTemp is the copy the page edits. If
     * copy() throws, deviceConfigTemp keeps its earlier value. After a save reply or a back press
     * that value is null, and the pages' null checks then skip filling their widgets.
     */
    private void loadDeviceConfig() {
        // getCachedUserInfo must return a profile here, because there is no null check.
        devCfg = AppState.getInstance().getCachedUserInfo().deviceConfig;

        try {
            deviceConfigTemp = devCfg.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as loadDeviceConfig for the pace config. If copy() throws, paceConfigTemp keeps
     * its previous value and the GoGps branches of setupMainPage read that value.
     */
    private void loadPaceConfig() {
        paceConfig = AppState.getInstance().getCachedUserInfo().paceConfig;

        try {
            paceConfigTemp = paceConfig.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the cached user info itself in deviceInfo and its copy() result in deviceInfoTemp. A failed
     * copy() leaves deviceInfoTemp unchanged.
     */
    private void loadDeviceInfo() {
        deviceInfo = AppState.getInstance().getCachedUserInfo();
        try {
            deviceInfoTemp = deviceInfo.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Page 1. Loads the device config, decides row visibility in several independent checks, and
     * fills the switches and the time fields. It then wires keys 0 to 2, three switches and the
     * save button.
     */
    private void setupScreenPage() {
        currentPosition = PAGE_SETTING_MAIN;
        loadDeviceConfig();
        LogUtil.debug(TAG, "mUPMDevCfgTemp.bActFlipWristEn00 is " + (deviceConfigTemp != null ? deviceConfigTemp.bActFlipWristEn : null));
        navigationBar.setNavTitle(R.string.Text_DeviceSetting_ScreenPage_NavTitle);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        if (ClingCommonUtil.isCloudVersion()) {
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

        // Cloud builds hide the flip wrist, pace, press hold and monitor rows and show the cloud
        // flip wrist texts instead.
        if (ClingCommonUtil.isCloudVersion()) {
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
        if (GeoUtil.hidesMonitorTurnOff()) {
            if (!GeoUtil.isPaceDevice()) {
                rlayMonitorTurnOffTime.setVisibility(View.GONE);
            }
        }

        // && binds tighter than ||, so this reads as (pace series, not branded and not a
        // thermometer) or a pace device. Because it runs after the cloud block, it can show the
        // pace row again on a cloud build.
        if (GeoUtil.isPaceSeriesDevice() && !GeoUtil.isBrandedDevice() && !GeoUtil.isThermometerDevice()
                && !GeoUtil.isThermometerV2Device() && !GeoUtil.isThermometerV3Device()
                || GeoUtil.isPaceDevice()) {
            rlayPace.setVisibility(View.VISIBLE);
            rlayPress.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
        }

        // Branded and thermometer devices hide the press hold and monitor rows and get their own
        // turn-off title.
        if (GeoUtil.isBrandedDevice() || GeoUtil.isThermometerDevice() || GeoUtil.isThermometerV2Device() || GeoUtil.isThermometerV3Device()) {
            rlayPress.setVisibility(View.GONE);
            rlayPressTime.setVisibility(View.GONE);
            rlayMonitorTurnOffTime.setVisibility(View.GONE);
            normalTurnOffTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_ScreenPage_NormalTurnOffTitle_AURA));
        }

        if (GeoUtil.isGpsDevice()) {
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
            LogUtil.debug(TAG, "mUPMDevCfgTemp.bActFlipWristEn01 is " + deviceConfigTemp.bActFlipWristEn);
            flipWrist.setSwitchState(deviceConfigTemp.bActFlipWristEn != 0);
            keepScreenLightOn.setSwitchState(deviceConfigTemp.paceKeepScreenOn != 0);
            pressHold.setSwitchState(deviceConfigTemp.bActPressHoldEn != 0);
            pressHoldTime.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.nActHoldInterval, getString(R.string.Text_Unit_DeviceSetting_Second)));
            normalTurnOffTime.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.nScreenOffNormal, getString(R.string.Text_Unit_DeviceSetting_Second)));
            monitorTurnOffTime.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.nScreenOffHR, getString(R.string.Text_Unit_DeviceSetting_Second)));

            // The hold time field is styled from the stored enable flag. switchChangeListener
            // restyles it when the switch changes.
            if (deviceConfigTemp.bActPressHoldEn == 0) {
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

    /**
     * Page 2. Lets the user edit the pace config label. The stored label is shown as the field's
     * hint and hidden while the field has focus. Typing goes through MaxLengthTextWatcher into
     * paceConfigTemp.label.
     */
    private void setupDeviceLaunchPage() {
        currentPosition = PAGE_SETTING_MAIN;

        loadPaceConfig();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle);
        if (GeoUtil.isGpsDevice()) {
            navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_GOGPS);
        } else if (GeoUtil.isBrandedDevice()) {
            navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_AURA);
        } else if (GeoUtil.isThermometerDevice() || GeoUtil.isThermometerV2Device() || GeoUtil.isThermometerV3Device()) {
            navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_THERMO);
        }
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // findViewById matches the view's own id first, so this returns the page 2 layout itself.
        final RelativeLayout pageLayout = (RelativeLayout) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Rlay_DeviceSetting_DeviceLaunchPage);

        if (ClingCommonUtil.isCloudVersion()) {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            pageLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        final EditText nameInput = (EditText) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Edit_DeviceSetting_DeviceLaunchPageNameInput);

        TextView txtvInputTitle = (TextView) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Txtv_DeviceSetting_DeviceLaunchPageInputTitle);
        // Every build uses the cloud input title.
        txtvInputTitle.setText(R.string.Txtv_DeviceSetting_DeviceLaunchPageInputCloudTitle);

        nameInput.setHintTextColor(getResources().getColor(R.color.tortavia_font_black));
        if (GeoUtil.isOemDevice()) {
            nameInput.setHintTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        nameInput.clearFocus();
        String nickName = null;
        LogUtil.debug(TAG, "mUPPaceCfg.mstrNickNm is " + (paceConfig != null ? paceConfig.label : null));
        if (paceConfig != null && paceConfig.label != null) {
            nickName = paceConfig.label;
            nameInput.setHint(paceConfig.label);
        }

        final String nickNameValue = nickName;
        // clearChildFocus and the touch listener below let a tap outside the field take focus away
        // from it, which restores the hint.
        pageLayout.clearChildFocus(nameInput);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInput.setHint("");
                } else {
                    if (nickNameValue != null) {
                        nameInput.setHint(nickNameValue);
                    }
                }
            }
        });

        pageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pageLayout.setFocusable(true);
                pageLayout.setFocusableInTouchMode(true);
                pageLayout.requestFocus();
                // Returning false lets the touch continue to the page's children after focus has
                // moved to the page.
                return false;
            }
        });

        ImageView imgStartImage = (ImageView) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Imgv_DeviceSetting_DeviceLaunchPageIcon);
        TextView txtvImageTitle = (TextView) pageLayouts.get(PAGE_SETTING_DEVICE_LAUNCH).findViewById(R.id.Txtv_DeviceSetting_DeviceLaunchPageTitle);

        // The first matching build or device check picks the launch image. Only the inner checks
        // also change the title text.
        if (ClingCommonUtil.isCustomPackage()) {
            imgStartImage.setImageResource(R.drawable.lemon2_devicecustomlauch_3x);
        } else if (GeoUtil.isNfcDevice()) {
            imgStartImage.setImageResource(R.drawable.nfc_devicecustomlauch_3x);
        } else if (GeoUtil.isPaceDevice()) {
            imgStartImage.setImageResource(R.drawable.pacenewicon_3x);
        } else {
            if (GeoUtil.isGpsDevice()) {
                imgStartImage.setImageResource(R.drawable.customized_device_title_3x);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_GOGPS));
            } else if (GeoUtil.isBrandedDevice()) {
                imgStartImage.setImageResource(R.drawable.aura_lanchname_3x);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_AURA));
            } else if (GeoUtil.isThermometerDevice() || GeoUtil.isThermometerV2Device() || GeoUtil.isThermometerV3Device()) {
                imgStartImage.setImageResource(R.drawable.thermo_lanchname_3x);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_THERMO));
            } else if (GeoUtil.isOemDevice()) {
                imgStartImage.setImageResource(R.drawable.weide_launch);
                txtvImageTitle.setText(getResources().getString(R.string.Txtv_DeviceSetting_DeviceLaunchPageTitle_THERMO));
            }
        }
        // The watcher is added to nameInput once. Later visits reuse it with the same EditText.
        if (nameLengthWatcher == null) {
            nameLengthWatcher = new MaxLengthTextWatcher(16,nameInput);
            nameInput.addTextChangedListener(nameLengthWatcher);
        }
    }

    /**
     * Page 3. Marks the stored screen mode and lets a tap on either layout change
     * paceConfigTemp.screen: 1 for landscape, 0 for portrait.
     */
    private void setupDisplayModePage() {
        currentPosition = PAGE_SETTING_MAIN;

        loadPaceConfig();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceDisplayModeTitle);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        if (paceConfig != null) {
            // The initial marks come from paceConfig, the stored value, not from the working copy.
            // A null paceConfig leaves the marks as laid out.
            showDisplayModeSelection(paceConfig.screen == 1);
        }

        RelativeLayout landscapeLayout = (RelativeLayout) pageLayouts.get(PAGE_SETTING_DISPLAY_MODE).findViewById(R.id.Rlay_DeviceSetting_DeviceDisplayModePageLandscapeMode);
        RelativeLayout portraitLayout = (RelativeLayout) pageLayouts.get(PAGE_SETTING_DISPLAY_MODE).findViewById(R.id.Rlay_DeviceSetting_DeviceDisplayModePagePortraitMode);

        landscapeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayModeSelection(true);
                // Selections go into paceConfigTemp, not paceConfig, so the choice stays pending
                // until it is saved.
                paceConfigTemp.screen = 1;
            }
        });

        portraitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayModeSelection(false);
                paceConfigTemp.screen = 0;
            }
        });
    }


    /**
     * Called at the end of each slide with the outgoing page, which is hidden so only the new page
     * stays visible.
     */
    @Override
    protected void onSlideAnimationDone(View mView) {
        LogUtil.debug(TAG, "SlideAnimationDone is in ");
        mView.setVisibility(View.GONE);
    }


    // Goes back to the parent page; asks first when the current page has unsaved changes.
    @Override
    protected void onNavBackClicked() {
        // While a clock face transfer is running, the back press is ignored.
        if (clockFaceChanged) {
            return;
        }
        if (currentPage == PAGE_SETTING_FACTORY_RESET_ALERT) {
            // Java evaluates arguments left to right, so slidePage receives the old page first and
            // then the newly assigned one. With currentPage 18 and currentPosition 0, it slides
            // from 18 to 0, and currentPage is 0 afterwards.
            slidePage(currentPage, currentPage = currentPosition);
            showSettingPage(currentPage);
        } else if (currentPage != PAGE_SETTING_MAIN) {
            // When there are changes, a non-cancelable dialog offers save or discard, and the nav
            // back button stays locked until one is chosen.
            if (hasSettingsChanged()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.view_unsavewarning_pop, null);

                final AlertDialog dialog = builder.create();
                dialog.setView(layout, 0, 0, 0, 0);  //设置弹出框加载的布局
                dialog.setCancelable(false);        //点击空白处和返回键不能时弹出框消失
                dialog.show();

                TextView txtvSaveIt = (TextView) layout.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
                TextView txtvDiscard = (TextView) layout.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

                txtvSaveIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();    //关闭弹框
                        navigationBar.setNavLeftLocked(false);
                        // Saving does not slide here. The page is left when the profile fetch
                        // reply arrives in networkCallback, and if no request is sent the page
                        // stays.
                        saveCurrentSettings();
                    }
                });

                txtvDiscard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();    //关闭弹框
                        navigationBar.setNavLeftLocked(false);
                        // Discarding slides back and nulls the device config and user info pairs.
                        // The pace copy is not nulled, but returning to the main page reloads it
                        // in setupMainPage.
                        int prev = currentPage;
                        slidePage(prev,currentPage = currentPosition);
                        showSettingPage(currentPage);
                        devCfg = null;
                        deviceConfigTemp = null;
                        deviceInfo = null;
                        deviceInfoTemp = null;
                    }
                });
                navigationBar.setNavLeftLocked(true);
            } else {
                // Without changes, the page slides back at once and the copies are dropped.
                slidePage(currentPage, currentPage = currentPosition);
                showSettingPage(currentPage);
                devCfg = null;
                deviceConfigTemp = null;
                deviceInfo = null;
                deviceInfoTemp = null;
            }
        } else {
            super.onNavBackClicked();
        }
    }

    /**
     * Takes the service from AppState, refreshes page 18 and installs the callback. Only the
     * deregistration and device info events do work here; the other callbacks are empty.
     */
    @Override
    protected void onCommServiceReady() {
        LogUtil.debug(TAG, "onBleServiceConnected() is in");
        if (AppState.getInstance().communicatorService != null) {
            communicatorService = AppState.getInstance().communicatorService;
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
            public void onRegisterDone(boolean success, boolean bleSuccess) {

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
            public void onDeregisterDone(boolean success, boolean bleSuccess) {
                LogUtil.debug(TAG, "onDeregisterDone is in");
                if (handler != null) {
                    // The waiting dialog from the unbind closes 10000 ms after deregistration. The
                    // service unbind below is posted at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                        }
                    }, 10000);
                }
                onRemoveDeviceFinished();
                if (!bleSuccess) {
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
                // New device info from the band refreshes page 18.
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
    protected void findNavigationBar() {
        // The inherited navigationBar field is assigned here. The setup methods use it without
        // null checks.
        NavigationBarView nbar = (NavigationBarView) findViewById(R.id.Nbar_DeviceSetting_Navigationbar);

        navigationBar = nbar;
    }

    @Override
    protected void onNavRightClick() {
        // Saves first, then lets the inherited handler run.
        saveCurrentSettings();
        super.onNavRightClick();
    }

    @Override
    protected void onDeregister() {
        LogUtil.debug(TAG, "onClingDeregistered entered");
        // The disconnect runs on the UI thread.
        runOnUiThread(disconnectRunnable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        // initPages must run before setupMainPage, which reads pageLayouts.get(0).
        initPages();

        // Inherited flag, set before the main page is built.
        reconnectOnResume = true;

        currentPage = 0;
        // Only the main page is made visible here. The other pages become visible when slidePage
        // shows them.
        RelativeLayout mRelativeLayout = pageLayouts.get(0);
        mRelativeLayout.setVisibility(View.VISIBLE);
        setupMainPage();

        dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        recyclerView = (RecyclerView) pageLayouts.get(PAGE_SETTING_CLOCK_FACE).findViewById(R.id.Rclv_DeviceSetting_ClockFacePage_ClockFaceList);
        // Three tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // With at most one face held, each resume requests a list page again. The initial empty
        // list therefore triggers the first request.
        ArrayList<ClockFaceInfo> faceList = this.faceList;
        // reload the clock faces while no more than one is known
        if (faceList != null && faceList.size() <= 1) {
            uploadClockFaceSettings();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_devicesetting);
    }

    /**
     * Shows the face list as tiles. Binding happens in onViewAttachedToWindow, each time a tile is
     * attached, while onBindViewHolder delegates to an empty method. Item ids are the positions,
     * with stable ids turned on.
     */
    public class ClockFaceAdapter extends RecyclerView.Adapter {

        private ArrayList<ClockFaceInfo> clockFaces = null;
        private OnItemClickListener clickListener;
        private Context context;
        private ClingNetWorkService networkService;
        private ResponseListener callback;
        private ImageLoader imageLoader;

        public ClockFaceAdapter(Context context, ResponseListener listener, ArrayList<ClockFaceInfo> t) {
            this.clockFaces = t;
            this.context = context;
            this.callback = listener;
            // The context must be a ClingBaseActivity, because its network service feeds the image
            // loader.
            this.networkService = ((ClingBaseActivity) context).getNetworkService();
            if (this.imageLoader == null) {
                this.imageLoader = new ImageLoader(this.networkService);
            }
            this.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void bindViewHolder(ClockFaceViewHolder holder, int position) {
        }
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder){
            // Each attach rebinds by the holder's current adapter position, so a tile that scrolls
            // back into view gets its text and image again.
            attachViewHolder((ClockFaceViewHolder) viewHolder);
        }

        public void attachViewHolder(ClockFaceViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.bind(clockFaces.get(holder.getAdapterPosition()));
        }

        public ClockFaceViewHolder createClockFaceViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_clockface_unit, parent, false);

            final ClockFaceViewHolder holder = new ClockFaceViewHolder(v);

            // The handler is attached only if a listener exists when the holder is created. Once
            // attached, it calls whatever clickListener holds at tap time.
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position indexes faceList as currently sorted.
                        clickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }

            return holder;
        }

        public void setClickListener(OnItemClickListener listener) {
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // A null or empty list shows no tiles.
            if (clockFaces != null && clockFaces.size() > 0)
                return clockFaces.size();
            else
                return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((ClockFaceViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createClockFaceViewHolder(parent, position);
        }


        /**
         * Looks up the count text and the image view once for each inflated tile.
         */
        public class ClockFaceViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            public RecyclingImageView iconImage;
            public TextView downloadCountText;

            public ClockFaceViewHolder(View v) {
                super(v);
                itemView = v;
                downloadCountText = (TextView) itemView.findViewById(R.id.Txtv_ClockFaceUnit_ClockFaceDownLoadNum);
                iconImage = (RecyclingImageView) itemView.findViewById(R.id.Imgv_ClockFaceUnit_ClockFaceIcon);
            }

            public void bind(ClockFaceInfo info) {
                // A count of 12 shows as "12", a space and the unit text.
                String sum_downloadText = String.format("%d %s", info.count, context.getString(R.string.Text_Unit_Frequency));
                downloadCountText.setText(sum_downloadText);
                // Tiles without a url get no image request.
                if (info.url != null)
                    imageLoader.addImageRequest(iconImage, info.url, callback, false, false);
            }
        }
    }

    /**
     * Keeps an EditText within maxLength bytes of its encoded text. Each change is measured after
     * it happens. An over-long result is replaced by the text saved before the change, with the
     * cursor at the end, a toast, and the soft keyboard hidden.
     */
    public class MaxLengthTextWatcher implements TextWatcher {

        private int maxLength = 0;
        private EditText editText = null;
        private String previousText = null;

        private boolean overflowed = false;

        public MaxLengthTextWatcher(int length, EditText checkingBox) {
            maxLength = length;
            editText = checkingBox;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // paceConfigTemp starts null and must be assigned before the first edit reaches this
            // watcher, including edits made by the revert above.
            paceConfigTemp.label = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Saved before every change, so an over-long edit can be undone.
            previousText = s.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The length is in bytes from String.getBytes() in the platform default charset, which
            // is UTF-8 on Android. Sixteen ASCII letters fit, but six Chinese characters take 18
            // bytes, so the sixth one is rejected.
            int nLength = editText.getText().toString().getBytes().length;
            LogUtil.log(TAG, "nLength is " + nLength);
            if (nLength > maxLength) {
                overflowed = true;
                // setText runs this watcher again with the restored text, which is within the
                // limit, so the revert does not loop. afterTextChanged then stores the restored
                // text as the label.
                editText.setText(previousText);
                Selection.setSelection(editText.getText(),
                        editText.getText().length()); //set cursor position at end
                showToast(R.string.Text_DeviceSetting_DeviceLaunchPageTextOverflowWarning);
                //hide the soft keyboard after showing warning
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

        }

    }

}
