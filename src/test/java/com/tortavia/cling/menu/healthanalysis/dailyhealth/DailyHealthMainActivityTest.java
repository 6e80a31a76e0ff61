package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The daily health score of the day before: its index from that day's totals against the goals. */
@RunWith(RobolectricTestRunner.class)
public class DailyHealthMainActivityTest {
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
    public void yesterdaysScoreIsShown() throws Exception {
        session.setDailyGoals();
        session.addDayTotal(TimeUtils.getDayStart(TimeUtils.getNowSeconds()) - 86400, 5000, 1000);

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity page = MapTestSession.follow(home);
        SignedInApp.tap(page.findViewById(R.id.Imgv_Health_Score_Top_Left));

        TextView index = page.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
        // steps 50 of 100, sleep 100, calories 50: the index is their mean
        waitFor(() -> index.getText().length() > 0 && !"0".equals(index.getText().toString()) ? true : null);
        assertEquals("66", index.getText().toString());
    }
}
