/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/** The look of a line series width, point marks and fills. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    /** A fill of the area between the line and the plot's top. */
    public static class FillOutsideLine {

        public enum Type {
            BOUNDS_ABOVE
        }

        private int color;

        public FillOutsideLine(Type type) {
        }

        /** Sets the fill colour. */
        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private float lineWidth = 2f;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    /** Sets the line width, in pixels. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Sets how points are marked. */
    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    /** Whether point marks are filled. */
    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    /** Adds a fill. */
    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public float getLineWidth() { return lineWidth; }

    public PointStyle getPointStyle() { return pointStyle; }

    public boolean isFillPoints() { return fillPoints; }

    public List<FillOutsideLine> getFills() { return fills; }
}
