/*
 * Drives the signed-in app from the settings menu to the user-manual page and checks which URL its
 * web view was asked to load. A fresh SignedInApp is made before each test and stopped after it,
 * so no test sees another's state.
 */
package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingUserManualActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu -> settings -> user manual: the band's manual page loads over https. */
    @Test
    public void loadsTheBandsManualOverHttps() throws Exception {
        Activity manual = app.openSetting(R.id.Rlay_SettingMain_UseManual);

        // Robolectric's WebView shadow records the last URL passed to it without fetching
        // anything, so the check reads only what the activity requested.
        String url = shadowOf((WebView) manual.findViewById(R.id.Webv_SettingUseMannual_ToWebPage)).getLastLoadedUrl();
        // The URL doubles as the failure message, so a wrong address shows up in the test report.
        assertTrue(url, url.startsWith("https://") && url.contains("/manual/clingband"));
    }
}
