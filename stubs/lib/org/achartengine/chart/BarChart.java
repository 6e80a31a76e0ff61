/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.chart;

/** Bar chart kinds: STACKED draws the series' bars over each other at each x, in order. */
public class BarChart {

    public enum Type {
        DEFAULT, STACKED
    }
}
