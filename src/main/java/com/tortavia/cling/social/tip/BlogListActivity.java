/*
 * Shows a paged list of blog article summaries and opens BlogDetailsActivity for a tapped one.
 * onCreate shows a cached first page. onRefresh and onLoadMore set page and call requestList,
 * whose replies must pass a generation check before reaching networkListener. That listener caches
 * first pages, advances page, merges through mergeList and redraws. After each accepted reply,
 * page names the next page to request.
 */
package com.tortavia.cling.social.tip;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SocialBlogAdapter;
import com.tortavia.cling.util.ClingCommonUtil;

public class BlogListActivity extends com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity {
	private static final java.lang.String tagName = "BlogListActivity";
	/**
	 * Starting at 0 makes the cached list loaded in onCreate replace rather than append.
	 */
	private int page = 0;
	/** Bumped on each refresh so that responses to earlier requests are dropped. */
	private int listGeneration = 0;
	private SocialBlogAdapter adapter;
	private com.tortavia.cling.model.community.ArticleList listData;
	private void setupAdapter(java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>> items) {
		adapter = new SocialBlogAdapter(this, items);
	}
	private void mergeList(java.util.Map<java.lang.String, java.lang.Object> root) {
		if (root == null) {
			return;
		}
		
		java.util.Map data = (java.util.Map) root.get("data");
		if (data == null) {
			return;
		}
		
		com.tortavia.cling.model.community.ArticleList articleList = new com.tortavia.cling.model.community.ArticleList(data);
		// The response handler advances page before calling this, so a first page arrives here as
		// 2 and replaces listData. Later pages arrive as 3 or more and are appended. Example: a
		// refresh requests page 1, whose reply sets 2 and replaces; load-more then requests page
		// 2, whose reply sets 3 and appends.
		if (listData == null || listData.articles == null || page <= 2) {
			listData = articleList;
			return;
		}
		
		listData.totalCount = articleList.totalCount;
		listData.articles.addAll(articleList.articles);
	}
	
	private void loadCachedList() {
		mergeList(loadCache(tagName));
	}
	
	/**
	 * Returns null while no list is held, which turns refreshAdapter into a no-op.
	 */
	private java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>> buildDisplayList() {
		java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>> retList = null;
		
		if (listData != null) {
			retList = new java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>>();
			java.util.Map<java.lang.String, java.lang.Object> entry;
			entry = new java.util.HashMap<java.lang.String, java.lang.Object>();
			entry.put("bloglist", listData.articles);
			retList.add(entry);
		}
		
		return retList;
	}
	
	private void refreshAdapter() {
		runOnUiThread(new java.lang.Runnable() {
			@Override
			public void run() {
				java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>> items;
				items = buildDisplayList();
				if (items == null) {
					return;
				}
				if (adapter == null) {
					setupAdapter(items);
					refreshListView.setAdapter(adapter);
				}
				else {
					adapter.updateItems(items);
				}
			}
		});
	}
	
	private void requestList() {
		if (networkService == null) {
			return;
		}
		// Captured per request, so a reply arriving after a refresh is dropped before it can
		// append stale items or advance page.
		final int generation = listGeneration;
		networkRequester.getBlogList(page, 15, new com.tortavia.clingsdk.network.ForwardingResponseListener(networkListener) {
			@Override
			public boolean onResponse(com.tortavia.clingsdk.network.UploadRequest request, java.util.HashMap<java.lang.String, java.lang.Object> result) {
				if (generation != listGeneration) {
					return false;
				}
				return super.onResponse(request, result);
			}
		});
	}
	
	@Override
    protected void onLoadMore(boolean loadmore) {
        // Before any reply, page is 0 or 1, so load-more asks for page 2. After a reply, page
        // already names the next page.
        if (page < 2) {
            page = 2;
        }
        requestList();
    }
	
	@Override
	protected void onListItemClick(int position) {
		// Position 0 and below carry no article; adapter indexes are one less than the position.
		if (position <= 0) {
			return;
		}
		Object object = adapter.getItem(position - 1);
		if (object == null) {
			return;
		}
		com.tortavia.cling.model.community.ArticleList.ArticleSummary articleSummary = (com.tortavia.cling.model.community.ArticleList.ArticleSummary) object;
		Bundle args = new Bundle();
		// "id" is the key BlogDetailsActivity reads in onCreate.
		args.putInt("id", articleSummary.id);
		startPage(BlogDetailsActivity.class, args);
	}
	
	@Override
	protected void onResumeRefresh() {
		if (networkService == null) {
			return;
		}
		if (listData != null) {
            if (adapter == null) {
                refreshAdapter();
            }
            if (!ClingCommonUtil.isNetworkAvailable()) {
                return;
            }
		}
		onRefresh();
	}
	
	@Override
    protected void onRefresh() {
        listGeneration++;
        page = 1;
        requestList();
    }
	
	protected com.tortavia.clingsdk.network.ResponseListener networkListener = new com.tortavia.clingsdk.network.ResponseListener() {
        @Override
        public void onNetworkFailed(com.tortavia.clingsdk.network.UploadRequest request, java.lang.Object err) {
        	// page only moves on an accepted reply, so after a failure it still names the page to
        	// retry.
        	dismissWaitingDialog();
        	stopListRefresh();
        	showNetworkError(err);
        }
        
        @Override
        @Deprecated
        public void onResponse(com.tortavia.clingsdk.network.UploadRequest request, java.lang.String result) {
        }

		@Override
		public boolean onResponse(com.tortavia.clingsdk.network.UploadRequest request, java.util.HashMap<java.lang.String, java.lang.Object> result) {
            dismissWaitingDialog();
            dismissWaitingDialog();
            stopListRefresh();
            if (request.url.startsWith(com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl + "blog/article/list")) {
            	refreshListView.updateRefreshTime();
            	// The first page is cached under tagName, which loadCachedList reads back.
            	if (page <= 1) {
            		saveCachedData(tagName, result);
            		page = 2;
            	}
            	else {
            		page++;
            	}
            	mergeList(result);
            	refreshAdapter();
            }
            return false;
		}

		@Override
		public boolean onSimpleResponse(com.tortavia.clingsdk.network.UploadRequest request, org.apache.http.HttpResponse result) {
			return false;
		}
        
		@Override
		public void onFileDownloadResponse(com.tortavia.clingsdk.network.UploadRequest request, java.lang.Object obj) {
			return;
		}

    };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		com.tortavia.cling.util.LogUtil.logTag(tagName);
		navigationBarView.setNavTitle(R.string.TEXT_SOCIAL_BLOG_LIST_TITLE);
		refreshListView.setLastUpdateTag(tagName);
		
		loadCachedList();												
	}
}
