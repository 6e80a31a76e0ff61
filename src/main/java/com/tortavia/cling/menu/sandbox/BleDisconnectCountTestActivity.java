/*
 * Builds a table of Bluetooth LE disconnect statistics from DisconnectDao and can email it as a
 * text file. refreshList clears reportData and refills it in three sections: a history summary per
 * device, a summary of the current session, and one row per disconnect record of that session.
 * Each section starts with a banner row and a column-title row, which DisconnectReportAdapter
 * colours by their first column. The table is rebuilt when the service becomes ready, on each
 * connection change reported through the registered callback, and on pull-to-refresh. The share
 * button opens an address dialog, and submitting it writes the table to a file under the SD card
 * path and emails it.
 */
package com.tortavia.cling.menu.sandbox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingBleService;
import com.tortavia.clingsdk.model.DisconnectRecord;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DisconnectDao;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a Cling BLE testing Activity. Count times that BLE connect failed
 */
public class BleDisconnectCountTestActivity extends ClingBleBaseActivity {

  private final String TAG = BleDisconnectCountTestActivity.class.getSimpleName();
  private DisconnectReportAdapter adapter =null;
  private ArrayList<Map<String, Object>> reportData = null;
  /**
   * refreshList rebuilds reportData while holding this object's monitor.
   */
  private String dataLock ="lock";
  /**
   * These are the column keys shared by every row map. reportViewIds gives the target TextView for
   * each key by position, and buildReportText uses the same keys for the exported columns.
   */
  private String reportKeys[] = new String[]{"starttime", "endtime", "status", "reconnect", "duration", "index"};
  private int reportViewIds[] = new int[]{R.id.TextView_BleDisconnect_Starttime, R.id.TextView_BleDisconnect_Endtime, R.id.TextView_BleDisconnect_Reconnect, R.id.TextView_BleDisconnect_Duration, R.id.TextView_BleDisconnect_Status, R.id.TextView_BleDisconnect_Count};
  private String reportDirName = "bledisconnectdata";

  /**
   * The banner and title rows are always added, but the figures row needs a region, which is the
   * device name and the DAO lookup key. Counts and averages cover records since sessionStart. The
   * end time is the edge connect time queried with false, the same call addHistoryRows uses for
   * its end column.
   */
  private void addCurrentSection(String regionId, long sessionStart) {
    Map<String, Object> header = new HashMap<String, Object>();
    header.put(reportKeys[0], "************");
    header.put(reportKeys[1], "Current");
    header.put(reportKeys[2], "************");
    header.put(reportKeys[3], "Summary");
    header.put(reportKeys[4], "******");
    header.put(reportKeys[5], "******");
    reportData.add(header);

    // Add Tips about Detail Title
    Map<String, Object> title = new HashMap<String, Object>();
    title.put(reportKeys[0], "Dev Name");
    title.put(reportKeys[1], "Current Test From");
    title.put(reportKeys[2], "End Time");
    title.put(reportKeys[3], "Average Reconnect");
    title.put(reportKeys[4], "Average Duration");
    title.put(reportKeys[5], "Lost Times");
    reportData.add(title);

    if (regionId != null) {
      int total = DisconnectDao.countDisconnectsSince(regionId, sessionStart);
      long endTime = DisconnectDao.queryEdgeConnectTime(regionId, false);
      long average = DisconnectDao.getAverageGap(regionId, sessionStart);
      long duration = DisconnectDao.getAverageDowntime(regionId, sessionStart);

      Map<String, Object> map = new HashMap<String, Object>();
      map.put(reportKeys[0], regionId);
      map.put(reportKeys[1], TimeUtils.formatDateTime(sessionStart));
      map.put(reportKeys[2], TimeUtils.formatDateTime(endTime));
      map.put(reportKeys[3], TimeUtils.formatSignedHms(average));
      map.put(reportKeys[4], TimeUtils.formatSignedHms(duration));
      map.put(reportKeys[5], String.valueOf(total));

      reportData.add(map);
    }
  }

  /**
   * Adds nothing when there is no region or no records since sessionStart, so the details banner
   * appears only when there is data.
   */
  private void addDetailRows(String regionId, long sessionStart) {
    if (regionId != null) {
      ArrayList<DisconnectRecord> reports = DisconnectDao.queryRecords(regionId, sessionStart);
      if (reports != null && reports.size() > 0) {
        // Add Tips about Detail Title
        Map<String, Object> header = new HashMap<String, Object>();
        header.put(reportKeys[0], "************");
        header.put(reportKeys[1], "Current");
        header.put(reportKeys[2], "************");
        header.put(reportKeys[3], "Details");
        header.put(reportKeys[4], "******");
        header.put(reportKeys[5], "******");
        reportData.add(header);
        // Add Details about disconnect-reconnect table headers
        Map<String, Object> title = new HashMap<String, Object>();
        title.put(reportKeys[0], "Connected Timestamp");
        title.put(reportKeys[1], "Lost Timestamp");
        title.put(reportKeys[2], "Status");
        title.put(reportKeys[3], "Reconnect cost");
        title.put(reportKeys[4], "Duration");
        title.put(reportKeys[5], "Index");
        reportData.add(title);
        // Add all disconnection reports
        for (int i = 0; i < reports.size(); i++) {
          DisconnectRecord record = reports.get(i);
          Map<String, Object> map = new HashMap<String, Object>();
          map.put(reportKeys[0], TimeUtils.formatDateTime(record.connectTime));
          String dcTime = "Connected";
          // A lostTime at or below this threshold means the link has not been lost yet, so
          // "Connected" is shown. addHistoryRows uses the same constant as the lower bound for
          // history.
          if (record.lostTime > 1388505600L) {
            dcTime = TimeUtils.formatTimestamp(record.lostTime);
          }
          map.put(reportKeys[1], dcTime);
          String status = record.statusCode == null ? "":record.statusCode;
          map.put(reportKeys[2], status);
          // The reconnect cost is the gap before this connection. For the first record it runs
          // from session start; after that it runs from the previous record's loss time. For
          // example, a previous loss at 1000 and this connect at 1030 gives 30 seconds.
          String reconnect;
          if (i <= 0) {
            reconnect = TimeUtils.formatSignedHms(record.connectTime - AppState.getInstance().sessionStartTime);
          } else {
            DisconnectRecord r = reports.get(i-1);
            reconnect = TimeUtils.formatSignedHms(record.connectTime-r.lostTime);
          }
          map.put(reportKeys[3], reconnect);
          // The duration is loss minus connect when the loss is later. A record with no later loss
          // keeps -1, unless it is the last record; the last one is treated as still connected and
          // measured up to now, in seconds.
          long duration = -1;
          if (record.lostTime > record.connectTime) {
            duration = record.lostTime - record.connectTime;
          } else if (i < reports.size() - 1) {} else {
            duration = TimeUtils.nowSeconds() - record.connectTime;
          }
          map.put(reportKeys[4], TimeUtils.formatSignedHms(duration));
          map.put(reportKeys[5], String.valueOf(i+1));

          reportData.add(map);
        }
      }
    }
  }


  /**
   * Writes the report to a file and emails it to the given addresses.
   *
   */
  private void exportReport(String address) {
    // The attachment is null if writing failed, and then no email is sent. The address is saved
    // to prefill the next dialog. Splitting on single spaces yields empty entries where spaces
    // are doubled.
    File attachment = writeReportFile();
    ClingSharedPreferenceUtil.getInstance().setSandboxEmailAddress(address);
    if (attachment == null) {
      return;
    }
    String[] addressArray = address.split(" ");
    String title = TimeUtils.formatSecondsDate(TimeUtils.nowMillis()/1000);
    sendEmail(addressArray,"Android: BLE DISCONNECT TEST " + AppState.getInstance().region +" " + title, ClingCommonUtil.getEmailBody(), attachment);
  }

  /**
   * The table is rebuilt before export so the file holds current figures. runOnUiThread runs the
   * rebuild immediately when already on the UI thread.
   */
  @Override
  protected void onInputSubmitted(String result) {
    refreshList();
    exportReport(result);
  }

  /**
   * Adds one figures row for each non-null device name the DAO knows. Totals use the same lower
   * bound as the "Connected" check in addDetailRows. The duration column is the span between the
   * earliest and the latest connect time.
   */
  private void addHistoryRows() {
    // Add Tips about Report Title
    Map<String, Object> header = new HashMap<String, Object>();
    header.put(reportKeys[0], "************");
    header.put(reportKeys[1], "History");
    header.put(reportKeys[2], "************");
    header.put(reportKeys[3], "Summary");
    header.put(reportKeys[4], "******");
    header.put(reportKeys[5], "******");
    reportData.add(header);
    // Add Tips about Detail Test Results
    Map<String, Object> title = new HashMap<String, Object>();
    title.put(reportKeys[0], "Dev Name");
    title.put(reportKeys[1], "Start From");
    title.put(reportKeys[2], "End Time");
    title.put(reportKeys[3], "Duration");
    title.put(reportKeys[4], "");
    title.put(reportKeys[5], "Total Times");
    reportData.add(title);

    ArrayList<String> devices = DisconnectDao.getDeviceNames();
    if (devices != null) {
      for (String deviceId : devices) {
        if (deviceId != null) {
          int total = DisconnectDao.countDisconnectsSince(deviceId, 1388505600L);
          long startTime = DisconnectDao.queryEdgeConnectTime(deviceId, true);
          long endTime = DisconnectDao.queryEdgeConnectTime(deviceId, false);

          Map<String, Object> map = new HashMap<String, Object>();
          map.put(reportKeys[0], deviceId);
          map.put(reportKeys[1], TimeUtils.formatDateTime(startTime));
          map.put(reportKeys[2], TimeUtils.formatDateTime(endTime));
          map.put(reportKeys[3], TimeUtils.formatSignedHms(endTime-startTime));
          map.put(reportKeys[4], "");
          map.put(reportKeys[5], String.valueOf(total));

          reportData.add(map);
        }
      }
    }
  }

  /**
   * The work is posted to the UI thread because the adapter and list view may only be touched
   * there. The list is cleared and refilled rather than replaced, so the adapter created on the
   * first run sees the new rows on notifyDataSetChanged.
   */
  private void refreshList() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        synchronized (dataLock) {
          if (reportData == null) {
            reportData = new ArrayList<Map<String, Object>>();
          }
          reportData.clear();

          // add Historical data
          addHistoryRows();

          // add current test data
          long startFrom = AppState.getInstance().sessionStartTime;
          String regionId = AppState.getInstance().region;
          addCurrentSection(regionId, startFrom);
          addDetailRows(regionId, startFrom);

          if (adapter == null) {
            adapter = new DisconnectReportAdapter(BleDisconnectCountTestActivity.this, reportData, R.layout.view_test_list, reportKeys, reportViewIds);
            refreshListView.setAdapter(adapter);
          } else {
            adapter.notifyDataSetChanged();
          }
        }
      }
    });
  }

  /**
   * A SimpleAdapter that binds text as usual, then sets each row's background so banners and
   * column titles stand out from data rows.
   */
  private class DisconnectReportAdapter extends SimpleAdapter {
    public DisconnectReportAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
      super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      if (view != null) {
        Object data = getItem(position);
        if(data != null && data instanceof Map) {
          Map<String, ?> map = (Map<String, ?>) data;
          String value = ClingCommonUtil.getMapString(map, reportKeys[0]);

          // Banner rows contain "******" and are dark grey. Column-title rows start with "Dev
          // Name" or "Connected Timestamp", which contains "Connected Time", and are light blue.
          // All other rows are light grey.
          int color = 0;
          if (value.contains("******")) {
            color = R.color.darkgrey;
          } else if (value.contains("Dev Name") || value.contains("Connected Time")) {
            color = R.color.tortavia_backgroundlightblue;
          } else {
            color = R.color.tortavia_bg_lightgrey;
          }
          view.setBackgroundResource(color);
        }
      }
      return view;
    }
  }
  /**
   * Every connection change rebuilds the whole table, so a new disconnect record appears without a
   * manual refresh.
   */
  private ClingBleService.ConnectionCallback bleConnectionCallback = new ClingBleService.ConnectionCallback() {
    @Override
    public void onConnectionChanged() {
      refreshList();
    }
  };


  @Override
  protected void onCommServiceReady() {
    if (communicatorService != null) {
      communicatorService.setBleConnectionCallback(bleConnectionCallback);
    }
    refreshList();
  }

  /**
   * A pull-to-refresh rebuilds the table, then ends the pull animation and closes any waiting
   * dialog.
   */
  @Override
  protected void onRefresh() {
    refreshList();
    stopRefreshing();
    dismissWaitingDialog();
  }


  @Override
  protected void onNavText1Clicked() {
    shareReport();
  }


  /**
   * The dialog is prefilled with the last saved address, and the entered text comes back through
   * onInputSubmitted.
   */
  private void shareReport() {
    String address = ClingSharedPreferenceUtil.getInstance().getSandboxEmailAddress();
    showInputDialog(address, "Email(Seperate by space)", "Send", R.drawable.social_post_2x);
  }

  private String buildReportText() {
    return buildTableText(reportData, reportKeys);
  }

  /**
   * The file name is bledisconnect_<region>_<time>.txt. Colons, slashes and spaces in the time,
   * and spaces in the region, become '_', so a region "Lab A" becomes "Lab_A"; with no region,
   * "cling" is used. Missing folders and the file are created, then the text is appended at the
   * current end in "rwd" mode, using the platform's default charset. Any exception returns null.
   */
  private File writeReportFile() {
    long time = TimeUtils.nowMillis();
    String timestamp = TimeUtils.formatSecondsDate(time/1000);
    timestamp = timestamp.replace(":", "_");
    timestamp = timestamp.replace("/","_");
    timestamp = timestamp.replace(" ","_");
    timestamp = timestamp.replace(" ","_");
    String text = buildReportText();
    String region = AppState.getInstance().region;
    if (region != null) region = region.replace(" ", "_");
    else region = "cling";
    String reportFileName = "bledisconnect" + "_" + region + "_" + timestamp;
    reportFileName = reportFileName + ".txt";
    File file = null;
    try {
      String reportFolderPath = ClingCommonUtil.getSdCardPath() + reportDirName;
      makeDirectory(reportFolderPath);
      file = new File(reportFolderPath + File.separator + reportFileName);
      if (!file.exists()) {
        File dir = file.getParentFile();
        dir.mkdirs();
        file.createNewFile();
      }
      RandomAccessFile raFile = new RandomAccessFile(file, "rwd");
      try {
        raFile.seek(file.length());
        byte[] bytes = text.getBytes();
        raFile.write(bytes);
      } finally {
        raFile.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      file = null;
    }

    return file;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.logEnter(TAG);

    if (navigationBar != null) {
      navigationBar.setNavTitle("BLE Disconnect Report");
      navigationBar.setNavRightImage(R.drawable.social_content_share_2x);
    }

    if (refreshListView != null) {
      refreshListView.setPullLoadEnable(false);
      // Pull-to-refresh is enabled and drives onRefresh. Load-more is off because the whole table
      // is built in one pass.
      refreshListView.setPullRefreshEnable(true);
    }

    reconnectOnResume = true;
  }
}
