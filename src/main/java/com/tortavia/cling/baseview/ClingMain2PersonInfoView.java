/*
 * Header tile for a user that can show a level value taken from a server response.
 * downloadListener watches for the response to the health/challenge/get request and posts
 * showLevel to the UI thread. showLevel picks the progress index that matches the cached cardio
 * level and writes it into the level text. File download responses are passed to requestHelper,
 * and a caller can register an OnLevelClickListener through setListener.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.LevelProgress;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;
import java.util.Map;

public class ClingMain2PersonInfoView extends ClingBaseView {
    private final String tag = ClingMain2PersonInfoView.class.getSimpleName();

    /**
     * Callback used by clickListener; it receives whatever value clickListener passes in.
     */
    public static interface OnLevelClickListener {
        void onLevelSelected(int level);
    }

    private View rootView = null;
    private RecyclingImageView avatarImage = null;
    private RelativeLayout headerLayout = null;
    private TextView nickNameText = null;
    private TextView detailText = null;
    private ImageView iconImage = null;
    private TextView titleText = null;
    private RelativeLayout clickLayout = null;

    private UserProfile2 personInfo = null;
    private OnLevelClickListener listener;

    private int currentLevel = 0;

    protected AttributeSet attributeSet;

    public ClingMain2PersonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attributeSet = attrs;

        LogUtil.trace(tag);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_main2_tile_personalinfo,null,true);

        addView(rootView);
    }

    /**
     * Acts only when a listener is set and the clicked view is clickLayout, and then passes
     * personInfo.userId to onLevelSelected.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            if(null != listener && view.equals(clickLayout))
            {
                listener.onLevelSelected(personInfo.userId);
            }
        }
    };

    /**
     * Reads the cached user's cardio level, so the cached user info and its healthScore must be
     * present. A null response, or one without a "data" map, leaves the level text unchanged; a
     * cardio level outside 0 to 3 writes 0. For example, level 2 with active.index 3.6 rounds to
     * 4.
     */
    private void showLevel(Map<String, Object> data){
        int mainLevel = AppState.getInstance().getCachedUserInfo().healthScore.cardioLevel;
        int text = 0;
        if (data != null) {
            Map<String, Object> map = ClingCommonUtil.getMapValue(data, "data");
            if (map != null) {
                LevelProgress progress = new LevelProgress(map);
                switch (mainLevel) {
                    case 0:
                        text = Math.round(progress.entry.index);
                        break;
                    case 1:
                        text = Math.round(progress.basic.index);
                        break;
                    case 2:
                        text = Math.round(progress.active.index);
                        break;
                    case 3:
                        text = Math.round(progress.expert.index);
                        break;

                }
                // The level text view is looked up on each call instead of being kept in a field.
                TextView view = (TextView) rootView.findViewById(R.id.Txtv_Main2_PersonInfoTile_Level_Value);
                view.setText(String.valueOf(text));
            }
        }

    }

    public void setListener(OnLevelClickListener l) {
        listener = l;
    }


    protected ResponseListener downloadListener = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest request, final HashMap<String, Object> data) {
            // Only responses whose URL begins with the server base URL followed by
            // health/challenge/get are handled; data is final so that the Runnable can read it.
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/challenge/get")) {
                LogUtil.debug(tag, "health/challenge/get map is " + data.toString());
                // showLevel changes a TextView, so it is run on the UI thread through the host
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLevel(data);
                    }
                });

            }
            // Returns false for every URL, whether it matched or not.
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String data) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, org.apache.http.HttpResponse data) {
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object data) {

        }

        // Passes the downloaded data and its URL to requestHelper.loadImage with the host
        // activity, when a loader exists.
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {
            LogUtil.debug(tag, " request.mRequestUrl is " + request.url);
            if (null != requestHelper) {
                requestHelper.loadImage(activity, request.url, data);
            }
        }
    };
}
