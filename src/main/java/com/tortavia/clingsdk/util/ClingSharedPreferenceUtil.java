/*
 * Stores the SDK's settings and cached app state in one private SharedPreferences file named
 * "cling", through a lazily created singleton. The static preferences handle is rebound by
 * initPreferences whenever GeoUtil hands out a different context, and getInstance calls it on
 * every access. Many keys are scoped to a user, either by keyForCurrentUser (prefix, underscore,
 * cached user id) or by keyWithUserId (prefix plus getCurrentUserId with no separator). Most
 * getters and setters check that preferences are bound, returning defaults and dropping writes
 * until then. Structured values are packed into strings: reminders, "name,pass" login pairs,
 * "field:-:value" profile snapshots and JSON content maps.
 */
package com.tortavia.clingsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

    //Shared Preference helper

public class ClingSharedPreferenceUtil {
    /**
     * The single shared instance, created on first use in getInstance while the class lock is
     * held.
     */
    private static String logTag = ClingSharedPreferenceUtil.class.getSimpleName();private static  ClingSharedPreferenceUtil instance;

    /**
     * Handle to the "cling" preferences file. It stays null until GeoUtil supplies a context,
     * which is why nearly every accessor below checks it first.
     */
    private static SharedPreferences preferences;
    /**
     * The context that preferences was obtained from. initPreferences compares it by identity to
     * decide whether to rebind.
     */
    private static Context prefsContext;

    /**
     * Private, so getInstance is the only way to get an instance. It enables logging for this
     * class's tag and binds preferences, even though getInstance has already tried once.
     */
    private ClingSharedPreferenceUtil() {
        Logger.enableTag(logTag);
        initPreferences();
    }

    /**
     * Builds a per-user key as prefix + "_" + cached user id, and uses 0 when no profile is
     * cached. For example, "cling_reminder_key" for user 42 gives "cling_reminder_key_42". The
     * result is never null or empty.
     */
    private String keyForCurrentUser(String prefix) {
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        int userid = 0;
        if (userProfile != null)
        {
            userid = userProfile.userId;
        }

        // Locale.US keeps the id in ASCII digits whatever the device locale, so a key written
        // under one locale is found again under another.
        return String.format(Locale.US, "%s_%d", prefix, userid);
    }

    /**
     * Returns the last four characters of AppState's serial number, or null when the serial number
     * is missing or shorter than five characters. For example, "AB12345" gives "2345", while a
     * four-character serial gives null.
     */
    public String getUserIdSuffix() {
        String serialNumber = AppState.getInstance().serialNumber;
        if (serialNumber == null) return null;
        if (serialNumber.length() < 5) return null;
        return serialNumber.substring(serialNumber.length()-4);
    }

    /**
     * Reads fields by position rather than by key name. It splits on commas, takes the text after
     * the first colon of each piece, and assigns pieces 0 to 4 in order. For example,
     * "hour:18,minute:20,name:walk,bRepeatDaily:true,isOclockAlarm:false" gives 18, 20, "walk",
     * true, false.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT parseReminder(String strReminder) {
        PERIPHERAL_USER_REMINDER_CONTEXT reminderContext = new PERIPHERAL_USER_REMINDER_CONTEXT();
        //format is
        //hour:18,minute:20,name:name,bRepeatDaily:true,isOclockAlarm:true
        String[] kvList = strReminder.split(",");
        // Fewer than five comma-separated pieces means the string cannot fill every field, so null
        // is returned and getReminders skips the entry.
        if (kvList.length < 5) {
            return null;
        }
        for (int i = 0; i < kvList.length; i ++) {
            // Any piece without a colon rejects the whole reminder, including pieces beyond the
            // fifth, which are otherwise ignored. A name containing a comma or colon shifts or
            // truncates the fields.
            String kv[] = kvList[i].split(":");
            if (kv.length < 2) return null;
            switch (i) {
                case 0:
                    // Integer.valueOf throws NumberFormatException for non-numeric text. That
                    // exception is not caught here, so it reaches getReminders' caller.
                    reminderContext.hour = Integer.valueOf(kv[1]);
                    break;
                case 1:
                    reminderContext.minute = Integer.valueOf(kv[1]);
                    break;
                case 2:
                    reminderContext.name = kv[1];
                    break;
                case 3:
                    // Boolean.valueOf yields true only for "true" in any letter case. Any other
                    // text becomes false.
                    reminderContext.bRepeatDaily = Boolean.valueOf(kv[1]);
                    break;
                case 4:
                    reminderContext.isOclockAlarm = Boolean.valueOf(kv[1]);
                    break;
            }
        }
        return reminderContext;
    }

    /**
     * Stored reminders are whatever the context's toString produces. That output has to match the
     * positional format parseReminder expects, or saved reminders are dropped on the next read.
     */
    public String reminderToString(PERIPHERAL_USER_REMINDER_CONTEXT context) {

        String strReminder = context.toString();
        return strReminder;
    }

    /**
     * Calls initPreferences before returning the instance, even when the instance already exists.
     * This makes a context that changed after creation take effect on the next access. Both
     * methods synchronize on the same class lock.
     */
    public static synchronized ClingSharedPreferenceUtil getInstance() {
        initPreferences();

        if (instance == null) {
            instance = new ClingSharedPreferenceUtil();
        }

        return instance;
    }

    /** Binds to the application context the SDK was last initialised with. */
    private static synchronized void initPreferences() {
        // Rebinds only when a context is available and either nothing is bound yet or the context
        // object differs. A null context keeps the previous binding rather than clearing it.
        Context context = GeoUtil.getContext();
        if (context != null && (preferences == null || context != prefsContext)) {
            preferences = context.getSharedPreferences("cling", Context.MODE_PRIVATE);
            prefsContext = context;
        }
    }

    /**
     * Returns null both when the key is absent and when no preferences are bound. Android requires
     * callers not to modify the set it returns.
     */
    public Set<String> getStringSet(String key) {
        if (null != preferences) {
            return preferences.getStringSet(key, null);
        }

        return null;
    }

    /**
     * Returns null for a missing key but "" when no preferences are bound, so callers test both
     * null and length.
     */
    public String getString(String key){
        if (null != preferences) {
            return preferences.getString(key, null);
        }

        return "";
    }

    /**
     * Reads a login name from a map built by getLoginCredentialSet or getDefaultLoginCredentials,
     * which use the "cling_login_name" entry.
     */
    public String getLoginName(Map<String, String> info) {
        String loginName = null;

        if (info == null) {
            return null;
        }

        loginName = info.get("cling_login_name");

        return loginName;
    }

    public String getLoginPass(Map<String, String> info) {
        String loginPass = null;

        if (info == null) {
            return null;
        }

        loginPass = info.get("cling_login_pass");

        return loginPass;
    }

    /**
     * Removes the whole stored login set in one step: every "name,pass" entry and the default-name
     * marker entry.
     */
    public void clearLoginNamePass() {
        if (null != preferences) {
            SharedPreferences.Editor planetSharedPrefsEditor = preferences.edit();
            planetSharedPrefsEditor.remove("cling_login_name_pass").commit();
        }
    }


    /**
     * Logs every key it reads. It returns false for a missing key and when no preferences are
     * bound.
     */
    public boolean getBoolean(String strKey) {
        Logger.info(logTag, "strKey: " + strKey);
        if (null != preferences) {
            return preferences.getBoolean(strKey, false);
        }

        return false;
    }


    /**
     * The key carries the current day's begin value, so it changes at each day boundary that
     * DateUtil.getDayBeginNow reports.
     */
    public String weatherForecastKey() {
        return "cling_weather_forecast_key_" + DateUtil.getDayBeginNow();
    }

    public String getWeatherAqi() {
        return getString("cling_weather_aqi_key");
    }

    public void setWeatherAqi(String aqi) {
        putString("cling_weather_aqi_key", aqi);
    }

    public String getWeatherForecast() {
        return getString(weatherForecastKey());
    }

    /**
     * The forecast counts as today's only if the key recorded by the last setWeatherForecast
     * equals the key computed for today.
     */
    public boolean isWeatherForecastToday() {
        String curKey = weatherForecastKey();
        String prevKey = getString("cling_weather_forecast_key");
        return prevKey != null && curKey.equals(prevKey);
    }

    /**
     * Writes the forecast under today's key first, then records that key so clearWeatherForecast
     * and isWeatherForecastToday can find it. Entries from earlier days are not removed here.
     */
    public void setWeatherForecast(String forecast) {
        String curKey = weatherForecastKey();
        putString(curKey, forecast);
        putString("cling_weather_forecast_key", curKey);
    }

    /**
     * Removes only the forecast under the recorded key, along with the record itself. It does
     * nothing when no key was recorded or the record is empty.
     */
    public void clearWeatherForecast() {
        String prevKey = getString("cling_weather_forecast_key");
        if (prevKey != null && prevKey.length() > 0) {
            if (null != preferences) {
                SharedPreferences.Editor planetSharedPrefsEditor = preferences.edit();
                planetSharedPrefsEditor.remove(prevKey).remove("cling_weather_forecast_key").commit();
            }
        }
    }


    /**
     * Snapshots the secondary and the cached profile into one string set under a per-user key.
     * Each entry is "field:-:value", with a "pre" prefix for the secondary profile and "upm" for
     * the cached one. Both profiles must be non-null, since they are dereferenced without checks.
     */
    public void savePreWriteUserProfile() {
        UserProfile2 upmprewrite = AppState.getInstance().getSecondaryUserInfo();
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();

        if (null != preferences) {
            SharedPreferences.Editor planetSharedPrefsEditor = preferences.edit();
            Logger.info(logTag, "upmprewrite.mMemberId in save is " + upmprewrite.userId);
            Logger.info(logTag, "upmprewrite.mAvatar in save is " + upmprewrite.avatar);
            Logger.info(logTag, "upmprewrite.mProvince in save is " + upmprewrite.province);

            // Because each entry name is unique, the set never merges two fields. A null string
            // field other than signature is stored as the text "null".
            Set<String> prewriteuserprofileset = new HashSet<>();
            prewriteuserprofileset.add("preuserid:-:" + upmprewrite.userId);
            prewriteuserprofileset.add("upmuserid:-:" + upm.userId);
            prewriteuserprofileset.add("prenickname:-:" + upmprewrite.nickName);
            prewriteuserprofileset.add("upmnickname:-:" + upm.nickName);
            prewriteuserprofileset.add("preavatar:-:" + upmprewrite.avatar);
            prewriteuserprofileset.add("upmavatar:-:" + upm.avatar);
            prewriteuserprofileset.add("pregender:-:" + upmprewrite.gender);
            prewriteuserprofileset.add("upmgender:-:" + upm.gender);
            prewriteuserprofileset.add("preheight:-:" + upmprewrite.height);
            prewriteuserprofileset.add("upmheight:-:" + upm.height);
            prewriteuserprofileset.add("preweight:-:" + upmprewrite.weight);
            prewriteuserprofileset.add("upmweight:-:" + upm.weight);
            prewriteuserprofileset.add("prelocation:-:" + upmprewrite.location);
            prewriteuserprofileset.add("upmlocation:-:" + upm.location);
            prewriteuserprofileset.add("preprovince:-:" + upmprewrite.province);
            prewriteuserprofileset.add("upmprovince:-:" + upm.province);
            prewriteuserprofileset.add("precity:-:" + upmprewrite.city);
            prewriteuserprofileset.add("upmcity:-:" + upm.city);
            if (upmprewrite.signature != null) {
                prewriteuserprofileset.add("presignature:-:" + upmprewrite.signature);
            }
            if (upm.signature != null) {
                prewriteuserprofileset.add("upmsignature:-:" + upm.signature);
            }
            prewriteuserprofileset.add("prebirthdate:-:" + upmprewrite.birthDate);
            prewriteuserprofileset.add("upmbirthdate:-:" + upm.birthDate);
            prewriteuserprofileset.add("preindustry:-:" + upmprewrite.industry);
            prewriteuserprofileset.add("upmindustry:-:" + upm.industry);

            // The key is computed from the cached user id at the time of saving.
            // loadPreWriteUserProfile and clearPreWriteUserProfile find the snapshot only while
            // that id is unchanged.
            planetSharedPrefsEditor.putStringSet(keyForCurrentUser("cling_prewriteuserprofile"), prewriteuserprofileset);
            planetSharedPrefsEditor.commit();
        }
    }

    /**
     * Reverses savePreWriteUserProfile by copying each stored field back into the secondary or
     * cached profile object. Entry names it does not recognise are ignored. Both profiles must be
     * non-null.
     */
    public void loadPreWriteUserProfile() {
        UserProfile2 upmprewrite = AppState.getInstance().getSecondaryUserInfo();
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();

        String mPreWriteUserProfileKey = keyForCurrentUser("cling_prewriteuserprofile");

        Set<String> prewriteuserprofileset = null;
        if (null != preferences) {
            prewriteuserprofileset = preferences.getStringSet(mPreWriteUserProfileKey, null);
        }

        if (prewriteuserprofileset == null) {
            Logger.info(logTag, "prewriteuserprofileset is null");
        } else {
            Logger.info(logTag, "prewriteuserprofileset.size is " +   prewriteuserprofileset.size());
        }

       // When nothing is stored the loop is skipped, but the method still reaches
       // clearPreWriteUserProfile.
       if (prewriteuserprofileset != null  && prewriteuserprofileset.size() > 0) {
           Logger.info(logTag, "prewriteuserprofileset.size in load is " +   prewriteuserprofileset.size());
           for (String keyandvalue : prewriteuserprofileset) {
               // String.split drops trailing empty strings, so an entry like "prenickname:-:"
               // yields a single element and the length check below skips it, leaving that field
               // untouched.
               String [] keyabdvaluearray = keyandvalue.split(":-:");
               if (keyabdvaluearray.length > 1) {
                   if (keyabdvaluearray[0].equals("preuserid")) {
                       // Integer.parseInt and Float.parseFloat throw on malformed text. A throw
                       // here ends the load before the snapshot is cleared.
                       upmprewrite.userId = Integer.parseInt(keyabdvaluearray[1]);
                       Logger.info(logTag, "upmprewrite.mMemberId in load is " + upmprewrite.userId);
                   } else if (keyabdvaluearray[0].equals("upmuserid")) {
                       upm.userId = Integer.parseInt(keyabdvaluearray[1]);
                       Logger.info(logTag, "upm.mMemberId in load is " + upm.userId);
                   } else if (keyabdvaluearray[0].equals("prenickname")) {
                       upmprewrite.nickName = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("upmnickname")) {
                       upm.nickName = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("preavatar")) {
                       upmprewrite.avatar = keyabdvaluearray[1];
                       Logger.info(logTag, "upmprewrite.mAvatar in load is " + upmprewrite.avatar);
                   } else if (keyabdvaluearray[0].equals("upmavatar")) {
                       upm.avatar = keyabdvaluearray[1];
                       Logger.info(logTag, "upm.mAvatar in load is " + upm.avatar);
                   } else if (keyabdvaluearray[0].equals("pregender")) {
                       upmprewrite.gender = Integer.parseInt(keyabdvaluearray[1]);
                   } else if (keyabdvaluearray[0].equals("upmgender")) {
                       upm.gender = Integer.parseInt(keyabdvaluearray[1]);
                   } else if (keyabdvaluearray[0].equals("preheight")) {
                       upmprewrite.height = Float.parseFloat(keyabdvaluearray[1]);
                   } else if (keyabdvaluearray[0].equals("upmheight")) {
                       upm.height = Float.parseFloat(keyabdvaluearray[1]);
                   } else if (keyabdvaluearray[0].equals("preweight")) {
                       upmprewrite.weight = Float.parseFloat(keyabdvaluearray[1]);
                   } else if (keyabdvaluearray[0].equals("upmweight")) {
                       upm.weight = Float.parseFloat(keyabdvaluearray[1]);
                   } else if (keyabdvaluearray[0].equals("prelocation")) {
                       upmprewrite.location = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("upmlocation")) {
                       upm.location = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("preprovince")) {
                       upmprewrite.province = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("upmprovince")) {
                       upm.province = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("precity")) {
                       upmprewrite.city = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("upmcity")) {
                       upm.city = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("presignature")) {
                       upmprewrite.signature = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("upmsignature")) {
                       upm.signature = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("prebirthdate")) {
                       upmprewrite.birthDate = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("upmbirthdate")) {
                       upm.birthDate = keyabdvaluearray[1];
                   } else if (keyabdvaluearray[0].equals("preindustry")) {
                       upmprewrite.industry = keyabdvaluearray[1];
                       Logger.info(logTag, "upmprewrite.mIndustry in load is " + upmprewrite.industry);

                   } else if (keyabdvaluearray[0].equals("upmindustry")) {
                       upm.industry = keyabdvaluearray[1];
                   }
               }
            }
       }

        // Removing the snapshot after reading means a saved snapshot is applied at most once.
        clearPreWriteUserProfile();
    }

    /**
     * Recomputes the per-user key from the current cached user id and removes that entry.
     */
    public void clearPreWriteUserProfile() {
        if (null != preferences) {
            String mPreWriteUserProfileKey = keyForCurrentUser("cling_prewriteuserprofile");
            SharedPreferences.Editor planetSharedPrefsEditor = preferences.edit();
            planetSharedPrefsEditor.remove(mPreWriteUserProfileKey);
            planetSharedPrefsEditor.commit();
        }
    }

    /**
     * Turns each stored "name,pass" entry into a map with "cling_login_name" and
     * "cling_login_pass" keys. It skips nulls, entries without a comma, and the default-name
     * marker. Returns null when no valid pair remains. For example, "alice,secret" gives
     * {cling_login_name=alice, cling_login_pass=secret}.
     */
    public Set<Map<String, String>> getLoginCredentialSet() {
        Set<Map<String, String>> loginCredentialSet = null;
        Set<String> nameAndPassSet = getLoginNamePass();
        if (nameAndPassSet == null) {
            return null;
        }

        for (String s : nameAndPassSet) { //parse format: name,pass
            if (s == null) {
                continue;
            }

            // Only the text up to the second comma is used, so a password containing a comma is
            // cut short.
            String[] namePassPair = s.split(",");
            if (namePassPair.length < 2) {
                continue;
            }

            if (namePassPair[0].equals("default_cling_login_name")) {
                continue;
            }

            Map<String, String> loginCredentialMap = new HashMap<>();
            loginCredentialMap.put("cling_login_name", namePassPair[0]);
            loginCredentialMap.put("cling_login_pass", namePassPair[1]);
            if (loginCredentialSet == null) {
                loginCredentialSet = new HashSet<>();
            }
            loginCredentialSet.add(loginCredentialMap);
        }

        return loginCredentialSet;
    }

    /**
     * Runs two passes over the stored set. The first reads the name recorded in the
     * "default_cling_login_name,<name>" marker. The second returns the pair whose name equals it.
     * Returns an empty map when there is no marker or no matching pair.
     */
    public Map<String, String> getDefaultLoginCredentials() {
        Set<String> nameAndPassSet = getLoginNamePass();
        String name = null;
        Map<String, String> defaultLoginCredentials = new HashMap<>();

        if (nameAndPassSet == null) {
            return null;
        }

        for (String s : nameAndPassSet) { //parse format: name,pass
            if (s == null) {
                continue;
            }

            String[] namePassPair = s.split(",");
            if (namePassPair.length < 2) {
                continue;
            }

            // If several marker entries exist, the last one met in HashSet iteration order wins,
            // and that order is unspecified.
            if (namePassPair[0].equals("default_cling_login_name")) {
                name = namePassPair[1];
            }
        }

        if (name != null) {
            for (String s : nameAndPassSet) { //parse format: name,pass
                if (s == null) {
                    continue;
                }

                String[] namePassPair = s.split(",");
                if (namePassPair.length < 2) {
                    continue;
                }

                if (namePassPair[0].equals(name)) {
                    defaultLoginCredentials.put("cling_login_name", namePassPair[0]);
                    defaultLoginCredentials.put("cling_login_pass", namePassPair[1]);
                    return defaultLoginCredentials;
                }
            }

        }

        return defaultLoginCredentials;
    }

    /**
     * Returns an empty set rather than null both when nothing is stored and when no preferences
     * are bound. The set read from preferences must not be modified by callers.
     */
    public Set<String> getLoginNamePass() {
        Set<String> loginNamePass = new HashSet<String>();

        if (null != preferences) {
            Set<String> defValues = new HashSet<String>(); //empty set
            loginNamePass = preferences.getStringSet("cling_login_name_pass", defValues);
        }

        return loginNamePass;
    }


    public String getLastAddress() {
        return getString("cling_last_address_key");
    }

    /**
     * Strips every occurrence of " {}," from the stored abbreviated address before returning it.
     */
    public String getLastAbbrAddress() {
        String address = getString("cling_last_abbr_address_key");
        if (address != null && address.length() > 0) {
            address = address.replace(" {},", "");
        }
        return address;
    }

    public String getLastCityName() {
        return getString("cling_last_city_name");
    }

    public String getLastProvinceName() {
        return getString("cling_last_province_name");
    }


    /**
     * Uses the cached profile's id when it is positive. Otherwise it falls back to the id stored
     * by setCurrentUserId, and then to -1. For example, a cached id of 0 with 17 stored gives 17.
     * The cached profile must be non-null.
     */
    public int getCurrentUserId() {
        int userid = -1;

        UserProfile2 cachedUserProfile = AppState.getInstance().getCachedUserInfo();
        if (cachedUserProfile.userId <= 0) {
            if (null != preferences) {
                userid = preferences.getInt("current_userid", -1);
            }
        } else {
            userid = cachedUserProfile.userId;
        }

        return userid;
    }

    public void setServerConfigDone(boolean bDone) {
        putBoolean("ETE_Config_Server_Done", bDone);
    }

    public boolean isServerConfigDone() {
        return getBoolean("ETE_Config_Server_Done");
    }

    /**
     * Empty or null input is ignored, so the previously configured address stays in place.
     */
    public void setServerAddr(String strAddr) {
        if (TextUtils.isEmpty(strAddr)) return;
        putString("ETE_Config_Server_Addr", strAddr);
    }

    public void setServerPort(String strPort) {
        if (TextUtils.isEmpty(strPort)) return;
        putString("ETE_Config_Server_Port", strPort);
    }

    public String getServerAddr() {
        return getString("ETE_Config_Server_Addr");
    }

    public String getServerPort() {
        return getString("ETE_Config_Server_Port");
    }

    /**
     * Saving a location clears the address-dirty flag, and setLastAddress sets it. The flag is
     * therefore true when an address was stored after the last location save.
     */
    public void saveUserLocation(float latitude, float longitude) {
        putFloat("lastUserLatitude", latitude);
        putFloat("lastUserLongitude", longitude);

        putBoolean("cling_last_address_dirty_key", false);
    }

    public boolean isLastAddressDirty() {
        return getBoolean("cling_last_address_dirty_key");
    }

    public void setLastAddress(String address) {
        if (address != null) {
            putString("cling_last_address_key", address);
            putBoolean("cling_last_address_dirty_key", true);
        }
    }

    public void setLastCityName(String cityName) {
        if (cityName != null) {
            putString("cling_last_city_name", cityName);
        }
    }

    public void setLastProvinceName(String cityName) {
        if (cityName != null) {
            putString("cling_last_province_name", cityName);
        }
    }

    public void setLastAbbrAddress(String address) {
        if (address != null) {
            putString("cling_last_abbr_address_key", address);
        }
    }

    /**
     * 1000.0f is returned when no latitude is stored or no preferences are bound. It lies outside
     * any valid latitude, so callers can tell a missing value from a real one.
     */
    public float getLastUserLatitude() {
        if (null == preferences) {
            return 1000.0f;
        }

        float  latitude = preferences.getFloat("lastUserLatitude", 1000.0f);
        return latitude;
    }

    public float getLastUserLongitude() {
        if (null == preferences) {
            return 1000.0f;
        }

        float  longitude = preferences.getFloat("lastUserLongitude", 1000.0f);
        return longitude;
    }

    public void setOclockEnabled(boolean enable) {
        putBoolean(keyForCurrentUser("cling_oclockenable_key"), enable);
    }

    public boolean isOclockEnabled() {
        boolean enabled = getBoolean(keyForCurrentUser("cling_oclockenable_key"));
        return enabled;
    }

    /**
     * Each bound is committed in its own edit. A reader between the two commits can see the new
     * begin with the old end.
     */
    public void saveOclockTimeRange(int begin, int end) {
        String beginKey = keyForCurrentUser("cling_oclocktime_beginhour_key");
        String endKey = keyForCurrentUser("cling_oclocktime_endhour_key");
        if (null != preferences) {
            preferences.edit().putInt(beginKey, begin).commit();
            preferences.edit().putInt(endKey, end).commit();
        }
    }

    /**
     * Returns {9, 17} for a user with nothing stored, but {0, 0} when no preferences are bound,
     * since the array starts zero-filled.
     */
    public int[] getOclockTimeRange() {
        String beginKey = keyForCurrentUser("cling_oclocktime_beginhour_key");
        String endKey = keyForCurrentUser("cling_oclocktime_endhour_key");
        int []retval = new int[2];
        if (null != preferences) {
            retval[0] = preferences.getInt(beginKey, 9);
            retval[1] = preferences.getInt(endKey, 17);
        }

        return retval;
    }

    /**
     * Keyed through keyWithUserId, so the user id is appended without an underscore and may come
     * from the stored current_userid. For user 42 the key is "cling_reminder_oclock_weekdays42".
     */
    public void setOclockWeekdays(int weekdays) {
        putInt(keyWithUserId("cling_reminder_oclock_weekdays"), weekdays);
    }

    /**
     * getInt returns 0 for a missing key, so an unset value, 0 and any negative value all become
     * the full-week mask. A stored 0 cannot mean "no days".
     */
    public int getOclockWeekdays() {
        int retVal = getInt(keyWithUserId("cling_reminder_oclock_weekdays"));
        if (retVal <= 0) {
            retVal = 0x7F; //Mon, Tue.... Sun
        }
        return retVal;
    }

    public void setOclockExistFlag(boolean bExist) {
        putBoolean(keyWithUserId("cling_reminder_OclockExist_flag"), bExist);
    }

    public boolean hasOclockReminder() {
        return getBoolean(keyWithUserId("cling_reminder_OclockExist_flag"));
    }

    /**
     * Updates AppState first. For false, the value is written and then removed, so later reads
     * fall back to the getter's default of false. For true, the same value is written twice.
     */
    public void setLoginFlag(boolean bLogin) {
        AppState.getInstance().loggedIn = bLogin;
        putBoolean("cling_login_flag",  bLogin);
        if (bLogin == false) {
            if (preferences != null) {
                preferences.edit().remove("cling_login_flag").commit();
            }
        } else {
            putBoolean("cling_login_flag",  bLogin);
        }
    }

    /**
     * Copies the stored flag into AppState.loggedIn and returns it. When no preferences are bound,
     * AppState is left as it was and false is returned.
     */
    public boolean loadLoginFlag() {
        if (null == preferences) {
            return false;
        }
        AppState.getInstance().loggedIn = preferences.getBoolean("cling_login_flag", false);
        return AppState.getInstance().loggedIn;
    }

    /**
     * Returns "" both for a missing token and when no preferences are bound.
     */
    public String getDeviceToken() {
        if (null != preferences) {
            String token = preferences.getString("cling_device_token_key", "");
            return token;
        }
        return "";
    }

    public void setDeviceToken(final String strToken) {
        if (strToken == null) return ;
        putString("cling_device_token_key",  strToken);
    }

    /**
     * Passing null removes the stored access token instead of writing a null value.
     */
    public void setAccessToken(String token) {
        if (token == null) {
            if (preferences != null) {
                preferences.edit().remove("cling_user_access_token_key").commit();
            }
        } else {
            putString("cling_user_access_token_key", token);
        }
    }


    public boolean isLoggedOut() {
        if (preferences != null) {
            return preferences.getBoolean("cling_logout_flag_key", false);
        }
        return false;
    }

    /**
     * The logout flag is either true or absent: this sets it, clearLogoutFlag removes it, and
     * isLoggedOut reads a missing flag as false.
     */
    public void setLogoutFlag(){
        if (preferences != null) {
            preferences.edit().putBoolean("cling_logout_flag_key", true).commit();
        }
    }

    public void clearLogoutFlag() {
        if (preferences != null) {
            preferences.edit().remove("cling_logout_flag_key").commit();
        }
    }

    public boolean isAppBackgrounding() {
        return getBoolean("cling_app_backgrounding_key");
    }

    public void setAppBackgrounding(boolean background) {
        putBoolean("cling_app_backgrounding_key", background);
    }

    /**
     * The timestamp is stored per user under a key built from the fully qualified class name. No
     * getter for it appears in this class.
     */
    public void setEphemerisLastUpdate(long lastUpdate){
        String lastUpdateKey = keyForCurrentUser("com.tortavia.clingsdk.util.ClingSharedPreferenceUtil.ephemeris_last_update_timestamp");
        if (preferences != null) {
            preferences.edit().putLong(lastUpdateKey, lastUpdate).commit();
        }
    }

    /**
     * Writes version marker 1 together with the resource id. isMainBgBlurMatch accepts the stored
     * id only while that marker equals 1.
     */
    public void setMainBgBlur(int resId) {
        String mianbgVersionKey = "cling_mianbg_version_key";
        putInt(mianbgVersionKey, 1);

        String mianbgBlurKey = "cling_mianbg_resid_blur_key";
        putInt(mianbgBlurKey, resId);
    }

    /**
     * A negative id is not saved as the user's background, but it is still written to the shared
     * blur key through setMainBgBlur.
     */
    public void setMainBgResId(int resId) {
        if (resId >= 0) {
            String mianbgResIdKey = keyForCurrentUser("cling_mianbg_resid_key");
            putInt(mianbgResIdKey, resId);
        }

        setMainBgBlur(resId);
    }

    public void setMainBgResIdIndex(int index) {
        if (index >= 0) {
            String mianbgResIdKey = keyForCurrentUser("cling_mianbg_resid_index_key");
            putInt(mianbgResIdKey, index);
        }
    }

    /**
     * Returns 0 both when nothing is stored and when no preferences are bound.
     */
    public int getMainBgResIdIndex() {

        String mianbgResIdKey = keyForCurrentUser("cling_mianbg_resid_index_key");
        if (null != preferences) {
            int resIdIndex = preferences.getInt(mianbgResIdKey, 0);
            return resIdIndex;
        } else {
            return 0;
        }
    }

    public int getMainBgResId() {

        String mianbgResIdKey = keyForCurrentUser("cling_mianbg_resid_key");
        if (null != preferences) {
            int resId = preferences.getInt(mianbgResIdKey, 0);
            return resId;
        } else {
            return 0;
        }
    }


    /**
     * keyForCurrentUser never returns null, so this depends only on whether preferences are bound.
     */
    public boolean isMainPageBlackBg() {

        String key = keyForCurrentUser("default_cling_mainpage_blackbg");

        if (key != null && null != preferences) {
            return preferences.getBoolean(key, false);
        }

        return false;
    }

    public void setMainPageBlackBg(boolean blackbg) {

        String key = keyForCurrentUser("default_cling_mainpage_blackbg");

        if (key != null) {
            putBoolean(key, blackbg);
        }
    }

    /**
     * Returns false when the version marker is missing (read as -1) or differs from 1, when no
     * preferences are bound, or when the stored blur id differs from resId.
     */
    public boolean isMainBgBlurMatch(int resId) {
        if (null == preferences) return false;
        String versionKey = "cling_mianbg_version_key";
        int version = preferences.getInt(versionKey, -1);
        if (version != 1) return false;

        String mianbgBlurKey = "cling_mianbg_resid_blur_key";
        int blurResId = preferences.getInt(mianbgBlurKey, -1);
        if (blurResId == resId) {
            return true;
        }

        return false;
    }

    /**
     * Stores the time only when it exceeds 1388505600 and is earlier than the stored value, so the
     * stored time only ever moves back. For example, with 1500000000 stored, 1400000000 is saved
     * and 1600000000 is not. With nothing stored the previous value is 0, so nothing passes.
     */
    public void saveUploadTimeIfValid(long uploadTime) {
        long prevUploadTime = getLastUploadTime();

        if ((uploadTime > 1388505600) && (uploadTime < prevUploadTime)) {
            storeUploadTime(uploadTime);
        }
    }

    /**
     * A time later than the current second is clamped to now before it is saved. Values are
     * seconds, as from DateUtil.getCurrentSeconds.
     */
    public void storeUploadTime(long uploadTime) {
        long curSec = DateUtil.getCurrentSeconds();
        long newUploadTime = uploadTime;
        if (uploadTime > curSec) {
            newUploadTime = curSec;
        }

        putLong(lastUploadTimeKey(), newUploadTime);
    }

    /**
     * The counter is keyed by AppState's serial number. A missing key reads as 0, so the first
     * call stores 1. The read and write are two separate steps.
     */
    public void incrementDisconnectCount() {
        String counterKey = disconnectCountKey();
        int counter = getInt(counterKey);

        putInt(counterKey,counter + 1);
    }

    /**
     * Provides the fallback id that getCurrentUserId uses when the cached profile has no positive
     * id.
     */
    public void setCurrentUserId(int userId) {
        putInt("current_userid", userId);
    }

    public void setBleEmailDayCount(String strCount) {
        putString("cling_ble_last_email_minute_data_day_count_key", strCount);
    }

    public String getBleEmailDayCount() {
        return getString("cling_ble_last_email_minute_data_day_count_key");
    }

    public void setNewVersionAvailable(boolean isDirty) {
        putBoolean("cling_app_new_version_available", isDirty);
    }

    public boolean isNewVersionAvailable() {
        return getBoolean("cling_app_new_version_available");
    }

    public void setLastUsedServerDomain(String strDomain) {
        if (TextUtils.isEmpty(strDomain)) return;
        putString("com.tortavia.cling.clingsdk.util.ClingSharedPReferenceUtil.last_used_server_domain", strDomain);
    }

    /**
     * The configured server (address and port, set by setServerAddr/setServerPort) wins over the
     * last used domain.
     */
    public String getServerDomain() {
        // For example, with configuration done, address "host" and port "8080", the result is
        // "host:8080/". With no port it is "host/". When neither the configuration nor a last used
        // domain exists, null or "" passes through unchanged, since only non-empty values get the
        // slash.
        String strDomain = getString("com.tortavia.cling.clingsdk.util.ClingSharedPReferenceUtil.last_used_server_domain");
        if (isServerConfigDone() && !TextUtils.isEmpty(getServerAddr())) {
            strDomain = getServerAddr() + (TextUtils.isEmpty(getServerPort()) ? "" : ":" + getServerPort());
        }
        if (!TextUtils.isEmpty(strDomain) && !strDomain.endsWith("/")) {
            strDomain += "/";
        }
        return strDomain;
    }

    public void setUsersDomains(String strDomain) {
        if (strDomain == null) return;
        putString("strmap_users_domains", strDomain);
    }

    public String getUsersDomains() {
        return getString("strmap_users_domains");
    }

    /**
     * Records the current second under a key derived from the label, so each label keeps its own
     * format time.
     */
    public void setLastDiskFormat(String last) {
        long stamp = DateUtil.getCurrentSeconds();
        putLong(lastDiskFormatKey(last), stamp);
    }

    /**
     * A label never formatted reads as 0, and the result is whatever DateUtil.isSameDay gives for
     * 0 and now.
     */
    public boolean isDiskFormatRecent(String last) {
        long lastStamp = getLong(lastDiskFormatKey(last));
        long currStamp = DateUtil.getCurrentSeconds();
        return DateUtil.isSameDay(lastStamp, currStamp);
    }

    public void setLastUploadSportTime(long lastUploadSportTime) {
        String strLastUploadSportTimeKey = keyForCurrentUser("lastUploadSportTime");
        putLong(strLastUploadSportTimeKey, lastUploadSportTime);
    }

    /**
     * The catch handles a value stored under this key as a float. In that case it is read as a
     * float and truncated to long, and 0 is returned when missing or unbound.
     */
    public long getLastUploadSportTime() {
        String strLastUploadSportTimeKey = keyForCurrentUser("lastUploadSportTime");
        if (null != preferences) {
            long lastUploadSportTime = 0;
            try {
                lastUploadSportTime = preferences.getLong(strLastUploadSportTimeKey, 0);
            } catch (ClassCastException classCastException) {
                float lastUploadSportTimeFloat = preferences.getFloat(strLastUploadSportTimeKey, 0.f);
                lastUploadSportTime = (long)lastUploadSportTimeFloat;
            }
            return lastUploadSportTime;
        }
        return 0;
    }

    public void setLastUploadDayTotalTime(long lastUploadDayTotalTime) {
        String strLastUploadTimeKey = keyForCurrentUser("lastUploadDayTotalTime");
        putLong(strLastUploadTimeKey, lastUploadDayTotalTime);
    }

    /**
     * Reads the same per-user key that storeUploadTime writes, with the same float fallback as
     * getLastUploadSportTime.
     */
    public long getLastUploadTime() {
        String strLastUploadTimeKey = lastUploadTimeKey();
        if (null != preferences) {
            long uploadTime = 0;
            try {
                uploadTime = preferences.getLong(strLastUploadTimeKey, 0);
            } catch (ClassCastException classCastException) {
                float floatUploadTime = preferences.getFloat(strLastUploadTimeKey, 0.f);
                uploadTime = (long)floatUploadTime;
            }
            return uploadTime;
        }
        return 0;
    }

    public long getLastUploadDayTotalTime() {
        String strLastUploadTimeKey = keyForCurrentUser("lastUploadDayTotalTime");
        if (null != preferences) {
            long uploadTime = 0;
            try {
                uploadTime = preferences.getLong(strLastUploadTimeKey, 0);
            } catch (ClassCastException classCastException) {
                float floatUploadTime = preferences.getFloat(strLastUploadTimeKey, 0.f);
                uploadTime = (long)floatUploadTime;
            }
            return uploadTime;
        }
        return 0;
    }

    /**
     * The stored value is in milliseconds and ts is in seconds, so the stored value is divided by
     * 1000 for the comparison and ts is multiplied by 1000 for the write. For example, with
     * 1500000000000 stored, a ts of 1450000000 passes and 1450000000000 is saved. With nothing
     * stored, no ts passes.
     */
    public void storeDayTotalTimeIfValid(long ts) {
        long prevDayTotalTs = getLastUploadDayTotalTime();
        prevDayTotalTs = prevDayTotalTs / 1000;
        if ((ts > 1388505600) && (ts < prevDayTotalTs)) {
            setLastUploadDayTotalTime(ts * 1000);
        }
    }

    /**
     * Removes the current user's whole reminder set. The add and remove methods call it before
     * rewriting the set.
     */
    public void clearReminders() {
        String strKey = keyForCurrentUser("cling_reminder_key");
        if (null != preferences) {
            preferences.edit().remove(strKey).commit();
        }
    }

    /**
     * Rewrites the stored reminders without any o'clock alarm. Because merge is true, o'clock
     * alarms are only returned when o'clock is enabled; otherwise getReminders has already
     * filtered them out. When every reminder was an alarm, the key is cleared and saveReminders
     * then writes nothing.
     */
    public void removeAlarmReminders() {
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> reminderSet = getReminders(true);
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> newNoOclockReminders = new HashSet<PERIPHERAL_USER_REMINDER_CONTEXT>();

        if (reminderSet == null || reminderSet.size() == 0) {
            return;
        }

        for (PERIPHERAL_USER_REMINDER_CONTEXT reminderContext : reminderSet) {
            if (reminderContext.isOclockAlarm) {
                Logger.info(logTag, "Try to remove alarm: " + reminderContext.toString());
            } else {
                newNoOclockReminders.add(reminderContext);
            }
        }

        clearReminders();
        saveReminderSet(newNoOclockReminders);
    }

    /**
     * Drops reminders matching the given hour, minute and name, but only if they are not o'clock
     * alarms. An o'clock alarm at the same time is kept. Each stored name is compared with equals,
     * so stored names must be non-null.
     */
    public void removeReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminderContext) {
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> reminderSet = getReminders(true);
        Set<PERIPHERAL_USER_REMINDER_CONTEXT>newNoOclockReminders = new HashSet<PERIPHERAL_USER_REMINDER_CONTEXT>();

        if (reminderSet == null) {
            return;
        }
        boolean bOk = true;

        for (PERIPHERAL_USER_REMINDER_CONTEXT context : reminderSet) {
            bOk = true;
            // All three fields must match. A reminder at the same time with a different name stays
            // in the set.
            if ((context.hour == reminderContext.hour) && (context.minute == reminderContext.minute) && (context.name.equals(reminderContext.name))) {
                if (!context.isOclockAlarm) {
                    bOk = false;
                    Logger.info(logTag, "delete is on ");
                }
            }
            if (bOk) {
                newNoOclockReminders.add(context);
            }
        }

        clearReminders();
        saveReminderSet(newNoOclockReminders);
    }

    /**
     * Matches an existing reminder by hour and minute only. On a match, only its name is replaced
     * and the new reminder's other fields are discarded. Otherwise the reminder is added, and the
     * set is then rewritten through clearReminders and saveReminderSet.
     */
    public void addReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminderContext) {
        boolean found = false;
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> reminderSet = getReminders(true);
        if (reminderSet == null) {
            reminderSet = new HashSet<PERIPHERAL_USER_REMINDER_CONTEXT>();
        }
        for (PERIPHERAL_USER_REMINDER_CONTEXT context : reminderSet) {
            if (context != null) {
                if ((context.hour == reminderContext.hour) && (context.minute == reminderContext.minute)) {
                    context.name = reminderContext.name;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            reminderSet.add(reminderContext);
        }

        Logger.info(logTag, "addReminder() total reminders: " + reminderSet.size());
        clearReminders();
        saveReminderSet(reminderSet);
    }

    /**
     * Parses the user's stored strings into a TreeSet and skips entries parseReminder rejects. A
     * TreeSet without a comparator requires the reminder type to be Comparable. Returns null only
     * when nothing is stored. When the o'clock-enabled condition in the existing comment fails,
     * o'clock alarms are filtered out.
     */
    public Set<PERIPHERAL_USER_REMINDER_CONTEXT> getReminders(boolean merge) {
        String strKey = keyForCurrentUser("cling_reminder_key");
        Set<String> saved = null;
        if (null != preferences) {
            saved = preferences.getStringSet(strKey, null);
        }

        if (saved == null) {
            Logger.info(logTag, "reminder key =" + strKey + ", got null");
            return null;
        }

        Set<PERIPHERAL_USER_REMINDER_CONTEXT> reminderSet = new TreeSet<>();
        for (String strReminder : saved) {
            PERIPHERAL_USER_REMINDER_CONTEXT reminderContext = parseReminder(strReminder);
            if (reminderContext != null) {
                reminderSet.add(reminderContext);
                Logger.info(logTag, "getReminders(%s): %d:%d", strReminder, reminderContext.hour, reminderContext.minute);
            }
        }

        // all reminders only when merging with o'clock alarms enabled
        if (merge && isOclockEnabled()) {
            Logger.info(logTag, "got all alarms: " + reminderSet.size());
            return reminderSet;
        }

        // Builds a second sorted set that keeps only non-alarm reminders. The counter exists only
        // for the log line.
        Set<PERIPHERAL_USER_REMINDER_CONTEXT> newSet = new TreeSet<>();
        int noOcounter = 0;
        for (PERIPHERAL_USER_REMINDER_CONTEXT context : reminderSet) {
            if (!context.isOclockAlarm) {
                newSet.add(context);
                noOcounter++;
            }
        }
        Logger.info(logTag, "NoOclockcount: " + noOcounter);
        return newSet;
    }

    /**
     * Converts each non-null reminder with reminderToString. An empty set, or one holding only
     * nulls, leaves the list null, so saveReminders writes nothing. Reminders whose strings are
     * equal collapse into one entry.
     */
    public void saveReminderSet(Set<PERIPHERAL_USER_REMINDER_CONTEXT> reminderSet) {
        Set<String> reminders = null;

        for (PERIPHERAL_USER_REMINDER_CONTEXT context : reminderSet) {
            if (context != null) {
                if (reminders == null) {
                    reminders = new HashSet<String>();
                }

                reminders.add(reminderToString(context));
            }
        }

        saveReminders(reminders);
    }

    /**
     * A null set is ignored rather than clearing storage. To remove reminders, clearReminders has
     * to be called.
     */
    public void saveReminders(Set<String> reminders) {
        if (reminders == null) return;
        String strKey = keyForCurrentUser("cling_reminder_key");

        if (null != preferences) {
            preferences.edit().putStringSet(strKey, reminders).commit();
        }
    }

    public void setMedicineDefaultImage(String path) {
        putString(keyForCurrentUser("medicine_default_image"), path);
    }

    public String getMedicineDefaultImage() {
        return getString(keyForCurrentUser("medicine_default_image"));
    }

    /**
     * Stores the device as an "address,name" entry, but only if getBleDeviceName finds no name for
     * the address yet. The first name saved for an address is kept, and null arguments are
     * ignored.
     */
    public void addBleDeviceAddress(String address, String name) {
        if (address == null) return;
        if (name == null) return;

        String oldName = getBleDeviceName(address);
        if (oldName != null) {
            return;
        }

        if (null != preferences) {
            Set<String> addressSet = preferences.getStringSet("cling_ble_device_address_key", null);
            if (addressSet == null) {
                addressSet = new HashSet<>();
            } else {
                // the stored set must not be modified in place
                addressSet = new HashSet<>(addressSet);
            }

            addressSet.add(address + "," + name);

            for (String cur : addressSet) {
                Logger.info(logTag, "saved device addr: " + cur);
            }

            preferences.edit().putStringSet("cling_ble_device_address_key", addressSet).commit();
        }
    }

    /**
     * Matches with contains, so a stored address that includes the given text matches, and an
     * empty address matches any entry. The first match in set iteration order with a non-empty
     * name wins, and a name containing a comma is cut at that comma.
     */
    public String getBleDeviceName(String address) {
        String name = null;
        Set<String> addressSet = null;

        if (null != preferences) {
            addressSet = preferences.getStringSet("cling_ble_device_address_key", null);
        }

        if (addressSet == null) return null;
        for (String strAddr : addressSet) {
            if (strAddr == null) continue;
            String[] addr = strAddr.split(",");
            if (addr.length < 2) continue;
            if (addr[0].contains(address) && addr[1] != null && addr[1].length() > 0) {
                name = addr[1];
                break;
            }
        }
        return name;
    }

    /**
     * The key is the per-user key with the device id appended directly, for example
     * "cling_most_recent_avatar_key_42" + mac. Returns null for a null mac or when nothing is
     * stored, but an empty set when no preferences are bound.
     */
    public Set<String> getRecentAvatars(String mac) {
        if (mac == null) {
            return null;
        }

        String strKey = keyForCurrentUser("cling_most_recent_avatar_key") + mac;
        Set<String> avatarSet = new HashSet<String>();

        if (null != preferences) {
            avatarSet = preferences.getStringSet(strKey, null);
        }

        return avatarSet;
    }

    /**
     * A null or empty set removes the stored entry instead of writing an empty set.
     */
    public void saveRecentAvatar(String mac, Set<String> avatarSet) {
        if (mac == null) return;
        String strKey = keyForCurrentUser("cling_most_recent_avatar_key") + mac;
        if (null != preferences) {
            if (avatarSet == null || avatarSet.size() <= 0) {
                if (preferences.contains(strKey)) {
                    preferences.edit().remove(strKey).commit();
                }
                return;
            }
            preferences.edit().putStringSet(strKey, avatarSet).commit();
        }
    }

    public long getCheckSdkSuccessTime() {
        String lastCheckSdkSuccessTime = keyForCurrentUser("check_sdk_success_time");
        long lastRetTime = 0;

        if (preferences != null) {
            lastRetTime = preferences.getLong(lastCheckSdkSuccessTime, 0);
            Logger.info(logTag, "lastCheckSdkSuccessTime"+ lastRetTime);
        }

        return lastRetTime;
    }

    public void setCheckSdkSuccessTime(long lastCheckSdkSuccessTime) {
        String checkSdkSuccessTimeKey = keyForCurrentUser("check_sdk_success_time");
        // The key from keyForCurrentUser is never empty, so the timestamp is always written when
        // preferences are bound.
        if (TextUtils.isEmpty(checkSdkSuccessTimeKey)) return;
        putLong(checkSdkSuccessTimeKey, lastCheckSdkSuccessTime);
    }

    public void setAppLanguage(int language) {
        String appLanguageKey = keyForCurrentUser("app_language");
        if (appLanguageKey == null) return;
        putInt(appLanguageKey, language);
    }

    public void setAppLanguageChanged(boolean changed) {
        String appLanguageKey = keyForCurrentUser("app_language_changed");
        if (appLanguageKey == null) return;
        putBoolean(appLanguageKey, changed);
    }

    /**
     * Language 0 is returned both when nothing is stored and when no preferences are bound.
     */
    public int getAppLanguage() {
        String strKey = keyForCurrentUser("app_language");
        if (strKey == null) return 0;

        if (null != preferences) {
            return preferences.getInt(strKey, 0);
        } else {
            return 0;
        }
    }


    public boolean isAppLanguageChanged() {
        String strKey = keyForCurrentUser("app_language_changed");
        if (strKey == null) return false;
        if (null != preferences) {
            return preferences.getBoolean(strKey, false);
        } else {
            return false;
        }
    }


    public void setSandboxEmailAddress(String email) {
        putString("cling_sandbox_email_address_key", email);
    }

    /**
     * Returns null when no address is stored, but "" when no preferences are bound.
     */
    public String getSandboxEmailAddress() {
        if (null != preferences) {
            return preferences.getString("cling_sandbox_email_address_key", null);
        } else {
            return "";
        }
    }

    public String getSandboxMinuteData() {
        return getString("Sandbox_Minute_Data_Upload_Key");
    }

    public void setSandboxMinuteData(String dataStr) {
        if (dataStr == null) return;
        putString("Sandbox_Minute_Data_Upload_Key", dataStr);
    }

    public void setMapUsingLastSportType(boolean flag) {
        String mapUsingLastSportType = keyForCurrentUser("map_using_last_sport_type");
        putBoolean(mapUsingLastSportType, flag);
    }

    public boolean isGoogleMapEnabled() {
        String googleMapSettingKey = keyForCurrentUser("google_map_setting_key");
        return getBoolean(googleMapSettingKey);
    }

    public boolean isLocationSourceEnabled() {
        String locationSourceSettingKey = keyForCurrentUser("location_source_setting_key");
        return getBoolean(locationSourceSettingKey);
    }

    public String getYqlRegion() {
        String strKey = "cling_yql_region_key";
        return getString(strKey);
    }
    /**
     * Only values from 0 to 30 inclusive are saved. Anything else returns silently and leaves the
     * old value, and an unset value reads back as 0.
     */
    public void setSleepLeadBedtime(int leadtime_bedtime) {
        if (leadtime_bedtime < 0 || leadtime_bedtime > 30) return;
        String strKey = keyForCurrentUser("sleepreminderweekday_leadbedtime_Key");
        putInt(strKey, leadtime_bedtime);
    }

    public int getSleepLeadBedtime() {
        String strKey = keyForCurrentUser("sleepreminderweekday_leadbedtime_Key");
        return getInt(strKey);
    }

    /**
     * Same 0 to 30 inclusive bound as the bedtime lead. Out-of-range input is dropped without
     * notice.
     */
    public void setSleepLeadWakeup(int leadtime_wakeup) {
        if (leadtime_wakeup < 0 || leadtime_wakeup > 30) return;
        String strKey = keyForCurrentUser("sleepreminderweekday_leadwakeuptime_Key");
        putInt(strKey, leadtime_wakeup);
    }

    public int getSleepLeadWakeup() {
        String strKey = keyForCurrentUser("sleepreminderweekday_leadwakeuptime_Key");
        return getInt(strKey);
    }

    public void setLastSportType(int type) {
        String prev_sporttype_key = keyForCurrentUser("map_last_sport_type_selected");
        putInt(prev_sporttype_key, type);
    }

    /**
     * The group id is appended straight after the user id, with no separator. For example, user 42
     * and group 7 give "cling_group_stepgoal427".
     */
    public void setGroupStepGoal(int groupId, int stepGoal) {
        String strKey = keyWithUserId("cling_group_stepgoal");
        putInt(strKey + groupId, stepGoal);
    }

    public int getGroupStepGoal(int groupId) {
        String strKey = keyWithUserId("cling_group_stepgoal");
        return getInt(strKey + groupId);
    }

    /**
     * Builds the same concatenated key as setGroupStepGoal and removes it.
     */
    public void removeGroupStepGoal(int groupId) {
        String strKey = keyWithUserId("cling_group_stepgoal");

        strKey = strKey + groupId;
        if (null != preferences) {
            preferences.edit().remove(strKey).commit();
        }
    }

    /**
     * Writes the fixed value 3 into the same key that setGroupStepGoalOpen writes its caller's
     * flag to.
     */
    public void setGroupStepGoalOpenMode(int groupId) {
        String strKey = keyWithUserId("cling_group_stepgoal_open");
        putInt(strKey + groupId, 3);
    }

    public void setGroupStepGoalOpen(int groupId, int openFlag) {
        String strKey = keyWithUserId("cling_group_stepgoal_open");
        putInt(strKey + groupId, openFlag);
    }

    /**
     * Returns 0 when no open flag was saved for the group.
     */
    public int getGroupStepGoalOpen(int groupId) {
        String strKey = keyWithUserId("cling_group_stepgoal_open");
        return getInt(strKey + groupId);
    }

    public void setGroupStepGoalTime(int groupId, String goalTime) {
        String strKey = keyWithUserId("cling_group_stepgoal_time");
        putString(strKey + groupId, goalTime);
    }

    public String getGroupStepGoalTime(int groupId) {
        String strKey = keyWithUserId("cling_group_stepgoal_time");
        return getString(strKey + groupId);
    }

    public void removeGroupStepGoalTime(int groupId) {
        String strKey = keyWithUserId("cling_group_stepgoal_time");

        strKey = strKey + groupId;
        if (null != preferences) {
            preferences.edit().remove(strKey).commit();
        }
    }

    /**
     * The key is keyWithUserId's value followed by getUserIdSuffix. When the suffix is null, the
     * text "null" is appended. The list is saved in ArrayList.toString form, for example "[3, 1,
     * 2]".
     */
    public void saveTodayHealthInfoOrder(ArrayList<Integer> order) {
        String strKey = keyWithUserId("cling_todayhealthinfo_order") + getUserIdSuffix();
        removeKey(strKey);
        putString(strKey, order.toString());
    }

    /**
     * Removes both the suffixed key and the bare keyWithUserId key.
     */
    public void clearTodayHealthInfoOrder() {
        String strKey = keyWithUserId("cling_todayhealthinfo_order") + getUserIdSuffix();
        if (null != preferences) {
            preferences.edit().remove(strKey).commit();
            preferences.edit().remove(keyWithUserId("cling_todayhealthinfo_order")).commit();
        }
    }

    /**
     * Strips brackets and braces, splits on commas, and parses each trimmed item. For example,
     * "[3, 1, 2]" gives [3, 1, 2]. A failed parse stops the loop and the list keeps the items
     * parsed so far. Stored "" throws at once, giving an empty list.
     */
    public ArrayList<Integer> getTodayHealthInfoOrder() {
        ArrayList<Integer> order = new ArrayList<>();
        try {
            String strOrder = getString(keyWithUserId("cling_todayhealthinfo_order") + getUserIdSuffix());
            if (strOrder != null) {
                String[] items = strOrder.replace("{", "").replace("}", "").replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < items.length; i++) {
                    order.add(Integer.valueOf(items[i].trim()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * Sport type 3 is returned when nothing is stored or no preferences are bound.
     */
    public int getLastSportType() {
        String prev_sporttype_key = keyForCurrentUser("map_last_sport_type_selected");
        if (null != preferences) {
            return preferences.getInt(prev_sporttype_key, 3);
        } else {
            return  3;
        }
    }

    public void setBubbleWalkTime(int minutes) {
        String walktime_key = keyForCurrentUser("bubble_set_walk_time");
        if (walktime_key == null) return;
        putInt(walktime_key, minutes);
    }

    /**
     * Defaults to 5 when nothing is stored or no preferences are bound, matching getBubbleRunTime.
     */
    public int getBubbleWalkTime() {
        String walktime_key = keyForCurrentUser("bubble_set_walk_time");

        if (null != preferences) {
            return preferences.getInt(walktime_key, 5);
        } else {
            return 5;
        }
    }

    public void setBubbleRunTime(int minutes) {
        String walktime_key = keyForCurrentUser("bubble_set_run_time");
        if (walktime_key == null) return;
        putInt(walktime_key, minutes);
    }

    public int getBubbleRunTime() {
        String walktime_key = keyForCurrentUser("bubble_set_run_time");

        if (null != preferences) {
            return preferences.getInt(walktime_key, 5);
        } else {
            return 5;
        }
    }

    /**
     * The key combines the cached user id with the year-begin value of the timestamp, so each year
     * keeps its own latest day. The day-begin value is stored as text, and the cached profile must
     * be non-null.
     */
    public void setAnnualTimestamp(long timestamp) {
        long ts = DateUtil.getDayBeginTime(timestamp);
        long year = DateUtil.getYearBeginTime(timestamp);
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();
        String strTimestampKey = String.format(Locale.US,"%s_%d_%d",
                "cling_annual_day_total_latest_timestamp",
                upm.userId, year);
        String key = strTimestampKey;
        putString(key, String.valueOf(ts));
    }

    /**
     * Reports done when the stored day-begin for that year is at or after the given day's begin.
     * Integer.valueOf requires the stored text to fit in an int, otherwise it throws
     * NumberFormatException. An absent or empty value gives false.
     */
    public boolean isAnnualTotalDone(long timestamp) {

        long ts = DateUtil.getDayBeginTime(timestamp);
        long year = DateUtil.getYearBeginTime(timestamp);
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();
        String strTimestampKey = String.format(Locale.US,"%s_%d_%d",
                "cling_annual_day_total_latest_timestamp",
                upm.userId, year);
        String key = strTimestampKey;
        String prevTimestampStr = getString(key);
        boolean bDone = false;
        if (prevTimestampStr != null && prevTimestampStr.length() > 0) {
            int prevStamp = Integer.valueOf(prevTimestampStr);
            if (prevStamp >= ts) {
                bDone = true;
            }
        }

        return bDone;
    }

    /**
     * Serialises the map to JSON with Gson under "cling_user_content_key_<userid>_<key>". HTML
     * escaping is disabled, so characters such as < and = are stored literally. A null map writes
     * nothing.
     */
    public void saveContentMap(int userid, String key , Map<String, Object> content) {
        if (content != null) {
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.disableHtmlEscaping();

            String strJSONString = gsonBuilder.create().toJson(content);
            String strKey = "cling_user_content_key_" + userid + "_" +  key;
            putString(strKey, strJSONString);

            Logger.info(logTag,"ContentCache: save map with key: " + strKey);
        }

    }

    /**
     * Uses the cached profile's user id, so a cached profile must exist.
     */
    public void saveContentMap(String key, Map<String, Object> content) {
        saveContentMap(AppState.getInstance().getCachedUserInfo().userId, key, content);
    }

    public void removeContentMap(int userid, String key) {
        try {
            String strKey = "cling_user_content_key_" + userid + "_" +  key;
            if (null != preferences) {
                preferences.edit().remove(strKey).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeContentMap(String key) {
        removeContentMap(AppState.getInstance().getCachedUserInfo().userId, key);
    }

    /**
     * Reads the JSON written by saveContentMap, parses it with org.json and fills a new map
     * through JsonUtil.fillMap. Returns null when nothing is stored, when no preferences are
     * bound, or when the JSON is invalid. JSONException is caught and logged.
     */
    public Map<String, Object> loadContentMap(int userid, String key) {
        HashMap<String, Object> map = null;
        try {
            String strKey = "cling_user_content_key_" + userid + "_" +  key;
            Logger.info(logTag, "ContentCache: load map with key: " + strKey);

            String strJSON = null;
            if (null != preferences) {
                strJSON = preferences.getString(strKey, "");
            }

            if (strJSON != null && strJSON.length() > 0) {
                JSONObject reminderJSON = new JSONObject(strJSON);
                map = new HashMap<>();
                JsonUtil.fillMap(reminderJSON, map, (String[]) null);

                Logger.info(logTag, "loadMap(): gotmap: prefix: %s, body: %s", key, map.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    public Map<String, Object> loadContentMap(String key) {
        return loadContentMap(AppState.getInstance().getCachedUserInfo().userId, key);
    }

    /**
     * The three values share one per-user prefix scheme, and each is committed separately.
     */
    public void saveBloodPressure(int hp, int lp, long timestamp) {
        String hpKey = keyForCurrentUser("cling_bloodpressure_hp_key");
        String lpKey = keyForCurrentUser("cling_bloodpressure_lp_key");
        String timestampKey = keyForCurrentUser("cling_bloodpressure_time_key");

        if (hpKey != null) {
            putInt(hpKey, hp);
        }

        if (lpKey != null) {
            putInt(lpKey, lp);
        }

        if (timestampKey != null) {
            putLong(timestampKey, timestamp);
        }
    }

    /**
     * keyForCurrentUser never returns an empty key, so all three goals are written whenever
     * preferences are bound.
     */
    public void saveDailyGoals(int stepGoal, int calGoal, int sleepGoal) {

        String strKey = keyForCurrentUser("cloud_daily_goal_step");
        if (!TextUtils.isEmpty(strKey)) {
            putInt(strKey, stepGoal);
        }

        strKey = keyForCurrentUser("cloud_daily_goal_cal");
        if (!TextUtils.isEmpty(strKey)) {
            putInt(strKey, calGoal);
        }

        strKey = keyForCurrentUser("cloud_daily_goal_sleep");
        if (!TextUtils.isEmpty(strKey)) {
            putInt(strKey, sleepGoal);
        }

    }

    /**
     * Starts from defaults of 5000 steps, 3000 calories and 7*3600 = 25200 seconds of sleep, and
     * returns them unchanged when no preferences are bound. Each stored value replaces its own
     * default.
     */
    public DailyGoal getDailyGoals() {
        DailyGoal dailyGoalRet = new DailyGoal();
        dailyGoalRet.stepGoal = 5000;
        dailyGoalRet.calorieGoal = 3000;
        dailyGoalRet.sleepGoal = 7*3600;

        if (null == preferences) {
            return dailyGoalRet;
        }

        String strKey = keyForCurrentUser("cloud_daily_goal_step");
        if (!TextUtils.isEmpty(strKey)) {
            dailyGoalRet.stepGoal = preferences.getInt(strKey, 5000);
        }

        strKey = keyForCurrentUser("cloud_daily_goal_cal");
        if (!TextUtils.isEmpty(strKey)) {
            dailyGoalRet.calorieGoal = preferences.getInt(strKey, 3000);
        }

        strKey = keyForCurrentUser("cloud_daily_goal_sleep");
        if (!TextUtils.isEmpty(strKey)) {
            dailyGoalRet.sleepGoal = preferences.getInt(strKey, 7*3600);
        }

        return dailyGoalRet;

    }

    public int getBloodPressureHp() {
        String hpKey = keyForCurrentUser("cling_bloodpressure_hp_key");
        if (hpKey != null && null != preferences) {
            return preferences.getInt(hpKey, 0);
        }
        return 0;
    }

    public int getBloodPressureLp() {
        String lpKey = keyForCurrentUser("cling_bloodpressure_lp_key");
        if (lpKey != null && null != preferences) {
            return preferences.getInt(lpKey, 0);
        }
        return 0;
    }

    public long getBloodPressureTime() {
        String timeKey = keyForCurrentUser("cling_bloodpressure_time_key");
        if (timeKey != null && null != preferences) {
            return preferences.getLong(timeKey, 0);
        }
        return 0;
    }

    /**
     * Reads a long with 0 as the default. Unlike the upload-time getters, it has no float
     * fallback.
     */
    public long getLong(String strKey) {
        if (null != preferences) {
            return preferences.getLong(strKey, 0);
        }
        return 0;
    }

    /**
     * Each put helper commits synchronously, writes nothing when no preferences are bound, and
     * ignores the result of commit.
     */
    public void putInt(String strKey, int ikey) {
        if (null != preferences) {
            preferences.edit().putInt(strKey, ikey).commit();
        }
    }

    public int getInt(String strKey) {
        if (null != preferences) {
            return preferences.getInt(strKey, 0);
        }
        return 0;
    }
    public void putLong(String strKey, long lkey) {
        if (null != preferences) {
            preferences.edit().putLong(strKey, lkey).commit();
        }
    }

    public void putBoolean(String strKey, boolean bkey) {
        if (null != preferences) {
            preferences.edit().putBoolean(strKey, bkey).commit();
        }
    }

    public void putFloat(String strKey, float fKey) {
        if (null != preferences) {
            preferences.edit().putFloat(strKey, fKey).commit();
        }
    }

    public void putStringSet(String strKey, Set<String> strSet) {
        if (null != preferences) {
            preferences.edit().putStringSet(strKey, strSet).commit();
        }
    }

    public void putString(String strKey, String strValue) {
        if (null != preferences) {
            preferences.edit().putString(strKey, strValue).commit();
        }
    }
    /**
     * A null key is ignored. Otherwise the key is removed with a synchronous commit.
     */
    public void removeKey(String strKey) {
        if (strKey != null) {
            if (null != preferences) {
                preferences.edit().remove(strKey).commit();
            }
        }
    }

    /**
     * Protected, so a subclass can override it and change where sync times are kept.
     */
    protected String lastSyncTimeKey() {
        return keyForCurrentUser("cling_last_sync_time");
    }

    public void setLastSyncTime(long timestamp) {
        String s = lastSyncTimeKey();
        if (s != null) {
            putLong(s, timestamp);
        }
    }

    /**
     * Returns -1 when no sync time is stored or no preferences are bound, so 0 stays a valid
     * stored time.
     */
    public long getLastSyncTime() {
        String s = lastSyncTimeKey();
        if (s != null) {
            if (null != preferences) {
                return preferences.getLong(s, -1);
            }
        }
        return -1;
    }


    /**
     * Shared by storeUploadTime and getLastUploadTime, so both methods use the same key.
     */
    private String lastUploadTimeKey() {
        return keyForCurrentUser("lastUploadTime");
    }

    public void setLaunchTime(long timestamp) {
        String launchKey = "cling_launchtime_key";
        putLong(launchKey, timestamp);
    }

    public void setClingId(String clingId) {
        String strKey = "clingid";
        putString(strKey, clingId);
    }

    public String getClingId() {
        return getString("clingid");
    }

    /** The bound band's name (GeoUtil.setClingDeviceName keeps it). */
    public String getDeviceName() {
        return getString("cling_device_name");
    }

    /** A third-party headband is bound while its token is kept. */
    public boolean isAffiliateBound() {
        // Checks AppState's in-memory token only, not anything in preferences.
        return !TextUtils.isEmpty(AppState.getInstance().affiliateToken);
    }

    /**
     * This wrapper and the next two use the cached profile's user id through the single-argument
     * content-map methods.
     */
    public void saveUserContent(String key, Map<String, Object> content) {
        saveContentMap(key, content);
    }

    public Map<String, Object> loadUserContent(String key) {
        return loadContentMap(key);
    }

    public void removeUserContent(String key) {
        removeContentMap(key);
    }

    /**
     * Has the same 1000.0f missing-value result as getLastUserLatitude.
     */
    public float getLatitude() {
        return getLastUserLatitude();
    }

    public float getLongitude() {
        return getLastUserLongitude();
    }

    public boolean isLogoutEntry() {
        return isLoggedOut();
    }

    public ArrayList<Integer> getTodayHealthOrder() {
        return getTodayHealthInfoOrder();
    }

    public int getLanguageIndex() {
        return getAppLanguage();
    }

    /** The home screen's background: the profile's dynamic background choice. */
    public int getBackgroundIndex() {
        // Requires a non-null cached profile with a non-null appConfig, since both are
        // dereferenced.
        return AppState.getInstance().getCachedUserInfo().appConfig.dynamicBg;
    }

    /** A band is bound while its Cling id is kept. */
    public boolean isDeviceBound() {
        // Returns true only for a non-empty Cling id. An empty id, which is also what getString
        // returns when no preferences are bound, counts as unbound.
        return !TextUtils.isEmpty(getClingId());
    }

    /** The SDK runs without a signed-in user (ClingSdk.runMode 2). */
    public boolean isRestrictedMode() {
        return com.tortavia.clingsdk.ClingSdk.runMode == 2;
    }

    public void setGoogleMapEnabled(boolean enable) {
        String googleMapSettingKey = keyForCurrentUser("google_map_setting_key");
        putBoolean(googleMapSettingKey, enable);
    }

    /**
     * True when AppState's serial number has at least five characters, because that is when
     * getUserIdSuffix is non-null.
     */
    public boolean hasUserToken() {
        return getUserIdSuffix() != null;
    }

    /**
     * True exactly when AppState's modelName is non-null.
     */
    public boolean hasCurrentUser() {
        return AppState.getInstance().modelName != null;
    }

    /**
     * Appends getCurrentUserId directly to the prefix. With no known user this gives prefix +
     * "-1", for example "cling_reminder_OclockExist_flag-1". A null prefix gives null.
     */
    public String keyWithUserId(String prefix) {
        return prefix != null ? prefix + getCurrentUserId() : null;
    }

    /**
     * The serial number is appended as is. A null serial number yields the text "null" at the end
     * of the key.
     */
    private String disconnectCountKey() {
        return "cling_disconnect_count_key" + AppState.getInstance().serialNumber;
    }

    /**
     * Spaces in the label become underscores. For example, "SD card" gives
     * "cling_last_disk_format_key_SD_card". A null or empty label uses the bare key.
     */
    private String lastDiskFormatKey(String last) {
        if (last != null && last.length() > 0) {
            return "cling_last_disk_format_key" + "_" + last.replace(" ", "_");
        }

        return "cling_last_disk_format_key";
    }

    public void setNewCaloriesStandard(boolean bNewCaloriesStandard) {
        String strKey = keyForCurrentUser("NewCaloriesStandard");
        if (strKey == null) {
            return;
        }
        putBoolean(strKey, bNewCaloriesStandard);
    }

    /**
     * Returns false when nothing is stored or no preferences are bound.
     */
    public boolean isNewCaloriesStandard() {
        String strKey = keyForCurrentUser("NewCaloriesStandard");
        if (strKey == null) {
            return false;
        }
        if (null != preferences) {
            return preferences.getBoolean(strKey, false);
        }

        return false;
    }

    /**
     * The null or empty check never triggers, because keyForCurrentUser always builds a non-empty
     * key.
     */
    public void setNewTempAlarm(int tempAlarm) {
        String tempAlamStr = "NewTempAlarm";
        String strKey = keyForCurrentUser(tempAlamStr);
        if (strKey == null || TextUtils.isEmpty(strKey)) {
            return;
        }
        putInt(strKey, tempAlarm);
    }

    public void setPrivacyPolicyAccepted(boolean acceepted){
        putBoolean("cling_privacy_policy_key", acceepted);
    }

    /**
     * Reads preferences directly without the usual guard, so preferences must already be bound
     * when this is called.
     */
    public boolean isPrivacyPolicyAccepted(){
        return preferences.getBoolean("cling_privacy_policy_key", false);
    }

    public void setHelaSweatLactic(boolean bIsHelaSweatLactic) {
        String tempAlamStr = "HelaSweatLacticFlag";
        String strKey = keyForCurrentUser(tempAlamStr);
        if (strKey == null || TextUtils.isEmpty(strKey)) {
            return;
        }
        putBoolean(strKey, bIsHelaSweatLactic);
    }

    public void setDialogNoPrompt(boolean noPrompt) {
        putBoolean("cling_dialog_no_prompt", noPrompt);
    }

    public boolean isDialogNoPrompt() {
        return getBoolean("cling_dialog_no_prompt");
    }

    /**
     * The caller's key is appended to the per-user prefix, and the current time in milliseconds is
     * stored. A null caller key is ignored.
     */
    public void setPullRefreshTimestamp(String strKey) {
        if (strKey == null) return;
        strKey = keyForCurrentUser("cling_pull_refresh_timestamp_key") + strKey;
        putLong(strKey, DateUtil.getCurrentMillis());
    }

    /**
     * Returns -1 when that key was never stamped or no preferences are bound.
     */
    public long getPullRefreshTimestamp(String strKey) {
        String prefixKey = keyForCurrentUser("cling_pull_refresh_timestamp_key");

        if (null != preferences) {
            return preferences.getLong(prefixKey + strKey, -1);
        }

        return -1;
    }
}
