/*
 * Shared static helpers with process-wide state. initCache stores the application context used by
 * the log broadcast and by dp conversion. onClingIdChanged takes the bound device's serial number:
 * its first letter sets the device kind in deviceResType and knownPrefix, and its second letter is
 * the model letter that the model checks test. The long run of is and has methods combines these
 * two facts. The map getters turn loosely typed server answers into numbers, strings, maps and
 * lists without throwing. The region checks read the default locale on every call, so they follow
 * a locale change at once.
 */
package com.tortavia.clingsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * The SDK's shared helpers: the application context, the debug log broadcast, map value
 * conversions, units, and the checks on the bound device's model and the phone's region.
 * The device model is the first letter of the bound device's serial number (its Cling id); the
 * device kind is the resource type chosen on the connect screen.
 */
public class GeoUtil {
    /**
     * Action of the log line broadcast that writeLog sends.
     */
    public static final String ACTION_LOG = "com.tortavia.clingsdk.ACTION_LOG";

    /** Device kinds as the connect screen sets them. */
    public static final int RES_CLING = 1, RES_BAND = 2, RES_GO = 3, RES_VOC = 4, RES_RAINFLOWER = 5,
            RES_TRINKET = 6, RES_PACE = 7;
    /**
     * Indexed by the RES_ constants, so index i is the serial letter of kind i. Index 0 is empty:
     * every string starts with it, so the matching loop in onClingIdChanged stops before it.
     */
    private static final String[] DEVICE_ID_PREFIXES = {"", "C", "B", "G", "V", "R", "T", "P"};
    /**
     * Display names, indexed like DEVICE_ID_PREFIXES; index 0 is null, which getDeviceModelName
     * turns into Cling.
     */
    private static final String[] DEVICE_TYPE_NAMES = {null, "Cling", "Cling Band", "Cling Go",
            "Cling VOC", "Rainflower", "Trinket", "Cling Pace"};
    /**
     * Country codes that isEuropeRegion compares with the upper-cased locale country.
     */
    private static final List<String> EUROPE = Arrays.asList("AT", "BE", "BG", "CH", "CY", "CZ", "DE",
            "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL",
            "NO", "PL", "PT", "RO", "SE", "SI", "SK");

    /**
     * Null until initCache. writeLog and getAppType then return early, and dpToPx falls back to
     * the system density.
     */
    public static Context appContext;
    public static boolean enabled;
    /** While set, nothing is written to the disconnect log. */
    public static boolean disabled;
    public static boolean debugMode;
    public static boolean filterOldRecords = true;
    public static boolean filterInvalidGps = true;

    /**
     * Always held upper-cased and never null. An empty id fails every prefix and model check.
     */
    private static String clingId = "";
    /**
     * True only while clingId starts with a known kind letter; it separates branded from OEM
     * devices.
     */
    private static boolean knownPrefix;
    /** A band until a device is bound or chosen: the menu leads a new user to band pairing. */
    private static int deviceResType = RES_BAND;
    private static int scanDeviceType;
    private static String scanSerialNumber;
    private static int dayCount = 36500;
    private static int savedIndex;
    private static int uploadNum;
    private static int loginState;
    private static long streamingDayStart;
    private static long lastRefresh;

    /**
     * A null context leaves the previous context in place.
     */
    public static void initCache(Context context) {
        if (context != null) {
            // The application context is kept instead of the one passed in, so an activity is not
            // held for the life of the process. The given context is used only when it has no
            // application context.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Broadcasts one log line to the debug log screen. */
    public static void writeLog(int level, long timestamp, String tag, String text) {
        // Log lines written before initCache are dropped.
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(ACTION_LOG);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("level", level);
        intent.putExtra("tag", tag);
        intent.putExtra("log", text);
        appContext.sendBroadcast(intent);
    }

    // ---- map values (server answers are maps of strings, numbers, maps and lists) ----

    public static Object getObject(Map<?, ?> map, String key) {
        // A null map reads as an absent key, so every getter below accepts null maps.
        return map == null ? null : map.get(key);
    }

    public static <T> T getMapValue(Map<?, ?> map, String key) {
        return cast(getObject(map, key));
    }

    /**
     * Shared conversion for the numeric getters, never throwing. Numbers convert directly,
     * booleans give 1 or 0, and other values are parsed from their trimmed text: " 12.5 " gives
     * 12.5, while abc, true or a missing key gives 0.
     */
    private static double number(Map<?, ?> map, String key) {
        Object value = getObject(map, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static int getInt(Map<?, ?> map, String key) {
        Object value = getObject(map, key);
        // Numbers use intValue directly, truncating 3.9 to 3. Strings go through the double parse
        // first, so "3.9" also gives 3.
        return value instanceof Number ? ((Number) value).intValue() : (int) number(map, key);
    }

    public static int getInteger(Map<?, ?> map, String key) {
        return getInt(map, key);
    }

    public static int getIntValue(Map<?, ?> map, String key) {
        return getInt(map, key);
    }

    public static long getLong(Map<?, ?> map, String key) {
        Object value = getObject(map, key);
        // Long values take the Number branch so they keep full precision; a trip through double
        // would lose digits above 2 to the 53rd.
        return value instanceof Number ? ((Number) value).longValue() : (long) number(map, key);
    }

    public static long getLongValue(Map<?, ?> map, String key) {
        return getLong(map, key);
    }

    public static float getFloat(Map<?, ?> map, String key) {
        // Always goes through the double path, so a value outside float range becomes infinity.
        return (float) number(map, key);
    }

    public static float getFloatValue(Map<?, ?> map, String key) {
        return getFloat(map, key);
    }

    public static double getDouble(Map<?, ?> map, String key) {
        return number(map, key);
    }

    /** null when the key is absent. */
    public static String getString(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // Non-string values give their toString, so the number 5 gives "5".
        return value == null ? null : value.toString();
    }

    public static String getStringValue(Map<?, ?> map, String key) {
        return getString(map, key);
    }

    public static Map<String, Object> getMap(Map<?, ?> map, String key) {
        Object value = getObject(map, key);
        // Any value that is not a map gives null. The cast is unchecked, so key and value types
        // are not verified.
        return value instanceof Map ? GeoUtil.<Map<String, Object>>cast(value) : null;
    }

    public static ArrayList<Map<String, Object>> getMapList(Map<?, ?> map, String key) {
        Object value = getObject(map, key);
        // The list is always new and never null: a missing key or a non-list value gives an empty
        // list.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                // Items that are not maps are skipped silently, so the result can be shorter than
                // the server's list.
                if (item instanceof Map) {
                    list.add(GeoUtil.<Map<String, Object>>cast(item));
                }
            }
        }
        return list;
    }

    public static ArrayList<Map<String, Object>> getListFromMap(Map<?, ?> map, String key) {
        return getMapList(map, key);
    }

    public static ArrayList<Map<String, Object>> getDataList(Map<?, ?> map, String key) {
        return getMapList(map, key);
    }

    /**
     * The cast is erased at run time; a wrong type shows up as a ClassCastException where the
     * caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }

    public static <T> T uncheckedCast(Object value) {
        return cast(value);
    }

    public static Object castValue(Object value) {
        return value;
    }

    // ---- units and geometry ----

    public static int dpToPx(float dp) {
        // Before initCache the system density is used, which ignores any app-level display
        // override.
        float density = appContext != null ? appContext.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 is 13.75,
        // plus 0.5 is 14.25, so the result is 14 instead of the 13 that truncation alone would
        // give.
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPixel(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static float scaleDistance(float dp) {
        // Returns the rounded whole pixel count widened to float, not a fractional value.
        return dpToPx(dp);
    }

    /** Metres between two points. */
    public static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance into result[0].
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    public static float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        return distance(lat1, lon1, lat2, lon2);
    }

    public static float getDistance(double lat1, double lon1, double lat2, double lon2) {
        return distance(lat1, lon1, lat2, lon2);
    }

    /** An SpO2 or blood value of the band in percent (0 to 100). */
    public static float toPercent(int value) {
        // Clamps to the range: -5 gives 0 and 130 gives 100.
        return Math.max(0, Math.min(100, value));
    }

    public static int getBpValue(int value) {
        // Keeps the low 8 bits, so a reading that arrives as the signed byte -56 becomes 200.
        return value & 0xff;
    }

    // ---- bitmaps and text ----

    /** A bitmap no larger than 1280 pixels on its long side. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Bitmaps already within the limit are returned as the same object, not copied.
        if (longSide <= 1280) {
            return bitmap;
        }
        // The scale keeps the aspect ratio: 4000 by 3000 gives 0.32, so the result is 1280 by 960.
        // The original bitmap is not recycled here.
        float scale = 1280f / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static Bitmap convertBitmap(Bitmap bitmap) {
        // The copy is mutable and ARGB_8888 whatever the source config.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static String sanitizeText(String text) {
        // Strips control characters except CR, LF and tab, then trims the ends. Null gives an
        // empty string, never null.
        return text == null ? "" : text.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "").trim();
    }

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        // An optional leading plus, then 6 to 15 digits with no spaces or dashes: +123456 passes,
        // 123-4567 fails.
        return !TextUtils.isEmpty(text) && text.matches("\\+?[0-9]{6,15}");
    }

    public static boolean isValidString(String text) {
        // Blank text fails, and so does the exact text null. " null " passes because the
        // comparison is made before trimming.
        return text != null && text.trim().length() > 0 && !"null".equals(text);
    }

    public static boolean isValidUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    /** The password as the server takes it: the hex MD5 of its UTF-8 bytes. */
    public static String encryptPassword(String password) {
        if (password == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                // Each digest byte becomes two lowercase hex digits; Formatter treats a negative
                // Byte as unsigned, so -1 gives ff, and the result is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives an empty string, the same as a null password.
            return "";
        }
    }

    public static String encodePassword(String password) {
        return encryptPassword(password);
    }

    // ---- activity and health ----

    public static long getSleepDuration(ArrayList<MinuteData> minutes) {
        long seconds = 0;
        // A null list gives 0.
        if (minutes != null) {
            for (MinuteData m : minutes) {
                seconds += m.sleepSeconds;
            }
        }
        return seconds;
    }

    /** Seconds awake between the first and last minute asleep. */
    public static long getWakeDuration(ArrayList<MinuteData> minutes) {
        long seconds = 0;
        int first = -1, last = -1;
        // Finds the first and last minutes with any sleep; minutes outside that span are not
        // counted as awake.
        for (int i = 0; minutes != null && i < minutes.size(); i++) {
            if (minutes.get(i).sleepSeconds > 0) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        for (int i = first; first >= 0 && i <= last; i++) {
            // Counts the missing seconds of each minute in the span, so sleepSeconds is assumed to
            // be at most 60. For sleepSeconds 0, 60, 30, 0, 60, 0, first is 1 and last is 4,
            // giving 0 + 30 + 60 + 0 = 90 seconds. With no sleep at all, first stays -1 and the
            // result is 0.
            seconds += 60 - minutes.get(i).sleepSeconds;
        }
        return seconds;
    }

    /** Five heart rate zone bounds (50 to 90 % of the reserve) and the maximum, by Karvonen. */
    public static int[] getHeartRateZones(int age, int restingHeartRate) {
        int max = 220 - age;
        int reserve = max - restingHeartRate;
        int[] zones = new int[6];
        for (int i = 0; i < 5; i++) {
            // Multiplying before dividing keeps integer precision. For age 30 and rest 60: max
            // 190, reserve 130, zones 125, 138, 151, 164, 177, and zones[5] is 190.
            zones[i] = restingHeartRate + reserve * (50 + 10 * i) / 100;
        }
        zones[5] = max;
        return zones;
    }

    /** Fills levels with the heart rates at 50, 60, 70, 80 and 90 % of maxHr. */
    public static void calcHeartRateRatio(int maxHr, int[] levels) {
        for (int i = 0; levels != null && i < levels.length; i++) {
            // The percentage grows by 10 per index, so a 5-element array with maxHr 190 gets 95,
            // 114, 133, 152 and 171. A longer array keeps going, giving 100 % at index 5. A null
            // array is left alone.
            levels[i] = maxHr * (50 + 10 * i) / 100;
        }
    }

    public static TreeSet<DaySummary> getDaySummaries(long start, long end) {
        return ClingDatabase.getInstance().getDayTotalsBetween(start, end);
    }

    public static int toActType(int sportType) {
        return sportType;
    }

    public static String sportTypeName(int sportType) {
        return String.valueOf(sportType);
    }

    public static String getCategoryName(int category) {
        // Any value other than 1 or 2, 0 included, is taken as avatar.
        return category == 1 ? "face" : category == 2 ? "background" : "avatar";
    }

    /** Today's highest UV index of the band's minutes (the database takes the range's start as open). */
    public static int getMaxUvIndex() {
        long today = DateUtil.getDayBeginNow();
        // The bounds are in seconds: today + 86399 is the last second of the day, and today - 1
        // lets the open start still take in the day's first second.
        return ClingDatabase.getInstance().getMaxUv(today - 1, today + 86399);
    }

    /** Today's lowest UV index of the band's minutes. */
    public static int getMinUvIndex() {
        long today = DateUtil.getDayBeginNow();
        return ClingDatabase.getInstance().getMinUv(today - 1, today + 86399);
    }

    // ---- app state ----

    public static String getAppType() {
        return appContext == null ? "" : appContext.getPackageName();
    }

    /** The FeatureFlags mode of the bound band: its kind. */
    public static int getMode() {
        // Returns the same value as getClingDeviceType.
        return deviceResType;
    }

    public static void setDayCount(long count) {
        // The long is narrowed to int, so a count above Integer.MAX_VALUE wraps.
        dayCount = (int) count;
    }

    public static int getDayCount() {
        return dayCount;
    }

    public static void setSavedIndex(int index) {
        savedIndex = index;
    }

    public static void setUploadNum(int num) {
        uploadNum = num;
    }

    public static void setLoginState(int state) {
        loginState = state;
    }

    public static void setStreamingDayStart(long dayStart) {
        streamingDayStart = dayStart;
    }

    public static void clearStreamingState() {
        streamingDayStart = 0;
    }

    public static boolean isGpsTrackingActive() {
        // True only for a Go kind device whose communicator service exists and reports tracking.
        return isGoGpsDevice() && AppState.getInstance().communicatorService != null
                && AppState.getInstance().communicatorService.isGpsTracking();
    }

    public static boolean isGpsStreamingActive() {
        // A streaming day is open while streamingDayStart is positive; clearStreamingState sets it
        // back to 0.
        return isGoGpsDevice() && streamingDayStart > 0;
    }

    public static boolean hasGpsRecords() {
        android.database.Cursor cursor = ClingDatabase.getInstance().getAllTrailCursor();
        // A null cursor counts as no records.
        boolean has = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    public static boolean isNetworkStale() {
        // lastRefresh starts at 0, so the state is stale until the first refreshAll and again
        // 60000 ms (one minute) after each one.
        return System.currentTimeMillis() - lastRefresh > 60000;
    }

    public static void refreshAll() {
        lastRefresh = System.currentTimeMillis();
    }

    public static boolean isProfileSynced() {
        return ClingSharedPreferenceUtil.getInstance().isDeviceBound();
    }

    public static void restoreState(Context context) {
        // The context must be stored first; onClingIdChanged then re-derives the kind and model
        // from the saved serial number.
        initCache(context);
        onClingIdChanged(ClingSharedPreferenceUtil.getInstance().getClingId());
    }

    // ---- the bound device ----

    public static void setClingId(String id) {
        onClingIdChanged(id);
    }

    public static void onClingIdChanged(String id) {
        // Upper-casing makes prefix and model checks case-blind: bx12 becomes BX12.
        clingId = id == null ? "" : id.toUpperCase(Locale.US);
        knownPrefix = false;
        // Matches from the last kind down to 1. BX12 starts with B at index 2, so the kind becomes
        // RES_BAND and the model letter is X. If no letter matches, knownPrefix turns false but
        // deviceResType keeps its previous value.
        for (int i = DEVICE_ID_PREFIXES.length - 1; i > 0; i--) {
            if (clingId.startsWith(DEVICE_ID_PREFIXES[i])) {
                deviceResType = i;
                knownPrefix = true;
                break;
            }
        }
    }

    public static void setDeviceResType(int type) {
        // Sets the kind without touching clingId, so the kind and the model letter can come from
        // different sources.
        deviceResType = type;
    }

    public static void setScanDeviceType(int type) {
        scanDeviceType = type;
    }

    /** The kind of the bound band (RES_ constants). */
    public static int getClingDeviceType() {
        return deviceResType;
    }

    /** The kind of gym device chosen for scanning. */
    public static int getGymDeviceType() {
        return scanDeviceType;
    }

    public static void setClingDeviceName(String name) {
        AppState.getInstance().deviceName = name;
        // Keeps the in-memory name and the stored preference in step.
        ClingSharedPreferenceUtil.getInstance().putString("cling_device_name", name);
    }

    public static void setScanSerialNumber(String serial) {
        scanSerialNumber = serial;
    }

    public static String getDeviceIdPrefix(int type) {
        // Out-of-range kinds, 0 included, give an empty prefix.
        return type > 0 && type < DEVICE_ID_PREFIXES.length ? DEVICE_ID_PREFIXES[type] : "";
    }

    public static String getDeviceTypeName() {
        return deviceResType > 0 && deviceResType < DEVICE_TYPE_NAMES.length ? DEVICE_TYPE_NAMES[deviceResType] : null;
    }

    public static String getDeviceModelName() {
        // Falls back to Cling when the kind is outside 1 to 7.
        return getDeviceTypeName() == null ? "Cling" : getDeviceTypeName();
    }

    public static String getDeviceNamePrefix() {
        return getDeviceModelName();
    }

    public static String getDeviceName() {
        return AppState.getInstance().deviceName;
    }

    /** The model letter: the second letter of the serial number (the first tells the kind). */
    private static boolean model(char letter) {
        // Ids shorter than two characters match no model, so every model check is false before a
        // device is bound.
        return clingId.length() > 1 && clingId.charAt(1) == letter;
    }

    public static boolean isModelB() { return model('B'); }
    public static boolean isModelC() { return model('C'); }
    public static boolean isModelD() { return model('D'); }
    public static boolean isModelF() { return model('F'); }
    public static boolean isModelG() { return model('G'); }
    public static boolean isModelH() { return model('H'); }
    public static boolean isModelI() { return model('I'); }
    public static boolean isModelM() { return model('M'); }
    public static boolean isDeviceModelF() { return model('F'); }
    public static boolean isDeviceModelG() { return model('G'); }
    public static boolean isDeviceModelJ() { return model('J'); }
    public static boolean isDeviceModelK() { return model('K'); }
    public static boolean isDeviceModelL() { return model('L'); }
    public static boolean isDeviceModelM() { return model('M'); }
    public static boolean isSeriesA() { return model('A'); }
    public static boolean isSeriesB() { return model('B') || model('C'); }
    public static boolean isSeriesC() { return model('D') || model('F'); }
    public static boolean isFirstSilentModel() { return model('F'); }
    public static boolean isSecondSilentModel() { return model('G'); }
    public static boolean isThirdSilentModel() { return model('H'); }
    public static boolean isFourthSilentModel() { return model('I'); }
    public static boolean isFifthSilentModel() { return model('J'); }
    public static boolean isSixthSilentModel() { return model('K'); }
    public static boolean isSeventhSilentModel() { return model('L'); }
    public static boolean isModelSpecificFirmware() { return model('M'); }
    public static boolean isSlimModel() { return model('S'); }
    public static boolean isMiniModel() { return model('N'); }
    public static boolean isLiteModel() { return model('E'); }
    public static boolean isBasicModel() { return model('A'); }

    /**
     * Kind checks read deviceResType alone, model checks read the second serial letter alone, and
     * combined checks need both: an id starting BA makes isBasicBand true, and an id starting CA
     * makes isBasicClip and isNoCrcModel true.
     */
    public static boolean isClassicDevice() { return deviceResType == RES_CLING; }
    public static boolean isBand() { return deviceResType == RES_BAND; }
    public static boolean isBand2Device() { return deviceResType == RES_BAND && model('B'); }
    public static boolean isGoGpsDevice() { return deviceResType == RES_GO; }
    public static boolean isClingWatchGoGps() { return deviceResType == RES_GO; }
    public static boolean isGoGpsWarnDevice() { return deviceResType == RES_GO && model('M'); }
    public static boolean isVocDevice() { return deviceResType == RES_VOC; }
    public static boolean isRainflowerDevice() { return deviceResType == RES_RAINFLOWER; }
    public static boolean isTrinketDevice() { return deviceResType == RES_TRINKET; }
    public static boolean isTrinkDevice() { return deviceResType == RES_TRINKET; }
    public static boolean isPaceDevice() { return deviceResType == RES_PACE; }
    public static boolean isBasicBand() { return deviceResType == RES_BAND && model('A'); }
    public static boolean isBasicWatch() { return deviceResType == RES_GO && model('A'); }
    public static boolean isBasicClip() { return deviceResType == RES_CLING && model('A'); }
    public static boolean isPlainBandDevice() { return isBasicBand(); }
    /**
     * Many feature checks below are the negation of this one, so adding a kind or model here
     * switches those features off for it.
     */
    public static boolean isMinimalBandDevice() { return isBasicBand() || isBasicClip(); }
    public static boolean isNoSensorBandDevice() { return isMinimalBandDevice(); }
    public static boolean isDeviceWithoutHeartRate() { return isTrinketDevice() || isMinimalBandDevice(); }
    public static boolean isThermoDevice() { return deviceResType == RES_RAINFLOWER || deviceResType == RES_TRINKET; }
    public static boolean isThermoBand() { return deviceResType == RES_RAINFLOWER; }
    public static boolean isThermoPatch() { return deviceResType == RES_TRINKET; }
    public static boolean isThermoFeatureOne() { return isThermoDevice(); }
    public static boolean isThermoFeatureTwo() { return isThermoBand(); }
    public static boolean isThermoFeatureThree() { return isThermoPatch(); }
    public static boolean isSkinTempWarnDevice() { return isThermoDevice(); }
    public static boolean isSkinTempWarnMiniDevice() { return isThermoPatch(); }
    public static boolean isSkinTempWarnLiteDevice() { return isThermoBand(); }
    /**
     * UV is reported for the band, Go and Pace kinds.
     */
    public static boolean isUvDevice() { return deviceResType == RES_BAND || deviceResType == RES_PACE || deviceResType == RES_GO; }
    public static boolean isUvSupported() { return isUvDevice(); }
    public static boolean isVocSupported() { return isVocDevice(); }
    public static boolean supportsVocAlcohol() { return isVocDevice(); }
    public static boolean hasPm25Sensor() { return isVocDevice(); }
    public static boolean isNfcDevice() { return model('N'); }
    public static boolean isScaledAtmDevice() { return isGoGpsDevice() || isPaceDevice(); }
    public static boolean hasWristTemperature() { return isThermoBand(); }
    public static boolean reportsWristTemperature() { return isThermoBand(); }
    public static boolean supportsWristTemperature() { return isThermoBand(); }
    /**
     * False for trinkets, basic bands and basic clips.
     */
    public static boolean supportsSkinTemperature() { return !isDeviceWithoutHeartRate(); }
    public static boolean isBodyTemperatureSupported() { return isThermoDevice(); }
    public static boolean isTemperatureSwitchSupported() { return isThermoDevice(); }
    public static boolean isBpSensorPresent() { return model('M') || model('L'); }
    public static boolean isBpSupported() { return isBpSensorPresent(); }
    public static boolean isBpEnabled() { return isBpSensorPresent(); }
    public static boolean isBloodPressureAvailable() { return isBpSensorPresent(); }
    public static boolean isBloodPressureEnabled() { return isBpSensorPresent(); }
    public static boolean hasTrailSupport() { return isGoGpsDevice() || isPaceDevice(); }
    public static boolean isTrackingAvailable() { return hasTrailSupport(); }
    public static boolean isTrackingEnabled() { return hasTrailSupport(); }
    public static boolean isGeoAvailable() { return hasTrailSupport(); }
    public static boolean isTouchPanelAvailable() { return deviceResType == RES_GO || deviceResType == RES_PACE; }
    public static boolean isLargeScreen() { return deviceResType == RES_GO; }
    public static boolean hasClockFaceA() { return deviceResType == RES_BAND; }
    public static boolean hasClockFaceB() { return deviceResType == RES_GO; }
    public static boolean hasClockFaceC() { return deviceResType == RES_PACE; }
    public static boolean hasClockFaceD() { return deviceResType == RES_CLING; }
    public static boolean hasFeatureA() { return !isMinimalBandDevice(); }
    public static boolean hasFeatureJ() { return model('J'); }
    public static boolean hasFeatureK() { return model('K'); }
    public static boolean hasFeatureL() { return model('L'); }
    public static boolean hasFeatureY() { return model('Y'); }
    public static boolean supportsOclockWeekday() { return !isMinimalBandDevice(); }
    public static boolean supportsDeviceLanguage() { return !isMinimalBandDevice(); }
    public static boolean isDualLanguage() { return supportsDeviceLanguage(); }
    public static boolean isHealthContactSupported() { return !isMinimalBandDevice(); }
    public static boolean isDfuRetrySupported() { return !isMinimalBandDevice(); }
    public static boolean isResetUpgradeSupported() { return !isMinimalBandDevice(); }
    /**
     * Always false, whatever the device.
     */
    public static boolean useBundledFirmware() { return false; }
    public static boolean useLocalStartTime() { return isGoGpsDevice(); }
    public static boolean isNotificationCheckRequired() { return !isMinimalBandDevice(); }
    public static boolean needsNotificationCheck() { return isNotificationCheckRequired(); }

    public static boolean isBandModel() { return isBand(); }
    public static boolean isWatchModel() { return deviceResType == RES_GO; }
    public static boolean isGpsModel() { return isGpsDevice(); }
    public static boolean isThermometerModel() { return isThermoDevice(); }
    public static boolean isHeartRateModel() { return !isDeviceWithoutHeartRate(); }
    public static boolean isSleepModel() { return !isThermoPatch(); }
    public static boolean isSportModel() { return isPaceDevice() || isGoGpsDevice(); }
    public static boolean isKidsModel() { return model('K'); }
    public static boolean isHealthModel() { return model('H'); }
    public static boolean isHealthProModel() { return isBand() && model('H'); }
    public static boolean isFitnessProModel() { return model('P'); }
    public static boolean isMinimalModel() { return isMinimalBandDevice(); }
    public static boolean isNoCrcModel() { return isClassicDevice() && model('A'); }
    public static boolean isPayModel() { return isNfcDevice(); }
    public static boolean isSecondGenModel() { return model('B'); }
    public static boolean isUpgradeHidden() { return isOemDevice(); }
    public static boolean isEteth07Device() { return model('7'); }
    public static boolean isEteth08Device() { return model('8'); }
    public static boolean isPeakDevice() { return model('Q'); }
    /**
     * Stays false until an id starting with a known kind letter is set.
     */
    public static boolean isRecognizedDevice() { return knownPrefix; }
    public static boolean isFeatureSupported() { return knownPrefix; }
    public static boolean isGpsPreferred() { return isGpsDevice(); }
    public static boolean isSpecialDevice() { return DeviceUtils.isSpecialDevice(); }
    public static boolean isDeviceModelX() { return model('X'); }
    public static boolean isDeviceModelY() { return model('Y'); }
    public static boolean isDeviceModelZ() { return model('Z'); }
    /** Smart feature n: the model digit n. */
    public static boolean isSmartFeatureOne() { return model('1'); }
    public static boolean isSmartFeatureTwo() { return model('2'); }
    public static boolean isSmartFeatureThree() { return model('3'); }
    public static boolean isSmartFeatureFour() { return model('4'); }
    public static boolean isSmartFeatureFive() { return model('5'); }
    public static boolean isSmartFeatureSix() { return model('6'); }
    public static boolean isSmartFeatureSeven() { return model('7'); }
    public static boolean isSmartFeatureEight() { return model('8'); }
    public static boolean isSmartFeatureNine() { return model('9'); }
    /** Bands without a manual entry: the thermometers. */
    public static boolean isDeviceWithoutManual() { return isThermoDevice(); }
    public static boolean isAuraDevice() { return isBand(); }
    public static boolean isAuraProDevice() { return isBand() && model('P'); }
    public static boolean isAuraLiteDevice() { return isBand() && isLiteModel(); }
    public static boolean isAuraPlusDevice() { return isBand() && model('U'); }
    public static boolean isFixedIdleAlertDevice() { return isMinimalBandDevice(); }
    public static boolean isNewHeartDevice() { return model('H'); }
    public static boolean isNewHeartBand() { return isBand() && model('H'); }
    public static boolean hidesMonitorTurnOff() { return isThermoDevice(); }
    public static boolean isPaceSeriesDevice() { return isPaceDevice(); }
    public static boolean isThermometerDevice() { return isThermoDevice(); }
    public static boolean isThermometerV2Device() { return isThermoBand(); }
    public static boolean isThermometerV3Device() { return isThermoPatch(); }
    public static boolean isGpsDevice() { return isGoGpsDevice() || isPaceDevice(); }
    /** A serial number that starts with none of the known kind letters. */
    public static boolean isOemDevice() { return clingId.length() > 0 && !knownPrefix; }
    public static boolean isBrandedDevice() { return clingId.length() > 0 && knownPrefix; }

    // ---- the phone's region and language ----

    private static String country() {
        // The country is read on each call. A locale without a country gives an empty string,
        // which makes every positive region check false and the Overseas and Global checks true.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static boolean isChinaRegion() { return "CN".equals(country()); }
    public static boolean isCnRegion() { return isChinaRegion(); }
    public static boolean isDomestic() { return isChinaRegion(); }
    public static boolean isOverseasRegion() { return !isChinaRegion(); }
    public static boolean isOverseas() { return !isChinaRegion(); }
    public static boolean isGlobalRegion() { return !isChinaRegion(); }
    public static boolean isTaiwanRegion() { return "TW".equals(country()); }
    public static boolean isUsRegion() { return "US".equals(country()); }
    public static boolean isUs() { return isUsRegion(); }
    public static boolean isEuropeRegion() { return EUROPE.contains(country()); }
    public static boolean isEurope() { return isEuropeRegion(); }
    public static boolean isAsiaPacific() {
        // The list is built again on each call.
        return Arrays.asList("CN", "TW", "HK", "JP", "KR", "SG", "AU", "NZ", "MY", "TH", "IN").contains(country());
    }
    public static boolean isChineseLanguage() { return "zh".equals(Locale.getDefault().getLanguage()); }
    public static boolean isSimplifiedChinese() { return isChineseLanguage() && !isTraditionalChinese(); }
    public static boolean isTraditionalChinese() {
        // Chinese with no country, or with a country outside TW, HK and MO, counts as simplified.
        return isChineseLanguage() && Arrays.asList("TW", "HK", "MO").contains(country());
    }

    // ---- menus the app hides outside China ----

    public static boolean isBriefReportDisabled() { return !isChinaRegion(); }
    public static boolean isStoreDisabled() { return !isChinaRegion(); }
    public static boolean isMessageMenuDisabled() { return false; }
    /**
     * Hidden until a device is bound, according to the stored preferences.
     */
    public static boolean isDeviceSettingsHidden() { return !ClingSharedPreferenceUtil.getInstance().isDeviceBound(); }
    public static boolean isTimelineSettingsHidden() { return false; }
}
