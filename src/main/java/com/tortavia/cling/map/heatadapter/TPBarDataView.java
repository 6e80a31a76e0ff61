/*
 * Chart marker view that inflates the given layout and shows one line of text in its TextView;
 * setData applies fixed pixel padding (38 left and right, 18 top and bottom), then sets the text.
 */
package com.tortavia.cling.map.heatadapter;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.tortavia.cling.R;

public class TPBarDataView extends MarkerView {


    private TextView tvData;

    public TPBarDataView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvData = (TextView)findViewById(R.id.textview_trail_report_bar_data);

    }

    public void setData(String strData) {
        tvData.setPadding(38,18,38,18);
        tvData.setText(strData);

    }
}
