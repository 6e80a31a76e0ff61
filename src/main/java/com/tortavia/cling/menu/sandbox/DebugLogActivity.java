/*
 * Sandbox screen that lists log records arriving as GeoUtil.ACTION_LOG broadcasts. While the
 * screen is resumed, logReceiver turns each broadcast's extras into a DebugLogEntry, appendLog
 * stores it as a map in logList, and the adapter is told to redraw. The adapter is bound once to
 * logList itself, so appendLog trims that same list in place instead of replacing it.
 * DebugLogAdapter lets SimpleAdapter bind the text, then rewrites the timestamp and level cells
 * and colors every cell by level.
 */
package com.tortavia.cling.menu.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugLogActivity extends ClingFinalBaseActivity {

    /**
     * One record. The Map constructor and toMap use logKeys in the same order, so a row map
     * converts both ways.
     */
    private class DebugLogEntry {
        long timestamp;
        int level;
        String tag;
        String message;

        DebugLogEntry() {

        }

        DebugLogEntry(Map<String, Object> data) {
            if (data != null) {
                timestamp = ClingCommonUtil.getLongValue(data, logKeys[0]);
                level = ClingCommonUtil.getIntValue(data, logKeys[1]);
                tag = ClingCommonUtil.getStringValue(data, logKeys[2]);
                message = ClingCommonUtil.getStringValue(data, logKeys[3]);
            }
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(logKeys[0], timestamp);
            map.put(logKeys[1], level);
            map.put(logKeys[2], tag);
            map.put(logKeys[3], message);
            return map;
        }
    }

    private String[] logKeys = new String[] { "timestamp", "level", "tag", "log" };
    private int[] logViewIds = new int[] { R.id.debug_log_timestamp,
            R.id.debug_log_level, R.id.debug_log_tag, R.id.debug_log_msg };

    private ArrayList<Map<String, Object>> logList = null;
    /**
     * Both arrays are indexed by level, matching the android.util.Log constants VERBOSE 2 through
     * ASSERT 7; indexes 0 and 1 are shown as U.
     */
    private int[] levelColors = {Color.BLACK, Color.RED, Color.BLACK, Color.DKGRAY,
                                Color.GREEN, Color.BLUE, Color.RED, Color.MAGENTA};
    private String[] levelNames = {"U", "U", "V", "D", "I", "W", "E", "A"};

    DebugLogAdapter logAdapter = null;

    private final int maxLogSize = 5000;
    private void appendLog(DebugLogEntry newlog) {
        if (logList == null) {
            logList = new ArrayList<Map<String, Object>>();
            logList.ensureCapacity(maxLogSize);
        }

        // Trimming happens only after the list passes maxLogSize, and then the oldest 1000 rows go
        // at once: at 5001 rows the list falls to 4001 before the new row is added.
        if (logList.size() > maxLogSize) {
            // discard oldest log here, keeping the list the adapter holds
            logList.subList(0, 1000).clear();
        }

        logList.add(newlog.toMap());
    }

    private String levelName(int level) {
        // Out-of-range levels show as U instead of throwing.
        if (level < 0 || level >= levelNames.length) return "U";
        return levelNames[level];
    }

    private class DebugLogAdapter extends SimpleAdapter {

        public DebugLogAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource, String[] from,
                               int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Rebuilds the entry from the row map to get the raw timestamp and level.
            Map item = (Map) ClingCommonUtil.asMap(getItem(position));
            if (item != null) {
                DebugLogEntry debuginfo = new DebugLogEntry(item);
                for (int i = 0; i < logViewIds.length; i++) {
                    TextView tview = (TextView) view
                            .findViewById(logViewIds[i]);
                    if (tview != null) {
                        // The timestamp and level cells are overwritten with formatted text; the
                        // tag and message keep SimpleAdapter's binding.
                        if (logViewIds[i] == R.id.debug_log_timestamp)
                            tview.setText(TimeUtils
                                    .formatDateTimeMillis(debuginfo.timestamp));
                        if (logViewIds[i] == R.id.debug_log_level) {
                            tview.setText(levelName(debuginfo.level));
                        }
                        // Every cell in the row gets the level's color, and out-of-range levels
                        // use the first color.
                        tview.setTextColor(debuginfo.level >= 0 && debuginfo.level < levelColors.length
                                ? levelColors[debuginfo.level] : levelColors[0]);
                    }
                }
            }

            return view;
        }
    }

    private void addStartLog() {
        // Called in onCreate before bindAdapter, so logList already exists when the adapter
        // receives it.
        DebugLogEntry celog = new DebugLogEntry();
        celog.level = Log.VERBOSE;
        celog.timestamp = TimeUtils.getCurrentMillis();
        celog.tag = this.simpleClassName;
        celog.message = "Log started";
        appendLog(celog);
    }

    private void bindAdapter() {
        // Binds only once; later appends reach the list the adapter already holds.
        if (this.refreshListView.getAdapter() == null) {
            logAdapter = new DebugLogAdapter(this, logList,
                    R.layout.debug_log_cell, logKeys, logViewIds);
            refreshListView.setAdapter(logAdapter);
        }
    }

    private IntentFilter buildIntentFilter() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(GeoUtil.ACTION_LOG);
        return ifilter;
    }

    protected final BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (GeoUtil.ACTION_LOG.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    DebugLogEntry ediag = new DebugLogEntry();
                    // Extras use the same keys as the row maps; a missing level reads as 0 and is
                    // shown as U.
                    ediag.level = extras.getInt(logKeys[1]);
                    ediag.timestamp = extras.getLong(logKeys[0]);
                    ediag.tag = extras.getString(logKeys[2]);
                    ediag.message = extras.getString(logKeys[3]);
                    appendLog(ediag);
                }

                // Guards against a broadcast arriving before bindAdapter has created the adapter;
                // the entry is stored either way.
                if (logAdapter != null) {
                    logAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(simpleClassName);
        // Paired with enableTag(false) in onDestroy.
        LogUtil.enableTag(true);
        navigationBar.setNavTitle("Debug Log");
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setPullLoadEnable(false);
        refreshListView.setDivider(new ColorDrawable(Color.GRAY));
        refreshListView.setDividerHeight(1);
        refreshListView.setVerticalScrollBarEnabled(true);
        refreshListView.setSmoothScrollbarEnabled(true);
        refreshListView.setVerticalFadingEdgeEnabled(false);

        addStartLog();
        bindAdapter();
    }

    @Override
    protected void onDestroy() {
        LogUtil.enableTag(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Logs are received only between onResume and onPause, so broadcasts sent while the screen
        // is paused are not captured.
        unregisterReceiver(logReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(logReceiver, buildIntentFilter());
    }
}
