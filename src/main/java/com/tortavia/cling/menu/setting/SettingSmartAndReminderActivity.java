/*
 * Builds the smart notification and reminder menu and sends each row tap to its settings page.
 * Cloud package builds show a separate cloud page in place of the regular one and get their own
 * navigation title. The sleep reminder hint and row are made visible only when a GeoUtil smart
 * feature check passes. The regular smart notification row and the cloud page item both open
 * SettingSmartNotificationActivity.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.homepage.ReminderMainV2Activity;
import com.tortavia.cling.homepage.SleepReminderActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;

public class SettingSmartAndReminderActivity extends ClingNavigationActivity {

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_settingsmartandreminder);
	}
	
	@Override
	protected void findNavigationBar()
	{
		navigationBar = (NavigationBarView)findViewById(R.id.NBar_SettingSmartAndReminder_Navigation);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		navigationBar.setNavTitle(R.string.Text_SettingSmartAndReminder_NavTitle);
		// The cloud title is set after the default one, so it replaces it in cloud builds.
		if (ClingCommonUtil.isCloudPackage()) {
			navigationBar.setNavTitle(R.string.Text_SettingSmartAndReminder_CloudNavTitle);
		}
		
		RelativeLayout rlayClingPage = (RelativeLayout) findViewById(R.id.Rlay_SettingSmartAndReminder_ClingPage);
		
		RelativeLayout rlaySmartNotification = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartAndReminder_SmartNotification);
		RelativeLayout rlaySmartReminder = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartAndReminder_SmartReminder);
		TextView txtvSleepReminderHint = (TextView)findViewById(R.id.Txtv_SettingSmartAndReminder_SleepReminderHint);
		RelativeLayout rlaySleepReminder = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartAndReminder_SleepReminder);
		
		RelativeLayout rlayCloudPage = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartAndReminder_CloudPage);
		RelativeLayout rlayCloudPageSmartSetItem = (RelativeLayout)findViewById(R.id.Rlay_SettingSmartAndReminder_CloudPageSmartSetItem);

		// Any one of the nine checks is enough to show the sleep reminder hint and row. When none
		// passes, their visibility stays as the layout sets it.
		if (GeoUtil.isSmartFeatureOne() || GeoUtil.isSmartFeatureTwo() ||
			GeoUtil.isSmartFeatureThree() || GeoUtil.isSmartFeatureFour() ||
			GeoUtil.isSmartFeatureFive() || GeoUtil.isSmartFeatureSix() ||
			GeoUtil.isSmartFeatureSeven() || GeoUtil.isSmartFeatureEight() ||
			GeoUtil.isSmartFeatureNine()){
			
			txtvSleepReminderHint.setVisibility(View.VISIBLE);
			rlaySleepReminder.setVisibility(View.VISIBLE);
		}

		// Exactly one of the two pages is visible. It is picked by the same cloud package check
		// used for the title.
		if (ClingCommonUtil.isCloudPackage()) {
			rlayClingPage.setVisibility(View.GONE);
			rlayCloudPage.setVisibility(View.VISIBLE);
		} else {
			rlayClingPage.setVisibility(View.VISIBLE);
			rlayCloudPage.setVisibility(View.GONE);
		}
		
		rlaySmartNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingSmartNotificationActivity.class);
			}
		});
		
		rlaySmartReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(ReminderMainV2Activity.class);
			}
		});
		
		rlaySleepReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SleepReminderActivity.class);
			}
		});

		// The cloud page item leads to the same notification screen as the regular smart
		// notification row.
		rlayCloudPageSmartSetItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingSmartNotificationActivity.class);
			}
		});
	}
}
