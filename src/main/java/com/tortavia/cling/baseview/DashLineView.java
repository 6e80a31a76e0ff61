/*
 * Draws a dashed line through a caller-supplied list of points, joining them in order into one
 * open path. The setters only store the colour, stroke width and point list; onDraw reads them on
 * the next draw and rebuilds the Paint and Path from scratch each time.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DashLineView extends View
{

    private Paint               paint       = null;
    private Path                path        = null;
    private PathEffect          pathEffect  = null;
    private int                 lineColor   = Color.WHITE;
    /**
     * Starts at 0, which Paint treats as a one-pixel hairline until setStrokeWidth is called.
     */
    private int                 lineWidth;
    private int                 offset      = 0;
    private ArrayList<Point>    points      = null; // must specify at least two points

    public DashLineView(Context context)
    {
        this(context, null);
    }

    public DashLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint();
        path = new Path();
        // Dash pattern of 4 on and 4 off in pixels, with the pattern shifted by 1 at its start.
        pathEffect = new DashPathEffect(new float[]{4, 4}, 1);
    }

    /**
     * Draws the points as one dashed polyline; paint and path are reset on every draw.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (paint != null)
        {
            // reset also clears the path effect, colour and stroke settings, which is why each of
            // them is set again below.
            paint.reset();
        }

        if (path != null)
        {
            path.reset();
        }

        if (points != null && points.size() > 1)
        {
            paint.setColor(lineColor);
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            Point subStart = points.get(0);
            path.moveTo(subStart.x, subStart.y);
            for (int i = 1; i < points.size() ; i++)
            {
                Point subEnd = points.get(i);
                path.lineTo(subEnd.x, subEnd.y);
            }
            paint.setPathEffect(pathEffect);

            canvas.drawPath(path, paint);
        }
    }

    public void setLineColor(int lineColor)
    {
        this.lineColor = lineColor;
    }

    public void setPoints(ArrayList<Point> points)
    {
        // Keeps a reference to the caller's list, so later changes to that list show on the next
        // draw.
        this.points = points;
    }

    public void setStrokeWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;
    }
}
