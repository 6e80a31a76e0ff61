/*
 * Shows one user's social profile: it works out which user from the launching intent or the
 * current session, may seed the profile from a per-user cache, and asks the network layer for the
 * profile and its extended stats. Replies arrive in networkCallback, which routes them by URL
 * prefix, caches the raw map and merges it into the shared userProfile field. refreshList then
 * rebuilds the single-row adapter and the follow button on the UI thread. Follow and unfollow
 * clicks send a request whose reply triggers a fresh fetch of both parts. userId and
 * cacheKeyPrefix are set in onCreate, and the cache and request methods depend on them.
 */
package com.tortavia.cling.social.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.UserProfileAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UserSocialProfileActivity extends ClingFinalBaseActivity {
    private static final String LOG_TAG = UserSocialProfileActivity.class.getSimpleName();
    /**
     * Falls back to the current session's user only when there is no intent or no extras; a bundle
     * without "userid" yields 0, which closes the screen.
     */
    private int userId;
    private UserProfile2 userProfile;
    private UserProfileAdapter profileAdapter;
    /**
     * Built in onCreate as LOG_TAG + "_" + userId + "_", so user 42 gets a prefix ending in
     * "_42_", keeping the cached profile and extinfo separate per user.
     */
    private String cacheKeyPrefix;
    /**
     * Set true in onCreate and then overwritten by the bundle's "forcerefresh"; when true the
     * cache is skipped and loadData always requests fresh data.
     */
    private boolean forceRefresh = false;
    /**
     * Copied into profileId only when this screen creates a new UserProfile2, not when an existing
     * profile is updated.
     */
    private int friendRequestId = 0;

    /**
     * Also hands the adapter this activity and the network service through attachActivity.
     */
    private void initAdapter(List<Map<String, Object>> dataList) {
        profileAdapter = new UserProfileAdapter(this, dataList);
        profileAdapter.attachActivity(this, networkService);
    }

    /**
     * Only stores the raw reply under prefix + "profile"; loadCachedData reads it back on a later
     * visit.
     */
    private void loadProfile(Map<String, Object> profile) {
        saveCache(cacheKeyPrefix + "profile", profile);
    }

    private void loadExtInfo(Map<String, Object> extInfo) {
        saveCache(cacheKeyPrefix + "extinfo", extInfo);
    }

    /**
     * The user fields sit under the reply's "data" key. An existing profile is updated in place,
     * so userStats already filled from extinfo survive a later profile reply.
     */
    private void updateProfile(Map<String, Object> profile) {
        if (profile != null) {
            Object userData = profile.get("data");
            if (userData != null) {
                Map<String, Object> userMap = (Map<String, Object>) userData;
                if (userMap != null) {
                    if (userProfile != null) {
                        userProfile.loadFromMap(userMap);
                    } else {
                        userProfile = new UserProfile2(userMap);
                        userProfile.profileId = friendRequestId;
                    }
                }
            }
        }
    }

    /**
     * Unlike the profile reply, the whole map is the stats object. If stats arrive before the
     * profile, an empty profile is created to hold them.
     */
    private void updateExtInfo(Map<String, Object> extInfo) {
        if (extInfo != null) {
            if (userProfile == null) {
                userProfile = new UserProfile2();
                userProfile.profileId = friendRequestId;
            }

            if (userProfile.userStats != null) {
                userProfile.userStats.fromMap(extInfo);
            } else {
                userProfile.userStats = new UserProfile2.UserStats(extInfo);
            }
        }
    }

    /**
     * Profile first, so that cached stats attach to the profile rebuilt from the cache rather than
     * to a blank one.
     */
    private void loadCachedData() {
        final Map<String, Object> profileData = loadCache(cacheKeyPrefix + "profile");
        final Map<String, Object> extInfo = loadCache(cacheKeyPrefix + "extinfo");
        updateProfile(profileData);
        updateExtInfo(extInfo);
    }

    /**
     * Returns null while no profile exists; otherwise a one-row list whose only map holds the
     * profile under the key "UserProfile".
     */
    private ArrayList<Map<String, Object>> buildAdapterData() {
        ArrayList<Map<String, Object>> data = null;
        if (userProfile != null) {
            Map<String, Object> profileMap = new HashMap<>();
            profileMap.put("UserProfile", userProfile);
            data = new ArrayList<>();
            data.add(profileMap);
        }

        return data;
    }

    private void refreshList() {
        // Posted to the UI thread because it is called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> dataList = buildAdapterData();
                // The first call creates the adapter and attaches it to the list view; later calls
                // only swap its items.
                if (profileAdapter == null) {
                    initAdapter(dataList);
                    if (profileAdapter != null) {
                        refreshListView.setAdapter(profileAdapter);
                    }
                } else {
                    profileAdapter.updateItems(dataList);
                }

                updateActionButton();
            }
        });
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before any profile has loaded are ignored.
            if (userProfile == null || networkService == null) {
                return;
            }

            // Relationship 1 or 3 sends an unfollow and 2 or 4 a follow; 0 only logs. Each request
            // shows a progress dialog and reports to networkCallback, whose follow branches
            // refetch the profile.
            if (v.getId() == R.id.cling_userprofile_action_btn) {
                // handle action button
                switch (userProfile.relationship) {
                    case 1:
                    case 3:
                        LogUtil.info(LOG_TAG, "cancel follow clicked");
                        if (networkService != null) {
                            showProgressDialog();
                            networkRequester.cancelFollowUser(userProfile.userId, networkCallback);
                        }
                        break;
                    case 0:
                        LogUtil.info(LOG_TAG, "add/del clicked");
                        break;
                    case 2:
                    case 4:
                        LogUtil.info(LOG_TAG, "follow clicked");
                        if (networkService != null) {
                            showProgressDialog();
                            networkRequester.followUser(userProfile.userId, networkCallback);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The switch falls through on purpose. For relationship 1, strRes becomes the remove label and
     * case 4's setText applies it; 3 does the same through case 2. So 1 and 3 read remove, 2 and 4
     * read follow, 0 hides the button, and other values leave it unchanged.
     */
    private void updateActionButton() {
        if (userProfile != null) {
            Button actionButton = (Button) findViewById(R.id.cling_userprofile_action_btn);
            if (actionButton != null) {
                if (userProfile.relationship == 0) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    int strRes = R.string.CLING_FOLLOW_USER;
                    switch (userProfile.relationship) {
                        case 1:
                            strRes = R.string.CLING_REMOVE_FOLLOW_USER;
                        case 4:
                            actionButton.setText(strRes);
                            break;
                        case 3:
                            strRes = R.string.CLING_REMOVE_FOLLOW_USER;
                        case 2:
                            actionButton.setText(strRes);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shared by every request this screen sends; the URL prefix of the finished request decides
     * what happens.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // Runs for every reply before routing, so the dialog and the pull-to-refresh spinner
            // close even for unknown URLs.
            dismissWaitingDialog();
            stopListRefresh();

            // Any of the three profile endpoints is cached, merged, and then falls through to
            // refreshList at the end.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/detail")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "member/info?")) {
                loadProfile(response);
                updateProfile(response);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/extinfo/get")) {
                loadExtInfo(response);
                updateExtInfo(response);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/pass")) {
                // Passing, denying, deleting or adding a friend all leave the screen without
                // redrawing.
                goBack();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/deny")) {
                goBack();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/delete")) {
                goBack();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/add")) {
                goBack();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/add?")) {
                // Follow and unfollow both call onFollowAdded and then refetch; the redraw waits
                // for the refetched replies instead of happening here.
                onFollowAdded();
                requestUserInfo();
                return true;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/cancel?")) {
                onFollowAdded();
                requestUserInfo();
                return true;
            } else {
                // Replies from unknown URLs return without touching the list.
                return true;
            }

            refreshList();

            return true;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        // If nothing has been shown yet (no adapter), the screen is closed rather than left empty
        // after the error message.
        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
            dismissWaitingDialog();
            stopListRefresh();

            showNetworkError(error);

            if (profileAdapter == null) {
                goBack();
            }
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {

        }
    };

    /**
     * Two independent requests; each reply merges into userProfile and redraws, so their order of
     * arrival does not matter.
     */
    private void requestUserInfo() {
        if (networkService != null) {
            networkRequester.socialNewUserHome(userId, networkCallback);
            networkRequester.getUserExtInfo(userId, networkCallback);
        }
    }

    /**
     * When forced or with no profile, it fetches. Otherwise it shows the intent or cache profile
     * at once if it is not yet displayed, and refetches only when ClingCommonUtil.isPackageMain()
     * is true.
     */
    @Override
    protected void loadData() {
        if (forceRefresh || userProfile == null) {
            requestUserInfo();
        } else {
            if (profileAdapter == null) {
                refreshList();
            }
            if (ClingCommonUtil.isPackageMain()) {
                requestUserInfo();
            }
        }
    }

    @Override
    protected void onRefresh() {
        requestUserInfo();
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_userprofile_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.cling_userprofile_refresh_view);
    }

    /**
     * refreshListView and navigationBar are dereferenced right after super.onCreate, so they must
     * already be set by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.setTag(LOG_TAG);

        // Only one row is ever shown, so load-more paging is turned off.
        refreshListView.setPullLoadEnable(false);
        forceRefresh = true;

        userId = AppState.getInstance().getCurrentUserId();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A passed profile takes priority over "userid", and its own userId is used.
                Object up = bundle.get("userprofile");
                if (up != null) {
                    userProfile = (UserProfile2) up;
                    userId = userProfile.userId;
                } else {
                    userId = bundle.getInt("userid");
                }
                // getBoolean defaults to false, so a bundle without this key turns off the
                // forceRefresh set above.
                forceRefresh = bundle.getBoolean("forcerefresh");
                friendRequestId = bundle.getInt("friendrequestid");
            }
        }

        if (userProfile != null) {
            userId = userProfile.userId;
        } else if (userId <= 0) {
            finishActivity();
        }

        // Per-user tag for the list's last-update time.
        refreshListView.setLastUpdateTag(LOG_TAG + "_" + userId);

        navigationBar.setNavTitle(R.string.TEXT_SOCIAL_USER_PROFILE_TITLE);
        cacheKeyPrefix = LOG_TAG + "_" + userId + "_";

        LogUtil.info(LOG_TAG, "got user id: %d", userId);

        // setup action button
        Button actionBtn = (Button) findViewById(R.id.cling_userprofile_action_btn);
        actionBtn.setOnClickListener(actionClickListener);

        // With a profile passed in the intent, cached data is merged into it rather than replacing
        // it.
        if (!forceRefresh) {
            loadCachedData();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_userprofile);
    }
}
