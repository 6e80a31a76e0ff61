/*
 * Sets up the social competition screen with only its content layout and navigation bar. The
 * network-ready and refresh callbacks are empty, so the screen requests and shows no data of its
 * own.
 */
package com.tortavia.cling.social;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class SocialCompetitionActivity extends ClingFinalBaseActivity
{

    @Override
    protected void onNetworkReady()
    {
    }

    @Override
    protected void onRefresh()
    {
    }

    @Override
    protected void initNavigationBar()
    {
        this.navigationBar = ((NavigationBarView)findViewById(R.id.NavigationBar_social_competition_navigationbarview));
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_social_competition);
    }
}
