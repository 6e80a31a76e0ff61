/*
 * Turns app-level calls into named server requests. Most methods put their arguments, often with
 * the signed-in user's id from the AppState singleton, into a HashMap of wire keys. They hand it
 * with a method name to the inherited sendRequest or sendRequestWithExtra, and the given
 * ResponseListener receives the outcome. Every comment method ends in buildAndSendComment, and
 * trail uploads end in uploadTrailData, where isChinaPackage() decides which fields go out. Many
 * methods return without sending when no positive user id is known, so their listener is then
 * never called. Images go through enqueueRequest and day totals through the inherited service
 * field.
 */
package com.tortavia.cling.util;

import android.graphics.Bitmap;

import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.model.community.Group;
import com.tortavia.cling.model.community.Mission;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.CountModel;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.model.Pharmacist;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ClingNetworkApi;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the base network API, so each request built here travels through the inherited send,
 * queue and paging helpers or through the service handed to the constructor. The class keeps no
 * state of its own beyond the log tag.
 */
public class ClingApiRequests extends ClingNetworkApi {
    /**
     * Registered with LogUtil in the constructor and passed to every LogUtil.debug call in this
     * class.
     */
    private static final String logTag = "i";

    /**
     * Maps a statistics period code to the name the day-total download uses: 1 gives week, or
     * weekcn in the China package, 2 gives month and 3 gives year. Any other value, including 0
     * and negatives, keeps the initial day, so 7 gives day.
     */
    private String statPeriodNameCn(int statPeriod) {
        String retString = "day";
        switch (statPeriod) {
            case 1:
                retString = ClingCommonUtil.isChinaPackage() ? "weekcn" : "week";
                break;
            case 2:
                retString = "month";
                break;
            case 3:
                retString = "year";
                break;
        }
        return retString;
    }

    /**
     * Same mapping as statPeriodNameCn but without the China-package variant, used by
     * getGoalForPeriod. For example 1 gives week, 3 gives year and 9 gives day.
     */
    private String statPeriodName(int statPeriod) {
        String retString = "day";
        switch (statPeriod) {
            case 1:
                retString = "week";
                break;
            case 2:
                retString = "month";
                break;
            case 3:
                retString = "year";
                break;
        }
        return retString;
    }

    /**
     * The service goes to the base class, which holds it for sending. Registering the tag here
     * means it is set up before any method of this instance writes a debug line.
     */
    public ClingApiRequests(ClingNetWorkService service) {
        super(service);

        LogUtil.register(logTag);
    }

    /**
     * Sends only when getCurrentUserId() is positive. Otherwise nothing is sent and the listener is
     * never called.
     */
    public void getFoundMyDeviceDetails(ResponseListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        int userID = AppState.getInstance().getCurrentUserId();
        if (userID > 0) {
            // userid goes out as an Integer here, while several other methods put it in as a
            // String, so the value types in the request differ between methods.
            map.put("userid", userID);
            sendRequest("reqFoundMyDeviceDetails", map, listener);
        }
    }

    /**
     * Binds a device address to the signed-in user. Nothing is sent, and the listener is not
     * called, when the current user id is not positive or strMac is null.
     */
    public void bindDevice(String strMac, ResponseListener responseListener) {
        LogUtil.debug(logTag, "strMac is " + strMac);
        Map<String, Object> reqmap = new HashMap<String, Object>();
        AppState appState = AppState.getInstance();
        int userID = appState.getCurrentUserId();
        if (userID > 0 && strMac != null) {
            // The user id is sent as a string, alongside a fixed identifier value that every bind
            // carries.
            reqmap.put("userid", String.valueOf(userID));
            reqmap.put("cling_id", "CHRM");

            // strMac is already non-null here, so this test only matters for an empty string: an
            // empty address still sends the bind request, just without a mac key.
            if (strMac != null && strMac.length() > 0)
                reqmap.put("mac", strMac);

            LogUtil.debug(logTag, "reqmap is " + reqmap.toString());

            sendRequest("bindDevice", reqmap, responseListener);
        }
    }

    /**
     * Sends the open flag for targetUserID on behalf of userId. All three ints go out as given,
     * with no check against the signed-in user.
     */
    public void setPrivacyOpen(int userId, int targetUserID, int openFlag, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        reqmap.put("target_userid", targetUserID);
        reqmap.put("open", openFlag);
        sendRequest("openprivacy", reqmap, listener);
    }

    /**
     * Fires two separate requests through requestWithoutUser, getFriendNewMsg first and then
     * getFriendNeedPass. Both get the same listener, so that listener can be called for either
     * response and has to tell them apart.
     */
    public void requestSignOut(ResponseListener listener) {
        String methodStr = "getFriendNewMsg";
        requestWithoutUser(methodStr, listener);
        requestWithoutUser("getFriendNeedPass", listener);
    }

    /**
     * Delegates to requestWithoutUser; no map is built here.
     */
    public void getUserPointsList(ResponseListener listener) {
        requestWithoutUser("getUserPointsList", listener);
    }

    /**
     * Only the platform key is sent, fixed to android; no user id is included.
     */
    public void getAppVersion(ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();

        reqmap.put("type", "android");
        sendRequest("getAppVersion", reqmap, listener);
    }

    /**
     * Reads the cached profile, which must exist because its userId is read without a null check.
     * The caller's string goes out under type, and time is always the current moment in whole
     * seconds.
     */
    public void getGoal(String timestamp, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(currentUser.userId));
        reqmap.put("type", timestamp);
        // Integer division truncates the milliseconds, so 1234567 ms gives 1234. Locale.US keeps
        // the digits ASCII whatever the device locale is.
        reqmap.put("time", String.format(Locale.US, "%d", (TimeUtils.currentTimeMillis() / 1000L)));
        sendRequest("getGoal", reqmap, listener);
    }

    /**
     * Like getGoal, but type comes from statPeriodName(period_type) and time is the caller's
     * period value as a string. period_type 2 sends month, and an unknown code such as 5 sends
     * day.
     */
    public void getGoalForPeriod(long period, int period_type, ResponseListener listener) {
        String typeStr = statPeriodName(period_type);
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(currentUser.userId));
        reqmap.put("type", typeStr);
        reqmap.put("time", String.valueOf(period));
        sendRequest("getGoal", reqmap, listener);
    }

    /**
     * Sends only the start time as a raw long; no user id is added.
     */
    public void getBubbleByYear(long timestamp, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("starttime", timestamp);
        sendRequest("getBubbleByYear", reqmap, listener);
    }

    /**
     * Uses the same server method as getActSuperSports but without a super_type key. The int named
     * type is sent under size, and the cached profile must exist.
     */
    public void getActSuperSportsByType(String kind, int type, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(currentUser.userId));
        reqmap.put("type", kind);
        reqmap.put("size", type);
        sendRequest("getactsupersports", reqmap, listener);
    }

    /**
     * Super-sport query for the cached user: kind goes under type, superType under super_type and
     * size as given. The cached profile must exist.
     */
    public void getActSuperSports(int superType, String kind, int size, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(currentUser.userId));
        reqmap.put("type", kind);
        reqmap.put("super_type", superType);
        reqmap.put("size", size);
        sendRequest("getactsupersports", reqmap, listener);
    }

    /**
     * Paged detail query keyed only by the record id and kind. It adds no user id, and the paging
     * values are sent as raw ints.
     */
    public void getActSportDetails(int id, String kind, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("id", id);
        reqmap.put("type", kind);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        sendRequest("getactSportDetails", reqmap, listener);
    }

    /**
     * All three ints are converted to strings before sending. type is also passed to
     * sendRequestWithExtra as its extra argument.
     */
    public void getTrailListByUser(int userId, int type, int page, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(userId));
        reqmap.put("pagesize", String.valueOf(page));
        reqmap.put("pageindex", String.valueOf(type));
        sendRequestWithExtra("getTrailList", reqmap, type, listener);
    }

    /**
     * The viewer is the current user id, which is not checked, so a zero id still sends the
     * request.
     */
    public void socialNewUserHome(int targetID, ResponseListener listener) {
        int userID = AppState.getInstance().getCurrentUserId();
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userID);
        reqmap.put("target_userid", targetID);
        sendRequest("SocialNewUserHomeReq", reqmap, listener);
    }

    /**
     * Picks the server method from type: 0 for likes, 1 for comments, 2 for favorites. Any other
     * type returns before a map is built, so the listener is not called.
     */
    public void getMyListByType(int type, int pageIndex, int pageSize, ResponseListener listener) {
        String methodString = "";
        switch (type) {
            case 0:
                methodString = "getMyLikeListNew";
                break;

            case 1:
                methodString = "getMyCommentListNew";
                break;

            case 2:
                methodString = "getMyFavoriteList";
                break;

            default:
                return;
        }

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        // Only the like and comment lists carry a time stamp; type 2 sends just the user and
        // paging keys.
        if (type == 0 || type == 1)
            reqmap.put("time", TimeUtils.currentTimestamp());

        sendRequest(methodString, reqmap, listener);
    }

    /**
     * Chooses between the like and comment delete methods. Any type other than 0 or 1 returns
     * without sending.
     */
    public void deleteMyList(int type, int listId, int listType, ResponseListener listener) {
        String methodString = "";
        switch (type) {
            case 0:
                methodString = "delMyLikeList";
                break;

            case 1:
                methodString = "delMyCommentList";
                break;

            default:
                return;
        }
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", listType);
        // listId picks the scope. 0 sends command all, a positive id sends command single plus
        // msgid, and a negative id sends neither key, so -1 gives a map with only userid.
        if (listId >= 0) {
            if (listId == 0)
                reqmap.put("command", "all");
            else {
                reqmap.put("command", "single");
                reqmap.put("msgid", listId);
            }

        }

        sendRequest(methodString, reqmap, listener);
    }

    /**
     * Sends the given id and device address as they are; nothing is checked or looked up.
     */
    public void checkCurrentPhone(int type, String strMac, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("mac_address", strMac);
        sendRequest("checkCurrentPhone", reqmap, listener);
    }

    /**
     * Sends the id and the code under captcha, both unchanged.
     */
    public void checkCurrentPhoneVeriCode(int type, String strVericode, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("captcha", strVericode);
        sendRequest("checkCurrentPhoneVeriCode", reqmap, listener);
    }

    /**
     * Sends the new phone number with both the safe code and the verification code; none of them
     * is checked here.
     */
    public void checkNewPhoneVeriCode(int type, String strPhoneNum, String safeCode, String veriCode, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("phone", strPhoneNum);
        reqmap.put("safe_code", safeCode);
        reqmap.put("captcha", veriCode);
        sendRequest("checkNewPhoneVeriCode", reqmap, listener);
    }

    /**
     * Same keys as checkNewPhoneVeriCode minus the captcha, sent to a different server method.
     */
    public void checkNewPhoneSafe(int type, String strPhoneNum, String strSafe, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("phone", strPhoneNum);
        reqmap.put("safe_code", strSafe);
        sendRequest("checkNewPhoneSafe", reqmap, listener);
    }

    /**
     * Packs the arguments into a fresh ActivityRecord and sends it through uploadTrailData, so the
     * same no-distance and China-package rules apply. Fields not set here keep what new
     * ActivityRecord() gives them.
     */
    public void submitTrailRecord(long start, long end, int gpsid, int trailType, float trailDistance, float finishDistance, long finishTime, float trailCalorie, int type, int minTemp, int maxTemp, ResponseListener listener) {
        ActivityRecord rec = new ActivityRecord();
        rec.startTime = start;
        rec.endTime = end;
        rec.distance = trailDistance;
        rec.runDistance = finishDistance;
        // The cast to int keeps only the low 32 bits of finishTime, so any value within int range,
        // such as 1830, passes unchanged.
        rec.runTime = (int) finishTime;
        rec.calories = trailCalorie;
        rec.gpsId = gpsid;
        rec.trailType = trailType;
        rec.weatherType = type;
        rec.lowTemp = minTemp;
        rec.highTemp = maxTemp;
        uploadTrailData(rec, listener);
    }

    /**
     * Delegates to submitTrailRecord, which builds the record and passes it to uploadTrailData.
     */
    public void uploadTrailWithLocation(long start, long end, int gpsid, int trailType, int type, int minTemp, int maxTemp, ResponseListener listener) {
        // Reads four values from the ImageCacheManager singleton at call time, so they must be set
        // before this runs. runDistance becomes the finished distance.
        // runTime divided by 1000 becomes the finish time, so 1830500 gives 1830.
        // trailDistance and trailCalories are sent as they are.
        submitTrailRecord(start, end, gpsid, trailType, ImageCacheManager.getInstance().trailDistance, ImageCacheManager.getInstance().runDistance,
                ImageCacheManager.getInstance().runTime / 1000L,
                ImageCacheManager.getInstance().trailCalories, type, minTemp, maxTemp, listener);
    }

    /**
     * Sends one activity as a single-element "sports" list, with acttype always 4. totalSleepTime goes
     * out as totalsleeptime and wakeUpTimes as wakeuptimes. Distance, sleep time and calories are
     * truncated to int.
     */
    public void uploadSportsData(SportActivity activity, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        ArrayList<Object> sports = new ArrayList<Object>();
        Map<String, Object> sport = new HashMap<String, Object>();
        // Every value in this map is put in as a string, numbers included, so the server receives
        // text for all fields.
        sport.put("starttime", String.valueOf(activity.startTime));
        sport.put("endtime", String.valueOf(activity.endTime));
        sport.put("totaldistance", String.valueOf((int) activity.totalDistance));
        sport.put("acttype", String.valueOf(4));
        sport.put("totalsleeptime", String.valueOf((int) activity.totalSleepTime));
        sport.put("totalcalories", String.valueOf((int) activity.totalCalories));
        sport.put("wakeuptimes", String.valueOf(activity.wakeUpTimes));
        sport.put("gpsid", String.valueOf(activity.gpsId));
        sport.put("trailtype", String.valueOf(activity.trailType));
        // String.format with Locale.US keeps weather and both temperatures in ASCII digits on any
        // device locale.
        sport.put("weather", String.format(Locale.US, "%d", activity.weather));
        sport.put("hightemp", String.format(Locale.US, "%d", activity.highTemp));
        sport.put("lowtemp", String.format(Locale.US, "%d", activity.lowTemp));
        // The sports value is a list holding this one map, so one activity goes per call.
        sports.add(sport);
        reqmap.put("sports", sports);
        LogUtil.debug(logTag, "map is " + reqmap.toString());
        sendRequest("uploadSportsData", reqmap, listener);
    }

    /**
     * Serialises one ActivityRecord into the trails array of newUploadSportsTrailData. The shared
     * fields always go out; isChinaPackage() then decides between a workoutid key and a larger set
     * of step, heart-rate and swim keys.
     */
    public void uploadTrailData(ActivityRecord record, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        ArrayList<Object> trails = new ArrayList<Object>();
        Map<String, Object> trail = new HashMap<String, Object>();
        trail.put("starttime", String.valueOf(record.startTime));
        trail.put("endtime", String.valueOf(record.endTime));
        // Both distances are set in one branch so they stay consistent. Outside the no-distance
        // case they are truncated to int, so 1523.9 gives 1523.
        String runDistance;
        // trail types without a distance report zero
        if (ClingCommonUtil.isTrailWithoutDistance(record.trailType)) {
            trail.put("totaldistance", String.valueOf(0));
            runDistance = String.valueOf(0);
        } else {
            trail.put("totaldistance", String.valueOf((int) record.distance));
            runDistance = String.valueOf((int) record.runDistance);
        }
        trail.put("rundistance", runDistance);
        // Calories are truncated to int the same way, so 88.6 gives 88, while runtime is sent as
        // stored.
        trail.put("totalcalories", String.valueOf((int) record.calories));
        trail.put("runtime", String.valueOf(record.runTime));
        trail.put("gpsid", String.valueOf(record.gpsId));
        trail.put("trailtype", String.valueOf(record.trailType));
        trail.put("weather", String.format(Locale.US, "%d", record.weatherType));
        trail.put("hightemp", String.format(Locale.US, "%d", record.highTemp));
        trail.put("lowtemp", String.format(Locale.US, "%d", record.lowTemp));
        // The two isChinaPackage() tests are opposites, so a request carries either workoutid or
        // the extended China-package keys, never both.
        if (!ClingCommonUtil.isChinaPackage()) {
            trail.put("workoutid", String.format(Locale.US, "%d", record.workoutId));
        }
        if (ClingCommonUtil.isChinaPackage()) {
            trail.put("acttype", String.valueOf(4));
            // The single totalSteps value fills all three step keys, and avgHr fills average,
            // high and low alike. Alcohol, voc, skin temperature, sleep time, wakeup count and img
            // are fixed values.
            trail.put("totalsteps", String.valueOf(record.totalSteps));
            trail.put("totalrsteps", String.valueOf(record.totalSteps));
            trail.put("totalwsteps", String.valueOf(record.totalSteps));
            trail.put("alcohol", String.valueOf(0));
            trail.put("voc", String.valueOf(0));
            trail.put("avghr", String.valueOf(record.avgHr));
            trail.put("highhr", String.valueOf(record.avgHr));
            trail.put("lowhr", String.valueOf(record.avgHr));
            trail.put("avgskintemperature", String.valueOf(0.0));
            trail.put("totalsleeptime", String.valueOf(0));
            trail.put("img", "");
            trail.put("wakeuptimes", String.valueOf(0));
            // Swim fields are copied as stored. The key spellings here are exactly what the server
            // receives, so editing a key string changes the request.
            trail.put("totallaps", String.valueOf(record.swimTotalLaps));
            trail.put("totalstrokes", String.valueOf(record.swimTotalStrokes));
            trail.put("swimtype", String.valueOf(record.swimType));
            trail.put("avg_stoke_freq", String.valueOf(record.swimAvgStrokeFreq));
            trail.put("max_stoke_freq", String.valueOf(record.swimMaxStrokeFreq));
            trail.put("avg_swolf", String.valueOf(record.swimAvgSwolf));
            trail.put("avg_pace", String.valueOf(record.swimAvgPace));
            trail.put("poollength", String.valueOf(record.swimPoolLength));
        }
        trails.add(trail);
        reqmap.put("trails", trails);
        // Only the China-package request adds a top-level userid. It is taken from the cached
        // profile, which must then exist.
        if (ClingCommonUtil.isChinaPackage()) {
            reqmap.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        }
        LogUtil.debug(logTag, "map is " + reqmap.toString());
        sendRequest("newUploadSportsTrailData", reqmap, listener);
    }

    /**
     * Each TrackPoint becomes one map with short keys. Time, longitude and latitude are sent as
     * strings and the rest as raw values, with isTracking sent as 1 or 0. An empty list still sends
     * an empty "gps" array, while a null list throws NullPointerException. starttime is also
     * passed as the extra.
     */
    public void uploadGpsInfo(int gpsid, long starttime, long endtime, ArrayList<TrackPoint> gpsInfo, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(gpsid));
        reqmap.put("starttime", String.valueOf(starttime));
        reqmap.put("endtime", String.valueOf(endtime));
        ArrayList<Object> gpsList = new ArrayList<Object>();
        // Points are converted in list order, so the gps array keeps the sequence of the track.
        for (int i = 0; i < gpsInfo.size(); i++) {
            TrackPoint item = gpsInfo.get(i);
            Map<String, Object> mapItem = new HashMap<String, Object>();
            mapItem.put("t", String.valueOf(item.timeStamp));
            mapItem.put("lng", String.valueOf(item.longitude));
            mapItem.put("lat", String.valueOf(item.latitude));
            mapItem.put("tr", item.isTracking ? 1 : 0);
            mapItem.put("tp", item.gpsType);
            mapItem.put("hr", item.heartRate);
            mapItem.put("ds", item.distance);
            mapItem.put("alt", item.altitude);
            mapItem.put("st", item.steps);
            mapItem.put("wlt", item.wristLightTime);
            mapItem.put("wstr", item.wristStress);
            mapItem.put("wst", item.wristStartTime);
            mapItem.put("wasf", item.wristActivityFrequency);
            mapItem.put("wmsf", item.wristMotionSensitivity);
            mapItem.put("wswo", item.wristSwingOffset);
            mapItem.put("wap", item.wristAp);
            mapItem.put("wli", item.wristLight);
            gpsList.add(mapItem);
        }
        reqmap.put("gps", gpsList);
        sendRequestWithExtra("uploadgpsinfo", reqmap, starttime, listener);
    }

    /**
     * The int argument is sent as a string under userid, and the time bounds go out as raw longs.
     */
    public void getBubbleByTime(int bubbleTime, long startTime, long endTime, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(bubbleTime));
        reqmap.put("starttime", startTime);
        reqmap.put("endtime", endTime);
        sendRequest("getBubbleByTime", reqmap, listener);
    }

    /**
     * Weight records for the cached user between the two times. userid is sent as an int here, and
     * the cached profile must exist.
     */
    public void getWeightData(long startTime, long endTime, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        reqmap.put("userid", currentUser.userId);
        reqmap.put("starttime", startTime);
        reqmap.put("endtime", endTime);
        sendRequest("getweightdata", reqmap, listener);
    }

    /**
     * Builds an UploadRequest carrying the bitmap and the type string and queues it instead of
     * sending a map. sizeFactor is assigned before enqueueRequest so the queued request already
     * carries it.
     */
    public void uploadImageWithName(String type, Bitmap bitmap, int sizeFacotr, ResponseListener listener) {
        UploadRequest req = new UploadRequest(type, bitmap, 1, listener);
        req.sizeFactor = sizeFacotr;
        enqueueRequest(req);
    }

    /**
     * Same as uploadImageWithName without the type string.
     */
    public void uploadImage(Bitmap bitmap, int sizeFactor, ResponseListener callback) {
        UploadRequest req = new UploadRequest(bitmap, 1, callback);
        req.sizeFactor = sizeFactor;
        enqueueRequest(req);
    }

    /**
     * All five values go out as strings, and pageType is also passed as the extra argument of
     * sendRequestWithExtra.
     */
    public void getTrailList(int type, int pageType, long pageSize, long pageIndex, int pageStatus, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(type));
        reqmap.put("pagesize", String.valueOf(pageStatus));
        reqmap.put("pageindex", String.valueOf(pageType));
        reqmap.put("starttime", String.valueOf(pageSize));
        reqmap.put("endtime", String.valueOf(pageIndex));
        sendRequestWithExtra("getTrailList", reqmap, pageType, listener);
    }

    /**
     * Every value is converted to a string, and type goes out under id.
     */
    public void getGPSDataSet(long startTime, long endTime, int type, int userId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(userId));
        reqmap.put("id", String.valueOf(type));
        reqmap.put("starttime", String.valueOf(startTime));
        reqmap.put("endtime", String.valueOf(endTime));
        sendRequest("getGPSDataSet", reqmap, listener);
    }

    /**
     * Bypasses sendRequest. The period name comes from statPeriodNameCn, so 1 becomes weekcn in
     * the China package, and the download is handed to the service. With a null service nothing
     * happens and the listener is never called.
     */
    public void downloadDayTotalData(long startDay, long endDay, int type, ResponseListener listener) {
        String detailType = statPeriodNameCn(type);
        if (service != null)
            service.doDayTotalDataDownload(startDay, endDay, detailType, listener);
    }

    /**
     * Ids of zero or below return without a request or callback. replytoid repeats blogId, and the
     * reply ids and security flag are fixed at 0.
     */
    public void submitBlogComment(long blogId, String commentPromt, ResponseListener listener) {
        if (blogId <= 0)
            return;

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("blogid", blogId);
        reqmap.put("replytoid", blogId);
        reqmap.put("type", 3);
        reqmap.put("content", commentPromt);
        reqmap.put("time", String.format(Locale.US, "%d", (TimeUtils.currentTimeMillis() / 1000L)));
        reqmap.put("replycommentid", 0);
        reqmap.put("replyuserid", 0);
        reqmap.put("security", 0);
        sendRequest("submitBlogComment", reqmap, listener);
    }

    /**
     * startTime is sent unchanged under order. userid comes from the cached profile, which must
     * exist.
     */
    public void getDailyWeight(int pageIndex, int pageSize, String startTime, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCachedUserInfo().userId);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        reqmap.put("order", startTime);
        sendRequest("getdailyweight", reqmap, listener);
    }

    /**
     * searchedDate goes under datatype and dateType under ordertype, both as given.
     */
    public void getFollowRank(int pageIndex, int pageSize, String searchedDate, String dateType, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCachedUserInfo().userId);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("datatype", searchedDate);
        reqmap.put("ordertype", dateType);
        sendRequest("getFollowRank", reqmap, listener);
    }

    /**
     * Ids of zero or below return without a request or callback; the id is sent as aid next to the
     * current user id.
     */
    public void likeSubmit(long blogId, ResponseListener listener) {
        if (blogId <= 0)
            return;

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("aid", blogId);
        sendRequest("likeSubmit", reqmap, listener);
    }

    /**
     * Same guard as likeSubmit, and promotion goes out under type.
     */
    public void favoriteSubmit(long blogId, int promotion, ResponseListener listener) {
        if (blogId <= 0)
            return;
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("aid", blogId);
        reqmap.put("type", promotion);
        sendRequest("favoriteSubmit", reqmap, listener);
    }

    /**
     * The message text is optional: null or empty leaves push_msg out, while the three ints are
     * always sent.
     */
    public void pushRemind(int sudoMsg, int isPass, String msgType, int toUID, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", sudoMsg);
        reqmap.put("target_userid", isPass);
        if (msgType != null && msgType.length() > 0) {
            reqmap.put("push_msg", msgType);
        }
        reqmap.put("push_type", toUID);
        sendRequest("pushremind", reqmap, listener);
    }

    /**
     * strCity goes under type, and the two ints go under pageindex and pagesize with the current
     * user id.
     */
    public void getPlusyouList(String strCity, int lat, int lng, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("type", strCity);

        reqmap.put("pageindex", lat);
        reqmap.put("pagesize", lng);
        sendRequest("getPlusyouList", reqmap, listener);

    }

    /**
     * Coordinates go out as raw floats with the current user id, which is not checked.
     */
    public void getNearbyPlusyou(float lat, float lng, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());

        reqmap.put("lat", lat);
        reqmap.put("lng", lng);
        sendRequest("getPlusyouNearby", reqmap, listener);
    }

    /**
     * Sends only for a positive current user id; otherwise the listener is never called.
     */
    public void getNewPlusyouList(ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        int userid = AppState.getInstance().getCurrentUserId();
        if (userid > 0) {
            reqmap.put("userid", userid);
            sendRequest("getNewPlusyouList", reqmap, listener);
        }
    }

    /**
     * Sends only while an access token is set and loggedIn is true. Otherwise the location is dropped
     * without calling the listener.
     */
    public void uploadUserLocation(double lat, double lng, ResponseListener listener) {
        if (AppState.getInstance().accessToken == null || !AppState.getInstance().loggedIn)
            return;

        Map<String, Object> reqmap = new HashMap<String, Object>();

        // The id is read again here after the login test, and the coordinates are sent as raw
        // doubles.
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("lat", lat);
        reqmap.put("lng", lng);

        sendRequest("uploadUserLocation", reqmap, listener);
    }

    /**
     * Returns without a request when getCurrentUserId() is not positive or phoneNum is null. An empty
     * phone number is still sent.
     */
    public void reportLostDevice(double lat, double lng, String address, String phoneNum, ResponseListener listener) {
        // The map is created before the guards, but nothing is sent when either guard returns.
        Map<String, Object> reqmap = new HashMap<String, Object>();

        int userid = AppState.getInstance().getCurrentUserId();
        if (userid <= 0)
            return;

        reqmap.put("userid", userid);

        if (phoneNum == null)
            return;

        reqmap.put("phone", phoneNum);

        // A coordinate goes out only when it is not zero. A zero value leaves its key out.
        if (lat != 0)
            reqmap.put("lng", lat);

        if (lng != 0)
            reqmap.put("lat", lng);

        // A null address leaves its key out, while an empty address is still sent.
        if (address != null)
            reqmap.put("address", address);

        sendRequest("reportMyLostedDevice", reqmap, listener);
    }

    /**
     * General comment entry point. It passes bMission false, so the scope id ends up as superid in
     * buildAndSendComment.
     */
    public void postComment(int scopeId, int blogId, int replyToId, int commentType, String replyContent, int commentId, int replyUserId, List<String> moreImgs, ArrayList<Comment> atUsers, ResponseListener listener) {
        postScopedComment(false, scopeId, blogId, replyToId, commentType, replyContent, commentId, replyUserId, moreImgs, atUsers, listener);
    }

    /**
     * Text-only comment with type 3 and zero reply ids. With no images or mentions, the request
     * has neither moreimgurl nor atreplyusers.
     */
    public void postTextComment(int scopeId, int blogId, int replyToId, String replyContent, ResponseListener listener) {
        postComment(scopeId, blogId, replyToId, 3, replyContent, 0, 0, null, null, listener);
    }

    /**
     * As postTextComment, but each mentioned Comment adds its userId and nickname under
     * atreplyusers when the list is not empty.
     */
    public void postTextCommentWithUsers(int scopeId, int blogId, int replyToId, String replyContent, ArrayList<Comment> atUsers, ResponseListener listener) {
        postComment(scopeId, blogId, replyToId, 3, replyContent, 0, 0, null, atUsers, listener);
    }

    /**
     * A null record returns silently. The values are nested under data beside the cached user id,
     * and the cached profile must exist.
     */
    public void uploadWeightData(WeightRecord weightInfo, ResponseListener listener) {
        if (weightInfo == null)
            return;
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCachedUserInfo().userId);
        Map<String, Object> rec = new HashMap<String, Object>();
        rec.put("time", weightInfo.getTime());
        rec.put("ismanual", weightInfo.getIsManual());
        rec.put("impedance", weightInfo.getImpedance());
        // version is fixed at 0 for every upload.
        rec.put("version", 0);
        rec.put("weight", weightInfo.getWeight());
        rec.put("height", weightInfo.getHeight());
        rec.put("age", weightInfo.getAge());
        rec.put("bmi", weightInfo.getBmi());
        rec.put("bmi_type", weightInfo.getBmiType());
        rec.put("bodyfat", weightInfo.getBodyFat());
        rec.put("bodyfat_type", weightInfo.getBodyFatType());
        rec.put("visceralfat", weightInfo.getVisceralFat());
        rec.put("visceralfat_type", weightInfo.getVisceralFatType());
        rec.put("skinfat", weightInfo.getSkinFat());
        rec.put("skinfat_type", weightInfo.getSkinFatType());
        // Only calorie is cast, to int, so 512.9 is sent as 512; the other getters' values go out
        // as returned.
        rec.put("calorie", (int) weightInfo.getCalorie());
        rec.put("calorie_type", weightInfo.getCalorieType());
        rec.put("water", weightInfo.getWater());
        rec.put("water_type", weightInfo.getWaterType());
        rec.put("skeletal_muscle", weightInfo.getSkeletalMuscle());
        rec.put("skeletal_muscle_type", weightInfo.getSkeletalMuscleType());
        rec.put("bone", weightInfo.getBone());
        rec.put("bone_type", weightInfo.getBoneType());
        rec.put("protein", weightInfo.getProtein());
        rec.put("protein_type", weightInfo.getProteinType());
        rec.put("body_age", weightInfo.getBodyAge());
        rec.put("muscle", weightInfo.getMuscle());
        rec.put("muscle_type", weightInfo.getMuscleType());
        rec.put("nofat_weight", weightInfo.getNoFatWeight());
        rec.put("body_type", weightInfo.getBodyType());
        rec.put("heart", weightInfo.getHeart());
        rec.put("heart_type", weightInfo.getHeartType());
        rec.put("health", weightInfo.getHealth());
        reqmap.put("data", rec);
        sendRequest("uploadweightdata", reqmap, listener);
    }

    /**
     * Sends the given user and paging values without checking them.
     */
    public void getMyCheckList(int userId, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequest("getMyCheckList", reqmap, listener);
    }

    /**
     * Uses the current user id even when it is zero or negative.
     */
    public void getMySliderCheckList(ResponseListener listener) {
        int userID = AppState.getInstance().getCurrentUserId();
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userID);
        sendRequest("getMySliderCheckList", reqmap, listener);
    }

    /**
     * Requires a positive cached user id. missionid is added only for a positive type, and the
     * invite list is sent as given, empty included.
     */
    public void addBatch(int type, ArrayList<Integer> inviteList, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("invite", inviteList);
            if (type > 0)
                reqmap.put("missionid", type);

            sendRequest("addBatch", reqmap, listener);
        }
    }

    /**
     * The int named blogId goes out as missionid, with the current user id beside it.
     */
    public void quickCheck(int blogId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("missionid", blogId);
        sendRequest("requestQuickCheck", reqmap, listener);
    }

    /**
     * Skips the request when the current user id is not positive.
     */
    public void confirmFirstMission(ResponseListener listener) {
        int userID = AppState.getInstance().getCurrentUserId();
        if (userID > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", userID);
            sendRequest("confirmFirstMission", reqmap, listener);
        }
    }

    /**
     * The first int is sent as userid with the paging values, and nothing is checked.
     */
    public void getCheckTagList(int type, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequest("getCheckTagList", reqmap, listener);
    }

    /**
     * As getCheckTagList, adding the tag filter.
     */
    public void getCheckListByTag(int type, int pageIndex, int pageSize, int tag, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("tag", tag);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequest("getCheckListByTag", reqmap, listener);
    }

    /**
     * As getCheckTagList, with the text under search; a null text is still put in the map.
     */
    public void getSearchCheckList(int type, int pageIndex, int pageSize, String tag, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("search", tag);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequest("getSearchCheckList", reqmap, listener);
    }

    /**
     * Requires a positive cached user id; type goes under missionid with the paging values.
     */
    public void requestCheckJoinList(int type, int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();

            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("missionid", type);
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);
            sendRequest("requestCheckJoinList", reqmap, listener);
        }
    }

    /**
     * Same keys and guard as requestCheckJoinList, sent to requestCheckDetail.
     */
    public void requestCheckDetail(int type, int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();

            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("missionid", type);
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);
            sendRequest("requestCheckDetail", reqmap, listener);
        }
    }

    /**
     * Joins mission id for the cached user; a non-positive cached id sends nothing.
     */
    public void joinCheck(int id, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();

            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("missionid", id);
            sendRequest("joinCheck", reqmap, listener);
        }
    }

    /**
     * missionid is omitted for a non-positive type, so 0 sends only the user id.
     */
    public void quitCheck(int type, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();

            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (type > 0)
                reqmap.put("missionid", type);
            sendRequest("quitCheck", reqmap, listener);
        }
    }

    /**
     * type is fixed at 1. A null search leaves its key out, while an empty string is still sent.
     */
    public void getFollowList(int id, int pageIndex, int pageSize, String followType, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();

        reqmap.put("userid", id);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("type", 1);
        if (followType != null)
            reqmap.put("search", followType);
        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());

        sendRequest("getFollowList", reqmap, listener);
    }

    /**
     * Same query shape as getFollowList without the search key.
     */
    public void getFollowerList(int id, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();

        reqmap.put("userid", id);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("type", 1);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());

        sendRequest("getFollowerList", reqmap, listener);
    }

    /**
     * Unlike most cached-profile methods here, this one also tolerates a null profile, and then
     * sends nothing.
     */
    public void followUser(int followUserId, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser != null && currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("follow_userid", followUserId);
            sendRequest("followUser", reqmap, listener);
        }
    }

    /**
     * Same guards and keys as followUser, sent to cancelFollowUser.
     */
    public void cancelFollowUser(int followUserId, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser != null && currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("follow_userid", followUserId);
            sendRequest("cancelFollowUser", reqmap, listener);
        }
    }

    /**
     * Comment without trail or bubble: gps id 0, null trail details and null images, so
     * buildAndSendComment adds neither attachment.
     */
    public void postScopedComment(boolean bMission, int scopeId, int blogId, int replyToId, int commentType, String replyContent, int commentId, int replyUserId, List<String> moreImgs, ArrayList<Comment> atUsers, ResponseListener listener) {
        postCommentWithTrail(bMission, false, false, 0, scopeId, blogId, replyToId, commentType, replyContent, commentId, replyUserId, moreImgs, atUsers, null, null, listener);
    }

    /**
     * Entry point for comments with attachments. bGroup is passed as false, so the scope is
     * missionid when bMission is set and superid otherwise.
     */
    public void postCommentWithTrail(boolean bMission, boolean bTrail, boolean bBubble, int gpsId, int scopeId, int blogId, int replyToId, int commentType, String replyContent, int commentId, int replyUserId, List<String> moreImgs, ArrayList<Comment> atUsers, SportActivity trailDetails, List<String> images, ResponseListener listener) {
        buildAndSendComment(false, bMission, bTrail, bBubble, gpsId, scopeId, blogId, replyToId, commentType, replyContent, commentId, replyUserId, moreImgs, atUsers, trailDetails, images, listener);
    }

    /**
     * All the comment methods in this class end here. The userid comes from
     * AppState.getCurrentUserId() and is not checked, so a zero or negative value is still sent.
     * Optional parts (blog id, content, images, mentions, trail, bubble) are left out rather than
     * sent empty.
     */
    public void buildAndSendComment(boolean bGroup, boolean bMission, boolean bTrail, boolean bBubble, int gpsId, int scopeId, int blogId, int replyToId, int commentType, String replyContent, int commentId, int replyUserId, List<String> moreImgs, ArrayList<Comment> atUsers, SportActivity trailDetails, List<String> images, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        // Scope key precedence is mission, then group, then super. With bMission and bGroup both
        // true, only missionid is sent.
        if (bMission)
            reqmap.put("missionid", scopeId);
        else if (bGroup)
            reqmap.put("groupid", scopeId);
        else
            reqmap.put("superid", scopeId);
        // blogid is optional, but replytoid, replycommentid and replyuserid are always sent, 0
        // included.
        if (blogId > 0)
            reqmap.put("blogid", blogId);
        reqmap.put("replytoid", replyToId);
        reqmap.put("type", commentType);
        if (replyContent != null)
            reqmap.put("content", replyContent);
        reqmap.put("replycommentid", commentId);
        reqmap.put("replyuserid", replyUserId);
        // The time is the current second, formatted with Locale.US to keep ASCII digits.
        reqmap.put("time", String.format(Locale.US, "%d", (TimeUtils.currentTimeMillis() / 1000L)));
        // Image URLs are joined with commas and no trailing separator: a, b and c become a,b,c,
        // and a single URL is sent alone.
        if (moreImgs != null && moreImgs.size() > 0) {
            StringBuilder moreImgRet = new StringBuilder();
            for (int i = 0; i < moreImgs.size(); i++) {
                moreImgRet.append(moreImgs.get(i));
                if (i < moreImgs.size() - 1)
                    moreImgRet.append(",");
            }

            reqmap.put("moreimgurl", moreImgRet);
        }

        if (atUsers != null && atUsers.size() > 0) {
            ArrayList<Map<String, Object>> usersinfo = new ArrayList<Map<String, Object>>();
            // Each mention carries only the Comment's userId and nickname, in list order.
            for (Comment user : atUsers) {
                Map<String, Object> userinfo = new HashMap<String, Object>();
                userinfo.put("userid", user.userId);
                userinfo.put("nickname", user.nickname);
                usersinfo.add(userinfo);
            }

            reqmap.put("atreplyusers", usersinfo);
        }

        // Trail takes priority over bubble. bTrail with a positive gpsId builds the trail map and
        // skips the bubble, while bTrail with gpsId 0 falls through to the bubble test.
        if (trailDetails != null) {
            if (bTrail && gpsId > 0) {
                Map<String, Object> trailReq = new HashMap<String, Object>();
                trailReq.put("gpsid", gpsId);
                trailReq.put("trailtype", trailDetails.trailType);

                // Only the first image becomes the trail img. Further images are ignored, and an
                // empty list leaves img out.
                if (images != null && images.size() > 0)
                    trailReq.put("img", images.get(0));

                trailReq.put("totalcalories", (int) trailDetails.totalCalories);
                trailReq.put("totaldistance", (int) trailDetails.totalDistance);
                trailReq.put("starttime", trailDetails.startTime);
                trailReq.put("endtime", trailDetails.endTime);
                // runtime comes from wakeUpTimes and rundistance from totalSleepTime (where a trail summary keeps them). Both are cast to
                // long, so fractions are dropped: 3599.7 gives 3599. Calories and distance above
                // are cut to int the same way.
                trailReq.put("runtime", (long) trailDetails.wakeUpTimes);
                trailReq.put("rundistance", (long) trailDetails.totalSleepTime);
                // trailReq is put into reqmap before weather and temperatures are added. The map
                // holds the same object, so those later keys still go out.
                reqmap.put("trail", trailReq);
                trailReq.put("weather", trailDetails.weather);
                trailReq.put("lowtemp", (long) trailDetails.lowTemp);
                trailReq.put("hightemp", (long) trailDetails.highTemp);
            } else if (bBubble && trailDetails.startTime > 1388505600L && trailDetails.sportType >= 0) {
                // only activities from 2014-01-01 (UTC+8) on are attached as a bubble
                Map<String, Object> bubbleReq = new HashMap<String, Object>();
                bubbleReq.put("starttime", trailDetails.startTime);
                bubbleReq.put("endtime", trailDetails.endTime);
                bubbleReq.put("acttype", trailDetails.sportType);
                // For sport type 0 the bubble parameter is the sleep time truncated toward zero, so 412.8
                // gives 412. Every other type sends its steps.
                bubbleReq.put("bubble_param", trailDetails.sportType == 0 ? (int) trailDetails.totalSleepTime : trailDetails.totalSteps);
                reqmap.put("bubble", bubbleReq);
            }
        }

        LogUtil.debug(logTag, "postContent testmap is " + reqmap.toString());
        sendRequest("sendComment", reqmap, listener);
    }

    /**
     * Hands the values to requestPagedData in the order pageSize, pageIndex, offset, followed by a
     * fixed 0.
     */
    public void getUserHomepageContent(int pageSize, int pageIndex, int offset, ResponseListener listener) {
        requestPagedData("getUserHomepageContent", pageSize, pageIndex, offset, 0, listener);
    }

    /**
     * Delegates to requestUserData with -1.
     */
    public void getContactInfo(ResponseListener responseListener) {
        requestUserData("getContactInfo", -1, responseListener);
    }

    /**
     * Returns true once a request is sent and false when it is not, so the caller can tell whether
     * a callback will come. A null contact or a non-positive cached user id returns false straight
     * away.
     */
    public boolean updateEmergencyContact(ContactInfo contactInfo, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (contactInfo == null || currentUser.userId <= 0)
            return false;

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(currentUser.userId));

        // A null name is filled from the first contact in the local database, which changes the
        // caller's object; an empty name is not replaced.
        if (contactInfo.name == null) {
            contactInfo.name = ClingDatabase.getInstance().getFirstContactName();
        }

        // Without a usable name nothing is sent: a name still null or empty after the lookup
        // returns false.
        if (contactInfo.name != null && contactInfo.name.length() > 0) {
            reqmap.put("name", contactInfo.name);

            // sos is fixed at 1, and the contact goes out as a one-element list of its toMap()
            // form.
            reqmap.put("sos", 1);

            Map<String, Object> contact = contactInfo.toMap();
            ArrayList<Object> contacts = new ArrayList<Object>();
            contacts.add(contact);
            reqmap.put("contact", contacts);
            sendRequest("updateContactInfo", reqmap, listener);
            return true;
        }

        return false;
    }

    /**
     * Returns false without sending for a non-positive cached user id, and true after calling
     * sendRequest.
     */
    public boolean removeContactInfo(int contactID, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId <= 0)
            return false;

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(currentUser.userId));
        reqmap.put("contactid", contactID);

        sendRequest("removeContactInfo", reqmap, listener);
        return true;
    }

    /**
     * 获取用户手机绑定验证码
     */
    public void sendPhoneBindVeriCode(String phoneNumber, ResponseListener listener) {
        LogUtil.debug(logTag, "msPhoneNum is " + phoneNumber);

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("phone", phoneNumber);
        // type is fixed at 0, and no user id is sent.
        reqmap.put("type", 0);
        sendRequest("PhoneBindVeriCodeReq", reqmap, listener);
    }

    /**
     * 手机绑定请求
     */
    public void requestPhoneBind(String phoneNumber, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        LogUtil.debug(logTag, "msPhoneNum is " + phoneNumber);

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("phone", phoneNumber);
        reqmap.put("type", 0);
        // Unlike the code request, this one adds the cached user id as an int.
        reqmap.put("userid", currentUser.userId);

        sendRequest("PhoneBindReq", reqmap, listener);
    }

    /**
     * 真实手机号码授权请求(云端请求)
     */
    public void authCloudPhoneNumber(String phoneNumber, String macAddress, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        // Phone number and device address go out exactly as given.
        reqmap.put("phone", phoneNumber);
        reqmap.put("mac_address", macAddress);
        sendRequest("authCloudPhoneNumber", reqmap, listener);
    }

    /**
     * 提交真实手机号码验证码
     */
    public void authCloudVeriCode(String phoneNumber, String macAddress, String verificationCode, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("phone", phoneNumber);
        reqmap.put("mac_address", macAddress);
        reqmap.put("captcha", verificationCode);
        sendRequest("authCloudVericode", reqmap, listener);
    }

    /**
     * 云端更换手机号码请求
     */
    public void requestPhoneChange(String phoneNumber, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        // The password comes from the default stored account and passes through
        // GeoUtil.encryptPassword before sending, so a default account must be stored.
        AccountInfo accountInfo = UserLoginDb.getDefaultUser();
        LogUtil.debug(logTag, "msPhoneNum is " + phoneNumber);

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("phone", phoneNumber);
        reqmap.put("userid", currentUser.userId);
        reqmap.put("password", GeoUtil.encryptPassword(accountInfo.password));
        sendRequest("PhoneChangeReq", reqmap, listener);
    }

    /**
     * The token is sent through setUserProfile, with android_release fixed at 1 and the current
     * user id.
     */
    public void uploadPushToken(String devToken, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("android_release", 1);
        reqmap.put("push_android_devtoken", devToken);
        sendRequest("setUserProfile", reqmap, listener);
    }

    /**
     * The member data (profile) of userId, or of the signed-in user for a non-positive id.
     */
    public void getMemberInfo(int userId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        // The requester is always the cached user, sent as a string.
        if (userId > 0)
            reqmap.put("frienduserid", userId);
        sendRequest("getMemberInfo", reqmap, listener);
    }

    /**
     * The signed-in user's extended daily data (data/extend), asked again after day totals went up.
     */
    public void requestDailyStats(ResponseListener listener) {
        requestWithoutUser("getExtendData", listener);
    }

    /**
     * Paging goes through requestPagedData with -1 in the first and last slots.
     */
    public void getFriendPage(int pageIndex, int pageSize, ResponseListener listener) {
        requestPagedData("getFriendPage", -1, pageIndex, pageSize, -1, listener);
    }

    /**
     * Same call shape as getFriendPage, for the getFriendRequests method.
     */
    public void getFriendRequests(int pageIndex, int pageSize, ResponseListener listener) {
        requestPagedData("getFriendRequests", -1, pageIndex, pageSize, -1, listener);
    }

    /**
     * timezoneOffset is sent unchanged under timezone, with the group id and the cached user id.
     */
    public void requestGroupFirst(int timezoneOffset, int groupId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        reqmap.put("groupid", groupId);
        reqmap.put("timezone", timezoneOffset);
        sendRequest("requestGroupFirst", reqmap, listener);
    }

    /** The health report's five-item average of the week (data/health/five). */
    public void getFiveAverage(int userId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(userId));
        sendRequest("getFiveAverage", reqmap, listener);
    }

    /**
     * The requester is the cached user, and userId is sent as frienduserid; the times are raw
     * longs.
     */
    public void getUserHealthData(int userId, long startTime, long endTime, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        reqmap.put("frienduserid", userId);
        reqmap.put("starttime", startTime);
        reqmap.put("endtime", endTime);
        sendRequest("getUserHealthData", reqmap, listener);
    }

    /**
     * Sends the screen value and device id with the cached user id as a string.
     */
    public void requestWechatDevice(String screen, String clingId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        reqmap.put("screen", screen);
        reqmap.put("clingid", clingId);
        sendRequest("requestWechatDevice", reqmap, listener);
    }

    /**
     * The keyword is sent unchanged, and a null keyword is still put in the map.
     */
    public void searchUsers(String keyword, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        reqmap.put("search", keyword);
        sendRequest("searchUsers", reqmap, listener);
    }

    /**
     * Trail statistics of userId for the week (1), month (2) or year (3) that starts at startTime.
     */
    public void requestTrailStats(int userId, long startTime, int type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        // All three values are sent raw; no user check is made.
        reqmap.put("userid", userId);
        reqmap.put("starttime", startTime);
        reqmap.put("type", type);
        sendRequest("getTrailStats", reqmap, listener);
    }

    /**
     * Activity statistics of the signed-in user between begin and end (seconds).
     */
    public void requestActivityStats(long begin, long end, ResponseListener listener) {
        requestActivityStats(begin, end, null, listener);
    }

    /** The same for the user cm.count names when it is positive (a friend), else the signed-in user. */
    public void requestActivityStats(long begin, long end, CountModel cm, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        // A null cm, or a count of 0 or below, selects the cached user: count 57 sends 57, and
        // count 0 sends the cached id.
        int userId = cm != null && cm.count > 0 ? cm.count : AppState.getInstance().getCachedUserInfo().userId;
        reqmap.put("userid", String.valueOf(userId));
        reqmap.put("starttime", begin);
        reqmap.put("endtime", end);
        sendRequest("getActivityStats", reqmap, listener);
    }

    /**
     * A null user name skips sending even though the map is built first, and the listener is then
     * not called.
     */
    public void getUserServerAddr(String userName, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("username", userName);
        if (userName != null)
            sendRequest("getUserServerAddr", reqmap, listener);
    }

    /**
     * Both passwords pass through GeoUtil.encryptPassword, and type is fixed at 0.
     */
    public void modifyPassword(int userId, String currentPwd, String newPwd, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        reqmap.put("type", 0);
        reqmap.put("oldpassword", GeoUtil.encryptPassword(currentPwd));
        reqmap.put("newpassword", GeoUtil.encryptPassword(newPwd));
        sendRequest("modifyPassword", reqmap, listener);
    }

    /**
     * The server method depends on userId: 0 or below selects the no-login variant, yet userid is
     * still included. newPwd is sent unencrypted under param.
     */
    public void authPwdCaptcha(int userId, int captchaType, String newPwd, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        String strMethod;
        reqmap.put("userid", userId);
        reqmap.put("type", captchaType);
        reqmap.put("param", newPwd);

        if (userId <= 0)
            strMethod = "authPWDCaptchaNoLogin";
        else
            strMethod = "authPWDCaptchaLogined";

        sendRequest(strMethod, reqmap, listener);
    }

    /**
     * userid is added only in the logged-in branch, so a non-positive id sends no userid key.
     * newParam is encrypted into newpassword, while newPwd goes out as param.
     */
    public void resetPassword(int userId, int captchaType, String newPwd, String captcha, String newParam, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        String strMethod;
        reqmap.put("type", captchaType);
        reqmap.put("param", newPwd);
        reqmap.put("captcha", captcha);
        reqmap.put("newpassword", GeoUtil.encryptPassword(newParam));

        if (userId <= 0)
            strMethod = "resetPWDNoLogin";
        else {
            reqmap.put("userid", userId);
            strMethod = "resetPWDLogined";
        }
        sendRequest(strMethod, reqmap, listener);
    }

    /**
     * groupid is omitted for a non-positive type, and type is also given as the extra argument.
     */
    public void requestGroupDetails(int type, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (type > 0)
                reqmap.put("groupid", type);

            sendRequestWithExtra("requestGroupDetails", reqmap, type, listener);
        }
    }

    /**
     * Both filters are optional and are left out when not positive. requestFriendListByMission
     * relies on this by passing group 0.
     */
    public void requestFriendList(int type, int missionId, int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);

            if (missionId > 0)
                reqmap.put("missionid", missionId);
            if (type > 0)
                reqmap.put("groupid", type);

            sendRequestWithExtra("requestFriendList", reqmap, type, listener);
        }
    }

    /**
     * Passes 0 as the group, so only missionid, when positive, filters the list; the extra value
     * is then 0.
     */
    public void requestFriendListByMission(int type, int pageIndex, int pageSize, ResponseListener listener) {
        requestFriendList(0, type, pageIndex, pageSize, listener);
    }

    /**
     * Edits group settings for the cached user. Title, cover, notice and level go out only when
     * offset equals the cached user id, while the step settings and nickname go out for anyone.
     */
    public void editGroupInfo(int type, int offset, String categoryType, String promtStr, String subtype, int nothing, String additionalPrompt, int authRequired, int permissionType, String updateString, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();

            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (type > 0)
                reqmap.put("groupid", type);

            if (offset == currentUser.userId) {
                if (categoryType != null && categoryType.length() > 0)
                    reqmap.put("title", categoryType);
                if (promtStr != null && promtStr.length() > 0)
                    reqmap.put("cover", promtStr);
                if (subtype != null && subtype.length() > 0)
                    reqmap.put("notice", subtype);

                // level must be 0 to 3; 4 or -1 leaves the key out.
                if (nothing >= 0 && nothing <= 3)
                    reqmap.put("level", nothing);
            }

            // A negative permissionType or authRequired leaves its key out, and so does a null or
            // empty step_time or nickname.
            if (permissionType >= 0)
                reqmap.put("step_goal", permissionType);
            if (updateString != null && updateString.length() > 0)
                reqmap.put("step_time", updateString);
            if (authRequired >= 0)
                reqmap.put("step_open", authRequired);
            if (additionalPrompt != null && additionalPrompt.length() > 0)
                reqmap.put("nickname", additionalPrompt);

            LogUtil.debug(logTag, "requestEditGroupInfo testmap is " + reqmap.toString());

            sendRequestWithExtra("requestEditGroupInfo", reqmap, type, listener);
        }
    }

    /**
     * Requires a positive cached user id; the group id is sent even when 0.
     */
    public void requestGroupTipList(int type, int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("groupid", type);
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);

            sendRequest("requestGroupTipList", reqmap, listener);
        }
    }

    /**
     * Same shape as requestGroupTipList with missionid instead of groupid.
     */
    public void requestCheckTipList(int type, int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));

            reqmap.put("missionid", type);
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);

            sendRequest("requestCheckTipList", reqmap, listener);
        }
    }

    /**
     * Returns before sending for a null or empty list. The list is sent as aids and is also the
     * extra value.
     */
    public void deleteTips(int type, List<Integer> deletedList, ResponseListener listener) {
        LogUtil.debug(logTag, "deleteTips is in");
        if (deletedList == null || deletedList.size() <= 0)
            return;
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(type));
        reqmap.put("aids", deletedList);
        sendRequestWithExtra("deleteTip", reqmap, deletedList, listener);
    }

    /**
     * Single-item form of deleteTips, using the same server method with aid instead of aids; the
     * id is also the extra value.
     */
    public void deleteTip(int type, int tag, ResponseListener listener) {
        LogUtil.debug(logTag, "deleteTip is in");
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(type));
        reqmap.put("aid", tag);
        sendRequestWithExtra("deleteTip", reqmap, tag, listener);
    }

    /**
     * Requires a positive cached user id; only paging is sent besides it.
     */
    public void requestCheckTagList(int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);

            sendRequest("requestCheckTagList", reqmap, listener);
        }
    }

    /**
     * Same guard and paging keys as requestCheckTagList, for the group list.
     */
    public void requestGroupListInfo(int pageIndex, int pageSize, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);

            sendRequest("requestGroupListInfo", reqmap, listener);
        }
    }

    /**
     * The method name depends on type compared with the cached user id: equal ids send
     * requestDelGroup, and any other value sends requestQuitGroup. With cached id 42, type 42
     * deletes and type 7 quits.
     */
    public void requestQuitOrDeleteGroup(int target, int type, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (target > 0)
                reqmap.put("groupid", target);

            String url = (currentUser.userId != type) ? "requestQuitGroup" : "requestDelGroup";
            sendRequestWithExtra(url, reqmap, target, listener);
        }
    }

    /**
     * The second int is sent under groupid and also passed as the extra value.
     */
    public void getGroupTotalInfo(int type, int pageIndex, ResponseListener listener) {

        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        reqmap.put("groupid", pageIndex);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequestWithExtra("getGroupTotalInfo", reqmap, pageIndex, listener);
    }

    /**
     * The group id is both a key and the extra value.
     */
    public void getGroupBriefInfo(int userId, int groupId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        reqmap.put("groupid", groupId);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequestWithExtra("getGroupBriefInfo", reqmap, groupId, listener);
    }

    /**
     * Returns silently on a null mission, a null cached profile or a null toMap() result. The map
     * from toMap() is used directly and gets userid added to it.
     */
    public void requestCreateCheck(Mission missionObj, ResponseListener listener) {
        if (missionObj == null)
            return;

        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser == null)
            return;

        Map<String, Object> reqmap = missionObj.toMap();
        if (reqmap == null)
            return;

        reqmap.put("userid", currentUser.userId);

        sendRequest("requestCreateCheck", reqmap, listener);
    }

    public void requestCreateGroup(Group groupObj, ResponseListener listener) {
        if (groupObj == null)
            return;

        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser == null)
            return;

        // The owner (userId) must be set before toMap() so it is part of the request. This also
        // changes the caller's Group object. No separate userid key is added.
        groupObj.userId = currentUser.userId;
        Map<String, Object> reqmap = groupObj.toMap();
        if (reqmap == null)
            return;

        sendRequest("requestCreateGroup", reqmap, listener);
    }

    /**
     * Copies the pill model's fields under server keys, so the model must not be null. The first
     * long goes out as time and the int as userid.
     */
    public void editPills(long oid, int sessionStatus, PillInfoModel possibleLockout, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("time", oid);
        reqmap.put("userid", sessionStatus);
        reqmap.put("id", possibleLockout.getPillId());
        reqmap.put("times", possibleLockout.getTimes());
        reqmap.put("totalnumber", possibleLockout.getTotalNumber());
        reqmap.put("url", possibleLockout.getUrl());
        reqmap.put("name", possibleLockout.getName());
        reqmap.put("rx_no", possibleLockout.getPrescription());
        reqmap.put("med_no", possibleLockout.getMedNo());
        reqmap.put("med_brand", possibleLockout.getMedBrand());
        reqmap.put("take_days", possibleLockout.getTakeDays());
        reqmap.put("refill_count", possibleLockout.getRefillCount());
        reqmap.put("approve_count", possibleLockout.getApproveCount());
        reqmap.put("refill_date", possibleLockout.getRefillDate());
        reqmap.put("advice", possibleLockout.getAdvice());
        reqmap.put("phid", possibleLockout.getPhid());
        reqmap.put("phsid", possibleLockout.getPhsid());
        reqmap.put("doctorid", possibleLockout.getDoctorId());
        reqmap.put("threshold", possibleLockout.getThreshold());

        LogUtil.debug(logTag, "reqmap time: %d,  userid: %d, id: %d, times: %f, totalnumber: %f, url: %s, name: %s",
                oid, sessionStatus, possibleLockout.getPillId(), possibleLockout.getTimes(), possibleLockout.getTotalNumber(), (possibleLockout.getUrl() != null) ? possibleLockout.getUrl() : "null", possibleLockout.getName());

        sendRequest("editPills", reqmap, listener);
    }

    /**
     * Sends the given int under userid and nothing else.
     */
    public void getAllPills(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getAllPills", reqmap, listener);
    }

    /**
     * Adds the pill id under id next to the userid value.
     */
    public void getDetailPill(int lat, int type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);
        reqmap.put("id", type);

        sendRequest("getDetailPill", reqmap, listener);
    }

    /**
     * The three values go out as time, userid and id, and the server method name is used exactly
     * as spelled.
     */
    public void deletePillRemind(long lat, int type, int shareType, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("time", lat);
        reqmap.put("userid", type);
        reqmap.put("id", shareType);
        LogUtil.debug(logTag, "reqmap time: %d,  userid: %d, id: %d ", lat, type, shareType);
        sendRequest("deletePiillRemind", reqmap, listener);
    }

    /**
     * Copies the reminder's ids, time of day, weekday and pill ids, so the model must not be null.
     */
    public void editPillRemind(long timestamp, int extraInfo, PillReminderModel clientMessageId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("time", timestamp);
        reqmap.put("userid", extraInfo);

        reqmap.put("id", clientMessageId.getReminderId());
        reqmap.put("localid", clientMessageId.getLocalId());
        reqmap.put("hour", clientMessageId.getHour());
        reqmap.put("minute", clientMessageId.getMinute());
        reqmap.put("weekday", clientMessageId.getWeekday());
        reqmap.put("pillids", clientMessageId.getPillIds());

        LogUtil.debug(logTag, "reqmap time: %d,  userid: %d, id: %d, loaclid: %d, hour: %d, minute: %d, weekday: %d , pillids: %s",
                timestamp, extraInfo, clientMessageId.getReminderId(), clientMessageId.getLocalId(), clientMessageId.getHour(), clientMessageId.getMinute(), clientMessageId.getWeekday(), clientMessageId.getPillIds());

        sendRequest("editPillRemind", reqmap, listener);
    }

    public void getAllRemind(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getAllRemind", reqmap, listener);
    }

    public void getTodayRemind(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);
        sendRequest("getTodayRemind", reqmap, listener);
    }

    /**
     * Paged history: the second and third ints go to pageindex and pagesize.
     */
    public void getRemindHistory(int lat, int type, int shareType, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);
        reqmap.put("pageindex", type);
        reqmap.put("pagesize", shareType);
        LogUtil.debug(logTag, "reqmap userid: %d,  pageindex: %d, pagesize: %d ", lat, type, shareType);

        sendRequest("getRemindHistory", reqmap, listener);
    }

    /**
     * The list of confirm maps is sent as given, and the method name is used exactly as spelled.
     */
    public void confirmRemind(int userId, ArrayList<Map<String, Object>> confirms, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        reqmap.put("confirms", confirms);
        sendRequest("comfirmRemind", reqmap, listener);
    }

    /**
     * Sends the user id and year as raw ints.
     */
    public void getMonthlyDataInOneYear(int userId, int year, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        reqmap.put("year", year);
        sendRequest("getMonthlyDataInOneYear", reqmap, listener);
    }

    /**
     * The three goals are nested in a goal map under the user id.
     */
    public void setUserDailyGoal(int userId, int step, int calories, int sleep, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", userId);
        Map<String, Object> goal = new HashMap<String, Object>();
        goal.put("step", step);
        goal.put("calories", calories);
        goal.put("sleep", sleep);
        reqmap.put("goal", goal);
        sendRequest("setUserDailyGoal", reqmap, listener);
    }

    /**
     * The user id is sent as a string.
     */
    public void getHealthEvaluationScore(int userId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(userId));
        sendRequest("gethealthevaluationscore", reqmap, listener);
    }

    /**
     * Both values are sent as strings, the second under score.
     */
    public void setHealthEvaluationScore(int type, int tag, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(type));
        reqmap.put("score", String.valueOf(tag));
        sendRequest("sethealthevaluationscore", reqmap, listener);
    }

    /**
     * The id is sent as a string.
     */
    public void getExtendedHealthEvaluationScore(int type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(type));
        sendRequest("getacmewayhealthevaluationscore", reqmap, listener);
    }

    /**
     * Requires a positive cached user id; level is sent as given.
     */
    public void requestHealthIndexAvgValue(int level, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            reqmap.put("level", level);
            sendRequest("HealthIndexAvgValueReq", reqmap, listener);
        }
    }

    /**
     * Sends only the given int under userid.
     */
    public void getHomePageInfo(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getHomePageInfo", reqmap, listener);

    }

    /**
     * Owners get isowner 1 and a birth date and no email keys, while others get the three email
     * keys and no isowner key. The address fields follow in both cases, and healthInfo must not be
     * null.
     */
    public void addEditContact(int offset, MedHealthCare healthInfo, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("id", healthInfo.getId());
        reqmap.put("name", healthInfo.getName());
        reqmap.put("img", healthInfo.getImgUrl());
        reqmap.put("phone", healthInfo.getPhone());
        if (healthInfo.isOwner()) {
            reqmap.put("isowner", 1);
            reqmap.put("birthdate", healthInfo.getBirthDate());
        } else {
            reqmap.put("email", healthInfo.getEmail());
            reqmap.put("secondemail", healthInfo.getSecondEmail());
            reqmap.put("email_switch", healthInfo.getEmailSwitch());
        }

        reqmap.put("zipcode", healthInfo.getZipcode());
        reqmap.put("country", healthInfo.getCountry());
        reqmap.put("province", healthInfo.getProvince());
        reqmap.put("city", healthInfo.getCity());
        reqmap.put("address", healthInfo.getAddress());
        sendRequest("addeditContact", reqmap, listener);
    }

    public void getContact(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getContact", reqmap, listener);

    }

    public void getMyContact(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getMyContact", reqmap, listener);

    }

    /**
     * Doctor record: like a contact, but with fax and a single email and no owner branch.
     */
    public void addEditDoctor(int offset, MedHealthCare healthInfo, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("id", healthInfo.getId());
        reqmap.put("name", healthInfo.getName());
        reqmap.put("img", healthInfo.getImgUrl());
        reqmap.put("phone", healthInfo.getPhone());

        reqmap.put("email", healthInfo.getEmail());

        reqmap.put("zipcode", healthInfo.getZipcode());
        reqmap.put("fax", healthInfo.getFax());
        reqmap.put("country", healthInfo.getCountry());
        reqmap.put("province", healthInfo.getProvince());
        reqmap.put("city", healthInfo.getCity());
        reqmap.put("address", healthInfo.getAddress());
        sendRequest("addeditDoctor", reqmap, listener);
    }

    public void getDoctor(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getDoctor", reqmap, listener);

    }

    /**
     * Pharmacy record with both emails and the email switch. Each pharmacist becomes a map of id,
     * name and certificate number.
     */
    public void addEditPharmacy(int offset, MedHealthCare healthInfo, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("id", healthInfo.getId());
        reqmap.put("name", healthInfo.getName());
        reqmap.put("img", healthInfo.getImgUrl());
        reqmap.put("phone", healthInfo.getPhone());

        reqmap.put("email", healthInfo.getEmail());

        reqmap.put("secondemail", healthInfo.getSecondEmail());
        reqmap.put("zipcode", healthInfo.getZipcode());
        reqmap.put("fax", healthInfo.getFax());
        reqmap.put("country", healthInfo.getCountry());
        reqmap.put("province", healthInfo.getProvince());

        reqmap.put("city", healthInfo.getCity());
        reqmap.put("address", healthInfo.getAddress());
        reqmap.put("email_switch", healthInfo.getEmailSwitch());

        ArrayList<Pharmacist> pharmacistArrayList = healthInfo.getPharmacists();
        // A null or empty pharmacist list leaves the key out entirely.
        if (pharmacistArrayList != null && pharmacistArrayList.size() > 0) {
            ArrayList<Object> pharmacists = new ArrayList<Object>();
            for (Pharmacist pharmacist : pharmacistArrayList) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("id", pharmacist.getId());
                item.put("name", pharmacist.getName());
                item.put("no", pharmacist.getCertificate());
                pharmacists.add(item);
            }

            reqmap.put("pharinacis", pharmacists);
        }
        sendRequest("addeditPharmacy", reqmap, listener);

    }

    public void getPharmacy(int lat, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", lat);

        sendRequest("getPharmacy", reqmap, listener);

    }

    /**
     * Sends the owner id and the record id under userid and id.
     */
    public void delDoctor(int dest, int targetID, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", dest);
        reqmap.put("id", targetID);

        sendRequest("delDoctor", reqmap, listener);
    }

    /**
     * Same keys as delDoctor, for a pharmacy record.
     */
    public void delPharmacy(int dest, int targetID, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", dest);
        reqmap.put("id", targetID);

        sendRequest("delPharmacy", reqmap, listener);
    }

    /**
     * Same keys as delDoctor, for a pharmacist record.
     */
    public void delPharmacist(int offset, int activityId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("id", activityId);

        sendRequest("delPharmacist", reqmap, listener);

    }

    /**
     * Same keys as delDoctor, for a contact record.
     */
    public void delContact(int offset, int activityId, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("id", activityId);

        sendRequest("delContact", reqmap, listener);

    }

    /**
     * Only the type is sent; no user id is added.
     */
    public void getAd(int appState, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("type", appState);
        sendRequest("getAD", reqmap, listener);

    }

    /**
     * Accepts a request by its id only.
     */
    public void agreeFriendRequest(int pid, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("id", pid);
        sendRequest("agreeFriendRequest", reqmap, listener);
    }

    /**
     * Rejects a request by its id only.
     */
    public void rejectFriendRequest(int pid, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("id", pid);
        sendRequest("rejectFriendRequest", reqmap, listener);
    }

    /**
     * The keyword is always searched as a nickname through the fixed type value.
     */
    public void findNewFriend(String strPhone, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("keyword", strPhone);
        reqmap.put("type", "nickname");
        sendRequest("findNewFriend", reqmap, listener);
    }

    /**
     * Sends the id as a string.
     */
    public void getUserExtInfo(int type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", String.valueOf(type));
        sendRequest("getUserExtInfo", reqmap, listener);
    }

    public void getStartupAdvertiseImage(ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("size", "");
        sendRequest("getStartupAdvertiseImage", reqmap, listener);
    }

    /**
     * Sends the given int under userid.
     */
    public void featureme(int type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", type);
        sendRequest("featureme", reqmap, listener);
    }

    /**
     * Only the type string is put in the map.
     */
    public void getFeatureMeFriendsList(int offset, String type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("type", type);
        sendRequest("getfeaturemefriendslist", reqmap, listener);
    }

    /**
     * Paging goes through requestPagedData with -1 first and 0 last.
     */
    public void getFriendContentList(int pageIndex, int pageSize, ResponseListener listener) {
        requestPagedData("getFriendContentList", -1, pageIndex, pageSize, 0, listener);
    }

    /**
     * The arguments are passed on to requestPagedData in the same order after a leading -1.
     */
    public void getWorldContent(int offset, int pageIndex, int pageSize, ResponseListener listener) {
        requestPagedData("getWorldContent", -1, offset, pageIndex, pageSize, listener);
    }

    /**
     * Sends the first int as userid with the paging values.
     */
    public void getCloudClockfaceList(int offset, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        sendRequest("getCloudClockfaceList", reqmap, listener);
    }

    /**
     * The face id and face type come from the two ints, and the name and version strings are sent
     * beside them unchanged.
     */
    public void getClockFace(String clockFaceName, String watchfaceVersion, int type, int integerData, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("faceid", type);
        reqmap.put("facetype", integerData);
        reqmap.put("clingid", clockFaceName);
        reqmap.put("version", watchfaceVersion);
        LogUtil.debug(logTag, "Clockfacemap is " + reqmap.toString());
        sendRequest("getClockFace", reqmap, listener);
    }

    /**
     * Paged listing carrying the two face ids; category goes under version.
     */
    public void getClockFaceList(String clockFaceName, int type, int integerData, int tag, int stylize, String category, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("pageindex", type);
        reqmap.put("pagesize", integerData);
        reqmap.put("clingid", clockFaceName);
        reqmap.put("face1id", tag);
        reqmap.put("face2id", stylize);
        reqmap.put("version", category);
        LogUtil.debug(logTag, "Clockfacemap is " + reqmap.toString());
        sendRequest("getClockFaceList", reqmap, listener);
    }

    /**
     * Paged blog list for the current user id, which is not checked.
     */
    public void getBlogList(int integerData, int type, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("pageindex", integerData);
        reqmap.put("pagesize", type);
        sendRequest("getBlogList", reqmap, listener);
    }

    /**
     * The first int goes under blogid with the paging values and the current user id.
     */
    public void getBlogDetails(int offset, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("blogid", offset);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        sendRequest("getBlogDetails", reqmap, listener);
    }

    /**
     * Ids of zero or below return without sending, and the id goes under aid.
     */
    public void getContentDetails(long blogId, int pageIndex, int pageSize, ResponseListener listener) {
        if (blogId <= 0)
            return;
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("aid", blogId);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        sendRequest("getContentDetails", reqmap, listener);
    }

    /**
     * Group member search: groupid is added only for a positive id, while search and type are put
     * in even when null. The group id is also the extra value.
     */
    public void searchGroupMembers(int id, int pageIndex, int pageSize, String userType, String type, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (id > 0)
                reqmap.put("groupid", id);
            reqmap.put("pagesize", pageSize);
            reqmap.put("pageindex", pageIndex);

            reqmap.put("search", userType);
            reqmap.put("type", type);

            LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
            sendRequestWithExtra("requestGroupMemberList", reqmap, id, listener);
        }
    }

    /**
     * Fixes the type string to member.
     */
    public void getMemberList(int type, int pageIndex, int pageSize, String userType, ResponseListener listener) {
        searchGroupMembers(type, pageIndex, pageSize, userType, "member", listener);
    }

    /**
     * Requires a positive cached user id; the delete list is sent as given, and type is the extra
     * value.
     */
    public void deleteGroupMembers(int type, ArrayList<Integer> deletedList, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (type > 0)
                reqmap.put("groupid", type);
            reqmap.put("delete", deletedList);
            sendRequestWithExtra("requestDelGroupMembers", reqmap, type, listener);
        }
    }

    /**
     * Same guard and group handling as deleteGroupMembers, with the list under invite.
     */
    public void inviteGroupFriends(int type, ArrayList<Integer> inviteList, ResponseListener listener) {
        UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
        if (currentUser.userId > 0) {
            Map<String, Object> reqmap = new HashMap<String, Object>();
            reqmap.put("userid", String.valueOf(currentUser.userId));
            if (type > 0)
                reqmap.put("groupid", type);
            reqmap.put("invite", inviteList);

            sendRequestWithExtra("requestGroupInviteFriends", reqmap, type, listener);
        }
    }

    /**
     * userType goes out as groupid and is also the extra value, and userId goes under category.
     */
    public void getGroupMemberRank(int id, int userType, int userId, int type, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", id);
        reqmap.put("groupid", userType);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);

        reqmap.put("category", userId);
        reqmap.put("type", type);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());
        sendRequestWithExtra("getGroupMemberRank", reqmap, userType, listener);
    }

    /**
     * The group id is both a key and the extra value.
     */
    public void getGroupSyncMember(int offset, int groupId, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", offset);
        reqmap.put("groupid", groupId);
        reqmap.put("pagesize", pageSize);
        reqmap.put("pageindex", pageIndex);

        LogUtil.debug(logTag, "reqmap is " + reqmap.toString());

        sendRequestWithExtra("getGroupSyncMember", reqmap, groupId, listener);
    }

    /**
     * Sends the coordinates as raw doubles, with no user id.
     */
    public void getYahooWeather(double latitude, double longitude, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("latitude", latitude);
        reqmap.put("longitude", longitude);
        sendRequest("getYahooWeatherTemporarily", reqmap, listener);
    }

    /**
     * 发送消息
     *
     * @param listener
     */
    public void sendMessage(int sentStatus, String content, String imageUrl, ResponseListener listener) {

        Map<String, Object> reqmap = new HashMap<String, Object>();

        // The sender is the current user id and the first int is the receiver. sentstatus is fixed
        // at 1, and time is whole seconds as a raw long.
        reqmap.put("senderid", AppState.getInstance().getCurrentUserId());
        reqmap.put("recevierid", sentStatus);
        reqmap.put("sentstatus", 1);
        reqmap.put("time", (TimeUtils.currentTimeMillis() / 1000L));

        if (content != null)
            reqmap.put("content", content);

        // When an image URL is present, imgheight is fixed at 120; a null content or URL leaves
        // its keys out.
        if (imageUrl != null) {
            reqmap.put("imgurl", imageUrl);
            reqmap.put("imgheight", 120);
        }

        sendRequest("sendMessage", reqmap, listener);
    }

    /**
     * Paged conversation with friendId for the current user, sent to getMsgDlg.
     */
    public void getMessageDialog(int friendId, int pageIndex, int pageSize, ResponseListener listener) {
        Map<String, Object> reqmap = new HashMap<String, Object>();
        reqmap.put("userid", AppState.getInstance().getCurrentUserId());
        reqmap.put("friendid", friendId);
        reqmap.put("pageindex", pageIndex);
        reqmap.put("pagesize", pageSize);
        sendRequest("getMsgDlg", reqmap, listener);
    }

}
