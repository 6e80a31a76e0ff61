/*
 * Passes a list of page views to ViewPagerAdapter unchanged and sets the shared LogUtil tag on
 * construction.
 */
package com.tortavia.cling.adapter;

import android.view.View;

import com.tortavia.cling.util.LogUtil;

import java.util.List;

public class ViewListPagerAdapter extends ViewPagerAdapter
{
    private final static String TAG;

    static {
        TAG = "z";
    }

    public ViewListPagerAdapter(List<View> viewList)
    {
        super(viewList);
        LogUtil.setTag(TAG);
    }
}
