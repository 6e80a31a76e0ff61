/* Stand-in for yanzhenjie recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), which is not served: only the members this app calls, written from its callers. */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A RecyclerView whose rows slide sideways to uncover their menus: dragging a row left shows its
 * right menu, right its left menu. A tap on a menu item or on a row goes to the listeners.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeItemClickListener itemClickListener;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View touched;
    private View openRow;
    private SwipeMenu left, right;
    private float downX, downY, startTranslation;
    private boolean swiping, moved;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        // The menus are painted onto the list by this decoration, beside the slid row, using only
        // each item's background, image, text and text colour. The library instead wraps each row
        // in a layout that holds real menu views, so here no menu views exist to look up or style.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, State state) {
                if (openRow != null && openRow.getParent() == SwipeMenuRecyclerView.this) {
                    drawMenu(canvas, openRow);
                }
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Slides the open row back. */
    public void closeMenu() {
        if (openRow != null) {
            openRow.setTranslationX(0);
            openRow = null;
            invalidate();
        }
    }

    private void makeMenus(View row) {
        left = new SwipeMenu();
        right = new SwipeMenu();
        int position = getChildAdapterPosition(row);
        if (menuCreator != null && position != NO_POSITION) {
            menuCreator.onCreateMenu(left, right, getAdapter().getItemViewType(position));
        }
    }

    private void drawMenu(Canvas canvas, View row) {
        float tx = row.getTranslationX();
        SwipeMenu menu = tx < 0 ? right : left;
        if (menu == null || tx == 0) {
            return;
        }
        int x = tx < 0 ? (int) (row.getRight() + tx) : row.getLeft();
        for (SwipeMenuItem item : menu.getMenuItems()) {
            int h = item.getHeight() < 0 ? row.getHeight() : item.getHeight();
            Rect r = new Rect(x, row.getTop(), x + item.getWidth(), row.getTop() + h);
            Drawable bg = item.getBackground();
            if (bg != null) {
                bg.setBounds(r);
                bg.draw(canvas);
            }
            Drawable image = item.getImage();
            int textTop = r.centerY();
            if (image != null) {
                int size = Math.min(image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : r.height() / 3, r.height() / 2);
                image.setBounds(r.centerX() - size / 2, r.centerY() - size, r.centerX() + size / 2, r.centerY());
                image.draw(canvas);
            } else {
                textTop = r.centerY() - (int) paint.getTextSize() / 2;
            }
            if (item.getText() != null) {
                paint.setColor(item.getTextColor());
                canvas.drawText(item.getText(), r.centerX(), textTop + paint.getTextSize() + 4, paint);
            }
            x += item.getWidth();
        }
    }

    /** The menu item under x of the open row, as {direction, index}, or null. */
    private int[] menuItemAt(float x, float y) {
        if (openRow == null || y < openRow.getTop() || y > openRow.getBottom()) {
            return null;
        }
        float tx = openRow.getTranslationX();
        SwipeMenu menu = tx < 0 ? right : left;
        float start = tx < 0 ? openRow.getRight() + tx : openRow.getLeft();
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            float end = start + menu.getMenuItems().get(i).getWidth();
            if (x >= start && x < end) {
                return new int[]{tx < 0 ? RIGHT_DIRECTION : LEFT_DIRECTION, i};
            }
            start = end;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return watch(e) || super.onInterceptTouchEvent(e);
    }

    /**
     * Follows a touch for swipes and row taps; true when the list takes it from the row. Rows
     * that take no touch leave the move and the lift to onTouchEvent alone, which passes them here.
     */
    private boolean watch(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                moved = false;
                touched = findChildViewUnder(e.getX(), e.getY());
                if (openRow != null && (touched != openRow || menuItemAt(e.getX(), e.getY()) != null)) {
                    return true;
                }
                startTranslation = touched == null ? 0 : touched.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    if (openRow != touched) {
                        closeMenu();
                        makeMenus(touched);
                    }
                    swiping = true;
                    return true;
                }
                if (Math.abs(e.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && touched != null && openRow == null && itemClickListener != null) {
                    int position = getChildAdapterPosition(touched);
                    if (position != NO_POSITION) {
                        itemClickListener.onItemClick(touched, position);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swiping && e.getAction() != MotionEvent.ACTION_DOWN) {
            watch(e);
        }
        if (!swiping) {
            if (openRow != null && e.getAction() == MotionEvent.ACTION_UP) {
                int[] hit = menuItemAt(e.getX(), e.getY());
                View row = openRow;
                if (hit != null && menuItemClickListener != null) {
                    menuItemClickListener.onItemClick(
                            new SwipeMenuBridge(this, hit[0], getChildAdapterPosition(row), hit[1]));
                } else if (hit == null) {
                    closeMenu();
                }
                return true;
            }
            return openRow != null || super.onTouchEvent(e);
        }
        float dx = e.getX() - downX + startTranslation;
        float tx = Math.max(-right.getWidth(), Math.min(left.getWidth(), dx));
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touched.setTranslationX(tx);
                openRow = touched;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                int width = tx < 0 ? right.getWidth() : left.getWidth();
                if (width > 0 && Math.abs(tx) > width / 2f) {
                    touched.setTranslationX(tx < 0 ? -width : width);
                    openRow = touched;
                } else {
                    touched.setTranslationX(0);
                    openRow = null;
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
