/*
 * Mutable float x/y pair with public fields; the no-argument form starts at the origin.
 */
package com.tortavia.cling.charts;

public class ChartPoint {
    public float x;
    public float y;
    public ChartPoint() {

    }
    public ChartPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
