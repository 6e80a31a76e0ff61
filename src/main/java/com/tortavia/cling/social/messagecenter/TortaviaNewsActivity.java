/*
 * Shows the news message list from the "msg/dialog" endpoint, using cached data first. onCreate
 * restores the last cached response into messages. onNetworkReady draws what is held and requests
 * fresh data unless offline with a cache. Each reply is cached under the class's simple name,
 * parsed through FriendDialog and redrawn on the UI thread.
 */
package com.tortavia.cling.social.messagecenter;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.NewsAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.DialogMessage;
import com.tortavia.cling.model.community.FriendDialog;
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

public class TortaviaNewsActivity extends ClingFinalBaseActivity
{
    /**
     * Serves as the cache key, the log tag and the list's last-update tag.
     */
    private final String simpleName = TortaviaNewsActivity.class.getSimpleName();
    private NewsAdapter adapter;
    private ArrayList<DialogMessage> messages;
    
    /**
     * Only "msg/dialog" replies update the cache and the list. Every reply or failure first stops
     * both refresh indicators.
     */
    protected ResponseListener responseListener = new ResponseListener()
    {

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response)
        {
            
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> dataMap)
        {
            stopRefresh();
            stopLoadMore();
            
            if (!request.url.startsWith(ClingNetWorkService.mServerBaseUrl+ "msg/dialog"))
            {
                return true;
            }
            
            refreshListView.updateRefreshTime();
            
            // The raw reply is cached before parsing, so the next launch restores exactly what the
            // server sent.
            TortaviaNewsActivity.this.saveCache(simpleName, dataMap);
            parseMessages(dataMap);
            refreshListView();
            
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object tag)
        {
            stopRefresh();
            stopLoadMore();
            
            showNetworkError(tag);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result)
        {

        }
    };

    private void bindAdapter(ArrayList<Map<String, Object>> items)
    {
        adapter = new NewsAdapter(this, items);
        refreshListView.setAdapter(adapter);
    }

    /**
     * Reads the "data" submap, wraps it in a FriendDialog and takes its message list, replacing
     * any earlier one. A null map leaves messages unchanged.
     */
    private void parseMessages(Map<String, Object> dataMap)
    {
        if (dataMap != null)
        {
            Map<String, Object> dataField = (Map<String, Object>) dataMap.get("data");
            FriendDialog friendDialog = new FriendDialog(dataField);
            messages = friendDialog.messages;
        }
    }
    
    /**
     * When nothing is cached, loadCache returns null and messages stays null, so onNetworkReady
     * goes straight to a request.
     */
    private void restoreCache()
    {
        Map<String, Object> dataMap = loadCache(simpleName);
        if (dataMap != null)
        {
            parseMessages(dataMap);
        }
    }

    /**
     * The whole message list becomes a single row keyed "msgdlg". Returns null while nothing has
     * been parsed, and then refreshListView does nothing.
     */
    private ArrayList<Map<String, Object>> buildListData()
    {
        ArrayList<Map<String, Object>> result = null;

        if (messages != null)
        {
            result = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("msgdlg", messages);
            result.add(map);
        }

        return result;
    }

    /**
     * Unlike the message center, this builds its rows on the UI thread. The first non-null result
     * creates and binds the adapter; later ones update it.
     */
    private void refreshListView()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<Map<String, Object>> items = buildListData();

                if (items != null)
                {
                    if (adapter == null)
                    {
                        bindAdapter(items);
                    }
                    else
                    {
                        adapter.updateItems(items);
                    }
                }
            }
        });
    }
       
    /**
     * Skipped until networkService is set, so an early pull-to-refresh sends nothing.
     */
    private void requestMessages()
    {
        if (networkService != null)
        {
            networkRequester.getMessageDialog(0, 1, 5, responseListener);
        }
    }

    /**
     * With no cached messages, this always requests. With a cache, it draws first and requests
     * only when the network is available.
     */
    @Override
    protected void onNetworkReady()
    {
        if (networkService != null)
        {
            if (messages != null)
            {
                refreshListView();
                // cached messages are enough unless a fresh request is possible
                if (!ClingCommonUtil.isNetworkAvailable())
                {
                    return;
                }
            }

            requestMessages();
        }
    }

    @Override
    protected void onRefresh()
    {
        requestMessages();
    }

    @Override
    protected void initNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_tortavia_news_navigation_bar_view);
    }

    @Override
    protected void initListView()
    {
       refreshListView = (XListView) findViewById(R.id.cling_social_tortavia_news_refresh_view);
    }

    @Override
    protected void setActivityContentLayout()
    {
        this.setContentView(R.layout.activity_social_tortavia_news);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.trace(simpleName);

        navigationBar.setNavTitle(R.string.TEXT_SOCIAL_MESSAGE_CENTER_TORTAVIA_NEWS);
        refreshListView.setPullLoadEnable(false);
        refreshListView.setLastUpdateTag(simpleName);
        
        // Fills messages only. Nothing is drawn until onNetworkServiceConnected calls refreshListView.
        restoreCache();
    }
}
