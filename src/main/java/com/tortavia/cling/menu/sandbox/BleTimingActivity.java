/*
 * Sandbox screen that measures BLE command response times. Buttons send a chosen number of
 * commands, switch a simulation mode or disconnect the device. The BleResponseListener is handed
 * to the service once it is ready. It receives each response time, updates the min, max, average
 * and elapsed totals, and appends a log entry. Redraws go through refreshHandler, which
 * postRefreshMessage throttles to one message per 100 ms. Each handled message also schedules a
 * delayed refreshRunnable, so the last samples of a burst still appear. The log entries, counters
 * and stats are fields shared by the callback, the handler and the buttons.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingBleService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BleTimingActivity extends ClingBleBaseActivity implements
		View.OnTouchListener {

	private String tag = BleTimingActivity.class.getSimpleName();

	/**
	 * One log row: the text shown, plus the response time in ms that decides its icon; values at
	 * or below zero get no icon.
	 */
	private class BleTimingLogEntry {
		public String text;
		public double value;
	}

	private SimpleAdapter logAdapter = null;
	/**
	 * Map keys for each SimpleAdapter row, paired by position with logViewIds: row number text,
	 * entry text and icon drawable id.
	 */
	private String[] logKeys = new String[] { "index", "content", "imgsrc" };
	private int[] logViewIds = new int[] {
			R.id.view_sandbox_blelog_txtv_index,
			R.id.view_sandbox_blelog_txtv_content,
			R.id.view_sandbox_blelog_imgv_ind };

	/**
	 * logItems is the list the adapter holds and is rebuilt from logEntries on every refresh;
	 * logEntries keeps at most maxLogSize entries.
	 */
	private ArrayList<Map<String, Object>> logItems = null;
	private ArrayList<BleTimingLogEntry> logEntries = null;

	private long firstSampleTime = -1;
	/**
	 * minTime and maxTime start at sentinels that setMinText and setMaxText show as 0.
	 * Double.MIN_VALUE is the smallest positive double, so any accepted sample, which is always
	 * above 0, replaces it.
	 */
	private double minTime = java.lang.Double.MAX_VALUE, maxTime = java.lang.Double.MIN_VALUE,
			totalTime = 0, sumTime = 0, avgTime = 0;
	/**
	 * logCounter counts every entry added since the last clear, so row numbers keep rising after
	 * old entries are dropped.
	 */
	private int sampleCount = 0, logCounter = 0, maxLogSize = 1000;
	private final int modeFast = 1, modeSlow = 2, refreshMessage = 100;
	private Handler refreshHandler = null;
	private ClingBleService.BleResponseListener bleCallback = null;
	/**
	 * Static, so the 100 ms throttle in postRefreshMessage spans all instances of this activity.
	 */
	static long lastSendTime = 0;
	private final long refreshDelay = 100;
	private Handler delayedHandler = null;
	/**
	 * Trailing refresh, run 200 ms after the last handled message, so samples that arrived while
	 * postRefreshMessage was throttling still get drawn.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshLogView();
			refreshStats();
			System.gc();
		}
	};

	// =======================================================
	// UI update
	// =======================================================
	private void setTotalText(double ts) {
		TextView ttview = (TextView) findViewById(R.id.cling_sandbox_ble_timing_txtv_total_content);
		ttview.setText(String.format(Locale.US, "Total: %.3fs", ts / 1000.0));

	}

	private void setAvgRateText(double rate) {
		TextView rtview = (TextView) findViewById(R.id.cling_sandbox_ble_timing_txtv_avg_times_content);
		rtview.setText(String.format(Locale.US, "Avg: %.1f times/s", rate));

	}

	private void setMaxText(double ts) {
		TextView maxtview = (TextView) findViewById(R.id.cling_sandbox_ble_timing_txtv_max_content);
		// Any value at or below the Double.MIN_VALUE sentinel means no sample yet and is shown as
		// 0.
		if (ts <= Double.MIN_VALUE)
			ts = 0.0;
		maxtview.setText(String.format(Locale.US, "max: %.3fs", ts / 1000.0));
	}

	private void setMinText(double ts) {
		TextView mintview = (TextView) findViewById(R.id.cling_sandbox_ble_timing_txtv_min_content);
		// The Double.MAX_VALUE sentinel means no sample yet and is shown as 0.
		if (ts >= Double.MAX_VALUE)
			ts = 0.0;
		mintview.setText(String.format(Locale.US, "min: %.3fs", ts / 1000.0));
	}

	private void setAvgText(double ts) {
		TextView avgtview = (TextView) findViewById(R.id.cling_sandbox_ble_timing_txtv_avg_content);
		avgtview.setText(String.format(Locale.US, "avg: %.3fs", ts / 1000.0));
	}

	// =======================================================
	// send message to update the UI
	private void postRefreshMessage(int refreshMessage) {
		long delta = DateUtil.getCurrentMillis();
		// A request is dropped if the previous message went out 100 ms or less ago; for example,
		// calls at 0, 60 and 130 ms send only at 0 and 130.
		if (delta - lastSendTime > refreshDelay) {
			Message message = refreshHandler.obtainMessage(refreshMessage);
			refreshHandler.sendMessage(message);
			lastSendTime = delta;
		}
	}

	private void resetStats() {
		minTime = java.lang.Double.MAX_VALUE;
		maxTime = java.lang.Double.MIN_VALUE;
		avgTime = sumTime = totalTime = 0;
		sampleCount = 0;
		// Set to -1 so the next onResponse restarts the elapsed-time clock.
		firstSampleTime = -1;
	}

	// =======================================================
	// Log related
	// =======================================================
	public void addSandboxLog(BleTimingLogEntry entry) {
		if (logEntries == null) {
			logEntries = new ArrayList<BleTimingLogEntry>();
		}
		// drop the oldest entry when the log is full
		if (logEntries.size() >= maxLogSize) {
			logEntries.remove(0);
		}
		logCounter++;
		// new log here
		logEntries.add(entry);
	}

	private void rebuildLogItems() {
		Integer extraFlag = 0;
		if (logItems == null) {
			logItems = new ArrayList<Map<String, Object>>();
		}
		logItems.clear();
		// Only the first build, before any entry exists, seeds a "Log start" entry, and its value
		// of -1 gets no icon. After a clear the list is empty but not null, so no seed is added.
		if (logEntries == null) {
			BleTimingLogEntry tentry = new BleTimingLogEntry();
			tentry.text = "Log start";
			tentry.value = -1.0;
			addSandboxLog(tentry);
		}

		int c = logEntries.size();
		for (int i = 0; i < c; ++i) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Row numbers count from the oldest kept entry: with logCounter 1005 and 1000 entries,
			// the rows show 5 through 1004.
			map.put(logKeys[0], String.valueOf(logCounter - c + i));
			BleTimingLogEntry entry = logEntries.get(i);
			map.put(logKeys[1], entry.text);
			extraFlag = 0;
			// zero value won't be displayed.
			if (entry.value > 0.0) {
				// Each row is compared against the live bounds on every rebuild, so its icon can
				// change as later samples move the minimum or maximum. The minimum test runs
				// first, so a row equal to both bounds gets green.
				if (entry.value <= minTime)
					extraFlag = R.drawable.percent_green_2x;
				else if (entry.value >= maxTime)
					extraFlag = R.drawable.percent_pink_2x;
			}
			map.put(logKeys[2], extraFlag);
			logItems.add(map);
		}
	}

	// refresh update log items
	private void refreshLogView() {
		rebuildLogItems();

		// The adapter is created once around logItems; later refreshes rebuild that same list and
		// only notify the adapter.
		if (logAdapter == null) {
			logAdapter = new SimpleAdapter(this, logItems,
					R.layout.view_sandbox_blelog_item, logKeys, logViewIds);
			this.refreshListView.setAdapter(logAdapter);
		} else {
			logAdapter.notifyDataSetChanged();
		}

		CheckBox csb = (CheckBox) findViewById(R.id.cling_sandbox_ble_timging_chkbox_auto_scroll);
		if (csb.isChecked()) {
			this.refreshListView.smoothScrollToPosition(logItems.size() - 1);
		}
	}

	private void refreshStats() {
		setMaxText(maxTime);
		setMinText(minTime);
		setAvgText(avgTime);
		setTotalText(totalTime);
		// The rate is samples per second over the elapsed time: 50 samples with totalTime 10000 ms
		// gives 1000*50/10000 = 5.0 times/s. Zero elapsed time leaves it at 0.
		double rate = 0;
		if (totalTime > 0)
			rate = 1000.0 * (sampleCount) / totalTime;
		setAvgRateText(rate);
	}

	// ===========================================================
	// Abstract method implementation
	// ===========================================================
	@Override
	protected void onCommServiceReady() {
		LogUtil.info(tag, "ble service connected");
		// Hands over the listener built in onCreate so that responses reach onResponse.
		communicatorService.setBleServiceCallback(bleCallback);
	}

	@Override
	protected void onRefresh() {

	}

	@Override
	protected void onNetworkReady() {
	}

	@Override
	protected void findNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.cling_sandbox_ble_timing_navigation_bar_view);
	}

	@Override
	protected void findRefreshListView() {
		refreshListView = (XListView) findViewById(R.id.cling_sandbox_ble_timing_xlist_refresh_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.enableTag(tag);

		reconnectOnResume = true;

		if (navigationBar != null)
			navigationBar.setNavTitle("Ble Timing");

		if (refreshListView != null) {
			refreshListView.setPullLoadEnable(false);
			refreshListView.setPullRefreshEnable(false);
			// Draws the initial "Log start" row before any response arrives.
			refreshLogView();
		}

		refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == refreshMessage) {
					refreshLogView();
					refreshStats();
					// Reusing one delayed handler and removing the pending runnable keeps at most
					// one trailing refresh queued.
					if (delayedHandler == null)
						delayedHandler = new Handler();
					else
						delayedHandler.removeCallbacks(refreshRunnable);
					delayedHandler.postDelayed(refreshRunnable,
							refreshDelay * 2);
				}
			}
		};

		final EditText retriesInput = (EditText) findViewById(R.id.cling_sandbox_ble_timing_edtxt_retries);
		retriesInput.clearFocus();
		Button tmbtn = (Button) findViewById(R.id.cling_sandbox_ble_timing_btn_speed_test);
		tmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClingCommonUtil.hideKeyboard(BleTimingActivity.this,
						retriesInput);
				// Stats are reset before the count is parsed, so an invalid count still leaves
				// them cleared.
				resetStats();
				refreshStats();

				if (communicatorService != null) {
					int ntimes = 1;
					String ntext = retriesInput.getText().toString();
					// Empty input means one command; input that is not numeric or is outside the
					// int range shows a toast and sends nothing.
					if (ntext != null && ntext.length() > 0) {
						try {
							ntimes = Integer.valueOf(ntext);
						} catch (NumberFormatException e) {
							dbgToast("Invalid retry count");
							return;
						}
					}
					dbgToast("Test " + ntimes + " times");
					// Commands are issued in a tight loop with no wait between calls.
					for (int i = 0; i < ntimes; i++) {
						communicatorService.sendClingCommand(0, true);
					}
				}
			}
		});

		tmbtn = (Button) findViewById(R.id.cling_sandbox_ble_timing_btn_faster);
		tmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClingCommonUtil.hideKeyboard(BleTimingActivity.this,
						retriesInput);
				if (communicatorService != null) {
					LogUtil.info(tag, "faster clicked");
					communicatorService.sendSimulation(BleTimingActivity.this.modeFast);
					dbgToast("Switch to fast mode");
				}
			}

		});

		tmbtn = (Button) findViewById(R.id.cling_sandbox_ble_timing_btn_slower);
		tmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClingCommonUtil.hideKeyboard(BleTimingActivity.this,
						retriesInput);
				if (communicatorService != null) {
					LogUtil.info(tag, "slower clicked");
					communicatorService
							.sendSimulation(BleTimingActivity.this.modeSlow);
					dbgToast("Switch to slow mode");
				}
			}

		});

		bleCallback = new ClingBleService.BleResponseListener() {

			@Override
			public void onResponse(double responseTime) {
				final String tip = "w/res: %.3fs";
				final double ts = responseTime;

				// compute total here
				if (firstSampleTime <= 0)
					firstSampleTime = DateUtil.getCurrentMillis();

				// Only samples strictly between 0 and 1000000 ms feed the min, max and average;
				// other samples still get a log row and still extend the elapsed time.
				if (responseTime > 0 && responseTime < 1000000) {
					// filter out 0 and 1000 seconds
					++sampleCount;
					if (minTime > responseTime)
						minTime = responseTime;
					if (maxTime < responseTime)
						maxTime = responseTime;
					sumTime += responseTime;
					avgTime = sumTime / sampleCount;
				}
				// compute total time here.
				totalTime = DateUtil.getCurrentMillis() - firstSampleTime;
				String detClassStr = String.format(tip, ts / 1000.0); // seconds

				final String msg = DateUtil
						.formatTimeMillis(DateUtil.getCurrentMillis())
						+ ": " + detClassStr;
				// display to screen.
				BleTimingLogEntry tentry = new BleTimingLogEntry();
				tentry.value = responseTime;
				tentry.text = msg;
				BleTimingActivity.this.addSandboxLog(tentry);
				// This call is throttled, but the entry is already stored, so a skipped message
				// only delays its display.
				BleTimingActivity.this.postRefreshMessage(refreshMessage);
				LogUtil.info(tag, "total entries: %d", sampleCount);
			}

		};

		tmbtn = (Button) findViewById(R.id.cling_sandbox_ble_timging_btn_clear_log);
		tmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting logCounter restarts row numbering at 0; the stats are left untouched.
				if (logEntries != null) {
					logCounter = 0; // restart counter.
					logEntries.clear();
					refreshLogView();
				}
			}
		});

		tmbtn = (Button) findViewById(R.id.cling_sandbox_ble_timging_btn_disconnect_device);
		tmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (communicatorService != null) {
					communicatorService.disconnectBleDevice();
					resetStats();
					refreshStats();
					dbgToast("disconnect Cling device");
				}
			}
		});

		// Touches on either panel hide the keyboard and return false, so the touch still reaches
		// the child views.
		View vtoucher = findViewById(R.id.cling_sandbox_ble_timing_control_panel);
		vtoucher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClingCommonUtil.hideKeyboard(BleTimingActivity.this,
						retriesInput);
				return false;
			}
		});

		vtoucher = findViewById(R.id.cling_sandbox_ble_timging_parameters_layout);
		vtoucher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClingCommonUtil.hideKeyboard(BleTimingActivity.this,
						retriesInput);
				return false;
			}
		});

		// Shows the sentinels as zero until the first sample arrives.
		resetStats();
		refreshStats();
	}

	@Override
	protected void onPause() {
		// needsUpdate is true only while this screen is between onResume and onPause.
		AppState.getInstance().needsUpdate = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.getInstance().needsUpdate = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		EditText retriesInput = (EditText) findViewById(R.id.cling_sandbox_ble_timing_edtxt_retries);
		// Touches on the input field itself leave the keyboard up.
		if (!v.equals(retriesInput))
			ClingCommonUtil.hideKeyboard(this, retriesInput);
		return false;
	}

	@Override
	public void setActivityContentLayout() {
		setContentView(R.layout.activity_sandbox_bletiming);
	}

}
