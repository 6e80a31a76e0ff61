/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/** An axis: its range (set, or taken from the data), its labels, grid lines and line. */
public abstract class AxisBase extends ComponentBase {

    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected int gridColor = Color.LTGRAY;
    protected int axisLineColor = Color.GRAY;
    protected float axisLineWidth = 1f;
    protected float[] gridDash;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float granularity;
    protected boolean centerAxisLabels;
    protected IAxisValueFormatter valueFormatter;
    protected boolean customMin, customMax;
    public float mAxisMinimum, mAxisMaximum;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void setGridColor(int color) { gridColor = color; }

    public int getGridColor() { return gridColor; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    public int getAxisLineColor() { return axisLineColor; }

    public void setAxisLineWidth(float width) { axisLineWidth = width; }

    public float getAxisLineWidth() { return axisLineWidth; }

    /** Dashes of lineLength, spaceLength (px) from phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public float[] getGridDash() { return gridDash; }

    public void setLabelCount(int count) { setLabelCount(count, false); }

    /** With force, exactly count labels from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setCenterAxisLabels(boolean center) { centerAxisLabels = center; }

    public boolean isCenterAxisLabelsEnabled() { return centerAxisLabels; }

    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    public void setAxisMinimum(float min) {
        customMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /** Sets the range from the data where no minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax, float spaceTop) {
        float min = customMin ? mAxisMinimum : dataMin;
        float max = customMax ? mAxisMaximum : dataMax + (dataMax - min) * spaceTop;
        if (max <= min) {
            max = min + 1;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** The values that get a label, evenly spaced (in steps of the granularity, if set). */
    public float[] labelValues() {
        float range = mAxisMaximum - mAxisMinimum;
        // Labels here start at the axis minimum with a step of range / (labelCount - 1), not at
        // round values as in MPAndroidChart: an axis from 0 to 7 with 6 labels gives 0, 1.4, 2.8,
        // 4.2, 5.6 and 7.
        float step = range / (labelCount - 1);
        if (!forceLabels && granularity > 0) {
            step = Math.max(granularity, Math.round(step / granularity) * granularity);
        }
        int n = forceLabels ? labelCount : (int) Math.floor(range / step + 1e-4) + 1;
        float[] values = new float[Math.max(1, n)];
        for (int i = 0; i < values.length; i++) {
            values[i] = mAxisMinimum + i * step + (centerAxisLabels ? step / 2 : 0);
        }
        return values;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("###,##0.#").format(value);
    }
}
