package com.tortavia.cling.menu.setting;

import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tortavia.cling.R;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.callback.FileTransferCallbacks.ClockfaceUpdateCallback;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {

    private static final String TAG = DeviceSettingViewPagerActivity.class.getSimpleName();

    private int currentPage = 0;
    private int currentPosition = 0;
    private int maxItems = 10;

    private List<RelativeLayout> pageLayouts = new ArrayList<RelativeLayout>();

    // deviceConfigTemp contains temporary settings
    private DeviceConfig deviceConfigTemp = null;

    /**
     * Working copy of the repeat flags. Each bit is one toggle icon flipped by setBitToggleImage.
     */
    private UserProfile2.PaceConfig alarmRepeatTemp = null;

    /**
     * Target for the heart rate, step, calorie and st alarm values set in applyWheelValue.
     */
    private UserProfile2 deviceInfo2 = null;

    /**
     * Wheel contents for keys 15, 18 and 19. A selection is matched by its string and then parsed.
     */
    private String[] generatedValues100 = new String[100];
    private String[] generatedValues21 = new String[21];
    private String[] generatedValues151 = new String[151];

    private String clockFace1 = null;
    private String clockFace2 = null;
    private int clockFaceIndex = 0;
    private String deviceName = null;
    /**
     * Set on the download thread and read again in onRetry to send the same bytes a second time.
     */
    private byte[] clockFaceData = null;
    /**
     * Retry counter for the current clock face transfer. onRetry re-sends only while it is 0.
     */
    private int firstValue = 0;
    private int clockFaceSlot = 0;
    private boolean clockFaceChanged = false;

    /**
     * Reads a clock face entry from a response map using the keys "faceid", "count" and "url".
     */
    public class ClockFaceInfo {
        public ClockFaceInfo(Map<String, Object> data) {
            faceId = ClingCommonUtil.getIntValue(data, "faceid");
            count = ClingCommonUtil.getIntValue(data, "count");
            url = ClingCommonUtil.getStringValue(data, "url");
        }

        public int faceId;
        public int count;
        public String url;
    }

    /**
     * Turns the value shown on wheel `key` into a setting field. Keys 0–14 write deviceConfigTemp
     * and keys 15–19 write deviceInfo2, so the object for the key must be set before this is
     * called. Unknown keys only update the label.
     */
    private void applyWheelValue(int key, TextView label, WheelView wheelView) {
        String displayValue = wheelView.getCurrentItemValue();
        label.setText(displayValue);

        final int displayLen = displayValue.length();
        switch (key) {
            case 0: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Second).length();
                // Strips the unit and one separator character before parsing, so the label must be
                // a number, one character, then the unit string. For example, a 7-character label
                // with a 3-character unit parses the first 3 characters. Any other layout makes
                // parseInt throw, and nothing here catches it.
                final int mStepUploadInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.stepUploadInterval = mStepUploadInterval;
                break;
            }
            case 1: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Second).length();
                final int mClingClockSecondType = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.clockSecondInterval = mClingClockSecondType;
                // On domestic builds the step second interval follows the clock second interval.
                if (GeoUtil.isDomestic()) {
                    deviceConfigTemp.stepSecondInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                }
                break;
            }
            case 2: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Second).length();
                final int mStepClockSecondType = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.stepSecondInterval = mStepClockSecondType;
                break;
            }
            case 3: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempMeasuringInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.tempMeasuringInterval = mTempMeasuringInterval;
                // With extended mode on, or on domestic builds, the interlace interval follows the
                // measuring interval.
                if (ClingCommonUtil.isExtendedModeEnabled() || GeoUtil.isDomestic()) {
                    deviceConfigTemp.tempInterlaceInterval = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                }
                break;
            }
            case 4: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempIlvlSteps = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.tempInterlaceInterval = mTempIlvlSteps;
                break;
            }

            case 5: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempMeasuringInterval_Loose = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.tempLooseInterval = mTempMeasuringInterval_Loose;
                break;
            }

            case 6: {
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                final int mTempMeasuringInterval_Tight = Integer.parseInt(displayValue.substring(0, displayLen - unitLen - 1));
                deviceConfigTemp.tempNightInterval = mTempMeasuringInterval_Tight;
                LogUtil.print(TAG, "mUPMDevCfgTemp.tempNightInterval is " + deviceConfigTemp.tempNightInterval);
                break;
            }

            case 7: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity);
                int nItemCurrentValue = 0;
                // Settings stored as a list index. A label not found in the list falls back to
                // index 0.
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceConfigTemp.sleepSensitivity = nItemCurrentValue;
                LogUtil.print(TAG, "mUPMDevCfgTemp.nSleepSensitivity is " + deviceConfigTemp.sleepSensitivity);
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
                deviceConfigTemp.stepSensitivity = nItemCurrentValue;
                LogUtil.print(TAG, "mUPMDevCfgTemp.nStepSensitivity is " + deviceConfigTemp.stepSensitivity);
                break;
            }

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

            case 11: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_WhenInactivefor);
                final int unitLen = getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                // Unlike the index cases, a label not in the list leaves idleAlertInterval
                // unchanged instead of resetting it.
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

            case 12: {
                // Drops the last three characters and parses the rest as the hour. For example, a
                // 5-character label parses its first 2 characters.
                deviceConfigTemp.idleAlertHourStart = Integer.parseInt(displayValue.substring(0, displayLen - 3));
                LogUtil.print(TAG, "mUPMDevCfgTemp.idleAlertHourStart is " + deviceConfigTemp.idleAlertHourStart);
                break;
            }
            case 13: {
                deviceConfigTemp.idleAlertHourEnd = Integer.parseInt(displayValue.substring(0, displayLen - 3));
                LogUtil.print(TAG, "mUPMDevCfgTemp.idleAlertHourEnd is " + deviceConfigTemp.idleAlertHourEnd);
                break;
            }
            case 14: {// language
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_Setting_Language);
                if (displayValue.equals(arrstrContent[0])) {
                    deviceConfigTemp.languageIndex = 0;
                    deviceConfigTemp.languageCode = "en-us";
                } else if (displayValue.equals(arrstrContent[1])) {
                    deviceConfigTemp.languageIndex = 1;
                    deviceConfigTemp.languageCode = "zh-cn";
                } else {
                    deviceConfigTemp.languageIndex = 2;
                    deviceConfigTemp.languageCode = "zh-tw";
                }
                break;
            }
            case 15: {
                final String[] arrstrContent = generatedValues100;
                int nItemCurrentValue = 0;
                // A label not found in the generated values falls back to entry 0, and that
                // entry's value is stored.
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                int mYearOld = AppState.getInstance().getCachedUserInfo().age;
                int mSex = AppState.getInstance().getCachedUserInfo().sex;
                LogUtil.print(TAG, "hrmax get value is " + Integer.valueOf(arrstrContent[nItemCurrentValue]));
                final int mnRateOffset = ClingCommonUtil.getFixedValue(mYearOld, mSex, Integer.valueOf(arrstrContent[nItemCurrentValue]));
                // keep only the top flag bit, then put in the new rate
                deviceInfo2.hrAlarmRate &= 0x80;
                deviceInfo2.hrAlarmRate |= mnRateOffset;
                // Stores the raw selected value, while hrAlarmRate holds the value adjusted by age
                // and sex.
                deviceInfo2.hrAlarmValue = Integer.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.mnHrAlarmRate is " + deviceInfo2.hrAlarmRate);
                LogUtil.print(TAG, "mUPMTemp.mnHrAlarmValue is " + deviceInfo2.hrAlarmValue);
                break;
            }
            case 16: {
                final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_Setting_10000StepsValue);
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceInfo2.stepAlarmValue = Integer.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.stepAlarmValue is " + deviceInfo2.stepAlarmValue);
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
                deviceInfo2.calAlarmValue = Integer.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.calAlarmValue is " + deviceInfo2.calAlarmValue);
                break;
            }
            case 18: {
                final String[] arrstrContent = generatedValues21;
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                // Parsed as float, so entries in this list may be fractional.
                deviceInfo2.stAlarmValue = Float.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.mfStAlarmValue is " + deviceInfo2.stAlarmValue);
                break;
            }
            case 19: {
                final String[] arrstrContent = generatedValues151;
                int nItemCurrentValue = 0;
                for (int itemIndex = 0; itemIndex < arrstrContent.length; itemIndex++) {
                    if (displayValue.equals(arrstrContent[itemIndex])) {
                        nItemCurrentValue = itemIndex;
                        break;
                    }
                }
                deviceInfo2.stMinAlarmValue = Float.valueOf(arrstrContent[nItemCurrentValue]);
                LogUtil.print(TAG, "mUPMTemp.mfStMinAlarmValue is " + deviceInfo2.stMinAlarmValue);
                break;
            }

            default:
                break;
        }

    }

    /**
     * The initial image comes from the bitmap argument, but clicks toggle
     * alarmRepeatTemp.repeatFlags. Both must start out equal for the icon to match the stored
     * flags.
     */
    private void setBitToggleImage(ImageView toggleIcon, int bitmap, int bitIndex) {
        // Tests bit bitIndex of bitmap. For example, bitmap 0b0100 with bitIndex 2 gives 1, so the
        // item shows as selected.
        boolean isActive = (bitmap >> bitIndex) % 2 == 1;
        LogUtil.print(TAG, "bSetBit is " + isActive);
        toggleIcon.setImageResource(isActive ? R.drawable.itemselected : R.drawable.itemunselected);
        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks change the repeat flags only while page 6 is showing. On other pages the
                // icon ignores taps.
                if (currentPage != 6) {
                    return;
                }
                // The shift binds tighter than XOR, so this flips only bit bitIndex. For example,
                // flags 0b0101 with bitIndex 1 become 0b0111.
                alarmRepeatTemp.repeatFlags = alarmRepeatTemp.repeatFlags ^ 1 << bitIndex; // flip
                boolean newActive = (alarmRepeatTemp.repeatFlags >> bitIndex) % 2 == 1;
                ImageView img = (ImageView) v;
                img.setImageResource(newActive ? R.drawable.itemselected : R.drawable.itemunselected);
            }
        });
    }

    /**
     * Fills a wheel and selects strItemCurrent. If it is not in the list, the first item is
     * selected. A null wheel is only logged.
     */
    private void setupWheelView(WheelView mWheelView, String[] arrstrContent, String strItemCurrent) {
        if (null == mWheelView) {
            LogUtil.print(TAG, "Wheel==null");
            return;
        }
        int nItemCount = arrstrContent.length;
        // The adapter must be set before setCurrentItem so the index refers to these items.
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
        // Lists with one or two items do not wrap, so the same entries are not repeated around the
        // wheel.
        if (nItemCount <= 2) {
            mWheelView.setCyclic(false);
        } else {
            mWheelView.setCyclic(true);
        }
        mWheelView.setTextsize(ClingCommonUtil.formatIntegerString(18.f));
        mWheelView.setvalueTextsize(ClingCommonUtil.formatIntegerString(18.f));
        mWheelView.setInterpolator(new AnticipateOvershootInterpolator());
    }


    private void loadClockFace(final HashMap<String, Object> map) {
        // Returns quietly when the response has no "data" map.
        Map<String, Object> data = (Map<String, Object>) map.get("data");
        if (data == null) {
            return;
        }
        // The file URL is read from the "code" key of the nested "data" map. If there is no URL,
        // nothing happens.
        final String url = ClingCommonUtil.getStringValue(data, "code");
        if (url != null) {
            LogUtil.print(TAG, "strClockFaceFileUrl is " + url);
            // Download and transfer run off the UI thread. The callbacks and the catch below must
            // hide the progress view themselves.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showTransferProgress();

                        FileDownloader downloader = new FileDownloader();
                        InputStream fileStream = downloader.openStream(url);
                        if (fileStream == null) {
                            return;
                        }
                        clockFaceData = downloader.readBytes(fileStream);
                        fileStream.close();

                        hideTransferProgress();

                        // A null or empty download is shown as a network failure and nothing is
                        // sent to the device.
                        if (clockFaceData == null || clockFaceData.length <= 0) {
                            showToast(R.string.Text_network_failed);
                            return;
                        }

                        LogUtil.print(TAG, "ClockFace file size: " + clockFaceData.length + ", index: " + clockFaceSlot);

                        // Resets the retry counter so each new clock face transfer gets its own
                        // single retry.
                        firstValue = 0;
                        LogUtil.logStart(TAG);
                        if (communicator.updateClockFace(clockFaceData, clockFaceData.length, clockFaceSlot,
                                new ClockfaceUpdateCallback() {
                                    @Override
                                    public void onDownloadSucceeded() {
                                        LogUtil.print(TAG, "onFileDownloadSucceeded!");
                                        hideTransferProgress();
                                        showToast(R.string.TEXT_UpdateSettingSuccess);
                                        showClockFaceUpdate(false);
                                        // clockFaceSlot picks which device index field records the
                                        // new face. Slot 0 writes clkfaceIndex0 and any other slot
                                        // writes clkfaceIndex1.
                                        if (clockFaceSlot == 0)
                                            AppState.getInstance().getDeviceInfoContext().clkfaceIndex0 = clockFaceIndex;
                                        else
                                            AppState.getInstance().getDeviceInfoContext().clkfaceIndex1 = clockFaceIndex;
                                        // The name fields and images are updated on the UI thread
                                        // because this callback can arrive on another thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // In these regions both shown faces take the new
                                                // name. Elsewhere only the name for the updated slot
                                                // changes.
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
                                        LogUtil.print(TAG, "onFileDownloadFailed: " + errorCode);
                                        hideTransferProgress();
                                        showToast(R.string.TEXT_UpdateSettingFailed);
                                        showClockFaceUpdate(false);
                                    }

                                    @Override
                                    public void onProgress(Object progress) {
                                        // The SDK must report progress as a Double. Any other type
                                        // throws ClassCastException here.
                                        double value = (Double) progress;
                                        showUpdateProgress(value);
                                    }

                                    @Override
                                    public void onBleDisconnected() {
                                        LogUtil.print(TAG, "onFileDownloadBleDisconnected()");
                                        hideTransferProgress();
                                        showToast(R.string.TEXT_UpdateSettingFailed);
                                        showClockFaceUpdate(false);
                                    }

                                    @Override
                                    public void onRetry() {
                                        // retry the transfer once
                                        if (firstValue < 1) {
                                            if (communicator.updateClockFace(clockFaceData, clockFaceData.length, clockFaceSlot,
                                                    this)) {
                                                showClockFaceUpdate(false);
                                                clockFaceChanged = false;
                                            }
                                        }
                                        firstValue++;
                                    }
                                }
                        )) {
                            // true means the device transfer started, so the progress view stays
                            // up until a callback closes it.
                            showClockFaceUpdate(true);
                            clockFaceChanged = true;
                        } else {
                            showClockFaceUpdate(false);
                            clockFaceChanged = false;
                            // The transfer could not be started, so the update view is closed and
                            // the user is told.
                            showToast(R.string.TEXT_WAITING_MESSAGE_NETWORK_TITLE);
                        }

                    } catch (Exception ex) {
                        // Any exception in download or transfer setup hides progress and shows the
                        // error, so the thread never throws out.
                        hideTransferProgress();
                        showError(ex);
                        ex.printStackTrace();
                    }

                }
            }).start();
        }

    }

}
