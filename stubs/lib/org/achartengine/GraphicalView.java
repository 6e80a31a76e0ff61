/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, written from its callers. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws a dataset the way its renderer says, each series as bars or as a line ("Bar" / "Line"):
 * background, grid, axes, labels, then the series in order.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private double xMin, xMax, yMin, yMax;

    /**
     * This takes the dataset, the renderer and the per-series types directly, whereas
     * achartengine's GraphicalView is built from a chart object. It also overrides no touch
     * handling, so this chart never pans or zooms, unlike the library's view, which does both on
     * touch when the renderer allows it. The renderer's pan and zoom setters have no effect here
     * either.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    public XYMultipleSeriesDataset getDataset() { return dataset; }

    public XYMultipleSeriesRenderer getRenderer() { return renderer; }

    /** Draws again, after the dataset changed. */
    public void repaint() { postInvalidate(); }

    private String type(int series) {
        return types[Math.min(series, types.length - 1)];
    }

    private void bounds() {
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = 0, y1 = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                x0 = Math.min(x0, series.getX(i));
                x1 = Math.max(x1, series.getX(i));
                y0 = Math.min(y0, series.getY(i));
                y1 = Math.max(y1, series.getY(i));
            }
        }
        xMin = !Double.isNaN(renderer.xMin) ? renderer.xMin : x0 == Double.MAX_VALUE ? 0 : x0 - 0.5;
        xMax = !Double.isNaN(renderer.xMax) ? renderer.xMax : x1 == -Double.MAX_VALUE ? 1 : x1 + 0.5;
        yMin = !Double.isNaN(renderer.yMin) ? renderer.yMin : y0;
        yMax = !Double.isNaN(renderer.yMax) ? renderer.yMax : y1 <= y0 ? y0 + 1 : y1;
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
    }

    private float px(double x) {
        return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width());
    }

    private float py(double y) {
        return (float) (plot.bottom - (y - yMin) / (yMax - yMin) * plot.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.margins;
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        bounds();
        paint.setStyle(Paint.Style.FILL);
        if (renderer.applyBackground) {
            paint.setColor(renderer.marginsColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(renderer.backgroundColor);
            canvas.drawRect(plot, paint);
        }
        paint.setTextSize(renderer.labelsTextSize);
        for (int i = 0; i < renderer.yLabels && renderer.yLabels > 1; i++) {
            double value = yMin + (yMax - yMin) * i / (renderer.yLabels - 1);
            float y = py(value);
            if (renderer.showGrid) {
                paint.setColor(renderer.gridColor);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (renderer.showLabels) {
                Integer color = renderer.yLabelsColors.get(0);
                paint.setColor(color != null ? color : renderer.labelsColor);
                paint.setTextAlign(renderer.yLabelsAlign);
                canvas.drawText(label(value), plot.left - 4, y + renderer.labelsTextSize / 3, paint);
            }
        }
        paint.setTextAlign(renderer.xLabelsAlign);
        for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
            drawXLabel(canvas, label.getKey(), label.getValue());
        }
        for (int i = 0; i < renderer.xLabels && renderer.xLabels > 1; i++) {
            double value = xMin + (xMax - xMin) * i / (renderer.xLabels - 1);
            drawXLabel(canvas, value, label(value));
        }
        if (renderer.showAxes) {
            paint.setColor(renderer.axesColor);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        int bars = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            if (type(s).equals("Bar")) bars++;
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            SimpleSeriesRenderer look = s < renderer.seriesRenderers.size() ? renderer.seriesRenderers.get(s) : new SimpleSeriesRenderer();
            if (type(s).equals("Bar")) {
                drawBars(canvas, dataset.getSeriesAt(s), look);
            } else {
                drawLine(canvas, dataset.getSeriesAt(s), look);
            }
        }
        // The legend here is only each series' title, written in that series' colour, in one row
        // along the bottom edge. achartengine also draws each series' line or bar shape beside its
        // title.
        if (renderer.showLegend) {
            paint.setTextSize(renderer.legendTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = plot.left;
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                SimpleSeriesRenderer look = s < renderer.seriesRenderers.size() ? renderer.seriesRenderers.get(s) : new SimpleSeriesRenderer();
                paint.setColor(look.getColor());
                canvas.drawText(dataset.getSeriesAt(s).getTitle(), x, getHeight() - 2, paint);
                x += paint.measureText(dataset.getSeriesAt(s).getTitle()) + 16;
            }
        }
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    private void drawXLabel(Canvas canvas, double x, String text) {
        if (!renderer.showLabels || x < xMin || x > xMax) {
            return;
        }
        paint.setColor(renderer.xLabelsColor);
        float px = px(x);
        float py = plot.bottom + renderer.xLabelsPadding + renderer.labelsTextSize;
        canvas.save();
        canvas.rotate(renderer.xLabelsAngle, px, py);
        canvas.drawText(text, px, py, paint);
        canvas.restore();
        if (renderer.showGrid) {
            paint.setColor(renderer.gridColor);
            canvas.drawLine(px, plot.top, px, plot.bottom, paint);
        }
    }

    /** Bars of one x unit less the spacing; series are drawn over each other in order. */
    private void drawBars(Canvas canvas, XYSeries series, SimpleSeriesRenderer look) {
        float unit = (float) (plot.width() / (xMax - xMin));
        float half = (float) (unit / (1 + renderer.barSpacing) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(look.getColor());
        float base = py(Math.max(yMin, 0));
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = px(series.getX(i));
            float top = py(series.getY(i));
            canvas.drawRect(x - half, Math.min(top, base), x + half, Math.max(top, base), paint);
        }
    }

    private void drawLine(Canvas canvas, XYSeries series, SimpleSeriesRenderer look) {
        int n = series.getItemCount();
        if (n == 0) {
            return;
        }
        XYSeriesRenderer line = look instanceof XYSeriesRenderer ? (XYSeriesRenderer) look : null;
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            if (i == 0) path.moveTo(px(series.getX(i)), py(series.getY(i)));
            else path.lineTo(px(series.getX(i)), py(series.getY(i)));
        }
        if (line != null) {
            for (XYSeriesRenderer.FillOutsideLine fill : line.getFills()) {
                Path area = new Path(path);
                area.lineTo(px(series.getX(n - 1)), plot.top);
                area.lineTo(px(series.getX(0)), plot.top);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line != null ? line.getLineWidth() : 2);
        paint.setColor(look.getColor());
        canvas.drawPath(path, paint);
        if (line != null && line.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(line.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < n; i++) {
                canvas.drawCircle(px(series.getX(i)), py(series.getY(i)), renderer.pointSize, paint);
            }
        }
        paint.setStrokeWidth(0);
    }
}
