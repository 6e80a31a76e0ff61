/*
 * Draws a horizontal ruler picker whose selected tick sits at the centre of the view, with ticks
 * fanning out on both sides and optional value labels. Touch events go to a FlingScrollController,
 * whose callback adds pixel deltas to scrollOffset. Each full tickSpacing crossed shifts
 * currentIndex by one and reports old and new values to the OnScrollingListener. When scrolling
 * ends, the ruler snaps to the nearest tick or springs back into the minValue..maxValue range. The
 * public value is currentIndex * valueStep clamped to that range, and setCurrentValue, setMinValue
 * and setMaxValue all re-derive currentIndex through the same clamp.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class ClingRulerView extends RelativeLayout {
    private static final String logTag = "ClingRulerView";
    private static final int DEFAULT_VALUE_STEP = 1;
    private static final int DEFAULT_TICK_SPACING = 20;
    private static final int DEFAULT_LINE_COLOR = -16777216;
    private static final int DEFAULT_TEXT_COLOR = -16777216;
    /**
     * minValue and maxValue are in value units, while currentIndex counts ticks; for example,
     * value 40 with valueStep 5 is index 8.
     */
    public int minValue;
    public int maxValue;
    public int currentIndex;
    public int majorTickInterval;
    public int valueStep;
    public float textSize;
    private int tickSpacing;
    private int longTickLength;
    private int mediumTickLength;
    private int shortTickLength;
    /**
     * Sub-tick pixel offset of the drawing. onScrollBy keeps its magnitude below tickSpacing, and
     * a stop resets it to 0.
     */
    private int scrollOffset;
    public int shortTickColor;
    public int mediumTickColor;
    public int majorTickColor;
    public int textColor;
    public int indicatorColor;
    public float majorTickWidth;
    public float mediumTickWidth;
    public float shortTickWidth;
    public float indicatorWidth;
    public float longTickRatio;
    public float mediumTickRatio;
    public float shortTickRatio;
    public boolean showLabels;
    public boolean fadeEdges;
    public boolean scaleLabels;
    private boolean parentInterceptDisabled;
    private float downX;
    private float downY;
    private boolean scrollStarted;
    private OnScrollingListener scrollingListener;
    private Bitmap thumbBitmap;
    Context context = null;
    private Paint linePaint;
    private TextPaint textPaint;
    private float digitWidth;
    private Paint indicatorPaint;
    private FlingScrollController scroller;
    /**
     * Bridges the scroller to this view: start and stop notify the listener, each scroll step
     * moves the ruler, and finishing triggers range correction and snapping.
     */
    FlingScrollController.ScrollCallback gestureCallback = new FlingScrollController.ScrollCallback() {
        @Override
        public void onScrollStarted() {
            scrollStarted = true;
            if (scrollingListener != null) {
                scrollingListener.onScrollStart(ClingRulerView.this);
            }
        }

        @Override
        public void onScrolled(int index) {
            onScrollBy(index);
        }

        @Override
        public void onScrollStopped() {
            LogUtil.debug(ClingRulerView.logTag, "onFinished is in");
            // Out of range, the spring-back scroll has just been started, so end notification and
            // reset wait for that scroll to stop.
            if (isOutOfRange() == true) {
                return;
            }
            // scrollStarted makes onScrollEnd fire once per started scroll, even if the scroller
            // stops several times.
            if (scrollStarted) {
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd(ClingRulerView.this);
                }
                scrollStarted = false;
            }
            scrollOffset = 0;
            invalidate();
        }

        @Override
        public void onScrollFinished() {
            // Range correction takes priority; snapping happens only once the index is inside the
            // range.
            if (isOutOfRange() == true) {
                return;
            }
            // snap to the nearest tick
            if (Math.abs(scrollOffset) > 1) {
                if (scrollOffset < -tickSpacing / 2) {
                    scroller.startScroll(tickSpacing + scrollOffset, 0);
                } else if (scrollOffset > tickSpacing / 2) {
                    scroller.startScroll(scrollOffset - tickSpacing, 0);
                } else {
                    scroller.startScroll(scrollOffset, 0);
                }
            }
        }
    };

    /**
     * Tick class depends only on index: multiples of 10 are major and labelled, other multiples of
     * 5 are medium, and the rest are short. All start at y MIN_STEP_ANGLE, which is 0, and fade by
     * perNumber, the distance from centre.
     */
    public void drawTickMark(Canvas c, int index, float x, int MIN_STEP_ANGLE, int totalNumber, int perNumber, int totalHeight) {
        if (index % 5==0){
            if (index%10==0){
                drawTick(c, majorTickWidth, majorTickColor, computeAlpha(totalNumber, perNumber), x, MIN_STEP_ANGLE, x, MIN_STEP_ANGLE + longTickLength);
                if (showLabels) {
                    textPaint.setAlpha(computeAlpha(totalNumber, perNumber));
                    // With scaleLabels, index 20, valueStep 1 and majorTickInterval 10 label "2";
                    // without it they label "20". The text baseline sits four digit-widths below
                    // the long tick.
                    c.drawText(String.valueOf(scaleLabels ? index * valueStep / majorTickInterval : index * valueStep), x, (MIN_STEP_ANGLE + longTickLength + digitWidth*4), textPaint);
                }
            }else{
                drawTick(c, mediumTickWidth, mediumTickColor, computeAlpha(totalNumber, perNumber), x, MIN_STEP_ANGLE, x, MIN_STEP_ANGLE + mediumTickLength);
            }
        }else{
            drawTick(c, shortTickWidth, shortTickColor, computeAlpha(totalNumber, perNumber), x, MIN_STEP_ANGLE, x, MIN_STEP_ANGLE + shortTickLength);
        }
    }

    /**
     * Each pass draws one tick to the right of centre (index perNumber + index) and one to the
     * left (perNumber - index), shifted by xOffset. At index 0 both land on the centre tick. Ticks
     * outside minValue/valueStep..maxValue/valueStep are skipped.
     */
    private void drawScale(Canvas c, int totalNumber, int xOffset, int perNumber, int totalWidth, int totalHeight) {
        float centerX = (float) totalWidth / 2.0F;
        int MIN_STEP_ANGLE=0;
        for (int index = 0; index < totalNumber; index = index + 1) {
            float x1 = (float) (index * tickSpacing) + centerX + (float) xOffset;
            int i = perNumber + index;
            if (x1 <= (float) (totalWidth) && i >= minValue/valueStep && i <= maxValue/valueStep) {
                drawTickMark(c, i, x1, MIN_STEP_ANGLE, totalNumber, index, totalHeight);
            }
            // The indicator segment runs from a tick to the next one, so it is drawn only for
            // ticks below the maximum, giving a bar along the top edge between min and max.
            if (i < maxValue/valueStep && i >= minValue/valueStep) {
                int indicatorAlpha = computeAlpha(totalNumber, index);
                drawIndicatorLine(c, indicatorAlpha, x1 - majorTickWidth / 2.0F, (float) (MIN_STEP_ANGLE), x1 + (float) (tickSpacing) + majorTickWidth / 2.0F, (float) (MIN_STEP_ANGLE ));
            }
            float x2 = centerX - (float) (index * tickSpacing) + (float) xOffset;
            int j = perNumber - index;
            if (x2 > (float) (getPaddingLeft())&& j >= minValue/valueStep && j <= maxValue/valueStep) {
                drawTickMark(c, j, x2, MIN_STEP_ANGLE, totalNumber, index, totalHeight);
            }
            if (j >= minValue/valueStep && j < maxValue/valueStep) {
                int indicatorAlpha = computeAlpha(totalNumber, index);
                drawIndicatorLine(c, indicatorAlpha, x2 - majorTickWidth / 2.0F, (float) (MIN_STEP_ANGLE), x2 + (float) (tickSpacing) + majorTickWidth / 2.0F, (float) (MIN_STEP_ANGLE));
            }
        }
    }

    private void drawTicks(Canvas c, int totalWidth, int totalHeight) {
        // For example, a width of 400 and spacing 20 give ceil(10) + 2 = 12 ticks per side. The
        // extra two cover the partial ticks exposed while scrollOffset shifts the scale.
        int totalTickNumber = (int) Math.ceil(totalWidth / 2.0F / tickSpacing) + 2;//number of ticks needed on each side to fill the width
        drawScale(c, totalTickNumber, scrollOffset, currentIndex, totalWidth, totalHeight);
    }

    private void drawTick(Canvas canvas, float strokeWidth, int tickColor, int tickAlpha, float startX, float startY, float stopX, float stopY) {
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(tickColor);
        linePaint.setAlpha(tickAlpha);
        canvas.drawLine(startX, startY, stopX, stopY, linePaint);
    }
    public ClingRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ClingRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LogUtil.trace(logTag);
        this.valueStep = DEFAULT_VALUE_STEP;
        this.majorTickInterval = 1;
        this.tickSpacing = DEFAULT_TICK_SPACING;
        // Defaults in the getters apply when the XML omits an attribute. tickSpacing and valueStep
        // from here replace the values set just above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClingRulerView);
        majorTickColor = typedArray.getColor(7, DEFAULT_LINE_COLOR);//major line color
        mediumTickColor = typedArray.getColor(11, DEFAULT_LINE_COLOR);
        shortTickColor = typedArray.getColor(15, DEFAULT_LINE_COLOR);
        majorTickColor = typedArray.getColor(7, DEFAULT_LINE_COLOR);
        textColor = typedArray.getColor(21, DEFAULT_TEXT_COLOR);//text color
        indicatorColor = typedArray.getColor(3, DEFAULT_LINE_COLOR);
        majorTickWidth = (float) typedArray.getDimensionPixelSize(9, 15);
        mediumTickWidth = (float) typedArray.getDimensionPixelSize(13, 12);
        shortTickWidth = (float) typedArray.getDimensionPixelSize(17, 10);
        indicatorWidth = (float) typedArray.getDimensionPixelSize(4, 15);
        textSize = typedArray.getDimensionPixelSize(22, 12);
        tickSpacing = typedArray.getDimensionPixelSize(20, 20);
        longTickRatio = typedArray.getFloat(8, 0.3F);
        mediumTickRatio = typedArray.getFloat(12, 0.2F);
        shortTickRatio = typedArray.getFloat(16, 0.1F);
        showLabels = typedArray.getBoolean(2, true);
        fadeEdges = typedArray.getBoolean(0, true);
        majorTickInterval = typedArray.getInteger(6, 10);
        scaleLabels = typedArray.getBoolean(1, false);

         this.maxValue = typedArray.getInteger(10, 100);
        this.minValue = typedArray.getInteger(18, 0);
        this.valueStep = typedArray.getInteger(19, DEFAULT_VALUE_STEP);
        this.currentIndex = typedArray.getInteger(5, 0);

        // The currentIndex attribute is treated as a value here and clamped to minValue..maxValue,
        // so it must be read after both limits.
        setCurrentValue(currentIndex);//initial current value
        thumbBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(14, R.drawable.popwindow_share_share_icon_3x));
        typedArray.recycle();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        linePaint = new Paint(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        textPaint = new TextPaint(1);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // digitWidth is the width of "0" at textSize, and it sets the label offset below major
        // ticks.
        digitWidth = Layout.getDesiredWidth("0", textPaint);
        indicatorPaint = new Paint(1);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setAntiAlias(true);
        // Created last, since the callback it receives uses the paints and tickSpacing set above.
        this.scroller = new FlingScrollController(context, this.gestureCallback);
    }



    private int measureHeight(int measureSpec) {
        int result=0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = this.getPaddingTop() + this.getPaddingBottom();
        // 1073741824 is MeasureSpec.EXACTLY and -2147483648 is MeasureSpec.AT_MOST. Otherwise the
        // height is thumb bitmap height plus padding plus two text heights, capped by size under
        // AT_MOST.
        if (mode == 1073741824) {
            result = size;
        } else {
            result = (int) ((float) (this.thumbBitmap.getHeight() + padding) + 2.0F * this.textPaint.getTextSize());
            if (mode == -2147483648) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        // Without a constraint the ruler asks for 400 px; AT_MOST caps that at the offered size,
        // and EXACTLY uses the size as given.
        int result=400;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == 1073741824) {
            result = size;
        } else if (mode == -2147483648) {
            result = Math.min(400, size);
        }
        return result;
    }

    /**
     * Returns true and starts a corrective scroll when currentIndex has left the tick range. For
     * example, with minValue 0, valueStep 1, tickSpacing 20 and currentIndex -3, outRange is -60,
     * so startScroll(60, 100) is requested.
     */
    private boolean isOutOfRange() {
        int outRange = 0;
        if (currentIndex < minValue/valueStep) {
            outRange = (currentIndex-minValue/valueStep) * tickSpacing;
        } else if (currentIndex > maxValue/valueStep) {
            outRange = (currentIndex - maxValue/valueStep) * tickSpacing;
        }


        LogUtil.debug(logTag, "outOfRange outRange is " + outRange);
        if (outRange != 0) {
            scrollOffset=0;
            scroller.startScroll(-outRange, 100);
            return true;
        }else{
            return false;
        }

    }


    private void onScrollBy(int deltaX) {
        this.scrollOffset += deltaX;
        // Integer division truncates toward zero, so 43 / 20 = 2 moves the index by -2 and leaves
        // offset 3, while -43 / 20 = -2 moves it by +2 and leaves -3. A positive drag lowers the
        // index.
        int associateCount = this.scrollOffset / this.tickSpacing;
        if (associateCount != 0) {
            // Both reported values are clamped the way getCurrentValue clamps, so the listener
            // never sees values outside minValue..maxValue, even while the index overshoots.
            int lastValue = Math.min(Math.max(minValue, this.currentIndex*valueStep), maxValue);
            this.currentIndex -= associateCount;
            this.scrollOffset -= associateCount * this.tickSpacing;
            if (this.scrollingListener != null) {
                int currentValue = Math.min(Math.max(minValue, this.currentIndex*valueStep), maxValue);
                this.scrollingListener.onValueChanged(this, "" + lastValue, "" + currentValue);
            }
        }

        this.invalidate();

    }

    private int computeAlpha(int count, int position) {
        int alpha;
        alpha = 255;
        if (this.fadeEdges) {
            // Integer division happens first: with count 12 and position 3, 255 / 12 = 21, times 9
            // gives 189. The centre tick, at position 0, gets 252 rather than 255.
            alpha = 255 / count * (count - position);
        }
        return alpha;
    }

    /**
     * Despite the parameter names, the arguments are passed to drawLine in x1, y1, x2, y2 order,
     * so callers pass startX, startY, stopX, stopY.
     */
    private void drawIndicatorLine(Canvas canvas, int indicatorAlpha, float startX, float stopX, float startY, float stopY) {

        this.linePaint.setColor(this.indicatorColor);
        this.linePaint.setStrokeWidth(this.indicatorWidth);
        this.linePaint.setAlpha(indicatorAlpha);
        canvas.drawLine(startX, stopX, startY, stopY, this.linePaint);
    }




    public int getCurrentValue() {
        // Clamped to minValue..maxValue.
        return Math.min(Math.max(minValue, this.currentIndex*valueStep), maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing in onDraw requires the layout to have drawing enabled, since RelativeLayout, as
        // a ViewGroup, skips onDraw by default.
        super.onDraw(canvas);
        int paddingHorizontal = this.getPaddingLeft() + this.getPaddingRight();
        int paddingVertical = this.getPaddingTop() + this.getPaddingBottom();
        this.drawTicks(canvas, getMeasuredWidth() - paddingHorizontal, getMeasuredHeight() - paddingVertical);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            int paddingVertical = this.getPaddingTop() + this.getPaddingBottom();
            float availableHeight = h - paddingVertical;
            this.longTickLength = (int) (this.longTickRatio * availableHeight);
            this.mediumTickLength = (int) (this.mediumTickRatio * availableHeight);
            this.shortTickLength = (int) (this.shortTickRatio * availableHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled ruler still consumes touches so they do not pass to views behind it.
        if (!this.isEnabled()) {
            return true;
        }
        int action = event.getAction();
        switch (action) {
            // Action 0 is ACTION_DOWN, 1 is ACTION_UP, 2 is ACTION_MOVE and 3 is ACTION_CANCEL.
            case 0: {
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case 1:
            case 3: {
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                parentInterceptDisabled = false;
                break;
            }
            case 2: {
                float absoluteX = Math.abs(event.getX() - downX);
                float absoluteY = Math.abs(event.getY() - downY);
                // Once a move is more horizontal than vertical, the parent is told not to
                // intercept, so an enclosing vertical scroller cannot steal the drag. The lock is
                // released on up or cancel.
                if (!this.parentInterceptDisabled && absoluteY < absoluteX) {
                    this.parentInterceptDisabled = true;
                    if (this.getParent() != null) {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return this.scroller.onTouchEvent(event);
            }
        }
        return this.scroller.onTouchEvent(event);
    }

    /**
     * Clamps to minValue..maxValue and stores the tick index, truncating. For example, with
     * valueStep 5, 23 becomes index 4, and getCurrentValue then returns 20.
     */
    public void setCurrentValue(int currentValue) {
        if (currentValue < 0) {
            currentValue = 0;
        }
        if (currentValue <= minValue) {
            currentValue = minValue;
        }
        if (currentValue >= maxValue) {
            currentValue = maxValue;
        }
        this.currentIndex = currentValue / valueStep;
        this.invalidate();
    }

    public void setMaxValue(int maxValue) {
        // Non-positive maxima are ignored. The current value is re-clamped against a new maximum.
        if (maxValue > 0) {
            this.maxValue = maxValue;
            this.setCurrentValue(this.currentIndex * valueStep);
        }
        this.invalidate();
    }

    public void setMinValue(int minValue) {
        // Any minimum below one valueStep becomes 0; for example, with valueStep 5, 3 becomes 0
        // and 10 stays 10.
        this.minValue = minValue / valueStep < 1 ? 0 : minValue;
        this.setCurrentValue(this.currentIndex * valueStep);
        this.invalidate();
    }

    public void setScrollingListener(ClingRulerView.OnScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    public interface OnScrollingListener<T> {
        void onScrollStart(ClingRulerView clingRulerView);

        void onValueChanged(ClingRulerView clingRulerView, T oldValueStr, T newValueStr);

        void onScrollEnd(ClingRulerView clingRulerView);
    }
}
