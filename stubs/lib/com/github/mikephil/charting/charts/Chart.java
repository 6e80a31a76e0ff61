/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart with an x axis, a left and a right y axis, a legend and a description: it lays out the
 * plot, draws axes, grid and labels, and leaves the data to LineChart / BarChart. A tap selects
 * the nearest entry (shown by the marker, told to the listener); a drag pans when only a part of
 * the x range is visible.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private MarkerView marker;
    private OnChartValueSelectedListener selectedListener;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean drawGridBackground;
    private float visibleXRange = Float.MAX_VALUE;
    private float scrollX0;
    private float lastTouchX;
    private boolean dragged;
    protected Highlight highlight;
    protected Entry highlighted;
    protected float phaseX = 1f, phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF plot = new RectF();

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // MPAndroidChart draws grid lines on both y axes by default; this stub turns them off for
        // the right axis here, so only the left axis grid shows unless it is switched back on.
        axisRight.setDrawGridLines(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Forgets the data; the chart shows its no-data text. */
    public void clear() {
        data = null;
        highlight = null;
        highlighted = null;
        invalidate();
    }

    /** Takes in changed data: new axis ranges. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setMarker(MarkerView marker) { this.marker = marker; }

    public MarkerView getMarker() { return marker; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectedListener = listener; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    /** Zooming is not offered by this stand-in: the scale settings are taken and kept off. */
    public void setScaleEnabled(boolean enabled) { }

    public void setScaleXEnabled(boolean enabled) { }

    public void setScaleYEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    /** At most this much of the x range shows at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    /** Shows the whole x range again. */
    public void fitScreen() {
        visibleXRange = Float.MAX_VALUE;
        scrollX0 = 0;
        invalidate();
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, true, false);
    }

    public void animateXY(int durationX, int durationY) {
        // Unlike MPAndroidChart, which runs the x and y phases with their own durations, one
        // animator moves both together over the longer time, so animateXY(500, 1000) grows x and y
        // alike over 1000 ms.
        animate(Math.max(durationX, durationY), true, true);
    }

    private void animate(int duration, final boolean x, final boolean y) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            float phase = (float) a.getAnimatedValue();
            if (x) phaseX = phase;
            if (y) phaseY = phase;
            invalidate();
        });
        animator.start();
    }

    // ---- value to pixel
    protected float minX() {
        return xAxis.mAxisMinimum + scrollX0;
    }

    protected float maxX() {
        return Math.min(xAxis.mAxisMaximum, minX() + visibleXRange);
    }

    protected float px(float x) {
        return plot.left + (x - minX()) / (maxX() - minX()) * plot.width();
    }

    protected float py(float y) {
        return plot.bottom - (y - axisLeft.mAxisMinimum) / (axisLeft.mAxisMaximum - axisLeft.mAxisMinimum) * plot.height();
    }

    protected abstract void drawData(Canvas canvas);

    /** The x range the data takes, before any set minimum or maximum. */
    protected float[] dataXRange() {
        return new float[]{data.getXMin(), data.getXMax()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (data == null || data.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] xRange = dataXRange();
        xAxis.calculate(xRange[0], xRange[1], 0f);
        axisLeft.calculate(Math.min(0f, data.getYMin()), data.getYMax(), 0.1f);
        axisRight.calculate(Math.min(0f, data.getYMin()), data.getYMax(), 0.1f);

        paint.setTextSize(dp(axisLeft.getTextSize()));
        float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()
                ? paint.measureText(axisLeft.getFormattedLabel(axisLeft.mAxisMaximum)) + dp(8) : dp(8);
        float right = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()
                ? paint.measureText(axisRight.getFormattedLabel(axisRight.mAxisMaximum)) + dp(8) : dp(8);
        float bottom = (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) + dp(8) : dp(4))
                + (legend.isEnabled() ? dp(legend.getTextSize()) + dp(8) : 0);
        plot.set(getPaddingLeft() + left, getPaddingTop() + dp(8),
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(plot.left, 0, plot.right, getHeight());
        drawData(canvas);
        canvas.restore();
        drawLegend(canvas);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), plot.right, plot.bottom - dp(4), paint);
        }
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, highlight);
            marker.draw(canvas, markerX(highlighted, highlight), py(highlighted.getY() * phaseY));
        }
    }

    protected float markerX(Entry e, Highlight h) {
        return px(e.getX());
    }

    private void gridPaint(com.github.mikephil.charting.components.AxisBase axis) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getGridColor());
        paint.setStrokeWidth(1);
        float[] dash = axis.getGridDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = axis.labelValues();
        for (int i = 0; i < values.length; i++) {
            float y = py(values[i]);
            if (axis.isDrawGridLinesEnabled()) {
                gridPaint(axis);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            boolean top = i == values.length - 1;
            if (axis.isDrawLabelsEnabled() && (!top || axis.isDrawTopYLabelEntryEnabled())) {
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextSize(dp(axis.getTextSize()));
                paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(axis.getFormattedLabel(values[i]),
                        isLeft ? plot.left - dp(4) : plot.right + dp(4), y + paint.getTextSize() / 3, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            float x = isLeft ? plot.left : plot.right;
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        for (float value : xAxis.labelValues()) {
            if (value < minX() - 1e-3 || value > maxX() + 1e-3) {
                continue;
            }
            float x = px(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                gridPaint(xAxis);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(dp(xAxis.getTextSize()));
                String label = xAxis.getFormattedLabel(value);
                float half = paint.measureText(label) / 2;
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, plot.bottom + dp(4) + paint.getTextSize(), paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        paint.setPathEffect(null);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float size = paint.getTextSize();
        float x = plot.left;
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? getPaddingTop() + size : getHeight() - getPaddingBottom() - dp(2);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<?> set = data.set(i);
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, y - size / 2 - 1, x + size, y - size / 2 + 1, paint);
            } else {
                canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paint);
            }
            x += size + dp(4);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, y, paint);
            x += paint.measureText(set.getLabel()) + dp(12);
        }
    }

    /** The entry a tap at pixel x selects, with its data set's index, or null. */
    protected abstract Object[] entryAt(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                if (Math.abs(dx) > dp(4)) {
                    dragged = true;
                }
                if (dragged && dragEnabled && visibleXRange < xAxis.mAxisMaximum - xAxis.mAxisMinimum) {
                    float perPixel = (maxX() - minX()) / plot.width();
                    float span = xAxis.mAxisMaximum - xAxis.mAxisMinimum - visibleXRange;
                    scrollX0 = Math.max(0, Math.min(span, scrollX0 - dx * perPixel));
                    lastTouchX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x, float y) {
        Object[] found = entryAt(x, y);
        if (found == null) {
            highlight = null;
            highlighted = null;
            if (selectedListener != null) selectedListener.onNothingSelected();
        } else {
            // A tap on the entry that is already selected selects it again and calls
            // onValueSelected, where MPAndroidChart's tap handling clears that selection and
            // reports nothing selected.
            highlighted = (Entry) found[0];
            highlight = new Highlight(highlighted.getX(), highlighted.getY(), (Integer) found[1]);
            if (selectedListener != null) selectedListener.onValueSelected(highlighted, highlight);
        }
        invalidate();
    }
}
