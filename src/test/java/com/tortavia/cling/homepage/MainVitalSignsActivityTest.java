package com.tortavia.cling.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

/** The vital-signs screen pages in the user's weighings and shows the latest on its weight tile. */
@RunWith(RobolectricTestRunner.class)
public class MainVitalSignsActivityTest {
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
    public void latestWeighingIsShown() throws Exception {
        Map<String, Object> weighing = new HashMap<>();
        weighing.put("userid", app.user);
        weighing.put("time", System.currentTimeMillis() / 1000 - 3600);
        weighing.put("weight", 68.2);
        app.server.store.list("data.weights").add(weighing);

        MainVitalSignsActivity screen = Robolectric.buildActivity(MainVitalSignsActivity.class).setup().get();
        SignedInApp.await(() -> shows(screen.getWindow().getDecorView(), "68.2"));
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
