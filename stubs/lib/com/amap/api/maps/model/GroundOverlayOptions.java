// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a plain renderer, called members only.
package com.amap.api.maps.model;

/** An image stretched over a box of the map. */
public final class GroundOverlayOptions {
    LatLngBounds bounds;
    BitmapDescriptor image;
    float zIndex;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public BitmapDescriptor getImage() {
        return image;
    }
}
