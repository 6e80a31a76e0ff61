/*
 * Lists the minute timestamps kept in AppState and inserts an error row wherever two neighbouring
 * timestamps are more than 60 seconds apart. The list is rebuilt on creation, on loadData and on
 * each upload-finished broadcast, which is received only between onResume and onPause. The share
 * icon opens an input dialog; the submitted address text is saved, the table in dataList is
 * written to a region- and time-named file, and that file is passed to sendEmail. dataList is the
 * one list shared by loadTimestamps, the adapter and the file text.
 */
package com.tortavia.cling.menu.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MinuteTimestampActivity extends ClingFinalBaseActivity {

    private String logTag = MinuteTimestampActivity.class.getSimpleName();
    /**
     * Subfolder under ClingCommonUtil.getSdCardPath() where timestamp files are written.
     */
    private String folderName = "bleminutetimestamp";

    /**
     * Created on the first refresh that has rows; later refreshes only notify it, because it keeps
     * showing the same dataList instance.
     */
    private SimpleAdapter adapter = null; // the adapter for the load more
                                          // listview
    private String lockKey = "lock";
    /**
     * Row-map keys for the two columns, in the same order as viewIds; buildTimestampText also
     * passes them to buildTableText.
     */
    private String keys[] = {
            "timestamp", "date"
    };

    private int viewIds[] = {
            R.id.view_sandbox_mintimestamp_item_txtv_timestamp, R.id.view_sandbox_mintimestamp_item_txtv_date
    };

    ArrayList<Map<String, Object>> dataList = null;

    /**
     * The address text is saved even when writing the file fails; a null attachment ends the send
     * there.
     */
    private void sendTimestampEmail(String addressListString) {
        final File attachment = writeTimestampFile();

        // save to sp
        ClingSharedPreferenceUtil su = ClingSharedPreferenceUtil.getInstance();
        su.setSandboxEmailAddress(addressListString);
        if (attachment == null) {
            return;
        }

        // Addresses are split on single spaces, matching the hint in the input dialog.
        final String[] emails = addressListString.split(" ");
        String timeString = TimeUtils.formatDateTimeString(TimeUtils.getCurrentMillis() / 1000);
        sendEmail(emails, "Android: Minute Timestamp " + AppState.getInstance().region + " " + timeString,
                ClingCommonUtil.getEmailBody(), attachment);
    }

    /**
     * Rebuilds the list only for the upload-finished action; it is registered in onResume and
     * unregistered in onPause.
     */
    protected final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL"
                    .equals(intent.getAction())) {
                refreshList();
            }
        }
    };

    protected static IntentFilter createUploadFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL");
        return filter;
    }

    /**
     * Rebuilds dataList in place from AppState timestamps, treated as seconds. With no timestamps,
     * the previous rows stay as they are. For example, 1000, 1060 and 1200 give four rows: 1000,
     * 1060, a "Lost data!!! 140s" row, then 1200. A gap of exactly 60 adds no error row.
     */
    private void loadTimestamps() {
        AppState state = AppState.getInstance();

        ArrayList<Long> timestamps = state.getTimestamps();
        if (timestamps != null && timestamps.size() > 0) {
            if (dataList == null) {
                dataList = new ArrayList();
            }
            // Cleared rather than replaced, so an adapter that already exists keeps pointing at
            // the live list.
            dataList.clear();
            for (int i = 0; i < timestamps.size(); i++) {
                long timestamp = timestamps.get(i);
                if (i > 0) {
                    long diff = timestamp - timestamps.get(i - 1);
                    // minute time > 60 seconds
                    if (diff > 60) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put(keys[0], "Lost data!!! " + diff + "s");
                        item.put(keys[1], "ERROR found");
                        dataList.add(item);
                    }
                }
                
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(keys[0], String.valueOf(timestamp));
                item.put(keys[1], TimeUtils.formatDateTimeString(timestamp));
                dataList.add(item);
            }
        }
    }
    
    private void refreshList() {
        // The broadcast receiver and loadData both call this; runOnUiThread runs the Runnable at
        // once on the UI thread and queues it from any other thread, so adapter changes always
        // happen on the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadTimestamps();

                // An empty list creates no adapter, so the list view stays unset until timestamps
                // exist.
                if (dataList != null && dataList.size() > 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();

                    } else {
                        adapter = new SimpleAdapter(MinuteTimestampActivity.this, dataList,
                                R.layout.view_sandbox_mintimestamp_item, keys, viewIds);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * Ends the pull indicators right after requesting the rebuild; from the UI thread, the rebuild
     * has already run by then.
     */
    @Override
    protected void loadData() {
        refreshList();

        stopRefresh();

        stopListRefresh();
    }

    /**
     * Prefills the dialog with the saved address list; the submitted text arrives in
     * onInputSubmitted.
     */
    private void showEmailShareDialog() {
        showInputDialog(ClingSharedPreferenceUtil.getInstance().getSandboxEmailAddress(), "Email(Seperate by space)",
                "Send", R.drawable.social_post_2x);
    }

    private String buildTimestampText() {
        return buildTableText(dataList, keys);
    }

    /**
     * Names the file after the region, with spaces turned to underscores and "cling" used when the
     * region is null, plus the time; for example, "bleminutetimestamp_US_West_<time>.txt". If
     * buildTableText returns null, getBytes throws, and the catch returns null.
     */
    private File writeTimestampFile() {
        String timeString = TimeUtils.formatDateTimeString(TimeUtils.getCurrentMillis() / 1000).replace(":", "_")
                .replace("/", "_").replace(" ", "_").replace(" ", "_");

        String timestampContent = buildTimestampText();
        String region = AppState.getInstance().region;

        if (region != null) {
            region = region.replace(" ", "_");
        } else {
            region = "cling";
        }
        String fileName = "bleminutetimestamp_" + region + "_" + timeString + ".txt";

        File myFile = null;

        try {
            String fullFolderName = ClingCommonUtil.getSdCardPath() + this.folderName;
            makeDirectory(fullFolderName);

            myFile = new File(fullFolderName + File.separator + fileName);
            if (!myFile.exists()) {
                myFile.getParentFile().mkdirs();
                myFile.createNewFile();
            }

            RandomAccessFile file = new RandomAccessFile(myFile, "rwd");
            try {
                // Seeking to the current length appends when a file with the same name already
                // exists.
                file.seek(myFile.length());
                file.write(timestampContent.getBytes());
            } finally {
                file.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            myFile = null;
        }

        return myFile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(logTag);

        if (navigationBarView != null) {
            navigationBarView.setNavTitle("Debug Minute Timestamp");
            // The share icon triggers onNavRightClick, which opens the email dialog.
            navigationBarView.setNavRightImage(R.drawable.social_content_share_2x);
        }

        if (listView != null) {
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
        }

        // Fills the list once at creation; later updates come from the receiver and loadData.
        refreshList();
    }

    @Override
    protected void initData() {
    }

    /**
     * There is nothing further to load, so only the indicators are stopped.
     */
    @Override
    protected void onLoadMore(boolean manually) {
        stopLoadMore();
        stopListRefresh();
    }

    @Override
    protected void onNavRightClick() {
        showEmailShareDialog();
    }

    @Override
    protected void onInputSubmitted(String text) {
        sendTimestampEmail(text);
    }

    @Override
    protected void onPause() {
        // Unregistering here matches the registration in onResume, so the receiver is active only
        // while the screen is resumed.
        unregisterReceiver(uploadReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(uploadReceiver, createUploadFilter());
    }
}
