/*
 * Main phone screen with two bodies, sport data and my-info, swapped by the bottom tabs. The sport
 * body draws today's step, calorie and sleep bars against the goals, plus weekly, monthly or
 * yearly summaries built from locally stored trail records. The my-info body shows the profile,
 * server clockfaces and the flow that pushes one clockface into one of four device slots. Input
 * arrives three ways: BLE callbacks in commCallback, network replies in serviceCallback (chosen by
 * URL prefix), and broadcasts in dayTotalReceiver, registered in onResume and removed in onPause.
 * Trail uploads drain trailRecordsToUpload head first; trailUploadInFlight and trailRequestLock
 * hold back a second upload or list request while one is pending.
 */
package com.tortavia.cling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.baseview.CloudMainSportBaseView;
import com.tortavia.cling.baseview.CloudMainSportSpecView;
import com.tortavia.cling.baseview.RoundProgressBar;
import com.tortavia.cling.baseview.roundedimageview.RoundedImageView;
import com.tortavia.cling.map.MyTrailRecordListCloudActivity;
import com.tortavia.cling.map.MyTrailStartV2Activity;
import com.tortavia.cling.menu.device.ChooseBandDevMethodActivity;
import com.tortavia.cling.menu.device.UpgradeFMWareActivity;
import com.tortavia.cling.menu.healthanalysis.CloudDayWeekMonthYearActivity;
import com.tortavia.cling.menu.healthconsultant.NewHealthChallengeActivity;
import com.tortavia.cling.menu.setting.ClockfaceDownloadActivity;
import com.tortavia.cling.menu.setting.DeviceInfoTeraActivity;
import com.tortavia.cling.menu.setting.DeviceSettingViewPagerActivity;
import com.tortavia.cling.menu.setting.SettingAboutActivity;
import com.tortavia.cling.menu.setting.SettingMainActivity;
import com.tortavia.cling.menu.setting.SettingTargetActivity;
import com.tortavia.cling.model.ClockFaceModel;
import com.tortavia.cling.notification.ClingNotificationListenerService;
import com.tortavia.cling.social.userhome.SocialMyProfileActivity;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.WeatherIcons;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.wxapi.helper.WxApiHelper;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.listener.FileTransferListeners;
import com.tortavia.clingsdk.listener.GpsProcessListener;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * communicatorService, networkService, networkRequester, startPage, showToast, loadRecyclingImage,
 * saveCache and loadCache are inherited from ClingBleBaseActivity, as are the needNetworkService
 * and reconnectOnResume flags set in onCreate; they are not declared in this class.
 */
public class MainCloudHealthActivity extends ClingBleBaseActivity {

    private static final String TAG = "MainCloudHealthActivity";
    /**
     * Cache key under which the data map of the user/page/home reply is stored by saveCache and
     * read back by loadCache in setupListeners, so the home stats can be drawn before the network
     * answers.
     */
    public static final String TAG_HomePageInfo = MainCloudHealthActivity.class.getSimpleName() + "_HomePageInfo";
    private static final String TAG_WeatherInfo = MainCloudHealthActivity.class.getSimpleName() + "_WeatherInfo";
    /**
     * Start time of the trail whose GPS points were last sent by uploadPendingTrails. The
     * data/gps/set reply handler uses this value, not a field of the reply, as the key for storing
     * the returned GPS id and loading the record.
     */
    private long lastUploadStartTime;
    /**
     * The three goals are filled by updateHomePageStats from the goal map and reused by
     * dayTotalReceiver whenever it redraws the bars, so they stay 0 until home page data has been
     * drawn once.
     */
    private int stepGoal;
    private int calorieGoal;
    private int sleepGoal;
    /**
     * Age limit in seconds for the cached firmware info checked in onResume. With a firmwareUpdate
     * timestamp of 1000 and a current time of 1301, the difference 301 exceeds 300 and the latest
     * version is requested again; at 1300 it is not.
     */
    private final long refreshIntervalSec = 300L;
    /**
     * Written by bottomTabClickListener and passed to switchMainTab; values other than 0 and 1
     * change nothing there.
     */
    private int mainTabIndex = 0;//0 - sportdata, 1 - myinfo

    /**
     * Set just before the upgrade dialog is shown in refreshFirmwareState and never cleared in
     * this class, so the dialog appears at most once per activity instance even though firmware
     * state is refreshed many times.
     */
    private boolean firmwareDialogShown = false;
    /**
     * Updated only by commCallback's connect and disconnect events; refreshSyncStatus reads it to
     * choose the bind icon and whether the sync icon is visible.
     */
    private boolean deviceConnected = false;

    //服务端钟面相关
    private int clockfacePage = 1;
    /**
     * Total count reported by the file/getface reply. Paging stops once serverClockfaces holds at
     * least this many entries.
     */
    private int serverFaceCount = 0;
    /**
     * Server clockfaces accumulated across pages. A reply for page 1 or lower clears it first,
     * later pages append, and the list is re-sorted by ClockFaceModel's natural order after each
     * page.
     */
    private ArrayList<ClockFaceModel> serverClockfaces = new ArrayList<>();
    /**
     * The four clockfaceIndex fields hold the faceId currently in each device slot 0 to 3, copied
     * from the device info context; showClockfaceImage matches them against ClockFaceModel.faceId.
     */
    private int clockfaceIndex0 = -1;
    private int clockfaceIndex1 = -1;
    private int clockfaceIndex2 = -1;
    private int clockfaceIndex3 = -1;
    private int activeFaceId;

    /**
     * Six my-info images filled in setupListeners; entry i shows serverClockfaces entry i and
     * carries that model as its view tag.
     */
    private ArrayList<RecyclingImageView> clockfaceMainImages = new ArrayList<>();
    /**
     * Four slot previews in the change window; list index equals device slot index, which is how
     * the success callback and onDeviceInfoAvailable pair slot ids with views.
     */
    private ArrayList<RecyclingImageView> clockfaceChangeImages = new ArrayList<>();
    /**
     * Holds a faceId, not a list index, taken from the tapped image's tag; -1 means nothing
     * picked. updateClockfaceSlot looks it up again by faceId and stores it into the device info
     * slot on success.
     */
    private int selectedClockfaceIndex = -1;
    /**
     * Device slot 0 to 3 chosen in the change window, or -1 when none; confirmClockfaceChange
     * refuses to start while it is negative and cancelClockfaceChange resets it.
     */
    private int changeClockfaceSlot = -1;
    /**
     * Filled from ClockFaceModel.code of the matching face and left null when no face matched,
     * which makes updateClockfaceSlot return before any download.
     */
    private String clockfaceFileUrl = null;//钟面更换的时候，用来获取某个钟面文件的url
    /**
     * Kept in a field rather than a local so the retry callback can send exactly the same bytes a
     * second time.
     */
    private byte[] clockfaceFileData = null;
    /**
     * Reset to 0 before the first transfer and incremented on every retry callback; a resend
     * happens only while it is below 1.
     */
    private int clockfaceDownloadRetry = 0;
    private boolean clockfaceDownloading = false;

    /**
     * Copy of communicatorService taken in onCommServiceReady; canUpgradeFirmware reads device
     * info through this copy and reports no upgrade while it is null.
     */
    private ClingCommunicatorService commService = null;
    /**
     * Null until a file/updatecling reply copies AppState.firmwareUpdate.version; while null
     * canUpgradeFirmware returns false and no upgrade icon or dialog appears.
     */
    private String latestFirmwareVersion = null;

    /**
     * Bit mask of the expanded sport row: 0x1 other, 0x2 cycling, 0x4 swim, 0x8 run.
     * sportUnitClickListener leaves at most one bit set; highlightSportUnitTab and
     * updateSportSpecVisibility read it.
     */
    private int sportUnitMask = 0;
    private boolean needTrailRequest = true;
    private final int sportMaskOff = 0, sportMaskOn = 1;

    /**
     * Upload queue filled through the out list of TrailRecordDao.loadUnuploadedRecords. In each
     * entry item[0] is the GPS id, 0 while the points are not yet uploaded, and item[1] is the
     * trail start time used as the record key.
     */
    private ArrayList<long[]> trailRecordsToUpload = new ArrayList<>();
    /**
     * True while an upload for the head of trailRecordsToUpload is waiting for its response.
     */
    private volatile boolean trailUploadInFlight = false;

    /**
     * Page passed to requestTrailRange; the data/trail reply overwrites it with the request's
     * extra when one is present.
     */
    private int trailPageIndex = 1;
    private final int trailPageSize = 100;
    /**
     * Read and written only inside synchronized blocks on trailRequestMonitor. requestTrailRange
     * sets it before sending; the data/trail reply and its network failure clear it.
     */
    private Boolean trailRequestLock = false;
    private final Object trailRequestMonitor = new Object();
    private boolean noTrailRecords = false;
    /**
     * Local trail records that the week, month and year views filter by startTime; replaced
     * wholesale whenever loadUnuploadedRecords is called again.
     */
    private ArrayList<ActivityRecord> trailRecords = new ArrayList<>();
    /**
     * totalcount from the data/trail reply; records are parsed only when it is above 0.
     */
    private int trailRecordCount = 0;
    /**
     * 1 week, 2 month, 3 year. These values are what updateSportTimeTab and requestSportStats switch on.
     */
    private int sportTimeType = 1;//default as week
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so network
     * callbacks post here to run StartBleService and GeoUtil.refreshAll on it. Returning false
     * lets the message fall through to the Handler's own handleMessage.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0:
                    GeoUtil.refreshAll();
                    break;
                case 0x1://mMsgStartBleService
                    StartBleService();
                    break;
            }
            return false;
        }
    });

    /**
     * Non-null while the notification access dialog is showing; showNotificationPermissionDialog
     * creates a new one only when this is null, and both buttons dismiss it and set it back to
     * null.
     */
    AlertDialog notificationDialog = null;
    /**
     * Dismisses the prompt first, then opens the system screen where notification listener access
     * is granted.
     */
    View.OnClickListener notificationSettingsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (notificationDialog != null) {
                notificationDialog.dismiss();
                notificationDialog = null;
            }
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

        }
    };
    View.OnClickListener notificationDismissClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (notificationDialog != null) {
                notificationDialog.dismiss();
                notificationDialog = null;
            }
        }
    };


    /**
     * 中文版的bottom tab
     */
    private ConstraintLayout myInfoTabLayout;
    private RelativeLayout trailTabLayout;

    private ConstraintLayout sportDataTabLayout;

    private ImageView myInfoTabIcon;
    private ImageView sportDataTabIcon;

    private TextView myInfoTabText;
    private TextView sportDataTabText;

    private ScrollView sportDataScrollView;
    private ScrollView myInfoScrollView;

    /**
     * 中文版 mainview
     */

    private TextView syncTimeText;
    private ImageView firmwareStateIcon;
    private ImageView syncStateIcon;
    private TextView syncPercentText;
    private ImageView bindStateIcon;
    private RelativeLayout downloadMaskLayout;
    private LinearLayout changeClockfaceLayout;
    private RelativeLayout downloadWindowLayout;
    private TextView changeClockfaceCancelText;
    private TextView changeClockfaceOkText;
    private TextView changeClockfaceHintText;

    private RecyclingImageView changeClockfaceImage1;
    private RecyclingImageView changeClockfaceImage2;
    private RecyclingImageView changeClockfaceImage3;
    private RecyclingImageView changeClockfaceImage4;

    private ImageView changeClockfaceCheck1;
    private ImageView changeClockfaceCheck2;
    private ImageView changeClockfaceCheck3;
    private ImageView changeClockfaceCheck4;

    private ImageView clockfaceDownArrow;

    /**
     * Each of the three bar sections uses the same structure: the base bar spans the full width,
     * the bar shows the achieved share, the excess bar shows the part past the goal, and the value
     * layout and goal icon are re-anchored by updateCalorieBar, updatestepBar or updateSleepBar.
     */
    private ConstraintLayout calSectionLayout;
    private View calBaseBar;
    private View calBar;
    private View calExcessBar;
    private ConstraintLayout calValueLayout;
    private ConstraintLayout calGoalLayout;
    private TextView calValueText;
    private TextView calGoalText;
    private ImageView calGoalIcon;


    private ConstraintLayout stepSectionLayout;
    private View stepBaseBar;
    private View stepBar;
    private View stepExcessBar;
    private ConstraintLayout stepValueLayout;
    private ConstraintLayout stepGoalLayout;
    private TextView stepValueText;
    private TextView stepGoalText;
    private ImageView stepGoalIcon;

    private ConstraintLayout sleepSectionLayout;
    private View sleepBaseBar;
    private View sleepBar;
    private View sleepExcessBar;
    private ConstraintLayout sleepValueLayout;
    private ConstraintLayout sleepGoalLayout;
    private TextView sleepValueText;
    private TextView sleepGoalText;
    private ImageView sleepGoalIcon;

    private RelativeLayout todayMoreLayout;

    private TextView daysCountText;
    private TextView sportCountText;
    private TextView calTotalText;
    private TextView coinValueText;
    private ProgressBar clockfaceProgressBar;



    /**
     * heartRateText is written by setCoinsText, boValueText by setBpValue and bpValueText by
     * updateSleepText; the method names do not match the views they fill.
     */
    private TextView heartRateText;
    private TextView boValueText;
    private TextView bpValueText;


    private TextView weatherTempText;
    private ImageView weatherIcon;
    private TextView aqiText;

    /**
     * The four sport rows get their visibility from updateWeekSportFlags and their clickability
     * and arrow icon from setSportTabsClickable.
     */
    private RelativeLayout runUnitLayout;
    private RelativeLayout swimUnitLayout;
    private RelativeLayout cyclingUnitLayout;
    private RelativeLayout otherUnitLayout;

    private TextView yearTabText;
    private TextView monthTabText;
    private TextView weekTabText;


    private TextView runTitleText;
    private TextView swimTitleText;
    private TextView cyclingTitleText;
    private TextView otherTitleText;

    private ImageView runClickIcon;
    private ImageView swimClickIcon;
    private ImageView cyclingClickIcon;
    private ImageView otherClickIcon;

    /**
     * Holds one CloudMainSportSpecView at a time, replaced by showSportSpecView and shown only in
     * week mode with a non-zero sportUnitMask.
     */
    private RelativeLayout sportSpecContainer;

    /**
     * Holds one CloudMainSportBaseView, replaced by showSportBaseView; flings that begin inside it
     * are kept from the base class in onFling.
     */
    private RelativeLayout sportBaseContainer;

    private TextView sportTimeDetailText;
    private ImageView sportTimeNavIcon;

    /**
     * 我的界面
     */
    private RoundedImageView avatarImage;
    private TextView nicknameText;
    private ImageView genderIcon;
    private TextView signupTimeText;

    private TextView myInfoCoinsText;
    private RelativeLayout bindDeviceRow;
    private RelativeLayout deviceSettingRow;
    private RelativeLayout appSettingRow;
    private RelativeLayout aboutUsRow;
    private RelativeLayout userManualRow;

    /**
     * 表盘简略显示
     */
    private TextView updateClockfaceText;
    /**
     * Each of these images gets its ClockFaceModel as view tag when the file/getface reply fills
     * it; the click listener reads that tag to learn the faceId.
     */
    private RecyclingImageView clockface0Image;
    private RecyclingImageView clockface1Image;
    private RecyclingImageView clockface2Image;
    private RecyclingImageView clockface3Image;
    private RecyclingImageView clockface4Image;
    private RecyclingImageView clockface5Image;

    /**
     * Ring progress views shown over the tapped clockface; hideClockfaceProgressBars hides all six
     * before each new selection.
     */
    private RoundProgressBar clockfaceProgress0;
    private RoundProgressBar clockfaceProgress1;
    private RoundProgressBar clockfaceProgress2;
    private RoundProgressBar clockfaceProgress3;
    private RoundProgressBar clockfaceProgress4;
    private RoundProgressBar clockfaceProgress5;

    /**
     * Picks a server clockface from the six my-info images. It hides every ring first, then
     * refuses without a BLE connection or while ephemeris data is downloading, and otherwise shows
     * the ring on the tapped image and records that image's faceId. An image with no tag leaves
     * selectedClockfaceIndex unchanged.
     */
    private View.OnClickListener clockfaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideClockfaceProgressBars();
            // The connection check comes before the switch, so with no device the earlier
            // selection survives but every ring is already hidden.
            if (communicatorService == null || communicatorService.isBleConnected() == false) {
                showToast(R.string.Text_Device_No_Device_Connect);
                return;
            }
            if (communicatorService.isEphemerisDownloadingNow()) {
                showToast(R.string.Txtv_DeviceConnectMainPage_Gps_Ephermeris_Downloading);
                return;
            }
            switch (v.getId()) {
                case R.id.Imgv_MainCloudHealth_MyInfoBodyClockface0:
                    // The tag stays null until file/getface has loaded a model into this slot, so
                    // tapping an empty image selects nothing.
                    if (clockface0Image.getTag() != null) {
                        clockfaceProgress0.setVisibility(View.VISIBLE);
                        ClockFaceModel innerModel = (ClockFaceModel) clockface0Image.getTag();
                        selectedClockfaceIndex = innerModel.faceId;
                        LogUtil.debug(TAG, "ImgvServerClockface0 getTag is " + innerModel.toString());
                    }
                    break;
                case R.id.Imgv_MainCloudHealth_MyInfoBodyClockface1:
                    if (clockface1Image.getTag() != null) {
                        clockfaceProgress1.setVisibility(View.VISIBLE);
                        ClockFaceModel innerModel = (ClockFaceModel) clockface1Image.getTag();
                        selectedClockfaceIndex = innerModel.faceId;
                        LogUtil.debug(TAG, "ImgvServerClockface1 getTag is " + innerModel.toString());
                    }
                    break;
                case R.id.Imgv_MainCloudHealth_MyInfoBodyClockface2:
                    if (clockface2Image.getTag() != null) {
                        clockfaceProgress2.setVisibility(View.VISIBLE);
                        ClockFaceModel innerModel = (ClockFaceModel) clockface2Image.getTag();
                        selectedClockfaceIndex = innerModel.faceId;
                        LogUtil.debug(TAG, "ImgvServerClockface2 getTag is " + innerModel.toString());
                    }
                    break;
                case R.id.Imgv_MainCloudHealth_MyInfoBodyClockface3:
                    if (clockface3Image.getTag() != null) {
                        clockfaceProgress3.setVisibility(View.VISIBLE);
                        ClockFaceModel innerModel = (ClockFaceModel) clockface3Image.getTag();
                        selectedClockfaceIndex = innerModel.faceId;
                        LogUtil.debug(TAG, "ImgvServerClockface3 getTag is " + innerModel.toString());
                    }
                    break;
                case R.id.Imgv_MainCloudHealth_MyInfoBodyClockface4:
                    if (clockface4Image.getTag() != null) {
                        clockfaceProgress4.setVisibility(View.VISIBLE);
                        ClockFaceModel innerModel = (ClockFaceModel) clockface4Image.getTag();
                        selectedClockfaceIndex = innerModel.faceId;
                        LogUtil.debug(TAG, "ImgvServerClockface4 getTag is " + innerModel.toString());
                    }else {
                        LogUtil.debug(TAG, "ImgvServerClockface4 getTag is null");
                    }
                    break;
                case R.id.Imgv_MainCloudHealth_MyInfoBodyClockface5:
                    if (clockface5Image.getTag() != null) {
                        clockfaceProgress5.setVisibility(View.VISIBLE);
                        ClockFaceModel innerModel = (ClockFaceModel) clockface5Image.getTag();
                        selectedClockfaceIndex = innerModel.faceId;
                        LogUtil.debug(TAG, "ImgvServerClockface5 getTag is " + innerModel.toString());
                    }else {
                        LogUtil.debug(TAG, "ImgvServerClockface5 getTag is null");
                    }
                    break;
            }

        }
    };

    private View.OnClickListener clockfaceDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedClockfaceIndex < 0) {
                showToast(R.string.Text_Device_Clockface_Select_Download);
                return;
            }
            //弹出下载界面
            setDownloadMaskVisible(true);
        }
    };

    /**
     * Slot images set changeClockfaceSlot to 0 to 3 and show the matching check mark; OK starts
     * the transfer through confirmClockfaceChange and Cancel closes the window through
     * cancelClockfaceChange.
     */
    private View.OnClickListener changeClockfaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Txtv_MainCloudHealth_ChangeClockfaceCancel:

                    cancelClockfaceChange();

                    break;
                case R.id.Txtv_MainCloudHealth_ChangeClockfaceOk:

                    confirmClockfaceChange();

                    break;
                case R.id.Imgv_MainCloudHealth_ChangeClockface1:
                    changeClockfaceSlot = 0;
                    // All four marks are hidden before one is shown, so only the last tapped slot
                    // carries a mark.
                    hideClockfaceCheckMarks();
                    changeClockfaceCheck1.setVisibility(View.VISIBLE);
                    break;
                case R.id.Imgv_MainCloudHealth_ChangeClockface2:
                    changeClockfaceSlot = 1;
                    hideClockfaceCheckMarks();
                    changeClockfaceCheck2.setVisibility(View.VISIBLE);
                    break;
                case R.id.Imgv_MainCloudHealth_ChangeClockface3:
                    changeClockfaceSlot = 2;
                    hideClockfaceCheckMarks();
                    changeClockfaceCheck3.setVisibility(View.VISIBLE);
                    break;
                case R.id.Imgv_MainCloudHealth_ChangeClockface4:
                    changeClockfaceSlot = 3;
                    hideClockfaceCheckMarks();
                    changeClockfaceCheck4.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Opens the clockface download page only when a user token is stored; otherwise it shows the
     * no-device-bound message.
     */
    private View.OnClickListener clockfaceEntryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                startPage(ClockfaceDownloadActivity.class);
            } else {
                showToast(R.string.Text_Device_No_Device_Bound);
            }
        }
    };

    /**
     * Hiding the mask also resets the window to its selection state through
     * setClockfaceDownloadState(false), so clearing the slot is the only extra step here.
     */
    private void cancelClockfaceChange() {
        LogUtil.debug(TAG, "setChangeClockfaceCancel is in");
        setDownloadMaskVisible(false);

        changeClockfaceSlot = -1;
    }

    /**
     * Converts the transfer fraction to a percent for the progress bar; 0.456 becomes 45 because
     * the cast truncates 45.6. The update is posted through runOnUiThread so transfer callbacks
     * can call it from any thread.
     */
    private void setClockfaceDownloadProgress(final double inputdblProcess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clockfaceProgressBar.setProgress((int) (inputdblProcess * 100.0));
            }
        });
    }

    /**
     * Caps the value at 100 before showing it in boValueText; 103.5 shows as "100.0" and 97 shows
     * as "97.0".
     */
    private void setBpValue(float bpvalue) {
        float leftvalue = bpvalue > 100.0F ? 100.0F : bpvalue;
        boValueText.setText(String.valueOf(leftvalue));
    }

    /**
     * Downloads the file of the face whose faceId is clkindex on a worker thread, then hands the
     * bytes to communicatorService.updateClockFace for device slot slotIndex. The callback stores
     * the new faceId into the shared device info on success and redraws the four slot previews;
     * failure, disconnect or an unstarted transfer closes the window with a message.
     */
    private void updateClockfaceSlot(final int clkindex, final int slotIndex) {
        LogUtil.debug(TAG, "用 %d 更新 表盘 %d", Integer.valueOf(clkindex), Integer.valueOf(slotIndex));
        clockfaceFileUrl = null;
        // The loop does not stop at the first match, so if two server entries shared a faceId the
        // later one's code would be used.
        for (ClockFaceModel model : serverClockfaces) {
            if (model.faceId == clkindex) {
                clockfaceFileUrl = model.code;
            }
        }
        // No face matched the id, so nothing is downloaded.
        if (clockfaceFileUrl == null) {
            return;
        }
        LogUtil.debug(TAG, "strClockFaceFileUrl is " + clockfaceFileUrl);

        // Opening and reading the stream block, so the download runs on a new thread; UI work from
        // it goes through helpers that post to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDefaultWaitingDialog();

                    FileDownloader downloader = new FileDownloader();


                    InputStream inputStream = downloader.openStream(clockfaceFileUrl);
                    // A null stream ends the attempt after closing the waiting dialog, with no
                    // message.
                    if (inputStream == null) {
                        dismissWaitingDialog();
                        return;
                    }
                    // The finally closes the stream even when readBytes throws; the exception then
                    // reaches the outer catch, which closes the dialog and shows an error toast.
                    try {
                        clockfaceFileData = downloader.readBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    dismissWaitingDialog();
                    // An empty or missing body is treated as a network failure and nothing is sent
                    // to the device.
                    if (clockfaceFileData == null || clockfaceFileData.length <= 0) {
                        showToast(R.string.Text_network_failed);
                        return;
                    }
                    LogUtil.debug(TAG, "ClockFace file size: " + clockfaceFileData.length + ", index: " + slotIndex);

                    // Reset before the first send so that each new download gets its own single
                    // retry.
                    clockfaceDownloadRetry = 0;
                    LogUtil.enter(TAG);
                    // updateClockFace returns whether the transfer started; true shows the mask
                    // for progress, false hides it and shows the waiting network message.
                    if (communicatorService.updateClockFace(clockfaceFileData, clockfaceFileData.length, slotIndex, new FileTransferListeners.ClockfaceUpdateCallback() {

                        // Writes the selected faceId into the slot of the shared device info
                        // context, so later redraws and other screens see the new face without
                        // waiting for fresh device info.
                        @Override
                        public void onFileDownloadSucceeded() {
                            LogUtil.debug(TAG, "onFileDownloadSucceeded!");
                            dismissWaitingDialog();
                            showToast(R.string.TEXT_UpdateSettingSuccess);
                            setDownloadMaskVisible(false);

                            if (slotIndex == 0) {
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex0 = selectedClockfaceIndex;
                            } else if (slotIndex == 1) {
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex1 = selectedClockfaceIndex;
                            } else if (slotIndex == 2) {
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex2 = selectedClockfaceIndex;
                            } else if (slotIndex == 3) {
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex3 = selectedClockfaceIndex;
                            }
                            LogUtil.debug(TAG, "ClingData.getInstance().getDeviceInfo().clkfaceIndex 0:%d  1:%d  2:%d  3:%d",
                                    Integer.valueOf(AppState.getInstance().getDeviceInfoContext().clkfaceIndex0),
                                    Integer.valueOf(AppState.getInstance().getDeviceInfoContext().clkfaceIndex1),
                                    Integer.valueOf(AppState.getInstance().getDeviceInfoContext().clkfaceIndex2),
                                    Integer.valueOf(AppState.getInstance().getDeviceInfoContext().clkfaceIndex3));
                            // Slot previews are redrawn on the UI thread from the updated context;
                            // with no server list loaded there is nothing to match, so it returns.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (serverClockfaces == null || serverClockfaces.size() <= 0) {
                                        return;
                                    }
                                    showClockfaceImage(AppState.getInstance().getDeviceInfoContext().clkfaceIndex0, clockfaceChangeImages.get(0));
                                    showClockfaceImage(AppState.getInstance().getDeviceInfoContext().clkfaceIndex1, clockfaceChangeImages.get(1));
                                    showClockfaceImage(AppState.getInstance().getDeviceInfoContext().clkfaceIndex2, clockfaceChangeImages.get(2));
                                    showClockfaceImage(AppState.getInstance().getDeviceInfoContext().clkfaceIndex3, clockfaceChangeImages.get(3));
                                }
                            });
                        }

                        @Override
                        public void onFileDownloadFailed(int code, String message) {
                            LogUtil.debug(TAG, "onFileDownloadFailed: " + code);
                            dismissWaitingDialog();
                            showToast(R.string.TEXT_UpdateSettingFailed);
                            setDownloadMaskVisible(false);
                        }

                        // extra is cast to Double, a fraction that setClockfaceDownloadProgress
                        // turns into a percent.
                        @Override
                        public void onFileDownloadProgress(Object extra) {
                            LogUtil.debug(TAG, "file downloading: " + extra);
                            setClockfaceDownloadProgress(((Double) extra).doubleValue());
                        }

                        @Override
                        public void onFileDownloadBleDisconnected() {
                            LogUtil.debug(TAG, "onFileDownloadBleDisconnected()");
                            dismissWaitingDialog();
                            showToast(R.string.TEXT_UpdateSettingFailed);
                            setDownloadMaskVisible(false);
                        }

                        // Allows one resend of the same bytes. First retry: counter 0 passes the
                        // check, updateClockFace is called and the counter becomes 1. Second
                        // retry: 1 fails the check, updateClockFace is not called and the counter
                        // becomes 2, so the transfer ends with no further callback from here.
                        @Override
                        public void onFileDownloadRetry() {
                            //重传一次
                            if (clockfaceDownloadRetry < 1
                                    && communicatorService.updateClockFace(clockfaceFileData, clockfaceFileData.length, slotIndex, this)) {
                                setDownloadMaskVisible(true);
                                clockfaceDownloading = true;
                            }
                            clockfaceDownloadRetry++;
                        }

                    })) {
                        setDownloadMaskVisible(true);
                        clockfaceDownloading = true;
                    } else {
                        setDownloadMaskVisible(false);
                        clockfaceDownloading = false;
                        showToast(R.string.TEXT_WAITING_MESSAGE_NETWORK_TITLE);

                    }
                } catch (Exception e) {
                    // Catches any failure in download or transfer start, including IO errors from
                    // the stream, so the worker thread ends without crashing the app.
                    dismissWaitingDialog();
                    showErrorToast(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Lets onNetworkReady request today's minute data only on the first network connection of this
     * activity instance.
     */
    boolean firstNetworkConnect = true;
    /**
     * Registered with the communicator in onCommServiceReady. Only commit, connect, disconnect and
     * device info events change state here; the other events are ignored or only logged.
     */
    private ClingCommunicatorService.CommunicatorCallback commCallback = new ClingCommunicatorService.CommunicatorCallback() {

        @Override
        public void onStreamingMinuteData(MinuteData md) {
            long startTimestamp = System.currentTimeMillis();
            LogUtil.debug(TAG, "onStreamingMinuteData() " + startTimestamp);
        }

        @Override
        public void onStreamingProgressUpdate() {
            long startTimestamp = System.currentTimeMillis();
            LogUtil.debug(TAG, "onStreamingProgressUpdate() " + startTimestamp);
        }

        @Override
        public void onStreamingCommitted() {
            // The commit time is stored in milliseconds; refreshSyncStatus divides by 1000 before
            // formatting the relative time.
            long startTimestamp = System.currentTimeMillis();
            LogUtil.debug(TAG, "onStreamingCommitted() " + startTimestamp);
            ClingSharedPreferenceUtil.getInstance().setLastSyncTime(startTimestamp);
            refreshSyncStatus();
        }

        @Override
        public void onStreamingAbandoned() {
        }

        @Override
        public void onSyncResult(boolean finished, boolean success) {
        }

        @Override
        public void onUploadFinished(boolean bError, boolean timeOut) {

        }

        @Override
        public void onEphemerisUpdated() {

        }

        @Override
        public void onDeviceConnected() {
            LogUtil.debug(TAG, "onDeviceConnected()");
            // deviceConnected is updated before refreshSyncStatus posts its redraw, so the redraw
            // sees the new state.
            deviceConnected = true;
            refreshSyncStatus();
        }

        @Override
        public void onDeviceDisconnected() {
            LogUtil.debug(TAG, "onDeviceDisconnected()");
            deviceConnected = false;
            refreshSyncStatus();
        }

        // Refreshes the firmware state, since device info carries the software version, and copies
        // the four slot faceIds. Previews are drawn only when the server list is already loaded;
        // otherwise the file/getface reply draws them from AppState's device info when it arrives.
        @Override
        public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT ch) {
            LogUtil.debug(TAG, "onDeviceInfoAvailable() devinfo is " + ch.toString());
            refreshFirmwareState();
            clockfaceIndex0 = ch.clkfaceIndex0;
            clockfaceIndex1 = ch.clkfaceIndex1;
            clockfaceIndex2 = ch.clkfaceIndex2;
            clockfaceIndex3 = ch.clkfaceIndex3;
            LogUtil.debug(TAG, "onDeviceInfoAvailable arrClkfaceServer.size is " + serverClockfaces.size());
            if (serverClockfaces == null || serverClockfaces.size() <= 0) {
                return;
            }
            showClockfaceImage(clockfaceIndex0, clockfaceChangeImages.get(0));
            showClockfaceImage(clockfaceIndex1, clockfaceChangeImages.get(1));
            showClockfaceImage(clockfaceIndex2, clockfaceChangeImages.get(2));
            showClockfaceImage(clockfaceIndex3, clockfaceChangeImages.get(3));
        }

        @Override
        public void onInternetPresenceDesired() {
        }

        @Override
        public void onInternetNotNecessary() {
        }


        @Override
        public void onDeviceLowPower() {
        }

        @Override
        public void onDissectProgress(int prog) {
        }

        @Override
        public void onFirmwareProgress(double progress) {

        }

    };

    /**
     * Runs once the communicator service is bound. It keeps a private copy for firmware checks,
     * starts streaming mode when the cached user config asks for it, then wires callback, activity
     * context, network service, debug flag and GPS progress listener into the service.
     */
    @Override
    protected void onCommServiceReady() {

        LogUtil.debug(TAG, "MainCloudHealthActivity onBleServiceConnected is in");
        if (communicatorService != null) {
            commService = communicatorService;

            if (AppState.getInstance().getCachedUserInfo().deviceConfig.streamingMode != 0) {
                LogUtil.debug(TAG, "onBleServiceConnected startstreamingmode() is in");
                communicatorService.startStreamingMode_V2();
            }


            communicatorService.SetCommCallback(commCallback);
            communicatorService.setActivityContext(this);
            // Falls back to the network service held in AppState when this activity has none bound
            // yet.
            communicatorService.setNetworkService(networkService != null ? networkService : AppState.getInstance().networkService);

            // Debug output in the communicator follows the device feature flag from
            // ClingCommonUtil.
            ClingCommunicatorService.enableDbg(ClingCommonUtil.isDeviceFeatureEnabled());

            // GPS processing progress arrives as a fraction; setGpsProgress turns it into a
            // percent on the UI thread and reuses the sync icon to show it.
            communicatorService.setOnGetGPSProcessListener(new GpsProcessListener() {

                @Override
                public void onGpsProcess(float progress) {
                    LogUtil.debug(TAG, "MainCloudHealthActivity GPSprocess: " + progress);
                    MainCloudHealthActivity.this.setGpsProgress(progress);
                }
            });
        }

    }

    /**
     * Does nothing without a network service. On the first connection it requests today's minute
     * data, whose itemcount reply decides whether the BLE service gets started.
     */
    @Override
    protected void onNetworkReady() {
        LogUtil.debug(TAG, "onNetworkServiceConnected is in");
        if (networkService == null) {
            return;
        }
        if (firstNetworkConnect == true) {
            firstNetworkConnect = false;
            networkRequester.requestMinuteDataByDay(DateUtil.getCurrentSeconds(), serviceCallback);
        }
    }


    /**
     * Shared listener for every request this activity sends. Replies are told apart by URL prefix
     * under ClingNetWorkService.mServerBaseUrl and the first matching branch wins, so a prefix
     * that starts with another one must be tested before it.
     */
    private ResponseListener serviceCallback = new ResponseListener() {
        /**
         * Called when request get response but not json. We treat it as file
         * download op.
         *
         * @param request a description about this request
         * @param outFile a file object
         */
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object outFile) {
            // File replies carry no URL to match when request or its url is null, so they are
            // dropped; otherwise the downloaded file is handed to loadImage.
            if (request == null || request.url == null) {
                return;
            }
            LogUtil.debug(TAG, "onFileDownloadResponse(), url: %s", request.url);
            loadImage(request.url, outFile);
        }

        /**
         * Called when network times out or server can not be reached.
         *
         * @param request   a description about this request
         * @param errorCode an error code
         */
        @Override
        public void onNetworkFailed(UploadRequest request, Object errorCode) {
            // A failed itemcount or activityStats2 request still posts message 1, so the BLE
            // service starts whether or not these requests succeed, the same as on their reply
            // paths.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount") == true ||
                    request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") == true ||
                    request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2") == true
            ) {
                LogUtil.debug(TAG, "mMsgStartBleService onNetworkFailed");
                uiHandler.sendMessage(uiHandler.obtainMessage(0x1));
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling")) {
                LogUtil.debug(TAG, "file/updatecling onNetworkFailed");
                refreshFirmwareState();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                // Releasing the lock under the same monitor lets the next onResume or addtrail
                // reply request the trail list again.
                synchronized (trailRequestMonitor) {
                    trailRequestLock = false;
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token")) {
                // The head of the upload queue stays in place, so the next uploadPendingTrails
                // call resends the same record.
                trailUploadInFlight = false;
            }
        }

        /**
         * Called when request get response from server.
         *
         * @param request a description about this request
         * @param jsonStr a string which contains returning json.
         */
        @Override
        public void onResponse(UploadRequest request, String jsonStr) {

        }

        /**
         * Called when request post and receive response from server.
         *
         * @param request a description about this request
         * @param data    a hash map which contains returning json as objects represent.
         */
        @Override
        public boolean onResponse(final UploadRequest request, HashMap<String, Object> data) {

            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/live")) {

                if (data != null) {
                    LogUtil.debug(TAG, "onResponse weather/live map is " + data.toString());

                    Map<String, Object> innerdata = (Map<String, Object>) data.get("data");
                    if (innerdata != null) {
                        updateWeatherInfo(innerdata);
                    }
                }

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/page/home")) {

                // Home page data is cached first and then drawn with needToSave true, which also
                // writes the goals into preferences.
                if (data != null) {
                    LogUtil.debug(TAG, "onResponse user/page/home map is " + data.toString());

                    Map<String, Object> innerdata = (Map<String, Object>) data.get("data");
                    if (innerdata != null) {
                        saveCache(TAG_HomePageInfo, innerdata);
                        updateHomePageStats(innerdata, true);
                    }
                }

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "bubble/pullbubblebytime")) {

                // When the reply has a data map, the currently selected period tab is redrawn from
                // local trail records.
                if (data != null) {
                    LogUtil.debug(TAG, "onResponse bubble/pullbubblebytime map is " + data.toString());

                    if ((Map<String, Object>) data.get("data") != null) {
                        updateSportTimeTab(sportTimeType);
                    }
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "bubble/pullbubblebytype")) {

                if (data != null) {
                    LogUtil.debug(TAG, "onResponse bubble/pullbubblebytype map is " + data.toString());

                    Map<String, Object> innerdata = (Map<String, Object>) data.get("data");
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "bubble/pushbubbledata")) {

                if (data != null) {
                    LogUtil.debug(TAG, "onResponse bubble/pushbubbledata map is " + data.toString());

                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2") ||

                    request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2")) {

                // Both spellings of the path are accepted; the reply content is only logged and
                // the BLE service start is posted either way.
                if (data != null) {
                    LogUtil.debug(TAG, "onResponse data/activityStats2 map is " + data.toString());
                }

                LogUtil.debug(TAG, "mMsgStartBleService OnResponse data/activityStats2");
                uiHandler.sendMessage(uiHandler.obtainMessage(0x1));

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount?")) {

                // checkAndDownloadMinuteDataDefault receives this listener, so any follow-up
                // requests it sends are answered here too.
                if (data != null) {
                    LogUtil.debug(TAG, "onResponse data/activity/minute/itemcount map is " + data.toString());
                }

                long currentSeconds = DateUtil.getCurrentSeconds();
                // The BLE service is started from here only when
                // checkAndDownloadMinuteDataDefault returns true. A false result returns without
                // starting it.
                if (networkRequester.checkAndDownloadMinuteDataDefault(currentSeconds, data, this) == false) {
                    return true;
                }
                LogUtil.debug(TAG, "mMsgStartBleService checkAndDownloadMinuteDataDefault");
                uiHandler.sendMessage(uiHandler.obtainMessage(0x1));

            }else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "calcoin/balance?")) {

                if (data != null) {
                    LogUtil.debug(TAG, "onResponse calcoin/balance map is " + data.toString());
                }
                return true;
            }else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling")) {

                // The version is read from AppState.firmwareUpdate, not from this reply map; with
                // no firmwareUpdate present the old version stays.
                LogUtil.debug(TAG, "file/updatecling map is " + data.toString());
                if (AppState.getInstance().firmwareUpdate != null) {
                    latestFirmwareVersion = AppState.getInstance().firmwareUpdate.version;
                }

                refreshFirmwareState();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                LogUtil.debug(TAG,"Upload GPSInfo is responsed");
                trailUploadInFlight = false;
                LogUtil.debug(TAG, "data/gps/set map is " + data.toString());
                Map<String, Object> innerdata = (Map<String, Object>) data.get("data");
                if (innerdata != null) {
                    int mnGPSID = ClingCommonUtil.getIntValue(innerdata, "id");
                    ClingCommonUtil.getLongValue(innerdata, "starttime");
                    long lNowStartTime = lastUploadStartTime;
                    ClingCommonUtil.getLongValue(innerdata, "endtime");

                    if (mnGPSID > 0) {

                        ClingDatabase.getInstance().updateGpsId(mnGPSID, lNowStartTime);
                        TrailRecordDao.updateTrailGpsId(mnGPSID, lNowStartTime);

                        dbgToast("mnGPSID is " + mnGPSID);

                        // The record is loaded by start time and the id just written; if nothing
                        // is found, no trail upload is sent and trailUploadInFlight stays false.
                        ActivityRecord dbRes = TrailRecordDao.loadRecord(lNowStartTime, mnGPSID);
                        if (dbRes != null) {

                            LogUtil.debug(TAG, "position 02 " + dbRes.toString());
                            trailUploadInFlight = true;

                            // The average heart rate is computed from the GPS database over the
                            // record's own start to end time before sending.
                            dbRes.avgHr = GpsDataDatabase.getInstance().getAverageHeartRate(
                                    dbRes.startTime, dbRes.endTime);

                            networkRequester.uploadTrailData(dbRes, serviceCallback);
                        }
                        return true;

                    }
                    dbgToast("gpsid failed");
                }
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token")) {
                LogUtil.debug(TAG, "data/addtrail response map is " + data.toString());


                TrailRecordDao.deleteRecord(trailRecordsToUpload.get(0)[1]);
                trailRecordsToUpload.remove(0);
                trailUploadInFlight = false;
                if (!uploadPendingTrails()) {
                    long startTimestamp = TimeUtils.getYearStart(TimeUtils.nowSeconds());
                    long endTimestamp = TimeUtils.nowSeconds();
                    requestTrailRange(trailPageIndex, startTimestamp, endTimestamp);
                }
                return true;

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                // The reply is parsed later on the UI thread, but the lock is released right after
                // posting the Runnable, before parsing runs.
                synchronized (trailRequestMonitor) {
                    LogUtil.debug(TAG, "data/trail response map is " + data.toString());

                    final Map<String, Object> innerdata = ClingCommonUtil.getMapValue(data, "data");
                    if (innerdata != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // request.extra, when present, is the page index of this reply and
                                // is cast to Integer.
                                trailRecordCount = ClingCommonUtil.getIntValue(innerdata, "totalcount");
                                LogUtil.debug(TAG, "mnTrailRecordCount is " + trailRecordCount);
                                if (request != null && request.extra != null) {
                                    trailPageIndex = (Integer) request.extra;
                                }
                                if (trailRecordCount > 0) {
                                    ArrayList<Map<String, Object>> arrTrailData = ClingCommonUtil.getListFromMap(innerdata, "trail");
                                    if (arrTrailData != null && arrTrailData.size() > 0) {
                                        noTrailRecords = false;
                                        for (Map<String, Object> item : arrTrailData) {
                                            // Server records are saved locally, then the in-memory
                                            // list and the upload queue are both rebuilt from the
                                            // DAO, so they match the merged local data.
                                            TrailRecordDao.saveRecord(new ActivityRecord(item), false);
                                        }

                                        ArrayList<long[]> list = new ArrayList<long[]>();
                                        if (trailRecords != null && trailRecords.size() > 0) {
                                            trailRecords.clear();
                                        }
                                        trailRecords = TrailRecordDao.loadUnuploadedRecords(list);
                                        trailRecordsToUpload = list;

                                        updateSportTimeTab(sportTimeType);

                                        // In week mode the per-sport rows and the spec view, shown
                                        // for index 0, are refreshed as well.
                                        if (sportTimeType == 1) {
                                            updateWeekSportFlags();
                                            showSportSpecView(0);
                                        }
                                    } else {
                                        noTrailRecords = true;
                                    }
                                }
                            }
                        });
                    }
                    trailRequestLock = false;
                    return true;
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")) {
                LogUtil.debug(TAG, "onResponse file/getface map is" + data.toString());
                Map<String, Object> innerdata = (Map<String, Object>) data.get("data");
                if (innerdata != null) {
                    serverFaceCount = ClingCommonUtil.getIntValue(innerdata, "totalcount");
                    LogUtil.debug(TAG, "nServerTotalFaceCount is " + serverFaceCount);
                    Map<String, Object> myFaceMap = (Map<String, Object>) innerdata.get("myface");
                    activeFaceId = ClingCommonUtil.getIntValue(myFaceMap, "active_face");
                    LogUtil.debug(TAG, "nActiveFaceId is " + activeFaceId);
                    if (myFaceMap != null) {
                        ArrayList<Map<String, Object>> arrFaces = GeoUtil.getListFromMap(myFaceMap, "faces");
                        if (arrFaces != null && arrFaces.size() > 0) {
                            for (int ii = 0; ii < arrFaces.size(); ii++) {
                                Map<String, Object> item = arrFaces.get(ii);
                                new ClockFaceModel(item);
                            }
                        }
                    }
                    ArrayList<Map<String, Object>> arrFaces = GeoUtil.getListFromMap(innerdata, "datas");
                    if (arrFaces != null && arrFaces.size() > 0) {
                        // clockfacePage is reset to 1 in onResume, so each resume rebuilds the
                        // list instead of appending duplicates.
                        if (clockfacePage <= 1) {
                            serverClockfaces.clear();
                        }
                        for (int ii = 0; ii < arrFaces.size(); ii++) {
                            Map<String, Object> item = arrFaces.get(ii);
                            ClockFaceModel model = new ClockFaceModel(item);
                            serverClockfaces.add(model);
                        }

                        LogUtil.debug(TAG, "onResponse arrClkfaceServer.size is " + serverClockfaces.size());
                        // 还有下一页则继续请求
                        if (serverClockfaces.size() < serverFaceCount) {
                            // With requestClockfaceList asking for 50 per page and a total of 120:
                            // after page 1 the list holds 50 and page 2 is requested, after page 2
                            // it holds 100 and page 3 is requested, after page 3 it holds 120 and
                            // paging stops.
                            clockfacePage += 1;
                            requestClockfaceList();
                        }
                        // Sorting happens after every page, so the six my-info images show the
                        // first six in sorted order and may change as later pages arrive.
                        if (serverClockfaces.size() > 1) {
                            Collections.sort(serverClockfaces);
                        }

                        if (serverClockfaces != null && serverClockfaces.size() > 0) {
                            // The index is bounded by both lists, so at most six images are set
                            // and entry i goes to image i; models without a URL leave their image
                            // and tag as they were.
                            for (int ii = 0; ii < serverClockfaces.size() && ii < clockfaceMainImages.size(); ii++) {
                                ClockFaceModel model = serverClockfaces.get(ii);
                                if (model.url != null && model.url.length() > 0) {
                                    LogUtil.debug(TAG, "strUrl is " + model.url);
                                    clockfaceMainImages.get(ii).setTag(model);
                                    loadRecyclingImage(clockfaceMainImages.get(ii), model.url, serviceCallback);
                                }
                            }
                        }
                        // Slot ids come from AppState's device info context, since
                        // onDeviceInfoAvailable may have run before the list arrived and drawn
                        // nothing.
                        if (communicatorService != null && communicatorService.isBleConnected()) {
                            PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfoContext = AppState.getInstance().getDeviceInfoContext();
                            LogUtil.debug(TAG, "networkresponse deviceinfo is " + deviceInfoContext.toString());
                            clockfaceIndex0 = deviceInfoContext.clkfaceIndex0;
                            clockfaceIndex1 = deviceInfoContext.clkfaceIndex1;
                            clockfaceIndex2 = deviceInfoContext.clkfaceIndex2;
                            clockfaceIndex3 = deviceInfoContext.clkfaceIndex3;
                            if (serverClockfaces != null && serverClockfaces.size() > 0) {
                                showClockfaceImage(clockfaceIndex0, clockfaceChangeImages.get(0));
                                showClockfaceImage(clockfaceIndex1, clockfaceChangeImages.get(1));
                                showClockfaceImage(clockfaceIndex2, clockfaceChangeImages.get(2));
                                showClockfaceImage(clockfaceIndex3, clockfaceChangeImages.get(3));
                            }
                            return true;
                        }
                    }
                    return true;
                }
            }

            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;

        }

    };

    /**
     * Sends one trail list request with a page size of 100 unless another is pending. The check
     * and set of trailRequestLock happen under trailRequestMonitor, so two callers cannot both
     * send.
     */
    private void requestTrailRange(int pageIndex, long startTimestamp, long endTimestamp) {
        synchronized (trailRequestMonitor) {
            if (networkRequester != null && trailRequestLock == false) {
                trailRequestLock = true;

                LogUtil.debug(TAG, "request page: " + pageIndex);
                networkRequester.getTrailList(AppState.getInstance().getCurrentUserId(), pageIndex, startTimestamp, endTimestamp, 100, serviceCallback);
            }
        }
    }

    /**
     * Draws the first server face whose faceId equals clkindex into v and sets that model's
     * downloadState to 1. No match, or a match without a URL, leaves v unchanged.
     */
    private void showClockfaceImage(int clkindex, RecyclingImageView v) {
        LogUtil.debug(TAG, "match Curdevclkindex:%d", Integer.valueOf(clkindex));
        for (ClockFaceModel model : serverClockfaces) {
            if (model.faceId == clkindex) {
                model.downloadState = 1;
                if (model.url != null && model.url.length() > 0) {
                    LogUtil.debug(TAG, "strUrl is " + model.url);
                    loadRecyclingImage(v, model.url, serviceCallback);
                }
                break;
            }
        }
    }

    /**
     * Called once from onCreate: prompts for location when it is off, then checks notification
     * listener access only when GeoUtil says the check is needed.
     */
    private void checkGpsAndNotification() {
        showGpsOpenDialog();
        if (GeoUtil.needsNotificationCheck()) {
            checkNotificationEnabled();
        }
        ClingCommonUtil.isPackageEtehealth();
    }

    /**
     * Shown only on Android M or later with location turned off. The unsave-warning layout is
     * reused with only the OK button, title and text visible.
     */
    private void showGpsOpenDialog() {
        AndroidVersion.isAtLeastM();
        ClingCommonUtil.isLocationEnabled();
        if (AndroidVersion.isAtLeastM() && !ClingCommonUtil.isLocationEnabled()) {
            LogUtil.debug(TAG, "xxxxx");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_unsavewarning_pop, null);
            TextView saveText = (TextView) contentView.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
            TextView discardText = (TextView) contentView.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);
            ImageView iconImage = (ImageView) contentView.findViewById(R.id.Imgv_UnsaveWarningPop_Icon);
            View separatorView = contentView.findViewById(R.id.View_UnsaveWarningPop_HorizontalSeperate);
            TextView titleText = (TextView) contentView.findViewById(R.id.Txtv_UnsaveWarningPop_Title);
            TextView contentText = (TextView) contentView.findViewById(R.id.Txtv_UnsaveWarningPop_Content);
            separatorView.setVisibility(View.GONE);
            discardText.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            saveText.setText(R.string.TEXT_OK);
            titleText.setText(R.string.TEXT_MESSAGE);
            contentText.setText(R.string.permission_gpsopen);
            final Dialog dialog = builder.create();
            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog cannot be cancelled by back or outside touches, so only the OK button
            // closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The content view is set after show() because the AlertDialog builds its own layout
            // on first show, which would replace a view set earlier.
            dialog.show();
            dialog.getWindow().setContentView(contentView);
        }
    }

    /**
     * Prompts for notification access when missing; when already granted, it restarts the listener
     * component. Any exception is printed and the method returns false in every case.
     */
    public boolean checkNotificationEnabled() {
        try {
            boolean bRes = isNotificationListenerEnabled(this);

            LogUtil.debug(TAG, "zouqi IsNotificationListenerEnabled is " + bRes);
            if (bRes == false) {
                showNotificationPermissionDialog();
            } else {
                //启用记录所有的notification
                toggleNotificationListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks whether this app's package, taken from the passed context, is in the system list of
     * enabled notification listener packages.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Creates the prompt only when none is open, so repeated checks do not stack dialogs.
     */
    private void showNotificationPermissionDialog() {
        if (notificationDialog == null) {
            notificationDialog = showUnsaveWarningDialog(0, R.string.TEXT_HINT, R.string.TEXT_HINT_SNS_SUPPORT,
                    R.string.TEXT_OK, 0, null, notificationSettingsClick, notificationDismissClick);
        }
    }

    /**
     * Disabling then re-enabling the listener component makes the system unbind and bind it again;
     * DONT_KILL_APP keeps the app process alive during both changes.
     */
    private void toggleNotificationListener() {
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(new ComponentName(this, ClingNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, ClingNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enter(TAG);

        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Devices without BLE get a toast and closeAll on the app; the rest of onCreate still
            // runs in this method.
            showToast(R.string.ble_not_support);
            ClingApp.getInstance().closeAll();
        }
        // Launch time and map preferences are stored in AppState before any view work, so later
        // code can read them.
        AppState.getInstance().launchTime = TimeUtils.nowSeconds();
        ClingSharedPreferenceUtil preferences = ClingSharedPreferenceUtil.getInstance();
        AppState.getInstance().googleMapEnabled = preferences.isGoogleMapEnabled();
        AppState.getInstance().locationSourceEnabled = preferences.isLocationSourceEnabled();
        // The database is initialised before setupListeners, which reads trail records, the day
        // summary and the latest SpO2 value from it.
        ClingCommonUtil.initDatabase((Context) this);

        // Both flags are set before the BLE and network services are started from the base class,
        // so the base class sees them.
        needNetworkService = true;
        reconnectOnResume = true;
        startSystemBroadcastService();

        setContentView(R.layout.activity_main_cloudhealth);

        AppState.getInstance().getCachedUserInfo();

        // bindViews must run after setContentView so findViewById finds the views, and before
        // setupListeners, which uses every bound field.
        bindViews();

        setupListeners();

        checkGpsAndNotification();

        WxApiHelper.register(this);
    }

    @Override
    public void onDestroy() {
        // Cleared so the next instance's onResume applies the default user login again.
        AppState.getInstance().defaultUserLoaded = false;
        StopBleService();
        stopLocationService();
        stopSystemBroadcastService();

        unregisterBleReceiver();
        super.onDestroy();
    }

    /**
     * Flings that begin inside the sport base view are not passed to the base class, so scrolling
     * that view does not trigger the base activity's fling handling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (isPointInView((int) e1.getX(), (int) e1.getY(), sportBaseContainer)) {
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);

    }

    @Override
    protected void onPause() {
        if(communicatorService!=null){
            UserProfile2 userProfile2 = AppState.getInstance().getCachedUserInfo();

            if(userProfile2.deviceConfig!=null && userProfile2.deviceConfig.streamingMode!=0 ){
                LogUtil.debug(TAG,"onpause stopStreamingMode() is in");
            }
        }

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which happens if onResume failed before registerReceiver; the try keeps onPause going.
        BroadcastReceiver receiver = dayTotalReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Refreshes every section on each return to the screen. Home page, profile, sync status,
     * clockface list from page 1 and the firmware version are requested here; the trail list is
     * fetched only when there is nothing to upload, since the upload chain fetches it after
     * draining.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestHomePageInfo();
        refreshUserProfile();
        refreshSyncStatus();
        // Starting from page 1 makes the file/getface reply clear the old list before adding.
        clockfacePage = 1;
        requestClockfaceList();

        boolean bNeedtoUpload = uploadPendingTrails();
        LogUtil.debug(TAG, "bNeedtoUpload is " + bNeedtoUpload);
        if (!bNeedtoUpload) {
            long startTimestamp = TimeUtils.getYearStart(TimeUtils.nowSeconds());
            long endTimestamp = TimeUtils.nowSeconds();
            requestTrailRange(trailPageIndex, startTimestamp, endTimestamp);
        }
        if (AppState.getInstance().firmwareUpdate == null ||
                TimeUtils.nowSeconds() - AppState.getInstance().firmwareUpdate.timestamp > refreshIntervalSec) {
            requestLatestFirmwareVersion();
        }
        try {
            // The default user login is applied once per activity lifetime; onDestroy clears the
            // flag.
            if (!AppState.getInstance().defaultUserLoaded) {
                UserLoginDb.applyUserLogin(UserLoginDb.getDefaultUser());
                AppState.getInstance().defaultUserLoaded = true;
            }

            // The service from AppState is used when the base class has not bound one yet.
            if (communicatorService == null) {
                communicatorService = AppState.getInstance().communicatorService;
            }
            startLocationService();

            // Registered here and unregistered in onPause, so broadcasts reach this screen only
            // while it is resumed.
            registerReceiver(dayTotalReceiver, makeBleCommunicatorInterFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the latest firmware by the user's language index; the reply path is
     * file/updatecling in serviceCallback.
     */
    void requestLatestFirmwareVersion() {
        if (networkRequester != null) {
            int languageIndex = ClingSharedPreferenceUtil.getInstance().getLanguageIndex();
            LogUtil.debug(TAG, "MainMenuActivity requestLatestFirmwareVersion nLanguageIndex is " + languageIndex);
            networkRequester.getLatestVersionByLang(languageIndex, serviceCallback);
        }
    }

    /**
     * Starts the upload for the head of the queue. A head without a GPS id sends its GPS points
     * first, and the gps/set reply then sends the trail; a head with an id sends the trail
     * directly. It returns true whenever the queue was non-empty on entry, including while an
     * upload is pending, and false only for an empty queue, which callers use to fetch the trail
     * list instead.
     */
    private boolean uploadPendingTrails() {
        LogUtil.debug(TAG, "mArrTrailRecordNeedtoUpload.size() is " + trailRecordsToUpload.size());
        boolean bNeedtoUpload = false;
        if (trailRecordsToUpload.size() > 0) {
            // Only one upload is sent at a time; the reply handlers clear the flag and drive the
            // next one.
            if (trailUploadInFlight) {
                return true;
            }

            long[] item = trailRecordsToUpload.get(0);
            LogUtil.debug(TAG, "position 01 nGPSUploadIndex:%d, starttime:%d", Long.valueOf(item[0]), Long.valueOf(item[1]));
            if (item[0] == 0L) {
                //还没有gps id，先上传gps点
                long lStarttime = item[1];
                LogUtil.debug(TAG, "lStarttime is " + lStarttime);
                // GPS points are looked up by the trail's start time.
                ArrayList arrGpsDataUpload = GpsDataDatabase.getInstance().queryGpsInfoList(ClingDatabase.getInstance().getWritableDatabase(), lStarttime);

                LogUtil.debug(TAG, "arrGpsDataUpload.size() is " + arrGpsDataUpload.size());
                if (arrGpsDataUpload.size() > 0) {
                    lastUploadStartTime = lStarttime;
                    trailUploadInFlight = true;
                    // The end time sent is the timestamp of the last point in the returned list.
                    long lEndtime = ((TrackPoint) arrGpsDataUpload.get(arrGpsDataUpload.size() - 1)).timeStamp;
                    // getCurrentUserId is passed as the first argument of uploadGpsInfo.
                    int nUseractivitytype = AppState.getInstance().getCurrentUserId();
                    networkRequester.uploadGpsInfo(nUseractivitytype, lStarttime,
                            lEndtime, arrGpsDataUpload, serviceCallback);

                } else {
                    //异常数据，直接删除
                    TrailRecordDao.updateTrailGpsId(-1000, lStarttime);
                    // A record with no GPS points is marked with updateTrailGpsId and deleted, and the
                    // head is dropped. Then the next entry is tried recursively, so a run of empty
                    // records is cleared in one call.
                    TrailRecordDao.deleteRecord(lStarttime);
                    trailRecordsToUpload.remove(0);
                    uploadPendingTrails();
                }

            } else {
                // If the record cannot be loaded, nothing is sent and the flag stays false, but
                // the method still returns true, so callers do not fetch the trail list.
                ActivityRecord dbRes = TrailRecordDao.loadRecord(item[1], (int) item[0]);
                if (dbRes != null) {
                    dbRes.avgHr = GpsDataDatabase.getInstance().getAverageHeartRate(
                            dbRes.startTime, dbRes.endTime);
                    LogUtil.debug(TAG, "position 00 " + dbRes.toString());
                    trailUploadInFlight = true;

                    networkRequester.uploadTrailData(dbRes, serviceCallback);
                }

            }
            bNeedtoUpload = true;
        }
        return bNeedtoUpload;
    }

    //获取钟面列表
    private void requestClockfaceList() {
        // Requests clockfacePage with 50 entries per page; the file/getface reply advances the
        // page and calls this again until the total is reached.
        if (networkRequester != null) {
            int nuseractivitytype = AppState.getInstance().getCurrentUserId();
            networkRequester.getCloudClockfaceList(nuseractivitytype, clockfacePage, 50, serviceCallback);
        }
    }

    /**
     * The spec view appears only in week mode and only while one sport bit is set.
     */
    private void updateSportSpecVisibility() {
        if (sportTimeType != 1) {
            sportSpecContainer.setVisibility(View.GONE);
            return;
        }
        sportSpecContainer.setVisibility(sportUnitMask > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a sport row only if at least one trail of that kind starts in the current week. The
     * week runs from getWeekStart(today) to start + 604799 seconds, so with a start of S a record
     * starting at S + 604800 belongs to the next week and is excluded.
     */
    private void updateWeekSportFlags() {
        ArrayList<ActivityRecord> dbRes = new ArrayList<>();
        long startCaltime = TimeUtils.getWeekStart(TimeUtils.today());
        long endCaltime = startCaltime + 86400 * 7 - 1;
        if (trailRecords != null && trailRecords.size() > 0) {
            for (ActivityRecord item : trailRecords) {
                if (item.startTime >= startCaltime && item.startTime <= endCaltime) {
                    dbRes.add(item);
                }
            }
        }
        boolean showRunUnit = false;
        boolean showSwimUnit = false;
        boolean showCyclingUnit = false;
        boolean showOtherUnit = false;
        for (ActivityRecord record : dbRes) {
            if (ClingCommonUtil.isRunTrail(record)) {
                showRunUnit = true;
            }
            // The swim row is driven by ClingCommonUtil.isSportsBandDevice on the record.
            if (ClingCommonUtil.isSportsBandDevice(record)) {
                showSwimUnit = true;
            }
            if (ClingCommonUtil.isCyclingTrail(record)) {
                showCyclingUnit = true;
            }
            if (ClingCommonUtil.isOtherTrail(record)) {
                showOtherUnit = true;
            }
        }

        runUnitLayout.setVisibility(showRunUnit ? View.VISIBLE : View.GONE);
        swimUnitLayout.setVisibility(showSwimUnit ? View.VISIBLE : View.GONE);
        cyclingUnitLayout.setVisibility(showCyclingUnit ? View.VISIBLE : View.GONE);
        otherUnitLayout.setVisibility(showOtherUnit ? View.VISIBLE : View.GONE);

    }

    /**
     * Week enables the per-sport rows. Month and year disable them. Year returns early, loading
     * its data through requestDayStats instead of requestSportStats. Unknown ids change nothing.
     */
    private View.OnClickListener sportTimeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean enableTab = false;
            switch (v.getId()) {
                case R.id.Txtv_MainCloudHealth_SportDataSportTimeMonth:
                    LogUtil.debug(TAG, "Month clicked");
                    sportTimeType = 2;
                    break;
                case R.id.Txtv_MainCloudHealth_SportDataSportTimeWeek:
                    LogUtil.debug(TAG, "Week clicked");
                    enableTab = true;
                    sportTimeType = 1;
                    break;
                case R.id.Txtv_MainCloudHealth_SportDataSportTimeYear:
                    LogUtil.debug(TAG, "Year clicked");
                    sportTimeType = 3;
                    setSportTabsClickable(false);
                    updateSportSpecVisibility();
                    requestDayStats();
                    updateSportTimeTab(sportTimeType);
                    return;
                default:
                    return;
            }
            setSportTabsClickable(enableTab);
            updateSportSpecVisibility();
            requestSportStats(sportTimeType);
            updateSportTimeTab(sportTimeType);

        }
    };

    private View.OnClickListener sportUnitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 点击某一项时只保留该项的选中位（已选中则全部取消）
            switch (v.getId()) {
                case R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaCyclingUnit:
                    LogUtil.debug(TAG, "Cycling clicked");
                    // The new mask is either this bit or 0, so the other sport bits are dropped.
                    // With mask 0x8 (run), tapping cycling gives 0x2 ^ (0x8 & 0x2) = 0x2; tapping
                    // cycling again gives 0x2 ^ 0x2 = 0.
                    sportUnitMask = 0x00000002 ^ (sportUnitMask & 0x00000002);
                    updateSportSpecVisibility();
                    // The same index is passed to highlightSportUnitTab and showSportSpecView: 0
                    // other, 1 cycling, 2 swim, 3 run.
                    highlightSportUnitTab(1);
                    showSportSpecView(1);
                    break;
                case R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaOtherUnit:
                    LogUtil.debug(TAG, "Other clicked");
                    sportUnitMask = 0x00000001 ^ (sportUnitMask & 0x00000001);
                    updateSportSpecVisibility();
                    highlightSportUnitTab(0);
                    showSportSpecView(0);
                    break;
                case R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaRunUnit:
                    LogUtil.debug(TAG, "Run clicked");
                    sportUnitMask = (sportUnitMask & 0x00000008) ^ 0x00000008;
                    updateSportSpecVisibility();
                    highlightSportUnitTab(3);
                    showSportSpecView(3);
                    break;
                case R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaSwimUnit:
                    LogUtil.debug(TAG, "Swim clicked");
                    sportUnitMask = (sportUnitMask & 0x00000004) ^ 0x00000004;
                    updateSportSpecVisibility();
                    highlightSportUnitTab(2);
                    showSportSpecView(2);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Both the arrow and the detail text open the trail record list.
     */
    private View.OnClickListener sportNavClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.Imgv_MainCloudHealth_SportDataSportTimeNav
                    || v.getId() == R.id.Txtv_MainCloudHealth_SportDataSportTimeDetail) {
                startPage(MyTrailRecordListCloudActivity.class);
            }

        }
    };

    /**
     * Tapping the bind state icon opens device info only when a user token is stored; otherwise
     * the tap does nothing.
     */
    private View.OnClickListener deviceBindClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                startPage(DeviceInfoTeraActivity.class);
            }
        }
    };

    private View.OnClickListener sportGoalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //step	0
            //cal    1
            //sleep  2
            Bundle params = new Bundle();
            if (v.getId() == R.id.Clay_MainCloudHealth_SportDataTodayStepGoal) {
                LogUtil.debug(TAG, "step clicked");
                params.putInt(SettingTargetActivity.STRING_SETTING_TARGET_TYPE_KEY, 0);
            } else if (v.getId() == R.id.Clay_MainCloudHealth_SportDataTodayCalGoal) {
                LogUtil.debug(TAG, "cal clicked");
                params.putInt(SettingTargetActivity.STRING_SETTING_TARGET_TYPE_KEY, 1);
            } else if (v.getId() == R.id.Clay_MainCloudHealth_SportDataTodaySleepGoal) {
                LogUtil.debug(TAG, "sleep clicked");
                params.putInt(SettingTargetActivity.STRING_SETTING_TARGET_TYPE_KEY, 2);
            }
            // Any other id still opens the target page, with a bundle that has no target type key.
            startPage(SettingTargetActivity.class, params);
        }
    };

    /**
     * Opens the day, week, month and year analysis page.
     */
    private View.OnClickListener sportMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startPage(CloudDayWeekMonthYearActivity.class);
        }
    };

    /**
     * Requires a chosen slot. It switches the window into its downloading look before starting,
     * and uses selectedClockfaceIndex as the faceId to download.
     */
    private void confirmClockfaceChange() {
        LogUtil.debug(TAG, "setChangeClockfaceOk is in");

        if (changeClockfaceSlot < 0) {
            showToast(R.string.Text_Device_Clockface_Select_Replace);
            return;
        }
        changeClockfaceOkText.setVisibility(View.GONE);
        changeClockfaceCancelText.setVisibility(View.GONE);
        clockfaceProgressBar.setVisibility(View.VISIBLE);
        changeClockfaceLayout.setVisibility(View.GONE);
        changeClockfaceHintText.setText(R.string.Text_Device_Clockface_is_downloading);
        updateClockfaceSlot(selectedClockfaceIndex, changeClockfaceSlot);
    }

    /**
     * getCurrentUserId is passed as the first argument of getHomePageInfo; the reply is handled
     * under user/page/home.
     */
    private void requestHomePageInfo() {
        if (networkRequester != null) {
            int langIndex = AppState.getInstance().getCurrentUserId();
            networkRequester.getHomePageInfo(langIndex, serviceCallback);
        }
    }

    /**
     * The year view asks for data from the start of the current year.
     */
    private void requestDayStats() {
        if (networkRequester != null) {
            networkRequester.getBubbleByYear(TimeUtils.getYearStart(TimeUtils.today()), serviceCallback);
        }
    }

    /**
     * Only changes tab icons and colors; switchMainTab swaps the scroll views.
     */
    private void showSportTab() {
        sportDataTabIcon.setImageResource(R.drawable.weide_main_mainpage_active);
        sportDataTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
        myInfoTabIcon.setImageResource(R.drawable.weide_main_myinfo_inactive);
        myInfoTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));

    }

    private void showMyInfoTab() {
        sportDataTabIcon.setImageResource(R.drawable.weide_main_mainpage_inactive);
        sportDataTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        myInfoTabIcon.setImageResource(R.drawable.weide_main_myinfo_active);
        myInfoTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));

        // The my-info row listeners are attached each time this tab is shown; reassigning the same
        // listener has no added effect.
        bindDeviceRow.setOnClickListener(bottomTabClickListener);
        deviceSettingRow.setOnClickListener(bottomTabClickListener);
        appSettingRow.setOnClickListener(bottomTabClickListener);
        aboutUsRow.setOnClickListener(bottomTabClickListener);
        userManualRow.setOnClickListener(bottomTabClickListener);


        refreshUserProfile();

    }

    /**
     * signUpTime is in seconds, and the day count is whole days since signup. For example, 3
     * days and 5 hours shows 3. A gender of 0 uses the male icon and any other value the female
     * icon.
     */
    private void refreshUserProfile() {
        UserProfile2 user = AppState.getInstance().getCachedUserInfo();
        long signupTime = user.signUpTime;
        long now = TimeUtils.nowSeconds();


        LogUtil.debug(TAG, "signuptime %d, now %d", Long.valueOf(signupTime), Long.valueOf(now));
        String strSignDays = String.format("FitBand 伴你 %d 天", Integer.valueOf((int) ((now - signupTime) / 86400L)));
        this.signupTimeText.setText(strSignDays);
        nicknameText.setText(user.nickName);
        genderIcon.setImageResource(user.gender == 0 ? R.drawable.weide_male : R.drawable.weide_female);

        // The avatar is loaded only when non-empty and its URL does not contain the excluded host
        // string.
        if (user.avatar != null && user.avatar.length() > 0
                && user.avatar.contains("files.watchmaker.example") == false) {
            loadRecyclingImage(avatarImage, user.avatar, serviceCallback, true, true);
        }
    }

    private void updateWeatherInfo(Map<String, Object> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * saveCache stores the same map that is then drawn, and setupListeners redraws it from the
     * cache on the next launch. Passing needToSave false keeps cached goals from being written
     * back into preferences.
     */
    private void updateHomePageStats(final Map<String, Object> data, final boolean needToSave) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //更新今日计划
                Map<String, Object> goalMap = (Map<String, Object>) data.get("goal");
                // Goals and bars are updated only when the map has a goal entry; the totals below
                // are drawn either way.
                if (goalMap != null) {
                    stepGoal = ClingCommonUtil.getIntValue(goalMap, "step");
                    calorieGoal = ClingCommonUtil.getIntValue(goalMap, "calories");
                    sleepGoal = ClingCommonUtil.getIntValue(goalMap, "sleep");
                    LogUtil.debug(TAG, "stepgoal:%d,calgoal:%d,sleepgoal:%d",
                            Integer.valueOf(stepGoal), Integer.valueOf(calorieGoal), Integer.valueOf(sleepGoal));

                    if (needToSave == true) {
                        ClingSharedPreferenceUtil.getInstance().saveDailyGoals(stepGoal, calorieGoal, sleepGoal);
                    }
                    LogUtil.debug(TAG, "aa dtdm is in");
                    // Today's summary comes from the local database; when none exists the bars
                    // keep their previous state.
                    DaySummary dtdm = ClingCommonUtil.getDaySummary(TimeUtils.today());
                    if (dtdm != null) {
                        LogUtil.debug(TAG, "aa dtdm is out and dtdm is" + dtdm.toString());
                        updatestepBar(dtdm.stepTotal, stepGoal);
                        updateCalorieBar((int) dtdm.caloriesTotal, calorieGoal);
                        updateSleepBar(dtdm.sleepTotal, sleepGoal);
                    } else {
                        LogUtil.debug(TAG, "aa dtdm is out and dtdm is null");
                    }
                }
                int joindDays = ClingCommonUtil.getIntValue(data, "join_days");
                int sportCount = ClingCommonUtil.getIntValue(data, "sport_count");
                int calTotal = ClingCommonUtil.getIntValue(data, "calories_total");
                int pointsTotal = ClingCommonUtil.getIntValue(data, "points_total");
                ClingCommonUtil.getLongValue(data, "synctime");

                daysCountText.setText(String.valueOf(joindDays));
                daysCountText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                sportCountText.setText(String.valueOf(sportCount));
                sportCountText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                String strCal = String.valueOf(calTotal);
                // Values from 10000 up are shown in units of ten thousand with two decimals and a
                // "w" suffix: 123456 shows as "12.35w", 9999 as "9999".
                if (calTotal >= 10000) {
                    strCal = String.format("%.2fw", Double.valueOf((double) calTotal / 10000.0));
                }
                calTotalText.setText(strCal);
                calTotalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                String strPoints = String.valueOf(pointsTotal);
                if (pointsTotal >= 10000) {
                    strPoints = String.format("%.2fw", Double.valueOf((double) pointsTotal / 10000.0));
                }
                coinValueText.setText(strPoints);
                myInfoCoinsText.setText(strPoints);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow icons' space, so the rows do not shift when
     * clickability changes.
     */
    private void setSportTabsClickable(boolean bClickable) {
        runUnitLayout.setClickable(bClickable);
        runClickIcon.setVisibility(bClickable ? View.VISIBLE : View.INVISIBLE);
        swimUnitLayout.setClickable(bClickable);
        swimClickIcon.setVisibility(bClickable ? View.VISIBLE : View.INVISIBLE);
        cyclingUnitLayout.setClickable(bClickable);
        cyclingClickIcon.setVisibility(bClickable ? View.VISIBLE : View.INVISIBLE);
        otherUnitLayout.setClickable(bClickable);
        otherClickIcon.setVisibility(bClickable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Week and month send an activity stats request from that period's start to now; any other
     * value returns without a request, since the year is loaded through requestDayStats.
     */
    private void requestSportStats(int sportTimeType) {
        if (networkRequester != null) {
            int userId = AppState.getInstance().getCurrentUserId();
            long startdate;
            if (sportTimeType == 1) {
                startdate = TimeUtils.getWeekStart(TimeUtils.nowSeconds());
            } else if (sportTimeType == 2) {
                startdate = TimeUtils.getMonthStart(TimeUtils.nowSeconds());
            } else {
                return;
            }
            networkRequester.requestActivityStats(startdate, TimeUtils.nowSeconds(), serviceCallback);
        }
    }

    /**
     * Lays out the calorie bar against the goal, using the base bar's current width, which
     * View.getWidth reports as 0 before the first layout pass. Anchor ints are ConstraintSet
     * sides: 2 right, 3 top, 4 bottom, so the value layout sits above the right end of the bar.
     */
    private void updateCalorieBar(final int calToday, final int calGoal) {
        int stepBaseWidth = calBaseBar.getWidth();
        String strLog = "cal bar Width is " + stepBaseWidth;

        LogUtil.debug(TAG, strLog);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(calSectionLayout);
        if (calGoal >= calToday) {
            LogUtil.debug(TAG, "CalCS aaa ");
            float goal = calGoal;
            // Under goal: with a goal of 500, 200 done and a width of 300, the margin is (500 -
            // 200) / 500 * 300 = 180 and the bar width is 120.
            int rightMarginPix = (int) ((goal - calToday) / goal * stepBaseWidth);
            int todayBarwidth;
            LogUtil.debug(TAG, "cal rightmargin is " + rightMarginPix);
            constraintSet.clear(calValueLayout.getId(), 2);
            constraintSet.clear(calGoalIcon.getId(), 2);
            constraintSet.clear(calBar.getId(), 2);

            constraintSet.setVisibility(calExcessBar.getId(), View.GONE);

            todayBarwidth = stepBaseWidth - rightMarginPix;
            // A width of 0 in ConstraintSet.constrainWidth means MATCH_CONSTRAINT, which would
            // stretch the bar, so an empty bar is given 1 pixel instead.
            if (todayBarwidth == 0) {
                todayBarwidth = 1;
            }
            constraintSet.constrainWidth(calBar.getId(), todayBarwidth);
            constraintSet.connect(calValueLayout.getId(), 2, calBar.getId(), 2);
            constraintSet.connect(calValueLayout.getId(), 4, calBar.getId(), 3);
            constraintSet.connect(calGoalIcon.getId(), 2, calBaseBar.getId(), 2);
        } else {
            LogUtil.debug(TAG, "CalCS bbb");
            constraintSet.clear(calValueLayout.getId(), 2);
            constraintSet.clear(calGoalIcon.getId(), 2);
            constraintSet.clear(calBar.getId(), 2);
            constraintSet.setVisibility(calExcessBar.getId(), View.VISIBLE);
            constraintSet.connect(calValueLayout.getId(), 2, calBaseBar.getId(), 2);
            constraintSet.connect(calValueLayout.getId(), 4, calBaseBar.getId(), 3);

            float today = calToday;
            // Over goal: with a goal of 400, 500 done and a width of 300, the margin is (500 -
            // 400) / 500 * 300 = 60, so the goal icon sits 60 pixels from the right, the bar is
            // 240 wide and the excess bar 60.
            int rightMarginPix = (int) ((today - calGoal) / today * stepBaseWidth);

            constraintSet.connect(calGoalIcon.getId(), 2, calBaseBar.getId(), 2, rightMarginPix);
            constraintSet.constrainWidth(calBar.getId(), stepBaseWidth - rightMarginPix);
            constraintSet.constrainWidth(calExcessBar.getId(), rightMarginPix);

        }
        constraintSet.applyTo(calSectionLayout);

        calValueText.setText(String.valueOf(calToday));
        calGoalText.setText(String.valueOf(calGoal));
    }

    //计步目标达成
    private void updatestepBar(final int stepToday, final int stepGoal) {
        // Same layout as updateCalorieBar for steps. A goal of 8000 with 2000 done on a 400 pixel
        // bar gives a margin of 300 and a bar of 100; 10000 done against the same goal gives a
        // margin of 80, a bar of 320 and an excess of 80.
        LogUtil.debug(TAG, "steptoday:%d, stepgoal:%d", Integer.valueOf(stepToday), Integer.valueOf(stepGoal));
        int stepBaseWidth = stepBaseBar.getWidth();
        ClingCommonUtil.dpToPx(10.0F);
        String strLog = "Step bar Width is " + stepBaseWidth;

        LogUtil.debug(TAG, strLog);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(stepSectionLayout);
        if (stepGoal >= stepToday) {
            LogUtil.debug(TAG, "Step aaa");
            float goal = stepGoal;
            int rightMarginPix = (int) ((goal - stepToday) / goal * stepBaseWidth);
            int todayBarwidth;
            LogUtil.debug(TAG, "steptoday rightmargin is " + rightMarginPix);
            constraintSet.clear(stepValueLayout.getId(), 2);
            constraintSet.clear(stepGoalIcon.getId(), 2);
            constraintSet.clear(stepBar.getId(), 2);

            constraintSet.setVisibility(stepExcessBar.getId(), View.GONE);

            todayBarwidth = stepBaseWidth - rightMarginPix;
            if (todayBarwidth == 0) {
                todayBarwidth = 1;
            }
            constraintSet.constrainWidth(stepBar.getId(), todayBarwidth);
            constraintSet.connect(stepValueLayout.getId(), 2, stepBar.getId(), 2);
            constraintSet.connect(stepValueLayout.getId(), 4, stepBar.getId(), 3);
            constraintSet.connect(stepGoalIcon.getId(), 2, stepBaseBar.getId(), 2);
        } else {
            LogUtil.debug(TAG, "Step bbb");
            constraintSet.clear(stepValueLayout.getId(), 2);
            constraintSet.clear(stepGoalIcon.getId(), 2);
            constraintSet.clear(stepBar.getId(), 2);
            constraintSet.setVisibility(stepExcessBar.getId(), View.VISIBLE);
            constraintSet.connect(stepValueLayout.getId(), 2, stepBaseBar.getId(), 2);
            constraintSet.connect(stepValueLayout.getId(), 4, stepBaseBar.getId(), 3);

            float today = stepToday;
            int rightMarginPix = (int) ((today - stepGoal) / today * stepBaseWidth);

            constraintSet.connect(stepGoalIcon.getId(), 2, stepBaseBar.getId(), 2, rightMarginPix);
            constraintSet.constrainWidth(stepBar.getId(), stepBaseWidth - rightMarginPix);
            constraintSet.constrainWidth(stepExcessBar.getId(), rightMarginPix);

        }
        constraintSet.applyTo(stepSectionLayout);

        stepValueText.setText(String.valueOf(stepToday));
        stepGoalText.setText(String.valueOf(stepGoal));
    }

    /**
     * 0 week, 1 month, 2 year. Every tab is reset to unchecked first, so an unknown index leaves
     * none highlighted.
     */
    private void highlightSportTimeTab(final int index) {
        yearTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        monthTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        weekTabText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        TextView targetTab;
        switch (index) {
            case 0:
                targetTab = weekTabText;
                break;
            case 1:
                targetTab = monthTabText;
                break;
            case 2:
                targetTab = yearTabText;
                break;
            default:
                return;
        }
        targetTab.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
    }

    /**
     * Same layout as updateCalorieBar for sleep, with both values shown through
     * TimeUtils.formatDuration instead of plain numbers.
     */
    private void updateSleepBar(final int sleepToday, final int sleepGoal) {


        int sleepBaseWidth = sleepBaseBar.getWidth();
        String strLog = "Sleep bar Width is " + sleepBaseWidth;
        LogUtil.debug(TAG, "sleeptoday:%d, sleepgoal:%d", Integer.valueOf(sleepToday), Integer.valueOf(sleepGoal));
        LogUtil.debug(TAG, strLog);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(sleepSectionLayout);
        if (sleepGoal >= sleepToday) {
            float goal = sleepGoal;
            int rightMarginPix = (int) ((goal - sleepToday) / goal * sleepBaseWidth);
            int todayBarwidth;
            LogUtil.debug(TAG, "sleep rightmargin is " + rightMarginPix);
            constraintSet.clear(sleepValueLayout.getId(), 2);
            constraintSet.clear(sleepGoalIcon.getId(), 2);
            constraintSet.clear(sleepBar.getId(), 2);

            constraintSet.setVisibility(sleepExcessBar.getId(), View.GONE);


            todayBarwidth = sleepBaseWidth - rightMarginPix;
            if (todayBarwidth == 0) {
                todayBarwidth = 1;
            }
            constraintSet.constrainWidth(sleepBar.getId(), todayBarwidth);
            constraintSet.connect(sleepValueLayout.getId(), 2, sleepBar.getId(), 2);
            constraintSet.connect(sleepValueLayout.getId(), 4, sleepBar.getId(), 3);
            constraintSet.connect(sleepGoalIcon.getId(), 2, sleepBaseBar.getId(), 2);
        } else {
            constraintSet.clear(sleepValueLayout.getId(), 2);
            constraintSet.clear(sleepGoalIcon.getId(), 2);
            constraintSet.clear(sleepBar.getId(), 2);
            constraintSet.setVisibility(sleepExcessBar.getId(), View.VISIBLE);
            constraintSet.connect(sleepValueLayout.getId(), 2, sleepBaseBar.getId(), 2);
            constraintSet.connect(sleepValueLayout.getId(), 4, sleepBaseBar.getId(), 3);
            float today = sleepToday;
            int rightMarginPix = (int) ((today - sleepGoal) / today * sleepBaseWidth);

            constraintSet.connect(sleepGoalIcon.getId(), 2, sleepBaseBar.getId(), 2, rightMarginPix);
            constraintSet.constrainWidth(sleepBar.getId(), sleepBaseWidth - rightMarginPix);
            constraintSet.constrainWidth(sleepExcessBar.getId(), rightMarginPix);

        }
        constraintSet.applyTo(sleepSectionLayout);


        String sleepTodayStr = TimeUtils.formatDuration(sleepToday);
        sleepValueText.setText(sleepTodayStr);
        String sleepGoalStr = TimeUtils.formatDuration(sleepGoal);
        sleepGoalText.setText(sleepGoalStr);

    }

    /**
     * Writes "systolic/diastolic" into bpValueText; callers pass (low, high), so 80 and 120 show
     * as "120/80".
     */
    private void updateSleepText(int diastolic, int systolic) {
        String showText = systolic + "/" + diastolic;
        bpValueText.setText(showText);
    }

    /**
     * Posted to the UI thread because the clockface worker thread and transfer callbacks call it.
     * Hiding also restores the selection look of the window.
     */
    private void setDownloadMaskVisible(final boolean visible) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    downloadMaskLayout.setVisibility(View.VISIBLE);
                    downloadWindowLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadMaskLayout.setVisibility(View.GONE);
                    downloadWindowLayout.setVisibility(View.GONE);
                    setClockfaceDownloadState(false);
                }
            }
        });
    }

    /**
     * true shows the progress bar and hides the slot row and buttons; false restores the row,
     * buttons and hint, clears the check marks and resets progress to 0.
     */
    private void setClockfaceDownloadState(final boolean working) {
        //true downloading
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (working) {
                    clockfaceProgressBar.setVisibility(View.VISIBLE);
                    changeClockfaceLayout.setVisibility(View.GONE);
                    changeClockfaceHintText.setText(R.string.Text_Device_Clockface_is_downloading);
                    changeClockfaceOkText.setVisibility(View.GONE);
                    changeClockfaceCancelText.setVisibility(View.GONE);
                } else {
                    clockfaceProgressBar.setVisibility(View.GONE);
                    changeClockfaceLayout.setVisibility(View.VISIBLE);
                    changeClockfaceHintText.setText(R.string.Text_Device_Clockface_Please_Select);
                    changeClockfaceOkText.setVisibility(View.VISIBLE);
                    changeClockfaceCancelText.setVisibility(View.VISIBLE);
                    hideClockfaceCheckMarks();
                    clockfaceProgressBar.setProgress(0);
                }
            }
        });
    }

    /**
     * Reports an upgrade only when a latest version is known, the communicator copy exists, and
     * the registered device reports a software version that compareVersion ranks below the latest.
     */
    private boolean canUpgradeFirmware(boolean checkDialogStatus) {
        LogUtil.debug(TAG, "CheckUpgradeConditions is in");
        if (latestFirmwareVersion == null) {
            LogUtil.debug(TAG, "CheckUpgradeConditions mstrLatestFirmwareVersion == null");
            return false;
        }
        LogUtil.debug(TAG, "CheckUpgradeConditions mstrLatestFirmwareVersion:" + latestFirmwareVersion);
        if (commService == null) {
            LogUtil.debug(TAG, "CheckUpgradeConditions mPrivClingComm == null");
            return false;
        }
        PERIPHERAL_DEVICE_INFO_CONTEXT devinfo = commService.getmRegDeviceInfo();
        if (devinfo == null) {
            LogUtil.debug(TAG, "CheckUpgradeConditions devinfo == null");
            return false;
        }
        LogUtil.debug(TAG, "CheckUpgradeConditions devinfo is " + devinfo.toString());
        if (devinfo.softwareVersion == null) {
            LogUtil.debug(TAG, "CheckUpgradeConditions devinfo.softwareVersion == null");
            return false;
        }
        LogUtil.debug(TAG, "CheckUpgradeConditions devinfo.softwareVersion :" + devinfo.softwareVersion);
        boolean bNeedUpgrade = ClingCommonUtil.compareVersion(latestFirmwareVersion, devinfo.softwareVersion) > 0;
        LogUtil.debug(TAG, "CheckUpgradeConditions return is " + bNeedUpgrade);
        return bNeedUpgrade;
    }

    /**
     * Resets all four titles and arrows, then highlights the chosen row only when its bit is set
     * in sportUnitMask, so a second tap that clears the bit leaves every row unhighlighted.
     */
    private void highlightSportUnitTab(int unit) {

        runTitleText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        swimTitleText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        cyclingTitleText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        otherTitleText.setTextColor(getResources().getColor(R.color.cloudhealth_main_unchecked));
        runClickIcon.setImageResource(R.drawable.weide_navright);
        swimClickIcon.setImageResource(R.drawable.weide_navright);
        cyclingClickIcon.setImageResource(R.drawable.weide_navright);
        otherClickIcon.setImageResource(R.drawable.weide_navright);
        TextView targetTab;
        int active = 0;
        ImageView clickIcon;
        switch (unit) {
            case 0:
                targetTab = otherTitleText;
                clickIcon = otherClickIcon;
                active = sportUnitMask & 0x00000001;
                break;
            case 1:
                targetTab = cyclingTitleText;
                clickIcon = cyclingClickIcon;
                active = sportUnitMask & 0x00000002;
                break;
            case 2:
                targetTab = swimTitleText;
                clickIcon = swimClickIcon;
                active = sportUnitMask & 0x00000004;
                break;
            case 3:
                targetTab = runTitleText;
                clickIcon = runClickIcon;
                active = sportUnitMask & 0x00000008;
                break;
            default:
                return;
        }

        targetTab.setTextColor(active > 0 ? getResources().getColor(R.color.cloudhealth_main_checked) : getResources().getColor(R.color.cloudhealth_main_unchecked));
        clickIcon.setImageResource(active > 0 ? R.drawable.weide_navdown : R.drawable.weide_navright);
    }

    /**
     * Replaces the base view with a new one and passes the trail records whose start falls in the
     * chosen period: 0 week, 1 month, 2 year.
     */
    private void showSportBaseView(int unit) {
        //0 - week, 1 - month, 2 - year
        LogUtil.debug(TAG, "TimeType is " + unit);
        CloudMainSportBaseView baseView = new CloudMainSportBaseView(this, null);
        ArrayList<ActivityRecord> todayRecords = new ArrayList<>();
        sportBaseContainer.removeAllViews();
        sportBaseContainer.addView(baseView);
        if (unit == 0) {
            long startCaltime = TimeUtils.getWeekStart(TimeUtils.today());
            long endCaltime = startCaltime + 86400 * 7 - 1;
            if (trailRecords != null && trailRecords.size() > 0) {
                for (ActivityRecord item : trailRecords) {
                    if (item.startTime >= startCaltime && item.startTime <= endCaltime) {
                        todayRecords.add(item);
                    }
                }
            }
        } else if (unit == 1) {
            long startCaltime = TimeUtils.getMonthStart(TimeUtils.today());
            // A 30-day month covers start to start + 2592000 - 1 seconds.
            long endCaltime = startCaltime + TimeUtils.getDaysInMonth(TimeUtils.today()) * 24 * 3600 - 1;
            if (trailRecords != null && trailRecords.size() > 0) {
                for (ActivityRecord item : trailRecords) {
                    if (item.startTime >= startCaltime && item.startTime <= endCaltime) {
                        todayRecords.add(item);
                    }
                }
            }
        } else if (unit == 2) {
            long startCaltime = TimeUtils.getYearStart(TimeUtils.today());
            // The year window ends at the current time, not at the end of the year.
            long endCaltime = TimeUtils.nowSeconds();
            if (trailRecords != null && trailRecords.size() > 0) {
                for (ActivityRecord item : trailRecords) {
                    if (item.startTime >= startCaltime && item.startTime <= endCaltime) {
                        todayRecords.add(item);
                    }
                }
            }
        }
        baseView.setData(todayRecords, unit);
    }

    /**
     * Always filters to the current week, whatever sport is chosen; callers pass 0 to 3, the same
     * indices as highlightSportUnitTab.
     */
    private void showSportSpecView(int unitMask) {
        CloudMainSportSpecView specView = new CloudMainSportSpecView(this, null);
        ArrayList<ActivityRecord> todayRecords = new ArrayList<>();
        long startCaltime = TimeUtils.getWeekStart(TimeUtils.today());
        long endCaltime = startCaltime + 86400 * 7 - 1;
        if (trailRecords != null && trailRecords.size() > 0) {
            for (ActivityRecord item : trailRecords) {
                if (item.startTime >= startCaltime && item.startTime <= endCaltime) {
                    todayRecords.add(item);
                }
            }
        }

        sportSpecContainer.removeAllViews();
        sportSpecContainer.addView(specView);
        specView.setData(todayRecords, unitMask);
    }

    /**
     * Maps sportTimeType 1, 2, 3 to tab and view index 0, 1, 2 on the UI thread, since network
     * replies call it.
     */
    private void updateSportTimeTab(final int eventType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (eventType) {
                    case 1:
                        highlightSportTimeTab(0);
                        showSportBaseView(0);
                        break;
                    case 2:
                        highlightSportTimeTab(1);
                        showSportBaseView(1);
                        break;
                    case 3:
                        highlightSportTimeTab(2);
                        showSportBaseView(2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Lists more actions than dayTotalReceiver acts on; the unhandled ones are only logged there.
     */
    public static IntentFilter makeBleCommunicatorInterFilter() {
        final IntentFilter fi = new IntentFilter();
        fi.addAction("com.tortavia.cling.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE");
        fi.addAction("com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS");
        fi.addAction("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE");
        fi.addAction("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED");
        fi.addAction("com.tortavia.cling.menu.NewHealthChallengeActivity.ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE");
        fi.addAction("com.tortavia.cling.util.ClingWeatherUtil.ACTION_WEATHER_IS_DOWNLOADED_FROM_SERVER");
        fi.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL");
        fi.addAction("com.tortavia.cling.menu.device.DeviceConnectViewPagerV2Activity");
        fi.addAction("com.tortavia.clingsdk.util.ClingConst.CLING_ACTION_DEVICE_UNBIND");
        return fi;
    }

    /**
     * Reacts to the day total update by redrawing bars and health values and by reloading and
     * draining the trail upload queue; progress and commit broadcasts update the sync icon, and
     * the weather broadcast redraws the weather.
     */
    protected final BroadcastReceiver dayTotalReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            LogUtil.debug(TAG, "Got msg: " + action);

		    if ("com.tortavia.cling.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE".equals(action)) {
		    	// The bars reuse the goals held in the fields, so a day total update before any
		    	// home page data draws against goals of 0.
		    	DaySummary dtdm = ClingCommonUtil.getDaySummary(TimeUtils.today());

		    	LogUtil.debug(TAG , "ACTION_CLING_DAY_TOTAL_UPDATE dtdm: " + dtdm.toString());
		        updatestepBar(dtdm.stepTotal, stepGoal);
		        updateCalorieBar((int) dtdm.caloriesTotal, calorieGoal);
		        updateSleepBar(dtdm.sleepTotal, sleepGoal);
		        // The day summary's heartRate goes to heartRateText through setCoinsText.
		        setCoinsText(dtdm.heartRate);

		        // The latest SpO2 value from the database passes through GeoUtil.getBpValue and is
		        // shown by setBpValue, capped at 100.
		        int bpvalue = ClingDatabase.getInstance().getLatestSpo2();
		        setBpValue(GeoUtil.getBpValue(bpvalue));
		        updateSleepText(dtdm.lowBloodPressure, dtdm.highBloodPressure);

		        // The upload queue is rebuilt from the DAO and draining starts;
		        // uploadPendingTrails returns early while an upload is pending.
		        ArrayList<long[]> list = new ArrayList<long[]>();
		        if (trailRecords != null && trailRecords.size() > 0) {
		            trailRecords.clear();
		        }
		        trailRecords = TrailRecordDao.loadUnuploadedRecords(list);
		        trailRecordsToUpload = list;
		        uploadPendingTrails();
		    }
		    else if ("com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS".equals(action)) {
		    	updateSyncProgressFromService();
		    }
		    else if ("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE".equals(action)) {
                return;
		    }
		    else if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED".equals(action)) {
		    	updateSyncProgressFromService();
		    }
		    else if ("com.tortavia.cling.util.ClingWeatherUtil.ACTION_WEATHER_IS_DOWNLOADED_FROM_SERVER".equals(action)) {
                refreshWeather();
		    }

        }
    };

    /**
     * Shows the first entry of AppState's weather list as icon, low/high temperature in Celsius
     * and AQI; an empty or missing list changes nothing.
     */
    private void refreshWeather(){
        if(AppState.getInstance().weatherList != null &&
                AppState.getInstance().weatherList.size() > 0){
            final PERIPHERAL_WEATHER_DATA weather = AppState.getInstance().weatherList.get(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 更新天气图标
                    int weatherId = WeatherIcons.getWeatherIconRes(weather.type);
                    weatherIcon.setImageResource(weatherId);
                    String tempStr = String.valueOf(weather.temperature_low)
                            + getString(R.string.Text_Unit_Cels)
                            + " / " + String.valueOf(weather.temperature_high)
                            + getString(R.string.Text_Unit_Cels);
                    weatherTempText.setText(tempStr);
                    aqiText.setText(String.valueOf(weather.aqi));
                }
            });
        }
    }

    /**
     * The progress value is read from AppState, where the service is expected to have stored it
     * before broadcasting.
     */
    private void updateSyncProgressFromService(){
        final AppState appState = AppState.getInstance();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "Sync MinuteData Progress:" + appState.syncProgress);
                updateSyncProgress(appState.syncProgress);
            }
        });
    }

    /**
     * Without a token it shows the unbound icons and hides the sync icon; with a token the sync
     * time is shown and the connection decides the bind icon and sync icon. The time text is set
     * in every case.
     */
    private void refreshSyncStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "setLastSyncTime is in");
                if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                    syncTimeText.setVisibility(View.GONE);
                    firmwareStateIcon.setVisibility(View.VISIBLE);
                    firmwareStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_main_unbind_fm));
                    syncStateIcon.setVisibility(View.GONE);
                    bindStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_main_unbind));
                } else {
                    syncTimeText.setVisibility(View.VISIBLE);
                    if (!deviceConnected) {
                        bindStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_main_unbind));
                        syncStateIcon.setVisibility(View.GONE);
                    } else {
                        syncStateIcon.setVisibility(View.VISIBLE);
                        bindStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_main_binded));
                    }
                }
                long lastSyncTime = ClingSharedPreferenceUtil.getInstance().getLastSyncTime();
                LogUtil.debug(TAG, "setLastSyncTime lastSyncTime is " + lastSyncTime);
                // Stored values of 100000 ms or less are treated as never synced and shown as
                // empty text. Larger values are converted from milliseconds to seconds for
                // getRelativeTime.
                String strElapse = lastSyncTime > 100000L ? TimeUtils.getRelativeTime(lastSyncTime / 1000L) : "";
                LogUtil.debug(TAG, "setLastSyncTime strElapse is " + strElapse);
                syncTimeText.setText(strElapse);
            }
        });
    }

    /**
     * Without a user token nothing changes; with one, the upgrade icon follows canUpgradeFirmware
     * and the first positive result also opens the upgrade dialog.
     */
    private void refreshFirmwareState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                    // show if firmware is updateable
                    if (canUpgradeFirmware(false)) {
                        firmwareStateIcon.setVisibility(View.VISIBLE);
                        firmwareStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_fmwarestate_newfm));
                        // Make a dialog for user to decide upgrading or not
                        if (!firmwareDialogShown) {
                            firmwareDialogShown = true;
                            showFirmwareUpgradeDialog();
                        }
                    } else {
                        firmwareStateIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void showFirmwareUpgradeDialog() {
        // latestFirmwareVersion is only set while AppState.firmwareUpdate is non-null, so
        // firmwareUpdate is read here without a check.
        final AlertDialog dialog = createAlertDialog(this, 2,
                latestFirmwareVersion != null ? getString(R.string.Text_Cloud_NewFirmWareRemindTitle) + " " + latestFirmwareVersion : "",
                AppState.getInstance().firmwareUpdate.description != null ? "" + AppState.getInstance().firmwareUpdate.description : "");
        // Only the positive button is attached; it opens the firmware upgrade page.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                startPage(UpgradeFMWareActivity.class);
            }
        });

        // Outside touches do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The two tab ids fall through to switchMainTab; every other handled id opens a page or URL
     * and returns without switching tabs.
     */
    private View.OnClickListener bottomTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            switch (v.getId()) {
                case R.id.Clay_MainCloudHealth_BtmMyInfo:
                    //switch mainbody to myinfo
                    mainTabIndex = 1;
                    break;
                case R.id.Clay_MainCloudHealth_BtmSportData:
                    //switch mainbody to sportdata
                    mainTabIndex = 0;
                    break;
                case R.id.Imgv_MainCloudHealth_MyInfoBodyAvatar:
                    startPage(SocialMyProfileActivity.class);
                    return;
                case R.id.Rlay_MainCloudHealth_BtmTrail:
                    startPage(MyTrailStartV2Activity.class);
                    return;
                case R.id.Rlay_MainCloudHealth_MyInfoBodyAboutUs:
                    startPage(SettingAboutActivity.class);
                    return;
                case R.id.Rlay_MainCloudHealth_MyInfoBodyAppSetting:
                    startPage(SettingMainActivity.class);
                    return;
                case R.id.Rlay_MainCloudHealth_MyInfoBodyBindDev:
                    // With a stored token the bound device's info page opens; without one the user
                    // picks how to bind a device.
                    if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        startPage(DeviceInfoTeraActivity.class);
                        return;
                    }
                    startPage(ChooseBandDevMethodActivity.class);
                    return;
                case R.id.Rlay_MainCloudHealth_MyInfoBodyDevSetting:
                    if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        startPage(DeviceSettingViewPagerActivity.class);
                        return;
                    }
                    showToast(R.string.Text_Device_No_Device_Bound);
                    return;
                case R.id.Rlay_MainCloudHealth_MyInfoBodyUserManu:
                    Uri u = Uri.parse("https://www.watchmaker.example/manual/watch_user_manual.html");
                    // Opens the user manual page in whatever app handles ACTION_VIEW for the URI.
                    Intent it = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(it);
                    return;
                default:
                    return;
            }
            switchMainTab(mainTabIndex);
        }
    };

    /**
     * 0 shows the sport body and 1 the my-info body; other values change nothing.
     */
    private void switchMainTab(int inputTabIndex) {
        if (inputTabIndex == 0) {
            //switch mainbody to sportdata
            myInfoScrollView.setVisibility(View.GONE);
            sportDataScrollView.setVisibility(View.VISIBLE);
            showSportTab();
        } else if (inputTabIndex == 1) {
            myInfoScrollView.setVisibility(View.VISIBLE);
            sportDataScrollView.setVisibility(View.GONE);
            showMyInfoTab();
        }
    }

    /**
     * Despite its name, writes the value into heartRateText.
     */
    private void setCoinsText(int inputValue) {
        heartRateText.setText(String.valueOf(inputValue));
    }

    private void setGpsProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fraction becomes a percent by truncation: 0.374 gives 37.
                int percent = (int) (progress * 100.0F);
                LogUtil.debug(TAG, "Sync GPSData Progress:" + percent);
                updateSyncProgress(percent);
            }
        });
    }

    /**
     * Picks one of five icons for 1 to 99 percent and shows the percent, hiding the sync time. 0
     * or below shows the idle icon; 100 or more shows the done icon and stores the current time in
     * milliseconds as the last sync.
     */
    private void updateSyncProgress(int process) {
        if (process <= 0) {
            syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state4_0));
            syncPercentText.setVisibility(View.GONE);
        } else if (process < 100) {
            // Bands are 1 to 10, 11 to 30, 31 to 50, 51 to 80 and 81 to 99; 45 picks state4_3 and
            // shows "45%".
            if (process > 0 && process <= 10) {
                syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state4_1));
            } else if (process > 10 && process <= 30) {
                syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state4_2));
            } else if (process > 30 && process <= 50) {
                syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state4_3));
            } else if (process > 50 && process <= 80) {
                syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state4_4));
            } else if (process > 80 && process < 100) {
                syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state4_5));
            }
            syncPercentText.setVisibility(View.VISIBLE);
            syncPercentText.setText(process + "%");
            syncTimeText.setVisibility(View.GONE);
            // While in progress refreshSyncStatus is skipped, so the sync time stays hidden until
            // progress reaches 0 or 100.
            return;

        } else {
            syncStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.weide_sync_state_4));
            syncPercentText.setVisibility(View.GONE);
            long startTimestamp = System.currentTimeMillis();
            LogUtil.debug(TAG, "updateGPSStreamingProgress() 100% timestamp is " + startTimestamp);

            ClingSharedPreferenceUtil.getInstance().setLastSyncTime(startTimestamp);

        }
        refreshSyncStatus();
    }

    /**
     * Every view lookup assumes activity_main_cloudhealth is already set as the content view.
     */
    private void bindViews() {
        trailTabLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_BtmTrail);
        sportDataTabLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_BtmSportData);
        sportDataTabText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_BtmSportData);
        sportDataTabIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_BtmSportData);
        myInfoTabLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_BtmMyInfo);
        myInfoTabText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_BtmMyInfo);
        myInfoTabIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_BtmMyInfo);
        sportDataScrollView = (ScrollView) findViewById(R.id.Scrv_MainCloudHealth_SportDataBody);
        myInfoScrollView = (ScrollView) findViewById(R.id.Scrv_MainCloudHealth_MyInfoBody);
        syncTimeText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_TopBarSyncTime);
        firmwareStateIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_TopBarFirmwareState);
        syncStateIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_TopBarSyncState);
        syncPercentText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_TopBarSyncStatePercent);
        bindStateIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_TopBarBindState);
        myInfoCoinsText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodyCoins);
        bindDeviceRow = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_MyInfoBodyBindDev);
        deviceSettingRow = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_MyInfoBodyDevSetting);
        appSettingRow = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_MyInfoBodyAppSetting);
        aboutUsRow = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_MyInfoBodyAboutUs);
        userManualRow = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_MyInfoBodyUserManu);
        clockfaceDownArrow = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockfaceDownArrow);
        yearTabText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataSportTimeYear);
        monthTabText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataSportTimeMonth);
        weekTabText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataSportTimeWeek);
        sportBaseContainer = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataDetail_SportBaseViewContainer);
        runUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaRunUnit);
        swimUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaSwimUnit);
        cyclingUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaCyclingUnit);
        otherUnitLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataDetail_TitleAreaOtherUnit);
        runTitleText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataDetail_TitleAreaRun);
        swimTitleText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataDetail_TitleAreaSwim);
        cyclingTitleText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataDetail_TitleAreaCycling);
        otherTitleText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataDetail_TitleAreaOther);
        runClickIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataDetail_TitleAreaRunClickIcon);
        swimClickIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataDetail_TitleAreaSwimClickIcon);
        cyclingClickIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataDetail_TitleAreaCyclingClickIcon);
        otherClickIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataDetail_TitleAreaOtherClickIcon);
        sportSpecContainer = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataDetail_SportSpecificViewContainer);
        sportTimeNavIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataSportTimeNav);
        sportTimeDetailText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataSportTimeDetail);
        weatherIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_TopBarWeather);
        weatherTempText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_TopBarWeather);
        aqiText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_TopBarAqiValue);
        daysCountText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTotal_DaysCount);
        sportCountText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTotal_SportCountValue);
        calTotalText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTotal_CalValue);
        coinValueText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTotal_CoinValue);
        stepSectionLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodayStep);
        stepBaseBar = findViewById(R.id.View_MainCloudHealth_SportDataTodayStepBaseBar);
        stepBar = findViewById(R.id.View_MainCloudHealth_SportDataTodayStepBar);
        stepExcessBar = findViewById(R.id.View_MainCloudHealth_SportDataTodayStepExcessBar);
        stepValueLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodayStepValue);
        stepValueText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayStepValue);
        stepGoalIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataTodayStepGoal);
        stepGoalLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodayStepGoal);
        stepGoalText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayStepGoalValue);
        calSectionLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodayCal);
        calBaseBar = findViewById(R.id.View_MainCloudHealth_SportDataTodayCalBaseBar);
        calBar = findViewById(R.id.View_MainCloudHealth_SportDataTodayCalBar);
        calExcessBar = findViewById(R.id.View_MainCloudHealth_SportDataTodayCalExcessBar);
        calValueLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodayCalValue);
        calValueText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayCalValue);
        calGoalIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataTodayCalGoal);
        calGoalLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodayCalGoal);
        calGoalText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayCalGoalValue);
        sleepSectionLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodaySleep);
        sleepBaseBar = findViewById(R.id.View_MainCloudHealth_SportDataTodaySleepBaseBar);
        sleepBar = findViewById(R.id.View_MainCloudHealth_SportDataTodaySleepBar);
        sleepExcessBar = findViewById(R.id.View_MainCloudHealth_SportDataTodaySleepExcessBar);
        sleepValueLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodaySleepValue);
        sleepValueText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodaySleepValue);
        sleepGoalIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_SportDataTodaySleepGoal);
        sleepGoalLayout = (ConstraintLayout) findViewById(R.id.Clay_MainCloudHealth_SportDataTodaySleepGoal);
        sleepGoalText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodaySleepGoalValue);
        todayMoreLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_SportDataTodayMore);
        signupTimeText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodySignupTime);
        nicknameText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodyNickname);
        genderIcon = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyGender);
        avatarImage = (RoundedImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyAvatar);
        heartRateText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayHrValue);
        boValueText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayBoValue);
        bpValueText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_SportDataTodayBpValue);
        clockfaceProgress0 = (RoundProgressBar) findViewById(R.id.Pbar_MainCloudHealth_MyInfoBodyClockface0);
        clockfaceProgress1 = (RoundProgressBar) findViewById(R.id.Pbar_MainCloudHealth_MyInfoBodyClockface1);
        clockfaceProgress2 = (RoundProgressBar) findViewById(R.id.Pbar_MainCloudHealth_MyInfoBodyClockface2);
        clockfaceProgress3 = (RoundProgressBar) findViewById(R.id.Pbar_MainCloudHealth_MyInfoBodyClockface3);
        clockfaceProgress4 = (RoundProgressBar) findViewById(R.id.Pbar_MainCloudHealth_MyInfoBodyClockface4);
        clockfaceProgress5 = (RoundProgressBar) findViewById(R.id.Pbar_MainCloudHealth_MyInfoBodyClockface5);
        clockface0Image = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockface0);
        clockface1Image = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockface1);
        clockface2Image = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockface2);
        clockface3Image = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockface3);
        clockface4Image = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockface4);
        clockface5Image = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_MyInfoBodyClockface5);
        updateClockfaceText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodyUpdateClockface);
        clockfaceProgressBar = (ProgressBar) findViewById(R.id.PBar_MainCloudHealth_ChangeClockfaceProgress);
        downloadMaskLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_DownloadMask);
        changeClockfaceLayout = (LinearLayout) findViewById(R.id.Llay_MainCloudHealth_ChangeClockface);
        downloadWindowLayout = (RelativeLayout) findViewById(R.id.Rlay_MainCloudHealth_DownloadWindow);
        changeClockfaceCancelText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_ChangeClockfaceCancel);
        changeClockfaceOkText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_ChangeClockfaceOk);
        changeClockfaceHintText = (TextView) findViewById(R.id.Txtv_MainCloudHealth_ChangeClockfaceHint);
        changeClockfaceImage1 = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockface1);
        changeClockfaceImage2 = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockface2);
        changeClockfaceImage3 = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockface3);
        changeClockfaceImage4 = (RecyclingImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockface4);
        changeClockfaceCheck1 = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockfaceCheck1);
        changeClockfaceCheck2 = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockfaceCheck2);
        changeClockfaceCheck3 = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockfaceCheck3);
        changeClockfaceCheck4 = (ImageView) findViewById(R.id.Imgv_MainCloudHealth_ChangeClockfaceCheck4);
    }

    /**
     * Called once from onCreate after bindViews. It loads local trails before the first views are
     * drawn, draws the cached home page without writing goals to preferences, and fills the
     * clockface image lists whose order must match server list order and device slot order.
     */
    private void setupListeners() {
        sportDataTabLayout.setOnClickListener(bottomTabClickListener);
        myInfoTabLayout.setOnClickListener(bottomTabClickListener);
        avatarImage.setOnClickListener(bottomTabClickListener);
        trailTabLayout.setOnClickListener(bottomTabClickListener);
        // The out list receives the upload queue entries while the return value fills
        // trailRecords.
        ArrayList<long[]> list = new ArrayList<long[]>();
        trailRecords = TrailRecordDao.loadUnuploadedRecords(list);
        trailRecordsToUpload = list;
        showSportBaseView(0);
        updateSportSpecVisibility();
        setSportTabsClickable(true);
        updateWeekSportFlags();
        // The spec view starts with index 3, but stays hidden because sportUnitMask is 0.
        showSportSpecView(3);
        yearTabText.setOnClickListener(sportTimeClickListener);
        monthTabText.setOnClickListener(sportTimeClickListener);
        weekTabText.setOnClickListener(sportTimeClickListener);
        runUnitLayout.setOnClickListener(sportUnitClickListener);
        swimUnitLayout.setOnClickListener(sportUnitClickListener);
        cyclingUnitLayout.setOnClickListener(sportUnitClickListener);
        otherUnitLayout.setOnClickListener(sportUnitClickListener);
        clockfaceDownArrow.setOnClickListener(clockfaceEntryClickListener);
        bindStateIcon.setOnClickListener(deviceBindClickListener);
        sportTimeNavIcon.setOnClickListener(sportNavClickListener);
        sportTimeDetailText.setOnClickListener(sportNavClickListener);
        stepGoalLayout.setOnClickListener(sportGoalClickListener);
        calGoalLayout.setOnClickListener(sportGoalClickListener);
        sleepGoalLayout.setOnClickListener(sportGoalClickListener);
        todayMoreLayout.setOnClickListener(sportMoreClickListener);
        // Cached data is drawn with needToSave false, so stale goals are not written back to
        // preferences.
        Map<String, Object> cachedHomePage = loadCache(TAG_HomePageInfo);
        if (cachedHomePage != null) {
            updateHomePageStats(cachedHomePage, false);
        }
        DaySummary dtdm = ClingCommonUtil.getDaySummary(TimeUtils.today());
        if (dtdm == null) {
            dtdm = new DaySummary(); // nothing stored for today yet: zeros
        }
        // setCoinsText shows the summary's heartRate; an empty DaySummary supplies zeros.
        setCoinsText(dtdm.heartRate);
        setBpValue(GeoUtil.getBpValue(ClingDatabase.getInstance().getLatestSpo2()));
        updateSleepText(dtdm.lowBloodPressure, dtdm.highBloodPressure);
        // swallow touches behind the download window
        downloadMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Order matters: image i shows serverClockfaces entry i in the file/getface reply.
        clockfaceMainImages.add(clockface0Image);
        clockfaceMainImages.add(clockface1Image);
        clockfaceMainImages.add(clockface2Image);
        clockfaceMainImages.add(clockface3Image);
        clockfaceMainImages.add(clockface4Image);
        clockfaceMainImages.add(clockface5Image);
        clockface0Image.setOnClickListener(clockfaceClickListener);
        clockface1Image.setOnClickListener(clockfaceClickListener);
        clockface2Image.setOnClickListener(clockfaceClickListener);
        clockface3Image.setOnClickListener(clockfaceClickListener);
        clockface4Image.setOnClickListener(clockfaceClickListener);
        clockface5Image.setOnClickListener(clockfaceClickListener);
        // Order matters: index i is device slot i for updateClockFace and the preview redraws.
        clockfaceChangeImages.add(changeClockfaceImage1);
        clockfaceChangeImages.add(changeClockfaceImage2);
        clockfaceChangeImages.add(changeClockfaceImage3);
        clockfaceChangeImages.add(changeClockfaceImage4);
        // Blanks all images so none shows an old picture before the server list arrives.
        clearClockfaceImages();
        updateClockfaceText.setOnClickListener(clockfaceEntryClickListener);
        changeClockfaceImage1.setOnClickListener(changeClockfaceClickListener);
        changeClockfaceImage2.setOnClickListener(changeClockfaceClickListener);
        changeClockfaceImage3.setOnClickListener(changeClockfaceClickListener);
        changeClockfaceImage4.setOnClickListener(changeClockfaceClickListener);
        changeClockfaceCancelText.setOnClickListener(changeClockfaceClickListener);
        changeClockfaceOkText.setOnClickListener(changeClockfaceClickListener);
    }

    /**
     * Called before every clockface tap so at most one ring is visible after it.
     */
    private void hideClockfaceProgressBars() {
        clockfaceProgress0.setVisibility(View.GONE);
        clockfaceProgress1.setVisibility(View.GONE);
        clockfaceProgress2.setVisibility(View.GONE);
        clockfaceProgress3.setVisibility(View.GONE);
        clockfaceProgress4.setVisibility(View.GONE);
        clockfaceProgress5.setVisibility(View.GONE);
    }

    /**
     * Also called when the window returns to its selection state, so a fresh open shows no slot as
     * chosen.
     */
    private void hideClockfaceCheckMarks() {
        changeClockfaceCheck1.setVisibility(View.GONE);
        changeClockfaceCheck2.setVisibility(View.GONE);
        changeClockfaceCheck3.setVisibility(View.GONE);
        changeClockfaceCheck4.setVisibility(View.GONE);
    }

    private void clearClockfaceImages() {
        for (RecyclingImageView view : clockfaceMainImages) {
            // Resource id 0 clears the image of the view.
            view.setImageResource(0);
        }
        for (RecyclingImageView view : clockfaceChangeImages) {
            view.setImageResource(0);
        }
    }
}
