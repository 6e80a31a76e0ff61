/*
 * Health analysis menu screen: it sets the navigation title and makes two layout entries open
 * FiveDayStatsActivity and DailyStatsActivity through startPage. The network, refresh and loading
 * hooks do nothing here.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class HealthAnalysisMainActivity extends ClingFinalBaseActivity {
    private String tag = HealthAnalysisMainActivity.class.getSimpleName();
    @Override
    protected void onNetworkReady() {

    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void initNavigationBar(){
        navigationBar=(NavigationBarView) findViewById(R.id.cling_HealthAnalysisMain_Navigationbar);
    }
    @Override
    protected void setLoading(boolean loading) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.setTag(tag);

        // This check only logs; setNavTitle below runs either way and needs initNavigationBar to
        // have found the bar.
        if(navigationBar != null){
            LogUtil.debug(tag, "mNavigationView!=null");
        }

        navigationBar.setNavTitle(R.string.Text_HealthAnalysisMain_Navigationbar);

        findViewById(R.id.Layout_HealthAnalysisMain_5DayHealthStats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthAnalysisMainActivity.this.startPage(FiveDayStatsActivity.class);
            }
        });
        findViewById(R.id.Layout_HealthAnalysisMain_DailyHealthAnalysis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthAnalysisMainActivity.this.startPage(DailyStatsActivity.class);
            }
        });
    }
    @Override
    protected void setActivityContentLayout() {

        // The activity_healthytips layout must hold both entry ids and the navigation bar id that
        // initNavigationBar looks up.
        setContentView(R.layout.activity_healthytips);

    }

}
