/* Stand-in for yanzhenjie recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), which is not served: only the members this app calls, written from its callers. */
package com.yanzhenjie.recyclerview.swipe;

/** Fills the left and the right menu of a row of the given view type. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
