/*
 * Shows the user's health challenge screen: a top summary view for the current challenge level, a
 * 90-day stacked bar chart, and a popup for picking one of four levels. onCreate renders the
 * summary from a cached response and draws the chart straight away. On resume and on
 * pull-to-refresh the screen asks the server for the level summary, and asks for chart data when
 * the local database holds too few records for the range. Every server answer arrives in one
 * shared responseListener, which branches on the request URL, caches or stores the data, then
 * redraws on the UI thread. savedLevel holds the level read from the cached profile, while
 * selectedLevel holds the popup's pending choice until it is confirmed.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingNewHealthChallengeV2TopRoundView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.refreshview.XRefreshView;
import com.tortavia.cling.model.FlagState;
import com.tortavia.cling.model.LevelSummary;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.TrendChartBuilder;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.HttpResponse;

/**
 * onCreate uses navigationBar right after super.onCreate returns, so it depends on the base
 * activity having called initNavigationBar and setActivityContentLayout by then.
 */
public class NewHealthChallengeV2Activity extends ClingFinalBaseActivity {
  private static final String TAG = NewHealthChallengeV2Activity.class.getSimpleName();

  /**
   * Key under which the latest health/challenge/get response map is cached, so that onCreate can
   * show the summary before any network answer arrives.
   */
  public static final String TAG_ALL_CHALLENGE_LEVEL_DETAIL = TAG + "_ALL_CHALLENGE_LEVEL_DETAIL";

  /**
   * Also the threshold in requestChartData: when fewer stored records than this fall in the range,
   * chart data is fetched from the server.
   */
  public static final int INT_CHART_REQ_DAYCOUNT = 90; // 默认取90天的幸福趋势

  private LinearLayout topRoundContainer = null;

  /**
   * Rebuilt each time the popup opens, in the order beginner, normal, active, hardcore, so a list
   * position equals a level value and indexes levelBackgrounds and levelIntroTexts.
   */
  private List<TextView> levelTextViews = new ArrayList<TextView>();

  private TextView assessmentButton = null;

  private RelativeLayout chartContainer = null;

  private TrendChartBuilder chartBuilder;

  private View chartView;

  private View maskView = null;

  /**
   * Indexed by level 0 to 3, in the same order as levelTextViews and levelBackgrounds.
   */
  private int[] levelIntroTexts =
          {R.string.Txt_HealthChallenge_EntryLevel_Introduction,
                  R.string.Txt_HealthChallenge_BasicLevel_Introduction,
                  R.string.Txt_HealthChallenge_ActiveLevel_Introduction,
                  R.string.Txt_HealthChallenge_ExpertLevel_Introduction};

  private int[] levelBackgrounds =
          {R.drawable.shape_healthchallengev2_levelbeginnerselectedbg,
                  R.drawable.shape_healthchallengev2_levelnormalselectedbg,
                  R.drawable.shape_healthchallengev2_levelactiveselectedbg,
                  R.drawable.shape_healthchallengev2_levelhardcoreselectedbg};

  /**
   * Read once when the activity object is built and again after each user/profile/get answer. The
   * popup indexes the four-entry arrays with it, so it must lie in 0 to 3.
   */
  private int savedLevel = AppState.getInstance().getCachedUserInfo().healthScore.cardioLevel;

  /**
   * Starts equal to savedLevel. It is reset to savedLevel each time the popup opens and is only
   * sent when confirmed.
   */
  private int selectedLevel =  savedLevel;

  private XRefreshView refreshView = null;

  /**
   * One listener is passed to every request this screen makes, so onResponse tells requests apart
   * by URL prefix on mServerBaseUrl.
   */
  private ResponseListener responseListener =
          new ResponseListener() {

            @Override
            public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
              return false;
            }

            @Override
            public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
              // Level change chain: networkRequester.requestChallengeLevel answers on
              // user/profile/edit, which fetches the profile. user/profile/get then refreshes
              // savedLevel and requests the challenge again, and health/challenge/get renders it.
              // View changes are posted with runOnUiThread.
              if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/challenge/get")) {
                LogUtil.d(
                        TAG, "health/challenge/get" + " map is " + map.toString() + "");
                dismissWaitingDialog();
                // Caching before rendering lets the next onCreate show this same summary through
                // showChallengeDetail.
                saveCache(TAG_ALL_CHALLENGE_LEVEL_DETAIL, map);
                runOnUiThread(
                        new Runnable() {

                          @Override
                          public void run() {
                            // Stores the refresh time under TAG plus the user id, the same key
                            // onCreate reads to restore the last refresh time.
                            ClingSharedPreferenceUtil.getInstance().setPullRefreshTimestamp(TAG + AppState.getInstance().getCurrentUserId());
                            refreshView.restoreLastRefreshTime(DateUtil.getCurrentMillis());
                            refreshView.stopRefresh();
                            showTopRoundView(map);
                          }
                        });
              } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                if (networkRequester != null) {
                  networkRequester.getUserProfile(responseListener);
                }
              } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                // Re-read here so that requestChallengeLevel below sends the level now held in the
                // cached profile.
                savedLevel = AppState.getInstance().getCachedUserInfo().healthScore.cardioLevel;
                // The profile is pushed to the device only while a BLE connection exists;
                // otherwise this step is skipped.
                if (communicatorService != null && communicatorService.isBleConnected()) {
                  communicatorService.updateUserProfile();
                  communicatorService.setUserProfileDirectly();
                }
                requestChallengeLevel();
              } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/challenge/chart")) {
                LogUtil.d(TAG, "health/challenge/chart map is " + map.toString());
                // Without a data map nothing is stored and the chart is not redrawn.
                Map<String, Object> dataContent = (Map<String, Object>) map.get("data");
                if (dataContent != null) {
                  ArrayList<Map<String, Object>> arrlistHashMap =
                          (ArrayList<Map<String, Object>>) (dataContent.get("chart"));
                  // A missing or empty chart list saves nothing, but the chart is still redrawn
                  // below.
                  if (arrlistHashMap != null && arrlistHashMap.size() > 0) {
                    ArrayList<LevelRecord> arrlistHilm = new ArrayList<LevelRecord>();
                    for (Map<String, Object> item : arrlistHashMap) {
                      // Each server item becomes one LevelRecord, and the whole list is saved in a
                      // single call.
                      arrlistHilm.add(new LevelRecord(item));
                    }
                    LogUtil.d(TAG, "arrlistHilm.size is " + arrlistHilm.size());
                    ClingDatabase.getInstance().saveHealthIndexList(arrlistHilm);
                  }
                  runOnUiThread(
                          new Runnable() {

                            @Override
                            public void run() {
                              ClingSharedPreferenceUtil.getInstance().setPullRefreshTimestamp(TAG + AppState.getInstance().getCurrentUserId());
                              refreshView.restoreLastRefreshTime(DateUtil.getCurrentMillis());
                              refreshView.stopRefresh();
                              drawChart();
                            }
                          });
                }
              } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/pager")) {
                // Only logged; nothing is rendered from this response.
                LogUtil.d(TAG, "health/index/pager map is " + map.toString());
              }
              return false;
            }

            @Override
            public void onResponse(UploadRequest request, String strResponse) {
              // Nothing process
            }

            @Override
            public void onFileDownloadResponse(UploadRequest request, Object model) {
              // Nothing process
            }

            @Override
            public void onNetworkFailed(UploadRequest request, Object model) {
              // On failure the waiting dialog and the refresh spinner are cleared so the screen is
              // not left blocked; the views already shown stay as they were.
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  dismissWaitingDialog();
                  refreshView.stopRefresh();
                }
              });
            }
          };

  private OnClickListener assessmentClickListener =
          new OnClickListener() {

            @Override
            public void onClick(View view) {
              // Only the assessment button is wired to this listener; any other id falls through
              // the switch.
              switch (view.getId()) {
                case R.id.Txtv_NewHealChallengeV2_Assessment:
                  startPage(HealthEvaluationActivity.class);
                  break;
              }
            }
          };

  /**
   * The top summary view calls this when the user asks to change level, and it opens the selection
   * popup.
   */
  private ClingNewHealthChallengeV2TopRoundView.OnChangeLevelListener levelChangeListener =
          new ClingNewHealthChallengeV2TopRoundView.OnChangeLevelListener() {

            @Override
            public void onChangeLevel() {
              showLevelSelectionPopup();
            }

          };

  private void showTopRoundView(Map<String, Object> map) {
    // A null map, for example when nothing has been cached yet, leaves the container untouched.
    if (map == null) {
      return;
    }
    // The old summary view is removed first so that only one is ever shown.
    topRoundContainer.removeAllViews();
    Map<String, Object> dataContent = (Map<String, Object>) map.get("data");
    LevelSummary model = new LevelSummary(dataContent);

    ClingNewHealthChallengeV2TopRoundView topRoundView = new ClingNewHealthChallengeV2TopRoundView(this, null);
    // savedLevel tells the view which level is current; the summary figures come from the
    // response's data map.
    topRoundView.bindData(model, savedLevel);
    topRoundView.setOnChangeLevelListener(levelChangeListener);
    topRoundContainer.addView(topRoundView);
  }

  private void showChallengeDetail() {
    // The cached map may be null, which showTopRoundView treats as nothing to draw.
    Map<String, Object> map = loadCache(TAG_ALL_CHALLENGE_LEVEL_DETAIL);
    showTopRoundView(map);
  }

  private void requestChallengeLevel() {
    if (networkRequester != null) {
      // Sends savedLevel through requestHealthIndexAvgValue, and does nothing when
      // networkRequester is null.
      networkRequester.requestHealthIndexAvgValue(savedLevel, responseListener);
    }
  }

  private void requestChartData() {
    long endTime = TimeUtils.getDayStartTime(TimeUtils.now());
    // Times are in seconds: the range starts 24*60*60*90 = 7,776,000 s before the start of today.
    long startTime = endTime - 24 * 60 * 60 * 90;
    int nCount = ClingDatabase.getInstance().countHealthIndexBetween(startTime, endTime);
    LogUtil.d(TAG, "nCount is " + nCount);
    // Fetches only when fewer than 90 records are stored for the range; with 90 or more the stored
    // data is used as it is.
    if (nCount < INT_CHART_REQ_DAYCOUNT) {
      if (networkRequester != null) {
        networkService.getHealthChallengeChart(startTime, endTime, responseListener);
      }
    }
  }

  private void drawChart() {
    // Clears the previous chart so that each call leaves exactly one chart view.
    chartContainer.removeAllViews();

    long endTime = TimeUtils.getDayStartTime(TimeUtils.now());
    long startTime = endTime - 24 * 60 * 60 * 90;
    // Counts days inclusively: 7,776,000 / 86,400 = 90, plus one for today, giving 91 bar slots.
    int maxXValue = (int) ((endTime - startTime) / (24 * 60 * 60)) + 1;
    // The start and end label strings are built only for the log lines below.
    String strXLableStartTime = String.format(Locale.US, "%s",
            TimeUtils.formatDate(new Date(startTime * 1000), new SimpleDateFormat("MM/dd", Locale.US)));
    String strXLableEndTime = String.format(Locale.US, "%s",
            TimeUtils.formatDate(new Date(endTime * 1000), new SimpleDateFormat("MM/dd", Locale.US)));
    LogUtil.d(TAG, "strXLableStartTime is " + strXLableStartTime);
    LogUtil.d(TAG, "strXLableEndTime is " + strXLableEndTime);
    // One FlagState per day slot, from the oldest day (index 0) to today.
    FlagState[] arrFlagState = new FlagState[maxXValue];

    for (int i = 0; i < maxXValue; i++) {
      arrFlagState[i] = new FlagState();
      long currentTime = startTime + i * 24 * 60 * 60;
      // The first day of a month is labelled with the month name; every other day gets its
      // two-digit day number.
      if (TimeUtils.getDayOfMonth(currentTime) == 1) {
        arrFlagState[i].label = TimeUtils.getMonthNameOfTimestamp(currentTime);
      } else {
        arrFlagState[i].label = String.format(Locale.US, "%s",
                TimeUtils.formatDate(new Date(currentTime * 1000), new SimpleDateFormat("dd", Locale.US)));
      }
      // Every second slot is enabled, starting with the oldest, and so is any first of a month.
      // Example: slots 0, 2 and 4 are on, and slot 1 is on only if it falls on the 1st.
      if (i % 2 == 0) {
        arrFlagState[i].enabled = true;
      } else if (TimeUtils.getDayOfMonth(currentTime) == 1) {
        arrFlagState[i].enabled = true;
      } else {
        arrFlagState[i].enabled = false;
      }
    }

    chartBuilder = new TrendChartBuilder();
    chartBuilder.maxXValue = maxXValue;
    chartBuilder.paddingLeft = 80;
    chartBuilder.paddingBottom = 1;
    chartBuilder.paddingTop = 50;
    chartBuilder.paddingRight = 50;
    // Together with the 0.0 to 100.0 range passed to the renderer below, this fixes the y axis to
    // 0 through 100.
    chartBuilder.minValue = 0;
    chartBuilder.defaultSize = 100;
    XYMultipleSeriesRenderer renderer =
            chartBuilder.createHealthIndexRenderer(
                    arrFlagState, 0.0, 100.0);
    renderer.setShowGrid(false);
    renderer.setShowLegend(true);
    renderer.setLabelsColor(getResources().getColor(R.color.black_overlay));
    renderer.setBackgroundColor(getResources().getColor(R.color.black_overlay));
    renderer.setYLabelsColor(0, getResources().getColor(R.color.black_overlay));
    XYMultipleSeriesDataset dataSet =
            chartBuilder.createRangeDataset(startTime, endTime);
    // Renders the range dataset as stacked bars; the returned GraphicalView is what gets added to
    // the container.
    chartView = ChartFactory.getBarChartView(this, dataSet, renderer, BarChart.Type.STACKED);
    chartContainer.addView((GraphicalView) chartView);
  }

  private void showLevelSelectionPopup() {
    LogUtil.d(TAG, "getLevelSelectionPopWindow is in");
    // The mask is shown while the popup is open. Any dismissal hides it again.
    maskView.setVisibility(View.VISIBLE);

    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View PopView =
        inflater.inflate(R.layout.popwindow_healthchallengev2_levelselection, null);
    // Focusable and not outside-touchable, so the popup closes only through confirm, cancel or
    // the back key.
    final PopupWindow popWindow = new PopupWindow(PopView, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, true);

    popWindow.setOutsideTouchable(false);
    popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        maskView.setVisibility(View.GONE);
      }
    });

    TextView levelBeginner = (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_SelectionBeginner);
    TextView levelNormal = (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_SelectionNormal);
    TextView levelActive = (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_SelectionActive);
    TextView levelHardcore = (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_SelectionHardcore);

    // Views are collected again on every call because each popup inflates a fresh layout, and
    // references kept from an earlier popup would point at a dismissed one.
    levelTextViews.clear();
    levelTextViews.add(levelBeginner);
    levelTextViews.add(levelNormal);
    levelTextViews.add(levelActive);
    levelTextViews.add(levelHardcore);

    final TextView hint =
            (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_LevelSelectionHint);

    for (int i = 0; i < levelTextViews.size(); i++) {
      // All four start unselected, and savedLevel is highlighted further down.
      levelTextViews.get(i).setBackgroundResource(R.drawable.shape_healthchallengev2_levelunselectedbg);
      final int index = i;
      levelTextViews.get(i).setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          // The list index is the level value later sent by networkRequester.requestChallengeLevel.
          selectedLevel = index;
          for (TextView tv : levelTextViews) {
            tv.setBackgroundResource(R.drawable.shape_healthchallengev2_levelunselectedbg);
          }
          // Only the tapped level gets its level-specific background, and the hint text follows
          // the same index.
          levelTextViews.get(selectedLevel).setBackgroundResource(levelBackgrounds[selectedLevel]);
          hint.setText(levelIntroTexts[selectedLevel]);
        }
      });
    }

    selectedLevel = savedLevel;
    levelTextViews.get(savedLevel).setBackgroundResource(levelBackgrounds[savedLevel]);
    hint.setText(levelIntroTexts[savedLevel]);

    // The popup is centred in the window; topRoundContainer serves only as the anchor view that
    // supplies the window.
    popWindow.showAtLocation(topRoundContainer, Gravity.CENTER, 0, 0);

    TextView levelSelectionConfirm =
            (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_LevelSelectionConfirm);
    TextView levelSelectionCancel =
            (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_LevelSelectionCancel);

    levelSelectionConfirm.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // A request goes out only when the choice differs from savedLevel; picking the current
        // level just closes the popup.
        if (selectedLevel != savedLevel && networkRequester != null) {
          showLoadingDialog();
          // The loading dialog is dismissed later, either by the health/challenge/get answer or by
          // onNetworkFailed.
          networkRequester.requestChallengeLevel(selectedLevel, responseListener);
        }
        // Dismissing also fires the dismiss listener set above, which hides the mask as well.
        popWindow.dismiss();
        maskView.setVisibility(View.GONE);

      }

    });

    levelSelectionCancel.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        popWindow.dismiss();
        maskView.setVisibility(View.GONE);
      }
    });

    TextView navToHealthChallengeIntro =
            (TextView) PopView.findViewById(R.id.Txtv_NewHealChallengeV2_NavToHealthChallengeIntro);
    // Opens the intro page without closing the popup.
    navToHealthChallengeIntro.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        startPage(HealthChallengeIntroActivity.class);
      }
    });
  }

  /**
   * No data setup happens at this stage; views and requests are set up in onCreate and onResume.
   */
  @Override
  protected void initData() {

  }

  @Override
  protected void initNavigationBar() {
    navigationBar = (NavigationBarView) findViewById(R.id.Nbar_NewHealChallengeV2_Navigation);
  }

  @Override
  protected void setActivityContentLayout() {
    setContentView(R.layout.activity_newhealthchallengev2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.enter(TAG);
    navigationBar.setNavTitle(R.string.Text_NewHealChallengeV2_NavTitle);
    topRoundContainer = (LinearLayout) findViewById(R.id.Llay_NewHealChallengeV2_TopRoundViewContainer);
    chartContainer = (RelativeLayout) findViewById(R.id.Rlay_NewHealChallengeV2_ChartContainer);
    assessmentButton = (TextView) findViewById(R.id.Txtv_NewHealChallengeV2_Assessment);
    assessmentButton.setOnClickListener(assessmentClickListener);
    maskView = findViewById(R.id.View_NewHealChallengeV2_Mask);
    showChallengeDetail();
    // The chart is drawn at once, before any server answer, and is redrawn when chart data
    // arrives.
    drawChart();

    // Looked up after showChallengeDetail and drawChart, which do not use it; the listener code
    // that does use it only runs for requests sent after onCreate.
    refreshView = (XRefreshView) findViewById(R.id.activity_newhealthchallengev2_xrefreshview);
    refreshView.setPullRefreshEnable(true);
    // Restores the last refresh time stored for this screen and this user.
    long l = ClingSharedPreferenceUtil.getInstance().getPullRefreshTimestamp(TAG + AppState.getInstance().getCurrentUserId());
    refreshView.restoreLastRefreshTime(l);
    refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
      @Override
      public void onHeaderMove(double v, int i) {

      }

      @Override
      public void onRefresh() {
        // Pull-to-refresh sends the same two requests as onResume, but without the loading dialog.
        requestChallengeLevel();
        requestChartData();

      }

      @Override
      public void onLoadMore(boolean isSilence) {

      }
    });
  }

  @Override
  public boolean onFling(
          MotionEvent headViewMotionEvent, MotionEvent tailViewMotionEvent, float velocityX, float velocityY) {
    // Flings that start inside the chart are left to the chart
    if (chartContainer != null && isPointInView((int) headViewMotionEvent.getX(), (int) headViewMotionEvent.getY(), chartContainer)) {
      return false;
    }
    // Any other fling goes to the base activity's handling.
    return super.onFling(headViewMotionEvent, tailViewMotionEvent, velocityX, velocityY);
  }

  @Override
  protected void onResume() {
    LogUtil.d(TAG, "onResume is in");
    super.onResume();

    // Requests are sent only when there is a requester and the network is available; otherwise the
    // cached summary and the chart drawn in onCreate remain.
    if (networkRequester != null && ClingCommonUtil.isNetworkAvailable()) {
      // The loading dialog is shown on every qualifying resume and is cleared by the summary
      // answer or by a network failure.
      showLoadingDialog();
      requestChallengeLevel();
      requestChartData();
    }
  }
}
