package com.tortavia.cling.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Signing in with e-mail and password against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class LogInActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // the base URL is static: a previous test in this JVM may have left another stand-in's there
        com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("email", "ann@example.com");
        server.store.addUser("ann@example.com", GeoUtil.encodePassword("secret12"), profile);
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingCommonUtil.initDatabase(app);
        UserLoginDb.initialize();
        ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent signIn(Activity login, String email, String password) throws InterruptedException {
        ((TextView) login.findViewById(com.tortavia.cling.R.id.EditText_SignIn_Email)).setText(email);
        ((TextView) login.findViewById(com.tortavia.cling.R.id.EditText_SignIn_Password)).setText(password);
        com.tortavia.cling.menu.SignedInApp.tap(login.findViewById(com.tortavia.cling.R.id.Button_SignIn_SignInButton));
        Intent next = null;
        for (int i = 0; next == null && i < 30; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // a system page, such as the permission request
            }
        }
        return next;
    }

    /** The page's fields tell what they take; e-mail and password sign in, and the goal set before arrives with it. */
    @Test
    public void signsInAndOpensTheHomeScreen() throws Exception {
        HashMap<String, Object> goal = new HashMap<>();
        goal.put("step", 8000);
        server.store.profile(server.store.userOfName("ann@example.com")).put("goal", goal);    // set before sign-in
        Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals("E-mail", ((TextView) login.findViewById(com.tortavia.cling.R.id.EditText_SignIn_Email)).getHint().toString());
        assertEquals("Password", ((TextView) login.findViewById(com.tortavia.cling.R.id.EditText_SignIn_Password)).getHint().toString());
        Intent next = signIn(login, "ann@example.com", "secret12");
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(AppState.getInstance().accessToken);
        assertEquals("ann@example.com", UserLoginDb.getDefaultUser().username);
        // the day's goal that sign-in asks for is what the pages read: today's and the latest day's
        com.tortavia.cling.menu.SignedInApp.await(() -> AppState.getInstance().dailyGoal.stepGoal == 8000);
        assertEquals(8000, AppState.getInstance().lastDailyGoal.stepGoal);
    }

    /** A wrong password or an unknown account stays on the login page with the app's message for the server's code,
     *  the waiting box closed; the right password typed then signs in from the same page. */
    @Test
    public void aWrongPasswordStaysOnTheLoginPage() throws Exception {
        Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertNull(signIn(login, "ann@example.com", "wrong999"));
        assertNull(AppState.getInstance().accessToken);
        assertEquals(ClingCommonUtil.getLoginErrorText(6011), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(signIn(login, "bob@example.com", "secret12"));
        assertEquals(ClingCommonUtil.getLoginErrorText(6010), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), signIn(login, "ann@example.com", "secret12").getComponent().getClassName());
    }
}
