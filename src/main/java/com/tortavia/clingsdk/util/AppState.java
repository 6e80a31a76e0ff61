/*
 * Holds one process-wide AppState that carries session, device, account, goal and sync data
 * between the SDK's services and screens. getInstance creates it lazily through AppStateHolder,
 * and resetInstance swaps in a fresh instance with constructor defaults, keeping only retainFlag.
 * syncState, activeProfile and cachedUserInfo are static, so they outlive a reset while every
 * instance field goes back to its default. Many getters create an empty model object on first use,
 * so callers get a usable object instead of null.
 */
package com.tortavia.clingsdk.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.FirmwareUpdateInfo;
import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import java.util.ArrayList;

public class AppState {
    private static String TAG = "g";
    /**
     * Static, so setSyncState and getSyncState share one value across instances and a reset leaves
     * it unchanged.
     */
    private static int syncState = 0;
    /**
     * Public and static: code may set it directly or through setActiveProfile, and a reset does
     * not clear it.
     */
    public static NotificationInfo activeProfile = null;
    /**
     * Static backing field for getCachedUserInfo and its aliases getUserProfile, getCurrentProfile
     * and getUserInfo, so they all return one object that survives resetInstance.
     */
    private static UserProfile2 cachedUserInfo = null;
    public AccountInfo accountInfo;
    public boolean initialized;
    public boolean scanning;
    public boolean bleServiceStarted;
    public boolean bound;
    public PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfoContext;
    public DaySummary cachedRecord;
    public String accountId;
    public String macAddress;
    public String[] pendingKeys;
    public String serialNumber;
    public String modelName;
    public String region;
    public String deviceName;
    public String firmwareVersion;
    public long baseTime;
    public Bitmap avatarBitmap;
    public Bitmap backgroundBitmap;
    /** The trail's route in screen points for the outdoor share card (empty until a page sets it). */
    public ArrayList<android.graphics.Point> trailPoints = new ArrayList<android.graphics.Point>();
    public float bundledFirmwareVersion;
    public long lastSyncTime;
    public DaySummary todayRecord;
    public int dataIndex;
    public String deviceAddress;
    public long lastEventTime;
    public long sessionStartTime;
    public boolean needsUpdate;
    public boolean googleMapEnabled;
    public boolean locationSourceEnabled;
    public int pendingCount;
    public boolean loggedIn;
    public ClingCommunicatorService communicatorService;
    public String language;
    public FirmwareUpdateInfo firmwareUpdate;
    public ArrayList<PERIPHERAL_WEATHER_DATA> weatherList;
    public int syncProgress;
    /**
     * Always six entries, each filled with a fresh DeviceSlot by the constructor, so indexes 0 to
     * 5 never hold null.
     */
    public DeviceSlot[] slots;
    /**
     * The only instance field that AppStateHolder.recreateInstance copies into the replacement
     * instance.
     */
    public boolean retainFlag;
    public int retryCount;
    public DailyGoal lastDailyGoal;
    public boolean debugMode;
    public DisplayMetrics displayMetrics;
    public boolean firstRun;
    public DailyGoal dailyGoal;
    public boolean weatherLoaded;
    public boolean autoSync;
    public boolean online;
    public int signalStrength;
    public boolean notificationsEnabled;
    public ClingNetWorkService networkService;
    /** Sync progress of the band in percent, set while ClingCommunicatorService syncs. */
    public int streamingProgress;
    public boolean defaultUserLoaded;
    public boolean bleServiceEnabled = true;
    public String accessToken;
    public String requestToken;
    public String affiliateToken;
    public String userName;
    public long launchTime;
    private UserProfile2 secondaryUserInfo;
    private ArrayList<Long> timestamps;

    /**
     * Private, so instances come only from AppStateHolder; every reset reruns these defaults.
     */
    private AppState() {
        dataIndex = 0;
        slots = new DeviceSlot[6];
        pendingKeys = null;
        region = null;
        dailyGoal = new DailyGoal();
        loggedIn = false;
        bound = false;
        bleServiceStarted = false;
        scanning = false;
        online = false;
        bundledFirmwareVersion = 1.204F;
        lastSyncTime = 0L;
        networkService = null;
        communicatorService = null;
        displayMetrics = null;
        macAddress = null;
        weatherList = null;
        weatherLoaded = false;
        firmwareUpdate = null;
        timestamps = null;
        notificationsEnabled = false;
        autoSync = false;
        firstRun = true;
        googleMapEnabled = false;
        locationSourceEnabled = false;
        needsUpdate = false;
        accountInfo = null;
        lastEventTime = 0L;
        sessionStartTime = 0L;
        // Taken once at construction, so a reset moves baseTime to the time of that reset.
        baseTime = DateUtil.getCurrentSeconds();
        retainFlag = false;
        signalStrength = 0;
        avatarBitmap = null;
        backgroundBitmap = null;
        Logger.enableTag(TAG);

        initialized = true;

        // Runs after initialized is set, so code that reads slots should go through a completed
        // constructor, which getInstance ensures.
        for (int i = 0; i < 6; i++) {
            this.slots[i] = new DeviceSlot();
        }
    }

    public static AppState getInstance() {
        return AppStateHolder.getInstance();
    }

    public void setSyncState(int state) {
        syncState = state;
    }

    public void setCachedUserInfo(UserProfile2 info) {
        cachedUserInfo = info;
    }

    public void setActiveProfile(NotificationInfo profile) {
        activeProfile = profile;
    }

    public void setDailyRecord(DaySummary rec) {
        todayRecord = rec;
    }

    /**
     * Callers still holding the old instance keep its data; later getInstance calls see the new
     * one. Static fields are not touched.
     */
    public void resetInstance() {
        AppState.AppStateHolder.recreateInstance();
    }

    public void setSecondaryUserInfo(UserProfile2 info) {
        secondaryUserInfo = info;
    }

    /**
     * Lazily creates the context; after clearDeviceInfoContext the next call returns a new empty
     * one instead of null.
     */
    public PERIPHERAL_DEVICE_INFO_CONTEXT getDeviceInfoContext() {
        if (deviceInfoContext == null) {
            deviceInfoContext = new PERIPHERAL_DEVICE_INFO_CONTEXT();
        }
        return deviceInfoContext;
    }

    public void clearDeviceInfoContext() {
        deviceInfoContext = null;
    }

    /**
     * Backs getLoginInfo too: creates an empty AccountInfo on first call and returns that same
     * object afterwards.
     */
    public AccountInfo getHealthSummary() {
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        return accountInfo;
    }

    public UserProfile2 getCachedUserInfo() {
        if (cachedUserInfo == null) {
            cachedUserInfo = new UserProfile2();
        }
        return cachedUserInfo;
    }

    /**
     * Read from ClingSharedPreferenceUtil on each call rather than stored here, so the id survives
     * resetInstance.
     */
    public int getCurrentUserId() {
        return ClingSharedPreferenceUtil.getInstance().getCurrentUserId();
    }

    public ArrayList<android.graphics.Point> getTrailPoints() {
        return trailPoints;
    }

    /** The signed-in user's id (0 when nobody is signed in). */
    public int getUserId() {
        return getCurrentUserId();
    }

    /** The signed-in account (the same object as getHealthSummary()). */
    public AccountInfo getLoginInfo() {
        return getHealthSummary();
    }

    public UserProfile2 getUserProfile() {
        return getCachedUserInfo();
    }

    public UserProfile2 getCurrentProfile() {
        return getCachedUserInfo();
    }

    public UserProfile2 getUserInfo() {
        return getCachedUserInfo();
    }

    public UserProfile2 getSecondaryUserInfo() {
        if (secondaryUserInfo == null) {
            secondaryUserInfo = new UserProfile2();
        }
        return secondaryUserInfo;
    }

    /**
     * Replaces cachedRecord with an empty DaySummary when it is missing or its beginTime is before
     * the start of today; for example a summary that began yesterday is dropped at the first call
     * after midnight.
     */
    public DaySummary getTodayRecord() {
        if (cachedRecord == null || cachedRecord.beginTime < DateUtil.getDayBeginNow()) {
            cachedRecord = new DaySummary();
        }
        return cachedRecord;
    }

    /**
     * Same day rollover as getTodayRecord but on the separate todayRecord field, which
     * setDailyRecord writes; a summary from an earlier day passed to setDailyRecord is discarded
     * by the next call here.
     */
    public DaySummary getDailyRecord() {
        if (todayRecord == null || todayRecord.beginTime < DateUtil.getDayBeginNow()) {
            todayRecord = new DaySummary();
        }
        return todayRecord;
    }

    public NotificationInfo getActiveProfile() {
        return activeProfile;
    }

    /**
     * Created on first use; a reset drops the list and its contents.
     */
    public ArrayList<Long> getTimestamps() {
        if (timestamps == null) {
            timestamps = new ArrayList<Long>();
        }
        return timestamps;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Inner, non-static class, so each slot is tied to the AppState that created it; every field
     * starts at -1 or null.
     */
    public class DeviceSlot {
        public int startIndex;
        public int endIndex;
        public String label;
        public int state;

        public DeviceSlot() {
            this.startIndex = -1;
            this.endIndex = -1;
            this.label = null;
            this.state = -1;
        }
    }

    /**
     * Lazy holder: instance stays null until the first getInstance or recreateInstance call.
     */
    private static class AppStateHolder {
        public static AppState instance = null;

        /**
         * Copies retainFlag into the new instance: if the current one had it true, the replacement
         * starts true; with no current instance it starts false.
         */
        public static void recreateInstance() {
            boolean retainFlag = false;
            if (instance != null) {
                retainFlag = instance.retainFlag;
            }
            instance = new AppState();
            instance.retainFlag = retainFlag;
        }

        /**
         * Creates the instance on first call and returns the same one until recreateInstance
         * replaces it.
         */
        public static AppState getInstance() {
            if (instance == null) {
                instance = new AppState();
            }
            return instance;
        }
    }
}
