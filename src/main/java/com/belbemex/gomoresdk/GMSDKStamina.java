/*
 * Gates the native engine on a stored check record for each device and platform key, and passes a
 * validated user profile to it. The constructor reads an encrypted string set from the default
 * SharedPreferences, finds or adds the "deviceId_platformKey_attempts" entry for this device,
 * picks endpoints, and sends a request through ApiClient. The reply then updates the stored
 * counter and calls jniCheckSuccess or jniCheckFail before reporting to ResultCallback. Keys, ids,
 * URLs and JSON field names all come from native methods in the library loaded by the static
 * block.
 */
package com.belbemex.gomoresdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import codec.KeyCipher;
import codec.TextCodec;

public class GMSDKStamina {

    public enum Gender { GMMale, GMFemale }
    public enum SportType { GMRunning, GMRunningIndoor, GMCycling, GMCyclingIndoor }

    private SharedPreferences prefs;
    private Set<String> deviceKeys;
    private int sportCode;
    /**
     * -1 stands for "no usable counter". Both constructor loops overwrite it from the entries they
     * decrypt, and the reply callbacks read and update it.
     */
    int attempts = -1;

    static { System.loadLibrary("Main_jni"); }

    public GMSDKStamina(final String platformKey, final String clientId, final String userId, final String deviceId, Context context, final ResultCallback callback) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The set is stored under a preference name taken from jniDeviceKey; if nothing is stored
        // yet, an empty set is used.
        deviceKeys = prefs.getStringSet(jniDeviceKey(), new HashSet<>());

        boolean exists = false;

        // Entries are encrypted "deviceId_platformKey_attempts" strings; a plain-text entry clears the stored set.
        for (String key : deviceKeys) {

            if(key.split("_").length == 3) {
                prefs.edit().remove(jniDeviceKey()).apply();
                continue;
            }

            try {
                // Entries are encrypted with the private key (see below) and decrypted here with
                // the public key. Entries that fail to decode, decrypt or parse are skipped by the
                // catch. After this loop, attempts holds the counter of the last entry parsed,
                // which is not necessarily this device's entry.
                byte[] lon = KeyCipher.decrypt(TextCodec.decode(key), jniPublicKey());
                String[] parts = new String(lon).split("_");
                String id = parts[0];
                String key3 = parts[1];
                attempts = Integer.parseInt(parts[2]);
                if (id.equals(deviceId) && key3.equals(platformKey)) {
                    exists = true;
                }

            } catch (Exception e) {

            }

        }

        // The new entry takes the current attempts value; with no earlier entries it is
        // "dev_pk_-1". It is only saved when a callback calls saveDeviceKeys. If encryption
        // throws, the plain string is added, and the next construction treats it as a plain-text
        // entry.
        if(!exists) {
            String lon = deviceId + "_" + platformKey + "_" + String.valueOf(attempts);
            try {
                lon = TextCodec.encode(KeyCipher.encrypt(lon.getBytes(), jniPrivateKey()));
            } catch (Exception e) {

            }
            deviceKeys.add(lon);
        }

        // Second pass: only the first entry that matches both the device and the platform key
        // sends a request, because of the break at the end. attempts then holds that entry's
        // counter.
        for (final String key : deviceKeys) {

            try {
                byte[] lon = KeyCipher.decrypt(TextCodec.decode(key), jniPublicKey());
                String[] parts = new String(lon).split("_");
                if(parts.length != 3) {
                    continue;
                }
                String id = parts[0];
                String key3 = parts[1];
                attempts = Integer.parseInt(parts[2]);


                if (id.equals(deviceId) && key3.equals(platformKey)) {



                    String string = "";
                    String string2 = "";



                    // The primary URL is chosen by platform key index 0, 1, 2, 3 or 6. If none
                    // matches, string stays "", new URL("") throws inside HttpTask, and the
                    // outcome is onNoResponse.
                    if (platformKey.equals(jniPlatformKey(0))) {
                        string = jniCloudUrl(0);
                    } else if (platformKey.equals(jniPlatformKey(1))) {
                        string = jniCloudUrl(1);
                    } else if (platformKey.equals(jniPlatformKey(2))) {
                        string = jniCloudUrl(2);
                    } else if (platformKey.equals(jniPlatformKey(3))) {
                        string = jniCloudUrl(3);
                    } else if (platformKey.equals(jniPlatformKey(6))) {
                        string = jniCloudUrl(6);
                    }

                    // A second URL is set only for the client id from jniClientId together with
                    // platform keys 2 or 3; otherwise string2 stays "" and ApiClient uses string
                    // alone.
                    if (clientId.equals(jniClientId())) {
                        if (platformKey.equals(jniPlatformKey(2))) {
                            string2 = jniCloudUrl(4);
                        } else if (platformKey.equals(jniPlatformKey(3))) {
                            string2 = jniCloudUrl(5);
                        }

                    }

                    ApiClient apiClient = new ApiClient();
                    apiClient.sendRequest(string, string2, clientId, userId, deviceId, jniPublicKey(), new StaminaCallback() {
                        @Override
                        public void onSuccess() {
                            // Success replaces this entry with a counter of 0, so later failures
                            // count up again from zero.
                            String lon = deviceId + "_" + platformKey + "_" + String.valueOf(0);
                            try {
                                lon = TextCodec.encode(KeyCipher.encrypt(lon.getBytes(), jniPrivateKey()));
                            } catch (Exception e) {

                            }
                            deviceKeys.remove(key);
                            deviceKeys.add(lon);
                            saveDeviceKeys();
                            jniCheckSuccess();
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(int lon) {

                            // Status 10006 fails with 20003 and leaves the stored counter
                            // untouched. Every other status follows the same path as onNoResponse.
                            if(lon == 10006) {
                                jniCheckFail();
                                callback.onFailure(20003);
                            } else {
                                // A counter of -1 (a fresh entry) fails with 20002 and saves
                                // nothing.
                                if(attempts == -1) {
                                    jniCheckFail();
                                    callback.onFailure(20002);
                                    return;
                                }
                                attempts++;
                                String lon2 = deviceId + "_" + platformKey + "_" + String.valueOf(attempts);
                                deviceKeys.remove(key);

                                try {
                                    lon2 = TextCodec.encode(KeyCipher.encrypt(lon2.getBytes(), jniPrivateKey()));
                                } catch (Exception e) {

                                }
                                deviceKeys.add(lon2);
                                saveDeviceKeys();

                                // Example: a stored 3 becomes 4 and still succeeds, while a stored
                                // 10 becomes 11, is saved, and fails with 20003. Starting from 0,
                                // ten failed checks in a row are tolerated.
                                if(attempts >= 0 && attempts <= 10) {
                                    jniCheckSuccess();
                                    callback.onSuccess();
                                } else if(attempts > 10) {
                                    jniCheckFail();
                                    callback.onFailure(20003);
                                }

                            }
                        }

                        @Override
                        public void onNoResponse() {

                            // With no usable reply, the same counter rules as the generic error
                            // path apply.
                            if(attempts == -1) {
                                jniCheckFail();
                                callback.onFailure(20002);
                                return;
                            }
                            attempts++;
                            String lon = deviceId + "_" + platformKey + "_" + String.valueOf(attempts);

                            try {
                                lon = TextCodec.encode(KeyCipher.encrypt(lon.getBytes(), jniPrivateKey()));
                            } catch (Exception e) {

                            }
                            deviceKeys.remove(key);
                            deviceKeys.add(lon);
                            saveDeviceKeys();

                            if(attempts >= 0 && attempts <= 10) {
                                jniCheckSuccess();
                                callback.onSuccess();
                            } else if(attempts > 10) {
                                jniCheckFail();
                                callback.onFailure(20003);
                            }

                        }
                    });
                    // Stops after the first matching entry, so at most one request is sent per
                    // construction.
                    break;

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * commit writes the whole in-memory set synchronously, replacing what is stored under the
     * jniDeviceKey name.
     */
    private void saveDeviceKeys() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(jniDeviceKey(), deviceKeys);
        editor.commit();
    }

    /**
     * Returns 0 on success, or the first failing check: age 10–100 (30001), resting HR 10–300
     * (30002), height 100–300 (30003), maxHR at most 100 (30004), then the stat_jalur values
     * (30005). weight and timeInAnaerobic are not checked. stat_jalur must be encoded, encrypted
     * JSON with the three fields named by jniJsonKey(1..3); otherwise host stays "".
     */
    public int initUserProfile(int age, Gender gender, int restingHR, int height, int weight, int maxHR, SportType sportType, int timeInAnaerobic, String stat_jalur, double totalAvgSpeed, int batasKetahanan, boolean isRecalculation) {

        String host = "";
        try {
            byte[] lon = KeyCipher.decrypt(TextCodec.decode(stat_jalur), jniPublicKey());
            String str = new String(lon);
            JSONObject jo = new JSONObject(str);
            if(!jo.isNull(jniJsonKey(1)) && !jo.isNull(jniJsonKey(2)) && !jo.isNull(jniJsonKey(3))) {
                host = jo.getString(jniJsonKey(1)) + ":" + jo.getString(jniJsonKey(2)) + ":" + jo.getString(jniJsonKey(3));
            }
        } catch (Exception e) {

        }

        if(age < 10 || age > 100) {
            return 30001;
        }

        if(restingHR < 10 || restingHR > 300) {
            return 30002;
        }

        if(height < 100 || height > 300) {
            return 30003;
        }


        // Any maxHR up to 100 passes, including zero or negative values; for example, 190 returns
        // 30004.
        if(maxHR > 100) {
            return 30004;
        }

        // "".split(":") gives one part, so a missing or undecryptable stat_jalur returns 30005.
        String[] parts = host.split(":");

        if(parts.length != 3) {
            return 30005;
        }

        // Non-numeric parts throw NumberFormatException here. It is not caught, so it reaches the
        // caller.
        double host_a_value = Double.parseDouble(parts[0]);
        double host_b_value = Double.parseDouble(parts[1]);
        int tim_host_value = Integer.parseInt(parts[2]);
        if(host_a_value <= 0) {
            return 30005;
        }

        if(host_b_value <= 0) {
            return 30005;
        }

        if (tim_host_value <= 0) {
            return 30005;
        }

        // A null gender leaves 0, the same value used for GMFemale.
        int populateGender = 0;

        if (gender == Gender.GMMale) {
            populateGender = 1;
        } else if (gender == Gender.GMFemale) {
            populateGender = 0;
        }

        // The default of 31 also covers a null sportType.
        sportCode = 31;

        if (sportType == SportType.GMRunning) {
            sportCode = 31;
        } else if (sportType == SportType.GMRunningIndoor) {
            sportCode = 32;
        } else if (sportType == SportType.GMCycling) {
            sportCode = 21;
        } else if (sportType == SportType.GMCyclingIndoor) {
            sportCode = 22;
        }


        // Speeds below 10, for example 8.5, are replaced with -1 before the native call.
        if(totalAvgSpeed < 10) {
            totalAvgSpeed = -1;
        }

        jniInitUser(age, populateGender, restingHR, height, weight, sportCode, maxHR, host_a_value, host_b_value, tim_host_value, timeInAnaerobic, totalAvgSpeed);

        // Recalculation calls jniInitUser a second time, replacing a, b and the anaerobic time
        // with native values computed from batasKetahanan (widened to long).
        if (isRecalculation) {
            host_a_value = jniANow(batasKetahanan);
            host_b_value = jniBNow(batasKetahanan);
            double anaerobicTime = jniAnaerobicFromElapsedSeconds(batasKetahanan);
            jniInitUser(age, populateGender, restingHR, height, weight, sportCode, maxHR, host_a_value, host_b_value, tim_host_value, anaerobicTime, totalAvgSpeed);
        }

        return 0;
    }

    native String jniPublicKey();
    native String jniPrivateKey();
    native String jniClientId();
    native String jniDeviceKey();
    native String jniPlatformKey(int Index);
    native String jniCloudUrl(int Index);
    native String jniJsonKey(int Index);
    native void jniCheckSuccess();
    native void jniCheckFail();
    native void jniInitUser(int age, int gender, int restinghr, int height, int weight, int sportType, int maxHR, double a, double b, int t, double anaerobicTime, double jalurAvgSpeed);
    native double jniAnaerobicFromElapsedSeconds(long batasKetahanan);
    native double jniANow(long batasKetahanan);
    native double jniBNow(long batasKetahanan);
}
