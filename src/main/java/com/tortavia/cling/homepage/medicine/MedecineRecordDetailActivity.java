/*
 * Shows one pill reminder taken from intent extras: its time of day, whether it is finished, and
 * one row per listed pill filled from MedecineInfoDb. refreshView draws everything from the
 * fields. It runs on each resume and whenever the state turns finished, either after a successful
 * pill/confirm request started by the mark button or on a device broadcast for the same reminder
 * id and time. onCreate parses the extras before onResume's first refreshView, an order the
 * Activity lifecycle provides.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.MedecineRecordDetailView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MedecineRecordDetailActivity extends ClingFinalBaseActivity {
    
    private static final String TAG = MedecineRecordDetailActivity.class.getSimpleName();
    
    private RelativeLayout  stateLayout = null;
    private TextView        amPmText = null;
    private TextView        dayTimeText = null;
    private TextView        stateText = null;
    private TextView        markButton = null;
	private LinearLayout 	 medicineContainer = null;
    
    /**
     * Owner of the reminder, replaced by the "userid" extra. Pill info is read for this user, and
     * the mark button is shown only when it equals the logged-in user.
     */
    private int             userId = AppState.getInstance().getCurrentUserId();
    /**
     * True once the reminder is finished. It starts from the "remindstate" extra and is set by a
     * confirm response or a matching broadcast.
     */
    private boolean         remindState = false;
    private int             remindId;
    /**
     * Scheduled time in seconds, since markClickListener compares it with getNowSeconds.
     */
    private long            timestamp;
    private String          pillsInfo;
    
    /**
     * One map per pill holding its id and dose amount as strings. refreshView parses them again on
     * every refresh.
     */
    private ArrayList<Map<String, Object>>  pillList = new ArrayList<Map<String, Object>>();

    protected void onSetupData() {
        
    }
    
    @Override
    protected void initNavigationBar() {

        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_MedecineRecordDetail_Navigation);
        navigationBar.setNavTitle(R.string.Text_MedecineRecordDetail_NavTitle);
    }
    
    private void initViews(){
        stateLayout = (RelativeLayout) findViewById(R.id.Rlay_MedecineRecordDetail_State);
        amPmText    = (TextView) findViewById(R.id.Txtv_MedecineRecordDetail_AMPM);
        dayTimeText = (TextView) findViewById(R.id.Txtv_MedecineRecordDetail_Daytime);
        stateText   = (TextView) findViewById(R.id.Txtv_MedecineRecordDetail_State);
        markButton  = (TextView) findViewById(R.id.Txtv_MedecineRecordDetail_Mark);
		medicineContainer = (LinearLayout) findViewById(R.id.Llay_MedecineRecordDetail_MedecineContainer);
        
        markButton.setOnClickListener(markClickListener);
    }
    
    /**
     * Confirming is refused before the scheduled time. At or after it, the request is sent.
     */
    private View.OnClickListener markClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TimeUtils.getNowSeconds() < timestamp) {
                showToast(R.string.Txtv_MedecineRecordDetail_NotOnTimeHint);
            } else{
                confirmPill();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        LogUtil.enableTag(TAG);
        initViews();
        parseIntentExtras();
    }
   
    /**
     * Matches each "reminderId,time" entry against this screen's reminder. A match marks it
     * finished without a network request.
     */
    private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.tortavia.cling.bleservice.ACTION_CLING_AURA_PILLREMIND_CONFIRMED".equals(intent.getAction())) {
                LogUtil.info(TAG, "get ACTION_CLING_AURA_PILLREMIND_CONFIRMED ");
                Bundle bundle = intent.getBundleExtra("pillremindinfo");
                ArrayList<String> arrDuration = bundle.getStringArrayList("pillremindinfo");
                if (arrDuration!=null && arrDuration.size()>0) {
                    for (String str : arrDuration) {
                        String[] arrStr = str.split(",");
                        int id = Integer.valueOf(arrStr[0]);
                        long times = Long.valueOf(arrStr[1]);
                        if (remindId == id && timestamp == times) {
                            remindState = true;
                            refreshView();
                        }
                    }
                }
            }
        }
    };
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Pairs with the registration in onResume. An unpaired unregister would throw.
        this.unregisterReceiver(confirmReceiver);
    }
   
    @Override
    protected void onResume(){
        super.onResume();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_AURA_PILLREMIND_CONFIRMED");
        this.registerReceiver(confirmReceiver, intentFilter);
        refreshView();
    }
    
    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_medecinerecorddetail);
    }
    
    /**
     * With pillinfo "12,1.5,7,2" this builds two maps: pillid "12" with pilltimes "1.5", and
     * pillid "7" with pilltimes "2". Without extras every field keeps its default and pillList
     * stays empty.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent!=null) {
            Bundle intentBundle = intent.getExtras();
            if (intentBundle!=null) {
                userId = intentBundle.getInt("userid");
                remindState = intentBundle.getBoolean("remindstate");
                timestamp = intentBundle.getLong("timestamp");
                remindId = intentBundle.getInt("remindid");
                pillsInfo = intentBundle.getString("pillinfo");
                LogUtil.info(TAG, "remindtime : %d, remindid : %d, remindstate : %b, mstrPillsInfo :%s", 
                        timestamp,remindId,remindState,pillsInfo);
                // Pill info comes as "id,times,id,times,..."
                String[] arrStr = pillsInfo.split(",");
                LogUtil.info(TAG, "arrstr length : %d ", arrStr.length);
                for (int i = 0; i < arrStr.length; i+=2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("pillid", arrStr[i]);
                    map.put("pilltimes", arrStr[i+1]);
                    pillList.add(map);
                }
            }
        }
    }
    
    /**
     * Posted to the UI thread because it is also reached from the network listener and the
     * broadcast receiver.
     */
    private void refreshView(){
          runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long dayTime = TimeUtils.getDayBeginTime(timestamp);
                    // Seconds since the start of the day. A reminder at 14:30 gives 52200, which
                    // is not below 43200, so PM is shown and formatClock(52200) fills the clock
                    // text.
                    long leftTime = timestamp - dayTime;
                    amPmText.setText(getResources().getText(leftTime<(3600*12) ? R.string.Text_Unit_AM : R.string.Text_Unit_PM));
                    LogUtil.info(TAG, "daytime : %d", leftTime);
                    long hour = leftTime/3600;
                    long min  = (leftTime%3600)/60;
                    
                    String daytimeString = TimeUtils.formatClock(leftTime);
                    dayTimeText.setText(daytimeString);
                    
                    // The finished state hides the mark button and uses the reminder colour.
                    // Otherwise the button is shown, unless the user check below hides it.
                    if (remindState) {
                        stateLayout.setBackgroundColor(getResources().getColor(R.color.bubbledetail_bg_reminder_startcolor));
                        stateText.setText(getResources().getText(R.string.Text_MedecineRecordDetail_FinishedState));
                        markButton.setVisibility(View.GONE);
                    } else{
                        stateLayout.setBackgroundColor(getResources().getColor(R.color.bubbledetail_bg_manual_startcolor));
                        stateText.setText(getResources().getText(R.string.Text_MedecineRecordDetail_AvailableState));
                        markButton.setVisibility(View.VISIBLE);
                          }
                    // Only the logged-in user may confirm a reminder
                    if (userId!=AppState.getInstance().getCurrentUserId()) {
                        markButton.setVisibility(View.GONE);
                    }
                    // Rows are cleared first so repeated refreshes don't stack duplicate pill
                    // rows. Pills missing from MedecineInfoDb for this user are skipped.
                    medicineContainer.removeAllViews();
                    for (Map<String, Object> map : pillList) {
                        
                        int pillId = Integer.valueOf(ClingCommonUtil.getString(map, "pillid"));
                        PillInfoModel pism = MedecineInfoDb.getInstance().getByPillAndUser(pillId, userId);
                        LogUtil.info(TAG, "pillid==%d",Integer.valueOf(pillId));
                        if (pism == null) {
                            LogUtil.info(TAG, "pism==null");
                            continue;
                        }
                        float pilltimes = Float.valueOf(ClingCommonUtil.getString(map, "pilltimes"));
                        MedecineRecordDetailView medecineView = new MedecineRecordDetailView(MedecineRecordDetailActivity.this, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                ClingCommonUtil.dpToPx(90.0f));
                        // Each row shows the stored url, name and remaining count, with the dose
                        // amount taken from the intent.
                        medecineView.bindRecord(userId, pism.getUrl(), pism.getName(), pism.getRemainNumber(), pilltimes);
                        medicineContainer.addView(medecineView,layoutParams);
                    }
                }
            });
        
    }
    
    private ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest ur, String response)
        {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest ur, HttpResponse response)
        {

            return false;
        }

        @Override
        public boolean onResponse(UploadRequest ur, HashMap<String, Object> map) {

            // A successful confirm marks the reminder finished. The response content is only
            // logged.
            if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/confirm")){
                LogUtil.info(TAG, "onResponse pill/confirm map is " + map.toString());
                remindState = true;
                refreshView();
            }
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest ur, Object response)
        {

        }

        @Override
        public void onNetworkFailed(UploadRequest ur, Object response)
        {
        }

    };
    
    /**
     * Sends a one-entry list holding the reminder id and its scheduled time.
     */
    private void confirmPill() {
        if (networkRequester!=null) {
            // The confirmation is sent under getCurrentUserId(). refreshView hides the button whenever
            // userId differs from that value.
            int id = AppState.getInstance().getCurrentUserId();
            ArrayList<Map<String, Object>> arrMapPill = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", remindId);
            map.put("time", timestamp);
            arrMapPill.add(map);
            networkRequester.confirmRemind(id, arrMapPill, networkListener);
        }
    }
}
