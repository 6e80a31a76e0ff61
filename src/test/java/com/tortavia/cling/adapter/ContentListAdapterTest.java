/*
 * Builds a bare activity and a one-row ContentListAdapter, then checks that row 0 still gets a
 * view when there is none to reuse.
 */
package com.tortavia.cling.adapter;

import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.tortavia.cling.util.baseactivity.ClingBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentListAdapterTest {

    /**
     * An empty subclass gives Robolectric a concrete ClingBaseActivity to build.
     */
    public static class Host extends ClingBaseActivity {
    }

    @Test
    public void theFirstRowGetsAView() {
        // get() without create() returns the activity with no lifecycle run, which is enough to
        // serve as a context here.
        Host host = Robolectric.buildActivity(Host.class).get();
        List<Map<String, ?>> items = Collections.singletonList(Collections.singletonMap("title", "Top"));
        ContentListAdapter adapter = new ContentListAdapter(host, items, 0, null, null);
        ListView list = new ListView(host);
        assertNotNull(adapter.getView(0, null, list));
    }
}
