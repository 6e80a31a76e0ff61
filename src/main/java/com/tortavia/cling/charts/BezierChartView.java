/*
 * Custom view that draws a smooth curve through pixel points and can fill it with a vertical
 * gradient. onDraw builds one Path. Two points are joined by a quadratic curve whose control point
 * comes from findControlPoint. Three or more points are joined by cubic segments whose control
 * points come from computeBezierControls, which returns the pair of controls on either side of one
 * inner point. Straight lines are used where neighbours share an x, or share a y that equals
 * baselineY. All settings are public fields read on each draw, so callers assign points, colours
 * and fillMode, then invalidate.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.view.View;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;

public class BezierChartView extends View {
    final String TAG = getClass().getSimpleName();
    /**
     * Pixel coordinates. If this is null at draw time it is replaced by defaultPoints, and that
     * assignment remains after the draw.
     */
    public ArrayList<Point> points = null;
    public ArrayList<Point> defaultPoints = null;
    private Path guidePath = null;
    private Paint guidePaint = null;

    /**
     * 0 fills the curve path itself before stroking; 1 fills the region between the curve and the
     * view bottom after stroking; any other value draws only the stroke.
     */
    public int fillMode = 0;

    private Paint fillPaint = new Paint();//画笔
    private Path curvePath = new Path();

    public int startColor;//设置渐变色的开始色
    public int endColor;//设置渐变色的结束颜色
    private Paint strokePaint = new Paint();//折线画笔
    private Paint areaPaint = new Paint(); // 阴影区域画笔
    /**
     * A flat segment lying exactly on this y is drawn as a straight line instead of a curve.
     */
    public int baselineY;


    /**
     * Fraction of the distance from an inner point to its shifted midpoint that is kept for each
     * control; smaller values give tighter corners.
     */
    public float smoothRate = 0.6f;
    /**
     * Passed to computeControlPoints and only affects the two-point curve.
     */
    public float scale = 1f;
    public int[] gradientColors; // if it holds two or more colours, overwrite start/end Color gradient

    public float strokeWidth = ClingCommonUtil.dpToPx(1f);
    /**
     * ARGB value with alpha 0x80, so the stroke is drawn half transparent.
     */
    public int lineColor = 0x80ece0fe;

    public boolean showGuide = false; // 用于调试查看控制点

    public BezierChartView(Context context) {
        super(context);
    }

    /**
     * 计算出pt0,pt1 的控制点，制定为smooth curve（圆弧）
     */
    Point findControlPoint(Point pt0, Point pt1) {
        // Only the first returned control is used. A null or empty result makes onDraw join the
        // two points with a straight line.
        ArrayList<Point> controls  =  ClingCommonUtil.computeControlPoints(pt0, pt1, scale);
        if (controls != null && controls.size() > 0) {
            return controls.get(0);
        }
        return null;
    }

    /**
     * 计算pt_(idx+1) 两侧的两个控制点，用于生成贝塞尔曲线
     * @param pts 所有的样条数据点
     * @param idx 起始点下标
     * @return 输出两个控制点的位置
     */
    ArrayList<Point> computeBezierControls(ArrayList<Point> pts, int idx) {
        // Needs points at idx, idx+1 and idx+2; otherwise it returns null.
        if (pts != null && pts.size() > (idx+2)) {
            Point [] pt = new Point[3];
            for (int i=0; i<3; i++) {
                pt[i] = pts.get(idx + i);
                LogUtil.debug(TAG, "Bezier: anchor pt%d(%d, %d)", i, pt[i].x, pt[i].y);
            }
            // step 1, 计算0,1 and 1,2中点
            Point [] mids = new Point[2];
            mids[0] = new Point();
            mids[0].x = (pt[0].x + pt[1].x)/2;
            mids[0].y = (pt[0].y + pt[1].y)/2;

            mids[1] = new Point();
            mids[1].x = (pt[1].x + pt[2].x)/2;
            mids[1].y = (pt[1].y + pt[2].y)/2;

            LogUtil.debug(TAG, "Bezier: mid0(%d, %d)", mids[0].x, mids[0].y);
            LogUtil.debug(TAG, "Bezier: mid1(%d, %d)", mids[1].x, mids[1].y);


            // step2, 按0,1 和 1,2 两段的长度比例，在两个中点连线上取点
            float s01 = ClingCommonUtil.getPointDistance(pt[0], pt[1]);
            float s12 = ClingCommonUtil.getPointDistance(pt[1], pt[2]);
            // A zero-length segment, from two equal points, would make the ratio 0/0, so null is
            // returned and onDraw stops extending the curve there.
            if (s01 <= 0 || s12 <= 0)
                return null;

            /*
             ctrlPt
                x
                *
                *
             mid0   mid1
              x ** ** x
             0        2
                 1
             */
            float rate = s01/(s01+s12);
            // ctrl lies on the line from mid0 to mid1, at the fraction s01/(s01+s12). For points
            // (0,0), (10,0), (20,10): mid0=(5,0), mid1=(15,5), s01=10, s12≈14.14, rate≈0.414, and
            // ctrl truncates to (9,2), giving dx=-1 and dy=2.
            Point ctrl = new Point(); // 中线上的控制点。
            ctrl.x = (int) (mids[0].x + rate * (mids[1].x - mids[0].x));
            ctrl.y = (int) (mids[0].y + rate * (mids[1].y - mids[0].y));

            float dx = ctrl.x - pt[1].x;
            float dy = ctrl.y - pt[1].y;

            // step 3, move  mid points over dx,dy to pass through pt[1]
            Point [] ctrlPt = new Point[2];
            ctrlPt[0] = new Point();
            // Shifting by (-dx,-dy) moves the mid0–mid1 line so it passes through pt[1]; in the
            // example mid0 becomes (6,-2).
            ctrlPt[0].x = (int) (mids[0].x - dx);
            ctrlPt[0].y = (int) (mids[0].y - dy);
            // The shifted point is pulled toward pt[1] by smoothRate: 10+(6-10)*0.6 = 7.6 and
            // -2*0.6 = -1.2, which truncate to (7,-1). The same steps give (13,1) for the second
            // control.
            ctrlPt[0].x = (int) (pt[1].x + (ctrlPt[0].x - pt[1].x) * smoothRate);
            ctrlPt[0].y = (int) (pt[1].y + (ctrlPt[0].y - pt[1].y) * smoothRate);

            ctrlPt[1] = new Point();
            ctrlPt[1].x = (int) (mids[1].x - dx);
            ctrlPt[1].y = (int) (mids[1].y - dy);
            ctrlPt[1].x = (int) (pt[1].x + (ctrlPt[1].x - pt[1].x) * smoothRate);
            ctrlPt[1].y = (int) (pt[1].y + (ctrlPt[1].y - pt[1].y) * smoothRate);

            // Element 0 is the incoming control ending the segment into pt[1]; element 1 is the
            // outgoing control starting the segment after it.
            ArrayList<Point> result = new ArrayList<>();
            result.add(ctrlPt[0]);
            result.add(ctrlPt[1]);

            LogUtil.debug(TAG, "Bezier: mid ctrl(%d, %d), deltax=%.1f, deltay=%.1f, len0=%.1f, len1=%.1f, rate=%.2f", ctrl.x, ctrl.y, dx, dy, s01, s12, rate);
            LogUtil.debug(TAG, "Bezier: ctrl pt0(%d, %d)", ctrlPt[0].x , ctrlPt[0].y);
            LogUtil.debug(TAG, "Bezier: ctrl pt1(%d, %d)", ctrlPt[1].x , ctrlPt[1].y);

            return result;
        }

        return null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas height sets the gradient length for fillMode 0; fillMode 1 uses the measured view
        // height instead.
        int measureHeight = canvas.getHeight();
        // The paints and paths are reused fields, so they are reset on each draw to avoid stacking
        // up earlier geometry and styles.
        fillPaint.reset();//重置画笔
        curvePath.reset();//重置样条

        strokePaint.reset();//重置画笔
        areaPaint.reset(); // 重置画笔
        if (guidePath != null)
            guidePath.reset();

        if (points == null) {
            // use default
            points = defaultPoints;
        }

        if (points!= null && points.size() > 1) {
            // With exactly two points there is no inner point, so a single quadratic curve or a
            // straight line is used.
            if (points.size() == 2) {
                Point pt0 = points.get(0);
                Point pt1 = points.get(1);
                curvePath.moveTo(pt0.x, pt0.y);
                Point ctrlPt = findControlPoint(pt0, pt1);
                if (ctrlPt != null) {
                    curvePath.quadTo(ctrlPt.x, ctrlPt.y, pt1.x, pt1.y);
                }
                else
                    curvePath.lineTo(pt1.x, pt1.y);
            }
            else if (points.size() > 2) {
                float rate2 = 2;

                Point startPt = points.get(0);
                curvePath.moveTo(startPt.x, startPt.y); // 设置初始点
                ArrayList<Point> list = new ArrayList<>();
                int step = 1;
                // Iteration i draws the segment from points[i] to points[i+1]. Each call adds two
                // controls to list, so list[2i] is the incoming control at points[i+1] and
                // list[2i-1] is the outgoing control at points[i].
                for (int i = 0; i<points.size()-2; i+=step) { // 基于3个点做贝塞尔曲线，2个点
                    ArrayList<Point> controls = computeBezierControls(points, i);
                    // A null result, for a zero-length segment, ends the loop and leaves the curve
                    // at the last point reached.
                    if (controls == null)
                        break;
                    else
                        list.addAll(controls);
                    Point pt1 = points.get(i);
                    Point pt2 = points.get(i + 1);

                    // rate is 100 divided by the segment's absolute slope; a slope of 2 gives 50.
                    // It is 20 when the segment is flat or vertical, which also avoids dividing by
                    // zero.
                    float rate = 20f;
                    if (pt2.y != pt1.y && pt2.x != pt1.x) {
                        rate = (100f/(float)Math.abs((pt2.y - pt1.y) * 1.0 / (pt2.x - pt1.x)));
                    }

                    LogUtil.debug(TAG, "Bezier: start rate (%.1f, %.1f)", rate2, rate);

                    // 线过程重复点，存在除数为0的问题，不连线
                    if (pt2.y != pt1.y || pt2.x != pt1.x) {
                        if ((pt2.y == pt1.y && pt1.y == baselineY) ||
                                (pt2.x == pt1.x)) { // 比如两个点y相同，或者x相同
                            curvePath.lineTo(pt2.x, pt2.y);// 两个点
                        }
                        else {
                            // The first segment has no outgoing control from an earlier call. Its
                            // first control is made at half the x distance, raised by dy/rate; in
                            // the example, with dy=0, it is (5,0).
                            if (i == 0) {
                                Point mid = new Point();
                                mid.x = (int) (pt1.x + (pt2.x - pt1.x) *(1/2f));
                                mid.y = (int) (pt1.y + (pt2.y - pt1.y)/rate);
                                Point ctrlPt = list.get(0);
                                curvePath.cubicTo(mid.x, mid.y,
                                        ctrlPt.x, ctrlPt.y,
                                        pt2.x, pt2.y);
                            }
                            else {
                                // For i=1, list[1] is the outgoing control at points[1] from call
                                // 0, and list[2] is the incoming control at points[2] from call 1.
                                Point ctrlPt_out = list.get(2*i-1);
                                Point ctrlPt_in = list.get(2*i);
                                curvePath.cubicTo(ctrlPt_out.x, ctrlPt_out.y,
                                        ctrlPt_in.x, ctrlPt_in.y,
                                        pt2.x, pt2.y);
                            }
                        }
                    }

                    // 最后一点
                    if (i == points.size() - 3) {
                        Point lastPt = points.get(i + 2);

                        // 判断y是否相同
                        if ((lastPt.y == pt2.y && pt2.y == baselineY) ||
                                (pt2.x == lastPt.x)) {
                            curvePath.lineTo(lastPt.x, lastPt.y);// 直线连接
                        }
                        else {
                            // list[2i+1] is the outgoing control at pt2 from this iteration's
                            // call.
                            Point ctrl = list.get(2*i+1); // 使用最后2点的点

                            Point ctrl1 = new Point();
                            rate = 20f;
                            // This rate comes from the slope of the previous segment, pt1 to pt2,
                            // not of the final one.
                            if (pt2.y != pt1.y && pt2.x != pt1.x) {
                                rate = (100f/(float)Math.abs((pt2.y - pt1.y) * 1.0 / (pt2.x - pt1.x)));
                            }
                            ctrl1.x = (int) (lastPt.x - (lastPt.x - pt2.x)/2.0f);
                            // The second control sits halfway in x and is pushed to a larger y by
                            // |Δy|/rate of the final segment.
                            ctrl1.y = (int) (lastPt.y +  Math.abs((lastPt.y - pt2.y) * 1.0 / rate));

                            curvePath.cubicTo(ctrl.x, ctrl.y, ctrl1.x, ctrl1.y,
                                    lastPt.x, lastPt.y);
                        }
                    }

                    // Guide lines join each call's two control points. Turning showGuide off drops
                    // guidePath, so nothing extra is drawn.
                    if (showGuide) {
                        if (controls!= null && controls.size() > 1) {
                            if (guidePath == null)
                                guidePath = new Path();

                            Point vert1 = controls.get(0);
                            Point vert2 = controls.get(1);
                            guidePath.moveTo(vert1.x, vert1.y);
                            guidePath.lineTo(vert2.x, vert2.y);
                        }
                    }
                    else {
                        if (guidePath != null)
                            guidePath.reset();
                        guidePath = null;
                    }
                }
            }
        }

        Shader shader ;
        float[] positionArray = null;
        // By default the gradient uses two colours. Two or more gradientColors replace them with
        // evenly spaced stops; 3 colours give positions 0, 0.5 and 1.
        int[] gradArray = new int[] {startColor, endColor};
        if (gradientColors != null && gradientColors.length > 1) {
            gradArray = gradientColors;
            positionArray = new float[gradientColors.length];
            float posInterval = 1.0f/(gradientColors.length-1);
            for (int i=0; i<gradientColors.length; i++) {
                positionArray[i] = i*posInterval;
            }
        }
        if (fillMode == 0) {
            // The gradient runs from the top to 80% of the canvas height and repeats beyond that.
            shader = new LinearGradient(0, 0, 0, measureHeight*0.8f, gradArray, positionArray, Shader.TileMode.REPEAT);//构造一个线性渐变
            fillPaint.setShader(shader);//设置渐变
            fillPaint.setStyle(Paint.Style.FILL);//设置填充样式
            // Filling the open path closes it implicitly between the first and last points.
            canvas.drawPath(curvePath, fillPaint);
        }

        strokePaint.setAntiAlias(true);//设置抗锯齿
        strokePaint.setStrokeWidth(strokeWidth);//设置线宽
        strokePaint.setColor(lineColor);//设置颜色
        strokePaint.setStyle(Paint.Style.STROKE);//设置画笔样式为描边
        canvas.drawPath(curvePath, strokePaint);//绘制曲线（有弧度的线）

        if (guidePath != null) {
            if (guidePaint == null) {
                guidePaint = new Paint();
            }
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setStrokeWidth(3);
            guidePaint.setColor(Color.BLACK);
            canvas.drawPath(guidePath, guidePaint);
        }
        //绘制阴影区域
        if (fillMode == 1 && points != null && !points.isEmpty()) {
            Point pt0 = points.get(0);
            Point pt1 = points.get(points.size()-1);

            // The path is extended down to the view bottom under the last point, then back under
            // the first, so the fill is bounded by the curve and the bottom edge. This happens
            // after stroking, so the stroke does not include these edges.
            curvePath.lineTo(pt1.x, getMeasuredHeight());
            curvePath.lineTo(pt0.x, getMeasuredHeight());
            curvePath.close();

            // Null positions spread the colours evenly across the full view height.
            Shader areaShader = new LinearGradient(0, 0, 0, getMeasuredHeight(), gradArray, null, Shader.TileMode.REPEAT);//构造一个线性渐变
            areaPaint.setShader(areaShader);//设置渐变
            canvas.drawPath(curvePath, areaPaint);
        }
    }
}
