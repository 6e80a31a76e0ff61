/*
 * Binds chat messages to list rows, putting the signed-in user's messages in a right-aligned
 * layout and everyone else's in a left-aligned one. getItem pulls the DialogMessage for a row out
 * of the lists held in the first map of items. getItemViewType compares that message's userId with
 * the current user, and getView uses the resulting type to choose, reuse or replace a row view.
 * Each row's ChatViewHolder remembers which side it was built for, so a recycled view is reused
 * only for a message of the same side. Timestamps, text and an optional tappable image are shown
 * or hidden per message.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.DialogMessage;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatAdapter extends BaseListAdapter {

    private final String tag = ChatAdapter.class.getSimpleName();

    /**
     * Row types returned by getItemViewType; TYPE_OWN picks the right-hand layout and any other
     * type picks the left-hand one.
     */
    private final int TYPE_OWN = 0;
    private final int TYPE_PEER = 1;
    private final int TYPE_OTHER = 2;

    public ChatAdapter(final Context aContext, final List<? extends Map<String, ?>> aList) {
        super(aContext, aList);

        LogUtil.logTag(tag);

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // pos is the position as mapped by the base class's getItemId, and it indexes into the
        // lists of the first map.
        long pos = getItemId(position);

        Map<String, ?> map = items.get(0);
        Object targetItem = map;
        Object item = null;
        // Every value of the first map must be a List; as soon as one is not, the map itself is
        // returned instead of a message. When several lists are long enough for pos, the one
        // visited last wins, so the result depends on the map's iteration order. A pos past every
        // list leaves null.
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (!(value instanceof List))
                return targetItem;
            List list = (List) value;
            if (pos < list.size())
                item = list.get((int) pos);
        }

        targetItem = item;
        return targetItem;
    }

    @Override
    public int getItemViewType(int position) {

        // A null item, as for a position beyond all lists, is treated as a peer message.
        Object obj = getItem(position);
        if(obj != null) {
            DialogMessage message = (DialogMessage)obj;
            // Only a message whose userId matches the signed-in user's id counts as own.
            if (message.userId == AppState.getInstance().getCurrentUserId())
                return TYPE_OWN;
            else
                return TYPE_PEER;
        }

        return TYPE_PEER;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);

        // A recycled view built for the other side has the wrong layout and child ids, so it is
        // dropped and a fresh one is inflated below.
        if(view != null) {
            ChatViewHolder vh = (ChatViewHolder)view.getTag();
            if(vh.isRight != (type == TYPE_OWN ? true : false))
                view = null;
        }

        if (view == null) {
            // The holder gets the same side flag that picked the layout, so the ids it looks up
            // exist in the inflated view.
            view = inflater.inflate(type == TYPE_OWN ? R.layout.view_social_chat_box_right : R.layout.view_social_chat_box_left, null);
            view.setTag(new ChatViewHolder(view, type == TYPE_OWN ? true : false));
        }

        if (view != null) {

            Object obj = getItem(position);
            if(obj != null) {

                final DialogMessage message = (DialogMessage)obj;
                ChatViewHolder vh = (ChatViewHolder)view.getTag();

                loadImage(vh.avatar, message.avatar);

                // The first row always shows its time; later rows show it only when timeGap
                // exceeds 600. For example, a gap of 300 hides the date and a gap of 900 shows it.
                if(position != 0 && message.timeGap <= 600) {
                    vh.date.setVisibility(View.GONE);
                }
                else {
                    vh.date.setVisibility(View.VISIBLE);
                    vh.date.setText(TimeUtils.formatTime(message.sentTime, new SimpleDateFormat("MM/dd HH:mm", Locale.US)));
                }

                // Null or empty text hides the text bubble rather than showing a blank one.
                if(message.content != null && message.content.length() > 0) {
                    vh.message.setVisibility(View.VISIBLE);
                    vh.message.setText(message.content);
                }
                else {
                    vh.message.setVisibility(View.GONE);
                }

                if(message.imgUrl != null && message.imgUrl.length() > 0) {
                    vh.image.setVisibility(View.VISIBLE);
                    loadImage(vh.image, message.imgUrl);
                    // A new listener is set on every bind, replacing the one from the view's
                    // previous message; it captures the final message, so a tap previews this
                    // row's image.
                    vh.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(message.imgUrl);
                            // The preview receives a one-element list and opens at index 0.
                            ClingCommonUtil.previewImageList(context, list, 0);

                        }
                    });

                }
                else {
                    vh.image.setVisibility(View.GONE);
                }

            }
        }
        return view;
    }

    /**
     * Caches the four child views of a row; isRight records which layout the row was built from
     * and is what getView checks before reusing it.
     */
    private class ChatViewHolder {

        boolean isRight;

        public TextView date;
        public RecyclingImageView avatar;
        public TextView message;
        public RecyclingImageView image;

        public ChatViewHolder(View view, boolean isRight) {

            this.isRight = isRight;

            // The two layouts use different ids, so the side flag selects which set to look up.
            if(isRight) {
                this.date = (TextView)view.findViewById(R.id.view_social_chat_box_right_date);
                this.avatar = (RecyclingImageView)view.findViewById(R.id.view_social_chat_box_right_avatar);
                this.message = (TextView)view.findViewById(R.id.view_social_chat_box_right_message);
                this.image = (RecyclingImageView)view.findViewById(R.id.view_social_chat_box_right_image);
            } else {
                this.date = (TextView)view.findViewById(R.id.view_social_chat_box_left_date);
                this.avatar = (RecyclingImageView)view.findViewById(R.id.view_social_chat_box_left_avatar);
                this.message = (TextView)view.findViewById(R.id.view_social_chat_box_left_message);
                this.image = (RecyclingImageView)view.findViewById(R.id.view_social_chat_box_left_image);
            }
        }

    }
}
