/*
 * Adds an "@" mention picker to the comment dialog of a post list. Opening a dialog for a post
 * builds a candidate list from that post's commenters and praisers, excluding the cached current
 * user, and a text watcher on the input shows the picker when a lone '@' is typed. Confirming in
 * the picker hides it, reshows the alert, records the picks in selectedFriends keyed by user id,
 * and writes their nicknames into the input at the cursor. The picker and the alert swap
 * visibility, and a back press closes the picker before it leaves the screen.
 */
package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.SocialAtSomeOneView;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.tip.TipActivity;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

public abstract class ClingCommentActivity extends ClingContentCacheActivity {

	protected SocialAtSomeOneView atSomeOneView = null;//用来@某人的界面

	/**
	 * Candidates for the post whose dialog is open; reset to null and rebuilt each time
	 * showCommentDialog runs.
	 */
	protected ArrayList<?> atSomeOneList = null;
	protected Post currentTip = null;

	/**
	 * Grows across confirmations with at most one entry per userId.
	 */
	protected ArrayList<Comment> selectedFriends = new ArrayList<Comment>();

	protected TextWatcher atTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires only when exactly one character was inserted and it is '@', e.g. typing '@' at
			// offset 4 gives start 4 and count 1; a multi-character paste containing '@' does not
			// open the picker.
			if ((count == 1) && (s.charAt(start) == '@')) {
				onAtTyped();
			}

		}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Tracks the requested picker state so onSlideAnimationDone can hide the view once a slide
	 * finishes.
	 */
	protected boolean atViewVisible = false;

	/**
	 * Does nothing when no alert exists; the keyboard is hidden when the alert reappears.
	 */
	private void setAlertVisible(boolean show) {
		if (mAdlgAlert == null) {
			return;
		}
		if (show) {
			mAdlgAlert.show();
			hideKeyboard(mEditInputServer);
		} else {
			mAdlgAlert.hide();
		}
	}

	
	/**
	 * Creates the picker on first use and sets a new confirm listener on every call, so the
	 * listener sees the current post's dialog.
	 */
	private void showAtSomeOneView(Post postdata) {
		if (postdata != null) {
			atSomeOneList = buildFriendList(postdata);
			if (atSomeOneList != null && atSomeOneList.size() > 0 ) {
				initAtSomeOneView();
				atSomeOneView.showFriends(atSomeOneList, getResources().getString(R.string.Txtv_Social_Tip_AtSomeone_NoFriendNotification));

				atSomeOneView.setOnConfirmClickListener(new SocialAtSomeOneView.ConfirmListener() {
					@Override
					public void onConfirmClick() {
						setAtViewVisible(false, true);
						setAlertVisible(true);

						// The selection is read before clearSelection empties it, so the next
						// opening starts with nothing picked.
						ArrayList<Comment> selectedFriendsList = atSomeOneView.getSelectedFriendsList();
						if (selectedFriendsList != null && selectedFriendsList.size() > 0) {
							String strFriends = "";
							atSomeOneView.clearSelection();
							if (selectedFriendsList != null && selectedFriendsList.size() > 0) {

								for (int i = 0; i < selectedFriendsList.size(); i++) {
									if (containsFriend(selectedFriends, selectedFriendsList.get(i)) == false) {
										selectedFriends.add(selectedFriendsList.get(i));
									}
								}

								LogUtil.debug(simpleClassName, "marrCmtMFriendsList after is " + selectedFriends.toString());

								// the first name follows the '@' the user already typed
								for (int i = 0; i < selectedFriendsList.size(); i++) {
									if (i == 0) {
										strFriends = strFriends + selectedFriendsList.get(i).nickname;
									} else {
										strFriends = strFriends + " @" + selectedFriendsList.get(i).nickname;
									}
								}

								strFriends += " ";

								LogUtil.debug(simpleClassName, "strFriends is " + strFriends);

								int nInsertPosition = mEditInputServer.getSelectionStart();

								LogUtil.debug(simpleClassName, "nInsertPosition is " + nInsertPosition);

								Editable commentData = mEditInputServer.getEditableText();

								// A cursor strictly inside the text inserts there; a cursor at the
								// end or a negative position appends, e.g. length 5 and cursor 5
								// appends.
								if (nInsertPosition >= 0 && nInsertPosition < commentData.length())
								{
									commentData.insert(nInsertPosition, strFriends);			
								}
								else
								{
									commentData.append(strFriends);									
								}								
							} 

						} 

					}
				});
			}
		}
	}
	
	/**
	 * The view is added once over the window content and starts hidden until setAtViewVisible
	 * shows it.
	 */
	protected void initAtSomeOneView() {
		if (atSomeOneView == null) {
			atSomeOneView = new SocialAtSomeOneView(this, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			atSomeOneView.setVisibility(View.GONE);
			atSomeOneView.setTitle(R.string.Text_Social_Tip_AtSomeone_NavTitle);

			getWindow().addContentView(atSomeOneView, params);
		}

	}
	
	/**
	 * Returns null when the post is null or has no comments and no praisers; otherwise commenters
	 * come first, then praisers, each user id at most once and the current user skipped.
	 */
	protected ArrayList<Comment> buildFriendList(Post tip) {

		ArrayList<Comment> FriendsList = null;
		if (tip != null) {

			UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();

			// 加入评论列表
			if (tip.comments != null && tip.comments.size() > 0) {

				FriendsList = new ArrayList<Comment>();

				for (int i = 0; i < tip.comments.size(); i++) {

					if (tip.comments.get(i).userId != userInfo.userId) {

						boolean bFound = false;

						if (FriendsList.size() > 0) {
							for (int j = 0; j < FriendsList.size(); j++) {

								if (tip.comments.get(i).userId == FriendsList.get(j).userId) {

									bFound = true;
									break;
								}
							}

						}

						if (!bFound) {

							FriendsList.add(tip.comments.get(i));
						}

					}
				}
			}

			// 加入点赞列表
			if (tip.praisers != null && tip.praisers.size() > 0) {
				// A post with praisers but no comments reaches here with no list yet.
				if(FriendsList == null)
				FriendsList = new ArrayList<Comment>();

				for (int i = 0; i < tip.praisers.size(); i++) {

					if (tip.praisers.get(i).userId != userInfo.userId) {

						boolean bFound = false;

						if (FriendsList.size() > 0) {
							for (int j = 0; j < FriendsList.size(); j++) {

								if (tip.praisers.get(i).userId == FriendsList.get(j).userId) {

									bFound = true;
									break;
								}
							}

						}

						if (!bFound) {

							// Praisers are copied into Comment objects so the picker receives a
							// single element type.
							Comment cmt = new Comment();

							cmt.userId = tip.praisers.get(i).userId;
							cmt.nickname = tip.praisers.get(i).nickName;
							cmt.avatar = tip.praisers.get(i).avatar;
							cmt.province = tip.praisers.get(i).province;
							cmt.gender = tip.praisers.get(i).gender;

							FriendsList.add(cmt);
						}

					}
				}
			}

		}

		return FriendsList;
	}

	/**
	 * Returns an empty list, not null, when either input is empty; a friend is kept when "@" plus
	 * its nickname appears anywhere in the text.
	 */
	protected ArrayList<Comment> filterMentionedFriends(String strComment, ArrayList<Comment> friendsList) {
		ArrayList<Comment> selectedList = new ArrayList<Comment>();
		if (friendsList != null && friendsList.size() > 0 && strComment != null && strComment.length() > 0) {

			for (Comment c : friendsList) {

				if (c.nickname != null && strComment.contains("@" + c.nickname)) {

					selectedList.add(c);
				}

			}
		}

		return selectedList;
	}



	@Override
	protected void onSlideAnimationDone(View v) {
		super.onSlideAnimationDone(v);
		// Only hides the picker when its requested state is hidden, so a slide that ends while it
		// is shown leaves it visible.
		if(atViewVisible == false){
			if(atSomeOneView != null)
				atSomeOneView.setVisibility(View.GONE);
		}
	}

	/**
	 * Matches on userId only; a null or empty list gives false.
	 */
	protected boolean containsFriend(ArrayList<Comment> comments, Comment c) {
		if (comments == null || comments.size() <= 0)
			return false;

		for (Comment cmt : comments) {
			if (cmt.userId == c.userId) {
				return true;
			}
		}

		return false;
	}

	protected void setAtViewVisible(boolean visible, boolean animate) {
		// Skipped when there is no picker or the state would not change, so repeated calls are
		// harmless.
		if (atSomeOneView != null
				&& atViewVisible != visible) {
			atViewVisible = visible;
			if (animate) {
				if(visible){
					atSomeOneView.setVisibility(View.VISIBLE);
				}else{
					atSomeOneView.setVisibility(View.GONE);
				}
			} else {
				atSomeOneView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected void goBack() {
		// The first back press returns from the picker to the alert; with the picker hidden, both
		// close and the screen goes back.
		if (atSomeOneView != null && atSomeOneView.getVisibility() == View.VISIBLE) {
			setAtViewVisible(false, true);
			setAlertVisible(true);
		} else {
			setAtViewVisible(false, false);
			setAlertVisible(false);
			super.goBack();
		}
	}

	@Override
	protected void onSocialItemClicked(final int tipId) {
		// When not initialized, TipActivity is opened with the post id and a flag asking it to
		// start in comment mode.
		if (isInitialized) {
			showCommentDialog(tipId);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("tipid", tipId);
			bundle.putBoolean("CommentClicked", true);

			startPage(TipActivity.class, bundle);
		}
	}

	@Override
	protected void showCommentDialog(int tipId) {
		// The post is looked up and the picker prepared before the base dialog appears, and the
		// '@' watcher is attached afterwards.
		if (articleList != null && articleList.size() > 0) {
			currentTip = findPostById(tipId);
			atSomeOneList = null;
			showAtSomeOneView(currentTip);
			super.showCommentDialog(tipId);
			mEditInputServer.addTextChangedListener(atTextWatcher);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.trace(simpleClassName);

	}

	protected void onAtTyped() {
		// Opens the picker only when the post had at least one candidate.
		if (atSomeOneView != null && atSomeOneList != null && atSomeOneList.size() > 0) {
			setAtViewVisible(true, true);
			setAlertVisible(false);
		}

	}

	/**
	 * Linear search by id; returns null when the list is empty or no post matches.
	 */
	private Post findPostById(int tipId) {

		if (articleList != null && articleList.size() > 0) {
			for (Post p : articleList) {
				if (p.id == tipId) {
					return p;
				}
			}
		}

		return null;
	}
}
