/*
 * Footer for the sport bubble detail: it inflates a layout holding an intensity icon, value, title
 * and unit texts and a TimeLineExerciseIntensityView, and forwards gauge settings to that view.
 * Only setProgress triggers a redraw by itself; after calling setGradientColors or setMaxProgress
 * alone, invalidateIntensity is needed to show the change.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class TimeLineSportBubbleDetailFooter extends RelativeLayout {

    private static String logTag = TimeLineSportBubbleDetailFooter.class.getSimpleName();

    private View contentView = null;

    private ImageView intensityIcon;
    private TextView valueText;
    private TextView titleText;
    private TextView unitText;
    private TimeLineExerciseIntensityView intensityView = null;

    protected Context context;
    protected AttributeSet attrs;

    public TimeLineSportBubbleDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.init(logTag);
        LogUtil.debug(TimeLineSportBubbleDetailFooter.logTag, "START");
        this.context = context;
        this.attrs = attrs;

        LayoutInflater mInflater = LayoutInflater.from(context);
        contentView = mInflater.inflate(R.layout.view_timelinesportbubbledetail_footer, null, true);
        intensityIcon = (ImageView)contentView.findViewById(R.id.Imgv_TimeLineBubbleDetail_ExerciseIntensityIcon);
        valueText = (TextView)contentView.findViewById(R.id.Txtv_TimeLineBubbleDetail_ExerciseIntensityValue);
        titleText = (TextView)contentView.findViewById(R.id.Txtv_TimeLineBubbleDetail_ExerciseIntensityTitle);
        unitText = (TextView)contentView.findViewById(R.id.Txtv_TimeLineBubbleDetail_ExerciseIntensityUnit);
        // The gauge must exist in the layout under this id, because every public method uses it.
        intensityView = (TimeLineExerciseIntensityView)contentView.findViewById(R.id.view_timelineexerciseintensity);
        addView(contentView);
        LogUtil.debug(TimeLineSportBubbleDetailFooter.logTag, "inflater timelinebubbledetail circle progress view");
    }

    /**
     * Uses invalidate, so it must be called on the UI thread, unlike setProgress, which posts its
     * redraw.
     */
    public void invalidateIntensity(){
        this.intensityView.invalidate();
    }

    /**
     * The parameters map to the gauge's good, normal and bad stops; its fourth stop stays at the
     * ring colour.
     */
    public void setGradientColors(int startColor, int midColor, int endColor){
        this.intensityView.setGradientColors(startColor, midColor, endColor);
    }

    public void setMaxProgress(float max){
        this.intensityView.setMaxProgress(max);
    }

    public void setProgress(float progress){
        LogUtil.debug(logTag, "progress is " + progress);
        this.intensityView.setProgress(progress);
    }

}
