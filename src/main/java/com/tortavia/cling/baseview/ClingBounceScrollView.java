/*
 * Scroll view that lets a drag move its first child once the content is scrolled to the top or
 * bottom. The child moves by half the finger travel and, on release, is laid back at its recorded
 * bounds with a 200 ms slide. Each touch event passes through handleTouch before the parent scroll
 * handling. originalBounds holds the child's bounds from the first edge drag and is emptied by
 * bounceBack; counting marks whether lastY belongs to the current drag.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tortavia.cling.util.LogUtil;

public class ClingBounceScrollView extends ClingScrollView {

    private final String logTag = ClingBounceScrollView.class.getSimpleName();

    private float lastY;

    private View contentView;
    private Rect originalBounds = new Rect();

    private boolean counting = false;
    private boolean animating = false;

    public ClingBounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.setTag(logTag);

        //gone over scroll
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Clears a running animation first. The child is laid out at its original bounds at once and
     * the animation only affects drawing. Clearing originalBounds marks the view as no longer
     * overscrolled.
     */
    public void bounceBack() {
        if (animating)
            contentView.clearAnimation();

        animating = true;
        // The animation is built before the child is re-laid out, so getTop still gives the
        // dragged position; for a top of 40 and an original top of 0 it runs from 40 to 0.
        TranslateAnimation ta = new TranslateAnimation(0, 0, contentView.getTop(), originalBounds.top);
        ta.setDuration(200);

        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });

        contentView.startAnimation(ta);
        contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        LogUtil.logInfo(logTag, "回归：left: " + originalBounds.left + ", top: " + originalBounds.top + ", right: " + originalBounds
                .right + ", bottom: " + originalBounds.bottom);
        originalBounds.setEmpty();
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float preY = this.lastY;
                float nowY = ev.getY();
                // Positive when the finger moves up: lastY 100 and y 110 give -10, which at an
                // edge moves the child down by 5; integer halving means a delta of 1 or -1 moves
                // nothing.
                int deltaY = (int) (preY - nowY);
                // lastY is stale on the first move of a drag, so that move is zeroed to avoid a
                // jump. counting is reset on every release.
                if (!counting) {
                    deltaY = 0; // 在这里要归0.
                }

                LogUtil.logInfo(logTag, "ACTION_MOVE：preY: " + preY + ", nowY: " + nowY + ", deltaY: " + deltaY + ", isCount: " + counting);

                this.lastY = nowY;
                // 当滚动到最上或者最下时就不会再滚动，这时移动布局
                if (isAtEdge()) {
                    // 初始化头部矩形
                    if (originalBounds.isEmpty()) {
                        // 保持正常的布局位置
                        originalBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    }

                    LogUtil.logInfo(logTag, "矩形：left: " + contentView.getLeft() + ", top: " + contentView.getTop() + ", right: " + contentView.getRight() +
                            ", bottom: " + contentView.getBottom());

                    // 移动布局
                    contentView.layout(contentView.getLeft(), contentView.getTop() - deltaY / 2, contentView.getRight(), contentView.getBottom() - deltaY / 2);
                }
                // Each move, at the edge or not, updates lastY and counting, so a drag that
                // reaches the edge part-way uses real deltas from then on.
                counting = true;
                break;
            // Other actions, including cancel, fall to default and leave counting and any offset
            // unchanged.
            case MotionEvent.ACTION_UP:
                // 开启动画
                if (isOverscrolled()) {
                    bounceBack();
                }
                counting = false;
                break;
            default:
                break;
        }
    }

    public boolean isOverscrolled() {
        // Rect.isEmpty is also true when the child has zero width or height, so such a child never
        // counts as overscrolled.
        return !originalBounds.isEmpty();
    }

    public boolean isAtEdge() {
        // Scroll range of the child: a child measured 1500 high in a 1000 high view gives 500, so
        // scrollY 0 or 500 is an edge; a shorter child gives a negative offset and only 0 matches.
        int offset = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        LogUtil.logInfo(logTag, "scrolly=" + scrollY + ", offset=" + offset);
        return scrollY == 0 || scrollY == offset;
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is moved; with no children contentView stays null and onTouchEvent
        // skips handleTouch.
        if (getChildCount() > 0) {
            this.contentView = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 判断是否对动作任意处理
        if (contentView != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }
}
