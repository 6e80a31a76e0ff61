/*
 * Checks how BaseSectionAdapter maps sections to flat positions and how SectionSpanSizeLookup
 * gives header and footer rows the full width of a three-column grid.
 */
package com.tortavia.cling.baseview.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSectionAdapterTest {

    /** Two sections: 2 items with a footer, then 3 items without. */
    private final BaseSectionAdapter adapter = new BaseSectionAdapter() {
        @Override protected int getSectionCount() { return 2; }
        @Override protected int getSectionItemCount(int section) { return section == 0 ? 2 : 3; }
        @Override protected boolean hasFooter(int section) { return section == 0; }
        @Override protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup p, int t) { return null; }
        @Override protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup p, int t) { return null; }
        @Override protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup p, int t) { return null; }
        @Override protected void bindHeaderViewHolder(RecyclerView.ViewHolder h, int s) { }
        @Override protected void bindFooterViewHolder(RecyclerView.ViewHolder h, int s) { }
        @Override protected void bindItemViewHolder(RecyclerView.ViewHolder h, int s, int i) { }
    };

    @Test
    public void headersAndFootersTakeAWholeRow() {
        // Here each section has a header: section 0 is header 0, items 1–2 and footer 3, and
        // section 1 is header 4 and items 5–7, eight positions in all.
        assertEquals(8, adapter.getItemCount());
        assertTrue(adapter.isSectionFooterPosition(3));
        assertTrue(adapter.isSectionHeaderPosition(4));
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        // The full width of 3 expected below equals the span count given to this grid.
        SectionSpanSizeLookup lookup = new SectionSpanSizeLookup(adapter, grid);
        // Position 0 is a header and position 3 a footer, so both take all 3 spans, while items 2
        // and 7 take 1 each.
        assertEquals(3, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(2));
        assertEquals(3, lookup.getSpanSize(3));
        assertEquals(1, lookup.getSpanSize(7));
    }
}
