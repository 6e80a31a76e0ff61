/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels go under the plot. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) { }

    /** Keeps the first and the last label inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }

    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
}
