/*
 * Keeps the shared forecast list AppState.weatherList filled from several sources and attaches
 * air-quality values to its first day. Every request uses yqlListener, which routes replies by
 * URL: server AQI and forecast maps arrive in onResponse, while place lookups, woeid forecasts and
 * third-party AQI bodies arrive as raw text in onSimpleResponse. A place lookup fills the city,
 * county, state and country fields and leads to a forecast by woeid. That forecast is accepted
 * only if its city matches, otherwise the lookup is retried by full place text up to five times.
 * Accepted forecast and AQI JSON are cached in preferences, and the static methods can reapply
 * that cache.
 */
package com.tortavia.cling.util;

import android.net.Uri;

import com.tortavia.cling.model.AirQualityResponse;
import com.tortavia.cling.model.WeatherQuery;
import com.tortavia.cling.model.WeatherResponse;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRequestManager {
    private static String logTag = WeatherUtil.TAG;

    /**
     * Filled from the last place lookup; cityName decides whether a forecast is accepted, and all
     * four build the fallback city query.
     */
    private String cityName;
    private String countyName;
    private String stateName;
    private String countryName;
    private final String woeidKey = "woeid";
    private final String cityKey = "city";
    private final String countyKey = "county";
    private final String stateKey = "state";
    private final String countryKey = "country";
    private ClingNetWorkService networkService = null;
    private ResponseListener listener = null;
    private String pendingCity = null;
    /**
     * Only incremented, by requestWoeidByCity, so one instance sends at most maxRetries, five,
     * place lookups.
     */
    private int retryCount = 0;
    private final int maxRetries = 5;
    /**
     * Set when a place lookup is sent and cleared when one returns at least one place.
     */
    private boolean woeidPending = false;

    /**
     * The outer listener is told about AQI updates and about forecasts accepted on the woeid path.
     */
    public WeatherRequestManager(ClingNetWorkService service, ResponseListener responseListener) {
        LogUtil.enableTag(logTag);

        networkService = service;
        listener = responseListener;
    }

    /**
     * Fills the in-memory forecast list from a Yahoo weather response.
     */
    public static void applyWeatherForecast(WeatherResponse weatherResponse) {
        // Does nothing unless every link from results down to the forecast list is non-null.
        if (weatherResponse != null
                && weatherResponse.results != null
                && weatherResponse.results.channel != null
                && weatherResponse.results.channel.item != null
                && weatherResponse.results.channel.item.forecast != null) {
            // Saves the first day's AQI before clearing so the new days can carry it; it stays -1
            // when the list is null or empty.
            int previousAqi = -1;
            if (AppState.getInstance().weatherList != null) {
                if (AppState.getInstance().weatherList.size() > 0) {
                    previousAqi = AppState.getInstance().weatherList.get(0).aqi;
                }
                AppState.getInstance().weatherList.clear();
            }
            for (WeatherResponse.ForecastItem yqlWeatherItem : weatherResponse.results.channel.item.forecast) {
                PERIPHERAL_WEATHER_DATA weatherData = yqlWeatherItem.toPeripheralData();
                // Every new day gets the saved value: the first takes previousAqi, and each later
                // one reads the first day, which already holds it. Example: an old first-day AQI
                // of 80 gives 80 on every new day, while a null list gives -1 throughout.
                int pm25 = previousAqi;
                if (AppState.getInstance().weatherList == null) {
                    AppState.getInstance().weatherList = new ArrayList<>();
                }
                else {
                    if (AppState.getInstance().weatherList.size() > 0) {
                        pm25 = AppState.getInstance().weatherList.get(0).aqi;
                    }
                }
                LogUtil.info(logTag, "Got forecast2: " + weatherData.toString());
                weatherData.aqi = pm25;
                AppState.getInstance().weatherList.add(weatherData);
                // Clears AppState.weatherLoaded after each added day, as parseWeatherMap also
                // does.
                AppState.getInstance().weatherLoaded = false;
            }
            // In the China region the cached AQI reply overrides the first day's value, but only
            // when its errNum is 0 and retData is present; malformed cached JSON is printed and
            // skipped.
            if (GeoUtil.isChinaRegion()) {
                String aqiJson = getCachedAqiJson();
                if (AppState.getInstance().weatherList != null
                        && AppState.getInstance().weatherList.size() > 0
                        && aqiJson != null && aqiJson.length() > 0) {
                    try {
                        JSONObject aqiJsonObj = new JSONObject(aqiJson);
                        HashMap<String, Object> aqiMap = new HashMap<>();
                        JsonUtil.fillMap(aqiJsonObj, aqiMap);
                        AirQualityResponse airQuality = new AirQualityResponse(aqiMap);
                        if (airQuality.errNum == 0 && airQuality.retData != null) {
                            AppState.getInstance().weatherList.get(0).aqi = airQuality.retData.aqi;
                        }
                        LogUtil.info(logTag, "Got forecast BAM: " + airQuality.toString());
                        LogUtil.info(logTag, "Got forecast AQI: " + AppState.getInstance().weatherList.get(0).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the server's format: one aqi for the whole weather map plus a list of per-day maps.
     * The shared list is cleared only when that list is non-empty, so an empty or missing forecast
     * keeps the previous days.
     */
    private void parseWeatherMap(Map<String, Object> mapWeatherData) {
        try {
            Map<String, Object> mapWeather = ClingCommonUtil.getMap(mapWeatherData, "weather");
            if (mapWeather != null) {
                LogUtil.info(logTag, "mapWeather is " + mapWeather.toString());
                int aqi = ClingCommonUtil.getInt(mapWeather, "aqi");
                ArrayList<Map<String, Object>> listForcastWeather = ClingCommonUtil.getList(mapWeather, "forecast");
                if (listForcastWeather != null && listForcastWeather.size() > 0) {
                    if (AppState.getInstance().weatherList != null) {
                        AppState.getInstance().weatherList.clear();
                    }
                    for (Map<String, Object> mapForcastDayWeather : listForcastWeather) {
                        LogUtil.info(logTag, "mapForcastDayWeather is " + mapForcastDayWeather.toString());
                        PERIPHERAL_WEATHER_DATA weatherData = new PERIPHERAL_WEATHER_DATA();
                        // A non-positive aqi is not copied, leaving whatever aqi the new object
                        // was built with.
                        if (aqi > 0) {
                            weatherData.aqi = aqi;
                        }
                        weatherData.temperature_low = ClingCommonUtil.getInt(mapForcastDayWeather, "temperature_low");
                        weatherData.temperature_high = ClingCommonUtil.getInt(mapForcastDayWeather, "temperature_high");
                        weatherData.type = ClingCommonUtil.getInt(mapForcastDayWeather, "type");
                        weatherData.day = ClingCommonUtil.getInt(mapForcastDayWeather, "day");
                        weatherData.month = ClingCommonUtil.getInt(mapForcastDayWeather, "month");
                        if (AppState.getInstance().weatherList == null) {
                            AppState.getInstance().weatherList = new ArrayList<>();
                        }
                        AppState.getInstance().weatherList.add(weatherData);
                        AppState.getInstance().weatherLoaded = false;
                        LogUtil.info(logTag, "weatherData is " + weatherData.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener for every request this class sends; handlers tell replies apart by URL prefix,
     * so a changed request URL needs a matching change here.
     */
    private ResponseListener yqlListener = new ResponseListener() {
        @Override
        public void onNetworkFailed(UploadRequest sender, Object retobj) {
            // A failure only clears the loaded flag; the outer listener is not told.
            AppState.getInstance().weatherLoaded = false;
        }

        @Override
        public boolean onResponse(UploadRequest sender, HashMap<String, Object> map) {
            // The outer listener receives the map on this path even when it has no data map.
            if (sender.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/aqi?")) {
                LogUtil.info(logTag, "YqlRequest onResponse weather/aqi map is" + map.toString());
                Map<String, Object> aqiMap = ClingCommonUtil.getMap(map, "data");
                if (aqiMap != null) {
                    int pm25 = ClingCommonUtil.getInt(aqiMap, "aqi");
                    // Example: 0 or -3 is stored as -1, while 75 stays 75.
                    if (pm25 <= 0) {
                        // no valid value reported: mark as unknown
                        pm25 = -1;
                    }
                    // Assumes that a non-null list holds at least one day, since get(0) is called
                    // without a size check.
                    if (AppState.getInstance().weatherList != null) {
                        AppState.getInstance().weatherList.get(0).aqi = pm25;
                        LogUtil.info(logTag, "Got forecast aqi 0: " + AppState.getInstance().weatherList.get(0).toString());
                    }
                    LogUtil.info(logTag, "Got forecast aqi 1: " + pm25);
                }
                if(listener != null) {
                    listener.onResponse(sender, map);
                }
                return false;
            }
            else if (sender.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/Forecast")
                    || sender.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/forecast")) {
                LogUtil.info(logTag, "YqlRequest onResponse weather/Forecast map is" + map.toString());
                Map<String, Object> mapWeatherData = ClingCommonUtil.getMap(map, "data");
                if (mapWeatherData != null) {
                    parseWeatherMap(mapWeatherData);
                    requestForecast();
                }
            }
            return false;
        }

        @Override
        public void onResponse(UploadRequest sender, String result) {
            sender.url.startsWith(ClingNetWorkService.mServerBaseUrl + "weather/aqi?");
        }

        @Override
        public boolean onSimpleResponse(UploadRequest sender, HttpResponse response) {
            try {
                String result = EntityUtils.toString(response.getEntity());
                if (result != null) {
                    LogUtil.info(logTag, "got result: " + result);
                    JSONObject weatherJsonObj = new JSONObject(result);
                    HashMap<String, Object> resultMap = new HashMap<>();
                    JsonUtil.fillMap(weatherJsonObj, resultMap);
                    if (sender.url.startsWith("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.places(1)%20where%20text=%22")) {
                        WeatherQuery weatherQuery = new WeatherQuery(resultMap);
                        if (weatherQuery.count > 0 && weatherQuery.place != null) {
                            woeidPending = false;
                            String woeid = null;
                            // City precedence is admin3, then locality1, then the place name
                            // unless it is all digits, then admin1; the woeid comes from admin3 or
                            // locality1 when one of those was chosen, otherwise from the place
                            // itself.
                            if (weatherQuery.place.admin3 != null && weatherQuery.place.admin3.content != null) {
                                cityName = weatherQuery.place.admin3.content;
                                woeid = weatherQuery.place.admin3.woeid;
                            }
                            else if (weatherQuery.place.locality1 != null && weatherQuery.place.locality1.content != null) {
                                cityName = weatherQuery.place.locality1.content;
                                woeid = weatherQuery.place.locality1.woeid;
                            }
                            else if (weatherQuery.place.name != null && ! ClingCommonUtil.isAllDigits(weatherQuery.place.name)) {
                                cityName = weatherQuery.place.name;
                            }
                            else if (weatherQuery.place.admin1 != null) {
                                cityName = weatherQuery.place.admin1.content;
                            }
                            if (woeid == null) {
                                woeid = weatherQuery.place.woeid;
                            }

                            // Overwritten only when present, so values from an earlier lookup can
                            // remain.
                            if (weatherQuery.place.admin2 != null) {
                                countyName = weatherQuery.place.admin2.content;
                            }
                            if (weatherQuery.place.admin1 != null) {
                                stateName = weatherQuery.place.admin1.content;
                            }
                            if (weatherQuery.place.country != null) {
                                countryName = weatherQuery.place.country.content;
                            }
                            LogUtil.info(logTag, "got place: city: " + cityName + ", state: " + stateName + ", country: " + countryName);
                            // A null or empty woeid sends no forecast request and ends the chain.
                            requestForecastByWoeid(woeid);
                        }
                    }
                    else if (sender.url.startsWith("http://query.yahooapis.com/v1/public/yql?q=")
                            && sender.url.endsWith("&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&callback=")
                            && sender.url.contains("SELECT%20*%20FROM%20weather.forecast%20WHERE%20woeid=")) {
                        LogUtil.info(logTag, "got weather forcast: %s", result);
                        WeatherResponse weatherResponse = parseWeatherResponse(result);
                        // A forecast for another city is discarded and the lookup restarts from
                        // the full place text; with requestWoeidByCity capped at five, this loop
                        // cannot run forever.
                        if (isForecastForCity(weatherResponse, cityName)) {
                            // Cached first, then applied to the shared list, then the city AQI is
                            // requested, and finally the outer listener gets the raw text.
                            cacheForecastJson(result);
                            applyWeatherJson(result);
                            requestForecast();
                            if(listener != null)
                                listener.onResponse(sender, result);
                        }
                        else {
                            String query = buildCityQuery();
                            requestWoeidByCity(query);
                        }
                    }
                    else if (sender.url.startsWith("http://apis.baidu.com/apistore/aqiservice/aqi?city=")) {
                        // The raw text is cached even when it reports an error and is read back by
                        // applyWeatherForecast and refreshAqiIfStale; the listener is told only
                        // when a day exists, errNum is 0 and retData is present.
                        cacheAqiJson(result);
                        if (AppState.getInstance().weatherList != null && AppState.getInstance().weatherList.size() > 0) {
                            AirQualityResponse airQuality = new AirQualityResponse(resultMap);
                            if (airQuality.errNum == 0 && airQuality.retData != null) {
                                AppState.getInstance().weatherList.get(0).aqi = airQuality.retData.aqi;
                                LogUtil.info(logTag, "Got forecast aqi: " + AppState.getInstance().weatherList.get(0).toString());
                                if(listener != null)
                                    listener.onResponse(sender, result);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest sender, Object retobj) {

        }
    };

    /**
     * True only when every link down to the location city is non-null, the cityName field is set,
     * and the two match ignoring case.
     */
    private boolean isForecastForCity(WeatherResponse weatherResponse, String cityName) {
        boolean result = false;
        if (weatherResponse != null && weatherResponse.results != null && weatherResponse.results.channel != null && weatherResponse.results.channel.location != null
                && weatherResponse.results.channel.location.city != null) {
            LogUtil.info(logTag, "request city: " + this.cityName + ", got city: " + weatherResponse.results.channel.location.city);
            if (this.cityName != null && weatherResponse.results.channel.location.city.equalsIgnoreCase(this.cityName)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks the server for the Yahoo weather at the given latitude and longitude.
     */
    private void queryWeatherAt(double latitude, double longitude) {
        // Uses the shared requester on ImageCacheManager rather than networkService, and does
        // nothing while that requester is null.
        ClingApiRequests apiRequests = ImageCacheManager.getInstance().networkRequester;
        if (apiRequests != null) {
            apiRequests.getYahooWeather(latitude, longitude, yqlListener);
        }
    }

    /**
     * Returns null for null or empty input, invalid JSON, or a filled map that stays empty.
     */
    public static WeatherResponse parseWeatherResponse(String json) {
        WeatherResponse weatherResponse = null;
        if (json != null && json.length() > 0) {
            try {
                JSONObject weatherJsonObj = new JSONObject(json);
                HashMap<String, Object> weatherMap = new HashMap<String, Object>();
                JsonUtil.fillMap(weatherJsonObj, weatherMap);
                if (weatherMap.size() > 0) {
                    weatherResponse = new WeatherResponse(weatherMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return weatherResponse;
    }

    /**
     * Joins the URI-encoded city, county, state and country with commas, skipping null or empty
     * parts. Example: city Springfield, no county, state IL, country US gives Springfield,IL,US; a
     * null city leaves a leading comma.
     */
    private String buildCityQuery() {
        String query = cityName != null ? Uri.encode(cityName) : "";
        if (this.countyName != null && this.countyName.length() > 0) {
            query += "," + Uri.encode(this.countyName);
        }
        if (this.stateName != null && this.stateName.length() > 0) {
            query += "," + Uri.encode(this.stateName);
        }
        if (this.countryName != null && this.countryName.length() > 0) {
            query += "," + Uri.encode(this.countryName);
        }
        LogUtil.info(logTag, "switch to city weather forecast: " + query);
        return query;
    }

    /**
     * Null or unparseable JSON leaves the list untouched, because applyWeatherForecast ignores a
     * null response.
     */
    public static void applyWeatherJson(String atmosphereJson) {
        WeatherResponse weatherResponse = WeatherRequestManager.parseWeatherResponse(atmosphereJson);
        WeatherRequestManager.applyWeatherForecast(weatherResponse);
    }

    private static String getCachedAqiJson() {
        ClingSharedPreferenceUtil cachedManager = ClingSharedPreferenceUtil.getInstance();
        return cachedManager.getWeatherAqi();
    }

    private void requestForecastByWoeid(String woeid) {
        if (woeid != null && woeid.length() > 0) {
            // Already URL-encoded, and exactly the text the forecast branch of onSimpleResponse
            // checks for.
            String query = "SELECT%20*%20FROM%20weather.forecast%20WHERE%20woeid=" + woeid;
            requestForecastByQuery(query);
        }
    }

    private void cacheAqiJson(String json) {
        ClingSharedPreferenceUtil cachedManager = ClingSharedPreferenceUtil.getInstance();
        cachedManager.setWeatherAqi(json);
    }

    private void cacheForecastJson(String json) {
        ClingSharedPreferenceUtil cachedManager = ClingSharedPreferenceUtil.getInstance();
        cachedManager.setWeatherForecast(json);
    }

    public void requestForecast() {
        // Sends the city AQI request with yqlListener; nothing is sent outside the China region or
        // without a stored city name.
        NetworkRequestHelper.requestWithSession(networkService, yqlListener);
    }

    public void requestWeatherAt(double latitude, double longitude) {
        queryWeatherAt(latitude, longitude);
    }

    public void requestWoeidByCity(String query) {
        // The query must already be URL-encoded and is wrapped in encoded quotes; once retryCount
        // reaches maxRetries the call does nothing.
        if (retryCount < maxRetries) {
            woeidPending = true;
            String url = String.format(Locale.US, "%s%s%s%s",
                    "http://query.yahooapis.com/v1/public/yql?q=",
                    "select%20*%20from%20geo.places(1)%20where%20text=%22",
                    query,
                    "%22%20&format=json&callback=");
            LogUtil.info(logTag, "requestWoeidByCity(): %s", url);
            UploadRequest req = new UploadRequest(url, yqlListener);
            networkService.addSimpleRequest(req);
            retryCount++;
        }
    }

    public void refreshAqiIfStale() {
        // With no cached AQI a request is sent at once. Otherwise one is sent on nonzero errNum, a
        // timestamp below the fixed floor, or an age over 10800 seconds; e.g. now 50000 and
        // timestamp 39000 differ by 11000, so it refreshes. Unparseable cache sends nothing.
        String aqiJson = getCachedAqiJson();
        if (aqiJson != null && aqiJson.length() > 0) {
            try {
                JSONObject aqiJsonObj = new JSONObject(aqiJson);
                HashMap<String, Object> aqiMap = new HashMap<>();
                JsonUtil.fillMap(aqiJsonObj, aqiMap);
                AirQualityResponse airQuality = new AirQualityResponse(aqiMap);
                LogUtil.info(logTag, "Got forecast BAM time: " + airQuality.getTimestamp());
                long timestamp = airQuality.getTimestamp();
                // refresh on error, on an implausibly old timestamp, or when older than three hours
                if (airQuality.errNum != 0 || timestamp < 1388505600 || DateUtil.getCurrentSeconds() - timestamp > 3600 * 3) {
                    requestForecast();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            requestForecast();
        }
    }

    public void requestForecastByQuery(String query) {
        // The query is inserted without encoding, so callers pass URL-encoded text; the fixed
        // suffix is what onSimpleResponse uses to recognise the reply.
        String url = String.format(Locale.US, "%s%s%s",
                "http://query.yahooapis.com/v1/public/yql?q=",
                query,
                "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&callback=");
        UploadRequest req = new UploadRequest(url, yqlListener);
        networkService.addSimpleRequest(req);
    }
}
