/*
 * Shows a world feed and a friends feed as two pages of a pager that can't be swiped, switched
 * only by the two navigation text buttons. Each feed loads pages of 15 posts over the network,
 * keeps its own page index, item list and adapter, and saves its first page to a cache that is
 * read back when the tab is opened or resumed. Responses flow from a per-request listener through
 * networkListener into showContent and then updateList, which rebuilds the active feed's items on
 * the UI thread. A serial number and the pageLoading flag are shared by all requests, so only one
 * page load runs at a time and replies to a tab that has since been left are dropped.
 */
package com.tortavia.cling.social.tip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.CommunityTopAdapter;
import com.tortavia.cling.adapter.UserTopAdapter;
import com.tortavia.cling.adapter.ViewListPagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ForwardingResponseListener;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * This shows two feeds, world and friends, in one pager. viewTypeIndex selects the active feed,
 * and articleList points at that feed's post list.
 */
@Deprecated
public class CommunityActivity extends ClingFinalBaseActivity {
	public static final String TAG = "CommunityActivity";
	/**
	 * Read once, when the activity object is built.
	 */
	UserProfile2 userModel = AppState.getInstance().getCachedUserInfo();
	
	private View worldCommunityView;
	private View friendCommunityView;
	private ClingViewPager viewPager;
	
	private CommunityTopAdapter communityAdapter = null;
	private ArrayList<Map<String, ?>> communityItems = null;
	
	private UserTopAdapter friendAdapter = null;
	private ArrayList<Map<String, ?>> friendItems = null;
	
	/**
	 * Page indexes start at 1. A value of 1 marks the first page, which is the only page written
	 * to the cache.
	 */
	private int communityPageIndex = 1;
	private int friendPageIndex = 1;	
	
	/**
	 * The two lists that articleList switches between on each tab change, so each feed keeps its
	 * posts while the other tab is shown.
	 */
	private ArrayList<Post> worldTipList = new ArrayList<Post>();
	private ArrayList<Post> friendTipList = new ArrayList<Post>();
	/**
	 * These values are also the pager page indexes, since the world view is added to the pager
	 * first and the friend view second.
	 */
	private final int worldViewType = 0;
	private final int friendViewType = 1;
	private int viewTypeIndex = worldViewType;
	private static final String sportsLastUpdateTag = CommunityActivity.class.getSimpleName()+"_sports";
	private static final String friendLastUpdateTag = CommunityActivity.class.getSimpleName()+"_friend";

	/**
	 * Set when a page request goes out and cleared on its reply or failure, so a pull or scroll
	 * that arrives during a load is ignored.
	 */
	private boolean pageLoading = false;
	/**
	 * Raised on each tab change. A listener remembers the value it was made with, and its replies
	 * count only while the two still match.
	 */
	private int pageRequestSerial = 0;
	// Network Listener
	private ResponseListener networkListener = new ResponseListener() {

		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String responseString) {

		}

		// Every response hides the loading indicator and stops the pull animation. Only the world
		// and friend content list URLs end the page load and update the list.
		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> rspMap ) {
			dismissLoading();
			stopListRefresh();
			if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/friend/content/list") || request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/all")) {
				pageLoading = false;
				onLoadFinished();
				showContent(rspMap);
			}
			return true;
		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object error) {
			LogUtil.debug(TAG, "onFileDownloadResponse(), url: %s", request);
			ImageLoader.isAvatarUrl(request.url);
		}

		// Undoes the increment made by loadNextPage, so a failed page 3 leaves the index at 2 and
		// the next scroll asks for page 3 again. Page 1 is never lowered.
		@Override
		public void onNetworkFailed(UploadRequest request, Object error) {
			pageLoading = false;
			if ( viewTypeIndex == worldViewType && communityPageIndex > 1 ) {
				communityPageIndex--;
			} else if ( viewTypeIndex == friendViewType && friendPageIndex > 1 ) {
				friendPageIndex--;
			}
			dismissLoading();
			stopListRefresh();
			showNetworkError(error);
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
			return false;
		}

	};	
	
	private CommunityTopAdapter.CommunityTopListener communityAdapterListener = new CommunityTopAdapter.CommunityTopListener() {
	};
		
	/**
	 * Both top items open SportsActivity and differ only in topic_act: 1 from this listener, 0
	 * from the right one.
	 */
	private CommunityTopAdapter.OnHotTopicClickListener leftItemListener = new CommunityTopAdapter.OnHotTopicClickListener(){
		@Override
		public void onHotTopicClick() {
			LogUtil.debug(TAG, "Left Item is clicked");
			Bundle bundle = new Bundle();
			bundle.putInt("topic_act", 1);
			startPage(SportsActivity.class, bundle);
		}
	};
	
	private CommunityTopAdapter.OnPopActivitiesClickListener rightItemListener = new CommunityTopAdapter.OnPopActivitiesClickListener(){
		@Override
		public void onPopActivitiesClick() {
			LogUtil.debug(TAG, "Right Item is clicked");
			Bundle bundle = new Bundle();
			bundle.putInt("topic_act", 0);
			startPage(SportsActivity.class, bundle);
		}
	};
	
	
	/**
	 * Builds the adapter once. Later calls return the same adapter and ignore dlItems, so new data
	 * must go through updateItems.
	 */
	private CommunityTopAdapter createCommunityAdapter(ArrayList<Map<String, ?>> dlItems) {
		if ( communityAdapter == null ) {
			communityAdapter = new CommunityTopAdapter(this, dlItems, R.layout.view_social_content, null, null);
			communityAdapter.setListener(contentViewListener);
			communityAdapter.setCommunityListener(communityAdapterListener);
			communityAdapter.setHotTopicListener(leftItemListener);
			communityAdapter.setPopActivitiesListener(rightItemListener);
		}
		return communityAdapter;
	}
	
	private UserTopAdapter createFriendAdapter(ArrayList<Map<String, ?>> dlItems) {
		if ( friendAdapter == null ) {
			friendAdapter = new UserTopAdapter(this, dlItems, R.layout.view_social_content, null, null);
			friendAdapter.setListener(contentViewListener);
		}
		return friendAdapter;
	}
	
	
	/**
	 * The items are rebuilt inside runOnUiThread because network callbacks may arrive off the UI
	 * thread, and Android adapters must only be changed on it. The active feed's list is cleared
	 * and refilled from rspMap, and an adapter is created and attached only if none exists yet.
	 */
	private void updateList(final Map<String, Object> rspMap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ensureListsInitialized();
				switch (viewTypeIndex) {
				case worldViewType: {
					communityItems.clear();
					addProfileAndData(communityItems, rspMap);
					if (communityAdapter != null) {
						communityAdapter.updateItems(communityItems);
					} else {
						createCommunityAdapter(communityItems);
						refreshListView.setAdapter(communityAdapter);
					}
				}
					break;
				case friendViewType: {
					friendItems.clear();
					addProfileAndData(friendItems, rspMap);
					if (friendAdapter != null) {
						friendAdapter.updateItems(friendItems);
					} else {
						createFriendAdapter(friendItems);
						refreshListView.setAdapter(friendAdapter);
					}
				}
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * Only page 1 is cached, under the same keys that initCommunityView, initFriendView and
	 * onResumeRefresh read back, so reopening a feed shows its first page before the network
	 * answers.
	 */
	private void showContent(HashMap<String,Object> rspMap) {
		Map<String, Object> newRSPMap = processArticleResponse(rspMap);
		switch (viewTypeIndex) {
			case worldViewType:
			{
				if ( communityPageIndex <= 1 ) {
					saveCache("community_content", rspMap);
				}
				break;
			}
			case friendViewType:
			{
				if ( friendPageIndex <= 1 ) {
					saveCache("my_friends_content", rspMap);
				}
				break;
			}
		}
		saveRecentAvatars();
        updateList(newRSPMap);
	}
	/**
	 * Runs only while the adapter is still missing, so it takes effect the first time the world
	 * tab is opened. It fills the list from the cache and then fetches from the network if
	 * articleList holds no posts.
	 */
	private void initCommunityView() {
		if (networkRequester != null) {
			if (this.communityAdapter == null) {
				ArrayList<Map<String, ?>> groupData = this.buildArticleListWithProfile("community_content");
				if ( this.communityAdapter==null ) {
					LogUtil.debug(TAG, "checkCommunityView: " + groupData.toString());
					this.createCommunityAdapter(groupData);
					refreshListView.setAdapter(communityAdapter);
				} else {
					//Refresh
					this.communityAdapter.updateItems(groupData);
				}
				if ( articleList.size()<=0 ) {
					loadCurrentPage();
				}
			}
		}
	}
	
	private void initFriendView() {
		if (networkRequester != null) {
			if (friendAdapter == null) {
				ArrayList<Map<String, ?>> dlList = this.buildArticleListWithProfile("my_friends_content");
				// friendItems is pointed at the same list the adapter receives, so a later
				// updateList clears and refills the list that adapter shows.
				friendItems = dlList;
				if (friendAdapter == null) {
					LogUtil.debug(TAG, "checkFriendCommunityView: " + friendItems.toString());
					this.createFriendAdapter(friendItems);
					refreshListView.setAdapter(friendAdapter);
				} else {
					//Refresh
					friendAdapter.updateItems(dlList);
				}
				// The page is fetched unless posts are already held and the global flag is off.
				if ( articleList.size()>0 && !ClingCommonUtil.isGlobalFlagEnabled()) {
				} else {
					loadCurrentPage();
				}
			}
		}		
	}
	
	private void loadCurrentPage() {
		// A refresh requested while a load is running is dropped, not queued.
		if ( !pageLoading ) {
			pageLoading = true;
			// A reload replaces the shown items, so articleList is emptied before the request
			// goes out.
			articleList.clear();
			switch (viewTypeIndex) {
			case worldViewType:
				requestPage(communityPageIndex);
				break;
			case friendViewType:
				requestPage(friendPageIndex);
				break;
			}
		}
	}
	
	/**
	 * Advances the active feed's page by one before requesting it. From 1 the next request is page
	 * 2, and from 2 it is page 3.
	 */
	private void loadNextPage() {
		if ( !pageLoading ) {
			pageLoading = true;
			switch (viewTypeIndex) {
				case worldViewType:
					if ( communityPageIndex <=1 ) {
						communityPageIndex = 2;
					} else {
						communityPageIndex ++;						
					}
					requestPage(communityPageIndex);
					break;
				case friendViewType:
					if ( friendPageIndex <=1 ) {
						friendPageIndex = 2;
					} else {
						friendPageIndex ++;						
					}
					requestPage(friendPageIndex);
					break;
			}
		}
	}
	
	/**
	 * A reply whose serial no longer matches returns true, so it counts as handled but never
	 * reaches networkListener. A stale failure is dropped too, so it can't lower the current tab's
	 * page index.
	 */
	private ResponseListener createPageListener(final int serial) {
		return new ForwardingResponseListener(networkListener) {
			@Override
			public boolean onResponse(UploadRequest request, HashMap<String, Object> rspMap) {
				return serial != pageRequestSerial || super.onResponse(request, rspMap);
			}

			@Override
			public void onNetworkFailed(UploadRequest request, Object error) {
				if ( serial == pageRequestSerial ) {
					super.onNetworkFailed(request, error);
				}
			}
		};
	}

	/**
	 * The listener captures the serial current at call time. When no requester exists, only the
	 * loading indicator is hidden.
	 */
	private void requestPage(int pageIndex) {
		if ( networkRequester != null ) {
			switch (viewTypeIndex) {
				case worldViewType:
					networkRequester.getWorldContent(pageIndex, 15, 0, createPageListener(pageRequestSerial));
					break;
				case friendViewType:
					networkRequester.getFriendContentList(pageIndex, 15, createPageListener(pageRequestSerial));
					break;
			}
		} else {
			dismissLoading();
		}
	}
	
	/**
	 * Collects up to three distinct avatars from posts by other users, skipping null and default
	 * icons, and stops the scan once three are found. Nothing is saved when none qualify.
	 */
	private void saveRecentAvatars() {
		if ( articleList != null && articleList.size()>0 ) {
			Set<String> avatars = new HashSet<String>();
			for ( Post post : articleList) {
				if ( post.userId != AppState.getInstance().getCurrentUserId() ) {
					if ( post.avatar != null ) {
						if ( !ClingCommonUtil.isDefaultIcon(post.avatar) && !avatars.contains(post.avatar) ) {
							avatars.add(post.avatar);
						}
					}
				}
				if ( avatars.size()>=3 ) {
					break;
				}
			}
			if ( avatars.size()>0 ) {
				ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG, avatars);
			}
		}
	}
	
	/**
	 * The item list for the active feed is created lazily, because updateList and onResumeRefresh
	 * clear it before filling it.
	 */
	private void ensureListsInitialized() {
		switch (viewTypeIndex) {
		case worldViewType:
			if (communityItems == null) {
				communityItems = new ArrayList<Map<String, ?>>();
			}
			break;
		case friendViewType:
			if (friendItems == null) {
				friendItems = new ArrayList<Map<String, ?>>();
			}
			break;
		}
	}
	
	
	@Override
	protected void onLoadMore(boolean bLoadMore) {
		loadNextPage();
	}
	
	@Override
	protected void onListItemClick(int position) {
		Bundle bundle = new Bundle();
		switch (viewTypeIndex) {
		case worldViewType:
		{
			if (position <= 0)
				return;
			Object obj = communityAdapter.getItem(position - 1);
			if (obj == null || !(obj instanceof Post)) {
				return;
			}
			Post item = (Post) obj;
			bundle.putInt("tipid", item.id);
			startPage(TipActivity.class, bundle);
		}
			break;
		case friendViewType:
		{
			if (position <= 0)
				return;
			Object obj = friendAdapter.getItem(position - 1);
			if (obj == null || !(obj instanceof Post)) {
				return;
			}
			Post item = (Post) (obj);
			bundle.putInt("tipid", item.id);
			startPage(TipActivity.class, bundle);
		}
			break;
		}
	}
	
	
	@Override
	protected void onDataLoaded(Map<String, Object> rspMap) {
		LogUtil.debug(TAG, "map is " + rspMap.toString());
		upsertArticleFromResponse(rspMap,articleList);
        Map<String, Object> newRSPMap = buildArticleMap();
        updateList(newRSPMap);
	}
	
	@Override
	protected void onContentDeleted(int pageIndex) {
		removeArticleById(articleList, pageIndex);
		Map<String, Object> newRSPMap = buildArticleMap();
        updateList(newRSPMap);
	}

	@Override
	protected void onResumeRefresh() {
		if ( networkService != null ) {
			ensureListsInitialized();
			switch ( viewTypeIndex ) {
				case worldViewType:
				{
					communityItems.clear();
					addProfileAndCachedArticles(communityItems,"community_content");
					if ( communityAdapter==null ) {
			        	createCommunityAdapter(communityItems);
			        	refreshListView.setAdapter(communityAdapter);
					}
					if ( articleList.size()>0 && !ClingCommonUtil.isGlobalFlagEnabled()) {
						
			        } else {
			        	onRefresh();
			        }
				}
					break;
				case friendViewType:
				{
					friendItems.clear();
					addProfileAndCachedArticles(friendItems,"my_friends_content");
					if ( friendAdapter == null ){
			        	createFriendAdapter(friendItems);
			        	refreshListView.setAdapter(friendAdapter);
			        }
			        if ( articleList.size()>0 && !ClingCommonUtil.isGlobalFlagEnabled() ) {
			        	
			        } else {
			        	onRefresh();
			        }
				}
					break;
			}
		}
	}
	
	@Override
	protected void onRefresh() {
		switch (viewTypeIndex) {
		case worldViewType:
			communityPageIndex = 1;
			break;
		case friendViewType:
			friendPageIndex = 1;
			break;
		}
		loadCurrentPage();
	}
	
    @Override
    protected void initNavigationBar() {
    	navigationBar = (NavigationBarView) this.findViewById(R.id.cling_community_navigation_bar_view);
    }
    
    @Override
    protected void initListView() {
    	LogUtil.debug(TAG, "mnViewTypeIndex is "+viewTypeIndex);
    	LogUtil.debug(TAG, "mnCommunityPageIndex is "+communityPageIndex);
    	LogUtil.debug(TAG, "mnFriendCommunityPageIndex is "+ friendPageIndex);
    	switch ( viewTypeIndex ) {
			case worldViewType:
	    		// Each tab has its own XListView, so the shared refreshListView field is rebound on every
	    		// tab switch.
	    		refreshListView = (XListView) worldCommunityView
                        .findViewById(R.id.cling_community_refresh_view);
	    		refreshListView.setPullLoadEnable(true);
	    		refreshListView.setLastUpdateTag(sportsLastUpdateTag + viewTypeIndex);
	    		break;
			case friendViewType:
	    		refreshListView = (XListView) friendCommunityView
	    				.findViewById(R.id.cling_friend_community_refresh_view);
	    		refreshListView.setPullLoadEnable(true);
    			refreshListView.setLastUpdateTag(friendLastUpdateTag + viewTypeIndex);
	    		break;
    	}
    	refreshListView.setDividerHeight(0);
    	refreshListView.setOnItemClickListener(itemClickListener);
    	refreshListView.setXListViewListener(refreshListener);
    }
    
    @Override
    protected void onNavText1Clicked() {
    	Bundle bundle = new Bundle();
    	if ( viewTypeIndex == worldViewType ) {
    		bundle.putInt("PostOriginType", 1);
    	} else if ( viewTypeIndex == friendViewType ) {
    		bundle.putInt("PostOriginType", 3);
    	}
    	startPage(PostActivity.class, bundle);
    }

    @Override
    protected void selectNavText1() {
        super.selectNavText1();
        LogUtil.debug(TAG, "onNavText1BtnClicked ENTER");
        // The serial rises only on a real tab change. A reply still in flight for the other tab is
        // then discarded, and pageLoading is cleared so this tab can load at once.
        if ( viewTypeIndex != worldViewType ) {
            pageRequestSerial++;
            pageLoading = false;
        }
        // articleList must point at this tab's list before bindListView and initCommunityView
        // run, since both read it.
        articleList = worldTipList;
        viewTypeIndex = worldViewType;
        viewPager.setCurrentItem(worldViewType,true);
        initListView();
        initCommunityView();
    }
    
    @Override
    protected void selectNavText2() {
    	LogUtil.debug(TAG, "onNavText2BtnClicked ENTER");
        super.selectNavText2();
        // Same rule as selectNavText1: leaving the world tab drops its pending reply and frees
        // pageLoading for the friend feed.
        if ( viewTypeIndex != friendViewType ) {
            pageRequestSerial++;
            pageLoading = false;
        }
        articleList = friendTipList;
        viewTypeIndex = friendViewType;
        viewPager.setCurrentItem(friendViewType,true);
        initListView();
        initFriendView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are inflated before super.onCreate because bindListView reads
        // worldCommunityView, and refreshListView is already used right after the super call, so the list
        // must be bound by then.
        LayoutInflater inflater = LayoutInflater.from(this);
        worldCommunityView = inflater.inflate(R.layout.view_social_world_community, null);
        friendCommunityView = inflater.inflate(R.layout.view_social_friend_community, null);
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        navigationBar.setNavRightImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        navigationBar.setNavRightImage(R.drawable.social_write_button_2x);
        navigationBar.showNavTextButtons(true);
        navigationBar.setNavText1Title(R.string.TEXT_SOCIAL_WORLD_COMMUNITY_TITLE);
        navigationBar.setNavText2Title(R.string.TEXT_SOCIAL_FRIEND_COMMUNITY_TITLE);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        // The first tab shown is the world feed, so the tag ends in 0 here.
        refreshListView.setLastUpdateTag(sportsLastUpdateTag+viewTypeIndex);
        
        articleList = worldTipList;

        List<View> views = new ArrayList<View>();
        views.add(worldCommunityView);
        views.add(friendCommunityView);
        viewPager = (ClingViewPager) this.findViewById(R.id.cling_social_community_pager);
        // Swiping is disabled, so pages change only through setCurrentItem in selectNavText1 and
        // selectNavText2. These calls also keep viewTypeIndex and articleList in step with the
        // visible page.
        viewPager.setScrollable(false);
        ViewListPagerAdapter vlpa = new ViewListPagerAdapter(views);
        viewPager.setAdapter(vlpa);
    }

    
    @Override
    public void onPause() {
    	super.onPause();
    	
    }
    
    @Override
    public void onStop() {
    	// Only the world adapter's images are released when the screen stops.
    	if ( communityAdapter != null ) {
    		communityAdapter.releaseImages();
    	}
        super.onStop();
    }
    
    @Override
    protected void setActivityContentLayout() {
    	setContentView(R.layout.activity_social_community);
    }
}
