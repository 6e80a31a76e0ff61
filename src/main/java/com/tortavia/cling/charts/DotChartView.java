/*
 * Renders a dot chart in one pass of onDraw from three lists set from outside: straight lines
 * first, then text labels, then optional dashed connectors, and the dots on top, so later layers
 * cover earlier ones. Every layer reuses the single strokePaint, so each helper sets the style,
 * width, color or effect it needs before drawing. Dashed connectors are drawn only when connecting
 * is enabled and the dots type is 0, once for points whose height field is 0 and once for those
 * whose height is 1. Colors held in the model lists are resource ids resolved through
 * getResources().
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.model.LabelStyleModel;
import com.tortavia.cling.model.StyleModel;
import com.tortavia.cling.model.PointModel;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class DotChartView extends View {
    private static final String logTag = DotChartView.class.getSimpleName();
    private Paint strokePaint;
    private Paint auxPaint;
    private Context context;
    private AttributeSet attributes;
    private ArrayList<PointModel> dots;
    private ArrayList<LabelStyleModel> labels;
    private ArrayList<StyleModel> lines;
    private boolean connectDots;
    /**
     * Color resource id, resolved with getResources().getColor() when the dashed connectors are
     * drawn.
     */
    private int dashColor;
    /**
     * Packed color int rather than a resource id; onDraw puts it on strokePaint before any helper
     * changes the color.
     */
    private int dotColor;
    /**
     * Only the value 0 lets the dashed connectors be drawn.
     */
    private int dotsType;

    public DotChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.connectDots = false;
        this.dashColor = R.color.white;
        this.dotsType = 0;
        this.dotColor = -65536;
        this.context = context;
        this.attributes = attrs;
        LogUtil.initTag(logTag);
        this.strokePaint = new Paint();
        this.auxPaint = new Paint();
    }

    /**
     * Draws a white ring of 5 dp radius with a 2 dp stroke, then fills a 4 dp circle inside it;
     * the fill color comes from the resource id stored in the point's width field.
     */
    private void drawDot(Canvas canvas, PointModel dot) {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(-1);
        this.strokePaint.setStrokeWidth(ClingCommonUtil.dpToPx(2.0f));
        canvas.drawArc(new RectF(dot.origin.x - ClingCommonUtil.dpToPx(5.0f), dot.origin.y - ClingCommonUtil.dpToPx(5.0f), dot.origin.x + ClingCommonUtil.dpToPx(5.0f), dot.origin.y + ClingCommonUtil.dpToPx(5.0f)), 0.0f, 360.0f, false, this.strokePaint);
        this.strokePaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setColor(getResources().getColor(dot.width));
        canvas.drawCircle(dot.origin.x, dot.origin.y, ClingCommonUtil.dpToPx(4.0f), this.strokePaint);
    }

    private void drawLines(Canvas canvas, ArrayList<StyleModel> lineModels) {
        Iterator iterator = lineModels.iterator();
        while (iterator.hasNext()) {
            StyleModel line = (StyleModel) iterator.next();
            this.strokePaint.setStyle(Paint.Style.FILL);
            this.strokePaint.setStrokeWidth(1.0f);
            this.strokePaint.setColor(getResources().getColor(line.lineColor));
            canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, this.strokePaint);
        }
    }

    /**
     * Joins, in list order, every point whose height equals group into one path: the first match
     * starts it with moveTo and each later match extends it with lineTo. If no point matches, the
     * path stays empty and nothing visible is drawn.
     */
    private void drawDashedPath(Canvas canvas, ArrayList<PointModel> points, int group) {
        boolean first = true;
        Path path = new Path();
        Iterator iterator = points.iterator();
        while (iterator.hasNext()) {
            PointModel dot = (PointModel) iterator.next();
            if (dot.height == group) {
                if (first) {
                    path.moveTo(dot.origin.x, dot.origin.y);
                    first = false;
                } else {
                    path.lineTo(dot.origin.x, dot.origin.y);
                }
            }
        }
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(ClingCommonUtil.dpToPx(1.0f));
        // Dash and gap lengths of 5 are in pixels, not dp, with a phase of 1.
        DashPathEffect dashEffect = new DashPathEffect(new float[]{5.0F, 5.0F, 5.0F, 5.0F}, 1.0F);
        this.strokePaint.setPathEffect(dashEffect);
        this.strokePaint.setColor(getResources().getColor(this.dashColor));
        canvas.drawPath(path, this.strokePaint);
        // Clearing the effect keeps the dot rings drawn afterwards from coming out dashed.
        this.strokePaint.setPathEffect(null);
    }

    private void drawLabels(Canvas canvas, ArrayList<LabelStyleModel> labelModels) {
        Iterator iterator = labelModels.iterator();
        while (iterator.hasNext()) {
            LabelStyleModel label = (LabelStyleModel) iterator.next();
            // Style is not set here; it is FILL after drawLines and also FILL after the reset in
            // onDraw.
            this.strokePaint.setTextSize(label.textSize);
            this.strokePaint.setColor(getResources().getColor(label.textColor));
            canvas.drawText(label.text, label.offset.x, label.offset.y, this.strokePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resetting both paints at the start of each draw drops any width, style or path effect
        // left from the previous frame.
        this.strokePaint.reset();
        this.auxPaint.reset();
        this.strokePaint.setColor(this.dotColor);
        this.strokePaint.setAntiAlias(true);
        if ((this.lines != null) && (this.lines.size() > 0)) {
            drawLines(canvas, this.lines);
        }
        if ((this.labels != null) && (this.labels.size() > 0)) {
            drawLabels(canvas, this.labels);
        }
        if ((this.dots != null) && (this.dots.size() > 0)) {
            // Connectors are drawn before the dots so that the dots cover the line ends.
            if ((this.connectDots) && (this.dotsType == 0)) {
                drawDashedPath(canvas, this.dots, 0);
                drawDashedPath(canvas, this.dots, 1);
            }
            Iterator iterator = this.dots.iterator();
            while (iterator.hasNext()) {
                PointModel dot = (PointModel) iterator.next();
                drawDot(canvas, dot);
            }
        }
    }

    public void setDotColor(int color) {
        this.dotColor = color;
    }

    public void setDotsConnectLineEnable(boolean enable) {
        this.connectDots = enable;
    }

    /**
     * Keeps the list reference as given; onDraw reads it at the next draw, and a null or empty
     * list skips the dot layer.
     */
    public void setDotsSet(ArrayList<PointModel> dots) {
        this.dots = dots;
    }

    public void setDotsType(int type) {
        this.dotsType = type;
    }

    public void setLabelSet(ArrayList<LabelStyleModel> labels) {
        this.labels = labels;
    }

    public void setLineSet(ArrayList<StyleModel> lineModels) {
        this.lines = lineModels;
    }
}
