/*
 * Shows another user's daily health summaries in a vertical list under a header of totals since
 * sign-up, and loads them in 30-day windows. onResume requests the window held in startTime and
 * endTime. Scrolling to the bottom moves that window 30 days back and requests again. Each reply
 * goes through responseListener: addRecords merges its days into records, then on the UI thread
 * fillBriefStats refills the header and the adapter is refilled with records sorted newest first.
 * HealthInfoAdapter turns each DaySummary into a row, showing blood pressure instead of skin
 * temperature for some device ids.
 */
package com.tortavia.cling.social.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.AdapterCallbacks;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.UserBriefStatsView;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.Logger;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class FriendHealthInfoActivity extends ClingFinalBaseActivity {
	private static final String TAG = FriendHealthInfoActivity.class.getSimpleName();
	/**
	 * Friend whose data is requested, read from the "userid" extra; it stays 0 when the intent has
	 * no extras or no such key, since Bundle.getInt defaults to 0.
	 */
	private int userId;
	
	/**
	 * Header showing sign-up time, total steps and total distance, rebound from each health-data
	 * reply.
	 */
	private UserBriefStatsView briefStatsView;
	
	//查询起始时间，通过上拉刷新获取新数据时,两个时间参数覆盖为上次的查询起始时间和1个月前的时间
	private long endTime = TimeUtil.currentTimeSeconds() - 1;
	private int page = 1;
	// 2592000 seconds = 30 days
	private long startTime = TimeUtil.currentTimeSeconds() - 2592000L;
	
	/**
	 * All days loaded so far, across every window requested. Items are typed Object because the
	 * adapter takes Object, so every element must be a DaySummary for the casts in addRecords, the
	 * adapter and TimeDescComparator.
	 */
	private ArrayList<Object> records = new ArrayList<Object>();
	
	private RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	
	HealthInfoAdapter adapter;
	
	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_social_friendhealthinfo);
	}
	
	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.Navbar_Social_FriendHealthInfo_Nav);
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.trace(TAG);
		
		// bindViews runs after super.onCreate because findViewById only finds these views once the
		// content layout has been set.
		bindViews();
		readIntentExtras();
		
		navigationBar.setNavTitle(R.string.Text_social_healthinfo_Title);
		
		setupRecyclerView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The current window is requested again on every resume, so after the user has paged back
		// this refetches the oldest window reached, not the latest 30 days. addRecords then
		// replaces the days it already holds.
		if (networkService != null)
		{
			showLoading();
			networkRequester.getUserHealthData(userId, startTime, endTime, responseListener);
		}
	}
	
	private void readIntentExtras() {
		Intent mIntent = getIntent();
		if (mIntent != null) {
			Bundle mBundle = mIntent.getExtras();
			if (mBundle != null) {
				userId = mBundle.getInt("userid");
			}
		}
	}
	
	private void bindViews() {
		briefStatsView = (UserBriefStatsView) findViewById(R.id.View_Social_FriendHealthInfo_UserBriefStatsView);
		recyclerView = (RecyclerView) findViewById(R.id.Rclv_Social_FriendHealthInfo_DailyStats);
	}
	
	private void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			// Loads the previous 30 days once the list is scrolled to its end
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fires only when scrolling stops with the last item visible. The new window ends
				// one second before the old start, so windows meet without overlap: with startTime
				// = T the next request covers T - 2592000 to T - 1. On an empty list both sides of
				// the test are -1, so an idle scroll there also steps back a window.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager.findLastVisibleItemPosition() >= (layoutManager.getItemCount() - 1))) {
					Logger.debug(TAG, "getLastPosition");									
					endTime = startTime - 1;
					startTime = startTime - 2592000L;	
					if (networkService != null)
					{
						showLoading();
						networkRequester.getUserHealthData(userId, startTime, endTime, responseListener);
					}
				}
			}
		});
		
		if (adapter == null)
		{
			adapter = new HealthInfoAdapter();
		}
		
		recyclerView.setAdapter(adapter);
		
	}
	
	/**
	 * Only the map callback does real work; of the others, onNetworkFailed only closes the waiting
	 * dialog and the rest do nothing.
	 */
	private ResponseListener responseListener = new ResponseListener() {

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object response) {
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}

		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
			dismissWaitingDialog();

			// Only replies whose request URL starts with the health-data endpoint are handled.
			// Their "data" object holds both the summary totals and a nested "data" list of days.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
					+ "data/health/get")) {
				Logger.debug(TAG, "ClingResonse data/health/get map is " + map.toString());				
				Object dataobj = map.get("data");
				if (dataobj != null) {
					@SuppressWarnings("unchecked")
					final Map<String, Object> dataMap = (Map<String, Object>) dataobj;
					if (dataMap != null) {
						// Merging happens on the callback's thread before the runnable is posted,
						// so the runnable sorts a list that already includes this reply.
						addRecords(dataMap);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fillBriefStats(dataMap);
								// The adapter is cleared and refilled with the whole sorted list
								// rather than appended to, so days from older windows and replaced
								// days end up in date order.
								adapter.clearItems();
								TimeDescComparator comparator = new TimeDescComparator();
								Collections.sort(records,comparator);
								adapter.addItems(records);
							}
						});
					}
				}
			}
			return false;
		}

		@Override
		public void onResponse(UploadRequest request, String response) {

		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object errorobject) {
			dismissWaitingDialog();
		}
	};
	
	/**
	 * Reads the totals from the same map that addRecords reads its day list from. The new
	 * UserProfile2 carries only these three fields.
	 */
	private void fillBriefStats(Map<String, Object> dataMap) {
		if (dataMap != null) {
			UserProfile2 briefStats = new UserProfile2();
			briefStats.signUpTime = GeoUtil.getLong(dataMap, "signuptime");
			briefStats.totalSteps = GeoUtil.getInt(dataMap, "total_step");
			briefStats.totalDistance = GeoUtil.getInt(dataMap, "total_distance");
			briefStatsView.bindStats(briefStats);
		}
	}

	/**
	 * Appends to records, replacing any day already loaded with the same beginTime, so a reloaded
	 * window does not show the same day twice.
	 */
	private void addRecords(Map<String, Object> dataListMap) {
		// The day list sits under a second "data" key inside the map that was itself under "data"
		// in the reply. A missing or empty list adds nothing.
		ArrayList<Map<String, Object>> dailyDataList = DimenUtils.getMapList(
				dataListMap, "data");
		
		if (dailyDataList != null && dailyDataList.size() > 0) {
			for (Map<String, Object> dailyData : dailyDataList) {
				DaySummary record = new DaySummary();
				record.beginTime = DimenUtils.getLong(dailyData, "beginTime");
				record.sleepTotal = DimenUtils.getInt(dailyData, "sleepTotal");
				record.stepTotal = DimenUtils.getInt(dailyData, "stepTotal");
				record.caloriesTotal = DimenUtils.getDouble(dailyData, "caloriesTotal");
				record.heartRate = DimenUtils.getInt(dailyData, "heartRate");
				record.skinTemperature = (float) DimenUtils.getDouble(dailyData, "skinTemperature");
				// Blood pressure values come from a nested "BP" map rather than from the day entry
				// itself.
				Map<String, Object> BPMap = DimenUtils.getMap(dailyData, "BP");
				record.highBloodPressure = DimenUtils.getInt(BPMap, "hbp");
				record.lowBloodPressure = DimenUtils.getInt(BPMap,"lbp");
				record.distanceTotal = DimenUtils.getInt(dailyData, "distanceTotal");
				record.clingId = DimenUtils.getString(dailyData, "clingid");
				// Walks backwards so removing an index does not shift the ones still to be
				// checked. For example, records holding days 100 and 200 plus a new day 200 leaves
				// 100 then the new 200. Order is restored later by the sort in the UI runnable.
				for (int i = records.size() - 1; i >= 0; i--) {
					if (((DaySummary) records.get(i)).beginTime == record.beginTime) {
						records.remove(i);
					}
				}
				records.add(record);
			}
		}
	}
	
	/**
	 * Rows are built from the Object items given to addItems, and onBindItemViewHolder casts each
	 * one to DaySummary.
	 */
	class HealthInfoAdapter extends AdapterCallbacks {
		
		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_health_info_item, parent, false);
			HealthInfoViewHolder holder = new HealthInfoViewHolder(view);
			return holder;
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
			if (holder instanceof HealthInfoViewHolder) {
				DaySummary record = (DaySummary) data;
				((HealthInfoViewHolder) holder).bind(record);
			}
		}
		
		class HealthInfoViewHolder extends BaseViewHolder {
			
			TextView dateView;
			
			TextView sleepView;
			
			TextView stepView;
			
			TextView caloriesView;
			
			TextView heartRateView;
			
			TextView tempView;
			
			TextView tempTitleView;

			TextView distanceView;
			
			/**
			 * Looks up the row's views once per holder, so bind only sets text when a row is
			 * reused.
			 */
			public HealthInfoViewHolder(View itemView) {
				super(itemView);
				
				dateView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_DATE);
				sleepView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_SLEEP_NUMBER);
				stepView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_STEP_NUMBER);
				caloriesView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_CALORIES_NUMBER);
				heartRateView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_HR_NUMBER);
				tempTitleView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_TEMP_TITLE);
				tempView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_TEMP_NUMBER);
				distanceView = (TextView) itemView.findViewById(R.id.HEALTH_INFO_ITEM_ACTION_DISTANCE_NUMBER);

			}
			
			public void bind(DaySummary healthRecord) {
				// The date comes from the day's beginTime. Every figure below goes through
				// styleNumberText with the same arguments, so all numbers share one style.
				dateView.setText(TimeUtil.formatDateSlash(healthRecord.beginTime));
				String sleepText = TimeUtil.formatSleepDuration(healthRecord.sleepTotal);
				sleepView.setText(DimenUtils.styleNumberText(sleepText,9,-1));
				String stepText = DimenUtils.formatSteps(healthRecord.stepTotal);
				stepView.setText(DimenUtils.styleNumberText(stepText,9,-1));
				String caloriesText = DimenUtils.formatCalories(healthRecord.caloriesTotal);
				caloriesView.setText(DimenUtils.styleNumberText(caloriesText,9,-1));
				String hrText = DimenUtils.formatHeartRate(healthRecord.heartRate);
				heartRateView.setText(DimenUtils.styleNumberText(hrText,9,-1));
				String tempText = "";
				// HICA/HICL devices report blood pressure instead of skin temperature
				if ((!TextUtils.isEmpty(healthRecord.clingId)) && (healthRecord.clingId.substring(0, 4).equals("HICA")
						|| healthRecord.clingId.substring(0, 4).equals("HICL"))) {
					// The title view is changed only in this branch. The value is high over low
					// followed by the unit string, for example 120/80 and then the unit.
					tempTitleView.setText(getResources().getString(R.string.Text_Activity_BloodPressure));
					tempText = healthRecord.highBloodPressure + "/" + healthRecord.lowBloodPressure + getResources().getString(R.string.Text_Unit_BloodPressure);
				} else {
					tempText = DimenUtils.formatTemperature(healthRecord.skinTemperature);
				}
				tempView.setText(DimenUtils.styleNumberText(tempText,9,-1));
			
				String distanceText = DimenUtils.formatDistance(healthRecord.distanceTotal);
				distanceView.setText(DimenUtils.styleNumberText(distanceText,9,-1));
			
			}
		}
	}
	
	/**
	 * Orders records newest first by beginTime. It compares instead of subtracting, so two long
	 * times far apart cannot overflow into the wrong sign. Every item must be a DaySummary or
	 * the cast throws.
	 */
	class TimeDescComparator implements Comparator<Object> {
		@Override
		public int compare(Object item1, Object item2) {
			DaySummary record1 = (DaySummary) item1;
			DaySummary record2 = (DaySummary) item2;
			
			// For example, 200 against 100 gives -1, so the later day 200 sorts first, and equal
			// times give 0.
			if (record1.beginTime > record2.beginTime)
				return -1;
			
			if (record1.beginTime < record2.beginTime)
				return 1;
			
			return 0;
		}
	}
}
