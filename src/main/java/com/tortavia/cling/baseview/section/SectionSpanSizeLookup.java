package com.tortavia.cling.baseview.section;

import android.support.v7.widget.GridLayoutManager;

/**
 * In a grid of sections, headers and footers take a whole row, items one cell.
 */
public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final BaseSectionAdapter adapter;
    private final GridLayoutManager layoutManager;

    public SectionSpanSizeLookup(BaseSectionAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) {
            return layoutManager.getSpanCount();
        }
        return 1;
    }
}
