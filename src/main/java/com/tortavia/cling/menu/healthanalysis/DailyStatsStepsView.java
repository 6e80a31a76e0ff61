/*
 * Draws a line chart of cumulative steps over one day, with the chosen day and the day before as
 * two curves and a value bubble at the end of each. initData reads both daily totals from
 * ClingDatabase to decide how many 5000-step grid lines the chart needs, and sets maxSteps, the
 * value at the top line. onDraw then draws the grid, the axis labels and both curves against that
 * scale. onDraw sets baselineY, which drawStepCurve reads, so the curves must be drawn after it.
 * setDaytime moves the chart to another day and recomputes the scale.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.util.AppUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.database.ClingDatabase;

import java.util.ArrayList;
import java.util.Locale;

public class DailyStatsStepsView extends View {
    float padding;
    float viewWidth;
    float chartHeight;
    float maxSteps;
    int gridLineCount;
    float topOffset;
    float baselineY;

    Bitmap todayBitmap;
    Bitmap lastBitmap;

    /**
     * Start of the day being shown, in seconds as the 24*3600 offsets below assume; it defaults to
     * the start of today.
     */
    private long daytime = DateUtil.getDayBeginNow();

    private final int stepsPerGridLine=5000;
    private final int minGridLineCount=3;
    public DailyStatsStepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    /**
     * Sets the chart geometry and derives the vertical scale. The starting gridLineCount and
     * maxSteps set here are overwritten below from the database totals.
     */
    private void initData(){
        padding = AppUtil.dpToPx(5);
        viewWidth = AppUtil.getDisplayMetrics().widthPixels;
        chartHeight = AppUtil.dpToPx(240);
        maxSteps=25000;
        gridLineCount = 6;
        topOffset = AppUtil.dpToPx(18);

        ClingDatabase db = ClingDatabase.getInstance();
        // Yesterday covers the 24 hours ending one second before daytime, and today the 24 hours
        // starting at daytime.
        int yeastStepSum= db.getStepsSum(daytime-24*3600, daytime - 1);
        int todayStepSum= db.getStepsSum(daytime, daytime - 1 + 24 * 3600);

        // One grid line per 5000 steps, enough to fit the larger of the two day totals
        int tempStepSum=yeastStepSum>todayStepSum?yeastStepSum:todayStepSum;
        // The +2 gives one line for zero and one above the larger total. Totals of 12000 and 8000
        // give 12000/5000 + 2 = 4 lines; two empty days give 2, which is raised to 3.
        gridLineCount = tempStepSum/stepsPerGridLine + 2;
        if(gridLineCount<minGridLineCount)
            gridLineCount = minGridLineCount;

        // The top line gets the step count of the highest grid line, so 4 lines give 15000 and the
        // minimum of 3 gives 10000. Curves that would rise above it are clamped.
        maxSteps = stepsPerGridLine*(gridLineCount-1);

        todayBitmap = ((BitmapDrawable) AppUtil.getAppContext().getResources().getDrawable(R.drawable.today_analysis_steps_today_2x)).getBitmap();
        lastBitmap = ((BitmapDrawable) AppUtil.getAppContext().getResources().getDrawable(R.drawable.today_analysis_steps_last_2x)).getBitmap();
    }

    /**
     * Draws bmp with its top-left corner at (x, y) and writes value, rounded to a whole number, in
     * white 12 dp text just inside it. This leaves the shared paint white, so each curve sets its
     * colour again before drawing.
     */
    private void drawValueBubble(Canvas canvas, float x, float y, double value, Bitmap bmp, Paint paint) {

        int textSize = AppUtil.dpToPx(12);
        canvas.drawBitmap(bmp, x, y, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        canvas.drawText(String.format(Locale.US, "%.0f", value), x + AppUtil.dpToPx(5), y + textSize - AppUtil.dpToPx(1), paint);
    }

    /**
     * Adds up the values so the curve climbs with the running total, and each value advances one
     * of 240 segments across the width. The height is chartHeight * sum / maxSteps, so with
     * maxSteps 15000 a running sum of 7500 plots halfway up. The bubble's bottom-right corner
     * lands on the last point and shows the day's total.
     */
    private void drawStepCurve(Canvas canvas,  ArrayList<Object> steps, Bitmap bmp, int color, Paint paint) {
        float sum = 0;

        paint.setColor(color);
        float strokeWidth = 6;

        paint.setStrokeWidth(strokeWidth);

        float prev_x = padding;
        float prev_y = baselineY;
        // The day is drawn as 240 segments across the chart width
        float n_space = (viewWidth - 2*padding) / 240;

        float sleep_y_f = 0;
        // With no values the bubble still appears at the left end of the baseline, showing 0.
        if (steps != null && steps.size() > 0) {
            int i;
            for (i=0;i<steps.size() && i<=240;i++) {
                sum += Float.parseFloat(steps.get(i).toString());
                sleep_y_f = chartHeight * sum / maxSteps;
                if (sleep_y_f > chartHeight) {
                    sleep_y_f = chartHeight;
                }
                canvas.drawLine(prev_x, prev_y, prev_x + n_space, baselineY - sleep_y_f, paint);
                prev_x = prev_x + n_space;
                prev_y = baselineY - sleep_y_f;
            }
        }

        // Draw bubble
        drawValueBubble(canvas, prev_x - bmp.getWidth(), prev_y - bmp.getHeight(), sum, bmp, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.argb(180,255,255,255));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setTextSize(AppUtil.dpToPx(10));

        // The grid runs from maxSteps at topOffset down to zero at baselineY. Labels go only on
        // the lines in between, for example 10000 and 5000 when there are four lines.
        float yGridLine = chartHeight / (gridLineCount - 1);
        baselineY = topOffset + chartHeight + 1;

        for ( int i = 0 ; i < gridLineCount; i ++ ) {
            float y = topOffset + i * yGridLine + 1;
            paint.setColor(Color.GRAY);
            canvas.drawLine(padding, y, viewWidth - padding * 2, y, paint);
            if ( i > 0 && i< gridLineCount - 1){
                String yLabel =  String.format(Locale.US, "%.0f", maxSteps - i * stepsPerGridLine);
                paint.setColor(Color.LTGRAY);
                canvas.drawText(yLabel, padding, y - 4, paint);
            }
        }

        paint.setColor(Color.LTGRAY);
        // The AM, NOON and PM labels sit under the baseline at the left, near the centre and at
        // the right.
        canvas.drawText(AppUtil.getAppContext().getResources().getString(R.string.Text_Unit_AM),padding,baselineY+AppUtil.dpToPx(10),paint);
        canvas.drawText(AppUtil.getAppContext().getResources().getString(R.string.Text_Unit_NOON),viewWidth/2 - AppUtil.dpToPx(8),baselineY+AppUtil.dpToPx(10),paint);
        canvas.drawText(AppUtil.getAppContext().getResources().getString(R.string.Text_Unit_PM),viewWidth - padding*4,baselineY+AppUtil.dpToPx(10),paint);

        // The day before is drawn first, so today's curve and bubble are painted over it where
        // they overlap.
        ArrayList<Object> steps = AppUtil.getMinuteChartValues(3, daytime - 24 * 3600, 6, false, false, false);
        // draw last day data
        drawStepCurve(canvas, steps, lastBitmap, AppUtil.getAppContext().getResources().getColor(R.color.tortavia_daily_stats_steps_line_yestoday), paint);

        // draw today data
        steps = AppUtil.getMinuteChartValues(3, daytime, 6, false, false, false);
        drawStepCurve(canvas, steps, todayBitmap, AppUtil.getAppContext().getResources().getColor(R.color.tortavia_daily_stats_steps_line_today), paint);

        super.onDraw(canvas);
    }

    /**
     * Moves time to the start of its day and runs initData again, so the grid is sized for that
     * day and the one before.
     */
    public void setDaytime(long time) {
        this.daytime = DateUtil.getDayBeginTime(time);
        initData();
    }

}
