/*
 * Builds the health consultant menu, a fixed list of one or two entries, each an image plus a
 * title, shown in the base class's list view with pulling disabled. Tapping an entry opens either
 * the health challenge screen or the health contact screen.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HealthConsultantMainActivity extends ClingFinalBaseActivity {
	public HealthConsultantMainActivity() {
	}

	private String tag = HealthConsultantMainActivity.class.getSimpleName();

	private SimpleAdapter adapter;
	
	/**
	 * Parallel to dataKeys: the value under dataKeys[i] is bound to the view with id toViewIds[i],
	 * so the image resource goes to the image view and the title to the button.
	 */
	int[] toViewIds = { R.id.Imgv_health_consultant_item,
			R.id.Btn_health_consultant_item };
	String[] dataKeys = { "imgres", "title"};

	private SimpleAdapter createAdapter() {
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = null;

		map = new HashMap<String, Object>();
		map.put(dataKeys[0], R.drawable.health_info_challenge_entry_3x);
		// If any of the three thermo checks is true, the default challenge image is swapped for
		// the thermo one under the same key.
		if (GeoUtil.isThermoDevice() || GeoUtil.isThermoBand() || GeoUtil.isThermoPatch() )
		{
			map.put(dataKeys[0], R.drawable.health_info_challenge_entry_thermo_3x);
		}
		map.put(dataKeys[1], getString(R.string.Text_Menu_Table_HealthAnalysis_Challenge));
		items.add(map);

		// the health contact entry is only shown where it is supported
		if (GeoUtil.isHealthContactSupported())
		{
			map = new HashMap<String, Object>();
			map.put(dataKeys[0], R.drawable.health_info_contact_entry_3x);
			map.put(dataKeys[1], getString(R.string.Text_Menu_Table_HealthAnalysis_Contact));
			items.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.view_health_consultant_item, dataKeys, toViewIds);
		return adapter;
	}

	@Override
	protected void initContentViews() {
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (navigationBar != null) {
			navigationBar.setNavTitle(R.string.Text_Menu_Table_HealthAnalysis);
		}
		adapter = createAdapter();
		if (listView != null) {
			listView.setLastUpdateTag(tag);
			// Both pull gestures are off because the entries are fixed and there is nothing to
			// refresh or page in.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			listView.setVerticalScrollBarEnabled(false);
			listView.setHorizontalScrollBarEnabled(false);

			listView.setAdapter(adapter);

		}
	}

	@Override
	protected void onListItemClick(int position) {
		
		Class<?> dest = null;
		// Position 1 opens the challenge screen and position 2 the contact screen. Any other
		// position leaves dest null, so nothing starts.
		switch (position) {
		case 1:
			dest = NewHealthChallengeV2Activity.class;
			break;
		case 2:
			dest = HealthContactActivity.class;
			break;

		default:
			break;
		}
		if (dest == null) {
			return;
		} else {
			startPage(dest);
		}
	}
}
