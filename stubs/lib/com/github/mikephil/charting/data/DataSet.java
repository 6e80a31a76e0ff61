/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled series of entries drawn in one colour. */
public abstract class DataSet<E extends Entry> {

    private final String label;
    private List<E> values;
    private int color = 0xFF1E88E5;
    private boolean drawValues = true;
    private float valueTextSize = 10f;
    private boolean highlightEnabled = true;

    public DataSet(List<E> values, String label) {
        this.values = values == null ? new ArrayList<E>() : values;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public List<E> getValues() {
        return values;
    }

    public void setValues(List<E> values) {
        this.values = values == null ? new ArrayList<E>() : values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /**
     * In dp, as set; the library stores pixels.
     */
    public float getValueTextSize() {
        return valueTextSize;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * Fixed dark grey in this stub; the library returns the set's value text colour, black unless
     * changed.
     */
    public int getValueTextColor() {
        return Color.DKGRAY;
    }
}
