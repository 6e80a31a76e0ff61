/* Stand-in for yanzhenjie recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), which is not served: only the members this app calls, written from its callers. */
package com.yanzhenjie.recyclerview.swipe;

/** A tap on a menu item: which side, which row, which item; closeMenu shuts the row. */
public class SwipeMenuBridge {

    private final SwipeMenuRecyclerView recyclerView;
    private final int direction;
    private final int adapterPosition;
    private final int position;

    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView, int direction, int adapterPosition, int position) {
        this.recyclerView = recyclerView;
        this.direction = direction;
        this.adapterPosition = adapterPosition;
        this.position = position;
    }

    /** SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION. */
    public int getDirection() { return direction; }

    public int getAdapterPosition() { return adapterPosition; }

    /** The index of the item in its menu. */
    public int getPosition() { return position; }

    public void closeMenu() {
        recyclerView.closeMenu();
    }
}
