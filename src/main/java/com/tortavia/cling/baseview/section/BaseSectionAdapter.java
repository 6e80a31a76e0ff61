/*
 * Flattens sections into one RecyclerView list and maps each position back to its section. locate
 * walks the sections and adds up their sizes. getItemViewType and onBindViewHolder both use it to
 * choose between the subclass's header, footer and item callbacks.
 */
package com.tortavia.cling.baseview.section;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter of sections: each section is a header, its items and, when hasFooter
 * says so, a footer, one after another in the list.
 */
public abstract class BaseSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All three view types are negative, and the create methods receive them unchanged.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getSectionItemCount(int sectionIndex);

    protected abstract boolean hasFooter(int sectionIndex);

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int headerType);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int footerType);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemType);

    protected abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionIndex);

    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int sectionIndex);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex);

    /**
     * Finds the section of a list position: {section, index} where index is -1 for its header,
     * the item's index for an item, and the item count for its footer.
     */
    private int[] locate(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            // A section takes its header, its items and an optional footer. Take two sections of
            // size 4 (two items and a footer) and 2 (one item, no footer). Position 5 leaves 1
            // after the first section and gives {1, 0}, the first item of section 1. Position 3
            // gives {0, 2}, the footer of section 0.
            int size = 1 + getSectionItemCount(section) + (hasFooter(section) ? 1 : 0);
            if (position < size) {
                return new int[]{section, position - 1};
            }
            position -= size;
        }
        // Positions at or past getItemCount have no section.
        throw new IndexOutOfBoundsException("no section at this position");
    }

    public boolean isSectionHeaderPosition(int position) {
        return locate(position)[1] == -1;
    }

    public boolean isSectionFooterPosition(int position) {
        int[] at = locate(position);
        // An index equal to the item count occurs only when the section has a footer, because
        // otherwise the section ends before it.
        return at[1] == getSectionItemCount(at[0]);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getSectionItemCount(section) + (hasFooter(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Each call of this method runs locate once or twice, so its cost grows with the number of
        // sections before the position.
        if (isSectionHeaderPosition(position)) {
            return TYPE_SECTION_HEADER;
        }
        return isSectionFooterPosition(position) ? TYPE_SECTION_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return createHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return createFooterViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == -1) {
            bindHeaderViewHolder(holder, at[0]);
        } else if (at[1] == getSectionItemCount(at[0])) {
            bindFooterViewHolder(holder, at[0]);
        } else {
            bindItemViewHolder(holder, at[0], at[1]);
        }
    }
}
