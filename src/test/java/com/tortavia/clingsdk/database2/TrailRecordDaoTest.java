package com.tortavia.clingsdk.database2;

import static org.junit.Assert.assertEquals;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrailRecordDaoTest {

    /** The signed-in user is process state: later tests must not inherit this one's. */
    @After
    public void tearDown() {
        AppState.getInstance().setCachedUserInfo(null);
    }

    private static void save(long start, int trailType, int runDistance) {
        ActivityRecord record = new ActivityRecord();
        record.gpsId = trailType;
        record.startTime = start;
        record.endTime = start + 1800;
        record.trailType = trailType;
        record.runDistance = runDistance;
        record.calories = 100;
        TrailRecordDao.saveRecord(record, true);
    }

    /** A day's pace is the time of its runs over their distance: a gym workout's half hour adds neither. */
    @Test
    public void averagePaceLeavesOutWorkoutsWithoutDistance() {
        ClingSdk.init(RuntimeEnvironment.getApplication(), null, null);
        AppState.getInstance().resetInstance();
        AppState.getInstance().getCachedUserInfo().userId = 11;
        ClingDatabase.getInstance().resetInstance();
        TrailRecordDao.setupTable();
        save(1500000000L, 3, 5000);      // a 5 km run in 30 minutes
        save(1500003600L, 4003, 0);      // a gym workout of 30 minutes

        TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(1500000000L, 1500010000L);
        assertEquals(2, stats.count);
        assertEquals(360, stats.averagePace);   // 6:00 per km
    }
}
