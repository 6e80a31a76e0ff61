package com.tortavia.cling.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingMain2TileView;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Home -> vital signs with a paired band: the screen pages in the user's weighings and shows the
 * latest on its weight tile, and the band's day on its steps and heart-rate tiles.
 */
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
        GeoUtil.onClingIdChanged(null);   // the paired band stays in a static field
    }

    @Test
    public void latestWeighingIsShown() throws Exception {
        Map<String, Object> weighing = new HashMap<>();
        weighing.put("userid", app.user);
        weighing.put("time", System.currentTimeMillis() / 1000 - 3600);
        weighing.put("weight", 68.2);
        app.server.store.list("data.weights").add(weighing);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.await(() -> ClingDatabase.getInstance().getDayTotalByStart(TimeUtils.getDayBegin()) != null);
        home.findViewById(R.id.Rlay_Main2_HealthPanel).performClick();
        Activity screen = app.follow(home);
        SignedInApp.await(() -> shows(screen.getWindow().getDecorView(), "68.2"));
        DaySummary today = ClingDatabase.getInstance().getDayTotalByStart(TimeUtils.getDayBegin());
        assertEquals(today.heartRate + "bpm", tileNumber(screen.getWindow().getDecorView(), screen.getString(R.string.Txt_Main2_SportsTile_TileTitle_HR)));
        String steps = tileNumber(screen.getWindow().getDecorView(), screen.getString(R.string.Txt_Main2_SportsTile_TileTitle_Step));
        assertEquals(today.stepTotal + "steps", steps.replace(",", ""));
    }

    /** The figure shown on the tile of that title. */
    private static String tileNumber(View v, String title) {
        if (v instanceof ClingMain2TileView && shows(v.findViewById(R.id.Txtv_Main2_SportsTile_Title), title)) {
            return ((TextView) v.findViewById(R.id.Txtv_Main2_SportsTile_SportsItemNum)).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String found = tileNumber(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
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
