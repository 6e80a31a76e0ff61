/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws a bar from 0 to each entry's y, barWidth x units wide around its x. */
public class BarChart extends Chart<BarData> {

    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean above) {
        drawValueAboveBar = above;
    }

    /** See BarData.groupBars. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With no data this does nothing, where MPAndroidChart's BarChart throws an exception
        // asking for data to be set first.
        if (data != null) {
            data.groupBars(fromX, groupSpace, barSpace);
            notifyDataSetChanged();
        }
    }

    @Override
    protected float[] dataXRange() {
        float half = data.getBarWidth() / 2;
        return new float[]{data.getXMin() - half, data.getXMax() + half};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (BarEntry e : set.getValues()) {
                float top = py(e.getY() * phaseY);
                float base = py(Math.max(0, getAxisLeft().getAxisMinimum()));
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                if (highlighted == e) {
                    paint.setAlpha(150);
                }
                canvas.drawRect(px(e.getX() - half), Math.min(top, base), px(e.getX() + half), Math.max(top, base), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    // The value label goes through the left axis formatter rather than a per-set
                    // value formatter as in MPAndroidChart.
                    canvas.drawText(getAxisLeft().getFormattedLabel(e.getY()), px(e.getX()),
                            drawValueAboveBar ? top - dp(3) : top + paint.getTextSize() + dp(2), paint);
                }
            }
        }
    }

    @Override
    protected Object[] entryAt(float x, float y) {
        float half = data.getBarWidth() / 2;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (BarEntry e : set.getValues()) {
                if (x >= px(e.getX() - half) && x <= px(e.getX() + half)) {
                    return new Object[]{e, s};
                }
            }
        }
        return null;
    }
}
