/*
 * Plots a workout's stamina samples as a chart on a black canvas: three percentage curves
 * (instant, aerobic, anaerobic) over a filled altitude profile, against either distance or elapsed
 * time. setData downsamples the samples, and refresh derives the altitude scale, duration and
 * total distance from them before asking for a redraw. onDraw lays out titles, grid, legend and
 * x-axis first, because drawGrid records chartLeft and chartTop, which toX and valueToY then use
 * for every curve point. Callers should call refresh after setData or setXAxisType, since neither
 * redraws on its own.
 */
package com.tortavia.cling.baseview.staminaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.runmoresdk.model.StaminaSample;

import java.util.ArrayList;

/**
 * Left axis is a fixed 0–100 percentage scale; right axis is the altitude scale held in
 * maxAltitude.
 */
public class StaminaView extends View {
    private final static String TAG = "StaminaView";

    private ArrayList<StaminaSample> data;
    private int viewHeight, viewWidth;
    private float chartLeft, chartTop;
    private float chartWidth, chartHeight;
    /**
     * After computeAltitudeRange, maxAltitude holds the rounded altitude span above minAltitude
     * used for scaling, not the highest altitude seen.
     */
    private double minAltitude, maxAltitude;
    private final int TYPE_INSTANT = 0;
    private final int TYPE_AEROBIC = 1;
    private final int TYPE_ANAEROBIC = 2;
    private final int TYPE_ALTITUDE = 3;
    private final int AXIS_STEPS = 5;
    private final int SEGMENT_COUNT = 3;
    /**
     * Target point count for downsample; lists only get reduced once they exceed 300 samples.
     */
    private final int SAMPLE_LIMIT = 200;

    private double totalDistance;
    private long duration;
    private long startTime;
    /**
     * 1 plots against distance, 2 against elapsed time; any other value pins every x at chartLeft.
     */
    private int xAxisType;

    private Paint linePaint;
    private Paint fillPaint;

    public StaminaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDistance = 0;
        duration = 0;
        startTime = 0;
        xAxisType = 2; // default time axis

        LogUtil.init(TAG);
        linePaint = new Paint();
        fillPaint = new Paint();
        setBackgroundColor(Color.BLACK);

        // Size is unknown during construction, so the first layout pass captures the measured size
        // and triggers a refresh; the listener removes itself at that point.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (0 == viewHeight || 0 == viewWidth) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewWidth = getMeasuredWidth();
                    viewHeight = getMeasuredHeight();
                    LogUtil.debug(TAG, "StaminaView: view(%d, %d)", viewWidth, viewHeight);
                    refresh();
                }
            }
        });
    }

    /**
     * Keeps the cached size in step with layout changes and recomputes the derived ranges.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        refresh();
    }

    /**
     * Rounds a tenth-ish of the range to 2, 5 or 10 times a power of ten. Example: 7300 gives
     * candidate 1460, ret 1000, steps 1, below AXIS_STEPS/2 (integer 2), so the step is 2000.
     */
    float niceStep(float scale) {
        float candidate = Math.abs(scale / AXIS_STEPS);
        float ret = (float) Math.pow(10, (int) Math.log10(candidate));
        int steps = (int) (candidate / ret);
        return (steps >= AXIS_STEPS) ? (10*ret) : ((steps >= (AXIS_STEPS/2)) ? (5*ret) : (2*ret));
    }

    /**
     * Maps a value to a canvas y with larger values higher; non-altitude values are percentages,
     * so 50 lands halfway up the chart.
     */
    float valueToY(int type, double value) {
        float height;
        if (type == TYPE_ALTITUDE) {
            // Altitude is measured above minAltitude and divided by the span; with min 100 and
            // span 300, an altitude of 150 rises one sixth of chartHeight.
            float altitude =  (float)(value - minAltitude) < 0 ? 0 : (float)(value - minAltitude);
            height = (maxAltitude > 0) ? (float)(altitude * chartHeight / maxAltitude) : 0;
        } else {
            height = (float)(value * chartHeight / 100);
        }
        return (chartTop + chartHeight - height);
    }

    /**
     * Returns the next multiple of the leading power of ten strictly above the value: 200 gives
     * scale 100 and result 300. A zero value yields 0, which valueToY treats as zero height.
     */
    int niceCeiling(double value) {
        int scale = (int)Math.pow(10, (int)Math.log10(Math.abs(value)));
        return scale * (int)((value / scale) + 1);
    }

    /**
     * TYPE_INSTANT and unknown types share the default stamina color.
     */
    int colorForType(int type) {
        switch (type) {
            case TYPE_INSTANT:
            default: return getContext().getResources().getColor(R.color.tortavia_stamina);
            case TYPE_AEROBIC: return getContext().getResources().getColor(R.color.tortavia_stamina_aerobic);
            case TYPE_ANAEROBIC: return getContext().getResources().getColor(R.color.tortavia_stamina_anaerobic);
            case TYPE_ALTITUDE: return Color.argb(255, 160, 160, 160);
        }
    }

    /**
     * Returns null when the sample or its location is missing; x is measured from chartLeft and
     * truncated to whole pixels.
     */
    Point pointFor(int type, StaminaSample s) {
        if (null == s || null == s.point) return null;

        double value = valueFor(type, s);
        float x = 0, y = 0;

        if (1 == xAxisType) {
            x = toX(s.point.distance);
        } else if (2 == xAxisType) {
            x = toX(s.timestamp - startTime);
        }

        y = valueToY(type, value);
        return new Point((int)x, (int)y);
    }

    /**
     * Lists of 300 or fewer are returned as the same reference. Example: 1000 samples give step
     * 5.0, picking indexes 0, 5, … 995, and the last sample is then appended, giving 201 points.
     */
    ArrayList<StaminaSample> downsample(ArrayList<StaminaSample> src) {
        if (null == src || src.size() <= 300) return src;

        float step = (float)((double) src.size() * 1.0 / SAMPLE_LIMIT);
        ArrayList<StaminaSample> ret = new ArrayList<StaminaSample>();

        boolean slast = false;
        for (float i = 0; i < src.size(); i+=step) {
            ret.add(src.get((int) i));
            if ((int)i == src.size() - 1) slast = true;
        }
        // Guarantees the final sample is kept so the curve reaches the right edge of the chart.
        if (!slast) ret.add(src.get(src.size()-1));
        return ret;
    }

    /**
     * Order does not matter among these three, but all must finish before invalidate so onDraw
     * sees consistent scales.
     */
    public void refresh() {
        computeAltitudeRange();
        computeDuration();
        computeTotalDistance();
        invalidate();
    }

    /**
     * Both paints are reset each frame because the helpers change color, width, alignment and
     * style as they go.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        linePaint.reset(); // reset stroke preferences
        fillPaint.reset(); // reset fill preferences

        if (viewWidth == 0 || viewHeight == 0) return;

        float topOffset = ClingCommonUtil.dpToPx(40);
        float bottomSpace = ClingCommonUtil.dpToPx(50);
        float leftSpace = ClingCommonUtil.dpToPx(15);
        float rightSpace = ClingCommonUtil.dpToPx(15);
        float legendHeight = ClingCommonUtil.dpToPx(30);
        float labelWidth = ClingCommonUtil.dpToPx(20);
        float labelOffset = ClingCommonUtil.dpToPx(5);
        float lwidth = leftSpace + labelWidth + labelOffset;
        // Chart width is the view minus side margins and one label column plus offset on each
        // side.
        float width = viewWidth - leftSpace - rightSpace - (2 * labelWidth) - (2 * labelOffset);
        float rwidth = viewWidth - rightSpace - labelWidth;

        chartWidth = width;

        // chartHeight is set before drawGrid, and drawGrid must run before the axis and curve
        // calls because it sets chartLeft and chartTop.
        drawAxisTitles(canvas, 0, leftSpace, rwidth);

        chartHeight = viewHeight - topOffset - bottomSpace;

        drawGrid(100, (float)maxAltitude, chartHeight, topOffset, // top of chart
                lwidth - labelOffset, rwidth, lwidth, width, linePaint, canvas);

        drawLegend(topOffset + (chartHeight + legendHeight), lwidth, width, linePaint, canvas);

        if (xAxisType == 1) {
            drawDistanceAxis(linePaint, canvas); // draw distance x-axis
        } else {
            drawTimeAxis(linePaint, canvas); // draw time x-axis
        }

        // Altitude is filled first so the three stamina lines are drawn over it.
        drawCurve(TYPE_ALTITUDE, true, fillPaint, canvas);
        drawCurve(TYPE_INSTANT, false, linePaint, canvas);
        drawCurve(TYPE_AEROBIC, false, linePaint, canvas);
        drawCurve(TYPE_ANAEROBIC, false, linePaint, canvas);
    }

    /**
     * Draws AXIS_STEPS+1 horizontal lines; the left labels step down from lscale (100, 80 … 20),
     * the right from rscale, none on the bottom line.
     */
    void drawGrid(float lscale, float rscale, float height, float top, float lleft, float rleft, float left, float width,
                  Paint p, Canvas c) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextSize(ClingCommonUtil.spToPx(12));

        float hstep = height / AXIS_STEPS;
        float lstep = lscale / AXIS_STEPS;
        float rstep = rscale / AXIS_STEPS;

        for (int i = 0; i <= AXIS_STEPS; i++) {
            float ypos = top + (i * hstep);

            // drawing axis labels (none on the bottom line)
            if (i < AXIS_STEPS) {
                linePaint.setColor(Color.WHITE);
                linePaint.setStrokeWidth(0);
                linePaint.setTextAlign(Paint.Align.RIGHT);
                drawLabel(String.format("%.0f", (lscale - (i * lstep))), lleft, ypos, p, c);
                linePaint.setTextAlign(Paint.Align.LEFT);
                drawLabel(String.format("%.0f", (rscale - (i * rstep))), rleft, ypos, p, c);
            }

            // drawing axis grid
            linePaint.setColor(Color.argb(128, 255, 255, 255));
            linePaint.setStrokeWidth(ClingCommonUtil.dpToPx(1));
            // Lines sit 4dp above the label baseline so each label lines up with its line; the top
            // line's position becomes chartTop, and chartTop+chartHeight is the bottom line.
            ypos -= ClingCommonUtil.dpToPx(4);
            if (i == 0) {
                chartLeft = left;
                chartTop = ypos;
            }
            c.drawLine(left, ypos, left + width, ypos, p);
        }
    }

    /**
     * Legend indexes 0..2 reuse the type constants, so the entries are instant, aerobic and
     * anaerobic in that order.
     */
    void drawLegend(float top, float left, float width, Paint p, Canvas c) {
        int glen = SEGMENT_COUNT;
        linePaint.setTextAlign(Paint.Align.CENTER);

        float slen = width / glen / 2;
        // Spacing makes the last segment end at the right edge: width 600 gives segments 100 long
        // at 0, 250 and 500.
        float gap = (width - slen) / (glen - 1);
        for (int i = 0; i < glen; i++) {
            float xpos = left + (gap * i);
            int color = colorForType(i);
            String text = typeLabel(i);
            linePaint.setStrokeWidth(ClingCommonUtil.dpToPx(3));
            linePaint.setColor(color);
            c.drawLine(xpos, top, xpos + slen, top, p);
            linePaint.setStrokeWidth(ClingCommonUtil.dpToPx(0));
            linePaint.setColor(Color.WHITE);
            drawLabel(text, xpos + (slen / 2), top + ClingCommonUtil.dpToPx(15), p, c);
        }

    }

    /**
     * Paint color and width are set before the empty-data check, so they change even when nothing
     * is drawn.
     */
    void drawCurve(int type, boolean useFill, Paint p, Canvas c) {
        p.setStrokeWidth(ClingCommonUtil.dpToPx(2));
        p.setColor(colorForType(type));
        Path path = new Path();
        if (null == data || data.size() <= 0) return;

        Point from;
        // A filled curve starts at the chart's bottom-left corner and ends at the bottom-right,
        // closing the area under the altitude profile.
        if (useFill) {
            from = new Point((int)chartLeft, (int)(chartTop + chartHeight));
        } else {
            StaminaSample ss0 = data.get(0);
            from = pointFor(type, ss0);
            LogUtil.debug(TAG, "StaminaView: start " + ss0.timestamp + ", " + from.toString() + ", chart(" + chartLeft + ", " + chartTop);
        }
        path.moveTo(from.x, from.y);

        for (int i = 0; i < data.size(); i++) {
            StaminaSample sample = data.get(i);
            Point pt = pointFor(type, sample);
            path.lineTo(pt.x, pt.y);
        }

        if (useFill) {
            path.lineTo((int)(chartLeft + chartWidth), (int)(chartTop + chartHeight));
        }

        p.setStyle((useFill)? Paint.Style.FILL : Paint.Style.STROKE);
        c.drawPath(path, p);
    }

    /**
     * Two rows 10dp apart: titles, then units, with the left pair at the left margin and the right
     * pair over the altitude labels.
     */
    void drawAxisTitles(Canvas canvas, float y, float left, float right) {
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextSize(ClingCommonUtil.spToPx(10));
        linePaint.setTextAlign(Paint.Align.LEFT);
        y += ClingCommonUtil.dpToPx(10);
        drawLabel("运动生理指数", left, y, linePaint, canvas);
        drawLabel("高度", right, y, linePaint, canvas);
        y += ClingCommonUtil.dpToPx(10);
        drawLabel("(%)", left, y, linePaint,canvas);
        drawLabel("(m)", right, y, linePaint, canvas);
    }

    /**
     * Example: 1500 m switches to km, step 500, ticks at 0, 500 and 1000; labels read 0, 0.5 and
     * 1, and the end label reads 1.5 km.
     */
    void drawDistanceAxis(Paint p, Canvas c) {
        float distStep = niceStep((float) totalDistance); // get a nice step
        String units = (totalDistance < 1000)? "m" : "km";
        for (int i = 0; i < (totalDistance / distStep); i++) {
            float dist = i * distStep;
            float x = toX(dist);
            // Ticks past 85% of the range are skipped so they do not crowd the total label drawn
            // at the chart's right end.
            if (dist / totalDistance < 0.85) {
                if (i > 0) {
                    p.setStrokeWidth(ClingCommonUtil.dpToPx(1));
                    p.setColor(Color.argb(128, 255, 255, 255));
                    c.drawLine(x, chartTop, x, chartTop + chartHeight, p);
                }
                p.setColor(Color.WHITE);
                p.setTextAlign(Paint.Align.CENTER);
                p.setStrokeWidth(0);
                if (units.compareToIgnoreCase("km") == 0) dist /= 1000;
                // One decimal only when the fractional part exceeds 0.2, so 1.0 prints as 1 and
                // 0.5 as 0.5.
                String format = ((dist - (int)dist) > 0.2)? "%.1f" : "%.0f";
                c.drawText(String.format(format, dist), x, chartTop + chartHeight + ClingCommonUtil.dpToPx(15), p);
            }
        }
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setStrokeWidth(0);
        float scaled = (float) totalDistance;
        if (units.compareToIgnoreCase("km") == 0) scaled /= 1000;
        c.drawText(String.format("%.1f %s", scaled, units), chartLeft + chartWidth, chartTop + chartHeight + ClingCommonUtil.dpToPx(15), p);
    }

    /**
     * Picks a tick spacing in seconds from a fifth of the range; ranges of an hour or more per
     * step use whole hours, e.g. 36000 gives 7200.
     */
    float timeStep(float range) {
        float tscale, ret = 60; //1 min
        float candidate = Math.abs(range / AXIS_STEPS);
        if (candidate >= 3600) {
            tscale = (int)(candidate/3600) * 60 * 60; // this is in seconds
        } else if (candidate > 1440) {
            tscale = 60*30;
        } else if (candidate > 720) {
            tscale = 1440*3/4;
        } else if (candidate > 360) {
            tscale = 60*12;
        } else if (candidate > 120) {
            tscale = 60*5;
        } else if (candidate > 60) {
            tscale = 60*2;
        } else {
            tscale = ret;
        }
        return tscale;
    }

    /**
     * Example: 2700 s gives candidate 540 and step 720, ticks at 0, 12, 24 and 36 minutes
     * (2160/2700 is 0.8, under the cutoff), and an end label of 45 minutes.
     */
    void drawTimeAxis(Paint p, Canvas c) {
        float timeStep = timeStep(duration);
        // Durations up to one hour are labelled in minutes, longer ones in hours with one decimal.
        String units = (duration <= 3600)? "分" : "小时";
        for (int i = 0; i < (duration / timeStep); i++) {
            float time = i * timeStep;
            float x = toX(time);
            if (time/duration < 0.85) {
                if (i > 0) {
                    p.setStrokeWidth(ClingCommonUtil.dpToPx(1));
                    p.setColor(Color.argb(128, 255, 255, 255));
                    c.drawLine(x, chartTop, x, chartTop + chartHeight, p);
                }
                String format = "%.0f";
                float scaled = time / 60;
                if (units.compareToIgnoreCase("小时") == 0) {
                    scaled = time / 3600;
                    format = "%.1f";
                }
                p.setColor(Color.WHITE);
                p.setTextAlign(Paint.Align.CENTER);
                p.setStrokeWidth(0);
                c.drawText(String.format(format, scaled), x, chartTop + chartHeight + ClingCommonUtil.dpToPx(15), p);
            }
        }
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setStrokeWidth(0);
        float scaled = duration / 60f;
        String format = "%.0f";
        if (units.compareToIgnoreCase("小时") == 0) {
            scaled = duration / 3600f;
            format = "%.1f";
        }
        c.drawText(String.format(format + " %s", scaled, units), chartLeft + chartWidth, chartTop + chartHeight + ClingCommonUtil.dpToPx(15), p);
    }

    // drawing

    void drawLabel(String label, float x, float y, Paint p, Canvas c) {
        c.drawText(label, x, y, p);
    }

    // helpers

    String typeLabel(int type) {
        // Unknown types fall back to the instant label, matching colorForType.
        switch (type) {
            case TYPE_AEROBIC: return "耐力";
            case TYPE_ANAEROBIC: return "爆发力";
            case TYPE_INSTANT: return "即时跑力";
            default: return "即时跑力";
        }
    }

    /**
     * Negative readings are clamped to 0, and altitude reads 0 when the sample has no location.
     */
    double valueFor(int type, StaminaSample s) {
        double value = 0;
        if (null != s) {
            if (type == TYPE_INSTANT) {
                value = s.stamina;
            } else if (type == TYPE_AEROBIC) {
                value = s.aerobic;
            } else if (type == TYPE_ANAEROBIC) {
                value = s.anaerobic;
            } else if (type == TYPE_ALTITUDE && null != s.point) {
                value = s.point.altitude;
            }
        }
        return (value < 0)? 0 : value;
    }

    /**
     * Only stores the reduced list; the view is not recomputed or redrawn until refresh is called.
     */
    public void setData(ArrayList<StaminaSample> staminaData) {
        data = downsample(staminaData);
        if (null != data) LogUtil.debug(TAG, "show data size: " + data.size());
    }

    /**
     * Scans every located sample for the extremes; with no data the previous min and max are kept.
     * The span is then multiplied by 4 and rounded up, so the profile fills roughly the bottom
     * quarter of the chart.
     */
    void computeAltitudeRange() {
        if (null != data && data.size() > 0) {
            minAltitude = 1000 * 1000.0;
            maxAltitude = -1;
            for (int i = data.size()-1; i >= 0; i--) {
                StaminaSample sample = data.get(i);
                if (null != sample && null != sample.point) {
                    if (sample.point.altitude < minAltitude) minAltitude = sample.point.altitude;
                    if (sample.point.altitude > maxAltitude) maxAltitude = sample.point.altitude;
                }
            }
        }
        LogUtil.debug(TAG, "StaminaView: alt min " + minAltitude + ", max " + maxAltitude);
        maxAltitude = niceCeiling((maxAltitude-minAltitude) * 4.0);
    }

    /**
     * Distance is taken from the last located sample, as a running total; without data the
     * previous total stays.
     */
    void computeTotalDistance() {
        if (null != data && data.size() > 0) {
            // last sample that has a location
            for (int i = data.size()-1; i >= 0; i--) {
                StaminaSample sample = data.get(i);
                if (null != sample && null != sample.point) {
                    totalDistance = sample.point.distance;
                    break;
                }
            }
        }
        LogUtil.debug(TAG, "StaminaView: total distance " + totalDistance);
    }

    /**
     * Scales the argument across chartWidth by total distance or duration; a zero total keeps x at
     * chartLeft instead of dividing by zero.
     */
    float toX(double arg) {
        float left = chartLeft;
        float base = 0;
        if (1 == xAxisType) {
            base = (totalDistance > 0) ? (float)(arg * chartWidth / totalDistance) : 0;
        } else if (2 == xAxisType) {
            base = (duration > 0) ? (float)(arg * chartWidth / duration) : 0;
        }
        return left + base;
    }

    /**
     * Timestamps are treated as seconds by the time axis; the +1 makes a single sample give
     * duration 1, keeping toX's divisor positive.
     */
    void computeDuration() {
        duration = startTime = 0;
        if (null != data && data.size() > 0) {
            StaminaSample fdata = data.get(0);
            duration = data.get(data.size()-1).timestamp - fdata.timestamp + 1;
            startTime = fdata.timestamp;
        }
        LogUtil.debug(TAG, "StaminaView: duration " + duration + ", starttime " + startTime);
    }

    /**
     * Only 1 or 2 is accepted; other values leave the current axis type unchanged but are still
     * logged.
     */
    public void setXAxisType(int type) {
        if (type > 0 && type < 3)
            xAxisType = type;
        LogUtil.debug(TAG, "StaminaView: set x-axis type " + xAxisType + ", set value " + type);
    }
}
