/* Stand-in for yanzhenjie recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), which is not served: only the members this app calls, written from its callers. */
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

/** Hears a tap on a row (not on its menu). */
public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
