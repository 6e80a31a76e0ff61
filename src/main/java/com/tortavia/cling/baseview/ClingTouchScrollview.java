package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be turned off (setScrollEnable(false)), for example
 * while a chart inside it is being dragged. Scrolling by code still works.
 */
public class ClingTouchScrollview extends ScrollView {

    private boolean scrollEnable = true;

    public ClingTouchScrollview(Context context) {
        super(context);
    }

    public ClingTouchScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
