/*
 * Runs a reminder screen that reads stored reminders from shared preferences and splits them into
 * a block of hourly "o'clock" alarms and named single alarms. The user can add, edit and delete
 * single alarms, pick the hourly range, and toggle a weekend flag. Each editing screen is shown
 * with setContentView, and every back or done handler puts the single inflated mainView back.
 * Edits go to ClingSharedPreferenceUtil at once. The device is updated through the communicator
 * service, which is bound in onResume and unbound in onPause, so it can be null and is checked
 * before each use.
 */
package com.tortavia.cling.homepage;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ReminderActivity extends ClingBleBaseActivity {
	private boolean isDataLoaded=false;
	private boolean isSaving=false;
	//xml layout
	private View mainView=null;
	/**
	 * Last inflated add-alarm screen; a fresh view is inflated on every press of the add button.
	 */
	private View addAlarmView=null;
	/**
	 * Last inflated hourly-range screen, rebuilt on every click of the clock alarm row.
	 */
	private View editAlarmView=null;
	private TableLayout alarmTable=null;
	private TableRow clockAlarmRow=null;
	private TextView summaryTextView=null;
	private ImageView addAlarmButton=null;
	private ImageView backButton=null;
	private Switch clockAlarmSwitch=null;
	private Switch weekendAlarmSwitch=null;
	private TextView clockAlarmTimeText=null;
	//resource ids of the alarm editing layouts
	private int alarmLayoutRes=0;
	/**
	 * This and the next ids are filled in by selectAlarmLayout; zero means the chosen layout has
	 * no such view, and the handlers then skip wiring it.
	 */
	private int navBackId=0;
	private int doneButtonId=0;
	private int timePickerId=0;
	private int endTimePickerId=0;
	/**
	 * Set only for layout 2 and never reset by selectAlarmLayout, so it keeps its last value.
	 */
	private int alarmNameInputId=0;
	private EditText alarmNameInput=null;
	private TimePicker alarmTimePicker=null;
	private TimePicker endTimePicker=null;
	/**
	 * Counts single (non-hourly) alarms as they are loaded or added; it only grows, since deleting
	 * a row does not lower it.
	 */
	private int addedAlarmCount=0;
	/**
	 * Start and end of the hourly range as hours 0 to 23; start may be greater than end when the
	 * range runs past midnight.
	 */
	private int oclockStartHour=0;
	private int oclockEndHour=0;
	/**
	 * Filled only by loadReminders, which runs once from onCreate, so it is not refreshed after
	 * later edits.
	 */
	private ArrayList<Integer> oclockHours = new ArrayList<Integer>();
	private String logTag = "ReminderActivity";
	/**
	 * Holds the weekendAlarm flag that the weekend switch changes in memory and the back button
	 * uploads.
	 */
	private UserProfile2 deviceProfile=null;
	
	/**
	 * Name of the request last built; it is passed to UploadRequest, while replies are matched by
	 * URL instead.
	 */
	private String requestAction;

	/**
	 * Handles the two-step chain started by the back button: a 200 reply to the profile edit
	 * triggers a profile fetch, and a 200 reply to that fetch calls setDeviceCfgCtx(true).
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onFileDownloadResponse(UploadRequest uploadRequest, Object data) {
		}

		@Override
		public void onNetworkFailed(UploadRequest uploadRequest, Object data) {
		}

		@Override
		public void onResponse(UploadRequest uploadRequest, String response) {
			// Replies are told apart by URL prefix under the server base URL. A body that is not
			// JSON or lacks status_code is ignored.
			if (uploadRequest.url.startsWith(networkService.mServerBaseUrl + "user/profile/edit")) {
				LogUtil.log("setuserResponse", response);
				try {
					JSONObject json = new JSONObject(response);
					LogUtil.log(logTag, json.getString("status_code"));
					if (json.getString("status_code").equals("200")) {
						LogUtil.log(logTag, "getuserprofile");
						requestAction = "getUserProfile";
						requestUserProfile();
					}
				}
				catch (JSONException e) {
				}
			}
			else if (uploadRequest.url.startsWith(networkService.mServerBaseUrl + "user/profile/get")) {
				LogUtil.log("getUserProfile", response);
				try {
					JSONObject json = new JSONObject(response);
					LogUtil.log(logTag, "set dev cfg " + json.getString("status_code"));
					if (json.getString("status_code").equals("200")) {
						if(communicatorService!=null) {
							communicatorService.setDeviceCfgCtx(true);
						}
					}
				}
				catch (JSONException e) {
				}
			}
		}

		@Override
		public boolean onResponse(UploadRequest uploadRequest, HashMap<String, Object> responseAsMap) {
			return false;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest uploadRequest, HttpResponse response) {
			return false;
		}
	};

	@Override
	protected void setActivityContentLayout() {
	}

	@Override
	protected void onNetworkReady() {

	}

	@Override
	protected void onCommServiceReady() {
		// Only copies the service reference into a local, so nothing on this screen waits for the
		// service being ready.
		ClingCommunicatorService commService = communicatorService;
	}

	@Override
	protected void findNavigationBar() {
	}

	/**
	 * Fetches the profile of the cached user, sending its userId as a string under "userid"; the
	 * reply goes to responseListener.
	 */
	protected void requestUserProfile() {
		requestAction = "getUserProfile";
		UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", String.valueOf(userProfile.userId));
		UploadRequest uploadRequest = new UploadRequest(requestAction, map, responseListener);
		try {
			networkService.addRequest(uploadRequest);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the screen from stored reminders. Hourly ones feed oclockHours and the range text,
	 * and every other reminder becomes a row through addAlarmRow. It runs before the switch
	 * listeners are attached in onCreate, so its setChecked calls do not fire them and cannot
	 * delete stored hourly alarms.
	 */
	private void loadReminders() {
		Set<PERIPHERAL_USER_REMINDER_CONTEXT> storedReminders = ClingSharedPreferenceUtil.getInstance().getReminders(
				true);
		// With nothing stored both hours are still 0, so the text reads "0:00-0:00". The early
		// return also skips setting the weekend switch, which keeps its layout state.
		if(storedReminders==null){
			LogUtil.log(logTag, "null");
			clockAlarmSwitch.setChecked(false);
			clockAlarmTimeText.setText(oclockStartHour + ":00" + "-" + oclockEndHour + ":00");
			return;
		}else{
			int oclockAlarmCount = 0;
			for (PERIPHERAL_USER_REMINDER_CONTEXT element : storedReminders) {
				if (element != null) {
					// Null entries are skipped; each other entry is either an hourly alarm,
					// counted by its hour, or a named alarm shown as a row.
					if (element.isOclockAlarm == true) {
						oclockHours.add(element.hour);
						oclockAlarmCount++;
						LogUtil.log(logTag, "the oclock is " + element.hour);
					} else {
						addedAlarmCount++;
						addAlarmRow(element.name, element.hour, element.minute);
					}
				}
			}
			LogUtil.log(logTag, "OclockSort.length is " + oclockHours.size());
	
			if (oclockHours.size() > 0) {
				clockAlarmSwitch.setChecked(true);
	
				Collections.sort(oclockHours);
	
				// find the start and end of the consecutive hour range, which may wrap past midnight
				oclockStartHour = oclockHours.get(0);
				oclockEndHour = oclockHours.get(0);
				// Walks the sorted hours looking for the first gap, which marks where a range
				// wrapping past midnight begins. For [0,1,2,22,23] the gap at 2→22 gives start 22
				// and end 2, so "22:00-2:00". For [8,9,10] there is no gap, and start 8, end 10.
				for (int i = 0; i < oclockHours.size() - 1; i++) {
					if (oclockHours.get(i) != (oclockHours.get(i + 1) - 1)) {
						oclockStartHour = oclockHours.get(i + 1);
						oclockEndHour = oclockHours.get(i);
						break;
					} else {
						oclockStartHour = oclockHours.get(0);
						oclockEndHour = oclockHours.get(i + 1);
					}
				}
				clockAlarmTimeText.setText(oclockStartHour + ":00" + "-" + oclockEndHour + ":00");
			} else {
				// No hourly alarms are stored, so the row is disabled and the range is reset.
				clockAlarmRow.setEnabled(false);
				clockAlarmTimeText.setText("No Item");
				clockAlarmSwitch.setChecked(false);
				oclockStartHour = 0;
				oclockEndHour = 0;
	
			}
	
			LogUtil.log(logTag, "the oclock num is " + oclockAlarmCount);
			LogUtil.log(logTag, "the oclock start is " + oclockStartHour);
			LogUtil.log(logTag, "the oclock end is " + oclockEndHour);
			
		}
		// Read again here, and on a null stored set the weekend switch step is never reached.
		deviceProfile = AppState.getInstance().getSecondaryUserInfo();
		if( deviceProfile.deviceConfig.weekendAlarm == 0 ){
			weekendAlarmSwitch.setChecked(false);
		}else {
			weekendAlarmSwitch.setChecked(true);
		}
	}


	/**
	 * Appends one table row for a single alarm, showing its time, name and a delete icon.
	 * rowReminder keeps the values the row currently stands for; both the edit and the delete
	 * handlers use it to find the stored entry.
	 */
	private void addAlarmRow(final String name, final int hour, final int minute) {
		final TableRow tr = new TableRow(this);
		RelativeLayout rl = new RelativeLayout(this);
		final TextView t1 = new TextView(this);
		final TextView t2 = new TextView(this);
		ImageView b1 = new ImageView(this);
		final PERIPHERAL_USER_REMINDER_CONTEXT rowReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
		rowReminder.name = name;
		rowReminder.hour = hour;
		rowReminder.minute = minute;
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		tr.setClickable(true);
		// Sizes are given in dp and scaled by screen density; at density 2.0 this 80 dp row height
		// becomes 160 px.
		int px80TableRowLayoutParam = (int) (mDisplayMetrics.density * 80);
		TableRow.LayoutParams trParam = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
				px80TableRowLayoutParam);
		rl.setLayoutParams(trParam);
		int px50RelativeLayoutParam = (int) (mDisplayMetrics.density * 50);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				px50RelativeLayoutParam);
		rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		t1.setLayoutParams(rlParam);
		t1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		int px10Padding = (int) (mDisplayMetrics.density * 10);
		t1.setPadding(px10Padding, 0, 0, 0);
		t1.setTextSize(30);
		t1.setTextColor(getResources().getColor(R.color.darkgray));
		// Only the minute is zero-padded, so hour 7 and minute 5 show as "7:05".
		t1.setText(hour + ":" + String.format(Locale.US, "%02d", minute));

		int px30RelativeLayoutParam = (int) (mDisplayMetrics.density * 30);
		RelativeLayout.LayoutParams rlBottomParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				px30RelativeLayoutParam);
		rlBottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		t2.setLayoutParams(rlBottomParam);
		t2.setGravity(Gravity.TOP | Gravity.LEFT);
		t2.setPadding(px10Padding, 0, 0, 0);
		t2.setTextColor(getResources().getColor(R.color.darkgray));
		t2.setText(name);

		rl.addView(t1);
		rl.addView(t2);
		tr.addView(rl);

		int px40TableRowLayoutParam = (int) (mDisplayMetrics.density * 40);
		TableRow.LayoutParams b1Param = new TableRow.LayoutParams(px40TableRowLayoutParam,
				px40TableRowLayoutParam);
		b1Param.gravity = Gravity.CENTER_VERTICAL;
		b1.setLayoutParams(b1Param);
		b1.setImageResource(R.drawable.alarmdeletebutton05_2x);

		tr.addView(b1);
		alarmTable.addView(tr);

		tr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a row reuses the add-alarm layout (2) as an edit screen. Its picker and
				// name field start at their layout defaults, not at the row's values.
				selectAlarmLayout(2);
				if (alarmLayoutRes != 0) {
					LayoutInflater inflater = getLayoutInflater();
					View alertDialogView = inflater.inflate(alarmLayoutRes, null);
					setContentView(alertDialogView);

					if (navBackId != 0) {
						View navBack = (View) alertDialogView.findViewById(navBackId);
						if (navBack != null) {
							navBack.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									setContentView(mainView);
								}
							});
						}
					}

					if (doneButtonId != 0 && timePickerId != 0) {
						View doneButton = (View) alertDialogView.findViewById(doneButtonId);
						alarmTimePicker = (TimePicker) alertDialogView.findViewById(timePickerId);
						alarmNameInput = (EditText) alertDialogView.findViewById(alarmNameInputId);

						if (doneButton != null) {
							doneButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (alarmTimePicker != null) {
										// Removes stored single alarms whose hour, minute and name
										// match the row's current values, then stores the edited
										// one. Hourly alarms with the same values are left alone.
										Set<PERIPHERAL_USER_REMINDER_CONTEXT> doubleReminderSet = ClingSharedPreferenceUtil
												.getInstance().getReminders(false);
										for (PERIPHERAL_USER_REMINDER_CONTEXT element : doubleReminderSet) {
											if (element.hour == rowReminder.hour && element.minute == rowReminder.minute
													&& element.name.equals(rowReminder.name)
													&& element.isOclockAlarm != true) {
												ClingSharedPreferenceUtil.getInstance().removeReminder(
														element);
											}
										}

										PERIPHERAL_USER_REMINDER_CONTEXT newReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();

										newReminder.hour = alarmTimePicker.getCurrentHour();
										newReminder.minute = alarmTimePicker.getCurrentMinute();
										// The name is read from the field found with
										// alarmNameInputId, which layout 2 sets.
										newReminder.name = alarmNameInput.getText().toString();
										newReminder.isOclockAlarm = false;
										ClingSharedPreferenceUtil.getInstance().addReminder(newReminder);
										setContentView(mainView);

										// The row's text is updated in place, and this row's edit
										// and delete handlers now use the edited name, hour and
										// minute.
										t1.setText(newReminder.hour + ":" + String.format(Locale.US, "%02d", newReminder.minute));
										t2.setText(newReminder.name);
										rowReminder.hour = newReminder.hour;
										rowReminder.minute = newReminder.minute;
										rowReminder.name = newReminder.name;
									}
								}
							});
						}
					}
				}
			}
		});

		// Deletes by building a new reminder from rowReminder's values, so it depends on the edit
		// handler having updated rowReminder after an edit.
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PERIPHERAL_USER_REMINDER_CONTEXT oldReminderToRemove = new PERIPHERAL_USER_REMINDER_CONTEXT();
				oldReminderToRemove.hour = rowReminder.hour;
				oldReminderToRemove.minute = rowReminder.minute;
				oldReminderToRemove.name = rowReminder.name;
				oldReminderToRemove.isOclockAlarm = false;
				
				ClingSharedPreferenceUtil.getInstance().removeReminder(oldReminderToRemove);
				setContentView(mainView);

				// Only this row is taken out of the table; other rows and the hourly range are
				// unchanged.
				alarmTable.removeView(tr);
			}
		});
	}

	/**
	 * Picks the ids for an editing screen: 1 is the hourly range screen with start and end
	 * pickers, and 2 is the single-alarm screen with one picker and a name field. Any other value
	 * leaves every id zero, so callers do nothing.
	 */
	private void selectAlarmLayout(int i) {
			alarmLayoutRes=0;
			navBackId=0;
			doneButtonId=0;
			timePickerId=0;
			endTimePickerId=0;
		if(i==1){
			alarmLayoutRes=R.layout.eventalarmoclock;
			navBackId=R.id.Image_EventalarmOclock_NavigationBack;
			doneButtonId=R.id.Text_EventalarmOclock_Done;
			timePickerId=R.id.TimePicker_EventalarmOclock_BeginTime;
			endTimePickerId=R.id.TimePicker_EventalarmOclock_EndTime;
		}else
		if(i==2){
			alarmLayoutRes =R.layout.eventalarmaddclock;
			navBackId=R.id.Image_EventalarmAddclock_NavigationBack;
			doneButtonId=R.id.Text_EventalarmAddclock_Done;
			timePickerId=R.id.TimePicker_EventalarmAddclock_Alarm;
			alarmNameInputId=R.id.EditText_EventalarmAddclock_AlarmName;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// mainView is inflated once and kept, so swapping back to it restores the same switches,
		// rows and table.
		mainView=inflater.inflate(R.layout.activity_eventalarmmain, null);
		setContentView(mainView);
		LogUtil.trace(logTag);
		deviceProfile = AppState.getInstance().getSecondaryUserInfo();
		
		alarmTable = (TableLayout) mainView.findViewById(R.id.Layout_EventalarmMain_AlarmTable);
		clockAlarmRow=(TableRow)mainView.findViewById(R.id.TableRow_EventalarmMain_ClockAlarm);
		addAlarmButton=(ImageView) mainView.findViewById(R.id.Image_EventalarmMain_AddAlarm);
		backButton=(ImageView)mainView.findViewById(R.id.Image_EventalarmMain_NavigationBack);
		weekendAlarmSwitch=(Switch)mainView.findViewById(R.id.Switch_EventalarmMain_DisableWeekendAlarm);
		clockAlarmSwitch=(Switch)mainView.findViewById(R.id.Switch_EventalarmMain_ClockAlarm);
		clockAlarmTimeText =(TextView)mainView.findViewById(R.id.Text_EventalarmMain_ClockAlarmTimeShow);
		// Must run after the views are found and before the switch listeners below are set.
		loadReminders();

		// On leaving, pushes reminders to the device when the service is bound, then uploads the
		// weekend flag. It still leaves the screen when the profile or its deviceConfig is null,
		// and then nothing is uploaded.
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(communicatorService!=null){
					communicatorService.setPeripheralUserReminderInfo();
				}
				requestAction="setUserProfile";
				Map<String,Object> map=new HashMap<String ,Object>();
				Map<String,Object> deviceCfgMap=new HashMap<String ,Object>();
				if(deviceProfile!=null && deviceProfile.deviceConfig!=null){
					deviceCfgMap.put("devicecfg_weekend_alarm", deviceProfile.deviceConfig.weekendAlarm);
					map.put("device_cfg", deviceCfgMap);
					UploadRequest setWeekendAlarm = new UploadRequest(requestAction, map, responseListener);
					
					try {
						networkService.addRequest(setWeekendAlarm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				goBack();
			}
		});
		addAlarmButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				selectAlarmLayout(2);
				if(alarmLayoutRes!=0){
					// A new add screen is inflated on every press, and its pickers replace the
					// shared alarmTimePicker and alarmNameInput fields.
					addAlarmView=inflater.inflate(alarmLayoutRes, null);
					setContentView(addAlarmView);
					
					if(navBackId!=0){
						View navBack=(View)addAlarmView.findViewById(navBackId);
							if(navBack!=null){
								navBack.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v){
										setContentView(mainView);
									}
								});
							}
					}
					
					if(doneButtonId!=0 && timePickerId!=0){
						View doneButton=(View)addAlarmView.findViewById(doneButtonId);
						alarmTimePicker=(TimePicker)addAlarmView.findViewById(timePickerId);
						alarmNameInput=(EditText)addAlarmView.findViewById(alarmNameInputId);
						if(doneButton!=null){
							doneButton.setOnClickListener(new OnClickListener(){
								
								@Override
								public void onClick(View v){
									if(alarmTimePicker!=null){
										LogUtil.log(logTag, "add clock is in");
										PERIPHERAL_USER_REMINDER_CONTEXT newReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
										
										newReminder.hour=alarmTimePicker.getCurrentHour();
										newReminder.minute=alarmTimePicker.getCurrentMinute();
										newReminder.name=alarmNameInput.getText().toString();
										
										// The new alarm is stored and shown as a row here; nothing
										// is sent to the device until the back button is pressed.
										ClingSharedPreferenceUtil.getInstance().addReminder(newReminder);
										
										setContentView(mainView);
										
										addAlarmRow(newReminder.name,newReminder.hour,newReminder.minute);
										LogUtil.log(logTag, "mStartOclock is " + oclockStartHour);
										LogUtil.log(logTag, "mEndOclock is " + oclockEndHour);
										addedAlarmCount++;
									}
								}
							});
						}
					}
				}
			}
		});
		
		// Changes the flag only in memory; it is uploaded when the user leaves through the back
		// button.
		weekendAlarmSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked==true){
					deviceProfile.deviceConfig.weekendAlarm=1;
				}else{
					deviceProfile.deviceConfig.weekendAlarm=0;
				}
			}
		});
		
		// Turning the switch off removes every stored hourly alarm at once and shows "No Item".
		// Turning it on only re-enables the row, and a range must then be picked to store alarms
		// again.
		clockAlarmSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if (isChecked==true){
					clockAlarmRow.setEnabled(true);
				}else{
					clockAlarmRow.setEnabled(false);
					ClingSharedPreferenceUtil.getInstance().removeAlarmReminders();
					oclockStartHour=0;
					oclockEndHour=0;
					clockAlarmTimeText.setText("No Item");
				}
			}
		});
		
		clockAlarmRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				LogUtil.log(logTag, "mStartOclock is " + oclockStartHour);
				LogUtil.log(logTag, "mEndOclock is " + oclockEndHour);
				// Layout 1 is the hourly range screen; both pickers are preset to the current
				// start and end hours in 24-hour view.
				selectAlarmLayout(1);
				if(alarmLayoutRes!=0){
					editAlarmView=inflater.inflate(alarmLayoutRes, null);
					setContentView(editAlarmView);
					
					if(navBackId!=0){
						View navBack=(View)editAlarmView.findViewById(navBackId);
							if(navBack!=null){
								navBack.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v){
										setContentView(mainView);
									}
								});
							}
					}
					
					if(timePickerId!=0){
						alarmTimePicker=(TimePicker)editAlarmView.findViewById(timePickerId);
					 	alarmTimePicker.setCurrentHour(oclockStartHour);
						alarmTimePicker.setCurrentMinute(0);
						alarmTimePicker.setIs24HourView(true);
						alarmTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
								// Every change forces the minute back to 0, so only whole hours
								// are chosen. When the change reports minute 59, the hour is moved
								// up one.
								alarmTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
								// only whole hours can be picked
								alarmTimePicker.setCurrentMinute(0);
								if(minute==59)
									alarmTimePicker.setCurrentHour(hourOfDay+1);
								}
							});
					}
					if(endTimePickerId!=0){
						endTimePicker =(TimePicker)editAlarmView.findViewById(endTimePickerId);
						endTimePicker.setIs24HourView(true);
						endTimePicker.setCurrentHour(oclockEndHour);
						endTimePicker.setCurrentMinute(0);
						endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							public void onTimeChanged(TimePicker view,
									int hourOfDay, int minute) {
									endTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
									// only whole hours can be picked
									endTimePicker.setCurrentMinute(0);
									if(minute==59)
										endTimePicker.setCurrentHour(hourOfDay+1);
								}
						});
					}
					
					if(doneButtonId!=0){
						View doneButton=(View)editAlarmView.findViewById(doneButtonId);
						// The pickers are looked up again here, after their listeners are set;
						// unlike the blocks above, this step does not check the ids for zero.
						alarmTimePicker=(TimePicker)editAlarmView.findViewById(timePickerId);
						alarmTimePicker.setIs24HourView(true);
						endTimePicker=(TimePicker)editAlarmView.findViewById(endTimePickerId);
						endTimePicker.setIs24HourView(true);
						if(doneButton!=null){
							doneButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v){
									if(alarmTimePicker!=null&&endTimePicker!=null){
										oclockStartHour=alarmTimePicker.getCurrentHour();
										oclockEndHour=endTimePicker.getCurrentHour();
										
										int currentHour = oclockStartHour;
										// All stored hourly alarms are removed first, so the new
										// range replaces the old one instead of adding to it.
										ClingSharedPreferenceUtil.getInstance().removeAlarmReminders();
										// A start after the end wraps past midnight: start 22 and
										// end 2 store hours 22, 23, 0, 1, 2. Otherwise start 8 and
										// end 10 store 8, 9, 10, and equal hours store a single
										// alarm.
										if (currentHour > oclockEndHour) {
											while (currentHour <= 23) {
												PERIPHERAL_USER_REMINDER_CONTEXT oclockReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
												oclockReminder.hour = currentHour;
												oclockReminder.minute = 0;
												oclockReminder.name = "o'clock alarm";
												oclockReminder.isOclockAlarm = true;
												ClingSharedPreferenceUtil.getInstance().addReminder(oclockReminder);
												currentHour++;
											}
											currentHour = 0;
											while (currentHour <= oclockEndHour) {
												PERIPHERAL_USER_REMINDER_CONTEXT oclockReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
												oclockReminder.hour = currentHour;
												oclockReminder.minute = 0;
												oclockReminder.name = "o'clock alarm";
												oclockReminder.isOclockAlarm = true;
												ClingSharedPreferenceUtil.getInstance().addReminder(oclockReminder);
												currentHour++;
											}
										} else {
											while (currentHour <= oclockEndHour) {
												PERIPHERAL_USER_REMINDER_CONTEXT oclockReminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
												oclockReminder.hour = currentHour;
												oclockReminder.minute = 0;
												oclockReminder.name = "o'clock alarm";
												oclockReminder.isOclockAlarm = true;
												ClingSharedPreferenceUtil.getInstance().addReminder(oclockReminder);
												currentHour++;
											}
										}
										//Update the user's reminders in wearable device
										if(communicatorService!=null){
											// Only this handler sends the hourly range to the
											// device right away, when the service is bound.
											communicatorService.setOclockAlarm();
										}
										setContentView(mainView);
										// Looks up the same view as clockAlarmTimeText and shows
										// the new range on it.
										summaryTextView=(TextView)mainView.findViewById(R.id.Text_EventalarmMain_ClockAlarmTimeShow);
										summaryTextView.setText(oclockStartHour+":00"+"-"+oclockEndHour+":00");
									}
								}
							});
						}
					}						
				}
			}		
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding here and binding in onResume keeps the service tied to the visible screen, so
		// handlers that run while it is unbound find it null and skip device calls.
		this.unbindClingCommService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.bindClingCommService();
	}
}
