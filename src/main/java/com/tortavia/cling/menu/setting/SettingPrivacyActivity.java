/*
 * Shows five privacy switches filled from the cached user profile and sends every change to the
 * server at once. A toggle writes 1 or 0 into editedPrivacy, then submitPrivacy posts all five
 * values through networkRequester.updateUserProfile. profileCallback handles both replies: an edit
 * reply starts a profile reload, and the reload reply closes the waiting dialog, redraws the
 * switches from the cache and shows a success toast. On network failure the switches and
 * editedPrivacy are rebuilt from the cache, so the screen goes back to the stored values.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SettingPrivacyActivity extends ClingBleBaseActivity {
	private static final String logTag = "SettingPrivacyActivity";

	/**
	 * Settings as last read from AppState's cached user info; replaced on each refreshSwitches
	 * call.
	 */
	private UserProfile2.PrivacyConfig privacyData = null;
	/**
	 * Working values that the switch listener changes and submitPrivacy sends; taken from
	 * privacyData.copy() in loadPrivacyData.
	 */
	private UserProfile2.PrivacyConfig editedPrivacy = null;
	
	private ClingSwitchButton stepInfoSwitch = null;
	private ClingSwitchButton hrstInfoSwitch = null;
	private ClingSwitchButton locationInfoSwitch = null;
	private ClingSwitchButton sportSleepInfoSwitch = null;
	private ClingSwitchButton totalHealthInfoSwitch = null;

	@Override
	protected void onNetworkReady()
	{}

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_settingprivacy);
	}
	
	@Override
	protected void findNavigationBar()
	{
		navigationBar = (NavigationBarView)findViewById(R.id.NavigationBar_SettingPrivacy_navigationbarview);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		LogUtil.logEnter(logTag);
		
		needNetworkService = true;

		reconnectOnResume = true;
		
		navigationBar.setNavTitle(R.string.Text_SettingPrivacy_Navigationbar);
		
		stepInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingPrivacy_StepInfo);

		RelativeLayout rlyHRSTInfo = (RelativeLayout) findViewById(R.id.Rlay_SettingPrivacy_HRSTInfo);
		TextView txtvHRSTInfoTitle = (TextView) findViewById(R.id.Txtv_SettingPrivacy_HRSTInfoTitle);
		
		hrstInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingPrivacy_HRSTInfo);
		sportSleepInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingPrivacy_SportSleepInfo);
		locationInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingPrivacy_LocationInfo);
		totalHealthInfoSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingPrivacy_TotalHealthInfo);

		// The heart rate and skin temperature row appears only for devices with skin temperature
		// or thermometer support. Otherwise it is set to GONE, so it is removed from the layout,
		// not just hidden.
		if (GeoUtil.supportsSkinTemperature() || GeoUtil.isThermoDevice()) {
			rlyHRSTInfo.setVisibility(View.VISIBLE);
			
			if (GeoUtil.isThermoFeatureOne() ||GeoUtil.isThermoFeatureTwo() ||
					GeoUtil.isThermoFeatureThree()) {
				// thermometer models use their own title
				txtvHRSTInfoTitle.setText(R.string.Txtv_SettingPrivacy_HRSTInfoTitle_Thermo);
			}
			
		} else {
			rlyHRSTInfo.setVisibility(View.GONE);
		}

		// Order matters: refreshSwitches sets privacyData, which loadPrivacyData then copies into
		// editedPrivacy. The listeners are attached last because their handler writes into
		// editedPrivacy.
		refreshSwitches();

		loadPrivacyData();

		stepInfoSwitch.setOnChangeListener(switchChangeListener);
		hrstInfoSwitch.setOnChangeListener(switchChangeListener);
		locationInfoSwitch.setOnChangeListener(switchChangeListener);
		sportSleepInfoSwitch.setOnChangeListener(switchChangeListener);
		totalHealthInfoSwitch.setOnChangeListener(switchChangeListener);
	}
	
	/**
	 * Maps the switch's view id to one privacy field and stores 1 for on and 0 for off, so turning
	 * location on sets prLocation to 1. Every change then submits all five values, and so does an
	 * id that matches none of the cases.
	 */
	ClingSwitchButton.OnChangeListener switchChangeListener = new ClingSwitchButton.OnChangeListener () {
		@Override
		public void onSwitchChanged(ClingSwitchButton switchview, boolean status) {
			switch (switchview.getId()){
            	case R.id.SBtn_SettingPrivacy_StepInfo:
            		editedPrivacy.openTodaySteps = status?1:0;
            		break;
				case R.id.SBtn_SettingPrivacy_HRSTInfo:
					editedPrivacy.openTodayHeartTemp = status?1:0;
					break;
				case R.id.SBtn_SettingPrivacy_SportSleepInfo:
					editedPrivacy.openTodaySportSleep = status?1:0;
					break;
				case R.id.SBtn_SettingPrivacy_LocationInfo:
					editedPrivacy.prLocation = status?1:0;
					break;
				case R.id.SBtn_SettingPrivacy_TotalHealthInfo:
					editedPrivacy.autoPostHealthTotal = status?1:0;
					break;
			}
			submitPrivacy();
		}
	};

	/**
	 * Each switch is on when its stored value is nonzero, so a stored 2 shows as on just like 1.
	 */
	private void refreshSwitches()
	{
		privacyData = AppState.getInstance().getCachedUserInfo().privacyConfig;
		stepInfoSwitch.setSwitchState(privacyData.openTodaySteps != 0);
		hrstInfoSwitch.setSwitchState(privacyData.openTodayHeartTemp != 0);
		locationInfoSwitch.setSwitchState(privacyData.prLocation != 0);
		sportSleepInfoSwitch.setSwitchState(privacyData.openTodaySportSleep != 0);
		totalHealthInfoSwitch.setSwitchState(privacyData.autoPostHealthTotal != 0);
	}

	/**
	 * An exception from copy() is only printed, and editedPrivacy keeps whatever value it held
	 * before.
	 */
	private void loadPrivacyData()
	{
		try {
			editedPrivacy = privacyData.copy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The request body nests the five values under "privacy", for example
	 * {privacy={opentodaysteps=1, prloc=0, ...}}.
	 */
	private void submitPrivacy()
	{
		showDefaultWaitingDialog();

		if (networkRequester != null){
			Map<String, Object> submitProfile = new HashMap<String, Object>();
			Map<String, Object> privacymap = new HashMap<String, Object>();
			
			privacymap.put("opentodaysteps", editedPrivacy.openTodaySteps);
			privacymap.put("opentodayhearttemp", editedPrivacy.openTodayHeartTemp);
			privacymap.put("opentodaysportsleep", editedPrivacy.openTodaySportSleep);
			privacymap.put("autoposthealthtotal", editedPrivacy.autoPostHealthTotal);
			privacymap.put("prloc", editedPrivacy.prLocation);
			
			LogUtil.debug(logTag, "privacymap: " + privacymap.toString());

			submitProfile.put("privacy", privacymap);
			
			networkRequester.updateUserProfile(submitProfile,
					profileCallback);
		}
	}

	/**
	 * Fetches the profile again with the same callback, so its reply reaches the user/profile/get
	 * branch of onResponse.
	 */
	private void reloadProfile()
	{
		if (networkRequester != null){
			loadUserProfile(profileCallback);
		}
	}

	ResponseListener profileCallback = new ResponseListener() {

		@Override
		public void onResponse(UploadRequest request, String responseBody) {
		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object obj){
			// The switches are reset from the cache on the UI thread and editedPrivacy is rebuilt,
			// so the next toggle starts from the stored values and not from the rejected edit.
			dismissWaitingDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshSwitches();
					loadPrivacyData();
				}
			});
			showToast(R.string.TEXT_UpdateSettingFailed);
		}

		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> responseObject) {
			// Replies are told apart by URL prefix. An edit reply keeps the dialog open and chains
			// a reload; only the get reply closes the dialog and redraws the switches. Replies
			// from other URLs change nothing.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")){
				LogUtil.debug(logTag, "onResponse user/profile/edit map is " + responseObject.toString());
				reloadProfile();
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")){
				dismissWaitingDialog();
				LogUtil.debug(logTag, "onResponse user/profile/get map is " + responseObject.toString());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshSwitches();
					}
				});
				showToast(R.string.TEXT_UpdateSettingSuccess);
			}
			return false;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object file) {

		}
	};
}
