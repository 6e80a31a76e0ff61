/*
 * Shows the health challenge detail screen: it sets its layout, binds the navigation bar view and
 * titles it after the base onCreate has run. No content views or data are loaded.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class HealthChallengeDetailActivity extends ClingFinalBaseActivity {

	private static final String TAG = HealthChallengeDetailActivity.class
			.getSimpleName();

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_healthchallengedetail);
	}

	@Override
	protected void initContentViews() {

	}

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.Navbar_HealthChallengeDetail_Navigationbar);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);
		// Needs navigationBar to have been assigned by initNavigationBar during super.onCreate;
		// otherwise there is no bar to title here.
		navigationBar.setNavTitle(R.string.Txt_HealthChallengeDetail_Title);
	}

}
