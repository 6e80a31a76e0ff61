/*
 * Vertical ScrollView that reports scroll position and over-scroll drags to optional listeners.
 * The constructor attaches an OverScrollTouchListener whose delta is forwarded to the
 * OnTranslateListener, and onScrollChanged forwards the new top offset to the OnScrollListener.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.tortavia.cling.touch.OverScrollTouchListener;

public class ClingScrollView extends ScrollView {

    private static final String tag = "ClingScrollView";
    private OnScrollListener scrollListener = null;
    private OnTranslateListener translateListener = null;


    public interface OnScrollListener{
        public void onScrolled(int scrollY);
    }

    public interface OnTranslateListener {
        public void onTranslate(float offsetY);
    }

    public ClingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ClingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initTouchListener();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    protected void initTouchListener() {
        // Replaces any touch listener set earlier. translateListener is read per event, so it can
        // be set after construction.
        this.setOnTouchListener(OverScrollTouchListener.attach(this, new OverScrollTouchListener.OverScrollListener() {
            @Override
            public void onOverScroll(float delta) {
                if (translateListener != null) {
                    translateListener.onTranslate(delta);
                }
            }
        }));

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t is passed on; the horizontal offset and the old positions
        // are dropped.
        if (this.scrollListener != null){
            this.scrollListener.onScrolled(t);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnTranslateListener(OnTranslateListener translateListener) {
        this.translateListener = translateListener;
    }
}
