/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line through its entries, with optional circles on them and a fill below. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Only two of the library's modes; it also has STEPPED and CUBIC_BEZIER.
     */
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private int circleColor = 0xFF1E88E5;
    private int circleColorHole = Color.WHITE;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int highLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    /**
     * Returns the dp value as set; the library clamps setLineWidth to 0 to 10 and stores pixels.
     */
    public float getLineWidth() { return lineWidth; }

    /** In dp. */
    public void setLineWidth(float width) { lineWidth = width; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    /**
     * As set, in dp; the library ignores radii under 1 and stores pixels.
     */
    public float getCircleRadius() { return circleRadius; }

    /** In dp. */
    public void setCircleRadius(float radius) { circleRadius = radius; }

    public float getCircleHoleRadius() { return circleHoleRadius; }

    public void setCircleHoleRadius(float radius) { circleHoleRadius = radius; }

    public int getCircleColor() { return circleColor; }

    public void setCircleColor(int color) { circleColor = color; }

    public int getCircleColorHole() { return circleColorHole; }

    public void setCircleColorHole(int color) { circleColorHole = color; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int color) { highLightColor = color; }

    /** Icons are never drawn by this stand-in. */
    public void setDrawIcons(boolean enabled) { }

    /** Every set is drawn against the left axis here. */
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
}
