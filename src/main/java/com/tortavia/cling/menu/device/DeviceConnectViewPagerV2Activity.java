/*
 * Runs a paging wizard that pairs a Bluetooth LE wearable with the account. A tap on a tile in the
 * main page set sets deviceMode, rebuilds pageViews into six wizard pages and calls showPage.
 * showPage then moves through the pre-process, light-up, Bluetooth check, device list, connecting
 * and success pages, using the shared index pageState. The list page scans and refreshes on
 * onDeviceFound. Picking a device either connects through DeviceManager (GeoUtil type 16) or opens
 * the connecting page, whose worker thread polls the registration percent. connectionDone, written
 * by service callbacks, by navigation and by onDestroy, stops that worker early.
 */
package com.tortavia.cling.menu.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.MainCloudHealthActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.RefreshablePagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.DeviceResources;
import com.tortavia.cling.util.LocaleUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.BleAdvParser;
import com.tortavia.clingsdk.bleservice.BleDeviceInfo;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.runmoresdk.gym.BleCommunicator;
import com.tortavia.runmoresdk.gym.DeviceManager;
import com.tortavia.runmoresdk.gym.ConnectionCallback;
import com.tortavia.runmoresdk.gym.BleChannelManager;
import com.tortavia.runmoresdk.model.GymDeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Hosts the whole wizard in one ClingViewPager. Lifecycle and BLE events enter through onCreate,
 * onResume/onPause, onCommServiceReady and onDeviceFound, and page changes go through showPage or
 * showMainPage on the UI thread. communicatorService, navigationBar, mDevName, mDeviceAddress,
 * networkRequester and gattConnected are used but not declared here, so they come from
 * ClingBleBaseActivity.
 */
public class DeviceConnectViewPagerV2Activity extends ClingBleBaseActivity {
    private static final String TAG = DeviceConnectViewPagerV2Activity.class.getSimpleName();
    /**
     * Action string sent by showSuccessPage through sendActionBroadcast each time the success page
     * opens; its value is this class's fully qualified name.
     */
    public static final String ACTION_REGISTERATION_SUCCESSFULLY = "com.tortavia.cling.menu.device.DeviceConnectViewPagerV2Activity";

    // --- ViewPager infrastructure ---
    private ClingViewPager viewPager;
    /**
     * Created once in initPagerAdapter over the pageViews list itself. Later page-set swaps refill
     * that same list and call notifyDataSetChanged rather than making a new adapter.
     */
    private RefreshablePagerAdapter pagerAdapter = null;
    /**
     * Holds three pages (tile grid, band selection, Go selection) while deviceMode is 0, or six
     * wizard pages otherwise. buildPageViews clears and refills this instance, so the adapter and
     * every pageViews.get(n) lookup see the current set. Indexes 3 to 5 exist only in the six-page
     * set, which is why several methods check size() first.
     */
    private List<View> pageViews = new ArrayList<>();

    // --- BLE service reference ---
    private ClingCommunicatorService readyService = null;

    // --- State ---
    private int deviceMode = 0;
    /**
     * Its meaning depends on the loaded set. On the main set, 1 and 2 are the band and Go
     * selection pages; on the wizard set, 0 to 5 are the cases of showPage. goBack and goBackStep
     * read it to decide where Back leads.
     */
    private int pageState = 0;  // index of the current page in pageViews
    /**
     * Wall-clock seconds recorded by ConnectProgressRunnable when registration reaches 80 percent;
     * showSuccessPage measures the reboot wait from it. It stays 0 if that thread never got that
     * far, as on the DeviceManager path, so no wait dialog appears there.
     */
    private long rebootStartTime;
    /**
     * Reboot wait in seconds. Example: if the success page opens 3 s after rebootStartTime, 10 - 3
     * = 7 gives a 7000 ms waiting dialog; if it opens 12 s after, the result is -2 and no dialog
     * is shown.
     */
    private final long rebootWaitSeconds = 10L;
    private final long retryDelayMs = 5000L;

    // --- Device list rendering ---
    private SimpleAdapter listAdapter = null;
    /**
     * Keys read by both SimpleAdapters. Each key fills the TextView at the same position in
     * textViewIds or textViewIdsV2, so TextID goes to the ID view and TextSignal to the signal
     * view. The DeviceAddress key in each row map is not bound to a view; it is read only on item
     * click.
     */
    private String[] listItemKeys = new String[]{"TextID", "TextSignal"};
    private int[] textViewIds = new int[]{R.id.Text_connectclingpage04new_ID, R.id.Text_connectclingpage04new_Signal};
    /**
     * Targets for the v2 row layout, used only when isCloudHealthPackage() is true at the moment
     * the list adapter is first created.
     */
    private int[] textViewIdsV2 = new int[]{R.id.Text_connectclingpage04new_v2_ID, R.id.Text_connectclingpage04new_v2_Signal};
    /**
     * Row data behind listAdapter. It is cleared and refilled in place on every refresh rather
     * than replaced, because the SimpleAdapter keeps a reference to this exact list. A ListView
     * position therefore indexes straight into it.
     */
    private List<Map<String, ?>> foundDeviceList = new ArrayList<>();

    // --- Connection ---
    private boolean connectionDone = false;
    private Handler mainHandler = new Handler();
    private Handler backgroundHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar is used on the next lines, so findNavigationBar must have assigned it by
        // the time the base onCreate returns.
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        navigationBar.setNavTitle(R.string.Text_connectclingmainpagenew_title);
        LogUtil.debug(TAG, "ClingSharedPreferenceUtil.getInstance().hasUserToken() is  " + ClingSharedPreferenceUtil.getInstance().hasUserToken());
        // The BLE service is started here only when a user token is stored; otherwise onResume
        // falls back to the service reference held in AppState.
        if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            StartBleService();
        }
        // Order matters: the pager must exist before initPagerAdapter attaches the adapter, and
        // showMainPage reads pageViews.get(0), which buildPageViews fills inside initPagerAdapter.
        initViewPager();
        initPagerAdapter();
        showMainPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting connectionDone makes a running ConnectProgressRunnable leave its loop at its
        // next 100 ms poll, so it stops updating the progress views and will not switch pages.
        connectionDone = true;
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service binding is released on each pause and requested again in onResume.
        unbindClingCommService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume is in");
        if (AppState.getInstance().communicatorService != null) {
            LogUtil.debug(TAG, "onResume AppState.getInstance().communicatorService !=null");
        }
        // Falls back to the service held in AppState when the base class has none yet.
        if (communicatorService == null) {
            communicatorService = AppState.getInstance().communicatorService;
        }
        // Runs after the fallback above, so communicatorService already holds AppState's reference
        // when the base class had none.
        bindClingCommService();
    }

    /**
     * Copies communicatorService into readyService, which every scan, connect and progress call in
     * this class uses, and installs the callback that ends a registration. Only onRegisterDone and
     * onRegistrationDeregFinished do work; the other callbacks are empty, so connection progress
     * is read by polling getRegistrationPercent.
     */
    @Override
    protected void onCommServiceReady() {
        LogUtil.debug(TAG, "onBleServiceConnected is in");
        if (communicatorService != null) {
            readyService = communicatorService;
        } else {
            LogUtil.debug(TAG, "mClingCommService == null");
        }
        readyService.SetCommCallback(new ClingCommunicatorService.CommCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onUpgradeProgress(double progress) {
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onDeviceInfoReceived(PERIPHERAL_DEVICE_INFO_CONTEXT context) {
            }

            @Override
            public void onMinuteDataReceived(MinuteData data) {
            }

            @Override
            public void onRegisterDone(final boolean success, boolean finished) {
                // Set on failure so the progress thread stops polling. Only the failure branch
                // acts here; success is reached through the progress thread, which reads 100.
                connectionDone = !success;
                // The teardown and page switch are posted with runOnUiThread because they touch
                // views. On failure, auto-connect, scanning and the BLE link are stopped and the
                // wizard returns to page 1, the light-up page. Scanning starts again only when the
                // user reaches page 3.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            if (readyService != null) {
                                readyService.stopAutoConnecting();
                                readyService.stopLeScanDevice();
                                readyService.disconnectBleDevice();
                            }
                            showToast(R.string.Text_BindDevice_ConnectFailed_Hint);
                            pageState = 1;
                            showPage(pageState);
                        }
                    }
                });
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onSyncResult(boolean finished, boolean success) {
            }

            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished() {
            }

            @Override
            public void onUpgradeFinished() {
            }

            // Stops the progress thread, auto-connecting and scanning, then opens page 3. That
            // page's showDeviceListPage resets the connection state, clears the registered device
            // ID and starts a fresh five-minute scan, so the user can pick a device again.
            @Override
            public void onRegistrationDeregFinished() {
                LogUtil.debug(TAG, "onRegistrationDeregFinished() entered.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectionDone = true;
                        showToast(R.string.Text_cling_registration_when_deregister_done);
                        if (readyService != null) {
                            readyService.stopAutoConnecting();
                            readyService.stopLeScanDevice();
                        }
                        pageState = 3;
                        showPage(pageState);
                    }
                });
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onDeviceReset() {
            }

            @Override
            public void onServiceReady() {
            }
        });
    }

    @Override
    protected void onDeviceFound() {
        // Each scan hit lands here. Refreshing is moved to the UI thread and throttled, because
        // every refresh rebuilds the whole row list from the found-device list.
        LogUtil.debug(TAG, String.format("Entered."));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDeviceListThrottled();
            }
        });
    }

    @Override
    protected void setActivityContentLayout() {
        // Hook through which the wizard layout is set; it holds the pager and navigation bar that
        // initViewPager and findNavigationBar look up.
        setContentView(R.layout.activity_deviceconnectviewpagerv2);
    }

    @Override
    protected void findNavigationBar() {
        // Assigns the inherited navigationBar that onCreate, showPage and goBack use.
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_DeviceConnectViewPagerV2_Navigation);
    }

    /**
     * Swiping is turned off, so pages change only through setCurrentItem in the show methods. This
     * keeps the visible page in step with pageState and deviceMode.
     */
    private void initViewPager() {
        viewPager = (ClingViewPager) findViewById(R.id.Vpger_DeviceConnectViewPagerV2_BindPager);
        viewPager.removeAllViews();
        viewPager.setScrollable(false);
    }

    /**
     * Back handling depends on deviceMode. On the main set (mode 0), page 0 finishes the activity
     * and a selection page returns to the tiles. Modes 1, 2, 3, 6, 8 and 16 open their wizard at
     * page 0, so they use goBackStep(0); modes 4, 5, 7, 9, 10, 11, 17, 18, 19 and 20 open at page
     * 1, so they use goBackStep(1). Any other mode only re-enables Back. Example: mode 11 on page
     * 3 goes back to page 1, then to the tiles.
     */
    @Override
    protected void goBack() {
        int mode = deviceMode;
        if (mode == 0) {
            if (pageState == 0) {
                cancelAndFinish();
            } else {
                showMainPage();
            }
        } else if (mode != 1 && mode != 2 && mode != 3 && mode != 8 && mode != 6 && mode != 16) {
            if (mode == 4 || mode == 5 || mode == 7 || mode == 9 || mode == 17 || mode == 10 || mode == 11
                    || mode == 18 || mode == 19 || mode == 20) {
                goBackStep(1);
            }
        } else {
            goBackStep(0);
        }
        // Re-enabled after every back step because showSuccessPage disables it and showMainPage
        // leaves it unchanged.
        navigationBar.enableBack(true);
    }

    private void initPagerAdapter() {
        // Starts in mode 0 with the three-page main set. The adapter made here is reused for every
        // later set.
        deviceMode = 0;
        buildPageViews(pageViews, 0);
        pagerAdapter = new RefreshablePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * firstPageIndex is the page the current wizard opened on. Back from it rebuilds the main set
     * and shows the tiles. Back from page 3 stops the search (DeviceManager for mode 16, the LE
     * scan otherwise) and jumps to page 1, skipping the Bluetooth check page. Any other page steps
     * down by one. Leaving page 4 first sets connectionDone and drops the BLE link, and landing on
     * page 3 starts a new scan through showDeviceListPage.
     */
    private void goBackStep(int firstPageIndex) {
        int currentPage = pageState;
        if (currentPage == firstPageIndex) {
            deviceMode = 0;
            buildPageViews(pageViews, 0);
            // buildPageViews replaced every View in pageViews, so the old pages are detached from
            // the pager before the adapter is told the list changed.
            viewPager.removeAllViews();
            pagerAdapter.notifyDataSetChanged();
            pageState = 0;
            showMainPage();
        } else if (currentPage == 3) {
            if (deviceMode == 16) {
                DeviceManager.getInstance().stop();
            } else if (readyService != null) {
                readyService.stopDeviceLeScan();
            }
            // With the adapter dropped, the next list refresh creates a new SimpleAdapter and sets
            // it on the ListView. showDeviceListPage also skips its clear step while this is null.
            listAdapter = null;
            pageState = 1;
            showPage(1);
        } else {
            if (currentPage == 4) {
                // Stops ConnectProgressRunnable so it cannot move the wizard to the success page
                // after the user has backed out of connecting.
                connectionDone = true;
            }
            if (currentPage == 4 && readyService != null) {
                LogUtil.debug(TAG, "Disconnect is in");
                readyService.stopAutoConnecting();
                readyService.stopLeScanDevice();
                readyService.disconnectBleDevice();
            }
            // Pre-decrement: pageState is updated before showPage reads it. Example: page 2, the
            // Bluetooth check, goes back to page 1.
            showPage(--pageState);
        }
    }

    /**
     * Single entry point for wizard page changes: it shows and enables Back, then runs the page's
     * setup, which also selects the pager item. Indexes outside 0 to 5 change only the back
     * button. Callers set pageState themselves and must have the six-page set loaded, since each
     * page method reads pageViews.get(n).
     */
    private void showPage(int pageIndex) {
        navigationBar.showBackButton(true);
        navigationBar.enableBack(true);
        switch (pageIndex) {
            case 0:
                showPreProcessPage();
                break;
            case 1:
                showLightupPage();
                break;
            case 2:
                showCheckBluetoothPage();
                break;
            case 3:
                showDeviceListPage();
                break;
            case 4:
                showConnectingPage();
                break;
            case 5:
                LogUtil.debug(TAG, "go to successpage");
                showSuccessPage();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the tile grid on page 0 of the main set and points all 17 tiles at
     * onPageClickListener. setOnClickListener replaces any earlier listener, so repeated calls add
     * nothing. The two isPackageEtehealth()/isCloudHealthPackage() blocks below then override
     * which tiles are visible.
     */
    private void showMainPage() {
        pageState = 0;
        viewPager.setCurrentItem(0);
        View mainPage = pageViews.get(pageState);
        RelativeLayout bandLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectClingBand);
        RelativeLayout goLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_connectclingmainpagenew_ConnectClingGo);
        RelativeLayout vocLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectClingBandVOC);
        RelativeLayout paceLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectPace);
        RelativeLayout clingLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectCling);
        RelativeLayout rainFlowerLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectRainFlower);
        RelativeLayout trinketLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectTrinket1);
        RelativeLayout uvLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_ConnectClingMainpageNew_ClingbandUV);
        RelativeLayout nfcLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_ConnectClingMainpageNew_ClingbandNFC);
        RelativeLayout payLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_ConnectClingMainpageNew_Clingband2Pay);
        RelativeLayout hrmLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_connectclingmainpagenew_ConnectHRM);
        RelativeLayout goGpsLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_DeviceConnectMainPage_ConnectClingGoGPS);
        RelativeLayout band3Layout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectClingBand3);
        RelativeLayout helaLayout = (RelativeLayout) mainPage.findViewById(R.id.Rlay_DeviceConnectMainPage_ConnectClingHela);
        RelativeLayout thermoLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectClingThermo);
        RelativeLayout eteth07Layout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectETETH07);
        RelativeLayout peakLayout = (RelativeLayout) mainPage.findViewById(R.id.Layout_connectclingmainpagenew_ConnectPeak);
        bandLayout.setOnClickListener(onPageClickListener);
        goLayout.setOnClickListener(onPageClickListener);
        vocLayout.setOnClickListener(onPageClickListener);
        paceLayout.setOnClickListener(onPageClickListener);
        clingLayout.setOnClickListener(onPageClickListener);
        rainFlowerLayout.setOnClickListener(onPageClickListener);
        trinketLayout.setOnClickListener(onPageClickListener);
        uvLayout.setOnClickListener(onPageClickListener);
        nfcLayout.setOnClickListener(onPageClickListener);
        payLayout.setOnClickListener(onPageClickListener);
        hrmLayout.setOnClickListener(onPageClickListener);
        goGpsLayout.setOnClickListener(onPageClickListener);
        band3Layout.setOnClickListener(onPageClickListener);
        helaLayout.setOnClickListener(onPageClickListener);
        thermoLayout.setOnClickListener(onPageClickListener);
        eteth07Layout.setOnClickListener(onPageClickListener);
        peakLayout.setOnClickListener(onPageClickListener);
        // The Hela tile is hidden in every case, though its listener is still set and
        // onPageClickListener has a case for it.
        helaLayout.setVisibility(View.GONE);
        // The layout's profile and shop links belong to the older pairing page, which wires them.
        mainPage.findViewById(R.id.Text_connectclingmainpagenew_Nav2setting).setVisibility(View.GONE);
        mainPage.findViewById(R.id.Text_connectclingmainpagenew_BuyCling).setVisibility(View.GONE);
        // Under isPackageEtehealth(), ETETH07 is the only tile made visible. The Go GPS and Band3
        // tiles are not touched in this block and keep their layout visibility.
        if (ClingCommonUtil.isPackageEtehealth()) {
            mainPage.setBackground(getResources().getDrawable(R.drawable.new0));
            TextView hintView = (TextView) mainPage.findViewById(R.id.Text_connectclingmainpagenew_hint);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
            layoutParams.topMargin = ClingCommonUtil.dpToPx(220.0F);
            hintView.setLayoutParams(layoutParams);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextSize(16.0F);
            bandLayout.setVisibility(View.GONE);
            goLayout.setVisibility(View.GONE);
            vocLayout.setVisibility(View.GONE);
            paceLayout.setVisibility(View.GONE);
            clingLayout.setVisibility(View.GONE);
            rainFlowerLayout.setVisibility(View.GONE);
            trinketLayout.setVisibility(View.GONE);
            uvLayout.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            hrmLayout.setVisibility(View.GONE);
            helaLayout.setVisibility(View.GONE);
            thermoLayout.setVisibility(View.GONE);
            eteth07Layout.setVisibility(View.VISIBLE);
            peakLayout.setVisibility(View.GONE);
        }
        // Runs after the block above. When both checks hold, this block's visibility wins and Peak
        // is the only tile left, while the hint's 220 dp margin and centered gravity from the
        // block above stay.
        if (ClingCommonUtil.isCloudHealthPackage()) {
            mainPage.setBackgroundColor(getResources().getColor(R.color.white));
            TextView hintView = (TextView) mainPage.findViewById(R.id.Text_connectclingmainpagenew_hint);
            hintView.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            hintView.setText(R.string.Text_connectclingmainpagenew_Cloudhint);
            hintView.setTextSize(15.0F);
            bandLayout.setVisibility(View.GONE);
            goLayout.setVisibility(View.GONE);
            vocLayout.setVisibility(View.GONE);
            paceLayout.setVisibility(View.GONE);
            clingLayout.setVisibility(View.GONE);
            rainFlowerLayout.setVisibility(View.GONE);
            trinketLayout.setVisibility(View.GONE);
            uvLayout.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            hrmLayout.setVisibility(View.GONE);
            goGpsLayout.setVisibility(View.GONE);
            band3Layout.setVisibility(View.GONE);
            helaLayout.setVisibility(View.GONE);
            thermoLayout.setVisibility(View.GONE);
            eteth07Layout.setVisibility(View.GONE);
            peakLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page 0 of the wizard. Each DeviceResources getter returns a resource ID for deviceMode; a
     * value of 0 or less leaves the inflated layout's own background, text or icon in place. The
     * hint is replaced only when both a hint and a text color exist. Next always goes to page 1.
     */
    private void showPreProcessPage() {
        viewPager.setCurrentItem(0);
        RelativeLayout container = (RelativeLayout) pageViews.get(0).findViewById(R.id.Rlay_BindDevicePreProcess_Container);
        if (DeviceResources.getBackgroundDrawable(deviceMode) > 0) {
            container.setBackgroundResource(DeviceResources.getBackgroundDrawable(deviceMode));
        }
        TextView hintView = (TextView) pageViews.get(0).findViewById(R.id.Txtv_BindDevicePreProcess_Hint);
        if (DeviceResources.getBindPreProcessHint(deviceMode) > 0 && DeviceResources.getTextColor(deviceMode) > 0) {
            hintView.setTextColor(getResources().getColor(DeviceResources.getTextColor(deviceMode)));
            hintView.setText(DeviceResources.getBindPreProcessHint(deviceMode));
            hintView.setBackgroundColor(getResources().getColor(DeviceResources.getTileColor(deviceMode)));
        }
        ImageView iconView = (ImageView) pageViews.get(0).findViewById(R.id.Imgv_BindDevicePreProcess_Icon);
        if (DeviceResources.getBandModelDrawable(deviceMode) > 0) {
            iconView.setImageResource(DeviceResources.getBandModelDrawable(deviceMode));
        }
        ((Button) pageViews.get(0).findViewById(R.id.Btn_BindDevicePreProcess_Next))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageState = 1;
                        showPage(pageState);
                    }
                });
    }

    /**
     * Page 1. For modes 9 and 17, the device image is made 250 dp tall before its drawable is set.
     * Next skips the Bluetooth check page when the phone's Bluetooth is already on: on goes to
     * page 3, off to page 2. It reads the inherited communicatorService, not readyService.
     */
    private void showLightupPage() {
        viewPager.setCurrentItem(1);
        TextView hintView = (TextView) pageViews.get(1).findViewById(R.id.Txtv_BindDeviceLightupScreenOrGetBlueToothId_Hint);
        Button nextButton = (Button) pageViews.get(1).findViewById(R.id.Btn_BindDeviceLightupScreenOrGetBlueToothId_Next);
        if (ClingCommonUtil.isCloudHealthPackage()) {
            hintView.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            hintView.setTextSize(15.0F);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(300.0F), ClingCommonUtil.dpToPx(50.0F));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, ClingCommonUtil.dpToPx(30.0F));
            nextButton.setLayoutParams(params);
            nextButton.setBackground(getResources().getDrawable(R.drawable.corner_25dp_bluestroke));
            nextButton.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
        }
        if (DeviceResources.getLightupScreenHint(deviceMode) > 0) {
            hintView.setText(DeviceResources.getLightupScreenHint(deviceMode));
        }
        ImageView deviceImage = (ImageView) pageViews.get(1).findViewById(R.id.Imgv_BindDeviceLightupScreenOrGetBlueToothId_Device);
        int mode = deviceMode;
        if (mode == 9 || mode == 17) {
            ViewGroup.LayoutParams layoutParams = deviceImage.getLayoutParams();
            layoutParams.height = ClingCommonUtil.dpToPx(250.0F);
            deviceImage.setLayoutParams(layoutParams);
        }
        if (DeviceResources.getLightupScreenDrawable(deviceMode) > 0) {
            deviceImage.setImageResource(DeviceResources.getLightupScreenDrawable(deviceMode));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (communicatorService.isBleStateOn()) {
                    pageState = 3;
                } else {
                    pageState = 2;
                }
                showPage(pageState);
            }
        });
    }

    /**
     * Page 2 advances to the device list only once Bluetooth reports on; until then each tap shows
     * a toast and the page stays.
     */
    private void showCheckBluetoothPage() {
        viewPager.setCurrentItem(2);
        ((Button) pageViews.get(2).findViewById(R.id.Btn_BindDeviceCheckPhoneBlueToothTurnOn_Next))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (communicatorService.isBleStateOn()) {
                            pageState = 3;
                            showPage(pageState);
                        } else {
                            showToast(getResources().getString(R.string.TEXT_Wrong_Message_BLE_ENABLE));
                        }
                    }
                });
    }

    /**
     * Page 3. The size check guards against the three-page main set. When an adapter exists, old
     * rows are cleared so results from the previous search are not shown. Mode 16 searches through
     * DeviceManager. Other modes reset the service, clear the registered device ID, stop any
     * auto-connect and scan, and start a 300000 ms (five-minute) LE scan. refreshDeviceList then
     * shows whatever has been found so far and attaches the item click handler.
     */
    private void showDeviceListPage() {
        viewPager.setCurrentItem(3);
        List<View> views = pageViews;
        if (views != null && views.size() > 3) {
            TextView hintView = (TextView) pageViews.get(3).findViewById(R.id.Txtv_BindDeviceShowDeviceListAndSelect_Hint);
            ImageView iconView = (ImageView) pageViews.get(3).findViewById(R.id.Imgv_BindDeviceShowDeviceListAndSelect_Icon);
            TextView idSignalView = (TextView) pageViews.get(3).findViewById(R.id.Txtv_BindDeviceShowDeviceListAndSelect_IdandSignal);
            if (ClingCommonUtil.isCloudHealthPackage()) {
                hintView.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
                hintView.setTextSize(15.0F);
                iconView.setImageResource(R.drawable.connectcling_05v2_3x);
                idSignalView.setTextColor(getResources().getColor(R.color.tortavia_seperateline_light_gray));
            }
            if (DeviceResources.getDeviceListHint(deviceMode) > 0) {
                hintView.setText(DeviceResources.getDeviceListHint(deviceMode));
            }
            if (listAdapter != null) {
                foundDeviceList.clear();
                listAdapter.notifyDataSetChanged();
            }
            // deviceMode picks the search path here, while the item click handler picks the
            // connect path from GeoUtil's type; the HRM tile sets both to 16.
            if (deviceMode == 16) {
                startGymSearch();
            } else if (readyService != null) {
                LogUtil.debug(TAG, "Start LE scan now");
                readyService.resetConnectionState();
                readyService.setRegisteredDeviceID(null);
                readyService.stopAutoConnecting();
                readyService.stopLeScanDevice();
                readyService.scanLeDevice(300000L);
            } else {
                LogUtil.debug(TAG, "mPrivClingComm == null");
            }
            refreshDeviceList();
        }
    }

    /**
     * Wires the sub-selection tiles of the main set. Index 1 is the band page with UV, NFC and pay
     * tiles; index 2 is the Go page with GPS and pay tiles. Any other index returns after only
     * changing the current item. The UV, NFC, band pay and Go GPS tiles share their
     * onPageClickListener cases with the matching main-page tiles.
     */
    private void showSelectionPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
        RelativeLayout payLayout;
        if (pageIndex == 1) {
            RelativeLayout uvLayout = (RelativeLayout) pageViews.get(pageIndex).findViewById(R.id.Rlay_ConnectBand_SelectionClingbandUV);
            RelativeLayout nfcLayout = (RelativeLayout) pageViews.get(pageIndex).findViewById(R.id.Rlay_ConnectBand_SelectionClingbandNFC);
            payLayout = (RelativeLayout) pageViews.get(pageIndex).findViewById(R.id.Rlay_ConnectBand_SelectionClingband2Pay);
            uvLayout.setOnClickListener(onPageClickListener);
            nfcLayout.setOnClickListener(onPageClickListener);
        } else if (pageIndex == 2) {
            RelativeLayout gpsLayout = (RelativeLayout) pageViews.get(pageIndex).findViewById(R.id.Rlay_ConnectGo_SelectionClingGoGPS);
            payLayout = (RelativeLayout) pageViews.get(pageIndex).findViewById(R.id.Rlay_ConnectGo_SelectionClingGoPay);
            gpsLayout.setOnClickListener(onPageClickListener);
        } else {
            return;
        }
        payLayout.setOnClickListener(onPageClickListener);
    }

    /**
     * Search path for mode 16: hands this activity to the DeviceManager singleton and calls
     * sendTime with 60000 ms. refreshDeviceList later reads the results from
     * BleCommunicator.scanResults.
     */
    private void startGymSearch() {
        DeviceManager manager = DeviceManager.getInstance();
        manager.setActivity(this);
        manager.sendTime(60000L);
    }

    /**
     * Rebuilds page 3's list from the scan source that matches deviceMode:
     * BleCommunicator.scanResults for mode 16, otherwise the service's static mFoundDeviceInfo
     * list. The source list is locked while it is copied, so other code synchronizing on it waits.
     * The show method locks it again, which Java allows because monitors are reentrant. The click
     * listener is set again on every refresh, replacing the previous one.
     */
    private void refreshDeviceList() {
        List<View> views = pageViews;
        if (views != null && views.size() > 3) {
            ListView deviceListView = (ListView) pageViews.get(3).findViewById(R.id.Lstv_BindDeviceShowDeviceListAndSelect_IdandSignalList);
            LogUtil.debug(TAG, "showSearchResult is in");
            if (deviceMode == 16) {
                LogUtil.debug(TAG, "showSearchResult HRM branch is in");
                if (BleCommunicator.getInstance() != null && BleCommunicator.scanResults != null) {
                    synchronized (BleCommunicator.scanResults) {
                        showGymDevices(BleCommunicator.scanResults, deviceListView);
                    }
                } else {
                    LogUtil.debug(TAG, "showSearchResult HRM branch communicator==null");
                }
            } else if (readyService != null) {
                synchronized (ClingCommunicatorService.mFoundDeviceInfo) {
                    showFoundDevices(ClingCommunicatorService.mFoundDeviceInfo, deviceListView);
                }
            }
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Positions are checked against foundDeviceList because the ListView's rows
                    // come from that list, and refreshes can shrink it.
                    if (position < foundDeviceList.size()) {
                        mDevName = (String) foundDeviceList.get(position).get("TextID");
                        mDeviceAddress = foundDeviceList.get(position).get("DeviceAddress").toString();
                        LogUtil.debug(TAG, "the Device is " + mDevName);
                        LogUtil.debug(TAG, "mDeviceAddress is " + foundDeviceList.get(position).get("DeviceAddress").toString());
                        LogUtil.debug(TAG, "GeoUtil.getClingDeviceType() is " + GeoUtil.getClingDeviceType());
                        // The branch follows GeoUtil's device type, not deviceMode. Type 16 is
                        // set only by the HRM tile.
                        if (GeoUtil.getClingDeviceType() == 16) {
                            // DeviceManager path: the search is stopped, then the chosen device is
                            // wrapped as the only entry of a GymDeviceModel list and connected.
                            // This path skips page 4 and its progress thread.
                            DeviceManager manager = DeviceManager.getInstance();
                            GymDeviceModel model = new GymDeviceModel();
                            model.mac = mDeviceAddress;
                            model.devName = mDevName;
                            manager.stop();
                            ArrayList<GymDeviceModel> devices = new ArrayList<>();
                            devices.add(model);
                            // pageState is set inside the callback, and only showPage is posted to
                            // the UI thread. The callback also sends bindDevice to the server;
                            // networkCallback saves the name and address when the quick-bind
                            // response arrives.
                            manager.connectDevices(devices, new ConnectionCallback() {
                                @Override
                                public void onConnected() {
                                    LogUtil.debug(TAG, "Callback onDeviceConnected is in");
                                    pageState = 5;
                                    // The device name is stored only when getGymDeviceType() is 0
                                    // or negative.
                                    if (GeoUtil.getGymDeviceType() <= 0) {
                                        GeoUtil.setClingDeviceName(mDevName);
                                    }
                                    if (networkRequester != null) {
                                        networkRequester.bindDevice(mDeviceAddress, networkCallback);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPage(pageState);
                                        }
                                    });
                                }

                                @Override
                                public void onDeviceAssigned(int channel, BleChannelManager.ChannelInfo info) {
                                }

                                @Override
                                public void onDisconnected() {
                                }
                            });
                        } else {
                            // Built-in service path: page 4 is chosen, the name is stored when
                            // getClingDeviceType() is 0 or negative, and a fresh 300000 ms LE scan
                            // is started before showConnectingPage calls connectBleDevice with
                            // mDeviceAddress.
                            pageState = 4;
                            if (GeoUtil.getClingDeviceType() <= 0) {
                                GeoUtil.setClingDeviceName(mDevName);
                            }
                            if (readyService != null) {
                                LogUtil.debug(TAG, "Start LE scan now");
                                readyService.scanLeDevice(300000L);
                            } else {
                                LogUtil.debug(TAG, "mPrivClingComm == null");
                            }
                            showPage(pageState);
                        }
                    }
                }
            });
        }
    }

    /**
     * Converts the service's BleDeviceInfo list into row maps. The name is formatted with %s, so a
     * missing name shows as null; the RSSI is shown as an integer in dB, so -67 becomes -67 dB.
     * Under isPackageEtehealth(), a device is dropped when its parsed advertisement is null or
     * empty, or is exactly 16 bytes long with 1 as its last byte. An exception while parsing keeps
     * the device. Example: 16 bytes ending in 0 are kept, and 12 bytes ending in 1 are kept.
     */
    private void showFoundDevices(ArrayList<BleDeviceInfo> arrBleInfo, ListView lstvFoundDeviceList) {
        if (arrBleInfo != null) {
            synchronized (arrBleInfo) {
                foundDeviceList.clear();
                LogUtil.debug(TAG, "arrBleInfo.size() is " + arrBleInfo.size());
                for (BleDeviceInfo bleInfo : arrBleInfo) {
                    LogUtil.debug(TAG, "setFoundList found device: " + bleInfo.toString());
                    Map<String, Object> map = new HashMap<>();
                    String textId = String.format(Locale.US, "%s", bleInfo.getDevice().getName());
                    String textSignal = String.format(Locale.US, "%d dB", Integer.valueOf(bleInfo.getRssi()));
                    if (ClingCommonUtil.isPackageEtehealth()) {
                        try {
                            byte[] advData = BleAdvParser.parseScanRecord(bleInfo.getScanRecord());
                            if (advData == null || advData.length <= 0) {
                                continue;
                            }
                            boolean hasFullLength = advData.length == 16;
                            boolean lastFlagSet = advData[advData.length - 1] == 1;
                            if (hasFullLength && lastFlagSet) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    map.put("TextID", textId);
                    map.put("TextSignal", textSignal);
                    map.put("DeviceAddress", bleInfo.getDevice().getAddress());
                    LogUtil.debug(TAG, "TextID is " + textId);
                    LogUtil.debug(TAG, "TextSignal is " + textSignal);
                    LogUtil.debug(TAG, "DeviceAddress is " + bleInfo.getDevice().getAddress());
                    foundDeviceList.add(map);
                }
                if (lstvFoundDeviceList != null) {
                    // The adapter is created once, with the row layout chosen by
                    // isCloudHealthPackage() at that moment; later refreshes only notify it. The
                    // v2 rows get no divider.
                    if (listAdapter == null) {
                        LogUtil.debug(TAG, "mSimpleadapter == null");
                        if (ClingCommonUtil.isCloudHealthPackage()) {
                            listAdapter = new SimpleAdapter(this, foundDeviceList,
                                    R.layout.view_connectclingpage04new_listitem_v2, listItemKeys, textViewIdsV2);
                            lstvFoundDeviceList.setDividerHeight(0);
                        } else {
                            listAdapter = new SimpleAdapter(this, foundDeviceList,
                                    R.layout.view_connectclingpage04new_listitem, listItemKeys, textViewIds);
                        }
                        lstvFoundDeviceList.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            LogUtil.debug(TAG, "arrBleInfo == null");
        }
    }

    /**
     * Same conversion for the gym SDK's scan results, without the advertisement filter and always
     * with the standard row layout when it creates the adapter.
     */
    private void showGymDevices(ArrayList<com.tortavia.runmoresdk.gym.BleDeviceInfo> arrBleInfo, ListView lstvFoundDeviceList) {
        if (arrBleInfo != null) {
            synchronized (arrBleInfo) {
                foundDeviceList.clear();
                LogUtil.debug(TAG, "arrBleInfo.size() is " + arrBleInfo.size());
                for (com.tortavia.runmoresdk.gym.BleDeviceInfo bleInfo : arrBleInfo) {
                    LogUtil.debug(TAG, "setFoundList found device: " + bleInfo.toString());
                    Map<String, Object> map = new HashMap<>();
                    String textId = String.format(Locale.US, "%s", bleInfo.getDevice().getName());
                    String textSignal = String.format(Locale.US, "%d dB", Integer.valueOf(bleInfo.getRssi()));
                    map.put("TextID", textId);
                    map.put("TextSignal", textSignal);
                    map.put("DeviceAddress", bleInfo.getDevice().getAddress());
                    LogUtil.debug(TAG, "TextID is " + textId);
                    LogUtil.debug(TAG, "TextSignal is " + textSignal);
                    LogUtil.debug(TAG, "DeviceAddress is " + bleInfo.getDevice().getAddress());
                    foundDeviceList.add(map);
                }
                if (lstvFoundDeviceList != null) {
                    if (listAdapter == null) {
                        LogUtil.debug(TAG, "mSimpleadapter == null");
                        listAdapter = new SimpleAdapter(this, foundDeviceList,
                                R.layout.view_connectclingpage04new_listitem, listItemKeys, textViewIds);
                        lstvFoundDeviceList.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            LogUtil.debug(TAG, "arrBleInfo == null");
        }
    }

    /**
     * Lets at most one refresh through per 1000 ms; lastSearchTime starts at 0, so the first hit
     * always passes. Example: hits at 5000, 5600 and 6100 ms refresh at 5000 and 6100 only. A
     * skipped hit is not replayed, so the list catches up only on the next hit.
     */
    private void refreshDeviceListThrottled() {
        long now = TimeUtils.currentTimeMillis();
        if (now - lastSearchTime > 1000L) {
            refreshDeviceList();
            lastSearchTime = now;
        }
    }

    /**
     * Page 4. Sets the hint and icons for deviceMode. If readyService exists, it resets the
     * connection state, sends the phone's language type and connects to mDeviceAddress.
     * connectionDone is cleared just before the worker starts, because the worker loops only while
     * it is false; a value left true by an earlier stop would end the worker at once.
     */
    private void showConnectingPage() {
        viewPager.setCurrentItem(4);
        TextView hintView = (TextView) pageViews.get(4).findViewById(R.id.Txtv_BindDeviceConnectingDevice_Hint);
        if (ClingCommonUtil.isCloudHealthPackage()) {
            hintView.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            hintView.setTextSize(15.0F);
        }
        if (DeviceResources.getConnectingHint(deviceMode) > 0) {
            hintView.setText(DeviceResources.getConnectingHint(deviceMode));
        }
        updateConnectingIcons(DeviceResources.getConnectMode(deviceMode));
        if (readyService != null) {
            LogUtil.debug(TAG, "page05 mPrivClingComm != null");
            LogUtil.debug(TAG, "page05 mDeviceAddress is " + mDeviceAddress);
            readyService.resetConnectionState();
            updateCommLanguage();
            readyService.connectBleDevice(mDeviceAddress);
        }
        connectionDone = false;
        new Thread(new ConnectProgressRunnable()).start();
    }

    /**
     * Chooses the icon frame from DeviceResources.getConnectMode(deviceMode). Both frames are
     * hidden first; then 0 shows the horizontal one and 1 the vertical one, and any other value
     * leaves both hidden. Modes without a case keep the inflated layout's images. In the vertical
     * frame, modes 11, 18 and 19 return early with their own bottom image, so only the other
     * listed modes reach the shared bottom image.
     */
    private void updateConnectingIcons(int nDataType) {
        View connectingPage = pageViews.get(4);
        RelativeLayout horizontalLayout = (RelativeLayout) connectingPage.findViewById(R.id.Rlay_BindDeviceConnectingDevice_HorizontalStyle);
        horizontalLayout.setVisibility(View.INVISIBLE);
        RelativeLayout verticalLayout = (RelativeLayout) connectingPage.findViewById(R.id.Rlay_BindDeviceConnectingDevice_VerticleStyle);
        verticalLayout.setVisibility(View.INVISIBLE);
        if (nDataType == 0) {
            horizontalLayout.setVisibility(View.VISIBLE);
            ImageView centerIcon = (ImageView) connectingPage.findViewById(R.id.Imgv_BindDeviceConnectingDevice_HorizontalStyleIconCenter);
            ImageView leftIcon = (ImageView) connectingPage.findViewById(R.id.Imgv_BindDeviceConnectingDevice_HorizontalStyleIconLeft);
            ImageView rightIcon = (ImageView) connectingPage.findViewById(R.id.Imgv_BindDeviceConnectingDevice_HorizontalStyleIconRight);
            switch (deviceMode) {
                case 6:
                    leftIcon.setImageResource(R.drawable.bindclassicconnecting_3x);
                    rightIcon.setImageResource(R.drawable.rainflowertapphone_3x);
                    break;
                case 7:
                    leftIcon.setImageResource(R.drawable.bindrainflower_success_3x);
                    rightIcon.setImageResource(R.drawable.rainflowertapphone_3x);
                    break;
                case 8:
                    leftIcon.setImageResource(R.drawable.bindtrinksuccessicon_3x);
                    rightIcon.setImageResource(R.drawable.bindtrink_connecting_3x);
                    break;
                case 20:
                    leftIcon.setImageResource(R.drawable.peak_lightupscreen_new_3x);
                    centerIcon.setImageResource(R.drawable.peak_bluetoothconnecting);
                    rightIcon.setImageResource(R.drawable.peakphone_3x);
                    break;
                default:
                    break;
            }
        } else if (nDataType == 1) {
            verticalLayout.setVisibility(View.VISIBLE);
            ImageView topIcon = (ImageView) connectingPage.findViewById(R.id.Imgv_BindDeviceConnectingDevice_VerticleStyleIconTop);
            ImageView bottomIcon = (ImageView) connectingPage.findViewById(R.id.Imgv_BindDeviceConnectingDevice_VerticleStyleIconBottom);
            switch (deviceMode) {
                case 1:
                case 2:
                case 3:
                    topIcon.setImageResource(R.drawable.bindbandconnecting_3x);
                    break;
                case 4:
                    topIcon.setImageResource(R.drawable.bingvocconnecting_3x);
                    break;
                case 5:
                    topIcon.setImageResource(R.drawable.bindpaceconnecting_3x);
                    break;
                case 9:
                case 17:
                    topIcon.setImageResource(R.drawable.bindgogpsconnecting_3x);
                    break;
                case 11:
                case 18:
                case 19:
                    // Language-dependent artwork: English unless the stored or system language is Chinese
                    int languageSetting = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
                    // Trace: a stored value of 1 picks the _en image and 2 or 3 picks _cn. Any
                    // other stored value defers to the system locale, where a language ending in
                    // zh picks _cn and anything else _en.
                    if (languageSetting == 1 || languageSetting != 2 && languageSetting != 3
                            && !LocaleUtil.getLocale(this).getLanguage().endsWith("zh")) {
                        topIcon.setImageResource(R.drawable.bindband3colorconnecting_en_3x);
                    } else {
                        topIcon.setImageResource(R.drawable.bindband3colorconnecting_cn_3x);
                    }
                    bottomIcon.setImageResource(R.drawable.binddevicesuccessbottom_3x);
                    return;
                default:
                    return;
            }
            bottomIcon.setImageResource(R.drawable.clingbandconnect06_3x);
        }
    }

    /**
     * Called from the progress worker thread. The views are looked up there but changed only
     * inside the posted runnable. The bar and text are set on every call, so 42 shows 42%;
     * lastProgress only stops the log line from repeating the same value.
     */
    private void updateProgress(final int nRegistrationPercentage) {
        List<View> views = pageViews;
        if (views != null && views.size() > 4) {
            final ProgressBar progressBar = (ProgressBar) pageViews.get(4).findViewById(R.id.Pbar_BindDeviceConnectingDevice_Progressbar);
            final TextView percentView = (TextView) pageViews.get(4).findViewById(R.id.Txtv_BindDeviceConnectingDevice_PercentNum);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        if (lastProgress != nRegistrationPercentage) {
                            LogUtil.debug(TAG, "nProgress in update is " + nRegistrationPercentage);
                            lastProgress = nRegistrationPercentage;
                        }
                        progressBar.setProgress(nRegistrationPercentage);
                        percentView.setText(String.valueOf(nRegistrationPercentage) + "%");
                    }
                }
            });
        }
    }

    /**
     * Page 5, the last page. Back is hidden and disabled, so the user leaves through Next, which
     * opens MainCloudHealthActivity or MainActivity by isCloudHealthPackage() and finishes this
     * activity. If fewer than rebootWaitSeconds have passed since rebootStartTime, a waiting
     * dialog covers the rest. The registration broadcast is sent each time this page is shown.
     */
    private void showSuccessPage() {
        viewPager.setCurrentItem(5);
        navigationBar.showBackButton(false);
        navigationBar.enableBack(false);
        Button nextButton = (Button) pageViews.get(5).findViewById(R.id.Btn_BindDeviceConnectSuccess_Next);
        TextView hintView = (TextView) pageViews.get(5).findViewById(R.id.Txtv_BindDeviceConnectSuccess_Hint);
        if (ClingCommonUtil.isCloudHealthPackage()) {
            hintView.setTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
            hintView.setTextSize(15.0F);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(300.0F), ClingCommonUtil.dpToPx(50.0F));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, ClingCommonUtil.dpToPx(30.0F));
            nextButton.setLayoutParams(params);
            nextButton.setBackground(getResources().getDrawable(R.drawable.corner_25dp_bluestroke));
            nextButton.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
        }
        if (DeviceResources.getConnectSuccessHint(deviceMode) > 0) {
            hintView.setText(DeviceResources.getConnectSuccessHint(deviceMode));
        }
        updateSuccessIcons(DeviceResources.getDataType(deviceMode));
        // Wait for the device to finish rebooting before leaving the page
        long remainingSeconds = rebootWaitSeconds - (TimeUtils.currentTimeSeconds() - rebootStartTime);
        if (remainingSeconds > 0L) {
            // The cast applies to remainingSeconds before the multiply, turning seconds into
            // milliseconds; 7 gives 7000.
            showWaitingDialog(getString(R.string.Text_device_upgrade_waitdevicereboot), (int) remainingSeconds * 1000);
        }
        sendActionBroadcast(ACTION_REGISTERATION_SUCCESSFULLY);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClingCommonUtil.isCloudHealthPackage()) {
                    startPage(MainCloudHealthActivity.class);
                } else {
                    startPage(MainActivity.class);
                }
                finishActivity();
            }
        });
    }

    // --- Model-specific icon selection ---

    private void updateSuccessIcons(int nDataType) {
        // Picks success artwork by DeviceResources.getDataType(deviceMode) after hiding all three
        // frames: 0 shows the horizontal frame, 1 the vertical one, and 2 the pace frame with its
        // layout content. In the horizontal frame, modes 6, 8, 16 and 20 set their own icons and
        // return, while 9, 11, 17, 18 and 19 fall through to the shared phone icon on the right.
        // Unlisted modes keep the inflated images, and a type outside 0 to 2 leaves every frame
        // hidden.
        View successPage = pageViews.get(5);
        RelativeLayout horizontalLayout = (RelativeLayout) successPage.findViewById(R.id.Rlay_BindDeviceConnectSuccess_HorizontalStyle);
        horizontalLayout.setVisibility(View.INVISIBLE);
        RelativeLayout verticalLayout = (RelativeLayout) successPage.findViewById(R.id.Rlay_BindDeviceConnectSuccess_VerticalStyle);
        verticalLayout.setVisibility(View.INVISIBLE);
        RelativeLayout paceLayout = (RelativeLayout) successPage.findViewById(R.id.Rlay_BindDeviceConnectSuccess_PaceStyle);
        paceLayout.setVisibility(View.INVISIBLE);
        if (nDataType == 0) {
            horizontalLayout.setVisibility(View.VISIBLE);
            ImageView leftIcon = (ImageView) successPage.findViewById(R.id.Imgv_BindDeviceConnectSuccess_HorizontalStyleIconLeft);
            ImageView centerIcon = (ImageView) successPage.findViewById(R.id.Imgv_BindDeviceConnectSuccess_HorizontalStyleIconCenter);
            ImageView rightIcon = (ImageView) successPage.findViewById(R.id.Imgv_BindDeviceConnectSuccess_HorizontalStyleIconRight);
            switch (deviceMode) {
                case 6:
                    leftIcon.setImageResource(R.drawable.bindclassicsuccess_3x);
                    rightIcon.setImageResource(R.drawable.rainflowertapphone_3x);
                    return;
                case 8:
                    leftIcon.setImageResource(R.drawable.bindtrinksuccessicon_3x);
                    rightIcon.setImageResource(R.drawable.bindtrink_connect_success_3x);
                    return;
                case 11:
                    leftIcon.setImageResource(R.drawable.bindband3color_success_3x);
                    break;
                case 9:
                case 17:
                    leftIcon.setImageResource(R.drawable.bindgogps_success_3x);
                    break;
                case 16:
                    leftIcon.setImageResource(R.drawable.gomore_hrm_3x);
                    rightIcon.setImageResource(R.drawable.rainflowertapphone_3x);
                    return;
                case 18:
                case 19:
                    leftIcon.setImageResource(R.drawable.thermo_3x);
                    break;
                case 20:
                    leftIcon.setImageResource(R.drawable.peak_lightupscreen_new_3x);
                    centerIcon.setImageResource(R.drawable.peak_connectsuccess);
                    rightIcon.setImageResource(R.drawable.peakphone_3x);
                    return;
                default:
                    return;
            }
            rightIcon.setImageResource(R.drawable.bindgogps_phone_success_3x);
        } else if (nDataType == 1) {
            verticalLayout.setVisibility(View.VISIBLE);
            ImageView topIcon = (ImageView) successPage.findViewById(R.id.Imgv_BindDeviceConnectSuccess_VerticalStyleIconTop);
            ImageView bottomIcon = (ImageView) successPage.findViewById(R.id.Imgv_BindDeviceConnectSuccess_VerticalStyleIconBottom);
            switch (deviceMode) {
                case 1:
                case 2:
                case 3:
                    topIcon.setImageResource(R.drawable.bindbandsuccess_3x);
                    break;
                case 4:
                    topIcon.setImageResource(R.drawable.bindvocsuccess_3x);
                    break;
                case 7:
                    topIcon.setImageResource(R.drawable.bindrainflower_success_3x);
                    break;
                default:
                    return;
            }
            bottomIcon.setImageResource(R.drawable.binddevicesuccessbottom_3x);
        } else if (nDataType == 2) {
            paceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties viewList and refills it. nDevice 0 gives the three main pages; any other value gives
     * the same six wizard layouts, because per-mode text and images are applied later by the show
     * methods from deviceMode. Fresh Views are inflated on every call, so Views from an earlier
     * set are no longer in the list. An OutOfMemoryError or other exception is only printed.
     */
    private void buildPageViews(List<View> viewList, int nDevice) {
        try {
            viewList.clear();

            if (nDevice == 0) {
                LogUtil.debug(TAG, "viewList is changed to main");
                View containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                        .inflate(R.layout.view_connectclingmainpage, null);
                viewList.add(containerCheckPage);
                View containerCheckPage2 = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                        .inflate(R.layout.view_connectbandselection, null);
                viewList.add(containerCheckPage2);
                View containerCheckPage3 = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                        .inflate(R.layout.view_connectgoselection, null);
                viewList.add(containerCheckPage3);
                return;
            }

            // Page 0: Pre-process
            LogUtil.debug(TAG, "viewList is changed to 6 pages set");
            // Insertion order defines the page indexes that showPage and pageState use, so a new
            // page must go at the matching position.
            View containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                    .inflate(R.layout.view_binddevice_pre_process, null);
            viewList.add(containerCheckPage);

            // Page 1: Lightup / get bluetooth id
            containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                    .inflate(R.layout.view_binddevice_lightupscreen_or_getbluetoothid, null);
            viewList.add(containerCheckPage);

            // Page 2: Check phone bluetooth
            containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                    .inflate(R.layout.view_binddevice_checkphonebluetoothturnon, null);
            viewList.add(containerCheckPage);

            // Page 3: Device list
            containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                    .inflate(R.layout.view_binddevice_showdevicelist_and_select, null);
            viewList.add(containerCheckPage);

            // Page 4: Connecting (icons update by model)
            containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                    .inflate(R.layout.view_binddevice_connectingdevice, null);
            viewList.add(containerCheckPage);

            // Page 5: Connect success
            containerCheckPage = LayoutInflater.from(DeviceConnectViewPagerV2Activity.this)
                    .inflate(R.layout.view_binddevice_connectsuccess, null);
            viewList.add(containerCheckPage);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the phone's Chinese variant to a language type: traditional gives 2, simplified gives
     * 1, anything else 0. Traditional is tested first, so it wins if both checks hold.
     */
    private int getLanguageType() {
        LogUtil.debug(TAG, "binding device setlanguage");
        int nCurLangType = 0;
        if (GeoUtil.isTraditionalChinese()) {
            nCurLangType = 2;
        } else if (GeoUtil.isSimplifiedChinese()) {
            nCurLangType = 1;
        }
        return nCurLangType;
    }

    /**
     * Runs on the UI thread when registration reaches 80 percent. It sends the language type to
     * the service first, then applies the language setting on the device and the server.
     */
    private void updateLanguageSettings() {
        updateCommLanguage();
        applyLanguageSetting();
    }

    /**
     * Sends the language type from getLanguageType to the service; skipped when readyService is
     * null.
     */
    private void updateCommLanguage() {
        int nCurLangType = getLanguageType();
        if (readyService != null) readyService.updateLanguageType(nCurLangType);
    }

    /**
     * Shared listener for this screen's server requests, with responses told apart by URL prefix.
     * A quick-bind response stores the picked device. A profile-edit response removes this
     * listener from networkRequester. A profile-get response closes the waiting dialog and pushes
     * the profile and setup to the device, or shows a failure toast when communicatorService is
     * null. Both boolean handlers return false.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public boolean onSimpleResponse(UploadRequest ur, HttpResponse rsp) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest ur, Object rsp) {

        }

        @Override
        public void onNetworkFailed(UploadRequest ur, Object rsp) {
            // Only a quick-bind failure is noticed, and it is only logged; the wizard page does
            // not change.
            if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/quick/bind?")) {
                LogUtil.debug(TAG, "onResponse user/quick/bind is failed");
            }
        }

        @Override
        public void onResponse(UploadRequest ur, String rsp) {

        }

        @Override
        public boolean onResponse(UploadRequest ur, HashMap<String, Object> rsp) {
            if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/quick/bind?")) {
                LogUtil.debug(TAG, "onResponse user/quick/bind map is " + rsp.toString());
                // mDevName and mDeviceAddress still hold the values of the row picked in the
                // device list.
                saveCredentials(mDevName, mDeviceAddress);
            } else if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit?")) {
                if (networkRequester != null) networkRequester.removeListener(this);
            } else if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get?")) {
                dismissWaitingDialog();
                LogUtil.debug(TAG, "onResponse user/profile/get map is " + rsp.toString());
                if (communicatorService != null) {
                    communicatorService.updateUserProfile();
                    communicatorService.setUserProfileDirectly();
                    communicatorService.setDeviceCfgCtx(false);
                    communicatorService.setupDeviceDirectly();
                } else {
                    showToast(R.string.Text_connect_device_failed);
                }
            }
            return false;
        }
    };

    /**
     * Copies the chosen device into AppState; the address is stored in lowercase, so hex letters
     * A-F become a-f.
     */
    private void saveCredentials(String devName, String devAddress) {
        AppState.getInstance().deviceName = devName;
        AppState.getInstance().deviceAddress = devAddress.toLowerCase();
    }

    /**
     * Converts getLanguageType() into a locale tag: 1 gives zh-cn, 2 gives zh-tw, anything else
     * en-us. The service applies its language setting directly, and the tag is sent to the server
     * with networkCallback when networkRequester exists.
     */
    private void applyLanguageSetting() {
        int nCurLangType = getLanguageType();
        String lang;
        switch (nCurLangType) {
            case 1:
                lang = "zh-cn";
                break;
            case 2:
                lang = "zh-tw";
                break;
            default:
                lang = "en-us";
                break;
        }
        readyService.setLanguageTypeDirectly();
        if (networkRequester != null) {
            networkRequester.setDeviceLanguage(lang, networkCallback);
        }
    }

    // --- Connection progress (shared across all models) ---

    private class ConnectProgressRunnable implements Runnable {
        @Override
        public void run() {
            // Worker thread for page 4. It exits at once if page 4 has no progress bar, and under
            // isCloudHealthPackage() it swaps the bar drawable on the UI thread. It then polls
            // getRegistrationPercent every 100 ms, showing each value, until connectionDone is
            // set, readyService is null or the value reaches 80. Example: readings 0, 35, 80 end
            // the loop on the third poll and open page 5; a failure that sets connectionDone at 35
            // ends it with no page change.
            int nProgress = 0;
            View containerCheckPage;
            ProgressBar progressBar;

            containerCheckPage = pageViews.get(4);
            progressBar = (ProgressBar) containerCheckPage.findViewById(R.id.Pbar_BindDeviceConnectingDevice_Progressbar);
            if (progressBar == null) return;
            if (ClingCommonUtil.isCloudHealthPackage()){
                final ProgressBar cloudProgressBar = progressBar;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cloudProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.weide_pgsbar_bg2));
                    }
                });
            }

            while (connectionDone == false) {
                if (readyService == null) return;
                nProgress = readyService.getRegistrationPercent();
                LogUtil.debug(TAG, "nProgress is " + nProgress);
                updateProgress(nProgress);
                // 80 percent is the success threshold. Breaking here skips the sleep and keeps
                // nProgress for the check below.
                if (nProgress >= 80) break;
                sleepMs(100);
            }
            // Also false when the loop ended through connectionDone or a null readyService, so
            // those exits leave the page unchanged.
            if (nProgress >= 80) {
                // Recorded before the page switch so showSuccessPage measures the reboot wait from
                // the moment 80 percent was seen.
                rebootStartTime = TimeUtils.currentTimeSeconds();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLanguageSettings();
                        pageState = 5;
                        showPage(pageState);
                    }
                });
            }
        }
    }

    boolean destroyed = false;
    /**
     * Starts at -1 so the first progress value, even 0, is logged.
     */
    int lastProgress = -1;
    /**
     * Starts at 0 so the first onDeviceFound always refreshes the list.
     */
    private long lastSearchTime = 0;
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (gattConnected == true && readyService != null) {
                readyService.disconnectBleDevice();
                gattConnected = false;
            }
        }
    };

    /**
     * Handles every tile on the main page and the selection pages. Every tap except the band and
     * Go tiles, which only open their selection page, first clears the service's found list. Each
     * device tile sets deviceMode and GeoUtil's resource type, swaps in the six wizard pages and
     * opens the wizard. Modes 1, 2, 3, 6, 8 and 16 open on page 0, the pre-process page; the rest
     * open on page 1. goBack uses the same split.
     */
    private View.OnClickListener onPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId != R.id.Layout_connectclingmainpagenew_ConnectClingBand
                    && viewId != R.id.Rlay_connectclingmainpagenew_ConnectClingGo) {
                if (communicatorService != null) communicatorService.clearFoundList();
            }

            switch (viewId) {
                case R.id.Layout_connectclingmainpagenew_ConnectETETH07:
                    // deviceMode drives the pages and icons here, while GeoUtil's device type is
                    // a separate value. The two do not always match; for example, band3 is mode 11
                    // with type 9.
                    deviceMode = 19;
                    GeoUtil.setDeviceResType(19);
                    buildPageViews(pageViews, 19);
                    viewPager.removeAllViews();
                    // Every device case uses the same swap sequence: rebuild the list, detach the
                    // old pages, notify the adapter, then set pageState before showPage.
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectClingBand:
                    // Page 1 of the main page set is the band sub-selection page, opened through
                    // showSelectionPage.
                    pageState = 1;
                    showSelectionPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectClingBand3:
                    deviceMode = 11;
                    GeoUtil.setDeviceResType(9);
                    buildPageViews(pageViews, 11);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectClingBandVOC:
                    deviceMode = 4;
                    GeoUtil.setDeviceResType(4);
                    buildPageViews(pageViews, 4);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Rlay_connectclingmainpagenew_ConnectClingGo:
                    pageState = 2;
                    showSelectionPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectPace:
                    deviceMode = 5;
                    GeoUtil.setDeviceResType(7);
                    buildPageViews(pageViews, 5);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectCling:
                    deviceMode = 6;
                    GeoUtil.setDeviceResType(1);
                    buildPageViews(pageViews, 6);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    // Opening on page 0 matches goBack, which sends mode 6 through goBackStep(0).
                    pageState = 0;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectTrinket1:
                    deviceMode = 8;
                    GeoUtil.setDeviceResType(6);
                    buildPageViews(pageViews, 8);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 0;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectRainFlower:
                    deviceMode = 7;
                    GeoUtil.setDeviceResType(5);
                    buildPageViews(pageViews, 7);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectPeak:
                    deviceMode = 20;
                    GeoUtil.setDeviceResType(21);
                    buildPageViews(pageViews, 20);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Layout_connectclingmainpagenew_ConnectClingThermo:
                    deviceMode = 18;
                    GeoUtil.setDeviceResType(18);
                    buildPageViews(pageViews, 18);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Rlay_DeviceConnectMainPage_ConnectClingHela:
                    deviceMode = 17;
                    GeoUtil.setDeviceResType(17);
                    buildPageViews(pageViews, 17);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                // The Go GPS tile on the selection page and the one on the main grid share this
                // case, so both lead to mode 9.
                case R.id.Rlay_ConnectGo_SelectionClingGoGPS:
                case R.id.Rlay_DeviceConnectMainPage_ConnectClingGoGPS:
                    deviceMode = 9;
                    GeoUtil.setDeviceResType(10);
                    buildPageViews(pageViews, 9);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 1;
                    showPage(pageState);
                    break;
                case R.id.Rlay_connectclingmainpagenew_ConnectHRM:
                    deviceMode = 16;
                    // After this case, both searching (chosen by deviceMode) and connecting
                    // (chosen by GeoUtil type) take the DeviceManager route, and the wizard opens
                    // on the pre-process page.
                    GeoUtil.setDeviceResType(16);
                    buildPageViews(pageViews, 16);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 0;
                    showPage(pageState);
                    break;
                // Each band variant can be reached from both the main grid and the band selection
                // page, so the two IDs share one case.
                case R.id.Rlay_ConnectBand_SelectionClingbandUV:
                case R.id.Rlay_ConnectClingMainpageNew_ClingbandUV:
                    deviceMode = 1;
                    GeoUtil.setDeviceResType(2);
                    buildPageViews(pageViews, 1);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 0;
                    showPage(pageState);
                    break;
                case R.id.Rlay_ConnectBand_SelectionClingbandNFC:
                case R.id.Rlay_ConnectClingMainpageNew_ClingbandNFC:
                    deviceMode = 2;
                    GeoUtil.setDeviceResType(3);
                    buildPageViews(pageViews, 2);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 0;
                    showPage(pageState);
                    break;
                case R.id.Rlay_ConnectBand_SelectionClingband2Pay:
                case R.id.Rlay_ConnectClingMainpageNew_Clingband2Pay:
                    deviceMode = 3;
                    GeoUtil.setDeviceResType(8);
                    buildPageViews(pageViews, 3);
                    viewPager.removeAllViews();
                    pagerAdapter.notifyDataSetChanged();
                    pageState = 0;
                    showPage(pageState);
                    break;
                default:
                    break;
            }
        }
    };

}
