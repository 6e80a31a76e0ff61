/*
 * Builds today's heart-rate section by adding child views straight into the activity's
 * today_analysis_content_layout rather than drawing anything itself. The constructor keeps the
 * context as an Activity and calls buildView once, which reads today's average heart rate and
 * three zone durations from ClingDatabase. It then places a title row with a divider, the average
 * with a state icon, and three rows, each with a marker, a titled range, an hours-and-minutes
 * total and a bar scaled against the largest zone. Positions are fixed dp offsets from the
 * layout's top-left or pixel offsets from the screen width.
 */
package com.tortavia.cling.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;

public class TodayAnalysisHeart extends View 
{
	
	/**
	 * Source of the content layout; the constructor's cast throws ClassCastException if the view
	 * is created with a non-Activity context.
	 */
	Activity activity;
	
	public TodayAnalysisHeart(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		activity = (Activity) context;

		// Runs on every construction, so each new instance adds another full set of views to the
		// same layout.
		buildView();
	}
	
	/**
	 * Converts dp to whole pixels, rounding to nearest: at density 1.5, 25 dp gives 37.5 + 0.5 =
	 * 38.
	 */
	public int dpToPx(Context context, float dp) 
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	public void buildView() 
	{
		// Today is the span from TimeUtils' start of day to exactly 86400 seconds later, all in
		// epoch seconds.
		long currTime = System.currentTimeMillis() / 1000;
		ClingDatabase database = ClingDatabase.getInstance();
		long startOfToday = TimeUtils.getStartOfDay(currTime);
		long endOfToday = startOfToday + 24*60*60;
		// Fetched for the same day window as the zone durations below.
		int averageHeartRate = database.getAverageHeartRate(startOfToday, endOfToday);
		
		int lightHeartRateTime = 0;
		int weightControlTime = 0;
		int intensiveTrainingTime = 0;
		
		int maxValue = 0;

		// Seconds of the day's minutes whose heart rate lies in each row's titled range, 60 a
		// minute, low bound inclusive and high exclusive. The ranges overlap as the titles do.
		lightHeartRateTime = (int) database.getHeartRateDurationBetween(startOfToday, endOfToday, 75, 100);
		// maxValue ends as the largest of the three durations and never below zero; with 1800,
		// 3600 and 900 seconds it is 3600, which becomes a full bar.
		maxValue = (lightHeartRateTime>0)?lightHeartRateTime:0;
		weightControlTime = (int) database.getHeartRateDurationBetween(startOfToday, endOfToday, 90, 125);
		maxValue = (weightControlTime>maxValue)?weightControlTime:maxValue;
		intensiveTrainingTime = (int) database.getHeartRateDurationBetween(startOfToday, endOfToday, 110, 150);
		maxValue = (intensiveTrainingTime>maxValue)?intensiveTrainingTime:maxValue;
		
		// Screen width in pixels, not the parent's width; right-hand margins and full-width bars
		// are measured from it.
		int width = ClingCommonUtil.getDisplayMetrics().widthPixels;

		/**
		 *  Title
		 */
		RelativeLayout contentLayout = (RelativeLayout) activity.findViewById(R.id.today_analysis_content_layout);
		
		// The title row is 44 dp tall, matching the divider's 44 dp top margin so the line sits
		// just under it.
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(getContext(), 44));
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(dpToPx(getContext(), 25), dpToPx(getContext(), 25));
		// Offsets the icon to half the screen minus 60 dp so icon and label sit near the middle;
		// at 1080 px and density 3 that is 540 - 180 = 360 px.
		iconLayoutParams.setMarginStart((width/2) - dpToPx(getContext(), 60));
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout titleLayout = new LinearLayout(this.getContext());
		ImageView iconView = new ImageView(this.getContext());
		iconView.setImageResource(R.drawable.today_analy_icon_heart_2x);
		titleLayout.addView(iconView, iconLayoutParams);
		
		
		TextView label = new TextView(this.getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(dpToPx(getContext(), 100), dpToPx(getContext(), 25));
		textLayoutParams.leftMargin = dpToPx(getContext(), 20);
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		label.setText(this.getContext().getString(R.string.Text_today_analysis_title_Heart));
		label.setTextColor(Color.BLACK);
		label.setTextSize(15.0f);
		label.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.addView(label, textLayoutParams);
		
		contentLayout.addView(titleLayout, titleLayoutParams);
		
		// The divider is the screen width less 20 dp with a 10 dp left margin, so it leaves 10 dp
		// on each side.
		RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams((width-dpToPx(getContext(), 20)), dpToPx(getContext(), 1));
		lineLayoutParams.leftMargin = dpToPx(getContext(), 10);
		lineLayoutParams.topMargin = dpToPx(getContext(), 44);
		ImageView line = new ImageView(this.getContext());
		line.setBackgroundColor(Color.argb(255, 204, 204, 204));
		contentLayout.addView(line, lineLayoutParams);
		
		/**
		 *  Body
		 */
		RelativeLayout.LayoutParams avgHeartRateLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 120), dpToPx(getContext(), 35));
		avgHeartRateLayoutParams.leftMargin = dpToPx(getContext(), 20);
		avgHeartRateLayoutParams.topMargin = dpToPx(getContext(), 60);
		TextView avgHeartRate = new TextView(this.getContext());
		// The average is shown as the raw integer the database returned, such as "72 (bpm)".
		avgHeartRate.setText(String.format("%d (bpm)", averageHeartRate));
		avgHeartRate.setTextColor(Color.BLACK);
		avgHeartRate.setTextSize(20.0f);
		avgHeartRate.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(avgHeartRate, avgHeartRateLayoutParams);

		// Heart state icon
		RelativeLayout.LayoutParams heartStateLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 30), dpToPx(getContext(), 30));
		// Left edge 50 dp in from the right of the screen; with the 30 dp width this leaves a 20
		// dp gap.
		heartStateLayoutParams.leftMargin = width - dpToPx(getContext(), 50);
		heartStateLayoutParams.topMargin = dpToPx(getContext(), 60);
		ImageView heartState = new ImageView(this.getContext());
		heartState.setImageResource(R.drawable.today_analysis_state_icon_2x);
		contentLayout.addView(heartState, heartStateLayoutParams);
		
		// Each zone row repeats one pattern at top offsets 120, 190 and 260 dp: a 5 dp grey marker
		// 8 dp lower to sit beside the 20 dp title, a right-aligned time text on the same line,
		// and a bar 30 dp below the title's top.
		RelativeLayout.LayoutParams lightActivityLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 5), dpToPx(getContext(), 5));
		lightActivityLayoutParams.leftMargin = dpToPx(getContext(), 20);
		lightActivityLayoutParams.topMargin = dpToPx(getContext(), 128);
		ImageView lightActivityIcon = new ImageView(this.getContext());
		lightActivityIcon.setBackgroundColor(Color.argb(255, 204, 204, 204));
		contentLayout.addView(lightActivityIcon, lightActivityLayoutParams);
		
		RelativeLayout.LayoutParams lightActivityTitleLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 200), dpToPx(getContext(), 20));
		lightActivityTitleLayoutParams.leftMargin = dpToPx(getContext(), 35);
		lightActivityTitleLayoutParams.topMargin = dpToPx(getContext(), 120);
		TextView lightActivityTitle = new TextView(this.getContext());
		// The range in this text is written out separately from the 75 and 100 passed to the query
		// above, so both must change together.
		lightActivityTitle.setText(this.getContext().getString(R.string.Text_today_analysis_Heart_LightActivity) + " (75~100 bpm)");
		lightActivityTitle.setTextColor(Color.BLACK);
		lightActivityTitle.setTextSize(10.0f);
		// View-start alignment follows the layout direction, while the gravity centres the text
		// vertically in its 20 dp box.
		lightActivityTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		lightActivityTitle.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(lightActivityTitle, lightActivityTitleLayoutParams);
		
		/* Time */
		RelativeLayout.LayoutParams lightActivityTimeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 80), dpToPx(getContext(), 20));
		// The 80 dp text box starts 100 dp from the screen's right edge, so its right-aligned text
		// ends 20 dp from that edge, in line with the end of the bar.
		lightActivityTimeLayoutParams.leftMargin = width - dpToPx(getContext(), 100);
		lightActivityTimeLayoutParams.topMargin = dpToPx(getContext(), 120);
		TextView lightActivityTime = new TextView(this.getContext());
		float lightActivtyTimeFloat = lightHeartRateTime;
		// Splits into whole hours and leftover minutes, so 5400 s gives 1 and 30. Leftover seconds
		// are dropped, and minutes are zero-padded, so 3900 s shows as 1:05.
		int lightActivtyTimeHour =  (int) Math.floor(lightActivtyTimeFloat / (60 * 60));
		int lightActivtyTimeMin = (lightHeartRateTime - lightActivtyTimeHour * 60*60) / 60;
		// Builds "h:mm (" followed by the localized hour and minute labels joined by a colon and
		// closed with a bracket.
		String lightActivityTimeString = String.format("%d:%02d (", lightActivtyTimeHour, lightActivtyTimeMin);
		lightActivityTimeString += this.getContext().getString(R.string.Text_today_analysis_Hour) + ":";
		lightActivityTimeString += this.getContext().getString(R.string.Text_today_analysis_Minuter) + ")";
		lightActivityTime.setText(lightActivityTimeString);
		lightActivityTime.setTextColor(Color.BLACK);
		lightActivityTime.setTextSize(10.0f);
		lightActivityTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		contentLayout.addView(lightActivityTime, lightActivityTimeLayoutParams);
		
		/* Bar */
		RelativeLayout.LayoutParams lightActivityBarLayoutParams = new RelativeLayout.LayoutParams((width-dpToPx(getContext(), 40)), dpToPx(getContext(), 15));
		lightActivityBarLayoutParams.leftMargin = dpToPx(getContext(), 20);
		lightActivityBarLayoutParams.topMargin = dpToPx(getContext(), 150);
		// The horizontal style is passed as the default-style attribute; max 100 makes progress a
		// percentage of maxValue.
		ProgressBar lightActivityBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		lightActivityBar.setMax(100);
		lightActivityBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_health_heart_light));
		
		int lightActivityBarProgess = 0;
		// maxValue is zero only when no zone duration is positive, and then the bar is set empty
		// instead of computing 0 / 0; otherwise the float ratio times 100 is truncated, so 1000 of
		// 3000 seconds gives 33.33, shown as 33, and the largest zone gets exactly 100.
		if ( maxValue == 0 )
			lightActivityBarProgess = 0;
		else
			lightActivityBarProgess = (int) (lightHeartRateTime * 1.0f / maxValue * 100);
		lightActivityBar .setProgress(lightActivityBarProgess);
		contentLayout.addView(lightActivityBar, lightActivityBarLayoutParams);
		
		// The weight-control row sits 70 dp below the light row and uses the same offsets and
		// sizes.
		RelativeLayout.LayoutParams weightControlIconLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 5), dpToPx(getContext(), 5));
		weightControlIconLayoutParams.leftMargin = dpToPx(getContext(), 20);
		weightControlIconLayoutParams.topMargin = dpToPx(getContext(), 198);
		ImageView weightControlIcon = new ImageView(this.getContext());
		weightControlIcon.setBackgroundColor(Color.argb(255, 204, 204, 204));
		contentLayout.addView(weightControlIcon, weightControlIconLayoutParams);
		
		RelativeLayout.LayoutParams weightControlTitleLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 200), dpToPx(getContext(), 20));
		weightControlTitleLayoutParams.leftMargin = dpToPx(getContext(), 35);
		weightControlTitleLayoutParams.topMargin = dpToPx(getContext(), 190);
		TextView weightControlTitle = new TextView(this.getContext());
		// This title range mirrors the 90 and 125 query bounds and must change with them.
		weightControlTitle.setText(this.getContext().getString(R.string.Text_today_analysis_Heart_Weightcontrol) + " (90~125 bpm)");
		weightControlTitle.setTextColor(Color.BLACK);
		weightControlTitle.setTextSize(10.0f);
		weightControlTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		weightControlTitle.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(weightControlTitle, weightControlTitleLayoutParams);
		
		/* Time */
		RelativeLayout.LayoutParams weightControlTimeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 80), dpToPx(getContext(), 20));
		weightControlTimeLayoutParams.leftMargin = width - dpToPx(getContext(), 100);
		weightControlTimeLayoutParams.topMargin = dpToPx(getContext(), 190);
		TextView weightControlTimeText = new TextView(this.getContext());
		float weightControlTimeFloat = weightControlTime;
		// Same split as the light row: 7260 seconds gives 2 hours and 1 minute, shown as 2:01.
		int weightControlTimeHour =  (int) Math.floor(weightControlTimeFloat / (60 * 60));
		int weightControlTimeMin = (weightControlTime - weightControlTimeHour * 60*60) / 60;
		String weightControlTimeString = String.format("%d:%02d (", weightControlTimeHour, weightControlTimeMin);
		weightControlTimeString += this.getContext().getString(R.string.Text_today_analysis_Hour) + ":";
		weightControlTimeString += this.getContext().getString(R.string.Text_today_analysis_Minuter) + ")";
		weightControlTimeText.setText(weightControlTimeString);
		weightControlTimeText.setTextColor(Color.BLACK);
		weightControlTimeText.setTextSize(10.0f);
		weightControlTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		contentLayout.addView(weightControlTimeText, weightControlTimeLayoutParams);
		
		/* Bar */
		RelativeLayout.LayoutParams weightControlBarLayoutParams = new RelativeLayout.LayoutParams((width-dpToPx(getContext(), 40)), dpToPx(getContext(), 15));
		weightControlBarLayoutParams.leftMargin = dpToPx(getContext(), 20);
		weightControlBarLayoutParams.topMargin = dpToPx(getContext(), 220);
		ProgressBar weightControlBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		weightControlBar.setMax(100);
		// Each bar takes its own gradient drawable; only the drawable and progress differ between
		// the three bars.
		weightControlBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_health_heart_weightcontrol));
		
		int weightControlBarProgess = 0;
		if ( maxValue == 0 )
			weightControlBarProgess = 0;
		else
			weightControlBarProgess = (int) (weightControlTime * 1.0f / maxValue * 100);
		// With weightControlTime 1800 and maxValue 3600 the progress here is 50.
		weightControlBar .setProgress(weightControlBarProgess);
		contentLayout.addView(weightControlBar, weightControlBarLayoutParams);
		
		// The intensive-training row, a further 70 dp down, repeats the same pattern.
		RelativeLayout.LayoutParams intensiveTrainingIconLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 5), dpToPx(getContext(), 5));
		intensiveTrainingIconLayoutParams.leftMargin = dpToPx(getContext(), 20);
		intensiveTrainingIconLayoutParams.topMargin = dpToPx(getContext(), 268);
		ImageView intensiveTrainingIcon = new ImageView(this.getContext());
		intensiveTrainingIcon.setBackgroundColor(Color.argb(255, 204, 204, 204));
		contentLayout.addView(intensiveTrainingIcon, intensiveTrainingIconLayoutParams);
		
		RelativeLayout.LayoutParams intensiveTrainingTitleLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 200), dpToPx(getContext(), 20));
		intensiveTrainingTitleLayoutParams.leftMargin = dpToPx(getContext(), 35);
		intensiveTrainingTitleLayoutParams.topMargin = dpToPx(getContext(), 260);
		TextView intensiveTrainingTitle = new TextView(this.getContext());
		// This title range mirrors the 110 and 150 query bounds used for intensiveTrainingTime.
		intensiveTrainingTitle.setText(this.getContext().getString(R.string.Text_today_analysis_Heart_Intensivetraining) + " (110~150 bpm)");
		intensiveTrainingTitle.setTextColor(Color.BLACK);
		intensiveTrainingTitle.setTextSize(10.0f);
		intensiveTrainingTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		intensiveTrainingTitle.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(intensiveTrainingTitle, intensiveTrainingTitleLayoutParams);
		
		/* Time */
		RelativeLayout.LayoutParams intensiveTrainingTimeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 80), dpToPx(getContext(), 20));
		intensiveTrainingTimeLayoutParams.leftMargin = width - dpToPx(getContext(), 100);
		intensiveTrainingTimeLayoutParams.topMargin = dpToPx(getContext(), 260);
		TextView intensiveTrainingTimeText = new TextView(this.getContext());
		float intensiveTrainingTimeFloat = intensiveTrainingTime;
		// Same split again; a zero duration shows 0:00.
		int intensiveTrainingTimeHour =  (int) Math.floor(intensiveTrainingTimeFloat / (60 * 60));
		int intensiveTrainingTimeMin = (intensiveTrainingTime - intensiveTrainingTimeHour * 60*60) / 60;
		String intensiveTrainingTimeString = String.format("%d:%02d (", intensiveTrainingTimeHour, intensiveTrainingTimeMin);
		intensiveTrainingTimeString += this.getContext().getString(R.string.Text_today_analysis_Hour) + ":";
		intensiveTrainingTimeString += this.getContext().getString(R.string.Text_today_analysis_Minuter) + ")";
		intensiveTrainingTimeText.setText(intensiveTrainingTimeString);
		intensiveTrainingTimeText.setTextColor(Color.BLACK);
		intensiveTrainingTimeText.setTextSize(10.0f);
		intensiveTrainingTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		contentLayout.addView(intensiveTrainingTimeText, intensiveTrainingTimeLayoutParams);
		
		/* Bar */
		RelativeLayout.LayoutParams intensiveTrainingBarLayoutParams = new RelativeLayout.LayoutParams((width-dpToPx(getContext(), 40)), dpToPx(getContext(), 15));
		intensiveTrainingBarLayoutParams.leftMargin = dpToPx(getContext(), 20);
		intensiveTrainingBarLayoutParams.topMargin = dpToPx(getContext(), 290);
		ProgressBar intensiveTrainingBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		intensiveTrainingBar.setMax(100);
		intensiveTrainingBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_health_heart_intensive));
		
		int intensiveTrainingBarProgess = 0;
		if ( maxValue == 0 )
			intensiveTrainingBarProgess = 0;
		else
			intensiveTrainingBarProgess = (int) (intensiveTrainingTime * 1.0f / maxValue * 100);
		// With intensiveTrainingTime 900 and maxValue 3600 the progress is 25.
		intensiveTrainingBar .setProgress(intensiveTrainingBarProgess);
		contentLayout.addView(intensiveTrainingBar, intensiveTrainingBarLayoutParams);
	}
}
