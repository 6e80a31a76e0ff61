package com.tortavia.cling.homepage.medicine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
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

/** A dose that is due is confirmed on its detail screen, and the server keeps the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MedecineRecordDetailActivityTest {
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
    public void dueDoseIsConfirmed() throws Exception {
        long due = System.currentTimeMillis() / 1000 - 600;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedecineRecordDetailActivity.class)
                .putExtra("userid", (int) app.user).putExtra("remindstate", false)
                .putExtra("timestamp", due).putExtra("remindid", 7).putExtra("pillinfo", "41,1");
        MedecineRecordDetailActivity screen = Robolectric.buildActivity(MedecineRecordDetailActivity.class, intent)
                .setup().get();
        screen.findViewById(R.id.Txtv_MedecineRecordDetail_Mark).performClick();

        List<Map<String, Object>> confirms = app.server.store.list("pill.confirms");
        SignedInApp.await(() -> confirms.size() == 1);
        assertEquals(7L, ((Number) confirms.get(0).get("id")).longValue());
        assertEquals(due, ((Number) confirms.get(0).get("time")).longValue());
    }
}
