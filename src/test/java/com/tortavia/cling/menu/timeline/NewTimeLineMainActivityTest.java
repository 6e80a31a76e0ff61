package com.tortavia.cling.menu.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.SportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The day's timeline shows the activity the band recorded; tapping it opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NewTimeLineMainActivityTest {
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
    public void dayShowsTheActivityAndOpensItsDetail() throws Exception {
        SportActivity walk = new SportActivity();
        walk.startTime = TimeUtils.getDayStart(TimeUtils.getNowSeconds()) + 8 * 3600;
        walk.endTime = walk.startTime + 30 * 60;
        walk.sportType = 1;
        walk.totalCalories = 120;
        walk.avgHeartRate = 95;
        ClingDatabase.getInstance().saveSport(walk);

        Intent open = new Intent().putExtra("showpageindex", 1);
        NewTimeLineMainActivity day = Robolectric.buildActivity(NewTimeLineMainActivity.class, open).setup().get();
        View item = showing(day.getWindow().getDecorView(), "08:00");
        assertTrue("activity not shown", item != null);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();

        Intent next = shadowOf(day).getNextStartedActivity();
        assertEquals(TimeLineBubbleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(walk.startTime, next.getLongExtra("starttime", 0));
        TimeLineBubbleDetailActivity detail = Robolectric.buildActivity(TimeLineBubbleDetailActivity.class, next).setup().get();
        assertTrue(showing(detail.getWindow().getDecorView(), "08:00") != null);
    }

    private static View showing(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = showing(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
