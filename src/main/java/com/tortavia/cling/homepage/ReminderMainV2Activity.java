/*
 * Shows the user's reminders and keeps them in sync between the local database, shared preferences
 * and the connected device. Each onResume binds the communication service, reloads reminders from
 * the database and splits them into hourly o'clock reminders and user-defined smart alarms. It
 * then regenerates or deletes the o'clock reminders from the saved time range and switch state,
 * and rebuilds the smart-alarm rows. Two list views share the smart alarms: one with on/off
 * switches and one with delete and navigate buttons, toggled through editMode. After each change
 * to stored reminders, the device is updated through communicatorService whenever the service is
 * bound.
 */
package com.tortavia.cling.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.ListViewEmbedScrollView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ReminderMainV2Activity extends ClingBleBaseActivity {
    private RelativeLayout reminderContainer;
    private RelativeLayout oclockAlarmLayout;
    private RelativeLayout editSmartAlarmButton;
    private ListViewEmbedScrollView smartAlarmList;
    private ListViewEmbedScrollView smartAlarmEditList;
    private ClingSwitchButton oclockSwitch;
    private RelativeLayout oclockAlarmData;
    private TextView oclockAlarmTime;
    private TextView oclockAlarmWeekdays;
    private TextView smartAlarmEditText;
    private ImageView alarmListBg;
    private TextView newAlarmHint;
    private TextView editSmartAlarmTitle;
    private String logTag = "ReminderMainV2Activity";
    /**
     * Map keys for one smart-alarm row; index 0 to 4 hold hour, minute, title, weekday mask and
     * enabled flag, and buildAlarmItems and the adapter both rely on this order.
     */
    private String[] strArrayReminderContext = {"strAlarmHour", "strAlarmMin", "strTitle", "nWeekdays", "bEnable"};
    private int[] intArrayReminderView = {R.id.Text_Reminder_Alarmtime, R.id.Text_Reminder_Alarmtitle,
            R.id.txtv_reminder_alarm_weekdays, R.id.switchbtn_Reminder_AlarmSwithBtn,
            R.id.Image_Reminder_AlarmDeleteBtn, R.id.imgv_Reminder_AlarmNav};

    private UserProfile2 userReminderInfo = null;
    /**
     * Last result of the database query in loadReminders, holding both o'clock reminders and smart
     * alarms.
     */
    private ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminders = null;
    /**
     * Smart alarms only, in database order; adapter positions and edit-list click positions index
     * straight into this list.
     */
    private ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> smartAlarms = new ArrayList<>();

    private ArrayList<Map<String, Object>> alarmItems = new ArrayList<>();
    /**
     * Number of smart alarms in smartAlarms; delete handlers decrement it and show the empty-state
     * hint when it reaches zero.
     */
    private int smartAlarmCount = 0;
    private boolean oclockEnabled = false;
    /**
     * Bit mask of selected weekdays, one bit per day; 127 sets all seven low bits.
     */
    private int weekdays = 127;

    private BaseListAdapter oclockAdapter;
    private BaseListAdapter editAdapter;

    private View oclockAlarmSplit;
    /**
     * True shows the list with on/off switches, false shows the list with delete and navigate
     * buttons; each tap on the edit button or edit text flips it.
     */
    private boolean editMode = true;

    /**
     * Returns an empty list when the input is null or empty; otherwise it returns a single entry
     * whose "alarm" key holds one map per non-o'clock reminder, keyed by strArrayReminderContext.
     */
    private ArrayList<Map<String, Object>> buildAlarmItems(ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> localReminders) {
        ArrayList<Map<String, Object>> newAlarmItems = new ArrayList<>();

        if (localReminders != null && localReminders.size() > 0) {
            ArrayList<Map<String, Object>> itemList = new ArrayList<>();
            for (int n = 0; n < localReminders.size(); n++) {
                // O'clock reminders are generated from the time range, so they are left out of the
                // editable rows.
                if (!localReminders.get(n).isOclockAlarm) {
                    Map<String, Object> item = new HashMap<>();
                    item.put(strArrayReminderContext[0], localReminders.get(n).hour);
                    item.put(strArrayReminderContext[1], localReminders.get(n).minute);
                    item.put(strArrayReminderContext[2], localReminders.get(n).name);
                    item.put(strArrayReminderContext[3], localReminders.get(n).weekday);
                    item.put(strArrayReminderContext[4], localReminders.get(n).isEnable);
                    itemList.add(item);
                }//if
            }

            Map<String, Object> item = new HashMap<>();
            item.put("alarm", itemList);

            newAlarmItems.add(item);
        }//if

        return newAlarmItems;
    }

    /**
     * Passing true shows smartAlarmList (disabled, with switches) and hides the edit list; passing
     * false does the reverse. Both labels get the same text so either control shows the current
     * state.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            smartAlarmEditList.setVisibility(View.GONE);
            smartAlarmList.setVisibility(View.VISIBLE);
            // The list is disabled so row taps don't fire; the switches inside rows stay reachable
            // because items can take focus.
            smartAlarmList.setEnabled(false);
            smartAlarmList.setItemsCanFocus(true);
            editSmartAlarmTitle.setText(getString(R.string.TEXT_EDIT));
            smartAlarmEditText.setText(getString(R.string.TEXT_EDIT));
            if (oclockAdapter != null) {
                oclockAdapter.updateItems(alarmItems);
            }
        } else {
            smartAlarmEditList.setVisibility(View.VISIBLE);
            smartAlarmList.setVisibility(View.GONE);
            smartAlarmEditList.setEnabled(true);
            smartAlarmEditList.setItemsCanFocus(false);
            editSmartAlarmTitle.setText(getString(R.string.Text_Edit_health_contact_Finish));
            smartAlarmEditText.setText(getString(R.string.Text_Edit_health_contact_Finish));
            // The edit adapter is created the first time the edit list is shown and reused
            // afterwards.
            if (editAdapter == null) {
                editAdapter = new SmartAlarmAdapter(ReminderMainV2Activity.this, alarmItems, false);
                smartAlarmEditList.setAdapter(editAdapter);
            }
            if (editAdapter != null) {
                editAdapter.updateItems(alarmItems);
            }
        }
    }

    /**
     * Returns the all-weekdays string when all seven low bits are set; otherwise it joins the
     * names of the set bits, lowest bit first, each followed by a space. For example, 5 (bits 0
     * and 2) gives arrWeekday[0] + " " + arrWeekday[2] + " ".
     */
    private String getWeekdayNames(int weekdaySelection) {
        int maskOfAll = 0x007F;
        if ((weekdaySelection & maskOfAll) == maskOfAll) {
            return getString(R.string.Txtview_reminder_select_allWeekdays);
        } else {
            String strWeekdays = "";
            String[] arrWeekday = getResources().getStringArray(R.array.StringArray_Minimum_WeekDay);
            int nLen = arrWeekday.length;

            for (int i = 0; i < nLen; i++) {
                // Bit i of the mask selects arrWeekday[i], so the string array's order decides
                // which day each bit stands for.
                boolean bSelected = 0 < (weekdaySelection & (1 << i));
                if (bSelected) {
                    strWeekdays = strWeekdays + arrWeekday[i] + " ";
                }
            }

            return strWeekdays;
        }
    }

    /**
     * Binds the views and listeners once from onCreate; the visibility of the lists and edit
     * controls is set later by loadReminders and setEditMode.
     */
    private void initViews() {

        oclockAlarmSplit = findViewById(R.id.view_reminderv2_oclockAlarm_spilt);

        reminderContainer = (RelativeLayout) findViewById(R.id.Rlay_reminderv2_Container);
        oclockAlarmLayout = (RelativeLayout) findViewById(R.id.RLay_reminderv2_OclockAlarm);
        oclockSwitch = (ClingSwitchButton) findViewById(R.id.switchbtn_reminderv2_oclock_reminder);
        oclockAlarmData = (RelativeLayout) findViewById(R.id.Rlay_reminderv2_oclockAlarm_data);
        oclockAlarmTime = (TextView) findViewById(R.id.txtv_reminderv2_oclockAlarm_time);
        oclockAlarmWeekdays = (TextView) findViewById(R.id.txtv_reminderv2_oclockAlarm_weekdays);

        smartAlarmEditText = (TextView) findViewById(R.id.Txtv_reminderv2_smartAlarmCloudEdit);

        alarmListBg = (ImageView) findViewById(R.id.Image_reminderv2_AlarmListBG);
        newAlarmHint = (TextView) findViewById(R.id.Txtv_reminderv2_NewAlarm_Hint);

        oclockAlarmData.setOnClickListener(oclockClickListener);
        oclockSwitch.setOnChangeListener(oclockSwitchListener);

        editSmartAlarmButton = (RelativeLayout) findViewById(R.id.Rlay_reminderv2_editSmartAlarm_btn);
        editSmartAlarmTitle = (TextView) findViewById(R.id.txtv_reminderv2_editSmartAlarm_title);
        smartAlarmList = (ListViewEmbedScrollView) findViewById(R.id.listview_reminderv2_smartAlarm_list);
        smartAlarmEditList = (ListViewEmbedScrollView) findViewById(R.id.listview_reminderv2_smartAlarm_editlist);
        smartAlarmList.setFocusable(false);
        smartAlarmEditList.setFocusable(false);

        // The custom package hides the whole o'clock section and the edit button and uses its own
        // background image; smart-alarm editing then goes through smartAlarmEditText instead.
        if (ClingCommonUtil.isCustomPackage()) {
            alarmListBg.setImageDrawable(this.getResources().getDrawable(R.drawable.weide_reminder_bg_01_2x));
            oclockAlarmSplit.setVisibility(View.GONE);
            oclockAlarmLayout.setVisibility(View.GONE);
            oclockAlarmData.setVisibility(View.GONE);
            editSmartAlarmButton.setVisibility(View.GONE);
            reminderContainer.setBackgroundColor(Color.WHITE);
        }

        // The edit button and the edit text share the same toggle, so in either package one
        // control flips between the two lists.
        editSmartAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = !editMode;
                setEditMode(editMode);
            }
        });

        smartAlarmEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = !editMode;
                setEditMode(editMode);
            }
        });

        // The row position i indexes smartAlarms directly, which only matches because the edit
        // list is filled from the same ordered smart alarms.
        smartAlarmEditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtil.debug(logTag, "position is " + i);
                if (smartAlarms != null) {
                    Intent intent = new Intent();
                    PERIPHERAL_USER_REMINDER_CONTEXT anAlarm = smartAlarms.get(i);
                    // The name extra is added only when present; the other fields are always sent,
                    // and isEdit marks the target screen as editing an existing alarm.
                    if (anAlarm.name != null) {
                        intent.putExtra("name", anAlarm.name);
                    }
                    intent.putExtra("hour", anAlarm.hour);
                    intent.putExtra("minute", anAlarm.minute);
                    intent.putExtra("weekday", anAlarm.weekday);
                    intent.putExtra("isEnable", anAlarm.isEnable);
                    intent.putExtra("isEdit", true);
                    intent.setClass(ReminderMainV2Activity.this, AddReminderActivity.class);
                    startActivity(intent);
                }//if smartAlerts
            }
        });

    }


    /**
     * Tapping the o'clock time and weekday area opens the screen that sets the o'clock range and
     * days.
     */
    private View.OnClickListener oclockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startPage(ReminderNewOclockActivity.class);
            return;

        }
    };

    /**
     * Stores the new switch state in shared preferences first, because refreshOclockSwitch reads
     * the state back from there before it regenerates or deletes the o'clock reminders and pushes
     * them to the device.
     */
    private ClingSwitchButton.OnChangeListener oclockSwitchListener = new ClingSwitchButton.OnChangeListener() {
        @Override
        public void onSwitchChanged(ClingSwitchButton switchButton, boolean isChecked) {
            oclockEnabled = isChecked;
            ClingSharedPreferenceUtil.getInstance().setOclockEnabled(oclockEnabled);

            refreshOclockSwitch();
            // Returns the smart-alarm area to the switch list after an o'clock change.
            setEditMode(true);
            return;
        }
    };

    /**
     * Shows the empty-state hint and background by default and hides them only when at least one
     * smart alarm is found.
     */
    private void loadReminders() {
        newAlarmHint.setVisibility(View.VISIBLE);
        alarmListBg.setVisibility(View.VISIBLE);
        // Load Alarms from Database
        reminders = ClingDatabase.getInstance().getAllReminders(true);
        // With no reminders stored, the o'clock switch is turned off and the edit controls are
        // hidden; smartAlarms and smartAlarmCount are left as they were.
        if (reminders == null) {
            oclockSwitch.setSwitchState(false);
            oclockAlarmData.setEnabled(false);
            editSmartAlarmButton.setVisibility(View.GONE);
            smartAlarmEditText.setVisibility(View.GONE);
            oclockEnabled = false;
            return;
        }

        LogUtil.debug(logTag, "marrlistReminder.size() is " + reminders.size());
        smartAlarmCount = 0;
        // The list is cleared before refilling so repeated onResume calls don't add duplicates.
        if (smartAlarms != null) {
            smartAlarms.clear();
        }

        for (PERIPHERAL_USER_REMINDER_CONTEXT anAlarm : reminders) {
            if (anAlarm != null) {
                // Handling OClock Alarm Switch
                if (anAlarm.isOclockAlarm) {
                    // oclockHours is not cleared here; generateOclockAlarms clears and refills it.
                    oclockHours.add(anAlarm.hour);
                    LogUtil.debug(logTag, "the oclock is " + anAlarm.hour);
                } else {
                    ++smartAlarmCount;
                    smartAlarms.add(anAlarm);
                }
            }
        }//for

        if (smartAlarmCount > 0) {
            smartAlarmList.setVisibility(View.VISIBLE);
            smartAlarmEditList.setVisibility(View.GONE);
            // Only one of the two edit controls is shown, chosen by the package type, matching
            // what initViews hid.
            if (!ClingCommonUtil.isCustomPackage()) {
                editSmartAlarmButton.setVisibility(View.VISIBLE);
            } else {
                smartAlarmEditText.setVisibility(View.VISIBLE);
            }
            alarmListBg.setVisibility(View.GONE);
            newAlarmHint.setVisibility(View.GONE);
        } else {
            // No saved smart alarm
            smartAlarmEditText.setVisibility(View.GONE);
            editSmartAlarmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the switch state, time range and weekdays from shared preferences and shows them; when
     * the range is missing the stored start and end hours stay in use (9 and 17 at first).
     */
    private void refreshOclockSwitch() {
        oclockEnabled = ClingSharedPreferenceUtil.getInstance().isOclockEnabled();
        oclockSwitch.setSwitchState(oclockEnabled);
        oclockAlarmData.setEnabled(oclockEnabled);

        oclockTime = ClingSharedPreferenceUtil.getInstance().getOclockTimeRange();
        if (oclockTime != null) {
            oclockStartHour = oclockTime[0];
            oclockEndHour = oclockTime[1];
        }

        // For example, start 9 and end 17 display as "09:00 - 17:00".
        String strStartTime = String.format(Locale.US, "%02d", oclockStartHour) + ":00";
        String strEndTime = String.format(Locale.US, "%02d", oclockEndHour) + ":00";
        oclockAlarmTime.setText(strStartTime + " - " + strEndTime);
        refreshWeekdays();

        // Any o'clock reminders are regenerated only when the switch is on outside the custom
        // package; otherwise they are removed from the database, so the stored reminders always
        // follow the switch.
        if (oclockEnabled && !ClingCommonUtil.isCustomPackage()) {
            // Generating actual reminders
            oclockAlarmData.setVisibility(View.VISIBLE);
            oclockAlarmTime.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_normal_histogramendcolor));
            oclockAlarmWeekdays.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            generateOclockAlarms();
        } else {
            // Delete all oclock alarms from DB
            oclockAlarmTime.setTextColor(getResources().getColor(R.color.black_overlay));
            oclockAlarmWeekdays.setTextColor(getResources().getColor(R.color.black_overlay));
            ClingDatabase.getInstance().deleteOclockReminders();
        }

        // The service may not be bound yet right after bindClingCommService in onResume; then the
        // push is skipped here and onCommServiceReady sends the reminders instead.
        if (communicatorService != null) {
            LogUtil.debug(logTag, "set OclockSwitch to cling");
            communicatorService.setPeripheralUserReminderInfo();
            communicatorService.sendUserReminder();
        }
    }

    /**
     * Rebuilds the row data from smartAlarms; the read-only adapter is created on the first
     * non-empty result and updated after that, and an empty result leaves the current adapter
     * untouched.
     */
    private void refreshSmartAlarmList() {
        alarmItems = buildAlarmItems(smartAlarms);

        if (alarmItems != null && alarmItems.size() > 0) {
            if (oclockAdapter == null) {
                oclockAdapter = new SmartAlarmAdapter(ReminderMainV2Activity.this, alarmItems, true);
                smartAlarmList.setAdapter(oclockAdapter);
            } else {
                oclockAdapter.updateItems(alarmItems);
            }
        }
    }

    /**
     * Renders one smart-alarm row for either list: isOclockList true shows the on/off switch,
     * false shows the delete and navigate buttons.
     */
    private class SmartAlarmAdapter extends BaseListAdapter {

        private boolean isOclockList = true;

        public SmartAlarmAdapter(Context context, List<? extends Map<String, ?>> data, boolean isOclockList) {
            super(context, data);
            this.isOclockList = isOclockList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused when convertView is given; every visibility and listener is set
                // again below, so a reused row never keeps its earlier state.
                convertView = inflater.inflate(R.layout.view_reminderv2_alarmtoadd, null);
            }

            Object item = getItem(position);

            if (item == null) {
                return convertView;
            }

            TextView txtvAlarm_hour_min = (TextView) convertView.findViewById(R.id.Text_Reminder_Alarmtime);
            TextView txtvAlarm_Title = (TextView) convertView.findViewById(R.id.Text_Reminder_Alarmtitle);
            ImageView imgvAlarm_deleteBtn = (ImageView) convertView.findViewById(R.id.Image_Reminder_AlarmDeleteBtn);

            // The custom package uses a 25 dp delete icon with its own drawable.
            if (ClingCommonUtil.isCustomPackage()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgvAlarm_deleteBtn.getLayoutParams();
                layoutParams.height = ClingCommonUtil.dpToPx(25);
                layoutParams.width = ClingCommonUtil.dpToPx(25);
                imgvAlarm_deleteBtn.setLayoutParams(layoutParams);
                imgvAlarm_deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.weide_reminder_delete_3x));
            }

            TextView txtvAlarm_weekdays = (TextView) convertView.findViewById(R.id.txtv_reminder_alarm_weekdays);
            ClingSwitchButton btnAlarm_swithBtn = (ClingSwitchButton) convertView.findViewById(R.id.switchbtn_Reminder_AlarmSwithBtn);
            ImageView imgvAlarm_navBtn = (ImageView) convertView.findViewById(R.id.imgv_Reminder_AlarmNav);

            // For oclock alarm, switchBtn is true, deleteBtn is invisible
            // else, switchBtn is invisible, deleteBtn is visible
            if (isOclockList) {
                imgvAlarm_deleteBtn.setVisibility(View.GONE);
                imgvAlarm_navBtn.setVisibility(View.GONE);
                btnAlarm_swithBtn.setVisibility(View.VISIBLE);
            } else {
                imgvAlarm_deleteBtn.setVisibility(View.VISIBLE);
                imgvAlarm_navBtn.setVisibility(View.VISIBLE);
                btnAlarm_swithBtn.setVisibility(View.GONE);
            }

            // The row's map is kept as the view tag; the fields are read from it through the key
            // array.
            convertView.setTag(item);
            Map<String, Object> alarmObj = (Map<String, Object>) item;

            // The hour and minute are written to activity fields and then formatted with two
            // digits each, so 7 and 5 show as "07:05".
            alarmHour = ClingCommonUtil.getInt(alarmObj, strArrayReminderContext[0]);
            alarmMinute = ClingCommonUtil.getInt(alarmObj, strArrayReminderContext[1]);
            txtvAlarm_hour_min.setText(String.format(Locale.US, "%02d:%02d", alarmHour, alarmMinute));

            String alarmTitle = ClingCommonUtil.getString(alarmObj, strArrayReminderContext[2]);
            // The title gets a trailing comma only when present; a reused row keeps its previous
            // title text when the title is null.
            if (alarmTitle != null) {
                txtvAlarm_Title.setText(alarmTitle + ",");
            }

            int alarmWeekdays = ClingCommonUtil.getInt(alarmObj, strArrayReminderContext[3]);
            txtvAlarm_weekdays.setText(getWeekdayNames(alarmWeekdays));

            boolean isAlarmOn = ClingCommonUtil.getBoolean(alarmObj, strArrayReminderContext[4]);
            btnAlarm_swithBtn.setSwitchState(isAlarmOn);

            // The listener captures this row's position and indexes smartAlarms with it, so the
            // rows must match smartAlarms one for one.
            btnAlarm_swithBtn.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                @Override
                public void onSwitchChanged(ClingSwitchButton switchButton, boolean isChecked) {
                    // The change is saved to the database and the rows are rebuilt before the
                    // device is updated, so the device receives the stored state.
                    smartAlarms.get(position).isEnable = isChecked;
                    ClingDatabase.getInstance().saveReminder(smartAlarms.get(position));
                    alarmItems = buildAlarmItems(smartAlarms);

                    if (oclockAdapter != null) {
                        oclockAdapter.updateItems(alarmItems);
                    }

                    if (communicatorService != null) {
                        LogUtil.debug(logTag, "set smart alarm to cling");
                        communicatorService.setPeripheralUserReminderInfo();
                        communicatorService.sendUserReminder();
                    }
                }
            });

            // Deletes the alarm at this position from the database and from smartAlarms, then
            // updates the empty state or the edit list and pushes the change to the device.
            imgvAlarm_deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PERIPHERAL_USER_REMINDER_CONTEXT aAlarm = smartAlarms.get(position);
                    ClingDatabase database = ClingDatabase.getInstance();
                    database.deleteReminder(aAlarm);

                    smartAlarms.remove(aAlarm);
                    --smartAlarmCount;
                    // With the last smart alarm gone, the empty-state hint returns and both edit
                    // controls and the edit list are hidden.
                    if (smartAlarmCount == 0) {
                        // If no smart alarm, show the bg
                        alarmListBg.setVisibility(View.VISIBLE);
                        newAlarmHint.setVisibility(View.VISIBLE);

                        editSmartAlarmButton.setVisibility(View.GONE);
                        smartAlarmEditText.setVisibility(View.GONE);
                        smartAlarmEditList.setVisibility(View.GONE);
                        if (alarmItems != null) {
                            alarmItems.clear();
                        }

                        // Don't forget to delete all alarms from the database
                        // if no oclock alarm.
                        if (oclockEnabled == false) {
                            database.deleteAllReminders();
                        }

                    } else {
                        // Rows are rebuilt from the shortened smartAlarms so later positions move
                        // down by one.
                        alarmItems = buildAlarmItems(smartAlarms);

                        // Refresh edititable alarm list
                        if (editAdapter != null) {
                            editAdapter.updateItems(alarmItems);
                        }
                    }

                    if (communicatorService != null) {
                        LogUtil.debug(logTag, "setPeripheralUserReminderInfo is in");
                        communicatorService.setPeripheralUserReminderInfo();
                        communicatorService.sendUserReminder();
                    }
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onNetworkReady() {

    }

    /**
     * Copies any reminders held in shared preferences into the database, pushes them to the
     * device, then clears the preference copy so the same reminders are not added again on the
     * next connection.
     */
    @Override
    protected void onCommServiceReady() {
        // First, sync reminders from SP
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> contextSet = ClingSharedPreferenceUtil.getInstance().getReminders(true);
        if (contextSet != null) {
            ClingDatabase db = ClingDatabase.getInstance();
            Iterator iterator = contextSet.iterator();
            // The raw iterator needs the cast; each element is added to the database in set order.
            while (iterator.hasNext()){
                PERIPHERAL_USER_REMINDER_CONTEXT context = (PERIPHERAL_USER_REMINDER_CONTEXT)iterator.next();
                db.addReminder(context);
            }

            communicatorService.setPeripheralUserReminderInfo();
            communicatorService.sendUserReminder();

        }

        ClingSharedPreferenceUtil.getInstance().clearReminders();
    }

    @Override
    protected void setActivityContentLayout() {
        // Called from the base activity to set the layout that initViews and findNavigationBar
        // search.
        setContentView(R.layout.activity_reminder_main_v2);
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_reminderv2_navigationbarview);
    }

    /**
     * The navigation bar's right image opens the screen for adding a new smart alarm.
     */
    @Override
    protected void onNavText1Clicked() {
        startPage(AddReminderActivity.class);
    }

    /**
     * navigationBar must already be set when super.onCreate returns, because it is configured at
     * once below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(logTag);

        navigationBar.setNavTitle(getString(R.string.Text_Reminder_NavTitle));
        navigationBar.setNavRightImage(R.drawable.reminderv2_addsmartalarmicon_3x);
        navigationBar.setNavRightImageSize(ClingCommonUtil.dpToPx(25), ClingCommonUtil.dpToPx(25));
        navigationBar.setNavRightImageScaleType(ImageView.ScaleType.FIT_CENTER);
        navigationBar.setNavRightImageMargin(ClingCommonUtil.dpToPx(10));
        navigationBar.showNavRightImage(true);

        // The custom package replaces the add icon set just above; size, scale and margin stay the
        // same.
        if (ClingCommonUtil.isCustomPackage()) {
            navigationBar.setNavRightImage(R.drawable.weide_reminderv2_addsmartalarmicon_3x);
        }

        initViews();
    }

    @Override
    protected void onPause() {
        LogUtil.debug(logTag, "onPause is in");
        super.onPause();
        // Unbinds the service bound in onResume, so the service is bound only while the screen is
        // in the foreground.
        unbindClingCommService();
    }

    /**
     * Hours of the o'clock reminders, refilled by generateOclockAlarms; the start and end hours
     * are used until shared preferences give a range.
     */
    private ArrayList<Integer> oclockHours = new ArrayList<>();
    private int oclockStartHour = 9;
    private int oclockEndHour = 17;
    private int[] oclockTime = null;

    /**
     * Deletes all o'clock reminders and, if oclockEnabled is true, adds one reminder on the hour
     * for each hour from start to end inclusive, using the saved weekday mask. It expects
     * oclockEnabled to have just been set by refreshOclockSwitch.
     */
    private void generateOclockAlarms() {
        int hour = 0;
        int minute = 0;

        ClingDatabase reminderDataBase = ClingDatabase.getInstance();

        oclockTime = ClingSharedPreferenceUtil.getInstance().getOclockTimeRange();
        if (oclockTime != null) {
            LogUtil.debug(logTag, "REMINDER: OclockTimefromPreference is " + oclockTime[0] + " " + oclockTime[1]);
        }

        if (oclockTime != null) {
            oclockStartHour = oclockTime[0];
            oclockEndHour = oclockTime[1];
        }

        weekdays = ClingSharedPreferenceUtil.getInstance().getOclockWeekdays();

        hour = oclockStartHour;

        // First, clear all exisiting oclock alarms from db
        reminderDataBase.deleteOclockReminders();

        // Then generate oclock alarms, insert into DB
        if (oclockHours == null) {
            oclockHours = new ArrayList<>();
            oclockEnabled = false;
        }
        oclockHours.clear();

        if (oclockEnabled) {
            // A start after the end means the range crosses midnight: start 22 and end 2 gives 22,
            // 23, then 0, 1, 2, five reminders in all.
            if (hour > oclockEndHour) {
                // Case # . hour >= oclockStartHour
                //          hour <= end of 24 hour interval
                for (; hour <= 23; hour++) {
                    PERIPHERAL_USER_REMINDER_CONTEXT alarm = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    alarm.hour = hour;
                    alarm.minute = minute;
                    alarm.name = "o'clock alarm";
                    alarm.isOclockAlarm = true;
                    alarm.weekday = weekdays;
                    // The contains check keeps each hour only once in oclockHours.
                    if (!oclockHours.contains(hour)) {
                        oclockHours.add(hour);
                    }

                    reminderDataBase.addReminder(alarm);
                }//for


                // Case # . hour == 0 ---> oclockEndHour
                for (int n = 0; n <= oclockEndHour; n++) {
                    PERIPHERAL_USER_REMINDER_CONTEXT alarm = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    alarm.hour = n;
                    alarm.minute = minute;
                    alarm.name = "o'clock alarm";
                    alarm.weekday = weekdays;
                    alarm.isOclockAlarm = true;
                    if (!oclockHours.contains(n)) {
                        oclockHours.add(n);
                    }


                    reminderDataBase.addReminder(alarm);
                }//for
            } else {
                // A normal range, start 9 and end 17, gives nine reminders, 9 through 17; equal
                // start and end gives a single reminder.
                for (; hour <= oclockEndHour; hour++) {
                    PERIPHERAL_USER_REMINDER_CONTEXT alarm = new PERIPHERAL_USER_REMINDER_CONTEXT();
                    alarm.hour = hour;
                    alarm.minute = minute;
                    alarm.name = "o'clock alarm";
                    alarm.isOclockAlarm = true;
                    alarm.weekday = weekdays;
                    if (!oclockHours.contains(hour)) {
                        oclockHours.add(hour);
                    }

                    reminderDataBase.addReminder(alarm);
                }//for
            }
        }//if
    }


    private int alarmHour = 0;
    private int alarmMinute = 0;

    /**
     * Fallback weekday mask with all seven days set, used when the saved o'clock mask is zero.
     */
    private int defaultWeekdays = 127;

    /**
     * The order matters: loadReminders fills smartAlarms, refreshOclockSwitch rewrites the o'clock
     * reminders, refreshSmartAlarmList builds rows from smartAlarms, and setEditMode(true) shows
     * the switch list again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(logTag, "onResume is in");

        bindClingCommService();
        loadReminders();
        refreshOclockSwitch();
        refreshSmartAlarmList();
        // editMode is reset together with the view, so the next tap on an edit control opens the
        // edit list.
        editMode = true;
        setEditMode(true);
    }

    /**
     * A saved mask of zero is shown as every day, since 127 replaces it before the names are
     * built.
     */
    private void refreshWeekdays() {
        weekdays = ClingSharedPreferenceUtil.getInstance().getOclockWeekdays();
        if (weekdays == 0) {
            weekdays = defaultWeekdays;
        }

        oclockAlarmWeekdays.setText(getWeekdayNames(weekdays));
    }

}
