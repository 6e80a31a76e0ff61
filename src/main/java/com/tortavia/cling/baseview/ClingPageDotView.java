/*
 * Draws a row of page-indicator dots centred horizontally in a 20dp-high container and marks one
 * of them as current. setupView rebuilds the row: it discards any old dots, calls addDot count
 * times, and then highlights the first dot. Each addDot chains its dot to the right of the
 * previous one by view id. setHighlight swaps drawables by position in the shared dots list. The
 * alternate-build flag changes the drawables in both paths and the dot size in addDot.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;

public class ClingPageDotView extends ClingBaseView{
    private static final String tagName = "ClingPageDotView";

    /**
     * The list is null until the first addDot and again after setupView clears it. It holds the
     * dots in left-to-right order, which setHighlight relies on.
     */
    private ArrayList<ImageView> dots = null;
    private RelativeLayout dotContainer;

    public ClingPageDotView(Context context, AttributeSet attrs){
        super(context, attrs);
        LogUtil.initTag(tagName);
        dotContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,ClingCommonUtil.dpToPx(20.0f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(dotContainer,layoutParams);
    }

    private ImageView createDot(boolean highLight){
        ImageView appIv = new ImageView(context);
        int resId = highLight ? R.drawable.bullet_blue : R.drawable.bullet_gray;
        // Alternate builds use a different pair of drawables: light gray for a normal dot and gray
        // for the highlighted one.
        if (ClingCommonUtil.isAlternateBuild()){
            resId = R.drawable.dot_lightgray;
            if (highLight){
                resId = R.drawable.dot_gray;
            }
        }
        appIv.setImageResource(resId);
        return appIv;
    }

    public void addDot(){
        int index = 0;
        ImageView dot = createDot(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = GeoUtil.dpToPx(3.0f);
        layoutParams.rightMargin = GeoUtil.dpToPx(3.0f);
        // Alternate builds replace the wrap-content params with a fixed 20dp square and wider 5dp
        // margins.
        if (ClingCommonUtil.isAlternateBuild()){
            layoutParams = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(20.0f), ClingCommonUtil.dpToPx(20.0f));
            layoutParams.leftMargin = GeoUtil.dpToPx(5.0f);
            layoutParams.rightMargin = GeoUtil.dpToPx(5.0f);
        }
        // Every dot after the first is placed RIGHT_OF the last dot in the list, so that dot's id
        // must already be set. This is why each id is assigned before the dot is added.
        if (dots != null && dots.size() > 0){
            index = dots.size();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, dots.get(dots.size() - 1).getId());
        }
        // Ids are 1000 plus the dot's position, e.g. the third dot gets 1002, so each dot in the
        // container has a distinct id for the RIGHT_OF rule.
        index += 1000;
        dot.setId(index);
        dotContainer.addView(dot, layoutParams);

        if (dots == null){
            dots = new ArrayList<>();
        }
        dots.add(dot);
    }

    public void setHighlight(int pos){
        if (dots != null && dots.size() > 0){
            // pos wraps by the dot count, e.g. 7 with 5 dots highlights index 2. A negative pos
            // keeps its sign under %, so no index matches and every dot is drawn normal.
            pos = pos % dots.size();
            for(int i=0; i < dots.size(); ++i){
                ImageView iv = dots.get(i);
                if (i == pos){
                    LogUtil.logDebug(tagName, "highlight dot is " + pos);
                    iv.setImageResource(R.drawable.bullet_blue);
                    if (ClingCommonUtil.isAlternateBuild()){
                        iv.setImageResource(R.drawable.dot_gray);
                    }
                }else{
                    iv.setImageResource(R.drawable.bullet_gray);
                    if (ClingCommonUtil.isAlternateBuild()){
                        iv.setImageResource(R.drawable.dot_lightgray);
                    }
                }
            }
        }
    }

    /**
     * A count of 0 leaves dots null, so setHighlight does nothing and the log reports 0. Old dots
     * are removed from the container first because addDot restarts ids at 1000 once the list is
     * null.
     */
    public void setupView(int count){
        if (dots != null){
            dotContainer.removeAllViews();
            dots.clear();
            dots = null;
        }
        for(int i=0; i < count; ++i){
            addDot();
        }
        setHighlight(0);
        LogUtil.logDebug(tagName, "dots size is " + (dots == null ? 0 : dots.size()));
    }
}
