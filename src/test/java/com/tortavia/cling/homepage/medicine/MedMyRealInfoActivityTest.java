package com.tortavia.cling.homepage.medicine;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The user's own health-care details are saved on the server as the owner contact and kept locally. */
@RunWith(RobolectricTestRunner.class)
public class MedMyRealInfoActivityTest {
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
    public void ownDetailsAreSaved() throws Exception {
        MedMyRealInfoActivity screen = Robolectric.buildActivity(MedMyRealInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.my_real_info_edit_name)).setText("Ann Lee");
        ((EditText) screen.findViewById(R.id.my_real_info_edit_phone)).setText("5550100");
        screen.findViewById(R.id.my_real_info_btn_save).performClick();

        SignedInApp.await(() -> MedicineDoctorDb.getInstance().getOwner() != null);
        assertEquals("Ann Lee", MedicineDoctorDb.getInstance().getOwner().getName());
        List<Map<String, Object>> owner = app.server.store.list("pill.owner");
        assertEquals(1, owner.size());
        assertEquals("5550100", owner.get(0).get("phone"));
    }
}
