package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a scroll view: it measures to the height of all its rows, so the scroll view
 * scrolls the whole list with the page.
 */
public class ListViewEmbedScrollView extends ListView {

    public ListViewEmbedScrollView(Context context) {
        super(context);
    }

    public ListViewEmbedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
