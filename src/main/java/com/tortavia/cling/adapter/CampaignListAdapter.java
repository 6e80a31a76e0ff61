/*
 * Binds a list of SportsEvent items to rows of a campaign picker, each showing the event's short
 * title, its image and a selection flag. getView inflates the row layout once per recycled view
 * and keeps its three child views in a ViewHolder stored as the view's tag, so later binds reuse
 * them. The public fields selectedPosition and loadImages are read on every bind, so a caller
 * changes them and then has the list redrawn for the change to show.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.SportsEvent;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.List;
import java.util.Map;

public class CampaignListAdapter extends BaseListAdapter {

    /**
     * -1 matches no position, so no row shows the selected flag until a caller sets an index.
     */
    public int selectedPosition = -1;
    public boolean loadImages = false;

    private class ViewHolder {
        RecyclingImageView icon;
        TextView title;
        ImageView selectFlag;

        public ViewHolder(View v) {

            icon = (RecyclingImageView) v.findViewById(R.id.Imgv_social_post_campaignlistV2_itemicon);
            title = (TextView)v.findViewById(R.id.Txtv_social_post_campaignlistV2_itemname);
            selectFlag = (ImageView)v.findViewById(R.id.Imgv_social_post_campaignlistV2_itemselectflag);
        }
    }

    public CampaignListAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String title = null;
        String imgUrl = null;

        Object itemObject = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_social_post_campaignlistv2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        if (convertView != null) {
            itemObject = getItem(position);
            if (itemObject != null) {
                // Items are cast to SportsEvent, so the data list must hold only that type or the
                // cast throws ClassCastException.
                SportsEvent event = (SportsEvent) itemObject;
                title = event.shortTitle;
                imgUrl = event.image;

                holder = (ViewHolder) convertView.getTag();

                holder.title.setText(title);
                if (!loadImages)
                    this.loadImage(holder.icon, imgUrl, true, false);
                // The unselected flag is set first on every bind so a recycled row never keeps
                // another row's selected flag. It is replaced below only at selectedPosition, and
                // only when superType is 0 or 1.
                holder.selectFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.itemunselected));

                if (position == selectedPosition && event.superType == 1) {
                    holder.selectFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.itemselected));
                } else if (position == selectedPosition && event.superType == 0) {
                    holder.selectFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.itemselected));
                }

            }
        }

        return convertView;
    }



}
