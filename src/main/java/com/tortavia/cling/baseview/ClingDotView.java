/*
 * Draws a filled dot with a ring around it, using one Paint that is reset and reconfigured for
 * each stroke and fill pass in onDraw. The colours and ring width come from fields that the
 * setters change.
 */
package com.tortavia.cling.baseview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.util.ClingCommonUtil;

/**
 * 自定义实心圆点
 */

public class ClingDotView extends View {

    private Paint paint = null;

    private int ringColor = Color.RED;

    private int ringStrokeWidth = ClingCommonUtil.dpToPx(2.0F);

    private int fillColor = Color.WHITE;

    public ClingDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Reset clears the style left by the previous frame, before the ring settings are applied.
        if (paint != null)
            paint.reset();


        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ringColor);
        paint.setStrokeWidth(ringStrokeWidth);


        // Stroke is centred on the path, so the arc rect is inset by half the stroke to keep the
        // ring inside the bounds. Integer division rounds down, so a stroke of 5 gives an inset of
        // 2.
        RectF rectF = new RectF(ringStrokeWidth / 2, //
                ringStrokeWidth / 2, //
                this.getWidth() - ringStrokeWidth / 2, //
                this.getHeight() - ringStrokeWidth / 2);

        canvas.drawArc(rectF, 0, 360, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);

        // The radius uses only the width. With width 40 and stroke 4 it is (40 - 8) / 2 = 16,
        // which meets the inner edge of the ring at 18 - 2.
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (this.getWidth() - 2 * ringStrokeWidth) / 2, paint);
    }

    /**
     * Setters only store the value; nothing here calls invalidate, so the change appears on the
     * next onDraw.
     */
    public void setFillColor(int fillColor){
        this.fillColor = fillColor;
    }

    public void setRingColor(int ringColor){
        this.ringColor = ringColor;
    }

    public void setRingStrokeWidth(int strokeWidth){
        this.ringStrokeWidth = strokeWidth;
    }

}
