/*
 * Shows a user's pill reminder history as a day-grouped list that pages in from the server as the
 * user scrolls. Each resume wipes the user's cached history in MedecineHistoryDb and requests page
 * 1. When a user other than the cached one is shown, that user's pills are first fetched into
 * MedecineInfoDb. Every history page is saved to the database, then the cell list is rebuilt from
 * the database by loadHistory and addHistoryCells and handed to the RecyclerView adapter. The
 * adapter's last-item callback asks for more pages until the number of received days reaches the
 * server's total, and a pill-confirm broadcast marks matching cells finished.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.MedicineHistoryAdapter;
import com.tortavia.cling.adapter.MedicineHistoryAdapter.MedicineHistoryCellModel;
import com.tortavia.cling.adapter.MedicineHistoryAdapter.OnLastItemListener;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.MedecineHistoryDb;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.model.PillHistoryModel;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MedecineHistoryActivity extends ClingFinalBaseActivity{
    
    private static final String TAG = MedecineHistoryActivity.class.getSimpleName();
    private RecyclerView    recyclerView = null;
    /**
     * 1-based page number sent with each history request; onResume resets it to 1 and loadNextPage
     * raises it.
     */
    private int mnPageIndex = 1;
    private int mnPageSize = 15;
    /**
     * Defaults to the logged-in user. onCreate replaces it with the "userid" extra whenever the
     * intent carries any extras, and Bundle.getInt gives 0 if that key is absent.
     */
    private int mnUserid = AppState.getInstance().getCurrentUserId();
    private int mnHistoryCount = mnPageSize;
    
    //总天数和已加载天数
    private int mnTotalDayCounts = 0;
    private int mnCurDayCounts = 0;
    
    private boolean mbReachedBottom = false;
    private long    mlLastBubbleTime = 0;
    
    protected void onSetupData() {
        
    }
    
    @Override
    protected void initNavigationBar() {

        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_MedecineHistory_Navigation);
        navigationBar.setNavTitle(R.string.Text_MedecineHistory_NavTitle);
    }
    
    /**
     * Installed in onCreate; its only override is onLayoutChildren, because marrCellDataList is
     * cleared and refilled while the adapter is attached.
     */
    public class MyLinearLayoutManager extends LinearLayoutManager{

        public MyLinearLayoutManager(Context context) {
            super(context);
        }
        
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Swallow layout crashes caused by the data set changing while laying out
            try {
                super.onLayoutChildren(recycler, state);  
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }  
        }
        
    }
    
    /**
     * Header and record cells mixed, in display order. The adapter holds this same list object, so
     * it must be changed in place (clear/add), never reassigned, and followed by refreshAdapter.
     */
    private ArrayList<MedicineHistoryCellModel>   marrCellDataList = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(TAG);
        
        
        recyclerView = (RecyclerView) findViewById(R.id.Rclv_MedecineHistory_HisContainer);
        MyLinearLayoutManager mla = new MyLinearLayoutManager(this);
        mla.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mla);
        
        marrCellDataList = new ArrayList<MedicineHistoryCellModel>();
        
        Intent intent = getIntent();
        if (intent!=null) {
            Bundle intentBundle = intent.getExtras();
            if (intentBundle!=null) {
                mnUserid = intentBundle.getInt("userid");
            }
        }
       
        LogUtil.info(TAG, "mnUserid is "+mnUserid);
        
        // Shows whatever the database still holds, until onResume deletes it and the network
        // response replaces it.
        loadHistory(mnUserid);
        // Keeps onLastItem from paging until the first history response has been applied.
        mbDataReachEnd = false;
        refreshAdapter();
    }
  
    
   /**
    * Each string in the "pillremindinfo" list is read as "reminderId,pillTime". For example
    * "5,3600" marks finished every cell whose record has reminder id 5 and pill timestamp 3600,
    * and both must match.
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
                        if (marrCellDataList!=null && marrCellDataList.size()>0) {
                            for (MedicineHistoryCellModel mhcm : marrCellDataList) {
                                if (mhcm.phsm!=null && mhcm.phsm.getPillTimeStamp() == times && mhcm.phsm.getReminderId() == id) {
                                    mhcm.phsm.setFinished(true);
                                }
                            }
                            // Refreshes once per broadcast entry, after every cell has been
                            // checked against that entry.
                            refreshAdapter();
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
        
        // Pairs with the registration in onResume. Unregistering a receiver that isn't registered
        // throws, so the two calls must stay in these matching lifecycle methods.
        this.unregisterReceiver(confirmReceiver);
    }
   
    @Override
    protected void onResume(){
        super.onResume();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_AURA_PILLREMIND_CONFIRMED");
        this.registerReceiver(confirmReceiver, intentFilter);
        
        // Each resume restarts paging: page 1, no counted days, and the user's cached history
        // removed, so the database ends up holding only the pages fetched from now on.
        if (!ClingSharedPreferenceUtil.getInstance().isLoggedOut()) {
            mnPageIndex = 1;
            marrDate.clear();
            MedecineHistoryDb.getInstance().deleteByUser(mnUserid);
            showDefaultWaitingDialog();
            // For a user other than the cached one, the pill list is loaded first so
            // MedecineInfoDb holds that user's pills. The pill/allpill handler then requests the
            // history page itself.
            if (AppState.getInstance().getCachedUserInfo().userId != mnUserid) {
                requestHistoryForUser(mnUserid);
            } else {
                requestHistoryPage();
            }
        }
    }
    
    /**
     * Dates of the daily reports received since the last resume. Its size is compared with
     * mnTotalDayCounts to decide whether another page exists.
     */
    private ArrayList<Long> marrDate = new ArrayList<Long>();
    private MedicineHistoryAdapter mhAdapter = null;

    ResponseListener networkListener = new ResponseListener() {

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
        public boolean onResponse(UploadRequest ur, HashMap<String, Object> map)
        {

            // Each pill is saved under mnUserid. History is requested afterwards even when the
            // list is empty, so it is the history response that dismisses the waiting dialog.
            if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allpill")){
                LogUtil.info(TAG, "onResponse pill/allpill map is " + map.toString());
                Map<String, Object> data = ClingCommonUtil.getMap(map, "data");
                ArrayList<Map<String, Object>> arrpills = ClingCommonUtil.getMapList(data, "pills");
                if (arrpills!=null && arrpills.size()>0) {
                    for (Map<String, Object> pill : arrpills) {
                        PillInfoModel pism = new PillInfoModel();
                        pism.setPillId(ClingCommonUtil.getInt(pill, "id"));
                        pism.setTimes(ClingCommonUtil.getFloat(pill, "times"));
                        pism.setTotalNumber(ClingCommonUtil.getFloat(pill, "totalnumber"));
                        pism.setRemainNumber(ClingCommonUtil.getFloat(pill, "remainder"));
                        pism.setUrl(ClingCommonUtil.getString(pill, "url"));
                        pism.setName(ClingCommonUtil.getString(pill, "name"));
                        MedecineInfoDb.getInstance().save(pism, mnUserid);
                    }
                }
                requestHistoryPage();
            }
            else if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/history")){
                dismissWaitingDialog();
                
                mnHistoryCount = 0;
                LogUtil.info(TAG, "onResponse pill/history map is " + map.toString());
               ArrayList<PillHistoryModel> arrHistory = new ArrayList<PillHistoryModel>();
               Map<String,Object> data = ClingCommonUtil.getMap(map, "data");
               // Server total, which loadNextPage compares with the number of daily reports
               // received so far.
               mnTotalDayCounts = ClingCommonUtil.getInt(data, "totalcount");
               ArrayList<Map<String,Object>> arrMapDailyReports = ClingCommonUtil.getMapList(data, "datas");
               LogUtil.info(TAG, "arrMapDailyReports.size is "+(arrMapDailyReports == null ? 0 : arrMapDailyReports.size()));
               if (arrMapDailyReports!=null&&arrMapDailyReports.size()>0) {
                   // Each record of the page gets its own local timestamp (the table's key), one apart
                   long sendsec = TimeUtils.getNowMillis();
                   for (Map<String,Object> mapDailyReport : arrMapDailyReports) {
                       Long lDate = ClingCommonUtil.getLong(mapDailyReport, "date");
                       marrDate.add(lDate);
                       ArrayList<Map<String,Object>> arrMapOnedayHistory = ClingCommonUtil.getMapList(mapDailyReport, "history");
                       LogUtil.info(TAG, "arrMapOnedayHistory.size is "+(arrMapOnedayHistory == null ? 0 : arrMapOnedayHistory.size()));
                       LogUtil.info(TAG, "arrMapOnedayHistory is "+arrMapOnedayHistory);
                       if (arrMapOnedayHistory!=null&&arrMapOnedayHistory.size()>0) {
                           mnHistoryCount += arrMapOnedayHistory.size();
                           for (Map<String,Object> mapOneday : arrMapOnedayHistory) {
                               PillHistoryModel phsm = new PillHistoryModel();
                               phsm.setTimeStamp(sendsec++);
                               
                               phsm.setPillTimeStamp(ClingCommonUtil.getLong(mapOneday, "time"));
                               phsm.setReminderId(ClingCommonUtil.getInt(mapOneday, "id"));
                               // Any positive isconfirm counts as confirmed.
                               phsm.setFinished(ClingCommonUtil.getInt(mapOneday, "isconfirm") > 0 ? true : false);
                               ArrayList<Map<String,Object>> arrMapPillDetail = ClingCommonUtil.getMapList(mapOneday, "pills");
                               if (arrMapPillDetail!=null && arrMapPillDetail.size()>0) {
                                   ArrayList<PillInfoModel> arrPillDetail = new ArrayList<PillInfoModel>();
                                   for (Map<String,Object> mapPillDetail : arrMapPillDetail) {
                                       PillInfoModel pillInfoModel = new PillInfoModel();
                                       pillInfoModel.setPillId(ClingCommonUtil.getInt(mapPillDetail, "id"));
                                       pillInfoModel.setTimes(ClingCommonUtil.getFloat(mapPillDetail, "times"));
                                       pillInfoModel.setTotalNumber(ClingCommonUtil.getFloat(mapPillDetail, "totalnumber"));
                                       pillInfoModel.setRemainNumber(ClingCommonUtil.getFloat(mapPillDetail, "remainder"));
                                       arrPillDetail.add(pillInfoModel);
                                   }
                                   phsm.setPillsDetail(arrPillDetail);
                               }
                               arrHistory.add(phsm);
                               // Saved per record so the later rebuild from the database includes
                               // every page fetched since the last resume, not just this one.
                               MedecineHistoryDb.getInstance().save(phsm,mnUserid);
                           }
                       }
                   }
               }
               for (PillHistoryModel phm : arrHistory) {
                    LogUtil.info(TAG, "phsm in arrHistory is "+phm.toString());
               }
               // Rebuilt on the UI thread because the adapter reads the same list. It is cleared
               // and refilled from the whole database, so cells of earlier pages reappear together
               // with the new ones.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
               marrCellDataList.clear();
               loadHistory(mnUserid);
               LogUtil.info(TAG, "marrCellDataList.size is "+marrCellDataList.size());
               for (MedicineHistoryCellModel mhcm : marrCellDataList) {
                    LogUtil.info(TAG, "mhcm in marrCellDataList is "+mhcm.toString());
               }
               // From now on, reaching the last cell may request the next page.
               mbDataReachEnd = true;
               refreshAdapter();
                   }
               });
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
            // Only a failed history request is reported. A pill/allpill failure still requests
            // history, as an empty pill list does.
            if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/history")) {
                showNetworkError(response);
            } else if (ur.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allpill")) {
                requestHistoryPage();
            }
        }

    };

    /**
     * Appends one cell per past record and inserts a header cell whenever a record's day start
     * differs from lDate, the day of the last header. With lDate on day one and records at 08:00
     * and 20:00 that day and 09:00 the next, the cells are 08:00, 20:00, a header for day two,
     * then 09:00. Records out of day order get a new header at each change. Pill timestamps are
     * compared with getNowSeconds, so they are in seconds.
     */
    private void addHistoryCells(ArrayList<PillHistoryModel> arrHistory,long lDate,int nReminderId) {
        // Skip records that lie in the future
        ArrayList<PillHistoryModel> arrRealHistory = new ArrayList<PillHistoryModel>();
        for (PillHistoryModel mhc : arrHistory) {
            if (mhc.getPillTimeStamp() <= TimeUtils.getNowSeconds()) {
                arrRealHistory.add(mhc);
            }
        }
        
        for (PillHistoryModel history : arrRealHistory) {
            long dayTime = TimeUtils.getDayBeginTime(history.getPillTimeStamp());
            if (lDate != dayTime) {
                MedicineHistoryCellModel mhcmHeader = new MedicineHistoryCellModel();
                mhcmHeader.memberId = nReminderId;
                mhcmHeader.isHeader = true;
                mhcmHeader.phsm = new PillHistoryModel();
                mhcmHeader.phsm.setPillTimeStamp(dayTime);
                marrCellDataList.add(mhcmHeader);
                lDate = dayTime;
            }
            MedicineHistoryCellModel mhcmShow = new MedicineHistoryCellModel();
            mhcmShow.memberId = nReminderId;
            mhcmShow.isHeader = false;
            mhcmShow.phsm = history;
            marrCellDataList.add(mhcmShow);
        }
    }
    
    /**
     * Adds the header for the first record's day, then passes that same day to addHistoryCells so
     * the first group doesn't get a second header. With no stored history for the user it returns
     * and leaves the list unchanged.
     */
    private void loadHistory(int id){
        ArrayList<PillHistoryModel> arrHistory = MedecineHistoryDb.getInstance().getByTimeRange(TimeUtils.getNowSeconds(),  id);
        if (arrHistory == null || arrHistory.size() == 0) {
            return;
        }
        long firstTime = arrHistory.get(0).getPillTimeStamp();
        long lDate = TimeUtils.getDayBeginTime(firstTime);
        MedicineHistoryCellModel mhcmHeader = new MedicineHistoryCellModel();
        mhcmHeader.memberId = id;
        mhcmHeader.isHeader = true;
        mhcmHeader.phsm = new PillHistoryModel();
        mhcmHeader.phsm.setPillTimeStamp(lDate);
        marrCellDataList.add(mhcmHeader);

        addHistoryCells(arrHistory, lDate, id);
    }
    private void requestHistoryForUser(int userid) {
        if (networkRequester!=null) {
            networkRequester.getAllPills(userid, networkListener);
        }
    }

    private void requestHistoryPage()
    {
        if (networkRequester != null) {
            networkRequester.getRemindHistory(mnUserid, mnPageIndex, mnPageSize, networkListener);
        }
    }
    
    /**
     * The first call creates the adapter with marrCellDataList and the last-item listener. Later
     * calls only notify it. Posted to the UI thread because callers include the broadcast receiver
     * and the network listener.
     */
    private void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mhAdapter == null) {
                    mhAdapter = new MedicineHistoryAdapter(MedecineHistoryActivity.this, marrCellDataList, mnUserid);
                    mhAdapter.setLastItemListener(lastItemListener);
                    recyclerView.setAdapter(mhAdapter);
                } else{
                    mhAdapter.notifyDataSetChanged();
                }
            }
        });
        
    }
    
    /**
     * Adapter callback for reaching the last item. Paging waits until mbDataReachEnd is set.
     */
    private OnLastItemListener lastItemListener = new OnLastItemListener() {
        
        @Override
        public void onLastItem() {
            LogUtil.info(TAG, "onLastItem is in");
            if (mbDataReachEnd) {
                loadNextPage();
            }
        }
    };
    
    private boolean mbDataReachEnd = false;
    
    /**
     * Requests the next page while fewer days have arrived than the server's total. With
     * totalcount 20 and 15 daily reports on page 1, 15 < 20, so page 2 is requested. Once 20 dates
     * are held, the method returns without a request.
     */
    private void loadNextPage()
    {
        LogUtil.info(TAG, "marrDate.size(): %d, mnTotalDayCounts: %d", marrDate.size(), mnTotalDayCounts);
        if (marrDate.size() >= mnTotalDayCounts)
            return;

        // Clamps an index below 1, so the increment always asks for page 2 or later.
        if (mnPageIndex <= 1)
            mnPageIndex = 1;
        
        mnPageIndex++;
        requestHistoryPage();
    }
    
    
    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_medecinehistory);
    }
    
}
