/*
 * Opens an online help page in a WebView, passing the user id, app build, device firmware and id,
 * phone model and OS, and UI language in the query string. onCreate builds the URL once and loads
 * it only when it could be built. When the package info can't be read, no URL is built and the
 * page is never loaded. Fling gestures are reported as not handled.
 */
package com.tortavia.cling.menu.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.Locale;

public class SettingHelpActivity extends ClingNavigationActivity {

    private static final String TAG = "SettingHelpActivity";

    /**
     * Turns "&", "?" and spaces into underscores so a value can't split or end a query parameter,
     * e.g. "1.2 beta&x" becomes "1.2_beta_x"; null is returned unchanged.
     */
    private String escapeUrlValue(String mac)
    {
        if (mac!=null)
        {
            mac = mac.replace("&","_");
            mac = mac.replace("?","_");
            mac = mac.replace(" ","_");
            return mac;
        }

        return mac;
    }

    /**
     * Builds the help page URL with user, app, firmware, device and language info.
     *
     * @return the URL, or null if the package info cannot be read
     */
    private String buildHelpUrl() {
        UserProfile2 _userProfile = AppState.getInstance().getUserProfile();
        PackageManager _packageManager = getPackageManager();
        PackageInfo _packageInfo = null;
        String _appVerName = null;
        int _appVer = 0;
        String _deviceModel = null;
        String _clingId = null;
        String _softwareVersion = null;
        String _language = null;

        try {
            // This lookup is the only call here that throws NameNotFoundException; if it does, the
            // catch below leads to a null result.
            _packageInfo = _packageManager.getPackageInfo(getPackageName(), 0);
            _appVerName = _packageInfo.versionName;
            _appVer = _packageInfo.versionCode;
            // Combines name and code, e.g. versionName "2.1" with versionCode 35 gives
            // "2.1_build_35".
            _appVerName = _appVerName + "_build_" + _appVer;

            _deviceModel = android.os.Build.MODEL;
            // Appends the SDK level and release, e.g. MODEL plus "_SDK_" plus the level plus
            // "_ver_" plus the release string.
            _deviceModel += ("_SDK_" + android.os.Build.VERSION.SDK_INT);
            _deviceModel += ("_ver_" + android.os.Build.VERSION.RELEASE);

            PERIPHERAL_DEVICE_INFO_CONTEXT _deviceInfo = AppState.getInstance().getDeviceInfoContext();

            // The device id comes from the device info first, then from the app's serial number,
            // and otherwise a placeholder. Without any device info, both firmware and id use the
            // placeholder.
            if (_deviceInfo!=null)
            {
                if (_deviceInfo.softwareVersion!=null)
                {
                    _softwareVersion = _deviceInfo.softwareVersion;
                }
                else
                {
                    _softwareVersion = "unkonw";
                }

                if (_deviceInfo.clingId != null)
                {
                    _clingId = _deviceInfo.clingId;
                }
                else if (AppState.getInstance().serialNumber!=null)
                {
                    _clingId = AppState.getInstance().serialNumber;
                }
                else
                {
                    _clingId = "unkonw";
                }
            }
            else
            {
                _softwareVersion = "unkonw";
                _clingId = "unkonw";
            }

            Locale _locale = Locale.getDefault();
            _language = _locale.getLanguage();
            // Only the language code "zh" maps to "zh-cn"; every other language, including an
            // empty one, falls back to "en-us".
            if (_language!=null && _language.length()>0 && _language.equals("zh"))
            {
                _language = "zh-cn";
            }
            else
            {
                _language = "en-us";
            }

            _appVerName = escapeUrlValue(_appVerName);
            _softwareVersion = escapeUrlValue(_softwareVersion);
            _clingId = escapeUrlValue(_clingId);
            _deviceModel = escapeUrlValue(_deviceModel);
            _language = escapeUrlValue(_language);

            // The values are only escaped for "&", "?" and spaces; no other characters are
            // percent-encoded before they go into the query.
            String fullURL =String.format("http://m.my.vendor.example/help/service?uid=%d&av=%s&fv=%s&cid=%s&mv=%s&os=android&lang=%s",_userProfile.userId,_appVerName,_softwareVersion,_clingId,_deviceModel,_language);
            fullURL = fullURL.replace(" ","_");
            return fullURL;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_SettingHelp_Navigationbar);
        navigationBar.setNavTitle(R.string.Txtv_SettingMain_HelpTitle);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_settinghelp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);

        // A null result leaves the WebView without any page loaded.
        String _pdfAssetPath = buildHelpUrl();
        if (_pdfAssetPath!=null)
        {
            WebView _webv_settingHelp = (WebView) findViewById(R.id.Webv_SettingHelp_ToTortaVia);
            _webv_settingHelp.loadUrl(_pdfAssetPath);
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
