/*
 * Runs the app's main menu screen: it shows the paired device's status (last sync time, name,
 * firmware version, upgrade hint, BLE connection icon and text, battery bar and percentage) and
 * sends taps on menu rows to other screens. onCreate wires the click listeners and a pull-down
 * gesture that starts a BLE scan. onResume binds the communicator service, registers the
 * minute-data receiver and refreshes, and onPause undoes all three. Service callbacks, GATT
 * disconnects and the broadcast all go through refreshUi, which runs every status updater on the
 * UI thread. networkCallback stores the server's firmware info in AppState for the upgrade hint,
 * and it finishes logout once the sign-out request answers or fails.
 */
package com.tortavia.cling.menu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingScrollView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.device.ChooseBandDevMethodActivity;
import com.tortavia.cling.menu.device.DeviceConnectViewPagerActivity;
import com.tortavia.cling.menu.device.DeviceConnectViewPagerV2Activity;
import com.tortavia.cling.menu.healthanalysis.NewTodayHealthInfoMainActivity;
import com.tortavia.cling.menu.healthconsultant.HealthConsultantMainActivity;
import com.tortavia.cling.menu.sandbox.SandboxActivity;
import com.tortavia.cling.menu.setting.AdvancedMenuActivity;
import com.tortavia.cling.menu.setting.SettingMainActivity;
import com.tortavia.cling.menu.timeline.NewTimeLineMainActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.blur.BgImageList;
import com.tortavia.cling.util.blur.BlurBitmapSource;
import com.tortavia.cling.zxing.client.android.CaptureActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.FirmwareUpdateInfo;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * communicatorService, networkRequester and navigationBar are not declared here, so they are
 * inherited from ClingBleBaseActivity; many methods below test communicatorService for null
 * because it exists only while the service is bound.
 */
public class MainMenuActivity extends ClingBleBaseActivity {
    /**
     * Log tag for every LogUtil call in this class; the constructor sets it to the simple class
     * name.
     */
    private String tag = null;
    private ClingScrollView scrollView = null;
    private ImageView bgBlurImage = null;

    /**
     * Holds the last formatted sync time; only updateLastSyncTime writes it, and nothing else
     * reads it.
     */
    private String lastSyncTimeText = null;
    /**
     * System language code captured in onCreate; in this class it is only logged.
     */
    private String language = null;

    public MainMenuActivity() {
        tag = MainMenuActivity.class.getSimpleName();
    }

    /**
     * Compared against TimeUtils.now() minus firmwareUpdate.timestamp, so it is in the same unit as
     * those two values.
     */
    private final long staleSyncThreshold = 300;

    /**
     * Shared exit path for the back key and the navigation bar's first text button: it finishes
     * the activity and plays the leftward page animation.
     */
    @Override
    protected void onReady() {
        finishActivity();
        pageAnimateToLeft();
    }

    /**
     * Left empty on purpose for this screen; back navigation goes through onKeyDown and onReady
     * instead.
     */
    @Override
    protected void goBack() {
    }

    /**
     * Asks the server for the latest firmware when any of three holds: no firmware info is cached,
     * the cached info is older than staleSyncThreshold, or the app language index is not 0.
     * Example: timestamp 1000 and now 1400 gives 400 > 300, so it requests; at now 1200 the gap is
     * 200 and it skips, unless the language index is non-zero.
     */
    @Override
    protected void onNetworkReady() {
        if (AppState.getInstance().firmwareUpdate == null
                || TimeUtils.now()
                - AppState.getInstance().firmwareUpdate.timestamp > staleSyncThreshold
                || ClingSharedPreferenceUtil.getInstance().getAppLanguage() != 0) {
            this.requestLatestFirmwareVersion();
        }
    }

    /**
     * Last vertical offset reported by the scroll view; the pull-to-scan gesture only acts while
     * this is 0, meaning the list is at its top.
     */
    private int scrollY = 0;
    /**
     * Stops one long pull from starting several scans; set before scanLeDevice and cleared only by
     * the delayed runnable posted in onTranslate.
     */
    private boolean scanInProgress = false;
    /**
     * 60 * 1000 = 60000 ms, used both as the scan duration and as the delay before scanInProgress
     * is cleared, so a new pull can start a scan after that time.
     */
    private final long scanTimeoutMs = 60 * 1000;
    /**
     * Created in onCreate; the no-argument Handler binds to the creating thread's looper, so the
     * scan-reset runnable runs on the main thread.
     */
    private Handler handler = null;



    /**
     * Called once the communicator service is bound: it refreshes the status views and sets
     * bleCallback so device events reach this screen; onPause sets the callback back to null.
     */
    @Override
    protected void onCommServiceReady() {
        LogUtil.debug(tag, "onBleServiceConnected()");

        this.refreshUi();

        if (this.communicatorService != null) {
            this.communicatorService.SetCommCallback(this.bleCallback);
        }
    }


    /**
     * Makes the navigation bar fully transparent so the blurred background shows through; onCreate
     * then sets its title and images.
     */
    @Override
    protected void findNavigationBar() {

        this.navigationBar = (NavigationBarView) findViewById(R.id.cling_menu_navigation_bar_view);
        this.navigationBar.setNavBgAlpha(0.0f);

    }


    /**
     * Treats the navigation text button like the back key and closes the menu.
     */
    @Override
    protected void onNavText1Clicked() {
        onReady();
    }

    /**
     * Refreshes everything after the GATT link drops so the views show the disconnected state,
     * then recomputes the firmware upgrade hint.
     */
    @Override
    protected void onGattDisconnected() {
        LogUtil.debug(tag, "onGattDisconnectedReceived()");

        this.refreshUi();
        this.updateFirmwareUpgradeHint();
    }

    /**
     * Sets up the navigation bar, then wires every menu row inside a try block; a RuntimeException
     * such as a missing view is printed and stops the rest of the wiring without crashing the
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enter(tag);

        this.navigationBar.setNavTitle(R.string.Text_Menu_Title);
        this.navigationBar.setNavRightImage(R.drawable.menu_home_3x);

        // Right image is 44 dp square, converted to pixels; the padding on the next line is passed
        // as a raw 12 with no dpToPx conversion, unlike the size and margin.
        this.navigationBar.setNavRightImageSize(ClingCommonUtil.dpToPx(44), ClingCommonUtil.dpToPx(44));

        this.navigationBar.setNavRightImagePadding(12);
        this.navigationBar.setNavRightImageMargin(ClingCommonUtil.dpToPx(10));
        this.navigationBar.setNavLeftImageVisible(false);
        this.navigationBar.setNavTextVisible(false);

        try {
            this.handler = new Handler();

            this.scrollView = (ClingScrollView) findViewById(R.id.Scrv_Menu_Contnet);

            // set scrollview delegate
            this.scrollView.setOnScrollListener(new ClingScrollView.OnScrollListener() {
                @Override
                public void onScrolled(int scrollY) {
                    // Keeps the scroll offset so the translate listener can tell whether the list
                    // is at its top.
                    MainMenuActivity.this.scrollY = scrollY;
                }
            });

            // set translate listener
            this.scrollView.setOnTranslateListener(new ClingScrollView.OnTranslateListener() {
                @Override
                public void onTranslate(float pullPercent) {
                    // Pull-to-scan only counts when the content is not scrolled; a pull that
                    // starts mid-list is ignored.
                    if (MainMenuActivity.this.scrollY == 0) {
                        // Needs a pull strictly past 100, so exactly 100 does not trigger; it also
                        // needs no scan already running.
                        if (pullPercent > 100 && !MainMenuActivity.this.scanInProgress) {
                            // end of slide,start scan
                            if (MainMenuActivity.this.communicatorService != null && !MainMenuActivity.this.communicatorService.isBleConnected()) { //start ble scan
                                // The flag is set before the scan starts so repeated translate
                                // events during the same pull fall through the check above.
                                MainMenuActivity.this.scanInProgress = true;
                                showToast(R.string.TEXT_SCAN);
                                MainMenuActivity.this.communicatorService.scanLeDevice(scanTimeoutMs);

                                // Clears the guard after the same 60000 ms given to scanLeDevice;
                                // the empty onScanStopped callback does not clear it, so this
                                // timer is the only reset.
                                MainMenuActivity.this.handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        MainMenuActivity.this.scanInProgress = false;

                                    }
                                }, scanTimeoutMs);
                            }
                        }
                    }
                }
            });

            // Reads the device locale's language code, for logging only.
            this.language = Locale.getDefault().getLanguage();

            LogUtil.debug(this.tag, "sysLanguage is " + this.language);

            this.needNetworkService = true;

            //version
            TextView mTextView = (TextView) findViewById(R.id.Text_Menu_FirmwareVersion);
            // Shows the label with N/A until updateFirmwareVersionText fills in the device's real
            // version.
            mTextView.setText(getString(R.string.Text_Menu_FirmwareVersion) + "N/A");

            RelativeLayout mBandView = (RelativeLayout) findViewById(R.id.Layout_Menu_Top);
            ImageView mIconView = (ImageView) findViewById(R.id.Image_Menu_NavigationDevice);
            TextView mNavigationDevice = (TextView) findViewById(R.id.Text_Menu_NavigationDevice);
            // The watch GPS model hides the device icon and its label in the top area.
            if (GeoUtil.isClingWatchGoGps()) {
                //No Watch display Device
                mIconView.setVisibility(View.GONE);
                mNavigationDevice.setVisibility(View.GONE);
            }
            //band view on click
            mBandView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The bundle is only filled in the signed-in band case below.
                    Bundle bundle = new Bundle();
                    // if there is no account info, we will display the QR scanner window
                    if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        // Without a token: a band opens the connect-method chooser, the watch GPS
                        // model does nothing, a band2 device opens the V2 connect pager, and any
                        // other device opens the QR scanner.
                        if (GeoUtil.isBand()) {
                            startPage(ChooseBandDevMethodActivity.class);
                        } else {
                            if (GeoUtil.isClingWatchGoGps()) {
                                return;
                            }
                            if (GeoUtil.isBand2Device()) {
                                startPage(DeviceConnectViewPagerV2Activity.class);
                            } else {
                                startPage(CaptureActivity.class);
                            }
                        }
                    } else {
                        // With a token, only a band opens the connect pager; taps on other device
                        // types do nothing.
                        if (GeoUtil.isBand()) {
                            // The key is spelled exactly as given here, so the target activity has
                            // to read this same string.
                            bundle.putBoolean("IsFromeMainMenu", true);
                            startPage(DeviceConnectViewPagerActivity.class, bundle);
                        }
                    }
                }
            });

            // View attached
            View viewMenuTimeLine = findViewById(R.id.Layout_Menu_TableTimeline);
            viewMenuTimeLine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(MainMenuActivity.this.tag, "viewMenuTimeLine is clicked");

                    Bundle bundle = new Bundle();
                    // Opens the timeline at page index 0.
                    bundle.putInt("showpageindex", 0);
                    startPage(NewTimeLineMainActivity.class, bundle);
                }
            });

            View viewMenuChart = findViewById(R.id.Layout_Menu_TableChart);
            viewMenuChart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPage(NewTodayHealthInfoMainActivity.class);
                }
            });

            View viewMenuHealthAnalysis = findViewById(R.id.Layout_Menu_TableHealthAnalysis);
            viewMenuHealthAnalysis.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPage(HealthConsultantMainActivity.class);
                }
            });

            View viewMenuSetting = findViewById(R.id.Layout_Menu_TableSetting);
            viewMenuSetting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(MainMenuActivity.this.tag, "viewMenuSetting is clicked");

                    startPage(SettingMainActivity.class);

                }
            });

            // viewMenuBraceletSetting view
            View viewMenuBraceletSetting = findViewById(R.id.Layout_Menu_TableBraceletSetting);
            // Bracelet settings: without a token a confirm dialog comes first, and OK opens the V2
            // connect pager on the watch GPS model or the QR scanner on other devices; with a
            // token only the watch GPS model opens the connect pager.
            viewMenuBraceletSetting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // if there is no account info, we will display the QR scanner window
                    if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        AlertDialog dialog = createAlertDialog(
                                MainMenuActivity.this,
                                2,
                                getString(R.string.Text_Menu_BraceletSetting_BindState_Title),
                                getString(R.string.Text_Menu_BraceletSetting_BindState_Msg));

                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                if (GeoUtil.isClingWatchGoGps()) {
                                                    startPage(DeviceConnectViewPagerV2Activity.class);
                                                } else {
                                                    startPage(CaptureActivity.class);
                                                }
                                            default:
                                                break;
                                        }
                                    }
                                });


                        dialog.show();
                    } else {
                        if (GeoUtil.isClingWatchGoGps()) {
                            bundle.putBoolean("IsFromeMainMenu", true);
                            startPage(DeviceConnectViewPagerActivity.class, bundle);
                        }
                    }

                }
            });


            View viewMenuAdvMenu = findViewById(R.id.Layout_Menu_TableAdvMenu);
            viewMenuAdvMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPage(AdvancedMenuActivity.class);
                }
            });

            // This row is made visible only for the watch GPS model; on other devices it keeps the
            // visibility set in the layout.
            if (GeoUtil.isClingWatchGoGps()) {
                viewMenuBraceletSetting.setVisibility(View.VISIBLE);
            }


            // Logout asks for confirmation first. On OK it shows an overlay, calls
            // commitAllMinData on the service if bound, and then either sends the sign-out request
            // or logs out locally at once when there is no network requester.
            View viewMenuLogout = findViewById(R.id.Layout_Menu_TableLogout);
            viewMenuLogout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = createAlertDialog(MainMenuActivity.this, 2,
                            getString(R.string.Text_cling_app_logout_confirm_title),
                            getString(R.string.Text_cling_app_logout_confirm_msg));

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:

                                            // The overlay stays until networkCallback gets the
                                            // logout response or a network failure, both of which
                                            // remove it.
                                            MainMenuActivity.this.addOverlayView();
                                            if (MainMenuActivity.this.communicatorService != null) {
                                                MainMenuActivity.this.communicatorService.commitAllMinData(10);
                                            }

                                            // Local logout runs once the server has answered
                                            // the sign-out (networkCallback).
                                            if (MainMenuActivity.this.networkRequester != null) {
                                                // The response is handled in networkCallback: the
                                                // auth/logout branch of onResponse, or the
                                                // signOutRequest branch of onNetworkFailed if the
                                                // request fails.
                                                MainMenuActivity.this.networkRequester.signOut(MainMenuActivity.this.networkCallback);
                                            } else {
                                                MainMenuActivity.this.logout();
                                            }

                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                    dialog.show();

                }
            });

            // The debug button in the layout is always hidden.
            Button mDebugButton = (Button) findViewById(R.id.button1);
            mDebugButton.setVisibility(View.GONE);

            // The sandbox row is shown and wired only when GeoUtil.debugMode is on.
            if (GeoUtil.debugMode) {
                View viewMenuSandbox = findViewById(R.id.Layout_Menu_TableSandbox);
                viewMenuSandbox.setVisibility(View.VISIBLE);
                viewMenuSandbox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPage(SandboxActivity.class);
                    }
                });
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the back key (returns true) and closes the screen through onReady; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onReady();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes onResume in order: it first clears the service callback so no events reach this
     * activity, then unbinds, then unregisters the receiver. The try guards the case where the
     * receiver was never registered, because unregisterReceiver throws then.
     */
    @Override
    protected void onPause() {
        LogUtil.debug(this.tag, "onPause() entered");

        if (this.communicatorService != null) {
            this.communicatorService.SetCommCallback(null);
        }

        this.unbindClingCommService();

        if (this.bleReceiver != null) {
            try {
                this.unregisterReceiver(this.bleReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    /**
     * Runs on every return to the screen. It rebuilds the blurred background, refreshes the device
     * icon, binds the communicator service, registers the minute-data receiver and refreshes the
     * status views; each binding is paired with its release in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(this.tag, "onResume() entered");

        this.bgBlurImage = (ImageView) findViewById(R.id.Imgv_Menu_BgBlur);
        // Plain white is shown first and then replaced by the cached blurred background below.
        this.bgBlurImage.setImageResource(R.color.white);

        // The saved background index selects the source image. The blurred bitmap is stored as
        // ImageCacheManager's placeholder before setCachedBackground applies it to the view.
        BgImageList.setCurrentIndex(this, ClingSharedPreferenceUtil.getInstance().getMainBgResIdIndex());
        Bitmap bm = BgImageList.createBlurBitmap(this, BlurBitmapSource.load(this));
        ImageCacheManager.getInstance().placeholderBitmap = bm;
        this.setCachedBackground(this.bgBlurImage);

        if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            // A signed-out user has GeoUtil's saved index reset to 0.
            GeoUtil.setSavedIndex(0);
        }

        // This local variable is named RelativeLayout, so in the next call
        // RelativeLayout.findViewById refers to the variable and not the class.
        RelativeLayout RelativeLayout = (RelativeLayout) findViewById(R.id.Layout_Menu_Top);

        ImageView mIconView = (ImageView) RelativeLayout.findViewById(R.id.Image_Menu_Icon);

        LogUtil.debug(this.tag, "ClingData.getInstance().mClingDeviceType is "
                + AppState.getInstance().pendingCount);
        LogUtil.debug(this.tag, "ClingConst.CLING_DEVICE_TYPE_WATCH_GOGPS is 10");
        LogUtil.debug(this.tag, "isClingWatch_GOGPS() is " + GeoUtil.isClingWatchGoGps());

        // Despite its name, deviceType holds a drawable resource id; only a positive id replaces
        // the icon, otherwise the layout's icon stays.
        int deviceType = ClingCommonUtil.getDeviceIconResId();
        if (deviceType > 0) {
            mIconView.setImageResource(deviceType);
        }

        this.bindClingCommService();
        this.registerReceiver(this.bleReceiver, MainMenuActivity.makeBleCommunicatorInterFilter());

        this.refreshUi();
    }

    /**
     * Clears the mask view's background drawable and its callback when the screen is no longer
     * visible, so the drawable no longer holds a reference to the view.
     */
    @Override
    public void onStop() {
        super.onStop();

        View __view = findViewById(R.id.View_Menu_BgMask);
        Drawable background = __view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }

        __view.setBackground(null);
        __view.setBackgroundDrawable(null);
    }

    /**
     * Without a token it shows N/A. With a token, the stored value is used as epoch milliseconds
     * and is formatted only if it is above 100000; for example 0 or 99999 shows N/A. If formatDate
     * returns null, the previous text stays.
     */
    void updateLastSyncTime() {
        if (this.isDestroyed()) {
            return;
        }

        TextView mLastSyncTime = (TextView) findViewById(R.id.Text_Menu_LastSyncTime);
        String strLastSyncTime = getString(R.string.Text_Menu_LastSyncTime);
        if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            mLastSyncTime.setText(String.format(strLastSyncTime, "N/A"));
        } else {
            long last_sync_time = ClingSharedPreferenceUtil.getInstance().getLastSyncTime();
            if (last_sync_time > 100 * 1000) {
                // Locale.US keeps the numbers in the pattern as ASCII digits whatever the device
                // language; the result fills the string resource's format placeholder.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US);
                this.lastSyncTimeText = TimeUtils.formatDate(new Date(last_sync_time), sdf);

                if (this.lastSyncTimeText == null) {
                    return;
                }
                mLastSyncTime.setText(String.format(strLastSyncTime, this.lastSyncTimeText));

            } else {
                mLastSyncTime.setText(String.format(strLastSyncTime, "N/A"));
            }
        }
    }

    /**
     * Shows the connected device's software version from AppState; it falls back to N/A when the
     * service is unbound, BLE is disconnected or the version is null.
     */
    void updateFirmwareVersionText() {

        if (this.isDestroyed()) {
            return;
        }

        TextView mFirmwareVersion = (TextView) findViewById(R.id.Text_Menu_FirmwareVersion);

        String strVersion = "N/A";
        if (this.communicatorService != null && this.communicatorService.isBleConnected()) {
            if (AppState.getInstance().getDeviceInfoContext().softwareVersion != null) {
                strVersion = AppState.getInstance().getDeviceInfoContext().softwareVersion;
            }
        }

        mFirmwareVersion.setText(getString(R.string.Text_Menu_FirmwareVersion) + strVersion);
    }

    /**
     * Picks the text and color for the connection state. Signed-out users see a red generic
     * message. If the service is unbound, the text is left as it is. If connected and syncing, for
     * example at progress 45, it shows the syncing string formatted with "45" in green and returns
     * before the final setText.
     */
    void updateBleConnectState() {
        if (this.isDestroyed()) {
            return;
        }

        TextView mBleConnectState = (TextView) findViewById(R.id.Text_Menu_BlueToothConnectState);
        // syncProgress is the sync progress in percent: 100 or more shows synced, 1..99 shows
        // syncing with the number, and 0 or less shows connected.
        int iProgress = AppState.getInstance().syncProgress;

        LogUtil.debug(this.tag, "sync progress: " + iProgress);
        int strId;
        if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            mBleConnectState.setTextColor(Color.RED);
            strId = R.string.Text_Menu_BlueToothConnectState;
        } else if (this.communicatorService == null) {
            return;
        } else {
            if (!this.communicatorService.isBleConnected()) {
                mBleConnectState.setTextColor(Color.RED);
                strId = R.string.Text_Menu_Ble_Status_Not_Connected;
            } else if (iProgress >= 100) {
                mBleConnectState.setTextColor(Color.GREEN);
                strId = R.string.Text_Menu_Ble_Status_Synced;
            } else if (iProgress > 0) {
                mBleConnectState.setTextColor(Color.GREEN);
                mBleConnectState.setText(String.format(
                        getString(R.string.Text_Menu_Ble_Status_Syncing).toString(),
                        String.valueOf(iProgress)));
                return;
            } else {
                if (!this.communicatorService.isBleConnected()) {
                    return;
                }
                mBleConnectState.setTextColor(Color.WHITE);
                strId = R.string.Text_Menu_Ble_Status_Connected;
            }
        }

        mBleConnectState.setText(strId);
    }

    /**
     * Only logs; the views are next refreshed when the service reconnects or onResume runs.
     */
    @Override
    protected void onCommServiceDisconnected() {
        LogUtil.debug(this.tag, "onBleServiceDisconnected()");
    }

    /**
     * Receives device events from the communicator service while this activity is in front.
     * Connect, streaming progress and device-info events refresh the UI, and the rest do nothing
     * here. refreshUi posts its work with runOnUiThread, so these calls do not need to come on the
     * main thread.
     */
    private ClingCommunicatorService.CommunicatorCallback bleCallback = new ClingCommunicatorService.CommunicatorCallback() {

        @Override
        public void onDeviceConnected() {
            LogUtil.debug(MainMenuActivity.this.tag, "onDeviceConnected()");
            MainMenuActivity.this.refreshUi();
        }

        @Override
        public void onDeviceDisconnected() {
            LogUtil.debug(MainMenuActivity.this.tag, "onDeviceDisconnected()");

        }

        @Override
        public void onStreamingProgressUpdate() {
            LogUtil.debug(MainMenuActivity.this.tag, "onStreamingProgressUpdate()");

            MainMenuActivity.this.refreshUi();
        }

        @Override
        public void onStreamingCommitted() {
            LogUtil.debug(MainMenuActivity.this.tag, "onStreamingCommitted()");
        }

        @Override
        public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) {
            LogUtil.debug(MainMenuActivity.this.tag, "onDeviceInfoAvailable()");

            MainMenuActivity.this.refreshUi();
        }

        @Override
        public void onDynamicDataStateChanged(boolean dynamicData, boolean firmwareUpgrading) {
        }

        @Override
        public void onFirmwareUpgradeStarted() {

        }

        @Override
        public void onFirmwareUpgradeState(int firmwareUpgradeState) {

        }

        @Override
        public void onFirmwareUpgradeProgress(double per) {

        }

        @Override
        public void onFirmwareUpgradeFinished() {

        }

        @Override
        public void onScanStarted() {

        }

        @Override
        public void onScanStopped() {

        }

        @Override
        public void onCommandFinished() {

        }

        @Override
        public void onDataAvailable(boolean idsDataAvailable, boolean dynamicDataAvailable) {

        }

        @Override
        public void onMinuteDataAvailable(MinuteData minuteData) {

        }
    };

    /**
     * Refreshes the status views when the minute-data-committed broadcast arrives; onResume
     * registers it with makeBleCommunicatorInterFilter and onPause unregisters it.
     */
    protected final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED".equals(intent
                    .getAction())) {
                LogUtil.debug(MainMenuActivity.this.tag, "got the ACTION_CLING_MINUTE_DATA_COMMITED broadcast ");

                MainMenuActivity.this.refreshUi();


            }
        }
    };

    /**
     * Matches the single action that bleReceiver checks; the two strings must stay identical or
     * the receiver will never refresh.
     */
    public static IntentFilter makeBleCommunicatorInterFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED");
        return intentFilter;
    }

    /**
     * Does nothing when there is no network requester. A band with model-specific firmware asks
     * with a fixed model string plus the language index; every other device asks by language only.
     * Both answers arrive in networkCallback's file/updatecling branch.
     */
    void requestLatestFirmwareVersion() {
        if (this.networkRequester != null) {
            int nLanguageIndex = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
            LogUtil.debug(this.tag, "MainMenuActivity "
                    + "requestLatestFirmwareVersion nLanguageIndex is " + nLanguageIndex);
            if (GeoUtil.isBand() && GeoUtil.isModelSpecificFirmware()) {
                networkRequester.getLatestVersion("b8", nLanguageIndex, networkCallback);
            } else {
                this.networkRequester.getLatestVersionByLang(nLanguageIndex, this.networkCallback);
            }
        }
    }

    /**
     * Sends map responses down a path chosen by the request URL's prefix after the server base
     * URL: file/updatecling stores the firmware info, and auth/logout completes the local logout.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling")) {

                LogUtil.debug(MainMenuActivity.this.tag, "file/updatecling map is " + map.toString());
                // If the response has no data map, the previous firmwareUpdate is kept, but the
                // hint is still recomputed.
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                if (data != null) {
                    AppState.getInstance().firmwareUpdate = new FirmwareUpdateInfo(data);
                }
                MainMenuActivity.this.updateFirmwareUpgradeHint();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "auth/logout")) {
                // Removes the logout overlay, then runs logout on the UI thread because this
                // callback may not be on it.
                MainMenuActivity.this.removeOverlayView();
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuActivity.this.logout();
                    }
                });
            }

            // Reports every map response as handled, including URLs that match neither branch.
            return true;
        }

        @Override
        public void onResponse(UploadRequest request, String content) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        // Any failure shows the error and removes the overlay. If the failed request has type
        // signOutRequest, the logout flag is stored and the user is logged out and redirected
        // anyway, so a failed sign-out call still ends the session on the device.
        @Override
        public void onNetworkFailed(UploadRequest request, Object errcode) {
            MainMenuActivity.this.showNetworkError(errcode);
            MainMenuActivity.this.removeOverlayView();
            if (request != null && request.type != null && request.type.equals("signOutRequest")) {
                ClingSharedPreferenceUtil.getInstance().setLogoutFlag();
                MainMenuActivity.this.logoutAndRedirect();
            } else if (request != null && request.url != null) {
                request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling");
            }
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {

        }

    };

    // Refreshes all status views on the UI thread.
    private void refreshUi() {
        // Each updater it calls checks isDestroyed again, because the posted runnable can run
        // after this check.
        if (this.isDestroyed()) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(MainMenuActivity.this.tag, "set sync time");
                MainMenuActivity.this.updateLastSyncTime();

                TextView mBleNum = (TextView) findViewById(R.id.Text_Menu_BlueToothNum);
                String deviceName = ClingSharedPreferenceUtil.getInstance().getDeviceName();
                // The name is drawn at a size of 22 scaled pixels (setTextSize(float) uses sp); it
                // shows N/A when no device name is stored, otherwise GeoUtil's prefix plus the
                // name.
                mBleNum.setTextSize(22.0f);
                mBleNum.setText(deviceName == null ? "N/A" : GeoUtil.getDeviceNamePrefix() + " " + deviceName);

                MainMenuActivity.this.updateFirmwareVersionText();
                MainMenuActivity.this.updateFirmwareUpgradeHint();
                MainMenuActivity.this.updateBleConnectIcon();

                LogUtil.debug(MainMenuActivity.this.tag, "set SetBleConnectionStatus()");
                MainMenuActivity.this.updateBleConnectState();
                MainMenuActivity.this.updateBatteryLevel();
            }
        });
    }

    /**
     * Shows the upgrade hint only when all of these hold: cached firmware info exists, the device
     * is not a band2, the download URL is a valid string, both version strings are present, and
     * compareVersion gives a positive result for the server version against the device version.
     * Otherwise the hint is hidden.
     */
    private void updateFirmwareUpgradeHint() {
        if (this.isDestroyed()) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View mTextView = findViewById(R.id.Text_Menu_Firmware_Upgrade_Hint);
                if (AppState.getInstance().firmwareUpdate == null) {
                    LogUtil.debug(MainMenuActivity.this.tag, "ClingData.getInstance().mCfim == null");
                }

                if (AppState.getInstance().firmwareUpdate != null && !GeoUtil.isBand2Device() &&
                        GeoUtil.isValidString(AppState.getInstance().firmwareUpdate.url) && AppState.getInstance().firmwareUpdate.version != null &&
                        AppState.getInstance().getDeviceInfoContext() != null &&
                        AppState.getInstance().getDeviceInfoContext().softwareVersion != null &&
                        ClingCommonUtil.compareVersion(AppState.getInstance().firmwareUpdate.version,
                                AppState.getInstance().getDeviceInfoContext().softwareVersion) > 0) {
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the connected icon only when the user is signed in and BLE is connected; with the
     * service unbound the current icon is left as it is.
     */
    void updateBleConnectIcon() {
        if (this.isDestroyed()) {
            return;
        }

        ImageView imageConnectIcon = (ImageView) findViewById(R.id.Image_Menu_BlueToothConnectIcon);

        if (this.communicatorService != null) {
            imageConnectIcon
                    .setImageResource((ClingSharedPreferenceUtil.getInstance().hasUserToken() && this.communicatorService.isBleConnected()) ? R.drawable.device_connected_icon_01_2x
                            : R.drawable.device_no_connected_icon_01_2x);
        }
    }

    /**
     * Sets the battery bar and text. The bar width is level/100 of 18 dp; for example, at 2x
     * density 36 px full and a level of 50 give 18 px, and a reported 150 is clamped to 100,
     * giving 36 px. The bar is red at 10 or below, and also when signed out or disconnected, where
     * the width is 0.
     */
    void updateBatteryLevel() {
        if (this.isDestroyed()) {
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.Image_Menu_BatteryLevel);
        // This green is always replaced by the color chosen further down, before layout.
        imageView.setBackgroundColor(Color.GREEN);
        RelativeLayout.LayoutParams laps = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int iFullWidth = ClingCommonUtil.dpToPx(18);
        int iWidth = 0;
        // a level of 0 (also when not connected) counts as low
        boolean bBackgroundColor = true;

        if (ClingSharedPreferenceUtil.getInstance().hasUserToken() && this.communicatorService != null
                && this.communicatorService.isBleConnected()) {
            int iBattLevel = AppState.getInstance().getDeviceInfoContext().batteryLevel;
            if (iBattLevel > 100) {
                iBattLevel = 100;
            }

            iWidth = (int) ((float) iBattLevel * iFullWidth / 100.0f);

            bBackgroundColor = iBattLevel <= 10;
        }

        laps.width = iWidth;
        imageView.setBackgroundColor(bBackgroundColor ? Color.RED : Color.GREEN);
        imageView.setLayoutParams(laps);

        TextView batteryDetail = (TextView) findViewById(R.id.Text_Menu_BatteryDetail);
        String strBattery = getString(R.string.Text_Menu_Battery_level);

        // Signed out or disconnected shows 0 percent. An unbound service returns before the text
        // is set, although the bar above has already been updated.
        if (!ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            strBattery = String.format(strBattery, 0);
        } else if (this.communicatorService == null) {
            return;
        } else if (!this.communicatorService.isBleConnected()) {
            strBattery = String.format(strBattery, 0);
        } else {
            int iBattLevel = AppState.getInstance().getDeviceInfoContext().batteryLevel;
            if (iBattLevel > 100) {
                iBattLevel = 100;
            }

            strBattery = String.format(strBattery, iBattLevel);
        }

        batteryDetail.setText(strBattery);
    }

    /**
     * Supplies the layout whose views every findViewById in this class looks up.
     */
    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_menu);
    }
}
