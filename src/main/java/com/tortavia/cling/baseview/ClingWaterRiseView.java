/*
 * Draws a circular gauge as a water level: first a full oval in backgroundColor, then a segment of
 * a slightly inset oval in foregroundColor whose flat top rises with percent. onDraw turns percent
 * into start and sweep angles through calculateAngle. The setters only store values, so a change
 * shows on the next draw.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class ClingWaterRiseView extends View
{

    private static final String TAG = "ClingWaterRiseView";
    private int backgroundColor;
    private int foregroundColor;
    Paint paint;
    private int percent;
    /**
     * Angles are in degrees, clockwise from 3 o'clock as drawArc uses them. They keep their last
     * values while percent is -1, the unset default, and a sweep of 0 draws no level.
     */
    private int startAngle;
    private int sweepAngle;

    public ClingWaterRiseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        backgroundColor = getResources().getColor(R.color.transparent);
        percent = -1;
        startAngle = 0;
        sweepAngle = 0;
    }

    public ClingWaterRiseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        backgroundColor = getResources().getColor(R.color.transparent);
        percent = -1;
        startAngle = 0;
        sweepAngle = 0;
    }

    /**
     * Returns the start angle of an arc whose chord sits at a height linear in percent. At or
     * below 50 the arc is centred on the bottom, so 25 gives acos(0.5) = 60°, which yields 30.
     * Above 50 the result is 270 plus the acos value, so 75 gives 330. Values outside 0..100 make
     * Math.acos return NaN, and casting NaN to int gives 0.
     */
    private int calculateAngle(int percent)
    {
        int angle;
        if (percent <= 50)
        {
            float fraction = (float)(50 - percent) / 50F;
            LogUtil.debug(TAG, (new StringBuilder()).append("fpercent is ").append(fraction).toString());
            LogUtil.debug(TAG, (new StringBuilder()).append("Math.acos(fpercent) is ").append(Math.acos(fraction)).toString());
            angle = 90 - (int)((Math.acos(fraction) * 180D) / Math.PI);
            LogUtil.debug(TAG, (new StringBuilder()).append("angle is ").append(angle).toString());
        } else
        {
            float fraction = (float)(percent - 50) / 50F;
            LogUtil.debug(TAG, (new StringBuilder()).append("fpercent is ").append(fraction).toString());
            LogUtil.debug(TAG, (new StringBuilder()).append("Math.acos(fpercent) is ").append(Math.acos(fraction)).toString());
            int upperAngle = (int)(((Math.acos(fraction) * 180D) / Math.PI) + 270D);
            LogUtil.debug(TAG, (new StringBuilder()).append("angle is ").append(upperAngle).toString());
            angle = upperAngle;
        }
        return angle;
    }

    protected void onDraw(Canvas canvas)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        RectF rectf = new RectF(0.0F, 0.0F, width, height);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawOval(rectf, paint);
        paint.setColor(foregroundColor);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeWidth(3F);
        if (canvas == null)
        {
            LogUtil.debug(TAG, "canvas == null");
        }
        if (paint == null)
        {
            LogUtil.debug(TAG, "paint == null");
        }
        if (percent != -1)
        {
            int angle = calculateAngle(percent);
            startAngle = angle;
            if (percent <= 50)
            {
                // Sweeps symmetrically about the bottom (90°): twice the gap between the start and
                // 90.
                angle = 2 * (90 - angle);
            } else
            {
                // Runs from the start on the right, past the bottom, to the mirror point on the
                // left. For example, a start of 330 gives 240, and percent 100 (start 270) gives a
                // full 360.
                angle = 2 * (360 - angle) + 180;
            }
            sweepAngle = angle;
        }
        // The 2% inset keeps the level inside the background oval; a 200 px view is inset 4 px on
        // each side.
        float insetX = 0.02F * (float)width;
        float insetY = 0.02F * (float)height;
        // The paint keeps its default fill style, so drawArc without the centre fills the region
        // between the arc and its chord. Percent 25 starts at 30 and sweeps 120, filling the
        // bottom quarter of the height, while 75 starts at 330 and sweeps 240.
        canvas.drawArc(new RectF(insetX, insetY, (float)width - insetX, (float)height - insetY), startAngle, sweepAngle, false, paint);
    }

    /**
     * Stores the oval's fill color for onDraw; the View background itself is not changed.
     */
    public void setBackgroundColor(int color)
    {
        backgroundColor = color;
    }

    public void setForegroundColor(int color)
    {
        foregroundColor = color;
    }

    public void setPercent(int percent)
    {
        this.percent = percent;
    }
}
