package com.tortavia.cling.menu.healthanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Today's health info shows the day the band stored, and a tile opens that item's statistics. */
@RunWith(RobolectricTestRunner.class)
public class NewTodayHealthInfoMainActivityTest {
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
    public void todayIsShownAndATileOpensItsStatistics() throws Exception {
        DaySummary today = new DaySummary();
        today.beginTime = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        today.heartRate = 67;
        ArrayList<DaySummary> days = new ArrayList<>();
        days.add(today);
        ClingDatabase.getInstance().saveDayTotals(days);

        // home -> menu -> charts
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = MapTestSession.follow(home);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableChart));
        Activity page = MapTestSession.follow(menu);
        View tile = showing(page.getWindow().getDecorView(), "67");
        assertTrue("heart rate not shown", tile != null);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        SignedInApp.tap(tile);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tortavia.cling.basictiles.SportsStatisticsActivity", next.getComponent().getClassName());
        assertEquals(0, next.getExtras().getInt("sportType"));
    }

    private static View showing(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = showing(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
