/*
 * Shows one timeline bubble as a compound view that inflates its own layout and keeps the icon,
 * title, date and value child views. bindStatsItem turns a post bubble into a SportActivity and
 * passes it to showTip. showTip looks up the icon, title and colour resources by sport type, then
 * formats the start day and the activity summary. Each setter leaves its view unchanged when given
 * a resource id of zero or below or null text, so a lookup that finds nothing keeps the layout's
 * default.
 */
package com.tortavia.cling.social.tip.bubblesubview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.SportActivity;

public class ClingBubbleTipView extends RelativeLayout {
    ImageView icon;
    TextView  title;
    TextView  date;
    TextView  value;

    public ClingBubbleTipView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_tip_bubble, null);
        this.icon = (ImageView) rootView.findViewById(R.id.view_tip_bubble_icon);
        this.title = (TextView) rootView.findViewById(R.id.view_tip_bubble_title);
        this.date = (TextView) rootView.findViewById(R.id.view_tip_bubble_date);
        this.value = (TextView) rootView.findViewById(R.id.view_tip_bubble_value);
        this.addView(rootView);
    }

    public void bindStatsItem(Post.Bubble sItem) {
        SportActivity item = new SportActivity();
        item.sportType = sItem.actType;
        item.startTime = sItem.startTime;
        item.endTime = sItem.endTime;
        // bubbleParam is a single number whose meaning depends on the type: sport type 0 stores it
        // as sleep time and any other type stores it as a step count, so only one of the two
        // totals is set on the new activity.
        int totalSteps = sItem.bubbleParam;

        if( item.sportType == 0) {
            item.totalSleepTime = totalSteps;
        }
        else {
            item.totalSteps = totalSteps;
        }

        showTip(item);
    }

    public void showTip(SportActivity item) {
        setIcon(ClingCommonUtil.getTimelineIconRes(item.sportType));
        setTitle(ClingCommonUtil.getTimelineBubbleTextRes(item.sportType));
        String stDate = TimeUtils.formatDay(item.startTime);
        setDate(stDate);
        int colorResId = ClingCommonUtil.getSportTypeColor(item.sportType);
        // A colour id of zero or below means no colour for this type, and the value text keeps
        // whatever colour it already had.
        if (colorResId > 0) {
            this.setValueColor(this.getResources().getColor(colorResId));
        }

        SpannableStringBuilder big = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatActivitySummary(item), 12, Color.WHITE);
        setValue(big);
    }

    public void setDate(String date) {
        if (date != null) {
            this.date.setText(date);
        }
    }

    public void setIcon(int resId) {
        if (resId > 0) {
            this.icon.setImageResource(resId);
        }
    }

    public void setTitle(int resId) {
        if (resId > 0) {
            this.title.setText(resId);
        }
    }

    public void setValue(SpannableStringBuilder builder) {
        if (builder != null) {
            this.value.setText(builder);
        }
    }

    public void setValueColor(int color) {
        this.value.setTextColor(color);
    }

}
