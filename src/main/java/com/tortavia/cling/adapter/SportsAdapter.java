/*
 * Binds SportsEvent items to rows with a logo, an end date, an article count and an expired
 * overlay, reusing a view holder kept in each row's tag. Items that are not SportsEvent leave the
 * row unbound.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.SportsEvent;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SportsAdapter extends BaseListAdapter {

	public SportsAdapter(Context ctx, List<? extends Map<String, ?>> items) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.view_social_sports_item, null);
			SportsViewHolder holder = new SportsViewHolder(view);
			view.setTag(holder);
		}

		Object obj = getItem(position);
		// The instanceof check alone already rules out null, so only SportsEvent items reach the
		// binding code.
		if (obj != null && obj instanceof SportsEvent && view != null) {
			SportsEvent sportsEvent = (SportsEvent) obj;
			SportsViewHolder holder = (SportsViewHolder) view.getTag();
			loadImage(holder.logo, sportsEvent.image, false, false);

			String expired = context.getString(R.string.TEXT_SOCIAL_SPORT_LIST_EXPIRED_DATE);
			// The end time is formatted as year/month/day with a US locale and placed into the
			// expired-date string resource.
			holder.expiredDate.setText(String.format(expired,
					TimeUtils.formatTime(sportsEvent.endTime, new SimpleDateFormat("yyyy/MM/dd", Locale.US))));

			String totalCounts = context.getString(R.string.TEXT_SOCIAL_SPORT_LIST_TOTAL_COUNTS);
			holder.totalCounts.setText(String.format(totalCounts, sportsEvent.articleCount));

			// Status 2 or above counts as ended and shows the mask and tip; both branches set
			// visibility because a recycled row may carry the other state.
			if (sportsEvent.status >= 2) {
				holder.expiredMask.setVisibility(View.VISIBLE);
				holder.endingTip.setVisibility(View.VISIBLE);
			} else {
				holder.expiredMask.setVisibility(View.GONE);
				holder.endingTip.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Caches the five child views looked up once when a row is inflated.
	 */
	private class SportsViewHolder {
		RecyclingImageView logo;
		View expiredMask;
		TextView expiredDate;
		TextView totalCounts;
		TextView endingTip;
		
		public SportsViewHolder(View layout) {
			logo = (RecyclingImageView) layout.findViewById(R.id.social_sports_item_sports_logo);
			expiredMask = layout.findViewById(R.id.social_sports_item_expired_mask);
			expiredDate = (TextView) layout.findViewById(R.id.social_sports_item_expired_date);
			totalCounts = (TextView) layout.findViewById(R.id.social_sports_item_total_counts);
			endingTip = (TextView) layout.findViewById(R.id.social_sports_item_ending_tip);
		}
	}
}
