package com.tortavia.cling.homepage.medicine;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database2.MedecineHistoryDb;
import com.tortavia.clingsdk.model.PillHistoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Home -> medicine -> a pill added without a photo -> history -> today's dose: confirmed, and the history shows it taken. */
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
        home.findViewById(R.id.Layout_Main2_MedecineNew).performClick();
        Activity medicine = MapTestSession.follow(home);
        // a pill added from this screen without a photo, and its daily reminder at 00:00 since yesterday
        medicine.findViewById(R.id.tv_med_main_add_remind).performClick();
        Activity add = MapTestSession.follow(medicine);
        add.findViewById(R.id.add_medicine_btn).performClick();
        Activity edit = MapTestSession.follow(add);
        ((EditText) edit.findViewById(R.id.edit_med_name)).setText("aspirin");
        ((EditText) edit.findViewById(R.id.edit_med_dose)).setText("1");
        ((EditText) edit.findViewById(R.id.edit_med_remain_total)).setText("30");
        edit.findViewById(R.id.edit_medicine_btn_save).performClick();
        waitFor(() -> edit.isFinishing() ? true : null);
        add.finish();
        List<Map<String, Object>> pills = session.server.store.list("pill.pills");
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        Map<String, Object> reminder = new HashMap<>();
        reminder.put("user", session.userId);
        reminder.put("id", 7L);
        reminder.put("localid", 1L);
        reminder.put("hour", 0L);
        reminder.put("minute", 0L);
        reminder.put("weekday", 127L);
        reminder.put("pillids", String.valueOf(pills.get(0).get("id")));
        reminder.put("created", today - 86400);
        session.server.store.list("pill.reminders").add(reminder);

        medicine.findViewById(R.id.tv_med_main_med_history).performClick();
        ActivityController<MedecineHistoryActivity> history = Robolectric.buildActivity(MedecineHistoryActivity.class,
                shadowOf(medicine).getNextStartedActivity()).setup();
        View dose = waitFor(() -> withText(history.get().getWindow().getDecorView(), "aspirin"));
        while (!dose.hasOnClickListeners()) dose = (View) dose.getParent();
        dose.performClick();

        Activity detail = MapTestSession.follow(history.get());
        assertTrue(withText(detail.getWindow().getDecorView(), "aspirin") != null);
        detail.findViewById(R.id.Txtv_MedecineRecordDetail_Mark).performClick();
        List<Map<String, Object>> confirms = session.server.store.list("pill.confirms");
        waitFor(() -> confirms.isEmpty() ? null : true);
        assertEquals(7L, ((Number) confirms.get(0).get("id")).longValue());
        assertEquals(today, ((Number) confirms.get(0).get("time")).longValue());

        detail.finish();
        history.pause().stop().restart().start().resume();
        PillHistoryModel taken = waitFor(() -> MedecineHistoryDb.getInstance().getByKey(today, 7, (int) session.userId));
        assertTrue(taken.isFinished());
    }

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
