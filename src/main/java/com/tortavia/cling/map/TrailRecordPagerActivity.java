/*
 * Shows the detail screen for one recorded exercise trail. It reads the record, its track points,
 * minute rows and device upstream rows from local databases or from a server answer, and derives
 * per-kilometre or per-lap milestones with paces. These fill a map, a pager of detail, pace and
 * trend pages and, on cloud builds, a scrolling summary with heart-rate, altitude and
 * step-frequency charts. onCreate reads the time range, sport type, user and gps id from the
 * intent and builds the views; onMapInitialized then runs LoadTask, whose completion draws the
 * route and refreshes each page. networkListener repeats that refresh when server data arrives,
 * and both paths rebuild the shared track under dataLock.
 */
package com.tortavia.cling.map;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ViewPagerAdapter;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingChartView;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.CloudDataSumItemView;
import com.tortavia.cling.baseview.ListViewEmbedScrollView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.RelativeLayoutForMapInScroll;
import com.tortavia.cling.baseview.TrailRecordTrendView;
import com.tortavia.cling.baseview.roundedimageview.RoundedImageView;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.WeatherIcons;
import com.tortavia.cling.util.baseactivity.ClingMapBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class TrailRecordPagerActivity extends ClingMapBaseActivity {
    private static final String LOG_TAG = "TrailRecordPagerActivity";

    /**
     * Root of the non-cloud layout; onCreate shows either it or cloudScrollView, never both,
     * depending on isCloudVersion.
     */
    private RelativeLayout clingPartLayout = null;
    private ScrollView cloudScrollView = null;
    private LinearLayout cloudContainer = null;
    /**
     * Two QR-code strips that captureCloudImage makes visible one at a time, only while a bitmap
     * of cloudContainer is drawn, and then hides again.
     */
    private RelativeLayout shortQrLayout = null;
    private RelativeLayout longQrLayout = null;
    /**
     * Shown in place of the map for the map-less types 9013 to 9017, and reused by the share
     * button to hold a still map screenshot while the cloud layout is captured.
     */
    private ImageView indoorBgView = null;

    /**
     * Map holder inside the cloud scroll view; onCreate hands it cloudScrollView through its
     * public scrollView field.
     */
    private RelativeLayoutForMapInScroll mapScrollContainer = null;
    /**
     * Pager holding pagerViews; swiping is turned off in showGpsDialog, so pages change only
     * through titleClickListener.
     */
    private ClingViewPager viewPager;
    /**
     * Same view as trendTitleLayout, since both look up the trend title id; onCreate hides it and
     * showGpsDialog shows it again for types 4000 to 5007.
     */
    private RelativeLayout trendLayout;

    /**
     * Pager pages created in showGpsDialog; paceListView and trendView stay null for the sport
     * types that have no such page, so every caller checks them for null.
     */
    private RecordDetailsView recordDetailsView;
    private PaceListView paceListView;
    private TrailRecordTrendView trendView = null;

    private RelativeLayout trackMapLayout;
    /**
     * Totals panel over the map; a tap slides it by its bottom height, and updateStatsPanel fills
     * its distance, calories, duration and paces.
     */
    private MapStatisticsView statisticsPanel;
    private RelativeLayout trackTitleLayout;
    private RelativeLayout detailsTitleLayout;
    private RelativeLayout paceTitleLayout;
    private RelativeLayout trendTitleLayout;
    private TextView trackTitleText;
    private TextView detailsTitleText;
    private TextView paceTitleText;
    private TextView trendTitleText;
    private TextView mapTitleText;
    /**
     * The summary grid item built for item kind 3, kept so updatePaceStats can push the average
     * pace into it later; it stays unset for grid layouts that add no kind 3 item.
     */
    private CloudDataSumItemView dataSumItemView = null;

    private RelativeLayout userDataLayout;
    /**
     * Grid of summary items rebuilt by updateCloudSummary, which clears it first so repeated calls
     * do not stack items.
     */
    private GridLayout dataSumGrid;

    private View trackIndicator;
    private View detailsIndicator;
    private View paceIndicator;
    private View trendIndicator;

    /**
     * Pages in pager order: details first, then the pace list when the type has one, then the
     * trend view for types 4000 to 5007.
     */
    private List<View> pagerViews;

    /**
     * Pager item indexes used by titleClickListener: the details title selects item 0, the pace
     * title item 1 and the trend title item 2.
     */
    final public static int ViewPageTrailTrack   = 0;
    final public static int ViewPageRecordDetails = 1;
    final public static int ViewPageRecordPace  = 2;
    final private int trackPageIndex = 0;
    /**
     * detailsPageIndex, value 1, is the pager item that onFling compares against.
     */
    final private int detailsPageIndex = 1;
    final private int pacePageIndex = 2;

    /**
     * Start and end of the trail in seconds; the minute checks divide their difference by 60, and
     * beginTime also keys the record, track and upstream lookups.
     */
    private long beginTime = 0;
    private long endTime = 0;

    /**
     * The code drives nearly every branch: 10 to 16, 1001 and the x001 codes get speed display
     * from setMinPace and setMaxPace, x002 to x007 and 9013 to 9015 have no map, and 9016 uses lap
     * data.
     */
    private int trailType = 0;  // 轨迹类型
    /**
     * Owner of the trail; defaults to the signed-in user and is replaced by a positive user id
     * from the intent. When it is not the current user, track data comes from a cached or fresh
     * server answer instead of the local database.
     */
    private int userId      = AppState.getInstance().getCurrentUserId();
    /**
     * Server-side GPS record id, taken from the intent or else from ImageCacheManager's current
     * trail; used in the cache key and the share bundle.
     */
    private int gpsId       = 0;
    private int startIndex  = 0;

    /**
     * True when paces are listed as time per kilometre; onCreate sets it false for speed sports,
     * which then list km/h instead.
     */
    private boolean usePaceUnit = true;
    /**
     * Whether the statistics panel is expanded; flipped before each slide animation.
     */
    private boolean panelExpanded = true;

    /**
     * Monitor shared by LoadTask and the GPS response handler, so trackPoints is not rebuilt by
     * both paths at the same time.
     */
    private String dataLock = "adapter_lock";

    /**
     * Replaced as a whole by onTraceCorrected and loadGpsInfo, and appended to by parseGpsMap.
     */
    ArrayList<AddressModel> trackPoints = null;             // 全部的轨迹点
    /**
     * Starts as an empty list, though the milestone builders may replace it with null; entry 0 is
     * the start point with milestone number 0, later entries mark each kilometre and the finish.
     */
    ArrayList<AddressModel> milestones = new ArrayList<>(); // 里程碑

    /**
     * Totals copied from the record in LoadTask and possibly overwritten by a server answer;
     * RecordDetailsView prefers them over the record's own values when mnTotalSteps is positive.
     */
    public int mnHeartrate = 0;
    public int mnTotalSteps = 0;
    public long mlActiveMinutes = 0;

    /**
     * Nonzero means the screen was opened from elsewhere, which hides the share button.
     */
    private int navFrom = 0;

    /**
     * Rows for the pace list page, one map per kept milestone; created once, then cleared and
     * refilled in place so its adapter keeps seeing the same list.
     */
    private ArrayList<Map<String, Object>> paceListData = null;
    /**
     * Rows for the cloud milestone list, likewise cleared and refilled in place so paceUnitAdapter
     * keeps the same list.
     */
    private ArrayList<Map<String, Object>> milestoneData = null;
    private int[] trackItemIds = new int[]{
            R.id.view_map_track_distance_num,
            R.id.view_map_track_sport_duration,
            R.id.view_map_track_sport_pace,
            R.id.view_map_track_sport_delta_pace };
    /**
     * Target views for SimpleAdapter binding, matched by position to cloudKeys.
     */
    private int[] unitItemIds = new int[]{
            R.id.Txtv_CloudTrailPaceUnitKMNum,
            R.id.Txtv_CloudTrailPaceUnitTotaltime,
            R.id.Txtv_CloudTrailPaceUnitPaceorSpeed,
            R.id.Imgv_CloudTrailPaceUnitPaceUpOrDown,
            R.id.Imgv_CloudTrailPaceUnitPaceUpOrDown };
    private String[] trackKeys = new String[] { "distance", "duration", "pace", "deltapace", "deltaspeed" };
    /**
     * Keys of each cloud row: milestone number, elapsed time text, pace, pace change and speed
     * change.
     */
    private String[] cloudKeys = new String[] { "distancenum", "totaltime", "paceorspeed", "deltapace", "deltaspeed" };

    /**
     * Largest and smallest pace among numbered milestones, recomputed by updateMilestoneList and
     * read by PaceUnitAdapter to size each row's bar.
     */
    private long maxPace = 0;
    private long minPace = 0;

    private PaceUnitAdapter paceUnitAdapter = null;
    private ListViewEmbedScrollView cloudListView = null;
    private TextView subPaceKmText = null;
    private RelativeLayout moreButton = null;
    /**
     * False limits the cloud list to the first eleven milestone entries; the more button sets it
     * true.
     */
    private boolean showAllMilestones = false;

    /**
     * hrChart is found in onCreate and drawn by updateHrChart.
     */
    private LineChart hrChart = null;
    private ClingChartView cloudChartView = null;
    private BarChart cloudBarChart = null;
    private LinearLayout cloudChartLayout = null;
    private TextView paceMaxTitleText = null;
    private TextView paceMaxValueText = null;
    private TextView paceMinTitleText = null;
    private TextView paceMinValueText = null;
    /**
     * Cloud modules hidden for map-less types: the altitude module for 9013 to 9017, the pace list
     * also for 9014, 9015 and 9017.
     */
    private RelativeLayout paceListModule = null;
    private ConstraintLayout altitudeModule = null;

    final private int maxPoints = 10;

    /**
     * Binds the cloud milestone rows: SimpleAdapter fills the text views from cloudKeys, and
     * getView then reformats the pace, draws a pace bar sized against the slowest split, adds a
     * separator and picks an up or down arrow.
     */
    public class PaceUnitAdapter extends SimpleAdapter{
        Context context;

        public PaceUnitAdapter(Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows may be recycled, so the separator visibility and bar width are set on every
            // call, not only when they change.
            View view = super.getView(position, convertView, parent);

            if (view != null) {
                Map mapData = (Map) ClingCommonUtil.castObject(getItem(position));
                if (mapData != null) {
                    // 格式化配速文本
                    TextView paceText = (TextView) view.findViewById(R.id.Txtv_CloudTrailPaceUnitPaceorSpeed);
                    // Replaces the raw number bound by SimpleAdapter with a minutes-and-seconds
                    // text.
                    long pace = ClingCommonUtil.getLong(mapData, cloudKeys[2]);
                    paceText.setText(TimeUtils.formatSignedMinSec(pace));

                    // 每 5 项显示一条分隔线
                    View viewSep = view.findViewById(R.id.View_CloudTrailPaceUnitSeperateBar);
                    // Positions 4, 9, 14 and so on get the separator.
                    if( 0 == ( (position + 1) % 5 ) ) {
                        viewSep.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewSep.setVisibility(View.GONE);
                    }

                    // 设置配速条占比
                    ImageView imgPgs = (ImageView) view.findViewById(R.id.Imgv_CloudTrailPaceUnitPacePgs);
                    ImageView imgBg = (ImageView) view.findViewById(R.id.Imgv_CloudTrailPaceUnitPacePgsBg);
                    // Bar width is the background width scaled by pace / maxPace, so the slowest
                    // split fills the bar. Example: background 200 px, maxPace 400 and pace 300
                    // give 150 px.
                    ViewGroup.LayoutParams layParams = imgPgs.getLayoutParams();
                    int bgWidth = imgBg.getLayoutParams().width;
                    LogUtil.debug(LOG_TAG, String.format("pace:%d,CloudPaceMax:%d,CloudPaceMin:%d",pace,maxPace,minPace));
                    // Checked before minPace, so when every split has the same pace the bar is red
                    // and full width.
                    if(pace == maxPace){
                        imgPgs.setBackground(getResources().getDrawable(R.drawable.corner_10dp_gradient_red));
                    }else if(pace == minPace){
                        imgPgs.setBackground(getResources().getDrawable(R.drawable.corner_10dp_gradient_green));
                        bgWidth = (int)((float) bgWidth * (float) minPace / maxPace);
                    }else {
                        imgPgs.setBackground(getResources().getDrawable(R.drawable.corner_10dp_solid_lightblue));
                        bgWidth = (int)((float) bgWidth * (float) pace / maxPace);
                    }
                    layParams.width = bgWidth;
                    imgPgs.setLayoutParams(layParams);
                    // 设置箭头
                    long deltaPace = ClingCommonUtil.getLong(mapData, cloudKeys[3]);
                    ClingCommonUtil.getDouble(mapData, cloudKeys[4]);
                    ImageView imgPace = (ImageView) view.findViewById(R.id.Imgv_CloudTrailPaceUnitPaceUpOrDown);
                    // Row 0 has no previous split, so its arrow is not set here.
                    if (position != 0) {
                        if (deltaPace >= 0) {
                            imgPace.setImageDrawable(getDrawable(R.drawable.weide_paceunit_downarrow));
                        } else {
                            imgPace.setImageDrawable(getDrawable(R.drawable.weide_paceunit_uparrow));
                        }
                    }
                }
            }

            return view;
        }
    }

    /**
     * Pass-through to ViewPagerAdapter over the page list built in showGpsDialog.
     */
    private class TrailPagerAdapter extends ViewPagerAdapter {

        public TrailPagerAdapter(List<View> views) {
            super(views);
        }
    }

    /**
     * Details page. As an inner class it reads the activity's trailType, beginTime, milestones and
     * step totals directly; refreshDetails is the one entry that reloads the record and fills
     * every field.
     */
    public class RecordDetailsView extends ClingBaseView {
        private View contentView = null;
        private TextView distanceText;
        private TextView durationText;
        private TextView hrText;
        private TextView hrTitleText;
        private ImageView hrIcon;
        private TextView stepText;
        private TextView velocityText;
        private TextView calText;
        private TextView pacePageText;
        private RelativeLayout paceMinLayout;
        private RelativeLayout paceMaxLayout;
        private TextView paceMinText;
        private TextView paceMaxText;
        private TextView sportsTimeText;
        private TextView stepLengthText;
        private TextView stepPaceText;


        public RecordDetailsView(Context context, AttributeSet ats) {
            super(context, ats);
            this.context = context;

            LogUtil.trace(LOG_TAG);

            // Inflated without a parent, so the attach flag has no effect; the tree is added by
            // addView once its views are bound.
            contentView = LayoutInflater.from(context).
                    inflate(R.layout.view_trailrecordpager_recorddetails, null, true);
            bindViews();
            addView(contentView);
        }


        /**
         * Shows the step count only when it is positive and the type is not one of the speed or
         * indoor types listed; otherwise a dash.
         */
        private void updateStepText(int trailType, int totalSteps) {
            if(totalSteps > 0 &&
                    !(trailType >= 10 && trailType <= 16 || trailType == 1001 ||
                            ClingCommonUtil.isPeakIndoor(trailType) ||
                            trailType == 4001 || ClingCommonUtil.isIndoorLeap(trailType) ||
                            trailType == 5001 || ClingCommonUtil.isIndoorAura(trailType) ||
                            trailType == 7001 || ClingCommonUtil.isIndoorThermo(trailType) ||
                            trailType == 8001 || ClingCommonUtil.isIndoorEte(trailType))){
                stepText.setText(String.valueOf(totalSteps));
            }else{
                stepText.setText("-");
            }
        }

        /**
         * Stride in centimetres is metres × 100 / steps, e.g. 1500 m over 2000 steps gives 75.
         * Cadence is steps / activeTime rounded, with activeTime in minutes from mlActiveMinutes,
         * e.g. 3000 steps in 20 minutes gives 150. Zero steps or zero time leave the matching text
         * as it was.
         */
        private void updateStepLength(int trailType, int steps, float fDistance, float activeTime) {
            if((trailType >= 10 && trailType <= 16 || trailType == 1001 ||
                    ClingCommonUtil.isPeakIndoor(trailType) ||
                    trailType == 4001 || ClingCommonUtil.isIndoorLeap(trailType) ||
                    trailType == 5001 || ClingCommonUtil.isIndoorAura(trailType) ||
                    trailType == 7001 || ClingCommonUtil.isIndoorThermo(trailType) ||
                    trailType == 8001 || ClingCommonUtil.isIndoorEte(trailType))){
                stepLengthText.setText("-");
                stepPaceText.setText("-");
            }else{
                if(steps > 0){
                    stepLengthText.setText(String.valueOf((int)(fDistance * 100.0f / steps)));
                }
                if(activeTime > 0.0f){
                    double dStepPace = steps / activeTime;
                    stepPaceText.setText(String.valueOf((int)(dStepPace + 0.5)));
                }
            }
        }

        /**
         * Types 18 and above take the average of stored heart-rate samples between beginTime and
         * lEndTime; lower types use nHr. Either way a value of zero or less shows a dash.
         */
        private void updateHrOrTemp(int nHr, long lEndTime) {
            if(trailType >= 18){
                int avgHr = GpsDataDatabase.getInstance().getAverageHeartRate(beginTime, lEndTime);
                if(avgHr > 0) {
                    hrText.setText("" + avgHr);
                }else{
                    hrText.setText("-");
                }
            }else{
                if(nHr > 0){
                    hrText.setText(String.valueOf(nHr));
                }else{
                    hrText.setText("-");
                }
            }

            // Temperature types 7000 to 7007 and 8000 to 8007 then overwrite that text with a
            // day-summary temperature and swap the title and icon.
            if((trailType >= 7000 && trailType <= 7007) || (trailType >= 8000 && trailType <= 8007)){
                // 温湿度记录
                DaySummary daySum = ClingCommonUtil.getDaySummary(TimeUtils.getDayKey(lEndTime));
                hrText.setText(String.format("%.1f", daySum.skinTemperature));
                // When the package check passes, the wrist reading replaces the skin reading.
                if(ClingCommonUtil.isPackageEtehealth()){
                    hrText.setText(String.format("%.1f", daySum.wristTemperature));
                }
                hrTitleText.setText(getResources().getString(R.string.TEXT_TEMPERATUREV2));
                hrIcon.setImageResource(R.drawable.mytrailrecorddetails_stpale_3x);
            }
        }

        /**
         * Derives milestones from minute rows. Distance is summed minute by minute; a point is
         * emitted for the first row, the last row and whenever the sum reaches the next whole
         * kilometre. Each emitted point gets its segment distance, duration and pace in seconds
         * per kilometre. Returns null when there are no rows.
         */
        private ArrayList<AddressModel> buildTrackPointsFromMinutes(long lStartime, long lEndTime)
        {
            long milestoneInterval = 1000;
            int milestonedst = 1;

            ArrayList<AddressModel> arrMilestone = null;
            float fAccDist = 0.0f;

            // 从活动分钟表里查询记录
            ArrayList<MinuteData> minutedatas = ClingDatabase.getInstance().getMinuteDataRange(lStartime, lEndTime);
            LogUtil.debug(LOG_TAG, "lStartTime: %d, lEndTime：%d", lStartime, lEndTime);
            if (minutedatas != null && minutedatas.size() > 0) {
                AddressModel preMilestone = null;
                for (int i = 0; i < minutedatas.size(); i++) {
                    MinuteData minuteData = minutedatas.get(i);
                    // Minute distances of zero or less are not added.
                    if(minuteData.distance > 0)
                        fAccDist += (float) minuteData.distance;
                    // Example, four rows of 400 m one minute apart: row 0 is the start, row 2
                    // (1200 m) becomes milestone 1 with pace 120 × 1000 / 1200 = 100, and the last
                    // row becomes milestone 2 covering 400 m in 60 s, pace 150, change 50.
                    if( (i == 0 ) || (i == minutedatas.size() - 1) ||
                            (fAccDist >= milestonedst * milestoneInterval) ) {
                        AddressModel addrMilestone = new AddressModel();
                        addrMilestone.timeStamp = minuteData.timeStamp;
                        if (i == 0) {
                            // The start keeps distance 0 even when its own minute already has
                            // distance.
                            addrMilestone.distanceFromStart = 0;
                        } else {
                            addrMilestone.distanceFromStart = fAccDist;
                        }
                        addrMilestone.milestoneNum = (int)(fAccDist / milestoneInterval);
                        // A point past the start still under one kilometre, and the final point,
                        // take the next expected number, so the finish is numbered one above the
                        // last whole kilometre passed.
                        if ( (i > 0 && addrMilestone.milestoneNum == 0) || (i == minutedatas.size() - 1)) {
                            addrMilestone.milestoneNum = milestonedst;
                        }

                        if (preMilestone != null) {
                            addrMilestone.distance = fAccDist - preMilestone.distanceFromStart;
                            addrMilestone.duration = minuteData.timeStamp - preMilestone.timeStamp;
                            // Pace is only computed over more than 0.1 m; results of 6 or less
                            // reuse the previous pace and anything over 2400 is capped at 2400.
                            if (addrMilestone.distance > 0.1) {
                                addrMilestone.pace = (long)(addrMilestone.duration * 1000 / addrMilestone.distance);
                                if (addrMilestone.pace <= 6) {
                                    addrMilestone.pace = preMilestone.pace;
                                }
                                if (addrMilestone.pace > 2400) {
                                    addrMilestone.pace = 2400;
                                }
                            }
                            // Changes start only once two points exist, so the first kilometre
                            // after the start has none. Speed change is in km/h from 3600 / pace,
                            // e.g. paces 300 and 360 give 12 − 10 = 2.
                            if (arrMilestone != null && arrMilestone.size() > 1) {
                                addrMilestone.deltaPace = (addrMilestone.pace - preMilestone.pace);
                                if( addrMilestone.pace > 0 && preMilestone.pace > 0 )
                                    addrMilestone.deltaSpeed = (3600.0 / addrMilestone.pace - 3600.0 / preMilestone.pace); // 单位：km/h
                            }
                        }

                        // The next kilometre to wait for is one past this point's number.
                        milestonedst = addrMilestone.milestoneNum + 1;
                        if( arrMilestone == null ) {
                            arrMilestone = new ArrayList<>();
                        }
                        arrMilestone.add(addrMilestone);

                        preMilestone = addrMilestone;
                    }
                }
            }
            return arrMilestone;
        }

        /**
         * Same milestone rule as the minute version, but each track point already carries its
         * cumulative totalDistance, so nothing is summed.
         */
        private ArrayList<AddressModel> buildTrackPointsFromCams(long lStartime, long lEndTime)
        {
            long milestoneInterval = 1000;
            int milestonedst = 1;

            ArrayList<AddressModel> arrMilestone = null;

            ArrayList<TrackPoint> camList = ClingDatabase.getInstance().getGpsInfoInRange(lStartime, lEndTime);
            LogUtil.debug(LOG_TAG, "lStartTime: %d, lEndTime：%d", lStartime, lEndTime);
            if (camList != null && camList.size() > 0) {
                AddressModel preMilestone = null;
                for (int i = 0; i < camList.size(); i++) {
                    TrackPoint cam = camList.get(i);
                    float fAccDist = cam.totalDistance;
                    if( (i == 0 ) || (i == camList.size() - 1) ||
                            (fAccDist >= milestonedst * milestoneInterval) ) {
                        AddressModel camMilestone = new AddressModel();
                        camMilestone.timeStamp = cam.timeStamp;
                        LogUtil.debug(LOG_TAG,"lmorgan camMilestone.timeStamp is " + camMilestone.timeStamp);

                        if (i == 0) {
                            camMilestone.distanceFromStart = 0;
                        } else {
                            camMilestone.distanceFromStart = fAccDist;
                        }
                        camMilestone.milestoneNum = (int)(fAccDist / milestoneInterval);
                        if ( (i > 0 && camMilestone.milestoneNum == 0) || (i == camList.size() - 1)) {
                            camMilestone.milestoneNum = milestonedst;
                        }

                        if (preMilestone != null) {
                            camMilestone.distance = fAccDist - preMilestone.distanceFromStart;
                            camMilestone.duration = cam.timeStamp - preMilestone.timeStamp;
                            if (camMilestone.distance > 0.1) {
                                camMilestone.pace = (long)(camMilestone.duration * 1000 / camMilestone.distance);
                                if (camMilestone.pace <= 6) {
                                    camMilestone.pace = preMilestone.pace;
                                }
                                if (camMilestone.pace > 2400) {
                                    camMilestone.pace = 2400;
                                }
                            }
                            if (arrMilestone != null && arrMilestone.size() > 1) {
                                camMilestone.deltaPace = (camMilestone.pace - preMilestone.pace);
                                if( camMilestone.pace > 0 && preMilestone.pace > 0 )
                                    camMilestone.deltaSpeed = (3600.0 / camMilestone.pace - 3600.0 / preMilestone.pace); // 单位：km/h
                            }
                        }

                        milestonedst = camMilestone.milestoneNum + 1;
                        if( arrMilestone == null ) {
                            arrMilestone = new ArrayList<>();
                        }
                        arrMilestone.add(camMilestone);

                        preMilestone = camMilestone;
                    }
                }
            }
            return arrMilestone;
        }

        /**
         * Sends the entry with the largest pace value to setMinPace and the one with the smallest
         * to setMaxPace; a record with zero distance shows zero in both.
         */
        private void updateMilestonePace(ArrayList<AddressModel> arrMilestone, ActivityRecord tsim){
            if (tsim != null ) {
                AddressModel addrMax = findPointByPace(arrMilestone, true);
                if( addrMax!=null )
                {
                    if(tsim.distance == 0){
                        setMinPace(TrailRecordPagerActivity.this.trailType, 0L);
                    }else
                        setMinPace(TrailRecordPagerActivity.this.trailType, addrMax.pace);
                }
                AddressModel addrMin = findPointByPace(arrMilestone, false);
                if( addrMin!=null )
                {
                    if(tsim.distance == 0){
                        setMaxPace(TrailRecordPagerActivity.this.trailType, 0L);
                    }else
                        setMaxPace(TrailRecordPagerActivity.this.trailType, addrMin.pace);
                }
            }
        }

        /**
         * Looks up every text and layout of the inflated page once; all setters below rely on
         * these references.
         */
        private void bindViews(){
            distanceText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPage_DisNum);
            durationText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataTimeNum);
            hrText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataHrNum);
            hrTitleText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataHrTitle);
            hrIcon = (ImageView) contentView.findViewById(R.id.Imgv_trailrecordpager_recorddetails_DataHrIcon);
            stepText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataStepNum);
            velocityText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataVelocityNum);
            calText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPageCalNum);
            pacePageText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPagePaceNum);
            paceMinLayout = (RelativeLayout) contentView.findViewById(R.id.Rlay_trailrecordpager_recorddetails_paceMin);
            paceMaxLayout = (RelativeLayout) contentView.findViewById(R.id.Rlay_trailrecordpager_recorddetails_paceMax);
            paceMinText = (TextView) contentView.findViewById(R.id.txtv_trailrecordpager_recorddetails_paceMin);
            paceMaxText = (TextView) contentView.findViewById(R.id.txtv_trailrecordpager_recorddetails_paceMax);
            sportsTimeText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataSportsTimeNum);
            stepLengthText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_StepLengthNum);
            stepPaceText = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataStepPaceNum);
        }

        /**
         * Speed types, and 9006, show a dash for pace; all others show minutes and seconds.
         */
        private void setPaceText(int trailType, long pace){
            String strPace = null;
            if( (trailType >= 10 && trailType <= 16 || trailType == 1001) ||
                    (trailType == 4001) ||
                    (trailType == 5001) ||
                    (trailType == 7001) ||
                    (trailType == 8001) ||
                    (trailType == 9006) )
                strPace = "-";
            else{
                strPace = TimeUtils.formatSignedMinSec(pace);
            }
            pacePageText.setText(strPace);
        }

        /**
         * Speed types show km/h as 3600 / pace, e.g. pace 240 s/km gives 15; a zero pace shows 0.
         * Other types show the pace itself.
         */
        private void setMinPace(int trailType, long paceMin){
            String paceMinSpeed = null;
            if( (trailType >= 10 && trailType <= 16 || trailType == 1001) ||
                    (trailType == 4001) ||
                    (trailType == 5001) ||
                    (trailType == 7001) ||
                    (trailType == 8001) ||
                    (trailType == 9006) ) {
                double fSpeed = 0.0;
                if (paceMin > 0) {
                    fSpeed = 3600.0 / paceMin;
                }
                paceMinSpeed = ClingCommonUtil.buildSpeedSpannable(fSpeed, -1).toString();
                LogUtil.debug(LOG_TAG,"strSpeed is "+ paceMinSpeed);
            }
            else
                paceMinSpeed = TimeUtils.formatSignedMinSec(paceMin);
            paceMinText.setText(paceMinSpeed);
        }

        /**
         * Same conversion as setMinPace, for the max field.
         */
        private void setMaxPace(int trailType, long paceMax){
            String paceMaxSpeed = null;
            if( (trailType >= 10 && trailType <= 16 || trailType == 1001) ||
                    (trailType == 4001) ||
                    (trailType == 5001) ||
                    (trailType == 7001) ||
                    (trailType == 8001) ||
                    (trailType == 9006) ) {
                double fSpeed = 0.0;
                if (paceMax > 0) {
                    fSpeed = 3600.0 / paceMax;
                }
                SpannableStringBuilder spSpeed = ClingCommonUtil.buildSpeedSpannable(fSpeed, -1);
                paceMaxSpeed = spSpeed.toString();
            }
            else
                paceMaxSpeed =TimeUtils.formatSignedMinSec(paceMax);
            paceMaxText.setText(paceMaxSpeed);
        }

        /**
         * Formats metres as kilometres with three decimals and drops the last digit, truncating to
         * two: 12345 gives 12.345, shown as 12.34. Values under 1000 format with no leading zero,
         * e.g. .500, so one is added to give 0.50. Locale.US keeps the decimal point a dot for
         * that check.
         */
        private void setTotalDistance(int distance){
            DecimalFormat df = new DecimalFormat("###.000", new DecimalFormatSymbols(Locale.US));
            String strDistance = null;
            strDistance = df.format((double)(distance) / 1000);
            if((strDistance.substring(0, 1)).equals(".")){
                strDistance = "0" + strDistance;
            }
            distanceText.setText(strDistance.substring(0, strDistance.length() - 1));
        }

        /**
         * Two decimals with a dot separator whatever the device locale.
         */
        private void setAvgVelocity(float fAvgVelocity){
            String strAvgVelocity = String.format(Locale.US, "%.2f", fAvgVelocity);
            velocityText.setText(strAvgVelocity);
        }

        /**
         * Indoor types show the record's stored calories; others go through getCalories, which may
         * substitute the database sport calories. The value is shown whole with grouping, e.g.
         * 12345 as 12,345.
         */
        private void setCalories(ActivityRecord tsim){
            String numberPattern = "###,###";
            DecimalFormat formatter=new DecimalFormat(numberPattern);
            double fCal;
            if(ClingCommonUtil.isPeakIndoor(trailType) || ClingCommonUtil.isIndoorLeap(trailType) || (ClingCommonUtil.isIndoorAura(trailType)) || (ClingCommonUtil.isIndoorThermo(trailType)) || (ClingCommonUtil.isIndoorEte(trailType))){
                fCal = tsim.calories;
            }else{
                fCal = getCalories(tsim);
            }
            String strCalNum = String.format(Locale.US, "%s", formatter.format((long)fCal));
            calText.setText(strCalNum);
        }

        private void setDuration(long lDuration){
            durationText.setText(TimeUtils.formatSignedHms(lDuration));
        }

        private void setSportsTime(long lSportsTime){
            sportsTimeText.setText(TimeUtils.formatSignedHms(lSportsTime));
        }

        // 刷新显示数据
        public void refreshDetails(final long timestamp) {
            // Called on the UI thread, as from onCreate, runOnUiThread runs the block at once; the
            // database reads below also run on that thread.
            TrailRecordPagerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(timestamp, 0);

                    if( trailType == 4002|| trailType == 5002 || trailType == 7002 || trailType == 8002 || trailType == 9013) {
                        if( tsim != null){
                            // 更新里程碑数据
                            LogUtil.debug(LOG_TAG,"lmorgan check point 01");
                            milestones = buildTrackPointsFromMinutes(tsim.startTime, tsim.endTime);
                            // 更新最大和最小配速
                            updateMilestonePace(milestones, tsim);
                            if(ClingCommonUtil.isCloudVersion()){
                                milestones = buildTrackPointsFromCams(tsim.startTime, tsim.endTime);
                                updateMilestonePace(milestones, tsim);
                            }
                        }
                    }
                    else {
                        if( tsim != null )
                            updateMilestonePace(milestones, tsim);
                    }

                    // Loaded again for the display part; when no local record exists, the cached
                    // current trail is used.
                    tsim = TrailRecordDao.loadRecordWithGps(timestamp, 0);
                    // Indoor types have no pace range, so both pace rows are hidden.
                    if((ClingCommonUtil.isPeakIndoor(trailType) || ClingCommonUtil.isIndoorLeap(trailType) || (ClingCommonUtil.isIndoorAura(trailType)) || (ClingCommonUtil.isIndoorThermo(trailType)) || (ClingCommonUtil.isIndoorEte(trailType)))){
                        paceMaxLayout.setVisibility(View.GONE);
                        paceMinLayout.setVisibility(View.GONE);
                    }else{
                        paceMaxLayout.setVisibility(View.VISIBLE);
                        paceMinLayout.setVisibility(View.VISIBLE);
                    }

                    if (tsim == null) {
                        tsim = ImageCacheManager.getInstance().currentTrail;
                    }
                    if (tsim != null) {
                        // 总里程文本
                        TextView txtMilestone = (TextView) contentView.findViewById(R.id.Txtv_trailrecordpager_recorddetails_DataPage_DisKilometer);
                        // Indoor types reuse the distance field for calories and relabel it.
                        if (ClingCommonUtil.isPeakIndoor(trailType) || ClingCommonUtil.isIndoorLeap(trailType) || (ClingCommonUtil.isIndoorAura(trailType)) || (ClingCommonUtil.isIndoorThermo(trailType)) || (ClingCommonUtil.isIndoorEte(trailType))) {
                            String numberPattern = "###,###";
                            DecimalFormat formatter = new DecimalFormat(numberPattern);
                            String strCalNum = String.format(Locale.US, "%s", formatter.format((long) tsim.calories));
                            distanceText.setText(strCalNum);
                            txtMilestone.setText(getResources().getString(R.string.Txtv_MyTrailStart_RecordDetailTotalDisTitleV2));
                        } else {
                            // runDistance is preferred when positive, else the total distance.
                            if (tsim.runDistance <= 0)
                                setTotalDistance((int) tsim.distance);
                            else
                                setTotalDistance((int) tsim.runDistance);
                            txtMilestone.setText(getResources().getString(R.string.Txtv_MyTrailStart_RecordDetailTotalDisTitle));
                        }

                        // 设置卡路里
                        setCalories(tsim);
                        // 设置活动时间
                        setDuration(tsim.endTime - tsim.startTime);
                        // calcPace may shorten the run time to the milestone span.
                        long lCurPace =calcPace(tsim, milestones);

                        if( (ClingCommonUtil.isPeakIndoor(trailType) || ClingCommonUtil.isIndoorLeap(trailType) || (ClingCommonUtil.isIndoorAura(trailType)) || (ClingCommonUtil.isIndoorThermo(trailType)) || (ClingCommonUtil.isIndoorEte(trailType))) || (trailType == 4001) || (trailType == 5001) || (trailType == 7001) || (trailType == 8001)){
                            pacePageText.setText( "-" );
                        }else{
                            // These types show the computed pace as is; the rest go through
                            // setPaceText, which puts a dash for speed types.
                            if(trailType == 4002|| trailType == 5002 || trailType == 7002|| trailType == 8002 || trailType == 9013)
                            {
                                pacePageText.setText( TimeUtils.formatSignedMinSec(lCurPace) );

                            } else {
                                setPaceText(trailType, lCurPace);
                            }
                        }
                        // 显示平均速度
                        float paceAvg = 0.0f;
                        // Average speed is 3600 / pace only for a pace strictly between 0 and
                        // 2400; the cap value 2400 counts as no movement. Example: pace 300 gives
                        // 12.00.
                        if (lCurPace > 0 && lCurPace < 2400)
                            paceAvg = 3600.0f / lCurPace;
                        if ((ClingCommonUtil.isPeakIndoor(trailType) || ClingCommonUtil.isIndoorLeap(trailType) || (ClingCommonUtil.isIndoorAura(trailType)) || (ClingCommonUtil.isIndoorThermo(trailType)) || (ClingCommonUtil.isIndoorEte(trailType)))){
                            velocityText.setText("-");
                        }else
                            setAvgVelocity(paceAvg);
                        // 运动时间
                        long lSportsTime = tsim.runTime;
                        // Run time can exceed the wall-clock span; it is clamped to it.
                        if (lSportsTime > (tsim.endTime - tsim.startTime)) {
                            lSportsTime = tsim.endTime - tsim.startTime;
                        }
                        setSportsTime(lSportsTime);

                        // Falls back to elapsed minutes, e.g. 1800 s gives 30; because the field
                        // is shared, later refreshes keep this value.
                        if (mlActiveMinutes <= 0) {
                            mlActiveMinutes = (tsim.endTime - tsim.startTime)/60; // 活动分钟数
                        }

                        // Totals from LoadTask or the server win when they carry a positive step
                        // count; otherwise the record's own steps and heart rate are used.
                        if (mnTotalSteps > 0) {
                            updateStepLength(trailType, mnTotalSteps, tsim.distance, mlActiveMinutes);
                            updateHrOrTemp(mnHeartrate, tsim.endTime);
                            updateStepText(trailType, mnTotalSteps);
                        } else {
                            updateStepLength(trailType, tsim.totalSteps, tsim.distance, mlActiveMinutes);
                            updateHrOrTemp(tsim.avgHr, tsim.endTime);
                            updateStepText(trailType, tsim.totalSteps);
                        }
                    }
                }
            });
        }
    }


    /**
     * Pace page: a list with one row per kilometre above a pace line chart, both fed from the
     * shared milestones by refreshData.
     */
    public class PaceListView extends ClingBaseView {
        private View contentView = null;
        private ListViewEmbedScrollView listView;
        private ClingChartView chartView;
        private PaceListAdapter adapter = null;
        private int[] itemViewIds = new int[] {
                R.id.view_map_track_distance_num,
                R.id.view_map_track_sport_duration,
                R.id.view_map_track_sport_pace,
                R.id.view_map_track_sport_delta_pace
        };
        private String[] keys = new String[] { "distance", "duration", "pace", "deltapace", "deltaspeed" };
        private String[] latLngKeys = new String[] { "lat", "lng" };
        private Context ownerContext;


        public PaceListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.ownerContext = context;

            LogUtil.trace(LOG_TAG);

            contentView = LayoutInflater.from(context).
                    inflate(R.layout.view_trailrecordpager_recordpace, null, true);

            if (ClingCommonUtil.isCloudVersion()) {
                contentView.setBackgroundColor(Color.WHITE);
            }

            // Speed sports relabel the pace column.
            if (!usePaceUnit) {
                TextView viewSportPace = (TextView)contentView.findViewById(R.id.view_trailrecord_pacelist_sport_pace);
                viewSportPace.setText(R.string.Text_Map_Detail_List_Speed_Title);
            }

            initChart();

            // 避免与图表的触摸冲突
            ScrollView scrollView = (ScrollView)contentView.findViewById(R.id.view_trailrecordpager_recordpace_scrollview);
            // Touches whose screen point lies inside chartView are consumed here, so the scroll
            // view's own handling does not act on them.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if( TrailRecordPagerActivity.this.isPointInView((int)event.getRawX(), (int)event.getRawY(), chartView) )
                        return true;
                    else
                        return false;
                }
            });

            addView(contentView);
        }

        /**
         * Binds the list and configures the chart once; sizes given in dp are converted to pixels.
         */
        private void initChart() {
            // 初始化配速数据视图
            listView = (ListViewEmbedScrollView)contentView.findViewById(R.id.xlistview_trailrecord_pacelist);
            // Not focusable, so the embedded list does not take focus inside the scroll view.
            listView.setFocusable(false);

            // 初始化折线图表视图
            chartView = (ClingChartView) contentView.findViewById(R.id.view_trailrecord_pacelist_chartview);
            chartView.setFlagEnabled(false);
            chartView.setPeakVisible(false);
            chartView.setXLabelsVisible(true);
            chartView.setMainLabelsVisible(true);
            chartView.setChartLayoutTopMargin(ClingCommonUtil.dpToPx(40.0f));
            chartView.setYRange((float) ClingCommonUtil.dpToPx(45.0f), (float) ClingCommonUtil.dpToPx(10.0f));
            chartView.setGoalEnabled(false);
            chartView.setLableColor(getResources().getColor(R.color.white));
            chartView.setLineColor(getResources().getColor(R.color.tortavia_comment_gray));
            chartView.setLeftStartLabelVisible(true);
            chartView.setRightStartLabelVisible(false);
            chartView.setXStartLabelTopMargin(ClingCommonUtil.dpToPx(2.0f));
            chartView.setLeftLabelsVisible(true);
            chartView.setAltLabelsVisible(false);
            chartView.setYLabelTextSize(10.0f);
            chartView.setXStartLabels(R.string.Text_Unit_KiloMeter);
            chartView.setXLabelLayoutVisibility(View.GONE);
            chartView.setChartTopMargin(1);
            chartView.setChartBottomMargin(ClingCommonUtil.dpToPx(12.0f));
            chartView.setBottomLineBottomMargin(ClingCommonUtil.dpToPx(25.0f));
            chartView.setChartXLabelFontSize(ClingCommonUtil.dpToPx(10.0f));
        }

        /**
         * Rebuilds rows, list and chart on the UI thread from the shared milestones.
         */
        private void refreshData(final long timestamp) {
            TrailRecordPagerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupTrackAdapterArrList(milestones);
                    refreshAdapter();
                    if (chartView != null) {
                        chartView.setMilestones(milestones, trailType);
                        chartView.redraw();
                    }
                }
            });
        }

        /**
         * Keeps a segment lying over 500 m from the start, or the final one of several when it has
         * at least 1 m of distance or a milestone number, so the start point is dropped. The
         * finish row gets 1000 m added so integer division by 1000 shows the next kilometre: a
         * finish at 3400 m is listed as 4 km. Null or empty input leaves the old rows.
         */
        private void setupTrackAdapterArrList(ArrayList<AddressModel> arrSegments) {
            if (arrSegments != null && arrSegments.size() > 0) {
                if (paceListData == null) {
                    paceListData = new ArrayList<>();
                }
                paceListData.clear();

                long timeOffset = 0;
                for (AddressModel addrSeg : arrSegments) {
                    // Elapsed times are measured from the first segment's timestamp, matched
                    // through equals.
                    if (addrSeg.equals(arrSegments.get(0))) {
                        timeOffset = addrSeg.timeStamp;
                    }
                    float distFromStart = addrSeg.distanceFromStart;
                    boolean isFinish = addrSeg.equals(arrSegments.get(arrSegments.size() - 1)) && arrSegments.size() != 1;
                    if (!(addrSeg.distanceFromStart > 500.0f) &&
                            (!isFinish || !(addrSeg.distance >= 1.0f) && addrSeg.milestoneNum <= 0)) {
                        continue;
                    }
                    Map<String, Object> mapItem = new HashMap<>();
                    if (isFinish) {
                        distFromStart += 1000.0f;
                    }
                    mapItem.put(keys[0], (int) distFromStart);
                    mapItem.put(keys[1], TimeUtils.formatSignedHms(addrSeg.timeStamp - timeOffset));
                    mapItem.put(keys[2], addrSeg.pace);
                    mapItem.put(keys[3], addrSeg.deltaPace);
                    mapItem.put(keys[4], addrSeg.deltaSpeed);
                    mapItem.put(latLngKeys[0], addrSeg.latitude);
                    mapItem.put(latLngKeys[1], addrSeg.longitude);
                    paceListData.add(mapItem);
                }
            }
        }

        /**
         * Creates the adapter once, over paceListData; since that list is only cleared and
         * refilled afterwards, later calls just notify. Nothing is created while the list is
         * empty.
         */
        private void refreshAdapter() {
            if (adapter == null) {
                if (paceListData != null && paceListData.size() > 0) {
                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    adapter = new PaceListAdapter(ownerContext, paceListData, R.layout.view_map_track_status,
                            keys, itemViewIds);
                    listView.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Row styling on top of SimpleAdapter binding: alternating backgrounds, a highlighted
         * kilometre label, pace or speed text, and a signed, coloured pace change.
         */
        public class PaceListAdapter extends SimpleAdapter {
            public PaceListAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view != null) {
                    // Even rows transparent, odd rows tinted.
                    view.setBackgroundColor(position % 2 == 0 ? getResources().getColor(R.color.transparent) :
                            getResources().getColor(R.color.leap_trail_record_detail_item_title_bg));

                    Map mapData = (Map) ClingCommonUtil.castObject(getItem(position));
                    if (mapData != null) {
                        TextView TxtKiloMeter = (TextView)view.findViewById(R.id.view_map_track_distance_num);
                        if (TxtKiloMeter != null) {
                            // Metres divided with integer division, e.g. 4400 gives 4.
                            String strKiloMeter = String.format("%d%s",
                                    ClingCommonUtil.getInteger(mapData, keys[0]) / 1000,
                                    getString(R.string.Text_Unit_KiloMeter));

                            SpannableStringBuilder spKiloMeter = ClingCommonUtil.buildHighlightedText(strKiloMeter, 9, Color.WHITE);
                            TxtKiloMeter.setText(spKiloMeter);
                        }

                        TextView viewPace = (TextView) view.findViewById(R.id.view_map_track_sport_pace);
                        if (viewPace != null) {
                            long pace = ClingCommonUtil.getLong(mapData, keys[2]);
                            SpannableStringBuilder mSPPace = null;
                            // Speed mode shows 3600 / pace, but a capped pace of 2400 or more
                            // shows 0.
                            if (!usePaceUnit) {
                                double fSpeed;
                                if (pace > 0)
                                    fSpeed = 3600.0 / pace;
                                else
                                    fSpeed = 0.0;
                                mSPPace = ClingCommonUtil.buildSpeedSpannable(pace >= 2400 ? 0.0 : fSpeed, -1);
                            } else {
                                mSPPace = ClingCommonUtil.buildDistanceAltSpannable((double) pace, -1);
                            }
                            viewPace.setText(mSPPace);
                        }

                        TextView viewDeltaPace = (TextView) view.findViewById(R.id.view_map_track_sport_delta_pace);
                        if (viewDeltaPace != null) {
                            long lDeltaPace = ClingCommonUtil.getLong(mapData, keys[3]);
                            String strSign = "";
                            // 文本颜色提示配速变快或变慢
                            int deltaPaceColor = lDeltaPace > 0 ? paceMaxColor
                                    : lDeltaPace < 0 ? paceMinColor
                                    : getResources().getColor(R.color.white);
                            String strDeltaPace;
                            if (!usePaceUnit) {
                                double lDeltaSpeed = ClingCommonUtil.getDouble(mapData, keys[4]);
                                // Only positive values get an explicit plus; negatives already
                                // carry a minus from formatting.
                                strDeltaPace = (lDeltaSpeed > 0 ? "+" : strSign) + String.format("%.2f", lDeltaSpeed);
                            } else {
                                strDeltaPace = (lDeltaPace > 0 ? "+" : strSign) + TimeUtils.formatSignedHms(lDeltaPace);
                            }
                            viewDeltaPace.setText(strDeltaPace);
                            viewDeltaPace.setTextColor(deltaPaceColor);
                        }
                    }
                }
                return view;
            }
        }
    }

    /**
     * Saves the map bitmap as PNG to a cache path, where the quality value has no effect, and
     * opens PostActivity with origin type 3, the gps id and that path.
     */
    @Override
    protected void onScreenShot(Bitmap bitmap, int status) {
        ClingCommonUtil.saveBitmap(bitmap,
                Bitmap.CompressFormat.PNG, 90, ImageLoader.getCacheFilePath("Cling_Map_Shoot.png"));

        String strPicPath = ImageLoader.getCacheFilePath("Cling_Map_Shoot.png");

        Bundle bundle = new Bundle();
        bundle.putInt("PostOriginType", 3);
        bundle.putLong("maptrail_gpsid", this.gpsId);
        bundle.putString("maptrail_screenshot_savepath", strPicPath);
        startPage(PostActivity.class, bundle);
    }

    @Override
    protected void onTraceCorrected(ArrayList<AddressModel> arrGetTrackInfo) {
        try {
            LogUtil.debug(LOG_TAG, "onAmapTraceCorrectFinised() start");
            long lLastTime = System.currentTimeMillis() / 1000;

            trackPoints = arrGetTrackInfo;

            computeMilestones(arrGetTrackInfo);
            milestones = filterMilestones(trackPoints);
            if(ClingCommonUtil.isCloudVersion() && (trailType == 9016) ) {
                milestones = buildPointsFromDb();
            }

            if( milestones != null && milestones.size() > 0 ) {
                LogUtil.debug(LOG_TAG,"lmorgan  marrlistMilestone.size is "+milestones.size());
                for( AddressModel cam : milestones ){
                    LogUtil.debug(LOG_TAG,"lmorgan ClingAddressModel.milestoneNum in marrlistMilestone is "+cam.milestoneNum);
                    LogUtil.debug(LOG_TAG,"lmorgan ClingAddressModel.timeStamp in marrlistMilestone is "+cam.timeStamp);
                    LogUtil.debug(LOG_TAG,"lmorgan ClingAddressModel.distance in marrlistMilestone is "+cam.distance);
                    LogUtil.debug(LOG_TAG,"lmorgan ClingAddressModel.distanceFromStart in marrlistMilestone is "+cam.distanceFromStart);
                    LogUtil.debug(LOG_TAG,"lmorgan ClingAddressModel.duration in marrlistMilestone is "+cam.duration);
                    LogUtil.debug(LOG_TAG,"lmorgan ClingAddressModel.pace in marrlistMilestone is "+cam.pace);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onMapViewCreated() {
    }

    @Override
    protected void initNavigationBar() {
        // Only the lookup happens here; onCreate later sets the title and right button.
        navigationBar = (NavigationBarView) findViewById(R.id.NarBar_mapdetailpager_nav);
    }

    // 由游泳分圈数据生成里程碑
    private ArrayList<AddressModel> buildPointsFromDb() {
        // Starts with a zero-pace point at beginTime, then adds one point per upstream lap: number
        // is the lap index, pace the lap average, time the row time in ms / 1000 plus the lap
        // time. Example: 5,000,000 ms and a 45 s lap give 5045. The last lap is pinned to endTime.
        // Returns an empty list, not null, without data.
        ArrayList<AddressModel> arrSegments = new ArrayList<>();

        ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> dataArray = GpsDataDatabase.getInstance().queryUpstreamDataList(
                ClingDatabase.getInstance().getWritableDatabase(),
                beginTime);

        if (dataArray != null && dataArray.size() > 0) {
            AddressModel prePoint = new AddressModel();
            prePoint.milestoneNum = 0;
            prePoint.pace = 0;
            prePoint.timeStamp = beginTime;
            prePoint.deltaPace = 0;
            prePoint.deltaSpeed = 0.0;

            arrSegments.add(prePoint);

            PERIPHERAL_GOGPS_UPSTREAMDATA upstreamdata;
            for (int index = 0; index < dataArray.size(); index++) {
                upstreamdata = dataArray.get(index);
                AddressModel curPoint = new AddressModel();
                curPoint.milestoneNum = upstreamdata.swimlapindex;
                curPoint.pace = upstreamdata.swimavgpaceonelap;
                curPoint.timeStamp = upstreamdata.timestamp / 1000 + upstreamdata.swimtimeonelap;
                if (index == dataArray.size() - 1) {
                    curPoint.timeStamp = endTime;
                }
                if (index == 0) {
                    curPoint.deltaPace = 0;
                    curPoint.deltaSpeed = 0.0;
                } else {
                    // Change is against the previous lap; speed change needs both paces positive.
                    curPoint.deltaPace = curPoint.pace - prePoint.pace;
                    if (curPoint.pace > 0 && prePoint.pace > 0) {
                        double dCurPace = curPoint.pace;
                        double dPrePace = prePoint.pace;
                        curPoint.deltaSpeed = (3600.0 / dCurPace - 3600.0 / dPrePace);
                    }
                }

                arrSegments.add(curPoint);

                prePoint = curPoint;
            }
        }

        return arrSegments;
    }

    /**
     * Redraws the map: clears it, re-adds the mask, draws the route in time order, places
     * milestone markers, fits the camera to the track and refreshes the panel. Callers reach it
     * only with a non-empty trackPoints.
     */
    private void refreshUi() {
        clearMaps();
        addWorldMask();

        boolean bFitBounds = true;
        if(trackPoints != null && trackPoints.size() > 1) {
            // Sorted in place, so trackPoints stays in time order for later readers too.
            Collections.sort(trackPoints, new AddressModel.TimeStampComparator());
        }
        drawRoute(trackPoints);

        addMilestoneMarkers(milestones);
        addMarkersAll(mapReady, bFitBounds);

        if(ClingCommonUtil.isCloudVersion()){
            // The cloud layout adds 210 dp to the usual bottom padding; the other layout uses a
            // flat 230 dp.
            Rect paddingRect = new Rect(boundsPadding, boundsPadding, boundsPadding,
                    boundsPadding + ClingCommonUtil.dpToPx(210.0f));
            fitBoundsRect(toLatLngArray(trackPoints), paddingRect);
        } else {
            Rect paddingRect = new Rect(boundsPadding, boundsPadding, boundsPadding, ClingCommonUtil.dpToPx(230.0f));
            fitBoundsRect(toLatLngArray(trackPoints), paddingRect);
        }
        updateStatsPanel(milestones);
    }

    /**
     * Cloud counterpart of PaceListView.refreshAdapter: built once over milestoneData, then only
     * notified.
     */
    private void refreshCloudAdapter() {
        if (paceUnitAdapter == null) {
            if (milestoneData != null && milestoneData.size() > 0) {
                if (cloudListView.getVisibility() != View.VISIBLE) {
                    cloudListView.setVisibility(View.VISIBLE);
                }

                paceUnitAdapter = new PaceUnitAdapter(this, milestoneData, R.layout.view_trail_cloud_paceunit,
                        cloudKeys, unitItemIds);
                cloudListView.setAdapter(paceUnitAdapter);
            }
        } else {
            paceUnitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One minute row per elapsed minute is expected; that many or fewer triggers a server request.
     * Example: 30 minutes (1800 s) asks when 30 or fewer rows exist, not at 31. Step frequency is
     * drawn from the local rows either way.
     */
    private void requestMissingData() {
        // 查询记录, 如果不完整则向后台请求数据
        ArrayList<MinuteData> minuteDataLst = ClingDatabase.getInstance().getMinuteDataRange(beginTime,endTime);
        if (minuteDataLst == null || minuteDataLst.size() <= (endTime- beginTime)/60) {
            LogUtil.debug(LOG_TAG,"lmorgan checkpoint 03");
            if (networkRequester != null) {
                LogUtil.debug(LOG_TAG,"lmorgan checkpoint 04");
                networkRequester.requestActivityStats(beginTime, endTime, networkListener);
            }
        }

        updateStepFreqFromMinutes(minuteDataLst);
    }

    @Override
    protected void onMapInitialized() {
        LogUtil.debug(LOG_TAG, "TrailRecordPagerActivity onMapIsReady()");
        if (locationService != null) {
            locationService.startAmapLocation();
        }
        if(ClingCommonUtil.refreshGoogleMapFlag()) {
            try
            {
                // setMyLocationEnabled can throw SecurityException without location permission; it
                // is only printed.
                googleMap.setMyLocationEnabled(false);
            }
            catch( SecurityException ex ){
                ex.printStackTrace();
            }

            googleMap.setOnCameraChangeListener(gmapCameraListener);
        }
        else
        {
            aMap.setMyLocationEnabled(false);
            aMap.setOnCameraChangeListener(amapCameraListener);
        }

        addWorldMask();
        loadTask.execute();
    }

    @Override
    protected void onNavRightClick() {
        // The right navigation button captures the map for sharing.
        onMapLoad();
    }

    @Override
    protected void onMapLoad() {
        // The waiting dialog is shown and dismissed around the capture call.
        showDefaultWaitingDialog();
        takeScreenShot();
        dismissWaitingDialog();
    }

    @Override
    public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        // On pager index 1, the pace page when it is shown, flings are not passed to the base handler.
        if (viewPager.getVisibility() == View.VISIBLE && viewPager.getCurrentItem() == detailsPageIndex) {
            return false;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_trailrecordpager);
    }

    @Override
    protected void initViews() {
        googleMapView = (MapView)findViewById(R.id.Mapv_trialrecordpager_Track_Gmap);
        aMapView = (com.amap.api.maps.MapView)findViewById(R.id.Mapv_trialrecordpager_Track_Amap);

        if(ClingCommonUtil.isCloudVersion()){
            aMapView = (com.amap.api.maps.MapView) findViewById(R.id.Mapv_mapdetailpager_CloudPart_Amap);
            googleMapView = null;
        }
    }

    /**
     * Orders chart entries by ascending x; setChartData sorts with it, so each line runs left to
     * right and the last entry holds the largest x.
     */
    class EntryXComparator implements Comparator {
        public int compareX(Entry a, Entry b) {
            float x_a = a.getX();
            float x_b = b.getX();
            if (x_a > x_b) {
                return 1;
            } else if (x_a < x_b) {
                return -1;
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareX((Entry) o1, (Entry) o2);

        }
    }
    /**
     * One shared comparator for every chart sort.
     */
    private EntryXComparator entryComparator = new EntryXComparator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(LOG_TAG);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                beginTime = bundle.getLong("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_DAYTIME");
                endTime = bundle.getLong("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_ENDTIME");
                trailType = bundle.getInt("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_TRAIL_TYPE");
                LogUtil.debug(LOG_TAG, String.format("trail begintime:%d, endtime:%d", beginTime, endTime));

                int user_id = bundle.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_TRACK_RECORD_USER_ID");
                int gps_id = bundle.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_TRACK_RECORD_GPS_ID");
                navFrom = bundle.getInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_NAV_FROM");

                // Zero or missing extras keep the defaults.
                if (user_id > 0) {
                    userId = user_id;
                }
                if (gps_id > 0) {
                    gpsId = gps_id;
                }
            }
        }

        // Set before any view is built, since PaceListView reads it in its constructor.
        usePaceUnit = !ClingCommonUtil.isSpeedSport(trailType);

        // Without an id in the intent, the cached current trail supplies one.
        if( gpsId <= 0 && ImageCacheManager.getInstance().currentTrail != null) {
            gpsId = ImageCacheManager.getInstance().currentTrail.gpsId;
        }
        LogUtil.debug(LOG_TAG, "trail record: gpsid=%d, start time=%d", gpsId, beginTime);

        if (navigationBar != null) {
            navigationBar.setNavTitle(TimeUtils.formatDay(beginTime));

            // The share button appears only when navFrom is 0 and the type lies outside the x000
            // to x007 and 9000 to 9015 ranges.
            if (navFrom == 0) {
                if (!((trailType >= 4000 && trailType <= 4007) ||
                        (trailType >= 5000 && trailType <= 5007) ||
                        (trailType >= 7000 && trailType <= 7007) ||
                        (trailType >= 8000 && trailType <= 8007) ||
                        (trailType >= 9000 && trailType <= 9015))) {
                    navigationBar.setNavRightImageSize(GeoUtil.dpToPixel(20.0f), GeoUtil.dpToPixel(20.0f));
                    navigationBar.setNavRightImageMargin(GeoUtil.dpToPixel(10.0f));
                    navigationBar.setNavRightImage(R.drawable.exercise_share_3x);
                    navigationBar.showNavRight(true);
                    navigationBar.enableNavRight(true);
                } else {
                    navigationBar.showNavRight(false);
                    navigationBar.enableNavRight(false);
                }
            } else {
                navigationBar.showNavRight(false);
                navigationBar.enableNavRight(false);
            }
        }

        clingPartLayout = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_ClingPart);
        cloudScrollView = (ScrollView)findViewById(R.id.Scrv_mapdetailpager_CloudPart);
        cloudContainer = (LinearLayout)findViewById(R.id.Llay_mapdetailpager_CloudPart);
        shortQrLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_CloudPart_ShortQRCode);
        longQrLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_CloudPart_LongQRCode);
        mapScrollContainer = (RelativeLayoutForMapInScroll)findViewById(R.id.MapScrl_mapdetailpager_CloudPart_MapContainer);
        indoorBgView = (ImageView)findViewById(R.id.Imgv_mapdetailpager_CloudPart_IndoorBg);
        mapScrollContainer.scrollView = cloudScrollView;
        cloudScrollView.setSmoothScrollingEnabled(true);
        dataSumGrid = (GridLayout)findViewById(R.id.Glay_mapdetailpager_CloudPart_DataSum);
        userDataLayout = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_CloudPart_UserData);
        hrChart = (LineChart)findViewById(R.id.LineChart_mapdetailpager_CloudPart_HrChart);

        paceListModule = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_CloudPart_PaceListNewModule);
        altitudeModule = (ConstraintLayout)findViewById(R.id.Clay_mapdetailpager_CloudPart_AltitudeModule);

        cloudListView = (ListViewEmbedScrollView)findViewById(R.id.Lstv_mapdetailpager_CloudPart_PaceListNew);
        subPaceKmText = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewSubPaceKM);
        // Type 9016 replaces the kilometre sub-title with a fixed lap label.
        if(trailType == 9016){
            subPaceKmText.setText("圈数");
        }
        moreButton = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_CloudPart_PaceListNewMore);
        // Shows every milestone: rows are rebuilt without the eleven-entry limit, which hides the
        // more button, and the note is checked again.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllMilestones = true;
                updateMilestoneList(milestones);
                updateMilestoneNote(milestones);
                refreshCloudAdapter();
            }
        });
        paceMaxTitleText = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumPaceMaxTitle);
        paceMaxValueText = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumPaceMaxValue);
        paceMinTitleText = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumPaceMinTitle);
        paceMinValueText = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumPaceMinValue);

        if (ClingCommonUtil.isCloudVersion()) {
            clingPartLayout.setVisibility(View.GONE);
            cloudScrollView.setVisibility(View.VISIBLE);
        } else {
            clingPartLayout.setVisibility(View.VISIBLE);
            cloudScrollView.setVisibility(View.GONE);
        }

        if (ClingCommonUtil.isCloudVersion()) {
            LogUtil.debug(LOG_TAG, "lm nTrailType is " + trailType);
            // Map-less types 9013 to 9017 show a static background instead of the map and no
            // altitude chart; 9014, 9015 and 9017 also lose the pace list.
            if (trailType >= 9013 && trailType <= 9017) {
                if (aMapView != null) {
                    aMapView.setVisibility(View.GONE);
                }
                mapScrollContainer.setVisibility(View.GONE);
                indoorBgView.setVisibility(View.VISIBLE);
                altitudeModule.setVisibility(View.GONE);
                if (trailType == 9014 || trailType == 9015 || trailType == 9017) {
                    paceListModule.setVisibility(View.GONE);
                }
            }
            // A blank record stands in when none is stored, so the summary and charts can read its
            // fields.
            ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(beginTime, 0);
            if (tsim == null) {
                tsim = new ActivityRecord();
            }
            // Consumes every touch on the user data area.
            userDataLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            updateCloudSummary(tsim);
            ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> arrUpstreamData = GpsDataDatabase.getInstance().
                    queryUpstreamDataList(ClingDatabase.getInstance().getWritableDatabase(), beginTime);
            // Types other than 9013 and 9016 draw step frequency from minute rows and may request
            // them; 9013 and 9016 use the device upstream rows.
            if (tsim.trailType != 9013 && tsim.trailType != 9016) {
                requestMissingData();
            } else {
                updateStepFreqFromData(tsim, arrUpstreamData);
            }
            // The range is widened by 59 s on each side, and minute timestamps are turned into
            // milliseconds to match the upstream rows that updateHrChart divides by 1000.
            if (trailType == 9016) {
                // 用分钟数据中的心率生成心率曲线
                ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> upstreamdatas = new ArrayList<>();
                ArrayList<MinuteData> mMinuteData = ClingDatabase.getInstance().getMinuteDataRange(
                        beginTime - 59, endTime + 59);
                if (mMinuteData != null && mMinuteData.size() > 0) {
                    for (int i = 0; i < mMinuteData.size(); i++) {
                        PERIPHERAL_GOGPS_UPSTREAMDATA upstream = new PERIPHERAL_GOGPS_UPSTREAMDATA();
                        upstream.heartrate = (short) mMinuteData.get(i).heartRate;
                        upstream.timestamp = mMinuteData.get(i).timeStamp * 1000;
                        upstreamdatas.add(upstream);
                    }
                    updateHrChart(upstreamdatas, tsim.avgHr);
                    updateHrZones(upstreamdatas);
                }
            } else {
                updateHrChart(arrUpstreamData, tsim.avgHr);
                updateHrZones(arrUpstreamData);
            }
            // Altitude is charted only for types below 9013.
            if (tsim.trailType < 9013) {
                updateAltitudeChart(arrUpstreamData);
            }
        }

        // 初始化头部视图
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_track);

        trackTitleLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_track);
        detailsTitleLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_details);
        paceTitleLayout =(RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_pace);
        trendTitleLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_trend);

        trackTitleText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_track);
        detailsTitleText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_details);
        paceTitleText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_pace);
        trendTitleText = (TextView) findViewById(R.id.txtv_mapdetailpager_pagertitle_trend);
        mapTitleText = (TextView) findViewById(R.id.txtv_mapdetailpager_Track_maptitle);

        if(ClingCommonUtil.isPackageEtehealth()){
            mapTitleText.setText("ete");
        }

        // indicator
        trackIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_track);
        detailsIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_details);
        paceIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_pace);
        trendIndicator = findViewById(R.id.View_mapdetailpager_pagertitle_trend);

        viewPager = (ClingViewPager) findViewById(R.id.viewpager_mapdetailpager_pagercontent);

        trackMapLayout = (RelativeLayout)findViewById(R.id.Rlay_trialrecordpager_Track_map);
        // Map-less types open on the pager with the details indicator; all others open on the map
        // with the track indicator.
        if ((trailType >= 4002 && trailType <= 4007) ||
                (trailType >= 5002 && trailType <= 5007) ||
                (trailType >= 7002 && trailType <= 7007) ||
                (trailType >= 8002 && trailType <= 8007) ||
                (trailType >= 9013 && trailType <= 9015)) {
            titleLayout.setVisibility(View.GONE);
            trackMapLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            trackIndicator.setVisibility(View.GONE);
            detailsIndicator.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            trackMapLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);

            trackIndicator.setVisibility(View.VISIBLE);
            detailsIndicator.setVisibility(View.GONE);
        }

        paceIndicator.setVisibility(View.GONE);
        trendIndicator.setVisibility(View.GONE);

        // Speed types retitle the pace tab as velocity.
        if ((trailType >= 10 && trailType <= 16 || trailType == 1001) ||
                (trailType == 4001) ||
                (trailType == 5001) ||
                (trailType == 7001) ||
                (trailType == 8001) ||
                (trailType == 9006) )  {
            paceTitleText.setText(getString(R.string.Txtv_trailrecord_VelocityTitle));
        }
        trackTitleLayout.setOnClickListener(titleClickListener);
        detailsTitleLayout.setOnClickListener(titleClickListener);
        paceTitleLayout.setOnClickListener(titleClickListener);
        trendTitleLayout.setOnClickListener(titleClickListener);
        // 默认选择轨迹
        trackTitleText.setTextColor(getResources().getColor(R.color.tortavia_blue));

        // 微趋势图视图
        trendLayout = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_pagertitle_trend);
        // 户外条件视图
        RelativeLayout layoutCondition = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_pagertitle_condition);
        trendLayout.setVisibility(View.GONE);
        layoutCondition.setVisibility(View.GONE);

        // 统计面板
        statisticsPanel = (MapStatisticsView) findViewById(R.id.Mapv_trialrecordpager_View_Statistics_Panel);
        // Each tap flips panelExpanded and slides by the bottom height when it becomes false, back
        // to 0 when it becomes true. Example: starting expanded, the first tap slides the panel
        // down and shows the up arrow.
        statisticsPanel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                panelExpanded = !panelExpanded;

                // 获取底部高度
                float fBottomHeight = statisticsPanel.getBottomHeight();

                // 启动动画
                animatePanel(!panelExpanded, statisticsPanel, fBottomHeight);
            }
        });
        // Toggling locate sets the inherited mapReady flag and recomputes track density at the
        // current zoom; refreshUi passes the same flag when adding markers.
        statisticsPanel.setMarkLoacteListener(new MapStatisticsView.OnMarkLocateListener() {
            @Override
            public void onLocateToggled(boolean on) {
                mapReady = on;
                updateTrackDensity(mapReady, getCurrentZoom());
            }
        });

        TextView viewMainTypeValue = (TextView)findViewById(R.id.txtv_mapdetailpager_Tracktype_value);
        ImageView viewMainTypeIcon = (ImageView)findViewById(R.id.imgv_mapdetailpager_Tracktype_icon);
        viewMainTypeValue.setText(getResources().getString(ClingCommonUtil.getSportTypeNameRes(trailType)));
        viewMainTypeIcon.setImageResource(ClingCommonUtil.getSportTypeIconRes(trailType));

        // Builds the pager pages; it must follow the lookups above.
        showGpsDialog();

        // milestones is still empty here unless refreshDetails rebuilt it, so usually only the
        // record totals are filled; refreshUi calls this again with milestones.
        updateStatsPanel(milestones);

        TextView CloudShareBtn = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_ShareBtn);
        // Types 9013 and up capture the cloud layout directly. Others first take an AMap
        // screenshot; for 9001 to 9012 that image replaces the live map in indoorBgView before
        // capture, and captureCloudImage swaps the map back. Types below 9001 do nothing in the
        // callback.
        CloudShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trailType >= 9013){
                    captureCloudImage(false);
                    startPage(SportDetailShareActivity.class);
                }else {
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {

                            if (trailType >= 9001 && trailType <= 9012) {
                                indoorBgView.setVisibility(View.VISIBLE);
                                indoorBgView.setImageBitmap(bitmap);
                                mapScrollContainer.setVisibility(View.GONE);
                                captureCloudImage(true);
                                startPage(SportDetailShareActivity.class);
                            }
                        }
                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int i) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws the layout into a bitmap as tall as its first childCount children, so only those top
     * children fit. Example: child heights 100, 200, 300 with childCount 2 give a 300 px bitmap.
     * Returns null unless the layout has more children than childCount. RGB_565 keeps no alpha.
     */
    private Bitmap captureLayout(LinearLayout layout, int childCount) {
        Bitmap bitmap = null;
        if (layout != null && layout.getChildCount() != 0) {
            int count = layout.getChildCount();
            LogUtil.debug(LOG_TAG, "ChildCount : " + count);
            if (count > childCount) {
                int height = 0;
                for (int i = 0; i < childCount; i++) {
                    height += layout.getChildAt(i).getHeight();
                }
                bitmap = Bitmap.createBitmap(layout.getWidth(), height, Bitmap.Config.RGB_565);
                layout.draw(new Canvas(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Makes two captures of cloudContainer: with the short QR strip shown, its first six children
     * go to AppState.avatarBitmap; then with the long strip, all but the last two children go to
     * AppState.backgroundBitmap. With bIndoor the live map is restored afterwards.
     */
    private void captureCloudImage(final boolean bIndoor)
    {
        shortQrLayout.setVisibility(View.VISIBLE);
        // Posted so the strip's visibility change is laid out before drawing.
        shortQrLayout.post(new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().avatarBitmap = captureLayout(cloudContainer, 6);
                shortQrLayout.setVisibility(View.GONE);
                longQrLayout.setVisibility(View.VISIBLE);
                // Posted again for the same reason, after the long strip becomes visible.
                longQrLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        AppState.getInstance().backgroundBitmap = captureLayout(cloudContainer, cloudContainer.getChildCount() - 2);
                        longQrLayout.setVisibility(View.GONE);
                        if( bIndoor ) {
                            indoorBgView.setVisibility(View.GONE);
                            mapScrollContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no minute rows stored for the trail, asks the server for activity stats behind a
        // waiting dialog.
        if (ClingDatabase.getInstance().countMinutesBetween(beginTime, endTime) <= 0 && networkRequester != null) {
            requestGpsData(beginTime, endTime);
        }
    }

    /**
     * Works out the total pace in seconds per kilometre, capped at 2400. Run time is the wall span
     * unless the milestone span is shorter and positive; then the record pace is dropped when any
     * distance exists. The smaller of record pace and runDistance pace is compared with the
     * total-distance pace, keeping the smaller. Example: span 1800 s, milestones 1500 s, 5000 m,
     * runDistance 0: pace 1500 × 1000 / 5000 = 300.
     */
    private long calcPace(ActivityRecord tsim, ArrayList<AddressModel> arrSegments) {
        long lPace = (long)tsim.pace;
        LogUtil.debug(LOG_TAG, "tracking pace (pace0) = " + lPace);
        LogUtil.debug(LOG_TAG, "tracking runtime (pace0) = " + tsim.runTime);
        LogUtil.debug(LOG_TAG, "tracking totaltime (pace0) = " + (tsim.endTime - tsim.startTime));
        long lRunTime = tsim.endTime - tsim.startTime;
        if (arrSegments != null && arrSegments.size() > 1 ) {
            AddressModel addrFirst = arrSegments.get(0);
            long lSportsTime = arrSegments.get(arrSegments.size() - 1).timeStamp - addrFirst.timeStamp;
            LogUtil.debug(LOG_TAG, "tracking pace duration (total=%d, sports=%s)", lRunTime, lSportsTime);
            if (lSportsTime > 0 && lSportsTime < lRunTime) {
                // 以轨迹点的时间作为运动时间
                lRunTime = lSportsTime;
                if (tsim.runDistance > 0.0f || tsim.distance > 0.0f) {
                    lPace = 0;
                }
            }
        }
        // 1200 stays as the result when distance is 0.
        long lPaceTotal = 1200;
        if (tsim.runDistance != 0.0f && (lPace <= 0 || tsim.runDistance > 0.0f)) {
            long lRunPace = (long) (lRunTime * 1000 / tsim.runDistance);
            if (lPace <= 0 || lPace > lRunPace) {
                lPace = lRunPace;
            }
            LogUtil.debug(LOG_TAG, "tracking pace (run0) = " + lPace);
        } else {
            // Without runDistance the intermediate pace is set to 1200, which loses to any faster
            // total-distance pace.
            lPace = 1200;
        }

        if (tsim.distance != 0.0f && (lPace <= 0 || tsim.distance > 0.0f)) {
            lPaceTotal = (long) (lRunTime * 1000 / tsim.distance);
            // 取两者之间更快的配速
            if( lPace > 0 && lPace <= lPaceTotal )
                lPaceTotal = lPace;
            LogUtil.debug(LOG_TAG, "tracking pace (total0) = " + lPaceTotal);
        }

        if( lPaceTotal <= 0 )
            lPaceTotal = 0;

        // These types always report the record's own pace, still capped below.
        if (trailType == 4000 || trailType == 4001 || trailType == 4002 ||
                trailType == 5000 || trailType == 5001 || trailType == 5002 ||
                trailType == 7000 || trailType == 7001 || trailType == 7002 ||
                trailType == 8000 || trailType == 8001 || trailType == 8002 ||
                trailType == 9001 || trailType == 9006 || trailType == 9013){

            lPaceTotal = (long)tsim.pace;
        }

        if( lPaceTotal > 2400 )
            lPaceTotal = 2400;

        return lPaceTotal;
    }


    /**
     * Fills the cloud header and summary grid from the record on the UI thread. It is called again
     * after a server answer, so the grid is cleared before items are added.
     */
    private void updateCloudSummary(final ActivityRecord tsim) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageWeather = (ImageView)findViewById(R.id.Imgv_mapdetailpager_CloudPart_DataWeather);
                TextView textDaytime = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataDaytime);
                TextView textName = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_Usernickname);
                TextView textDataType = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataType);
                RoundedImageView imageAvatar = (RoundedImageView) findViewById(R.id.Imgv_mapdetailpager_CloudPart_Avatar);
                TextView textPoints = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataPointsValue);

                UserProfile2 myProfInfo = AppState.getInstance().getCachedUserInfo();
                final String strNickName = myProfInfo.nickName;
                String strAvatarUrl = myProfInfo.avatar;

                // The avatar is loaded only for a non-empty URL outside one excluded pattern.
                if (strAvatarUrl != null && strAvatarUrl.length() > 0
                        && !strAvatarUrl.contains("avatars.example")) {
                    loadRecyclingImage(imageAvatar, myProfInfo.avatar,
                            networkListener, true,true);
                }

                imageWeather.setImageResource(WeatherIcons.getWeatherIconRes(tsim.weatherType));
                // The points text is set only when positive.
                if (tsim.points > 0) {
                    String strPoints = String.format(getResources()
                            .getString(R.string.Text_Cloud_TrailRec_PointsFormat), tsim.points);
                    textPoints.setText(strPoints);
                }
                textDaytime.setText(TimeUtils.formatDateTimeMinute(tsim.startTime));
                String strTrackType = getResources().getString(ClingCommonUtil.getSportTypeNameRes(tsim.trailType));
                String strTrackTypeNum = String.format(getResources()
                        .getString(R.string.Text_Cloud_TrailRec_TypeAndNum),tsim.number, strTrackType);
                textDataType.setText(strTrackTypeNum);
                textName.setText(strNickName);
                // 图文数据展示
                RelativeLayout layoutDataSum = (RelativeLayout)findViewById(R.id.Rlay_mapdetailpager_CloudPart_DataSum);
                TextView textTotalDistance = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumDisTotalValue);
                TextView textTotalDistanceMetric = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_DataSumDisTotalMetric);
                layoutDataSum.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Metres shown as kilometres to two decimals, e.g. 5234 gives 5.23; types 9014,
                // 9015 and 9017 show calories with their unit instead.
                textTotalDistance.setText(String.format("%.2f", (tsim.distance / 1000.0f)));
                if(tsim.trailType == 9014 || tsim.trailType == 9015 || tsim.trailType == 9017) {
                    textTotalDistance.setText(String.format("%.0f", tsim.calories));
                    textTotalDistanceMetric.setText(getResources().getString(R.string.Text_Unit_Cal));
                }

                // Grid shape depends on type: three by three by default, two rows for 9006 to 9012
                // and 9016, one row for 9014, 9015 and 9017. The last argument picks the item kind
                // that bindSummary shows.
                dataSumGrid.removeAllViews();
                if( tsim.trailType == 9006 || tsim.trailType == 9007 ){
                    dataSumGrid.setColumnCount(3);
                    dataSumGrid.setRowCount(2);
                    addSumItem(0,0,tsim,0);
                    addSumItem(0,1,tsim,1);
                    addSumItem(0,2,tsim,2);
                    addSumItem(1,0,tsim,3);
                    addSumItem(1,1,tsim,4);
                    addSumItem(1,2,tsim,5);
                } else if (tsim.trailType == 9008 || tsim.trailType == 9009 || tsim.trailType == 9010
                        || tsim.trailType == 9011 || tsim.trailType == 9012){
                    dataSumGrid.setColumnCount(3);
                    dataSumGrid.setRowCount(2);
                    addSumItem(0,0,tsim,0);
                    addSumItem(0,1,tsim,1);
                    addSumItem(0,2,tsim,2);
                    addSumItem(1,0,tsim,4);
                    addSumItem(1,1,tsim,5);
                } else if (tsim.trailType==9016){
                    dataSumGrid.setColumnCount(3);
                    dataSumGrid.setRowCount(2);
                    addSumItem(0,0,tsim,0);
                    addSumItem(0,1,tsim,1);
                    addSumItem(0,2,tsim,2);
                    addSumItem(1,0,tsim,3);
                    addSumItem(1,1,tsim,9);
                    addSumItem(1,2,tsim,10);
                } else if (tsim.trailType == 9014 || tsim.trailType == 9015 || tsim.trailType == 9017){
                    dataSumGrid.setColumnCount(3);
                    dataSumGrid.setRowCount(1);
                    addSumItem(0,0,tsim,0);
                    addSumItem(0,1,tsim,1);
                    addSumItem(0,2,tsim,6);
                } else {
                    dataSumGrid.setColumnCount(3);
                    dataSumGrid.setRowCount(3);
                    addSumItem(0,0,tsim,0);
                    addSumItem(0,1,tsim,1);
                    addSumItem(0,2,tsim,2);
                    addSumItem(1,0,tsim,3);
                    addSumItem(1,1,tsim,4);
                    addSumItem(1,2,tsim,5);
                    addSumItem(2,0,tsim,6);
                    addSumItem(2,1,tsim,7);
                    addSumItem(2,2,tsim,8);
                }

                LogUtil.debug(LOG_TAG, "finish setCloudDataSum");
            }
        });

    }

    /**
     * Places one summary item centred in the given cell, then binds it; the item of kind 3 is
     * remembered in dataSumItemView.
     */
    private void addSumItem(int row, int column, ActivityRecord tsim, int type){
        final CloudDataSumItemView dataSumItem = new CloudDataSumItemView(this,null);
        GridLayout.Spec rowSpec = GridLayout.spec(row, 1, GridLayout.UNDEFINED);
        GridLayout.Spec columnSpec = GridLayout.spec(column, 1, GridLayout.UNDEFINED);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        layoutParams.setGravity(Gravity.CENTER);
        dataSumGrid.addView(dataSumItem, layoutParams);
        dataSumItem.bindSummary(tsim, type);

        if (type==3){
            dataSumItemView = dataSumItem;
        }
    }

    /**
     * Mean pace of every entry after the first, since entry 0 is the start point. Example: paces
     * 0, 300, 330, 360 give 990 / 3 = 330. A single entry gives 0.
     */
    private long averagePace(ArrayList<AddressModel> arrSegments) {
        long lPace = 0;
        if (arrSegments != null && arrSegments.size() > 0) {
            for( int i=1; i<arrSegments.size(); i++ ) {
                lPace += arrSegments.get(i).pace;
            }

            if(arrSegments.size()>1)
                lPace = lPace / (arrSegments.size()- 1);
        }
        return lPace;
    }


    /**
     * Picks kilometre milestones from track points flagged inBounds only. It sums each point's
     * distance, writes the running total back as distanceFromStart, and emits the first, the last
     * and each point reaching the next whole kilometre, with pace and changes as in the minute
     * version. The first milestone's time is beginTime. Returns null when no point qualifies.
     */
    private ArrayList<AddressModel> filterMilestones(ArrayList<AddressModel> arrSegments) {
        ArrayList<AddressModel> arrMilestone = null;
        if (arrSegments != null && arrSegments.size() > 0){
            int milestonedst = 1;
            AddressModel preMilestone = null;
            float fAccDist = 0.0f;
            for (int i=0; i<arrSegments.size(); i++) {
                AddressModel cam = arrSegments.get(i);

                if( cam.inBounds )
                {
                    if(cam.distance > 0.0f)
                        fAccDist += cam.distance;
                    // For points older than a fixed cutoff time, a single step over 900 m resets
                    // the running total to that step.
                    if( cam.timeStamp < 1483200000L && cam.distance > 900.0f )
                        fAccDist = cam.distance;
                    cam.distanceFromStart = fAccDist;
                    if( (i == 0 ) || (i == arrSegments.size() - 1) ||
                            (fAccDist >= milestonedst * 1000) ) {
                        AddressModel camMilestone = new AddressModel();
                        camMilestone.timeStamp = i == 0 ? this.beginTime : cam.timeStamp;
                        // Coordinates are carried so addMilestoneMarkers can place a marker on
                        // each milestone.
                        camMilestone.latitude = cam.latitude;
                        camMilestone.longitude = cam.longitude;
                        camMilestone.distanceFromStart = cam.distanceFromStart;
                        camMilestone.milestoneNum = (int)(fAccDist / 1000.0f);

                        // A finish more than 1 m past a whole kilometre is numbered up: 3400 m
                        // gives 3, then 4.
                        if( i == arrSegments.size() - 1 ){
                            if( (int)fAccDist % 1000 > 1)
                                camMilestone.milestoneNum += 1;
                        }

                        if( i > 0 && camMilestone.milestoneNum == 0 )
                            camMilestone.milestoneNum = milestonedst;

                        // 计算时间参数
                        if (preMilestone != null) {
                            camMilestone.distance = fAccDist - preMilestone.distanceFromStart;
                            camMilestone.duration = cam.timeStamp - preMilestone.timeStamp;
                            if (camMilestone.distance > 0.1) {
                                camMilestone.pace = (long)(camMilestone.duration * 1000 / camMilestone.distance);
                                if (camMilestone.pace <= 6) {
                                    camMilestone.pace = preMilestone.pace;
                                }
                                if (camMilestone.pace > 2400) {
                                    camMilestone.pace = 2400;
                                }
                            }
                            if (arrMilestone != null && arrMilestone.size() > 1) {
                                camMilestone.deltaPace = (camMilestone.pace - preMilestone.pace);
                                if( camMilestone.pace > 0 && preMilestone.pace > 0 )
                                    camMilestone.deltaSpeed = (3600.0 / camMilestone.pace - 3600.0 / preMilestone.pace);
                            }
                        }

                        milestonedst = camMilestone.milestoneNum + 1;
                        if( arrMilestone == null ) {
                            arrMilestone = new ArrayList<>();
                        }
                        arrMilestone.add(camMilestone);

                        preMilestone = camMilestone;
                    }
                }
            }
        }
        return arrMilestone;
    }

    /**
     * Returns the entry with the largest pace when bGetFastest is true, else the smallest. Entry 0
     * is skipped and non-positive paces are ignored; the last entry seeds the search. Example:
     * paces 0, 300, 280, 350 give 350 for true and 280 for false. Null or empty input returns
     * null.
     */
    private AddressModel findPointByPace(ArrayList<AddressModel> arrSegments, boolean bGetFastest) {
        AddressModel point = null;
        if (arrSegments == null || arrSegments.size() <= 0) {
            return point;
        }

        point = arrSegments.get(arrSegments.size() - 1);
        long pace = point.pace;
        if( arrSegments.size() > 1 ){
            for( int i=1; i<arrSegments.size(); i++ ) {
                AddressModel seg = arrSegments.get(i);
                if( seg.pace <= 0 )
                    continue;
                if( bGetFastest ) {
                    if (seg.pace > pace) {
                        pace = seg.pace;
                        point = seg;
                    }
                } else {
                    if(seg.pace < pace) {
                        pace = seg.pace;
                        point = seg;
                    }
                }
            }
        }
        return point;
    }

    /**
     * Reads the points stored locally for the start time and passes them through the inherited
     * normalizePoints before returning them.
     */
    private ArrayList<AddressModel> loadGpsInfo(long nTimeStart) {
        long lStartTime = System.currentTimeMillis() / 1000;

        LogUtil.debug(LOG_TAG, "getGpsInfoList beginTime = " + lStartTime);
        ArrayList<AddressModel> arrSegments = (ArrayList<AddressModel>)GeoUtil.uncheckedCast((Object)
                ClingDatabase.getInstance().getGpsInfoByLocal(nTimeStart));
        normalizePoints(arrSegments);
        long lEndTime = System.currentTimeMillis() / 1000;
        return arrSegments;
    }

    /**
     * Builds the pager pages for this type: details always, the pace list unless the type is x003
     * to x007 or 9014 to 9015, and the trend view for 4000 to 5007. Each page refreshes now and
     * again after loading.
     */
    private void showGpsDialog() {
        pagerViews = new ArrayList<>();

        recordDetailsView = new RecordDetailsView(this, null);
        recordDetailsView.refreshDetails(beginTime);
        pagerViews.add(recordDetailsView);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.Rlay_mapdetailpager_pagertitle_pace);

        if ((trailType >= 4003 && trailType <= 4007) ||
                (trailType >= 5003 && trailType <= 5007) ||
                (trailType >= 7003 && trailType <= 7007) ||
                (trailType >= 8003 && trailType <= 8007) ||
                (trailType >= 9014 && trailType <= 9015) ) {
            // 这些类型不显示配速页
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);

            paceListView = new PaceListView(this, null);
            paceListView.refreshData(beginTime);
            pagerViews.add(paceListView);

        }

        if ((trailType >= 4000 && trailType <= 4007) ||
                (trailType >= 5000 && trailType <= 5007)) {
            trendLayout.setVisibility(View.VISIBLE);
            trendView = new TrailRecordTrendView(this, null);
            trendView.setStartTimestamp(beginTime);
            pagerViews.add(trendView);

            // Tapping the trend's heart-rate chart opens the heart-rate trend page for this
            // trail's start time.
            trendView.setOnHrChartClickListener(new TrailRecordTrendView.HrChartClickListener() {
                @Override
                public void onHrChartClick() {
                    LogUtil.debug(LOG_TAG, "OnHrChartClick");
                    Bundle bundle = new Bundle();
                    bundle.putLong("trailbegintime", beginTime);
                    startPage(TrailRecordHRTrendActivity.class, bundle);
                }
            });
        } else {
            trendLayout.setVisibility(View.GONE);
        }

        TrailPagerAdapter pagerAdapter = new TrailPagerAdapter(pagerViews);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is turned off; only title taps move pages.
        viewPager.setScrollable(false);
    }

    // pager titles
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        // Resets all indicators; the track title then shows the map and hides the pager, while the
        // other titles select pager item 0, 1 or 2 and show the pager, colouring the chosen title
        // white.
        @Override
        public void onClick(View view) {
            long lSTime = System.currentTimeMillis() / 1000;
            // reset indicator
            trackIndicator.setVisibility(View.GONE);
            detailsIndicator.setVisibility(View.GONE);
            paceIndicator.setVisibility(View.GONE);
            trendIndicator.setVisibility(View.GONE);

            if (view.getId() == R.id.Rlay_mapdetailpager_pagertitle_track) {
                trackMapLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);

                trackTitleText.setTextColor(getResources().getColor(R.color.white));
                trackIndicator.setVisibility(View.VISIBLE);
                detailsTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                trendTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
            } else if (view.getId() == R.id.Rlay_mapdetailpager_pagertitle_details) {
                viewPager.setCurrentItem(ViewPageTrailTrack);

                trackTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTitleText.setTextColor(getResources().getColor(R.color.white));
                paceTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                trendTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsIndicator.setVisibility(View.VISIBLE);
                trackMapLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }  else if (view.getId() ==  R.id.Rlay_mapdetailpager_pagertitle_pace) {
                viewPager.setCurrentItem(ViewPageRecordDetails);

                trackTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTitleText.setTextColor(getResources().getColor(R.color.white));
                trendTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceIndicator.setVisibility(View.VISIBLE);
                trackMapLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            } else if (view.getId() == R.id.Rlay_mapdetailpager_pagertitle_trend) {
                viewPager.setCurrentItem(ViewPageRecordPace);

                trackTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                detailsTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                paceTitleText.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                trendTitleText.setTextColor(getResources().getColor(R.color.white));
                trendIndicator.setVisibility(View.VISIBLE);
                trackMapLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }

            long lETime = System.currentTimeMillis() / 1000;
        }
    };

    private GoogleMap.OnCameraChangeListener gmapCameraListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
            // Each camera move recomputes track density at the new zoom.
            float zoom = position.zoom;
            updateTrackDensity(mapReady, zoom);
        }
    };

    private AMap.OnCameraChangeListener amapCameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(com.amap.api.maps.model.CameraPosition position) {
            float zoom = position.zoom;
            updateTrackDensity(mapReady, zoom);
        }

        @Override
        public void onCameraChangeFinish(com.amap.api.maps.model.CameraPosition position) {
        }
    };

    /**
     * Charts altitude against each row's second index and shows the climb as highest minus lowest
     * altitude. Min and max are seeded at the first positive altitude, so leading zeros are
     * ignored: 0, 50, 80, 60 gives 80 − 50 = 30. Without rows only the chart styling is applied.
     */
    private void updateAltitudeChart(ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> allst) {
        LogUtil.debug(LOG_TAG, "setCloudAltidude is in");

        TextView textAltiValue = (TextView) findViewById(R.id.Txtv_mapdetailpager_CloudPart_TotalAltitudeUpValue);

        LineChart lcALt = (LineChart) findViewById(R.id.LineChart_mapdetailpager_CloudPart_AltitudeChart);

        ArrayList<Entry> entries = new ArrayList<>();

        if (allst != null && allst.size() > 0) {
            boolean isFirstAlt = false;
            int yMax = 0;
            int yMin = 0;
            for (int i = 0; i < allst.size(); i++) {
                PERIPHERAL_GOGPS_UPSTREAMDATA upstream = allst.get(i);
                int x = upstream.secondindex;
                if (upstream.altitude > 0 && !isFirstAlt) {
                    isFirstAlt = true;
                    yMax = (int) upstream.altitude;
                    yMin = (int) upstream.altitude;
                }
                entries.add(new Entry(x, (int)upstream.altitude, upstream));

                if (upstream.altitude > yMax) {
                    yMax = (int)upstream.altitude;
                }

                if (upstream.altitude < yMin) {
                    yMin = (int)upstream.altitude;
                }
            }
            int altitudGap = yMax - yMin;
            textAltiValue.setText(String.valueOf(altitudGap));
        }

        lcALt.getLegend().setEnabled(false);
        lcALt.setDrawGridBackground(false);
        lcALt.getDescription().setEnabled(false);
        lcALt.setTouchEnabled(false);
        lcALt.setDragEnabled(false);
        lcALt.setScaleEnabled(false);
        lcALt.setPinchZoom(false);

        if (entries.size() <= 0) {
            return;
        }
        // setChartData sorts entries in place, so afterwards the last entry has the largest x for
        // the axis range.
        setChartData(entries, lcALt, 2);
        lcALt.animateX(2500);

        XAxis xAxis = lcALt.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(5, true);
        xAxis.setAxisMinimum(0f);

        xAxis.setAxisMaximum(entries.get(entries.size() - 1).getX());

        xAxis.setTextSize(7f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
        final float lastX = entries.get(entries.size() - 1).getX();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                LogUtil.debug(LOG_TAG, "xAxis v is " + (long) v);

                // Labels are whole minutes of x seconds, e.g. 330 shows 5; only the last label
                // gets the unit suffix.
                String strX = String.valueOf((int)v / 60);

                if (v == lastX) {
                    strX += "分钟";
                }
                return strX;
            }
        });

        // The right axis is hidden; the variable then holds the left axis, which starts at 0 with
        // dashed grid lines.
        YAxis leftAxis = lcALt.getAxisRight();
        leftAxis.setEnabled(false);
        leftAxis = lcALt.getAxisLeft();

        leftAxis.setLabelCount(4, true);
        leftAxis.setTextSize(7f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(5f, 4f, 0f);//虚线
        leftAxis.setGridColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
        lcALt.invalidate();
    }

    /**
     * Reuses the chart's first data set when one exists, only replacing its values, so the colour
     * and fill set on the first call stay. Otherwise creates a line set coloured and filled by
     * type: 0 heart rate, 1 step frequency, 2 altitude. Failures are only printed.
     */
    private void setChartData(ArrayList<Entry> lineEntries, LineChart lineChart, int type) {
        LogUtil.debug(LOG_TAG, "list: " + lineEntries + ", type: " + type);
        Log.i(LOG_TAG, "list: " + lineEntries + ", type: " + type);
        if( lineEntries != null && lineEntries.size() > 1 )
            Collections.sort(lineEntries, entryComparator);
        if (lineEntries != null) {
            LogUtil.debug(LOG_TAG, "list size: " + lineEntries.size() + ", type: " + type);
            Log.i(LOG_TAG, "list size: " + lineEntries.size() + ", type: " + type);
        }
        try {
            if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
                LineDataSet lineDataSet = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
                lineDataSet.setValues(lineEntries);
                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
            } else {
                LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
                // y轴数据线条颜色
                if (type == 0) {
                    lineDataSet.setColor(getResources().getColor(R.color.cloudhealth_hr));
                } else if (type == 1) {
                    lineDataSet.setColor(getResources().getColor(R.color.cloudhealth_step));
                } else if (type == 2) {
                    lineDataSet.setColor(getResources().getColor(R.color.cloudhealth_altitude));
                }
                lineDataSet.setLineWidth(2f);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setValueTextSize(9f);

                lineDataSet.setDrawFilled(true);
                if (type == 0) {
                    lineDataSet.setFillDrawable(getResources().getDrawable(R.drawable.gradient_cloud_hr));
                } else if (type == 1) {
                    lineDataSet.setFillDrawable(getResources().getDrawable(R.drawable.gradient_cloud_stepfreq));
                } else if (type == 2) {
                    lineDataSet.setFillDrawable(getResources().getDrawable(R.drawable.gradient_cloud_altitude));
                }
                ArrayList<ILineDataSet> iLineDataSets = new ArrayList<ILineDataSet>();
                iLineDataSets.add(lineDataSet);
                LineData lineData = new LineData(iLineDataSets);
                lineChart.setData(lineData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the record on the UI thread and refreshes the cloud pace title, pace summary,
     * milestone rows, note and list.
     */
    private void updateCloudUi(final ArrayList<AddressModel> arrMilestone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(beginTime, 0);
                updatePaceTitle(tsim.trailType);
                updatePaceStats(arrMilestone, tsim);

                updateMilestoneList(arrMilestone);
                updateMilestoneNote(arrMilestone);

                refreshCloudAdapter();
            }
        });
    }

    // 平均配速和最快、最慢配速
    private void updatePaceStats(ArrayList<AddressModel> arrMilestone,ActivityRecord tsim) {

        // Nothing changes without a record or milestones, and zero distance shows zeros. Otherwise
        // the average is the record pace when strictly between the fastest and slowest split, else
        // the mean of the splits: fastest 280, slowest 350 and record 310 give 310; record 400
        // gives the mean.
        if (tsim == null || arrMilestone == null || arrMilestone.size() <= 0) {
            return;
        }

        long averagePace = averagePace(arrMilestone);
        long paceFastest = getPaceExtreme(arrMilestone,true);
        long paceSlowest = getPaceExtreme(arrMilestone,false);
        LogUtil.debug(LOG_TAG,"min:%d,max:%d,avg:%d,tsim.pace:%f",paceSlowest,paceFastest,averagePace,tsim.pace);
        if (tsim.distance == 0.0f) {
            updatePaceSummary(trailType,0L,0L,0L);
        } else {
            long paceAvg = tsim.pace > paceFastest && tsim.pace < paceSlowest ? (long)tsim.pace : averagePace;

            updatePaceSummary(trailType, paceFastest, paceSlowest, paceAvg);
            if (dataSumItemView != null ) {
                dataSumItemView.setAvgPaceV2(paceAvg);
            }
        }
    }

    /**
     * Min or max pace over entries after the first; unlike findPointByPace it counts zero paces.
     * Fewer than two entries give 0.
     */
    private long getPaceExtreme(ArrayList<AddressModel> arrMilestone,boolean min) {
        if(arrMilestone!=null&&arrMilestone.size()>1){
            long paceMin = arrMilestone.get(1).pace;
            long paceMax = arrMilestone.get(1).pace;
            for (int i = 1; i < arrMilestone.size(); i++) {
                AddressModel am = arrMilestone.get(i);
                if(am.pace < paceMin) {
                    paceMin = am.pace;
                }
                if(am.pace > paceMax) {
                    paceMax = am.pace;
                }
            }
            if (min){
                return paceMin;
            }else{
                return paceMax;
            }
        }else {
            return 0;
        }
    }

    private void updatePaceSummary(int trailType, long paceFastest,long paceSlowest,long paceAvg){
        TextView textPaceFastest = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewPaceSumFastest);
        TextView textPaceSlowest = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewPaceSumSlowest);
        // 平均配速组件
        TextView textPaceAvg = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewPaceSumAvg);

        // Writes the three paces as minutes and seconds.
        textPaceFastest.setText(TimeUtils.formatSignedMinSec(paceFastest));
        textPaceSlowest.setText(TimeUtils.formatSignedMinSec(paceSlowest));
        textPaceAvg.setText(TimeUtils.formatSignedMinSec(paceAvg));
    }

    private void updatePaceTitle(int trailType) {
        TextView textTitle = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewTitle);
        // 配速列表子标题组件
        TextView textSubTitle = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewSubPaceTitle);

        textTitle.setText(getString(R.string.TEXT_PACE));
        textSubTitle.setText(String.format("%s(%s)", getString(R.string.TEXT_PACE),
                getString(R.string.Text_Unit_Pace)));
    }

    /**
     * Recomputes maxPace and minPace over numbered milestones, reseeding at milestone 1, then
     * rebuilds the cloud rows. Without showAllMilestones only entries 0 to 10 are read and the
     * start makes no row: fifteen numbered entries after the start give ten rows and show the more
     * button. Elapsed time counts from entry 0.
     */
    private void updateMilestoneList(ArrayList<AddressModel> arrMilestone) {
        long lStartTime = 0;
        if( arrMilestone != null && arrMilestone.size() > 1 ) {
            maxPace = 0;
            minPace = 0;
            for( int i=0; i<arrMilestone.size(); i++ ){
                AddressModel cam = arrMilestone.get(i);
                if( cam.milestoneNum > 0 ) {
                    if (cam.milestoneNum == 1) {
                        maxPace = cam.pace;
                        minPace = cam.pace;
                    }

                    if (cam.pace > maxPace) {
                        maxPace = cam.pace;
                    }
                    if (cam.pace < minPace) {
                        minPace = cam.pace;
                    }
                }
            }
        }
        // The button shows when more than eleven entries exist and not all are shown.
        if(arrMilestone.size() > 10 + 1 &&!showAllMilestones) {
            // 还有未显示出来的里程碑
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        if( arrMilestone != null && arrMilestone.size() > 1 ) {
            LogUtil.debug(LOG_TAG,"lmorgan  arrmilestone.size is "+arrMilestone.size());
            if (milestoneData == null) {
                milestoneData = new ArrayList<>();
            }
            milestoneData.clear();
            boolean bHitLastCam=false;
            AddressModel cam;

            for (int i = 0; i < arrMilestone.size() && (showAllMilestones || i <= 10); i++) {
                // 分段显示配速
                cam = arrMilestone.get(i);
                LogUtil.debug(LOG_TAG, "cam is "+cam.toString());

                if (i == 0) {
                    lStartTime = cam.timeStamp;
                }
                if (i == arrMilestone.size()-1) {
                    bHitLastCam=true;
                }
                LogUtil.debug(LOG_TAG, "bHitLastCam is "+bHitLastCam);

                if( cam.milestoneNum > 0 ) {
                    Map<String, Object> mapItem = new HashMap<>();

                    mapItem.put(cloudKeys[0], cam.milestoneNum );
                    long lTotaltime = cam.timeStamp - lStartTime;
                    LogUtil.debug(LOG_TAG,"Totaltime is " +lTotaltime);
                    mapItem.put(cloudKeys[1], TimeUtils.formatSignedHmsZeroHour(lTotaltime));
                    mapItem.put(cloudKeys[2], cam.pace );
                    mapItem.put(cloudKeys[3], cam.deltaPace );
                    mapItem.put(cloudKeys[4], cam.deltaSpeed);
                    milestoneData.add(mapItem);
                }
            }
            LogUtil.debug(LOG_TAG,"marrlistCloudAdapter size : "+milestoneData.size());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    // 最后一个里程碑未满整公里时显示提示
    private void updateMilestoneNote(ArrayList<AddressModel> arrMilestone) {
        TextView textMilestoneNote = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_PaceListNewNote);
        // Hidden for 9016, for fewer than two entries, when the last entry reaches its numbered
        // kilometre, or while the list is cut short. Example: a finish at 3400 m numbered 4 is
        // under 4000, so the note shows with the last segment's duration.
        boolean bVisible = true;
        if(trailType == 9016)
            bVisible = false;
        if( bVisible && arrMilestone != null && arrMilestone.size() > 1 ) {
            AddressModel addrLastMilestone = arrMilestone.get(arrMilestone.size() - 1);
            if( (int) addrLastMilestone.distanceFromStart >= addrLastMilestone.milestoneNum * 1000 || (!showAllMilestones && arrMilestone.size() > 1 + 10)  ) {
                bVisible = false;
            }
            else {
                String strDuration = TimeUtils.formatSignedHmsZeroHour(addrLastMilestone.duration);
                String strMilestoneNote = String.format(getResources()
                        .getString(R.string.Text_Cloud_TrailRec_MilestoneNote),strDuration);
                textMilestoneNote.setText(strMilestoneNote);
            }
        } else {
            bVisible = false;
        }

        textMilestoneNote.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    private void animatePanel(final boolean bExpanded,final View viewTarget,float fBottomHeight) {
        // true slides the view down by fBottomHeight and shows the up arrow when done; false
        // slides it back to 0 and shows the down arrow. Both take 500 ms.
        if(bExpanded) {
            ViewAnimator.animateTranslateY(viewTarget, fBottomHeight,
                    500L, new ViewAnimator.OnAnimationDoneListener() {
                @Override
                public void onAnimationDone(Animator animator) {
                    statisticsPanel.setUpDownImageViewResid(R.drawable.uparrowblue_3x);
                }
            });

        } else {
            ViewAnimator.animateTranslateY(viewTarget, 0.0f,
                    500L, new ViewAnimator.OnAnimationDoneListener() {
                @Override
                public void onAnimationDone(Animator animator) {
                    statisticsPanel.setUpDownImageViewResid(R.drawable.downarrowblue_3x);
                }
            });

        }
    }

    private void addMilestoneMarkers(ArrayList<AddressModel> arrMilestones) {
        // The first milestone gets the start marker, the last the end marker, the rest numbered
        // markers.
        if( arrMilestones != null && arrMilestones.size() > 0 ) {
            AddressModel milestone;
            for( int index=0; index<arrMilestones.size(); index++ ) {
                milestone = arrMilestones.get(index);
                addMarker(milestone, milestone.milestoneNum, index == 0 ? 0 : index == arrMilestones.size() - 1 ? 2 : 1);
            }
        }
    }

    // 加入分段标记，添加入地图
    private void addMarker(final AddressModel addrMilestone, final int nMilestone, final int nType) {
        // Builds the marker view: start and end show an icon and hide the number; middle markers
        // show the number with zero margins. The map object matches the active provider.
        if (addrMilestone != null) {
            LayoutInflater inflater = getLayoutInflater();
            final View mapMarker = inflater.inflate(R.layout.view_map_alarm_connection_address, null);
            TextView TxtAddr = (TextView) mapMarker.findViewById(R.id.Txtv_Map_Alarm_Connection_Address);
            TxtAddr.setText(String.format(Locale.US, "%d", nMilestone));

            final Object mapObject = ClingCommonUtil.refreshGoogleMapFlag() ? googleMap : aMap;

            ImageView imgAddr = (ImageView) mapMarker.findViewById(R.id.Imgv_Map_Alarm_Connection_Address);
            if (nType == 0) {
                TxtAddr.setVisibility(View.GONE);
                imgAddr.setImageResource(R.drawable.clingtrink_map_startpoint_3x);
                imgAddr.setVisibility(View.VISIBLE);
            } else if (nType == 2) {
                TxtAddr.setVisibility(View.GONE);
                imgAddr.setImageResource(R.drawable.clingtrink_map_endpoint_3x);
                imgAddr.setVisibility(View.VISIBLE);
            } else {
                imgAddr.setVisibility(View.GONE);
                LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) TxtAddr.getLayoutParams();
                layParams.setMargins(0, 0, 0, 0);
                TxtAddr.setLayoutParams(layParams);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The marker sits slightly south of its point: 5e-6 degrees, about 0.55 m, on
                    // Google maps and 5e-5, about 5.5 m, on AMap.
                    double dOffset;
                    if (ClingCommonUtil.refreshGoogleMapFlag()) {
                        dOffset = 5e-06;
                    } else {
                        dOffset = 5e-05;
                    }
                    double dLat = addrMilestone.latitude - dOffset;
                    double dLng = addrMilestone.longitude;
                    // Start and end markers are always visible; on AMap they are raised to z-index
                    // 4, and each marker carries its milestone as its object.
                    Object markerObj = addViewMarkerVisible(mapObject, mapMarker, dLat, dLng, nType == 0 || nType == 2);
                    if (markerObj instanceof Marker) {
                        Marker marker = (Marker) markerObj;
                        marker.setObject(addrMilestone);
                        if( nType == 0 || nType == 2 )
                            marker.setZIndex(4.0f);
                    }
                    else if( markerObj instanceof com.google.android.gms.maps.model.Marker ) {
                        com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) markerObj;
                    }
                }
            });
        }
    }

    /**
     * Shows average and highest heart rate and charts each row against its second index, or for
     * 9016 against seconds since the first row: rows at 1,000,000 and 1,060,000 ms give x 0 and
     * 60. With no rows only the texts and styling change. Errors are only printed.
     */
    private void updateHrChart( ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> arrGmrMinutesData ,int nAvghr) {
        try {
            TextView textAvgHrValue = (TextView) findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrAvgHrValue);
            TextView textTopHrValue = (TextView) findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrTopHrValue);
            textAvgHrValue.setText(String.valueOf(nAvghr));
            LogUtil.debug(LOG_TAG, "setHrView is in");

            ArrayList<Entry> entries = new ArrayList<>();
            PERIPHERAL_GOGPS_UPSTREAMDATA upstream;
            short yMax = 0;
            long timeofUpstreamDataStart = 0;
            if (arrGmrMinutesData != null && arrGmrMinutesData.size() > 0) {
                timeofUpstreamDataStart = arrGmrMinutesData.get(0).timestamp / 1000;
                LogUtil.debug(LOG_TAG, "Lcharthr firsttime " + timeofUpstreamDataStart);
                for (int i = 0; i < arrGmrMinutesData.size(); i++) {
                    upstream = arrGmrMinutesData.get(i);
                    int x = upstream.secondindex;
                    if (trailType == 9016) {
                        x = (int) (upstream.timestamp / 1000 - timeofUpstreamDataStart);
                    }
                    LogUtil.debug(LOG_TAG, "Lcharthr timestamp:%d, x:%d ", upstream.timestamp, x);
                    entries.add(new Entry(x, upstream.heartrate, upstream));
                    if (upstream.heartrate > yMax) {
                        yMax = upstream.heartrate;
                    }
                }
            }

            textTopHrValue.setText(String.valueOf(yMax));

            hrChart.getLegend().setEnabled(false);
            hrChart.setDrawGridBackground(false);
            hrChart.getDescription().setEnabled(false);
            hrChart.setTouchEnabled(false);
            hrChart.setDragEnabled(false);
            hrChart.setScaleEnabled(false);
            hrChart.setPinchZoom(false);

            if (entries.size() <= 0) {
                return;
            }
            setChartData(entries, hrChart, 0);
            hrChart.animateX(2500);

            XAxis xAxis = hrChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setLabelCount(5, true);
            xAxis.setAxisMinimum(0f);
            // Valid as the largest x because setChartData has just sorted entries in place.
            xAxis.setAxisMaximum(entries.get(entries.size() - 1).getX());
            xAxis.setTextSize(7f);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setAxisLineWidth(1f);
            xAxis.setAxisLineColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));

            final float lastX = entries.get(entries.size() - 1).getX();

            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axis) {
                    LogUtil.debug(LOG_TAG, "xAxis v is " + (long) v);
                    String strX = String.valueOf((int)v / 60);
                    if (v == lastX) {
                        strX += "分钟";
                    }
                    return strX;
                }
            });

            YAxis leftAxis = hrChart.getAxisRight();
            leftAxis.setEnabled(false);
            leftAxis = hrChart.getAxisLeft();
            leftAxis.setLabelCount(4, true);
            leftAxis.setTextSize(7f);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setAxisMinimum(0f);
            leftAxis.enableGridDashedLine(5f, 4f, 0f);//虚线
            leftAxis.setGridColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
            hrChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Loads the trail in the background; onPostExecute then refreshes the screen on the UI thread.
 */
private class LoadTask extends AsyncTask<Object, Integer, Void> {

    @Override
    protected Void doInBackground(Object... params) {

        ClingDatabase db = ClingDatabase.getInstance();

        ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(beginTime, 0);
        if( tsim == null) {
            tsim = ImageCacheManager.getInstance().currentTrail;
        }
        // 忽略少量的数据
        int gpsCount = tsim != null ? (int)(tsim.endTime - tsim.startTime)/4 : 0;
        // The local set counts as enough only above one point per 4 s of elapsed time: 1200 s
        // needs more than 300 points.
        if( gpsCount < 0 )
            gpsCount = 0;

        if (tsim != null) {
            mnTotalSteps = tsim.totalSteps;
            mnHeartrate = tsim.avgHr;
            mlActiveMinutes = tsim.activeMinutes;
        }
        // Another user's cached answer seeds totals and points before loading.
        if (!ClingCommonUtil.isCurrentUser(userId) ) {
            // 从网络获取路线和心率活跃度
            Map<String, Object> mapGps = getGpsMap(userId, gpsId);
            parseGpsMap(mapGps);
        }

        synchronized (dataLock) {
            loadTrackPoints(beginTime);
            ArrayList<AddressModel> arrSegments = null;

            if(trackPoints != null && trackPoints.size() > 0 ){
                // For another user any points present are final; there is no local set to compare.
                if (!ClingCommonUtil.isCurrentUser(userId)) {
                    return null;
                }
                arrSegments = (ArrayList<AddressModel>)GeoUtil.uncheckedCast((Object)
                        db.getGpsInfoByLocal(beginTime));
                // The current user's local rows suffice when they pass the threshold and a step
                // total is known.
                if( arrSegments!=null && arrSegments.size() > gpsCount && mnTotalSteps > 0) {
                    // 本地数据已足够，不用重新下载
                    return null;
                }
            }

            if (trackPoints == null) {
                LogUtil.debug(LOG_TAG, "addr list is null");
            } else {
                LogUtil.debug(LOG_TAG, "addr list size=%d", trackPoints.size());
            }

            if (arrSegments == null) {
                LogUtil.debug(LOG_TAG, "db list is null");
            } else {
                LogUtil.debug(LOG_TAG, "db list size=%d",arrSegments.size());
            }

            LogUtil.debug(LOG_TAG, "step=%d", mnTotalSteps);

            // 数据不完整时向后端请求数据
            if (networkRequester != null && tsim != null) {
                // Needs the record for its time range and gps id; the answer arrives in
                // networkListener.
                networkRequester.getGPSDataSet(tsim.startTime, tsim.endTime, tsim.gpsId, userId, networkListener);
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        synchronized (dataLock) {
            if(trackPoints != null && trackPoints.size() > 0 ){
                refreshUi();
                if( pagerViews != null && pagerViews.size() >= 2 ) {
                    if (recordDetailsView != null)
                        recordDetailsView.refreshDetails(beginTime);
                    if (paceListView != null)
                        paceListView.refreshData(beginTime);
                    if (trendView != null)
                        trendView.setStartTimestamp(beginTime);
                }

                if(ClingCommonUtil.isCloudVersion() && milestones != null){
                    updateCloudUi(milestones);
                }
            }
        }
    }
}


    /**
     * Created once with the activity and started from onMapInitialized.
     */
    private LoadTask loadTask = new LoadTask();

    /**
     * Map-less types keep no track. The current user's points are reloaded from the local
     * database, replacing trackPoints; another user's points, gathered by parseGpsMap, are
     * normalised in place.
     */
    private void loadTrackPoints( long beginTime) {
        if ((trailType >= 4002 && trailType <= 4007) ||
                (trailType >= 5002 && trailType <= 5007) ||
                (trailType >= 7002 && trailType <= 7007) ||
                (trailType >= 8002 && trailType <= 8007) ||
                (trailType >= 9013 && trailType <= 9015)) {
            return;
        }
        if (ClingCommonUtil.isCurrentUser(userId)) {
            trackPoints = loadGpsInfo(beginTime);
        } else {
            normalizePoints(trackPoints);
        }
    }

    /** Another user's data/gps/get answer, kept by saveGpsMap under the user and gps id. */
    private Map<String, Object> getGpsMap(int userId, int gpsId) {
        // The key joins both ids, e.g. user 12 and gps 34 give trail_gps_12_34; saveGpsMap writes
        // under the same key.
        return loadCachedResponse("trail_gps_" + userId + "_" + gpsId, 0);
    }

    private void saveGpsMap(int userId, int gpsId, Map<String, Object> response) {
        // Stores a server answer under the key getGpsMap reads.
        storeCachedResponse("trail_gps_" + userId + "_" + gpsId, response);
    }

    /**
     * Reads the answer's data map. Another user's totals always replace the fields; for the
     * current user only missing totals (zero or less) are filled. Each gps entry becomes a
     * TrackPoint appended to trackPoints, which is created on first use.
     */
    private void parseGpsMap(Map<String, Object> mapGps) {
        if (mapGps != null) {
            LogUtil.debug(LOG_TAG, "mapgps is " + mapGps.toString());
            Map<String, Object> mapData = ClingCommonUtil.getMap(mapGps, "data");
            if (!ClingCommonUtil.isCurrentUser(userId) || mnHeartrate <= 0) {
                mnHeartrate = ClingCommonUtil.getInteger(mapData, "avghr");
            }
            if (!ClingCommonUtil.isCurrentUser(userId) || mnTotalSteps <= 0) {
                mnTotalSteps = ClingCommonUtil.getInteger(mapData, "totalstep");
            }
            if (!ClingCommonUtil.isCurrentUser(userId) || mlActiveMinutes <= 0) {
                mlActiveMinutes = ClingCommonUtil.getLong(mapData, "activeminutes");
            }
            ArrayList arrGps = ClingCommonUtil.getArrayList(mapData, "gps");
            if (arrGps != null && arrGps.size() > 0) {
                LogUtil.debug(LOG_TAG, "arrGPS.size() is " + arrGps.size());
                for (Map mapPoint : (ArrayList<Map>) arrGps) {
                    TrackPoint point = new TrackPoint(mapPoint);
                    if (trackPoints == null) {
                        trackPoints = new ArrayList<>();
                    }
                    trackPoints.add(point);
                }
            }
        }
    }

    /**
     * Pushes the largest split pace to the panel's min field and the smallest to its max field,
     * then totals from the stored record or the cached current trail: runDistance when positive,
     * calories, wall duration and calcPace's pace.
     */
    private void updateStatsPanel(ArrayList<AddressModel> arrMilestone) {
        if( arrMilestone != null && arrMilestone.size() > 0 ){
            AddressModel addrMaxPace = findPointByPace(arrMilestone, true);
            if( addrMaxPace != null ) {
                if( statisticsPanel != null ) {
                    statisticsPanel.setMinPaceForType(trailType, addrMaxPace.pace);
                }
            }

            AddressModel addrMinPace = findPointByPace(arrMilestone, false);
            if(  addrMinPace != null  ) {
                if(statisticsPanel!=null) {
                    statisticsPanel.setMaxPaceForType(trailType, addrMinPace.pace);
                }
            }
        }
        ActivityRecord tsim = TrailRecordDao.loadRecord(beginTime, 0);
        if( tsim == null) {
            tsim = ImageCacheManager.getInstance().currentTrail;
        }

        if (tsim != null && statisticsPanel != null) {
            if (tsim.runDistance <= 0) {
                statisticsPanel.setTotalDistance((int) tsim.distance);
            } else
                statisticsPanel.setTotalDistance((int) tsim.runDistance);

            statisticsPanel.setCalories(getCalories(tsim));
            statisticsPanel.setDuration(tsim.endTime - tsim.startTime);

            LogUtil.debug(LOG_TAG, "total dist = " + tsim.distance + ", run dist = " + tsim.runDistance);
            long lPace = calcPace(tsim, arrMilestone);
            LogUtil.debug(LOG_TAG, "nTrailType (run0) = " + trailType + ", pace = " + lPace);
            statisticsPanel.setPaceForType(trailType, lPace);
        }
    }

    private void requestGpsData(long timeStart, long timeEnd) {
        // The dialog is dismissed by networkListener when the stats answer arrives.
        showDefaultWaitingDialog();
        networkRequester.requestActivityStats(timeStart, timeEnd, networkListener);
    }

    /**
     * Another user's record keeps its stored calories. For the current user, database sport
     * calories replace the stored value when positive and either stored is under 0.5 or sport
     * exceeds half of stored: stored 300 with sport 200 gives 200, sport 100 keeps 300. The
     * database sum is only logged.
     */
    float getCalories(ActivityRecord tsim) {
        LogUtil.debug(LOG_TAG, "getMapCalories tsim.mfCalories = " + tsim.calories);
        float fMaxCalories = 0;
        float fMinCalories = 0;
        float fCalories = tsim.calories;
        if (!ClingCommonUtil.isCurrentUser(userId))
            return fCalories;

        fMaxCalories = ClingDatabase.getInstance().getCaloriesSum(tsim.startTime, tsim.endTime);
        fMinCalories = ClingDatabase.getInstance().getSportCalories(tsim.startTime, tsim.endTime);
        LogUtil.debug(LOG_TAG, "getMapCalories fMaxCalories = " + fMaxCalories);
        LogUtil.debug(LOG_TAG, "getMapCalories fMinCalories = " + fMinCalories);
        if (fMinCalories > 0 && (fCalories < 0.5 || fMinCalories / fCalories > 0.5)) { // 按50%计算
            fCalories = fMinCalories;
        }
        return fCalories;
    }

    /**
     * Fills duration, distance and pace on each point in place. Pace uses a window of the last ten
     * segments: time since the point ten back over their summed distance, e.g. 50 m in 15 s gives
     * 300. A point outside bounds is not used as predecessor, so the next point gets zero
     * duration, distance and pace. smoothTrack runs first on every fifth index.
     */
    private void computeMilestones(ArrayList<AddressModel> arrSegments) {
        if (arrSegments != null && arrSegments.size() > 0) {
            ArrayList<AddressModel> arrCacheMilestone = new ArrayList<>();
            int index = 0;
            AddressModel addrPre = null;
            AddressModel addrNear = null;
            float fTrackLen = 0.0f;
            long lNearStamp = 0;
            while (index < arrSegments.size()) {
                // 每 5 个点平滑一次轨迹
                if( index%5 == 0 )
                    smoothTrack(arrSegments, index, 5);
                AddressModel addrSeg = arrSegments.get(index);

                if (index >= 10) {
                    // 使用最近 10 个点计算配速
                    addrNear = arrSegments.get(index - 10);
                    lNearStamp = addrNear.timeStamp;
                    fTrackLen -= addrNear.distance;
                } else if( index == 0 ) {
                    lNearStamp = addrSeg.timeStamp;
                    fTrackLen = 0.0f;
                }

                if (addrPre != null) {
                    addrSeg.duration = addrSeg.timeStamp - addrPre.timeStamp;
                    addrSeg.distance = ClingCommonUtil.getDistance(addrPre.latitude, addrPre.longitude,
                            addrSeg.latitude, addrSeg.longitude);
                    fTrackLen += addrSeg.distance;
                    if (fTrackLen > 0.1) {
                        addrSeg.pace = (long)((addrSeg.timeStamp - lNearStamp) * 1000 / fTrackLen);
                    }
                }else {
                    addrSeg.duration = 0;
                    addrSeg.distance = 0.0f;
                    addrSeg.pace = 0;
                }

                // 无效点不作为下一个点的前驱
                if (!addrSeg.inBounds) {
                    addrSeg = null;
                }

                index++;
                addrPre = addrSeg;
            }

            if(arrCacheMilestone.size() > 0) {
                arrSegments.removeAll(arrCacheMilestone);
                Collections.sort(arrSegments, new AddressModel.TimeStampComparator() );
            }
        }
    }

    /**
     * Sorts heart-rate samples into bands from the user's age and gender and shows each band's
     * share and time. Samples under the first bound count as warm-up. Shares round to one decimal
     * and the top band takes 100 minus the rest, floored at 0.
     */
    private void updateHrZones(ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> allst){
        UserProfile2 user = AppState.getInstance().getCachedUserInfo();
        if (allst != null && allst.size() > 0) {
            LogUtil.debug(LOG_TAG, "age:%d,gender:%d",user.age,user.gender);
            int[] arrHRMetric = GeoUtil.getHeartRateZones(user.age, user.gender);
            StringBuilder sb = new StringBuilder();
            sb.append("arrHRMetric is : ");
            for (int m = 0; m < arrHRMetric.length; ++m) {
                sb.append(String.valueOf(arrHRMetric[m]) + ", ");
            }
            LogUtil.debug(LOG_TAG, sb.toString());
            // 统计各心率区间的点数
            short hrMin = 300;
            long gradeEasy = 0;
            long gradeAerobic = 0;
            long gradeAnaerobic = 0;
            long gradeHeart = 0;
            PERIPHERAL_GOGPS_UPSTREAMDATA allstMinutesData;

            for (int i = 0; i < allst.size(); i++) {
                allstMinutesData = allst.get(i);
                short ngmrlogValue = allstMinutesData.heartrate;
                if (ngmrlogValue < hrMin) {
                    hrMin = ngmrlogValue;
                }

                if (ngmrlogValue>=arrHRMetric[0] && ngmrlogValue<arrHRMetric[1]){
                    gradeEasy++;
                }else if(ngmrlogValue>=arrHRMetric[1] && ngmrlogValue<arrHRMetric[2]){
                    gradeAerobic++;
                }else if(ngmrlogValue>=arrHRMetric[2] && ngmrlogValue<arrHRMetric[3]){
                    gradeAnaerobic++;
                }else if(ngmrlogValue>=arrHRMetric[3]){
                    gradeHeart++;
                }
            }
            LogUtil.debug(LOG_TAG,"Hrmin is "+(int)hrMin);

            float fWarmup;
            float fFatburn;
            float fCardiopulmonary;
            float fMusclestrengthen;
            float fAnaerobic;
            // Example with 200 samples: 20 under the first bound and 60, 80, 30 and 10 in the next
            // bands give 10.0, 30.0, 40.0, 15.0 and 5.0 percent.
            fWarmup = Math.round((float)(allst.size() - gradeEasy - gradeAerobic - gradeAnaerobic - gradeHeart)/allst.size()*100.0f*10.0f)/10.0f;
            fFatburn = Math.round((float)gradeEasy/allst.size()*100.0f*10.0f)/10.0f;
            fCardiopulmonary = Math.round((float)gradeAerobic/allst.size()*100.0f*10.0f)/10.0f;
            fMusclestrengthen = Math.round((float)gradeAnaerobic/allst.size()*100.0f*10.0f)/10.0f;
            fAnaerobic = 100.0f-fWarmup-fFatburn-fCardiopulmonary-fMusclestrengthen;

            LogUtil.debug(LOG_TAG, "fWarmup:%f,fFatburn:%f,fCardiopulmonary:%f," +
                    "fMusclestrengthen:%f,fAnaerobic:%f",fWarmup,fFatburn,fCardiopulmonary,fMusclestrengthen,fAnaerobic);

            if (fAnaerobic<0){
                fAnaerobic = 0;
            }

            // 设置每个区间的百分比
            ProgressBar Pgbr_WarmupZone        = (ProgressBar)findViewById(R.id.Pbar_mapdetailpager_CloudPart_HrZoneWarmup);
            ProgressBar Pgbr_FatburnZone       = (ProgressBar)findViewById(R.id.Pbar_mapdetailpager_CloudPart_HrZoneFatBurn);
            ProgressBar Pgbr_CardiopulmonaryZone     = (ProgressBar)findViewById(R.id.Pbar_mapdetailpager_CloudPart_HrZoneCardiopulmonary);
            ProgressBar Pgbr_MusclestrengthenZone  = (ProgressBar)findViewById(R.id.Pbar_mapdetailpager_CloudPart_HrZoneMusclestrengthen);
            ProgressBar Pgbr_AnaerobicZone     = (ProgressBar)findViewById(R.id.Pbar_mapdetailpager_CloudPart_HrZoneAnaerobic);
            // Progress bars take each share truncated to a whole number.
            Pgbr_WarmupZone.setProgress((int)fWarmup);
            Pgbr_FatburnZone.setProgress((int)fFatburn);
            Pgbr_CardiopulmonaryZone.setProgress((int)fCardiopulmonary);
            Pgbr_MusclestrengthenZone.setProgress((int)fMusclestrengthen);
            Pgbr_AnaerobicZone.setProgress((int)fAnaerobic);

            // 设置每个区间的百分比文本
            TextView txtWarmupZone       = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneWarmupValue);
            TextView txtFatburnZone       = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneFatBurnValue);
            TextView txtCardiopulmonaryZone = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneCardiopulmonaryValue);
            TextView txtMusclestrengthenZone  = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneMusclestrengthenValue);
            TextView txtAnaerobicZone       = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneAnaerobicValue);
            txtWarmupZone.setText(String.format("%.1f",fWarmup) + "%");
            txtFatburnZone.setText(String.format("%.1f",fFatburn) + "%");
            txtCardiopulmonaryZone.setText(String.format("%.1f",fCardiopulmonary) + "%");
            txtMusclestrengthenZone.setText(String.format("%.1f",fMusclestrengthen) + "%");
            txtAnaerobicZone.setText(String.format("%.1f",fAnaerobic) + "%");

            // 设置每个区间对应的时间
            TextView strWarmupTime        = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneWarmupTime);
            TextView strFatburnTime       = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneFatBurnTime);
            TextView strCardiopulmonaryTime  = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneCardiopulmonaryTime);
            TextView strMusclestrengthenTime = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneMusclestrengthenTime);
            TextView strAnaerobicTime        = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_HrZoneAnaerobicTime);


            // Band time is share × (endTime − beginTime) / 100, e.g. 40 % of 3600 s is 1440 s.
            float activeTime = endTime-beginTime;
            strWarmupTime.setText(TimeUtils.formatSignedHms((long)(fWarmup*activeTime/100.0f))) ;
            strFatburnTime.setText(TimeUtils.formatSignedHms((long)(fFatburn*activeTime/100.0f))) ;
            strCardiopulmonaryTime.setText(TimeUtils.formatSignedHms((long)(fCardiopulmonary*activeTime/100.0f))) ;
            strMusclestrengthenTime.setText(TimeUtils.formatSignedHms((long)(fMusclestrengthen*activeTime/100.0f))) ;
            strAnaerobicTime.setText(String.valueOf(TimeUtils.formatSignedHms((long)(activeTime*fAnaerobic/100.0f)))) ;
        }else if(allst ==null ){
            LogUtil.debug(LOG_TAG,"allst == null");
        }else if(allst.size()<=0 ){
            LogUtil.debug(LOG_TAG,"allst.size()<=0");
        }
    }

    /**
     * Max and mean steps per minute over minutes with any steps: 0, 120, 140 give max 140 and mean
     * 130.
     */
    private void updateStepFreqFromMinutes(ArrayList<MinuteData> minutes){
        if( minutes != null && minutes.size() > 0 ) {
            int y = 0;
            int avgStep = 0;
            int maxStep = 0;
            for (MinuteData entry : minutes) {
                if ((entry.walkSteps + entry.runSteps) > 0) {
                    avgStep += (entry.walkSteps + entry.runSteps);
                    y++;

                    if((entry.walkSteps + entry.runSteps) > maxStep)
                        maxStep = (entry.walkSteps + entry.runSteps);
                }
            }
            updateStepFreqView(maxStep, y > 0 ? avgStep / y : 0, minutes);
        }
    }

    /**
     * For 9016, plots stroke frequency per lap index with the record's average. For 9013, plots at
     * most one point per elapsed minute: rate is step change × 60 / seconds since the last plotted
     * row, 0 for the first, and the average is final steps × 60 / total seconds. Example: 110 more
     * steps after 60 s gives 110. Other types produce no points.
     */
    private void updateStepFreqFromData(ActivityRecord tsim, ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> mDatas) {
        if (mDatas != null && mDatas.size() > 0) {
            ArrayList<Entry> entries = new ArrayList<>();
            long firsttime = mDatas.get(0).timestamp / 1000;
            long lasttime = firsttime;
            int maxStep = 0;
            int avgStep = 0;
            int yminue = 0;
            int oldstep = 0;
            for (int i = 0; i < mDatas.size(); i++) {
                PERIPHERAL_GOGPS_UPSTREAMDATA data = mDatas.get(i);
                if (trailType == 9016) {
                    // 按圈数显示划频
                    int unitcout = data.swimlapindex;
                    LogUtil.debug(LOG_TAG, "lmorgan swim freq data x:" + unitcout);
                    int strokeFreq = data.swimavgstrokefreqonelap;
                    if (strokeFreq > maxStep) {
                        maxStep = strokeFreq;
                    }
                    entries.add(new Entry(unitcout, strokeFreq, data));
                    avgStep = tsim.swimAvgStrokeFreq;
                } else if (trailType == 9013) {
                    int x = (int) (data.timestamp / 1000 - firsttime);
                    // 每分钟取一个点
                    if (x >= yminue * 60 || (i == mDatas.size() - 1)) {
                        yminue = x / 60 + 1;
                        int stepdvalue = data.steps - oldstep;
                        int y;
                        if (i == 0) {
                            y = 0;
                        } else {
                            y = stepdvalue * 60 / (int) (data.timestamp / 1000 - lasttime);
                        }
                        if (y > maxStep) {
                            maxStep = y;
                        }
                        oldstep = data.steps;
                        lasttime = data.timestamp / 1000;
                        Entry entry = new Entry(x, y, data);
                        LogUtil.debug(LOG_TAG, "INDOORWALK x:%s,y:%d", TimeUtils.formatSignedHms(x), y);
                        entries.add(entry);
                        if (i != mDatas.size() - 1) {
                            // A copy 30 s later holds each value flat until the next point.
                            int xHalf = x + 30;
                            entries.add(new Entry(xHalf, y, data));
                        }
                        if (i == (mDatas.size() - 1)) {
                            int nsteptotal = data.steps;
                            LogUtil.debug(LOG_TAG, "indoor steptotal is " + nsteptotal);
                            avgStep = nsteptotal * 60 / (int) (data.timestamp / 1000 - firsttime);
                        }
                    }
                }
            }

            updateStepFreqChart(maxStep,avgStep,entries);
        }
    }


    /**
     * Shows max and mean, then charts each minute's steps against seconds from a base one minute
     * before the first minute's start. Example: a first timestamp of 3630 gives base 3540 and x
     * 90. Points at 0 and 30 repeat the first value so the line starts at the origin, and a copy
     * 30 s after each point keeps the value flat.
     */
    private void updateStepFreqView(final int stepFreqMax, final int stepFreqAvg,final ArrayList<MinuteData> List) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(LOG_TAG, "updateCloudStepFreqViewUI is in");
                String strStepFreqMax = String.valueOf(stepFreqMax);
                String strStepFreqAvg = String.valueOf(stepFreqAvg);
                //设置最大值
                TextView textStepFreqMaxValue = (TextView) findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqMaxValue);
                //设置平均值
                TextView textStepFreqAvgValue = (TextView) findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqAvgValue);
                textStepFreqMaxValue.setText(strStepFreqMax);
                textStepFreqAvgValue.setText(strStepFreqAvg);

                LineChart lc = (LineChart) findViewById(R.id.LineChart_mapdetailpager_CloudPart_StepFreqChart);

                //加入起始位置
                ArrayList<Entry> minutesEntries = new ArrayList<>();
                if (List != null && List.size()>0 ) {
                    long startTimeStamp = List.get(0).timeStamp - (List.get(0).timeStamp % 60) - 60;
                    int firstPulse= List.get(0).walkSteps +List.get(0).runSteps;
                    minutesEntries.add(new Entry( 0,firstPulse,List.get(0))) ;
                    minutesEntries.add(new Entry( 30,firstPulse,List.get(0))) ;
                    for (int index = 0; index < List.size(); index++) {
                        MinuteData minute = List.get(index);
                        int x = (int) (List.get(index).timeStamp - startTimeStamp);
                        int y = List.get(index).walkSteps+List.get(index).runSteps;
                        minutesEntries.add(new Entry(x, y, minute));
                        if (index != List.size() - 1) {
                            int xAxisHalf = x + 30;
                            minutesEntries.add(new Entry(xAxisHalf, y, minute));
                        }else{
                            LogUtil.debug(LOG_TAG, "the first data:%d,begintimestamp:%d", List.get(0).timeStamp, startTimeStamp);
                            LogUtil.debug(LOG_TAG,"the last data:%d,xAxis:%d",List.get(List.size() - 1).timeStamp,x);
                        }
                    }
                }
                lc.getLegend().setEnabled(false);
                lc.setDrawGridBackground(false);
                lc.getDescription().setEnabled(false);
                lc.setTouchEnabled(false);
                lc.setDragEnabled(false);
                lc.setScaleEnabled(false);
                lc.setPinchZoom(false);

                if (minutesEntries.size() > 0) {
                    setChartData(minutesEntries, lc, 1);
                }
                lc.animateX(2500);

                XAxis xAxis = lc.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelCount(5, true);
                xAxis.setAxisMinimum(0f);
                xAxis.setAxisMaximum(minutesEntries.get(minutesEntries.size()-1).getX());

                xAxis.setTextSize(7f);
                //x轴数据偏移的设置
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setAxisLineWidth(1f);
                xAxis.setAxisLineColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
                final float lastX= minutesEntries.get(minutesEntries.size() - 1).getX();
                LogUtil.debug(LOG_TAG, "stepfreq valueXmax v is " + lastX);
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float v, AxisBase axis) {
                        LogUtil.debug(LOG_TAG, "stepfreq xAxis v is " + v);
                        String strX = String.valueOf((int)v/60);
                        if(v == lastX){
                            strX += "分钟";
                        }
                        return strX;
                    }
                });


                YAxis leftAxis = lc.getAxisRight();
                leftAxis.setEnabled(false);
                leftAxis = lc.getAxisLeft();

                leftAxis.setLabelCount(5, true);
                leftAxis.setTextSize(7f);
                leftAxis.setDrawAxisLine(true);
                leftAxis.setDrawGridLines(true);

                leftAxis.setAxisMinimum(0f);
                leftAxis.enableGridDashedLine(5f, 4f, 0f);//虚线
                leftAxis.setGridColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
                lc.invalidate();
            }
        });
    }

    /**
     * Shows max and average and charts the prepared entries; 9016 gets its own fixed titles and
     * lap numbers on the x axis, other types whole minutes.
     */
    private void updateStepFreqChart(final int stepFreqMax, final int stepFreqAvg, final ArrayList<Entry> allst ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 设置标题
                TextView textStepFreqTitle = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqTitle);
                TextView textStepFreqMaxTitle = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqMaxTitle);
                TextView textStepFreqAvgTitle = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqAvgTitle);
                LogUtil.debug(LOG_TAG, "updateCloudStepFreqViewUIV2 is in");
                if( trailType == 9016 ){
                    textStepFreqTitle.setText("划频");
                    textStepFreqMaxTitle.setText("最大划频：");
                    textStepFreqAvgTitle.setText("平均划频：");
                }

                String strStepFreqMax = String.valueOf(stepFreqMax);
                String strStepFreqAvg = String.valueOf(stepFreqAvg);
                TextView textStepFreqMaxValue = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqMaxValue);
                TextView textStepFreqAvgValue = (TextView)findViewById(R.id.Txtv_mapdetailpager_CloudPart_StepFreqAvgValue);
                textStepFreqMaxValue.setText(strStepFreqMax);
                textStepFreqAvgValue.setText(strStepFreqAvg);

                LineChart lc = (LineChart) findViewById(R.id.LineChart_mapdetailpager_CloudPart_StepFreqChart);

                lc.getLegend().setEnabled(false);
                lc.setDrawGridBackground(false);
                lc.getDescription().setEnabled(false);
                lc.setTouchEnabled(false);
                lc.setDragEnabled(false);
                lc.setScaleEnabled(false);
                lc.setPinchZoom(false);

                if (allst != null && allst.size() > 0) {
                    setChartData(allst, lc, 1);
                }
                lc.animateX(2500);

                XAxis xAxis = lc.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setLabelCount(5, true);
                xAxis.setAxisMinimum(0f);
                xAxis.setAxisMaximum(allst.get(allst.size()-1).getX());

                xAxis.setTextSize(7f);
                //x轴数据偏移的设置
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setAxisLineWidth(1f);
                xAxis.setAxisLineColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
                final float lastX = allst.get(allst.size() - 1).getX();
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float v, AxisBase axis) {
                            LogUtil.debug(LOG_TAG, "xAxis v is " + (long)v);
                            String strX;
                            // Lap-based entries already use lap numbers as x, so they are printed
                            // directly.
                            if(trailType == 9016){
                                // 游泳以圈数为横轴
                                strX = String.valueOf((int)v);
                            }else{
                                strX = String.valueOf((int)v/60);
                                if (v == lastX) {
                                    strX += "分钟";
                                }
                            }
                            return strX;
                    }
                });


                YAxis leftAxis = lc.getAxisRight();
                leftAxis.setEnabled(false);
                leftAxis = lc.getAxisLeft();

                leftAxis.setLabelCount(5, true);
                leftAxis.setTextSize(7f);
                leftAxis.setDrawAxisLine(true);
                leftAxis.setDrawGridLines(true);

                leftAxis.setAxisMinimum(0f);
                leftAxis.enableGridDashedLine(5f, 4f, 0f);//虚线
                leftAxis.setGridColor(getResources().getColor(R.color.cloudhealth_linechart_lightgrey));
                lc.invalidate();
            }
        });

    }

    /*
     * 将经纬度转换为地图坐标数组
     */
    private synchronized Object[] toLatLngArray(ArrayList<AddressModel> arrAddressList) {
        int size = arrAddressList.size();
        Object[] latlngs = null;

        if( arrAddressList != null && size > 0)
        {
            for( int ii=0; ii<size; ii++) {
                AddressModel addr = arrAddressList.get(ii);

                if(ClingCommonUtil.refreshGoogleMapFlag())
                {
                    if (latlngs == null) {
                        latlngs = new LatLng[size];
                    }
                    latlngs[ii] = new LatLng(addr.latitude, addr.longitude);
                }
                else {
                    if (latlngs == null) {
                        latlngs = new com.amap.api.maps.model.LatLng[size];
                    }
                    latlngs[ii] = new com.amap.api.maps.model.LatLng(addr.latitude, addr.longitude);
                }
            }
        }
        return latlngs;
    }

    /*
     * 接收后台返回的消息
     */
    private ResponseListener networkListener = new ResponseListener() {
        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String responseText) {
        }

        @Override
        public boolean onResponse(final UploadRequest request, final HashMap<String, Object> response) {
            if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/get?access_token") ) {
                if (response != null) {

                    // Parsing and saving happen under dataLock, as in LoadTask.
                    synchronized (dataLock) {
                        LogUtil.debug(LOG_TAG, "data/gps/get" + " map is " + response.toString());

                        parseGpsMap(response);

                        if (trackPoints != null && trackPoints.size() > 0) {
                            final ActivityRecord data = ImageCacheManager.getInstance().currentTrail;
                            int recordGpsId = data.gpsId;
                            long timeStart = data.startTime;

                            ClingDatabase.getInstance();
                            // The current user's points are saved locally so loadTrackPoints can
                            // read them back; another user's answer is cached by ids and its
                            // points sorted by time.
                            if (ClingCommonUtil.isCurrentUser(userId)) {
                                GpsDataDatabase.getInstance().saveGpsInfoList(ClingDatabase.getInstance().getWritableDatabase(),
                                            beginTime, recordGpsId, timeStart, trackPoints);
                            }else {
                                saveGpsMap(userId, gpsId, response);
                                if (trackPoints != null)
                                    Collections.sort(trackPoints, new AddressModel.TimeStampComparator());
                            }

                            // Reloads from the store just written, or normalises another user's
                            // points.
                            loadTrackPoints(beginTime);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUi();

                                    if (pagerViews != null && pagerViews.size() >= 2) {
                                        if (recordDetailsView != null)
                                            recordDetailsView.refreshDetails(beginTime);
                                        if (paceListView != null)
                                            paceListView.refreshData(beginTime);

                                        // 提取微趋势数据
                                        if (ClingCommonUtil.isCloudVersion()) {
                                            ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(beginTime, 0);
                                            ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> arrGmrMinutesData = GpsDataDatabase.getInstance().
                                                    queryUpstreamDataList(ClingDatabase.getInstance().getWritableDatabase(), beginTime);
                                            // 9013 and 9016 redraw step or stroke frequency from
                                            // upstream rows; other types keep the minute-based
                                            // chart.
                                            if( tsim.trailType == 9013 || tsim.trailType == 9016 ) {
                                                updateStepFreqFromData(tsim, arrGmrMinutesData);
                                            }

                                            updateCloudSummary(tsim);

                                            if(trailType == 9016) {
                                                ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> upstreamdatas = new ArrayList<>();
                                                ArrayList<MinuteData> mMinuteData = ClingDatabase.getInstance().getMinuteDataRange(
                                                        beginTime-59, endTime + 59);
                                                if (mMinuteData!=null&&mMinuteData.size()>0){
                                                    for(int i=0; i<mMinuteData.size(); i++){
                                                        PERIPHERAL_GOGPS_UPSTREAMDATA upstream = new PERIPHERAL_GOGPS_UPSTREAMDATA();
                                                        upstream.heartrate = (short) mMinuteData.get(i).heartRate;
                                                        upstream.timestamp = mMinuteData.get(i).timeStamp*1000;
                                                        upstreamdatas.add(upstream);
                                                    }
                                                    updateHrChart(upstreamdatas,tsim.avgHr);
                                                    updateHrZones(upstreamdatas);
                                                }
                                            }else{
                                                updateHrChart(arrGmrMinutesData, tsim.avgHr);
                                                updateHrZones(arrGmrMinutesData);
                                            }

                                            // As in onCreate, altitude is charted only below type
                                            // 9013.
                                            if(data.trailType < 9013) {
                                                updateAltitudeChart(arrGmrMinutesData);
                                            }
                                        }

                                        if (ClingCommonUtil.isCloudVersion() && milestones != null){
                                            updateCloudUi(milestones);
                                        }
                                        if (trendView != null)
                                            trendView.setStartTimestamp(beginTime);
                                    }
                                }
                            });

                        }
                    }
                }
            }  else {
                // Any other data/gps/get answer only refreshes the panel calories and the details
                // page.
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/get")) {

                    dismissWaitingDialog();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityRecord data = TrailRecordDao.loadRecord(beginTime, 0);
                            if( data == null )
                                data = ImageCacheManager.getInstance().currentTrail;

                            if (data != null && statisticsPanel!=null) {
                                statisticsPanel.setCalories(getCalories(data));
                            }

                            // 刷新详情
                            if (recordDetailsView != null)
                                recordDetailsView.refreshDetails(beginTime);
                        }
                    });
                } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") ||
                        request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {
                    // Stats answers refresh the pages of the minute-based types and, on cloud
                    // builds, redraw step frequency from the minute rows.
                    dismissWaitingDialog();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( trailType == 4002|| trailType == 5002 ||
                                    trailType == 7002|| trailType == 8002 ||
                                    trailType == 9013 ) {
                                // 刷新详情
                                if (recordDetailsView != null)
                                    recordDetailsView.refreshDetails(beginTime);
                                if (paceListView != null)
                                    paceListView.refreshData(beginTime);
                                if (trendView != null)
                                    trendView.setStartTimestamp(beginTime);
                            }

                            // 提取微趋势数据
                            if (ClingCommonUtil.isCloudVersion() && trailType != 9013 && trailType != 9016) {
                                ArrayList<MinuteData> minuteDatas = ClingDatabase.getInstance().getMinuteDataRange(
                                        beginTime, endTime);
                                updateStepFreqFromMinutes(minuteDatas);
                            }
                        }
                    });
                } else {
                    return false;
                }
            }

            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object param) {
            // Shows the error toast for every failed request; the data/gps/set case is also
            // logged.
            LogUtil.debug(LOG_TAG, "onNetworkFailed is in");
            showErrorToast(param );
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                LogUtil.debug(LOG_TAG, "onNetworkFailed data/gps/set");
            }

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object param) {
            // Passes downloaded files to the inherited loadImage.
            if (request != null && request.url != null) {
                LogUtil.debug(LOG_TAG, "onFileDownloadResponse(), url: %s", request.url);
                loadImage(request.url, param);
            }
        }
    };
}
