package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Holds a map inside a scroll view: while a finger is on the map, the scroll view is told to
 * leave the touches to the map, so the map pans instead of the page scrolling.
 */
public class RelativeLayoutForMapInScroll extends RelativeLayout {

    /** The scroll view around this layout (the screens set one of the two). */
    public ScrollView scrollView;
    public ScrollView mScrollView;

    public RelativeLayoutForMapInScroll(Context context) {
        super(context);
    }

    public RelativeLayoutForMapInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ScrollView parent = scrollView != null ? scrollView : mScrollView;
        if (parent != null) {
            int action = ev.getAction();
            parent.requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
