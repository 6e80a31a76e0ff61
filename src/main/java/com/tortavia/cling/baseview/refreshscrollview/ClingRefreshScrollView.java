/*
 * Adds pull-to-refresh to a ScrollView by placing a header above the content inside one vertical
 * LinearLayout and moving that header through its top margin. Once laid out, the header is hidden
 * by a margin of minus its height. At the top of the scroll range, drags change the margin at a
 * reduced rate. On release, a positive margin starts a refresh, and resetHeaderView animates the
 * margin through a Scroller that computeScroll applies frame by frame. The refreshing flag keeps
 * the header shown until a delayed callback clears it.
 */
package com.tortavia.cling.baseview.refreshscrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.tortavia.cling.util.LogUtil;

public class ClingRefreshScrollView extends ScrollView
{
    private String logTag = ClingRefreshScrollView.class.getSimpleName();

    /**
     * Stays 0 until the first global layout, so a reset before then treats 0 as the hidden margin.
     */
    private int headerHeight = 0;

    private boolean enableRefresh = true;

    /**
     * Set on a qualifying release and cleared only by the delayed callback; while set, it blocks
     * header state changes and a second refresh.
     */
    private boolean refreshing = false;

    /**
     * Y of the previous touch event, so each move uses only the distance since the last event.
     */
    private int lastTouchY;

    private Scroller scroller = null;

    private RefreshListener refreshListener = null;

    private LinearLayout container = null;

    private ClingRefreshScrollViewHeader header = null;

    public ClingRefreshScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Skipped in the layout editor preview, which leaves scroller, header and container null
        // there.
        if (!isInEditMode())
        {
            initView(context);
        }
    }

    public ClingRefreshScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (!isInEditMode())
        {
            initView(context);
        }
    }

    private void initView(Context context)
    {
        scroller = new Scroller(context);

        header = new ClingRefreshScrollViewHeader(context);
        LinearLayout.LayoutParams headparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);
        container.addView(header, headparams);
        container.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds one direct child, so the header and any content share this container.
        addView(container);


        header.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Hide the header above the top once its height is known
                        headerHeight = header.getHeight();
                        header.setTopMargin(-headerHeight);

                        // Removed after the first call so later layouts don't re-hide a header
                        // that is being pulled or refreshing.
                        header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    public void resetHeaderView()
    {
        int topMargin = header.getTopMargin();
        // Scroll target: headerHeight hides the header, 0 keeps it fully shown
        int finalMargin = headerHeight;

        if (topMargin == -finalMargin)
            return;

        // During a refresh, a partly hidden header is left where it is.
        if ((topMargin < 0) && refreshing)
            return;

        if ((topMargin > 0) || refreshing)
            finalMargin = 0;

        LogUtil.log(logTag, "margin: " + topMargin);
        LogUtil.log(logTag, "finalMargin: " + finalMargin);
        // Scroller Y is the negated margin. It starts at -topMargin and ends at finalMargin. With
        // headerHeight 100 and topMargin 60 while refreshing, Y runs from -60 to 0, so the margin
        // goes from 60 to 0; with topMargin -30 and no refresh, the margin goes from -30 to -100.
        scroller.startScroll(0, -topMargin, 0, finalMargin + topMargin, 400);
        invalidate();
    }

    public void moveHeader(float detaY)
    {
        // The argument is already scaled by RATIO; the cast truncates the new margin to an int.
        int headheight = (int)(header.getTopMargin() + detaY);

        header.setTopMargin(headheight);

        if (!enableRefresh || refreshing)
        {
            return;
        }

        if (headheight > 0)
        {
            header.setState(1);
        }
        else
        {
            header.setState(0);
        }
    }

    @Override
    public void computeScroll()
    {
        // While the animation runs, the margin follows the scroller and the redraw request brings
        // this method back on the next frame.
        if (scroller.computeScrollOffset())
        {
            LogUtil.log(logTag, "getCurrY: " + scroller.getCurrY());
            header.setTopMargin(-scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                lastTouchY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                int deltaY = (int) (ev.getY() - lastTouchY);
                lastTouchY = (int) ev.getY();

                LogUtil.log(logTag, "getScrollY:" +  getScrollY());
                // At the top, a downward drag, or any drag while the header is partly out, moves
                // the header instead of the content. Returning true keeps the ScrollView from also
                // scrolling. An 18 px move shifts the margin by 10 px.
                if ((getScrollY() == 0) && ((deltaY > 0) || (header.getTopMargin() > -headerHeight)))
                {
                    moveHeader(deltaY / RATIO);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            {
                break;
            }
            // The action is masked and pointer actions from a second finger are handled above,
            // so UP and CANCEL land here.
            default:
            {
                LogUtil.log(logTag, "ev.getAction: " + ev.getAction());
                if (getScrollY() == 0)
                {
                    LogUtil.log(logTag, "topMargin():" + header.getTopMargin());
                    if (header.getTopMargin() > 0)
                    {
                        if (enableRefresh && !refreshing)
                        {
                            refreshing = true;
                            header.setState(2);

                            // The Handler is created on the UI thread that delivers touch events.
                            // After 3000 ms, the listener runs, the flag clears and the header
                            // animates back to hidden.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (refreshListener != null)
                                    {
                                        refreshListener.onRefresh();
                                    }
                                    refreshing = false;
                                    resetHeaderView();
                                }
                            }, 3000);
                        }
                    }
                    LogUtil.log(logTag, "resetHeaderView...");
                    // Runs on every release at the top. With refreshing just set, it animates a
                    // positive margin to 0; otherwise it hides the header.
                    resetHeaderView();
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    private final static float RATIO = 1.8f;

    /**
     * When false, dragging still moves the header but never changes its state or starts a refresh.
     */
    public void setEnableRefresh(boolean enable)
    {
        enableRefresh = enable;
    }

    public static interface RefreshListener
    {
        public void onRefresh();
    }

    public void setOnRefreshScrollViewListener(RefreshListener l)
    {
        refreshListener = l;
    }
}
