/*
 * Shows a community page whose section 0 is a header with hot-topic and popular-activities panels,
 * and whose later sections are content rows. Rows of section 1 and up are first passed to
 * ContentListAdapter's getView. Section 0 inflates view_world_community_top, and taps on its two
 * panels are forwarded to listeners registered through the setters. The listener fields are read
 * only when a tap happens, so a setter called after the header was built still takes effect.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

import java.util.List;
import java.util.Map;

public class CommunityTopAdapter extends ContentListAdapter {
    
    private String logTag = CommunityTopAdapter.class.getSimpleName();
    private OnHotTopicClickListener hotTopicListener;
    private OnPopActivitiesClickListener popActivitiesListener;
    private CommunityTopListener communityListener;
    
    public interface OnPopActivitiesClickListener {
        void onPopActivitiesClick();
    }
    
    public void setPopActivitiesListener(OnPopActivitiesClickListener popActivitiesListener) {
        this.popActivitiesListener = popActivitiesListener;
    }
    
    public interface OnHotTopicClickListener {
        void onHotTopicClick();
    }
    
    public void setHotTopicListener(OnHotTopicClickListener l) {
        hotTopicListener = l;
    }
    
    public interface CommunityTopListener {}
    
    public void setCommunityListener(CommunityTopListener l) {
        communityListener = l;
    }
    
    public CommunityTopAdapter(Context context, List<? extends Map<String, ?>> items,
            int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        LogUtil.trace(logTag);
        // Assigned after super(...) returns, so it overrides whatever value ContentListAdapter's
        // constructor left in showDate.
        this.showDate = true;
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
        // A recycled view is returned as it is, because the header binds no per-row data.
        if (view == null) {
            switch (viewType) {
                case 0:
                    // Inflated without a parent, so the list attaches it itself.
                    view = inflater.inflate(R.layout.view_world_community_top, null);
                    RelativeLayout layoutHotTopic = (RelativeLayout)view.findViewById(R.id.view_world_community_layout_hottopic);
                    layoutHotTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked on each tap, so a tap before any listener is set does
                            // nothing.
                            if(hotTopicListener != null) {
                                hotTopicListener.onHotTopicClick();
                            }
                        }
                        });
                    RelativeLayout layoutPopActivities = (RelativeLayout)view.findViewById(R.id.view_world_community_layout_popactivities);
                    layoutPopActivities.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popActivitiesListener != null) {
                                popActivitiesListener.onPopActivitiesClick();
                            }
                        }
                        });
                    return view;
    
                default:
                    return view;
            }
        }
        return view;
    }
}
