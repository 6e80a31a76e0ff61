/*
 * Runs a paged screen that either walks the user through binding a wearable over Bluetooth LE or,
 * for a bound device, shows its control panel, its details and a firmware upgrade page. viewMode
 * picks which set of layouts loadViewList inflates into viewList. bindStep names the page that
 * bindViewIds resolves resource ids for and that showPage then wires up, starting scans,
 * connections, the registration polling thread or the upgrade progress view. goBack, the click
 * listeners and the communicator callbacks installed in onCommServiceReady all read and move
 * bindStep and viewMode, so those two fields carry the screen's whole navigation state. Firmware
 * flows from a version lookup in networkCallback to downloadAndUpgradeFirmware, a CRC check and
 * sendFirmwareToDevice, and then through the progress, disconnect and registration-end callbacks.
 * A wake lock is held from the time the upgrade page is shown until hideProgressView or onDestroy.
 */
package com.tortavia.cling.menu.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.RefreshablePagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.DeviceDetailDeviceListUnitView;
import com.tortavia.cling.baseview.DeviceInfoDetailView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.login.LogInActivity;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.setting.DeviceSettingViewPagerActivity;
import com.tortavia.cling.menu.setting.SettingAdvanceActivity;
import com.tortavia.cling.menu.setting.SettingSmartAndReminderActivity;
import com.tortavia.cling.menu.setting.SettingUserManualActivity;
import com.tortavia.cling.menu.userprofile.UserProfileViewPagerActivity;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.blur.TopCenterImageView;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.bleservice.BleDeviceInfo;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.FirmwareUpdateInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Fields such as navigationBar, communicatorService, networkRequester, mDeviceAddress and
 * gattConnected are not declared here, so they come from ClingBleBaseActivity. So do hooks such as
 * onCommServiceReady, onDeviceFound, onNetworkReady and onDeregister, which this class overrides
 * to react to service and network events.
 */
public class DeviceConnectViewPagerActivity extends ClingBleBaseActivity {

    // 是谁启动了这个VIEWPAGER
    public static final int CaseFromLogUp = 1; // 从登录界面
    /**
     * Launch cases that readLaunchCase stores in launchCase. onCreate treats any value outside
     * 1..3, including the 0 left when neither extra flag is set, as an unknown start and sends the
     * user to the login page.
     */
    public static final int CaseFromMenuUnBind = 2; // 从设备信息
    public static final int CaseFromMenuBind = 3; // 从绑定按钮
    /**
     * Action string that nextClickListener broadcasts when the user leaves the binding success
     * page.
     */
    public static final String ACTION_REGISTERATION_SUCCESSFULLY = "com.tortavia.cling.menu.device.DeviceConnectViewPagerActivity";
    /**
     * Page indices into ViewsMainResourceID, used while viewMode is ViewPageResType_Main. They
     * share numbers with the info and binding constants, so which page a number means depends on
     * viewMode.
     */
    public static final int ViewPageMain = 0; // 主页面（Nav Compatable）
    public static final int ViewPageBandSelection = 1; // 主页面（band选择）
    public static final int ViewPageGoSelection = 2; // 主页面（go选择）

    /**
     * Page indices into ViewsInfoResourceID, used while viewMode is ViewPageResType_Info. showPage
     * and goBack switch on them only in that mode.
     */
    public static final int ViewPageDeviceInfo = 0; // 设备信息
    public static final int ViewPageDeviceInfov2 = 1; // 设备信息2

    public static final int ViewPageUpgradeFW = 2; // 设备升级固件
    public static final int ViewPageHrmInfo = 3;

    /**
     * Page indices into each eight-entry binding layout array. ViewPage06_failed is 7 and sits
     * after ViewPage07 (6), so every binding array must list success, page 07 and failed in
     * exactly that order, or showPage will show the wrong layout.
     */
    public static final int ViewPage01 = 0;
    public static final int ViewPage02 = 1;
    public static final int ViewPage03 = 2;
    public static final int ViewPage04 = 3;
    public static final int ViewPage05 = 4;
    public static final int ViewPage06_success = 5;
    public static final int ViewPage07 = 6;
    public static final int ViewPage06_failed = 7;

    /**
     * Values of viewMode. loadViewList compares its resID against the first ten of these. Any
     * value it does not match, including ViewPageResType_Info, inflates the info layouts.
     */
    public static final int ViewPageResType_Main = 0; // 第一种ViewPage res
    public static final int ViewPageResType_Cling = 1;
    public static final int ViewPageResType_Band = 2;
    public static final int ViewPageResType_VOC = 3;
    public static final int ViewPageResType_RainFlower = 4;
    public static final int ViewPageResType_Trink = 5;
    public static final int ViewPageResType_Pace = 6;
    public static final int ViewPageResType_Lemon2 = 7;
    public static final int ViewPageResType_GoGPS = 8;
    public static final int ViewPageResType_GoPay = 9;
    public static final int ViewPageResType_Info = 10;

    /**
     * Rebuilt by every setupViewPager call around the current viewList. onCreate also pushes the
     * list into it again with setViews.
     */
    private RefreshablePagerAdapter viewPagerAdapter = null;

    private ClingViewPager viewPager;
    /**
     * Set from communicatorService in onCommServiceReady. Until then most actions that need the
     * device check it for null and do nothing.
     */
    private ClingCommunicatorService communicator = null; // 链接到CLING communicator service

    /**
     * Selects both the layout set that is inflated and the branch taken in showPage, bindViewIds
     * and goBack.
     */
    private int viewMode = ViewPageResType_Main;

    /**
     * Counts of bound main devices and bound accessory devices, each 0 or 1. initMainPage
     * recomputes them and uses them to choose between the single-device and multi-device layouts.
     */
    int boundClingCount = 0;
    int boundAffiliateCount = 0;

    /**
     * Holds the unit views that refreshBoundDeviceList creates. Each call appends to this list.
     */
    ArrayList<DeviceDetailDeviceListUnitView> deviceUnitViews = new ArrayList<DeviceDetailDeviceListUnitView>();

    /**
     * Three main-mode layouts: the device entry page, the band selection page and the go selection
     * page, matching ViewPageMain..ViewPageGoSelection.
     */
    public static final int[] ViewsMainResourceID = {
            R.layout.view_connectclingmainpage,
            R.layout.view_connectbandselection, R.layout.view_connectgoselection };
    /**
     * Four info-mode layouts in the order ViewPageDeviceInfo, ViewPageDeviceInfov2,
     * ViewPageUpgradeFW and ViewPageHrmInfo. Position 0 is the page that initMainPage and the
     * firmware views read.
     */
    public static final int[] ViewsInfoResourceID = {
            R.layout.view_connectclingdeviceinfopagenew,
            R.layout.view_connectclingdeviceinfopagenewv2,
            R.layout.device_upgrade, R.layout.view_hrminfopage };

    /**
     * Each binding array below has eight entries, ordered by the ViewPage01..ViewPage06_failed
     * constants. bindViewIds supplies the matching view ids for each entry.
     */
    public static final int[] ViewsClingResourceID = {
            R.layout.view_connectclingpage01, R.layout.view_connectclingpage02,
            R.layout.view_connectclingpage03, R.layout.view_connectclingpage04,
            R.layout.view_connectclingpage05, R.layout.view_connectclingpage06_success,
            R.layout.view_connectclingpage07, R.layout.view_connectclingpage06_failed };
    public static final int[] ViewsBandResourceID = {
            R.layout.view_connectbandpage01, R.layout.view_connectbandpage02,
            R.layout.view_connectbandpage03, R.layout.view_connectbandpage04,
            R.layout.view_connectbandpage05, R.layout.view_connectbandpage06success,
            R.layout.view_connectbandpage07, R.layout.view_connectbandpage06failed };
    public static final int[] ViewsVOCResourceID = {
            R.layout.view_connectvocpage01, R.layout.view_connectvocpage02, R.layout.view_connectvocpage03,
            R.layout.view_connectvocpage04, R.layout.view_connectvocpage05, R.layout.view_connectvocpage06success,
            R.layout.view_connectvocpage07, R.layout.view_connectvocpage06failed };
    public static final int[] ViewsRainFlowerResourceID = {
            R.layout.view_connectrainflowerpage01, R.layout.view_connectrainflowerpage02, R.layout.view_connectrainflowerpage03,
            R.layout.view_connectrainflowerpage04, R.layout.view_connectrainflowerpage05, R.layout.view_connectrainflowerpage06success,
            R.layout.view_connectrainflowerpage07, R.layout.view_connectrainflowerpage06failed };
    public static final int[] ViewsTrinkResourceID = {
            R.layout.view_connecttrinkpage01, R.layout.view_connecttrinkpage02, R.layout.view_connecttrinkpage03,
            R.layout.view_connecttrinkpage04, R.layout.view_connecttrinkpage05, R.layout.view_connecttrinkpage06success,
            R.layout.view_connecttrinkpage07, R.layout.view_connecttrinkpage06failed };
    public static final int[] ViewsPaceResourceID = {
            R.layout.view_connectpacepage01, R.layout.view_connectpacepage02, R.layout.view_connectpacepage03,
            R.layout.view_connectpacepage04, R.layout.view_connectpacepage05, R.layout.view_connectpacepage06success,
            R.layout.view_connectpacepage07, R.layout.view_connectpacepage06failed };
    public static final int[] ViewsLemon2ResourceID = {
            R.layout.view_connectlemon2page01, R.layout.view_connectlemon2page02, R.layout.view_connectlemon2page03,
            R.layout.view_connectlemon2page04, R.layout.view_connectlemon2page05, R.layout.view_connectlemon2page06success,
            R.layout.view_connectlemon2page07, R.layout.view_connectlemon2page06failed };
    public static final int[] ViewsGoGPSResourceID = {
            R.layout.view_connectgogpspage01, R.layout.view_connectgogpspage02, R.layout.view_connectgogpspage03,
            R.layout.view_connectgogpspage04, R.layout.view_connectgogpspage05, R.layout.view_connectgogpspage06success,
            R.layout.view_connectgogpspage07, R.layout.view_connectgogpspage06failed };
    public static final int[] ViewsGoPayResourceID = {
            R.layout.view_connectgopaypage01, R.layout.view_connectgopaypage02, R.layout.view_connectgopaypage03,
            R.layout.view_connectgopaypage04, R.layout.view_connectgopaypage05, R.layout.view_connectgopaypage06success,
            R.layout.view_connectgopaypage07, R.layout.view_connectgopaypage06failed };

    /**
     * Static, so the lock outlives a single activity instance. onDestroy releases it only if it is
     * held, while hideProgressView releases it without checking.
     */
    private static PowerManager.WakeLock wakeLock; // 升级过程加入电源锁，防止系统进入休眠状态

    /**
     * Static memory of the last registration percent that was logged. It only throttles the debug
     * log in updateRegistrationProgress.
     */
    static int lastLoggedProgress = -1;

    /**
     * Number handed to GeoUtil.setDeviceResType when a binding flow starts. Each entry listener
     * sets its own value alongside viewMode.
     */
    private int subViewMode = ViewPageResType_Cling;
    /**
     * The pages currently inside the pager. loadViewList clears and refills this same list object,
     * and everything that needs a view calls findViewById on one of its entries.
     */
    private List<View> viewList = null;

    /**
     * Each xxxId/xxxView pair works in two steps: bindViewIds stores the resource id for the
     * current page, then showPage, initMainPage or a listener looks the view up with that id in
     * viewList.
     */
    private int clingEntryId = 0;
    private RelativeLayout clingEntryView = null;
    private int bandEntryId = 0;
    private RelativeLayout bandEntryView = null;
    private int goEntryId = 0;
    private RelativeLayout goEntryView = null;
    private int spareEntryId = 0;
    private RelativeLayout spareEntryView = null;
    private int vocEntryId = 0;
    private RelativeLayout vocEntryView = null;
    private int rainFlowerEntryId = 0;
    private RelativeLayout rainFlowerEntryView = null;
    private int trinketEntryId = 0;
    private RelativeLayout trinketEntryView = null;
    private int paceEntryId = 0;
    private RelativeLayout paceEntryView = null;

    private int settingNavId = 0;
    private TextView settingNavText = null;
    private int buyClingId = 0;
    private TextView buyClingText = null;

    private int bandUvId = 0;
    private RelativeLayout bandUvView = null;
    private int bandNfcId = 0;
    private RelativeLayout bandNfcView = null;
    private int band2PayId = 0;
    private RelativeLayout band2PayView = null;
    private int goGpsId = 0;
    private RelativeLayout goGpsView = null;
    private int goPayId = 0;
    private RelativeLayout goPayView = null;

    private int infoIconId = 0;
    private ImageView infoIcon = null;

    private int unusedButtonId = 0;
    private Button unusedButton = null;
    private int faqTextId = 0;
    private TextView faqText = null;
    private int nextButtonId = 0;
    private Button nextButton = null;
    private int deviceListId = 0;
    private ListView deviceListView = null;

    /**
     * Percent text and progress bar on binding page 05. updateRegistrationProgress writes to them
     * only once progressBar is non-null.
     */
    private int progressPercentId = 0; // 进度条下方的百分比
    private TextView progressPercentText = null;
    private int progressBarId = 0; // 进度条
    private ProgressBar progressBar = null;

    private int newVersionBgId = 0;
    private RelativeLayout newVersionBgView = null;
    private int deviceIconId = 0;
    private ImageView deviceIcon = null;
    private TextView hintText = null;
    private int defaultSettingId = 0;
    private TextView defaultSettingText = null;
    private int closeIconId = 0;
    private ImageView closeIcon = null;

    /**
     * Set only while the upgrade page is shown. Several callbacks test upgradeProgressBar for null
     * to decide whether an upgrade is in progress, and hideProgressView clears both the bar and
     * its text.
     */
    private int upgradeProgressBarId = 0;
    private ProgressBar upgradeProgressBar = null;
    private int unusedLayoutId = 0;
    private RelativeLayout unusedLayout = null;
    private int upgradePercentId = 0;
    private TextView upgradePercentText = null;

    private int currentVersionId = 0;
    private TextView currentVersionText = null;
    private int newVersionLayoutId = 0;
    private LinearLayout newVersionLayout = null;
    private int newVersionNumId = 0;
    private TextView newVersionNumText = null;
    private int updateHintId = 0;
    private TextView updateHintText = null;

    private int deviceFuncId = 0;
    private RelativeLayout deviceFuncView = null;
    private int smartNotifId = 0;
    private RelativeLayout smartNotifView = null;
    private int sportParamId = 0;
    private RelativeLayout sportParamView = null;
    private int usageInstrId = 0;
    private RelativeLayout usageInstrView = null;
    private int deviceInfoId = 0;
    private RelativeLayout deviceInfoView = null;
    private int v2IconId = 0;
    private ImageView v2Icon = null;
    private int v2DeviceTypeId = 0;
    private TextView v2DeviceTypeText = null;
    private int v2DeviceNumId = 0;
    private TextView v2DeviceNumText = null;
    private int v2DetailId = 0;
    private DeviceInfoDetailView v2DeviceDetailView = null;
    private int v2RemoveId = 0;
    private TextView v2RemoveText = null;

    /**
     * Filled from the cached AppState update in onCreate or from the network response.
     * isFirmwareUpdateAvailable returns false while latestVersion is null.
     */
    private String latestVersion = null; // 最新版本文本
    private String firmwareUrl = null; // 最新版本的下载地址

    /**
     * Limit for onPerformRegistrationEnd. When firmwareDisconnectCount reaches 3 before progress
     * is complete, the upgrade is reported as failed.
     */
    private final int maxAttempts = 3;
    /**
     * Reset to 0 before every user-started upgrade and incremented on each registration-end
     * callback.
     */
    private int firmwareDisconnectCount = 0; // 固件升级失败的次数，最多maxAttempts次

    /**
     * The downloaded firmware file. In the CRC-checked path its last two bytes are the checksum,
     * so only length-2 bytes are sent. It is cleared by hideProgressView.
     */
    private byte[] firmwareBytes = null; // 固件字节流
    /**
     * Set after the device accepts the firmware. It tells goBack and the progress check that an
     * upgrade is running.
     */
    private boolean firmwareUpgrading = false;
    /**
     * Version threshold for models that skip the CRC: at or below this latest version the whole
     * file is sent unchecked.
     */
    private String defaultVersion = "1.319";

    /**
     * Stop flag for RegistrationRunnable. It is volatile because the worker thread reads it while
     * the UI thread and callbacks write it.
     */
    private volatile boolean registrationStopped = false; // 注册进程结束标志
    /**
     * Identity of the current registration worker. Starting a new one replaces this reference,
     * which makes any older loop exit.
     */
    private volatile Thread registrationThread = null;
    /**
     * True while page 04 is scanning. goBack uses it, together with firmwareUpgrading, to decide
     * whether to stop and disconnect.
     */
    private boolean scanningDevices = false; // 正在扫描设备列表

    /**
     * Created lazily by refreshScanList for the current list view. goBack nulls it when leaving
     * page 04, so the next scan binds a new adapter to the newly looked-up ListView.
     */
    private SimpleAdapter deviceListAdapter = null;
    /**
     * Pairs each row-map key with the list-item TextView it fills. The two arrays must stay the
     * same length and in the same order.
     */
    private String listItemKeys[] = { "TextID", "TextSignal" };
    private int listItemViewIds[] = { R.id.Text_connectclingpage04new_ID,
            R.id.Text_connectclingpage04new_Signal };
    /**
     * One map per found device, holding name, signal text and a "DeviceAddress" entry that the
     * adapter does not display but the click listener reads.
     */
    private List<Map<String, ?>> deviceList = new ArrayList<Map<String, ?>>();

    private String logTag = "DeviceConnectViewPagerActivity";

    /**
     * One of CaseFromLogUp..CaseFromMenuBind once readLaunchCase succeeds, otherwise 0.
     */
    private int launchCase = 0; // 启动的case，see enum above
    /**
     * Current page index. Its meaning depends on viewMode, as the overlapping constants above
     * show.
     */
    private int bindStep = 0; // 当前绑定哪一步
    /**
     * Set when the user agrees to format a full device memory. onDeviceInfoAvailable consumes it
     * once, so later info callbacks do not resend the firmware.
     */
    private boolean diskFormatPending = false; // 等待磁盘擦除完毕,防止多次回调
    /**
     * Length passed to the refused send. It is reused when the firmware is sent again after the
     * format.
     */
    private int diskFormatSendLength; // the length that the send refused for a full memory gave
    /**
     * Time the registration reached 80 percent. nextClickListener measures the reboot wait from
     * here.
     */
    private long rebootStartSeconds;

    /**
     * Delay between registration reaching 80 percent and disconnectRunnable running.
     */
    private final long disconnectDelayMs = 5000L;
    /**
     * With rebootStartSeconds this sets the waiting dialog on the success page. For example,
     * pressing next 4 s after the start leaves 10-4 = 6 s, which is shown as 6000 ms.
     */
    private final long rebootWaitSeconds = 10L;

    /**
     * Turns the intent extras into launchCase. With no intent, no extras or neither flag set,
     * launchCase stays 0, which onCreate treats as unknown.
     */
    private void readLaunchCase() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;

        // Bundle.getBoolean returns false for a missing key, so an absent flag counts as not set.
        boolean bIsFromLogup = bundle.getBoolean("IsFromeLogup");

        if (bIsFromLogup) {
            launchCase = CaseFromLogUp;
        } else if (bundle.getBoolean("IsFromeMainMenu")) {
            // Coming from the main menu, the stored bound state decides whether the info panel
            // (bound) or the binding flow (unbound) is shown.
            if (!ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
                launchCase = CaseFromMenuUnBind;
            } else {
                launchCase = CaseFromMenuBind;
            }
        }
    }

    /**
     * Must run after loadViewList has refilled viewList, since it wraps that list in a new
     * adapter. Scrolling is turned off, so pages change only through setCurrentItem calls in this
     * class.
     */
    private void setupViewPager() {
        viewPager = (ClingViewPager) findViewById(R.id.cling_connectclingviewpagermain_pager);
        // Clears the pager's existing child views before the new adapter is attached.
        viewPager.removeAllViews();
        viewPager.setScrollable(false);
        viewPagerAdapter = new RefreshablePagerAdapter(viewList);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Rebuilds the main entry page. The order matters: the layouts are inflated, the pager is
     * rebuilt, bindViewIds stores the entry ids for page 0, and only then are the views looked up
     * and given listeners.
     */
    private void bindMainPageButtons() {
        /* Initialize View Res */
        viewMode = ViewPageResType_Main;
        loadViewList(viewList, viewMode);
        LogUtil.debug(logTag, "mViewList.size is " + viewList.size());
        setupViewPager();

        // bindStep must be ViewPageMain here because bindViewIds maps ids only for page 0 in main
        // mode.
        bindStep = ViewPageMain;
        viewPager.setCurrentItem(ViewPageMain);
        bindViewIds(bindStep);
        clingEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(clingEntryId);
        settingNavText = (TextView) viewList.get(bindStep).findViewById(settingNavId);
        buyClingText = (TextView) viewList.get(bindStep).findViewById(buyClingId);
        bandEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(bandEntryId);
        goEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(goEntryId);
        vocEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(vocEntryId);
        rainFlowerEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(rainFlowerEntryId);
        trinketEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(trinketEntryId);
        paceEntryView = (RelativeLayout) viewList.get(bindStep).findViewById(paceEntryId);

        // All entries share mainNavClickListener, which tells them apart by comparing the clicked
        // view with these fields.
        clingEntryView.setOnClickListener(mainNavClickListener);
        settingNavText.setOnClickListener(mainNavClickListener);
        buyClingText.setOnClickListener(mainNavClickListener);
        bandEntryView.setOnClickListener(mainNavClickListener);
        goEntryView.setOnClickListener(mainNavClickListener);
        vocEntryView.setOnClickListener(mainNavClickListener);
        rainFlowerEntryView.setOnClickListener(mainNavClickListener);
        trinketEntryView.setOnClickListener(mainNavClickListener);
        paceEntryView.setOnClickListener(mainNavClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, and navigationBar is used right after it, so the bar must
        // be found during that call.
        super.onCreate(savedInstanceState);

        LogUtil.enter(logTag);

        registrationStopped = false;
        // Clears any address left from an earlier bind so that page 05 connects only to a device
        // picked in this session.
        mDeviceAddress = null;
        navigationBar.setNavTitle(R.string.Text_connectclingmainpagenew_title);
        navigationBar.setNavBgAlpha(0.0f);
        this.needNetworkService = true;

        // Created before any page is shown, because the upgrade check, registration completion and
        // deregistration callbacks post delayed work through it.
        handler = new Handler();

        // A cached update from an earlier check fills the version and URL. onNetworkReady then
        // skips the network lookup.
        if (AppState.getInstance().firmwareUpdate != null) {
            latestVersion = AppState.getInstance().firmwareUpdate.version;
            firmwareUrl = AppState.getInstance().firmwareUpdate.url;
        }

        viewList = new ArrayList<View>();

        // if this activity is not started with a known case, then we should
        // go to the login page
        readLaunchCase();
        // An unknown start sends the user to the login page instead.
        if (launchCase < CaseFromLogUp || launchCase > CaseFromMenuBind) {
            startPage(LogInActivity.class, false);
            finishActivity();
        }

        if (AppState.getInstance().bleServiceEnabled) {
            StartBleService();
        }

        LogUtil.debug(logTag, "mnCase is " + launchCase);

        // With a bound device opened from the menu, the info layouts are loaded and page 0 is
        // shown, and showPage wires that page through initMainPage.
        if (launchCase == CaseFromMenuBind) {
            viewMode = ViewPageResType_Info;
            loadViewList(viewList, ViewPageResType_Info);
            setupViewPager();
            // Pushes the freshly inflated list into the adapter and refreshes the pager so page 0
            // is drawn from these views.
            viewPagerAdapter.setViews(viewList);
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.invalidate();
            LogUtil.debug(logTag, "mViewList.size is " + viewList.size());
            bindStep = ViewPageDeviceInfo;
            showPage(ViewPageDeviceInfo);
            navigationBar.setNavTitle(R.string.Text_connectclingdeviceinfo_title);
        } else {
            // Every other known case starts on the main device entry page.
            bindMainPageButtons();
        }
    }

    @Override
    public void onDestroy() {
        // Makes any running registration loop exit on its next check.
        registrationStopped = true;
        // Releases the static lock only while it is held, then drops it so acquireWakeLock makes a
        // new one next time.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        unregisterBleReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNavBackClicked() {
        navigationBar.setNavBackPressed(true);
        goBack();
    }

    /**
     * Takes the shared communicator from AppState when the base has none, then binds to it. The
     * unbind-failure receiver registered here is unregistered in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(logTag, "onResume is in");

        if (communicatorService == null) {
            communicatorService = AppState.getInstance().communicatorService;
        }

        bindClingCommService();
        registerReceiver(unbindReceiver, createUnbindFilter());
    }

    @Override
    public void setActivityContentLayout() {
        setContentView(R.layout.activity_connectclingviewpagermain);
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_connectclingviewpagermain_navigationbar);
    }

    /**
     * Mirrors onResume, so the service binding and the receiver live only while the screen is in
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindClingCommService();
        unregisterReceiver(unbindReceiver);
    }

    /**
     * Back handling as a state machine over viewMode and bindStep. Main mode on page 0 finishes.
     * Info mode finishes from page 0, refuses to leave an unfinished upgrade, stops BLE work when
     * leaving the upgrade page and returns to page 0. Binding mode steps one page back and tears
     * down the scan or registration it leaves; success, 07 and failed pages do not move. Cases
     * that fall through, such as the band or go selection pages and binding page 01, rebuild the
     * main page.
     */
    @Override
    protected void goBack() {
        if (viewMode == ViewPageResType_Main) {
            if (bindStep == ViewPageMain) {
                if (launchCase == CaseFromLogUp) {
                    LogUtil.debug(logTag, "CaseFromLogUp");
                }
                cancelAndFinish();
                return;
            }
        } else if (viewMode == ViewPageResType_Info) {
            if (bindStep == ViewPageDeviceInfo) {
                cancelAndFinish();
                return;
            }
            // The details and accessory pages only go back to page 0. The BLE clean-up below
            // applies to the upgrade page.
            if (bindStep != ViewPageDeviceInfov2 && bindStep != ViewPageHrmInfo) {
                // The upgrade counts as running until progress reaches 0.9999. For example, at
                // 0.95 the user only sees a toast and stays on the page.
                if (firmwareUpgrading && currentProgress < 0.9999) {
                    showToast(R.string.Text_device_upgrade_in_progress);
                    return;
                }
                // Leaving during a scan or an upgrade stops automatic reconnection and drops the
                // BLE link.
                if (scanningDevices || firmwareUpgrading) {
                    if (communicator != null) {
                        communicator.stopAutoConnecting();
                        communicator.disconnectBleDevice();
                    }
                }
            }
            bindStep = ViewPageDeviceInfo;
            showPage(ViewPageDeviceInfo);
            return;
        } else {
            if (bindStep != ViewPage01) {
                // Pages 02 and 03 only step back one page.
                if (bindStep > ViewPage01 && bindStep <= ViewPage03) {
                    bindStep--;
                } else if (bindStep == ViewPage04) {
                    if (communicator != null) {
                        communicator.stopDeviceLeScan();
                    }
                    deviceListAdapter = null;
                    bindStep--;
                } else if (bindStep == ViewPage05) {
                    registrationStopped = true;
                    if (communicator != null) {
                        LogUtil.debug(logTag, "Disconnect is in");
                        communicator.stopAutoConnecting();
                        communicator.stopDeviceLeScan();
                        communicator.disconnectBleDevice();
                    }
                    bindStep--;
                    LogUtil.debug(logTag, "ContinueBindingDevice 08");
                } else {
                    // Only the failed page reacts: it finishes and, for a start from login, opens
                    // the main menu. The success page and page 07 swallow back.
                    if (bindStep == ViewPage06_failed) {
                        mDeviceAddress = null;
                        finishActivity();
                        if (launchCase == CaseFromLogUp) {
                            startPage(MainMenuActivity.class);
                        }
                    }
                    return;
                }
                showPage(bindStep);
                return;
            }
            LogUtil.debug(logTag, "onnav viewpage01");
        }
        bindMainPageButtons();
    }

    /**
     * Asks for the newest firmware only when nothing is cached. Second-generation models in the
     * overseas region use the fixed "b8" query, and others look up by language. The reply lands in
     * networkCallback under the "file/updatecling?" prefix.
     */
    @Override
    protected void onNetworkReady() {
        if (networkRequester != null && AppState.getInstance().firmwareUpdate == null) {
            int deviceModel = GeoUtil.getClingDeviceType();
            if (GeoUtil.isSecondGenModel() && GeoUtil.isOverseasRegion()) {
                networkRequester.getLatestVersion("b8", deviceModel, networkCallback);
            } else {
                networkRequester.getLatestVersionByLang(deviceModel, networkCallback);
            }
        }
    }

    /**
     * Rebuilds deviceList from the service's found-device list and refreshes the ListView. It does
     * nothing without a communicator or a found list.
     */
    private void refreshScanList() {
        List<BleDeviceInfo> devices = null;

        if (communicator == null)
            return;

        // Holds the lock on the service's static found-device list while copying it, so writers
        // that lock the same list wait until all rows are built.
        synchronized (ClingCommunicatorService.mFoundDeviceInfo) {
            devices = ClingCommunicatorService.mFoundDeviceInfo;
            if (devices == null)
                return;

            synchronized (devices) {
                deviceList.clear();

                for (BleDeviceInfo device : devices) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // %s prints "null" for a device with no name, and the RSSI becomes text such
                    // as "-67 dB".
                    String name = String.format(Locale.US, "%s", device.getDevice().getName());
                    String rssi = String.format(Locale.US, "%d dB", device.getRssi());

                    map.put("TextID", name);
                    map.put("TextSignal", rssi);
                    map.put("DeviceAddress", device.getDevice().getAddress());
                    deviceList.add(map);
                }

                LogUtil.debug(logTag, "DeviceList.size() is " + deviceList.size());

                // The adapter is created once per ListView. Later calls only notify it, because it
                // reads the same deviceList object that was just refilled.
                if (deviceListView != null) {
                    if (deviceListAdapter == null) {
                        LogUtil.debug(logTag, "mSimpleadapter == null");
                        deviceListAdapter = new SimpleAdapter(this, deviceList,
                                R.layout.view_connectclingpage04new_listitem,
                                listItemKeys, listItemViewIds);
                        deviceListView
                                .setAdapter(deviceListAdapter);
                    } else {
                        deviceListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // 刷新选择的设备，并修改下一步的跳转项
    private AdapterView.OnItemClickListener deviceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions beyond the current rows, since the list may have been cleared by a
            // rescan.
            if (position < deviceList.size()) {
                mDeviceAddress = deviceList.get(position).get("DeviceAddress").toString();
                LogUtil.debug(logTag, "the Device is " + deviceList.get(position).get("TextID"));
                LogUtil.debug(logTag,
                        "mDeviceAddress is "
                                + deviceList.get(position).get("DeviceAddress").toString());

                if (communicator != null) {
                    LogUtil.debug(logTag, "Start LE scan now");
                    communicator.scanLeDevice(300000L);
                } else {
                    LogUtil.debug(logTag, "mPrivClingComm == null");
                }
                // 继续下一步绑定
                bindStep++;
                LogUtil.debug(logTag, "ContinueBindingDevice 06");
                showPage(bindStep);
            }
        }
    };

    /**
     * Handles the band and go sub-choices: sets the layout set and sub mode for the choice,
     * reinflates the pages, starts at binding page 01 and records the sub mode through
     * GeoUtil.setDeviceResType. Clicks on any other view return without changes.
     */
    private View.OnClickListener subPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears earlier scan results so the list for the new device type starts empty.
            if (communicator != null) {
                communicator.clearFoundList();
            }
            if (v.equals(bandUvView)) {
                viewMode = ViewPageResType_Band;
                subViewMode = 2;
            } else if (v.equals(bandNfcView)) {
                viewMode = ViewPageResType_Band;
                subViewMode = 3;
            } else if (v.equals(band2PayView)) {
                viewMode = ViewPageResType_Lemon2;
                subViewMode = 8;
            } else if (v.equals(goGpsView)) {
                viewMode = ViewPageResType_GoGPS;
                subViewMode = 10;
            } else if (v.equals(goPayView)) {
                viewMode = ViewPageResType_GoPay;
                subViewMode = 11;
            } else
                return;
            loadViewList(viewList, viewMode);
            setupViewPager(); // 刷新页面
            bindStep = ViewPage01; // 跳转到第一页
            GeoUtil.setDeviceResType(subViewMode);
            showPage(bindStep);
        }
    };

    /**
     * Dispatches the main page entries. Device entries reload the pager with that device's binding
     * layouts and fall through to showPage(ViewPage01). Settings, shop, band and go entries return
     * early after their own action.
     */
    private View.OnClickListener mainNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(clingEntryView)) {
                if (communicatorService != null) {
                    communicatorService.clearFoundList();
                }
                // The click already runs on the UI thread, so runOnUiThread runs this block at
                // once. The binding layouts are therefore loaded before showPage below reads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewMode = ViewPageResType_Cling;
                        subViewMode = 1;
                        loadViewList(viewList, viewMode);
                        setupViewPager();
                    }
                });
                bindStep = ViewPage01; // 跳转到第一页
                GeoUtil.setDeviceResType(1);
            } else if (v.equals(settingNavText)) {
                finishActivity();
                startPage(UserProfileViewPagerActivity.class);
                return;
            } else if (v.equals(buyClingText)) {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/"));
                startActivity(in);
                return;
            } else if (v.equals(bandEntryView)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindStep = ViewPageBandSelection;
                        showSelectionPage(bindStep);
                    }
                });
                return;
            } else if (v.equals(goEntryView)) {
                bindStep = ViewPageGoSelection;
                showSelectionPage(bindStep);
                return;
            } else if (v.equals(vocEntryView)) {
                if (communicatorService != null) {
                    communicatorService.clearFoundList();
                }
                viewMode = ViewPageResType_VOC;
                subViewMode = 4;
                loadViewList(viewList, viewMode);
                setupViewPager(); // 刷新页面
                bindStep = ViewPage01; // 跳转到第一页
                GeoUtil.setDeviceResType(4);
            } else if (v.equals(rainFlowerEntryView)) {
                if (communicatorService != null) {
                    communicatorService.clearFoundList();
                }
                viewMode = ViewPageResType_RainFlower;
                subViewMode = 5;
                loadViewList(viewList, viewMode);
                setupViewPager(); // 刷新页面
                bindStep = ViewPage01; // 跳转到第一页
                GeoUtil.setDeviceResType(5);
            } else if (v.equals(trinketEntryView)) {
                if (communicatorService != null) {
                    communicatorService.clearFoundList();
                }
                viewMode = ViewPageResType_Trink;
                subViewMode = 6;
                loadViewList(viewList, viewMode);
                setupViewPager(); // 刷新页面
                bindStep = ViewPage01; // 跳转到第一页
                GeoUtil.setDeviceResType(6);
            } else if (v.equals(paceEntryView)) {
                if (communicatorService != null) {
                    communicatorService.clearFoundList();
                }
                viewMode = ViewPageResType_Pace;
                subViewMode = 7;
                loadViewList(viewList, viewMode);
                setupViewPager(); // 刷新页面
                bindStep = ViewPage01; // 跳转到第一页
                GeoUtil.setDeviceResType(7);
            } else
                return;
            showPage(bindStep);
        }
    };

    /**
     * Opens the help portal in a browser with the language, user id and access token in the query.
     * Only a "zh" system language maps to "zh-cn"; any other language, such as "fr", or an empty
     * one gives "en-us".
     */
    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sysLanguage = Locale.getDefault().getLanguage();
            LogUtil.debug(logTag, "sysLanguage is " + sysLanguage);

            String strLanguage = "en-us";
            if (sysLanguage != null && sysLanguage.length() > 0) {
                if (sysLanguage.equals("zh")) {
                    strLanguage = "zh-cn";
                }
            }

            String strUrl = String.format(Locale.US,
                    "%s?lang=%s&userid=%d&access_token=%s",
                    "https://m.portal.example/global/init",
                    strLanguage, AppState.getInstance().getUserId(),
                    AppState.getInstance().accessToken);

            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            startActivity(in);
        }
    };

    // 显示band或go的选择页
    private void showSelectionPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
        if (pageIndex == ViewPageBandSelection) {
            bandUvId = R.id.Rlay_ConnectBand_SelectionClingbandUV;
            bandNfcId = R.id.Rlay_ConnectBand_SelectionClingbandNFC;
            band2PayId = R.id.Rlay_ConnectBand_SelectionClingband2Pay;
            bandUvView = (RelativeLayout) viewList.get(pageIndex).findViewById(bandUvId);
            bandNfcView = (RelativeLayout) viewList.get(pageIndex).findViewById(bandNfcId);
            band2PayView = (RelativeLayout) viewList.get(pageIndex).findViewById(band2PayId);
            bandUvView.setOnClickListener(subPageClickListener);
            bandNfcView.setOnClickListener(subPageClickListener);
            band2PayView.setOnClickListener(subPageClickListener);
        } else if (pageIndex == ViewPageGoSelection) {
            goGpsId = R.id.Rlay_ConnectGo_SelectionClingGoGPS;
            goPayId = R.id.Rlay_ConnectGo_SelectionClingGoPay;
            goGpsView = (RelativeLayout) viewList.get(pageIndex).findViewById(goGpsId);
            goPayView = (RelativeLayout) viewList.get(pageIndex).findViewById(goPayId);
            goGpsView.setOnClickListener(subPageClickListener);
            goPayView.setOnClickListener(subPageClickListener);
        }
    }

    /**
     * Handles the next button on binding pages. Pages 01-03 advance. The success page waits out
     * the device reboot, advances to page 07 and broadcasts success. The failed page retries from
     * page 03. Page 07 opens MainActivity and finishes. Pages 04 and 05 have no next button here,
     * because a list tap and the registration thread advance them.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bindStep < 3) {
                bindStep++;
            } else if (bindStep == ViewPage06_success) {
                // Seconds still left of the reboot wait. For example, if registration finished at
                // 100 s and next is pressed at 103 s, 10-3 = 7 s remain and a 7000 ms dialog is
                // shown. At 0 or below no dialog appears.
                long rebootRemaining =
                        rebootWaitSeconds - (TimeUtils.currentSeconds() - rebootStartSeconds);
                if (rebootRemaining > 0) {
                    showWaitingDialog(
                            getString(R.string.Text_device_upgrade_waitdevicereboot),
                            (int) rebootRemaining * 1000);
                }

                bindStep++;
                LogUtil.debug(logTag, "ContinueBindingDevice 04");
                sendActionBroadcast(DeviceConnectViewPagerActivity.ACTION_REGISTERATION_SUCCESSFULLY);
            } else if (bindStep == ViewPage06_failed) {
                // Going back to page 03 lets the user walk through the scan and connection again.
                bindStep = ViewPage03;
                LogUtil.debug(logTag, "ContinueBindingDevice 05");
            } else {
                if (bindStep == ViewPage07) {
                    startPage(MainActivity.class);
                    finishActivity();
                }
                return;
            }
            showPage(bindStep);
        }
    };

    /**
     * Listens for the server unbind failure. It closes the waiting dialog opened by the
     * remove-device flow and tells the user.
     */
    protected final BroadcastReceiver unbindReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.tortavia.cling.bleservice.ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED"
                    .equals(action)) {
                dismissWaitingDialog();
                showToast(R.string.Text_cling_app_deregister_device_with_server_failed);
            }
        }
    };

    /**
     * The only action registered for unbindReceiver in onResume.
     */
    protected static IntentFilter createUnbindFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED");
        return filter;
    }

    /**
     * Hands the firmware to the device on the UI thread. It stops scanning and requires a live BLE
     * link. Result 0 shows the upgrade page and marks the upgrade as running. Result 3 asks to
     * format the full device memory and resend. The send is retried from onDeviceInfoAvailable
     * once the format finishes.
     */
    private void sendFirmwareToDevice(final byte[] bytes, final int len) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == communicator) {
                    return;
                }

                // Scanning is stopped before the transfer starts.
                communicator.stopLeScanDevice();
                if (!communicator.isBleConnected()) {
                    return;
                }
                int result = communicator.updatePeripheralFirmware(bytes, len);
                if (0 == result) {
                    bindStep = ViewPageUpgradeFW;
                    showPage(bindStep);
                    navigationBar.setNavTitle(R.string.Text_Device_Upgrade_Title);
                    firmwareUpgrading = true;
                } else if (3 == result) {
                    // Already on the UI thread, so this runs at once. isFinishing keeps the dialog
                    // from being shown on a closing activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AlertDialog alertDialog = createAlertDialog(DeviceConnectViewPagerActivity.this, 2, getString(R.string.TEXT_WARNING), getString(R.string.Text_DeviceDetail_Upgrade_device_memory_full_warning));

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.String_OK),

                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which != AlertDialog.BUTTON_POSITIVE) {
                                                    return;
                                                }
                                                if (communicator != null) {
                                                    // The flag and length are stored before formatDisk
                                                    // so that the device-info callback triggered by
                                                    // loadDeviceInfo knows to resend the same number of
                                                    // bytes.
                                                    diskFormatPending = true;
                                                    diskFormatSendLength = len;
                                                    showDefaultWaitingDialog();
                                                    communicator.formatDisk();
                                                    communicator.loadDeviceInfo();
                                                }
                                            }
                                        });

                                alertDialog.show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the new-version overlay on info page 0 with the update text, device icon, type and
     * serial. Close only hides it. Upgrade checks that device info exists, then either starts the
     * download at once or, on a low battery, starts it only after the user confirms.
     */
    private void showNewVersionCard() {
        if (AppState.getInstance().firmwareUpdate == null)
            return;

        View parentLayout = (viewList.get(0));
        final View newVersionBg = parentLayout
                .findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_NewVersionBG);
        newVersionBg.setVisibility(View.VISIBLE);

        // disable background click
        newVersionBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (AppState.getInstance().firmwareUpdate.description != null) {
            TextView info = (TextView) viewList.get(0)
                    .findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionUpgradeInfo);
            info.setText(AppState.getInstance().firmwareUpdate.description);
        }

        ImageView deviceIcon = (ImageView) (viewList.get(0))
                .findViewById(R.id.Imgv_ConnectClingDeviceInfoNew_NewVersionIcon);
        int nResID = ClingCommonUtil.getDeviceIconResId();
        if (nResID > 0)
            deviceIcon.setImageResource(nResID);

        TextView deviceType = (TextView) (viewList.get(0))
                .findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionDeviceType);
        if (deviceType != null) {
            if (GeoUtil.getDeviceTypeName() != null)
                deviceType.setText(GeoUtil.getDeviceTypeName());
        }

        TextView deviceNum = (TextView) (viewList.get(0))
                .findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionDeviceNum);
        if (deviceNum != null) {
            String strSN = ClingSharedPreferenceUtil.getInstance().getClingId();
            deviceNum.setText((strSN == null) ? "N/A"
                    : strSN);
        }

        ImageView closeIcon = (ImageView) parentLayout
                .findViewById(R.id.Imgv_ConnectClingDeviceInfoNew_Close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newVersionBg.setVisibility(View.GONE);
                resetUpgradeState(true);
            }
        });

        TextView upgrade = (TextView) (parentLayout
                .findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionUpgradeButton));
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newVersionBg.setVisibility(View.GONE);

                PERIPHERAL_DEVICE_INFO_CONTEXT device = communicator.getmRegDeviceInfo();
                // No registered device info means the device is not connected, so only an
                // explanatory dialog is shown.
                if (device == null) {
                    final AlertDialog alertDialog = createAlertDialog(DeviceConnectViewPagerActivity.this, 1,
                            getString(R.string.Txtv_Social_CheckMain_PopTitle),
                            getString(R.string.Text_upgrade_when_cling_not_connected));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getString(R.string.String_OK),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    return;
                }

                // A battery level of 16 or more upgrades at once. At 15 or less the warning dialog
                // must be confirmed first, and confirming still starts the same download.
                if (device.batteryLevel > 15) { // startUpgradeFirmware
                    resetUpgradeState(false);
                    firmwareDisconnectCount = 0;
                    LogUtil.debug(logTag, "startUpgradeFirmware(), mnFirmwareUpgradeDisconnectCnt="
                            + firmwareDisconnectCount);
                    downloadAndUpgradeFirmware();
                } else {
                    AlertDialog alertDialog = createAlertDialog(DeviceConnectViewPagerActivity.this, 2,
                            getString(R.string.Text_DeviceDetail_Upgrade_device_battery_warning_title),
                            getString(R.string.Text_DeviceDetail_Upgrade_device_battery_warning));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.String_OK),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which != AlertDialog.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    resetUpgradeState(false);
                                    firmwareDisconnectCount = 0;
                                    LogUtil.debug(logTag,
                                            "startUpgradeFirmware(), mnFirmwareUpgradeDisconnectCnt="
                                                    + firmwareDisconnectCount);
                                    downloadAndUpgradeFirmware();
                                }
                            });
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Fills the control panel's version row for a bound device on the UI thread. The current
     * version falls back to "N/A", and the new-version row turns blue and clickable only when
     * isFirmwareUpdateAvailable agrees. initMainPage must first have looked up currentVersionText,
     * newVersionLayout, newVersionNumText and updateHintText.
     */
    private void refreshFirmwareInfo() {
        if (!ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = null;

                if (communicator != null) {
                    deviceInfo = communicator
                            .getmRegDeviceInfo();
                } else {
                    deviceInfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();
                }

                // - current version
                currentVersionText.setText((deviceInfo == null || deviceInfo.softwareVersion == null) ? "N/A"
                        : deviceInfo.softwareVersion);

                // - new version if any
                if (deviceInfo != null) {
                    if (isFirmwareUpdateAvailable(false)) {
                        newVersionLayout
                                .setBackgroundResource(R.drawable.corner_15dp_bluebg);
                        newVersionLayout.setEnabled(true);
                        // The overlay is not opened while there is no communicator or while the
                        // device is downloading GPS ephemeris data.
                        newVersionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null == communicator) {
                                    showToast(R.string.Text_upgrade_when_cling_not_connected);
                                    return;
                                }
                                if (communicator.isEphemerisDownloadingNow()) {
                                    showToast(R.string.Txtv_DeviceConnectMainPage_Gps_Ephermeris_Downloading);
                                    return;
                                }
                                showNewVersionCard();
                            }
                        });

                        updateHintText.setTextColor(getResources().getColor(R.color.white));
                        updateHintText
                                .setText(R.string.Text_ConnectClingDeviceInfoNew_DeviceControlPanelVersionUpdateHint);
                        newVersionNumText.setVisibility(View.VISIBLE);
                        newVersionNumText.setText(latestVersion);
                    } else {
                        // With no update, the row loses its background and click handling and
                        // shows the default hint.
                        newVersionLayout.setBackground(null);
                        newVersionLayout.setEnabled(false);

                        updateHintText.setTextColor(getResources().getColor(
                                R.color.tortavia_font_black));
                        updateHintText
                                .setText(R.string.Txtv_ConnectClingDeviceInfoNew_DeviceControlPanelVersionUpdateHint);
                        newVersionNumText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the multi-device list on info page 0: one row for the bound main device and one for
     * the bound accessory. Tapping the accessory row opens the accessory page.
     */
    private void refreshBoundDeviceList() {
        int deviceID = 0;
        LinearLayout LLayDeviceList = (LinearLayout) (viewList.get(0))
                .findViewById(R.id.Llay_ConnectClingDeviceInfoNew_MultiDevice);

        LLayDeviceList.removeAllViews();

        LogUtil.debug(logTag, "mnBoundDeviceNumber: %d, mnBoundAffiliateNum: %d",
                boundClingCount,
                boundAffiliateCount);

        if (boundClingCount > 0) {
            DeviceDetailDeviceListUnitView unitView = new DeviceDetailDeviceListUnitView(this, null);
            String strDeviceSN = AppState.getInstance().serialNumber;
            unitView.setTag(strDeviceSN); // add device token here

            String strShortSN = null;
            if (!TextUtils.isEmpty(strDeviceSN)) {
                // Tries every prefix from 1 to 21. A later match overwrites an earlier one, so the
                // highest matching index wins.
                for (int i = 1; i < 22; i++) {
                    String strDeviceID = GeoUtil.getDeviceIdPrefix(i);
                    if (!TextUtils.isEmpty(strDeviceID)
                            && strDeviceSN.startsWith(strDeviceID))
                        deviceID = i;
                }

                // The short serial is the last four characters, so "AB1234567" becomes "4567".
                // Serials shorter than five characters get no short form and no row content.
                if (strDeviceSN.length() >= 5)
                    strShortSN = strDeviceSN.substring(strDeviceSN.length() - 4);
            }

            // Only type indexes 1-11 and 18-20 with a short serial get their row filled. Other
            // matches add a row that is left unfilled.
            if ((deviceID >= 1 && deviceID <= 11
                    || deviceID == 18
                    || deviceID == 19
                    || deviceID == 20) && strShortSN != null) {
                unitView.updateView(deviceID, strShortSN, true);
            }
            deviceUnitViews.add(unitView);
            LLayDeviceList.addView(unitView);
        }

        if (boundAffiliateCount > 0) {
            DeviceDetailDeviceListUnitView unitView = new DeviceDetailDeviceListUnitView(this, null);

            // The accessory row is filled with type 16 and its token, and only when a token is
            // stored.
            String headbandToken = AppState.getInstance().affiliateToken;
            if (headbandToken != null) {
                unitView.setTag(headbandToken); // add device token here
                unitView.updateView(16, headbandToken, true);
            }

            unitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindStep = ViewPageHrmInfo;
                    showPage(bindStep);
                }
            });

            deviceUnitViews.add(unitView);
            LLayDeviceList.addView(unitView);
        }
    }

    /**
     * Sets up info page 0 for the bound device: background, pick-new-device link, single or multi
     * layout, icon, type and serial, version row and the setting entries.
     * bindViewIds(ViewPageDeviceInfo) must have run first, because every id field read here is set
     * there.
     */
    private void initMainPage() {
        TopCenterImageView blurBg = (TopCenterImageView) findViewById(R.id.Blur_ConnectClingDeviceInfoNew_BackGround);
        setCachedBackground(blurBg);

        // new version
        newVersionBgView = (RelativeLayout) (viewList.get(0)).findViewById(newVersionBgId);

        // pick up new device
        TextView PickUpNewDevice = (TextView) (viewList.get(0))
                .findViewById(R.id.Txtv_ConnectClingDeviceInfoV2_PickUpNewDeviceTitle);
        PickUpNewDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(DeviceConnectViewPagerV2Activity.class);
            }
        });

        RelativeLayout single = (RelativeLayout) (viewList.get(0))
                .findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_OneDevice);
        ScrollView multi = (ScrollView) (viewList.get(0))
                .findViewById(R.id.Scrv_ConnectClingDeviceInfoNew_MultiDevice);

        boundClingCount = 0;
        boundAffiliateCount = 0;
        if (ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
            boundClingCount++;
        }

        if (ClingSharedPreferenceUtil.getInstance().isAffiliateBound()) {
            boundAffiliateCount++;
        }

        // Exactly one bound main device and no accessory gives the single layout. A main device
        // plus an accessory (1+1=2) gives the multi layout. An accessory alone, or nothing bound,
        // leaves both layouts as the XML defines them.
        if (boundClingCount + boundAffiliateCount == 1
                && boundClingCount == 1) {
            single.setVisibility(View.VISIBLE);
            multi.setVisibility(View.GONE);
        } else if ((boundClingCount + boundAffiliateCount) > 1
                && boundClingCount >= 1) {
            single.setVisibility(View.GONE);
            multi.setVisibility(View.VISIBLE);
            refreshBoundDeviceList();
        }

        // now we have to deal with single device case
        deviceIcon = (ImageView) (viewList.get(0)).findViewById(deviceIconId);

        int nResID = ClingCommonUtil.getDeviceIconResId();
        if (nResID > 0)
            deviceIcon.setImageResource(nResID);

        TextView deviceType = (TextView) (viewList.get(0))
                .findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_DeviceType);
        if (deviceType != null) {
            if (GeoUtil.getDeviceTypeName() != null)
                deviceType.setText(GeoUtil.getDeviceTypeName());
        }

        TextView deviceNum = (TextView) (viewList.get(0))
                .findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_DeviceNum);
        // Without the serial view the method returns here, so the version row and setting entries
        // below are not wired.
        if (null == deviceNum)
            return;

        String strSN = ClingSharedPreferenceUtil.getInstance().getClingId();
        deviceNum.setText((strSN == null) ? "N/A" : strSN);

        // - current version
        currentVersionText = (TextView) (viewList.get(0)).findViewById(currentVersionId);

        // - new version if any
        newVersionLayout = (LinearLayout) (viewList.get(0)).findViewById(newVersionLayoutId);
        newVersionNumText = (TextView) (viewList.get(0)).findViewById(newVersionNumId);
        updateHintText = (TextView) (viewList.get(0)).findViewById(updateHintId);

        // Runs only after the three version views above are found, since refreshFirmwareInfo
        // writes to them.
        refreshFirmwareInfo();

        // - device info
        deviceInfoView = (RelativeLayout) (viewList.get(0)).findViewById(deviceInfoId);
        deviceInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindStep = ViewPageDeviceInfov2;
                showPage(bindStep);
            }
        });

        // - device func
        deviceFuncView = (RelativeLayout) (viewList.get(0)).findViewById(deviceFuncId);
        // Lite and minimal models hide this entry. Its listener is attached either way.
        if (GeoUtil.isLiteModel() || GeoUtil.isMinimalModel()) {
            deviceFuncView.setVisibility(View.GONE);
        }
        deviceFuncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(DeviceSettingViewPagerActivity.class);
            }
        });

        // - smart notification
        smartNotifView = (RelativeLayout) (viewList.get(0)).findViewById(smartNotifId);
        if (GeoUtil.isLiteModel() || GeoUtil.isMinimalModel()) {
            smartNotifView.setVisibility(View.GONE);
        }
        smartNotifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(SettingSmartAndReminderActivity.class);
            }
        });

        // - sport parameter
        sportParamView = (RelativeLayout) (viewList.get(0)).findViewById(sportParamId);
        // Only minimal models hide the sport parameter entry, while lite models keep it.
        if (GeoUtil.isMinimalModel()) {
            sportParamView.setVisibility(View.GONE);
        }
        sportParamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(SettingAdvanceActivity.class);
            }
        });

        // - usage instruction
        usageInstrView = (RelativeLayout) (viewList.get(0)).findViewById(usageInstrId);
        if (GeoUtil.isLiteModel() || GeoUtil.isMinimalModel()) {
            usageInstrView.setVisibility(View.GONE);
        }
        usageInstrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(SettingUserManualActivity.class);
            }
        });

        // - default restore
        defaultSettingText = (TextView) (viewList.get(0)).findViewById(defaultSettingId);
        if (GeoUtil.isLiteModel() || GeoUtil.isMinimalModel()) {
            defaultSettingText.setVisibility(View.GONE);
        }
        defaultSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreDefaultsDialog();
            }
        });

        // - new version
        closeIcon = (ImageView) (viewList.get(0))
                .findViewById(closeIconId);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newVersionBgView.setVisibility(View.GONE);
            }
        });

        // Updates the latest version text and the blinking upgrade indicator for a bound device.
        updateDeviceDetails();
    }

    /**
     * Fills the details page (info page 1) after bindViewIds(ViewPageDeviceInfov2). For an unbound
     * device it only hides the remove action. Otherwise it sets icon, type, serial and detail
     * content on the UI thread and wires the remove confirmation.
     */
    private void initDeviceInfoPage() {
        v2Icon = (ImageView) viewList.get(1).findViewById(v2IconId);
        v2DeviceTypeText = (TextView) viewList.get(1).findViewById(v2DeviceTypeId);
        v2DeviceNumText = (TextView) viewList.get(1).findViewById(v2DeviceNumId);
        v2DeviceDetailView = (DeviceInfoDetailView) viewList.get(1).findViewById(v2DetailId);
        v2RemoveText = (TextView) viewList.get(1).findViewById(v2RemoveId);

        if (!ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
            v2RemoveText.setVisibility(View.GONE);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*
                 * Our layout set as: - Cling device icon - Cling device type - Cling device num
                 * (SN) - Device info detail ------------------------------ (top: basic info) -
                 * Remove device ------------------------------ (bottom: info action)
                 */

                // get cling device icon and do setup
                int nResID = ClingCommonUtil.getDeviceIconResId();
                if (nResID > 0)
                    v2Icon.setImageResource(nResID);

                // get cling device type and do setup
                if (v2DeviceTypeText != null) {
                    if (GeoUtil.getDeviceTypeName() != null)
                        v2DeviceTypeText.setText(GeoUtil.getDeviceTypeName());
                }

                // get cling device SN and do setup
                String strSN = ClingSharedPreferenceUtil.getInstance().getClingId();
                // A missing serial shows "N/A".
                if (v2DeviceNumText != null && strSN != null)
                    v2DeviceNumText.setText(strSN);
                else
                    v2DeviceNumText.setText("N/A");

                // With no communicator an empty info context is handed to the detail view.
                PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo;
                if (communicator != null)
                    deviceInfo = communicator
                            .getmRegDeviceInfo();
                else
                    deviceInfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();

                // hide touch panel item if touch not available
                v2DeviceDetailView.setTouchPanelVisible(GeoUtil.isTouchPanelAvailable());

                // set up others
                v2DeviceDetailView.setViewContent(deviceInfo);

                // remove device
                v2RemoveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = createAlertDialog(DeviceConnectViewPagerActivity.this, 2,
                                getString(R.string.Text_DeviceDetail_Remove_device_title),
                                getString(R.string.Text_DeviceDetail_Remove_device_warning));

                        alertDialog
                                .setButton(AlertDialog.BUTTON_POSITIVE,
                                        getString(R.string.String_OK),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // On confirm the health order is cleared, unbind is
                                                // requested and the cached update is dropped.
                                                // onDeregisterDone later closes the waiting dialog
                                                // and finishes this screen.
                                                if (which != AlertDialog.BUTTON_POSITIVE) {
                                                    return;
                                                }
                                                ClingSharedPreferenceUtil.getInstance()
                                                        .clearTodayHealthInfoOrder();

                                                if (communicator != null) {
                                                    communicator.unbindDevice();
                                                    showDefaultWaitingDialog();
                                                    AppState.getInstance().firmwareUpdate = null;
                                                } else {
                                                    LogUtil.debug(logTag,
                                                            "cling communicator is not existing now");
                                                }
                                            }
                                        });

                        alertDialog.show();
                    }
                });
            }
        });
    }

    /**
     * Blinks the upgrade indicator on info page 0 while an update is available and stops it
     * otherwise.
     */
    private void updateUpgradeFlashView() {
        // now we need to update latest firmware
        View updateView = (viewList.get(0))
                .findViewById(R.id.Text_connectclingdeviceinfo_firmware_upgrade_available);

        if (isFirmwareUpdateAvailable(false)) {
            LogUtil.debug(logTag, "go to addFlashview");
            startBlinking(updateView);
        } else {
            stopBlinking(updateView);
        }
    }

    /**
     * True only when a latest version is known, the communicator has registered device info with a
     * software version, and compareVersion reports the latest as greater than the device's.
     * showHint adds a toast for the unknown-version and already-latest cases only.
     */
    private boolean isFirmwareUpdateAvailable(boolean showHint) {
        if (latestVersion == null) {
            return false;
        }
        if (communicator == null) {
            return false;
        }
        PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = communicator.getmRegDeviceInfo();
        if (deviceInfo == null) {
            LogUtil.debug(logTag, "device info is not available");
            return false;
        }
        if (deviceInfo.softwareVersion == null) {
            LogUtil.debug(logTag, "device version is not available");
            if (showHint) {
                showToast(R.string.Text_cling_firmware_upgrading_version_unkown);
            }
            return false;
        }

        boolean bAvailable;
        if (ClingCommonUtil.compareVersion(latestVersion, deviceInfo.softwareVersion) > 0) {
            bAvailable = true;
        } else {
            if (showHint) {
                showToast(R.string.Text_cling_firmware_upgrading_version_latest);
            }
            bAvailable = false;
        }
        LogUtil.debug(logTag, "firmware update flash is " + bAvailable);
        return bAvailable;
    }

    /**
     * Adopts the bound service as communicator, refreshes whichever info page is showing, and
     * installs the callbacks that drive binding and firmware upgrade from device events.
     */
    @Override
    protected void onCommServiceReady() {
        if (communicatorService == null)
            return;

        communicator = communicatorService;

        if (bindStep == ViewPageDeviceInfo) {
            updateDeviceDetails();
            refreshFirmwareInfo();
        } else if (bindStep == ViewPageDeviceInfov2) {
            initDeviceInfoPage();
        }

        communicator.SetCommCallback(new ClingCommunicatorService.CommunicatorCallback() {
            @Override
            public void onDeviceConnected() {
                LogUtil.debug(logTag, "onDeviceConnected is in");
            }

            @Override
            public void onFirmwareUpgradeProgress(double progress) {
                // Every report updates currentProgress, which goBack and onDeviceDisconnected
                // read, but only a rise of more than 0.001 is logged.
                currentProgress = progress;

                if (progress - lastProgressValue > 0.001) {
                    LogUtil.debug(logTag, "progress: " + progress);
                    lastProgressValue = progress;
                }

                updateUpgradeProgress(progress);

                // On reaching 1.0 a single check is scheduled 15 s later. checkingUpgrade stops
                // duplicate checks. If the upgrade page is still up then, the BLE link is dropped
                // through disconnectRunnable.
                if (progress >= 1.0 && !checkingUpgrade) {
                    checkingUpgrade = true;
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.debug(logTag,
                                            "Firmware check: start checking upgrading...");
                                    if (firmwareUpgrading && upgradeProgressBar != null) {
                                        LogUtil.debug(logTag,
                                                "Firmware check: start checking ble connection...");
                                        if (communicator != null) {
                                            LogUtil.debug(logTag,
                                                    "Firmware check: disconnect ble connection...");
                                            runOnUiThread(disconnectRunnable);
                                        }
                                    }

                                    checkingUpgrade = false;
                                }
                            }, upgradeCheckDelayMs);
                }
            }

            // The upgrade state is cleared and the user is sent back to the info page or the scan
            // page before the failure toast.
            @Override
            public void onFirmwareUpgradeFailed(int nUpgradeResult) {
                LogUtil.debug(logTag, "onFirmwareUpgradeFailed(%d) entered.", nUpgradeResult);
                hideProgressView();
                showToast(R.string.Text_device_upgrade_failed);
            }

            @Override
            public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT info) {
                LogUtil.debug(logTag, "onDeviceInfoAvailable() is in");
                // After a memory format the firmware is resent once with the length recorded
                // before the format. The length check makes sure the bytes were not cleared in the
                // meantime.
                if (diskFormatPending) {
                    diskFormatPending = false;
                    dismissWaitingDialog();
                    if (firmwareBytes != null && firmwareBytes.length > 2) {
                        sendFirmwareToDevice(firmwareBytes, diskFormatSendLength);
                    }
                }

                if (bindStep == ViewPageDeviceInfo) {
                    updateDeviceDetails();
                    refreshFirmwareInfo();
                } else if (bindStep == ViewPageDeviceInfov2) {
                    initDeviceInfoPage();
                }
            }

            @Override
            public void onMinuteDataReceived(MinuteData minuteData) {
            }

            // The registration loop is stopped in both cases. Only a BLE failure tears the
            // connection down and shows the failed page; success is left to the polling thread.
            @Override
            public void onEndRegistration(boolean res, final boolean bBleSuccess) {
                LogUtil.debug(logTag, "onEndRegistration() is in");
                LogUtil.debug(logTag, "bBleSuccess is " + bBleSuccess);
                registrationStopped = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!bBleSuccess) {
                            if (communicator != null) {
                                communicator.stopAutoConnecting();
                                communicator.stopDeviceLeScan();
                                communicator.disconnectBleDevice();
                            }
                            bindStep = ViewPage06_failed;
                            LogUtil.debug(logTag, "ContinueBindingDevice 01");
                            showPage(bindStep);
                        }
                    }
                });
            }

            @Override
            public void onDeviceDisconnected() {
                LogUtil.debug(logTag, "onDeviceDisconnected entered.");

                // Without the upgrade page there is nothing to fail.
                if (null == upgradeProgressBar)
                    return;

                LogUtil.debug(logTag, "onDeviceDisconnected progress bar exists.");
                // A drop strictly between 0.0005 and 1.0 counts as a failed upgrade. For example,
                // 0.42 fails, while 0.0 (not started) or 1.0 (finished) are ignored.
                if (currentProgress > 0.0005 && currentProgress < 1.0) {
                    onFirmwareUpgradeFailed(8);
                }
            }

            // The waiting dialog is closed 10 s later. On an info page the activity finishes right
            // away. Failures are only logged.
            @Override
            public void onDeregisterDone(boolean res, boolean bBleSuccess) {
                LogUtil.debug(logTag, "onDeregisterDone is in");
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                        }
                    }, 10000);
                }

                if (bindStep == ViewPageDeviceInfo
                        || bindStep == ViewPageDeviceInfov2) {
                    onDeviceRemoved();
                }

                if (!res) {
                    LogUtil.debug(logTag, "onDeregisterDone bNetSuccess == false");
                }
                if (!bBleSuccess) {
                    LogUtil.debug(logTag, "onDeregisterDone bBleSuccess == false");
                    LogUtil.debug(logTag, "ble unbind failed");
                }
            }

            @Override
            public void onStreamingProgressUpdate() {
                LogUtil.debug(logTag, "onStreamingProgressUpdate() is in");
            }

            @Override
            public void onSyncFinished() {
            }

            @Override
            public void onFirmwareUpgradeComplete() {
                LogUtil.debug(logTag, "onFirmwareUpgradeComplete() is in");
                // Reacts only if this screen started the upgrade.
                if (firmwareUpgrading) {
                    showToast(R.string.Text_cling_registration_when_upgrading_done);
                    hideProgressView();
                }
            }

            // Stops registration and scanning and returns to the scan list so another device can
            // be picked.
            @Override
            public void onRegistrationDeregFinished() {
                LogUtil.debug(logTag, "onRegistrationDeregFinished() entered.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registrationStopped = true;
                        showToast(R.string.Text_cling_registration_when_deregister_done);
                        if (communicator != null) {
                            communicator.stopAutoConnecting();
                            communicator.stopDeviceLeScan();
                        }
                        bindStep = ViewPage04;
                        LogUtil.debug(logTag, "ContinueBindingDevice 02");
                        showPage(bindStep);
                    }
                });
            }

            @Override
            public void onRegistrationStarted() {
            }

            // Starts the download and upgrade on the UI thread when the device requires newer
            // firmware before registering.
            @Override
            public void onForceUpgradeBeforeReg() {
                LogUtil.debug(logTag, "onForceUpgradeBeforeReg() entered.");
                showToast(R.string.Text_Device_Upgrade_Firmware_version_too_low);
                upgradeFirmwareOnUiThread();
            }

            // Called each time the device finishes a registration pass during an upgrade, and
            // counted as a reconnect. It needs downloaded firmware and a visible upgrade page.
            // Complete progress sets the firmware params and state 6. Otherwise it fails after
            // three passes, resends the whole image on models without DFU retry, or sets the
            // params and state 1 to resume.
            @Override
            public void onPerformRegistrationEnd() {
                firmwareDisconnectCount++;
                LogUtil.debug(logTag, "onPerformRegistrationEnd(), mnFirmwareUpgradeDisconnectCnt="
                        + firmwareDisconnectCount);

                if (firmwareBytes == null
                        || firmwareBytes.length <= 2) {
                    LogUtil.debug(logTag, "onPerformRegistrationEnd(), firmware not ready");
                    return;
                }

                LogUtil.debug(logTag, "onPerformRegistrationEnd(), firmware ready");

                if (upgradeProgressBar == null) {
                    LogUtil.debug(logTag, "onPerformRegistrationEnd(), progress bar not ready");
                    return;
                }

                LogUtil.debug(logTag, "onPerformRegistrationEnd(), progress bar ready");
                if (currentProgress >= 0.9999) { // disconnect
                    LogUtil.debug(logTag, "onPerformRegistrationEnd(), progress is 100");

                    // Subtracts the two trailing CRC bytes, the same length sendFirmwareToDevice
                    // uses in the checked path.
                    int result = communicator.setFirmwareParams(
                            firmwareBytes, firmwareBytes.length - 2);
                    if (0 != result)
                        return;

                    communicator.setFirmwareUpgradeState(6);

                    return;
                }

                LogUtil.debug(logTag, "onPerformRegistrationEnd(), progress < 100");
                // For example, on the third pass with progress at 0.5 the count reaches 3 and the
                // upgrade is reported as failed with code 8.
                if (firmwareDisconnectCount >= maxAttempts) {
                    onFirmwareUpgradeFailed(8);
                    return;
                }

                if (!GeoUtil.isDfuRetrySupported()) {
                    sendFirmwareToDevice(firmwareBytes, firmwareBytes.length - 2);
                    return;
                }

                int result = communicator.setFirmwareParams(
                        firmwareBytes, firmwareBytes.length - 2);
                if (0 != result)
                    return;

                communicator.setFirmwareUpgradeState(1);
            }
        });
    }

    /**
     * Drops the BLE link once. Clearing gattConnected makes later posts of this runnable, from
     * registration, the upgrade check or deregistration, do nothing until the base marks the link
     * connected again.
     */
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (gattConnected && communicator != null) {
                communicator.disconnectBleDevice();
                gattConnected = false;
            }
        }
    };

    private Handler handler = null;
    /**
     * Delay for the post-upgrade connection check, 15000 ms.
     */
    private long upgradeCheckDelayMs = 15000;
    /**
     * Guards against more than one upgrade check being scheduled at a time.
     */
    private boolean checkingUpgrade = false;

    /**
     * Ends the upgrade view on the UI thread: it clears the firmware and progress, stops the
     * running flag and releases the wake lock. If the upgrade page was up, it returns to the info
     * page for a bound device or to the scan page otherwise, then nulls the progress views so
     * later callbacks treat the upgrade as over.
     */
    private void hideProgressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.debug(logTag, "hideProgressView() entered.");
                    firmwareBytes = null;
                    currentProgress = 0.0;
                    lastProgressValue = 0.0;
                    firmwareUpgrading = false;

                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                    if (upgradeProgressBar != null) {
                        if (ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
                            bindStep = ViewPageDeviceInfo;
                            showPage(bindStep);
                            navigationBar.setNavTitle(R.string.Text_connectclingdeviceinfo_title);
                            resetUpgradeState(true);
                        } else {
                            // show registration view now.
                            bindStep = ViewPage04;
                            showPage(bindStep);
                            navigationBar.setNavTitle(R.string.Text_connectclingmainpagenew_title);
                        }
                        upgradeProgressBar = null;
                        upgradePercentText = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Progress as a 0..1 fraction shared by the callbacks, goBack and the upgrade page setup.
     */
    private double lastProgressValue = 0.0;
    private double currentProgress = 0.0;

    /**
     * Writes the upgrade progress on the UI thread. For example, 0.4567 becomes 45.67, which sets
     * the bar to 45 and is passed to the format string. From 0.9992 up the text is the literal
     * "100%".
     */
    private void updateUpgradeProgress(final double progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float fProgress = (float) (progress * 100.0);

                if (upgradeProgressBar != null) {
                    upgradeProgressBar.setProgress((int) fProgress);
                }

                if (upgradePercentText != null) {
                    if (progress < 0.9992) {
                        String strPattern = getString(R.string.Text_device_upgrade_progress_format);
                        upgradePercentText.setText(
                                String.format(strPattern, fProgress));
                    } else {
                        upgradePercentText.setText("100%");
                    }
                }
            }
        });
    }

    private void resetUpgradeState(boolean initConfig) {
    }

    /**
     * Finishes on the UI thread once the device has been removed.
     */
    private void onDeviceRemoved() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(logTag, "removeDeviceFinished is in");
                finishActivity();
            }
        });
    }

    private void upgradeFirmwareOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadAndUpgradeFirmware();
            }
        });
    }

    /**
     * On confirm, copies the stored device config and pace config, overwrites their fields with
     * fixed defaults for the device's region and model family, and pushes both to the server. The
     * reply chain in networkCallback then reloads the profile and writes it to the device.
     */
    private void showRestoreDefaultsDialog() {
        if (!isFinishing()) {
            AlertDialog alertDialog = createAlertDialog(this,
                    2, getString(R.string.Txtv_DeviceSetting_PopDefaultTitle),
                    getString(R.string.Txtv_DeviceSetting_PopDefaultContent));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.Txtv_DeviceSetting_PopConfirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != AlertDialog.BUTTON_POSITIVE) {
                                return;
                            }

                            loadProfileSource();
                            loadUpmConfig();

                            // Flip-wrist is enabled only outside the four regions tested here.
                            if (!GeoUtil.isChinaRegion()
                                    && !GeoUtil.isTaiwanRegion()
                                    && !GeoUtil.isOverseasRegion()
                                    && !GeoUtil.isEuropeRegion()) {
                                profileCopy.bActFlipWristEn = 1;
                            } else {
                                profileCopy.bActFlipWristEn = 0;
                            }
                            profileCopy.bActPressHoldEn = 1;
                            profileCopy.bActTapEn = 1;
                            profileCopy.paceKeepScreenOn = 0;

                            profileCopy.nActHoldInterval = 1;
                            profileCopy.nScreenOffNormal = 5;
                            profileCopy.nScreenOffHR = 25;
                            profileCopy.bNavShakeWrist = 0;
                            profileCopy.weekendAlarm = 0;

                            profileCopy.bNavTapEn = 1;
                            profileCopy.streamingMode = 0;
                            profileCopy.hrDayInterval = 15;
                            profileCopy.hrNightInterval = 30;
                            profileCopy.tempDayInterval = 15;

                            profileCopy.tempNightInterval = 30;
                            profileCopy.bIdleAlertEn = 0;
                            profileCopy.idleAlertInterval = 30;
                            profileCopy.idleAlertHourStart = 8;
                            profileCopy.idleAlertHourEnd = 20;

                            profileCopy.nSleepSensitivity = 1;
                            profileCopy.nStepSensitivity = 0;
                            profileCopy.hrBroadcastEnable = 0;
                            profileCopy.languageCode = "zh-cn";
                            profileCopy.languageType = 1;

                            if (GeoUtil.isHeartRateModel()
                                    || GeoUtil.isSleepModel()) {
                                profileCopy.vocSampleRate = 0;
                                profileCopy.alcoholSensitivity = 2;
                            }

                            // The page value is chosen by the first model family that matches. A
                            // device in none of them keeps its current page.
                            upmConfigCopy.screen = 0;
                            if (GeoUtil.isWatchModel()) {
                                upmConfigCopy.page = 3103;
                            } else if (GeoUtil.isBandModel()) {
                                upmConfigCopy.page = 1055;
                            } else if (GeoUtil.isSportModel()) {
                                upmConfigCopy.page = 273;
                            } else if (GeoUtil.isBasicModel()) {
                                upmConfigCopy.page = 17;
                            }
                            upmConfigCopy.touchVibration = 0;

                            // The label is chosen by the first matching model family. Others keep
                            // their stored label.
                            if (GeoUtil.isBasicModel()
                                    || GeoUtil.isWatchModel()
                                    || GeoUtil.isBandModel()
                                    || GeoUtil.isKidsModel()
                                    || GeoUtil.isGpsModel()
                                    || GeoUtil.isPayModel()) {
                                upmConfigCopy.label = "Aster Wear";
                            } else if (GeoUtil.isThermometerModel()) {
                                upmConfigCopy.label = "Calora";
                            } else if (GeoUtil.isHealthModel()
                                    || GeoUtil.isHealthProModel()) {
                                upmConfigCopy.label = "Nima Care";
                            } else if (GeoUtil.isSportModel()) {
                                upmConfigCopy.label = "Orbit Active";
                            } else if (GeoUtil.isFitnessProModel()) {
                                upmConfigCopy.label = "Summa Active";
                            }
                            upmConfigCopy.runPage = 119;
                            upmConfigCopy.sleepHourBegin = 23;
                            upmConfigCopy.sleepMinBegin = 0;
                            upmConfigCopy.sleepHourEnd = 6;
                            upmConfigCopy.sleepMinEnd = 0;
                            // Keeps only the low seven bits. For example, 0xFF becomes 0x7F, which
                            // clears bit 7.
                            upmConfigCopy.weekChoice = upmConfigCopy.weekChoice & 0x7F;
                            showDefaultWaitingDialog();
                            pushUserProfile();
                            pushUpmConfig();
                        }
                    });

            alertDialog.show();
        }
    }

    /**
     * Sends the app language to both the device and the server. Traditional Chinese is checked
     * first and maps to "zh-tw"/2, simplified maps to "zh-cn"/1, and anything else to "en-us"/0.
     */
    private void syncLanguageSetting() {
        String strLang = "en-us";
        int nLangID = 0;

        if (GeoUtil.isTraditionalChinese()) {
            strLang = "zh-tw";
            nLangID = 2;
        } else if (GeoUtil.isSimplifiedChinese()) {
            strLang = "zh-cn";
            nLangID = 1;
        }

        if (null != communicator) {
            communicator.updateLanguageType(nLangID);
            communicator.setLanguageTypeDirectly();
        }
        if (networkRequester != null) {
            networkRequester.setDeviceLanguage(strLang, networkCallback);
        }
    }

    /**
     * Shows the latest version, or padded "N/A", on info page 0 and refreshes the blink indicator.
     * It returns quietly when the page has no such view.
     */
    private void updateLatestVersionView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView latestVersionView = (TextView) (viewList.get(0))
                        .findViewById(R.id.Text_connectclingdeviceinfo_LatestVersion_Num);
                if (null == latestVersionView)
                    return;

                latestVersionView.setText(latestVersion != null ? latestVersion
                        : "       N/A");

                updateUpgradeFlashView();
            }
        });
    }

    /**
     * Updates the registration bar and percent on the UI thread. It logs only when the percent
     * changes, so 45 shows "45%" and is logged once.
     */
    private void updateRegistrationProgress(final int nProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    if (lastLoggedProgress != nProgress) {
                        LogUtil.debug(logTag, "nProgress in update is " + nProgress);
                        lastLoggedProgress = nProgress;
                    }
                    progressBar.setProgress(nProgress);
                    progressPercentText.setText(String.valueOf(nProgress) + "%");
                }
            }
        });
    }

    /**
     * For a bound device only, refreshes the latest version view on the UI thread.
     */
    private void updateDeviceDetails() {
        LogUtil.debug(logTag, "updateDeviceDetails is in");
        if (!ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLatestVersionView();
                if (communicator != null) {
                    communicator.getmRegDeviceInfo();
                } else {
                    new PERIPHERAL_DEVICE_INFO_CONTEXT();
                }
            }
        });
    }

    /**
     * Downloads the firmware on a new thread, verifies it and sends it. Models without CRC whose
     * latest version is at or below defaultVersion send the whole file. All others compare the
     * file's trailing CRC with one computed over the rest and send length-2 bytes only on a match.
     * Network lookup errors show a network error, and other IO errors a download-failed toast.
     */
    private void downloadAndUpgradeFirmware() {
        if (communicator == null)
            return;

        showDefaultWaitingDialog();

        new Thread() {
            @Override
            public void run() {
                try {
                    FileDownloader downloader = new FileDownloader();
                    InputStream inputStream = downloader.openStream(firmwareUrl);
                    // No stream means the download could not start.
                    if (inputStream == null) {
                        dismissWaitingDialog();
                        showToast(R.string.Text_device_upgrade_download_file_failed);
                        return;
                    }

                    // now downloading firmware to memory
                    try {
                        // The stream is closed in finally even if reading throws, and the
                        // exception then reaches the catch blocks below.
                        firmwareBytes = downloader.readBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    // sending firmware data to peripheral device
                    if (firmwareBytes == null)
                        return;

                    // From here firmwareBytes is non-null and holds the downloaded file.
                    dismissWaitingDialog();
                    LogUtil.debug(logTag,
                            String.format("downlaod firmware: %d, crc: %x %x",
                                    firmwareBytes.length,
                                    firmwareBytes[firmwareBytes.length - 1],
                                    firmwareBytes[firmwareBytes.length - 2]));

                    if (GeoUtil.isNoCrcModel()
                            && ClingCommonUtil.compareVersion(latestVersion, defaultVersion) <= 0) {
                        // check not required
                        sendFirmwareToDevice(firmwareBytes,
                                firmwareBytes.length);
                    } else {
                        // the last two bytes hold the file crc, high byte last
                        int byteCRC = (((int) (firmwareBytes[firmwareBytes.length - 1]) & 0xFF) << 8);
                        // The checksum is little-endian: the byte at length-2 is the low byte and
                        // the byte at length-1 the high byte. For example, 0x34 then 0x12 gives
                        // 0x1234.
                        byteCRC |= ((int) (firmwareBytes[firmwareBytes.length - 2]) & 0xFF);
                        int crc = (int) (byteCRC & 0xFFFF);

                        // Computes the CRC over every byte except the last two, seeded with
                        // 0xFFFF, for comparison with the stored value.
                        int calcrc = ClingCommonUtil.computeCrc(firmwareBytes, firmwareBytes.length - 2,
                                0xFFFF);
                        LogUtil.debug(logTag, String.format(
                                "gotcrc: 0x%x, file crc: 0x%x", calcrc, crc));

                        if (calcrc == crc) {
                            sendFirmwareToDevice(firmwareBytes, firmwareBytes.length - 2);
                        } else {
                            LogUtil.error(logTag, String.format(
                                    "Check crc ERROR: gotcrc: 0x%x, file crc: 0x%x", calcrc,
                                    crc));
                            showToast(R.string.Text_device_upgrade_download_file_failed);
                            resetUpgradeState(true);
                        }
                    }
                } catch (MalformedURLException | SocketException
                        | UnknownHostException e) {
                    dismissWaitingDialog();
                    showNetworkError(e);
                    e.printStackTrace();
                } catch (IOException e) {
                    dismissWaitingDialog();
                    showToast(R.string.Text_device_upgrade_download_file_failed);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Creates the lock once and acquires it. Because it is not reference counted, one release
     * frees it however many times it was acquired. Failures are only printed.
     */
    private void acquireWakeLock() {
        try {
            if (null == wakeLock) {
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "FirmwareUpgradeWakelockTag");
                wakeLock.setReferenceCounted(false);
            }

            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager to a page and prepares it. In info mode it wires page 0, page 1, the upgrade
     * page or the accessory page. In binding mode it hides back on the success page and page 07,
     * attaches the next button (and FAQ on page 02), starts the scan on page 04, and connects and
     * starts the registration thread on page 05.
     */
    private void showPage(int pageIndex) {
        LogUtil.debug(logTag, "PageIndex is " + pageIndex);

        if (viewMode == ViewPageResType_Info) {
            switch (pageIndex) {
                case ViewPageDeviceInfo:
                    LogUtil.debug(logTag, "ViewPageDeviceInfo is in");
                    navigationBar.setNavTitle(R.string.Text_connectclingdeviceinfo_title);
                    navigationBar.setNavBackVisible(true);
                    // The page is selected and its ids are bound before initMainPage, which looks
                    // views up through those ids.
                    viewPager.setCurrentItem(pageIndex);
                    bindViewIds(pageIndex);
                    initMainPage();
                    break;

                case ViewPageDeviceInfov2:
                    LogUtil.debug(logTag, "ViewPageDeviceInfo is in");
                    viewPager.setCurrentItem(pageIndex);
                    bindViewIds(pageIndex);
                    navigationBar
                            .setNavTitle(R.string.Txtv_ConnectClingDeviceInfoNew_DeviceControlPanelDeviceInfoTitle);
                    initDeviceInfoPage();
                    break;

                case ViewPageUpgradeFW:
                    navigationBar.setNavBackVisible(false);
                    // The lock is held for the whole upgrade and released in hideProgressView or
                    // onDestroy.
                    acquireWakeLock();

                    viewPager.setCurrentItem(pageIndex);
                    bindViewIds(pageIndex);

                    // Progress restarts at 0 so goBack and onDeviceDisconnected judge only this
                    // upgrade.
                    currentProgress = 0.0;
                    lastProgressValue = 0.0;
                    upgradeProgressBar = (ProgressBar) viewList.get(pageIndex)
                            .findViewById(upgradeProgressBarId);
                    upgradeProgressBar.setProgress(0);

                    upgradePercentText = (TextView) viewList.get(pageIndex)
                            .findViewById(upgradePercentId);
                    if (upgradePercentText != null) {
                        String strPattern = getString(R.string.Text_device_upgrade_progress_format);
                        upgradePercentText.setText(String.format(strPattern, 0.0));
                    }
                    break;

                case ViewPageHrmInfo:
                    viewPager.setCurrentItem(pageIndex);
                    break;

                default:
                    break;
            }

            return;
        }

        if (pageIndex == ViewPage06_success || pageIndex == ViewPage07) {
            navigationBar.setNavBackVisible(false);
        } else {
            navigationBar.setNavBackVisible(true);
        }

        // Pages with a single next button all share one wiring path, and leaving the scan page
        // through it clears scanningDevices.
        if (pageIndex <= ViewPage03 || pageIndex == ViewPage06_success
                || pageIndex == ViewPage07 || pageIndex == ViewPage06_failed) {
            LogUtil.debug(logTag, "PageIndex is " + pageIndex);
            scanningDevices = false;
            viewPager.setCurrentItem(pageIndex);
            bindViewIds(pageIndex);

            LogUtil.debug(logTag, "mViewList.size" + viewList.size());
            nextButton = (Button) (viewList.get(pageIndex)).findViewById(nextButtonId);
            nextButton.setOnClickListener(nextClickListener);
            if (pageIndex == ViewPage02) {
                faqText = (TextView) (viewList.get(pageIndex)).findViewById(faqTextId);
                faqText.setOnClickListener(faqClickListener);
            }
        } else {
            if (pageIndex == ViewPage04) {
                viewPager.setCurrentItem(pageIndex);
                bindViewIds(pageIndex);

                // Checks that the scan page exists before looking up its list.
                if (viewList.size() > pageIndex) {
                    deviceListView = (ListView) (viewList.get(pageIndex))
                            .findViewById(deviceListId);

                    // Empties the rows left from a previous scan before the new scan fills them.
                    if (deviceListAdapter != null) {
                        deviceList.clear();
                        deviceListAdapter.notifyDataSetChanged();
                    }

                    if (communicator != null) {
                        LogUtil.debug(logTag, "Start LE scan now");
                        // Clears the registered device id and restarts the scan so the list is
                        // built from a new scan.
                        communicator.setRegisteredDeviceID(null);
                        communicator.stopDeviceLeScan();
                        communicator.scanLeDevice(300000L);
                    } else {
                        LogUtil.debug(logTag, "mPrivClingComm == null");
                    }

                    scanningDevices = true;
                    refreshScanList();
                }

                deviceListView.setOnItemClickListener(deviceItemClickListener);
            } else if (pageIndex == ViewPage05) {
                viewPager.setCurrentItem(pageIndex);
                bindViewIds(pageIndex);

                progressPercentText = (TextView) (viewList.get(pageIndex))
                        .findViewById(progressPercentId);
                progressBar = (ProgressBar) (viewList.get(pageIndex))
                        .findViewById(progressBarId);

                // The connection is started before the thread, which polls the registration
                // percent from communicator.
                if (communicator != null) {
                    LogUtil.debug(logTag, "page05 mPrivClingComm != null");
                    LogUtil.debug(logTag, "page05 mDeviceAddress is " + mDeviceAddress);
                    communicator.resetConnectionState();
                    communicator.connectBleDevice(mDeviceAddress);
                }

                // Resets the stop flag and replaces registrationThread. Any earlier worker then
                // fails its loop check and exits.
                registrationStopped = false;
                registrationThread = new Thread(new RegistrationRunnable());
                registrationThread.start();
            }
        }
    }

    /**
     * Only stores resource ids for the given page in the current viewMode; callers look the views
     * up afterwards. Main mode maps ids only for page 0. The nine binding sets share the same
     * fields, so showPage can wire any device type the same way. Info mode maps ids for pages 0-2.
     */
    private void bindViewIds(int pageIndex) {
        if (viewMode == ViewPageResType_Main && pageIndex == ViewPageMain) {
            clingEntryId = R.id.Layout_connectclingmainpagenew_ConnectCling;
            bandEntryId = R.id.Layout_connectclingmainpagenew_ConnectClingBand;
            goEntryId = R.id.Rlay_connectclingmainpagenew_ConnectClingGo;
            vocEntryId = R.id.Layout_connectclingmainpagenew_ConnectClingBandVOC;
            rainFlowerEntryId = R.id.Layout_connectclingmainpagenew_ConnectRainFlower;
            trinketEntryId = R.id.Layout_connectclingmainpagenew_ConnectTrinket1;
            paceEntryId = R.id.Layout_connectclingmainpagenew_ConnectPace;
            settingNavId = R.id.Text_connectclingmainpagenew_Nav2setting;
            buyClingId = R.id.Text_connectclingmainpagenew_BuyCling;
        } else if (viewMode == ViewPageResType_Cling
                || viewMode == ViewPageResType_Band
                || viewMode == ViewPageResType_VOC
                || viewMode == ViewPageResType_RainFlower
                || viewMode == ViewPageResType_Trink
                || viewMode == ViewPageResType_Pace
                || viewMode == ViewPageResType_Lemon2
                || viewMode == ViewPageResType_GoGPS
                || viewMode == ViewPageResType_GoPay) {
            switch (pageIndex) {
                case ViewPage01:
                    if (viewMode == ViewPageResType_Cling) {
                        nextButtonId = R.id.Button_connectclingpage01new_Next;
                    } else if (viewMode == ViewPageResType_Band) {
                        nextButtonId = R.id.Btn_ConnectBand_Page01Next;
                    } else if (viewMode == ViewPageResType_VOC) {
                        nextButtonId = R.id.Btn_ConnectBandVOC_Page01Next;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        nextButtonId = R.id.Btn_ConnectRainFlower_Page01Next;
                    } else if (viewMode == ViewPageResType_Trink) {
                        nextButtonId = R.id.Btn_ConnectTrink_Page01Next;
                    } else if (viewMode == ViewPageResType_Pace) {
                        nextButtonId = R.id.Btn_ConnectPace_Page01Next;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        nextButtonId = R.id.Btn_ConnectLemon2_Page01Next;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        nextButtonId = R.id.Btn_ConnectGoGPS_Page01Next;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        nextButtonId = R.id.Btn_ConnectGoPay_Page01Next;
                    }

                    break;
                case ViewPage02:
                    if (viewMode == ViewPageResType_Cling) {
                        nextButtonId = R.id.Button_connectclingpage02new_Next;
                        faqTextId = R.id.Text_connectclingpage02new_CannotConnectHint;
                    } else if (viewMode == ViewPageResType_Band) {
                        nextButtonId = R.id.Btn_ConnectBand_Page02Next;
                        faqTextId = R.id.Txtv_ConnectBand_Page02FAQ;
                    } else if (viewMode == ViewPageResType_VOC) {
                        nextButtonId = R.id.Btn_ConnectBandVOC_Page02Next;
                        faqTextId = R.id.Txtv_ConnectBandVOC_Page02FAQ;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        nextButtonId = R.id.Btn_ConnectRainFlower_Page02Next;
                        faqTextId = R.id.Txtv_ConnectRainFlower_Page02FAQ;
                    } else if (viewMode == ViewPageResType_Trink) {
                        nextButtonId = R.id.Btn_ConnectTrink_Page02Next;
                        faqTextId = R.id.Txtv_ConnectTrink_Page02FAQ;
                    } else if (viewMode == ViewPageResType_Pace) {
                        nextButtonId = R.id.Btn_ConnectPace_Page02Next;
                        faqTextId = R.id.Txtv_ConnectPace_Page02FAQ;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        nextButtonId = R.id.Btn_ConnectLemon2_Page02Next;
                        faqTextId = R.id.Txtv_ConnectLemon2_Page02FAQ;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        nextButtonId = R.id.Btn_ConnectGoGPS_Page02Next;
                        faqTextId = R.id.Txtv_ConnectGoGPS_Page02FAQ;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        nextButtonId = R.id.Btn_ConnectGoPay_Page02Next;
                        faqTextId = R.id.Txtv_ConnectGoPay_Page02FAQ;
                    }
                    break;

                case ViewPage03:
                    if (viewMode == ViewPageResType_Cling) {
                        nextButtonId = R.id.Button_connectclingpage03new_Next;
                    } else if (viewMode == ViewPageResType_Band) {
                        nextButtonId = R.id.Btn_ConnectBand_Page03Next;
                    } else if (viewMode == ViewPageResType_VOC) {
                        nextButtonId = R.id.Btn_ConnectBandVOC_Page03Next;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        nextButtonId = R.id.Btn_ConnectRainFlower_Page03Next;
                    } else if (viewMode == ViewPageResType_Trink) {
                        nextButtonId = R.id.Btn_ConnectTrink_Page03Next;
                    } else if (viewMode == ViewPageResType_Pace) {
                        nextButtonId = R.id.Btn_ConnectPace_Page03Next;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        nextButtonId = R.id.Btn_ConnectLemon2_Page03Next;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        nextButtonId = R.id.Btn_ConnectGoGPS_Page03Next;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        nextButtonId = R.id.Btn_ConnectGoPay_Page03Next;
                    }
                    break;
                // The scan page needs only its list id.
                case ViewPage04:
                    if (viewMode == ViewPageResType_Cling) {
                        deviceListId = R.id.list_connectclingpage04new_IdandSignal;
                    } else if (viewMode == ViewPageResType_Band) {
                        deviceListId = R.id.Lstv_ConnectBand_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_VOC) {
                        deviceListId = R.id.Lstv_ConnectBandVOC_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        deviceListId = R.id.Lstv_ConnectRainFlower_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_Trink) {
                        deviceListId = R.id.Lstv_ConnectTrink_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_Pace) {
                        deviceListId = R.id.Lstv_ConnectPace_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        deviceListId = R.id.Lstv_ConnectLemon2_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        deviceListId = R.id.Lstv_ConnectGoGPS_Page04IdandSignalList;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        deviceListId = R.id.Lstv_ConnectGoPay_Page04IdandSignalList;
                    }
                    break;
                // The progress page needs the percent text and bar ids that page 05 setup looks
                // up.
                case ViewPage05:
                    if (viewMode == ViewPageResType_Cling) {
                        progressPercentId = R.id.Text_connectclingpage05new_progressbarpercent;
                        progressBarId = R.id.ProgBar_connectclingpage05new_ProgressBar;
                    } else if (viewMode == ViewPageResType_Band) {
                        progressPercentId = R.id.Txtv_ConnectBand_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectBand_Page05progressbar;
                    } else if (viewMode == ViewPageResType_VOC) {
                        progressPercentId = R.id.Txtv_ConnectBandVOC_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectBandVOC_Page05progressbar;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        progressPercentId = R.id.Txtv_ConnectRainFlower_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectRainFlower_Page05progressbar;
                    } else if (viewMode == ViewPageResType_Trink) {
                        progressPercentId = R.id.Txtv_ConnectTrink_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectTrink_Page05progressbar;
                    } else if (viewMode == ViewPageResType_Pace) {
                        progressPercentId = R.id.Txtv_ConnectPace_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectPace_Page05progressbar;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        progressPercentId = R.id.Txtv_ConnectLemon2_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectLemon2_Page05progressbar;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        progressPercentId = R.id.Txtv_ConnectGoGPS_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectGoGPS_Page05progressbar;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        progressPercentId = R.id.Txtv_ConnectGoPay_Page05PercentNum;
                        progressBarId = R.id.Pbar_ConnectGoPay_Page05progressbar;
                    }
                    break;

                case ViewPage06_success:
                    if (viewMode == ViewPageResType_Cling) {
                        nextButtonId = R.id.Button_connectclingpage06new_successNext;
                    } else if (viewMode == ViewPageResType_Band) {
                        nextButtonId = R.id.Btn_ConnectBand_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_VOC) {
                        nextButtonId = R.id.Btn_ConnectBandVOC_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        nextButtonId = R.id.Btn_ConnectRainFlower_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_Trink) {
                        nextButtonId = R.id.Btn_ConnectTrink_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_Pace) {
                        nextButtonId = R.id.Btn_ConnectPace_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        nextButtonId = R.id.Btn_ConnectLemon2_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        nextButtonId = R.id.Btn_ConnectGoGPS_Page06SuccessNext;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        nextButtonId = R.id.Btn_ConnectGoPay_Page06SuccessNext;
                    }
                    break;

                case ViewPage06_failed:
                    if (viewMode == ViewPageResType_Cling) {
                        nextButtonId = R.id.Button_connectclingpage06new_failedtryagain;
                    } else if (viewMode == ViewPageResType_Band) {
                        nextButtonId = R.id.Btn_ConnectBand_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_VOC) {
                        nextButtonId = R.id.Btn_ConnectBandVOC_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        nextButtonId = R.id.Btn_ConnectRainFlower_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_Trink) {
                        nextButtonId = R.id.Btn_ConnectTrink_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_Pace) {
                        nextButtonId = R.id.Btn_ConnectPace_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        nextButtonId = R.id.Btn_ConnectLemon2_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        nextButtonId = R.id.Btn_ConnectGoGPS_Page06FailedNext;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        nextButtonId = R.id.Btn_ConnectGoPay_Page06FailedNext;
                    }
                    break;

                case ViewPage07:
                    if (viewMode == ViewPageResType_Cling) {
                        nextButtonId = R.id.Button_connectclingpage07new_Next;
                    } else if (viewMode == ViewPageResType_Band) {
                        nextButtonId = R.id.Btn_ConnectBand_Page07Next;
                    } else if (viewMode == ViewPageResType_VOC) {
                        nextButtonId = R.id.Btn_ConnectBandVOC_Page07Next;
                    } else if (viewMode == ViewPageResType_RainFlower) {
                        nextButtonId = R.id.Btn_ConnectRainFlower_Page07Next;
                    } else if (viewMode == ViewPageResType_Trink) {
                        nextButtonId = R.id.Btn_ConnectTrink_Page07Next;
                    } else if (viewMode == ViewPageResType_Pace) {
                        nextButtonId = R.id.Btn_ConnectPace_Page07Next;
                    } else if (viewMode == ViewPageResType_Lemon2) {
                        nextButtonId = R.id.Btn_ConnectLemon2_Page07Next;
                    } else if (viewMode == ViewPageResType_GoGPS) {
                        nextButtonId = R.id.Btn_ConnectGoGPS_Page07Next;
                    } else if (viewMode == ViewPageResType_GoPay) {
                        nextButtonId = R.id.Btn_ConnectGoPay_Page07Next;
                    }

                    break;
                default:
                    break;
            }
        } else if (viewMode == ViewPageResType_Info) {
            switch (pageIndex) {
                case ViewPageDeviceInfo:
                    newVersionBgId = R.id.Rlay_ConnectClingDeviceInfoNew_NewVersionBG;
                    deviceIconId = R.id.Imgv_ConnectClingDeviceInfoNew_Icon;
                    defaultSettingId = R.id.Txtv_ConnectClingDeviceInfoNew_Default;
                    closeIconId = R.id.Imgv_ConnectClingDeviceInfoNew_Close;
                    currentVersionId = R.id.Txtv_ConnectClingDeviceInfoNew_DeviceControlPanelVersionCurrentVersionNum;
                    newVersionLayoutId = R.id.Llay_ConnectClingDeviceInfoNew_DeviceControlPanelVersionNewVersion;
                    newVersionNumId = R.id.Txtv_ConnectClingDeviceInfoNew_DeviceControlPanelNewVersionNum;
                    updateHintId = R.id.Txtv_ConnectClingDeviceInfoNew_DeviceControlPanelVersionUpdateHint;
                    deviceInfoId = R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelDeviceInfo;
                    deviceFuncId = R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelDeviceFunc;
                    smartNotifId = R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelSmartNotification;
                    sportParamId = R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelSportParameter;
                    usageInstrId = R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelUsageInstruction;
                    break;

                case ViewPageDeviceInfov2:
                    v2IconId = R.id.Imgv_ConnectClingDeviceInfoV2_Icon;
                    v2DeviceTypeId = R.id.Txtv_ConnectClingDeviceInfoV2_DeviceType;
                    v2DeviceNumId = R.id.Txtv_ConnectClingDeviceInfoV2_DeviceNum;
                    v2DetailId = R.id.Infv_ConnectClingDeviceInfoV2_DeviceInfoDetail;
                    v2RemoveId = R.id.Txtv_ConnectClingDeviceInfoV2_RemoveDevice;
                    break;

                case ViewPageUpgradeFW:
                    upgradeProgressBarId = R.id.ProgressBar_Device_Upgrade;
                    upgradePercentId = R.id.Text_Device_Upgrade;
                    break;

                default:
                    break;
            }
        }

        LogUtil.debug(logTag, "getViewsID finished");
    }

    /**
     * Clears viewList and inflates the layout array for resID into it, in array order. Any resID
     * not matched above inflates the info layouts. An inflation error is printed and leaves the
     * list holding the pages made before it.
     */
    private void loadViewList(List<View> viewList, int resID) {
        try {
            if (resID == ViewPageResType_Main) {
                LogUtil.debug(logTag, "mViewList is changed to main");
                viewList.clear();
                for (int i = 0; i < ViewsMainResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(ViewsMainResourceID[i], null));
                }
            } else if (resID == ViewPageResType_Cling) {
                LogUtil.debug(logTag, "mViewList is changed to cling");
                viewList.clear();
                for (int i = 0; i < ViewsClingResourceID.length; i++) {

                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsClingResourceID[i], null));
                }
            } else if (resID == ViewPageResType_Band) {
                LogUtil.debug(logTag, "mViewList is changed to band");
                viewList.clear();
                for (int i = 0; i < ViewsBandResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(ViewsBandResourceID[i], null));
                }
            } else if (resID == ViewPageResType_VOC) {
                LogUtil.debug(logTag, "mViewList is changed to voc");
                viewList.clear();
                for (int i = 0; i < ViewsVOCResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsVOCResourceID[i], null));
                }
                LogUtil.debug(logTag, "ViewList.size is " + viewList.size());
            } else if (resID == ViewPageResType_RainFlower) {
                LogUtil.debug(logTag, "mViewList is changed to rainflower");
                viewList.clear();
                for (int i = 0; i < ViewsRainFlowerResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsRainFlowerResourceID[i], null));
                }
                LogUtil.debug(logTag, "ViewList.size is " + viewList.size());
            } else if (resID == ViewPageResType_Trink) {
                LogUtil.debug(logTag, "mViewList is changed to Trink");
                viewList.clear();
                for (int i = 0; i < ViewsTrinkResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsTrinkResourceID[i], null));
                }
            } else if (resID == ViewPageResType_Pace) {
                LogUtil.debug(logTag, "mViewList is changed to Pace");
                viewList.clear();
                for (int i = 0; i < ViewsPaceResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsPaceResourceID[i], null));
                }
            } else if (resID == ViewPageResType_Lemon2) {
                LogUtil.debug(logTag, "mViewList is changed to Lemon2");
                viewList.clear();
                for (int i = 0; i < ViewsLemon2ResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsLemon2ResourceID[i], null));
                }
            } else if (resID == ViewPageResType_GoGPS) {
                LogUtil.debug(logTag, "mViewList is changed to GoGPS");
                viewList.clear();
                for (int i = 0; i < ViewsGoGPSResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsGoGPSResourceID[i], null));
                }
            } else if (resID == ViewPageResType_GoPay) {
                LogUtil.debug(logTag, "mViewList is changed to GoPay");
                viewList.clear();
                for (int i = 0; i < ViewsGoPayResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(
                            ViewsGoPayResourceID[i], null));
                }
            } else {
                LogUtil.debug(logTag, "mViewList is changed to info");
                viewList.clear();
                for (int i = 0; i < ViewsInfoResourceID.length; i++) {
                    viewList.add(LayoutInflater.from(this).inflate(ViewsInfoResourceID[i], null));
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker started by page 05. It polls the communicator's registration percent every 100 ms and
     * updates the bar. At 80 percent or more it treats registration as done: it records the reboot
     * start, syncs the language, advances from page 05 to the success page and schedules a
     * disconnect 5000 ms later.
     */
    private class RegistrationRunnable implements Runnable {
        @Override
        public void run() {
            // page 05 sets progressBar before starting the thread. Without it the worker ends at
            // once.
            if (progressBar == null) {
                return;
            }

            LogUtil.debug(logTag, "reg thread entered. mStopThreadRegistration is "
                    + registrationStopped);

            int nProgress = 0;
            // Exits when stopped by a callback or by back, or when a newer worker has replaced
            // this one.
            while (!registrationStopped && registrationThread == Thread.currentThread()) {
                if (communicator == null) {
                    return;
                }

                nProgress = communicator.getRegistrationPercent();
                LogUtil.debug(logTag, "nProgress is " + nProgress);
                updateRegistrationProgress(nProgress);

                // For example, 79 keeps polling while 80 leaves the loop.
                if (nProgress >= 80) {
                    break;
                }

                DeviceConnectViewPagerActivity.this.sleepMs(100);
            }

            // A stop or a lost communicator leaves nProgress below 80, so the success step is
            // skipped.
            if (nProgress >= 80) {
                rebootStartSeconds = TimeUtils.currentSeconds();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncLanguageSetting();
                        bindStep++;
                        LogUtil.debug(logTag, "ContinueBindingDevice 09");
                        showPage(bindStep);

                        handler.postDelayed(disconnectRunnable, disconnectDelayMs);
                    }
                });
            }

            LogUtil.debug(logTag, "reg thread exiting. mStopThreadRegistration is " + registrationStopped);
        }
    }

    /**
     * Refreshes the scan list on the UI thread for each found device, throttled by refreshIfStale.
     */
    @Override
    protected void onDeviceFound() {
        LogUtil.debug(logTag, String.format("Entered."));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshIfStale();
            }
        });
    }

    private long lastRefreshMillis = 0L;

    /*
     * No more than one refresh per second.
     */
    private void refreshIfStale() {
        // With the last refresh at 1000 ms, a find at 1500 ms is skipped and one at 2100 ms
        // refreshes, since 1100 > 1000. A find at exactly 2000 ms is still skipped.
        long now = TimeUtils.currentMillis();
        if (now - lastRefreshMillis > 1000) {
            refreshScanList();
            lastRefreshMillis = now;
        }
    }

    /**
     * Drops the BLE link on the UI thread after deregistration.
     */
    @Override
    protected void onDeregister() {
        LogUtil.debug(logTag, "onClingDeregistered entered");

        runOnUiThread(disconnectRunnable);
    }

    // user profile object mapped to UI
    private DeviceConfig profileSource = null;
    /**
     * profileSource is the config read from AppState. profileCopy is the copy that the restore
     * dialog edits and pushUserProfile sends.
     */
    private DeviceConfig profileCopy = null;

    /**
     * The pace config pair works the same way: the source is read from AppState and the copy is
     * edited and sent by pushUpmConfig.
     */
    private UserProfile2.PaceConfig upmConfigSource = null;
    private UserProfile2.PaceConfig upmConfigCopy = null;

    /**
     * If copy throws, the error is printed and profileCopy keeps its previous value.
     */
    private void loadProfileSource() {
        DeviceConfig source = profileSource = AppState.getInstance().getUserProfile().deviceConfig;
        try {
            profileCopy = source.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the stored label, then copies the config. A failed copy leaves upmConfigCopy unchanged.
     */
    private void loadUpmConfig() {
        upmConfigSource = AppState.getInstance().getUserProfile().paceConfig;
        LogUtil.debug(logTag, "mUpmUPCfg.mstrNickNm is " + upmConfigSource.label);

        try {
            upmConfigCopy = upmConfigSource.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the edited device config. The server's reply to "user/profile/edit?" triggers a
     * profile reload in networkCallback.
     */
    private void pushUserProfile() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map params = profileCopy.toEditParams();
            LogUtil.debug(logTag, "edit user profile: " + params.toString());
            networkRequester.updateUserProfile(params, networkCallback);
        }
    }

    /**
     * Sends the pace config through the same profile edit request, so its reply follows the same
     * reload path.
     */
    private void pushUpmConfig() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map params = upmConfigCopy.toMap();
            LogUtil.debug(logTag, "edit user profile: " + params.toString());
            networkRequester.updateUserProfile(params, networkCallback);
        }
    }

    /**
     * Handles server replies by URL prefix: a firmware lookup, then a profile edit followed by a
     * profile get, and finally pushing the reloaded profile to the device.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        // ------------ ResponseListener Implementation ----------------//
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            // The update info is cached in AppState on every reply with data. The version view
            // changes only when upgrades are not hidden and the URL is valid.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling?")) {
                LogUtil.debug(logTag, "file/updatecling map is " + map.toString());
                Map data = (Map) map.get("data");
                if (data != null) {
                    FirmwareUpdateInfo updateInfo = new FirmwareUpdateInfo(data);
                    latestVersion = updateInfo.version;
                    firmwareUrl = updateInfo.url;
                    if (!GeoUtil.isUpgradeHidden() && GeoUtil.isValidUrl(firmwareUrl)) {
                        updateLatestVersionView();
                        LogUtil.debug(logTag,
                                String.format("got update info: " + updateInfo.toString()));
                    }
                    AppState.getInstance().firmwareUpdate = updateInfo;
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit?")) {
                if (networkRequester != null) {
                    networkRequester.getUserProfile(this);
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get?")) {
                dismissWaitingDialog();
                LogUtil.debug(logTag, "onResponse user/profile/get map is " + map.toString());
                // 更新设备上的user profile数据
                if (communicatorService != null) {
                    LogUtil.debug(logTag, "ss");
                    communicatorService.updateUserProfile();
                    communicatorService.setUserProfileDirectly();
                    communicatorService.setDeviceCfgCtx(false);
                    communicatorService.setupDeviceDirectly();
                } else {
                    showToast(R.string.Text_connect_device_failed);
                }
            }
            // Returns true for every reply, whatever its URL.
            return true;
        }

        // Closes the waiting dialog. A failed version lookup gets its own toast, and every other
        // failure a generic network toast.
        @Override
        public void onNetworkFailed(UploadRequest request, Object param) {
            LogUtil.debug(logTag, "onNetworkFailed is in");
            dismissWaitingDialog();

            if (request.type.equals("getLatestVersion")) {
                showToast(R.string.Text_cling_firmware_get_latest_version_failed);
            } else {
                showToast(R.string.Text_network_failed);
            }
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object param) {
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String stringValue) {
        }
    };
}
