/*
 * Plots SpO2 and pulse readings together on a three-line grid built entirely from child views of
 * drawZone: dividers, TextView labels, a line or area graph view, and a dot per sample. Callers
 * set the connect mode, time type, label type and timestamp, then call setData. After layout,
 * setData sorts the samples and draws the dividers, x labels, left bpm labels, right percentage
 * labels, and finally the SpO2 and pulse series. The order matters: drawYLabels rewrites minRange
 * and maxRange, which computePoints then uses for the pulse series, and gridStep, set during
 * layout, drives every vertical position.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.ClingDotView;
import com.tortavia.cling.model.ChartSample;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.Logger;
import com.tortavia.cling.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;

public class SPO2ChartView extends ClingBaseView {
    private static final String logTag = "SPO2ChartView";

    /**
     * Screen points of the most recent series; each drawSeries call overwrites it, so after
     * setData it holds the pulse points.
     */
    private  ArrayList<Point> points;

    private View baseView = null;
    private RelativeLayout drawZone = null;

    private Context   context;
    private AttributeSet attrs;

    /**
     * Selects x placement in computePoints: 0 spaces samples by index, 1 by weekday, 2 by day of
     * month, 3 by month.
     */
    private int timeType = 0;
    /**
     * Used only by time type 2, to find how many days the month has.
     */
    private long timeStamp = TimeUtil.getCurrentTimestamp();
    /**
     * 0 gives the roomy grid insets; any other value gives the compact ones.
     */
    private int      layoutMode = 0;

    // spo2
    private int maxValue = 100;
    /**
     * Fixed SpO2 scale of 0 to 100 percent; midValue only labels the middle divider.
     */
    private int minValue = 0;
    private int midValue = 50;

    /**
     * Pulse scale and middle label; drawYLabels recomputes all three from the samples, and the
     * values persist into later setData calls that have no samples.
     */
    private int      maxRange = 200;
    private int      minRange = 0;
    private int      peakValue = 100;

    /**
     * Pixel distance between neighbouring dividers, which is half the plot height; it is set in
     * the layout callback.
     */
    private int      gridStep;
    /**
     * Chooses the x label format in drawTimeLabels.
     */
    private int      valueType = 0;
    /**
     * 0 draws a line graph and 1 an area graph; any other value leaves only dots and value labels.
     */
    private int      connectMode = 0;



    public SPO2ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        Logger.enter(logTag);

        // Clears the will-not-draw flag so the view's own onDraw runs.
        setWillNotDraw(false);

        baseView = LayoutInflater.from(context).inflate(R.layout.view_spo2base, null,
                true);
        addView(baseView);
        drawZone = (RelativeLayout)baseView.findViewById(R.id.Rlay_SPO2Base_DrawZone);

    }

    // mode 0: spo2, mode 1: pulse
    private int colorForMode(int params) {
        // Unknown modes fall back to plain red.
        int color = Color.RED;
        switch (params) {
            case 0:
                color = getResources().getColor(R.color.red);
                break;
            case 1:
                color = getResources().getColor(R.color.altitude_chart_point_color);
                break;
        }
        return color;
    }

    // max and mid percentage labels
    private void drawScaleLabels(int leftMarginPx, int rightMarginPx, int topPx){
        // Each label is 18dp tall and lifted by half that height, which centres it on its divider;
        // the second label sits one gridStep lower, on the middle divider.
        addLabel(drawZone.getWidth() - leftMarginPx - rightMarginPx,  topPx - DimenUtils.dpToPx(18)/2,
                maxValue + "%", rightMarginPx, DimenUtils.dpToPx(18), 9, getResources().getColor(R.color.white));
        addLabel(drawZone.getWidth() - leftMarginPx - rightMarginPx, topPx  + gridStep - DimenUtils.dpToPx(18)/2,
                midValue + "%", rightMarginPx, DimenUtils.dpToPx(18), 9, getResources().getColor(R.color.white));
    }

    private void addDivider(int leftMarginPx, int rightMarginPx, int topPx, int  height,
                            int colorId) {
        // A divider is a plain coloured view stretched between the margins at topPx; callers pass
        // a height of 1 for a one-pixel line.
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(colorId));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = leftMarginPx;
        params.rightMargin = rightMarginPx;
        params.topMargin = topPx;
        drawZone.addView(divider, params);
    }

    /**
     * The raw margins arrive here, not the label-widened ones. Left labels start at leftMarginPx
     * with label_height as their width. Because drawScaleLabels receives rightMarginPx,
     * label_height and bottomMarginPx in its three slots, the percentage labels are label_height
     * wide and start at the drawZone width minus rightMargin minus label_height, inside the right
     * label strip.
     */
    private void drawAxes(int leftMarginPx, int rightMarginPx, int bottomMarginPx, int label_height, final ArrayList<ChartSample> points) {
        // Y label, X Type specific
        drawYLabels(leftMarginPx, label_height, bottomMarginPx, points);
        // scale
        drawScaleLabels(rightMarginPx, label_height, bottomMarginPx );

    }

    private void drawXLabels(int leftMarginPx, int rightMarginPx, int bottomMarginPx, ArrayList<ChartSample> points) {
        // Null or empty data draws no x labels.
        if(null == points || points.size() <=0) {

        } else {
            drawTimeLabels(leftMarginPx,rightMarginPx,bottomMarginPx, points);
                  }

    }

    private void drawSeries(int leftMarginPx, int rightMarginPx, int bottomMarginPx, final ArrayList<ChartSample> points, int mode){
        if(null == points || points.size() <=0) {

        } else {

            // Points are recomputed for each mode, since the SpO2 and pulse series use different
            // value ranges.
            ArrayList<Point> p = computePoints(leftMarginPx, rightMarginPx, bottomMarginPx, points, mode);
            this.points = p;

            if (this.points == null || this.points.size() <= 0) {
                return;
            }
            // graph view
            if (connectMode == 0) {

                // The graph view gets its points and colour through fields before being added;
                // invalidate asks it to draw them.
                LineGraphView lg = new LineGraphView(context);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lg.setLayoutParams(lparams);
                lg.points = this.points;
                lg.color = colorForMode(mode);
                drawZone.addView(lg);
                lg.invalidate();
            } else if (connectMode == 1) {
                AreaGraphView ngv = new AreaGraphView(context);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ngv.setLayoutParams(lparams);

                ngv.points = this.points;
                ngv.color = colorForMode(mode);

                drawZone.addView(ngv);
                ngv.invalidate();
            }

            // dots
            for (Point dot : this.points) {
                ClingDotView whiteDot = new ClingDotView(context, null);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(10), DimenUtils.dpToPx
                        (10));
                lparams.leftMargin = dot.x - DimenUtils.dpToPx(10) / 2;
                lparams.topMargin = dot.y - DimenUtils.dpToPx(10) / 2;
                whiteDot.setLayoutParams(lparams);

                whiteDot.setFillColor(colorForMode(mode));
                whiteDot.setRingColor(getResources().getColor(R.color.white));
                drawZone.addView(whiteDot);
                whiteDot.invalidate();
            }

            //value of each dots  添加数据到各点位图
            for (int i = 0; i < this.points.size(); i++) {
                TextView labelText = new TextView(context);
                Point p1 = this.points.get(i);
                // The value starts as SpO2 and is replaced by pulse only in mode 1; the label sits
                // 6dp below the point and 5dp to its left, and is printed with no decimals.
                double val = points.get(i).spo2;
                if (mode == 0)
                    val = points.get(i).spo2;
                else if (mode == 1)
                    val = points.get(i).pulse;
                String valString = String.format("%.0f", val);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lparams.leftMargin = p1.x - DimenUtils.dpToPx(10) / 2;
                lparams.topMargin = p1.y + DimenUtils.dpToPx(12) / 2;
                labelText.setLayoutParams(lparams);
                labelText.setText(valString);
                labelText.setTextSize(9);
                labelText.setTextColor(getResources().getColor(R.color.white));
                drawZone.addView(labelText);
            }
        }
    }

    private void addLabel(int leftMargin, int topMargin, String text,int width,int height, int textSize,
                          int textColor) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label is a fixed box only when both sizes are positive; callers pass -1 to let it
        // wrap its text.
        if(width >0 && height >0){
            p = new RelativeLayout.LayoutParams(width,
                    height);
        }

        // Both rules pin the label to the parent's top-left, so the margins are absolute offsets
        // inside drawZone.
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.leftMargin = leftMargin;
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.topMargin = topMargin;
        textView.setText(text);
        // A size of zero or less means the default of 11sp.
        if (textSize <= 0) {
            textSize = 11;
        }
        textView.setTextSize(textSize);

        // A colour value of 0 selects the default black font colour, so a fully transparent colour
        // cannot be requested.
        if (textColor == 0) {
            textView.setTextColor(getResources().getColor(R.color.tortavia_font_black));
        }
        else {
            textView.setTextColor(textColor);
        }
        textView.setGravity(Gravity.CENTER);
        drawZone.addView(textView, p);

    }
    private ArrayList<Point> computePoints(int leftMarginPx, int rightMarginPx, int bottomMarginPx, final ArrayList<ChartSample> points, int mode) {
        ArrayList<Point> drawPoints = new ArrayList<Point>();
        int actualCount = (points != null ? points.size() : 0);
        // Draw the graph
        int hSpace = gridStep * 2;
        int max = 0;
        int min = 0;
        int deltaVal = 0;
       // Pulse (mode 1) uses the range drawYLabels computed, SpO2 (mode 0) the fixed 0 to 100, and
       // any other mode 0 to 100 as well.
       switch (mode) {
            case 1:
                min = minRange;
                max = maxRange;
                deltaVal = max - min;
                break;
           case 0:
               min = minValue;
               max = maxValue;
               deltaVal = max - min;
               break;
            default:
                min = 0;
                max = 100;
                deltaVal = max - min;
        }

        int totalCount = actualCount;
        int graphWidth = drawZone.getWidth() - leftMarginPx - rightMarginPx;
        int vSpace = 0;
       switch (timeType) {
           case 0:
                // Uses integer division: 3 samples in a 400px wide area give a step of 100px,
                // placing them 100, 200 and 300px past the left margin.
                vSpace = graphWidth / (totalCount + 1);
               break;
           case 1:
               vSpace = graphWidth / 8;//include two day's length as blank space
               break;
           case 2:
                int thisMonthDays = TimeUtil.getDaysInMonth(timeStamp);
               // Day-of-month slots replace the sample count, so each day of the month gets a
               // fixed column.
               totalCount = thisMonthDays;
               vSpace = graphWidth / (totalCount + 1);
               break;
           case 3:
               vSpace = graphWidth / 13;//include two month's length as blank space
               break;
        }

        for (int i = 0; i < points.size(); i++) {
            ChartSample point = points.get(i);
            Point drawPoint = new Point();
            // y
            int va = 0;
           if (mode == 0)
                va = point.spo2;
           else if (mode == 1)
                va = point.pulse;
            // Maps min to the lowest divider and max to the top one, with larger values drawn
            // higher. Example: SpO2 97 with gridStep 100 gives hSpace 200 and y = bottomMarginPx +
            // 200 − 194, six pixels below the top divider. Values outside the range fall outside
            // the grid.
            drawPoint.y = bottomMarginPx + hSpace - (int)((double)(va - min)
                     / (double)deltaVal * (double)hSpace);

            // x
            int offset = 0;
           // For a timeType outside 0 to 3 no case matches, and x stays at the Point default of 0.
           switch (timeType) {
               case 0:
                   offset = i + 1;
                   drawPoint.x = leftMarginPx + offset * vSpace;
                   break;
               case 1:
                   offset = TimeUtil.getDayOfWeek(points.get(i).timestamp);
                   drawPoint.x = leftMarginPx + offset * vSpace;
                   break;
               case 2:
                   offset = TimeUtil.getDayOfMonth(points.get(i).timestamp);
                   drawPoint.x = leftMarginPx + offset * vSpace;
                   break;
               case 3:
                   offset = TimeUtil.getMonthOfYear(points.get(i).timestamp);
                   drawPoint.x = leftMarginPx + offset * vSpace;
                   break;
           }

            drawPoints.add(drawPoint);
        }
        return drawPoints;
    }

    private void drawTimeLabels(int leftMarginPx, int rightMarginPx, int bottomMarginPx, ArrayList<ChartSample> points) {
        if (points != null && points.size() > 0) {
            int count = points.size();
            // Labels use index spacing, as in time type 0, whatever the timeType, and are shifted
            // left by 13dp or 12dp to sit roughly under each point.
            int width = drawZone.getWidth() - leftMarginPx - rightMarginPx;
            int space = width / (count + 1);

            for (int i = 0; i < points.size(); i++) {
                String timeString = "";
                switch (valueType){
                    case 0:
                        // Time of day comes from the offset since the day's start, drawn at the
                        // default size in black through colour 0.
                        timeString = TimeUtil.formatTimeOfDay((points.get(i).timestamp - TimeUtil.getDayStartTimestamp
                                (points.get(i).timestamp)));
                        addLabel(leftMarginPx + (i + 1) * space - DimenUtils.dpToPx(13), bottomMarginPx,
                                timeString, -1, -1, -1, 0);
                        break;
                    case 2:
                        timeString = TimeUtil.formatDateLabel(points.get(i).timestamp);
                        addLabel(leftMarginPx + (i + 1) * space - DimenUtils.dpToPx(12), bottomMarginPx,
                                timeString, -1, -1, 9, getResources().getColor(R.color.white));
                        break;
                    default:
                        timeString = TimeUtil.formatShortDateLabel(points.get(i).timestamp);
                        addLabel(leftMarginPx + (i + 1) * space - DimenUtils.dpToPx(12), bottomMarginPx,
                                timeString, -1, -1, 9, getResources().getColor(R.color.white));
                        break;
                }


            }
        }

    }
    //enable max min @ min max location
    private void drawYLabels(int leftMarginPx, int label_height ,int bottomMarginPx, final ArrayList<ChartSample> points) {
        // Without samples the previous pulse scale is kept and only the labels are redrawn.
        if(null != points && points.size() > 0) {
            int max = points.get(0).pulse;
            int min = points.get(0).pulse;

            for(int i = 0; i < points.size();i++) {
                if(points.get(i).pulse > max) {
                    max = points.get(i).pulse;
                }
                if(points.get(i).pulse < min) {
                    min = points.get(i).pulse;
                }
            }
            min  -= 10;
            minRange = min;
            // The top is set as far above the maximum as the new minimum is below it, so the
            // highest pulse lands exactly on the middle divider. Example: pulses from 60 to 90
            // give min 50, maxRange 130 and peakValue 90, and computePoints then places 90 halfway
            // up the 50 to 130 scale.
            maxRange = max - min + max;
            peakValue = max ;// peak value on the graph is always the max
        }

        // The top, middle and bottom labels each sit on a divider, label_height wide and centred
        // vertically by half their 18dp height.
        addLabel(leftMarginPx, bottomMarginPx - DimenUtils.dpToPx(18) / 2, maxRange + "bpm", label_height,
                DimenUtils.dpToPx(18), 9, getResources().getColor(R.color.white));
        addLabel(leftMarginPx, bottomMarginPx + gridStep - DimenUtils.dpToPx(18) / 2, peakValue + "bpm", label_height,
                DimenUtils.dpToPx(18), 9, getResources().getColor(R.color.white));
        addLabel(leftMarginPx, bottomMarginPx + 2 * gridStep - DimenUtils.dpToPx(18) / 2, minRange + "bpm", label_height, DimenUtils.dpToPx(18), 9,
                getResources().getColor(R.color.white));


    }
    /**
     * drawZone is zero-sized until laid out, so drawing waits for a global layout; each call adds
     * another listener, which clears the earlier drawing before it draws again.
     */
    public void setData(final int leftMargin, final int rightMargin, final ArrayList<ChartSample> points,
                        final int _layoutMode) {
        // Stored now but read by the layout callback; the sample list is held by reference until
        // then.
        layoutMode = _layoutMode;
        drawZone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Logger.debug(logTag, "baseview width: %d, height: %d",drawZone.getWidth(), drawZone.getHeight());
                drawZone.removeAllViews();

                //sort the data before do the rest drawing
                if (null != points && points.size() >= 2) {
                    // Sorts the caller's list in place by time, before any x positions are computed.
                    Collections.sort(points, (a, b) -> Long.compare(a.timestamp, b.timestamp));
                }
                int height = ((drawZone.getHeight()));

                // 30dp is the height of space for labels
                int self_label_height = DimenUtils.dpToPx(30);
                // Each side gains the 30dp label strip; with the tile's 5dp margins the series
                // area starts 35dp in from either edge.
                int leftMarginPx = leftMargin + self_label_height;
                int rightMarginPx = rightMargin + self_label_height;
                int bottomMarginPx;

                // Dividers start bottomMarginPx from the top, and the lowest one ends topSpace
                // above the bottom edge. Example at density 2 with a 600px zone: bottomMarginPx is
                // 120, topSpace 80 and gridStep 200, so the dividers sit at 120, 320 and 520.
                if (layoutMode == 0) {
                    int topSpace = DimenUtils.dpToPx(40);
                    bottomMarginPx = DimenUtils.dpToPx(60);
                    gridStep = (height - topSpace - bottomMarginPx) / 2;
                    for (int i = 0; i < 3; i++) {
                        addDivider(leftMarginPx, rightMarginPx, bottomMarginPx + gridStep * i, 1,
                                R.color.darkgray);

                    }
                } else {
                    int topSpace = DimenUtils.dpToPx(20);
                    bottomMarginPx = DimenUtils.dpToPx(10);
                    gridStep = (height - topSpace - bottomMarginPx) / 2;
                    for (int i = 0; i < 3; i++) {
                        addDivider(leftMarginPx, rightMarginPx, bottomMarginPx + gridStep * i, 1,
                                R.color.darkgray);

                    }
                }

                // X labels start just below the lowest divider, with an extra 8dp gap in the roomy
                // layout.
                int labelStartPoint =
                        bottomMarginPx + gridStep * 2 + DimenUtils.dpToPx(layoutMode == 0 ? 8 :
                                0);
                // x
             drawXLabels(leftMarginPx, rightMarginPx, labelStartPoint, points);

                // y labels
                drawAxes(leftMargin, rightMargin, bottomMarginPx, self_label_height, points);
                // points
                drawSeries(leftMarginPx, rightMarginPx, bottomMarginPx, points, 0);
                drawSeries(leftMarginPx, rightMarginPx, bottomMarginPx, points, 1);

                // Removing the listener limits each setData call to one drawing pass.
                drawZone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }


        });

    }

    /**
     * These setters only store values; they take effect in the next setData layout pass and
     * trigger no redraw themselves.
     */
    public void setConnectMode(int mode) {
        connectMode = mode;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
    public void setXmetricType(int valueType) {this.valueType = valueType;}



}
