package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;


/** The daily health score of the day before: its index from that day's totals against the goals, and each scored item's ring, score and word. */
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
        DaySummary band = new DaySummary();   // the band's steps today: the page scores steps
        band.beginTime = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        band.stepTotal = 100;
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(band)));

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity page = MapTestSession.follow(home);
        SignedInApp.tap(page.findViewById(R.id.Imgv_Health_Score_Top_Left));

        TextView index = page.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
        // steps 50 of 100, sleep 100, calories 50: the index is their mean
        waitFor(() -> index.getText().length() > 0 && !"0".equals(index.getText().toString()) ? true : null);
        assertEquals("66", index.getText().toString());

        // each item's ring, score and word, scrolled to on the page
        View steps = page.findViewById(R.id.Ssv_View_Daily_Health_Step);
        TextView score = steps.findViewById(R.id.Txtv_View_Sport_Item_Score);
        assertEquals("50", score.getText().toString());
        SignedInApp.tap(steps);
        assertTrue(score.getHeight() > 0 && steps.findViewById(R.id.Pbar_View_Sport_Item_Round).getHeight() > 0);
        ArrayList<View> words = new ArrayList<>();
        steps.findViewsWithText(words, page.getString(R.string.TEXT_STEPS), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(words.get(0).isShown() && words.get(0).getHeight() > 0);
        assertFalse(page.findViewById(R.id.Ssv_View_Daily_Health_Heartrate).isShown());   // no heart rate scored: no item
    }

    /** The band's resting heart rate and skin temperature are scored for each day and counted in its index: yesterday, then the day before. */
    @Test
    public void heartRateAndSkinTemperatureAreScored() throws Exception {
        session.setDailyGoals();
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        DaySummary band = new DaySummary();
        band.beginTime = today;
        band.heartRate = 62;
        band.skinTemperature = 33.3f;
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(band)));
        for (int day = 1; day <= 2; day++) {   // steps, sleep and calories at 100
            session.addDayTotal(today - day * 86400, 10000, 2000);
            List<Map<String, Object>> totals = session.server.store.list("data.days");
            Map<String, Object> total = totals.get(totals.size() - 1);
            total.put("heartRate", 70 + 10 * day);
            total.put("skinTemperature", day == 1 ? 36 : 29.5);
        }

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity page = MapTestSession.follow(home);
        TextView index = page.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
        // heart rate 70 * 100 / 80, skin temperature 1 degree above 35 (100 less 20 a degree); then 70 * 100 / 90 and 1.5 degrees below 31
        String[][] scores = {{"87", "80", "93"}, {"77", "70", "89"}};
        for (String[] expected : scores) {
            SignedInApp.tap(page.findViewById(R.id.Imgv_Health_Score_Top_Left));
            waitFor(() -> expected[2].equals(index.getText().toString()) ? true : null);
            assertEquals(expected[0], ((TextView) page.findViewById(R.id.Ssv_View_Daily_Health_Heartrate).findViewById(R.id.Txtv_View_Sport_Item_Score)).getText().toString());
            assertEquals(expected[1], ((TextView) page.findViewById(R.id.Ssv_View_Daily_Health_Temperature).findViewById(R.id.Txtv_View_Sport_Item_Score)).getText().toString());
        }
    }

    /** The list behind the bar's right button, for a user who turned heart rate off: its top shows each other item's score of today. */
    @Test
    public void listTopShowsTodaysScores() throws Exception {
        session.setDailyGoals();
        AppState.getInstance().getCachedUserInfo().permissionMask = 0xFFF & ~8;   // the profile's items with heart rate turned off
        session.addDayTotal(TimeUtils.getDayStart(TimeUtils.getNowSeconds()), 5000, 1000);

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity page = MapTestSession.follow(home);
        TextView index = page.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
        waitFor(() -> "66".equals(index.getText().toString()) ? true : null);
        SignedInApp.clickNavRight(page.findViewById(R.id.Nbar_Health_Score_Navigationbar));
        View steps = waitFor(() -> page.findViewById(R.id.Ssv_View_Health_analysis_index_list_top_Step));
        assertEquals("50", ((TextView) steps.findViewById(R.id.Txtv_View_Sport_Item_Score)).getText().toString());
    }
}
