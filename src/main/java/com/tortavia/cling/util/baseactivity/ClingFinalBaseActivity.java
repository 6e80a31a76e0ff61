package com.tortavia.cling.util.baseactivity;

/**
 * The last base of the chain (navigation bar, pull-to-refresh list, content cache, comments) that
 * the screens extend. A screen without a list to refresh keeps the empty onRefresh.
 */
public abstract class ClingFinalBaseActivity extends ClingCommentActivity {

    @Override
    protected void onRefresh() {

    }
}
