/*
 * Lets the user pick how to bind a band: tapping the QR row starts CaptureActivity for a result
 * under scanRequestCode, and onActivityResult logs the "result" extra when the scan returns
 * RESULT_OK. Tapping the Bluetooth row opens DeviceConnectViewPagerV2Activity with an empty
 * bundle. Views are looked up and listeners wired in setActivityContentLayout right after
 * setContentView, since findViewById depends on that layout.
 */
package com.tortavia.cling.menu.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.zxing.client.android.CaptureActivity;
import com.tortavia.clingsdk.util.Logger;

public class ChooseBandDevMethodActivity extends ClingBleBaseActivity{

	
	private final int scanRequestCode = 0;
	
	@Override
	protected void findNavigationBar() {
		super.findNavigationBar();
		navigationBar = (NavigationBarView) findViewById(R.id.nbv_choose_band);
		navigationBar.setNavTitle(R.string.choose_band_method);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan that returns OK under this request code is handled; a cancelled scan or any
		// other request code is ignored.
		if (requestCode == scanRequestCode && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("result");
			Logger.info("ChooseBandDevMethodActi", "scan result = " + result);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.enableTag("ChooseBandDevMethodActi");
	}

	@Override
	protected void setActivityContentLayout() {
		super.setActivityContentLayout();
		
		setContentView(R.layout.activity_choose_band_dev_method);
		
		RelativeLayout qrBind = (RelativeLayout)findViewById(R.id.choose_bind_qr_code);
		
		TextView qrText = (TextView)findViewById(R.id.tv_qr_code_tip2);
		// Custom-package builds hide the second QR tip line, but the QR row itself stays
		// clickable.
		if (ClingCommonUtil.isCustomPackage())
		{
			qrText.setVisibility(View.GONE);
		}

		qrBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseBandDevMethodActivity.this, CaptureActivity.class);
				// With CLEAR_TOP, a CaptureActivity already in the task is brought forward and the
				// activities above it are finished, instead of another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, scanRequestCode);
			}
		});
		
		RelativeLayout bluetoothBind = (RelativeLayout)findViewById(R.id.choose_bind_bluetooth);
		
		bluetoothBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				ChooseBandDevMethodActivity.this.startPage(
						DeviceConnectViewPagerV2Activity.class, bundle);
			}
		});
	}
	
	
}
