/*
 * Line style: a color resource id, a width in pixels, and start and end points.
 */
package com.tortavia.cling.model;

import android.graphics.Point;

import com.tortavia.cling.R;

public class StyleModel {
    public int lineColor = R.color.white;
    public int lineWidth = 1; // 单位为像素

    public Point start = new Point();
    public Point end = new Point();
}
