/*
 * Seeds the fake server with an hour of minute data for yesterday and opens a sport chart page for
 * that day, then follows its Details label into ChartsActivity. It checks that a peak above zero
 * shows once the minutes reach the local database, and that choosing sleep shows a SleepBezierView
 * and hides chartView.
 */
package com.tortavia.cling.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.basictiles.SportChartsV2Activity;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The day charts open from a sport chart page and draw a day that only the server keeps; picking
 * sleep swaps the bar chart for the sleep curve.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsActivityTest {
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
    public void sleepTypeShowsTheSleepCurve() throws Exception {
        // Start of yesterday, and the minutes below begin 36000 seconds, ten hours, into it.
        long day = TimeUtils.getDayBeginNow() - 86400;
        for (int i = 0; i < 60; i++) {    // an hour of walking, 4,170 steps, kept by the server alone
            Map<String, Object> minute = new HashMap<>();
            minute.put("userid", session.userId);
            minute.put("u", day + 36000 + i * 60);
            // Values alternate over 60 minutes, so the total is 30 × 70 + 30 × 69 = 4,170.
            minute.put("ws", i % 2 == 0 ? 70 : 69);
            session.server.store.list("data.minutes").add(minute);
        }
        Intent intent = new Intent().putExtra("sportType", 3).putExtra("daytime", day);
        SportChartsV2Activity sport = Robolectric.buildActivity(SportChartsV2Activity.class, intent).setup().get();
        View details = findText(sport.getWindow().getDecorView(), sport.getString(R.string.Text_Sports_Charts_Nav_Right_Details));
        // The label may be a plain TextView inside a clickable parent, so the tap goes to
        // whichever of the two holds the listener.
        SignedInApp.tap(details.hasOnClickListeners() ? details : (View) details.getParent());
        Intent opened = shadowOf(sport).getNextStartedActivity();
        assertEquals(ChartsActivity.class.getName(), opened.getComponent().getClassName());

        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, opened).setup().get();
        TextView peak = charts.findViewById(R.id.TextView_cling_charts_peak_value);
        // The probe yields null until all 60 minutes are in the local database, and the idle after
        // it lets the main thread update the chart.
        MapTestSession.waitFor(() -> ClingDatabase.getInstance().getMinuteCountOfDay(day) == 60 ? true : null);
        ShadowLooper.idleMainLooper();
        // Strips every non-digit so that units or separators in the text don't break the parse.
        assertTrue(Integer.parseInt(peak.getText().toString().replaceAll("\\D", "")) > 0);
        SignedInApp.tap(charts.findViewById(R.id.Button_charts_type_sleep));
        assertEquals(charts.getActivityNameWithIndex(2),
                ((TextView) charts.findViewById(R.id.Text_charts_activity_type)).getText().toString());
        ViewGroup container = charts.findViewById(R.id.Rlay_ChartsActivity);
        SleepBezierView sleep = null;
        // Searches only the container's direct children and keeps the last SleepBezierView it
        // finds.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SleepBezierView) sleep = (SleepBezierView) container.getChildAt(i);
        }
        assertNotNull(sleep);
        // chartView must be gone while the sleep curve shows.
        assertEquals(View.GONE, charts.chartView.getVisibility());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string, where contentEquals
     * compares styled text by its characters alone.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
