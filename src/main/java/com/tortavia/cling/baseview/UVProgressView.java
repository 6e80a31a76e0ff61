/*
 * Compound view that shows a UV index as a level label above four progress bars for the safe,
 * medium, high and extreme bands. setUvIndex rejects negatives, then sets the label and fills the
 * bars. Bands below the value's band are full, its own band is filled in proportion, and higher
 * bands are empty.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class UVProgressView extends RelativeLayout {
    private static String TAG = UVProgressView.class.getSimpleName();

    protected Context context;
    protected AttributeSet attrs;

    private View rootView=null;
    private TextView levelText=null;
    private ProgressBar safeBar=null;
    private ProgressBar mediumBar=null;
    private ProgressBar highBar=null;
    private ProgressBar extremeBar=null;

    public UVProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.setTag(TAG);
        this.context = context;
        this.attrs = attrs;

        // With a null parent the attach flag has no effect, so the inflated layout is added by
        // addView below.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_uv_progressview,null,true);
        this.levelText=(TextView) rootView.findViewById(R.id.Txtv_TodayUVInfo_DamageLevelNum);
        this.safeBar = (ProgressBar) rootView.findViewById(R.id.Pbar_TodayUVInfo_LevelSafe);
        this.mediumBar = (ProgressBar) rootView.findViewById(R.id.Pbar_TodayUVInfo_LevelMedium);
        this.highBar = (ProgressBar) rootView.findViewById(R.id.Pbar_TodayUVInfo_LevelHigh);
        this.extremeBar=(ProgressBar) rootView.findViewById(R.id.Pbar_TodayUVInfo_LevelExtreme);
        this.addView(this.rootView);
    }

    //输入数值型紫外线强度初始化progressBar[0,10]
    public void setUvIndex(int value) {
        // Values above 10 are accepted and show every bar full.
        if (value<0) {
            throw new IllegalArgumentException("intensity not less than 0");
        }
        updateLevelText(value);
        updateProgressBars(value);
    }

    public void updateLevelText(int value) {
        // The bands are 0 to 3 safe, 4 to 6 medium, 7 and 8 high, and above 8 extreme. A negative
        // value leaves the text as it was.
        if (value>=0 && (value<=3)) {
            this.levelText.setText(R.string.Txt_UVLevel_Safe);
        }
        else if (value>3 && (value<=6)) {
            this.levelText.setText(R.string.Txt_UVLevel_Medium);
        }
        else if (value>6 && (value<=8)) {
            this.levelText.setText(R.string.Txt_UVLevel_High);
        }
        else if (value>8) {
            this.levelText.setText(R.string.Txt_UVLevel_Extreme);
        }
    }

    public void updateProgressBars(int value) {
        if (value>=0 && (value<=3)) {
            // Each band spans its share of 100. Value 2 gives 2*100/3 = 66.67, truncated to 66,
            // and value 7 in the next band gives (7-6)*100/2 = 50.
            this.safeBar.setProgress((int) (value*100.0f/3));
            this.mediumBar.setProgress(0);
            this.highBar.setProgress(0);
        }
        else if (value>3 && (value<=6)) {
            this.safeBar.setProgress(100);
            this.mediumBar.setProgress((int) ((value-3)*100.0f/3));
            this.highBar.setProgress(0);
        }
        else if (value>6 && (value<=8)) {
            this.safeBar.setProgress(100);
            this.mediumBar.setProgress(100);
            this.highBar.setProgress((int) ((value-6)*100.0f/2));
        }
        else if (value>8 && (value<=10)) {
            this.safeBar.setProgress(100);
            this.mediumBar.setProgress(100);
            this.highBar.setProgress(100);
            // Value 9 gives 50 and value 10 gives 100. This branch and the next set the extreme
            // bar themselves and return early.
            this.extremeBar.setProgress((int) ((value-8)*100.0f/2));
            return;
        }
        else {
            this.safeBar.setProgress(100);
            this.mediumBar.setProgress(100);
            this.highBar.setProgress(100);
            this.extremeBar.setProgress(100);
            return;
        }
        // The first three bands fall through to here to empty the extreme bar.
        this.extremeBar.setProgress(0);
    }
}
