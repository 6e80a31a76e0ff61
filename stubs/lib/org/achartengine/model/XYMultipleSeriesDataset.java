/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, under the names it calls them (several are obfuscated names: org.achartengine.b = model, c = renderer, a = chart kinds), written from its callers. */
package org.achartengine.model;

import org.achartengine.b.d_2;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in drawing order. */
public class XYMultipleSeriesDataset {

    private final List<d_2> series = new ArrayList<>();

    /** Number of series. */
    public synchronized int a() {
        return series.size();
    }

    /** The series at index. */
    public synchronized d_2 a(int index) {
        return series.get(index);
    }

    /** Inserts a series at index. */
    public synchronized void a(int index, d_2 s) {
        series.add(Math.min(index, series.size()), s);
    }

    /** Removes a series. */
    public synchronized void b(d_2 s) {
        series.remove(s);
    }
}
