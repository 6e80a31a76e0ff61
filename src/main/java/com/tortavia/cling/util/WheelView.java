/*
 * Draws a vertical picker over a ValueSource and turns it by touch. The selection is held as
 * currentItem plus a pixel offset: onTouchEvent passes finger movement to drag, which steps
 * currentItem each time offset passes half an item height and keeps offset within half an item
 * either way. On release, settle animates further drags until offset lands on a whole item, then
 * zeroes it. onDraw places each row from currentItem and offset, and onMeasure sizes the view to
 * visibleItems rows. Listeners hear when a touch starts a turn and when the settle animation ends
 * it.
 */
package com.tortavia.cling.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the values of a ValueSource, the current one in the middle. It is
 * turned by dragging or flinging and settles on an item; the scrolling listeners hear when a
 * turn starts and ends.
 */
public class WheelView extends View {

    /**
     * Null until setAdapter; count() treats a missing source as empty, so drawing and touch then
     * do nothing.
     */
    private ValueSource adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float textSize;
    private float valueTextSize;
    private int itemPadding;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    private Interpolator interpolator = new DecelerateInterpolator();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The drag of the wheel from its rest position, in pixels; down is positive. */
    private float offset;
    private float lastY;
    /**
     * True between onScrollingStarted and onScrollingFinished, so a start is never reported twice
     * in a row.
     */
    private boolean scrolling;
    private VelocityTracker velocityTracker;
    private ValueAnimator settle;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
        itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(ValueSource adapter) {
        this.adapter = adapter;
        // A new source starts at its first item with no drag left over.
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public ValueSource getAdapter() {
        return adapter;
    }

    private int count() {
        return adapter == null ? 0 : adapter.size();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps any index, negatives too: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            // Out-of-range indexes on a non-cyclic wheel are ignored, leaving the selection as it
            // was.
            return;
        }
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public String getCurrentItemValue() {
        return adapter == null ? null : adapter.valueAt(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Text size of the other items, in pixels. */
    public void setTextsize(float px) {
        textSize = px;
        requestLayout();
    }

    public void setTextsize(String px) {
        setTextsize(Float.parseFloat(px));
    }

    /** Text size of the current item, in pixels. */
    public void setvalueTextsize(float px) {
        valueTextSize = px;
        requestLayout();
    }

    public void setvalueTextsize(String px) {
        setvalueTextsize(Float.parseFloat(px));
    }

    /** Space above and below each item, in pixels. */
    public void setItemPading(String px) {
        // The fraction is dropped: "8.7" gives 8 pixels.
        itemPadding = (int) Float.parseFloat(px);
        requestLayout();
    }

    public void setLabelColor(int color) {
        labelColor = color;
        invalidate();
    }

    public void setLabelSelectColor(int color) {
        labelSelectColor = color;
        invalidate();
    }

    public void setBackgroud(int resId) {
        setBackgroundResource(resId);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemHeight() {
        // Every row is as tall as the larger text size plus padding above and below, so the bigger
        // current text fits its slot; 22 px text and 8 px padding give 38.
        return (int) Math.max(textSize, valueTextSize) + 2 * itemPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(labelSelectColor);
        paint.setStrokeWidth(1);
        // Two lines frame the centre slot, half an item above and below the middle.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // One extra row beyond the visible ones on each side, so an item sliding in during a drag
        // is already drawn; 5 visible items draw 7.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // A non-cyclic wheel leaves blank rows before the first and after the last item;
                // with no items every row is skipped, so a null adapter is never read.
                continue;
            }
            String value = adapter.valueAt(index);
            if (value == null) {
                continue;
            }
            boolean current = i == 0;
            paint.setTextSize(current ? valueTextSize : textSize);
            paint.setColor(current ? labelSelectColor : labelColor);
            // Row i sits i item heights from the centre, shifted by the drag; subtracting half of
            // descent plus ascent centres the glyphs on the row rather than the baseline.
            float y = centerY + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(value, getWidth() / 2f, y, paint);
        }
    }

    /** Turns the wheel by a drag of dy pixels, moving the current item once per item height. */
    private void drag(float dy) {
        int count = count();
        int itemHeight = itemHeight();
        offset += dy;
        // Dragging down past half an item steps to the previous item and takes one item height off
        // the offset; a non-cyclic wheel stops at the first item.
        while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
            offset -= itemHeight;
            currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
        }
        // Dragging up steps towards the next item the same way, stopping at the last one unless
        // cyclic.
        while (offset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
            offset += itemHeight;
            currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
        }
        if (!cyclic) {
            // At an end of a non-cyclic wheel the drag is held to half an item.
            offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0 || !isEnabled()) {
            // Returning false lets the touch go elsewhere when there is nothing to turn or the
            // view is disabled.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) {
                    // Cancelling a running settle also runs its onAnimationEnd, which zeroes
                    // offset and reports the turn finished, so the code below reports a new start.
                    settle.cancel();
                }
                lastY = event.getY();
                // Stops a scrolling parent from taking the vertical drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drag(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // a fling turns on by a quarter second of its speed
                settle(offset + velocity / 4);
                break;
            default:
                break;
        }
        return true;
    }

    /** Animates the remaining drag, then rests on the nearest item and tells the listeners. */
    private void settle(float distance) {
        int itemHeight = itemHeight();
        // Rounds the fling to whole items and subtracts the drag already held, so offset ends on a
        // multiple of itemHeight; offset 10, velocity 800 and itemHeight 60 give distance 210,
        // four items, target 230.
        final float target = Math.round(distance / itemHeight) * itemHeight - offset;
        settle = ValueAnimator.ofFloat(0, target);
        settle.setInterpolator(interpolator);
        settle.setDuration(300);
        // Holds how much of the target was already applied so each update drags only the new part;
        // the array lets the lambda change it.
        final float[] done = {0};
        settle.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            drag(value - done[0]);
            done[0] = value;
        });
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Clears any remainder, such as a drag clamped at a non-cyclic end, so the wheel
                // rests exactly on currentItem.
                offset = 0;
                invalidate();
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(WheelView.this);
                }
            }
        });
        settle.start();
    }
}
