/*
 * Lets the user pick a start and an end hour, and turns that range into one hourly o'clock
 * reminder for each hour in it. onCreate finds the two pickers, and then loadReminders rebuilds
 * the last range from the stored o'clock hours. Only after that is the minute-snapping listener
 * attached, so the restored values never pass through it. Saving replaces every stored o'clock
 * reminder with the new hours and records the range in shared preferences. When the communication
 * service is bound (between onResume and onPause), saving also pushes the reminders to the device,
 * then closes the screen.
 */
package com.tortavia.cling.homepage;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 **时间区间设置（新闹钟）
 */
@Deprecated
public class AddOclockActivity extends ClingBleBaseActivity {
    private String logTag = "AddOclockActivity";
    private TimePicker beginTimePicker = null;
    private TimePicker endTimePicker = null;
    /**
     * Hours 0 to 23, inclusive at both ends; a begin greater than the end means the range passes
     * midnight.
     */
    private int mOclockBegin = 0;
    private int mOclockEnd = 0;

    private ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminderList = null;
    /**
     * Sorted hours of the stored o'clock reminders, filled only by loadReminders.
     */
    private ArrayList<Integer> oclockHours = new ArrayList<Integer>();
    /**
     * Keeps both pickers on whole hours: any change resets the minute to zero, and a reported
     * minute of 59 moves the hour one step forward.
     */
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() { //默认显示时间整点
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            view.setCurrentMinute(0);
            if (minute == 59) {
                view.setCurrentHour(hourOfDay + 1);
            }
        }
    };

    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_addoclock);
    }

    @Override
    protected void onNetworkReady() {

    }

    @Override
    protected void onCommServiceReady() {

    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_AddOclock_navigationbarview);

    }

    @Override
    protected void onNavText1Clicked() {

        ClingDatabase dbAccessor = ClingDatabase.getInstance();
        Integer nBeginHour;
        Integer nEndtHour;
        // Only the hours are read, since the listener keeps both minutes at zero.
        mOclockBegin = beginTimePicker.getCurrentHour();
        mOclockEnd = endTimePicker.getCurrentHour();
        LogUtil.info(logTag, "mOclockBegin: %d, mOclockEnd: %d", mOclockBegin, mOclockEnd);

        nBeginHour = mOclockBegin;
        // The old o'clock reminders are deleted first, so the new range replaces the previous
        // hours rather than adding to them.
        dbAccessor.deleteOclockReminders();
        if (nBeginHour > mOclockEnd)// e.g. 21~9 wraps past midnight
        {
            LogUtil.info(logTag, "00 is in");
            // For 21 to 9 this loop stores 21, 22 and 23, and the next loop stores 0 through 9,
            // giving thirteen reminders in all.
            while (nBeginHour <= 23) {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                reminder.hour = nBeginHour;
                reminder.minute = 0;
                reminder.name = "o'clock alarm";
                reminder.isOclockAlarm = true;
                dbAccessor.addReminder(reminder);
                nBeginHour++;
            }
            nEndtHour = 0;
            while (nEndtHour <= mOclockEnd) {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                reminder.hour = nEndtHour;
                reminder.minute = 0;
                reminder.name = "o'clock alarm";
                reminder.isOclockAlarm = true;
                dbAccessor.addReminder(reminder);
                nEndtHour++;
            }
        } else {
            // Equal begin and end land here and yield a single reminder; 8 to 10 stores 8, 9 and
            // 10.
            LogUtil.info(logTag, "01 is in");
            while (nBeginHour <= mOclockEnd) {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                reminder.hour = nBeginHour;
                reminder.minute = 0;
                reminder.name = "o'clock alarm";
                reminder.isOclockAlarm = true;
                dbAccessor.addReminder(reminder);
                nBeginHour++;
            }
        }
        ClingSharedPreferenceUtil.getInstance().saveOclockTimeRange(mOclockBegin, mOclockEnd);
        // Without a bound service the new hours are kept in the database and preferences, but
        // nothing is sent to the device from here.
        if (communicatorService != null) {
            LogUtil.info(logTag, "update user reminder info is in");
            communicatorService.setPeripheralUserReminderInfo();
            communicatorService.sendUserReminder();
        } else {
            LogUtil.info(logTag, "mClingCommService == null");
        }
        finishActivity();
    }

    /**
     * Both pickers show a 12-hour clock, and blocking descendant focus stops their inner text
     * fields from taking focus, so values change by scrolling.
     */
    protected void initViews() {
        navigationBar.setNavTitle(getString(R.string.Text_AddOclock_NavTitle));
        navigationBar.setNavRightText(R.string.Text_AddOclock_NavRightBtnText);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        Boolean nIn24HourView = false;
        beginTimePicker = (TimePicker) findViewById(R.id.TimePicker_AddOclock_BeginTime);
        beginTimePicker.setIs24HourView(nIn24HourView);
        beginTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        endTimePicker = (TimePicker) findViewById(R.id.TimePicker_AddOclock_EndTime);
        endTimePicker.setIs24HourView(nIn24HourView);
        endTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    protected void loadReminders() {
        ClingDatabase dbAccessor = ClingDatabase.getInstance();
        reminderList = dbAccessor.getAllReminders(true);
        // The pickers start at midnight, which is what shows when no o'clock reminder is stored.
        beginTimePicker.setCurrentHour(0);
        beginTimePicker.setCurrentMinute(0);
        endTimePicker.setCurrentHour(0);
        endTimePicker.setCurrentMinute(0);

        if (reminderList != null) {
            LogUtil.info(logTag, "mHashsetReminder.size() is " + reminderList.size());
            for (PERIPHERAL_USER_REMINDER_CONTEXT entry : reminderList) {
                if (entry != null && entry.isOclockAlarm) {
                    oclockHours.add(entry.hour);
                    LogUtil.info(logTag, "the oclock is " + entry.hour);
                }
            }
            if (oclockHours.size() > 0) {
                Collections.sort(oclockHours);
                int i;
                // Sorted hours 0 to 9 plus 21 to 23 break at the gap between 9 and 21, giving
                // begin 21 and end 9, the same range that stored them. Contiguous 8, 9, 10 ends as
                // 8 to 10. A lone 5 skips the loop and reads as 5 to 5. A full 24-hour set, such
                // as the one saved for 5 to 4, has no gap and reads back as 0 to 23.
                mOclockBegin = oclockHours.get(0);
                mOclockEnd = oclockHours.get(0);
                // A gap in the sorted hours means the range wraps past midnight
                for (i = 0; i < oclockHours.size() - 1; i++) {
                    // The right side is an int, so this compares numbers after unboxing, not
                    // Integer identities.
                    if (oclockHours.get(i) != oclockHours.get(i + 1) - 1) {

                        mOclockBegin = oclockHours.get(i + 1);
                        mOclockEnd = oclockHours.get(i);
                        break;
                    } else {
                        mOclockBegin = oclockHours.get(0);
                        mOclockEnd = oclockHours.get(i + 1);
                    }
                }

                beginTimePicker.setCurrentHour(mOclockBegin);
                beginTimePicker.setCurrentMinute(0);
                endTimePicker.setCurrentHour(mOclockEnd);
                endTimePicker.setCurrentMinute(0);

            }
        } else {
            LogUtil.info(logTag, "mHashsetReminder  is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(logTag);

        initViews();
        loadReminders();
        beginTimePicker.setOnTimeChangedListener(timeChangedListener);
        endTimePicker.setOnTimeChangedListener(timeChangedListener);
    }

    @Override
    protected void onPause() {
        unbindClingCommService();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindClingCommService();
    }
}
