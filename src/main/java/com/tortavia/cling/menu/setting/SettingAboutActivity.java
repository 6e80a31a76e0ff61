/*
 * Builds an "about" screen with three pages chosen by an integer: 0 is the main page with version
 * text and entry rows, 1 is a policy WebView and 2 is a contact WebView. showPage dispatches to
 * one setup method per page, and pendingPage records which page is current. onNavBackClicked uses
 * that value to return from a web page to the main page, or else hands back to the base activity.
 * onCreate must read the version name and code before the first showPage, because the main page
 * formats them into its text. A network listener field logs server responses by URL prefix.
 */
package com.tortavia.cling.menu.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.sandbox.SandboxActivity;
import com.tortavia.cling.model.OssUploadParam;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LocaleUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;

public class SettingAboutActivity extends ClingNavigationActivity {

    private final static String TAG = SettingAboutActivity.class.getSimpleName();

    //member
    private TextView    versionText     = null;

    /**
     * Counts taps on the version text; it is not reset when the main page is rebuilt, only after
     * it reaches 8.
     */
    private int         sandboxClickCount = 0;

    /**
     * Current page index (0 main, 1 policy, 2 contact); it starts at 0, so onCreate opens the main
     * page.
     */
    private int         pendingPage         = 0;

    /**
     * Both are set in onCreate from PackageInfo and stay null if the package lookup throws.
     */
    private String versionName = null;
    private String versionCode = null;

    /**
     * The body is empty, so the call in onCreate leaves its argument as it was.
     */
    public static void change(String x) {
    }

    /**
     * Only 0, 1 and 2 lead to a page; any other number does nothing.
     */
    private void showPage(int pageNumber) {

        switch (pageNumber)
        {
        case 0:
        {
            initMainPage();
        }
        break;

        case 1:
        {
            showPolicyPage();
        }
        break;

        case 2:
        {
            showContactPage();
        }
        break;

        default:
            break;
        }
    }

    /**
     * Runs on first show and again on every return from a web page, so the listeners, texts and
     * row visibility are all set again each time.
     */
    private void initMainPage() {

        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingAbout_Mainpage);
        ImageView monkeyicon = (ImageView)findViewById(R.id.Imgv_SettingAbout_Icon);
        View isShowMonkey = findViewById(R.id.View_SettingAbout_SeperateLineHorizon);
        // The cloud package uses a white background and hides the icon and the separator line.
        if(ClingCommonUtil.isCloudPackage()) {
            mainLayout.setBackgroundColor(Color.WHITE);
            isShowMonkey.setVisibility(View.GONE);
            monkeyicon.setVisibility(View.GONE);
        }
        final ImageView avatar = (ImageView)findViewById(R.id.Imgv_SettingAbout_Icon);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final WebView webView = (WebView) findViewById(R.id.Webv_SettingAbout_Policypage);
        final WebView contactWebView = (WebView) findViewById(R.id.Webv_SettingAbout_Contactpage);
        // The policy view is checked first, so if both web views were visible only the policy view
        // would slide out here. onSlideAnimationDone sets the slid view to GONE once the animation
        // ends.
        if (webView.getVisibility() == View.VISIBLE)
        {
            //initWebPageView that visible to hiding animation
            slideOutRight(webView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    //clear animation
                    mainLayout.clearAnimation();
                    //processing next after animation finish
                    onSlideAnimationDone(webView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        else if (contactWebView.getVisibility() == View.VISIBLE)
        {
            //contact webView
            slideOutRight(contactWebView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    //clear animation
                    mainLayout.clearAnimation();
                    //processing next after animation finish
                    onSlideAnimationDone(contactWebView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // The main layout is made visible at once, so it sits under the web view while that view
        // slides out.
        mainLayout.setVisibility(View.VISIBLE);

        RelativeLayout toPolicyLayout = (RelativeLayout)findViewById(R.id.Rlay_SettingAbout_ToPolicy);
        TextView       strToPolicy = (TextView)findViewById(R.id.Txtv_SettingAbout_ToPolicy);
        ImageView      toPolicyIcon = (ImageView)findViewById(R.id.Imgv_SettingAbout_ToPolicy);
        TextView versionInfoTv = (TextView)findViewById(R.id.Txtv_SettingAbout_VersionAndDeclaration);
        versionInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++sandboxClickCount;
                // Taps 1 to 7 only count up; the 8th opens SandboxActivity and resets the count,
                // so the next opening needs another 8 taps.
                if (sandboxClickCount >= 8) {
                    startPage(SandboxActivity.class);
                    sandboxClickCount = 0;
                }
            }
        });
        // The current year from the device clock is passed into the version declaration text.
        long               startTimeMs = System.currentTimeMillis();
        final Calendar     c       = Calendar.getInstance();
        c.setTimeInMillis(startTimeMs);
        String             strYear = String.valueOf(c.get(Calendar.YEAR));

        LogUtil.info(TAG, "AcmeVersion: %s, AcmeSubVersion is %s, strYear is %s", versionName, versionCode, strYear);

         //判断是否是美国版
        String subversion = "";
        // A US region adds the "-US" suffix as the third format argument; every other region
        // passes an empty string.
        if(GeoUtil.isUsRegion()) {
            subversion = "-US";
        } else {
            subversion = "";
        }
        //版本信息格式化
        String commonString = String.format(getString(R.string.Text_SettingAbout_VersionDeclaration), versionName, versionCode, subversion, strYear);

        if(ClingCommonUtil.isCloudPackage()) {
            toPolicyIcon.setImageResource(R.drawable.weide_navright);
            strToPolicy.setTextColor(getResources().getColor(R.color.black_overlay));
            versionInfoTv.setTextColor(getResources().getColor(R.color.black_overlay));
            // The cloud package replaces the text with the cloud resource string, using the same
            // four arguments in the same order.
            commonString = String.format(getString(R.string.Text_SettingAbout_VersionDeclaration_Cloud), versionName, versionCode, subversion, strYear);
            versionInfoTv.setText(commonString);
        } else {
            versionInfoTv.setText(commonString);
        }


        int applang = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        LogUtil.info(TAG, "jdoe StartupActivity onCreate ClingSharedPreferenceUtil.getInstance().getAppLanguage()  is " + applang);
        // A stored value of 1 hides the policy row, 2 or 3 shows it, and any other value falls
        // back to the device locale.
        if(applang == 1) {
            LogUtil.info(TAG, "startup applang eng");
            toPolicyLayout.setVisibility(View.GONE);
        }
        else if(applang == 2
            || applang == 3) {
            toPolicyLayout.setVisibility(View.VISIBLE);
        }
        else {
            // The row is shown only when the locale's language code ends with "zh"; for example
            // "zh" shows it and "en" hides it.
            if(!LocaleUtil.getLocale(this).getLanguage().endsWith("zh")){
                toPolicyLayout.setVisibility(View.GONE);
            }else{
                toPolicyLayout.setVisibility(View.VISIBLE);
            }
        }


        toPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pendingPage is set before showPage so that the back button later knows a web
                // page is open.
                pendingPage = 1;
                showPage(pendingPage);
            }
        });

        RelativeLayout toContactLayout = (RelativeLayout)findViewById(R.id.Rlay_SettingAbout_ToContact);
        // The contact row is set to GONE every time the main page is built, so it cannot be tapped
        // while hidden.
        toContactLayout.setVisibility(View.GONE);
        toContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingPage = 2;
                showPage(pendingPage);
            }
        });

        //update navigationbar
        navigationBar.setNavTitle(R.string.Text_SettingAbout_Navigationbar);
        // The cloud package overrides the title that was set just before.
        if(ClingCommonUtil.isCloudPackage()) {
            navigationBar.setNavTitle(R.string.TEXT_ABOUT_US);
        }
        navigationBar.setBottomLineVisible(true);
    }

    /**
     * Makes the policy view visible, sets it up and loads a page according to the package type,
     * then slides it in. The main layout is hidden only when the slide ends, so it stays visible
     * behind the animation.
     */
    private void showPolicyPage() {

        final WebView   policyView  = (WebView)findViewById(R.id.Webv_SettingAbout_Policypage);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingAbout_Mainpage);

        policyView.setVisibility(View.VISIBLE);

        if(ClingCommonUtil.isCloudPackage()) {
            // In the cloud package, any SSL error cancels the load, and the default text encoding
            // is set to gb2312.
            policyView.setWebViewClient(new WebViewClient()  {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
            policyView.getSettings().setJavaScriptEnabled(true);
            policyView.getSettings().setDefaultTextEncodingName("gb2312");
            policyView.loadUrl("https://www.globex.example/agreement/user-agreement.html");
        } else {
            WebSettings webSettings = policyView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);

            // This path loads the page before it sets the client. Links are then kept inside this
            // WebView, because shouldOverrideUrlLoading loads them itself and returns true.
            policyView.loadUrl("https://m.acme.example/home/software");

            policyView.setWebViewClient(new WebViewClient()
            {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                    view.loadUrl(url);
                    return true;
                }
            });
        }

        slideInRight(policyView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                //clear animation
                policyView.clearAnimation();
                // The main layout becomes GONE only here, after the policy view fully covers it.
                onSlideAnimationDone(mainLayout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //initWebPageView Navbar
        navigationBar.setNavTitle(R.string.Text_SettingAbout_NavPolicy);
        navigationBar.setBottomLineVisible(true);
    }

    /**
     * Same flow as the policy page, but outside the cloud package the view is only made visible
     * and no URL is loaded, so it shows whatever it held before.
     */
    private void showContactPage() {

        final WebView   contactView = (WebView)findViewById(R.id.Webv_SettingAbout_Contactpage);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Rlay_SettingAbout_Mainpage);

        contactView.setVisibility(View.VISIBLE);
        if(ClingCommonUtil.isCloudPackage()) {
            contactView.setWebViewClient(new WebViewClient()  {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
            contactView.getSettings().setJavaScriptEnabled(true);
            contactView.getSettings().setDefaultTextEncodingName("gb2312");
            contactView.loadUrl("https://globex.example/contact-details.html");
        }

        slideInRight(contactView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                //clear animation
                contactView.clearAnimation();
                onSlideAnimationDone(mainLayout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //initWebPageView Navbar
        navigationBar.setNavTitle(R.string.Text_SettingAbout_NavContact);
        navigationBar.setBottomLineVisible(true);
    }

    /**
     * This is the end step of every slide in this activity: it hides whichever view the slide left
     * uncovered.
     */
    @Override
    protected void onSlideAnimationDone(View hiddenView) {

        LogUtil.info(TAG,"SlideAnimationDone is in ");
        hiddenView.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkReady() {
    }

    /**
     * Assigns the inherited navigationBar field; initMainPage and the web-page methods set its
     * title, so this must run before they do.
     */
    @Override
    protected void findNavigationBar() {

        //Set up navigationbar
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_SettingAbout_navigationbarview);

    }

    @Override
    protected void onNavText1Clicked() {
    }

    /**
     * The version is read before showPage because initMainPage formats it. On
     * NameNotFoundException only a stack trace is printed, and the page is built with null version
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(TAG);

        // change has an empty body, so the log line prints "1:now".
        String s = new String("now");
        change(s);
        LogUtil.info(TAG, "1:" + s);

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // pendingPage is 0 here, so the main page is shown first.
        showPage(pendingPage);
    }

    /**
     * Returns false for every fling, so flings do not change the page.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    protected void onNavBackClicked() {
        // From page 1 or 2 this resets to 0 and rebuilds the main page, which slides the visible
        // web view out; on page 0 the base class handles back.
        if (pendingPage == 1 || pendingPage == 2) {

            pendingPage = 0;
            showPage(pendingPage);
        } else {
            super.onNavBackClicked();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_settingabout);
    }

    /**
     * Each branch compares the request URL against the server base URL joined with a path. The
     * file/oss/token branch builds an OssUploadParam and logs it; every other branch only logs the
     * result map.
     */
    private ResponseListener networkListener = new ResponseListener() {
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            // Returns false for every simple response.
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/Forecast")) {

                LogUtil.info(TAG,"onResponse weather/Forecast map is" + result.toString());

            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")){

                LogUtil.info(TAG,"onResponse data/chart/get map is" + result.toString());
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/oss/token")){
                LogUtil.info(TAG,"onResponse file/oss/token map is" + result.toString());
                OssUploadParam oossParam = new OssUploadParam(result);
                LogUtil.info(TAG,"OssUploadServerParam is " + oossParam.toString());
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/month/get")){

                LogUtil.info(TAG,"onResponse data/chart/month/get map is" + result.toString());
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/myface")) {
                LogUtil.info(TAG, "onResponse file/myface map is" + result.toString());
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")) {
                LogUtil.info(TAG, "onResponse file/getface map is" + result.toString());
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/setface")) {
                LogUtil.info(TAG, "onResponse file/setface map is" + result.toString());
            }
            // Returns true whether or not any prefix matched.
            return true;
        }

        @Override
        public void onResponse(UploadRequest request, String result) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {
            // Only a failed file/oss/token request shows a network error; failures on other URLs
            // are ignored.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/oss/token")) {
                LogUtil.info(TAG, "onNetworkFailed file/oss/token is in");
                showNetworkError(result);
            }
        }
    };
}
