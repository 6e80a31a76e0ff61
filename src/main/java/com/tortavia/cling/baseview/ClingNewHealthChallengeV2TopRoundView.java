/*
 * Shows the top round panel of a health challenge. It displays today's health index as a coloured
 * number with a circular progress bar, the chosen level's name, and that level's day count, 90-day
 * average and history average. bindData reads the index for the current time and picks the level's
 * figures from a LevelSummary. applyLevelStyle then colours the circle for the level and switches
 * from the progress-bar look to a full animated background once the index reaches 100. A tap on
 * the choose-level area is forwarded to an OnChangeLevelListener set by the caller, if one is set.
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
import com.tortavia.cling.model.LevelSummary;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ViewAnimator;

public class ClingNewHealthChallengeV2TopRoundView extends ClingBaseView{
	private static final String tagName = "ClingNewHealthChallengeV2TopRoundView";
	private View contentView        = null;

	private RelativeLayout scoreBgLayout = null;
	private ImageView scoreBgIcon = null;
	private RoundProgressBar progressBar = null;
	private TextView scoreText = null;
	private TextView healthIndexTitleText = null;
	private TextView levelText = null;

	private RelativeLayout chooseLevelLayout = null;
	private ImageView chooseLevelIcon = null;
	private TextView chooseLevelTitleText = null;

	private TextView dayCountText = null;
	private TextView average90Text = null;
	private TextView hisAverageText = null;

	/**
	 * The listener is read at click time, so it can be set or replaced after construction. While
	 * it is null, taps on the choose-level area do nothing.
	 */
	private OnChangeLevelListener changeLevelListener = null;

	private View.OnClickListener chooseLevelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(changeLevelListener != null){
				changeLevelListener.onChangeLevel();
			}
		}
	};

	public ClingNewHealthChallengeV2TopRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attributes = attrs;
		LogUtil.initTag(tagName);

		contentView = LayoutInflater.from(context).inflate(R.layout.view_newhealthchallengev2_toproundview,null,true);
		scoreBgLayout = (RelativeLayout)contentView.findViewById(R.id.Rlay_NewHealChallengeV2_TopRoundViewScore100BG);
		scoreBgIcon = (ImageView) contentView.findViewById(R.id.Imgv_NewHealChallengeV2_TopRoundViewScore100BG);
		progressBar = (RoundProgressBar) contentView.findViewById(R.id.Pbar_NewHealChallengeV2_TopRoundViewProgressbar);
		scoreText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewScore);
		healthIndexTitleText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewHealthIndexTitle);
		levelText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewLevel);
		chooseLevelLayout = (RelativeLayout) contentView.findViewById(R.id.Rlay_NewHealChallengeV2_TopRoundViewChooseMyLevel);
		chooseLevelIcon = (ImageView) contentView.findViewById(R.id.Imgv_NewHealChallengeV2_TopRoundViewChooseMyLevelIcon);
		chooseLevelTitleText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewChooseMyLevelTitle);
		dayCountText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewDayCountNum);
        average90Text = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundView90AverageNum);
        hisAverageText = (TextView) contentView.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewHisAverageNum);

		// Only the choose-level layout gets a click listener here; the rest of the panel does not
		// react to taps.
		chooseLevelLayout.setOnClickListener(chooseLevelClickListener);

		addView(contentView);
	}

    /**
     * Below 60 gets the low colour, 60 up to but not including 90 gets the mid colour, and 90 or
     * more gets the high colour. For example, 59.9 is low, 60 is mid and 90 is high.
     */
    private int getColorForScore(float score){
        int textColor = 0;
        if (score < 60){
            textColor = getResources().getColor(R.color.newhealthchallengev2_90dayaverageindex_lowcolor);
        }else if (score < 90 && score >= 60){
            textColor = getResources().getColor(R.color.newhealthchallengev2_90dayaverageindex_midcolor);
        }else{
            textColor = getResources().getColor(R.color.newhealthchallengev2_90dayaverageindex_highcolor);
        }
        return textColor;
    }

	/**
	 * The four cases differ only in the colour resource used for the background and the progress
	 * circle. Level values other than 1, 2 and 3 fall to the beginner colours. Within each case
	 * the score picks one of two looks, and every case repeats the same two looks, so changing one
	 * look means changing it in all four cases.
	 */
	private void applyLevelStyle(int level, int score){
		switch (level)
		{
			case 1://Normal
				scoreBgLayout.setBackgroundColor(getResources().getColor(R.color.newhealthchallengev2_circle_basiclevel_endcolor));
				progressBar.setCricleProgressColor(getResources().getColor(R.color.newhealthchallengev2_circle_basiclevel_endcolor));
				// At 100 or more, the coloured background layer is shown and its icon starts the
				// rotation animation. The progress bar is hidden, the title, level and
				// choose-level texts turn white, and the icon switches to the "changed" drawable.
				if(score >= 100){
					scoreBgLayout.setVisibility(View.VISIBLE);
					ViewAnimator.startAnimationById(context,scoreBgIcon,R.anim.ani_healthchallenge_plane_rotation);
					progressBar.setVisibility(View.INVISIBLE);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.white));
					levelText.setTextColor(getResources().getColor(R.color.white));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechanged_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.white));
				}else{
					scoreBgLayout.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(score);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.gray));
					levelText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechange_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				}
				break;
			case 2://Active
				scoreBgLayout.setBackgroundColor(getResources().getColor(R.color.newhealthchallengev2_circle_activelevel_endcolor));
				progressBar.setCricleProgressColor(getResources().getColor(R.color.newhealthchallengev2_circle_activelevel_endcolor));
				if(score >= 100){
					scoreBgLayout.setVisibility(View.VISIBLE);
					ViewAnimator.startAnimationById(context,scoreBgIcon,R.anim.ani_healthchallenge_plane_rotation);
					progressBar.setVisibility(View.INVISIBLE);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.white));
					levelText.setTextColor(getResources().getColor(R.color.white));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechanged_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.white));
				}else{
					scoreBgLayout.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(score);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.gray));
					levelText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechange_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				}
				break;
			case 3://Expert
				scoreBgLayout.setBackgroundColor(getResources().getColor(R.color.newhealthchallengev2_circle_expertlevel_endcolor));
				progressBar.setCricleProgressColor(getResources().getColor(R.color.newhealthchallengev2_circle_expertlevel_endcolor));
				if(score >= 100){
					scoreBgLayout.setVisibility(View.VISIBLE);
					ViewAnimator.startAnimationById(context,scoreBgIcon,R.anim.ani_healthchallenge_plane_rotation);
					progressBar.setVisibility(View.INVISIBLE);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.white));
					levelText.setTextColor(getResources().getColor(R.color.white));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechanged_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.white));
				}else{
					scoreBgLayout.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(score);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.gray));
					levelText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechange_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				}
				break;
			default://beginner
				scoreBgLayout.setBackgroundColor(getResources().getColor(R.color.newhealthchallengev2_circle_entrylevel_endcolor));
				progressBar.setCricleProgressColor(getResources().getColor(R.color.newhealthchallengev2_circle_entrylevel_endcolor));
				if(score >= 100){
					scoreBgLayout.setVisibility(View.VISIBLE);
					ViewAnimator.startAnimationById(context,scoreBgIcon,R.anim.ani_healthchallenge_plane_rotation);
					progressBar.setVisibility(View.INVISIBLE);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.white));
					levelText.setTextColor(getResources().getColor(R.color.white));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechanged_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.white));
				}else{
					scoreBgLayout.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(score);
					healthIndexTitleText.setTextColor(getResources().getColor(R.color.gray));
					levelText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
					chooseLevelIcon.setImageResource(R.drawable.healthchallengechange_3x);
					chooseLevelTitleText.setTextColor(getResources().getColor(R.color.tortavia_blue));
				}
				break;
		}
	}

	//1:normal; 2:active; 3:hardcore level; anything else: beginner
	public void bindData(LevelSummary levelSummary, int level){
        // The score is today's health index as stored for the current time, not from
        // levelSummary; its colour is picked from it, e.g. 89 gets the mid colour.
        long ts = TimeUtils.getCurrentSeconds();
        // The index is held as an int, so getColorForScore receives a whole number. A value of 100
        // or more later switches applyLevelStyle to the filled look.
        int score = ClingCommonUtil.getHealthIndex(ts);
		// Every switch branch, including the default, overwrites these values, so they show 0 only
		// when the summary itself holds 0.
		int day = 0;
		int avg = 0;
		int his = 0;
		String levelStr = "";

        scoreText.setTextColor(getColorForScore(score));
		scoreText.setText(String.valueOf(score));

		// levelSummary must be non-null, and so must the field for the chosen level (basic,
		// active, expert or entry), or the reads below throw. Levels outside 1 to 3 read entry,
		// which matches the beginner colours in applyLevelStyle.
		switch (level){
			case 1:
				levelStr = getResources().getString(R.string.Txt_HealthChallenge_NormalLevel);
				day = levelSummary.basic.days;
				// index and history are cast to int before display, so any fractional value is
				// truncated toward zero rather than rounded.
				avg = (int)levelSummary.basic.index;
				his = (int)levelSummary.basic.history;
				break;
			case 2:
				levelStr = getResources().getString(R.string.Txt_HealthChallenge_ActiveLevel);
				day = levelSummary.active.days;
				avg = (int)levelSummary.active.index;
				his = (int)levelSummary.active.history;
				break;
			case 3:
				levelStr = getResources().getString(R.string.Txt_HealthChallenge_HardcoreLevel);
				day = levelSummary.expert.days;
				avg = (int)levelSummary.expert.index;
				his = (int)levelSummary.expert.history;
				break;
			default:
				levelStr = getResources().getString(R.string.Txt_HealthChallenge_BeginnerLevel);
				day = levelSummary.entry.days;
				avg = (int)levelSummary.entry.index;
				his = (int)levelSummary.entry.history;
				break;
		}

        average90Text.setText(String.valueOf(avg));
        hisAverageText.setText(String.valueOf(his));
		// applyLevelStyle receives the same level and score, so the colour choice and the bar
		// progress follow the number just written to scoreText.
		applyLevelStyle(level, score);
		levelText.setText(levelStr);
		dayCountText.setText(String.valueOf(day));
	}

	/**
	 * Passing null stops taps from being forwarded.
	 */
	public void setOnChangeLevelListener(OnChangeLevelListener listener){
		this.changeLevelListener = listener;
	}

	/**
	 * The caller implements this to react when the user taps the choose-level area. The callback
	 * carries no data, so the caller decides which level to switch to.
	 */
	public interface OnChangeLevelListener{
		public void onChangeLevel();
	}
}
