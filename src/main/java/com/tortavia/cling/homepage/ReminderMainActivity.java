/*
 * Shows the user's ordinary reminders as table rows and manages a separate set of hourly o'clock
 * reminders, keeping the reminder database, shared preferences and the connected device in step.
 * onCreate finds the views, lets validateOclockAlarms drop or keep o'clock entries, then draws the
 * o'clock section. Each onResume binds the communication service, removes every table row after
 * the first, and rebuilds the rows and the o'clock range from the database and preferences. The
 * o'clock switch and each row's delete button change database entries, then push the reminder set
 * to the device through communicatorService when it is not null. alarmNumExcludeOclock counts the
 * ordinary rows on screen and is shared by the loader, the delete handlers and the switch
 * listener.
 */
package com.tortavia.cling.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;

@Deprecated
public class ReminderMainActivity extends ClingBleBaseActivity
{
    private String logTag = "ReminderMainActivity";
    private TableLayout alarmTable = null;
    private RelativeLayout oclockAlarmLayout = null;
    private TextView oclockAlarmTimeView = null;
    private ImageView alarmListBackground = null;
    private RelativeLayout onTimeAlarmLayout = null;
    private RelativeLayout noOnTimeAlarmLayout = null;
    private TextView oclockAlarmTitleView = null;
    private ImageView oclockEditImage = null;
    private TextView onTimeAlarmTitleView = null;
    private TextView newAlarmHintView = null;
    private Button newAlarmButton = null;
    private ClingSwitchButton oclockSwitch = null; //switch button for the oclock reminder triggering
    private TextView weekdaysView = null;
    /**
     * Number of ordinary (non-o'clock) rows now in alarmTable. onResume resets it to 0,
     * loadReminderViews adds one per row and each row's delete button subtracts one. At zero the
     * empty-list background and hint are shown.
     */
    private int alarmNumExcludeOclock = 0;
    private UserProfile2 clingModel = null;
    private ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminderList = null;
    /**
     * Hours that have an o'clock reminder. loadReminderViews appends to it from the database, and
     * rebuildOclockAlarms clears it and refills it without duplicates.
     */
    private ArrayList<Integer> oclockHours = new ArrayList<Integer>();
    private int oclockStartHour = 0;
    private int oclockEndHour = 0;
    private boolean oclockEnabled = false;
    /**
     * Two entries read from preferences: index 0 is the start hour and index 1 the end hour, both
     * inclusive when reminders are generated.
     */
    private int[] oclockTime = null;
    private boolean oclockFromSetting = false;
    /**
     * Bit i set means the weekday named at index i of R.array.StringArray_Minimum_WeekDay is
     * active; 0x7F sets the low seven bits, so every day is active.
     */
    private int oclockWeekdays = 0x7F; //default 01111111
    /**
     * Weekday mask of the last reminder that showReminderForTime matched.
     */
    private int selectedWeekdays = 0x7F;
    
    /**
     * Takes the last two colon-separated parts of time as hour and minute, then scans every
     * reminder from getAllReminders(false) for that hour and minute. Each match rewrites both
     * views, so when several reminders share a time the last one in the list decides the text;
     * with no match the views keep what they had.
     */
    private void showReminderForTime(TextView timeView, TextView weekdayView, String time)
    {
        ClingDatabase cDatabase = ClingDatabase.getInstance();
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> arrReminder = cDatabase.getAllReminders(false);
        
        String[] temp_str = time.split(":");
        // For "07:30" the split gives ["07", "30"], so the minute is 30 and the hour below is 7; a
        // part that is not a number throws NumberFormatException.
        int temp_min = Integer.valueOf(temp_str[temp_str.length - 1]); // Get
                                                                       // the
                                                                       // target
                                                                       // alarm
                                                                       // minute
        int temp_hour = Integer.valueOf(temp_str[temp_str.length - 2]);// Get
                                                                       // the
                                                                       // target
                                                                       // alarm
                                                                       // hour
        if (arrReminder != null) {
            Iterator<PERIPHERAL_USER_REMINDER_CONTEXT> iterator = arrReminder.iterator();
            while (iterator.hasNext()) {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = iterator.next();
                PERIPHERAL_USER_REMINDER_CONTEXT item = reminder;
                if ((item.hour == temp_hour) && item.minute == temp_min) {
                    selectedWeekdays = item.weekday;
                    if (item.name != null) {
                        timeView.setText(item.name + ":");
                    }
                    // Only the low seven bits are tested, so any mask with all of them set, 0xFF
                    // included, shows the every-day text.
                    if ((selectedWeekdays & 0x7F) == 0x7F) {
                        weekdayView.setText(R.string.Txtview_reminder_select_allWeekdays);
                    } else {
                        weekdayView.setText(getWeekdayNames(selectedWeekdays));
                    }
                    
                }
            }
        }
        
    }
    
    /*
     * Builds a space-separated list of the short names of the weekdays whose
     * bits are set in the given mask
     */
    private String getWeekdayNames(int source)
    {
        String[] weekdaysName = getResources().getStringArray(R.array.StringArray_Minimum_WeekDay);
        int weekDayNum = weekdaysName.length;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < weekDayNum; i++) {
            boolean checkReult = false;
            // Bit i selects weekdaysName[i]. Mask 0x05 sets bits 0 and 2 and yields the first and
            // third names, each followed by a space. Mask 0 yields an empty string, and bits past
            // the array length are never read.
            checkReult = ((source & (1 << i)) > 0) ? true : false;
            if (checkReult) {
                stringBuilder.append(weekdaysName[i] + " ");
            }
        }
        return stringBuilder.toString();
    }
    
    /**
     * Opens the o'clock editor; updateOclockView attaches it both to the filled o'clock row and to
     * the empty placeholder row.
     */
    private View.OnClickListener addOclockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            startPage(ReminderNewOclockActivity.class);
        }
        
    };
    
    /**
     * Saves the new state to preferences before anything else, because loadOclockRange and
     * updateOclockView read the state back from there. Turning off removes only the o'clock
     * entries, unless no ordinary rows remain, in which case every reminder is deleted. Turning on
     * regenerates the entries, which works only because oclockEnabled is already true when
     * rebuildOclockAlarms reads it.
     */
    private ClingSwitchButton.OnChangeListener oclockSwitchListener = new ClingSwitchButton.OnChangeListener() {
        @Override
        public void onSwitchChanged(ClingSwitchButton cb, boolean isOn)
        {
            oclockEnabled = isOn;
            
            LogUtil.debug(logTag, "mOclockEnable is " + oclockEnabled);
            oclockAlarmLayout.setEnabled(oclockEnabled);
            noOnTimeAlarmLayout.setEnabled(oclockEnabled);
            ClingSharedPreferenceUtil.getInstance().setOclockEnabled(oclockEnabled);
            if (!oclockEnabled) {
                ClingDatabase db = ClingDatabase.getInstance();
                if (alarmNumExcludeOclock <= 0) {
                    db.deleteAllReminders();
                } else {
                    db.deleteOclockReminders();
                }
            } else {
                rebuildOclockAlarms();
                // Runs after the rebuild; it re-reads the range and the flag from preferences,
                // refreshes the range text and sets the switch and both layouts to match.
                loadOclockRange();
            }
            // The device gets the new reminder set only while the service reference is set;
            // otherwise only the database changes here.
            if (communicatorService != null) {
                LogUtil.debug(logTag, "set OclockSwitch to cling");
                communicatorService.setPeripheralUserReminderInfo();
                communicatorService.sendUserReminder();
            }
            updateOclockView();
            
        }
    };
    
    /**
     * Opens AddReminderActivity with the row's name, hour, minute and weekday mask. The reminder
     * is deleted from the database before the editor starts, so the row comes back on the next
     * onResume only if a reminder is stored again.
     */
    private View.OnClickListener alarmItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            
            Intent data = new Intent();
            // The tag is the reminder that addAlarmView set on the row, and onResume attaches this
            // listener only to those rows.
            PERIPHERAL_USER_REMINDER_CONTEXT reminde = (PERIPHERAL_USER_REMINDER_CONTEXT) v.getTag();
            if (reminde.name != null) {
                data.putExtra("name", reminde.name);
            }
            data.putExtra("hour", reminde.hour);
            data.putExtra("minute", reminde.minute);
            data.putExtra("weekday", reminde.weekday);
            data.setClass(ReminderMainActivity.this, AddReminderActivity.class);
            ClingDatabase.getInstance().deleteReminder(reminde);
            startActivity(data);
            
        }
    };
    
    /**
     * Chains two requests: a successful profile edit triggers a profile fetch, and a successful
     * fetch pushes the device configuration. Every callback returns false.
     */
    private ResponseListener profileResponseListener = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result)
        {
        }
        
        @Override
        public void onNetworkFailed(UploadRequest request, Object error)
        {
            showNetworkError(error);
        }
        
        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response)
        {
        }
        
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result)
        {
            // Requests are told apart by their URL prefix after the server base URL. The status
            // code is compared as the string "200".
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                if (result.get("status_code").equals("200")) {
                    LogUtil.debug(logTag, "setUserProfile had the response");
                    // The same listener receives the fetch result, so the device setup in the
                    // branch below runs only after a successful edit has been followed by a
                    // successful fetch.
                    networkRequester.getUserProfile(ReminderMainActivity.this.profileResponseListener);
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                LogUtil.debug(logTag, "getUserProfile had the response");
                if (result.get("status_code").equals("200")) {
                    if (communicatorService != null) {
                        LogUtil.debug(logTag, "setdeviceconfig");
                        // Sets the device configuration context and applies it to the device only
                        // when the service is available; otherwise the result is just logged.
                        communicatorService.setDeviceCfgCtx(true);
                        communicatorService.setupDeviceDirectly();
                    } else {
                        LogUtil.debug(logTag, "mClingCommService == null");
                    }
                }
            }
            return false;
        }
        
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }
    };
    
    /**
     * Builds one table row for an ordinary reminder and appends it to alarmTable. The time shows
     * as zero-padded "HH:mm", so hour 7 and minute 5 give "07:05". The row is tagged with the
     * reminder so that alarmItemClickListener can read it back. showReminderForTime may then
     * overwrite the title and weekday text from the last stored reminder at the same time.
     */
    protected void addAlarmView(PERIPHERAL_USER_REMINDER_CONTEXT reminder)
    {
        final View newTableRow = getLayoutInflater().inflate(R.layout.view_reminder_alarmtoadd,
                null);
        final TextView alarmTimeView = (TextView) newTableRow
                .findViewById(R.id.Text_Reminder_Alarmtime);
        final TextView alarmTitleView = (TextView) newTableRow
                .findViewById(R.id.Text_Reminder_Alarmtitle);
        final ImageView deleteButton = (ImageView) newTableRow
                .findViewById(R.id.Image_Reminder_AlarmDeleteBtn);
        TextView weekdayView = (TextView) newTableRow.findViewById(R.id.txtv_reminder_alarm_weekdays);
        final ClingDatabase db = ClingDatabase.getInstance();
        
        String time = String.format(Locale.US, "%02d:%02d", reminder.hour, reminder.minute);
        alarmTimeView.setText(time);
        if (reminder.name != null) {
            alarmTitleView.setText(reminder.name);
        }
        newTableRow.setTag(reminder);
        
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Deletes from the database first, then updates the counter. When the last
                // ordinary row goes, the empty-list views return, and if o'clock reminders are off
                // every remaining reminder is deleted too. The device push and the row removal
                // follow in that order.
                db.deleteReminder(reminder);
                alarmNumExcludeOclock--;
                if (alarmNumExcludeOclock == 0) {
                    alarmListBackground.setVisibility(View.VISIBLE);
                    newAlarmHintView.setVisibility(View.VISIBLE);
                    if (!oclockEnabled) {
                        db.deleteAllReminders();
                    }
                }
                
                if (communicatorService != null) {
                    LogUtil.debug(logTag, "setPeripheralUserReminderInfo is in");
                    communicatorService.setPeripheralUserReminderInfo();
                    communicatorService.sendUserReminder();
                }
                
                alarmTable.removeView(newTableRow);
            }
            
        });
        showReminderForTime(alarmTitleView, weekdayView, time);
        
        alarmTable.addView(newTableRow);
    }
    
    @Override
    protected void onNetworkReady()
    {
    }
    
    /**
     * Moves reminders kept in shared preferences into the database. The device is updated whenever
     * the set is not null, even if it is empty. The stored reminders are then cleared in every
     * case.
     */
    @Override
    protected void onCommServiceReady()
    {
        
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> arrReminder = ClingSharedPreferenceUtil.getInstance()
                .getReminders(true);
        if (arrReminder != null) {
            ClingDatabase cDatabase = ClingDatabase.getInstance();
            Iterator<PERIPHERAL_USER_REMINDER_CONTEXT> iterator = arrReminder.iterator();
            while (iterator.hasNext()) {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = iterator.next();
                cDatabase.addReminder(reminder);
            }
            communicatorService.setPeripheralUserReminderInfo();
            communicatorService.sendUserReminder();
        }
        ClingSharedPreferenceUtil.getInstance().clearReminders();
    }
    
    @Override
    protected void findNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_Reminder_navigationbarview);
        
    }
    
    /**
     * Opens the same editor as newAlarmButton.
     */
    @Override
    protected void onNavText1Clicked()
    {
        startPage(AddReminderActivity.class);
    }
    
    /**
     * Records whether preferences hold an o'clock reminder and whether o'clock reminders are
     * enabled. When they are enabled, the stored entries are kept and nothing else runs. Otherwise
     * the o'clock entries are deleted, and rebuildOclockAlarms, with oclockEnabled false, deletes
     * again and only clears oclockHours.
     */
    protected void validateOclockAlarms()
    {
        oclockFromSetting = ClingSharedPreferenceUtil.getInstance().hasOclockReminder();
        oclockEnabled = ClingSharedPreferenceUtil.getInstance().isOclockEnabled();
        if (oclockEnabled) {
            return;
        }
        if (!oclockEnabled) {
            ClingDatabase db = ClingDatabase.getInstance();
            db.deleteOclockReminders();
        }
        {
            rebuildOclockAlarms();

        }
        
    }
    
    protected void findViews()
    {
        alarmTable = (TableLayout) findViewById(R.id.Layout_Reminder_AlarmTable);
        onTimeAlarmLayout = (RelativeLayout) findViewById(R.id.Lay_Reminder_OnTimeAlarm);
        noOnTimeAlarmLayout = (RelativeLayout) findViewById(R.id.Lay_Reminder_No_OnTimeAlarm);
        oclockAlarmLayout = (RelativeLayout) findViewById(R.id.Layout_Reminder_OClockAlarm);
        oclockAlarmTitleView = (TextView) findViewById(R.id.Text_Reminder_OClockAlarmTitle);
        oclockAlarmTimeView = (TextView) findViewById(R.id.Text_Reminder_OClockAlarmTimeShow);
        oclockEditImage = (ImageView) findViewById(R.id.imgv_Reminder_Edit_OnTimeAlarm);
        onTimeAlarmTitleView = (TextView) findViewById(R.id.Txtv_Reminder_OnTimeAlarm_title);
        weekdaysView = (TextView) findViewById(R.id.txtv_reminder_weekdays);
        newAlarmButton = (Button) findViewById(R.id.btn_Reminder_NewAlarm);
        oclockSwitch = (ClingSwitchButton) findViewById(R.id.switchbtn_reminder_oclock_reminder);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.trace(logTag);
        
        // navigationBar must already be assigned, and the views must be found before
        // validateOclockAlarms and updateOclockView touch them.
        setupNavigationBar();
        findViews();
        validateOclockAlarms();
        updateOclockView();
        
        // Listeners are attached after the first view state is drawn.
        oclockSwitch.setOnChangeListener(oclockSwitchListener);
        newAlarmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                startPage(AddReminderActivity.class);
                
            }
        });
        
    }
    
    @Override
    protected void onPause()
    {
        LogUtil.debug(logTag, "onPause is in");
        super.onPause();
        unbindClingCommService();
    }
    
    @Override
    protected void onResume()
    {
        // Binds here and unbinds in onPause, so the service is bound only while the screen is in
        // the foreground.
        super.onResume();
        LogUtil.debug(logTag, "onResume is in");
        bindClingCommService();
        int childCount = alarmTable.getChildCount();
        LogUtil.debug(logTag, "ChildCount is " + childCount);
        // Keeps child 0, the table's first row, and drops every row that a previous
        // loadReminderViews added before the table is rebuilt.
        alarmTable.removeViews(1, childCount - 1);
        alarmNumExcludeOclock = 0;
        // loadReminderViews only appends to oclockHours, so the list must be emptied first or
        // hours would repeat.
        oclockHours.clear();
        loadReminderViews();
        loadOclockRange();
        updateOclockView();
        if (alarmNumExcludeOclock > 0) {
            LogUtil.debug(logTag, "mAlarmNumExcludeOclock is " + alarmNumExcludeOclock);
            // loadReminderViews adds the ordinary rows in order right after child 0, so indexes 1
            // through alarmNumExcludeOclock are exactly those rows. The cast needs each inflated
            // row's root view to be a RelativeLayout.
            for (int i = 1; i < alarmNumExcludeOclock + 1; i++) {
                RelativeLayout temp = (RelativeLayout) alarmTable.getChildAt(i);
                temp.setOnClickListener(alarmItemClickListener);
            }
            
        }
        
    }
    
    /**
     * Reads the enabled flag and the start and end hours from preferences and shows them as whole
     * hours, so start 8 and end 22 show "08:00 - 22:00". The switch and both o'clock layouts are
     * then set to the stored state.
     */
    protected void loadOclockRange()
    {
        oclockEnabled = ClingSharedPreferenceUtil.getInstance().isOclockEnabled();
        oclockTime = ClingSharedPreferenceUtil.getInstance().getOclockTimeRange();
        oclockStartHour = oclockTime[0];
        oclockEndHour = oclockTime[1];
        
        String starttime = String.format(Locale.US, "%02d", oclockStartHour) + ":00";
        String endtime = String.format(Locale.US, "%02d", oclockEndHour) + ":00";
        oclockAlarmTimeView.setText(starttime + " - " + endtime);
        oclockSwitch.setSwitchState(oclockEnabled);
        oclockAlarmLayout.setEnabled(oclockEnabled);
        noOnTimeAlarmLayout.setEnabled(oclockEnabled);
    }
    
    /**
     * Picks the filled o'clock row or the placeholder by whether getAllReminders(true) returns a
     * list at all, not by whether it holds any o'clock entries, and stores that choice with
     * setOclockExistFlag. Black text marks the enabled state, and the timeline-future colour marks
     * the disabled one.
     */
    private void updateOclockView()
    {
        reminderList = ClingDatabase.getInstance().getAllReminders(true);
        oclockEnabled = ClingSharedPreferenceUtil.getInstance().isOclockEnabled();
        if (reminderList != null) {
            noOnTimeAlarmLayout.setVisibility(View.GONE);
            oclockAlarmLayout.setVisibility(View.VISIBLE);
            oclockAlarmLayout.setOnClickListener(addOclockListener);
            ClingSharedPreferenceUtil.getInstance().setOclockExistFlag(true);
            if (oclockEnabled) {
                oclockAlarmTimeView.setTextColor(getResources().getColor(
                        R.color.tortavia_font_black));
                oclockAlarmTitleView.setTextColor(getResources().getColor(
                        R.color.tortavia_font_black));
            } else {
                oclockAlarmTimeView.setTextColor(getResources().getColor(
                        R.color.tortavia_timeline_future));
                oclockAlarmTitleView.setTextColor(getResources().getColor(
                        R.color.tortavia_timeline_future));
            }
            updateOclockWeekdays();
            
        } else {
            ClingSharedPreferenceUtil.getInstance().setOclockExistFlag(false);
            noOnTimeAlarmLayout.setVisibility(View.VISIBLE);
            oclockAlarmLayout.setVisibility(View.INVISIBLE);
            if (oclockEnabled) {
                oclockEditImage.setVisibility(View.VISIBLE);
                onTimeAlarmTitleView.setTextColor(getResources().getColor(
                        R.color.tortavia_font_black));
            } else {
                oclockEditImage.setVisibility(View.INVISIBLE);
                onTimeAlarmTitleView.setTextColor(getResources().getColor(
                        R.color.tortavia_timeline_future));
            }
            noOnTimeAlarmLayout.setOnClickListener(addOclockListener);
        }
    }
    
    private void updateOclockWeekdays()
    {
        oclockWeekdays = ClingSharedPreferenceUtil.getInstance().getOclockWeekdays();
        // A stored mask of 0 is shown as every day: 0 becomes 0x7F, which then passes the all-days
        // test below.
        if (oclockWeekdays == 0) {
            oclockWeekdays = 0x7F;
        }
        String timetitle = getString(R.string.Text_Reminder_OClockAlarmTitle) + ":";
        String weekdaystext;

        oclockAlarmTitleView.setText(timetitle);
        if ((oclockWeekdays & 0x7F) == 0x7F) {
            weekdaystext = getString(R.string.Txtview_reminder_select_allWeekdays);
            weekdaysView.setText(weekdaystext);
        } else {
            String arrWeekdays = getWeekdayNames(oclockWeekdays);
            weekdaysView.setText(arrWeekdays);
        }
    }
    
    /**
     * Deletes every o'clock entry, then, only when oclockEnabled is true, stores one reminder at
     * minute 0 for each hour from start to end inclusive, each with the o'clock name, flag and
     * weekday mask. Start 8 and end 10 give 8, 9 and 10; equal start and end give a single
     * reminder. The weekday mask is saved as read, so 0 stays 0 here.
     */
    private void rebuildOclockAlarms()
    {
        // clean the array first
        ClingDatabase db = ClingDatabase.getInstance();
        oclockTime = ClingSharedPreferenceUtil.getInstance().getOclockTimeRange();
        LogUtil.debug(logTag, "REMINDER: OclockTimefromPreference is " + oclockTime[0] + " "
                + oclockTime[1]);
        oclockStartHour = oclockTime[0];
        oclockEndHour = oclockTime[1];
        oclockWeekdays = ClingSharedPreferenceUtil.getInstance().getOclockWeekdays();
        int tempStartHour = oclockStartHour;
        db.deleteOclockReminders();
        if (oclockHours == null) {
            oclockHours = new ArrayList<Integer>();
            oclockFromSetting = false;
        }
        oclockHours.clear();
        if (oclockEnabled) {
            // A start later than the end wraps past midnight: start 22 and end 2 give 22, 23, 0, 1
            // and 2.
            if (tempStartHour > oclockEndHour) {
                
                {
                    for (int i = tempStartHour; i <= 23; i++) {
                        PERIPHERAL_USER_REMINDER_CONTEXT tempReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                        tempReminder.hour = i;
                        tempReminder.minute = 0;
                        tempReminder.name = "o'clock alarm";
                        tempReminder.isOclockAlarm = true;
                        tempReminder.weekday = oclockWeekdays;
                        if (!oclockHours.contains(tempReminder.hour)) {
                            oclockHours.add(tempReminder.hour);
                        }
                        db.addReminder(tempReminder);
                    }
                    for (int i = 0; i <= oclockEndHour; i++) {
                        PERIPHERAL_USER_REMINDER_CONTEXT tempReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                        tempReminder.hour = i;
                        tempReminder.minute = 0;
                        tempReminder.name = "o'clock alarm";
                        tempReminder.weekday = oclockWeekdays;
                        tempReminder.isOclockAlarm = true;
                        if (!oclockHours.contains(tempReminder.hour)) {
                            oclockHours.add(tempReminder.hour);
                        }
                        db.addReminder(tempReminder);
                    }
                }
            } else {
                for (int i = tempStartHour; i <= oclockEndHour; i++) {
                    PERIPHERAL_USER_REMINDER_CONTEXT tempReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    tempReminder.hour = i;
                    tempReminder.minute = 0;
                    tempReminder.name = "o'clock alarm";
                    tempReminder.isOclockAlarm = true;
                    tempReminder.weekday = oclockWeekdays;
                    if (!oclockHours.contains(tempReminder.hour)) {
                        oclockHours.add(tempReminder.hour);
                    }
                    db.addReminder(tempReminder);
                }
            }
        }
    }
    
    @Override
    protected void onNavBackClicked()
    {
        super.onNavBackClicked();
    }
    
    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_reminder_main);
    }
    
    protected void setupNavigationBar()
    {
        navigationBar.setNavTitle(getString(R.string.Text_Reminder_NavTitle));
        navigationBar.setNavRightVisible(false);
    }
    
    /**
     * Shows the empty-list background and hint first, and hides them as soon as an ordinary
     * reminder is found. With no list at all, the switch is shown off and the range as "00:00 -
     * 00:00", and oclockEnabled is cleared in memory only, not in preferences. Otherwise o'clock
     * entries only add their hour to oclockHours, while every other reminder is counted and gets a
     * row through addAlarmView; null entries are skipped.
     */
    protected void loadReminderViews()
    {
        ClingDatabase db = ClingDatabase.getInstance();
        reminderList = db.getAllReminders(true);
        
        alarmListBackground = (ImageView) findViewById(R.id.Image_Reminder_AlarmListBG);
        alarmListBackground.setVisibility(View.VISIBLE);

        newAlarmHintView = (TextView) findViewById(R.id.Txtv_Reminder_NewAlarm_Hint);
        newAlarmHintView.setVisibility(View.VISIBLE);
        
        if (reminderList == null) {
            LogUtil.debug(logTag, "marrlistReminder  is null");
            // no alarm at all
            oclockSwitch.setSwitchState(false);
            oclockAlarmLayout.setEnabled(false);
            noOnTimeAlarmLayout.setEnabled(false);
            oclockEnabled = false;
            oclockAlarmTimeView.setText("00:00 - 00:00");
        } else {
            LogUtil.debug(logTag, "marrlistReminder.size() is " + reminderList.size());

            Iterator<PERIPHERAL_USER_REMINDER_CONTEXT> iterator = reminderList.iterator();
            while (iterator.hasNext()) {
                PERIPHERAL_USER_REMINDER_CONTEXT reminder = iterator.next();
                if (reminder != null) {
                    if (reminder.isOclockAlarm) {
                        oclockHours.add(reminder.hour);
                        LogUtil.debug(logTag, "the oclock is " + reminder.hour);
                    } else {
                        alarmNumExcludeOclock++;
                        alarmListBackground.setVisibility(View.GONE);
                        newAlarmHintView.setVisibility(View.GONE);
                        addAlarmView(reminder);
                    }
                }
                
            }
            
        }
        
    }
    
}
