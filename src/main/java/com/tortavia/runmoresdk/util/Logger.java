/*
 * Static logging gate over android.util.Log: a message prints only if its tag was registered with
 * enableTag and the global enabled flag is true. Each level method checks the tag first and
 * formats only after that check. Formatting goes through String.format only when arguments are
 * given, so a message without arguments may contain a bare percent sign. logHex dumps bytes as hex
 * rows at debug level.
 */
package com.tortavia.runmoresdk.util;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

abstract public class Logger {
    public static boolean enabled = true;
    protected static Set<String> enabledTags = new HashSet<>();
    private static String TAG = "f";

    protected Logger() {
    }

    public static void logInfo(final String tag, final String call, final Object... args) {
        // Only tags passed to enableTag are printed; every other tag returns here before
        // formatting.
        if (!isTagEnabled(tag)) return;
        String formatted = Logger.format(call, args);

        if (Logger.enabled) {
            Log.i(tag, formatted);
        }
    }

    public static boolean isTagEnabled(String tag) {
        return enabledTags != null && enabledTags.contains(tag);
    }

    /**
     * Creates the set again if it was set to null; adding the same tag twice still leaves one
     * entry.
     */
    public static void enableTag(String tag) {
        if (enabledTags == null) {
            enabledTags = new HashSet<>();
        }
        if (!isTagEnabled(tag)) {
            enabledTags.add(tag);
        }
    }

    public static void logInfoTagged(final String tag, final String call, final Object... args) {
        if (!isTagEnabled(tag)) return;
        String formatted = Logger.format(call, args);

        if (Logger.enabled) {
            Log.i(tag, formatted);
        }
    }

    public static void logWarn(String tag, final String call, final Object... args) {
        if (!isTagEnabled(tag)) return;
        String formatted = Logger.format(call, args);

        if (Logger.enabled) {
            Log.w(tag, formatted);
        }
    }

    public static void logError(String tag, final String call, final Object... args) {
        if (!isTagEnabled(tag)) return;
        String formatted = Logger.format(call, args);
        if (Logger.enabled) {
            Log.e(tag, formatted);
        }
    }

    /**
     * A null or empty argument array returns the text unchanged.
     */
    protected static String format(String call, Object... args) {
        if (args == null || args.length <= 0) {
            return call;
        } else {
            return String.format(call, args);
        }
    }

    /**
     * Prints two-digit hex, sixteen bytes per line; for example, 20 bytes give one line of 16 and
     * a final line of 4. An empty array prints nothing.
     */
    public static void logHex(String tag, byte[] bytes) {
        if (!isTagEnabled(tag)) return;
        if (Logger.enabled) {

            StringBuilder b = new StringBuilder();
            int i = 0;
            while (i < bytes.length) {
                b = b.append(String.format("%02x ", bytes[i]));
                i++;
                if (i % 16 == 0) {
                    Log.d(tag, b.toString());
                    b = new StringBuilder();
                }
            }
            if (b.length() > 0) {
                if (Logger.enabled) {
                    Log.d(tag, b.toString());
                }
            }
        }
    }
}
