/*
 * Shows the user's health-challenge status from the profile cached in AppState: total score, days
 * at the current level, a level button, four histograms and a background chosen by level.
 * setupViews builds all of this from challengeProfile and runs again after a level change. The
 * level button opens a popup in which item taps only move selectedLevel. Confirm sends a level
 * request when the choice differs from the saved level, and the network listener chains the edit
 * response into a profile fetch. When that fetch answers, the listener reloads the cached profile,
 * rebuilds the views and broadcasts the level-change action. The popup's view fields stay null
 * until the popup is first shown.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.HealthChallengeHistogramView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.DailyHealthMainActivity;
import com.tortavia.cling.model.HealthChallengeColors;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * cardioLevel indexes the two arrays below and the highlight switch, so it must lie in 0 to 3;
 * applyLevelBackground reads the array directly and throws ArrayIndexOutOfBoundsException for any
 * other value.
 */
@Deprecated
public class HealthChallengeActivity extends ClingFinalBaseActivity {

    /**
     * Sent with no extras once the profile fetch after a level edit answers.
     */
    public static String ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE =
            "com.tortavia.cling.menu.HealthChallengeActivity.ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE";
    /**
     * Bar geometry, rebuilt on each setupHistograms call and shared by all four histogram views.
     */
    private HealthChallengeColors colors;
    private String tag = HealthChallengeActivity.class.getSimpleName();
    /**
     * Read from AppState's cache in onCreate and again after each profile fetch; every setup
     * method reads healthScore from it, so it must be non-null before setupViews runs.
     */
    private UserProfile2 challengeProfile = null;
    private RelativeLayout totalLayout = null;
    private ImageView rotateBgView = null;
    private TextView totalScoreView = null;
    private TextView totalDaysView = null;
    private Button levelButton = null;
    private LinearLayout histogramContainer = null;
    private TextView navToReportView = null;
    private PopupWindow levelPopup = null;
    private TextView beginnerLevelView = null;
    private TextView normalLevelView = null;
    private TextView activeLevelView = null;
    private TextView hardcoreLevelView = null;
    private TextView levelHintView = null;

    /**
     * Histogram area in pixels; setupViews sets both just before setupHistograms reads them, and
     * both are 0 until then.
     */
    private int chartWidth = 0;
    private int chartHeight = 0;
    /**
     * The level picked in the popup but not yet confirmed. setupViews, Cancel and each opening of
     * the popup reset it to the profile's level.
     */
    private int selectedLevel = 0;

    /**
     * Indexed by cardioLevel 0 to 3 in the order beginner, normal, active, hardcore.
     */
    private int levelBackgrounds[] = {R.drawable.healthchallenge_gradientbg_beginner,
            R.drawable.healthchallenge_gradientbg_normal,
            R.drawable.healthchallenge_gradientbg_active,
            R.drawable.healthchallenge_gradientbg_hardcore};

    /**
     * Hint text per level in the same index order; highlightLevel shows the entry for the level it
     * marks.
     */
    private int levelIntroIds[] = {R.string.Txt_HealthChallenge_EntryLevel_Introduction,
            R.string.Txt_HealthChallenge_BasicLevel_Introduction,
            R.string.Txt_HealthChallenge_ActiveLevel_Introduction,
            R.string.Txt_HealthChallenge_ExpertLevel_Introduction};

    private View.OnClickListener levelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLevelPopup();
        }
    };

    private View.OnClickListener navReportListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startPage(DailyHealthMainActivity.class);
        }
    };

    /**
     * Maps a tapped level view to its index 0 to 3 and moves the highlight there; the profile and
     * the server are untouched until Confirm. An unknown id returns early and leaves the highlight
     * as it was.
     */
    private View.OnClickListener levelItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int _selectedIndex = 0;
            switch (v.getId()) {
                case R.id.Txtv_HealthChallenge_SelectionBeginner:
                    _selectedIndex = 0;
                    break;
                case R.id.Txtv_HealthChallenge_SelectionNormal:
                    _selectedIndex = 1;
                    break;
                case R.id.Txtv_HealthChallenge_SelectionActive:
                    _selectedIndex = 2;
                    break;
                case R.id.Txtv_HealthChallenge_SelectionHardcore:
                    _selectedIndex = 3;
                    break;
                default:
                    return;
            }

            selectedLevel = _selectedIndex;
            clearLevelBackgrounds();
            highlightLevel(_selectedIndex);
        }
    };

    /**
     * The edit is sent only when the choice differs from the saved level and the service exists.
     * The loading dialog is dismissed in the profile/get response or on a failed request. Confirm
     * and Cancel both dismiss the popup; any other id returns without dismissing.
     */
    private View.OnClickListener levelConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Txtv_HealthChallenge_LevelSelectionConfirm:
                    if (selectedLevel != challengeProfile.healthScore.cardioLevel && networkRequester != null) {
                        showLoadingDialog();
                        networkRequester.requestChallengeLevel(selectedLevel, networkListener);
                    }
                    break;
                case R.id.Txtv_HealthChallenge_LevelSelectionCancel:
                    // Discarding the pending choice keeps a later comparison on Confirm tied to
                    // the saved level.
                    selectedLevel = challengeProfile.healthScore.cardioLevel;
                    break;
                default:
                    return;
            }
            levelPopup.dismiss();
        }

    };

    /**
     * Routes responses by URL prefix under ClingNetWorkService.mServerBaseUrl; paths other than
     * profile edit and get are ignored, and both boolean callbacks return false.
     */
    private ResponseListener networkListener = new ResponseListener() {

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object observer) {

        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            // A finished edit does not refresh the screen itself; it starts a profile fetch, so
            // the new level and day counts arrive before the views are rebuilt.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                networkRequester.getUserProfile(networkListener);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                // The view work goes through runOnUiThread, while the broadcast below is sent
                // directly from this callback, so receivers may hear of the change before the
                // screen refreshes.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        challengeProfile = AppState.getInstance().getCachedUserInfo();
                        setupViews();
                    }
                });
                Intent intent = new Intent(ACTION_CLING_HEALTH_CHALLENGE_LEVEL_CHANGE);
                sendBroadcast(intent);
            }
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse httpResponse) {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String json) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object observer) {
            // A failure in either request shows an error toast built from the observer; the views
            // and selectedLevel stay as they were.
            showErrorToast(observer);
        }

    };

    /**
     * Looks up the root layout on every call and swaps its gradient by level; e.g. level 2 uses
     * the third drawable.
     */
    private void applyLevelBackground(UserProfile2 profile) {
        totalLayout = (RelativeLayout) findViewById(R.id.Rlay_HealthChallenge_Total);
        totalLayout.setBackgroundResource(levelBackgrounds[profile.healthScore.cardioLevel]);
    }

    /**
     * Derives bar geometry from the chart size and adds one histogram per level, 0 to 3. For
     * example, chartWidth 1060 with a 10 dp spacing of 30 px gives rowCount 1060/4 − 30 = 235 by
     * integer division, so barWidth is also 235. chartHeight 600 gives barSpacing 120. With a 5 dp
     * offset of 15 px, marginRight is 220 and marginBottom is (int)(480 + 220 × 0.5 × 0.5) = 535.
     */
    private void setupHistograms(UserProfile2 profile) {
        colors = new HealthChallengeColors();
        int _barSpacing = ClingCommonUtil.dpToPx(10.0F);
        colors.rowCount = chartWidth / 4 - _barSpacing;
        colors.columnCount = chartHeight;
        colors.barRatio = 0.5F;
        colors.barWidth = colors.rowCount;
        colors.barSpacing = (int) (colors.columnCount * 0.2F);
        colors.marginRight = colors.barWidth - ClingCommonUtil.dpToPx(5.0F);
        colors.marginBottom =
                (int) (colors.columnCount * 0.8F + colors.marginRight * 0.5F * colors.barRatio);
        colors.marginLeft = colors.marginRight;
        colors.marginTop = colors.marginBottom;
        // Each histogram gets rowCount by columnCount pixels and weight 1; one params object
        // serves all four addView calls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colors.rowCount, colors.columnCount, 1.0F);
        HealthChallengeHistogramView beginnerView =
                new HealthChallengeHistogramView(this, null, colors, profile, 0);
        HealthChallengeHistogramView normalView =
                new HealthChallengeHistogramView(this, null, colors, profile, 1);
        HealthChallengeHistogramView activeView =
                new HealthChallengeHistogramView(this, null, colors, profile, 2);
        HealthChallengeHistogramView hardcoreView =
                new HealthChallengeHistogramView(this, null, colors, profile, 3);
        // setupViews runs again after a level change, so the old views are cleared first; without
        // this the container would keep adding four more each time.
        histogramContainer.removeAllViews();
        histogramContainer.addView(beginnerView, params);
        histogramContainer.addView(normalView, params);
        histogramContainer.addView(activeView, params);
        histogramContainer.addView(hardcoreView, params);

    }

    /**
     * Needs the popup's views, so it is valid only after showLevelPopup has inflated them. It sets
     * a single background, so callers clear the old highlight first. It also reattaches the item
     * listener to all four views on every call.
     */
    private void highlightLevel(int level) {

        levelHintView.setText(levelIntroIds[level]);
        switch (level) {
            case 0:
                beginnerLevelView
                        .setBackgroundResource(R.drawable.shape_healthchallenge_levelbeginnerselectedbg);
                break;
            case 1:
                normalLevelView.setBackgroundResource(R.drawable.shape_healthchallenge_levelnormalselectedbg);
                break;
            case 2:
                activeLevelView.setBackgroundResource(R.drawable.shape_healthchallenge_levelactiveselectedbg);
                break;
            case 3:
                hardcoreLevelView
                        .setBackgroundResource(R.drawable.shape_healthchallenge_levelhardcoreselectedbg);
                break;
        }

        beginnerLevelView.setOnClickListener(levelItemListener);
        normalLevelView.setOnClickListener(levelItemListener);
        activeLevelView.setOnClickListener(levelItemListener);
        hardcoreLevelView.setOnClickListener(levelItemListener);
    }

    /**
     * Fills the whole screen from challengeProfile and resets the pending selection to the saved
     * level. The order matters because setupHistograms reads chartWidth and chartHeight, which are
     * computed here just before it.
     */
    private void setupViews() {
        LogUtil.debug(tag, "setViews is in");

        selectedLevel = challengeProfile.healthScore.cardioLevel;

        // The rotation animation restarts on every call, including the rebuild after a level
        // change.
        rotateBgView = (ImageView) findViewById(R.id.Imgv_HealthChallenge_RotateBg);
        ViewAnimator
                .startAnimationById(this, rotateBgView, R.anim.ani_healthchallenge_plane_rotation);

        totalScoreView = (TextView) findViewById(R.id.Txtv_HealthChallenge_TotalScoreNum);
        totalScoreView.setText(String.valueOf(challengeProfile.healthScore.totalScore));

        setupTotalDays();

        setupLevelButton();

        histogramContainer =
                (LinearLayout) findViewById(R.id.Llay_HealthChallenge_HistogramContainer);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) histogramContainer.getLayoutParams();
        // The chart spans the screen width minus 20 dp, at a fixed height of 200 dp; the
        // container's existing RelativeLayout params are edited in place and then reapplied.
        chartWidth = width - ClingCommonUtil.dpToPx(20.0F);
        chartHeight = ClingCommonUtil.dpToPx(200.0F);
        params.width = chartWidth;
        params.height = chartHeight;
        histogramContainer.setLayoutParams(params);
        setupHistograms(challengeProfile);

        applyLevelBackground(challengeProfile);

        navToReportView = (TextView) findViewById(R.id.Txtv_HealthChallenge_Nav2HealthReport);
        navToReportView.setOnClickListener(navReportListener);
    }

    /**
     * Shows only the day count for the current level; a level outside 0 to 3 shows 0.
     */
    private void setupTotalDays() {
        totalDaysView = (TextView) findViewById(R.id.Txtv_HealthChallenge_TotalDaysNum);
        int totalDays = 0;
        switch (challengeProfile.healthScore.cardioLevel) {
            case 0:
                totalDays = challengeProfile.healthScore.beginnerDays;
                break;
            case 1:
                totalDays = challengeProfile.healthScore.normalDays;
                break;
            case 2:
                totalDays = challengeProfile.healthScore.activeDays;
                break;
            case 3:
                totalDays = challengeProfile.healthScore.hardDays;
                break;
        }
        LogUtil.debug(tag, "DayCount is " + totalDays);
        SpannableStringBuilder str =
                ClingCommonUtil.buildSizedText(String.valueOf(totalDays), getString(R.string.Text_Unit_Day), 18);

        totalDaysView.setText(str);

    }

    /**
     * Starts from the beginner label and colour, so a level outside 0 to 3 falls back to them.
     */
    private void setupLevelButton() {
        levelButton = (Button) findViewById(R.id.Btn_HealthChallenge_LevelNum);
        String AppLevelString = getResources().getString(R.string.Txt_HealthChallenge_BeginnerLevel);
        levelButton.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_beginner_histogramendcolor));
        switch (challengeProfile.healthScore.cardioLevel) {
            case 0:
                AppLevelString = getResources().getString(R.string.Txt_HealthChallenge_BeginnerLevel);
                levelButton.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_beginner_histogramendcolor));
                break;
            case 1:
                AppLevelString = getResources().getString(R.string.Txt_HealthChallenge_NormalLevel);
                levelButton.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_normal_histogramendcolor));
                break;
            case 2:
                AppLevelString = getResources().getString(R.string.Txt_HealthChallenge_ActiveLevel);
                levelButton.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_active_histogramstartcolor));
                break;
            case 3:
                AppLevelString = getResources().getString(R.string.Txt_HealthChallenge_HardcoreLevel);
                levelButton.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_hardcore_histogramstartcolor));
                break;
        }
        levelButton.setText(AppLevelString);
        levelButton.setOnClickListener(levelButtonListener);
    }

    /**
     * Inflates a new popup on every tap and points the level view fields at it;
     * refreshLevelSelection then starts the highlight from the saved level. The popup is created
     * focusable, with outside touches turned off, and centred in the window that holds
     * levelButton.
     */
    private void showLevelPopup() {
        View view =
                ((LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.popwindow_healthchallenge_levelselection, null);
        levelPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        beginnerLevelView =
                (TextView) view.findViewById(R.id.Txtv_HealthChallenge_SelectionBeginner);
        normalLevelView = (TextView) view.findViewById(R.id.Txtv_HealthChallenge_SelectionNormal);
        activeLevelView = (TextView) view.findViewById(R.id.Txtv_HealthChallenge_SelectionActive);
        hardcoreLevelView =
                (TextView) view.findViewById(R.id.Txtv_HealthChallenge_SelectionHardcore);
        levelHintView = (TextView) view.findViewById(R.id.Txtv_HealthChallenge_LevelSelectionHint);

        refreshLevelSelection();

        levelPopup.setOutsideTouchable(false);
        levelPopup.showAtLocation(levelButton, Gravity.CENTER, 0, 0);

        TextView confirmView =
                (TextView) view.findViewById(R.id.Txtv_HealthChallenge_LevelSelectionConfirm);
        TextView cancelView =
                (TextView) view.findViewById(R.id.Txtv_HealthChallenge_LevelSelectionCancel);
        // Confirm and Cancel share one listener, which tells them apart by view id.
        confirmView.setOnClickListener(levelConfirmListener);
        cancelView.setOnClickListener(levelConfirmListener);
    }

    /**
     * Highlights the saved level and resets the pending selectedLevel to it.
     */
    private void refreshLevelSelection() {
        selectedLevel = challengeProfile.healthScore.cardioLevel;
        clearLevelBackgrounds();
        highlightLevel(challengeProfile.healthScore.cardioLevel);
    }

    /**
     * Resets all four level views to the unselected shape and clears the hint; highlightLevel then
     * marks a single level.
     */
    private void clearLevelBackgrounds() {
        beginnerLevelView.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
        normalLevelView.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
        activeLevelView.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
        hardcoreLevelView.setBackgroundResource(R.drawable.shape_healthchallenge_levelunselectedbg);
        levelHintView.setText("");
    }

    /**
     * Sets the bar background alpha to 0 and adds a right-side image with 10 dp padding.
     */
    @Override
    protected void initNavigationBar() {
        this.navigationBar = (NavigationBarView) findViewById(R.id.Navbar_HealthChallenge_Navigationbar);
        navigationBar.setNavBgAlpha(0f);
        navigationBar.setNavRightImage(R.drawable.nav2detial_3x);
        navigationBar.setNavRightPadding(dpToPx(10));
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_healthchallenge);
    }

    /**
     * navigationBar must already be set when super.onCreate returns, since the title is set right
     * after it. The profile is read before setupViews, which dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(tag);
        navigationBar.setNavTitle(R.string.Txt_HealthChallenge_NavTitle);
        challengeProfile = AppState.getInstance().getCachedUserInfo();
        setupViews();
    }

    /**
     * Plays the leftward page transition, then opens the challenge detail page.
     */
    @Override
    protected void onNavRightClick() {
        pageAnimateToLeft();
        startPage(HealthChallengeDetailActivity.class);
    }

    @Override
    protected void onNavBackClicked() {
        super.onNavBackClicked();
    }

    /**
     * These overrides are left empty because the content is built in onCreate through setupViews.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
