package com.tortavia.cling.baseview.highlight.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bounds of a view in the coordinates of one of its ancestors.
 */
public class ViewRectUtil {

    /** Empty when the view is not inside root or not laid out yet. */
    public static Rect getViewRect(ViewGroup root, View view) {
        Rect rect = new Rect();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return rect;
        }
        view.getDrawingRect(rect);
        try {
            root.offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException notDescendant) {
            rect.setEmpty();
        }
        return rect;
    }
}
