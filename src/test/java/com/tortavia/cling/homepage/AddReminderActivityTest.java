package com.tortavia.cling.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.tortavia.cling.R;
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

import java.util.ArrayList;

/** A reminder added on the add screen is kept in the local reminder table and goes to the band. */
@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {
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
    public void addedReminderIsStoredAndSent() throws Exception {
        AddReminderActivity screen = Robolectric.buildActivity(AddReminderActivity.class).setup().get();
        TimePicker time = screen.findViewById(R.id.TimePicker_AddReminder_Alarm);
        time.setCurrentHour(7);
        time.setCurrentMinute(45);
        ((EditText) screen.findViewById(R.id.EditText_AddReminder_AlarmName)).setText("walk");
        ((Button) screen.findViewById(R.id.btn_reminder_new_alarm_finish)).performClick();

        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> kept = ClingDatabase.getInstance().getAllReminders(false);
        assertEquals(1, kept.size());
        assertEquals(7, kept.get(0).hour);
        assertEquals(45, kept.get(0).minute);
        assertEquals("walk", kept.get(0).name);
        assertTrue(screen.isFinishing());
        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_REMINDERS));
        byte[] sent = app.band.kept.get(ClingCommunicatorService.OP_REMINDERS);
        assertArrayEquals(new byte[]{7, 45}, new byte[]{sent[0], sent[1]});
    }
}
