/*
 * Draws a chart of one sport metric across the seven days of the current week, using a list of
 * activity records. setData stores the records, sets the Y-axis unit text and registers a
 * global-layout listener that runs once. When that listener fires, it sizes the chart from the
 * container, removes children left by an earlier drawing and rebuilds each day's totals and the
 * plotted points. It then adds column strips, a curve, stems with dots, value labels above and
 * date labels below. The type code picks the metric: 0 is calories of other records, 1 cycling
 * distance, 2 swim distance and 3 run distance.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.charts.BezierChartView;
import com.tortavia.cling.model.DailySportStat;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.ActivityRecord;

import java.util.ArrayList;

public class CloudMainSportSpecView extends ClingBaseView {
    private static final String TAG = "CloudMainSportSpecView";
    /**
     * Space kept below the chart for date labels and above it for value labels; chartHeight is the
     * container height minus both.
     */
    public static final int BOTTOM_MARGIN_PX = ClingCommonUtil.dpToPx(50.0f);
    public static final int TOP_MARGIN_PX =  ClingCommonUtil.dpToPx(30.0f);

    /**
     * These four geometry fields are only valid after the layout listener in setData has run;
     * until then they are zero, and every drawing method depends on them.
     */
    public int drawWidth;
    public int drawHeight;
    public int chartHeight;
    /**
     * One seventh of the container width, for example 100 px when the container is 700 px wide;
     * the integer division drops any remainder.
     */
    public int columnWidth;
    private View rootView = null;
    private RelativeLayout drawContainer = null;
    /**
     * Holds the list passed to setData by reference, so changes the caller makes to that list show
     * up in the next redraw.
     */
    private ArrayList<ActivityRecord> records = new ArrayList<>();
    private ArrayList<DailySportStat> dailyStats = new ArrayList<>();
    private ArrayList<Point> points = new ArrayList<>();
    /**
     * Top of the Y scale, recomputed by generatePoints on each redraw; the starting 500 is only
     * used if nothing else has set it yet.
     */
    private int maxValue = 500;
    private TextView yMetricLabel;
    private CharSequence defaultMetricText;
    /**
     * Number of children the inflated layout gives drawContainer; every child at or after this
     * index was added by a redraw and is removed before the next one.
     */
    private int baseChildCount = 0;

    public CloudMainSportSpecView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LogUtil.logEntry(TAG);

        this.context = context;
        this.attributes = attrs;

        // With a null parent the inflated view comes back unattached, which is why it is added to
        // this view explicitly below.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_cloud_mainsportspecview, null, true);

        // This must run after inflation so that baseChildCount counts only the children defined in
        // the layout.
        getViews();

        this.addView(rootView);
    }

    /**
     * Rebuilds dailyStats as exactly seven days, 86400 seconds apart, starting from
     * TimeUtils.getWeekStart. It then turns the chosen metric of each day into a pixel point, so
     * columnWidth and chartHeight must already be set.
     */
    private void generatePoints(int type) {
        LogUtil.debug(TAG, "generatePoints is in");

        dailyStats.clear();
        points.clear();

        long curWeekSundayTime = TimeUtils.getWeekStart(TimeUtils.getCurrentTimeSec());

        for ( int i = 0; i < 7; i++) {
            DailySportStat stat = new DailySportStat();
            stat.timestamp = curWeekSundayTime + i * 3600 * 24;
            // Days after the current time keep all values at zero; only days up to today are
            // summed from the records.
            if (stat.timestamp > TimeUtils.getCurrentTimeSec()) {
                stat.runValue = 0f;
                stat.cyclingValue = 0f;
                stat.swimValue = 0f;
                stat.otherValue = 0f;
                stat.totalValue = 0f;
            } else {
                stat.runValue = 0f;
                stat.cyclingValue = 0f;
                stat.swimValue = 0f;
                stat.otherValue = 0f;
                stat.totalValue = 0f;
                // The range is inclusive at both ends, so a day spans start to start + 86399
                // seconds.
                sumDataInRange(stat.timestamp, stat.timestamp + 3600 * 24 - 1, stat);
            }
            dailyStats.add(stat);
        }

        float max = 0f;
        for (DailySportStat sstat: dailyStats) {
            float value = 0f;
            switch (type) {
                case 0:
                    value = sstat.otherValue; //calorie
                    break;
                case 1:
                    value = sstat.cyclingValue;
                    break;
                case 2:
                    value = sstat.swimValue;
                    break;
                case 3:
                    value = sstat.runValue;
                    break;
            }
            if (value > max) max = value;
        }

        // Adds 20 units of headroom so the highest point sits below the top edge; it also keeps
        // the divisor nonzero when every value is zero (maxValue is then 20). Example: a peak of
        // 480 gives a scale of 500.
        maxValue = (int)max + 20;

        LogUtil.debug(TAG, "CalMax:%d", maxValue);

        for (int i = 0; i < 7; i++) {
            DailySportStat stat = dailyStats.get(i);
            float v = 0f;
            switch (type) {
                case 0:
                    v = stat.otherValue; //calorie
                    break;
                case 1:
                    v = stat.cyclingValue;
                    break;
                case 2:
                    v = stat.swimValue;
                    break;
                case 3:
                    v = stat.runValue;
                    break;
            }

            // Only days whose value is above 1 get a point, so points can hold fewer than seven
            // entries; x is still taken from the day index, which keeps each point in its own
            // column.
            if (v > 1) {
                Point pt = new Point();
                pt.x = (columnWidth / 2) + i * columnWidth;
                // The y coordinate is measured from the container top. Example: chartHeight 400,
                // TOP_MARGIN_PX 90, maxValue 500 and v 250 give 90 + 400 - 200 = 290.
                pt.y = CloudMainSportSpecView.TOP_MARGIN_PX + chartHeight - (int) ( v / maxValue * chartHeight );

                LogUtil.debug(TAG, "CalMax:%d, bubblevalue:%f", maxValue, v);

                points.add(pt);
            }
        }
    }

    /**
     * Adds every record whose startTime falls in [start, end] to exactly one field: distance for
     * run, cycling or swim, and calories for all others. totalValue is only recomputed when there
     * are records; otherwise the zeros set by the caller stay.
     */
    private void sumDataInRange( long start, long end, DailySportStat stat) {
        LogUtil.debug(TAG, "getSingleBsm is in");

        if (records != null && records.size() > 0) {
            for (ActivityRecord tsim : records) {
                if (tsim.startTime >= start && tsim.startTime <= end) {
                    if (isRunRecord(tsim)) {
                        stat.runValue += tsim.distance;
                    } else if (isCyclingRecord(tsim)) {
                        stat.cyclingValue += tsim.distance;
                    } else if (isSwimRecord(tsim)) {
                        stat.swimValue += tsim.distance;
                    } else if (isOtherRecord(tsim)) {
                        stat.otherValue += tsim.calories;
                    }
                }
            }

            stat.totalValue = stat.runValue + stat.cyclingValue + stat.swimValue + stat.otherValue;
        }
    }


    /**
     * Sport categories are told apart only by the trailType code.
     */
    static boolean isRunRecord(ActivityRecord trailRecord) {
        return (trailRecord.trailType == 9001)
                || (trailRecord.trailType == 9013)
                || (trailRecord.trailType == 9004)
                || (trailRecord.trailType == 9005);
    }

    static boolean isCyclingRecord(ActivityRecord trailRecord) {
        return (trailRecord.trailType == 9006)
                || (trailRecord.trailType == 9007);
    }

    static boolean isSwimRecord(ActivityRecord trailRecord) {
        return (trailRecord.trailType == 9016);
    }

    /**
     * The complement of the three checks above, so every record belongs to exactly one category
     * and the last branch in sumDataInRange is always taken when it is reached.
     */
    static boolean isOtherRecord(ActivityRecord trailRecord) {
        return (!isRunRecord(trailRecord)
                && !isCyclingRecord(trailRecord)
                && !isSwimRecord(trailRecord));
    }

    /**
     * Any type outside 0 to 3 falls back to the colour used for other records.
     */
    private int getSportColor(int type) {
        int color = getResources().getColor(R.color.cloudhealth_mainpage_other);
        switch (type) {
            case 0: //calorie
                color = getResources().getColor(R.color.cloudhealth_mainpage_other);
                break;
            case 1:
                color = getResources().getColor(R.color.cloudhealth_mainpage_cycling);
                break;
            case 2:
                color = getResources().getColor(R.color.cloudhealth_mainpage_swim);
                break;
            case 3:
                color = getResources().getColor(R.color.cloudhealth_mainpage_run);
                break;
        }
        return color;
    }

    /**
     * Draws one 8 dp strip per column, centred on the column and spanning the chart area between
     * the two margins. Example: columnWidth 100 and an 8 dp strip of 24 px put column 2 at 50 +
     * 200 - 12 = 238.
     */
    private void addColumnBackgrounds() {
        //add column backgrounds
        for (int i = 0; i < 7; i++) {
            ImageView upimgv = new ImageView(context);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8.0F), chartHeight);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.bottomMargin = BOTTOM_MARGIN_PX;
            lp1.leftMargin = (columnWidth / 2) + i * columnWidth - ClingCommonUtil.dpToPx(8.0F) / 2;
            upimgv.setLayoutParams(lp1);
            upimgv.setImageResource(R.drawable.weide_histogram_cover);

            drawContainer.addView(upimgv);
        }
    }

    /**
     * Distances are divided by 1000 and shown with two decimals, while calories are shown as whole
     * numbers. A label appears when the value is above 0 while a point needs a raw value above 1,
     * so a day with a distance of 1 shows "0.00" with no dot.
     */
    private void addValueLabels(int type) {
        if (dailyStats != null && dailyStats.size() > 0) {
            for (int i = 0; i < 7; i++) {
                DailySportStat stat = dailyStats.get(i);
                float v = 0f;
                switch (type) {
                    case 0:
                        v = stat.otherValue; //calorie
                        break;
                    case 1:
                        v = stat.cyclingValue / 1000f;
                        break;
                    case 2:
                        v = stat.swimValue / 1000f;
                        break;
                    case 3:
                        v = stat.runValue / 1000f;
                        break;
                }

                if ( v > 0 ) {
                    TextView txtvup = new TextView(context);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(columnWidth, TOP_MARGIN_PX);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp2.leftMargin = i * columnWidth;
                    txtvup.setLayoutParams(lp2);
                    txtvup.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
                    String str = "";
                    if (type == 0)
                        str = String.format("%d",(int)v);
                    else
                        str = String.format("%.2f",v);
                    txtvup.setText(str);
                    txtvup.setTextSize(12.0F);
                    txtvup.setGravity( Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

                    drawContainer.addView(txtvup);
                }
            }
        }
    }

    /**
     * The curve fills the whole container and is given the points list itself, so it reads the
     * same coordinates as the dots; nothing is added when no day passed the threshold.
     */
    private void addPointsChart(int type) {
        //add points chart
        if (points != null && points.size() > 0) {
            LogUtil.debug(TAG, "marrPoint.size is " + points.size());

            BezierChartView bcv = new BezierChartView( context);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            bcv.setLayoutParams(lp3);
            bcv.defaultPoints = points;
            bcv.lineColor = getSportColor(type);
            bcv.strokeWidth = ClingCommonUtil.dpToPx(1.0F);
            bcv.scale = 0.5f;

            drawContainer.addView(bcv);
            bcv.invalidate();
        }
    }

    /**
     * Each stem's height is TOP_MARGIN_PX + chartHeight - pt.y, and its bottom sits on the chart
     * baseline, so it reaches exactly up to the point. The 8 dp dot is then centred on that point
     * by subtracting half its size from both margins.
     */
    private void addDotMarkers(int type) {
        //add dots with lines
        if (points != null && points.size() > 0) {
            for (Point pt : points) {
                View v = new View(context);
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(2.0F), chartHeight - pt.y + CloudMainSportSpecView.TOP_MARGIN_PX);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp3.bottomMargin = BOTTOM_MARGIN_PX;
                lp3.leftMargin = pt.x - ClingCommonUtil.dpToPx(2.0F) / 2;
                v.setLayoutParams(lp3);
                v.setBackgroundColor(getSportColor(type));

                drawContainer.addView(v);

                ClingDotView dv = new ClingDotView(context, null);
                RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8.0F), ClingCommonUtil.dpToPx(8.0F));
                lp4.leftMargin = pt.x - ClingCommonUtil.dpToPx(8.0F) / 2;
                lp4.topMargin = pt.y - ClingCommonUtil.dpToPx(8.0F) / 2;
                dv.setLayoutParams(lp4);
                dv.setFillColor(Color.WHITE);
                dv.setRingColor(getSportColor(type));
                dv.setRingStrokeWidth(ClingCommonUtil.dpToPx(2.0F));

                drawContainer.addView(dv);

                dv.invalidate();
            }
        }
    }

    /**
     * Reads all seven entries of dailyStats, which generatePoints always fills before this runs.
     * Future days are drawn grey and past days or today blue.
     */
    private void addDateLabels() {

        //add dates labels
        for (int i = 0; i < 7; i++) {
            DailySportStat stat = dailyStats.get(i);
            String str = TimeUtils.formatDayLabel(stat.timestamp) + "\n" + TimeUtils.getDayOfMonth(stat.timestamp);
            TextView txtvdown = new TextView(context);
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(columnWidth, BOTTOM_MARGIN_PX);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp4.leftMargin = i * columnWidth;
            txtvdown.setLayoutParams(lp4);
            if (stat.timestamp > TimeUtils.getCurrentTimeSec())
                txtvdown.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
            else
                txtvdown.setTextColor(getResources().getColor(R.color.cloudhealth_font_blue));
            txtvdown.setText(str);
            txtvdown.setTextSize(12.0F);
            txtvdown.setGravity( Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

            drawContainer.addView(txtvdown);
        }
    }

    /**
     * Keeps the layout's original Y-axis text so setData can restore it when it switches back from
     * the calorie unit.
     */
    private void getViews() {
        this.drawContainer = (RelativeLayout) rootView.findViewById(R.id.Rlay_CloudMainSportSpecView_DrawContainer);
        this.yMetricLabel = (TextView) rootView.findViewById(R.id.Txtv_CloudMainSportSpecView_YMetric);
        this.defaultMetricText = this.yMetricLabel.getText();
        this.baseChildCount = this.drawContainer.getChildCount();
    }

    /**
     * A null list leaves the view unchanged and registers no listener. Each call with a list adds
     * one listener that captures type. If several calls come before layout, each listener clears
     * the previous drawing first, so only the last call's drawing remains.
     */
    public void setData(ArrayList<ActivityRecord> arrBubble, int type) {
        if ( arrBubble != null) {
            LogUtil.debug(TAG, "arrBubble!=null, size is " + arrBubble.size());

            this.records = arrBubble;

            if (arrBubble.size() > 0) {
                for (ActivityRecord aRecord : arrBubble) {
                    LogUtil.debug(TAG, "tsim.dis: " + aRecord.distance);
                }
            }

            //Display Y-Chart label
            if (type == 0)
                this.yMetricLabel.setText(R.string.Text_Unit_Cal);
            else
                this.yMetricLabel.setText(defaultMetricText);

            // Sizes are read in the layout callback because drawContainer reports no width or
            // height before it has been laid out.
            drawContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            LogUtil.debug(TAG, "mRlayDrawZone width: %d, height: %d", drawContainer.getWidth(), drawContainer.getHeight());

                            drawHeight = drawContainer.getHeight();
                            drawWidth = drawContainer.getWidth();
                            chartHeight = drawHeight - BOTTOM_MARGIN_PX - TOP_MARGIN_PX;
                            columnWidth = drawWidth / 7;

                            // Removes only the views added by an earlier redraw, keeping the
                            // layout's own children.
                            drawContainer.removeViews(baseChildCount, drawContainer.getChildCount() - baseChildCount);

                            // Order matters. The points need the geometry computed above, and the
                            // views below need dailyStats and points. Children added later draw on
                            // top, so the strips sit under the curve and the dots sit over the
                            // stems.
                            generatePoints( type );

                            addColumnBackgrounds();

                            addPointsChart( type );

                            addDotMarkers( type );

                            addValueLabels( type );

                            addDateLabels();

                            // Removing the listener limits each setData call to one redraw;
                            // otherwise every later layout pass would rebuild the chart again.
                            drawContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }
}
