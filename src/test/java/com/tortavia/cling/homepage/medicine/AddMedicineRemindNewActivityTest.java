package com.tortavia.cling.homepage.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** From the medicine screen's add tap: a new pill is written, then a reminder of it is saved on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class AddMedicineRemindNewActivityTest {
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
    public void newPillReminderIsSaved() throws Exception {
        Activity main = Robolectric.buildActivity(MedecineRemindMainActivity.class).setup().get();
        main.findViewById(R.id.tv_med_main_add_remind).performClick();
        Activity add = app.follow(main);
        add.findViewById(R.id.add_medicine_btn).performClick();
        Activity edit = app.follow(add);
        ((EditText) edit.findViewById(R.id.edit_med_name)).setText("aspirin");
        ((EditText) edit.findViewById(R.id.edit_med_dose)).setText("40"); // more than the pills left: refused
        ((EditText) edit.findViewById(R.id.edit_med_remain_total)).setText("30");
        edit.findViewById(R.id.edit_medicine_btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("the dose must be less than the pills left"));
        ((EditText) edit.findViewById(R.id.edit_med_dose)).setText("1");
        edit.findViewById(R.id.edit_medicine_btn_save).performClick();
        SignedInApp.await(edit::isFinishing);
        List<Map<String, Object>> pills = app.server.store.list("pill.pills");
        assertEquals("aspirin", pills.get(0).get("name"));
        int pillId = ((Number) pills.get(0).get("id")).intValue();
        assertEquals("aspirin", MedecineInfoDb.getInstance().getByPillAndUser(pillId, (int) app.user).getName());

        shadowOf(add).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ((ViewGroup) add.findViewById(R.id.add_medicine_reminder_select_weekday)).getChildAt(1).performClick();
        add.findViewById(R.id.add_medicine_remind_save).performClick();
        SignedInApp.await(add::isFinishing);
        assertEquals(String.valueOf(pillId), app.server.store.list("pill.reminders").get(0).get("pillids"));
        PillReminderModel kept = MedecineRemindDb.getInstance().getAll().get(0);
        assertEquals(String.valueOf(pillId), kept.getPillIds());
        assertEquals(2, kept.getWeekday());
    }
}
