/*
 * One tile that shows either the user's profile or trail totals, as chosen by bindData. Type 0
 * fills in the avatar, nickname, id and level from a UserProfile2; type 1 fills in the trail
 * count, total distance and total duration from TrailStats. Both fillers reuse the same title,
 * ring, nickname and id-title widgets and flip the visibility of each of the others, so rebinding
 * with the other type swaps the content completely. Avatar images arrive through downloadListener,
 * which passes the downloaded data to requestHelper.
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
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.HashMap;

public class ClingMain2PersonInfoV2View extends ClingBaseView {
    private static final String TAG = ClingMain2PersonInfoV2View.class.getSimpleName();

    private View rootView = null;
    private TextView titleText = null;
    private ImageView avatarCircleImage = null;
    private RecyclingImageView avatarImage = null;
    private TextView nickNameText = null;
    private TextView idTitleText = null;
    private TextView idNumText = null;
    private RelativeLayout totalDisLayout = null;
    private TextView totalDisNumText = null;
    private TextView totalDisUnitText = null;
    private TextView levelNumText = null;
    private RelativeLayout totalTimeLayout = null;
    private TextView totalTimeNumText = null;
    private RelativeLayout levelIconsContainer = null;

    protected AttributeSet attributeSet;

    public ClingMain2PersonInfoV2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attributeSet = attrs;

        LogUtil.trace(TAG);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_main2_tile_personalinfo_v2,null,true);

        addView(rootView);

        getViews();

    }

    /**
     * Searches rootView, so it must run after the layout is inflated; the constructor calls it
     * last.
     */
    private void getViews(){
        titleText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_Title);
        avatarCircleImage = (ImageView)rootView.findViewById(R.id.Imgv_Main2_PersonInfoTileV2_AvatarCircle);
        avatarImage = (RecyclingImageView)rootView.findViewById(R.id.Imgv_Main2_PersonInfoTileV2_Avatar);
        nickNameText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_NickNameandTrailNum);
        idTitleText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_IDandTotalDisTitle);
        idNumText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_IDNum);
        totalDisLayout = (RelativeLayout)rootView.findViewById(R.id.Rlay_Main2_PersonInfoTileV2_TotalDis);
        totalDisUnitText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_TotalDisUnit);
        totalDisNumText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_TotalDisNum);
        levelNumText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_LevelNum);
        totalTimeLayout = (RelativeLayout)rootView.findViewById(R.id.Rlay_Main2_PersonInfoTileV2_TotalTime);
        totalTimeNumText = (TextView)rootView.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_TotalTimeNum);
        levelIconsContainer = (RelativeLayout)rootView.findViewById(R.id.Rlay_Main2_PersonInfoTileV2_LevelIconsContainer);
    }

    /**
     * upm must be non-null; bindData guarantees this for type 0. When requestHelper is null, no
     * avatar is requested and the view keeps its earlier image, with only a debug log line.
     */
    private void setPersonInfoViews(UserProfile2 upm){
        LogUtil.debug(TAG, "setPersonInfoViews is in");

        titleText.setText(R.string.TEXT_SOCIAL_HOMEPAGE_TITLE);
        avatarCircleImage.setImageResource(R.drawable.main2_shape_circle);
        avatarImage.setVisibility(View.VISIBLE);
        if (null != this.requestHelper){
            LogUtil.debug(TAG, "upm.mAvatar is " + upm.avatar);
            this.requestHelper.addImageRequest(avatarImage, upm.avatar, downloadListener, true, true);
        }
        else{
            LogUtil.debug(TAG, "mImgCacheUtil == null ");
        }
        nickNameText.setText(upm.nickName);
        idTitleText.setTextColor(getResources().getColor(R.color.white));
        idTitleText.setText(R.string.Text_Main2_PersonInfoTileV2_IDTitle);
        idNumText.setVisibility(View.VISIBLE);
        idNumText.setText(String.valueOf(upm.userId));
        totalDisLayout.setVisibility(View.GONE);
        levelNumText.setVisibility(View.VISIBLE);
        // The level format string receives upm.level2 as its only argument.
        String formatText = String.format(getResources().getString(R.string.Text_Main2_PersonInfoTileV2_LevelNumFormat), upm.level2);
        levelNumText.setText(formatText);
        totalTimeLayout.setVisibility(View.GONE);
        levelIconsContainer.setVisibility(View.VISIBLE);
        // Passes level2 and the icon container to the inherited positionLayout, along with the
        // fixed arguments 1 and 8.
        positionLayout(upm.level2, levelIconsContainer, 1, 8);
    }

    /**
     * stats must be non-null; bindData checks this for type 1. The unit system is checked first,
     * before any distance text is built.
     */
    private void setTrailInfoViews(TrailRecordDao.TrailStats stats){
        LogUtil.debug(TAG, "setTrailInfoViews is in");

        ClingCommonUtil.checkUnitSystem();
        titleText.setText(R.string.Txtv_Main2_SportTrailTile_TrailTitleV2);
        avatarCircleImage.setImageResource(R.drawable.mainmaploc_3x);
        avatarImage.setVisibility(View.GONE);
        idNumText.setVisibility(View.GONE);
        String formatText = String.format(getResources().getString(R.string.Text_Main2_PersonInfoTileV2_TrailNumFormat), stats.count);
        nickNameText.setText(formatText);
        idTitleText.setTextColor(getResources().getColor(R.color.white));
        idTitleText.setText(R.string.Txtv_Social_UserHomepageNew_MyTrailRecDisUnit);
        totalDisLayout.setVisibility(View.VISIBLE);
        levelNumText.setVisibility(View.GONE);

        // totalRunDistance is divided by 1000 before formatting; for example, 2500 becomes 2.5.
        String disString = ClingCommonUtil.formatDecimal((double) (stats.totalRunDistance / 1000.0F));
        //若距离小于1，而且小数点后两位为0，则补足总距离后两位
        if(stats.totalRunDistance/1000.0F < 1.0F && stats.totalRunDistance%1000.0F < 10.0F)
            disString = disString + ".00";
        // Padding applies only to totals from 0 up to 1000, where the remainder equals the total
        // itself, so the test amounts to a total under 10. For example, 5 gives 0.005 and has .00
        // appended to whatever formatDecimal returned, while 250 gives 0.25 and is left alone.
        totalDisNumText.setText(disString);

        totalTimeLayout.setVisibility(View.VISIBLE);
        levelIconsContainer.setVisibility(View.GONE);

        // The total duration text comes entirely from TimeUtils.formatDuration.
        String time = TimeUtils.formatDuration(stats.totalDuration);
        totalTimeNumText.setText(time);
    }

    /**
     * bindType 0 binds upm and ignores localStats; 1 binds localStats and ignores upm. Any other
     * type, or a null value for the chosen type, returns without touching the views, so the
     * previous content stays.
     */
    public void bindData(int bindType, UserProfile2 upm, TrailRecordDao.TrailStats localStats) {
        LogUtil.debug(TAG, "setViews is in");

        if (bindType >= 2 || bindType < 0)
            return;

        switch (bindType){
            case 0:
                if (upm == null)
                    return;
                setPersonInfoViews(upm);
                break;
            case 1:
                if (localStats == null)
                    return;
                setTrailInfoViews(localStats);
                break;
        }
    }

    /**
     * Only onFileDownloadResponse acts, passing the downloaded data and its URL to
     * requestHelper.loadImage with the host activity. The other callbacks do nothing and return
     * false where a value is required.
     */
    protected ResponseListener downloadListener = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> data) {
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

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {
            LogUtil.debug(TAG, " request.mRequestUrl is " + request.url);
            if (null != requestHelper){
                requestHelper.loadImage(activity, request.url, data);
            }
        }
    };
}
