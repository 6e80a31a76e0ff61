/*
 * Shows one blog article with its praises and pages of comments, chosen by the "id" extra.
 * onCreate reads the id and shows any cached first page. onResumeRefresh, onRefresh and onLoadMore
 * set page and call fetchComments, and replies arrive in networkListener. A detail reply is cached
 * when it is page 1, merged into articleDetail by parseArticle and redrawn by refreshAdapter. The
 * shared page field must name the page of the request in flight, because fetching, merging and
 * failure handling all read it.
 */
package com.tortavia.cling.social.tip;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class BlogDetailsActivity extends ClingFinalBaseActivity {
    private static final java.lang.String tagName = "BlogDetailsActivity";
    private com.tortavia.cling.model.community.ArticleDetail articleDetail;
    private int articleId = 0;
    private com.tortavia.cling.adapter.BlankAdapter adapter;
    private java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>> displayList = null;
    private int page = 1;
    private java.lang.String articleUrlFormat = "http://m.blog.example/article/detail/%d";

    /**
     * Stores the raw response map rather than the parsed model, so loadCachedArticle can send it
     * back through parseArticle.
     */
    private void cacheArticle(java.util.Map<java.lang.String, java.lang.Object> root) {
        if (root == null) {
            return;
        }
        saveCachedData(cacheKey(), root);
    }

    /**
     * A root or "data" of null leaves the held article unchanged. Page 1 or less replaces
     * articleDetail outright. Later pages fold into it: praises are swapped only for a non-empty
     * new list, comments are appended and totalCount takes the newest value. Example: holding 15
     * comments, a page-2 reply with 15 more leaves 30.
     */
    private void parseArticle(java.util.Map<java.lang.String, java.lang.Object> root) {
        java.util.Map data;
        com.tortavia.cling.model.community.ArticleDetail detail;
        if (root == null) {
            return;
        }
        data = (java.util.Map) root.get("data");
        if (data == null) {
            return;
        }
        detail = new com.tortavia.cling.model.community.ArticleDetail(data);
        // Later pages rely on articleDetail already being set, and loadNextPage only moves past
        // page 1 while it is.
        if (page <= 1) {
            articleDetail = detail;
            return;
        }
        if (detail.praises != null && detail.praises.size() > 0) {
            articleDetail.praises.clear();
            articleDetail.praises.addAll(detail.praises);
        }
        if (detail.comments != null && detail.comments.size() > 0) {
            if (articleDetail.comments == null) {
                articleDetail.comments = new java.util.ArrayList<>();
            }
            articleDetail.comments.addAll(detail.comments);
        }
        articleDetail.totalCount = detail.totalCount;
    }

    private void loadNextPage() {
        // Moves from the first page straight to 2, so a page of 0 or 1 never requests the first
        // page again. While no article is held yet, the first page is requested instead.
        if (articleDetail != null) {
            page = page <= 1 ? 2 : page + 1;
        }
        fetchComments();
    }

    /**
     * Asks for the current page at 15 items per page. Nothing is sent without a network service or
     * with an article id that is not above 0.
     */
    private void fetchComments() {
        if (networkService == null) {
            return;
        }
        if (articleId <= 0) {
            return;
        }

        networkRequester.getBlogDetails(articleId, page, 15, networkListener);
    }

    /**
     * The built string is passed as the format pattern with no arguments. For article 42 this
     * gives "BlogDetailsActivity_42", which names both the cache entry and the list view's
     * last-update tag.
     */
    private java.lang.String cacheKey() {
        return java.lang.String.format(java.util.Locale.US, new StringBuilder().append(tagName).append("_").append(articleId).toString());
    }

    private void loadCachedArticle() {
        java.util.Map root;
        root = loadCache(cacheKey());
        if (root == null) {
            return;
        }
        // page is still 1 from its initializer when onCreate calls this, so the cached map
        // replaces articleDetail instead of merging into it.
        parseArticle(root);
    }

    /**
     * Does nothing until an article is held. Otherwise it rebuilds displayList in place as two
     * rows: a "topnull" marker and an "articlelist" row holding the single article content. The
     * comments, praises, author name and avatar are copied into that content first, so the adapter
     * reads everything from one object.
     */
    private void buildDisplayList() {
        java.util.Map<java.lang.String, java.lang.Object> content;
        if (articleDetail == null) {
            return;
        }
        content = new java.util.HashMap<java.lang.String, java.lang.Object>();
        content.put("topnull", 0);
        if (displayList == null) {
            displayList = new java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>>();
        }
        displayList.clear();
        displayList.add(content);

        // Clearing first keeps exactly one entry in articleList across repeated rebuilds.
        articleList.clear();
        articleDetail.content.comments = articleDetail.comments;
        articleDetail.content.nickname = articleDetail.author.nickName;
        articleDetail.content.praisers = articleDetail.praises;
        articleDetail.content.avatar = articleDetail.author.avatar;
        articleList.add(articleDetail.content);
        content = new java.util.HashMap<java.lang.String, java.lang.Object>();
        content.put("articlelist", articleList);
        displayList.add(content);
    }

    private void refreshAdapter() {
        // Posted to the UI thread because it changes the adapter and the list view and is reached
        // from network callbacks.
        runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                buildDisplayList();
                // The first call creates the adapter and attaches it. Later calls hand the same
                // displayList to updateItems.
                if (adapter == null) {
                    setupAdapter(displayList);
                    if (adapter != null) {
                        refreshListView.setAdapter(adapter);
                    }
                }
                else {
                    adapter.updateItems(displayList);
                }
            }
        });
    }

    private void setupAdapter(java.util.ArrayList<java.util.Map<java.lang.String, java.lang.Object>> items) {
        adapter = new com.tortavia.cling.adapter.BlankAdapter(this,items,0, null, null);
        adapter.isArticleDetail = true;
        adapter.setListener(contentViewListener);
        adapter.attachActivity(this, networkService);

    }

    @Override
    protected void postComment(int errno, java.lang.String msg) {
        if (networkService == null) {
            return;
        }
        if (msg == null || msg.length() <= 0) {
            return;
        }
        networkRequester.submitBlogComment(errno, msg, networkListener);
    }

    @Override
    protected void onLoadMore(boolean start) {
        loadNextPage();
    }

    /**
     * A cached article is shown at once if no adapter exists yet. When offline, the cached view is
     * all that is shown. Otherwise the first page is fetched again. With no cached article, a fetch is
     * always attempted.
     */
    @Override
    protected void onResumeRefresh() {
        if (networkService == null) {
            return;
        }
        if (articleDetail != null) {
            /* update views */
            if (adapter == null) {
                refreshAdapter();
            }
            if (!ClingCommonUtil.isNetworkAvailable()) {
                return;
            }
        }
        // Each path that reaches here restarts at page 1, so the reply replaces the held article.
        page = 1;
        fetchComments();
    }

    @Override
    protected void onRefresh() {
        page = 1;
        fetchComments();
    }

    protected com.tortavia.clingsdk.network.ResponseListener networkListener = new com.tortavia.clingsdk.network.ResponseListener() {
        @Override
        public void onNetworkFailed(com.tortavia.clingsdk.network.UploadRequest request, java.lang.Object err) {
            // Undoes the step loadNextPage took for a failed detail request. Example: at page 2,
            // load-more sets 3, the request fails, page returns to 2, and the next load-more asks
            // for 3 again.
            if (page > 1 && request.url.startsWith(com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl + "blog/article/detail")) {
                page--;
            }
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
            if (request.url.startsWith(com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl + "blog/article/detail")) {
                refreshListView.updateRefreshTime();
                // Only first pages are cached, so the cache never holds merged later comments.
                if (page <= 1) {
                    cacheArticle(result);
                }
                parseArticle(result);
                refreshAdapter();
            }
            else if (request.url.startsWith(com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl + "blog/article/praise") ||
                    request.url.startsWith(com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl + "social/submit")) {
                dismissWaitingDialog();
                onRefresh();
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
    protected void initNavigationBar() {
        navigationBarView = (com.tortavia.cling.baseview.NavigationBarView)findViewById(R.id.cling_social_blog_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        refreshListView = (com.tortavia.cling.baseview.xview.XListView)findViewById(R.id.cling_social_blog_refresh_view);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_blog_detail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareManager so sharing started from this screen gets its outcome.
        com.tortavia.cling.share.ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.tortavia.cling.util.LogUtil.logTag(tagName);
        loaded = true;
        // A missing "id" reads as 0, and any id not above 0 calls finishActivity. fetchComments
        // also refuses such ids.
        if ((articleId = getIntent().getExtras().getInt("id")) <= 0) {
            finishActivity();
        }

        navigationBarView.setNavTitle(R.string.TEXT_SOCIAL_BLOG_DETAIL_TITLE);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setLastUpdateTag(cacheKey());
        // Only the cached copy is shown here; fetching is left to onResumeRefresh and the refresh
        // callbacks.
        loadCachedArticle();
    }

}
