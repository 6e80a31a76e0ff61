/*
 * Shows a sport campaign page: section 0 is a header with a cover image and an article count taken
 * from a Campaign stored under "supertop", and later sections are passed to ContentListAdapter.
 * The header is inflated once, its views are kept in a TopViewHolder set as the view's tag, and it
 * is rebound on each getView call. Taps on the cover and on the post area both go through one
 * shared click listener, which dispatches by view id to OnSportTopClickListener.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Campaign;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SportDetailAdapter extends ContentListAdapter {
    
    private String logTag = SportDetailAdapter.class.getSimpleName();
    
    public interface OnSportTopClickListener {
        void onCoverClick();
        void onPostClick();
    }
    
    private OnSportTopClickListener listener;
    
    public void setTopClickListener(OnSportTopClickListener listener) {
        this.listener = listener;
    }
    
    private class TopViewHolder {
        public RecyclingImageView cover;
        public TextView     contentsNum;
        View                postLayout;
        
        public TopViewHolder(View v) {
            cover = (RecyclingImageView) v.findViewById(R.id.view_social_sport_detail_top_cover);
            contentsNum = (TextView) v.findViewById(R.id.view_social_sport_detail_top_contents_num);
            postLayout = v.findViewById(R.id.view_social_sport_detail_top_layout_post);
        }
    }
    
    /**
     * Shared by the cover and the post area: the clicked view's id decides which callback runs,
     * and nothing happens while no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtil.debug(logTag, "sports detail adapter clicked., id=%d", view.getId());
            if(listener != null) {
                if(view.getId() == R.id.view_social_sport_detail_top_cover) {
                    listener.onCoverClick();
                } else if(view.getId() == R.id.view_social_sport_detail_top_layout_post) {
                    listener.onPostClick();
                }
            }
        }
    };

    public SportDetailAdapter(Context context, List<? extends Map<String, ?>> items) {
        // Passes resource 0 and no from or to mappings to ContentListAdapter.
        super(context, items, 0, null, null);
        LogUtil.trace(logTag);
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
        LogUtil.debug(logTag, "getView(): pos=%d, viewtype=%d", position, viewType);
        if (view == null) {
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.view_social_sport_detail_top, null);
                    TopViewHolder holder = new TopViewHolder(view);
                    view.setTag(holder);
                    holder.postLayout.setOnClickListener(clickListener);
                    holder.cover.setOnClickListener(clickListener);
                    break;

                default:
                    return view;
            }
        }
        
        // getItem returns the section map itself for section 0, because its value is not a list,
        // so the Campaign is read from it by key.
        Object item = getItem(position);
        switch (viewType) {
            case 0:
                if (item != null) {
                    Campaign csu = (Campaign)((Map)item).get("supertop");
                    TopViewHolder holder = (TopViewHolder) view.getTag();

                    if(csu.superInfo != null) {
                        if(csu.superInfo.image != null) {
                            loadImage(holder.cover, csu.superInfo.image, false, false);
                        }
                        // A superInfo status of 2 or higher hides the post area.
                        if(csu.superInfo.status >= 2) {
                            holder.postLayout.setVisibility(View.GONE);
                        }
                    }
                    // Locale.US keeps the article count in Western digits.
                    holder.contentsNum.setText(String.format(Locale.US, "%d", csu.articleCount));
                }
                break;

            default:
                break;
        }
        
        return view;
    }
}
