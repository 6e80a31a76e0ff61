/*
 * Builds one column of a four-level health challenge histogram by inflating a layout that holds
 * three HealthChallengeDrawView bars and two labels. The full constructor takes a color and size
 * set, the user's result and the level this column stands for. It scales that level's score
 * against the highest of the four scores and configures the filled user bar, the outline bar and
 * the white base bar, each by first sizing its layout params and then setting its drawing options.
 * The column gets a gradient only when the user's cardio level matches its level; other columns
 * are faded. The two-argument constructor instead shows a single rotated gradient placeholder and
 * hides the base bar.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.HealthChallengeColors;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;

public class HealthChallengeHistogramView extends ClingBaseView {
    private static final String TAG = "HealthChallengeHistogramView";

    protected Context viewContext;
    protected AttributeSet viewAttrs;

    private View rootView = null;
    private HealthChallengeDrawView userHistView = null;
    private HealthChallengeDrawView outHistView = null;
    private HealthChallengeDrawView baseHistView = null;

    private TextView scoreNumText = null;
    private TextView levelText = null;

    private int percent;
    private int score;
    private int maxValue = 0;

    private HealthChallengeColors data;
    private int level;

    private boolean isCurrentUser = false;

    private int[][] levelColors = new int[4][2];
    private int[] levelValues = new int[4];

    public HealthChallengeHistogramView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LogUtil.enableTag(TAG);
        this.viewContext = context;
        this.viewAttrs = attributeSet;

        // The layout is inflated without a parent, so it is attached to this view by the addView
        // call at the end of each constructor.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_healthchallenge_histogram, null, true);

        userHistView = (HealthChallengeDrawView) rootView.findViewById(R.id.Hist_HealthChallenge_UserHist);
        outHistView = (HealthChallengeDrawView) rootView.findViewById(R.id.Hist_HealthChallenge_OutHist);
        baseHistView = (HealthChallengeDrawView) rootView.findViewById(R.id.Hist_HealthChallenge_BaseHist);
        baseHistView.setVisibility(View.GONE);

        // In a layout editor preview the user bar is left unconfigured.
        if (!isInEditMode()) {
            initPlaceholderHist();
        }

        this.addView(rootView);
    }

    public HealthChallengeHistogramView(Context context, AttributeSet attributeSet,
                                        HealthChallengeColors colors,
                                        UserProfile2 challengeResult,
                                        int levelValue) {
        super(context, attributeSet);
        LogUtil.enableTag(TAG);
        this.viewContext = context;
        this.viewAttrs = attributeSet;
        data = colors;
        level = levelValue;

        // This column is the user's own level when the result's cardioLevel equals the level
        // passed in. The flag drives both the bar colors and the fading of the label.
        if (challengeResult.healthScore.cardioLevel == level) {
            isCurrentUser = true;
        } else {
            isCurrentUser = false;
        }
        // The maximum of the four level scores is the scale that turns this column's score into a
        // percentage.
        this.maxValue = computeMaxValue(challengeResult);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_healthchallenge_histogram, null, true);

        userHistView = (HealthChallengeDrawView) rootView.findViewById(R.id.Hist_HealthChallenge_UserHist);
        outHistView = (HealthChallengeDrawView) rootView.findViewById(R.id.Hist_HealthChallenge_OutHist);
        baseHistView = (HealthChallengeDrawView) rootView.findViewById(R.id.Hist_HealthChallenge_BaseHist);

        scoreNumText = (TextView) rootView.findViewById(R.id.Txtv_HealthChallenge_HistogramScoreNum);
        levelText = (TextView) rootView.findViewById(R.id.Txtv_HealthChallenge_HistogramLevel);

        levelColors = data.histogramColors;
        levelValues = data.pageEndColors;
        // For scores 30, 60, 90 and 120 and level 2, the max is 120 and percent is
        // (int)(90/120*100) = 75. If all scores are 0, the float division gives NaN, which casts
        // to 0. A level outside 0 to 3 leaves percent and score at 0 and the level label unset.
        switch (level) {
            case 0:
                percent = (int) ((float) challengeResult.healthScore.beginnerScore / (float) maxValue * 100.0f);
                score = challengeResult.healthScore.beginnerScore;
                levelText.setText(getResources().getString(R.string.Txt_HealthChallenge_BeginnerLevel));
                break;
            case 1:
                percent = (int) ((float) challengeResult.healthScore.normalScore / (float) maxValue * 100.0f);
                score = challengeResult.healthScore.normalScore;
                levelText.setText(getResources().getString(R.string.Txt_HealthChallenge_NormalLevel));
                break;
            case 2:
                percent = (int) ((float) challengeResult.healthScore.activeScore / (float) maxValue * 100.0f);
                score = challengeResult.healthScore.activeScore;
                levelText.setText(getResources().getString(R.string.Txt_HealthChallenge_ActiveLevel));
                break;
            case 3:
                percent = (int) ((float) challengeResult.healthScore.hardScore / (float) maxValue * 100.0f);
                score = challengeResult.healthScore.hardScore;
                levelText.setText(getResources().getString(R.string.Txt_HealthChallenge_HardcoreLevel));
                break;
            default:
                break;
        }

        if (!isCurrentUser) {
            levelText.setAlpha(0.2f);
        }

        layoutUserHist();
        // The user's cardioLevel, not this column's level, picks the gradient row. The two are
        // equal whenever that row is read.
        setupUserHist(percent, challengeResult.healthScore.cardioLevel);

        layoutOutHist();
        setupOutHist();

        layoutBaseHist();
        setupBaseHist();

        scoreNumText.setText(String.valueOf(score));

        this.addView(rootView);
    }

    /**
     * Scans the four scores and keeps the largest. The running max starts at 0, so the result is
     * never negative and all-negative scores yield 0.
     */
    private int computeMaxValue(UserProfile2 challengeResult) {
        int[] levelBase = {
                challengeResult.healthScore.beginnerScore, challengeResult.healthScore.normalScore,
                challengeResult.healthScore.activeScore, challengeResult.healthScore.hardScore};
        int maxbase = 0;
        int i;
        for (i = 0; i < 4; i++) {
            if (levelBase[i] >= maxbase) {
                maxbase = levelBase[i];
            }
        }
        return maxbase;
    }

    /**
     * Sizes the user bar with data.marginLeft as its width and data.marginTop as its height. The
     * cast requires the bar to sit in a RelativeLayout in the inflated layout.
     */
    private void layoutUserHist() {
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) this.userHistView.getLayoutParams();
        mParams.width = data.marginLeft;
        mParams.height = data.marginTop;
        this.userHistView.setLayoutParams(mParams);
    }


    /**
     * Draws a filled bar whose gradient colors come from the color resource ids in
     * levelColors[cardioLevel]. Other columns turn the gradient off and draw plain white at 10
     * percent opacity. When this column is the user's, cardioLevel must be a valid row of
     * data.histogramColors.
     */
    private void setupUserHist(int progress, int cardioLevel){
        userHistView.setProgress(progress, data.barRatio);
        userHistView.setStyle(0);
        userHistView.setGradientEnabled(true);

        if (isCurrentUser) {
            userHistView.setGradientColors(
                    getResources().getColor(levelColors[cardioLevel][0]),
                    getResources().getColor(levelColors[cardioLevel][1]));
        }else{
            userHistView.setGradientEnabled(false);
            userHistView.setColor(Color.WHITE);
            userHistView.setAlpha(0.1F);
        }
        userHistView.invalidate();
    }


    /**
     * Uses the same sizing pattern as the user bar, with data.marginRight as width and
     * data.marginBottom as height.
     */
    private void layoutOutHist(){
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) this.outHistView.getLayoutParams();
        mParams.width = data.marginRight;
        mParams.height = data.marginBottom;
        this.outHistView.setLayoutParams(mParams);

    }


    /**
     * The bar is always at full height, so the outline marks the top a column can reach. Style 1
     * only strokes, so the draw view never applies a gradient here.
     */
    private void setupOutHist(){
        this.outHistView.setProgress(100, data.barRatio);
        this.outHistView.setStyle(1);
        this.outHistView.setColor(Color.WHITE);
        this.outHistView.setStrokeWidth(1);
        this.outHistView.invalidate();
    }

    /**
     * Uses the same sizing pattern, with data.barWidth as width and data.barSpacing as height.
     */
    private void layoutBaseHist(){
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) this.baseHistView.getLayoutParams();
        mParams.width = data.barWidth;
        mParams.height = data.barSpacing;
        baseHistView.setLayoutParams(mParams);
        LogUtil.info(TAG, "HCDViewBase height is " + mParams.height);
        LogUtil.info(TAG, "HCDViewBase width is " + mParams.width);
    }

    /**
     * Draws a full-height white fill behind the other bars. In the two-argument constructor this
     * bar is hidden instead.
     */
    private void setupBaseHist(){
        baseHistView.setProgress(100, data.barRatio);
        baseHistView.setStyle(0);
        baseHistView.setColor(Color.WHITE);
        baseHistView.invalidate();
    }

    /**
     * The bar fills its parent and shows at 100 percent with a 0.4 ratio. It is rotated 180
     * degrees so the peak points down.
     */
    private void initPlaceholderHist() {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        userHistView.setLayoutParams(mParams);
        userHistView.setRotation(180);
        userHistView.setProgress(100, 0.4f);
        userHistView.setStyle(0);
        userHistView.setGradientEnabled(true);
        userHistView.setGradientColors(
                getResources().getColor(R.color.mytrailmainv2_bg_shaderlightcolor),
                getResources().getColor(R.color.mytrailmainv2_bg_shaderdeepcolor));
        userHistView.invalidate();
    }
}
