/*
 * Shows a paged, pull-to-refresh list of posts in one of three modes read from the launching
 * intent: one user's posts, a check mission's posts, or a group's posts. onCreate reads the mode
 * and ids and parses any cached first page. onNetworkReady and onRefresh restart at page 1, and
 * onLoadMore moves on to the next page. Every reply comes back through responseListener, which
 * picks a setup method by URL prefix; that method adds to articleList, and page 1 is also cached.
 * The header-plus-posts item list is then rebuilt for the ToggleAdapter on the UI thread. The
 * loading flag stops a second list request from being sent while one is pending.
 */
package com.tortavia.cling.social.tip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ToggleAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialUserHeaderView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.ArticleList2;
import com.tortavia.cling.model.community.MissionList;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.ChatActivity;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.social.userhome.SocialMyProfileActivity;
import com.tortavia.cling.social.userhome.UserSocialProfileActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class SocialTipListActivity extends ClingFinalBaseActivity
{
	/**
	 * Used as the log tag, as the key for the saved avatar set in prefetchAuthors, and as the
	 * prefix of buildUpdateTag.
	 */
	public static String TAG = "SocialTipListActivity";
	private UserProfile2 userProfile;
	/**
	 * One-based index of the latest list request; the response listener treats any value of 1 or
	 * less as the first page.
	 */
	private int page = 1;
	private int pageSize = 15;
	private ToggleAdapter adapter = null;
		
	/**
	 * User whose posts are listed in user mode; also the suffix of that mode's cache keys.
	 */
	private int userId = 0;
	private int checkContentId = 0;
	private int groupId = 0;
	private String groupTitle = null;
	// 0: user content, 1: check mission content, 2: group content
	private int listType = 0;
	/**
	 * Set just before a list request is sent and cleared when its reply or failure arrives; the
	 * load methods return early while it is true.
	 */
	private boolean loading = false;
	private UserProfile2.UserStats userExtInfo;
	/**
	 * Shared by all three list requests and the extinfo request; the branches below are chosen by
	 * the request URL, not by listType.
	 */
	private ResponseListener responseListener = new ResponseListener()
	{
		
		@Override
		public boolean onSimpleResponse(UploadRequest reqObj, HttpResponse response)
		{
			return false;
		}
		
		@Override
		public void onNetworkFailed(UploadRequest reqObj, Object error)
		{
			loading = false;
			// Steps page back so the next loadNextPage asks for the same page again: a failed page
			// 3 leaves page at 2, and the next load requests 3.
			if (page > 1)
			{
				page--;
			}
			showErrorToast(error);
		}
		
		@Override
		@Deprecated
		public void onResponse(UploadRequest reqObj, String response)
		{
			
		}
		
		@Override
		public void onFileDownloadResponse(UploadRequest reqObj, Object response)
		{
			
		}
		
		@Override
		public boolean onResponse(UploadRequest reqObj, HashMap<String, Object> response)
		{
			// Both spinners stop whichever request answered.
			stopRefreshing();
			stopLoadMore();
			ArrayList<Map<String,Object>> arrlist = null;

			if(reqObj.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/list"))
			{
				// Only the first page is cached, and that page is what loadCachedContent parses on
				// the next start.
				if(page <= 1)
				{
					finishLoadMore();	
					cacheMyHomeContent(response);
				}
				
				// Adds to articleList, so pages build up; refreshFirstPage clears the list before
				// asking for page 1 again.
				setupUserContent(response);
				loading = false;	
			}
			else if(reqObj.url.startsWith(ClingNetWorkService.mServerBaseUrl+"user/extinfo/get"))
			{
				// Extinfo replies leave the loading flag alone because no load method sets it for
				// them.
				if(page <= 1)
				{
					cacheMyHomeExtInfo(response);
				}
				setupExtInfo(response);
			}
			else if(reqObj.url.startsWith(ClingNetWorkService.mServerBaseUrl+"check/mission/article?"))
			{
				finishLoadMore();	
				setupCheckContent(response);
				if(page <= 1)
				{
					cacheCheckContent(response);
					prefetchAuthors();
				}
				loading = false;
			}
			else if (reqObj.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/article?"))
			{
				LogUtil.info(TAG, "group/article map is " + response.toString());
				finishLoadMore();
				setupGroupContent(response);
				
				if(page <= 1)
				{
					cacheGroupContent(response);
					prefetchAuthors();
				}
				loading = false;
			}
			
			
			// Rebuilt after every reply, including ones no branch matched; it is null while
			// userProfile is null, and then nothing is refreshed.
			arrlist = buildItemList();
			
			if(null != arrlist)
			{
                refreshAdapter(arrlist);	
			}
			
			return false;
		}
	};
	private SocialUserHeaderView.UserHeaderListener headerListener = new SocialUserHeaderView.UserHeaderListener()
	{
		
		@Override
		public void onAvatarClick(UserProfile2 user)
		{

			showAvatar(user);
		}
		
		@Override
		public void onChatClick(UserProfile2 user)
		{
			openChat(user);
		}
	};

	/**
	 * Row 0 is a map keyed "userprofile" for the header. A second map keyed "articlelist" holds
	 * the whole articleList and is added only when there is at least one post. The result is null
	 * when no profile is known yet.
	 */
	private ArrayList<Map<String,Object>> buildItemList()
	{
		ArrayList<Map<String, Object>> arrayList = null;
		
		if(null != userProfile)
    	{
    		Map<String, Object> maptmp1 = null;
    		arrayList = new ArrayList<Map<String, Object>>();
    		maptmp1 = new HashMap<String, Object>();
    		maptmp1.put("userprofile", userProfile);
    		arrayList.add(maptmp1);
    		
    		LogUtil.info(TAG, "mArrayListContent size=%d", articleList.size());
    		if (null != articleList && articleList.size() > 0)
    		{
    			maptmp1 = new HashMap<String, Object>();

                maptmp1.put("articlelist", articleList);
                arrayList.add(maptmp1);
    		}

    	}
		
		
		return arrayList;
	}

	private void showAvatar(UserProfile2 user)
	{
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(user.avatar);
		
		ClingCommonUtil.previewImageList(this, urlList, 1);
	}
	
	/**
	 * The adapter is enabled only in user mode; check and group lists pass false to setEnabled.
	 */
	private void setupAdapter(ArrayList<Map<String, Object>>arraylist)
	{
	

		
		adapter = new ToggleAdapter(this, arraylist,
								    0,
				                    null, 
									null);

		adapter.attachActivity(this, networkService);
		adapter.setListener(this.contentViewListener);

		adapter.setEnabled(!isCheckList() && !isGroupList());

	}
	
	/**
	 * Chat opens only when relationship is 1; any other value does nothing.
	 */
	private void openChat(UserProfile2 user)
	{
		if (user.relationship == 1)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("chatuser", user.userId);
			bundle.putString("chatusername", user.nickName);
			startPage(ChatActivity.class, bundle);
		}
	}
	
	/**
	 * Runs on the UI thread. The first call creates the adapter and attaches it to the list view,
	 * and later calls swap its items in place.
	 */
	private void refreshAdapter(final ArrayList<Map<String,Object>> arrlist)
	{
		LogUtil.info(TAG, "UserHomepage setupAdapter is in");
		if(null == arrlist)
		{
			LogUtil.info(TAG, "UserHomepage setupAdapter arrlist == null");
		    return;	
		}
				
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{

				// Viewing another user's posts puts their nickname in the title; the signed-in
				// user's own list keeps the title onCreate set.
				if(userId != AppState.getInstance().getCurrentUserId() && !isCheckList() && !isGroupList() && null != userProfile.nickName)
				{
				    navigationBar.setNavTitle(userProfile.nickName);	
				}
				
				if (adapter != null)
				{
					adapter.updateItems(arrlist);
				}
				else
				{
					setupAdapter(arrlist);
					refreshListView.setAdapter(adapter);
					LogUtil.info(TAG, "mMyHomepageAdapter != null");
				}				
			}
		});
	
	}
	

	private void cacheCheckContent(Map<String, Object> content)
	{
		saveCachedData("social_check_content_" + checkContentId, content);

	}
	
	private void loadMyHome(int page)
	{
		int myId;
		
		if (networkRequester == null || loading)
			return;
		UserProfile2 myProfile = AppState.getInstance().getCachedUserInfo();
		// -1 requests the signed-in user's own content
		myId = userId != myProfile.userId ? userId : -1;
		loading = true;
		networkRequester.getUserHomepageContent(myId, page, pageSize, responseListener);		
	}
	
	/**
	 * When it cannot send, it closes the waiting dialog and stops both spinners so the screen does
	 * not stay in a loading state.
	 */
	private void loadCheckContent(int page)
	{
		if (networkRequester == null || loading)
		{
			dismissWaitingDialog();
			stopRefreshing();
			stopLoadMore();
			return;
		}
		loading = true;
		networkRequester.requestCheckTipList(checkContentId, page, pageSize, responseListener);
	}

	/**
	 * The cache keys here join a mode prefix with that mode's id and must match the keys in
	 * loadCachedContent.
	 */
	private void cacheMyHomeContent(Map<String, Object> content)
	{
		saveCachedData("social_myhome_content_" + userId, content);
	}
	
	private void cacheGroupContent(Map<String, Object> content)
	{
		saveCachedData("social_group_content_" + groupId, content);
	}
	
	private void cacheMyHomeExtInfo(Map<String, Object> response)
	{
		saveCachedData("social_myhome_extinfo_"+userId, response);
	
	}

	
	private void loadGroupContent(int page)
	{
		if (null == networkRequester || loading)
		{
			dismissWaitingDialog();
			stopRefreshing();
			stopLoadMore();
			
			return;
		}
		loading = true;
		networkRequester.requestGroupTipList(groupId, page, pageSize, responseListener);
	}

	/**
	 * The ArticleList2 author replaces userProfile only on page 1, so later pages need a profile
	 * already set. The profile's step, distance and day totals are copied into its userStats,
	 * which is created when missing. The new posts are then added to articleList.
	 */
	private void setupUserContent(Map<String, Object> content)
	{
		if(null == content)
		{
			return;
		}
		
		ArticleList2 userarticlelist = new ArticleList2(content);
		LogUtil.info(TAG, "setupUserContent()");
		
		if(page <= 1)
		{
			userProfile = userarticlelist.author;
		}

		if(userProfile.userStats == null)
			userProfile.userStats = new UserProfile2.UserStats();
		userProfile.userStats.totalSteps = userProfile.totalSteps;
		userProfile.userStats.totalDistance = userProfile.totalDistance;
		userProfile.userStats.useDays = userProfile.useDays;
		if (userarticlelist.contents != null)
			articleList.addAll(userarticlelist.contents);
	}
	/**
	 * Replaces the profile's userStats with the extinfo stats, overwriting the totals copied in
	 * setupUserContent. With no profile yet, only userExtInfo keeps them.
	 */
	private void setupExtInfo(Map<String, Object> content)
	{
		if(null != content)
		{
			userExtInfo = new UserProfile2.UserStats(content);
			UserProfile2 userhome = userProfile;
			if(null != userhome)
			{
		        userhome.userStats = userExtInfo;	
			}

		}
	}
	/**
	 * The header uses the signed-in user's cached profile, and the posts come from the "data" map.
	 * On the UI thread, the title becomes the mission title, and pull-to-load is switched off once
	 * the loaded count reaches totalCount (for example 30 loaded of 30). Both happen only when the
	 * mission has a title.
	 */
	private void setupCheckContent(Map<String, Object> content)
	{
		if(null == content)
		{
			return;
		}
		
		Map<String, Object> data = ClingCommonUtil.getMap(content, "data");
			

		if (null == data)
			return;
		
		MissionList missionlist = new MissionList(data);
		userProfile = AppState.getInstance().getCachedUserInfo();
		if (missionlist.contents != null)
			articleList.addAll(missionlist.contents);
		
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if(null != missionlist.mission && null != missionlist.mission.title)
				{
					if (null != navigationBar)
					{
						navigationBar.setNavTitle(missionlist.mission.title);
					}

					if (null != articleList && articleList.size() >= missionlist.totalCount)
					{
						refreshListView.setPullLoadEnable(false);
					}
					
					
				}
			}
		});
		
		
	}
	
	/**
	 * Posts are built one by one from the "contents" list, and articleList is created if it is
	 * null. The title is a fixed string resource shown whenever groupTitle is set. Pull-to-load
	 * stops once the post count reaches "totalcount".
	 */
	private void setupGroupContent(Map<String, Object> content)
	{
		if (null == content)
			return;

		Map<String, Object> data = ClingCommonUtil.getMap(content, "data");

		if (null == data)
			return;
		
		userProfile = AppState.getInstance().getCachedUserInfo();
		LogUtil.info(TAG, "");

		int totaluserCount = ClingCommonUtil.getIntValue(data, "totalcount");
		ArrayList<Map<String, Object>> articlelist = (ArrayList<Map<String, Object>>) data.get("contents");

		if (articlelist != null)
		{

			for (Map<String, Object> itemobj : articlelist)
			{
				Post post = new Post(itemobj);

				if (articleList == null)
				{
					articleList = new ArrayList<Post>();
				}
				articleList.add(post);
			}
		}

		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (null != groupTitle)
				{
					navigationBar.setNavTitle(R.string.Txtv_HealthClubBrief_ClubDynamicTitle);
				}

				if (null != articleList && articleList.size() >= totaluserCount)
				{
					refreshListView.setPullLoadEnable(false);
				}
			}
		});

	}
	
	private boolean isCheckList()
	{
		return this.listType == 1;
	}
	
	private boolean isGroupList()
	{
		return this.listType == 2;
	}
	
	/**
	 * Each mode gets its own tag: group 42 gives "SocialTipListActivity_42", and user mode uses
	 * userId.
	 */
	private String buildUpdateTag()
	{
		return isCheckList() ? TAG + "_" + checkContentId : (isGroupList() ? TAG + "_" + groupId : TAG + "_" + userId);
	}
	
	/**
	 * Reads back page 1 through loadRecentCache, using the same keys the cache methods write, and
	 * parses it before any network request.
	 */
	private void loadCachedContent()
	{
		Map<String, Object> content;
		if (isCheckList())
		{
			content = loadRecentCache("social_check_content_" + checkContentId);
			setupCheckContent(content);
		}
		else if (isGroupList())
		{
			content = loadRecentCache("social_group_content_" + groupId);
			setupGroupContent(content);
		}
		else
		{
			content = loadRecentCache("social_myhome_content_" + userId);
			setupUserContent(content);
		}
	}
	
	/**
	 * Collects up to three distinct, non-default avatars from posts whose userId differs from
	 * getCurrentUserId(). The set is saved under TAG only if at least one is found.
	 */
	private void prefetchAuthors()
	{
		if(articleList == null || articleList.size() <= 0)
			return;
		Set<String> avatars = new HashSet<String>();
		int nTotal = 3;
		for (Post post : articleList)
		{
			if (post.userId != AppState.getInstance().getCurrentUserId())
			{
				if (post.avatar != null && !ClingCommonUtil.isDefaultIcon(post.avatar)
						&& !avatars.contains(post.avatar))
				{
					
					avatars.add(post.avatar);
				}
			}

			if (avatars.size() >= nTotal)
			{
				break;
			}
		}

		if (avatars.size() > 0)
		{
			ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG, avatars);
		}
	}
	
	/**
	 * The posts are cleared before page 1 is requested, so the reply replaces the list instead of
	 * adding to it.
	 */
	private void refreshFirstPage()
	{
		page = 1;
		if (null != articleList)
		{
			articleList.clear();
		}
		
		if(isCheckList())
		{
		   loadCheckContent(page);	
		}
		else if(isGroupList())
		{
		   loadGroupContent(page);	
		}
		else
		{
		   loadMyHome(page);
		}
		
		
	}
	
	/**
	 * While a request is running, only the spinner stops and page is kept. Otherwise page 1
	 * becomes 2 and any higher page goes up by one.
	 */
	private void loadNextPage()
	{
		if (loading)
		{
			stopLoadMore();
			return;
		}
		this.page = page > 1 ? page + 1 : 2;
		
		if(isCheckList())
		{
		   loadCheckContent(page);	
		}
		else if(isGroupList())
		{
		   loadGroupContent(page);	
		}
		else
		{
		   loadMyHome(page);
		}
	}

	@Override
	protected void onLoadMore(boolean byUser)
	{
		loadNextPage();
	}
	/**
	 * Position 0 is ignored and other positions are shifted down by one before the adapter lookup.
	 * Only Post items open TipActivity, with the post id.
	 */
	@Override
	protected void onItemPressed(int pos)
	{
		if(pos < 1)
		{
			return;
		}
		Object o = adapter.getItem(pos - 1);
		if (o == null || !(o instanceof Post))
			return;

		Post article = (Post) o;
		Bundle bundle = new Bundle();
		bundle.putInt("tipid", article.id);
		startPage(TipActivity.class, bundle);
	}
	
	/**
	 * Merges the changed article from the reply into articleList, then rebuilds the rows.
	 */
	@Override
	protected void onDataLoaded(Map<String, Object> content)
	{
		LogUtil.info(TAG, "map is " + content.toString());
		upsertArticleFromResponse(content, articleList);
		refreshAdapter(buildItemList());
	}

	@Override
	protected void onContentDeleted(int articleId)
	{
		removeArticleById(articleList, articleId);
		refreshAdapter(buildItemList());
	}
    
    /**
     * When cached data exists (a profile or posts), it makes sure an adapter is showing it and
     * stops there if offline. Otherwise, or when online, it fetches page 1. With nothing cached it
     * sends the request even when offline.
     */
    @Override
	protected void onNetworkReady()
	{
		if (null != userProfile || null != articleList && articleList.size() > 0)
		{
			if (null == adapter)
			{
				refreshAdapter(buildItemList());
			}

			if (!ClingCommonUtil.isNetworkAvailable())
			{
				return;
			}
		}

		refreshFirstPage();
	}
	
	/**
	 * Turns pull-to-load back on, because the setup methods switch it off once every post is
	 * loaded.
	 */
	@Override
	protected void onRefresh()
	{
		refreshListView.setPullLoadEnable(true);
		refreshFirstPage();
	}

	@Override
	protected void initNavigationBar()
	{
		navigationBar = (NavigationBarView) findViewById(R.id.cling_social_homepage_navigation_bar_view);
	}
	
	@Override
	protected void initListView()
	{
		refreshListView = (XListView) findViewById(R.id.cling_social_homepage_refresh_view);
	}
	
	/**
	 * Group mode opens the post composer with origin type 5. The profile branch below runs in the
	 * other modes.
	 */
	@Override
	protected void onNavRightClick()
	{
		if (isGroupList())
		{

			Bundle bundle = new Bundle();
			bundle.putInt("PostOriginType", 5);
			bundle.putInt("superid", groupId);
			startPage(PostActivity.class, bundle);

		}
		else if(userId != AppState.getInstance().getCurrentUserId())
		{
			Bundle bundle = new Bundle();
			bundle.putInt("userid", userId);
			startPage(UserSocialProfileActivity.class, bundle);
		}
		else
		{
			startPage(SocialMyProfileActivity.class);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTipReceiverEnabled(true);
		super.onCreate(savedInstanceState);
		LogUtil.enter(TAG);
		
		// The default is getCurrentUserId(). Any extras bundle overwrites userId, listType and the
		// ids, and a missing int key reads as 0, which means user mode.
		userId = AppState.getInstance().getCurrentUserId();
		
		Intent intent = getIntent();
		if (null != intent)
		{
			Bundle bundle = intent.getExtras();
			if (null != bundle)
			{
				userId = bundle.getInt("userid");
				listType = bundle.getInt(PathConstants.socialTipViewTypeKey);
				checkContentId = bundle.getInt(PathConstants.socialTipCheckIdKey);
				groupId = bundle.getInt("social_group_id");
				groupTitle = bundle.getString("social_group_title");
				LogUtil.info(TAG, "mnGroupId is %d, mstrGroupTitle is %s", groupId, groupTitle);
			}
		}

		refreshListView.setLastUpdateTag(buildUpdateTag());
		
		// The generic title is used only in user mode when userId equals getCurrentUserId().
		if (!isCheckList() && !isGroupList() && userId == AppState.getInstance().getCurrentUserId())
		{
			navigationBar.setNavTitle(R.string.TEXT_SOCIAL_USER_ALL_TIPS_TITLE);
		}
		
		// Only group mode shows the write button, which onNavRightClick uses to open the post
		// composer.
		if (isGroupList())
		{
			navigationBar.setNavRightVisible(true);
			navigationBar.setNavRightImageVisible(true);
			navigationBar.setNavRightImage(R.drawable.write_button_01_2x);
			navigationBar.setNavRightImagePadding(ClingCommonUtil.dpToPx(10.0f));
		}
		else
		{
			navigationBar.setNavRightVisible(false);
		}

		ImageView imgbkview = (ImageView)findViewById(R.id.cling_social_homepage_background_image_view);
		imgbkview.setBackgroundColor(0xFFFFFFFF);
		
		// Cached content is only parsed here; onNetworkReady builds the adapter that shows it.
		loadCachedContent();	
	}

	@Override
	protected void setActivityContentLayout()
	{
		setContentView(R.layout.activity_social_homepage);

	}
}
