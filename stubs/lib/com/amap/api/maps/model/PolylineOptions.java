// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a plain renderer, called members only.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line through points: one color, or one color per point when gradient is on. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    List<Integer> colorValues;
    int color = 0xFF000000;
    float width = 10;
    float zIndex;
    boolean dotted;
    boolean gradient;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> all) {
        for (LatLng p : all) {
            points.add(p);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colors) {
        this.colorValues = colors;
        return this;
    }

    public PolylineOptions useGradient(boolean gradient) {
        this.gradient = gradient;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** The color of the segment that starts at point i. */
    public int colorAt(int i) {
        if (gradient && colorValues != null && !colorValues.isEmpty()) {
            return colorValues.get(Math.min(i, colorValues.size() - 1));
        }
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isDottedLine() {
        return dotted;
    }
}
