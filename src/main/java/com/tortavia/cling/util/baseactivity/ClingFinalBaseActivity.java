package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;

import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;

/**
 * The last base of the chain (navigation bar, pull-to-refresh list, content cache, comments) that
 * the screens extend. A screen finds its own bar and list in initNavigationBar and initListView
 * (navigationBarView and listView name the same views as navigationBar and refreshListView),
 * sets its data up in initData, reloads in loadData (and in
 * onResumeRefresh when it comes back) and handles a row tap in onListItemClick.
 */
public abstract class ClingFinalBaseActivity extends ClingCommentActivity {
    protected NavigationBarView navigationBarView = null;
    protected XListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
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

    protected void initNavigationBar() {
    }

    protected void initListView() {
    }

    protected void initData() {
    }

    /** Each time the screen comes back: a screen reloads here what may have changed meanwhile. */
    protected void onResumeRefresh() {
    }

    /** Loading has ended (stopListRefresh). */
    protected void onLoadFinished() {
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
