/*
 * Lists the daily health summaries of the user held in ImageCacheManager.currentItem, page by
 * page. onCreate reads the auto-post privacy flag and shows the cached first page; later pages
 * come from the server through requestCallback, which picks a branch by URL prefix. applyResponse
 * merges each reply into tipRecords, buildDisplayItems sorts those records and maps each to a row
 * keyed by itemKeys, and HealthInfoAdapter binds the rows to itemViewIds and restyles the value
 * texts. When auto post is on, sentinels of records dropped in a merge are sent for deletion, and
 * a successful delete reloads from page 1. pageIndex and loading are shared between the load-more
 * handler and the callbacks.
 */
package com.tortavia.cling.social.userhome;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.UserBriefStatsView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.ArticleFeed;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HealthInfo201605Activity extends ClingFinalBaseActivity {
    private final String TAG = HealthInfo201605Activity.class.getSimpleName();
    private final String dummyAutoPostKeys = "cling_dummy_auto_post_keys";

    /**
     * Set only in onCreate; while false, merges queue no ids and no delete request is sent.
     */
    private boolean autoPostEnabled = false;
    /**
     * One-based number of the next page to request. Page 1 clears tipRecords and is cached; the
     * success handler increments the number only after it has applied a page.
     */
    private int pageIndex = 1;
    private final int PAGE_SIZE = 50;
    private ArrayList<Map<String, Object>> displayItems = null;
    /**
     * Holds every record received across pages, in arrival order until buildDisplayItems sorts it
     * in place.
     */
    private ArrayList<DaySummary> tipRecords = null;

    /**
     * Sentinels of records dropped by mergeRecord that are waiting for deletion on the server; the
     * list is cleared when a delete request succeeds or fails.
     */
    private ArrayList<Integer> uselessContentIds = null;

    private HealthInfoAdapter adapter = null;
    /**
     * True while a statistics request is pending; onLoadMore does nothing while it is set, and the
     * statistics branch of either callback resets it.
     */
    private boolean loading = false;

    private String separator = ",";

    /**
     * SimpleAdapter binds itemKeys[i] to itemViewIds[i], so both arrays must keep the same order
     * and length; the last key is the title above the temperature or blood pressure value.
     */
    private String[] itemKeys = new String[] {"date", "sleepicon", "sleeptime", "stepicon", "stepvalue", "calicon", "calvalue",
                                          "hricon", "hrvalue", "tempicon", "tempvalue", "disticon", "distvalue", "temptitle"};
    private int[] itemViewIds = new int[] {R.id.HEALTH_INFO_ITEM_DATE,
        R.id.HEALTH_INFO_ITEM_ACTION_SLEEP_ICON, R.id.HEALTH_INFO_ITEM_ACTION_SLEEP_NUMBER,
        R.id.HEALTH_INFO_ITEM_ACTION_STEP_ICON, R.id.HEALTH_INFO_ITEM_ACTION_STEP_NUMBER,
        R.id.HEALTH_INFO_ITEM_ACTION_CALORIES_ICON, R.id.HEALTH_INFO_ITEM_ACTION_CALORIES_NUMBER,
        R.id.HEALTH_INFO_ITEM_ACTION_HR_ICON, R.id.HEALTH_INFO_ITEM_ACTION_HR_NUMBER,
        R.id.HEALTH_INFO_ITEM_ACTION_TEMP_ICON, R.id.HEALTH_INFO_ITEM_ACTION_TEMP_NUMBER,
        R.id.HEALTH_INFO_ITEM_ACTION_DISTANCE_ICON, R.id.HEALTH_INFO_ITEM_ACTION_DISTANCE_NUMBER,
        R.id.HEALTH_INFO_ITEM_ACTION_TEMP_TITLE};

    /**
     * Binds each row through SimpleAdapter first, then replaces the text of each value view with a
     * highlighted span built from that same text.
     */
    private class HealthInfoAdapter extends SimpleAdapter {

        public HealthInfoAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // value views sit at every second id, starting after the date and the first icon
            for (int idx = 2; idx < itemViewIds.length; idx += 2) {
                View v = view.findViewById(itemViewIds[idx]);
                if (v != null && v instanceof TextView) {
                    TextView textView = (TextView) v;
                    SpannableStringBuilder big = ClingCommonUtil.buildHighlightedText(textView.getText().toString(), 9, Color.WHITE);
                    textView.setText(big);
                }
            }
            return view;
        }
    }

    /**
     * Shared by statistics and delete requests; each callback tells them apart by matching the
     * request URL against the server base URL plus the endpoint path.
     */
    private ResponseListener requestCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest _request,
                                           Object _error) {
        }

        @Override
        public void onNetworkFailed(UploadRequest _request, Object _error) {
            // Error.
            dismissWaitingDialog();
            stopRefresh();
            stopLoadMore();

            // A failed statistics request clears loading so load-more can try again, and a failed
            // delete drops the queued ids.
            if (_request != null && _request.url != null) {
                if (_request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/statistic/list?access_token")) {
                    loading = false;
                }
                else if(_request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/content/delete?access_token")) {
                    if (uselessContentIds != null) {
                        uselessContentIds.clear();
                    }
                }
            }

            showNetworkError(_error);
        }

        @Override
        public boolean onResponse(UploadRequest _request, final HashMap<String, Object> response) {
            // ALL RIGHT.
            dismissWaitingDialog();
            stopRefresh();
            stopLoadMore();

            if (_request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/statistic/list?access_token")) {
                loading = false;
                refreshListView.updateRefreshTime();

                // Data back.
                if (response != null) {
                    LogUtil.info(TAG, "onResponse: " + response.toString());

                    // Only page 1 is cached, and it is stored as the raw response, before any
                    // merging.
                    if (pageIndex <= 1) {
                        // Cache the data.
                        cacheResponse(response);
                    }

                    // Applying, rebuilding and advancing the page run together on the UI thread
                    // because they change tipRecords and the adapter's data. applyResponse reads
                    // pageIndex before the increment to decide whether to clear the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyResponse(response);
                            LogUtil.info(TAG, "on network response: %d", tipRecords != null ? tipRecords.size() : 0);
                            rebuildList();
                            pageIndex++;
                        }
                    });
                }
            } else if(_request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/content/delete?") &&
                      _request.extra != null) {
                // The request's extra holds the list of ids sent for deletion; here it is only
                // counted for the debug toast.
                List<Integer> delContentIds = (List<Integer>) _request.extra;
                if (delContentIds != null) {
                    dbgToast("deleted " + delContentIds.size() + " tips.");
                }

                if (uselessContentIds != null) {
                    uselessContentIds.clear();
                }

                // Reloads from page 1 so the list is rebuilt from the server's data after the
                // delete.
                resetAndReload();
            }
            return true;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest _request, String response) {
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    private void showUserStats(UserProfile2 user) {
        if (user != null) {
            UserBriefStatsView view = (UserBriefStatsView) findViewById(R.id.SOCIAL_HEALTH_INFO_USER_STATS_VIEW);
            view.bindStats(user);
        }
    }

    /**
     * Looks for an existing record with the same beginTime and a different positive sentinel. The
     * one with the higher caloriesTotal is kept, and a tie keeps the existing one. A replacement
     * takes the old record's position. Returns true when the incoming record must not be appended.
     * The dropped sentinel is queued only when auto post is on and getCurrentUserId is positive and
     * equal to the current user id.
     */
    private boolean mergeRecord(DaySummary record) {
        boolean merged = false;
        int myUserId = AppState.getInstance().getCurrentUserId();

        UserProfile2 currentUser = ImageCacheManager.getInstance().currentItem;
        int currentUserId = -1;
        if (currentUser != null) {
            currentUserId = currentUser.userId;
        }

        if (record != null && tipRecords != null) {
            // The loop stops at the first match and breaks right after changing tipRecords, so
            // iteration never continues over the modified list.
            for (DaySummary item : tipRecords) {
                // Both sentinels must be positive and different, so a record never merges with
                // itself or with a record that has no positive sentinel.
                if (item.sentinel > 0 && record.sentinel > 0 && item.sentinel != record.sentinel &&
                    item.beginTime == record.beginTime) {
                    int removedId;
                    // Example: an existing record with sentinel 7 and 300 calories meets an
                    // incoming one with sentinel 9 and 450 at the same beginTime, so 9 takes 7's
                    // slot and 7 is queued; with the calories swapped, 9 is queued and not
                    // appended.
                    if (item.caloriesTotal < record.caloriesTotal) {
                        // replace old with new.
                        int idx = tipRecords.indexOf(item);
                        tipRecords.remove(item);
                        tipRecords.add(idx, record);
                        removedId = item.sentinel;
                    } else {
                        removedId = record.sentinel;
                    }

                    long beginTime = item.beginTime;

                    if (autoPostEnabled && myUserId > 0 && currentUserId == myUserId && removedId > 0) {
                        LogUtil.info(TAG, "auto post: got useless content id: " + removedId);
                        if (uselessContentIds == null) {
                            uselessContentIds = new ArrayList<Integer>();
                        }

                        uselessContentIds.add(removedId);
                    }
                    merged = true;
                    break;
                }
            }
        }

        return merged;
    }

    /**
     * The key is TAG plus the viewed user's id; loadCachedMap must build the same key to read the
     * page back.
     */
    private void cacheResponse(Map<String, Object> source) {
        UserProfile2 ref = ImageCacheManager.getInstance().currentItem;
        AppState.getInstance().getCachedUserInfo();

        saveCache(TAG + "_" + ref.userId, source);
    }

    /**
     * A null response, or a "data" entry that is missing or not a map, leaves tipRecords, the list
     * and load-more unchanged.
     */
    private void applyResponse(Map<String, Object> response) {
        if (response != null) {
            Object data = response.get("data");
            if (data != null && data instanceof Map) {
                Map<String, Object> data_map = (Map<String, Object>) data;

                ArticleFeed articleFeed = new ArticleFeed(data_map);
                if (tipRecords == null) {
                    tipRecords = new ArrayList<DaySummary>();
                }

                // On page 1 the list restarts, seeded with the feed's today total when its
                // beginTime passes the same lower bound used for contents.
                if (pageIndex <= 1) {
                    tipRecords.clear();
                    if (articleFeed.todayTotal != null) {
                        if (articleFeed.todayTotal.beginTime > 1388505600) {
                            tipRecords.add(articleFeed.todayTotal);
                        }
                    }
                }

                if (articleFeed.contents != null) {
                    for (ArticleFeed.ArticleItem item : articleFeed.contents) {
                        // A statistic is appended only if its beginTime passes the bound and
                        // mergeRecord did not merge it. Because mergeRecord checks the records
                        // appended so far, duplicates within one page merge too.
                        if (item.statistic.beginTime > 1388505600 && !mergeRecord(item.statistic)) {
                            tipRecords.add(item.statistic);
                        }
                    }

                    // After all merges for the page, every queued id goes out in one delete
                    // request, whose reply comes back through requestCallback.
                    if (autoPostEnabled) {
                        int myUserId = AppState.getInstance().getCurrentUserId();
                        if (myUserId > 0 && uselessContentIds != null && uselessContentIds.size() > 0) {
                            networkRequester.deleteTips(myUserId, uselessContentIds, requestCallback);
                            LogUtil.info(TAG, "deleting user(" + myUserId  + ") auto post(" + uselessContentIds.size() + ").");
                        }
                    }
                }

                // A missing or empty contents list is taken as the last page and turns
                // pull-to-load off; onRefresh turns it back on.
                if(articleFeed.contents == null || articleFeed.contents.size() <= 0)
                {
                    refreshListView.setPullLoadEnable(false);
                }
            }
        }
    }

    /**
     * Sets loading before the request so onLoadMore ignores scrolls until the reply arrives; with
     * pageIndex at 1, the reply clears the list and is cached again.
     */
    private void resetAndReload() {
        pageIndex = 1;
        loading = true;
        requestPage();
    }

    /**
     * Asks for pageIndex of the viewed user in pages of PAGE_SIZE rows; a value of 1 or below is
     * sent as 1.
     */
    private void requestPage() {
        UserProfile2 item = ImageCacheManager.getInstance().currentItem;
        if (networkService != null && item != null) {
            if (pageIndex <= 1) {
                pageIndex = 1;
            }

            networkRequester.getStatistics(item.userId, pageIndex, PAGE_SIZE, requestCallback);
        }
    }

    private Map<String, Object> loadCachedMap() {
        UserProfile2 ref = ImageCacheManager.getInstance().currentItem;
        return loadCache(TAG + "_" + ref.userId);
    }

    private void rebuildList() {
        // Build display items.
        buildDisplayItems();

        // Refresh.
        refreshAdapter();
    }

    /**
     * With no records it returns early and leaves displayItems as it was, so rows already built
     * stay in place.
     */
    private void buildDisplayItems() {
        if (tipRecords != null && tipRecords.size() > 0) {
            if (displayItems == null) {
                displayItems = new ArrayList<Map<String, Object>>();
            }

            // Clear first.
            displayItems.clear();

            // Sorts tipRecords itself, so later merges and replacements work on the sorted order.
            Collections.sort(tipRecords, new DaySummary.DaySummaryComparator());

            for (DaySummary item : tipRecords) {
                Map<String, Object> displayItem = new HashMap<String, Object>();

                // zoneBeginTime is used when it passes the lower bound; otherwise beginTime is
                // used.
                displayItem.put(itemKeys[0], TimeUtils.formatMonthDayText(item.zoneBeginTime > 1388505600 ? item.zoneBeginTime : item.beginTime));
                // A negative value marks a missing reading: the icon lookup gets false and the
                // text becomes "N/A".
                displayItem.put(itemKeys[1], ClingCommonUtil.getHealthIconRes(2, item.sleepTotal >= 0));
                displayItem.put(itemKeys[2], item.sleepTotal < 0 ? "N/A" : TimeUtils.formatHourMinuteCn(item.sleepTotal));
                displayItem.put(itemKeys[3], ClingCommonUtil.getHealthIconRes(3, item.stepTotal >= 0));
                displayItem.put(itemKeys[4], item.stepTotal < 0 ? "N/A" : ClingCommonUtil.formatSteps(item.stepTotal));
                displayItem.put(itemKeys[5], ClingCommonUtil.getHealthIconRes(4, item.caloriesTotal >= 0));
                displayItem.put(itemKeys[6], item.caloriesTotal < 0 ? "N/A" : ClingCommonUtil.formatCalories(item.caloriesTotal));
                displayItem.put(itemKeys[7], ClingCommonUtil.getHealthIconRes(0, item.heartRate >= 0));
                displayItem.put(itemKeys[8], item.heartRate < 0 ? "N/A" : ClingCommonUtil.formatHeartRate(item.heartRate));

                // Device ids starting with "HICA" or "HICL" show blood pressure in the temperature
                // slot with a matching title; all other rows show skin temperature.
                if (!TextUtils.isEmpty(item.clingId) &&
                        ((item.clingId.startsWith("HICA") ||
                                item.clingId.startsWith("HICL")))){
                    displayItem.put(itemKeys[9], ClingCommonUtil.getHealthIconRes(15, item.highBloodPressure + item.lowBloodPressure >= 0));
                    // The pair counts as missing only when the sum of the two readings is
                    // negative; high 120 and low 80 give "120/80" followed by the unit string.
                    displayItem.put(itemKeys[10], (item.highBloodPressure + item.lowBloodPressure < 0) ? "N/A" : item.highBloodPressure + "/" + item.lowBloodPressure + this.getResources().getString(R.string.Text_Unit_BloodPressure));
                    displayItem.put(itemKeys[itemKeys.length - 1], this.getResources().getString(R.string.Text_MainInterface_BloodPressure_BPTitle));
                }
                else {
                    displayItem.put(itemKeys[9], ClingCommonUtil.getHealthIconRes(1, item.skinTemperature >= 0));
                    displayItem.put(itemKeys[10], (item.skinTemperature < 0) ? "N/A" : ClingCommonUtil.formatTemperature((double) item.skinTemperature));
                    displayItem.put(itemKeys[itemKeys.length - 1], this.getResources().getString(R.string.TEXT_TEMPERATURE));
                }

                displayItem.put(itemKeys[11], ClingCommonUtil.getHealthIconRes(5, item.distanceTotal >= 0));

                displayItem.put(itemKeys[12], (item.distanceTotal < 0) ? "N/A" :
                        ClingCommonUtil.formatNumberDefault((double) item.distanceTotal));

                displayItems.add(displayItem);
            }
        }
    }

    /**
     * The adapter is created once around displayItems, and later rebuilds change that same list in
     * place and only notify. Replacing displayItems with a new list would leave the adapter
     * showing the old one.
     */
    private void refreshAdapter() {
        if (displayItems != null) {
            if (adapter == null) {
                adapter = new HealthInfoAdapter(
                        this, displayItems,
                        R.layout.view_health_info_item,
                        itemKeys,
                        itemViewIds);
                refreshListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing while a request is pending; a pageIndex still at 1 becomes 2, since page 1 is
     * already shown from the cache or a reload.
     */
    @Override
    protected void onLoadMore(boolean refresh) {
        if(loading)
            return;

        if(pageIndex <= 1)
        {
            pageIndex = 2;
        }

        loading = true;
        requestPage();
    }

    /**
     * Reloads from page 1 when no rows have been built yet or when needsRefresh returns true.
     */
    @Override
    protected void onResumeRefresh() {
        if(displayItems == null || ClingCommonUtil.needsRefresh())
        {
              resetAndReload();
        }
    }

    /**
     * Turns load-more back on, since an empty page may have turned it off, before restarting at
     * page 1.
     */
    @Override
    protected void onRefresh() {
        refreshListView.setPullLoadEnable(true);
        resetAndReload();
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.SOCIAL_HEALTH_INFO_NAVIGATION_VIEW);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView)findViewById(R.id.SOCIAL_HEALTH_INFO_USER_REFRESH_VIEW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // navigationBar and refreshListView are used right after super.onCreate and are assigned
        // only in initNavigationBar and initListView, so those two must have run inside it.
        LogUtil.enableTag(TAG);

        navigationBar.setNavTitle(R.string.Text_social_healthinfo_Title);

        refreshListView.setOnItemClickListener(null);

        refreshListView.setPullRefreshEnable(true);

        // Read only here, so a change to the privacy setting takes effect when the activity is
        // created again.
        this.autoPostEnabled = AppState.getInstance().getCachedUserInfo().privacyConfig.autoPostHealthTotal != 0;
        UserProfile2 currentUser = ImageCacheManager.getInstance().currentItem;

        if (currentUser != null) {
            refreshListView.setLastUpdateTag(TAG + "_" + currentUser.userId);
            showUserStats(currentUser);

            // The cached page is applied while pageIndex is still 1, so applyResponse treats it as
            // a first page and rebuilds the list from it.
            Map<String, Object> map = loadCachedMap();
            LogUtil.info(TAG, "onCreate: loadDataWithMap");

            applyResponse(map);
            rebuildList();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_health_info_201605);
    }
}
