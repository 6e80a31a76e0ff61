/*
 * Shows one heart-rate-zone row on a trend screen: a zone title, a percentage, a progress bar and
 * a duration. The constructor inflates the layout and keeps its four child views. updateZone then
 * fills them for one zone: it picks the zone's title string and progress drawable, then writes the
 * percent and the formatted seconds.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;

public class ClingTrendHrZoneView extends ClingBaseView
{

    private static final String TAG = "ClingTrendHrZoneView";
    private View contentView;
    private TextView percentView;
    private ProgressBar progressBar;
    private TextView timeView;
    private TextView titleView;
    private int zoneIndex;

    public ClingTrendHrZoneView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        contentView = null;
        titleView = null;
        percentView = null;
        timeView = null;
        progressBar = null;
        zoneIndex = 1;
        LogUtil.trace(TAG);
        this.context = context;
        attributes = attrs;
        // With a null root the attach flag has no effect and the layout root's layout_ attributes
        // are dropped; addView attaches the inflated view afterwards.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_trendhrzone, null, true);
        titleView = (TextView)contentView.findViewById(R.id.Txtv_TrendHrZoneView_Title);
        percentView = (TextView)contentView.findViewById(R.id.Txtv_TrendHrZoneView_Percent);
        timeView = (TextView)contentView.findViewById(R.id.Txtv_TrendHrZoneView_Time);
        progressBar = (ProgressBar)contentView.findViewById(R.id.Pgbar_TrendHrZoneView_Percent);
        addView(contentView);
    }

    /**
     * zone is 0..4; any other value leaves the row unchanged. percent 37.46
     * shows "37.5%" and sets progress to 37. seconds is formatted by formatSignedHms.
     */
    public void updateZone(int zone, int seconds, float percent)
    {
        if (zone < 5 && zone >= 0)
        {
            switch (zone)
            {
            // Zones map as 0 base activity, 1 warm-up, 2 endurance, 3 aerobic and 4 anaerobic,
            // each with its own bar drawable; the order of the cases does not matter.
            case 1: // '\001'
                titleView.setText(getResources().getString(R.string.Txtv_trailrecordtrend_hrzone_WarmUpTitle));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.trailtrendhrzone_warmup));
                break;

            case 2: // '\002'
                titleView.setText(getResources().getString(R.string.Txtv_trailrecordtrend_hrzone_EnduranceTitle));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.trailtrendhrzone_endurace));
                break;

            case 0: // '\0'
                titleView.setText(getResources().getString(R.string.Txtv_trailrecordtrend_hrzone_BaseActTitle));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.trailtrendhrzone_baseact));
                break;

            case 3: // '\003'
                titleView.setText(getResources().getString(R.string.Txtv_trailrecordtrend_hrzone_AerobicTitle));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.trailtrendhrzone_aerobic));
                break;

            case 4: // '\004'
                titleView.setText(getResources().getString(R.string.Txtv_trailrecordtrend_hrzone_AnaerobicTitle));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.trailtrendhrzone_anaerobic));
                break;
            }
            // String.format uses the default locale, so some locales show a decimal comma, such as
            // 37,5%.
            percentView.setText(String.format("%.1f%%", new Object[] {
                Float.valueOf(percent)
            }));
            // Math.round rounds halves up, so 37.5 sets the progress to 38.
            progressBar.setProgress(Math.round(percent));
            timeView.setText(TimeUtils.formatSignedHms(seconds));
        }
    }
}
