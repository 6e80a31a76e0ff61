package com.tortavia.cling.map;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortavia.cling.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** A listed heart-rate trail opens its record page, whose heart-rate chart opens the trend page. */
@RunWith(RobolectricTestRunner.class)
public class TrailRecordPagerActivityTest {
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
    public void trailOpensItsRecordAndHeartRateTrend() throws Exception {
        TrailRecordPagerActivity page = session.openRecord(4001);
        View trendTab = page.findViewById(R.id.Rlay_mapdetailpager_pagertitle_trend);
        assertEquals(View.VISIBLE, trendTab.getVisibility());
        trendTab.performClick();
        ShadowLooper.idleMainLooper();
        View hrChart = findById(page.getWindow().getDecorView(), R.id.View_linechart_trailrecordtrend_hrMask);
        hrChart.performClick();
        Intent trend = shadowOf(page).getNextStartedActivity();
        assertEquals(TrailRecordHRTrendActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals(((Number) session.server.store.list("map.trails").get(0).get("starttime")).longValue(),
                trend.getLongExtra("trailbegintime", 0));
        Robolectric.buildActivity(TrailRecordHRTrendActivity.class, trend).setup();
    }

    private static View findById(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findById(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
