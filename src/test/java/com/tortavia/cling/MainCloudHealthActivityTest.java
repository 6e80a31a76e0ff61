/*
 * Runs MainCloudHealthActivity under Robolectric against a local StubServer. setUp starts the
 * server on port 0, points the app's server settings at the port it actually got, opens the
 * database and registers binders for the network and communicator services so the screen's
 * bindService calls connect. One test caches a profile and reads the nickname and
 * days-since-sign-up texts. The other stores three GPS tracks, holds the first upload, pauses and
 * resumes the screen meanwhile, then polls the server store for all three start times. tearDown
 * stops the server and resets AppState so no cached user reaches the next test.
 */
package com.tortavia.cling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The home dashboard (cloud health build): the signed-in user's name and days since sign-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class MainCloudHealthActivityTest {
    /**
     * Started afresh in each setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The base URL is static, so it is cleared here and taken from the address and port
        // settings below instead of a previous run's value.
        ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        // Opened before either service or the activity is built, since both may touch the database
        // during setup.
        ClingCommonUtil.initDatabase(app);
        // one binder per service, as the screen binds both
        ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
        // Registered per intent, so a bindService with this exact intent gets the network
        // service's binder.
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
        // Worked number: 3·86400 + 5·3600 = 277200 seconds before now; the expected text says 3
        // days, so the extra 5 hours must not count as a fourth day.
        user.signUpTime = System.currentTimeMillis() / 1000 - 3 * 86400 - 5 * 3600;
        // Cached before the activity is built, as the screen reads the user during setup.
        AppState.getInstance().setCachedUserInfo(user);
        Activity home = Robolectric.buildActivity(MainCloudHealthActivity.class).setup().get();
        // Runs UI work posted during setup before the texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodyNickname)).getText().toString());
        assertEquals("FitBand 伴你 3 天",
                ((TextView) home.findViewById(R.id.Txtv_MainCloudHealth_MyInfoBodySignupTime)).getText().toString());
    }

    /** Three walks that the band synced wait for upload; the user leaves home and comes back while the first is still sending: all three reach the server. */
    @Test
    public void workoutsWaitingForUploadAllReachTheServerWhenHomeResumesMeanwhile() throws Exception {
        SignedInApp app = new SignedInApp("BBA1234567", false);
        try {
            ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) app.user);
            ClingCommonUtil.initDatabase(RuntimeEnvironment.getApplication());
            List<Long> starts = new ArrayList<>();
            for (int day = 3; day > 0; day--) {   // a walk a day, stored as the band's sync stores it
                // 08:00 on each of the three previous days; for day = 3 that is today − 259200 +
                // 28800.
                long start = TimeUtils.today() - day * 86400L + 8 * 3600;
                starts.add(start);
                // Eleven points, at seconds 0, 60, …, 600, matching the track's totalTime of 600.
                for (int s = 0; s <= 600; s += 60) {
                    PERIPHERAL_GOGPS_UPSTREAMDATA point = new PERIPHERAL_GOGPS_UPSTREAMDATA();
                    point.timestamp = start;
                    point.secondindex = s;
                    // Latitude climbs 0.0006 per point, from 25.030 to 25.036 at second 600.
                    point.latitude = 25.03 + s / 100000.0;
                    point.longitude = 121.56;
                    point.heartrate = 100;
                    GpsDataDatabase.getInstance().saveUpstreamData(ClingDatabase.getInstance().getWritableDatabase(), point, 0f);
                }
                PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 track = new PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2();
                track.timestamp = start;
                track.totalTime = 600;
                track.totalDistance = 840;
                track.totalCal = 50;
                GpsDataDatabase.getInstance().saveTrackInfo(1, track);
            }
            CountDownLatch slow = new CountDownLatch(1);
            AtomicInteger tracks = new AtomicInteger();
            // For data/gps/set the handler is installed on app.server wrapped in a gate; other
            // paths are not registered by this override.
            new StubServer(app.server.store) {   // a slow network: the first track's upload waits
                @Override
                public void on(String path, Handler handler) {
                    if (path.equals("data/gps/set")) app.server.on(path, c -> {
                        // getAndIncrement returns 0 only for the first upload, so only that
                        // request blocks; later ones go straight to the handler.
                        if (tracks.getAndIncrement() == 0) {
                            try {
                                // Capped at 10 seconds so the test cannot hang if the latch is
                                // never released.
                                slow.await(10, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        return handler.handle(c);
                    });
                }
            };

            ActivityController<MainCloudHealthActivity> home = Robolectric.buildActivity(MainCloudHealthActivity.class).setup();
            // Waits until the first upload has arrived and is blocked, so the pause and resume
            // below happen mid-upload.
            SignedInApp.await(() -> tracks.get() > 0);
            home.pause().resume();   // the user leaves home and comes back while the first walk is sending
            // Released only after the resume, so any uploads the resume starts race with the held
            // one.
            slow.countDown();
            List<Long> kept = new ArrayList<>();
            // Polls at most 50 times 100 ms, about 5 seconds, stopping as soon as every start time
            // is present.
            for (int i = 0; i < 50 && !kept.containsAll(starts); i++) {   // the answers come in on the network thread
                Thread.sleep(100);
                kept.clear();
                // The store is written from the network thread, so it is read under its own lock.
                synchronized (app.server.store) {
                    for (Map<String, Object> trail : app.server.store.list("map.trails")) {
                        // Going through String.valueOf accepts starttime stored as either a number
                        // or a string.
                        kept.add(Long.parseLong(String.valueOf(trail.get("starttime"))));
                    }
                }
            }
            // containsAll only checks that each start is present; a duplicate upload of the same
            // walk still passes.
            assertTrue("the server keeps " + kept + " of " + starts, kept.containsAll(starts));
        } finally {
            // Runs even when an assertion fails, so the session's server does not outlive the
            // test.
            app.stop();
            AppState.getInstance().resetInstance();
        }
    }
}
