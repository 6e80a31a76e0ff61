package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Fills the area between the line through the points and the bottom of the view, in one color.
 */
public class AreaGraphView extends LineGraphView {

    public AreaGraphView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = buildPath();
        if (path == null) {
            return;
        }
        path.lineTo(points.get(points.size() - 1).x, getHeight());
        path.lineTo(points.get(0).x, getHeight());
        path.close();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }
}
