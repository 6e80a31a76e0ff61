/*
 * Searches for one user by the text typed into the search box and shows the match as a single row.
 * The editor action listener passes the text to searchFriend, which stores it in searchContent and
 * sends findNewFriend with searchCallback; onResume sends any stored query again. searchCallback
 * accepts only replies whose URL starts with the friend/search path. It turns the "data" map into
 * a FriendInfo and, for a real user, posts a runnable that rebuilds friendData and refills the
 * adapter. Tapping the row opens UserReqPageActivity with that FriendInfo.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.AdapterCallbacks;
import com.tortavia.cling.adapter.FriendInfoAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.person.FriendInfo;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.Logger;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class AddFriendNewActivity extends ClingFinalBaseActivity {

    private static final String TAG=AddFriendNewActivity.class.getSimpleName();

    private ImageView searchIcon;
    private TextView searchHint;
    private EditText searchEdit;

    private RecyclerView resultList;
    private FriendInfoAdapter adapter=null;

    /**
     * Current search result, rebuilt by loadSearchResult: either empty or a single FriendInfo.
     */
    private ArrayList<Object> friendData=new ArrayList<Object>();

    /**
     * Last non-empty query, which onResume sends again; searchFriend sets it to null for empty
     * input so nothing is resent.
     */
    private String searchContent;

    //region Private Methods of Handle Data

    private AdapterCallbacks.ItemClickListener itemClickListener=new AdapterCallbacks.ItemClickListener() {
        @Override
        public void onItemClick(int position, Object item) {
            // Rows come from friendData, which only ever receives FriendInfo objects, so this cast
            // holds.
            FriendInfo model= (FriendInfo) item;
            Logger.debug(TAG, "click item is "+model.toString());

            Intent it=new Intent(AddFriendNewActivity.this, UserReqPageActivity.class);
            // putExtra takes the model only because FriendInfo is Serializable or Parcelable;
            // "personinfo" is the key the opened screen has to read.
            it.putExtra("personinfo", model);
            startActivity(it);
        }
    };

    /**
     * Leaves friendData with at most one entry: a null map leaves it empty, otherwise it holds one
     * FriendInfo marked with setIsRequest(false), where the request list marks its entries true.
     * It runs inside the runnable posted by searchCallback, just before the adapter is refilled.
     */
    private void loadSearchResult(Map<String, Object> mapData)
    {
        friendData.clear();

        if (mapData!=null) {
            FriendInfo model=new FriendInfo(mapData);
            model.setIsRequest(false);
            friendData.add(model);
        }
        Logger.debug(TAG, "mArrFriendData.size is " + friendData.size());
    }

    private ResponseListener searchCallback=new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // A reply whose URL does not start with the server base URL plus friend/search falls
            // through to return false and changes nothing.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "friend/search")) {
                if (response != null ) {
                    final Map data= (Map) response.get("data");
                    // Without a "data" map there is nothing to show, so the current list is left
                    // as it is.
                    if(data==null)
                        return false;
                    FriendInfo model=new FriendInfo((Map<String, Object>)data);
                    Logger.debug(TAG, "search result is "+model.toString());
                    // A userId of 0 or below means no user was found. A toast is shown and the
                    // runnable is never posted, so the previous row stays. Example: userId 0 gives
                    // the toast and an unchanged list; userId 42 gives one row.
                    if(model.userId<=0){ //no user
                        showToast(getResources().getString(R.string.Txtv_SocialSearch_toast_searchNoUser));
                        return false;
                    }
                    // friendData and the adapter are both changed inside this runnable on the UI
                    // thread. loadSearchResult runs first so that the adapter is refilled from the
                    // new contents.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSearchResult((Map<String, Object>)data);
                            adapter.clearItems();
                            adapter.addItems(AddFriendNewActivity.this.friendData);
                        }
                    });
                }
            }

            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String response) {

        }
    };

    /**
     * Empty text sends nothing and clears the stored query. Otherwise the keyboard is hidden, the
     * query is stored and the search is sent. The send is skipped when networkRequester is null.
     */
    private void searchFriend(String content)
    {
        if(content.length()<=0)
            searchContent=null;
        else{
            DimenUtils.hideSoftInput(AddFriendNewActivity.this, searchEdit);
            searchContent=content;

            Logger.debug(TAG, "Search content is "+searchContent);

            if(networkRequester!=null){
                networkRequester.findNewFriend(searchContent, searchCallback);
            }
        }
    }

    //endregion

    //region Private Methods
    private void bindViews()
    {
        searchIcon= (ImageView) findViewById(R.id.Imgv_SocialNewAddFriend_SearchIcon);
        searchHint= (TextView) findViewById(R.id.Txtv_SocialNewAddFriend_SearchHint);
        searchEdit= (EditText) findViewById(R.id.Edit_SocialNewAddFriend_SearchName);
        resultList= (RecyclerView) findViewById(R.id.Rclv_SocialNewAddFriend_SearchResult);
    }

    /**
     * navigationBar must already be assigned by initNavigationBar when this runs.
     * setupRecyclerView is called here so the list and adapter exist before any search can fill
     * them.
     */
    private void setupListeners()
    {
        navigationBar.setNavTitle(R.string.Txtv_AddFriendNew_NavTitle);

        setupRecyclerView();

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch hides the icon and the hint, and nothing in this class shows them
                // again. Returning false leaves the touch unconsumed, so the EditText still takes
                // focus and places the cursor.
                searchIcon.setVisibility(View.GONE);
                searchHint.setVisibility(View.GONE);
                return false;
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug(TAG, "actionid=%d, event=%s", actionId, event);
                // Search, Done and Go all start a search and return true to consume the action;
                // any other action ID returns false so the default handling applies. Empty text
                // still reaches searchFriend, which then clears searchContent.
                if(actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_GO)
                {
                    searchFriend(v.getText().toString());

                    return true;
                }
                return false;
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(mLayoutManager);
        resultList.setItemAnimator(new DefaultItemAnimator());

        // The adapter is created only once and reused if this runs again.
        if(adapter==null)
            adapter=new FriendInfoAdapter(this);

        resultList.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    //endregion

    //region Override Methods
    @Override
    protected void initData() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar= (NavigationBarView) findViewById(R.id.Navbar_SocialNewAddFriend_Navigationbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.trace(TAG);
        bindViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the last search on each resume, for example on coming back from
        // UserReqPageActivity, so the row is refreshed. A null or empty query sends nothing.
        if(searchContent!=null && searchContent.length()>0){
            Logger.debug(TAG, "onResume Search content is "+searchContent);

            if(networkRequester!=null){
                networkRequester.findNewFriend(searchContent, searchCallback);
            }
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_newaddfriend);
    }
    //endregion
}
