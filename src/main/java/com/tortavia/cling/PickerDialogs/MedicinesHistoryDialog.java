/*
 * Bottom-anchored dialog that pages through pill records three at a time. Each page is a
 * three-column RecyclerView grid with its own MedicineDialogAdapter. setData rebuilds every page
 * and the pager adapter on each call, and it reads the pill listener at that moment. The complete
 * button only dismisses the dialog.
 */
package com.tortavia.cling.PickerDialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.homepage.medicine.MedicineDialogAdapter;
import com.tortavia.cling.homepage.medicine.MedicinePagerAdapter;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.PillInfoModel;

import java.util.ArrayList;
import java.util.List;

public class MedicinesHistoryDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView completeView;
    private MedicinePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Replaced by a fresh list on every setData call.
     */
    private List<RecyclerView> pageViews;
    private MedicineDialogAdapter.MedicineSelectListener pillListener;
    private ArrayList<PillInfoModel> pillInfos;

    public MedicinesHistoryDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        LogUtil.trace("MedicinesHistoryDialog");
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.medicine_reminder_medicines_dialog_layout);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MedicineDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        pageViews = new ArrayList<>();
        completeView = findViewById(R.id.tv_choose_medicine_complete);
        completeView.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager_medicines_history);
        // All three callbacks are empty, so page changes have no effect here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Must be set before setData, since each page's adapter receives the listener when it is
     * created.
     */
    public void setPillListener(MedicineDialogAdapter.MedicineSelectListener pillListener) {
        this.pillListener = pillListener;
    }

    public void setData(ArrayList<PillInfoModel> pillInfos) {
        LogUtil.debug("MedicinesHistoryDialog","setData() ");
        this.pillInfos = pillInfos;
        int pages = 0;
        if (pillInfos != null && pillInfos.size() > 0) {
            // Three records per page, rounded up: 7 records give ceil(2.33) = 3 pages. Null or
            // empty input leaves 0 pages and an empty pager.
            pages = (int) Math.ceil(this.pillInfos.size()/3.0);
            LogUtil.debug("MedicinesHistoryDialog","pages : " + pages);
        }
        pageViews = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            final RecyclerView view = new RecyclerView(getContext());
            view.setLayoutManager(new GridLayoutManager(getContext(), 3));
            ArrayList<PillInfoModel> adapterPillInfos = new ArrayList<>(3);
            // Page i takes indexes i*3 to i*3+2, bounded by the list size, so the last page can
            // hold fewer; with 7 records the third page holds only index 6.
            for (int temp = i*3; temp < i*3 + 3; temp++) {
                if (temp < pillInfos.size()) {
                    adapterPillInfos.add(this.pillInfos.get(temp));
                }
            }
            LogUtil.debug("MedicinesHistoryDialog","adapterPillInfos : " + adapterPillInfos);
            MedicineDialogAdapter adapter = new MedicineDialogAdapter(context, adapterPillInfos);
            adapter.setListener(pillListener);
            view.setAdapter(adapter);
            pageViews.add(view);
        }
        pagerAdapter = new MedicinePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page attached, so swiping never
        // recreates a page. ViewPager raises values below 1 to 1.
        viewPager.setOffscreenPageLimit(pages);
    }


    @Override
    public void onClick(View v) {
        // Only the complete button is registered with this listener, so other ids fall through to
        // default.
        switch (v.getId()) {
            case R.id.tv_choose_medicine_complete:
                this.dismiss();
                break;
            default:
                break;
        }

    }



}
