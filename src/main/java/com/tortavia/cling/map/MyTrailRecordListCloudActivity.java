/*
 * Shows the user's trail records as a list grouped by month and filtered by sport type, and first
 * pushes local records that are not yet on the server. Trail-list responses in networkCallback are
 * saved through TrailRecordDao and then read back from the local store, so the rows come from the
 * database rather than straight from the response. buildViewData puts a header row in front of
 * each month, and the type buttons and month headers only change isVisible flags before the
 * adapter is refilled. The upload queue in pendingUploads is worked one entry per response:
 * uploadPendingTrail sends GPS points or the trail, and the addtrail response pops the head and
 * calls it again, fetching the list once the queue is empty. requestLock, guarded by
 * requestMonitor, gates the list requests sent from the month picker, from paging and from
 * requestTrailPage.
 */
package com.tortavia.cling.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.MainCloudHealthActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.HeaderAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.YearSelectView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MyTrailRecordListCloudActivity extends ClingFinalBaseActivity
{
    private final static String logTag = "MyTrailRecordListCloudActivity";
    /**
     * Codes for the five filter buttons. sportTypeFilter holds one of them, and
     * updateTypeSelection and matchesSportType switch on it. They are plain ints, so any other
     * value takes the default branches: the all-types look in updateTypeSelection and false in
     * matchesSportType.
     */
    static class SportTypeFilter
    {
        static final int Type_All = 0;
        static final int Type_Run = 1;
        static final int Type_Cycling = 2;
        static final int Type_Swim = 3;
        static final int Type_Other = 4;
    }

    /**
     * Starts at Type_All, so a fresh list shows every record. It is read again when month headers
     * fold and when a trail-list response is turned into rows.
     */
    private int sportTypeFilter = SportTypeFilter.Type_All;

    /**
     * Upload queue whose entries are read as {gps id, start time}. Index 0 decides whether GPS
     * points must be sent first (0 means none yet), and index 1 finds the local record. Only the
     * head is ever worked on, and it leaves the queue only in the data/addtrail response.
     */
    private ArrayList<long[]> pendingUploads = new ArrayList<>();

    private RecyclerView recyclerView;
    private TrailRecordAdapter trailAdapter;

    /**
     * Total the server reports as totalcount. The paging trigger stops asking for more once
     * trailRecords holds this many.
     */
    private int trailRecordCount = 0;

    /**
     * True when the list shows all months through getTrailListByUser. False when a month chosen in
     * the picker is shown through getTrailList, with queryYear and queryMonth as the bounds.
     */
    private boolean allMonths = true;
    private int queryMonth;
    private int queryYear;

    /**
     * Written on every tap in the YearSelectView. They are copied to queryYear/queryMonth only
     * when OK passes the range checks, so Cancel leaves the query unchanged.
     */
    private int pickedMonth;
    private int pickedYear;

    /**
     * One-based page of the last list request. The response overwrites it with the page carried in
     * the request's extra, and paging raises it to match the rows already loaded.
     */
    private int pageIndex = 1;
    private final int pageSize = 100;

    /**
     * Start time of the trail whose GPS points are being uploaded. The data/gps/set response
     * attaches the returned gps id to this value, not to a time read from the response.
     */
    private long pendingGpsStartTime;

    /**
     * Makes the upload pass and the first list request in onResume run only on the first resume of
     * this activity instance.
     */
    private boolean needUploadCheck = true;

    /**
     * Records read back from the local store, not the raw response. They are replaced wholesale on
     * each load and deduplicated before grouping.
     */
    private ArrayList<ActivityRecord> trailRecords = new ArrayList<>();
    /**
     * Rows handed to the adapter: month headers and records mixed together, all ActivityRecord
     * instances, so the filters cast every entry. Hidden rows stay in this list with isVisible
     * false.
     */
    private ArrayList<Object> viewData = new ArrayList<>();
    private RelativeLayout timeSelectLayout;
    private RelativeLayout monthSelectContainer;
    private ScrollView monthSelectYearContainer ;
    private TextView monthSelectCancelText;
    private TextView monthSelectOkText;
    private TextView monthSelectAllText;
    private ImageView monthSelectCloseImage;
    private TextView daysCountText;
    private TextView sportCountText;
    private TextView calValueText;
    private TextView coinValueText;
    private RelativeLayout allTypeLayout;
    private RelativeLayout runTypeLayout;
    private RelativeLayout cyclingTypeLayout;
    private RelativeLayout swimTypeLayout;
    private RelativeLayout otherTypeLayout;

    private TextView allTypeText;
    private TextView runTypeText;
    private TextView cyclingTypeText;
    private TextView swimTypeText;
    private TextView otherTypeText;

    private View allTypeIndicator;
    private View runTypeIndicator;
    private View cyclingTypeIndicator;
    private View swimTypeIndicator;
    private View otherTypeIndicator;

    /**
     * Kept as a field from the home-page summary. The other totals are only shown.
     */
    private int joinDays;
    /**
     * Fills the four totals at the top from a cached home-page map. Calories and points of 10000
     * or more are divided by 10000 and shown with two decimals and a "w" suffix: 123456 becomes
     * 12.35w, while 9999 prints as 9999. The UI work is posted with runOnUiThread, so callers need
     * not be on the main thread.
     */
    private void showHomeSummary(final Map<String, Object> mapBase)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                joinDays = ClingCommonUtil.getInt(mapBase,"join_days");
                int sport_count = ClingCommonUtil.getInt(mapBase,"sport_count");
                int calories_total = ClingCommonUtil.getInt(mapBase,"calories_total");
                int points_total = ClingCommonUtil.getInt(mapBase,"points_total");
                ClingCommonUtil.getLong(mapBase,"synctime");
                daysCountText.setText(String.valueOf(joinDays));
                sportCountText.setText(String.valueOf(sport_count));
                String strCalories = String.valueOf(calories_total);
                if (calories_total >= 10000)
                {
                    double dVal = (double)calories_total / (double)10000;
                    strCalories = String.format("%.2fw",dVal);
                }
                calValueText.setText(strCalories);
                String strPoints = String.valueOf(points_total);
                if (points_total >= 10000)
                {
                    double dVal = (double)points_total / (double)10000;
                    strPoints = String.format("%.2fw",dVal);
                }
                coinValueText.setText(strPoints);
            }
        });

    }

    /**
     * Shared by the five type buttons. It maps the tapped view id to a filter code, then redraws
     * the buttons and the list. An unknown id keeps the old filter but still redraws.
     */
    private View.OnClickListener typeSelectClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_All:
                    sportTypeFilter = SportTypeFilter.Type_All;
                    break;
                case R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Run:
                    sportTypeFilter = SportTypeFilter.Type_Run;
                    break;
                case R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Cycling:
                    sportTypeFilter = SportTypeFilter.Type_Cycling;
                    break;
                case R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Swim:
                    sportTypeFilter = SportTypeFilter.Type_Swim;
                    break;
                case R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Other:
                    sportTypeFilter = SportTypeFilter.Type_Other;
                    break;
                default:
                    break;
            }

            updateTypeSelection();
        }
    };

    /**
     * Greys all five buttons, highlights the chosen one, then recomputes row visibility for that
     * filter and refills the adapter. Each filter sets isVisible on every row again, so any month
     * the user had folded comes back unfolded.
     */
    private void updateTypeSelection()
    {
        resetTypeSelection();

        switch (sportTypeFilter)
        {
            case SportTypeFilter.Type_Run:
                runTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
                runTypeIndicator.setVisibility(View.VISIBLE);
                selectRunTypeOnly();
                break;
            case SportTypeFilter.Type_Cycling:
                cyclingTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
                cyclingTypeIndicator.setVisibility(View.VISIBLE);
                selectCyclingType();
                break;
            case SportTypeFilter.Type_Swim:
                swimTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
                swimTypeIndicator.setVisibility(View.VISIBLE);
                selectSwimType();
                break;
            case SportTypeFilter.Type_Other:
                otherTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
                otherTypeIndicator.setVisibility(View.VISIBLE);
                // The Other button uses the code list in selectRunSubTypes.
                selectRunSubTypes();
                break;
            case SportTypeFilter.Type_All:
            default:
                allTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_main_checked));
                allTypeIndicator.setVisibility(View.VISIBLE);
                selectAllTypes();
                break;
        }
    }

    /**
     * Greys every label and hides every indicator, so that after updateTypeSelection exactly one
     * button shows as chosen.
     */
    private void resetTypeSelection()
    {
        allTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        runTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        cyclingTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        swimTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        otherTypeText.setTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));

        allTypeIndicator.setVisibility(View.GONE);
        runTypeIndicator.setVisibility(View.GONE);
        cyclingTypeIndicator.setVisibility(View.GONE);
        swimTypeIndicator.setVisibility(View.GONE);
        otherTypeIndicator.setVisibility(View.GONE);

    }

    /**
     * Marks every row visible and refills the adapter. With an empty viewData nothing is touched,
     * and the adapter keeps whatever it had.
     */
    private void selectAllTypes() {
        LogUtil.info(logTag, "setSelectSportTypeAllList() is in");
        if ((viewData != null) && (viewData.size() > 0)) {
            for (int i = 0; i < viewData.size(); i++) {
                ActivityRecord tsim = (ActivityRecord) viewData.get(i);
                tsim.isVisible = true;
            }
            trailAdapter.clearItems();
            trailAdapter.addItems(viewData);
        }

    }

    /**
     * Keeps headers and records of trail types 9001, 9004, 9005 and 9013 visible and hides the
     * rest. The adapter is cleared and refilled with the same list, so hidden rows rebind with
     * zero size.
     */
    private void selectRunTypeOnly()
    {
        LogUtil.info(logTag, "setSelectSportTypeRunList() is in");
        if ((viewData != null) && (viewData.size() > 0))
        {
            for (int i = 0; i < viewData.size(); i++)
            {
                ActivityRecord tsim = (ActivityRecord)viewData.get(i);
                if (tsim.isHeader || (tsim.trailType == 9001) || (tsim.trailType == 9004) || (tsim.trailType == 9005) || (tsim.trailType == 9013))
                {
                    tsim.isVisible = true;
                }
                else
                {
                    tsim.isVisible = false;
                }
            }
            trailAdapter.clearItems();
            trailAdapter.addItems(viewData);
        }
    }

    /**
     * Serves the Other filter: headers and the eleven codes listed stay visible, and every other
     * record is hidden.
     */
    private void selectRunSubTypes()
    {
        LogUtil.info(logTag, "setSelectSportTypeRunList() is in");
        if ((viewData != null) && (viewData.size() > 0))
        {
            for (int i = 0; i < viewData.size(); i++)
            {
                ActivityRecord tsim = (ActivityRecord) viewData.get(i);
                if (tsim.isHeader || (tsim.trailType == 9000) || (tsim.trailType == 9002) ||
                        (tsim.trailType == 9003) || (tsim.trailType == 9008) ||
                        (tsim.trailType == 9009) || (tsim.trailType == 9010) ||
                        (tsim.trailType == 9011) || (tsim.trailType == 9012) ||
                        (tsim.trailType == 9014) || (tsim.trailType == 9015) ||
                        (tsim.trailType == 9017)
                        )
                {
                    tsim.isVisible = true;
                }
                else
                {
                    tsim.isVisible = false;
                }
            }
            trailAdapter.clearItems();
            trailAdapter.addItems(viewData);
        }
    }


    /**
     * Headers and trail types 9006 and 9007 stay visible; all other records are hidden.
     */
    private void selectCyclingType() {
        LogUtil.info(logTag, "setSelectSportTypeCyclingList() is in");
        if ((viewData != null) && (viewData.size() > 0)) {
            for (int i = 0; i < viewData.size(); i++) {
                ActivityRecord tsim = (ActivityRecord) viewData.get(i);
                if (tsim.isHeader || (tsim.trailType == 9006) || (tsim.trailType == 9007)) {
                    tsim.isVisible = true;
                } else {
                    tsim.isVisible = false;
                }
            }
            trailAdapter.clearItems();
            trailAdapter.addItems(viewData);
        }
    }

    /**
     * Headers and trail type 9016 stay visible; all other records are hidden.
     */
    private void selectSwimType() {
        LogUtil.info(logTag, "setSelectSportTypeSwimList() is in");
        if ((viewData != null) && (viewData.size() > 0)) {
            for (int i = 0; i < viewData.size(); i++) {
                ActivityRecord tsim = (ActivityRecord) viewData.get(i);
                if (tsim.isHeader || (tsim.trailType == 9016)) {
                    tsim.isVisible = true;
                } else {
                    tsim.isVisible = false;
                }
            }
            trailAdapter.clearItems();
            trailAdapter.addItems(viewData);
        }
    }
    /**
     * One row layout serves both kinds of entry. bind shows either the header block or the content
     * block and sizes the item view to match, so a hidden record shrinks to zero size instead of
     * leaving the adapter.
     */
    private class TrailRecordViewHolder extends HeaderAdapter.HeaderViewHolder {
        RelativeLayout headerLayout;
        RelativeLayout monthSelectLayout;
        TextView monthText;
        ImageView monthArrowImage;
        TextView yearText;
        TextView calText;
        TextView monthSumText;

        RelativeLayout contentLayout;
        TextView timeStampText;
        TextView typeNameText;
        ImageView typeIconImage;
        TextView distanceText;
        TextView durationText;
        TextView calValueText;
        TextView coinValueText;

        public TrailRecordViewHolder(View itemView) {
            super(itemView);

            headerLayout = (RelativeLayout) itemView.findViewById(R.id.Rlay_TrailRecordListCloud_UnitHeader);
            monthSelectLayout = (RelativeLayout) itemView.findViewById(R.id.Rlay_TrailRecordListCloud_UnitHeaderMonthSelect);
            monthText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitHeaderMonth);
            monthArrowImage = (ImageView) itemView.findViewById(R.id.Imgv_TrailRecordListCloud_UnitHeaderMonth);
            yearText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitHeaderYear);
            calText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitHeaderCal);
            monthSumText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitHeaderMonthSum);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.Rlay_TrailRecordListCloud_UnitContent);
            timeStampText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentTimeStamp);
            typeNameText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentTypeName);
            typeIconImage = (ImageView) itemView.findViewById(R.id.Imgv_TrailRecordListCloud_UnitContentTypeIcon);
            distanceText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentDistanceValue);
            durationText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentDuration);
            calValueText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentCalVal);
            coinValueText = (TextView) itemView.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentCoinVal);
        }

        public void bind(final ActivityRecord tsim) {

            LogUtil.info(logTag, "zouqi tsim is " + tsim.toString());
            RecyclerView.LayoutParams  params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Headers are wrap-content and full width and ignore isVisible, so a header stays on
            // screen even when all of its records are hidden.
            if (tsim.isHeader) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);

                LogUtil.info(logTag,"headerunit is in " + tsim.toString());
                headerLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // On a header row, weatherType is the fold state: 0 draws the down arrow and any
                // other value the up arrow. The click handler below flips it between 0 and 1.
                if (tsim.weatherType == 0)
                {
                    monthArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.weide_down));
                }
                else
                {
                    monthArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.weide_up));
                }
                LogUtil.info(logTag, "RlayHeader visible is " + headerLayout.getVisibility());
                LogUtil.info(logTag, "RlayHeader w:%d h:%d ", headerLayout.getLayoutParams().width,headerLayout.getLayoutParams().height);
                LogUtil.info(logTag, "itemView height:" + itemView.getLayoutParams().height + ",itemView width:" + itemView.getLayoutParams().width);
                String strMonth = TimeUtils.getMonthNameOfTimestamp(tsim.startTime);
                // Both values are month starts in seconds, one for now and one for the record.
                // When they are equal the header belongs to the current month and gets the
                // this-month label instead of the month name.
                long nMonthBegin = TimeUtils.getMonthBegin(TimeUtils.getCurrentSeconds());
                long nMonthEnd = TimeUtils.getMonthBegin(tsim.startTime);
                if (nMonthBegin == nMonthEnd)
                {
                    strMonth = getResources().getString(R.string.Text_ThisMonth);
                }
                monthText.setText(strMonth);
                // Tapping a month header folds or unfolds the records of that month
                monthSelectLayout.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             // Matches by month start, so every record of this
                                                             // header's month is toggled, but only those that
                                                             // pass matchesSportType; records the filter excludes
                                                             // stay hidden. Headers of the same month flip their
                                                             // arrow state instead.
                                                             long lStartTime = TimeUtils.getMonthBegin(tsim.startTime);
                                                             for (int i = 0; i < viewData.size(); i++) {
                                                                 ActivityRecord tsimTmp = (ActivityRecord) viewData.get(i);
                                                                 long ltmpstartTime = tsimTmp.startTime;
                                                                 if ((!tsimTmp.isHeader) && (TimeUtils.getMonthBegin(ltmpstartTime) == lStartTime) && matchesSportType(tsimTmp)) {
                                                                     tsimTmp.isVisible = !tsimTmp.isVisible;
                                                                 } else if ((tsimTmp.isHeader) && (TimeUtils.getMonthBegin(ltmpstartTime) == lStartTime)) {
                                                                     if (tsimTmp.weatherType == 0) {
                                                                         tsimTmp.weatherType = 1;
                                                                     } else {
                                                                         tsimTmp.weatherType = 0;
                                                                     }
                                                                 }
                                                             }
                                                             LogUtil.info(logTag, "click mArrViewData.size() is " + viewData.size());
                                                             // The whole list is added again so the adapter
                                                             // rebinds each row with its new visibility.
                                                             trailAdapter.clearItems();
                                                             trailAdapter.addItems(viewData);
                                                         }
                                                     });
                String strYear = TimeUtils.formatYear(tsim.startTime);
                yearText.setText(strYear);
                // The cast to int cuts the fraction, so 1234.7 calories show as 1234.
                calText.setText(String.valueOf((int) tsim.calories));
                // Puts the month's record count and points into the summary text.
                String strMonthSumuary = String.format("运动%d次，获得%d卡币",tsim.count,tsim.points);
                monthSumText.setText(strMonthSumuary);
            } else {
                headerLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // Visible records get a fixed 90dp height. Hidden ones take the else branch and
                // shrink to 0 by 0.
                if (tsim.isVisible) {

                    params.height = ClingCommonUtil.dpToPx(90.0F);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setLayoutParams(params);

                    String strTimeStampText = TimeUtils.formatMonthDayText(tsim.startTime);
                    long now = TimeUtils.getCurrentSeconds();
                    long startOfToday = TimeUtils.getDayBegin(tsim.startTime);
                    // A record that started today swaps the month-day text for the today label,
                    // its HH:mm start time and its weekday. startTime is in seconds, hence the *
                    // 1000 for Date.
                    if (TimeUtils.getDayBegin(now) == startOfToday) {
                        strTimeStampText = getResources().getString(R.string.Text_Today) + "  " +
                                TimeUtils.formatDate(new Date(tsim.startTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)) + "  " + TimeUtils.getWeekdayNameOfTimestamp(tsim.startTime);
                    }
                    timeStampText.setText(strTimeStampText);

                    // Picks the number of decimals from the raw distance before dividing by 1000:
                    // none above 10,000,000, one above 10,000, two otherwise. For example, 5234
                    // gives 5.23 and 15000 gives 15.0. Locale.US keeps a dot as the decimal
                    // separator.
                    String strFormat = tsim.distance > 1E07F ? "%.0f" : (tsim.distance > 10000.0F ? "%.1f" : "%.2f");
                    String distance = String.format(Locale.US, strFormat, tsim.distance / 1000.0F) + " "
                            + getResources().getString(R.string.Text_Unit_KiloMeter);
                    // Types 9014, 9015 and 9017 hide the distance with INVISIBLE, which keeps its
                    // space so the other fields do not shift.
                    if ((tsim.trailType != 9014) && (tsim.trailType != 9015) && (tsim.trailType != 9017)) {
                        distanceText.setVisibility(View.VISIBLE);
                        distanceText.setText(distance);
                    } else {
                        distanceText.setVisibility(View.INVISIBLE);
                    }
                    // Duration is end minus start, in seconds, formatted by TimeUtils.
                    String duration = TimeUtils.formatSignedHmsZeroHour(tsim.endTime - tsim.startTime);
                    durationText.setText(duration);

                    // The name and icon resources both come from ClingCommonUtil, keyed on the
                    // trail type.
                    String trailTypeName = getResources().getString(ClingCommonUtil.getPeakSportNameRes(tsim.trailType));
                    typeNameText.setText(trailTypeName);
                    Drawable trailTypeIconDrawable = getResources().getDrawable(ClingCommonUtil.getPeakSportIconRes(tsim.trailType));
                    typeIconImage.setImageDrawable(trailTypeIconDrawable);
                    String strCalText = tsim.calories + " " + getResources().getString(R.string.Text_Unit_Cal);
                    calValueText.setText(strCalText);
                    String strCoinText = tsim.points + " " + getResources().getString(R.string.Text_Unit_Coin);
                    coinValueText.setText(strCoinText);
                } else {
                    // With zero width and height the hidden row stays in the adapter but takes no
                    // space in the list.
                    params.height = 0;
                    params.width = 0;
                    itemView.setLayoutParams(params);
                }

            }
        }
    }

    /**
     * Looks up the views of the activity layout. It must run after the content view is set and
     * before setupListeners, which attaches handlers to these fields.
     */
    private void findViews()
    {
        daysCountText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderSportDataTotal_DaysCount);
        sportCountText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderSportDataTotal_SportCountValue);
        calValueText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderSportDataTotal_CalValue);
        coinValueText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderSportDataTotal_CoinValue);
        allTypeLayout = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_All);
        runTypeLayout = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Run);
        cyclingTypeLayout = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Cycling);
        swimTypeLayout = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Swim);
        otherTypeLayout = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Other);

        allTypeText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderTypeSelect_All);
        runTypeText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderTypeSelect_Run);
        cyclingTypeText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderTypeSelect_Cycling);
        swimTypeText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderTypeSelect_Swim);
        otherTypeText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_HeaderTypeSelect_Other);

        allTypeIndicator = findViewById(R.id.View_MyTrailRecordListCloud_HeaderTypeSelect_All);
        runTypeIndicator = findViewById(R.id.View_MyTrailRecordListCloud_HeaderTypeSelect_Run);
        cyclingTypeIndicator = findViewById(R.id.View_MyTrailRecordListCloud_HeaderTypeSelect_Cycling);
        swimTypeIndicator = findViewById(R.id.View_MyTrailRecordListCloud_HeaderTypeSelect_Swim);
        otherTypeIndicator = findViewById(R.id.View_MyTrailRecordListCloud_HeaderTypeSelect_Other);

        timeSelectLayout = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTimeSelect);
        monthSelectContainer = (RelativeLayout) findViewById(R.id.Rlay_MyTrailRecordListCloud_MonthSelectContainer);
        monthSelectCloseImage = (ImageView) findViewById(R.id.Imgv_MyTrailRecordListCloud_MonthSelectClose);
        monthSelectYearContainer = (ScrollView) findViewById(R.id.Scrv_MyTrailRecordListCloud_MonthSelectYearContainer);
        monthSelectCancelText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_MonthSelectCancel);
        monthSelectOkText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_MonthSelectOk);
        monthSelectAllText = (TextView) findViewById(R.id.Txtv_MyTrailRecordListCloud_MonthSelectAll);
    }

    /**
     * Shows the cached home-page totals, wires the type buttons and builds the month picker. The
     * picker offers years from the sign-up year to the current year and keeps the tapped cell in
     * pickedYear/pickedMonth. Only OK turns that choice into a month query.
     */
    private void setupListeners()
    {
        // Uses the cached home-page response rather than a new request, so the totals appear
        // before any network reply.
        Map<String, Object> mDaySummary = loadCachedResponse(MainCloudHealthActivity.TAG_HomePageInfo, -1L);
        showHomeSummary(mDaySummary);
        allTypeLayout.setOnClickListener(typeSelectClickListener);
        runTypeLayout.setOnClickListener(typeSelectClickListener);
        cyclingTypeLayout.setOnClickListener(typeSelectClickListener);
        swimTypeLayout.setOnClickListener(typeSelectClickListener);
        otherTypeLayout.setOnClickListener(typeSelectClickListener);
        timeSelectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthSelectContainer.setVisibility(View.VISIBLE);
            }
        });

        // Calendar.getInstance uses the default time zone, so both year bounds follow the device's
        // local calendar.
        Calendar calBegin = Calendar.getInstance();
        // signUpTime is used as milliseconds here. The OK handler divides it by 1000 to get
        // seconds.
        long signUpTime = AppState.getInstance().getCachedUserInfo().signUpTime;
        calBegin.setTime(new Date(signUpTime));
        int nBeginYear = calBegin.get(Calendar.YEAR);
        Calendar calEnd = Calendar.getInstance();
        // getCurrentSeconds is in seconds, hence the * 1000 for Date.
        calEnd.setTime(new Date(TimeUtils.getCurrentSeconds() * 1000L));
        int nEndYear = calEnd.get(Calendar.YEAR);
        LogUtil.info(logTag, String.format("beginyear:%d, endyear:%d", nBeginYear, nEndYear));
        // The picker is built in code and added to the scroll container, so its year range is
        // fixed when the activity is created.
        final YearSelectView yearSelectView = new YearSelectView(MyTrailRecordListCloudActivity.this, null, nBeginYear, nEndYear);
        yearSelectView.setOnYearMonthSelectedListener(new YearSelectView.YearMonthSelectListener()
        {
            @Override
            public void onYearMonthSelected(int nYear, int nMonth)
            {
                // Marks the tapped cell and remembers it; nothing is queried until OK.
                yearSelectView.selectMonth(nYear,nMonth);
                pickedMonth = nMonth;
                pickedYear = nYear;
            }
        });
        monthSelectYearContainer.addView(yearSelectView);

        monthSelectCloseImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthSelectContainer.setVisibility(View.GONE);
            }
        });
        // Swallows clicks so they do not reach the views below the month picker
        monthSelectContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        monthSelectCancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthSelectContainer.setVisibility(View.GONE);
            }
        });
        monthSelectOkText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthSelectContainer.setVisibility(View.GONE);

                // Sign-up time is turned into seconds so it compares with TimeUtils month starts.
                // The picked month runs from its first second to one second before the next
                // month's start.
                long nSignUpTime = AppState.getInstance().getCachedUserInfo().signUpTime / 1000;
                LogUtil.info(logTag,"signup month is " + TimeUtils.getMonthOfYear(nSignUpTime));
                long lBeginTime = TimeUtils.getMonthStartSeconds(pickedYear, pickedMonth);
                LogUtil.info(logTag,"monthbegin is " + lBeginTime);
                long lEndTime = TimeUtils.getMonthStartSeconds(pickedYear, pickedMonth + 1) - 1;
                // Rejects months before the sign-up month and months after the current one. Both
                // checks compare month starts, so any month from the sign-up month through the
                // current month passes.
                if (lBeginTime < TimeUtils.getMonthBegin(nSignUpTime))
                {
                    showToast("您选择月份在您的注册月份之前，请选择正确的时间");
                }
                else if (lBeginTime > TimeUtils.getMonthBegin(TimeUtils.getNowSeconds()))
                {
                    showToast("您选择月份还未到来，请选择正确的时间");
                }
                else
                {
                    LogUtil.info(logTag,"monthendtime is " + lEndTime);
                    // The query is committed only after both checks pass, so a rejected pick
                    // leaves the shown month and mode as they were.
                    queryMonth = pickedMonth;
                    queryYear = pickedYear;
                    allMonths = false;
                    synchronized (requestMonitor)
                    {
                        // If a list request is already outstanding, no new one is sent. The query
                        // fields set above are still read by the pending response when it builds
                        // rows.
                        if ((networkRequester != null) && (requestLock != true))
                        {
                            requestLock = true;
                            // A newly chosen month starts again at page 1.
                            pageIndex = 1;
                            networkRequester.getTrailList(AppState.getInstance().getCurrentUserId(), pageIndex, lBeginTime, lEndTime, pageSize, networkCallback);
                        }
                    }
                }
            }
        });

        monthSelectAllText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                monthSelectContainer.setVisibility(View.GONE);
                // Switching back to all months resets paging to page 1. requestTrailPage does
                // nothing if a list request is already outstanding.
                allMonths = true;
                pageIndex = 1;
                requestTrailPage(pageIndex);
            }
        });


    }

    /**
     * Creates the adapter only once and keeps it across calls, then routes row taps to the detail
     * pager.
     */
    private void setupRecyclerView()
    {
        recyclerView = (RecyclerView) findViewById(R.id.Rclv_MyTrailRecordListCloud_Content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (trailAdapter == null)
        {
            trailAdapter = new TrailRecordAdapter();
        }
        recyclerView.setAdapter(trailAdapter);
        trailAdapter.setOnItemClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int nPos, Object data) {
                if ((data != null) && (data instanceof ActivityRecord)) {
                    ActivityRecord tsim = (ActivityRecord) data;
                    LogUtil.info(logTag,"the tsim clicked is " + tsim.toString());
                    // Header rows and trail type 9000 open nothing.
                    if ((tsim.isHeader) || (tsim.trailType == 9000))
                    {
                        return;
                    }
                    // The detail page gets the record through ImageCacheManager.currentTrail along
                    // with the bundle values.
                    ImageCacheManager.getInstance().currentTrail = tsim;
                    Bundle mBundle = new Bundle();
                    // The keys are literal strings, so the detail page has to read exactly these
                    // strings to get the values.
                    mBundle.putLong("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_DAYTIME", tsim.startTime);
                    mBundle.putLong("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_ENDTIME", tsim.endTime);
                    mBundle.putInt("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_TRAIL_TYPE", tsim.trailType);
                    startPage(TrailRecordPagerActivity.class,mBundle);

                }
            }
        });
    }

    /**
     * Nothing is loaded here; onResume reads the local store and starts the requests.
     */
    @Override
    protected void initData()
    {

    }

    /**
     * Supplies content rows to HeaderAdapter and asks for the next page when the last row is
     * bound.
     */
    public class TrailRecordAdapter extends HeaderAdapter {

        @Override
        public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_trailrecordlistcloud_unit, parent, false);
            return new TrailRecordViewHolder(itemView);
        }

        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            if (holder instanceof TrailRecordViewHolder) {
                ActivityRecord tsim = (ActivityRecord) data;
                ((TrailRecordViewHolder) holder).bind(tsim);
                if (trailRecords != null)
                {
                    LogUtil.info(logTag, "pos: %d, data: %d, count: %d", position, trailRecords.size(), getItemCount());
                    // Reaching the last item loads the next page while more records remain on the server
                    if ((position >= getItemCount() - 1) && (trailRecords.size() < trailRecordCount) && (noMoreData != true))
                    {
                            // The waiting dialog is shown before the lock check. It is dismissed
                            // by the trail-list response or by its failure handler.
                            showDefaultWaitingDialog();
                            // Derives the page already covered from the row count. For example,
                            // 203 rows give (203 - 1) / 100 = 2, so a pageIndex of 1 is raised to
                            // 2 and page 3 is requested next. The rows include month headers and
                            // hidden records, so this count can run ahead of the records.
                            int nTmpPage = (getItemCount() - 1) / pageSize;
                            if (pageIndex < nTmpPage)
                            {
                                pageIndex = nTmpPage;
                            }
                            // All-months paging goes through requestTrailPage. Month mode rebuilds
                            // the month bounds from queryYear and queryMonth and takes the lock
                            // itself.
                            if (allMonths) {
                                requestTrailPage(pageIndex + 1);
                            } else {
                                synchronized (requestMonitor)
                                {
                                    if (requestLock != true)
                                    {
                                        requestLock = true;
                                        long lBeginTime = TimeUtils.getMonthStartSeconds(queryYear, queryMonth);
                                        long lEndTime = TimeUtils.getMonthStartSeconds(queryYear, queryMonth + 1) - 1;
                                        networkRequester.getTrailList(AppState.getInstance().getCurrentUserId(), pageIndex + 1, lBeginTime, lEndTime, pageSize, networkCallback);
                                    }
                                }
                            }
                    }
                }
            }
        }

    }

    /**
     * Routes each map response by URL prefix to the trail-list, GPS-upload or trail-upload branch,
     * and returns true for every map response. On failure, only a trail-list request is handled.
     */
    private ResponseListener networkCallback = new ResponseListener()
    {
        @Override
        public boolean onSimpleResponse(UploadRequest uploadRequest, HttpResponse httpResponse)
        {
            return false;
        }
        @Override
        public boolean onResponse(final UploadRequest request,final HashMap<String, Object> map)
        {
            // Trail-list response: every loading indicator is stopped first, then the data map is
            // read under requestMonitor.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token"))
            {
                dismissWaitingDialog();

                stopRefreshing();
                stopLoadMore();
                finishLoadMore();

                synchronized (requestMonitor)
                {
                    LogUtil.info(logTag,"map is " + map.toString());
                    final Map<String, Object> mapData = ClingCommonUtil.getMap(map, "data");
                    if (mapData != null)
                    {
                        // The row update runs on the UI thread and may run after requestLock is
                        // released below. A new request can therefore be sent before this
                        // response's rows are shown.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                trailRecordCount = ClingCommonUtil.getInt(mapData, "totalcount");
                                LogUtil.info(logTag,"mnTrailRecordCount is " + trailRecordCount);
                                if (request != null && request.extra != null)
                                {
                                    // The request's extra carries the page number that was sent,
                                    // so pageIndex follows the page that actually answered.
                                    pageIndex = (Integer) ClingCommonUtil.unwrapValue(request.extra);
                                }
                                // A total of 0 means the chosen range has no records. Only a toast
                                // is shown, and the current rows stay.
                                if (trailRecordCount > 0) {

                                    ArrayList<Map<String, Object>> trailarr = ClingCommonUtil.getList(mapData, "trail");
                                    if ((trailarr != null) && (trailarr.size() > 0))
                                    {
                                        noMoreData = false;
                                        for (Map<String, Object> map : trailarr)
                                        {
                                            // Every returned trail is stored locally first. The
                                            // rows shown are then read back from the store, not
                                            // taken from the response.
                                            TrailRecordDao.saveRecord(new ActivityRecord(map), false);
                                        }

                                        // In all-months mode this list is passed to
                                        // loadUnuploadedRecords and then installed as the upload
                                        // queue. Month mode leaves the existing queue alone.
                                        ArrayList<long[]> arrTrailRecordNeedtoUpload = new ArrayList<>();
                                        if (trailRecords != null && trailRecords.size() > 0)
                                        {
                                            trailRecords.clear();
                                        }
                                        if (allMonths)
                                        {
                                            trailRecords = TrailRecordDao.loadUnuploadedRecords(arrTrailRecordNeedtoUpload);

                                        }
                                        else
                                        {
                                            long lBeginTime = TimeUtils.getMonthStartSeconds(queryYear, queryMonth);
                                            long lEndTime = TimeUtils.getMonthStartSeconds(queryYear, queryMonth + 1) - 1;
                                            LogUtil.info(logTag,"monthbegin is " + lBeginTime);
                                            LogUtil.info(logTag,"monthend is " + lEndTime);
                                            trailRecords = TrailRecordDao.loadRecords(lBeginTime, lEndTime);
                                        }

                                        // Reduces neighbouring records that share a start time to
                                        // one before grouping.
                                        removeDuplicateTrails();

                                        if ((trailRecords != null) && (trailRecords.size() > 0))
                                        {
                                            for (ActivityRecord trail : trailRecords)
                                            {
                                                LogUtil.info(logTag,trail.toString());
                                            }
                                        }

                                        // In all-months mode, replaces the whole queue, including
                                        // any upload that may still be in flight.
                                        if (allMonths)
                                        {
                                            pendingUploads = arrTrailRecordNeedtoUpload;
                                        }
                                        trailAdapter.clearItems();
                                        // Rows are rebuilt from scratch, so every month comes back
                                        // unfolded except for records the current filter hides.
                                        viewData = buildViewData(trailRecords);
                                        for (int i = 0; i < viewData.size(); i++)
                                        {
                                            ActivityRecord tsim = (ActivityRecord) viewData.get(i);
                                            if ((tsim.isHeader) || matchesSportType(tsim))
                                            {
                                                tsim.isVisible = true;
                                            }
                                            else
                                            {
                                                tsim.isVisible = false;
                                            }
                                        }
                                        LogUtil.info(logTag, "mArrViewData.size() is " + viewData.size());
                                        trailAdapter.addItems(viewData);
                                    }
                                    else
                                    {
                                        // An empty trail array with a positive total stops further
                                        // paging until a later non-empty page clears the flag.
                                        noMoreData = true;
                                    }
                                } else {
                                    showToast("您选择的时间段暂时没有轨迹记录");
                                }
                            }
                        });
                    }
                    // Released whether or not the response held a data map.
                    requestLock = false;
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token"))
            {
                // GPS upload response. The returned id is written to both the GPS table and the
                // trail record keyed by pendingGpsStartTime, and the record is reloaded with that
                // id and uploaded as a trail, which continues the chain. An id of 0 or less sends
                // nothing further for this entry.
                LogUtil.info(logTag, "Upload GPSInfo is responsed");
                LogUtil.info(logTag,"data/gps/set map is " + map.toString());
                Map<String, Object> mapGpsID = (Map<String, Object>) map.get("data");
                if (mapGpsID != null)
                {
                    int nGPSID = ClingCommonUtil.getInt(mapGpsID, "id");
                    ClingCommonUtil.getLong(mapGpsID,"starttime");
                    long lStartTime = pendingGpsStartTime;
                    ClingCommonUtil.getLong(mapGpsID,"endtime");

                    if (nGPSID > 0)
                    {
                        ClingDatabase.getInstance().updateGpsId(nGPSID, lStartTime);
                        TrailRecordDao.updateTrailGpsId(nGPSID, lStartTime);
                        String strGpsID = "mnGPSID is " + nGPSID;
                        dbgToast(strGpsID);
                        ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(lStartTime, nGPSID);
                        if (tsim != null) {
                            LogUtil.info(logTag, "position 02 " + tsim.toString());
                            networkRequester.uploadTrailData(tsim, networkCallback);
                        }
                    }
                    else
                    {
                        String strGpsID = "gpsid failed";
                        dbgToast(strGpsID);
                    }
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addtrail?access_token"))
            {
                // Trail upload response. The queue head is the trail just sent, so its local
                // record is deleted by start time and the entry popped. The next entry is then
                // sent or, when none is left, page pageIndex of the full list is requested.
                LogUtil.info(logTag, "data/addtrail response map is " + map.toString());
                long[] data = pendingUploads.get(0);
                long startTime = data[1];
                TrailRecordDao.deleteRecord(startTime);
                pendingUploads.remove(0);

                boolean bNeedtoUpload = uploadPendingTrail();
                if (bNeedtoUpload == false)
                {
                    int nCurUserid = AppState.getInstance().getCurrentUserId();
                    // Sent without taking requestLock, unlike the requests made through
                    // requestTrailPage.
                    networkRequester.getTrailListByUser(nCurUserid,pageIndex,pageSize,networkCallback);
                }
            }
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object errorObject) {
            // Only trail-list failures are handled: the dialog is dismissed and the lock released
            // so a later request can go out. A failed upload leaves the queue head in place.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token"))
            {
                dismissWaitingDialog();
                synchronized (requestMonitor)
                {
                    requestLock = false;
                }
            }
        }

        @Override
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object fileObject) {

        }
    };

    // Uploads the first pending trail: its GPS points first when it has no GPS id yet, else the trail itself
    private boolean uploadPendingTrail() {
        // Returns true whenever the queue is non-empty, including the paths where the record
        // cannot be reloaded and nothing is sent. False means the queue is empty.
        LogUtil.info(logTag,"mArrTrailRecordNeedtoUpload.size() is " + pendingUploads.size());
        if (pendingUploads.size() > 0) {
            long[] arrGpsUpload = pendingUploads.get(0);
            LogUtil.info(logTag,"position 01 nGPSUploadIndex:%d, starttime:%d", arrGpsUpload[0], arrGpsUpload[1]);
            // A gps id of 0 means the trail's points have not been uploaded yet.
            if (arrGpsUpload[0] == 0L) {
                long lStartTime = arrGpsUpload[1];
                LogUtil.info(logTag,"lStarttime is " + lStartTime);
                // Looks up the stored points by the trail's start time. The end time sent is the
                // timeStamp of the last point in the returned list.
                ArrayList<TrackPoint> arrGpsDataUpload = ClingDatabase.getInstance().getGpsInfoByLocal(lStartTime);
                LogUtil.info(logTag,"arrGpsDataUpload.size() is " + arrGpsDataUpload.size());
                if (arrGpsDataUpload.size() > 0) {
                    // Remembered for the data/gps/set response, which attaches the new id to this
                    // start time.
                    pendingGpsStartTime = lStartTime;
                    long lEndTime = arrGpsDataUpload.get(arrGpsDataUpload.size() - 1).timeStamp;
                    int nCurUserid = AppState.getInstance().getCurrentUserId();
                    networkRequester.uploadGpsInfo(nCurUserid, lStartTime, lEndTime, arrGpsDataUpload, networkCallback);
                } else {
                    // With no stored points, the record is passed to removeRecord and then
                    // reloaded with gps id 0 and uploaded as it is. If the reload finds nothing,
                    // no request is sent.
                    TrailRecordDao.removeRecord(arrGpsUpload[1]);
                    ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(arrGpsUpload[1], (int) arrGpsUpload[0]);
                    if (tsim != null) {
                        LogUtil.info(logTag,"position 03 " + tsim.toString());
                        networkRequester.uploadTrailData(tsim, networkCallback);
                    }
                }
            } else {
                // The trail already has a gps id, so it goes straight to uploadTrailData.
                ActivityRecord tsim = TrailRecordDao.loadRecordWithGps(arrGpsUpload[1], (int) arrGpsUpload[0]);
                if (tsim != null) {
                    LogUtil.info(logTag,"position 00 " + tsim.toString());
                    networkRequester.uploadTrailData(tsim, networkCallback);
                }
            }
            return true;
        }
        return false;
    }

    // Of two neighbouring records with the same start time, drops the one whose record time equals its start time
    private void removeDuplicateTrails()
    {
        if (trailRecords == null) {   // TrailRecordDao gives no list when the phone holds no trail
            return;
        }
        // Records are collected first and removed after the scan, so the list never shifts under
        // the loop.
        ArrayList<ActivityRecord> arrRemoveTSIM = new ArrayList<>();
        for (int i = 1; i < trailRecords.size(); i++) {
            ActivityRecord previous = trailRecords.get(i - 1);
            ActivityRecord current = trailRecords.get(i);
            // Only neighbours are compared, so equal start times must sit next to each other to be
            // caught. For each equal pair the earlier record is the one queued; three records
            // sharing a start time leave only the last.
            if (previous.startTime == current.startTime) {
                if (previous.startTime == previous.startTime) {
                    arrRemoveTSIM.add(previous);
                } else if (current.startTime == current.startTime) {
                    arrRemoveTSIM.add(current);
                }
            }
        }
        trailRecords.removeAll(arrRemoveTSIM);

    }

    // Puts a header entry with the month's totals in front of each month's records
    private ArrayList<Object> buildViewData(ArrayList<ActivityRecord> trailRecords)
    {
        // startTime and endTime track the open month group. endTime is the end of the group's
        // first record, and startTime follows each later record's start, so queryStats gets the
        // span from the group's last start to its first end.
        long startTime;
        long endTime;
        String yearMonthStr;
        ArrayList<Object> result = new ArrayList<>();
        int headerIndex = 0;
        // Null or empty input gives an empty row list.
        if ((trailRecords != null) && (trailRecords.size() > 0)) {
            endTime = trailRecords.get(0).endTime;
            startTime = trailRecords.get(0).startTime;
            yearMonthStr = TimeUtils.getYearMonthText(startTime);
            ActivityRecord recordInfo = new ActivityRecord();
            recordInfo.isHeader = true;
            recordInfo.startTime = startTime;
            // With a single record the header also gets stats here; the last-record step in the
            // loop fills it again and adds calories.
            if (trailRecords.size() == 1) {
                TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(startTime, endTime);
                recordInfo.distance = stats.totalRunDistance;

                recordInfo.pace = stats.averagePace;
                // An average pace above 2400 is capped at 2400.
                if (recordInfo.pace > 2400.0F) {
                    recordInfo.pace = 2400.0F;
                }
                recordInfo.count = stats.count;
                recordInfo.points = stats.totalPoints;
            }
            result.add(recordInfo);
            headerIndex = 0;
            for (int i = 0; i < trailRecords.size(); i++) {
                String currenttMonthStr = TimeUtils.getYearMonthText(trailRecords.get(i).startTime);
                // A change in year-month text closes the previous group: its header gets totals
                // queried over that group's range, then a new header opens for the new month. For
                // example, records from March, March and February give the rows header, r1, r2,
                // header, r3.
                if (!currenttMonthStr.equals(yearMonthStr)) {
                    TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(startTime, endTime);
                    ActivityRecord firstRecordInfo = (ActivityRecord) result.get(headerIndex);

                    firstRecordInfo.distance = stats.totalRunDistance;

                    firstRecordInfo.calories = stats.totalCalories;
                    firstRecordInfo.pace = stats.averagePace;
                    if (firstRecordInfo.pace > 2400.0F) {
                        firstRecordInfo.pace = 2400.0F;
                    }
                    firstRecordInfo.count =stats.count;

                    firstRecordInfo.points = stats.totalPoints;
                    endTime = trailRecords.get(i).endTime;
                    startTime = trailRecords.get(i).startTime;

                    ActivityRecord thirdRecordInfo = new ActivityRecord();
                    thirdRecordInfo.isHeader = true;
                    thirdRecordInfo.startTime = startTime;
                    result.add(thirdRecordInfo);
                    // headerIndex points at the open group's header so its totals can be filled in
                    // when the group closes.
                    headerIndex = result.indexOf(thirdRecordInfo);
                    yearMonthStr = currenttMonthStr;
                } else {
                    startTime = trailRecords.get(i).startTime;
                }
                (trailRecords.get(i)).isHeader = false;
                result.add(trailRecords.get(i));

                // The last record closes the final group, since no month change will.
                if (i == trailRecords.size() - 1) {
                    TrailRecordDao.TrailStats stats = TrailRecordDao.queryStats(startTime, endTime);
                    ActivityRecord secondRecordInfo = (ActivityRecord) result.get(headerIndex);
                    secondRecordInfo.distance = stats.totalRunDistance;
                    secondRecordInfo.calories =stats.totalCalories;
                    secondRecordInfo.pace = stats.averagePace;
                    if (secondRecordInfo.pace > 2400.0F) {
                        secondRecordInfo.pace = 2400.0F;
                    }
                    secondRecordInfo.count = stats.count;
                    secondRecordInfo.points = stats.totalPoints;
                }
            }
        }

        return result;
    }


    /**
     * Decides visibility when month headers fold and when a list response builds rows. Its code
     * sets are wider than the button filters: Run also accepts 3 to 9, Cycling 10 and 11, and
     * Other 12 to 17. Type_All accepts everything, and an unknown filter accepts nothing.
     */
    private boolean matchesSportType(ActivityRecord tsim)
    {
        if (sportTypeFilter == SportTypeFilter.Type_All)
        {
            return true;
        }
        switch (sportTypeFilter)
        {
            case SportTypeFilter.Type_Run:
                return tsim.trailType == 9001 || tsim.trailType == 9004 || tsim.trailType == 9005 || tsim.trailType == 9013
                        || tsim.trailType == 3 || tsim.trailType == 4 || tsim.trailType == 5 || tsim.trailType == 6
                        || tsim.trailType == 7 || tsim.trailType == 8 || tsim.trailType == 9;
            case SportTypeFilter.Type_Cycling:
                return tsim.trailType == 9006 || tsim.trailType == 9007 || tsim.trailType == 10 || tsim.trailType == 11;
            case SportTypeFilter.Type_Swim:
                return tsim.trailType == 9016;
            case SportTypeFilter.Type_Other:
                return tsim.trailType == 9000 || tsim.trailType == 9002 || tsim.trailType == 9003 || tsim.trailType == 9008
                        || tsim.trailType == 9009 || tsim.trailType == 9010 || tsim.trailType == 9011 || tsim.trailType == 9012
                        || tsim.trailType == 9014 || tsim.trailType == 9015 || tsim.trailType == 9017
                        || tsim.trailType == 12 || tsim.trailType == 13 || tsim.trailType == 14 || tsim.trailType == 15
                        || tsim.trailType == 16 || tsim.trailType == 17;
            default:
                break;
        }
        return false;

    }


    /**
     * Asks for one page of the full list under the lock. If no requester exists or a request is
     * outstanding, it does nothing. The parameter shadows the pageIndex field, so the field is not
     * changed here.
     */
    private void requestTrailPage(int pageIndex)
    {
        synchronized (requestMonitor)
        {
            if ((networkRequester != null) && (requestLock != true))
            {
                requestLock = true;
                LogUtil.info(logTag, "request page: " + pageIndex);
                int nCurUserid = AppState.getInstance().getCurrentUserId();
                networkRequester.getTrailListByUser(nCurUserid,pageIndex,pageSize,networkCallback);
            }
        }
    }
    /**
     * True while a trail-list request is outstanding. It is guarded by requestMonitor. The
     * data/trail branch of onResponse sets it back to false, even when the response carries no
     * data map, and so does a failed data/trail request.
     */
    private Boolean requestLock = false;
    /**
     * Guards requestLock, and the trail-list response also reads its data map under it.
     */
    private final Object requestMonitor = new Object();
    /**
     * Set when a list response returns an empty page with a positive total. It is checked by the
     * paging trigger and cleared by the next non-empty page.
     */
    private boolean noMoreData = false;

    @Override
    protected void findNavigationBar()
    {
        // Binds the base class's navigationBar field to this layout's bar.
        navigationBar = (NavigationBarView) findViewById(R.id.NBar_MyTrailRecordListCloud_Nav);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // navigationBar and the content views must exist by here. This class sets them only in
        // findNavigationBar and setActivityContentLayout.
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(logTag);
        navigationBar.setNavTitle(R.string.Txt_MyTrailMain_NavbarMyRecordTitle);
        navigationBar.showBackButton(true);

        // findViews must come before setupListeners. setupRecyclerView creates trailAdapter, which
        // the type buttons and the list responses refill.
        findViews();
        setupListeners();
        setupRecyclerView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clears any waiting dialog left from before the pause.
        dismissWaitingDialog();

        if (trailRecords != null && trailRecords.size() > 0)
        {
            trailRecords.clear();
        }
        // pendingUploads is handed to the store here; it is the same list uploadPendingTrail later
        // reads as the queue.
        trailRecords = TrailRecordDao.loadUnuploadedRecords(pendingUploads);
        removeDuplicateTrails();
        // If the store returns no records, the adapter keeps its old rows.
        if ((trailRecords != null) && (trailRecords.size() > 0))
        {
            LogUtil.info(logTag,"mArrTSIM is: " + trailRecords.toString());
            trailAdapter.clearItems();
            viewData = buildViewData(trailRecords);
            trailAdapter.addItems(viewData);
        }
        if (needUploadCheck)
        {
            boolean bNeedtoUpload = uploadPendingTrail();
            LogUtil.info(logTag,"bNeedtoUpload is " + bNeedtoUpload);
            // The list is fetched when nothing was queued. When an upload has started, it is
            // fetched here only if ClingCommonUtil reports a network; the data/addtrail response
            // also requests the list once the queue is empty.
            if (!bNeedtoUpload || ClingCommonUtil.isNetworkAvailable())
            {
                requestTrailPage(pageIndex);
            }
            // Cleared after the first pass, so later resumes reload the local rows but neither
            // upload nor request the list.
            needUploadCheck = false;
        }
    }

    @Override
    protected void setActivityContentLayout() {
        // Sets the layout that findViews and findNavigationBar search for their view ids.
        setContentView(R.layout.activity_mytrailrecordlistcloud);
    }


}
