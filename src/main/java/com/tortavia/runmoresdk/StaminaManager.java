/*
 * Connects the app's user profile, the backend request client and the stamina engine through
 * static state. initStamina must run first: it stores the profile and obtains ApiClient, and
 * without it the request methods send nothing. All requests share the RequestCallback in listener,
 * which dispatches on the request path to the ResultListener saved for that kind of request; a new
 * request replaces the listener saved by the previous one. A /yy/usertype response for the current
 * sportType creates the engine if needed and runs startStamina, which derives heart-rate and
 * history values for initStaminaProfile. A /yy/single response refreshes the last-workout fields
 * and chains a fetchUserType.
 */
package com.tortavia.runmoresdk;

import android.content.Context;
import android.text.TextUtils;

import com.belbemex.gomoresdk.GMSDKStamina;
import com.belbemex.gomoresdk.ResultCallback;
import com.tortavia.runmoresdk.callback.ResultListener;
import com.tortavia.runmoresdk.model.WorkoutDetail;
import com.tortavia.runmoresdk.model.WorkoutHeader;
import com.tortavia.runmoresdk.model.WorkoutSummary;
import com.tortavia.runmoresdk.request.ApiClient;
import com.tortavia.runmoresdk.request.NetworkRequest;
import com.tortavia.runmoresdk.request.RequestCallback;
import com.tortavia.runmoresdk.util.DeviceSession;
import com.tortavia.runmoresdk.util.Logger;
import com.tortavia.runmoresdk.util.PrefsStore;
import com.tortavia.runmoresdk.util.SdkUtils;
import com.tortavia.runmoresdk.util.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

public class StaminaManager {

    private static final String TAG = "a";
    private static Context appContext;
    private static ResultListener userSummaryCallback;
    private static ResultListener singleCallback;
    private static ResultListener userTypeCallback;
    private static ResultListener uploadCallback;
    private static GMSDKStamina stamina;
    private static ApiClient store;
    private static int height;
    private static int weight;
    private static int activityLevel;
    private static String gmUserId;
    private static String sportType;
    private static String deviceId;
    private static int gender;
    private static int age;
    /**
     * Default used until a usertype header for the current sport supplies its heartrateMax.
     * startStamina replaces any value of 0 or less with an age-based estimate.
     */
    private static int maxHeartRate = 200;
    /**
     * End time of the last workout, read by startStamina to compute history; empty means no
     * workout.
     */
    private static String timeEnd;
    /**
     * startStamina also forces -1 for cycle and indoorcycle.
     */
    private static int staminaLevel = -1;
    private static int anaerobicEnd = 100;
    private static boolean autoPause;
    /**
     * Set from the matching usertype header's checksum. startStamina skips the profile init while
     * it is empty.
     */
    private static String ownerId;


    /**
     * Returns without calling the listener when the engine was never created. A return of 0 from
     * stamina.initUserProfile reaches onResult(null, 0); any other value is mapped by ResultCodeMapper before
     * onStatus.
     */
    private static void initStaminaProfile(
            int age,
            int userId,
            int maxHeartRate,
            int heartRate,
            int shapeLevel,
            int weight,
            String sportType,
            int endAnaerobic,
            String ownerId,
            double staminaLevel,
            int history,
            boolean autoPause,
            ResultListener listener) {

        if (stamina == null)
            return;

        GMSDKStamina.Gender gmGender = SdkUtils.toGender(userId);
        GMSDKStamina.SportType gmSport  = SdkUtils.toSportType(sportType);
        Logger.logInfo(TAG, "gmGender is: " + gmGender + " , age is: " + age);
        int ret = stamina.initUserProfile(age, gmGender, maxHeartRate, heartRate, shapeLevel, weight, gmSport, endAnaerobic, ownerId, staminaLevel, history, autoPause);
        Logger.logInfo(TAG, "init user: " + String.valueOf(ret));
        if (ret == 0) {
            if (listener != null) {

                listener.onResult(null, ret);
            }

        } else if (listener != null) {

            listener.onStatus(ResultCodeMapper.mapErrorCode(ret));
        }

    }


    public static void fetchSingleList(int gender, int token, ResultListener listener) {
        // The listener is stored before the request so the shared callback can find it. If
        // initStamina has not run, store is null and this listener is never called.
        singleCallback = listener;
        if (store != null) {
            store.requestSingle(gender, token, StaminaManager.listener);
        }

    }

    public static void fetchStaminaByGender(int token, ResultListener listener) {
        // Uses the gender saved by initStamina.
        fetchSingleList(gender, token, listener);
    }


    private static RequestCallback listener = new RequestCallback() {
        @Override
        public void onError(NetworkRequest networkrequest, Object obj) {
            // A failed request on a known path reports 1000 to that path's saved listener, or
            // nothing when that listener is null. The two mission paths are ignored.
            if (networkrequest.path.equals("/yy/usertype")) {
                if (userTypeCallback == null)
                    return;
                userTypeCallback.onStatus(1000);
            } else if (networkrequest.path.equals("/yy/upload")) {
                if (uploadCallback == null)
                    return;
                uploadCallback.onStatus(1000);
            } else if (networkrequest.path.equals("/yy/single")) {
                if (singleCallback == null)
                    return;
                singleCallback.onStatus(1000);
            } else if (networkrequest.path.equals("/yy/usersummary")) {
                if (userSummaryCallback == null)
                    return;
                userSummaryCallback.onStatus(1000);
            } else if (networkrequest.path.equals("yy/checkmission")) {

            } else if (networkrequest.path.equals("yy/mission")) {

            }
        }

        @Override
        public boolean onResponse(NetworkRequest networkrequest, Map<String, Object> map) {
            // Always returns true; a null path or "/member/yellowyam" skips all handling.
            if (networkrequest.path != null && !networkrequest.path.equals("/member/yellowyam")) {
                if (networkrequest.path.equals("/yy/usertype")) {
                    if (map != null) {
                        Logger.logInfo(TAG, "map is: " + map.toString());
                        Map<String, Object> data = SdkUtils.getMap(map, "data");
                        if (data != null) {
                            // The last-workout values are taken only when time_end is non-empty;
                            // otherwise the earlier values stay.
                            Map<String, Object> lastWorkout = SdkUtils.getMap(data, "last");
                            if (lastWorkout != null) {
                                timeEnd = SdkUtils.getString(lastWorkout, "time_end");
                                if (!TextUtils.isEmpty(timeEnd)) {
                                    staminaLevel = SdkUtils.getInteger(lastWorkout, "stamina_level");
                                    anaerobicEnd = SdkUtils.getInteger(lastWorkout, "stamina_anaerobic_end");
                                }
                            }
                            ArrayList<Map<String, Object>> list = SdkUtils.getList(data, ("yellowyam"));
                            if (list != null && list.size() > 0) {
                                for (Map<String, Object> headerMap : list) {
                                    WorkoutHeader header = new WorkoutHeader(headerMap);
                                    if (!TextUtils.isEmpty(header.type)) {
                                        // Checksum and maximum heart rate are saved per sport type
                                        // for every header, whether or not it matches sportType.
                                        PrefsStore.getInstance().setLastChecksum(header.checksum, header.type);
                                        PrefsStore.getInstance().setLastHrMax(header.heartrateMax, header.type);
                                        if (!TextUtils.isEmpty(sportType)) {
                                            if (sportType.equals(header.type)) {
                                                maxHeartRate = header.heartrateMax;
                                                ownerId = header.checksum;
                                                // When the engine is created here, its license check
                                                // also reports to userTypeCallback, so that listener
                                                // may get both the license outcome and the profile
                                                // outcome from startStamina. If the engine does not
                                                // exist, initStaminaProfile returns without calling
                                                // it.
                                                if (stamina == null)
                                                    initGoMore();
                                                startStamina(userTypeCallback);
                                            }
                                        }
                                    }
                                }


                            }

                        }
                    }
                } else if (networkrequest.path.equals("/yy/upload")) {
                    if (map != null) {
                        Logger.logInfo(TAG, "map is :" + map.toString());
                        Map<String, Object> data = SdkUtils.getMap(map, "data");
                        if (data != null) {

                            // A calc_status of 0 sends user_workout_id to onResult; any other
                            // value goes to onStatus unmapped.
                            int code = SdkUtils.getInteger(data, "calc_status");

                            if (uploadCallback != null) {
                                if (code == 0) {
                                    int workoutId = SdkUtils.getInteger(data, "user_workout_id");
                                    uploadCallback.onResult(null, workoutId);
                                    Logger.logInfo(TAG, "onSuccess");
                                } else {
                                    uploadCallback.onStatus(code);
                                    Logger.logInfo(TAG, "onError");
                                }
                            }

                        }
                    }
                } else if (networkrequest.path.equals("/yy/single")) {
                    if (map != null) {
                        Logger.logInfo(TAG, "map is :" + map.toString());
                        Map<String, Object> data = SdkUtils.getMap(map, "data");
                        if (data != null) {
                            ArrayList<Map<String, Object>> list = SdkUtils.getList(data, ("yellowyam"));
                            if (list != null && list.size() > 0) {
                                ArrayList<Object> objArray = new ArrayList<>();
                                for (Map<String, Object> detailMap : list) {
                                    WorkoutDetail detail = new WorkoutDetail(detailMap);
                                    objArray.add(detail);
                                    // Each detail's stamina level is saved as an int per type id,
                                    // whether or not it matches sportType.
                                    PrefsStore.getInstance().setLastStaminaLevel((int) detail.staminaLevel, detail.typeId);
                                    if (!TextUtils.isEmpty(sportType)) {
                                        if (sportType.equals(detail.typeId)) {
                                            timeEnd = detail.timeEnd;
                                            staminaLevel = (int) detail.staminaLevel;
                                            anaerobicEnd = detail.anaerobicEnd;
                                            // Chaining fetchUserType replaces userTypeCallback
                                            // with singleCallback and sets autoPause to false. The
                                            // single-list listener therefore also receives the
                                            // usertype and engine results.
                                            fetchUserType(detail.typeId, false, singleCallback);
                                        }
                                    }
                                }
                                // Reached only for a non-empty list; an empty or missing list
                                // reaches no listener.
                                singleCallback.onResult(objArray, 0);
                            }
                        }
                    }
                } else if (networkrequest.path.equals("/yy/usersummary")) {
                    if (map != null) {
                        Logger.logInfo(TAG, "map is: " + map.toString());
                        Map<String, Object> data = SdkUtils.getMap(map, "data");
                        if (data != null) {
                            ArrayList<Map<String, Object>> list = SdkUtils.getList(data, ("yellowyam"));
                            if (list != null && list.size() > 0) {
                                ArrayList<Object> arrayList = new ArrayList<>();
                                for (Map<String, Object> summaryMap : list) {
                                    WorkoutSummary summary = new WorkoutSummary(summaryMap);
                                    arrayList.add(summary);
                                }
                                // A non-empty list with a listener set returns early after
                                // onResult. A missing or empty list falls through to onStatus(0),
                                // and a null map reaches no listener.
                                if (arrayList.size() > 0 && userSummaryCallback != null) {

                                    userSummaryCallback.onResult(arrayList, 0);
                                    Logger.logInfo(TAG, "onSuccess");
                                    return true;
                                }
                            }
                        }
                        if (userSummaryCallback != null) {

                            userSummaryCallback.onStatus(0);
                            Logger.logInfo(TAG, "onError");
                        }
                    }

                } else if (networkrequest.path.equals("yy/checkmission")) {

                } else if (networkrequest.path.equals("yy/mission")) {

                }
            }
            return true;
        }

    };


    /**
     * Must run before any request, because it obtains the ApiClient that the request methods check
     * for. sex is stored both as gender and as DeviceSession's userId, and bd is stored as age.
     */
    public static void initStamina(Context context, int sex, String devId, String source, int bd, int ht, int wt, int shapeLevel) {
        Logger.enableTag(TAG);

        appContext = context;
        gender = sex;
        DeviceSession.getInstance().userId = sex;
        deviceId = devId;
        age = bd;
        height = ht;
        weight = wt;
        activityLevel = shapeLevel;
        SdkUtils.setContext(appContext);
        DeviceSession.getInstance().deviceName = source;
        store = ApiClient.getInstance();
    }

    /**
     * Saves sportType and autoPause for startStamina, which runs when the usertype response names
     * a header with this type.
     */
    public static void fetchUserType(String type, boolean isFree, ResultListener listener) {
        userTypeCallback = listener;
        sportType = type;
        autoPause = isFree;
        if (store != null) {
            store.requestUserType(gender, sportType, StaminaManager.listener);
        }

    }

    /**
     * Reads the static fields filled by initStamina, fetchUserType and the response handlers. It
     * is only called from the usertype response, after ownerId and maxHeartRate are set there.
     */
    private static void startStamina(ResultListener listener) {

        if( maxHeartRate <= 0){
            // Example: age 30 gives 208 - 21 = 187.
            maxHeartRate =(int) (208 - 0.7 * age);
        }

        if (sportType.equals("cycle") || sportType.equals("indoorcycle")) {
            // This overwrites the shared field, so the value stays -1 for later runs until a
            // response sets it again.
            staminaLevel = -1;
        }

        int heartRate = PrefsStore.getInstance().getRestingHeartRate();

        // Seconds from the end of the last workout to now, or 0 when there was none; a workout
        // that ended two hours ago gives 7200.
        int history = 0;
        // 有过运动
        if (!TextUtils.isEmpty(timeEnd)) {
            //运动日期
            long time = TimeUtils.parseDateSeconds(timeEnd);
            //运动日距离现在的时间长度
            history = (int) (TimeUtils.nowSeconds() - time);
        }

        if (!TextUtils.isEmpty(ownerId)) {
            initStaminaProfile(age, height, weight, activityLevel, maxHeartRate, heartRate, sportType, anaerobicEnd, ownerId, staminaLevel, history, autoPause, listener);
        } else {
            // Without an ownerId the profile is not initialized, and 105 is reported directly.
            listener.onStatus(105);
        }
    }


    /**
     * Creates the engine only once. Its license check reports through userTypeCallback: onSuccess()
     * gives onResult(null, 0), and onFailure(int) passes its code to onStatus without mapping.
     */
    private static void initGoMore() {
        // The id is assigned inside the condition and becomes the engine's user id, together with
        // deviceId from initStamina.
        if (!TextUtils.isEmpty(gmUserId = String.valueOf(DeviceSession.getInstance().index))) {
            Logger.logInfo(TAG, "mstrGMUsrid is : " + gmUserId + " , mstrGMDeviceId is:  " + deviceId);
            if (stamina == null) {
                // appContext must already be set by initStamina. The engine is built only here and
                // then kept in the static field for later calls.
                stamina = new GMSDKStamina("SANDBOX",
                        "YOUR_GOMORE_APP_ID",
                        gmUserId,
                        deviceId,
                        appContext,
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.logInfo(TAG, "enter in GoMore to check license");
                                if (userTypeCallback != null) {
                                    userTypeCallback.onResult(null, 0);
                                }
                            }

                            @Override
                            public void onFailure(int i) {
                                Logger.logInfo(TAG, "enter in GoMore to check license onError: " + i);
                                if (userTypeCallback != null) {
                                    userTypeCallback.onStatus(i);
                                }
                            }
                        });
            }
        }
    }


}
