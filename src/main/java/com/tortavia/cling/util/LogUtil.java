/*
 * Static logging helper built on ClingSDKLogger. A boolean switch turns logging on or off
 * globally, and a long set of alias methods forward either to the inherited enableTag(String) or
 * to the inherited debug, info and error writers. No alias holds logic of its own, so changing how
 * a tag or message is handled means changing the inherited method it forwards to.
 */
package com.tortavia.cling.util;

import com.tortavia.clingsdk.util.ClingSDKLogger;

public class LogUtil extends ClingSDKLogger {

    // ================================================================================
    // Static Fields
    // ================================================================================

    protected static no.nordicsemi.android.log.ILogSession logger;
    private static String TAG = "u";

    // ================================================================================
    // Constructors
    // ================================================================================

    protected LogUtil() {}

    // ================================================================================
    // Static Enablers
    // ================================================================================

    public static void setEnabled(boolean enabled) {
        // Writes the static initialized field reached through LogUtil, which is the same field
        // ClingSDKLogger holds, so the switch applies to every caller of either class and not to a
        // single tag.
        LogUtil.initialized = enabled;
    }

    public static void enableTag(boolean enabled) {
        // The boolean overload only flips the same global flag as setEnabled(boolean) and touches
        // no tag. A String argument instead resolves to the inherited enableTag(String), which
        // every tag alias below relies on.
        setEnabled(enabled);
    }

    // ================================================================================
    // Other names the callers use: a tag is switched on, or a message goes to debug/info/error
    // ================================================================================

    public static void setEnabled(String tag) { enableTag(tag); }
    /**
     * Each of these one-line aliases passes its tag unchanged to the inherited enableTag(String);
     * they differ only in the name callers use.
     */
    public static void trace(String tag) { enableTag(tag); }
    public static void log(String tag) { enableTag(tag); }
    public static void setTag(String tag) { enableTag(tag); }
    public static void setLogTag(String tag) { enableTag(tag); }
    public static void logTag(String tag) { enableTag(tag); }
    public static void addTag(String tag) { enableTag(tag); }
    public static void enableLogTag(String tag) { enableTag(tag); }
    public static void register(String tag) { enableTag(tag); }
    public static void registerTag(String tag) { enableTag(tag); }
    public static void init(String tag) { enableTag(tag); }
    public static void initTag(String tag) { enableTag(tag); }
    public static void enter(String tag) { enableTag(tag); }
    public static void enterActivity(String tag) { enableTag(tag); }
    public static void logEnter(String tag) { enableTag(tag); }
    public static void logEntry(String tag) { enableTag(tag); }
    public static void logCreate(String tag) { enableTag(tag); }
    public static void logLifecycle(String tag) { enableTag(tag); }
    public static void logTrace(String tag) { enableTag(tag); }
    public static void traceEntry(String tag) { enableTag(tag); }
    public static void a(String tag) { enableTag(tag); }
    public static void logStart(String tag) { enableTag(tag); }

    /**
     * Message aliases: logInfo goes to info, e goes to error, and every other one goes to debug.
     * Each passes pattern and arguments through untouched, so any formatting is left to the
     * inherited method.
     */
    public static void log(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void d(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void print(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void b(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void logDebug(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void logFormat(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void debugFormat(String tag, String pattern, Object... arguments) { debug(tag, pattern, arguments); }
    public static void logInfo(String tag, String pattern, Object... arguments) { info(tag, pattern, arguments); }
    public static void e(String tag, String pattern, Object... arguments) { error(tag, pattern, arguments); }

}
