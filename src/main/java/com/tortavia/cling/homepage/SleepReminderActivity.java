/*
 * Edits the sleep settings kept in the cached user profile's PaceConfig: bedtime, wake time, two
 * lead times and an enabled flag. onResume takes the PaceConfig from AppState, snapshots its
 * values for discarding, and refreshUi draws the times, the total sleep duration and the enabled
 * or disabled styling. Tapping a time circle sets pickerTarget and opens a popup TimePicker over a
 * blurred screenshot; its OK button writes the chosen time back into the PaceConfig. Saving sends
 * PaceConfig.toMap() to the server. After a 200 reply to the edit, the profile is fetched again,
 * the device is updated and the page closes.
 */
package com.tortavia.cling.homepage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.RoundProgressBar;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SleepReminderActivity extends ClingFinalBaseActivity {
    /**
     * class SleepReminderActivity's TAG
     */
    private final static String TAG = SleepReminderActivity.class.getSimpleName();

    private TextView sleepTotalTitle;
    private TextView sleepTotalNum;
    private RoundProgressBar sleepProgressBar;
    private RoundProgressBar wakeProgressBar;

    private TextView sleepTimeValue;
    private TextView sleepTimeLeadingValue;
    private TextView wakeTimeValue;
    private TextView wakeTimeLeadingValue;

    private ClingSwitchButton alarmSwitch;

    private ImageView weekdayIcon;

    private RelativeLayout clockAlarmLayout;

    private PopupWindow timePickerPopup;
    private TimePicker timePicker;
    /**
     * Which time the popup edits: 0 is bedtime, 1 is wake time and -1 means none yet. The circle
     * taps set it before showTimePicker runs, and both showTimePicker and pickerOkListener read
     * it.
     */
    private int pickerTarget = -1;

    private ImageView sleepIcon;
    private ImageView wakeIcon;

    private TextView disableAlarmTitle;
    private TextView clockAlarmTimeSetting;

    // VALUES
    private UserProfile2.PaceConfig sleepProfile;
    /**
     * Snapshot of the values at the last onResume, used by onDiscardConfirmed to undo edits.
     */
    private boolean originalEnabled;
    private int originalSleepHour;
    private int originalSleepMinute;
    private int originalWakeHour;
    private int originalWakeMinute;
    private int originalWeekday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        navigationBar.setNavTitle(R.string.Txtv_sleepreminder_NavTitle);
        navigationBar.setNavRightText(R.string.Text_todayhealthinfomain_RightNav);
        navigationBar.setNavRightTextColor(Color.WHITE);
        navigationBar.setNavRightEnabled(true);

        // Only views and listeners are set up here; values are drawn in onResume through
        // refreshUi.
        bindViews();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sleepreminder);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Navbar_sleepreminder_nav);
    }

    /**
     * Restores the times and the flag from the snapshot, then setEnabledFlag brings bit 7 of
     * weekChoice back in line with the restored flag.
     */
    @Override
    protected void onDiscardConfirmed() {
        sleepProfile.sleepHourBegin = originalSleepHour;
        sleepProfile.sleepMinBegin = originalSleepMinute;
        sleepProfile.sleepHourEnd = originalWakeHour;
        sleepProfile.sleepMinEnd = originalWakeMinute;
        sleepProfile.hasWeekFlag = originalEnabled;
        setEnabledFlag(sleepProfile.hasWeekFlag);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If no cached user info exists, sleepProfile keeps whatever value it already had.
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        if (userProfile != null)
        {
            sleepProfile = userProfile.paceConfig;
        }

        // The snapshot is taken again on every resume, including a return from
        // SleepReminderWeekdayActivity.
        if (sleepProfile != null)
        {
            originalSleepHour = sleepProfile.sleepHourBegin;
            originalSleepMinute = sleepProfile.sleepMinBegin;
            originalWakeHour = sleepProfile.sleepHourEnd;
            originalWakeMinute = sleepProfile.sleepMinEnd;
            originalWeekday = sleepProfile.weekChoice;
            originalEnabled = sleepProfile.hasWeekFlag;
        }
        refreshUi();
    }

    protected void onPageStart() {
    }

    // Update sleep StartTime & EndTime & total time & leadingtime;
    private void updateTimeDisplay(int sleepHourBegin, int sleepMinBegin, int sleepHourEnd, int sleepMinEnd, int sleepBeforehand, int wakeBeforehand) {
        // sleep time display format: 00:00
        String sleepTimeHour = String.format(Locale.US, "%02d", sleepHourBegin);
        String sleepTimeMin = String.format(Locale.US, "%02d", sleepMinBegin);
        sleepTimeValue.setText(sleepTimeHour + ":" + sleepTimeMin);

        // wake time display format: 00:00
        String wakeTimeHour = String.format(Locale.US, "%02d", sleepHourEnd);
        String wakeTimeMin = String.format(Locale.US, "%02d", sleepMinEnd);
        wakeTimeValue.setText(wakeTimeHour + ":" + wakeTimeMin);

        // total sleep time
        int totalTimeHour;
        int totalTimeMin;
        // Hours across midnight add 24. For example, 22:30 to 06:15 gives 24 - 22 + 6 = 8 hours
        // here.
        if (sleepHourBegin >= sleepHourEnd)
            totalTimeHour = 24 - sleepHourBegin + sleepHourEnd;
        else {
            totalTimeHour = sleepHourEnd - sleepHourBegin;
        }
        // When the begin minute is not below the end minute, an hour is borrowed. Continuing 22:30
        // to 06:15: 60 - 30 + 15 = 45 minutes and 7 hours, so 7h45.
        if (sleepMinBegin >= sleepMinEnd) {
            totalTimeMin = 60 - sleepMinBegin + sleepMinEnd;
            totalTimeHour--;
        } else {
            totalTimeMin = sleepMinEnd - sleepMinBegin;
        }
        // Equal minutes give 60 above, which turns back into a whole hour. For example, 22:00 to
        // 22:00 goes to 23h60 and then to 24h00, a full day.
        if (totalTimeMin == 60) {
            totalTimeMin = 0;
            totalTimeHour++;
        }

        // Same-hour spans with a later end minute pass 24 and wrap. For example, 07:00 to 07:30
        // goes to 24h30 and then to 0h30. A whole 24h00 is kept as is.
        if (totalTimeHour >= 24 && totalTimeMin > 0) {
            totalTimeHour = totalTimeHour % 24;
        }
        // The total is converted to seconds for formatting. For example, 7h45 becomes 27900.
        double data = totalTimeHour * (60 * 60) + totalTimeMin * 60;
        SpannableStringBuilder totalTimeString = ClingCommonUtil.toSpannable(ClingCommonUtil.formatValueDefault(2, data), 12, Color.WHITE);
        sleepTotalNum.setText(totalTimeString);
        // leading time
        String leadingTimeText = leadTimeText(sleepBeforehand);
        sleepTimeLeadingValue.setText(leadingTimeText);
        String wakeLeadText = leadTimeText(wakeBeforehand);
        wakeTimeLeadingValue.setText(wakeLeadText);
    }

    // set EnabledFlag in both occasions: open and close; 1=open; 0=close
    private void setEnabledFlag(boolean enabled) {
        if (enabled) {
            sleepProfile.weekChoice |= 1 << 7;
        } else {
            sleepProfile.weekChoice &= ~(1 << 7);
        }
    }

    private String leadTimeText(int leadingTime) {
        String[] leadingTimeArray = getResources().getStringArray(R.array.StringArray_SleepReminderWeekday_leadtime);
        // Values from 0 to 30 select an entry in steps of five, so the array is read at indices 0
        // to 6. For example, 15 gives index 3, and 12 rounds down to index 2. Anything outside 0
        // to 30 returns null.
        if (leadingTime <= 30 && leadingTime >= 0) {
            return leadingTimeArray[leadingTime / 5];
        } else {
            return null;
        }
    }

    /**
     * Changes only styling, clickability and the switch state, not the profile.
     */
    private void applyEnabledState(boolean enabled) {
        // set alarm Switch button state
        alarmSwitch.setSwitchState(enabled);
        // set the iconState
        sleepProgressBar.setClickable(enabled);
        wakeProgressBar.setClickable(enabled);
        clockAlarmLayout.setClickable(enabled);
        if (!enabled) {
            sleepProgressBar.setCricleColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
            sleepProgressBar.setBackgroundResource(0);
            wakeProgressBar.setCricleColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
            wakeProgressBar.setBackgroundResource(0);
            // set title "disable alarm" color
            disableAlarmTitle.setTextColor(getResources().getColor(R.color.black_overlay));
            // set clock svarm title color
            clockAlarmTimeSetting.setTextColor(getResources().getColor(R.color.black_overlay));
            // set sleep total color
            sleepTotalNum.setTextColor(getResources().getColor(R.color.black_overlay));
            sleepTotalTitle.setTextColor(getResources().getColor(R.color.black_overlay));
            // set sleep time value color
            sleepTimeValue.setTextColor(getResources().getColor(R.color.black_overlay));
            // set wake time value color
            wakeTimeValue.setTextColor(getResources().getColor(R.color.black_overlay));
            // set sleep leading value color
            sleepTimeLeadingValue.setTextColor(getResources().getColor(R.color.black_overlay));
            // set wake leading value color
            wakeTimeLeadingValue.setTextColor(getResources().getColor(R.color.black_overlay));
            // set week icon invisible
            weekdayIcon.setVisibility(View.GONE);
            // set sleep alarm icon color
            sleepIcon.setImageResource(R.drawable.sleepreminder_sleep_grayicon_3x);
            // set wake alarm icon color
            wakeIcon.setImageResource(R.drawable.sleepreminder_wakeup_grayicon_3x);
        } else {
            sleepProgressBar.setCricleColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
            sleepProgressBar.setBackgroundResource(R.drawable.round_image_bluebg_map_addr);
            wakeProgressBar.setCricleColor(getResources().getColor(R.color.tortavia_healthchallenge_active_histogramendcolor));
            wakeProgressBar.setBackgroundResource(R.drawable.round_image_bluebg_map_addr);
            // set title "disable alarm" color
            disableAlarmTitle.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            // set clock svarm title color
            clockAlarmTimeSetting.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            // set sleep total color
            sleepTotalNum.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
            sleepTotalTitle.setTextColor(getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
            // set sleep time value color
            sleepTimeValue.setTextColor(getResources().getColor(R.color.white));
            // set wake time value color
            wakeTimeValue.setTextColor(getResources().getColor(R.color.white));
            // set sleep leading value color
            sleepTimeLeadingValue.setTextColor(getResources().getColor(R.color.tortavia_sleepreminder_leadingcolor));
            // set wake leading value color
            wakeTimeLeadingValue.setTextColor(getResources().getColor(R.color.tortavia_sleepreminder_leadingcolor));
            // set week icon visible
            weekdayIcon.setVisibility(View.VISIBLE);
            // set sleep alarm icon color
            sleepIcon.setImageResource(R.drawable.sleepreminder_sleep_icon_3x);
            // set wake alarm icon color
            wakeIcon.setImageResource(R.drawable.sleepreminder_wakeup_icon_3x);
        }
    }

    private void setBlurOverlay(boolean enable) {
        // It is called before the popup is created, so the captured screenshot shows the page
        // without the picker.
        ImageView blurBg = (ImageView) findViewById(R.id.Imgv_sleepreminder_blurBg);
        if (enable) {
            Bitmap orgBitmap = ClingCommonUtil.captureScreen(this);
            Bitmap blurBitmap = BlurUtil.blur(this, orgBitmap, 25);
            blurBg.setImageBitmap(blurBitmap);
            blurBg.setVisibility(View.VISIBLE);
        } else {
            blurBg.setVisibility(View.GONE);
        }
        // let the clockAlarmText Can't be clicked
        clockAlarmLayout.setEnabled(!enable);
        // the time circles can't switch the picker target while it is open
        sleepProgressBar.setEnabled(!enable);
        wakeProgressBar.setEnabled(!enable);
        // navigation bar can't be clicked
        navigationBar.setNavLeftEnabled(!enable);
        navigationBar.setNavRightEnabled(!enable);
        // let switch button can't be clicked
        alarmSwitch.setEnabled(!enable);
        // Opening the picker marks the page as unchanged and closing it marks it as changed. The
        // cancel button clears the flag again afterwards.
        setContentChanged(!enable);
    }

    private void bindViews() {
        alarmSwitch = (ClingSwitchButton) findViewById(R.id.Switch_sleepreminder_DisableAlarm);
        sleepTotalTitle = (TextView) findViewById(R.id.Txtv_sleepreminder_SleeptotalTitle);
        sleepTotalNum = (TextView) findViewById(R.id.Txtv_sleepreminder_SleeptotalNum);
        sleepProgressBar = (RoundProgressBar) findViewById(R.id.Pbar_sleepreminder_sleeptime_Progressbar);
        wakeProgressBar = (RoundProgressBar) findViewById(R.id.Pbar_sleepreminder_wakeuptime_Progressbar);
        sleepTimeValue = (TextView) findViewById(R.id.txtv_sleepreminder_sleeptime_value);
        sleepTimeLeadingValue = (TextView) findViewById(R.id.txtv_sleepreminder_sleeptime_leadingvalue);
        wakeTimeValue = (TextView) findViewById(R.id.txtv_sleepreminder_wakeuptime_value);
        wakeTimeLeadingValue = (TextView) findViewById(R.id.txtv_sleepreminder_wakeuptime_leadingvalue);
        weekdayIcon = (ImageView) findViewById(R.id.imgv_sleepreminder_navWeekday);
        clockAlarmLayout = (RelativeLayout) findViewById(R.id.RLayout_sleepreminder_ClockAlarm);
        sleepIcon = (ImageView) findViewById(R.id.imgv_sleepreminder_sleeptime_icon);
        wakeIcon = (ImageView) findViewById(R.id.imgv_sleepreminder_wakeuptime_icon);
        disableAlarmTitle = (TextView) findViewById(R.id.txtv_sleepreminder_DisableAlarmTitle);
        clockAlarmTimeSetting = (TextView) findViewById(R.id.Text_sleepreminder_ClockAlarmTime_Setting);

        // The switch restyles the page, then keeps hasWeekFlag and bit 7 of weekChoice in step.
        alarmSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton switchButton, boolean onOrOff) {
                // change the ui according to the state
                applyEnabledState(onOrOff);
                // Set the flag in user profile bitmap
                sleepProfile.hasWeekFlag = onOrOff;
                setEnabledFlag(onOrOff);
                setContentChanged(true);
            }
        });

        sleepProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 0;
                showTimePicker();
            }
        });
        wakeProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 1;
                showTimePicker();
            }
        });

        clockAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is marked as changed when the weekday page opens. The snapshot is
                // retaken in onResume after that page returns.
                startPage(SleepReminderWeekdayActivity.class);
                setContentChanged(true);
            }
        });
    }

    private void refreshUi() {
        // refreshUi is called from onResume and from the network callback, and it always draws on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // set wake & sleep & total time
                applyEnabledState(sleepProfile.hasWeekFlag);
                updateTimeDisplay(sleepProfile.sleepHourBegin,
                        sleepProfile.sleepMinBegin,
                        sleepProfile.sleepHourEnd,
                        sleepProfile.sleepMinEnd,
                        sleepProfile.defaultRunLength,
                        sleepProfile.defaultStepLength);
            }
        });
    }

    private void showTimePicker() {
        // A tap while the popup is showing is ignored, so only one picker exists at a time.
        if (timePickerPopup == null || !timePickerPopup.isShowing()) {
            setBlurOverlay(true);
            View rootView = LayoutInflater.from(this).inflate(R.layout.view_sleepreminder_setsleeptime_poptimepicker, null);
            timePickerPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // set the popWindow attachment
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // Size is given in density-independent units. For example, at density 2 the popup is
            // 460 by 600 pixels.
            timePickerPopup.setHeight((int) (230 * density));
            timePickerPopup.setWidth((int) (300 * density));
            timePickerPopup.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            // This replaces the true focusable value passed to the constructor.
            timePickerPopup.setFocusable(false);
            timePickerPopup.setOutsideTouchable(false);
            timePickerPopup.update();
            // timePicker init
            timePicker = (TimePicker) rootView.findViewById(R.id.timePicker_sleepreminder_settimeValue);
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            // The 24-hour view matches the 0 to 23 hour fields of the PaceConfig.
            timePicker.setIs24HourView(true);
            // The target decides both the starting time and which circle the popup is anchored to.
            if (pickerTarget == 0) {
                timePicker.setCurrentHour(sleepProfile.sleepHourBegin);
                timePicker.setCurrentMinute(sleepProfile.sleepMinBegin);
                timePickerPopup.showAtLocation(sleepProgressBar, Gravity.BOTTOM, 0, 20);
            } else if (pickerTarget == 1) {
                timePicker.setCurrentHour(sleepProfile.sleepHourEnd);
                timePicker.setCurrentMinute(sleepProfile.sleepMinEnd);
                timePickerPopup.showAtLocation(wakeProgressBar, Gravity.BOTTOM, 0, 20);
            }
            // cancel Button and ok BUtton
            TextView okButton = (TextView) rootView.findViewById(R.id.txtv_sleepreminder_timepickerOK);
            TextView cancelButton = (TextView) rootView.findViewById(R.id.txtv_sleepreminder_timepickerCancel);
            okButton.setOnClickListener(pickerOkListener);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setBlurOverlay(false) marks the page as changed, so the next line clears
                    // that flag because nothing was picked.
                    setBlurOverlay(false);
                    setContentChanged(false);
                    timePickerPopup.dismiss();
                }
            });
        }
    }

    /**
     * Writes only the field pair chosen by pickerTarget and leaves the other time untouched. It
     * then redraws the times, total and lead texts, and closing the overlay marks the page as
     * changed.
     */
    private View.OnClickListener pickerOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pickerTarget == 0) {
                sleepProfile.sleepHourBegin = timePicker.getCurrentHour();
                sleepProfile.sleepMinBegin = timePicker.getCurrentMinute();
            } else if (pickerTarget == 1) {
                sleepProfile.sleepHourEnd = timePicker.getCurrentHour();
                sleepProfile.sleepMinEnd = timePicker.getCurrentMinute();
            }

            updateTimeDisplay(sleepProfile.sleepHourBegin,
                    sleepProfile.sleepMinBegin,
                    sleepProfile.sleepHourEnd,
                    sleepProfile.sleepMinEnd,
                    sleepProfile.defaultRunLength,
                    sleepProfile.defaultStepLength);

            setBlurOverlay(false);
            timePickerPopup.dismiss();
        }
    };

    /**
     * The waiting dialog opens before the networkRequester check. The reply is handled by
     * profileCallback.
     */
    private void submitProfile() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map<String, Object> params = sleepProfile.toMap();
            LogUtil.debug(TAG, "edit user profile: " + params.toString());
            networkRequester.updateUserProfile(params, profileCallback);
        }
    }

    private void requestUserProfile() {
        if (networkRequester != null) {
            loadUserProfile(profileCallback);
        }
    }

    /**
     * Replies are routed by URL prefix: a successful edit triggers a profile fetch, and the fetch
     * reply finishes the save.
     */
    private ResponseListener profileCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {

        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                // The status is compared as the string "200". Any other status leads to no further
                // action here.
                if (response.get("status_code").equals("200")) {
                    LogUtil.debug(SleepReminderActivity.TAG, "setUserProfile had the response");
                    requestUserProfile();
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                LogUtil.debug(SleepReminderActivity.TAG, "getUserProfile had the response");
                // Without a service only a toast is shown, but the page still refreshes and closes
                // below.
                if (communicatorService != null) {
                    communicatorService.updateUserProfile();
                    communicatorService.setUserProfileDirectly();
                } else {
                    showToast(R.string.Text_connect_device_failed);
                }

                SleepReminderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUi();
                        finishActivity();
                    }
                });
            }

            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object response) {
            // A network failure only shows an error toast, and the page stays open.
            showErrorToast(response);
        }
    };

    @Override
    protected void onNavRightClick() {
        submitIfLoaded();
    }

    @Override
    protected void onSaveConfirmed() {
        submitIfLoaded();
    }

    /**
     * Without a loaded profile nothing is sent and the page stays open.
     */
    private void submitIfLoaded() {
        if (sleepProfile != null)
            submitProfile();
    }
}
