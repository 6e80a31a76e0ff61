/*
 * Debug menu that lists thirteen test pages and opens one when its row is pressed. initList builds
 * one single-key map per row and binds them to the list through a SimpleAdapter, and onItemPressed
 * maps the pressed position to an activity through the integer constants. The order of the titles
 * in initList and the values of those constants have to agree: position 1 opens DebugLogActivity
 * and 13 opens DbTestActivity. onCreate sets the title, turns off both pull gestures on the list
 * and then builds the rows.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SandboxActivity extends ClingFinalBaseActivity{
    private SimpleAdapter adapter;
    private String logTag = SandboxActivity.class.getSimpleName();

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onNetworkReady(){
    }

    /**
     * Row constants run 1 to 13 in the same order as the titles added in initList; a new row needs
     * a title in the matching place, a constant and a switch case.
     */
    private final int debugLogItem = 1;
    private final int bleSignalItem = 2;
    private final int minuteDataItem = 3;
    private final int minuteTimestampItem = 4;
    private final int bleTimingItem = 5;
    private final int bleDisconnectCountItem = 6;
    private final int uploadMinuteDataItem = 7;
    private final int bleCommandDbgItem = 8;
    private final int reportLostDeviceItem = 9;
    private final int bezierTestItem  = 10;
    private final int staminaTestItem  = 11;
    private final int loginTestItem  = 12;
    private final int dbTestItem  = 13;

    /**
     * Each row is a map with the single key "title"; the order of the add calls sets the row order
     * on screen.
     */
    private void initList(){
        String[] from={"title"};
        int[] to ={R.id.view_sandbox_item_txtv_title};
        List<Map<String,Object>> myData = new ArrayList<Map<String,Object>>();

        Map<String,Object> map = new HashMap<String,Object>();
        map.put(from[0], "Debug log");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "BT Signal");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Email Minute Data");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Debug Data Sync");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "BLE Timing Debug");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Ble Disonnect Count Test");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Upload Minute Data to Server");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Debug Ble Command");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Searching Cling Device");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Bezier Test");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Stamina Test");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Login Text");
        myData.add(map);

        map = new HashMap<String,Object>();
        map.put(from[0], "Db Text");
        myData.add(map);

        // The from and to arrays pair the "title" key with the item layout's text view, one entry
        // each.
        adapter = new SimpleAdapter(this,myData,R.layout.view_sandbox_item,from,to);

        // refreshListView must already be set when initList runs, since it is used here without a
        // check.
        refreshListView.setAdapter(adapter);
    }

    @Override
    protected void onItemPressed(int position){
       // Positions outside 1 to 13, including 0, match no case and do nothing.
       switch (position){
           case debugLogItem:
               startPage(DebugLogActivity.class);
               break;
           case bleSignalItem:
               startPage(BleDeviceSignalActivity.class);
               break;
           case minuteDataItem:
               startPage(MinuteDataActivity.class);
               break;
           case minuteTimestampItem:
               startPage(MinuteTimestampActivity.class);
               break;
           case bleTimingItem:
               startPage(BleTimingActivity.class);
               break;
           case bleDisconnectCountItem:
               startPage(BleDisconnectCountTestActivity.class);
               break;
           case uploadMinuteDataItem:
               startPage(UploadMinuteDataActivity.class);
               break;
           case bleCommandDbgItem:
               startPage(BleCommandDbgActivity.class);
               break;
           case reportLostDeviceItem:
               // This row is titled "Searching Cling Device" in initList.
               startPage(ReportMyLostedDeviceActivity.class);
               break;
           case bezierTestItem:
               startPage(BezierTestActivity.class);
               break;
           case staminaTestItem:
               startPage(StaminaTestActivity.class);
               break;
           case loginTestItem:
               startPage(LoginTestActivity.class);
               break;
           case dbTestItem:
               startPage(DbTestActivity.class);
               break;
       }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.enableTag(logTag);
        // navigationBar and refreshListView come from the base activity and are checked before
        // use.
        if(navigationBar != null){
           navigationBar.setNavTitle("Sandbox");
        }

        if(refreshListView != null){
            // The list is a fixed menu, so both pull-to-load and pull-to-refresh are turned off.
            refreshListView.setPullLoadEnable(false);
            refreshListView.setPullRefreshEnable(false);
        }
        initList();

    }
}
