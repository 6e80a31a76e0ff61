package com.tortavia.cling.basictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Home -> menu -> charts -> steps: the statistics list shows the day the band stored and the day
 * the server keeps, asking the server a few times only, and a day opens its chart page.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsStatisticsActivityTest {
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
    public void bandAndServerDaysAreListedWithFewRequests() throws Exception {
        DaySummary band = new DaySummary();
        band.beginTime = TimeUtils.getDayBeginTime(TimeUtils.getNowSeconds());
        band.stepTotal = 4321;
        ArrayList<DaySummary> totals = new ArrayList<>();
        totals.add(band);
        ClingDatabase.getInstance().saveDayTotals(totals);     // as the band sync stores it
        DaySummary uploaded = new DaySummary();
        uploaded.beginTime = band.beginTime - 86400;
        uploaded.stepTotal = 2468;
        Map<String, Object> day = uploaded.toMap();
        day.put("userid", session.userId);
        session.server.store.list("data.days").add(day);

        Activity home = session.home();
        home.findViewById(R.id.Imgv_Main2_NavtoMenu).performClick();
        Activity menu = MapTestSession.follow(home);
        menu.findViewById(R.id.Layout_Menu_TableChart).performClick();
        Activity charts = MapTestSession.follow(menu);
        session.calls.clear();
        MapTestSession.find(charts.getWindow().getDecorView(), "Steps", true).performClick();
        Activity stats = MapTestSession.follow(charts);

        ListView list = stats.findViewById(R.id.cling_social_xlist_refresh_view);
        MapTestSession.Probe<View[]> shown = () -> {
            MapTestSession.layOut(list, 4000);
            View today = null, yesterday = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (MapTestSession.find(list.getChildAt(i), "4,321", false) != null) today = list.getChildAt(i);
                if (MapTestSession.find(list.getChildAt(i), "2,468", false) != null) yesterday = list.getChildAt(i);
            }
            return today != null && yesterday != null ? new View[]{today, yesterday} : null;
        };
        View[] rows = MapTestSession.waitFor(shown);
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int requests = 0;
        for (int n : session.calls.values()) requests += n;
        assertTrue("requests: " + session.calls, requests <= 10);

        while (shadowOf(stats).getNextStartedActivity() != null) { }   // what home opened on its own
        rows = MapTestSession.waitFor(shown);   // older weeks that came in laid the list out at the window's size
        int row = list.indexOfChild(rows[0]) + list.getFirstVisiblePosition();
        list.performItemClick(rows[0], row, row);
        Intent opened = shadowOf(stats).getNextStartedActivity();
        assertEquals(SportChartsV2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("sportType", -1));
        Robolectric.buildActivity(SportChartsV2Activity.class, opened).setup();
    }
}
