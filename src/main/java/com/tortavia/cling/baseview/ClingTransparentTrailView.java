/*
 * Draws a trail as a stroked polyline scaled to fit the view. setPoints keeps a reference to the
 * caller's point list. On each onDraw the view reads the canvas size, and computePlotDots shifts,
 * shrinks and offsets those same Point objects in place and collects them into plotDots. drawTrail
 * then joins them in list order with a Path. Because the caller's points are rewritten, the list
 * passed to setPoints holds screen coordinates after the first draw.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.Logger;

import java.util.ArrayList;

public class ClingTransparentTrailView extends View {
    private static final String logTag                  = "ClingTransparentTrailView";

    private Paint paint;
    private Context context;
    private AttributeSet attrs;
    private ArrayList<Point> origDots;
    /**
     * Holds the same Point objects as origDots once computed; it is cleared and refilled on each
     * draw that has points.
     */
    private ArrayList<Point> plotDots = new ArrayList<Point>();

    private int canvasWidth;
    private int canvasHeight;
    /**
     * Horizontal and vertical space left over after scaling; the horizontal part feeds
     * getXRightMargin, and half of the vertical part centres the trail.
     */
    private int plotXOffset;
    private int plotYOffset;

    /**
     * Fixed left inset of 4dp added to every plotted x.
     */
    private static final int pointPadding             = DimenUtils.dpToPx(4);
    private int colorRes = R.color.white;

    private PaintFinishListener paintFinishListener;

    public interface PaintFinishListener {

    }

    public ClingTransparentTrailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        Logger.enter(logTag);

        paint = new Paint();
    }

    private void computePlotDots() {
        // With no points, plotDots keeps its previous contents, so the last trail is drawn again.
        if(null == origDots || origDots.size() <= 0){

        } else {
            Logger.debug(logTag,
                     "marrOrigDots.size is " + origDots.size());
            for(Point point : origDots){
                Logger.debug(logTag, "Point in marrOrigDots is x: %d y: %d ", point.x, point.y);
            }

            int plotMinX = origDots.get(0).x; //实际轨迹中最左像素点的坐标
            int plotMaxX = origDots.get(0).x; //实际轨迹中最右像素点的坐标
            int plotMinY = origDots.get(0).y; //实际轨迹中最上像素点的坐标
            int plotMaxY = origDots.get(0).y; //实际轨迹中最下像素点的坐标

            for(Point point : origDots){
                if(point.x < plotMinX) {
                    plotMinX = point.x;
                }
                if(point.y < plotMinY) {
                    plotMinY = point.y;
                }
                if(point.x > plotMaxX) {
                    plotMaxX = point.x;
                }
                if(point.y > plotMaxY) {
                    plotMaxY = point.y;
                }
            }
            Logger.debug(logTag,
                     "Point max x:%d, max y:%d, min x:%d, min y:%d",
                     plotMaxX,
                     plotMaxY,
                     plotMinX,
                     plotMinY);


            for(Point point : origDots) { //将实际数据先移到(0,0)点
                point.x -= plotMinX;
                point.y -= plotMinY;
            }

            double xRatio = (plotMaxX - plotMinX) / (double)canvasWidth;
            double yRatio = (plotMaxY - plotMinY) / (double)canvasHeight;
            Logger.debug(logTag, "xRate:%f, yRate:%f", xRatio, yRatio);

            // The larger ratio is rounded up to a whole divisor, so the trail fits on both axes
            // and is never enlarged. Example: a 500 by 120 extent on a 200 by 300 canvas gives
            // ratios 2.5 and 0.4, a divisor of 3, a scaled width of 166 and a plotXOffset of 33.
            // An extent smaller than the canvas gets a divisor of 1.
            double computeRatio = Math.ceil(Math.max(xRatio, yRatio));
            plotXOffset = (int)(canvasWidth - (plotMaxX - plotMinX)/computeRatio);
            plotYOffset = (int)(canvasHeight - (plotMaxY - plotMinY)/computeRatio);

            plotDots.clear();

            for(Point point : origDots){
                // x starts at the fixed padding while y is pushed down by half the spare height,
                // so the trail is centred vertically but left-aligned; in the example above y
                // gains 130.
                point.x = (int)(point.x / computeRatio) + pointPadding;
                point.y = (int)(point.y / computeRatio) + plotYOffset / 2;

                Logger.debug(logTag,
                         "Point in marrPlotDots is x:%d, y:%d ",
                         point.x,
                         point.y);
                plotDots.add(point);
            }
        }
        Logger.debug(logTag,
                 "marrPlotDots.size is " + plotDots.size());
    }

    private void drawTrail(Canvas canvas) {
        //Path是一个路径，可以通过moveTo和lineTo生成不规则的形状
        Path pathCheckpoint = new Path();
        // The first point opens the path with moveTo and every later one adds a segment; an empty
        // list yields an empty path and nothing visible.
        boolean isFirstCheckpoint = true;

        for (Point dot : plotDots) {
            if (isFirstCheckpoint) {
                isFirstCheckpoint = false;
                //Goto 将画笔移动到指定的坐标（x,y），用于直线绘制的起点坐标
                pathCheckpoint.moveTo(dot.x, dot.y);
            } else {

                pathCheckpoint.lineTo(dot.x, dot.y); //设置轨迹路径

            }
        }

        //利用path画出样式以及路径，并通过指定的canvas就行绘制。
        paint.setStyle(Paint.Style.STROKE);
        // Style and width are set here because onDraw resets the paint just before calling this
        // method.
        paint.setStrokeWidth(DimenUtils.dpToPx(4.0f));
        paint.setColor(getResources().getColor(colorRes));
        canvas.drawPath(pathCheckpoint, paint);

    }

    /*
    获取X轴右侧的外边距
     */
    public int getXRightMargin(){
        // Only meaningful after a draw with points has set plotXOffset; before that it returns the
        // negative of the padding.
        return this.plotXOffset - pointPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.reset(); //重置上一次的画笔
        paint.setColor(getResources().getColor(colorRes)); //设置画笔颜色
        paint.setAntiAlias(true); //抗锯齿
        paint.setStrokeJoin(Paint.Join.ROUND); //线段连接处样式为圆弧连接

        // The canvas size is captured first because computePlotDots scales against it.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        Logger.debug(logTag,
                 "CanvasWidth:%d, CanvasHeight:%d",
                 canvasWidth,
                 canvasHeight);
        computePlotDots();
        drawTrail(canvas);
    }

    /**
     * Stores the reference without copying or invalidating, so the caller must trigger a redraw,
     * and its points are modified when drawn.
     */
    public void setPoints(ArrayList<Point> origDots){
        this.origDots = origDots;
    }

    public void setPaintFininshListener(ClingTransparentTrailView.PaintFinishListener listener) {
        paintFinishListener = listener;
    }
}
