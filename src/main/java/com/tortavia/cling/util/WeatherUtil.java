/*
 * Fetches weather and air-quality data and forwards the cached forecast to the connected device.
 * getWeatherInfo either reuses today's cached list or calls forceGetWeatherInfo, which starts the
 * forecast request on a new thread, while getAqiInfo requests an air-quality refresh on the
 * calling thread. Both methods store the communicator service in a static field. On a matching
 * reply, the shared listener broadcasts a downloaded action and pushes AppState's weather list to
 * that service. All state is static and shared across callers.
 */
package com.tortavia.cling.util;

import com.tortavia.clingsdk.util.DateUtil;
import android.content.Intent;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;

public class WeatherUtil {
    public static String TAG = "weather";
    /**
     * Holds the last service passed to forceGetWeatherInfo or getAqiInfo. The listener reads it
     * when a reply arrives, so a later call changes the target of replies still pending.
     */
    private static ClingCommunicatorService m_ClingCommService;
    private static ResponseListener m_WeatherInfoDownloadedListener = new ResponseListener()
    {
        @Override
        public void onResponse(final UploadRequest request, String responseString) {

        }

        @Override
        public boolean onResponse(final UploadRequest request, HashMap<String, Object> responseData) {
            // && binds tighter than ||, so a URL matches either as a forecast query meeting all
            // three prefix, suffix and table conditions, or by one of the two air-quality prefixes
            // alone.
            if (request.url.startsWith("http://query.yahooapis.com/v1/public/yql?q=")
            && request.url.endsWith("&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&callback=")
            && request.url.contains("SELECT%20*%20FROM%20weather.forecast%20WHERE%20woeid=")
            || request.url.startsWith("http://apis.baidu.com/apistore/aqiservice/aqi?city=")
            || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/aqi?")){

                // The broadcast goes out on every match, even when no communicator service is
                // stored.
                Intent intentWeatherDownloaded = new Intent("com.tortavia.cling.util.ClingWeatherUtil.ACTION_WEATHER_IS_DOWNLOADED_FROM_SERVER");
                ClingApp.getInstance().getApplicationContext().sendBroadcast(intentWeatherDownloaded);

                if (m_ClingCommService != null) {
                    LogUtil.info(TAG, "ClingWeatherUtil onResponse setPeripheralWeatherInfo");
                    // Sends AppState.weatherList as it stands when the reply arrives; this
                    // listener does not modify the list itself.
                    m_ClingCommService.setPeripheralWeatherInfo(AppState.getInstance().weatherList);
                    m_ClingCommService.sendWeatherDirectly();
                } else {
                    LogUtil.info(TAG, "ClingWeatherUtil onResponse setPeripheralWeatherInfo mClingCommService == null");
                }
            }
            // Returns false for every reply, matched or not.
            return false;
        }

        @Override
        public boolean onSimpleResponse(final UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(final UploadRequest request, Object response) {

        }

        @Override
        public void onNetworkFailed(final UploadRequest request, Object response) {

        }
    };

    public static void forceGetWeatherInfo(final double longitude, final double latitude, final ClingNetWorkService netServ, final ClingCommunicatorService servComm) {
        // The service is stored before the null check, so even a call that returns early changes
        // where replies are sent.
        m_ClingCommService = servComm;
        if (netServ == null) {
            LogUtil.info(TAG, "netservice is null");
            return;
        }
        LogUtil.info(TAG, "forceGetWeatherInfo now");

        final WeatherRequestManager weatherReq = new WeatherRequestManager(netServ, m_WeatherInfoDownloadedListener);

        LogUtil.info(TAG, "forceGetWeatherInfo sending request");
        new Thread(new Runnable() {
            public void run() {
                // Latitude is passed first and longitude second, the reverse of this method's own
                // parameter order.
                weatherReq.requestWeatherAt(latitude, longitude);
            }
        }).start();
    }

    public static void getWeatherInfo(final double longitude, final double latitude, boolean bForceUpdate, final ClingNetWorkService netServ, final ClingCommunicatorService servComm)
    {
        // Once AppState reports weather as loaded, nothing is fetched or sent, even with
        // bForceUpdate set.
        if (AppState.getInstance().weatherLoaded) {
            return;
        }
        if (bForceUpdate || (!isWeatherInfoAvailable())) {
            forceGetWeatherInfo(longitude, latitude, netServ, servComm);
        } else {
            // The cached path sends to servComm directly and leaves the static service unchanged.
            if (servComm != null) {
                LogUtil.info(TAG, "ClingWeatherUtil getWeatherInfo isWeatherInfoAvailable setPeripheralWeatherInfo");
                servComm.setPeripheralWeatherInfo(AppState.getInstance().weatherList);
                servComm.sendWeatherDirectly();
            }
        }
    }

    public static void getAqiInfo(ClingNetWorkService netServ, final ClingCommunicatorService servComm) {
        LogUtil.info(TAG, "getAqiInfo entered.");
        m_ClingCommService = servComm;
        final WeatherRequestManager weatherReq = new WeatherRequestManager(netServ, m_WeatherInfoDownloadedListener);
        // Runs on the calling thread, unlike the forecast request.
        weatherReq.refreshAqiIfStale();
    }

    public static boolean isWeatherInfoAvailable() {
        if (AppState.getInstance().weatherList != null
         && AppState.getInstance().weatherList.size() > 0) {
            PERIPHERAL_WEATHER_DATA data = AppState.getInstance().weatherList.get(0);
            Calendar c = Calendar.getInstance();
            long now = DateUtil.getCurrentMillis();
            c.setTimeInMillis(now);
            // Only day and month are compared. For example, on 5 March Calendar.MONTH is 2, so an
            // entry with month 3 and day 5 counts as today's. The year is not checked, and a null
            // or empty list gives false.
            if (data.day == c.get(Calendar.DAY_OF_MONTH)
                    && data.month == (c.get(Calendar.MONTH)+1)) {
                return true;
            }
        }

        return false;
    }



}
