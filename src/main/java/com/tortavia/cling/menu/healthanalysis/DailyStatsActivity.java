/*
 * Shows today's health figures for the cached user as four swipeable cards: heart rate, skin
 * temperature, a today-versus-yesterday comparison and a steps chart. They sit under a header with
 * avatar, gender icon, nickname and age. onCreate loads the cached profile and the shared
 * ClingDatabase, fills the header, builds each card into viewList (refreshing it once), and hands
 * that list to the pager, whose page changes drive the dot indicator. The heart-rate and
 * skin-temperature cards read daily values and time-in-range durations, scale their bars against
 * the largest duration, and open SportChartsActivity when their detail area is tapped. Flings that
 * start inside the pager are kept from the base class.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ViewListPagerAdapterImpl;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.basictiles.SportChartsActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * This Activity shows up detailed information of one day, include Heart Rate, Sleep, Calroie Burn, Activity Distance,
 * Activity Time and Skin Temperature
 */
@Deprecated
public class DailyStatsActivity extends ClingFinalBaseActivity
{
    private String logTag = DailyStatsActivity.class.getSimpleName();

    /**
     * Page indices, matching the order in which initCards appends the cards and the order of
     * BottomPageIndexResourceID, so index 0 is the heart-rate card and 3 the steps chart.
     */
    public static final int ViewPageHeartRate  = 0;
    public static final int ViewPageSKinTemp = 1;
    public static final int ViewPageHealthTrend = 2;
    public static final int ViewPageStep= 3;

    /**
     * Custom pager set up in initViewPager; onFling also uses its bounds to decide which flings
     * reach the base class.
     */
    private ClingViewPager pager;

    private RecyclingImageView userIcon = null;
    private ImageView genderIcon = null;
    private TextView nicknameView = null;
    private TextView ageView = null;

    /**
     * Source of the header's avatar, gender, nickname and age; onResumeRefresh reads it again for
     * the avatar URL.
     */
    private UserProfile2 userProfileModel = null;

    /**
     * Shared database instance queried by the heart-rate and skin-temperature cards; each of the
     * three data-card refresh methods ends by calling close() on it.
     */
    private ClingDatabase statsDatabase = null;
    /**
     * Card views in page order; the pager adapter is built from this list, so its order defines
     * the page indices.
     */
    private List<View> viewList = null; // pager viewCArds
    /**
     * Only supplies the initial page 0 to the indicator in onCreate; page changes pass the new
     * index straight to updateBottomPageIndicator and never update this field.
     */
    private int currentPageIndex = 0;

    /**
     * Dot views for the four pages; position i in this array is lit when page i is selected.
     */
    public static final int[] BottomPageIndexResourceID = { R.id.Image_dailystats_Spot00, R.id.Image_dailystats_Spot01,
            R.id.Image_dailystats_Spot02, R.id.Image_dailystats_Spot03 };

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_dailystats);
    }

    /**
     * Starts SportChartsActivity with the chart type under "sportType" and the day time under
     * "daytime"; both callers pass the current time in seconds, the heart-rate card with type 0
     * and the skin-temperature card with type 1.
     */
    private void openSportCharts(long lDayTime, int sportType)
    {
        Bundle mBundle = new Bundle();
        mBundle.putInt("sportType", sportType);
        mBundle.putLong("daytime", lDayTime);

        startPage(SportChartsActivity.class, mBundle);
    }

    /**
     * Age rendered as text for ageView through String.valueOf.
     */
    protected String getAgeText()
    {
        return String.valueOf(userProfileModel.age);
    }

    /**
     * Appends the four cards in page order and refreshes each right after construction, so they
     * hold today's figures before the pager first shows them; three of these refreshes use
     * statsDatabase, so it must already be set.
     */
    private void initCards(List<View> cardList)
    {
        HeartRateView heartRateView = new HeartRateView(this, null);
        heartRateView.refresh();
        cardList.add(heartRateView);

        SkinTempView skinTempView = new SkinTempView(this, null);
        skinTempView.refresh();
        cardList.add(skinTempView);

        HealthTrendView healthView = new HealthTrendView(this, null);
        healthView.refresh();
        cardList.add(healthView);

        StepsChartHolder mStepsView = new StepsChartHolder(this, null);
        mStepsView.refresh();
        cardList.add(mStepsView);
    }

    /**
     * Maps a heart rate to a rating string using contiguous integer bands from 49 upward; for
     * example 60 falls in 57–62 and gives the Excellent text, 80 falls in 76–82 and gives Below
     * Average, and 90 gives Poor.
     */
    private String getHeartRateScoreText(int heartRate)
    {
        int nResId = 0;

        // Values below 49, including 0, return null instead of a rating, and the caller passes
        // that null straight to the comment view.
        if (heartRate < 49) // for invalid heart rate
        {
            return null;
        }
        else if (heartRate >= 49 && heartRate <= 56)
        {
            nResId = R.string.Text_HeartRateScore_Athlete;
        }
        else if (heartRate >= 57 && heartRate <= 62)
        {
            nResId = R.string.Text_HeartRateScore_Excellent;
        }
        else if (heartRate >= 63 && heartRate <= 66)
        {
            nResId = R.string.Text_HeartRateScore_Good;
        }
        else if (heartRate >= 67 && heartRate <= 70)
        {
            nResId = R.string.Text_HeartRateScore_AboveAverage;
        }
        else if (heartRate >= 71 && heartRate <= 75)
        {
            nResId = R.string.Text_HeartRateScore_Average;
        }
        else if (heartRate >= 76 && heartRate <= 82)
        {
            nResId = R.string.Text_HeartRateScore_Below_Average;
        }
        else if (heartRate >= 83)
        {
            nResId = R.string.Text_HeartRateScore_Poor;
        }

        // Every value of 49 or more lands in exactly one band, so nResId is a real resource
        // whenever this line is reached.
        return this.getString(nResId);
    }

    // for skin temp comment
    private String getAvgTempScoreText(int temperature)
    {
        int nResId = 0;

        // Bands are checked from hot to cold over integer degrees: above 36 is Hot, 34–36 Warm,
        // 32–33 Comfortable, 30–31 Cool, below 30 Cold, so every int gets a rating and nResId is
        // never left at 0.
        if (temperature > 36)
        {
            nResId = R.string.Text_AVGTempScore_Hot;
        }
        else if (temperature >= 34 && temperature <= 36)
        {
            nResId = R.string.Text_AVGTempScore_Warm;
        }
        else if (temperature >= 32 && temperature < 34)
        {
            nResId = R.string.Text_AVGTempScore_Comfortable;
        }
        else if (temperature >= 30 && temperature < 32)
        {
            nResId = R.string.Text_AVGTempScore_Cool;
        }
        else if (temperature < 30)
        {
            nResId = R.string.Text_AVGTempScore_Cold;
        }

        return this.getString(nResId);
    }

    /**
     * Left empty; the profile and database are loaded in onCreate instead.
     */
    @Override
    protected void initData()
    {

    }

    /**
     * Binds the base class's navigationBar field, which onCreate then uses to set the title.
     */
    @Override
    protected void initNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_dailystats_Navigationbar);
    }

    /**
     * Reloads the avatar into userIcon with downloadListener attached; userIcon is assigned in
     * initUserInfo, so this relies on onCreate having run first.
     */
    @Override
    protected void onResumeRefresh()
    {
        LogUtil.debug(logTag, "mUserProfileModel.mAvatar is " + userProfileModel.avatar);
        loadRecyclingImage(userIcon, userProfileModel.avatar, this.downloadListener, true, true);
    }

    /**
     * Callback for avatar loading. Only a completed file download does anything: it removes that
     * URL from ImageLoader's cache so a later lookup does not return the earlier cached image.
     * Every other callback is a no-op, and the boolean ones return false.
     */
    private ResponseListener downloadListener = new ResponseListener()
    {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result)
        {
            LogUtil.debug(logTag, "request.mRequestUrl is " + request.url);

            ImageLoader.removeFromCache(request.url);
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result)
        {
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse result)
        {
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result)
        {

        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String result)
        {

        }
    };

    /**
     * Order matters here: statsDatabase is set before initCards because the card refreshes query
     * or close it, and viewList is filled before initViewPager builds the adapter from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogUtil.trace(logTag);

        // The cached profile must be loaded before initUserInfo and onResumeRefresh, which read its
        // fields without a null check.
        userProfileModel = AppState.getInstance().getCachedUserInfo();

        statsDatabase = ClingDatabase.getInstance();

        // navigationBar is read right after super.onCreate, so it must already be bound by then.
        navigationBar.setNavTitle(R.string.Text_dailystats_NavTitle);

        this.initUserInfo();

        this.viewList = new ArrayList<View>();
        this.initCards(viewList);
        initViewPager();

        // Lights the first dot, because no page-change callback has run yet for the page the pager
        // opens on.
        this.updateBottomPageIndicator(currentPageIndex);
    }

    /**
     * Looks up all four dots on each call, painting the one at currentPageIndex blue and the rest
     * gray; an index outside 0–3 leaves every dot gray. The parameter shadows the field of the
     * same name, so the field is neither read nor changed here.
     */
    private void updateBottomPageIndicator(int currentPageIndex)
    {
        for (int i = 0; i < BottomPageIndexResourceID.length; i++)
        {
            ImageView mIndicatorView = (ImageView) findViewById(BottomPageIndexResourceID[i]);

            mIndicatorView.setImageResource(i == currentPageIndex ? R.drawable.bullet_blue : R.drawable.bullet_gray);
        }
    }

    /**
     * userIcon is kept in a field because onResumeRefresh loads the avatar into it later; the
     * other header views are filled once here.
     */
    private void initUserInfo()
    {
        this.userIcon = (RecyclingImageView) findViewById(R.id.Image_dailystats_UserIcon);
        this.genderIcon = (ImageView) findViewById(R.id.Image_dailystats_Gender);
        this.nicknameView = (TextView) findViewById(R.id.Text_dailystats_Nickname);
        this.ageView = (TextView) findViewById(R.id.Text_dailystats_Age);

        // A gender of 0 shows the male icon; any other value shows the female icon.
        genderIcon.setImageResource(userProfileModel.gender == 0 ? R.drawable.profile_man_button_highlight_2x
                : R.drawable.profile_woman_button_highlight_2x);

        this.nicknameView.setText(userProfileModel.nickName);
        LogUtil.debug(logTag, "mUserProfileModel.mnAge is " + userProfileModel.age);
        this.ageView.setText(this.getAgeText());
    }

    /**
     * Makes the custom pager swipeable, backs it with viewList through ViewListPagerAdapterImpl,
     * and keeps the dot indicator in step with the selected page; the two scroll callbacks are not
     * needed and stay empty.
     */
    private void initViewPager()
    {
        this.pager = (ClingViewPager) findViewById(R.id.cling_dailystats_pager);
        pager.setScrollable(true);

        ViewListPagerAdapterImpl mViewList = new ViewListPagerAdapterImpl(viewList);
        pager.setAdapter(mViewList);

        ViewPager.OnPageChangeListener myPagerChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            // pageIndex is the adapter position, which equals the card's index in viewList and the
            // dot's index in BottomPageIndexResourceID.
            @Override
            public void onPageSelected(int pageIndex)
            {
                DailyStatsActivity.this.updateBottomPageIndicator(pageIndex);
            }
        };
        pager.setOnPageChangeListener(myPagerChangeListener);
    }

    /**
     * Heart-rate card: today's value with its rating, plus the time spent in three heart-rate
     * bands, shown as text and as bars relative to the longest band.
     */
    private class HeartRateView extends ClingBaseView
    {
        public TextView heartRateNumView = null;
        public TextView heartRateCommentView = null;
        public ImageView heartRateIcon = null;

        public TextView lightActivityNumView = null;
        public TextView weightControlNumView = null;
        public TextView intensiveTrainingNumView = null;

        public ProgressBar lightActivityProgress = null;
        public ProgressBar weightControlProgress = null;
        public ProgressBar intensiveTrainingProgress = null;

        public RelativeLayout detailLayout = null;

        public HeartRateView(Context context, AttributeSet attrs)
        {
            super(context, attrs);

            // The layout is inflated without a parent and then added as this view's first child,
            // so every lookup goes through rootView.
            View rootView = LayoutInflater.from(context).inflate(R.layout.view_dailystats_heartrate, null);

            heartRateNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_HeartrateNum);
            heartRateCommentView = (TextView) rootView.findViewById(R.id.Text_dailystats_HeartrateComment);

            lightActivityNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_HeartrateLightActivityNum);
            weightControlNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_HeartrateWeightControlNum);
            intensiveTrainingNumView = (TextView) rootView
                    .findViewById(R.id.Text_dailystats_HeartrateIntensiveTrainingNum);

            lightActivityProgress = (ProgressBar) rootView
                    .findViewById(R.id.ProgressBar_dailystats_HeartrateLightActivity);
            weightControlProgress = (ProgressBar) rootView
                    .findViewById(R.id.ProgressBar_dailystats_HeartrateWeightControl);
            intensiveTrainingProgress = (ProgressBar) rootView
                    .findViewById(R.id.ProgressBar_dailystats_HeartrateIntensiveTraining);

            detailLayout = (RelativeLayout) rootView.findViewById(R.id.Layout_dailystats_HeartrateDetail);
            // Tapping the detail area opens the charts screen for the current moment with chart
            // type 0.
            detailLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Converted to seconds, the same unit refresh uses for its queries.
                    long lDayTime = TimeUtils.getCurrentTimeMillis() / 1000;
                    DailyStatsActivity.this.openSportCharts(lDayTime, 0);
                }
            });

            this.addView(rootView, 0);
        }

        /**
         * Reads today's summary value and three band durations, closes the database, then fills
         * the text and bars. Each bar's progress is its duration as a percent of the longest of
         * the three, truncated; for example, 30, 60 and 15 minutes give 50, 100 and 25.
         */
        public void refresh()
        {
            long now = TimeUtils.getCurrentTimeSeconds();
            // Today's value is narrowed to int before it is rated and formatted.
            int todayHeartRate = (int) ClingCommonUtil.getDailyDataValue(0, ClingCommonUtil.getDaySummary(now), false);

            String heartRateComment = DailyStatsActivity.this.getHeartRateScoreText(todayHeartRate);
            this.heartRateCommentView.setText(heartRateComment);

            SpannableStringBuilder mSpannableStingBuilder = ClingCommonUtil.buildHighlightedText(
                    ClingCommonUtil.formatHeartRate(todayHeartRate), 12, Color.GRAY);
            this.heartRateNumView.setText(mSpannableStingBuilder);

            // The bands 75–100, 90–125 and 110–150 overlap, so the bars are not shares of one
            // total; they are scaled against the largest duration below instead.
            long todayLightActivityNum = DailyStatsActivity.this.statsDatabase
                    .getHeartRateDurationInt(now, 75, 100);
            long todayWeightControlNum = DailyStatsActivity.this.statsDatabase
                    .getHeartRateDurationInt(now, 90, 125);
            long todayIntensiveTrainingNum = DailyStatsActivity.this.statsDatabase
                    .getHeartRateDurationInt(now , 110, 150) ;

            // Despite the name, this holds the largest of the three durations, not their sum, so
            // the longest band always shows a full bar.
            long sumWeightClningTime = (todayLightActivityNum > todayWeightControlNum ? todayLightActivityNum
                    : todayWeightControlNum);
            sumWeightClningTime = (sumWeightClningTime > todayIntensiveTrainingNum ? sumWeightClningTime
                    : todayIntensiveTrainingNum);

            // Close DB
            DailyStatsActivity.this.statsDatabase.close();

            SpannableStringBuilder todayLightActivityNumStr = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(todayLightActivityNum), 12, Color.GRAY);
            this.lightActivityNumView.setText(todayLightActivityNumStr);

            SpannableStringBuilder todayWeightControlNumStr = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(todayWeightControlNum), 12, Color.GRAY);
            this.weightControlNumView.setText(todayWeightControlNumStr);

            SpannableStringBuilder todayIntensiveTrainingNumStr = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(todayIntensiveTrainingNum), 12, Color.GRAY);
            this.intensiveTrainingNumView.setText(todayIntensiveTrainingNumStr);

            // When every duration is zero, each bar is set to 0 directly instead of dividing by
            // zero.
            if (sumWeightClningTime > 0)
            {
                this.lightActivityProgress.setProgress((int) (todayLightActivityNum / (float) sumWeightClningTime * 100));
                this.weightControlProgress.setProgress((int) (todayWeightControlNum / (float) sumWeightClningTime * 100));
                this.intensiveTrainingProgress.setProgress((int) (todayIntensiveTrainingNum / (float) sumWeightClningTime * 100));
            }
            else
            {
                this.lightActivityProgress.setProgress(0);
                this.weightControlProgress.setProgress(0);
                this.intensiveTrainingProgress.setProgress(0);
            }
        }
    }

    /**
     * Skin-temperature card: today's average with its rating, plus the time spent cold, normal and
     * warm, with bars scaled as on the heart-rate card.
     */
    private class SkinTempView extends ClingBaseView
    {
        public TextView skinTempNumView = null;
        public TextView skinTempCommentView = null;

        public TextView normalNumView = null;
        public TextView coldNumView = null;
        public TextView warmNumView = null;

        public ProgressBar normalProgress = null;
        public ProgressBar coldProgress = null;
        public ProgressBar warmProgress = null;

        public View detailLayout = null;

        public SkinTempView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            View rootView = LayoutInflater.from(context).inflate(R.layout.view_dailystats_skintemp, null);

            skinTempNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_SkintempNum);
            skinTempCommentView = (TextView) rootView.findViewById(R.id.Text_dailystats_SkintempComment);

            normalNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_SkintempNormalNum);
            coldNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_SkintempColdNum);
            warmNumView = (TextView) rootView.findViewById(R.id.Text_dailystats_SkintempWarmNum);

            normalProgress = (ProgressBar) rootView.findViewById(R.id.ProgressBar_dailystats_SkintempNormal);
            coldProgress = (ProgressBar) rootView.findViewById(R.id.ProgressBar_dailystats_SkintempCold);
            warmProgress = (ProgressBar) rootView.findViewById(R.id.ProgressBar_dailystats_SkintempWarm);

            this.detailLayout = (View) rootView.findViewById(R.id.Layout_dailystats_SkintempDetail);
            // Tapping the detail area opens the charts screen for the current moment in seconds
            // with chart type 1.
            this.detailLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long lDayTime = TimeUtils.getCurrentTimeMillis() / 1000;
                    DailyStatsActivity.this.openSportCharts(lDayTime, 1);
                }
            });

            this.addView(rootView, 0);
        }

        /**
         * Same flow as the heart-rate card: read the values, close the database, then fill the
         * views.
         */
        public void refresh()
        {
            LogUtil.debug(logTag, "setSkinTempContent is in");

            long now = TimeUtils.getCurrentTimeSeconds();

            double todayAvgTemperature = ClingCommonUtil.getDailyDataValue(1, ClingCommonUtil.getDaySummary(now), false);

            // The cast truncates toward zero, so 36.8 is rated as 36 (Warm), 33.9 as 33
            // (Comfortable) and 29.5 as 29 (Cold).
            String skinTempComment = DailyStatsActivity.this.getAvgTempScoreText((int) todayAvgTemperature);
            this.skinTempCommentView.setText(skinTempComment);

            // elapsed time definition, skin temperature region
            // cold:<30: sec
            // normol:30-35,sec
            // warm:>35.0,sec
            long normalTemerRegion = DailyStatsActivity.this.statsDatabase.getSkinTempDurationDay(now,
                    30.0, 35.0);
            // Together the three queried ranges span only 20 to 45, and each is passed as a lower
            // and upper bound.
            long coldTemperRegion = DailyStatsActivity.this.statsDatabase.getSkinTempDurationDay(now, 20.0,
                    29.99);
            long warmTemperRegin = DailyStatsActivity.this.statsDatabase.getSkinTempDurationDay(now, 35.01,
                    45.0);

            // Largest of the three durations; for example, normal 6 h, cold 1 h and warm 0 give
            // bars of 100, 16 and 0, since 16.67 is truncated.
            long sumTime = (normalTemerRegion > coldTemperRegion ? normalTemerRegion : coldTemperRegion);
            sumTime = (sumTime > warmTemperRegin ? sumTime : warmTemperRegin);

            // Close DB
            DailyStatsActivity.this.statsDatabase.close();

            // Shown as the unrounded double through formatTemperature, while the rating above used
            // the truncated value.
            this.skinTempNumView.setText(ClingCommonUtil.formatTemperature(todayAvgTemperature));

            SpannableStringBuilder mSpannableStingBuilderNormal = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(normalTemerRegion), 12, Color.GRAY);
            this.normalNumView.setText(mSpannableStingBuilderNormal);

            SpannableStringBuilder mSpannableStingBuilderCold = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(coldTemperRegion), 12, Color.GRAY);
            coldNumView.setText(mSpannableStingBuilderCold);

            SpannableStringBuilder mSpannableStingBuilderWarm = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(warmTemperRegin), 12, Color.GRAY);
            warmNumView.setText(mSpannableStingBuilderWarm);

            // Sets explicit zeros when no time was recorded in any range, avoiding a 0/0 division.
            if (sumTime > 0)
            {
                this.normalProgress.setProgress((int) (normalTemerRegion / (float) sumTime * 100));
                coldProgress.setProgress((int) (coldTemperRegion / (float) sumTime * 100));
                warmProgress.setProgress((int) (warmTemperRegin / (float) sumTime * 100));
            }
            else
            {
                this.normalProgress.setProgress(0);
                coldProgress.setProgress(0);
                warmProgress.setProgress(0);
            }
        }
    }

    /**
     * Trend card comparing today with yesterday for sleep, steps, calories, active time and
     * distance; each row shows today's value, the unsigned change, and up or down styling.
     */
    private class HealthTrendView extends ClingBaseView
    {
        public TextView sleepTodayView = null;
        public TextView sleepTrendView = null;
        public ImageView sleepArrowView = null;

        public TextView stepTodayView = null;
        public TextView stepTrendView = null;
        public ImageView stepArrowView = null;

        public TextView caloriesTodayView = null;
        public TextView caloriesTrendView = null;
        public ImageView caloriesArrowView = null;

        public TextView sportTodayView = null;
        public TextView sportTrendView = null;
        public ImageView sportArrowView = null;

        public TextView distanceTodayView = null;
        public TextView distanceTrendView = null;
        public ImageView distanceArrowView = null;

        /**
         * Inflates the trend layout and binds a value view, a change view and an arrow for each of
         * the five rows; no data is read here, so the numbers appear only after refresh.
         */
        public HealthTrendView(Context context, AttributeSet attrs)
        {
            super(context, attrs);

            View rootView = LayoutInflater.from(context).inflate(R.layout.view_dailystats_healthtrend, null);

            sleepTodayView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendSleepToday);
            sleepTrendView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendSleepTrend);
            sleepArrowView = (ImageView) rootView.findViewById(R.id.Image_dailystats_HealthtrendSleepTrend);
            stepTodayView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendStepToday);
            stepTrendView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendStepTrend);
            stepArrowView = (ImageView) rootView.findViewById(R.id.Image_dailystats_HealthtrendStepTrend);
            caloriesTodayView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendCaloriesToday);
            caloriesTrendView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendCaloriesTrend);
            caloriesArrowView = (ImageView) rootView.findViewById(R.id.Image_dailystats_HealthtrendCaloriesTrend);
            sportTodayView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendSportToday);
            sportTrendView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendSportTrend);
            sportArrowView = (ImageView) rootView.findViewById(R.id.Image_dailystats_HealthtrendSportTrend);
            distanceTodayView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendDistanceToday);
            distanceTrendView = (TextView) rootView.findViewById(R.id.Text_dailystats_HealthtrendDistanceTrend);
            distanceArrowView = (ImageView) rootView.findViewById(R.id.Image_dailystats_HealthtrendDistanceTrend);

            addView(rootView, 0);
        }

        /**
         * Sleep is formatted by formatHourMinuteCn; for example, 420 today against 480 yesterday
         * shows today's 420 and a change of 60, both in that format, with the down styling.
         */
        private void updateSleepItem(int yesterdayValue, int todayValue)
        {
            SpannableStringBuilder formatSleepTotalTime = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(todayValue), 12, Color.GRAY);
            this.sleepTodayView.setText(formatSleepTotalTime);

            // Math.abs makes the change unsigned; its direction is carried only by the background,
            // text colour and arrow set below.
            SpannableStringBuilder formatSleepTrendTime = ClingCommonUtil
                    .buildHighlightedText(TimeUtils.formatHourMinuteCn(Math.abs(todayValue - yesterdayValue)), 12,
                            Color.WHITE);
            this.sleepTrendView.setText(formatSleepTrendTime);

            // Only a strict increase counts as up; equal values get the down background, white
            // text and down arrow.
            if (todayValue > yesterdayValue)
            {
                this.sleepTrendView
                        .setBackgroundResource(R.drawable.shape_dailystats_healthtrendup);
                this.sleepTrendView.setTextColor(Color.GRAY);
                this.sleepArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_up_2x);
            }
            else
            {
                this.sleepTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrenddown);
                this.sleepTrendView.setTextColor(Color.WHITE);
                this.sleepArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_down_2x);
            }
        }

        /**
         * Steps use formatter selector 3 for both today's count and the unsigned change; a tie
         * shows the down styling, as in the sleep row.
         */
        private void updateStepItem(int yesterdayValue, int todayValue)
        {
            SpannableStringBuilder formatStepTotalTime = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(3, todayValue), 12,
                    Color.GRAY);
            this.stepTodayView.setText(formatStepTotalTime);

            SpannableStringBuilder formatStepTrendTime = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(3, Math.abs(todayValue
                    - yesterdayValue)), 12, Color.WHITE);
            this.stepTrendView.setText(formatStepTrendTime);

            if (todayValue > yesterdayValue)
            {
                this.stepTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrendup);
                this.stepTrendView.setTextColor(Color.GRAY);
                this.stepArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_up_2x);
            }
            else
            {
                this.stepTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrenddown);
                this.stepTrendView.setTextColor(Color.WHITE);
                this.stepArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_down_2x);
            }
        }

        /**
         * Calories use formatter selector 4; unlike the other rows, this one compares with >=, so
         * an unchanged total shows the up styling.
         */
        private void updateCaloriesItem(int yesterdayValue, int todayValue)
        {
            SpannableStringBuilder formatCaloriesTotalTime = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(4, todayValue), 12,
                    Color.GRAY);
            this.caloriesTodayView.setText(formatCaloriesTotalTime);

            SpannableStringBuilder formatCaloriesTrendTime = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(4, Math.abs(todayValue
                    - yesterdayValue)), 12, Color.WHITE);
            this.caloriesTrendView.setText(formatCaloriesTrendTime);

            if (todayValue >= yesterdayValue)
            {
                this.caloriesTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrendup);
                this.caloriesTrendView.setTextColor(Color.GRAY);
                this.caloriesArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_up_2x);
            }
            else
            {
                this.caloriesTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrenddown);
                this.caloriesTrendView.setTextColor(Color.WHITE);
                this.caloriesArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_down_2x);
            }
        }

        /**
         * Distance uses formatter selector 5 and the strict comparison, so equal distances show
         * the down styling.
         */
        private void updateDistanceItem(int yesterdayValue, int todayValue)
        {
            SpannableStringBuilder formatDistanceTotalTime = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(5, todayValue), 12,
                    Color.GRAY);
            this.distanceTodayView.setText(formatDistanceTotalTime);

            SpannableStringBuilder formatDistanceTrendTime = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(5, Math.abs(todayValue
                    - yesterdayValue)), 12, Color.WHITE);
            this.distanceTrendView.setText(formatDistanceTrendTime);

            if (todayValue > yesterdayValue)
            {
                this.distanceTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrendup);
                this.distanceTrendView.setTextColor(Color.GRAY);
                this.distanceArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_up_2x);
            }
            else
            {
                this.distanceTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrenddown);
                this.distanceTrendView.setTextColor(Color.WHITE);
                this.distanceArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_down_2x);
            }
        }

        /**
         * Active time is formatted by formatHourMinuteCn like sleep and uses the same strict up
         * test.
         */
        private void updateSportItem(int yesterdayValue, int todayValue)
        {
            SpannableStringBuilder formatSportTotalTime = ClingCommonUtil.buildHighlightedText(
                    TimeUtils.formatHourMinuteCn(todayValue), 12, Color.GRAY);
            this.sportTodayView.setText(formatSportTotalTime);

            SpannableStringBuilder formatSportTrendTime = ClingCommonUtil
                    .buildHighlightedText(TimeUtils.formatHourMinuteCn(Math.abs(todayValue - yesterdayValue)), 12,
                            Color.WHITE);
            this.sportTrendView.setText(formatSportTrendTime);

            if (todayValue > yesterdayValue)
            {
                this.sportTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrendup);
                this.sportTrendView.setTextColor(Color.GRAY);
                this.sportArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_up_2x);
            }
            else
            {
                this.sportTrendView.setBackgroundResource(R.drawable.shape_dailystats_healthtrenddown);
                this.sportTrendView.setTextColor(Color.WHITE);
                this.sportArrowView.setBackgroundResource(R.drawable.today_analysis_arrow_down_2x);
            }
        }

        /**
         * Yesterday is read as the summary for exactly 24 hours before now; then each row is
         * updated and the database closed.
         */
        public void refresh()
        {

            long now = TimeUtils.getCurrentTimeSeconds();

            DaySummary todayDaySummary = ClingCommonUtil.getDaySummary(now);

            // 24 * 60 * 60 is 86,400, matching the seconds unit of now.
            DaySummary yesterdayDaySummary = ClingCommonUtil.getDaySummary(now - 24 * 60 * 60);

            this.updateSleepItem(yesterdayDaySummary.sleepTotal, todayDaySummary.sleepTotal);
            this.updateStepItem(yesterdayDaySummary.stepTotal, todayDaySummary.stepTotal);

            // Calories are narrowed to int before comparing, so both the change and the up/down
            // decision use the narrowed totals.
            int todayCaloriesTotalTime = (int) todayDaySummary.caloriesTotal;
            int yesterdayCaloriesTotalTime = (int) yesterdayDaySummary.caloriesTotal;
            this.updateCaloriesItem(yesterdayCaloriesTotalTime, todayCaloriesTotalTime);

            this.updateDistanceItem(yesterdayDaySummary.distanceTotal, todayDaySummary.distanceTotal);
            int todaySportTotalTime = todayDaySummary.sportsTimeTotal;
            int yesterdaySportTotalTime = yesterdayDaySummary.sportsTimeTotal;
            this.updateSportItem(yesterdaySportTotalTime, todaySportTotalTime);

            // Close DB
            DailyStatsActivity.this.statsDatabase.close();
        }
    }

    /**
     * Steps card holding a DailyStatsStepsView from its layout; this holder reads no data itself.
     */
    private class StepsChartHolder extends ClingBaseView
    {
        DailyStatsStepsView stepsView;

        public StepsChartHolder(Context context, AttributeSet attrs)
        {
            super(context, attrs);

            View rootView = LayoutInflater.from(context).inflate(R.layout.view_dailystats_steps, null);

            stepsView = (DailyStatsStepsView) rootView.findViewById(R.id.ChartView_dailystats_Steps);

            this.addView(rootView, 0);
        }

        /**
         * Only asks the chart view to redraw; what it draws is decided by that view.
         */
        public void refresh()
        {
            stepsView.invalidate();
        }
    }

    /**
     * If the fling's start point e1 lies inside the pager, the method returns false without
     * calling the base handler, so the base class's fling handling never acts on gestures that
     * begin over the cards; flings that start elsewhere go to the base class.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isInner = isPointInView((int)e1.getX(),
                (int)e1.getY(), pager);

        if (!isInner)
            return super.onFling(e1, e2, velocityX, velocityY);
        else return false;
    }
}
