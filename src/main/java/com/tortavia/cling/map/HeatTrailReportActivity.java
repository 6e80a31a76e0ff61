/*
 * Shows a workout report for one week, month or year. It loads the period's statistics from the
 * network and fills summary figures, three grouped bar charts, a per-sport list, comparison bars
 * against the previous period and a personal-best list. reportType and startTime together pick the
 * period. The tabs and arrow buttons change them, then call loadTrailData, whose response listener
 * parses the JSON with Gson and runs updateTrailData on the UI thread. The share button captures
 * two bitmaps of the layout into AppState. onCreate must run initViews before initReportData,
 * because the second uses every view the first finds.
 */
package com.tortavia.cling.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.roundedimageview.RoundedImageView;
import com.tortavia.cling.map.heatadapter.TPBarDataView;
import com.tortavia.cling.map.heatadapter.TrailReportBean;
import com.tortavia.cling.map.heatadapter.TrailReportClassifiedAdapter;
import com.tortavia.cling.map.heatadapter.TrailReportPersonalAdapter;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.Logger;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

// 热身战报
public class HeatTrailReportActivity extends ClingFinalBaseActivity {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = HeatTrailReportActivity.class.getSimpleName();

    private ImageView backImage;
    private TextView weekText;
    private TextView monthText;
    private TextView yearText;
    private TextView timeRangeText;
    private ImageView timeLeftImage;
    private ImageView timeRightImage;

    private ImageView shareImage;

    private RoundedImageView avatarView;

    private TextView nicknameView;
    private ImageView logoImage;
    private TextView sweatTipView;
    private TextView trailDaysView;
    private TextView trailTimesView;
    private TextView calDataView;
    private TextView coinsDataView;

    private BarChart weekChart;

    private BarChart monthChart;

    private BarChart yearChart;

    private TextView distanceCompareView;
    private TextView disCompareTimeThisView;
    private TextView disCompareTimeLastView;
    /**
     * Declared as a TextView but used as a horizontal bar. updateCompareBar sets its layout width
     * in pixels so that its length shows the ratio between this period's value and the last one.
     */
    private TextView disCompareProgressThis;
    private TextView compareDisThisValueView;
    private TextView disCompareProgressLast;
    private TextView compareDisLastValueView;

    private TextView caloriesCompareView;
    private TextView calCompareTimeThisView;
    private TextView calCompareTimeLastView;
    private TextView calCompareProgressThis;
    private TextView compareCalThisValueView;
    private TextView calCompareProgressLast;
    private TextView compareCalLastValueView;

    private TextView personalTitleView;

    private NestedScrollView scrollView;

    /**
     * These lists hold one BarEntry per slot: 7 for a week, the month's day count for a month, and
     * 12 for a year. updateTrailData clears and refills them on each response. The entry for slot
     * num sits at index num − 1. initReportData creates them before any chart refresh reads them.
     */
    private ArrayList<BarEntry> weekCalEntries;
    private ArrayList<BarEntry> monthCalEntries;
    private ArrayList<BarEntry> yearCalEntries;
    private ArrayList<BarEntry> weekCoinEntries;
    private ArrayList<BarEntry> monthCoinEntries;
    private ArrayList<BarEntry> yearCoinEntries;


    /**
     * Static, so the value is shared by every instance of this activity and outlives it. After
     * updateTrailData it holds the distance in kilometres, rounded to two decimals.
     */
    private static double compareDistanceThis;
    private static double compareDistanceLast;

    /**
     * Calorie totals for this period and the previous one, copied unchanged from the response.
     */
    private static int compareCaloriesThis;
    private static int compareCaloriesLast;

    /**
     * Anchor of the displayed period, in seconds. It starts at the time the activity object is
     * created. moveTimeBack and moveTimeForward shift it by one period. Switching tabs does not
     * reset it, so a month or year view opens on the period that contains the current anchor.
     */
    private long startTime = TimeUtil.currentTimeSeconds();  // 开始时间
    /**
     * Read once, when the activity object is constructed, and sent with every statistics request.
     */
    private int userId = AppState.getInstance().getUserId();


    // 报表类型： 1周 2月 3年
    private static int reportType;

    /**
     * This same list object is handed to classifiedAdapter in initReportData, so refilling it in
     * place and calling notifyDataSetChanged is how the adapter sees new data. The capacity of 10
     * is only an initial size.
     */
    private static ArrayList<TrailReportBean.TypeTotalItem> classifiedDatas = new ArrayList<>(10);
    /**
     * personalDatas is the list behind personalAdapter. personalDatasBackup keeps the full sorted
     * list so that the share flow can copy it back after the on-screen list has been cut to five
     * items.
     */
    private static ArrayList<TrailReportBean.TypeBestItem> personalDatas = new ArrayList<>();
    private static ArrayList<TrailReportBean.TypeBestItem> personalDatasBackup = new ArrayList<>();


    /**
     * Both adapters are built in initReportData over the static lists above.
     */
    private TrailReportClassifiedAdapter classifiedAdapter;
    private TrailReportPersonalAdapter personalAdapter;

    private RecyclerView classifiedRecycler;
    private RecyclerView personalRecycler;

    /**
     * parentLayout is the view drawn into the share bitmaps. captureLayout sizes each capture from
     * the heights of its leading children.
     */
    private ConstraintLayout parentLayout;
    private ConstraintLayout shareTopLayout;

    private TextView classifiedDividerView;

    /**
     * startShare shows one of these two layouts at a time, so that the short capture contains the
     * first and the long capture contains the second.
     */
    private ConstraintLayout shortQrcodeLayout;
    private ConstraintLayout longQrcodeLayout;

    /**
     * Visible from initReportData until a response parses into a non-null report. It becomes
     * visible again when parsing yields null.
     */
    private ConstraintLayout noDataLayout;

    // 获得日期范围的文字
    private String refreshTimeRangeText() {
        // Builds the label for the current reportType and startTime, writes it to timeRangeText
        // and returns it, and startShare reuses the returned text. For any reportType other than 1
        // to 3 it returns an empty string and leaves the view unchanged.
        String rangeText = "";
        switch (reportType) {
            case 1: {   // 周
                long monday = TimeUtil.getWeekStart(startTime);
                // 604800 seconds is seven days. Adding it to Monday's start and subtracting one
                // second gives the last second of that Sunday, so both ends format as dates within
                // the same week.
                long sunday = 604800 + monday - 1;
                rangeText = TimeUtil.formatDateSlash(monday) + " — " + TimeUtil.formatDateSlash(sunday);
                break;
            }
            case 2: {   // 月
                int year = TimeUtil.getYear(startTime);
                int month = TimeUtil.getMonthOfYear(startTime);
                // The %02d pads the month to two digits, so month 3 is printed as 03 after the
                // year and a slash.
                rangeText = String.format("%d/%02d", year, month);
                break;
            }
            case 3: {   // 年
                int year = TimeUtil.getYear(startTime);
                // The year number is followed by a localized year suffix taken from resources.
                rangeText = year + getResources().getString(R.string.TEXT_Year);
                break;
            }
            default:
                return "";
        }
        // Only reached for types 1 to 3, because the default branch has already returned.
        timeRangeText.setText(rangeText);

        return rangeText;
    }

    // 四舍五入
    private double roundTo2(double input) {
        // BigDecimal.valueOf builds the decimal from the double's shortest string form, so half-up
        // rounding works on the printed digits. For example, 1.005 gives 1.01 and 12.345 gives
        // 12.35. Callers use it to show values as tens of thousands: 123456 / 10000.0 = 12.3456,
        // which becomes 12.35.
        BigDecimal bigDecimal = BigDecimal.valueOf(input);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 视图截屏  count 从上面开始计算的 view index
    private Bitmap captureLayout(ConstraintLayout layout, int count, boolean isLong) {
        // Returns null when the layout is missing, has no children, or has no more than count
        // children. Callers store the result in AppState as it is.
        if (layout == null || layout.getChildCount() == 0)return  null;

        Bitmap bitmap;
        int totalCount = layout.getChildCount();
        Logger.debug(LOG_TAG, "ChildCount : " + totalCount);
        if (totalCount <= count) {
            return  null;
        }
        // The bitmap height starts as the sum of the current heights of the first count children,
        // taken in child order. It therefore depends on a completed layout pass, which is why
        // startShare calls this from posted runnables.
        int totalHeight = 0;
        for (int index = 0; index < count; index ++) {
            View child = layout.getChildAt(index);
            totalHeight += child.getHeight();
        }

        // The long capture takes 120 pixels off the summed height and the short capture adds 155.
        // Bitmap.createBitmap throws IllegalArgumentException if the result is zero or negative.
        if (isLong)totalHeight -= 120;
        else totalHeight += 155;
        // RGB_565 stores two bytes per pixel and has no alpha channel. The whole layout is drawn,
        // but the canvas clips to the bitmap, so anything below totalHeight is left out of the
        // image.
        bitmap = Bitmap.createBitmap(layout.getWidth(), totalHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        return bitmap;
    }

    // 更新对比数据
    private void updateCompareBar(int type, int valueThis, int valueLast) {
        // 总长度 400
        int totalLen = 400;
        int valLen1;
        int valLen2;

        Logger.debug(LOG_TAG, "compare type input = " + type + ", compareThis = " + valueThis + " , compareLast = " + valueLast);
        // Both bars are scaled against a 400-pixel full length, and the larger value always gets
        // the full length. Multiplying by 10000 first keeps four digits of the ratio through
        // integer division. For example, this = 800 and last = 200 gives 200 × 10000 / 800 = 2500,
        // then 2500 × 400 / 10000 = 100. The divisor is always the strictly larger value, so it is
        // never zero for non-negative input, and two zeros fall into the equal branch. The products
        // are computed in long, so large inputs do not overflow.
        if (valueThis > valueLast) {
            valLen1 = totalLen;
            valLen2 = (int) ((long) valueLast * 10000 / valueThis * totalLen / 10000);
        } else if (valueThis < valueLast){
            valLen1 = (int) ((long) valueThis * 10000 / valueLast * totalLen / 10000);
            valLen2 = totalLen;
        } else {
            valLen1 = valLen2 = totalLen;
        }
        Logger.debug(LOG_TAG, "compare type = " + type + ", compareThis = " + valLen1 + " , compareLast = " + valLen2);
        // All four layout params are fetched on every call, but only the pair chosen by type is
        // written: 0 is distance and 1 is calories. Any other type changes no view.
        ConstraintLayout.LayoutParams thisParam = (ConstraintLayout.LayoutParams) disCompareProgressThis.getLayoutParams();
        ConstraintLayout.LayoutParams lastParam = (ConstraintLayout.LayoutParams) disCompareProgressLast.getLayoutParams();
        ConstraintLayout.LayoutParams calThisParam = (ConstraintLayout.LayoutParams) calCompareProgressThis.getLayoutParams();
        ConstraintLayout.LayoutParams calLastParam = (ConstraintLayout.LayoutParams) calCompareProgressLast.getLayoutParams();
        if (type == 0) {
            thisParam.width = valLen1;
            lastParam.width = valLen2;
            disCompareProgressThis.setLayoutParams(thisParam);
            disCompareProgressLast.setLayoutParams(lastParam);
        }
        if (type == 1) {
            calThisParam.width = valLen1;
            calLastParam.width = valLen2;
            calCompareProgressThis.setLayoutParams(calThisParam);
            calCompareProgressLast.setLayoutParams(calLastParam);
        }

    }
    /**
     * Fills the whole report from one parsed response. It runs in this order: summary figures,
     * chart entries and chart refresh, the per-sport list sorted by calories, the comparison bars
     * and texts, then the personal-best list. The personal-best step reads the per-sport map built
     * from the sorted list, so the per-sport step must run first.
     */
    private void updateTrailData(final TrailReportBean trailReportBean) {

        // Refreshes the nickname and avatar on each response, as well as on every onResume.
        loadUserInfo();
        Logger.debug(LOG_TAG, "trail :  updateData : trailReportBean : " + trailReportBean);
        trailDaysView.setText(String.valueOf(trailReportBean.getDays()));
        trailTimesView.setText(String.valueOf(trailReportBean.getTimes()));

        int calVal = trailReportBean.getCalories();
        // Values above 10000 are shown in tens of thousands with a "w" suffix. For example, 25300
        // / 10000.0 = 2.53 is shown as 2.53w. Exactly 10000 is not above the limit, so it is shown
        // as 10000.
        if (calVal > 10000) {
            calDataView.setText(roundTo2(calVal / 10000.0) + "w");
        } else {
            calDataView.setText(String.valueOf(trailReportBean.getCalories()));
        }
        int coinVal = trailReportBean.getCoins();
        if (coinVal > 10000) {
            coinsDataView.setText(roundTo2(coinVal / 10000.0) + "w");
        } else {
            coinsDataView.setText(String.valueOf(trailReportBean.getCoins()));
        }

        // All six lists are cleared, not only those of the current period, so the charts of the
        // other periods fall back to zero placeholders as well.
        weekCalEntries.clear();
        weekCoinEntries.clear();
        monthCalEntries.clear();
        monthCoinEntries.clear();
        yearCalEntries.clear();
        yearCoinEntries.clear();

        // The loop runs once per day of startTime's month, and a month has at least 28 days.
        // Indexes 0 to 6 add to all three pairs of lists, 7 to 11 add to the month and year lists,
        // and 12 onward add to the month lists only. For a 30-day month this gives 7 week entries,
        // 12 year entries and 30 month entries.
        int numOfDay = TimeUtil.getDaysOfMonth(startTime);

        for (int index = 0; index < numOfDay; index ++) {
            if (index < 7) {
                weekCalEntries.add(new BarEntry(0, 0));
                weekCoinEntries.add(new BarEntry(0, 0));

                monthCalEntries.add(new BarEntry(0, 0));
                monthCoinEntries.add(new BarEntry(0, 0));

                yearCalEntries.add(new BarEntry(0, 0));
                yearCoinEntries.add(new BarEntry(0, 0));
                continue;
            }
            if (index < 12) {
                monthCalEntries.add(new BarEntry(0, 0));
                monthCoinEntries.add(new BarEntry(0, 0));

                yearCalEntries.add(new BarEntry(0, 0));
                yearCoinEntries.add(new BarEntry(0, 0));
                continue;
            }
            monthCalEntries.add(new BarEntry(0, 0));
            monthCoinEntries.add(new BarEntry(0, 0));
        }

        ArrayList<TrailReportBean.Every> every = trailReportBean.getEvery();
        // When the response has no per-slot items, the three chart refresh calls are skipped
        // entirely.
        if (every != null && every.size() > 0) {

            for (TrailReportBean.Every item : every) {

                float calVal1 = item.getCalories();
                float coinVal1 = item.getCoins();

                // Only the lists of the current reportType receive response values. The other two
                // pairs keep their zero placeholders.
                switch (reportType) {
                    case 1:
                        // num is 1-based (weekday, day of month or month), so the entry goes in at
                        // index num − 1, replacing the placeholder. num must lie between 1 and the
                        // list size, or set throws IndexOutOfBoundsException.
                        weekCalEntries.set(item.getNum() - 1, new BarEntry(item.getNum(), calVal1));
                        weekCoinEntries.set(item.getNum() - 1, new BarEntry(item.getNum(), coinVal1));
                        break;
                    case 2:
                        monthCalEntries.set(item.getNum() - 1, new BarEntry(item.getNum(), calVal1));
                        monthCoinEntries.set(item.getNum() - 1, new BarEntry(item.getNum(), coinVal1));
                        break;
                    case 3:
                        yearCalEntries.set(item.getNum() - 1, new BarEntry(item.getNum(), calVal1));
                        yearCoinEntries.set(item.getNum() - 1, new BarEntry(item.getNum(), coinVal1));
                        break;
                    default:
                        break;
                }
            }
            refreshWeekChart();
            refreshMonthChart();
            refreshYearChart();
        }

        // 运动分类数据 排序规则
        final Comparator<TrailReportBean.TypeTotalItem> comparator = new Comparator<TrailReportBean.TypeTotalItem>() {
            @Override
            public int compare(TrailReportBean.TypeTotalItem item1, TrailReportBean.TypeTotalItem item2) {
                if (item2.getCalories() > item1.getCalories())return 1;
                if (item2.getCalories() < item1.getCalories())return -1;
                return 0;
            }
        };
        Logger.debug(LOG_TAG, "trail : classifiedDatas : " + trailReportBean.getType_total());
        // The bean's own list is sorted in place and then copied into the shared list. When
        // type_total is null, the shared list stays empty and the adapter is not notified.
        classifiedDatas.clear();
        ArrayList<TrailReportBean.TypeTotalItem> classifiedList = trailReportBean.getType_total();
        if (classifiedList != null) {
            Collections.sort(classifiedList, comparator);    // 排序
            classifiedDatas.addAll(classifiedList);
            classifiedAdapter.notifyDataSetChanged();
        }

        // 更新对比数据
        compareDistanceThis = trailReportBean.getCompare_distance().getThis_data();
        compareDistanceLast = trailReportBean.getCompare_distance().getLast_data();

        compareCaloriesThis = trailReportBean.getCompare_calories().getThis_data();
        compareCaloriesLast = trailReportBean.getCompare_calories().getLast_data();

        // 更新对比控件
        compareDistanceThis = roundTo2(compareDistanceThis / 1000.0);
        compareDistanceLast = roundTo2(compareDistanceLast / 1000.0);
        Logger.debug(LOG_TAG, "trail : compareDisThisValue = " + compareDistanceThis + ", compareDisLastValue = " + compareDistanceLast +
                ", compareCalThisValue = " + compareCaloriesThis + ", compareCalLastValue = " + compareCaloriesLast);
        updateCompareViews();

        // 更新最佳运动分类；

        // 将最佳运动的四类 取出， 编程新的列表；每类取最佳，最后四个进行排序；
        final HashMap<Integer, TrailReportBean.TypeTotalItem> classifiedMapData = new HashMap<>();
        if (classifiedDatas != null) {
            for (TrailReportBean.TypeTotalItem item : classifiedDatas) {
                classifiedMapData.put(item.getType(), item);
            }
        }
        // 添加卡路里
        Logger.debug(LOG_TAG, "trail : classifiedMapData : " + classifiedMapData);
        // The personal-best adapter receives the per-sport totals as a separate map, not through
        // its list.
        personalAdapter.setClassifiedMapData(classifiedMapData);

        // Items are collected in the order run, swim, cycling, fitness. Run, cycling and fitness
        // are each expanded to a list by the bean's helper getters, while swim adds one item.
        personalDatas.clear();
        if (trailReportBean.getType_best() != null) {
            if (trailReportBean.getType_best().getRun() != null) {
                ArrayList<TrailReportBean.TypeBestItem> runList = trailReportBean.getType_best().getRunList(trailReportBean.getType_best().getRun());
                personalDatas.addAll(runList);
            }
            if (trailReportBean.getType_best().getSwim() != null) {
                personalDatas.add(trailReportBean.getType_best().getSwim());
            }
            if (trailReportBean.getType_best().getCycling() != null) {
                ArrayList<TrailReportBean.TypeBestItem> cyclingList = trailReportBean.getType_best().getCyclingList(trailReportBean.getType_best().getCycling());
                personalDatas.addAll(cyclingList);
            }
            if (trailReportBean.getType_best().getFitness() != null) {
                ArrayList<TrailReportBean.TypeBestItem> fitnessList = trailReportBean.getType_best().getFitnessList(trailReportBean.getType_best().getFitness());
                personalDatas.addAll(fitnessList);
            }
            int itemSize = personalDatas.size();
            // Only when there are two or more items does each best item take the calorie total of
            // its sport type, after which the list is re-sorted by those calories in descending
            // order. Every item's sport type must then be a key in classifiedMapData. A single
            // item keeps its own calories and position.
            if (itemSize > 1) {
                for (int index = 0; index < itemSize; index ++) {
                    TrailReportBean.TypeBestItem bestItem = personalDatas.get(index);
                    bestItem.setCalories(classifiedMapData.get(bestItem.getSportType()).getCalories());
                }
                // 最佳
                final Comparator<TrailReportBean.TypeBestItem> bestComparator = new Comparator<TrailReportBean.TypeBestItem>() {
                    @Override
                    public int compare(TrailReportBean.TypeBestItem item1, TrailReportBean.TypeBestItem item2) {
                        if (item2.getCalories() > item1.getCalories())return 1;
                        if (item2.getCalories() < item1.getCalories())return -1;
                        return 0;
                    }
                };

                Collections.sort(personalDatas, bestComparator);    // 排序
            }
            // Copied after sorting, so startShare restores exactly the order shown here.
            personalDatasBackup.clear();
            personalDatasBackup.addAll(personalDatas);
            Logger.debug(LOG_TAG, "trail : personalDatas : " + personalDatas);
            personalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Steps back one period and reloads. A week is exactly 604800 seconds earlier, keeping the
     * same time of day. Months and years jump to the start of the previous period through
     * TimeUtil. type mirrors reportType for the request. Any other reportType returns before the
     * label or data change.
     */
    private void moveTimeBack() {
        int type = 1;
        switch (reportType) {
            case 1:
                type = 1;
                startTime = startTime - 604800;
                break;
            case 2:
                type = 2;
                startTime = TimeUtil.getPreviousMonthBegin(startTime);
                break;
            case 3:
                type = 3;
                startTime = TimeUtil.getPreviousYearBegin(startTime);
                break;
            default:
                return;
        }
        refreshTimeRangeText();
        loadTrailData(type);
    }

    /**
     * Steps forward one period, but only if the new anchor is not later than the current time. For
     * example, in week mode with startTime three days ago, adding seven days lands four days in
     * the future, so a toast is shown and nothing changes. For months and years the candidate is
     * the next period's start, so the current month or year cannot be passed.
     */
    private void moveTimeForward() {
        long newCurrentTime = TimeUtil.currentTimeSeconds();
        long tmpTime;

        int type = 1;
        switch (reportType) {
            case 1:
                type = 1;
                tmpTime = startTime + 604800;
                if (tmpTime > newCurrentTime) {
                    showToast("已经是最新的日期了");
                    return;
                }
                startTime = tmpTime;
                break;
            case 2:
                type = 2;
                tmpTime = TimeUtil.getNextMonthBegin(startTime);
                if (tmpTime > newCurrentTime) {
                    showToast("已经是最新的日期了");
                    return;
                }
                startTime = tmpTime;
                break;
            case 3:
                type = 3;
                tmpTime = TimeUtil.getNextYearBegin(startTime);
                if (tmpTime > newCurrentTime) {
                    showToast("已经是最新的日期了");
                    return;
                }
                startTime = tmpTime;
                break;
            default:
                return;
        }
        refreshTimeRangeText();
        loadTrailData(type);
    }


    /**
     * Sets up the week chart once; refreshWeekChart supplies the data later. setDrawValueAboveBar
     * is called twice and the later false wins. Dragging and scaling are off, so the chart is
     * fixed while taps still select bars for the marker.
     */
    private void initWeekChart() {

        // general settings
        weekChart.setDrawValueAboveBar(true);
        weekChart.fitScreen();
        weekChart.animateXY(2500, 2500);

        weekChart.setNoDataText("");

        weekChart.getAxisLeft().setDrawGridLines(true);
        weekChart.getAxisRight().setEnabled(false);
        weekChart.getAxisLeft().setAxisMinimum(0);
        weekChart.getDescription().setEnabled(false);

        weekChart.setTouchEnabled(true);
        weekChart.setDragEnabled(false);

        weekChart.setScaleEnabled(false);
        weekChart.getLegend().setEnabled(false);
        weekChart.setDrawValueAboveBar(false);

        weekChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The marker set at the end of this method is a TPBarDataView, so the cast holds
                // as long as setMarker below is not changed.
                TPBarDataView marker = (TPBarDataView) weekChart.getMarker();   // 提示框
                // Data set 0 holds calories and data set 1 holds coins, matching the order in
                // which refreshWeekChart builds the BarData.
                int dataSetIndex = h.getDataSetIndex();
                if (dataSetIndex == 0)
                {   // 点击 卡路里
                    int calories = (int)e.getY();
                    // The tapped entry's index in its own list gives the paired value at the same
                    // index in the other list. If indexOf returns −1, the other value is shown as
                    // 0.
                    int valueIndex = weekCalEntries.indexOf(e);
                    int coins = valueIndex < 0 ? 0 : (int) weekCoinEntries.get(valueIndex).getY();
                    Logger.debug(LOG_TAG, "week chart calories : " + calories + ", valueIndex = " + valueIndex + ", coins = " + coins);
                    String dataStr = calories + getResources().getString(R.string.Text_Unit_Cal) + "/" + coins + getResources().getString(R.string.Text_Unit_Coin);
                    marker.setData(dataStr);
                }
                else
                {   // 点击 金币
                    int coins = (int)e.getY();
                    int valueIndex = weekCoinEntries.indexOf(e);
                    int calories = valueIndex < 0 ? 0 : (int) weekCalEntries.get(valueIndex).getY();
                    String dataStr = calories + getResources().getString(R.string.Text_Unit_Cal) + "/" + coins + getResources().getString(R.string.Text_Unit_Coin);
                    marker.setData(dataStr);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = weekChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Slots 1 to 7 get weekday names from TimeUtil. The edge values 0 and 8 that the
                // axis can also label are left blank.
                int day = (int)value;
                if (day == 0 || day == 8) {
                    return "";
                }
                return TimeUtil.getWeekdayName(day);
            }
        });

        xAxis.setLabelCount(7, false);
        xAxis.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));

        // The x range 1 to 8 holds seven groups of width 1, starting at the fromX of 1 that
        // refreshWeekChart passes to groupBars.
        xAxis.setAxisMinimum(0 + 1);
        xAxis.setAxisMaximum(7 + 1);

        // right axis
        YAxis rightAxis = weekChart.getAxisRight();
        rightAxis.setEnabled(false);

        // left axis
        YAxis leftAxis = weekChart.getAxisLeft();

        // Forces exactly three evenly spaced labels on the value axis, which starts at zero.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextColor(getResources().getColor(R.color.cloudhealth_labelcolor));

        // Each chart owns its own marker view. The -80 vertical offset lifts the popup above the
        // tapped bar.
        TPBarDataView pbarDataView = new TPBarDataView(this, R.layout.trail_report_bar_show_data_layout);
        pbarDataView.setOffset(0, -80);  // set offset for the callout marker that pops up on top of highlighted chart segment
        pbarDataView.setChartView(weekChart); // bind the marker to the chart
        weekChart.setMarker(pbarDataView);

    }

    private void refreshWeekChart() {

        // Once data exists, the two data sets are updated in place by index: 0 calories, 1 coins.
        // Otherwise a new BarData is built. notifyDataChanged recomputes the data bounds, and the
        // chart's notifyDataSetChanged recomputes its axes.
        if (weekChart.getData() != null && weekChart.getData().getDataSetCount() > 0) {
            BarDataSet calSet = (BarDataSet) weekChart.getData().getDataSetByIndex(0);
            BarDataSet coinSet = (BarDataSet) weekChart.getData().getDataSetByIndex(1);
            calSet.setValues(weekCalEntries);
            coinSet.setValues(weekCoinEntries);

            weekChart.getData().notifyDataChanged();
            weekChart.notifyDataSetChanged();

        } else {

            BarDataSet calDataSet = new BarDataSet(weekCalEntries, getResources().getString(R.string.Txtv_Social_Group_Statistics_Cal));
            calDataSet.setColor(getResources().getColor(R.color.tortavia_blue));

            BarDataSet coinDataSet = new BarDataSet(weekCoinEntries, getResources().getString(R.string.Text_Unit_Coin));
            coinDataSet.setColor(getResources().getColor(R.color.tortavia_sports_chart_calories_down));

            BarData data = new BarData(calDataSet, coinDataSet);
            data.setValueTextSize(10f);
            data.setDrawValues(false);

            data.setBarWidth(0.06f);

            weekChart.setData(data);
        }

        // Group width is groupSpace plus two bars of barWidth plus barSpace: 0.88 + 2 × (0.06 + 0)
        // = 1.0. Each weekday's pair therefore fills exactly one x unit.
        float groupSpace = 0.88f;
        float barSpace = 0.0f;

        // groupBars moves the entries' x positions into groups starting at 1, so it must run after
        // the data is set and on every refresh. invalidate then redraws.
        weekChart.groupBars(1f, groupSpace, barSpace);
        weekChart.invalidate();

    }

    /**
     * Same setup as the week chart. The x axis covers the days of the month that contains
     * startTime when this runs, and refreshMonthChart recomputes that range.
     */
    private void initMonthChart() {

        // general settings
        monthChart.setDrawValueAboveBar(true);
        monthChart.fitScreen();
        monthChart.animateXY(2500, 2500);

        monthChart.setNoDataText("");

        monthChart.getAxisLeft().setDrawGridLines(false);
        monthChart.getAxisRight().setEnabled(false);

        monthChart.getAxisLeft().setAxisMinimum(0);
        monthChart.getDescription().setEnabled(false);

        monthChart.setTouchEnabled(true);
        monthChart.setDragEnabled(false);

        monthChart.setScaleEnabled(false);

        monthChart.getLegend().setEnabled(false);

        monthChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                TPBarDataView marker = (TPBarDataView) monthChart.getMarker();   // 提示框
                int dataSetIndex = h.getDataSetIndex();
                if (dataSetIndex == 0)
                {   // 点击 卡路里
                    int calories = (int)e.getY();
                    int valueIndex = monthCalEntries.indexOf(e);
                    int coins = valueIndex < 0 ? 0 : (int) monthCoinEntries.get(valueIndex).getY();
                    Logger.debug(LOG_TAG, "week chart calories : " + calories + ", valueIndex = " + valueIndex + ", coins = " + coins);
                    String dataStr = calories + getResources().getString(R.string.Text_Unit_Cal) + "/" + coins + getResources().getString(R.string.Text_Unit_Coin);
                    marker.setData(dataStr);
                }
                else
                {   // 点击 金币
                    int coins = (int)e.getY();
                    int valueIndex = monthCoinEntries.indexOf(e);
                    int calories = valueIndex < 0 ? 0 : (int) monthCalEntries.get(valueIndex).getY();
                    String dataStr = calories + getResources().getString(R.string.Text_Unit_Cal) + "/" + coins + getResources().getString(R.string.Text_Unit_Coin);
                    marker.setData(dataStr);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = monthChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Odd days show their number and even days show a dot string from resources, so a
                // month of up to 31 labels stays readable. Value 0 is blank.
                int dayVal = (int)value;
                if (dayVal == 0) {
                    return "";
                }
                if (dayVal % 2 == 1) {
                    return String.valueOf(dayVal);
                }
                return getResources().getString(R.string.TEXT_Dot);
            }
        });

        // One label per day, with the axis running from 1 to days + 1 so that each day's group is
        // one unit wide.
        int numOfDays= TimeUtil.getDaysOfMonth(startTime);

        xAxis.setLabelCount(numOfDays, false);
        xAxis.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));

        xAxis.setAxisMinimum(0 + 1);
        xAxis.setAxisMaximum(numOfDays + 1);

        // right axis
        YAxis rightAxis = monthChart.getAxisRight();
        rightAxis.setEnabled(false);

        // left axis
        YAxis leftAxis = monthChart.getAxisLeft();

        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextColor(getResources().getColor(R.color.cloudhealth_labelcolor));

        TPBarDataView pbarDataView = new TPBarDataView(this, R.layout.trail_report_bar_show_data_layout);
        pbarDataView.setOffset(0, -80);  // set offset for the callout marker that pops up on top of highlighted chart segment
        pbarDataView.setChartView(monthChart); // bind the marker to the chart
        monthChart.setMarker(pbarDataView);

    }
    /**
     * The axis is reset on every refresh because the month length can change between 28 and 31
     * days after moving through time. For example, a 28-day month ends the axis at 29.
     */
    private void refreshMonthChart() {

        XAxis xAxis = monthChart.getXAxis();
        int numOfDays= TimeUtil.getDaysOfMonth(startTime);
        xAxis.setLabelCount(numOfDays, false);
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(numOfDays + 1);

        if (monthChart.getData() != null && monthChart.getData().getDataSetCount() > 0) {
            BarDataSet calSet = (BarDataSet) monthChart.getData().getDataSetByIndex(0);
            BarDataSet coinSet = (BarDataSet) monthChart.getData().getDataSetByIndex(1);
            calSet.setValues(monthCalEntries);
            coinSet.setValues(monthCoinEntries);

            monthChart.getData().notifyDataChanged();
            monthChart.notifyDataSetChanged();

        } else {

            BarDataSet calDataSet = new BarDataSet(monthCalEntries, getResources().getString(R.string.Txtv_Social_Group_Statistics_Cal));
            calDataSet.setColor(getResources().getColor(R.color.tortavia_blue));

            BarDataSet coinDataSet = new BarDataSet(monthCoinEntries, getResources().getString(R.string.Text_Unit_Coin));
            coinDataSet.setColor(getResources().getColor(R.color.tortavia_sports_chart_calories_down));

            BarData data = new BarData(calDataSet, coinDataSet);
            data.setValueTextSize(10f);
            data.setDrawValues(false);

            data.setBarWidth(0.25f);

            monthChart.setData(data);
        }

        // Group width is 0.5 + 2 × (0.25 + 0) = 1.0, so each day's pair fills one unit from x = 1.
        float groupSpace = 0.5f;
        float barSpace = 0.0f;

        monthChart.groupBars(1f, groupSpace, barSpace);
        monthChart.invalidate();

    }

    /**
     * Same setup for twelve monthly groups. The formatter blanks any value at or below 0 and
     * prints the month number otherwise.
     */
    private void initYearChart() {

        // general settings
        yearChart.setDrawValueAboveBar(true);
        yearChart.fitScreen();
        yearChart.animateXY(2500, 2500);

        yearChart.setNoDataText("");

        yearChart.getAxisLeft().setDrawGridLines(false);
        yearChart.getAxisRight().setEnabled(false);

        yearChart.getAxisLeft().setAxisMinimum(0);
        yearChart.getDescription().setEnabled(false);

        yearChart.setTouchEnabled(true);
        yearChart.setDragEnabled(false);

        yearChart.setScaleEnabled(false);

        yearChart.getLegend().setEnabled(false);

        yearChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                TPBarDataView marker = (TPBarDataView) yearChart.getMarker();   // 提示框
                int dataSetIndex = h.getDataSetIndex();
                if (dataSetIndex == 0)
                {   // 点击 卡路里
                    int calories = (int)e.getY();
                    int valueIndex = yearCalEntries.indexOf(e);
                    int coins = valueIndex < 0 ? 0 : (int) yearCoinEntries.get(valueIndex).getY();
                    Logger.debug(LOG_TAG, "week chart calories : " + calories + ", valueIndex = " + valueIndex + ", coins = " + coins);
                    String dataStr = calories + getResources().getString(R.string.Text_Unit_Cal) + "/" + coins + getResources().getString(R.string.Text_Unit_Coin);
                    marker.setData(dataStr);
                }
                else
                {   // 点击 金币
                    int coins = (int)e.getY();
                    int valueIndex = yearCoinEntries.indexOf(e);
                    int calories = valueIndex < 0 ? 0 : (int) yearCalEntries.get(valueIndex).getY();
                    String dataStr = calories + getResources().getString(R.string.Text_Unit_Cal) + "/" + coins + getResources().getString(R.string.Text_Unit_Coin);
                    marker.setData(dataStr);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = yearChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int monthVal = (int)value;
                if (monthVal <= 0) {
                    return "";
                }
                return String.valueOf(monthVal);
            }
        });

        // Twelve labels across the range 1 to 13, one for each month's group.
        xAxis.setLabelCount(12, false);
        xAxis.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));

        xAxis.setAxisMinimum(0 + 1);
        xAxis.setAxisMaximum(12 + 1);

        // right axis
        YAxis rightAxis = yearChart.getAxisRight();
        rightAxis.setEnabled(false);

        // left axis
        YAxis leftAxis = yearChart.getAxisLeft();

        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextColor(getResources().getColor(R.color.cloudhealth_labelcolor));

        TPBarDataView pbarDataView = new TPBarDataView(this, R.layout.trail_report_bar_show_data_layout);
        pbarDataView.setOffset(0, -80);  // set offset for the callout marker that pops up on top of highlighted chart segment
        pbarDataView.setChartView(yearChart); // bind the marker to the chart
        yearChart.setMarker(pbarDataView);


    }

    /**
     * Same in-place or create logic as the week chart, with the year lists.
     */
    private void refreshYearChart() {

        if (yearChart.getData() != null && yearChart.getData().getDataSetCount() > 0) {
            BarDataSet calSet = (BarDataSet) yearChart.getData().getDataSetByIndex(0);
            BarDataSet coinSet = (BarDataSet) yearChart.getData().getDataSetByIndex(1);
            calSet.setValues(yearCalEntries);
            coinSet.setValues(yearCoinEntries);

            yearChart.getData().notifyDataChanged();
            yearChart.notifyDataSetChanged();

        } else {

            BarDataSet calDataSet = new BarDataSet(yearCalEntries, getResources().getString(R.string.Txtv_Social_Group_Statistics_Cal));
            calDataSet.setColor(getResources().getColor(R.color.tortavia_blue));

            BarDataSet coinDataSet = new BarDataSet(yearCoinEntries, getResources().getString(R.string.Text_Unit_Coin));
            coinDataSet.setColor(getResources().getColor(R.color.tortavia_sports_chart_calories_down));

            BarData data = new BarData(calDataSet, coinDataSet);
            data.setValueTextSize(10f);
            data.setDrawValues(false);

            data.setBarWidth(0.1f);

            yearChart.setData(data);
        }

        // Group width is 0.8 + 2 × (0.1 + 0) = 1.0, matching the one-unit slots from 1 to 13.
        float groupSpace = 0.8f;
        float barSpace = 0.0f;

        yearChart.groupBars(1f, groupSpace, barSpace);
        yearChart.invalidate();

    }

    // 开始分享，直接截屏生成分享用的图片
    private void startShare(){

        // Changes the layout for the short image by hiding the personal list, divider and logo,
        // showing the short QR block and putting the date range into the tip text. The captures
        // run in posted runnables, so they happen after the click handler returns and after
        // startPage has been called.
        personalTitleView.setVisibility(View.INVISIBLE);
        personalRecycler.setVisibility(View.INVISIBLE);
        shareTopLayout.setBackgroundColor(getResources().getColor(R.color.trail_report_share_bg_color));
        classifiedDividerView.setVisibility(View.INVISIBLE);
        shortQrcodeLayout.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.INVISIBLE);

        // The week tip uses month/day formatting for Monday to Sunday. Month and year reuse
        // refreshTimeRangeText, which also rewrites timeRangeText with the same text.
        if (reportType == 1) {
            long monday = TimeUtil.getWeekStart(startTime);
            long sunday = 604800 + monday - 1;
            String rangeText = TimeUtil.formatMonthDaySlash(monday) + " — " + TimeUtil.formatMonthDaySlash(sunday);
            sweatTipView.setText(rangeText);
        } else {
            sweatTipView.setText(refreshTimeRangeText());
        }

        // post queues the capture behind the pending layout pass, so the visibility changes above
        // already count in the child heights that captureLayout sums.
        shortQrcodeLayout.post(new Runnable() {
            @Override
            public void run() {
                // The first capture sizes itself from the first 24 children of parentLayout and
                // goes into avatarBitmap. It is null if the layout has 24 or fewer children.
                AppState.getInstance().avatarBitmap = captureLayout(parentLayout, 24, false);

                personalTitleView.setVisibility(View.VISIBLE);
                personalRecycler.setVisibility(View.VISIBLE);
                shortQrcodeLayout.setVisibility(View.GONE);
                longQrcodeLayout.setVisibility(View.VISIBLE);

                // 更换列表
                int totalItem = personalAdapter.getItemCount();
                // With more than five personal bests, the adapter gets a new list of the first
                // five items of personalDatas and the title notes the limit. With five or fewer,
                // the list is unchanged.
                if (totalItem > 5) {
                    personalTitleView.setText("个人最佳" + "(前" + 5 + "项)");
                    ArrayList<TrailReportBean.TypeBestItem> bestItems = new ArrayList<>(5);
                    for (int index = 0; index < 5; index ++) {
                        bestItems.add(personalDatas.get(index));
                    }
                    personalAdapter.updateData(bestItems);
                }

                // A second post lets the list, title and long QR block lay out again before the
                // long capture.
                longQrcodeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The long capture sizes itself from every child except the last two and
                        // goes into backgroundBitmap.
                        AppState.getInstance().backgroundBitmap = captureLayout(parentLayout, parentLayout.getChildCount() - 2, true);

                        longQrcodeLayout.setVisibility(View.INVISIBLE);
                        personalTitleView.setText("个人最佳");

                        // 更换列表
                        personalDatas.clear();
                        personalDatas.addAll(personalDatasBackup);
                        personalAdapter.notifyDataSetChanged();

                        shareTopLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        classifiedDividerView.setVisibility(View.VISIBLE);
                        logoImage.setVisibility(View.VISIBLE);

                        // The tip text returns to its fixed resource string, replacing the date
                        // range used in the images.
                        sweatTipView.setText(getResources().getString(R.string.Text_trail_report_sweat_tip));
                    }
                });
            }
        });

    }

    // 加载战报数据
    private void loadTrailData(final int type) {
        // The loading indicator is shown before the delayed request is posted.
        showLoading();
        // The request is posted 100 ms after the loading indicator appears. The indicator is
        // hidden in the map-based onResponse or when the request fails.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // startTime is read when the runnable runs, not when it is posted, so a change
                // within those 100 ms is what gets sent.
                networkRequester.requestTrailStats(userId, startTime, type, responseListener);
            }
        }, 100);
    }

    /**
     * Binds every view of the layout. All seven clickable views share clickListener, which
     * dispatches on the view id.
     */
    private void initViews() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.trail_report_top_bg));
        backImage = (ImageView) findViewById(R.id.imageview_trail_report_back);
        shareImage = (ImageView) findViewById(R.id.imageview_trail_report_share);
        scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview_trail_report);

        weekText = (TextView) findViewById(R.id.textview_trail_report_week);
        monthText = (TextView) findViewById(R.id.textview_trail_report_month);
        yearText = (TextView) findViewById(R.id.textview_trail_report_year);
        timeRangeText = (TextView) findViewById(R.id.textview_trail_report_time);
        timeLeftImage = (ImageView) findViewById(R.id.imageview_trail_report_time_left);
        timeRightImage = (ImageView) findViewById(R.id.imageview_trail_report_time_right);

        avatarView = (RoundedImageView) findViewById(R.id.round_imageview_trail_record_avatar);
        nicknameView = (TextView) findViewById(R.id.textview_trail_report_nickname);

        logoImage = (ImageView) findViewById(R.id.imageview_logo);
        sweatTipView = (TextView) findViewById(R.id.textview_trail_report_sweat_tip);

        trailDaysView = (TextView) findViewById(R.id.textview_trail_report_trail_days_data);
        trailTimesView = (TextView) findViewById(R.id.textview_trail_report_trail_times_data);
        calDataView = (TextView) findViewById(R.id.textview_trail_report_cal_data);
        coinsDataView = (TextView) findViewById(R.id.textview_trail_report_coins_data);

        weekChart = (BarChart) findViewById(R.id.barchart_trail_report_week);

        monthChart = (BarChart) findViewById(R.id.barchart_trail_report_month);

        yearChart = (BarChart) findViewById(R.id.barchart_trail_report_year);

        classifiedRecycler = (RecyclerView) findViewById(R.id.recycler_trail_report_classified);

        distanceCompareView = (TextView) findViewById(R.id.textview_trail_report_distance_compare);
        disCompareTimeThisView = (TextView) findViewById(R.id.textview_trail_report_dis_compare_time_this);
        disCompareTimeLastView = (TextView) findViewById(R.id.textview_trail_report_dis_compare_time_last);
        disCompareProgressThis = (TextView) findViewById(R.id.progressbar_trail_report_dis_com_this);
        compareDisThisValueView = (TextView) findViewById(R.id.textview_trail_report_compare_dis_this_value);
        disCompareProgressLast = (TextView) findViewById(R.id.progressbar_trail_report_dis_com_last);
        compareDisLastValueView = (TextView) findViewById(R.id.textview_trail_report_compare_dis_last_value);

        caloriesCompareView = (TextView) findViewById(R.id.textview_trail_report_calories_compare);
        calCompareTimeThisView = (TextView) findViewById(R.id.textview_trail_report_cal_compare_time_this);
        calCompareProgressThis = (TextView) findViewById(R.id.progressbar_trail_report_cal_com_this);
        compareCalThisValueView = (TextView) findViewById(R.id.textview_trail_report_compare_cal_this_value);
        calCompareTimeLastView = (TextView) findViewById(R.id.textview_trail_report_cal_compare_time_last);
        calCompareProgressLast = (TextView) findViewById(R.id.progressbar_trail_report_cal_com_last);
        compareCalLastValueView = (TextView) findViewById(R.id.textview_trail_report_compare_cal_last_value);

        personalTitleView = (TextView) findViewById(R.id.tv_trail_report_personal_title);
        personalRecycler = (RecyclerView) findViewById(R.id.recycler_trail_report_personal_best);

        // 分享
        parentLayout = (ConstraintLayout) findViewById(R.id.constraint_tr_parent);
        shareTopLayout = (ConstraintLayout) findViewById(R.id.constrain_tr_share_top);
        classifiedDividerView = (TextView) findViewById(R.id.tv_chart_classified_divider);
        shortQrcodeLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_short_qrcode);
        longQrcodeLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_long_qrcode);

        // 无数据
        noDataLayout = (ConstraintLayout) findViewById(R.id.constrail_no_data);

        // 点击监听
        backImage.setOnClickListener(clickListener);
        shareImage.setOnClickListener(clickListener);
        weekText.setOnClickListener(clickListener);
        monthText.setOnClickListener(clickListener);
        yearText.setOnClickListener(clickListener);

        timeLeftImage.setOnClickListener(clickListener);
        timeRightImage.setOnClickListener(clickListener);
    }

    private void initReportData() {
        // Every new activity starts on the week view, because reportType is static and would
        // otherwise keep its last value.
        reportType = 1;
        noDataLayout.setVisibility(View.VISIBLE);
        // Clears the share bitmaps left in AppState, so a share page never sees images from an
        // earlier report.
        AppState.getInstance().avatarBitmap = null;
        AppState.getInstance().backgroundBitmap = null;

        refreshTimeRangeText();

        // The lists must exist before selectWeekRange below, which calls refreshWeekChart and
        // wraps weekCalEntries in a data set.
        weekCalEntries = new ArrayList<>();
        weekCoinEntries = new ArrayList<>();

        monthCalEntries = new ArrayList<>();
        monthCoinEntries = new ArrayList<>();

        yearCalEntries = new ArrayList<>();
        yearCoinEntries = new ArrayList<>();

        initWeekChart();
        initMonthChart();
        initYearChart();

        // Turning off vertical scrolling in the layout manager, together with nested scrolling,
        // leaves all scrolling to the outer NestedScrollView.
        classifiedRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        classifiedRecycler.setNestedScrollingEnabled(false);
        classifiedRecycler.setHasFixedSize(true);   // 性能优化
        classifiedRecycler.setFocusable(false);     // 禁止被抢占焦点
        // The adapters are given the static lists themselves, which updateTrailData later refills
        // in place.
        classifiedAdapter = new TrailReportClassifiedAdapter(classifiedDatas);
        classifiedRecycler.setAdapter(classifiedAdapter);

        personalRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        personalRecycler.setNestedScrollingEnabled(false);
        personalRecycler.setHasFixedSize(true);   // 性能优化
        personalRecycler.setFocusable(false);     // 禁止被抢占焦点
        personalAdapter = new TrailReportPersonalAdapter(personalDatas);
        personalRecycler.setAdapter(personalAdapter);

        // Selects the week tab, which draws the empty week chart and starts the first request.
        selectWeekRange();
        scrollView.fullScroll(130);
    }

    private void loadUserInfo() {
        // The cached profile must be non-null here, because its fields are read directly.
        UserProfile2 userBrief = AppState.getInstance().getCachedUserInfo();
        nicknameView.setText(userBrief.nickName);
        // The avatar is requested only for a non-empty URL that does not contain the given marker
        // string. The image response comes back to responseListener.
        if (userBrief.avatar != null && userBrief.avatar.length() > 0
                && !userBrief.avatar.contains("avatarfiles.example")) {
            imageLoader.addImageRequest(avatarView, userBrief.avatar, responseListener,
                    true, true);
        }

    }

    /**
     * Switches to the week view: highlights its tab, shows only the week chart, redraws it from
     * the current lists, then requests fresh data. The other two select methods follow the same
     * steps for their period.
     */
    private void selectWeekRange() {
        reportType = 1;
        weekText.setTextColor(getResources().getColor(R.color.tortavia_blue));
        monthText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        yearText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        refreshTimeRangeText();

        weekChart.setVisibility(View.VISIBLE);
        monthChart.setVisibility(View.INVISIBLE);
        yearChart.setVisibility(View.INVISIBLE);

        refreshWeekChart();
        loadTrailData(1);   // 加载周数据

    }

    /**
     * Month view. The month chart's axis is recomputed for startTime's month before the request is
     * sent.
     */
    private void selectMonthRange() {
        reportType = 2;
        weekText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        monthText.setTextColor(getResources().getColor(R.color.tortavia_blue));
        yearText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        refreshTimeRangeText();

        weekChart.setVisibility(View.INVISIBLE);
        monthChart.setVisibility(View.VISIBLE);
        yearChart.setVisibility(View.INVISIBLE);

        refreshMonthChart();
        loadTrailData(2);   // 加载月数据
    }

    /**
     * Year view, with twelve monthly groups.
     */
    private void selectYearRange() {
        reportType = 3;
        weekText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        monthText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        yearText.setTextColor(getResources().getColor(R.color.tortavia_blue));
        refreshTimeRangeText();

        weekChart.setVisibility(View.INVISIBLE);
        monthChart.setVisibility(View.INVISIBLE);
        yearChart.setVisibility(View.VISIBLE);

        refreshYearChart();
        loadTrailData(3);   // 加载年数据
    }

    // 更新对比视图
    private void updateCompareViews() {
        // 距离数据将 km换成 m
        updateCompareBar(0, (int)(compareDistanceThis * 1000), (int)(compareDistanceLast * 1000));
        // Calories go to the bar scaling unchanged as type 1. The distance call before it scales
        // kilometres back to whole metres by truncating to int.
        updateCompareBar(1, compareCaloriesThis, compareCaloriesLast);

        // Distance labels print the rounded kilometre double directly, for example 12.35 followed
        // by the unit string.
        compareDisThisValueView.setText(compareDistanceThis + getResources().getString(R.string.Text_Unit_KiloMeter));
        compareDisLastValueView.setText(compareDistanceLast + getResources().getString(R.string.Text_Unit_KiloMeter));

        // Calorie labels above 10000 use the tens-of-thousands form. For example, 15000 becomes
        // 1.5w followed by the unit.
        if (compareCaloriesThis > 10000) {
            compareCalThisValueView.setText(roundTo2(compareCaloriesThis / 10000.0) + "w" + getResources().getString(R.string.Text_Unit_Cal));
        } else {
            compareCalThisValueView.setText(compareCaloriesThis + getResources().getString(R.string.Text_Unit_Cal));
        }
        if (compareCaloriesLast > 10000) {
            compareCalLastValueView.setText(roundTo2(compareCaloriesLast / 10000.0)  + "w" + getResources().getString(R.string.Text_Unit_Cal));
        } else {
            compareCalLastValueView.setText(compareCaloriesLast  + getResources().getString(R.string.Text_Unit_Cal));
        }

        // 默认按周取值
        String disThisTimeStr = getResources().getString(R.string.SOCIAL_CONTENT_FRIEND_TIME_WEEKLY);
        String disLastTimeStr = getResources().getString(R.string.Text_Sports_Stats_Section_head_Last_week);
        String calThisTimeStr = getResources().getString(R.string.SOCIAL_CONTENT_FRIEND_TIME_WEEKLY);
        String calLastTimeStr = getResources().getString(R.string.Text_Sports_Stats_Section_head_Last_week);
        String timeUnit = getResources().getString(R.string.TEXT_Week);
        String disPatternStr = getResources().getString(R.string.Text_trail_report_more_distance);
        String disAddStr = getResources().getString(R.string.Text_trail_report_less_distance);
        String calPatternStr = getResources().getString(R.string.Text_trail_report_more_calories);
        String calPatternDoubleStr = getResources().getString(R.string.Text_trail_report_more_calories_double);
        String calAddStr = getResources().getString(R.string.Text_trail_report_less_calories);
        String calAddDoubleStr = getResources().getString(R.string.Text_trail_report_less_calories_double);

        switch (reportType) {
            case 1: { // 周

                break;
            }
            case 2: { // 月
                disThisTimeStr = getResources().getString(R.string.Text_ThisMonth);
                disLastTimeStr = getResources().getString(R.string.Text_Last_Month);
                calThisTimeStr = getResources().getString(R.string.Text_ThisMonth);
                calLastTimeStr = getResources().getString(R.string.Text_Last_Month);

                timeUnit = getResources().getString(R.string.TEXT_Month);

                break;
            }
            case 3: { // 年
                disThisTimeStr = getResources().getString(R.string.SOCIAL_CONTENT_FRIEND_TIME_YEARLY);
                disLastTimeStr = getResources().getString(R.string.Text_Last_Year);
                calThisTimeStr = getResources().getString(R.string.SOCIAL_CONTENT_FRIEND_TIME_YEARLY);
                calLastTimeStr = getResources().getString(R.string.Text_Last_Year);

                timeUnit = getResources().getString(R.string.TEXT_Year);
                break;
            }
            default:
                return;
        }

        disCompareTimeThisView.setText(disThisTimeStr);
        disCompareTimeLastView.setText(disLastTimeStr);

        calCompareTimeThisView.setText(calThisTimeStr);
        calCompareTimeLastView.setText(calLastTimeStr);

        // 距离
        if (compareDistanceThis > compareDistanceLast) {

            distanceCompareView.setText(String.format(disPatternStr, timeUnit, timeUnit, compareDistanceThis - compareDistanceLast));
        } else if (compareDistanceThis == compareDistanceLast) {
            distanceCompareView.setText(String.format(getResources().getString(R.string.Text_trail_report_same_distance), timeUnit, timeUnit));
        } else {
            distanceCompareView.setText(String.format(disAddStr, timeUnit, timeUnit, compareDistanceLast - compareDistanceThis));
        }

        // 消耗卡路里
        if (compareCaloriesThis > compareCaloriesLast) {
            int value = compareCaloriesThis - compareCaloriesLast;

            if (value > 10000) {
                caloriesCompareView.setText(String.format(calPatternDoubleStr, timeUnit, timeUnit, roundTo2(value / 10000.0)));
                return;
            }
            caloriesCompareView.setText(String.format(calPatternStr, timeUnit, timeUnit, value));

        } else if (compareCaloriesThis < compareCaloriesLast) {
            int value = compareCaloriesLast - compareCaloriesThis;

            if (value > 10000) {
                caloriesCompareView.setText(String.format(calAddDoubleStr, timeUnit, timeUnit, roundTo2(value / 10000.0)));
                return;
            }
            caloriesCompareView.setText(String.format(calAddStr, timeUnit, timeUnit, value));
        } else {
            caloriesCompareView.setText(String.format(getResources().getString(R.string.Text_trail_report_same_calories), timeUnit, timeUnit));
        }
    }

    /**
     * One listener serves both the statistics request and the avatar image request, so each
     * callback first checks which request it belongs to.
     */
    private ResponseListener responseListener = new ResponseListener() {

        @Override
        public void onResponse(UploadRequest request, String data) {

        }

        @Override
        public boolean onResponse(UploadRequest request, final HashMap<String, Object> jsonResult) {
            // The waiting dialog is dismissed for any map response, before the URL is checked.
            dismissWaitingDialog();

            // Only responses whose URL contains the statistics path and that have a non-null map
            // are parsed. Every other response returns true with no effect.
            if (request.url.contains("data/stats/trail") && jsonResult != null) {
                Logger.debug(LOG_TAG, "trail : " + jsonResult.toString());
                final Gson gson = new Gson();
                // The map is wrapped in a JSONObject, and getString("data") returns the nested
                // data as JSON text for Gson. A missing key throws JSONException, which is only
                // printed, and the no-data overlay stays as it was.
                JSONObject jObject = new JSONObject(jsonResult);
                try {
                    final String data = jObject.getString("data");
                    Logger.debug(LOG_TAG, " trail : data : " + data);
                    // Parsing and every view update run inside runOnUiThread, because the
                    // callback's thread is not guaranteed to be the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TrailReportBean trailReportBean = gson.fromJson(data, TrailReportBean.class);
                            Logger.debug(LOG_TAG, "trailReportBean : " + trailReportBean);
                            if (trailReportBean != null) {
                                noDataLayout.setVisibility(View.INVISIBLE);
                                updateTrailData(trailReportBean);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object errorType) {
            // A network error is shown only for the statistics request. Failures of other requests
            // pass silently.
            if (request != null && request.url != null && request.url.contains("data/stats/trail")) {
                showNetworkError(errorType);
            }
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object requestAppendix) {
            if(request != null && request.url != null ) {
                Logger.debug(LOG_TAG, "onFileDownloadResponse(), url: %s", request.url);
                // When the avatar download finishes, its URL is removed from ImageLoader's cache.
                ImageLoader.removeFromCache(request.url);
            }
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            // Returning false for raw HTTP responses.
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id. Ids that are not listed are ignored.
            switch (v.getId()) {
                case R.id.imageview_trail_report_back: {
                    finish();
                    break;
                }
                case R.id.imageview_trail_report_share: {
                    // 截屏
                    startShare();
                    // The share page is opened with a flag that marks it as coming from this
                    // report. The bitmaps it uses are filled by startShare's posted runnables.
                    Bundle args = new Bundle();
                    args.putBoolean("fromTrailReport",true);
                    startPage(SportDetailShareActivity.class, args);
                    break;
                }
                case R.id.textview_trail_report_week: {
                    selectWeekRange();
                    break;
                }
                case R.id.textview_trail_report_month: {
                    selectMonthRange();
                    break;
                }
                case R.id.textview_trail_report_year: {
                    selectYearRange();
                    break;
                }
                case R.id.imageview_trail_report_time_left: {
                    moveTimeBack();
                    break;
                }
                case R.id.imageview_trail_report_time_right: {
                    moveTimeForward();
                    break;
                }

            }
        }
    };

    @Override
    protected void setActivityContentLayout() {

        // Inflates the report layout, whose ids initViews looks up.
        this.setContentView(R.layout.activity_heat_trail_report);
    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews calls findViewById, so the content view must already be in place when
        // super.onCreate returns. initReportData follows because it uses those views.
        super.onCreate(savedInstanceState);

        Logger.trace(LOG_TAG);
        initViews();
        initReportData();
    }

    @Override
    protected void initData() {


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the waiting dialog after the base class has handled destruction.
        dismissWaitingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the nickname and avatar each time the activity returns to the foreground.
        loadUserInfo();

    }
}
