/*
 * Drives one tile layout that can be shown as a UV tile, an air-quality (VOC) tile or a
 * connection-state tile. The constructor inflates the layout and looks up its views. A show method
 * then reuses those same views with the texts, sizes and icons of one tile type, and setUvIndex or
 * setVocLevel writes a reading into the main number field and maps it to a level text. Show
 * methods change only what they touch, so sizes or layout params set by an earlier show call stay
 * in place. Call the show method before its matching setter, since showUvTile resets the level
 * text to the safe level.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;

public class ClingMain2SportTrailView extends ClingBaseView {

    private String logTag = ClingMain2SportTrailView.class.getSimpleName();
    private View rootView = null;

    private ImageView iconView = null;
    private TextView titleText = null;
    private TextView timeSpotText = null;
    private TextView distanceText = null;
    private TextView timeIntervalTitleText = null;
    private TextView timeIntervalNumText = null;
    private ImageView nav2DetailIcon = null;
    private ImageView mapIcon = null;
    private TextView nav2DetailText = null;

    /**
     * Stored by setListener; the interface declares no callbacks.
     */
    private TrailListener listener = null;
    protected Context context;
    protected AttributeSet attrs;

    public interface TrailListener {
    }

    public ClingMain2SportTrailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        LogUtil.trace(logTag);
        // With a null root the attach flag has no effect, so the addView call below puts the tree
        // under this view.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.view_main2_tile_sporttrail, null, true);

        iconView = (ImageView) rootView.findViewById(R.id.Imgv_Main2_SportTrailTile_Icon);
        titleText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SportTrailTile_TileTitle);
        timeSpotText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SportTrailTile_TimeSpot);
        distanceText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SportTrailTile_DistanceNum);
        timeIntervalTitleText = (TextView) rootView
                .findViewById(R.id.Txtv_Main2_SportTrailTile_TimeIntervalTitle);
        timeIntervalNumText = (TextView) rootView
                .findViewById(R.id.Txtv_Main2_SportTrailTile_TimeIntervalNum);
        nav2DetailIcon = (ImageView) rootView.findViewById(R.id.Imgv_Main2_SportTrailTile_Nav2Detail);
        mapIcon = (ImageView) rootView.findViewById(R.id.Imgv_Main2_SportTrailTile_MapIcon);
        nav2DetailText = (TextView) rootView.findViewById(R.id.Txtv_Main2_SportTrailTile_Nav2Detail);

        this.addView(rootView);
    }

    /**
     * Fills the main number field with getTimeSpan(start, end, true) and the interval field with
     * getTimeSpan(start, end, false). Both use TimeUtils' start and end times and are formatted by
     * formatHourMinuteCn. Only showPersonalInfoTile calls this.
     */
    private void refreshTrailStats() {
        // fill the main number field with the formatted time span
        String distanceString = TimeUtils.formatHourMinuteCn(
                ClingCommonUtil.getTimeSpan(TimeUtils.getStartTime(), TimeUtils.getEndTime(), true));
        int distanceTextSize = 16;


        // The view's base size is 30, while the span builder receives 16 for the number text.
        distanceText.setTextSize(30);
        distanceText.setText(ClingCommonUtil.buildSizedSpan(distanceString, distanceTextSize, -1));

        // set the time interval and display
        String timeIntervalString = TimeUtils.formatHourMinuteCn(
                ClingCommonUtil.getTimeSpan(TimeUtils.getStartTime(), TimeUtils.getEndTime(), false));

        timeIntervalNumText.setText(ClingCommonUtil.buildSizedSpan(timeIntervalString, 14, -1));
    }

    /**
     * Applies the UV look and shows the safe level until setUvIndex supplies a reading; the icon
     * keeps whatever layout params it already had.
     */
    public void showUvTile() {
        rootView.setBackground(getResources().getDrawable(R.drawable.main2_uv_tilebg));
        iconView.setBackgroundResource(R.drawable.uv_3x);
        titleText.setText(R.string.Txtv_Main2_SportTrailTile_UVTitle);
        timeSpotText.setText(R.string.Txt_Main2_SportTrailTile_CurrentUV);
        timeIntervalTitleText.setText(R.string.Txtv_Main2_SportTrailTile_UVLevelTitle);
        timeIntervalTitleText.setTextSize(12);
        timeIntervalNumText.setTextSize(18);
        timeIntervalNumText.setText(R.string.Txt_UVLevel_Safe);
        mapIcon.setVisibility(View.GONE);
        nav2DetailText.setVisibility(View.VISIBLE);
    }

    /**
     * Bands: up to 3 is safe (negatives included), 4 to 6 medium, 7 to 8 high, and 9 and above
     * extreme. For example, 6 gives medium and 7 gives high. Unlike setVocLevel, this leaves the
     * text color as it was.
     */
    public void setUvIndex(int uvValue) {
        distanceText.setText(String.valueOf(uvValue));
        if (uvValue <= 3) {
            timeIntervalNumText.setText(R.string.Txt_UVLevel_Safe);
        } else if (uvValue > 3 && uvValue <= 6) {
            timeIntervalNumText.setText(R.string.Txt_UVLevel_Medium);
        } else if (uvValue > 6 && uvValue <= 8) {
            timeIntervalNumText.setText(R.string.Txt_UVLevel_High);
        } else {
            timeIntervalNumText.setText(R.string.Txt_UVLevel_Extreme);
        }
    }

    public void showVocTile() {
        rootView.setBackground(getResources().getDrawable(R.drawable.main2_voc_tilebg));
        iconView.setBackgroundResource(R.drawable.air_quality_icon_3x);
        // Replaces the icon's layout params with a 30dp square centered in its parent, dropping
        // any rules the icon had before.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ClingCommonUtil.dp2px(30.0f), ClingCommonUtil.dp2px(30.0f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(layoutParams);

        titleText.setText(R.string.Txtv_Main2_SportTrailTile_AirQualityTitle);
        titleText.setTextSize(16);
        distanceText.setTextSize(22);
        timeSpotText.setText(R.string.Txtv_Main2_SportTrailTile_VOCIndexTitle);
        timeIntervalTitleText.setText(R.string.Txtv_Main2_SportTrailTile_AirIndexTitle);
        timeIntervalTitleText.setTextSize(16);
        timeIntervalNumText.setTextSize(16);
        mapIcon.setVisibility(View.GONE);
        nav2DetailText.setVisibility(View.VISIBLE);
        nav2DetailText.setTextSize(16);
    }

    /**
     * Five bands, each with its own text and color: up to 100 safe, 101 to 250 medium, 251 to 450
     * high, 451 to 700 bad, above 700 extreme. For example, 250 stays medium and 251 becomes high.
     */
    public void setVocLevel(int vocValue) {
        distanceText.setText(String.valueOf(vocValue));
        if (vocValue <= 100) {
            timeIntervalNumText.setText(R.string.Txt_VOCLevel_Safe);
            timeIntervalNumText.setTextColor(getResources().getColor(R.color.todayvocinfo_vocqualitycolorbarperfect));
        } else if (vocValue > 100 && vocValue <= 250) {
            timeIntervalNumText.setText(R.string.Txt_VOCLevel_Medium);
            timeIntervalNumText.setTextColor(getResources().getColor(R.color.todayvocinfo_vocqualitycolorbargood));
        } else if (vocValue > 250 && vocValue <= 450) {
            timeIntervalNumText.setText(R.string.Txt_VOCLevel_High);
            timeIntervalNumText.setTextColor(getResources().getColor(R.color.todayvocinfo_vocqualitycolorbarnormal));
        } else if (vocValue > 450 && vocValue <= 700) {
            timeIntervalNumText.setText(R.string.Txt_VOCLevel_BAD);
            timeIntervalNumText.setTextColor(getResources().getColor(R.color.todayvocinfo_vocqualitycolorbarbad));
        } else {
            timeIntervalNumText.setText(R.string.Txt_VOCLevel_Extreme);
            timeIntervalNumText.setTextColor(getResources().getColor(R.color.todayvocinfo_vocqualitycolorbarharmful));
        }
    }

    /**
     * Applies the connection look with a 42dp icon 15dp from the top-left, and fills both number
     * fields through refreshTrailStats.
     */
    public void showPersonalInfoTile() {
        rootView.setBackground(getResources().getDrawable(R.drawable.main2_personalinfo_tilebg));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ClingCommonUtil.dp2px(42.0f), ClingCommonUtil.dp2px(42.0f));
        layoutParams.leftMargin = ClingCommonUtil.dp2px(15.0f);
        layoutParams.topMargin = ClingCommonUtil.dp2px(15.0f);
        iconView.setLayoutParams(layoutParams);
        iconView.setBackgroundResource(R.drawable.clingtrink_connection_3x);
        titleText.setText(R.string.Txtv_Main2_SportTrailTile_ConnectStateTitle);
        titleText.setTextSize(16);
        timeSpotText.setText(R.string.Txt_Main2_SportTrailTile_CurrentConnectState);
        // Edits the existing params in place, which requires timeSpotText's parent in the layout
        // to be a RelativeLayout; otherwise the cast throws. The ALIGN_BOTTOM rule stays on these
        // params for any later show call.
        RelativeLayout.LayoutParams timeSpotParams = (RelativeLayout.LayoutParams) timeSpotText.getLayoutParams();
        timeSpotParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
        timeSpotText.setLayoutParams(timeSpotParams);
        // Bottom gravity puts the text against the icon's bottom edge, which the rule above aligns
        // it to.
        timeSpotText.setGravity(Gravity.BOTTOM);
        timeSpotText.setTextSize(14);
        timeIntervalTitleText.setText(R.string.Txtv_Main2_SportTrailTile_TimeConnectStateTitle);
        timeIntervalTitleText.setTextSize(14);
        timeIntervalNumText.setTextSize(14);
        mapIcon.setVisibility(View.GONE);
        nav2DetailText.setVisibility(View.VISIBLE);
        nav2DetailText.setTextSize(16);
        refreshTrailStats();
    }

    public void setListener(TrailListener listener) {
        this.listener = listener;
    }
}
