/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.renderer;

/** The look of one series: its colour. */
public class SimpleSeriesRenderer {

    private int color = 0xFF1E88E5;

    /** Sets the colour. */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
