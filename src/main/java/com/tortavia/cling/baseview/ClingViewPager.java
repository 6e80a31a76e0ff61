/*
 * A ViewPager whose swiping can be turned off. While scrollable is false it neither intercepts nor
 * handles touches, so drags go to the pages' own views and do not change the page. Scrolling is on
 * by default.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClingViewPager extends ViewPager
{

    private boolean scrollable;

    public ClingViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrollable = true;
    }

    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (!scrollable)
        {
            return false;
        } else
        {
            return super.onInterceptTouchEvent(event);
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (!scrollable)
        {
            return false;
        } else
        {
            return super.onTouchEvent(event);
        }
    }

    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }
}
