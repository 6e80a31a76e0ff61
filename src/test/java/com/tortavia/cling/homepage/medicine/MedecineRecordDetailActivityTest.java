/*
 * Follows one dose from creation to confirmation in the app's UI, then checks every place the
 * result shows up. A pill is added with dose 2 and 30 pills left, with a reminder at 00:00 on
 * today's weekday. The test then opens the history, taps today's dose and marks it taken. It
 * checks the confirmation sent to the server, the local history entry after the history screen
 * resumes, the server's remainder, and the number shown when the medicine page opens again.
 * Because the reminder is at midnight, the confirmation time equals the start of today.
 */
package com.tortavia.cling.homepage.medicine;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static com.tortavia.cling.menu.SignedInApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database2.MedecineHistoryDb;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.model.PillHistoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Home -> medicine -> a pill added without a photo and its reminder -> history -> today's dose: confirmed, the history shows it taken and the pills left go down by the dose. */
@RunWith(RobolectricTestRunner.class)
public class MedecineRecordDetailActivityTest {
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
    public void dueDoseIsConfirmed() throws Exception {
        Activity home = session.home();
        tap(home.findViewById(R.id.Layout_Main2_MedecineNew));
        Activity medicine = MapTestSession.follow(home);
        // a pill added from this screen without a photo, and its reminder at 00:00 today
        tap(medicine.findViewById(R.id.tv_med_main_add_remind));
        Activity add = MapTestSession.follow(medicine);
        tap(add.findViewById(R.id.add_medicine_btn));
        Activity edit = MapTestSession.follow(add);
        ((EditText) edit.findViewById(R.id.edit_med_name)).setText("aspirin");
        ((EditText) edit.findViewById(R.id.edit_med_dose)).setText("2");
        ((EditText) edit.findViewById(R.id.edit_med_remain_total)).setText("30");
        tap(edit.findViewById(R.id.edit_medicine_btn_save));
        // The save ends the edit screen, and its result is read only after that.
        waitFor(() -> edit.isFinishing() ? true : null);
        // Robolectric does not hand a finished activity's result back to its caller, so the edit
        // screen's result is given to the add screen here, as onActivityResult would get it.
        shadowOf(add).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        TimePicker time = add.findViewById(R.id.add_medicine_remind_time_picker);
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting one gives a child index
        // from 0 to 6 (a Wednesday, 4, taps child 3). This assumes the weekday row starts with
        // Sunday.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        tap(((ViewGroup) add.findViewById(R.id.add_medicine_reminder_select_weekday)).getChildAt(weekday));
        tap(add.findViewById(R.id.add_medicine_remind_save));
        waitFor(() -> add.isFinishing() ? true : null);
        List<Map<String, Object>> pills = session.server.store.list("pill.pills");
        // This is the day start in seconds, which the confirmation time is expected to equal.
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        // The only reminder just saved; its id is what the confirmation must carry.
        long reminderId = ((Number) session.server.store.list("pill.reminders").get(0).get("id")).longValue();

        tap(medicine.findViewById(R.id.tv_med_main_med_history));
        // The history screen is built from the intent the medicine screen started. A controller is
        // kept so that its lifecycle can be driven later.
        ActivityController<MedecineHistoryActivity> history = Robolectric.buildActivity(MedecineHistoryActivity.class,
                shadowOf(medicine).getNextStartedActivity()).setup();
        View dose = waitFor(() -> withText(history.get().getWindow().getDecorView(), "aspirin"));
        while (!dose.hasOnClickListeners()) dose = (View) dose.getParent();
        tap(dose);

        Activity detail = MapTestSession.follow(history.get());
        assertTrue(withText(detail.getWindow().getDecorView(), "aspirin") != null);
        tap(detail.findViewById(R.id.Txtv_MedecineRecordDetail_Mark));
        List<Map<String, Object>> confirms = session.server.store.list("pill.confirms");
        // The mark is sent to the server some time after the tap, so the test waits for the first
        // confirmation.
        waitFor(() -> confirms.isEmpty() ? null : true);
        assertEquals(reminderId, ((Number) confirms.get(0).get("id")).longValue());
        assertEquals(today, ((Number) confirms.get(0).get("time")).longValue());

        detail.finish();
        // Going through a full stop and resume makes the history screen run its resume path again
        // before the local entry is checked.
        history.pause().stop().restart().start().resume();
        PillHistoryModel taken = waitFor(() -> MedecineHistoryDb.getInstance().getByKey(today, (int) reminderId, (int) session.userId));
        assertTrue(taken.isFinished());
        // 30 pills minus one dose of 2 leaves 28.
        assertEquals(28, ((Number) pills.get(0).get("remainder")).intValue());
        SignedInApp.resume(home); // back home
        tap(home.findViewById(R.id.Layout_Main2_MedecineNew));
        Activity again = MapTestSession.follow(home);   // the medicine page brings the pills left to the phone and shows them
        int pillId = ((Number) pills.get(0).get("id")).intValue();
        // The local count changes only after the medicine page fetches the pills again, so the
        // test waits for 28 there first.
        waitFor(() -> MedecineInfoDb.getInstance().getByPillAndUser(pillId, (int) session.userId).getRemainNumber() == 28 ? true : null);
        waitFor(() -> withText(again.getWindow().getDecorView(), "28"));
        assertTrue(withText(again.getWindow().getDecorView(), again.getString(R.string.Text_MedecineRemindItem_RemainTitle)).isShown()); // the number says what it is
    }

    /**
     * A depth-first search that returns the first view whose whole text equals the given text, or
     * null if there is none. The result of waitFor stays null until the text appears.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
