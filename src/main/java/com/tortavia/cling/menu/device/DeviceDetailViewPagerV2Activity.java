/*
 * Device-detail activity whose only member is a log tag; all behaviour comes from
 * ClingBleBaseActivity.
 */
package com.tortavia.cling.menu.device;

import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;

/**
 * 新版设备详情页面
 */
public class DeviceDetailViewPagerV2Activity extends ClingBleBaseActivity {
	 private static final String logTag = DeviceDetailViewPagerV2Activity.class
	 .getSimpleName();
}
