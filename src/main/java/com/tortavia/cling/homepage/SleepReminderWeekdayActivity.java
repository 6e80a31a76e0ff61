/*
 * Screen for editing a sleep reminder: the weekdays it repeats on, plus a bedtime lead and a
 * wakeup lead picked from a cyclic wheel in a popup. onCreate binds the views and then loads the
 * cached profile's pace config into the weekdays, bedLeadTime and wakeupLeadTime fields, which
 * user edits then change. Saving writes those fields back into the config, stores the leads in
 * shared preferences and uploads the config map. The edit response triggers a profile fetch, and
 * the fetch response pushes the profile to the communicator service and closes the waiting dialog.
 * While the popup is open, a blurred screenshot covers the screen and the navigation and weekday
 * controls are disabled.
 */
package com.tortavia.cling.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.ReminderSelectWeekdayView;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.OnWheelScrollListener;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SleepReminderWeekdayActivity extends ClingFinalBaseActivity {
  private static final String logTag = SleepReminderWeekdayActivity.class.getSimpleName();
  private ReminderSelectWeekdayView weekdayView;

  /**
   * Bitmask read from the weekday view; zero means no day is selected, which blocks both saving
   * and going back.
   */
  private int weekdays;

  private TextView bedTimeText;
  private TextView wakeupTimeText;
  private UserProfile2.PaceConfig reminderSettings;

  private PopupWindow leadTimePopup;
  private WheelView leadTimeWheel = null;
  /**
   * Set to 0 by a bedtime-text tap or 1 by a wakeup-text tap before the popup opens, so the OK
   * handler knows which lead and label to update.
   */
  private int pickerTarget = -1;
  /**
   * Leads are held as wheel index times 5, the inverse of leadTimeLabel's division by 5.
   */
  private int bedLeadTime = 0;
  private int wakeupLeadTime = 0;

  private OnWheelScrollListener wheelListener = new OnWheelScrollListener() {

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
      wheel.getCurrentItemValue();
    }
  };

  private OnClickListener okClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      String[] dataArray = getResources().getStringArray(R.array.StringArray_SleepReminderWeekday_leadtime);
      // The modulo keeps a cyclic wheel's position inside the array. Index 3 gives 15, and
      // leadTimeLabel(15) maps back to index 3.
      int currentIndex = leadTimeWheel.getCurrentItem() % dataArray.length;
      currentIndex *= 5;
      if (pickerTarget == 0) {
        bedLeadTime = currentIndex;
        bedTimeText.setText(leadTimeWheel.getCurrentItemValue());
      } else if (pickerTarget == 1) {
        wakeupLeadTime = currentIndex;
        wakeupTimeText.setText(leadTimeWheel.getCurrentItemValue());
      }
      // Removing the blur first re-enables the navigation and weekday controls that were disabled
      // while the popup was open.
      toggleBlurOverlay(false);
      leadTimePopup.dismiss();
    }
  };

  @Override
  protected void goBack() {
    // Leaving is allowed only once a weekday is chosen; the left nav button is re-enabled either
    // way so the user can try again.
    if (weekdays != 0) {
      super.goBack();
    } else {
      showToast(getString(R.string.toast_reminder_hint_set_weekdays));
    }
    navigationBar.setNavLeftEnabled(true);
  }

  /**
   * Linear search returning the first matching index, or -1 when nothing matches, including when
   * value is null.
   */
  protected int indexOfValue(String[] strArr, String value) {
    for (int i = 0; i < strArr.length; i++) {
      if (strArr[i].equals(value)) {
        LogUtil.debug(logTag, "strArr member matched");
        return i;
      }
    }
    return -1;
  }

  private void fetchUserProfile() {
    if (networkRequester != null) {
      networkRequester.getUserProfile(networkCallback);
    }
  }

  private void setupWheel(WheelView wheelView, String[] dataArray, String selectedValue) {
    wheelView.setTextsize(ClingCommonUtil.formatIntegerString(15.0F));
    wheelView.setvalueTextsize(ClingCommonUtil.formatIntegerString(15.0F));
    wheelView.setVisibleItems(4);
    wheelView.setLabelColor(getResources().getColor(R.color.tortavia_comment_gray));
    wheelView.setLabelSelectColor(getResources().getColor(R.color.tortavia_font_black));
    wheelView.setItemPading(ClingCommonUtil.formatIntegerString(5.0F));
    ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(dataArray);
    wheelView.setAdapter(arrayWheelAdapter);
    // The selected label comes from leadTimeLabel, so a lead outside 0..30 yields null here and an
    // index of -1.
    int rr = indexOfValue(dataArray, selectedValue);
    wheelView.setCurrentItem(rr);
    wheelView.setCyclic(true);
  }

  private ResponseListener networkCallback = new ResponseListener() {

    @Override
    public void onFileDownloadResponse(UploadRequest uploadRequest, Object responseObj) {
    }

    @Override
    public void onResponse(UploadRequest uploadRequest, String response) {
    }

    @Override
    public boolean onSimpleResponse(UploadRequest uploadRequest, HttpResponse response) {
      return false;
    }

    @Override
    public void onNetworkFailed(UploadRequest uploadRequest, Object responseObj) {
      showToast(R.string.Text_network_failed);
      dismissWaitingDialog();
    }

    @Override
    public boolean onResponse(UploadRequest uploadRequest, HashMap<String, Object> response) {

      // Responses are dispatched by URL prefix. An edit response starts a profile fetch, and only
      // the fetch response dismisses the waiting dialog shown by uploadReminder.
      if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
        LogUtil.debug(logTag, "user/profile/edit response is in");
        fetchUserProfile();
      } else if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
        if (communicatorService != null) {
          communicatorService.updateUserProfile();
          communicatorService.setUserProfileDirectly();
        } else {
          showToast(R.string.Text_connect_device_failed);
        }
        dismissWaitingDialog();
      }

      return false;
    }

  };

  private void toggleBlurOverlay(boolean shouldBlur) {
    ImageView blurImgv = (ImageView)findViewById(R.id.Imgv_sleepreminderweekday_blurBg);

    if (shouldBlur) {
      // The current screen is captured and blurred with radius 25 to sit behind the popup.
      blurImgv.setImageBitmap(BlurUtil.blur(this, ClingCommonUtil.captureScreen(this), 25));
      blurImgv.setVisibility(View.VISIBLE);
    } else {
      blurImgv.setVisibility(View.GONE);
    }
    navigationBar.setNavLeftEnabled(!shouldBlur);
    navigationBar.setNavRightEnabled(!shouldBlur);
    weekdayView.setEnabled(!shouldBlur);
    weekdayView.setWeekdaysClickable(!shouldBlur);
    // Content is marked unchanged while blurred and changed again on unblur; the cancel handler
    // then resets it to false.
    setContentChanged(!shouldBlur);
  }

  private String leadTimeLabel(int lead) {
    String[] dataArray = getResources().getStringArray(R.array.StringArray_SleepReminderWeekday_leadtime);

    // Valid leads are 0 to 30, mapping to indices 0 to 6 by integer division, so 17 shows the same
    // label as 15. Values outside that range return null.
    if ((lead < 0) || (lead > 30))
      return null;

    return dataArray[lead / 5];
  }

  private void bindViews() {
    weekdayView = (ReminderSelectWeekdayView)findViewById(R.id.view_sleepreminderweekday_setWeekdays);
    weekdayView.setTextBg(R.drawable.round_sleepbg);
    bedTimeText = (TextView)findViewById(R.id.txtv_sleepreminderweekday_setBedTime_value);
    wakeupTimeText = (TextView)findViewById(R.id.txtv_sleepreminderweekday_setWakeupTime_value);
    bedTimeText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pickerTarget = 0;
        showLeadTimePopup();
      }
    });
    wakeupTimeText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pickerTarget = 1;
        showLeadTimePopup();
      }
    });

    weekdayView.setWeekdayCtrlOnClickListener(new ReminderSelectWeekdayView.OnWeekdayClickListener() {

      @Override
      public void onWeekdayCtrlClick() {
        setContentChanged(true);
        // The mask is re-read on every weekday tap, so the field always mirrors the view.
        weekdays = weekdayView.getSelectedWeekdays();
      }
    });
  }

  private void loadReminderSettings() {
    UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
    // Without a cached profile or pace config, the fields keep their defaults and the views stay
    // unset.
    if (userProfile == null)
      return;

    reminderSettings = userProfile.paceConfig;
    if (reminderSettings == null)
      return;

    weekdays = reminderSettings.weekChoice;

    // The config's run-length field holds the bedtime lead and its step-length field holds the
    // wakeup lead, both in the index-times-5 form.
    bedLeadTime = reminderSettings.defaultRunLength;
    wakeupLeadTime = reminderSettings.defaultStepLength;
    weekdayView.setSelectedWeekdays(reminderSettings.weekChoice);
    bedTimeText.setText(leadTimeLabel(reminderSettings.defaultRunLength));
    wakeupTimeText.setText(leadTimeLabel(reminderSettings.defaultStepLength));

  }

  /**
   * The low bits come from the weekday view, and bit 7 is set or cleared from hasWeekFlag. For
   * example, weekdays 5 with the flag set gives 133.
   */
  private void applyWeekdaysToSetting() {
    reminderSettings.weekChoice = weekdays;

    if (reminderSettings.hasWeekFlag)
      reminderSettings.weekChoice |= 1 << 7;
    else
      reminderSettings.weekChoice &= ~(1 << 7);

  }

  private void showLeadTimePopup() {
    // A new popup is built only when none is showing, so repeated taps don't stack popups.
    if (leadTimePopup == null || !leadTimePopup.isShowing()) {

      toggleBlurOverlay(true);
      View poplayout = LayoutInflater.from(this).inflate(R.layout.view_sleepreminderweekday_setleadtime_popwheel, null);
      leadTimePopup = new PopupWindow(poplayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
      leadTimePopup.setOutsideTouchable(false);
      leadTimePopup.setFocusable(false);
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      float scale = metrics.density;
      // The 230 by 300 size is scaled by display density, so a density of 2 gives 460 by 600
      // pixels.
      leadTimePopup.setHeight((int)(230 * scale));
      leadTimePopup.setWidth((int)(300 * scale));

      leadTimeWheel = (WheelView)poplayout.findViewById(R.id.Wheel_sleepreminderweekday_leadtime_set);

      String[] dataArray = getResources().getStringArray(R.array.StringArray_SleepReminderWeekday_leadtime);
      if (pickerTarget == 0) {

        // The wheel starts at the lead last saved in the config, not at a value picked with OK but
        // not yet saved.
        String bedLeadTimeStr = leadTimeLabel(reminderSettings.defaultRunLength);
        setupWheel(leadTimeWheel, dataArray, bedLeadTimeStr);
        leadTimeWheel.addScrollingListener(wheelListener);
        leadTimePopup.showAtLocation(bedTimeText, Gravity.BOTTOM, 0, 20);
      } else if (pickerTarget == 1) {
        String wakeupLeadTimeStr = leadTimeLabel(reminderSettings.defaultStepLength);
        setupWheel(leadTimeWheel, dataArray, wakeupLeadTimeStr);
        leadTimeWheel.addScrollingListener(wheelListener);
        leadTimePopup.showAtLocation(wakeupTimeText, Gravity.BOTTOM, 0, 20);
      }

      TextView okBtn = (TextView)poplayout.findViewById(R.id.txtv_sleepreminderweekday_leadtime_OK); // 确定
      okBtn.setOnClickListener(okClickListener);

      TextView cancelBtn = (TextView)poplayout.findViewById(R.id.txtv_sleepreminderweekday_leadtime_Cancel);
      cancelBtn.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          toggleBlurOverlay(false);
          // Cancel leaves both lead fields as they were and only closes the popup.
          setContentChanged(false);
          leadTimePopup.dismiss();
        }
      });

    }
  }

  /**
   * Leads are written both into the config, which gets uploaded, and into shared preferences.
   */
  private void saveLeadTimes() {

    reminderSettings.defaultRunLength = bedLeadTime;
    ClingSharedPreferenceUtil.getInstance().setSleepLeadBedtime(bedLeadTime);
    reminderSettings.defaultStepLength = wakeupLeadTime;
    ClingSharedPreferenceUtil.getInstance().setSleepLeadWakeup(wakeupLeadTime);

  }

  private void saveReminder() {

    // Same weekday guard as goBack; with no day chosen, nothing is written or uploaded.
    if (weekdays == 0) {
      showToast(getString(R.string.toast_reminder_hint_set_weekdays));
    } else {
      // Weekdays and leads are written into the config before it is turned into the upload map.
      applyWeekdaysToSetting();
      saveLeadTimes();
      uploadReminder();
    }

  }

  private void uploadReminder() {
    showDefaultWaitingDialog();

    if (networkRequester != null) {
      // The whole pace config is sent as a map, and the response comes back through
      // networkCallback.
      Map<String, Object> rs = reminderSettings.toMap();

      networkRequester.updateUserProfile(rs, networkCallback);
    }

  }

  @Override
  protected void onRefresh() {
  }

  @Override
  protected void onNavBackClicked() {
    // Back navigation saves instead of leaving directly.
    saveReminder();
  }

  @Override
  protected void onNavRightClick() {
    saveReminder();
  }

  @Override
  protected void setActivityContentLayout() {
    setContentView(R.layout.activity_sleepreminderweekday);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.enterActivity(logTag);
    navigationBar.setNavTitle(R.string.Txtv_sleepreminderweekday_NavTitle);
    navigationBar.setNavRightText(R.string.Text_todayhealthinfomain_RightNav);
    navigationBar.setNavRightTextColor(Color.WHITE);
    navigationBar.setNavRightEnabled(true);

    // Views must be bound first because loadReminderSettings writes into them.
    bindViews();
    loadReminderSettings();
  }

  @Override
  protected void initNavigationBar() {
    navigationBar = (NavigationBarView)findViewById(R.id.NarBar_sleepreminderweekday_nav);
  }
}
