package com.tortavia.cling.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test rig: the server stand-in holding several users, with the app's network service pointed at it. */
public abstract class SocialServerRig {
    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingNetWorkService.mServerBaseUrl = "";
        // the service an earlier screen bound and published
        AppState.getInstance().networkService = Robolectric.setupService(ClingNetWorkService.class);
    }

    @After
    public void tearDown() {
        AppState.getInstance().networkService = null;
        server.stop();
    }

    protected int addUser(String email, String nickname) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", email);
        profile.put("nickname", nickname);
        return (int) server.store.addUser(email, "secret12", profile);
    }

    /** Lets the network thread's answer reach the screen. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
