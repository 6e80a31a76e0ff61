/*
 * Classifies the running device by prefix matches on Build.MODEL, upper-cased before comparing,
 * and combines some of those checks with AndroidVersion flags in isSpecialDevice. Every model
 * check returns false when the model string is null or empty.
 */
package com.tortavia.clingsdk.util;

import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {
    private static final String TAG = "s";

    private static String cachedModel;

    private DeviceUtils() {
        // hide public constructor
        Logger.enableTag(TAG);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Any of three upper-cased prefixes matches, so a model such as "vtr-l29" counts as well as
     * "HUAWEI P9".
     */
    public static boolean isHuawei() {
        String model = getModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        } else {
            return
                    model.toUpperCase().startsWith("HUAWEI".toUpperCase())
                    ||
                    model.toUpperCase().startsWith("STF-".toUpperCase()) ||
                    model.toUpperCase().startsWith("VTR-".toUpperCase());
        }
    }

    /**
     * @return true if the model name starts with HUAWEI MT7
     */
    public static boolean isHuaweiMt7() {
        String model = getModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        } else {
            return model.toUpperCase().startsWith("HUAWEI MT7");
        }
    }

    public static boolean isMx5() {
        String model = getModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        } else {
            return model.toUpperCase().startsWith("MX5");
        }
    }

    public static boolean isSamsung() {
        String model = getModel();
        if (TextUtils.isEmpty(model)) {
            return false;
        } else {
            return model.toUpperCase().startsWith("SM");
        }
    }

    /**
     * && binds tighter than ||, so this reads "legacy Android, or a custom ROM on an MX5 or
     * Samsung model", and an MT7 model always gives false; e.g. "SM-G900F" on a custom ROM gives
     * true.
     */
    public static boolean isSpecialDevice() {
       return !isHuaweiMt7() && (
                AndroidVersion.isLegacyAndroid() ||
                AndroidVersion.isCustomRom() && ( isMx5() || isSamsung() )
       );
    }

    public static boolean isCustomRom() {
        return AndroidVersion.isCustomRom();
    }

}
