/*
 * Supplies a ViewPager with a fixed list of already built RecyclerViews, one per page.
 * instantiateItem adds the page view to the container and returns that same view as the page key,
 * which is why isViewFromObject compares identity and destroyItem removes the key as a view.
 */
package com.tortavia.cling.homepage.medicine;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.util.LogUtil;

import java.util.List;

public class MedicinePagerAdapter extends PagerAdapter {
    private List<RecyclerView> pages;

    public MedicinePagerAdapter(List<RecyclerView> pages) {
        LogUtil.registerTag("MedicinesHisDialogPager");
        LogUtil.d("MedicinesHisDialogPager", "init PagerAdapter");
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no pages.
        if (pages != null && pages.size() > 0)
            return pages.size();
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps
        // existing pages in place.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
