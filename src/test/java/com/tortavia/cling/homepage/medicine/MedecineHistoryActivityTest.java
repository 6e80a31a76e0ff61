/*
 * Checks how the dose history is built from the user's reminders. The test seeds a reminder that
 * started two days before today's midnight and a confirmation for today's dose only. It then opens
 * MedecineHistoryActivity and waits until the local history holds three entries, one for each day.
 * Finally it checks that today's dose counts as taken and yesterday's as missed.
 */
package com.tortavia.cling.homepage.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.database2.MedecineHistoryDb;
import com.tortavia.clingsdk.model.PillHistoryModel;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The dose history pages in each day's doses of the user's reminders, confirmed or missed. */
@RunWith(RobolectricTestRunner.class)
public class MedecineHistoryActivityTest {
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp();
        // The same user id, cast to int, is used later to key every history lookup, so it is
        // stored before the databases open.
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) app.user);
        ClingCommonUtil.initDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void dosesOfPastDaysAreKept() throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Today's start in epoch seconds: local midnight in milliseconds divided by 1000.
        long today = midnight.getTimeInMillis() / 1000;
        // Reminder 7 at 00:00 with no pills, starting at today minus 172800 seconds (two days
        // before midnight).
        app.keepReminder(7L, 0L, 0L, "", today - 2 * 86400);
        Map<String, Object> confirm = new HashMap<>();
        confirm.put("user", app.user);
        confirm.put("id", 7L);
        // The confirmation is keyed by reminder id 7 and today's midnight, the same pair that
        // getByKey reads below.
        confirm.put("time", today);
        app.server.store.list("pill.confirms").add(confirm);

        Robolectric.buildActivity(MedecineHistoryActivity.class).setup();
        SignedInApp.await(() -> {
            ArrayList<PillHistoryModel> r = MedecineHistoryDb.getInstance().getByUser((int) app.user);
            // Three entries, one per day from the start date: today-172800, today-86400 and today,
            // each with one 00:00 dose.
            return r != null && r.size() == 3;
        });
        // Today's dose has a matching confirmation, so it is finished.
        assertTrue(MedecineHistoryDb.getInstance().getByKey(today, 7, (int) app.user).isFinished());
        // Yesterday's dose has no confirmation, so it counts as missed.
        assertFalse(MedecineHistoryDb.getInstance().getByKey(today - 86400, 7, (int) app.user).isFinished());
    }
}
