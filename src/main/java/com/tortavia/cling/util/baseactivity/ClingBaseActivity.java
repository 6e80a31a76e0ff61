/*
 * Provides the shared lifecycle and helper layer that the app's screens extend. In onResume it
 * registers one broadcast receiver for logout, push and device debug actions, checks that the
 * logged-in session still exists, and then binds the network and location services. The network
 * service, request helper, image loader and location service are published to the AppState and
 * ImageCacheManager singletons, so later screens reuse them instead of binding again. Subclasses
 * receive events through empty protected hooks such as onNetworkReady, onPushMessageReceived and
 * onResult1000, and call helpers for dialogs, toasts, slide animations, blinking views and page
 * navigation. The receiver, service bindings and blink timer set up in onResume are released in
 * onPause, so the two must stay paired.
 */
package com.tortavia.cling.util.baseactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.google.gson.Gson;
import com.tortavia.cling.R;
import com.tortavia.cling.login.LogInActivity;
import com.tortavia.cling.login.StartupActivity;
import com.tortavia.cling.map.ClingLocationService;
import com.tortavia.cling.model.ImageResourceList;
import com.tortavia.cling.push.PushMessageStore;
import com.tortavia.cling.share.ShareManager;
import com.tortavia.cling.util.ClingApiRequests;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LocaleUtil;
import com.tortavia.cling.util.LocaleWrapper;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.umeng.message.PushAgent;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses opt into services by setting needNetworkService or needLocationService before
 * onResume runs. They change behaviour by overriding the empty hooks near the end of the class,
 * while goBack and skipSessionCheck are the overridable defaults for back navigation and session
 * recovery.
 */
public abstract class ClingBaseActivity extends Activity {
    /**
     * Taken from the runtime subclass, so log tags and the class-name checks in
     * applyDefaultBackground name the concrete screen, not this base class.
     */
    protected final String simpleClassName;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * activity. showWaitingDialog uses it for the delayed auto-dismiss.
     */
    private Handler mainHandler;
    
    private final int requestTimeout;
    private final int socketTimeout;
    private final int retryDelay;
    
    /**
     * Length in ms of every slide animation. The 200 set in the constructor is replaced in
     * onCreate by the platform short animation time, and animStartOffset delays the start of each
     * animation.
     */
    protected long animDuration;
    protected long animStartOffset;
    
    protected Context context;
    
    protected ClingApp app;
    /**
     * Pixel size and density of the default display, read in onCreate and refreshed in onResume.
     * The slide helpers use width and height as travel distances, and dpToPx multiplies by
     * screenDensity.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected int screenDensityDpi;
    protected float screenDensity;
    
    protected PushAgent pushAgent;
    protected PushMessageStore pushManager;
    
    protected ShareManager dataCenter;
    /**
     * Subclasses set these flags before onResume so that bindServicesIfNeeded binds the service
     * there and onPause unbinds it.
     */
    protected boolean needNetworkService;
    protected ClingNetWorkService networkService;
    protected ClingApiRequests networkRequester;
    protected boolean needLocationService;
    protected ClingLocationService locationService;
    /**
     * Full-window tint added to the WindowManager by addOverlayView. removeOverlayView removes it
     * and resets this field to null, so the next add builds a new view.
     */
    protected View overlayView;
    protected static boolean blinkEnabled;
    /**
     * Static, so one set of blinking views is shared by all activity instances and toggled
     * together by the static blinkHandler. startBlinking creates it lazily, and the code locks the
     * set while reading or changing it.
     */
    protected static HashSet<View> blinkingViews;
    /**
     * Static phase of the blink: toggleBlinkViews applies VISIBLE when this is true and INVISIBLE
     * when it is false, then flips it.
     */
    protected static boolean viewsVisible;
    /**
     * Per-instance timer that drives the shared blink. Null means no timer has been scheduled,
     * while a cancelled but non-null value tells onResume to schedule a new one.
     */
    protected Timer blinkTimer;
    /**
     * Delay before the first blink tick and the interval between ticks, both in ms. With 700 and
     * 500 the views first toggle 0.7 s after startBlinking and then every 0.5 s, so one full
     * on/off cycle takes 1 s.
     */
    protected int blinkDelay;
    protected int blinkPeriod;
    
    protected ClingCommunicatorService communicatorService;
    protected ImageLoader imageLoader;
    /**
     * Set by launchActivity when a new page starts, and cleared in onResume and when the back key
     * is pressed.
     */
    protected boolean isNavigating;
    /** A touch outside the focused text field hides the soft keyboard. */
    protected boolean autoHideKeyboard;
    /** A left-to-right swipe over a third of the screen goes back. */
    protected boolean swipeBackEnabled;
    /**
     * Position of the last ACTION_DOWN in view coordinates, kept so that the matching ACTION_UP
     * can measure the swipe distance.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Lets onNetworkReady fire at most once per activity instance, whether the service arrives by
     * binding or is already cached in AppState.
     */
    private boolean networkInitialized;
    /**
     * True from onCreate or onResume until onPause. showWaitingDialog shows nothing while it is
     * false.
     */
    private boolean isActive;
    /**
     * Reused waiting dialog. showWaitingDialog creates it once and afterwards only updates its
     * text, and runDismissWaitingDialog drops it only after dismissing one that is showing.
     */
    private ProgressDialog loadingDialog;
    protected ClingSharedPreferenceUtil settings;
    /**
     * Language preference captured in onCreate. onResume compares it with the stored preference
     * and recreates the activity when they differ.
     */
    protected int languageType;
    
    /**
     * True only while this instance holds its own bindService call. The unbind methods therefore
     * never release a binding this activity did not make, such as when the service came from
     * AppState.
     */
    private boolean networkBound;
    private boolean locationBound;
    /**
     * Final fields created once per instance, because unbindService must receive the same
     * ServiceConnection object that was passed to bindService.
     */
    protected final ServiceConnection networkConnection;
    private final ServiceConnection locationConnection;
    protected final BroadcastReceiver actionReceiver;
    protected Uri imageUri;
    private final int levelNone;
    private final int levelBasic;
    private final int levelOk;
    private final int levelDetails;
    
    /**
     * Static handler that receives the timer ticks. The Timer thread does not touch views: it only
     * sends message 5000, and this handler's thread toggles the views.
     */
    private static Handler blinkHandler;
    
    static{
        ClingBaseActivity.blinkEnabled = true;
        // Created when the class is initialized, so it is bound to the looper of the thread that
        // first loads this class.
        ClingBaseActivity.blinkHandler = new Handler() {
            public void handleMessage(final Message msg) {
                // Only message code 5000, the code sent by startBlinking's timer, toggles the
                // views. Other messages go to the default handling.
                if (msg.what == 5000) {
                    toggleBlinkViews();
                }
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * Only assigns defaults and builds the two service connections and the receiver. Nothing here
     * uses the Context, because the activity is not attached to one until after construction.
     */
    protected ClingBaseActivity() {
        this.simpleClassName = this.getClass().getSimpleName();
        this.mainHandler = new Handler();
        this.requestTimeout = 61000;
        this.socketTimeout = 61000;
        this.retryDelay = 15000;
        this.animDuration = 200L;
        this.animStartOffset = 0L;
        this.needNetworkService = false;
        this.networkService = null;
        this.networkRequester = null;
        this.needLocationService = false;
        this.locationService = null;
        this.overlayView = null;
        this.blinkTimer = null;
        this.blinkDelay = 700;
        this.blinkPeriod = 500;
        this.communicatorService = null;
        this.imageLoader = null;
        this.isNavigating = false;
        this.networkInitialized = false;
        this.isActive = false;
        this.settings = null;
        this.languageType = 0;
        this.networkBound = false;
        this.locationBound = false;
        // When the network service connects, its Init must succeed before the service is published
        // to AppState. If Init fails, networkService is still set on this activity, but no
        // requester, no loader and no onNetworkReady follow.
        this.networkConnection = new ServiceConnection() {
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                LogUtil.debug(ClingBaseActivity.this.simpleClassName, "onServiceConnected() network entered.");
                ClingBaseActivity.this.networkService = ((ClingNetWorkService.LocalBinder)service).getService();
                if (!ClingBaseActivity.this.networkService.Init()) {
                    LogUtil.error(ClingBaseActivity.this.simpleClassName, "Unable to initialize mClingNetWorkService");
                    return;
                }
                AppState.getInstance().networkService = ClingBaseActivity.this.networkService;
                // The first successful connection of this instance creates the shared request
                // helper only when none exists yet. It always replaces the shared image loader
                // with one tied to this service, and then notifies the subclass.
                if (!ClingBaseActivity.this.networkInitialized) {
                    ClingBaseActivity.this.networkInitialized = true;
                    if (ClingBaseActivity.this.networkRequester == null) {
                        ClingBaseActivity.this.networkRequester = new ClingApiRequests(ClingBaseActivity.this.networkService);
                        ImageCacheManager.getInstance().networkRequester = ClingBaseActivity.this.networkRequester;
                    }
                    ClingBaseActivity.this.imageLoader = new ImageLoader(ClingBaseActivity.this.networkService);
                    ImageCacheManager.getInstance().bitmapLoader = ClingBaseActivity.this.imageLoader;
                    ClingBaseActivity.this.onNetworkReady();
                }
            }
            
            public void onServiceDisconnected(final ComponentName name) {
                ClingBaseActivity.this.onNetworkDisconnected();
            }
        };
        // The location service is stored in ImageCacheManager before its Init runs, so
        // bindLocationService in later activities reuses it even when Init failed. onLocationReady
        // is called only after a successful Init.
        this.locationConnection = new ServiceConnection() {
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                LogUtil.debug(ClingBaseActivity.this.simpleClassName, "onServiceConnected() ClinglocationService entered.");
                ClingBaseActivity.this.locationService = ((ClingLocationService.LocalBinder)service).getService();
                ImageCacheManager.getInstance().locationService = ClingBaseActivity.this.locationService;
                if (!ClingBaseActivity.this.locationService.Init()) {
                    LogUtil.error(ClingBaseActivity.this.simpleClassName, "Unable to initialize mClingLocationService");
                    return;
                }
                ClingBaseActivity.this.onLocationReady();
            }
            
            // On disconnect only this activity's reference is cleared. The copy kept in
            // ImageCacheManager is left as it was.
            public void onServiceDisconnected(final ComponentName name) {
                LogUtil.debug(ClingBaseActivity.this.simpleClassName, "onServiceDisconnected() ClinglocationService entered.");
                ClingBaseActivity.this.locationService = null;
                ClingBaseActivity.this.onLocationUnbound();
            }
        };
        // Dispatches the app's own broadcasts by action string. Only logout and push messages are
        // registered in every build. The remaining actions are registered only while the device
        // feature flag is on, and most of them just log and show debug toasts.
        this.actionReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_POST_LOGOUT".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, "ACTION_NETWORK_LOGOUT");
                    // A logout broadcast from the network service clears the session here and
                    // sends the user to the login or startup page.
                    ClingBaseActivity.this.logout();
                }
                else if ("com.tortavia.cling.push.ClingPushUtil.ACTION_PUSH_SERVICE_MSG_GOT".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, "ACTION_PUSH_SERVICE_MSG_GOT");
                    ClingBaseActivity.this.onPushMessageReceived();
                }
                else if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_MINUTEDATA_UPLOADING".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, action);
                    // A missing timestamp extra reads as 0, which is then formatted like any other
                    // time.
                    final long stamp = intent.getLongExtra("timestamp", 0L);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Minute data uploading: ");
                    sb.append(TimeUtils.formatDateTime(stamp));
                    ClingBaseActivity.this.dbgToast(sb.toString());
                }
                else if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DAYTOTALDATA_UPLOADING".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, action);
                    final long stamp = intent.getLongExtra("timestamp", 0L);
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("DayTotal uploading: ");
                    sb2.append(TimeUtils.formatDateTime(stamp));
                    ClingBaseActivity.this.dbgToast(sb2.toString());
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, action);
                    // Missing size extras read as 0. Locale.US keeps the number in ASCII digits
                    // whatever the app language is.
                    final int dataSize = intent.getIntExtra("key.com.tortavia.cling.bleservice.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE", 0);
                    final StringBuilder sb3 = new StringBuilder();
                    ClingBaseActivity.this.dbgToast(sb3.append(String.format(Locale.US, "Committing failed mindata %d ", dataSize)).toString());
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG_ALL".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, action);
                    final int allDataSize = intent.getIntExtra("key.com.tortavia.cling.bleservice.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_ALL_DATA_SIZE", 0);
                    final StringBuilder sb4 = new StringBuilder();
                    ClingBaseActivity.this.dbgToast(sb4.append(String.format(Locale.US, "Committing all mindata %d ", allDataSize)).toString());
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, action);
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_ALERT_NOTIFICATION_SIGNALED_MESSAGE".equals(action)) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, action);
                    // Shows a dialog whose single button stops the find-phone sound.
                    ClingBaseActivity.this.showDisconnectAlarmDialog();
                }
                else if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DOMAIN_IP_NAME".equals(action)) {
                    final String domain = intent.getStringExtra("domain");
                    final String ipAddress = intent.getStringExtra("ipaddr");
                    final StringBuilder sb5 = new StringBuilder();
                    sb5.append("Domain: ");
                    sb5.append(domain);
                    sb5.append(", ip: ");
                    sb5.append(ipAddress);
                    ClingBaseActivity.this.dbgToast(sb5.toString());
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_LEAP_ALMANAC_DOWNLOADED".equals(action)) {
                    ClingBaseActivity.this.dbgToast("Gps Info Downloaded", Toast.LENGTH_LONG);
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_BLE_CONNECTION_STATUS".equals(action)) {
                    ClingBaseActivity.this.dbgToast("Please switch on and off airplane mode");
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_BLE_CONNECTION_STATUS_BOND_ISSUE".equals(action)) {
                    ClingBaseActivity.this.dbgToast("Please unpair this device in system bluetooth setting page");
                }
                else if ("com.tortavia.cling.bleservice.ACTION_CLING_TEMP_ALARM".equals(action)) {}
            }
        };
        this.imageUri = null;
        this.levelNone = 0;
        this.levelBasic = 1;
        this.levelOk = 2;
        this.levelDetails = 3;
    }
    
    /**
     * File.mkdir creates only the last path segment, so the parent directories must already exist.
     * A false result is not checked; only exceptions are logged.
     */
    protected static void makeDirectory(final String file_path) {
        try {
            final File file = new File(file_path);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        catch (Exception e) {
            LogUtil.info("error:", new StringBuilder().append(e).toString());
        }
    }
    
    /**
     * Called from onResume only after checkSessionValid succeeds, so no service is bound for a
     * session that is being logged out.
     */
    private void bindServicesIfNeeded() {
        if (this.needNetworkService) {
            this.bindNetworkService();
        }
        if (this.needLocationService) {
            LogUtil.debug(this.simpleClassName, "start binding location service");
            this.bindLocationService();
        }
    }
    
    /**
     * Builds a fresh filter on each onResume. Logout and push actions are always included. The
     * debug and device actions handled by actionReceiver are added only while
     * ClingCommonUtil.isDeviceFeatureEnabled() is true, so with the flag off those branches of the
     * receiver never run.
     */
    private IntentFilter buildActionFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_POST_LOGOUT");
        intentFilter.addAction("com.tortavia.cling.push.ClingPushUtil.ACTION_PUSH_SERVICE_MSG_GOT");
        if (ClingCommonUtil.isDeviceFeatureEnabled()) {
            intentFilter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_MINUTEDATA_UPLOADING");
            intentFilter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DAYTOTALDATA_UPLOADING");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG_ALL");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_ALERT_NOTIFICATION_SIGNALED_MESSAGE");
            intentFilter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DOMAIN_IP_NAME");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_LEAP_ALMANAC_DOWNLOADED");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_BLE_CONNECTION_STATUS");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_BLE_CONNECTION_STATUS_BOND_ISSUE");
            intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_TEMP_ALARM");
        }
        return intentFilter;
    }
    
    // Switches every registered blinking view between visible and invisible.
    protected static void toggleBlinkViews() {
        // The value read before the flip decides this tick. Starting from false, the first tick
        // hides all views, the second shows them, and so on. The set is locked while iterating, so
        // startBlinking and stopBlinking cannot change it mid-loop.
        final boolean viewsVisible = ClingBaseActivity.viewsVisible;
        final int n = viewsVisible ? View.VISIBLE : View.INVISIBLE;
        ClingBaseActivity.viewsVisible = !viewsVisible;
        synchronized (ClingBaseActivity.blinkingViews) {
            final Iterator<View> iterator = ClingBaseActivity.blinkingViews.iterator();
            while (iterator.hasNext()) {
                iterator.next().setVisibility(n);
            }
        }
    }
    
    /**
     * Requests are dropped without a callback while networkRequester is null, which is the case
     * before the network service has connected or been found in ImageCacheManager. map must be
     * non-null because its keys are logged.
     */
    protected void addNetworkRequest(final String url, final Map<String, Object> map, final ResponseListener listener) {
        if (this.networkRequester != null) {
            LogUtil.debug(this.simpleClassName, "addNetworkRequest(): %s", url);
            LogUtil.debug(this.simpleClassName, "map keys are " + map.keySet().toString());
            this.networkRequester.sendRequest(url, map, listener);
        }
    }
    
    protected void requestAccessToken(final String requestToken, final ResponseListener listener) {
        if (this.networkRequester != null) {
            LogUtil.debug(this.simpleClassName, "requestAccessToken()");
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("request_token", requestToken);
            final float latitude = ClingSharedPreferenceUtil.getInstance().getLatitude();
            final float longitude = ClingSharedPreferenceUtil.getInstance().getLongitude();
            // Stored coordinates above 180 are sent as 0. For example, a stored longitude of 200.0
            // is sent as "0.0", while 121.5 is sent as "121.5", both as strings from
            // String.valueOf.
            final float lng = longitude > 180.0f ? 0.0f : longitude;
            map.put("lat", String.valueOf(latitude > 180.0f ? 0.0f : latitude));
            map.put("lng", String.valueOf(lng));
            this.addNetworkRequest("getAccessToken", map, listener);
        }
    }
    
    /**
     * Posts the work to the UI thread, where the window view is added. The same overlayView object
     * is reused across calls until removeOverlayView clears it.
     */
    protected void addOverlayView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WindowManager windowManager = (WindowManager)ClingBaseActivity.this.getSystemService(Context.WINDOW_SERVICE);
                // TYPE_APPLICATION with MATCH_PARENT covers the activity's window.
                // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let keys and touches pass through to
                // the screen below, and TRANSLUCENT lets the tint colour show that screen.
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.y = 0;
                if (ClingBaseActivity.this.overlayView == null) {
                    ClingBaseActivity.this.overlayView = new View(ClingApp.getInstance());
                    ClingBaseActivity.this.overlayView.setBackgroundColor(-1728053248);
                    ClingBaseActivity.this.overlayView.setEnabled(false);
                }
                windowManager.addView(ClingBaseActivity.this.overlayView, (ViewGroup.LayoutParams)layoutParams);
            }
        });
    }
    
    /**
     * Adds value only while the set holds fewer than 3 entries, and only if the value is
     * non-empty, not ignored or reserved by ClingCommonUtil, and not already present. If none of
     * them is ignored or reserved, adding "a", "b", "a", "c", "d" leaves {a, b, c}: the second "a"
     * is a duplicate, and "d" arrives when the set is full.
     */
    protected void addUniqueString(final String value, final HashSet<String> set) {
        if (set != null && value != null && value.length() > 0 && set.size() < 3 && value != null && !ClingCommonUtil.isIgnoredValue(value) && !ClingCommonUtil.isReservedValue(value) && !set.contains(value)) {
            set.add(value);
        }
    }
    
    protected AlertDialog createAlertDialog(final Context context, final int buttons, final String title, final String message) {
        // buttons selects the buttons: 1 gives Cancel only, 2 adds OK, and 3 or more puts Details in
        // the positive slot instead of OK.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        if (title != null) {
            builder.setTitle((CharSequence)title);
        }
        if (message != null) {
            builder.setMessage((CharSequence)message);
        }
        builder.setNegativeButton((CharSequence)this.getString(R.string.String_Cancel), (DialogInterface.OnClickListener)null);
        if (buttons > 1) {
            builder.setPositiveButton((CharSequence)this.getString(R.string.String_OK), (DialogInterface.OnClickListener)null);
        }
        if (buttons > 2) {
            builder.setPositiveButton((CharSequence)this.getString(R.string.String_Details), (DialogInterface.OnClickListener)null);
        }
        return builder.create();
    }
    
    /**
     * Renders each map as one line: the value of every key in array order, each followed by a tab,
     * and then a newline. Two rows with values v1, v2 and w1, w2 give v1 TAB v2 TAB newline w1 TAB
     * w2 TAB newline. A null or empty list or key array returns null, and the list is locked while
     * it is read.
     */
    protected String buildTableText(final ArrayList<Map<String, Object>> list, final String[] array) {
        String string = null;
        if (list != null && array != null && list.size() > 0 && array.length > 0) {
            synchronized (list) {
                StringBuilder sb = null;
                final Iterator<Map<String, Object>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    final Map<String, Object> map = iterator.next();
                    for (int length = array.length, i = 0; i < length; ++i) {
                        final String key = array[i];
                        final String value = ClingCommonUtil.getString(map, key);
                        if (sb == null) {
                            sb = new StringBuilder();
                        }
                        sb.append(value);
                        sb.append("\t");
                    }
                    sb.append("\n");
                }
                if (sb != null) {
                    string = sb.toString();
                    return string;
                }
            }
            string = null;
        }
        return string;
    }
    
    boolean checkSessionValid() {
        // A positive userId and a non-empty access token mean the in-memory state survived.
        // Otherwise the process is assumed to have been recreated, and the state is reloaded from
        // the database, preferences and the default stored user.
        if (!this.skipSessionCheck()) {
            final AppState instance = AppState.getInstance();
            final int userId = instance.getCachedUserInfo().userId;
            final String accessToken = instance.accessToken;
            if (userId <= 0 || accessToken == null || accessToken.length() < 1) {
                LogUtil.debug(this.simpleClassName, "Recovering activity from destroy");
                ClingDatabase.getInstance().resetInstance();
                ClingCommonUtil.restoreState((Context)this);
                GeoUtil.restoreState((Context)this);
                UserLoginDb.applyUserLogin(UserLoginDb.getDefaultUser());
                // If the reload still leaves getCurrentUserId() ≤ 0 or either token
                // null, the user is logged out and false stops onResume. The log labels these
                // fields as tokens and userid.
                if (instance.getCurrentUserId() <= 0 || instance.accessToken == null || instance.requestToken == null) {
                    LogUtil.debug(this.simpleClassName, new StringBuilder().append("Recovered failed: access token(").append(instance.accessToken != null ? "present" : "null").append("). request token(").append(instance.requestToken != null ? "present" : "null").append("), userid(").append(instance.getCurrentUserId()).append("). quit now").toString());
                    this.logout();
                    return false;
                }
            }
        }
        return true;
    }
    
    protected void cropImage(final Uri srcUri, final Uri dstUri, final int width, final int height) {
        LogUtil.debug(this.simpleClassName, "xiaomi enter 05");
        ImageLoader.startCrop(this, srcUri, dstUri, width, height);
    }
    
    public void dbgToast(final String text) {
        this.dbgToast(text, Toast.LENGTH_SHORT);
    }
    
    /**
     * Debug toasts appear only when the device feature flag is on. duration is the Toast duration (0
     * short, 1 long).
     */
    public void dbgToast(final String text, final int duration) {
        if (ClingCommonUtil.isDeviceFeatureEnabled()) {
            this.showToast(text, duration);
        }
    }
    
    /**
     * May be called from any thread; the dismissal itself is posted to the UI thread.
     */
    protected void dismissWaitingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClingBaseActivity.this.runDismissWaitingDialog();
            }
        });
    }
    
    /**
     * A dialog that exists but is not showing is kept for reuse by showWaitingDialog, while a
     * showing one is dismissed and released. An exception from dismiss is printed, and the field
     * is still cleared.
     */
    protected void runDismissWaitingDialog() {
        final ProgressDialog dialog = this.loadingDialog;
        if (dialog != null) {
            synchronized (dialog) {
                if (this.loadingDialog.isShowing()) {
                    try {
                        this.loadingDialog.dismiss();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    this.loadingDialog = null;
                }
            }
        }
    }
    
    /**
     * Runs in this order: pending minute data is committed (argument 10) when a communicator is
     * present, subclass resources are released, the database is closed, the login flag is cleared,
     * the broadcast service is stopped, and only then does the app exit.
     */
    protected void exitApplication() {
        if (this.communicatorService != null) {
            this.communicatorService.commitAllMinData(10);
        }
        this.releaseResources();
        ClingDatabase.getInstance().closeDatabase();
        ClingSharedPreferenceUtil.getInstance().setLoginFlag(false);
        this.stopSystemBroadcastService();
        ClingApp.getInstance().exitApp();
    }
    
    /**
     * The dialog dismissal is posted to the UI thread, so when this is called on that thread it
     * runs after finish() has been requested.
     */
    protected void finishActivity() {
        this.dismissWaitingDialog();
        this.finish();
    }
    
    protected void finishWithResultOk() {
        // The result is set now, but finishing waits until the posted runnable runs on the UI thread.
        this.setResult(RESULT_OK);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClingBaseActivity.this.finishActivity();
            }
        });
    }
    
    /**
     * Returns RESULT_CANCELED to the caller and plays the backward transition, in which the old
     * page slides in from the left.
     */
    protected void cancelAndFinish() {
        this.setResult(RESULT_CANCELED);
        this.finishActivity();
        this.pageAnimateToRight();
    }
    
    /**
     * createAlertDialog with 1 gives a Cancel-only dialog. Its negative button is then replaced by
     * the stop-sound caption, so the single button silences the find-phone sound.
     */
    protected void showDisconnectAlarmDialog() {
        final AlertDialog alertDialog = this.createAlertDialog(this, 1, this.getString(R.string.CLING_APP_CLOSE_DISCONNECT_ALARM_DLG_TITLE), this.getString(R.string.CLING_APP_CLOSE_DISCONNECT_ALARM_DLG_MSG));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence)this.getString(R.string.CLING_APP_CLOSE_FIND_PHONE_SOUND), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                ClingCommunicatorService.stopFindPhoneSound();
            }
        });
        alertDialog.show();
    }
    
    /**
     * Pending network requests are cleared and every activity tracked by ClingApp is closed before
     * the login page starts with the forward transition.
     */
    protected void navigateToLogin() {
        if (this.networkService != null) {
            this.networkService.clearRequest();
        }
        ClingApp.getInstance().closeAll();
        this.startPage(LogInActivity.class);
    }
    
    protected void goBack() {
        this.cancelAndFinish();
    }
    
    /**
     * Sees every touch before the views do. ACTION_DOWN records the start point and may hide the
     * keyboard, and ACTION_UP may turn a swipe into goBack. Only a handled swipe consumes the
     * event; everything else still goes to super.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownX = ev.getX();
            this.touchDownY = ev.getY();
            final View focus = this.getCurrentFocus();
            // Raw screen coordinates are tested against the focused field's visible rect. A tap
            // inside the field keeps the keyboard open, a tap anywhere else hides it, and the tap
            // itself is still delivered.
            if (this.autoHideKeyboard && focus instanceof EditText && !this.isPointInView((int) ev.getRawX(), (int) ev.getRawY(), focus)) {
                this.hideKeyboard(focus);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP && this.swipeBackEnabled) {
            final float dx = ev.getX() - this.touchDownX;
            // The swipe must move right by more than a third of the width (integer division) and
            // move more horizontally than vertically. With screenWidth 1080 the threshold is 360:
            // dx 400 with dy 100 goes back, dx 400 with dy 450 does not, and a leftward swipe
            // never does.
            if (dx > this.screenWidth / 3 && Math.abs(ev.getY() - this.touchDownY) < dx) {
                this.goBack();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void hideKeyboard(final View view) {
        ClingCommonUtil.hideKeyboard(this, view);
    }
    
    /**
     * Returns null without loading while no image loader exists; otherwise it returns whatever the
     * loader returns.
     */
    protected ImageView loadImage(final String s, final Object o) {
        if (this.imageLoader != null) {
            return this.imageLoader.loadImage(this, s, o);
        }
        return null;
    }
    
    /**
     * Session data is cleared first in both branches. Custom-package builds then go to the login
     * page, and other builds go to the startup page unless skipSessionCheck() is true.
     */
    protected void logout() {
        this.clearSessionData();
        if (ClingCommonUtil.isCustomPackage()) {
            this.navigateToLogin();
        }
        else {
            this.logoutAndRedirect();
        }
    }
    
    /**
     * When skipSessionCheck() returns true, only the pending requests are cleared and the current
     * page stays. The page change is posted to the UI thread, so this method can be called from
     * any thread.
     */
    protected void logoutAndRedirect() {
        if (this.networkService != null) {
            this.networkService.clearRequest();
        }
        if (!this.skipSessionCheck()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClingApp.getInstance().closeAll();
                    ClingBaseActivity.this.startPage(StartupActivity.class);
                }
            });
        }
    }
    
    protected void onResultIntent(final Intent intent) {
    }
    
    public void pageAnimateToLeft() {
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    public void pageAnimateToRight() {
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * Posts the work to the UI thread. The view is hidden before removal and the field is cleared,
     * so a second call finds null and does nothing.
     */
    protected void removeOverlayView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WindowManager windowManager = (WindowManager)ClingBaseActivity.this.getSystemService(Context.WINDOW_SERVICE);
                if (ClingBaseActivity.this.overlayView != null) {
                    ClingBaseActivity.this.overlayView.setVisibility(View.INVISIBLE);
                    windowManager.removeView(ClingBaseActivity.this.overlayView);
                    ClingBaseActivity.this.overlayView = null;
                }
            }
        });
    }
    
    protected void openCamera() {
        ImageLoader.takePhoto(this);
    }
    
    protected void loadUserProfile(final ResponseListener listener) {
        if (this.networkRequester != null) {
            this.networkRequester.getUserProfile(listener);
        }
    }
    
    /**
     * Returning true makes checkSessionValid always pass and makes logoutAndRedirect stay on the
     * current page.
     */
    protected boolean skipSessionCheck() {
        return false;
    }
    
    protected void uploadBitmap(final Bitmap bitmap, final int sizeFactor, final ResponseListener listener) {
        if (this.networkRequester != null) {
            this.networkRequester.uploadImage(bitmap, sizeFactor, listener);
        }
    }
    
    /**
     * Runs in onCreate and acts only when ClingCommonUtil.shouldShowDisablePage() is true. It then
     * covers the screen, below the title bar, with the disable page chosen by the runtime class
     * name, and classes not listed get no overlay. SportInfoSyncActivity passes 0, which keeps the
     * layout's own background image, because showDisablePageOverlay sets an image only for ids
     * above 0.
     */
    protected void applyDefaultBackground() {
        if (!ClingCommonUtil.shouldShowDisablePage()) {
            return;
        }
        final String simpleName = this.getClass().getSimpleName();
        int n;
        if (simpleName.equals("NewTimeLineMainActivity")) {
            n = R.drawable.trink_default_activity_line;
        }
        else if (simpleName.equals("NewTodayHealthInfoMainActivity")) {
            n = R.drawable.trink_default_health_board;
        }
        else if (simpleName.equals("HealthConsultantMainActivity")) {
            n = R.drawable.trink_default_health_assessment;
        }
        else if (simpleName.equals("HealthClubMainActivity")) {
            n = R.drawable.healthclub_group_defautbg_3x;
        }
        else {
            if (!simpleName.equals("SportInfoSyncActivity")) {
                return;
            }
            n = 0;
        }
        this.showDisablePage(n, true);
    }
    
    protected void openAlbum() {
        ImageLoader.pickImageDefault(this);
    }
    
    /**
     * Runs before onCreate and wraps the base context with the locale from LocaleUtil, so
     * resources resolve in the app language from the start.
     */
    @Override
    protected void attachBaseContext(final Context context) {
        final Locale locale = LocaleUtil.getLocale(this.context);
        LogUtil.debug(this.simpleClassName, new StringBuilder().append("ClingBaseActivity attachBaseContext languageType is ").append(locale).toString());
        super.attachBaseContext(LocaleWrapper.wrap(context, locale));
        ClingApp.getInstance().printLocale();
    }
    
    /**
     * Binds only when no service is cached in AppState. Otherwise the cached service, copied into
     * networkService in onCreate, is treated as ready once without a binding, so networkBound
     * stays false and onPause does not unbind.
     */
    protected void bindNetworkService() {
        if (AppState.getInstance().networkService == null) {
            this.bindService(new Intent((Context)this, (Class)ClingNetWorkService.class), this.networkConnection, Context.BIND_AUTO_CREATE);
            this.networkBound = true;
        }
        else if (!this.networkInitialized) {
            this.networkInitialized = true;
            this.onNetworkReady();
        }
    }
    
    /**
     * Follows the same pattern as bindNetworkService, using the copy cached in ImageCacheManager.
     * Unlike the network path, onLocationReady runs on every call that finds the cached service,
     * with no once-only guard.
     */
    protected void bindLocationService() {
        if (ImageCacheManager.getInstance().locationService == null) {
            this.bindService(new Intent((Context)this, (Class)ClingLocationService.class), this.locationConnection, Context.BIND_AUTO_CREATE);
            this.locationBound = true;
            return;
        }
        if (ImageCacheManager.getInstance().locationService != null) {
            this.locationService = ImageCacheManager.getInstance().locationService;
            this.onLocationReady();
        }
    }
    
    /**
     * Clears the in-memory session and device state, resets BLE through the communicator when one
     * is present and then calls onBleReset, and stops background work. onLogoutCleanup is posted
     * 200 ms later through a Handler built on the calling thread, which therefore needs a looper.
     * By then the database has been closed and the overlay removal has been posted.
     */
    protected void clearSessionData() {
        AppState.getInstance().accessToken = null;
        AppState.getInstance().userName = null;
        AppState.getInstance().serialNumber = null;
        AppState.getInstance().modelName = null;
        AppState.getInstance().language = null;
        AppState.getInstance().clearDeviceInfoContext();
        ImageCacheManager.getInstance().reset();
        if (this.communicatorService != null) {
            this.communicatorService.resetBle();
            this.onBleReset();
        }
        GeoUtil.setUploadNum(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClingBaseActivity.this.onLogoutCleanup();
            }
        }, 200L);
        // The preferences end in the logged-out state: the logout flag is set and the login flag
        // cleared before the database is closed.
        this.stopSystemBroadcastService();
        ClingSharedPreferenceUtil.getInstance().setLogoutFlag();
        ClingSharedPreferenceUtil.getInstance().setLoginFlag(false);
        ClingDatabase.getInstance().closeDatabase();
        this.removeOverlayView();
    }
    
    protected void onBleReset() {
    }
    
    protected void onLogoutCleanup() {
    }
    
    void releaseResources() {
    }
    
    /**
     * Null or empty actions are ignored. The intent carries no extras and no target, so every
     * receiver registered for the action gets it.
     */
    protected void sendActionBroadcast(final String action) {
        if (action != null && action.length() > 0) {
            this.sendBroadcast(new Intent(action));
        }
    }
    
    protected void sendEmail(final String[] recipients, final String subject, final String text, final File file) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        if (recipients != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        if (AndroidVersion.isAtLeastNougat()) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure", (Class<?>[])new Class[0]).invoke(null, new Object[0]);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Request code 1004 is not among the codes onActivityResult dispatches, so the mail app's
        // result reaches no hook here.
        this.startActivityForResult(Intent.createChooser(intent, (CharSequence)"Please choose Email App"), 1004);
    }
    
    protected void pickImage(final boolean reset) {
        ImageLoader.pickImage(this, reset);
    }
    
    protected void showDefaultWaitingDialog() {
        this.showLoadingMessage(null);
    }

    /**
     * Aliases: each one shows the default waiting dialog (network waiting title, 61 s
     * auto-dismiss) or dismisses it.
     */
    protected void showLoading() { this.showDefaultWaitingDialog(); }
    protected void showProgress() { this.showDefaultWaitingDialog(); }
    protected void showProgressDialog() { this.showDefaultWaitingDialog(); }
    protected void showLoadingDialog() { this.showDefaultWaitingDialog(); }
    protected void dismissLoading() { this.dismissWaitingDialog(); }
    
    /**
     * Shows an OK/Cancel dialog holding an EditText prefilled with text. An icon id of 0 or less
     * shows no icon.
     */
    protected void showInputDialog(final String text, final String title, final String buttonText, final int icon) {
        final EditText editText = new EditText((Context)this);
        editText.setBackground(null);
        editText.setFocusable(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        if (text != null) {
            editText.setText((CharSequence)text);
        }
        this.hideKeyboard(editText);
        final AlertDialog alertDialog = this.createAlertDialog(this, 2, title, null);
        if (icon > 0) {
            alertDialog.setIcon(icon);
        }
        alertDialog.setView((View)editText);
        // This replaces the OK button from createAlertDialog with caption buttonText, and the typed text is
        // handed to onInputSubmitted.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence)buttonText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                ClingBaseActivity.this.onInputSubmitted(editText.getText().toString());
            }
        });
        alertDialog.show();
    }
    

    /** An alert with a title, a message and OK/Cancel buttons, shown at once (resource ids; icon 0 = none). */
    protected AlertDialog showAlertDialog(int icon, int title, int message, int ok, int cancel, View content,
                                          final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        if (icon != 0) builder.setIcon(icon);
        if (title != 0) builder.setTitle(title);
        if (message != 0) builder.setMessage(message);
        if (content != null) builder.setView(content);
        // Each button dismisses the dialog after its listener runs. Each listener receives null
        // instead of a View, so it cannot rely on its argument.
        builder.setPositiveButton(ok, (d, w) -> { if (okListener != null) okListener.onClick(null); });
        builder.setNegativeButton(cancel, (d, w) -> { if (cancelListener != null) cancelListener.onClick(null); });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** Set by the screens that show a map; they set the map up and down in these hooks. */
    protected boolean isMapActivity;
    /** The map screen offers its map options. */
    protected boolean mapOptionEnabled;

    /**
     * Empty map hooks for subclasses; this class never calls them itself.
     */
    protected void onMapPageShown() {
    }

    protected void onMapPageHidden() {
    }

    protected void onMapViewCreated() {
    }

    protected void onMapCreated() {
    }

    protected void onMapLoad() {
    }

    /**
     * Same as showNetworkError.
     */
    protected void showErrorToast(final Object error) {
        this.showNetworkError(error);
    }

    /**
     * Always dismisses the waiting dialog first and then picks one toast by error type. Timeout
     * and unknown-host exceptions get fixed texts, and a Map or a JSON String gets its server
     * message. An OutOfMemoryError or a String without a usable message is appended to the generic
     * failure text, and null or any other type gets the generic text alone.
     */
    protected void showNetworkError(final Object error) {
        this.dismissWaitingDialog();
        if (error != null) {
            if (error instanceof SocketTimeoutException) {
                this.showToast(R.string.Text_network_timeout);
                return;
            }
            if (error instanceof UnknownHostException) {
                this.showToast(R.string.Text_network_unkownhost);
                return;
            }
            String message = null;
            // Lookup order for a Map: error_msg_cn when the app language is Chinese, then
            // error_msg, then status_code. For example, {error_msg: "Bad token"} with no
            // error_msg_cn shows "Bad token" in any language.
            if (error instanceof Map) {
                final Map map = (Map)error;
                if (GeoUtil.isChineseLanguage()) {
                    message = GeoUtil.getString(map, "error_msg_cn");
                }
                if (message == null) {
                    message = GeoUtil.getString(map, "error_msg");
                }
                if (message == null) {
                    message = GeoUtil.getString(map, "status_code");
                }
                this.showToast(message);
                return;
            }
            if (error instanceof String) {
                final String text = (String)error;
                Map parsed;
                try {
                    // The string is tried as a JSON object, and its error_msg is shown when
                    // present and non-empty. For example, {"error_msg":"Expired"} shows Expired,
                    // while the plain text timeout shows the generic failure text followed by ":
                    // timeout".
                    parsed = new Gson().fromJson(text, new HashMap<String, Object>().getClass());
                }
                catch (RuntimeException ex) {
                    // not a JSON object; fall back to showing the raw text
                    parsed = null;
                }
                if (parsed != null) {
                    message = GeoUtil.getString(parsed, "error_msg");
                }
                if (message == null || message.length() <= 0) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(this.getString(R.string.Text_network_failed));
                    sb.append(": ");
                    this.showToast(sb.append(text).toString());
                    return;
                }
                this.showToast(message);
                return;
            }
            if (error instanceof OutOfMemoryError) {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(this.getString(R.string.Text_network_failed));
                sb2.append(": ");
                this.showToast(sb2.append(error.toString()).toString());
                return;
            }
        }
        this.showToast(R.string.Text_network_failed);
    }
    
    /**
     * Custom-package builds use a non-cancelable popup built from a custom layout, and other
     * builds use the standard two-button dialog. In both, confirming exits the app through
     * exitApplication and declining calls onCancelQuit.
     */
    protected void showQuitConfirmDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ClingCommonUtil.isCustomPackage()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder((Context)ClingBaseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    final View popupView = ((LayoutInflater)ClingBaseActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_cloud_popwindow_1, (ViewGroup)null);
                    final AlertDialog dialog = builder.create();
                    dialog.setView(popupView, 0, 0, 0, 0);
                    dialog.setCancelable(false);
                    dialog.show();
                    ((TextView)popupView.findViewById(R.id.Txtv_CloudPopWindow1_Title)).setText((CharSequence)ClingBaseActivity.this.getString(R.string.Text_cling_app_quit_confirm_title));
                    ((TextView)popupView.findViewById(R.id.Txtv_CloudPopWindow1_Content)).setText((CharSequence)ClingBaseActivity.this.getString(R.string.Text_cling_app_quit_confirm_msg));
                    final TextView okText = (TextView)popupView.findViewById(R.id.TxtvCloudPopWindow1_Ok);
                    final TextView cancelText = (TextView)popupView.findViewById(R.id.TxtvCloudPopWindow1_Cancel);
                    okText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            dialog.dismiss();
                            ClingBaseActivity.this.exitApplication();
                        }
                    });
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            dialog.dismiss();
                            ClingBaseActivity.this.onCancelQuit();
                        }
                    });
                }
                else {
                    // Both buttons created by createAlertDialog are replaced here so that they get
                    // listeners. Each which-button check matches, because each listener is
                    // attached to that one button.
                    final AlertDialog alertDialog = ClingBaseActivity.this.createAlertDialog((Context)ClingBaseActivity.this, 2, ClingBaseActivity.this.getString(R.string.Text_cling_app_quit_confirm_title), ClingBaseActivity.this.getString(R.string.Text_cling_app_quit_confirm_msg));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence)ClingBaseActivity.this.getString(R.string.String_OK), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            if (n == DialogInterface.BUTTON_POSITIVE) {
                                ClingBaseActivity.this.exitApplication();
                            }
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence)ClingBaseActivity.this.getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            if (n == DialogInterface.BUTTON_NEGATIVE) {
                                ClingBaseActivity.this.onCancelQuit();
                            }
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }
    
    public void showToast(final int resId) {
        this.showToast(this.getString(resId));
    }
    
    public void showToast(final int resId, final int duration) {
        this.showToast(this.getString(resId), duration);
    }
    
    /**
     * AppState.scanning is an app-wide started flag, so through these two methods the service is
     * started once until stopLocationService clears it, whichever activity makes the call.
     */
    protected void startLocationService() {
        if (!AppState.getInstance().scanning) {
            this.startService(new Intent((Context)this, (Class)ClingLocationService.class));
            AppState.getInstance().scanning = true;
            LogUtil.debug(this.simpleClassName, "start ClingLocationService");
        }
    }
    
    /**
     * Every startPage overload ends in launchActivity with request code 0, so none of them waits
     * for a result. forward defaults to true.
     */
    protected void startPage(final Class cls) {
        this.startPage(cls, null, true);
    }
    
    protected void startPage(final Class cls, final Bundle bundle) {
        this.startPage(cls, bundle, true);
    }
    
    protected void startPage(final Class cls, final Bundle bundle, final boolean forward) {
        this.launchActivity(cls, bundle, forward, 0);
    }
    
    protected void startPage(final Class cls, final boolean forward) {
        this.startPage(cls, null, forward);
    }
    
    @Deprecated
    protected void startSystemBroadcastService() {
        this.startService(new Intent((Context)this, (Class)ClingSystemBroadcastService.class));
    }
    
    protected void stopLocationService() {
        if (AppState.getInstance().scanning) {
            this.stopService(new Intent((Context)this, (Class)ClingLocationService.class));
            AppState.getInstance().scanning = false;
            LogUtil.debug(this.simpleClassName, "stop ClingLocationService");
        }
    }
    
    protected void stopSystemBroadcastService() {
        this.stopService(new Intent((Context)this, (Class)ClingSystemBroadcastService.class));
    }
    
    /**
     * Unbinds only if this instance bound the service. onPause calls it when needLocationService
     * is set.
     */
    protected void unbindLocationService() {
        if (this.locationBound) {
            this.unbindService(this.locationConnection);
            this.locationBound = false;
        }
    }
    
    protected void unbindNetworkService() {
        if (this.networkBound) {
            this.unbindService(this.networkConnection);
            this.networkBound = false;
        }
    }
    
    public ClingNetWorkService getNetworkService() {
        return this.networkService;
    }
    
    /**
     * Each call forces the locale from the stored app language into the shared Resources. The
     * pushed Configuration starts from setToDefaults, so its other fields are defaults rather than
     * the device's current values. Because this runs on every getResources() call, a changed
     * language preference takes effect at the next lookup.
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        if (resources != null) {
            final Configuration configuration = new Configuration();
            configuration.setToDefaults();
            configuration.setLocale(LocaleUtil.getLocaleForLanguage(ClingSharedPreferenceUtil.getInstance().getAppLanguage()));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
    
    /**
     * Truncates toward zero: at density 2.75, 10 dp gives 27 px, not 28.
     */
    protected int dpToPx(final int dp) {
        return (int)(this.screenDensity * dp);
    }
    
    protected String extractData(final Map<String, Object> map, final boolean crop) {
        if (map != null) {
            // This returns the first item's url, or the url of its first crop when crop is true. It
            // returns null for a null map, an empty list, or an item without crops. For example,
            // data [{url:"a", crops:[{url:"b"}]}] gives "a" for false and "b" for true.
            final ArrayList<Map<String, Object>> list = ClingCommonUtil.getMapList(map, "data");
            final ImageResourceList imageResourceList = new ImageResourceList(list);
            if (imageResourceList.items.size() > 0) {
                if (!crop) {
                    return imageResourceList.items.get(0).url;
                }
                if (imageResourceList.items.get(0).crops != null && imageResourceList.items.get(0).crops.size() > 0) {
                    final ImageResourceList.ImageResource.ImageCrop imageCrop = imageResourceList.items.get(0).crops.get(0);
                    if (imageCrop != null) {
                        return imageCrop.url;
                    }
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Shorthand for the crop URL of the first item; see extractData.
     */
    protected String extractDetail(final Map<String, Object> map) {
        return this.extractData(map, true);
    }
    
    protected void hideKeyboardOnEdit(final EditText editText) {
        ClingCommonUtil.hideKeyboard(this, editText);
    }
    
    /**
     * The bounds are half-open, so a point on the right or bottom edge counts as outside. A null
     * view, or one not visible on screen, gives false.
     */
    protected boolean isPointInView(final int x, final int y, final View view) {
        if (view != null) {
            final Rect rect = new Rect();
            if (view.getGlobalVisibleRect(rect) && x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom) {
                return true;
            }
        }
        return false;
    }
    
    protected void launchActivity(final Class cls, final Bundle bundle, final boolean forward, final int requestCode) {
        // Marks that this page has started another one; onResume clears the mark when this page
        // returns to the front.
        this.isNavigating = true;
        final Intent intent = new Intent();
        intent.setClass((Context)this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A request code above 0 starts the page for a result. forward true plays the forward transition
        // (new page from the right), and false plays the backward one.
        if (requestCode > 0) {
            this.startActivityForResult(intent, requestCode);
        }
        else {
            this.startActivity(intent);
        }
        if (forward) {
            this.pageAnimateToLeft();
        }
        else {
            this.pageAnimateToRight();
        }
    }
    
    /**
     * Defaults: thumbnail on, round off, background colour 0.
     */
    protected void loadRecyclingImage(final RecyclingImageView recyclingImageView, final String url, final ResponseListener responseListener) {
        this.loadRecyclingImage(recyclingImageView, url, responseListener, true, false);
    }
    
    protected void loadRecyclingImage(final RecyclingImageView recyclingImageView, final String url, final ResponseListener responseListener, final boolean useThumb, final boolean useRound) {
        this.loadRecyclingImage(recyclingImageView, url, responseListener, useThumb, useRound, 0);
    }
    
    protected void loadRecyclingImage(final RecyclingImageView recyclingImageView, final String url, final ResponseListener responseListener, final boolean useThumb, final boolean useRound, final int backgroundColor) {
        // A null url or a missing loader drops the request without any callback. Otherwise the
        // request is queued on the UI thread.
        if (this.imageLoader != null && url != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, "image request url: %s", url);
                    ClingBaseActivity.this.imageLoader.addImageRequest(recyclingImageView, url, responseListener, useThumb, useRound, backgroundColor);
                }
            });
        }
    }
    
    /**
     * Empty callbacks for subclasses, called from the quit dialog and the input dialog.
     */
    protected void onCancelQuit() {
    }
    
    protected void onInputSubmitted(final String text) {
    }
    
    /**
     * These deprecated hooks are still called from the service connections and the bind methods.
     */
    @Deprecated
    protected void onLocationReady() {
    }
    
    @Deprecated
    protected void onLocationUnbound() {
    }
    
    @Deprecated
    protected void onNetworkDisconnected() {
    }
    
    @Deprecated
    protected void onNetworkReady() {
    }
    
    /**
     * Called by actionReceiver for each push-message broadcast.
     */
    protected void onPushMessageReceived() {
    }
    
    protected void onReady() {
    }
    
    /**
     * Called from onActivityResult only for RESULT_OK, with request codes 1000, 1001 and 1003;
     * code 1002 goes to onResultIntent.
     */
    protected void onResult1000(final Intent intent) {
    }
    
    protected void onResult1001(final Intent intent) {
    }
    
    protected void onResult1003(final Intent intent) {
    }
    
    protected Uri resolveImageUri(final Intent intent) {
        Uri data = intent.getData();
        final String type = intent.getType();
        if (data.getScheme().equals("file") && type.contains("image/")) {
            final String encodedPath = data.getEncodedPath();
            if (encodedPath != null) {
                final String decode = Uri.decode(encodedPath);
                final Cursor query = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, new StringBuffer().append("(").append("_data").append("=").append("?").append(")").toString(), new String[] { decode }, (String)null);
                int imageId = 0;
                if (query != null) {
                    // Walks every row of the result and keeps the _id of the last one, so with
                    // several matches the last row wins; with none, imageId stays 0.
                    for (query.moveToFirst(); !query.isAfterLast(); imageId = query.getInt(query.getColumnIndex("_id")), query.moveToNext()) {}
                    query.close();
                }
                if (imageId != 0) {
                    final Uri parse = Uri.parse("content://media/external/images/media/" + imageId);
                    if (parse != null) {
                        data = parse;
                    }
                }
            }
        }
        return data;
    }
    
    /**
     * Does nothing until ImageCacheManager holds a placeholder bitmap.
     */
    protected void setCachedBackground(final ImageView imageView) {
        if (imageView != null && ImageCacheManager.getInstance().placeholderBitmap != null) {
            imageView.setImageBitmap(ImageCacheManager.getInstance().placeholderBitmap);
        }
    }
    
    /**
     * belowTitleBar adds 44 dp to the top offset so the title bar stays uncovered; false places
     * the page directly below the status bar.
     */
    protected void showDisablePage(final int imageResId, final boolean belowTitleBar) {
        this.showDisablePageOverlay(imageResId, belowTitleBar ? ClingCommonUtil.dpToPx(44.0f) : 0);
    }
    
    /**
     * Inflates the disable page and adds it on top of the decor view, so it covers the window
     * content below the computed top margin.
     */
    protected void showDisablePageOverlay(final int imageResId, final int extraTop) {
        final ViewGroup viewGroup = (ViewGroup)this.getWindow().getDecorView();
        if (viewGroup != null && viewGroup instanceof ViewGroup) {
            final View inflate = this.getLayoutInflater().inflate(R.layout.view_disable_page, (ViewGroup)null);
            final ImageView imageView = (ImageView)inflate.findViewById(R.id.VIEW_DISABLE_PAGE_BACKGROUND);
            if (imageResId > 0) {
                imageView.setImageResource(imageResId);
            }
            final View viewById = inflate.findViewById(R.id.VIEW_DISABLE_PAGE_BACKGROUND_LAYOUT);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewById.getLayoutParams();
            // statusBarTop holds the status-bar offset measured once in onResume, and extraTop is the extra
            // title-bar height. For example, a 72 px status bar plus 44 dp at density 3 (132 px)
            // gives a top margin of 204 px.
            layoutParams.topMargin = ImageCacheManager.getInstance().statusBarTop + extraTop;
            viewById.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
            viewById.setOnClickListener((View.OnClickListener)null);
            viewGroup.addView(inflate);
        }
    }
    
    /**
     * Uses a 61000 ms auto-dismiss. A null or empty message falls back to the network waiting
     * title.
     */
    protected void showLoadingMessage(final String message) {
        this.showWaitingDialog(message, 61000);
    }
    
    protected void showWaitingDialog(final String message, final int timeoutMs) {
        if (this.isActive) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, because the activity may have paused or
                    // begun finishing after the post.
                    if (!ClingBaseActivity.this.isFinishing() && ClingBaseActivity.this.isActive) {
                        String string = ClingBaseActivity.this.getString(R.string.TEXT_WAITING_MESSAGE_NETWORK_TITLE);
                        if (message != null && message.length() > 0) {
                            string = message;
                        }
                        // An existing dialog only gets the new text and is shown again. No new
                        // dialog or cancel listener is created.
                        if (ClingBaseActivity.this.loadingDialog != null) {
                            synchronized (ClingBaseActivity.this.loadingDialog) {
                                ClingBaseActivity.this.loadingDialog.setMessage((CharSequence)string);
                                ClingBaseActivity.this.loadingDialog.show();
                            }
                            return;
                        }
                        // The dialog is built on ClingApp's current activity, which need not be
                        // this one. When that is null nothing is shown, though the timeout below
                        // is still scheduled.
                        if (ClingApp.getInstance().mCurrentActivity != null) {
                            (ClingBaseActivity.this.loadingDialog = new ProgressDialog(ClingApp.getInstance().mCurrentActivity, AlertDialog.THEME_HOLO_LIGHT)).setTitle((CharSequence)null);
                            ClingBaseActivity.this.loadingDialog.setMessage((CharSequence)string);
                            ClingBaseActivity.this.loadingDialog.setIndeterminate(false);
                            ClingBaseActivity.this.loadingDialog.setCanceledOnTouchOutside(false);
                            ClingBaseActivity.this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(final DialogInterface dialogInterface) {
                                    ClingBaseActivity.this.dismissWaitingDialog();
                                }
                            });
                            ClingBaseActivity.this.loadingDialog.show();
                        }
                    }
                }
            });
            // Every call schedules its own dismissal after timeoutMs ms (61000 from showLoadingMessage),
            // and later calls do not cancel earlier timers.
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClingBaseActivity.this.dismissWaitingDialog();
                }
            }, (long)timeoutMs);
        }
    }
    
    /**
     * Deltas are px offsets from the view's own position. With screenHeight 1920 and a view size
     * of 300, the view starts 2220 px below its place and ends in place.
     */
    protected void slideInDown(final View view, final boolean callOnEnd) {
        final int viewSize = ClingCommonUtil.getViewSize(view, 1);
        this.slideview(view, 0.0f, 0.0f, (float)(this.screenHeight + viewSize), 0.0f, callOnEnd);
    }
    
    /**
     * Starts one screen width to the left of its place and ends in place; slideInRight starts one
     * width to the right.
     */
    protected void slideInLeft(final View view, final Animation.AnimationListener animationListener) {
        this.slideview(view, (float)(-this.screenWidth), 0.0f, 0.0f, 0.0f, animationListener);
    }
    
    protected void slideInLeft(final View view, final boolean callOnEnd) {
        this.slideview(view, (float)(-this.screenWidth), 0.0f, 0.0f, 0.0f, callOnEnd);
    }
    
    protected void slideInRight(final View view, final Animation.AnimationListener animationListener) {
        this.slideview(view, (float)this.screenWidth, 0.0f, 0.0f, 0.0f, animationListener);
    }
    
    protected void slideInRight(final View view, final boolean callOnEnd) {
        this.slideview(view, (float)this.screenWidth, 0.0f, 0.0f, 0.0f, callOnEnd);
    }
    
    protected void slideInUp(final View view, final boolean callOnEnd) {
        this.slideview(view, 0.0f, 0.0f, (float)this.screenHeight, 0.0f, callOnEnd);
    }
    
    /**
     * With screenHeight 1920 and a view size of 300, the view moves from 1620 px below its place
     * to 1920 px below.
     */
    protected void slideOutDown(final View view, final boolean callOnEnd) {
        final int viewSize = ClingCommonUtil.getViewSize(view, 1);
        this.slideview(view, 0.0f, 0.0f, (float)(this.screenHeight - viewSize), (float)this.screenHeight, callOnEnd);
    }
    
    protected void slideOutLeft(final View view, final Animation.AnimationListener animationListener) {
        this.slideview(view, 0.0f, (float)(-this.screenWidth), 0.0f, 0.0f, animationListener);
    }
    
    protected void slideOutLeft(final View view, final boolean callOnEnd) {
        this.slideview(view, 0.0f, (float)(-this.screenWidth), 0.0f, 0.0f, callOnEnd);
    }
    
    protected void slideOutRight(final View view, final Animation.AnimationListener animationListener) {
        this.slideview(view, 0.0f, (float)this.screenWidth, 0.0f, 0.0f, animationListener);
    }
    
    protected void slideOutRight(final View view, final boolean callOnEnd) {
        this.slideview(view, 0.0f, (float)this.screenWidth, 0.0f, 0.0f, callOnEnd);
    }
    
    protected void slideOutUp(final View view, final boolean callOnEnd) {
        this.slideview(view, 0.0f, 0.0f, 0.0f, (float)(-this.screenHeight), callOnEnd);
    }
    
    protected void slideViewByMode(final View view, final int mode, final boolean show, final boolean animate) {
        if (view != null) {
            // Without animation, show only sets VISIBLE or GONE. With animation, a hidden view slides
            // in, and only a currently VISIBLE view slides out.
            if (!animate) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
                else {
                    view.setVisibility(View.GONE);
                }
            }
            else if (show) {
                // The view is hidden first so that it stays out of sight until the animation
                // starts, when slideview makes it visible. A mode other than 0 to 3 leaves it
                // GONE.
                view.setVisibility(View.GONE);
                switch (mode) {
                    case 0: {
                        this.slideInLeft(view, true);
                        return;
                    }
                    case 1: {
                        this.slideInRight(view, true);
                        return;
                    }
                    case 2: {
                        this.slideInUp(view, true);
                        return;
                    }
                    case 3: {
                        this.slideInDown(view, true);
                        return;
                    }
                }
            }
            else if (view.getVisibility() == View.VISIBLE) {
                // Modes: 0 left, 1 right, 2 up, 3 down. After a slide out the view stays VISIBLE,
                // because the boolean form of slideview only clears the animation at the end.
                switch (mode) {
                    case 0: {
                        this.slideOutLeft(view, true);
                        return;
                    }
                    case 1: {
                        this.slideOutRight(view, true);
                        return;
                    }
                    case 2: {
                        this.slideOutUp(view, true);
                        return;
                    }
                    case 3: {
                        this.slideOutDown(view, true);
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Uses mode 1, which slides to and from the right.
     */
    protected void slideViewByMode(final View view, final boolean show, final boolean animate) {
        this.slideViewByMode(view, 1, show, animate);
    }
    
    protected void showViewAnimated(final View view, final boolean callOnEnd) {
        this.slideInRight(view, callOnEnd);
    }
    
    /**
     * Unlike the boolean form of slideview, this listener sets the view GONE when the slide ends
     * and then calls onSlideAnimationDone if requested. The view is not made visible first, so it
     * must already be showing.
     */
    protected void hideViewAnimated(final View view, final boolean callOnEnd) {
        this.slideOutRight(view, new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                if (callOnEnd) {
                    ClingBaseActivity.this.onSlideAnimationDone(view);
                }
            }
            
            public void onAnimationRepeat(final Animation animation) {
            }
            
            public void onAnimationStart(final Animation animation) {
            }
        });
    }
    
    /**
     * Blocks the calling thread. On interrupt the trace is printed and the interrupt status is not
     * restored.
     */
    protected void sleepMs(final int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Adds view to the shared set and gives this instance a running timer. A null view only starts
     * the timer again, which onResume uses after nulling a cancelled one.
     */
    protected void startBlinking(final View view) {
        if (ClingBaseActivity.blinkingViews == null) {
            ClingBaseActivity.blinkingViews = new HashSet<View>();
        }
        synchronized (ClingBaseActivity.blinkingViews) {
            if (view != null) {
                ClingBaseActivity.blinkingViews.add(view);
            }
        }
        // Each instance has one timer, and later calls reuse it rather than scheduling another.
        if (this.blinkTimer == null) {
            this.blinkTimer = new Timer();
            this.blinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Message message = new Message();
                    message.what = 5000;
                    ClingBaseActivity.blinkHandler.sendMessage(message);
                }
            }, (long)this.blinkDelay, (long)this.blinkPeriod);
        }
    }
    
    public void showToast(final String text) {
        this.showToast(text, Toast.LENGTH_SHORT);
    }
    
    /**
     * Posted to the UI thread and shown with the application context. Nothing appears once the
     * activity is finishing, and any exception from making or showing the toast is printed instead
     * of thrown.
     */
    public void showToast(final String text, final int duration) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ClingBaseActivity.this.isFinishing()) {
                        Toast.makeText(ClingBaseActivity.this.getApplicationContext(), text, duration).show();
                    }
                }
                catch (WindowManager.BadTokenException ex) {
                    ex.printStackTrace();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Removing the last view cancels only this instance's timer, and a null view changes nothing.
     * A removed view keeps whatever visibility the last tick gave it.
     */
    protected void stopBlinking(final View view) {
        final HashSet<View> views = ClingBaseActivity.blinkingViews;
        if (views == null) {
            return;
        }
        synchronized (views) {
            if (view != null) {
                if (ClingBaseActivity.blinkingViews.contains(view)) {
                    ClingBaseActivity.blinkingViews.remove(view);
                }
                if (ClingBaseActivity.blinkingViews.size() <= 0 && this.blinkTimer != null) {
                    this.blinkTimer.cancel();
                    this.blinkTimer = null;
                }
            }
        }
    }
    
    /**
     * Plays the translation without changing visibility; the caller's listener, if any, handles
     * the end.
     */
    public void slideview(final View view, final float fromXDelta, final float toXDelta, final float fromYDelta, final float toYDelta, final Animation.AnimationListener listener) {
        LogUtil.debug(this.simpleClassName, "slideview()");
        final TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(this.animDuration);
        translateAnimation.setStartOffset(this.animStartOffset);
        if (listener != null) {
            translateAnimation.setAnimationListener(listener);
        }
        view.startAnimation((Animation)translateAnimation);
    }
    
    /**
     * Hides the view before starting and shows it when the animation actually starts, after
     * animStartOffset. At the end it only clears the animation and, when callOnEnd is set, calls
     * onSlideAnimationDone, so the view stays VISIBLE.
     */
    public void slideview(final View view, final float fromXDelta, final float toXDelta, final float fromYDelta, final float toYDelta, final boolean callOnEnd) {
        LogUtil.debug(this.simpleClassName, "slideview(),from(%.0f, %.0f) to (%.0f, %.0f) end action: %b", fromXDelta, fromYDelta, toXDelta, toYDelta, callOnEnd);
        final TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(this.animDuration);
        translateAnimation.setStartOffset(this.animStartOffset);
        view.setVisibility(View.GONE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                LogUtil.debug(ClingBaseActivity.this.simpleClassName, "onAnimationEnd(), end action: " + callOnEnd);
                view.clearAnimation();
                if (callOnEnd) {
                    LogUtil.debug(ClingBaseActivity.this.simpleClassName, "onAnimationEnd(), try SlideAnimationDone()");
                    ClingBaseActivity.this.onSlideAnimationDone(view);
                }
            }
            
            public void onAnimationRepeat(final Animation animation) {
            }
            
            public void onAnimationStart(final Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation((Animation)translateAnimation);
    }
    
    protected void onSlideAnimationDone(final View view) {
        LogUtil.debug(this.simpleClassName, "base SlideAnimationDone()");
    }
    
    /**
     * Only RESULT_OK results are dispatched. Cancelled or other results, and unknown request
     * codes, reach no hook.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    this.onResult1001(data);
                    break;
                }
                case 1002: {
                    this.onResultIntent(data);
                    break;
                }
                case 1003: {
                    this.onResult1003(data);
                    break;
                }
                case 1000: {
                    this.onResult1000(data);
                    break;
                }
            }
        }
    }
    
    /**
     * Runs in this order: read the animation time and preferences, register this activity with
     * ClingApp, capture the display metrics, then reuse or create the shared request helper and
     * image loader before applying the background and the status bar style.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(this.simpleClassName);
        this.animDuration = this.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.settings = ClingSharedPreferenceUtil.getInstance();
        this.context = (Context)this;
        this.isActive = true;
        // Paired with pop in onDestroy.
        ClingApp.getInstance().push(this);
        this.app = ClingApp.getInstance();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.screenDensityDpi = displayMetrics.densityDpi;
        this.screenDensity = displayMetrics.density;
        AppState.getInstance().displayMetrics = displayMetrics;
        this.pushAgent = PushAgent.getInstance((Context)this);
        this.pushManager = PushMessageStore.getInstance();
        this.dataCenter = ShareManager.getInstance();
        this.networkService = AppState.getInstance().networkService;
        this.communicatorService = AppState.getInstance().communicatorService;
        this.networkRequester = ImageCacheManager.getInstance().networkRequester;
        // When no shared request helper exists yet but AppState already holds a network service,
        // one is created and published for all screens.
        if (this.networkRequester == null && this.networkService != null) {
            ImageCacheManager.getInstance().networkRequester = new ClingApiRequests(this.networkService);
            this.networkRequester = ImageCacheManager.getInstance().networkRequester;
        }
        // With no service yet, this activity gets a private loader with a null service that is not
        // published, so a later connection can install the shared one. Otherwise the shared loader
        // is created or reused.
        if (ImageCacheManager.getInstance().bitmapLoader == null) {
            if (this.networkService == null) {
                this.imageLoader = new ImageLoader(null);
            }
            else {
                ImageCacheManager.getInstance().bitmapLoader = new ImageLoader(this.networkService);
                this.imageLoader = ImageCacheManager.getInstance().bitmapLoader;
            }
        }
        else {
            this.imageLoader = ImageCacheManager.getInstance().bitmapLoader;
        }
        this.languageType = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        LogUtil.debug(this.simpleClassName, "zouqi ClingBaseActivity OnCreate current language is " + LocaleUtil.getLocaleForLanguage(this.languageType));
        this.applyDefaultBackground();
        ClingSdk.setAppIcon(R.drawable.ic_launcher);
        // Custom-package builds on versions that support status bar colours get a white status bar
        // with dark icons.
        if (ClingCommonUtil.isCustomPackage() && AndroidVersion.supportsStatusBarColor()) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.white));
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        LocaleUtil.getLocaleForLanguage(ClingSharedPreferenceUtil.getInstance().getAppLanguage());
    }
    
    @Override
    protected void onDestroy() {
        // A showing dialog is dismissed before its reference is dropped.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            try {
                this.loadingDialog.dismiss();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.loadingDialog = null;
        // Removes this activity from ClingApp's list, undoing the push in onCreate.
        ClingApp.getInstance().pop(this);
        super.onDestroy();
    }
    
    /**
     * The back key is consumed and routed through goBack, so subclasses change back behaviour by
     * overriding goBack. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.debug(this.simpleClassName, "back key down");
            this.isNavigating = false;
            this.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Releases what onResume set up. It stops the find-phone sound, marks the activity inactive so
     * no new waiting dialog appears, unbinds services this instance bound, pauses blinking and
     * unregisters the receiver. A failure to unregister is printed rather than thrown.
     */
    @Override
    protected void onPause() {
        ClingCommunicatorService.stopFindPhoneSound();
        this.isActive = false;
        if (this.needLocationService) {
            this.unbindLocationService();
        }
        if (this.needNetworkService) {
            this.unbindNetworkService();
        }
        // The timer is cancelled but the field is kept, so onResume knows to schedule a new
        // one for this instance.
        if (this.blinkTimer != null) {
            this.blinkTimer.cancel();
        }
        if (this.actionReceiver != null) {
            try {
                this.unregisterReceiver(this.actionReceiver);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onPause();
    }
    
    /**
     * Runs in this order: mark active, restart blinking, refresh the metrics, register the
     * receiver, then check the session. Only a valid session goes on to bind services, measure the
     * status bar and check the language. The receiver is registered before the check, so it is
     * live even when the check logs out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ClingCommunicatorService.stopFindPhoneSound();
        LogUtil.debug(this.simpleClassName, "zouqi onResume current language is " + LocaleUtil.getLocaleForLanguage(ClingSharedPreferenceUtil.getInstance().getAppLanguage()));
        this.isActive = true;
        this.isNavigating = false;
        // A non-null timer here is one cancelled in onPause. Nulling it lets startBlinking(null)
        // schedule a new timer for the same views.
        if (this.blinkTimer != null) {
            this.blinkTimer = null;
            this.startBlinking(null);
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.widthPixels > 0) {
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            this.screenDensityDpi = displayMetrics.densityDpi;
            this.screenDensity = displayMetrics.density;
            AppState.getInstance().displayMetrics = displayMetrics;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 4 == Context.RECEIVER_NOT_EXPORTED: only broadcasts from this app are delivered
            this.registerReceiver(this.actionReceiver, this.buildActionFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            this.registerReceiver(this.actionReceiver, this.buildActionFilter());
        }
        // When the session cannot be recovered, checkSessionValid has already logged out, so
        // nothing else is set up.
        if (!this.checkSessionValid()) {
            return;
        }
        this.bindServicesIfNeeded();
        // This is measured only while statusBarTop is still unset (≤ 0), so the first resumed
        // activity fixes the value for every later disable-page overlay. When the visible frame
        // reports no top inset, the status-bar height from ClingCommonUtil is used instead.
        if (ImageCacheManager.getInstance().statusBarTop <= 0) {
            final Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.top <= 0) {
                ImageCacheManager.getInstance().statusBarTop = ClingCommonUtil.getStatusBarHeight();
            }
            else {
                ImageCacheManager.getInstance().statusBarTop = rect.top;
            }
        }
        // A language changed on another screen is noticed here. The new value is stored, and
        // recreate() rebuilds the activity, whose attachBaseContext and getResources then apply
        // the new locale.
        if (this.languageType != ClingSharedPreferenceUtil.getInstance().getAppLanguage()) {
            Logger.info(this.simpleClassName, "onResume change language now");
            LocaleUtil.getLocaleForLanguage(ClingSharedPreferenceUtil.getInstance().getAppLanguage());
            this.languageType = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
            this.recreate();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
