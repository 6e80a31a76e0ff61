/*
 * Shows one user's health totals for today in six tiles: sleep, steps, calories, distance, skin
 * temperature and heart rate. onCreate binds the tile views and reads the user id from the
 * launching intent. loadData then asks the network requester for that user's statistics, with
 * networkCallback as the listener. The callback takes the "todaytotal" map out of the response's
 * "data" map, wraps it in a DaySummary and passes it to showTodaySummary, which updates the tiles
 * on the UI thread. A field value of -1 marks a missing reading and turns that tile grey instead
 * of filling in its text.
 */
package com.tortavia.cling.social.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public class HealthInfoActivity extends ClingFinalBaseActivity {

	private String logTag = "HealthInfoActivity";
	/**
	 * Stays -1 when the intent carries no extras; with extras but no "userid" key, Bundle.getInt
	 * yields 0 instead.
	 */
	private int userId = -1;

	// views
	RelativeLayout sleepLayout 		= null;
	RelativeLayout stepLayout 		= null;
	RelativeLayout caloriesLayout 	= null;
	RelativeLayout skinTempLayout 	= null;
	RelativeLayout heartRateLayout 	= null;
	RelativeLayout distanceLayout 	= null;
	ImageView sleepIcon 			= null;
	ImageView stepIcon 				= null;
	ImageView caloriesIcon 			= null;
	ImageView skinTempIcon 			= null;
	ImageView heartRateIcon 		= null;
	ImageView distanceIcon 			= null;
	TextView  sleepText				= null;
	TextView  stepText				= null;
	TextView  caloriesText			= null;
	TextView  distanceText 			= null;
	TextView  skinTempText 			= null;
	TextView  heartRateText 		= null;
	
	private boolean firstLoad = true;

	/**
	 * Applies each of the summary's six fields to its matching tile; all view work goes through
	 * runOnUiThread, so the caller's thread does not matter.
	 */
	private void showTodaySummary(final DaySummary summary) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every tile follows the same rule: -1 sets the no-data background and a grey icon
				// and leaves the text as it was, and any other value is written into the text
				// view.
				if (summary.sleepTotal == -1) {
					sleepLayout.setBackgroundResource(R.drawable.shape_social_healthinfo_todayitemnodata);
					sleepIcon.setImageResource(R.drawable.health_sleep_grey);
				} else {
					// The total is divided by 60 twice: 27000 gives 450, then 450 / 60 = 7 and 450
					// % 60 = 30, so the text reads "7:30"; the first printed field is nMinutes and
					// the second is the remainder held in nHour.
					int nHour = summary.sleepTotal / 60;
					int nMinutes = nHour / 60;
					nHour = nHour % 60;
					sleepText.setText(String.format(Locale.US, "%d:%02d", nMinutes, nHour));
				}
				
				if (summary.stepTotal == -1) {
					stepLayout.setBackgroundResource(R.drawable.shape_social_healthinfo_todayitemnodata);
					stepIcon.setImageResource(R.drawable.health_steps_grey);
				} else {
					stepText.setText(String.valueOf(summary.stepTotal));
				}
				
				// Calories compare against -1d and skin temperature below against -1f, so only an
				// exact -1 counts as missing.
				if (summary.caloriesTotal == -1d) {
					caloriesLayout.setBackgroundResource(R.drawable.shape_social_healthinfo_todayitemnodata);
					caloriesIcon.setImageResource(R.drawable.health_calories_grey);
				} else {
					caloriesText.setText(String.valueOf(summary.caloriesTotal));
				}
				
				if (summary.distanceTotal == -1) {
					distanceLayout.setBackgroundResource(R.drawable.shape_social_healthinfo_todayitemnodata);
					distanceIcon.setImageResource(R.drawable.health_distance_grey);
				} else {
					distanceText.setText(String.valueOf(summary.distanceTotal));
				}
				
				if (summary.skinTemperature == -1f) {
					skinTempLayout.setBackgroundResource(R.drawable.shape_social_healthinfo_todayitemnodata);
					skinTempIcon.setImageResource(R.drawable.health_temperature_grey);
				} else {
					// Locale.US keeps the decimal point a dot whatever the device locale, so 36.4f
					// shows as "36.4".
					skinTempText.setText(String.format(Locale.US, "%.1f", summary.skinTemperature));
				}
				
				if (summary.heartRate == -1) {
					heartRateLayout.setBackgroundResource(R.drawable.shape_social_healthinfo_todayitemnodata);
					heartRateIcon.setImageResource(R.drawable.health_heart_grey);
				} else {
					heartRateText.setText(String.valueOf(summary.heartRate));
				}
			}
		});
	}

	/**
	 * Only the map-based onResponse does work; the other callbacks ignore their input or only log.
	 */
	private ResponseListener networkCallback = new ResponseListener() {
		@Override
		public void onFileDownloadResponse(UploadRequest request, Object content) {

		}
		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String rawJsonData) {
			return;
		}
		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> responseMap) {
			LogUtil.debug(logTag, "onResponse is in ");

			// Only responses whose URL starts with the server base plus the social statistic list
			// path are parsed; any other request falls through to return false.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/statistic/list?access_token")) {
				if (null != responseMap) {
					// A missing "data" map stops here; otherwise the DaySummary is built from
					// whatever "todaytotal" holds.
					Map batteryInfo = (Map<String, Object>) responseMap.get("data");
					if (null != batteryInfo) {
						Map todaysInfo = (Map<String, Object>)batteryInfo.get("todaytotal");
						final DaySummary summary = new DaySummary(todaysInfo);
						showTodaySummary(summary);
					}
				}
			}
			return false;
		}
		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}
		@Override
		public void onNetworkFailed(UploadRequest request, Object error) {
			LogUtil.debug(logTag, "onNetworkFailed is in ");
		}	
	};
	
	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_social_healthinfo);
	}

	@Override
	protected void initNavigationBar() {
		// The navigation bar view lives in activity_social_healthinfo, so this lookup only finds
		// it after setActivityContentLayout has set that layout.
		navigationBar = (NavigationBarView) findViewById(R.id.cling_social_healthinfo_navigationbar);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// navigationBar is used right after this call, so initNavigationBar must already have
		// assigned it by the time super.onCreate returns.
		super.onCreate(savedInstanceState);

		LogUtil.enter(logTag);
		

		navigationBar.setNavTitle(R.string.Text_social_healthinfo_Title);

		// The views must be bound before any response reaches showTodaySummary, which dereferences
		// every tile field.
		bindViews();
		
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				userId = bundle.getInt("userid");
				LogUtil.debug(logTag, "mnUserId is " + userId);
			}
		}
	}

	private void bindViews() {
		sleepLayout = (RelativeLayout) findViewById(R.id.Layout_social_healthinfo_todaysleep);
		stepLayout = (RelativeLayout) findViewById(R.id.Layout_social_healthinfo_todaystep);
		
		caloriesLayout = (RelativeLayout) findViewById(R.id.Layout_social_healthinfo_todaycalories);
		skinTempLayout = (RelativeLayout) findViewById(R.id.Layout_social_healthinfo_todayskintemp);
		heartRateLayout = (RelativeLayout) findViewById(R.id.Layout_social_healthinfo_todayheartrate);
		distanceLayout = (RelativeLayout) findViewById(R.id.Layout_social_healthinfo_todaydistance);
		
		sleepIcon = (ImageView) findViewById(R.id.Image_social_healthinfo_todaysleepicon);
		stepIcon = (ImageView) findViewById(R.id.Image_social_healthinfo_todaystepicon);
		caloriesIcon = (ImageView) findViewById(R.id.Image_social_healthinfo_todaycaloriesicon);
		skinTempIcon = (ImageView) findViewById(R.id.Image_social_healthinfo_todayskintempicon);
		heartRateIcon = (ImageView) findViewById(R.id.Image_social_healthinfo_todayheartrateicon);
		distanceIcon = (ImageView) findViewById(R.id.Image_social_healthinfo_todaydistanceicon);
		
		sleepText = (TextView) findViewById(R.id.Text_social_healthinfo_todaysleepnum);
		stepText = (TextView) findViewById(R.id.Text_social_healthinfo_todaystepnum);
		caloriesText = (TextView) findViewById(R.id.Text_social_healthinfo_todaycaloriesnum);
		distanceText = (TextView) findViewById(R.id.Text_social_healthinfo_todaydistancenum);
		skinTempText = (TextView) findViewById(R.id.Text_social_healthinfo_todayskintempnum);
		heartRateText = (TextView) findViewById(R.id.Text_social_healthinfo_todayheartratenum);
		
	}

	@Override
	protected void loadData() {
		// Requests statistics for userId, which is -1 when no extras were passed; the reply comes
		// back through networkCallback.
		networkRequester.getStatistics(userId, 1, 15, networkCallback);
	}
	
	@Override
	protected void onRefresh() {
		
	}
}
