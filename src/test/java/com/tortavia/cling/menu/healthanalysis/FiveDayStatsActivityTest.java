package com.tortavia.cling.menu.healthanalysis;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The five-day statistics add up the day totals the band uploaded for the last five days. */
@RunWith(RobolectricTestRunner.class)
public class FiveDayStatsActivityTest {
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
        long[][] days = {{today, 4000}, {today - 86400, 6000}, {today - 10 * 86400, 9000}};
        for (long[] d : days) {
            Map<String, Object> total = new HashMap<>();
            total.put("userid", session.userId);
            total.put("beginTime", d[0]);
            total.put("stepTotal", d[1]);
            session.server.store.list("data.days").add(total);
        }

        // home -> daily health -> its five-day button
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity daily = MapTestSession.follow(home);
        ArrayList<View> buttons = new ArrayList<>();
        daily.getWindow().getDecorView().findViewsWithText(buttons, daily.getString(R.string.Text_5daystats_Navigationbar), View.FIND_VIEWS_WITH_TEXT);
        SignedInApp.tap(buttons.get(0));
        Activity stats = MapTestSession.follow(daily);

        TextView total = stats.findViewById(R.id.Text_5daystats_StepTotalNum);
        waitFor(() -> total.getText().length() > 0 ? true : null);
        assertEquals("10000", total.getText().toString());
        assertEquals("5000", ((TextView) stats.findViewById(R.id.Text_5daystats_StepAvgNum)).getText().toString());
    }
}
