/*
 * Shows a screen whose layout holds a navigation bar and a view pager. The layout comes from
 * setActivityContentLayout, and initNavigationBar titles the bar from a string resource. onCreate
 * then keeps a reference to the pager. The data-load and refresh hooks are overridden with no
 * body.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.LogUtil;

public class HealthReportActivity extends ClingFinalBaseActivity {
    private static final String TAG = HealthReportActivity.class.getSimpleName();
    private ClingViewPager viewPager = null;

    @Override
    protected void initNavigationBar() {
        // The cast assumes the layout's view with this id is a NavigationBarView.
        navigationBar = (NavigationBarView)findViewById(R.id.Navbar_HealthReport_Navigationbar);
        navigationBar.setNavTitle(R.string.Txt_HealthReport_NavTitle);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        // This lookup runs after super.onCreate, so it depends on the content layout already being
        // set by then.
        viewPager = (ClingViewPager)findViewById(R.id.Viewpager_HealthReport_Content);
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_healthreport);
    }
}
