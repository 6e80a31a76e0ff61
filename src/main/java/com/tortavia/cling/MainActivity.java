/*
 * Runs the app's home screen: it lays out the health items and tiles, recomputes today's scores
 * from local day summaries and minute data on worker threads, and pushes the view changes back
 * through runOnUiThread. Data arrives by three routes: broadcasts handled by bleUpdateReceiver,
 * device events delivered to commCallback, and server replies that networkCallback routes by URL
 * prefix, where some replies start the next request. onCreate builds the views and then either
 * calls runStartupChecks at once or first asks for the startup banners, whose countdown, skip tap
 * or failed request also ends in runStartupChecks. onResume registers the receiver and asks again
 * for daily stats, weights and pill data, and onPause stops streaming mode and unregisters the
 * receiver. networkRequester, networkService and communicatorService come from
 * ClingBleBaseActivity, and AppState holds the shared user profile and streaming progress.
 */
package com.tortavia.cling;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tortavia.cling.baseview.ClingMain2HealthItemView;
import com.tortavia.cling.baseview.ClingMain2HealthPanelView;
import com.tortavia.cling.baseview.ClingMain2MedecineView;
import com.tortavia.cling.baseview.ClingMain2PersonInfoV2View;
import com.tortavia.cling.baseview.ClingMain2SportTrailView;
import com.tortavia.cling.baseview.ClingMainTimeLineBubbleContainer;
import com.tortavia.cling.baseview.ClingScrollView;
import com.tortavia.cling.basictiles.SportsStatisticsActivity;
import com.tortavia.cling.homepage.MainVitalSignsActivity;
import com.tortavia.cling.homepage.medicine.MedecineRemindMainActivity;
import com.tortavia.cling.homepage.smartweight.WeightRecManualNewActivity;
import com.tortavia.cling.login.StartupActivity;
import com.tortavia.cling.map.MyTrailRecordListV3Activity;
import com.tortavia.cling.map.MyTrailStartV2Activity;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.DailyHealthMainActivity;
import com.tortavia.cling.menu.healthconsultant.NewHealthChallengeActivity;
import com.tortavia.cling.menu.healthconsultant.NewHealthChallengeV2Activity;
import com.tortavia.cling.menu.timeline.NewTimeLineMainActivity;
import com.tortavia.cling.menu.userprofile.UserProfileViewPagerActivity;
import com.tortavia.cling.model.BannerItem;
import com.tortavia.cling.model.BannerList;
import com.tortavia.cling.model.RankingEntry;
import com.tortavia.cling.model.community.ArticleBundle;
import com.tortavia.cling.notification.ClingNotificationListenerService;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.social.SocialCenterActivity;
import com.tortavia.cling.social.group.HealthClubGroupDetailsActivity;
import com.tortavia.cling.social.messagecenter.MessageCenterActivity;
import com.tortavia.cling.social.userhome.SocialMyProfileActivity;
import com.tortavia.cling.util.AlarmScheduler;
import com.tortavia.cling.util.AppUpdater;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.WeatherUtil;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.blur.BgImageList;
import com.tortavia.cling.util.blur.BlurBitmapSource;
import com.tortavia.cling.util.blur.TopCenterImageView;
import com.tortavia.cling.util.db.SocialGroupDao;
import com.tortavia.cling.util.db.StaminaWorkoutDb;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.lifecycle.CrashHandler;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.database2.MedecineHistoryDb;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_DOWNSTREAMDATA;
import com.tortavia.clingsdk.listener.OnGetGPSProcessListener;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.PillHistoryModel;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.tortavia.runmoresdk.StaminaManager;
import com.tortavia.runmoresdk.callback.ResultListener;
import com.tortavia.runmoresdk.gym.DeviceManager;
import com.tortavia.runmoresdk.model.WorkoutDetail;
import com.tortavia.runmoresdk.util.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Home screen. It shows today's health score and tiles and the BLE sync progress, and it fetches
 * server data through networkCallback. It can show a startup ad, and after the ad flow ends it
 * runs runStartupChecks.
 */
public class MainActivity extends ClingBleBaseActivity {

    /**
     * Log tag; onCreate enables it in LogUtil, and getExtendCacheKey builds the data/extend cache
     * key from it, so renaming it leaves a previously saved cache entry unreachable.
     */
    protected static final String TAG = "MainActivity";
    /**
     * Position in the current banner list. It is static, so every instance of this activity shares
     * it. showAdvertisement resets it to 0 when it sets up the banners, onTick advances it, and
     * the banner click listener reads it to choose which link to open.
     */
    private static int adIndex = 0;
    /**
     * Offsets into levelBackgroundRes and levelIconRes; cardio levels 2 and 3 reach the later
     * entries as basicLevelIndex + 1 and basicLevelIndex + 2.
     */
    private final int entryLevelIndex = 0;
    private final int basicLevelIndex = 1;
    /**
     * Badge backgrounds indexed by cardio level 0 to 3 in updateHealthItems; this array and
     * levelIconRes must both keep four entries in the same level order.
     */
    private final int[] levelBackgroundRes = {
            R.drawable.shape_mainpage_100_entrylevel,
            R.drawable.shape_mainpage_100_basiclevel,
            R.drawable.shape_mainpage_100_activelevel,
            R.drawable.shape_mainpage_100_professionlevel
    };
    /**
     * Badge icons parallel to levelBackgroundRes; level 3 shows its icon in hundredIconSpecial and
     * levels 0 to 2 show theirs in hundredIconNormal.
     */
    private final int[] levelIconRes = {
            R.drawable.score100_entrylevel_3x,
            R.drawable.score100_basiclevel_3x,
            R.drawable.score100_activelevel_3x,
            R.drawable.score100_professionlevel_3x
    };
    /**
     * Created in code by initViews rather than inflated, and placed into healthTileLayout by
     * layoutHealthItems; updateRankingPanel binds it with type 1 and trail totals.
     */
    private ClingMain2PersonInfoV2View trailInfoView;
    /**
     * Also created by initViews; updatePersonInfoViews binds it with type 0 and the cached user
     * profile, and layoutHealthItems stacks it below the trail tile.
     */
    private ClingMain2PersonInfoV2View profileInfoView;
    /**
     * The panel that many refresh paths end on through refreshUnits, including the weight
     * responses, refreshHealthPanel and updateHealthItems.
     */
    private ClingMain2HealthPanelView healthPanelView;
    private ClingMain2MedecineView medecineView;
    /**
     * Container that layoutHealthItems empties and refills; its children are placed by top
     * margins, not by relative rules.
     */
    private RelativeLayout healthTileLayout;
    /**
     * Blurred copy of the background drawn over bgNormalImage; its alpha follows the scroll
     * position, from 0 at the top up to 255 after 100 pixels.
     */
    private TopCenterImageView blurBackground;
    /**
     * Non-null only while banners are counting down; the skip tap and onDestroy cancel it and null
     * it so its onFinish never runs runStartupChecks a second time.
     */
    private CountDownTimer adCountDownTimer;
    /**
     * Milliseconds of banner time not yet used up by earlier banners. Example: two banners of 3 s
     * and 5 s start it at 8000, and when the timer reaches 5000 ms left it drops to 5000 and the
     * second banner loads.
     */
    private int adRemainingMillis;
    /**
     * Duration in seconds of the banner now shown, read from its config; onTick multiplies it by
     * 1000 to compare it with milliseconds.
     */
    private int adDuration;
    /**
     * Scroll view whose listener records scrollY and fades blurBackground; scrollToTopTask also
     * scrolls it.
     */
    private ClingScrollView contentScrollView;
    /**
     * Created by initApkDownloader; it reports back through appUpdateListener.
     */
    private AppUpdater appUpdater;
    private String apkDirPath;
    /**
     * Set by installApk from ImageCacheManager just before it looks for the downloaded file.
     */
    private String apkFileName;
    private String storageRootPath;
    /**
     * Built by buildDownloadNotification; installApk posts it as notification id 1 only when
     * installPendingIntent already exists.
     */
    private Notification downloadNotification;
    /**
     * Last y reported by the scroll listener; onScroll allows the pull-down background change only
     * while it is 0 or less, that is at the top.
     */
    private int scrollY;
    private ImageView bgNormalImage;
    /**
     * Foreground bar showing sync or GPS progress; its drawable is swapped between the BLE and GPS
     * styles, so resetStreamingProgress puts the BLE drawable back.
     */
    private ProgressBar streamingProgressBar = null;
    private ProgressBar streamingBgProgressBar = null;
    /**
     * Badge shown only when the total score reaches 100; onCreate finds these views and hides the
     * badge, and updateHealthItems fills it.
     */
    private RelativeLayout hundredScoreLayout = null;
    private ImageView hundredIconNormal = null;
    private ImageView hundredIconSpecial = null;
    private ImageView hundredRotatingBg = null;
    /**
     * Full-screen banner overlay; adImage2 sits over adImage1 and holds the previous image so a
     * new banner can be revealed by sliding the old one away.
     */
    private RelativeLayout adLayout = null;
    private RecyclingImageView adImage1 = null;
    private RecyclingImageView adImage2 = null;
    private TextView adCountDownText = null;
    /**
     * Set by the first banner change in onTick; while true, a finished banner download slides
     * adImage2 out instead of just copying the picture. onFinish clears it.
     */
    private boolean adAnimating = false;
    int adRequestCount = 0;
    /**
     * Background index loaded from preferences in onResume and raised by one for each pull-down in
     * onScroll; BlurLoadTask and updateBackgroundImage read it.
     */
    private int blurLevel = 0;
    /**
     * Set by BlurLoadTask before it builds a blurred bitmap and cleared by updateBackgroundImage
     * on the UI thread; onScroll and the task both check it so only one blur runs at a time.
     */
    private boolean blurInProgress = false;
    private final int scrollThreshold = 50;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     */
    public Handler handler = new Handler();
    /**
     * Smooth-scrolls the content to 160 dp from the top; it touches a view, so it has to run on
     * the UI thread.
     */
    private Runnable scrollToTopTask = new Runnable() {
        @Override
        public void run() {
            // Converted from dp so the target offset is the same physical distance on screens of
            // any density.
            int targetY = ClingCommonUtil.dpToPx(160.0f);
            contentScrollView.smoothScrollTo(0, targetY);
        }
    };
    /**
     * Runs on the main looper. Network replies and failures send what 1 so the BLE service starts
     * only after the server step has answered or failed. Returning false lets a plain Handler fall
     * through to its default handleMessage, which does nothing.
     */
    Handler bleMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    GeoUtil.refreshAll();
                    break;
                case 1:
                    LogUtil.logInfo(TAG, "MainActivity startBleService");
                    StartBleService();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Registered in onResume with makeBleCommunicatorInterFilter and unregistered in onPause, so
     * these broadcasts are handled only while the screen is in the foreground.
     */
    protected final BroadcastReceiver bleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.logInfo(TAG, "Got msg: " + action);
            // On a day-total update: refresh today's panel when streaming is enabled, show the
            // wrist temperature in the score text while GPS tracking or streaming is active, and
            // then hide the progress bar and restore the date line.
            if ("com.tortavia.cling.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE".equals(action)) {
                if (AppState.getInstance().getCachedUserInfo().appConfig.streamingEnabled != 0) {
                    refreshDailyData();
                }
                if (GeoUtil.isGpsTrackingActive() || GeoUtil.isGpsStreamingActive()) {
                    LogUtil.logInfo(TAG, "ClingData.getInstance().getmStreamingTodayTodal():" + AppState.getInstance().getTodayRecord().toString());
                    double wristTemp = AppState.getInstance().getTodayRecord().wristTemperature;
                    updateHealthScore(wristTemp);
                }
                resetStreamingProgress();
            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_ACTIVITY_UPDATE_RT".equals(action)) {
                // realtime activity updates are not handled here
            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS".equals(action)) {
                LogUtil.logInfo(TAG, "updateStreamingProgressbar ACTION_CLING_STREAMING_PROGRESS");
            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE".equals(action)) {
                // New daily info from the band recomputes all item scores on a worker thread.
                startDataRefresh();
            } else if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED".equals(action)) {
                LogUtil.logInfo(TAG, "updateStreamingProgressbar ACTION_CLING_MINUTE_DATA_COMMITED");
                // Each committed batch of minute data lets updateStreamingProgress decide between
                // showing the bar and finishing the sync.
                updateStreamingProgress(false, "From Action MinuData Commited");
            } else if ("com.tortavia.cling.menu.NewHealthChallengeActivity.ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE".equals(action)) {
                // A new challenge level changes the level name and the 100-point badge, so scores
                // are recomputed and the profile tile is rebound.
                startDataRefresh();
                updatePersonInfoViews();
            } else if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL".equals(action)) {
                // Once the day total is uploaded, the daily stats are requested again; the reply
                // reaches the activityStats2 branch of networkCallback, which refreshes the views
                // and sends BLE start message 1.
                if (networkRequester != null && !ClingCommonUtil.isPackageEtehealth()) {
                    networkRequester.requestDailyStats(networkCallback);
                }
            } else if ("com.tortavia.cling.menu.device.DeviceConnectViewPagerV2Activity".equals(action) ||
                    "com.tortavia.clingsdk.util.ClingConst.CLING_ACTION_DEVICE_UNBIND".equals(action)) {
                // Binding or unbinding a device can change which items are allowed, so the tiles
                // are laid out again.
                layoutHealthItems();
            }
        }
    };
    /**
     * Guards the one-time work in onNetworkReady: push token upload, the minute-data request and
     * crash-report sending happen only on the first connection.
     */
    boolean firstNetworkConnect = true;
    /**
     * Single listener for the requests made here. Replies are told apart by the prefix of
     * request.url, joined to ClingNetWorkService.mServerBaseUrl, so a changed endpoint path must
     * be changed here too.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest request, String respos) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            LogUtil.logInfo(TAG, "onSimpleResponse(), url: %s", request);
            try {
                if (ImageLoader.isAvatarUrl(request.url)) {
                    byte[] data = EntityUtils.toByteArray(response.getEntity());
                    loadImage(request.url, data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {
            LogUtil.logInfo(TAG, "onFileDownloadResponse(), url: %s", request.url);
            if (ImageLoader.isAvatarUrl(request.url)) {
                loadImage(request.url, data);
            } else {
                loadImage(request.url, data);
                if (ImageLoader.isCacheExists(request.url)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adImage2.setVisibility(View.VISIBLE);
                            // Taken before the slide starts, so adImage2 receives whatever
                            // adImage1 holds at this moment and is ready to cover it at the next
                            // change.
                            final Bitmap bitmap = ClingCommonUtil.getImageBitmap(adImage1);
                            if (adAnimating) {
                                // animDuration is inherited and is used by slideOutLeft; one
                                // second keeps the slide short against banners that last whole
                                // seconds.
                                animDuration = 1000L;
                                slideOutLeft(adImage2, new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // After the slide, adImage2 is hidden and loaded with the
                                        // saved picture; if no bitmap could be read it keeps its
                                        // old state.
                                        if (bitmap != null) {
                                            adImage2.setVisibility(View.GONE);
                                            adImage2.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            } else {
                                // Before the first banner change nothing slides; the overlay just
                                // gets a copy of the current picture.
                                if (bitmap != null) {
                                    adImage2.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> params) {
            // Remembers that the profile was edited in this session; uploadDeviceToken then skips
            // its upload.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit?access_token")) {
                profileEdited = true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/extend?")) {
                // The reply is saved under getExtendCacheKey so onCreate can show the ranking
                // figures from loadExtendCache before the network answers.
                LogUtil.logInfo(TAG, "data/extend map is " + params.toString());
                saveCachedData(getExtendCacheKey(), params);
                updateHealthSummary(params);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount?")) {
                // checkAndDownloadMinuteDataDefault gets this listener so its downloads report
                // back here; when it returns false the method returns without sending BLE start
                // message 1.
                long nowdaytime = DateUtil.getCurrentSeconds();
                boolean cached = networkRequester.checkAndDownloadMinuteDataDefault(nowdaytime, params, this);
                if (cached) {
                    LogUtil.logInfo(TAG, "mMsgStartBleService checkAndDownloadMinuteDataByDaytime");
                } else {
                    return true;
                }
                bleMessageHandler.sendMessage(
                        bleMessageHandler.obtainMessage(1));
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") ||
                    request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {
                // Matches both spellings of the stats path. Stats for today refresh GeoUtil, the
                // timeline bubbles and the scores, and then start the BLE service.
                GeoUtil.refreshAll();
                refreshTimeLineBubbles();
                startDataRefresh();
                LogUtil.logInfo(TAG, "mMsgStartBleService OnResponse data/activityStats2");
                bleMessageHandler.sendMessage(
                        bleMessageHandler.obtainMessage(1));
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                // Marks trails as loaded so requestNetworkData does not fetch them again. A reply
                // without data or with an empty trail list returns before the fetchGomoreUserType
                // chain is started.
                trailsLoaded = true;
                Map<String, Object> data = ClingCommonUtil.getNestedMap(params, "data");
                if (data == null) return true;
                ArrayList<Map<String, Object>> arrTrail = ClingCommonUtil.getNestedList(data, "trail");
                if (arrTrail == null || arrTrail.size() <= 0) return true;
                for (Map<String, Object> mapTrail : arrTrail) {
                    // Each trail is stored locally; updateRankingPanel prefers these local totals
                    // over the server's ranking figures.
                    TrailRecordDao.saveRecord(new ActivityRecord(mapTrail), false);
                }
                // Starts the chain fetchGomoreUserType, then fetchGomoreWorkout, then
                // sendGoGpsDownstreamData, which ends in a data push to the band.
                fetchGomoreUserType(false);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allpill?access_token")) {
                LogUtil.logInfo(TAG, "pill/allpill map is " + params.toString());
                // Each pill is stored for the current user id; a missing data or pills entry
                // stores nothing but still goes on to requestPillList.
                Map<String, Object> mapData = ClingCommonUtil.getNestedMap(params, "data");
                ArrayList<Map<String, Object>> arrayAllPill = ClingCommonUtil.getNestedList(mapData, "pills");

                if (arrayAllPill != null) {
                    if (arrayAllPill.size() > 0) {
                        for (Map<String, Object> mapPill : arrayAllPill) {
                            PillInfoModel pim = new PillInfoModel();
                            pim.setPillId(ClingCommonUtil.getMapInt(mapPill, "id"));
                            float fTimes = ClingCommonUtil.getMapFloat(mapPill, "times");
                            pim.setTimes(fTimes);
                            float fTotalNum = ClingCommonUtil.getMapFloat(mapPill, "totalnumber");
                            pim.setTotalNumber(fTotalNum);
                            float fRemain = ClingCommonUtil.getMapFloat(mapPill, "remainder");
                            pim.setRemainNumber(fRemain);
                            pim.setUrl(ClingCommonUtil.getMapString(mapPill, "url"));
                            pim.setName(ClingCommonUtil.getMapString(mapPill, "name"));
                            int userid = AppState.getInstance().getUserId();
                            MedecineInfoDb.getInstance().save(pim, userid);
                        }
                    }
                }
                requestPillList();
                return true;

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allreminder?access_token")) {
                LogUtil.logInfo(TAG, "pill/allreminder map is " + params.toString());
                Map<String, Object> mapData = ClingCommonUtil.getNestedMap(params, "data");
                ArrayList<Map<String, Object>> arrayAllReminder = ClingCommonUtil.getNestedList(mapData, "reminders");
                // The local reminder table is cleared before the insert, so the server list
                // replaces it; a missing or empty list leaves no reminders.
                MedecineRemindDb.getInstance().clear();
                if (arrayAllReminder != null) {
                    if (arrayAllReminder.size() > 0) {
                        for (Map<String, Object> reminderModel : arrayAllReminder) {
                            PillReminderModel remindModel = new PillReminderModel();
                            remindModel.setReminderId(ClingCommonUtil.getMapInt(reminderModel, "id"));
                            remindModel.setLocalId(ClingCommonUtil.getMapInt(reminderModel, "localid"));
                            remindModel.setHour(ClingCommonUtil.getMapInt(reminderModel, "hour"));
                            remindModel.setMinute(ClingCommonUtil.getMapInt(reminderModel, "minute"));
                            remindModel.setWeekday(ClingCommonUtil.getMapInt(reminderModel, "weekday"));
                            remindModel.setPillIds(ClingCommonUtil.getMapString(reminderModel, "pillids"));
                            MedecineRemindDb.getInstance().insertReminder(remindModel);
                        }
                    }
                }
                // When the service is bound, the new reminders are loaded into it and sent to the
                // band straight away.
                if (communicatorService != null) {
                    LogUtil.logInfo(TAG, "update pill reminder info");
                    communicatorService.setPillReminderInfo();
                    communicatorService.sendPillReminderInfo();
                }
                requestPillReminders();
                return true;

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/history?access_token")) {
                LogUtil.logInfo(TAG, "pill/history map is " + params.toString());
                Map<String, Object> mapData = ClingCommonUtil.getNestedMap(params, "data");
                // A totalcount above 0 means there is pill history; together with whether local
                // reminders exist, it decides whether the medicine card is shown.
                int totalCount = ClingCommonUtil.getMapInt(mapData, "totalcount");
                ArrayList<PillReminderModel> reminders = MedecineRemindDb.getInstance().getAllSortedByTime();
                updateMedecineReminder(totalCount > 0 ? true : false, reminders != null && reminders.size() > 0 ? true : false);
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sys/exhibition")) {
                LogUtil.logInfo(TAG, "sys/exhibition map is " + params.toString());
                // blinkEnabled is inherited. When it is false no banner is shown and startup
                // continues directly.
                Logger.info(TAG, "isAutoSignIn : " + blinkEnabled);
                if (blinkEnabled) {
                    Logger.info(TAG, "show AD");
                    showAdvertisement(true, params);
                } else {
                    runStartupChecks();
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight")) {
                // Weight pages are stored record by record; the constructor gets 1 as its second
                // argument, and the panel's units are refreshed on the UI thread afterwards.
                LogUtil.logInfo(TAG, "onResponse data/getweight map is " + params.toString());
                Map<String, Object> mapData = ClingCommonUtil.getNestedMap(params, "data");
                ArrayList<Map<String, Object>> arrMapWeights = ClingCommonUtil.getNestedList(mapData, "weight");
                LogUtil.logInfo(TAG, " arrMapWeights.size is " + (arrMapWeights != null ? arrMapWeights.size() : 0));
                if (arrMapWeights != null) {
                    if (arrMapWeights.size() > 0) {
                        for (Map<String, Object> mapWeightPagerModel : arrMapWeights) {
                            WeightRecord wpm = new WeightRecord(mapWeightPagerModel, 1);
                            LogUtil.logInfo(TAG, " wpm.timestamp is " + TimeUtils.formatDateTimeSecond(wpm.getTimestamp()));
                            HealthRecordDao.getInstance().saveWeightRecord(wpm);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        healthPanelView.refreshUnits();
                    }
                });
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/pagerweight")) {
                // Handled the same way as data/getweight: each record is stored and the panel's
                // units are refreshed.
                LogUtil.logInfo(TAG, "onResponse data/pagerweight map is " + params.toString());
                Map<String, Object> mapData = ClingCommonUtil.getNestedMap(params, "data");
                ArrayList<Map<String, Object>> arrMapWeights = ClingCommonUtil.getNestedList(mapData, "weight");
                LogUtil.logInfo(TAG, " arrMapWeights.size is " + (arrMapWeights != null ? arrMapWeights.size() : 0));
                if (arrMapWeights != null) {
                    if (arrMapWeights.size() > 0) {
                        for (Map<String, Object> mapWeightPagerModel : arrMapWeights) {
                            WeightRecord wpm = new WeightRecord(mapWeightPagerModel, 1);
                            LogUtil.logInfo(TAG, " wpm.timestamp is " + TimeUtils.formatDateTimeSecond(wpm.getTimestamp()));
                            HealthRecordDao.getInstance().saveWeightRecord(wpm);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        healthPanelView.refreshUnits();
                    }
                });
                return true;
            }
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object response) {
            // A request without a URL is ignored. Failed minute-count or stats requests still
            // start the BLE service so syncing does not wait on the server, and a failed banner
            // request still leads on to runStartupChecks.
            if (null == request || null == request.url) return;
            LogUtil.logInfo(TAG, "onNetworkFailed: " + request.url);
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") ||
                    request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {
                LogUtil.logInfo(TAG, "mMsgStartBleService onNetworkFailed");
                bleMessageHandler.sendMessage(
                        bleMessageHandler.obtainMessage(1));
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sys/exhibition")) {
                showAdvertisement(false, null);
            }
        }
    };
    /**
     * The work that startDataRefresh runs on a new thread; refreshTimeline reads the database and
     * posts the results to the UI.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimeline();
        }
    };
    /**
     * Set only by a profile-edit reply and read by uploadDeviceToken.
     */
    private boolean profileEdited = false;
    /**
     * Last visibility requested for the check icon; setCheckIconVisible compares it with the new
     * request so the slide animation plays only on a change.
     */
    private boolean checkVisible = true;
    /**
     * Registered on the communicator service in onCommServiceReady. Connection changes and new
     * device info refresh the device views, and streaming progress saves the current time as the
     * last sync time.
     */
    private ClingCommunicatorService.CommunicatorCallback commCallback = new ClingCommunicatorService.CommunicatorCallback() {
        @Override
        public void onDeviceConnected() {
            LogUtil.logInfo(TAG, "onDeviceConnected()");
            refreshDeviceViews();
        }

        /**
         * Called when disconnected to device
         */
        @Override
        public void onDeviceDisconnected() {
            LogUtil.logInfo(TAG, "onDeviceDisconnected()");
            // On disconnect the progress bar is hidden and the date line restored before the
            // status views are redrawn.
            resetStreamingProgress();
            refreshDeviceViews();
        }

        @Override
        public void onStreamingProgressUpdate() {
            LogUtil.logInfo(TAG, "onStreamingProgressUpdate()");
            // Wall-clock milliseconds are stored, so the last sync time survives a restart of the
            // app.
            long NowTime = System.currentTimeMillis();
            ClingSharedPreferenceUtil.getInstance().setLastSyncTime(NowTime);
        }

        @Override
        public void onSyncStarted() {

        }

        @Override
        public void onSyncFinished() {

        }

        @Override
        public void onStreamingStarted() {

        }

        @Override
        public void onStreamingSleepProgressChanged(int progress) {
        }

        @Override
        public void onOTAProgressChanged(boolean onProgress, boolean onStatus) {
        }

        @Override
        public void onHCIErrorRateUpdated(double errorRate) {
        }

        @Override
        public void onStreamingStopped() {
        }

        @Override
        public void onDeviceBound() {
        }

        @Override
        public void onImageUpgradeProgressChanged(boolean onProgress, boolean onStatus) {
        }

        @Override
        public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT model) {
            LogUtil.logInfo(TAG, "onDeviceInfoAvailable()");
            refreshDeviceViews();
        }

        @Override
        public void onDeviceUnbound() {

        }

        @Override
        public void onMinuteDataAvailable(MinuteData minuteData) {

        }

    };
    /**
     * Ordered ids of the health items that may be shown; null until rebuildHealthItemOrder first
     * runs, which creates or loads it.
     */
    private ArrayList<Integer> healthItemOrder = null;
    /**
     * Indexed by item id. updateHealthItemFlags fills only slots 0 to 4, 6 and 9; the other slots
     * stay false, and chooseHealthItem has no case for them, so they are never added.
     */
    private boolean healthItemEnabled[] = new boolean[22];
    /**
     * Non-null while the notification hint is up, so showSnsHintDialog never stacks a second one;
     * both button listeners dismiss it and set it back to null.
     */
    AlertDialog snsHintDialog = null;
    /**
     * Set while the update dialog may still be answered; the Cancel and no-prompt buttons null it.
     */
    AlertDialog updateDialog = null;
    /**
     * Set by the trail reply; requestNetworkData checks it before asking for trails again.
     */
    private boolean trailsLoaded = false;
    private File apkDir = null;
    private NotificationManager notificationManager = null;
    private PendingIntent installPendingIntent = null;
    private Intent installIntent = null;
    /**
     * Set when the version check fails or times out.
     */
    private boolean versionCheckFailed = false;
    /**
     * Receives the results of appUpdater.requestVersionInfo. When the file is ready, the dialog
     * opens only if preferences say a newer version exists and the user has not chosen no-prompt.
     * A finished download builds the notification first, so installApk then posts it instead of
     * starting the installer.
     */
    private AppUpdater.UpdateListener appUpdateListener = new AppUpdater.UpdateListener() {

        @Override
        public void onUpdateAvailable(boolean isNewVersion) {
            LogUtil.logInfo(TAG, "OnAppVerChecked NO POST DELAY");
        }

        @Override
        public void onError(boolean timeOut) {
            LogUtil.logInfo(TAG, "OnAppVerCheckFailed");
            versionCheckFailed = true;
        }

        @Override
        public void onApkReady() {
            LogUtil.logInfo(TAG, "OnAppExist");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Both flags are read on the UI thread at the moment the file is ready, so a
                    // no-prompt choice made earlier in this session already takes effect.
                    boolean isNewVersion = ClingSharedPreferenceUtil.getInstance().isNewVersionAvailable();
                    boolean isNoPrompt = ClingSharedPreferenceUtil.getInstance().isDialogNoPrompt();
                    if (isNewVersion && !isNoPrompt) {
                        showUpdateNoticeDialog();
                    }

                }
            });

        }

        @Override
        public void onDownloadComplete(boolean installWhenDownloaded) {
            LogUtil.logInfo(TAG, "OnAppDownloadSuccessful");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The notification must exist before installApk runs: building it sets
                    // installPendingIntent, which makes installApk take the notification branch.
                    buildDownloadNotification();
                    LogUtil.logInfo(TAG, "OnAppDownloadSuccessful installapk");
                    installApk();
                }
            });
        }

    };

    /**
     * Reads today's summary on a new thread so the database work stays off the UI thread;
     * refreshHealthPanel then redraws the panel on the UI thread.
     */
    private void refreshDailyData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start_time = TimeUtils.getDayBegin();
                DaySummary summary = ClingCommonUtil.getDaySummary(start_time);
                refreshHealthPanel(summary);
            }
        }).start();
    }

    /**
     * Shows a temperature in the score text: the value is formatted with one decimal by
     * formatValueDefault, shrunk to 20 sp scaled, and styled by highlightDigits with 100 as its
     * second argument.
     */
    private void updateHealthScore(final double skinTemp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView healthScore = (TextView) findViewById(R.id.Txtv_Main2_HealthScore);
                healthScore.setTextSize(ClingCommonUtil.scaleSp(20.0f));
                int skin100 = 100;
                String number100 = ClingCommonUtil.formatValueDefault(1, skinTemp);
                CharSequence ssb100 = ClingCommonUtil.highlightDigits(number100, skin100);
                healthScore.setText(ssb100);
            }
        });
    }

    /**
     * progress is a fraction; multiplying by 100 and casting truncates, so 0.375 shows as 37. The
     * bars switch to the GPS drawable, which resetStreamingProgress later swaps back.
     */
    private void updateGpsProgress(final float progress) {
        TextView connectState = (TextView) findViewById(R.id.txtv_Main2_ClingTrink_connectState);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int intProgress = (int) (progress * 100);
                LogUtil.logInfo(TAG, "updateGPSStreamingProgress :" + intProgress);
                updateDateText(getString(R.string.Text_Menu_GPS_Syncing), true, intProgress);
                streamingProgressBar.setVisibility(View.VISIBLE);
                streamingProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gps_progressbarbg));
                streamingBgProgressBar.setVisibility(View.VISIBLE);
                streamingProgressBar.setProgress(intProgress);
            }
        });
    }

    /**
     * Prefers trail totals from the local database. Only when there are none is a TrailStats built
     * from the server's ranking distance, time and count, and then bound to the trail tile as type
     * 1.
     */
    private void updateRankingPanel(final RankingEntry rank) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (trailInfoView != null) {
                    TrailRecordDao.TrailStats total = TrailRecordDao.queryOverallStats();
                    if (total == null) {
                        total = new TrailRecordDao.TrailStats();
                        total.totalRunDistance = rank.totalDistance;
                        total.totalDuration = rank.totalTime;
                        total.count = rank.totalCount;
                    }
                    trailInfoView.bindData(1, null, total);
                }
            }
        });
    }

    private void refreshHealthPanel(final DaySummary summary) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                healthPanelView.refreshUnits();
            }
        });
    }

    /**
     * In progress mode, text is a format string whose one placeholder takes a String, and the
     * weekday line is hidden. Otherwise both lines are shown with today's month-day and weekday.
     */
    private void updateDateText(String text, boolean showProgress, int progress) {
        TextView dateText = (TextView) findViewById(R.id.Txtv_Main2_Date);
        TextView weekdayText = (TextView) findViewById(R.id.Txtv_Main2_Dayofweek);
        if (showProgress) {
            dateText.setText(String.format(text, String.valueOf(progress)));
            weekdayText.setVisibility(View.GONE);
        } else {
            dateText.setVisibility(View.VISIBLE);
            weekdayText.setVisibility(View.VISIBLE);
            long nowTime = TimeUtils.getNowSeconds();
            dateText.setText(TimeUtils.formatMonthDayText(nowTime));
            weekdayText.setText(TimeUtils.formatWeekday(nowTime));
        }
    }

    /**
     * Runs on the UI thread via runOnUiThread. It scores heart rate, skin temperature, sleep,
     * steps and calories for today, sets each item view, combines the five into the total, and
     * chooses the 100-point badge by cardio level.
     */
    private void updateHealthItems(final ArrayList<MinuteData> minute_items, final DaySummary summary) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long start_time = TimeUtils.getDayBegin();
                UserProfile2 user_profile = AppState.getInstance().getCachedUserInfo();
                TextView HealthLevel = (TextView) findViewById(R.id.Txtv_Main2_HealthLevel);
                TextView HealthItemsTitle = (TextView) findViewById(R.id.Txtv_Main2_HealthItemsTitle);
                TextView HealthScoreEteHint = (TextView) findViewById(R.id.Txtv_Main2_HealthScoreEteHint);
                UserProfile2.HealthScore userHealthScore = AppState.getInstance().getCachedUserInfo().healthScore;
                // The level name comes from the cached profile's cardioLevel, so a level change
                // broadcast needs a new pass through here to update the title.
                String levelDesc = ClingCommonUtil.getHealthLevelName(userHealthScore.cardioLevel);
                HealthItemsTitle.setText(levelDesc);
                // For the Etehealth package during GPS tracking or streaming, the level text is
                // swapped for the hint, since the score line then shows a temperature from
                // updateHealthScore.
                if (ClingCommonUtil.isPackageEtehealth()) {
                    if (GeoUtil.isGpsTrackingActive() || GeoUtil.isGpsStreamingActive()) {

                        HealthItemsTitle.setVisibility(View.GONE);
                        HealthLevel.setVisibility(View.GONE);
                        HealthScoreEteHint.setVisibility(View.VISIBLE);
                    }
                }
                ClingDatabase db = ClingDatabase.getInstance();
                // The age and gender breakpoints need at least five entries; each zone counts the
                // heart-rate seconds between two neighbouring breakpoints, divided by 60 to get
                // minutes, so 900 s becomes 15.0.
                int[] breakpoints = ClingCommonUtil.getAgeGenderRanges(user_profile.age, user_profile.gender);
                float minutesZone1 = db.getHeartRateDurationInt(start_time, breakpoints[0], breakpoints[1]) / 60.0f;
                float minutesZone2 = db.getHeartRateDurationInt(start_time, breakpoints[1], breakpoints[2]) / 60.0f;
                float minutesZone3 = db.getHeartRateDurationInt(start_time, breakpoints[2], breakpoints[3]) / 60.0f;
                float minutesZone4 = db.getHeartRateDurationInt(start_time, breakpoints[3], breakpoints[4]) / 60.0f;
                float HeartScore = HealthScoreCalculator.computeHeartRateScore(user_profile, db.getAveragePaceSpeed(start_time), minutesZone1, minutesZone2, minutesZone3, minutesZone4);
                ((ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_heartrate)).setValue((int) HeartScore);
                float skinTempScore = ClingCommonUtil.getSkinTempValue(start_time);
                ((ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_skintemp)).setValue((int) skinTempScore);
                float sleepTimeScore = HealthScoreCalculator.getSleepScore(user_profile, summary.sleepTotal / 60.0f);
                ((ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_sleep)).setValue((int) sleepTimeScore);
                float stepsScore = HealthScoreCalculator.getStepScore(user_profile, summary.stepTotal);
                ((ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_step)).setValue((int) stepsScore);
                float caloriesScore = HealthScoreCalculator.getCalorieScore(user_profile, (float) summary.caloriesSport);
                ((ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_calories)).setValue((int) caloriesScore);
                // The five item scores combine into one total; each item view shows its own score
                // truncated to an int.
                float scoreTotal = ClingCommonUtil.computeHealthScore(HeartScore, skinTempScore, sleepTimeScore, caloriesScore, stepsScore);
                TextView healthScore = (TextView) findViewById(R.id.Txtv_Main2_HealthScore);
                // The cast truncates, so a total of 99.9 becomes 99 and shows no badge; the badge
                // needs a real 100 or more.
                int integerScore = (int) scoreTotal;
                if (integerScore >= 100) {
                    hundredScoreLayout.setVisibility(View.VISIBLE);
                    // Levels 0 and 1 use their named offsets, levels 2 and 3 the entries after
                    // basicLevelIndex; any other level hides the badge even at 100.
                    switch (userHealthScore.cardioLevel) {
                        case 0:
                            hundredScoreLayout.setVisibility(View.VISIBLE);
                            hundredScoreLayout.setBackgroundResource(levelBackgroundRes[entryLevelIndex]);
                            hundredIconNormal.setVisibility(View.VISIBLE);
                            hundredIconNormal.setImageResource(levelIconRes[entryLevelIndex]);
                            hundredIconSpecial.setVisibility(View.GONE);
                            break;
                        case 1:
                            hundredScoreLayout.setVisibility(View.VISIBLE);
                            hundredScoreLayout.setBackgroundResource(levelBackgroundRes[basicLevelIndex]);
                            hundredIconNormal.setVisibility(View.VISIBLE);
                            hundredIconNormal.setImageResource(levelIconRes[basicLevelIndex]);
                            hundredIconSpecial.setVisibility(View.GONE);
                            break;
                        case 2:
                            hundredScoreLayout.setVisibility(View.VISIBLE);
                            hundredScoreLayout.setBackgroundResource(levelBackgroundRes[basicLevelIndex + 1]);
                            hundredIconNormal.setVisibility(View.VISIBLE);
                            hundredIconNormal.setImageResource(levelIconRes[basicLevelIndex + 1]);
                            hundredIconSpecial.setVisibility(View.GONE);
                            break;
                        case 3:
                            hundredScoreLayout.setVisibility(View.VISIBLE);
                            hundredScoreLayout.setBackgroundResource(levelBackgroundRes[basicLevelIndex + 2]);
                            hundredIconNormal.setVisibility(View.GONE);
                            hundredIconSpecial.setVisibility(View.VISIBLE);
                            hundredIconSpecial.setImageResource(levelIconRes[basicLevelIndex + 2]);
                            break;
                        default:
                            hundredScoreLayout.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    hundredScoreLayout.setVisibility(View.GONE);
                }
                // The Etehealth package leaves the score text alone; otherwise the number is shown
                // with a color chosen from the score by getHealthIndexColor.
                if (!ClingCommonUtil.isPackageEtehealth()) {
                    healthScore.setText(String.valueOf(integerScore));
                    healthScore.setTextColor(getResources().getColor(ClingCommonUtil.getHealthIndexColor(integerScore, false)));
                }
                healthPanelView.refreshUnits();
            }

        });
    }

    /**
     * Chooses one of three states on the UI thread from AppState.streamingProgress. With no token
     * or no connected device, the bars go and the streaming state is reset. Progress from 1 to 99
     * shows the BLE bar and percentage. At 0 or 100 and above the bars go, the date returns and
     * scores are recomputed.
     */
    private void updateStreamingProgress(final boolean sleepMode, final String from) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppState state = AppState.getInstance();
                LogUtil.logInfo(TAG, "progress: " + state.streamingProgress);
                if (!ClingSharedPreferenceUtil.getInstance().hasUserToken() || communicatorService == null || !communicatorService.isBleConnected()) {
                    LogUtil.logInfo(TAG, "update progress: device not connected");
                    streamingProgressBar.setVisibility(View.INVISIBLE);
                    streamingBgProgressBar.setVisibility(View.INVISIBLE);
                    // Moves the streaming day start to today's beginning and clears the streaming
                    // state, so the next session starts from a fresh day.
                    GeoUtil.setStreamingDayStart(DateUtil.getDayBeginNow());
                    GeoUtil.clearStreamingState();
                    refreshTimeLineBubbles();
                    startDataRefresh();
                } else if (state.streamingProgress > 0 && state.streamingProgress < 100) {
                    if (GeoUtil.isGpsTrackingActive() || GeoUtil.isGpsStreamingActive()) {
                        communicatorService.isStreamingThreadStoped();
                    }
                    LogUtil.logInfo(TAG, "updateStreamingProgressbar() ,progress: " + state.streamingProgress);
                    streamingBgProgressBar.setVisibility(View.VISIBLE);
                    streamingProgressBar.setVisibility(View.VISIBLE);
                    streamingProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg));
                    streamingProgressBar.setProgress(state.streamingProgress);
                    updateDateText(getString(R.string.Text_Menu_Ble_Status_Syncing), true, state.streamingProgress);
                } else {
                    // Reached for 0 as well as for 100 and above; only the 100-and-above case can
                    // restart streaming below.
                    LogUtil.logInfo(TAG, "updateStreamingProgressbar() update progress: progress overflow :mStreamingProgress = " + state.streamingProgress);
                    streamingProgressBar.setVisibility(View.INVISIBLE);
                    streamingBgProgressBar.setVisibility(View.INVISIBLE);
                    updateDateText("", false, 0);
                    GeoUtil.setStreamingDayStart(DateUtil.getDayBeginNow());
                    refreshTimeLineBubbles();
                    startDataRefresh();
                    // In GPS mode a finished sync restarts streaming, but only if the streaming
                    // thread has stopped, so a running stream is not started twice.
                    if (GeoUtil.isGpsTrackingActive() || GeoUtil.isGpsStreamingActive()) {
                        if (state.streamingProgress >= 100) {
                            if (communicatorService.isStreamingThreadStoped()) {
                                LogUtil.logInfo(TAG, "sync end startStreamingMode() is in");
                                communicatorService.startStreamingMode_V2();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. With isShow false, or with no banner that has an image and is inside
     * its time window, it hides the overlay and calls runStartupChecks straight away. Otherwise it
     * shows the banners in turn for their configured seconds, and the countdown end or the skip
     * tap fades the overlay out and calls runStartupChecks.
     */
    private void showAdvertisement(final boolean isShow, final HashMap<String, Object> params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    Map<String, Object> mapData = ClingCommonUtil.getNestedMap(params, "data");
                    final BannerList banner = new BannerList(mapData);
                    if (banner.getTotalCount() > 0 && (banner.getImages() != null) && banner.getImages().size() > 0) {
                        long nowtime = TimeUtils.getNowSeconds();
                        int adtotaltime = 0;
                        final ArrayList<BannerItem> adlist = new ArrayList<BannerItem>();
                        for (BannerItem item : banner.getImages()) {
                            if (item.getImageUrl() != null) {
                                long starttime = item.getConfig().getBeginTime();
                                long endtime = item.getConfig().getEndTime();
                                // Both ends of the window count: a banner whose end time equals
                                // now is still shown.
                                if (nowtime >= starttime && nowtime <= endtime) {
                                    adlist.add(item);
                                    adtotaltime += item.getConfig().getDuration();
                                }
                            }
                        }
                        // Durations add up in seconds. Example: banners of 3 s and 5 s give 8, so
                        // the countdown lasts 8000 ms.
                        if (adtotaltime > 0) {
                            adLayout.setVisibility(View.VISIBLE);
                            adCountDownText.setVisibility(View.VISIBLE);
                            adLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String linkurl = adlist.get(adIndex).getLinkUrl();
                                    Logger.info(TAG, "AD index = " + adIndex + " , link_url = " + linkurl);
                                    if (!TextUtils.isEmpty(linkurl)) {
                                        openAdLink(linkurl);
                                    }
                                }
                            });
                            // Tapping the countdown text skips the banners: the timer is cancelled
                            // first so its onFinish cannot run runStartupChecks as well.
                            adCountDownText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (adCountDownTimer != null) {
                                        adCountDownTimer.cancel();
                                        adCountDownTimer = null;
                                    }
                                    ViewAnimator.fadeVisibility(false, adLayout, 1000, new ViewAnimator.OnAnimationDoneListener() {
                                        @Override
                                        public void onAnimationDone(Animator animation) {
                                            adLayout.setVisibility(View.GONE);
                                            adCountDownText.setVisibility(View.GONE);
                                            runStartupChecks();
                                        }
                                    });
                                }
                            });
                            String strimgurl = adlist.get(0).getImageUrl();
                            loadRecyclingImage(adImage1, strimgurl, networkCallback, false, false);
                            final int totaltime = adtotaltime * 1000;
                            adIndex = 0;
                            adRemainingMillis = totaltime;
                            adDuration = adlist.get(adIndex).getConfig().getDuration();
                            // If a timer already exists none is created, but the method still
                            // returns here, so runStartupChecks is left to that timer.
                            if (adCountDownTimer == null) {
                                adCountDownTimer = new CountDownTimer(totaltime, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        // Whole seconds left, truncated: 7999 ms shows as 7.
                                        adCountDownText.setText(String.valueOf(l / 1000) + getResources().getString(R.string.Text_Unit_Second) + " " + getResources().getString(R.string.Text_Cancel));
                                        LogUtil.logInfo(TAG, "remaintime:%d,duration:%d,l:%d", adRemainingMillis / 1000, adDuration, l / 1000);
                                        // Moves to the next banner once the current one's seconds
                                        // have passed. Example with 3 s and 5 s: at 5000 ms left,
                                        // 8000 - 3000 >= 5000, so the second banner loads and
                                        // adRemainingMillis becomes 5000. After the last banner
                                        // the index passes the list end and nothing more loads.
                                        if ((adRemainingMillis - adDuration * 1000) >= l) {
                                            adRemainingMillis -= adDuration * 1000;
                                            adIndex++;
                                            adAnimating = true;
                                            if (adIndex < adlist.size()) {
                                                String strimgurl = adlist.get(adIndex).getImageUrl();
                                                LogUtil.logInfo(TAG, "index:%d,strimgurl:%s", adIndex, strimgurl);
                                                loadRecyclingImage(adImage1, strimgurl, networkCallback, false, false);
                                                adDuration = adlist.get(adIndex).getConfig().getDuration();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        ViewAnimator.fadeVisibility(false, adLayout, 1000, new ViewAnimator.OnAnimationDoneListener() {
                                            @Override
                                            public void onAnimationDone(Animator animation) {
                                                adLayout.setVisibility(View.GONE);
                                                adCountDownText.setVisibility(View.GONE);
                                                runStartupChecks();
                                            }
                                        });
                                        adAnimating = false;
                                    }
                                };
                                adCountDownTimer.start();
                            }
                            return;
                        }
                    }
                }
                adLayout.setVisibility(View.GONE);
                adCountDownText.setVisibility(View.GONE);
                runStartupChecks();
            }
        });
    }

    /**
     * checkVisible holds the last request, so a repeated request does nothing here. The slide-out
     * animation starts only if the icon is currently visible.
     */
    private void setCheckIconVisible(boolean isVisible, boolean useAnim) {
        View imgv = findViewById(R.id.IMGV_MAIN_CHECK);
        if (checkVisible != isVisible) {
            checkVisible = isVisible;
            if (useAnim) {
                if (isVisible) {
                    imgv.setVisibility(View.VISIBLE);
                    ViewAnimator.startTranslateBottomIn(this, imgv);
                } else {
                    if (imgv.getVisibility() == View.VISIBLE) {
                        ViewAnimator.startTranslateBottomOut(this, imgv);
                    }
                    imgv.setVisibility(View.GONE);
                }
            } else {
                if (isVisible) {
                    imgv.setVisibility(View.VISIBLE);
                } else {
                    imgv.setVisibility(View.GONE);
                }
            }
        }
        imgv.setVisibility(View.GONE);
    }

    /**
     * Checks run in order: no user token shows red not-connected; no service leaves the text as it
     * is; a disconnected device shows red not-connected. Then progress 100 or more shows synced, 1
     * to 99 shows the percentage, and 0 shows white connected.
     */
    private void updateBleStatusText() {
        TextView connectState = (TextView) findViewById(R.id.txtv_Main2_ClingTrink_connectState);
        int progress = AppState.getInstance().streamingProgress;
        LogUtil.logInfo(TAG, "sync progress: " + progress);

        if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            connectState.setTextColor(Color.RED);
            connectState.setText(R.string.Text_Menu_Ble_Status_Not_Connected);
            return;
        }

        if (communicatorService == null) {
            return;
        }
        if (!communicatorService.isBleConnected()) {
            connectState.setTextColor(Color.RED);
            connectState.setText(R.string.Text_Menu_Ble_Status_Not_Connected);
            return;
        }
        if (progress >= 100) {
            connectState.setTextColor(Color.GREEN);
            connectState.setText(R.string.Text_Menu_Ble_Status_Synced);
        } else if (progress > 0) {
            connectState.setTextColor(Color.GREEN);
            // Locale.US keeps the digits ASCII whatever the device language; progress 42 fills the
            // placeholder with "42".
            String msg = String.format(getString(R.string.Text_Menu_Ble_Status_Syncing), String.format(Locale.US, "%d", progress));
            connectState.setText(msg);
        } else if (communicatorService.isBleConnected()) {
            connectState.setTextColor(Color.WHITE);
            connectState.setText(R.string.Text_Menu_Ble_Status_Connected);
        }
    }

    /**
     * The abbreviated address is preferred; an empty or missing one falls back to the full
     * address, and when both are missing the text stays as it was.
     */
    private void updateLocationText() {
        TextView locationAddr = (TextView) findViewById(R.id.txtv_Main2_ClingTrink_location);
        ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();
        String abbrLocation = prefs.getLastAbbrAddress();
        if (abbrLocation == null || abbrLocation.length() <= 0) {
            abbrLocation = prefs.getLastAddress();
        }
        if (abbrLocation != null) {
            locationAddr.setText(abbrLocation);
        }
    }

    private void updateTrinkTitle() {
        TextView ClingTrinkTitle = (TextView) findViewById(R.id.tetv_Main2_ClingTrink_title);
        UserProfile2 user = AppState.getInstance().getCachedUserInfo();

        String title = user.nickName;

        title += getString(R.string.Txtv_Main2_clingtrink_nametitle);
        ClingTrinkTitle.setText(title);
    }

    /**
     * Safe to call from service callbacks on any thread, since the four updates run together on
     * the UI thread.
     */
    private void refreshDeviceViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTrinkTitle();
                updateBleIcon();
                updateBleStatusText();
                updateLocationText();
            }
        });
    }

    /**
     * For each group with a step goal, the alarm is cancelled first so rescheduling never leaves
     * two. A daily alarm is set again only if the group's step reminder is on and today's steps
     * are still below the goal: goal 8000 with 5000 steps schedules it, 9000 steps only cancels
     * it.
     */
    private void scheduleGroupAlarms() {
        long start_time = TimeUtils.getDayBegin();
        DaySummary summary = ClingCommonUtil.getDaySummary(start_time);
        ArrayList<ArticleBundle> items = SocialGroupDao.getInstance().getStepGoalGroups();
        if (items != null && items.size() > 0) {
            for (ArticleBundle item : items) {
                AlarmScheduler.cancelAlarm(this, HealthClubGroupDetailsActivity.GroupAlarmReceiver.class, item.banner.groupId);
                if ((item.banner.stepOpen != 0) && summary.stepTotal < item.banner.stepGoal) {
                    AlarmScheduler.scheduleDailyAlarm(this, HealthClubGroupDetailsActivity.GroupAlarmReceiver.class, item.banner.groupId);
                }
            }
        }

    }

    /**
     * With a saved order, that list is loaded. With none and an empty list, it builds the order
     * from the index flags, enabled ids first and then the rest, each filtered by
     * chooseHealthItem. A non-empty list is copied, cleared and filtered again, so the
     * enabled-first order is built only while the list is empty.
     */
    private void rebuildHealthItemOrder() {

        if (ClingCommonUtil.hasSavedHealthOrder()) {
            healthItemOrder = ClingSharedPreferenceUtil.getInstance().getTodayHealthOrder();
        }
        if (healthItemOrder == null) {
            healthItemOrder = new ArrayList<Integer>();
        }

        if (healthItemOrder.size() <= 0) {
            updateHealthItemFlags();
            ArrayList<Integer> enabledItems = new ArrayList<Integer>();
            ArrayList<Integer> disabledItems = new ArrayList<Integer>();
            for (int i = 0; i < healthItemEnabled.length; ++i) {
                if (healthItemEnabled[i]) {
                    enabledItems.add(i);
                } else {
                    disabledItems.add(i);
                }
            }
            for (int i = 0; i < enabledItems.size(); ++i) {
                chooseHealthItem(enabledItems.get(i));
            }
            for (int i = 0; i < disabledItems.size(); ++i) {
                chooseHealthItem(disabledItems.get(i));
            }
        } else {
            ArrayList<Integer> tempOrder = new ArrayList<Integer>(healthItemOrder);
            healthItemOrder.clear();
            for (int i = 0; i < tempOrder.size(); ++i) {
                chooseHealthItem(tempOrder.get(i));
            }
        }
    }

    /**
     * Decodes the health-index bit field into the item slots; each slot index matches the item id
     * that chooseHealthItem and layoutHealthItems use.
     */
    private void updateHealthItemFlags() {
        long flags = HealthScoreCalculator.getHealthIndexBits();
        healthItemEnabled[2] = HealthScoreCalculator.isSleepEnabled(flags);
        healthItemEnabled[4] = HealthScoreCalculator.isCaloriesEnabled(flags);
        healthItemEnabled[1] = HealthScoreCalculator.isSkinTempEnabled(flags);
        healthItemEnabled[0] = HealthScoreCalculator.isHeartRateEnabled(flags);
        healthItemEnabled[3] = HealthScoreCalculator.isStepEnabled(flags);
        healthItemEnabled[6] = HealthScoreCalculator.isTileType6Enabled(flags);
        healthItemEnabled[9] = HealthScoreCalculator.isTileType9Enabled(flags);
    }

    private void showSnsHintDialog() {
        if (snsHintDialog == null) {
            // The helper gets the OK listener, which opens notification settings, and the dismiss
            // listener; the returned dialog is kept so only one is shown.
            snsHintDialog = this.showUnsaveWarningDialog(0, R.string.TEXT_HINT, R.string.TEXT_HINT_SNS_SUPPORT, R.string.TEXT_OK, 0, null, openNotificationSettingsListener, dismissDialogListener);
        }
    }

    /**
     * Closes the hint and opens the system screen where notification-listener access is granted to
     * the app.
     */
    View.OnClickListener openNotificationSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (snsHintDialog != null) {
                snsHintDialog.dismiss();
                snsHintDialog = null;
            }
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        }
    };

    View.OnClickListener dismissDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (snsHintDialog != null) {
                snsHintDialog.dismiss();
                snsHintDialog = null;
            }
        }
    };

    /**
     * Trails are requested only until one reply has arrived; after that, or without a requester,
     * the waiting and refresh indicators are just stopped.
     */
    private void requestNetworkData() {
        if (networkRequester != null && !trailsLoaded) {
            networkRequester.getTrailListByUser(AppState.getInstance().getUserId(), 1, 80, networkCallback);
        } else {
            dismissWaitingDialog();
            stopLoadMore();
            stopRefreshing();
        }
    }

    /**
     * Asks for the user's reminders with getAllRemind; the reply comes back through
     * networkCallback.
     */
    private void requestPillList() {
        if (networkRequester != null) {
            int userid = AppState.getInstance().getUserId();
            networkRequester.getAllRemind(userid, networkCallback);
        }

    }

    /**
     * Asks for the reminder history with getRemindHistory and the arguments 1 and 15; the history
     * reply decides whether the medicine card is shown.
     */
    private void requestPillReminders() {
        if (networkRequester != null) {
            int userid = AppState.getInstance().getUserId();
            networkRequester.getRemindHistory(userid, 1, 15, networkCallback);
        }

    }

    /**
     * Works only from a stored workout id above 0. Results that are WorkoutDetail objects are
     * saved and others are skipped; the band push at the end runs even when the list is empty.
     */
    private void fetchGomoreWorkout() {
        int workoutId = TrailRecordDao.queryLastWorkoutId();
        LogUtil.logInfo(TAG, "getGomoreSingleWorkout workoutId: " + workoutId);
        if (workoutId > 0) {
            StaminaManager.fetchStaminaByGender(workoutId, new ResultListener() {
                @Override
                public void onResult(ArrayList<Object> arrayList, int sourceFrom) {
                    LogUtil.logInfo(TAG, "getGomoreSingleWorkout success");
                    if (arrayList != null && arrayList.size() > 0) {
                        for (Object workout : arrayList) {
                            if (workout instanceof WorkoutDetail) {
                                WorkoutDetail workoutdetail = (WorkoutDetail) workout;
                                StaminaWorkoutDb.getInstance().saveWorkout(workoutdetail);
                            }
                        }
                    }
                    sendGoGpsDownstreamData();
                }

                @Override
                public void onStatus(int status) {

                }
            });
        }
    }

    /**
     * Needs a latest workout, a non-empty checksum and a bound service; otherwise nothing is sent.
     * The five workout zones are copied in order into hrzone0 to hrzone4, narrowed to short, and
     * the data is set on the service before it is sent.
     */
    private void sendGoGpsDownstreamData() {
        WorkoutDetail detail = StaminaWorkoutDb.getInstance().getLatest();

        String checksum = PrefsStore.getInstance().getLastChecksum("run");
        if (detail != null && !TextUtils.isEmpty(checksum) && communicatorService != null) {
            PERIPHERAL_GOGPS_DOWNSTREAMDATA goprams = new PERIPHERAL_GOGPS_DOWNSTREAMDATA();

            goprams.hrrest = 80;
            goprams.hrmax = (short) PrefsStore.getInstance().getLastHrMax("run");
            goprams.hrzone0_min = (short) detail.zone1.hrMin;
            goprams.hrzone0_max = (short) detail.zone1.hrMax;
            goprams.hrzone1_min = (short) detail.zone2.hrMin;
            goprams.hrzone1_max = (short) detail.zone2.hrMax;
            goprams.hrzone2_min = (short) detail.zone3.hrMin;
            goprams.hrzone2_max = (short) detail.zone3.hrMax;
            goprams.hrzone3_min = (short) detail.zone4.hrMin;
            goprams.hrzone3_max = (short) detail.zone4.hrMax;
            goprams.hrzone4_min = (short) detail.zone5.hrMin;
            goprams.hrzone4_max = (short) detail.zone5.hrMax;
            goprams.recoverysec = (int) detail.secondsRecovery;
            goprams.staminalevel = (byte) (int) detail.staminaLevel;
            goprams.checksum = checksum;
            goprams.checksumsize = (byte) checksum.length();

            communicatorService.setGoGPSDownStreamData(this, goprams);

            communicatorService.sendGoGPSDownStreamData();
        }
    }

    /**
     * Shown only when needsUnsaveWarning is true and the location provider is off. The dialog
     * reuses the unsaved-warning layout with only the OK button left, and it can't be cancelled by
     * back or outside taps.
     */
    private void showUnsaveWarning() {
        AndroidVersion.needsUnsaveWarning();
        ClingCommonUtil.isLocationProviderEnabled();
        if (!(AndroidVersion.needsUnsaveWarning() && !ClingCommonUtil.isLocationProviderEnabled())) {
            return;
        }
        LogUtil.logInfo(TAG, "xxxxx");
        AlertDialog.Builder mAlertdialogbuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(context).inflate(R.layout.view_unsavewarning_pop, null);
        TextView save = (TextView) view.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
        TextView discard = (TextView) view.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);
        ImageView cancel = (ImageView) view.findViewById(R.id.Imgv_UnsaveWarningPop_Icon);
        View saveView = view.findViewById(R.id.View_UnsaveWarningPop_HorizontalSeperate);
        TextView UnsavetvTitle = (TextView) view.findViewById(R.id.Txtv_UnsaveWarningPop_Title);
        TextView UnsavetvContent = (TextView) view.findViewById(R.id.Txtv_UnsaveWarningPop_Content);
        saveView.setVisibility(View.GONE);
        discard.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        save.setText(R.string.TEXT_OK);
        UnsavetvTitle.setText(R.string.TEXT_MESSAGE);
        UnsavetvContent.setText(R.string.permission_gpsopen);

        final Dialog dialogClose = mAlertdialogbuilder.create();
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogClose.dismiss();
            }
        });
        dialogClose.setCancelable(false);
        dialogClose.setCanceledOnTouchOutside(false);
        dialogClose.show();
        // The custom view is put on the window after show(), once the dialog has built its own
        // content, so it replaces that content.
        dialogClose.getWindow().setContentView(view);
    }

    /**
     * The apk directory is derived from the storage root; requestVersionInfo reports back through
     * appUpdateListener.
     */
    private void initApkDownloader() {
        storageRootPath = ClingCommonUtil.getSdCardPath();
        apkDirPath = storageRootPath + File.separator + "apk" + File.separator;
        apkDir = new File(apkDirPath);
        appUpdater = new AppUpdater(this, networkService);
        appUpdater.setUpdateListener(appUpdateListener);
        appUpdater.requestVersionInfo();
    }

    /**
     * Not cancelable, so one of three buttons must be pressed. OK clears no-prompt and installs,
     * Cancel clears no-prompt and closes, and the neutral button sets no-prompt so onApkReady
     * stops offering the update.
     */
    private void showUpdateNoticeDialog() {
        String apkPath = ImageCacheManager.getInstance().versionDesc;
        String msg = getString(R.string.Txtv_AppVersionCheck_update_msg) + apkPath;

        updateDialog = createAlertDialog(this, 3, getString(R.string.Txtv_AppVersionCheck_update_title), msg);
        updateDialog.setIcon(R.drawable.app_about_3x);
        updateDialog.setCancelable(false);

        updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(false);
                        LogUtil.logInfo(TAG, "showUpdateNoticeDialog installapk");
                        installApk();
                        break;
                    default:
                        break;
                }
            }
        });

        updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(false);
                        updateDialog = null;
                        break;
                    default:
                        break;
                }
            }
        });

        updateDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.String_NoPrompt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEUTRAL:
                        updateDialog = null;
                        ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(true);
                        break;
                    default:
                        break;
                }
            }
        });

        updateDialog.show();
    }

    /**
     * The notification first points at StartupActivity with flags 0 and shows a full progress bar;
     * installApk later rewrites installIntent and replaces the content intent with one that opens
     * the package.
     */
    private void buildDownloadNotification() {
        installIntent = new Intent(this, StartupActivity.class);
        installPendingIntent = PendingIntent.getActivity(this, 0, installIntent, 0);
        downloadNotification = new Notification.Builder(this)
                .setContentTitle("Wearband")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(installPendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();
        downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.view_notification_progressbar);
        downloadNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        downloadNotification.contentView.setTextViewText(R.id.Txtv_view_notification_progressbar_text,
                getString(R.string.Txtv_AppVersionCheck_progressbar_content));
        downloadNotification.contentView.setProgressBar(R.id.prgbar_notification_progressbar, 100, 100, false);
    }

    /**
     * The file must exist, must resolve inside the apk directory, and must carry this app's
     * package name and signatures, or nothing happens. It then either posts the download
     * notification with an install intent or starts the installer directly and exits the app.
     */
    private void installApk() {
        apkFileName = ImageCacheManager.getInstance().apkFileName;
        String sdpath = ClingCommonUtil.getSdCardPath();
        LogUtil.logInfo(TAG, "sdpath is " + sdpath);
        String mSavePath = sdpath + File.separator + "apk" + File.separator;
        LogUtil.logInfo(TAG, "mSavePath is " + mSavePath);

        LogUtil.logInfo(TAG, "appName is " + apkFileName);
        if (null != apkFileName) {
            File file = new File(mSavePath, apkFileName);
            if (!file.exists()) {
                return;
            }
            try {
                // Canonical paths resolve "..", so a file name that leads out of the apk directory
                // is refused.
                String baseDir = new File(mSavePath).getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(baseDir)) {
                    LogUtil.logInfo(TAG, "apk is outside of " + mSavePath);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (!isSignedLikeThisApp(file)) {
                LogUtil.logInfo(TAG, "apk package or signature does not match this app");
                return;
            }
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            if (installPendingIntent != null) {
                installIntent.setComponent(null);
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(uri, getContentResolver().getType(uri));
                } else {
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                // FLAG_UPDATE_CURRENT makes the existing PendingIntent carry the new action and
                // data instead of the StartupActivity intent built earlier.
                installPendingIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                downloadNotification.contentIntent = installPendingIntent;
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(1, downloadNotification);
            } else {
                installIntent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(uri, getContentResolver().getType(uri));
                } else {
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(installIntent, 1005);
                exitApplication();
            }
        }
    }

    /**
     * False when the archive can't be read, has no signatures or has a different package name.
     * Otherwise the installed and archive signature arrays are compared element by element with
     * Arrays.equals, so their order counts too.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turning the listener component off and on again, with DONT_KILL_APP so the process keeps
     * running, makes the system rebind the notification listener service.
     */
    private void toggleNotificationListener() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, ClingNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, ClingNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Opens the social center unless isPackageEtehealth() is true; the social button in onCreate
     * calls it as well.
     */
    @Override
    protected void onReady() {
        if (!ClingCommonUtil.isPackageEtehealth()) {
            Class<?> classto = null;
            classto = SocialCenterActivity.class;
            startPage(classto);
        }
    }

    /**
     * Without listener access the hint dialog is shown, and with it the listener is restarted.
     * Errors are only logged; the result is false in every case and runStartupChecks does not read
     * it.
     */
    public boolean checkNotificationEnabled() {
        boolean enabled;
        try {
            enabled = isNotificationListenerEnabled(this);
            LogUtil.logInfo(TAG, "jdoe IsNotificationListenerEnabled is " + enabled);
            if (!enabled) {
                showSnsHintDialog();
            } else {
                toggleNotificationListener();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void goBack() {
        startPage(MainMenuActivity.class, false);
    }

    /**
     * The bubbles appear only when a health order is saved and the package isn't Etehealth. They
     * show today's sport activities from day start to now and are hidden when there are none.
     */
    void refreshTimeLineBubbles() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClingMainTimeLineBubbleContainer container =
                        (ClingMainTimeLineBubbleContainer) findViewById(R.id.View_Main2_MyTimeLineBubbleContainer);
                if (!ClingCommonUtil.hasSavedHealthOrder() || ClingCommonUtil.isPackageEtehealth()) {
                    container.setVisibility(View.GONE);
                    return;
                }
                long endtime = TimeUtils.getNowSeconds();
                long starttime = TimeUtils.getDayStartTime(endtime);
                LogUtil.logInfo(TAG, "starttime %d , endtime %d", starttime, endtime);
                Set timelineModel = ClingCommonUtil.getSportActivities(starttime, endtime, true);
                if (timelineModel != null && timelineModel.size() > 0) {
                    LogUtil.logInfo(TAG, "container timelineModel size is  " + timelineModel.size());
                    container.setVisibility(View.VISIBLE);
                    container.setViews(timelineModel);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The push token, today's minute-data request and pending crash reports go out on the first
     * connection only. Each connection rebinds the profile and asks for daily stats and, until
     * they arrive, trails.
     */
    @Override
    protected void onNetworkReady() {
        LogUtil.logInfo(TAG, "onNetworkServiceConnected is in");
        if (networkService != null) {
            if (firstNetworkConnect) {
                firstNetworkConnect = false;
                uploadDeviceToken();
                long nowdaytime = DateUtil.getCurrentSeconds();
                networkRequester.requestMinuteDataByDay(nowdaytime, networkCallback);
                CrashHandler crash = CrashHandler.getInstance();
                if (crash != null) {
                    crash.sendPendingReports(this);
                }
            }
            updatePersonInfoViews();
            if (networkRequester != null) {
                networkRequester.requestDailyStats(networkCallback);
            }
            requestNetworkData();
        }

    }

    /**
     * Streaming starts when the config enables it, or in GPS mode when the streaming thread has
     * stopped. The callback, activity context and network service are then set, falling back to
     * AppState's network service. Pill reminders are pushed to the band each time the service
     * connects.
     */
    @Override
    protected void onCommServiceReady() {
        LogUtil.logInfo(TAG, "MainActivity onBleServiceConnected is in");
        if (communicatorService == null) return;
        if (AppState.getInstance().getCachedUserInfo().appConfig.streamingEnabled != 0
                || ((GeoUtil.isGpsTrackingActive() || GeoUtil.isGpsStreamingActive()) && communicatorService.isStreamingThreadStoped())) {
            LogUtil.logInfo(TAG, "onBleServiceConnected startstreamingmode() is in");
            communicatorService.startStreamingMode_V2();
        }
        refreshDeviceViews();

        communicatorService.SetCommCallback(commCallback);
        communicatorService.setActivityContext(MainActivity.this);
        communicatorService.setNetworkService(networkService != null ? networkService : AppState.getInstance().networkService);
        ClingCommunicatorService.enableDbg(ClingCommonUtil.isDeviceFeatureEnabled());
        // The band gets the weather of the user's last known place (none is known above 180).
        final float latitude = ClingSharedPreferenceUtil.getInstance().getLatitude();
        if (latitude <= 180.0f) {
            WeatherUtil.getWeatherInfo(ClingSharedPreferenceUtil.getInstance().getLongitude(), latitude, false,
                    networkService != null ? networkService : AppState.getInstance().networkService, communicatorService);
        }
        // GPS progress from the service goes to updateGpsProgress, which moves to the UI thread
        // itself.
        communicatorService.setOnGetGPSProcessListener(new OnGetGPSProcessListener() {
            @Override
            public void onGPSProcess(float progress) {
                LogUtil.logInfo(TAG, "GPSprocess: " + progress);
                updateGpsProgress(progress);
            }
        });
        communicatorService.setPillReminderInfo();
        communicatorService.sendPillReminderInfo();
    }

    @Override
    protected void onLocationReady() {
        LogUtil.logInfo(TAG, "location service connected. location source set");
    }

    @Override
    protected void onLocationUnbound() {
    }

    /**
     * Looks for the given context's package in the set of packages that have notification-listener
     * access.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 0 is the only entry added by onCreateContextMenu; it saves a screenshot of this
        // screen to the image cache and then opens PostActivity.
        switch (item.getItemId()) {
            case 0:
                ClingCommonUtil.saveActivityScreenshotPng(this, ImageLoader.getCacheFilePath("Cling_MainView_Shoot.png"));
                startPage(PostActivity.class);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(TAG);
        LogUtil.logInfo(TAG, "getMyHealthIndexBits is " + HealthScoreCalculator.getHealthIndexBits());
        LogUtil.logInfo(TAG, "loadHealthItemOrderArray is " + ClingSharedPreferenceUtil.getInstance().getTodayHealthOrder().toString());
        LogUtil.logInfo(TAG, "Privacy policy is " + ClingSharedPreferenceUtil.getInstance().isPrivacyPolicyAccepted());

        // Devices without Bluetooth LE get a toast and closeAll on the app.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.ble_not_support);
            ClingApp.getInstance().closeAll();
        }

        AppState.getInstance().launchTime = TimeUtils.getNowSeconds();

        // Init preferences
        ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();
        AppState.getInstance().googleMapEnabled = prefs.isGoogleMapEnabled();
        AppState.getInstance().locationSourceEnabled = prefs.isLocationSourceEnabled();

        // The database is set up before the medicine, alarm and cache reads later in onCreate.
        ClingCommonUtil.initDatabase(this);
        // Flags for the base activity: reconnect the device on resume and bind the network
        // service.
        reconnectOnResume = true;
        needNetworkService = true;

        startSystemBroadcastService();
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main_2);

        adLayout = (RelativeLayout) findViewById(R.id.Rlay_Main2_AD);
        adImage1 = (RecyclingImageView) findViewById(R.id.Imgv_Main2_AD1);
        adImage2 = (RecyclingImageView) findViewById(R.id.Imgv_Main2_AD2);
        adCountDownText = (TextView) findViewById(R.id.Txtv_Main2_ADCountDown);
        // Stamina is set up only when a cached profile exists; weight and height are truncated to
        // ints.
        UserProfile2 user = AppState.getInstance().getCachedUserInfo();
        if (user != null) {
            String vendor = AppState.getInstance().deviceName;
            String model = AppState.getInstance().modelName;
            StaminaManager.initStamina(getBaseContext(), user.userId, model, vendor, user.age, user.gender, (int) user.weight, (int) user.height);
        }
        // initViews has to run before layoutHealthItems, which adds the two info views to
        // healthTileLayout.
        initViews();
        layoutHealthItems();

        findViewById(R.id.Imgv_Main2_NavtoMenu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goBack();
            }

        });
        hundredScoreLayout = (RelativeLayout) findViewById(R.id.Rlay_Main2_for100);
        hundredIconNormal = (ImageView) findViewById(R.id.Imgv_Main2_for100_IconNormal);
        hundredIconSpecial = (ImageView) findViewById(R.id.Imgv_Main2_for100_IconSpecial);
        hundredRotatingBg = (ImageView) findViewById(R.id.Imgv_Main2_for100_RotatingBg);
        // The rotation runs continuously on the badge's background even while the badge is hidden.
        ViewAnimator.startAnimationById(this, hundredRotatingBg, R.anim.ani_healthchallenge_plane_rotation);
        hundredScoreLayout.setVisibility(View.GONE);

        View navSocial = findViewById(R.id.Imgv_Main2_NavtoSocial);
        // The social button is hidden for the Etehealth package, and otherwise when social
        // features are disabled.
        if (!ClingCommonUtil.isPackageEtehealth()) {
            if (!ClingCommonUtil.isSocialEnabled()) {
                navSocial.setVisibility(View.GONE);
            }
        } else {
            navSocial.setVisibility(View.GONE);
        }
        navSocial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onReady();
            }

        });

        ClingMainTimeLineBubbleContainer container =
                (ClingMainTimeLineBubbleContainer) findViewById(R.id.View_Main2_MyTimeLineBubbleContainer);
        container.setListener(new ClingMainTimeLineBubbleContainer.BubbleClickListener() {
            @Override
            public void onBubbleClick() {
                Bundle params = new Bundle();
                // The bubble click opens the timeline on page index 1.
                params.putInt("showpageindex", 1);
                startPage(NewTimeLineMainActivity.class, params);
            }
        });

        streamingProgressBar = (ProgressBar) findViewById(R.id.Progbar_Main2_StreamingData);
        streamingBgProgressBar = (ProgressBar) findViewById(R.id.Progbar_Main2_StreamingBG);
        streamingProgressBar.setVisibility(View.INVISIBLE);
        streamingBgProgressBar.setVisibility(View.INVISIBLE);
        healthPanelView = (ClingMain2HealthPanelView) findViewById(R.id.Rlay_Main2_HealthPanel);
        if (ClingCommonUtil.isSimpleMode()) {
            healthPanelView.setVisibility(View.GONE);
        }
        healthPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(MainVitalSignsActivity.class);
            }
        });
        medecineView = (ClingMain2MedecineView) findViewById(R.id.View_ClingMain2Medecine);
        int userid = AppState.getInstance().getUserId();
        // The card is shown when there is local pill history or at least one reminder; a null list
        // counts as no history.
        ArrayList<PillHistoryModel> history = MedecineHistoryDb.getInstance().getByUser(userid);
        boolean hasHistory = false;
        if (history != null) {
            if (history.size() > 0) {
                hasHistory = true;
            } else {
                hasHistory = false;
            }
        } else {
            hasHistory = false;
        }
        ArrayList<PillReminderModel> reminders = MedecineRemindDb.getInstance().getAllSortedByTime();
        updateMedecineReminder(hasHistory, reminders == null || reminders.size() <= 0 ? false : true);
        blurBackground = (TopCenterImageView) findViewById(R.id.Imgv_Main2_BgBlur);
        blurBackground.setImageAlpha(0);
        contentScrollView = (ClingScrollView) findViewById(R.id.Scrv_Main2_Content);
        contentScrollView.setOnScrollListener(new ClingScrollView.OnScrollListener() {
            @Override
            public void onScrolled(int y) {
                // The blur fades in over the first 100 pixels of scroll: y = 40 gives alpha 102,
                // and any y of 100 or more gives 255.
                final int BG_FADE_DISTANCE = 100;
                final float BG_FADE_MIN = 1.0f;
                ClingCommonUtil.recordTouch();
                scrollY = y;
                float percentage = y / (BG_FADE_DISTANCE * 1.0f);
                if (percentage > BG_FADE_MIN) {
                    percentage = BG_FADE_MIN;
                }
                int alpha = (int) (percentage * 255);
                LogUtil.logInfo(TAG, "alpha is " + alpha);
                final int tempAlpha = alpha;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blurBackground.setImageAlpha(tempAlpha);
                    }
                });
            }
        });
        bgNormalImage = (ImageView) findViewById(R.id.Imgv_Main2_BgNormal);
        // Tiles and click handlers are set up after initViews, because setupTrailClick and
        // setupProfileClick return early when their views are null.
        setupHealthTiles();
        setupSportTrail();
        setHealthItemTypes();
        setupTrailClick();
        setupProfileClick();
        // The cached data/extend reply fills the trail tile at once; the network reply later
        // overwrites it.
        updateHealthSummary(loadExtendCache());
        scheduleGroupAlarms();
        // A signed-out user with an id but no height is sent to profile setup and this activity is
        // finished.
        if (!ClingSharedPreferenceUtil.getInstance().hasUserToken() && user != null && user.userId > 0 && user.height <= 0.0f) {
            startPage(UserProfileViewPagerActivity.class);
            finishActivity();
        }

        boolean userProfileSync = GeoUtil.isProfileSynced();
        // With a synced profile, the Etehealth package or no requester, startup checks run at
        // once; otherwise the banner request goes out, and its reply or failure leads to
        // runStartupChecks.
        if ((userProfileSync || ClingCommonUtil.isPackageEtehealth()) || networkRequester == null) {
            runStartupChecks();
        } else {
            networkRequester.getAd(0, networkCallback);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The single item has id 0, which onContextItemSelected handles.
        menu.add(0, 0, 0, getString(R.string.TEXT_SOCIAL_POST_SUBMIT));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onDestroy() {
        // Clearing loggedIn lets the next onResume refresh the health panel once more.
        AppState.getInstance().loggedIn = false;
        // Cancelling the timer keeps its onFinish from running startup checks after the activity
        // is gone.
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
            adCountDownTimer = null;
        }
        StopBleService();
        stopLocationService();
        stopSystemBroadcastService();
        unregisterBleReceiver();
        super.onDestroy();
    }

    public void stopHrm() {
        DeviceManager.getInstance().deInit();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ClingMainTimeLineBubbleContainer container =
                (ClingMainTimeLineBubbleContainer) findViewById(R.id.View_Main2_MyTimeLineBubbleContainer);
        // A fling that starts inside the bubble container returns false and skips the base class
        // handling.
        if (isPointInView((int) e1.getX(), (int) e1.getY(), container)) {
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation before quitting instead of leaving the home screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (communicatorService != null) {
            UserProfile2 u = AppState.getInstance().getCachedUserInfo();
            // The stop condition mirrors the start condition in onCommServiceReady: streaming
            // stops when the config enables it, or in GPS mode while the thread is still running.
            if ((u.appConfig != null && u.appConfig.streamingEnabled != 0)
                    || ((GeoUtil.isGpsTrackingActive() || GeoUtil.isGpsStreamingActive()) && !communicatorService.isStreamingThreadStoped())) {
                LogUtil.logInfo(TAG, "onpause stopStreamingMode() is in");
                communicatorService.stopStreamingMode_V2();
            }
        }
        if (null != bleUpdateReceiver) {
            try {
                // Unregistering a receiver that isn't registered throws IllegalArgumentException,
                // so the call is wrapped and the error only logged.
                unregisterReceiver(bleUpdateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
        // The bar is reset after pausing, so no stale progress shows when the screen comes back.
        resetStreamingProgress();
    }

    @Override
    protected void onResume() {
        LogUtil.logInfo(TAG, "onResume() entered");
        super.onResume();
        try {
            // loggedIn allows a single panel refresh until onDestroy clears it.
            if (!AppState.getInstance().loggedIn) {
                DaySummary ranking = ClingCommonUtil.getDaySummary(TimeUtils.getDayBeginNow());
                refreshHealthPanel(ranking);
                AppState.getInstance().loggedIn = true;
            }

            // Without a blur cache a new bitmap is built in the background; otherwise the cached
            // blur index is loaded directly.
            blurLevel = ClingSharedPreferenceUtil.getInstance().getBackgroundIndex();
            if (!BgImageList.hasBlurCache()) {
                new BlurLoadTask().execute();
            } else {
                updateBackgroundImage(BlurBitmapSource.getBlurIndex(this));
            }

            // Falls back to the service kept in AppState when this activity hasn't bound one yet.
            if (communicatorService == null) {
                LogUtil.logInfo(TAG, "communicatorService == null");
                communicatorService = AppState.getInstance().communicatorService;
            }

            if (communicatorService == null) {
                LogUtil.logInfo(TAG, "after communicatorService == null");

            } else {
                LogUtil.logInfo(TAG, "after communicatorService != null");
            }

            startLocationService();

            updatePersonInfoViews();
            updateDateText("", false, 0);
            // Registered here and unregistered in onPause, so the registrations stay paired.
            registerReceiver(bleUpdateReceiver, makeBleCommunicatorInterFilter());
            updateStreamingProgress(true, "From OnResume");
            healthPanelView.refreshUnits();
            setupHealthTiles();
            setupSportTrail();
            layoutHealthItems();
            // Daily stats and weight pages are requested again on each resume; the weight call
            // passes 1, 30 and "desc".
            if (networkRequester != null) {
                networkRequester.requestDailyStats(networkCallback);
                networkRequester.getDailyWeight(1, 30, "desc", networkCallback);
            }
            if (!ClingCommonUtil.isPackageEtehealth()) {
                requestPillList();
            }
        } catch (Exception e) {
            // Any failure in the resume steps is logged, and the steps after it are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        setCheckIconVisible(false, true);
        // A pull-down switches to the next background only when dynamic backgrounds are on, the
        // content is at the top, the drag goes down more than the scaled distance of 400 and no
        // blur is running.
        if (((AppState.getInstance().getCachedUserInfo().appConfig.dynamicBg != 0) && (scrollY <= 0) && (e2.getAxisValue(MotionEvent.AXIS_Y) - e1.getAxisValue(MotionEvent.AXIS_Y) > GeoUtil.scaleDistance(400.0F))) && !blurInProgress) {
            blurLevel++;
            new BlurLoadTask().execute();
        }
        // Returns false, so the scroll is not consumed here.
        return false;
    }

    @Override
    protected void setActivityContentLayout() {
        // MainActivity will manage the layout individually
    }

    /**
     * Gives "MainActivity_EXTEND_DATA", shared by the save in networkCallback and by
     * loadExtendCache.
     */
    private String getExtendCacheKey() {
        return TAG + "_EXTEND_DATA";
    }

    /**
     * updateHealthSummary ignores a null map, so a missing cache leaves the trail tile as it was.
     */
    private Map<String, Object> loadExtendCache() {
        String cacheKey = getExtendCacheKey();
        return loadCachedResponse(cacheKey, -1);
    }

    /**
     * The types match the item ids used by healthItemOrder and chooseHealthItem: 0 heart rate, 1
     * skin temperature, 2 sleep, 3 steps, 4 calories.
     */
    private void setHealthItemTypes() {
        ClingMain2HealthItemView heart = (ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_heartrate);
        heart.setType(0);

        ClingMain2HealthItemView skin = (ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_skintemp);
        skin.setType(1);

        ClingMain2HealthItemView sleep = (ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_sleep);
        sleep.setType(2);

        ClingMain2HealthItemView step = (ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_step);
        step.setType(3);

        ClingMain2HealthItemView cal = (ClingMain2HealthItemView) findViewById(R.id.TableItem_Cling_Health_Item_calories);
        cal.setType(4);
    }

    /* Refreshes the health items on a worker thread */
    private void startDataRefresh() {
        // The lock only orders the start of each thread; the database work itself runs unlocked in
        // refreshTimeline, and the waiting dialog is dismissed right after the thread starts.
        synchronized (MainActivity.this) {
            showDefaultWaitingDialog();
            new Thread(refreshRunnable).start();
            dismissWaitingDialog();
        }
    }

    /** Called on background thread */
    private void refreshTimeline() {
        // Minute data is read from 43200 s before today's start to 86400 s after it: for a day
        // starting at T, the range is T - 43200 to T + 86400.
        long range = 43200;
        long start_time = TimeUtils.getDayBegin();
        long end_time = start_time + 86400;
        ArrayList<MinuteData> minuteData = ClingCommonUtil.getMinuteDataRange(start_time - range, end_time);
        DaySummary summary = ClingCommonUtil.getDaySummary(start_time);
        updateHealthItems(minuteData, summary);
    }

    private void setupTrailClick() {
        if (trailInfoView == null) return;
        // A tap on the trail tile opens the trail record list.
        trailInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(MyTrailRecordListV3Activity.class);
            }
        });
    }

    private void setupProfileClick() {
        if (profileInfoView == null) return;
        profileInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                int userid = AppState.getInstance().getUserId();
                params.putInt("userid", userid);
                startPage(SocialMyProfileActivity.class);
            }
        });
    }

    /**
     * Rebinds the profile tile from the cached profile; it is called on resume, on network connect
     * and after a challenge level change.
     */
    private void updatePersonInfoViews() {
        if (profileInfoView != null) {
            UserProfile2 profile = AppState.getInstance().getCachedUserInfo();
            profileInfoView.bindData(0, profile, null);
        }
    }

    /**
     * Skipped without a requester, without a push agent or after a profile edit in this session.
     * The first registration id seen is cached, and the id is uploaded through networkCallback.
     */
    private void uploadDeviceToken() {
        if (networkRequester == null) return;
        if (pushAgent == null) return;
        if (profileEdited) return;
        String registrationId = pushAgent.getRegistrationId();
        LogUtil.logInfo(TAG, "UmengRegister device_token: %s", registrationId);
        String cachedToken = ClingSharedPreferenceUtil.getInstance().getDeviceToken();
        if (registrationId != null) {
            if (cachedToken == null) {
                ClingSharedPreferenceUtil.getInstance().setDeviceToken(registrationId);
            } else {
                registrationId.compareTo(cachedToken);
            }
        }
        LogUtil.logInfo(TAG, "Uploading devtoken: %s", registrationId);
        networkRequester.uploadPushToken(registrationId, networkCallback);
    }

    private void setupSportTrail() {
        ClingMain2SportTrailView sportTrail = (ClingMain2SportTrailView) findViewById(R.id.TableItem_Cling_Health_Tile_ConnectState);
        // The tile appears when there are GPS records, sport data or VOC data, and its tap opens
        // today's statistics with sportType 13.
        if (GeoUtil.hasGpsRecords() || ClingCommonUtil.hasSportData() || ClingCommonUtil.hasVocData()) {
            sportTrail.setVisibility(View.VISIBLE);
            sportTrail.showPersonalInfoTile();
            sportTrail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putInt("sportType", 13);
                    params.putLong("daytime", TimeUtils.getNowSeconds());
                    startPage(SportsStatisticsActivity.class, params);
                }
            });
        } else {
            sportTrail.setVisibility(View.GONE);
        }
    }

    /**
     * With no service the icon is left as it is; with one, it shows connected only when a user
     * token exists and BLE is connected.
     */
    private void updateBleIcon() {
        ImageView connectIcon = (ImageView) findViewById(R.id.imgv_Main2_ClingTrink_connectState);

        if (communicatorService != null) {
            if (!ClingSharedPreferenceUtil.getInstance().hasUserToken() || !communicatorService.isBleConnected()) {
                connectIcon.setImageResource(R.drawable.device_no_connected_icon_01_2x);
            } else {
                connectIcon.setImageResource(R.drawable.device_connected_icon_01_2x);
            }
        }
    }

    /**
     * The nested "data" map becomes a RankingEntry that updateRankingPanel uses only when there
     * are no local trail totals.
     */
    private void updateHealthSummary(Map<String, Object> params) {
        if (params != null) {
            Map<String, Object> data = (Map<String, Object>) params.get("data");
            RankingEntry rank = new RankingEntry(data);
            updateRankingPanel(rank);
        }
    }

    /**
     * A successful user-type fetch moves on to the workout fetch; an error status is only logged
     * and ends the chain.
     */
    private void fetchGomoreUserType(final boolean isAnonymous) {
        StaminaManager.fetchUserType("run", isAnonymous, new ResultListener() {
            @Override
            public void onResult(ArrayList<Object> arrayList, int sourceFrom) {
                LogUtil.logInfo(TAG, "getGomoreUserType is success");
                fetchGomoreWorkout();
            }

            @Override
            public void onStatus(int status) {
                LogUtil.logInfo(TAG, "getGomoreUserType error is\uff1a " + status);
            }
        });
    }

    /**
     * Hidden when there is neither history nor a reminder. Otherwise it binds the first reminder,
     * in time order, that is due today and not more than a minute past. Example: weekday index 3
     * tests bit 1 << 2 = 4, and a reminder at 08:30 sits 30600 s after day start and stays
     * eligible until 08:31:00.
     */
    private void updateMedecineReminder(final boolean hasHistory, final boolean hasReminders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasHistory && !hasReminders) {
                    medecineView.setVisibility(View.GONE);
                } else {
                    medecineView.setVisibility(View.VISIBLE);
                    ArrayList<PillReminderModel> reminderModels = MedecineRemindDb.getInstance().getAllSortedByTime();
                    if (reminderModels == null || reminderModels.size() == 0) {
                        medecineView.setRemindOrNoRemind(false);
                        return;
                    }
                    PillReminderModel remindItem = null;
                    long beginTime = TimeUtils.getDayBegin();
                    long nowTime = TimeUtils.getNowSeconds();
                    int weekday = TimeUtils.getWeekdayIndex(nowTime);
                    for (PillReminderModel model : reminderModels) {
                        boolean boolExecute = ((1 << (weekday - 1)) & model.getWeekday()) > 0;
                        long remindTimeResult = beginTime + 3600 * model.getHour() + 60 * model.getMinute();
                        if (boolExecute && (remindTimeResult + 60 > nowTime)) {
                            remindItem = model;
                            break;
                        }
                    }
                    if (remindItem != null) {
                        medecineView.setRemindOrNoRemind(true);
                        medecineView.bindPrim(remindItem);
                    } else {
                        medecineView.setRemindOrNoRemind(false);
                    }
                }
            }
        });
    }

    /**
     * Sets the plain background for blurLevel, loads the blurred bitmap for blurIndex, stores it
     * in ImageCacheManager and clears blurInProgress. An OutOfMemoryError keeps the old images.
     */
    private void updateBackgroundImage(final int blurIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int backgroundRes = BgImageList.getBackgroundRes(blurLevel);
                    bgNormalImage.setImageResource(backgroundRes);
                    Bitmap bitmap = BgImageList.loadBlurBitmap(MainActivity.this, blurIndex);
                    ImageCacheManager.getInstance().blurBitmap = bitmap;
                    if (bitmap != null) {
                        blurBackground.setVisibility(View.VISIBLE);
                        blurBackground.setImageBitmap(bitmap);
                    }
                    blurInProgress = false;
                } catch (OutOfMemoryError e) {
                    // keep the current background when the bitmap cannot be loaded
                }
            }
        });
    }

    private void chooseHealthItem(int item) {
        // Without a user token, items are not hidden.
        boolean valid = false;
        // Items 0 and 1 need their tile settings, items 2 to 4 need a saved health order, and
        // items 6 and 9 need their own flags with no token bypass; other ids are dropped. An id is
        // appended without checking for duplicates.
        switch (item) {
            case 0:
                valid = ClingCommonUtil.isHeartRateTileEnabled() ||
                        !ClingSharedPreferenceUtil.getInstance().hasUserToken();
                break;
            case 1:
                valid = ClingCommonUtil.isSkinTempTileEnabled() ||
                        !ClingSharedPreferenceUtil.getInstance().hasUserToken();
                break;
            case 2:
            case 3:
            case 4:
                valid = ClingCommonUtil.hasSavedHealthOrder() ||
                        !ClingSharedPreferenceUtil.getInstance().hasUserToken();
                break;
            case 6:
                valid = ClingCommonUtil.isTileType6Enabled();
                break;
            case 9:
                valid = ClingCommonUtil.isTileType9Enabled();
                break;
        }
        if (valid) {
            healthItemOrder.add(item);
        }
    }

    /**
     * Opens the banner link with ACTION_VIEW; an unparsable link or one that no app can open is
     * logged and ignored.
     */
    private void openAdLink(String linkurl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(linkurl);
            Logger.info(TAG, "AD shop uri = " + uri);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onReallyResume() {

    }

    /**
     * Claims blurInProgress, saves a blurred bitmap for the current blurLevel in the background,
     * then hands the display step to updateBackgroundImage on the UI thread.
     */
    public class BlurLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!blurInProgress) {
                blurInProgress = true;
                BgImageList.saveBlurBitmap(MainActivity.this, blurLevel);
                updateBackgroundImage(BlurBitmapSource.getBlurIndex(MainActivity.this));
            }
            return null;
        }

    }

    /**
     * Lists the actions that bleUpdateReceiver handles; a new branch in the receiver also needs
     * its action added here, or it is never delivered.
     */
    public static IntentFilter makeBleCommunicatorInterFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS");
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE");
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED");
        intentFilter.addAction("com.tortavia.cling.menu.NewHealthChallengeActivity.ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE");
        intentFilter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL");
        intentFilter.addAction("com.tortavia.cling.menu.device.DeviceConnectViewPagerV2Activity");
        intentFilter.addAction("com.tortavia.clingsdk.util.ClingConst.CLING_ACTION_DEVICE_UNBIND");
        return intentFilter;
    }

    /**
     * In simple mode only the device status block is shown, with a message button, and the method
     * returns before the other tile listeners are set. Otherwise the score area, control panel and
     * item table are shown; for the Etehealth package the workout tile replaces the medicine and
     * message tiles, the trail icon grows to 40 dp and the panel's weight sum is set to 4.
     */
    private void setupHealthTiles() {
        View health_item_table = findViewById(R.id.Tlay_Main2_HealthItem);
        // The empty listener catches taps on the item table so they don't reach the views behind
        // it.
        health_item_table.setOnClickListener(new View.OnClickListener() {
            // swallow clicks on the health item table
            @Override
            public void onClick(View v) {
            }
        });
        RelativeLayout RLay_ClingTrink = (RelativeLayout) findViewById(R.id.Layout_Main2_ClingTrink);
        LinearLayout LLay_User_Controll_Panel = (LinearLayout) findViewById(R.id.LLay_Main2_User_Controll_Panel);
        View health_report_new = findViewById(R.id.Layout_Main2_ReportNew);
        View medecine_new = findViewById(R.id.Layout_Main2_MedecineNew);
        View trail_new = findViewById(R.id.Layout_Main2_TrailNew);
        View weight_new = findViewById(R.id.Layout_Main2_WeightNew);
        View message_new = findViewById(R.id.Layout_Main2_MessageNew);
        View workout_new = findViewById(R.id.Layout_Main2_WorkoutNew);
        ImageView TrailNewIcon = (ImageView) findViewById(R.id.Imgv_Main2_TrailNewIcon);
        RelativeLayout HealthScoreRLay = (RelativeLayout) findViewById(R.id.Rlay_Main2_HealthLevel);
        if (ClingCommonUtil.isSimpleMode()) {
            HealthScoreRLay.setVisibility(View.GONE);
            LLay_User_Controll_Panel.setVisibility(View.GONE);
            health_item_table.setVisibility(View.GONE);
            RLay_ClingTrink.setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.Layout_Main2_ClingTrink_Message)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPage(MessageCenterActivity.class);
                }
            });
            updateTrinkTitle();
            updateBleIcon();
            updateBleStatusText();
            updateLocationText();
            return;
        } else {
            HealthScoreRLay.setVisibility(View.VISIBLE);
            if (ClingCommonUtil.isPackageEtehealth()) {
                workout_new.setVisibility(View.VISIBLE);
                medecine_new.setVisibility(View.GONE);
                message_new.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = TrailNewIcon.getLayoutParams();
                params.width = ClingCommonUtil.dpToPx(40.0F);
                params.height = ClingCommonUtil.dpToPx(40.0F);
                TrailNewIcon.setLayoutParams(params);
                LLay_User_Controll_Panel.setWeightSum(4.0F);
            }
            LLay_User_Controll_Panel.setVisibility(View.VISIBLE);
            health_item_table.setVisibility(View.VISIBLE);
            RLay_ClingTrink.setVisibility(View.GONE);
        }

        health_report_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> classto = null;
                classto = DailyHealthMainActivity.class;
                startPage(classto);
            }
        });

        workout_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(MyTrailRecordListV3Activity.class);
            }
        });

        medecine_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> classto = null;
                classto = MedecineRemindMainActivity.class;
                startPage(classto);
            }
        });

        trail_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(MyTrailStartV2Activity.class);
            }
        });

        weight_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> classto = null;
                classto = WeightRecManualNewActivity.class;
                startPage(classto);
            }
        });

        message_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message tile opens an external web page in the browser.
                Uri uri = Uri.parse("http://shop.example/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        TextView healthItemText = (TextView) findViewById(R.id.Txtv_Main2_HealthItemsTitle);
        healthItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> classto = null;
                // The items title opens the challenge page except for the Etehealth package, where
                // taps do nothing.
                if (!ClingCommonUtil.isPackageEtehealth()) {
                    classto = NewHealthChallengeV2Activity.class;
                    startPage(classto);
                }

            }
        });
    }

    private void initViews() {
        // Only the container comes from the layout; both info views are built with null attributes
        // and get their size from layoutHealthItems.
        healthTileLayout = (RelativeLayout) findViewById(R.id.Rlay_TableItem_Cling_Health_Tile_all);

        trailInfoView = new ClingMain2PersonInfoV2View(this, null);
        profileInfoView = new ClingMain2PersonInfoV2View(this, null);
    }

    /**
     * Rebuilds the item order, empties the tile container and hides the five item views, then
     * shows each listed item that its index bit and tile setting allow. Item views keep their
     * layout positions, so the order only affects visibility. The trail tile goes at the top,
     * except in simple mode or for the Etehealth package, and the profile tile goes 140 dp below
     * it, or at the top when there is no trail tile.
     */
    private void layoutHealthItems() {

        View HeartRate = findViewById(R.id.TableItem_Cling_Health_Item_heartrate);
        View Skintemp = findViewById(R.id.TableItem_Cling_Health_Item_skintemp);
        View Sleep = findViewById(R.id.TableItem_Cling_Health_Item_sleep);
        View Step = findViewById(R.id.TableItem_Cling_Health_Item_step);
        View Calories = findViewById(R.id.TableItem_Cling_Health_Item_calories);

        rebuildHealthItemOrder();


        RelativeLayout.LayoutParams params;

        int currentHeight = 0;

        // Each tile is 130 dp high with 10 dp of spacing, so the next tile is placed 140 dp
        // further down.
        int profileHeight = ClingCommonUtil.dpToPx(130.0f) + ClingCommonUtil.dpToPx(10.0f);

        healthTileLayout.removeAllViews();

        HeartRate.setVisibility(View.GONE);
        Skintemp.setVisibility(View.GONE);
        Sleep.setVisibility(View.GONE);
        Step.setVisibility(View.GONE);
        Calories.setVisibility(View.GONE);
        for (int i = 0; i < healthItemOrder.size(); ++i) {
            int item = healthItemOrder.get(i);
            long health_idx_bits = HealthScoreCalculator.getHealthIndexBits();
            switch (item) {
                case 0:
                    if (HealthScoreCalculator.isHeartRateEnabled(health_idx_bits)
                            && (ClingCommonUtil.isHeartRateTileEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())) {
                        HeartRate.setVisibility(View.VISIBLE);
                    } else {
                        HeartRate.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (HealthScoreCalculator.isSkinTempEnabled(health_idx_bits)
                            && (ClingCommonUtil.isSkinTempTileEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())) {
                        Skintemp.setVisibility(View.VISIBLE);
                    } else {
                        Skintemp.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (HealthScoreCalculator.isSleepEnabled(health_idx_bits)) {
                        Sleep.setVisibility(View.VISIBLE);
                    } else {
                        Sleep.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (HealthScoreCalculator.isStepEnabled(health_idx_bits)) {
                        Step.setVisibility(View.VISIBLE);
                    } else {
                        Step.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (HealthScoreCalculator.isCaloriesEnabled(health_idx_bits)) {
                        Calories.setVisibility(View.VISIBLE);
                    } else {
                        Calories.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        // Trail tile
        if (trailInfoView != null) {
            if (!ClingCommonUtil.isSimpleMode() && !ClingCommonUtil.isPackageEtehealth()) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        ClingCommonUtil.dpToPx(130.0F));
                params.setMargins(0, currentHeight, 0, 0);
                trailInfoView.setLayoutParams(params);
                healthTileLayout.removeView(trailInfoView);
                healthTileLayout.addView(trailInfoView);
                currentHeight += profileHeight;
            }
        }

        // Profile tile
        if (profileInfoView != null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ClingCommonUtil.dpToPx(130.0F));
            params.setMargins(0, currentHeight, 0, 0);
            profileInfoView.setLayoutParams(params);
            healthTileLayout.removeView(profileInfoView);
            healthTileLayout.addView(profileInfoView);
        }
    }

    /**
     * Hides both bars, puts the BLE drawable back in place of the GPS one, and restores the date
     * and weekday lines on the UI thread.
     */
    private void resetStreamingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                streamingProgressBar.setVisibility(View.INVISIBLE);
                streamingBgProgressBar.setVisibility(View.INVISIBLE);
                streamingProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarbg));
                updateDateText("", false, 0);
            }
        });
    }

    /**
     * Reached from onCreate directly or at the end of the banner flow. It warns when location is
     * off, checks notification access only when GeoUtil requires it, and starts the app update
     * check unless isPackageEtehealth() is true.
     */
    private void runStartupChecks() {
        showUnsaveWarning();
        if (GeoUtil.isNotificationCheckRequired()) {
            checkNotificationEnabled();
        }
        if (!ClingCommonUtil.isPackageEtehealth()) {
            initApkDownloader();
        }
    }

}
