/*
 * Abstract relative layout base that finds a network service and builds an ImageLoader and a
 * response listener on it. The service is either passed in or taken from a hosting
 * ClingBaseActivity. The two-argument constructor runs that lookup at once outside the layout
 * editor. attachActivity runs it again once an activity is known and can swap in a loader for a
 * given service. The listener hands each file download, with the stored activity, to whatever
 * requestHelper holds when the callback fires.
 */
package com.tortavia.cling.baseview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;

public abstract class ClingBaseView extends RelativeLayout {

    private String logTag = ClingBaseView.class.getSimpleName();

    protected Activity activity;
    protected Context context;
    protected AttributeSet attributes;

    protected ImageLoader requestHelper;
    protected ResponseListener networkListener;
    protected ClingNetWorkService networkService;

    private Set<ImageView> imageViews;

    public ClingBaseView(Context context, AttributeSet attrs){
        super(context, attrs);
        LogUtil.setTag(logTag);
        this.context = context;
        this.attributes = attrs;
        this.imageViews = new HashSet<>();
        // Edit mode is the layout editor preview, where the context is not a hosting activity, so
        // setup is skipped there.
        if (!isInEditMode()){
            setupNetworkUtil(null);
        }
    }

    /**
     * The view argument is ignored and no network setup runs, so networkService, requestHelper and
     * networkListener stay null until attachActivity or setupNetworkUtil is called.
     */
    public ClingBaseView(View v, Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.setTag(logTag);
        this.context = context;
        this.attributes = attrs;
        this.imageViews = new HashSet<>();

    }

    public void attachActivity(Activity activity, ClingNetWorkService svr){
        if (activity != null){
            this.activity = activity;
        }
        // Runs the lookup again with the activity now stored; a null activity argument keeps the
        // one held before.
        setupNetworkUtil(null);
        // A non-null service replaces requestHelper only; networkService and the listener still
        // point at what setupNetworkUtil found.
        if (svr != null){
            this.requestHelper = new ImageLoader(svr);
        }
    }

    public void positionLayout(int totalScore, RelativeLayout container, int starHeight, int starWidth){
        ClingCommonUtil.showLevelStars(context, totalScore,container,starHeight, starWidth);
    }

    /**
     * Resolves the network service, either from the argument or from the hosting activity,
     * and sets up the download helper and the response listener for it.
     */
    protected void setupNetworkUtil(ClingNetWorkService clingNetWorkService){
        if (clingNetWorkService == null) {
            // try to find from context
            if (activity == null){
                // The context is adopted as the activity only when it is a ClingBaseActivity; any
                // other context leaves activity null.
                if (context instanceof ClingBaseActivity) {
                    this.activity = (ClingBaseActivity)context;
                }
            }
            if (activity != null && activity instanceof ClingBaseActivity) {
                this.networkService = ((ClingBaseActivity) this.activity).getNetworkService();
            }
        } else {
            this.networkService = clingNetWorkService;
        }
        // With no service found, requestHelper and networkListener keep their previous values,
        // which are null if no setup has succeeded yet.
        if (networkService != null) {
            requestHelper = new ImageLoader(networkService);
            networkListener = new ResponseListener() {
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
                public void onResponse(UploadRequest request,String response){}

                @Override
                public void onFileDownloadResponse(UploadRequest request, Object response) {
                    // requestHelper is read when the callback fires, so a loader set later by
                    // attachActivity is the one used.
                    if (requestHelper != null)
                        requestHelper.loadImage(activity, request.url, response);
                }

                @Override
                public void onNetworkFailed(UploadRequest request, Object err) {

                }
            };
        }
    }
}
