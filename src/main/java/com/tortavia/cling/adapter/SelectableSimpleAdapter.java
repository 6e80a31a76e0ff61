/*
 * Extends SimpleAdapter's map-to-view binding with a per-row check icon that toggles a boolean
 * stored in that row's own data map under "cling_select_key". After the standard bind, getView
 * finds the view whose id was given to setCheckViewId. It paints the selected or unselected
 * drawable from the stored flag and installs a click listener that flips the flag and repaints. An
 * optional SelectFilter can block toggling for chosen positions. Because the state lives in the
 * data maps, it survives view recycling and can be read back from the list afterwards.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;

import java.util.List;
import java.util.Map;

public class SelectableSimpleAdapter extends SimpleAdapter {

    /**
     * Ids not above zero, including this -1 default, turn the check feature off, and getView
     * returns the plain SimpleAdapter view.
     */
    private int checkViewId = -1;
    private int selectedIcon = R.drawable.itemselected;
    private int unselectedIcon = R.drawable.itemunselected;
    private SelectFilter selectFilter = null;

    /**
     * Returning true from filter blocks the toggle for that position.
     */
    public interface SelectFilter {
        public boolean filter(int position);
    }

    public SelectableSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    public void setCheckViewId(int viewId) {
        checkViewId = viewId;
    }

    public void setSelectFilter(SelectFilter filter) {
        selectFilter = filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        if (checkViewId > 0) {
            Object map = getItem(position);
            if(map != null && map instanceof Map) {
                final ImageView checkView = (ImageView) v.findViewById(checkViewId);
                if(checkView != null) {
                    final Map tagMap = (Map)map;
                    final boolean selected = ClingCommonUtil.getBoolean(tagMap, "cling_select_key");
                    checkView.setImageResource(selected ? selectedIcon : unselectedIcon);
                    checkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // the filter may veto toggling this position
                            if (selectFilter == null || !selectFilter.filter(position)) {
                                // The flag is reread at click time, not taken from the value
                                // captured at bind, so repeated clicks on the same view alternate
                                // correctly.
                                final boolean currentState = ClingCommonUtil.getBoolean(tagMap, "cling_select_key");
                                tagMap.put("cling_select_key", !currentState);
                                int icon = !currentState ? selectedIcon : unselectedIcon;
                                checkView.setImageResource(icon);
                            }
                        }
                    });
                }
            }
        }
        return v;
    }
}
