/*
 * Shows the day's combined health index with its level name and a comment, plus one score tile per
 * category. At construction each of the five tiles (heart rate, temperature, sleep, steps,
 * calories) is enabled only if the calculator reports a score for the current time. Heart rate and
 * temperature also need device support. Enabled tiles are tagged with their index and kept in
 * scoreViews. updateScores reads each tile's tag back and asks scoreForIndex for the matching
 * field, so the tags, scoreForIndex's cases and the setupView types must stay in step.
 */
package com.tortavia.cling.menu.healthanalysis.dailyhealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.baseview.SportScoreView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.util.HealthScoreCalculator;

import java.util.ArrayList;

public class HealthScoreView extends ClingBaseView
{
	private final String tag = HealthScoreView.class.getSimpleName();

	TextView scoreText;
	TextView levelText;
	GridLayout itemsGrid;
	TextView commentText;
	Button fiveDaysButton;
	private SportScoreView heartRateView;
	private SportScoreView temperatureView;
	private SportScoreView sleepView;
	private SportScoreView stepView;
	private SportScoreView caloriesView;

	/**
	 * Holds only the enabled tiles, in the order heart rate, temperature, sleep, steps, calories;
	 * it is empty when none is enabled.
	 */
	ArrayList<SportScoreView> scoreViews;

	public HealthScoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		View vContent = LayoutInflater.from(context).inflate(R.layout.view_daily_health_score, this, false);

		LogUtil.trace(tag);

		bindViews(vContent, context, attrs);

		addView(vContent, 0);
	}

	/**
	 * Tiles not enabled at bind time stay null and are skipped; each enabled one gets the type
	 * number that matches its tag.
	 */
	private void refreshScoreViews()
	{
		if (heartRateView != null)
		{
			heartRateView.setupView(0);
		}
		if (temperatureView != null)
		{
			temperatureView.setupView(1);
		}
		if (sleepView != null)
		{
			sleepView.setupView(2);
		}
		if (stepView != null)
		{
			stepView.setupView(3);
		}
		if (caloriesView != null)
		{
			caloriesView.setupView(4);
		}
	}

	/**
	 * Maps 0 to 4 to themselves; any other index falls to the default of 0, so scoreForIndex
	 * returns the heart rate score for it.
	 */
	private int toScoreType(int index)
	{
		int type = 0;
		switch (index)
		{
		case 0:
			type = 0;
			break;
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * healthIndexData is read without a null check, so callers must pass a record, which
	 * updateScores always does; index 2, for example, returns mnIndexSleep.
	 */
	public int scoreForIndex(HealthIndexData healthIndexData, int index)
	{
		int score = 0;
		switch (toScoreType(index))
		{
		case 0:
			score = healthIndexData.mnIndexHeartrate;
			break;
		case 1:
			score = healthIndexData.mnIndexTemp;
			break;
		case 2:
			score = healthIndexData.mnIndexSleep;
			break;
		case 3:
			score = healthIndexData.mnIndexStep;
			break;
		case 4:
			score = healthIndexData.mnIndexCalories;
			break;
		default:
			break;
		}
		LogUtil.debug(tag, "index is %d score is %d ", index, score);
		return score;
	}

	public void updateComment(int score)
	{
		int resId = R.string.Text_Integrated_Health_Score_Comment_Bad;
		// A score of 80 and up is good, 60 to 79 normal and below 60 bad, so 75 gives the normal
		// text; the color is also derived from the score.
		if (score >= 80)
			resId = R.string.Text_Integrated_Health_Score_Comment_Good;
		else if (score >= 60)
			resId = R.string.Text_Integrated_Health_Score_Comment_Normal;
		commentText.setText(resId);
		commentText.setTextColor(getResources().getColor(ClingCommonUtil.getHealthIndexColor(score, true)));
	}

	protected void bindViews(View v, Context context, AttributeSet attrs)
	{
		this.context = context;
		this.attributes = attrs;

		scoreText = (TextView) v.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
		levelText = (TextView) v.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Level);
		itemsGrid = (GridLayout) v.findViewById(R.id.Glay_View_Daily_Health_Items);
		commentText = (TextView) v.findViewById(R.id.Txtv_View_Daily_Health_Comment);
		fiveDaysButton = (Button) v.findViewById(R.id.Btn_View_Daily_Health_5Days);
		scoreViews = new ArrayList<SportScoreView>();

		// The tag of each score view is the index passed to scoreForIndex.
		long currTimestamp = HealthScoreCalculator.currentTimestamp();
		// A single timestamp, taken once, serves all five checks, so the tile set is fixed for the
		// view's life. A tile whose check fails keeps its layout visibility and is never scored.
		if (ClingCommonUtil.isHeartRateSupported() && HealthScoreCalculator.hasHeartRateScore(currTimestamp))
		{
			heartRateView = (SportScoreView) v.findViewById(R.id.Ssv_View_Daily_Health_Heartrate);
			heartRateView.setTag(String.valueOf(0));
			scoreViews.add(heartRateView);
			heartRateView.setVisibility(View.VISIBLE);
		}

		if (ClingCommonUtil.isTemperatureSupported() && HealthScoreCalculator.hasTemperatureScore(currTimestamp))
		{
			temperatureView = (SportScoreView) v.findViewById(R.id.Ssv_View_Daily_Health_Temperature);
			temperatureView.setTag(String.valueOf(1));
			scoreViews.add(temperatureView);
			temperatureView.setVisibility(View.VISIBLE);
		}

		if (HealthScoreCalculator.hasSleepScore(currTimestamp))
		{
			sleepView = (SportScoreView) v.findViewById(R.id.Ssv_View_Daily_Health_Sleep);
			sleepView.setTag(String.valueOf(2));
			scoreViews.add(sleepView);
			sleepView.setVisibility(View.VISIBLE);
		}

		if (HealthScoreCalculator.hasStepScore(currTimestamp))
		{
			stepView = (SportScoreView) v.findViewById(R.id.Ssv_View_Daily_Health_Step);
			stepView.setTag(String.valueOf(3));
			scoreViews.add(stepView);
			stepView.setVisibility(View.VISIBLE);
		}

		if (HealthScoreCalculator.hasCaloriesScore(currTimestamp))
		{
			caloriesView = (SportScoreView) v.findViewById(R.id.Ssv_View_Daily_Health_Calories);
			caloriesView.setTag(String.valueOf(4));
			scoreViews.add(caloriesView);
			caloriesView.setVisibility(View.VISIBLE);
		}

		// Runs after all tiles are looked up so each enabled tile is set up for its category.
		refreshScoreViews();

	}

	public void updateScores(HealthIndexData healthIndexData)
	{
		if (healthIndexData != null)
		{
			LogUtil.debug(tag, healthIndexData.toString());
		}

		// Fall back to an empty record when data is missing or too old.
		HealthIndexData indexData;
		// A record whose ml64Time is below this fixed bound is treated like a missing one, and the
		// view shows the values of a freshly built HealthIndexData instead.
		if (healthIndexData != null && healthIndexData.ml64Time >= 1388505600L)
		{
			indexData = healthIndexData;
		}
		else
		{
			indexData = new HealthIndexData();
		}

		scoreText.setText(String.valueOf(indexData.mnHealthIndex));
		scoreText.setTextColor(getResources().getColor(ClingCommonUtil.getHealthIndexColor(indexData.mnHealthIndex, true)));
		levelText.setText(ClingCommonUtil.getHealthLevelName(indexData.mnLevel));
		updateComment(indexData.mnHealthIndex);

		if (healthIndexData != null)
		{
			LogUtil.debug(tag, healthIndexData.toString());
		}

		if (scoreViews != null && scoreViews.size() > 0)
		{
			LogUtil.debug(tag, "ssvArray.size is " + scoreViews.size());

			for (int i = 0; i < scoreViews.size(); ++i)
			{
				SportScoreView scoreView = scoreViews.get(i);
				LogUtil.debug(tag, "String is " + (String) (scoreView.getTag()));
				// The tag string is parsed back into the index that bindViews stored.
				scoreView.setScore(scoreForIndex(indexData, Integer.valueOf((String) (scoreView.getTag()))));
			}

		}
		else
		{
			LogUtil.debug(tag, "ssvArray == null && ssvArray.size() < 5");
		}
	}
}
