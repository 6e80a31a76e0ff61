/*
 * Shows two pages in one pager that cannot be swiped: a friend ranking list ordered by steps or
 * sleep over a day, week, month or year, and a paged community content feed. Both pages share one
 * refreshListView, which initListView rebinds to the page that tabIndex selects, and one
 * networkListener that routes each server response by its URL prefix. Rank paging is kept per
 * category and period in rankCounts, whose cells start at 1 and grow by one after each rank
 * response. Some raw responses are cached so that onCreate can show ranks before the network
 * answers, and list updates are posted through runOnUiThread.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.FriendRankAdapter;
import com.tortavia.cling.adapter.UserTopAdapter;
import com.tortavia.cling.adapter.ViewListPagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialFriendTopView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.model.community.UserStatistics;
import com.tortavia.cling.social.tip.TipActivity;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Friend rank list and community content for the current user
 */
public class FriendActivity extends ClingFinalBaseActivity {


	public static final String TAG=FriendActivity.class.getSimpleName();
	/**
	 * Intent extra read as a boolean in onCreate; when true, loadData requests ranks once even if
	 * cached ranks exist and the global flag is off.
	 */
	public static final String BUNDLE_KEY_FORCE_AUTO_REFRESH_RANK = "com.tortavia.cling.social.FriendActivity.ACTION_FORCE_AUTO_REFRESH_RANK"; //force refresh page from auto refresh server
	/**
	 * Prefix of the cache key; tabIndex is appended, so the real key ends in 0 or 1, and the same
	 * string serves as the list view's last-update tag.
	 */
	private static final String sportsCacheKey=TAG+"_sports";
	/**
	 * Holds a single map whose "friends" entry is rankList; buildFriendList rebuilds it and hands
	 * it to the friend adapter.
	 */
	private ArrayList<Map<String, Object>> resultList =null; //for listview
	private SocialFriendTopView topView;
	private View friendView,communityView;
	/**
	 * rankCounts[category][period] is the page number sent with the next rank request, where 1
	 * means the first page; after two responses for steps by day the cell holds 3.
	 */
	private int[][] rankCounts;
	/**
	 * rankCategory indexes rankCategories (0 step, 1 sleep) and rankPeriod indexes rankPeriods (0
	 * day to 3 year); together they also pick the rankCounts cell.
	 */
	private int rankCategory=0,rankPeriod=0;
	private ArrayList<UserStatistics> rankList;
	private final int TYPE_FRIEND=0,TYPE_COMMUNITY=1;
	/**
	 * Sorts by the value for the current category and period, highest first, and breaks ties by
	 * ascending userId; for 8000 against 5000 steps, r2-r1 is -3000, so the 8000 entry comes
	 * first.
	 */
	private class RankComparator implements Comparator{

		public int compareRank(UserStatistics first,
				UserStatistics second) {
			long r1=getRankValue(first);
			long r2=getRankValue(second);
			int result=(int)(r2-r1);
			if(result==0)
			{
				AppState.getInstance().getCachedUserInfo();
				result=first.userId-second.userId;
			}
			return result;
		}

		@Override
		public int compare(Object object1, Object object2) {
			return compareRank( (UserStatistics) object1,(UserStatistics)object2);
		}

	}
	private RankComparator rankComparator=new RankComparator();
	/**
	 * Parameter strings sent to the server, indexed by rankCategory and rankPeriod.
	 */
	private final String rankCategories[]={"step","sleep"},rankPeriods[]={"day","week","month","year"};
	private int tabIndex=0;
	/**
	 * Expected rank entries per page, used by onLoadMore to check that earlier pages were full;
	 * requestRanks sends the literal 100.
	 */
	private final int pageSize=100;



	/**
	 * Overwritten by the server's "my_rank" and "totalcount"; totalCount is the bound that stops
	 * load-more on the friend page.
	 */
	private int myRank=0,totalCount=99;
	UserProfile2 currentUser=AppState.getInstance().getCachedUserInfo();
	/**
	 * Each tab handler changes the category or period only when it differs, then re-sorts and
	 * re-renders the existing rankList without a network request.
	 */
	private SocialFriendTopView.FriendTopListener topViewListener = new SocialFriendTopView.FriendTopListener()
	{
		@Override
		public void onSleepClick()
		{
			if (rankCategory != 1) {
				rankCategory = 1;
				refreshAdapter();
			}
		}

		@Override
		public void onSearch(String keyword)
		{
			// Filtering changes rankList in place; an empty keyword restores it from the cache.
			filterRanks(keyword);
			refreshAdapter();
		}

		@Override
		public void onStepClick()
		{
			if (rankCategory != 0) {
				rankCategory = 0;
				refreshAdapter();
			}

		}

		@Override
		public void onDailyClick()
		{
			if (rankPeriod != 0)
			{
				rankPeriod = 0;
				refreshAdapter();
			}
		}

		@Override
		public void onWeeklyClick()
		{
			if (rankPeriod != 1)
			{
				rankPeriod = 1;
				refreshAdapter();
			}
		}

		@Override
		public void onMonthlyClick()
		{
			if (rankPeriod != 2)
			{
				rankPeriod = 2;
				refreshAdapter();
			}
		}

		@Override
		public void onYearlyClick()
		{
			if (rankPeriod != 3) {
				rankPeriod = 3;
				refreshAdapter();
			}
		}
	};
	/**
	 * Shared callbacks for every request made here; the HashMap response branch picks its handler
	 * by URL prefix on mServerBaseUrl.
	 */
	protected ResponseListener networkListener=new ResponseListener(){


		@Override
		public void onFileDownloadResponse(UploadRequest request, Object response) {

		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object error) {
			// Loading and refresh indicators are stopped on failure as well, so the list does not
			// stay in a loading state.
			dismissLoading();
			stopRefreshing();
			showErrorToast(error);
		}

		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String response) {

		}

		@Override
		public boolean onResponse(UploadRequest request,
				HashMap<String, Object> map) {
			dismissLoading();
			stopRefreshing();
			updateRefreshTime();
			// No data is parsed from a friend-list response; the current rankList is only
			// re-rendered when the friend page is visible.
			if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"user/friend/my?"))
			{ //FRIEND LIST
				if(tabIndex==TYPE_FRIEND)
				{
					refreshViews();
				}
				return true;
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"follow/rank?"))
			{ //RANK LIST
				// Only the first page of step-by-day ranks is written to the cache.
				if(rankCategory==0 && rankPeriod==0)
				{
					if(rankCounts[rankCategory][rankPeriod]==1) {
						saveCache(map);
					}
				}
				// Parsed before the counter below moves on, so parseRankData still sees 1 for a
				// first page and clears the old entries.
				parseRankData(map);

				if(tabIndex==TYPE_FRIEND) {
					refreshViews();
					// Top avatars are saved only from a first-page response.
					if(rankCounts[rankCategory][rankPeriod]==1) {
						reportTopNames();
					}
				}
				// Advances the page number for the category and period current when the response
				// arrives, so the next requestRanks asks for the following page.
				rankCounts[rankCategory][rankPeriod]++;
				return true;
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"user/friend/activity/total"))
			{ //SUMMARY LIST
				// Summary responses are always cached and go through the same rank parser as rank
				// pages.
				saveCache(map);
				parseRankData(map);

				if(tabIndex==TYPE_FRIEND) {
					refreshViews();
				}
				return true;
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/friend/content/list"))
			{
				// Content is parsed whatever the tab; the views are refreshed only while the
				// community page is showing.
				handleContentList(map);
				if(tabIndex==TYPE_COMMUNITY)
				{
					refreshViews();
				}
				return true;
			}
			else
				return true;

		}

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse map) {
			return false;
		}

	};

	/**
	 * Opens a chat with the clicked friend, passing the id and name as "chatuser" and
	 * "chatusername".
	 */
	private FriendRankAdapter.FriendClickListener chatListener = new FriendRankAdapter.FriendClickListener() {
		@Override
		public void onFriendClick(int friendID, String friendName) {
			// Clicks on the entry whose id equals getCurrentUserId() are ignored.
			if (friendID == AppState.getInstance().getCurrentUserId()) {
				return;
			}

			Bundle b = new Bundle();
			b.putInt("chatuser", friendID);
			b.putString("chatusername", friendName);
			startPage(ChatActivity.class, b);
		}
	};

	private ClingViewPager viewPager;
	/**
	 * Current community page: reloadCommunity sets it to 1 and nextCommunityPage increases it.
	 */
	private int pageIndex=0;
	private UserTopAdapter communityAdapter=null;


	/**
	 * Shows the cached community content and reloads it when there are no items yet
	 */
	private void checkCommunityView()
	{
		if(networkRequester!=null)
		{
			ArrayList postList=buildArticleListWithProfile("my_friends_content");
			// The adapter is created only once here; later content reaches it through updateItems
			// in updateListOnUi.
			if(communityAdapter==null) {

				LogUtil.debug(TAG, "checkCommunityView: " + postList.toString());

				createCommunityAdapter(postList);
				refreshListView.setAdapter(communityAdapter);
			}
			// An empty article list starts a reload from page 1.
			if(articleList.size()<=0)
			{
				reloadCommunity();
			}
		}


	}

	/**
	 * Set from the intent extra and cleared by loadData after one forced request.
	 */
	private boolean forceRefresh =false;





	private void reloadCommunity()
	{
		// Page and article list are reset before page 1 is requested, so handleContentList caches
		// this page.
		pageIndex=1;

		articleList.clear();

		requestPage(pageIndex);
	}



	/**
	 * Picks the field that matches rankCategory and rankPeriod; values outside 0–1 or 0–3 give 0.
	 * For example, category 1 with period 2 returns monthSleep.
	 */
	private long getRankValue(UserStatistics map)
	{
		long cnt=0;
		if(rankCategory==0)
		{
			if(rankPeriod==0)
			{
				cnt=map.dayTotal;
			}
			else if(rankPeriod==1)
			{
				cnt=map.weekTotal;
			}
			else if(rankPeriod==2)
			{
				cnt=map.monthTotal;
			}
			else if(rankPeriod==3)
			{
				cnt=map.yearTotal;
			}
		}
		else if(rankCategory==1)
		{
			if(rankPeriod==0)
			{
				cnt=map.daySleep;
			}
			else if(rankPeriod==1)
			{
				cnt=map.weekSleep;
			}
			else if(rankPeriod==2)
			{
				cnt=map.monthSleep;
			}
			else if(rankPeriod==3)
			{
				cnt=map.yearSleep;
			}
		}
		return cnt;
	}

	/**
	 * show friend list
	 * @param map
	 */
	private void showFriendList(ArrayList<Map<String, Object>> map) {

		if (map != null) {

			// Called from refreshViews only while friendAdapter is null; later lists go through
			// updateItems.
			friendAdapter = new FriendRankAdapter(this, map);
			friendAdapter.attachActivity(this, networkService);
			friendAdapter.setFriendClickListener(chatListener);
		}

	}

	/**
	 * handling the content list which includes community tips
	 * @param map
	 */

	private void handleContentList(HashMap<String, Object> map)
	{
		// The cache keeps the raw map, not the cleaned one.
		Map<String, Object> cleanedMap=processArticleResponse(map);
		// Only the first page (pageIndex 1 or less) is cached.
		if(pageIndex<=1)
		{
			saveCache("my_friends_content",map);
		}
		updateListOnUi(cleanedMap);

	}

	private void nextCommunityPage(){

		// From page 0 or 1 the next request is page 2; from page 4 it is page 5. pageIndex is
		// stored before the request is sent.
		int pageIndexTemp=pageIndex;
		if(pageIndexTemp<=1)
		{
			pageIndexTemp=2;
		}
		else
		{
			pageIndexTemp++;
		}
		requestPage(pageIndex=pageIndexTemp);
	}


	private void requestPage(int page)
	{
		// Community pages hold 15 items, apart from the rank pageSize field.
		int pageSize=15;

		if(networkRequester!=null) {
			networkRequester.getFriendContentList(page, pageSize,
					networkListener);
		}
		else
		{
			// Without networkRequester no response will arrive, so the loading view is closed here.
			dismissLoading();
		}

	}
	/**
	 * Appends each non-null entry of data.ranks to rankList and sets myRank and totalCount; the
	 * list is cleared first only when the current rankCounts cell is 1, so later pages add to it.
	 * A null map or missing "data" leaves the list as it is after that clear.
	 */
	private void parseRankData(Map<String, Object> map)
	{
		if(rankList==null) {
			rankList = new ArrayList<>();
		}

		if(rankCounts[rankCategory][rankPeriod]==1)
		{
			rankList.clear();
		}

		if(map!=null)
		{
			Map<String,Object> dataMap=ClingCommonUtil.getNestedMap(map,"data");

			if(dataMap!=null) {
				Map<String, Object> mySelf = ClingCommonUtil.getNestedMap(dataMap, "self");
				UserStatistics selfStatistic = new UserStatistics(mySelf);
				myRank=ClingCommonUtil.getIntValue(dataMap,"my_rank");
				totalCount=ClingCommonUtil.getIntValue(dataMap,"totalcount");
				ArrayList<Map<String, Object>> rankMaps= ClingCommonUtil.getList(dataMap,"ranks");
				if(rankMaps!=null) {
					for (int i = 0; i < rankMaps.size(); i++) {
						Map<String, Object> current_map = rankMaps.get(i);
						if (current_map != null) {

							UserStatistics currentRanker = new UserStatistics(current_map);
							rankList.add(currentRanker);
							if (currentRanker.userId == selfStatistic.userId) {
							}
						}
					}
				}

			}
		}
	}
	/**
	 * Posted to the UI thread because it touches the adapter and the list view.
	 */
	private void updateListOnUi(final Map<String,Object> data)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {

				ArrayList listedTips = buildProfileList(data);

				if(communityAdapter==null) {

					createCommunityAdapter(listedTips);
					refreshListView.setAdapter(communityAdapter);
				}
				else {
					communityAdapter.updateItems(listedTips);
				}
			}
		});


	}
	/**
	 * Returns the existing adapter if there is one; the list argument is used only on first
	 * creation.
	 */
	private UserTopAdapter createCommunityAdapter(ArrayList<Map<String, ?>> listedTips)
	{
		if(communityAdapter==null) {
			communityAdapter = new UserTopAdapter(this, listedTips, R.layout.view_social_content, null, null);
			communityAdapter.setListener(contentViewListener);
		}
		return communityAdapter;
	}
	/**
	 *
	 * Filters friends that contains keyword
	 * @param keyword
	 */
	private void filterRanks(String keyword)
	{

		// Matching is a case-insensitive substring test on the nickname, using the US locale.
		if(keyword!=null && keyword.length()>0)
		{
			if(rankList!=null)
			{
				ArrayList<UserStatistics> result=null;
				keyword = keyword.toLowerCase(Locale.US);


				for(UserStatistics ranker:rankList)
				{
					//check nick name
					String nick=ranker.nickname.toLowerCase(Locale.US);
					if (nick.contains(keyword)) {
						if (result == null) {
							result = new ArrayList<>();
						}
						result.add(ranker);
					}
				}
				// rankList is replaced by the matches, and no match leaves it empty; a second
				// search filters the already filtered list.
				rankList.clear();
				if(result!=null) {
					rankList.addAll(result);
				}
			}
		}
		else
		{
			if(rankList!=null) {
				rankList.clear();
			}
			// An empty keyword rebuilds rankList from the cache of the current tab.
			loadCachedRanks();
		}

	}
	private void requestRanks(){
		if(networkRequester!=null) {
			// Sends the current cell's page number, 100 entries, and the category and period
			// strings; nothing is sent while networkRequester is null.
			networkRequester.getFollowRank(rankCounts[rankCategory][rankPeriod],
					100, rankCategories[rankCategory],
					rankPeriods[rankPeriod], networkListener);
		}
	}

	private void saveCache(Map<String, Object> map)
	{
		// The key depends on tabIndex, so data is saved under the tab that is active when the
		// response arrives.
		saveCache(sportsCacheKey+tabIndex,map);
	}

	private void loadCachedRanks()
	{
		Map<String, Object> map =loadCache(sportsCacheKey+tabIndex);

		parseRankData(map);
	}
	private FriendRankAdapter friendAdapter;
	/**
	 * Shows the current user's 1-based position in the sorted rankList, for example "3" when
	 * third, and falls back to the server's my_rank when the user is not in the list.
	 */
	private void updateMyRankView()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int myIndex=myRank;
				if(rankList!=null) {
					int currentUserId = AppState.getInstance().getCurrentUserId();
					int index = 1;
					for (UserStatistics item : rankList) {

						if (item.userId == currentUserId) {
							myIndex = index;
							break;
						}
						index++;
					}
				}
				topView.rankValueText.setText(String.format(Locale.US,"%d",myIndex));
			}
		});

	}
	private void buildFriendList()
	{
		//build list based on current rank
		if (resultList == null) {
			resultList = new ArrayList<>();
		}
		resultList.clear();
		// Sorted in place before updateMyRankView, so the rank shown matches the displayed order.
		Collections.sort(rankList, rankComparator);
		updateMyRankView();
		Map<String, Object> resultItem = new HashMap<>();
		if (rankList != null) {
			resultItem.put("friends", rankList);
		}
		else
		{
			LogUtil.debug(TAG,"empty list");
		}
		resultList.add(resultItem);
	}

	private void refreshViews()
	{
		// On the first call the adapter is created and set on refreshListView; later calls only
		// pass it the new list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildFriendList();
				if(friendAdapter==null)
				{
					showFriendList(resultList);
					refreshListView.setAdapter(friendAdapter);
				}
				else
				{
					friendAdapter.updateItems(resultList);
				}
			}
		});
	}
	/**
	 * Used by the top-view tab switches: it does nothing until the adapter exists, then re-sorts
	 * for the new category and period and tells the adapter which value to show.
	 */
	private void refreshAdapter()
	{
		if(friendAdapter!=null)
		{
			buildFriendList();
			friendAdapter.setDisplayMode(rankCategory, rankPeriod);
			friendAdapter.updateItems(resultList);
		}
	}

	/**
	 * Saves up to three distinct avatars that are not default icons, skipping the entry whose id
	 * equals getCurrentUserId(). It only runs for a first page.
	 */
	private void reportTopNames(){
		if(rankList==null || rankList.size()<=0)
		{
			return;
		}
		Set<String> names = new HashSet<String>();
		for(UserStatistics user:rankList) {
			if (user.userId != AppState.getInstance().getCurrentUserId() && user.avatar!=null &&
					!ClingCommonUtil.isDefaultIcon(user.avatar)) {

				if(!names.contains(user.avatar))
				{
					names.add(user.avatar);
				}
			}
			if(names.size()>=3) {
				break;
			}

		}
		if(names.size()>0)
		{
			ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG,names);
		}

	}

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_social_friend);
	}



	@Override
	protected void onLoadMore(boolean isLoadBottom )
	{
			if(tabIndex==TYPE_FRIEND) {
				int rankListId=rankCounts[rankCategory][rankPeriod];

				// Every server entry is loaded, so pull-to-load is switched off.
				if(rankList!=null && rankList.size()>=totalCount)
				{
					stopRefreshing();
					stopLoadMore();
					refreshListView.setPullLoadEnable(false);
					return;
				}
				else
				{
					// No page is loaded yet for this category and period, so a full refresh is
					// done instead.
					if (rankListId == 1) // first time, we need to send refresh cmd
					{
						onRefresh();
						return;
					} else if (rankListId > 1) {

						// Asks for the next page only when earlier pages were full; for page 3
						// that needs at least 200 entries.
						if (rankList != null &&
								rankList.size() >= (rankListId - 1) * pageSize
								&& rankList.size() < totalCount) {
							requestRanks();
							return;
						}

					}
				}
				// Nothing more to request, so the indicators are stopped.
				stopRefreshing();
				stopLoadMore();
			}
			else if(tabIndex==TYPE_COMMUNITY) {
				// The community feed has no end check and always asks for the next page.
				nextCommunityPage();

			}


	}
	@Override
	protected void onListItemClick( int pos){

		if(tabIndex==TYPE_FRIEND) {
			if(friendAdapter==null)
			{
				return;
			}
			if(pos>0) //offset by the list header
			{
				Object selected=friendAdapter.getItem(pos-1);
				if(selected==null)
				{
					return;
				}
				// Items in the friend adapter are UserStatistics entries.
				UserStatistics stats = (UserStatistics)selected;
				Bundle b = new Bundle();
				b.putInt("userid", stats.userId);
				startPage(UserHomepageNewV2Activity.class, b);
			}
		}
		else if(tabIndex==TYPE_COMMUNITY)
		{
			if(pos>0) //offset by the list header
			{
				Object selected=communityAdapter.getItem(pos-1);
				if(selected==null)
				{
					return;
				}
				else
				{
					// Items that are not Post are ignored.
					if(selected instanceof Post) {
						Post post = (Post) selected;
						Bundle b = new Bundle();
						b.putInt("tipid", post.id);
						startPage(TipActivity.class, b);
					}

				}


			}
		}

	}
	@Override
	protected void onDataLoaded(Map<String, Object> data)
	{
		if(tabIndex==TYPE_COMMUNITY) {
			LogUtil.debug(TAG,"map is "+data.toString());
			// Only the community page merges the returned article into articleList.
			upsertArticleFromResponse(data,articleList);
			updateListOnUi(buildArticleMap());
		}
	}
	@Override
	protected void onContentDeleted(int result){
		// result is the id of the deleted article.
		removeArticleById(articleList, result);
		updateListOnUi(buildArticleMap());
	}
	@Override
	protected void loadData() {
		if(networkRequester!=null) {
			// Cached ranks are shown first; the network is asked only when forceRefresh or the
			// global flag is set.
			if(rankList!=null && rankList.size()>0)
			{
				refreshViews();

				if(!forceRefresh)
				{
					if (!ClingCommonUtil.isGlobalFlagEnabled())
					{
						return;
					}
				}
				// A forced refresh happens only once.
				forceRefresh =false;
			}


			showLoading();
			requestRanks();
		}
	}

	@Override
	protected void onRefresh() {

		if(tabIndex==TYPE_FRIEND) {
			if (rankList != null) {
				rankList.clear();
			}

			refreshListView.setPullLoadEnable(true);
			// Back to the first page, so the response clears the list and first-page logic runs
			// again.
			rankCounts[rankCategory][rankPeriod] = 1;
			requestRanks();
		}
		else if(tabIndex==TYPE_COMMUNITY)
		{
			reloadCommunity();
		}
	}

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView)findViewById(R.id.cling_social_friend_navigation_bar_view);

	}

	@Override
	protected void initListView() {
		LogUtil.debug(TAG,"getPullRefreshView");
		// Binds refreshListView to the list of the current page, so it must run after tabIndex
		// changes, as selectNavText1 and selectNavText2 do.
		if(tabIndex==TYPE_FRIEND) {
			refreshListView = (XListView) friendView.findViewById(R.id.cling_social_friend_refresh_view);
			refreshListView.setPullLoadEnable(true);
		}
		else if(tabIndex==TYPE_COMMUNITY)
		{
			refreshListView = (XListView) communityView.findViewById(R.id.cling_friend_community_refresh_view);
			refreshListView.setPullLoadEnable(true);
		}
		refreshListView.setDividerHeight(0);
		refreshListView.setOnItemClickListener(itemClickListener);
		refreshListView.setXListViewListener(refreshListener);
		refreshListView.setLastUpdateTag(sportsCacheKey+tabIndex);
	}

	@Override
	protected void onNavRightClick() {
		Bundle b = new Bundle();
		// Passes the friend-page launch source index to SportInfoSyncActivity.
		b.putInt(SportInfoSyncActivity.STRING_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX, SportInfoSyncActivity.INT_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX_FROM_FRIEND);
		startPage(SportInfoSyncActivity.class, b);
	}
	@Override
	protected void selectNavText1() {
		super.selectNavText1();

		tabIndex=TYPE_FRIEND;

		viewPager.setCurrentItem(TYPE_FRIEND,true);
		initListView();
	}
	@Override
	protected void selectNavText2() {
		super.selectNavText2();
		tabIndex=TYPE_COMMUNITY;
		viewPager.setCurrentItem(TYPE_COMMUNITY,true);
		initListView();
		checkCommunityView();

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Both pages are inflated before super.onCreate, since initListView reads them and
		// refreshListView is used below without being set here.
		friendView=LayoutInflater.from(this).inflate(R.layout.view_social_friend_list,null);
		communityView=LayoutInflater.from(this).inflate(R.layout.view_social_friend_community,null);
		super.onCreate(savedInstanceState);
		LogUtil.enableTag(TAG);
		LogUtil.debug(TAG,"ON Create");
		// Every category and period starts at page 1.
		rankCounts=new int[2][4];
		for(int i=0;i<2;i++)
		{
			for(int j=0;j<4;j++)
			{
				rankCounts[i][j]=1;
			}
		}
		Intent intent=getIntent();
		if(intent!=null)
		{
			Bundle b= intent.getExtras();
			if(b!=null)
			{
				// A missing key gives false.
				forceRefresh=b.getBoolean(BUNDLE_KEY_FORCE_AUTO_REFRESH_RANK);
			}

		}

		navigationBar.setNavTitle(R.string.TEXT_SOCIAL_SPORT_PK_TITLE);
		navigationBar.showNavLeftButton(false);
		refreshListView.setLastUpdateTag(TAG);
		navigationBar.setNavRightTextEnable(true);
		navigationBar.setNavRightText(R.string.TEXT_SOCIAL_FRIEND_SyncApps_TITLE);
		navigationBar.showNavRightImage(false);
		navigationBar.setNavRightTextColor(0xFFFFFFFF);
		refreshListView.setPullLoadEnable(true);

		refreshListView.setLastUpdateTag(sportsCacheKey+tabIndex);




		List<View> tempList=new ArrayList<>();
		tempList.add(friendView);
		tempList.add(communityView);
		viewPager=(ClingViewPager)findViewById(R.id.cling_social_friend_pager);
		// Swiping is off, so pages change only through the navigation texts.
		viewPager.setScrollable(false);
		ViewListPagerAdapter adapter=new ViewListPagerAdapter(tempList);
		viewPager.setAdapter(adapter);


		topView = (SocialFriendTopView)friendView.findViewById(R.id.cling_social_friend_top_view);
		topView.setOnClickListener(topViewListener);


		// Cached ranks are parsed so that loadData and onResume can show them before the network
		// answers; with every cell at 1 the list is cleared first.
		loadCachedRanks();

	}
	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	protected void onResume() {
		LogUtil.debug(TAG,"onResume() entered");

		if(networkRequester!=null)
		{
			// Re-renders only when there are ranks to show.
			if(rankList!=null && rankList.size()>0)
			{
				refreshViews();
			}
		}
		super.onResume();
	}



	@Override
	public void onStop() {

		if (friendAdapter != null) {
			// Adapter images are released when the activity stops.
			friendAdapter.releaseImages();
		}

		super.onStop();
	}

}
