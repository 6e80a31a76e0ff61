/*
 * Shows call and social notification switches filled from the cached device push settings. Each
 * change is saved to the server and then sent to the device. Regular builds get three separate
 * switches, and cloud builds get one switch that stands for all three. A toggle edits
 * editedNotification, and submitNotification posts it under "devicepush". profileCallback answers
 * the edit reply by reloading the profile; the reload reply closes the waiting dialog and, when
 * communicatorService is present, sends the settings to the device and redraws the switches.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.model.DevicePushConfig;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SettingSmartNotificationActivity extends ClingBleBaseActivity {
	private static final String logTag = "SettingSmartNotificationActivity";


	/**
	 * Settings as last read from AppState's cached user info; set again on each refreshUi call.
	 */
	private DevicePushConfig devNotification = null;
	/**
	 * Values that the switch listener changes and submitNotification sends; taken from
	 * devNotification.copy() at creation.
	 */
	private DevicePushConfig editedNotification = null;
	
	private ClingSwitchButton incomingCallSwitch = null;
	private ClingSwitchButton missedCallSwitch = null;
	private ClingSwitchButton socialSwitch = null;
	private ClingSwitchButton cloudNotificationSwitch = null;
	
	private RelativeLayout clingPageLayout = null;
	private RelativeLayout cloudPageLayout = null;

	@Override
	protected void onNetworkReady()
	{}

	@Override
	protected void onCommServiceReady()
	{}
	
	@Override
	protected void findNavigationBar()
	{
		navigationBar = (NavigationBarView)findViewById(R.id.NavigationBar_SettingSmartNotification_navigationbarview);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		LogUtil.logEnter(logTag);
		
		reconnectOnResume = true;
		needNetworkService = true;
		
		navigationBar.setNavTitle(R.string.Text_SettingSmartNotification_Navigationbar);
		if (ClingCommonUtil.isCloudPackage()) {
			navigationBar.setNavTitle(R.string.Text_SettingSmartNotification_CloudNavigationbar);
		}
		
		clingPageLayout = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartNotification_ClingPage);
		cloudPageLayout = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartNotification_CloudPage);
		
		incomingCallSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingSmartNotification_CallIn);
		missedCallSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingSmartNotification_CallMissed);
		socialSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingSmartNotification_Social);
		cloudNotificationSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_SettingSmartNotification_CloudPageNotification);

		// refreshUi must run first because it sets devNotification, which loadNotificationData
		// copies. The listeners come last because their handler writes into editedNotification.
		refreshUi();
		
		loadNotificationData();

		incomingCallSwitch.setOnChangeListener(switchChangeListener);
		missedCallSwitch.setOnChangeListener(switchChangeListener);
		socialSwitch.setOnChangeListener(switchChangeListener);
		cloudNotificationSwitch.setOnChangeListener(switchChangeListener);
	}
	
	/**
	 * Each switch stores 1 for on and 0 for off. The cloud switch sets all three fields together,
	 * so turning it off makes incomingCall, missedCall and social all 0. Any change submits the
	 * full set.
	 */
	private ClingSwitchButton.OnChangeListener switchChangeListener = new ClingSwitchButton.OnChangeListener () {
		@Override
		public void onSwitchChanged(ClingSwitchButton switchview, boolean status) {
			switch (switchview.getId()){
            	case R.id.SBtn_SettingSmartNotification_CallIn:
            		editedNotification.incomingCall = status?1:0;
            		break;
				case R.id.SBtn_SettingSmartNotification_CallMissed:
					editedNotification.missedCall = status?1:0;
            		break;
				case R.id.SBtn_SettingSmartNotification_Social:
					editedNotification.social = status?1:0;
            		break;
				case R.id.SBtn_SettingSmartNotification_CloudPageNotification:
					editedNotification.incomingCall = status?1:0;
					editedNotification.missedCall = status?1:0;
					editedNotification.social = status?1:0;
            		break;
			}
			submitNotification();
		}
	};
	
	/**
	 * Page visibility follows the same cloud package check that picks the title.
	 */
	private void refreshUi()
	{
		boolean isCloudPackage = ClingCommonUtil.isCloudPackage();
		if (isCloudPackage) {
			clingPageLayout.setVisibility(View.GONE);
			cloudPageLayout.setVisibility(View.VISIBLE);
		} else {
			clingPageLayout.setVisibility(View.VISIBLE);
			cloudPageLayout.setVisibility(View.GONE);
		}
		
		
		devNotification = AppState.getInstance().getCachedUserInfo().devicePush;
		if (devNotification != null){
			LogUtil.debug(logTag, "mUPMDevNotification.incomingcall is " + devNotification.incomingCall);
			LogUtil.debug(logTag, "mUPMDevNotification.missedcall is " + devNotification.missedCall);
			LogUtil.debug(logTag, "mUPMDevNotification.social is " + devNotification.social);	
		} else {
			LogUtil.debug(logTag, "mUPMDevNotification is null");
		}

		incomingCallSwitch.setSwitchState(devNotification.incomingCall != 0);
		missedCallSwitch.setSwitchState(devNotification.missedCall != 0);
		socialSwitch.setSwitchState(devNotification.social != 0);
		// The cloud switch shows on only when all three values are nonzero. For example,
		// incomingCall 1, missedCall 0 and social 1 show it off even though two are on.
		cloudNotificationSwitch.setSwitchState((devNotification.incomingCall != 0) && (devNotification.missedCall != 0) &&
											(devNotification.social != 0));
	}

	/**
	 * Called only from onCreate, so editedNotification keeps its edits across later refreshUi
	 * calls.
	 */
	private void loadNotificationData()
	{
		try {
			editedNotification = devNotification.copy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The body nests the three values under "devicepush", for example {devicepush={incomingcall=1,
	 * missedcall=1, social=0}}.
	 */
	private void submitNotification()
	{
		showDefaultWaitingDialog();

		if (networkRequester != null){
			Map<String, Object> submitProfile = new HashMap<String, Object>();
			Map<String, Object> notificationmap = new HashMap<String, Object>();
			
			notificationmap.put("incomingcall", editedNotification.incomingCall);
			notificationmap.put("missedcall", editedNotification.missedCall);
			notificationmap.put("social", editedNotification.social);
			
			LogUtil.debug(logTag, "notificationmap: " + notificationmap.toString());

			submitProfile.put("devicepush", notificationmap);

			networkRequester.updateUserProfile(submitProfile,
					profileCallback);
		}
	}

	/**
	 * Fetches the profile again with the same callback, so its reply reaches the user/profile/get
	 * branch.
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
			// On failure only the switches are redrawn from the cache, on the UI thread, followed
			// by a failure toast.
			dismissWaitingDialog();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUi();
				}
			});
			
			showToast(R.string.TEXT_UpdateSettingFailed);
		}

		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> responseObject) {
			// Replies are matched by URL prefix. The edit reply keeps the dialog open and chains a
			// reload; the get reply closes the dialog and passes the result on to the device.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")){
				LogUtil.debug(logTag, "onResponse user/profile/edit map is " + responseObject.toString());
				reloadProfile();
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")){
				dismissWaitingDialog();
				LogUtil.debug(logTag, "onResponse user/profile/get map is " + responseObject.toString());

				// The settings reach the device only when communicatorService exists. Otherwise the server
				// save still stands, and the user is told the device is unconnected.
				if (communicatorService != null) {
					communicatorService.setSmartNotificationCapability();
					communicatorService.setSmartNotificationDirectly();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshUi();
						}
					});

					showToast(R.string.TEXT_UpdateSettingSuccess);
				} else {
					showToast(R.string.TEXT_UpdateSettingSuccessButDeviceUnconnected);
				}

			}
			return true;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object file) {

		}
	};

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_settingsmartnotification);
	}
}
