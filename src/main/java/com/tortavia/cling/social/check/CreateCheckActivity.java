/*
 * Runs the screen for creating a check mission. The user enters a name and description, picks a
 * cover picture from the camera or the album, picks up to three tags from a paged list and invites
 * friends from another paged list, then submits. The picture is cropped, shown and uploaded, and
 * every network reply goes to mNetworkResponse, which matches the request URL by prefix. It then
 * sets the cover URL, parses a page of friends or tags, or finishes the screen after creation.
 * checkModel holds the form, and the first page of each list is cached and restored in onCreate.
 * The friend and tag overlays share refreshListView, and whichever overlay is visible decides what
 * onRefresh and onLoadMore load.
 */
package com.tortavia.cling.social.check;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SelectableSimpleAdapter;
import com.tortavia.cling.baseview.ClingSelectSingleTextView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialAtSomeOneView;
import com.tortavia.cling.model.community.Mission;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.AndroidVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;

public class CreateCheckActivity extends ClingFinalBaseActivity {
	/**
	 * Besides logging, logTag is the prefix of the cache keys and list update tags, so changing it
	 * changes which cached lists are found.
	 */
	private final String logTag = CreateCheckActivity.class.getSimpleName();
	/**
	 * These are the item ids of the context menu on the cover icon; onContextItemSelected acts on
	 * camera and album only.
	 */
	private final int menuCameraId = 0;
	private final int menuAlbumId = 1;
	private final int menuCancelId = 2;
	private RecyclingImageView titleIcon = null;
	private Mission checkModel;
	/**
	 * The next friends page to request; it is reset to 1 for refresh and resume and advanced after
	 * a reply has been shown in the visible friend view.
	 */
	private int friendPage = 1;
	private int tagPage = 1; // tag page index to request
	private ArrayList<UserProfile2> friends = null;
	private ArrayList<Mission.MissionTag> tags = null;
	private ClingSelectSingleTextView tagSelectionView = null;
	/**
	 * Adapter rows built in the same order as tags, so a row position from the adapter indexes
	 * straight into tags.
	 */
	private ArrayList<Map<String, Object>> tagItems = null;
	private SelectableSimpleAdapter tagAdapter = null;
	private final String[] listKeys = {"title"};
	private final int[] listViewIds = {R.id.VIEW_SELECTION_ITEM_TEXT};
	private final int maxTagCount = 3;
	/**
	 * Stays -1 until a first-page reply carries a total; the selection views only stop load-more
	 * once it is above 0.
	 */
	private int friendTotalCount = -1;
	private int tagTotalCount = -1;

	private final int pageSize = 100; // page size to request

	/**
	 * Mirrors whether the tag overlay is meant to be shown; setTagSelectionEnabled does nothing
	 * when asked for the state already held here.
	 */
	protected boolean tagSelectionEnabled = false;

	public CreateCheckActivity() {
		super();
	}

	/**
	 * The key must match the one used in cacheTagList, or the restored tag list is always empty.
	 */
	private Map<String, Object> getCachedTags() {
		return loadCache(logTag + "_CheckTagList");
	}

	/**
	 * Decodes the temporary image at imagePath, shows it, uploads it with type 2 and then deletes
	 * the file, which happens even when decoding failed.
	 */
	private void setImageFromFile(Intent intent, boolean isImageUri) {
		if (imagePath != null && imagePath.length() > 0) {
            File phoneFile = new File(imagePath);
			// A failed decode gives null, which clears the icon and skips the upload.
			Bitmap tmpImage = BitmapFactory.decodeFile(phoneFile.getAbsolutePath());
			showTitleIcon(tmpImage);

            if (tmpImage != null) {
                if (networkService != null) {
                    showProgressDialog();
                    networkService.uploadPicture(tmpImage, 2, mNetworkResponse);
                }
            }

			phoneFile.delete();
		}
	}

	private void showTitleIcon(Bitmap bitmap) {
		titleIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		titleIcon.setImageBitmap(bitmap);
	}

	private boolean isTagSelected(Mission.MissionTag tag) {
		// Also matching by tagId lets tags rebuilt from a fresh page, which are new objects, still
		// show as checked.
		return checkModel.tags != null && checkModel.tags.size() > 0 && (checkModel.tags.contains(tag) || findSelectedTag(tag.tagId) != null);
	}

	/**
	 * Checks the form in a fixed order: name, uploaded cover, description, tags. The first failure
	 * gives its toast and nothing is sent; cover is set only once the upload reply arrives.
	 */
	private void submitCheck() {
		if (networkService != null) {
			EditText edit = (EditText) findViewById(R.id.CREATE_CHECK_NAME_VALUE);
			checkModel.title = edit.getText().toString();
			int messageId = 0;

			if (checkModel.title == null || checkModel.title.length() <= 0) {
				messageId = R.string.CHECK_CREATE_WARNING_NO_NAME;
			} else if (checkModel.cover == null) {
				messageId = R.string.CHECK_CREATE_WARNING_NO_AVATAR;
			} else {
				EditText editComment = (EditText) findViewById(R.id.CREATE_CHECK_COMMENT_VALUE);
				checkModel.intro = editComment.getText().toString();

				if (checkModel.intro != null && checkModel.intro.length() <= 0) {
					messageId = R.string.CHECK_CREATE_WARNING_NO_DESC;
				} else if (checkModel.tags != null && checkModel.tags.size() <= 0) {
					messageId = R.string.CHECK_CREATE_WARNING_NO_TAG;
				} else {
					showProgressDialog();
					// The reply reaches the "check/mission/add?" branch of mNetworkResponse, and
					// returning here skips the warning toast.
					networkRequester.requestCreateCheck(checkModel, mNetworkResponse);
					return;
				}
			}

			if (messageId != 0) {
				showToast(messageId);
			}
		}
	}

	/**
	 * Requests page friendPage with 100 entries per page; the reply is handled in
	 * mNetworkResponse.
	 */
	private void loadFriendPage() {
		if (networkService != null) {
			networkRequester.requestFriendListByMission(0, friendPage, pageSize, mNetworkResponse);
		}
	}

	private void loadTagPage() {
		if (networkService != null) {
			networkRequester.requestCheckTagList(tagPage, pageSize, mNetworkResponse);
		}
	}

	private void cacheFriendList(Map<String, Object> friendData) {
		this.saveCachedData(logTag + "_FriendList", friendData);
	}

	private Mission.MissionTag findSelectedTag(int tagId) {
		// Ids of 0 or below and an empty selection never match, so callers get null for them.
		if (tagId <= 0 || this.checkModel.tags == null || this.checkModel.tags.size() <= 0) {
			return null;
		}

		for (Mission.MissionTag t : this.checkModel.tags) {
			if (t.tagId == tagId) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Decodes the picked album image, scales it, turns it upright from the image's orientation,
	 * shows it and uploads it.
	 */
	private void decodeGalleryImage(Intent intent) {
		Uri u = intent.getData();
		ContentResolver cr = this.getContentResolver();

		try {
			InputStream is = cr.openInputStream(u);
			if (is != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
				// memory of a large photo.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bitmapImage = BitmapFactory.decodeStream(is, null, options);

				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (bitmapImage != null) {
                    // Scaling and rotation may each return the bitmap they were given, so the
                    // three references can point to the same object.
                    Bitmap originImage = GeoUtil.scaleBitmap(bitmapImage);
                    Bitmap rotateImage = ImageLoader.rotateBitmap(originImage, ImageLoader.getImageOrientation(u, cr));

					showTitleIcon(rotateImage);

					if (networkService != null) {
						this.showProgressDialog();
						networkService.uploadPicture(rotateImage, 2, mNetworkResponse);
					}

					// Only the intermediate bitmaps that differ from the displayed and uploaded
					// one are recycled; if no scaling or rotation was needed, all three are the
					// same and nothing is recycled.
					if (bitmapImage != rotateImage) {
						bitmapImage.recycle();
					}

                    if (originImage != rotateImage) {
                        originImage.recycle();
                    }
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves both the cached reply in onCreate and live replies. For page 1 it caches the whole
	 * reply, reads the total and clears the list; later pages only append.
	 */
	private void handleFriendsResponse(Map<String, Object> data) {
		if (data != null) {
			Map<String, Object> friendsData = (Map<String, Object>) data.get("data");

			if (this.friendPage <= 1) {
				// cache first page
				this.cacheFriendList(data);

				if (friendsData != null) {
					friendTotalCount = ClingCommonUtil.getInt(friendsData, "totalcount");
				}

				if (this.friends != null) {
					this.friends.clear();
				}
			}

			// parse
			if (friendsData != null) {
				// Each map in "follows" becomes one UserProfile2, and the list is created on the
				// first entry.
				for (Object item : ClingCommonUtil.getArrayList(friendsData, "follows")) {
					Map<String, Object> u = (Map<String, Object>) item;
					UserProfile2 friend = new UserProfile2(u);
					if (this.friends == null) {
						this.friends = new ArrayList<UserProfile2>();
					}

					this.friends.add(friend);
				}
			}
		}
	}

	private void cacheTagList(Map<String, Object> tagData) {
		this.saveCachedData(logTag + "_CheckTagList", tagData);
	}

	/**
	 * Works the same way as handleFriendsResponse, for the "tags" array and the tag cache.
	 */
	private void handleTagsResponse(Map<String, Object> data) {
		if (data != null) {
			Map<String, Object> tagsData = (Map<String, Object>) data.get("data");
			if (this.tagPage <= 1) {
				// cache first page
				this.cacheTagList(data);
				if (tagsData != null) {
					// read total count
					tagTotalCount = ClingCommonUtil.getInt(tagsData, "totalcount");
				}

				if (this.tags != null) {
					this.tags.clear();
				}

			}

			// parse
			if (tagsData != null) {
				for (Object item : ClingCommonUtil.getArrayList(tagsData, "tags")) {
					Map<String, Object> t = (Map<String, Object>) item;
					Mission.MissionTag tag = new Mission.MissionTag(t);

					if (this.tags == null) {
						this.tags = new ArrayList<Mission.MissionTag>();
					}

					this.tags.add(tag);
				}
			}
		}
	}

	/**
	 * Copies checkModel back into the views, the reverse of what submitCheck reads.
	 */
	private void refreshForm() {
		if (checkModel != null) {
			if (checkModel.title != null) {
				EditText editTitle = (EditText) findViewById(R.id.CREATE_CHECK_NAME_VALUE);
				editTitle.setText(checkModel.title);
			}

			TextView textTag = (TextView) findViewById(R.id.CREATE_CHECK_TAG_VALUE);
			String strLabels = "";
			if (checkModel.tags != null && checkModel.tags.size() > 0) {
				StringBuilder bdr = new StringBuilder();
				// Labels are joined with commas, so tags labelled A and B show as "A,B".
				for (int i = 0; i < checkModel.tags.size(); i++) {
					Mission.MissionTag t = checkModel.tags.get(i);
					if (t.label != null) {
						bdr.append(t.label);

						if (i < checkModel.tags.size() - 1) {
							bdr.append(",");
						}
					}
				}

				strLabels = bdr.toString();
			}

			textTag.setText(strLabels);

			if (checkModel.intro != null) {
				EditText editComment = (EditText) findViewById(R.id.CREATE_CHECK_COMMENT_VALUE);
				editComment.setText(checkModel.intro);
			}

			RelativeLayout listAvatar = (RelativeLayout) this.findViewById(R.id.CREATE_CHECK_INVITATION_AVATAR_LIST);
			View viewMore = this.findViewById(R.id.CREATE_CHECK_INVITATION_AVATAR_LIST_MORE);

			if (checkModel.users != null && checkModel.users.size() > 0) {
				DisplayMetrics dm = ClingCommonUtil.getDisplayMetrics();
				final int padding = ClingCommonUtil.dip2px(100.0F);
				final int avatarSize = ClingCommonUtil.dip2px(40.0F);
				// If the 100 and 40 dip values come to 300 and 120 px on a 1080 px wide screen,
				// (1080 - 300) / 120 = 6 avatars fit in the row.
				int scaleCount = (dm.widthPixels - padding) / avatarSize;
				ImageLoader.fillImageListWithView(listAvatar, checkModel.users, imageLoader, this, mNetworkResponse, scaleCount,
						checkModel.users.size(), viewMore);
			} else {
				// With no invited users, the avatar row is emptied and the more marker hidden.
				listAvatar.removeAllViews();
				viewMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the friend overlay with the current selection checked. initAtSomeOneView first points
	 * refreshListView at this overlay's list.
	 */
	private void showFriendSelection() {
		if (friends != null && friends.size() > 0) {
			this.initAtSomeOneView();
			atSomeOneList = checkModel.users;
			if (friendTotalCount > 0) {
				// Load-more is turned off once every friend is loaded, for example 100 loaded of a
				// total of 100.
				if (friends == null || friends.size() >= friendTotalCount) {
					refreshListView.setPullLoadEnable(false);
				}
			}

			atSomeOneView.showFriends(friends, this.getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
			atSomeOneView.setSelectedUserList(checkModel.users);
			setAtViewVisible(true, true);
		} else {
			this.showToast(R.string.Group_CREATE_WARNING_invitefriends_NoFriend);
		}
	}

	/**
	 * The overlay is created once, hidden, over the whole window. Each call binds the shared
	 * refreshListView to its list again, so this must run before the adapter or pull settings are
	 * applied.
	 */
	private void initTagView() {
		if (tagSelectionView == null) {
			tagSelectionView = new ClingSelectSingleTextView(this, null);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			tagSelectionView.setVisibility(View.GONE);
			tagSelectionView.setSelectionListener(tagSelectionListener);
			getWindow().addContentView(tagSelectionView, relativeParams);
		}
		this.refreshListView = tagSelectionView.getRefreshView();
		this.refreshListView.setPullLoadEnable(true);
		this.refreshListView.setPullRefreshEnable(true);
		refreshListView.setXListViewListener(refreshListener);
		refreshListView.setLastUpdateTag(logTag + "_TagList");
	}

	/**
	 * Closing the tag overlay writes the chosen labels back into the form.
	 */
	private ClingSelectSingleTextView.OnSelectionListener tagSelectionListener = new ClingSelectSingleTextView.OnSelectionListener() {
		@Override
		public void onComplete() {
			setTagSelectionEnabled(false, true);
			CreateCheckActivity.this.refreshForm();
		}
	};

	/**
	 * Rebuilds the rows in place from tags, keeping the same list object the adapter holds, with
	 * each row's checked state under "cling_select_key".
	 */
	private void buildTagItems() {
		if (this.tags != null && this.tags.size() > 0) {
			if (this.tagItems == null) {
				this.tagItems = new ArrayList<Map<String, Object>>();
			}

			this.tagItems.clear();

			for (Mission.MissionTag tag : tags) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put(this.listKeys[0], tag.label);
				item.put("cling_select_key", this.isTagSelected(tag));
				this.tagItems.add(item);
			}
		}
	}

	/**
	 * Toggles the tapped tag in checkModel.tags by id. With three tags chosen, a fourth tap shows
	 * the limit warning and returns true; every other path returns false.
	 */
	private SelectableSimpleAdapter.SelectFilter tagCheckedListener = new SelectableSimpleAdapter.SelectFilter() {
		@Override
		public boolean filter(int position) {
			if (CreateCheckActivity.this.tags != null && position < CreateCheckActivity.this.tags.size()) {
				Mission.MissionTag tag = CreateCheckActivity.this.tags.get(position);

				if (checkModel.tags == null) {
					checkModel.tags = new ArrayList<Mission.MissionTag>();
				}

                Mission.MissionTag st = findSelectedTag(tag.tagId);
				if (st != null) {
                    // tag already selected then remove it
					checkModel.tags.remove(st);
				} else if (checkModel.tags.size() >= maxTagCount) {
                    String msg = String.format(getString(R.string.CHECK_CREATE_MAXIMUM_WARNING), maxTagCount);
					showToast(msg);
					return true;
				} else {
					// add a new tag
					checkModel.tags.add(tag);
				}

			}

			return false;
		}
	};

	/**
	 * The adapter is made once, for the first non-empty rows; after that the list rebuilt in place
	 * only needs notifyDataSetChanged.
	 */
	private void refreshTagAdapter() {
		if (this.refreshListView != null) {
			buildTagItems();
			if (tagItems != null && tagItems.size() > 0) {
				if (this.tagAdapter == null) {
					this.tagAdapter = new SelectableSimpleAdapter(this, this.tagItems, R.layout.view_selection_list_item, listKeys,
							listViewIds);
					this.tagAdapter.setSelectFilter(this.tagCheckedListener);
					this.tagAdapter.setCheckViewId(R.id.VIEW_SELECTION_ITEM_CHECKBOX);
					refreshListView.setAdapter(this.tagAdapter);
				} else {
					tagAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Does nothing until some tags are loaded; otherwise it fills the list and shows the overlay.
	 */
	private void showTagSelection() {
		if (tags != null && tags.size() > 0) {
			this.initTagView();
			if (tagTotalCount > 0) {
				if (tags == null || tags.size() >= tagTotalCount) {
					refreshListView.setPullLoadEnable(false);
				}
			}
			this.refreshTagAdapter();
			this.setTagSelectionEnabled(true, true);
		}
	}

	/**
	 * get cached friend list
	 */
	private Map<String, Object> getCachedFriends() {
		return loadCache(logTag + "_FriendList");
	}

	/**
	 * init the friend selection view
	 */
	@Override
	protected void initAtSomeOneView() {
		super.initAtSomeOneView();
		atSomeOneView.setOnConfirmClickListener(confirmListener);
		atSomeOneView.setTitle(R.string.CHECK_CREATE_INVITATION_TITLE);
		// Points the shared refreshListView at the friend list, so pull refresh and load-more now
		// reach onRefresh and onLoadMore for friends.
		refreshListView = atSomeOneView.getRefreshView();
		refreshListView.setXListViewListener(refreshListener);
		refreshListView.setPullLoadEnable(true);
		refreshListView.setPullRefreshEnable(true);
		refreshListView.setLastUpdateTag(logTag + "_friendList");
	}

	/**
	 * Confirming hides the overlay, stores the chosen friends in the model and redraws the avatar
	 * row.
	 */
	private SocialAtSomeOneView.ConfirmListener confirmListener = new SocialAtSomeOneView.ConfirmListener() {

		@Override
		public void onConfirmClick() {
			CreateCheckActivity.this.setAtViewVisible(false, true);
			checkModel.users = atSomeOneView.getSelectedFriendUpmList();
			CreateCheckActivity.this.refreshForm();
		}
	};

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_create_check);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Keeps the window-level tag overlay hidden after content changes unless tag selection is
		// turned on.
		if (tagSelectionEnabled == false && tagSelectionView != null) {
			tagSelectionView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLoadMore(boolean animated) {
		// Checks the friend overlay first, then the tag overlay, so only the visible list gets its
		// next page.
		if (atSomeOneView != null && atSomeOneView.getVisibility() == View.VISIBLE) {
			loadFriendPage();
		} else if (tagSelectionView != null && tagSelectionView.getVisibility() == View.VISIBLE) {
			loadTagPage();
		}
	}

	/**
	 * Returns early when the overlay has not been created. An animated show sets GONE first so
	 * showViewAnimated starts from hidden; an animated hide runs only if the overlay is visible.
	 */
	protected void setTagSelectionEnabled(boolean enabled, boolean animated) {
		LogUtil.debug(logTag, "enableTagSelectionView: " + enabled + ", animated: " + animated);
		if (tagSelectionView != null) {
			if (tagSelectionEnabled == enabled) {
				return;
			}

			tagSelectionEnabled = enabled;
			if (animated == false) {
				if (enabled) {
					tagSelectionView.setVisibility(View.VISIBLE);
				} else {
					tagSelectionView.setVisibility(View.GONE);
				}
			} else {
				if (enabled) {
					tagSelectionView.setVisibility(View.GONE);
					this.showViewAnimated(tagSelectionView, true);
				} else if (tagSelectionView.getVisibility() == View.VISIBLE) {
					this.hideViewAnimated(tagSelectionView, true);
				}
			}
		}
	}

	@Override
	protected void onResultIntent(Intent intent) {
		Uri uri = intent.getData();

		// imagePath names the same temporary file used as the crop target, which setImageFromFile
		// later decodes and deletes.
		imagePath = PathConstants.tempFacePath;

		cropImage(uri, PathConstants.tempFaceUri, 1000, 1000);
	}

	@Override
	protected void onResult1000(Intent intent) {
		imagePath = PathConstants.tempFacePath;
		Uri sourceUri = PathConstants.tempFaceUri;

        // From Android 7, file URIs can't be handed to other apps, so the camera file is shared as
        // a content URI through FileProvider with the package name plus ".fileprovider" as
        // authority.
        if (AndroidVersion.isNougatOrLater()) {
            sourceUri = FileProvider.getUriForFile(this, this.getApplicationInfo().packageName + ".fileprovider", new File(imagePath).getAbsoluteFile());
        }

		cropImage(sourceUri, sourceUri, 1000, 1000);
	}

	@Override
	protected void setAtViewVisible(boolean enabled, boolean animated) {
		if (atSomeOneView != null) {
			if (atViewVisible == enabled) {
				return;
			}

			atViewVisible = enabled;
			if (animated == false) {
				if (enabled) {
					atSomeOneView.setVisibility(View.VISIBLE);
				} else {
					atSomeOneView.setVisibility(View.GONE);
				}
			} else {
				if (enabled) {
					showViewAnimated(atSomeOneView, true);
				} else if (atSomeOneView.getVisibility() == View.VISIBLE) {
					hideViewAnimated(atSomeOneView, true);
				}
			}
		}
	}

	@Override
	protected void onResult1001(Intent intent) {
		setImageFromFile(intent, true);
	}

	@Override
	protected void onNavBackClicked() {
		// Back closes an open tag overlay before it can leave the screen.
		if (tagSelectionView != null && tagSelectionView.getVisibility() == View.VISIBLE) {
			setTagSelectionEnabled(false, true);
		} else {
			super.onNavBackClicked();
		}
	}

	@Override
	protected void onResult1003(Intent intent) {
		decodeGalleryImage(intent);
	}

	@Override
	protected void onRefresh() {
		if (atSomeOneView != null && atSomeOneView.getVisibility() == View.VISIBLE) {
			// Page 1 makes the reply handler cache the reply, read the total again and clear the
			// old list before refilling it.
			friendPage = 1;
			loadFriendPage();
		} else if (tagSelectionView != null && tagSelectionView.getVisibility() == View.VISIBLE) {
			tagPage = 1;
			loadTagPage();
		}
	}

	/**
	 * Path of the temporary cover image, set by the result handlers before cropping.
	 */
	String imagePath = null;

	public ResponseListener mNetworkResponse = new ResponseListener() {

		@Override
		public void onResponse(UploadRequest request, String response) {
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
			// Matches the reply by URL prefix; view work for list replies is posted with
			// runOnUiThread.
			if (request.url.startsWith(PictureUploader.getServerUrl())) {
				// avatar uploaded
				dismissWaitingDialog();
				String imgUrl = extractData(response, false);
				if (imgUrl != null && imgUrl.length() > 0) {
					LogUtil.debug(logTag, "url is " + imgUrl);
					// An empty or missing URL leaves cover unset, so submitCheck keeps warning
					// about the missing cover.
					checkModel.cover = imgUrl;
				}
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/both?")) {
				// follows list
				dismissWaitingDialog();
				stopListRefresh();
				stopLoadMore();
				handleFriendsResponse(response);
				CreateCheckActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (atSomeOneView != null && atSomeOneView.getVisibility() == View.VISIBLE) {
							showFriendSelection();
							// The page counter moves on only when the reply was shown in the
							// visible friend view; a background load on resume leaves it
							// unchanged.
							friendPage++;
						}
					}
				});
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/tags?")) {
				// check tag list
				dismissWaitingDialog();
				stopListRefresh();
				stopLoadMore();
				handleTagsResponse(response);
				CreateCheckActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showTagSelection();
						// After every tag reply the overlay opens or is refreshed and tagPage
						// moves on.
						tagPage++;
					}
				});
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/add?")) {
				// create successfully
				dismissWaitingDialog();
				showToast(R.string.CHECK_CREATE_SUCCESSFULLY);
				finishActivity();
			}

			return true;
		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object response) {
			// Every failed request, whatever its kind, ends in the same error toast.
			showErrorToast(response);
		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object response) {
			// A downloaded file is handed to loadImage together with its URL.
			loadImage(request.url, response);
		}
	};

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) this.findViewById(R.id.CREATE_CHECK_NAVIGATION_VIEW);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Camera and album start their flows; their results come back through the onResult
		// handlers above.
		if (item.getItemId() == menuCameraId) {
			ImageLoader.takePhoto(this);
		} else if (item.getItemId() == menuAlbumId) {
			ImageLoader.pickImage(this, false);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// navigationBar is used right after this call, so it must already be assigned through
		// initNavigationBar.
		super.onCreate(savedInstanceState);
		LogUtil.trace(logTag);
		this.autoHideKeyboard = true;
		// initialize nav bar
		navigationBar.setNavTitle(R.string.CHECK_CREATE_NAV_TITLE);
		checkModel = new Mission();
		titleIcon = (RecyclingImageView) findViewById(R.id.CREATE_CHECK_TITLE_ICON);
		registerForContextMenu(titleIcon);
		titleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});

		findViewById(R.id.CREATE_CHECK_INVITATION_LAYOUT).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (friends != null && friends.size() > 0) {
					showFriendSelection();
				} else {
					showToast(R.string.Group_CREATE_WARNING_invitefriends_NoFriend);
				}
			}
		});

		findViewById(R.id.CREATE_CHECK_TAG_LAYOUT).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cached tags are shown at once, while page 1 is always fetched again; its reply
				// refreshes or opens the overlay.
				if (tags != null && tags.size() > 0) {
					showTagSelection();
				}

				tagPage = 1;
				loadTagPage();
			}
		});

		TextView textCreate = (TextView) findViewById(R.id.CREATE_CHECK_CREATE);
		textCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCheck();
			}
		});

		// Both page counters are still 1, so the cached replies count as first pages and fill the
		// lists before any network reply arrives.
		handleFriendsResponse(getCachedFriends());
		handleTagsResponse(getCachedTags());
		refreshForm();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the cover icon gets the camera, album and cancel menu.
		if (v.equals(titleIcon)) {
			menu.add(0, menuCameraId, 0, getString(R.string.TEXT_SOCIAL_POST_CAMERA));
			menu.add(0, menuAlbumId, 0, getString(R.string.TEXT_SOCIAL_POST_ALBUM));
			menu.add(0, menuCancelId, 0, getString(R.string.Text_Cancel));
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroy() {
		// Matches the registration of titleIcon in onCreate.
		unregisterForContextMenu(titleIcon);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Friends are fetched again from page 1 when none are loaded or a refresh is flagged.
		if (friends == null || friends.size() <= 0 || ClingCommonUtil.needsRefresh()) {
			friendPage = 1;
			loadFriendPage();
		}
	}
}
