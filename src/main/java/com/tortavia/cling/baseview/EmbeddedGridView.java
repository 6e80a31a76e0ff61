package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView inside a list row or a scroll view: it measures to the height of all its rows.
 */
public class EmbeddedGridView extends GridView {

    public EmbeddedGridView(Context context) {
        super(context);
    }

    public EmbeddedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
