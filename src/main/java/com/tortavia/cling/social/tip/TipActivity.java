/*
 * Shows one tip article, identified by the "tipid" extra, together with its paged comments. The
 * first page of each social/content/get response is cached per tipId and loaded on create.
 * onResumeRefresh then builds the list and asks the network when nothing was cached or the global
 * flag is set. Responses are merged into currentTip under lockName, and the list is rebuilt as a
 * header row plus a row holding currentTip. The page counter and the requesting flag decide
 * whether a refresh restarts at page 1 or a load-more fetches the next 15 comments. A
 * "CommentClicked" extra opens the comment dialog once the tip is shown.
 */
package com.tortavia.cling.social.tip;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BlankAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.ArticleResponse;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class TipActivity extends ClingFinalBaseActivity {
    private final String tag = TipActivity.class.getSimpleName();
    private int tipId = 0;
    private ArrayList<Comment> friendList = new ArrayList<Comment>();
    /**
     * This is the next page to request. It is 1 before anything loads, becomes 2 after the first
     * response, and each later response increments it.
     */
    private int page = 1;
    /**
     * Set from the "CommentClicked" extra. Together with commentHandled, it opens the comment
     * dialog just once, either on resume with a cached tip or after the first content response,
     * whichever comes first.
     */
    private boolean commentClicked = false;
    private ArrayList<Comment> mentionedFriends = new ArrayList<Comment>();
    /**
     * Parsing and list building synchronize on this same object, so the list is never built from a
     * half-updated currentTip.
     */
    private String lockName = "tip_lock";
    private BlankAdapter adapter = null;
    private boolean commentHandled = false;
    /**
     * Stays true until the first onRefresh. While it is true, onLoadMore(false) only stops the
     * indicators and sends no request.
     */
    private boolean isFirstPage = true;
    /**
     * Prevents overlapping content requests. requestTip sets it, and a failure or a content
     * response clears it.
     */
    private boolean requesting = false;
    private ResponseListener requestCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object response) {
            requesting = false;
            showErrorToast(response);
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            LogUtil.info(tag,"Tip map is " + map.toString());
            stopRefreshing();
            stopLoadMore();
            // page is advanced before parseTipData runs, so parseTipData sees 2 for the first page
            // and a higher value for later pages.
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/content/get")) {
                // only the first page is cached
                if(page <= 1) {
                    refreshListView.updateRefreshTime();
                    saveCache(tag + tipId,map);
                    page = 2;
                }
                else{
                    page++;
                }
                parseTipData(map);
                refreshAdapter();
                LogUtil.info(tag, "mbCommentClicked is " + commentClicked);
                if(commentClicked == true && commentHandled == false){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.info(tag,"comment is clicked 02" );
                            showCommentDialog(tipId);
                            commentHandled = true;
                        }
                    });
                }
                requesting = false;
            }
            else {
                // Responses to any other URL sent through this callback, which postComment also
                // passes, close the waiting dialog and reload the tip through onRefresh.
                dismissWaitingDialog();
                onRefresh();
            }
            return  true;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String data) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };



    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_tip_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.cling_social_tip_refresh_view);
    }

    private void bindAdapter(ArrayList<Map<String, Object>> list) {
        adapter = new BlankAdapter(this, list, 0, null, null);
        adapter.setListener(contentViewListener);
    }

    /**
     * The first parse creates currentTip from the response, and later parses merge into it. For
     * example, when a page-1 response arrives, onResponse sets page to 2, so the comments here are
     * replaced and the counts, praise, content, image, title and time are refreshed. The page-2
     * response then sets page to 3, and its comments are only appended. A response without "data"
     * changes nothing.
     */
    private void parseTipData(Map<String,Object> map){
        if(map != null){
            synchronized (lockName) {
                try {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    if (data != null) {
                        ArticleResponse response = new ArticleResponse(data);
                        Post post = response.toPost();
                        if (currentTip == null) {
                            currentTip = post;
                        } else {
                            if (currentTip.comments == null) {
                                currentTip.comments = post.comments;
                            } else {
                                // the first page replaces the list, later pages append to it
                                if (page <= 2) {
                                    currentTip.comments.clear();
                                }
                                if(post.comments != null)
                                    currentTip.comments.addAll(post.comments);
                            }
                            if (page <= 2) {
                                currentTip.commentCount = post.commentCount;
                                currentTip.praiseCount = post.praiseCount;
                                currentTip.praise = post.praise;
                                currentTip.praisers = post.praisers;
                                currentTip.content = post.content;
                                currentTip.imgUrl = post.imgUrl;
                                currentTip.title = post.title;
                                currentTip.time = post.time;
                            }
                        }

                    }
                }catch (Exception e){
                    // A malformed response is only printed. currentTip keeps whatever was applied
                    // before the exception.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs while page is still 1, so a cached response is applied like a first page. With no cache
     * entry, currentTip stays null.
     */
    private  void loadCachedTip(){
        Map<String,Object> cached = loadCache(tag + tipId);
        parseTipData(cached);
    }

    /**
     * Returns null while no tip has been parsed.
     */
    private ArrayList<Map<String,Object>> buildTipList(){
        ArrayList<Map<String, Object>> list = null;
        if (currentTip != null) {
            synchronized (lockName) {
                list = new ArrayList<Map<String, Object>>();
                Map<String, Object> map = new HashMap<String, Object>();
                // Row 0 is a placeholder header row. Row 1 carries articleList, which always holds
                // exactly currentTip.
                map.put("topnull", 0);
                list.add(map);
                articleList.clear();
                articleList.add(currentTip);
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("articlelist", articleList);
                list.add(map1);
            }
        }
        return list;
    }

    /**
     * Builds the rows on the calling thread and applies them on the UI thread. The first call
     * creates and attaches the adapter, and later calls pass the new rows to updateItems.
     */
    private void refreshAdapter() {
        final ArrayList<Map<String,Object>> list = buildTipList();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter == null) {
                    bindAdapter(list);
                    refreshListView.setAdapter(adapter);
                }
                else {
                    adapter.updateItems(list);
                }
            }
        });
        return;
    }

    /**
     * Sends tipId, page and a page size of 15. When no request can start, because networkService
     * is null or a request is already running, the waiting dialog and both indicators are closed
     * so the screen does not keep waiting. The running request still delivers its page and
     * advances page.
     */
    private void requestTip(){
        LogUtil.info(tag,"mbInTipRequest is " + requesting);
        if(networkService != null && requesting == false){
            requesting = true;
            networkRequester.getContentDetails((long)tipId, page, 15, requestCallback);
        }
        else{
            dismissWaitingDialog();
            stopLoadMore();
            stopRefreshing();
        }
    }

    protected void onRefreshingView2(int limit) {
        LogUtil.info(tag,"onRefreshingView 02");
        onRefresh();
    }

    @Override
    protected void onContentDeleted(int count) {
        onLoadMore(true);
    }

    @Override
    protected void onRefresh(){
        LogUtil.info(tag,"RefreshView: enter onRefresh()");
        // page is kept while a request is in flight, because requestTip will decline and the
        // running request advances page itself.
        isFirstPage = false;
        if (requesting == false)
            page = 1;
        requestTip();
    }

    @Override
    protected void onLoadMore(boolean done) {
        LogUtil.info(tag, "RefreshView: onLoadMoreItems is in");

        // A done value of true, as from onContentDeleted, forces a request for the page held in
        // page even before the first refresh.
        if (isFirstPage == false || done == true) {
            requestTip();
        } else {
            stopRefreshing();
            stopLoadMore();
        }
        return;
    }

    protected void onRefreshTrigger() {
        onRefresh();
    }

    @Override
    protected void onResumeRefresh() {
        // With no tip loaded, the method falls through to onRefresh. An existing adapter ends it.
        // With a cached tip and no adapter, the list is built first. A pending comment click then
        // opens the dialog instead of refreshing, and otherwise a refresh runs only when the
        // global flag is enabled.
        if(networkService == null) return;
        if(currentTip == null){
            LogUtil.info(tag, "onRefreshingView 01");
        }
        else{
            if(adapter != null)
                return;
            refreshAdapter();
            if(commentClicked == true && commentHandled == false){
                LogUtil.info(tag,"comment is clicked 01" );
                showCommentDialog(tipId);
                commentHandled = true;
                return;
            }

            if(ClingCommonUtil.isGlobalFlagEnabled() == false)
                return;
        }
        onRefresh();
    }

    @Override
    protected void postComment(int articleId, String text) {
        // Null or empty text sends nothing. When filterMentionedFriends returns a non-empty list,
        // the comment is sent with those users and mentionedFriends is cleared. Otherwise the base
        // class posts it.
        ArrayList arrFinalList = filterMentionedFriends(text,mentionedFriends);

        LogUtil.info(tag, "marrCmtMFriendsList is " + mentionedFriends.toString());
        LogUtil.info(tag, "arrFinalList is " + arrFinalList.toString());

        if (networkService != null)
        {
            if (text != null && text.length() > 0) {

                if(arrFinalList != null && arrFinalList.size() > 0) {
                    showProgress();
                    networkRequester.postTextCommentWithUsers(-1, -1, articleId, text, arrFinalList, requestCallback);
                    if (mentionedFriends != null){
                        mentionedFriends.clear();
                    }
                }
                else{
                    super.postComment(articleId,text);
                }
            }
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_tip);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(tag);
        LogUtil.info(tag,"oncreate is in");
        singleArticleMode = true;

        Intent i = getIntent();
        Bundle bundle=i.getExtras();
        tipId = bundle.getInt("tipid");
        // A missing "tipid" yields 0 from Bundle.getInt, and any value at or below 0 shows a
        // warning and finishes the activity.
        if(tipId <= 0){
            showToast(R.string.TEXT_SOCIAL_TIP_WARNING_NO_ID);
            finishActivity();
        }
        if(navigationBar != null)
            navigationBar.setNavTitle(R.string.TEXT_SOCIAL_TIP_TITLE);
        if(refreshListView != null)
            refreshListView.setLastUpdateTag(tag + tipId);

        commentClicked = bundle.getBoolean("CommentClicked");
        // Fills currentTip from the cache before any network call, and onResumeRefresh later turns
        // it into the list.
        loadCachedTip();
    }

}
