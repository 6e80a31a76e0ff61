/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in drawing order. */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    /** Number of series. */
    public synchronized int getSeriesCount() {
        return series.size();
    }

    /** The series at index. */
    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    /** Inserts a series at index. */
    public synchronized void addSeries(int index, XYSeries s) {
        series.add(Math.min(index, series.size()), s);
    }

    /** Removes a series. */
    public synchronized void removeSeries(XYSeries s) {
        series.remove(s);
    }
}
