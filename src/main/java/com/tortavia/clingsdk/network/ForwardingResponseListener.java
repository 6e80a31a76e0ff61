package com.tortavia.clingsdk.network;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * Hands every answer on to another listener. A screen subclasses it to drop the answers of a
 * request it no longer waits for (a page of an earlier tab or refresh) and keeps the rest.
 */
public class ForwardingResponseListener implements ResponseListener {

    private final ResponseListener target;

    public ForwardingResponseListener(ResponseListener target) {
        this.target = target;
    }

    public boolean onSimpleResponse(UploadRequest request, HttpResponse result) {
        return target.onSimpleResponse(request, result);
    }

    @Deprecated
    public void onResponse(UploadRequest request, String result) {
        target.onResponse(request, result);
    }

    public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
        return target.onResponse(request, result);
    }

    public void onFileDownloadResponse(UploadRequest request, Object result) {
        target.onFileDownloadResponse(request, result);
    }

    public void onNetworkFailed(UploadRequest request, Object reason) {
        target.onNetworkFailed(request, reason);
    }
}
