/*
 * Checks the medicine reminder main screen against reminders and pills stored on the server. The
 * first test seeds pill 41 and reminder 42 at 8:30 for that pill. It then checks the bytes sent to
 * the band, the local reminder table and the local pill table. The second test deletes a reminder
 * in edit mode and checks that it is gone from the server, from the local table and from the
 * on-screen list. Both tests set the current user before the databases open, as the other medicine
 * tests do.
 */
package com.tortavia.cling.homepage.medicine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The medicine main screen brings the user's pills and pill reminders from the server into the local tables and the band. */
@RunWith(RobolectricTestRunner.class)
public class MedecineRemindMainActivityTest {
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp();
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) app.user);
        ClingCommonUtil.initDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pillsAndRemindersComeFromTheServer() throws Exception {
        Map<String, Object> pill = new HashMap<>();
        pill.put("user", app.user);
        pill.put("id", 41L);
        pill.put("name", "aspirin");
        pill.put("times", 1.0);
        pill.put("totalnumber", 30.0);
        app.server.store.list("pill.pills").add(pill);
        // Reminder 42 at 8:30 for pill ids "41", starting now in seconds.
        app.keepReminder(42L, 8L, 30L, "41", System.currentTimeMillis() / 1000);

        Robolectric.buildActivity(MedecineRemindMainActivity.class).setup();
        // The band gets its data some time after the screen opens, so the test waits for the
        // pill-reminder entry first.
        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_PILL_REMINDERS));
        // The first two bytes repeat the 8 and 30 given to keepReminder.
        assertArrayEquals(new byte[]{8, 30, 127}, app.band.kept.get(ClingCommunicatorService.OP_PILL_REMINDERS));
        ArrayList<PillReminderModel> reminders = MedecineRemindDb.getInstance().getAll();
        assertEquals(1, reminders.size());
        assertEquals(42, reminders.get(0).getReminderId());
        assertEquals("41", reminders.get(0).getPillIds());
        // Pills arrive separately from reminders, so the local pill row gets its own wait.
        SignedInApp.await(() -> MedecineInfoDb.getInstance().getByPillAndUser(41, (int) app.user) != null);
        PillInfoModel kept = MedecineInfoDb.getInstance().getByPillAndUser(41, (int) app.user);
        assertEquals("aspirin", kept.getName());
    }

    /** Edit, a reminder's delete mark and OK: the server drops it, and it leaves the local table and the list. */
    @Test
    public void deletedReminderLeavesTheList() throws Exception {
        // A reminder with no pill ids is enough for a row to show.
        app.keepReminder(42L, 8L, 30L, "", System.currentTimeMillis() / 1000);

        MedecineRemindMainActivity screen = Robolectric.buildActivity(MedecineRemindMainActivity.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.Llay_MedecineRemindMain_TodayRemindList);
        // Both the single row and the local table must be present before edit mode, so that the
        // delete affects a loaded reminder.
        SignedInApp.await(() -> rows.getChildCount() == 1 && MedecineRemindDb.getInstance().getAll() != null);
        SignedInApp.clickNavRight(screen.findViewById(R.id.Nbar_MedecineRemindMain_Navigation));   // Edit
        // The delete mark on the only row opens a confirmation dialog, and its positive button
        // confirms.
        SignedInApp.tap(rows.getChildAt(0).findViewById(R.id.Imgv_MedecineRemindView_EditStateFlag));
        SignedInApp.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        SignedInApp.await(() -> app.server.store.list("pill.reminders").isEmpty()
                && screen.findViewById(R.id.Txtv_MedecineRemindMain_TodayNoRemind).getVisibility() == View.VISIBLE);
        // When the table is empty, getAll gives null rather than an empty list.
        assertNull(MedecineRemindDb.getInstance().getAll());
    }
}
