/*
 * Touch listener that lets a ScrollView, ListView or RecyclerView be dragged past its top or
 * bottom edge. While the content sits at an edge and the finger keeps pulling outward, it moves a
 * target view with translationY instead of scrolling, then animates it back to zero on release.
 * onTouch tracks one active pointer and the last touch Y across events, and decides each move from
 * the container's edge state. It cancels the container's own handling while a pull is in progress.
 * Offsets grow more slowly than finger distance, and beginDrag and the pointer-up branch invert
 * that curve so a pull can resume from an already translated target. An optional
 * OverScrollListener receives each new translation.
 */
package com.tortavia.cling.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Flexible utility that enables pull to refresh like behavior for any View overriding OnTouchListener.
 */


public class OverScrollTouchListener implements View.OnTouchListener {

    public interface OverScrollListener {
        void onOverScroll(float y);
    }

    /**
     * False at start and after a release or a reversed pull. The first move after that only
     * records the position and forwards the event.
     */
    private boolean isTouching = false;
    private boolean isPullingDown;
    private boolean isPullingUp;

    private View container;
    private View target;
    
    private float lastTouchY;
    private Interpolator interpolator = new DecelerateInterpolator(3);
    private boolean canPullUp = true;
    /**
     * -99 marks no active pointer for activePointerId, and no limit for maxOffset, because the
     * clamp applies only when maxOffset is above zero.
     */
    private int activePointerId = -99, maxOffset = -99;
    private float touchStartY = -99;

    private OverScrollListener overScrollListener;

    /**
     * A target of -1 means the container itself is translated; otherwise the view with that id
     * inside the container is. The platform's own edge effect is turned off for ScrollView and
     * RecyclerView.
     */
    private OverScrollTouchListener(View container, int target, OverScrollListener overScrollListener) {
        this.container = container;
        this.target = (target != -1) ? container.findViewById(target) : container;
        this.overScrollListener = overScrollListener;
        if (this.container instanceof ScrollView) {
            ((ScrollView)this.container).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        else if (this.container instanceof RecyclerView) {
            ((RecyclerView)this.container).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Only builds the listener; the caller still has to register it on a view.
     */
    public static OverScrollTouchListener attach(View container, int target, OverScrollListener listener) {
        return new OverScrollTouchListener(container, target, listener);
    }

    public static OverScrollTouchListener attach(View container, OverScrollListener listener) {
        return attach(container, -1, listener);
    }

    /**
     * Anchors a new drag. If the target is still displaced from an earlier pull, lastTouchY is
     * pushed back by the translation raised to 1.25, the inverse of the 0.8 power used when
     * translating, so the next move continues from the current offset instead of jumping. A
     * translation of 32 moves the anchor 76 px, and 76 to the 0.8 gives about 32 again. The
     * running return animation is cancelled only in that displaced case.
     */
    private void beginDrag(MotionEvent event) {
        touchStartY = MotionEventCompat.getY(event, MotionEventCompat.getActionIndex(event));
        activePointerId = MotionEventCompat.getPointerId(event, 0);

        if (target.getTranslationY() > 0) {
            lastTouchY = touchStartY - (int) Math.pow(target.getTranslationY(), 1.25);
        } else if (target.getTranslationY() < 0) {
            lastTouchY = touchStartY + (int) Math.pow(-target.getTranslationY(), 1.25);
        } else {
            lastTouchY = touchStartY;
            return;
        }

        target.animate().cancel();
    }

    /**
     * Sends the view a copy of the event as ACTION_CANCEL so it drops its own scroll or press, and
     * stops its parents from intercepting. The view must be a ViewGroup or the cast throws.
     */
    private void cancelChildTouch(View container, MotionEvent ev) {
        ((ViewGroup)container).requestDisallowInterceptTouchEvent(true);
        MotionEvent relative = MotionEvent.obtain(ev);
        relative.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(ev) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        container.onTouchEvent(relative);
        relative.recycle();
    }

    /**
     * Empty lists, other layout managers and other container types count as not at the top. For a
     * StaggeredGridLayoutManager, one span whose first fully visible item is 0 is enough.
     */
    private boolean isAtTop() {
        if (container instanceof ScrollView) {
            return ((ScrollView) container).getScrollY() == 0;
        } else if (container instanceof ListView) {
            ListView listView = (ListView)container;

            if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                return listView.getFirstVisiblePosition() == 0 &&
                        listView.getChildAt(0).getTop() >= 0;
            }
        } else if (container instanceof RecyclerView) {
            RecyclerView recList = (RecyclerView)container;
            if (recList.getAdapter() != null && recList.getLayoutManager() != null) {
                RecyclerView.Adapter adapter = recList.getAdapter();
                if (adapter.getItemCount() > 0) {
                    RecyclerView.LayoutManager layoutManager = recList.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                        return linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
                        int[] firstItems = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                        for (int i:firstItems) {
                            if (i == 0)
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A ScrollView counts as at the bottom only when its last child's bottom exactly equals scroll
     * position plus height. Lists need their last item showing, and a staggered grid needs one
     * span ending on the last item.
     */
    private boolean isAtBottom() {
        if (container instanceof ScrollView) {
            ScrollView scrollView = (ScrollView)container;
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            return diff == 0;
        } else if (container instanceof ListView) {
            ListView listView = (ListView)container;
            if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                return listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                        listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight();
            }
        } else if (container instanceof RecyclerView) {
            RecyclerView recList = (RecyclerView)container;
            if (recList.getAdapter() != null && recList.getLayoutManager() != null) {
                RecyclerView.Adapter adapter = recList.getAdapter();
                if (adapter.getItemCount() > 0) {
                    RecyclerView.LayoutManager layoutManager = recList.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        return linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
                        int[] lastItems = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                        for (int i:lastItems) {
                            if (i == adapter.getItemCount() - 1)
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                beginDrag(ev);
                v.onTouchEvent(ev);
                isTouching = true;
                // With the target at rest, the down is left to the container. With a displaced
                // target there is no break, so control falls into ACTION_MOVE and the pull resumes
                // at once.
                if (target.getTranslationY() == 0)
                    return false;
            case MotionEvent.ACTION_MOVE:
                // No pointer is tracked after an up or a cancel, so a move arriving then starts a
                // new drag.
                if (activePointerId == -99) {
                    beginDrag(ev);
                    isTouching = true;
                }

                float xy = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));

                // if the container is not at top or at bottom or we are not touching
                if ((!isAtTop() && !isAtBottom()) || !isTouching) {
                    // if we are not touching set isTouching true (so we don't catch this again)
                    if (!isTouching)
                        isTouching = true;
                    // Away from an edge the listener only follows the finger, so dy starts near
                    // zero once an edge is reached.
                    lastTouchY = xy;
                    v.onTouchEvent(ev);
                    return false;
                }

                // Positive dy means the finger has moved down since the anchor.
                float dy = xy - lastTouchY;

                // if we want pull down and at top
                if (Math.abs(dy) > 0 && isAtTop() && dy > 0) {

                    // Set on an outward move at the top; the touched view is sent a cancel so it
                    // does not also scroll.
                    isPullingDown = true;

                    // cancel container's touch
                    cancelChildTouch(v, ev);
                }

                // if we want pull up and at bottom
                if (canPullUp && Math.abs(dy) > 0 && isAtBottom() && dy < 0) {

                    // Mirror of the pull-down case for an upward drag at the bottom, gated by
                    // canPullUp.
                    isPullingUp = true;

                    // cancel container's touch
                    cancelChildTouch(v, ev);
                }

                // if we're pulling
                if (isPullingDown || isPullingUp) {

                    // if the drag turned back against the pull direction
                    if ((dy <= 0 && isPullingDown) || (dy >= 0 && isPullingUp)) {
                        // A reversal ends the pull: state resets and the view receives a synthetic
                        // ACTION_DOWN, so its own scrolling restarts from this point instead of
                        // from a stale start.
                        lastTouchY = 0;
                        isPullingDown = false;
                        isPullingUp = false;
                        isTouching = false;

                        // pass this MotionEvent (ACTION_DOWN) to the container
                        MotionEvent relative = MotionEvent.obtain(ev);
                        relative.setAction(MotionEvent.ACTION_DOWN | (MotionEventCompat.getActionIndex(ev) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        v.onTouchEvent(relative);
                        relative.recycle();
                        return false;
                    }

                    // translate the target down or up
                    int offset = (int) ((dy / Math.abs(dy)) * Math.pow(Math.abs(dy), 0.80f));
                    // offset keeps the sign of dy with a magnitude of |dy| to the 0.8, so a 100 px
                    // drag moves the target 39 px. A positive maxOffset then caps the magnitude,
                    // while the -99 default leaves it unbounded.
                    if (maxOffset > 0) {
                        if  (offset < 0)
                            offset = Math.max(-maxOffset, offset);
                        else
                            offset = Math.min(maxOffset, offset);
                    }

                    // The translation is measured from the anchor, not added up, so each move sets
                    // the full offset.
                    target.setTranslationY(offset);

                    if (overScrollListener != null)
                        overScrollListener.onOverScroll(target.getTranslationY());

                    // Returning true consumes the move, so the view's own touch handling does not
                    // run while the target is translated.
                    return true;
                }

                return false;

            case MotionEvent.ACTION_CANCEL:
                // Only the pointer is reset here; the pull flags and the translation stay until
                // the next down or up.
                activePointerId = -99;
                return false;

            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other pointer (index 1
                    // if index 0 lifted, else 0), and the anchor is recomputed from the current
                    // translation as in beginDrag.
                    int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    touchStartY = MotionEventCompat.getY(ev, newPointerIndex);

                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);

                    if (target.getTranslationY() > 0) {
                        lastTouchY = touchStartY - (int) Math.pow(target.getTranslationY(), 1.25);
                    } else if (target.getTranslationY() < 0) {
                        lastTouchY = touchStartY + (int) Math.pow(-target.getTranslationY(), 1.25);
                    } else {
                        return false;
                    }
                    target.animate().cancel();
                }
                return false;

            case MotionEvent.ACTION_UP:
                // Release animates the target back to 0 over 600 ms with the decelerating curve,
                // and reports each frame's translation so the listener sees the pull unwind.
                activePointerId = -99;
                target.animate()
                        .setInterpolator(interpolator)
                        .translationY(0)
                        .setDuration(600)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                ((ValueAnimator)animation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {

                                        if (overScrollListener != null)
                                            overScrollListener.onOverScroll(target.getTranslationY());
                                    }
                                });

                                super.onAnimationStart(animation);
                            }
                        });

                // Resets pull state so the next gesture starts again from the edge tests.
                lastTouchY = 0;
                isPullingDown = false;
                isPullingUp = false;
                isTouching = false;

                return false;
            default:
                return false;
        }
    }
}
