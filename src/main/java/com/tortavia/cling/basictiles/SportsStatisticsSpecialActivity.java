/*
 * Shows a stats header for one sport type above a list of six fixed rows. Each resume requests
 * weight data from a fixed start time up to now. The data/pagerweight and data/getweight replies
 * are only logged and no other response is handled, so the screen never changes after onCreate.
 * Pull-to-load and refresh are turned on, but their callbacks only log.
 */
package com.tortavia.cling.basictiles;

import android.os.Bundle;
import android.os.Handler;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.SportsStatsHeaderView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SportsStatisticsSpecialActivity extends ClingFinalBaseActivity {
    private SportsStatsCellData headerCell;
    private String TAG = SportsStatisticsSpecialActivity.class.getSimpleName();

    private int sportType;
    private long dayTime;

    ArrayList<Map<String, Object>> cellList = new ArrayList<Map<String, Object>>();
    private Handler handler;

    /**
     * Reached through the list's pull-to-refresh, which onCreate turns on; nothing is reloaded
     * here.
     */
    @Override
    protected void loadData() {
        LogUtil.d(TAG,"onRefreshingView is in");

    }
    @Override
    protected void onLoadMore(boolean pullRefresh) {
        LogUtil.d(TAG,"onLoadMoreItems is in");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        handler = new Handler();
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setVerticalScrollBarEnabled(false);
        refreshListView.setHorizontalScrollBarEnabled(false);
        Bundle extras = this.getIntent().getExtras();
        sportType = extras.getInt("sportType");
        // Unlike the other tile pages, the type and day are used without a range check.
        dayTime = TimeUtils.getDayBeginTime(extras.getLong("daytime"));


        headerCell = new SportsStatsCellData();
        headerCell.day = dayTime;
        headerCell.type = sportType;
        navigationBar.setNavTitle(ClingCommonUtil.getHealthCategoryName(sportType));

        LogUtil.d(TAG, "mSsh.mlDayBeginTime: %d, mSsh.mnSportType: %d", headerCell.day, headerCell.type);
        addHeader();
        List<Map<String, String>> list = new ArrayList<>();
        Map<String,String> map = new HashMap<>();
        map.put("tv", "tv");
        // The same map is added six times, giving six identical rows.
        list.add(map);
        list.add(map);
        list.add(map);
        list.add(map);
        list.add(map);
        list.add(map);

        // SimpleAdapter puts each row's "tv" value into the R.id.tv view of item_lv.
        SimpleAdapter adapter  = new SimpleAdapter(SportsStatisticsSpecialActivity.this,list, R.layout.item_lv, new String[]{"tv"}, new int[]{R.id.tv});
        refreshListView.setAdapter(adapter);
    }


    private void addHeader() {
        SportsStatsHeaderView  statsHeaderView = new SportsStatsHeaderView(this, null);
        // The header timestamp is the day start shifted by getTimezoneOffsetWithDstFromChinaTz.
        statsHeaderView.timeStamp = this.headerCell.day + TimeUtils.getTimezoneOffsetWithDstFromChinaTz();
        statsHeaderView.statsType = this.headerCell.type;
        // Stats are loaded once, before the header is added to the list.
        statsHeaderView.refreshStats();
        refreshListView.addHeaderView(statsHeaderView);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // A new weight request is sent on every resume.
        requestWeightData();
    }
    private ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onNetworkFailed(UploadRequest request, Object detailMsg) {
            // Failures are ignored, with no toast and no dialog.
            return;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object downloadFileName) {
        }

        @Override
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/pagerweight")){
                LogUtil.d(TAG,"jdoe onResponse data/pagerweight map is "+map.toString());
            }else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight")){
                LogUtil.d(TAG,"jdoe onResponse data/getweight map is "+map.toString());

            }
            // Every response returns false, whatever its URL.
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };
    private void requestWeightData() {
        if (networkRequester != null) {
            // The range runs from a fixed start time up to the current time in seconds.
            long lastDay = TimeUtils.currentTimeSeconds();
            long firstDay = 1553011200L;
            networkRequester.getWeightData(firstDay, lastDay, networkListener);

        }
    }

}
