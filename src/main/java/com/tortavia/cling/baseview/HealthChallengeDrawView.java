/*
 * Draws one house-shaped bar whose peak height follows a percentage. Callers first set the
 * progress, color, style, stroke width and gradient. The next onDraw then builds a closed
 * five-point path from the canvas size and fills or strokes it. The setters only store values and
 * do not request a redraw, so callers invalidate after configuring. Nothing is drawn until
 * setProgress has been called once, and the point array and path are reused on every draw.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.util.LogUtil;

public class HealthChallengeDrawView extends View {
    private String logTag = HealthChallengeDrawView.class.getSimpleName();

    protected Context context;
    protected AttributeSet attrs;

    private int percent;
    private float heightRatio;

    private Paint paint;
    private int paintStyle = 1; //0:fill; 1:stroke; 2:fillandstroke;
    private int strokeWidth = 2;

    private Shader shader;
    private boolean gradientEnabled = false;
    private int gradientStartColor = Color.RED;
    private int gradientEndColor = Color.BLUE;

    private int color = Color.WHITE;
    private Path path;
    private int[][] points;
    private boolean hasData = false;

    public HealthChallengeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);
        this.context = context;
        this.attrs = attrs;
        paint = new Paint();
        paint.setAntiAlias(true);
        shader = new Shader();
        path = new Path();
        points = new int[5][2];
    }

    public void setProgress(int progressPercent, float ratio) {
        hasData = true;
        heightRatio = ratio;
        percent = progressPercent;
    }

    public void setGradientColors(int startColor, int endColor) {
        gradientStartColor = startColor;
        gradientEndColor = endColor;
    }

    public void setGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        LogUtil.info(logTag, "canvas width is %d, canvas height is %d", width, height);
        paint.setColor(color);
        switch (paintStyle) {
            case 0:
                paint.setStyle(Paint.Style.FILL);
                break;
            case 1:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case 2:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            // A style code other than 0, 1 or 2 leaves the paint with whatever style it had on the
            // previous draw.
            default:
                break;
        }
        // Stroke width matters only for styles that draw an outline, so pure fill skips it.
        if (paintStyle != 0) {
            paint.setStrokeWidth(strokeWidth);
        }
        // Without a setProgress call the canvas is left empty.
        if(hasData) {
            // House-shaped bar: a peak at the top center, sloped shoulders and sides reaching below the bottom edge
            points[0][0] = width / 2;
            // The shoulder drop is width*0.5*heightRatio, and the peak moves over the remaining
            // height as percent goes from 100 to 0. For width 100, height 200, ratio 0.4 and
            // percent 50, the drop is 20 and the peak y is 0.5*180 = 90. At 100 percent the peak
            // sits at y 0, and at 0 the shoulders reach y 200, the bottom edge.
            points[0][1] = (int)((100 - percent) / 100.0f * (height - width * 0.5f * heightRatio));

            points[1][0] = width;
            // The right shoulder is one drop below the peak, so y is 110 in the example above.
            points[1][1] = (int)((100 - percent) / 100.0f * (height - width * 0.5f * heightRatio)
                    + width * 0.5f * heightRatio);

            points[2][0] = points[1][0];
            // The base lies two pixels below the canvas, so with small stroke widths the bottom
            // edge of an outline falls outside the visible area and only the roof and sides show.
            points[2][1] = height + 2;

            points[3][0] = 0;
            points[3][1] = points[2][1];

            points[4][0] = 0;
            points[4][1] = points[1][1];

            LogUtil.info(logTag,
                    "mnPosition is {%d,%d}{%d,%d}{%d,%d}{%d,%d}{%d,%d}",
                    points[0][0], points[0][1],
                    points[1][0], points[1][1],
                    points[2][0], points[2][1],
                    points[3][0], points[3][1],
                    points[4][0], points[4][1]);

            // A gradient is used only with a fill style. It runs vertically from the peak down to
            // the base, so the start color is at the top of the bar.
            if (paintStyle != 1 && gradientEnabled) {
                shader = new LinearGradient(points[0][0], points[0][1], points[0][0], points[3][1],
                        gradientStartColor, gradientEndColor, Shader.TileMode.REPEAT);
                paint.setShader(shader);
            }

            // Reset drops the previous draw's segments before the path is rebuilt from the freshly
            // computed points.
            path.reset();
            path.moveTo(points[0][0], points[0][1]);
            path.lineTo(points[1][0], points[1][1]);
            path.lineTo(points[2][0], points[2][1]);
            path.lineTo(points[3][0], points[3][1]);
            path.lineTo(points[4][0], points[4][1]);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public void setStyle(int style) {
        this.paintStyle = style;
    }
}
