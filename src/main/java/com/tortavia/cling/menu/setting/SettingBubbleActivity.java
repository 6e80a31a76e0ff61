package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

public class SettingBubbleActivity extends ClingNavigationActivity {
    private static final String TAG = "SettingBubbleActivity";

    private int selectedType = 0;
    private int walkTime;
    private int runTime;

    private int originalWalkTime;
    private int originalRunTime;

    private View.OnClickListener timeSelectionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Txtv_SettingBubble_BubbleSettingWalkTimeSelection:
                    selectedType = 0;
                    break;
                case R.id.Txtv_SettingBubble_BubbleSettingRunTimeSelection:
                    selectedType = 1;
                    break;
                default:
                    return;
            }

            // selectedType is set before the dialog opens because buildCurrentTimeText reads this
            // field to preselect the wheel item.
            showTimePickerDialog(selectedType, v);
        }

    };

    /**
     * Get time label text for a given time value in minutes.
     */
    private String getTimeLabel(int minutes) {
        // Maps a minute value to its label: 5–30 gives index minutes / 5 - 1 (15 → 2, 30 → 5), so
        // the walk-time array must hold at least six labels. Anything outside 5–30 shows the first
        // label, and values that are not multiples of 5 round down (17 → 2).
        String[] timeTexts = getResources().getStringArray(R.array.StringArray_SettingAdvance_bubbleSet_walkTime);
        int position = 0;

        if (minutes >= 5 && minutes <= 30) {
            position = minutes / 5 - 1;
        }

        return timeTexts[position];
    }

    /**
     * Show time picker dialog for walk or run time setting.
     *
     * @param type selection type: 0 = walk, 1 = run
     * @param anchor the TextView to update with the selected value
     */
    private void showTimePickerDialog(final int type, final View anchor) {
        // Both the confirm and cancel handlers hide this blur again. They are the only ways out,
        // since the dialog is not cancelable.
        setBlurBackground(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingBubbleActivity.this,
                AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView=inflater.inflate(R.layout.view_devicesetting_pop, null);
        final AlertDialog dialog = builder.create();

        // Initialize all view references
        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtv_DeviceSetting_title);
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.Txtv_DeviceSetting_PopCancel);

        // Set dialog title
        String dialogTitle = getString(R.string.Txtv_SettingAdvance_MainPageBubbleSet_popTitle);
        txtvTitle.setText(dialogTitle);

        final WheelView wheel = (WheelView) dialogView.findViewById(R.id.Wheel_DeviceSetting_NumChoose);
        String[] timeOptions = getResources().getStringArray(R.array.StringArray_SettingAdvance_bubbleSet_walkTime);
        // Preselects the item whose label matches the current value. An unknown type returns null,
        // which matches nothing and leaves item 0 selected.
        setupWheel(wheel, timeOptions, buildCurrentTimeText());


        // Confirm button click handler
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commitWheelValue(type, (TextView) anchor, wheel);
                dialog.dismiss();
                setBlurBackground(false);
            }
        });

        // Cancel button click handler
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setBlurBackground(false);
            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        // Back and outside taps cannot close the dialog, so it never closes with the blurred
        // background still showing.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Commit the wheel value to TextView and update internal time variable.
     */
    private void commitWheelValue(int type, TextView anchor, WheelView wheel) {
        // The label shown is the wheel's text, while the stored minutes come from its index; the
        // two agree only while the array holds labels in 5-minute order.
        anchor.setText(wheel.getCurrentItemValue());

        switch (type) {
            case 0: // Walk time selection
                // Inverse of getTimeLabel: index i gives i * 5 + 5 minutes (index 2 → 15). The
                // modulo binds before the multiply, so it only keeps the index inside the array
                // length.
                walkTime = wheel.getCurrentItem() % getResources().getStringArray(R.array.StringArray_SettingAdvance_bubbleSet_walkTime).length * 5 + 5;
                break;

            case 1: // Run time selection
                // Run time is read from the walk-time array too, so both settings offer the same
                // options and use the same 5-minute steps.
                runTime = wheel.getCurrentItem() % getResources().getStringArray(R.array.StringArray_SettingAdvance_bubbleSet_walkTime).length * 5 + 5;
                break;

            default:
                break;
        }
    }

    /**
     * Initialize and configure a WheelView with the given content and current value.
     *
     * @param wheel the WheelView to configure
     * @param content array of string options
     * @param currentValue current selected value (for highlighting in list)
     */
    private void setupWheel(WheelView wheel, String[] content, String currentValue) {
        if (wheel == null) {
            LogUtil.debug(TAG, "Wheel==null");
            return;
        }

        int itemCount = content.length;
        wheel.setAdapter(new ArrayWheelAdapter(content));
        LogUtil.debug(TAG, "ItemCount is " + itemCount);

        // Find and set current item index
        int nItemCurrent = 0;
        for (int i = 0; i < content.length; i++) {
            // The first equal label wins. A null currentValue never matches, so the index stays 0.
            if (content[i].equals(currentValue)) {
                nItemCurrent = i;
                LogUtil.debug(TAG, "nItemCurrent is " + nItemCurrent);
                LogUtil.debug(TAG, "arrstrContent[i] is " + content[i]);
                break;
            }
        }
        wheel.setCurrentItem(nItemCurrent);

        // Enable cyclic scrolling for lists with more than 2 items
        if (itemCount <= 2) {
            wheel.setCyclic(false);
        } else {
            wheel.setCyclic(true);
        }

        // Set text and value text sizes
        wheel.setTextsize(ClingCommonUtil.scaleTextSize(18.0F));
        wheel.setvalueTextsize(ClingCommonUtil.scaleTextSize(18.0F));

        // Set anticipate-and-overshoot interpolator
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * Set the background blur effect for the dialog.
     * When showing, capture the current screen and apply blur effect.
     */
    private void setBlurBackground(boolean show) {
        ImageView imgvBlurBg = (ImageView) findViewById(R.id.Imgv_SettingBubble_blurBg);
        int visibility = View.GONE;

        if (show) {
            Bitmap bmpScreen = ClingCommonUtil.captureScreen(SettingBubbleActivity.this);
            Bitmap bmBlur = BlurUtil.blur(SettingBubbleActivity.this, bmpScreen, 25);
            imgvBlurBg.setImageBitmap(bmBlur);
            visibility = View.VISIBLE;
        }

        imgvBlurBg.setVisibility(visibility);
    }

    /**
     * Build the current time value text based on selected type.
     * Used to pre-select the corresponding item in the wheel.
     */
    private String buildCurrentTimeText() {
        int currentTime;

        switch (selectedType) {
            case 0:
                currentTime = walkTime;
                break;

            case 1:
                currentTime = runTime;
                break;

            default:
                return null;
        }

        return getTimeLabel(currentTime);
    }

    /**
     * Check if there are unsaved changes by comparing original and modified time values.
     */
    private boolean hasChanges() {
        // Compares against the values loaded in onCreate. Nothing updates the originals after a
        // save, but every save path finishes the activity.
        return walkTime != originalWalkTime || runTime != originalRunTime;
    }

    /**
     * Handle custom back navigation logic.
     * Shows a warning dialog if user has unsaved changes.
     */
    @Override
    protected void goBack() {
        boolean isChanged = hasChanges();

        // Without changes, back finishes at once. Otherwise the unsaved-changes dialog decides
        // whether both times are written before finishing.
        if (isChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingBubbleActivity.this,
                    AlertDialog.THEME_HOLO_LIGHT);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.view_unsavewarning_pop, null);
            final AlertDialog dialog = builder.create();

            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCancelable(false);
            dialog.show();

            TextView txtvSaveIt = (TextView) dialogView.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
            TextView txtvDiscard = (TextView) dialogView.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

            txtvSaveIt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Save changes
                    ClingSharedPreferenceUtil.getInstance().setBubbleWalkTime(walkTime);
                    ClingSharedPreferenceUtil.getInstance().setBubbleRunTime(runTime);

                    cancelAndFinish();
                }
            });

            txtvDiscard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancelAndFinish();
                }
            });
        } else {
            cancelAndFinish();
        }
    }

    /**
     * Bind UI views that need to be referenced.
     */
    @Override
    protected void findNavigationBar() {
        // onCreate uses navigationBar right after super.onCreate, so it must be assigned by the
        // time that call returns.
        navigationBar = (NavigationBarView) findViewById(R.id.NBar_SettingBubble_Navigation);
    }

    /**
     * Handle navigation text1 click - save changes and finish.
     */
    @Override
    protected void onNavText1Clicked() {
        // This is the nav-bar text set to the save label in onCreate. It writes both times without
        // checking hasChanges.
        ClingSharedPreferenceUtil.getInstance().setBubbleWalkTime(walkTime);
        ClingSharedPreferenceUtil.getInstance().setBubbleRunTime(runTime);
        cancelAndFinish();
    }

    /**
     * Initialize and configure the activity.
     * Load current bubble times from preferences and set up UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        // Setup navigation bar with title and save button
        navigationBar.setNavTitle(R.string.Text_SettingBubble_NavTitle);
        navigationBar.setNavLeftButtonVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // Get references to time selection text views
        TextView txtvWalkTimeSelection = (TextView) findViewById(R.id.Txtv_SettingBubble_BubbleSettingWalkTimeSelection);
        TextView txtvRunTimeSelection = (TextView) findViewById(R.id.Txtv_SettingBubble_BubbleSettingRunTimeSelection);

        // Initialize walk time from preferences
        originalWalkTime = ClingSharedPreferenceUtil.getInstance().getBubbleWalkTime();
        walkTime = originalWalkTime;
        // A stored value outside 5–30 shows the first label, but walkTime keeps the raw value
        // until a selection is confirmed.
        txtvWalkTimeSelection.setText(getTimeLabel(originalWalkTime));

        // Initialize run time from preferences
        originalRunTime = ClingSharedPreferenceUtil.getInstance().getBubbleRunTime();
        runTime = originalRunTime;
        txtvRunTimeSelection.setText(getTimeLabel(originalRunTime));

        // Set click listeners for time selection
        txtvWalkTimeSelection.setOnClickListener(timeSelectionListener);
        txtvRunTimeSelection.setOnClickListener(timeSelectionListener);
    }

    /**
     * Set the content view for this activity.
     */
    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_settingbubble);
    }
}
