/*
 * Draws a heart rate trail as a line through view pixel points and shades the area beneath it with
 * a vertical gradient. onDraw resets both paints and, when the list from setPoints is non-empty,
 * hands it to drawTrail, which strokes the open path first and only then extends that same path to
 * the bottom edge for the fill, so the two drawPath calls must keep that order.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;

public class TrailHRPlotView extends View
{
    private static final String TAG = "TrailHRPlotView";

    private int sampleIndex = 0;
    /**
     * Holds a colour resource id, not a colour value; it is resolved through
     * getResources().getColor when drawing.
     */
    private int lineColor = R.color.red;

    private Context context;
    private AttributeSet attrs;

    /**
     * setPoints stores the caller's list itself, so later changes to that list show up on the next
     * draw.
     */
    private ArrayList<Point> points;
    private Paint strokePaint;
    private Paint fillPaint;

    public TrailHRPlotView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        LogUtil.registerTag(TAG);

        strokePaint = new Paint();
        fillPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Resetting on every pass stops a shader, style or width from the previous draw from
        // carrying over.
        strokePaint.reset();
        fillPaint.reset();

        strokePaint.setColor(getResources().getColor(this.lineColor));
        strokePaint.setAntiAlias(true);

        if (this.points != null && this.points.size() > 0)
        {
            this.drawTrail(canvas, points);
        }
    }

    public void setLineColor(int id)
    {
        this.lineColor = id;
    }

    public void setPoints(ArrayList<Point> point)
    {
        this.points = point;
    }

    private void drawTrail(Canvas canvas, ArrayList<Point> trailRecordResult)
    {
        Path path = new Path();

        boolean first = true;

        /**
         * 画线
         */
        for (Point point : trailRecordResult)
        {
            if (first)
            {
                path.moveTo(point.x, point.y);

                first = false;
            }
            else
            {
                path.lineTo(point.x, point.y);
            }
        }

        int[] colors =
        { getResources().getColor(R.color.orange), getResources().getColor(R.color.transparent) };

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ClingCommonUtil.dpToPx(1.0f));
        strokePaint.setColor(getResources().getColor(this.lineColor));

        canvas.drawPath(path, strokePaint);

        // 填充色设置为渐变色
        Shader gradient = new LinearGradient(0, 0, 0, getMeasuredHeight(), colors, null, Shader.TileMode.REPEAT);
        // The gradient spans the whole measured height, from orange at y = 0 to transparent at the
        // bottom, whatever the trail's own top.
        fillPaint.setShader(gradient);

        Path newpath = new Path();

        if (trailRecordResult.size() > 0)
        {
            // Drops from the last point to the bottom edge, then goes across to the first point's
            // x, so close() seals the area under the line; e.g. points (0,40) and (100,10) in a
            // 200 px view give the outline 0,40 → 100,10 → 100,200 → 0,200.
            path.lineTo((float) trailRecordResult.get(trailRecordResult.size() - 1).x, getMeasuredHeight());
            path.lineTo((float) trailRecordResult.get(0).x, getMeasuredHeight());
            path.close();

            canvas.drawPath(path, fillPaint);
        }
    }
}
