/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.interfaces.datasets;

/** A data set a LineChart draws: LineDataSet. */
public interface ILineDataSet {
}
