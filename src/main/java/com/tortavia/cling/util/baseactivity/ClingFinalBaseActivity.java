package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;

import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

/**
 * The last base of the chain (navigation bar, pull-to-refresh list, content cache, comments) that
 * the screens extend. A screen finds its own bar and list in initNavigationBar and initListView
 * (navigationBarView and listView name the same views as navigationBar and refreshListView),
 * sets its data up in initData and its other views in initContentViews, reloads in loadData (and in
 * onResumeRefresh when it comes back) and handles a row tap in onListItemClick.
 */
public abstract class ClingFinalBaseActivity extends ClingCommentActivity {
    protected NavigationBarView navigationBarView = null;
    protected XListView listView = null;
    /** The list's first visible row kept by saveListPosition, -1 when none is kept. */
    private int savedListPosition = -1;
    /** A main page asks before the app quits on back. */
    protected boolean isMainPage = false;
    /** The screen shows one post with its comments. */
    protected boolean singleArticleMode = false;
    /** The screen has been built. */
    protected boolean loaded = false;
    /** The signed-in user (AppState's cached profile), set in onCreate. */
    protected UserProfile2 currentUser = null;
    /** How often a screen that refreshes by itself does so (its own unit). */
    protected long mRefreshInterval = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = AppState.getInstance().getCachedUserInfo();
        initData();
        initContentViews();
        onInitComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
        if (savedListPosition >= 0 && refreshListView != null) {
            refreshListView.setSelection(savedListPosition);
            savedListPosition = -1;
        }
    }

    @Override
    protected void findNavigationBar() {
        super.findNavigationBar();
        initNavigationBar();
        if (navigationBarView != null) {
            navigationBar = navigationBarView;
        } else {
            navigationBarView = navigationBar;
        }
    }

    @Override
    protected void findRefreshListView() {
        super.findRefreshListView();
        initListView();
        if (listView != null) {
            refreshListView = listView;
        } else {
            listView = refreshListView;
        }
    }

    @Override
    protected void goBack() {
        if (isMainPage) {
            showQuitConfirmDialog();
        } else {
            super.goBack();
        }
    }

    protected void initNavigationBar() {
    }

    protected void initListView() {
    }

    protected void initData() {
    }

    /** The screen's own views, once the bar, the list and the data are set up. */
    protected void initContentViews() {
    }

    /** Each time the screen comes back: a screen reloads here what may have changed meanwhile. */
    protected void onResumeRefresh() {
    }

    /** The screen is built: its bar, list, data and views are set up (end of onCreate). */
    protected void onInitComplete() {
    }

    /** A screen puts back what it showed before (e.g. an edit that was given up); nothing here. */
    protected void onRestore() {
    }

    /** A screen clears its page to its first state; nothing here. */
    protected void resetPage() {
    }

    /** A paged screen (e.g. the profile setup pages) goes one page back; nothing here. */
    protected void goToPreviousPage() {
    }

    /** A screen that crops an avatar uploads the one still waiting; nothing here. */
    protected void uploadPendingAvatar() {
    }

    /** Loading has ended (stopListRefresh). */
    protected void onLoadFinished() {
    }

    /** Keeps the list's scroll position (e.g. before opening a row); onResume restores it. */
    protected void saveListPosition() {
        if (refreshListView != null) {
            savedListPosition = refreshListView.getFirstVisiblePosition();
        }
    }

    /** Keeps now as the list's last refresh time (shown in its pull-to-refresh header). */
    protected void updateRefreshTime() {
        if (refreshListView != null) {
            refreshListView.updateRefreshTime();
        }
    }

    /** The screen's first load, once the network service is ready (and again on a pull-to-refresh). */
    protected void loadData() {
    }

    @Override
    protected void onNetworkReady() {
        super.onNetworkReady();
        loadData();
    }

    protected void setLoading(boolean loading) {
    }

    @Override
    protected void onItemPressed(int position) {
        onListItemClick(position);
    }

    protected void onListItemClick(int position) {
    }

    @Override
    protected void onRefresh() {
        setLoading(true);
        loadData();
    }

    /** Ends the pull-to-refresh and load-more indicators and the loading state. */
    protected void stopListRefresh() {
        setLoading(false);
        stopRefreshing();
        stopLoadMore();
        onLoadFinished();
    }
}
