/*
 * Checks that filling in the user's own details on the medicine screen stores them in two places.
 * The test goes from the home screen to the medicine screen and then to the details form, types a
 * name and a phone number, and taps save. It then checks the owner kept in MedicineDoctorDb and
 * the "pill.owner" records on the session's server.
 */
package com.tortavia.cling.homepage.medicine;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static com.tortavia.cling.menu.SignedInApp.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Home -> medicine -> fill in: the user's own health-care details are saved on the server as the owner contact and kept locally. */
@RunWith(RobolectricTestRunner.class)
public class MedMyRealInfoActivityTest {
    /**
     * A new session is made before each test and closed after it, so each test starts with its own
     * server store and sign-in.
     */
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
    public void ownDetailsAreSaved() throws Exception {
        Activity home = session.home();
        tap(home.findViewById(R.id.Layout_Main2_MedecineNew));
        Activity medicine = MapTestSession.follow(home);
        tap(medicine.findViewById(R.id.med_main_fill_info_btn));
        Activity screen = MapTestSession.follow(medicine);
        ((EditText) screen.findViewById(R.id.my_real_info_edit_name)).setText("Ann Lee");
        ((EditText) screen.findViewById(R.id.my_real_info_edit_phone)).setText("5550100");
        tap(screen.findViewById(R.id.my_real_info_btn_save));

        // Saving finishes some time after the tap, so the test waits until getOwner returns a
        // value before it reads the name.
        waitFor(() -> MedicineDoctorDb.getInstance().getOwner());
        assertEquals("Ann Lee", MedicineDoctorDb.getInstance().getOwner().getName());
        List<Map<String, Object>> owner = session.server.store.list("pill.owner");
        // Exactly one record means that one save made one owner entry and no duplicate.
        assertEquals(1, owner.size());
        // The server record keeps the phone as the typed string "5550100", so the test compares it
        // as text.
        assertEquals("5550100", owner.get(0).get("phone"));
    }
}
