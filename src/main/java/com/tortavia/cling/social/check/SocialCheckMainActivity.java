/*
 * Shows the user's check missions as a paged, pull-to-refresh list under an auto-scrolling image
 * slider, filling both from cached maps first and then from the server. onCreate parses the cached
 * maps into missionList and sliderItems and displays them. onResume and onRefresh reset pageIndex
 * to 1 and request the list, while onLoadMore advances the page until missionList reaches
 * totalCount. All server replies arrive in networkCallback, which routes them by URL prefix: list
 * replies are parsed and then shown on the UI thread, a "first" reply updates the user's
 * checkMission count and reloads the list, and slider replies rebuild the pager and restart its
 * timer. Tapping a list row or a slider page opens CheckDetailActivity with the mission id, title
 * and image.
 */
package com.tortavia.cling.social.check;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.PageLoopAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Mission;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

/**
 * Class SocialCheckMainActivity represents the instance of social check main Activity
 */
public class SocialCheckMainActivity extends ClingFinalBaseActivity {
    /**
     * The static constant string represents debug log tag
     */
    private static final String TAG = "SocialCheckMainActivity";

    // Container to buffer data from server
    private ArrayList<Mission> missionList = new ArrayList<>();
    /**
     * Rebuilt by parseSliderData and index-aligned with sliderViews, which startSlider builds one
     * per item; onPageClick relies on that alignment to map a page back to its item.
     */
    private ArrayList<CheckSliderItem> sliderItems = new ArrayList<>();

    // Data for the check mission list adapter
    private List<Map<String, ?>> checkItems = new ArrayList<Map<String, ?>>();
    /**
     * Passed to SimpleAdapter together with itemViewIds, pairing key i with view id i; the
     * overridden getView reads these same keys by name to bind each row.
     */
    private String[] itemKeys = new String[]{
            // keys of check items
            "strItemAvatar", "nItemOfficialToken", "strItemName", "nItemMemberCount", "nItemTodayDoneToken",
    };
    /**
     * Must stay in the same order as itemKeys, and matches the ids that CheckItemHolder looks up.
     */
    private int[] itemViewIds = new int[]{
            // Wrap all views inside list view item
            R.id.Imgv_Social_Check_ItemAvatar, R.id.Imgv_Social_Check_ItemOfficialIcon, R.id.Txtv_Social_Check_ItemName,
            R.id.Txtv_Social_Check_ItemMemberCount, R.id.Txtv_Social_Check_ItemTodayDoneToken
    };
    // Container includes view object for Slider view pager
    private List<View> sliderViews = new ArrayList<View>();

    // Adapter to handle list view for Check mission list
    private CheckListAdapter listAdapter = null;
    // Adapter to handle view pager for Slider view
    private PageLoopAdapter sliderAdapter = null;
    // Indicates is fist time of load slider view
    private boolean firstSliderLoad = true;

    // Container layout to wrap 'No check mission' view and check mission list
    private RelativeLayout noCheckLayout = null;
    /**
     * Made visible, with noCheckLayout hidden, by showCheckList once at least one check item
     * exists.
     */
    private RelativeLayout checkContainer = null;
    // Button to Add mission to check
    private TextView addCheckButton = null;
    // Pager view to wrap all slider views
    private ClingViewPager checkPager = null;

    /*
     * The variable to mark check mission current page
     */
    private int pageIndex = 1;
    // The variable to mark total amount of check mission
    private int totalCount = 0;
    // The variable to mark max items in single page
    private int pageSize = 50;

    // The timer task to handle update slider show timer
    private TimerTask sliderTask = null;
    // Timer to handle slider show
    private Timer sliderTimer = null;

    // Thread lock
    private String lockName = TAG + "_lock";

    /**
     * Method to handle click event for Pages in Slider View
     *
     * @param pos The position of item inside slider views
     */
    private PageLoopAdapter.PageClickListener pageChangeListener = new PageLoopAdapter.PageClickListener() {
        // The pos argument is not used; the tapped page is recomputed from the pager's current
        // item modulo the view count, because the slider timer keeps advancing the current item
        // past the number of views. Example: with 3 slider views and current item 7, 7 % 3 = 1
        // selects sliderItems[1].
        @Override
        public void onPageClick(final int pos) {
            // Checking the size first keeps the modulo below from dividing by zero when there are
            // no slider pages.
            if (checkPager != null && sliderViews.size() > 0) {
                final int nAbsoluteIndex = checkPager.getCurrentItem() % sliderViews.size();
                int nMissionId = sliderItems.get(nAbsoluteIndex).missionId;
                String nUrl = sliderItems.get(nAbsoluteIndex).url;
                String strTitle = sliderItems.get(nAbsoluteIndex).title;

                // Save Bundle data for 'CheckDetail' Activity, and lauch it
                Bundle bundle = new Bundle();
                bundle.putInt(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_ID, nMissionId);
                bundle.putString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME, strTitle);
                // The avatar entry is added only when the slider item has a URL; the id and title
                // are always put.
                if (nUrl != null) {
                    bundle.putString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR, nUrl);
                }

                startPage(CheckDetailActivity.class, bundle);
            }
        }
    };

    /**
     * Stays false until the first onResume has issued a list request; after that, onResume may
     * skip reloading.
     */
    private boolean hasResumed = false;

    /**
     * Define Network callback listener
     */
    private ResponseListener networkCallback = new ResponseListener() {
        // Downloaded files reported to this callback are handed to loadImage together with the
        // request URL.
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object rsp) {
            loadImage(request.url, rsp);
        }

        @Override
        public void onResponse(UploadRequest request, String rawContent) {

        }

        // Every parsed reply first ends the list's refresh and load-more states, then branches on
        // the request URL prefix; all branches return false.
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> data) {

            stopRefreshing();
            stopLoadMore();
            stopListRefresh();

            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/my")) {

                LogUtil.debug(TAG, "check/mission/my map is " + data.toString());
                // Save data to local while it is 1st page
                if (pageIndex <= 1) {
                    // Only the first page is cached, under TAG plus the user id, so that
                    // loadLocalContent can show it in onCreate before the network answers; later
                    // pages only append in memory.
                    LogUtil.debug(TAG, "mnPageIndex <= 1 is in");
                    // Completing load-more and re-enabling pull-load here undoes the disable that
                    // onLoadMore applies once every mission has been loaded.
                    refreshListView.completeLoadMore();
                    int nUserId = AppState.getInstance().getUserId();

                    saveCache(TAG + nUserId, data);

                    // Enable pull load items as much as possible
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.setPullLoadEnable(true);
                        }
                    });
                }

                // parseCheckList clears missionList on page 1 and appends otherwise. Example: with
                // totalcount 120 and pageSize 50, page 1 gives 50 missions, then load-more pages 2
                // and 3 add 50 and 20.
                parseCheckList(data);

                // showCheckList changes views and the adapter, so it is posted to the UI thread;
                // it rebuilds checkItems from the whole accumulated missionList.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCheckList(missionList);
                    }
                });
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/first")) {

                LogUtil.debug(TAG, "check/mission/first map is " + data.toString());
                if (data != null) {
                    LogUtil.debug(TAG, "map is " + data.toString());

                    // The payload sits under "data"; if that entry is missing, no state changes
                    // and no reload is issued.
                    Map<String, Object> resp = (Map<String, Object>) data.get("data");

                    if (resp != null) {
                        // The returned check_mission value overwrites the user's stored count;
                        // onNetworkReady shows the guidance dialog only while that count is 0.
                        int nNewCheckToken = ClingCommonUtil.getInt(resp, "check_mission");
                        AppState.getInstance().getUserInfo().checkMission = nNewCheckToken;

                        // Load check mission again
                        pageIndex = 1;

                        LogUtil.debug(TAG, "Lauch net 02");

                        // pageIndex was reset just above, so this reply replaces the list instead
                        // of appending to it.
                        requestCheckList();

                        // Refreshes the stored user profile with no listener attached.
                        if (networkRequester != null)
                            networkRequester.getUserProfile(null);
                    }
                }

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/slider")) {
                LogUtil.debug(TAG, "check/mission/slider map is " + data.toString());

                // Only the first slider reply of this activity instance is cached, under the same
                // key that loadLocalSlider reads in onCreate.
                if (firstSliderLoad) {
                    saveCache(TAG + "SocialCheckMainSlider", data);
                    firstSliderLoad = false;
                }
                // Replaces sliderItems, after which startSlider rebuilds the pages and restarts
                // the timer on the UI thread.
                parseSliderData(data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startSlider();
                    }
                });
            }

            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse hr) {

            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object rsp) {
            // A failed request only shows an error toast built from the returned object.
            showErrorToast(rsp);

        }

    };

    /**
     * Define Click Listener to handle click event for 'Add Mission'
     */
    private View.OnClickListener addCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is set only on addCheckButton; the equality check keeps it from acting
            // for any other view.
            if (view.equals(addCheckButton)) {
                startPage(AddCheckActivity.class);
            }
        }
    };

    /**
     * Defines Slider view item for check mission
     */
    private class CheckSliderItem {

        /**
         * Sent to CheckDetailActivity as the check id when this page is tapped.
         */
        public int missionId;
        /**
         * Image loaded into the slider page, and passed on as the detail avatar when it is not
         * null.
         */
        public String url;
        public String title;

        /**
         * Instantiates a new check slider item from from map.
         *
         * @param data Data represents check mission reference includes
         */
        public CheckSliderItem(Map<String, Object> data) {

            // All fields are set by loadFromMap from the server keys "missionid", "url" and
            // "title".
            loadFromMap(data);
        }

        /**
         * Load Check mission reference from map to create slider item object
         *
         * @param data Map includes check mission data from server
         */
        public void loadFromMap(Map<String, Object> data) {

            this.missionId = ClingCommonUtil.getInt(data, "missionid");
            this.url = ClingCommonUtil.getString(data, "url");
            this.title = ClingCommonUtil.getString(data, "title");
        }
    }

    /**
     * Defines Check mission client adapter, derives from simple adapter
     */
    private class CheckListAdapter extends SimpleAdapter {

        /**
         * Hold context to get resources
         */
        private Context context;

        /**
         * Instantiates a new check list adapter.
         *
         * @param context  the context
         * @param data     the data
         * @param resource the resource
         * @param from     the from
         * @param to       the to
         */
        public CheckListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            // SimpleAdapter keeps the list it is given, which is the checkItems field itself, so
            // refilling that list in place and calling notifyDataSetChanged updates the rows.
            super(context, data, resource, from, to);
            this.context = context;
        }

        /**
         * Replaces SimpleAdapter's own binding. A row and its holder are inflated only when no
         * view is recycled; the row map for the position is then read key by key.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_social_check_item, null);

                // The holder caches the view lookups once, and recycled rows reuse it through the
                // view tag.
                CheckItemHolder holder = new CheckItemHolder(convertView);
                convertView.setTag(holder);
            }

            Object item = this.getItem(position);
            // Rows whose map is null are returned without being rebound.
            if (convertView != null && item != null) {
                @SuppressWarnings("rawtypes")
                Map data = (Map) item;

                // Set avatar for check item
                String strItemAvatarUrl = ClingCommonUtil.getString(data, "strItemAvatar");
                CheckItemHolder holder = (CheckItemHolder) convertView.getTag();
                // Starts loading the avatar URL into the row's image view, with networkCallback
                // receiving the download.
                loadRecyclingImage(holder.avatarView, strItemAvatarUrl, networkCallback, true, false);

                // Set display of official logo
                int nItemOfficialToken = ClingCommonUtil.getInt(data, "nItemOfficialToken");
                // The official badge shows for any positive value; for example, 1 makes it visible
                // and 0 hides it.
                holder.officialIcon.setVisibility(nItemOfficialToken > 0 ? View.VISIBLE : View.GONE);

                // Set text for check name
                String strCheckName = ClingCommonUtil.getString(data, "strItemName");
                holder.nameView.setText(strCheckName);

                // Set text for member count
                int nMemberCount = ClingCommonUtil.getInt(data, "nItemMemberCount");
                holder.memberCountView.setText(String.valueOf(nMemberCount));

                // Show today's done mark
                int nTodayToken = ClingCommonUtil.getInt(data, "nItemTodayDoneToken");
                // The done mark is driven by the mission's isChecked value, which fillCheckData
                // stores under this key.
                holder.todayDoneView.setVisibility(nTodayToken > 0 ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

        /**
         * Wrap views from adapter
         */
        private class CheckItemHolder {
            /**
             * Each view is looked up once in the constructor, using the same ids that itemViewIds
             * lists.
             */
            RecyclingImageView avatarView;
            ImageView officialIcon;
            TextView nameView;
            TextView memberCountView;
            TextView todayDoneView;

            public CheckItemHolder(View view) {
                avatarView = (RecyclingImageView) view.findViewById(R.id.Imgv_Social_Check_ItemAvatar);
                officialIcon = (ImageView) view.findViewById(R.id.Imgv_Social_Check_ItemOfficialIcon);
                nameView = (TextView) view.findViewById(R.id.Txtv_Social_Check_ItemName);
                memberCountView = (TextView) view.findViewById(R.id.Txtv_Social_Check_ItemMemberCount);
                todayDoneView = (TextView) view.findViewById(R.id.Txtv_Social_Check_ItemTodayDoneToken);
            }

        }
    }

    /**
     * Show check mission list view
     *
     * @param acheckList Array includes Mission objects
     */
    private void showCheckList(ArrayList<Mission> acheckList) {

        // Set data to Adapter
        fillCheckData(acheckList);

        // fillCheckData has just rebuilt checkItems from the mission list passed in.
        LogUtil.debug(TAG, "marrMapCheckList size is " + checkItems.size());

        // With no items, the visibility of both containers and the adapter are left untouched.
        if (checkItems != null && checkItems.size() > 0) {
            // Update List view display
            checkContainer.setVisibility(View.VISIBLE);
            noCheckLayout.setVisibility(View.GONE);

            // The adapter is created on the first non-empty list and bound to refreshListView;
            // after that, the shared checkItems list only needs a change notification.
            if (listAdapter == null) {
                listAdapter = new CheckListAdapter(
                        this,
                        checkItems,
                        R.layout.view_social_check_item,
                        itemKeys,
                        itemViewIds);

                refreshListView.setAdapter(listAdapter);

            } else
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fill data to Adapter from Array object include check mission
     *
     * @param arrCheckList Array includes Mission objects
     */
    private void fillCheckData(ArrayList<Mission> arrCheckList) {
        int nSize = 0;

        // checkItems is cleared before the lock is taken, so a null or empty mission list leaves
        // it empty.
        checkItems.clear();

        // Holds the same monitor as parseCheckList, so copying missionList does not interleave
        // with a parse that is rebuilding it.
        synchronized (lockName) {
        if (arrCheckList != null && (nSize = arrCheckList.size()) > 0) {
            for (int i = 0; i < nSize; i++) {
                // One map is built per mission, using the keys that getView reads, plus
                // nItemCheckId carrying the mission id.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("strItemAvatar", arrCheckList.get(i).cover);
                data.put("nItemOfficialToken", arrCheckList.get(i).official);
                data.put("strItemName", arrCheckList.get(i).title);
                data.put("nItemMemberCount", arrCheckList.get(i).joinCount);
                data.put("nItemTodayDoneToken", arrCheckList.get(i).isChecked);

                data.put("nItemCheckId", arrCheckList.get(i).missionId);

                checkItems.add(data);
            }
        }
        }
    }

    /**
     * Parse data from local/network callback
     *
     * @param data The data object which represent data from server
     */
    private void parseCheckList(Map<String, Object> data) {
        // Try parse everything needed
        // -----------------------------------------------------------------
        if (data != null) {
            // Synchronizes with fillCheckData on the lockName string, so a parse and a copy of
            // missionList do not overlap.
            synchronized (lockName) {
                LogUtil.debug(TAG, "map is " + data.toString());

                Map<String, Object> resp = (Map<String, Object>) data.get("data");

                if (resp != null) {
                    // Page 1 or below replaces the list; any later page appends to what earlier
                    // pages loaded.
                    if (pageIndex <= 1 && missionList != null)
                        missionList.clear();

                    // totalcount is the server's overall mission count, which onLoadMore compares
                    // with missionList.size().
                    totalCount = ClingCommonUtil.getInt(resp, "totalcount");

                    // Each map in the "missions" array becomes one Mission; a missing array still
                    // leaves page 1 cleared.
                    ArrayList<Map<String, Object>> rets = (ArrayList<Map<String, Object>>) resp.get("missions");
                    if (rets != null) {
                        Iterator<Map<String, Object>> iterator = rets.iterator();

                        while (iterator.hasNext()) {
                            Mission tmpMission = new Mission(iterator.next());

                            if (missionList == null)
                                missionList = new ArrayList<Mission>();
                            missionList.add(tmpMission);
                        }
                    }
                }

                // Wakes any thread waiting on the lockName monitor once the parse is finished.
                lockName.notifyAll();
            }
        }
    }

    /**
     * Parse slider data from local/network callback
     *
     * @param data The data object which represent data from server
     */
    private void parseSliderData(Map<String, Object> data) {

        if (data != null) {
            LogUtil.debug(TAG, "map is " + data.toString());

            // The slider payload also sits under "data"; a reply without it leaves sliderItems as
            // it was.
            Map<String, Object> resp = (Map<String, Object>) data.get("data");

            if (resp != null) {
                // A reply carrying a data map replaces the previous slider items rather than
                // appending to them.
                if (missionList != null)
                    sliderItems.clear();

                ArrayList<Map<String, Object>> rets = (ArrayList<Map<String, Object>>) resp.get("slider");
                if (rets != null) {
                    Iterator<Map<String, Object>> iterator = rets.iterator();

                    while (iterator.hasNext()) {
                        // Each entry in the "slider" array becomes one CheckSliderItem, in server
                        // order.
                        CheckSliderItem tmpMission = new CheckSliderItem(iterator.next());

                        if (sliderItems == null)
                            sliderItems = new ArrayList<CheckSliderItem>();
                        sliderItems.add(tmpMission);
                    }
                }
            }
        }

    }

    /**
     * Load next page of check mission from server
     */
    private void loadNextPage() {
        // Page 1 or below moves to 2, and any later page increments; for example, 2 becomes 3.
        pageIndex = pageIndex <= 1 ? 2 : pageIndex + 1;

        LogUtil.debug(TAG, "Lauch net 04");

        requestCheckList();
    }

    @Override
    protected void onLoadMore(boolean bManual) {
        LogUtil.debug(TAG, "onLoadMoreItems is in");
        LogUtil.debug(TAG, "marrCheckList.size() is %d, mnTotalCheckCount is %d", missionList.size(), totalCount);

        // Example: 100 loaded of 120 requests the next page, while 120 of 120 stops loading and
        // disables pull-load until a first-page reply re-enables it.
        if (missionList.size() < totalCount)
            loadNextPage();
        else {
            stopLoadMore();
            refreshListView.setPullLoadEnable(false);
        }
    }

    @Override
    protected void onListItemClick(int nPos) {
        // nPos is treated as 1-based: position 1 maps to missionList[0], and 0 or anything past
        // the list size does nothing, as does a click made before the adapter exists.
        if (listAdapter == null || nPos <= 0 || nPos > missionList.size()) {

        } else {
            Mission tmpMission = missionList.get(nPos - 1);

            // Start Check detail activity
            if (tmpMission != null) {

                Bundle bundle = new Bundle();
                // An isChecked of 0 opens the detail in its not-checked view; any other value
                // opens it in the checked view.
                bundle.putInt(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_VIEW_TYPE,
                        (tmpMission.isChecked == 0 ? CheckDetailActivity.CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_CHECKED
                                : CheckDetailActivity.CHECK_DETAIL_VIEW_TYPE_INDEX_CHECKED));
                bundle.putInt(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_ID, tmpMission.missionId);
                bundle.putString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME, tmpMission.title);
                // The avatar is optional; the id and title are always passed.
                if (tmpMission.cover != null) {
                    bundle.putString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR, tmpMission.cover);
                }
                startPage(CheckDetailActivity.class, bundle);
            }
        }
    }

    @Override
    protected void onNetworkReady() {

        LogUtil.debug(TAG, "onNetworkServiceConnected is in");

        // A user whose stored checkMission is 0 sees a guidance dialog before using check
        // missions.
        if (networkService != null
                && AppState.getInstance().getUserInfo().checkMission == 0) {
            // If this is the first time join 'Check',
            // show up guidance to hint how to use it
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.popwindow_social_checkmain, null);

            final AlertDialog dialog = builder.create();
            dialog.setView(root, 0, 0, 0, 0);
            // The dialog cannot be cancelled, so only its button closes it and triggers
            // removeNetworkCallback.
            dialog.setCancelable(false);
            dialog.show();

            ((TextView) root.findViewById(R.id.Txtv_Social_CheckMain_PopButton)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // removeNetworkCallback sends confirmFirstMission, whose "check/mission/first"
                    // reply updates checkMission and reloads the list.
                    removeNetworkCallback();
                }
            });
        }

        // Runs whether or not the dialog was shown; detachNetworkCallback requests the slider
        // list, whose reply goes to the slider branch of networkCallback.
        detachNetworkCallback();
    }

    @Override
    protected void onRefresh() {

        // With no network service, the pull-to-refresh issues no request.
        if (networkService != null) {
            // Request the first page immediately
            pageIndex = 1;

            LogUtil.debug(TAG, "Lauch net 03");

            // Starting again from page 1 makes parseCheckList clear missionList before it adds the
            // reply.
            requestCheckList();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_checkmain);
    }

    @Override
    protected void initNavigationBar() {

        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Social_CheckMain_Navigation);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView) findViewById(R.id.Lstv_Social_CheckMain_CheckList);
    }

    @Override
    protected void onNavRightClick() {

        startPage(CreateCheckActivity.class);
    }

    /**
     * The navigationBar and refreshListView fields used below are assigned in initNavigationBar
     * and initListView, so those must have run by the time super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);

        // Fill the data to navigation bar
        navigationBar.setNavTitle(R.string.Text_Social_CheckMain_NavTitle);
        navigationBar.setNavRightTextColor(Color.WHITE);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightTextEnable(true);
        navigationBar.setNavRightText(R.string.Text_Social_CheckMain_NavRight);

        noCheckLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_CheckMain_NoCheck);

        checkContainer = (RelativeLayout) findViewById(R.id.Rlay_Social_CheckMain_CheckContainer);

        addCheckButton = (TextView) findViewById(R.id.Txtv_Social_CheckMain_AddCheckMission);
        addCheckButton.setOnClickListener(addCheckClickListener);

        checkPager = (ClingViewPager) findViewById(R.id.Vpage_Social_CheckMain_CheckPager);

        // Passes TAG to the list view as its last-update tag.
        refreshListView.setLastUpdateTag(TAG);

        // Load data from local
        loadLocalContent();

        /**
         * Load Local Slider data
         */
        loadLocalSlider();

        // Displays whatever the cached list and slider maps produced before any network reply;
        // with no cache, both stay empty.
        showCheckList(missionList);

        // Display slider
        startSlider();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves fling gestures unconsumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume is in");

        // The first resume always reloads. Afterwards, the reload is skipped only when more rows
        // are shown than totalCount and the global flag is off; for example, 0 rows with
        // totalCount 0 gives 0 > 0, which is false, so it reloads.
        if (hasResumed && checkItems != null && checkItems.size() > totalCount && !ClingCommonUtil.isGlobalFlagEnabled())
            return;

        LogUtil.debug(TAG, "Lauch net 01");

        // Resetting to page 1 makes the reply replace the list and refresh the per-user cache.
        pageIndex = 1;

        requestCheckList();

        hasResumed = true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its background thread from posting page changes after the
        // activity is destroyed.
        if (sliderTimer != null) {
            sliderTimer.cancel();
            sliderTimer = null;
        }
        super.onDestroy();
    }

    // Load data from local storage
    // ----------------------------------------------------------------------
    private void loadLocalContent() {
        LogUtil.debug(TAG, "loadLocalContent is in");
        // The cache key is TAG plus the user id, for example "SocialCheckMainActivity42" for user
        // 42, matching the key saveCache uses for first-page replies.
        Map<String, Object> mapLocalData = loadCache(TAG + AppState.getInstance().getUserId());
        if (mapLocalData != null)
            parseCheckList(mapLocalData);
    }

    /**
     * Load slider data from local storage
     */
    private void loadLocalSlider() {
        LogUtil.debug(TAG, "loadLocalSliderContent is in");
        // Slider data uses a single cache key that does not depend on the user.
        Map<String, Object> mapLocalData = loadCache(TAG + "SocialCheckMainSlider");
        if (mapLocalData != null)
            parseSliderData(mapLocalData);
    }

    /**
     * Initiate and start slider view
     */
    private void startSlider() {
        // sliderViews is the same list object handed to the adapter when it is first created, so
        // later calls refill it in place and then notify the adapter.
        sliderViews.clear();

        if (sliderItems != null && sliderItems.size() > 0) {
            for (CheckSliderItem item : sliderItems) {
                // One center-cropped image view is created per slider item, in the same order as
                // sliderItems, so onPageClick's index lookup stays valid.
                RecyclingImageView sliderView = new RecyclingImageView(this);

                sliderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                sliderViews.add(sliderView);

                loadRecyclingImage(sliderView, item.url, networkCallback, false, false);
            }

            if (sliderAdapter == null) {
                LogUtil.debug(TAG, "mSliderAdapter==null is in");
                LogUtil.debug(TAG, "marrlistView.size is " + sliderViews.size());
                sliderAdapter = new PageLoopAdapter(sliderViews);
                checkPager.setAdapter(sliderAdapter);
            } else
                sliderAdapter.notifyDataSetChanged();

            // The click listener is set again on every rebuild.
            sliderAdapter.setPageClickListener(pageChangeListener);

            // The previous task is cancelled before a new one is created, so a rebuild never
            // leaves two tasks advancing the pager.
            if (sliderTask != null) {
                LogUtil.debug(TAG, "mTimerTask!=null");
                sliderTask.cancel();
                sliderTask = null;
            }

            sliderTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread and advances only when the adapter has more than
                    // one page.
                    if (checkPager != null &&
                            checkPager.getAdapter() != null &&
                            checkPager.getAdapter().getCount() > 1) {
                        final int pos = checkPager.getCurrentItem();
                        // The page change is posted to the UI thread because views may only be
                        // changed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Moves one page forward with animation; onPageClick's modulo maps
                                // the growing position back to an item.
                                checkPager.setCurrentItem(pos + 1, true);
                            }
                        });
                    }
                }
            };

            // The old timer is cancelled and replaced, so only one timer drives the pager at a
            // time.
            if (sliderTimer != null) {
                sliderTimer.cancel();
                sliderTimer = null;
            }

            sliderTimer = new Timer();
            // The first advance comes after 5000 ms, then one every 3000 ms.
            sliderTimer.scheduleAtFixedRate(sliderTask, 5000, 3000);
        } else if (sliderAdapter != null) {
            // With no slider items, the adapter is still notified so it drops the pages cleared
            // above.
            sliderAdapter.notifyDataSetChanged();   // no page is left
        }
    }

    // *************************Network Part
    // Starts*********************************************************
    private void removeNetworkCallback() {
        // Sends confirmFirstMission with networkCallback as its listener.
        if (networkRequester != null)
            networkRequester.confirmFirstMission(networkCallback);
    }

    /**
     * Request Check list from server
     */
    private void requestCheckList() {
        // Requests page pageIndex, pageSize (50) missions at a time, for the current user; the
        // reply goes to the list branch of networkCallback.
        if (networkRequester != null) {
            int nUserid = AppState.getInstance().getUserId();

            LogUtil.debug(TAG, "nUserid is " + nUserid);

            networkRequester.getMyCheckList(nUserid, pageIndex, pageSize, networkCallback);
        }
    }

    private void detachNetworkCallback() {
        // Asks for the slider missions; the reply is routed by its "check/mission/slider" URL.
        if (networkRequester != null)
            networkRequester.getMySliderCheckList(networkCallback);
    }

    // ****************************Network End*****************************
}
