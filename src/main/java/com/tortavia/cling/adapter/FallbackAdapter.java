/*
 * Shows ContentListAdapter's post rows and leaves the leading type 0 row empty, returning the
 * recycled view as it is or a blank View when there is none.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.util.LogUtil;

import java.util.List;
import java.util.Map;

public class FallbackAdapter extends ContentListAdapter {

    private static final String TAG = "g";

    public FallbackAdapter(final Context aContext, final List<? extends Map<String, ?>> aList, int layout, String[] from, int[] to) {
        super(aContext, aList, layout,  from, to);

        LogUtil.logTag(TAG);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);
        if(type >= 1) {
            View v = super.getView(position, view, parent);
            if(v != null)
                return v;
        }

        if(view == null)
            view = new View(context);

        return view;
    }

}
