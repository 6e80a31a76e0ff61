/*
 * Builds the social discovery screen: a list whose first section is a pager of top sports events
 * and whose second is the set of entries built by buildSocialItems. onCreate builds those entries
 * and restores the sports from a preference cache. onNetworkReady and pull-to-refresh request the
 * top sports, and handleSuperResponse parses them, rebuilds the list through updateListView and
 * re-caches the raw reply. Item clicks open pages by list position, pager clicks open details by
 * event type, and the single dataCallback serves the sports, profile-edit and image-download
 * replies.
 */
package com.tortavia.cling.social;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SocialCenterAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.SportsEvent;
import com.tortavia.cling.model.community.UserTags;
import com.tortavia.cling.social.check.CheckDetailActivity;
import com.tortavia.cling.social.check.SocialCheckMainActivity;
import com.tortavia.cling.social.group.HealthClubBriefActivity;
import com.tortavia.cling.social.group.HealthClubMainActivity;
import com.tortavia.cling.social.plusyou.NewPlusYouActivity;
import com.tortavia.cling.social.tip.BlogDetailsActivity;
import com.tortavia.cling.social.tip.CommunityNewActivity;
import com.tortavia.cling.social.tip.SportDetailsActivity;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.blur.TopCenterImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SocialCenterActivity extends ClingFinalBaseActivity {
    private static final String TAG = SocialCenterActivity.class.getSimpleName();

    /**
     * Rebuilt in place by updateListView: index 0 holds the sports-image section and index 1 the
     * social items. The same list object is handed to the adapter on every update.
     */
    private ArrayList<Map<String, Object>> sections = null;

    private ArrayList<UserTags> socialItems;
    /**
     * Kept index-aligned with sports, because parseSports fills both in the same loop. Image i
     * therefore belongs to sports.get(i), which is how a pager position is turned back into an
     * event.
     */
    private ArrayList<String> sportImages;
    private SocialCenterAdapter adapter;
    private ArrayList<SportsEvent> sports;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.debug(TAG, "onItemClick: pos=%d", Integer.valueOf(position));

            // Positions 0 and 1 have no case and do nothing. Positions 2 to 5 follow the order in
            // which buildSocialItems adds entries, and toSectionIndex shifts them down by two.
            switch (position) {
                case 2:
                    startPage(HealthClubMainActivity.class);
                    break;

                case 3:
                    startPage(CommunityNewActivity.class);
                    break;

                case 4:
                    startPage(SocialCheckMainActivity.class);
                    break;

                case 5:
                    // Opening this page needs prLocation above zero. Otherwise a warning dialog is
                    // shown, and the null check keeps repeated taps from stacking dialogs until
                    // one of its buttons clears the field.
                    if (AppState.getInstance().getCachedUserInfo().privacyConfig.prLocation > 0) {
                        startPage(NewPlusYouActivity.class);
                    }
                    else {
                        if (dialog == null) {
                            dialog = showUnsaveWarningDialog(R.drawable.warning_3x, R.string.TEXT_ALERT,
                                    R.string.TEXT_SOCIAL_PLUSYOU_Location_Notification,
                                    R.string.TEXT_OK, R.string.TEXT_CANCEL, null,
                                    positiveListener, negativeListener);
                        }
                    }
                    break;
                case 6: {
                    // Only a device language of "zh" selects zh-cn; anything else, for example
                    // "fr", falls back to en-us.
                    String systemLanguage = Locale.getDefault().getLanguage();
                    LogUtil.debug(TAG, "sysLanguage is " + systemLanguage);
                    String lang = "en-us";
                    if (systemLanguage != null && systemLanguage.length() > 0) {
                        if (systemLanguage.equals("zh")) {
                            lang = "zh-cn";
                        }
                    }

                    // Locale.US keeps the %d user id in ASCII digits. The finished address is
                    // opened with ACTION_VIEW, so whichever app handles the URI shows it.
                    String url = String.format(Locale.US, "%s?lang=%s&userid=%d&access_token=%s",
                            "https://m.store.example/global/init",
                            lang,
                            Integer.valueOf(AppState.getInstance().getCurrentUserId()),
                            AppState.getInstance().accessToken);

                    Uri webPageUri = Uri.parse(url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, webPageUri);
                    startActivity(browserIntent);
                }
                break;
            }
        }
    };

    private ResponseListener dataCallback = new ResponseListener() {

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // Replies that arrive after the activity is destroyed are dropped before any dialog or
            // view is touched.
            if (isDestroyed()) {
                return true;
            }

            dismissWaitingDialog();
            // The sports reply ends pull-to-refresh and is parsed on the UI thread by
            // handleSuperResponse. The profile-edit reply, sent by postPrivacySetting, triggers a
            // fresh profile fetch through reloadHomeData.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "act/super/get")) {
                LogUtil.debug(TAG, "url: %s, map:%s", request.url, response.toString());
                stopRefreshing();

                handleSuperResponse(response);
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {

                LogUtil.debug(TAG, "onResponse user/profile/edit map is " + response.toString());

                reloadHomeData();
            }
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {
            dismissWaitingDialog();
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
            if(isDestroyed()) {
                return;
            }

            LogUtil.debug(TAG, "onFileDownloadResponse(), url: %s", request);
            loadImage(request.url, result);
            // After the downloaded avatar is placed, the round transparent background, FIT_XY
            // scaling and 30dp size are applied again on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    styleNavRightImage();
                }
            });
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {

        }
    };

    private SocialCenterAdapter.PageChangeListener sportClickListener = new SocialCenterAdapter.PageChangeListener() {

        @Override
        public void onPageChanged(final int pos) {
            // Positions outside the current sports list are ignored. Only the types "super" and
            // "blog", compared case-insensitively, open a page, and each passes the event id under
            // a different bundle key.
            if (pos >= 0 && pos < sports.size()) {
                SportsEvent ev = sports.get(pos);
                LogUtil.debug(TAG, "clicked sports id: %d, type=%s", Integer.valueOf(ev.id), ev.type);

                if (ev.type.equalsIgnoreCase("super")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(PathConstants.idKey, ev.id);
                    startPage(SportDetailsActivity.class, bundle);
                }
                else if (ev.type.equalsIgnoreCase("blog")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", ev.id);
                    startPage(BlogDetailsActivity.class, bundle);
                }
            }
        }
    };

    /**
     * Non-null only while the location warning is showing. Both dialog buttons dismiss it and
     * reset it to null, so a later tap can show it again.
     */
    private AlertDialog dialog = null;

    /**
     * Sends a profile update whose privacy map sets prloc to 1. dataCallback answers the
     * user/profile/edit reply by reloading the profile.
     */
    private void postPrivacySetting() {
        showLoading();

        if (networkService != null) {
            Map<String, Object> privacy = new HashMap<String, Object>();
            privacy.put("prloc", 1);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("privacy", privacy);

            networkRequester.updateUserProfile(map, dataCallback);
        }
    }

    /**
     * Closes the warning and then asks the server to turn location sharing on.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView)
        {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            postPrivacySetting();
        }
    };

    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView)
        {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    /**
     * Pull-to-refresh only re-requests the top sports, because pull-to-load is turned off in
     * onCreate.
     */
    @Override
    protected void onRefresh() {
        requestTopSports();
    }

    @Override
    protected void onNetworkReady() {
        LogUtil.debug(TAG, "onNetworkServiceConnected entered");

        refreshNavRightAvatar();

        if (adapter == null) {
            updateListView();
        }

        // The top sports are fetched when nothing was restored from the cache, and always when the
        // global flag is enabled. Otherwise the cached list loaded in onCreate is shown as it is.
        if (sportImages == null || sportImages.size() <= 0 || ClingCommonUtil.isGlobalFlagEnabled()) {
            requestTopSports();
        }
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.cling_social_center_navigation_bar_view);
        navigationBar.setNavBgAlpha(0f);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_center);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView)findViewById(R.id.cling_social_center_refresh_view);
    }

    @Override
    protected void onNavRightClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("userid", AppState.getInstance().getCurrentUserId());
        startPage(UserHomepageNewV2Activity.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        // Any RuntimeException during setup is printed and swallowed, leaving the screen partly
        // built rather than ending the activity.
        try {
            navigationBar.setNavTitle(R.string.TEXT_SOCIAL_DISCOVERY_TITLE);

            navigationBar.setNavRightImageScaleType(ImageView.ScaleType.CENTER);
            navigationBar.setNavRightImageMargin(dpToPx(10));
            navigationBar.setNavBgAlpha(0f);
            navigationBar.setNavRightImageVisible(true);
            navigationBar.updateNavRightImageLayout();

            styleNavRightImage();

            refreshListView.setPullLoadEnable(false);
            refreshListView.setLastUpdateTag(TAG);
            refreshListView.setOnItemClickListener(itemClickListener);

            // Both lists must exist before loadCachedContent and buildSocialItems run, since those
            // methods fill them.
            socialItems = new ArrayList<>();
            sportImages = new ArrayList<>();

            if (ImageCacheManager.getInstance().placeholderBitmap != null) {
                TopCenterImageView iv = (TopCenterImageView)findViewById(R.id.Imgv_social_center_BgBlur);
                iv.setImageBitmap(ImageCacheManager.getInstance().placeholderBitmap);
            }

            loadCachedContent();

            buildSocialItems();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The pager's auto-scroll is stopped before the base teardown so it does not keep running
        // after the screen is gone.
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
        super.onDestroy();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that starts inside the list header, found by its tag string, returns false and
        // skips the base class's fling handling, so swiping the pager stays with the pager.
        View v = refreshListView.findViewWithTag("com.tortavia.cling.baseadapter.ClingSocialCenterAdapter.KEY_STRING_SOCIAL_CENTER_HEADER");
        if (isPointInView((int) e1.getX(), (int) e1.getY(), v)) {
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onResume() {
        // Recent avatars are re-read from settings and the list is rebuilt each time the screen
        // comes back to the front.
        refreshNavRightAvatar();
        refreshItemImages();
        updateListView();

        super.onResume();
    }

    private void requestTopSports() {
        if (networkService != null) {
            networkRequester.getActSuperSportsByType("top", 3, dataCallback);
        }
    }

    /**
     * This key is shared with saveCachedContent, which stores the whole sports reply, so
     * parseSports reads the same "data" list from the cache and from the network.
     */
    private void loadCachedContent() {
        Map<String, Object> content = ClingSharedPreferenceUtil.getInstance().loadUserContent(
                "social_center_content");
        parseSports(content);
    }

    private void saveCachedContent(Map<String, Object> data) {
        if (data != null) {
            ClingSharedPreferenceUtil.getInstance().saveUserContent(
                    "social_center_content",
                    data);
        }
    }

    /**
     * Turns a list position into an index in socialItems by subtracting two, for example position
     * 5 gives 3, the fourth entry. Every position below 2 gives 0.
     */
    private int toSectionIndex(int listviewPos) {
        if (listviewPos >= 2) {
            return listviewPos - 2;
        }
        return 0;
    }

    /**
     * A null map or a missing "data" entry leaves both lists untouched. A cast or parse error is
     * printed; because both lists are cleared before the loop, the events parsed before the error
     * are kept.
     */
    private void parseSports(Map<String, Object> map) {
        if (map != null) {
            try {
                ArrayList<Map<String, Object>> array = (ArrayList<Map<String, Object>>)map.get("data");
                if (array != null) {
                    sportImages.clear();

                    if (sports == null) {
                        sports = new ArrayList<SportsEvent>();
                    }

                    sports.clear();
                    for (Map<String, Object> value : array) {
                        SportsEvent ev = new SportsEvent(value);
                        sports.add(ev);
                        sportImages.add(ev.image);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleSuperResponse(final Map<String, Object> data) {

        // Parsing, the adapter update and caching run together on the UI thread because they
        // change the data the adapter displays.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parseSports(data);
                updateListView();
                // The reply is cached only after it has been parsed, so the next start can show
                // these events before any request is made.
                saveCachedContent(data);
            }
        });

    }

    private void reloadHomeData() {
        if (networkService != null) {
            networkRequester.getUserProfile(dataCallback);
        }
    }

    private void refreshNavRightAvatar() {
        // The header avatar needs both the network service and a cached profile. Its download
        // completes in dataCallback.onFileDownloadResponse, which restyles the image.
        if (networkService != null) {
            UserProfile2 uf = AppState.getInstance().getCachedUserInfo();
            if (uf != null) {
                loadRecyclingImage((RecyclingImageView) navigationBar.getNavRightImageView(), uf.avatar, dataCallback, false, true, 0);
            }
        }
    }

    private void styleNavRightImage() {
        navigationBar.getNavRightImageView().setBackground(getResources().getDrawable(R.drawable.round_image_transparentbg));
        navigationBar.setNavRightImageScaleType(ImageView.ScaleType.FIT_XY);
        navigationBar.setNavRightImageSize(ClingCommonUtil.dpToPx(30f), ClingCommonUtil.dpToPx(30f));
    }

    private void updateListView() {
        // Without an image loader the list is not built. onNetworkReady calls this again while no
        // adapter exists yet.
        if (imageLoader == null) {
            return;
        }

        // The image list is nested twice under the "sportimgs" key, which is the section shape
        // handed to SocialCenterAdapter.
        Map<String, Object> sportsImgContent = new HashMap<String, Object>();
        sportsImgContent.put("sportimgs", sportImages);

        Map<String, Object> sportsImgSection = new HashMap<String, Object>();
        sportsImgSection.put("sportimgs", sportsImgContent);

        Map<String, Object> socialItemsSection = new HashMap<String, Object>();
        refreshItemImages();
        socialItemsSection.put("socialitems", socialItems);

        if (sections == null) {
            sections = new ArrayList<Map<String, Object>>();
        }

        sections.clear();
        sections.add(sportsImgSection);
        sections.add(socialItemsSection);

        // The adapter is created once and wired to the pager listener. Later calls pass the
        // rebuilt sections through updateItems instead of replacing the adapter.
        if (adapter == null) {
            adapter = new SocialCenterAdapter(this, sections, -1, null, null);
            adapter.attachActivity(this, networkService);
            adapter.setOnPageChangeListener(sportClickListener);

            refreshListView.setAdapter(adapter);
        }
        else {
            adapter.updateItems(sections);
        }
    }

    private void refreshItemImages() {
        // buildSocialItems always adds its four fixed entries before calling this, so indices 0 to
        // 3 exist. Each entry gets the recent avatars stored under the tag of the page it opens.
        if (socialItems != null && socialItems.size() > 0) {
            socialItems.get(toSectionIndex(2)).tagSet = settings.getRecentAvatars(HealthClubBriefActivity.TAG);
            socialItems.get(toSectionIndex(3)).tagSet = settings.getRecentAvatars(CommunityNewActivity.TAG);
            socialItems.get(toSectionIndex(5)).tagSet = settings.getRecentAvatars(NewPlusYouActivity.TAG);
            socialItems.get(toSectionIndex(4)).tagSet = settings.getRecentAvatars(CheckDetailActivity.TAG);
        }
    }

    /**
     * Order matters: entries 0 to 3 must line up with list positions 2 to 5 in the item click
     * switch and in refreshItemImages.
     */
    private void buildSocialItems() {
        UserTags item = new UserTags();
        item.flags = R.drawable.social_healthclub_icon_3x;
        item.label = getString(R.string.TEXT_SOCIAL_HEALTHCLUB_TITLE);
        item.description = getString(R.string.TEXT_SOCIAL_HEALTHCLUB_TITLE_COMMENT);
        socialItems.add(item);

        item = new UserTags();
        item.flags = R.drawable.social_community_3x;
        item.label = getString(R.string.TEXT_SOCIAL_WORLD_COMMUNITY_TITLE);
        item.description = getString(R.string.TEXT_SOCIAL_WORLD_COMMUNITY_TITLE_COMMENT);
        socialItems.add(item);

        item = new UserTags();
        item.flags = R.drawable.socialpunch_3x;
        item.label = getString(R.string.TEXT_SOCIAL_CHECK_TITLE);
        item.description = getString(R.string.TEXT_SOCIAL_CHECK_TITLE_COMMENT);
        socialItems.add(item);

        item = new UserTags();
        item.flags = R.drawable.social_plus_3x;
        item.label = getString(R.string.TEXT_SOCIAL_PLUSYOU_TEXT1_TITLE);
        item.description = getString(R.string.TEXT_SOCIAL_PLUSYOU_TITLE_COMMENT);
        socialItems.add(item);

        // the store entry is only offered where the store is enabled
        if (ClingCommonUtil.isPackageMain() && !GeoUtil.isStoreDisabled()) {
            item = new UserTags();
            item.flags = R.drawable.cling_store_3x;
            item.label = getString(R.string.TEXT_SOCIAL_SHOP_TITLE);
            item.description = getString(R.string.TEXT_SOCIAL_SHOP_TITLE_COMMENT);
            socialItems.add(item);
        }

        refreshItemImages();
    }

}
