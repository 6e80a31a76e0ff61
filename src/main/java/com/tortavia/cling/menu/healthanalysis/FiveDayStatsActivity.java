/*
 * Shows a five-day summary of sleep, steps, distance, calories, heart rate and skin temperature
 * from a response kept in the "fivedaystats" cache. onCreate hides the sections that have no data
 * for today and binds the text views. It shows the cache if the cache's time falls on today;
 * otherwise it sets requesting and downloads, or leaves the download to onNetworkReady while
 * networkService is missing. dataCallback stores each response in the cache and posts refreshWhat
 * to handler. handler reads the cache back, fills the views and clears requesting, so
 * showFiveDayData relies on the views bound in onCreate.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.AppUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.HealthScoreCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class FiveDayStatsActivity extends ClingFinalBaseActivity {

    String tag=FiveDayStatsActivity.class.getSimpleName();
    /**
     * Message code that dataCallback posts to handler to signal that new data has been cached.
     */
    private static int refreshWhat=99999;
    /**
     * Set from the moment onCreate decides to download until handler has shown the result.
     * onNetworkReady downloads only while it is set, and a failed request leaves it set.
     */
    private boolean requesting=false;

    private TextView timeNowText=null;
    private TextView intervalText=null;
    private TextView mostSleepDateText=null;
    private TextView mostStepDateText=null;
    private TextView sleepTotalText=null;
    private TextView sleepAvgText=null;
    private TextView sleepMaxText=null;
    private TextView stepTotalText=null;
    private TextView stepAvgText=null;
    private TextView stepMaxText=null;
    private TextView distTotalText=null;
    private TextView distAvgText=null;
    private TextView distMaxText=null;
    private TextView calTotalText=null;
    private TextView calAvgText=null;
    private TextView calMaxText=null;
    private TextView heartRateAvgText=null;
    private TextView heartRateMaxText=null;
    private TextView heartRateMinText=null;
    private TextView skinTempAvgText=null;
    private TextView skinTempMaxText=null;
    private TextView skinTempMinText=null;

    @Override
    protected void onNetworkReady() {
        // Handles the case where onCreate returned early because networkService was still null.
        if(requesting)
        networkService.doHealthFiveDataDownload(1,1,dataCallback);
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar=(NavigationBarView) findViewById(R.id.cling_5daystats_navigationbar);
    }

    /**
     * Hides each of the six summary sections whose HealthScoreCalculator check finds no data for
     * today's start, and shows it otherwise. The sections are looked up in the activity layout, so
     * this must run after the content view is set.
     */
    private void updateSectionVisibility() {
        View v;
        long today;

        // The same day start is used for all six checks.
        today = HealthScoreCalculator.getTodayBegin();
        v = findViewById(R.id.Layout_5daystats_5daystatsHeartrate);
        if (!HealthScoreCalculator.hasHeartRateData(today)) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
        v = findViewById(R.id.Layout_5daystats_5daystatsSkinTemp);
        if (!HealthScoreCalculator.hasSkinTempData(today)) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
        v = findViewById(R.id.Layout_5daystats_5daystatsSleep);
        if (!HealthScoreCalculator.hasSleepData(today)) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
        v = findViewById(R.id.Layout_5daystats_5daystatsStep);
        if (!HealthScoreCalculator.hasStepData(today)) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
        v = findViewById(R.id.Layout_5daystats_5daystatsCalories);
        if (!HealthScoreCalculator.hasCaloriesData(today)) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
        v = findViewById(R.id.Layout_5daystats_5daystatsDistance);
        if (!HealthScoreCalculator.hasDistanceData(today)) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setLoading(boolean loading) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        LogUtil.setTag(tag);
        super.onCreate(savedInstanceState);

        updateSectionVisibility();

        navigationBar.setNavTitle(R.string.Text_5daystats_Navigationbar);
        timeNowText=(TextView) findViewById(R.id.Text_5daystats_ThetimeNow);
        intervalText=(TextView) findViewById(R.id.Text_5daystats_5daystatsTimeinterval);
        mostSleepDateText=(TextView) findViewById(R.id.Text_5daystats_5daystatsMostsleepdayDate);
        mostStepDateText=(TextView) findViewById(R.id.Text_5daystats_5daystatsMoststepdayDate);
        sleepTotalText=(TextView) findViewById(R.id.Text_5daystats_SleepTotaltimeNum);
        sleepAvgText=(TextView) findViewById(R.id.Text_5daystats_SleepAvgNum);
        sleepMaxText=(TextView) findViewById(R.id.Text_5daystats_SleepMaxNum);
        stepTotalText=(TextView) findViewById(R.id.Text_5daystats_StepTotalNum);
        stepAvgText=(TextView) findViewById(R.id.Text_5daystats_StepAvgNum);
        stepMaxText=(TextView) findViewById(R.id.Text_5daystats_StepMaxNum);
        distTotalText=(TextView) findViewById(R.id.Text_5daystats_DistanceTotalNum);
        distAvgText=(TextView) findViewById(R.id.Text_5daystats_DistanceAvgNum);
        distMaxText=(TextView) findViewById(R.id.Text_5daystats_DistanceMaxNum);
        calTotalText=(TextView) findViewById(R.id.Text_5daystats_CaloriesTotalNum);
        calAvgText=(TextView) findViewById(R.id.Text_5daystats_CaloriesAvgNum);
        calMaxText=(TextView) findViewById(R.id.Text_5daystats_CaloriesMaxNum);
        heartRateAvgText=(TextView) findViewById(R.id.Text_5daystats_HeartrateAVGNum);
        heartRateMaxText=(TextView) findViewById(R.id.Text_5daystats_HeartrateMaxNum);
        heartRateMinText=(TextView) findViewById(R.id.Text_5daystats_HeartrateMinNum);
        skinTempAvgText=(TextView) findViewById(R.id.Text_5daystats_SkinTempAVGNum);
        skinTempMaxText=(TextView) findViewById(R.id.Text_5daystats_SkinTempMaxNum);
        skinTempMinText=(TextView) findViewById(R.id.Text_5daystats_SkinTempMinNum);

        // The cached map has the same shape as a download response, because dataCallback stores
        // responses under this key.
        Map<String,Object> data = loadCache("fivedaystats");
        //check the cached data date
        long datetime = DateUtil.getCurrentMillis() / 1000L;
        long daytime = DateUtil.getDayBeginTime(datetime);

        if (data != null && data.size() > 0) {
            // The cache is reused only when its first item's time falls on today. A missing "data"
            // list makes getDataTime return 0, which also forces a download.
            if (getDataTime(data) != daytime) {
                requesting = true;
                LogUtil.debug(tag, "req new data is in");
                // Without the service, the download is left to onNetworkReady, which performs it
                // because requesting is already true.
                if (networkService == null)
                    return;

                networkService.doHealthFiveDataDownload(1, 1, dataCallback);
            } else {
                LogUtil.debug(tag, "show Local data is in");
                showFiveDayData(data);
            }
        }
        else{
            requesting = true;
            LogUtil.debug(tag, "req new data is in");
            if (networkService == null)
                return;
            networkService.doHealthFiveDataDownload(1, 1, dataCallback);
        }

    }

    /**
     * Fills every text view from the first item of the "data" list: its "time" gives the clock
     * shown beside the today label, and its "activity" map gives every figure. It returns without
     * changes only when "data" is missing; toString is called on each other value, so all of those
     * keys must be present.
     */
    protected void showFiveDayData(Map<String, Object> map) {
        if (map.get("data") == null) return;

        ArrayList<HashMap<String, Object>> fivedaystatsData = (ArrayList<HashMap<String, Object>>) map.get("data");

        LogUtil.debug(tag,"FiveDayStatsData is "+fivedaystatsData);
        // Only the first element is read, so the list must not be empty.
        HashMap<String,Object> fivedaystatsDataItem = fivedaystatsData.get(0);
        LogUtil.debug(tag,"FiveDayStatsDataItem is "+fivedaystatsDataItem.toString());


        // "time" is parsed as a long and shown as hours and minutes.
        String timeNow=DateUtil.formatDate(Long.parseLong(fivedaystatsDataItem.get("time").toString()),new SimpleDateFormat("HH:mm", Locale.US));

        HashMap<String,Object> activity=(HashMap<String,Object>)fivedaystatsDataItem.get("activity");

        LogUtil.debug(tag,"activity is "+activity.toString());
        String timeInterval=activity.get("timeTitle").toString();
        // The best-day values go through AppUtil.getInt and are used as timestamps below; the
        // three sleep values are durations in seconds.
        long mostSleepDate = AppUtil.getInt(activity, "sleepBestTime");
        long mostStepDate = AppUtil.getInt(activity, "stepBestTime");
        long sleepTotalTime = AppUtil.getInt(activity, "sleeptotal");
        long sleepAvgTime = AppUtil.getInt(activity, "sleepaverage");
        long sleepMaxTime = AppUtil.getInt(activity, "sleepmax");
        String stepTotal = activity.get("steptotal").toString();
        String stepAvg = activity.get("stepaverage").toString();
        String stepMax = activity.get("stepmax").toString();
        String distTotal = activity.get("disttotal").toString();
        String distAvg = activity.get("distaverage").toString();
        String distMax = activity.get("distmax").toString();
        String calTotal = activity.get("caltotal").toString();
        String calAvg = activity.get("calaverage").toString();
        String calMax = activity.get("calmax").toString();
        String heartRateAvg = activity.get("hraverage").toString();
        String heartRateMax = activity.get("hrmax").toString();
        String heartRateMin = activity.get("hrmin").toString();
        String skinTempAvg = activity.get("tempaverage").toString();
        String skinTempMax = activity.get("tempmax").toString();
        String skinTempMin = activity.get("tempmin").toString();

        timeNowText.setText(getString(R.string.Text_TIME_Today_Title)+" "+timeNow);
        intervalText.setText(timeInterval);

        // Each best day reads as the weekday name, a comma, then MM/dd.
        String weekday = TimeUtils.getWeekdayNameOfTimestamp(mostSleepDate);
        String mostSleepDateString = weekday + ", " +
                DateUtil.formatDate(mostSleepDate, new SimpleDateFormat("MM/dd", Locale.US));
        mostSleepDateText.setText(mostSleepDateString);
        weekday = TimeUtils.getWeekdayNameOfTimestamp(mostStepDate);
        String mostStepDateString = weekday + ", " +
                DateUtil.formatDate(mostStepDate, new SimpleDateFormat("MM/dd", Locale.US));
        mostStepDateText.setText(mostStepDateString);
        // Splits seconds into whole hours and minutes and drops the leftover seconds. For example,
        // 27000 gives 7 and 30, built as "7", the hour unit, "30", then the minute unit.
        long hours = sleepTotalTime / 3600;
        long minutes = (sleepTotalTime - hours * 3600) / 60;
        String strTime=String.valueOf(hours);
        String strTime1=String.valueOf(minutes);
        // The digit counts locate the two numbers in the built string, so only the numbers get a
        // size span and the unit words keep the view's own size.
        int hours1=strTime.length();
        int minutes1=strTime1.length();
        strTime=strTime+ this.getString(R.string.Text_Unit_Hour)+strTime1+getString(R.string.Text_Unit_Minute);
        SpannableStringBuilder ssb1=new SpannableStringBuilder(strTime);
        // Total sleep numbers are 18 dip; the average and maximum below use 15 dip.
        ssb1.setSpan(new AbsoluteSizeSpan(18,true),0,hours1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The minute span starts after the hour digits and the hour unit. For "7" and "30" it runs
        // from 1 + unit length to 1 + unit length + 2.
        ssb1.setSpan(new AbsoluteSizeSpan(18,true),hours1+this.getString(R.string.Text_Unit_Hour).length(),hours1+this.getString(R.string.Text_Unit_Hour).length()+minutes1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sleepTotalText.setText(ssb1);
        // Same split and spans for the average sleep.
        hours = sleepAvgTime / 3600;
        minutes = (sleepAvgTime - hours * 3600) / 60;
        strTime=String.valueOf(hours);
        strTime1=String.valueOf(minutes);
        hours1=strTime.length();
        minutes1=strTime1.length();
        strTime=strTime+ this.getString(R.string.Text_Unit_Hour)+strTime1+getString(R.string.Text_Unit_Minute);
        ssb1=new SpannableStringBuilder(strTime);
        ssb1.setSpan(new AbsoluteSizeSpan(15,true),0,hours1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb1.setSpan(new AbsoluteSizeSpan(15,true),hours1+this.getString(R.string.Text_Unit_Hour).length(),hours1+this.getString(R.string.Text_Unit_Hour).length()+minutes1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sleepAvgText.setText(ssb1);
        // Same split and spans for the longest sleep.
        hours = sleepMaxTime / 3600;
        minutes = (sleepMaxTime - hours * 3600) / 60;
        strTime=String.valueOf(hours);
        strTime1=String.valueOf(minutes);
        hours1=strTime.length();
        minutes1=strTime1.length();
        strTime=strTime+ this.getString(R.string.Text_Unit_Hour)+strTime1+getString(R.string.Text_Unit_Minute);
        ssb1=new SpannableStringBuilder(strTime);
        ssb1.setSpan(new AbsoluteSizeSpan(15,true),0,hours1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb1.setSpan(new AbsoluteSizeSpan(15,true),hours1+this.getString(R.string.Text_Unit_Hour).length(),hours1+this.getString(R.string.Text_Unit_Hour).length()+minutes1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sleepMaxText.setText(ssb1);


        // The remaining figures are shown exactly as the response text gives them, with no units
        // or formatting added here.
        stepTotalText.setText(stepTotal);
        stepAvgText.setText(stepAvg);
        stepMaxText.setText(stepMax);
        distTotalText.setText(distTotal);
        distAvgText.setText(distAvg);
        distMaxText.setText(distMax);
        calTotalText.setText(calTotal);
        calAvgText.setText(calAvg);
        calMaxText.setText(calMax);
        heartRateAvgText.setText(heartRateAvg);
        heartRateMaxText.setText(heartRateMax);
        heartRateMinText.setText(heartRateMin);
        skinTempAvgText.setText(skinTempAvg);
        skinTempMaxText.setText(skinTempMax);
        skinTempMinText.setText(skinTempMin);
    }

    /**
     * Returns the day start of the first item's time, or 0 when the "data" list is missing, so
     * that the caller downloads again. Otherwise it assumes the structure showFiveDayData requires.
     */
    protected long getDataTime(Map<String, Object> data){
        ArrayList<HashMap<String, Object>> fivedaystatsData = (ArrayList<HashMap<String, Object>>) data.get("data");
        if (fivedaystatsData == null) return 0;
        HashMap<String,Object> fivedaystatsDataItem = fivedaystatsData.get(0);
        long time = Long.parseLong(fivedaystatsDataItem.get("time").toString());
        LogUtil.debug(tag,"time is "+time);
        return DateUtil.getDayBeginTime(time);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_5daystats);
    }

    /**
     * Receives the download result; only the map form of onResponse acts on it.
     */
    ResponseListener dataCallback = new ResponseListener() {


        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse res){
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String,Object> object){
            LogUtil.debug(tag,"requesturl is "+req.url);

            // Saved before posting so that handler's loadCache sees the new response.
            saveCache("fivedaystats", object);

            // The display is posted to handler rather than done here, so the views are updated on
            // handler's thread.
            Message message = handler.obtainMessage();
            message.what = refreshWhat;
            handler.sendMessage(message);
            return false;
        }
        @Deprecated
        @Override
        public void onResponse(UploadRequest req, String responsestring){

        }

        // Nothing is done on failure: requesting stays true and the views keep what they showed
        // before.
        @Override
        public void onNetworkFailed(UploadRequest req, Object ex){
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object ex) {

        }
    };

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the activity.
     */
    private Handler handler=new Handler(){
    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        if (msg.what == refreshWhat) {
            // Reads back the response that dataCallback just saved, so fresh data is shown through
            // the same path as a cached day.
            Map<String,Object> data = loadCache("fivedaystats");
            showFiveDayData(data);
            // Cleared only after showing, so onNetworkReady no longer starts a download.
            requesting = false;
        }
    }
};
}
