/*
 * Puts one trail for the signed-in user into the test server's "map.trails" list, opens the V3
 * records page, then waits twice: until the trail can be loaded from TrailRecordDao by its start
 * time and GPS id, and until the page's list holds at least two rows.
 */
package com.tortavia.cling.map;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.tortavia.cling.R;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The trail records page lists the trails the server keeps for the user and stores them locally. */
@RunWith(RobolectricTestRunner.class)
public class MyTrailRecordListV3ActivityTest {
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
    public void serverTrailsAreListed() throws Exception {
        // Start is two hours ago in whole seconds, so the trail's end (start + 1800) is already an
        // hour and a half in the past.
        long start = System.currentTimeMillis() / 1000 - 7200;
        Map<String, Object> trail = new HashMap<>();
        trail.put("userid", session.userId);
        trail.put("starttime", start);
        trail.put("endtime", start + 1800);
        trail.put("totaldistance", 5000);
        trail.put("rundistance", 5000);
        trail.put("runtime", 1800);
        trail.put("trailtype", 3);
        trail.put("gpsid", 7);
        // The trail is in the server's list before the page is built, so the page's first load can
        // find it.
        session.server.store.list("map.trails").add(trail);

        MyTrailRecordListV3Activity page = Robolectric.buildActivity(MyTrailRecordListV3Activity.class).setup().get();
        // waitFor keeps polling while the lambda gives null; the record is looked up by the same
        // start time and gpsid 7 put on the server row.
        ActivityRecord record = waitFor(() -> TrailRecordDao.loadRecord(start, 7));
        // The local distance must equal the server's totaldistance of 5000.
        assertEquals(5000f, record.distance, 0.1f);
        RecyclerView list = page.findViewById(R.id.recyclerview_mytrailrecordlistv3_content);
        waitFor(() -> list.getAdapter().getItemCount() >= 2 ? true : null);   // a day header and the trail
    }
}
