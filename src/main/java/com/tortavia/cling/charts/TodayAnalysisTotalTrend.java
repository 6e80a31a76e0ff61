/*
 * Reads yesterday's and today's totals for sleep, steps, calories, active count and distance from
 * the shared ClingDatabase. It then builds a fixed grid of child views comparing the two days
 * inside the activity's today_analysis_content_layout; this view draws nothing itself. The
 * constructor runs populateTrendLayout, which runs all ten queries first and then adds a title, a
 * divider and five rows of absolutely positioned children. Each row holds an icon, a label,
 * today's value and a trend badge whose colour, arrow and text come from comparing today against
 * yesterday. The target layout must be reachable through the activity's findViewById at the moment
 * this view is constructed.
 */
package com.tortavia.cling.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;

/**
 * Fills the hosting activity's today analysis layout with a comparison of
 * today's sleep, steps, calories, active time and distance against yesterday's.
 */
public class TodayAnalysisTotalTrend extends View {

	/**
	 * Host activity, kept only so populateTrendLayout can look up the container that receives
	 * every generated child view.
	 */
	Activity activity;
	
	public TodayAnalysisTotalTrend(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws ClassCastException unless the inflating context is an Activity itself,
		// so this view cannot be inflated with a wrapped or application context.
		activity = (Activity) context;
		// Population happens once, during construction; calling populateTrendLayout again would
		// add a second full set of rows on top of the first, since nothing removes the earlier
		// children.
		populateTrendLayout();	
	}
	
	/**
	 * Converts density-independent pixels to whole pixels, rounding to nearest by adding 0.5
	 * before truncating; at density 2.0, 44 dp gives 88.5 and becomes 88, and at density 1.5, 1 dp
	 * gives 2.0 and becomes 2.
	 */
	public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

	/**
	 * Every position below is an absolute margin from the container's top-left corner, so rows
	 * never depend on each other's measured size. Rows start at 60, 110, 160, 210 and 260 dp, 50
	 * dp apart, each 30 dp tall.
	 */
	public void populateTrendLayout(){
		// Right-hand columns are placed as offsets from this full screen width rather than the
		// container's width, so they assume the container spans the whole screen.
		int cling_width = ClingCommonUtil.getDisplayMetrics().widthPixels;
		// Current time in seconds, the unit the TimeUtils and database calls below take, hence the
		// division of the millisecond clock by 1000.
		long dateNow = System.currentTimeMillis()/1000;
		ClingDatabase db =  ClingDatabase.getInstance();
		// Start of the current day; today's window runs from here for 86400 seconds and
		// yesterday's from 86400 seconds earlier up to here.
		long dayBegin = TimeUtils.getDayBeginTime(dateNow);
		// "Y" values cover yesterday, "T" values cover today
		int sleepYTime = 60 * db.countSleepMinutes(dayBegin - 24 * 60 * 60, dayBegin);
		// Both sleep totals are multiplied by 60, turning the minute count into seconds so they
		// can share the hour/minute formatting used for the active counts.
		int sleepTTime = 60 * db.countSleepMinutes(dayBegin, dayBegin + 24 * 60 * 60);
		int caloriesYTime = db.getCaloriesSum(dayBegin - 24 * 60 * 60, dayBegin);
		int caloriesTTime = db.getCaloriesSum(dayBegin, dayBegin + 24 * 60 * 60);
		int stepsYTime = db.getStepsSum(dayBegin - 24 * 60 * 60, dayBegin);
		int stepsTTime = db.getStepsSum(dayBegin, dayBegin + 24 * 60 * 60);
		int distanceYTime = db.getDistanceSum(dayBegin - 24 * 60 * 60, dayBegin);
		int distanceTTime = db.getDistanceSum(dayBegin, dayBegin + 24 * 60 * 60);
		// A lower bound of 1 and an upper bound of Integer.MAX_VALUE admit every positive step
		// value; the resulting counts are later split into hours and minutes by dividing by 3600
		// and 60.
		int activeYTime = db.countStepRange(dayBegin - 24 * 60 * 60, dayBegin, 1, Integer.MAX_VALUE);
		int activeTTime = db.countStepRange(dayBegin, dayBegin + 24 * 60 * 60, 1, Integer.MAX_VALUE);
		
		// If this id is not in the activity's current view hierarchy, findViewById returns null
		// and the first addView call fails with a NullPointerException.
		RelativeLayout rl = (RelativeLayout) activity
				.findViewById(R.id.today_analysis_content_layout);
		
		RelativeLayout.LayoutParams l;
		
		// Title spans the full width at the top, 44 dp tall; the divider below starts exactly at
		// its bottom edge.
		l = new RelativeLayout.LayoutParams(cling_width, dpToPx(getContext(),44));
		TextView dailyhealthtrendtv = new TextView(getContext());
		dailyhealthtrendtv.setText(getContext().getString(R.string.Text_today_analysis_title_DailyHealthTrend));
		dailyhealthtrendtv.setTextColor(Color.BLACK);
		dailyhealthtrendtv.setTextSize(15);
		dailyhealthtrendtv.setGravity(Gravity.CENTER);
		rl.addView(dailyhealthtrendtv, l);

		// Divider is inset 10 dp on each side, so its width is the screen width minus 20 dp.
		l = new RelativeLayout.LayoutParams(cling_width-dpToPx(getContext(),20), dpToPx(getContext(),1));
		l.leftMargin = dpToPx(getContext(),10);
		l.topMargin = dpToPx(getContext(),44);
		ImageView divider = new ImageView(getContext());
		divider.setBackgroundColor(Color.argb(0xff, 0xcc, 0xcc, 0xcc));
		rl.addView(divider, l);
		
		// Each row has the same column layout: icon at 20 dp, label at 60 dp, today's value in a
		// 100 dp box ending 120 dp from the right edge, and an 80 dp trend badge ending 20 dp from
		// the right.
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),30), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),20);
		l.topMargin = dpToPx(getContext(),60);
		ImageView sleeptilogo = new ImageView(getContext());
		sleeptilogo.setBackgroundResource(R.drawable.today_analysis_icon_sleep_2x);
		rl.addView(sleeptilogo, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),60);
		l.topMargin = dpToPx(getContext(),60);
		TextView sleeptitle = new TextView(getContext());
		sleeptitle.setText(getContext().getString(R.string.Text_today_analysis_SleepTime));
		sleeptitle.setTextColor(Color.BLACK);
		sleeptitle.setTextSize(15);
		sleeptitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		rl.addView(sleeptitle, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),220);
		l.topMargin = dpToPx(getContext(),60);
		TextView sleeptcontent = new TextView(getContext());
		double dt = sleepTTime;
		// Hours come from flooring seconds over 3600 and minutes from the remainder; 27000 seconds
		// gives floor(7.5) = 7 hours and (27000 - 25200) / 60 = 30 minutes, shown as "7:30 ("
		// followed by the localized hour and minute labels.
		int hours = (int) Math.floor(dt / 3600);
		int minutes = (sleepTTime - hours * 3600) / 60;
		sleeptcontent.setText(String.format("%d:%02d (", hours, minutes) + getContext().getString(R.string.Text_today_analysis_Hour) +":"+getContext().getString(R.string.Text_today_analysis_Minuter) + ")");
		sleeptcontent.setTextColor(Color.BLACK);
		sleeptcontent.setTextSize(15);
		sleeptcontent.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(sleeptcontent, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),80), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),100);
		l.topMargin = dpToPx(getContext(),60);
		ImageView sleeptend = new ImageView(getContext());
		// Ties count as improvement: equal values get the same fill colour and, below, the same up
		// arrow as a higher value today; only a strictly lower value today switches both.
		if(sleepTTime >= sleepYTime){
			sleeptend.setBackgroundColor(Color.argb(0xff, 0x9e, 0xd3, 0x42));
		} else {
			sleeptend.setBackgroundColor(Color.argb(0xff, 0xe2, 0x43, 0x37));
		}
		rl.addView(sleeptend, l);

		// The 10 dp arrow sits 10 dp below the row top, centring it vertically in the 30 dp row,
		// and 10 dp inside the badge's left edge.
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),10), dpToPx(getContext(),10));
		l.leftMargin = cling_width - dpToPx(getContext(),90);
		l.topMargin = dpToPx(getContext(),70);
		ImageView sleeptendarr = new ImageView(getContext());
		sleeptendarr.setBackgroundResource(sleepTTime >= sleepYTime?R.drawable.today_analysis_arrow_up_2x:R.drawable.today_analysis_arrow_down_2x);
		rl.addView(sleeptendarr, l);

		// Difference text box starts 15 dp inside the badge and ends 10 dp short of its right
		// edge, leaving room for the arrow on its left.
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),55), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),85);
		l.topMargin = dpToPx(getContext(),60);
		TextView sleeptendtv = new TextView(getContext());
		// Only the size of the change is shown; its direction is carried by the arrow and colour.
		// Today 27000 s against yesterday 30600 s gives abs 3600, displayed as "1:00 ".
		dt = Math.abs(sleepTTime - sleepYTime);
		hours = (int) Math.floor(dt / 3600);
		minutes = (Math.abs(sleepTTime - sleepYTime) - hours * 3600) / 60;
		sleeptendtv.setText(String.format("%d:%02d ", hours, minutes));
		sleeptendtv.setTextColor(Color.WHITE);
		sleeptendtv.setTextSize(13);
		sleeptendtv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(sleeptendtv, l);
		
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),30), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),20);
		l.topMargin = dpToPx(getContext(),110);
		ImageView stepstilogo = new ImageView(getContext());
		stepstilogo.setBackgroundResource(R.drawable.today_analysis_icon_step_2x);
		rl.addView(stepstilogo, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),60);
		l.topMargin = dpToPx(getContext(),110);
		TextView stepstitle = new TextView(getContext());
		stepstitle.setText(getContext().getString(R.string.Text_today_analysis_Steps));
		stepstitle.setTextColor(Color.BLACK);
		stepstitle.setTextSize(15);
		stepstitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		rl.addView(stepstitle, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),220);
		l.topMargin = dpToPx(getContext(),110);
		TextView stepstcontent = new TextView(getContext());
		// Step, calorie and distance rows use the same badge colour and arrow rules as sleep; only
		// the value text formatting differs.
		stepstcontent.setText(String.format("%d", stepsTTime));
		stepstcontent.setTextColor(Color.BLACK);
		stepstcontent.setTextSize(15);
		stepstcontent.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(stepstcontent, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),80), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),100);
		l.topMargin = dpToPx(getContext(),110);
		ImageView stepstend = new ImageView(getContext());
		if(stepsTTime >= stepsYTime){
			stepstend.setBackgroundColor(Color.argb(0xff, 0x9e, 0xd3, 0x42));
		} else {
			stepstend.setBackgroundColor(Color.argb(0xff, 0xe2, 0x43, 0x37));
		}
		rl.addView(stepstend, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),10), dpToPx(getContext(),10));
		l.leftMargin = cling_width - dpToPx(getContext(),90);
		l.topMargin = dpToPx(getContext(),120);
		ImageView stepstendarr = new ImageView(getContext());
		stepstendarr.setBackgroundResource(stepsTTime >= stepsYTime?R.drawable.today_analysis_arrow_up_2x:R.drawable.today_analysis_arrow_down_2x);
		rl.addView(stepstendarr, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),55), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),85);
		l.topMargin = dpToPx(getContext(),110);
		TextView stepstendtv = new TextView(getContext());
		// Absolute difference without sign, so 8000 steps today against 10000 yesterday shows
		// "2000" beside a down arrow.
		stepstendtv.setText(String.format("%d", Math.abs(stepsTTime - stepsYTime)));
		stepstendtv.setTextColor(Color.WHITE);
		stepstendtv.setTextSize(13);
		stepstendtv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(stepstendtv, l);
		
		// Calories row: identical layout at 160 dp, with both today's value and the difference
		// printed as plain integers.
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),30), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),20);
		l.topMargin = dpToPx(getContext(),160);
		ImageView caloriestilogo = new ImageView(getContext());
		caloriestilogo.setBackgroundResource(R.drawable.today_analysis_icon_calories_2x);
		rl.addView(caloriestilogo, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),60);
		l.topMargin = dpToPx(getContext(),160);
		TextView caloriestitle = new TextView(getContext());
		caloriestitle.setText(getContext().getString(R.string.Text_today_analysis_Calories));
		caloriestitle.setTextColor(Color.BLACK);
		caloriestitle.setTextSize(15);
		caloriestitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		rl.addView(caloriestitle, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),220);
		l.topMargin = dpToPx(getContext(),160);
		TextView caloriestcontent = new TextView(getContext());
		caloriestcontent.setText(String.format("%d", caloriesTTime));
		caloriestcontent.setTextColor(Color.BLACK);
		caloriestcontent.setTextSize(15);
		caloriestcontent.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(caloriestcontent, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),80), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),100);
		l.topMargin = dpToPx(getContext(),160);
		ImageView caloriestend = new ImageView(getContext());
		if(caloriesTTime >= caloriesYTime){
			caloriestend.setBackgroundColor(Color.argb(0xff, 0x9e, 0xd3, 0x42));
		} else {
			caloriestend.setBackgroundColor(Color.argb(0xff, 0xe2, 0x43, 0x37));
		}
		rl.addView(caloriestend, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),10), dpToPx(getContext(),10));
		l.leftMargin = cling_width - dpToPx(getContext(),90);
		l.topMargin = dpToPx(getContext(),170);
		ImageView caloriestendarr = new ImageView(getContext());
		caloriestendarr.setBackgroundResource(caloriesTTime >= caloriesYTime?R.drawable.today_analysis_arrow_up_2x:R.drawable.today_analysis_arrow_down_2x);
		rl.addView(caloriestendarr, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),55), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),85);
		l.topMargin = dpToPx(getContext(),160);
		TextView caloriestendtv = new TextView(getContext());
		caloriestendtv.setText(String.format("%d", Math.abs(caloriesTTime - caloriesYTime)));
		caloriestendtv.setTextColor(Color.WHITE);
		caloriestendtv.setTextSize(13);
		caloriestendtv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(caloriestendtv, l);
		
		// Active row, at 210 dp, reuses the sleep row's hour/minute formatting on the active
		// counts.
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),30), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),20);
		l.topMargin = dpToPx(getContext(),210);
		ImageView activetilogo = new ImageView(getContext());
		activetilogo.setBackgroundResource(R.drawable.today_analysis_icon_activetion_2x);
		rl.addView(activetilogo, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),60);
		l.topMargin = dpToPx(getContext(),210);
		TextView activetitle = new TextView(getContext());
		activetitle.setText(getContext().getString(R.string.Text_today_analysis_ActiveTime));
		activetitle.setTextColor(Color.BLACK);
		activetitle.setTextSize(15);
		activetitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		rl.addView(activetitle, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),220);
		l.topMargin = dpToPx(getContext(),210);
		TextView activetcontent = new TextView(getContext());
		// An active count of 5400 gives floor(1.5) = 1 hour and (5400 - 3600) / 60 = 30 minutes,
		// displayed as "1:30 (".
		dt = activeTTime;
		hours = (int) Math.floor(dt / 3600);
		minutes = (activeTTime - hours * 3600) / 60;
		activetcontent.setText(String.format("%d:%02d (", hours, minutes) + getContext().getString(R.string.Text_today_analysis_Hour) +":"+getContext().getString(R.string.Text_today_analysis_Minuter) + ")");
		activetcontent.setTextColor(Color.BLACK);
		activetcontent.setTextSize(15);
		activetcontent.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(activetcontent, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),80), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),100);
		l.topMargin = dpToPx(getContext(),210);
		ImageView activetend = new ImageView(getContext());
		if(activeTTime >= activeYTime){
			activetend.setBackgroundColor(Color.argb(0xff, 0x9e, 0xd3, 0x42));
		} else {
			activetend.setBackgroundColor(Color.argb(0xff, 0xe2, 0x43, 0x37));
		}
		rl.addView(activetend, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),10), dpToPx(getContext(),10));
		l.leftMargin = cling_width - dpToPx(getContext(),90);
		l.topMargin = dpToPx(getContext(),220);
		ImageView activetendarr = new ImageView(getContext());
		activetendarr.setBackgroundResource(activeTTime >= activeYTime?R.drawable.today_analysis_arrow_up_2x:R.drawable.today_analysis_arrow_down_2x);
		rl.addView(activetendarr, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),55), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),85);
		l.topMargin = dpToPx(getContext(),210);
		TextView activetendtv = new TextView(getContext());
		// Same split as the sleep difference, applied to the absolute gap between today's and
		// yesterday's active counts.
		dt = Math.abs(activeTTime - activeYTime);
		hours = (int) Math.floor(dt / 3600);
		minutes = (Math.abs(activeTTime - activeYTime) - hours * 3600) / 60;
		activetendtv.setText(String.format("%d:%02d ", hours, minutes));
		activetendtv.setTextColor(Color.WHITE);
		activetendtv.setTextSize(13);
		activetendtv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(activetendtv, l);
		
		// Distance row at 260 dp is the last and lowest row; nothing is placed below it.
		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),30), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),20);
		l.topMargin = dpToPx(getContext(),260);
		ImageView distancetilogo = new ImageView(getContext());
		distancetilogo.setBackgroundResource(R.drawable.today_analysis_icon_distance_2x);
		rl.addView(distancetilogo, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = dpToPx(getContext(),60);
		l.topMargin = dpToPx(getContext(),260);
		TextView distancetitle = new TextView(getContext());
		distancetitle.setText(getContext().getString(R.string.Text_today_analysis_Distance));
		distancetitle.setTextColor(Color.BLACK);
		distancetitle.setTextSize(15);
		distancetitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		rl.addView(distancetitle, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),220);
		l.topMargin = dpToPx(getContext(),260);
		TextView distancetcontent = new TextView(getContext());
		// Raw distance is divided by 1000 and shown with one decimal beside the kilometre label,
		// so 5432 becomes "5.4 ("; String.format uses the default locale, which decides the
		// decimal separator.
		distancetcontent.setText(String.format("%.1f (", distanceTTime * 1.0f / 1000) + getContext().getString(R.string.Text_today_analysis_KiloMeter) + ")");
		distancetcontent.setTextColor(Color.BLACK);
		distancetcontent.setTextSize(15);
		distancetcontent.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(distancetcontent, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),80), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),100);
		l.topMargin = dpToPx(getContext(),260);
		ImageView distancetend = new ImageView(getContext());
		if(distanceTTime >= distanceYTime){
			distancetend.setBackgroundColor(Color.argb(0xff, 0x9e, 0xd3, 0x42));
		} else {
			distancetend.setBackgroundColor(Color.argb(0xff, 0xe2, 0x43, 0x37));
		}
		rl.addView(distancetend, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),10), dpToPx(getContext(),10));
		l.leftMargin = cling_width - dpToPx(getContext(),90);
		l.topMargin = dpToPx(getContext(),270);
		ImageView distancetendarr = new ImageView(getContext());
		distancetendarr.setBackgroundResource(distanceTTime >= distanceYTime?R.drawable.today_analysis_arrow_up_2x:R.drawable.today_analysis_arrow_down_2x);
		rl.addView(distancetendarr, l);

		l = new RelativeLayout.LayoutParams(dpToPx(getContext(),55), dpToPx(getContext(),30));
		l.leftMargin = cling_width - dpToPx(getContext(),85);
		l.topMargin = dpToPx(getContext(),260);
		TextView distancetendtv = new TextView(getContext());
		// Difference uses the same scaling: today 5432 against yesterday 3100 gives abs 2332,
		// shown as "2.3".
		distancetendtv.setText(String.format("%.1f", Math.abs(distanceTTime - distanceYTime) * 1.0f / 1000));
		distancetendtv.setTextColor(Color.WHITE);
		distancetendtv.setTextSize(13);
		distancetendtv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rl.addView(distancetendtv, l);
	}

}
