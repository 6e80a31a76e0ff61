/*
 * Builds a four-tab screen for detailed health charts by day, week, month and year. onCreate
 * inflates one layout per period into the TabHost content area, adds a tab that points at each,
 * resizes and recentres the tab titles, then colours the tabs through colourTabs, which runs again
 * on every tab change. The chart content comes from the inflated layouts; the activity itself
 * loads no data.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.AppUtil;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;

public class HealthInfoDetailChartActivity extends ClingBaseActivity {
    TabHost tabHost = null;
    LayoutInflater inflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_healthinfo_detailchart);

        tabHost = (TabHost) findViewById(R.id.tabhost_healthinfo_detailchart);
        // setup() must run before addTab, because this TabHost is found in a layout rather than
        // provided by a TabActivity.
        tabHost.setup();

        inflater = LayoutInflater.from(this);
        // All four layouts are inflated into the content area first, because each setContent below
        // looks up its id there.
        inflater.inflate(R.layout.view_healthinfo_detailchart_day, tabHost.getTabContentView());
        inflater.inflate(R.layout.view_healthinfo_detailchart_week, tabHost.getTabContentView());
        inflater.inflate(R.layout.view_healthinfo_detailchart_month, tabHost.getTabContentView());
        inflater.inflate(R.layout.view_healthinfo_detailchart_year, tabHost.getTabContentView());

        // Tabs are added in the order Day, Week, Month, Year, and the indexes used by colourTabs
        // follow that order.
        tabHost.addTab(tabHost.newTabSpec("Day").
                setIndicator(getString(R.string.Text_healthinfo_detailchart_dayLabel)).
                setContent(R.id.Layout_healthinfo_detailchart_day));
        tabHost.addTab(tabHost.newTabSpec("Week").
                setIndicator(getString(R.string.Text_healthinfo_detailchart_weekLabel)).
                setContent(R.id.Layout_healthinfo_detailchart_week));
        tabHost.addTab(tabHost.newTabSpec("Month").
                setIndicator(getString(R.string.Text_healthinfo_detailchart_monthLabel)).
                setContent(R.id.Layout_healthinfo_detailchart_month));

        tabHost.addTab(tabHost.newTabSpec("Year").
                setIndicator(getString(R.string.Text_healthinfo_detailchart_yearLabel)).
                setContent(R.id.Layout_healthinfo_detailchart_year));

        // Each tab is 30 dp high with its title centred; colourTabs colours them now and again
        // whenever the tab switches.
        for (int i=0; i < tabHost.getTabWidget().getChildCount(); ++i) {
            View v = tabHost.getTabWidget().getChildTabViewAt(i);
            v.getLayoutParams().height = AppUtil.dpToPx(30);
            TextView tv= (TextView) v.findViewById(android.R.id.title);

            // The title's layout params are taken as RelativeLayout params so that its positioning
            // rules can be changed.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();

            // Passing 0 removes the bottom alignment so the centring rule below takes effect.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        // Called once here because the listener fires only when the tab switches, and the first
        // tab shown is not a switch.
        colourTabs();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                colourTabs();
            }
        });

    }

    /** The current tab in white on the deep-sleep colour, the others in black on light grey. */
    private void colourTabs() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); ++i) {
            View v = tabHost.getTabWidget().getChildTabViewAt(i);
            TextView tv = (TextView) v.findViewById(android.R.id.title);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.white));
                v.setBackgroundColor(getResources().getColor(R.color.tortavia_healthinfo_detailchart_sleepdeep));
            } else {
                tv.setTextColor(getResources().getColor(R.color.black));
                v.setBackgroundColor(getResources().getColor(R.color.lightgray));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNetworkReady() {

    }
}
