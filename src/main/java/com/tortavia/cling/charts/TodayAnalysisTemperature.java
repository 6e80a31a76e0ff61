/*
 * Builds today's body temperature card from the clock and the database, and adds no drawing of its
 * own. buildLayout reads the average skin temperature for the current day and the time spent in
 * three temperature bands. It then adds a title row, a divider, the average, and one row per band
 * (dot, label, duration, bar) to a RelativeLayout that already exists in the host activity.
 * Everything runs from the constructors, so that layout must be inflated before this view is
 * created. Each new instance appends another full set of views to it.
 */
package com.tortavia.cling.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;

/**
 * Work is done as a side effect on the activity's layout rather than in onDraw, so placing this
 * view anywhere only triggers the population.
 */
public class TodayAnalysisTemperature extends View{

    /**
     * Kept only to look up the target RelativeLayout by id in buildLayout.
     */
    Activity activity;

    /**
     * The cast throws ClassCastException when given a non-Activity context such as the application
     * context. buildLayout runs immediately, so the activity's content view must already contain
     * today_analysis_content_layout.
     */
    public TodayAnalysisTemperature(Context context) {
        super(context);
        this.activity = (Activity)context;
        buildLayout();
    }

    /**
     * Used when the view is inflated from XML. Its behaviour matches the one-argument constructor,
     * including the Activity cast and the immediate buildLayout call.
     */
    public TodayAnalysisTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity)context;
        buildLayout();
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 25
     * dp at density 1.5 gives 37.5 + 0.5 = 38.0, so the result is 38.
     */
    public int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Queries the database synchronously on the calling thread, then places every child with
     * absolute dp margins. Screen-edge offsets are taken from the full display width in pixels,
     * not from the parent's measured width.
     */
    public void buildLayout(){
        DisplayMetrics metrics = ClingCommonUtil.getDisplayMetrics();
        int width = metrics.widthPixels;

        // The timestamps passed to the database are in seconds, so milliseconds are divided down
        // first.
        long time = System.currentTimeMillis()/1000;
        ClingDatabase clingDatabase = ClingDatabase.getInstance();
        long startTime = TimeUtils.getDayBeginTime(time);
        // The window is the 86400 seconds (24 hours) that follow the day start returned by
        // TimeUtils.
        long endTime = startTime+86400;
        double ave = clingDatabase.getAverageSkinTemp(startTime,endTime);
        int typical, cold, hot, num;
        // Each counted sample is multiplied by 60 and treated as a minute. The three band totals
        // are therefore seconds, and the hour/minute formatting below divides them by 3600 and 60.
        typical = clingDatabase.countSkinTempRange(startTime,endTime, 30, 35)*60;
        // num ends up as the largest of the three totals, never below 0. It is the common scale
        // for all three bars.
        if(typical > 0)num = typical;
        else num = 0;
        cold = clingDatabase.countSkinTempRange(startTime,endTime, 25, 30)*60;
        if(cold > num)num = cold;
        hot = clingDatabase.countSkinTempRange(startTime,endTime, 35, 40)*60;
        if(hot > num)num = hot;

        // findViewById returns null when the id is not in the activity's current content view. The
        // first addView below would then throw NullPointerException.
        RelativeLayout relativeLayout =(RelativeLayout)activity.findViewById(R.id.today_analysis_content_layout);

        //标题图标
        LinearLayout titleLinearLayout = new LinearLayout(getContext());
        // The title row is 44 dp tall, matching the divider's 44 dp top margin so the divider sits
        // directly under it.
        LinearLayout.LayoutParams titleImageLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(getContext(),44));
        LinearLayout.LayoutParams titleImageParam = new LinearLayout.LayoutParams(dpToPx(getContext(),25), dpToPx(getContext(),25));
        // The start margin is half the screen width minus 60 dp. This places the icon-plus-text
        // group roughly around the horizontal centre.
        titleImageParam.setMarginStart(width/2-dpToPx(getContext(),60));
        titleImageParam.gravity = Gravity.CENTER_VERTICAL;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.today_analy_icon_temptrue_2x);
        titleLinearLayout.addView(imageView, titleImageParam);

        //标题文字：体温
        LinearLayout.LayoutParams titleTextLayoutParam = new LinearLayout.LayoutParams(dpToPx(getContext(),100), dpToPx(getContext(),25));
        titleTextLayoutParam.leftMargin = dpToPx(getContext(),20);
        titleTextLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        TextView titleText = new TextView(getContext());
        titleText.setText(getContext().getString(R.string.Text_today_analysis_title_Temperature));
        titleText.setTextColor(android.graphics.Color.BLACK);
        titleText.setTextSize(15);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleLinearLayout.addView(titleText, titleTextLayoutParam);

        relativeLayout.addView(titleLinearLayout, titleImageLayoutParam);

        //分割线
        RelativeLayout.LayoutParams lineLinearLayoutParam = new RelativeLayout.LayoutParams(width-dpToPx(getContext(), 20), dpToPx(getContext(), 1));
        // The divider is full width minus 20 dp with a 10 dp left margin, leaving 10 dp on each
        // side.
        lineLinearLayoutParam.leftMargin = dpToPx(getContext(),10);
        lineLinearLayoutParam.topMargin = dpToPx(getContext(),44);

        ImageView divider = new ImageView(getContext());
        divider.setBackgroundColor(Color.argb(255,204,204,204));
        relativeLayout.addView(divider, lineLinearLayoutParam);

        //平均体温 值
        RelativeLayout.LayoutParams aveTextLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 120), dpToPx(getContext(), 35));
        aveTextLayoutParam.leftMargin = dpToPx(getContext(),20);
        aveTextLayoutParam.topMargin = dpToPx(getContext(),60);
        TextView avaText = new TextView(getContext());
        // String.format without a Locale uses the default locale, so the decimal separator may be
        // a comma. One decimal is kept, so 36.47 shows as "36.5 ˚c".
        avaText.setText(String.format("%.1f ˚c",ave));
        avaText.setTextColor(Color.BLACK);
        avaText.setTextSize(20);
        avaText.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.addView(avaText, aveTextLayoutParam);

        //体温状态
        RelativeLayout.LayoutParams stateImageLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(),30), dpToPx(getContext(), 30));
        // The 30 dp icon at width minus 50 dp ends 20 dp from the right screen edge.
        stateImageLayoutParam.leftMargin = width - dpToPx(getContext(), 50);
        stateImageLayoutParam.topMargin = dpToPx(getContext(),60);
        ImageView stateImageView = new ImageView(getContext());
        stateImageView.setImageResource(R.drawable.today_analysis_state_icon_2x);
        relativeLayout.addView(stateImageView, stateImageLayoutParam);

        //正常体温
        RelativeLayout.LayoutParams normalDotLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(),5), dpToPx(getContext(), 5));
        normalDotLayoutParam.leftMargin = dpToPx(getContext(), 20);
        // The 5 dp dot sits 8 dp below the 20 dp label's top (120 dp), roughly centring it on the
        // label's line.
        normalDotLayoutParam.topMargin = dpToPx(getContext(), 128);
        ImageView normalDot = new ImageView(getContext());
        normalDot.setBackgroundColor(Color.argb(255,204,204,204));
        relativeLayout.addView(normalDot, normalDotLayoutParam);

        RelativeLayout.LayoutParams normalTextLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 200), dpToPx(getContext(), 20));
        normalTextLayoutParam.leftMargin = dpToPx(getContext(), 35);
        normalTextLayoutParam.topMargin = dpToPx(getContext(), 120);
        TextView normalText = new TextView(getContext());
        normalText.setText(getContext().getString(R.string.Text_today_analysis_Temp_Normal)+" (30˚c ~ 35˚c)");
        normalText.setTextColor(Color.BLACK);
        normalText.setTextSize(10);
        normalText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        normalText.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.addView(normalText, normalTextLayoutParam);

        RelativeLayout.LayoutParams normalTimeLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 80), dpToPx(getContext(), 20));
        // The 80 dp duration column starts at width minus 100 dp, so its right-aligned text ends
        // 20 dp from the right edge.
        normalTimeLayoutParam.leftMargin = width - dpToPx(getContext(),100);
        normalTimeLayoutParam.topMargin = dpToPx(getContext(), 120);
        TextView normalTimeText = new TextView(getContext());
        int hours, min;
        // 5400 s gives hours = 1 and min = 30, shown as "1:30". Minutes are zero-padded, so
        // 3900 s shows as "1:05". Seconds left over after whole minutes are dropped.
        hours = (int)Math.floor((float)typical/3600);
        min = (typical-hours*3600)/60;
        // The duration is followed by a localized "(hour:minute)" legend built from two string
        // resources.
        normalTimeText.setText(String.format("%d:%02d (",hours,min)+ getContext().getString(R.string.Text_today_analysis_Hour)+":"+getContext().getString(R.string.Text_today_analysis_Minuter)+")");
        normalTimeText.setTextColor(Color.BLACK);
        normalTimeText.setTextSize(10);
        normalTimeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        relativeLayout.addView(normalTimeText,normalTimeLayoutParam);

        // Bars are width minus 40 dp with a 20 dp left margin, leaving 20 dp on the right. Each
        // bar sits 30 dp below its row's label.
        RelativeLayout.LayoutParams normalProgressLayoutParam = new RelativeLayout.LayoutParams(width-dpToPx(getContext(),40), dpToPx(getContext(), 15));
        normalProgressLayoutParam.leftMargin = dpToPx(getContext(), 20);
        normalProgressLayoutParam.topMargin = dpToPx(getContext(), 150);
        ProgressBar normalProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        normalProgress.setMax(100);
        normalProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.gradient_health_temp_normal));
        // Bars are relative to the largest band, not to the whole day, so the biggest band always
        // fills its bar. For example, typical 7200, cold 2400 and hot 0 give num 7200 and progress
        // 100, 33 (33.33 truncated) and 0. The num == 0 check avoids dividing by zero when no
        // samples fall in any band.
        if(num == 0)normalProgress.setProgress(0);
        else normalProgress.setProgress((int)((float)typical * 1.0f/num*100));
        relativeLayout.addView(normalProgress, normalProgressLayoutParam);

        //偏冷
        RelativeLayout.LayoutParams coldDotLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(),5), dpToPx(getContext(), 5));
        coldDotLayoutParam.leftMargin = dpToPx(getContext(), 20);
        // The cold row repeats the normal row's layout shifted down 70 dp: dot at 198, label and
        // duration at 190, bar at 220.
        coldDotLayoutParam.topMargin = dpToPx(getContext(), 198);
        ImageView coldDot = new ImageView(getContext());
        coldDot.setBackgroundColor(Color.argb(255,204,204,204));
        relativeLayout.addView(coldDot, coldDotLayoutParam);

        RelativeLayout.LayoutParams coldTextLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 200), dpToPx(getContext(), 20));
        coldTextLayoutParam.leftMargin = dpToPx(getContext(), 35);
        coldTextLayoutParam.topMargin = dpToPx(getContext(), 190);
        TextView coldText = new TextView(getContext());
        coldText.setText(getContext().getString(R.string.Text_today_analysis_Temp_Cold)+" (<30˚c)");
        coldText.setTextColor(Color.BLACK);
        coldText.setTextSize(10);
        coldText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        coldText.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.addView(coldText, coldTextLayoutParam);

        RelativeLayout.LayoutParams coldTimeLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 80), dpToPx(getContext(), 20));
        coldTimeLayoutParam.leftMargin = width - dpToPx(getContext(),100);
        coldTimeLayoutParam.topMargin = dpToPx(getContext(), 190);
        TextView coldTimeText = new TextView(getContext());
        // Reuses hours and min from the normal row. Both are fully recomputed from cold, so no
        // value carries over.
        hours = (int)Math.floor((float)cold/3600);
        min = (cold-hours*3600)/60;
        coldTimeText.setText(String.format("%d:%02d (",hours,min)+ getContext().getString(R.string.Text_today_analysis_Hour)+":"+getContext().getString(R.string.Text_today_analysis_Minuter)+")");
        coldTimeText.setTextColor(Color.BLACK);
        coldTimeText.setTextSize(10);
        coldTimeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        relativeLayout.addView(coldTimeText,coldTimeLayoutParam);

        RelativeLayout.LayoutParams coldProgressLayoutParam = new RelativeLayout.LayoutParams(width-dpToPx(getContext(),40), dpToPx(getContext(), 15));
        coldProgressLayoutParam.leftMargin = dpToPx(getContext(), 20);
        coldProgressLayoutParam.topMargin = dpToPx(getContext(), 220);
        ProgressBar coldProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        coldProgress.setMax(100);
        coldProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.gradient_health_temp_cold));
        if(num == 0)coldProgress.setProgress(0);
        else coldProgress.setProgress((int)((float)cold * 1.0f/num*100));
        relativeLayout.addView(coldProgress, coldProgressLayoutParam);

        //偏热
        RelativeLayout.LayoutParams hotDotLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(),5), dpToPx(getContext(), 5));
        hotDotLayoutParam.leftMargin = dpToPx(getContext(), 20);
        // The hot row is shifted another 70 dp down: dot at 268, label and duration at 260, bar at
        // 290.
        hotDotLayoutParam.topMargin = dpToPx(getContext(), 268);
        ImageView hotDot = new ImageView(getContext());
        hotDot.setBackgroundColor(Color.argb(255,204,204,204));
        relativeLayout.addView(hotDot, hotDotLayoutParam);

        RelativeLayout.LayoutParams hotTextLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 200), dpToPx(getContext(), 20));
        hotTextLayoutParam.leftMargin = dpToPx(getContext(), 35);
        hotTextLayoutParam.topMargin = dpToPx(getContext(), 260);
        TextView hotText = new TextView(getContext());
        hotText.setText(getContext().getString(R.string.Text_today_analysis_Temp_Hot)+" (>35˚c)");
        hotText.setTextColor(Color.BLACK);
        hotText.setTextSize(10);
        hotText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        hotText.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.addView(hotText, hotTextLayoutParam);

        RelativeLayout.LayoutParams hotTimeLayoutParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 80), dpToPx(getContext(), 20));
        hotTimeLayoutParam.leftMargin = width - dpToPx(getContext(),100);
        hotTimeLayoutParam.topMargin = dpToPx(getContext(), 260);
        TextView hotTimeText = new TextView(getContext());
        // The same seconds-to-hours/minutes split is applied to hot. Seconds left over after whole
        // minutes are dropped.
        hours = (int)Math.floor((float)hot/3600);
        min = (hot-hours*3600)/60;
        hotTimeText.setText(String.format("%d:%02d (",hours,min)+ getContext().getString(R.string.Text_today_analysis_Hour)+":"+getContext().getString(R.string.Text_today_analysis_Minuter)+")");
        hotTimeText.setTextColor(Color.BLACK);
        hotTimeText.setTextSize(10);
        hotTimeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        relativeLayout.addView(hotTimeText,hotTimeLayoutParam);

        RelativeLayout.LayoutParams hotProgressLayoutParam = new RelativeLayout.LayoutParams(width-dpToPx(getContext(),40), dpToPx(getContext(), 15));
        hotProgressLayoutParam.leftMargin = dpToPx(getContext(), 20);
        hotProgressLayoutParam.topMargin = dpToPx(getContext(), 290);
        ProgressBar hotProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        hotProgress.setMax(100);
        hotProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.gradient_health_temp_hot));
        if(num == 0)hotProgress.setProgress(0);
        else hotProgress.setProgress((int)((float)hot * 1.0f/num*100));
        relativeLayout.addView(hotProgress, hotProgressLayoutParam);
    }
}
