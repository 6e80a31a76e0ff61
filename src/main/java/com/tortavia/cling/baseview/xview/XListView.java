/*
 * Adds pull-to-refresh and load-more to a ListView through a header and a footer view added to the
 * list itself. The header is a zero-height row whose layout height tracks the pull. The footer is
 * a clickable text row, shown only when loading more is enabled. onTouchEvent turns drags at the
 * top into header growth and upward drags at the end into load requests. The refreshing and
 * loadingMore flags keep each request from starting twice until the owner calls the matching stop
 * method. Refresh times are stored in shared preferences under the caller's tag and read back for
 * the header.
 */
package com.tortavia.cling.baseview.xview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ListView with pull down to refresh (a header that grows as it is pulled and starts
 * onRefresh when released past its height) and load more (a footer that starts onLoadMore when
 * clicked or pulled up at the end of the list). The listener's owner ends each with
 * stopRefreshHeader / stopLoadMoreFooter.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        /** @param manually true when the user asked for more, by the footer */
        void onLoadMore(boolean manually);
    }

    /**
     * Finger travel is divided by this ratio, so a 90px drag grows the header by 50px.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * This is the name of the shared preferences file that holds the refresh times, one entry per
     * tag.
     */
    private static final String PREFS = "xlistview_refresh_time";

    private final LinearLayout header;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footer;
    private final int headerHeight;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean refreshing;
    private boolean loadingMore;
    private String lastUpdateTag;
    private boolean earlierHint;
    private ScrollView parentScrollView;
    /**
     * -1 means that no gesture is being tracked.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = text(context);
        headerTime = text(context);
        headerTime.setTextSize(11);
        header.addView(headerHint);
        header.addView(headerTime);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable, so it takes part in neither item clicks nor selection.
        addHeaderView(header, null, false);

        footer = text(context);
        // This is three quarters of the header's full height, 45dp.
        footer.setMinHeight(headerHeight * 3 / 4);
        footer.setOnClickListener(v -> startLoadMore());
        footer.setVisibility(GONE);
        addFooterView(footer, null, false);
        updateHeader();
        updateFooter();
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        return view;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // The footer stays in the list while hidden; with loading disabled, clicks and upward
        // pulls at the end do nothing.
        footer.setVisibility(enable ? VISIBLE : GONE);
        updateFooter();
    }

    public void enableLoadMore(boolean enable) {
        setPullLoadEnable(enable);
    }

    /** The time of the last refresh is kept under this tag and shown in the header. */
    public void setLastUpdateTag(String tag) {
        lastUpdateTag = tag;
        updateHeader();
    }

    /** With true the header offers earlier items (a chat's history) instead of a refresh. */
    public void setHintResid(boolean earlier) {
        earlierHint = earlier;
        updateHeader();
    }

    /** A list inside a scroll view: the scroll view lets go of the touches while pulling. */
    public void setParentScrollView(ScrollView scrollView) {
        parentScrollView = scrollView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void stopRefreshHeader() {
        if (refreshing) {
            // Only an actual refresh records a new time; stopping when none is running just closes
            // the header.
            updateRefreshTime();
        }
        refreshing = false;
        setHeaderHeight(0);
    }

    /** Keeps now as the last refresh time under the last-update tag and shows it. */
    public void updateRefreshTime() {
        if (lastUpdateTag != null) {
            // Without a tag nothing is stored, and the header keeps showing no time.
            prefs().edit().putLong(lastUpdateTag, System.currentTimeMillis()).apply();
        }
        updateHeader();
    }

    public void stopLoadMoreFooter() {
        loadingMore = false;
        updateFooter();
    }

    public void completeLoadMore() {
        stopLoadMoreFooter();
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Requests are ignored while a load or a refresh is running, so the owner must call
        // stopLoadMoreFooter before the next one can start.
        if (!pullLoadEnabled || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        updateFooter();
        if (listener != null) {
            // Both the footer click and an upward pull at the end pass true.
            listener.onLoadMore(true);
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        updateHeader();
    }

    private void updateHeader() {
        if (refreshing) {
            headerHint.setText("Loading...");
        } else if (getHeaderHeight() > headerHeight) {
            headerHint.setText(earlierHint ? "Release to load earlier messages" : "Release to refresh");
        } else {
            headerHint.setText(earlierHint ? "Pull down for earlier messages" : "Pull down to refresh");
        }
        // The time is read from preferences each time the header changes, including every drag
        // step. A stored time of 0, or no tag, leaves the time line empty.
        long time = lastUpdateTag == null ? 0 : prefs().getLong(lastUpdateTag, 0);
        headerTime.setText(time == 0 ? "" : "Last update: " + DateFormat.format("yyyy-MM-dd kk:mm", time));
    }

    private void updateFooter() {
        footer.setText(loadingMore ? "Loading..." : "Load more");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves can arrive without a down reaching this view, so the first event of such a gesture
        // sets the start point.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows or shrinks only at the top of the list, while pull refresh is
                // on and no refresh is running. It also needs to be open already or the drag to go
                // down.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    if (parentScrollView != null) {
                        parentScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning without calling super keeps the list from scrolling while the
                    // header is pulled.
                    return true;
                }
                // getCount includes the header and the footer, so this holds when the footer row
                // is on screen during an upward drag.
                if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                // Up, cancel and any other action end the gesture. An open header then starts a
                // refresh if pulled past its full height, and otherwise collapses.
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    if (pullRefreshEnabled && getHeaderHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
