/*
 * Fills a StaminaView with random samples so the chart can be tried with varying amounts of data.
 * onCreate creates the view in code, stretches it over the container and calls onDataGenClicked
 * once with a null view. Each call picks a new sample count, shows it in a toast, builds that many
 * samples in generateData, picks x-axis type 1 or 2 at random and refreshes the view. generateData
 * reads dataCount and random, so both must be set first.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.staminaview.StaminaView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.runmoresdk.model.RoutePoint;
import com.tortavia.runmoresdk.model.StaminaSample;

import java.util.ArrayList;
import java.util.Random;

public class StaminaTestActivity extends ClingFinalBaseActivity{

    /**
     * Set by onDataGenClicked before generateData runs; generateData loops over it and divides by
     * it.
     */
    private long dataCount;

    Random random;
    private StaminaView staminaView;

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void findNavigationBar() {

        navigationBar = (NavigationBarView)this.findViewById(R.id.cling_stamina_test_navigation_bar_view);
    }

    ArrayList<StaminaSample> generateData()
    {
        ArrayList<StaminaSample> sampleArray = new ArrayList<StaminaSample>();
        // Samples start 127 days (3600*24*127 seconds) before now.
        long nowTimestamp = (TimeUtils.getNowSeconds()-3600*24*127);
        for (int i = 0; i < dataCount ; i++){
            StaminaSample item = new StaminaSample();
            item.point = new RoutePoint();
            // Altitude is 0 to 1999, distance steps by 50 with 0 to 49 of noise, and timestamps
            // step by 5 seconds with 0 to 4 of jitter.
            item.point.altitude = (Math.abs(random.nextInt())%2000);
            item.point.distance = i*50+(Math.abs(random.nextInt())%50);
            item.timestamp = i*5+nowTimestamp+(Math.abs(random.nextInt())%5);
            // Each value falls from 100 by i*drop/dataCount in integer division, less 0 to 4 of
            // noise; with dataCount 100 and i 50, aerobic is 100-1550/100 = 85 before noise.
            // Aerobic drops by up to 31, anaerobic by 73 and stamina by 92.
            item.aerobic = 100-(int)(1.0*i*31)/(int)(dataCount)-(Math.abs(random.nextInt())%5);
            item.anaerobic = 100-(int)(1.0*i*73)/(int)(dataCount)-(Math.abs(random.nextInt())%5);
            item.stamina = 100-(int)(1.0*i*92)/(int)(dataCount)-(Math.abs(random.nextInt())%5);
            sampleArray.add(item);
        }
        return sampleArray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.enableTag(simpleClassName);
        navigationBar.setNavTitle("Stamina Test");
        RelativeLayout layoutContainer = (RelativeLayout)findViewById(R.id.cling_stamina_test_layout);
        random = new Random();

        // Built in code with no attributes and sized to fill the container.
        staminaView = new StaminaView(this,null);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        staminaView.setLayoutParams(lp);
        layoutContainer.addView(staminaView);
        onDataGenClicked(null);

    }
    public void onDataGenClicked(View v){
        // The absolute value of a random int modulo 10000 plus one, e.g. 12345 gives 2346.
        dataCount = Math.abs(random.nextInt())%10000+1;
        String strMessage = String.format("测试数据个数: "+dataCount);
        showToast(strMessage);

        ArrayList<StaminaSample> sampleArray = generateData();

        staminaView.setData(sampleArray);
        // Chooses x-axis type 1 or 2 at random for each new data set.
        staminaView.setXAxisType(Math.abs(random.nextInt())%2+1);
        staminaView.refresh();
    }

    @Override
    protected void setActivityContentLayout()
    {
        this.setContentView(R.layout.activity_staminatest);
    }
}
