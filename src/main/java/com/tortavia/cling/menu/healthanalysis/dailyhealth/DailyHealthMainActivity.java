/*
 * Shows one day's health score in a swipeable pager and, behind a navigation-bar toggle, a list of
 * weekly health index stats. Opening or changing the day calls requestDayStats. Its minute-data
 * response leads to loadDayHealthIndex, then to a health index detail response, which reads the
 * stored HealthIndexData for selectedTime and pushes it into each score page through
 * showHealthScore. The week list grows one week at a time: loadMoreStats either finds enough
 * stored records or requests a pager page, and each completion rebuilds the list and advances
 * weekOffset. Network callbacks arrive on responseListener, are routed by request URL prefix, and
 * post their UI work back through runOnUiThread.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.adapter.ViewPagerAdapter;
import com.tortavia.cling.basictiles.SportsStatsCellData;
import com.tortavia.cling.basictiles.SportsStatsCellHolder;
import com.tortavia.cling.baseview.ClingPageDotView;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.HealthIndexListTopView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.menu.healthanalysis.FiveDayStatsActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class DailyHealthMainActivity extends ClingFinalBaseActivity  {
    private final String logTag = DailyHealthMainActivity.class.getSimpleName();

    /**
     * Start of the day being shown. Each date step re-normalizes it with getDayBeginTime, and
     * updateDateArrows keeps it at or above the fixed lower bound.
     */
    private long selectedTime = DateUtil.getDayBeginNow();
    List<View> scoreViews;

    private ClingViewPager contentPager = null;

    private SportsStatsCellData headerItem;
    /**
     * Optional score pages. Each stays null when its feature is disabled or unsupported at setup,
     * and showHealthScore skips the null ones.
     */
    private HealthScoreStepCalView stepsView;
    private HealthScoreStepCalView caloriesView;
    private HealthScoreHrTempView tempView;
    private HealthScoreHrTempView heartRateView;
    private HealthScoreSleepView sleepView;

    private ImageView leftArrow;
    private ImageView rightArrow;

    private final int firstIndex = 0;
    private final int secondIndex = 0;

    /**
     * Page positions counted from 1. initWeekOffsets renumbers thirdPage through sixthPage to 1
     * through 4 on large screens.
     */
    private int startPage = 1;
    private int secondPage = startPage + 1;
    private int thirdPage = secondPage + 1;
    private int fourthPage = thirdPage + 1;
    private int fifthPage = fourthPage + 1;
    private int sixthPage = fifthPage + 1;
    /**
     * Index of the next week to add to the stats list, with 0 being the current week. getView only
     * triggers more loading once this is above 0, so the first load comes from the navigation-bar
     * toggle.
     */
    private int weekOffset = 0;
    /**
     * True while a week request is waiting for its pager response.
     */
    private boolean isWeekRequestPending = false;

    /**
     * Rebuilt by buildStatsItems as exactly two maps: the "statstop" header item, then the
     * "statscell" list holding all week cells.
     */
    private ArrayList<Map<String, Object>> listItems = null;

    private HealthStatsAdapter statsAdapter = null;
    /**
     * Cells accumulate across rebuilds and are not cleared, so isWeekCellAdded is what keeps a
     * week from being added twice.
     */
    private ArrayList<SportsStatsCellData> statsCells = null;

    private boolean isListShown = false;
    private int statsBottom;

    /**
     * Adds nothing to ViewPagerAdapter. Its type lets showHealthScore cast the pager's adapter
     * back and fetch page 0.
     */
    private class HealthScorePagerAdapter extends ViewPagerAdapter {
        public HealthScorePagerAdapter(List<View> mlistviews) {
            super(mlistviews);

        }

    }

    public DailyHealthMainActivity() {
    }

    /**
     * Asks the server for the health index of selectedTime; the detail response then reads the
     * local data and draws it. Nothing is requested without a network service.
     */
    private void loadDayHealthIndex() {
        HealthIndexData healthIndexData = null;
        LogUtil.info(logTag, "getDayHealthIndexModel: %d(%s)", selectedTime, TimeUtils.formatDateText(selectedTime));
        healthIndexData = ClingCommonUtil.getHealthIndexData(selectedTime);

        if ( networkService != null ){
            networkRequester.getHealthIndex(selectedTime, responseListener);
        }
    }
    
    /**
     * Averages the stored health index over the week starting at weekTime, counting only positive
     * values. The window runs from weekTime to weekTime + 604799 seconds. Records from today
     * onward are replaced by today's live HealthIndexData. For example, values 80, 0 and 70 give
     * (80 + 70) / 2 = 75. With no records, or no positive value, the result stays 0.0.
     */
    private double computeWeekAverage(long weekTime) {
        long today = TimeUtils.getNowMillis() / 1000;
        long weekBeginToday = TimeUtils.getWeekBeginTime(today);
        int totalCount = 0;
        double total = 0.0;
        ArrayList<LevelRecord> records = null;

        if ( weekTime >= weekBeginToday ) {
            TimeUtils.getWeekdayIndex(today);
        }

        long weekStart = weekTime;
        long weekEnd = weekTime + 7*24*3600 - 1;
        records =
                ClingDatabase.getInstance().getHealthIndexListBetween(weekStart,
                                                                      weekEnd);
        if ( records != null )  {
            for ( LevelRecord record : records ) {
                double index = record.index;

                // today's index comes from the current health data instead of the stored record
                if ( record.time >= TimeUtils.getTodayStart() ) {
                    HealthIndexData info = ClingCommonUtil.getHealthIndexData(TimeUtils.getTodayBegin());
                    index =  info.mnHealthIndex;    
                }

                if ( index > 0.0 ) {
                    totalCount++;
                    total += index;                       
                }
            }
            // Keeps the division from running when every index was zero or negative.
            if  ( totalCount > 0 ){
                total /= totalCount;
            }
        }
        
        return total;
    }

    /**
     * The pending flag is raised only when a request is actually sent. Both pager callbacks clear
     * it, and getView will not load more while it is set.
     */
    private void requestWeekIndexes(long time, int startOffset, int endOffset) {
        if ( networkService != null ){
           isWeekRequestPending = true;
           networkRequester.getHealthIndexList(time, startOffset, endOffset, responseListener);
        }

    }

    /**
     * Posts to the UI thread because it is called from network callbacks. Page 0 is always the
     * HealthScoreView added first in setupScoreViews, so the cast holds. The other pages are
     * updated only if they were created. The top buttons are re-enabled even when the pager has no
     * adapter yet.
     */
    private void showHealthScore(final HealthIndexData indexData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HealthScorePagerAdapter adapter =
                        (HealthScorePagerAdapter) contentPager.getAdapter();
                if ( adapter != null ){
                    HealthScoreView v0 = (HealthScoreView)adapter.getViewAt(0);
                    v0.updateScores(indexData);
                    // 更新心率ScoreView
                    if ( heartRateView != null ) {
                        heartRateView.updateScore(indexData, selectedTime);
                    }

                    // 更新体温ScoreView
                    if ( tempView != null ) {
                        tempView.updateScore(indexData, selectedTime);
                    }

                    // 更新睡眠ScoreView
                    if ( sleepView != null ) {
                        sleepView.updateSleepScore(indexData, selectedTime);
                    }

                    // 更新步数ScoreView
                    if ( stepsView != null ) {
                        stepsView.updateStepCal(indexData, selectedTime);
                    }

                    // 更新卡路里ScoreView
                    if ( caloriesView != null ) {
                        caloriesView.updateStepCal(indexData, selectedTime);
                    }
                }

                setTopButtonsClickable(true);
            }
        });
    }

    /**
     * Leaves statsAdapter null when items is null, which refreshStatsList checks before attaching
     * it.
     */
    private void createStatsAdapter(ArrayList<Map<String, Object>> items) {
        if ( items != null ){
            statsAdapter = new HealthStatsAdapter(this, items);
        }
    }

    /**
     * Rebuilds listItems from scratch on each call while keeping statsCells. Weeks 0 through
     * weekOffset are checked, so with weekOffset 2 the current week and the two before it are each
     * added once if missing.
     */
    private void buildStatsItems() {

        if ( listItems == null ){
            listItems = new ArrayList<Map<String, Object>>();
        }
        listItems.clear();
        Map <String,Object> itemMap;
            
        // 添加当日的视图项
        itemMap = new HashMap<String,Object>();
        itemMap.put("statstop", headerItem);
        listItems.add(itemMap);
        
        // 添加cell
        if ( statsCells == null ) {
            statsCells = new ArrayList<SportsStatsCellData>();
        }
        for (int i = 0; i <= weekOffset; i++) {
            if (!isWeekCellAdded(i)) {
               statsCells.addAll(buildWeekCells(i));
            }
        }
        
        itemMap = new HashMap<String,Object>();
        itemMap.put("statscell", statsCells);
        listItems.add(itemMap);
    }

    /**
     * The first call creates the adapter and attaches it to listView. Later calls hand the rebuilt
     * items to the existing adapter.
     */
    private void refreshStatsList() {

        buildStatsItems();

        if ( statsAdapter == null ) {
            createStatsAdapter(listItems);
            if ( statsAdapter != null ) {
                listView.setAdapter(statsAdapter);
            }
        }else{
            statsAdapter.updateItems(listItems);
        }
    }

    /**
     * Looks up the three top controls by id on each call and applies the change on the UI thread,
     * so it can be called from network callbacks.
     */
    private void setTopButtonsClickable(final boolean clickable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ImageView)findViewById(R.id.Imgv_Health_Score_Top_Left)).setClickable(clickable);
                ((ImageView)findViewById(R.id.Imgv_Health_Score_Top_Right)).setClickable(clickable);
                ((Button)findViewById(R.id.Btn_Health_Score_Top_Date)).setClickable(clickable);
            }
        });
    }

    /**
     * Mode numbers match those passed to applyMode in setupScoreViews: 0 heart rate, 1
     * temperature, 2 sleep, 3 steps, 4 calories. Any other mode returns an empty string because no
     * resource id is set.
     */
    private String getRangeTitle(int scoreMode) {
        int rangeTitleId = 0;

        switch ( scoreMode ) {
            case 0:
                rangeTitleId = R.string.TEXT_HEARTRATE_RANGE;
                break;
            case 1:
                rangeTitleId = R.string.TEXT_TEMPERATURE_RANGE;
                break;
            case 2:
                rangeTitleId = R.string.TEXT_SLEEP_RANGE;
                break;
            case 3:
                rangeTitleId = R.string.TEXT_STEPS_RANGE;
                break;
            case 4:
                rangeTitleId = R.string.TEXT_CALORIES_RANGE;
                break;

            default:
                break;
        }

        String tempRangeTitle = rangeTitleId > 0 ? getResources().
                getString(rangeTitleId) : "";

        return tempRangeTitle;
        
    }
    /**
     * Steps back whole weeks from the week containing headerItem.day, which is today's start. For
     * example, index 2 gives that week's begin minus 1209600 seconds. The result is also the key
     * that isWeekCellAdded matches on.
     */
    private long getWeekStartTime(int index) {
        return TimeUtils.getWeekBeginTime(headerItem.day)
                - index * 7 * 24 * 3600;
    }

    /**
     * Showing slides the list background in only when it is not already visible. Hiding starts the
     * slide-out only if the background was visible, then sets it to GONE right away in either
     * case.
     */
    private void setStatsListVisible(boolean visible) {
        int bottom = statsBottom;
        GeoUtil.dpToPx(44.0F);
        isListShown = visible;
        View statsListBg =
                findViewById(R.id.Rlay_Health_Score_list_bg);

        if (visible) {
            if(statsListBg.getVisibility() != View.VISIBLE){
                statsListBg.setVisibility(View.VISIBLE);
                ViewAnimator.startTranslateTopIn(this, statsListBg);
            }
        } else {
            if(statsListBg.getVisibility() == View.VISIBLE){
                ViewAnimator.startTranslateTopOut(this, statsListBg);
            }
            statsListBg.setVisibility(View.GONE);
        }
    }

    /**
     * While weekOffset is 0, the count is today's weekday index from TimeUtils; otherwise it is a
     * full 7 days.
     */
    private int getWeekDayCount(int weekIndex) {
        if (weekOffset == 0) {
            return TimeUtils.getWeekdayIndex(TimeUtils.getNowMillis() / 1000);
        }

        return 7;
    }

    /**
     * Produces a header cell carrying the week average, followed by day cells newest first. With a
     * day count of 3, the day cells fall at weekStartTime plus 2, 1 and 0 days, so the last cell
     * shares the week start time with the header.
     */
    private ArrayList<SportsStatsCellData> buildWeekCells(int weekIndex) {
        int i;
        ArrayList<SportsStatsCellData> result = new ArrayList<SportsStatsCellData>();
        SportsStatsCellData dayCell = null;
        int dayCount = getWeekDayCount(weekIndex);
        long weekStartTime = getWeekStartTime(weekIndex);
        // build week average stats cell
        dayCell = new SportsStatsCellData();
        dayCell.isHeader = true;
        dayCell.day = weekStartTime;
        dayCell.displayMode = 1;
        //计算周平均
        dayCell.value = computeWeekAverage(dayCell.day);
        result.add(dayCell);

        // build day stats cell
        for (i = 0; i < dayCount; i++) {
            dayCell = new SportsStatsCellData();
            dayCell.isHeader = false;
            dayCell.day =
                    weekStartTime
                            +  (dayCount - 1 - i) * 24 * 3600;
            dayCell.displayMode = 1;
            result.add(dayCell);
        }

        return result;
    }

    /**
     * A week counts as present when any cell's day equals its start time. Both the header and the
     * oldest day cell carry that value.
     */
    private boolean isWeekCellAdded(int weekIndex) {
        boolean result = false;
        long weekStart = getWeekStartTime(weekIndex);

        if ( statsCells != null ) {
            for(SportsStatsCellData item : statsCells){
                if ( item.day == weekStart ) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Position 0 is not looked up; other positions are shifted down by one before asking the
     * adapter. Only SportsStatsCellData items act: they close the list and reload the tapped day.
     */
    @Override
    protected void onListItemClick(int position) {
        Object item;
        if ( position > 0 ) {
            item = statsAdapter.getItem(position-1);
            if ( item != null && item instanceof SportsStatsCellData){
                SportsStatsCellData cell = (SportsStatsCellData)item;
                setStatsListVisible(false);
                selectedTime = TimeUtils.getDayBeginTime(cell.day);
                updateDateArrows();
                reloadDay();
            }
        }
    }

    /**
     * Entry point from the base activity's data loading. It starts the same request chain as a
     * date change.
     */
    @Override
    protected void loadData() {
        requestDayStats();
    }

    protected void onEmptyRefresh() {

    }

    /**
     * Disables the top buttons so another date change cannot start mid-load. showHealthScore or
     * onNetworkFailed turns them back on.
     */
    private void reloadDay() {
        setTopButtonsClickable(false);
        updateDateText();
        requestDayStats();
    }

    private void updateDateText() {
        Button dateText = (Button) findViewById(R.id.Btn_Health_Score_Top_Date);
        dateText.setText(TimeUtils.formatMonthDayText(selectedTime));
    }

    /**
     * Clamps selectedTime first, so a date before the bound snaps to that bound's day start. The
     * right arrow hides for today or later, and the left arrow hides at the bound.
     */
    private void updateDateArrows() {
        if ( selectedTime < 1388505600 ) { //2014/1/1
            selectedTime = TimeUtils.getDayBeginTime(1388505600);
        }

        if ( selectedTime >= TimeUtils.getTodayStart())  {
            rightArrow.setVisibility(View.GONE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);   
        }
        
        if ( selectedTime <= 1388505600 ) { //2014/1/1
            leftArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Works out the day range of week weekOffset and how many records are stored for it. Week 0
     * runs from this week's begin to today's begin, so on the third day totalDay is 2 * 86400 /
     * 86400 + 1 = 3. Older weeks span 604799 seconds, giving 6 + 1 = 7. The list is refreshed
     * first in either case.
     */
    private void loadMoreStats() {
        int weekIndex = weekOffset;
        int count = 0;
        long endTime;
        long startTime = TimeUtils.getWeekBeginNow();

        if (weekIndex == 0) {
            // 0表示今日
            endTime = TimeUtils.getTodayBegin();
        } else {
            startTime = startTime - weekIndex * 7 * 24 * 3600;
            endTime = startTime + 7 * 24 * 3600 - 1;
        }

        int totalDay = (int)( (endTime - startTime) / (24 * 3600) ) +  1;

        count = ClingDatabase.getInstance().countHealthIndexBetween(startTime, endTime);

        refreshStatsList();

        // Only weeks at least two back can skip the network when they are fully stored. In that
        // case weekOffset advances here, and the new week is built on the next refresh. The
        // current and previous weeks are always requested, with endTime, 1 and totalDay.
        if (count >= totalDay && startTime < TimeUtils.getWeekBeginNow() - 7 * 24 * 3600) {
            // 更新本地数据已经填充免去网络连接
            // 准备加载下一周了
            weekOffset++;
        } else {
            requestWeekIndexes(endTime, 1, totalDay);
        }
    }

    /**
     * Routes each response by the request URL's prefix under the server base URL.
     */
    private final ResponseListener responseListener = new ResponseListener() {

        @Override
        public boolean onSimpleResponse(UploadRequest request,
                                        HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request,
                                  HashMap<String, Object> result) {
            // Final step of a day load. The data is read locally by selectedTime rather than taken
            // from result.
            if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/detail?")) {
                dismissLoading();
                String dateText = TimeUtils.formatDateText(selectedTime);
                LogUtil.info(logTag, "getDayHealthIndexModel: %d(%s)", selectedTime, dateText);
                HealthIndexData indexData;
                indexData = ClingCommonUtil.getHealthIndexData(selectedTime);
                showHealthScore(indexData);

            }else if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/calendar?")) {
                dismissLoading();
            }else if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount")) {

                // checkAndDownloadMinuteDataDefault is given this listener. When it returns false
                // the chain stops here, and later responses pick it up again.
                if ( !networkRequester.checkAndDownloadMinuteDataDefault(selectedTime, result, this) )
                    return true;

                loadDayHealthIndex();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?") || 
            		request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2?")) {
                loadDayHealthIndex();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/pager?")){
                // Pager completion: refreshes the list and advances weekOffset on the UI thread,
                // then clears the pending flag so getView may ask for the next week.
                dismissLoading();
                runOnUiThread( new Runnable() {
                    public void run() {
                        refreshStatsList();
                        weekOffset++;
                        isWeekRequestPending = false;
                    }
                });
            }
            // Returns true whether or not the URL matched a branch.
            return true;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {

        }

        // Each failure still moves the flow forward. A detail failure draws whatever is stored,
        // and minute or stats failures go on to the health index request. A pager failure advances
        // weekOffset like a success, so scrolling does not stall. In every case loading is
        // dismissed, an error toast is shown and the top buttons are re-enabled.
        @Override
        public void onNetworkFailed(UploadRequest request, Object failedData) {

            dismissLoading();
            showErrorToast(failedData);
            if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/detail?")) {
                HealthIndexData indexData;
                indexData = ClingCommonUtil.getHealthIndexData(selectedTime);
                showHealthScore(indexData);

            }else if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/calendar?")) {

            }else if ( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activity/minute/itemcount")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activitystats2?")) {
                loadDayHealthIndex();
            }  else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/pager?")){


                runOnUiThread( new Runnable() {
                    public void run() {
                        refreshStatsList();
                        weekOffset++;
                        isWeekRequestPending = false;
                    }
                });
            }

            setTopButtonsClickable(true);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object file) {

        }
    };

    /**
     * Starts a day load with the loading indicator. The minute item count response continues the
     * chain in responseListener.
     */
    private void requestDayStats() {
        if ( networkService != null ){
            showLoading();
            networkRequester.requestMinuteDataByDay(selectedTime, responseListener);
        }
    }

    /**
     * Renumbers the page fields only on large screens; other screens keep 3 through 6.
     */
    private void initWeekOffsets(){
        if(GeoUtil.isLargeScreen()) {
            thirdPage = 1;

            fourthPage = 1 + 1;
            fifthPage = fourthPage + 1;
            sixthPage = fifthPage + 1;

        }
    }

    public class HealthStatsAdapter extends BaseListAdapter {

        public HealthStatsAdapter(Context context, List<? extends Map<String, ?>> items){
            super(context, items);
        }

        /**
         * Builds view type 0 as the list's top view and other types as stats cells, storing each
         * cell's holder in its tag for reuse. The top view always shows today's health index,
         * whatever day is selected.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View view = convertView;

            if ( view == null ) {
                if ( viewType == 0 ) {
                    view = new HealthIndexListTopView(context, null);
                }else{
                    view = inflater.inflate(R.layout.view_sports_stats_cell, null);
                    SportsStatsCellHolder holder = new SportsStatsCellHolder(view);
                    view.setTag(holder);
                }
            }

            Object item = getItem(position);

            if ( view != null && item != null ) {
                if ( viewType == 0 ) {
                    SportsStatsCellData headerItem = (SportsStatsCellData) ((Map) item).get("statstop");

                    HealthIndexData healthIndex = ClingCommonUtil.getHealthIndexData(TimeUtils.getTodayBegin());

                    ((HealthIndexListTopView)view).setHealthIndex(healthIndex);
                }else{
                    SportsStatsCellData cellData = (SportsStatsCellData)item;
                    ((SportsStatsCellHolder)view.getTag()).bind(cellData);
                }
            }

            // Reaching the last row loads another week, but only after the first load has advanced
            // weekOffset and while no pager request is outstanding.
            if (weekOffset > 0 && !isWeekRequestPending && position >= getCount() - 1) {
                // Load more, ready the next week cells
                loadMoreStats();
            }

            return view;
        }
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Health_Score_Navigationbar);
    }

    @Override
    protected void initListView() {
        listView = (XListView) findViewById(R.id.XListv_Health_Score_list);
    }

    /**
     * Toggles the list. Opening it loads week weekOffset before the list is shown.
     */
    @Override
    protected void onNavRightClick() {
        isListShown = !isListShown;
         if (isListShown) {
            loadMoreStats();
         }
        setStatsListVisible(isListShown);
    }

    public void onBtn5DayStatsClicked(View view) {
        startPage(FiveDayStatsActivity.class);
    }

    public void onCalendarClicked(View view) {
        onNavRightClick();
    }

    /**
     * Page 0 is always the overall HealthScoreView. The other pages are added in a fixed order
     * only if their feature is enabled and supported now, so page positions differ between
     * devices. The page dot count follows the number of pages.
     */
    private void setupScoreViews() {
        scoreViews = new ArrayList<>();
        HealthScoreView healthView = new HealthScoreView(this,null);

        scoreViews.add(healthView);

        long currentTime = HealthScoreCalculator.getCurrentMillis();
        boolean bHeartRateFunctionEnabled = ClingCommonUtil.isHeartRateEnabled();
        if ( bHeartRateFunctionEnabled && HealthScoreCalculator.isHeartRateSupported(currentTime) ) {
            heartRateView = new HealthScoreHrTempView(this, null);
            heartRateView.applyMode(0, selectedTime);
            String rangeTitle = getRangeTitle(0);
            heartRateView.setRangeTitle(rangeTitle);
            scoreViews.add(heartRateView);
        }

        boolean bTempFunctionEnabled = ClingCommonUtil.isTempEnabled();
        if ( bTempFunctionEnabled && HealthScoreCalculator.isTempSupported(currentTime) ) {
            tempView = new HealthScoreHrTempView(this, null);
            tempView.applyMode(1, selectedTime);
            String rangeTitle = getRangeTitle(1);
            tempView.setRangeTitle(rangeTitle);
            scoreViews.add(tempView);
        }

        if ( HealthScoreCalculator.isSleepSupported(currentTime) ) {
            sleepView = new HealthScoreSleepView(this, null);
            sleepView.applyMode(2, selectedTime);
            String rangeTitle = getRangeTitle(2);
            sleepView.setRangeTitle(rangeTitle);
            scoreViews.add(sleepView);
        }

        if ( HealthScoreCalculator.isStepSupported(currentTime) ) {
            stepsView = new HealthScoreStepCalView(this, null);
            stepsView.applyMode(3, selectedTime);
            String rangeTitle = getRangeTitle(3);
            stepsView.setRangeTitle(rangeTitle);
            scoreViews.add(stepsView);
        }

        if ( HealthScoreCalculator.isCalorieSupported(currentTime) ) {
            caloriesView = new HealthScoreStepCalView(this, null);
            caloriesView.applyMode(4, selectedTime);
            String rangeTitle = getRangeTitle(4);
            caloriesView.setRangeTitle(rangeTitle);
            scoreViews.add(caloriesView);
        }


        if ( scoreViews != null && scoreViews.size() > 0 ) {
            ClingPageDotView pageDot = (ClingPageDotView)findViewById(R.id.Pdv_Health_Score_Content);
            pageDot.setupView(scoreViews.size());
        }

        HealthScorePagerAdapter adapter = new HealthScorePagerAdapter(scoreViews);
        contentPager.setAdapter(adapter);
        contentPager.setScrollable(true);
    }

    /**
     * Order matters here. headerItem must exist before any week calculation, and contentPager must
     * be found before setupScoreViews sets its adapter. navigationBar and listView are used right
     * after super.onCreate, so they must already be assigned by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(logTag);

        initWeekOffsets();

        headerItem = new SportsStatsCellData();
        headerItem.day = TimeUtils.getTodayBegin();

        navigationBar.setNavTitle(R.string.Text_dailystats_NavTitle);
        navigationBar.setNavRightImage(R.drawable.report_list_3x);
        navigationBar.setStatusBarOffset(GeoUtil.dpToPx(10));

        contentPager = (ClingViewPager)findViewById(R.id.Vpage_Health_Score_Content);
        leftArrow = (ImageView)findViewById(R.id.Imgv_Health_Score_Top_Left);
        rightArrow = (ImageView)findViewById(R.id.Imgv_Health_Score_Top_Right);

        if ( listView != null ) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
        }
        
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the page dots in step with the selected page.
                ClingPageDotView pageDot = (ClingPageDotView) findViewById(R.id.Pdv_Health_Score_Content);
                pageDot.setHighlight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });

        setupScoreViews();
        updateDateText();
    }

    /**
     * Moves back one day (86400 seconds), normalizes to the day start, then clamps, updates the
     * arrows and reloads.
     */
    public void onDateLeft(View btn) {
        selectedTime = TimeUtils.getDayBeginTime(selectedTime - 24 * 3600);
        updateDateArrows();
        reloadDay();
    }

    /**
     * Same as onDateLeft, but one day forward.
     */
    public void onDateRight(View btn) {
        selectedTime = TimeUtils.getDayBeginTime(selectedTime + 24 * 3600);
        updateDateArrows();
        reloadDay();
    }
    /**
     * A fling that starts inside the pager returns false without reaching the base class, leaving
     * the horizontal swipe to the pager.
     */
    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
            float velocityY) {  
    	
    	if( contentPager != null &&  isPointInView((int)e1.getX(), 
                                                   (int)e1.getY(), 
                                                   contentPager) ) {
    		return false;
    	}
    	
    	return super.onFling(e1, e2, velocityX, velocityY);
    }  
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Supplies the layout to the base activity; the view ids looked up throughout the activity
     * come from it.
     */
    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_health_score);
    }

}
