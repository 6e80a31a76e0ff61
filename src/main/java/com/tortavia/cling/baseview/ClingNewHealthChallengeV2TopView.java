/*
 * Inflates the simpler top panel of a health challenge. It looks up a level text, a day count,
 * titles and values for the 90-day and history averages, and a percent progress bar. Construction
 * only inflates the layout, finds these views and adds the layout as this view's single child.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.LevelSummary;
import com.tortavia.cling.util.LogUtil;

public class ClingNewHealthChallengeV2TopView extends ClingBaseView{
    private static final String tagName = "ClingNewHealthChallengeV2TopView";
    private View contentView        = null;

    private TextView levelText = null;
    private TextView dayCountText = null;
    private TextView average90TitleText = null;
    private TextView average90IndexText = null;
    private TextView historyAverageTitleText = null;
    private TextView historyAverageIndexText = null;

    private ProgressBar percentBar = null;

    /**
     * The field is public and created eagerly, so callers can read it right after construction
     * without a null check, as long as they don't assign null to it.
     */
    public LevelSummary challengeData = new LevelSummary();

    public ClingNewHealthChallengeV2TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attributes = attrs;
        LogUtil.initTag(tagName);

        // As in the other panels, the layout is inflated without a parent and attached by the
        // addView call below.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_newhealthchallengev2_topview,null,true);
        levelText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_Level);
        dayCountText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_DayCount);
        average90TitleText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_90DaysAverageTitle);
        average90IndexText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_90DaysAverageIndex);
        historyAverageTitleText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_HistoryAverageTitle);
        historyAverageIndexText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_HistoryAverageIndex);
        percentBar        = (ProgressBar) contentView.findViewById(R.id.Pbar_NewHealChallengeV2_Percent);
        addView(contentView);
    }
}
