/*
 * Renders the header of one health-score item: an icon, a title, a score and one or two comment
 * rows, all chosen by a score type from 0 to 4. bindScoreType must run first, because it stores
 * scoreType, and bindHealthSummary and updateComment read that field to decide which value to show
 * and which grading rule to apply. Type 0 shows a second row that pairs a resting heart-rate
 * comment with a sport one. Type 1 ignores the passed score and grades from skin-temperature
 * durations that ClingDatabase reports for the day of the timestamp. Types 2 to 4 grade the score
 * against 90 and 60.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.HealthIndexData;

/**
 * Child 0 is the inflated item layout; initViews points every view field into it once, so the
 * fields are non-null after construction.
 */
public class HealthScoreItemTopView extends ClingBaseView {

    private ImageView iconView;
    private TextView titleView;
    private TextView scoreView;
    // 评语1
    private TextView assessmentTitleView;
    private TextView assessmentCommentView;
    //  评语2
    private TextView sportTitleView;
    private TextView sportCommentView;
    /**
     * Container of the second comment row; it is visible only while scoreType is 0 and gone
     * otherwise.
     */
    private View assessmentLayout;
    /**
     * Bound item type, 0 to 4; it stays 0 until bindScoreType runs, so an unbound view grades as
     * heart rate.
     */
    private int scoreType;
    /**
     * Start of the day for the last timestamp passed to bindScoreType or
     * getAssessmentLevelComment; both overwrite it.
     */
    private long dayStart;

    public HealthScoreItemTopView(Context context, AttributeSet attr) {
        super(context, attr);
        // Inflated unattached with the XML root's layout params, then added as child 0.
        View view = LayoutInflater.from(context).inflate(R.layout.view_health_analysis_item_top, this, false);
        initViews(view, context, attr);
        this.addView(view, 0);
    }

    /**
     * Picks the grading rule by scoreType and writes the result into the first comment row; value2
     * is read only for type 0 and ts only for type 1. For a type outside 0 to 4 commentStr stays
     * null, so neither row changes.
     */
    private void updateComment(int value, int value2, long ts) {
        String commentStr = null;
        String comment2nd = null;
        if (scoreType == 0) {
            commentStr = getRestingHeartRateComment(value);
            comment2nd = getSportHeartRateComment(value2);
            // Only type 0 writes the sport row; for other types its old text stays, hidden along
            // with its layout.
            if (comment2nd != null) sportCommentView.setText(comment2nd);
        } else if (scoreType == 1) {
            commentStr = getAssessmentLevelComment(ts);
        } else if (scoreType == 2) {
            commentStr = getSleepComment(value);
        } else if (scoreType == 3) {
            commentStr = getStepsComment(value);
        } else if (scoreType == 4) {
            commentStr = getCalComment(value);
        }
        if (commentStr != null) assessmentCommentView.setText(commentStr);
    }

    /**
     * Type 0 gets the resting heart-rate heading and every other value, out-of-range ones
     * included, gets the generic heading, so the result is never null.
     */
    public String getAssessmentTitle(int scoreType) {
        int strId = 0;
        switch (scoreType) {
            case 0:
                strId = R.string.Txtv_HealthReport_HealthAssessHR_Rest;
                break;
            default:
                strId = R.string.Text_Health_Assessment;
                break;
        }
        if (strId != 0) return getResources().getString(strId);
        else return null;
    }

    /**
     * Grades the day's skin temperature from the time spent in three bands passed to the query: 10
     * to 30, 30 to 35 and 35 to 50. It also overwrites dayStart with the start of ts's day.
     */
    public String getAssessmentLevelComment(long ts) {
        int strId = 0;
        this.dayStart = TimeUtils.getDayBeginTime(ts);

        ClingDatabase lDb = ClingDatabase.getInstance();

        float slowCount = lDb.getSkinTempDurationDay(dayStart, 10.0, 30.0);
        float stdCount = lDb.getSkinTempDurationDay(dayStart, 30.0, 35.0);
        float fastCount = lDb.getSkinTempDurationDay(dayStart, 35.0, 50.0);

        // The divisor is the largest of the three durations, floored at 1 so that a day with no
        // data does not divide by zero; e.g. cool 2, normal 10, warm 2 gives divisor 10, and the
        // warm ratio 0.2 exceeds 0.15, so warm is chosen.
        float totalCount = slowCount > stdCount ? slowCount : stdCount;
        totalCount = totalCount > fastCount ? totalCount : fastCount;
        totalCount = totalCount > 1 ? totalCount : 1;

        // Warm is tested before cool, so when both ratios pass 0.15 the warm text wins; with all
        // durations 0 both ratios are 0 and normal is chosen.
        if (fastCount / totalCount > 0.15) {
            strId = R.string.Text_Assessment_Temp_warm;
        } else if (slowCount / totalCount > 0.15) {
            strId = R.string.Text_Assessment_Temp_cool;
        } else {
            strId = R.string.Text_Assessment_Temp_normal;
        }

        if (strId != 0) return getResources().getString(strId);
        else return null;
    }

    /**
     * Sets up the item for one score type and fills the comments from placeholder inputs of 0;
     * call it before bindHealthSummary. For example, type 0 shows the sport row and, since 0 is
     * below 60, starts with the bad resting and sport texts, while type 1 queries the database at
     * once.
     */
    public void bindScoreType(int scoreType, long ts) {
        this.scoreType = scoreType;
        this.dayStart = TimeUtils.getDayBeginTime(ts);
        if (scoreType == 0) {
            assessmentLayout.setVisibility(View.VISIBLE);
            sportTitleView.setText(getResources().getString(R.string.Txtv_HealthReport_HealthAssessHR_Sport));
        } else {
            assessmentLayout.setVisibility(View.GONE);
        }
        String title = getAssessmentTitle(scoreType);
        if (title != null) assessmentTitleView.setText(title);
        title = getScoreTitle(scoreType);
        if (title != null) titleView.setText(title);
        iconView.setImageResource(ClingCommonUtil.getTodayAnalysisIcon(scoreType));
        scoreView.setTextColor(ClingCommonUtil.getSportItemColor(scoreType));
        updateComment(0, 0, ts);
    }

    /**
     * The constructor calls this before the layout is attached, so each lookup goes through
     * superView rather than through this view.
     */
    protected void initViews(View superView, Context context, AttributeSet attributes) {
        this.context = context;
        this.attributes = attributes;
        iconView = (ImageView) superView.findViewById(R.id.Imgv_health_analysis_Item_icon);
        titleView = (TextView) superView.findViewById(R.id.Txtv_health_analysis_Item_title);
        scoreView = (TextView) superView.findViewById(R.id.Txtv_health_analysis_Item_score);
        assessmentTitleView = (TextView) superView.findViewById(R.id.Txtv_health_analysis_Item_Assessment_title_0);
        assessmentCommentView = (TextView) superView.findViewById(R.id.Txtv_health_analysis_Item_Assessment_Comment_0);
        sportTitleView = (TextView) superView.findViewById(R.id.Txtv_health_analysis_Item_Assessment_title_1);
        sportCommentView = (TextView) superView.findViewById(R.id.Txtv_health_analysis_Item_Assessment_Comment_1);
        assessmentLayout = superView.findViewById(R.id.Rlay_health_analysis_Item_Assessment_1);
    }

    /**
     * Shows the bound type's value and regrades the comments; a null summary keeps the previous
     * score text and regrades with 0. For type 0 the comments use mnHrIndex and mnBodyIndex rather
     * than the displayed value; other types grade the displayed value itself.
     */
    public void bindHealthSummary(HealthIndexData summary, long ts) {
        if (summary != null) {
            scoreView.setText(String.valueOf(ClingCommonUtil.getHealthIndexValue(scoreType, summary)));
            if (scoreType == 0) {
                updateComment(summary.mHeartRate.mnHrIndex, summary.mHeartRate.mnBodyIndex, ts);
            } else {
                updateComment(ClingCommonUtil.getHealthIndexValue(scoreType, summary), 0, ts);
            }
        } else {
            updateComment(0, 0, ts);
        }


    }

    /**
     * Maps types 0 to 4 to their titles; any other value keeps the heart-rate title that strId
     * starts with.
     */
    public String getScoreTitle(int scoreType) {
        int strId = R.string.Txtv_HealthReport_HealthScoreHR;
        switch (scoreType) {
            case 0:
                strId = R.string.Txtv_HealthReport_HealthScoreHR;
                break;
            case 1:
                strId = R.string.Txtv_HealthReport_HealthScoreST;
                break;
            case 2:
                strId = R.string.Txtv_HealthReport_HealthScoreSleep;
                break;
            case 3:
                strId = R.string.Txtv_HealthReport_HealthScoreStep;
                break;
            case 4:
                strId = R.string.Txtv_HealthReport_HealthScoreCal;
                break;
        }

        if (strId != 0) return getResources().getString(strId);
        else return null;
    }

    /**
     * Below 60 maps to the bad text, 60 to 89 to normal, and 90 and above to good; e.g. 75 gives
     * normal.
     */
    public String getRestingHeartRateComment(int hr) {
        int strId = 0;
        if (hr < 60) {
            strId = R.string.Text_Assessment_HeartRate_Resting_bad;
        } else if (hr < 90) {
            strId = R.string.Text_Assessment_HeartRate_Resting_normal;
        } else {
            strId = R.string.Text_Assessment_HeartRate_Resting_good;
        }
        if (strId != 0) return getResources().getString(strId);
        else return null;
    }

    /**
     * Uses the same 60 and 90 cut points as the resting comment, applied to the sport value.
     */
    public String getSportHeartRateComment(int hr) {
        int strId = 0;
        if (hr < 60) {
            strId = R.string.Text_Assessment_HeartRate_Sport_bad;
        } else if (hr < 90) {
            strId = R.string.Text_Assessment_HeartRate_Sport_normal;
        } else {
            strId = R.string.Text_Assessment_HeartRate_Sport_good;
        }
        if (strId != 0) return getResources().getString(strId);
        else return null;
    }

    /**
     * Scores of 90 and up are good, 60 to 89 normal and below 60 bad; e.g. 59 gives bad.
     */
    public String getSleepComment(int score) {
        int strId = 0;
        if (score >= 90) {
            strId = (R.string.Text_Assessment_Sleep_good);
        } else if (score >= 60) {
            strId = (R.string.Text_Assessment_Sleep_normal);
        } else {
            strId = (R.string.Text_Assessment_Sleep_bad);
        }

        if (strId != 0) return getResources().getString(strId);
        else return "";
    }

    /**
     * Uses the same 90 and 60 thresholds as getSleepComment, with the steps strings.
     */
    public String getStepsComment(int score) {
        int strId = 0;
        if (score >= 90) {
            strId = (R.string.Text_Assessment_Steps_good);
        } else if (score >= 60) {
            strId = (R.string.Text_Assessment_Steps_normal);
        } else {
            strId = (R.string.Text_Assessment_Steps_bad);
        }

        if (strId != 0) return getResources().getString(strId);
        else return "";
    }

    /**
     * Uses the same 90 and 60 thresholds as getSleepComment, with the Cal strings.
     */
    public String getCalComment(int score) {
        int strId = 0;
        if (score >= 90) {
            strId = (R.string.Text_Assessment_Cal_good);
        } else if (score >= 60) {
            strId = (R.string.Text_Assessment_Cal_normal);
        } else {
            strId = (R.string.Text_Assessment_Cal_bad);
        }

        if (strId != 0) return getResources().getString(strId);
        else return "";
    }

}
