package com.tortavia.cling.basictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.SportsStatsHeaderView;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.AppState;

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
 * the server keeps, asking the server a few times only, and a day opens its chart page on the
 * screen; rows reused for older days with no summary show 0, and scrolled back each row shows its
 * own day's or week's words only; the header's row that steps lack is hidden with its number, and
 * the header reads the user's step goal and its day's percent of it.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsStatisticsActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
        AppState.getInstance().dailyGoal = new DailyGoal();    // no goal left by an earlier test
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void bandAndServerDaysAreListedWithFewRequests() throws Exception {
        session.setDailyGoals();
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

        Activity charts = session.charts();
        session.calls.clear();
        SignedInApp.tap(MapTestSession.find(charts.getWindow().getDecorView(), "Steps", true));
        Activity stats = MapTestSession.follow(charts);
        assertFalse(stats.findViewById(R.id.Text_MainInterface_Sports_Stats_value_3).isShown());   // the header's fourth row, steps have none

        ListView list = stats.findViewById(R.id.cling_social_xlist_refresh_view);
        MapTestSession.Probe<View> shown = () -> scrolledTo(list, "4,321");
        View today = MapTestSession.waitFor(shown);
        MapTestSession.waitFor(() -> scrolledTo(list, "2,468"));
        SignedInApp.resume(stats);    // the header reads its day against the goal that came with the week
        TextView percent = stats.findViewById(R.id.Text_MainInterface_Sports_Stats_Percent);
        View header = percent;
        while (!(header instanceof SportsStatsHeaderView)) header = (View) header.getParent();
        int steps = ClingCommonUtil.getDaySummary(((SportsStatsHeaderView) header).timeStamp).stepTotal;
        assertTrue(steps == 4321 || steps == 2468);    // the day the header shows: one of the two stored
        assertEquals("10000steps", ((TextView) stats.findViewById(R.id.Text_Sports_Stats_Target_Value)).getText().toString());
        assertEquals(steps / 100 + "%", percent.getText().toString());
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int requests = 0;
        for (int n : session.calls.values()) requests += n;
        assertTrue("requests: " + session.calls, requests <= 10);

        for (int i = 0; i < 30; i++) {    // older weeks, with no summary of their days, reuse the rows of this week
            list.scrollListBy(200);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertNull(rowShowing(list, "4,321"));
        assertNull(rowShowing(list, "2,468"));
        assertTrue(rowShowing(list, "0steps") != null);

        while (shadowOf(stats).getNextStartedActivity() != null) { }   // what home opened on its own
        today = MapTestSession.waitFor(shown);
        for (int i = 0; i < list.getChildCount(); i++) {    // scrolled back, each row shows its day's or its week's words alone
            View row = list.getChildAt(i), dayPart = row.findViewById(R.id.Layout_Sports_Stats_Cell_Day);
            if (dayPart == null) continue;
            boolean week = row.findViewById(R.id.Layout_Sports_Stats_Section_Header).isShown();
            assertTrue(dayPart.isShown() != week && row.findViewById(R.id.Text_Sports_Stats_Cell_Date).isShown() == dayPart.isShown()
                    && row.findViewById(R.id.Text_Sports_Stats_Section_Header_Date).isShown() == week);
        }
        SignedInApp.tap(today);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);   // a list takes a tap once the press has shown
        Intent opened = shadowOf(stats).getNextStartedActivity();
        assertEquals(SportChartsV2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("sportType", -1));
        Activity dayPage = Robolectric.buildActivity(SportChartsV2Activity.class, opened).setup().get();
        View chart = dayPage.findViewById(R.id.Layout_sport_charts_v2_chart_view);
        int[] at = new int[2];
        dayPage.findViewById(R.id.cling_sport_charts_v2_header_view).getLocationInWindow(at);
        assertTrue("day page below the window", chart.getHeight() > 0 && at[1] < dayPage.getWindow().getDecorView().getHeight());
    }

    /** Home -> menu -> charts -> sleep, then a day: each value of the header, of the day's page and of its cycle rows has its title. */
    @Test
    public void sleepValuesHaveTitles() throws Exception {
        ArrayList<MinuteData> night = new ArrayList<>();
        for (int m = 0; m < 420; m++) {    // last night as the band stores it: light and deep sleep by turns
            MinuteData minute = new MinuteData();
            minute.timeStamp = TimeUtils.getDayBeginTime(TimeUtils.getNowSeconds()) - 3600 + 60 * m;
            minute.sleepState = m / 45 % 2 == 0 ? 2 : 3;
            night.add(minute);
        }
        ClingDatabase.getInstance().saveMinuteDataList(night, false);
        AppState.getInstance().serialNumber = "BBA0001234";   // the band that stored it
        Activity charts = session.charts();
        SignedInApp.tap(MapTestSession.find(charts.getWindow().getDecorView(), "Sleep", true));
        Activity stats = MapTestSession.follow(charts);
        assertEquals("Total sleep", title(stats, R.id.Text_MainInterface_Sports_Stats_sleep_value_0));
        assertEquals("Goal", title(stats, R.id.Text_Sports_Stats_sleep_Target_Value));
        assertEquals("Asleep", title(stats, R.id.Text_MainInterface_Sports_Stats_sleep_value_1));
        assertEquals("Awake", title(stats, R.id.Text_MainInterface_Sports_Stats_sleep_value_2));

        SignedInApp.tap(MapTestSession.waitFor(() -> MapTestSession.find(stats.findViewById(R.id.cling_social_xlist_refresh_view), "Today", false)));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Activity day = Robolectric.buildActivity(SportChartsV2Activity.class, shadowOf(stats).getNextStartedActivity()).setup().get();
        assertEquals("Sleep duration", title(day, R.id.txtv_sport_charts_v2_lastNightSleepDetailBedTimeNum));
        assertEquals("Sleep cycle", title(day, R.id.txtv_sport_charts_v2_lastNightSleepDetailCycleNum));
        assertEquals("Light", title(day, R.id.imgv_sport_chart_v2_sleep_lightValue));
        assertEquals("Deep sleep", title(day, R.id.txtv_sleepcharthrtemplist_soundValue));
        assertEquals("Difference", title(day, R.id.txtv_sleepcharthrtemplist_differenceValue));
    }

    /** The text just before a value in its group: its title. */
    private static String title(Activity page, int value) {
        View shown = page.findViewById(value);
        ViewGroup group = (ViewGroup) shown.getParent();
        return ((TextView) group.getChildAt(group.indexOfChild(shown) - 1)).getText().toString();
    }

    /** Scrolls the list from its top, as a finger does, until a row on the screen shows the text; null when none does. */
    private static View scrolledTo(ListView list, String text) {
        list.setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 20; i++) {
            View row = rowShowing(list, text);
            if (row != null) return row;
            list.scrollListBy(100);
        }
        return null;
    }

    /** The row of the list on the screen that shows the text, or null. */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int middle = (row.getTop() + row.getBottom()) / 2;
            View shown = MapTestSession.find(row, text, false);    // a part a row hides keeps its old texts
            if (middle >= 0 && middle < list.getHeight() && shown != null && shown.isShown()) return row;
        }
        return null;
    }
}
