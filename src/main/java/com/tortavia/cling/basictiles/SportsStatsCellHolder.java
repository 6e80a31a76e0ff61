/*
 * Fills one row of a sports statistics list from a SportsStatsCellData, either as a weekly section
 * header or as a single day. The constructor looks up every child view once, and bind then picks
 * the layout from isHeader, displayMode and type. Values come from ClingDatabase, HealthRecordDao,
 * GeoUtil day summaries and the cached user profile. Headers outside displayMode 1 get their value
 * from computeWeeklyValue, which bind writes back into the data object, while labels come from
 * sectionHeaderLabel and dateLabel. Every day value is a Unix timestamp in seconds.
 */
package com.tortavia.cling.basictiles;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

public class SportsStatsCellHolder {
    public TextView dateText;
    public TextView valueText;
    public TextView valueSeparateText;
    public TextView value2Text;
    /**
     * Record count shown next to a blood pressure day; hidden for every other row.
     */
    private TextView countText;
    public ImageView starImage;
    public TextView commentText;

    public View sectionHeaderLayout;
    public View dayLayout;
    public TextView sectionDateText;
    public TextView sectionAverageValueText;
    private TextView sectionAverageTitleText;
    /**
     * Colored dot whose drawable depends on the blood pressure pair; also shown for weight rows.
     */
    private View bpSpotView;
    // blood pressure & heart rate
    private RelativeLayout bpHrLayout;
    private TextView bpHrValueText;
    private ImageView bpHrIconImage;
    private ImageView nextImage;
    private RelativeLayout cellParentLayout;
    /**
     * Log tag used by every LogUtil call in this holder.
     */
    private final String tag = SportsStatsCellHolder.class.getSimpleName();

    public SportsStatsCellHolder(View view) {
        LogUtil.trace(tag);
        dayLayout = view
                .findViewById(R.id.Layout_Sports_Stats_Cell_Day);
        sectionHeaderLayout = view
                .findViewById(R.id.Layout_Sports_Stats_Section_Header);
        dateText = (TextView) view
                .findViewById(R.id.Text_Sports_Stats_Cell_Date);
        valueText = (TextView) view
                .findViewById(R.id.Text_Sports_Stats_Cell_Value);
        valueSeparateText = (TextView) view
                .findViewById(R.id.Text_Sports_Stats_Cell_ValueSeperate);
        value2Text = (TextView) view
                .findViewById(R.id.Text_Sports_Stats_Cell_Value2);
        starImage = (ImageView) view
                .findViewById(R.id.Image_Sports_Stats_Cell_Star);
        commentText = view
                .findViewById(R.id.Txtv_Sports_Stats_Cell_Comment);
        // Starts hidden; only displayMode 1 day rows make it visible again.
        commentText.setVisibility(View.GONE);

        sectionDateText = (TextView) view
                .findViewById(R.id.Text_Sports_Stats_Section_Header_Date);
        sectionAverageValueText = (TextView) view
                .findViewById(R.id.Text_Sports_Stats_Section_Header_Average_Value);

        bpSpotView = view.findViewById(R.id.View_Sports_Stats_Cell_BPSpot);
        countText = view.findViewById(R.id.Txtv_Sports_Stats_Cell_Count);

        sectionAverageTitleText = (TextView) view.findViewById(R.id.Text_Sports_Stats_Section_Header_Average_Title);

        // blood pressure & heart rate
        bpHrLayout = view.findViewById(R.id.Rlay_Sports_Stats_Cell_BPHr);
        bpHrValueText = view.findViewById(R.id.Txtv_Sports_Stats_Cell_BPHrValue);
        bpHrIconImage = view.findViewById(R.id.Imgv_Sports_Stats_Cell_BPHrIcon);

        nextImage = (ImageView) view.findViewById(R.id.Image_Sports_Stats_Cell_Next);
        cellParentLayout = (RelativeLayout) view.findViewById(R.id.view_sports_stats_cell_parent);

    }

    /**
     * Returns the week's figure for a header whose week starts at day, in seconds. The range is
     * day to day + days * 86400 - 1, so a full week of 7 days ends 604799 seconds after day. Types
     * 15 and 16 return record counts, type 13 the value of getConnectedPeriod, and other types the
     * mean of the positive daily values. For example, daily values 0, 4000 and 6000 give count 2
     * and a result of 5000. A week with no data returns 0.
     */
    private double computeWeeklyValue(long day, int type) {

        double value = 0;
        int count = 0;
        // Milliseconds are turned into seconds to match the timestamps used everywhere else here.
        long dayCur = TimeUtils.currentTimeMillis() / 1000;
        long dayMonday = TimeUtils.getWeekStart(dayCur);

        // Past weeks cover all seven days, while the current week stops at today so that days
        // still to come are left out of the range and the average.
        int days = 7;
        // current week: only the days elapsed so far
        if (day >= dayMonday) {
            days = TimeUtils.getWeekday(dayCur);
        }

        // Guards against a weekday of 0 or below, which would make the end of the range fall
        // before its start.
        if (days < 1) {
            days = 1;
        }

        // Like the other types, the steps range ends at day + days * 86400 - 1.
        if (13 == type) {
            // steps
            value = ClingDatabase.getInstance().getConnectedPeriod(day, day
                    + days * 24 * 3600 - 1, true);

        } else if (15 == type) {
            // blood pressure: count of records
            TreeSet<DaySummary> setDtdm = GeoUtil.getDaySummaries(day, day
                    + days * 24 * 3600 - 1);

            // A null set is only logged and the value stays 0.
            if (setDtdm != null) {
                LogUtil.debug(tag, "setDtdm.size is " + setDtdm.size());
                Iterator<DaySummary> it = setDtdm.iterator();
                while (it.hasNext()) {
                    DaySummary dtdm = it.next();
                    value += dtdm.bpCount;
                }
            } else {
                LogUtil.debug(tag, "setDtdm==null");
            }

        } else if (16 == type) {
            // weight: count of records
            ArrayList<WeightRecord> listWeight = HealthRecordDao.getInstance()
                    .getWeightRecords(day, day + days * 24 * 3600 - 1);
            // A null or empty list leaves the count at 0, which makes bind hide the header.
            if (listWeight != null && listWeight.size() > 0)
                value = listWeight.size();
        } else {
            // average over the days that have a value
            TreeSet<DaySummary> setDtdm = GeoUtil
                    .getDaySummaries(day, day + days * 24 * 3600 - 1);
            if (setDtdm != null) {
                Iterator<DaySummary> it = setDtdm.iterator();
                while (it.hasNext()) {
                    DaySummary dtdm = it.next();
                    double tmpValue = ClingCommonUtil.getDailyDataValue(
                            type, dtdm, false);

                    // Days with a zero or negative value are left out of both the sum and the
                    // count, so a week with one active day shows that day's value rather than a
                    // seventh of it.
                    if (tmpValue > 0.0) {
                        count++;
                        value += tmpValue;
                    }
                }
                // Without this check a week with no positive day would divide 0 by 0 and give NaN.
                if (count > 0)
                    value /= count;
            }
        }
        return value;
    }

    /**
     * Labels a day row: from the start of today it reads as the Today string, from the Monday of
     * last week onward as a weekday name, and anything older as a month/day date.
     */
    private String dateLabel(long day) {
        String date;
        long today = TimeUtils.getTodayStart();
        long thisMonday = TimeUtils.getThisWeekStart();
        if (day >= today) {
            date = ClingCommonUtil.getContext().getResources()
                    .getString(R.string.Text_Today);
        } else if (day >= thisMonday - 7 * 24 * 3600) {
            date = TimeUtils.getWeekdayNameOfTimestamp(day);
        } else {
            // Seconds are multiplied by 1000 because Date takes milliseconds; the US locale fixes
            // the digits used by the pattern.
            date = DateUtil.formatDate(new Date(day * 1000L),
                    new SimpleDateFormat("MM/dd", Locale.US));
        }
        return date;
    }

    /**
     * Labels a header as this week, last week, or a range from day to six days later, so a header
     * that starts on a Monday shows that Monday through Sunday.
     */
    private String sectionHeaderLabel(long day) {
        long thisMonday = TimeUtils.getThisWeekStart();
        String date;
        if (day >= thisMonday) {
            date = ClingCommonUtil.getContext().getResources()
                    .getString(R.string.Text_Sports_Stats_Section_head_This_week);
        } else if (day >= thisMonday - 7 * 24 * 3600) {
            date = ClingCommonUtil.getContext().getResources()
                    .getString(R.string.Text_Sports_Stats_Section_head_Last_week);
        } else {
            date = String.format("%s - %s", TimeUtils.formatMonthDaySlash(day),
                    TimeUtils.formatMonthDaySlash(day + 6 * 24 * 3600));
        }
        return date;
    }

    /**
     * Binds one row. Headers and days use separate layouts inside the same view, so each branch
     * shows one layout and hides the other.
     */
    public void bind(SportsStatsCellData data) {
        if (data.isHeader) {
            // In displayMode 1 the caller's value is kept as it is; in every other mode it is
            // replaced by the computed weekly figure, so data.value holds that figure after the
            // call.
            if (data.displayMode != 1)
                data.value = computeWeeklyValue(data.day, data.type);

            // blood pressure and weight: hide weeks without records
            if ((data.type == 15 || data.type == 16) && data.value <= 0.0f) {
                sectionHeaderLayout.setVisibility(View.GONE);
                dayLayout.setVisibility(View.GONE);
                return;
            } else {
                sectionHeaderLayout.setVisibility(View.VISIBLE);
                dayLayout.setVisibility(View.GONE);
            }

            String date = sectionHeaderLabel(data.day);
            sectionDateText.setText(date);

            long today = TimeUtils.getThisWeekStart();
            sectionDateText.setTextColor(Color.BLACK);

            if (data.displayMode == 1) {

                // Formatted with the default locale to one decimal, so 72.46 becomes "72.5".
                String tmp = String.format("%.1f", data.value);
                sectionAverageValueText.setText(tmp);
            } else {
                String value;
                // blood pressure and weight
                if (data.type == 15 || data.type == 16) {
                    // The count is truncated to a whole number of records before the unit string
                    // is appended.
                    String section = String.valueOf((int)data.value) + " " + ClingCommonUtil.getContext().getResources()
                            .getString(R.string.Text_Unit_Record);
                    SpannableStringBuilder sb = new SpannableStringBuilder(section);
                    for (int i = 0; i < section.length(); ++i) {

                        // Each character that is not a digit, meaning the space and the unit, is
                        // drawn gray at 12sp; for a count of 3 only the leading "3" keeps the
                        // default style.
                        if (section.charAt(i) < '0' || section.charAt(i) > '9') {
                            ColorStateList textColorStateList = ColorStateList.valueOf(Color.GRAY);
                            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, Typeface.NORMAL,
                                    ClingCommonUtil.spToPx(12f), textColorStateList, null);
                            sb.setSpan(textAppearanceSpan, i,i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        }
                    }

                    sectionAverageTitleText.setVisibility(View.GONE);
                    sectionAverageValueText.setTextSize(18f);
                    sectionAverageValueText.setText(sb);

                } else {
                    // The formatted value is passed through buildHighlightedText with size 9 and
                    // gray, the same styling used for day values below.
                    value = ClingCommonUtil.formatValueDefault(data.type, data.value);
                    CharSequence ss = ClingCommonUtil.buildHighlightedText(value,
                            9, Color.GRAY);
                    sectionAverageValueText.setText(ss);
                }


            }
        }
        else {
            // Hides every optional view first, and each branch below turns back on only the views
            // it fills; a holder bound again would otherwise keep views shown for its previous
            // data.
            countText.setVisibility(View.GONE);
            bpSpotView.setVisibility(View.GONE);
            value2Text.setVisibility(View.GONE);
            valueSeparateText.setVisibility(View.GONE);
            bpHrLayout.setVisibility(View.GONE);
            sectionHeaderLayout.setVisibility(View.GONE);
            dayLayout.setVisibility(View.VISIBLE);
            String date = dateLabel(data.day);

            dateText.setText(date);

            long today = TimeUtils.getTodayStart();
            // Today's row is drawn in black and earlier days in gray.
            if (data.day >= today) {
                dateText.setTextColor(Color.BLACK);
            } else {
                dateText.setTextColor(Color.GRAY);
            }

            if (data.displayMode == 1) {
                starImage.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
                // Past days read the stored health index record for that day, while today reads
                // the live index at the current time in seconds.
                if (data.day < TimeUtils.getTodayStart()) {
                    LevelRecord levelRecord = ClingDatabase.getInstance().getHealthIndexItem(data.day);

                    if (levelRecord != null) {
                        String comment = ClingCommonUtil.getHealthLevelName(levelRecord.level);
                        commentText.setText(comment);
                        int value = levelRecord.index;
                        String highlightdValueString = String.valueOf(value);
                        valueText.setText(highlightdValueString);

                        int textColorRes = ClingCommonUtil.getHealthIndexColor(value, true);
                        int color = ClingCommonUtil.getContext().getResources().getColor(textColorRes);
                        valueText.setTextColor(color);

                    } else {
                        commentText.setText("");
                        valueText.setText("");
                    }

                } else {
                    HealthIndexData healthIndexData = ClingDatabase.getInstance().getHealthIndex(TimeUtils.currentTimeSeconds());
                    int value = 0;
                    String highlightdValueString;
                    // Without an index for now the row shows 0, and the color is chosen for 0 as
                    // well.
                    if (healthIndexData == null) {
                        highlightdValueString = String.valueOf(0);
                    } else {
                        value = healthIndexData.mnHealthIndex;
                        highlightdValueString = String.valueOf(value);
                    }
                    valueText.setText(highlightdValueString);

                    int textColorRes = ClingCommonUtil.getHealthIndexColor(value, true);
                    int color = ClingCommonUtil.getContext().getResources().getColor(textColorRes);
                    valueText.setTextColor(color);

                    // The comment for today comes from the cached profile's cardio level, not from
                    // the index just read.
                    UserProfile2 profile = AppState.getInstance().getCachedUserInfo();
                    String comment = ClingCommonUtil.getHealthLevelName(profile.healthScore.cardioLevel);
                    commentText.setText(comment);
                }

            } else {
                commentText.setVisibility(View.GONE);
                boolean enable = false;

                if (data.type == 13) {
                    // Reads getConnectedPeriod for the day's range from day to day + 86399
                    // seconds, and shows the result formatted for type 13.
                    long startTimeOfThisDay = ClingDatabase.getInstance().getConnectedPeriod(data.day,
                            data.day + 24 * 60 * 60 - 1, true);

                    String value = ClingCommonUtil.formatValueDefault(data.type, startTimeOfThisDay);
                    CharSequence ss = ClingCommonUtil.buildHighlightedText(value,
                            9, Color.GRAY);
                    valueText.setText(ss);

                } else if(data.type == 16) {

                    // The range is taken from the start of the day, so a day value that is not
                    // midnight still covers the whole calendar day.
                    long startTimeOfThisDay = TimeUtils.getDayStart(data.day);
                    long endTimeOfThisDay = startTimeOfThisDay + 24*60*60 -1;

                    ArrayList<WeightRecord> listWeight = HealthRecordDao.getInstance().getWeightRecords
                            (startTimeOfThisDay, endTimeOfThisDay);

                    if (listWeight != null && listWeight.size() > 0) {

                        // Only the last record in the list is shown.
                        WeightRecord weightRecord = listWeight.get(listWeight.size() - 1);
                        double w = weightRecord.getWeight();
                        starImage.setVisibility(View.GONE);
                        bpSpotView.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.GONE);
                        bpHrLayout.setVisibility(View.VISIBLE);
                        bpHrIconImage.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the arrow's space, so the layout around
                        // it does not shift.
                        nextImage.setVisibility(View.INVISIBLE);

                        // unit of weight
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(25);
                        DecimalFormat df = new DecimalFormat("##0.0");
                        String weightUnit = df.format(w) + GeoUtil.getContext().getResources().getString(R.string.kg);
                        SpannableStringBuilder sb = new SpannableStringBuilder(weightUnit);
                        // Only the final two characters get the smaller size, so the unit string
                        // is assumed to be two characters long.
                        sb.setSpan(absoluteSizeSpan, sb.length() - 2, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        valueText.setText(sb);

                        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
                        // Profile height is in centimeters, so 175 becomes 1.75 m; 70 kg then
                        // gives 70 / 3.0625 = 22.857, shown as "22.9BMI". A height of 0 gives a
                        // BMI of 0 instead of a division by zero.
                        float height = userProfile.height / 100.0f;
                        double bmi = height > 0 ? w / (height * height) : 0;

                        String bmiText = df.format((float)bmi) + "BMI";
                        SpannableStringBuilder bmiSB = new SpannableStringBuilder(bmiText);
                        // The span covers the last three characters, the "BMI" suffix.
                        bmiSB.setSpan(absoluteSizeSpan, bmiSB.length() - 3, bmiSB.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        bpHrValueText.setText(bmiSB);
                    } else {
                        // A day with no weight records hides the row.
                        dayLayout.setVisibility(View.GONE);
                    }

                    // Weight rows return here, so the star logic at the end of bind never runs for
                    // them.
                    return;

                } else {

                    // Target from the profile for this type and day, compared with the day's value
                    // when deciding whether the star shows.
                    double targetNumber = ClingCommonUtil.getProfileValue(data.type, data.day);
                    // value of this day, compared against the target
                    double valueCurrent = 0;
                    // A day with no summary of its own shows 0, not the text of the day this row showed before.
                    valueText.setText(ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(data.type, valueCurrent), 9, Color.GRAY));

                    DaySummary dtdm = ClingCommonUtil.getDaySummary(data.day);
                    if (dtdm != null) {

                        LogUtil.debug(tag, "cell day: %d, dtdm day: %d", data.day,
                                dtdm.beginTime);
                        // A summary that starts on another day is ignored and the row shows 0.
                        if (data.day == dtdm.beginTime) {
                            LogUtil.debug(tag, "dtdm.mnBPcount: %d", dtdm.bpCount);
                            if (data.type != 15) {
                                valueCurrent = ClingCommonUtil.getDailyDataValue(
                                        data.type, dtdm, false);
                                String value = ClingCommonUtil.formatValueDefault(data.type, valueCurrent);
                                CharSequence ss = ClingCommonUtil.buildHighlightedText(value,
                                        9, Color.GRAY);
                                valueText.setText(ss);

                                // wrist temperature
                                if (GeoUtil.supportsWristTemperature() || GeoUtil.supportsSkinTemperature()) {
                                    if (data.type == 1) {

                                        value2Text.setVisibility(View.VISIBLE);
                                        valueSeparateText.setVisibility(View.VISIBLE);

                                        value = ClingCommonUtil.formatValueDefault(data.type, dtdm.wristTemperature);
                                        ss = ClingCommonUtil.buildHighlightedText(value,
                                                9, Color.GRAY);
                                        value2Text.setText(ss);

                                    }
                                }

                            } else {
                                bpSpotView.setVisibility(View.VISIBLE);
                                countText.setVisibility(View.VISIBLE);
                                bpHrLayout.setVisibility(View.VISIBLE);
                                // Heart rate is formatted as type 0, not as the row's type.
                                String value = ClingCommonUtil.formatValueDefault(0, (double)dtdm.bpHeartRate);
                                CharSequence ss = ClingCommonUtil.buildHighlightedText(value,
                                        9, Color.GRAY);

                                bpHrValueText.setText(ss);

                                String countString = String.valueOf(dtdm.bpCount) + " " + ClingCommonUtil.getContext().getResources().getString(R.string.Text_Unit_Record);
                                countText.setText(countString);


                                // Blood pressure never sets a value here, so with a positive
                                // target the star stays hidden for these rows.
                                valueCurrent = 0;
                                int highBloodPressure = dtdm.highBloodPressure;
                                int lowBloodPressure = dtdm.lowBloodPressure;

                                String temp = "";
                                // A zero in either reading counts as no measurement and hides the
                                // whole day row; the text below is then left empty.
                                if (highBloodPressure == 0 || lowBloodPressure == 0) {
                                    // no blood pressure data: hide the cell
                                    dayLayout.setVisibility(View.GONE);
                                } else {

                                    bpSpotView.setBackground(ClingCommonUtil.getContext().getResources().getDrawable
                                            (ClingCommonUtil.getBloodPressureDotRes(highBloodPressure, lowBloodPressure)));
                                    String valueHigh = String.valueOf(highBloodPressure);
                                    String valueLow = String.valueOf(lowBloodPressure);
                                    temp = valueHigh + "/" + valueLow + "  " + ClingCommonUtil.getContext().getResources().getString(R.string.Text_Unit_BloodPressure);

                                }
                                SpannableStringBuilder sb = new SpannableStringBuilder(temp);
                                for (int i = 0; i < temp.length(); ++i) {


                                    // Characters below '/' or above '9', that is the spaces and
                                    // the unit, are drawn gray at 9sp, while the slash and the
                                    // digits keep the default style; for 120 over 80 the leading
                                    // "120/80" is unstyled.
                                    if (temp.charAt(i) < '/' || temp.charAt(i) > '9') {
                                        ColorStateList textColorStateList = ColorStateList.valueOf(Color.GRAY);
                                        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, Typeface.NORMAL,
                                                ClingCommonUtil.spToPx(9f), textColorStateList, null);
                                        sb.setSpan(textAppearanceSpan, i,i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                                    }
                                }

                                valueText.setText(sb);
                            }
                        }
                    }

                    // The star needs a positive target and a value at or above it, so a target of
                    // 10000 with 10000 reached shows the star, and a target of 0 never does.
                    if (targetNumber > 0 && valueCurrent >= targetNumber) {
                        enable = true;
                    }
                }
                if (enable) {
                    starImage.setVisibility(View.VISIBLE);
                } else {
                    starImage.setVisibility(View.GONE);
                }
            }
        }
    }
}
