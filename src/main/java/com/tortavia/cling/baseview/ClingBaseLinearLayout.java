/*
 * Linear layout base whose shared response listener passes each non-null file download and its
 * request URL to fileDownloadHelper.loadImage for the held activity. Every other callback returns
 * false or does nothing. Neither activity nor fileDownloadHelper is assigned here, so a subclass
 * must set both before a download arrives.
 */
package com.tortavia.cling.baseview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class ClingBaseLinearLayout extends LinearLayout {

    private String logTag = ClingBaseLinearLayout.class.getSimpleName();

    protected Activity activity;
    protected ImageLoader fileDownloadHelper;


    public ClingBaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.setTag(logTag);
    }

    protected ResponseListener networkListener = new ResponseListener(){

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response){}

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {
            // A null response, or an activity that is still null, ends the callback and the
            // download is not loaded.
            if (response != null) {
                if (activity != null)
                    fileDownloadHelper.loadImage(activity, request.url, response);
            }
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object err) {

        }
    };
}
