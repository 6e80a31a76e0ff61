/*
 * Draws a circular countdown indicator on top of ProgressBar: a full thin circle plus an arc whose
 * sweep follows getProgress() out of getMax(). Sizes and colours are read once from XML attributes
 * in the constructor, and initPaints turns them into Paint objects that onDraw and onMeasure then
 * use unchanged. The diameter field acts as the circle's radius in both drawing and measuring. The
 * view therefore asks for twice that value plus the wider stroke, plus padding. Only progress and
 * max change what is drawn at run time.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;

public class CountDownProgress extends ProgressBar {

    /**
     * Angle in degrees where the progress arc begins. With drawArc, 0 is the positive x axis
     * (three o'clock) and positive sweeps run clockwise, so the arc starts at the right and grows
     * downward.
     */
    private float   startAngle = 0;

    private Paint   circlePaint;
    private int     circleColor;
    private int     circleStrokeWidth;

    private Paint   progressPaint;
    private int     progressColor;
    private int     progressStrokeWidth;

    private int     diameter; // radius of the drawn circle
    private Paint   ringPaint;
    private int     ringColor;
    private int     ringStrokeWidth;
    private int     extraSize;

    private Paint   centerPaint;
    private int     centerColor;

    private Paint   textPaint;
    private int     textColor;
    private int     textSize;

    private int     trackColor;

    public CountDownProgress(Context context, AttributeSet attrs)
    {
        // A defStyleAttr of 0 means no theme attribute supplies defaults, so only the XML
        // attributes and the hard-coded fallbacks in the loop apply.
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The TypedArray obtained here must be recycled, which happens once the loop has read
        // every index.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.J);
        int indexCount = attributes.length();
        // Every index of R.styleable.J is visited, so the default passed to getDimension or
        // getColor applies to any attribute left out of the XML.
        for (int i = 0; i < indexCount; i++) {
            int attr = i;
            // attribute indices within R.styleable.J
            switch (attr) {
                case 0:
                    // The default is 40 passed through dpToPx. onDraw and onMeasure use this value
                    // as the radius, so the default ring spans twice that across.
                    diameter = (int) attributes.getDimension(attr, ClingCommonUtil.dpToPx(40.0f));
                    break;
                case 1:
                    trackColor = attributes.getColor(attr, getResources().getColor(R.color.lightgray));
                    break;
                case 2:
                    circleColor = attributes.getColor(attr, getResources().getColor(R.color.lightgray));
                    break;
                case 3:
                    circleStrokeWidth = (int) attributes.getDimension(attr, ClingCommonUtil.dpToPx(1.0f));
                    break;
                case 4:
                    progressColor = attributes.getColor(attr, getResources().getColor(R.color.red));
                    break;
                case 5:
                    progressStrokeWidth = (int) attributes.getDimension(attr, ClingCommonUtil.dpToPx(1.0f));
                    break;
                case 6:
                    extraSize = (int) attributes.getDimension(attr, ClingCommonUtil.dpToPx(2.0f));
                    break;
                case 7:
                    centerColor = attributes.getColor(attr, getResources().getColor(R.color.white));
                    break;
                case 8:
                    ringColor = attributes.getColor(attr, getResources().getColor(R.color.red));
                    break;
                case 9:
                    ringStrokeWidth = (int) attributes.getDimension(attr, ClingCommonUtil.dpToPx(1.0f));
                    break;
                case 10:
                    textColor = attributes.getColor(attr, getResources().getColor(R.color.tortavia_font_black));
                    break;
                case 11:
                    textSize = (int) attributes.getDimension(attr, ClingCommonUtil.spToPx(20.0f));
                    break;
            }
        }
        attributes.recycle();
        // Must come after the loop and recycle, because initPaints copies the parsed widths and
        // colours into the Paints, and nothing here updates them afterwards.
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setColor(circleColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setColor(progressColor);
        // Round caps extend each end of the arc by half the stroke width past the swept angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setColor(ringColor);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setDither(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(centerColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw runs before the padding translation, so whatever ProgressBar draws itself
        // is not shifted by it.
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin inside the padding so the circle and arc can be laid out in a box from
        // (0,0) to (2*diameter, 2*diameter). canvas.restore below undoes the shift.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // draw the circle
        canvas.drawCircle(diameter,
                diameter,
                diameter - circleStrokeWidth / 2,
                circlePaint);

        // Computed in float so integer division can't truncate it to 0: progress 30 of max 120
        // gives 0.25 * 360 = 90 degrees, a quarter ring. The circle above is centred at (diameter,
        // diameter) with radius diameter minus half its stroke, so its outer edge stays inside the
        // box. The arc's RectF is inset by half the progress stroke for the same reason; stroke 3
        // gives an inset of 3/2 = 1 in integer math.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        // draw the progress
        canvas.drawArc(new RectF(progressStrokeWidth / 2,
                        progressStrokeWidth / 2,
                        diameter * 2 - progressStrokeWidth / 2,
                        diameter * 2 - progressStrokeWidth / 2),
                startAngle,
                sweepAngle,
                false,
                progressPaint);

        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec passes through unchanged only in EXACTLY mode. AT_MOST and UNSPECIFIED are both
        // replaced by an EXACTLY spec of the component size plus padding, so wrap_content gets
        // that size even when it exceeds the parent's limit.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int strokeWidth = Math.max(circleStrokeWidth, progressStrokeWidth);
        // Example: diameter 40 px with circle stroke 1 and progress stroke 3 gives 80 + 3 = 83 px
        // before padding.
        int componentSize = (diameter * 2) + strokeWidth ;

        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        if (widthMode != MeasureSpec.EXACTLY)
        {
            width = MeasureSpec.makeMeasureSpec(componentSize + getPaddingLeft() + getPaddingRight(),
                                                        MeasureSpec.EXACTLY);
        }

        if (heightMode != MeasureSpec.EXACTLY)
        {
            height = MeasureSpec.makeMeasureSpec(componentSize + getPaddingTop() + getPaddingBottom(),
                                                            MeasureSpec.EXACTLY);
        }

        super.onMeasure(width, height);
    }
}
