/*
 * Lists incoming friend requests and opens UserReqPageActivity for the tapped one. onResume asks
 * for them with getFriendRequests, and requestCallback accepts only replies whose URL starts with
 * the friend/request path. It reads totalcount and, for a count of zero or more, posts a runnable.
 * That runnable parses the reply through loadRequestData into requestData and refills the adapter.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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

public class NewFriendRequestActivity extends ClingFinalBaseActivity {

    private static final String TAG=NewFriendRequestActivity.class.getSimpleName();

    private RecyclerView requestList;
    private FriendInfoAdapter adapter=null;

    /**
     * Parsed requests, rebuilt on each accepted reply; it only holds FriendInfo objects.
     */
    private ArrayList<Object> requestData=new ArrayList<>();
    /**
     * totalcount from the last reply; a negative value leaves the list untouched.
     */
    private int totalCount=0;

    //region Private Methods
    private void loadRequestData(Map<String, Object> mapData)
    {
        // A null map changes nothing. Otherwise requestData is cleared and refilled from the inner
        // "data" list, with each entry marked setIsRequest(true), unlike the friend and search
        // lists. Example: an inner list of two maps gives two entries, and a missing or empty
        // inner list leaves requestData empty.
        if(mapData!=null) {
            ArrayList<Map<String, Object>> arrMapData = DimenUtils.getMapList(mapData, "data");
            requestData.clear();
            if(arrMapData!=null && arrMapData.size()>0){
                Logger.debug(TAG, "mArrMapData.size is " + arrMapData.size());
                for (Map<String, Object> personInfo : arrMapData) {
                    FriendInfo model=new FriendInfo(personInfo);
                    model.setIsRequest(true);
                    requestData.add(model);
                }
            }

            Logger.debug(TAG, "mArrFriendData.size is " + requestData.size());
        }
    }

    private AdapterCallbacks.ItemClickListener itemClickListener=new AdapterCallbacks.ItemClickListener() {
        @Override
        public void onItemClick(int position, Object item) {
            // Rows come only from requestData, so this cast holds.
            FriendInfo model= (FriendInfo)item;
            Logger.debug(TAG, "click item is "+model.toString());

            Intent it=new Intent(NewFriendRequestActivity.this, UserReqPageActivity.class);
            // The model is sent under the "personinfo" key, the same key the friend list and
            // search screens use.
            it.putExtra("personinfo", model);
            startActivity(it);
        }
    };

    private ResponseListener requestCallback=new ResponseListener() {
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
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"friend/request")) {
                if (response != null) {
                    final Object objData=response.get("data");
                    if(objData!=null){
                        final Map mapData= (Map) objData;
                        if(mapData!=null){
                            // Example: totalcount 0 still posts the runnable, so the list is
                            // cleared once no requests remain; only a negative count skips the
                            // update.
                            totalCount=GeoUtil.getInt(mapData, "totalcount");
                            Logger.debug(TAG, "FriendReqTotalCount is "+totalCount);

                            if(totalCount>=0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // requestData is changed only inside this runnable, on the
                                        // UI thread, and it is parsed just before the adapter is
                                        // cleared and refilled from it.
                                        loadRequestData(mapData);
                                        adapter.clearItems();
                                        adapter.addItems(requestData);
                                    }
                                });

                            }
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String response) {

        }
    };
    private void bindViews()
    {
        requestList= (RecyclerView) findViewById(R.id.Rclv_SocialNewFriendRequest_NewRequestFriendList);


    }

    /**
     * This screen sets only a title and a back button, with no right-side image.
     */
    private void setupNavBar()
    {
        navigationBar.setNavTitle(R.string.Text_NewFriendRequest_NavTitle);
        navigationBar.setNavBackVisible(true);
    }

    private void setupRecyclerView()
    {
        LinearLayoutManager layoutManager=new LinearLayoutManager(NewFriendRequestActivity.this, LinearLayoutManager.VERTICAL, false);
        requestList.setLayoutManager(layoutManager);
        requestList.setItemAnimator(new DefaultItemAnimator());

        // Created once and reused if this runs again. It must exist before the reply to onResume's
        // request arrives, and onCreate creates it first.
        if(adapter==null)
            adapter=new FriendInfoAdapter(this);

        requestList.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }
    //endregion

    //region Override Methods
    @Override
    protected void initData() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar= (NavigationBarView) findViewById(R.id.Navbar_SocialNewFriendRequest_Navigationbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.trace(TAG);
        bindViews();
        setupNavBar();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so the list reflects changes made while UserReqPageActivity
        // was on top. Nothing is fetched while networkRequester is null.
        if(networkRequester!=null){
            networkRequester.getFriendRequests(1,30, requestCallback);
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_newfriendrequest);
    }
    //endregion
}
