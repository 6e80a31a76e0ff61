/*
 * Draws a one-day chart: three grid lines, time labels along the bottom, value labels at the right
 * for most types, and a data series whose style follows chartType. setChartData turns MinuteData
 * into ten-minute values through ClingCommonUtil.buildMinuteChartValues, stores start and end
 * times for sleep charts and recalculates maxValue; onDraw then draws the frame and hands the
 * values to drawSeries. drawSeries draws sleep bars for type 2, value bars for types 3 and 4 and a
 * stepped curve for the others, filling the area under it for 0 and 1. After drawing, the value
 * list is cleared unless setRetainingData(true) was called, so a later redraw finds it empty.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.MinuteData;

import java.util.ArrayList;

public class MainPageChartView extends View {
  private Paint paint;
  
  private String logTag = MainPageChartView.class.getSimpleName();
  
  public int chartType = 0;
  public int primaryColor = 0;
  
  /**
   * Top of the value axis for every type except 2; updateMaxValue changes it from the data.
   */
  public int maxValue = 20;
  /**
   * Bottom of the value axis; only chart type 1 sets it, to 24.
   */
  public int minValue = 0;
  
  /**
   * Horizontal inset in pixels; onDraw computes rightEdge as the view width minus this same inset.
   */
  private float leftMargin;
  private float rightEdge;
  final int margin = 10;
  
  private boolean useLastNightData = true;
  
  private ArrayList<Object> chartData;
  private ArrayList<Object> previousData;
  /**
   * Passed as the day start to buildMinuteChartValues; setDayTime sets it to the beginning of a
   * day.
   */
  private long dayStart;
  
  /**
   * Sleep chart time range in seconds, shown as hour-minute labels under type 2.
   */
  private long startTime = 0L;
  private long endTime = 0L;
  private int textColor = 0xFFFFFFFF;
  
  private boolean tempBody = false;
  private boolean retainingData = false;/**prevent data to be cleared after using*/
  
  public MainPageChartView(Context context) {
    super(context);
    
    LogUtil.initTag(logTag);
    
    init();
  }
  
  public MainPageChartView(Context context, AttributeSet attrs) {
      super(context, attrs);
      LogUtil.initTag(logTag);
      
      init();
      
      updateMaxValue(null);
  }
  
  private void init()
  {
  	paint = new Paint();
  	dayStart = TimeUtils.getCurrentMillis();
  	
  	if (!isInEditMode()) {
  		leftMargin = ClingCommonUtil.dpToPx(5);
  	}
  }
  
  /**
   * Draws the data series in the style of the given chart type:
   * sleep bars (2), temperature bars (3, 4) or a curve (filled for 0 and 1).
   */
  private void drawSeries(int type, int samplerate, Canvas canvas, Paint p,
		  							float originX, float originY, float max, float min, ArrayList<Object> data) 
  {

  	float canvasWidth = canvas.getWidth();
  	canvas.getHeight();
  	
  	int color = ClingCommonUtil.getChartColorNone(type);
  	int lightColor = ClingCommonUtil.getChartColorLight(type);
  	int deepColor = ClingCommonUtil.getChartColorDeep(type);
  	// Curves use primaryColor for line and fill; types 3 and 4 use it for all three shades, so
  	// their bars share one color; type 2 keeps the three sleep shades from ClingCommonUtil.
  	if (type == 1 || type == 0) {
		color = primaryColor;
	}
    else if (type == 4 || type == 3) {
  		color = primaryColor;
  		lightColor = color;
  		deepColor = lightColor;
	}
  	
  	if (data != null) {

  		// With a sample rate of 10, xRange becomes 144 slots of ten minutes each; a rate below 1
  		// is treated as 1.
  		float xRange = 1440; // time in a day
  		if (samplerate < 1)
  			samplerate = 1;

  		xRange /= samplerate;

  		// Sleep charts spread the values over the full width instead, one slot per value.
  		if (type == 2)
  			xRange = data.size();

  		p.setColor(color);
  		p.setStrokeWidth(4);

  		boolean path_ready = false;
  		Path path = new Path();
  		float x_p = 0;
  		int count = data.size();
  		// Values beyond the number of slots are ignored.
  		if (count > xRange)
  			count = (int)xRange;

  		ChartPoint dotEnd = null;
  		float lastp = 0f;

  		for (int ii = 0; ii < count; ii++) {
      	// Each element is parsed from its string form, so its toString must be readable by
      	// Double.valueOf.
      	double y = Double.valueOf(data.get(ii).toString());
      	
      	/**limit the y value*/
      	if (y > (double) max) {
      		 y = max;
      	}

      	if (y < (double)min) {
      		y = min;
      	}

  		if (type == 2) {
				// One slot per sleep value: with 288 px between the margins and 144 values, step
				// is 2 px.
				float step = (rightEdge - leftMargin) / xRange;
				float xx = ii * step + leftMargin + 0.0001f;
				float xx2 = step + xx + 0.0001f;

				if (xx > rightEdge)
					break;
				if (xx2 > rightEdge)
					xx2 = rightEdge;

				// Values up to 0.5 leave the slot empty; above 2.5 the bar is almost full height
				// in the deep color, above 1.5 half height, otherwise a quarter, each rising from
				// the baseline at originX.
				if (y > 0.5) {
					// bar height and color by sleep level
					float in_stop1;
					int barColor;
					if (y > 2.5) {
						in_stop1 = originY - 2;
						barColor = deepColor;
					} else if (y > 1.5) {
						in_stop1 = originY / 2f;
						barColor = lightColor;
					} else {
						in_stop1 = originY / 4f;
						barColor = color;
					}
					p.setColor(barColor);
					canvas.drawRect(new Rect(
											 (int)(xx), (int)(originX - in_stop1 - 1),
											 (int)(xx2), (int)originX), p);
				}

				continue;
			}

			if (type != 3 && type != 4) {
				// curve view
				x_p = leftMargin + ii * (rightEdge - leftMargin) / xRange;

				if (x_p > rightEdge) {
					break;
				}

				double span = max - min;
				// Maps min to the baseline and max to the top: with min 24, max 40, originX 200
				// and y 32, new_y is 200 - 8 * 200 / 16 = 100.
				float new_y = (float) (originX - (y - (double) min) * originX / span);

				if (!path_ready) {
					// draw start point
					path.moveTo(x_p, originX);
					path.lineTo(x_p, new_y);

					path_ready = true;
				}

				// skip points that repeat the previous value, except the last one
				if (lastp != new_y || ii >= count - 1) {
					ChartPoint pt = new ChartPoint(x_p, new_y);

					// draw line
					if (ii > 0) {

						// x of the previous slot; the previous value is held up to there, then a
						// segment runs to the new point, giving a step shape.
						float p_x = (ii - 1) * (rightEdge - leftMargin) / xRange + leftMargin;

						// lastp starts at 0, so a value under 0.1 is read as having no previous
						// point and the new y is used, making the first segment flat.
						if (lastp < 0.1) {
							lastp = new_y;
						}

						ChartPoint dotStart = new ChartPoint(p_x, lastp);

						// connect f(x)'s value
						if (dotEnd != null) {
							// Draws the flat stretch from the last changed point to just before
							// the current slot.
							canvas.drawLine(dotEnd.x, dotEnd.y,
											dotStart.x, dotStart.y, p);

							// draw path
							path.lineTo(dotStart.x, dotStart.y);
						}

						// connect (x + 1) and f(x)
						canvas.drawLine(dotStart.x, dotStart.y, pt.x, pt.y, p);

						// draw path
						path.lineTo(pt.x, pt.y);
					}

					// Only points that change the value update dotEnd and lastp.
					dotEnd = pt;
					lastp = new_y;
				}

				continue;
			}

			// Half a slot width; each bar is half a slot wide at the left of its slot, leaving a
			// gap of the same width.
			float bar_r = (rightEdge - leftMargin) / xRange / 2.0f;

			float r;
			int barColor;

			// A value at max fills originY minus 1 dp; otherwise the height is originY times y
			// over the range, using y itself rather than y minus min, and the color is deep from
			// the midpoint up and light below, which for types 3 and 4 is the same primaryColor.
			if (y >= max) {
				r = originY - ClingCommonUtil.dpToPx(1);
				barColor = deepColor;
			}
			else {
				float range = max - min;
				double bar_length = y * 1.0d;
				if (y >= range / 2.0f + min) {
					r = (float) (originY * (bar_length / range));
					barColor = deepColor;
				}
				else {
					r = (float) (originY * (bar_length / range));
					barColor = lightColor;
				}
			}

			// With a 2 px slot, bar ii spans from leftMargin + 2 * ii to 1 px further; drawing
			// stops once a bar would end within 10 dp of the canvas edge.
			float xl = ii * 1.0f * (bar_r + bar_r) + leftMargin;
			float xr = xl + bar_r;
			if (xr > canvasWidth - ClingCommonUtil.dpToPx(10)) {
				break;
			}

			p.setColor(barColor);
			canvas.drawRect(
					new Rect((int)(xl), (int) (originX - ((int) r) - ClingCommonUtil.dpToPx(1)),
							 (int)xr, (int) (originX - ClingCommonUtil.dpToPx(1))), p);
		}

		if (type == 1 || type == 0) {
			// close path;
			path.lineTo(x_p, originX);
			path.close();

			// Vertical gradient from the color at alpha 0x1a on the baseline to the full color at
			// y 0; the shader stays on the paint until onDraw resets it on the next draw.
			p.setShader(new LinearGradient(0f, originX, 0f, 0f,
											   new int[] {Color.argb(0x1a, Color.red(color), Color.green(color), Color.blue(color)), color},
											   	null, Shader.TileMode.REPEAT));
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, p);
		}
	}

	if (!retainingData && data != null)
		data.clear();
  }
  
  private void updateMaxValue(ArrayList<Object> data)
  {
  	// A null list leaves the limits unchanged, which is what the attribute constructor's call
  	// does.
  	if (data == null)
  	  return;
  	
  	// Type 1 uses the fixed range 24 to 40 whatever the data; the other types keep minValue and
  	// take maxValue from the data maximum rounded with ceilToMultiple(50, ...), passing 60, 150 or
  	// 400 as the default.
  	if (this.chartType == 1) {
  		maxValue = 40;
  		minValue = 24;
  	}

  	else if (this.chartType == 4) {
  		maxValue = (int) ClingCommonUtil.ceilToMultiple(50, (int) ClingCommonUtil.getMaxOrDefault(data, 60.0));
  	}
  	
  	else if (this.chartType == 0) {
  		maxValue = (int) ClingCommonUtil.ceilToMultiple(50, (int) ClingCommonUtil.getMaxOrDefault(data, 150.0));
  	}
  	
  	else {
  		maxValue = (int) ClingCommonUtil.ceilToMultiple(50, (int) ClingCommonUtil.getMaxOrDefault(data, 400.0));
  	}
  }
  
  @Override
  public void onDetachedFromWindow() {

		// Clearing before dropping the references also empties the lists for any other holder of
		// the same objects.
		if (this.chartData != null) {
			this.chartData.clear();
      		this.chartData = null;
		}

		if (this.previousData != null) {
			this.previousData.clear();
      		this.previousData = null;
		}

		super.onDetachedFromWindow();
  }
  
  /**
   * render default frame
   */
  @Override
  public void onDraw(Canvas canvas)
  { 
      paint.reset();
      
      float viewWidth = canvas.getWidth();
      float viewHeight = canvas.getHeight();
      // Margins are recomputed on each draw; rightEdge mirrors the left margin on the right side.
      leftMargin = ClingCommonUtil.dpToPx(5);
      rightEdge = viewWidth - leftMargin;
      
      paint.setColor(Color.argb(0xb4, 0xff, 0xff, 0xff));

      paint.setStyle(Paint.Style.FILL);
      paint.setStrokeWidth(5);
      paint.setAntiAlias(true);
      
      /**chart grid lines*/
      paint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
      paint.setStrokeWidth(1);
      
      // Grid lines lie at 0, half and full of the height above the bottom padding: with height 220
      // and 20 px padding, at y 0, 100 and 200.
      int bottomPadding = ClingCommonUtil.dpToPx(10);
      for (int i = 0; i < 3; i++) {
  			float y = i * (viewHeight - bottomPadding) / 2f;
  			canvas.drawLine(leftMargin, y, rightEdge, y, paint);
      }
      
      paint.setTextSize(ClingCommonUtil.dpToPx(10));
      paint.setColor(textColor);
      
      /**sleep graph values are limited to 0..3*/
      int max = 3;
      int min = 0;

      if (chartType == 2) {
      	// Time labels are used only when both times exceed this fixed threshold; otherwise the
      	// generic 12, 24, 12 labels are shown.
      	if (startTime > 1388505600L && endTime > 1388505600L) {
					String startHourMinuteStr = TimeUtils.formatHourMinute(startTime);
					canvas.drawText(startHourMinuteStr, leftMargin, viewHeight, paint);

					// The middle label is the average of start and end, placed near the horizontal
					// centre.
					long timeM = (startTime + endTime) / 2;
					startHourMinuteStr = TimeUtils.formatHourMinute(timeM);
					canvas.drawText(startHourMinuteStr, (viewWidth / 2) - leftMargin, viewHeight, paint);

					// An end exactly at the beginning of its day is shown as 24:00 rather than
					// formatted.
					if (this.endTime == TimeUtils.getDayBeginTime(endTime))
					  startHourMinuteStr = "24:00";
					else
					  startHourMinuteStr = TimeUtils.formatHourMinute(endTime);
					canvas.drawText(startHourMinuteStr, rightEdge - ClingCommonUtil.dpToPx(25), viewHeight, paint);

      	} else {
      		canvas.drawText("12", leftMargin, viewHeight, paint);
      		canvas.drawText("24", (viewWidth / 2) - leftMargin, viewHeight, paint);
      		canvas.drawText("12", rightEdge - ClingCommonUtil.dpToPx(12), viewHeight, paint);
      	}

      } else {
				/**x coordinate*/
				canvas.drawText("0", leftMargin, viewHeight, paint);
				canvas.drawText("12", (viewWidth / 2) - leftMargin, viewHeight, paint);
				canvas.drawText("24", rightEdge - ClingCommonUtil.dpToPx(12), viewHeight, paint);

				/**y coordinate*/
				max = maxValue;
				min = minValue;
      	// Wider numbers are moved further left: 12 dp for up to two digits, 18 dp for three and 24
      	// dp for four or more.
      	float adjustMore = ClingCommonUtil.dpToPx(12);
      	if(max >= 1000)
    			adjustMore = ClingCommonUtil.dpToPx(24);
				else if(max >= 100)
    			adjustMore = ClingCommonUtil.dpToPx(18);
				canvas.drawText(String.valueOf(max), rightEdge - adjustMore, ClingCommonUtil.dpToPx(10), paint);
      	adjustMore = ClingCommonUtil.dpToPx(12);
      	// Middle label value: with min 24 and max 40, (40 - 24) / 2 + 24 = 32, drawn just below
      	// the middle grid line.
      	int newMax = (max - min) / 2 + min;
      	if(newMax >= 1000)
    			adjustMore = ClingCommonUtil.dpToPx(24);
      	else if(newMax >= 100)
    			adjustMore = ClingCommonUtil.dpToPx(18);
				canvas.drawText(String.valueOf(newMax), rightEdge - adjustMore, (viewHeight - bottomPadding) / 2f + ClingCommonUtil.dpToPx(10), paint);
      }
      
      // originX and originY both get the height above the bottom padding, so the baseline is the
      // bottom grid line and full scale reaches the top one.
      drawSeries(chartType, 10, canvas, paint, viewHeight - bottomPadding, viewHeight - bottomPadding, max, min, chartData);
      
      super.onDraw(canvas);
  }
  
  public void setChartData(ArrayList<MinuteData> data) {
		// A null or empty list sets chartData to null, so only the frame is drawn.
		if(data != null && data.size() > 0) {
			int initType = chartType;
			long tempStart = dayStart;
			if(initType == 2) {
				chartData = ClingCommonUtil.buildMinuteChartValues(initType, tempStart, 10, useLastNightData, false, false, data, tempBody);
				// Start and end come from the first and last samples in list order.
				startTime = data.get(0).timeStamp;
				endTime = data.get(data.size()-1).timeStamp;
				
				if (useLastNightData) {
					// limit the end time to 12 hours after the start day's begin on the same day, 36 hours otherwise
					if (TimeUtils.isSameDay(startTime, endTime)) {
						// Times are in seconds: 43200 is 12 hours and 129600 is 36 hours after the
						// start day's beginning. For example, when start and end fall on the same
						// day and end is 50000 s after that day's beginning, it becomes 43200.
						if (endTime > TimeUtils.getDayBeginTime(startTime) + 43200L)
							endTime = TimeUtils.getDayBeginTime(startTime) + 43200L;
					} else if (endTime > TimeUtils.getDayBeginTime(startTime) + 129600L) {
						endTime = TimeUtils.getDayBeginTime(startTime) + 129600L;
					}
				}
			} else
				chartData = ClingCommonUtil.buildMinuteChartValues(initType, tempStart, 10, true, false, true, data, tempBody);
			
			// Recomputes the axis maximum from the built values, not from the raw samples.
			updateMaxValue(chartData);
		}
		else
			chartData = null;
  }
  
  public void setDayTime(long time)
  {
  	// dayStart fixes the day passed to buildMinuteChartValues, and start and end span the 86400
  	// seconds of that day.
  	dayStart = TimeUtils.getDayBeginTime(time);
  	
  	startTime = dayStart;
  	endTime = dayStart + 86400L;
  }
  
  /**
   * Retain the ArrayList when {@link #onDraw(Canvas)} is called, otherwise clear it.
   */
  public void setRetainingData(boolean retain)
  {
  	retainingData = retain;
  }
  
  public void setTempBody(boolean temp)
  {
  	// Only passed through to buildMinuteChartValues in setChartData, so it takes effect on the
  	// next call there.
  	tempBody = temp;
  }
  
  public void setTextColor(int color)
  {
  	this.textColor = color;
  }
  
  public void setUsingLastNightData(boolean use)
	{
  	this.useLastNightData = use;
	}
}
