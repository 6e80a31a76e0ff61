package com.tortavia.cling.map;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Recording a GPS trail, from home's trail entry: a sport is picked on the type page, start on the
 * trail page, the location service stores the fixes (a paused one counts into the distance, not the
 * run), stop and save uploads the track (data/gps/set) and the trail
 * (data/addtrail) to the server stand-in; the stored record has the sport and its calories.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTrailStartV2ActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void recordedTrailIsStoredAndUploaded() throws Exception {
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_TrailNew));
        MyTrailStartV2Activity page = (MyTrailStartV2Activity) MapTestSession.follow(home);
        SignedInApp.tap(page.findViewById(R.id.Imgv_Map_Sports_Selection_BeginExercise_TypeSelect));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        Activity types = Robolectric.buildActivity(MapSportsTypeSelectionActivity.class, pick).setup().get();
        View list = types.findViewById(R.id.Recycler_View_Map_Sports_Type);
        SignedInApp.tap(MapTestSession.find(list, types.getString(ClingCommonUtil.getSportTypeNameRes(10)), true));
        assertTrue(types.isFinishing());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);   // back on the trail page
        SignedInApp.tap(page.findViewById(R.id.Txtv_Map_Sports_Selection_BeginExercise_BeginExercise));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);   // the countdown, then tracking starts

        for (int i = 0; i < 4; i++) {
            if (i == 3) SignedInApp.tap(page.findViewById(R.id.Rlay_mytrailstartv2_bottom_pause));   // the last step paused
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2000 + i * 0.0002);     // about 22 m north per fix
            fix.setLongitude(121.4000);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(session.locationManager).simulateLocation(fix);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(1100);    // fixes are stored by their time in whole seconds
        }
        SignedInApp.tap(page.findViewById(R.id.Rlay_mytrailstartv2_bottom_pause));   // continue

        SignedInApp.tap(page.findViewById(R.id.Rlay_mytrailstartv2_bottom_stop));
        PopupWindow popup = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        SignedInApp.tap(popup.getContentView().findViewById(R.id.Rlay_popwindow_share_save));

        List<Map<String, Object>> trails = waitFor(() -> {
            List<Map<String, Object>> t = session.server.store.list("map.trails");
            return t.isEmpty() ? null : t;
        });
        List<Map<String, Object>> tracks = session.server.store.list("map.gps");
        assertEquals(1, tracks.size());
        assertEquals(4, ((List<?>) tracks.get(0).get("gps")).size());
        assertEquals(String.valueOf(tracks.get(0).get("id")), String.valueOf(trails.get(0).get("gpsid")));
        double total = Double.parseDouble(String.valueOf(trails.get(0).get("totaldistance")));
        assertTrue(total > 60);
        assertTrue(Double.parseDouble(String.valueOf(trails.get(0).get("rundistance"))) < total - 15);
        assertEquals("10", String.valueOf(trails.get(0).get("trailtype")));
        ActivityRecord kept = TrailRecordDao.loadRecord(Long.parseLong(String.valueOf(trails.get(0).get("starttime"))), 0);
        assertEquals(10, kept.trailType);
        assertTrue(kept.calories > 0);
    }

    /** Stop, then cancel in the share popup: the run goes on and its time keeps counting. */
    @Test
    public void cancelledStopKeepsTheClockRunning() throws Exception {
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_TrailNew));
        MyTrailStartV2Activity page = (MyTrailStartV2Activity) MapTestSession.follow(home);
        SignedInApp.tap(page.findViewById(R.id.Txtv_Map_Sports_Selection_BeginExercise_BeginExercise));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);   // the countdown, then tracking starts

        SignedInApp.tap(page.findViewById(R.id.Rlay_mytrailstartv2_bottom_stop));
        PopupWindow popup = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        SignedInApp.tap(popup.getContentView().findViewById(R.id.txtv_popwindow_share_cancel));
        TextView clock = page.findViewById(R.id.Chronometer_mytrailstartv2_bottom_DataTimeNum);
        String before = clock.getText().toString();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(before, clock.getText().toString());
    }

    /** The page recreated during a run, as a turn of the phone does: it keeps showing the run, not its start button. */
    @Test
    public void recreatedPageKeepsTheRun() throws Exception {
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_TrailNew));
        ActivityController<MyTrailStartV2Activity> run = Robolectric.buildActivity(MyTrailStartV2Activity.class,
                waitFor(() -> shadowOf(home).getNextStartedActivity())).setup();
        SignedInApp.tap(run.get().findViewById(R.id.Txtv_Map_Sports_Selection_BeginExercise_BeginExercise));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);   // the countdown, then tracking starts

        run.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(run.get().findViewById(R.id.Rlay_mytrailstartv2_bottom).isShown());
        assertFalse(run.get().findViewById(R.id.Txtv_Map_Sports_Selection_BeginExercise_BeginExercise).isShown());
    }
}
