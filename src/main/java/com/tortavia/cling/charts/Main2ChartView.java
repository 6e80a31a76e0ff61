/*
 * Draws a fixed chart frame: three white horizontal grid lines at 0, 38 and 76 dp across the full
 * canvas width, then axis text whose values depend on the chart type fixed in the constructor.
 * onDraw must run first in each frame, because it reads the canvas size into mViewWidth and
 * creates the paint p that drawAxisLabels reuses. Types 0, 1, 3 and 4 draw hour ticks 0, 12 and 24
 * under the bottom line plus two value labels at the right edge; type 2 draws 12, 24, 12; any
 * other type draws no text.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.tortavia.cling.util.LogUtil;

public class Main2ChartView extends View {
  private String logTag = Main2ChartView.class.getSimpleName();
  
  private Paint p;

  private Context mContext;

  private AttributeSet mAttributeSet;

  private int mViewHeight;
  private int mViewWidth;

  private int mChartType = 0;
  
  public Main2ChartView(Context context, AttributeSet attrs, int type)
  {
    super(context, attrs);
    
    mContext = context;
    mAttributeSet = attrs;
    mChartType = type;
    
    LogUtil.initTag(logTag);
  }
  
  /**
   * Converts dp to whole pixels, rounding by adding 0.5 before the cast truncates: at density 1.5,
   * 5 dp gives 7.5 + 0.5 = 8 px.
   */
  public int dpToPx(Context mContext, float dips)
  {
    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
    return (int)(0.5F + metrics.density * dips);
  }

  private void drawAxisLabels(int chartType, Canvas canvas)
  {
    // Relies on p having been created by onDraw; a call before the first draw would find p null.
    this.p.setTextSize(dpToPx(getContext(), 8.0F));
    this.p.setColor(-1);
    switch (chartType)
    {
    // Hour labels sit at 85 dp, just under the bottom grid line at 76 dp; value labels sit at 10
    // dp below the top line and at 48 dp below the middle line, each shifted left from the right
    // edge by roughly its text width, so longer strings such as 1800 move further left.
    case 4:
      canvas.drawText("0", dpToPx(getContext(), 0.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("12", this.mViewWidth / 2 - dpToPx(getContext(), 5.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("24", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("300", this.mViewWidth - dpToPx(getContext(), 13.0F), dpToPx(getContext(), 10.0F), this.p);
      canvas.drawText("150", this.mViewWidth - dpToPx(getContext(), 13.0F), dpToPx(getContext(), 48.0F), this.p);
      break;
    case 3:
      canvas.drawText("0", dpToPx(getContext(), 0.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("12", this.mViewWidth / 2 - dpToPx(getContext(), 5.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("24", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("1800", this.mViewWidth - dpToPx(getContext(), 18.0F), dpToPx(getContext(), 10.0F), this.p);
      canvas.drawText("900", this.mViewWidth - dpToPx(getContext(), 13.0F), dpToPx(getContext(), 48.0F), this.p);
      break;
    case 1:
      canvas.drawText("0", dpToPx(getContext(), 0.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("12", this.mViewWidth / 2 - dpToPx(getContext(), 5.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("24", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("40", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 10.0F), this.p);
      canvas.drawText("32", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 48.0F), this.p);
      break;
    case 0:
      canvas.drawText("0", dpToPx(getContext(), 0.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("12", this.mViewWidth / 2 - dpToPx(getContext(), 5.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("24", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("180", this.mViewWidth - dpToPx(getContext(), 13.0F), dpToPx(getContext(), 10.0F), this.p);
      canvas.drawText("90", this.mViewWidth - dpToPx(getContext(), 11.0F), dpToPx(getContext(), 48.0F), this.p);
      break;
    // Only hour labels are drawn here, and no break is needed since this is the last case.
    case 2:
      canvas.drawText("12", dpToPx(getContext(), 0.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("24", this.mViewWidth / 2 - dpToPx(getContext(), 5.0F), dpToPx(getContext(), 85.0F), this.p);
      canvas.drawText("12", this.mViewWidth - dpToPx(getContext(), 10.0F), dpToPx(getContext(), 85.0F), this.p);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Width is kept in a field because drawAxisLabels positions the centre and right-hand labels
    // from it.
    this.mViewHeight = canvas.getHeight();
    this.mViewWidth = canvas.getWidth();
    LogUtil.logFormat(logTag, "mViewHeight is %d, mViewWidth is %d", this.mViewHeight, this.mViewWidth);
    
    // A new Paint is made on every draw, so no settings carry over between frames.
    this.p = new Paint();
    this.p.setStyle(Paint.Style.FILL);
    this.p.setAntiAlias(true);
    this.p.setColor(-1);
    this.p.setStrokeWidth(1.0F);
    canvas.drawLine(dpToPx(getContext(), 0.0F), dpToPx(getContext(), 0.0F), this.mViewWidth, dpToPx(getContext(), 0.0F), this.p);
    canvas.drawLine(dpToPx(getContext(), 0.0F), dpToPx(getContext(), 38.0F), this.mViewWidth, dpToPx(getContext(), 38.0F), this.p);
    canvas.drawLine(dpToPx(getContext(), 0.0F), dpToPx(getContext(), 76.0F), this.mViewWidth, dpToPx(getContext(), 76.0F), this.p);

    drawAxisLabels(mChartType, canvas);

    super.onDraw(canvas);
  }
}
