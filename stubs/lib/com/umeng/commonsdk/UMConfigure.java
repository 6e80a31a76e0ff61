package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK (not served): keeps the app key and the log switch that the
 * app sets; there is no Umeng server to report to.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static String appKey;
    static boolean logEnabled;

    public static void init(Context context, int deviceType, String pushSecret) {
        appKey = pushSecret;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
