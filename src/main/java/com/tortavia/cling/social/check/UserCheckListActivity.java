/*
 * Shows one user's check-in missions in a paged list that supports pull-to-refresh and load-more.
 * On creation it reads the target user and nickname from the intent extras and sets the title. It
 * then fills the list from that user's cached response before any network call. Network replies
 * arrive in responseListener: handleResponse parses the reply into CheckInMission objects in
 * checkList under loadLock, and refreshList flattens them into maps for CheckListAdapter on the UI
 * thread. pageIndex is shared state: page 1 replaces the list and is cached, while later pages are
 * appended.
 */
package com.tortavia.cling.social.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.CheckInMission;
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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UserCheckListActivity extends ClingFinalBaseActivity {

    /**
     * Besides logging, this tag prefixes the per-user cache key and the lock string, and it is
     * used as the list's last-update tag.
     */
    final static private String logTag = "UserCheckListActivity";

    /**
     * These default to the signed-in user and are overwritten in onCreate when the intent carries
     * extras.
     */
    private int userId                                                  = AppState.getInstance().getCurrentUserId();
    private String userNickname                                         = AppState.getInstance().getUserProfile().nickName;
    /**
     * Missions accumulate here across pages. checkItems below is the flat copy the adapter is
     * bound to, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<CheckInMission> checkList                         = new ArrayList<>();
    private List<Map<String, ?>> checkItems                             = new ArrayList<>();
    private CheckListAdapter adapter                                    = null;
    /**
     * These arrays are parallel and are passed to SimpleAdapter as from/to, so key i pairs with
     * view id i. getView does its own binding through ViewHolder.
     */
    private String[] itemKeys                                           =
            new String[]{"strItemAvatar", "nItemOfficialToken", "strItemName", "nItemCheckDays", "nItemTodayDoneToken", };
    private int[] itemViewIds                                           =
            new int[]{R.id.Imgv_Social_UserCheckList_ItemAvatar, R.id.Imgv_Social_UserCheckList_ItemOfficialIcon, R.id.Txtv_Social_UserCheckList_ItemName,
            R.id.Txtv_Social_UserCheckList_ItemCheckDayCount, R.id.Rlay_Social_UserCheckList_ItemCheckDone,

    };

    /**
     * pageIndex is 1-based, and 1 marks a fresh load that replaces the list instead of appending
     * to it.
     */
    private int pageIndex                                               = 1;
    private int totalCount                                              = 0;
    private int pageSize                                                = 15;
    /**
     * Both parts are compile-time constants, so the concatenation is interned and every instance
     * of this activity locks on the same String object.
     */
    private String loadLock                                             = logTag + "_lock";


    @Override
    protected void initListView() {

        refreshListView = (XListView) findViewById(R.id.Lstv_Social_UserCheckList_Container);

    }

    @Override
    protected void initNavigationBar() {

        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Social_UserCheckList_Navigation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar and refreshListView are used just below, so they must already be set up
        // when super.onCreate returns.
        super.onCreate(savedInstanceState);

        //Enable log
        LogUtil.enableTag(logTag);

        //Get user id from the passed bundles

        Intent intent = getIntent();
        // With no intent or no extras, userId stays the current user and no title is set here.
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                //Get user from passed userid
                userId = bundle.getInt("userid");

                //Determine title of page
                if (userId != AppState.getInstance().getCurrentUserId())
                {
                    //Use other's nick name
                    userNickname = bundle.getString("usernickname");
                    navigationBar.setNavTitle(userNickname + getString(R.string.FRIEND_CHECK_TITLE));
                }
                else
                {
                    //Use user self's action header
                    navigationBar.setNavTitle(getString(R.string.MY_CHECK_TITLE));
                }
            }
        }

        // The last-update tag is set only when viewing another user.
        if (userId != AppState.getInstance().getCurrentUserId())
            refreshListView.setLastUpdateTag(logTag);

        //Load data from local cache first
        loadLocalContent();

        //Refresh ui setting from last updated content
        refreshList(checkList);

    }

    /**
     * Rebuilds checkItems from the given missions. The adapter is created and attached on the
     * first non-empty build, and later builds only notify it. When the rebuilt list is empty,
     * neither happens.
     */
    private void refreshList(ArrayList<CheckInMission> arrCheckList)
    {

        //Build item map list
        buildItemMaps(arrCheckList);
        LogUtil.info(logTag, "marrMapCheckList size is " + checkItems.size());

        if (checkItems != null && checkItems.size() > 0)
        {
            if (adapter == null)
            {
                adapter = new CheckListAdapter(this, checkItems, R.layout.view_social_usercheck_item, itemKeys, itemViewIds);
                refreshListView.setAdapter(adapter);

            }
            else
                adapter.notifyDataSetChanged();
        }

    }

    /**
     * Turns each CheckInMission into one map keyed by the item keys, plus "nItemCheckId". For
     * example, 3 missions yield 3 maps in the same order. A null or empty list leaves checkItems
     * empty.
     */
    private void buildItemMaps(ArrayList<CheckInMission> arrCheckList)
    {

        checkItems.clear();

        if (arrCheckList != null && arrCheckList.size() > 0)
        {
            for (int index = 0; index < arrCheckList.size(); ++index)
            {
                Map<String, Object> checkItem = new HashMap<>();

                checkItem.put("strItemAvatar", arrCheckList.get(index).cover);
                checkItem.put("nItemOfficialToken", arrCheckList.get(index).official);
                checkItem.put("strItemName", arrCheckList.get(index).title);
                checkItem.put("nItemTodayDoneToken", arrCheckList.get(index).isChecked);
                checkItem.put("nItemCheckId", arrCheckList.get(index).missionId);
                checkItem.put("nItemCheckDays", arrCheckList.get(index).checkDays);

                checkItems.add(checkItem);
            }
        }

    }

    /**
     * Expects a map with a "data" map holding "totalcount" and a "missions" list. The whole update
     * runs under loadLock because it can be called from the network callback as well as from
     * onCreate. A null map, or one without "data", leaves checkList and totalCount unchanged.
     */
    private void handleResponse(Map<String, Object> map)
    {
        if (map != null)
        {
            synchronized (loadLock)
            {
                LogUtil.info(logTag, "map is " + map.toString());

                //Parse maps
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");

                // The clear happens only when "data" is present, so a reply without it never wipes
                // the current list.
                if (dataMap != null)
                {
                    //If it is the first load, then all previously load check listes should be cleared first
                    if (pageIndex <= 1)
                    {
                        if (checkList != null)
                            checkList.clear();
                    }

                    //Get total mission count
                    totalCount = ClingCommonUtil.getIntValue(dataMap, "totalcount");

                    //Get mission list
                    ArrayList<Map<String, Object>> challengeMaps = (ArrayList<Map<String, Object>>)dataMap.get("missions");
                    if (challengeMaps != null)
                    {
                        for (Map<String, Object> challengeMap: challengeMaps)
                        {

                            //New a mission obj
                            CheckInMission checkMission = new CheckInMission(challengeMap);

                            // checkList starts non-null, so this only guards against it having
                            // been nulled.
                            if (checkList == null)
                                checkList = new ArrayList<>();

                            checkList.add(checkMission);

                        }
                    }

                }

                // Wakes any thread waiting on loadLock once the list has been updated.
                loadLock.notifyAll();

            }
        }
    }

    private void loadNextPage()
    {

        // The next page is always at least 2. For example, 0 or 1 become 2, and 3 becomes 4.
        pageIndex = (pageIndex <= 1)? 2 : pageIndex + 1;
        requestCheckList();

    }

    private void loadLocalContent()
    {
        LogUtil.info(logTag, "loadLocalContent is in");

        //Load new content from cache
        Map<String, Object> map = loadCache(logTag + userId);
        if (map != null)
        {
            //Get cached check list
            handleResponse(map);
        }
    }

    private void requestCheckList()
    {

        // Without a requester no request is sent, and the page state and list stay as they are.
        if (networkRequester != null)
        {
            LogUtil.info(logTag, "nUserid is " + userId);
            // The reply comes back through responseListener, which is matched by URL prefix.
            networkRequester.getMyCheckList(userId, pageIndex, pageSize, responseListener);
        }

    }

    @Override
    protected void onLoadMore(boolean state) {

        LogUtil.info(logTag, "onLoadMoreItems is in");
        LogUtil.info(logTag, "marrCheckList.size() is %d, mnTotalCheckCount is %d", checkList.size(), totalCount );
        // For example, with 15 loaded and 40 in total the next page is fetched. With 40 of 40,
        // load-more is stopped and disabled until the next first-page reply re-enables it.
        if (checkList.size() < totalCount)
            //Fetch the next page
            loadNextPage();
        else
        {
            LogUtil.info(logTag, "finished");
            stopLoadMore();
            refreshListView.setPullLoadEnable(false);
        }

    }

    @Override
    protected void loadData() {

        // The request is skipped only when items are already shown and the network is reported
        // unavailable.
        if (checkItems == null || checkItems.size() <= 0 || ClingCommonUtil.isNetworkAvailable())
        {
            LogUtil.info(logTag, "Lauch net 01");
            requestCheckList();
        }
    }

    @Override
    protected void onRefresh() {

        if (networkRequester != null)
        {
            LogUtil.info(logTag, "onRefreshingView");
            //Reload newest check list
            pageIndex = 1;
            requestCheckList();

        }
    }

    @Override
    protected void setActivityContentLayout() {

        setContentView(R.layout.activity_social_userchecklist);
    }

    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public boolean onSimpleResponse(UploadRequest uploadRequest, HttpResponse httpResponse) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest uploadRequest, HashMap<String, Object> hashMap) {

            // The URL of the originating request decides whether the reply is a check-list reply.
            String requestUrl = uploadRequest.url;

            // Loading, load-more and refresh indicators are stopped for every reply, whatever its
            // URL.
            dismissLoading();
            stopLoadMore();
            stopRefresh();

            //Other process should be pushed back to ui thread
            if (requestUrl.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/my"))
            {
                //Handle response
                LogUtil.info(logTag, "check/mission/my map is " + hashMap.toString());

                // pageIndex is read at reply time, so a refresh or load-more started meanwhile
                // changes how this reply is treated.
                if (pageIndex <= 1)
                {
                    LogUtil.info(logTag, "mnPageIndex <= 1 is in");
                    refreshListView.updateRefreshTime();
                    // Only first-page replies are cached, so the cache holds page 1 as returned by
                    // the server.
                    saveCache(logTag + userId, hashMap);

                    //After a first page load, enable loading more again
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            refreshListView.setPullLoadEnable(true);

                        }
                    });
                }

                // Parsing happens on the listener's thread. Only the adapter update below is
                // posted to the UI thread.
                handleResponse(hashMap);

                //After reponse handled, refresh ui list
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshList runs after handleResponse, so checkList already holds this
                        // reply's missions.
                        refreshList(checkList);
                    }
                });
            }

            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest uploadRequest, Object o) {

            // Avatar downloads requested in getView use this listener, so their results are handed
            // to loadImage here.
            loadImage(uploadRequest.url, o);
        }

        @Override
        public void onResponse(UploadRequest uploadRequest, String s) {

        }

        @Override
        public void onNetworkFailed(UploadRequest uploadRequest, Object o) {

        }
    };




    /**
     * Binds rows by hand through a ViewHolder instead of relying on SimpleAdapter's from/to
     * binding. The constructor arguments still set the data list and layout.
     */
    private class CheckListAdapter extends SimpleAdapter
    {

        private Context ctx = null;

        public CheckListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            ctx = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated without a parent, and their views are looked up once and kept
            // in the tag so that recycled rows skip findViewById.
            if (convertView == null)
            {
                //No view to reuse, so inflate a new item view
                convertView = LayoutInflater.from(ctx).inflate(R.layout.view_social_usercheck_item, null);
                convertView.setTag(new ViewHolder(convertView));

            }

            // getItem returns the map at this position in checkItems.
            Object data = getItem(position);
            if (convertView != null && data != null)
            {
                @SuppressWarnings("unchecked")
                Map<String, Object> itemMap = (Map<String, Object>)data;
                String avatarUrl = ClingCommonUtil.getStringValue(itemMap, "strItemAvatar");
                ViewHolder holder = (ViewHolder)convertView.getTag();

                //Load avatar image
                loadRecyclingImage(holder.avatar, avatarUrl, responseListener, true, false);

                int officialTokens = ClingCommonUtil.getIntValue(itemMap, "nItemOfficialToken");
                // The official badge shows only for a positive value. Zero or a missing value
                // hides it.
                holder.officialIcon.setVisibility(officialTokens > 0? View.VISIBLE : View.GONE);

                String checkTitle = ClingCommonUtil.getStringValue(itemMap, "strItemName");
                holder.nameView.setText(checkTitle);

                int checkDays = ClingCommonUtil.getIntValue(itemMap, "nItemCheckDays");
                // The formatted text is expected to begin with the header string. Everything after
                // the header, including the day count, is colored.
                String formatedCountText = String.format(getString(R.string.TEXT_Social_UserHomepageNew_CheckDaysFormate), checkDays);

                // For example, a 4-character header and a 9-character formatted text color
                // characters 4 to 9. If the header were longer than the formatted text, setSpan
                // would throw.
                int headerCount = getString(R.string.TEXT_Social_UserHomepageNew_CheckDaysFormateHeader).length();

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tortavia_blue));
                SpannableStringBuilder ssb = new SpannableStringBuilder(formatedCountText);
                ssb.setSpan(colorSpan, headerCount, formatedCountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.checkDaysView.setText(ssb);

                int todayDoneTokens = ClingCommonUtil.getIntValue(itemMap, "nItemTodayDoneToken");
                // The done marker shows only when the today-done value is positive.
                holder.checkDoneLayout.setVisibility(todayDoneTokens > 0? View.VISIBLE : View.GONE);

            }

            return convertView;
        }

        /**
         * Holds the five row views, looked up once per inflated row.
         */
        private class ViewHolder
        {
            public RecyclingImageView avatar;
            public ImageView officialIcon;
            public TextView nameView;
            public TextView checkDaysView;
            public RelativeLayout checkDoneLayout;

            public ViewHolder(View convertView)
            {
                avatar = (RecyclingImageView)convertView.findViewById(R.id.Imgv_Social_UserCheckList_ItemAvatar);
                officialIcon = (ImageView)convertView.findViewById(R.id.Imgv_Social_UserCheckList_ItemOfficialIcon);
                nameView = (TextView)convertView.findViewById(R.id.Txtv_Social_UserCheckList_ItemName);
                checkDaysView = (TextView)convertView.findViewById(R.id.Txtv_Social_UserCheckList_ItemCheckDayCount);
                checkDoneLayout = (RelativeLayout)convertView.findViewById(R.id.Rlay_Social_UserCheckList_ItemCheckDone);
            }
        }
    }
}
