/*
 * Shows a weight tile: the current weight with its unit, a BMI computed from it and the user's
 * cached height, a BMI category text, and a chart of weight records. The constructor inflates the
 * layout, and getViews creates the chart view in code and places it in its container, so setView
 * can only be used after construction. setView configures the chart and feeds it the passed list.
 * The weight shown as text comes separately, from the first record returned by
 * HealthRecordDao.getRecords(1).
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.charts.WeightFatChartView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ClingMainWeightTileView extends ClingBaseView{
    private String tagName = ClingMainWeightTileView.class.getSimpleName();

    private View contentView     = null;

    private TextView      tileItemNumText          = null;
    private TextView        bmiValueText           = null;
    private TextView        bodyValueText          = null;
    private TextView        healthRangeValueText   = null;

    private RelativeLayout    chartContainer       = null;
    private WeightFatChartView chartView = null;

    public ClingMainWeightTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.initTag(tagName);

        this.context = context;
        this.attributes = attrs;

        contentView = LayoutInflater.from(context).inflate(R.layout.view_main2_tile_weight,null,true);
        getViews();
        addView(contentView);
    }

    private void getViews(){
        tileItemNumText        = (TextView) contentView.findViewById(R.id.Txtv_Main2_WeightTile_TileItemNum);
        bmiValueText           = (TextView) contentView.findViewById(R.id.Txtv_Main2_WeightTile_ItemBMIValue);
        bodyValueText          = (TextView) contentView.findViewById(R.id.Txtv_Main2_WeightTile_ItemBodyValue);
        healthRangeValueText   = (TextView) contentView.findViewById(R.id.Txtv_Main2_WeightTile_ItemHealthRangeValue);

        chartContainer         = (RelativeLayout) contentView.findViewById(R.id.Rlay_Main2_WeightTile_ItemChartViewContainer);
        // The chart is created in code with this view's attributes and sized to fill its
        // container, rather than being declared in the layout.
        chartView = new WeightFatChartView(context,attributes);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        chartView.setLayoutParams(layoutParams);
        chartContainer.addView(chartView);
    }

    public void setView(ArrayList<WeightRecord> datas){
        LogUtil.logDebug(tagName, "setChartView is in");

        int height = ClingCommonUtil.dpToPx(5);
        int weight = ClingCommonUtil.dpToPx(5);

        chartView.setChartType(0);
        chartView.setTimeType(0);
        chartView.setXmetricType(1);
        chartView.setChartData(height, weight, datas, 1);

        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();

        // The displayed weight does not come from datas. It is the first element of a fresh query,
        // and it stays 0 when that query returns null or no records.
        ArrayList<WeightRecord> tempDatas = HealthRecordDao.getInstance().getRecords(1);
        float currentWeight = 0;
        if(tempDatas != null && tempDatas.size() > 0){
            currentWeight = (float) tempDatas.get(0).getWeight();
        }

        // A cached height of 0 gives a BMI of 0.
        float userHeight = userProfile.height;
        // "##0.0" always prints one decimal and at least one integer digit, so 0 prints as "0.0"
        // and 72.46 as "72.5".
        DecimalFormat df = new DecimalFormat("##0.0");
        String tileItemNum = df.format(currentWeight) + getResources().getString(R.string.Text_Unit_KiloGram2);
        // height is in centimetres
        float bmi   = userHeight > 0 ? currentWeight/(userHeight/100.0f*userHeight/100.0f) : 0f;
        String bmiText = df.format(bmi);

        tileItemNumText.setText(ClingCommonUtil.buildHighlightedText(tileItemNum,9,Color.WHITE));
        bmiValueText.setText(bmiText);
        // The category is chosen from the unrounded bmi, not from the one-decimal string shown
        // beside it.
        bodyValueText.setText(ClingCommonUtil.getBmiCategoryText(bmi));
    }
}
