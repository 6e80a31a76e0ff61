/*
 * Draws a full ring, then an arc from 12 o'clock whose sweep is progress/max of 360°. Once
 * setProgress has been called, the integer percentage is also drawn centred inside. The progress
 * getter and setters are synchronized and use postInvalidate, so they can be called from a worker
 * thread.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over it for the progress, clockwise from the top, and the percentage in
 * the middle once a progress has been set.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = 0xFFE0E0E0;
    private int cricleProgressColor = 0xFF1E88E5;
    private int textColor = Color.DKGRAY;
    private int max = 100;
    private int progress;
    private boolean progressSet;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Kept within 0..max. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        progressSet = true;
        postInvalidate();
    }

    public synchronized void setMax(int max) {
        // max is at least 1, so the divisions in onDraw never divide by zero; lowering max pulls
        // progress down with it.
        this.max = Math.max(1, max);
        progress = Math.min(progress, this.max);
        postInvalidate();
    }

    public void setCricleColor(int color) {
        cricleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The ring is sized from the shorter side: a 240px view gives a 20px stroke and a 110px
        // radius, so the stroke's outer edge meets the border.
        float stroke = Math.max(2, size / 12);
        float radius = size / 2 - stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(cricleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(cricleProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // With max 200 and progress 50 the sweep is 90°, and the label below reads 50 * 100 / 200
        // = 25%, rounded down by integer division.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        if (!progressSet) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent puts the text's vertical middle on cy.
        canvas.drawText(progress * 100 / max + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
