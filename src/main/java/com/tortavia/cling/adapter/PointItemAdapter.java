/*
 * Binds PointsHistory.PointRecord items into point-history rows showing the time as HH:mm, the
 * description and the points awarded, with child views cached in a PointHolder.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.PointsHistory;
import com.tortavia.cling.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 积分记录列表适配器
 */

public class PointItemAdapter extends BaseListAdapter {

    public PointItemAdapter(Context context, List<? extends Map<String, ?>> dataArray)
    {
        super(context, dataArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_social_point_item, null);
            PointHolder holder = new PointHolder(convertView);
            convertView.setTag(holder);
        }
        if (convertView != null)
        {
            Object object = getItem(position);
            // A null item leaves the row unbound, and items of any other type throw
            // ClassCastException at the cast.
            if (object != null)
            {
                PointsHistory.PointRecord point = (PointsHistory.PointRecord)object;
                PointHolder holder = (PointHolder)convertView.getTag();

                // Only hours and minutes are shown, so a record at 14:05 shows 14:05 with no date.
                holder.time.setText(TimeUtils.formatDate(point.time, new SimpleDateFormat("HH:mm", Locale.US)));
                holder.title.setText(point.desc);
                // A plus sign is always prepended, so 20 shows as +20 and -5 would show as +-5.
                holder.message.setText("+" + point.point);
            }
        }

        return convertView;
    }

    /**
     * ViewHolder模式优化代码
     */
    private class PointHolder
    {
        TextView time;
        TextView title;
        TextView message;

        public PointHolder(View convertView)
        {
            time = (TextView)convertView.findViewById(R.id.view_social_point_item_time);
            title = (TextView)convertView.findViewById(R.id.view_social_point_item_title);
            message = (TextView)convertView.findViewById(R.id.view_social_point_item_msg);
        }
    }
}
