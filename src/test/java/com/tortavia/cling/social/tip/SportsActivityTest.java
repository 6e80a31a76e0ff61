/*
 * Drives the social center into the sports-event screens against the local server owned by a fresh
 * SignedInApp, seeding its store directly with users, events and posts. The first test walks from
 * a center row to the community, then the events list, then one event's detail, then the post
 * composer, taking each started activity with app.follow in turn, and finally checks that the
 * store holds the new post. The second test empties the event list on the server and pulls the
 * center list to refresh, then checks that the header pager has no pages and the list is still
 * shown.
 */
package com.tortavia.cling.social.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.model.community.SportsEvent;
import com.tortavia.cling.social.SocialCenterActivity;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.clingsdk.util.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Sports events: from the social center's community Ann opens the events, then one event with Bob's post in it. */
@RunWith(RobolectricTestRunner.class)
public class SportsActivityTest {
    /**
     * Rebuilt before every test and stopped after it, so each test starts with its own server
     * store and signed-in user id.
     */
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Depth-first search of the view tree that matches any TextView whose text contains the
     * string, so "10K" matches a row reading "Finished the 10K".
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Builds each row through the adapter instead of reading laid-out children, so rows that are
     * scrolled off screen still count. With no adapter yet the loop condition fails at once and
     * the result is false.
     */
    private static boolean listShows(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return true;
        return false;
    }

    @Test
    public void opensAnEventWithThePostsMadeForIt() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        // Times are in epoch seconds; the event runs from one day (86400 s) before now to one day
        // after, so it is current when the screens load.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> event = new HashMap<>();
        // The id is taken before the event is stored so that the post below can point at it
        // through superid.
        long eventId = app.server.store.nextId();
        event.put("id", eventId);
        event.put("title", "Spring 10K");
        event.put("begintime", now - 86400);
        event.put("endtime", now + 86400);
        app.server.store.list("social.supers").add(event);
        Map<String, Object> post = new HashMap<>();
        post.put("id", app.server.store.nextId());
        post.put("userid", bob);
        post.put("superid", eventId);
        post.put("content", "Finished the 10K");
        post.put("time", now);
        app.server.store.list("social.posts").add(post);

        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        // Row index 3 is tapped next, so the wait needs at least four rows before the tap is safe.
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 3);
        SocialServerRig.tapRow(tiles, 3);
        Activity community = app.follow(center);
        SignedInApp.tap(community.findViewById(R.id.Rlay_Social_CommunityNew_ToAct));
        Activity events = app.follow(community);
        ListView list = events.findViewById(R.id.cling_social_sports_refresh_view);
        // Row 0 is not the one checked; the wait holds until row 1 is a SportsEvent, which means
        // the seeded event has loaded and can be tapped.
        SignedInApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && list.getAdapter().getItem(1) instanceof SportsEvent);
        SocialServerRig.tapRow(list, 1);
        Activity detail = app.follow(events);
        // The detail screen must receive the seeded event's id under idKey; the int extra widens
        // to long for the comparison, and 0 means it is missing.
        assertEquals(eventId, detail.getIntent().getIntExtra(PathConstants.idKey, 0));
        ListView posts = detail.findViewById(R.id.cling_social_sports_detail_refresh_view);
        SignedInApp.await(() -> listShows(posts, "Finished the 10K"));

        // Ann posts into the event from its page
        SignedInApp.await(() -> posts.getChildCount() > 1 && posts.getChildAt(1).findViewById(R.id.view_social_sport_detail_top_layout_post) != null);
        // The post button lives inside the list's second child, which exists only once the list
        // has laid out; that is why the wait above checks for it.
        SignedInApp.tap(posts.getChildAt(1).findViewById(R.id.view_social_sport_detail_top_layout_post));
        Activity write = app.follow(detail);
        ((EditText) write.findViewById(R.id.activity_social_post_edittext_content)).setText("Ran it in 52 minutes");
        // The composer's right navigation button sends the text.
        SignedInApp.clickNavRight(write.findViewById(R.id.cling_social_post_navigation_bar_view));
        // The check reads the server store rather than the screen, because the post counts only
        // once the server has recorded it.
        SignedInApp.await(() -> posted(eventId, "Ran it in 52 minutes"));
    }

    /** A refresh of the social center that finds no event left empties its header of event pictures, and the screen stays. */
    @Test
    public void theEventHeaderEmptiesWhenNoEventIsLeft() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (String title : new String[]{"Spring 10K", "Summer swim"}) {
            Map<String, Object> event = new HashMap<>();
            event.put("id", app.server.store.nextId());
            event.put("title", title);
            // Each picture URL points at the local server's own port, with a file name derived
            // from the title's hashCode, so the two events get different image addresses.
            event.put("image", "http://127.0.0.1:" + app.server.getPort() + "/" + title.hashCode() + ".png");
            event.put("begintime", now - 86400);
            event.put("endtime", now + 86400);
            app.server.store.list("social.supers").add(event);
        }
        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        // The header pager is found by this tag string, which spells out the adapter's constant
        // name.
        String header = "com.tortavia.cling.baseadapter.ClingSocialCenterAdapter.KEY_STRING_SOCIAL_CENTER_HEADER";
        // The wait needs both the header view and its adapter, so the refresh that follows starts
        // from a header that holds pictures.
        SignedInApp.await(() -> tiles.findViewWithTag(header) != null && ((ViewPager) tiles.findViewWithTag(header)).getAdapter() != null);

        // The lock is the store itself, because the server's thread reads this list while it
        // answers requests.
        synchronized (app.server.store) {
            app.server.store.list("social.supers").clear();
        }
        // Simulates a pull-down at x=10: a finger goes down at y=0, moves to y=1000, and lifts at
        // y=1000. MotionEvent.obtain takes down time, event time, action, x, y and meta state, and
        // each event is recycled once it has been delivered.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            MotionEvent pull = MotionEvent.obtain(0, 0, step[0], 10, step[1], 0);
            tiles.onTouchEvent(pull);
            pull.recycle();
        }
        // With no events left on the server, the refreshed header pager must end up with zero
        // pages.
        SignedInApp.await(() -> ((ViewPager) tiles.findViewWithTag(header)).getAdapter().getCount() == 0);
        tiles.findViewWithTag(header).requestLayout(); // as a picture that arrives late lays it out again
        // Waits until the layout pass requested above has run, so the assertion checks the screen
        // after an empty header has been laid out.
        SignedInApp.await(() -> !tiles.isLayoutRequested());
        assertTrue(tiles.isShown());
    }

    /**
     * True only if the store holds a post with this text, this event id and the signed-in user as
     * author. Values are read through Number so that both Integer and Long entries compare
     * correctly.
     */
    private boolean posted(long eventId, String text) {
        synchronized (app.server.store) { // the server's thread adds to it
            for (Map<String, Object> p : app.server.store.list("social.posts"))
                if (text.equals(p.get("content")) && ((Number) p.get("superid")).longValue() == eventId
                        && ((Number) p.get("userid")).longValue() == app.user) return true;
        }
        return false;
    }
}
