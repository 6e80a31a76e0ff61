package com.tortavia.cling.util;

import com.tortavia.clingsdk.util.ClingSDKLogger;

/**
 * Adds only an enable switch. The logging calls used elsewhere come from ClingSDKLogger.
 */
public final class LogUtil extends ClingSDKLogger {

    // ================================================================================
    // Static Fields
    // ================================================================================

    protected static no.nordicsemi.android.log.a_2 logger;
    private static String TAG = "u";

    // ================================================================================
    // Constructors
    // ================================================================================

    private LogUtil() {}

    // ================================================================================
    // Static Enablers
    // ================================================================================

    public static void setEnabled(boolean enabled) {
        // Writes the inherited initialized flag directly. Nothing else changes.
        LogUtil.initialized = enabled;
    }

}
