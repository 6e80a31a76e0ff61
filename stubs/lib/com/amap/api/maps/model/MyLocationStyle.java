// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a plain renderer, called members only.
package com.amap.api.maps.model;

/** How the user's own position is drawn. */
public class MyLocationStyle {
    BitmapDescriptor icon;
    int strokeColor = 0xFF000000;
    int fillColor = 0x640000B4;
    float strokeWidth = 1;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        fillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }

    public int getRadiusFillColor() {
        return fillColor;
    }
}
