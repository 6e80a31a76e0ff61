/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.chart;

/** How a line chart marks its points. */
public enum PointStyle {
    POINT, CIRCLE
}
