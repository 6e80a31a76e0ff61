/*
 * Lets the user set a group's step goal: an on/off switch, a numeric goal and a daily time, all
 * stored per group id through the shared-preference helper. onCreate reads the group id from the
 * launching Intent, then initViews wires the listeners and loadSavedGoal fills the widgets from
 * stored values. The switch state is written at once on each toggle and again on save. Save then
 * writes the goal and an "HH:mm" time, and closes the screen.
 */
package com.tortavia.cling.social.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

/**
 * 运动圈设置小组运动目标Activity
 */
public class HealthClubGroupGoalActivity extends ClingFinalBaseActivity {

    /*
     * Debug Definitions
     */
    private static final String TAG = "HealthClubGroupGoalActivity";

    public static final String BUNDLE_KEY_GROUPGOAL_STEPOPEN = "com.tortavia.cling.social.HealthClubGroupGoalActivity.BUNDLE_KEY_GROUPGOAL_STEPOPEN";

    // goal value
    private TextView goalValueText;
    private EditText goalEditText;
    private ImageView goalEditIcon;

    // time picker
    private TimePicker timePicker;

    // goal switch
    private ClingSwitchButton goalSwitch;

    // save button
    private TextView saveButton;


    // current goal
    private int goalValue = 0;

    // current time
    private int selectedMinute = 0;
    /**
     * Kept as fields but filled from the picker only at save time, and from preferences on load.
     */
    private int selectedHour = 0;

    /**
     * 1 means the group goal is switched on, 0 means off; this is the value written to
     * settings.
     */
    private int switchState = 0;

    // group id
    private int groupId = 0;

    /**
     * Helper function to enable/disable input elements accordingly
     *
     * @param enabled boolean indicates whether the input field is enabled
     */
    private void setInputEnabled(boolean enabled) {
        // Each call looks the titles up again, so the layout must already be set when this runs.
        TextView set_step_goal_title = (TextView) findViewById(R.id.txtv_healthclub_groupgoal_setgoal_title);
        TextView setting_step_time_title = (TextView) findViewById(R.id.txtv_healthclub_groupgoal_settime_title);

        // Disabled inputs get grey titles, enabled ones black; the goal text and the switch itself
        // stay active.
        int textColor = enabled ? R.color.tortavia_font_black : R.color.tortavia_comment_gray;
        set_step_goal_title.setTextColor(getResources().getColor(textColor));
        setting_step_time_title.setTextColor(getResources().getColor(textColor));

        timePicker.setEnabled(enabled);
        goalEditIcon.setEnabled(enabled);
        goalEditText.setEnabled(enabled);
    }

    /**
     * Relies on the content layout already being set, since every widget is found with
     * findViewById.
     */
    private void initViews() {

        // goal views
        goalValueText = (TextView) findViewById(R.id.txtv_healthclub_groupgoal_setgoal_value);
        goalEditText = (EditText) findViewById(R.id.edit_healthclub_groupgoal_setgoal_value);
        goalEditIcon = (ImageView) findViewById(R.id.imgv_healthclub_groupgoal_setgoal_edit);
        goalSwitch = (ClingSwitchButton) findViewById(R.id.switchbtn_healthclub_groupgoal_switchgoal);

        // time picker
        timePicker = (TimePicker) findViewById(R.id.timePicker_healthclub_groupgoal_setGoaltime);
        // Keeps the picker's inner fields from taking focus, so their digits can't be typed into
        // and changes come only from the spinners.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // 24-hour mode makes getCurrentHour return 0–23, which matches the zero-padded "HH:mm"
        // string written on save.
        timePicker.setIs24HourView(true);

        // save button
        saveButton = (TextView) findViewById(R.id.txtv_healthclub_groupgoal_save);
        goalEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClingCommonUtil.hideKeyboard(HealthClubGroupGoalActivity.this, goalEditText);

                // allow editing
                goalValueText.setVisibility(View.GONE);
                goalEditText.setVisibility(View.VISIBLE);

                // Set again on each icon tap, replacing the previous listener.
                goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any of these keyboard actions ends editing by swapping the plain value
                        // text back into view.
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_GO
                                || actionId == EditorInfo.IME_ACTION_NEXT
                                || actionId == EditorInfo.IME_ACTION_PREVIOUS
                                || actionId == EditorInfo.IME_ACTION_SEND) {
                            // show the entered value again
                            goalValueText.setVisibility(View.VISIBLE);
                            goalEditText.setVisibility(View.GONE);

                            goalValueText.setText(v.getText().toString());
                        }
                        // Returning false leaves the action unconsumed, so the keyboard's default
                        // handling still runs.
                        return false;
                    }
                });
            }
        });

        // switch for goal
        goalSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton switchButton, boolean isSwitchOn) {
                ClingCommonUtil.hideKeyboard(HealthClubGroupGoalActivity.this, goalEditText);
                setInputEnabled(isSwitchOn);

                // tracking switch state
                switchState = isSwitchOn ? 1 : 0;
                // Written immediately, so leaving without pressing save still keeps the new switch
                // state.
                ClingSharedPreferenceUtil.getInstance().setGroupStepGoalOpen(groupId, switchState);
            }
        });

        goalEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every edit into the value text, which is the field the save handler
                // reads.
                goalValueText.setText(s.toString());
            }
        });

        // save button click
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClingCommonUtil.hideKeyboard(HealthClubGroupGoalActivity.this, goalEditText);

                // track switch state
                ClingSharedPreferenceUtil.getInstance().setGroupStepGoalOpen(groupId, switchState);

                // set goal
                String goalStr = goalValueText.getText().toString();
                // An empty value text skips the goal write, leaving any stored goal unchanged.
                // Loaded text such as "8000" parses back to 8000.
                if(null!=goalStr && goalStr.length() > 0){
                    goalValue = Integer.valueOf(goalStr);
                    ClingSharedPreferenceUtil.getInstance().setGroupStepGoal(groupId, goalValue);
                }

                // set time
                selectedHour = timePicker.getCurrentHour();
                selectedMinute = timePicker.getCurrentMinute();
                String timeStr = "";
                // Hours and minutes below 10 get a leading zero: 7 and 5 become "07:05", while 14
                // and 30 give "14:30".
                if (selectedHour<10){
                    timeStr = timeStr + "0" + selectedHour + ":";
                }else{
                    timeStr = timeStr + selectedHour + ":";
                }

                if (selectedMinute<10){
                    timeStr = timeStr + "0" + selectedMinute;
                }else{
                    timeStr = timeStr + selectedMinute;
                }

                ClingSharedPreferenceUtil.getInstance().setGroupStepGoalTime(groupId, timeStr);
                // Called only after all three preference writes.
                finishActivity();
            }
        });
    }

    private void loadSavedGoal() {
        switchState = ClingSharedPreferenceUtil.getInstance().getGroupStepGoalOpen(groupId);
        // Any stored value other than 1 counts as off.
        boolean isSwitchOn = switchState==1 ? true : false;
        goalSwitch.setSwitchState(isSwitchOn);

        // Greys out the inputs to match the stored switch state before values are filled in.
        setInputEnabled(isSwitchOn);

        String timeStr = ClingSharedPreferenceUtil.getInstance().getGroupStepGoalTime(groupId);
        if (null != timeStr && (0 < timeStr.length())) {
            // Reverses the save format: "07:05" splits into "07" and "05", giving hour 7 and
            // minute 5.
            String[] hourAndMin = timeStr.split(":");
            selectedHour = Integer.valueOf(hourAndMin[0]);
            selectedMinute = Integer.valueOf(hourAndMin[1]);
            // The picker keeps its default time unless both parsed parts are zero or more.
            if (selectedHour >= 0 && selectedMinute >= 0) {
                timePicker.setCurrentHour(selectedHour);
                timePicker.setCurrentMinute(selectedMinute);
            }
        }

        goalValue = ClingSharedPreferenceUtil.getInstance().getGroupStepGoal(groupId);
        // Negative stored goals leave the value text as the layout defines it.
        if (goalValue >= 0) {
            SpannableStringBuilder builder = ClingCommonUtil.buildHighlightedText(String.valueOf(goalValue), 12, Color.GRAY);
            goalValueText.setText(builder);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initNavigationBar() {
        // onCreate calls setNavTitle on this field right after super.onCreate, so it must be
        // assigned by then.
        navigationBar = (NavigationBarView) findViewById(R.id.NarBar_healthclub_groupgoal_nav);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug settings
        LogUtil.enableTag(TAG);

        // 从Intent中获得相关值
        Intent i;
        i = getIntent();

        Bundle bundle;
        // Without extras, or without the "social_group_id" key, groupId stays 0 and every read and
        // write uses group 0.
        if ((null != i) && (null != (bundle = i.getExtras()))) {
            groupId = bundle.getInt("social_group_id");
        }

        navigationBar.setNavTitle(R.string.txtv_healthclub_groupgoal_navtitle);
        navigationBar.setRightButtonVisible(false);
        // Views are wired before loadSavedGoal, which needs the switch, picker and value text to
        // be found already.
        initViews();
        loadSavedGoal();
    }

    @Override
    protected void onRestore() {
        super.onRestore();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_healthclub_groupgoal);
    }
}
