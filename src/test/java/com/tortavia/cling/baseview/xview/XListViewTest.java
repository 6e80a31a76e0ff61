/*
 * Sends synthetic touches to an XListView to check when a pull starts a refresh, and clicks its
 * footer to check when load-more fires, logging each listener call.
 */
package com.tortavia.cling.baseview.xview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private final List<String> calls = new ArrayList<>();
    private XListView list;

    @Before
    public void setUp() {
        list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override public void onRefresh() { calls.add("refresh"); }
            @Override public void onLoadMore(boolean manually) { calls.add("more " + manually); }
        });
    }

    /**
     * Builds a single event at x 10 and the given y, passes it straight to onTouchEvent, then
     * returns it to the event pool.
     */
    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        list.onTouchEvent(event);
        event.recycle();
    }

    /**
     * A down at y 0, a move to the distance and an up there make one vertical drag of that length.
     */
    private void pull(float distance) {
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, distance);
        touch(MotionEvent.ACTION_UP, distance);
    }

    @Test
    public void refreshesOnlyWhenPulledPastTheHeader() {
        // A 50-pixel pull should fall short of the refresh trigger, and 1000 should pass it.
        pull(50);
        assertFalse(list.isRefreshing());
        pull(1000);
        assertTrue(list.isRefreshing());
        // A pull while a refresh is still running must not log a second refresh.
        pull(1000);
        list.stopRefreshHeader();
        assertFalse(list.isRefreshing());
        assertEquals(List.of("refresh"), calls);
    }

    @Test
    public void footerLoadsMoreOnceAndOnlyWhenEnabled() {
        // The footer is the last adapter position, after the two items.
        android.view.View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        list.setPullLoadEnable(true);
        footer.performClick();
        // This click lands while loading is still running, so the log should hold only one call
        // until stopLoadMoreFooter.
        footer.performClick();
        list.stopLoadMoreFooter();
        footer.performClick();
        assertEquals(List.of("more true", "more true"), calls);
    }
}
