/*
 * Hosts a weight page and a BMI page as two fragments in one container, switched by hiding and
 * showing. On creation it fetches member info, which sets the profile's userId and then requests
 * daily weights. Those weights are stored locally and refresh the weight page if it is visible. A
 * chosen weight builds a record that is uploaded and stored locally only when the addweight reply
 * arrives, and the weight is also sent as a profile field. Resources follow the stored language,
 * and the activity is recreated on resume if that language changed.
 */
package com.tortavia.cling.homepage.smartweight;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingApiRequests;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LocaleContextWrapper;
import com.tortavia.cling.util.LocaleUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class WeightRecManualNewActivity extends AppCompatActivity {
    private NavigationBarView navBar;
    private WeightRecordFragment mainFragment = null;
    private BmiFragment bmiFragment = null;

    //0 for mainFragment,1 for bmiFragment
    private int currentPage = 0;
    private FragmentManager fragmentManager;

    private static final String TAG = WeightRecManualNewActivity.class.getSimpleName();
    protected boolean unusedFlag = false;
    /**
     * Network service interface pointer.
     */
    protected ClingNetWorkService networkService = null;
    /**
     * Data service interface pointer.
     */
    protected ClingApiRequests dataService = null;

    /**
     * Set by saveRecord and written to the local store by the addweight reply, so that reply saves
     * the record from the latest saveRecord call.
     */
    private WeightRecord currentRecord;
    /**
     * Member userId taken from the member/info reply. It is copied back into the current profile
     * when the profile/get reply arrives.
     */
    private long userId=0L;

    /**
     * mnCurrentLanguageIdex
     * index value of current language type
     * */
    public int mnCurrentLanguageIdex = 0;

    /**
     * The base context is wrapped before super, so resources loaded through this activity use the
     * app locale from the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = LocaleUtil.getAppLocale(this);
        LogUtil.debug(TAG, "ClingBaseActivity attachBaseContext languageType is " + locale);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, locale));
        ClingApp.getInstance().printLocale();
    }

    /**
     * Each call rebuilds a configuration from defaults, sets the locale from the stored language
     * index and applies it to the shared Resources. Fields other than the locale are therefore
     * left at their default values.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            configuration.setLocale(LocaleUtil.getLocaleByIndex(ClingSharedPreferenceUtil.getInstance().getLanguageIndex()));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    /**
     * The left button acts as back. From the weight page (0) it sets 2, which closes the activity,
     * and from the BMI page (1) it returns to 0.
     */
    private NavigationBarView.NavigationBarListener navListener =
            new NavigationBarView.NavigationBarListener() {
                @Override
                public void onLeftButtonClicked() {
                    if(currentPage==0){
                        currentPage=2;
                    }else if(currentPage==1){
                        currentPage=0;
                    }
                    navBar.setLeftButtonPressed(true);
                    switchTab(currentPage);
                }

                @Override
                public void onRightButtonClicked() {

                }

                @Override
                public void onTitleClicked() {

                }

                public void onSecondRightButtonClicked() {

                }
            };

    /**
     * Initiate request.
     * @param listener to receive the response callback.
     */
    private void requestUserProfile(ResponseListener listener) {
        // With no data service the request is skipped and the listener is never called.
        if (dataService != null) dataService.getUserProfile(listener);
    }


    /**
     * Receive the callbacks for the network reqeust response.
     */
    private ResponseListener responseListener = new ResponseListener() {

        /**
         * Receive a failed response for the given request.
         */
        @Override
        public void onNetworkFailed(UploadRequest req, Object result) {
            // Posted through runOnUiThread so the toast shows on the main thread, whichever thread
            // reports the failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WeightRecManualNewActivity.this, getString(R.string.Text_network_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Receive a successful response for the given request.
         */
        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> map) {
            // Replies are told apart by URL prefix on the server base URL, and the first matching
            // branch handles the reply.
            if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/addweight")){
                LogUtil.debug(TAG,"jdoe onResponse data/addweight map is "+map.toString());
                // The local copy is written only after the server accepted the upload.
                HealthRecordDao.getInstance().saveWeightRecord(currentRecord);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes only while the weight page is showing. BmiFragment reads the
                        // store itself when it is next shown.
                        if(mainFragment.isVisible()){

                            mainFragment.updateViews();
                        }

                    }
                });
            }else if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight")){

                LogUtil.debug(TAG,"jdoe onResponse data/getweight map is "+map.toString());

                // Takes the list under data.weight. Each entry becomes a WeightRecord saved to the
                // local store, followed by a single UI refresh.
                ArrayList arrMapWeights=ClingCommonUtil.getArrayList(ClingCommonUtil.getNestedMap(map,"data"),"weight");


                LogUtil.debug(TAG,"jdoe arrMapWeights.size is "+arrMapWeights.size());

                if(arrMapWeights!=null&&arrMapWeights.size()>0){
                    for(Map mapWeights:(ArrayList<Map>) arrMapWeights){
                        WeightRecord wpm=new WeightRecord(mapWeights,1);

                        LogUtil.debug(TAG,"jdoe wpm.timestamp is "+TimeUtils.formatDateTime(wpm.getTimestamp()));

                        HealthRecordDao.getInstance().saveWeightRecord(wpm);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mainFragment.isVisible()){
                            mainFragment.updateViews();
                        }

                    }
                });

            }else if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/pagerweight")){

                LogUtil.debug(TAG,"jdoe onResponse data/pagerweight map is "+map.toString());

                // Handled like the getweight reply, except that the UI step also logs when the
                // weight page is hidden.
                ArrayList arrMapWeights=ClingCommonUtil.getArrayList(ClingCommonUtil.getNestedMap(map,"data"),"weight");


                LogUtil.debug(TAG,"jdoe arrMapWeights.size is "+arrMapWeights.size());

                if(arrMapWeights!=null&&arrMapWeights.size()>0){
                    for(Map mapWeights:(ArrayList<Map>) arrMapWeights){
                        WeightRecord wpm=new WeightRecord(mapWeights,1);

                        LogUtil.debug(TAG,"jdoe wpm.timestamp is "+TimeUtils.formatDateTime(wpm.getTimestamp()));

                        HealthRecordDao.getInstance().saveWeightRecord(wpm);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mainFragment.isVisible()){
                            mainFragment.updateViews();

                        }else{
                            LogUtil.debug(TAG,"onResponse of data/pagerweight FragmentMain is invisible");
                        }

                    }
                });

            }else if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")){
                LogUtil.debug(TAG,"jdoe onResponse user/profile/edit map is "+map.toString());
                // A successful profile edit triggers a fresh profile fetch, whose reply is handled
                // by the user/profile/get branch.
                requestUserProfile(responseListener);
            }else if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")){
                LogUtil.debug(TAG,"jdoe onResponse user/profile/get map is "+map.toString());

                // When the weight page is hidden, the userId is not restored and the page is not
                // refreshed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mainFragment.isVisible()){
                            // Restores the member's userId from the member/info reply before refreshing.
                            AppState.getInstance().getCurrentProfile().userId = (int) userId;
                            mainFragment.updateViews();
                        }
                    }
                });
            }else if(req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "member/info?")){
                LogUtil.debug(TAG,"onResponse of member/info Map is "+map.toString());
                // The reply's data object is read as a member profile. Its userId replaces the
                // current profile's userId, narrowed from long to int.
                HashMap mapBaseM = (HashMap) map.get("data");
                UserProfile2 tempProfile = new UserProfile2(mapBaseM);
                userId = tempProfile.userId;
                AppState.getInstance().getCurrentProfile().userId = (int) userId;
                // Weight records are requested only after member info arrives and the profile's
                // userId has been set.
                loadWeightRecords();
            }
            return false;
        }


        /**
         * Receive the raw HTTP response for the given request.
         */
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        /**
         * Receive a successful response for the given request.
         */
        @Override
        public void onResponse(UploadRequest req, String result) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object result) {

        }
    };

    /**
     * Sends one body value as a profile update. Weights arrive in tenths of a kilogram, so 705 is
     * sent as 70.5, while heights are sent unscaled, so 175 goes as 175.0. Without a network
     * service nothing is sent, and any exception from queuing is printed and dropped.
     */
    private void uploadBodyValue(int weightValue, boolean isWeight){

        Map<String, Object> mapWeight = new HashMap<String, Object>();
        if(isWeight)
            mapWeight.put("weight", (float)weightValue/10.0f);
        else
            mapWeight.put("height", (float)weightValue);
        UploadRequest reqForProfile = new UploadRequest("setUserProfile", mapWeight, responseListener);
        try {
            if (networkService != null) networkService.addRequest(reqForProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a record from a weight in tenths of a kilogram plus the profile height, then uploads
     * it. Nothing is stored locally here.
     */
    private void saveRecord(int value) {
        if (dataService != null) {
            UserProfile p = AppState.getInstance().getCurrentProfile();
            currentRecord = new WeightRecord();
            currentRecord.setTimestamp(com.tortavia.cling.util.TimeUtils.getCurrentTime());
            float height = p.height;
            currentRecord.setHeight(height);
            currentRecord.setDataType(1);
            // US symbols keep the decimal separator a dot, which Float.valueOf needs; with a comma
            // separator the parse would fail.
            DecimalFormat df = new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));


            // Example: 705 gives 70.5f, which is formatted to at most one decimal as 70.5 and
            // parsed back.
            float weightValueKg = Float.valueOf(df.format(value/10.0f));
            currentRecord.setWeight(weightValueKg);
            //update bmi index
            currentRecord.setBmi(height > 0 ? weightValueKg/(height/100.0f*height/100.0f) : 0f);
            // The BMI set just above uses height in centimetres scaled to metres. Height 175 and
            // weight 70.5 give 70.5 / 3.0625 ≈ 23.02, and a zero height stores 0. The upload's
            // reply goes to responseListener.
            dataService.uploadWeightData(currentRecord,responseListener);
        }
    }

    /**
     * Init the weight and BMI fragments; the BMI fragment starts hidden.
     */
    private void initFragments() {
        // Both fragments stay added, and switching only hides and shows them, so BmiFragment gets
        // onHiddenChanged and refreshes.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mainFragment = new WeightRecordFragment();
        bmiFragment = new BmiFragment();
        mainFragment.setBmiNavListener(new WeightRecordFragment.OnBmiNavListener() {
            @Override
            public void onBmiNavClicked() {
                currentPage=1;
                switchTab(currentPage);
            }
        });
        mainFragment.setWeightListener(new WeightRecordFragment.OnWeightSelectedListener() {
            @Override
            public void onWeightSelected(int weight) {
                // A chosen weight is both recorded as a new weight record and sent as the
                // profile's weight.
                saveRecord(weight);
                uploadBodyValue(weight,true);
            }
        });
        mainFragment.setHeightListener(new WeightRecordFragment.OnHeightSelectedListener() {
            @Override
            public void onHeightSelected(int height) {
                uploadBodyValue(height,false);
            }
        });
        // The BMI page is added hidden and the weight page shown, which matches currentPage 0 and
        // the initial title.
        transaction.add(R.id.Flay_WeightRecManualNew_FragmentContainer, bmiFragment).hide(bmiFragment);
        transaction.add(R.id.Flay_WeightRecManualNew_FragmentContainer, mainFragment).show(mainFragment);
        transaction.commit();

    }

    /**
     * This method will switch tab between different fragments
     *
     * @param index 0 for the weight page, 1 for the BMI page, 2 closes the activity
     */
    private void switchTab(int index) {
        // Pages 0 and 1 swap visibility only when both fragments are added, but the title changes
        // either way. Index 2 finishes with a slide animation, and other indexes do nothing.
        switch (index) {
            case 0:
                if (mainFragment.isAdded()
                        && bmiFragment.isAdded()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(bmiFragment);
                    transaction.show(mainFragment);
                    transaction.commit();
                }
                navBar.setNavTitle(getString(R.string.TEXT_WEIGHT));
                break;
            case 1:
                if(mainFragment.isAdded()
                        && bmiFragment.isAdded()){
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(mainFragment);
                    transaction.show(bmiFragment);
                    transaction.commit();
                }
                navBar.setNavTitle(getString(R.string.TEXT_BMI));
                break;
            case 2:
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                break;
        }
    }


    private void loadWeightRecords() {
        // Results arrive at responseListener. Without a data service nothing is requested.
        if (dataService != null)
            dataService.getDailyWeight(1,30,"desc",responseListener);
    }

    private void loadMemberInfo(){
        UserProfile2 p = AppState.getInstance().getCurrentProfile();
        if (dataService != null) {
            // Requested with the profile's userId. The reply supplies the member userId used
            // afterwards.
            dataService.getMemberInfo(p.userId, responseListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        setContentView(R.layout.activity_weightrecmanualnew);
        navBar = (NavigationBarView) findViewById(R.id.Nbar_WeightRecManualNew_Navigationbar);
        navBar.setNavigationBarListener(navListener);
        navBar.setNavTitle(getString(R.string.TEXT_WEIGHT));
        networkService = AppState.getInstance().networkService;
        dataService = ImageCacheManager.getInstance().networkRequester;
        // Snapshot of the language index, compared in onResume to detect a change made elsewhere.
        mnCurrentLanguageIdex = ClingSharedPreferenceUtil.getInstance().getLanguageIndex();
        LogUtil.debug(TAG,"jdoe WeightRecManualNewActivity OnCreate current language is "+LocaleUtil.getLocaleByIndex(mnCurrentLanguageIdex));

        // Missing services only show a toast. Setup continues, and each later request is skipped
        // by its own null check.
        if (networkService == null || dataService == null) {

            Toast.makeText(WeightRecManualNewActivity.this, getString(R.string.Text_network_failed),
                    Toast.LENGTH_SHORT).show();


        } else {
            LogUtil.debug(TAG, "network not null");
        }

        // Fragments are created before the first request, so responseListener's UI steps can read
        // mainFragment.
        initFragments();
        loadMemberInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A changed language index recreates the activity, so attachBaseContext and getResources
        // apply the new locale.
        if (mnCurrentLanguageIdex != ClingSharedPreferenceUtil.getInstance().getLanguageIndex()) {
            Logger.debug(TAG, "onResume change language now");
            LocaleUtil.getLocaleByIndex(ClingSharedPreferenceUtil.getInstance().getLanguageIndex());
            mnCurrentLanguageIdex = ClingSharedPreferenceUtil.getInstance().getLanguageIndex();
            recreate();
        }
    }
}
