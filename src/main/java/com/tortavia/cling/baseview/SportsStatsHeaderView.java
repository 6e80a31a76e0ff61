/*
 * Fills a one-day health statistics header: a ring image, a headline value, an optional target row
 * with a rising-water fill, and up to four title/value rows, all chosen by the public statsType
 * and timeStamp fields. Callers set those two fields and then call refreshStats. refreshStats sets
 * margins and visibility for the type, then takes one of three paths: water-rise progress for
 * types 2 to 5, a reduced layout for type 13, or a formatted headline for every other type. Each
 * row's text comes from a getTitleN, getValueN and getValueNString trio. Those read the day
 * summary or database queries and render through formatValue, which uses the current type's units.
 * The exchange button toggles tempType, rewrites the headline and reports the new value to the
 * registered listener.
 */
package com.tortavia.cling.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.basictiles.SportChartsV2Activity;
import com.tortavia.cling.basictiles.SportsStatisticsActivity;
import com.tortavia.cling.basictiles.WeightChartActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Header view shared by the statistics screens. One instance shows one statsType at a time, and
 * every value is recomputed from storage on each refresh rather than cached in fields.
 */
public class SportsStatsHeaderView extends ClingBaseView
{
    /**
     * Callback for the temperature toggle. It receives the new tempType, 0 or 1, after the
     * headline has already been rewritten.
     */
    public static interface TempTypeExchangeListener
    {
        public void onTempTypeExchanged(int nTempType);
    }
    /**
     * Tag for the trace and debug lines written while the view is set up and while the percentage
     * is computed.
     */
    private String logTag = SportsStatsHeaderView.class.getSimpleName();

    /**
     * Headline inside the ring. The water-rise path writes a whole percent here, and the other
     * path writes formatValue of getPercentage, with a different size and colour per type.
     */
    private TextView percentText;
    /**
     * Label above the headline. refreshStats shows it only for skin temperature with geo tracking
     * on, and the exchange click swaps its text between the two temperature names.
     */
    private TextView percentTitle;
    /**
     * refreshStats shows this secondary pair only for type 1 with tracking, and only when hosted
     * by SportsStatisticsActivity. subValue then holds the wrist temperature.
     */
    private TextView subTitle;
    private TextView subValue;
    /**
     * refreshStats makes this toggle visible only for type 1 with tracking inside
     * SportChartsV2Activity, so its click handler assumes temperature formatting.
     */
    private TextView exchangeButton;

    /**
     * Target row. refreshStats shows it for types that have a water-rise colour, which are 2 to 5,
     * and hides its texts on the other path.
     */
    private TextView targetValue;
    private TextView targetTitle;
    private View targetLayout;

    /**
     * Row n is filled from getTitleN and getValueNString. Rows 2 and 3 are hidden for types 13, 15
     * and 16, and row 3 is made visible only for heart rate.
     */
    private TextView titleView0;
    private TextView valueView0;
    private TextView titleView1;
    private TextView valueView1;
    private TextView titleView2;
    private TextView valueView2;
    private TextView titleView3;
    private TextView valueView3;
    /**
     * Shows getTypeName on the non-water-rise path, coloured with the chart target colour for the
     * type. The water-rise path hides it.
     */
    private TextView hintLabel;
    private ImageView ringImage;
    /**
     * Progress fill behind the headline. updateWaterRise sets its colour and a percent clamped to
     * 100.
     */
    private ClingWaterRiseView waterRiseView;
    /**
     * Row containers whose top margins refreshStats changes per type. lineLayout2 is only ever set
     * to GONE here, never back to VISIBLE.
     */
    private View lineLayout0;
    private View lineLayout1;
    private View lineLayout2;
    private View lineLayout3;
    private View separatorView;
    /**
     * refreshStats hides this button at the start of each call and shows it again only for weight
     * (type 16).
     */
    private Button trendButton;

    /**
     * Profile read once in initViews. Only its age and resting heart rate are used, to build
     * heartRateZones.
     */
    private UserProfile2 userProfile;
    static double cachedTotal;
    // 0 heart rate, 1 skin temperature, 2 sleep, 3 steps, 4 calories, 5 distance,
    // 13 connection info, 15 blood pressure, 16 weight
    public int statsType;
    /**
     * Day key passed to ClingCommonUtil.getDaySummary and the database queries. It must be set
     * before refreshStats, because nothing here assigns it.
     */
    public long timeStamp;
    /**
     * 0 or 1, toggled by the exchange click and starting at 0. setnTempType changes it without
     * touching the UI, so the next click flips from whatever value was set.
     */
    private int tempType = 0;
    /**
     * Null until setOnTempTypeExchangeListener is called, yet the exchange click calls it
     * unconditionally. Register it before the button can be shown.
     */
    private TempTypeExchangeListener tempTypeListener;

    /**
     * Five heart-rate boundaries. Rows 0 to 3 use the adjacent pairs [0,1], [1,2], [2,3] and [3,4]
     * for both the title range and the duration query, so the array from getHrZoneMetrics needs at
     * least five entries.
     */
    private int[] heartRateZones = new int[5];


    /**
     * Inflates the layout with no parent, so the returned view is the layout's own root. It wires
     * the child views before adding that root at index 0 of this view.
     */
    public SportsStatsHeaderView(final Context context, final AttributeSet attributes)
    {
        super(context, attributes);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the attachToRoot flag has no effect. The inflated tree is attached only
        // by the addView call below.
        final View view = inflater.inflate(R.layout.view_sports_stats_header, null, true);
        this.initViews(view, context, attributes);
        this.addView(view, 0);
    }

    /**
     * Stores the context and attributes, defaults the type to sleep, computes heart-rate zones
     * from the cached profile, looks up every child view, and installs the temperature toggle. The
     * cached user profile must be non-null here, or the zone computation fails.
     */
    protected void initViews(final View view, final Context context, final AttributeSet attributes)
    {
        this.context = context;
        this.attributes = attributes;
        // Default to sleep (2), so a refreshStats call made before a caller picks a type renders
        // the sleep layout.
        this.statsType = 2;

        LogUtil.trace(this.logTag);

        final AppState appState = AppState.getInstance();
        this.userProfile = appState.getCachedUserInfo();

        // Zones are computed once per view, so later changes to the profile's age or resting heart
        // rate do not reach an existing header.
        this.heartRateZones = ClingCommonUtil.getHrZoneMetrics(this.userProfile.age,
                this.userProfile.restingHeartRate);

        LogUtil.debug(this.logTag, "setViewFromLayout entered");

        this.exchangeButton = (TextView)view.findViewById(R.id.Txtv_MainInterface_Sports_Stats_ExchangeBtn);
        this.percentText = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_Percent);
        this.percentTitle = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_PercentTitle);
        this.subTitle = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_SubTitle);
        this.subValue = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_SubValue);

        this.targetValue = (TextView)view.findViewById(R.id.Text_Sports_Stats_Target_Value);
        this.targetTitle = (TextView)view.findViewById(R.id.Text_Sports_Stats_Target_Title);

        this.titleView0 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_Title_0);
        this.valueView0 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_value_0);

        this.titleView1 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_Title_1);
        this.valueView1 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_value_1);

        this.titleView2 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_Title_2);
        this.valueView2 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_value_2);

        this.titleView3 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_Title_3);
        this.valueView3 = (TextView)view.findViewById(R.id.Text_MainInterface_Sports_Stats_value_3);

        this.hintLabel = (TextView)view.findViewById(R.id.Text_Sports_Stats_Hint_Lable);

        this.ringImage = (ImageView)view.findViewById(R.id.Image_MainInterface_Sports_Stats_Ring);
        this.waterRiseView = (ClingWaterRiseView)view.findViewById(R.id.WaterRiseView_MainInterface_Sports_Stats_Percent);
        this.targetLayout = view.findViewById(R.id.Layout_Sports_Stats_Target);

        this.lineLayout0 = view.findViewById(R.id.Layout_MainInterface_Sports_Stats_line_0);
        this.lineLayout1 = view.findViewById(R.id.Layout_MainInterface_Sports_Stats_line_1);
        this.lineLayout2 = view.findViewById(R.id.Layout_MainInterface_Sports_Stats_line_2);
        this.lineLayout3 = view.findViewById(R.id.Layout_MainInterface_Sports_Stats_line_3);
        this.separatorView = view.findViewById(R.id.Text_MainInterface_Sports_Stats_Sep_1);
        this.trendButton = (Button)view.findViewById(R.id.btn_weight_trend);

        // Both temperatures are read fresh from the day summary on each click and formatted
        // through formatValue. That gives one decimal and the Celsius unit only while statsType is
        // 1.
        this.exchangeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final double wristTemperature = getCurrentDayTotal().wristTemperature;
                final   SpannableStringBuilder wystvalue = ClingCommonUtil
                        .buildHighlightedText(SportsStatsHeaderView.this.formatValue(wristTemperature),
                                9, Color.GRAY);

                final double skinTemperature = getCurrentDayTotal().skinTemperature;
                final SpannableStringBuilder skvalue = ClingCommonUtil
                        .buildHighlightedText(SportsStatsHeaderView.this.formatValue(skinTemperature),
                                9, Color.GRAY);

                // From state 0 the headline gets the wrist reading and the button and title texts
                // change. From state 1 the skin reading is shown and the texts swap back.
                if (tempType == 0)
                {
                    tempType = 1; //当前为手温，点击后切换为显示体温

                    exchangeButton.setText("Wrist");
                    percentTitle.setText("Body");
                    percentText.setText(wystvalue);
                }
                else
                {
                    tempType = 0;//当前为体温，点击后切换为显示手温

                    exchangeButton.setText("Body");
                    percentTitle.setText("Wrist");
                    percentText.setText(skvalue);
                }

                // Fires after the UI change with the new state. Because it is called without a
                // check, a click before a listener is set throws.
                tempTypeListener.onTempTypeExchanged(tempType);
            }
        });

    }

    /**
     * Single-segment text for row titles of types other than 13, 15 and 16. It passes one font
     * colour and no second segment.
     */
    private SpannableStringBuilder buildStyledText(final String prefix)
    {
        final int[] colors = new int[]{context.getResources().getColor(R.color.tortavia_font_black)};
        final SpannableStringBuilder builder = ClingCommonUtil
                .buildLinesSpannable(prefix, null, colors);
        return builder;
    }

    /**
     * Two-segment text for the titles of types 13, 15 and 16. Each array holds one entry per
     * segment: the newline segment at 14 with style flag false, and the title at 36 with style
     * flag true.
     */
    private SpannableStringBuilder buildTwoLineText(final String text)
    {

        final String secondLine = text;
        final String line = "\n";
        final int[] sizes = new int[]{14, 36};
        final int[] colors = new int[]{context.getResources().getColor(R.color.tortavia_font_black),
                context.getResources().getColor(R.color.black)};
        final boolean[] styles = new boolean[]{false, true};
        final int[] alignments = new int[]{-1, 14};
        return ClingCommonUtil
                .buildColoredSegments(line, secondLine, sizes, colors, styles, alignments);
    }

    /**
     * Not cached. Every getter calls this again, and the getValueN and getPercentage methods
     * return 0 when it yields null.
     */
    private DaySummary getCurrentDayTotal()
    {
        return ClingCommonUtil.getDaySummary(this.timeStamp);
    }

    /**
     * Ring drawable per statsType, or 0 for an unlisted type. refreshStats then skips
     * setImageResource and leaves whatever image the ring already shows.
     */
    static int getRingImgResId(int statsType)
    {
        int resId = 0;

        switch (statsType)
        {
            case 0:
                resId = R.drawable.percent_red_ring_2x;
                break;
            case 1:
                resId = R.drawable.percent_blue2_ring_2x;
                break;
            case 2:
                resId = R.drawable.percent_purple_ring_2x;
                break;
            case 3:
                resId = R.drawable.percent_green_ring_2x;
                break;
            case 4:
                resId = R.drawable.percent_yellow_ring_2x;
                break;
            case 5:
                resId = R.drawable.percent_pink_ring_2x;
                break;
            case 13:
                resId = R.drawable.clingtrink_logonew_3x;
                break;
            case 15:
                resId = R.drawable.percent_fuchsia_ring_3x;
                break;
            case 16:
                resId = R.drawable.weight_statistics_head_circle;
                break;
        }

        return resId;
    }

    private int getCircleImgResId()
    {
        int resId = 0;

        switch (this.statsType)
        {
            case 2:
                resId = R.drawable.percent_purple_2x;
                break;
            case 3:
                resId = R.drawable.percent_green_2x;
                break;
            case 4:
                resId = R.drawable.percent_yellow_2x;
                break;
            case 5:
                resId = R.drawable.percent_pink_2x;
                break;

        }

        return resId;
    }

    /**
     * Colour resource for the water fill, nonzero only for sleep, steps, calories and distance (2
     * to 5). refreshStats uses a nonzero result to choose the target-and-fill path.
     */
    private int getWaterRiseViewForegroundColor()
    {
        int resId = 0;

        // health related , No water rise
        switch (this.statsType)
        {
            case 2:
                resId = R.color.sports_stats_header_sleep_waterriese_foregroundcolor;
                break;
            case 3:
                resId = R.color.sports_stats_header_step_waterriese_foregroundcolor;
                break;
            case 4:
                resId = R.color.sports_stats_header_cal_waterriese_foregroundcolor;
                break;
            case 5:
                resId = R.color.sports_stats_header_dis_waterriese_foregroundcolor;
                break;
        }

        return resId;
    }

    /**
     * Hint label text for heart rate, skin temperature, blood pressure and weight. Any other type
     * gets an empty string.
     */
    private String getTypeName(final int type)
    {
        String reval = "";
        switch (type)
        {
            case 0:
                reval = context.getResources()
                        .getString(R.string.Text_Resting_Heart_rate);
                break;
            case 1:
                reval = context.getResources()
                        .getString(R.string.Text_Average_Skin_temperature);
                break;
            case 15:
                reval = context.getResources()
                        .getString(R.string.Text_Last_Blood_Pressure);
                break;
            case 16:
                reval = context.getResources()
                        .getString(R.string.weight);
                break;
            default:
                break;
        }
        return reval;
    }

    /**
     * Row 0 title per type. For heart rate with zones such as {100, 120, ...} this gives the
     * light-activity label, a newline and "100-120" followed by the unit. Type 13 appends today's
     * connected period, queried between TimeUtils day begin and end rather than from timeStamp.
     */
    private String getTitle0()
    {
        String reval = "";
        switch (this.statsType)
        {
            case 2:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Sleep_TotalTimeDesc);
                break;
            case 0:
                reval = String.format(Locale.US, "%s\n%d-%d%s", context
                                .getResources().getString(R.string.Text_today_analysis_Heart_LightActivity),
                        this.heartRateZones[0], this.heartRateZones[1],
                        context.getResources().getString(R.string.Text_Unit_HeartRate));
                break;
            case 5:
                reval = context
                        .getResources()
                        .getString(R.string.Text_MainInterface_Move_DistanceTitle);
                break;
            case 3:
                reval = context
                        .getResources()
                        .getString(R.string.Text_MainInterface_Move_StepsTitle);
                break;
            case 4:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Calories_ExerciseTitle);
                break;
            case 1:
                // The 30-35 range in this text matches the 30.0 to 35.0 bounds that getValue0
                // passes to getSkinTempDurationDay.
                reval = String.format(Locale.US, "%s\n30-35%s", context.getResources()
                                .getString(R.string.Text_today_analysis_Temp_Normal),
                        context.getResources().getString(R.string.Text_Unit_Cels));
                break;
            case 13:
                reval = String.format(Locale.US, "%s\n%s", context
                                .getResources().getString(R.string.Text_today_analysis_Status_Connected),
                        this.formatValue(ClingDatabase.getInstance().getConnectedPeriod(TimeUtils.getDayBegin(), TimeUtils.getDayEnd(), true)));
                break;
            case 15:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_BloodPressure_BPTitle2);
                break;
            case 16:
                reval = context.getResources().getString(R.string.weight);
                break;
        }

        return reval;
    }

    /**
     * Row 0 value text. Durations for types 0 to 2 are cast to long, and steps to int. Blood
     * pressure and weight are built here with their own spans.
     */
    private SpannableStringBuilder getValue0String()
    {
        String reval = "";
        SpannableStringBuilder builder;
        final double value = this.getValue0();
        switch (this.statsType)
        {
            case 0:
            case 1:
            case 2:
                builder = ClingCommonUtil.buildGrayDaysSpannableDefault((long) value);
                break;
            case 5:
                builder = ClingCommonUtil.buildGraySpeedSpannable(value);
                break;
            case 3:
                builder = ClingCommonUtil.buildGrayIntSpannable((int) value);
                break;
            case 4:
                builder = ClingCommonUtil.buildGrayCaloriesSpannable(value);
                break;
            case 15:
                final int[] bloodStrList = new int[2];
                // Unpacks the value that getValue0 builds as high * 1000 + low: 120080 splits into
                // 120 and 80 and reads "120/80" plus the unit. If either part is 0, a spaced "0 /
                // 0" placeholder is used instead.
                bloodStrList[0] = (int) value / 1000;
                bloodStrList[1] = (int) value % 1000;
                if (bloodStrList[0] != 0 && bloodStrList[1] != 0)
                {
                    reval = String.valueOf(bloodStrList[0]) + "/" + String.valueOf(bloodStrList[1])
                            + "  " + this.getResources().getString(R.string.Text_Unit_BloodPressure);
                }
                else
                {
                    reval = " 0  /  0    " + this.getResources().getString(R.string.Text_Unit_BloodPressure);
                }
                builder = new SpannableStringBuilder(reval);
                // Characters from '/' to '9' (slash and digits) keep the default style. Every
                // other character, including the spaces and unit letters, becomes 9sp gray.
                for (int i = 0; i < reval.length(); i++)
                {
                    if (reval.charAt(i) < '/' || reval.charAt(i) > '9')
                    {
                        final ColorStateList colors = ColorStateList.valueOf(Color.GRAY);
                        builder.setSpan(
                                new TextAppearanceSpan(null, Typeface.NORMAL,
                                        ClingCommonUtil.spToPx(9), colors, null), i, i + 1,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                break;
            case 16:
                reval = String.format(Locale.US, "%.1f%s",
                        value, context.getResources().getString(R.string.kg));
                builder = new SpannableStringBuilder(reval);
                // AbsoluteSizeSpan(int) is in pixels. The span covers the last two characters,
                // which are the unit when the kg string is two characters long.
                builder.setSpan(new AbsoluteSizeSpan(20), builder.length() - 2, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            default:
                builder = new SpannableStringBuilder("0");

                break;
        }

        return builder;
    }

    /**
     * Raw number behind row 0. It returns 0 with no day summary, and negative results are clamped
     * to 0 before returning.
     */
    private double getValue0()
    {
        double reval = 0.0f;
        final DaySummary dtdm = this.getCurrentDayTotal();
        if (dtdm == null)
        {
            return reval;
        }
        final ClingDatabase database = ClingDatabase.getInstance();
        switch (this.statsType)
        {
            case 2:
                reval = dtdm.sleepTotal;
                break;
            case 0:
                // Time spent between zone boundaries 0 and 1 on the day of timeStamp, read from
                // the database rather than the summary.
                reval = database.getHeartRateDurationInt(this.timeStamp, this.heartRateZones[0], this.heartRateZones[1]);
                break;
            case 5:
                reval = dtdm.distanceTotal;

                break;
            case 3:
                reval = dtdm.stepTotal;
                break;
            case 4:
                reval = dtdm.caloriesSport;
                break;
            case 1:
                reval = database.getSkinTempDurationDay(this.timeStamp, 30.0, 35.0);
                break;
            case 15:
                // Packs both pressures into one double so that a single value can travel to
                // getValue0String. For example 120 and 80 give 120080.
                reval = dtdm.highBloodPressure * 1000 + dtdm.lowBloodPressure;
                break;

            case 16:
                reval = 0;
                // Only the first element of the returned list is read as the current weight. An
                // empty or null list leaves 0.
                final ArrayList<WeightRecord> weightRecords = HealthRecordDao.getInstance()
                        .getWeightRecords(1);
                if (weightRecords != null && weightRecords.size() > 0)
                {
                    final WeightRecord weightRecord = weightRecords.get(0);
                    reval = (float) weightRecord.getWeight();
                }
                break;
        }

        return reval < 0 ? 0 : reval;
    }

    /**
     * Row 1 title. Steps and distance share the movement-time title, and type 13 appends today's
     * disconnected period, queried between the TimeUtils day bounds.
     */
    private String getTitle1()
    {
        String reval = "";
        switch (this.statsType)
        {
            case 2:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Sleep_WakeupTitle);
                break;
            case 0:
                reval = String.format(Locale.US, "%s\n%d-%d%s", context
                                .getResources().getString(R.string.Text_today_analysis_Heart_Weightcontrol),
                        this.heartRateZones[1], this.heartRateZones[2],
                        context.getResources().getString(R.string.Text_Unit_HeartRate));
                break;
            case 5:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Move_TimeTitle);
                break;
            case 3:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Move_TimeTitle);
                break;
            case 4:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Calories_MetabolismTitle);
                break;
            case 1:
                reval = String.format(Locale.US, "%s\n< 30%s",
                        context.getResources().getString(R.string.Text_today_analysis_Temp_Cold),
                        context.getResources().getString(R.string.Text_Unit_Cels));
                break;
            case 13:
                reval = String.format(Locale.US, "%s\n%s", context
                                .getResources().getString(R.string.Text_today_analysis_Status_Disconnected),
                        this.formatValue(ClingDatabase.getInstance().getConnectedPeriod(TimeUtils.getDayBegin(), TimeUtils.getDayEnd(), false)));
                break;
            case 15:
                reval = context
                        .getResources()
                        .getString(R.string.Text_MainInterface_BloodPressure_HRTitle2);
                break;
            case 16:
                reval = context.getResources().getString(R.string.body_fat_percent);
                break;
        }
        return reval;
    }

    /**
     * Row 1 value text. Types 3 and 5 show sportsTimeTotal as a duration, and weight shows the BMI
     * from getValue1 with one decimal, so 22.857 becomes "22.9".
     */
    private SpannableStringBuilder getValue1String()
    {
        SpannableStringBuilder builder;
        String reval = "";
        final double value = this.getValue1();
        switch (this.statsType)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                builder = ClingCommonUtil.buildGrayDaysSpannableDefault((long) value);
                break;
            case 4:
                builder = ClingCommonUtil.buildGrayCaloriesSpannable(value);
                break;
            case 15:
                builder = ClingCommonUtil.buildGrayHeartRateSpannable((int) value);
                break;
            case 16:
                reval = String.format(Locale.US, "%.1f",
                        value);
                builder = new SpannableStringBuilder(reval);
                break;
            default:
                builder = new SpannableStringBuilder("0");
                break;
        }

        return builder;
    }

    /**
     * Raw number behind row 1. The sleep case derives a non-light-sleep share, calories derive
     * metabolism, and weight computes BMI from the latest record and the profile height.
     */
    private double getValue1()
    {
        double reval = 0.0f;
        final DaySummary dtdm = this.getCurrentDayTotal();
        if (dtdm == null)
        {
            return reval;
        }
        final ClingDatabase database = ClingDatabase.getInstance();
        switch (this.statsType)
        {
            case 2:
                // Sleep queries use a window of 12 * 3600 on each side of timeStamp. Total minus
                // light sleep is taken first, and deep sleep is used instead if the difference is
                // negative.
                final double fullSleepStartTime = database.getSleepSecondsTotal(this.timeStamp - 12 * 3600, this.timeStamp + 12 * 3600);
                final double fullSleepEndTime = database.getLightSleepSeconds(this.timeStamp - 12 * 3600, this.timeStamp + 12 * 3600);
                reval = fullSleepStartTime - fullSleepEndTime;

                if (reval < 0)
                {
                    reval = database.getDeepSleepSeconds(this.timeStamp - (12 * 3600),
                            this.timeStamp + (12 * 3600));
                }
                // Rescales the windowed figure to the summary's sleepTotal. With a window total of
                // 28800, light sleep of 18000 and sleepTotal of 27000, this gives 27000 * 10800 /
                // 28800 = 10125. A window total of 0 skips scaling and avoids a zero divisor.
                if (fullSleepStartTime > 0)
                {
                    reval = dtdm.sleepTotal * reval / fullSleepStartTime;
                }
                break;
            case 0:
                reval = database.getHeartRateDurationInt(this.timeStamp, this.heartRateZones[1], this.heartRateZones[2]);
                break;
            case 5:
                reval = dtdm.sportsTimeTotal;
                break;
            case 3:
                reval = dtdm.sportsTimeTotal;
                break;
            case 4:
                // Non-sport calories are the total minus sport. If sport exceeds the total, the
                // summary's caloriesMetabolism field is shown instead.
                reval = dtdm.caloriesTotal - dtdm.caloriesSport;
                if (reval < 0)
                {
                    reval = dtdm.caloriesMetabolism;
                }
                break;
            case 1:
                // Cold band, 20.0 to 29.99, which sits just below the 30.0 start of the normal
                // band used for row 0.
                reval = database.getSkinTempDurationDay(this.timeStamp, 20.0, 29.99);
                break;
            case 15:
                reval = dtdm.bpHeartRate;
                break;
            case 16:
                // BMI uses the profile read now, not the userProfile field cached in initViews.
                final UserProfile2 userProfile2 = AppState.getInstance().getCachedUserInfo();
                final ArrayList<WeightRecord> weightRecords = HealthRecordDao.getInstance()
                        .getWeightRecords(1);
                float weight = 0.0f;
                if (weightRecords != null && weightRecords.size() > 0)
                {
                    final WeightRecord weightRecord = weightRecords.get(0);
                    weight = (float) weightRecord.getWeight();
                }
                // Height is divided by 100 before squaring, so 175 becomes 1.75, and 70 / (1.75 *
                // 1.75) gives about 22.86. With no weight record the weight stays 0 and so does
                // the result, as it does with a height of 0.
                final float h = userProfile2.height / 100;
                reval = h > 0 ? weight / (h * h) : 0;
                break;
        }

        return reval < 0 ? 0 : reval;
    }

    /**
     * Row 2 title. Steps and distance appear in the reverse order from row 0, and types 13, 15 and
     * 16 get an empty string, but refreshStats does not write row 2 titles for them anyway.
     */
    private String getTitle2()
    {
        String reval = "";
        switch (this.statsType)
        {
            case 2:
                reval = context.getResources()
                        .getString(
                                R.string.Text_MainInterface_Sleep_LastnightTitle);
                break;
            case 0:
                reval = String.format(Locale.US, "%s\n%d-%d%s",
                        context.getResources().getString(R.string.Text_today_analysis_Heart_Intensivetraining),
                        this.heartRateZones[2], this.heartRateZones[3], context.getResources().getString(R.string.Text_Unit_HeartRate));
                break;
            case 3:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Move_DistanceTitle);
                break;
            case 5:
                reval = context
                        .getResources()
                        .getString(R.string.Text_MainInterface_Move_StepsTitle);
                break;
            case 4:
                reval = context.getResources()
                        .getString(R.string.Text_MainInterface_Calories_TotalTitle);
                break;
            case 1:
                reval = String.format(Locale.US, "%s\n> 35%s",
                        context.getResources().getString(R.string.Text_today_analysis_Temp_Hot),
                        context.getResources().getString(R.string.Text_Unit_Cels));
                break;
        }

        return reval;
    }

    /**
     * Row 2 value text. Because rows 0 and 2 are swapped between steps and distance, type 3 uses
     * the speed-style builder here and type 5 uses the integer builder.
     */
    private SpannableStringBuilder getValue2String()
    {
        SpannableStringBuilder builder;
        final double value = this.getValue2();
        switch (this.statsType)
        {
            case 0:
            case 1:
            case 2:
                builder = ClingCommonUtil.buildGrayDaysSpannableDefault((long) value);
                break;
            case 3:
                builder = ClingCommonUtil.buildGraySpeedSpannable(value);
                break;
            case 5:
                builder = ClingCommonUtil.buildGrayIntSpannable((int) value);
                break;
            case 4:
                builder = ClingCommonUtil.buildGrayCaloriesSpannable(value);
                break;
            default:
                builder = new SpannableStringBuilder("0");
                break;
        }

        return builder;
    }

    /**
     * Raw number behind row 2. Sleep gives light sleep scaled to sleepTotal like row 1, so 18000
     * of 28800 with sleepTotal 27000 gives 16875.
     */
    private double getValue2()
    {
        double reval = 0.0f;
        final DaySummary dtdm = this.getCurrentDayTotal();
        if (dtdm == null)
        {
            return reval;
        }
        final ClingDatabase database = ClingDatabase.getInstance();
        switch (this.statsType)
        {
            case 2:
                final double fullSleepStartTime = database.getSleepSecondsTotal(this.timeStamp - 12 * 3600, this.timeStamp + 12 * 3600);
                reval = database.getLightSleepSeconds(this.timeStamp - 12 * 3600, this.timeStamp + 12 * 3600);
                if (fullSleepStartTime > 0)
                {
                    reval = dtdm.sleepTotal * reval / fullSleepStartTime;
                }
                break;
            case 0:
                reval = database.getHeartRateDurationInt(this.timeStamp, this.heartRateZones[2], this.heartRateZones[3]);
                break;
            case 3:
                reval = dtdm.distanceTotal;
                break;
            case 5:
                reval = dtdm.stepTotal;
                break;
            case 4:
                reval = dtdm.caloriesTotal;
                break;
            case 1:
                // Hot band from 35.01 to 45.0, which starts just above the 35.0 end of the normal
                // band.
                reval = database.getSkinTempDurationDay(this.timeStamp, 35.01, 45.0);
                break;
        }

        return reval < 0 ? 0 : reval;
    }

    /**
     * Only heart rate has a fourth row, covering zone boundaries 3 to 4. All other types get an
     * empty title.
     */
    private String getTitle3()
    {
        String reval = "";
        switch (this.statsType)
        {
            case 0:
                reval = String.format(Locale.US, "%s\n%d-%d%s", context
                                .getResources().getString(R.string.Text_today_analysis_Heart_Muscletraining),
                        this.heartRateZones[3], this.heartRateZones[4],
                        context.getResources().getString(R.string.Text_Unit_HeartRate));
                break;
        }

        return reval;
    }

    /**
     * Row 3 text. Only heart rate has a duration here, and every other type shows "0".
     */
    private SpannableStringBuilder getValue3String()
    {
        SpannableStringBuilder builder;
        final double value = this.getValue3();
        switch (this.statsType)
        {
            case 0:
                builder = ClingCommonUtil.buildGrayDaysSpannableDefault((long) value);
                break;
            default:
                builder = new SpannableStringBuilder("0");
                break;
        }

        return builder;
    }

    /**
     * Returns 0 for every type except heart rate, where it queries the zone 3 to 4 duration.
     */
    private double getValue3()
    {
        double reval = 0.0f;
        final DaySummary dtdm = this.getCurrentDayTotal();
        if (dtdm == null)
        {
            return reval;
        }
        final ClingDatabase database = ClingDatabase.getInstance();
        switch (this.statsType)
        {
            case 0:
                reval = database.getHeartRateDurationInt(this.timeStamp, this.heartRateZones[3], this.heartRateZones[4]);
                break;
        }

        return reval < 0 ? 0 : reval;
    }

    /**
     * Headline number. For sleep, steps and calories it returns whatever the ClingCommonUtil
     * target helpers give for timeStamp, which refreshStats treats as a percent. Distance is
     * computed here as a percent, and the remaining types return a raw reading that formatValue
     * renders. Negative results are clamped to 0.
     */
    private double getPercentage()
    {
        double reval = 0.0f;
        final DaySummary dtdm = this.getCurrentDayTotal();
        LogUtil.debug(this.logTag, "getPercentage dtdm is " + dtdm);
        if (dtdm == null)
        {
            return reval;
        }
        float reachedValue = 0.0f;
        switch (this.statsType)
        {
            case 2:
                reachedValue = ClingCommonUtil.getSleepTarget(this.timeStamp);
                reval = reachedValue;
                break;
            case 0:
                reval = dtdm.heartRate;
                break;
            case 5:
                // Distance progress as a percent of the profile value. For example 3500 against
                // 5000 gives 70, and refreshStats caps the shown text at 100.
                reval = (double) dtdm.distanceTotal * 100 / ClingCommonUtil
                        .getProfileValue(this.statsType, this.timeStamp);
                break;
            case 3:
                reachedValue = ClingCommonUtil.getStepTarget(this.timeStamp);
                reval = reachedValue;
                break;
            case 4:
                reachedValue = ClingCommonUtil.getCalorieTarget(this.timeStamp);
                reval = reachedValue;
                break;
            case 1:
                reval = dtdm.skinTemperature;
                break;
            case 15:
                reval = dtdm.highBloodPressure * 1000 + dtdm.lowBloodPressure;
                break;
            case 16:
                reval = 0;
                final ArrayList<WeightRecord> weightRecords = HealthRecordDao.getInstance()
                        .getWeightRecords(1);
                if (weightRecords != null && weightRecords.size() > 0)
                {
                    final WeightRecord weightRecord = weightRecords.get(0);
                    reval = (float) weightRecord.getWeight();
                }
                break;
        }

        return reval < 0 ? 0 : reval;
    }

    /**
     * Turns one number into text with the current type's unit, using US number formatting. Any
     * unlisted type gives "0".
     */
    private String formatValue(double value)
    {
        String resval = "0";
        switch (this.statsType)
        {
            case 2:
                resval = TimeUtils.formatHourMinuteCn((long) value);
                break;
            case 0:
                resval = String.format(Locale.US, "%.0f%s", value,
                        context.getResources().getString(R.string.Text_Unit_HeartRate));
                break;
            case 5:
                // The distance value is divided by 1000 and shown with two decimals and the
                // kilometre unit, so 3456 becomes "3.46" plus the unit.
                resval = String.format(Locale.US, "%.2f%s", value / 1000,
                        context.getResources().getString(R.string.Text_Unit_KiloMeter));
                break;
            case 3:
                resval = String.format(Locale.US, "%.0f%s", value,
                        context.getResources().getString(R.string.Text_Unit_Step));
                break;
            case 4:
                resval = String.format(Locale.US, "%.0f%s", value,
                        context.getResources().getString(R.string.Text_Unit_Cal));
                break;
            case 1:
                resval = String.format(Locale.US, "%.1f%s", value,
                        context.getResources().getString(R.string.Text_Unit_Cels));
                break;
            case 13:
                resval = TimeUtils.formatHourMinuteCn((long) value);
                break;

            // Same packed pressure as getValue0String, but with a newline before the unit. A zero
            // in either half gives the spaced "0 / 0" placeholder.
            case 15:
                final int[] bloodStrList = new int[2];
                bloodStrList[0] = (int) value / 1000;
                bloodStrList[1] = (int) value % 1000;

                if (bloodStrList[0] == 0 || bloodStrList[1] == 0)
                {
                    resval = " 0  /  0 " + "\n" + getResources()
                            .getString(R.string.Text_Unit_BloodPressure);
                }
                else
                {
                    resval = String.valueOf(bloodStrList[0]) + "/" + String
                            .valueOf(bloodStrList[1])
                            + "\n" + getResources()
                            .getString(R.string.Text_Unit_BloodPressure);
                }

                break;
            case 16:
                resval = String.format(Locale.US, "%.1f%s",
                        value, context.getResources().getString(R.string.kg));
                break;
        }

        return resval;
    }

    /**
     * Caps the fill at 100 and rounds to a whole percent: 67.5 becomes 68 and 123.6 becomes 100.
     * getPercentage already keeps the value from going below 0.
     */
    private void updateWaterRise(final int resId, float targetValue)
    {
        if (targetValue > 100)
        {
            targetValue = 100;
        }

        // resId is a colour resource id and is resolved here. A value of 0 is never passed,
        // because refreshStats calls this only when the colour lookup is nonzero.
        this.waterRiseView.setForegroundColor(this.getResources().getColor(resId));
        this.waterRiseView.setPercent(Math.round(targetValue));
        this.waterRiseView.invalidate();
    }

    /**
     * Redraws everything for the current statsType and timeStamp in a fixed order: titles,
     * per-type margins, ring image, headline path, then row values. Views set to GONE by one type
     * are not all restored for another, so reusing one instance across types can keep rows or
     * texts hidden.
     */
    public void refreshStats()
    {

        this.trendButton.setVisibility(View.GONE);
        if (13 == this.statsType)
        {
            // Connection info shows only two rows, with two-line titles, and drops the separator.
            this.titleView0.setText(this.buildTwoLineText(this.getTitle0()));
            this.titleView1.setText(this.buildTwoLineText(this.getTitle1()));
            this.separatorView.setVisibility(View.GONE);
        }
        else if (15 == this.statsType
                || 16 == this.statsType)
        {
            // Blood pressure and weight fill only the first two titles. titleView2 keeps whatever
            // text it had before.
            this.titleView0.setText(this.buildTwoLineText(this.getTitle0()));
            this.titleView1.setText(this.buildTwoLineText(this.getTitle1()));
        }
        else
        {
            this.titleView0.setText(this.buildStyledText(this.getTitle0()));
            this.titleView1.setText(this.buildStyledText(this.getTitle1()));
            this.titleView2.setText(this.buildStyledText(this.getTitle2()));
        }
        if (this.statsType == 0
                || this.statsType == 1)
        {
            // Heart rate is the only type that shows row 3, and its row 0 value is set to 20sp.
            if (this.statsType == 0)
            {
                this.lineLayout3.setVisibility(View.VISIBLE);
                this.titleView3.setText(this.buildStyledText(this.getTitle3()));
                this.valueView0.setTextSize(20);
            }
            // This starting value is always replaced by the branch below: 0dp for heart rate and
            // 5dp for skin temperature.
            int unitHeight = ClingCommonUtil.dpToPixels(0);
            if (this.statsType == 0)
            {
                unitHeight = ClingCommonUtil.dpToPixels(0);
            }
            else
            {
                unitHeight = ClingCommonUtil.dpToPixels(5);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.titleView0
                    .getLayoutParams();
            params.topMargin = unitHeight;
            this.titleView0.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout0.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout0.setLayoutParams(params);

            // Rows 1 to 3 get a 5dp top margin for both heart rate and temperature.
            unitHeight = ClingCommonUtil.dpToPixels(5);
            params = (RelativeLayout.LayoutParams) this.lineLayout1.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout1.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout2.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout2.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout3.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout3.setLayoutParams(params);
        }
        else if (this.statsType == 4
                || this.statsType == 3)
        {
            // Calories and steps space rows 0 to 2 by 10dp. Sleep and distance keep the layout's
            // own margins.
            int unitHeight = ClingCommonUtil.dpToPixels(10);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.lineLayout0
                    .getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout0.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout1.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout1.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout2.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout2.setLayoutParams(params);
        }
        else if (this.statsType == 15)
        {
            // Blood pressure uses wider 20dp spacing for its two rows and hides rows 2 and 3.
            int unitHeight = ClingCommonUtil.dpToPixels(20);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.lineLayout0
                    .getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout0.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout1.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout1.setLayoutParams(params);

            this.lineLayout2.setVisibility(View.GONE);
            this.lineLayout3.setVisibility(View.GONE);
        }
        else if (this.statsType == 16)
        {
            int unitHeight = ClingCommonUtil.dpToPixels(10);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.lineLayout0
                    .getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout0.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) this.lineLayout1.getLayoutParams();
            params.topMargin = unitHeight;
            this.lineLayout1.setLayoutParams(params);

            this.lineLayout2.setVisibility(View.GONE);
            this.lineLayout3.setVisibility(View.GONE);
            this.trendButton.setVisibility(View.VISIBLE);
            // A new click listener is installed on each refresh. It opens the weight chart screen
            // from the view's own context.
            this.trendButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    final Intent intent = new Intent(SportsStatsHeaderView.this.context, WeightChartActivity.class);
                    SportsStatsHeaderView.this.context.startActivity(intent);
                }
            });
        }
        {
            final int ringImgResId = getRingImgResId(this.statsType);
            // Keeps the current ring image when the type has no drawable mapped.
            if (ringImgResId > 0)
            {
                this.ringImage.setImageResource(ringImgResId);
            }
            // Computed once and used by both the water-rise path and the headline path below.
            final double percentage = this.getPercentage();
            final int waterRiseViewForegroundColor = this.getWaterRiseViewForegroundColor();
            if (waterRiseViewForegroundColor > 0)
            {
                this.targetLayout.setVisibility(View.VISIBLE);
                this.hintLabel.setVisibility(View.GONE);
                // Only calories replace the target title. Other types keep the title the layout
                // already holds.
                if (this.statsType == 4)
                {
                    this.targetTitle
                            .setText(R.string.Text_Sports_Tile_Cal_Sport_Target);
                }
                final double target = ClingCommonUtil
                        .getProfileValue(this.statsType, this.timeStamp);

                final SpannableStringBuilder targetString = ClingCommonUtil.buildHighlightedText(
                        this.formatValue(target), 9,
                        ClingCommonUtil.getChartColorLight(this.statsType));
                this.targetValue.setTextColor(ClingCommonUtil.getChartColorTarget(this.statsType));
                this.targetValue.setText(targetString);
                // The shown percent is truncated, not rounded, so 87.9 shows "87%", and it is
                // capped at 100. A target of 0 or less shows "0%", while the fill still receives
                // the unrounded percentage.
                if (target > 0)
                {
                    double reached = percentage;

                    int iPercent = (int) reached;
                    if (iPercent > 100)
                    {
                        iPercent = 100;
                    }

                    this.percentText
                            .setText(String.format(Locale.US, "%d%%", iPercent));
                }
                else
                {
                    this.percentText.setText(String.format(Locale.US, "0%%"));
                }

                this.updateWaterRise(waterRiseViewForegroundColor, (float) percentage);
            }
            else if (13 == this.statsType)
            {
                // Connection info hides the headline, the value texts and rows 2 and 3, and keeps
                // only the two titles that carry the periods.
                this.targetLayout.setVisibility(View.INVISIBLE);
                this.percentText.setVisibility(View.GONE);

                this.lineLayout2.setVisibility(View.GONE);
                this.lineLayout3.setVisibility(View.GONE);
                this.valueView0.setVisibility(View.GONE);
                this.valueView1.setVisibility(View.GONE);
            }
            else
            {
                // Path for heart rate, skin temperature, blood pressure, weight and any other type
                // without a fill colour. The target texts are hidden and the headline shows the
                // formatted reading.
                this.targetValue.setVisibility(View.GONE);
                this.targetTitle.setVisibility(View.GONE);
                final String reval = this.formatValue(percentage);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                SpannableStringBuilder spannableReval;
                if (15 == this.statsType)
                {
                    spannableReval = new SpannableStringBuilder(reval);
                    for (int i = 0; i < reval.length(); i++)
                    {
                        // Slash and digits keep the headline size. Spaces, the newline and unit
                        // letters become 12sp deep pink.
                        if (reval.charAt(i) < '/' || reval.charAt(i) > '9')
                        {
                            final ColorStateList colors = ColorStateList
                                    .valueOf(getResources().getColor(R.color.deeppink));

                            spannableReval.setSpan(
                                    new TextAppearanceSpan(null, Typeface.NORMAL,
                                            ClingCommonUtil.spToPx(12), colors, null), i, i + 1,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                else if (16 == this.statsType)
                {
                    spannableReval = new SpannableStringBuilder(reval);

                    // Pixel-sized span over the last two characters, the same treatment as the
                    // weight value in row 0.
                    spannableReval.setSpan(new AbsoluteSizeSpan(20), spannableReval.length() - 2,
                            spannableReval.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                else
                {
                    // The temperature extras appear only when geo tracking is enabled or
                    // available. The cast requires the view to sit in an Activity context, and
                    // which extras appear depends on the hosting screen's class.
                    if (1 == this.statsType
                            && (GeoUtil.isTrackingEnabled() || GeoUtil.isTrackingAvailable()))
                    {
                        final Activity activity = (Activity) this.context;
                        if (activity instanceof SportChartsV2Activity)
                        {
                            this.exchangeButton.setVisibility(View.VISIBLE);
                        }
                        this.percentText.setTextSize(20);
                        this.percentTitle.setVisibility(View.VISIBLE);
                        if (activity instanceof SportsStatisticsActivity)
                        {
                            this.subTitle.setVisibility(View.VISIBLE);
                            this.subValue.setVisibility(View.VISIBLE);
                        }
                        // The wrist reading is put into the secondary value. In every other case
                        // spannable stays empty, so subValue is cleared.
                        final double value = this.getCurrentDayTotal().wristTemperature;
                        spannable = ClingCommonUtil
                                .buildHighlightedText(this.formatValue(value), 9, Color.GRAY);
                    }
                    // Every type on this path except 15 and 16 gets the headline through the
                    // highlight helper at 12 and gray. That includes temperature, whose wrist
                    // reading went to subValue.
                    spannableReval = ClingCommonUtil
                            .buildHighlightedText(reval, 12, Color.GRAY);
                }
                this.percentText.setText(spannableReval);
                this.subValue.setText(spannable);


                // Per-type headline colours. Blood pressure and weight also enlarge it to 24sp,
                // which overrides any size set above.
                if (statsType == 0)
                {
                    this.percentText.setTextColor(getResources().getColor(R.color.red));
                }
                if (statsType == 1)
                {
                    this.percentText.setTextColor(getResources().getColor(R.color.tortavia_blue));
                }
                if (statsType == 15)
                {
                    this.percentText.setTextSize(24);
                    this.percentText.setTextColor(getResources().getColor(R.color.deeppink));
                }
                if (statsType == 16)
                {
                    this.percentText.setTextSize(24);
                    this.percentText.setTextColor(
                            getResources().getColor(R.color.weight_record_green_normal));
                }
                this.hintLabel.setTextColor(ClingCommonUtil.getChartColorTarget(this.statsType));
                this.hintLabel.setText(this.getTypeName(this.statsType));
                this.hintLabel.setVisibility(View.VISIBLE);
            }

            // Row values are written even for rows hidden above. Any type a getter does not handle
            // gets "0".
            if (13 != this.statsType)
            {
                this.valueView0.setText(this.getValue0String());
                this.valueView1.setText(this.getValue1String());
                this.valueView2.setText(this.getValue2String());
                this.valueView3.setText(this.getValue3String());
            }

        }

        return;
    }

    /**
     * Must be called before the exchange button can be clicked, because the click handler invokes
     * the listener without a null check.
     */
    public void setOnTempTypeExchangeListener(TempTypeExchangeListener listener)
    {
        tempTypeListener = listener;
    }

    public int getnTempType()
    {
        return tempType;
    }

    /**
     * Sets the toggle state without redrawing. The headline changes only on the next click or
     * refresh.
     */
    public void setnTempType(int type)
    {
        tempType = type;
    }

}
