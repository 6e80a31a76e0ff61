/*
 * Static helpers shared by the SDK. They hold the application context, read loosely typed values
 * from JSON-derived maps, and build device identifiers plus the signed headers and parameters for
 * HTTP requests. They also classify the six channel slots in DeviceSession by numeric type and map
 * sport strings to stamina-library enums. setContext must run before any method that touches
 * appContext, and PrefsStore reads the context through getContext. A request takes its identity
 * from getDeviceId, its time from TimeUtils.nowSeconds, and its pass token or signature from the
 * MD5 and HMAC-SHA1 helpers below.
 */
package com.tortavia.runmoresdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.belbemex.gomoresdk.GMSDKStamina;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

abstract public class SdkUtils {
    private static final String TAG = "e";
    protected static Context appContext;
    protected SdkUtils() {
    }

    static {
        // Registers the profiling tag and the simple class name with Logger when the class loads;
        // messages under TAG become enabled only once isNetworkAvailable or buildPassToken runs.
        String tag = SdkUtils.class.getSimpleName();
        Logger.enableTag("CLING_PROFILING");
        Logger.enableTag(tag);
    }

    public static void setContext(Context ctx) {
        appContext = ctx;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Needs setContext to have run first; a null intent is ignored.
     */
    public static void sendIntent(Intent intent) {
        if (intent != null) appContext.sendBroadcast(intent);
    }


    /**
     * A null map, a JSONObject.NULL value or a value of another type gives null. The cast is
     * unchecked, so the element types are not verified.
     */
    public static ArrayList<Map<String, Object>> getList(Map<String, Object> map, String key) {
        if (map == null) return null;
        Object value = map.get(key);
        if (value != JSONObject.NULL && value instanceof ArrayList<?>)
            return (ArrayList<Map<String,Object>>) value;
        return null;
    }

    public static Map<String, Object> getMap(
            Map<String, Object> map, String key) {
        if (map == null) return null;
        Map<String, Object> ret = null;
        Object value = map.get(key);
        if (value != JSONObject.NULL && value instanceof Map)
            ret = (Map<String, Object>) value;
        return ret;
    }

    /**
     * Strings are parsed, and a non-numeric string throws NumberFormatException. Double and Float
     * are truncated toward zero, so 3.9 gives 3 and -3.9 gives -3. Any other type is cast to
     * Integer. Missing, JSONObject.NULL and empty-string values give 0.
     */
    public static Integer getInteger(Map<String, Object> map, String key) {
        Object value = null;
        value = map.get(key);
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof String) {
                if (((String) value).length() > 0) {
                    return Integer.valueOf((String) value);
                }
            } else if (value instanceof Double) {
                return (int) (double) ((Double) value);
            } else if (value instanceof Float) {
                return (int) (float) (Float) value;
            } else {
                return (Integer) value;
            }
        }
        return 0;
    }

    /**
     * Strings are parsed, Integer is widened and anything else is cast to Long; missing,
     * JSONObject.NULL and empty-string values give 0.
     */
    public static Long getLong(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof String) {
                if (((String) value).length() > 0) {
                    return Long.valueOf((String) value);
                }
            } else if (value instanceof Integer) {
                return (long) (int) ((Integer) value);
            } else {
                return (Long) value;
            }
        }
        return (long) 0;
    }

    /**
     * Unlike getInteger, an empty string is passed to the parser and throws NumberFormatException.
     * A Double is narrowed to float. Missing and JSONObject.NULL values give 0.
     */
    public static Float getFloat(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof String) {
                return Float.valueOf((String) value);
            } else if (value instanceof Integer) {
                return (float) (Integer) value;
            } else if (value instanceof Float) {
                return (Float) value;
            } else {
                return (float) (double) (Double) value;
            }
        }
        return (float) 0;
    }

    /**
     * Tolerates a null map, unlike the other numeric getters, and widens Integer, Long and Float;
     * missing or JSONObject.NULL values give 0.
     */
    public static double getDouble(Map<String, Object> map, String key) {
        if (map == null) {
            return (double) 0;
        }
        Object value = map.get(key);
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof String) {
                return Double.valueOf((String) value);
            } else if (value instanceof Integer) {
                return (double) (Integer) value;
            } else if (value instanceof Long) {
                return (double) (Long) value;
            } else if (value instanceof Float) {
                return (double) (Float) value;
            } else {
                return (double) (Double) value;
            }
        }
        return (double) 0;
    }

    /**
     * Returns true only for an active network that is both connected and available. Any exception,
     * including one from an unset context, is printed and gives false.
     */
    public static boolean isNetworkAvailable() {
        String tag = TAG;
        Logger.enableTag(tag);
        boolean ret = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Logger.logInfo(tag, "active network: no connectivity service");
                return false;
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            Logger.logInfo(tag, "active network: " + activeNetInfo);
            if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
                Logger.logInfo(tag, "connected network: " + activeNetInfo);
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * JSONObject.NULL becomes null and anything else is cast to String, so a missing key also
     * gives null.
     */
    public static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value != JSONObject.NULL) return (String) value;
        return null;
    }

    /**
     * Sets the JSON content type and the identity headers: device id, epoch seconds, model, app
     * version name, and a pass token computed from that same id and time. If the package lookup
     * fails, no header is set at all.
     */
    public static void applyRequestHeaders(URLConnection conn) {
        String udid = getDeviceId();
        PackageManager pm = appContext.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            String versionName = pi.versionName;
            long timestamp = TimeUtils.nowSeconds();
            String pass = buildPassToken(udid, timestamp);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
            conn.setRequestProperty("Cling-MId", udid);
            conn.setRequestProperty("Cling-Time", String.valueOf(timestamp));
            conn.setRequestProperty("Cling-M", Build.MODEL);
            conn.setRequestProperty("Cling-AV", versionName);
            conn.setRequestProperty("Cling-Pass", pass);
            conn.setRequestProperty("User-Agent", "Cling_android");
            conn.setRequestProperty("cling-agent", "Cling-Runmore");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null, empty or literal "null" identifier, in any letter case, becomes "unknown".
     */
    public static String getDeviceId() {
        String deviceId = getDeviceIdentifier(appContext);
        if (deviceId == null || deviceId.length() <= 0) {
            deviceId = "unknown";
        }
        if (deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = "unknown";
        }
        return deviceId;
    }

    /**
     * Prefers the Android ID. Only when that lookup returns null is the wlan0 MAC used, with its
     * colons removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
     */
    public static String getDeviceIdentifier(Context context) {
        String result = null;
        result = getAndroidId(context);
        if (result == null) {
            result = getWifiMacAddress();
            if (result != null) {
                result = result.replace(":", "");
            }
        }
        return result;
    }

    /**
     * Formats the hardware address of the interface named wlan0 as upper-case hex pairs joined by
     * colons. Gives an empty string when that interface has no hardware address, and null when
     * there is no wlan0 or enumeration fails.
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads one byte per call until read returns -1, then closes both streams, so the caller must
     * not reuse is afterwards.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        // Open a byte array output stream to write data in
        // byte array form.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int ch;
        while ((ch = is.read()) != -1) {
            baos.write(ch);
        }
        byte[] array = baos.toByteArray();

        // After reading byte array, close output
        // stream as well as input stream.
        baos.close();
        is.close();

        return array;
    }

    /**
     * Formats as versionName(versionCode), for example 2.1(35); gives null when the package lookup
     * fails.
     */
    public static String getAppVersion() {
        String ret = null;
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            if (pi != null) {
                ret = pi.versionName + "(" + pi.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Example: Android release 9, version name 2.1 and code 35 give A9_2.1_35. A null version name
     * becomes 0, and a failed lookup gives Android.
     */
    private static String getAppBuildTag() {
        String ret = null;
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ret = "A" + Build.VERSION.RELEASE + "_"
                        + (pi.versionName == null ? "0" : pi.versionName) + "_"
                        + pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ret == null || ret.length() <= 0)
            ret = "Android";
        return ret;
    }

    /**
     * Each type predicate checks the index first, so an out-of-range index gives false instead of
     * throwing.
     */
    public static boolean isPolar(int channelIndex) {
        return isValidChannel(channelIndex) &&
                DeviceSession.getInstance().channels[channelIndex].type == 12;
    }

    public static boolean isBtHrm(int channelIndex) {
        return isValidChannel(channelIndex) &&
                DeviceSession.getInstance().channels[channelIndex].type == 13;
    }

    public static boolean isGm101(int channelIndex) {
        return isValidChannel(channelIndex) &&
                DeviceSession.getInstance().channels[channelIndex].type == 14;
    }

    public static boolean isHrmSensor(int channelIndex) {
        return isValidChannel(channelIndex) &&
                DeviceSession.getInstance().channels[channelIndex].type == 15;
    }

    public static boolean isBtHrmDash(int channelIndex) {
        return isValidChannel(channelIndex) &&
                DeviceSession.getInstance().channels[channelIndex].type == 16;
    }

    public static boolean isXcadeyCad(int channelIndex) {
        return isValidChannel(channelIndex) &&
                DeviceSession.getInstance().channels[channelIndex].type == 17;
    }

    // the session holds six channel slots
    public static boolean isValidChannel(int channelIndex) {
        // The range check runs before indexing, so indexes outside 0..5 give false without
        // touching the array.
        return channelIndex >= 0 && channelIndex < 6 &&
                DeviceSession.getInstance().channels != null && DeviceSession.getInstance().channels[channelIndex] != null;
    }

    /**
     * Type 17 is not counted here, although it has its own predicate.
     */
    public static boolean isSupportedChannel(int channelIndex) {
        return isPolar(channelIndex) || isBtHrm(channelIndex)
                || isGm101(channelIndex) || isHrmSensor(channelIndex) || isBtHrmDash(channelIndex);
    }

    /**
     * Display labels by channel type; unknown types give null. Types 13 and 16 differ only by an
     * underscore versus a hyphen.
     */
    public static String getChannelLabel(int type) {
        String label = null;
        switch (type) {
            case 12:
                label = "Polar H7";
                break;
            case 13:
                label = "BT_HRM";
                break;
            case 16:
                label = "BT-HRM";
                break;
            case 14:
                label = "GM101";
                break;
            case 10:
                label = "LEAP";
                break;
            case 11:
                label = "GOPAY";
                break;
            case 15:
                label = "HRM_Sensor";
                break;
            case 17:
                label = "XCADEY_CAD";
                break;
            default:
                break;
        }
        return label;
    }

    // device name prefixes by channel type
    public static String getChannelName(int type) {
        // Unlike getChannelLabel, type 12 uses the shorter prefix and 17 has no entry; unknown
        // types give null.
        String name = null;
        switch (type) {
            case 12:
                name = "Polar";
                break;
            case 13:
                name = "BT_HRM";
                break;
            case 16:
                name = "BT-HRM";
                break;
            case 14:
                name = "GM101";
                break;
            case 10:
                name = "LEAP";
                break;
            case 11:
                name = "GOPAY";
                break;
            case 15:
                name = "HRM_Sensor";
                break;
            default:
                break;
        }
        return name;
    }

    public static void setChannelType(int channel, int type) {
        // Invalid indexes are ignored without any log message.
        if (SdkUtils.isValidChannel(channel)) {
            DeviceSession.getInstance().channels[channel].type = type;
            Logger.logInfo(TAG, "set channel %d type to %d", channel, type);
        }
    }

    /**
     * Fills the slot in three steps: it stores the index, derives the type from the BLE device
     * name prefix, then stores the display name. A null slot is recreated first. The index must be
     * 0..5, since an index outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static void setChannelInfo(int channel, String deviceName, String name) {
        if (DeviceSession.getInstance().channels[channel] == null)
            DeviceSession.getInstance().resetChannel(channel);
        if (DeviceSession.getInstance().channels == null
                || DeviceSession.getInstance().channels[channel] == null)
            return;
        DeviceSession.getInstance().channels[channel].channelIndex = channel;
        SdkUtils.detectChannelType(channel, deviceName);
        DeviceSession.getInstance().channels[channel].name = name;
    }
    /**
     * Computes HMAC-SHA1 over the build tag, the Base64 device id, the timestamp, the sign key and
     * the body, joined by vertical bars in that order. Returns an empty string if signing fails.
     */
    public static String buildRequestSign(String resuestBody, String timestamp) {
        String key = "YOUR_SIGN_KEY"; // included in the signed data

        String secret = "YOUR_HMAC_SECRET"; // HMAC-SHA1 key
        return hmacSha1Base64(
                secret,
                getAppBuildTag() + "|"
                        + Base64.encodeToString(getDeviceId().getBytes(), Base64.NO_WRAP)
                        + "|" + timestamp + "|" + key + "|"
                        + resuestBody);
    }

    /**
     * Produces upper-case hex of the MD5 digest, two digits per byte. Adding 256 turns a signed
     * byte such as -1 into 255, which prints as ff and is then upper-cased. Returns an empty
     * string if MD5 is unavailable. Uses the platform default charset.
     */
    public static String md5Hex(String message) {
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] bytes = md.digest();
            StringBuffer strBuffer = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int j = bytes[i];
                if (j < 0)
                    j += 256;
                if (j < 16) {
                    strBuffer.append("0");
                }
                strBuffer.append(Integer.toHexString(j));
            }
            ret = strBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret.toUpperCase(Locale.US);
    }

    /**
     * Takes the MD5 hex of Base64(id), the fixed salt and Base64(time in seconds), then
     * Base64-encodes it without padding or line breaks and upper-cases the result. A null id gives
     * null.
     */
    public static String buildPassToken(String mid, long time) {
        Logger.enableTag(TAG);
        if (mid == null)
            return null;
        String passToken = md5Hex(Base64.encodeToString(mid.getBytes(),
                Base64.NO_WRAP) + "-YOUR_PASS_SALT-"
                + Base64.encodeToString(String.valueOf(time).getBytes(),
                Base64.NO_WRAP));
        passToken = Base64.encodeToString(passToken.getBytes(),
                Base64.NO_PADDING | Base64.NO_WRAP).toUpperCase(Locale.US);
        return passToken;
    }

    public static String getLocaleTag() {
        // Builds language-country, such as zh-CN. getCountry returns an empty string rather than
        // null when no country is set, so the result can end in a hyphen, as in en-.
        Locale locale = getContext().getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String lang = locale.getLanguage();

        if (country != null) {
            lang += "-" + country;
        }
        return lang;
    }

    public static Map<String, String> buildRequestParams(String requestBody) {
        Map<String, String> ret = null;
        String udid = getDeviceId();
        String lang = getLocaleTag();
        // Any tag other than zh-CN or zh-TW is sent as en-us.
        if (!lang.equals("zh-CN") && !lang.equals("zh-TW")) {
            lang = "en-us";
        }
        String timestamp = String.valueOf(TimeUtils.nowSeconds());
        // The signature covers this same timestamp string and requestBody, and both are passed
        // unchanged in the parameters.
        String signature = buildRequestSign(requestBody, timestamp);

        ret = new HashMap<>();
        ret.put("udid", udid);
        ret.put("version", getAppBuildTag());
        ret.put("timestamp", timestamp);
        ret.put("signature", signature);
        ret.put("request_body", requestBody);
        ret.put("lang", lang);
        ret.put("av", getAppVersion());
        return ret;
    }

    /**
     * 0 maps to male; every other value maps to female.
     */
    public static GMSDKStamina.Gender toGender(int gender) {
        return (0 == gender) ? GMSDKStamina.Gender.GMMale : GMSDKStamina.Gender.GMFemale;
    }

    /**
     * Only exact, case-sensitive matches count; other strings give null, and a null string throws
     * NullPointerException.
     */
    public static GMSDKStamina.SportType toSportType(String sportString) {
        GMSDKStamina.SportType sportType = null;
        if (sportString.equals("run")) {
            sportType = GMSDKStamina.SportType.GMRunning;
        } else if (sportString.equals("indoorrun")) {
            sportType = GMSDKStamina.SportType.GMRunningIndoor;
        } else if (sportString.equals("cycle")) {
            sportType = GMSDKStamina.SportType.GMCycling;
        } else if (sportString.equals("indoorcycle")) {
            sportType = GMSDKStamina.SportType.GMCyclingIndoor;
        }
        return sportType;
    }

    /**
     * Tries each type from 1 to 17 whose name prefix is known and sets the channel type for every
     * match, in order, so the highest matching type wins. For example, names starting with BT_HRM
     * match only 13, and names starting with BT-HRM match only 16. An empty name changes nothing.
     */
    public static void detectChannelType(int channel, String bleDeviceName) {
        try {
            if (TextUtils.isEmpty(bleDeviceName)) return;
            for (int i = 1; i < 18; i++) {
                String partName = SdkUtils.getChannelName(i);
                if (TextUtils.isEmpty(partName)) continue;
                if (bleDeviceName.startsWith(partName)) {
                    setChannelType(channel, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses UTF-8 for both key and data; any exception leaves the result as an empty string.
     */
    private static String hmacSha1Base64(String secret, String data) {
        String signed = "";
        try {
            byte[] bytes = secret.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(bytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] signData = mac.doFinal(data.getBytes("UTF-8"));
            signed = Base64.encodeToString(signData, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return signed;
    }
}
