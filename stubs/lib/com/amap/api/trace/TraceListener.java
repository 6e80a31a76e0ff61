// Stand-in for the AMap trace SDK (com.amap.api.trace, not served): called members only.
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/** Answers of a track correction. */
public interface TraceListener {
    void onRequestFailed(int requestType, String msg);

    void onTraceProcessing(int requestType, int counter, List<LatLng> points);

    void onFinished(int requestType, List<LatLng> points, int mileage, int duration);
}
