/*
 * Sets up the SocialPostV2 screen by applying its content layout and binding the navigation bar.
 * onCreate adds nothing beyond the base class, and refresh does nothing, so the screen loads and
 * shows no data of its own.
 */
package com.tortavia.cling.social;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class SocialPostV2Activity extends ClingFinalBaseActivity {
    private static final String TAG = SocialPostV2Activity.class.getSimpleName();

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.Nbar_SocialPostV2_Navigation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_postv2);
    }
}
