/*
 * Lets the user pull a header out above the scrolling content and holds it open while a refresh
 * runs. The header is child 0, a TextView whose layout height is the only pull state; the content
 * is expected as child 1. onInterceptTouchEvent takes over a gesture once it moves down while the
 * content is at its top. onTouchEvent then grows the header and, on release, starts or cancels a
 * refresh, and stopRefresh closes it again.
 */
package com.tortavia.cling.baseview.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull down to refresh around one scrolling child: when the child is at its top, pulling down
 * opens a header; released past the header's height it calls onRefresh and stays open until
 * stopRefresh.
 */
public class XRefreshView extends LinearLayout {

    public interface RefreshListener {
        default void onRefresh() { }
        default void onLoadMore(boolean isSilence) { }
        /** @param percent how far the header is pulled, 1 at its full height */
        default void onHeaderMove(double percent, int offsetY) { }
        default void onPullProgress(double percent, int offsetY) { }
        default void onRefreshResult(boolean succeeded) { }
    }

    /**
     * Finger travel is divided by this ratio, so a 90px drag grows the header by 50px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final TextView header;
    private final int headerHeight;
    private RefreshListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private long lastRefreshTime;
    private float lastY;
    private boolean pulling;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        // The header starts at zero height, so it stays GONE until pulled.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        updateHeader();
    }

    public void setXRefreshViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    /** The time of the last refresh shown in the header, in milliseconds (0: none). */
    public void setRefreshTime(long time) {
        lastRefreshTime = time;
        updateHeader();
    }

    public void setLastRefreshTime(long time) { setRefreshTime(time); }

    public void restoreLastRefreshTime(long time) { setRefreshTime(time); }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Only a running refresh reports a result, and that result is always given as succeeded.
     */
    public void stopRefresh() {
        boolean was = refreshing;
        refreshing = false;
        setHeaderHeight(0);
        if (was && listener != null) {
            listener.onRefreshResult(true);
        }
    }

    private int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // A negative height from an upward drag is clamped to 0, which also hides the header.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        updateHeader();
    }

    private void updateHeader() {
        String hint = refreshing ? "Loading..."
                : getHeaderHeight() > headerHeight ? "Release to refresh" : "Pull down to refresh";
        if (lastRefreshTime > 0) {
            hint += "\nLast update: " + DateFormat.format("yyyy-MM-dd kk:mm", lastRefreshTime);
        }
        header.setText(hint);
        header.setVisibility(getHeaderHeight() > 0 ? VISIBLE : GONE);
    }

    private boolean contentAtTop() {
        // With no second child there is nothing to scroll, so pulling is always allowed.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastY is not updated on moves in this method, so the check below compares
                // against the down point: any move below it while the content is at its top starts
                // a pull.
                lastY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnabled && !refreshing && ev.getRawY() > lastY && contentAtTop()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent instead of to the
        // content.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // Reached when no child took the down. It is accepted only if a pull could start;
                // otherwise the rest of the gesture is not delivered here.
                return pullRefreshEnabled && !refreshing && contentAtTop();
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_MOVE:
                // After an interception, lastY is still the down point, so the first move adds the
                // whole travel since the down. With 60dp at density 2 (120px), a 90px drag adds
                // 50px.
                int height = getHeaderHeight() + (int) ((ev.getRawY() - lastY) / PULL_RATIO);
                lastY = ev.getRawY();
                setHeaderHeight(height);
                if (listener != null) {
                    // percent is 1 at the full header height, so 90px of a 120px header gives
                    // 0.75; the offset passed is the header height in pixels.
                    double percent = (double) getHeaderHeight() / headerHeight;
                    listener.onHeaderMove(percent, getHeaderHeight());
                    listener.onPullProgress(percent, getHeaderHeight());
                }
                return true;
            default:
                pulling = false;
                // Any other action, such as up or cancel, ends the pull. Past the full height, the
                // header snaps back to that height and a refresh starts. Below it, the header
                // collapses unless a refresh is already running.
                if (getHeaderHeight() > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                return true;
        }
    }
}
