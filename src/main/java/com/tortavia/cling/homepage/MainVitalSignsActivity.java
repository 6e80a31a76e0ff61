/*
 * Shows a vertical stack of health tiles (heart rate, sleep, calories, steps, skin temperature,
 * UV, VOC, blood pressure, weight) and keeps them filled from the local database and the server.
 * onCreate builds every tile view in code, sets a blurred background, sends a member-info request
 * and wires tile clicks. onResume rebuilds the tile order, lays the enabled tiles out by computed
 * top margins, then starts a refresh and two network requests. A refresh runs fetchHealthData on a
 * new thread, and refreshHealthTiles then posts score calculation and tile updates to the UI
 * thread. Server replies and BLE broadcasts re-enter through networkCallback and bleReceiver and
 * trigger further refreshes or weight-tile redraws, all sharing the tile fields, tileOrder and
 * tileVisible.
 */
package com.tortavia.cling.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingMain2BPView;
import com.tortavia.cling.baseview.ClingMain2SleepBezierTileView;
import com.tortavia.cling.baseview.ClingMain2SportTrailView;
import com.tortavia.cling.baseview.ClingMain2TileView;
import com.tortavia.cling.baseview.ClingMainWeightTileView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.basictiles.SportsStatisticsActivity;
import com.tortavia.cling.menu.healthanalysis.NewTodayHealthInfoMainActivity;
import com.tortavia.cling.menu.healthanalysis.TodayUVInfoActivity;
import com.tortavia.cling.menu.healthanalysis.TodayVOCInfoActivity;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.blur.BgImageList;
import com.tortavia.cling.util.blur.BlurBitmapSource;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MainVitalSignsActivity extends ClingNavigationActivity {
    private static final String TAG = MainVitalSignsActivity.class.getSimpleName();
    ////////////////////////////////////////////////////////////////////////
    // members
    private int index = 0;
    /**
     * Created once in createTileViews, placed by layoutTiles as type 3, and filled by
     * refreshHealthTiles with a score, the rest heart-rate goal and four zone durations.
     */
    private ClingMain2TileView heartRateTile;
    /**
     * Placed as type 2 in a 230dp slot; it gets sleep data through bindSleepData rather than
     * setData.
     */
    private ClingMain2SleepBezierTileView sleepBezierTile;
    /**
     * Placed as type 4; its zones are sport calories and the remaining calories.
     */
    private ClingMain2TileView calorieTile;
    /**
     * Placed as type 0; its zones are the day's sports time and distance totals.
     */
    private ClingMain2TileView stepTile;
    /**
     * Placed as type 1; it shows skin or wrist temperature with three skin-temperature duration
     * bands.
     */
    private ClingMain2TileView exerciseTile;
    /**
     * UV (type 6) and VOC (type 9) views share one class and a 140dp slot, and count as the same
     * row class in layoutTiles.
     */
    private ClingMain2SportTrailView uvTrailView;
    private ClingMain2SportTrailView vocTrailView;
    /**
     * Placed as type 15 in a 180dp slot.
     */
    private ClingMain2BPView bloodPressureView;
    /**
     * Placed as type 16; it is also redrawn directly from weight responses in
     * handleWeightResponse.
     */
    private ClingMainWeightTileView weightTile;
    /**
     * Tile type numbers in display order; null until loadTileOrder runs and kept across resumes.
     */
    private ArrayList<Integer> tileOrder = null;
    /**
     * Indexed by tile type number; updateTileVisibility sets only slots 0–4, 6, 9, 15 and 16.
     */
    private boolean[] tileVisible = new boolean[22];
    /**
     * Looked up in createTileViews and given the blurred background in setupBlurBackground.
     */
    private ImageView bgBlurView = null;
    /**
     * Parent of all tiles; layoutTiles empties and refills it on each resume.
     */
    private RelativeLayout tileContainer = null;
    ////////////////////////////////////////////////////////////////////////
    // callback
    private ResponseListener networkCallback = new ResponseListener() {
        @Override public void onFileDownloadResponse(UploadRequest originRequest, Object data) {
        }

        @Override public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        // Routes each server reply by URL prefix under mServerBaseUrl. The prefixes are tested in
        // order and the first match wins. This overload returns false in every case.
        @Override public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {

            // Both spellings of the stats path are matched. refreshAll runs before refreshData, so
            // the refresh thread starts only after it returns.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") ||
                request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {
                LogUtil.log(TAG, "data/activityStats2 map is " + map.toString());
                ClingCommonUtil.refreshAll();
                refreshData();

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount?")) {

                LogUtil.log(TAG, "data/activity/minute/itemcount? map is " + map.toString());
                // Time is in seconds. This listener is passed on, so any follow-up replies come
                // back through the same onResponse, and the tiles refresh only when the call
                // returns true.
                long now = DateUtil.getCurrentSeconds();
                if (networkRequester.checkAndDownloadMinuteDataDefault(now, map, this)) {
                    refreshData();
                }

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight")) {
                LogUtil.log(TAG, "data/getweight map is " + map.toString());
                // Flag 0: after saving, the weight tile shows only today's stored records.
                handleWeightResponse(map, 0);

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/pagerweight")) {
                LogUtil.log(TAG, "data/pagerweight map is " + map.toString());
                // Flag 1: after saving, the weight tile shows the five latest stored records.
                handleWeightResponse(map, 1);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "member/info?")) {

                LogUtil.log(TAG, "onResponse of member/info Map is " + map.toString());

                // Only signUpTime is copied from the parsed profile into the cached user info; the
                // other fields of up are not kept.
                HashMap apresult = (HashMap) map.get("data");
                UserProfile2 up = new UserProfile2(apresult);
                AppState.getInstance().getCachedUserInfo().signUpTime = up.signUpTime;
            }
            return false;
        }

        @Override public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object actionResult) {
            // Only a paged-weight failure shows a toast. A stats failure is just logged, and
            // failures of other requests are ignored.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") ||
                request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {
                LogUtil.log(TAG, "data/activityStats2 failed ");
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/pagerweight")) {
                LogUtil.log(TAG, "data/pagerweight failed ");
                showErrorToast(actionResult);
            }
        }
    };
    ////////////////////////////////////////////////////////////////////////
    // receivers and timers
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A daily-info broadcast and a minute-data-commit broadcast both trigger the same full
            // refresh; any other action the filter lets through does nothing.
            String action = intent.getAction();
            if ("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE".equals(action)) {
                LogUtil.log(TAG, "get ACTION_CLING_DAILY_INFO_AVAILABLE");
                refreshData();
            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED".equals(action)) {
                LogUtil.log(TAG, "get ACTION_CLING_MINUTE_DATA_COMMITED ");
                refreshData();
            }
        }
    };
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started by refreshData. The dialog is dismissed once
            // fetchHealthData has posted the tile update, which can be before the UI thread has
            // run it.
            fetchHealthData();
            dismissWaitingDialog();
        }
    };
    ////////////////////////////////////////////////////////////////////////
    // model operations
    private void addTile(int tileType) {
        // Appends tileType to tileOrder only if its feature checks pass; tileVisible is not read
        // here. Types 0–4 always pass when restricted mode is off. In restricted mode, 0 and 1
        // need their own flags and 2–4 need a custom tile order. Type 16 always passes, 6, 9 and
        // 15 depend on device feature checks, and any other number, such as 5, is dropped.
        boolean visible;
        switch (tileType) {
            case 0:
                visible = ClingCommonUtil.canShowStepTile() || !ClingSharedPreferenceUtil.getInstance().isRestrictedMode();
                break;
            case 1:
                visible = ClingCommonUtil.canShowExerciseTile() || !ClingSharedPreferenceUtil.getInstance().isRestrictedMode();
                break;
            case 2:
            case 3:
            case 4:
                visible = ClingCommonUtil.hasCustomTileOrder() || !ClingSharedPreferenceUtil.getInstance().isRestrictedMode();
                break;
            case 6:
                visible = ClingCommonUtil.canShowUvTile();
                break;
            case 9:
                visible = ClingCommonUtil.canShowVocTile();
                break;
            case 15:
                // Any one of the three blood-pressure checks is enough.
                visible = ClingCommonUtil.hasBpFeature() || ClingCommonUtil.hasBpSensor() || GeoUtil.isBpEnabled();
                break;
            case 16:
                visible = true;
                break;
            default: {
                visible = false;
                break;
            }
        }
        if (visible) {
            tileOrder.add(tileType);
        }
    }

    /**
     * dd is the minute data from fetchHealthData and may be null or empty. dtdm is dereferenced
     * without a check, so it must not be null.
     */
    private void refreshHealthTiles(final ArrayList<MinuteData> dd, final DaySummary dtdm) {

        // The database reads and score calculations below run inside this UI-thread runnable,
        // although the caller starts on a worker thread. Every tile is null-checked because it is
        // only assigned in createTileViews.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log(TAG, "updateHealthIndexOnUiThread is in");
                LogUtil.log(TAG, "ClingData.getInstance().mHealthGoal is " + AppState.getInstance().dailyGoal.toString());

                // All day-bounded database queries below use this start of today.
                long daytime = TimeUtils.todayStart();
                UserProfile2 cachedUserInfo = AppState.getInstance().getCachedUserInfo();
                // zoneBoundArr needs at least five bounds; each zone is the interval between two
                // neighbouring bounds.
                int[] zoneBoundArr = ClingCommonUtil.getHeartRateZones(cachedUserInfo.age, cachedUserInfo.gender);
                ClingDatabase db = ClingDatabase.getInstance();

                // Each zone duration becomes a float divided by 60; for example, 150 becomes 2.5.
                float stepsZone0 = db.getHeartRateDurationInt(daytime, zoneBoundArr[0], zoneBoundArr[1]) / 60.0f;
                float stepsZone1 = db.getHeartRateDurationInt(daytime, zoneBoundArr[1], zoneBoundArr[2]) / 60.0f;
                float stepsZone2 = db.getHeartRateDurationInt(daytime, zoneBoundArr[2], zoneBoundArr[3]) / 60.0f;
                float stepsZone3 = db.getHeartRateDurationInt(daytime, zoneBoundArr[3], zoneBoundArr[4]) / 60.0f;

                // Holds the step total for the 86400-second day starting at daytime. calcStepScore
                // turns it and the four zone values into the displayed score.
                int stepScore = db.getStepsSum(daytime, daytime + 86400);
                float stepScoreDisplay = HealthScoreCalculator.calcStepScore(cachedUserInfo, stepScore, stepsZone0, stepsZone1, stepsZone2, stepsZone3);
                // The exercise tile's score slot gets today's skin-temperature value directly, not
                // a calculated score.
                float exerciseScoreDisplay = ClingCommonUtil.getSkinTempValue(daytime);
                // sleepTotal is divided by 60 before scoring, while bindSleepData gets the raw
                // total.
                float sleepScoreDisplay = HealthScoreCalculator.calcSleepScore(cachedUserInfo, dtdm.sleepTotal / 60.0f);
                float heartRateScoreDisplay = HealthScoreCalculator.calcHeartRateScore(cachedUserInfo, dtdm.heartRate);
                float energyScoreDisplay = HealthScoreCalculator.calcCalorieScore(cachedUserInfo, (float)dtdm.caloriesSport);
                if (heartRateTile != null) {
                    ArrayList<Integer> zones = new ArrayList<>();
                    // The cast applies before the multiplication, so 2.5 becomes 2 and then 120:
                    // only whole multiples of 60 reach the tile.
                    zones.add((int)stepsZone0 * 60);
                    zones.add((int)stepsZone1 * 60);
                    zones.add((int)stepsZone2 * 60);
                    zones.add((int)stepsZone3 * 60);
                    // With no minute data only the rest heart-rate goal is set, and the score,
                    // value and zones are left as they were.
                    if (dd == null || dd.size() <= 0) {
                        heartRateTile.setGoal(AppState.getInstance().dailyGoal.restHrGoal);
                    } else {
                        heartRateTile.setData((int) heartRateScoreDisplay, AppState.getInstance().dailyGoal.restHrGoal, dtdm.heartRate, zones,
                                dd, false);
                    }
                }
                if (stepTile != null) {
                    ArrayList<Integer> zones = new ArrayList<>();
                    // The two zone entries are sports time and distance, and the goal passed is 0.
                    zones.add(dtdm.sportsTimeTotal);
                    zones.add(dtdm.distanceTotal);
                    stepTile.setData((int) stepScoreDisplay, 0, dtdm.stepTotal, zones,
                            dd, false);
                }
                if (sleepBezierTile != null) {
                    // Sleep data is keyed by currentDayTime, not by the todayStart value used
                    // elsewhere here.
                    long dayTime = TimeUtils.currentDayTime();
                    sleepBezierTile.bindSleepData(dayTime, (int)sleepScoreDisplay,
                            AppState.getInstance().dailyGoal.sleepGoal, dtdm.sleepTotal);
                }
                if (calorieTile != null) {
                    ArrayList<Integer> zones = new ArrayList<>();
                    zones.add((int) dtdm.caloriesSport);
                    // Remaining calories are total minus sport. For example, total 1800 and sport
                    // 2000 give -200, so the metabolism value is shown instead.
                    double calorieFat = dtdm.caloriesTotal - dtdm.caloriesSport;
                    if (calorieFat < 0) {
                        calorieFat = dtdm.caloriesMetabolism;
                    }
                    zones.add((int) calorieFat);
                    calorieTile.setData((int) energyScoreDisplay, AppState.getInstance().dailyGoal.calorieGoal, (float) dtdm.caloriesTotal, zones, dd, false);
                }
                if (exerciseTile != null) {
                    ArrayList<Integer> zones = new ArrayList<>();
                    // Three bands of skin-temperature duration today: 0–30, 30–35 and 35–50.
                    // Whether a band's bounds are inclusive is up to the database.
                    long exerciseZone0 = db.getSkinTempDurationDay(daytime, 0.0, 30.0);
                    long exerciseZone1 = db.getSkinTempDurationDay(daytime, 30.0, 35.0);
                    long exerciseZone2 = db.getSkinTempDurationDay(daytime, 35.0, 50.0);

                    zones.add((int) exerciseZone0);
                    zones.add((int) exerciseZone1);
                    zones.add((int) exerciseZone2);
                    // In sync state 1 the tile shows wrist temperature and gets true as its last
                    // argument; otherwise it shows skin temperature.
                    boolean syncDisplay = AppState.getInstance().getSyncState() == 1 ? true : false;

                    exerciseTile.setData((int) exerciseScoreDisplay, 0, syncDisplay ? (float)dtdm.wristTemperature : dtdm.skinTemperature, zones, dd, syncDisplay);
                }
                // These views always exist; the feature checks decide only whether data is pushed
                // to them.
                if (GeoUtil.isUvSupported()) {
                    if (uvTrailView != null) {
                        uvTrailView.setUvIndex(dtdm.uvIndex);
                    }
                }
                if (GeoUtil.isVocSupported()) {
                    if (vocTrailView != null) {
                        int vocValue = db.getMaxVoc(900);
                        vocTrailView.setVocLevel(vocValue);

                    }
                }
                if (GeoUtil.isBpSupported() || GeoUtil.isBpSensorPresent() || GeoUtil.isBpEnabled()) {
                    if (bloodPressureView != null) {
                        LogUtil.log(TAG, "dtdm.mnBPhp" + dtdm.highBloodPressure);
                        LogUtil.log(TAG, "dtdm.mnBPlp" + dtdm.lowBloodPressure);

                        // high pressure in the thousands, low pressure in the units
                        float bpScoreDisplay = dtdm.highBloodPressure * 1000 + dtdm.lowBloodPressure;
                        // Blood-pressure minute data covers exactly today, from midnight to
                        // midnight, while dd starts 12 hours earlier.
                        long dayStart = TimeUtils.todayStart();
                        long dayEnd = dayStart + 24*3600;
                        ArrayList<MinuteData> dds = ClingCommonUtil.getMinuteDataRange(dayStart, dayEnd);
                        // For 120/80 the value passed is 120 * 1000 + 80 = 120080. The first
                        // argument is fixed at 100 and no zone list is given.
                        bloodPressureView.setData(100, 0, bpScoreDisplay, null, dds);
                    }
                }

                // Here the tile gets the five latest stored records whatever their date, while the
                // getweight reply path shows only today's.
                if (weightTile != null) {
                     ArrayList<WeightRecord> arrWPMList =
                             (ArrayList<WeightRecord>)HealthRecordDao.getInstance().getLatestRecords(5);
                        if (arrWPMList != null) {
                            LogUtil.log(TAG, "arrWPMList.size is " + arrWPMList.size() );
                            // This already runs on the UI thread, so Activity.runOnUiThread runs
                            // it at once.
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    weightTile.setView(arrWPMList);
                                }
                            });
                        }
                    }
              }
        });
    }

    /**
     * Saves every record under data.weight and then redraws the weight tile from the stored
     * records, not from the reply, so records saved earlier appear too. iFlags picks the set: 0
     * means today's records, any other value means the latest five.
     */
    private void handleWeightResponse(HashMap<String, Object> map, int iFlags)
    {

        // If data or its weight list is missing, nothing is saved but the tile is still redrawn.
        HashMap dmap = ClingCommonUtil.getMapValue(map, "data");
        ArrayList<Map> arrMapWeights = ClingCommonUtil.getListValue(dmap, "weight");

        LogUtil.log(TAG, "arrMapWeights.size is " + (arrMapWeights == null ? 0 : arrMapWeights.size()) );

        if (arrMapWeights != null && arrMapWeights.size() > 0)
        {

            for (Map mapWPM : arrMapWeights)
            {
                // Every record from the server is built with 1 as the second constructor argument.
                WeightRecord wpm = new WeightRecord(mapWPM, 1);

                LogUtil.log(TAG, "wpm is " + wpm.toString());

                // Saving happens before the reads below, so the records just received are included
                // in them.
                HealthRecordDao.getInstance().saveWeightRecord(wpm);
            }
        }
        if (iFlags == 0)
        {
            long daytime = TimeUtils.dayStartOf(TimeUtils.currentDayTime());
            // The window is inclusive for today: a day start T gives T to T + 86399.
            long dayEnd = daytime + 3600 * 24 - 1;

            ArrayList<WeightRecord> arrWPMList = (ArrayList<WeightRecord>)HealthRecordDao.getInstance().getRecordsInRange(daytime, dayEnd);
                LogUtil.log(TAG, "arrWPMList.size is " + arrWPMList.size() );
            // Tile updates are posted with runOnUiThread, which runs them at once if this is
            // already the UI thread.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    weightTile.setView(arrWPMList);
                }
            });
        }
        else
        {
            ArrayList<WeightRecord> arrWPMList =
                    (ArrayList<WeightRecord>)HealthRecordDao.getInstance().getLatestRecords(5);
            if (arrWPMList != null)
            {
                LogUtil.log(TAG, "arrWPMList.size is " + arrWPMList.size());
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        weightTile.setView(arrWPMList);
                    }
                });
            }
        }

    }




    ////////////////////////////////////////////////////////////////////////
    // misc operations
    private void createTileViews() {

        // Looks up the background and container views and builds each tile view in code with a
        // null AttributeSet. The tiles are attached later by layoutTiles. This has to run before
        // setupBlurBackground and setupTileClicks, which use these fields.
        bgBlurView = findViewById(R.id.Imgv_MainVitalSigns_BgBlur);
        tileContainer = findViewById(R.id.Rlay_MainVitalSigns_HealthTileContainer);
        heartRateTile = new ClingMain2TileView(this, null);
        sleepBezierTile = new ClingMain2SleepBezierTileView(this, null);
        calorieTile = new ClingMain2TileView(this, null);
        exerciseTile = new ClingMain2TileView(this, null);
        stepTile = new ClingMain2TileView(this, null);
        uvTrailView = new ClingMain2SportTrailView(this, null);
        vocTrailView = new ClingMain2SportTrailView(this, null);
        bloodPressureView = new ClingMain2BPView(this, null);
        weightTile =  new ClingMainWeightTileView(this, null);
    }

    private void setupBlurBackground() {
        // The saved background index selects the image before its source bitmap is blurred.
        int resIdx = ClingSharedPreferenceUtil.getInstance().getMainBgResIdIndex();
        BgImageList.selectImage(this, resIdx);
        Bitmap placeBg = BgImageList.createBlurredBitmap(this, BlurBitmapSource.getSourceBitmap(this));
        // The blurred bitmap replaces the shared placeholder on ImageCacheManager, and then
        // setCachedBackground gives bgBlurView its background.
        ImageCacheManager.getInstance().placeholderBitmap = placeBg;
        setCachedBackground(bgBlurView);
    }

    private void setupTileClicks() {
        // Each click opens SportsStatisticsActivity with currentDayTime as daytime, except UV and
        // VOC, which open their own pages with no bundle. The sleep and weight tiles get no
        // setType call.
        if (heartRateTile != null) {
            heartRateTile.setType(0);
            heartRateTile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Bundle bd = new Bundle();
                    // sportType values passed to SportsStatisticsActivity are its categories, as
                    // in setType: 0 heart rate, 1 exercise, 2 sleep, 3 steps, 4 calories, 15 blood
                    // pressure, 16 weight (tileOrder numbers steps 0 and heart rate 3).
                    bd.putInt("sportType", 0);
                    bd.putLong("daytime", TimeUtils.currentDayTime());
                    startPage(SportsStatisticsActivity.class, bd);
                }
            });
        }
        if (stepTile != null) {
            stepTile.setType(3);
            stepTile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putInt("sportType", 3);
                    bd.putLong("daytime", TimeUtils.currentDayTime());
                    startPage(SportsStatisticsActivity.class, bd);
                }
            });
        }
        if (sleepBezierTile != null) {
            sleepBezierTile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    LogUtil.log(TAG, "mSleepBezierView clicked");
                    Bundle bd = new Bundle();
                    bd.putInt("sportType", 2);
                    bd.putLong("daytime", TimeUtils.currentDayTime());
                    startPage(SportsStatisticsActivity.class, bd);
                }
            });
        }
        if (calorieTile != null) {
            calorieTile.setType(4);
            calorieTile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putInt("sportType", 4);
                    bd.putLong("daytime", TimeUtils.currentDayTime());
                    startPage(SportsStatisticsActivity.class, bd);
                }
            });
        }
        if (exerciseTile != null) {
            exerciseTile.setType(1);
            exerciseTile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putInt("sportType", 1);
                    bd.putLong("daytime", TimeUtils.currentDayTime());
                    startPage(SportsStatisticsActivity.class, bd);
                }
            });
        }
        // The UV, VOC and blood-pressure views get a click handler only when their device feature
        // is supported.
        if (uvTrailView != null && GeoUtil.isUvSupported()) {
            uvTrailView.showUvTile();
            uvTrailView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startPage(TodayUVInfoActivity.class);
                }
            });
        }
        if (GeoUtil.isVocSupported()) {
            if (vocTrailView != null) {
                vocTrailView.showVocTile();
                vocTrailView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        startPage(TodayVOCInfoActivity.class);
                    }
                });
            }
        }
        if (GeoUtil.isBpSupported() || GeoUtil.isBpSensorPresent() || GeoUtil.isBpEnabled()) {
            if (bloodPressureView != null) {
                bloodPressureView.setType(15);
                bloodPressureView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Bundle bd = new Bundle();
                        bd.putInt("sportType", 15);
                        bd.putLong("daytime", TimeUtils.currentDayTime());
                        startPage(SportsStatisticsActivity.class, bd);
                    }
                });
            }
        }
        if (weightTile != null) {
            weightTile.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putInt("sportType", 16);
                    bd.putLong("daytime", TimeUtils.currentDayTime());
                    startPage(SportsStatisticsActivity.class, bd);
                }
            });
        }
    }

    private void loadTileOrder() {
        // A custom order is read from preferences only when hasCustomTileOrder is true; a null
        // saved list or no custom order gives an empty list.
        if (ClingCommonUtil.hasCustomTileOrder()) {
            tileOrder = ClingSharedPreferenceUtil.getInstance().getTodayHealthOrder();
        }
        if (tileOrder == null || !ClingCommonUtil.hasCustomTileOrder()) {
            tileOrder = new ArrayList<>();
        }
        // tileVisible is refreshed first, because the default-order path below reads it.
        updateTileVisibility();
        ArrayList<Integer> visible = new ArrayList<>();
        ArrayList<Integer> invisible = new ArrayList<>();
        // visible collects the indices 0–21 whose flag is set, in ascending order; for example,
        // {0, 2, 3} when only steps, sleep and heart rate are enabled.
        for (int i = 0; i < tileVisible.length; ++i) {
            if (tileVisible[i]) {
                visible.add(i);
            } else {
                invisible.add(i);
            }
        }
        // tileOrder is a field that survives between resumes. Without a custom order, every pass
        // rebuilds it from tileVisible in ascending type index; a non-empty custom order takes the
        // filter branch.
        if (tileOrder.size() <= 0) {
            for (int i = 0; i < visible.size(); ++i) {
                addTile(visible.get(i));
            }
        } else {
        	// filter out the tile types disabled
	        ArrayList<Integer> copyList = new ArrayList<>(tileOrder);
	        // Rebuilding from the copy lets addTile's checks drop types no longer allowed while
	        // the saved order is kept. A saved type stays even if its tileVisible flag is off;
	        // layoutTiles checks enablement again.
	        tileOrder.clear();
	        for (int i = 0 ; i < copyList.size(); ++i) {
		        addTile(copyList.get(i));
	        }
        }
    }

    private void updateTileVisibility() {
        // One timestamp is used for all nine checks, so the flags agree with each other; the other
        // 13 of the 22 slots keep their initial false.
        long now = HealthScoreCalculator.currentTime();
        tileVisible[2] = HealthScoreCalculator.isSleepTileEnabled(now);
        tileVisible[4] = HealthScoreCalculator.isCalorieTileEnabled(now);
        tileVisible[1] = HealthScoreCalculator.isExerciseTileEnabled(now);
        tileVisible[0] = HealthScoreCalculator.isStepTileEnabled(now);
        tileVisible[3] = HealthScoreCalculator.isHeartRateTileEnabled(now);
        tileVisible[6] = HealthScoreCalculator.isUvTileEnabled(now);
        tileVisible[9] = HealthScoreCalculator.isVocTileEnabled(now);
        tileVisible[15] = HealthScoreCalculator.isBpTileEnabled(now);
        tileVisible[16] = HealthScoreCalculator.isWeightTileEnabled(now);
    }

    private void layoutTiles() {
        // Each compensation is a tile height plus a 10dp gap, each converted to pixels on its own:
        // 215dp for the 205dp tiles, 150dp for UV and VOC, 240dp for sleep and 190dp for blood
        // pressure.
        int topCompensation = ClingCommonUtil.dipToPx(205.0f) + ClingCommonUtil.dipToPx(10.0f);
        int dualCompensation = ClingCommonUtil.dipToPx(140.0f) + ClingCommonUtil.dipToPx(10.0f);
        int sleepCompensation = ClingCommonUtil.dipToPx(230.0f) + ClingCommonUtil.dipToPx(10.0f);
        int bpCompensation = ClingCommonUtil.dipToPx(180.0f) + ClingCommonUtil.dipToPx(10.0f);
        long now = HealthScoreCalculator.currentTime();

        // Tiles that fail their check below are simply not added again, so they disappear.
        tileContainer.removeAllViews();
        // Each tile's top margin is the sum of these counts times their compensations. For the
        // order steps, UV, sleep, steps sits at 0, UV at 215dp and sleep at 215 + 150 = 365dp.
        int topCount = 0;
        int dualCount = 0;
        int sleepCount = 0;
        int bpCount = 0;
        for (int i = 0; i < tileOrder.size(); ++i) {
            int tileType = tileOrder.get(i);
            switch (tileType) {
                case 0: {
                    // Steps and exercise repeat addTile's restricted-mode check along with the
                    // time check; the other types check only enablement.
                    if (HealthScoreCalculator.isStepTileEnabled(now) && (ClingCommonUtil.canShowStepTile() || !ClingSharedPreferenceUtil.getInstance().isRestrictedMode())) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(205.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        stepTile.setLayoutParams(lp);
                        // The container was just emptied, so removeView matters only if a type
                        // occurs twice in tileOrder. The view then ends at the later position,
                        // while the space for the earlier one is still counted.
                        tileContainer.removeView(stepTile);
                        tileContainer.addView(stepTile);
                        ++topCount;
                    }
                    break;
                }
                case 1: {
                    if (HealthScoreCalculator.isExerciseTileEnabled(now) && (ClingCommonUtil.canShowExerciseTile() || !ClingSharedPreferenceUtil.getInstance().isRestrictedMode())) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(205.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        exerciseTile.setLayoutParams(lp);
                        tileContainer.removeView(exerciseTile);
                        tileContainer.addView(exerciseTile);
                        ++topCount;
                    }
                    break;
                }
                case 6: {
                    if (HealthScoreCalculator.isUvTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(140.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        uvTrailView.setLayoutParams(lp);
                        tileContainer.removeView(uvTrailView);
                        tileContainer.addView(uvTrailView);
                        ++dualCount;
                    }
                    break;
                }
                case 15: {
                    if (HealthScoreCalculator.isBpTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(180.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        bloodPressureView.setLayoutParams(lp);
                        tileContainer.removeView(bloodPressureView);
                        tileContainer.addView(bloodPressureView);
                        ++bpCount;
                    }
                    break;
                }
                case 9: {
                    if (HealthScoreCalculator.isVocTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(140.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        vocTrailView.setLayoutParams(lp);
                        tileContainer.removeView(vocTrailView);
                        tileContainer.addView(vocTrailView);
                        ++dualCount;
                    }
                    break;
                }
                case 16: {
                    // Weight counts as a top-class row because it uses the same 205dp height.
                    if (HealthScoreCalculator.isWeightTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(205.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        weightTile.setLayoutParams(lp);
                        tileContainer.removeView(weightTile);
                        tileContainer.addView(weightTile);
                        ++topCount;
                    }
                    break;
                }
                case 3: {
                    if (HealthScoreCalculator.isHeartRateTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(205.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        heartRateTile.setLayoutParams(lp);
                        tileContainer.removeView(heartRateTile);
                        tileContainer.addView(heartRateTile);
                        ++topCount;
                    }
                    break;
                }
                case 4: {
                    if (HealthScoreCalculator.isCalorieTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(205.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        calorieTile.setLayoutParams(lp);
                        tileContainer.removeView(calorieTile);
                        tileContainer.addView(calorieTile);
                        ++topCount;
                    }
                    break;
                }
                case 2: {
                    if (HealthScoreCalculator.isSleepTileEnabled(now)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(230.0f));
                        lp.setMargins(0, topCount * topCompensation + dualCount * dualCompensation + sleepCount * sleepCompensation + bpCount * bpCompensation, 0, 0);
                        sleepBezierTile.setLayoutParams(lp);
                        tileContainer.removeView(sleepBezierTile);
                        tileContainer.addView(sleepBezierTile);
                        ++sleepCount;
                    }
                    break;
                }
            }
        }
    }

    private void setupNavigationBar() {
        // Configures the inherited navigationBar; findNavigationBar calls this right after
        // assigning it.
        navigationBar.setNavTitle(R.string.Text_MainVitalSigns_NavTitle);
        navigationBar.showNavRight(true);
        navigationBar.setNavRightImageSize(
                ClingCommonUtil.dipToPx(25.0f),
                ClingCommonUtil.dipToPx(25.0f));
        navigationBar.setNavRightImage(R.drawable.vitalsigns_navright_3x);
    }

    private void refreshData() {
        // The lock covers only showing the dialog and starting the thread. Each call starts a new
        // thread, so refreshes from resume, broadcasts and replies can overlap.
        synchronized (this) {
            showDefaultWaitingDialog();
            new Thread(refreshTask).start();
        }
    }

    private void fetchHealthData() {
        // Minute data runs from 12 hours before today's start to the end of today; for a start T
        // that is T - 43200 to T + 86400. The summary is for today only.
        long now = TimeUtils.todayStart();

        long dayStart = now - 43200L;
        long dayEnd = now + 86400L;
        ArrayList<MinuteData> dd = ClingCommonUtil.getMinuteDataRange(dayStart, dayEnd);
        DaySummary dtdm = ClingCommonUtil.getDaySummary(now);
        refreshHealthTiles(dd, dtdm);
    }

    private void requestDataSync() {
        UserProfile2 profile = AppState.getInstance().getCachedUserInfo();
        // No request is sent when networkRequester is null; the reply is handled in
        // networkCallback's member/info branch.
        if (networkRequester != null) {
            networkRequester.getMemberInfo(profile.userId, networkCallback);
        }
    }

    @Override
    protected void findNavigationBar() {
        // Assigns the inherited navigationBar field from this page's layout before configuring it.
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_MainVitalSigns_Navigation);
        setupNavigationBar();
    }

    @Override
    protected void onNavText1Clicked() {
        // The navigation bar's text action opens the today health info page.
        startPage(NewTodayHealthInfoMainActivity.class);
    }

    ////////////////////////////////////////////////////////////////////////
    // lifecycle callbacks
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        // Runs after super.onCreate. Tile views are created before the background and click setup
        // that read them, and the member-info request goes out before clicks are wired.
        createTileViews();
        setupBlurBackground();
        requestDataSync();
        setupTileClicks();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void setActivityContentLayout() {
        // The layout whose ids createTileViews and findNavigationBar look up.
        setContentView(R.layout.activity_mainvitalsigns);
    }

    @Override protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(bleReceiver);
    }

    @Override protected void onResume() {
        super.onResume();
        // The receiver is registered first so broadcasts during the refresh are caught.
        // loadTileOrder must set tileOrder before layoutTiles reads it, and refreshData then fills
        // the tiles in the background.
        registerReceiver(bleReceiver, MainActivity.makeBleCommunicatorInterFilter());
        loadTileOrder();
        layoutTiles();
        refreshData();
        if (networkRequester != null) {
            // The minute-data request and the weight page request (1, 30, "desc") go out on every
            // resume, and their replies come back through networkCallback.
            networkRequester.requestMinuteData(DateUtil.getCurrentSeconds(), networkCallback);
            networkRequester.getDailyWeight(1, 30, "desc", networkCallback);
        }
    }
}
