/*
 * Signs in a test user, stores the user's id in shared preferences and opens the local database,
 * then drives the reminder list. Each add() opens the add screen from the navigation bar, sets the
 * time and name, saves, and brings the list back to the front. The test checks the reminder table,
 * the list's adapter and the bytes the band keeps under the reminders op. Each reminder takes four
 * bytes, with its hour first and its minute second, so five reminders fill 20 bytes.
 */
package com.tortavia.cling.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static com.tortavia.cling.menu.SignedInApp.tap;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.tortavia.cling.MainActivityTest;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Reminders added from the reminders screen, and the on-the-hour ones, are kept in the local reminder table, listed and sent to the band. */
@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp();
        // The cast narrows app.user to an int, and the id is stored before initDatabase is called,
        // the same order every setUp in these tests follows.
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) app.user);
        ClingCommonUtil.initDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Reminders -> Add, twice, the name typed in its field: both are kept, listed and sent to the band; then on the hour, sent with them. */
    @Test
    public void addedRemindersAreListedAndSent() throws Exception {
        // setup() takes the list through create, start and resume, so it is in front when the add
        // icon is tapped.
        ActivityController<ReminderMainV2Activity> list = Robolectric.buildActivity(ReminderMainV2Activity.class).setup();
        add(list, 7, 45, "walk");
        add(list, 21, 30, "read");

        // Read back from the reminder table, where "walk" comes first: it was added first and is
        // set to the earlier time.
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> kept = ClingDatabase.getInstance().getAllReminders(false);
        assertEquals(2, kept.size());
        assertEquals("walk", kept.get(0).name);
        ListView rows = list.get().findViewById(R.id.listview_reminderv2_smartAlarm_list);
        assertEquals(2, rows.getAdapter().getCount());
        // The bytes reach the band asynchronously, so the test waits until 8 bytes are kept, four
        // for each of the two reminders.
        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_REMINDERS)
                && app.band.kept.get(ClingCommunicatorService.OP_REMINDERS).length == 8);
        byte[] sent = app.band.kept.get(ClingCommunicatorService.OP_REMINDERS);
        // Offsets 0 and 1 hold 7:45 and offsets 4 and 5 hold 21:30, one four-byte record per
        // reminder.
        assertArrayEquals(new byte[]{7, 45, 21, 30}, new byte[]{sent[0], sent[1], sent[4], sent[5]});

        // on the hour, 10:00 to 12:00: switched on, set and sent with them
        tap(list.get().findViewById(R.id.switchbtn_reminderv2_oclock_reminder));
        tap(list.get().findViewById(R.id.Rlay_reminderv2_oclockAlarm_data));
        // follow returns the activity the list just started, here the on-the-hour editor.
        Activity oclock = app.follow(list.get());
        assertTrue(MainActivityTest.showsText(oclock.findViewById(R.id.NavigationBar_reminder_editOclock_navigationbarview), "Save"));
        // The list is paused and stopped while the editor is in front and restarted after it
        // closes, the way a real step back would do it.
        list.pause().stop();
        ((NumberPicker) oclock.findViewById(R.id.numPicker_reminder_EditOclock_begin)).setValue(10);
        ((NumberPicker) oclock.findViewById(R.id.numPicker_reminder_EditOclock_end)).setValue(12);
        tap(oclock.findViewById(R.id.btn_reminder_EditOclock_finish));
        app.close(oclock);
        list.restart().start().resume();
        // 10, 11 and 12 o'clock add three reminders to the two, five in all: 5 × 4 = 20 bytes.
        SignedInApp.await(() -> app.band.kept.get(ClingCommunicatorService.OP_REMINDERS).length == 20);
        sent = app.band.kept.get(ClingCommunicatorService.OP_REMINDERS);
        // The hour bytes at offsets 0, 4, 8, 12 and 16 read 7, 10, 11, 12 and 21, so the records
        // are sent in time order.
        assertArrayEquals(new byte[]{7, 10, 11, 12, 21}, new byte[]{sent[0], sent[4], sent[8], sent[12], sent[16]});
    }

    /**
     * Drives one add: opens the add screen, fills in the time and the name, saves, and resumes the
     * list. The list must be in front on entry.
     */
    private void add(ActivityController<ReminderMainV2Activity> list, int hour, int minute, String name) throws Exception {
        NavigationBarView bar = list.get().findViewById(R.id.NavigationBar_reminderv2_navigationbarview);
        // The icon is found by position, as the second child of the navigation bar's second-last
        // child group, so a change to the bar's layout moves it.
        tap(((ViewGroup) bar.getChildAt(bar.getChildCount() - 2)).getChildAt(1));   // the add icon
        Activity screen = app.follow(list.get());
        list.pause().stop();
        TimePicker time = screen.findViewById(R.id.TimePicker_AddReminder_Alarm);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        EditText field = screen.findViewById(R.id.EditText_AddReminder_AlarmName);
        // The empty name field must show the hint from the string resource.
        assertEquals(screen.getString(R.string.Text_AddReminder_NameHint), field.getHint().toString());
        field.setText(name);
        tap(screen.findViewById(R.id.btn_reminder_new_alarm_finish));
        // Save finishes the add screen at once, before close() takes it down.
        assertTrue(screen.isFinishing());
        app.close(screen);
        list.restart().start().resume();
    }
}
