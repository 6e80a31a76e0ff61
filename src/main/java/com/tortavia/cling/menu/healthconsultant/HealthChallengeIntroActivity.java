/*
 * Shows the health challenge intro screen with its own layout, and titles the navigation bar as
 * soon as the bar is looked up rather than in onCreate.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class HealthChallengeIntroActivity extends ClingFinalBaseActivity {

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_healthchallenge_intro);
	}

	@Override
	protected void initContentViews() {

	}

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.Nbar_HealthChallengeIntro_Navigation);
		// The title is set right after lookup, so it is in place whenever the base class runs this
		// hook.
		navigationBar.setNavTitle(R.string.Txtv_HealthChallengeIntro_NavTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
