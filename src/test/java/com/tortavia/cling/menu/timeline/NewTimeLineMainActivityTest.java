package com.tortavia.cling.menu.timeline;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Home -> menu -> timeline -> today: the day's totals under their words, the walk and the sleep of the band's minutes on the server are shown; tapping one opens its detail. */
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
        // the band's minutes kept on the server: a 30-minute walk that began 40 minutes ago
        long walk = (TimeUtils.getNowSeconds() - 40 * 60) / 60 * 60;
        String begun = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(walk * 1000));
        for (int i = 0; i < 30; i++) {
            Map<String, Object> minute = new HashMap<>();
            minute.put("userid", session.userId);
            minute.put("u", walk + i * 60);
            minute.put("ws", 90);
            minute.put("dc", 4.0);
            session.server.store.list("data.minutes").add(minute);
        }
        // and 10 minutes of sleep on the same day, before the walk or else after it: 4 light, 3 deep, 3 awake
        long sleep = walk - TimeUtils.getDayStart(walk) >= 660 ? walk - 660 : walk + 1860;
        String slept = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(sleep * 1000));
        for (int i = 0; i < 10; i++) {
            Map<String, Object> minute = new HashMap<>();
            minute.put("userid", session.userId);
            minute.put("u", sleep + i * 60);
            minute.put("ps", i < 4 ? 2 : i < 7 ? 3 : 1);
            session.server.store.list("data.minutes").add(minute);
        }

        // and the day's totals
        Map<String, Object> day = new HashMap<>();
        day.put("userid", session.userId);
        day.put("beginTime", TimeUtils.getDayStart(walk));
        day.put("stepTotal", 6000);
        session.server.store.list("data.days").add(day);

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = MapTestSession.follow(home);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableTimeline));
        Activity calendar = MapTestSession.follow(menu);
        GridView days = calendar.findViewById(R.id.Grid_NewTimelineMain_DaysInOneMonth);
        waitFor(() -> session.calls.containsKey("data/getbubble") ? true : null);
        boolean lastMonth = TimeUtils.getMonthStart(walk) < TimeUtils.getMonthStart(TimeUtils.getNowSeconds());   // 00:00-00:40 on the 1st: today, then the day before
        days.performItemClick(null, lastMonth ? 0 : TimeUtils.getDayOfMonth(walk) - 1, 0);
        if (lastMonth) SignedInApp.tap(calendar.findViewById(R.id.Imgv_NewTimelineMain_DailyReportDateNavigationLeft));
        View item = waitFor(() -> showing(calendar.getWindow().getDecorView(), begun));
        // the day's steps beside their word, in the report's totals as wide as the page
        View steps = (View) showing(calendar.findViewById(R.id.View_NewTimelineMain_DailyReport), calendar.getString(R.string.TEXT_STEPS)).getParent();
        assertTrue(showing(steps, "6,000") != null && ((View) steps.getParent()).getWidth() == calendar.getWindow().getDecorView().getWidth());

        // the sleep's detail: 7 minutes asleep (light and deep) under Sleep time, the rest of its span awake
        item = showing(calendar.getWindow().getDecorView(), slept);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        SignedInApp.tap(item);
        TimeLineBubbleDetailActivity detail = Robolectric.buildActivity(TimeLineBubbleDetailActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        TextView asleep = detail.findViewById(R.id.texv_timelinebubbledetail_content_leftvalue);
        assertTrue(asleep.getHeight() > 0);
        assertEquals(TimeUtils.formatHourMinuteCn(420), asleep.getText().toString());
        assertEquals(TimeUtils.formatHourMinuteCn(240), ((TextView) detail.findViewById(R.id.texv_timelinebubbledetail_content_rightvalue)).getText().toString());

        // back on the calendar, the walk's detail
        SignedInApp.resume(calendar);
        item = showing(calendar.getWindow().getDecorView(), begun);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        SignedInApp.tap(item);
        Intent next = shadowOf(calendar).getNextStartedActivity();
        assertEquals(TimeLineBubbleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(walk, next.getLongExtra("starttime", 0));
        detail = Robolectric.buildActivity(TimeLineBubbleDetailActivity.class, next).setup().get();
        assertTrue(showing(detail.getWindow().getDecorView(), begun) != null);
        // its span: the day, then its start and end clock times joined by one dash
        String span = ((TextView) detail.findViewById(R.id.Txtv_TimeLineBubbleDetail_HeaderTime)).getText().toString();
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(walk * 1000));
        assertTrue(span, span.matches(date + " - " + begun + "-\\d\\d:\\d\\d"));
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
