/*
 * Pages a given list of views with ViewPagerAdapter's behaviour unchanged.
 */
package com.tortavia.cling.adapter;

import android.view.View;

import java.util.List;

public class ViewListPagerAdapterImpl extends ViewPagerAdapter {

    public ViewListPagerAdapterImpl(List<View> pageList) {
        super(pageList);
    }
}
