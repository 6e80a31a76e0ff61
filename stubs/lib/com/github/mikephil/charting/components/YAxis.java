/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right of the plot. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    private boolean drawTopYLabelEntry = true;

    /** Whether the label at the top of the axis is drawn. */
    public void setDrawTopYLabelEntry(boolean enabled) { drawTopYLabelEntry = enabled; }

    public boolean isDrawTopYLabelEntryEnabled() { return drawTopYLabelEntry; }
}
