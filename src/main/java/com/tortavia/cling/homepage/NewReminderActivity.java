/*
 * Runs the reminder screen: a table of ordinary alarms, a weekend-alarm switch and an "o'clock"
 * alarm row that covers a range of whole hours. Reminders are stored in ClingDatabase, and after
 * each change the list is pushed to the device through
 * communicatorService.setPeripheralUserReminderInfo followed by sendUserReminder. onCreate binds
 * views, syncs o'clock reminders with the shared-preference flag and attaches listeners. Each
 * onResume rebuilds the alarm rows from the database. State shared across these paths is the count
 * of ordinary alarms, the collected o'clock hours and the enabled flag. The weekend switch instead
 * edits the user profile on the server, and a successful edit starts a profile reload that then
 * reconfigures the device.
 */
package com.tortavia.cling.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

@Deprecated
public class NewReminderActivity
    extends ClingBleBaseActivity
{
    
    private String logTag = "NewReminderActivity";
    
    // Reminder List
    private TableLayout alarmTable = null;
    
    // weekend
    private Switch weekendAlarmSwitch = null;
    
    // O'clock Alarm
    private RelativeLayout oclockAlarmLayout = null;
    private TextView oclockAlarmTimeText = null;
    private Switch oclockAlarmSwitch = null;
    
    private ImageView alarmListBackground = null;
    /**
     * Number of ordinary (non-o'clock) alarm rows on screen: reset to 0 in onResume, incremented
     * in loadReminders and decremented by each row's delete button; reaching 0 shows the
     * empty-list background.
     */
    private int alarmCountExcludeOclock = 0;//Judge alarm num exclude oclock alarm
    private UserProfile2 profile = null;
    
 
    /**
     * Snapshot of all reminders read from the database by the last loadReminders call.
     */
    private ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminderList = null;

 
    /**
     * Hours (0-23) of the current o'clock reminders, filled by addOclockAlarms or loadReminders;
     * updateOclockDisplay sorts it to work out the start and end shown on screen.
     */
    private ArrayList<Integer> oclockHours = new ArrayList<Integer>();
    /**
     * Start and end hour of the o'clock range; start may be greater than end when the range wraps
     * past midnight, e.g. 22 to 2.
     */
    private int oclockStart = 0;
    private int oclockEnd = 0;
    /**
     * Local copy of the shared-preference o'clock flag, re-read in validateOclockAlarms and
     * updateOclockDisplay.
     */
    private boolean oclockEnabled = false;
    /**
     * Two-element array from shared preferences: index 0 is the start hour, index 1 the end hour.
     */
    private int[] oclockTimeFromPrefs = null;

    /**
     *  user profile response listener
     */
    private ResponseListener profileListener = new ResponseListener()
    {
        
        @Override
        public void onFileDownloadResponse(final UploadRequest request, Object context)
        {
        }
        
        
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> context)
        {
            if (request.url
                .startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit"))
            {
                // status_code is compared as the string "200"; any other value ends the chain here
                // with nothing reloaded.
                if (context.get("status_code").equals("200") == true)
                {
                    LogUtil.debug(logTag, "setUserProfile had the response");
                    // A successful edit triggers a profile fetch with this same listener, so the
                    // reply arrives in the "user/profile/get" branch below.
                    loadUserProfile(profileListener);
                }
            }
            else if (request.url
                .startsWith(ClingNetWorkService.mServerBaseUrl
                    + "user/profile/get"))
            {
                LogUtil.debug(logTag, "getUserProfile had the response");
                if (context.get("status_code").equals("200") == true)
                {
                    // communicatorService is bound in onResume and unbound in onPause, so it can
                    // be null when the reply arrives while the screen is not in front.
                    if (communicatorService != null)
                    {
                        LogUtil.debug(logTag, "setdeviceconfig");
                        // The config-context flag is set before setupDeviceDirectly so the device
                        // setup includes the device configuration.
                        communicatorService.setDeviceCfgCtx(true);
                        communicatorService.setupDeviceDirectly();
                    }
                    else
                    {
                        LogUtil.debug(logTag, "mClingCommService == null");
                    }
                }
            }
            
            // Returns false on every path, including unmatched URLs.
            return false;
        }
        
        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String context)
        {
        }
        
        @Override
        public void onNetworkFailed(UploadRequest request, Object context)
        {
        }
        
        
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse context)
        {
            return false;
        }
    };
    
    /**
     * o'clock alarm click listener
     */
    private View.OnClickListener oclockClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            startPage(AddOclockActivity.class);
        }
    };
    
    /**
     * weekend switch change listener
     */
    private CompoundButton.OnCheckedChangeListener weekendSwitchListener =
        new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton switch1, boolean checked)
            {
                Switch wSwitch = weekendAlarmSwitch;
                if (checked == true)
                {
                    // Full opacity when weekend alarms are on, dimmed to 0.6 when off.
                    // updateWeekendAlarmSwitch uses the same values.
                    wSwitch.setAlpha(1.0f);
                    profile.deviceConfig.weekendAlarm = 1;
                }
                else
                {
                    wSwitch.setAlpha(0.6f);
                    profile.deviceConfig.weekendAlarm = 0;
                }
                // Request body has the shape {"device_cfg": {"devicecfg_weekend_alarm": 0 or 1}}.
                Map<String, Object> body = new HashMap<String, Object>();
                Map<String, Object> deviceCfg = new HashMap<String, Object>();
                if (profile != null && profile.deviceConfig != null)
                {
                    
                    deviceCfg.put("devicecfg_weekend_alarm", profile.deviceConfig.weekendAlarm);
                    body.put("device_cfg", deviceCfg);
                    // Passing profileListener routes the server's edit reply to its
                    // "user/profile/edit" branch.
                    final UploadRequest uploadReq = new UploadRequest(
                        "setUserProfile",
                        body,
                        profileListener);
                    try
                    {
                        // If queuing throws, the exception is only printed; the switch position
                        // and the local weekendAlarm value keep the new setting.
                        networkService.addRequest(uploadReq);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
              
            }
        };
    
    /**
     * o'clock switch change listener
     */
    private CompoundButton.OnCheckedChangeListener oclockSwitchListener =
        new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton clingSwitch, boolean enable)
            {
                if (enable)
                {
                    // Persist the flag, then rebuild the o'clock reminders in the database from
                    // the saved time range and refresh the range text.
                    oclockEnabled = true;
                    LogUtil.debug(logTag, "mOclockEnable is " + oclockEnabled);
                    oclockAlarmLayout.setEnabled(oclockEnabled);
                    ClingSharedPreferenceUtil.getInstance().setOclockEnabled(oclockEnabled);
                    addOclockAlarms();
                    updateOclockDisplay();
                }
                else
                {
                    oclockEnabled = false;
                    LogUtil.debug(logTag, "mOclockEnable is " + oclockEnabled);
                    oclockAlarmLayout.setEnabled(oclockEnabled);
                    ClingSharedPreferenceUtil.getInstance().setOclockEnabled(oclockEnabled);
                    ClingDatabase db = ClingDatabase.getInstance();
                    // With no ordinary alarms left, every reminder is removed; otherwise only the
                    // o'clock ones are, so ordinary alarms survive.
                    if(alarmCountExcludeOclock <= 0)//There is no alarms exclude o'clock, delete all alarm in db
                    {
                        db.deleteAllReminders();
                    }
                    else//There is alarms exclude o'clock
                    {
                        db.deleteOclockReminders();
                    }
                }
                
                // Both branches end by sending the updated reminder list to the device, but only
                // while the service is bound.
                if (communicatorService != null)
                {
                    LogUtil.debug(logTag, "set OclockSwitch to cling");
                    communicatorService.setPeripheralUserReminderInfo();
                    communicatorService.sendUserReminder();
                }
            }
        };
    
    /**
     * reminder click listener
     */
    private View.OnClickListener reminderClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View reminderView)
        {
            Intent intent = new Intent();
            PERIPHERAL_USER_REMINDER_CONTEXT reminder =
                (PERIPHERAL_USER_REMINDER_CONTEXT)reminderView.getTag();
            // The name extra is optional; hour and minute are always passed to
            // AddReminderActivity.
            if (reminder.name != null)
            {
                intent.putExtra("name", reminder.name);
            }
            intent.putExtra("hour", reminder.hour);
            intent.putExtra("minute", reminder.minute);
            intent.setClass(NewReminderActivity.this, AddReminderActivity.class);
            startActivity(intent);
        }
    };
    
    /**
     * add all o'clock alarms to db
     */
    private void addOclockAlarms()
    {
        ClingDatabase db = ClingDatabase.getInstance();
        
        // oclock alarm
        oclockTimeFromPrefs = ClingSharedPreferenceUtil.getInstance().getOclockTimeRange();
        // Assumes the preference array has at least two entries.
        LogUtil.debug(
            logTag,
            "REMINDER: OclockTimefromPreference is " + oclockTimeFromPrefs[0] + " " + oclockTimeFromPrefs[1]);
        oclockStart = oclockTimeFromPrefs[0];
        oclockEnd = oclockTimeFromPrefs[1];
        
        PERIPHERAL_USER_REMINDER_CONTEXT oclockReminder = null;
        
        // Existing o'clock reminders are removed first so that regenerating the range never leaves
        // duplicate rows in the database.
        db.deleteOclockReminders();
        if (oclockHours == null)
        {
            oclockHours = new ArrayList<Integer>();
        }
        // oclockHours is rebuilt from scratch; when the flag is off it stays empty and no
        // reminders are added.
        oclockHours.clear();
        if (oclockEnabled)
        {
            // Wrapping range, e.g. start 22 and end 2, adds hours 22, 23, 0, 1, 2: five reminders
            // at minute 0.
            if (oclockStart > oclockEnd)
            {
                for (int i = oclockStart; i <= 23; i++)
                {
                    oclockReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    oclockReminder.hour = i;
                    oclockReminder.minute = 0;
                    oclockReminder.name = "o'clock alarm";
                    oclockReminder.isOclockAlarm = true;
                    if (!oclockHours.contains(Integer.valueOf(i)))
                    {
                        oclockHours.add(Integer.valueOf(i));
                    }
                    db.addReminder(oclockReminder);
                }
                for (int i = 0; i <= oclockEnd; i++)
                {
                    oclockReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    oclockReminder.hour = i;
                    oclockReminder.minute = 0;
                    oclockReminder.name = "o'clock alarm";
                    oclockReminder.isOclockAlarm = true;
                    if (!oclockHours.contains(Integer.valueOf(i)))
                    {
                        oclockHours.add(Integer.valueOf(i));
                    }
                    db.addReminder(oclockReminder);
                }
            }
            else
            {
                // Ordinary range, e.g. 8 to 10, adds 8, 9 and 10; when start equals end a single
                // reminder is added.
                for (int i = oclockStart; i <= oclockEnd; i++)
                {
                    oclockReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    oclockReminder.hour = i;
                    oclockReminder.minute = 0;
                    oclockReminder.name = "o'clock alarm";
                    oclockReminder.isOclockAlarm = true;
                    if (!oclockHours.contains(Integer.valueOf(i)))
                    {
                        oclockHours.add(Integer.valueOf(i));
                    }
                    db.addReminder(oclockReminder);
                }
            }

        }
    }
    
    /**
     * Add a new alarm view on UI
     */
    protected void addAlarmView(PERIPHERAL_USER_REMINDER_CONTEXT addAlarm)
    {
        // Copied into a final local so the delete-button listener below can use it.
        final PERIPHERAL_USER_REMINDER_CONTEXT addRem = addAlarm;
        LayoutInflater inflater = getLayoutInflater();
        final View addView = inflater.inflate(R.layout.view_reminder_alarmtoadd, null);
        TextView alarmTime = (TextView)addView.findViewById(R.id.Text_Reminder_Alarmtime);
        TextView alarmTitle = (TextView)addView.findViewById(R.id.Text_Reminder_Alarmtitle);
        ImageView alarmDeleteButton =
            (ImageView)addView.findViewById(R.id.Image_Reminder_AlarmDeleteBtn);
        final ClingDatabase db = ClingDatabase.getInstance();

        // Time is zero-padded to HH:MM, e.g. hour 7 and minute 5 give "07:05" and hour 14 with
        // minute 30 gives "14:30".
        String hour =
            addRem.hour < 10 ? "0" + addRem.hour : String.valueOf(addRem.hour);
        
        if(addRem.minute < 10)
        {
            hour = hour + ":0" + addRem.minute;
        }
        else
        {
            hour = hour + ":" + String.valueOf(addRem.minute);
        }
        
        alarmTime.setText(hour);
        
        if (addRem.name != null)
        {
            alarmTitle.setText(addRem.name);
        }
        
        // The row carries its reminder as a tag; reminderClickListener reads it back when onResume
        // attaches that listener.
        addView.setTag(addRem);
        alarmDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Database first, then counter, then device, then the row is removed from the
                // table.
                db.deleteReminder(addRem);
                alarmCountExcludeOclock--;

                // Last ordinary alarm gone: show the empty background and, if the o'clock alarm is
                // off, clear the whole reminder table.
                if (alarmCountExcludeOclock == 0)//No alarm except o'clock, just show blank
                {
                	alarmListBackground.setVisibility(View.VISIBLE);
                	if (oclockEnabled == false)
                    {
                	    db.deleteAllReminders();//No one enable oclock alarm, so delete all the alarm
                    }
                }
              
                
                // Send set reminder to cling cmd to device
                if (communicatorService != null)
                {
                    LogUtil.debug(logTag, "setPeripheralUserReminderInfo is in");
                    communicatorService.setPeripheralUserReminderInfo();
                    communicatorService.sendUserReminder();
                }
                
                alarmTable.removeView(addView);
            }
        });
        alarmTable.addView(addView);
    }
    
    @Override
    protected void onCommServiceReady()
    {
        // Reminders stored in shared preferences are moved into the database and sent to the
        // device once the service is ready.
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> addedReminders =
            ClingSharedPreferenceUtil.getInstance().getReminders(true);
        if (addedReminders != null)
        {
            ClingDatabase db = ClingDatabase.getInstance();
            for (PERIPHERAL_USER_REMINDER_CONTEXT reminder : addedReminders)
            {
                db.addReminder(reminder);
            }
            communicatorService.setPeripheralUserReminderInfo();
            communicatorService.sendUserReminder();
        }
        // The pending set is cleared even when it was null, so each stored reminder is applied at
        // most once.
        ClingSharedPreferenceUtil.getInstance().clearReminders();
    }
    
    @Override
    protected void findNavigationBar()
    {
        // Looked up by id from the activity_reminder layout; setupNavigationBar uses this field.
        navigationBar = (NavigationBarView)findViewById(R.id.NavigationBar_Reminder_navigationbarview);        
    }
    
    /**
     * navigation bar event listener
     */
    @Override
    protected void onNavText1Clicked()
    {
        // Opens the add-reminder screen without extras, unlike reminderClickListener which passes
        // an existing reminder's name and time.
        startPage(AddReminderActivity.class);
    }
    
    @Override
    protected void onNetworkReady()
    {
    }

    
    protected void validateOclockAlarms()
    {
        // When the flag is on the method returns here and leaves the database untouched.
        oclockEnabled = ClingSharedPreferenceUtil.getInstance().isOclockEnabled();
        /*validate o'clock alarm options from SharedPreference*/
        if(oclockEnabled)
        {
            return ;
        }
        else
        {
            if(!oclockEnabled)
            {
                ClingDatabase db = ClingDatabase.getInstance();
                // When the flag is off, o'clock reminders are removed; addOclockAlarms then runs
                // with oclockEnabled false, so it adds nothing and empties oclockHours.
                db.deleteOclockReminders();//If not enable, delete o'clock alarm
            }
        }
        addOclockAlarms();
    }
    
    /**
     * The ids belong to R.layout.activity_reminder, so this must run after
     * setActivityContentLayout has set the content view.
     */
    protected void bindViews()
    {
        alarmTable = (TableLayout)findViewById(R.id.Layout_Reminder_AlarmTable);

        weekendAlarmSwitch = (Switch)findViewById(R.id.Switch_Reminder_DisableWeekendAlarm);
        
        oclockAlarmLayout = (RelativeLayout)findViewById(R.id.Layout_Reminder_OClockAlarm);
        oclockAlarmTimeText = (TextView)findViewById(R.id.Text_Reminder_OClockAlarmTimeShow);
        oclockAlarmSwitch = (Switch)findViewById(R.id.Switch_Reminder_OClockAlarm);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        
        LogUtil.trace(logTag);
        
        // Navigation bar and views are set up before validateOclockAlarms, and listeners are
        // attached last; later setChecked calls from loadReminders run these listeners whenever
        // they change a switch's state.
        setupNavigationBar();
        
        bindViews();
        
        validateOclockAlarms();
        
        weekendAlarmSwitch.setOnCheckedChangeListener(weekendSwitchListener);
        
        oclockAlarmLayout.setOnClickListener(oclockClickListener);
        
        oclockAlarmSwitch.setOnCheckedChangeListener(oclockSwitchListener);
        
    }
    
    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_reminder);
    }
    
    @Override
    protected void onPause()
    {
        LogUtil.debug(logTag, "onPause is in");
        super.onPause();
        // Pairs with bindClingCommService in onResume, so the service is bound only while this
        // screen is in front.
        unbindClingCommService();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        LogUtil.debug(logTag, "onResume is in");
        
        // Bound here and unbound in onPause, so reminder pushes happen only while this screen is
        // in front.
        bindClingCommService();
        
        /*delete old views and reload reminders from db*/
        int viewCount = alarmTable.getChildCount();
        LogUtil.debug(logTag, "ChildCount is " + viewCount);
        // keep the first two rows, remove the alarm rows below them
        alarmTable.removeViews(2, viewCount - 2);
        // loadReminders only increments the counter and appends hours, so both are reset before
        // reloading to avoid counting rows twice.
        alarmCountExcludeOclock = 0;
        oclockHours.clear();
        loadReminders();
        if (alarmCountExcludeOclock > 0)
        {
            LogUtil.debug(logTag, "mAlarmNumExcludeOclock is " + alarmCountExcludeOclock);
            // loadReminders appended one row per ordinary alarm after the two fixed rows, so
            // children 2 up to 2 + count - 1 are exactly those rows.
            for (int i = 2; i < 2 + alarmCountExcludeOclock; i++)
            {
                RelativeLayout alarmView = (RelativeLayout)alarmTable.getChildAt(i);
                alarmView.setOnClickListener(reminderClickListener);
            }
        }
    }
    
    protected void updateWeekendAlarmSwitch()
    {
        // Also caches the profile that weekendSwitchListener edits when the switch is toggled.
        profile = AppState.getInstance().getSecondaryUserInfo();
        // 0 means weekend alarms are off: the switch is unchecked and dimmed to 0.6, matching the
        // alpha weekendSwitchListener uses.
        if(profile.deviceConfig.weekendAlarm == 0)
        {
            weekendAlarmSwitch.setAlpha(0.6f);
            weekendAlarmSwitch.setChecked(false);
        }
        else
        {
            weekendAlarmSwitch.setAlpha(1.0f);
            weekendAlarmSwitch.setChecked(true);
        }
    }
    
    @Override
    protected void onNavBackClicked()
    {
        super.onNavBackClicked();
    }
    
    protected void setupNavigationBar()
    {
        
        // Padding is given in dp and converted to pixels: 25 dp on the right image, 15 dp on the
        // left.
        int right_padding = ClingCommonUtil.dpToPx(25.0f);
        
        int left_padding = ClingCommonUtil.dpToPx(15.0f);
        
        navigationBar.setNavTitle(getString(R.string.Text_Reminder_NavTitle));
        
        navigationBar.setNavRightImage(R.drawable.add_button_2x);
        
        navigationBar.setNavRightPadding(right_padding, right_padding);
        
        navigationBar.setNavRightImageScaleType(ImageView.ScaleType.FIT_CENTER);
        
        navigationBar.setNavLeftPadding(left_padding);
        
    }
    
    protected void loadReminders()
    {
    	updateWeekendAlarmSwitch();
        reminderList = ClingDatabase.getInstance()
            .getAllReminders(true);
        // The empty-list background is shown first and hidden as soon as one ordinary alarm is
        // found.
        alarmListBackground = (ImageView)findViewById(R.id.Image_Reminder_AlarmListBG);
        alarmListBackground.setVisibility(View.VISIBLE);
        if (reminderList == null)
        {
            LogUtil.debug(logTag, "marrlistReminder  is null");
            oclockAlarmSwitch.setChecked(false);
            oclockAlarmLayout.setEnabled(false);
            oclockAlarmTimeText.setText("00:00 - 00:00");
            return;
        }
        else
        {
            LogUtil.debug(logTag, "marrlistReminder.size() is " + reminderList.size());
        }
        
        for (PERIPHERAL_USER_REMINDER_CONTEXT alarm : reminderList)
        {
        	if(alarm != null)
        	{
                // O'clock reminders are collected into oclockHours and never get their own row;
                // only ordinary alarms become table rows.
                if (alarm.isOclockAlarm)
                {
                    oclockHours.add(Integer.valueOf(alarm.hour));
                    LogUtil.debug(logTag, "the oclock is " + alarm.hour);
                }
                else /*normal alarm*/
                {
                	alarmCountExcludeOclock++;//alarm count exclude o'clock alarm
                	alarmListBackground.setVisibility(View.GONE);//Found one alarm, hide the empty-list background
                    addAlarmView(alarm);
                }
        	}
         
        }
        // Runs after the loop so the range text is built from all collected o'clock hours.
        updateOclockDisplay();
    }
    
    /**
     * update oclock display
     */
    protected void updateOclockDisplay()
    {
        // Re-read so the row and switch follow the saved flag rather than the local field.
        oclockEnabled = ClingSharedPreferenceUtil.getInstance().isOclockEnabled();
        
        if (oclockHours.size() > 0)
        {
            // Hours are sorted so that a run of consecutive values can be found.
            Collections.sort(oclockHours);
            LogUtil.debug(
                logTag,
                "mOclockSort is " + oclockHours.toString() + " size is " + oclockHours.size());
            
            oclockStart = (int)oclockHours.get(0);
            oclockEnd = (int)oclockHours.get(0);
            // Walks neighbouring pairs; at the first gap the hour after it becomes the start and
            // the hour before it the end. Example: [22, 23, 0, 1, 2] sorts to [0, 1, 2, 22, 23];
            // pairs 0-1 and 1-2 are consecutive, then 2-22 is a gap, giving start 22 and end 2.
            // With no gap, e.g. [8, 9, 10], start is 8 and end 10; a single hour [5] gives 5 to 5.
            for (int i = 0; i < oclockHours.size() - 1; i++)
            {
                if (((int)oclockHours.get(i)) == ((int)oclockHours.get(i + 1) - 1))
                {
                    oclockStart = (int)oclockHours.get(0);
                    oclockEnd = (int)oclockHours.get(i + 1);
                    LogUtil.debug(
                        logTag,
                        "mOclockSort is sequent, mOclockStart is "
                            + oclockStart
                            + " mOclockEnd is "
                            + oclockEnd);
                }
                else
                {
                    oclockStart = (int)oclockHours.get(i + 1);
                    oclockEnd = (int)oclockHours.get(i);
                    LogUtil.debug(
                        logTag,
                        "mOclockSort is not sequent, mOclockStart is " + oclockStart + " mOclockEnd is "
                            + oclockEnd);
                    break;
                }
            }
            
            // Hours are zero-padded, so start 22 and end 2 show as "22:00 - 02:00".
            String oclockStartDisplay =
                oclockStart < 10 ? "0" + oclockStart + ":00" : oclockStart + ":00";
            String oclockEndDisplay =
                oclockEnd < 10 ? "0" + oclockEnd + ":00" : oclockEnd + ":00";
            oclockAlarmTimeText.setText(oclockStartDisplay + " - " + oclockEndDisplay);
        }
        else
        {
            // No o'clock hours: the range is reset to 0 to 0.
            oclockStart = 0;
            oclockEnd = 0;
            oclockAlarmTimeText.setText("00:00 - 00:00");
        }
        
        oclockAlarmLayout.setEnabled(oclockEnabled);
        // When called from oclockSwitchListener the switch already has this state, so setChecked
        // changes nothing and the listener is not run again.
        oclockAlarmSwitch.setChecked(oclockEnabled);
    }
    
}
