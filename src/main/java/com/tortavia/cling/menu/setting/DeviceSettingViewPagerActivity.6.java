package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.util.ClingUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.DeviceModels;
import com.tortavia.clingsdk.util.ClingDataManager;
import com.tortavia.clingsdk.util.DeviceTypeUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {
	private static final String TAG;
	private int currentPage = 0;
	private int currentPosition = 0;
	private int clockFaceStyle = 1;
	private int maxItems = 10;
	private ArrayList<ClockFaceInfo> faceList = new ArrayList<>();
	private RecyclerView recyclerView;
	private ClockFaceAdapter clockFaceAdapter = null;
	/**
	 * One clock face entry, read from a map under the keys "faceid", "count" and "url".
	 */
	public class ClockFaceInfo{
		public int faceId;
		public int count;
		public String url;
		public ClockFaceInfo(Map<String, Object> map) {
			this.faceId = ClingUtil.getInt(map, "faceid");
			this.count = ClingUtil.getInt(map, "count");
			this.url=ClingUtil.getString(map, "url");
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private List<RelativeLayout> pageLayouts = new ArrayList<>();

	private DeviceConfig deviceConfigTemp = null;
	private DeviceModels.AlarmRepeat alarmRepeatTemp = null;

	private Handler handler = null;
	private Runnable disconnectRunnable = new Runnable() {
		@Override
		public void run() {
			// Disconnects only when connected and the service exists. Clearing gattConnected makes
			// a second run a no-op.
			if (gattConnected && communicatorService != null) {
				communicatorService.disconnectBleDevice();
				gattConnected = false;
			}
		}
	};

	private List<ImageView> imageViews = new ArrayList<>();
	private int bpHighValue = 0;
	private int bpLowValue = 0;

	private long lastActionTime = 0;

	/**
	 * This one listener is shared by the save buttons of every page.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveSettings();
		}
	};

	private int clockFaceIndex = 0;
	private String deviceName = null;
	private AlertDialog alertDialog = null;
	private int clockFaceSlot = 0;

	private void showClockFaceList(){
		// With a null or empty list nothing is shown and no adapter is created.
		if (faceList != null && faceList.size() > 0) {
			LogUtil.debug(TAG, "marrClockFaceList!=null && marrClockFaceList.size()>0");
			if (clockFaceAdapter == null) {
				clockFaceAdapter = new ClockFaceAdapter(this, networkCallback, faceList);
				recyclerView.setAdapter(clockFaceAdapter);
			} else {
				clockFaceAdapter.notifyDataSetChanged();
			}
			// The adapter is created once and then only refreshed, but the click listener is
			// replaced on every call.
			clockFaceAdapter.setClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					LogUtil.debug(TAG, "position is " + position);
					// Refuses to start a clock face update while an ephemeris download is running.
					// It returns before any selection field changes, so an earlier choice stays
					// intact.
					if (bleService != null && bleService.isEphemerisDownloadingNow()) {
						showToast(R.string.Txtv_DeviceConnectMainPage_Gps_Ephermeris_Downloading);
						return;
					}
					ClockFaceInfo info = faceList.get(position);
					// clockFaceIndex holds the chosen entry's faceId, not its position in
					// faceList. deviceName holds the entry's url.
					clockFaceIndex = info.faceId;
					deviceName = info.url;
					// Resets the slot on every pick so that a choice left over from an earlier
					// dialog is never reused.
					clockFaceSlot = 0;
					LogUtil.debug(TAG, "mnCurrentUpdateFaceId : " + clockFaceIndex);
					int hintMessageId = R.string.Text_Clock_Face_Update_Hint;
					int alertLogoId = R.drawable.warning_3x;
					String[] buttonArr = null;
					// Aura, Aura Pro, Aura Lite and Aura Plus get a different hint and no slot
					// buttons (buttonArr stays null). All other devices get two slot buttons.
					final boolean needOnlyCancel = (DeviceTypeUtil.isAuraDevice() || DeviceTypeUtil.isAuraProDevice()
							|| DeviceTypeUtil.isAuraLiteDevice() || DeviceTypeUtil.isAuraPlusDevice());
					if (needOnlyCancel) {
						hintMessageId = R.string.Text_Clock_Face_AURA_Update_Hint;
					} else {
						buttonArr = new String[2];
						buttonArr[0] = getString(R.string.Text_Clock_Face_Update_1st);
						buttonArr[1] = getString(R.string.Text_Clock_Face_Update_2nd);
					}

					alertDialog = showHintDialog(alertLogoId, R.string.TEXT_HINT,hintMessageId,
							needOnlyCancel, buttonArr, null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only an Integer tag changes the slot. A click on a view
									// without one keeps the current value.
									if (v.getTag() instanceof Integer) {
										clockFaceSlot = (int) v.getTag();
										LogUtil.debug(TAG, "Using clock face %d", clockFaceSlot);
									}
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// savePaceConfig runs before the update request is sent, and
									// the dialog is dismissed only after both.
									savePaceConfig();
									// The dialog button tags are zero-based slots and the request
									// takes them one-based, so tag 0 sends slot 1. Aura-family
									// dialogs have no slot buttons, so they always send slot 1
									// because clockFaceSlot was reset to 0 when the face was
									// picked.
									sendUpdateClockFace(clockFaceIndex, clockFaceSlot + 1);
									alertDialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});

					alertDialog.setCancelable(true);
				}
			});
		}
	}

	private void onRemoveDeviceFinished() {
		// Posted to the UI thread so the service unbinds there whichever thread reports the
		// removal.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug(TAG, "removeDeviceFinished is in");
				unbindClingCommService();
			}
		});
	}

	private void setupHeartRatePage() {
		currentPosition = 0;
		// loadDeviceConfig runs before deviceConfigTemp is read. The config can still be null
		// afterwards, so every page checks it before filling values.
		loadDeviceConfig();
		navigationBar.setNavTitle(R.string.Text_DeviceSetting_HRPage_NavTitle);
		navigationBar.setNavRightVisible(true);
		navigationBar.setNavRightText(R.string.TEXT_SAVE);
		navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
		// pageLayouts is indexed by the same page numbers as showSettingPage, so page 7 is the
		// heart rate layout. The list must hold the layouts in that order.
		RelativeLayout layout = pageLayouts.get(7);
		if (ClingUtil.isLightTheme()) {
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

		// Devices with heart rate broadcasting, Aura devices and fixed idle alert devices show one
		// interval under the V2 title. For them the night row is hidden and the broadcasting row
		// is shown.
		if (ClingUtil.isHrBroadcastSupported() || DeviceTypeUtil.isAuraDevice() || DeviceTypeUtil.isFixedIdleAlertDevice()) {
			dayMonitorIntervalTitle.setText(R.string.Txtv_DeviceSetting_HRPage_DayTimeMonitorIntervalTitleV2);
			NightTimeMonitorInterval.setVisibility(View.GONE);
			hrBroadCastingSetting.setVisibility(View.VISIBLE);
		}

		if (deviceConfigTemp != null) {
			// Locale.US keeps the digits ASCII. An interval of 10 shows as "10 " followed by the
			// minute unit string.
			dayMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.dayHrInterval,
					getString(R.string.Text_Unit_DeviceSetting_Minute)));
			nightMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.nightHrInterval,
					getString(R.string.Text_Unit_DeviceSetting_Minute)));
			// For heart rate broadcasting only the value 1 means on. The switch writes 1 or 0 back
			// into deviceConfigTemp, so it is wired only when that config exists.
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
			dayMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.dayStepInterval,
					getString(R.string.Text_Unit_DeviceSetting_Minute)));
			nightMonitorIntervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.nightStepInterval,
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
		if (deviceConfigTemp != null) {
			// sleepSensitivity is used directly as an index into the option array, so it must lie
			// within that array's range. The same holds for stepSensitivity on the step page.
			sensitivityNum.setText(getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity)[deviceConfigTemp.sleepSensitivity]);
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
			sensitivityNum.setText(getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity)[deviceConfigTemp.stepSensitivity]);
		}

		sensitivityNum.setOnClickListener(settingValueClickListener);
		save.setOnClickListener(saveClickListener);
	}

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
				// An out-of-range sample rate falls back to the first option.
				deviceConfigTemp.vocSampleRate = 0;
			}
			vocSampleNum.setText(arrSampleRate[deviceConfigTemp.vocSampleRate]);

			String[] arrAlcoholSensitivity = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_AlcoholSensitivity);

			if (deviceConfigTemp.alcoholSensitivity < 0 || deviceConfigTemp.alcoholSensitivity >= arrAlcoholSensitivity.length) {
				// An out-of-range alcohol sensitivity falls back to index 2, or to the last option
				// if there are fewer than three. With two options it becomes 1; with five it
				// becomes 2.
				deviceConfigTemp.alcoholSensitivity = Math.min(2, arrAlcoholSensitivity.length - 1);
			}
			alcoholMonitorSensitivityNum.setText(arrAlcoholSensitivity[deviceConfigTemp.alcoholSensitivity]);
		}

		vocSampleNum.setOnClickListener(settingValueClickListener);
		alcoholMonitorSensitivityNum.setOnClickListener(settingValueClickListener);
		save.setOnClickListener(saveClickListener);
	}

	private void setupIdleAlertPage() {
		currentPosition = 0;
		loadDeviceConfig();
		navigationBar.setNavTitle(R.string.Text_DeviceSetting_IdleAlertPage_NavTitle);
		navigationBar.setNavRightVisible(true);
		navigationBar.setNavRightText(R.string.TEXT_SAVE);
		navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
		if (ClingUtil.isLightTheme()) {
			navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
		}
		// On this page the background turns white for every theme, while the heart rate page does
		// this only for the light theme.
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
		// Fixed idle alert devices only get grey text here. The click listeners below are attached
		// the same way for every device.
		if (DeviceTypeUtil.isFixedIdleAlertDevice()) {
			enableTitle.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
			intervalTitle.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
			startTimeTitle.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
			intervalNum.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
			startTimeNum.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
			endTimeNum2.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
		}
		TextView save = (TextView) pageLayouts.get(12).findViewById(R.id.Txtv_DeviceSetting_IdleAlertPage_Save);
		if (deviceConfigTemp != null) {
			// Any nonzero idleAlertEnable means on, unlike hrBroadcastEnable, which needs exactly
			// 1.
			idleAlertEnable.setSwitchState(deviceConfigTemp.idleAlertEnable != 0);
			intervalNum.setText(String.format(Locale.US, "%d %s", deviceConfigTemp.idleAlertInterval,
					getString(R.string.Text_Unit_DeviceSetting_Minute)));
			// Start and end are whole hours shown as "H:00", so 9 becomes "9:00". Both end-time
			// views show the same idleAlertEnd.
			startTimeNum.setText(String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertStart));
			endTimeNum.setText(String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertEnd));
			endTimeNum2.setText(String.format(Locale.US, "%d:00", deviceConfigTemp.idleAlertEnd));
			updateIdleAlertPage(deviceConfigTemp.idleAlertEnable);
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
		// item shows as selected. A click clears the bit in alarmRepeatTemp.page to 0b0001 and the
		// item shows as unselected.
		boolean bSetBit = ((nWhole & mask) > 0);
		LogUtil.debug(TAG, "bSetBit is " + bSetBit);
		view.setImageResource(bSetBit ? R.drawable.itemselected : R.drawable.itemunselected);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks toggle bits only while page 5 is current. alarmRepeatTemp must be set by
				// then, and its page must start equal to nWhole or the marks will drift from the
				// stored bits.
				if (currentPage == 5) {
					alarmRepeatTemp.page ^= mask;
					boolean bSetBit = ((alarmRepeatTemp.page & mask) > 0);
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
		// Exactly one of the two groups is visible at a time.
		landscapeBg.setVisibility(landscape ? View.VISIBLE : View.GONE);
		landscapeIcon.setVisibility(landscape ? View.VISIBLE : View.GONE);
		landscapeText.setVisibility(landscape ? View.VISIBLE : View.GONE);
		portraitBg.setVisibility(landscape ? View.GONE : View.VISIBLE);
		portraitIcon.setVisibility(landscape ? View.GONE : View.VISIBLE);
		portraitText.setVisibility(landscape ? View.GONE : View.VISIBLE);
	}

	/**
	 * Does nothing when networkManager is null. Serial number and software version are read at
	 * call time, and the reply arrives through networkCallback.
	 */
	private void sendUpdateClockFace(int faceId, int slot) {
		if (networkManager != null) {
			String serialNumber = ClingDataManager.getInstance().serialNumber;
			String softwareVersion = ClingDataManager.getInstance().getDeviceInfo().softwareVersion;
			networkManager.requestUpdateClockFace(serialNumber, softwareVersion, faceId, slot, networkCallback);
		}
	}

	/**
	 * pageIndex selects both the setup method and the pageLayouts entry. An index outside 0 to 18
	 * does nothing.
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
				setupPage5();
				break;

			case 6:
				setupPage6();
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
				setupPage13();
				break;

			case 14:
				setupPage14();
				break;

			case 15:
				setupPage15();
				break;

			case 16:
				setupPage16();
				break;

			case 17:
				setupSkinTempWarnPage();
				break;

			case 18:
				setupDeviceInfoPage();
				break;
		}
	}
}
