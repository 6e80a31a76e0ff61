/*
 * Lists the users who liked a piece of content, taken from the shared likeUsers list on
 * ImageCacheManager that must be filled before this screen opens. The screen closes at creation if
 * that list is null. On each resume, refreshList wraps the whole list into one adapter row and
 * either creates the adapter or updates it. Tapping a row opens that user's social profile, unless
 * the row is the current user.
 */
package com.tortavia.cling.social;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SearchResultAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.social.userhome.UserSocialProfileActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TipLikeUsersActivity extends ClingFinalBaseActivity {

    private final String logTag = TipLikeUsersActivity.class.getSimpleName();

    private ArrayList<UserProfile2> likeUsers;
    private SearchResultAdapter likeUsersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logCreate(logTag);

        navigationBar.setNavTitle(R.string.SOCIAL_CONTENT_LIKE_USERS);


        // Pull-to-load and pull-to-refresh are turned off because the data comes only from the
        // shared list.
        refreshListView.setPullLoadEnable(false);
        refreshListView.setPullRefreshEnable(false);

        likeUsers = ImageCacheManager.getInstance().likeUsers;
        // finishActivity does not stop onCreate; with a null list, refreshList later finds no data
        // and leaves the list empty.
        if (likeUsers == null) {
            finishActivity();
        }
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh is disabled, so any refresh only needs its indicator stopped.
        stopListRefresh();
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_tip_like_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.cling_social_tip_like_refresh_view);
    }

    @Override
    protected void onResumeRefresh() {
        // Rebuilding on every resume picks up changes to the shared list made while another screen
        // was in front.
        refreshList();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_tip_like);
    }


    private void setupAdapter(ArrayList<Map<String, Object>> data) {
        likeUsersAdapter = new SearchResultAdapter(this, data);
        likeUsersAdapter.setDisplayMode(1);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.debug(logTag, "position = %d", position);
                // Position 0 is skipped, and position n maps to index n-1; for example, position 3
                // opens the user at index 2. The size check keeps n-1 inside the list.
                if (position > 0) {
                    if (likeUsers != null) {
                        if (likeUsers.size() >= position) {
                            int userId = likeUsers.get(position - 1).userId;
                            // Tapping your own entry does nothing.
                            if (userId != AppState.getInstance().getCurrentUserId()) {
                                // 跳转到用户home page
                                Bundle bundle = new Bundle();
                                bundle.putInt("userid", userId);
                                startPage(UserSocialProfileActivity.class, bundle);
                            }
                        }
                    }
                }
            }
        });
    }

    private ArrayList<Map<String, Object>> buildAdapterData() {
        // Returns null when there is no list, so refreshList leaves the adapter unchanged.
        ArrayList<Map<String, Object>> adapterData = null;
        if (likeUsers != null) {
            adapterData = new ArrayList<>();
            // All users go into a single map under the "likeusers" key, so the adapter gets one
            // data row holding the whole list.
            Map<String, Object> map = new HashMap<>();
            map.put("likeusers", likeUsers);
            adapterData.add(map);
        }
        return adapterData;
    }

    private void refreshList() {
        ArrayList<Map<String, Object>> adapterData = buildAdapterData();
        if (adapterData != null) {
            // The first refresh creates and attaches the adapter; later refreshes reuse it through
            // updateItems.
            if (likeUsersAdapter == null) {
                setupAdapter(adapterData);
                refreshListView.setAdapter(likeUsersAdapter);
            } else {
                likeUsersAdapter.updateItems(adapterData);
            }
        }
    }
}
