/*
 * Sandbox page that starts minute-data and day-total uploads after moving stored timestamps back a
 * chosen number of days. onCreate restores the last entered day count (default "1"), keeps
 * GeoUtil's current day count and sets it to 36500 while the page is open; onDestroy puts the kept
 * value back. The minute button moves the last upload time back by N days, stores it as both
 * upload and day-total time, then calls doMinuteDatasUpload. The day-total button stores now minus
 * N days as the day-total time and calls doDayTotalDatasUpload. Both buttons do nothing without a
 * networkService.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

public class UploadMinuteDataActivity extends ClingFinalBaseActivity{

    final private String logTag = UploadMinuteDataActivity.class.getSimpleName();

    @Override
    protected void onRefresh() {

    }

    /**
     * Holds GeoUtil's day count from before the page opened; the initial 31 is replaced in
     * onCreate.
     */
    private long dayCount = 31;

    @Override
    protected void findNavigationBar()
    {
        navigationBar = (NavigationBarView)this.findViewById(R.id.cling_sandbox_upload_minute_data_navigation_bar_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.needNetworkService = true;

        if(navigationBar != null){
            navigationBar.setNavTitle("Upload Minute Data");
        }

        final ClingSharedPreferenceUtil prefUtil = ClingSharedPreferenceUtil.getInstance();

        final EditText dayCountEdit = (EditText)this.findViewById(R.id.cling_sandbox_upload_minute_data_edittext_day_count);
        // The text last entered here, or "1" when none has been saved.
        String sandboxData = prefUtil.getSandboxMinuteData();
        if(sandboxData == null){
            sandboxData = "1";
        }
        dayCountEdit.setText(sandboxData);

        // Saved before the override below; a value of zero or less falls back to 31.
        this.dayCount = GeoUtil.getDayCount();
        if(this.dayCount <= 0){
            this.dayCount = 31;
        }
        // Stays in force until onDestroy restores the saved count.
        GeoUtil.setDayCount(36500);

        final Button btnUpload = (Button)this.findViewById(R.id.cling_sandbox_upload_minute_data_btn_upload);

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (networkService == null) {
                    return;
                }

                final String dayCountStr = dayCountEdit.getText().toString();

                // The text is saved before any check, so even empty input is what the field shows
                // next time.
                prefUtil.setSandboxMinuteData(dayCountStr);

                if(dayCountStr == null || dayCountStr.length() <= 0){
                    return;
                }
                // Long.valueOf throws NumberFormatException for text that is not a whole number.
                final long dayNumbers = Long.valueOf(dayCountStr);

                if(dayNumbers <= 0){
                    return;
                }

                final ClingSharedPreferenceUtil prefUtil = ClingSharedPreferenceUtil.getInstance();
                final long lastUploadTime = prefUtil.getLastUploadTime();

                // For example a last upload time of 1000000 and 2 days gives 1000000 - 172800 =
                // 827200.
                long newLastUploadTime = lastUploadTime - dayNumbers * 24l * 3600l;
                prefUtil.saveUploadTimeIfValid(newLastUploadTime);
                prefUtil.storeDayTotalTimeIfValid(newLastUploadTime);

                networkService.doMinuteDatasUpload();

            }
        });

        final Button btnDayTotalUpload = (Button)this.findViewById(R.id.cling_sandbox_upload_daytotal_data_btn_upload);

        btnDayTotalUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (networkService == null) {
                    return;
                }

                final String dayCountStr = dayCountEdit.getText().toString();

                prefUtil.setSandboxMinuteData(dayCountStr);

                if(dayCountStr == null || dayCountStr.length() <= 0){
                    return;
                }
                final long dayNumbers = Long.valueOf(dayCountStr);

                if(dayNumbers <= 0){
                    return;
                }

                final ClingSharedPreferenceUtil prefUtil = ClingSharedPreferenceUtil.getInstance();

                // Day totals are moved back from the current time rather than from the last upload
                // time, and only the day-total time is stored.
                long currentTime = TimeUtils.getCurrentTimestamp();

                long newLastUploadTime = currentTime - dayNumbers * 24l * 3600l;
                prefUtil.storeDayTotalTimeIfValid(newLastUploadTime);

                networkService.doDayTotalDatasUpload();

            }
        });
    }

    @Override
    public void onDestroy(){

        // Restores the day count saved in onCreate before the base class tears down.
        GeoUtil.setDayCount(this.dayCount);

        super.onDestroy();
    }

    @Override
    protected void setActivityContentLayout()
    {
        this.setContentView(R.layout.activity_sandbox_upload_minute_data);
    }
}
