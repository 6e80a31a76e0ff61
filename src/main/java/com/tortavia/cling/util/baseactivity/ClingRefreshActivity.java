/*
 * Base activity for screens built around an XListView with pull-to-refresh and load-more. The
 * list's gestures go to refreshListener, which shows the waiting dialog and calls the subclass's
 * onRefresh or onLoadMore. The subclass ends each cycle with stopRefreshing or stopLoadMore, which
 * hide the dialog and the spinner on the UI thread. It can also listen for the ACTION_TIP_POSTED
 * broadcast and treat it as a refresh.
 */
package com.tortavia.cling.util.baseactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.LogUtil;

public abstract class ClingRefreshActivity extends ClingNavigationActivity {
    /**
     * Broadcasting an intent with this action makes every activity with the receiver enabled run
     * onRefresh.
     */
    public static final String ACTION_TIP_POSTED = "com.tortavia.cling.util.baseactivity.ClingRefreshActivity.ACTION_TIP_POSTED";

    protected XListView refreshListView = null;
    /**
     * Read in onCreate and onDestroy. onCreate only registers when it is already true, so
     * setTipReceiverEnabled(true) has to be called before this class's onCreate runs.
     */
    private boolean tipReceiverRegistered = false;

    private IntentFilter createTipFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TIP_POSTED);
        return filter;
    }

    private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_TIP_POSTED)){
                onRefresh();
            }
        }
    };

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            LogUtil.info(simpleClassName, "listview pressed: %d", position);
            onItemPressed(position);
        }
    };

    /**
     * Gets the raw position reported by the list view; does nothing unless overridden.
     */
    protected void onItemPressed(int position)
    {
        ;
    }

    /**
     * Each gesture shows the waiting dialog first, so the subclass must end it with stopRefreshing
     * or stopLoadMore, or the dialog stays up.
     */
    protected XListView.XListViewListener refreshListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            LogUtil.info(simpleClassName, "Refreshing now...");

            showDefaultWaitingDialog();
            ClingRefreshActivity.this.onRefresh();
        }

        @Override
        public void onLoadMore(boolean manually) {
            LogUtil.info(simpleClassName, "onLoadMore now...");
            showDefaultWaitingDialog();
            ClingRefreshActivity.this.onLoadMore(manually);
        }
    };

    protected void onLoadMore(boolean manually){
    }

    //clean listeners
    protected void clearListListeners(){
        if(refreshListView != null) {
            refreshListView.setOnItemClickListener(null);
            refreshListView.setSelector(getResources().getDrawable(R.color.transparent));
        }
    }

    protected abstract void onRefresh();

    /**
     * Posts to the UI thread so network callbacks can call it from any thread.
     */
    protected void stopRefreshing() {

        runOnUiThread(new Runnable() {
            public void run() {
                dismissWaitingDialog();
                if(refreshListView != null) {
                    refreshListView.stopRefreshHeader();
                }
            }
        });
    }

    protected void stopRefresh() {
        stopRefreshing();
    }

    protected void stopLoadMore(){
        runOnUiThread(new Runnable() {
            public void run() {
                dismissWaitingDialog();
                if(refreshListView != null) {
                    refreshListView.stopLoadMoreFooter();
                }
            }
        });
    }

    /**
     * Unlike stopLoadMore, this does not dismiss the waiting dialog.
     */
    protected void finishLoadMore(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshListView != null && refreshListView instanceof XListView) {
                    refreshListView.completeLoadMore();
                }
            }
        });

    }

    protected void findRefreshListView(){
        refreshListView = (XListView)findViewById(R.id.cling_social_xlist_refresh_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate has already set the content layout, so the list can be looked up
        // here. A layout without this id leaves refreshListView null, and the list setup is
        // skipped.
        super.onCreate(savedInstanceState);
        LogUtil.setLogTag(this.simpleClassName);

        findRefreshListView();
        if(refreshListView != null) {
            refreshListView.setLastUpdateTag(this.simpleClassName);
            refreshListView.setPullLoadEnable(true);
            refreshListView.setDividerHeight(0);
            refreshListView.setOnItemClickListener(itemClickListener);

            refreshListView.setXListViewListener(refreshListener);
        }


        if(tipReceiverRegistered) {
            registerReceiver(tipReceiver, createTipFilter());
        }
    }

    protected void setTipReceiverEnabled(boolean enabled){
        tipReceiverRegistered = enabled;
    }

    @Override
    protected void onDestroy(){
        // Unregisters whenever the flag is true at this point, so it must match what onCreate did.
        if(tipReceiverRegistered) {
            unregisterReceiver(tipReceiver);
        }
        super.onDestroy();
    }

}
