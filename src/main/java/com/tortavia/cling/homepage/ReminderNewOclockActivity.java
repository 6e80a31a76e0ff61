/*
 * Lets the user choose a begin hour and an end hour and, where supported, a weekday mask, then
 * saves one database reminder at minute zero for each hour in that range. onCreate finds and sets
 * up the views, then fills the pickers from the range last saved in shared preferences, or from
 * the current hour and the hour after it. The weekday mask comes from the first stored o'clock
 * reminder. The finish button, the navigation bar's right button and a save confirmation all lead
 * to saveOclockReminders. It replaces the stored o'clock reminders, pushes them to the device
 * through communicatorService, stores the range and mask, and closes the page.
 */
package com.tortavia.cling.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.ReminderSelectWeekdayView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderNewOclockActivity extends ClingBleBaseActivity
{
    private final String tag = ReminderNewOclockActivity.class.getSimpleName();

    private NumberPicker endHourPicker = null;
    private NumberPicker beginHourPicker = null;
    private Button finishButton = null;

    private ReminderSelectWeekdayView weekdaySelectView;

    /**
     * Hours last restored from preferences or last read from the pickers during a save.
     */
    private int beginHour = 0;
    private int endHour = 0;

    private ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> userReminders = null;
    /**
     * Seven low bits set. It is used when no o'clock reminder is stored or when the stored weekday
     * value is 0.
     */
    private int weekdayMask = 0x7F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(this.tag);
        initViews();
        // Must run after initViews, because the pickers it sets are looked up there and are
        // null before that.
        restoreTimeRange();
        navigationBar.showBackButton(true);
        navigationBar.setNavRightText(R.string.Text_todayhealthinfomain_RightNav);
        navigationBar.setNavRightTextColor(Color.WHITE);
        navigationBar.setNavRightEnabled(true);
        finishButton.setOnClickListener(finishClickListener);
    }

    private void initViews()
    {
        navigationBar.setNavTitle(getString(R.string.Text_AddOclock_NavTitle));
        weekdaySelectView = (ReminderSelectWeekdayView) findViewById(R.id.view_reminder_edit_Oclock_select_weekday);
        beginHourPicker = (NumberPicker) findViewById(R.id.numPicker_reminder_EditOclock_begin);
        endHourPicker = (NumberPicker) findViewById(R.id.numPicker_reminder_EditOclock_end);
        finishButton = (Button) findViewById(R.id.btn_reminder_EditOclock_finish);
        // Both pickers cover hours 0 to 23, the same range the reminder loops in
        // saveOclockReminders walk.
        beginHourPicker.setMinValue(0);
        beginHourPicker.setMaxValue(23);
        // Blocking descendant focus stops the picker's inner text field from taking focus.
        beginHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        endHourPicker.setMaxValue(23);
        endHourPicker.setMinValue(0);
        endHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // loadWeekdayMask runs only when the weekday view is shown.
        if (!GeoUtil.supportsOclockWeekday())
        {
            weekdaySelectView.setVisibility(View.GONE);
        }
        else
        {
            weekdaySelectView.setVisibility(View.VISIBLE);
            loadWeekdayMask();
        }
        // Every picker or weekday change marks the page as changed.
        beginHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                setContentChanged(true);
            }
        });

        endHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                setContentChanged(true);
            }
        });
        weekdaySelectView.setWeekdayCtrlOnClickListener(new ReminderSelectWeekdayView.OnWeekdayClickListener() {
            @Override
            public void onWeekdayClick()
            {
                setContentChanged(true);
            }
        });
    }

    private void loadWeekdayMask()
    {
        userReminders = ClingDatabase.getInstance().getAllReminders(true);
        if (userReminders != null)
        {
            // Only the first o'clock reminder is read. saveOclockReminders writes the same mask
            // into every o'clock reminder, so any one of them carries the mask for the whole set.
            for (PERIPHERAL_USER_REMINDER_CONTEXT ctx : userReminders)
            {
                if (ctx.isOclockAlarm)
                {
                    weekdayMask = ctx.weekday;
                    weekdayMask = weekdayMask == 0 ? 0x7F : weekdayMask;
                    break;
                }
            }
        }
        weekdaySelectView.setWeekdayMask(weekdayMask);
    }

    private void restoreTimeRange()
    {
        // Null means no range has been saved yet.
        int[] timeRange = ClingSharedPreferenceUtil.getInstance().getOclockTimeRange();
        if (timeRange != null)
        {
            // Index 0 is the begin hour and index 1 the end hour, the same order saveOclockTimeRange is
            // called with.
            beginHour = timeRange[0];
            endHour = timeRange[1];
            beginHourPicker.setValue(beginHour);
            endHourPicker.setValue(endHour);
        }
        else
        {
            // With no saved range the pickers start at the current hour and the hour after it. For
            // example, at 14:20 they show 14 and 15.
            Calendar cal = Calendar.getInstance();
            int range = cal.get(Calendar.HOUR_OF_DAY);
            beginHourPicker.setValue(range);
            range++;
            endHourPicker.setValue(range);
        }
    }

    private void saveOclockReminders()
    {
        ClingDatabase database = ClingDatabase.getInstance();
        beginHour = beginHourPicker.getValue();
        endHour = endHourPicker.getValue();
        // Equal hours return here with no save, no message and no close.
        if (beginHour == endHour)
        {
            return;
        }
        weekdayMask = weekdaySelectView.getWeekdayMask();
        if (weekdayMask == 0)
        {
            //just return don't allow empty.
            showToast(getString(R.string.toast_reminder_hint_set_weekdays));
            return;
        }
        int start = beginHour;

        // Existing o'clock reminders are deleted before the new ones are added, so the set is
        // replaced rather than merged. This happens before the communicatorService check, so the
        // database changes even when the device update is skipped.
        database.deleteOclockReminders();
        // A begin hour later than the end hour wraps past midnight. For example, 22 to 2 adds
        // hours 22, 23, 0, 1 and 2, which is five reminders.
        if(start > endHour)
        {
            LogUtil.debug(this.tag,"00 is in");
            for(int index = start; index<=23;index++)
            {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                reminder.hour = index;
                reminder.minute = 0;
                reminder.name = "o'clock alarm";
                reminder.isOclockAlarm = true;
                reminder.weekday = weekdayMask;
                database.addReminder(reminder);
            }

            for (int index = 0;index <= endHour;index++)
            {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                reminder.hour = index;
                reminder.minute = 0;
                reminder.name = "o'clock alarm";
                reminder.isOclockAlarm = true;
                reminder.weekday = weekdayMask;
                database.addReminder(reminder);
            }
        }
        else
        {
            LogUtil.debug(this.tag,"01 is in");
            // Both ends are inclusive. For example, 8 to 10 adds hours 8, 9 and 10.
            for(int index = start; index <= endHour; index++)
            {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                reminder.hour = index;
                reminder.minute = 0;
                reminder.name = "o'clock alarm";
                reminder.isOclockAlarm = true;
                reminder.weekday = weekdayMask;
                database.addReminder(reminder);
            }
        }
        // The device update and the stored range and mask happen only with a service. Without one,
        // only a toast is shown, but the database was already rewritten above.
        if (communicatorService != null)
        {
            LogUtil.debug(this.tag,"update user reminder info is in");
            communicatorService.setPeripheralUserReminderInfo();
            communicatorService.sendUserReminder();
            //you have to reset the stored Range again
            ClingSharedPreferenceUtil.getInstance().saveOclockTimeRange(beginHour,endHour);
            ClingSharedPreferenceUtil.getInstance().setOclockWeekdays(weekdayMask);
        }
        else
        {
            showToast(getString(R.string.toast_reminder_hint_set_failed));
        }
        // The page closes in both branches.
        finishActivity();
    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            saveOclockReminders();
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_reminder_new_oclock);
    }

    @Override
    protected void findNavigationBar()
    {
        navigationBar = (NavigationBarView)findViewById(R.id.NavigationBar_reminder_editOclock_navigationbarview);
    }

    @Override
    protected void onDiscardConfirmed() {

    }

    @Override
    protected void onNavRightClick() {
        // onNavRightClick and onSaveConfirmed both take the same save path as the finish button.
        saveOclockReminders();
    }

    @Override
    protected void onSaveConfirmed() {
        saveOclockReminders();
    }

    @Override
    protected void onGattDisconnected() {

    }

    @Override
    protected void onPeripheralConnected()
    {

    }
}
