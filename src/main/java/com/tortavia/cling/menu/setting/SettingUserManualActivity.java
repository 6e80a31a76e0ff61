/*
 * Shows the user manual for the connected device type in an embedded WebView. onCreate turns on
 * JavaScript and DOM storage, then runs a chain of GeoUtil checks to pick a device code and passes
 * that code to loadManualPage. loadManualPage turns the code into a URL, choosing a Chinese or
 * English page from the current locale, and loads it. The webView field is shared by
 * loadManualPage and manualClickListener, and both need it assigned in onCreate first.
 * manualClickListener loads the same kind of pages keyed by the id of a clicked row instead of a
 * device code.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;

public class SettingUserManualActivity extends ClingNavigationActivity {
    private final static String TAG = SettingUserManualActivity.class.getSimpleName();
    /**
     * Null until onCreate looks it up, so loadManualPage and the click listener must only run
     * after that assignment.
     */
    private WebView webView = null;

    /**
     * Turns a device code (1 to 10) into a manual URL and loads it; every handled case then
     * installs a WebViewClient that keeps followed links inside this WebView. Example: code 4 on a
     * device whose locale language is "zh" loads the voc page with lang=zh-cn, while code 4 with
     * "fr" loads the same page with lang=en-us.
     */
    private void loadManualPage(int modelCase) {
        String doUrl;
        // Read from the live configuration on each call, so the language in effect at call time
        // decides the variant.
        String language = this.getResources().getConfiguration().locale.getLanguage();
        switch (modelCase) {
            case 1:
                // Any language code ending in "zh" gets the zh-cn page, and every other code, such
                // as "en" or "de", falls back to en-us.
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/manual/cling?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/manual/cling?lang=en-us";
                }

                // The page load starts here, and the client set on the next statement governs
                // navigations the page triggers afterward.
                webView.loadUrl(doUrl);

                // Returning true after calling view.loadUrl tells the WebView that the app handled
                // the navigation itself, so the link opens in this same view and not in an outside
                // browser.
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );

                // Without the break, control would fall into case 2 and replace the page just
                // requested with the band manual.
                break;
            case 2:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/manual/clingband?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/manual/clingband?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 3:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/manual/nfc?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/manual/nfc?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 4:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/manual/voc?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/manual/voc?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 5:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/Home/ClingPaceManual?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/Home/ClingPaceManual?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 6:
                // The only case that does not check the language: every locale gets the same URL,
                // with no lang parameter.
                doUrl = "https://m.vendor.example/Home/ClingbandPayManual";
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 7:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/Home/ClingGoManual?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/Home/ClingGoManual?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 8:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/home/ClingAuraManual?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/home/ClingAuraManual?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 9:
                if (language.endsWith("zh")) {
                    doUrl = "https://m.vendor.example/home/ClingThermoManual?lang=zh-cn";
                } else {
                    doUrl = "https://m.vendor.example/home/ClingThermoManual?lang=en-us";
                }
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            case 10:
                // The log line records that this branch ran, since its URL is a fixed file and not
                // a language-dependent page.
                LogUtil.log(TAG,"eteth07 manual");
                    doUrl = "https://files.vendor.example/files/tmp/ETE-TH07-Manual.html";
                webView.loadUrl(doUrl);
                webView.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
                );
                break;
            // Reached for 0, for 11 and for any other value; nothing is loaded, so the WebView
            // stays empty even though onCreate made it visible.
            default:
                break;
        }
    }

    //region >>override function

    @Override
    protected void findNavigationBar() {
        // Assigns the inherited navigationBar field; onCreate calls setNavTitle on it right after
        // super.onCreate, so it must be set by then.
        navigationBar = (NavigationBarView) findViewById(R.id.NBar_SettingUseMannual_Navigation);
    }

    //endregion

    @Override
    protected void setActivityContentLayout() {
        // The layout has to contain the navigation bar and WebView ids looked up in
        // findNavigationBar and onCreate, or those casts would get null.
        setContentView(R.layout.activity_settingusemannual);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because the layout and navigationBar have to be in place before they are used
        // below.
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);

        navigationBar.setNavTitle(R.string.Text_SettingUseMannual_NavTitle);

        RelativeLayout watchManual = (RelativeLayout) findViewById(R.id.Rlay_SettingUseMannual_Watch);
        RelativeLayout UVManual = (RelativeLayout) findViewById(R.id.Rlay_SettingUseMannual_ClingUV);
        RelativeLayout NfcManual = (RelativeLayout) findViewById(R.id.Rlay_SettingUseMannual_ClingNFC);
        RelativeLayout vocManual = (RelativeLayout) findViewById(R.id.Rlay_SettingUseMannual_ClingVOC);

        // Must be assigned before loadManualPage at the end of this method, which dereferences the
        // field with no null check.
        webView = (WebView) findViewById(R.id.Webv_SettingUseMannual_ToWebPage);
        WebSettings webSettings = webView.getSettings();

        //设置WebView属性，能够执行Javascript脚本
        //指定好WebView所需要支持的功能
        //Set up the web view
        webSettings.setDomStorageEnabled(true);
        // These settings apply to every page this WebView loads, including links followed through
        // the clients that loadManualPage installs.
        webSettings.setJavaScriptEnabled(true);

        // Made visible before any URL is chosen, so the view shows even when the device code leads
        // to no page.
        webView.setVisibility(View.VISIBLE);

        // 0 means no manual page is loaded
        int deviceType = 0;
        // The first check that returns true decides the code, so the order matters: a device for
        // which both isBand and isNfcDevice hold gets 2, not 3.
        if (GeoUtil.isClingWatchGoGps()) {
            deviceType = 1;
        } else if (GeoUtil.isBand()) {
            deviceType = 2;
        } else if (GeoUtil.isNfcDevice()) {
            deviceType = 3;
        } else if (GeoUtil.isVocDevice()) {
            deviceType = 4;
        } else if(GeoUtil.isPaceDevice()){
            deviceType = 5;
        } else if(GeoUtil.isPayModel()){
            deviceType = 6;
        } else if(GeoUtil.isGoGpsDevice()){
            deviceType = 7;
        } else if(GeoUtil.isAuraDevice()){
            deviceType = 8;
        } else if(GeoUtil.isThermoDevice()){
            deviceType = 9;
        } else if(GeoUtil.isEteth07Device() || GeoUtil.isEteth08Device()){
            // Both model checks share code 10 and so get the same manual file.
            deviceType = 10;
        } else if(GeoUtil.isDeviceWithoutManual()){
            // Code 11 has no case in loadManualPage, so these devices fall to its default and load
            // nothing, the same result as the starting value 0.
            deviceType = 11;
        }
        // Runs exactly once per creation; on a locale change that recreates the activity, the page
        // is picked again in the new language.
        loadManualPage(deviceType);
    }

    @Override
    protected void onNavBackClicked() {
        // Adds nothing to the base behaviour; the back action is handled entirely by
        // ClingNavigationActivity.
        super.onNavBackClicked();
    }

    /**
     * Loads a manual picked by the id of the clicked view and makes the WebView visible first. The
     * UV, Watch, NFC and VOC rows open the same URLs as codes 2, 1, 3 and 4 in loadManualPage,
     * with the same zh or en rule.
     */
    View.OnClickListener manualClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The language is read again at click time, so each click follows the locale current
            // at that moment.
            String language = SettingUserManualActivity.this.getResources().getConfiguration().locale.getLanguage();
            String doUrl;
            switch (v.getId()) {
                case R.id.Rlay_SettingUseMannual_ClingUV:
                    // Forced visible on each click, unlike loadManualPage, which relies on
                    // onCreate having done this.
                    webView.setVisibility(View.VISIBLE);
                    if (language.endsWith("zh")) {
                        doUrl = "https://m.vendor.example/manual/clingband?lang=zh-cn";
                    } else {
                        doUrl = "https://m.vendor.example/manual/clingband?lang=en-us";
                    }
                    webView.loadUrl(doUrl);

                    webView.setWebViewClient(new WebViewClient() {
                                                 @Override
                                                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                     //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                     view.loadUrl(url);
                                                     return true;
                                                 }
                                             }
                    );
                    break;
                // The Watch row opens the manual page that code 1 uses, not code 7.
                case R.id.Rlay_SettingUseMannual_Watch:
                    webView.setVisibility(View.VISIBLE);
                    if (language.endsWith("zh")) {
                        doUrl = "https://m.vendor.example/manual/cling?lang=zh-cn";
                    } else {
                        doUrl = "https://m.vendor.example/manual/cling?lang=en-us";
                    }
                    webView.loadUrl(doUrl);

                    webView.setWebViewClient(new WebViewClient() {
                                                 @Override
                                                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                     //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                     view.loadUrl(url);
                                                     return true;
                                                 }
                                             }
                    );
                    break;

                case R.id.Rlay_SettingUseMannual_ClingNFC:
                    webView.setVisibility(View.VISIBLE);
                    if (language.endsWith("zh")) {
                        doUrl = "https://m.vendor.example/manual/nfc?lang=zh-cn";
                    } else {
                        doUrl = "https://m.vendor.example/manual/nfc?lang=en-us";
                    }
                    webView.loadUrl(doUrl);

                    webView.setWebViewClient(new WebViewClient() {
                                                 @Override
                                                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                     //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                     view.loadUrl(url);
                                                     return true;
                                                 }
                                             }
                    );
                    break;
                case R.id.Rlay_SettingUseMannual_ClingVOC:
                    webView.setVisibility(View.VISIBLE);
                    if (language.endsWith("zh")) {
                        doUrl = "https://m.vendor.example/manual/voc?lang=zh-cn";
                    } else {
                        doUrl = "https://m.vendor.example/manual/voc?lang=en-us";
                    }
                    webView.loadUrl(doUrl);

                    webView.setWebViewClient(new WebViewClient() {
                                                 @Override
                                                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                     //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                                                     view.loadUrl(url);
                                                     return true;
                                                 }
                                             }
                    );
                    break;
                // Clicks from any other view are ignored, leaving the current page as it is.
                default:
                	break;
            }
        }
    };
}
