package com.tortavia.cling;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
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

/** The home dashboard (cloud health build): the signed-in user's name and days since sign-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class MainCloudHealthActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingCommonUtil.initDatabase(app);
        // one binder per service, as the screen binds both
        ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingNetWorkService.class),
                new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
        ClingCommunicatorService comm = Robolectric.setupService(ClingCommunicatorService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingCommunicatorService.class),
                new ComponentName(app, ClingCommunicatorService.class), comm.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.getInstance().resetInstance();
    }

    @Test
    public void showsTheSignedInUser() {
        UserProfile2 user = new UserProfile2();
        user.nickName = "Ann";
        user.signUpTime = System.currentTimeMillis() / 1000 - 3 * 86400 - 5 * 3600;
        AppState.getInstance().setCachedUserInfo(user);
        Activity home = Robolectric.buildActivity(MainCloudHealthActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodyNickname)).getText().toString());
        assertEquals("FitBand 伴你 3 天",
                ((TextView) home.findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodySignupTime)).getText().toString());
    }
}
