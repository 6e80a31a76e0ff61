package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Device setting screen made of several pages held in pageLayouts. Each setupXxxPage method
 * configures the navigation bar and binds one page, and every one of them resets currentPosition
 * to 0 first.
 */
public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {
    private static final String TAG;
    private int currentPosition = 0;
    private int currentPage = 0;
    private List<RelativeLayout> pageLayouts = new ArrayList<>();
    private RecyclerView recyclerView;
    private AlertDialog.Builder dialogBuilder = null;
    /**
     * Filled in setupWarnPage with the 100 values ending at the fixed value from
     * ClingCommonUtil.getFixedValue.
     */
    private String[] generatedValues100 = new String[100];
    private String[] generatedValues21 = new String[21];
    private String[] generatedValues151 = new String[151];
    private Handler handler = null;
    private List<ImageView> imageViews = new ArrayList<>();
    private int bpHighValue = 0;
    private int bpLowValue = 0;
    private long lastActionTime = 0L;

    private DeviceConfig devCfg = null;
    private DeviceConfig deviceConfigTemp = null;
    private UserProfile2.PaceConfig alarmRepeatTemp = null;
    private UserProfile2 deviceInfo = null;
    private UserProfile2 deviceInfo2 = null;

    /**
     * Shared save handler. The language page attaches it to its own in-page save text as well.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveSettings();
        }
    };

    private void setupLanguagePage() {
        currentPosition = 0;
        loadDeviceConfig();

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_DeviceLanguagePage_NavTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        // The colour is set twice and the later call wins, so custom brand packages get gray save
        // text instead of white.
        if(ClingCommonUtil.isCustomBrandPackage()){
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
        }
        // Each setup method reads its page from pageLayouts at a fixed index: 13 language, 5
        // normal display, 6 run display, 15 blood pressure, 16 warn. Reordering the list breaks
        // these lookups.
        RelativeLayout languagePageLayout = pageLayouts.get(13);
        TextView btnSave = pageLayouts.get(13).findViewById(R.id.Txtv_DeviceSetting_DeviceLanguagePage_Save);
        ImageView imgLanguageEng = pageLayouts.get(13).findViewById(R.id.Imgv_DeviceSetting_DeviceLanguagePage_Eng);

        imageViews.add(imgLanguageEng);
        ImageView imgLanguageCns = pageLayouts.get(13).findViewById(R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cns);

        imageViews.add(imgLanguageCns);
        ImageView imgLanguageCnt = pageLayouts.get(13).findViewById(R.id.Imgv_DeviceSetting_DeviceLanguagePage_Cnt);

        imageViews.add(imgLanguageCnt);
        // In dual language mode the Cnt row is hidden, so only two choices remain reachable. Its
        // text colour is still set, which has no visible effect while the row is gone.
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
        // When deviceConfigTemp is null the icons keep their previous images, but the click
        // listeners below are still attached.
        if (deviceConfigTemp != null) {
            getResources().getStringArray(R.array.StringArray_Setting_Language);
            // Every icon is reset first, so at most one language shows as selected. A
            // languageIndex outside 0 to 2 leaves all three unselected.
            for (ImageView imgv : imageViews) {
                imgv.setImageResource(R.drawable.itemunselected);
            }
            switch (deviceConfigTemp.languageIndex) {
                case 0: {
                    imgLanguageEng.setImageResource(R.drawable.itemselected);
                    // The default selected drawable is set first and then replaced for custom
                    // brand packages. Either way exactly one image is set on the chosen icon.
                    if(ClingCommonUtil.isCustomBrandPackage()){
                        imgLanguageEng.setImageResource(R.drawable.weide_itemselected);
                    }
                    break;
                }
                case 1: {
                    imgLanguageCns.setImageResource(R.drawable.itemselected);
                    if(ClingCommonUtil.isCustomBrandPackage()){
                        imgLanguageCns.setImageResource(R.drawable.weide_itemselected);
                    }
                    break;
                }
                case 2: {
                    imgLanguageCnt.setImageResource(R.drawable.itemselected);
                    if(ClingCommonUtil.isCustomBrandPackage()){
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
     * Binds the normal display page: each row mirrors one bit of alarmRepeatTemp.page. Row
     * visibility then depends on device series and features, and the extended display rule comes
     * last.
     */
    private void setupNormalDisplayPage() {
        currentPosition = 0;
        loadStatusFlags();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemNormalDisplayTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightEnabled(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // each item is one bit of the page display option
        ImageView imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageStepSelectionIcon);
        // The masks run 1, 2, 4, …, 2048 with 128 left out, so no row on this page reads or shows
        // that bit of page.
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 1);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageDisSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 2);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageCalSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 4);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageActiveTimeSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 8);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageHRSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 16);
        RelativeLayout rlayWeather = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageWeather);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageWeatherSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 32);
        RelativeLayout rlayPM25 = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPagePM25);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPagePM25SelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 64);
        RelativeLayout rlayStartTrail = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageStartTrail);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageStartTrailSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 256);
        RelativeLayout rlayTrainAnalysis = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageTrainAnalysis);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageTrainAnalysisSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 512);
        RelativeLayout rlaySkinTemp = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageSkinTemp);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageSkinTempSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 1024);
        RelativeLayout rlayUV = pageLayouts.get(5).findViewById(R.id.Rlay_DeviceSetting_NormalDisplayPageUV);
        imgPage = pageLayouts.get(5).findViewById(R.id.Imgv_DeviceSetting_NormalDisplayPageUVSelectionIcon);
        bindBitFlagView(imgPage, alarmRepeatTemp.page, 2048);
        //无Trail支持的设备隐藏Trail相关
        if (!GeoUtil.hasTrailSupport()) {
            rlayStartTrail.setVisibility(View.GONE);
        }
        //隐藏天气和PM2.5选项
        if ((GeoUtil.isSeriesA() || GeoUtil.isSeriesB() || GeoUtil.isSeriesC()) && !ClingCommonUtil.isCompactLayout()) {
            rlayWeather.setVisibility(View.GONE);
            rlayPM25.setVisibility(View.GONE);
        }
        else if (GeoUtil.hasTrailSupport() && GeoUtil.hasPm25Sensor()) {
            rlayPM25.setVisibility(View.GONE);
        }
        if (GeoUtil.isSeriesB()) {
            rlayUV.setVisibility(View.GONE);
        }
        // Series C or trail support hides UV too, so the series B check above is only one of two
        // ways UV is hidden.
        if (GeoUtil.isSeriesC() || GeoUtil.hasTrailSupport()) {
            rlaySkinTemp.setVisibility(View.GONE);
            rlayUV.setVisibility(View.GONE);
        }
        //展开显示项
        if(ClingCommonUtil.isExtendedDisplay()) {
            rlayStartTrail.setVisibility(View.VISIBLE);
            rlayTrainAnalysis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the run display page from alarmRepeatTemp.runPage after forcing bit 1 on.
     */
    private void setupRunDisplayPage() {
        currentPosition = 0;
        loadStatusFlags();

        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemRunDisplayTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightEnabled(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        LogUtil.logDebug(TAG, "mUPPaceCfgTemp.mnTrainingDisplayOption is " + alarmRepeatTemp.runPage);
        // the time item is always shown
        int nTempPace = alarmRepeatTemp.runPage;
        // The forced bit is written back into alarmRepeatTemp, not only used for drawing. So the
        // stored run page option carries bit 1 even if the user never touches the time item.
        nTempPace |= 1;
        alarmRepeatTemp.runPage = nTempPace;
        ImageView imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageTimeSelectionIcon);
        // Unlike the normal display page, which passes bit masks (1, 2, 4, …), this page passes
        // ordinal positions 1 to 6 to setBitToggleImage.
        setBitToggleImage(imgPage, alarmRepeatTemp.runPage, 1);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgPaceSelectionIcon);
        setBitToggleImage(imgPage, alarmRepeatTemp.runPage, 2);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgStrideSelectionIcon);
        setBitToggleImage(imgPage, alarmRepeatTemp.runPage, 3);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgRateSelectionIcon);
        setBitToggleImage(imgPage, alarmRepeatTemp.runPage, 4);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageAvgHRSelectionIcon);
        setBitToggleImage(imgPage, alarmRepeatTemp.runPage, 5);
        imgPage = pageLayouts.get(6).findViewById(R.id.Imgv_DeviceSetting_RunDisplayPageCalSelectionIcon);
        setBitToggleImage(imgPage, alarmRepeatTemp.runPage, 6);
    }

    private void setupClockFacePage() {
        currentPosition = 0;
        loadDeviceConfig();

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_ClockFacePage_NavTitle);
        navigationBar.setNavLeftVisible(false);
        navigationBar.setNavRightVisible(false);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // The nav bar changes above are applied before this check. The left and right items are
        // hidden even when no clock face variant is supported and the page is left untouched.
        if (!GeoUtil.hasClockFaceA() && !GeoUtil.hasClockFaceB() && !GeoUtil.hasClockFaceC() && !GeoUtil.hasClockFaceD())
            return;

        // These views are looked up on the activity, not on an entry of pageLayouts as the other
        // pages do.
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
     * Loads the stored blood pressure values and calibration time into the page and attaches the
     * calibration button handler. The values are also kept in bpHighValue, bpLowValue and
     * lastActionTime.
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
        // A stored value of zero or less shows as an empty field rather than "0", so an unset
        // preference gives blank inputs.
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
     * Binds the warn page switches and value fields to deviceInfo2. Switch changes update
     * deviceInfo2 at once, and nothing here saves it. The whole binding is skipped when
     * deviceInfo2 is null.
     */
    private void setupWarnPage() {
        currentPosition = 0;

        navigationBar.setNavTitle(R.string.Text_DeviceSetting_WarnPage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        loadDeviceInfo();
        TextView txtvMaxHrWarnValueHint = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_MaxHrWarnValueHint);
        ClingSwitchButton sbtnMaxHrEnable = pageLayouts.get(16).findViewById(R.id.SBtn_DeviceSetting_WarnPage_MaxHrWarnEnable);
        TextView txtvMaxHrWarnValueNum = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_MaxHrWarnValueNum);
        ClingSwitchButton sbtnStepEnable = pageLayouts.get(16).findViewById(R.id.SBtn_DeviceSetting_WarnPage_10000StepsAlarmEnable);
        TextView txtvStepWarnValueNum = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_10000StepsAlarmValueNum);
        ClingSwitchButton sbtnCalmEnable = pageLayouts.get(16).findViewById(R.id.SBtn_DeviceSetting_WarnPage_CalAlarmEnable);
        TextView txtvCalmValueNum = pageLayouts.get(16).findViewById(R.id.Txtv_DeviceSetting_WarnPage_CalAlarmValueNum);
        if (deviceInfo2 != null) {

            // bit 0x80 enables the max heart rate warning
            boolean isheartalarm = (deviceInfo2.warnFlags & 0x80) > 0 ? true : false;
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
            // Any value below 1, including a negative one, counts as off. The switch listener
            // below writes back only 1 or 0.
            sbtnStepEnable.setSwitchState(deviceInfo2.sedentaryEnabled < 1 ? false : true);
            if (deviceInfo2.sedentaryEnabled < 1) {
                txtvStepWarnValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                txtvStepWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                txtvStepWarnValueNum.setEnabled(false);
            } else {
                txtvStepWarnValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                txtvStepWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                txtvStepWarnValueNum.setEnabled(true);
            }
            sbtnCalmEnable.setSwitchState(deviceInfo2.calmEnabled < 1 ? false : true);
            if (deviceInfo2.calmEnabled < 1) {
                txtvCalmValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                txtvCalmValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                txtvCalmValueNum.setEnabled(false);
            } else {
                txtvCalmValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                txtvCalmValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                txtvCalmValueNum.setEnabled(true);
            }
            // The hint shows the same fixed value that becomes the top entry of
            // generatedValues100.
            int fixedValue = ClingCommonUtil.getFixedValue(AppState.getInstance().getCachedUserInfo().age, AppState.getInstance().getCachedUserInfo().gender, 100);
            txtvMaxHrWarnValueHint.setText(getResources().getText(R.string.Text_DeviceSetting_WarnPage_MaxHrWarnValueHintPrefix).toString() + " " + fixedValue);
            // Fills the picker values in ascending order and ends at fixedValue itself. For
            // example, fixedValue 180 gives index 0 "81" and index 99 "180". The array is only
            // refilled when deviceInfo2 is non-null, so otherwise it keeps whatever it held
            // before.
            for (int i = 99; i >= 0; i--) {
                generatedValues100[i] = String.valueOf(fixedValue - 99 + i);
            }

            txtvMaxHrWarnValueNum.setText(String.valueOf(deviceInfo2.maxHrWarnValue));
            txtvStepWarnValueNum.setText(String.valueOf(deviceInfo.sedentaryValue));
            txtvCalmValueNum.setText(String.valueOf(deviceInfo.calmValue));
            sbtnMaxHrEnable.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {

                @Override
                public void onSwitchChanged(ClingSwitchButton button, boolean state_current) {
                    if (state_current) {
                        // Sets only bit 0x80 and keeps the other warnFlags bits. The value field
                        // is enabled to match the switch.
                        deviceInfo2.warnFlags |= 0x80;
                        txtvMaxHrWarnValueNum.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                        txtvMaxHrWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));
                        txtvMaxHrWarnValueNum.setEnabled(true);
                    } else {
                        // Clears only bit 0x80, so the other warnFlags bits stay as they were. The
                        // set branch above likewise only adds that one bit.
                        deviceInfo2.warnFlags &= ~0x80;
                        txtvMaxHrWarnValueNum.setTextColor(getResources().getColor(R.color.black_overlay));
                        txtvMaxHrWarnValueNum.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
                        txtvMaxHrWarnValueNum.setEnabled(false);
                    }
                }
            });
            sbtnStepEnable.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                @Override
                public void onSwitchChanged(ClingSwitchButton button, boolean state_current) {
                    // The field is stored as 1 or 0 to match the "< 1 means off" reading used when
                    // the page is bound.
                    deviceInfo2.sedentaryEnabled = state_current ? 1 : 0;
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
                    deviceInfo2.calmEnabled = state_current ? 1 : 0;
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
            // All three value fields share one click handler, which has to tell them apart by the
            // view it receives.
            txtvMaxHrWarnValueNum.setOnClickListener(settingValueClickListener);
            txtvStepWarnValueNum.setOnClickListener(settingValueClickListener);
            txtvCalmValueNum.setOnClickListener(settingValueClickListener);
        }
    }

}
