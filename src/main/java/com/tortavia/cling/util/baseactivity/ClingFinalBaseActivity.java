package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;

import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    protected void bindServicesIfNeeded() {
        super.bindServicesIfNeeded();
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

    protected void loadData() {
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
