/*
 * Base for RecyclerView lists with an optional header view placed at adapter position 0, ahead of
 * a flat item list. getItemCount and getItemViewType count the header as type 0, and
 * onCreateViewHolder wraps it in a HeaderViewHolder. onBindViewHolder skips the header and shifts
 * every other row back by one through getDataPosition before handing the item to the subclass's
 * bindContentViewHolder. Grid and staggered-grid layouts are made to give the header a full row.
 */
package com.tortavia.cling.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager that is already present when the adapter is attached gets this
        // span lookup; other managers keep their own spans.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the header spans the whole row
                    return getItemViewType(position) == 0
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    private ArrayList<Object> items = new ArrayList<>();

    private View headerView;

    public View getHeaderView() {
        return headerView;
    }

    /**
     * notifyItemInserted(0) tells the RecyclerView that a row appeared at the top, so existing
     * rows shift down by one without a full rebind.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    public int getDataPosition(RecyclerView.ViewHolder vh) {
        // While a header is set, the data position is the layout position minus one; for example,
        // layout position 3 is item 2. Without a header the two are equal.
        int position = vh.getLayoutPosition();
        if (headerView != null)
            position--;

        return position;
    }

    public void addItems(ArrayList<Object> array) {
        items.addAll(array);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (headerView == null)
            return items.size();
        else
            return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every content row is type 1, so createContentViewHolder always receives viewType 1.
        if (headerView == null)
            return 1;

        if (position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (getItemViewType(position) == 0) {
            return;
        }

        // The data position is captured in a final local, so the click listener reports the item
        // this holder was bound to.
        int dataPosition = getDataPosition(viewHolder);
        final Object item = items.get(dataPosition);

        bindContentViewHolder(viewHolder, dataPosition, item);

        // The listener is read at bind time, so a listener set later applies only to rows bound
        // after it is set.
        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(dataPosition, item);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The header holder always wraps the same headerView instance.
        if (headerView != null && viewType == 0)
            return new HeaderViewHolder(headerView);

        return createContentViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams swlp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Full span is set for the holder at layout position 0 and cleared for every other
            // holder, because a recycled holder keeps the layout params from its last row.
            swlp.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType);
    public abstract void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object item);

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T pack);
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        clickListener = l;
    }
}
