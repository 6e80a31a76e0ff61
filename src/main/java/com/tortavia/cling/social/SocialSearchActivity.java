/*
 * Searches users by the typed text and lists the matches. The editor's search key, the search
 * button and loadData all go through performSearch, which clears the previous results and sends a
 * lowercased query with searchCallback. The callback parses up to 50 profiles into userResults,
 * wraps them via buildResultList and hands them to the adapter on the UI thread. The adapter is
 * created on the first non-null result. Tapping a row opens that user's home page with the user
 * id.
 */
package com.tortavia.cling.social;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SearchResultAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SocialSearchActivity extends ClingFinalBaseActivity
{
    private static final String TAG = SocialSearchActivity.class.getSimpleName();

    private EditText searchEditText;

    private SearchResultAdapter adapter;

    /**
     * Filled by parseSearchResponse and created on the first parsed user; it stays null until
     * then, which is when buildResultList returns null.
     */
    private ArrayList<UserProfile2> userResults;

    /**
     * Each reply outcome first dismisses the waiting dialog and stops the list refresh, so the
     * page does not stay busy after success or failure.
     */
    private ResponseListener searchCallback = new ResponseListener()
    {

        @Override
        public void onNetworkFailed(UploadRequest request, Object requestArgs)
        {
            dismissWaitingDialog();
            stopListRefresh();
            showErrorToast(requestArgs);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object oj)
        {
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response)
        {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> m)
        {
            dismissWaitingDialog();
            stopListRefresh();

            // Only replies whose URL starts with the server base plus user/search update the list;
            // other replies still return true once the dialog is dismissed.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                                       + "user/search"))
            {
                parseSearchResponse(m);
                ArrayList<Map<String, Object>> results = buildResultList();
                showSearchResults(results);
            }
            return true;
        };
    };

    /**
     * Wraps the whole userResults list as one row map under the key searchResult, so the adapter
     * receives a one-element list. For example, 3 profiles give a list of size 1 whose map holds
     * all 3. Returns null when no user has been parsed.
     */
    private ArrayList<Map<String, Object>> buildResultList()
    {
        ArrayList<Map<String, Object>> list;
        if (userResults != null)
        {
            list = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("searchResult", userResults);
            list.add(item);
        }
        else
        {
            list = null;
        }
        return list;
    }

    /**
     * With null results the adapter stays null, and showSearchResults then attaches null to the
     * list view.
     */
    private void createAdapter(ArrayList<Map<String, Object>> results)
    {
        if (results != null)
        {
            adapter = new SearchResultAdapter(this, results);
        }
    }

    /**
     * Posted to the UI thread because the network callback calls it. The first call creates and
     * attaches the adapter; later calls pass the new rows to updateItems.
     */
    private void showSearchResults(final ArrayList<Map<String, Object>> results)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adapter == null)
                {
                    createAdapter(results);
                    refreshListView.setAdapter(adapter);
                }
                else
                {
                    adapter.updateItems(results);
                }
            }
        });
    }

    /**
     * Reads the data entry as a list of user maps and appends one UserProfile2 per map, stopping
     * once userResults holds 50; for example, 70 entries keep the first 50. It appends, so
     * performSearch clears the list first. A missing or empty list shows the no-user toast and
     * leaves userResults unchanged.
     */
    private void parseSearchResponse(Map<String, Object> m)
    {
        if (m != null)
        {
            Object d = m.get("data");

            ArrayList<Map<String, Object>> userHashMapList = (ArrayList<Map<String, Object>>)d;

            if (userHashMapList != null && userHashMapList.size() > 0)
            {
                for (Map<String, Object> userMap : userHashMapList)
                {
                    UserProfile2 user = new UserProfile2(userMap);
                    if (userResults == null)
                    {
                        userResults = new ArrayList<UserProfile2>();
                    }

                    userResults.add(user);
                    if (userResults.size() >= 50)
                    {
                        // so far let's just fetch 50...
                        break;
                    }
                }
            }
            else
            {
                showToast(R.string.Txtv_SocialSearch_toast_searchNoUser);
            }
        }
    }

    @Override
    protected void setLoading(boolean bLoading)
    {
    }

    @Override
    protected void onListItemClick(int position)
    {
        // Position 0 does nothing, and other positions shift down by one before the adapter
        // lookup, so position 3 reads item 2.
        if (position > 0)
        {
            Object dataItem = adapter.getItem(position - 1);
            if (dataItem != null)
            {
                UserProfile2 chosenUser = (UserProfile2)dataItem;

                Bundle passingInfo = new Bundle();

                passingInfo.putInt("userid", chosenUser.userId);

                startPage(UserHomepageNewV2Activity.class, passingInfo);
            }
        }
    }

    /**
     * An empty query only stops the refresh. Lowercasing with Locale.US keeps the query
     * independent of the device locale. Earlier results are cleared only when a request is
     * actually sent, because parseSearchResponse appends to them.
     */
    private void performSearch()
    {
        if (searchEditText.getText().toString().length() > 0)
        {
            ClingCommonUtil.hideKeyboard(this, searchEditText);

            if (networkService != null)
            {
                if (userResults != null)
                {
                    userResults.clear();
                }

                showLoading();

                networkRequester.searchUsers(searchEditText.getText().toString().toLowerCase(Locale.US),
                    searchCallback);
            }
        }
        else
        {
            stopListRefresh();
        }
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void loadData()
    {
        performSearch();
    }

    @Override
    protected void initNavigationBar()
    {
        navigationBarView = (NavigationBarView)findViewById(R.id.cling_social_search_navigation_bar_view);

    }

    @Override
    protected void initListView()
    {
        refreshListView = (XListView)findViewById(R.id.cling_social_search_refresh_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // navigationBarView and refreshListView must be set once super.onCreate returns, since
        // they are used right below.
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);

        navigationBarView.setNavTitle(R.string.TEXT_SOCIAL_SEARCH_TITLE);

        refreshListView.setLastUpdateTag(TAG);

        // Load-more is turned off because a search is one request capped at 50 users.
        refreshListView.setPullLoadEnable(false);

        searchEditText = (EditText)findViewById(R.id.view_social_search_top_search_text);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action runs the search and consumes the event; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        View searchButton = findViewById(R.id.view_social_search_top_search_btn);

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performSearch();
            }
        });
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_social_search);
    }

}
