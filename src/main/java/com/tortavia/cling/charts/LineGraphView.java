/*
 * Draws a polyline through the points list, in list order, in one color. buildPath joins each
 * point to the next with a straight segment, and onDraw strokes the result 2 dp wide.
 * AreaGraphView reuses buildPath and closes the path down to the bottom edge to fill it.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;

/**
 * Draws a line through the points, in view pixels, in one color.
 */
public class LineGraphView extends View {
    public ArrayList<Point> points = null;
    public int color;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context) {
        super(context);
    }

    /** The path through the points; null with fewer than two. */
    protected Path buildPath() {
        // A null list or a single point leaves no segment, so both views draw nothing.
        if (points == null || points.size() < 2) {
            return null;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = buildPath();
        if (path == null) {
            return;
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ClingCommonUtil.dpToPx(2f));
        canvas.drawPath(path, paint);
    }
}
