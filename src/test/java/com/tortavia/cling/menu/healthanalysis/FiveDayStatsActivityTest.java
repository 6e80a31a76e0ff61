/*
 * Robolectric tests of the five-day statistics page, reached from home through the daily health
 * page's five-day button. Each test signs in through a fresh MapTestSession and closes it
 * afterwards. The tests seed day totals in the stub server's store, and one day total in the local
 * database so the page shows its sections. The first test checks the sums and averages. The second
 * wraps the five-day path so it fails while a flag is set, and expects the page opened again after
 * the flag clears to show the downloaded days.
 */
package com.tortavia.cling.menu.healthanalysis;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The five-day statistics add up the day totals the band uploaded for the last five days, each number under its word. */
@RunWith(RobolectricTestRunner.class)
public class FiveDayStatsActivityTest {
    /**
     * Created before each test and closed after it; it holds the stub server, the user id and the
     * home screen.
     */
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
    public void lastFiveDaysAreSummedUp() throws Exception {
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        // Each row is a begin time, a step total and a skin temperature in tenths. The first three
        // rows fall within the last five days; the fourth, ten days back, must be left out of
        // every number checked below.
        long[][] days = {{today, 4000, 333}, {today - 86400, 6000, 334}, {today - 2 * 86400, 0, 335}, {today - 10 * 86400, 9000, 300}};
        for (long[] d : days) {
            Map<String, Object> total = new HashMap<>();
            total.put("userid", session.userId);
            total.put("beginTime", d[0]);
            total.put("stepTotal", d[1]);
            total.put("skinTemperature", d[2] / 10.0);
            session.server.store.list("data.days").add(total);
        }
        DaySummary local = new DaySummary();   // today's band data: the page shows its sections
        local.beginTime = today;
        local.stepTotal = 4000;
        local.skinTemperature = 33.3f;
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(local)));

        // home -> daily health -> its five-day button, below the items
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity daily = MapTestSession.follow(home);
        SignedInApp.tap(daily.findViewById(R.id.Btn_View_Daily_Health_5Days));
        Activity stats = MapTestSession.follow(daily);

        TextView total = stats.findViewById(R.id.Text_5daystats_StepTotalNum);
        waitFor(() -> total.getText().length() > 0 ? true : null);
        // 4000 + 6000 + 0 = 10000; the day ten days back (9000) is not added.
        assertEquals("10000", total.getText().toString());
        // 10000 over the two days with steps gives 5000, so the day with 0 steps does not count
        // toward the step average.
        assertEquals("5000", ((TextView) stats.findViewById(R.id.Text_5daystats_StepAvgNum)).getText().toString());
        // the skin temperature's average, one decimal, under its word in its section
        TextView temp = stats.findViewById(R.id.Text_5daystats_SkinTempAVGNum);
        // (33.3 + 33.4 + 33.5) / 3 = 33.4, so all three recent days count here, including the one
        // with 0 steps.
        assertEquals("33.4", temp.getText().toString());
        ViewGroup column = (ViewGroup) temp.getParent();
        // The average word must be the first child of the column that holds the number.
        assertEquals(stats.getString(R.string.Text_5daystats_Average), ((TextView) column.getChildAt(0)).getText().toString());
        // The section must be shown and the number laid out with a non-zero height.
        assertTrue(stats.findViewById(R.id.Layout_5daystats_5daystatsSkinTemp).isShown() && temp.getHeight() > 0);
    }

    /** The server answers the first visit with an error; the page opened again downloads the days and shows them. */
    @Test
    public void pageOpensAgainAfterAnErrorAnswer() throws Exception {
        // An array, so the anonymous handler can read the value that is changed later in the test.
        boolean[] down = {true};
        new StubServer(session.server.store) {   // the five-day path answers with an error while the server is down
            @Override
            public void on(String path, Handler handler) {
                // Only the five-day path is wrapped; for any other path this override registers
                // nothing.
                if (path.equals("data/health/fiveday")) session.server.on(path, c -> {
                    // While down[0] is true, every request to this path throws a Failure instead
                    // of reaching the handler.
                    if (down[0]) throw new Failure("6011", "busy");
                    return handler.handle(c);
                });
            }
        };
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        session.addDayTotal(today, 4000, 333);
        DaySummary local = new DaySummary();   // today's band data: the page shows its sections
        local.beginTime = today;
        local.stepTotal = 4000;
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(local)));

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity daily = MapTestSession.follow(home);
        SignedInApp.tap(daily.findViewById(R.id.Btn_View_Daily_Health_5Days));
        // The stats page opened during the error is finished, so the second tap opens a new one.
        MapTestSession.follow(daily).finish();
        waitFor(() -> ClingSharedPreferenceUtil.getInstance().loadUserContent("fivedaystats"));   // the error answer, kept
        down[0] = false;
        // The daily page returns to the foreground before the button is tapped again.
        SignedInApp.resume(daily);
        SignedInApp.tap(daily.findViewById(R.id.Btn_View_Daily_Health_5Days));
        Activity stats = MapTestSession.follow(daily);

        TextView total = stats.findViewById(R.id.Text_5daystats_StepTotalNum);
        waitFor(() -> total.getText().length() > 0 ? true : null);
        // Only today's total of 4000 was seeded, so the page shows 4000 only after it has
        // downloaded the days successfully.
        assertEquals("4000", total.getText().toString());
    }
}
