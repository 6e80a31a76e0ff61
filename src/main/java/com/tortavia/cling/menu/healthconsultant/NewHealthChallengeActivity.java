/*
 * Runs the health challenge screen: four level rows (entry, basic, active, expert) showing day
 * counts and average scores, a 90-day health index bar chart, and a popup for choosing the
 * challenge level. onCreate first shows cached level stats and highlights the profile's
 * cardioLevel. loadData then asks for the per-level averages and, if local data is short, the
 * 90-day index list. All replies reach one ResponseListener that dispatches on the request URL
 * prefix and posts view updates to the UI thread. The popup and its listeners share selectedLevel,
 * and a level edit goes to the server only when the confirmed level differs from the profile's.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.DailyHealthMainActivity;
import com.tortavia.cling.model.FlagState;
import com.tortavia.cling.model.LevelProgress;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.TrendChartBuilder;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.HttpResponse;

/**
 * Builds on ClingFinalBaseActivity, which supplies networkRequester, navigationBar, the cache
 * helpers, loading dialogs and startPage, since none of them is declared here.
 */
@Deprecated
public class NewHealthChallengeActivity extends ClingFinalBaseActivity {

	/**
	 * Sent as a broadcast after a changed profile has been fetched again, so other screens can
	 * react to the new challenge level.
	 */
	public static String ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE = "com.tortavia.cling.menu.NewHealthChallengeActivity.ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE";
	private static final String LOG_TAG = "NewHealthChallengeActivity";
	private TextView						entryDayText				= null;
	private TextView						entryScoreText				= null;
	private ProgressBar						entryProgressBar			= null;
	private TextView						basicDayText				= null;
	private TextView						basicScoreText				= null;
	private ProgressBar						basicProgressBar			= null;
	private TextView						activeDayText				= null;
	private TextView						activeScoreText				= null;
	private ProgressBar						activeProgressBar			= null;
	private TextView						expertDayText				= null;
	private TextView						expertScoreText				= null;
	private ProgressBar						expertProgressBar			= null;
	private Button							assessmentButton			= null;
	private RelativeLayout					healthReportLayout			= null;
	private TrendChartBuilder				chartRenderer;									// 图像渲染器
	private View							chartView;										// 图表的视图
	private RelativeLayout					chartContainer				= null;

	private TextView						entryLevelTitle				= null;
	private TextView						basicLevelTitle				= null;
	private TextView						activeLevelTitle			= null;
	private TextView						expertLevelTitle			= null;

	private Button							changeLevelButton			= null;
	private PopupWindow						levelPopup					= null;
	private TextView						beginnerSelection			= null;
	private TextView						normalSelection				= null;
	private TextView						activeSelection				= null;
	private TextView						hardcoreSelection			= null;
	private TextView						levelHintText				= null;
	private UserProfile2					userProfile					= null;
	/**
	 * Level chosen in the popup, 0 beginner to 3 hardcore; it mirrors the profile's cardioLevel
	 * until the user taps a different option.
	 */
	private int								selectedLevel				= 0;
	private int[]							levelBackgroundIds			= new int[] {
			R.drawable.healthchallenge_gradientbg_beginner,
			R.drawable.healthchallenge_gradientbg_normal,
			R.drawable.healthchallenge_gradientbg_active,
			R.drawable.healthchallenge_gradientbg_hardcore						};
	/**
	 * Indexed directly by level 0..3 in applyLevelSelection, so the order must stay entry, basic,
	 * active, expert.
	 */
	private int[]							levelIntroIds				= new int[] {
			R.string.Txt_HealthChallenge_EntryLevel_Introduction,
			R.string.Txt_HealthChallenge_BasicLevel_Introduction,
			R.string.Txt_HealthChallenge_ActiveLevel_Introduction,
			R.string.Txt_HealthChallenge_ExpertLevel_Introduction				};
	private int								pendingCount				= 0;
	/**
	 * The eight day and score fields below are filled by parseLevelStats and shown by
	 * refreshLevelViews; they stay 0 until a cache entry or a response provides values.
	 */
	private int								entryDays					= 0;
	private float							entryScore					= (float) 0.0;
	private int								basicDays					= 0;
	private float							basicScore					= (float) 0.0;
	private int								activeDays					= 0;
	private float							activeScore					= (float) 0.0;
	private int								expertDays					= 0;
	private float							expertScore					= (float) 0.0;

	private ArrayList<LevelRecord>			levelList					= null;

	private ArrayList<Object>				itemList					= null;

	private OnClickListener					changeLevelClickListener	= new OnClickListener()
																		{
																			@Override
																			public void onClick(
																					View v)
																			{
																				// The mask is shown before the popup so the screen
																				// behind is dimmed while the level is chosen.
																				setMaskVisible(true);
																				showLevelPopup();
																			}
																		};
	private OnClickListener					levelSelectionClickListener	= new OnClickListener()
																		{
																			@Override
																			public void onClick(
																					View v)
																			{
																				// Maps each popup option to its level number; a
																				// click from any other view leaves selectedLevel
																				// unchanged.
																				switch (v
																						.getId())
																				{
													case R.id.Txtv_HealthChallenge_SelectionActive:
														selectedLevel = 2;
														break;
													case R.id.Txtv_HealthChallenge_SelectionBeginner:
														selectedLevel = 0;
														break;
													case R.id.Txtv_HealthChallenge_SelectionHardcore:
														selectedLevel = 3;
														break;
													case R.id.Txtv_HealthChallenge_SelectionNormal:
														selectedLevel = 1;
														break;
																				}
																				// All four backgrounds are cleared first, because
																				// applyLevelSelection only paints the chosen option
																				// and does not unpaint the previous one.
																				resetLevelBackgrounds();
																				applyLevelSelection(selectedLevel);
																			}
																		};
	private OnClickListener					popupButtonClickListener	= new OnClickListener()
																		{
																			@Override
																			public void onClick(
																					View v)
																			{
																				switch (v
																						.getId())
																				{
													case R.id.Txtv_HealthChallenge_LevelSelectionConfirm:
														// A request is sent only for a real change;
														// confirming the current level just closes the
														// popup.
														if (selectedLevel != userProfile.healthScore.cardioLevel)
														{
															// 更新user
															// profile
															if (networkRequester != null)
															{
																// The loading dialog stays up until the profile
																// fetch that follows the edit succeeds, or until
																// onNetworkFailed dismisses the waiting dialog.
																showLoadingDialog();
																networkRequester.requestChallengeLevel(selectedLevel,
																		networkCallback);
															}
														}
														levelPopup.dismiss();
														break;
													case R.id.Txtv_HealthChallenge_LevelSelectionCancel:
														// Cancel discards the pending choice so the next
														// popup starts from the profile's level.
														selectedLevel = userProfile.healthScore.cardioLevel;
														levelPopup.dismiss();
														break;
																				}
																				// The mask is hidden here, and also by the popup's
																				// dismiss listener when it closes any other way.
																				setMaskVisible(false);
																			}
																		};

	private ResponseListener				networkCallback				= new ResponseListener()
																		{

																			@Override
																			public void onFileDownloadResponse(
																					UploadRequest request,
																					Object data)
																			{
																			}

																			@Override
																			public void onNetworkFailed(
																					UploadRequest request,
																					Object errorType)
																			{
																				// Failures for any request end the same way: the
																				// waiting dialog is closed and the error is shown as
																				// a toast.
																				dismissWaitingDialog();
																				NewHealthChallengeActivity.this
																						.showErrorToast(errorType);
																			}

																			@Override
																			@Deprecated
																			public void onResponse(
																					UploadRequest request,
																					String response)
																			{
																			}

																			@Override
																			public boolean onSimpleResponse(
																					UploadRequest request,
																					HttpResponse response)
																			{
																				// Returning false here leaves raw HTTP responses
																				// unhandled by this screen; the map-based onResponse
																				// below does the work.
																				return false;
																			}

																			@Override
																			public boolean onResponse(
																					UploadRequest request,
																					HashMap<String, Object> map)
																			{
																				// Routing is by URL prefix: a successful level edit
																				// is followed by a profile fetch, so the cached
																				// profile is refreshed before the UI changes.
																				if (request.url
																						.startsWith(ClingNetWorkService.mServerBaseUrl
																								+ "user/profile/edit"))
																				{
																					networkRequester.getUserProfile(networkCallback);
																				}
																				else if (request.url
																						.startsWith(ClingNetWorkService.mServerBaseUrl
																								+ "user/profile/get"))
																				{
																					// View work is posted with runOnUiThread because
																					// this callback is not assumed to run on the main
																					// thread.
																					runOnUiThread(new Runnable()
																					{
																						@Override
																						public void run()
																						{
																							dismissLoading();
																							// The profile is re-read from AppState after the
																							// fetch, and the row matching the new cardioLevel is
																							// highlighted.
																							userProfile = AppState.getInstance()
																									.getCachedUserInfo();
																							highlightLevelTitle(userProfile.healthScore.cardioLevel);
																						}
																					});
																					// The broadcast is sent right away from the callback
																					// thread, without waiting for the posted UI update.
																					Intent intent = new Intent(
																							ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE);
																					sendBroadcast(intent);
																				}
																				else if (request.url
																						.startsWith(ClingNetWorkService.mServerBaseUrl
																								+ "health/index/pager?"))
																				{
																					runOnUiThread(new Runnable()
																					{
																						@Override
																						public void run()
																						{
																							// A page of index data triggers a full chart
																							// rebuild; drawIndexChart clears the container
																							// first, so earlier bars are replaced, not stacked.
																							drawIndexChart();
																						}
																					});
																				}
																				else if (request.url
																						.startsWith(ClingNetWorkService.mServerBaseUrl
																								+ "health/challenge/get?"))
																				{
																					LogUtil.debug(LOG_TAG,
																							"map is "
																									+ map);
																					// The raw map is cached before parsing, so the next
																					// onCreate can show these numbers through
																					// loadCachedLevels before any network reply.
																					cacheLevelDetail(map);
																					parseLevelStats(map);
																					runOnUiThread(new Runnable()
																					{
																						@Override
																						public void run()
																						{
																							refreshLevelViews();
																						}
																					});
																				}
																				// Every map response is reported as handled,
																				// including URLs that match none of the prefixes
																				// above.
																				return true;
																			}
																		};

	private void refreshSelectedLevel()
	{
		// Syncs the popup with the profile: backgrounds and hint are cleared, then the profile's
		// level is painted and becomes the pending selection. With no cached profile, everything
		// stays unselected and selectedLevel keeps its old value.
		userProfile = AppState.getInstance().getCachedUserInfo();
		resetLevelBackgrounds();
		if (userProfile != null)
		{
			selectedLevel = userProfile.healthScore.cardioLevel;
			applyLevelSelection(userProfile.healthScore.cardioLevel);
		}
	}

	private void requestDailyScores(final long refTimeStamp)
	{
		// The window covers 90 whole days ending at refTimeStamp: start = ref - 7,776,000 + 1, so
		// both ends are inclusive.
		long last90DaysTimestamp = refTimeStamp - 86400 * 90 + 1;
		// A fetch of page 1 with 90 items is made only when fewer than 90 index records are stored
		// for that window; with a full window the local data is used as is.
		if (ClingDatabase.getInstance().countHealthIndexBetween(
				last90DaysTimestamp, refTimeStamp) < 90)
		{
			if (networkRequester != null)
				networkRequester.getHealthIndexList(refTimeStamp, 1, 90, networkCallback);
		}
	}

	/**
	 * Puts one level row in its unselected look: gray day, score and title text and the neutral
	 * progress drawable.
	 */
	private void resetLevelStyle(TextView levelNameText, TextView dayText,
			TextView scoreText, ProgressBar levelProgress)
	{
		dayText.setTextColor(getResources().getColor(
				R.color.tortavia_comment_gray));
		scoreText.setTextColor(getResources()
				.getColor(R.color.tortavia_comment_gray));
		levelProgress
				.setProgressDrawable(getResources()
						.getDrawable(
								R.drawable.gradient_prg_healthchallenge_noselectlevel));
		levelNameText.setTextColor(getResources().getColor(
				R.color.tortavia_comment_gray));
	}

	private void resetLevelBackgrounds()
	{
		beginnerSelection
				.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
		normalSelection
				.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
		activeSelection
				.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
		hardcoreSelection
				.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
		// The hint is cleared here and refilled by applyLevelSelection, so it is empty only when
		// no level gets applied.
		levelHintText.setText("");
	}

	private void drawIndexChart()
	{
		// Sets the top of the chart's value axis; the renderer is built over 0 to 100.
		int maxValue = 100;
		// The container is looked up again on each draw, and onFling relies on this field being
		// set by the first draw in onCreate.
		chartContainer = (RelativeLayout) findViewById(R.id.Llay_HealthChallenge_container_indexChart_View);
		chartContainer.removeAllViews();
		long now_time = TimeUtils.currentTimeSeconds();
		long lastTweleveltime = now_time - 86400 * 90 + 1;
		// Both ends are moved to day starts so each bar lines up with one calendar day.
		lastTweleveltime = TimeUtils.toDayStart(lastTweleveltime);
		now_time = TimeUtils.toDayStart(now_time);
		// Both ends are day starts 90 days apart, so the span plus one is 7,776,001 s. That gives
		// 7,776,001 / 86,400 + 1 = 91 bars, one more than the 90 days of the window.
		final int IndexNum = (int) (now_time - lastTweleveltime + 1) / 86400 + 1;
		String strXLableStartTime = "";
		String strXLableEndTime = "";
		Date sEthDate = new Date(lastTweleveltime * 1000);

		String dEfCaLendarModeDefine = "MM/dd";

		SimpleDateFormat dateformat = new SimpleDateFormat(
				dEfCaLendarModeDefine, Locale.US);
		strXLableStartTime = String.format(Locale.US, "%s",
				TimeUtils.formatDate(sEthDate, dateformat));
		Date sEdDate = new Date(now_time * 1000);

		strXLableEndTime = String.format(Locale.US, "%s",
				TimeUtils.formatDate(sEdDate, dateformat));

		LogUtil.debug(LOG_TAG, "strXLableStartTime is " + strXLableStartTime);
		LogUtil.debug(LOG_TAG, "strXLableEndTime is " + strXLableEndTime);
		final FlagState[] xLabel = new FlagState[IndexNum];
		// Builds one axis label per bar, day by day from the start: a month's first day gets the
		// month text, any other day its two-digit day of month.
		for (int i = 0; i < IndexNum; i++)
		{
			xLabel[i] = new FlagState();
			long marchTime = lastTweleveltime + i * 86400;
			if (TimeUtils.getDayOfMonth(marchTime) == 1)
				xLabel[i].label = TimeUtils.getMonthText(marchTime);
			else
				xLabel[i].label = String.format(Locale.US, "%s", TimeUtils
						.formatDate(new Date(marchTime * 1000), new SimpleDateFormat(
								"dd", Locale.US)));

			// Only even-indexed labels are shown, plus any first of a month. For example, indices
			// 0, 2, 4 show, and an odd index falling on the 1st also shows.
			if (i % 2 == 0)
				xLabel[i].enabled = true;
			else
			{
				if (TimeUtils.getDayOfMonth(marchTime) == 1)
					xLabel[i].enabled = true;
				else
					xLabel[i].enabled = false;

			}

		}

		// Paddings and axis limits are set on the builder before createHealthIndexRenderer reads
		// them; the x range equals the bar count.
		chartRenderer = new TrendChartBuilder();
		chartRenderer.maxXValue = IndexNum;
		chartRenderer.paddingLeft = 80;
		chartRenderer.paddingBottom = 1;
		chartRenderer.paddingTop = 50;
		chartRenderer.paddingRight = 50;
		chartRenderer.minValue = 0.0f;
		chartRenderer.defaultSize = 100.0f;
		XYMultipleSeriesRenderer multiRenderer = chartRenderer
				.createHealthIndexRenderer(xLabel, 0.0, maxValue);// 创建一个图像render
		// A stacked bar chart is drawn over the same start and end seconds used for the labels, so
		// bars and labels cover the same days.
		chartView = ChartFactory.getBarChartView(this,
				chartRenderer.createRangeDataset(lastTweleveltime, now_time),
				multiRenderer, BarChart.Type.STACKED);
		chartContainer.addView((GraphicalView) chartView);

	}

	/**
	 * Null maps are skipped so an empty reply cannot overwrite a good cached entry.
	 */
	private void cacheLevelDetail(Map<String, Object> map)
	{
		if (map != null)
		{
			saveCache(levelCacheKey(), map);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden mask takes no space and catches no touches.
	 */
	private void setMaskVisible(boolean visible)
	{
		findViewById(R.id.View_NewHealthChallenge_Mask)
				.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Highlights the row for level 0..3: its day text takes the level color, its score turns black
	 * and its progress bar takes that level's gradient, while the other three rows are grayed. Any
	 * other value returns early with no style change at all.
	 */
	private void highlightLevelTitle(int level)
	{
		// Defaults to the entry title; each case replaces it, and the default case returns before
		// it is used.
		TextView targetLevelTitle = entryLevelTitle;
		switch (level)
		{
			case 3:
				expertDayText
						.setTextColor(ClingCommonUtil.getWalkCircleColor(level));
				expertScoreText.setTextColor(getResources().getColor(
						R.color.tortavia_font_black));
				expertProgressBar.setProgressDrawable(getResources()
						.getDrawable(
								R.drawable.gradient_prg_healthchallenge_expertlevel));

				resetLevelStyle(entryLevelTitle, entryDayText, entryScoreText,
						entryProgressBar);
				resetLevelStyle(basicLevelTitle, basicDayText, basicScoreText,
						basicProgressBar);
				resetLevelStyle(activeLevelTitle, activeDayText,
						activeScoreText, activeProgressBar);
				targetLevelTitle = expertLevelTitle;
				break;
			case 2:
				activeDayText
						.setTextColor(ClingCommonUtil.getWalkCircleColor(level));
				activeScoreText.setTextColor(getResources().getColor(
						R.color.tortavia_font_black));
				activeProgressBar.setProgressDrawable(getResources()
						.getDrawable(
								R.drawable.gradient_prg_healthchallenge_activelevel));

				resetLevelStyle(entryLevelTitle, entryDayText, entryScoreText,
						entryProgressBar);
				resetLevelStyle(basicLevelTitle, basicDayText, basicScoreText,
						basicProgressBar);
				resetLevelStyle(expertLevelTitle, expertDayText,
						expertScoreText, expertProgressBar);
				targetLevelTitle = activeLevelTitle;
				break;

			case 0:
				entryDayText
						.setTextColor(ClingCommonUtil.getWalkCircleColor(level));
				entryScoreText.setTextColor(getResources().getColor(
						R.color.tortavia_font_black));
				entryProgressBar.setProgressDrawable(getResources()
						.getDrawable(
								R.drawable.gradient_prg_healthchallenge_entrylevel));

				resetLevelStyle(basicLevelTitle, basicDayText, basicScoreText,
						basicProgressBar);
				resetLevelStyle(activeLevelTitle, activeDayText,
						activeScoreText, activeProgressBar);
				resetLevelStyle(expertLevelTitle, expertDayText,
						expertScoreText, expertProgressBar);
				targetLevelTitle = entryLevelTitle;
				break;

			case 1:
				basicDayText
						.setTextColor(ClingCommonUtil.getWalkCircleColor(level));
				basicScoreText.setTextColor(getResources().getColor(
						R.color.tortavia_font_black));
				basicProgressBar.setProgressDrawable(getResources()
						.getDrawable(
								R.drawable.gradient_prg_healthchallenge_basiclevel));

				resetLevelStyle(entryLevelTitle, entryDayText, entryScoreText,
						entryProgressBar);
				resetLevelStyle(activeLevelTitle, activeDayText,
						activeScoreText, activeProgressBar);
				resetLevelStyle(expertLevelTitle, expertDayText,
						expertScoreText, expertProgressBar);
				targetLevelTitle = basicLevelTitle;
				break;

			default:
				return;
		}

		targetLevelTitle.setTextColor(ClingCommonUtil.getWalkCircleColor(level));
	}

	/**
	 * Needs the popup's views, so it only runs after showLevelPopup has bound them. A level
	 * outside 0..3 fails at the levelIntroIds lookup before any background changes.
	 */
	private void applyLevelSelection(int level)
	{
		levelHintText.setText(levelIntroIds[level]);
		TextView targetLevel;
		switch (level)
		{
			case 0:
				targetLevel = beginnerSelection;
				targetLevel
						.setBackgroundResource(R.drawable.shape_healthchallenge_levelbeginnerselectedbg);
				break;
			case 1:
				targetLevel = normalSelection;
				targetLevel
						.setBackgroundResource(R.drawable.shape_healthchallenge_levelnormalselectedbg);
				break;
			case 2:
				targetLevel = activeSelection;
				targetLevel
						.setBackgroundResource(R.drawable.shape_healthchallenge_levelactiveselectedbg);
				break;
			case 3:
				targetLevel = hardcoreSelection;
				targetLevel
						.setBackgroundResource(R.drawable.shape_healthchallenge_levelhardcoreselectedbg);
				break;
		}

		// Listeners are attached again on every call, so the current popup's options always answer
		// clicks, including on a freshly inflated popup.
		beginnerSelection.setOnClickListener(levelSelectionClickListener);
		normalSelection.setOnClickListener(levelSelectionClickListener);
		activeSelection.setOnClickListener(levelSelectionClickListener);
		hardcoreSelection.setOnClickListener(levelSelectionClickListener);

	}

	private void parseLevelStats(Map<String, Object> map)
	{
		if (map != null)
		{
			// Stats live under the "data" key. A null map or a missing "data" entry leaves the
			// current values, which start at zero.
			Map<String, Object> levelMap = ClingCommonUtil.getMapValue(map, "data");

			if (levelMap != null)
			{
				LevelProgress levels = new LevelProgress(levelMap);

				// For each level, LevelProgress's level field is shown as the day count and its
				// index field as the score.
				entryDays = levels.entry.level;
				entryScore = levels.entry.index;
				basicDays = levels.basic.level;
				basicScore = levels.basic.index;
				activeDays = levels.active.level;
				activeScore = levels.active.index;
				expertDays = levels.expert.level;
				expertScore = levels.expert.index;

			}
		}
	}

	/**
	 * Must run before any method that touches the row views, since they are all null until found
	 * here.
	 */
	private void bindViews()
	{
		entryDayText = (TextView) findViewById(R.id.txtv_healthChallenge_EntryLevel_day);
		entryScoreText = (TextView) findViewById(R.id.txtv_healthChallenge_EntryLevel_Score);
		entryProgressBar = (ProgressBar) findViewById(R.id.Pbar_HealthChallenge_EntryLevel_score_progress);
		basicDayText = (TextView) findViewById(R.id.txtv_healthChallenge_BasicLevel_day);
		basicScoreText = (TextView) findViewById(R.id.txtv_healthChallenge_BasicLevel_Score);
		basicProgressBar = (ProgressBar) findViewById(R.id.Pbar_HealthChallenge_BasicLevel_score_progress);
		activeDayText = (TextView) findViewById(R.id.txtv_healthChallenge_ActiveLevel_day);
		activeScoreText = (TextView) findViewById(R.id.txtv_healthChallenge_ActiveLevel_Score);
		activeProgressBar = (ProgressBar) findViewById(R.id.Pbar_HealthChallenge_ActiveLevel_score_progress);
		expertDayText = (TextView) findViewById(R.id.txtv_healthChallenge_ExpertLevel_day);
		expertScoreText = (TextView) findViewById(R.id.txtv_healthChallenge_ExpertLevel_Score);
		expertProgressBar = (ProgressBar) findViewById(R.id.Pbar_HealthChallenge_ExpertLevel_score_progress);

		assessmentButton = (Button) findViewById(R.id.Btn_HealthChallenge_enterIn_healthAssessment);
		healthReportLayout = (RelativeLayout) findViewById(R.id.Rlay_HealthChallenge_check_healthReport);
		entryLevelTitle = (TextView) findViewById(R.id.txtv_HealthChallenge_EntryLevel_title);
		basicLevelTitle = (TextView) findViewById(R.id.txtv_HealthChallenge_BasicLevel_title);
		activeLevelTitle = (TextView) findViewById(R.id.txtv_HealthChallenge_ActiveLevel_title);
		expertLevelTitle = (TextView) findViewById(R.id.txtv_HealthChallenge_ExpertLevel_title);
		changeLevelButton = (Button) findViewById(R.id.Btn_HealthChallenge_change_Level);
	}

	private void bindClickListeners()
	{
		assessmentButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startPage(HealthEvaluationActivity.class);
			}
		});

		healthReportLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startPage(DailyHealthMainActivity.class);
			}
		});

		changeLevelButton.setOnClickListener(changeLevelClickListener);
	}

	/**
	 * Reads level2 from the cached profile and passes it to the average-value request; the reply
	 * is handled by networkCallback.
	 */
	private void requestLevelStats()
	{
		final int level = AppState.getInstance().getCachedUserInfo().level2;
		if (networkRequester != null)
		{
			networkRequester.requestHealthIndexAvgValue(level, networkCallback);
		}
	}

	private String levelCacheKey()
	{
		// Fixed key, so every instance of this screen reads and writes the same cache entry.
		return LOG_TAG + "_allLevel_detail";
	}

	private void loadCachedLevels()
	{
		// Runs in onCreate before refreshLevelViews, so the rows show the last saved stats instead
		// of zeros when a cache entry exists.
		parseLevelStats(loadCache(levelCacheKey()));
	}

	/**
	 * Scores are cut to int for both the text and the bar, so 72.9 shows as "72" with progress 72.
	 * Day counts get the day unit at size 18.
	 */
	private void refreshLevelViews()
	{
		SpannableStringBuilder builder = ClingCommonUtil.buildValueWithUnit(
				String.valueOf(entryDays),
				getString(R.string.Text_Unit_Day2), 18);
		entryDayText.setText(builder);
		entryScoreText.setText(String.valueOf((int) entryScore));
		entryProgressBar.setProgress((int) entryScore);
		builder = ClingCommonUtil.buildValueWithUnit(String.valueOf(basicDays),
				getString(R.string.Text_Unit_Day2), 18);
		basicDayText.setText(builder);
		basicScoreText.setText(String.valueOf((int) basicScore));
		basicProgressBar.setProgress((int) basicScore);
		builder = ClingCommonUtil.buildValueWithUnit(String.valueOf(activeDays),
				getString(R.string.Text_Unit_Day2), 18);
		activeDayText.setText(builder);
		activeScoreText.setText(String.valueOf((int) activeScore));
		activeProgressBar.setProgress((int) activeScore);
		builder = ClingCommonUtil.buildValueWithUnit(String.valueOf(expertDays),
				getString(R.string.Text_Unit_Day2), 18);
		expertDayText.setText(builder);
		expertScoreText.setText(String.valueOf((int) expertScore));
		expertProgressBar.setProgress((int) expertScore);
	}

	private void showLevelPopup()
	{
		// A new popup is inflated on each open, so the selection fields always point at the views
		// of the popup currently shown.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View levelView = layoutInflater.inflate(
				R.layout.popwindow_healthchallenge_levelselection, null);
		// The final true makes the popup focusable, so back presses go to it, and closing it fires
		// the dismiss listener.
		levelPopup = new PopupWindow(levelView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		levelPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				setMaskVisible(false);
			}
		});
		beginnerSelection = (TextView) levelView
				.findViewById(R.id.Txtv_HealthChallenge_SelectionBeginner);
		normalSelection = (TextView) levelView
				.findViewById(R.id.Txtv_HealthChallenge_SelectionNormal);
		activeSelection = (TextView) levelView
				.findViewById(R.id.Txtv_HealthChallenge_SelectionActive);
		hardcoreSelection = (TextView) levelView
				.findViewById(R.id.Txtv_HealthChallenge_SelectionHardcore);
		levelHintText = (TextView) levelView.findViewById(R.id.Txtv_HealthChallenge_LevelSelectionHint);
		
		// Runs after the option views are bound, since it paints their backgrounds and hint text.
		refreshSelectedLevel();
		// Outside touches are not used to close the popup; confirm, cancel or back close it.
		levelPopup.setOutsideTouchable(false);
		levelPopup.showAtLocation(changeLevelButton, Gravity.CENTER, 0, 0);
		TextView confirmButton = (TextView) levelView
				.findViewById(R.id.Txtv_HealthChallenge_LevelSelectionConfirm);
		TextView cancelButton = (TextView) levelView
				.findViewById(R.id.Txtv_HealthChallenge_LevelSelectionCancel);
		confirmButton.setOnClickListener(popupButtonClickListener);
		cancelButton.setOnClickListener(popupButtonClickListener);
	}

	/**
	 * Base-class hook that starts the network loads: level averages first, then the 90-day index
	 * list when local data is short.
	 */
	@Override
	protected void loadData()
	{
		LogUtil.debug(LOG_TAG, "getAllLevelDaysAndAvgScore");
		requestLevelStats();

		requestDailyScores(TimeUtils.currentTimeSeconds());
	}

	protected void onRefreshView()
	{
	}

	@Override
	protected void initNavigationBar()
	{
		navigationBar = (NavigationBarView) findViewById(R.id.Nbar_NewHealthChallenge_Navigationbar);

		// Alpha 0 makes the navigation bar background fully transparent over the screen.
		navigationBar.setNavBgAlpha(0.00f);
		navigationBar.setNavRightImage(R.drawable.nav2detial_3x);
		// The 10 dp padding is converted to pixels for the current screen density.
		navigationBar.setRightImagePadding(GeoUtil.dipToPx(10));
	}

	@Override
	protected void onNavRightClick()
	{
		// The slide animation is set up before the detail page starts.
		pageAnimateToLeft();
		startPage(HealthChallengeDetailActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.trace(LOG_TAG);

		// navigationBar must already be assigned by initNavigationView at this point.
		navigationBar.setNavTitle(R.string.Txt_HealthChallenge_NavTitle);
		// Views must be bound before the cached stats are drawn and the current level is
		// highlighted below.
		bindViews();
		loadCachedLevels();
		refreshLevelViews();
		userProfile = AppState.getInstance().getCachedUserInfo();
		if (userProfile != null)
		{
			// Highlighting is skipped without a cached profile, so all rows keep their layout
			// styles.
			highlightLevelTitle(userProfile.healthScore.cardioLevel);
		}
		bindClickListeners();

		// Drawn last from whatever data exists now; a later index page reply redraws it.
		drawIndexChart();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// let the chart handle gestures that start inside it
		if (isPointInView((int) e1.getX(), (int) e1.getY(), chartContainer))
		{
			// Returning false here leaves the fling unhandled by this screen.
			return false;
		}
		else
		{
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	protected void releaseResources()
	{
	}

	@Override
	protected void setActivityContentLayout()
	{
		// Base-class hook that supplies this screen's layout.
		setContentView(R.layout.activity_new_healthchallenge);
	}
}
