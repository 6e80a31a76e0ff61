/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, under the names it calls them (several are obfuscated names: org.achartengine.b = model, c = renderer, a = chart kinds), written from its callers. */
package org.achartengine;

import android.content.Context;

import org.achartengine.a.b_2;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** ChartFactory under the name the app calls it. */
public class a_2 extends ChartFactory {

    /** A bar chart. */
    public static GraphicalView a(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, b_2.a_2 type) {
        return getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
    }
}
