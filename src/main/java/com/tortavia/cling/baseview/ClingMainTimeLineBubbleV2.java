/*
 * Shows one timeline entry as a bubble: an inflated layout with a rotated label, a big or small
 * icon and a time stamp. Callers use bind, which picks the icon through setIcon and then fills the
 * texts through updateTime, both driven by the same sport type. A first-of-today entry is drawn
 * with the sentinel type -1, which selects the small day-begin icon, hides the label and shows
 * "00:00". Otherwise the sport type decides which text layout is used and whether the big or the
 * small icon is visible.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.SportActivity;

public class ClingMainTimeLineBubbleV2 extends RelativeLayout{
    private String tagName = ClingMainTimeLineBubbleV2.class.getSimpleName();

    private View contentView = null;
    private RotateTextView contentText = null;
    private ImageView bigIcon = null;
    private ImageView smallIcon = null;
    private TextView timeStampText = null;

    protected Context context;
    protected AttributeSet attrs;

    public ClingMainTimeLineBubbleV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        LogUtil.initTag(tagName);
        // The layout is inflated without a parent and then added as this view's only child, so all
        // lookups below go through contentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_main_timeline_bubblev2,null,true);
        contentText = (RotateTextView) contentView.findViewById(R.id.Txtv_Main2_TimeLine_BubbleV2_Content);
        bigIcon = (ImageView) contentView.findViewById(R.id.Imgv_Main2_TimeLine_BubbleV2_BigIcon);
        smallIcon = (ImageView) contentView.findViewById(R.id.Imgv_Main2_TimeLine_BubbleV2_SmallIcon);
        timeStampText = (TextView) contentView.findViewById(R.id.Txtv_Main2_TimeLine_BubbleV2_TimeStamp);

        addView(contentView);
    }

    /**
     * Colour, rotation and offset are applied on every call before the branches, so each branch
     * only sets text. Types 0, 1 and 4 to 28 get a label plus a duration, and type 3 gets a label
     * plus the start time. Any other non-negative type (2, or above 28) leaves both texts as they
     * were.
     */
    private void updateTime(long startTime,long endTime,int sportType){
        String strContent = null;

        contentText.setTextColor(getResources().getColor(R.color.white));

        contentText.setDegrees(325);
        contentText.setTextOffset(ClingCommonUtil.dpToPx(3.0f), ClingCommonUtil.dpToPx(0.0f));

        // bind passes -1 here for the first entry of the day.
        if (sportType < 0){
            contentText.setVisibility(View.INVISIBLE);
            timeStampText.setText("00:00");
        }else if (sportType == 0
                || sportType == 1
                || (sportType >= 4 && sportType <= 28)
        ){
            // activities with a duration: show label and elapsed time
            String strDuration = TimeUtils.formatHourMinuteCnShort(endTime-startTime + 60);
            // strDuration formats end minus start plus 60, e.g. start 1000 and end 1600 format
            // 660. The label and the duration are joined with a single space.
            strContent = getResources().getString(ClingCommonUtil.getTimelineBubbleText(sportType)) + " " + strDuration;
            LogUtil.logDebug(tagName, "strContent is " + strContent);

            // The type-3 branch uses the same proportions, so both layouts build the label the
            // same way.
            int []proportion = new int[]{12,12};
            SpannableStringBuilder span = ClingCommonUtil.buildSegmentedText(strContent,proportion,null);
            contentText.setText(span);
            // The stamp under the bubble is the start time, even though the label shows a
            // duration.
            timeStampText.setText(TimeUtils.formatHourMinute(startTime));
        }else if (sportType == 3){
            // point-in-time event: show label and start time
            strContent = getResources().getString(ClingCommonUtil.getTimelineBubbleText(sportType)) + TimeUtils.formatHourMinute(startTime);
            // Here the start time is appended directly to the label with no space, unlike the
            // duration branch.
            LogUtil.logDebug(tagName, "strContent is " + strContent);

            int []proportion = new int[]{12,12};
            SpannableStringBuilder span = ClingCommonUtil.buildSegmentedText(strContent,proportion,null);
            contentText.setText(span);
            timeStampText.setText(TimeUtils.formatHourMinute(startTime));
        }
    }

    /**
     * Negative types and types 15, 16 and 18 put a fixed drawable on the small icon. Every other
     * type takes its drawable from getTimelineIconRes on the big icon. setBigIconOrSmallIcon keeps
     * exactly one of the two visible.
     */
    private void setIcon(int sportType){
        if(sportType < 0){
            setBigIconOrSmallIcon(false);
            smallIcon.setImageResource(R.drawable.timeline_daybegin_3x);
        }else if (sportType == 15){
            setBigIconOrSmallIcon(false);
            smallIcon.setImageResource(R.drawable.leisure_3x);
        }else if (sportType == 16){
            setBigIconOrSmallIcon(false);
            smallIcon.setImageResource(R.drawable.clingband_active_3x);
        } else if (sportType == 18){
            setBigIconOrSmallIcon(false);
            smallIcon.setImageResource(R.drawable.timeline_unwear_3x);
        } else {
            setBigIconOrSmallIcon(true);
            bigIcon.setImageResource(ClingCommonUtil.getTimelineIconRes(sportType));
        }
    }

    private void setBigIconOrSmallIcon(boolean isBigIcon){
        if(isBigIcon){
            bigIcon.setVisibility(View.VISIBLE);
            smallIcon.setVisibility(View.GONE);
        }else{
            bigIcon.setVisibility(View.GONE);
            smallIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When isFirstToday is true the sport argument is ignored, even if it is null. Otherwise a
     * null sport returns before any view is touched, leaving the bubble as it was last drawn.
     */
    public void bind(SportActivity sport, boolean isFirstToday){
        long startTime,endTime;
        int sportType;
        if (isFirstToday){
            startTime = -1;
            endTime   = -1;
            sportType = -1;
            setIcon(sportType);
        }else{
            if (sport == null){
                return;
            }
            setIcon(sport.sportType);
            startTime = sport.startTime;
            endTime   = sport.endTime;
            sportType = sport.sportType;
        }

        updateTime(startTime,endTime,sportType);
    }
}
