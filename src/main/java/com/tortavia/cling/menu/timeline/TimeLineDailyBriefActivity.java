/*
 * Shows one time window of sport activities as a table with one row per activity, plus a date
 * label and buttons that move the window by a day. Times are epoch seconds held in startTime and
 * endTime. onCreate takes them from the launching intent, sets the date label and calls
 * loadBriefs. Each left or right click shifts both bounds and reloads. loadBriefs clears the table
 * and rebuilds it through addBriefItem, which fills each row according to its sportType.
 * onNetworkReady separately asks the network service for the same window.
 */
package com.tortavia.cling.menu.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.AppUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;

@Deprecated
public class TimeLineDailyBriefActivity extends ClingFinalBaseActivity {
    private String logTag = "TimeLineDailyBriefActivity";
    private TextView dateIndexText = null;
    private ImageView dateLeftButton = null;
    private ImageView dateRightButton = null;
    private ImageView changePageButton = null;
    private TableLayout briefTable = null;
    /**
     * Defaults in epoch seconds: the window runs from the start of today to now. onCreate
     * overwrites both bounds whenever the intent carries extras.
     */
    private long endTime = TimeUtils.getCurrentTimeMillis() / 1000L;
    private long startTime = TimeUtils.getDayStart(TimeUtils.getCurrentTimeMillis() / 1000L);

    /**
     * Holds the set from the latest loadBriefs call and is replaced on every reload; row order
     * follows this set's iteration order.
     */
    Set<SportActivity> briefItems = null;

    // Moves the displayed period one day (86400 seconds) back or forward
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Image_timeline_dailybrief_dateIndexleft:
                    startTime = startTime - 86400L;
                    endTime = endTime - 86400L;
                    break;
                case R.id.Image_timeline_dailybrief_dateIndexright:
                    startTime = startTime + 86400L;
                    endTime = endTime + 86400L;
                    break;
                default:
                    // Clicks from any other view return here and leave the window and table
                    // unchanged. This includes changePageButton, which shares this listener.
                    return;
            }
            // The time window is shifted and dateIndexText is relabelled the same way as in onCreate.
            String label = getString(R.string.Text_TimelineDailyreport_Datedisplay);
            // Example: one click left from today moves startTime before today's start, so the
            // label becomes a MM/dd string. One click right from there restores the fixed today
            // text.
            if (startTime < TimeUtils.getDayStart(TimeUtils.getCurrentTimeMillis() / 1000L)) {
                label = TimeUtils.formatTime(startTime, new SimpleDateFormat("MM/dd", Locale.US));
            }
            dateIndexText.setText(label);
            loadBriefs(startTime, endTime);
        }
    };

    @Override
    protected void onNetworkReady() {
        // Requests data only for the window as it stands when the network becomes ready. Later day
        // changes call loadBriefs but do not repeat this request.
        if (networkService != null)
            networkService.doSportsDatasBubbleDownload(startTime, endTime, sportsDatasListener);

    }

    protected void onDataReady() {
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) this.findViewById(R.id.NavigationBar_timeline_dailybrief_navigationbarview);
    }

    protected void initViews() {
        dateIndexText = (TextView) this.findViewById(R.id.Text_timeline_dailybrief_dateIndex);
        dateLeftButton = (ImageView) this.findViewById(R.id.Image_timeline_dailybrief_dateIndexleft);
        dateRightButton = (ImageView) this.findViewById(R.id.Image_timeline_dailybrief_dateIndexright);
        changePageButton = (ImageView) this.findViewById(R.id.Image_timeline_dailybrief_changepage);
        briefTable = (TableLayout) this
                .findViewById(R.id.Layout_timeline_dailybrief_tablebrief);

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_timeline_dailyreport_brief);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar is used just below but is never assigned in this method, so it must
        // already be set when super.onCreate returns.
        super.onCreate(savedInstanceState);
        LogUtil.trace(logTag);
        navigationBar.setNavTitle(R.string.Text_timeline_dailybrief_title);
        navigationBar.setNavImageSize(AppUtil.dpToPx(40.0F),
                AppUtil.dpToPx(40.0F));
        navigationBar.setNavImageMargin(AppUtil.dpToPx(20.0F));
        navigationBar.setNavRightImage(R.drawable.social_content_share_2x);
        initViews();


        // Bundle.getLong returns 0 for a missing key. Extras that lack these keys therefore set
        // both bounds to 0, and the label then shows the MM/dd of time 0.
        Intent _intent = this.getIntent();
        if (_intent != null) {
            Bundle bundle = _intent.getExtras();
            if (bundle != null) {
                this.endTime = bundle.getLong("endtime");
                this.startTime = bundle.getLong("starttime");
            }
            LogUtil.debug(logTag, "Starttime is %d, Endtime is %d", startTime,
                    endTime);
        }

        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd",
                Locale.US);
        String todayString = getString(R.string.Text_TimelineDailyreport_Datedisplay);
        // A window that starts before today's start, as given by TimeUtils.getDayStart, is
        // labelled with its start date as MM/dd. A window starting today or later keeps the fixed
        // today text.
        if (startTime < TimeUtils.getDayStart(TimeUtils.getCurrentTimeMillis() / 1000L)) {
            todayString = TimeUtils.formatTime(startTime, dateFormat);
        }
        dateIndexText.setText(todayString);
        loadBriefs(startTime, endTime);

        // All three views share one listener, which tells them apart by view id.
        dateLeftButton.setOnClickListener(dateClickListener);
        dateRightButton.setOnClickListener(dateClickListener);
        changePageButton.setOnClickListener(dateClickListener);
    }

    /**
     * Rebuilds the table for start to end in epoch seconds. Old rows are removed first so repeated
     * calls never stack rows; then AppUtil.getSportActivities supplies the activities in the
     * range.
     */
    private void loadBriefs(long start, long end) {
        boolean shade = true;
        briefTable.removeAllViews();
        briefItems = AppUtil.getSportActivities(start, end, true);
        // Null or empty results add no rows and leave the table empty.
        if (briefItems == null || briefItems.size() == 0) {
            return;
        }

        // Rows alternate between two background colours
        for (SportActivity tam : briefItems) {
            if (tam != null) {
                addBriefItem(tam, shade);
            }
            // shade flips even for a skipped null item, so a null entry still uses up one colour.
            // Example: items A, null, B give A shaded and B shaded.
            shade = !shade;
        }

    }

    /**
     * Inflates one row and sets its background from shade, its time label to tam.startTime as
     * HH:mm, and its icon from sportType. It then fills the text fields according to sportType and
     * appends the row to briefTable.
     */
    protected void addBriefItem(SportActivity tam, boolean shade) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rowView = inflater.inflate(R.layout.view_timeline_dailybrief_label, null);
        if (shade) {
            rowView.setBackgroundColor(getResources().getColor(R.color.ghostwhite));
        } else {
            rowView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        TextView indexTimeText = (TextView) rowView.findViewById(R.id.Text_timeline_dailybrief_lableTime);
        indexTimeText.setText(TimeUtils.formatTime(tam.startTime, new SimpleDateFormat("HH:mm", Locale.US)));
        ImageView indexImage = (ImageView) rowView.findViewById(R.id.Image_timeline_dailybrief_lableIcon);
        TextView infoTextField = (TextView) rowView.findViewById(R.id.Text_timeline_dailybrief_lableNum);
        TextView detailTextField = (TextView) rowView.findViewById(R.id.Text_timeline_dailybrief_lableContent);
        indexImage.setBackgroundResource(AppUtil.getSportTypeIconRes(tam.sportType));
        switch (tam.sportType) {
            case 0:
                // Sleep rows (type 0) split totalSleepTime, treated as seconds, into hours and
                // leftover minutes. 5400 gives 1 and 30, so both values are shown; 1800 gives 0
                // hours, so only 30 minutes is shown.
                long sleepTime = (long) tam.totalSleepTime;
                long sleepHour = sleepTime / 3600;
                long sleepMinute = sleepTime / 60 % 60;
                String sleepStringHour = String
                        .valueOf(sleepHour);
                String sleepStringMinute = String
                        .valueOf(sleepMinute);
                CharSequence sleepStringFinal = "";
                if (sleepHour > 0) {
                    sleepStringFinal = AppUtil.formatTwoValuesWithUnits(sleepStringHour,
                            getString(R.string.Text_Unit_Hour), 20,
                            sleepStringMinute,
                            getString(R.string.Text_Unit_Minute),
                            20);
                } else {
                    sleepStringFinal = AppUtil.formatValueWithUnit(
                            sleepStringMinute,
                            getString(R.string.Text_Unit_Minute),
                            20);
                }
                infoTextField.setText(sleepStringFinal);
                break;
            case 1:
            case 4:
            case 5:
                // Types 1, 4 and 5 show the span from startTime to endTime with the same split.
                // Example: 3700 gives 1 hour and 61 % 60 = 1 minute, and the leftover 40 seconds
                // are dropped.
                long currentTime = tam.endTime - tam.startTime;
                long currentHour = currentTime / 3600;
                long currentMinute = currentTime / 60 % 60;
                String currentStringHour = String
                        .valueOf(currentHour);
                String currentStringMinute = String
                        .valueOf(currentMinute);
                CharSequence currentStringFinal = "";
                if (currentHour > 0) {
                    currentStringFinal = AppUtil.formatTwoValuesWithUnits(
                            currentStringHour,
                            getString(R.string.Text_Unit_Hour), 20,
                            currentStringMinute,
                            getString(R.string.Text_Unit_Minute),
                            20);
                } else {
                    currentStringFinal = AppUtil.formatValueWithUnit(
                            currentStringMinute,
                            getString(R.string.Text_Unit_Minute),
                            20);
                }
                infoTextField.setText(currentStringFinal);
                break;
            // Type 2 puts its comment in the detail field, while type 3 puts it in the number
            // field. Other types leave both text fields as the layout defines them.
            case 2:
                LogUtil.debug(logTag, "tam.mstrActivityComment is "
                        + tam.activityComment);
                detailTextField.setText(tam.activityComment);
                break;
            case 3:
                infoTextField.setText(tam.activityComment);
                break;
            default:
                break;
        }
        // Each row is appended at the end, so rows appear in the order loadBriefs passes them in.
        briefTable.addView(rowView);
    }

    private ResponseListener sportsDatasListener = new ResponseListener() {

        @Override
        public void onNetworkFailed(UploadRequest request, Object reason) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse result) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String responseJSONString) {
        }

    };

}
