/*
 * Shows one medicine reminder as a tile. bindPrim fills in the time and the details of the first
 * listed pill, found by pill id and the current user, and starts an avatar download whose result
 * downloadListener passes back to the image loader. setRemindOrNoRemind switches between the pill
 * block and a no-reminder panel, and makes the whole tile open the reminder screen when clicked.
 * The constructor looks up every widget field, so it must run before either method; after that,
 * the two methods can be called in either order, because they change different properties of the
 * shared labels.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.homepage.medicine.MedecineRemindMainActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;

public class ClingMain2MedecineView extends ClingBaseView {
    private static final String TAG = ClingMain2MedecineView.class.getSimpleName();

    /**
     * Root of the inflated layout. Every other widget field below is found inside it, and it is
     * also the click target set in setRemindOrNoRemind.
     */
    private View contentView = null;
    private TextView ampmText = null;
    private TextView daytimeText = null;
    private TextView nameText = null;
    private TextView totalNumText = null;
    private TextView dosageText = null;
    private TextView remainNumText = null;
    private RecyclingImageView avatarImage = null;
    private ImageView pillBareImage = null;
    private ImageView avatarCircleImage = null;
    private RelativeLayout pillInfoLayout = null;
    private RelativeLayout noRemindLayout = null;

    public ClingMain2MedecineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LogUtil.trace(TAG);

        this.context = context;
        this.attributes = attrs;

        // With a null parent, the root's layout_ attributes from the XML are not applied and the
        // attachToRoot flag has no effect, so the view is added by hand at the end of the
        // constructor.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.view_main2medecine, null, true);

        ampmText = (TextView) contentView.findViewById(R.id.Txtv_Main2MedecineView_AMPM);
        // The AM/PM label starts hidden and takes no space; bindPrim still sets its text.
        ampmText.setVisibility(View.GONE);
        daytimeText = (TextView) contentView.findViewById(R.id.Txtv_Main2MedecineView_Daytime);
        nameText = (TextView) contentView.findViewById(R.id.Txtv_Main2MedecineView_Name);
        totalNumText = (TextView) contentView.findViewById(R.id.Txtv_Main2MedecineView_TotalNum);
        dosageText = (TextView) contentView.findViewById(R.id.Txtv_Main2MedecineView_Dosage);
        remainNumText = (TextView) contentView.findViewById(R.id.Txtv_Main2MedecineView_RemainNum);
        avatarImage = (RecyclingImageView) contentView.findViewById(R.id.Imgv_Main2MedecineView_Avatar);
        avatarCircleImage = (ImageView) contentView.findViewById(R.id.Imgv_Main2MedecineView_AvatarCircle);
        pillBareImage = (ImageView) contentView.findViewById(R.id.Imgv_Main2MedecineView_PillBare);
        pillInfoLayout = (RelativeLayout) contentView.findViewById(R.id.Rlay_Main2MedecineView_PillInfo);
        noRemindLayout = (RelativeLayout) contentView.findViewById(R.id.Rlay_Main2MedecineView_NoPillRemindToday);

        addView(contentView);
    }

    /**
     * prim must be non-null, since toString is called on it first. Only the first id in the
     * comma-separated pill id list is shown. A null or empty list, or a pill not found for the
     * current user, leaves the pill views as they were.
     */
    public void bindPrim(PillReminderModel prim)
    {
        LogUtil.debug(TAG,"prim is " + prim.toString());
        // Hours 0 to 11 count as AM and 12 and up as PM; for example, hour 9 and minute 5 give AM
        // here and 09:05 below.
        ampmText.setText(prim.getHour() < 12 ? getResources().getText(R.string.Text_Unit_AM): getResources().getText(R.string.Text_Unit_PM));
        String str = String.format("%02d:%02d",prim.getHour(),prim.getMinute());
        daytimeText.setText(str);

        if( null != prim.getPillIds() && prim.getPillIds().length() > 0)
        {
            // For "12,7" this yields ["12","7"], and pill 12 is shown.
            String[] ids = prim.getPillIds().split(",");
            int pillid;
            try
            {
                // A first id that is not a plain integer, such as "" from ",7" or " 12" with a
                // leading space, throws NumberFormatException, and the empty catch below leaves
                // every pill view unchanged.
                pillid = Integer.valueOf(ids[0]);
                LogUtil.debug(TAG,"pillid is " + pillid);
                int userid = AppState.getInstance().getUserId();
                PillInfoModel pillinfo = MedecineInfoDb.getInstance().getByPillAndUser(pillid, userid);
                if(null != pillinfo)
                {
                    nameText.setText(pillinfo.getName());
                    dosageText.setText(ClingCommonUtil.formatNumber(pillinfo.getTimes()));

                    // Any positive remaining amount gets the green ring with the bare-pill mark
                    // hidden; zero or less gets the red ring with the mark shown.
                    if(pillinfo.getRemainNumber() > 0.0f)
                    {
                        avatarCircleImage.setImageResource(R.drawable.pill_green_ring_2x);
                        pillBareImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        avatarCircleImage.setImageResource(R.drawable.pill_red_ring_2x);
                        pillBareImage.setVisibility(View.VISIBLE);
                    }

                    remainNumText.setText(ClingCommonUtil.formatNumber(pillinfo.getRemainNumber()));
                    // For zero or a negative remainder, the text just set is replaced with 0.00,
                    // so a negative count is never displayed.
                    if(pillinfo.getRemainNumber() <= 0.0f)
                    {
                        remainNumText.setText(String.format("%.2f",0.0f));
                    }
                    totalNumText.setText(ClingCommonUtil.formatNumber(pillinfo.getTotalNumber()));

                    // A URL that is empty or contains the text "null" anywhere shows the default
                    // medicine icon instead of starting a download.
                    if(!TextUtils.isEmpty(pillinfo.getUrl()) && !pillinfo.getUrl().contains("null"))
                    {
                        // The image loader is built only on first need, from the app-wide network
                        // service, and that service is kept in networkService. If no service is
                        // available, no request is made and avatarImage keeps its previous image.
                        if( null == this.requestHelper )
                        {
                            if ( null == networkService)
                                networkService = AppState.getInstance().networkService;

                            if (null != networkService) {
                                requestHelper = new ImageLoader(AppState.getInstance().networkService);
                            }
                        }

                        if( null != this.requestHelper)
                        {
                            this.requestHelper.addImageRequest(avatarImage,pillinfo.getUrl(),downloadListener,true,true);
                        }
                    }
                    else
                    {
                        avatarImage.setImageResource(R.drawable.medicine_default_icon);
                    }
                }
            }
            catch (NumberFormatException ex)
            {

            }
        }
    }

    /**
     * Only onFileDownloadResponse acts: it passes the downloaded data and its URL to
     * requestHelper.loadImage together with the host activity. The other callbacks ignore their
     * input and return false where a value is required.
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

            if (null != requestHelper) requestHelper.loadImage(activity, request.url, data);
        }
    };

    /**
     * false hides the time labels as well as the pill block. true makes daytimeText visible
     * again, so a false call followed by a true call shows the time once more. The click
     * handler is replaced on every call.
     */
    public void setRemindOrNoRemind(boolean isRemind)
    {
        if(isRemind)
        {
            // INVISIBLE keeps the hidden panel's space in the layout, unlike GONE.
            pillInfoLayout.setVisibility(View.VISIBLE);
            noRemindLayout.setVisibility(View.INVISIBLE);
            daytimeText.setVisibility(View.VISIBLE);
        }
        else
        {
            pillInfoLayout.setVisibility(View.INVISIBLE);
            noRemindLayout.setVisibility(View.VISIBLE);
            // ampmText starts as GONE, and this makes it INVISIBLE so that it now keeps its space;
            // the true branch never changes it back.
            ampmText.setVisibility(View.INVISIBLE);
            daytimeText.setVisibility(View.INVISIBLE);
        }

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click always opens MedecineRemindMainActivity with no extra data, whether or
                // not a reminder is shown.
                ClingCommonUtil.startActivityWith(context,MedecineRemindMainActivity.class,null);
            }
        });
    }

}
