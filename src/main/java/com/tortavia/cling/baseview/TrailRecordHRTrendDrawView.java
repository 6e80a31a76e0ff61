/*
 * Plots heart-rate samples as a line inside a draw zone and lets the user drag a flag marker along
 * it. setData stores the samples and margin, then waits for the draw zone's first global layout,
 * when its size is known. At that point it computes the Y range, turns the samples into pixel
 * points with buildPoints, and adds the plot view, flag view and heart icon. Once the flag has its
 * own first layout it is placed at the centre. After that, touch DOWN/MOVE events call
 * updateFlagPosition, which reads the shared mData, mMargin, mYMax and mYMin that the layout
 * callback set.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Point;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

public class TrailRecordHRTrendDrawView extends RelativeLayout {

    private static final String TAG = TrailRecordHRTrendDrawView.class.getSimpleName();
    Context             mContext;
    private View mContentView = null;
    private RelativeLayout mDrawZone = null;
    private ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> mData;
    private SportChartFlagView      mFlagView = null;
    private ImageView mHeartIcon = null;
    private TrailHRPlotView mPlotView = null;
    /**
     * Set inside the layout callback in setData and read by updateFlagPosition to place the heart
     * icon on the same scale as the plotted line.
     */
    private int                     mYMax, mYMin;
    private int                     mPointCount = 0;
    private int mTimeSpan = 0;
    /**
     * Horizontal inset on both sides of the plot view; used again to clamp the flag and to map x
     * back to a sample index.
     */
    private int                     mMargin;

    public TrailRecordHRTrendDrawView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        LogUtil.trace(TAG);
        // With a null root the inflated layout comes back unattached, so it is added to this
        // layout explicitly on the next line.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_trailrecordhrtrenddraw, null, true);
        addView(mContentView);
        mDrawZone = (RelativeLayout) mContentView.findViewById(R.id.Rlay_TrailRecordHrTrend_DrawZone);
    }

    /**
     * Sample i gets x = i / count * width, so samples are spread evenly and the last one falls
     * short of the right edge. Y is inverted so yMax maps to the top (0) and yMin to the bottom
     * (height), and rates below 40 are drawn as 40. Example: width 300, height 200, yMax 160, yMin
     * 60, three samples, hr 110 gives x 0, 100, 200 and y = 200 - 0.5 * 200 = 100. A null or empty
     * list returns null.
     */
    private ArrayList<Point> buildPoints(final int width, final int height, final int yMax, final int yMin, ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> arrInfor) {
        if (arrInfor == null || arrInfor.size() <= 0) {
            return null;
        }
        ArrayList<Point> arrPoint = new ArrayList<Point>();
        int pointCount = arrInfor.size();
        for (int i = 0; i < pointCount; i++) {
            Point point = new Point();
            point.x = (int) ((float) i / pointCount * width);
            float temp1 = 0;
            if (arrInfor.get(i).heartrate >= 40) {
                temp1 = (arrInfor.get(i).heartrate - yMin);
            }else{
                temp1 = (40 - yMin);
            }
            float temp2 = temp1 / (yMax - yMin);
            point.y = height - (int) (temp2 * height);
            arrPoint.add(point);
        }

        // Repeats the last y at x = width so the line reaches the right edge of the plot.
        if ((width - arrPoint.get(arrPoint.size() - 1).x) > 0) {
            Point point = new Point();
            point.x = width;
            point.y = arrPoint.get(arrPoint.size() - 1).y;
            arrPoint.add(point);
        }

        return arrPoint;
    }
    /**
     * Does nothing but hide the flag until setData's layout callback has created the plot view and
     * flag.
     */
    private void updateFlagPosition(float posX) {
        if (mPlotView != null && mFlagView != null) {
            mFlagView.setVisibility(View.VISIBLE);
            LogUtil.debug(TAG, "xpos: %f, mRlayBase.getWidth(): %d", posX, mDrawZone.getWidth());
            float xpos = posX;
            // Clamps x to [mMargin, width - mMargin], the span the plot view occupies because it
            // was added with that margin on both sides.
            if (xpos > mDrawZone.getWidth() - mMargin) {
                xpos = mDrawZone.getWidth() - mMargin;
            }
            if (xpos < 0 + mMargin) {
                xpos = 0 + mMargin;
            }

            LogUtil.debug(TAG, "xpos: %f, mRlayBase.getWidth(): %d", xpos, mDrawZone.getWidth());

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFlagView.getLayoutParams();
            int flagSpace = mFlagView.getFlagSpaceLeft();
            // Shifts the flag left by its own reported space so that its pointer, not its left
            // edge, sits on xpos.
            lp.leftMargin = (int) xpos - flagSpace;
            LogUtil.debug(TAG, "flagSpace : %d,   lp.leftMargin:  %d", flagSpace, lp.leftMargin);
            mFlagView.setLayoutParams(lp);
            // The right half (including exactly width/2) and the left half get different setPos
            // values.
            if (xpos >= mDrawZone.getWidth() / 2) {
                mFlagView.setPos(false);
            } else {
                mFlagView.setPos(true);
            }
            // index of the data point under xpos
            int pointIndex = xToIndex(xpos);
            // At the right clamp xToIndex returns exactly mData.size(), so the index is pulled
            // back to the last sample.
            if (pointIndex >= mData.size()) {
                pointIndex = mData.size() - 1;
            }
            // Elapsed time is this sample's timestamp minus the first sample's, each divided by
            // 1000 before subtracting.
            long time = mData.get(pointIndex).timestamp / 1000;
            short hr = mData.get(pointIndex).heartrate;
            String timeString = TimeUtils.formatSignedHms(time - mData.get(0).timestamp/1000);

            SpannableString ss = ClingCommonUtil.highlightDigits(getResources().getString(R.string.TEXT_HEARTRATE2)
                    + ": "+(int)hr+" bpm"+ "\n"
                    + getResources().getString(R.string.TEXT_Time) + ": "
                    + timeString,13);

            mFlagView.setTextAlign(Gravity.CENTER_HORIZONTAL);
            mFlagView.setLeftPadding(ClingCommonUtil.dpToPx(3f), 0, 0, 0);
            mFlagView.setRightPadding(ClingCommonUtil.dpToPx(3f), 0, 0, 0);
            mFlagView.setTextSize(9);
            mFlagView.setText(ss);
            float realMax=mYMax;
            float heartRateHeight=0;
            short hrValue = mData.get(pointIndex).heartrate;
            //calc heartHeight by HR value
            if(hrValue >= 40) {
                // Fraction from the top, using the same 40 floor and inversion as buildPoints, so
                // the icon lands on the line. Example: yMax 160, yMin 60, hr 110 gives 0.5, and
                // with a 200 px zone heartTop is 100.
                heartRateHeight = (realMax - hrValue) / (realMax - mYMin);
            }else{
                heartRateHeight = (realMax - 40) / (realMax - mYMin);
            }
            int heartTop = (int) (heartRateHeight * mDrawZone.getHeight());
            RelativeLayout.LayoutParams lpHeartIcon = (RelativeLayout.LayoutParams) mHeartIcon
                    .getLayoutParams();
            // The icon is square, so half its width centres it both across and down.
            lpHeartIcon.leftMargin = (int) xpos - mHeartIcon.getWidth() / 2;
            lpHeartIcon.topMargin = heartTop - mHeartIcon.getWidth() / 2;
            mHeartIcon.setLayoutParams(lpHeartIcon);
        }else {
            if (mFlagView != null) {
                mFlagView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Inverse of the x mapping in buildPoints: removes the left margin, then scales by sample
     * count over plot width, truncating. Example: zone width 320, margin 10, 300 samples, x 160
     * gives 150 * 300 / 300 = 150.
     */
    private int xToIndex(float x){
        return (int)((x - mMargin) * mData.size() / (mDrawZone.getWidth() - mMargin *2));
    }

    public void setData(final int pit,final int pointCount, final int timeSpan, final int margin, final ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> data, final int[] arrHRMetric) {
        mData = data;
        mPointCount = pointCount;
        mTimeSpan = timeSpan;
        mMargin = margin;
        LogUtil.debug(TAG, "ClingData.getInstance().mDisplayMetrics.widthPixels is "+AppState.getInstance().displayMetrics.widthPixels);

        ViewTreeObserver vto = mDrawZone.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // With fewer than 5 samples nothing is built and the listener stays registered, so
                // this check runs again on each later layout pass.
                if (data.size() < 5) {
                    return;
                }
                LogUtil.debug(TAG, "mRlayBase width: %d, height: %d", mDrawZone.getWidth(),
                        mDrawZone.getHeight());

                int increment = mDrawZone.getHeight() / 10;

                //percent of arrHRMetric[5] that pit reaches, rounded down to tens, at least 30
                int percent = (int)((float)pit/arrHRMetric[5]*100)/10*10;
                // Example with arrHRMetric[5] = 200: pit 150 gives 75, rounded down to 70; pit 50
                // is below 60, so percent becomes 30.
                if(pit<arrHRMetric[5]*0.3f){
                    percent = 30;
                }
                //Y range: 20% of arrHRMetric[5] below that percent up to 80% above it
                mYMax = arrHRMetric[5]/10*8 + (int)(arrHRMetric[5] *percent/100f);
                // With arrHRMetric[5] = 200 and percent 70, yMax = 160 + 140 = 300 and yMin = 140
                // - 40 = 100. The span always equals arrHRMetric[5] rounded down to a multiple of
                // ten.
                mYMin = (int)(arrHRMetric[5]*percent/100f)-arrHRMetric[5]/10*2;

                LogUtil.debug(TAG, "Draw YMetricMax: %d, YMetricMin: %d", mYMax, mYMin);

                // mPlotView stays null until this point, which is what updateFlagPosition checks
                // before touching any child view.
                mPlotView = new TrailHRPlotView(mContext, null);

                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);

                lp.rightMargin = margin;
                lp.leftMargin = margin;
                mDrawZone.addView(mPlotView, lp);

                // These dimensions match the area the plot view gets from its margins, so the
                // points fill it exactly.
                int plotViewWidth = mDrawZone.getWidth() - margin * 2;
                int plotViewHeight = mDrawZone.getHeight();

                ArrayList<Point> arrPoint = buildPoints(plotViewWidth, plotViewHeight, mYMax,
                        mYMin, data);
                LogUtil.debug(TAG, "arrPoint.size : %d, info.size: %d", arrPoint.size(), data.size());
                mPlotView.setPoints(arrPoint);
                mPlotView.setLineColor(R.color.orange);
                mPlotView.invalidate();

                mFlagView = new SportChartFlagView(mContext, null);
                mFlagView.setImgvFlagRes(R.drawable.flag_smallv2_2x);
                LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mDrawZone.addView(mFlagView, lp2);

                mHeartIcon = new ImageView(mContext);
                mHeartIcon.setImageResource(R.drawable.device_no_connected_icon_01_2x);
                LayoutParams lp3 = new LayoutParams(ClingCommonUtil.dpToPx(10f), ClingCommonUtil.dpToPx(10f));
                lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mDrawZone.addView(mHeartIcon, lp3);

                // The flag's width and flag space are only meaningful after it has been laid out,
                // so its first placement, at the centre, is deferred to its own first layout.
                ViewTreeObserver vto2 = mFlagView.getViewTreeObserver();
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        updateFlagPosition(mDrawZone.getWidth()/2);
                        mFlagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                // Touch handling is attached only after the flag, icon and plot exist.
                mDrawZone.setOnTouchListener(mTouchListener);

                // Removed here so the chart views are created only once per registration.
                mDrawZone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }});
    }

    /**
     * Returning true consumes the DOWN event, which keeps the later MOVE events coming so the flag
     * can follow a drag.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent moveEvent) {

            int action = moveEvent.getAction();

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    updateFlagPosition(moveEvent.getX());
                    break;

            }
            return true;
        }
    };


}
