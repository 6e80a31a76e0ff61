package com.tortavia.cling.homepage.medicine;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static com.tortavia.cling.menu.SignedInApp.tap;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Home -> medicine -> doctors: a new doctor is added, and one is edited from a tap on its row and deleted by a left swipe; a pharmacy gets a pharmacist, whose row a finger swipes to Delete. */
@RunWith(RobolectricTestRunner.class)
public class MedecineHealthCareActivityTest {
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
    public void doctorIsEditedByTapAndDeletedBySwipe() throws Exception {
        // a doctor added earlier
        Map<String, Object> doctor = new HashMap<>();
        doctor.put("user", session.userId);
        doctor.put("id", 2L);
        doctor.put("name", "Ann Lee");
        List<Map<String, Object>> kept = session.server.store.list("pill.doctors");
        kept.add(doctor);

        Activity home = session.home();
        tap(home.findViewById(R.id.Layout_Main2_MedecineNew));
        Activity medicine = MapTestSession.follow(home);
        waitFor(() -> MedicineDoctorDb.getInstance().getAll());
        tap(medicine.findViewById(R.id.tv_med_main_doctor));
        Activity doctors = MapTestSession.follow(medicine);
        while (shadowOf(doctors).getNextStartedActivity() != null) { }   // home asked the new user's profile meanwhile
        tap(doctors.findViewById(R.id.Txtv_MEdHealthCare_Add));
        Activity add = MapTestSession.follow(doctors);
        ((EditText) add.findViewById(R.id.Edit_MedHealthCareAdd_Name)).setText("Bo Park");
        tap(add.findViewById(R.id.Txtv_MedHealthCareAdd_Save));
        waitFor(() -> kept.size() == 2 ? true : null);
        RecyclerView rows = doctors.findViewById(R.id.Rclv_MedHealthCare_List);
        MapTestSession.layOut(rows, 1920);
        int y = rows.getChildAt(0).getHeight() / 2;

        touch(rows, y, 500, 500);
        Activity edit = MapTestSession.follow(doctors);
        ((EditText) edit.findViewById(R.id.Edit_MedHealthCareAdd_Name)).setText("Ann Lee-Wu");
        tap(edit.findViewById(R.id.Txtv_MedHealthCareAdd_Save));
        waitFor(() -> "Ann Lee-Wu".equals(doctor.get("name")) ? true : null);

        touch(rows, y, 900, 500, 100);
        touch(rows, y, 1070, 1070);
        tap(MapTestSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK", true));
        waitFor(() -> kept.size() == 1 && "Bo Park".equals(kept.get(0).get("name")) ? true : null);
    }

    /** Home -> medicine -> pharmacies -> add: a pharmacist is named in its pop-up, its row's Delete asks, and it is saved by its word, with the pharmacy. */
    @Test
    public void pharmacyIsAddedWithAPharmacist() throws Exception {
        Activity home = session.home();
        tap(home.findViewById(R.id.Layout_Main2_MedecineNew));
        Activity medicine = MapTestSession.follow(home);
        tap(medicine.findViewById(R.id.tv_med_main_pharmacy));
        Activity pharmacies = MapTestSession.follow(medicine);
        while (shadowOf(pharmacies).getNextStartedActivity() != null) { }   // home asked the new user's profile meanwhile
        tap(pharmacies.findViewById(R.id.Txtv_MEdHealthCare_Add));
        Activity add = MapTestSession.follow(pharmacies);
        ((EditText) add.findViewById(R.id.Edit_MedHealthCareAdd_Name)).setText("Main St Pharmacy");
        tap(add.findViewById(R.id.Txtv_MedHealthCareAdd_AddPharmacist));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.Edit_MedHealthCareAdd_AddPharmacistName)).setText("Kim Ito");
        tap(MapTestSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save", true));
        // its row swiped left and its Delete touched by a finger's middle, 24dp into the row: the delete pop-up asks, Cancel keeps it
        View rows = add.findViewById(R.id.Rclv_MedHealthCareAdd_PharmacistList);
        int y = (int) (24 * rows.getResources().getDisplayMetrics().density), x = rows.getWidth() - y;
        touch(rows, y, x, x - 100, x - 200);
        touch(rows, y, x, x);
        View asked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(MapTestSession.find(asked, add.getString(R.string.Text_MedHealthCare_DelPharmacistHint), false));
        tap(MapTestSession.find(asked, add.getString(R.string.String_Cancel), true));
        tap(add.findViewById(R.id.Txtv_MedHealthCareAdd_Save));
        List<Map<String, Object>> kept = session.server.store.list("pill.pharmacies");
        waitFor(() -> kept.size() == 1 && String.valueOf(kept.get(0).get("pharinacis")).contains("name=Kim Ito") ? true : null);
    }

    /** A finger put down at the first x, moved through the others and lifted at the last. */
    private static void touch(View view, int y, int... xs) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, xs[i], y, 0));
        }
    }
}
