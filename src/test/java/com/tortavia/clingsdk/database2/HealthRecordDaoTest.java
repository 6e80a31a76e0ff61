/*
 * Checks that HealthRecordDao stores weighings under the signed-in user id. They are read back
 * newest first and by time range, and a different cached user id sees none of them.
 */
package com.tortavia.clingsdk.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordDaoTest {

    /** The signed-in user is process state: later tests must not inherit this one's. */
    @After
    public void tearDown() {
        AppState.getInstance().setCachedUserInfo(null);
    }

    /**
     * Builds a WeightRecord from a map keyed like a server answer, with body fat type fixed at 2
     * so the test can check that it survives storage.
     */
    private static WeightRecord weighing(long time, double weight) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        map.put("weight", weight);
        map.put("bodyfat_type", 2);
        return new WeightRecord(map, 1);
    }

    /** Weighings are kept per user: newest first for their owner, none for another user. */
    @Test
    public void keepsEachUsersWeighingsNewestFirst() {
        ClingSdk.init(RuntimeEnvironment.getApplication(), null, null);
        AppState.getInstance().resetInstance();
        AppState.getInstance().getCachedUserInfo().userId = 11;
        // The database is reset after user 11 is set, so it opens that user's tables.
        ClingDatabase.getInstance().resetInstance();
        HealthRecordDao dao = HealthRecordDao.getInstance();
        dao.saveWeightRecord(weighing(1500000000L, 70.5));
        dao.saveWeightRecord(weighing(1500090000L, 70.1));

        // getRecords(1) returns one record, and it is the later weighing, 70.1, not the first
        // saved.
        assertEquals(70.1, dao.getRecords(1).get(0).getWeight(), 0.001);
        assertEquals(2, dao.getRecords(1).get(0).getBodyFatType());
        // The range 1499999999 to 1500000000 holds only the first weighing, at its upper bound, so
        // that end is inclusive.
        assertEquals(1, dao.getRecordsInRange(1499999999L, 1500000000L).size());

        // Only the cached id changes and the rows stay stored, yet user 12 gets none of them.
        AppState.getInstance().getCachedUserInfo().userId = 12;
        assertTrue(dao.getRecords(5).isEmpty());
    }
}
