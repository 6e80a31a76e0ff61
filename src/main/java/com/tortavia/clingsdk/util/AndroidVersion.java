/*
 * Answers feature questions by comparing the phone's SDK level, read once into SDK when the class
 * loads, with the Build.VERSION_CODES thresholds, and checks the maker string for a non-Google
 * ROM. Many methods are aliases of one comparison: all five Nougat names go through isAtLeastN,
 * and needsUnsaveWarning and isAtLeastMarshmallow go through isAtLeastM. Changing a threshold in
 * the base method therefore changes every alias.
 */
package com.tortavia.clingsdk.util;

import android.os.Build;

/**
 * Checks on the phone's Android version and ROM.
 */
public class AndroidVersion {
    /**
     * The SDK level cannot change while the app runs, so reading it once is enough.
     */
    private static final int SDK = Build.VERSION.SDK_INT;

    /**
     * isLegacyAndroid and supportsStatusBarColor split at the same level, so each is always the
     * negation of the other.
     */
    public static boolean isLegacyAndroid() { return SDK < Build.VERSION_CODES.LOLLIPOP; }
    public static boolean supportsStatusBarColor() { return SDK >= Build.VERSION_CODES.LOLLIPOP; }
    public static boolean supportsNotificationCategory() { return SDK >= Build.VERSION_CODES.LOLLIPOP; }
    /**
     * KitKat, one level below the Lollipop checks above.
     */
    public static boolean supportsNotificationExtras() { return SDK >= Build.VERSION_CODES.KITKAT; }
    public static boolean isAtLeastM() { return SDK >= Build.VERSION_CODES.M; }
    public static boolean isAtLeastMarshmallow() { return isAtLeastM(); }
    /** BLE scans need location on from Android 6, so unsaved tracks need a warning there. */
    public static boolean needsUnsaveWarning() { return isAtLeastM(); }
    public static boolean isAtLeastN() { return SDK >= Build.VERSION_CODES.N; }
    public static boolean isAtLeastNougat() { return isAtLeastN(); }
    public static boolean isAndroidN() { return isAtLeastN(); }
    public static boolean isNougatOrAbove() { return isAtLeastN(); }
    public static boolean isNougatOrLater() { return isAtLeastN(); }
    public static boolean supportsIncallNotifications() { return isAtLeastN(); }
    public static boolean supportsNotificationChannels() { return SDK >= Build.VERSION_CODES.O; }
    /** TelecomManager.endCall exists from Android 9. */
    public static boolean isTelecomEndCallAvailable() { return SDK >= Build.VERSION_CODES.P; }
    public static boolean isAtLeastQ() { return SDK >= Build.VERSION_CODES.Q; }

    /** A maker's own ROM rather than Google's. */
    public static boolean isCustomRom() {
        // A null manufacturer counts as not custom. Case is ignored, so Google and GOOGLE both
        // give false, and so does unknown.
        return Build.MANUFACTURER != null && !Build.MANUFACTURER.equalsIgnoreCase("google")
                && !Build.MANUFACTURER.equalsIgnoreCase("unknown");
    }
}
