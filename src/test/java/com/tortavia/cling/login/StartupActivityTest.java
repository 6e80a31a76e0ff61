package com.tortavia.cling.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CompoundButton;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The first screen: the privacy consent, then the stored account is signed in again or the login page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class StartupActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // the base URL is static: a previous test in this JVM may have left another stand-in's there
        com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        app = RuntimeEnvironment.getApplication();
        // the permissions asked at the first start are granted, so no system page comes in between
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app's first screen, agrees to the privacy policy and skips the pictures. */
    private Intent start() throws InterruptedException {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        CompoundButton agree = (CompoundButton) findInDialogs(R.id.RBtn_PrivacyPolicy_Check);
        if (agree != null) { // asked once: the answer is kept
            agree.setChecked(true);
            findInDialogs(R.id.Btn_PrivacyPolicy_Next).performClick();
            findInDialogs(R.id.Btn_PrivacyPolicy_Next).performClick();
        }
        startup.findViewById(R.id.btn_skip_carouselAdvImages).performClick();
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

    private static android.view.View findInDialogs(int id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.view.View v = d.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void aStoredAccountIsSignedInAgainAndTheHomeScreenOpens() throws Exception {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("email", "ann@example.com");
        long id = server.store.addUser("ann@example.com", GeoUtil.encodePassword("secret12"), profile);
        ClingCommonUtil.initDatabase(app);
        UserLoginDb.initialize();
        UserLoginDb.saveUser("ann@example.com", "secret12", System.currentTimeMillis(), server.store.newRequestToken(id),
                (int) id, null, null, "{}", true);

        Intent next = start();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAStoredAccountTheLoginPageOpens() throws Exception {
        Intent next = start();
        assertNotNull(next);
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
    }
}
