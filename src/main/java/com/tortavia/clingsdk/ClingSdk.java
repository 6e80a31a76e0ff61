package com.tortavia.clingsdk;

import android.content.Context;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.util.GeoUtil;

/**
 * Entry point of the SDK: the application hands in its context once at start.
 */
public class ClingSdk {
    /** 2 runs the SDK without a signed-in user (records are stored under user 1000). */
    public static int runMode = 0;
    public static boolean sdkLoggingEnabled = true;
    public static boolean pushEnabled = true;
    public static int appIcon;
    public static int notificationIcon;

    private ClingSdk() {
    }

    /** Binds the SDK's settings and database to the application's context. */
    public static void init(Context context, String appKey, String appSecret) {
        GeoUtil.initCache(context);
        ClingDatabase.getInstance().resetInstance();
    }

    public static void setAppIcon(int resId) {
        appIcon = resId;
    }

    public static void setNotificationIcon(int resId) {
        notificationIcon = resId;
    }

    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }
}
