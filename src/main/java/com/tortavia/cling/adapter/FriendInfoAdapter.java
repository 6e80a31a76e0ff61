/*
 * Builds each friend row in code: an avatar beside a column with the nickname over the message.
 * Each row is filled from a FriendInfo item in the list that AdapterCallbacks keeps. Rows are
 * recycled, so binding sets every view again. The message shows only for a request that has text,
 * and the avatar is either cleared or loaded through Glide as a circle.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.model.person.FriendInfo;

/**
 * The rows of the friend screens (friends, search results, friend requests): the avatar, the
 * nickname and, for a request, its message. A tap goes to the ItemClickListener with the
 * FriendInfo.
 */
public class FriendInfoAdapter extends AdapterCallbacks {

    private final Context context;

    public FriendInfoAdapter(Context context) {
        this.context = context;
    }

    class FriendViewHolder extends BaseViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final TextView message;

        FriendViewHolder(LinearLayout row, ImageView avatar, TextView nickname, TextView message) {
            super(row);
            this.avatar = avatar;
            this.nickname = nickname;
            this.message = message;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Sizes are given in dp and turned into pixels here; at density 2 the padding is 24px and
        // the avatar 80px square.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(context);
        int size = (int) (40 * density);
        row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView nickname = new TextView(context);
        nickname.setTextColor(Color.BLACK);
        nickname.setTextSize(16);
        TextView message = new TextView(context);
        message.setTextColor(Color.GRAY);
        texts.addView(nickname);
        texts.addView(message);
        row.addView(texts);
        return new FriendViewHolder(row, avatar, nickname, message);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        // Both casts rely on every row coming from onCreateItemViewHolder and every item being a
        // FriendInfo.
        FriendViewHolder row = (FriendViewHolder) holder;
        FriendInfo friend = (FriendInfo) data;
        row.nickname.setText(friend.nickname);
        boolean showMessage = friend.isRequest() && !TextUtils.isEmpty(friend.message);
        // Text and visibility are both reset because a recycled row may still hold an earlier
        // request's message.
        row.message.setText(showMessage ? friend.message : null);
        row.message.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        row.avatar.setBackgroundColor(0xFFB0BEC5);
        if (TextUtils.isEmpty(friend.avatar)) {
            // Clearing stops a load still running for the row's previous friend, which could
            // otherwise land on this row later.
            Glide.clear(row.avatar);
            row.avatar.setImageDrawable(null);
        } else {
            // Glide ties the load to this ImageView, so a later bind of the same row replaces it.
            Glide.with(context).load(friend.avatar).transform(new CircleTransform(context)).into(row.avatar);
        }
    }
}
