/*
 * Shows the current user's point balance and a button that opens the web store. The profile is not
 * fetched here: showStats reads it from ImageCacheManager's shared currentItem in onCreate and
 * onResume, and onPause clears that field. The store button is hidden or disabled depending on
 * region and package checks. A click builds a store URL from the language, user id and access
 * token and hands it to a view intent.
 */
package com.tortavia.cling.social.userhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.UserBriefStatsView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Locale;

public class Points201605Activity extends ClingFinalBaseActivity {

	private final String logTag = Points201605Activity.class.getSimpleName();

	private void showStats(final UserProfile2 user) {
		// A null profile leaves the stats view and the points text as they were.
		if (user != null) {
			final UserBriefStatsView statsView = (UserBriefStatsView) findViewById(R.id.SOCIAL_POINTS_USER_STATS_VIEW);
			statsView.bindStats(user);

			final TextView textView = (TextView) findViewById(R.id.SOCIAL_POINTS_TXTV_MY_PONITS_NUM);
			final String pointFormat = "%s c\n(%s: %d%s)";
			// Uses the default locale. Example: points = 12345 gives "<formatCount(12345)>
			// c\n(<label>: 123<unit>)"; the integer division drops the last two digits.
			final String ponitSpannable = String.format(pointFormat,
					ClingCommonUtil.formatCount(user.points),
					getString(R.string.Text_Social_PointAndHealthRec_CHANGE_RMB),
					user.points / 100,
					getString(R.string.Text_Unit_RMB));
			final CharSequence pointBuilder = ClingCommonUtil
					.buildLinesSpannable(ponitSpannable, new int[]{24, 12}, null);
			textView.setText(pointBuilder);
		}
	}

	private void openStorePage() {
		final String sysLanguage = Locale.getDefault().getLanguage();
		LogUtil.debug(logTag, "sysLanguage is " + sysLanguage);
		String lang = "en-us";
		// Only a default language of exactly "zh" switches to "zh-cn"; "en", "fr" or anything else
		// stays "en-us".
		if (sysLanguage != null && (sysLanguage.length() > 0) && sysLanguage.equals("zh")) {
			lang = "zh-cn";
		}
		final String urlFormat = "%s?lang=%s&userid=%d&access_token=%s";
		final String accessToken = AppState.getInstance().accessToken;
		final int userId = AppState.getInstance().getCurrentUserId();
		// Locale.US keeps the %d user id in ASCII digits. For example, user 42 with "zh" gives
		// "...init?lang=zh-cn&userid=42&access_token=" followed by the token.
		final String url = String.format(Locale.US,
				urlFormat,
				"https://m.store.example/global/init",
				lang,
				userId,
				accessToken);
		final Uri uri = Uri.parse(url);
		// ACTION_VIEW lets the system pick an app that handles the https URL, normally a browser.
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.SOCIAL_POINTS_NAVIGATION_VIEW);
	}

	@Override
	protected void onRefresh() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		navigationBar.setNavTitle(R.string.TEXT_SOCIAL_POINT_TITLE);

		final View shopView = findViewById(R.id.SOCIAL_POINTS_TXTV_SHOPPING);

		if (GeoUtil.isStoreDisabled()) {
			shopView.setVisibility(View.GONE);
		}

		// A disabled view does not fire click events, so outside the main package the listener set
		// below has no effect while the grey button stays visible.
		if (!ClingCommonUtil.isPackageMain()) {
			shopView.setBackgroundColor(getResources().getColor(R.color.grey));
			shopView.setEnabled(false);
		}

		shopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStorePage();
			}
		});

		showStats(ImageCacheManager.getInstance().currentItem);
	}

	@Override
	protected void onPause() {
		// Clearing the shared profile means onResume only redraws if another screen stores a new
		// currentItem first; otherwise showStats gets null and the last values stay on screen.
		ImageCacheManager.getInstance().currentItem = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		showStats(ImageCacheManager.getInstance().currentItem);
		super.onResume();
	}

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_points_201605);
	}
}
