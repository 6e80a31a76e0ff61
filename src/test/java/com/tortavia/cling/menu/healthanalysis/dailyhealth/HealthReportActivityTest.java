package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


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
}
