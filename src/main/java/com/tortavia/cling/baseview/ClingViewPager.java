package com.tortavia.cling.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClingViewPager extends ViewPager
{

    private boolean scrollable;

    public ClingViewPager(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        scrollable = true;
    }

    /**
     * While not scrollable, both methods return false. Swipes then never change pages, but
     * setCurrentItem still does.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionevent)
    {
        if (!scrollable)
        {
            return false;
        } else
        {
            return super.onInterceptTouchEvent(motionevent);
        }
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        if (!scrollable)
        {
            return false;
        } else
        {
            return super.onTouchEvent(motionevent);
        }
    }

    public void setScrollable(boolean flag)
    {
        scrollable = flag;
    }
}
