package com.tortavia.cling.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing out from the settings page ends the session and goes back to the start page. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
        AppState.getInstance().resetInstance();
        // the preferences outlive the test: the next start is not a sign-out's
        ClingSharedPreferenceUtil.getInstance().clearLogoutFlag();
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.Layout_Menu_TableSetting).performClick();
        Activity settings = app.follow(menu);
        settings.findViewById(R.id.Txtv_Setting_CloudLogOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.TxtvCloudPopWindow1_Ok).performClick();

        assertNull(AppState.getInstance().accessToken);
        assertTrue("the next start asks for a sign-in", ClingSharedPreferenceUtil.getInstance().isLogoutEntry());
        Intent next = shadowOf(settings).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
    }
}
