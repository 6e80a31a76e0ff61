package com.tortavia.cling.homepage.smartweight;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;

import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.ClingApiRequests;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The weight screen asks the member's details, then pages in the weighings and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class WeightRecManualNewActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
        // the requester that the first bound screen of the app hands to ImageCacheManager
        ImageCacheManager.getInstance().imageSource = new ClingApiRequests(AppState.getInstance().networkService);
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void weighingsArePagedIn() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> weighing = new HashMap<>();
        weighing.put("userid", session.userId);
        weighing.put("time", now - 3600);
        weighing.put("weight", 68.2);
        session.server.store.list("data.weights").add(weighing);

        Robolectric.buildActivity(WeightRecManualNewActivity.class).setup();
        ArrayList<WeightRecord> kept = waitFor(() -> {
            ArrayList<WeightRecord> r = HealthRecordDao.getInstance().getRecordsInRange(now - 7200, now);
            return r != null && r.size() == 1 ? r : null;
        });
        assertEquals(68.2, kept.get(0).getWeight(), 0.01);
    }
}
