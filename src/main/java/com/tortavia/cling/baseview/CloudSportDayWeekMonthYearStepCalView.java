/*
 * Renders a bar chart of step or calorie totals for a day (24 hours), week, month or year, built
 * from child views instead of canvas drawing. setData stores the mode, value type and list, finds
 * the maximum, then posts a rebuild so that measured sizes are available: it clears the container,
 * adds the y-axis label column, derives per-column widths, adds one column per list entry and
 * places the flag. A horizontal drag on the chart moves a flag view whose text shows the value of
 * the column under the finger. The fields computed in one step (dataMax, unitWidth,
 * drawLineZoneHeight) are read by the later steps, so the rebuild order matters.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

public class CloudSportDayWeekMonthYearStepCalView extends ClingBaseView {

    /**
     * Pixel sizes converted from dp when the class loads: the strip under the baseline that holds
     * the x labels, the space kept above the top gridline, the width of the y-label column, and
     * the height of one y label.
     */
    public final static int axisLabelHeight = ClingCommonUtil.dpToPx(30.0F);
    public final static int chartBottomPadding = ClingCommonUtil.dpToPx(40.0F);
    public final static int chartLeftOffset = ClingCommonUtil.dpToPx(20.0F);
    public final static int labelHeight = ClingCommonUtil.dpToPx(20.0F);
    private final static String logTag = CloudSportDayWeekMonthYearStepCalView.class.getSimpleName();
    /**
     * timeMode selects 0 day, 1 week, 2 month or 3 year; valueType selects 0 steps or 1 calories;
     * timestamp picks the month length in month mode. All three are set by setData.
     */
    private int timeMode = 0;
    private int valueType = 0;
    private long timestamp = 0;
    private int drawZoneWidth;
    private int drawZoneHeight;
    private int drawLineZoneHeight;
    /**
     * Pixel width of one column and the number of columns, both set by computeLayout;
     * updateFlagPosition divides by unitWidth to map x to a list index.
     */
    private int unitWidth;
    private int unitCount;
    private ArrayList<DaySummary> dataList = new ArrayList<>();
    private View rootView = null;
    /**
     * Largest value in dataList for the current valueType; it sets the top of the y scale and the
     * heights of all bars.
     */
    private int dataMax = 0;
    private LinearLayout drawContainer = null;
    private SportChartFlagView flagView;
    /**
     * Despite the names, these hold the coordinates of the previous DOWN or MOVE event, not of the
     * original press, and are zeroed on UP.
     */
    private float touchDownX;
    private float touchDownY;
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtil.debug(logTag, "chart touch: %.1f, raw:%.1f, precision=%.3f", event.getX(),
                            event.getRawX(), event.getXPrecision());
                    // Distances are taken from the previous event, so the horizontal-or-vertical
                    // decision is made again on every move.
                    float distanceX = Math.abs(x - touchDownX);
                    float distanceY = Math.abs(y - touchDownY);
                    LogUtil.debug(logTag, "distanceX: %.1f, distanceY:%.1f", distanceX, distanceY);
                    // A mostly horizontal move drags the flag and stops the parent from
                    // intercepting, so a scrolling parent does not take the gesture; a mostly
                    // vertical move hands interception back to the parent.
                    if (distanceX >= distanceY) {
                        updateFlagPosition(event.getX());
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                // UP returns before the assignment below, so the zeroed values survive until the
                // next DOWN.
                case MotionEvent.ACTION_UP:
                    // reset
                    touchDownX = 0;
                    touchDownY = 0;
                    return true;
                default:
                    return true;
            }
            // Reached only after DOWN and MOVE, which store this event as the reference for the
            // next move.
            touchDownX = x;
            touchDownY = y;
            return true;
        }
    };

    public CloudSportDayWeekMonthYearStepCalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.init(logTag);
        this.context = context;
        this.attributes = attrs;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added by addView below, so the layout is attached to
        // this view.
        rootView = inflater.inflate(R.layout.view_cloud_sportdayweekmonthyear, null, true);
        getViews();
        rootView.setOnTouchListener(touchListener);
        this.addView(rootView);
    }

    /**
     * Negative counts give null, counts below 10000 are shown as is, counts below 1000000 become
     * thousands with integer division (25300 gives "25k"), and larger counts are divided by
     * 1000000 with a "w" suffix (2500000 gives "2w").
     */
    private String formatCount(int count) {
        if (count < 0) {
            return null;
        } else if (count >= 0 && count < 10000) {
            return String.valueOf(count);
        } else if (count >= 10000 && count < 1000000) {
            return String.format("%dk", count / 1000);
        } else {
            return String.format("%dw", count / 1000000);
        }
    }

    /**
     * Builds the flag text: the step total plus the step unit string, or the calories rounded to a
     * whole number plus the calorie unit string; any other valueType yields an empty string.
     */
    private String formatValueLabel(DaySummary dt, int valueType) {
        if (valueType == 0) {
            return dt.stepTotal + getResources().getString(R.string.Text_Unit_Step);
        } else if (valueType == 1) {
            return String.format("%.0f", dt.caloriesTotal) + getResources().getString(R.string.Text_Unit_Cal);
        }
        return "";
    }

    // pos: distance from left
    private void updateFlagPosition(float pos) {
        // The flag is made visible first, so it shows even when the list is empty and no text is
        // set below.
        flagView.setVisibility(View.VISIBLE);
        // clamp pos to the chart bounds
        if (pos > drawContainer.getWidth()) {
            pos = drawContainer.getWidth();
        }
        if (pos < chartLeftOffset) {
            pos = chartLeftOffset;
        }
        // Subtracting the flag's left spacing lines its pointer up with pos rather than its left
        // edge.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flagView.getLayoutParams();
        lp.leftMargin = (int) pos - flagView.getFlagSpaceLeft();
        flagView.setLayoutParams(lp);
        // use center screen as the border
        if (pos >= getFlagCenterXPos()) {
            flagView.setPos(false);
        } else {
            flagView.setPos(true);
        }

        // get the value of current flag selection
        int index = xToIndex(pos - chartLeftOffset);
        if (dataList.isEmpty()) {
            return;
        }
        // A position in the spare pixels right of the last column, or beyond a list shorter than
        // unitCount, is clamped to the last entry.
        if (index >= dataList.size()) {
            index = dataList.size() - 1;
        }
        DaySummary dt = dataList.get(index);
        LogUtil.debug(logTag, "index is " + index + ",dtdm is " + dt.toString());
        String flagShow = formatValueLabel(dt, this.valueType);
        flagView.setText(flagShow);
    }

    /**
     * Fills one column: a 1 px baseline, a 2 dp bar of proportional height, a ring dot at the
     * bar's top, a cover image spanning the full bar area, and an x-axis label whose text depends
     * on timeMode and the bar number.
     */
    private void addBar(RelativeLayout parent, int value, int bar) {
        // Bar height is value as a fraction of dataMax times the bar area height; for 5000 of
        // 10000 with a 300 px area this gives 150 px. With dataMax 0 and value 0 the float
        // division gives NaN, which casts to 0.
        int top = (int) (value / (float) dataMax * drawLineZoneHeight);
        LogUtil.debug(logTag, "value:%d,DataMax:%d,LineHeight:%d", value, dataMax, top);
        View view = new View(context);
        // Every bottom margin below is axisLabelHeight so that the baseline, the bar and the cover
        // all start at the top of the x-label strip.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.bottomMargin = axisLabelHeight;
        view.setLayoutParams(lp1);
        view.setBackgroundColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        parent.addView(view);
        // Zero-height columns get only the baseline, cover and label, with no bar and no dot.
        if (top > 0) {
            view = new View(context);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ClingCommonUtil
                    .dpToPx(2.0F), top);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp2.bottomMargin = axisLabelHeight;
            view.setBackgroundColor(getResources().getColor(ClingCommonUtil.getCloudHealthColor(valueType)));
            view.setLayoutParams(lp2);
            parent.addView(view);
        }
        if (top > 0) {
            ClingDotView cdv = new ClingDotView(context, null);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8.0F),
                    ClingCommonUtil.dpToPx(8.0F));
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The dot is 8 dp tall, so lowering it by 4 dp centers it on the bar's top edge.
            lp3.bottomMargin = top + axisLabelHeight - ClingCommonUtil.dpToPx(4.0F);
            cdv.setRingColor(getResources().getColor(ClingCommonUtil.getCloudHealthColor(valueType)));
            cdv.setFillColor(getResources().getColor(R.color.white));
            cdv.setRingStrokeWidth(ClingCommonUtil.dpToPx(2.0F));
            cdv.setLayoutParams(lp3);
            parent.addView(cdv);
        }
        ImageView imageview = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8.0F),
                drawLineZoneHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = axisLabelHeight;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageview.setLayoutParams(lp);
        imageview.setImageResource(R.drawable.weide_histogram_cover);
        parent.addView(imageview);

        String valueName = "";

        if (timeMode == 0) {
            // Day Mode
            if (bar % 2 != 1) {
                valueName = getResources().getString(R.string.TEXT_Dot);
            } else {
                valueName = String.valueOf(bar);
            }
        } else if (timeMode == 1) {
            // Week Mode
            valueName = TimeUtils.getWeekdayNameMondayFirst(bar + 1);
        } else if (timeMode == 2) {
            // Month Mode
            if ((bar + 1) % 2 != 1) {
                valueName = getResources().getString(R.string.TEXT_Dot);
            } else {
                valueName = String.valueOf(bar + 1);
            }
        } else if (timeMode == 3) {
            // Year Mode
            valueName = String.valueOf(bar + 1) + "";
        }

        TextView valueView = new TextView(context);
        valueView.setText(valueName);
        // Day and month modes have many narrow columns, so their labels use the smaller text size.
        if (timeMode == 0 || timeMode == 2) {
            valueView.setTextSize(8);
        } else {
            valueView.setTextSize(12);
        }
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(30.0F),
                axisLabelHeight);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        valueView.setGravity(Gravity.CENTER);
        valueView.setLayoutParams(lp4);
        parent.addView(valueView);
    }

    /**
     * Float division truncated toward zero; negative input cannot occur because updateFlagPosition
     * clamps pos to at least chartLeftOffset first.
     */
    private int xToIndex(float x) {
        return (int) (x / unitWidth);
    }

    /**
     * Adds the y-axis column as the first child of drawContainer, so the bar columns added later
     * sit to its right. It holds labels for 0, a quarter, half, three quarters and the full
     * dataMax, plus a unit word for the mode in the bottom strip.
     */
    private void addAxisLabels() {
        RelativeLayout parent = new RelativeLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(chartLeftOffset, LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(llp);
        drawContainer.addView(parent);
        TextView view0 = new TextView(context);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(chartLeftOffset, labelHeight);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Each label's bottom margin is lowered by half its height so its text centers on its
        // gridline; here that line is the baseline.
        lp0.bottomMargin = axisLabelHeight - labelHeight / 2;
        view0.setLayoutParams(lp0);
        view0.setGravity(Gravity.CENTER);
        view0.setText(String.valueOf(0));
        view0.setTextSize(8);
        parent.addView(view0);

        TextView view1 = new TextView(context);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(chartLeftOffset, labelHeight);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The measured height minus the top space equals axisLabelHeight plus the bar area height,
        // so this label sits at the top of the tallest possible bar.
        lp1.bottomMargin = drawContainer.getMeasuredHeight() - chartBottomPadding - labelHeight / 2;
        view1.setLayoutParams(lp1);
        view1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        view1.setText(formatCount(dataMax));
        view1.setTextSize(8);
        parent.addView(view1);

        TextView view2 = new TextView(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(chartLeftOffset, labelHeight);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bar area height (measured height minus both reserved strips) is halved and lifted by
        // the label strip; the quarter labels below use the same pattern with 1/4 and 3/4.
        lp2.bottomMargin = ((drawContainer.getMeasuredHeight() - chartBottomPadding - axisLabelHeight) / 2)
                + axisLabelHeight - labelHeight / 2;
        view2.setLayoutParams(lp2);
        view2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        view2.setText(formatCount(dataMax / 2));
        view2.setTextSize(8);
        parent.addView(view2);

        TextView view3 = new TextView(context);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(chartLeftOffset, labelHeight);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp3.bottomMargin = ((drawContainer.getMeasuredHeight() - chartBottomPadding - axisLabelHeight) / 4) * 3
                + axisLabelHeight - labelHeight / 2;
        view3.setLayoutParams(lp3);
        view3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Integer division runs before the multiplication, so for dataMax 10 this shows 6, not 7.
        view3.setText(formatCount(dataMax / 4 * 3));
        view3.setTextSize(8);
        parent.addView(view3);

        TextView view4 = new TextView(context);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(chartLeftOffset, labelHeight);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp4.bottomMargin = ((drawContainer.getMeasuredHeight() - chartBottomPadding - axisLabelHeight) / 4)
                + axisLabelHeight - labelHeight / 2;
        view4.setLayoutParams(lp4);
        view4.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        view4.setText(formatCount(dataMax / 4));
        view4.setTextSize(8);
        parent.addView(view4);

        TextView unitView = new TextView(context);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(chartLeftOffset, axisLabelHeight);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        unitView.setLayoutParams(lp5);
        unitView.setGravity(Gravity.CENTER);
        unitView.setTextSize(9);
        switch (timeMode) {
            case 0:
                unitView.setText("时");// 小时
                break;
            case 1:
                unitView.setText("天");// 天
                break;
            case 2:
                unitView.setText("日");// 日
                break;
            case 3:
                unitView.setText("月");// 月
                break;
        }
        parent.addView(unitView);

    }

    /**
     * Derives the drawing area from drawContainer's measured size, so it must run after layout,
     * which setData ensures by posting. drawLineZoneHeight must be set before drawByMode, because
     * addBar scales every bar by it.
     */
    private void computeLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int srcWidth = dm.widthPixels;
        int srcHeight = dm.heightPixels;
        drawZoneWidth = drawContainer.getMeasuredWidth() - chartLeftOffset;
        drawZoneHeight = drawContainer.getMeasuredHeight();
        drawLineZoneHeight = drawZoneHeight - axisLabelHeight - chartBottomPadding;
        LogUtil.debug(logTag, "Screen width:%d, Screen height:%d,DrawZoneWidth:%d,DrawZoneHeight:%d,DrawLineZoneHeight:%d"
                , srcWidth, srcHeight, drawZoneWidth, drawZoneHeight, drawLineZoneHeight);

        switch (timeMode) {
            case 0:
                // Day Mode:每天24h
                unitCount = 24;
                // Integer division drops the remainder: a 1000 px container with a 60 px label
                // column leaves 940 px, giving 39 px columns and 4 px unused at the right.
                unitWidth = drawZoneWidth / 24;
                LogUtil.debug(logTag, "Screen width:%d, UnitWidth:%d", srcWidth, unitWidth);
                break;
            case 1:
                // Week Mode:每周7天
                unitCount = 7;
                unitWidth = drawZoneWidth / 7;
                LogUtil.debug(logTag, "Screen width:%d, UnitWidth:%d", srcWidth, unitWidth);
                break;
            case 2:
                // Month Mode:每月天数
                unitCount = TimeUtils.getMonthLastDay(timestamp);
                unitWidth = drawZoneWidth / unitCount;
                break;
            case 3:
                // Year Mode:每年12月
                unitCount = 12;
                unitWidth = drawZoneWidth / 12;
                break;
        }
    }

    /**
     * Each mode's method adds one column per list entry; the column count comes from the list
     * size, not from unitCount.
     */
    private void drawByMode() {
        switch (timeMode) {
            case 0:
                drawHourBars();
                break;
            case 1:
                drawWeekBars();
                break;
            case 2:
                drawMonthBars();
                break;
            case 3:
                drawYearBars();
                break;
        }
    }

    /**
     * Hours are passed to addBar as 1-based (i + 1), unlike the other modes, which pass the
     * 0-based index; addBar's day-mode labeling relies on this.
     */
    private void drawHourBars() {
        LogUtil.debug(logTag, "arrData.size() is " + dataList.size());
        LogUtil.debug(logTag, "DataMax is " + dataMax);
        int i = 0;
        for (; i < dataList.size(); i++) {
            DaySummary dt = dataList.get(i);
            RelativeLayout parent = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(unitWidth, LayoutParams.MATCH_PARENT);
            parent.setLayoutParams(llp);
            int value = 0;
            if (valueType == 0) {
                value = dt.stepTotal;
            } else if (valueType == 1) {
                // Calories are truncated to an int for scaling, matching the truncation getMax
                // uses for dataMax.
                value = (int) dt.caloriesTotal;
            }
            // 画数据线,横坐标是小时数
            addBar(parent, value, i + 1);
            drawContainer.addView(parent);
        }
    }

    private void drawWeekBars() {
        int i = 0;
        for (; i < dataList.size(); i++) {
            DaySummary dt = dataList.get(i);
            RelativeLayout parent = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(unitWidth, LayoutParams.MATCH_PARENT);
            parent.setLayoutParams(llp);
            int value = 0;
            if (valueType == 0) {
                value = dt.stepTotal;
            } else if (valueType == 1) {
                value = (int) dt.caloriesTotal;
            }
            // 画数据线,横坐标是星期
            addBar(parent, value, i);
            drawContainer.addView(parent);
        }
    }

    /**
     * Produces one column per day entry, and addBar turns the 0-based index into the day number.
     */
    private void drawMonthBars() {
        int i = 0;
        for (; i < dataList.size(); i++) {
            DaySummary dt = dataList.get(i);

            RelativeLayout parent = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(unitWidth, LayoutParams.MATCH_PARENT);
            parent.setLayoutParams(llp);
            int value = 0;
            if (valueType == 0) {
                value = dt.stepTotal;
            } else if (valueType == 1) {
                value = (int) dt.caloriesTotal;
            }
            // 画数据线,横坐标是天数
            addBar(parent, value, i);
            drawContainer.addView(parent);
        }

    }

    /**
     * Produces one column per month entry, and addBar labels them 1 to 12 from the 0-based index.
     */
    private void drawYearBars() {
        int i = 0;
        for (; i < dataList.size(); i++) {
            DaySummary dt = dataList.get(i);
            RelativeLayout parent = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(unitWidth, LayoutParams.MATCH_PARENT);
            parent.setLayoutParams(llp);
            int value = 0;
            if (valueType == 0) {
                value = dt.stepTotal;
            } else if (valueType == 1) {
                value = (int) dt.caloriesTotal;
            }
            // 画数据线,横坐标是月数
            addBar(parent, value, i);
            drawContainer.addView(parent);
        }

    }

    /**
     * Half the screen width from the shared display metrics, computed with integer division before
     * widening to float.
     */
    private float getFlagCenterXPos() {
        return AppState.getInstance().displayMetrics.widthPixels / 2;
    }

    /**
     * Scans the list for the largest value of the selected type; with an empty list or another
     * valueType, dataMax becomes 0.
     */
    private void getMax() {
        int max = 0;
        if (dataList == null) {
            return;
        }

        if (valueType == 0) {
            // Step Num
            for (DaySummary dt : dataList) {
                if (dt.stepTotal > max) {
                    max = dt.stepTotal;
                }
            }
        } else if (valueType == 1) {
            // Calory
            for (DaySummary dt : dataList) {
                if (dt.caloriesTotal > max) {
                    // The comparison uses the float calorie value, but the stored maximum is
                    // truncated to an int.
                    max = (int) dt.caloriesTotal;
                }
            }
        }

        dataMax = max;
    }

    private void getViews() {
        drawContainer = (LinearLayout) rootView.findViewById(R.id.Llay_CloudSportDayMonthYearView_DrawContainer);
        flagView = (SportChartFlagView) rootView.findViewById(R.id.Flgv_CloudSportDayMonthYearView_DataShow);
    }

    /**
     * Styles the flag and puts it at the screen's center; it needs unitWidth from computeLayout,
     * because updateFlagPosition turns the position into a list index.
     */
    public void initFlag() {
        flagView.setFlagMarginBottom(axisLabelHeight);
        flagView.setImgvFlagRes(R.drawable.flag_smallv3_2x);
        flagView.setTextSize(9);
        flagView.setLeftPadding(0, 10, 0, 10);
        flagView.setRightPadding(0, 10, 0, 10);
        updateFlagPosition(getFlagCenterXPos());
    }

    public void setData(long timestamp, ArrayList<DaySummary> arrData, int timeMode, int valueType) {
        this.timeMode = timeMode;
        this.valueType = valueType;
        this.timestamp = timestamp;
        // A null list keeps the previous data and skips the redraw, although mode, type and
        // timestamp have already been replaced.
        if (arrData == null) {
            return;
        } else {
            // The caller's list is kept by reference rather than copied.
            dataList = arrData;
        }
        if (arrData.size() > 0) {
            for (DaySummary summary : arrData) {
                LogUtil.debug(logTag, "arrData dtdm is " + summary.toString());
            }
        }
        getMax();
        // Deferred to the message queue so that drawContainer has a measured width and height when
        // the layout helpers read them.
        post(new Runnable() {

            @Override
            public void run() {
                // Clearing first stops repeated setData calls from piling up columns; the label
                // column must be added before the bar columns so it stays leftmost.
                drawContainer.removeAllViews();
                addAxisLabels();
                computeLayout();
                drawByMode();
                initFlag();
            }
        });

    }
}
