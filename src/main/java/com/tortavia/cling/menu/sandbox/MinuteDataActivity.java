/*
 * Exports stored minute data, or a copy of the app database, to a file on external storage and
 * hands it to the inherited sendEmail along with the addresses typed on screen. A click on the
 * send button runs sendMailByIntent, which saves the address list and then calls exportDataFile.
 * exportDataFile reads and saves the day count, builds a tab-separated text through
 * buildMinuteText and ClingCommonUtil.getMinuteDataRange, and writes it under the minutedata
 * folder. onCreate restores both text fields from ClingSharedPreferenceUtil, so whatever was typed
 * on the last send appears again on the next visit.
 */
package com.tortavia.cling.menu.sandbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MinuteDataActivity extends ClingFinalBaseActivity {

    /**
     * Tag enabled for LogUtil in onCreate and used for the database-copy log line.
     */
    private String logTag = MinuteDataActivity.class.getSimpleName();
    /**
     * Subfolder name joined straight onto ClingCommonUtil.getSdCardPath(); both export branches
     * write into it.
     */
    private String folderName = "minutedata";
    /**
     * Set only by the database-copy branch of exportDataFile, to the destination path of the copy.
     */
    String dbFilePath;

    /**
     * Returns null when the range yields a null or empty list; otherwise a header line from
     * MinuteData.getTitleLine followed by one toTabString line per non-null record, each ended
     * with CRLF. For example, three records with one null give three lines: the header and two
     * data rows.
     */
    private String buildMinuteText(long startTime, long endTime) {
        StringBuilder builder = null;
        String content = null;

        ArrayList<MinuteData> data = ClingCommonUtil.getMinuteDataRange(startTime, endTime);
        if (data != null && data.size() > 0) {
            builder = new StringBuilder();
            builder.append(MinuteData.getTitleLine());
            builder.append("\r\n");
            for (int i = 0; i < data.size(); ++i) {
                MinuteData md = data.get(i);
                if (md != null) {
                    builder.append(md.toTabString());
                    builder.append("\r\n");
                }
            }
        }

        if (builder != null) {
            content = builder.toString();
        }

        return content;
    }

    /**
     * Returns the written file, or null when the range held no minute data or the minute data file
     * could not be written. A day count below 1 is
     * treated as 1.
     */
    private File exportDataFile() {
        int dayCount = 1;
        EditText dayCountView = (EditText) findViewById(R.id.cling_sandbox_minute_data_edittext_day_count);
        Editable dayCountText = dayCountView.getText();
        if (dayCountText != null) {
            String dayCountString = dayCountText.toString();
            // The raw text is saved before parsing, so empty or non-numeric text such as "abc" is
            // stored as typed and restored by onCreate (empty text is replaced there by "2").
            ClingSharedPreferenceUtil.getInstance().setBleEmailDayCount(dayCountString);
            if (dayCountString != null && dayCountString.length() > 0) {
                try {
                    int count = Integer.valueOf(dayCountString);
                    dayCount = count;
                } catch (NumberFormatException e) {
                    // Text that is not a whole number in int range keeps the default of one day.
                }
            }
        }

        // Zero or negative counts such as "-3" become one day.
        if (dayCount < 1) {
            dayCount = 1;
        }
        
        String fullFolderName = ClingCommonUtil.getSdCardPath() + this.folderName;
        makeDirectory(fullFolderName);

        File temp = null;

        // a day count of 1111 exports a copy of the database instead of minute data
        if (dayCount == 1111) {
            // Resolves the app's private database file named cling_db.db.
            File origin = getDatabasePath("cling_db.db");
            dbFilePath = fullFolderName + File.separator + "cling_db.db";
            temp = new File(dbFilePath);
            // Any earlier copy at the destination is removed before copying.
            if (temp.exists()) {
                temp.delete();
            }
            
            temp.getParentFile().mkdirs();

            
            // The arguments go in the order destination path, then source path.
            ClingCommonUtil.copyFile(dbFilePath, origin.getAbsolutePath());
            
            LogUtil.info(logTag, "db path: " + origin.getPath() + ", dest file: " + dbFilePath 
                    + ", +data+data+com_tortavia_cling+databases+cling_db_db");
            
        } else {
            String contentText = null;
            // End of the query window in seconds, taken from milliseconds divided by 1000.
            long endTime = TimeUtils.getCurrentMillis() / 1000;
            
            // Days beyond the first move the start back by 86400 seconds each; a day count of 3
            // gives 172800, so the window starts 48 hours before now.
            int offset = 24 * 3600 * (dayCount - 1);
            
            long queryStartTime = TimeUtils.getCurrentSeconds() - offset; 
            long queryEndTime = endTime;
    
            contentText = buildMinuteText(queryStartTime, queryEndTime);
            // With no data, no file is written and temp stays null, so the caller gets no
            // attachment.
            if (contentText != null && contentText.length() > 0) {
                // Colons, slashes and spaces in the formatted time become underscores so the text
                // can sit inside a file name.
                String timeText = TimeUtils.formatDateTimeString(TimeUtils.getCurrentMillis() / 1000).replace(":", "_")
                        .replace("/", "_").replace(" ", "_").replace(" ", "_");

                String fileName = "mindata_" + timeText + ".txt";
                
                try {
                    temp = new File(fullFolderName + File.separator + fileName);
                    // Deleting and recreating leaves an empty file, so the seek below lands at
                    // position 0 and the file holds only this export.
                    if (temp.exists()) {
                        temp.delete();
                    }
                    temp.getParentFile().mkdirs();

                    temp.createNewFile();

                    // Mode "rwd" writes each change to the file content through to the storage
                    // device synchronously.
                    RandomAccessFile file = new RandomAccessFile(temp, "rwd");
                    try {
                        file.seek(temp.length());
                        file.write(contentText.getBytes());
                    } finally {
                        file.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    temp = null;
                }
            }
        }
        
        return temp;
    }

    @Override
    public void setActivityContentLayout() {
        setContentView(R.layout.activity_sandbox_minute_data);
    }

    @Override
    protected void initNavigationBar() {
        navigationBarView = (NavigationBarView) findViewById(R.id.cling_sandbox_minute_data_navigation_bar_view);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onLoadMore(boolean manually) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(logTag);

        if (navigationBarView != null) {
            navigationBarView.setNavTitle("Minute Data");
        }

        // listView comes from the base class and may be null; both pull gestures are turned off
        // because this screen loads no list.
        if (listView != null) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }

        Button sendButtonView = (Button) findViewById(R.id.cling_sandbox_minute_data_btn_send_email);
        sendButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMailByIntent();
            }
        });

        EditText emailView = (EditText) findViewById(R.id.cling_sandbox_minute_data_edittext_email_address_list);
        ClingSharedPreferenceUtil su = ClingSharedPreferenceUtil.getInstance();
        // Restores the address list that sendMailByIntent saved on the last send.
        String addressList = su.getSandboxEmailAddress();
        if (addressList != null) {
            emailView.setText(addressList);
        }
        
        EditText dayCountView = (EditText) findViewById(R.id.cling_sandbox_minute_data_edittext_day_count);
        String dayCountString = su.getBleEmailDayCount();
        // With no saved value, the field shows 2, which is the current window plus one earlier day
        // (an offset of 86400 seconds).
        if (dayCountString == null || dayCountString.length() <= 0) {
            dayCountString = "2";
        }
        dayCountView.setText(dayCountString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Always returns 1. Nothing is sent when the address text is empty. The text is split on
     * single spaces, so text made only of spaces splits into zero elements and is skipped by the
     * length check.
     */
    public int sendMailByIntent() {
        int ret = 1;

        EditText addressListView = (EditText) findViewById(R.id.cling_sandbox_minute_data_edittext_email_address_list);
        Editable addressListText = addressListView.getText();
        if (addressListText != null) {
            String addressListString = addressListText.toString();
            if (addressListString != null && addressListString.length() > 0) {
                String[] emails = addressListString.split(" ");

                if (emails.length > 0) {
                    ClingSharedPreferenceUtil su = ClingSharedPreferenceUtil.getInstance();
                    su.setSandboxEmailAddress(addressListString);

                    // exportDataFile runs here, at send time, so the day count is read and saved
                    // on each send; the attachment passed may be null.
                    sendEmail(emails,
                            "Android: Minute data " + TimeUtils.formatDateTimeString(TimeUtils.getCurrentMillis() / 1000),
                            ClingCommonUtil.getEmailBody(), exportDataFile());
                }
            }
        }

        return ret;
    }
}
