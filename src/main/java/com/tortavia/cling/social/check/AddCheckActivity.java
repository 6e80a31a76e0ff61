/*
 * Shows a screen for browsing check missions by tag, with keyword search, pull-to-refresh and
 * paged loading. The activity picks a tag from either a horizontal strip or a popup grid, then
 * asks networkRequester for that tag's missions. networkCallback turns each response into Mission
 * or MissionTag objects and flattens them into map rows for two adapters. State shared across the
 * handlers (tagId, pageIndex, searching) decides which endpoint is called and whether a response
 * replaces or extends the list. onCreate shows cached tags and the cached first page before any
 * network reply arrives.
 */
package com.tortavia.cling.social.check;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Mission;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class AddCheckActivity extends ClingFinalBaseActivity {
    private static final String TAG = AddCheckActivity.class.getSimpleName();
    /**
     * Currently selected tag; 0 matches the "hot" entry that loadTagListFromMap puts first, so
     * that entry is selected by default. The value is also part of the per-tag cache key.
     */
    private int tagId = 0;
    /**
     * Page number, starting at 1. It is reset to 1 for each new tag, search, refresh or back-out
     * of search, and pageIndex <= 1 is what makes a response replace checkList, get cached and
     * re-enable pull-to-load.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    private ArrayList<Mission> checkList = new ArrayList<>();
    private ArrayList<Mission.MissionTag> tagList = new ArrayList<>();
    /**
     * This list instance is the backing data of checkAdapter, so it is cleared and refilled in
     * place rather than reassigned; notifyDataSetChanged then sees the new rows.
     */
    private List<Map<String, ?>> checkItemData = new ArrayList<>();
    private List<Map<String, ?>> tagItemData = new ArrayList<>();
    /**
     * These keys pair by position with checkItemViewIds for SimpleAdapter, and they are the keys
     * buildCheckItems writes into each row map.
     */
    private String[] checkItemKeys = new String[]{"strItemAvatar", "nItemOfficialToken"
            , "strItemName", "nItemMemberCount"};
    private int[] checkItemViewIds = new int[]{R.id.Imgv_Social_Check_ItemAvatar, R.id.Imgv_Social_Check_ItemOfficialIcon,
            R.id.Txtv_Social_Check_ItemName, R.id.Txtv_Social_Check_ItemMemberCount};
    private CheckListAdapter checkAdapter = null;
    private TagGridAdapter tagAdapter = null;
    private RelativeLayout pullDownLayout = null;
    /**
     * Server-reported total of missions for the current query; onLoadMore stops paging once
     * checkList.size() reaches it.
     */
    private int totalCount = 0;
    private EditText searchEdit = null;
    private String searchKeyword = null;
    /**
     * Selects the search endpoint instead of the by-tag endpoint for refresh and next-page
     * requests.
     */
    private boolean searching = false;
    private PopupWindow popupWindow = null;
    private GridView tagGridView = null;
    private HorizontalScrollView tagScrollView = null;
    private LinearLayout tagScrollContainer = null;
    private final Handler handler = new Handler();
    /**
     * Index within tagScrollContainer of the highlighted strip item; the strip click handler uses
     * it to un-highlight the previous choice.
     */
    private int selectedTagPosition = 0;
    /**
     * Scrolls the strip so the selected tag sits at the left edge, which relies on each item being
     * exactly 100dp wide; for example, position 3 scrolls by three times dipToPx(100) pixels.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            tagScrollView.scrollTo(selectedTagPosition * ClingCommonUtil.dipToPx(100.0F), 0);
        }
    };

    /**
     * One listener serves every request from this screen and routes map responses by URL prefix.
     * The per-endpoint UI work is posted to the UI thread.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest request, String result) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // Busy indicators are cleared before routing, so they end no matter which endpoint
            // answered.
            dismissWaitingDialog();
            stopLoadMore();
            stopRefresh();

            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/tags")) {
                LogUtil.debug(TAG, "onResponse check/tags map is " + response.toString());
                // The whole tag response is cached under TAG + "TAG_LIST", the same key
                // loadLocalTagList reads when the popup opens or the activity is created.
                saveCache(TAG + "TAG_LIST", response);
                if (response != null) {
                    loadTagListFromMap(response);
                }
                // tagList is parsed before posting, but the strip and grid are rebuilt inside the
                // posted runnable because they touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildTagScroll(tagList);
                        refreshTagGrid(tagList);
                    }
                });
                return false;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/list")) {
                LogUtil.debug(TAG, "onResponse check/mission/list map is " + response.toString());
                // Only the first page is cached, keyed by the current tagId, so loadLocalCheckList
                // later restores exactly one page per tag.
                if (pageIndex <= 1) {
                    saveCache(TAG + "CHECK_LIST_BY_TAG_ID" + tagId, response);
                }
                // Final copy so the anonymous runnable can capture the response.
                final HashMap<String, Object> listResponse = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listResponse != null) {
                            loadCheckListFromMap(listResponse);
                        }
                        refreshCheckList(checkList);
                    }
                });
                return false;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/search")) {
                LogUtil.debug(TAG, "onResponse check/mission/search map is " + response.toString());
                final HashMap<String, Object> searchResponse = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchResponse != null) {
                            loadCheckListFromMap(searchResponse);
                        }
                        refreshCheckList(checkList);
                    }
                });
                return false;

            }

            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object responsePath) {
            // Image downloads requested with this listener, such as the row avatars loaded in
            // CheckListAdapter, arrive here and are handed to loadImage with their URL and local
            // path.
            loadImage(request.url, responsePath);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object response) {
            LogUtil.debug(TAG, "onNetworkFailed is in");
            dismissWaitingDialog();
            stopLoadMore();
            stopRefresh();
            showToast(R.string.Text_network_failed);
        }
    };

    private View.OnClickListener pullDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(pullDownLayout)) {
                // Only when it is hidden, the popup is given a background drawable, made touchable
                // outside and made focusable, so a touch outside or back dismisses it; otherwise a
                // click closes it.
                if (false == popupWindow.isShowing()) {
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
                    popupWindow.setFocusable(true);

                    LogUtil.debug(TAG, "mRlayPullDown.getwidth is " + pullDownLayout.getWidth());
                    LogUtil.debug(TAG, "mPopwindow.getwidth is " + (popupWindow.getWidth() / getResources().getDisplayMetrics().density) + "dp");
                    // The popup is built with MATCH_PARENT width, so getWidth returns that
                    // constant rather than pixels and the root view width is used instead. xOffset
                    // centres the popup under the pull-down bar; for example, a 400px bar with a
                    // 1080px popup gives 200 - 540 = -340.
                    int popupWidth = popupWindow.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT
                            ? pullDownLayout.getRootView().getWidth() : popupWindow.getWidth();
                    int xOffset = pullDownLayout.getWidth() / 2 - popupWidth / 2;
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                    popupWindow.showAsDropDown(pullDownLayout, xOffset, 0);
                    // Re-reads the cached tag list before filling the grid, so the grid reflects
                    // the most recently saved tag response.
                    loadLocalTagList();
                    refreshTagGrid(tagList);
                } else {
                    popupWindow.dismiss();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener tagItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the tapped entry from the adapter's row map, which refreshTagGrid built from
            // tagList in the same order.
            Map<String, ?> _map = tagAdapter.getItem(position);
            String strTagName = ClingCommonUtil.getStringValue(_map, "strTagName");
            int nTagId = ClingCommonUtil.getIntegerValue(_map, "nTagId");

            TextView pullDownTagName = (TextView) pullDownLayout.findViewById(R.id.Txtv_Social_AddCheck_PullDownMenuTitle);
            pullDownTagName.setText(strTagName);
            tagId = nTagId;
            //arrange horizontal tag scroller view
            buildTagScroll(tagList);
            // The first page for the new tag is requested; checkList is replaced only when that
            // response arrives, because pageIndex is then 1.
            pageIndex = 1;
            requestCheckList();
            showDefaultWaitingDialog();
            popupWindow.dismiss();
        }
    };

    private TextView.OnEditorActionListener searchEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (null != event) {
                LogUtil.debug(TAG, "event.getKeyCode() is " + event.getKeyCode());
            }
            LogUtil.debug(TAG, "actionid is " + actionId);
            // Several IME actions trigger the search, as does a hardware Enter key; && binds
            // tighter than ||, so the null check on event guards only the Enter test.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_PREVIOUS
                    || null != event
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (null != searchEdit.getText()) {
                    searchKeyword = searchEdit.getText().toString();
                }
                // An empty field becomes null, and a null keyword skips the whole search branch
                // below.
                if (0 == searchKeyword.length()) {
                    searchKeyword = null;
                }
                LogUtil.debug(TAG, "search string is " + searchKeyword);
                // Switching to search mode changes the title, swaps the right button for a back
                // button and hides the tag bar. The list is cleared right away so rows from the
                // previous tag are not shown while the search is in flight.
                if (null != searchKeyword) {
                    navigationBar.setNavTitle(R.string.Text_Social_AddCheck_NavSearchTitle);
                    navigationBar.showRightButton(false);
                    navigationBar.showLeftButton(true);
                    // This local shadows the pullDownLayout field but looks up the same view id
                    // that onCreate assigned to it.
                    RelativeLayout pullDownLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_AddCheck_PullDownMenu);
                    pullDownLayout.setVisibility(View.GONE);
                    searching = true;
                    checkList.clear();
                    checkItemData.clear();
                    if (null != checkAdapter) {
                        checkAdapter.notifyDataSetChanged();
                    }
                    pageIndex = 1;
                    requestSearch(searchKeyword);
                    showDefaultWaitingDialog();
                }
            }
            return false;
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String strSearch = s.toString();
            RelativeLayout searchBg = (RelativeLayout) findViewById(R.id.Rlay_Social_AddCheck_SearchBG);
            // The hint background is visible only while the search field is empty.
            searchBg.setVisibility(null != strSearch && 0 < strSearch.length() ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Rebuilds the horizontal strip with one TextView per tag. An empty list leaves the existing
     * strip as it is.
     */
    private void buildTagScroll(ArrayList<Mission.MissionTag> tagList) {
        LogUtil.debug(TAG, "setHorizontalScroll is in");
        LogUtil.debug(TAG, "arrTagList.size() is " + tagList.size());
        if (tagList != null && tagList.size() > 0) {
            tagScrollContainer.removeAllViews();
            for (int i = 0; i < tagList.size(); i++) {
                final Mission.MissionTag missionTag = tagList.get(i);
                final TextView tagView = new TextView(this);

                tagView.setSingleLine(true);

                // The fixed 100dp width is what scrollRunnable assumes when it turns an index into
                // a scroll offset.
                tagView.setLayoutParams(new LinearLayout.LayoutParams(ClingCommonUtil.dipToPx(100.0F), LinearLayout.LayoutParams.MATCH_PARENT));
                tagView.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                // Marks the entry whose id equals tagId; if no entry matches, selectedTagPosition
                // keeps its previous value.
                if (missionTag.tagId == tagId) {
                    selectedTagPosition = i;
                    tagView.setTextColor(getResources().getColor(R.color.tortavia_blue));
                }
                tagView.setGravity(Gravity.CENTER);
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                tagView.setText(missionTag.label);
                final int finalI = i;
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A strip tap only swaps highlight colours between the previous and new
                        // TextView and requests the first page. It does not rebuild the strip or
                        // rescroll it.
                        TextView lastChoosed = (TextView) tagScrollContainer.getChildAt(selectedTagPosition);
                        lastChoosed.setTextColor(getResources().getColor(R.color.tortavia_font_black));

                        tagId = missionTag.tagId;
                        selectedTagPosition = finalI;
                        tagView.setTextColor(getResources().getColor(R.color.tortavia_blue));
                        pageIndex = 1;
                        requestCheckList();
                        showDefaultWaitingDialog();
                    }
                });

                tagScrollContainer.addView(tagView);
            }

            // Posting defers the scroll until after the new children have been added and laid out,
            // so the scroll offset is applied to a measured strip.
            handler.post(scrollRunnable);
        }
    }

    /**
     * Although it extends SimpleAdapter, each row is bound by hand in getView through a view
     * holder, so every field is set explicitly from the row map.
     */
    private class CheckListAdapter extends SimpleAdapter {
        private class CheckItemHolder {
            RecyclingImageView avatarView;
            ImageView officialIconView;
            TextView nameView;
            TextView memberCountView;
            TextView todayDoneView;

            public CheckItemHolder(View itemView) {
                avatarView = (RecyclingImageView) itemView.findViewById(R.id.Imgv_Social_Check_ItemAvatar);
                officialIconView = (ImageView) itemView.findViewById(R.id.Imgv_Social_Check_ItemOfficialIcon);
                nameView = (TextView) itemView.findViewById(R.id.Txtv_Social_Check_ItemName);
                memberCountView = (TextView) itemView.findViewById(R.id.Txtv_Social_Check_ItemMemberCount);
                todayDoneView = (TextView) itemView.findViewById(R.id.Txtv_Social_Check_ItemTodayDoneToken);
            }
        }

        private Context context;

        public CheckListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only fresh rows are inflated; the holder stored in the view's tag is reused when a
            // row is recycled.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_social_check_item, null);
                convertView.setTag(new CheckItemHolder(convertView));
            }

            Object _o = getItem(position);
            // Returns the row unbound if the adapter has no item at this position.
            if (null == convertView || null == _o) {
                return convertView;
            }
            Map<String, ?> _map = (Map<String, ?>) getItem(position);
            String strCheckItemAvatar = ClingCommonUtil.getStringValue(_map, "strItemAvatar");
            CheckItemHolder holder = (CheckItemHolder) convertView.getTag();
            // A non-empty avatar URL is loaded through networkCallback, so its download completes
            // in onFileDownloadResponse; otherwise the default drawable is shown, which also
            // clears any image left from a recycled row.
            if (null != strCheckItemAvatar && 0 < strCheckItemAvatar.length()) {
                loadRecyclingImage(holder.avatarView, strCheckItemAvatar, networkCallback, true, false);
            } else {
                holder.avatarView.setImageResource(R.drawable.social_activity_2x);
            }
            int nCheckItemOfficialToken = ClingCommonUtil.getIntegerValue(_map, "nItemOfficialToken");
            // The official badge shows only for values above 0.
            holder.officialIconView.setVisibility(nCheckItemOfficialToken > 0 ? View.VISIBLE : View.GONE);
            String strCheckName = ClingCommonUtil.getStringValue(_map, "strItemName");
            holder.nameView.setText(strCheckName);
            int nCheckItemMemberCount = ClingCommonUtil.getIntegerValue(_map, "nItemMemberCount");
            holder.memberCountView.setText(String.valueOf(nCheckItemMemberCount));
            holder.todayDoneView.setVisibility(ClingCommonUtil.getIntegerValue(_map, "nItemTodayDoneToken") > 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }

    }

    ;

    /**
     * A fresh item view is inflated on every call, with no recycling. The entry whose nTagId
     * equals the current tagId gets the chosen shape and white text.
     */
    private class TagGridAdapter extends ArrayAdapter<Map<String, ?>> {
        private int layoutRes;

        public TagGridAdapter(Context context, int resource, List<Map<String, ?>> objects) {
            super(context, resource, objects);
            layoutRes = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, ?> _map = getItem(position);
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            TextView tagName = (TextView) convertView.findViewById(R.id.Txtv_Social_AddCheck_TagGridItemName);
            tagName.setText(ClingCommonUtil.getStringValue(_map, "strTagName"));
            if (ClingCommonUtil.getIntegerValue(_map, "nTagId") == tagId) {
                tagName.setBackground(getResources().getDrawable(R.drawable.shape_social_addcheck_taggriditem_choosed));
                tagName.setTextColor(getResources().getColor(R.color.white));
            } else {
                tagName.setBackground(getResources().getDrawable(R.drawable.shape_social_addcheck_taggriditem_unchoosed));
                tagName.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            }

            return convertView;
        }
    }

    ;

    /**
     * The rows are rebuilt from checkList, and pull-to-load is re-enabled on a first page because
     * onLoadMore turns it off once everything is loaded. The adapter is created lazily on the
     * first non-empty data. With no rows nothing is notified here, which is why the search and
     * back handlers notify the adapter themselves after clearing.
     */
    private void refreshCheckList(ArrayList<Mission> checkList) {
        buildCheckItems(checkList);
        if (pageIndex <= 1) {
            refreshListView.setPullLoadEnable(true);
        }
        LogUtil.debug(TAG, "marrMapCheckList size is " + checkItemData.size());
        if (null != checkItemData && 0 < checkItemData.size()) {
            if (null == checkAdapter) {
                checkAdapter = new CheckListAdapter(this, checkItemData, R.layout.view_social_check_item, checkItemKeys, checkItemViewIds);
                refreshListView.setAdapter(checkAdapter);
            } else {
                checkAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects {"data": {"totalcount": n, "missions": [...]}}. Page 1 replaces checkList and later
     * pages append to it; for example, with totalcount 120 and pageSize 50, the pages give 50, 100
     * and then 120 items, after which onLoadMore stops.
     */
    private void loadCheckListFromMap(Map<String, Object> map) {
        if (null != map) {
            LogUtil.debug(TAG, "loadContentFromMap map is " + map.toString());
            Map<String, Object> dataInfo = (Map<String, Object>) map.get("data");
            if (null != dataInfo) {
                totalCount = ClingCommonUtil.getIntegerValue(dataInfo, "totalcount");
                if (pageIndex <= 1) {
                    if (null != checkList) {
                        checkList.clear();
                    }
                }
                ArrayList<Map<String, Object>> mapCheckList = (ArrayList<Map<String, Object>>) dataInfo.get("missions");
                if (null != mapCheckList) {
                    for (Map<String, Object> _map : mapCheckList) {
                        Mission mission = new Mission(_map);
                        if (null == checkList) {
                            checkList = new ArrayList<Mission>();
                        }
                        checkList.add(mission);
                    }
                }
            }
        }
    }

    /**
     * Flattens each Mission into a row map under the checkItemKeys names. checkItemData is cleared
     * first, so it always mirrors all of checkList.
     */
    private void buildCheckItems(ArrayList<Mission> checkList) {
        checkItemData.clear();
        if (null != checkList && 0 < checkList.size()) {
            for (int i = 0; i < checkList.size(); i++) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("strItemAvatar", checkList.get(i).cover);
                _map.put("nItemOfficialToken", checkList.get(i).official);
                _map.put("strItemName", checkList.get(i).title);
                _map.put("nItemMemberCount", checkList.get(i).joinCount);
                checkItemData.add(_map);
            }
        }
    }

    /**
     * Rebuilds tagItemData in place from tagList, so the existing TagGridAdapter, which holds the
     * same list instance, only needs notifyDataSetChanged.
     */
    private void refreshTagGrid(ArrayList<Mission.MissionTag> tagList) {
        tagItemData.clear();
        if (null != tagList && 0 < tagList.size()) {
            for (int i = 0; i < tagList.size(); i++) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("nTagId", tagList.get(i).tagId);
                _map.put("strTagName", tagList.get(i).label);
                tagItemData.add(_map);
            }
        }
        LogUtil.debug(TAG, "marrMapTagList size is " + tagItemData.size());
        if (null != tagItemData && 0 < tagItemData.size()) {
            if (null == tagAdapter) {
                tagAdapter = new TagGridAdapter(this, R.layout.view_check_tag_griditem, tagItemData);
                tagGridView.setAdapter(tagAdapter);
            } else {
                tagAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Expects data.tags. tagList is replaced only when the response holds at least one tag, so an
     * empty reply keeps the old tags. A synthetic "hot" tag with id 0 is always inserted first,
     * ahead of the server tags.
     */
    private void loadTagListFromMap(Map<String, Object> map) {
        if (null != map) {
            LogUtil.debug(TAG, "loadTagListFromMap map is " + map.toString());
            Map<String, Object> dataInfo = (Map<String, Object>) map.get("data");
            if (null != dataInfo) {
                ArrayList<Map<String, Object>> mapTagList = (ArrayList<Map<String, Object>>) dataInfo.get("tags");
                if (null != mapTagList && 0 < mapTagList.size()) {
                    if (null == tagList) {
                        tagList = new ArrayList<Mission.MissionTag>();
                    } else {
                        tagList.clear();
                    }
                    Mission.MissionTag activeTag = new Mission.MissionTag();
                    activeTag.tagId = 0;
                    activeTag.label = getResources().getString(R.string.Text_Social_AddCheck_TagHotName);
                    tagList.add(0, activeTag);
                    ArrayList<Mission.MissionTag> followingTagList = new ArrayList<Mission.MissionTag>();
                    for (Map<String, Object> _map : mapTagList) {
                        Mission.MissionTag missionTag = new Mission.MissionTag(_map);
                        followingTagList.add(missionTag);
                    }
                    if (0 < followingTagList.size()) {
                        tagList.addAll(followingTagList);
                    }
                }
            }
        }
    }

    /**
     * Sends the search using the current pageIndex and pageSize; it does nothing until
     * networkRequester exists.
     */
    private void requestSearch(String keyword) {
        //prepare search
        if (null != networkRequester) {
            int networkid = AppState.getInstance().getCurrentUserId();
            networkRequester.getSearchCheckList(networkid, pageIndex, pageSize, keyword, networkCallback);
        }
    }

    private void loadNextPage() {
        // Any page index of 1 or less moves to 2; otherwise it is incremented, so 1 becomes 2 and
        // 2 becomes 3.
        pageIndex = pageIndex > 1 ? pageIndex + 1 : 2;
        if (searching) {
            requestSearch(searchKeyword);
        } else {
            requestCheckList();
        }
        showDefaultWaitingDialog();
    }

    /**
     * The key matches the one the list response saves under for the current tagId. pageIndex is 1
     * wherever this is called, so the cached page replaces checkList rather than being appended.
     */
    private void loadLocalCheckList() {
        LogUtil.debug(TAG, "LoadLocalContent is in");
        String getCheckKey = TAG + "CHECK_LIST_BY_TAG_ID" + tagId;
        Map<String, Object> checkMapCache = loadCache(getCheckKey);
        if (null != checkMapCache) {
            loadCheckListFromMap(checkMapCache);
        }
    }

    private void loadLocalTagList() {
        LogUtil.debug(TAG, "loadLocalTagList is in");
        String tagListKey = TAG + "TAG_LIST";
        Map<String, Object> tagMapCache = loadCache(tagListKey);
        if (null != tagMapCache) {
            loadTagListFromMap(tagMapCache);
        }
    }

    private void requestTagList() {
        if (null != networkRequester) {
            int networkid = AppState.getInstance().getCurrentUserId();
            //request tags
            networkRequester.getCheckTagList(networkid, 0, 0, networkCallback);
        }
    }

    /**
     * Requests the current page of missions for tagId, with the same networkRequester guard as the
     * other requests.
     */
    private void requestCheckList() {
        if (null != networkRequester) {
            int networkid = AppState.getInstance().getCurrentUserId();
            //request mission by tag category
            networkRequester.getCheckListByTag(networkid, pageIndex, pageSize, tagId, networkCallback);
        }

    }

    /**
     * Reloads page 1 of whichever mode is active, search or tag.
     */
    @Override
    protected void onRefresh() {
        if (null != networkRequester) {
            pageIndex = 1;
            if (searching) {
                requestSearch(searchKeyword);
            } else {
                requestCheckList();
            }
            showDefaultWaitingDialog();
        }
    }

    @Override
    protected void onLoadMore(boolean bLoadFromUp) {
        // When everything is loaded, the loading state is stopped and pull-to-load is disabled
        // until refreshCheckList next handles a first page.
        if (checkList.size() < totalCount) {
            loadNextPage();
        }else {
            //pull up ,nothing update
            stopLoadMore();
            refreshListView.setPullLoadEnable(false);
        }
    }

    /**
     * The network load is skipped when a list is already shown, unless
     * ClingCommonUtil.isGlobalFlagEnabled returns true. Otherwise both the mission list and the
     * tags are requested, under one waiting dialog.
     */
    @Override
    protected void onNetworkReady() {
        LogUtil.debug(TAG, "onNetworkServiceConnected is in");
        boolean havemess = ClingCommonUtil.isGlobalFlagEnabled();
        // keep the shown list unless there is something new to load
        if (!havemess && null != checkList && 0 < checkList.size()) {
            return;
        }

        //request for the recommended check missions
        requestCheckList();
        //request for the tags
        requestTagList();
        showDefaultWaitingDialog();
    }

    /**
     * While searching, back restores tag mode: the tag bar and title return, the field is emptied,
     * and the cached first page of the current tag replaces the search results. Outside search
     * mode, the default back handling runs.
     */
    @Override
    protected void onNavBackClicked() {
        if (searching) {
            navigationBar.setNavTitle(R.string.Text_Social_AddCheck_NavTitle);
            navigationBar.showRightButton(true);
            RelativeLayout pullDownLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_AddCheck_PullDownMenu);
            pullDownLayout.setVisibility(View.VISIBLE);
            // Clearing the text also fires searchTextWatcher, which brings the hint background
            // back.
            searchEdit.setText(null);
            pageIndex = 1;
            checkList.clear();
            checkItemData.clear();
            if (null != checkAdapter) {
                checkAdapter.notifyDataSetChanged();
            }
            loadLocalCheckList();
            refreshCheckList(checkList);
            searching = false;
        } else {
            super.onNavBackClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar and refreshListView must be assigned by the time super.onCreate returns,
        // because the code below uses them.
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        navigationBar.setNavTitle(R.string.Text_Social_AddCheck_NavTitle);

        pullDownLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_AddCheck_PullDownMenu);
        searchEdit = (EditText) findViewById(R.id.Edit_Social_AddCheck_Search);
        tagScrollView = (HorizontalScrollView) findViewById(R.id.HSrcv_Social_AddCheck_PullDownMenu);
        tagScrollContainer = (LinearLayout) findViewById(R.id.Llay_Social_AddCheck_PullDownMenuScroll);
        // The strip is measured with unconstrained specs only to log its natural width.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tagScrollView.measure(w, h);
        LogUtil.debug(TAG, "measure is " + tagScrollView.getMeasuredWidth());
        pullDownLayout.setOnClickListener(pullDownClickListener);
        searchEdit.setOnEditorActionListener(searchEditorListener);
        searchEdit.addTextChangedListener(searchTextWatcher);
        LayoutInflater _inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View poptipsView = _inflater.inflate(R.layout.popwindow_social_addcheck, null);
        // The popup is full width and 400dp tall. It starts non-focusable, and the pull-down click
        // makes it focusable each time it is shown.
        popupWindow = new PopupWindow(poptipsView, LinearLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dipToPx(400.0F), false);
        tagGridView = (GridView) poptipsView.findViewById(R.id.Grdv_Social_AddCheck_TagList);
        // Cached tags and the cached first page of tag 0 are shown before any network reply
        // arrives.
        loadLocalTagList();
        buildTagScroll(tagList);
        tagGridView.setOnItemClickListener(tagItemClickListener);
        loadLocalCheckList();
        refreshCheckList(checkList);
    }

    @Override
    protected void onListItemClick(int itemPosition) {
        LogUtil.debug(TAG, "position is " + itemPosition);
        // List positions are offset by one, since position 0 is not a mission row; position 1 maps
        // to checkList index 0. Positions past the list, and clicks before an adapter exists, are
        // ignored.
        if (null == checkAdapter || 0 >= itemPosition || itemPosition > checkList.size()) {//not in list content as header or footer etc.
            return;
        }
        Mission _mission = checkList.get(itemPosition - 1);
        if (null != _mission) {
            Bundle checkDetailBundle = new Bundle();
            // Chooses the detail view type: not joined; joined but not checked today; or checked.
            checkDetailBundle.putInt(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_VIEW_TYPE, _mission.isJoined == 0 ? CheckDetailActivity.CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_JOININ :
                    (_mission.isChecked == 0 ? CheckDetailActivity.CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_CHECKED : CheckDetailActivity.CHECK_DETAIL_VIEW_TYPE_INDEX_CHECKED));
            checkDetailBundle.putInt(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_ID, _mission.missionId);
            checkDetailBundle.putString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME, _mission.title);
            if (null != _mission.cover) {
                checkDetailBundle.putString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR, _mission.cover);
            }
            startPage(CheckDetailActivity.class, checkDetailBundle);
        }
    }

    /**
     * Returning false leaves fling gestures unconsumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "mHScrvPullDownMenu width is " + tagScrollView.getWidth());
    }

    @Override
    protected void initListView() {
        // Called by the base class to bind its refreshListView to this layout's XListView.
        refreshListView = (XListView) findViewById(R.id.Lstv_Social_AddCheck_CheckList);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Social_AddCheck_Navigation);
    }

    @Override
    protected void setActivityContentLayout() {
        // Supplies the layout whose view ids every findViewById in this activity expects.
        setContentView(R.layout.activity_social_addcheck);
    }
}
