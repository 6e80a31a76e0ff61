/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * How a chart is drawn: margins, colours, axis ranges, labels and one look per series.
 */
public class XYMultipleSeriesRenderer {

    public int[] margins = {20, 30, 10, 20};
    public int marginsColor = Color.TRANSPARENT;
    public int backgroundColor = Color.TRANSPARENT;
    public boolean applyBackground;
    public int axesColor = Color.LTGRAY;
    public int labelsColor = Color.LTGRAY;
    public int xLabelsColor = Color.LTGRAY;
    public int gridColor = Color.argb(75, 200, 200, 200);
    public float labelsTextSize = 20;
    public float legendTextSize = 20;
    public float xLabelsAngle;
    public float xLabelsPadding;
    public float pointSize = 3;
    public int xLabels = 5;
    public int yLabels = 5;
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public double barSpacing;
    public boolean showLabels = true, showAxes = true, showGrid, showLegend, showTickMarks = true;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.RIGHT;
    public final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    public final TreeMap<Integer, Integer> yLabelsColors = new TreeMap<>();
    public final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();

    /** Margins around the plot: top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) { this.margins = margins; }

    /** Colour of the margins, drawn when the background is applied. */
    public void setMarginsColor(int color) { marginsColor = color; }

    /** Colour of the whole chart, drawn when the background is applied. */
    public void setBackgroundColor(int color) { backgroundColor = color; }

    /** Whether the background and margins colours are drawn. */
    public void setApplyBackgroundColor(boolean apply) { applyBackground = apply; }

    /** Number of numeric x labels (0: only the text labels). */
    public void setXLabels(int count) { xLabels = count; }

    /** Number of y labels. */
    public void setYLabels(int count) { yLabels = count; }

    /** Size of the legend text. */
    public void setLegendTextSize(float size) { legendTextSize = size; }

    /** Angle of the x labels, in degrees. */
    public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }

    /** Size of the labels' text, in pixels. */
    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    /** Size of the point marks, in pixels. */
    public void setPointSize(float size) { pointSize = size; }

    /** Space between the x labels and the plot, in pixels. */
    public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }

    public void setXAxisMin(double min) { xMin = min; }

    public void setXAxisMax(double max) { xMax = max; }

    public void setYAxisMin(double min) { yMin = min; }

    public void setYAxisMax(double max) { yMax = max; }

    /** Visible range: x min, x max, y min, y max. */
    public void setRange(double[] range) {
        xMin = range[0];
        xMax = range[1];
        yMin = range[2];
        yMax = range[3];
    }

    /** Space between the bars of neighbouring x values, as a share of a bar's width. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }

    public void setAxesColor(int color) { axesColor = color; }

    public void setLabelsColor(int color) { labelsColor = color; }

    public void setXLabelsColor(int color) { xLabelsColor = color; }

    public void setGridColor(int color) { gridColor = color; }

    /** Colour of the y labels of an axis. */
    public void setYLabelsColor(int axis, int color) { yLabelsColors.put(axis, color); }

    public void setShowLabels(boolean show) { showLabels = show; }

    public void setShowAxes(boolean show) { showAxes = show; }

    public void setShowGrid(boolean show) { showGrid = show; }

    public void setShowLegend(boolean show) { showLegend = show; }

    public void setShowTickMarks(boolean show) { showTickMarks = show; }

    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }

    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }

    /** Panning, zooming and fitting the legend are not offered by this stand-in. */
    public void setPanEnabled(boolean panX, boolean panY) { }

    public void setZoomEnabled(boolean zoomX, boolean zoomY) { }

    public void setZoomButtonsVisible(boolean zoomButtons) { }

    public void setFitLegend(boolean fitLegend) { }

    /** A text label under x. */
    public void addXTextLabel(double x, String label) { xTextLabels.put(x, label); }

    /** The look of the series at index. */
    public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
        seriesRenderers.add(Math.min(index, seriesRenderers.size()), renderer);
    }
}
