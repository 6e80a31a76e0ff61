/*
 * Opens the About page with the app in Chinese, taps the policy row, and checks that the WebView
 * on that page last loaded an https URL.
 */
package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** App in Chinese: menu -> settings -> about -> the policy row: the policy page loads over https. */
    @Test
    public void loadsThePolicyOverHttps() throws Exception {
        // The language is set before the page opens, so the page picks the policy for that
        // language; 2 is the Chinese setting.
        ClingSharedPreferenceUtil.getInstance().setAppLanguage(2);
        Activity about = app.openSetting(R.id.Rlay_SettingMain_AboutApp);
        about.findViewById(R.id.Rlay_SettingAbout_ToPolicy).performClick(); // the placeholder layout draws the row 0 high

        String url = shadowOf((WebView) about.findViewById(R.id.Webv_SettingAbout_Policypage)).getLastLoadedUrl();
        // The URL is passed as the failure message, and the null check keeps a missing load from
        // throwing before the assert can report it.
        assertTrue(url, url != null && url.startsWith("https://"));
    }
}
