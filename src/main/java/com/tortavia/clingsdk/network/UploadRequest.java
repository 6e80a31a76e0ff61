/*
 * Holds one request's data and its ResponseListener. The constructors set either a type with
 * parameters (requestType 0) or a picture with its category (requestType 1).
 */
package com.tortavia.clingsdk.network;

import android.graphics.Bitmap;

import java.util.Map;

public class UploadRequest {

    private static String logTag = "c";

    public String type;
    public int requestType = 0;
    public int pictureCategory = 0;
    public int sizeFactor = 0;
    public Bitmap picture;
    public Map<String, Object> params;
    public String url;
    public Map<String, String> headers = null;
    public Object extra = null;
    public ResponseListener listener;

    public UploadRequest() {

    }
    public UploadRequest(String jsonBody, ResponseListener listener) {
        // The string passed as jsonBody is stored in url, not in params.
        this.url = jsonBody;
        this.requestType = 0;
        // Passing null leaves listener unset, and setListener can add it later.
        if (listener != null)
            this.setListener(listener);
    }

    public UploadRequest(String _type, Map<String, Object> _params, ResponseListener listener) {
        this.type = _type;
        this.params = _params;
        this.requestType = 0;
        if (listener != null)
            this.setListener(listener);

    }

    public UploadRequest(String _type, Bitmap _pic, int _category, ResponseListener listener) {
        if (_pic != null)
            this.picture = _pic;
        this.type = _type;
        this.pictureCategory = _category;
        // requestType 1 marks a picture request; the constructors without a picture leave it at 0.
        this.requestType = 1;
        if (listener != null)
            this.setListener(listener);

    }

    public UploadRequest(Bitmap _pic, int _category, ResponseListener listener) {
        if (_pic != null)
            this.picture = _pic;
        this.pictureCategory = _category;
        this.requestType = 1;
        if (listener != null)
            this.setListener(listener);

    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }
}
