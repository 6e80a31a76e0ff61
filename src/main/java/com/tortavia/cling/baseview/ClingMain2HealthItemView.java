/*
 * Shows one health metric as an icon, a number and a progress bar. setType picks the icon, bar
 * drawable and number colour for types 0 to 4 and resets the number and the bar to 0. setValue
 * then writes the same value into both the number and the bar. Both methods look the child views
 * up again on each call rather than keeping fields.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class ClingMain2HealthItemView extends RelativeLayout {
    private String tag = ClingMain2HealthItemView.class.getSimpleName();

    private View itemView = null;

    protected Context context;
    protected AttributeSet attributes;

    public ClingMain2HealthItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attributes = attrs;

        LogUtil.trace(tag);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // With a null parent, inflate returns the layout unattached, so it is added with addView
        // below.
        itemView = layoutInflater.inflate(R.layout.view_main2_healthitem, null, true);


        addView(itemView);
    }


    /**
     * The value is used both as displayed text and as raw progress, so 75 shows "75" and sets
     * progress 75. Call it after setType, which resets both to 0.
     */
    public void setValue(int val) {

        TextView healthItem_Numerator = (TextView) itemView.findViewById(R.id.Txtv_Main2_Healthitemnumerator);
        ProgressBar healthItem_percent = (ProgressBar) itemView.findViewById(R.id.Pbar_Main2_HealthitemPercent);

        healthItem_Numerator.setText(String.valueOf(val));
        healthItem_percent.setProgress(val);
    }

    public void setType(int type) {

        ImageView healthItem_Iconn = (ImageView) itemView.findViewById(R.id.Imgv_Main2_HealthitemIcon);
        TextView healthItem_Numerator = (TextView) itemView.findViewById(R.id.Txtv_Main2_Healthitemnumerator);
        ProgressBar healthItem_percent = (ProgressBar) itemView.findViewById(R.id.Pbar_Main2_HealthitemPercent);

        // Resets to 0 before styling, so switching type does not keep the previous metric's number
        // or bar.
        healthItem_Numerator.setText(String.valueOf(0));
        healthItem_percent.setProgress(0);

        // Types 0 to 4 each set their own icon, bar and colour. Any other type only gets the reset
        // above and keeps the earlier styling.
        switch (type) {
            case 0: {

                healthItem_Iconn.setBackgroundResource(R.drawable.main2_healthitem_heart_3x);
                healthItem_percent.setProgressDrawable(this.getResources().getDrawable(R.drawable.main2_healthitembar_heart));
                healthItem_Numerator.setTextColor(this.getResources().getColor(R.color.tortavia_main2_sportItem_heartrate));
            }
            break;
            case 1: {
                LogUtil.debug(tag,"Skin type is in");
                healthItem_Iconn.setBackgroundResource(R.drawable.main2_healthitem_skin_3x);
                healthItem_percent.setProgressDrawable(this.getResources().getDrawable(R.drawable.main2_healthitembar_skin));
                healthItem_Numerator.setTextColor(this.getResources().getColor(R.color.tortavia_main2_sportItem_skintemp));
            }
            break;
            case 2: {
                healthItem_Iconn.setBackgroundResource(R.drawable.main2_healthitem_sleep_3x);
                healthItem_percent.setProgressDrawable(this.getResources().getDrawable(R.drawable.main2_healthitembar_sleep));
                healthItem_Numerator.setTextColor(this.getResources().getColor(R.color.tortavia_main2_sportItem_sleep));
            }
            break;
            case 3: {
                healthItem_Iconn.setBackgroundResource(R.drawable.main2_healthitem_step_3x);
                healthItem_percent.setProgressDrawable(this.getResources().getDrawable(R.drawable.main2_healthitembar_step));
                healthItem_Numerator.setTextColor(this.getResources().getColor(R.color.tortavia_main2_sportItem_step));
            }
            break;
            case 4: {
                healthItem_Iconn.setBackgroundResource(R.drawable.main2_healthitem_cal_3x);
                healthItem_percent.setProgressDrawable(this.getResources().getDrawable(R.drawable.main2_healthitembar_cal));
                healthItem_Numerator.setTextColor(this.getResources().getColor(R.color.tortavia_main2_sportItem_cal));
            }
            break;
        }
    }
}
