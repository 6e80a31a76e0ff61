/*
 * Runs the app's launch screen: privacy consent, a paging carousel of startup images, and then the
 * hand-off to sign-in. onCreate picks the theme by language, prepares storage, shows the privacy
 * dialog if consent is not stored, redraws images from the cached server response, and builds
 * autoLoginRunnable. When the base class reports the network is ready, onNetworkReady either
 * requests the image list (logged-out users) or hides the carousel and signs in. downloadListener
 * takes the list response and each photo download, and swaps the photos into the pager once all
 * have arrived. A timer advances pages, and landing on the last network photo schedules sign-in
 * after slideInterval.
 */
package com.tortavia.cling.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.PageLoopAdapter;
import com.tortavia.cling.baseview.ClingPageDotView;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LocaleUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingAppVersionCheckActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DisconnectDao;
import com.tortavia.clingsdk.util.PermissionUtil;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

/**
 * Uses inherited members such as networkRequester, settings, pushAgent, needNetworkService,
 * loadRecyclingImage and the dialog helpers; onNetworkReady and goBack are the base-class hooks
 * this screen overrides to drive its flow.
 */
public class StartupActivity extends ClingAppVersionCheckActivity {
    /**
     * Only looked up and shown for the isPackageGeheat flavor, so it stays null elsewhere; each
     * use below sits inside that same flavor check.
     */
    private TextView cloudExperienceView;
    private static final String logTag = StartupActivity.class.getSimpleName();
    /**
     * URLs taken from "data.photos" of the cached or fresh response; used to tell photo downloads
     * apart from other file responses, and to recycle their cached bitmaps in onDestroy.
     */
    private ArrayList<String> photoUrls;
    private ClingViewPager viewPager = null;
    private PageLoopAdapter pagerAdapter;
    /**
     * Pages built from the bundled drawables by installApk; the isPackageGeheat flavor pages and
     * counts dots against this list instead of networkPageViews.
     */
    private List<View> localPageViews;
    /**
     * Filled from photoViews only after every listed photo has downloaded, so the pager never
     * shows a half-loaded set.
     */
    private List<View> networkPageViews;
    /**
     * One RecyclingImageView per URL, in the same order as photoUrls, created before any download
     * completes.
     */
    private ArrayList<View> photoViews;
    private int[] startupImageRes = {R.drawable.startup_2x};
    private int[] startupChnImageRes = {R.drawable.startup_chn_2x};
    private int[] startupEngImageRes = {R.drawable.startup_eng_2x};
    /**
     * The three bundled pages that installApk turns into the local carousel.
     */
    private int[] advPageImageRes = {R.drawable.weide_adv_page1, R.drawable.weide_adv_page2, R.drawable.weide_adv_page3};
    /**
     * Read from "data.totalcount"; the number of completed photo downloads needed before the
     * network pages are swapped in.
     */
    private int totalPhotoCount = 0;
    private int pageCount = 0;
    private TimerTask slideTask = null;
    private Timer slideTimer = null;
    /**
     * Both in milliseconds: the first page advance happens 2500 ms after startSlideshow, later
     * ones every 2500 ms, and slideInterval is also the wait before auto sign-in after the last
     * page.
     */
    private int slideDelay = 2500;
    private int slideInterval = 2500;
    /**
     * Created in onCreate; scheduleShowPage posts to it and showDownloadNotification removes from
     * it, so both rely on onCreate having run past that point.
     */
    private Handler delayHandler;
    private Runnable autoLoginRunnable;
    /**
     * 0 while the policy page is showing; set to 2 once the user agrees and moves to the location
     * page, after which the next press closes the dialog.
     */
    private int privacyStep = 0;
    /**
     * Copy of the stored privacy flag, re-read from preferences whenever a dialog button decides
     * whether to continue to sign-in.
     */
    private boolean privacyAccepted = false;
    /**
     * Starts true and is cleared only by a denied permission result; it gates every automatic path
     * into sign-in.
     */
    private boolean permissionsGranted = true;


    /**
     * Posts the shared autoLoginRunnable, so a delay of 0 runs it on the next message-loop turn;
     * showDownloadNotification removes this same runnable, which is how pending sign-ins are
     * cancelled.
     */
    private void scheduleShowPage(long delay) {
        LogUtil.logInfo(logTag, "ENTER IN postDelayOnStartup");
        delayHandler.postDelayed(autoLoginRunnable, delay);
    }

    /**
     * One listener serves both the image-list request (map responses) and every individual photo
     * download; removeDownloadListener detaches it from networkRequester.
     */
    private ResponseListener downloadListener  = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {
            // Each finished file is drawn into its view first; only URLs in photoUrls count toward
            // completion. With totalcount 3, the third matching download makes photoLoadCount
            // reach 3, triggers the swap and resets the counter to 0 so a later batch is counted
            // afresh.
            if (request != null && request.url != null) {
                LogUtil.logInfo(logTag, "onFileDownloadResponse(), url: %s", request.url);
                dismissWaitingDialog();
                loadImage(request.url, data);
                if (photoUrls != null && photoUrls.contains(request.url)) {
                    photoLoadCount++;
                    if (photoLoadCount >= totalPhotoCount) {
                        photoLoadCount = 0;
                        if (networkPageViews == null) {
                            networkPageViews = new ArrayList<View>();
                        }
                        // Cleared before refilling so repeated completions replace the page list
                        // instead of appending duplicate views.
                        networkPageViews.clear();
                        if (photoViews != null) {
                            networkPageViews.addAll(photoViews);
                        }
                        // refreshPhotoAdapter changes the pager, so it is posted to the UI thread
                        // rather than run from the listener.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshPhotoAdapter();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> mapData) {
            LogUtil.logInfo(logTag, "mapData is " + mapData.toString());
            // Only a "200" status for a URL under the current base URL's photo path is treated as
            // the startup-image list; every map response returns true after the waiting dialog is
            // dismissed.
            String statusCode = (String) mapData.get("status_code");
            dismissWaitingDialog();
            if (statusCode.equalsIgnoreCase("200") && request != null && request.url != null && request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/show/photos")) {
                onStartupImagesLoaded(mapData);
            }
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response){
            // Raw HTTP responses are not handled here; false is returned for all of them.
            return false;
        }
        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
            // The waiting dialog is dismissed and an error toast shown for any failed request,
            // whether or not it was the photo list.
            dismissWaitingDialog();
            if (request != null && request.url != null && request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/show/photos")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (photoUrls != null && photoUrls.size() > 0) {
                        }
                    }
                });
            }
            showErrorToast(error);
        }
    };
    /**
     * Count of finished downloads of listed photos since the last reset; compared against
     * totalPhotoCount in onFileDownloadResponse.
     */
    private int photoLoadCount = 0;
    /**
     * Registered in onResume and unregistered in onPause, so the domain picker can only appear
     * while the screen is in front. Each choice stores a domain, sets retainFlag, reloads
     * mServerBaseUrl through getServerDomain after the save, and points the picture uploader at
     * the matching upload endpoint.
     */
    private BroadcastReceiver domainFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_GET_NETWORK_DOMAIN_FAILED".equals(intent.getAction())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.view_domain_selection, null);
                final AlertDialog dialog = builder.create();
                dialog.setView(layout, 0, 0, 0, 0);
                // Not cancelable, so the user must pick one of the two domains before continuing.
                dialog.setCancelable(false);
                dialog.show();
                TextView chineseDomain = layout.findViewById(R.id.Txtv_UserDomain_ChineseDomain);
                TextView globalDomain = layout.findViewById(R.id.Txtv_UserDomain_GlobalDomain);
                chineseDomain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ClingSharedPreferenceUtil clingSharedPreferenceUtil = ClingSharedPreferenceUtil.getInstance();
                        clingSharedPreferenceUtil.setLastUsedServerDomain("http://203.0.113.1:8068/");
                        AppState.getInstance().retainFlag = true;
                        ClingNetWorkService.mServerBaseUrl = clingSharedPreferenceUtil.getServerDomain();
                        PictureUploader.setServerUrl("http://203.0.113.2:8091/api/direct");
                    }
                });
                globalDomain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ClingSharedPreferenceUtil clingSharedPreferenceUtil = ClingSharedPreferenceUtil.getInstance();
                        clingSharedPreferenceUtil.setLastUsedServerDomain("http://203.0.113.3:8068/");
                        AppState.getInstance().retainFlag = true;
                        ClingNetWorkService.mServerBaseUrl = clingSharedPreferenceUtil.getServerDomain();
                        PictureUploader.setServerUrl("http://203.0.113.3:8091/api/direct");
                    }
                });
            }
        }
    };

    /**
     * Derives both server endpoints from one host and port. For server "S" and port "8068" the API
     * address becomes "S:8068/" and the upload URL "S:8069/api/direct"; a non-numeric port makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void saveCredentials(String server, String port) {
        String apiServerAddr = server + ":" + port + "/";
        dbgToast(apiServerAddr);
        ClingNetWorkService.setApiServerAddr(apiServerAddr);
        String repClient = server + ":" + (Integer.valueOf(port) + 1) + "/api/direct";
        PictureUploader.setServerUrl(repClient);
    }



    @Override
    protected boolean skipSessionCheck() {
        return true;
    }

    /**
     * Work is posted to the UI thread because loadStartupImages creates views. The response is
     * cached before views are built, so the next launch can redraw the same list through
     * loadCachedStartupImages.
     */
    private void onStartupImagesLoaded(Map<String, Object> mapData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mapData != null) {
                    cacheStartupImages(mapData);
                    loadStartupImages(mapData);
                    if (photoUrls != null && photoUrls.size() > 0) {
                    }
                }
            }
        });
    }

    private void cacheStartupImages(Map<String, Object> mapData) {
        if (mapData != null) {
            // The whole response map is stored under "startup_images", the same key
            // loadCachedStartupImages reads back.
            ClingSharedPreferenceUtil.getInstance().saveUserContent("startup_images", mapData);
        }
    }

    /**
     * Views are built only when the list holds at least totalcount URLs. For 3 URLs with
     * totalcount 3, three views and three downloads start. For 2 URLs with totalcount 3, nothing
     * is built and photoViews keeps its earlier value. With an empty list and totalcount 0,
     * photoViews becomes empty and no download ever triggers the swap.
     */
    private void loadStartupImages(Map<String, Object> mapData) {
        if (mapData != null) {
            Map<String, Object> dataMap = ClingCommonUtil.getNestedMap(mapData, "data");
            if (dataMap != null) {
                photoUrls = ClingCommonUtil.getStringList(dataMap, "photos");
                totalPhotoCount = ClingCommonUtil.getIntValue(dataMap, "totalcount");
                if (photoUrls != null && photoUrls.size() >= totalPhotoCount) {
                    // A fresh list on every call, so the cached pass and the server pass each get
                    // their own views.
                    photoViews = new ArrayList<View>();
                    for (String url : photoUrls) {
                        RecyclingImageView ri = new RecyclingImageView(this);
                        ri.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        photoViews.add(ri);
                        // Completion comes back through downloadListener.onFileDownloadResponse,
                        // which counts it and fills the view.
                        loadRecyclingImage(ri, url, downloadListener, false, false);
                    }
                }
            }
        }

        // Runs even when mapData is null, so the isPackageGeheat flavor always ends up with the
        // bundled pages on each call.
        if (ClingCommonUtil.isPackageGeheat()) {
            installApk();
        }
    }

    /**
     * Builds one ImageView per bundled drawable, wraps them in a looping adapter on the pager,
     * then sizes the dots. Because it runs on every loadStartupImages call, the local adapter is
     * rebuilt when the server response arrives. An OutOfMemoryError while decoding is caught,
     * leaving the screen without a carousel instead of crashing.
     */
    private void installApk() {
        localPageViews = new ArrayList<>();
        try {
            for (int res_id : advPageImageRes) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(res_id);
                localPageViews.add(iv);
            }
            pagerAdapter = new PageLoopAdapter(localPageViews);
            if (pagerAdapter != null) {
                viewPager.setScrollable(true);
                viewPager.setAdapter(pagerAdapter);
            }
            setupAdvPageDots();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the pending autoLoginRunnable, leaving the slideshow running; back, skip, pause
     * and a permission denial all call it so a queued sign-in cannot fire afterwards.
     */
    private void showDownloadNotification() {
        LogUtil.logInfo(logTag, "cancelDelayHandler entered");
        try {
            if (delayHandler != null) {
                if (autoLoginRunnable != null) {
                    LogUtil.logInfo(logTag, "cancelDelayHandler removing auto login");
                    delayHandler.removeCallbacks(autoLoginRunnable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPhotoAdapter() {
        // Stops here once the activity is destroyed, since photos can finish downloading after the
        // screen is gone.
        if (isDestroyed()) return;
        if (pagerAdapter == null) {
            // First use creates the adapter from the network pages; later calls stop the slideshow
            // and swap the views into the existing adapter instead.
            pagerAdapter = new PageLoopAdapter(networkPageViews);
            viewPager.setAdapter(pagerAdapter);
        } else {
            stopSlideshow();
            pagerAdapter.setViews(networkPageViews);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always stops any earlier timer first, so at most one timer ever drives the pager. The
     * current item is read on the timer thread and the move to curIdx + 1 is posted to the UI
     * thread; onPageSelected maps the growing position back into the page list with a modulo.
     */
    private void startSlideshow() {
        stopSlideshow();
        slideTask = new TimerTask() {
            @Override
            public void run() {
                // With one page or none there is nothing to advance, so the tick does nothing.
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                    final int curIdx = viewPager.getCurrentItem();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(curIdx + 1, true);
                        }
                    });
                }
            }
        };
        slideTimer = new Timer();
        // Fixed-rate schedule: first tick after slideDelay, then every slideInterval.
        slideTimer.scheduleAtFixedRate(slideTask, slideDelay, slideInterval);
    }

    /**
     * Cancels the task and the timer and nulls both, so calling it again, or before any slideshow
     * has started, has no effect.
     */
    private void stopSlideshow() {
        if (slideTask != null) {
            slideTask.cancel();
            slideTask = null;
        }
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
    }

    private void removeDownloadListener() {
        if (networkRequester != null) {
            networkRequester.removeListener(downloadListener);
        }
    }

    /**
     * Returns whatever response was last saved; on first launch this may be null, which
     * loadStartupImages ignores apart from the flavor check.
     */
    private void loadCachedStartupImages() {
        Map<String, Object> mapData = ClingSharedPreferenceUtil.getInstance().loadUserContent("startup_images");
        loadStartupImages(mapData);
    }

    @Override
    protected void goBack() {
        // The pending sign-in is cancelled before the quit dialog, so it cannot navigate away
        // while the dialog is open.
        showDownloadNotification();
        showQuitConfirmDialog();
    }

    @Override
    protected void onCancelQuit() {
    }

    @Override
    protected void onNetworkReady() {
        // Users who logged out, or who have no default account, get the image carousel; anyone
        // else goes straight to sign-in with the carousel hidden.
        AccountInfo accountInfo = UserLoginDb.getDefaultUser();
        if (ClingSharedPreferenceUtil.getInstance().isLoggedOut() || accountInfo == null) {
            networkRequester.getStartupAdvertiseImage(downloadListener);
            // For the isPackageEtehealth flavor the login screen opens at once, and the listener
            // is detached so the image request's replies are ignored.
            if (ClingCommonUtil.isPackageEtehealth()) {
                navigateToLogin();
                removeDownloadListener();
            }
        } else {
            viewPager.setVisibility(View.GONE);
            ((ClingPageDotView) findViewById(R.id.Pdv_startup_ads)).setVisibility(View.GONE);
            Button btnSkipCarousel = findViewById(R.id.btn_skip_carouselAdvImages);
            btnSkipCarousel.setVisibility(View.GONE);
            // Without permissions nothing happens here; sign-in then waits for the permission
            // dialog's OK.
            if (permissionsGranted) {
                LogUtil.logInfo(logTag, "hasAllPermissionsGranted");
                if (ClingCommonUtil.isPackageGeheat()) {
                    cloudExperienceView.setVisibility(View.GONE);
                }
                checkServerAndSignIn();
            }
        }
    }

    /**
     * A one-button notice that permissions were not granted. OK re-reads the stored privacy flag
     * and starts sign-in only if consent was given; otherwise the dialog simply closes.
     */
    private void showPermissionDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ClingCommonUtil.isPackageGeheat()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = layoutInflater.inflate(R.layout.view_cloud_popwindow_1, null);
                    final AlertDialog cloudDialog = builder.create();
                    cloudDialog.setView(layout, 0, 0, 0, 0);
                    cloudDialog.setCancelable(false);
                    cloudDialog.show();
                    TextView title = layout.findViewById(R.id.Txtv_CloudPopWindow1_Title);
                    title.setText(getString(R.string.Text_Social_Plusyou_FeaturemeTitle));
                    TextView content = layout.findViewById(R.id.Txtv_CloudPopWindow1_Content);
                    content.setText(getString(R.string.permission_ungranted));
                    TextView tvOK = layout.findViewById(R.id.TxtvCloudPopWindow1_Ok);
                    TextView tvCancel = layout.findViewById(R.id.TxtvCloudPopWindow1_Cancel);
                    LinearLayout btnLayout = layout.findViewById(R.id.Llay_CloudPopWindow1_BtnContainer);
                    View divider = layout.findViewById(R.id.ViewCloudPopWindow1_VerticalSeperateLine);
                    // Hiding the cancel button and divider with a weight sum of 1 lets the OK
                    // button fill the row.
                    tvCancel.setVisibility(View.GONE);
                    btnLayout.setWeightSum(1);
                    divider.setVisibility(View.GONE);
                    tvOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cloudDialog.dismiss();
                            privacyAccepted = ClingSharedPreferenceUtil.getInstance().isPrivacyPolicyAccepted();
                            if (privacyAccepted) {
                                cloudExperienceView.setVisibility(View.GONE);
                                checkServerAndSignIn();
                            }
                        }
                    });
                } else {
                    AlertDialog alertDialog = createAlertDialog(StartupActivity.this, 0, getString(R.string.Text_Social_Plusyou_FeaturemeTitle), getString(R.string.permission_ungranted));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.String_OK), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    privacyAccepted = ClingSharedPreferenceUtil.getInstance().isPrivacyPolicyAccepted();
                                    if (privacyAccepted) {
                                        checkServerAndSignIn();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Chooses the page list by flavor, sizes the dots to it, and restarts the slideshow when there
     * are at least two pages (non-Geheat only). With zero or one page, a touch listener that
     * consumes every event stops the user from swiping.
     */
    private void setupAdvPageDots() {
        if (networkPageViews != null || localPageViews != null) {
            List<View> tempPageViews = ClingCommonUtil.isPackageGeheat() ? localPageViews : networkPageViews;
            pageCount = tempPageViews.size();
            if (pageCount > 0) {
                LogUtil.logInfo(logTag, "ClingPageDotView setupview is in");
                ((ClingPageDotView) findViewById(R.id.Pdv_startup_ads)).setupView(pageCount);
            }

            // The isPackageGeheat flavor never auto-advances; its pages move only by swiping.
            if (pageCount > 1) {
                if (!ClingCommonUtil.isPackageGeheat()) {
                    stopSlideshow();
                    startSlideshow();
                }
            } else {
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        LogUtil.logInfo(logTag, "onTouch is in");
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shows "V<name>(<code>)"; for version name "2.1" and code 35 the text is "V2.1(35)". The code
     * part is never empty because String.valueOf of an int always has digits. If the package
     * lookup fails, the view stays visible with its layout text.
     */
    private void showVersionCode() {
        TextView tv = findViewById(R.id.Txtv_startup_versioncode);
        tv.setVisibility(View.VISIBLE);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String strVersionName = TextUtils.isEmpty(packageInfo.versionName) ? "" : packageInfo.versionName;
            String strVersionCode = TextUtils.isEmpty(String.valueOf(packageInfo.versionCode)) ? "" : String.valueOf(packageInfo.versionCode);
            String strFullVersion = "V" + strVersionName + "(" + strVersionCode + ")";
            tv.setText(strFullVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The theme is set before super.onCreate and setContentView so it applies to the inflated
     * views. Language 1 gives English; 2, 3 or a locale whose language ends with "zh" gives
     * Chinese; anything else gives English.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.setLogTag(logTag);
        int appLanguage = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        LogUtil.logInfo(logTag, "jdoe StartupActivity onCreate ClingSharedPreferenceUtil.getInstance().getAPPLanguage()  is " + appLanguage);
        if (ClingCommonUtil.isPackageGeheat()) {
            setTheme(R.style.Theme_AppStartLoad_CLOUD);
        } else {
            if (appLanguage == 1) {
                LogUtil.logInfo(logTag, "startup applang eng");
                setTheme(R.style.Theme_AppStartLoadENG);
            } else if (appLanguage == 2 || appLanguage == 3 ||
                    LocaleUtil.getCurrentLocale(this).getLanguage().endsWith("zh")) {
                setTheme(R.style.Theme_AppStartLoadCHN);
            } else {
                setTheme(R.style.Theme_AppStartLoadENG);
            }
        }
        // Database and table setup runs before super.onCreate.
        ClingCommonUtil.initDatabase(this);
        UserLoginDb.initialize();
        DisconnectDao.initTable();
        super.onCreate(savedInstanceState);
        boolean isTaskRoot = isTaskRoot();
        // When the activity is not the root of its task it finishes at once, and the early return
        // skips all later setup, so delayHandler and the receiver registration never happen for
        // that instance.
        if (!isTaskRoot) {
            finish();
            return;
        }


        if (pushAgent != null) {
            pushAgent.onAppStart();
        }


        setContentView(R.layout.activity_startup);
        if (ClingCommonUtil.isPackageMain()) {
            showVersionCode();
        }
        if (ClingCommonUtil.isPackageGeheat()) {
            cloudExperienceView = (TextView) findViewById(R.id.Txtv_Start_CloudStartExperience);
            cloudExperienceView.setVisibility(View.VISIBLE);
            // Tapping the flavor's start text signs in immediately through scheduleShowPage(0),
            // but only when permissions are granted.
            cloudExperienceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logInfo(logTag, "TxtvCloudExperience clicked");
                    if (permissionsGranted) {
                        LogUtil.logInfo(logTag, "TxtvCloudExperience postDelayOnStartup");
                        scheduleShowPage(0);
                    }
                }
            });
        }
        ClingCommonUtil.setServicesEnabled(this, true);
        // The isPackageEtehealth flavor applies its stored server address and port once
        // configuration is marked done.
        if (ClingCommonUtil.isPackageEtehealth() && ClingSharedPreferenceUtil.getInstance().isServerConfigDone()) {
            saveCredentials(ClingSharedPreferenceUtil.getInstance().getServerAddr(), ClingSharedPreferenceUtil.getInstance().getServerPort());
        }
        needNetworkService = true;
        Intent intent = new Intent(this, ClingNetWorkService.class);
        startService(intent);
        viewPager = (ClingViewPager) findViewById(R.id.Viewpager_startup_Content);
        viewPager.setScrollable(true);

        // Without stored consent, a non-cancelable dialog holds the policy, permission and
        // location pages, and the Next button steps through them using privacyStep.
        privacyAccepted = ClingSharedPreferenceUtil.getInstance().isPrivacyPolicyAccepted();
        if (!privacyAccepted) {
            LogUtil.logInfo(logTag, "Privacy policy false");
            LayoutInflater privacyLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View privacyLayout = privacyLayoutInflater.inflate(R.layout.view_privacy_policy, null);
            AlertDialog alertDialog;
            if (ClingCommonUtil.isPackageGeheat()) {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCancelable(false);
                alertDialog.show();
                // The window is configured after show() and its content replaced by the policy
                // layout, so this flavor's dialog fills the screen on a transparent background.
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度设置全屏
                params.height = WindowManager.LayoutParams.MATCH_PARENT;  //高度设置全屏
                window.setAttributes(params);
                window.setContentView(privacyLayout);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            } else {
                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
                alertDialog.setView(privacyLayout, 0, 0, 0, 0);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            final AlertDialog privacyPolicyDialog = alertDialog;

            final TextView btnNext = privacyLayout.findViewById(R.id.Btn_PrivacyPolicy_Next);
            RadioButton btnAgree = privacyLayout.findViewById(R.id.RBtn_PrivacyPolicy_Check);
            if (ClingCommonUtil.isPackageGeheat()) {
                btnAgree.setBackground(getResources().getDrawable(R.drawable.weide_privacy_policy));
            }
            TextView linkTxtv = privacyLayout.findViewById(R.id.Txtv_PrivacyPolicy_Link);
            final ConstraintLayout policyPage = privacyLayout.findViewById(R.id.ClayPrivacyPolicy_PagePolicy);
            final RelativeLayout permissionPage = privacyLayout.findViewById(R.id.Rlay_PrivacyPolicy_PagePermission);
            final RelativeLayout locationPage = privacyLayout.findViewById(R.id.Rlay_PrivacyPolicy_PageLocation);

            // Checking the box opens a second agree/decline dialog. Decline exits the app, and
            // agree just closes it, so the box stays checked. The Next button's colour changes on
            // any change of the check state.
            CompoundButton.OnCheckedChangeListener privacyCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (ClingCommonUtil.isPackageGeheat()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View layout = layoutInflater.inflate(R.layout.view_cloud_popwindow_1, null);
                            final AlertDialog cloudDialog = builder.create();
                            cloudDialog.setView(layout, 0, 0, 0, 0);
                            cloudDialog.setCancelable(false);
                            cloudDialog.show();
                            TextView title = layout.findViewById(R.id.Txtv_CloudPopWindow1_Title);
                            title.setText(getString(R.string.Text_cling_app_privacy_confirm_title));
                            TextView content = layout.findViewById(R.id.Txtv_CloudPopWindow1_Content);
                            content.setText(getString(R.string.Text_cling_app_privacy_confirm_contentv2));
                            TextView tvOK = layout.findViewById(R.id.TxtvCloudPopWindow1_Ok);
                            TextView tvCancel = layout.findViewById(R.id.TxtvCloudPopWindow1_Cancel);
                            tvOK.setText(getString(R.string.TEXT_AGREE));
                            tvCancel.setText(getString(R.string.TEXT_DECLINE));
                            tvOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cloudDialog.dismiss();
                                }
                            });
                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cloudDialog.dismiss();
                                    exitApplication();
                                }
                            });
                        } else {
                            // Same confirmation for other flavors built through createAlertDialog.
                            // Its positive button only closes the dialog, and its negative button
                            // exits the app.
                            AlertDialog alertDialog = createAlertDialog(StartupActivity.this, 2, getString(R.string.Text_cling_app_privacy_confirm_title), getString(R.string.Text_cling_app_privacy_confirm_contentv2));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.TEXT_AGREE), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.TEXT_DECLINE), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            exitApplication();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                    btnNext.setBackgroundColor(getResources().getColor(R.color.privacy_policy_sure_color));
                }
            };

            btnAgree.setOnCheckedChangeListener(privacyCheckedListener);
            // The accepted flag is stored whenever the box is checked at the time of pressing. On
            // step 0 with agreement, the dialog jumps straight to the location page and relabels
            // the button Close; without agreement the press does nothing. Any later press closes
            // the dialog and, on Marshmallow and up, requests missing permissions, whose result
            // comes back to onRequestPermissionsResult.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean agree = btnAgree.isChecked();
                    if (agree) {
                        ClingSharedPreferenceUtil.getInstance().setPrivacyPolicyAccepted(true);
                    }
                    if (privacyStep == 0) {
                        if (agree) {
                            privacyStep = 2;
                            policyPage.setVisibility(View.GONE);
                            permissionPage.setVisibility(View.GONE);
                            locationPage.setVisibility(View.VISIBLE);
                            btnNext.setText(R.string.TEXT_Close);
                        }
                    } else {
                        privacyPolicyDialog.dismiss();
                        if (AndroidVersion.isAtLeastMarshmallow()) {
                            if (!PermissionUtil.hasAllPermissions(StartupActivity.this)) {
                                PermissionUtil.requestAllPermissions(StartupActivity.this);
                            }
                        }
                    }
                }
            });

            // The policy page is chosen by system language and then by flavor, with later checks
            // overriding earlier ones, so isPackageGeheat wins over isPackageEtehealth, which wins
            // over the language choice.
            linkTxtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sysLanguage = Locale.getDefault().getLanguage();
                    LogUtil.logInfo(logTag, "sysLanguage is " + sysLanguage);
                    String defaultUrl = "https://static.vendor.example/policy/policy_EN.html";
                    if (sysLanguage != null && sysLanguage.length() > 0 && sysLanguage.equals("zh")) {
                        defaultUrl = "https://static.vendor.example/policy/policy_CN.html";
                    }
                    if (ClingCommonUtil.isPackageEtehealth()) {
                        defaultUrl = "https://portal.partner.example/policy/privacy.html";
                    }
                    if (ClingCommonUtil.isPackageGeheat()) {
                        defaultUrl = "https://www.cloudpartner.example/agreement/privacy-protocol.html";
                    }
                    Uri uri = Uri.parse(defaultUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.logInfo(logTag, "mViewPager onPageScrolled is in " + position);
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.logInfo(logTag, "mViewPager onPageSelected is in " + position);
                List<View> tempPageViews = ClingCommonUtil.isPackageGeheat() ? localPageViews : networkPageViews;
                // The looping adapter reports ever-growing positions, so the modulo maps them to a
                // real page. With 3 pages, position 7 gives index 1.
                int realIdx = position % tempPageViews.size();
                LogUtil.logInfo(logTag, "mViewPager onPageSelected is in real:" + realIdx);
                ClingPageDotView cpdv = (ClingPageDotView) findViewById(R.id.Pdv_startup_ads);
                if (cpdv != null) {
                    LogUtil.logInfo(logTag, "mViewPager onPageScrolled setHilight " + realIdx);
                    cpdv.setVisibility(View.VISIBLE);
                    cpdv.setHighlight(realIdx);
                } else {
                    LogUtil.logInfo(logTag, "cpdv == null");
                }

                // Reaching the last network photo ends the slideshow and queues sign-in after
                // slideInterval. With 3 photos this happens at index 2, then 2500 ms later.
                if (networkPageViews != null && (networkPageViews.size() - 1) == realIdx) {
                    stopSlideshow();
                    if (permissionsGranted) {
                        scheduleShowPage(slideInterval);
                    }
                }
                // For the isPackageGeheat flavor, each page change re-shows the dots and the start
                // text.
                if(ClingCommonUtil.isPackageGeheat()) {
                    cpdv.setVisibility(View.VISIBLE);
                    cloudExperienceView.setVisibility(View.VISIBLE);
                }
            }
        });

        loadCachedStartupImages();

        delayHandler = new Handler();
        // Signs in only when settings.loadLoginFlag() is false; otherwise it just logs, leaving
        // the user on this screen.
        autoLoginRunnable = new Runnable() {
            @Override
            public void run() {
                if (!settings.loadLoginFlag()) {
                    LogUtil.logInfo(logTag, "!settings.loadLoginFlag()");
                    if (ClingCommonUtil.isPackageGeheat()) {
                        cloudExperienceView.setVisibility(View.GONE);
                    }
                    checkServerAndSignIn();
                } else {
                    LogUtil.logInfo(logTag, "settings.loadLoginFlag()");
                }
            }
        };
        Button btnSkip = (Button) findViewById(R.id.btn_skip_carouselAdvImages);
        if (ClingCommonUtil.isPackageGeheat()) {
            btnSkip.setVisibility(View.GONE);
        }
        // Skip cancels any queued sign-in and signs in now, so the two cannot both run.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadNotification();
                checkServerAndSignIn();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so no tick posts a page change after teardown.
        stopSlideshow();
        int appLanguage = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        LogUtil.logInfo(logTag, "jdoe StartupActivity onDestroy ClingSharedPreferenceUtil.getInstance().getAPPLanguage()  is " + appLanguage);
        // Cached bitmaps for each photo URL are recycled and evicted. isRecycled is checked before
        // recycling, here and in the page-view loop below, because the same bitmap can turn up in
        // both.
        if (photoUrls != null) {
            for (String url : photoUrls) {
                BitmapDrawable bd = ImageLoader.getCachedDrawable(url);
                if (bd != null) {
                    Bitmap bm = bd.getBitmap();
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    ImageLoader.removeFromCache(url);
                }
            }
        }
        if (networkPageViews != null) {
            for (View v : networkPageViews) {
                if (v instanceof ImageView) {
                    Drawable d = ((ImageView) v).getDrawable();
                    if (d instanceof BitmapDrawable) {
                        Bitmap bm = ((BitmapDrawable) d).getBitmap();
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that starts inside the pager returns false, so it pages the carousel and the
        // base class never sees it.
        if (isPointInView((int) e1.getX(), (int) e1.getY(), viewPager)) {
            // user is swiping on the view pager, we do not take swipe event
            return false;
        } else {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    protected void onPause() {
        // Queued sign-in is cancelled while the screen is in the background. The receiver
        // registered in onResume is removed here to keep the pair balanced.
        showDownloadNotification();
        unregisterReceiver(domainFailedReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled. A granted first result with all permissions present sets
        // the flag and calls setupAdvPageDots, which restarts the slideshow. Any other outcome
        // clears the flag, shows the permission notice, cancels queued sign-in and stops the
        // slideshow.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.logInfo(logTag, "ClingPermissionUtil permission granded");
                    if (PermissionUtil.hasAllPermissions(this)) {
                        permissionsGranted = true;
                        setupAdvPageDots();
                        return;
                    }
                    permissionsGranted = false;
                } else {
                    permissionsGranted = false;
                    LogUtil.logInfo(logTag, "ClingPermissionUtil permission not granded");
                }
                showPermissionDialog();
                showDownloadNotification();
                stopSlideshow();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int appLanguage = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        LogUtil.logInfo(logTag, "jdoe StartupActivity onResume ClingSharedPreferenceUtil.getInstance().getAPPLanguage()  is " + appLanguage);
        // Registration is paired with unregisterReceiver in onPause, so domain-failure broadcasts
        // are only acted on while the screen is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_GET_NETWORK_DOMAIN_FAILED");
        this.registerReceiver(domainFailedReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Logs the stored app language each time the screen starts.
        super.onStart();
        int appLanguage = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        LogUtil.logInfo(logTag, "jdoe StartupActivity onStart ClingSharedPreferenceUtil.getInstance().getAPPLanguage()  is " + appLanguage);
    }
}
