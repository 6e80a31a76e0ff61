package com.tortavia.cling.menu.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.homepage.ReminderMainV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {

  private static final String TAG = DeviceSettingViewPagerActivity.class.getSimpleName();

  /**
   * Index of the settings page on screen; 0 is the main page and sub-pages use the numbers
   * assigned in the main page's click handler.
   */
  private int currentPage = 0;
  private int currentPosition = 0;
  private int clockFaceStyle = 1;
  private int maxItems = 10;

  private List<RelativeLayout> pageLayouts = new ArrayList<>();

  private DeviceConfig devCfg = null;

  private DeviceConfig deviceConfigTemp = null;

  private UserProfile2.PaceConfig featureInfo = null;

  private UserProfile2.PaceConfig alarmRepeatTemp = null;

  private UserProfile2 deviceInfo = null;
  private UserProfile2 deviceInfo2 = null;

  /**
   * Builds the main settings page (page 0): picks the cloud or standard layout, hides rows the
   * build or band model does not support, and wires each row to its sub-page or activity.
   * loadStatusFlags() must run before the band-model checks below, because the GoGps branches read
   * alarmRepeatTemp.page.
   */
  private void setupMainPage() {
    // nav bar
    navigationBar.setNavTitle(R.string.Text_DeviceSetting_MainPage_NavTitle);
    // The cloud title replaces the generic one just set, so only cloud builds show the cloud
    // title.
    if (ClingCommonUtil.isCloudVersion()) {
      navigationBar.setNavTitle(R.string.Text_DeviceSetting_CloudMainPage_NavTitle);
    }
    navigationBar.setLeftButtonVisible(true);
    navigationBar.setRightButtonVisible(false);
    navigationBar.setRightTextVisible(false);

    // Every findViewById below reads from pageLayouts at this index, so it must stay 0 to find the
    // main page's views.
    currentPosition = 0;

    // status flags initialize
    loadStatusFlags();

    ScrollView scrollCling =
        (ScrollView)
            pageLayouts.get(currentPosition).findViewById(R.id.Scrv_DeviceSetting_MainPage_Cling);

    ConstraintLayout clayCloud =
        (ConstraintLayout)
            pageLayouts.get(currentPosition).findViewById(R.id.Clay_DeviceSetting_MainPage_Cloud);

    // Exactly one of the two containers is visible; rows inside the hidden one are still wired
    // below but cannot be tapped.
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

    // Hidden in every build, although its click is still mapped to page 18 below.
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

    // This is an else-if chain, so only the first matching condition applies. Build-type checks
    // come first, so a minimal, no-VOC or no-display build never gets the per-band tweaks below.
    // Reordering the checks changes which rows a band shows.
    if (ClingCommonUtil.isMinimalSettingsVersion()) {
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
    } else if (ClingCommonUtil.isNoVocVersion()) {
      rlayItemAlcohol.setVisibility(View.GONE);
      txtvTitleAlcohol.setVisibility(View.GONE);
    } else if (ClingCommonUtil.isNoVocSensorVersion()) {
      txtvTitleAlcohol.setVisibility(View.GONE);
      rlayItemAlcohol.setVisibility(View.GONE);
    } else if (ClingCommonUtil.isNoDisplaySettingsVersion()) {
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
      // The clock face and BP switch rows are made visible here, and only in the GoGps, GoGpsWarn
      // and skin-temp-warn branches.
      rlayItemClockFace.setVisibility(View.VISIBLE);
      rlayItemBpSwitch.setVisibility(View.VISIBLE);

      // blood pressure item follows the BP bit of the status flags
      boolean bpFlag = (alarmRepeatTemp.page & 0x1000) > 0;
      // The blood pressure row is shown only when page & 0x1000 is nonzero, and the switch state
      // matches it. This reflects the flags as loaded; toggling the switch later goes through
      // switchChangeListener, not this block.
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
      // GoGps bands keep the launch row but label it with the GoGps title.
      txtvTitleDeviceLaunch.setText(
          getResources()
              .getString(R.string.Txtv_DeviceSetting_MainPage_ItemDeviceLaunchTitle_GOGPS));
    } else if (GeoUtil.isGoGpsWarnDevice()) {
      rlayItemClockFace.setVisibility(View.VISIBLE);
      rlayItemBpSwitch.setVisibility(View.VISIBLE);

      // blood pressure item follows the BP bit of the status flags
      boolean bpFlag = (alarmRepeatTemp.page & 0x1000) > 0;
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
      rlayItemKcalWarn.setVisibility(View.VISIBLE);
      txtvTitleKcalWarn.setVisibility(View.VISIBLE);
    } else if (GeoUtil.isSkinTempWarnDevice()
        || GeoUtil.isSkinTempWarnLiteDevice()
        || GeoUtil.isSkinTempWarnMiniDevice()) {
      // Shows skin temperature and its warning row instead of heart rate and blood pressure. The
      // warn section label is shown for the skin temp warning row, while the kcal warning row
      // stays hidden.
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
      // The Lite and Mini variants also drop launch and clock face. This overrides the VISIBLE set
      // on the clock face a few lines above.
      if (GeoUtil.isSkinTempWarnLiteDevice() || GeoUtil.isSkinTempWarnMiniDevice()) {
        rlayItemDeviceLaunch.setVisibility(View.GONE);
        rlayItemClockFace.setVisibility(View.GONE);
      }
    }

    // One handler serves all rows that open a sub-page inside this activity. Each row id maps to a
    // fixed page number. Standard and cloud rows for the same setting share a page, for example
    // both launch rows go to page 2. Rows that open other activities get their own listeners
    // below.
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

              // An unmapped id returns to the main page and slides from the page that was showing.
              default:
                prevPage = currentPage;
                currentPage = 0;
                break;
            }

            // The slide uses the old and new page numbers before the new page's content is set up.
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

    // The switch gets a change listener rather than the page handler, so toggling it never
    // navigates.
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
            openActivity(SettingSmartNotificationActivity.class);
          }
        });

    rlayItemSettingDeviceInfo.setOnClickListener(onClickListener);

    rlayItemSettingDeviceManual.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens the manual in whatever app handles ACTION_VIEW for this URI.
            Uri uri = Uri.parse("https://www.vendor.example/manual/watch_user_manual.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          }
        });

    rlayItemSettingAdvSetting.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openActivity(SettingAdvanceActivity.class);
          }
        });

    // Opens the same activity as the advanced setting row, but adds an advsettingitem extra of 7.
    // The plain advanced row passes no bundle.
    rlayItemSettingDeviceTimeUnit.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("advsettingitem", 7);
            openActivity(SettingAdvanceActivity.class, bundle);
          }
        });

    // Same as the time unit row, but with an advsettingitem extra of 2.
    rlayItemSettingDeviceStride.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("advsettingitem", 2);
            openActivity(SettingAdvanceActivity.class, bundle);
          }
        });

    rlayItemSettingReminder.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openActivity(ReminderMainV2Activity.class);
          }
        });
  }

  /**
   * Keeps the cached device config in devCfg and its copy() result in deviceConfigTemp. If copy()
   * throws, the exception is only printed and deviceConfigTemp keeps its previous value, which is
   * null on first load.
   */
  private void loadDeviceConfig() {
    // Throws if getCachedUserInfo() returns null, because the field is read directly. This line is
    // outside the try.
    devCfg = AppState.getInstance().getCachedUserInfo().deviceConfig;

    try {
      deviceConfigTemp = devCfg.copy();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same pattern as loadDeviceConfig for the pace config. If copy() throws, alarmRepeatTemp keeps
   * its previous value and the GoGps branches of setupMainPage read that value.
   */
  private void loadStatusFlags() {
    featureInfo = AppState.getInstance().getCachedUserInfo().paceConfig;

    try {
      alarmRepeatTemp = featureInfo.copy();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the cached user info itself in deviceInfo and its copy() result in deviceInfo2. A failed
   * copy() leaves deviceInfo2 unchanged.
   */
  private void loadDeviceInfo() {
    deviceInfo = AppState.getInstance().getCachedUserInfo();
    try {
      deviceInfo2 = deviceInfo.copy();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
