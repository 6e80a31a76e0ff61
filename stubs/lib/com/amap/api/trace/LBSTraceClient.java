// Stand-in for the AMap trace SDK (com.amap.api.trace, not served): called members only.
package com.amap.api.trace;

import android.content.Context;

import java.util.List;

/**
 * Track correction is the map maker's online service, which can't be had: every request is
 * answered as failed, and the caller keeps its own points.
 */
public class LBSTraceClient {
    private static final LBSTraceClient instance = new LBSTraceClient();

    public static LBSTraceClient getInstance(Context context) {
        return instance;
    }

    public void queryProcessedTrace(int requestType, List<TraceLocation> points, int coordType, TraceListener listener) {
        listener.onRequestFailed(requestType, "trace service not available");
    }
}
