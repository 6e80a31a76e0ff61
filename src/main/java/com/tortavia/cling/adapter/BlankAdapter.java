package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Only the content sections get real rows. Section 0 becomes an empty placeholder view.
 */
public class BlankAdapter extends ContentListAdapter {

    /** Set on an article's own page. Its post shows in full either way: BlankAdapter leaves expandable off, so no text is cut to three lines. */
    public boolean isArticleDetail = false;

    public BlankAdapter(Context context, List<? extends Map<String, ?>> items,
            int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        // This runs after the parent constructor, so these flag values are the ones in effect.
        initDefaults();
    }
    
    private void initDefaults() {
        this.showAvatar = true;
        this.showDate = false;
        this.showImages = true;
        this.showLinks = true;
        this.showActions = false;
        this.showFooter = true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if(viewType >= 1) {
            View v = super.getView(position, view, parent);
            if(v != null) {
                return v;
            }
        }
        if (view == null) {
            // The placeholder is never bound to data.
            view = new View(context);            
        }
        return view;
    }
}
