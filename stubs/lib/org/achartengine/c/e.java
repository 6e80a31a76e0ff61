/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, under the names it calls them (several are obfuscated names: org.achartengine.b = model, c = renderer, a = chart kinds), written from its callers. */
package org.achartengine.c;

import org.achartengine.a.h;

import java.util.ArrayList;
import java.util.List;

/** The look of a line series (XYSeriesRenderer): width, point marks and fills. */
public class e extends c_2 {

    /** A fill of the area between the line and the plot's top (FillOutsideLine). */
    public static class a_2 {

        public enum a_3 {
            BOUNDS_ABOVE
        }

        private int color;

        public a_2(a_3 type) {
        }

        /** Sets the fill colour. */
        public void a(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private float lineWidth = 2f;
    private h pointStyle = h.POINT;
    private boolean fillPoints;
    private final List<a_2> fills = new ArrayList<>();

    /** Sets the line width, in pixels. */
    public void a(float width) {
        lineWidth = width;
    }

    /** Sets how points are marked. */
    public void a(h style) {
        pointStyle = style;
    }

    /** Whether point marks are filled. */
    public void a(boolean fill) {
        fillPoints = fill;
    }

    /** Adds a fill. */
    public void a(a_2 fill) {
        fills.add(fill);
    }

    public float getLineWidth() { return lineWidth; }

    public h getPointStyle() { return pointStyle; }

    public boolean isFillPoints() { return fillPoints; }

    public List<a_2> getFills() { return fills; }
}
