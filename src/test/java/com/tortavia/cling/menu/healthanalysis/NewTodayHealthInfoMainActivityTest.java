/*
 * Checks the today-health charts page with Robolectric: each test stores band data in
 * ClingDatabase, opens the page through the session, finds a tile by its exact visible text and
 * taps the nearest ancestor that has a click listener. Results are read from the intent the tap
 * started, from the opened UV activity's views and window positions, or from the combined alpha of
 * tiles after an edit. GeoUtil keeps the band id and the device kind in static fields, so each
 * test starts with a band id set and ends with both reset before the session is closed.
 */
package com.tortavia.cling.menu.healthanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.MainActivityTest;
import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Today's health info shows the day the band stored, and a tile opens that item's statistics or the UV chart. */
@RunWith(RobolectricTestRunner.class)
public class NewTodayHealthInfoMainActivityTest {
    /**
     * Made anew for each test and closed after it; the helpers open the charts and home pages
     * through it.
     */
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
        GeoUtil.setClingId("VBA1234567");   // a VOC band
    }

    @After
    public void tearDown() {
        // The id is static and uvChartShowsItsHours changes it, so it is cleared here and the next
        // test starts from the id its own setup sets.
        GeoUtil.setClingId(null);
        GeoUtil.setDeviceResType(GeoUtil.RES_BAND); // the kind of device stays in a static field
        session.close();
    }

    @Test
    public void todayIsShownAndATileOpensItsStatistics() throws Exception {
        DaySummary today = new DaySummary();
        // Keyed to the start of the current day, the same base the UV test uses for today's
        // samples.
        today.beginTime = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        today.heartRate = 67;
        ArrayList<DaySummary> days = new ArrayList<>();
        days.add(today);
        ClingDatabase.getInstance().saveDayTotals(days);

        // "67" is the heart rate stored above, so the tile matched is the one showing that value.
        Activity page = tapChartsTile("67");

        // Only the intent the tap started is read, so the assertions check its target class and
        // its sportType extra of 0.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tortavia.cling.basictiles.SportsStatisticsActivity", next.getComponent().getClassName());
        assertEquals(0, next.getExtras().getInt("sportType"));
    }

    /** The UV tile opens the day's UV chart; its hours show below it, on a page that scrolls; each value has its title; highest and lowest are today's, not the day before's. */
    @Test
    public void uvChartShowsItsHours() throws Exception {
        GeoUtil.setClingId("PBA1234567");   // a UV band
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        DaySummary day = new DaySummary();
        day.beginTime = today;
        day.uvIndex = 8;
        ArrayList<DaySummary> days = new ArrayList<>();
        days.add(day);
        ClingDatabase.getInstance().saveDayTotals(days);
        ArrayList<MinuteData> minutes = new ArrayList<>();
        // Steps of 5 minutes from -1440 to 1440 give 577 samples: 288 yesterday, 288 today and one
        // now. Yesterday's index is (m + 1440) / 120 with integer division, so m = -1440 gives 0,
        // m = -725 gives 5 and m = -5 gives 11.
        for (int m = -24 * 60; m <= 24 * 60; m += 5) {   // yesterday 0 to 11, today 2, and 7 now
            MinuteData minute = new MinuteData();
            // The 60L keeps the seconds in long arithmetic; the last sample takes the current time
            // rather than today + 86400, which would fall on the next day.
            minute.timeStamp = m < 24 * 60 ? today + m * 60L : TimeUtils.getNowSeconds();
            minute.uvIndex = m < 0 ? (m + 24 * 60) / 120 : m < 24 * 60 ? 2 : 7;
            minutes.add(minute);
        }
        ClingDatabase.getInstance().saveMinuteDataSync(minutes);

        // The UV tile is matched by the page's UV hint string; follow returns the activity that
        // tap opened.
        Activity uv = MapTestSession.follow(tapChartsTile(RuntimeEnvironment.getApplication().getString(R.string.Text_todayhealthinfomain_uvHint)));

        // For each value, its title is the sibling just before it in the same parent, and it must
        // be shown, non-empty and without an id.
        for (int value : new int[] {R.id.Txtv_TodayUVInfo_UVHighestUVNum, R.id.Txtv_TodayUVInfo_UVLowestUVNum, R.id.Txtv_TodayUVInfo_BaskNum}) {
            ViewGroup list = (ViewGroup) uv.findViewById(value).getParent();
            TextView title = (TextView) list.getChildAt(list.indexOfChild(uv.findViewById(value)) - 1);
            assertTrue(title.isShown() && title.getText().length() > 0 && title.getId() == View.NO_ID);
        }
        assertEquals("20min", ((TextView) uv.findViewById(R.id.Txtv_TodayUVInfo_BaskNum)).getText().toString());
        // Highest 7 comes from the sample taken now and lowest 2 from today's other samples;
        // yesterday's 0 and 11 must not count.
        assertEquals("7 2", ((TextView) uv.findViewById(R.id.Txtv_TodayUVInfo_UVHighestUVNum)).getText() + " "
                + ((TextView) uv.findViewById(R.id.Txtv_TodayUVInfo_UVLowestUVNum)).getText());
        TextView extra = uv.findViewById(R.id.Txtv_TodayUVInfo_ExtraTitle);
        assertTrue(extra.isShown() && extra.getText().length() > 0);
        View chart = uv.findViewById(R.id.Layout_cling_charts_group_view);
        for (String hour : new String[] {"0", "6", "12", "18", "24"}) {
            TextView label = (TextView) showing(uv.findViewById(R.id.Rlay_cling_charts_time_label), hour);
            // With immediate set to true the scrolling ancestors bring the label into view at
            // once, so the window positions read next are the scrolled ones.
            label.requestRectangleOnScreen(new Rect(0, 0, label.getWidth(), label.getHeight()), true);
            int[] at = new int[2], chartAt = new int[2];
            label.getLocationInWindow(at);
            chart.getLocationInWindow(chartAt);
            // Each label must be one line tall, start at or below the chart's bottom edge and end
            // within the root view's height.
            assertTrue(hour, label.getLineCount() == 1 && label.getHeight() > 0 && at[1] >= chartAt[1] + chart.getHeight()
                    && at[1] + label.getHeight() <= label.getRootView().getHeight());
        }
    }

    /** Edit on a VOC band: the greyed weight tile added and Air quality taken off stay so on Charts reopened, and home's items follow; Air quality's + brings it back. */
    @Test
    public void editedItemsAreKept() throws Exception {
        // Set on the cached profile before the page is opened so the charts page built next reads
        // it.
        AppState.getInstance().getCachedUserInfo().permissionMask = 0x4df;   // a profile with weight off
        Activity page = session.charts();
        // vocOnHome is the Air quality text on home's health panel, used to tell whether that item
        // is on home.
        String voc = page.getString(R.string.Text_todayhealthinfomain_vocHint), vocOnHome = "0 " + page.getString(R.string.Text_Unit_Minute);
        MapTestSession.editCharts(page, R.string.Text_Unit_KiloGram2, R.string.Text_todayhealthinfomain_vocHint);

        Activity again = session.charts();
        // Combined alpha up the view tree: the added weight tile at 1 and Air quality at 0.5,
        // compared exactly with a delta of 0.
        assertEquals(1f, shade(showing(again.getWindow().getDecorView(), page.getString(R.string.Text_Unit_KiloGram2))), 0f);
        assertEquals(0.5f, shade(showing(again.getWindow().getDecorView(), voc)), 0f);
        assertFalse(MainActivityTest.showsText(session.home().findViewById(R.id.Rlay_Main2_HealthPanel), vocOnHome));
        // The same edit reversed; the checks below read freshly opened charts and home pages.
        MapTestSession.editCharts(again, R.string.Text_todayhealthinfomain_vocHint, R.string.Text_Unit_KiloGram2);   // weight off: home's panel has room for Air quality
        assertEquals(1f, shade(showing(session.charts().getWindow().getDecorView(), voc)), 0f);
        assertTrue(MainActivityTest.showsText(session.home().findViewById(R.id.Rlay_Main2_HealthPanel), vocOnHome));
    }

    /**
     * Multiplies the alpha of the view and of each View ancestor; the loop stops at the first
     * parent that is not a View. A tile at 0.5 inside a container at 1 gives 0.5.
     */
    private static float shade(View v) {
        float alpha = 1f;
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) alpha *= v.getAlpha();
        return alpha;
    }

    /** Home -> menu -> charts, then a finger on the tile that shows the text; the charts page is returned. */
    private Activity tapChartsTile(String text) throws Exception {
        Activity page = session.charts();
        View tile = showing(page.getWindow().getDecorView(), text);
        // A missing text fails here with the text in the message, before the climb below.
        assertTrue(text + " not shown", tile != null);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        // The loop above climbs from the matched text to the first ancestor with a click listener,
        // so a label inside a tile taps the tile.
        SignedInApp.tap(tile);
        return page;
    }

    /**
     * Depth-first in child order, matching a TextView or a subclass such as a Button whose whole
     * text equals the given one; returns the first match, or null if none.
     */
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
