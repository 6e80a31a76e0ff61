/*
 * Shows the user's friend list and a marker for pending friend requests, with ways into the
 * request list and the add-friend search. onResume sends getFriendRequests and getFriendPage,
 * which share friendCallback, and the callback tells the replies apart by URL prefix. The
 * friend/request reply sets friendReqTotalCount and updates the marker through
 * updateNewFriendsIndex. The friend/page reply is parsed by loadFriendPage into friendData, then a
 * runnable posted to the UI thread refills the adapter. Tapping a friend opens UserReqPageActivity
 * with that FriendInfo.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class FriendMainActivity extends ClingFinalBaseActivity {

    private static final String TAG=FriendMainActivity.class.getSimpleName();

    private RelativeLayout newFriendsLayout;
    private ImageView newFriendsIndex;
    private RecyclerView friendsList;

    /**
     * Pending request count from the last friend/request reply. It starts at 0, so the marker
     * stays hidden until a reply reports more.
     */
    private int friendReqTotalCount=0;
    /**
     * totalcount from the last friend/page reply; a negative value skips parsing the list.
     */
    private int friendTotalCount=0;

    private FriendInfoAdapter adapter=null;
    private ArrayList<Object> friendData=new ArrayList<>();

    private AdapterCallbacks.ItemClickListener itemClickListener=new AdapterCallbacks.ItemClickListener() {
        @Override
        public void onItemClick(int position, Object item) {
            // friendData only holds FriendInfo objects built in loadFriendPage, so this cast
            // holds.
            FriendInfo model= (FriendInfo) item;
            Logger.debug(TAG, "click item is "+model.toString());

            Intent it=new Intent(FriendMainActivity.this, UserReqPageActivity.class);
            it.putExtra("personinfo", model);
            startActivity(it);
        }
    };

    /**
     * Parses a friend/page reply into friendData. friendData is cleared only once a "data" map is
     * present, so a null response or a missing "data" keeps the previous list, which the caller
     * then puts back into the adapter. Example: totalcount 3 with an inner list of three maps
     * gives three FriendInfo entries marked setIsRequest(false); totalcount -1 gives an empty
     * list.
     */
    private void loadFriendPage(HashMap<String, Object> response)
    {
        if(response!=null){
            Object objData=response.get("data");
            if(objData!=null) {
                Map mapData= (Map) objData;
                if(mapData!=null){
                    friendTotalCount=GeoUtil.getInt(mapData, "totalcount");
                    friendData.clear();
                    Logger.debug(TAG, "FriendTotalCount is "+friendTotalCount);

                    if(friendTotalCount>=0){
                        // The friend entries sit under a second "data" key, one level inside the
                        // outer "data" map.
                        ArrayList<Map<String, Object>> data= DimenUtils.getMapList(mapData, "data");
                        if(data!=null && data.size()>0){
                            for (Map<String, Object> personInfo : data) {
                                FriendInfo model=new FriendInfo(personInfo);
                                model.setIsRequest(false);
                                friendData.add(model);
                            }
                        }
                    }
                }
            }
        }
    }

    private ResponseListener friendCallback=new ResponseListener() {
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
            // Both requests sent by onResume come back through this one listener, so the URL
            // prefix decides which branch runs; replies for any other URL are ignored.
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"friend/request")){
                if(response!=null ){
                    Object objData=response.get("data");
                    if(objData!=null) {
                        Map mapData= (Map) objData;
                        if(mapData!=null){
                            friendReqTotalCount = GeoUtil.getInt(mapData, "totalcount");
                            Logger.debug(TAG, "FriendReqTotalCount is "+friendReqTotalCount);

                            // updateNewFriendsIndex posts its own work to the UI thread, so it can
                            // be called directly from here.
                            updateNewFriendsIndex();
                        }
                    }
                }
            }
            else  if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"friend/page")){
                Logger.debug(TAG, "ClingResonse friend/page map is "+response.toString());
                // loadFriendPage runs here and only the adapter refill is posted to the UI thread;
                // friendData is the state the two steps share.
                loadFriendPage(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearItems();
                        adapter.addItems(friendData);
                    }
                });
            }

            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String response) {

        }
    };

    /**
     * navigationBar must already be assigned by initNavigationBar. The closing
     * updateNewFriendsIndex call runs while friendReqTotalCount is still 0, so the marker starts
     * hidden.
     */
    private void initViews()
    {
        setupNavBar();
        setupClickListeners();

        updateNewFriendsIndex();
    }

    private void bindViews()
    {
        newFriendsLayout= (RelativeLayout) findViewById(R.id.Rlay_SocialFriendMain_NewFriends);
        newFriendsIndex= (ImageView) findViewById(R.id.Imgv_SocialFriendMain_NewFriendsIndex);
        friendsList= (RecyclerView) findViewById(R.id.Rclv_SocialFriendMain_FriendsList);
    }

    private void setupRecyclerView()
    {
        LinearLayoutManager layoutManager=new LinearLayoutManager(FriendMainActivity.this, LinearLayoutManager.VERTICAL, false);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setItemAnimator(new DefaultItemAnimator());

        if(adapter==null)
            adapter=new FriendInfoAdapter(this);

        friendsList.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    private void setupClickListeners()
    {
        // The new-friends row opens NewFriendRequestActivity. On return, onResume fetches the
        // count again, so the marker follows requests handled there.
        newFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(NewFriendRequestActivity.class);
            }
        });
    }

    private void setupNavBar()
    {
        navigationBar.setNavTitle(R.string.Txtv_Main2_MessageNewTitleFriend);
        navigationBar.setNavBackVisible(true);
        navigationBar.setNavRightImageVisible(true);
        // The right image is set to 20 by 20 dp with 10 dp padding and scaled to fit inside that
        // box.
        navigationBar.setNavRightImageSize(DimenUtils.dpToPx(20), DimenUtils.dpToPx(20));
        navigationBar.setNavRightImageScaleType(ImageView.ScaleType.FIT_CENTER);
        navigationBar.setNavRightImagePadding(DimenUtils.dpToPx(10));
        navigationBar.setNavRightImage(R.drawable.social_addfriend);
    }

    // Shows the red marker when there are pending friend requests
    private void updateNewFriendsIndex()
    {
        // Wrapped in runOnUiThread so the network callback can call it. Example: a count of 2
        // shows the marker and a count of 0 hides it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(friendReqTotalCount>0){
                    newFriendsIndex.setVisibility(View.VISIBLE);
                }
                else{
                    newFriendsIndex.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar= (NavigationBarView) findViewById(R.id.Navbar_SocialFriendMain_Navigationbar);
    }

    @Override
    protected void onNavRightClick() {
        // The right navigation image opens the add-friend search screen.
        startPage(AddFriendNewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG);

        // Order matters: the views are bound before initViews and setupRecyclerView use them. The
        // adapter is also created here, before onResume sends the requests whose callback refills
        // it.
        bindViews();
        initViews();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fetches run on every resume, so the count and the list pick up changes made on
        // screens opened from here. Both pass the same 1 and 30 arguments. Nothing is fetched
        // while networkRequester is null.
        if(networkRequester!=null){
            networkRequester.getFriendRequests(1, 30, friendCallback);
            networkRequester.getFriendPage(1,30, friendCallback);
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_friendmain);
    }
}
