/*
 * Turns a finite list of page views into a pager that can be swiped endlessly. It reports a huge
 * page count and maps each page position back onto the list with a modulo. Every view gets the
 * same click listener, which reports the view's index in the list to an optional
 * PageClickListener.
 */
package com.tortavia.cling.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.util.LogUtil;

import java.util.List;

public class PageLoopAdapter extends ViewPagerAdapter {
    private String TAG = PageLoopAdapter.class.getSimpleName();
    
    public interface PageClickListener {
        public void onPageClick(int position);
    }
    
    private PageClickListener pageClickListener;
    
    /**
     * Reports the tapped view's index in the list, not the pager position. With 3 views, pager
     * position 7 reports 1.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof View)) {
                return;
            }
            
            LogUtil.trace(TAG);
            
            int position = views.indexOf(v);
            
            if (null != pageClickListener) {
                pageClickListener.onPageClick(position);
            }
        }
    };
    
    public PageLoopAdapter(List<View> views) {
        super(views);
        
        LogUtil.trace(TAG);
    }

    /**
     * Returns the position unchanged when the list is empty, because modulo by zero would throw.
     */
    private int wrapPosition(int position) {
        return views.size() > 0 ? position % views.size() : position;
    }
    
    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE pages so the user can keep paging. An empty list reports 0, so
        // instantiateItem is never asked for a page.
        return views.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A negative position is shifted up once by the list size. With 3 views, -1 becomes 2.
        if (position < 0) {
            LogUtil.debug(TAG, "instantiateItem() got pos: %d", position);
            position += views.size();
        }
        
        position = wrapPosition(position);
        
        View v = views.get(position);
        v.setOnClickListener(onClickListener);
        
        // The same View object serves every position that wraps to it, and addView throws if the
        // view already has a parent. The exception is swallowed and the view is still returned as
        // the page key.
        try {
            container.addView(v);
        } catch (Exception e) {}
        
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < 0) {
            LogUtil.debug(TAG, "destroyItem() got pos: %d", position);
            position += views.size();
        }
    }
    
    public void setPageClickListener(PageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }
}
