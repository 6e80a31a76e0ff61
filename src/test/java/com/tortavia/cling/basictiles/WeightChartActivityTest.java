/*
 * Seeds the fake server with three daily weighings and walks from the charts page through the
 * weight tile and its trend button to the chart page, checking that all three records reach local
 * storage and that three dots are drawn inside the chart, then that the detail page switches to
 * its week view and closes.
 */
package com.tortavia.cling.basictiles;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingDotView;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home -> menu -> charts -> weight -> trend: the weight chart opens from the weight statistics, keeps
 * the user's weighings that it fetches from the server and draws their points inside the chart.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightChartActivityTest {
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
    public void weighingsComeFromTheServer() throws Exception {
        // Seconds, the unit that the 86400-second day steps and the stored "time" use.
        long now = System.currentTimeMillis() / 1000;
        for (int day = 0; day < 3; day++) {
            Map<String, Object> weighing = new HashMap<>();
            weighing.put("userid", session.userId);
            weighing.put("time", now - day * 86400L);
            // Day 0 weighs 70.5, day 1 69.5 and day 2 68.5, so the newest weighing can be told
            // apart below.
            weighing.put("weight", 70.5 - day);
            session.server.store.list("data.weights").add(weighing);
        }

        Activity charts = session.charts();
        // The weight tile is found by its "kg" text rather than by an id.
        SignedInApp.tap(MapTestSession.find(charts.getWindow().getDecorView(), "kg", true));
        Activity stats = MapTestSession.follow(charts);
        SignedInApp.tap(stats.findViewById(R.id.btn_weight_trend));
        Activity trendPage = MapTestSession.follow(stats);
        assertEquals(WeightChartActivity.class, trendPage.getClass());
        // The probe returns null until local storage holds exactly three records in a range that
        // runs from four days back to just past now.
        ArrayList<WeightRecord> kept = waitFor(() -> {
            ArrayList<WeightRecord> r = HealthRecordDao.getInstance().getRecordsInRange(now - 4 * 86400L, now + 1);
            return r != null && r.size() == 3 ? r : null;
        });
        double newest = 0;
        // Picks the record stamped exactly now, which is day 0 of the loop above and must carry
        // 70.5.
        for (WeightRecord r : kept) if (r.getTime() == now) newest = r.getWeight();
        assertEquals(70.5, newest, 0.01);
        ViewGroup chart = trendPage.findViewById(R.id.Rlay_WeightChart_WeightChartContainer);
        ArrayList<View> dots = waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            dotsIn(chart, found);
            return found.size() == 3 ? found : null;
        });
        // Each dot must lie inside the chart's bounds at its top, bottom and right.
        for (View dot : dots) assertTrue(dot.getTop() >= 0 && dot.getBottom() <= chart.getHeight() && dot.getRight() <= chart.getWidth());

        // the weight details: the week chosen by its word, then closed by its word
        SignedInApp.tap(trendPage.findViewById(R.id.Txtv_WeightChart_WeightDetail));
        Activity detail = MapTestSession.follow(trendPage);
        View top = detail.getWindow().getDecorView();
        SignedInApp.tap(MapTestSession.find(top, "Week", true));
        // The week view counts as shown once a "Sunday" label appears.
        waitFor(() -> MapTestSession.find(top, "Sunday", false));
        SignedInApp.tap(MapTestSession.find(top, "Close", true));
        assertTrue(detail.isFinishing());
    }

    /**
     * Collects every ClingDotView under the view into found, depth first.
     */
    private static void dotsIn(View v, ArrayList<View> found) {
        if (v instanceof ClingDotView) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dotsIn(((ViewGroup) v).getChildAt(i), found);
    }
}
