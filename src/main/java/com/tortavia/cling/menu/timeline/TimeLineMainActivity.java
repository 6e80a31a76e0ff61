/*
 * Shows one month as a grid of day cells built from locally queried sport activities and day
 * summaries, and redraws it after two server downloads finish. fillDayRecords writes each day's
 * icons, stars, weekday and date into the shared dayIconGrid table, and createDayAdapter turns
 * that table into adapter rows and sets the title. onNetworkReady, and the picker's OK button when
 * some day lacks records, start a day-total and a bubble download; downloadCallback turns replies
 * into handler messages, and resultHandler rebuilds the grid only once both halves are marked
 * handled. Tapping a past or current day blocks refreshes, plays a rotation and opens the daily
 * report, and onResume lifts the block.
 */
package com.tortavia.cling.menu.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.TimeLineGridAdapter;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.RecordList;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.cling.util.TimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TimeLineMainActivity extends ClingNavigationActivity {
	/**
	 * The picked year and 0-based Calendar month, plus the tapped one-based day; all three are
	 * sent to the daily report.
	 */
	private int currentYear = 0;
	private int currentMonth = 0;
	private int selectedDay = 0;
	private Calendar calendar = null;
	private RecordList timelineModel = new RecordList();
	/**
	 * Copied from the network service's data-length flags on a status 200 reply; they decide arg1
	 * of the success messages.
	 */
	private boolean dailyDetailRefreshFlag = false;
	private boolean dataAlreadyDownloaded = false;
	/**
	 * Handler message codes: msgTotalReady and msgTotalDoneFallback each complete the day-total
	 * half, while msgAllReady and msgDetailReady each complete the detail half.
	 */
	private final int msgAllReady = 18888;
	private boolean dailyTotalRefreshFlag = false;
	private final int msgTotalReady = 18887;
	private final int msgDetailReady = 18886;
	private final int msgTotalDoneFallback = 18885; // daily total failed or not needed
	/**
	 * The Responded flags live only within one callback run; the handled flags below persist
	 * across messages until both halves are in and the grid is rebuilt.
	 */
	private boolean dailyTotalResponded = false;
	private boolean dailyDetailResponded = false;
	private boolean handledDailyTotal = false;
	private boolean handledDailyDetail = false;
	/**
	 * Starts false, so title taps are ignored until the first handler rebuild or a dismissed popup
	 * sets it.
	 */
	private boolean yearMonthTitleClickable = false;
	private boolean refreshBlocked = false; // set while the daily report is being opened
	/**
	 * One-based count of leading days that get data and can be tapped: today's date for the
	 * current month, the month length for any other month.
	 */
	int lastDayIndex = -1;
	/**
	 * Zero-based day indexes found by fillDayRecords, or -1 when none: maxStepDayIndex holds the
	 * day with the largest sleepTotal, maxDetailDayIndex the largest stepTotal, highlightedIndex a
	 * day holding both. createDayAdapter copies them into the adapter, and callers then reset them
	 * so a later fill does not keep an earlier month's day when no day beats zero.
	 */
	int highlightedIndex = -1;
	int maxStepDayIndex = -1;
	int maxDetailDayIndex = -1;
	/**
	 * One row per day of month with 15 columns: 0-5 sport icons, 6-8 stars, 9 a Calendar weekday
	 * value, 10 the date, 11 record icon, 12 record background, 13 and 14 set to 1 when activities
	 * or a single summary are missing. Every cell starts as R.color.transparent.
	 */
	private int[][] dayIconGrid = new int[31][15];
	/**
	 * Counts missing activity lists and missing summaries, so one day can add two; above zero
	 * makes the OK button download the month. Only the handler rebuild resets it.
	 */
	private int emptyDayCount = 0;

	String logTag = TimeLineMainActivity.class.getSimpleName();

	private TextView yearMonthTitle = null;
	private GridView daysGrid = null;
	private View monthPickerView = null;
	private DatePicker monthPicker = null;
	private Button pickOkButton = null;
	private Button pickCancelButton = null;
	private PopupWindow monthPickerPopup = null;

	/**
	 * Only the string onResponse and onNetworkFailed act; both end by posting to resultHandler, so
	 * the grid work runs on the thread that created the activity.
	 */
	ResponseListener downloadCallback = new ResponseListener() {
		@Override
		public boolean onResponse(UploadRequest upr, HashMap<String, Object> parameters) {
			return false;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest upr, HttpResponse response) {
			return false;
		}

		@Override
		public void onResponse(UploadRequest tar, String result) {
			// Requests are told apart by URL prefix. The Responded flags are set only on a
			// status_code of "200", and each is cleared right after its message is sent. A reply
			// without that status, or one that cannot be parsed, sends that download's failure message.
			if (tar.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getbubble")) {
				LogUtil.debug(logTag,"match the getsport request");
				try {
					LogUtil.debug(logTag,"result is " + result);
					JSONObject o = new JSONObject(result);

					if (o.getString("status_code").equals("200")) {
						dailyDetailResponded = true;

						// The service flag decides whether this reply counts as a refresh; it
						// travels as arg1 of msgAllReady below.
						if (networkService.DailyDetaildatalengthflag == false) {
							LogUtil.debug(logTag,"mClingNetWorkService.datalengthflag=false");
							dailyDetailRefreshFlag = false;
						} else {
							dailyDetailRefreshFlag = true;
						}
						LogUtil.debug(logTag,"DailyDetailrefreshflag is " + dailyDetailRefreshFlag);
					} else {
						resultHandler.sendEmptyMessage(msgDetailReady);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultHandler.sendEmptyMessage(msgDetailReady);
				}
			} else if (tar.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {
				LogUtil.debug(logTag,"match the getdailytotal request");
				try {
					LogUtil.debug(logTag,"result is " + result);
					JSONObject o = new JSONObject(result);
					if (o.getString("status_code").equals("200")) {

						dailyTotalResponded = true;

						if (networkService.DailyTotaldatelengthflag == false) {
							LogUtil.debug(logTag,"mClingNetWorkService.datalengthflag=false");
							dailyTotalRefreshFlag = false;
						} else {
							dailyTotalRefreshFlag = true;
						}
						LogUtil.debug(logTag,"DailyTotalrefreshflag is " + dailyTotalRefreshFlag);
					} else {
						resultHandler.sendEmptyMessage(msgTotalDoneFallback);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultHandler.sendEmptyMessage(msgTotalDoneFallback);
				}
			}

			if (dailyDetailResponded) {
				// Posts the detail success message with the refresh flag packed as 1 or 0 in arg1.
				Message m = resultHandler.obtainMessage();
				m.what = msgAllReady;
				if (dailyDetailRefreshFlag == true) {
					m.arg1 = 1; // refresh = true
				} else {
					m.arg1 = 0; // refresh = false
				}
				resultHandler.sendMessage(m);
				dailyDetailResponded = false;
			}
			if (dailyTotalResponded) {
				Message m = resultHandler.obtainMessage();
				m.what = msgTotalReady;
				if (dailyTotalRefreshFlag == true) {
					m.arg1 = 1;
				} else {
					m.arg1 = 0;
				}
				resultHandler.sendMessage(m);
				dailyTotalResponded = false;
			}

		}

		@Override
		public void onFileDownloadResponse(UploadRequest tar, Object o1) {

		}

		@Override
		public void onNetworkFailed(UploadRequest tar, Object o1) {

			// A null request or type posts nothing, so the handler keeps waiting on that half and
			// the grid is not rebuilt this round.
			if (tar == null || tar.type == null) {
				return;
			}

			// Mark the failed request as handled so the flow can still complete
			if (tar.type.equals("downloadDayTotal")) {
				showToast(R.string.Text_cling_app_get_dailytimelinedailytotal_failed);
				Message m = resultHandler.obtainMessage();
				m.what = msgTotalDoneFallback;
				resultHandler.sendMessage(m);
			} else if (tar.type.equals("getSportsBubbleData")) {
				showToast(R.string.Text_cling_app_get_dailytimelinedailydetail_failed);
				Message m = resultHandler.obtainMessage();
				m.what = msgDetailReady;
				resultHandler.sendMessage(m);
			}
		}

	};

	/**
	 * Each message marks one half done, in either order; the grid is rebuilt only when both the
	 * day-total and the detail half are marked. The two success messages also clear their refresh
	 * flag.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == msgTotalReady) {
				handledDailyTotal = true;
				dailyTotalRefreshFlag = false;
			}
			if (msg.what == msgAllReady) {
				handledDailyDetail = true;
				dailyDetailRefreshFlag = false;
			}
			if (msg.what == msgDetailReady) {
				handledDailyDetail = true;
			}
			if (msg.what == msgTotalDoneFallback) {
				handledDailyTotal = true;
			}
			LogUtil.debug(logTag,"Handledailytotalresponse is " + handledDailyTotal + " -- Handledailydetailresponse is " + handledDailyDetail);

			if ((handledDailyTotal == true) && (handledDailyDetail == true)) {
				// Refresh is shut down while the daily report is being opened
				if (refreshBlocked == true) {
					// When blocked, both handled flags stay true, so the next message of either
					// kind rebuilds at once.
					return;
				}

				LogUtil.debug(logTag,"timeline mainactivity handle get the message is " + TimeUtils.formatDateTimeString(TimeUtils.getCurrentSeconds()));

				// Clears every cell because fillDayRecords writes only cells that have data;
				// stars, marks and record icons from the previous build would otherwise remain.
				for (int i = 0; i < 31; i++) {
					for (int j = 0; j < 15; j++) {
						dayIconGrid[i][j] = R.color.transparent;
					}
				}
				daysGrid.removeViews(0, daysGrid.getChildCount());
				TimeLineGridAdapter timelineScrAdp = createDayAdapter(calendar,
						lastDayIndex);
				daysGrid.setAdapter(timelineScrAdp);
				// Reset after createDayAdapter has copied these indexes into the adapter, ready
				// for the next fill.
				highlightedIndex = -1;
				maxStepDayIndex = -1;
				maxDetailDayIndex = -1;
				// Turns the title back on even when the picker's OK left it disabled.
				yearMonthTitle.setEnabled(true);
				yearMonthTitleClickable = true;

				dailyTotalResponded = false;
				dailyDetailResponded = false;
				LogUtil.debug(logTag,"reopen is ok");
				handledDailyTotal = false;
				handledDailyDetail = false;
				emptyDayCount = 0;
				// Keeps onNetworkReady from downloading again after a completed round.
				dataAlreadyDownloaded = true;
			}
		}
	};

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_timeline);
	}

	/**
	 * Builds the adapter for the month of systemCalendar, whose time must be day 1 at 00:00:00
	 * because it becomes the first day's window start. It sets the title, fills dayIconGrid
	 * through fillDayRecords, then maps the first 13 columns of each row to view ids; columns 13
	 * and 14 are not shown. nthDay is the count of leading days that get data.
	 */
	protected TimeLineGridAdapter createDayAdapter(Calendar systemCalendar, int nthDay) {
		int DayCountOfThisMonth = 0;
		String whatmonthtoday = null;

		HashMap<String, Object> column = null;
		ArrayList<HashMap<String, Object>> columnsList = new ArrayList<HashMap<String, Object>>();

		DayCountOfThisMonth = systemCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		LogUtil.debug(logTag,"Year=" + systemCalendar.get(Calendar.YEAR) + " Month="
				+ systemCalendar.get(Calendar.MONTH) + " Day="
				+ systemCalendar.get(Calendar.DAY_OF_MONTH)
				+ " DayCountofMonth=" + DayCountOfThisMonth);
		switch (systemCalendar.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			whatmonthtoday = getString(R.string.Text_Month_January);
			break;
		case Calendar.FEBRUARY:
			whatmonthtoday = getString(R.string.Text_Month_February);
			break;
		case Calendar.MARCH:
			whatmonthtoday = getString(R.string.Text_Month_March);
			break;
		case Calendar.APRIL:
			whatmonthtoday = getString(R.string.Text_Month_April);
			break;
		case Calendar.MAY:
			whatmonthtoday = getString(R.string.Text_Month_May);
			break;
		case Calendar.JUNE:
			whatmonthtoday = getString(R.string.Text_Month_June);
			break;
		case Calendar.JULY:
			whatmonthtoday = getString(R.string.Text_Month_July);
			break;
		case Calendar.AUGUST:
			whatmonthtoday = getString(R.string.Text_Month_August);
			break;
		case Calendar.SEPTEMBER:
			whatmonthtoday = getString(R.string.Text_Month_September);
			break;
		case Calendar.OCTOBER:
			whatmonthtoday = getString(R.string.Text_Month_October);
			break;
		case Calendar.NOVEMBER:
			whatmonthtoday = getString(R.string.Text_Month_November);
			break;
		case Calendar.DECEMBER:
			whatmonthtoday = getString(R.string.Text_Month_December);
			break;
		}

		yearMonthTitle.setText("" + systemCalendar.get(Calendar.YEAR)
				+ "  " + whatmonthtoday);

		// Milliseconds to whole seconds; any sub-second part is dropped.
		long Starttime = systemCalendar.getTime().getTime();
		Starttime = Starttime / 1000;
		LogUtil.debug(logTag,"the Starttime is" + Starttime);
		LogUtil.debug(logTag,"1Year=" + systemCalendar.get(Calendar.YEAR)
				+ " Month=" + systemCalendar.get(Calendar.MONTH) + " Day="
				+ systemCalendar.get(Calendar.DAY_OF_MONTH)
				+ " DayCountofMonth=" + DayCountOfThisMonth);
		// fillDayRecords moves the calendar's DAY_OF_MONTH while scanning and puts it back to 1
		// before returning, so later download windows still start at the month's first day.
		this.fillDayRecords(Starttime, DayCountOfThisMonth, nthDay, systemCalendar);
		LogUtil.debug(logTag,"2Year=" + systemCalendar.get(Calendar.YEAR)
				+ " Month=" + systemCalendar.get(Calendar.MONTH) + " Day="
				+ systemCalendar.get(Calendar.DAY_OF_MONTH)
				+ " DayCountofMonth=" + DayCountOfThisMonth);

		for (int k = 0; k < DayCountOfThisMonth; k++) {
			column = new HashMap<String, Object>();
			column.put("Image_Timeline_IconPosition01", this.dayIconGrid[k][0]);
			column.put("Image_Timeline_IconPosition02", this.dayIconGrid[k][1]);
			column.put("Image_Timeline_IconPosition03", this.dayIconGrid[k][2]);
			column.put("Image_Timeline_IconPosition04", this.dayIconGrid[k][3]);
			column.put("Image_Timeline_IconPosition05", this.dayIconGrid[k][4]);
			column.put("Image_Timeline_IconPosition06", this.dayIconGrid[k][5]);
			column.put("Image_Timeline_DayUnitStar01", this.dayIconGrid[k][6]);
			column.put("Image_Timeline_DayUnitStar02", this.dayIconGrid[k][7]);
			column.put("Image_Timeline_DayUnitStar03", this.dayIconGrid[k][8]);

			// Column 9 holds a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday,
			// turned into the weekday label.
			switch (this.dayIconGrid[k][9]) {
			case Calendar.SUNDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Sunday));
				break;
			case Calendar.MONDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Monday));
				break;
			case Calendar.TUESDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Tuesday));
				break;
			case Calendar.WEDNESDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Wednesday));
				break;
			case Calendar.THURSDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Thursday));
				break;
			case Calendar.FRIDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Friday));
				break;
			case Calendar.SATURDAY:
				column.put("Text_Timeline_DayUnitWhatDayToday",
						getString(R.string.Text_Week_Saturday));
				break;
			}

			column.put("Text_Timeline_DayUnitWhatDate", ""
					+ this.dayIconGrid[k][10]);
			column.put("Image_Timeline_DayUnitRecordIcon",
					this.dayIconGrid[k][11]);
			column.put("Image_Timeline_DayUnitRecordBackground",
					this.dayIconGrid[k][12]);
			columnsList.add(column);
		}

		// from and to are parallel arrays: the key at each position binds to the view id at the
		// same position.
		String[] from = { "Image_Timeline_IconPosition01",
				"Image_Timeline_IconPosition02",
				"Image_Timeline_IconPosition03",
				"Image_Timeline_IconPosition04",
				"Image_Timeline_IconPosition05",
				"Image_Timeline_IconPosition06", "Image_Timeline_DayUnitStar01",
				"Image_Timeline_DayUnitStar02", "Image_Timeline_DayUnitStar03",
				"Text_Timeline_DayUnitWhatDayToday",
				"Text_Timeline_DayUnitWhatDate",
				"Image_Timeline_DayUnitRecordIcon",
				"Image_Timeline_DayUnitRecordBackground" };
		int[] to = { R.id.Image_Timeline_DayUnitIconPosition01,
				R.id.Image_Timeline_DayUnitIconPosition02,
				R.id.Image_Timeline_DayUnitIconPosition03,
				R.id.Image_Timeline_DayUnitIconPosition04,
				R.id.Image_Timeline_DayUnitIconPosition05,
				R.id.Image_Timeline_DayUnitIconPosition06,
				R.id.Image_Timeline_DayUnitStar01,
				R.id.Image_Timeline_DayUnitStar02,
				R.id.Image_Timeline_DayUnitStar03,
				R.id.Text_Timeline_DayUnitWhatDayToday,
				R.id.Text_Timeline_DayUnitWhatDate,
				R.id.Image_Timeline_DayUnitRecordIcon,
				R.id.Image_Timeline_DayUnitRecordBackground };

		TimeLineGridAdapter grdAdapter = new TimeLineGridAdapter(this,
				columnsList, R.layout.timelinegriditem, from, to);
		// For nthDay short of the month this is the zero-based last data day, e.g. nthDay 15 in a
		// 30-day month gives 14; when nthDay equals the length it is the length itself, 30.
		if (nthDay != DayCountOfThisMonth) {
			grdAdapter.lastDayPosition = nthDay - 1;
		} else {
			grdAdapter.lastDayPosition = DayCountOfThisMonth;
		}
		// goalDayPosition stays -1 unless one day held both the largest sleepTotal and the largest
		// stepTotal.
		grdAdapter.sleepDayPosition = this.maxStepDayIndex;
		grdAdapter.stepDayPosition = this.maxDetailDayIndex;
		grdAdapter.goalDayPosition = this.highlightedIndex; // highlight parameter

		LogUtil.debug(logTag,"3Year=" + systemCalendar.get(Calendar.YEAR)
				+ " Month=" + systemCalendar.get(Calendar.MONTH) + " Day="
				+ systemCalendar.get(Calendar.DAY_OF_MONTH)
				+ " DayCountofMonth=" + DayCountOfThisMonth);

		return grdAdapter;
	}

	/**
	 * Replaces a day's six sport icons with one record icon and background; used for the
	 * largest-sleepTotal day when it differs from the largest-stepTotal day.
	 */
	protected void setSleepDay(int dayIndex) {
		for (int k = 0; k < 6; k++) {
			this.dayIconGrid[dayIndex][k] = R.color.transparent;
		}
		this.dayIconGrid[dayIndex][11] = R.drawable.friactsleep_2x;
		this.dayIconGrid[dayIndex][12] = R.drawable.timeline_record_bg_2x;
	}

	/**
	 * Same pattern as setSleepDay with the step icon, for the largest-stepTotal day.
	 */
	protected void setStepDay(int dayIndex) {
		for (int k = 0; k < 6; k++) {
			this.dayIconGrid[dayIndex][k] = R.color.transparent;
		}
		this.dayIconGrid[dayIndex][11] = R.drawable.friactstep_2x;
		this.dayIconGrid[dayIndex][12] = R.drawable.timeline_record_bg_2x;
	}

	/**
	 * Same pattern with the cup icon, for a day holding both maxima; callers set highlightedIndex
	 * alongside.
	 */
	protected void setGoalDay(int dayIndex) {
		for (int k = 0; k < 6; k++) {
			this.dayIconGrid[dayIndex][k] = R.color.transparent;
		}
		this.dayIconGrid[dayIndex][11] = R.drawable.act_goal_cup_2x;
		this.dayIconGrid[dayIndex][12] = R.drawable.timeline_record_bg_2x;
	}

	/**
	 * Returns the epoch second at which day dayOffset+1 of the calendar's month begins, at the
	 * calendar's time of day. It works on a clone so the caller's calendar stays put, and add
	 * rolls over, so an offset equal to the month length gives the next month's first day. Adding
	 * calendar days rather than 86400 seconds keeps each window ending at local midnight on 23- or
	 * 25-hour days.
	 */
	private long dayStartSeconds(Calendar monthCalendar, int dayOffset) {
		Calendar day = (Calendar) monthCalendar.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.DAY_OF_MONTH, dayOffset);
		return day.getTimeInMillis() / 1000;
	}

	/**
	 * Fills dayIconGrid for the month of thismonthCalendar one day at a time, from ClingCommonUtil
	 * activity and day-summary queries over that day's second range. The first branch queries only
	 * days 1 to nthDay and uses AppState's dailyGoal with defaults; the second queries every day
	 * with lastDailyGoal. Both track the days with the largest sleepTotal and stepTotal, then mark
	 * them. startTime must be the first day's start in seconds.
	 */
	protected void fillDayRecords(long startTime, int dayCountOfMonth, int nthDay, Calendar thismonthCalendar) {
		Set<SportActivity> dailyReportItems = null;
		TreeSet<DaySummary> dtc = null;
		long starttime = startTime;
		Long endtime = null;

		// Skip while the daily report is being opened
		if (refreshBlocked == true) {
			return;
		}

		if (dayCountOfMonth != nthDay) {
			// Each window covers one day including its last second: start + 86399. Later windows
			// run from each following local midnight to the second before the next one.
			endtime = starttime + 24 * 3600 - 1;
		} else {
			endtime = starttime + 24 * 3600 - 1;
		}

		// Running maxima across days; starting at 0 means a day is picked only when its total is
		// above zero, and ties keep the earlier day.
		int maxtotaltime = 0;
		int maxperiod = 0;

		if (dayCountOfMonth != nthDay) {
			for (int i = 0; i < nthDay; i++) {
				dailyReportItems = ClingCommonUtil.getSportActivities(starttime, endtime,true);

				int index = 0;
				if (dailyReportItems != null && dailyReportItems.size() > 0) {
					// Collects distinct sportType values into slots 0-5 in iteration order: the
					// first non-null activity takes slot 0 and later ones are appended only if no
					// earlier slot holds the same type. Example: types 1, 1, 5 fill slots 0 and 1
					// with 1 and 5.
					for (SportActivity r : dailyReportItems) {
						if (r != null) {
							if (index == 0) {
								this.dayIconGrid[i][index] = r.sportType;
								index++;
							} else {
								boolean repeatflag = false;
								for (int t = 0; t < index; t++) {
									if (this.dayIconGrid[i][t] == r.sportType) {
										repeatflag = true;
									}
								}
								if (repeatflag == false) {
									this.dayIconGrid[i][index] = r.sportType;
									index++;
								}
							}
						}
					}

					// Swaps each raw type code 0-5 for its drawable; slots never written still
					// hold R.color.transparent, which matches no case and is left alone.
					for (int q = 0; q < 6; q++) {
						switch (this.dayIconGrid[i][q]) {
						case 0:
							this.dayIconGrid[i][q] = R.drawable.timeline_sleep_3x;
							break;
						case 1:
							this.dayIconGrid[i][q] = R.drawable.timeline_walk_3x;
							break;
						case 2:
							this.dayIconGrid[i][q] = R.drawable.mood_timeline_02_2x;
							break;
						case 3:
							this.dayIconGrid[i][q] = R.drawable.timeline_reminder_3x;
							break;
						case 4:
							this.dayIconGrid[i][q] = R.drawable.timeline_tracking_3x;
							break;
						case 5:
							this.dayIconGrid[i][q] = R.drawable.timeline_run_3x;
							break;
						}
					}

				} else {
					this.dayIconGrid[i][13] = 1; // skip mark
					emptyDayCount++;
				}

				// Goals below 1 are replaced with 28800, 10000 and 2000, written into the shared
				// AppState goal object so later reads see them too, and the percentage divisions
				// below get a positive divisor.
				DailyGoal goal = AppState.getInstance().dailyGoal;
				if (goal.sleepGoal < 1) {
					goal.sleepGoal = 28800;
				}
				if (goal.stepGoal < 1) {
					goal.stepGoal = 10000;
				}
				if (goal.calorieGoal < 1) {
					goal.calorieGoal = 2000;
				}

				dtc= ClingCommonUtil.getDaySummaries(starttime, endtime);
				// Stars are given only when the window yields exactly one summary; none or several
				// set the column-14 mark instead.
				if (dtc != null && dtc.size() == 1) {
					int starnum = 0;
					for(DaySummary s:dtc)
					{
						if (maxtotaltime < s.sleepTotal) {
							this.maxStepDayIndex = i;
							maxtotaltime = s.sleepTotal;
						}

						if (maxperiod < s.stepTotal) {
							this.maxDetailDayIndex = i;
							maxperiod = s.stepTotal;
						}
						if (goal != null) {
							int sleep = s.sleepTotal;
							int simplestep = s.stepTotal;
							float kcalsport = (float) s.caloriesSport;


							// Percent of goal truncated to int, and a star needs strictly more
							// than 100: 10200 steps over a 10000 goal gives 102 and a star,
							// exactly 10000 gives 100 and none. At most three stars fill columns 6
							// to 8.
							int sleepprecent = (int) ((((float) sleep / goal.sleepGoal) * 100));
							int simplprecent = (int) (((float) simplestep / goal.stepGoal) * 100);
							int lcaloriesprecent = (int) ((kcalsport / goal.calorieGoal) * 100);

							if (sleepprecent > 100) {
								starnum++;
							}
							if (simplprecent > 100) {
								starnum++;
							}
							if (lcaloriesprecent > 100) {
								starnum++;
							}
						}
					}
					// set stars acquired
					for (int h = 0; h < starnum; h++) {
						this.dayIconGrid[i][6 + h] = R.drawable.timeline_star_01_2x;
					}
				} else {
					LogUtil.debug(logTag,"dtdmset is null or size!=1");
					this.dayIconGrid[i][14] = 1; // skip mark
					emptyDayCount++;
				}

				// Moves the shared calendar to this day only to read its weekday; the next window
				// comes from dayStartSeconds, not from this field.
				thismonthCalendar.set(Calendar.DAY_OF_MONTH, i + 1);
				this.dayIconGrid[i][9] = thismonthCalendar.get(Calendar.DAY_OF_WEEK);
				this.dayIconGrid[i][10] = i + 1;

				// Next window is day i+2 (one-based), from its start to one second before day i+3;
				// after i=0 it spans all of day 2.
				starttime = dayStartSeconds(thismonthCalendar, i + 1);
				endtime = dayStartSeconds(thismonthCalendar, i + 2) - 1;
			}

			// set step or sleep day
			if (this.maxStepDayIndex == this.maxDetailDayIndex) {
				if (this.maxStepDayIndex != -1) {
					this.highlightedIndex = this.maxStepDayIndex;
					this.setGoalDay(this.maxStepDayIndex);
				}
			} else {
				if (this.maxStepDayIndex != -1) {
					this.setSleepDay(this.maxStepDayIndex);
				}
				if (this.maxDetailDayIndex != -1) {
					this.setStepDay(this.maxDetailDayIndex);
				}
			}

			// Days after nthDay get no queries, only weekday and date, so their icon and star
			// cells stay transparent.
			for (int i = nthDay; i < dayCountOfMonth; i++) {
				thismonthCalendar.set(Calendar.DAY_OF_MONTH, i + 1);
				this.dayIconGrid[i][9] = thismonthCalendar
						.get(Calendar.DAY_OF_WEEK);
				this.dayIconGrid[i][10] = i + 1;
			}
			// Back to day 1 so callers can reuse the calendar's time as the month start.
			thismonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		} else // not this month
		{
			// Same per-day work over every day of the month, with two differences: the goal is
			// lastDailyGoal without default values, and calories use caloriesTotal instead of
			// caloriesSport.
			for (int i = 0; i < dayCountOfMonth; i++) {
				dailyReportItems = ClingCommonUtil.getSportActivities(starttime, endtime,true);

				int index = 0;
				if (dailyReportItems != null && dailyReportItems.size() > 0) {
					for (SportActivity r : dailyReportItems) {
						if (r != null) {
							if (index == 0) {
								this.dayIconGrid[i][index] = r.sportType;
								index++;
							} else {
								boolean repeatflag = false;
								for (int t = 0; t < index; t++) {
									if (this.dayIconGrid[i][t] == r.sportType) {
										repeatflag = true;
									}
								}
								if (repeatflag == false) {
									this.dayIconGrid[i][index] = r.sportType;
									index++;
								}
							}
						}
					}

					for (int q = 0; q < 6; q++) {
						switch (this.dayIconGrid[i][q]) {
						case 0:
							this.dayIconGrid[i][q] = R.drawable.timeline_sleep_3x;
							break;
						case 1:
							this.dayIconGrid[i][q] = R.drawable.timeline_walk_3x;
							break;
						case 2:
							this.dayIconGrid[i][q] = R.drawable.mood_timeline_02_2x;
							break;
						case 3:
							this.dayIconGrid[i][q] = R.drawable.timeline_reminder_3x;
							break;
						case 4:
							this.dayIconGrid[i][q] = R.drawable.timeline_tracking_3x;
							break;
						case 5:
							this.dayIconGrid[i][q] = R.drawable.timeline_run_3x;
							break;
						}
					}

				} else {
					this.dayIconGrid[i][13] = 1; // skip mark
					emptyDayCount++;
				}

				DailyGoal goal = AppState.getInstance().lastDailyGoal;

				dtc= ClingCommonUtil.getDaySummaries(starttime, endtime);
				if (dtc != null && dtc.size() == 1) {
					int starnum = 0;
					for(DaySummary s:dtc)
					{
						if (maxtotaltime < s.sleepTotal) {
							this.maxStepDayIndex = i;
							maxtotaltime = s.sleepTotal;
						}

						if (maxperiod < s.stepTotal) {
							this.maxDetailDayIndex = i;
							maxperiod = s.stepTotal;
						}

						int sleep = s.sleepTotal;
						int simplestep = s.stepTotal;
						float kcalsport = (float) s.caloriesTotal;

						int sleepprecent = (int) ((((float) sleep / goal.sleepGoal) * 100));
						int simplprecent = (int) (((float) simplestep / goal.stepGoal) * 100);
						int lcaloriesprecent = (int) ((kcalsport / goal.calorieGoal) * 100);

						if (sleepprecent > 100) {
							starnum++;
						}
						if (simplprecent > 100) {
							starnum++;
						}
						if (lcaloriesprecent > 100) {
							starnum++;
						}
					}

					for (int h = 0; h < starnum; h++) {
						this.dayIconGrid[i][6 + h] = R.drawable.timeline_star_01_2x;
					}

				} else {
					LogUtil.debug(logTag,"dtdmset is null or size!=1");
					this.dayIconGrid[i][14] = 1; // skip mark
					emptyDayCount++;
				}

				thismonthCalendar.set(Calendar.DAY_OF_MONTH, i + 1);
				this.dayIconGrid[i][9] = thismonthCalendar
						.get(Calendar.DAY_OF_WEEK);
				this.dayIconGrid[i][10] = i + 1;

				starttime = dayStartSeconds(thismonthCalendar, i + 1);
				endtime = dayStartSeconds(thismonthCalendar, i + 2) - 1;
			}

			if (this.maxStepDayIndex == this.maxDetailDayIndex) {
				if (this.maxStepDayIndex != -1) {
					this.highlightedIndex = this.maxStepDayIndex;
					this.setGoalDay(this.maxStepDayIndex);
				}
			} else {
				if (this.maxStepDayIndex != -1) {
					this.setSleepDay(this.maxStepDayIndex);
				}
				if (this.maxDetailDayIndex != -1) {
					this.setStepDay(this.maxDetailDayIndex);
				}
			}

			thismonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Starts the day-total and bubble downloads for the shown month unless a round has already
	 * completed. The window is a fixed count of 86400-second days: with lastDayIndex 15 it runs
	 * from the first day's start to start + 1295999. Both share downloadCallback, and the grid is
	 * redrawn only after both halves answer.
	 */
	@Override
	protected void onNetworkReady() {
		LogUtil.debug(logTag,"onNetworkServiceConnected is in");
		LogUtil.debug(logTag,"DataAlreadyDownflag is " + dataAlreadyDownloaded);
		if ((networkService != null) && (dataAlreadyDownloaded == false)) {
			long starttime = calendar.getTime().getTime();
			starttime /= 1000;
			long endtime = starttime + 24 * 3600 * lastDayIndex - 1;
			showToast(R.string.Text_Timeline_ToastNetworkDownloading);
			networkService.doDayTotalDataDownload(starttime, endtime,ClingNetWorkService.mDayTotalType_DAY, downloadCallback);
			networkService.doSportsDatasBubbleDownload(starttime,endtime,downloadCallback);
		}
	}

	@Override
	protected void findNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.cling_timeline_main_navigation_bar_view);
	}

	/**
	 * Inflates the month picker view once and reuses it for every popup, builds the current
	 * month's grid from local data straight away, then wires the title, OK, Cancel and grid
	 * listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.trace(logTag);
		needNetworkService = true;

		navigationBar.setNavTitle(R.string.Text_Menu_Table_TimeLine);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		monthPickerView = layoutInflater.inflate(
				R.layout.timelinemonthpicker, null);
		monthPicker = (DatePicker) monthPickerView
				.findViewById(R.id.DatePicker_Timeline_YearMonthPicker);
		pickOkButton = (Button) monthPickerView
				.findViewById(R.id.Button_Timeline_YearMonthPickOK);
		pickCancelButton = (Button) monthPickerView
				.findViewById(R.id.Button_Timeline_YearMonthPickCancel);

		yearMonthTitle = (TextView) findViewById(R.id.Text_Timeline_YearMonthTitle);
		yearMonthTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.debug(logTag,"isclickableYearMonthTitle first is " + yearMonthTitleClickable);
				// The title is disabled while the picker is open, so a second popup cannot be
				// stacked. Cancel, Back or a handler rebuild turns it back on; OK does not.
				if (yearMonthTitleClickable == true) {
					yearMonthTitleClickable = false;
					yearMonthTitle.setEnabled(false);
					// Focusable popup (last argument true), so it takes key input and Back
					// dismisses it, which runs the dismiss listener.
					monthPickerPopup = new PopupWindow(monthPickerView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					monthPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							yearMonthTitle.setEnabled(true);
							yearMonthTitleClickable = true;
						}
					});

					DisplayMetrics metrics = new DisplayMetrics();
					TimeLineMainActivity.this.getWindowManager().getDefaultDisplay()
							.getMetrics(metrics);
					// 350 by 300 density-independent pixels; at density 2.0 the popup is 700 px
					// high and 600 px wide.
					int SCREENHEIGHT = (int) (350 * metrics.density);
					monthPickerPopup.setHeight(SCREENHEIGHT);
					int SCREENWIDTH = (int) (300 * metrics.density);
					monthPickerPopup.setWidth(SCREENWIDTH);

					monthPickerPopup.setOutsideTouchable(false);
					monthPickerPopup.showAtLocation(yearMonthTitle, Gravity.CENTER,
							0, 0);

					// Latest selectable date is now, so future months cannot be chosen.
					monthPicker.setMaxDate(System.currentTimeMillis());

					// hide day picker
					try {
						// Hides the day spinner by finding DatePicker's private fields by name; if
						// neither name exists nothing is hidden, and the caught errors are only
						// logged.
						Field[] datePickerDialogFields = monthPicker.getClass()
								.getDeclaredFields();
						for (Field datePickerDialogField : datePickerDialogFields) {
							if (datePickerDialogField.getName().equals(
									"mDayPicker")
									|| datePickerDialogField.getName().equals(
											"mDaySpinner")) {
								datePickerDialogField.setAccessible(true);
								View dayPicker = (View) datePickerDialogField
										.get(monthPicker);
								dayPicker.setVisibility(View.GONE);
							}
						}
					} catch (SecurityException e) {
						Log.d(logTag, e.getMessage());
					} catch (IllegalArgumentException e) {
						Log.d(logTag, e.getMessage());
					} catch (IllegalAccessException e) {
						Log.d(logTag, e.getMessage());
					}
				}
			}
		});

		daysGrid = (GridView) findViewById(R.id.Grid_Timeline_DaysInOneMonth);

		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		// Today's date is read before the calendar moves to day 1, so the current month shows data
		// up to today.
		lastDayIndex = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 31; i++) {
			for (int j = 0; j < 15; j++) {
				this.dayIconGrid[i][j] = R.color.transparent;
			}
		}
		calendar.set(currentYear, currentMonth, 1, 0, 0, 0);
		TimeLineGridAdapter timelineScrAdp = createDayAdapter(calendar,
				lastDayIndex);
		daysGrid.setAdapter(timelineScrAdp);
		// Reset after the adapter has copied them, as the handler does after its rebuild.
		highlightedIndex = -1;
		maxStepDayIndex = -1;
		maxDetailDayIndex = -1;

		// Reads the picked month, closes the popup without running the dismiss listener, and
		// rebuilds the grid from local data. It then downloads the month if any day lacked
		// records, or else posts both fallback messages.
		pickOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentYear = monthPicker.getYear();
				currentMonth = monthPicker.getMonth();
				monthPickerPopup.setOnDismissListener(null);
				monthPickerPopup.dismiss();

				for (int i = 0; i < 31; i++) {
					for (int j = 0; j < 15; j++) {
						dayIconGrid[i][j] = R.color.transparent;
					}
				}

				LogUtil.debug(logTag,"timeline mainactivity ButtonOK click time is "
						+ TimeUtils.formatDateTimeString(TimeUtils.getCurrentSeconds()));

				calendar.set(currentYear, currentMonth, 1, 0, 0, 0);

				Calendar systemcalendar = Calendar.getInstance();
				int tYear = systemcalendar.get(Calendar.YEAR);
				int tMonth = systemcalendar.get(Calendar.MONTH);
				int tDay = systemcalendar.get(Calendar.DAY_OF_MONTH);

				// e.g. a past 30-day month gives 30, while the current month gives today's date.
				if ((currentYear == tYear) && (currentMonth == tMonth)) {
					lastDayIndex = tDay;
				} else {
					lastDayIndex = calendar.getActualMaximum(Calendar.DATE);
				}

				LogUtil.debug(logTag,"LastdayIndex is " + lastDayIndex);

				TimeLineGridAdapter timelineScrAdp = createDayAdapter(calendar,
						lastDayIndex);
				daysGrid.setAdapter(timelineScrAdp);
				highlightedIndex = -1;
				maxStepDayIndex = -1;
				maxDetailDayIndex = -1;

				if (emptyDayCount > 0) // empty days exist
				{
					dataAlreadyDownloaded = false;
					if (networkService != null) {
						long starttime = calendar.getTime().getTime();
						starttime /= 1000;
						long endtime = starttime + 24 * 3600 * lastDayIndex - 1;
						networkService.doDayTotalDataDownload(starttime, endtime,ClingNetWorkService.mDayTotalType_DAY, downloadCallback);
						networkService.doSportsDatasBubbleDownload(starttime,endtime,downloadCallback);
					}
				} else // all the days in this month have activity records
				{
					// No download: the two fallback messages mark both halves handled, which
					// reruns the rebuild on local data and turns the title back on.
					Message m = resultHandler.obtainMessage();
					m.what = msgDetailReady;
					resultHandler.sendMessage(m);
					Message m2 = resultHandler.obtainMessage();
					m2.what = msgTotalDoneFallback;
					resultHandler.sendMessage(m2);
				}
			}
		});

		pickCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked first so a tap after the popup has closed changes nothing.
				if (monthPickerPopup.isShowing()) {
					monthPickerPopup.dismiss();
					yearMonthTitle.setEnabled(true);
					yearMonthTitleClickable = true;
				}
			}
		});

		daysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Positions past lastDayIndex-1 are days after today in the current month and do
				// nothing; with lastDayIndex 15, positions 15 and up are ignored.
				if (position > (lastDayIndex - 1)) {
					return;
				}
				refreshBlocked = true; // shut down refresh
				LogUtil.debug(logTag,"Shutdownthefreshflag in gridview click first is "
						+ refreshBlocked);
				// One-based day; the report gets the year, the 0-based Calendar month as
				// DatePicker and Calendar.MONTH give it, and this day.
				selectedDay = position + 1;
				AnimationSet animationSet = new AnimationSet(true);
				RotateAnimation rotateAnima = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				long duration = 500;
				rotateAnima.setDuration(duration);
				animationSet.addAnimation(rotateAnima);
				view.startAnimation(animationSet);

				// The report opens once the 500 ms rotation has run, posted on a Handler of this
				// thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(TimeLineMainActivity.this,
								TimeLineDailyReportActivity.class);
						Bundle bundle = new Bundle();
						bundle.putIntArray("timeIndex", new int[] { currentYear,
								currentMonth, selectedDay });
						intent.putExtras(bundle);
						startActivity(intent);
						LogUtil.debug(logTag,"Shutdownthefreshflag in gridview click handler is "
								+ refreshBlocked);
					}
				}, duration);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifts the block set by a grid tap; if a reply arrived while blocked, both handled flags
		// are still set, so the next handler message rebuilds.
		refreshBlocked = false;
	}
}
