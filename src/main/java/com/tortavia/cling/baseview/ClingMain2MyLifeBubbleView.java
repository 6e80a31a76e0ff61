/*
 * Small timeline bubble that shows an activity's type icon and start time; call setViews after
 * construction to fill it in.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.SportActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClingMain2MyLifeBubbleView extends ClingBaseView {
    private View rootView = null;
    private ImageView iconImage;
    private TextView timespotText;

    public ClingMain2MyLifeBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_main2_mylifebubble,null);
        iconImage = (ImageView)rootView.findViewById(R.id.Imgv_Main2_MyLifeBubble_Icon);
        timespotText = (TextView)rootView.findViewById(R.id.Txtv_Main2_MyLifeBubble_Timespot);

        // Index 0 places the inflated layout first among this view's children, so it is drawn
        // beneath any others.
        addView(rootView, 0);
    }

    public void setViews(SportActivity item){
        iconImage.setImageResource(ClingCommonUtil.getTimelineIconRes(item.sportType));
        // Uses 24-hour HH:mm with Locale.US, for example 14:05, so the digits and pattern do not
        // follow the device locale.
        String timestring = TimeUtils.formatTime(item.startTime,new SimpleDateFormat("HH:mm",Locale.US));
        timespotText.setText(timestring);
    }

}
