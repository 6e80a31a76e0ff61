/*
 * Shows one day's sleep in a header: total sleep, target, awake and restful durations, percent of
 * target in a water-rise gauge, and a sleep score drawn as stars with a text hint. Both
 * constructors hand a root view to initViews, which looks up the child views into fields and
 * attaches click listeners, so bindSleepData works only after construction has finished.
 * bindSleepData then reads the day summary, profile target, cached user age and sleep analyzer
 * results and writes them into those fields. Taps on the index section are passed on to a
 * HighLightListener that the host sets with setOnHighLightListener.
 */
package com.tortavia.cling.basictiles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingWaterRiseView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.SleepStats;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SleepCycleModel;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.SleepAnalyzer;

import java.util.ArrayList;
import java.util.Locale;

public class SportsStatusSleepHeaderView extends ClingBaseView
{
	private static final String TAG = SportsStatusSleepHeaderView.class.getSimpleName();

	private ClingWaterRiseView waterRiseView;
	private TextView percentText;

	private TextView sleepValueText;
	private TextView targetValueText;
    private TextView firstValueText;
    private TextView secondValueText;
    private TextView indexHintText;
    private RelativeLayout starContainer;
    private RelativeLayout indexLayout;
    private RelativeLayout cycleLayout;
    private HighLightListener highLightListener;
    private ImageView detailExplainIcon;


	/**
	 * Inflates the header layout and runs initViews on it before adding it as the first child.
	 */
	public SportsStatusSleepHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View rootView = layoutInflater.inflate(R.layout.view_sports_status_sleep_header, null, true);
		initViews(rootView, context, attrs);
		this.addView(rootView, 0);
	}

	/**
	 * Takes a view the caller already inflated instead of inflating the layout again.
	 */
	public SportsStatusSleepHeaderView(View view, Context context, AttributeSet attrs)
	{
		super(view, context, attrs);
		initViews(view, context, attrs);
		this.addView(view, 0);
	}
	
	/**
	 * Maps a score to a hint by bands: 0 or below gives invalid, 1 to 40 worst, 41 to 60 bad, 61
	 * to 80 good, and anything above 80 the top hint; a score of 75, for example, falls in the
	 * good band.
	 */
	private String getSleepIndexHint(int value)
	{
		String sleepHint = getResources().getString(R.string.txtv_SportChartsV2_header_SleepIndexHint_Invalid);

		if(value <= 0)
		{
			sleepHint = getResources().getString(R.string.txtv_SportChartsV2_header_SleepIndexHint_Invalid);
		}
		else if (value <= 40 && value > 0)
		{
			sleepHint = getResources().getString(R.string.txtv_SportChartsV2_header_SleepIndexHint_Worst);
		}
		else if (value <= 60 && value > 40)
		{
			sleepHint = getResources().getString(R.string.txtv_SportChartsV2_header_SleepIndexHint_Bad);
			
		}
		else if (value <= 80 && value > 60)
		{
			sleepHint = getResources().getString(R.string.txtv_SportChartsV2_header_SleepIndexHint_Good);
		}
		else
		{
			sleepHint = getResources().getString(R.string.txtv_SportChartsV2_header_SleepIndexHint_Prefect);
		}

		return sleepHint;
	}

	/**
	 * Fills the first value/20 of five stars and leaves the rest gray, so a score of 75 gives 3
	 * filled and 2 gray; counts above 5 are capped, and a score below 20 leaves every star gray.
	 * Each call adds five new image views to starContainer.
	 */
	private void setSleepIndexStar(int value)
	{
		int starCount =value/20; 
		if(starCount > 5)
			starCount = 5;
		
		for (int index = 0; index < 5; index++)
		{
            int starLength = ClingCommonUtil.dpToPx(15.0F);

			RelativeLayout.LayoutParams starLayoutParams = new RelativeLayout.LayoutParams(starLength,starLength);
			// Each star sits one star width to the right of the one before it, with a 1dp offset
			// from the left edge.
			starLayoutParams.leftMargin = starLength * index + ClingCommonUtil.dpToPx(1.0F);
			starLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		    ImageView starImage = new ImageView(context);
			starImage.setLayoutParams(starLayoutParams);
			int starId;
			starId = index < starCount ? R.drawable.social_level_star_2x : R.drawable.graystar_2x;
			starImage.setImageResource(starId);
			starContainer.addView(starImage);
		}
	}
	
	
	private void setWaterRiseView(float value)
	{
		waterRiseView.setForegroundColor(getResources().getColor(R.color.sports_stats_header_sleep_waterriese_foregroundcolor));
		// Caps the gauge at 100 and then rounds, so 134.6 becomes 100 and 87.5 becomes 88.
		float riseValue = value > 100? 100 : value;
		waterRiseView.setPercent(Math.round(riseValue));
		waterRiseView.invalidate();
	}

	/**
	 * Fills every value in the header for the day containing timestamp; minuteList is the
	 * per-minute data that the sleep analyzer uses for the cycle classification and the score.
	 */
	public void bindSleepData(long timestamp, ArrayList<MinuteData> minuteList)
	{
		long sleepTime;		
		double target;
        long awakeTime,restTime;
        float percent;
        int index;
        DaySummary daySummary;
        ArrayList<SleepCycleModel> sleepCycleModels;
        UserProfile2 userInfo;
        int age = 0;
         daySummary = ClingCommonUtil.getDaySummary(timestamp);
         // A missing day summary shows as zero total sleep.
         sleepTime = (daySummary != null) ? (long)daySummary.sleepTotal : 0;
         SpannableStringBuilder spannableStringBuilder = ClingCommonUtil.buildGrayDaysSpannableDefault(sleepTime);
         sleepValueText.setText(spannableStringBuilder);
         
         target = ClingCommonUtil.getProfileValue(2, timestamp);
         String hoursString = TimeUtils.formatHourMinuteCn((long)target);        
         spannableStringBuilder = ClingCommonUtil.buildHighlightedText(hoursString, 9, ClingCommonUtil.getChartColorLight(2));
         targetValueText.setText(spannableStringBuilder);

         userInfo = AppState.getInstance().getCachedUserInfo();
         // Age stays 0 when no user info is cached, and that 0 is what the cycle classifier
         // receives.
         if(userInfo != null)
        	 age = userInfo.age;         
         sleepCycleModels = SleepAnalyzer.classifySleepStateWithMinutes(SleepAnalyzer.getClassifiedSleepState(minuteList), age, minuteList);

         awakeTime = SleepStats.getAwakeDuration(timestamp);
         restTime = SleepStats.getSleepWithoutAwake(timestamp);
         spannableStringBuilder = ClingCommonUtil.buildGrayDaysSpannableDefault(awakeTime);
         firstValueText.setText(spannableStringBuilder);
         spannableStringBuilder = ClingCommonUtil.buildGrayDaysSpannableDefault(restTime);
         secondValueText.setText(spannableStringBuilder);

         
         // Percent of target; for example, 420 against a target of 480 gives 87.5. The text shows
         // the truncated, capped integer (87), while the gauge gets the float and rounds it (88).
         percent = target > 0 ? (float) (sleepTime * 100 / target) : 0;
         if(target > 0)
         { 
        	 index = (int)percent;
        	 index = index > 100 ? 100 : index;        	
        	 percentText.setText(String.format(Locale.US,"%d%%", index));
         }
         else
        	 percentText.setText(String.format(Locale.US, "0%%"));
         setWaterRiseView(percent);
         
         //set star and hint
         index = SleepAnalyzer.calculateSleepScore(minuteList, sleepCycleModels, userInfo);
         setSleepIndexStar(index);
         indexHintText.setText(getSleepIndexHint(index));

	}

	protected void initViews(View view, Context context, AttributeSet attrs)
	{
		// context and attributes are base-class fields; context is used later to create star
		// images and to start the browser activity.
		this.context = context;
		this.attributes = attrs;

		LogUtil.trace(TAG);

		waterRiseView = (ClingWaterRiseView) view.findViewById(R.id.WaterRiseView_MainInterface_Sports_Stats_sleep_Percent);
		percentText = (TextView) view.findViewById(R.id.Text_MainInterface_Sports_Stats_sleep_Percent);

		sleepValueText = (TextView) view.findViewById(R.id.Text_MainInterface_Sports_Stats_sleep_value_0);
		targetValueText = (TextView) view.findViewById(R.id.Text_Sports_Stats_sleep_Target_Value);
        firstValueText = (TextView) view.findViewById(R.id.Text_MainInterface_Sports_Stats_sleep_value_1);
        secondValueText = (TextView) view.findViewById(R.id.Text_MainInterface_Sports_Stats_sleep_value_2);
        indexHintText = (TextView) view.findViewById(R.id.txtv_Sports_Stats_sleep_Index_hintTitle);
        starContainer = (RelativeLayout) view.findViewById(R.id.raly_Sports_Stats_sleep_Index_star);
        indexLayout = (RelativeLayout) view.findViewById(R.id.Rlay_Sports_Stats_sleep_Index);
        indexLayout.setOnClickListener(indexClickListener);

        detailExplainIcon = (ImageView) view.findViewById(R.id.imgv_Sports_Stats_sleep_detailexplain);
        // For these two package checks the icon is hidden, but its click listener is still
        // attached.
        if(ClingCommonUtil.isPackageEtehealth()||ClingCommonUtil.isPackageMain())
            detailExplainIcon.setVisibility(View.GONE);
        detailExplainIcon.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                String url = null;
                String lang = getResources().getConfiguration().locale.getLanguage();
                // The page language is chosen by whether the locale's language code ends with
                // "zh"; the page then opens through an ACTION_VIEW intent.
                if( lang.endsWith("zh"))
                    url = "http://m.blog.example/home/sleepblog?lang=zh-cn";
                else
                    url = "http://m.blog.example/home/sleepblog?lang=en-us";
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(url));
                context.startActivity(viewIntent);
            }
        });

	}
    /**
     * Passes taps to highLightListener: the index layout reports true and the cycle layout false.
     * Other views, or a null listener, do nothing.
     */
    private  OnClickListener indexClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
        	
            if( highLightListener != null)
            {
                if( view == indexLayout)
                    highLightListener.onHighLightChanged( view, true);
                else if( view == cycleLayout)
                    highLightListener.onHighLightChanged( view, false);
                else
                    return;
            }
        }
    };

    /**
     * Callback that tells the host which header section was tapped.
     */
    public interface HighLightListener
    {
        void onHighLightChanged( View viewHighLight, boolean isIndex);
    }

    /**
     * Both hint images are looked up under parent, so parent must contain both ids; both images
     * get the same visibility from the flag.
     */
    public void showHighLightHint( View parent, boolean bhighlightIndex)
    {
        ImageView cycleHint = (ImageView) parent.findViewById( R.id.imgv_sports_stats_header_sleepCycle_hint);
        ImageView indexHint = (ImageView) parent.findViewById( R.id.imgv_Sports_Stats_sleep_Index_hint);
        cycleHint.setVisibility( bhighlightIndex ? View.VISIBLE : View.GONE);
        indexHint.setVisibility( bhighlightIndex ? View.VISIBLE : View.GONE);
    }

    public void setOnHighLightListener( HighLightListener listener)
    {
        highLightListener = listener;
    }

}
