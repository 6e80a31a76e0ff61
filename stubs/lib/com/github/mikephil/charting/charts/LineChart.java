/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Draws each LineDataSet as a line (straight or smoothed) through its entries in x order. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static List<Entry> sorted(LineDataSet set) {
        List<Entry> values = new ArrayList<>(set.getValues());
        // MPAndroidChart expects entries already in x order and draws them as given; this stub
        // sorts a copy, so an unsorted set still draws from left to right.
        Collections.sort(values, (a, b) -> Float.compare(a.getX(), b.getX()));
        return values;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(s);
            List<Entry> values = sorted(set);
            int count = (int) Math.ceil(values.size() * phaseX);
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                float x = px(values.get(i).getX());
                float y = py(values.get(i).getY() * phaseY);
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float prevX = px(values.get(i - 1).getX());
                    float prevY = py(values.get(i - 1).getY() * phaseY);
                    float midX = (prevX + x) / 2;
                    line.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                float lastX = px(values.get(count - 1).getX());
                fill.lineTo(lastX, plot.bottom);
                fill.lineTo(px(values.get(0).getX()), plot.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                canvas.save();
                canvas.clipPath(fill);
                if (drawable != null) {
                    drawable.setBounds((int) plot.left, (int) plot.top, (int) plot.right, (int) plot.bottom);
                    drawable.draw(canvas);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor());
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                }
                canvas.restore();
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
            for (int i = 0; i < count; i++) {
                Entry e = values.get(i);
                float x = px(e.getX());
                float y = py(e.getY() * phaseY);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(set.getCircleColorHole());
                        canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(getAxisLeft().getFormattedLabel(e.getY()), x, y - dp(6), paint);
                }
            }
            if (highlighted != null && highlight.getDataSetIndex() == s && set.isHighlightEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(set.getHighLightColor());
                float x = px(highlighted.getX());
                // Only a vertical line marks the selection, where MPAndroidChart's LineDataSet by
                // default also draws a horizontal line through the point.
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }
    }

    @Override
    protected Object[] entryAt(float x, float y) {
        Object[] best = null;
        // A tap selects nothing unless some entry lies within 24 dp of it in x, far tighter than
        // MPAndroidChart's default maximum highlight distance of 500 dp.
        float bestDistance = dp(24);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float distance = Math.abs(px(e.getX()) - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Object[]{e, s};
                }
            }
        }
        return best;
    }
}
