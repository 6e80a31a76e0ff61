/*
 * Shows the user's medication reminders for today and keeps local tables of pills, reminders,
 * pharmacies, doctors and contacts in step with the server. onCreate fires requests for contacts,
 * pills, the user's own contact and doctors, and fills remindItems from the local reminder table.
 * onResume registers the confirmation receiver, redraws the greeting and, when the network is
 * available, requests today's reminders behind a waiting dialog. Every server reply arrives in
 * responseCallback, which picks a branch by URL prefix: the pill reply chains the pharmacy and
 * full-reminder requests, the full-reminder reply rewrites the reminder table, and the today reply
 * merges server and local items and redraws. remindItems is the shared state that displayReminders
 * draws, the today reply replaces and the broadcast receiver marks confirmed.
 */
package com.tortavia.cling.homepage.medicine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.MedecineRemindView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;
import com.tortavia.clingsdk.database2.MedicineGuardianDb;
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Screen controller for the reminder list. Views are bound once in onCreate, and the list is
 * rebuilt from remindItems on every redraw rather than updated row by row.
 */
public class MedecineRemindMainActivity extends ClingFinalBaseActivity {
    private static final String       TAG = "MedecineRemindMainActivity";
    private LinearLayout              remindListLayout = null;
    private ScrollView remindScrollView = null;
    private TextView                  emptyRemindText;
    private boolean  showRemindFlag = true;
    
    /**
     * Toggled by the navigation bar's right button and handed to every row through bindRemind, so
     * a change only shows after the list is redrawn.
     */
    private boolean editMode = false;
    /**
     * Time token sent with the latest delete request; the delete reply is acted on only when it
     * echoes this same value back.
     */
    private long pendingDeleteTime = 0;
    /**
     * Reminder id of the latest delete request, recorded next to the time token.
     */
    private int pendingDeleteId=0;
    
    /**
     * List currently drawn. onCreate and the today reply replace or clear it, and confirmReceiver
     * flips confirmed flags on its items in place before redrawing.
     */
    private ArrayList<RemindItem> remindItems = new ArrayList<MedecineRemindMainActivity.RemindItem>();
    
    /**
     * One row of the list. remindTime is a full timestamp, either today's date plus the reminder's
     * hour and minute for local items or the server's "time" value for items from the today reply.
     * inToday is true for server items and for local ones whose weekday bit matches today, and is
     * cleared for local items appended after the server list.
     */
    private class RemindItem {
        PillReminderModel reminder;
        long remindTime;
        boolean confirmed;
        boolean inToday;
    }
    
    private TextView   addRemindView;
    private TextView   medHistoryView;
    private TextView   pharmacyView;
    private TextView   doctorView;
    private TextView   guardianView;
    private TextView   selfInfoTipView;
    private Button     fillInfoButton;

    
    /**
     * Orders items by their full timestamp, earliest first; used on lists built from the local
     * table, where every remindTime shares today's date.
     */
    class RemindTimestampComparator implements Comparator
    {
        public int compare(Object o1,Object o2){
            RemindItem m1 = (RemindItem)o1;
            RemindItem m2 = (RemindItem)o2;
            return Long.compare(m1.remindTime, m2.remindTime);
        }
    }
    
    /**
     * Orders items by clock time only: each timestamp minus the start of its own day. An item at
     * 8:00 on one day sorts before one at 9:00 on a later day, so server and local times from
     * different days line up by hour and minute.
     */
    class RemindTimeOfDayComparator implements Comparator
    {
        public int compare(Object o1,Object o2){
            RemindItem m1 = (RemindItem)o1;
            RemindItem m2 = (RemindItem)o2;
            
            long hour1 = m1.remindTime - TimeUtils.getDayStartTime(m1.remindTime);
            long hour2 = m2.remindTime - TimeUtils.getDayStartTime(m2.remindTime);
            return Long.compare(hour1, hour2);
        }
    }
    
    /**
     * Left empty; every click listener is attached in bindViews and refreshSelfInfo.
     */
    protected void initListeners() {
        
    }
    /**
     * Routes taps by view id. The three health-care entries open the same screen and differ only
     * in "med_healthcare_type": 0 for pharmacy, 1 for guardian, 2 for doctor, the same numbers the
     * response handlers pass to the MedHealthCare constructor.
     */
    private View.OnClickListener actionClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.tv_med_main_add_remind:
                    startPage (AddMedicineRemindNewActivity.class);
                    break;
                    
                case R.id.tv_med_main_med_history:
                    startPage (MedecineHistoryActivity.class);
                    break;
                    
                case R.id.tv_med_main_pharmacy:
                    // The Bundle variable declared in this case stays in scope for the later cases
                    // of the switch, but it is not assigned there, so each later case must create
                    // its own before use.
                    Bundle bundle = new Bundle ();
                    bundle.putInt("med_healthcare_type", 0);
                    startPage (MedecineHealthCareActivity.class, bundle);
                    break;
                    
                case R.id.tv_med_main_guardian:
                    bundle = new Bundle ();
                    bundle.putInt("med_healthcare_type", 1);
                    startPage (MedecineHealthCareActivity.class, bundle);
                    break;
                    
                case R.id.tv_med_main_doctor:
                    bundle = new Bundle ();
                    bundle.putInt("med_healthcare_type", 2);
                    startPage (MedecineHealthCareActivity.class, bundle);
                    break;

                case R.id.med_main_fill_info_btn:
                    startPage (MedMyRealInfoActivity.class);
                    break;
            }
        }
    };

    /**
     * Every lookup goes through findViewById, so this has to run after the content layout is in
     * place; the setOnClickListener calls would throw on a null view.
     */
    private void bindViews(){
        remindListLayout = (LinearLayout)findViewById(R.id.Llay_MedecineRemindMain_TodayRemindList);
        remindScrollView = (ScrollView)findViewById(R.id.Scrv_MedecineRemindMain_TodayRemindList);
        emptyRemindText = (TextView)findViewById(R.id.Txtv_MedecineRemindMain_TodayNoRemind);
        
        addRemindView = (TextView)findViewById(R.id.tv_med_main_add_remind);
        addRemindView.setOnClickListener(actionClickListener);
        medHistoryView = (TextView)findViewById(R.id.tv_med_main_med_history);
        medHistoryView.setOnClickListener(actionClickListener);
        pharmacyView = (TextView)findViewById(R.id.tv_med_main_pharmacy);
        pharmacyView.setOnClickListener(actionClickListener);
        guardianView = (TextView)findViewById(R.id.tv_med_main_guardian);
        guardianView.setOnClickListener(actionClickListener);
        doctorView = (TextView)findViewById(R.id.tv_med_main_doctor);
        doctorView.setOnClickListener(actionClickListener);

        selfInfoTipView = (TextView)findViewById(R.id.med_main_self_info_tip_tv);
        fillInfoButton = (Button)findViewById(R.id.med_main_fill_info_btn);
        fillInfoButton.setOnClickListener(actionClickListener);
    }

    /**
     * Reads the owner record from MedicineDoctorDb. With a non-empty name the fill-in button is
     * hidden and the tip shows greeting + name + tip text; otherwise the generic tip and the
     * button are shown.
     */
    private void refreshSelfInfo(){
        MedHealthCare care = MedicineDoctorDb.getInstance().getOwner();
        if(care != null && !TextUtils.isEmpty(care.getName())){
            fillInfoButton.setVisibility(View.GONE);
            String name = care.getName();

            String tipHead = getResources().getString(R.string.med_main_hello);
            String fillTip = getResources().getString(R.string.med_main_amity_tip);
            String totalTip = tipHead + name + fillTip;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(totalTip);

            // The colour and 55-pixel size spans cover just the name. With a six-character
            // greeting and the name "Ann", both spans run from index 6 to 9.
            ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources().getColor(R.color.medicine_item_green));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(55);
            stringBuilder.setSpan(nameSpan,tipHead.length(),tipHead.length()+name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(sizeSpan, tipHead.length(), tipHead.length()+name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            selfInfoTipView.setText(stringBuilder);
            // The tap target is attached only once a name exists; in the other branch only the
            // fill-in button opens the info screen.
            selfInfoTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPage (MedMyRealInfoActivity.class);
                }
            });

        }else{
            selfInfoTipView.setVisibility(View.VISIBLE);
            selfInfoTipView.setText(getResources().getString(R.string.med_main_self_info_tip));
            fillInfoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the current remindItems without reloading the table or asking the server.
     */
    private void refreshReminderList(){
        displayReminders(remindItems);
    }

    /**
     * Sets the title and shows the right-hand text button, whose label onNavRightClick later swaps
     * between the edit and done strings.
     */
    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.Nbar_MedecineRemindMain_Navigation);
        navigationBar.setNavTitle(R.string.Text_MedecineRemindMain_NavTitle);
        navigationBar.setNavRightTextColor(Color.WHITE);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightTextEnable(true);
        navigationBar.setNavRightText(R.string.Text_MedecineRemindMain_NavRight);
    }
    
    /**
     * Flips editMode, relabels the button to show the action the next tap will take, and rebuilds
     * every row so each gets the new flag.
     */
    @Override
    protected void onNavRightClick() {
        if(editMode){
            editMode = false;
            navigationBar.setNavRightText(R.string.TEXT_EDIT);
        }
        else{
            editMode = true;
            navigationBar.setNavRightText(R.string.TEXT_DONE);
        }
        
        refreshReminderList();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_medecineremindmain);
    }

    /**
     * Views are bound before the list is cleared, and the remote requests go out before the local
     * table is read, so the local list reflects the table as it was before any reply landed.
     * remindItems is filled here but is drawn only when a later reply, failure or broadcast calls
     * displayReminders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        
        bindViews ();
        remindListLayout.removeAllViews ();
        initRemoteData();

        ArrayList<RemindItem> remindTodays = this.loadLocalReminders(true);
        if(remindTodays!=null&&remindTodays.size()>0){
            // An empty or null local result clears the existing list object instead of replacing
            // it.
            remindItems = remindTodays;
        }
        else{
            remindItems.clear();
        }
    }
    
    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two calls must stay matched.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver (confirmReceiver);
    }
    
    /**
     * The receiver is registered for the confirmation action only, and it listens only while the
     * screen is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_AURA_PILLREMIND_CONFIRMED");
        registerReceiver (confirmReceiver, intentFilter);


            // The greeting is redrawn on every resume, so changes saved on the info screen show
            // when the user returns.
            refreshSelfInfo();
        
        // When offline, the method returns before the today request and the waiting dialog, so no
        // dialog is left waiting for a reply.
        if (ClingCommonUtil.isNetworkAvailable()==false)
            return;
        
        //request today reminders
        requestTodayReminders();
        
        // This dialog is dismissed by the today reply or by onNetworkFailed for the today URL.
        showDefaultWaitingDialog ();
    }

    /**
     * Each request helper below does nothing when networkRequester is null, and otherwise sends
     * the current user id with responseCallback as the listener. This one is sent from the allpill
     * reply, and its result is saved to MedicinePharmacyTable.
     */
    private void requestAllPharmacies(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getPharmacy (userId, responseCallback);
        }
    }

    /**
     * Its reply stores the pills and then chains the pharmacy and full-reminder requests.
     */
    private void requestAllPills(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getAllPills (userId, responseCallback);
        }
    }

    /**
     * Its reply stores guardians, type 1, in MedicineGuardianDb.
     */
    private void requestAllContacts(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getContact (userId, responseCallback);
        }
        
    }
    
    /**
     * Its reply stores the user's own record and redraws the greeting.
     */
    private void requestMyContact(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getMyContact (userId, responseCallback);
        }

    }
    
    /**
     * Its reply stores doctors, type 2, in MedicineDoctorDb.
     */
    private void requestAllDoctors(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getDoctor (userId, responseCallback);
        }

    }
    
    /**
     * Its reply rebuilds remindItems, redraws the list and dismisses the waiting dialog.
     */
    private void requestTodayReminders(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getTodayRemind (userId, responseCallback);
        }
    }

    /**
     * Its reply wipes and refills the local reminder table.
     */
    private void requestAllReminders(){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getAllRemind (userId, responseCallback);        
        }        
    }
    
    /**
     * The full-reminder and pharmacy requests are left out here because the pill reply sends them;
     * today's list is requested from onResume.
     */
    private void initRemoteData(){
        requestAllContacts();
        requestAllPills();
        requestMyContact();
        requestAllDoctors();

    }
    
    /**
     * Reads every stored reminder and splits it by today's weekday bit. Both groups get today's
     * date at the reminder's hour and minute, and each group is sorted by that time. The other-day
     * group is appended after today's group, so todayOnly true returns all reminders with today's
     * first, and false returns only the other-day group. An empty or null table gives an empty
     * list.
     */
    private ArrayList<RemindItem> loadLocalReminders(boolean todayOnly){
        //Load local reminders from db
        ArrayList<PillReminderModel> arrRemindAll = MedecineRemindDb.getInstance().getAllSortedByTime();
        
        ArrayList<RemindItem> arrRemaindToday = new ArrayList<MedecineRemindMainActivity.RemindItem>();
        ArrayList<RemindItem> arrRemindTomorrow = new ArrayList<MedecineRemindMainActivity.RemindItem>();
        
        if(arrRemindAll!=null && arrRemindAll.size() > 0){
            LogUtil.debug(TAG, "getLocalDbInfo arrRemindAll.size() is "+ arrRemindAll.size());
            
            long zeroTime = TimeUtils.getTodayStart ();
            long currentTimestamp = TimeUtils.getCurrentTime ();
            int currenweekDay = TimeUtils.getWeekday (currentTimestamp);
            for(PillReminderModel rm : arrRemindAll){
                // For example, with weekday 3 the test bit is 1 << 2 = 4, so a mask of 20 (binary
                // 10100) gives 20 & 4 = 4 and counts as today.
                boolean inToday = false;
                // bit (weekday - 1) of the reminder's weekday mask marks today
                if ((((1 << (currenweekDay - 1)) & rm.getWeekday ()) > 0))
                {
                    inToday = true;
                }
                
                // Reminder at 8:30: 8 * 3600 = 28800 plus 30 * 60 = 1800, so 30600 is added to the
                // start of today.
                long myHourSec = (long) (rm.getHour () * 60 * 60);
                long myTimestampSec = (long) (rm.getMinute () * 60);
                long myTodayTimestamp = zeroTime + myHourSec + myTimestampSec;
                
                if(inToday){
                    RemindItem remindItem = new RemindItem();
                    remindItem.reminder = rm;
                    remindItem.remindTime = myTodayTimestamp;
                    remindItem.confirmed = false;
                    remindItem.inToday = true;
                    
                    arrRemaindToday.add(remindItem);
                }
                else{
                    RemindItem remindItem = new RemindItem();
                    remindItem.reminder = rm;
                    remindItem.remindTime = myTodayTimestamp;
                    remindItem.confirmed = false;
                    remindItem.inToday = false;
                    
                    arrRemindTomorrow.add(remindItem);
                }
                
            }
            
            // The two groups are sorted apart so that today's reminders stay ahead of the others
            // after the append below.
            Collections.sort(arrRemaindToday, new RemindTimestampComparator());
            Collections.sort(arrRemindTomorrow, new RemindTimestampComparator());
            
            if(arrRemindTomorrow.size()>0){
                for(RemindItem i:arrRemindTomorrow){
                    arrRemaindToday.add(i);
                }
            }
            
        }        
        if (todayOnly == true)
        {
            return arrRemaindToday;
        }
        else
        {
            return arrRemindTomorrow;
        }
    }

    /**
     * Runs on the UI thread because it is called from network callbacks and the broadcast
     * receiver. An empty or null list hides the scroll view and shows the empty notice. Otherwise
     * all rows are removed and one MedecineRemindView is added per item, in list order.
     */
    private void displayReminders(final ArrayList<RemindItem> items){
        
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(items==null||items.size()<=0)
                {
                    //hide scrollview and show notice text
                    remindScrollView.setVisibility (View.GONE);
                    emptyRemindText.setVisibility (View.VISIBLE);
                    
                    return;
                }
                else
                {
                  //show scrollview and hide notice text
                    remindScrollView.setVisibility (View.VISIBLE);
                    emptyRemindText.setVisibility (View.GONE);

                }               
                // Clearing first means each call fully replaces the rows, so calling this twice
                // never duplicates them.
                remindListLayout.removeAllViews ();
                
                if(items!=null &&items.size()>0)
                {
                    for (RemindItem rmi : items)
                    {
                        
                        final MedecineRemindView remindView = new MedecineRemindView (MedecineRemindMainActivity.this, null);
                        LayoutParams lp = new LayoutParams (LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        // Two dip above and below each row, converted to pixels for the layout
                        // params.
                        lp.topMargin = ClingCommonUtil.dipToPx (2.0f);
                        lp.bottomMargin = ClingCommonUtil.dipToPx (2.0f);
                        
                        LogUtil.debug (TAG,"rmm.remindtimestamp is "+rmi.remindTime);
                        
                        // Stops adding rows once the activity is finishing; rows already added
                        // stay.
                        if (isFinishing () == true)
                        {
                            return;
                        }
                        
                        // Every row gets the same editMode, and its own confirmed and inToday
                        // flags, taken when the row is built.
                        remindView.bindRemind (rmi.reminder, rmi.remindTime,editMode,rmi.confirmed,rmi.inToday);
                        // A delete tap on a row hands its reminder id to the confirmation dialog
                        // rather than deleting straight away.
                        remindView.setOnRemindDelListener (new MedecineRemindView.OnRemindDelListener () {
                            
                            @Override
                            public void onRemindDelete (int reminderId)
                            {
                                confirmDeleteReminder (reminderId);
                                
                            }
                        });
                        remindListLayout.addView (remindView, lp);
                    }
                }
            }
        });
    }
    
    /**
     * Asks before deleting. Cancel only closes the dialog; OK sends the delete request and shows
     * the waiting dialog, which the delete failure path or the later today reply dismisses.
     */
    private void confirmDeleteReminder(final int remindId){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder (this);
        normalDialog.setTitle (getResources ().getString (R.string.Text_MedecineRemindMain_DelNoticeTitle));
        normalDialog.setMessage (getResources ().getString (R.string.Text_MedecineRemindMain_DelNoticeContent));
        normalDialog.setNegativeButton (getResources ().getString (R.string.TEXT_CANCEL),
                new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        dialog.dismiss ();
                    }
                });

        normalDialog.setPositiveButton (getResources ().getString (R.string.TEXT_OK),
                new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // do network request
                        deleteReminder (remindId);
                        showDefaultWaitingDialog ();
                        dialog.dismiss ();
                    }
                });
        // 显示
        normalDialog.create ().show ();

    }
    
    /**
     * The current time is kept as pendingDeleteTime and sent with the request, so the reply can be
     * matched to this delete even if an earlier one answers later.
     */
    private void deleteReminder(int remindId){
        if (networkRequester != null) {
            int        userId = AppState.getInstance().getCurrentUserId();
            pendingDeleteId = remindId;
            
            pendingDeleteTime = TimeUtils.getCurrentTime ();
            networkRequester.deletePillRemind(pendingDeleteTime, userId, remindId, responseCallback);
        }
    }
    
    /**
     * Single listener for every request on this screen. Each handler tells requests apart by
     * checking whether the URL starts with mServerBaseUrl plus a path such as "pill/today".
     */
    private ResponseListener responseCallback = new ResponseListener() {

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse httpResponse) {
            // Returns false for every raw response; the map-based onResponse below does the real
            // handling.
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String response) {
        }

        // Only the today and delete requests show a waiting dialog, so only they redraw the last
        // known list and dismiss it on failure. Failures of the other requests are ignored.
        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/today")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/deletereminder")){
                displayReminders(remindItems);
                dismissWaitingDialog ();
            }
        }

        // Each branch reads its payload from the reply's "data" map and logs the full map first.
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/allpharmacy"))
            {
                LogUtil.debug(TAG, "onResponse pill/allpharmacy map is "+ map.toString());
                
                // Each pharmacy entry is saved as a MedHealthCare of type 0.
                Map<String, Object> dataMap = ClingCommonUtil.getMap (map, "data");
                ArrayList<Map<String,Object>> arrMapPharmacys = ClingCommonUtil.getMapList (dataMap, "pharmacys");
                if(arrMapPharmacys!=null&&arrMapPharmacys.size()>0){
                    //Add all pharmacys to db

                    for(Map<String,Object> pharmacysMap : arrMapPharmacys){
                        MedHealthCare mc = new MedHealthCare (pharmacysMap, 0);
                        MedicinePharmacyTable.getInstance().save(mc);
                    }
                }

            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/allpill"))
            {
                // Builds one PillInfoModel per entry from the keys "id", "times", "totalnumber",
                // "remainder", "url", "name", "rx" and "phid", and saves it under the current user
                // id.
                LogUtil.debug(TAG, "onResponse pill/allpill map is "+ map.toString());                    
                Map<String, Object> dataMap = ClingCommonUtil.getMap (map, "data");
                ArrayList<Map<String,Object>> arrMapPills = ClingCommonUtil.getMapList (dataMap, "pills");
                if(arrMapPills!=null&&arrMapPills.size()>0){
                    //Add all pills to db
                    int userId = AppState.getInstance().getCurrentUserId();
                    for(Map<String,Object> pillMap : arrMapPills){

                        PillInfoModel pism = new PillInfoModel ();
                        pism.setPillId (ClingCommonUtil.getInteger (pillMap, "id"));
                        pism.setTimes (ClingCommonUtil.getFloat (pillMap,
                                "times"));
                        pism.setTotalNumber (ClingCommonUtil.getFloat (pillMap,
                                "totalnumber"));
                        pism.setRemainNumber (ClingCommonUtil.getFloat (pillMap,
                                "remainder"));
                        pism.setUrl (ClingCommonUtil.getString (pillMap,
                                "url"));
                        pism.setName (ClingCommonUtil.getString (pillMap,
                                "name"));
                        pism.setPrescription (
                                ClingCommonUtil.getString (pillMap, "rx"));
                        pism.setPhid (ClingCommonUtil.getInteger (pillMap,
                                "phid"));
                        
                        LogUtil.debug (TAG, "pism : "+ pism);
                        
                        MedecineInfoDb.getInstance().save(pism,userId);
                        
                    }
                }
                // The pills name their pharmacies (phid) and the reminders name the pills, so both
                // are loaded once the pills are in.
                //Load all pharmacys
                requestAllPharmacies();
                requestAllReminders ();

            }            
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/allreminder"))
            {
                LogUtil.debug(TAG, "onResponse pill/allreminder map is "+ map.toString());
                
                // The table is cleared before the insert loop, so afterwards it mirrors the server
                // list. A missing or empty "reminders" list leaves it empty.
                Map<String, Object> dataMap = ClingCommonUtil.getMap (map, "data");
                ArrayList<Map<String,Object>> arrMapReminders = ClingCommonUtil.getMapList (dataMap, "reminders");
                
                //Clear first
                MedecineRemindDb.getInstance().clear ();

                if(arrMapReminders!=null&&arrMapReminders.size()>0){
                    for(Map<String,Object> reminderMap : arrMapReminders){

                        // Server entries carry the id, local id, hour, minute, weekday mask and a
                        // pill id string; these are the fields loadLocalReminders later reads
                        // back.
                        PillReminderModel rem = new PillReminderModel();
                        rem.setReminderId (ClingCommonUtil.getInteger (reminderMap,
                                "id"));
                        rem.setLocalId (ClingCommonUtil.getInteger (reminderMap,
                                "localid"));
                        rem.setHour (ClingCommonUtil.getInteger (reminderMap,
                                "hour"));
                        rem.setMinute (ClingCommonUtil.getInteger (reminderMap,
                                "minute"));
                        rem.setWeekday (ClingCommonUtil.getInteger (reminderMap,
                                "weekday"));

                        rem.setPillIds (ClingCommonUtil.getString (reminderMap,
                                "pillids"));                            
                        
                        MedecineRemindDb.getInstance().insertReminder(rem);
                    }
                    
                }
                
                // Runs only after the table has been rewritten, so anything these calls read from
                // MedecineRemindDb already holds the server list. The list fetched just below is
                // only used for logging.
                if (communicatorService != null) {
                    LogUtil.debug (TAG, "delete to device");
                    
                    ArrayList<PillReminderModel> arrRemindAll = MedecineRemindDb.getInstance().getAllSortedByTime();
                    if(arrRemindAll!=null&&arrRemindAll.size()>0){
                        LogUtil.debug (TAG, "db remind size is "+arrRemindAll.size());
                    }
                    else{
                        LogUtil.debug (TAG, "db remind is null or size ==0");
                    }
                    

                    communicatorService.setPillReminderInfo ();
                    communicatorService.sendPillReminderInfo ();
                }

            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/today")){
                // Builds today's items from "datas". Each item gets the server id, local id, a
                // comma-joined pill id string, the "time" timestamp and a confirmed flag; hour,
                // minute and weekday are not set on these models.
                LogUtil.debug(TAG, "onResponse pill/today map is "+ map.toString());

                Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
                ArrayList<Map<String,Object>> arrMapReminds = ClingCommonUtil.getMapList(dataMap, "datas");

                ArrayList<RemindItem> arrRemindToday = new ArrayList<MedecineRemindMainActivity.RemindItem> ();
                
                
                if(arrMapReminds!=null&&arrMapReminds.size()>0){
                    LogUtil.debug(TAG, "pill/today arrMapReminds.size() is  "+ arrMapReminds.size());                      
                    
                    for(Iterator<Map<String,Object>> it = arrMapReminds.iterator();it.hasNext();){

                        Map<String,Object> pm = it.next();
                        
                        PillReminderModel rm = new PillReminderModel ();
                        rm.setReminderId (ClingCommonUtil.getInteger (pm,
                                "id"));
                        rm.setLocalId (ClingCommonUtil.getInteger (pm,
                                "localid"));

                        
                        //Add pill ids                            
                        final ArrayList<Map<String,Object>> arrPills = ClingCommonUtil.getMapList (pm, "pills");
                        StringBuilder pillBuffer = new StringBuilder ();
                        if(arrPills!=null&&arrPills.size()>0)
                        {
                            // Joins the pill ids without a trailing comma. Pills with ids 4, 7 and
                            // 9 give "4,7,9".
                            for(int i = 0; i < arrPills.size() ; i++){
                                if(i==arrPills.size()-1)
                                    pillBuffer.append (String.format ("%d", ClingCommonUtil.getInteger (arrPills.get (i),
                                            "id")));
                                else
                                    pillBuffer.append (String.format ("%d,", ClingCommonUtil.getInteger (arrPills.get (i),
                                            "id")));
                            }
                        }
                        rm.setPillIds (pillBuffer.toString ());
                        
                        
                        RemindItem remindItem = new RemindItem();
                        remindItem.reminder = rm;
                        // Any "isconfirm" value above zero counts as confirmed.
                        remindItem.confirmed = ClingCommonUtil.getInteger(pm, "isconfirm") > 0 ? true:false;
                        remindItem.remindTime = ClingCommonUtil.getLong(pm, "time");
                        remindItem.inToday = true;
                        
                        arrRemindToday.add (remindItem);
                    }
                    

                }
                
                // Server items are ordered by clock time, since their timestamps come from the
                // server rather than from today's start.
                Collections.sort(arrRemindToday, new RemindTimeOfDayComparator());
                
                //The remaind use local reminder
                ArrayList<RemindItem> arrRemindTotal = loadLocalReminders(true);
                // Collects local reminders whose id appears nowhere in the server list. Each is
                // marked inToday false, even if its weekday bit matched today.
                ArrayList<RemindItem> arrRemindTodayTemp = new ArrayList<MedecineRemindMainActivity.RemindItem> ();
                
                
                if(arrRemindTotal!=null&&arrRemindTotal.size()>0){
                    LogUtil.debug(TAG, "arrRemindTotal.size() is "+arrRemindTotal.size());
                    
                    Iterator<RemindItem> iter = arrRemindTotal.iterator();                        
                    while(iter.hasNext()){
                        RemindItem ri = iter.next();
                        LogUtil.debug(TAG, "arrRemindTotal reminderid is "+ri.reminder.getReminderId ());              
                        
                        boolean itemExsit = false;
                        Iterator<RemindItem> iterToday = arrRemindToday.iterator(); 
                        
                        while (iterToday.hasNext ())
                        {
                            RemindItem riToday = iterToday.next ();
                            LogUtil.debug(TAG, "arrRemindTotal reminderid is "+ri.reminder.getReminderId ());
                            LogUtil.debug(TAG, "rmdtoday reminderid is "+riToday.reminder.getReminderId ()); 
                            
                            // A match only sets the flag; the loop keeps scanning the rest of the
                            // server list. With server ids 12 and 15 and local ids 12, 15 and 20,
                            // only 20 is kept.
                            if(ri.reminder.getReminderId ()==riToday.reminder.getReminderId ()){
                                itemExsit = true;
                                continue;
                            }                                
                        }
                        if(itemExsit == false){
                            ri.inToday = false;
                            arrRemindTodayTemp.add (ri);
                        }
                    }                                                                    
                }        
                
                // Leftover local items are sorted by clock time and placed after every server
                // item, so the final order is the server group, then the local group.
                if(arrRemindTodayTemp.size() > 0){
                    Collections.sort(arrRemindTodayTemp, new RemindTimeOfDayComparator());
                    
                    arrRemindToday.addAll (arrRemindTodayTemp);

                }
                
                // An empty merge clears the current list object; otherwise remindItems points at
                // the new list, and confirmReceiver works on that new list from here on.
                if(arrRemindToday.size()>0){
                    LogUtil.debug(TAG, "arrRemindToDisplay.size() is "+ arrRemindToday.size());
                    
                    remindItems = arrRemindToday;
                }
                else{
                    remindItems.clear ();
                }
                
                displayReminders(remindItems);
                
                
                dismissWaitingDialog ();
            }            
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/mycontact")){
                LogUtil.debug(TAG, "onResponse pill/mycontact map is "+ map.toString());
                
                // Saves the user's own record only when "my" exists and has a non-empty name. It
                // goes into MedicineDoctorDb, the table refreshSelfInfo reads through getOwner,
                // with owner set to 1.
                Map<String, Object> contactsMap = ClingCommonUtil.getMap(map, "data");
                Map<String, Object> myMap = ClingCommonUtil.getMap(contactsMap, "my");
                MedHealthCare myContact = new MedHealthCare ();
                if(myMap!=null&&TextUtils.isEmpty (ClingCommonUtil.getString (myMap, "name"))==false){
                    myContact.setId (ClingCommonUtil.getInteger (myMap, "id"));
                    myContact.setName (ClingCommonUtil.getString (myMap, "name"));
                    myContact.setPhone (ClingCommonUtil.getString (myMap, "phone"));
                    myContact.setCountry (ClingCommonUtil.getString (myMap, "country"));
                    myContact.setProvince (ClingCommonUtil.getString (myMap, "province"));
                    myContact.setCity (ClingCommonUtil.getString (myMap, "city"));
                    myContact.setAddress (ClingCommonUtil.getString (myMap, "address"));
                    myContact.setBirthDate (ClingCommonUtil.getString (myMap, "dob"));
                    myContact.setZipcode (ClingCommonUtil.getString (myMap, "zipcode"));
                    myContact.setOwner (1);
                    
                    MedicineDoctorDb.getInstance ().insert (myContact);
                    // The greeting update touches views, so it is posted to the UI thread.
                    runOnUiThread (new Runnable ()
                    {
                        
                        @Override
                        public void run ()
                        {
                            refreshSelfInfo();
                        }
                    });
                    
                }
                
            }

            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/alldoctor")){
                // Doctor entries are stored as MedHealthCare type 2 in MedicineDoctorDb, the same
                // table that holds the owner record.
                LogUtil.debug(TAG, "onResponse pill/alldoctor map is "+ map.toString());
                
                Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
                ArrayList<Map<String,Object>> arrMapGuardians = ClingCommonUtil.getMapList(dataMap, "doctors");
                if(arrMapGuardians!=null&&arrMapGuardians.size()>0){
                    //Add all doctors to db

                    for(Map<String,Object> doctorMap : arrMapGuardians){
                        MedHealthCare mc = new MedHealthCare (doctorMap, 2);
                        MedicineDoctorDb.getInstance().insert(mc);
                    }
                }
                
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/allcontact")){
                // Contact entries are stored as MedHealthCare type 1 in MedicineGuardianDb.
                LogUtil.debug(TAG, "onResponse pill/allcontact map is "+ map.toString());

                Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
                ArrayList<Map<String,Object>> arrMapGuardians = ClingCommonUtil.getMapList(dataMap, "contacts");
                if(arrMapGuardians!=null&&arrMapGuardians.size()>0){
                    //Add all guardians to db

                    for(Map<String,Object> guardianMap : arrMapGuardians){
                        MedHealthCare mc = new MedHealthCare (guardianMap, 1);
                        MedicineGuardianDb.getInstance().insert(mc);
                    }
                }
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"pill/deletereminder")){
                LogUtil.debug(TAG, "onResponse pill/deletereminder map is "+ map.toString());
                
                Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
                
                long deltimestamp = ClingCommonUtil.getLong (dataMap,
                        "time");
                final int deltid = ClingCommonUtil.getInteger (dataMap,
                        "id");
                
                // The echoed "time" is matched against the token sent by deleteReminder, so a
                // response to an earlier delete is ignored. On a match, the local reminder table is
                // reloaded and today's list is fetched again, and that handler redraws the list and
                // dismisses the waiting dialog.
                if(pendingDeleteTime==deltimestamp){
                    
                    // The success toast shows before the reloads, and both reloads go out
                    // together; the today reply is what clears the waiting dialog the delete
                    // opened.
                    showToast (R.string.Text_MedecineRemindMain_DeleteSuccess, 0);
                    requestAllReminders ();
                    requestTodayReminders ();
                    
                }
            }

            // Every branch, and any unmatched URL, ends with false.
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
        }

    };

    /**
     * Handles confirmations from the device service. The bundle extra and the string list inside
     * it both use the key "pillremindinfo". Each entry has the form "id,timestamp"; every matching
     * row is marked confirmed and the list is redrawn once at the end.
     */
    private BroadcastReceiver     confirmReceiver                    = new BroadcastReceiver ()
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            final String action = intent.getAction ();
            
            if ("com.tortavia.cling.bleservice.ACTION_CLING_AURA_PILLREMIND_CONFIRMED"
                    .equals (action))
            {
                LogUtil.debug (TAG, "get ACTION_CLING_AURA_PILLREMIND_CONFIRMED ");
            }
            else
            {
                return;
            }

            // A missing bundle stops processing without a redraw.
            Bundle bt = intent
                    .getBundleExtra ("pillremindinfo");
            if (bt == null)
            {
                LogUtil.debug (TAG, "pillremindinfo bundle is null");
                return;
            }
            final ArrayList<String> arrStr = bt
                    .getStringArrayList (
                            "pillremindinfo");
            if (arrStr != null && arrStr.size() > 0)
            {
                for (String confirmStr : arrStr)
                {
                    LogUtil.debug (TAG, "Pillremindinfo Str is " + confirmStr);

                    if (confirmStr == null)
                    {
                        continue;
                    }
                    // Entries with fewer than two comma parts are skipped, and parts after the
                    // second are ignored. "12,5000" yields id 12 and timestamp 5000.
                    String[] splitStr = confirmStr.split (",");
                    if (splitStr.length < 2)
                    {
                        continue;
                    }
                    int id;
                    long timestamp;
                    // A non-numeric id or timestamp skips only that entry; the other entries are
                    // still processed.
                    try
                    {
                        id = Integer.valueOf (splitStr[0]).intValue ();
                        timestamp = Long.valueOf (splitStr[1]).longValue ();
                    }
                    catch (NumberFormatException e)
                    {
                        LogUtil.debug (TAG, "Pillremindinfo Str is malformed");
                        continue;
                    }
                    
                    // A row is confirmed only when both its reminder id and its exact remindTime
                    // match, so the timestamp must use the same units as the row's remindTime.
                    // Rows with a null reminder compare with id 0.
                    if(remindItems!=null&&remindItems.size()>0){
                        for(RemindItem rmdi : remindItems){
                            int rmdId = 0;
                            
                            if(rmdi.reminder!=null)
                            {
                                rmdId= rmdi.reminder.getReminderId ();
                            }
                            
                            if(rmdId==id&&rmdi.remindTime==timestamp){
                                rmdi.confirmed = true;
                                continue;
                            }
                        }
                    }
                }
                
                // One redraw after all entries keeps the row rebuild to a single pass per
                // broadcast.
                displayReminders (remindItems);
            }
            else
            {
                // An empty or missing list is only logged and leaves the rows as they are.
                if (arrStr == null)
                {
                    LogUtil.debug (TAG, "arrStr==null");
                }
                else
                {
                    LogUtil.debug (TAG, "arrStr.size is " + arrStr.size ());
                }
            }

        }
    };
}
