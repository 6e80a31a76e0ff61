package com.tortavia.cling.basictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The steps statistics list shows each day's stored total, and a day opens its chart page. */
@RunWith(RobolectricTestRunner.class)
public class SportsStatisticsActivityTest {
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
    public void dayRowShowsStoredStepsAndOpensItsChart() {
        DaySummary today = new DaySummary();
        today.beginTime = TimeUtils.getDayBeginNow();
        today.stepTotal = 4321;
        ArrayList<DaySummary> totals = new ArrayList<>();
        totals.add(today);
        ClingDatabase.getInstance().saveDayTotals(totals);

        Intent intent = new Intent().putExtra("sportType", 3).putExtra("daytime", TimeUtils.getNowSeconds());
        SportsStatisticsActivity page = Robolectric.buildActivity(SportsStatisticsActivity.class, intent).setup().get();
        ListView list = findList(page.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper();

        int row = -1;
        for (int i = 0; i < list.getChildCount() && row < 0; i++) {
            if (findText(list.getChildAt(i), "Today") && findText(list.getChildAt(i), "4,321")) row = list.getFirstVisiblePosition() + i;
        }
        assertEquals(true, row >= 0);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SportChartsV2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("sportType", -1));
        Robolectric.buildActivity(SportChartsV2Activity.class, opened).setup();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
