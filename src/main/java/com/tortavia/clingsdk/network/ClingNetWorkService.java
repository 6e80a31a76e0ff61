/*
 * A bound Android service that sends the app's HTTP calls to its cloud server and answers each
 * call on its request's listener. Requests run one at a time, in submission order, on a
 * single-thread executor over the shared queue, while file downloads use a separate pool of two
 * threads. Each JSON call is posted as a form holding the body, a timestamp and an MD5 signature
 * of both, to mServerBaseUrl plus a path plus the access token. Before a listener sees a
 * successful answer, keepAnswers copies some answers into the local database and AppState. Every
 * method that queues work calls Init first.
 */
package com.tortavia.clingsdk.network;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DailyGoalDao;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The app's client of its cloud server. Activities bind to it (LocalBinder); named actions
 * (UploadRequest.type) and server paths (UploadRequest.url) are queued by addRequest and sent in
 * order on a worker thread, each answered on the request's ResponseListener: the parsed body map to
 * onResponse (then the text, when the map was not handled), an HTTP error body or exception to
 * onNetworkFailed, a downloaded stream to onFileDownloadResponse.
 */
public class ClingNetWorkService extends Service {
    /**
     * Enabled in onCreate, so this service's logging is on whenever it runs.
     */
    private static final String logTag = "n";

    /** The period name of day totals (data/chart/get). */
    public static final String mDayTotalType_DAY = "day";

    /** Base URL of the API server ("http://host:port/"); responses are told apart by it. */
    public static String mServerBaseUrl = "";
    /**
     * When set, it takes precedence over the stored server domain in getApiServerAddr.
     */
    private static String apiServerAddr = null;

    /** Named server actions and the paths they are sent to. */
    private static final Map<String, String> ACTION_PATHS = new HashMap<>();

    static {
        // Read as name, path pairs. Several names share one path, so "bindDevice" and
        // "sendMacAddress" both post to user/quick/bind and the server can't tell them apart by
        // URL.
        String[] pairs = {
                // account
                "signInRequest", "auth/email/login",
                "signUpRequest", "auth/SignUp",
                "getAccessToken", "auth/token",
                "signOutRequest", "auth/logout",
                "getUserServerAddr", "auth/serveraddress",
                "authCloudPhoneNumber", "auth/phone",
                "authCloudVericode", "auth/validcaptcha",
                "PhoneBindVeriCodeReq", "auth/captcha",
                "PhoneVeriCodeReq", "auth/captcha",
                "authPWDCaptchaNoLogin", "auth/PasswordCaptcha",
                "authPWDCaptchaLogined", "auth/PasswordCaptcha",
                "resetPWDNoLogin", "user/resetPassword",
                "resetPWDLogined", "user/resetPassword",
                "modifyPassword", "user/resetPassword",
                "getUserProfile", "user/profile/get",
                "setUserProfile", "user/profile/edit",
                "changeChallengeLevel", "user/profile/edit",
                "PhoneBindReq", "user/phone/bind",
                "PhoneChangeReq", "user/phone",
                "checkCurrentPhone", "user/safe/check",
                "checkCurrentPhoneVeriCode", "user/safe/valid",
                "checkNewPhoneSafe", "user/safe/change/phone",
                "checkNewPhoneVeriCode", "user/safe/change/phone/valid",
                "getUserExtInfo", "user/extinfo/get",
                "getMemberInfo", "member/info",
                "getUserPointsList", "user/point/list",
                "bindDevice", "user/quick/bind",
                "sendMacAddress", "user/quick/bind",
                "setUserDailyGoal", "user/goal/set",
                "getHomePageInfo", "user/page/home",
                "SocialNewUserHomeReq", "user/friend/detail",
                "uploadUserLocation", "user/location",
                "getPlusyouList", "user/plusyou",
                "getPlusyouNearby", "user/location",
                "getNewPlusyouList", "user/plus",
                "featureme", "user/featureme",
                "getfeaturemefriendslist", "user/featureme/get",
                "agreeFriendRequest", "user/friend/pass",
                "rejectFriendRequest", "user/friend/deny",
                "getFriendNewMsg", "user/friend/message/newcount",
                "findNewFriend", "friend/search",
                "searchUsers", "user/search",
                "getFriendPage", "friend/page",
                "getFriendRequests", "friend/request",
                "getFriendNeedPass", "user/friend/needpass",
                "requestWechatDevice", "user/wechat/device",
                // files
                "getStartupAdvertiseImage", "file/show/photos",
                "getAppVersion", "file/app",
                "getLatestVersion", "file/updatecling",
                "getClockFace", "file/setface",
                "getClockFaceList", "file/watchface",
                "getCloudClockfaceList", "file/getface",
                "getAD", "sys/exhibition",
                // data
                "getMinuteDataCount", "data/activity/minute/itemcount",
                "fetchMinuterData", "data/activitystats2",
                "getGoal", "data/getgoal",
                "getActivityStats", "data/activitystats2",
                "getExtendData", "data/extend",
                "getUserHealthData", "data/health/get",
                "getFiveAverage", "data/health/five",
                "getTrailStats", "data/stats/trail",
                "getweightdata", "data/getweight",
                "getdailyweight", "data/pagerweight",
                "uploadweightdata", "data/addweight",
                "getTrailList", "data/trail",
                "newUploadSportsTrailData", "data/addtrail",
                "uploadSportsData", "data/makesport",
                "getGPSDataSet", "data/gps/get",
                "uploadgpsinfo", "data/gps/set",
                "getMonthlyDataInOneYear", "data/chart/month/get",
                "getBubbleByTime", "bubble/pullbubblebytime",
                "getBubbleByYear", "bubble/pullbubblebytype",
                "getactsupersports", "act/super/get",
                "getactSportDetails", "act/super/detail",
                "getHealthIndex", "health/index/detail",
                "HealthIndexAvgValueReq", "health/challenge/get",
                "getHealthIndexList", "health/index/pager",
                "getHealthIndexListNew", "health/index/calendar",
                "gethealthevaluationscore", "health/research/get",
                "sethealthevaluationscore", "health/research/set",
                "getacmewayhealthevaluationscore", "health/acmeway",
                "getCityAqi", "weather/aqi",
                "getYahooWeatherTemporarily", "weather/forecast",
                "getContactInfo", "sos/emergency/get",
                "updateContactInfo", "sos/emergency/set",
                "removeContactInfo", "sos/emergency/remove",
                "reportMyLostedDevice", "lost/report",
                "reqAllLostedDevicesList", "lost/my",
                "reqFoundMyDeviceDetails", "lost/my",
                // medicine
                "getAllPills", "pill/allpill",
                "getDetailPill", "pill/detailpill",
                "editPills", "pill/editpill",
                "getAllRemind", "pill/allreminder",
                "editPillRemind", "pill/editreminder",
                "deletePiillRemind", "pill/deletereminder",
                "getTodayRemind", "pill/today",
                "getRemindHistory", "pill/history",
                "comfirmRemind", "pill/confirm",
                "getContact", "pill/allcontact",
                "getMyContact", "pill/mycontact",
                "addeditContact", "pill/editcontact",
                "delContact", "pill/deletecontact",
                "getDoctor", "pill/alldoctor",
                "addeditDoctor", "pill/editdoctor",
                "delDoctor", "pill/deletedoctor",
                "getPharmacy", "pill/allpharmacy",
                "addeditPharmacy", "pill/editpharmacy",
                "delPharmacy", "pill/deletepharmacy",
                "delPharmacist", "pill/deletepharinacis",
                // social
                "followUser", "follow/add",
                "cancelFollowUser", "follow/cancel",
                "getFollowList", "follow/list",
                "getFollowerList", "follow/fans",
                "getFollowRank", "follow/rank",
                "mainGetRank", "follow/rank",
                "requestFriendList", "follow/both",
                "openprivacy", "follow/privacy",
                "pushremind", "member/remind",
                "getStatistics", "social/statistic/list",
                "getContentDetails", "social/content/get",
                "getWorldContent", "social/content/all",
                "getFriendContentList", "social/friend/content/list",
                "getUserHomepageContent", "social/content/list",
                "sendComment", "social/content/submit",
                "submitBlogComment", "social/submit",
                "deleteTip", "social/content/delete",
                "likeSubmit", "social/content/praise",
                "favoriteSubmit", "social/content/collection",
                "getMyLikeListNew", "social/praise/message",
                "getMyCommentListNew", "social/comment/message",
                "getMyFavoriteList", "social/content/collection/list",
                "delMyLikeList", "social/delete/praise/message",
                "delMyCommentList", "social/delete/comment/message",
                "getBlogList", "blog/article/list",
                "getBlogDetails", "blog/article/detail",
                "getMsgDlg", "msg/dialog",
                "sendMessage", "msg/send",
                "requestGroupListInfo", "group/my",
                "requestGroupDetails", "group/info",
                "getGroupBriefInfo", "group/info",
                "requestCreateGroup", "group/add",
                "requestEditGroupInfo", "group/edit",
                "requestQuitGroup", "group/quit",
                "requestDelGroup", "group/delete",
                "requestGroupMemberList", "group/members",
                "requestDelGroupMembers", "group/memberdelete",
                "requestGroupInviteFriends", "group/invite",
                "requestGroupTipList", "group/article",
                "getGroupTotalInfo", "group/activity",
                "getGroupMemberRank", "group/rank",
                "getGroupSyncMember", "group/sync",
                "requestGroupFirst", "group/first",
                "requestCreateCheck", "check/mission/add",
                "requestCheckDetail", "check/mission/detail",
                "requestCheckJoinList", "check/mission/member",
                "requestCheckTipList", "check/mission/article",
                "requestQuickCheck", "check/mission/in",
                "joinCheck", "check/mission/join",
                "quitCheck", "check/mission/quit",
                "addBatch", "check/mission/batchjoin",
                "confirmFirstMission", "check/mission/first",
                "getMyCheckList", "check/mission/my",
                "getMySliderCheckList", "check/mission/slider",
                "getCheckListByTag", "check/mission/list",
                "getSearchCheckList", "check/mission/search",
                "getCheckTagList", "check/tags",
                "requestCheckTagList", "check/tags",
                "sendCrashReport", "sys/crashreport",
        };
        // Steps by two over the pairs; a name listed twice keeps the later path.
        for (int i = 0; i < pairs.length; i += 2) {
            ACTION_PATHS.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Set by DataFlagListener from the last bubble download's answer before the caller's listener
     * runs; the next flag does the same for day totals.
     */
    public boolean DailyDetaildatalengthflag = false;
    public boolean DailyTotaldatelengthflag = false;

    private final IBinder binder = new LocalBinder();
    /**
     * Backs requestWorker. clearRequest and removeListener act on it directly, so they only reach
     * jobs that haven't started.
     */
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    /**
     * One thread; null before Init and again after onDestroy, which is how both tell whether the
     * workers exist.
     */
    private ThreadPoolExecutor requestWorker;
    private ExecutorService downloadWorker;
    /**
     * Plain-http only, built in Init; shared by the request thread and both download threads.
     */
    private CloseableHttpClient client;
    /** The server choice was asked for; the answer sets mServerBaseUrl. */
    private boolean domainAsked;

    /**
     * In-process binding only; the binder hands the caller this same service object.
     */
    public class LocalBinder extends Binder {
        public ClingNetWorkService getService() {
            return ClingNetWorkService.this;
        }
    }

    /**
     * An in-memory address wins; an empty or null one falls back to the domain kept in shared
     * preferences.
     */
    public static String getApiServerAddr() {
        if (!TextUtils.isEmpty(apiServerAddr)) {
            return apiServerAddr;
        }
        return ClingSharedPreferenceUtil.getInstance().getServerDomain();
    }

    public static void setApiServerAddr(String addr) {
        apiServerAddr = addr;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Running Init here builds the workers before any bound client can queue work.
        Logger.enableTag(logTag);
        Init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The three resources are built together in Init, so checking requestWorker alone covers
        // all of them.
        if (requestWorker != null) {
            // shutdownNow interrupts the running job and discards the queued ones, so their
            // listeners never get an answer.
            requestWorker.shutdownNow();
            downloadWorker.shutdownNow();
            try {
                client.close();
            } catch (java.io.IOException e) {
                Logger.warn(logTag, "can't close client: " + e);
            }
            // Clearing it lets a later Init build fresh workers and a fresh client instead of
            // reusing closed ones.
            requestWorker = null;
        }
        super.onDestroy();
    }

    /** Starts the workers and the HTTP client once; the base URL comes from the server setting. */
    public synchronized boolean Init() {
        // Synchronized, so two threads calling Init at once can't both build executors.
        if (requestWorker == null) {
            // Core and maximum of one thread over an unbounded queue: jobs run strictly one after
            // another in the order they were added.
            requestWorker = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
            // Downloads don't wait behind API calls and can run two at a time, in parallel with
            // the request thread.
            downloadWorker = Executors.newFixedThreadPool(2);
            // plain http only: the SSL socket factory clashes with the org.apache.http.conn.ssl
            // classes that Android itself carries
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
        }
        // Once the base URL is set it stays; a later setApiServerAddr takes effect only while
        // mServerBaseUrl is empty.
        if (TextUtils.isEmpty(mServerBaseUrl)) {
            String addr = getApiServerAddr();
            if (!TextUtils.isEmpty(addr)) {
                mServerBaseUrl = addr;
            } else if (!domainAsked) {
                // no server known yet: the startup screen lets the user pick one, asked once
                domainAsked = true;
                // Sent at most once per service instance because of domainAsked; until an address
                // is known, request URLs are built on an empty base.
                sendBroadcast(new Intent("com.tortavia.cling.network.CLingNetWorkService.ACTION_GET_NETWORK_DOMAIN_FAILED"));
            }
        }
        // Always returns true.
        return true;
    }

    /** Drops the requests still waiting; the one running finishes. */
    public void clearRequest() {
        // The job already running still finishes and calls its listener.
        queue.clear();
    }

    /** A queued request; the queue is searched by listener. */
    private class Job implements Runnable {
        final UploadRequest request;
        /**
         * True for a plain GET that offers the raw response to onSimpleResponse first; false for a
         * form POST or a picture upload.
         */
        final boolean simple;

        Job(UploadRequest request, boolean simple) {
            this.request = request;
            this.simple = simple;
        }

        public void run() {
            if (simple) {
                execute(request, new HttpGet(request.url), true);
            } else if (request.requestType == 1) {
                sendPicture(request);
            } else {
                send(request);
            }
        }
    }

    public void addRequest(final UploadRequest request) {
        Init();
        // Runs after every job already queued; the listener is called on the request thread, not
        // the caller's.
        requestWorker.execute(new Job(request, false));
    }

    /** A plain GET of request.url: onSimpleResponse first, the parsed body when it declines. */
    public void addSimpleRequest(final UploadRequest request) {
        Init();
        requestWorker.execute(new Job(request, true));
    }

    /** Drops the waiting requests that would answer to this listener. */
    public void removeListener(ResponseListener listener) {
        // Matches listeners by identity. Lambda jobs from the upload methods aren't Job instances,
        // so they are never removed.
        queue.removeIf(job -> job instanceof Job && ((Job) job).request.listener == listener);
    }

    /** Downloads request.url and hands its content to onFileDownloadResponse as a stream. */
    public void addFileDownloadRequest(final UploadRequest request, boolean useThumb) {
        Init();
        // Bypasses the request queue, so a download can finish before requests queued earlier.
        downloadWorker.execute(() -> {
            try {
                HttpResponse resp = client.execute(new HttpGet(request.url));
                // The whole body is read into memory before the status check, so an error page is
                // available as text.
                byte[] bytes = EntityUtils.toByteArray(resp.getEntity());
                if (resp.getStatusLine().getStatusCode() != 200) {
                    // A non-200 status sends the body, decoded as UTF-8, to onNetworkFailed; a 200
                    // with no listener is dropped.
                    fail(request, new String(bytes, "UTF-8"));
                } else if (request.listener != null) {
                    request.listener.onFileDownloadResponse(request, new java.io.ByteArrayInputStream(bytes));
                }
            } catch (Exception e) {
                // Any exception, including one thrown by the listener's own
                // onFileDownloadResponse, is reported through onNetworkFailed.
                fail(request, e);
            }
        });
    }

    /** Uploads a bitmap to the picture server, answered like PictureUploader answers. */
    public void uploadPicture(Bitmap bitmap, int category, ResponseListener listener) {
        // category picks the format in sendPicture: 0 compresses as PNG, any other value as JPEG.
        addRequest(new UploadRequest(bitmap, category, listener));
    }

    public void uploadImage(Bitmap bitmap, int sizeFactor, ResponseListener listener) {
        // Category 1 means JPEG; sizeFactor only rides along on the request.
        UploadRequest req = new UploadRequest(bitmap, 1, listener);
        req.sizeFactor = sizeFactor;
        addRequest(req);
    }

    /** Day totals of [startTime, endTime) (data/chart/get); DailyTotaldatelengthflag tells whether any came. */
    public void doDayTotalDataDownload(long startTime, long endTime, String type, final ResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The user id is sent as a string, taken from the cached profile.
        params.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("type", type);
        // Because the URL starts with data/chart/get, keepAnswers saves the returned day totals
        // before DataFlagListener and the caller see them.
        post("downloadDayTotal", "data/chart/get", params, new DataFlagListener(listener, true));
    }

    /** The totals of the one day that starts at dayTime. */
    public void doDayTotalDataDownload(long dayTime, String type, ResponseListener listener) {
        // 24 * 3600 = 86400 seconds, so a dayTime of 86400 asks for [86400, 172800).
        doDayTotalDataDownload(dayTime, dayTime + 24 * 3600, type, listener);
    }

    /** Bubbles of [startTime, endTime) (data/getbubble); DailyDetaildatalengthflag tells whether any came. */
    public void doSportsDatasBubbleDownload(long startTime, long endTime, ResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        // Because the path is data/getbubble, keepAnswers saves each returned item as a
        // SportActivity before the listener runs.
        post("getSportsBubbleData", "data/getbubble", params, new DataFlagListener(listener, false));
    }

    /** The health index levels of [startTime, endTime] (health/challenge/chart): data.chart is a list of LevelRecord maps. */
    public void getHealthChallengeChart(long startTime, long endTime, ResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        // This path matches none of keepAnswers' prefixes, so the answer is only passed to the
        // listener.
        post("getHealthChallengeChart", "health/challenge/chart", params, listener);
    }

    /** The statistics of the last five days (data/health/fiveday): data is a list, newest first. */
    public void doHealthFiveDataDownload(int type, int count, ResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", String.valueOf(AppState.getInstance().getCachedUserInfo().userId));
        params.put("type", type);
        params.put("count", count);
        // Not kept locally; the listener alone receives the list.
        post("doHealthFiveDataDownload", "data/health/fiveday", params, listener);
    }

    /** Sets the flag of a download from the length of its data before the caller's listener runs. */
    private class DataFlagListener implements ResponseListener {
        private final ResponseListener listener;
        private final boolean total;

        DataFlagListener(ResponseListener listener, boolean total) {
            this.listener = listener;
            this.total = total;
        }

        public boolean onSimpleResponse(UploadRequest request, HttpResponse result) {
            // Reached only for simple jobs; post queues non-simple ones, so this returns through
            // the null check or the caller's answer.
            return listener != null && listener.onSimpleResponse(request, result);
        }

        @Deprecated
        public void onResponse(UploadRequest request, String result) {
            if (listener != null) listener.onResponse(request, result);
        }

        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            Object data = result.get("data");
            // Counts as data only when "data" is a non-empty list or map; {"data": []}, a missing
            // key or a number all set the flag false.
            boolean some = data instanceof List ? !((List<?>) data).isEmpty() : data instanceof Map && !((Map<?, ?>) data).isEmpty();
            if (total) DailyTotaldatelengthflag = some;
            else DailyDetaildatalengthflag = some;
            // Returning false makes execute also hand the body text to onResponse.
            return listener != null && listener.onResponse(request, result);
        }

        public void onFileDownloadResponse(UploadRequest request, Object result) {
            if (listener != null) listener.onFileDownloadResponse(request, result);
        }

        public void onNetworkFailed(UploadRequest request, Object reason) {
            if (listener != null) listener.onNetworkFailed(request, reason);
        }
    }

    /**
     * Prefix of the broadcast actions; each upload appends its own suffix.
     */
    private static final String ACTION = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_";
    /**
     * Minutes per post; a page shorter than this means the stored minutes are exhausted.
     */
    private static final int UPLOAD_PAGE = 100;

    /** Uploads the minutes stored since the last upload (data/activity/minute/set), a page at a time. */
    public void doMinuteDatasUpload() {
        Init();
        // The whole upload runs as one job on the request thread, so requests queued after it wait
        // until every page is sent. sendNow posts directly on this thread instead of queuing.
        requestWorker.execute(() -> {
            ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();
            long from = prefs.getLastUploadTime();
            sendBroadcast(new Intent(ACTION + "MINUTEDATA_UPLOADING").putExtra("timestamp", from));
            ArrayList<MinuteData> page = ClingDatabase.getInstance().getMinuteDataList(from, UPLOAD_PAGE);
            while (!page.isEmpty()) {
                List<Object> minutes = new ArrayList<>();
                for (MinuteData m : page) {
                    minutes.add(m.toMap());
                }
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AppState.getInstance().getCurrentUserId());
                params.put("minutes", minutes);
                // A failed page stops the upload. The stored time still points past the last page
                // that succeeded, so the next run resends from there.
                if (!sendNow("uploadMinuteData", "data/activity/minute/set", params)) {
                    return;
                }
                // The next start is one past the page's last entry, so a last timeStamp of 1000
                // resumes at 1001 and that minute isn't sent twice.
                long next = page.get(page.size() - 1).timeStamp + 1;
                // Stored after each page, so progress survives even if a later page fails.
                prefs.storeUploadTime(next);
                // A short page skips the extra query that would only return nothing.
                page = page.size() < UPLOAD_PAGE ? new ArrayList<MinuteData>()
                        : ClingDatabase.getInstance().getMinuteDataList(next, UPLOAD_PAGE);
            }
        });
    }

    /** Uploads the day totals since the last upload (data/chart/set), then tells the screens. */
    public void doDayTotalDatasUpload() {
        Init();
        requestWorker.execute(() -> {
            ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();
            // the day that holds the last upload is sent again: its total has grown since
            long from = DateUtil.getDayBeginTime(prefs.getLastUploadDayTotalTime() / 1000);
            sendBroadcast(new Intent(ACTION + "DAYTOTALDATA_UPLOADING").putExtra("timestamp", from));
            long now = System.currentTimeMillis() / 1000;
            java.util.TreeSet<DaySummary> totals = ClingDatabase.getInstance().getDayTotalsBetween(from, now);
            // A null result counts as nothing to send, and the last upload time still advances.
            if (totals != null) {
                for (DaySummary day : totals) {
                    Map<String, Object> payload = day.toUploadPayload();
                    // A null payload stops the run just like a failed send, before the time is
                    // stored, so every day from "from" is retried next time.
                    if (payload == null || !sendNow("uploadDayTotal", "data/chart/set", payload)) {
                        return;
                    }
                }
            }
            // Written only after every day succeeded, in milliseconds to match the read above.
            prefs.setLastUploadDayTotalTime(now * 1000);
            sendBroadcast(new Intent(ACTION + "FINISH_UPLOAD_DAYTOTOAL"));
        });
    }

    /** Sends a request on the calling (worker) thread; true when the server answered "200". */
    private boolean sendNow(String type, String path, Map<String, Object> params) {
        // An array so the anonymous listener can set it; send runs synchronously on this thread,
        // so the flag is final by the return.
        final boolean[] ok = {false};
        // The URL is built with the base and token current at the moment of sending.
        UploadRequest request = new UploadRequest(mServerBaseUrl + path + "?access_token=" + token(), new ResponseListener() {
            public boolean onSimpleResponse(UploadRequest r, HttpResponse result) {
                return false;
            }

            @Deprecated
            public void onResponse(UploadRequest r, String result) {
            }

            public boolean onResponse(UploadRequest r, HashMap<String, Object> result) {
                // Success requires "status_code" equal to the string "200"; an HTTP error or
                // exception goes to the empty onNetworkFailed and leaves ok false.
                ok[0] = "200".equals(result.get("status_code"));
                // Returning true keeps execute from also calling the text onResponse.
                return true;
            }

            public void onFileDownloadResponse(UploadRequest r, Object result) {
            }

            public void onNetworkFailed(UploadRequest r, Object reason) {
            }
        });
        request.type = type;
        request.params = params;
        // Runs on the current thread, not the queue. keepAnswers still inspects the answer, but
        // the upload paths match none of its prefixes.
        send(request);
        return ok[0];
    }

    /** Downloads url into the file at path, telling progress to the listener. */
    public void startDownloadApk(final String url, final int fileSize, final String path, final FileDownloader.ProgressListener listener) {
        Init();
        downloadWorker.execute(() -> {
            FileDownloader downloader = new FileDownloader();
            // The inner onStart stays empty because the caller's onStart is called directly before
            // the read begins.
            downloader.setListener(new FileDownloader.ProgressListener() {
                public void onStart() {
                }

                public void onProgress(long value) {
                    if (listener != null) listener.onProgress(value);
                }

                public void onComplete(byte[] result) {
                    // The whole file is held in memory and written in one call. A write error is
                    // only logged, and the listener never gets onComplete.
                    try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
                        out.write(result);
                    } catch (java.io.IOException e) {
                        Logger.warn(logTag, "can't write " + path + ": " + e);
                        return;
                    }
                    // The broadcast goes out before the listener's onComplete.
                    sendBroadcast(new Intent(ACTION + "APK_DOWNLOADED"));
                    if (listener != null) listener.onComplete(result);
                }
            });
            try {
                if (listener != null) listener.onStart();
                Logger.info(logTag, "downloading %s (%d bytes) to %s", url, fileSize, path);
                // An IOException while opening or reading is only logged; the listener gets no
                // failure call.
                downloader.readBufferedBytes(downloader.openStream(url));
            } catch (java.io.IOException e) {
                Logger.warn(logTag, "download failed: " + url + ": " + e);
            }
        });
    }

    public void sendCrashReport(String report) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", AppState.getInstance().getCachedUserInfo().userId);
        params.put("report", report);
        // No listener, so both the answer and any failure are dropped; the action name resolves to
        // sys/crashreport in send.
        addRequest(new UploadRequest("sendCrashReport", params, null));
    }

    /** A request to a server path; type names it for the listener. */
    private void post(String type, String path, Map<String, Object> params, ResponseListener listener) {
        // Setting url here makes send skip the action lookup; type only labels the request for the
        // listener.
        UploadRequest request = new UploadRequest(mServerBaseUrl + path + "?access_token=" + token(), listener);
        request.type = type;
        request.params = params;
        addRequest(request);
    }

    private static String token() {
        String token = AppState.getInstance().accessToken;
        // With no token the URL ends in "access_token=" with nothing after it.
        return token == null ? "" : token;
    }

    private void sendPicture(UploadRequest request) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int category = request.pictureCategory;
        // Quality 90 only matters for JPEG; Bitmap.compress ignores it for PNG.
        request.picture.compress(category == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        // The device's ANDROID_ID and the app's version name go to PictureUploader along with the
        // compressed bytes.
        String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.warn(logTag, "no version: " + e);
        }
        // PictureUploader answers the request's listener itself; nothing here calls it afterwards.
        PictureUploader.uploadPicture(category, out.toByteArray(), udid, version, request);
    }

    private void send(UploadRequest request) {
        // A request with only an action name gets its path from ACTION_PATHS plus the token. An
        // unknown name fails with url set to base plus name, so the listener can still read it.
        if (request.url == null) {
            String path = ACTION_PATHS.get(request.type);
            if (path == null) {
                request.url = mServerBaseUrl + request.type;
                fail(request, "unknown action: " + request.type);
                return;
            }
            request.url = mServerBaseUrl + path + "?access_token=" + token();
        }
        // Null params send "{}"; the body is the JSON text of the map.
        String body = new JSONObject(request.params == null ? new HashMap<String, Object>() : request.params).toString();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("request_body", body));
        form.add(new BasicNameValuePair("timestamp", timestamp));
        // The signature covers exactly the body and timestamp strings sent above; changing either
        // without the other breaks the pairing.
        form.add(new BasicNameValuePair("signature", createSignatureWithParamStringOld(body, timestamp)));
        HttpPost post = new HttpPost(request.url);
        // Extra headers are applied with setHeader, so a repeated header name keeps only the last
        // value.
        if (request.headers != null) {
            for (Map.Entry<String, String> h : request.headers.entrySet()) {
                post.setHeader(h.getKey(), h.getValue());
            }
        }
        // The form is URL-encoded in UTF-8, so non-ASCII text in the body survives.
        post.setEntity(new UrlEncodedFormEntity(form, java.nio.charset.StandardCharsets.UTF_8));
        execute(request, post, false);
    }

    private void execute(UploadRequest request, HttpUriRequest httpRequest, boolean simple) {
        ResponseListener listener = request.listener;
        try {
            Logger.info(logTag, "request: " + request.url);
            HttpResponse resp = client.execute(httpRequest);
            // A simple listener returning true owns the response; the entity is drained so its
            // pooled connection can be reused.
            if (simple && listener != null && listener.onSimpleResponse(request, resp)) {
                EntityUtils.consumeQuietly(resp.getEntity());
                return;
            }
            // The body is read in full as text before the status check, so error pages reach
            // onNetworkFailed as text.
            String text = EntityUtils.toString(resp.getEntity(), "UTF-8");
            if (resp.getStatusLine().getStatusCode() != 200) {
                // A non-200 status isn't parsed; its body text goes to onNetworkFailed.
                fail(request, text);
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            // A 200 body that isn't a JSON object throws here and reaches onNetworkFailed as an
            // exception.
            JsonUtil.fillMap(new JSONObject(text), map);
            // Stored before the listener runs, so a listener reading the database or AppState sees
            // the new data.
            keepAnswers(request, map);
            if (listener != null) {
                // false means the map wasn't handled, so the text form is offered as well.
                if (!listener.onResponse(request, map)) {
                    listener.onResponse(request, text);
                }
            }
        } catch (Exception e) {
            Logger.warn(logTag, "request failed: " + request.url + ": " + e);
            // Also catches exceptions thrown by the listener itself, which is then told the
            // request failed after already receiving an answer.
            fail(request, e);
        }
    }

    /**
     * The answers the screens read back from the store are kept before the listener runs: the
     * signed-in user's profile (user/profile/get) in AppState and its edit copy, the emergency contacts
     * (sos/emergency/get), the day's health index (health/index/detail), the days' index levels
     * (health/index/pager, health/index/calendar: a list of LevelRecord maps) and the day totals
     * (data/chart/get) and the timeline's bubbles (data/getbubble) in ClingDatabase, the days'
     * goals (data/getgoal) in DailyGoalDao, today's as AppState.dailyGoal and the latest day's up to
     * today as AppState.lastDailyGoal.
     */
    @SuppressWarnings("unchecked")
    private static void keepAnswers(UploadRequest request, HashMap<String, Object> map) {
        // Matching is by URL prefix with the current mServerBaseUrl; if the base has changed since
        // the request was built, nothing matches and nothing is stored.
        Object data = map.get("data");
        // A request with "frienduserid" fetches someone else's profile, so only the signed-in
        // user's profile is kept.
        if (request.url.startsWith(mServerBaseUrl + "user/profile/get") && data instanceof Map
                && (request.params == null || !request.params.containsKey("frienduserid"))) {
            AppState.getInstance().getCachedUserInfo().loadFromMap((Map<String, Object>) data);
            AppState.getInstance().getSecondaryUserInfo().loadFromMap((Map<String, Object>) data);
        } else if (request.url.startsWith(mServerBaseUrl + "sos/emergency/get") && data instanceof Map) {
            ClingDatabase db = ClingDatabase.getInstance();
            // Contacts are replaced wholesale: the table is cleared first, so an answer with an
            // empty contact list leaves none stored.
            db.clearContacts();
            for (Map<String, Object> item : GeoUtil.getMapList((Map<?, ?>) data, "contact")) {
                ContactInfo contact = new ContactInfo();
                contact.index = GeoUtil.getInt(item, "id");
                contact.name = GeoUtil.getString(item, "contact");
                contact.phone = GeoUtil.getString(item, "phone");
                contact.relation = GeoUtil.getString(item, "relation");
                contact.myName = GeoUtil.getString(item, "myname");
                contact.avatarUrl = GeoUtil.getString(item, "avatar");
                // Enabled only when "onoff" is exactly 1.
                contact.enabled = GeoUtil.getInt(item, "onoff") == 1;
                db.saveContact(contact);
            }
        } else if (request.url.startsWith(mServerBaseUrl + "health/index/detail") && data instanceof Map
                && ((Map<?, ?>) data).get("detail") instanceof Map) {
            HealthIndexData index = new HealthIndexData();
            index.fillFrom((Map<String, Object>) data);
            ClingDatabase.getInstance().saveHealthIndex(index);
        } else if ((request.url.startsWith(mServerBaseUrl + "health/index/pager")
                || request.url.startsWith(mServerBaseUrl + "health/index/calendar")) && data instanceof List) {
            ArrayList<LevelRecord> levels = new ArrayList<>();
            // Reads the list from the top-level map under "data", the same list already tested
            // above.
            for (Map<String, Object> item : GeoUtil.getMapList(map, "data")) levels.add(new LevelRecord(item));
            ClingDatabase.getInstance().saveHealthIndexList(levels);
        } else if (request.url.startsWith(mServerBaseUrl + "data/chart/get") && data instanceof List) {
            ArrayList<DaySummary> totals = new ArrayList<>();
            for (Map<String, Object> item : GeoUtil.getMapList(map, "data")) totals.add(new DaySummary(item));
            ClingDatabase.getInstance().saveDayTotals(totals);
        } else if (request.url.startsWith(mServerBaseUrl + "data/activitystats2") && data instanceof Map
                && ((Map<?, ?>) data).get("activityminutedata") instanceof List) {
            // Both fetchMinuterData and getActivityStats post to data/activitystats2, so either
            // fills the minute table here with false as the second argument.
            ArrayList<MinuteData> minutes = new ArrayList<>();
            for (Map<String, Object> item : GeoUtil.getMapList((Map<?, ?>) data, "activityminutedata")) minutes.add(new MinuteData(item));
            ClingDatabase.getInstance().saveMinuteDataList(minutes, false);
        } else if (request.url.startsWith(mServerBaseUrl + "data/getbubble") && data instanceof List) {
            for (Map<String, Object> item : GeoUtil.getMapList(map, "data")) ClingDatabase.getInstance().saveSport(new SportActivity(item));
        } else if (request.url.startsWith(mServerBaseUrl + "data/getgoal") && data instanceof List) {
            ArrayList<DailyGoal> goals = new ArrayList<>();
            for (Map<String, Object> item : GeoUtil.getMapList(map, "data")) {
                DailyGoal goal = new DailyGoal();
                // Each goal's time is cut to its day's start, so it can be compared to today's
                // start exactly.
                goal.dayTime = DateUtil.getDayBeginTime(GeoUtil.getLong(item, "time"));
                goal.stepGoal = GeoUtil.getInt(item, "step");
                goal.calorieGoal = GeoUtil.getInt(item, "calories");
                goal.sleepGoal = GeoUtil.getInt(item, "sleep");
                goals.add(goal);
                AppState state = AppState.getInstance();
                long today = DateUtil.getDayBeginNow();
                // dailyGoal is replaced only when an answer holds a goal for today; otherwise the
                // previous one stays.
                if (goal.dayTime == today) state.dailyGoal = goal;
                // lastDailyGoal keeps the newest goal not after today across every answer. With
                // goals for yesterday and tomorrow, yesterday's is kept, and an equal day replaces
                // it.
                if (goal.dayTime <= today && (state.lastDailyGoal == null || goal.dayTime >= state.lastDailyGoal.dayTime)) state.lastDailyGoal = goal;
            }
            // All goals of the answer are saved together after the loop.
            DailyGoalDao.getInstance().saveGoals(goals);
        }
    }

    /**
     * Without a listener the failure is dropped silently.
     */
    private static void fail(UploadRequest request, Object reason) {
        if (request.listener != null) {
            request.listener.onNetworkFailed(request, reason);
        }
    }

    /** The MD5 (hex) of the request body followed by its timestamp. */
    public static String createSignatureWithParamStringOld(String body, String timestamp) {
        try {
            // The body and timestamp are joined with no separator, so a body of {} at timestamp
            // 100 hashes the text "{}100".
            byte[] digest = MessageDigest.getInstance("MD5").digest((body + timestamp).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0..255, so -1 prints as "ff"; %02x pads to
                // two digits, giving 32 hex characters in all.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any exception the signature is empty, and the request is still sent with it.
            return "";
        }
    }
}
