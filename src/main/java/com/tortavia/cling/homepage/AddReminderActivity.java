/*
 * Creates or edits one ordinary reminder with a time, a name and a weekday mask, stores it in the
 * database, and pushes the reminders to the device when the service is bound. In edit mode,
 * loadIntentData deletes the original reminder described by the intent extras as soon as the
 * screen opens. Saving adds the edited copy, and discarding adds the original back. The finish
 * button, the navigation bar's right text and onSaveConfirmed all lead to saveReminder. A zero
 * mask blocks both saving and going back, with a hint toast.
 */
package com.tortavia.cling.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.ReminderSelectWeekdayView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;

public class AddReminderActivity extends ClingBleBaseActivity {
	private String logTag = "AddReminderActivity";

    private TimePicker timePicker = null;
    private EditText nameEditText = null;
    private Button finishButton;
    /**
     * Set from the isEdit extra; only when it is true does opening delete the stored reminder and
     * discarding restore it.
     */
    private boolean editMode = false;
    /**
     * The original name, time and mask from the intent are kept apart from the editable state for
     * onDiscardConfirmed.
     */
    private String originalName = null;
    private int originalHour;
    private int originalMinute;
    private int originalWeekdays;
    private int alarmHour;
    private int alarmMinute;
    private String alarmName = null;
    private ReminderSelectWeekdayView weekdaySelector;
    /**
     * Each of the seven low bits marks a weekday, so a new reminder repeats every day until the
     * selection changes.
     */
    private int weekdayMask = 127; //repeat daily flag:0x7F
    /**
     * Taken from the isEnable extra and written unchanged into both saved and restored reminders.
     */
    private boolean enabled = true;
    
    /**
     * Takes the mask of the first stored reminder, in list order, that has the same hour and
     * minute; if none matches, the current mask from the intent or the daily default is shown.
     * With no extras the time fields are still 0, so a stored 00:00 reminder would supply the
     * mask.
     */
    private void preselectStoredWeekdays() {
    	ClingDatabase dbAccessor = ClingDatabase.getInstance();
       	ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminderList = dbAccessor.getAllReminders(false);
       	if (reminderList != null) {
       		for (PERIPHERAL_USER_REMINDER_CONTEXT reminder : reminderList) {
       			if ((reminder.hour == alarmHour) && (reminder.minute == alarmMinute)) {
       				this.weekdayMask = reminder.weekday;
       				break;
       			}
       		}
       	}
       	
       	this.weekdaySelector.setSelectedWeekdays(this.weekdayMask);
    }
    
    private void saveReminder() {
    	ClingDatabase dbAccessor = ClingDatabase.getInstance();
        if (this.weekdaySelector != null) {
    		this.weekdayMask = this.weekdaySelector.getSelectedWeekdays();
    	}
    	// The selector's mask takes precedence over the field; zero means no day is chosen, so
    	// nothing is stored, a hint is shown and the screen stays open.
    	if (this.weekdayMask != 0) {
    		PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
            reminder.hour = timePicker.getCurrentHour();
            reminder.minute = timePicker.getCurrentMinute();
            reminder.weekday = this.weekdayMask;
            // An empty or missing name is replaced by the localized no-title text.
            if ((nameEditText.getText() != null) && (nameEditText.getText().toString().length() > 0)) {
            	reminder.name = nameEditText.getText().toString();
            } else {
            	reminder.name = getString(R.string.Text_Reminder_AlarmNoTitle);
            }
            // Only the low seven bits are tested: 0x7F marks repeat daily, while 0x3E (five days)
            // does not.
            if ((this.weekdayMask & 0x7F) == 0x7F) {
            	reminder.bRepeatDaily = true;
            } else {
            	reminder.bRepeatDaily = false;
            }
        	reminder.isOclockAlarm = false;
        	reminder.isEnable = this.enabled;
            dbAccessor.addReminder(reminder);
            
            //Send out update reminders information.
            if (communicatorService != null) {
            	LogUtil.info(logTag, "update user reminder info is in");
                communicatorService.setPeripheralUserReminderInfo();
                communicatorService.sendUserReminder();
            }	
            
            // The screen closes whether or not a service was bound, so without one the reminder is
            // only stored and not sent.
            this.finishActivity();
    	} else {
    	 	showToast(getString(R.string.toast_reminder_hint_set_weekdays));
    	}
    }
	
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View view) {
			saveReminder();			
		}
		
	};
    
    /**
     * Every extra must be present, because the Integer and Boolean casts are unboxed into
     * primitives and a missing key throws a NullPointerException. In edit mode a reminder built
     * from the original time, mask and enabled flag is deleted straight away, which is why
     * onDiscardConfirmed has to add it back.
     */
    protected void loadIntentData(Intent intent) {
    	this.originalName = this.alarmName = (String) intent.getExtras().get("name");
    	this.alarmHour = (Integer) intent.getExtras().get("hour");
    	this.originalHour = this.alarmHour;
    	this.originalMinute = this.alarmMinute = (Integer) intent.getExtras().get("minute");
    	this.originalWeekdays = (this.weekdayMask = ((Integer) intent.getExtras().get("weekday")).intValue());
    	this.enabled = (Boolean) intent.getExtras().get("isEnable");
    	this.editMode = (Boolean) intent.getExtras().get("isEdit");
    	timePicker.setCurrentHour(this.alarmHour);
    	timePicker.setCurrentMinute(this.alarmMinute);
    	nameEditText.setText(this.alarmName);
    	if (this.editMode) {
    		PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
    		reminder.hour = this.alarmHour;
    		reminder.minute = this.alarmMinute;
    		reminder.weekday = this.weekdayMask;
    		reminder.isEnable = this.enabled;
    		ClingDatabase.getInstance().deleteReminder(reminder);
    	}
    }
    
    @Override
    protected void goBack() {
    	// Leaving is refused while no weekday is selected, the same rule saveReminder applies.
    	if (this.weekdayMask != 0) {
    		super.goBack();
    	} else {
    	 	showToast(getString(R.string.toast_reminder_hint_set_weekdays));
    	}
    	navigationBar.setBackEnabled(true);
    }
    
    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_addreminder);
    }

    @Override
    protected void onNetworkReady() {

    }

    @Override
    protected void onCommServiceReady() {

    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_AddReminder_navigationbarview);

    }

    @Override
    protected void onNavText1Clicked() {
        this.saveReminder();
    }
    
    protected void initViews() {
        navigationBar.setNavTitle(getString(R.string.Text_AddReminder_NavTitle));
        navigationBar.setNavRightText(R.string.Txtv_DeviceSetting_ScreenPage_Save);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        if (ClingCommonUtil.isPackageGeheat()) {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        }
        navigationBar.setRightEnabled(true);
        timePicker = (TimePicker) findViewById(R.id.TimePicker_AddReminder_Alarm);
        nameEditText = (EditText) findViewById(R.id.EditText_AddReminder_AlarmName);
        finishButton = (Button) findViewById(R.id.btn_reminder_new_alarm_finish);
        weekdaySelector = (ReminderSelectWeekdayView) findViewById(R.id.view_reminder_new_alarm_select_weekday);

        timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        // Time, name and weekday edits all flag the content as changed.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
            public void onTimeChanged(TimePicker view,int hourOfDay,int minute){
            	setContentChanged(true);
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher(){
	     	public void  afterTextChanged  (Editable s){
	     		setContentChanged(true);
	      	}  
       	    public void  beforeTextChanged(CharSequence s,  int  start,
        	      int  count,  int  after){}  
       	    public void  onTextChanged (CharSequence s,  int  start,
                int  before,  int  count){}
    	});
        weekdaySelector.setWeekdayCtrlOnClickListener(new ReminderSelectWeekdayView.OnWeekdayClickListener() {
				
				@Override
				public void onWeekdayClick() {
					setContentChanged(true);
					// Keeping weekdayMask current lets goBack check the latest selection, not the
					// loaded one.
					weekdayMask = weekdaySelector.getSelectedWeekdays();
				}
			});
    }

    @Override
    protected void onSaveConfirmed() {
    	saveReminder();
    }
    
    /**
     * Restores the reminder that loadIntentData removed, with its original name, time and mask, so
     * a discarded edit leaves it stored. A new reminder has nothing to restore. An original mask
     * of 0 is not re-added, matching saveReminder, which never stores a zero mask.
     */
    @Override
    protected void onDiscardConfirmed() {
    	ClingDatabase dbAccessor = ClingDatabase.getInstance();
    	
    	if (!this.editMode || this.originalWeekdays == 0) return;
    	
    	PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
        reminder.hour = this.originalHour;
        reminder.minute = this.originalMinute;
        reminder.weekday = this.originalWeekdays;
        reminder.name = this.originalName;
        if ((this.originalWeekdays & 0x7F) == 0x7F) {
        	reminder.bRepeatDaily = true;
        } else {
        	reminder.bRepeatDaily = false;
        }
        
    	reminder.isOclockAlarm = false;
    	reminder.isEnable = this.enabled;
        dbAccessor.addReminder(reminder);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(logTag);

        initViews();
        Intent intent = getIntent();
        // Without extras the screen adds a new reminder: daily mask, enabled, not in edit mode,
        // and the picker's own starting time.
        if (intent != null && getIntent().getExtras() != null){
        	loadIntentData(intent);
        }
        
        // Without geo the weekday selector is hidden and no stored mask is preselected: it keeps
        // the current mask, which saveReminder reads back.
        if (GeoUtil.isGeoAvailable() == false) {
        	this.weekdaySelector.setVisibility(View.GONE);
        	this.weekdaySelector.setSelectedWeekdays(this.weekdayMask);
        } else {
        	this.weekdaySelector.setVisibility(View.VISIBLE);
        	preselectStoredWeekdays();
        }
        this.finishButton.setOnClickListener(this.saveClickListener);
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
