/*
 * Shows a health index summary: the overall number tinted by its value, the level name, and a
 * score for each health item. The constructor inflates the layout and, outside the layout editor,
 * runs initViews. initViews binds an item's view and makes it visible only when that item's
 * availability check passes at the current time; heart rate and skin temperature also need their
 * tile setting. setHealthIndex then fills in the number, color and level, and gives each bound
 * item view its score through getItemScore. Item indexes run from 0 heart rate to 4 calories in
 * setupScoreViews, getItemScore and setHealthIndex alike.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.util.HealthScoreCalculator;

import java.util.ArrayList;

/**
 * Health index top view
 */
public class HealthIndexListTopView extends ClingBaseView {
    /**
     * Filled in by initViews; these stay null when the view is built in the layout editor, since
     * initViews is skipped there.
     */
    TextView numView;
    TextView levelView;
    GridLayout itemsGrid;

    /**
     * Holds the item views bound by initViews, in item index order, leaving out the unavailable
     * ones.
     */
    ArrayList<SportScoreView> scoreViews;
    /**
     * Each stays null unless its item passed its check in initViews; null means the item is
     * skipped by setupScoreViews and setHealthIndex.
     */
    private SportScoreView heartrateView;
    private SportScoreView temperatureView;
    private SportScoreView sleepView;
    private SportScoreView stepView;
    private SportScoreView caloriesView;

    public HealthIndexListTopView(Context context, AttributeSet attr) {
        super(context, attr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_health_analysis_index_list_top, null, true);
        // isInEditMode is true in the layout editor, where the data lookups in initViews are not
        // run.
        if (!this.isInEditMode()) {
            initViews(view, context, attr);
        }
        // Index 0 puts the inflated layout before any children this view already has.
        addView(view, 0);
    }
    /**
     * Passes 0 to 4 through unchanged and maps any other index, negatives included, to 0. For
     * example, 7 becomes level 0, so getItemScore returns the heart rate score.
     */
    private int toScoreLevel(int nItemIndex){
        switch (nItemIndex) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
    }
    /**
     * Tells each bound item view which item it shows, using the same 0 to 4 indexes as
     * getItemScore.
     */
    private void setupScoreViews(){
        if(heartrateView!=null){
            heartrateView.setupView(0);
        }
        if(temperatureView!=null){
            temperatureView.setupView(1);
        }
        if(sleepView!=null){
            sleepView.setupView(2);
        }
        if(stepView!=null){
            stepView.setupView(3);
        }
        if(caloriesView!=null){
            caloriesView.setupView(4);
        }
    }
    // Item index: 0 heart rate, 1 temperature, 2 sleep, 3 step, 4 calories
    public int getItemScore(HealthIndexData hiDate, int nItemIndex){
        int level= toScoreLevel(nItemIndex);
        switch (level) {
            case 0:
                return hiDate.mnIndexHeartrate;
            case 1:
                return hiDate.mnIndexTemp;
            case 2:
                return hiDate.mnIndexSleep;
            case 3:
                return hiDate.mnIndexStep;
            case 4:
                return hiDate.mnIndexCalories;
            default:
                return 0;
        }
    }
    protected void initViews(View view, Context context, AttributeSet attr) {
        this.context = context;
        this.attributes = attr;
        numView = (TextView) view.findViewById(R.id.Txtv_View_Health_analysis_index_list_top_Num);
        levelView = (TextView) view.findViewById(R.id.Txtv_View_Health_analysis_index_list_top_Level);
        itemsGrid = (GridLayout) view.findViewById(R.id.Glay_View_Health_analysis_index_list_top_Items);

        scoreViews = new ArrayList<SportScoreView>();

        // Read once, so all five availability checks use the same moment.
        long currentTime = HealthScoreCalculator.getCurrentTime();
        // Heart rate and skin temperature also depend on a tile setting; sleep, step and calories
        // depend only on availability.
        if(ClingCommonUtil.isHeartRateTileEnabled()&&HealthScoreCalculator.isHeartRateAvailable(currentTime)){
            heartrateView = (SportScoreView) view.findViewById(R.id.Ssv_View_Health_analysis_index_list_top_Heartrate);
            scoreViews.add(heartrateView);
            heartrateView.setVisibility(View.VISIBLE);
        }
        if(ClingCommonUtil.isSkinTempTileEnabled()&&HealthScoreCalculator.isTemperatureAvailable(currentTime)){
            temperatureView = (SportScoreView) view.findViewById(R.id.Ssv_View_Health_analysis_index_list_top_Temperature);
            scoreViews.add(temperatureView);
            temperatureView.setVisibility(View.VISIBLE);
        }
        if(HealthScoreCalculator.isSleepAvailable(currentTime)) {
            sleepView = (SportScoreView) view.findViewById(R.id.Ssv_View_Health_analysis_index_list_top_Sleep);
            scoreViews.add(sleepView);
            sleepView.setVisibility(View.VISIBLE);
        }
        if(HealthScoreCalculator.isStepAvailable(currentTime)) {
            stepView = (SportScoreView) view.findViewById(R.id.Ssv_View_Health_analysis_index_list_top_Step);
            scoreViews.add(stepView);
            stepView.setVisibility(View.VISIBLE);
        }
        if(HealthScoreCalculator.isCaloriesAvailable(currentTime)) {
            caloriesView = (SportScoreView) view.findViewById(R.id.Ssv_View_Health_analysis_index_list_top_Calories);
            scoreViews.add(caloriesView);
            caloriesView.setVisibility(View.VISIBLE);
        }

        // Must follow the lookups above, since it skips every item whose field is still null.
        setupScoreViews();
    }

    public void setHealthIndex(HealthIndexData hiData) {
        // timestamps before 2014-01-01 are treated as invalid
        if (hiData == null||hiData.ml64Time< 1388505600L) {
            // A null or too-early record is replaced by a new HealthIndexData, so the view shows
            // whatever values a fresh object holds.
            hiData = new HealthIndexData();
        }
        numView.setText(String.valueOf(hiData.mnHealthIndex));
        // The color resource is chosen from the index value itself, so the number's tint follows
        // its score.
        numView.setTextColor(getResources().getColor(ClingCommonUtil.getHealthIndexColor(hiData.mnHealthIndex,true)));
        levelView.setText(ClingCommonUtil.getHealthLevelName(hiData.mnLevel));
        // Each available item's view gets the score for its own item index. Views of missing
        // items are skipped.
        SportScoreView[] itemViews = {heartrateView, temperatureView, sleepView, stepView, caloriesView};
        for (int i = 0; i < 5; i++) {
            if (itemViews[i] == null) continue;
            // For example, at i = 2 sleepView gets mnIndexSleep through getItemScore.
            itemViews[i].setScore(getItemScore(hiData,i));
        }
    }
}
