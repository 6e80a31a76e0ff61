/*
 * Fills an anonymous HeaderAdapter with three strings, lays the RecyclerView out, and checks that
 * three child views appear and that none are left after clearItems and a second layout.
 */
package com.tortavia.cling.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.map.MapTestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeaderAdapterTest {

    @Test
    public void clearedItemsLeaveTheList() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderAdapter adapter = new HeaderAdapter() {
            // Each content row is a bare TextView in a HeaderViewHolder, so the binding below can
            // cast itemView back to TextView.
            @Override public RecyclerView.ViewHolder createContentViewHolder(ViewGroup g, int t) { return new HeaderViewHolder(new TextView(context)); }
            @Override public void bindContentViewHolder(RecyclerView.ViewHolder h, int p, Object item) { ((TextView) h.itemView).setText(item.toString()); }
        };
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        adapter.addItems(new ArrayList<Object>(Arrays.asList("a", "b", "c")));
        // A RecyclerView attaches children only during layout, so the count is read after this
        // pass.
        MapTestSession.layOut(list, 470);
        assertEquals(3, list.getChildCount());
        adapter.clearItems();
        // Without this second layout the old rows stay attached and the count would still read 3.
        MapTestSession.layOut(list, 470);
        assertEquals(0, list.getChildCount());
    }
}
