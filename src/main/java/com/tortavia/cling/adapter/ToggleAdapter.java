/*
 * A ContentListAdapter with expandable turned on at construction; setEnabled changes it later.
 * Rows of section 1 and up go to ContentListAdapter, and section 0 gets an empty placeholder View.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.util.LogUtil;

import java.util.List;
import java.util.Map;

public class ToggleAdapter extends ContentListAdapter {
    
    private String logTag = ToggleAdapter.class.getSimpleName();
    
    public ToggleAdapter(Context context, List<? extends Map<String, ?>> items,
            int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        LogUtil.trace(logTag);
        // Set after the super constructor, so it overrides the value ContentListAdapter's
        // constructor left.
        this.expandable = true;
    }

    public void setEnabled(boolean b) {
        this.expandable = b;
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
            switch (viewType) {
                case 0:
                    // An empty view keeps section 0 in the list without showing any content.
                    view = new View(context, null);
                    return view;

                default:
                    return view;
            }
        }
        
        getItem(position);
        return view;
    }
}
