/*
 * Tests the e-mail sign-up page against a StubServer started for each test. setUp writes its
 * address and port into the app's settings, marks server setup done, prepares the login database
 * and binds ClingNetWorkService so the page's requests reach that server. signUp fills the three
 * fields, taps the button and polls for the next started activity. One test expects the account to
 * be created, a token set and the profile pager opened; the other expects a letters-only password
 * to be refused by a toast, with no account on the server.
 */
package com.tortavia.cling.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Signing up with an e-mail address on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class LogUpActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The requested port is 0; the port actually used is read back with getPort and written
        // into the settings below.
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingCommonUtil.initDatabase(app);
        UserLoginDb.initialize();
        ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
        // Robolectric does not start services on bind, so the shadow application is told to hand
        // this already created service's binder to any bindService for that component.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent signUp(String email, String password, String confirm) throws InterruptedException {
        Activity page = Robolectric.buildActivity(LogUpActivity.class).setup().get();
        ((TextView) page.findViewById(R.id.EditText_SignUp_Email)).setText(email);
        ((TextView) page.findViewById(R.id.EditText_SignUp_Password)).setText(password);
        ((TextView) page.findViewById(R.id.EditText_SignUp_Confirm)).setText(confirm);
        com.tortavia.cling.menu.SignedInApp.tap(page.findViewById(R.id.Button_SignUp_SignUpButton));
        Intent next = null;
        // At most 30 tries, each sleeping 200 ms and running one second of main-looper time, so
        // about 6 s of wall time pass before null is returned; the looper run delivers answers
        // posted to the main thread.
        for (int i = 0; next == null && i < 30; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void createsTheAccountAndOpensTheProfilePages() throws Exception {
        Intent next = signUp("bob@example.com", "walk2024", "walk2024");
        assertNotNull(server.store.userOfName("bob@example.com"));
        assertNotNull(next);
        assertEquals("com.tortavia.cling.menu.userprofile.UserProfileViewPagerActivity", next.getComponent().getClassName());
        assertNotNull(AppState.getInstance().accessToken);
    }

    @Test
    public void aPasswordWithoutDigitsIsRefusedBeforeAnyRequest() throws Exception {
        // Null here means no screen started within the polling window, which is how a refusal made
        // before any request shows up.
        assertNull(signUp("bob@example.com", "walkwalk", "walkwalk"));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Password: 8+ letters and digits, with both"));
        // The account lookup on the server proves that no sign-up request created the user.
        assertNull(server.store.userOfName("bob@example.com"));
    }
}
