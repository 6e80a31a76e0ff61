/*
 * Drives a sign-out from the menu under Robolectric: the logout entry is tapped, then the
 * confirmation dialog's positive button. The test then checks that the local access token becomes
 * null, that the server no longer maps the old token to a user, that the sign-out flag is stored
 * and that StartupActivity is started next. Each test gets a fresh SignedInApp in setUp; tearDown
 * stops it and resets the AppState singleton and the flag so they do not leak into later tests.
 */
package com.tortavia.cling.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

/** Signing out from the menu ends the session, on the server too, and goes back to the start page. */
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
        // Read before signing out, because afterwards AppState holds null and the server lookup
        // below needs the old token.
        String token = AppState.getInstance().accessToken;
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableLogout));
        SignedInApp.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        SignedInApp.await(() -> AppState.getInstance().accessToken == null);
        assertNull("the server ended the session", app.server.store.userOfToken(token));
        assertTrue("the next start asks for a sign-in", ClingSharedPreferenceUtil.getInstance().isLogoutEntry());
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Intents with no component are passed over; if none names an activity, next ends null and
        // the class check below throws.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
    }
}
