/*
 * Shows one SpO2 tile. The constructor inflates the tile layout and places an SPO2ChartView that
 * fills the chart container. setView writes the SpO2 reading of the last sample, divided by ten,
 * as the headline number, then configures the chart and passes every sample to it as ChartSamples.
 * getViews must run before setView, because setView uses the text view and the chart that getViews
 * looks up or creates.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.charts.SPO2ChartView;
import com.tortavia.cling.charts.WeightFatChartView;
import com.tortavia.cling.model.ChartSample;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.Logger;
import com.tortavia.clingsdk.model.MinuteData;

import java.util.ArrayList;

public class ClingMainSPO2TileView extends ClingBaseView {
    private String   logTag = ClingMainSPO2TileView.class.getSimpleName();
    private View     tileView = null;
    private TextView itemNumText = null;
    private RelativeLayout chartContainer = null;
    private WeightFatChartView weightFatChart = null;
    private SPO2ChartView spo2Chart = null;


    public ClingMainSPO2TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.enter(logTag);

        this.context = context;
        this.attributes = attrs;
        // With a null root the attach flag has no effect, so the inflated tile is attached
        // explicitly by addView below.
        tileView = LayoutInflater.from(context)
                .inflate(R.layout.view_main2_tile_spo2, null, true);

        getViews();
        addView(tileView);
    }

    private void getViews() {
        itemNumText =
                (TextView)tileView.findViewById(R.id.Txtv_Main2_SPO2Tile_TileItemNum);
        chartContainer =
                (RelativeLayout)tileView.findViewById(R.id.Rlay_Main2_SPO2Tile_ItemChartViewContainer);

        spo2Chart = new SPO2ChartView(context, attributes);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        spo2Chart.setLayoutParams(layoutParams);
        chartContainer.addView(spo2Chart);

    }

    public void setView(final ArrayList<MinuteData> minuteData) {
        Logger.debug(logTag, "ClingMainSPO2TileView setChartView is in");
        // These 5dp margins reach SPO2ChartView.setData, which widens each side by a further 30dp
        // label strip.
        int leftMarginPx = DimenUtils.dpToPx(5);
        int rightMarginPx = DimenUtils.dpToPx(5);

        // On null or empty data the headline text keeps whatever it showed before, but the chart
        // below is still configured and fed.
        if(minuteData == null || minuteData.size() <= 0) {
            //do nothing here
        } else {
            Logger.debug(logTag, "Last SPO2 is " + minuteData.get(minuteData.size() - 1).spo2 / 10);
            // The value comes from the last element in list order; for example, a stored 975 shows
            // as 97.
            itemNumText.setText(String.valueOf((int)Math.floor(minuteData.get(minuteData.size() - 1).spo2 / 10)));
        }
        // Sets area fill, index-based x spacing and the date-label format; they must be set before
        // setData, whose deferred drawing reads them.
        spo2Chart.setConnectMode(1);
        spo2Chart.setTimeType(0);
        spo2Chart.setXmetricType(2);

        ArrayList<ChartSample> testsampdata = DimenUtils.toChartSamples(minuteData);

        // Layout mode 1 selects the chart's compact grid insets.
        spo2Chart.setData(leftMarginPx, rightMarginPx, testsampdata, 1);

    }
}
