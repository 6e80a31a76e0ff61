/*
 * Binds UserProfile2 items to search-result rows showing avatar, a display name, a gender icon and
 * one line of text whose content depends on displayMode. Rows are recycled through a
 * SearchViewHolder kept in the view tag.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseListAdapter{
	/**
	 * 0 shows the signature and the level layout, 1 the province; setDisplayMode ignores values of
	 * 2 or more and keeps the current mode.
	 */
	private int displayMode = 0;

	public SearchResultAdapter(Context ctx, List<? extends Map<String, ?>> items) {
		super(ctx,items);
	}

	public void setDisplayMode(int displayMode) {
		if (displayMode < 2)
			this.displayMode = displayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Reuse the view if there is one
		if (view == null) {
			view = inflater.inflate(R.layout.view_social_search_result, null);
			view.setTag(new SearchViewHolder(view, context, null));
		}

		// Retrieve the data item
		Object item = getItem(position);
		if (view != null) {
			final SearchViewHolder holder = (SearchViewHolder) view.getTag();
			
			if (item != null) {
				
				// Items are cast to UserProfile2 although the constructor's list is typed as maps,
				// so any other item type throws ClassCastException here.
				UserProfile2 up =  (UserProfile2)item;

				loadImage(holder.avatar, up.avatar, true, true);

				// The name falls back from nickname to email to member name; when all are null the
				// row keeps whatever text it showed before.
				if (up.nickName != null)
					holder.nickname.setText(up.nickName);
				else if (up.email != null)
					holder.nickname.setText(up.email);
				else if (up.memberName != null)
					holder.nickname.setText(up.memberName);
				
				// Only gender 1 gets the female icon; every other value shows the male one.
				int imgId = up.gender == 1? R.drawable.gender_female_new: R.drawable.gender_male_new;
				holder.gender.setImageResource(imgId);
				
				if (displayMode == 0) {
					// A signature holding the text null, in any letter case, counts as missing and
					// is replaced by a light gray placeholder string.
					if (up.signature != null && up.signature.compareToIgnoreCase("null") != 0) {
						holder.signature.setTextColor(this.context.getResources().getColor(R.color.grey));
						holder.signature.setText(up.signature);
					} else {
						holder.signature.setTextColor(this.context.getResources().getColor(R.color.lightgray));
						holder.signature.setText(R.string.SOCIAL_CONTENT_MEMBER_NO_SIGN);
					}
					// Level display is handed to positionLayout from ClingBaseView with the
					// profile's level2 value.
					holder.positionLayout(up.level2, holder.level, 2, 8);
				} else if (displayMode == 1) {
					if (up.province != null) {
						holder.signature.setTextColor(this.context.getResources().getColor(R.color.grey));
						holder.signature.setText(up.province);
					} else {
						holder.signature.setTextColor(this.context.getResources().getColor(R.color.lightgray));
						holder.signature.setText(R.string.SOCIAL_CONTENT_LIKE_USERS_NO_PROVINCE);
					}
				}
				
			}
		}
		return view;
	}

	/**
	 * Holds the row's child views; built from the row view, the context and no attributes.
	 */
	private class SearchViewHolder extends ClingBaseView {

		public RecyclingImageView avatar = null;
		public TextView nickname = null;
		public TextView signature = null;
		public ImageView gender = null;
		public RelativeLayout level = null;
		
		public SearchViewHolder(View aRowView, Context ctx, AttributeSet attrs) {
			super(aRowView, ctx, attrs);
			avatar = (RecyclingImageView) aRowView.findViewById(R.id.view_social_search_item_avatar);
			nickname = (TextView) aRowView.findViewById(R.id.view_social_search_item_nickname);
			gender = (ImageView) aRowView.findViewById(R.id.view_social_search_item_gender);
			signature = (TextView) aRowView.findViewById(R.id.view_social_search_item_signature);
			level = (RelativeLayout)aRowView.findViewById(R.id.view_social_search_item_level);
		}
	}


}
