/*
 * Sandbox screen that turns two groups of year, month, day, hour and minute inputs into timestamps
 * and shows both. On click, onDbTestClicked reads the start and end groups through parseTimestamp
 * and writes the results with showTimestamps.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.Locale;

public class DbTestActivity extends ClingFinalBaseActivity {

    /**
     * Field order matters, because parseTimestamp fills the date pattern as year/month/day
     * hour:minute.
     */
    int startFieldIds[] = new int[] {R.id.cling_db_test_year_start, R.id.cling_db_test_month_start,
                                         R.id.cling_db_test_day_start, R.id.cling_db_test_hour_start,
                                         R.id.cling_db_test_min_start};
    int endFieldIds[] = new int[] {R.id.cling_db_test_year_end, R.id.cling_db_test_month_end,
            R.id.cling_db_test_day_end, R.id.cling_db_test_hour_end,
            R.id.cling_db_test_min_end};

    /**
     * Joins the five field texts as "Y/M/D H:M:0" and parses the result with
     * DateUtil.parseTimeToSeconds. A null or empty id array, or any exception while reading or
     * parsing, yields 0.
     */
    long parseTimestamp(final int fieldIds[]) {
        long ts = 0;
        if (fieldIds == null || fieldIds.length <= 0)
            return ts;
        
        try {
            String[] tsfields = new String[fieldIds.length];
            // At least five ids are needed; fewer make the format step throw inside the try, which
            // also returns 0.
            for (int i = 0; i < fieldIds.length; ++i) {
                EditText edtxt = (EditText)findViewById(fieldIds[i]);
                tsfields[i] = edtxt.getText().toString();
                LogUtil.info(simpleClassName, "got text value: %d: %s", i, tsfields[i]);
            }
            String ds = String.format(Locale.US, "%s/%s/%s %s:%s:0",
                                      tsfields[0], tsfields[1], tsfields[2], tsfields[3], tsfields[4]);
            ts = DateUtil.parseTimeToSeconds(ds);
            LogUtil.info(simpleClassName, "date: " + ds + ", timestamp:" + ts);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ts;
    }

    void showTimestamps(long starttime, long endtime) {

        TextView tview = (TextView)findViewById(R.id.cling_db_test_start_timestamp);
        tview.setText(String.valueOf(starttime));

        tview = (TextView)findViewById(R.id.cling_db_test_end_timestamp);
        tview.setText(String.valueOf(endtime));
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void findNavigationBar() {

        navigationBar = (NavigationBarView) findViewById(R.id.cling_db_test_navigation_bar_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(simpleClassName);

        // navigationBar must already be set by super.onCreate, since it is used here without a
        // null check.
        navigationBar.setNavTitle("DB Test");


    }

    /**
     * Public, with a single View parameter, which is the shape Android's XML onClick attribute
     * requires.
     */
    public void onDbTestClicked(View v){
        long ts = parseTimestamp(startFieldIds);
        long te = parseTimestamp(endFieldIds);
        showTimestamps(ts, te);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sandbox_db_test);
    }
}
