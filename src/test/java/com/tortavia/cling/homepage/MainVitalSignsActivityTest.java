/*
 * Tests the vital-signs screen reached from the home panel, giving it data in three ways.
 * Weighings go into the fake server's "data.weights" list, minutes and a day total are saved
 * straight into the local database, and one test runs a charts edit first. signIn starts a session
 * with or without a paired band, and tearDown stops it and clears the band id held in a static
 * field. The helpers walk the view tree depth first: shows finds text anywhere, tile finds a view
 * of a class and optionally a title, row and tileNumber read a tile's figure, and count tallies
 * views of a class.
 */
package com.tortavia.cling.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.baseview.ClingDotView;
import com.tortavia.cling.baseview.ClingMain2TileView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.charts.WeightFatChartView;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Home -> vital signs with a paired band: the screen pages in the user's weighings and shows the
 * latest on its weight tile, and the band's day on its steps and heart-rate tiles, each of which
 * opens its own statistics; durations read as hours and minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainVitalSignsActivityTest {
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        // Each test starts with a paired band; the zones test tears this down and signs in again
        // without one.
        signIn(true);
    }

    private void signIn(boolean paired) throws Exception {
        app = new SignedInApp("BBA1234567", paired);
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
        // One hour ago, in seconds, since the weighing's time is kept in seconds.
        weighing.put("time", System.currentTimeMillis() / 1000 - 3600);
        weighing.put("weight", 68.2);
        app.server.store.list("data.weights").add(weighing);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until today's day total is in the local store before opening the screen, so its
        // tiles have a day to read.
        SignedInApp.await(() -> ClingDatabase.getInstance().getDayTotalByStart(TimeUtils.getDayBegin()) != null);
        SignedInApp.tap(home.findViewById(R.id.Rlay_Main2_HealthPanel));
        Activity screen = app.follow(home);
        // The weighing arrives asynchronously, so the test waits until "68.2" shows anywhere on
        // the screen.
        SignedInApp.await(() -> shows(screen.getWindow().getDecorView(), "68.2"));
        DaySummary today = ClingDatabase.getInstance().getDayTotalByStart(TimeUtils.getDayBegin());
        // Compared against the stored day total rather than fixed numbers, because the paired
        // band's data decides the values.
        assertEquals(today.heartRate + "bpm", tileNumber(screen.getWindow().getDecorView(), screen.getString(R.string.Txt_Main2_SportsTile_TileTitle_HR)));
        String steps = tileNumber(screen.getWindow().getDecorView(), screen.getString(R.string.Txt_Main2_SportsTile_TileTitle_Step));
        // Commas are stripped so that a grouped figure such as "12,345steps" compares equal to
        // "12345steps".
        assertEquals(today.stepTotal + "steps", steps.replace(",", ""));
        // durations read as hours and minutes: the skin's time at a normal temperature, the night's sleep
        View page = screen.getWindow().getDecorView();
        // The duration is read from the store with 30.0 and 35.0 as the range bounds, and the row
        // must show it in the same hour-and-minute format.
        long normal = ClingDatabase.getInstance().getSkinTempDurationDay(TimeUtils.todayStart(), 30.0, 35.0);
        assertEquals(TimeUtils.formatHourMinuteCn(normal), row(page, R.string.Txt_Main2_SportsTile_TileTitle_STDetailItem_Normal));
        assertEquals(TimeUtils.formatHourMinuteCn(today.sleepTotal), ((TextView) page.findViewById(R.id.Txtv_Main2_SleepBezier_SportsItemNum)).getText().toString());

        // each tile opens its own statistics (heart rate is category 0, steps 3)
        int[][] tiles = {{R.string.Txt_Main2_SportsTile_TileTitle_HR, 0}, {R.string.Txt_Main2_SportsTile_TileTitle_Step, 3}};
        // Each pair holds a tile title and the category index whose name that tile's statistics
        // screen must show.
        for (int[] t : tiles) {
            SignedInApp.tap(tile(screen.getWindow().getDecorView(), ClingMain2TileView.class, screen.getString(t[0])));
            Activity statistics = app.follow(screen);
            String category = ClingCommonUtil.getHealthCategoryName(t[1]);
            // The name is looked for in the first NavigationBarView of the statistics screen; the
            // message passed to assertTrue is the category name itself.
            assertTrue(category, shows(tile(statistics.getWindow().getDecorView(), NavigationBarView.class, null), category));
            app.close(statistics);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);   // back on vital signs
        }
    }

    /**
     * Without a band, the day and the minutes in the phone's store: the heart-rate tile's four rows
     * read the minutes in each zone, the steps tile's rows the day's active time and distance.
     */
    @Test
    public void heartRateZonesAndActiveTimeAreShown() throws Exception {
        // Ends the paired session signIn started before opening an unpaired one.
        tearDown();
        signIn(false);
        UserProfile2 me = AppState.getInstance().getCachedUserInfo();
        // These are the lower bounds of the four zones for the user's age and gender. A minute at
        // exactly a bound is expected to count in that zone.
        int[] bounds = ClingCommonUtil.getHeartRateZones(me.age, me.gender);
        // 40 + 25 + 15 + 10 = 90 minutes from midnight, ending at 01:30. kept counts, for each
        // zone, the minutes that are not later than now.
        int[] minutes = {40, 25, 15, 10}, kept = new int[4];
        long now = TimeUtils.getNowSeconds();   // the store keeps no minute ahead of now: before 01:30 a zone has only its minutes gone by
        ArrayList<MinuteData> day = new ArrayList<>();
        for (int zone = 0; zone < 4; zone++) {
            for (int i = 0; i < minutes[zone]; i++) {
                MinuteData minute = new MinuteData();
                // The minutes run back to back from the day's start: zone 0 fills 0:00–0:39, zone
                // 1 0:40–1:04, zone 2 1:05–1:19 and zone 3 1:20–1:29.
                minute.timeStamp = TimeUtils.todayStart() + 60 * day.size();
                minute.heartRate = bounds[zone];
                day.add(minute);
                if (minute.timeStamp <= now) kept[zone]++;
            }
        }
        // Dropping the later minutes keeps the saved list in step with kept.
        day.removeIf(minute -> minute.timeStamp > now);
        ClingDatabase.getInstance().saveMinuteDataList(day, false);
        DaySummary total = new DaySummary();
        total.beginTime = TimeUtils.todayStart();
        // 5400 s is 1 h 30 min, which the steps tile must read as "1h30min".
        total.sportsTimeTotal = 5400;
        // The tile reads 8280 as "8.28km", so the distance is in metres.
        total.distanceTotal = 8280;
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(total)));

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Rlay_Main2_HealthPanel));
        View page = app.follow(home).getWindow().getDecorView();
        // Waits on the first zone's row, since the figures appear only once the minutes are read;
        // the other three rows are then checked at once.
        SignedInApp.await(() -> TimeUtils.formatHourMinuteCn(kept[0] * 60).equals(row(page, R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_WarmUp)));
        assertEquals(TimeUtils.formatHourMinuteCn(kept[1] * 60), row(page, R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_FatBurning));
        assertEquals(TimeUtils.formatHourMinuteCn(kept[2] * 60), row(page, R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_HeartBeating));
        assertEquals(TimeUtils.formatHourMinuteCn(kept[3] * 60), row(page, R.string.Txt_Main2_SportsTile_TileTitle_HRDetailItem_MuscleStrengthen));
        assertEquals("1h30min", row(page, R.string.Txt_Main2_SportsTile_TileTitle_StepDetailItem_TimeInterval));
        assertEquals("8.28km", row(page, R.string.Txt_Main2_SportsTile_TileTitle_StepDetailItem_Distance));
    }

    /** Charts -> Edit -> weight added -> Save: vital signs still show the skin-temperature tile. */
    @Test
    public void skinTemperatureTileStaysAfterChartsSave() throws Exception {
        AppState.getInstance().getCachedUserInfo().permissionMask = 0x7ff;   // weight off
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = app.follow(home);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableChart));
        Activity charts = app.follow(menu);
        // The helper is given the kilogram unit string for the edit it makes on the charts screen.
        MapTestSession.editCharts(charts, R.string.Text_Unit_KiloGram2);
        app.close(charts);
        app.close(menu);
        // The menu and the charts are closed first, so home is resumed as it would be after
        // stepping back to it.
        SignedInApp.resume(home);

        SignedInApp.tap(home.findViewById(R.id.Rlay_Main2_HealthPanel));
        View page = app.follow(home).getWindow().getDecorView();
        // The false flag is passed to find as it stands. The row title must exist and be visible
        // for the assertion to hold.
        View normal = MapTestSession.find(page, page.getResources().getString(R.string.Txt_Main2_SportsTile_TileTitle_STDetailItem_Normal), false);
        assertTrue(normal != null && normal.isShown());
    }

    /** A weighing yesterday and one today: the weight tile's chart shows one dot for each, once. */
    @Test
    public void weightChartShowsEachWeighingOnce() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The first time is noon yesterday, 43200 s before midnight. The second is a minute ago,
        // or midnight itself just after midnight, so each weighing falls on its own day.
        long[] times = {TimeUtils.todayStart() - 43200, Math.max(TimeUtils.todayStart(), now - 60)};
        for (long time : times) {
            Map<String, Object> weighing = new HashMap<>();
            weighing.put("userid", app.user);
            weighing.put("time", time);
            weighing.put("weight", 68.2);
            app.server.store.list("data.weights").add(weighing);
        }

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Rlay_Main2_HealthPanel));
        View chart = tile(app.follow(home).getWindow().getDecorView(), WeightFatChartView.class, null);
        // Waits until at least one dot per weighing exists.
        SignedInApp.await(() -> count(chart, ClingDotView.class) >= times.length);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);    // the replies that come after
        // The count must now be exactly two, so a reply handled twice would show up as an extra
        // dot.
        assertEquals(times.length, count(chart, ClingDotView.class));
    }

    private static int count(View v, Class<?> kind) {
        // Counts v itself if it is of that class, then every descendant through recursion.
        int n = kind.isInstance(v) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), kind);
        }
        return n;
    }

    /** The figure of the tile row of that title. */
    private static String row(View page, int title) {
        // The figure is the Txtv_Main2_SportsTile_DetailItemNum view next to the title, found
        // under the title's parent. A missing title makes find return null and this line throw.
        return ((TextView) ((View) MapTestSession.find(page, page.getResources().getString(title), false).getParent())
                .findViewById(R.id.Txtv_Main2_SportsTile_DetailItemNum)).getText().toString();
    }

    /** The figure shown on the tile of that title. */
    private static String tileNumber(View v, String title) {
        return ((TextView) tile(v, ClingMain2TileView.class, title).findViewById(R.id.Txtv_Main2_SportsTile_SportsItemNum)).getText().toString();
    }

    /** The view of that kind (a tile: of that title). */
    private static View tile(View v, Class<?> kind, String title) {
        // A null title matches the first view of the class found depth first, which is how the
        // navigation bar and the weight chart are found.
        if (kind.isInstance(v) && (title == null || shows(v.findViewById(R.id.Txtv_Main2_SportsTile_Title), title))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tile(((ViewGroup) v).getChildAt(i), kind, title);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // Uses contains, so a partial match counts, and the first match found ends the search.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
