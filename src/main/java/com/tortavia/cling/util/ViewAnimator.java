/*
 * Collects static helpers that run view animations. One group loads an XML animation resource and
 * starts it on the view. The others drive ViewPropertyAnimator or a TranslateAnimation; when the
 * animation ends, they write the final state back into the view's layout params, visibility, alpha
 * or scale, then report through OnAnimationDoneListener.
 */
package com.tortavia.cling.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;

public class ViewAnimator {
    private static final String logTag = "f";

    public static void startScaleTopRightIn(Context con, View view) {
        // Each of these wrappers keeps the resource's own interpolator and gives no callback; they
        // differ only in the resource id.
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_scale_top_right_in);
        view.startAnimation(ani);
    }

    public static void startScaleTopRightOut(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_scale_top_right_out);
        view.startAnimation(ani);
    }

    public static void startScaleBottomRightIn(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_scale_bottom_right_in);
        view.startAnimation(ani);
    }

    public static void startScaleBottomRightOut(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_scale_bottom_right_out);
        view.startAnimation(ani);
    }

    public static void startTranslateTopIn(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_translate_top_in);
        view.startAnimation(ani);
    }

    public static void startTranslateTopOut(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_translate_top_out);
        view.startAnimation(ani);
    }

    public static void startTranslateBottomIn(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_translate_bottom_in);
        view.startAnimation(ani);
    }

    public static void startTranslateBottomOut(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_translate_bottom_out);
        view.startAnimation(ani);
    }

    public static void startPlaneRotation(Context con, View view) {
        Animation ani = AnimationUtils.loadAnimation(con, R.anim.ani_plane_rotation);
        view.startAnimation(ani);
    }

    public static void startAnimationById(Context con, View view, int animId) {
        Animation ani = AnimationUtils.loadAnimation(con, animId);
        // Replaces whatever interpolator the resource declares, so the motion runs at constant
        // speed.
        ani.setInterpolator(new LinearInterpolator());
        view.startAnimation(ani);
    }

    /**
     * Slides the view by toYDelta pixels through translationY; startDelay is passed to
     * setDuration, so it sets the run time in milliseconds. At the end the top margin grows by 25
     * on top of the translation, which stays applied. The view must sit in a RelativeLayout, or
     * the cast throws.
     */
    public static void animateTranslateY(final View view, float toYDelta, long startDelay, final OnAnimationDoneListener listener) {
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(toYDelta)
                .setDuration(startDelay)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.topMargin += 25;
                        view.setLayoutParams(layoutParams);
                        view.clearAnimation();

                        if (listener != null) {
                            listener.onAnimationDone(animation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Moves the view so its on-screen top-left corner reaches (toLeft, toTop). The deltas come
     * from getGlobalVisibleRect, so both targets are screen coordinates. A TranslateAnimation only
     * moves the drawing, so on end the animation is cleared and the RelativeLayout margins are set
     * to point. point must be the same spot in parent coordinates, or the view jumps.
     */
    public static void animateToPosition(final View view, int toLeft, int toTop, final Point point) {
        LogUtil.trace(logTag);
        LogUtil.info(logTag, "view(%s), toleft=%d, toTop=%d", view.toString(), toLeft, toTop);
        Rect startRect = new Rect();
        view.getGlobalVisibleRect(startRect);

        // Example: a view whose left edge is at 100 on screen, sent to toLeft 300, moves by +200
        // px over 400 ms.
        TranslateAnimation anim = new TranslateAnimation(0, toLeft - startRect.left, 0, toTop - startRect.top);
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                int vWidth = view.getWidth();
                int vHeight = view.getHeight();

                view.clearAnimation();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = point.x;
                layoutParams.topMargin = point.y;
                view.setLayoutParams(layoutParams);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Grows the view downward from its top edge: pivotY 0 anchors the top, and scaleY runs from
     * 0.001 to 1 over startDelay ms. scaleX is reset to 1 first.
     */
    public static void expandVertically(View view, long startDelay) {
        view.setScaleX(1.0f);
        view.setPivotY(0);
        view.setScaleY(0.001f);
        view.animate()
                .setDuration(startDelay)
                .scaleY(1)
                .start();
    }

    /**
     * Animates alpha and scale together from the from-values to the to-values over startDelay ms.
     * On end, visibility becomes VISIBLE or GONE according to toShow, and alpha and scale are
     * reset to 1, so a hidden view is ready to show again at full size.
     */
    public static void fadeAndScale(final View view, final boolean toShow, long startDelay, float fromAlpha, float toAlpha, float fromScale, float toScale, final OnAnimationDoneListener listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(fromAlpha);
        view.setScaleX(fromScale);
        view.setScaleY(fromScale);
        view.animate()
                .alpha(toAlpha)
                .setDuration(startDelay)
                .scaleX(toScale)
                .scaleY(toScale)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toShow ? View.VISIBLE : View.GONE);
                        view.setAlpha(1.0f);
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                        view.clearAnimation();

                        if (listener != null) {
                            listener.onAnimationDone(animation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Picks the values by direction. Example with fromToScale 0.8: showing fades 0→1 while growing
     * 0.8→1. Hiding fades 1→0 while shrinking 1→0.8, and then fadeAndScale resets the hidden view
     * to scale 1.
     */
    public static void fadeAndScaleSimple(final View view, final boolean toShow, long startDelay, float fromToScale, final OnAnimationDoneListener listener) {
        fadeAndScale(view, toShow, startDelay,
                toShow ? 0.0f : 1.0f, toShow ? 1.0f : 0.0f,
                toShow ? fromToScale : 1.0f, toShow ? 1.0f : fromToScale, listener);
    }

    /**
     * The fade starts from the view's current alpha, or from 0 when showing a view that was not
     * visible. When showing, setListener(null) drops any
     * listener left by an earlier hide, so the callback is never called for toVisible.
     */
    public static void fadeVisibility(final boolean toVisible, final View view, long startDelay, final OnAnimationDoneListener listener) {
        if (toVisible && view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0.0f);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(toVisible ? 1.0f : 0.0f)
                .setDuration(startDelay)
                .setListener(toVisible ? null : new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view ends GONE with alpha restored to 1, so code that later just
                        // sets it VISIBLE shows it fully opaque.
                        view.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                        view.setAlpha(1.0f);

                        if (listener != null) {
                            listener.onAnimationDone(animation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Called after the end-of-animation cleanup, with the finished Animator.
     */
    public interface OnAnimationDoneListener {
        void onAnimationDone(Animator doneAnimation);
    }
}
