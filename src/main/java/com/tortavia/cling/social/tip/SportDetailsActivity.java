/*
 * Shows one campaign's detail page: a header row for the Campaign, then its posts, with newest and
 * hottest tabs and paged loading. Cached first-page data is merged in onCreate and again on
 * reload. onRefresh and onLoadMore set page and call requestList. Each detail reply is cached when
 * it is page 1, merged into campaign by mergeDetail, and shown through refreshAdapter on the UI
 * thread. sortType and page together decide whether a reply replaces the campaign, clears its
 * posts, or adds to them.
 */
package com.tortavia.cling.social.tip;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SportDetailAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Campaign;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.share.ShareManager;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.social.SocialSportsAwards;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SportDetailsActivity extends ClingFinalBaseActivity
{
	private static final String TAG = "SportDetailsActivity";
	private SportDetailAdapter adapter;
	/**
	 * Holds the merged state; its articles list is the post list, and buildItemList also assigns
	 * it to articleList.
	 */
	private Campaign campaign;
	private String detailUrlFormat = "http://m.activity.fitband.example/super/detail/%d";
	// 0: newest, 1: hottest
	private int sortType = 0;
	private int superId = 0;
	/**
	 * Stays 0 until the first refresh; any value of 1 or less counts as the first page.
	 */
	private int page = 0;


	private void setupAdapter(ArrayList<Map<String, Object>> arraylist)
	{
		adapter = new SportDetailAdapter(this, arraylist);
        adapter.attachActivity(this, networkService);
		adapter.setTopClickListener(actionListener);
		adapter.setListener(this.contentViewListener);

	}
	
	
    /**
     * The cache key holds both superId and sortType, so each tab caches its own first page:
     * superId 12 on the hottest tab uses "SportDetailsActivity_12_1".
     */
    private void cacheDetail(Map<String, Object> content)
    {
    	if(content == null)
    		return;
    	saveCachedData(buildCacheKey(), content);
    }
    /**
     * On page 1 of the newest tab, the parsed record replaces campaign but keeps the larger
     * earlier articleCount (old 40, new 35 keeps 40). Otherwise it adds to the existing campaign:
     * page 1 of the hottest tab clears the posts first, and articleCount only ever grows. If
     * campaign is still null, a reply that is not page 1 of the newest tab is dropped.
     */
    private void mergeDetail(Map<String, Object> content)
    {
    	if (content == null)
			return;
		Map<String, Object> data = (Map<String, Object>) content.get("data");
       
        if(data != null)
        {
        	Campaign record = new Campaign(data);
        	if(page <= 1 && this.sortType == 0)
        	{
        		int nTotalCount = 0;
        		if(this.campaign != null)
        		    nTotalCount = this.campaign.articleCount;
        		this.campaign = record;
        		if(nTotalCount > record.articleCount)
        			this.campaign.articleCount = nTotalCount;
        	}
        	else if(this.campaign != null)
        	{
        		if(page <= 1 && this.sortType == 1)
        			this.campaign.articles.clear();
        		
        		if(record.articleCount > this.campaign.articleCount)
        			this.campaign.articleCount = record.articleCount;
        		
        		if(record.articles != null && record.articles.size() > 0)
        			this.campaign.articles.addAll(record.articles);
        	}
        	
        }   
    }
	
    /**
     * The joined string itself is passed as the format, with no arguments.
     */
    private String buildCacheKey()
    {
    	return String.format(Locale.US, TAG + "_" + superId + "_" + sortType);
    }
    
	/**
	 * Returns true whenever a cache entry existed and was merged, even if it held no "data" map.
	 */
	private boolean loadCachedDetail()
	{

		Map<String, Object> record = null;
	
		
		record = loadRecentCache(buildCacheKey());
		
        if(record != null)    
    	{
    		
    		mergeDetail(record);
    		return true;
    	}
		
		return false;
	}
	
	/**
	 * Gives null without a campaign. Otherwise row 0 is the "supertop" header, and an
	 * "articlelist" row follows when there are posts.
	 */
	private ArrayList<Map<String, Object>> buildItemList()
	{
	
		ArrayList<Map<String, Object>> arrayList = null;
		
		if (campaign != null)
    	{
    		Map<String, Object> maptmp1 = null;
    		maptmp1 = new HashMap<String, Object>();
    		maptmp1.put("supertop", campaign);
    		
            arrayList = new ArrayList<Map<String, Object>>();
    		arrayList.add(maptmp1);
    		
    		
    		articleList = campaign.articles;
    		if (null != campaign.articles && campaign.articles.size() > 0)
    		{
    		    maptmp1 = new HashMap<String, Object>();

                maptmp1.put("articlelist", campaign.articles); 
                arrayList.add(maptmp1);
    		}
    	}
		
		return arrayList;
	}
	/**
	 * The item list is built inside the UI-thread task, so it reflects campaign at the moment the
	 * task runs.
	 */
	private void refreshAdapter()
	{

		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
			
				ArrayList<Map<String, Object>> arraylist = buildItemList();
				if (adapter == null)
				{
					setupAdapter(arraylist);
					if (adapter != null)
					{
						refreshListView.setAdapter(adapter);
					}
				}
				else
					adapter.updateItems(arraylist);
			}
		});
	}
	
	
	private void nextPage()
	{
		// Page 0 or 1 becomes 2, and higher pages go up by one.
		this.page = page > 1 ? page + 1 : 2;
		requestList();
	}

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
			stopRefreshing();
			stopLoadMore();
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
			stopRefreshing();
			stopLoadMore();
			
			// Only campaign detail replies are handled; a first page is cached before it is
			// merged.
			if(reqObj.url.startsWith(ClingNetWorkService.mServerBaseUrl+"act/super/detail"))
			{
				
				if(page <= 1)
				{
					finishLoadMore();	
					cacheDetail(response);
				}	
				mergeDetail(response);
				refreshAdapter();	
			}
			return true;
		}
	};

	private SportDetailAdapter.OnSportTopClickListener actionListener = new SportDetailAdapter.OnSportTopClickListener()
	{

		@Override
		public void onCoverClick()
		{
			// Hands the campaign to the awards page through a field on the shared cache manager.
			ImageCacheManager.getInstance().currentCampaign = campaign;
			startPage(SocialSportsAwards.class);
		}

		@Override
		public void onPostClick()
		{

			// Posting opens the composer with origin type 2, and only when the campaign status is
			// below 2.
			if(campaign.superInfo.status < 2)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("PostOriginType", 2);
				bundle.putInt("superid", superId);
				bundle.putInt("supertype", campaign.superInfo.superType);
				startPage(PostActivity.class, bundle);
			}

		}

	};

	@Override
	protected void onLoadMore(boolean byUser)
	{
		nextPage();
	}
	@Override
	protected void onItemPressed(int pos)
	{
		if(pos <= 0)
		{
			return; 
		}
		Object o = adapter.getItem(pos - 1);
		if (o == null || !(o instanceof Post))
			return;
		
		Post article = (Post)o;
		Bundle bundle = new Bundle();
		bundle.putInt("tipid", article.id);
		startPage(TipActivity.class, bundle);
	}

	@Override
	protected void onDataLoaded(Map<String,Object> content)
	{
		// Depends on campaign having been loaded, since it uses campaign.articles directly.
		upsertArticleFromResponse(content, campaign.articles);
		refreshAdapter();
	}
	
	@Override
	protected void onContentDeleted(int articleId)
	{	
		removeArticleById(campaign.articles, articleId);
		refreshAdapter();
	}
    
    @Override
	protected void onNetworkReady()
	{
		// The first time, reload shows cached data or fetches. When online, a fresh first page is
		// then requested either way.
		if (null == adapter)
		{
			reload();
		}
		if (ClingCommonUtil.isNetworkAvailable())
		{
			onRefresh();
		}
	}
	
	@Override
	protected void onRefresh()
	{
		this.page = 1;
		requestList();
	}
	
	@Override
	protected void initNavigationBar()
	{
		navigationBar = (NavigationBarView) findViewById(R.id.cling_social_sports_detail_navigation_bar_view);
	}
	
	@Override
	protected void initListView()
	{
		refreshListView = (XListView) findViewById(R.id.cling_social_sports_detail_refresh_view);
	}
	
	@Override
	protected void onNavRightClick()
	{
		if(dataCenter != null)
			ShareManager.unbindActivity(this);
	}
	
	@Override
	protected void selectNavText1()
	{
		// Switches to the newest tab, resets to page 1 and reloads from that tab's cache or the
		// network.
		super.selectNavText1();
		this.sortType = 0;
		this.page = 1;
		reload();
	}
	
	@Override
	protected void selectNavText2()
	{
		// Same as the first tab, but for the hottest order.
		super.selectNavText2();
		this.sortType = 1;
		this.page = 1;
		reload();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ShareManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.enter(TAG);

		Intent intent = getIntent();
		// Expects the intent to carry extras with the campaign id.
		Bundle bundle = intent.getExtras();

		superId = bundle.getInt(PathConstants.idKey);
		navigationBar.setNavTitleVisible(false);
		navigationBar.setNavTextTabsVisible(true);
		navigationBar.setNavText1Title(R.string.TEXT_SOCIAL_SPORTS_NEWEST_TITLE);
		navigationBar.setNavText2Title(R.string.TEXT_SOCIAL_SPORTS_HOTTEST_TITLE);
		navigationBar.setNavRightVisible(false);
		
		refreshListView.setPullLoadEnable(true);
		refreshListView.setLastUpdateTag(buildCacheKey());
		
	
		loadCachedDetail();
	}

	protected void reload()
	{
		if(networkRequester == null)
			return;
		// Cached data is shown only if it produced a campaign; otherwise page 1 is requested.
		if(loadCachedDetail() && campaign != null)
			refreshAdapter();
		else
		{
			 onRefresh();
		}
	}
	
	private void requestList()
	{
		if (networkRequester != null)
		{
			String order;
			if(this.sortType == 1)
				order = "hot";
			else
				order = "new";
			// Page size is fixed at 15, and sortType is sent as "hot" or "new".
			networkRequester.getActSportDetails(superId, order, page, 15, responseListener);
		}
	}
	
	@Override
	protected void setActivityContentLayout()
	{
		setContentView(R.layout.activity_social_sports_detail);
	}
}
