/*
 * Draws a 90-degree arc across the top of the view as a gauge: first a plain ring in ringColor,
 * then a gradient-filled part whose length is progress divided by maxProgress, then five scale
 * labels along the arc. Geometry, paints and the shader are rebuilt on every onDraw from the
 * current width; the height is not used. setMaxProgress rewrites the labels, and setProgress
 * stores the value and posts a redraw. Colours and text size come from the ExerciseIntensityView
 * styleable.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

/**
 * 实心的圆环，通过progress和max的占比显示彩圈部分
 */
public class TimeLineExerciseIntensityView extends View {

    private String logTag = TimeLineExerciseIntensityView.class.getSimpleName();

    private int viewWidth;
    private RectF arcBounds;
    private int centerX;
    private int centerY;
    private int radius;

    /**
     * Stroke width as a fraction of the view width; it is public so callers can change it before
     * the next draw.
     */
    public float strokeRatio = 0.1f;
    private float strokeWidth;
    private float sweepAngle = 90;

    private final float PI = 3.1415927f;

    private Paint ringPaint = new Paint();
    private Paint textPaint = new Paint();
    //标签文字的路径
    private Path textPath = new Path();

    private int styleType;
    private int ringColor;
    private float textSize;
    private int textColor;

    /**
     * Value that fills the whole arc; the default of 180 matches the default labels.
     */
    private float maxProgress = 180;
    private float sectionRatio;
    private float progress = 0;

    private Shader sweepShader = null;
    private int[] gradientColors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, 0xFFFFFFFF};
    /**
     * Colour stops as fractions of a full turn, placed on the arc. With a 90-degree sweep they are
     * 0.625, 0.75 and 0.875, that is 225, 270 and 315 degrees, with the last stop at the full
     * turn.
     */
    private float[] gradientPositions = {(270 - sweepAngle / 2) / 360, 0.75f, (270 + sweepAngle / 2) / 360, 1.0f};

    private String[] labels = {"0", "45", "90", "135", "180"};

    public TimeLineExerciseIntensityView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LogUtil.init(logTag);
        readAttributes(attrs, 0);
    }

    private void initPaints() {
        ringPaint.reset();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(0);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        strokeWidth = strokeRatio * viewWidth;
        centerX = getWidth() / 2;
        // Centre and radius scale with the width only: for a view 200 px wide, centerX is 100,
        // centerY is 160 and radius is 140.
        centerY = (int) (centerX * 1.6);
        radius = (int) (centerX * 1.4);

        // The half-width of the bounds is radius × sin(π/4) for a 90-degree sweep, about 99 px in
        // the example. The bounds therefore run from roughly 1 to 199 horizontally and from 20 to
        // 160 vertically.
        arcBounds = new RectF((float) (centerX - radius * (Math.sin(PI / (360 / sweepAngle)))),
                centerY - radius,
                (float) (centerX + radius * Math.sin(PI / (360 / sweepAngle))),
                centerY);

        // initPaints resets ringPaint, which also drops any shader left from the previous frame
        // before the grey arc is drawn.
        initPaints();

        //灰色圆环
        LogUtil.debug(logTag, "画灰色圆环");
        // Android arc angles run clockwise from three o'clock, so 225 to 315 degrees is the upper
        // segment.
        canvas.drawArc(arcBounds, 270 - sweepAngle / 2, sweepAngle, false, ringPaint);

        LogUtil.debug(this.logTag, "画彩色圆环");
        sectionRatio = progress / maxProgress;
        // Progress above the maximum is clamped to a full arc. For example, 90 of 180 gives 0.5
        // and a 45-degree coloured sweep.
        if (progress > maxProgress) {
            sectionRatio = 1.0f;
        }
        LogUtil.debug(logTag, "section is " + sectionRatio);
        if (sectionRatio != 0) {
            sweepShader = new SweepGradient(centerX, centerY, gradientColors, gradientPositions);
            ringPaint.setShader(sweepShader);
        } else {
            // With zero progress the paint is made fully transparent, so the second arc leaves the
            // grey one untouched.
            ringPaint.setColor(0x00000000);
        }

        LogUtil.debug(logTag, "section * angle is " + sectionRatio * sweepAngle);

        // The coloured sweep is truncated to whole degrees.
        canvas.drawArc(arcBounds, 270 - sweepAngle / 2, (int) (sectionRatio * sweepAngle), false, ringPaint);

        // one scale label per quarter of the arc
        for (int i = 0, j = (int) (270 - sweepAngle / 2);
             j <= (int) (270 + sweepAngle / 2);
             j = (int) (j + sweepAngle / 4), i++) {
            // j steps by (int) 22.5 = 22, giving 225, 247, 269, 291 and 313. These are five
            // labels, matching the five entries of labels, and each is drawn on a 22.5-degree
            // sub-arc starting at j.
            textPath.addArc(arcBounds, j, sweepAngle / 4);
            // The negative vertical offset lifts the text off the path by a little over half the
            // stroke width.
            canvas.drawTextOnPath(labels[i], textPath, 0, (int) (-strokeWidth / 1.7), textPaint);
            textPath.reset();
        }
        canvas.save();
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.ExerciseIntensityView, defStyle, 0);
        // Attributes are read by index into the styleable array, so these indices must match its
        // declaration order. Defaults are the whitesmoke resource for the ring colour, 0xff888888
        // for the text colour and 30 px for the text size.
        styleType = attributes.getInt(2, 0);
        ringColor = attributes.getColor(0,
                getResources().getColor(R.color.whitesmoke));
        textColor = attributes.getColor(3, 0xff888888);
        textSize = attributes.getDimension(4, 30);
        attributes.recycle();
    }

    public void setGradientColors(int goodColor, int normalColor, int badColor) {
        gradientColors[0] = goodColor;
        gradientColors[1] = normalColor;
        gradientColors[2] = badColor;
        // The fourth stop always takes ringColor, so callers cannot set it. Nothing here redraws;
        // the new colours appear on the next onDraw.
        gradientColors[3] = ringColor;
    }

    /**
     * 设置最大值，并据此更新五个刻度标签
     *
     * @param max
     */
    public void setMaxProgress(float max) {
        maxProgress = max;
        LogUtil.debug(logTag, "max is " + maxProgress);
        for (int i = 0; i < 5; i++) {
            // Labels are the quarter points truncated to int; for example, a max of 100 gives 0,
            // 25, 50, 75 and 100. No redraw is requested, so call this before setProgress for the
            // new labels to show.
            labels[i] = String.valueOf((int) (maxProgress * i / 4));
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        LogUtil.debug(this.logTag, "progress is " + this.progress);
        // postInvalidate can be called from a thread other than the UI thread.
        postInvalidate();
    }
}
