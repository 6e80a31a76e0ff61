/*
 * Shows the wearable's settings from the cached user profile and lets the user change them,
 * sending each change to the server as a profile edit. onCreate binds every row, fills it through
 * refreshDeviceSettingViews and then attaches listeners. Switches write straight into
 * editProfile.deviceConfig. Value rows open one shared wheel popup, and its OK handler uses
 * pickerMode to decide which field to parse and store. saveProfileEdit posts editProfile's device
 * config; on a 200 status responseListener makes editProfile the secondary user info and reloads
 * the profile, and when the reload answers the comm service is told to set up the device and the
 * rows are redrawn.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two profile references: currentProfile, re-read on each refresh and used for display, and
 * editProfile, whose deviceConfig the handlers mutate and saveProfileEdit serializes. The wheel
 * popup, its WheelView and pickerMode are shared by all value rows. A row's click handler must
 * therefore set pickerMode and call setupWheel before showing the popup, because the OK handler
 * reads both.
 */
@Deprecated
public class SettingDeviceSettingActivity extends ClingBleBaseActivity {

  private final String tag = "SettingDeviceSettingActivity";
  /**
   * Picker identifiers. Each value row's click handler stores one of these in pickerMode, and the
   * OK button's switch uses it to pick which text row to update and which deviceConfig field to
   * parse into. The values must stay distinct because they are switch case labels.
   */
  public static final int ItemNumHoldInterval = 0;
  public static final int ItemNumNormalAutoOffTime = 1;
  public static final int ItemNumHRAutoOffTime = 2;
  public static final int ItemNumHeartMeasureIntervalDay = 3;
  public static final int ItemNumHeartMeasureIntervalNight = 4;
  public static final int ItemNumSkinMeasureIntervalDay = 5;
  public static final int ItemNumSkinMeasureIntervalNight = 6;
  public static final int ItemNumLongtimeSitInterval = 7;
  public static final int ItemNumLongtimeSitStart = 8;
  public static final int ItemNumLongtimeSitEnd = 9;
  public static final int ItemNumSleepDetectSensitivity = 10;
  public static final int ItemNumStepDetectSensitivity = 11;
  public static final int ItemNumVocSampleRateSensitivity = 12;
  public static final int ItemNumAlcoholSensitivity=13;
  public static final int ItemNumDeviceLanguage=14;
  /**
   * Static, so it is shared by every instance of this activity. It holds the identifier of the row
   * whose wheel popup was opened most recently and is read when OK is pressed.
   */
  private static int pickerMode;
  
  /**
   * Both are read from the AppState singleton when the activity object is constructed.
   * currentProfile is replaced on every refresh. editProfile keeps the reference taken here, and
   * after a successful edit this same object is handed back to AppState as the secondary user
   * info.
   */
  private UserProfile2 currentProfile = AppState.getInstance().getCachedUserInfo();
  private UserProfile2 editProfile = AppState.getInstance().getSecondaryUserInfo();

  private Switch flipWristSwitch = null;
  private Switch pressHoldSwitch = null;
  private TextView holdIntervalText = null;
  private Switch multiTapSwitch = null;
  private TextView normalAutoOffText = null;
  private TextView heartRateAutoOffText = null;
  private Switch shakeWristSwitch = null;
  private Switch secondMultiTapSwitch = null;
  private TextView heartRateDayText = null;
  private TextView heartRateNightText = null;
  private TextView skinTempDayText = null;
  private TextView skinTempNightText = null;
  private Switch idleAlertSwitch = null;
  private TextView inactiveTimeText = null;
  private TextView idleStartText = null;
  private TextView idleEndText = null;
  private TextView sleepSensitivityText = null;
  private TextView stepSensitivityText = null;
  private View vocSampleRateLayout=null;
  private TextView vocSampleRateText = null;
  private View alcoholSensitivityLayout = null;
  private TextView alcoholSensitivityText = null;
  private RelativeLayout deviceLanguageLayout = null;
  private TextView deviceLanguageText = null;
  private TextView restoreDefaultText = null;

  private Button cancelButton = null;
  private Button okButton = null;
  private Button defaultCancelButton = null;

  private Button defaultOkButton = null;
  LayoutInflater layoutInflater = null;

  /**
   * Both layouts are inflated once in onCreate. The wheel view is reused for every value row,
   * while the defaults view is wrapped in a new PopupWindow on each restore-default click.
   */
  private View wheelPopupView = null;
  private View defaultPopupView = null;

  private PopupWindow wheelPopup = null;
  private PopupWindow defaultPopup = null;

  /**
   * Assigned by setupWheel each time a picker opens and read by the OK handler, so it refers to
   * the wheel of the popup prepared last.
   */
  private WheelView wheelView = null;

  private boolean wheelReady = false;

  @Override
  protected void goBack() {
    super.goBack();
  }

  @Override
  protected void findNavigationBar() {
     navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_SettingDeviceSetting_navigationbarview);
  }

  @Override
  protected void onReady() {}

  @Override
  protected void onNetworkReady() {}

  @Override
  protected void onCommServiceReady() {}

  private WheelView findWheelView(View view, int id) {
    // Returns null when the view has no child with this id; setupWheel checks for that and returns
    // without preparing the wheel.
    return (WheelView) view.findViewById(id);
  }

  /**
   * Dispatches on the request URL prefix: a profile edit reply, a profile get reply, or anything
   * else, which is only logged. Only the String overload of onResponse does work; the other
   * callbacks return false or do nothing.
   */
  ResponseListener responseListener =
      new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object responseObject) {}

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
          return false;
        }

        @Override
        public void onResponse(UploadRequest request, String response) {

          LogUtil.debug("SettingDeviceSettingActivity", "onResponse():" + request);
          // Edit reply: the body must parse as JSON with a status_code that reads as "200".
          // getString also turns a numeric code into its string form, so both 200 and "200" match;
          // a body that fails to parse ends in the empty catch with no change.
          if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {

            LogUtil.debug("SettingDeviceSettingActivity", "setuserResponse" + response);
            try {
              JSONObject jsonObject = new JSONObject(response);
              LogUtil.debug("SettingDeviceSettingActivity", jsonObject.getString("status_code"));
              if (jsonObject.getString("status_code").equals("200")) {
                // AppState takes editProfile as its secondary user info only on success. A failed
                // or unparsable reply leaves AppState as it was, while editProfile still holds the
                // edited values.
                AppState.getInstance().setSecondaryUserInfo(editProfile);
                // Passes this same listener, so a reply routed to it with the get URL prefix is
                // handled by the next branch.
                loadUserProfile(responseListener);
              }
            } catch (JSONException e) {
            }

          } else if (request.url.startsWith(
              ClingNetWorkService.mServerBaseUrl + "user/profile/get?")) {
            // Without a comm service the device step is skipped, but the rows are still redrawn
            // below.
            if (communicatorService != null) {
              LogUtil.debug("SettingDeviceSettingActivity", "getuserprofile result is " + response.toString());
              communicatorService.setDeviceCfgCtx(false);
              communicatorService.setupDeviceDirectly();
            }
            // runOnUiThread runs the refresh at once when already on the main thread and otherwise
            // posts it there. This keeps the view updates in refreshDeviceSettingViews on the main
            // thread, whichever thread delivered this callback.
            runOnUiThread(
              new Runnable() {     
                @Override
                public void run() {
                  refreshDeviceSettingViews();
                }
              }
              );
          } else {
            LogUtil.debug("SettingDeviceSettingActivity", "getuserResponse" + response);
          }
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
          return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object responseObject) {}
      };

  /**
   * Prepares the shared wheel for one row. It sets the entries, moves to the entry whose text
   * equals lastsetValue, and sets cyclic mode, text sizes and the interpolator. Callers pass the
   * row's current text, which matches an entry only when it has the same form, such as a number, a
   * space and the unit for interval rows, or "8:00" for idle hour rows.
   */
  private void setupWheel(
      final View view, final int id, final String[] strContents, String lastsetValue) {
    wheelView = findWheelView(view, id);
    int ItemCount = strContents.length;
    LogUtil.debug("SettingDeviceSettingActivity", "lastsetValue is " + lastsetValue);
    if (wheelView == null) {
      LogUtil.debug("initwheel", "wheel is null, id=" + id);
      return;
    }

    // A new adapter on each open replaces the entries of whichever row used the wheel before.
    wheelView.setAdapter(new ArrayWheelAdapter(strContents));
    LogUtil.debug("SettingDeviceSettingActivity", "ItemCount is " + ItemCount);
    // Exact string match. With no match the wheel starts on index 0; with duplicate texts the
    // first equal entry wins. Example: entries {"1:00","8:00","20:00"} with lastsetValue "8:00"
    // select index 1, while "9:00" leaves index 0.
    int itemCurrent = 0;
    for (int i = 0; i < strContents.length; i++) {
      if (strContents[i].equals(lastsetValue)) {
        itemCurrent = i;
        LogUtil.debug("SettingDeviceSettingActivity", "itemCurrent is " + itemCurrent);
        LogUtil.debug("SettingDeviceSettingActivity", "strContents[i] is " + strContents[i]);
        break;
      }
    }
    wheelView.setCurrentItem(itemCurrent);

    // Lists of one or two entries do not wrap, so the wheel cannot scroll from the last entry back
    // to the first. Three or more entries wrap around.
    if (ItemCount <= 2) {
      wheelView.setCyclic(false);
    } else {
      wheelView.setCyclic(true);
    }
    // Both sizes pass through ClingCommonUtil.scaleTextSize; the selected value is drawn at 28 and
    // the other entries at 24 before scaling.
    wheelView.setTextsize(ClingCommonUtil.scaleTextSize(24f));
    wheelView.setvalueTextsize(ClingCommonUtil.scaleTextSize(28f));
    wheelView.setInterpolator(new AnticipateOvershootInterpolator());
  }

  /**
   * Redraws every row from the cached user profile's deviceConfig, not from editProfile; if that
   * config is null nothing is touched. onCreate calls it once before any listener is attached, and
   * the profile-get reply calls it later. On those later calls, a switch whose state changes fires
   * its listener, which writes editProfile and calls saveProfileEdit.
   */
  private void refreshDeviceSettingViews() {
    currentProfile = AppState.getInstance().getCachedUserInfo();
    DeviceConfig devcfg = currentProfile.deviceConfig;
    if (devcfg != null) {
      LogUtil.debug("SettingDeviceSettingActivity", "devcfg.bActFlipWristEn is " + devcfg.bActFlipWristEn);
      // Flags are stored as ints, and any non-zero value shows as checked. The switch listeners
      // write back only 1 or 0.
      flipWristSwitch.setChecked((devcfg.bActFlipWristEn != 0));
      pressHoldSwitch.setChecked((devcfg.bActPressHoldEn != 0));
      // Numeric rows are drawn as the value, one space and the unit. The OK handler strips exactly
      // that space and unit, so the two formats must stay in step; a hold interval of 1 shows "1 "
      // followed by the second unit.
      holdIntervalText.setText(
          devcfg.nActHoldInterval + " " + getString(R.string.Text_Unit_DeviceSetting_Second));
      multiTapSwitch.setChecked((devcfg.bActTapEn != 0));
      normalAutoOffText.setText(devcfg.nScreenOffNormal + " " + getString(R.string.Text_Unit_DeviceSetting_Second));
      heartRateAutoOffText.setText(
          devcfg.nScreenOffHR + " " + getString(R.string.Text_Unit_DeviceSetting_Second));
      shakeWristSwitch.setChecked((devcfg.bNavShakeWrist != 0));
      secondMultiTapSwitch.setChecked((devcfg.bNavTapEn != 0));
      heartRateDayText.setText(
          devcfg.hrDayInterval + " " + getString(R.string.Text_Unit_DeviceSetting_Minute));
      heartRateNightText.setText(
          devcfg.hrNightInterval + " " + getString(R.string.Text_Unit_DeviceSetting_Minute));
      skinTempDayText.setText(devcfg.tempDayInterval + " " + getString(R.string.Text_Unit_DeviceSetting_Minute));
      skinTempNightText.setText(
          devcfg.tempNightInterval + " " + getString(R.string.Text_Unit_DeviceSetting_Minute));
      idleAlertSwitch.setChecked((devcfg.bIdleAlertEn != 0));
      // With the idle alert off, the three idle rows are greyed, disabled and given the disabled
      // oval. The other branch only restores black text and leaves enabled state and background as
      // they are; the idle switch listener sets those back.
      if (devcfg.bIdleAlertEn == 0) {
        inactiveTimeText.setTextColor(getResources().getColor(R.color.gainsboro));
        inactiveTimeText.setEnabled(false);
        inactiveTimeText.setBackground(
            getResources().getDrawable(R.drawable.textview_shape_oval_disable));
        idleStartText.setTextColor(getResources().getColor(R.color.gainsboro));
        idleStartText.setEnabled(false);
        idleStartText.setBackground(
            getResources().getDrawable(R.drawable.textview_shape_oval_disable));
        idleEndText.setTextColor(getResources().getColor(R.color.gainsboro));
        idleEndText.setEnabled(false);
        idleEndText.setBackground(
            getResources().getDrawable(R.drawable.textview_shape_oval_disable));
      } else {

        inactiveTimeText.setTextColor(getResources().getColor(R.color.black));
        idleStartText.setTextColor(getResources().getColor(R.color.black));
        idleEndText.setTextColor(getResources().getColor(R.color.black));
      }
      inactiveTimeText.setText(
          devcfg.idleAlertInterval + " " + getString(R.string.Text_Unit_DeviceSetting_Minute));
      // Hours are shown as "H:00" with no zero padding, so 8 becomes "8:00". The OK handler parses
      // them back by dropping the last three characters.
      idleStartText.setText(devcfg.idleAlertHourStart + ":" + "00");
      idleEndText.setText(devcfg.idleAlertHourEnd + ":" + "00");

      String[] sleepSensitivityLevel =
          getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity);
      // The stored level is used directly as an index into the sleep levels array, so it has to be
      // a valid index. The OK handler stores only 0, 1 or 2.
      String sleepSensitivityCurrent = sleepSensitivityLevel[devcfg.nSleepSensitivity];
      sleepSensitivityText.setText(sleepSensitivityCurrent);
      
      
      // Step levels outside 0..2 are replaced by 0 in the cached profile's config before indexing.
      // The row shows the first entry and the cached value itself is corrected; a stored 5 is
      // shown and kept as level 0.
      if (devcfg.nStepSensitivity > 2 || devcfg.nStepSensitivity < 0) {
        devcfg.nStepSensitivity = 0;
      }

      String[] stepSensitivityLevel =
          getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
      String stepSensitivityCurrent = stepSensitivityLevel[devcfg.nStepSensitivity];
      stepSensitivityText.setText(stepSensitivityCurrent);
      
      // These two layouts are looked up again on every refresh and shown only when
      // GeoUtil.supportsVocAlcohol() is true. Their text views and click listeners are bound only
      // inside that branch, so vocSampleRateText and alcoholSensitivityText keep their initial
      // null otherwise.
      vocSampleRateLayout=findViewById(R.id.Rlay_SettingDeviceSetting_VocSampleRate);
      alcoholSensitivityLayout=findViewById(R.id.Rlay_SettingDeviceSetting_AlcoholSensitivity);
      
      if(GeoUtil.supportsVocAlcohol()){
        vocSampleRateLayout.setVisibility(View.VISIBLE);
        alcoholSensitivityLayout.setVisibility(View.VISIBLE);

        vocSampleRateText = (TextView) findViewById(R.id.Text_SettingDeviceSetting_VocSampleRateNum);
        String[] vocSampleRateLevel =
            getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_VocSampleRate);
        String vocSampleRateCurrent;
        // out-of-range values are shown as the last entry
        if(devcfg.vocSampleRate < 0 || devcfg.vocSampleRate > 2){
          // Values 0 to 2 index the array directly. The -1 that the OK handler stores for the last
          // entry takes this branch, and so does any other out-of-range value. With four entries,
          // -1 shows entry 3, and picking entry 3 stores -1 again, so the round trip holds.
          vocSampleRateCurrent = vocSampleRateLevel[vocSampleRateLevel.length -1];
        }else{
          vocSampleRateCurrent = vocSampleRateLevel[devcfg.vocSampleRate];
        }
        vocSampleRateText.setText(vocSampleRateCurrent);
        // The listener is set again on each refresh, and setOnClickListener replaces the previous
        // one, so one handler stays active.
        vocSampleRateText.setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                pickerMode = ItemNumVocSampleRateSensitivity;

                String[] strContents =
                    getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_VocSampleRate);
                LogUtil.debug("SettingDeviceSettingActivity", "Voc Sample Rate is " + strContents.length);
                // The wheel opens on the entry matching the row text, which refresh set from the
                // same string array.
                String lastsetValue = vocSampleRateText.getText().toString();

                setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

                wheelPopup.setOutsideTouchable(false);
                wheelPopup.showAtLocation(vocSampleRateText, Gravity.CENTER, 0, 0);
              }
            });
        
        alcoholSensitivityText = (TextView) findViewById(R.id.Text_SettingDeviceSetting_AlcoholSensitivityNum);
        final String[] alcoholSensitivityLevel =
            getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity);
        String alcoholSensitivityCurrent;
        // Unlike the VOC rate, an out-of-range alcohol level is written back into the cached
        // config as the last index before it is used. With five entries, a stored 7 or -1 becomes
        // 4.
        if(devcfg.alcoholSensitivity < 0 || devcfg.alcoholSensitivity >= alcoholSensitivityLevel.length){
          devcfg.alcoholSensitivity =alcoholSensitivityLevel.length -1;
        }
        alcoholSensitivityCurrent = alcoholSensitivityLevel[devcfg.alcoholSensitivity];
        alcoholSensitivityText.setText(alcoholSensitivityCurrent);
        // The click handler captures the alcoholSensitivityLevel array loaded in this refresh and
        // passes it to setupWheel, without reading the resource again.
        alcoholSensitivityText.setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                pickerMode = ItemNumAlcoholSensitivity;

                String lastsetValue = alcoholSensitivityText.getText().toString();

                setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, alcoholSensitivityLevel, lastsetValue);

                wheelPopup.setOutsideTouchable(false);
                wheelPopup.showAtLocation(alcoholSensitivityText, Gravity.CENTER, 0, 0);
              }
            });

        
      }else{
        vocSampleRateLayout.setVisibility(View.GONE);
        alcoholSensitivityLayout.setVisibility(View.GONE);
      }
      
      
      
      // Language types 0, 1 and 2 select the matching entry of the language array, and any other
      // value leaves the row's text as it was. The row is filled even when the language layout is
      // hidden.
      String[] languageType=getResources().getStringArray(R.array.StringArray_Setting_Language);
      switch (devcfg.languageType) {
        case 0:
          deviceLanguageText.setText(languageType[0]);
          break;

        case 1:
          deviceLanguageText.setText(languageType[1]);
          break;

        case 2:
          deviceLanguageText.setText(languageType[2]);
          break;
      }
      
    }
  }

  /**
   * Serializes editProfile's deviceConfig through toEditParams and posts the whole set as a
   * profile update. The switch listeners, the wheel OK handler and the restore-default OK all call
   * this. The reply goes to responseListener, which acts on a 200 status.
   */
  private void saveProfileEdit() {
    Map args = editProfile.deviceConfig.toEditParams();
    LogUtil.debug("SettingDeviceSettingActivity", "edit user profile: " + args);
    networkRequester.updateUserProfile(args, responseListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    needNetworkService = true;

    // Uses navigationBar right after super.onCreate, so findNavigationBar must already have
    // assigned it by this point.
    navigationBar.setNavTitle(R.string.Text_SettingDeviceSetting_Navigationbar);

    LogUtil.trace("SettingDeviceSettingActivity");

    // Screen density converts the popup sizes below from dp to pixels. For example, 300 by 250 dp
    // at density 2.0 gives a popup 600 pixels high and 500 wide.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    final float density = dm.density;
    LogUtil.debug("SettingDeviceSettingActivity", "Density is " + density);

    flipWristSwitch = (Switch) findViewById(R.id.Switch_SettingDeviceSetting__FlipWrist);
    pressHoldSwitch = (Switch) findViewById(R.id.Switch_SettingDeviceSetting__PressHold);
    holdIntervalText = (TextView) findViewById(R.id.Text_SettingDeviceSetting_HoldIntervalNum);
    multiTapSwitch =
        (Switch) findViewById(R.id.Switch_SettingDeviceSetting__MultiTappingScreen01);
    normalAutoOffText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_NormalAutoOffNum);
    heartRateAutoOffText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_HeartRateAutoOffNum);
    shakeWristSwitch =
        (Switch) findViewById(R.id.Switch_SettingDeviceSetting__ShakeWrist);
    secondMultiTapSwitch =
        (Switch) findViewById(R.id.Switch_SettingDeviceSetting__MultiTappingScreen02);
    heartRateDayText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_HeartRateMeasureIntervalDayNum);
    heartRateNightText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_HeartRateMeasureIntervalNightNum);
    skinTempDayText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_SkinTempMeasureIntervalDayNum);
    skinTempNightText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_SkinTempMeasureIntervalNightNum);
    idleAlertSwitch =
        (Switch) findViewById(R.id.Switch_SettingDeviceSetting__EnableIdleAlert);
    inactiveTimeText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_InactiveTimeNum);
    idleStartText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_StarttimeNum);
    idleEndText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_EndtimeNum);
    sleepSensitivityText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_SleepDetecSensitivityNum);
    stepSensitivityText =
        (TextView) findViewById(R.id.Text_SettingDeviceSetting_StepDetecSensitivityNum);

    // The language row is hidden where GeoUtil.supportsDeviceLanguage() is false, but its text
    // view is still bound here and filled by refresh.
    deviceLanguageLayout=(RelativeLayout)findViewById(R.id.Rlay_SettingDeviceSetting_DeviceLanguageSetting);
    deviceLanguageText=(TextView)findViewById(R.id.Txtv_SettingDeviceSetting_DeviceLanguageNum);
    
    if(GeoUtil.supportsDeviceLanguage()){
      deviceLanguageLayout.setVisibility(View.VISIBLE);
    }else{
      deviceLanguageLayout.setVisibility(View.GONE);
    }
    
    restoreDefaultText = (TextView) findViewById(R.id.Text_SettingDeviceSetting_RestoreDefault);
    // Runs before any listener is attached, so the setChecked calls inside the refresh do not
    // trigger saves at this point.
    refreshDeviceSettingViews();

    layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    wheelPopupView = layoutInflater.inflate(R.layout.popwindow_settingdevicesetting, null);
    defaultPopupView = layoutInflater.inflate(R.layout.popwindow_settingdevicesettingdefault, null);

    // One focusable popup serves every value row; only the wheel's entries and position change
    // between rows.
    wheelPopup = new PopupWindow(wheelPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    wheelPopup.setHeight((int) (300 * density));
    wheelPopup.setWidth((int) (250 * density));

    // Each switch listener reads isChecked, maps it to 1 or 0 in editProfile's deviceConfig, and
    // sends the whole config through saveProfileEdit. It fires on user taps and on programmatic
    // setChecked calls that change the state, such as those in refresh and the restore-default
    // handler.
    flipWristSwitch.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editProfile.deviceConfig.bActFlipWristEn = flipWristSwitch.isChecked() ? 1 : 0;
            saveProfileEdit();
          }
        });

    pressHoldSwitch.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editProfile.deviceConfig.bActPressHoldEn = pressHoldSwitch.isChecked() ? 1 : 0;
            saveProfileEdit();
          }
        });

    // Pattern shared by the value-row handlers below: set pickerMode, load the row's string array,
    // pass the row's current text so the wheel opens on it, then show the popup centred. The wheel
    // must be prepared before showAtLocation so the popup opens on this row's list, and pickerMode
    // must be set first so OK writes the right field.
    holdIntervalText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumHoldInterval;

            String[] strContents =
                getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_HoldInterval);
            LogUtil.debug("SettingDeviceSettingActivity", "Length is " + strContents.length);
            String lastsetValue = holdIntervalText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(holdIntervalText, Gravity.CENTER, 0, 0);
          }
        });

    // Same 1-or-0 mapping as the other switches, written as an if/else. The log shows the value
    // that saveProfileEdit then sends.
    multiTapSwitch.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (multiTapSwitch.isChecked()) {
              editProfile.deviceConfig.bActTapEn = 1;
            } else {
              editProfile.deviceConfig.bActTapEn = 0;
            }
            LogUtil.debug("SettingDeviceSettingActivity", "bActTapEn is " + editProfile.deviceConfig.bActTapEn);
            saveProfileEdit();
          }
        });

    // Screen auto-off uses the second unit, and its OK case strips that unit, so this array's
    // entries must end in a space and that unit.
    normalAutoOffText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumNormalAutoOffTime;

            String[] strContents =
                getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_NormalAutoOfftime);
            LogUtil.debug("SettingDeviceSettingActivity", "Length is " + strContents.length);
            String lastsetValue = normalAutoOffText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(normalAutoOffText, Gravity.CENTER, 0, 0);
          }
        });

    // Heart-rate auto-off also uses the second unit, parsed the same way as the normal auto-off
    // row.
    heartRateAutoOffText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumHRAutoOffTime;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_HeartRateAutoOfftime);
            LogUtil.debug(
                "SettingDeviceSettingActivity", "HeartRateLength is " + strContents.length);
            String lastsetValue = heartRateAutoOffText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(heartRateAutoOffText, Gravity.CENTER, 0, 0);
          }
        });

    // Same mapping as the other switches; the whole config is sent again even though only one flag
    // changed.
    shakeWristSwitch.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (shakeWristSwitch.isChecked()) {
              editProfile.deviceConfig.bNavShakeWrist = 1;
            } else {
              editProfile.deviceConfig.bNavShakeWrist = 0;
            }
            LogUtil.debug("SettingDeviceSettingActivity", "bNavShakeWrist is " + editProfile.deviceConfig.bNavShakeWrist);
            saveProfileEdit();
          }
        });

    secondMultiTapSwitch.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editProfile.deviceConfig.bNavTapEn = secondMultiTapSwitch.isChecked() ? 1 : 0;

            saveProfileEdit();
          }
        });

    // The day and night heart-rate and skin-temperature intervals are minute rows. Their OK cases
    // strip the minute unit, so the entries of these arrays must end in a space and that unit.
    heartRateDayText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumHeartMeasureIntervalDay;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_HeartMeasureDay);
            LogUtil.debug(
                "SettingDeviceSettingActivity", "HeartMeasureDayLength is " + strContents.length);
            String lastsetValue = heartRateDayText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(heartRateDayText, Gravity.CENTER, 0, 0);
          }
        });

    heartRateNightText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumHeartMeasureIntervalNight;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_HeartMeasureNight);
            LogUtil.debug(
                "SettingDeviceSettingActivity", "HeartMeasureNightLength is " + strContents.length);
            String lastsetValue = heartRateNightText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(heartRateNightText, Gravity.CENTER, 0, 0);
          }
        });

    skinTempDayText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumSkinMeasureIntervalDay;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_SkinMeasureDay);
            LogUtil.debug(
                "SettingDeviceSettingActivity", "SkinMeasureDayLength is " + strContents.length);
            String lastsetValue = skinTempDayText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(skinTempDayText, Gravity.CENTER, 0, 0);
          }
        });

    skinTempNightText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumSkinMeasureIntervalNight;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_SkinMeasureNight);
            LogUtil.debug(
                "SettingDeviceSettingActivity", "SkinMeasureNightLength is " + strContents.length);
            String lastsetValue = skinTempNightText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(skinTempNightText, Gravity.CENTER, 0, 0);
          }
        });

    // Besides saving, this listener keeps the three idle rows in step with the switch. Off greys
    // them, disables them and gives them the disabled oval; on restores black text, enables them
    // and sets the normal oval. It also fires when refresh or restore-default changes the switch.
    idleAlertSwitch.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (idleAlertSwitch.isChecked()) {
              editProfile.deviceConfig.bIdleAlertEn = 1;
              
            } else {
              editProfile.deviceConfig.bIdleAlertEn = 0;
            }
            
            saveProfileEdit();
            
            LogUtil.debug("SettingDeviceSettingActivity", "bIdleAlertEn is " + editProfile.deviceConfig.bIdleAlertEn);
            
            // idleEndText gets its background once after the branch, from the idleEndBackground
            // each branch sets. The other two rows get theirs inside the branches.
            int idleEndBackground;
            if (!idleAlertSwitch.isChecked()) {
              inactiveTimeText.setTextColor(getResources().getColor(R.color.gainsboro));
              idleStartText.setTextColor(getResources().getColor(R.color.gainsboro));
              idleEndText.setTextColor(getResources().getColor(R.color.gainsboro));

              inactiveTimeText.setEnabled(false);
              inactiveTimeText.setBackground(
                  getResources().getDrawable(R.drawable.textview_shape_oval_disable));

              idleStartText.setEnabled(false);
              idleStartText.setBackground(
                  getResources().getDrawable(R.drawable.textview_shape_oval_disable));

              idleEndText.setEnabled(false);
              idleEndBackground = R.drawable.textview_shape_oval_disable;
            } else {

              inactiveTimeText.setTextColor(getResources().getColor(R.color.black));
              idleStartText.setTextColor(getResources().getColor(R.color.black));
              idleEndText.setTextColor(getResources().getColor(R.color.black));

              inactiveTimeText.setEnabled(true);
              inactiveTimeText.setBackground(
                  getResources().getDrawable(R.drawable.textview_shape_oval));

              idleStartText.setEnabled(true);
              idleStartText.setBackground(
                  getResources().getDrawable(R.drawable.textview_shape_oval));

              idleEndText.setEnabled(true);
              idleEndBackground = R.drawable.textview_shape_oval;
            }
            idleEndText.setBackground(getResources().getDrawable(idleEndBackground));
          }
        });

    // The inactive-time, start and end rows can be clicked only while enabled, and that follows
    // the idle alert switch.
    inactiveTimeText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumLongtimeSitInterval;

            String[] strContents =
                getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_WhenInactivefor);
            LogUtil.debug(
                "SettingDeviceSettingActivity", "InactiveLength  is " + strContents.length);
            String lastsetValue = inactiveTimeText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(inactiveTimeText, Gravity.CENTER, 0, 0);
          }
        });

    // Start-hour entries must be in "H:00" form so that both the match in setupWheel and the OK
    // parse work.
    idleStartText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumLongtimeSitStart;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_IdleStarttime);
            LogUtil.debug("SettingDeviceSettingActivity", "IdleStarttimeLength is " + strContents.length);
            // This reads the row text, which is in the same "H:00" form as the wheel entries.
            String lastsetValue = idleStartText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(idleStartText, Gravity.CENTER, 0, 0);
          }
        });

    // End-hour entries follow the same "H:00" form as the start hour.
    idleEndText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumLongtimeSitEnd;

            String[] strContents =
                getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_IdleEndtime);
            LogUtil.debug("SettingDeviceSettingActivity", "IdleEndtimeLength is " + strContents.length);
            String lastsetValue = idleEndText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(idleEndText, Gravity.CENTER, 0, 0);
          }
        });

    // The sleep and step handlers log entries 0 to 2, so their arrays must hold at least three
    // entries.
    sleepSensitivityText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumSleepDetectSensitivity;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity);
            LogUtil.debug(
                "SettingDeviceSettingActivity",
                "SleepsensitivityLength is " + strContents.length);
            LogUtil.debug("SettingDeviceSettingActivity", "ItemList[0] is " + strContents[0]);
            LogUtil.debug("SettingDeviceSettingActivity", "ItemList[1] is " + strContents[1]);
            LogUtil.debug("SettingDeviceSettingActivity", "ItemList[2] is " + strContents[2]);
            String lastsetValue = sleepSensitivityText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(sleepSensitivityText, Gravity.CENTER, 0, 0);
          }
        });

    stepSensitivityText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            pickerMode = ItemNumStepDetectSensitivity;

            String[] strContents =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
            LogUtil.debug(
                "SettingDeviceSettingActivity",
                "StepsensitivityLength is " + strContents.length);
            LogUtil.debug("SettingDeviceSettingActivity", "ItemList[0] is " + strContents[0]);
            LogUtil.debug("SettingDeviceSettingActivity", "ItemList[1] is " + strContents[1]);
            LogUtil.debug("SettingDeviceSettingActivity", "ItemList[2] is " + strContents[2]);
            String lastsetValue = stepSensitivityText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(stepSensitivityText, Gravity.CENTER, 0, 0);
          }
        });

    // The language wheel opens on the row's current text; the choice takes effect only through the
    // OK handler's language case.
    deviceLanguageText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {

            pickerMode = ItemNumDeviceLanguage;

            String[] strContents =
                getResources().getStringArray(R.array.StringArray_Setting_Language);
            String lastsetValue = deviceLanguageText.getText().toString();

            setupWheel(wheelPopupView, R.id.Wheel_SettingDeviceSetting_NumChoose, strContents, lastsetValue);

            wheelPopup.setOutsideTouchable(false);
            wheelPopup.showAtLocation(deviceLanguageText, Gravity.CENTER, 0, 0);
          }
        });

    // Builds a new PopupWindow around the same defaults view on every click, sized like the wheel
    // popup. holdIntervalText is only the anchor used to reach the window, and Gravity.CENTER
    // places the popup in its middle.
    restoreDefaultText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {

            defaultPopup =
                new PopupWindow(
                    defaultPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            defaultPopup.setHeight((int) (300 * density));
            defaultPopup.setWidth((int) (250 * density));

            defaultPopup.setOutsideTouchable(false);
            defaultPopup.showAtLocation(holdIntervalText, Gravity.CENTER, 0, 0);
          }
        });

    cancelButton = (Button) wheelPopupView.findViewById(R.id.Button_SettingDeviceSetting_Cancel);
    // Cancel closes the wheel without touching editProfile or the rows. pickerMode keeps its value
    // until the next row is opened.
    cancelButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (wheelPopup.isShowing()) {
              wheelPopup.dismiss();
            }
          }
        });

    okButton = (Button) wheelPopupView.findViewById(R.id.Button_SettingDeviceSetting_OK);
    okButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Acts only while the wheel popup is showing. It copies the selected text to the row
            // named by pickerMode, converts it to the stored value, saves and dismisses.
            // languageType is used only by the language case.
            if (wheelPopup.isShowing()) {
              int languageType=2;
              // numeric values are parsed by cutting the " <unit>" suffix off the wheel text
              switch (pickerMode) {
                case ItemNumHoldInterval:
                  {
                    // Second-unit rows parse by dropping the unit and the space before it.
                    // Example: with a three-character unit, "15", a space and the unit make six
                    // characters; 6 - 3 - 1 = 2, so substring(0, 2) gives "15". An entry not in
                    // number-space-unit form makes parseInt throw.
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    holdIntervalText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Second).length();
                    editProfile.deviceConfig.nActHoldInterval =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));
                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "nActHoldInterval is " + editProfile.deviceConfig.nActHoldInterval);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumNormalAutoOffTime:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    normalAutoOffText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Second).length();
                    editProfile.deviceConfig.nScreenOffNormal =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "nScreenOffNormal is " + editProfile.deviceConfig.nScreenOffNormal);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumHRAutoOffTime:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    heartRateAutoOffText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Second).length();
                    editProfile.deviceConfig.nScreenOffHR =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "nScreenOffHR is " + editProfile.deviceConfig.nScreenOffHR);
                    saveProfileEdit();
                  }
                  break;

                // Minute rows use the same cut with the minute unit's length.
                case ItemNumHeartMeasureIntervalDay:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    heartRateDayText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                    editProfile.deviceConfig.hrDayInterval =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "hrDayInterval is " + editProfile.deviceConfig.hrDayInterval);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumHeartMeasureIntervalNight:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    heartRateNightText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                    editProfile.deviceConfig.hrNightInterval =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "hrNightInterval is " + editProfile.deviceConfig.hrNightInterval);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumSkinMeasureIntervalDay:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    skinTempDayText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                    editProfile.deviceConfig.tempDayInterval =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "tempDayInterval is " + editProfile.deviceConfig.tempDayInterval);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumSkinMeasureIntervalNight:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    skinTempNightText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                    editProfile.deviceConfig.tempNightInterval =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "tempNightInterval is " + editProfile.deviceConfig.tempNightInterval);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumLongtimeSitInterval:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    inactiveTimeText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    int unitLength =
                        getString(R.string.Text_Unit_DeviceSetting_Minute).length();
                    editProfile.deviceConfig.idleAlertInterval =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - unitLength - 1));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "idleAlertInterval is " + editProfile.deviceConfig.idleAlertInterval);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumLongtimeSitStart:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    idleStartText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    // Start hour: dropping the last three characters removes ":00", so "8:00"
                    // gives 8 and "20:00" gives 20.
                    editProfile.deviceConfig.idleAlertHourStart =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - 3));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "idleAlertHourStart is " + editProfile.deviceConfig.idleAlertHourStart);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumLongtimeSitEnd:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    idleEndText.setText(wheelView.getCurrentItemValue());
                    int totalLength = valueCurrentText.length();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue.length is " + totalLength);
                    // Same parse as the start hour; "20:00" gives 20.
                    editProfile.deviceConfig.idleAlertHourEnd =
                        Integer.parseInt(valueCurrentText.substring(0, totalLength - 3));

                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "idleAlertHourEnd is " + editProfile.deviceConfig.idleAlertHourEnd);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumSleepDetectSensitivity:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    sleepSensitivityText.setText(wheelView.getCurrentItemValue());
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue is " + valueCurrentText);
                    // Wheel index maps to level: 0 stays 0, 2 stays 2, and every other index
                    // becomes 1. The stored level must index the sleep array when refresh draws
                    // it.
                    if (wheelView.getCurrentItem() == 0) {
                      editProfile.deviceConfig.nSleepSensitivity = 0;
                    } else if (wheelView.getCurrentItem() == 2) {
                      editProfile.deviceConfig.nSleepSensitivity = 2;
                    } else {
                      editProfile.deviceConfig.nSleepSensitivity = 1;
                    }
                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "nSleepSensitivity is " + editProfile.deviceConfig.nSleepSensitivity);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumStepDetectSensitivity:
                  {
                    String valueCurrentText = wheelView.getCurrentItemValue();
                    stepSensitivityText.setText(wheelView.getCurrentItemValue());
                    LogUtil.debug(
                        "SettingDeviceSettingActivity", "CurrentValue is " + valueCurrentText);
                    // The step level is the raw wheel index; refresh later resets anything outside
                    // 0..2 to 0.
                    editProfile.deviceConfig.nStepSensitivity = wheelView.getCurrentItem();
                    LogUtil.debug(
                        "SettingDeviceSettingActivity",
                        "nSleepSensitivity is " + editProfile.deviceConfig.nStepSensitivity);
                    saveProfileEdit();
                  }
                  break;

                case ItemNumVocSampleRateSensitivity:
                  int vocsampleDiffValue;
                  vocSampleRateText.setText(wheelView.getCurrentItemValue());
                  
                  // the last wheel entry is stored as -1
                  vocsampleDiffValue = wheelView.getCurrentItem();
                  // With four entries, indices 0 to 2 are stored as they are and index 3 as -1.
                  // Refresh then shows -1 as the last entry.
                  if(vocsampleDiffValue == wheelView.getAdapter().size() - 1){
                    vocsampleDiffValue  = -1;
                  }
                  editProfile.deviceConfig.vocSampleRate = vocsampleDiffValue;
                  LogUtil.debug(
                      "SettingDeviceSettingActivity",
                      "voc sr is " + editProfile.deviceConfig.vocSampleRate);
                  saveProfileEdit();
                  
                  break;
                  
                case ItemNumAlcoholSensitivity:
                  int alcoholDiffValue;
                  alcoholSensitivityText.setText(wheelView.getCurrentItemValue());
                  // The alcohol level is the raw wheel index, which refresh accepts while it is
                  // below the array length.
                  alcoholDiffValue = wheelView.getCurrentItem();
                  editProfile.deviceConfig.alcoholSensitivity =alcoholDiffValue;
                  LogUtil.debug(
                      "SettingDeviceSettingActivity",
                      "alcohol is " + editProfile.deviceConfig.alcoholSensitivity);
                  saveProfileEdit();
                  
                  break;
                  
                case ItemNumDeviceLanguage:
                  String languageCurrentText=wheelView.getCurrentItemValue();
                  LogUtil.debug("SettingDeviceSettingActivity","CurrentValue is " + languageCurrentText);
                  String languageCode;
                  // Matches by text against the first two language entries. Anything else,
                  // including the third entry, becomes type 2. This relies on the wheel and this
                  // array coming from the same resource, which the language click handler ensures.
                  String[] languageText=getResources().getStringArray(R.array.StringArray_Setting_Language);
                  if(languageCurrentText.equals(languageText[0])){
                    languageType=0;
                    languageCode = "en-us";
                  }else if(languageCurrentText.equals(languageText[1])){
                    languageType=1;
                    languageCode = "zh-cn";
                  }else{
                    languageType=2;
                    languageCode = "zh-tw";
                  }
                  // The language is sent to the device and saved to the server only while BLE is
                  // connected. Otherwise a failure toast is shown and the row and editProfile keep
                  // their previous language.
                  if (communicatorService != null && communicatorService.isBleConnected()) {
                    deviceLanguageText.setText(languageCurrentText);
                    editProfile.deviceConfig.languageCode = languageCode;
                    communicatorService.updateLanguageType(languageType);
                    communicatorService.setLanguageTypeDirectly();
                    saveProfileEdit();
                  }else{
                    Toast.makeText(SettingDeviceSettingActivity.this, R.string.Text_cling_app_device_language_settingfailed, Toast.LENGTH_SHORT).show();
                  }
                  
                  break;
              }

              // Runs after every case, including the failed language case, so the wheel always
              // closes on OK.
              wheelPopup.dismiss();
            }
          }
        });

    defaultCancelButton =
        (Button) defaultPopupView.findViewById(R.id.Button_SettingDeviceSetting_defaultCancel);
    defaultCancelButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Closes the defaults popup without changing editProfile or any row.
            if (defaultPopup.isShowing()) {
              defaultPopup.dismiss();
            }
          }
        });

    defaultOkButton =
        (Button) defaultPopupView.findViewById(R.id.Button_SettingDeviceSetting_defaultOK);
    defaultOkButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Resets every row and editProfile field to fixed defaults. Each setChecked that
            // changes a switch fires that switch's listener, which also writes the field and calls
            // saveProfileEdit. Edits carrying a partly reset config can therefore go out before
            // the single save at the end carries them all. Turning the idle switch off here also
            // greys the idle rows through its listener.
            flipWristSwitch.setChecked(false);
            editProfile.deviceConfig.bActFlipWristEn = 0;

            pressHoldSwitch.setChecked(true);
            editProfile.deviceConfig.bActPressHoldEn = 1;

            holdIntervalText.setText("1 " + getString(R.string.Text_Unit_DeviceSetting_Second));
            editProfile.deviceConfig.nActHoldInterval = 1;

            multiTapSwitch.setChecked(false);
            editProfile.deviceConfig.bActTapEn = 0;

            // Defaults are written both as row text in number-space-unit form and as stored
            // numbers. That keeps setupWheel's text match and the OK parser working after a reset.
            normalAutoOffText.setText("5 " + getString(R.string.Text_Unit_DeviceSetting_Second));
            editProfile.deviceConfig.nScreenOffNormal = 5;

            heartRateAutoOffText.setText("25 " + getString(R.string.Text_Unit_DeviceSetting_Second));
            editProfile.deviceConfig.nScreenOffHR = 25;

            shakeWristSwitch.setChecked(true);
            editProfile.deviceConfig.bNavShakeWrist = 1;

            secondMultiTapSwitch.setChecked(false);
            editProfile.deviceConfig.bNavTapEn = 0;

            heartRateDayText.setText("15 " + getString(R.string.Text_Unit_DeviceSetting_Minute));
            editProfile.deviceConfig.hrDayInterval = 15;

            heartRateNightText.setText("30 " + getString(R.string.Text_Unit_DeviceSetting_Minute));
            editProfile.deviceConfig.hrNightInterval = 30;

            skinTempDayText.setText("15 " + getString(R.string.Text_Unit_DeviceSetting_Minute));
            editProfile.deviceConfig.tempDayInterval = 15;

            skinTempNightText.setText("30 " + getString(R.string.Text_Unit_DeviceSetting_Minute));
            editProfile.deviceConfig.tempNightInterval = 30;

            idleAlertSwitch.setChecked(false);
            editProfile.deviceConfig.bIdleAlertEn = 0;

            inactiveTimeText.setText("30 " + getString(R.string.Text_Unit_DeviceSetting_Minute));
            editProfile.deviceConfig.idleAlertInterval = 30;

            // Hour rows use the same "H:00" form refresh writes, so the wheel can find 8:00 and
            // 20:00 when opened.
            idleStartText.setText("8:00");
            editProfile.deviceConfig.idleAlertHourStart = 8;

            idleEndText.setText("20:00");
            editProfile.deviceConfig.idleAlertHourEnd = 20;

            String[] sleepsensitivity =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity);
            // Sleep level 1 and step level 0 index the arrays the same way refresh does, so the
            // rows show the text a reload would.
            editProfile.deviceConfig.nSleepSensitivity = 1;
            sleepSensitivityText.setText(sleepsensitivity[editProfile.deviceConfig.nSleepSensitivity]);

            String[] stepsensitivity =
                getResources()
                    .getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
            editProfile.deviceConfig.nStepSensitivity = 0;
            stepSensitivityText.setText(stepsensitivity[editProfile.deviceConfig.nStepSensitivity]);
            
            // Guarded by the same check as refresh, because the VOC and alcohol text views are
            // bound only when that check holds. The VOC rate resets to 0 and alcohol to index 2,
            // which must exist in that array.
            if(GeoUtil.supportsVocAlcohol()){
              String[] vocsampling =
                  getResources()
                      .getStringArray(R.array.StringArray_SettingDeviceSetting_VocSampleRate);
              editProfile.deviceConfig.vocSampleRate = 0;
              vocSampleRateText.setText(vocsampling[editProfile.deviceConfig.vocSampleRate]);
              
              String[] alcoholsensitivity =
                  getResources()
                      .getStringArray(R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity);
              editProfile.deviceConfig.alcoholSensitivity = 2;
              alcoholSensitivityText.setText(alcoholsensitivity[editProfile.deviceConfig.alcoholSensitivity]);
            }
            
            // One save covers every field set above, and the popup closes right after, whatever
            // the reply.
            saveProfileEdit();

            defaultPopup.dismiss();
          }
        });
  }

  @Override
  protected void onPause() {
    super.onPause();
    
    // Binding follows the foreground lifetime: the comm service is bound in onResume and unbound
    // here.
    unbindClingCommService();
  }

  @Override
  protected void onResume() {
    super.onResume();

    bindClingCommService();
  }

  @Override
  protected void setActivityContentLayout() {
    // The view ids looked up in onCreate and refresh must exist in this layout, or their
    // findViewById calls return null.
    setContentView(R.layout.activity_settingdevicesetting);
  }
}
