/*
 * Turns calls about users, devices, health indexes, ranks, versions and minute data into action
 * names with parameter maps, and queues them on a ClingNetWorkService. Most public methods read
 * the cached user id from AppState, fill a HashMap, and pass it down the chain sendRequest,
 * sendRequestWithExtra, enqueueRequest, service.addRequest. Results reach the caller's
 * ResponseListener through that service. Many methods return without queuing, so the listener is
 * never called, when an id, string or time range fails their checks. The minute-data methods
 * compare counts in the local ClingDatabase against server counts, or against a computed target,
 * to choose between downloading minute data and asking the server for a count.
 */
package com.tortavia.clingsdk.network;

import android.text.TextUtils;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.CountModel;
import com.tortavia.clingsdk.model.ConnectionRecord;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ClingNetworkApi {
    /**
     * Tag passed to Logger for every log line here; the constructor enables it so that the info
     * calls below are emitted.
     */
    private static final String logTag = "e";

    /**
     * Target queue for every request. While it is null, enqueueRequest drops requests, and
     * removeListener does nothing.
     */
    protected ClingNetWorkService service = null;

    public ClingNetworkApi(ClingNetWorkService service) {
        Logger.enableTag(logTag);
        setService(service);
    }

    /**
     * Private; signOut is its only entry point. Through requestWithoutUser it sends the cached
     * user id and is skipped when that id is not positive.
     */
    private void requestSignOut(ResponseListener listener) {
        requestWithoutUser("signOutRequest", listener);
    }

    public void requestChallengeLevel(int level, ResponseListener listener) {
        // The level is nested one map deep: the request carries {"health": {"clevel": level}}.
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("clevel", level);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("health", task);
        sendRequest("changeChallengeLevel", params, listener);
    }

    public void fetchMinuteData(long begin, long end, CountModel cm, ResponseListener listener) {
        // The user id comes from cm.count when it is positive, else from AppState.getCurrentUserId().
        // If neither is positive, nothing is queued and the listener is never called.
        int id = -1;
        if(cm != null && cm.count > 0){
            id = cm.count;
        }else{
            id = AppState.getInstance().getCurrentUserId();
        }

        if (id > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("userid", id);
            params.put("startutcminute", begin);
            params.put("endutcminute", end);
            sendRequestWithExtra("fetchMinuterData", params, cm, listener);
        }
    }

    /**
     * The parameters are whatever ConnectionRecord.toMap returns; a null record or a null map
     * sends nothing.
     */
    public void reportFoundDevice(ConnectionRecord cr, ResponseListener listener) {
        if (cr != null) {
            Map<String, Object> params = cr.toMap();
            if (params != null) {
                sendRequest("reportFoundDevice", params, listener);
            }
        }
    }

    /** Pending requests of this listener are dropped (a screen that closes calls it). */
    public void removeListener(ResponseListener listener) {
        if (service != null) {
            service.removeListener(listener);
        }
    }

    public void setService(ClingNetWorkService service) {
        this.service = service;
    }

    /**
     * Exceptions thrown by addRequest are printed and swallowed, so callers never learn that
     * queuing failed, and their listener may never fire.
     */
    protected void enqueueRequest(UploadRequest req) {
        if (service != null) {
            try {
                service.addRequest(req);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * userid is the friend id and is optional. The own id always comes from the cached profile and
     * is sent as a string, while paging values go as integers. Example: startpos -3 and records 0
     * become pageindex 0 and pagesize 15.
     */
    public void requestPagedData(String action, int userid, int startpos, int records, int OspPosition, ResponseListener listener) {
        UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();

        // No request is sent unless a cached user id is positive.
        if (userInfo.userId <= 0)
            return;

        if (startpos < 0)
            startpos = 0;
        if (records <= 0)
            records = 15;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userInfo.userId));
        params.put("pageindex", startpos);
        params.put("pagesize", records);
        if (userid > 0)
            params.put("frienduserid", userid);
        if (OspPosition > 0) {
            params.put("type", OspPosition);
        }

        // Any exception from sendRequest is printed here rather than passed to the caller.
        try {
            sendRequest(action, params, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkAppId(String clingId, String appId, String mac, String version, ResponseListener listener) {

        // appId is the only required value; clingId and mac are added only when non-empty, but fv
        // is always put, even when version is null.
        if (!TextUtils.isEmpty(appId)) {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(clingId)) {
                params.put("clingid", clingId);
            }
            params.put("appid", appId);
            params.put("os", "android");
            if (!TextUtils.isEmpty(mac)) {
                params.put("mac", mac);
            }
            params.put("fv", version);

            sendRequest("checkAppid", params, listener);
        }
    }

    public void sendRequest(String action, Map<String, Object> params, ResponseListener listener)  {

        sendRequestWithExtra(action, params, null, listener);
    }

    /**
     * extra rides on the UploadRequest unchanged. A null action or null params drops the call with
     * no callback.
     */
    public void sendRequestWithExtra(String action, Map<String, Object> params, Object extra, ResponseListener listener) {

        if (action != null && params != null) {
            UploadRequest ur = new UploadRequest(action, params, listener);
            ur.extra = extra;
            enqueueRequest(ur);
        }
    }

    public void updateUserProfile(Map<String, Object> params, ResponseListener listener) {

        if (params != null) {
            sendRequest("setUserProfile", params, listener);
        }
    }

    /**
     * Reads the server's minute count from res and compares it with the rows stored for a 36-hour
     * window around time. It returns true when the database already holds at least that many.
     * Otherwise it queues a download and returns false. Example: server 1440, database 1000 means
     * fetchMinuteData runs and the result is false.
     */
    public boolean checkAndDownloadMinuteData(long time, Map<String, Object> res, CountModel rm, ResponseListener listener) {
        int count;

        // For one specific application package, the count is the value under "data" itself. Every
        // other package reads "itemcount" inside the "data" map.
        if (GeoUtil.getContext().getPackageName().equals("com.yunjktech.geheat")) {
            count = GeoUtil.getIntValue(res,"data");
        } else {
            Map<String, Object> jsonData = (Map<String, Object>) res.get("data");
            count = GeoUtil.getIntValue(jsonData, "itemcount");
        }

        ClingDatabase db = ClingDatabase.getInstance();
        // The window runs from 12 hours before the day's start to 24 hours after it, counting 3600
        // units per hour. For a day starting at D, that is D-43200 to D+86400.
        long begin = DateUtil.getDayBeginTime(time) - 3600 * 12;
        long end = begin + 3600 * 36;
        int dbCount = db.countMinutesBetween(begin, end);
        Logger.info(logTag, "checkAndDownloadMinuteDataByDaytime() got: %d, db: %d", count, dbCount);
        if (dbCount < count) {
            fetchMinuteData(begin, end, rm, listener);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check with no CountModel, so fetchMinuteData falls back to the current user id.
     */
    public boolean checkAndDownloadMinuteDataDefault(long time, Map<String, Object> res, ResponseListener listener) {
        return checkAndDownloadMinuteData(time, res, null, listener);
    }

    public void fetchMinuteDataRange(long stime, long etime, ResponseListener listener) {
        fetchMinuteData(stime, etime, null, listener);
    }

    public void requestUserData(String action, int userid, ResponseListener listener) {
        UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();
        Logger.info(logTag, "requestUserData() user id = %d", userInfo.userId);

        // Requests for a friend still need the signed-in user's own positive id.
        if (userInfo.userId <= 0)
            return;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userInfo.userId));
        // A friend id of zero or less, such as the -1 from requestWithoutUser, leaves frienduserid
        // out.
        if (userid > 0)
            params.put("frienduserid", userid);

        sendRequest(action, params, listener);
    }

    /**
     * Handles a three-step sign-in chain, matched by URL prefix on the request. A login reply
     * stores the user id and request token in AppState, then asks for an access token with this
     * same listener. The token reply saves the access token to shared preferences and AppState,
     * requests the profile, and sets the login flag. Profile replies are accepted with no further
     * action.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public boolean onResponse(UploadRequest rr, HashMap<String, Object> res) {
            if (rr.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/email/login")) {
                Map<String, Object> data = (Map<String, Object>) res.get("data");
                String accessToken = (String) data.get("request_token");
                int userid = (Integer) data.get("userid");
                AppState.getInstance().getCachedUserInfo().userId = userid;
                AppState.getInstance().requestToken = accessToken;
                requestAccessToken(accessToken, responseListener);
            } else if (rr.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
                Map<String, Object> data = (Map<String, Object>) res.get("data");
                String accessToken = (String) data.get("access_token");
                ClingSharedPreferenceUtil.getInstance().setAccessToken(accessToken);
                AppState.getInstance().accessToken = accessToken;
                getUserProfile(responseListener);
                ClingSharedPreferenceUtil.getInstance().setLoginFlag(true);
            } else if (rr.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
            }
            // True is returned for every URL, including ones matching none of the branches.
            return true;
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest rr, String responseText) {
        }

        @Override
        public void onFileDownloadResponse(UploadRequest rr, Object responseText) {

        }

        @Override
        public void onNetworkFailed(UploadRequest rr, Object errorMessage) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest rr, HttpResponse response) {
            // Returns false for raw HTTP responses; nothing is read from them.
            return false;
        }
    };

    public void signIn(String userName, String userPass, ResponseListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "login");
        params.put("username", userName);
        // The password is passed through GeoUtil.encodePassword before it is put in the map.
        params.put("password", GeoUtil.encodePassword(userPass));
        // mac_address is this fixed string on every sign-in, not a value read from the device.
        String androidId = "A8-20-66-37-76-F6";

        params.put("mac_address", androidId);

        sendRequest("signInRequest", params, listener);
    }

    /**
     * True means only that the request was queued, not that sign-up succeeded. A name that is
     * neither a valid email nor a valid phone returns false, and nothing is sent.
     */
    public boolean signUp(String userName, String userPass, String method, ResponseListener listener) {
        if (!GeoUtil.isValidEmail(userName) && !GeoUtil.isValidPhone(userName)) {
            Logger.info(logTag, "Not valid email address");
            return false;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "signup");
        params.put("username", userName);
        params.put("password", GeoUtil.encodePassword(userPass));
        String androidId = "A8-20-66-37-76-F6";

        params.put("mac_address", androidId);
        // AccountCreateMethod is included only for a non-null method; signUpAsAndroid always
        // passes one.
        if (method != null)
            params.put("AccountCreateMethod", method);

        sendRequest("signUpRequest", params, listener);
        return true;
    }

    public boolean signUpAsAndroid(String userName, String userPass, ResponseListener listener) {
        return signUp(userName, userPass, "ClingAndroid", listener);
    }

    public void getHealthIndexList(long time, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();

        // Unlike requestUserData, this does not check the cached id; it is sent as is. All values
        // here go as strings.
        params.put("userid", String.valueOf(userProfile.userId));

        // Only pageSize gets a default of 15; pageIndex is sent without clamping.
        if (pageSize <= 0)
            pageSize = 15;

        params.put("time", String.valueOf(time));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        sendRequest("getHealthIndexList", params, listener);
    }

    /**
     * Both bounds are sent as strings. requestMinuteDataByDay calls this with the 36-hour window.
     */
    public void getMinuteDataCount(long begin, long end, ResponseListener listener) {
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userProfile.userId));
        params.put("starttime", String.valueOf(begin));
        params.put("endtime", String.valueOf(end));

        sendRequest("getMinuteDataCount", params, listener);
    }

    /**
     * Sends a one-field profile update through the same setUserProfile action as
     * updateUserProfile.
     */
    public void setHib(long hib, ResponseListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hib", hib);
        sendRequest("setUserProfile", params, listener);
    }

    /**
     * Returns without sending when GeoUtil.getAppType is null or empty. An empty type falls back
     * to that app type.
     */
    public void getLatestVersion(String type, int lang, ResponseListener listener) {
        String currentType;
        String strDrStype = GeoUtil.getAppType();
        if (strDrStype == null || strDrStype.length() <= 0)
            return;

        Map<String, Object> params = new HashMap<String, Object>();
        // Locale.US keeps the formatted user id in ASCII digits regardless of device locale.
        currentType = String.format(Locale.US, "%d", AppState.getInstance().getCachedUserInfo().userId);
        params.put("userid", currentType);
        if (TextUtils.isEmpty(type))
            type = strDrStype;
        params.put("type", type);
        // Only lang 1, 2 and 3 add a lang parameter (en-us, zh-cn, zh-tw). Zero and out-of-range
        // values let the server choose its default.
        if (lang < 0 || lang >= 4) { //Default
        } else {
            switch (lang) {
                case 1:
                    currentType = "en-us";
                    params.put("lang", currentType);
                    break;
                case 2:
                    currentType = "zh-cn";
                    params.put("lang", currentType);
                    break;
                case 3:
                    currentType = "zh-tw";
                    params.put("lang", currentType);
                    break;
            }
        }
        sendRequest("getLatestVersion", params, listener);
    }

    public void getHealthIndexListNew(long starttime, long endtime, ResponseListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        params.put("userid", String.valueOf(userProfile.userId));
        params.put("starttime", String.valueOf(starttime));
        params.put("endtime", String.valueOf(endtime));
        sendRequest("getHealthIndexListNew", params, listener);
    }

    /**
     * Chooses between downloading minute data and asking the server for a count. The choice
     * compares the calorie sum stored for the 36-hour window against a target.
     */
    public void requestMinuteData(long time, ResponseListener listener) {
        ClingDatabase db = ClingDatabase.getInstance();
        long begin = DateUtil.getDayBeginTime(time) - 3600 * 12;
        long end = begin + 3600 * 36;
        int count = db.getCaloriesSum(begin, end);

        int expect = 0;
        // For today the target is 1.04 per minute elapsed since the day's start. Example: time at
        // 10:00 gives 600 minutes, 600 % 1440 = 600, and 600 * 1.04 = 624. Any other day uses a
        // fixed target of 2500.
        if (DateUtil.getDayBeginTime(time) == DateUtil.getDayBeginNow()) {
            expect = (int) ((((time - DateUtil.getDayBeginTime(time)) / 60) % (24 * 60)) * 1.04);
        } else {
            expect = 2500;
        }
        // Falling short of the target fetches the whole window. Otherwise only the server count is
        // requested.
        if (count < expect) {
            fetchMinuteDataRange(begin, end, listener);
        } else {
            requestMinuteDataByDay(time, listener);
        }
    }

    /**
     * Either argument null means nothing is sent.
     */
    public void sendMacAddress(String mac, String cling_id,ResponseListener listener){
        if(mac == null || cling_id == null){
            return;
        }
        Map<String,Object> data = new HashMap<>();
        UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();
        data.put("userid",String.valueOf(userInfo.userId));
        // Colons are removed and letters upper-cased with Locale.US, so "a8:20:66" is sent as
        // "A82066".
        data.put("mac",mac.replace(":",""). toUpperCase(Locale.US));
        data.put("cling_id",cling_id);
        Logger.info(logTag,"send mac address: "+data);
        sendRequest("sendMacAddress",data,listener);
    }

    public void confirmRemind(int nType, ArrayList<Map<String, Object>> confirmList, ResponseListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The nType argument is what goes under the "userid" key; the cached user id is not used
        // here.
        params.put("userid", nType);
        params.put("confirms", confirmList);
        sendRequest("comfirmRemind", params, listener);
    }

    public void requestAlarmStatus(long beginTime, long endTime, ResponseListener listener) {
        // Sends only for a non-empty-or-forward range, where endTime is at least beginTime, and
        // only when beginTime is above this fixed lower bound; otherwise nothing is queued.
        if (endTime >= beginTime && beginTime > 1388505600) {
            Map<String, Object> params = new HashMap<String, Object>();
            UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
            params.put("userid", String.valueOf(userProfile.userId));
            params.put("begintime", beginTime);
            params.put("endtime", endTime);
            sendRequest("requestAlarmConnectionStatus", params, listener);
        }
    }

    /**
     * Derives the same 36-hour window as requestMinuteData from time and asks only for the count
     * inside it.
     */
    public void requestMinuteDataByDay(long time, ResponseListener listener) {
        long begin = DateUtil.getDayBeginTime(time) - 3600 * 12;
        long end = begin + 3600 * 36;

        getMinuteDataCount(begin, end, listener);
    }

    public void getCityAqi(String city, String province, ResponseListener listener) {
        // A null or empty city sends nothing, so the city check below always passes here.
        if (city == null || !(city.length() > 0)) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (city != null && city.length() > 0) {
            // Every 市 character is removed from the city before sending.
            params.put("city", city.replace("市", ""));
        }
        if (province != null && province.length() > 0) {
            // Province names containing 自治区 are reduced to a short region name, matched on Chinese
            // text or on lower-cased pinyin. Names matching none of the five keep their full text.
            if (province.contains("自治区")) {
                if (province.contains("内蒙古") || province.toLowerCase().contains("neimenggu")) {
                    province = "内蒙古";
                } else if (province.contains("新疆") || province.toLowerCase().contains("xinjiang")) {
                    province = "新疆";
                } else if (province.contains("广西") || province.toLowerCase().contains("guangxi")) {
                    province = "广西";
                } else if (province.contains("西藏") || province.toLowerCase().contains("xizang")) {
                    province = "西藏";
                } else if (province.contains("宁夏") || province.toLowerCase().contains("ningxia")) {
                    province = "宁夏";
                }
            }
            // Every 省 and 市 character is then stripped from the province.
            params.put("province", province.replace("省", "").replace("市", ""));
        }
        // Queues directly rather than through sendRequest; action and params are never null here,
        // so nothing is lost by skipping its checks.
        enqueueRequest(new UploadRequest("getCityAqi", params, listener));

    }


    public void getHealthIndex(long time, ResponseListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        params.put("userid", String.valueOf(userProfile.userId));
        params.put("time", String.valueOf(time));
        sendRequest("getHealthIndex", params, listener);
    }

    /**
     * Goes through requestUserData with -1, so the own userid is still sent and a cached positive
     * user id is still required. Sign-out and profile fetch silently do nothing without one.
     */
    protected void requestWithoutUser(String action, ResponseListener listener) {
        requestUserData(action, -1, listener);
    }

    public void signOut(ResponseListener listener) {
        requestSignOut(listener);
    }

    /**
     * The request token comes in as a parameter. In the internal chain it is the one just stored
     * in AppState by the login reply.
     */
    public void requestAccessToken(String token, ResponseListener listener) {
        Logger.info(logTag, "requestAccessToken()");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("request_token", token);
        sendRequest("getAccessToken", params, listener);
    }

    public void getUserProfile(ResponseListener listener) {
        Logger.info(logTag, "getUserProfile() entered");
        requestWithoutUser("getUserProfile", listener);
    }

    public void setDeviceLanguage(String deviceLanguage, ResponseListener listener) {

        // The language is nested under device_cfg, giving {"device_cfg":
        // {"devicecfg_device_language": value}} as a profile update.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("devicecfg_device_language", deviceLanguage);

        Map<String, Object> profileParams = new HashMap<String, Object>();
        profileParams.put("device_cfg", params);
        sendRequest("setUserProfile", profileParams, listener);
    }

    public void getMainRank(ResponseListener listener) {
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();

        // Skips the request until a positive user id is cached; rank_type is always 1.
        if (userProfile.userId <= 0)
            return;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userProfile.userId));
        params.put("rank_type", 1);
        sendRequest("mainGetRank", params, listener);
    }

    public void requestLostDevicesList(ResponseListener responseListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        // This id comes from getCurrentUserId, not from the cached profile that most other methods
        // use.
        int ind = AppState.getInstance().getCurrentUserId();
        // Sends only when getCurrentUserId() is positive. That value is sent as the userid.
        if (ind > 0) {
            params.put("userid", ind);
            sendRequest("reqAllLostedDevicesList", params, responseListener);
        }
    }

    public void getStatistics(int userid, int pageIndex, int pageSize, ResponseListener responseListener) {
        if (pageSize <= 0)
            pageSize = 15;
        Map<String, Object> params = new HashMap<String, Object>();
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        params.put("userid", String.valueOf(userProfile.userId));
        // frienduserid is added only for a positive id different from the user's own, so asking
        // for oneself sends the plain request.
        if (userid > 0 && userid != userProfile.userId) {
            params.put("frienduserid", String.valueOf(userid));
        }
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        sendRequest("getStatistics", params, responseListener);
    }

    /**
     * Same as getLatestVersion except that type is always the app type from GeoUtil, with no
     * caller override.
     */
    public void getLatestVersionByLang(int lang, ResponseListener listener) {
        String currentType;
        String strDrStype = GeoUtil.getAppType();
        if (strDrStype == null || strDrStype.length() <= 0)
            return;

        Map<String, Object> params = new HashMap<String, Object>();
        currentType = String.format(Locale.US, "%d", AppState.getInstance().getCachedUserInfo().userId);
        params.put("userid", currentType);
        currentType = strDrStype;
        params.put("type", currentType);

        if (lang < 0 || lang >= 4) { //Default
        } else {
            switch (lang) {
                case 1:
                    currentType = "en-us";
                    params.put("lang", currentType);
                    break;
                case 2:
                    currentType = "zh-cn";
                    params.put("lang", currentType);
                    break;
                case 3:
                    currentType = "zh-tw";
                    params.put("lang", currentType);
                    break;
            }
        }
        sendRequest("getLatestVersion", params, listener);
    }

    /**
     * Sends userId as the request's own userid, with no friend field, and skips non-positive ids.
     */
    public void getRankByUser(int userId, ResponseListener listener) {

        if (userId <= 0)
            return;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        params.put("rank_type", 1);
        sendRequest("mainGetRank", params, listener);
    }
}
