/*
 * Edits one of three daily goals (steps, calories or sleep), chosen by an int intent extra.
 * onCreate loads the stored goals, binds the views and then shows either five single-digit pickers
 * for steps or calories, or a 24-hour time picker for sleep. Each picker change updates a working
 * copy of the goal, and these copies are compared with the stored values to decide whether leaving
 * needs an unsaved-changes prompt. Saving sends all three working values over the network, and
 * only a successful response with a body shows a toast and closes the screen.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aigestudio.wheelpicker.WheelPicker;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class SettingTargetActivity  extends ClingNavigationActivity
{
    private static final String TAG = SettingTargetActivity.class.getSimpleName();

    /**
     * Values expected under STRING_SETTING_TARGET_TYPE_KEY; onCreate reads them, and setupViews
     * treats any value other than sleep or step as calories.
     */
    public static final  int    INT_SETTING_TARGET_TYPE_STEP  = 0;
    public static final  int    INT_SETTING_TARGET_TYPE_CAL   = 1;
    public static final  int    INT_SETTING_TARGET_TYPE_SLEEP = 2;
    public static final String STRING_SETTING_TARGET_TYPE_KEY =
            SettingTargetActivity.class.getSimpleName() + "_TARGET_TYPE_KEY";

    /**
     * Goals as loaded from shared preferences; they stay fixed and serve as the baseline for
     * hasUnsavedChanges. The sleep goal is in seconds.
     */
    private int savedStepGoal;
    private int savedCalGoal;
    private int savedSleepGoal;
    private int targetType = INT_SETTING_TARGET_TYPE_STEP;

    private TimePicker    sleepTimePicker;
    private WheelPicker   stepCalWheel;
    private LinearLayout numberContainer;
    private NumberPicker numberPicker10000;
    private NumberPicker numberPicker1000;
    private NumberPicker numberPicker100;
    private NumberPicker numberPicker10;
    private NumberPicker numberPicker1;
    private TextView     stepCalUnitText;
    private TextView     okText;

    /**
     * Working copies edited by the pickers and sent by saveGoals; pendingSleepSeconds is in
     * seconds, like savedSleepGoal.
     */
    private int stepGoal;
    private int calGoal;
    private int pendingSleepSeconds;

    /**
     * Wheel choices from 10000 to 60000 in steps of 1000; a wheel position indexes this list
     * directly.
     */
    private List<Integer> stepOptions = new ArrayList<>(
            Arrays.asList(
                    10000,
                    11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000,
                    20000, 21000, 22000, 23000, 24000, 25000, 26000, 27000, 28000, 29000,
                    30000, 31000, 32000, 33000, 34000, 35000, 36000, 37000, 38000, 39000,
                    40000, 41000, 42000, 43000, 44000, 45000, 46000, 47000, 48000, 49000,
                    50000, 51000, 52000, 53000, 54000, 55000, 56000, 57000, 58000, 59000,
                    60000
            ));
    /**
     * Calorie wheel choices from 2000 to 50000 in steps of 1000, indexed by wheel position.
     */
    private List<Integer> calOptions  = new ArrayList<>(
            Arrays.asList(
                    2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000,
                    10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000,
                    20000, 21000, 22000, 23000, 24000, 25000, 26000, 27000, 28000, 29000,
                    30000, 31000, 32000, 33000, 34000, 35000, 36000, 37000, 38000, 39000,
                    40000, 41000, 42000, 43000, 44000, 45000, 46000, 47000, 48000, 49000,
                    50000
            ));
    /**
     * Display strings filled by buildLabels, one per option and in the same order.
     */
    private List<String>  stepLabels  = new ArrayList<>();
    private List<String>  calLabels   = new ArrayList<>();

    /**
     * Splits the goal into decimal digits from the ten-thousands place down and loads one into
     * each picker, e.g. 12345 gives 1, 2, 3, 4, 5. Only goals from 0 to 99999 fit a single digit
     * per picker.
     */
    private void showGoalDigits(int goal)
    {
        int digit10000 = goal / 10000;
        goal = goal - digit10000 * 10000;
        int digit1000 = goal / 1000;
        goal = goal - digit1000 * 1000;
        int digit100 = goal / 100;
        goal = goal - digit100 * 100;
        int digit10 = goal / 10;
        goal = goal - digit10 * 10;
        int digit1 = goal % 10;

        initDigitPicker(numberPicker10000, digit10000);
        initDigitPicker(numberPicker1000, digit1000);
        initDigitPicker(numberPicker100, digit100);
        initDigitPicker(numberPicker10, digit10);
        initDigitPicker(numberPicker1, digit1);
    }

    // Replaces the decimal digit at position baseDigit of the current goal with digitNum
    private void setGoalDigit(int baseDigit, int digitNum)
    {
        // Sleep falls to the default branch and is left alone, since its value comes from the time
        // picker.
        switch (targetType)
        {
            case INT_SETTING_TARGET_TYPE_STEP:
            {
                int goal = stepGoal;
                goal = goal - ((goal / baseDigit) % 10) * baseDigit + baseDigit * digitNum;
                stepGoal = goal;
                break;
            }
            case INT_SETTING_TARGET_TYPE_CAL:
            {
                int goal = calGoal;
                goal = goal - ((goal / baseDigit) % 10) * baseDigit + baseDigit * digitNum;
                calGoal = goal;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets a picker to show one digit 0 to 9 and starts it on value.
     */
    private void initDigitPicker(NumberPicker picker, int value)
    {
        picker.setMinValue(0);
        picker.setMaxValue(9);
        picker.setValue(value);
        // Wrapping lets the wheel scroll from 9 back to 0 and the other way.
        picker.setWrapSelectorWheel(true);
        picker.setTextSize(ClingCommonUtil.dpToPx(18.0F));
        picker.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
        // Blocks focus on the picker's inner text field, so the digit is not edited by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void goBack()
    {
        // With any working value different from its stored one, a prompt is shown instead of
        // leaving at once.
        if (hasUnsavedChanges())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            LayoutInflater      inflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View                view     = inflater.inflate (R.layout.view_unsavewarning_pop, null);

            final AlertDialog dialog = builder.create();
            dialog.setView(view, 0,0, 0, 0);
            // Not cancelable, so back or an outside tap can't close it; one of the two options
            // must be chosen.
            dialog.setCancelable(false);
            dialog.show();

            final TextView saveItText = (TextView) view.findViewById
                    (R.id.Txtv_UnsaveWarningPop_SaveIt);
            final TextView discardText = (TextView) view.findViewById
                    (R.id.Txtv_UnsaveWarningPop_Discard);

            saveItText.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Leaving then depends on saveCallback: the screen closes only when
                            // the upload response arrives with a body.
                            saveGoals();
                        }
                    });

            discardText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    cancelAndFinish();
                }
            });

            navigationBar.setBackPending(true);
        }
        else
        {
            super.goBack();
        }
    }

    /**
     * Reads the stored goals; must run before setupViews, which copies these into the working
     * fields.
     */
    private void loadGoals()
    {
        DailyGoal dailyGoals = ClingSharedPreferenceUtil.getInstance().getDailyGoals();

        savedStepGoal = dailyGoals.stepGoal;
        savedCalGoal = dailyGoals.calorieGoal;
        savedSleepGoal = dailyGoals.sleepGoal;

        LogUtil.debug(TAG, "stepgoal:%d,calgoal:%d,sleepgoal:%d",
                savedStepGoal, savedCalGoal, savedSleepGoal);
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_settingtarget);
    }

    private void bindViews()
    {
        sleepTimePicker = (TimePicker) findViewById (R.id.TPker_SettingTarget_Sleep);
        stepCalWheel = (WheelPicker) findViewById (R.id.Wheel_SettingTarget_StepCal);
        numberContainer = (LinearLayout) findViewById (R.id.Llay_SettingTarget_NumberContainer);
        numberPicker10000 = (NumberPicker) findViewById (R.id.NPker_SettingTarget_Number10000);
        numberPicker1000 = (NumberPicker) findViewById (R.id.NPker_SettingTarget_Number1000);
        numberPicker100 = (NumberPicker) findViewById (R.id.NPker_SettingTarget_Number100);
        numberPicker10 = (NumberPicker) findViewById (R.id.NPker_SettingTarget_Number10);
        numberPicker1 = (NumberPicker) findViewById (R.id.NPker_SettingTarget_Number1);
        stepCalUnitText = (TextView) findViewById (R.id.Txtv_SettingTarget_StepCalUnit);
        okText = (TextView) findViewById (R.id.Txtv_SettingTarget_OK);
    }

    /**
     * The working copies start equal to the stored ones, so hasUnsavedChanges stays false until a
     * picker changes.
     */
    private void setupViews()
    {
        sleepTimePicker.setIs24HourView(true);

        calGoal = savedCalGoal;
        pendingSleepSeconds = savedSleepGoal;
        stepGoal = savedStepGoal;

        if (targetType == INT_SETTING_TARGET_TYPE_SLEEP)
        {
            sleepTimePicker.setVisibility(View.VISIBLE);

            // Splits the sleep goal in seconds into hours and minutes, e.g. 27000 gives hour 7 and
            // minute (27000 - 25200) / 60 = 30.
            int hour = savedSleepGoal/(3600);
            int minute = (savedSleepGoal-hour*3600)/60;
            sleepTimePicker.setCurrentHour (hour);
            sleepTimePicker.setCurrentMinute (minute);

            stepCalUnitText.setVisibility(View.GONE);
            stepCalWheel.setVisibility(View.GONE);
            numberContainer.setVisibility(View.GONE);

            navigationBar.setNavTitle(R.string.Text_SettingTarget_NavTitle_Sleep);
        }
        else if (targetType == INT_SETTING_TARGET_TYPE_STEP)
        {
            sleepTimePicker.setVisibility(View.GONE);
            stepCalWheel.setVisibility(View.GONE);
            stepCalUnitText.setVisibility(View.GONE);
            numberContainer.setVisibility(View.VISIBLE);
            showGoalDigits(savedStepGoal);

            navigationBar.setNavTitle(R.string.Text_SettingTarget_NavTitle_Step);
        }
        else
        {
            sleepTimePicker.setVisibility(View.GONE);
            stepCalWheel.setVisibility(View.GONE);
            stepCalUnitText.setVisibility(View.GONE);
            numberContainer.setVisibility(View.VISIBLE);
            showGoalDigits(savedCalGoal);

            navigationBar.setNavTitle(R.string.Text_SettingTarget_NavTitle_Cal);
        }

        // Listeners are attached after the initial values are set, so that setup is not seen as an
        // edit. All pickers get listeners whatever the target type, but only the visible ones can
        // be moved.
        numberPicker10000.setOnValueChangedListener (valueChangeListener);
        numberPicker10000.setOnScrollListener(new NumberPicker.OnScrollListener()
        {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState)
            {

            }
        });
        numberPicker1000.setOnValueChangedListener (valueChangeListener);
        numberPicker100.setOnValueChangedListener (valueChangeListener);
        numberPicker10.setOnValueChangedListener (valueChangeListener);
        numberPicker1.setOnValueChangedListener (valueChangeListener);
        stepCalWheel.setOnWheelChangeListener (wheelChangeListener);
        sleepTimePicker.setOnTimeChangedListener (timeChangeListener);
        okText.setOnClickListener(saveGoalsClickListener);
    }

    /**
     * Formats each option with grouping, e.g. 10000 becomes "10,000". The separator symbol comes
     * from the default locale through DecimalFormat; Locale.US applies only to the outer %s
     * format.
     */
    private void buildLabels ()
    {
        for (int i = 0; i < stepOptions.size(); i++)
        {
            int value= stepOptions.get(i);

            DecimalFormat decimalFormat=new DecimalFormat("###,###");
            String descriptor= String.format(Locale.US, "%s", decimalFormat.format((long)value));

            stepLabels.add(descriptor);
        }

        for (int i = 0; i < calOptions.size(); i++)
        {
            int value= calOptions.get(i);

            DecimalFormat decimalFormat=new DecimalFormat("###,###");
            String descriptor= String.format(Locale.US, "%s", decimalFormat.format((long)value));

            calLabels.add(descriptor);
        }
    }

    private WheelPicker.OnWheelChangeListener wheelChangeListener = new WheelPicker.OnWheelChangeListener()
    {
        @Override
        public void onWheelScrolled(int position)
        {
        }

        @Override
        public void onWheelSelected(int position)
        {
            if (targetType == INT_SETTING_TARGET_TYPE_STEP)
            {
                stepGoal = stepOptions.get(position);
            }
            else if (targetType == INT_SETTING_TARGET_TYPE_CAL)
            {
                calGoal = calOptions.get(position);
            }
        }

        @Override
        public void onWheelScrollStateChanged(int position)
        {

        }
    };

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            int pickerId = picker.getId();
            switch (pickerId)
            {
                case R.id.NPker_SettingTarget_Number10000:
                {
                    setGoalDigit(10000, newVal);
                    break;
                }
                case R.id.NPker_SettingTarget_Number1000:
                {
                    setGoalDigit(1000, newVal);
                    break;
                }
                case R.id.NPker_SettingTarget_Number100:
                {
                    setGoalDigit(100, newVal);
                    break;
                }
                case R.id.NPker_SettingTarget_Number10:
                {
                    setGoalDigit(10, newVal);
                    break;
                }
                case R.id.NPker_SettingTarget_Number1:
                {
                    setGoalDigit(1, newVal);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    private TimePicker.OnTimeChangedListener timeChangeListener = new TimePicker.OnTimeChangedListener()
    {
        @Override
        public void onTimeChanged(TimePicker picker, int hour, int minute)
        {
            // Converts the picked time to seconds, e.g. 8:15 gives 8*3600 + 15*60 = 29700.
            pendingSleepSeconds = hour*3600+minute*60;
        }
    };

    /**
     * Compares all three goals, not only the one on screen.
     */
    private boolean hasUnsavedChanges()
    {
        if (pendingSleepSeconds != savedSleepGoal)
            return true;

        if (stepGoal != savedStepGoal)
            return true;

        if (calGoal != savedCalGoal)
            return true;

        return false;
    }

    private View.OnClickListener saveGoalsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            saveGoals();
        }
    };

    /**
     * Sends all three working values, so the goals not being edited go out as they were loaded.
     * Nothing is sent when networkRequester is null, and the screen then stays open.
     */
    private void saveGoals()
    {
        if (networkRequester != null)
        {
            // The current user id is passed as the first argument of setUserDailyGoal.
            int errcode = AppState.getInstance().getCurrentUserId();
            networkRequester.setUserDailyGoal(errcode, stepGoal, calGoal, pendingSleepSeconds,
                    saveCallback);
        }
    }

    /**
     * Supplies the navigation bar that setupViews titles and goBack uses.
     */
    @Override
    protected void findNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById (R.id.Navbar_SettingTarget_Nav);
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        LogUtil.trace (TAG);

        Intent  intentRef       = getIntent();
        if (null != intentRef)
        {
            Bundle extra            = intentRef.getExtras();
            if (null != extra)
            {
                // Bundle.getInt gives 0 when the key is missing, which selects the step goal.
                targetType = extra.getInt (STRING_SETTING_TARGET_TYPE_KEY);

            }
        }

        // Order matters: stored goals and bound views are needed before setupViews can fill and
        // show the pickers.
        loadGoals();
        bindViews();
        buildLabels ();
        setupViews();
    }

    /**
     * Handles the goal upload's reply. Only the map-based onResponse acts; the other callbacks do
     * nothing, so a failed request leaves the screen open with its edits.
     */
    private ResponseListener saveCallback   = new ResponseListener()
    {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map)
        {
            // Only replies whose URL starts with the goal-setting endpoint are handled here.
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/goal/set"))
            {
                // A null body counts as handled but shows nothing and keeps the screen open.
                if(null == map)
                    return true;

                LogUtil.debug(TAG, "onResponse user/goal/set map is "+map.toString());

                // The toast and finishing are posted to the UI thread because they touch the
                // activity's views.
                runOnUiThread(new Runnable()
                {
                        @Override
                        public void run()
                        {
                            showToast (R.string.TEXT_SAVE_SUCCESS);
                            SettingTargetActivity.this.cancelAndFinish();
                        }
                    }
                );
            }

            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            // Returning false leaves this raw response kind unhandled here.
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String s)
        {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object o)
        {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object o)
        {

        }
    };

}
