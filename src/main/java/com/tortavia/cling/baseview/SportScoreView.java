/*
 * Shows a round progress bar, a sport icon and a numeric score for one sport type, inflated from
 * its layout in the constructor. setupView picks the bar colour and the icon from the sport type
 * through ClingCommonUtil, and setScore feeds the same integer to both the bar and the score text.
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

public class SportScoreView extends ClingBaseView {

    RoundProgressBar progressBar;
    ImageView icon;
    TextView scoreText;
    private final String logTag = SportScoreView.class.getSimpleName();


    public SportScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view;
        LayoutInflater mInflater = LayoutInflater.from(context);
        view = mInflater.inflate(R.layout.view_sport_item_round_pb_icon_score, null);
        bindViews(view, context, attrs);
        addView(view, 0);
    }

    /**
     * No clamping is done: the same value goes to the bar and, as decimal text, to the label.
     */
    public void setScore(int score) {
        progressBar.setProgress(score);
        scoreText.setText(String.valueOf(score));
    }

    protected void bindViews(View view, Context context, AttributeSet attrs) {
        // Stores the constructor arguments in fields inherited from ClingBaseView before looking
        // up the child views.
        this.context = context;
        this.attributes = attrs;
        progressBar = (RoundProgressBar) view.findViewById(R.id.Pbar_View_Sport_Item_Round);
        icon = (ImageView) view.findViewById(R.id.Imgv_View_Sport_Item);
        scoreText = (TextView) view.findViewById(R.id.Txtv_View_Sport_Item_Score);
    }

    public void setupView(final int nSportType) {

        progressBar.setCricleProgressColor(ClingCommonUtil.getSportItemColor(nSportType));
        icon.setImageResource(ClingCommonUtil.getSportItemIcon(nSportType));
    }


}
