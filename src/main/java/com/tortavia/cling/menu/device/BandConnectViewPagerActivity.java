/*
 * Inflates each layout listed in ViewsResID into a View, collects them in viewList, and hands that
 * list to a ViewListPagerAdapterImpl set on the ClingViewPager. onCreate builds the pages before
 * setting up the pager, so the adapter receives a filled list, while the service and network
 * callbacks do nothing.
 */
package com.tortavia.cling.menu.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ViewListPagerAdapterImpl;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *此页面已经废弃 
 */
@Deprecated
public class BandConnectViewPagerActivity extends ClingBleBaseActivity {

	private static final String logTag = BandConnectViewPagerActivity.class
			.getSimpleName();

	private ClingViewPager viewPager;

	private List<View> viewList = new ArrayList<View>();

	/**
	 * Layouts shown as pager pages, in this order; with the single entry here the pager has one
	 * page.
	 */
	static final public int[] ViewsResID = new int[] {

	R.layout.view_connectbandpage07

	};

	@Override
	protected void findNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.Nbar_ConnectBandViewpager_Navigationbar);
		navigationBar.setNavTitle(R.string.Txt_ConnectBand_NavTitle);

	}

	@Override
	protected void onCommServiceReady() {

	}

	@Override
	protected void onNetworkReady() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.enableTag(logTag);

		createGuidePages();
		setupViewPager();
	}

	@Override
	protected void setActivityContentLayout() {

		setContentView(R.layout.activity_connectbandviewpager);

	}

	// 创建引导页面
	private void createGuidePages() {
		for (int i = 0; i < ViewsResID.length; i++) {

			// Inflated with no parent, so the adapter, not the inflater, attaches each view to the
			// pager.
			View view = LayoutInflater.from(this).inflate(ViewsResID[i], null);
			viewList.add(view);
		}

		LogUtil.info(logTag, "mViewList size is " + viewList.size());

	}

	// 构建viewpager
	private void setupViewPager() {
		// activity_connectbandviewpager must already be the content view here, or this lookup
		// finds no pager.
		viewPager = (ClingViewPager) findViewById(R.id.Vpage_ConnectBandViewpager_Content);

		ViewListPagerAdapterImpl adapter = new ViewListPagerAdapterImpl(
				viewList);
		viewPager.setAdapter(adapter);

	}

}
