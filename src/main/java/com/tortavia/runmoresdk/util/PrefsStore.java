/*
 * Wraps the app's private SharedPreferences file in a single shared instance and stores per-user
 * device values: last checksum, heart-rate maximum, stamina level, resting heart rate and a cache
 * of BLE address-to-name pairs. A per-user key is a constant prefix, an underscore and the current
 * user id, with the device address appended after that. The user id comes from DeviceSession when
 * it is positive, and otherwise from the stored current_userid value. SdkUtils.setContext must run
 * before the first getInstance call, because the constructor reads the context only once and
 * leaves prefs null without it.
 */
package com.tortavia.runmoresdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Locale;

public class PrefsStore {
    private static String TAG = "ClingSharedPreferenceUtil";
    // preference keys
    public static final String PREF_LAST_CHECKSUM_TYPE = "gomore_last_checksum_type_";
    public static final String PREF_CURRENT_USER_ID = "current_userid";
    public static final String PREF_LAST_HRMAX_TYPE = "gomore_last_hrmax_type_";
    public static final String PREF_LAST_STAMINA_LEVEL = "gomore_last_stamina_level_type_";

    public static final String PREF_HEART_RATE_RESTING = "gomore_hr_resting";
    public static final String PREF_BLE_DEVICE_ADDR = "cling_ble_device_address_key";

    private SharedPreferences prefs;

    public static PrefsStore getInstance() {
        return PrefsStoreHolder.INSTANCE;
    }

    private PrefsStore() {
        Logger.enableTag(TAG);
        Context appContext = SdkUtils.getContext();
        if (appContext != null)
            prefs = appContext.getSharedPreferences("cling", Context.MODE_PRIVATE);
    }

    /**
     * Example: a prefix P with user 42 gives P_42, and callers then append the address. With no
     * known user the id is -1, giving P_-1.
     */
    private String buildKey(String key) {
        int userId = getCurrentUserId();
        key = String.format(Locale.US, "%s_%d", key, userId);
        return key;
    }

    public String getLastChecksum(String gomoreAddress) {
        String key = buildKey(PREF_LAST_CHECKSUM_TYPE);
        if (key != null) {
            return prefs.getString(key + gomoreAddress, null);
        }
        return null;
    }

    public void setLastHrMax(int hrmax, String mac) {
        String key = buildKey(PREF_LAST_HRMAX_TYPE);
        if (key != null) {
            putInt(key + mac, hrmax);
        }
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is written.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public int getCurrentUserId() {
        int userId = DeviceSession.getInstance().userId;
        if (userId > 0) {
            return userId;
        }
        // Used when the session has no positive id; gives -1 when nothing is stored either.
        return prefs.getInt(PREF_CURRENT_USER_ID, -1);
    }

    public int getLastHrMax(String gomoreAddress) {
        String key = buildKey(PREF_LAST_HRMAX_TYPE);
        if (key != null) {
            return prefs.getInt(key + gomoreAddress, 0);
        }
        return 0;
    }

    public void setLastStaminaLevel(int level, String gomoreAddress) {
        String key = buildKey(PREF_LAST_STAMINA_LEVEL);
        if (key != null) {
            putInt(key + gomoreAddress, level);
        }
    }

    /**
     * Stores the checksum for the given device address of the current user.
     *
     * @param checkSum
     *            the checksum to store.
     */
    public void setLastChecksum(String checkSum, String gomoreAddress) {
        String key = buildKey(PREF_LAST_CHECKSUM_TYPE);
        if (key != null) {
            putString(key + gomoreAddress, checkSum);
        }
    }

    // resting heart rate of the current user, 70 if not stored
    public int getRestingHeartRate() {
        String key = buildKey(PREF_HEART_RATE_RESTING);
        // The key has no address suffix, so one value is shared by all devices of the current
        // user.
        return (key != null) ? prefs.getInt(key, 70) : 70;
    }

    /**
     * Entries are stored as "address,name" strings. The first entry whose address part contains
     * the given address and has a non-empty name is returned. Matching is by substring, so a
     * partial address also matches. Set iteration order is not defined, so with several matches
     * any one of them may come back.
     */
    public String getBleDeviceName(String address) {
        HashSet<String> deviceCache = (HashSet<String>) prefs.getStringSet(
                PREF_BLE_DEVICE_ADDR, null);
        if (deviceCache == null) {
            return null;
        } else {
            Object[] cacheArray = deviceCache.toArray();
            for (Object aCacheArray : cacheArray) {
                String entry = (String) aCacheArray;
                if (entry == null) continue;
                String[] sp = entry.split(",");
                if (sp != null && sp.length >= 2) {
                    if (sp[0] != null && sp[0].contains(address)) {
                        if (sp[1] != null && sp[1].length() > 0) {
                            return sp[1];
                        }
                    }
                }
            }
        }
        return null;
    }

    public void saveBleDevice(String address, String name) {
        if (address == null || name == null)
            return;
        // An address already cached with a name is never overwritten, so a renamed device keeps
        // its first stored name.
        if (getBleDeviceName(address) != null) return;
        HashSet<String> deviceCache = (HashSet<String>) prefs.getStringSet(
                PREF_BLE_DEVICE_ADDR, null);
        if (deviceCache == null) {
            deviceCache = new HashSet<String>();
        } else {
            // the set returned by SharedPreferences must not be modified in place
            deviceCache = new HashSet<String>(deviceCache);
        }
        String deviceName = address + "," + name;
        deviceCache.add(deviceName);
        // Logs every cached entry, not only the one just added.
        Object[] cacheArray = deviceCache.toArray();
        for (Object aCacheArray : cacheArray) {
            String entry = (String) aCacheArray;
            Logger.logInfo(TAG, "saved device addr: " + entry);
        }
        prefs.edit().putStringSet(PREF_BLE_DEVICE_ADDR, deviceCache).commit();
    }

    private static class PrefsStoreHolder {
        private static PrefsStore INSTANCE = new PrefsStore();
    }

}
