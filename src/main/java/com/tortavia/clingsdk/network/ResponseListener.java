/*
 * Callbacks for the outcome of a request; uploadPicture calls onResponse with the parsed map on
 * status 200, and otherwise calls onNetworkFailed with the JSON object or the exception.
 */
package com.tortavia.clingsdk.network;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public interface ResponseListener {

    boolean onSimpleResponse(UploadRequest request, HttpResponse result);

    @Deprecated
    void onResponse(UploadRequest request, String result);

    boolean onResponse(UploadRequest request, HashMap<String, Object> result);

    void onFileDownloadResponse(UploadRequest request, Object result);

    void onNetworkFailed(UploadRequest request, Object reason);

}
