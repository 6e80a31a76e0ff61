/*
 * Shows a map track tip as a compound view that inflates its own layout and fills a snapshot
 * image, a distance value, a sport-type icon and a sport-type name. bindSportItem fills it from a
 * post trail, and bindTrack fills it from an activity record plus a rendered bitmap. Both divide
 * runDistance by 1000 and print it with two decimals, and both look up the icon and name resources
 * by trailType. The setters skip resource ids of zero or below and null values, leaving the
 * previous content in place.
 */
package com.tortavia.cling.social.tip.mapsubview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.roundedimageview.RoundedImageView;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.ActivityRecord;

public class ClingTrackTipView extends RelativeLayout {
    private final String TAG = this.getClass().getSimpleName();

    RoundedImageView   snapShotImgv;
    TextView           titleView;
    TextView           valueView;
    ImageView          iconView;
    TextView           nameView;

    public ClingTrackTipView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_track_tip, null);
        this.snapShotImgv = (RoundedImageView) rootView.findViewById(R.id.view_track_tip_imgv_snapshot);
        this.titleView = (TextView) rootView.findViewById(R.id.view_track_tip_txtv_title);
        this.valueView = (TextView) rootView.findViewById(R.id.view_track_tip_txtv_value);
        this.iconView = (ImageView) rootView.findViewById(R.id.view_track_tip_map_sport_type_icon);
        this.nameView = (TextView) rootView.findViewById(R.id.view_track_tip_map_sport_type_name);
        this.addView(rootView);
    }

    public void bindSportItem(Post.Trail activity) {
        if (activity != null) {
            // The cast to float makes the division fractional, so 12340 prints as "12.34";
            // String.format uses the default locale, so the decimal separator can be a comma.
            setTxtValue(String.format("%.2f" ,(float)activity.runDistance / 1000f));
            setIcon(ClingCommonUtil.getSportTypeIconRes(activity.trailType));
            setName(ClingCommonUtil.getSportTypeNameRes(activity.trailType));
        }
    }

    public void bindTrack(ActivityRecord activity, Bitmap bitmap) {
        // The snapshot is set before the null check, so a bitmap still shows when the activity is
        // null.
        setSnapShotImg(bitmap);
        if (activity != null) {
            setTxtValue(String.format("%.2f" ,activity.runDistance / 1000f));
            setIcon(ClingCommonUtil.getSportTypeIconRes(activity.trailType));
            setName(ClingCommonUtil.getSportTypeNameRes(activity.trailType));
        }
    }

    public RoundedImageView getSnapShotImgv() {
        return snapShotImgv;
    }

    public void setIcon(int resId) {
        if (resId > 0) {
            this.iconView.setImageResource(resId);
        }
    }

    public void setName(int resId) {
        if (resId > 0) {
            this.nameView.setText(resId);
        }
    }

    public void setSnapShotImg(Bitmap bitmap) {
        if (bitmap != null) {
            this.snapShotImgv.setImageBitmap(bitmap);
            // The bitmap is also kept as the view's tag, so code holding the view from
            // getSnapShotImgv can get it back with getTag.
            this.snapShotImgv.setTag(bitmap);
        }
    }

    public void setTitle(int resId) {
        if (resId > 0) {
            this.titleView.setText(resId);
        }
    }

    public void setTxtValue(String value) {
        if (value != null) {
            this.valueView.setText(value);
        }
    }
}
