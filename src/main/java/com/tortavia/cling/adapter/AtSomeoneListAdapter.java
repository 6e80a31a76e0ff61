/*
 * Binds a list of user maps to rows that either show profile details with a tickable selector or a
 * compact row with last-sync text plus a follow control or a selector. Selection lives in
 * checkedItems, one flag per position, created from the adapter's count whenever a non-empty list
 * arrives through a constructor or updateItems, so new data clears all ticks. markSelectedUsers
 * pre-ticks rows by user id, row taps toggle flags, and getSelectedUsers or getSelectedUserInfos
 * turn ticked rows back into profile objects; follow taps go to a FollowClickListener.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ somebody List Adapter: Displays all User list in the @ somebody screen
 *
 */
public class AtSomeoneListAdapter extends BaseListAdapter {

	private final String TAG = AtSomeoneListAdapter.class.getSimpleName();
	/**
	 * One selection flag per adapter position; it stays null until a non-empty list is supplied,
	 * and getView and clearSelection expect it to exist.
	 */
	private boolean[] checkedItems = null;
	/**
	 * isSelectable and showDetails pick the row layout in getView (details only when isSelectable
	 * is false and showDetails true); selectMode then chooses selector or follow control inside
	 * the compact layout.
	 */
	private boolean isSelectable = false;
	private boolean showDetails = false; // Set to true to show the user
											// details
	private boolean selectMode = false;

	
	/**
	 * Keys read by index in the compact layout: 0 user id, 1 avatar, 2 nickname, 3 gender, 6 last
	 * sync time, 7 relationship state.
	 */
	private String[] keys = new String[] { "nUserid", "strAvatar",
			"strNickname", "nGender",
			"nItemEnableFollow", "nItemIsFollowed",
			"lLstSyncTime", "nRelationship" };

	/**
	 * @param ctx
	 *            Parent's Context
	 * @param items
	 *            Items to be displayed
	 */
	public AtSomeoneListAdapter(Context ctx, List<? extends Map<String, ?>> items,
			boolean isSelectable, boolean showDetails) {
		super(ctx, items);
		LogUtil.setTag(TAG);
		this.isSelectable = isSelectable;
		this.showDetails = showDetails;
		initCheckedState(items);
	}

	/**
	 * Same as the four-argument constructor but also sets selectMode.
	 */
	public AtSomeoneListAdapter(Context ctx, List<? extends Map<String, ?>> items,
			boolean isSelectable, boolean showDetails, boolean selectMode) {
		super(ctx, items);
		LogUtil.setTag(TAG);
		this.isSelectable = isSelectable;
		this.showDetails = showDetails;
		this.selectMode = selectMode;
		initCheckedState(items);
	}

	/**
	 * Initialize the Check State controller variable
	 * 
	 * @param items
	 */
	private void initCheckedState(List<? extends Map<String, ?>> items) {
		// With a null or empty list nothing is created, so the earlier array or null is kept;
		// otherwise a fresh all-false array replaces any previous selection.
		if (items != null && items.size() > 0) {
			int size = getCount();
			this.checkedItems = new boolean[size];
		}
	}

	/**
	 * Returns null when there is no selection array or it is empty, otherwise a list, possibly
	 * empty, holding one UserProfile2 per ticked position built from that position's map.
	 */
	public ArrayList<UserProfile2> getSelectedUsers() {
		if (checkedItems != null && checkedItems.length > 0) {
			ArrayList<UserProfile2> userList = new ArrayList<UserProfile2>();
			for (int i = 0; i < checkedItems.length; i++) {
				if (checkedItems[i]) {
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>) getItem(i);
					UserProfile2 userProfile = new UserProfile2();
					userProfile.userId = ClingCommonUtil.getInteger(user,
							"nUserid");
					userProfile.nickName = ClingCommonUtil.getString(user,
							"strNickname");
					userProfile.province = ClingCommonUtil.getString(user,
							"strProvince");
					userProfile.avatar = ClingCommonUtil
							.getString(user, "strAvatar");
					userProfile.gender = ClingCommonUtil.getInteger(user,
							"nGender");
					userProfile.isGroup = ClingCommonUtil.getInteger(user,
							"nIsGroup");
					userProfile.syncTime = ClingCommonUtil.getLong(user,
							"lLstSyncTime");

					userList.add(userProfile);
				}
			}
			return userList;
		}
		return null;
	}

	private FollowClickListener listener;

	public void setListener(FollowClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Ticks every position whose nUserid matches a profile in the group; ids of zero or below
	 * never match, positions past the array are skipped, and repeated profiles just tick the same
	 * row again. The list is not refreshed here.
	 */
	public void markSelectedUsers(ArrayList<UserProfile2> userGroup) {
		if (userGroup != null && userGroup.size() > 0
				&& checkedItems != null && items != null) {
			for (UserProfile2 userProfile : userGroup) {
				for (int i = 0; i < items.size(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>) items
							.get(i);
					if (user != null) {
						int userid = ClingCommonUtil.getInteger(user, "nUserid");
						if (userid > 0 && userProfile.userId == userid
								&& (i < checkedItems.length)) {
							checkedItems[i] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Update Items in Sections
	 * 
	 * @param items
	 */
	@Override
	public void updateItems(List<? extends Map<String, ?>> items) {
		// A null or empty list keeps the current items and selection and only asks the view to
		// refresh.
		if (items != null && items.size() > 0) {
			// Under lock the items are swapped, sections recounted and the selection array rebuilt
			// from the new count before notifying; notifyAll then wakes any thread waiting on
			// lock.
			synchronized (lock) {
				this.items = items;
				countSections(this.items);
				initCheckedState(items);
				notifyDataSetChanged();
				lock.notifyAll();
			}
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike getSelectedUsers this never returns null: with no selection array it returns an empty
	 * list, and it fills the lighter Comment object without group or sync fields.
	 */
	public ArrayList<Comment> getSelectedUserInfos() {
		ArrayList<Comment> userList = new ArrayList<Comment>();
		if (checkedItems != null && checkedItems.length > 0) {
			for (int i = 0; i < checkedItems.length; i++) {
				if (checkedItems[i]) {
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>) getItem(i);
					Comment userProfile = new Comment();
					userProfile.userId = ClingCommonUtil.getInteger(user,
							"nUserid");
					userProfile.nickname = ClingCommonUtil.getString(user,
							"strNickname");
					userProfile.province = ClingCommonUtil.getString(user,
							"strProvince");
					userProfile.avatar = ClingCommonUtil
							.getString(user, "strAvatar");
					userProfile.gender = ClingCommonUtil.getInteger(user,
							"nGender");
					userList.add(userProfile);
				}
			}
		}
		return userList;
	}

	/**
	 * Requires checkedItems to exist, which holds only after a non-empty list has been supplied.
	 */
	public void clearSelection() {
		for (int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a holder is built and stored in the tag only when a new row is
		// inflated, and later binds take it back from the tag.
		View view = convertView;

		// Reuse the view if there is one
		if (view == null) {
			view = inflater.inflate(R.layout.view_social_atsomeonelistunit,
					null);
			UserViewHolder holder = new UserViewHolder(view);
			view.setTag(holder);
		}

		// Retrieve the data item
		Object item = getItem(position);
		if (view != null && item != null) {

			@SuppressWarnings("unchecked")
			Map<String, Object> itemData = (Map<String, Object>) getItem(position);
			if (itemData != null && itemData.size() > 0) {
				final UserViewHolder holder = (UserViewHolder) view.getTag();

				if (holder != null && holder instanceof UserViewHolder) {
					final int userId = ClingCommonUtil.getInteger(itemData,
							keys[0]);
					int loginUserId = AppState.getInstance().getCurrentUserId();

					// Detail layout: avatar, nickname, gender icon (female when nGender is above
					// zero) and province, with the follow control hidden.
					if (!isSelectable && showDetails) {
						String avatarUrl = ClingCommonUtil.getString(itemData,
								"strAvatar");
						loadImage(holder.avatar, avatarUrl, true, true);

						holder.nickname.setText(ClingCommonUtil.getString(
								itemData, "strNickname"));

						holder.gender.setVisibility(View.VISIBLE);
						int searchResultGender = ClingCommonUtil.getInteger(
								itemData, "nGender");

						int genderImgId = searchResultGender > 0 ? R.drawable.gender_female_new
								: R.drawable.gender_male_new;
						holder.gender.setImageResource(genderImgId);

						holder.location.setText(ClingCommonUtil.getString(
								itemData, "strProvince"));

						holder.followText.setVisibility(View.GONE);
						holder.followLayout.setVisibility(View.GONE);

						// If this item is a @ all item, show nothing
						if (ClingCommonUtil.getInteger(itemData, "nIsGroup") > 0) {
							holder.selectIcon.setVisibility(View.GONE);
						} else {
							holder.selectIcon.setVisibility(View.VISIBLE);
							// If this item is myself, cannot select me
							if (loginUserId == userId) {
								holder.selectIcon.setVisibility(View.GONE);
							}
						}

						// The selector mirrors the stored flag on every bind; the click handler is
						// replaced each time so its captured position matches the row's current
						// item, and a tap flips the flag and icon directly without a full refresh.
						int selectImgId = checkedItems[position] ? R.drawable.itemselected
								: R.drawable.itemunselected;
						holder.selectIcon.setImageResource(selectImgId);
						holder.selectIcon
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										checkedItems[position] = !checkedItems[position];
										int imgId = checkedItems[position] ? R.drawable.itemselected
												: R.drawable.itemunselected;
										holder.selectIcon
												.setImageResource(imgId);
									}
								});
					} else {
						String avatarUrl = ClingCommonUtil.getString(itemData,
								keys[1]);
						// An empty or missing avatar URL shows the default picture instead of
						// loading.
						if (avatarUrl != null && avatarUrl.length() > 0)
							loadImage(holder.avatar, avatarUrl, true, true);
						else
							holder.avatar.setImageResource(R.drawable.user_default_2x);

						String nickName = ClingCommonUtil.getString(itemData,
								keys[2]);
						holder.nickname.setText(nickName);

						holder.gender.setVisibility(View.GONE);

						int gender = ClingCommonUtil.getInteger(itemData,
								keys[3]);

						long lastSyncTs = ClingCommonUtil.getLong(itemData,
								keys[6]);
						String strLastSync = context.getResources().getString(
								R.string.Text_Menu_LastSyncTime);

						// Only sync times above this threshold are formatted, others show N/A; if
						// the formatter returns null the text is left as it was.
						if (lastSyncTs > 1388505600L) {
							String dateTime = TimeUtils
									.formatDateTime(lastSyncTs);
							if (dateTime != null) {

								holder.location.setText(String.format(
										strLastSync, dateTime));
							}
						} else
							holder.location.setText(String.format(strLastSync,
									"N/A"));

						if (!selectMode) {
							holder.selectIcon.setVisibility(View.GONE);
							holder.followLayout.setVisibility(View.VISIBLE);
							holder.followText.setVisibility(View.VISIBLE);
							// Relationship state 1 shows the mutual-follow label and icon, 3 the
							// followed label, 0 hides the follow control, and any other value the
							// blue follow label.
							int nFwStates = ClingCommonUtil.getInteger(
									itemData, keys[7]);

							if (nFwStates == 1) {
								holder.followText
										.setText(context
												.getString(R.string.Txtv_Social_FollowAndFollowerList_BothFollow));
								holder.followText
										.setTextColor(context
												.getResources()
												.getColor(
														R.color.tortavia_comment_gray));
								holder.followIcon
										.setImageResource(R.drawable.relationshipfriends_3x);
							} else if (nFwStates == 1 || nFwStates == 3) {
								holder.followText
										.setText(context
												.getString(R.string.Txtv_Social_FollowAndFollowerList_Followed));
								holder.followText
										.setTextColor(context
												.getResources()
												.getColor(
														R.color.tortavia_comment_gray));
								holder.followIcon
										.setImageResource(R.drawable.relationshipfollowed_3x);
							} else if (nFwStates == 0) {
								holder.followText.setVisibility(View.GONE);
								holder.followLayout.setVisibility(View.GONE);
							} else {
								holder.followText
										.setText(context
												.getString(R.string.Txtv_Social_FollowAndFollowerList_Follower));
								holder.followText
										.setTextColor(context.getResources()
												.getColor(R.color.tortavia_blue));
								holder.followIcon
										.setImageResource(R.drawable.relationshipfollow_3x);
							}
							// The tap forwards this row's user id to the listener when one is set.
							holder.followLayout
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (listener != null) {
												listener.onFollowClick(userId);
											}
										}
									});

							// States 1 and 3 disable the control; other states enable it again,
							// which matters because a recycled row may have been disabled before.
							if(nFwStates == 1 || nFwStates == 3){
								holder.followLayout.setEnabled(false);
							}else{
								holder.followLayout.setEnabled(true);
							}
						} else {
							holder.selectIcon.setVisibility(View.VISIBLE);
							holder.followLayout.setVisibility(View.GONE);
							holder.followText.setVisibility(View.GONE);

							// In select mode a ticked row shows the platform delete icon; the tap
							// toggles the flag and icon as in the detail layout.
							int selectImgId = checkedItems[position] ? android.R.drawable.ic_delete
									: R.drawable.itemunselected;
							holder.selectIcon.setImageResource(selectImgId);
							holder.selectIcon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											checkedItems[position] = !checkedItems[position];
											int imgId = checkedItems[position] ? android.R.drawable.ic_delete
													: R.drawable.itemunselected;
											holder.selectIcon
													.setImageResource(imgId);
										}
									});
						}

						// A row for the signed-in user never shows follow or select controls,
						// whatever the mode.
						if (loginUserId == userId) {
							holder.followLayout.setVisibility(View.GONE);
							holder.followText.setVisibility(View.GONE);
							holder.selectIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		return view;
	}

	/**
	 * Caches the row's child views so recycled rows skip the lookups.
	 */
	private class UserViewHolder {
		public RecyclingImageView avatar = null;
		public TextView nickname = null;
		public ImageView gender = null;
		public TextView location = null;
		public ImageView selectIcon = null;
		public TextView followText = null;
		public RelativeLayout followLayout = null;
		public ImageView followIcon = null;

		public UserViewHolder(View aRowView) {
			avatar = (RecyclingImageView) aRowView
					.findViewById(R.id.Imgv_Social_TipAtSomeOneFriendListUnit_Avatar);
			nickname = (TextView) aRowView
					.findViewById(R.id.Txtv_Social_TipAtSomeOneFriendListUnit_NickName);
			gender = (ImageView) aRowView
					.findViewById(R.id.Imgv_Social_TipAtSomeOneFriendListUnit_Gender);
			location = (TextView) aRowView
					.findViewById(R.id.Txtv_Social_TipAtSomeOneFriendListUnit_Location);
			selectIcon = (ImageView) aRowView
					.findViewById(R.id.Imgv_Social_TipAtSomeOneFriendListUnit_ItemSelect);
			followText = (TextView) aRowView
					.findViewById(R.id.txtv_Social_TipAtSomeOneFriendListUnit_ItemFollow);
			followLayout = (RelativeLayout) aRowView
					.findViewById(R.id.Rlay_Social_TipAtSomeOneFriendListUnit_ItemFollow);
			followIcon = (ImageView) aRowView
					.findViewById(R.id.imgv_Social_TipAtSomeOneFriendListUnit_ItemFollow);
		}
	}

	/**
	 * Receives the user id of a row whose follow control was tapped; registered through
	 * setListener.
	 */
	public interface FollowClickListener {
		public void onFollowClick(int userId);
	}
}
