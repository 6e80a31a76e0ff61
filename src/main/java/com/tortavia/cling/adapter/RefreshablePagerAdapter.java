/*
 * Makes a ViewPager rebuild every page on notifyDataSetChanged by answering the next getCount()
 * getItemPosition calls with -2, PagerAdapter's POSITION_NONE, and then falling back to
 * ViewPagerAdapter's answer.
 */
package com.tortavia.cling.adapter;

import android.view.View;

import java.util.List;

public class RefreshablePagerAdapter extends ViewPagerAdapter {

    private int pendingRemovals = 0;

    public RefreshablePagerAdapter(List<View> pageList) {
        super(pageList);

    }


    @Override
    public int getItemPosition(Object object) {

        // after a refresh, report each current page once as no longer present
        if(pendingRemovals > 0) {
            pendingRemovals--;

            return -2;
        }

        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is set before calling super, because the superclass call is what triggers
        // ViewPager's getItemPosition queries.
        this.pendingRemovals = getCount();
        super.notifyDataSetChanged();
    }
}
