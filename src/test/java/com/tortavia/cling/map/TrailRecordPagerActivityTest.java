/*
 * Tests for a trail's record page, each opened through session.openRecord. The first stores thirty
 * heart-rate points keyed to the server trail's start time, goes from the trend tab to
 * TrailRecordHRTrendActivity, and checks the labels, the average and the touch tag there before
 * coming back. The second follows the share icon to PostActivity, checks the map snapshot's width
 * and posts. The third stores a GPS track ending in an out-of-range fix and scans the drawn map
 * for the dashed line's color. findById is a depth-first view search used for views looked up from
 * a window's root.
 */
package com.tortavia.cling.map;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.social.tip.mapsubview.ClingTrackTipView;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A listed trail opens its record page alone; its heart-rate chart opens the trend page, from which
 * back returns to the record, and which draws the trail's heart rate with its labels spread over the
 * chart, its average under its word, and a touched point's tag readable in the window; its share
 * icon opens the post page with the map, and Post sends both.
 */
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
        // Opening the record must not start a further screen.
        assertNull(shadowOf(page).getNextStartedActivity());
        // The heart-rate points below are keyed to this start time so the trend page finds them
        // under the trail.
        long start = ((Number) session.server.store.list("map.trails").get(0).get("starttime")).longValue();
        for (int i = 0; i < 30; i++) {    // the band's points of the trail, as its GPS upload stores them
            PERIPHERAL_GOGPS_UPSTREAMDATA point = new PERIPHERAL_GOGPS_UPSTREAMDATA();
            point.timestamp = start;
            // Points are a minute apart, spanning 0 to 1740 seconds.
            point.secondindex = i * 60;
            // Rates repeat 100, 110, 120, 130, 140; thirty points are six full cycles, so the
            // average is 120, as asserted below.
            point.heartrate = (short) (100 + i % 5 * 10);
            GpsDataDatabase.getInstance().saveUpstreamData(ClingDatabase.getInstance().getWritableDatabase(), point, 0f);
        }
        SignedInApp.tap(page.findViewById(R.id.Rlay_mapdetailpager_pagertitle_trend));
        SignedInApp.tap(findById(page.getWindow().getDecorView(), R.id.View_linechart_trailrecordtrend_hrMask));
        Intent trend = shadowOf(page).getNextStartedActivity();
        assertEquals(TrailRecordHRTrendActivity.class.getName(), trend.getComponent().getClassName());
        // The trend page gets the trail's start as its "trailbegintime" extra.
        assertEquals(start, trend.getLongExtra("trailbegintime", 0));
        // The record is paused as Android does when another screen comes up; it is resumed further
        // down.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        ActivityController<TrailRecordHRTrendActivity> trendPage = Robolectric.buildActivity(TrailRecordHRTrendActivity.class, trend).setup();
        // Collects the distinct tops of TextViews at left 0 in the base zone. Nine or more
        // different tops means the y-axis labels sit on separate rows, not stacked; null keeps
        // waitFor polling, including while the zone is missing.
        waitFor(() -> {    // the y-axis labels, one row each
            Set<Integer> tops = new HashSet<>();
            View zone = trendPage.get().findViewById(R.id.Rlay_TrailRecordHrTrend_BaseZone);
            for (int i = 0; zone != null && i < ((ViewGroup) zone).getChildCount(); i++) {
                View label = ((ViewGroup) zone).getChildAt(i);
                if (label instanceof TextView && label.getLeft() == 0) tops.add(label.getTop());
            }
            return tops.size() >= 9 ? tops : null;
        });
        TextView average = trendPage.get().findViewById(R.id.Txtv_TrailRecordHrTrend_AvgHrValue);
        assertEquals("120", average.getText().toString());
        assertTrue(average.getHeight() > 0);
        // The "average heart rate" word is searched for among the average value's parent's views.
        View word = MapTestSession.find((View) average.getParent(), trendPage.get().getString(R.string.TEXT_AVG_HR), false);
        // The word ends at or above the number's top, so the number sits under it.
        assertTrue(word.isShown() && word.getBottom() <= average.getTop());   // the number under its word
        View root = trendPage.get().getWindow().getDecorView();
        // tap touches the centre of the draw zone, which should select a data point and show its
        // tag.
        SignedInApp.tap(trendPage.get().findViewById(R.id.Rlay_TrailRecordHrTrend_DrawZone));   // a finger on the chart's middle
        TextView tag = (TextView) findById(root, R.id.TextView_sports_chart_flag_left);
        // The tag shows on its left or its right variant; the right one is used when the left one
        // is hidden.
        if (!tag.isShown()) tag = (TextView) findById(root, R.id.TextView_sports_chart_flag_right);
        int[] at = new int[2];
        tag.getLocationInWindow(at);
        // The tag must mention bpm and lie fully inside the window horizontally: its left at least
        // 0 and its right edge within the root's width.
        assertTrue(tag.getText().toString(), tag.getText().toString().contains("bpm") && at[0] >= 0 && at[0] + tag.getWidth() <= root.getWidth());
        // Luminance runs from 0 to 1; above 0.8 is a light text color.
        assertTrue(Color.luminance(tag.getCurrentTextColor()) > 0.8f);   // light on the chart's dark ground
        trendPage.get().onBackPressed();
        trendPage.pause().stop().destroy();
        // Resuming and idling lets the record page handle the return from the trend page.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);   // back on the record
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareIconPostsTheTrailWithItsMap() throws Exception {
        TrailRecordPagerActivity page = session.openRecord(10);
        NavigationBarView bar = page.findViewById(R.id.NarBar_mapdetailpager_nav);
        // The second-to-last child of the bar holds the right-side button; index 1 is its picture,
        // the share icon.
        SignedInApp.tap(((ViewGroup) bar.getChildAt(bar.getChildCount() - 2)).getChildAt(1));   // the share icon
        PostActivity post = (PostActivity) MapTestSession.follow(page);
        ClingTrackTipView tip = post.findViewById(R.id.activity_social_post_track_tip_view);
        // The post's tip view keeps the snapshot bitmap as its image view's tag; the same width as
        // the map view means the whole map width was captured.
        assertEquals(page.findViewById(R.id.Mapv_trialrecordpager_Track_Amap).getWidth(), ((Bitmap) tip.getSnapShotImgv().getTag()).getWidth());
        ((EditText) post.findViewById(R.id.activity_social_post_edittext_content)).setText("Evening run");
        NavigationBarView postBar = post.findViewById(R.id.cling_social_post_navigation_bar_view);
        // Index 0 of the post bar's right group is its text button, Post.
        SignedInApp.tap(((ViewGroup) postBar.getChildAt(postBar.getChildCount() - 2)).getChildAt(0));   // Post
        // Polls until the server holds a social post, then yields that post's "trail" map.
        Map<?, ?> trail = waitFor(() -> session.server.store.list("social.posts").isEmpty() ? null
                : (Map<?, ?>) session.server.store.list("social.posts").get(0).get("trail"));
        assertEquals(7, ((Number) trail.get("gpsid")).intValue());
        // A non-empty "img" means the map image was sent along with the trail.
        assertTrue(((String) trail.get("img")).length() > 0);
    }

    /** A trail that ends paused, its last fix out of range: the paused stretch is drawn, dashed. */
    @Test
    public void routeEndingInABadFixDrawsItsLastStretch() throws Exception {
        // Fixes are one minute apart from two hours ago; latitude steps 0.002 degrees north, about
        // 222 m.
        long start = System.currentTimeMillis() / 1000 - 7200;
        List<Map<String, Object>> gps = new ArrayList<>();
        for (int i = 0; i < 4; i++) {    // running, paused, paused, then a fix with no valid latitude
            Map<String, Object> p = new HashMap<>();
            p.put("t", start + i * 60);
            // 95 degrees is past the valid range of at most 90, so the last fix cannot be placed.
            p.put("lat", i == 3 ? 95.0 : 31.2 + i * 0.002);
            p.put("lng", 121.4);
            // Only the first fix has "tr" set to 1; the next fixes are the paused stretch the test
            // expects to see drawn dashed.
            p.put("tr", i == 0 ? 1 : 0);
            gps.add(p);
        }
        Map<String, Object> track = new HashMap<>();
        // The track is stored under id 7 in "map.gps" before the record opens, so the record page
        // can fetch it.
        track.put("id", 7L);
        track.put("gps", gps);
        session.server.store.list("map.gps").add(track);
        MapView map = session.openRecord(10).findViewById(R.id.Mapv_trialrecordpager_Track_Amap);
        int dashed = map.getResources().getColor(R.color.gainsboro);
        // Each poll centres the camera on 31.202, the middle of the three valid fixes, at zoom 15,
        // draws the map into a bitmap and looks for a pixel exactly equal to gainsboro; null means
        // draw again.
        waitFor(() -> {    // zoomed in on the route, the paused stretch in the dashed line's color
            map.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(31.202, 121.4), 15, 0, 0)));
            Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            map.draw(new Canvas(shot));
            for (int x = 0; x < shot.getWidth(); x++)
                for (int y = 0; y < shot.getHeight(); y++)
                    if (shot.getPixel(x, y) == dashed) return true;
            return null;
        });
    }

    /**
     * Returns root itself on an id match; otherwise it searches the children in order,
     * depth-first, returns the first match, and returns null when no view has the id.
     */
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
