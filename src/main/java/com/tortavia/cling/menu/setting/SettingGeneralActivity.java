/*
 * Lets the user edit app-level settings held in a working copy of the cached user profile's app
 * config: dynamic or black background, the sync window and period, a timeout on trinket devices,
 * and a map switch. onCreate loads the saved config and copies it. totalInit then binds views and
 * listeners, and refreshUi redraws every value from editedSettings. Each picker opens a dialog
 * around a WheelView, and confirming writes the choice into editedSettings and redraws. Saving
 * uploads the copy, and a successful edit chains a profile reload whose reply redraws and closes
 * the screen. The map flag and background image index go to preferences as soon as they change,
 * outside the save and the unsaved-changes check in goBack.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.blur.BgImageList;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;

/**
 * navigationBar, networkRequester, reconnectOnResume, the waiting-dialog helpers and
 * loadUserProfile are inherited from ClingBleBaseActivity, since none is declared here.
 */
public class SettingGeneralActivity extends ClingBleBaseActivity {
	private static final String LOG_TAG = SettingGeneralActivity.class.getSimpleName();
	private HorizontalScrollView allBgScrollView;

	/**
	 * Null until loadSettings runs in onCreate. Every switch and picker writes here, and
	 * refreshUi, saveSettings and goBack read it.
	 */
	private UserProfile2.AppConfig editedSettings = null;
	/**
	 * One shared field, so it is set each time a time dialog opens. The confirm handler reads it
	 * to decide which hour the wheel value replaces.
	 */
	private int editingTimeIndex = 0; // 0-btime 1-etime

	private ClingSwitchButton dynamicBgSwitch = null;
	private ClingSwitchButton blackBgSwitch = null;
	private View trinketTimeoutView = null;
	/**
	 * Assigned only on trinket devices and stays null otherwise, which is why refreshUi checks it
	 * before use.
	 */
	private TextView trinketTimeoutText = null;

	private TextView dataStreamingHint = null;

	private RelativeLayout dynamicBgLayout = null;
	private RelativeLayout blackBgLayout = null;
	private RelativeLayout googleMapLayout = null;

	// sync interval
	private RelativeLayout syncIntervalLayout = null;
	private ClingSwitchButton syncIntervalSwitch = null;
	private TextView beginTimeText = null;
	private TextView endTimeText = null;
	private TextView strideText = null;

	/**
	 * Starts from the stored preference. refreshUi later overwrites it from editedSettings.dynamicBg.
	 */
	private boolean blackBgEnabled = ClingSharedPreferenceUtil.getInstance().isMainPageBlackBg();

	@Override
	protected void setActivityContentLayout() {

		setContentView(R.layout.activity_settinggeneral);
	}

	/**
	 * The black-background flag goes to preferences before the upload starts, so it persists
	 * whether or not the server accepts the rest.
	 */
	@Override
	protected void onNavText1Clicked() {
		// save it.
		ClingSharedPreferenceUtil.getInstance().setMainPageBlackBg(blackBgEnabled);
		saveSettings();
	}

	@Override
	protected void onNetworkReady() {
	}

	@Override
	protected void onCommServiceReady() {
	}

	@Override
	protected void findNavigationBar() {

		navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_SettingGeneral_navigationbarview);
	}

	/**
	 * One listener for three switches, dispatched by view id. The two background switches are kept
	 * opposite to each other. Turning black on sets blackBgEnabled to true, sets the dynamic
	 * switch off, shows the checkmark on the current image and stores dynamicBg 0. Turning dynamic
	 * on stores 1 and hides the checkmark.
	 */
	private ClingSwitchButton.OnChangeListener switchListener = new ClingSwitchButton.OnChangeListener() {
		@Override
		public void onSwitchChanged(final ClingSwitchButton switchButton, final boolean isChecked) {
			int id = switchButton.getId();

			// Read before the switch so that either background case can mark this image and then
			// write the same index back.
			int iCurrentBgIndex = ClingSharedPreferenceUtil.getInstance().getMainBgResIdIndex();

			switch (id) {
			// The sync case returns early, so it skips the background-index write below and only
			// restyles the time pickers.
			case R.id.SBtn_SettingGeneral_APPSyncIntervalSwitch:
				editedSettings.sync.enabled = isChecked;
				updateSyncTimeStyle();
				return;
			case R.id.SBtn_SettingGeneral_DynamicBg:
				LogUtil.log(LOG_TAG, "dynamicbg switch is in");
				blackBgEnabled = !isChecked;
				blackBgSwitch.setSwitchState(blackBgEnabled);
				setBgSelectedIcon(iCurrentBgIndex, blackBgEnabled);

				editedSettings.dynamicBg = isChecked ? 1 : 0;
				break;
			case R.id.SBtn_SettingGeneral_BlackBg:
				blackBgEnabled = isChecked;
				dynamicBgSwitch.setSwitchState(!blackBgEnabled);
				setBgSelectedIcon(iCurrentBgIndex, blackBgEnabled);

				editedSettings.dynamicBg = !isChecked ? 1 : 0;
				break;
			default:
				return;
			}

			// Only the two background cases reach this line. The index it writes is the one read
			// above, unchanged.
			ClingSharedPreferenceUtil.getInstance().setMainBgResIdIndex(iCurrentBgIndex);

		}
	};

	/**
	 * One callback serves both the profile edit sent by saveSettings and the profile fetch sent by
	 * onSaveSuccess, told apart by URL prefix. Both onResponse paths return false.
	 */
	ResponseListener responseCallback = new ResponseListener() {

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse obj) {
			return false;
		}

		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {

			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
				LogUtil.log(LOG_TAG, "onResponse user/profile/edit map is " + map.toString());
				// A successful edit does not close the screen. It chains a profile fetch, and the
				// waiting dialog stays up until the get branch below answers.
				onSaveSuccess();
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
				dismissWaitingDialog();
				LogUtil.log(LOG_TAG, "onResponse user/profile/get map is " + map.toString());
				// refreshUi and cancelAndFinish touch views, so they are posted to the UI thread.
				// The screen closes only after this fetch reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUi();
						cancelAndFinish();
					}
				});
				showToast(R.string.TEXT_UpdateSettingSuccess);
			}

			return false;
		}

		@Override
		public void onResponse(UploadRequest request, String obj) {
		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object obj) {
			dismissWaitingDialog();
			// On failure the screen stays open and is redrawn from the values in editedSettings.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Undoes the lock that goBack sets while its unsaved-changes dialog is
					// showing, so navigation works again after a failed save.
					navigationBar.setNavLocked(false);
					refreshUi();
				}
			});

			showToast(R.string.TEXT_UpdateSettingFailed);

		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object obj) {
		}
	};

	/**
	 * Fills the wheel from the array and preselects the first entry whose text equals strLastValue
	 * exactly, or index 0 when none matches. For example, entries "1:00","2:00","3:00" with "2:00"
	 * select item 1, and because there are more than two entries the wheel wraps.
	 */
	private void setupWheel(WheelView conWheelView, String[] arrstrContent, String strLastValue) {

		// With no wheel view the dialog still opens, but with no adapter or selection set.
		if (conWheelView == null) {
			LogUtil.log(LOG_TAG, "Wheel==null");
			return;
		}

		conWheelView.setVisibility(View.VISIBLE);

		int nItemCount = arrstrContent.length;

		conWheelView.setAdapter(new ArrayWheelAdapter(arrstrContent));
		LogUtil.log(LOG_TAG, "ItemCount is " + nItemCount);
		LogUtil.log(LOG_TAG, "strLastValue is " + strLastValue);

		int nItemCurrent = 0;
		for (int i = 0; i < arrstrContent.length; i++) {
			if (arrstrContent[i].equals(strLastValue)) {
				nItemCurrent = i;
				LogUtil.log(LOG_TAG, "nItemCurrent is " + nItemCurrent);
				LogUtil.log(LOG_TAG, "arrstrContent[i] is " + arrstrContent[i]);
				break;
			}
		}
		conWheelView.setCurrentItem(nItemCurrent);

		// Lists of one or two items do not wrap.
		if (nItemCount <= 2) {
			conWheelView.setCyclic(false);
		} else {
			conWheelView.setCyclic(true);
		}

		conWheelView.setTextsize(ClingCommonUtil.spToPx(18));
		conWheelView.setvalueTextsize(ClingCommonUtil.spToPx(18));
		conWheelView.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * Counts the hours from start to end, wrapping past midnight, and accepts a span of 1 to 24.
	 * For example, start 22 and end 6 give 24+6-22=8, which is valid. Start equal to end gives 0,
	 * which is rejected. The do/while(false) only provides a single break-out point.
	 */
	private boolean isValidTimeRange(int startHour, int endHour) {
		// for a 24 hour format

		boolean valid = false;
		do {
			if (endHour >= startHour) {
				if (endHour - startHour < 1 || endHour - startHour > 24) {
					break;
				}
			} else {
				if (24 + endHour - startHour < 1 || 24 + endHour - startHour > 24) {
					break;
				}
			}

			valid = true;
		} while (false);

		return valid;

	}

	/**
	 * Toggles the checkmark on the child at index. setupBgList adds children in bgIds order, so
	 * index is a bgIds position. Does nothing when the list has no children yet.
	 */
	private void setBgSelectedIcon(int index, boolean visible) {
		RelativeLayout bglistLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_AllBg);

		if (bglistLayout.getChildCount() <= 0 || index > bglistLayout.getChildCount()) {
			return;
		}

		SettingGeneralSelectBgView bgView = (SettingGeneralSelectBgView) bglistLayout.getChildAt(index);
		if (bgView != null) {
			bgView.setSelectedIconVisible(visible);
		}
	}

	/**
	 * Shared by the begin and end time texts. It builds a non-cancelable dialog from the
	 * device-setting popup layout and preselects the stored hour label for whichever text was
	 * tapped.
	 */
	private View.OnClickListener beginEndTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final AlertDialog dlg = new AlertDialog.Builder(SettingGeneralActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View idleActionView = inflater.inflate(R.layout.view_devicesetting_pop, null);

			TextView tvTitle = ((TextView) idleActionView.findViewById(R.id.txtv_DeviceSetting_title));
			tvTitle.setText(SettingGeneralActivity.this
					.getString(R.string.Txtv_DeviceSetting_ScreenPage_IDLEALERTPAGE_popupTitle));

			TextView tvYes = (TextView) idleActionView.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
			TextView tvNo = (TextView) idleActionView.findViewById(R.id.Txtv_DeviceSetting_PopCancel);

			final WheelView conWheelView = (WheelView) idleActionView.findViewById(R.id.Wheel_DeviceSetting_NumChoose);

			final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingGeneral_SyncBeginEndTime);

			String strLastValue = "";

			// Both hours are captured when the dialog opens, so each new value is checked against
			// the other endpoint as it was at that moment.
			int lastBeginTime = editedSettings.sync.beginHour;
			int lastEndTime = editedSettings.sync.endHour;

			switch (v.getId()) {
			case R.id.Txtv_SettingGeneral_APPSyncIntervalBeginTime:
				editingTimeIndex = 0;
				strLastValue = getSavedHourLabel(editingTimeIndex);
				// wheel related processes
				setupWheel(conWheelView, arrstrContent, strLastValue);
				break;
			case R.id.Txtv_SettingGeneral_APPSyncIntervalEndTime:
				editingTimeIndex = 1;
				strLastValue = getSavedHourLabel(editingTimeIndex);
				// wheel related processes
				setupWheel(conWheelView, arrstrContent, strLastValue);
				break;
			default:
				break;
			}

			// click listeners
			tvYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The hour is the text before the first colon, so "7:00" gives 7. This relies
					// on every entry having the "H:00" form.
					String strCurrent = conWheelView.getCurrentItemValue();

					int index = strCurrent.indexOf(":");
					int nNewTime = Integer.parseInt(strCurrent.substring(0, index));

					LogUtil.log(LOG_TAG, "nNewTime is " + nNewTime);

					if (nNewTime > 23 || nNewTime < 0) {
						Toast.makeText(SettingGeneralActivity.this,
								R.string.TEXT_SettingGeneral_APPSyncIntervalWrongTimeWarning, Toast.LENGTH_SHORT)
								.show();
					}

					// A rejected hour leaves editedSettings unchanged and only shows a toast. For
					// example, with end 6 a new begin of 6 gives a span of 0 and is rejected,
					// while 22 gives 8 and is accepted.
					switch (editingTimeIndex) {
					case 0:

						if (!isValidTimeRange(nNewTime, lastEndTime)) {
							Toast.makeText(SettingGeneralActivity.this,
									R.string.TEXT_SettingGeneral_APPSyncIntervalWrongTimePeriodWarning,
									Toast.LENGTH_SHORT).show();
						} else {
							editedSettings.sync.beginHour = nNewTime;
							refreshUi();
						}
						break;
					case 1:

						if (!isValidTimeRange(lastBeginTime, nNewTime)) {
							Toast.makeText(SettingGeneralActivity.this,
									R.string.TEXT_SettingGeneral_APPSyncIntervalWrongTimePeriodWarning,
									Toast.LENGTH_SHORT).show();
						} else {
							editedSettings.sync.endHour = nNewTime;
							refreshUi();
						}
						break;
					}
					// Reached whether the value was accepted or rejected, so a rejected choice
					// needs the dialog reopened.
					dlg.dismiss();
				}
			});

			tvNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			dlg.setView(idleActionView, 0, 0, 0, 0);
			dlg.setCancelable(false);
			dlg.show();
		}

	};

	/**
	 * The period is stored in seconds, but the wheel offers whole hours. The preselect label uses
	 * the singular unit for 1 and the plural unit otherwise, and it must equal an array entry or
	 * the wheel starts at index 0.
	 */
	private View.OnClickListener syncPeriodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final AlertDialog dlg = new AlertDialog.Builder(SettingGeneralActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View idleActionView = inflater.inflate(R.layout.view_devicesetting_pop, null);

			TextView tvTitle = ((TextView) idleActionView.findViewById(R.id.txtv_DeviceSetting_title));
			tvTitle.setText(SettingGeneralActivity.this.getString(R.string.Txtv_DeviceSetting_ScreenPage_popupTitle));

			TextView tvYes = (TextView) idleActionView.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
			TextView tvNo = (TextView) idleActionView.findViewById(R.id.Txtv_DeviceSetting_PopCancel);

			final WheelView conWheelView = (WheelView) idleActionView.findViewById(R.id.Wheel_DeviceSetting_NumChoose);

			final String[] arrstrContent = getResources().getStringArray(R.array.StringArray_SettingGeneral_SyncPeriod);

			String strLastValue = "";
			// Integer division drops any leftover seconds: 7200 gives 2, and 5400 gives 1.
			int nTime = editedSettings.sync.syncPeriod / 3600;

			LogUtil.log(LOG_TAG, "nTime is " + nTime);

			if (nTime == 1) {
				strLastValue = String.format(Locale.US, "%d %s", nTime, getString(R.string.Text_Unit_Hour2));
			} else {
				strLastValue = String.format(Locale.US, "%d %s", nTime, getString(R.string.Text_Unit_Hour3));
			}

			// wheel related processes
			setupWheel(conWheelView, arrstrContent, strLastValue);

			// click listeners
			tvYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strCurrent = conWheelView.getCurrentItemValue();
					// The first space-separated token is the count, so an entry such as "3"
					// followed by the unit becomes 3 and is stored as 10800 seconds.
					String[] arrTemp = strCurrent.split(" ");

					int nNewTime = Integer.parseInt(arrTemp[0]);
					editedSettings.sync.syncPeriod = 3600 * nNewTime;
					refreshUi();
					dlg.dismiss();
				}
			});
			tvNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			dlg.setView(idleActionView, 0, 0, 0, 0);
			dlg.setCancelable(false);
			dlg.show();
		}

	};

	/**
	 * Builds the "H:00" label for the begin (0) or end (1) hour from the cached user profile's
	 * config, not from editedSettings. Any other index gives "0:00".
	 */
	private String getSavedHourLabel(int index) {
		// The label has no zero padding, so 7 gives "7:00". It must match a wheel entry exactly
		// for setupWheel to preselect it.
		UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();

		String strRst = "";

		switch (index) {
		case 0:
			strRst = String.format("%d:00", userInfo.appConfig.sync.beginHour);
			break;
		case 1:
			strRst = String.format("%d:00", userInfo.appConfig.sync.endHour);
			break;
		default:
			strRst = String.format("%d:00", 0);
			break;
		}

		return strRst;
	}

	/**
	 * The map row shows only for main or custom package builds. The AppState flag is seeded from
	 * preferences. A change updates AppState and preferences and sends a broadcast at once, with
	 * no Save needed, and goBack does not compare it.
	 */
	private void setupGoogleMapSwitch() {
		final View googleMapLayout = findViewById(R.id.Rlay_SettingGeneral_GoogleMap);
		do {
			if (ClingCommonUtil.isPackageMain() || ClingCommonUtil.isCustomPackage()) {
				googleMapLayout.setVisibility(View.VISIBLE);

				final ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();
				// googleMapEnabled mirrors the stored map selection so the switch starts in the stored
				// state.
				AppState.getInstance().googleMapEnabled = prefs.isGoogleMapEnabled();

				ClingSwitchButton mBtnGoogleMap = (ClingSwitchButton) findViewById(R.id.SBtn_SettingGeneral_GoogleMap);
				mBtnGoogleMap.setSwitchState(AppState.getInstance().googleMapEnabled);
				mBtnGoogleMap.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
					@Override
					public void onSwitchChanged(final ClingSwitchButton switchButton, final boolean isChecked) {
						AppState.getInstance().googleMapEnabled = isChecked;
						prefs.setGoogleMapEnabled(isChecked);
						// The action string is sent exactly as written here.
						sendActionBroadcast("com.tortavia.clingsdk.util.ClingConst.CLING_ACTION_MAP_SELECTION_CHANGED");
					}
				});
			} else {
				googleMapLayout.setVisibility(View.GONE);
			}
		} while (false);
	}

	/**
	 * Picks the largest unit that gives at least 1 and truncates: 5400 gives 1 hour, 90 gives 1
	 * minute and 45 gives 45 seconds. The trinket dialog also uses this result as its preselect
	 * label, so the wheel entries have to follow the same format.
	 */
	private String formatTrinketTimeout() {
		int timeoutSec = editedSettings.defaultInterval;
		String format = getString(R.string.Text_SettingGeneral_Trinket_Timeout_Format);
		// For example, 7200 seconds gives 7200/3600=2 with the hour unit.
		if (timeoutSec >= (2 * 3600)) {
			return String.format(java.util.Locale.US, format, timeoutSec / 3600,
					getString(R.string.Text_Unit_Hour2));
		}
		if (timeoutSec >= 3600) {
			return String.format(java.util.Locale.US, format, timeoutSec / 3600,
					getString(R.string.Text_Unit_Hour2));
		}
		if (timeoutSec >= 60) {
			return String.format(java.util.Locale.US, format, timeoutSec / 60,
					getString(R.string.Text_Unit_Minute2));
		}
		return String.format(java.util.Locale.US, format, timeoutSec, getString(R.string.Text_Unit_Second));
	}

	/**
	 * Hides sections according to the build flavor, then redraws every value from editedSettings.
	 * It runs at start-up, after each picker confirm, after a failed save and after the profile
	 * reload, and each run resets blackBgEnabled.
	 */
	private void refreshUi() {
		if (ClingCommonUtil.isCustomPackage()) {
			dataStreamingHint.setVisibility(View.GONE);
			dynamicBgLayout.setVisibility(View.GONE);
			blackBgLayout.setVisibility(View.GONE);

			allBgScrollView.setVisibility(View.GONE);
		}

		// On every refresh the cloud app gets a white theme, alternate titles and an inline save
		// button that does the same as the navigation Save. The background and map rows are
		// hidden. Setting the click listener again replaces the previous one, so repeated
		// refreshes do not stack handlers.
		if (ClingCommonUtil.isCloudApp()) {
			RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_ParentContainer);
			mainContainer.setBackgroundColor(0xffffffff);

			TextView tvParam = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalHint);
			tvParam.setBackgroundColor(0xffffffff);

			tvParam = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalSwitchTitle);
			tvParam.setText(R.string.Txtv_SettingGeneral_APPSyncIntervalSwitchTitle_Cloud);
			tvParam.setTextColor(getResources().getColor(R.color.black_overlay));

			tvParam = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalStrideTitle);
			tvParam.setTextColor(getResources().getColor(R.color.black_overlay));

			tvParam = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalStartEndTimeTitle);
			tvParam.setTextColor(getResources().getColor(R.color.black_overlay));

			tvParam = (TextView) findViewById(R.id.Txtv_SettingGeneral_CloudSave);
			tvParam.setVisibility(View.VISIBLE);
			tvParam.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ClingSharedPreferenceUtil.getInstance().setMainPageBlackBg(blackBgEnabled);
					saveSettings();
				}
			});

			navigationBar.setNavLeftVisible(false);
			navigationBar.setNavRightVisible(false);

			// hide others
			dataStreamingHint.setVisibility(View.GONE);
			dynamicBgLayout.setVisibility(View.GONE);
			blackBgLayout.setVisibility(View.GONE);

			allBgScrollView.setVisibility(View.GONE);

			googleMapLayout.setVisibility(View.GONE);
		}

		// dynamicBg 0 means black background, and any other value means dynamic.
		blackBgEnabled = editedSettings.dynamicBg == 0;
		blackBgSwitch.setSwitchState(blackBgEnabled);
		dynamicBgSwitch.setSwitchState(!blackBgEnabled);

		if (trinketTimeoutText != null) {
			trinketTimeoutText.setText(formatTrinketTimeout());
		}

		// updateSyncTimeStyle reads the switch state, so the switch has to be set first.
		syncIntervalSwitch.setSwitchState(editedSettings.sync.enabled);
		updateSyncTimeStyle();

		// begin / end time
		beginTimeText.setText(String.format("%d:00", editedSettings.sync.beginHour));
		endTimeText.setText(String.format("%d:00", editedSettings.sync.endHour));
		// stride
		int nTime = editedSettings.sync.syncPeriod / 3600;

		String strStride = "";
		if (nTime <= 10 && nTime >= 1) {
			String strRst = "";
			if (nTime == 1) {
				strRst = String.format(Locale.US, "%d %s", nTime, getString(R.string.Text_Unit_Hour2));
			} else {
				strRst = String.format(Locale.US, "%d %s", nTime, getString(R.string.Text_Unit_Hour3));
			}
			strStride = String.format(strRst);
			strideText.setText(strStride);
		} else {
			strStride = String.format(Locale.US, "%d %s", 1, getString(R.string.Text_Unit_Hour2));
			strideText.setText(strStride);
		}
	}

	/**
	 * The three pickers are enabled or disabled together according to the sync switch, so their
	 * dialogs open only while sync is on. When enabled, the cloud app replaces the black text and
	 * oval background with blue text and no background.
	 */
	private void updateSyncTimeStyle() {
		if (syncIntervalSwitch.getSwitchState()) {
			// enabled
			beginTimeText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
			beginTimeText.setEnabled(true);
			beginTimeText.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));

			endTimeText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
			endTimeText.setEnabled(true);
			endTimeText.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));

			strideText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
			strideText.setEnabled(true);
			strideText.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval));

			if (ClingCommonUtil.isCloudApp()) {

				beginTimeText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				beginTimeText.setBackground(null);

				endTimeText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				endTimeText.setBackground(null);

				strideText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				strideText.setBackground(null);

			}
		} else {

			beginTimeText.setTextColor(getResources().getColor(R.color.black_overlay));
			beginTimeText.setEnabled(false);
			beginTimeText.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));

			endTimeText.setTextColor(getResources().getColor(R.color.black_overlay));
			endTimeText.setEnabled(false);
			endTimeText.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));

			strideText.setTextColor(getResources().getColor(R.color.black_overlay));
			strideText.setEnabled(false);
			strideText.setBackground(getResources().getDrawable(R.drawable.textview_shape_oval_unfocus));
		}
	}

	/**
	 * Assigned by reference, so it is the cached object itself rather than a snapshot.
	 */
	private UserProfile2.AppConfig savedSettings = null;

	/**
	 * savedSettings keeps the cached profile's config as the baseline that goBack compares
	 * against. editedSettings is the copy the screen edits. If copy() throws, editedSettings stays null.
	 */
	private void loadSettings() {
		UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();

		savedSettings = userInfo.appConfig;
		try {
			editedSettings = savedSettings.copy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads editedSettings under "appcfg". The sync flag is sent as 1/0, the hours as zero-padded
	 * "HH:00" labels, and the period and timeout in seconds.
	 */
	private void saveSettings() {
		// The waiting dialog is dismissed here only when there is no requester. Otherwise it stays
		// until the callback's get reply or failure. Hours go out zero-padded, so 7 and 22 become
		// "07:00" and "22:00", and a period of 3600 goes out as 3600.
		showDefaultWaitingDialog();
		do {
			if (networkRequester == null) {
				dismissWaitingDialog();
				break;
			}

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			HashMap<String, Object> appcfgmap = new HashMap<String, Object>();
			appcfgmap.put("dynamicbg", editedSettings.dynamicBg);
			appcfgmap.put("wifibg", editedSettings.wifiBg);
			appcfgmap.put("streamingen", editedSettings.streamingEnabled);
			appcfgmap.put("tto", editedSettings.defaultInterval);

			HashMap<String, Object> syncmap = new HashMap<String, Object>();
			syncmap.put("enable", editedSettings.sync.enabled ? 1 : 0);
			syncmap.put("btime", formatHourLabel(editedSettings.sync.beginHour));
			syncmap.put("etime", formatHourLabel(editedSettings.sync.endHour));
			syncmap.put("sp", editedSettings.sync.syncPeriod);

			appcfgmap.put("sync", syncmap);

			LogUtil.log(LOG_TAG, "appcfgmap: " + appcfgmap.toString());
			parameters.put("appcfg", appcfgmap);

			networkRequester.updateUserProfile(parameters, responseCallback);

		} while (false);
	}

	/**
	 * Reloads the profile with the same callback, whose get branch redraws and closes the screen.
	 * With no requester nothing is sent.
	 */
	private void onSaveSuccess() {

		do {
			if (networkRequester == null) {
				break;
			}

			loadUserProfile(responseCallback);

		} while (false);
	}

	/**
	 * Adds one thumbnail per bgIds entry in a row, each 44dp wide with a 5dp gap, so item i sits
	 * at i*49dp (item 3 at 147dp). The tag is the index that bgClickListener reads. The list is
	 * enabled only when black background is on, so blackBgEnabled must already be set.
	 */
	private void setupBgList() {

		RelativeLayout bglistLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_AllBg);
		bglistLayout.setEnabled(blackBgEnabled);

		int AllBgListNum = bgIds.length;

		int width = ClingCommonUtil.dpToPx(44);
		int space = ClingCommonUtil.dpToPx(5);
		int step = width + space;

		for (int i = 0; i < AllBgListNum; i++) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.leftMargin = i * step;

			SettingGeneralSelectBgView bgView = new SettingGeneralSelectBgView(this, null);
			bgView.setBg(bgIds[i]);
			bgView.setLayoutParams(rlp);
			bgView.setTag(i);
			bgView.setOnClickListener(bgClickListener);

			bglistLayout.addView(bgView);
		}

		// The checkmark is drawn only while black background is on, matching what the background
		// switches do.
		if (blackBgEnabled) {
			int iCurrentBgIndex = ClingSharedPreferenceUtil.getInstance().getMainBgResIdIndex();
			setBgSelectedIcon(iCurrentBgIndex, true);
		}
	}

	/**
	 * Ignored unless black background is on. It shows the checkmark only on the tapped image and
	 * stores its index in preferences straight away, so this choice skips the Save button and the
	 * goBack comparison.
	 */
	private View.OnClickListener bgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!blackBgEnabled) {
				return;
			}
			int iPos = (Integer) v.getTag();

			RelativeLayout bglistLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_AllBg);

			for (int i = 0; i < bglistLayout.getChildCount(); i++) {
				SettingGeneralSelectBgView bgView = (SettingGeneralSelectBgView) bglistLayout.getChildAt(i);

				if (i != iPos) {
					bgSelected[i] = false;
					bgView.setSelectedIconVisible(false);
				} else {
					bgSelected[i] = true;
					bgView.setSelectedIconVisible(true);
				}
			}

			ClingSharedPreferenceUtil.getInstance().setMainBgResIdIndex(iPos);

		}
	};

	/**
	 * Field initializers run in textual order when the object is built, so bgIds must stay above
	 * bgSelected, which sizes its array from bgIds.length.
	 */
	private final int[] bgIds = BgImageList.getBgResIds();
	private boolean[] bgSelected = new boolean[bgIds.length];

	/**
	 * Zero-pads single digits for upload: 7 gives "07:00", while 12 gives "12:00".
	 */
	private String formatHourLabel(int hour) {
		if (hour > 9) {
			return String.format("%d:00", hour);
		}
		return String.format("0%d:00", hour);
	}

	/**
	 * Compares the eight uploaded fields. If all are equal it performs the normal back action.
	 * Otherwise it asks the user to save or discard. Saving uploads and stores the
	 * black-background flag, and the screen then closes through the callback. Discarding closes at
	 * once.
	 */
	@Override
	protected void goBack() {
		do {
			if (savedSettings.dynamicBg == editedSettings.dynamicBg
					&& savedSettings.streamingEnabled == editedSettings.streamingEnabled
					&& savedSettings.wifiBg == editedSettings.wifiBg
					&& savedSettings.defaultInterval == editedSettings.defaultInterval
					&& savedSettings.sync.enabled == editedSettings.sync.enabled
					&& savedSettings.sync.syncPeriod == editedSettings.sync.syncPeriod
					&& savedSettings.sync.beginHour == editedSettings.sync.beginHour
					&& savedSettings.sync.endHour == editedSettings.sync.endHour) {
				super.goBack();
				return;
			}

			// use the customized alert window
			final AlertDialog dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View alertView = inflater.inflate(R.layout.view_unsavewarning_pop, null);
			dlg.setView(alertView, 0, 0, 0, 0);
			dlg.setCancelable(false);
			dlg.show();

			TextView tvSaveIt = (TextView) alertView.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
			TextView tvDiscard = (TextView) alertView.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

			tvSaveIt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					saveSettings();
					ClingSharedPreferenceUtil.getInstance().setMainPageBlackBg(blackBgEnabled);
				}
			});

			// discard current change
			tvDiscard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					cancelAndFinish();
				}
			});

			// The navigation bar stays locked while the dialog is up. A failed save unlocks it
			// again, and the discard path finishes the screen.
			navigationBar.setNavLocked(true);

		} while (false);
	}

	/**
	 * Flings that start inside the background strip return false so the scroll view handles them.
	 * All others go to the base class.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
		if (isPointInView((int) e1.getX(), (int) e1.getY(), allBgScrollView)) {
			// handled by scroll view
			return false;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.trace(LOG_TAG);
		reconnectOnResume = true;

		if (ClingCommonUtil.isCloudApp()) {
			navigationBar.setNavTitle(R.string.Txtv_Setting_CloudAppGeneralTitle);
		} else {
			navigationBar.setNavTitle(R.string.Text_SettingGeneral_Navigationbar);
		}

		navigationBar.setNavRightText(R.string.TEXT_SAVE);
		navigationBar.setNavRightVisible(true);
		navigationBar.setNavRightTextColor(Color.WHITE);

		// The cloud app replaces the white Save text just set with light gray.
		if (ClingCommonUtil.isCloudApp()) {
			navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
		}

		// editedSettings must be loaded before totalInit, because refreshUi and formatTrinketTimeout
		// read it.
		loadSettings();
		totalInit();

	}

	/**
	 * Binds views and wires the listeners. On trinket devices it also shows the timeout row and
	 * hides the whole sync section.
	 */
	private void totalInit() {
		dataStreamingHint = (TextView) findViewById(R.id.Txtv_SettingGeneral_DatastreamingHint);

		dynamicBgLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_DynamicBg);
		googleMapLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_GoogleMap);
		blackBgLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_BlackBg);
		allBgScrollView = (HorizontalScrollView) findViewById(R.id.SettingGeneral_AllBg_horizontalscroll);

		dynamicBgSwitch = (ClingSwitchButton) findViewById(R.id.SBtn_SettingGeneral_DynamicBg);
		blackBgSwitch = (ClingSwitchButton) findViewById(R.id.SBtn_SettingGeneral_BlackBg);

		dynamicBgSwitch.setOnChangeListener(switchListener);
		blackBgSwitch.setOnChangeListener(switchListener);

		// sync interval
		syncIntervalLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingGeneral_APPSyncInterval);
		syncIntervalSwitch = (ClingSwitchButton) findViewById(R.id.SBtn_SettingGeneral_APPSyncIntervalSwitch);
		beginTimeText = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalBeginTime);
		endTimeText = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalEndTime);
		strideText = (TextView) findViewById(R.id.Txtv_SettingGeneral_APPSyncIntervalStrideContent);

		syncIntervalSwitch.setOnChangeListener(switchListener);

		trinketTimeoutView = findViewById(R.id.Rlay_SettingGeneral_Trinket_Timeout);
		do {
			if (GeoUtil.isTrinketDevice()) {
				trinketTimeoutView.setVisibility(View.VISIBLE);
				// hide sync interval UI
				syncIntervalLayout.setVisibility(View.GONE);

				trinketTimeoutText = (TextView) findViewById(R.id.Txtv_SettingGeneral_Trinket_Timeout_Num);

				String timeoutStr = formatTrinketTimeout();
				trinketTimeoutText.setText(timeoutStr);

				// The dialog preselects the entry equal to the current formatted timeout.
				trinketTimeoutText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final AlertDialog dlg = new AlertDialog.Builder(SettingGeneralActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View idleActionView = inflater.inflate(R.layout.view_devicesetting_pop, null);

						TextView tvYes = (TextView) idleActionView
								.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
						TextView tvNo = (TextView) idleActionView.findViewById(R.id.Txtv_DeviceSetting_PopCancel);

						final WheelView conWheelView = (WheelView) idleActionView
								.findViewById(R.id.Wheel_DeviceSetting_NumChoose);

						String strLastValue = formatTrinketTimeout();
						final String[] arrstrContent = getResources().getStringArray(
								R.array.StringArray_SettingGeneral_Trinket_Timeout);

						// wheel related processes
						setupWheel(conWheelView, arrstrContent, strLastValue);

						// click listeners
						tvYes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The unit suffix sets the multiplier: the hour unit gives 3600,
								// the minute unit 60 and anything else 1. The unit strings are
								// then stripped and the rest is trimmed to the number, so "2" with
								// the hour unit becomes 7200 seconds.
								String strCurrent = conWheelView.getCurrentItemValue();
								int multi = 1;
								if (strCurrent.endsWith(getString(R.string.Text_Unit_Hour2))) {
									multi = 3600;
								} else if (strCurrent.endsWith(getString(R.string.Text_Unit_Minute2))) {
									multi = 60;
								}
								String strTrim = strCurrent.replace(getString(R.string.Text_Unit_Hour2), "");
								strTrim = strTrim.replace(getString(R.string.Text_Unit_Minute2), "");
								strTrim = strTrim.replace(getString(R.string.Text_Unit_Second), "");
								strTrim = strTrim.trim();
								LogUtil.log(LOG_TAG, "got timeout: wheel: %s, multi:%d, trim: %s", strCurrent,
										multi, strTrim);
								// If the number cannot be parsed, the exception is printed and the
								// dialog stays open with nothing changed. A result below 1 is
								// replaced by UserProfile2.DEFAULT_SYNC_INTERVAL.
								try {
									int val = Integer.valueOf(strTrim);
									int valFin = val * multi;
									if (valFin < 1) {
										valFin = UserProfile2.DEFAULT_SYNC_INTERVAL;
									}
									LogUtil.log(LOG_TAG, "got timeout: %d, wheel: %s", valFin, strCurrent);
									editedSettings.defaultInterval = valFin;
									refreshUi();
									dlg.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						tvNo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});

						dlg.setView(idleActionView, 0, 0, 0, 0);
						dlg.setCancelable(false);
						dlg.show();
					}

				});
			} else {
				trinketTimeoutView.setVisibility(View.GONE);
			}

		} while (false);

		// Begin and end share one listener, which tells them apart by view id.
		beginTimeText.setOnClickListener(beginEndTimeClickListener);
		endTimeText.setOnClickListener(beginEndTimeClickListener);
		strideText.setOnClickListener(syncPeriodClickListener);

		// Runs before refreshUi, whose cloud-app branch then hides the map row even if this made
		// it visible.
		setupGoogleMapSwitch();

		// This must run before setupBgList, because it sets blackBgEnabled from
		// editedSettings.dynamicBg, which setupBgList uses to enable the list and mark the current
		// background.
		refreshUi();

		setupBgList();

	}
}
