package com.tortavia.cling.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The month grid of the timeline: one cell a day, bound like a SimpleAdapter. Days after
 * lastDayPosition are still to come and are shown faded; the cell at goalDayPosition is the
 * highlighted (selected) day. sleepDayPosition and stepDayPosition name the best days, whose
 * record icon the rows carry.
 */
public class TimeLineGridAdapter extends SimpleAdapter {
    public int lastDayPosition = -1;
    public int sleepDayPosition = -1;
    public int stepDayPosition = -1;
    public int goalDayPosition = -1;

    public TimeLineGridAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                               String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        view.setAlpha(position > lastDayPosition ? 0.4f : 1f);
        view.setSelected(position == goalDayPosition);
        return view;
    }
}
