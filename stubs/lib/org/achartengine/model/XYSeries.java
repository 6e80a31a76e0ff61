/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled series of (x, y) points. */
public class XYSeries {

    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Adds a point. */
    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    /** Removes all points. */
    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
