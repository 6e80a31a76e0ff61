package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;


/** The report opens on the week's five-item average: the health index of the week's days, averaged. */
@RunWith(RobolectricTestRunner.class)
public class HealthReportActivityTest {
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
    public void weekAverageIsShown() throws Exception {
        session.setDailyGoals();
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        session.addDayTotal(today - 86400, 5000, 1000);   // steps 50, sleep 100, calories 50: index 66
        session.addDayTotal(today - 2 * 86400, 10000, 2000);   // all 100: index 100

        HealthReportActivity page = Robolectric.buildActivity(HealthReportActivity.class).setup().get();

        TextView index = page.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
        waitFor(() -> "83".equals(index.getText().toString()) ? true : null);
        assertEquals("83", index.getText().toString());
    }

    /** Month, then year before the month's answer is in: each answer is read as the period it was asked for. */
    @Test
    public void yearTappedBeforeTheMonthAnswerShowsTheYear() throws Exception {
        Map<String, Object> trail = new HashMap<>();   // an hour's run that starts an hour from now: in the month and the year from now
        trail.put("userid", session.userId);
        trail.put("starttime", TimeUtils.getNowSeconds() + 3600);
        trail.put("endtime", TimeUtils.getNowSeconds() + 7200);
        trail.put("totaldistance", 10000);
        trail.put("totalcalories", 600);
        trail.put("trailtype", 1);
        session.server.store.list("map.trails").add(trail);
        HealthReportActivity page = Robolectric.buildActivity(HealthReportActivity.class).setup().get();

        SignedInApp.tap(page.findViewById(R.id.textview_health_report_month));
        SignedInApp.tap(page.findViewById(R.id.textview_health_report_year));

        TextView thisPeriod = page.findViewById(R.id.textview_health_report_cal_compare_time_this);
        String thisYear = page.getString(R.string.Text_This_Year);
        waitFor(() -> session.calls.getOrDefault("data/stats/trail", 0) == 2 && thisYear.contentEquals(thisPeriod.getText()) ? true : null);
        assertEquals("1", ((TextView) page.findViewById(R.id.textview_health_report_trail_days_data)).getText().toString());
    }
}
