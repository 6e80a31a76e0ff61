/*
 * Shows a detail chart of weight or body-fat records for one day, week, month or year around a
 * selected date, drawing first from the local HealthRecordDao store and then refreshing from the
 * server. Each onResume binds the close, period and date views and draws the chart for the current
 * state. A period-button click or a date pick updates the shared fields timeType and selectedTime,
 * re-highlights the buttons, redraws from local records, then requests the matching range from the
 * server. When the weight response arrives, its records are saved locally, the period is reloaded,
 * and the chart is redrawn on the UI thread.
 */
package com.tortavia.cling.basictiles;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.DatePickerFragment;
import com.tortavia.cling.charts.WeightFatChartView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class WeightChartDetailActivity extends ClingBaseActivity {

	private TextView		titleView = null;
	private TextView		closeView = null;
	private TextView		unitView = null;
	
	private TextView		dayButton = null;
	private TextView		weekButton = null;
	private TextView		monthButton = null;
	private TextView		yearButton = null;
	private TextView		dateView = null;

	private RelativeLayout	chartContainer = null;

	/**
	 * Selects body fat when 1 and weight otherwise; it is read once in onCreate and passed to each
	 * new chart view.
	 */
	private int				chartType = 0;
	/**
	 * Period shown: 0 day, 1 week, 2 month, 3 year, matching the four buttons and the switches in
	 * highlightTimeType and loadPeriodRecords.
	 */
	private int				timeType = 0;
	/**
	 * Start of the chosen day in seconds, as the 24 * 3600 arithmetic and the millisecond division
	 * in onDateSet show; it keeps its value across resumes.
	 */
	private long			selectedTime = DateUtil.getDayBeginNow();
	/**
	 * Holds the four period buttons in day, week, month, year order so highlightTimeType can reset
	 * them all before marking one.
	 */
	private ArrayList<TextView> timeTypeViews = new ArrayList<TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, which gives the weight chart.
		chartType = b.getInt("weightfattype");
		
		setContentView(R.layout.activity_weightfatchartdetail);
		findViews();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, not only after creation, so the chart reflects records saved while
		// the activity was in the background; timeType and selectedTime keep their earlier values.
		setupAndDrawChart();
	}
	
	private void findViews()
	{
		titleView = (TextView)findViewById(R.id.Txtv_WeightChartDetail_Title);
		closeView = (TextView)findViewById(R.id.Txtv_WeightChartDetail_Close);

		unitView = (TextView)findViewById(R.id.Txtv_WeightChartDetail_Unit);

		dayButton = (TextView)findViewById(R.id.Txtv_WeightChartDetail_TimeTypeDay);
		weekButton = (TextView)findViewById(R.id.Txtv_WeightChartDetail_TimeTypeWeek);
		monthButton = (TextView)findViewById(R.id.Txtv_WeightChartDetail_TimeTypeMonth);
		yearButton = (TextView)findViewById(R.id.Txtv_WeightChartDetail_TimeTypeYear);
		dateView = (TextView)findViewById(R.id.Txtv_WeightChartDetail_Date);

		timeTypeViews.add(dayButton);
		timeTypeViews.add(weekButton);
		timeTypeViews.add(monthButton);
		timeTypeViews.add(yearButton);
		chartContainer = (RelativeLayout)findViewById(R.id.Rlay_TrailRecordHrTrend_DisplayZone);
	}
	
	private void setupAndDrawChart()
	{
		updateTitle();
		
		//setup actionView
		bindCloseListener();
		highlightTimeType();
		bindTimeTypeListeners();
		updateDateText();
		bindDateListener();

		// Only local records are drawn here; no server request is made on resume.
		ArrayList<WeightRecord> wpmRecords = loadPeriodRecords();
		drawChart(wpmRecords);
	}

	private void updateTitle()
	{
		// chart type 1 is body fat, anything else is weight
		if (chartType != 1) {
			titleView.setText(R.string.Text_WeightChartDetail_TitleWeight);
			unitView.setText(R.string.Text_WeightChartDetail_WeightUnit);
		}
		else {
			titleView.setText(R.string.Text_WeightChartDetail_TitleFat);
			unitView.setText(R.string.Text_WeightChartDetail_FatUnit);
		}
	}

	private void bindCloseListener()
	{
		// The close view shares the period listener, whose onClick finishes the activity for this
		// id and returns before any redraw or request.
		closeView.setOnClickListener(timeTypeClickListener);
	}
	
	private void bindTimeTypeListeners()
	{
		dayButton.setOnClickListener(timeTypeClickListener);
		weekButton.setOnClickListener(timeTypeClickListener);
		monthButton.setOnClickListener(timeTypeClickListener);
		yearButton.setOnClickListener(timeTypeClickListener);
	}
	
	private void updateDateText()
	{
		String dateText = String.format(Locale.US, "%s", DateUtil.formatDateSlash(selectedTime));
		dateView.setText(dateText);
	}
	
	private void bindDateListener()
	{
		dateView.setOnClickListener(dateClickListener);
	}
		
	private void highlightTimeType()
	{
		for (TextView txv: timeTypeViews)
		{
			txv.setBackgroundColor(getResources().getColor(R.color.white));
			txv.setTextColor(getResources().getColor(R.color.tortavia_font_black));
		}
		
		// A timeType outside 0 to 3 leaves every button unhighlighted.
		switch(timeType)
		{
		case 0:
			dayButton.setBackgroundColor(getResources().getColor(R.color.weightchart_plot_line));
			dayButton.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			weekButton.setBackgroundColor(getResources().getColor(R.color.weightchart_plot_line));
			weekButton.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			monthButton.setBackgroundColor(getResources().getColor(R.color.weightchart_plot_line));
			monthButton.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			yearButton.setBackgroundColor(getResources().getColor(R.color.weightchart_plot_line));
			yearButton.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	
	private ArrayList<WeightRecord> loadPeriodRecords()
	{
		ArrayList<WeightRecord> records = new ArrayList<WeightRecord>();;
		// The default label falls into the day case, so an unknown timeType loads one day; a start
		// at 00:00:00 gives an end of start + 86399, the last second of that day.
		switch(timeType)
		{
		default:
		case 0:
		{
			long startTime = DateUtil.getDayBeginTime(selectedTime);
			long endTime = startTime + 24 * 3600 - 1;
			records = HealthRecordDao.getInstance().getRecordsInRange(startTime, endTime);
		}
			break;
		case 1:
		{
			long startTime = DateUtil.getWeekBeginSunday(selectedTime);
			long endTime = startTime + 24 * 3600 - 1;
			// Week: seven one-day windows from Sunday, keeping only the last record the DAO
			// returns for each day, so a week with data on three days yields three records.
			for (int i = 0; i < 7; i ++)
			{
				ArrayList<WeightRecord> dayRs = HealthRecordDao.getInstance().getRecordsInRange(startTime + i * 24 * 3600, endTime + i * 24 * 3600);
				if (dayRs != null && dayRs.size() > 0)
					records.add(dayRs.get(dayRs.size() - 1));
			}
		}
			break;
		case 2:
		{
			// Month: one window per day for the day count from getMonthLastDay; for a 30-day
			// month, day i spans startTime + i * 86400 to startTime + i * 86400 + 86399.
			int days = DateUtil.getMonthLastDay(selectedTime);
			long startTime = DateUtil.getMonthBeginTime(selectedTime);
			long endTime = startTime + 24 * 3600 - 1;
			for (int i = 0; i < days; i ++)
			{
				ArrayList<WeightRecord> dayRs = HealthRecordDao.getInstance().getRecordsInRange(startTime + i * 24 * 3600, endTime + i * 24 * 3600);
				if (dayRs != null && dayRs.size() > 0)
					records.add(dayRs.get(dayRs.size() - 1));
			}
		}
			break;
		case 3:
		{
			long startTime = DateUtil.getYearBeginTime(selectedTime);
			// Year: the first window spans 31 days; each later window is recomputed from that
			// month's own length.
			long endTime = startTime + 24 * 3600 * 31 - 1;
			for (int i = 0; i < 12; i ++)
			{
				ArrayList<WeightRecord> dayRs = HealthRecordDao.getInstance().getRecordsInRange(startTime, endTime);
				if (dayRs != null && dayRs.size() > 0)
					records.add(dayRs.get(dayRs.size() - 1));
				
				// Jumps by the current month's day count and snaps to a month start, so a 28-day
				// month starting at startTime moves to startTime + 28 * 86400, the first second of
				// the next month.
				startTime = DateUtil.getMonthBeginTime(startTime + DateUtil.getMonthLastDay(startTime) * 24 * 3600);
				endTime = startTime + DateUtil.getMonthLastDay(startTime) * 24 * 3600 - 1;
			}
		}
			break;
		}
		
		return records;
	}
	
	private void drawChart(ArrayList<WeightRecord> records)
	{
		// Clears the previous chart so each redraw leaves a single chart view.
		chartContainer.removeAllViews();
		
		// The chart is built on the next layout pass, when the container has been measured, rather
		// than immediately.
		chartContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				WeightFatChartView weightfatChartView = new WeightFatChartView(WeightChartDetailActivity.this, null);
				weightfatChartView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				chartContainer.addView(weightfatChartView);
				int horizontalPadding = ClingCommonUtil.dpToPx(15);
				int verticalPadding = ClingCommonUtil.dpToPx(15);
				
				weightfatChartView.setChartType(chartType);
				weightfatChartView.setTimeType(timeType);
				weightfatChartView.setChartData(horizontalPadding, verticalPadding, records, 0);

				// Removing the listener makes it fire once; adding the chart causes another
				// layout, which would otherwise add chart after chart.
				chartContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			
		});
		
	}
	
	private View.OnClickListener timeTypeClickListener = new View.OnClickListener()
	{
		// kept across clicks; reused when the clicked view sets no new range
		long startTime;
		long endTime;

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.Txtv_WeightChartDetail_Close:
				finishActivity();
				return;
			case R.id.Txtv_WeightChartDetail_TimeTypeDay:
				timeType = 0;
				
				startTime = DateUtil.getDayBeginTime(selectedTime);
				endTime = startTime + 24 * 3600 - 1;
				break;
			case R.id.Txtv_WeightChartDetail_TimeTypeWeek:
			{
				timeType = 1;

				startTime = DateUtil.getWeekBeginSunday(selectedTime);
				// Unlike loadPeriodRecords, which queries day by day, the server request covers
				// the whole week as one range of 7 * 86400 seconds.
				endTime = startTime + 7 * 24 * 3600 - 1;
			}
				break;
			case R.id.Txtv_WeightChartDetail_TimeTypeMonth:
			{
				timeType = 2;
				startTime = DateUtil.getMonthBeginTime(selectedTime);
				// The range spans the month's day count from its first second, e.g. 31 * 86400 - 1
				// seconds for a 31-day month.
				endTime = startTime + DateUtil.getMonthLastDay(selectedTime) * 24 * 3600 - 1;
			}
				break;
			case R.id.Txtv_WeightChartDetail_TimeTypeYear:
			{
				timeType = 3;
				
				startTime = DateUtil.getYearBeginTime(selectedTime);
				endTime = DateUtil.getYearEndTime(selectedTime);
			}
				break;
			}
			
			// Local data is drawn at once; the server fetch below later triggers a second draw
			// through networkListener.
			highlightTimeType();
			
			ArrayList<WeightRecord> wpmRecords = loadPeriodRecords();
			drawChart(wpmRecords);

			loadWeightData(startTime, endTime);
		}
	};
	
	private View.OnClickListener dateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			DatePickerFragment dateFragment = new DatePickerFragment();

			// The picker opens on the current selection, in seconds, and reports the choice to
			// dateSetListener.
			dateFragment.timeSeconds = selectedTime;
			dateFragment.dateSetListener = dateSetListener;
			
			dateFragment.show(getFragmentManager(), "sport charts datepicker");
		}
	};

	private ResponseListener networkListener = new ResponseListener() {

		@Override
		public void onNetworkFailed(UploadRequest request, Object errObj) {
			dismissWaitingDialog();
			// Only responses whose URL starts with the weight endpoint show a toast; other
			// failures just close the dialog.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight")) {
				showToast(R.string.Text_network_timeout);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
			dismissWaitingDialog();
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight")) {
				LogUtil.debug(simpleClassName, "onResponse data/getweight map is " + map.toString());
				// Expects the weights as a list under data.weight in the parsed response map.
				ArrayList<Map<String, Object>> arrMapWeights = ClingCommonUtil.getMapList(ClingCommonUtil.getMap(map, "data"), "weight");
				LogUtil.debug(simpleClassName, "arrMapWeights.size is " + arrMapWeights.size());
				if (arrMapWeights != null && arrMapWeights.size() > 0)
				{
					Iterator<Map<String,Object>> iter = arrMapWeights.iterator();
					while (iter.hasNext())
					{
						Map<String,Object> m = iter.next();
						// Each server entry is stored through HealthRecordDao before reloading, so
						// the chart shows local and fetched records together.
						WeightRecord wpm = new WeightRecord(m, 1);
						LogUtil.debug(simpleClassName, "wpm is " + wpm.toString());
						HealthRecordDao.getInstance().saveWeightRecord(wpm);
					}
				}

				// Records are reloaded on the callback's thread; only drawChart, which touches
				// views, is posted to the UI thread.
				final ArrayList<WeightRecord> wpmRecords = loadPeriodRecords();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						drawChart(wpmRecords);
					}
				});
			}

			return false;
		}

		@Override
		public void onResponse(UploadRequest request, String response) {

		}

		@Override
		public void onFileDownloadResponse(UploadRequest request,
				Object fullFileName) {
			
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
			return false;
		}
	};
	
	/**
	 * 从后台获取体重数据
	 */
	private void loadWeightData(long startTime, long endTime)
	{
		// networkListener dismisses this dialog on both success and failure.
		showDefaultWaitingDialog();
		if(networkRequester != null)
			networkRequester.getWeightData(startTime, endTime, networkListener);
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			LogUtil.debug(simpleClassName, "select year:" + year + ";month:" + (monthOfYear + 1) + ";day:" + dayOfMonth);
			Calendar cal = Calendar.getInstance();
			// Calendar.set leaves the current time of day in place, which getDayBeginTime below
			// strips; monthOfYear is zero-based, hence the + 1 in the log.
			cal.set(year, monthOfYear, dayOfMonth);
			long selectedTime_ = cal.getTimeInMillis() / 1000;
			selectedTime = DateUtil.getDayBeginTime(selectedTime_);
			updateDateText();

			// A new date always switches back to the day view and fetches just that day from the
			// server.
			timeType = 0;
			highlightTimeType();
			ArrayList<WeightRecord> wpmRecords = loadPeriodRecords();
			drawChart(wpmRecords);
			
			long startTime = DateUtil.getDayBeginTime(selectedTime);
			long endTime = startTime + 24 * 3600 - 1;
			loadWeightData(startTime, endTime);
		}
		
	};

}
