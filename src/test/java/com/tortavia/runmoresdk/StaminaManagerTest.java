/*
 * Checks stamina headers fetched from the test server: a workout record for sport "run" is stored,
 * the stamina layer is started and asked for "cycle", and the test waits until the run header's
 * checksum and maximum heart rate reach PrefsStore, then checks that the listener heard nothing.
 */
package com.tortavia.runmoresdk;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortavia.cling.map.MapTestSession;
import com.tortavia.runmoresdk.callback.ResultListener;
import com.tortavia.runmoresdk.util.DeviceSession;
import com.tortavia.runmoresdk.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's stamina headers come from the server and are kept per sport; only a header of the fetched
 * sport would start the GoMore engine (whose native library and licence can't be had here).
 */
@RunWith(RobolectricTestRunner.class)
public class StaminaManagerTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        // A fresh session per test, closed in tearDown, so server records and sign-in don't leak
        // between tests.
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void headersAreKeptAndOnlyTheFetchedSportStartsTheEngine() throws Exception {
        Map<String, Object> workout = new HashMap<>();
        workout.put("user_id", session.userId);
        workout.put("type_id", "run");
        workout.put("checksum", "c0ffee");
        workout.put("heartrate_max", 186);
        // The record's sport is "run", while the fetch below asks for "cycle".
        session.server.store.list("stamina.workouts").add(workout);
        DeviceSession.getInstance().index = (int) session.userId;

        final ArrayList<Object> results = new ArrayList<>();
        StaminaManager.initStamina(RuntimeEnvironment.getApplication(), (int) session.userId, "band", "cling", 30, 0, 70, 175);
        StaminaManager.fetchUserType("cycle", false, new ResultListener() {
            @Override
            public void onResult(ArrayList<Object> list, int sourceFrom) {
                results.add("started");
            }

            @Override
            public void onStatus(int status) {
                results.add(status);
            }
        });
        // The condition gives null until the checksum for "run" is stored, so waitFor keeps
        // waiting until then.
        waitFor(() -> "c0ffee".equals(PrefsStore.getInstance().getLastChecksum("run")) ? true : null);
        assertEquals(186, PrefsStore.getInstance().getLastHrMax("run"));
        // No onResult and no onStatus: the kept header belongs to run, not to the fetched cycle.
        assertTrue(results.isEmpty());
    }
}
