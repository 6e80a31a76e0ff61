/*
 * Shows the hint text for a pull-to-refresh state and exposes the header's own top margin, so an
 * outer scroll view can slide it in and out. The margin methods need the header to already sit
 * inside a LinearLayout, since they cast its layout params.
 */
package com.tortavia.cling.baseview.refreshscrollview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pull-to-refresh header of ClingRefreshScrollView: a hint line whose top margin the scroll
 * view moves. States: 0 pulling, 1 release to refresh, 2 refreshing.
 */
public class ClingRefreshScrollViewHeader extends LinearLayout
{
    private static final String[] HINTS = {"Pull down to refresh", "Release to refresh", "Loading..."};

    private final TextView hint;

    public ClingRefreshScrollViewHeader(Context context)
    {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        hint = new TextView(context);
        addView(hint);
        setState(0);
    }

    public void setState(int state)
    {
        // The state is clamped to 0..2, so -1 shows the pulling hint and 5 the loading one.
        hint.setText(HINTS[Math.max(0, Math.min(2, state))]);
    }

    public int getTopMargin()
    {
        // This throws if the header has no layout params yet, that is, before it is added to a
        // parent.
        return ((LinearLayout.LayoutParams) getLayoutParams()).topMargin;
    }

    public void setTopMargin(int topMargin)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        setLayoutParams(params);
    }
}
