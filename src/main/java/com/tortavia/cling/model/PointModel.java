/*
 * Holds an origin point together with a width and a height.
 */
package com.tortavia.cling.model;

import android.graphics.Point;

public class PointModel {
    public Point origin = new Point(); // 原点

    public int width;

    public int height;
}
