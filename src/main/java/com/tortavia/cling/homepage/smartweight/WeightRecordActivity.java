/*
 * Sets up a weight-record screen on a BLE base activity. Overridden hooks supply the layout and
 * navigation bar, and onCreate titles the bar and attaches click listeners to the manual and
 * smart-scale buttons.
 */
package com.tortavia.cling.homepage.smartweight;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;

public class WeightRecordActivity extends ClingBleBaseActivity {

    @Override
    protected void findNavigationBar() {
        // The base version runs first, and the field is then set to this layout's bar, which is
        // the one onCreate titles.
        super.findNavigationBar();
        this.navigationBar = (NavigationBarView) this.findViewById(R.id.nbv_weight_record);
    }

    @Override
    protected void setActivityContentLayout() {
        // The base hook runs before this layout is set, so this layout is the content view
        // afterwards.
        super.setActivityContentLayout();
        this.setContentView(R.layout.activity_weight_record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace("WeightRecordActivity");

        // Relies on navigationBar having been assigned in findNavigationBar before this point.
        navigationBar.setNavTitle(R.string.weight_record_title);
        ((Button) findViewById(R.id.btn_manual_record)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((Button) findViewById(R.id.btn_record_with_smart_scale)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

}
