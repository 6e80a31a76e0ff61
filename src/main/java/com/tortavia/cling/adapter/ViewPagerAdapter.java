/*
 * Base PagerAdapter that serves pages from a list of Views. Each page is added to the container on
 * instantiation and removed on destruction. The View itself is the page key, which
 * isViewFromObject matches by identity.
 */
package com.tortavia.cling.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.util.LogUtil;

import java.util.List;

/**
 * ViewPager的适配器基类
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    /** 打印日志用Tag */
    private static final String logTag = PageLoopAdapter.class.getSimpleName();

    /** 作为ViewPager子属性的View集合 */
    protected List<View> views;

    /**
     * 构造方法
     */
    public ViewPagerAdapter(List<View> views) {
        LogUtil.register(logTag);

        setViews(views);
    }

    /**
     * 得到目标位置
     */
    private int wrapPosition(int position) {
        // Maps a pager position onto the list, so position 7 with 5 views gives 2. The list must
        // be non-null and non-empty, because a size of 0 makes the modulo throw
        // ArithmeticException.
        return position % views.size();
    }

    /**
     * 得到页数，实际可滚动的页数
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 实例化某个Item时调用
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int virtualPosition = wrapPosition(position);
        View child = views.get(virtualPosition);

        try {
            // ViewGroup.addView throws IllegalStateException when the View already has a parent.
            // That exception is swallowed here, so the same View is still returned as the page
            // key.
            container.addView(child);
        }
        catch (Exception e)
        {

        }

        return views.get(virtualPosition);
    }

    /**
     * 移除视图时调用
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int virtualPosition = wrapPosition(position);
        container.removeView(views.get(virtualPosition));
    }

    /**
     * 设置View集合
     */
    public void setViews(List<View> views) {
        // Replacing the list does not call notifyDataSetChanged itself.
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 根据位置取得相应的View
     */
    public View getViewAt(int position) {
        // Returns null when no list is set or the index is at or past the end of the list.
        if (views!=null && position < views.size())
            return views.get(position);

        return null;
    }
}
