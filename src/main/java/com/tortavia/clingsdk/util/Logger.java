/*
 * Sends tagged messages to logcat and to GeoUtil.writeLog, but only for tags registered through
 * enableTag. Each public log method checks the tag and formats the message. It prints to logcat
 * when the global switches allow, then hands the raw pattern and arguments to writeLog, which
 * formats them again and adds the current time. The public enabled flag and
 * ClingSdk.sdkLoggingEnabled gate the output, and writeLog also needs initialized to be true.
 */
package com.tortavia.clingsdk.util;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import com.tortavia.clingsdk.ClingSdk;

/**
 * Tag-filtered logging to logcat and to the SDK log writer.
 */
public abstract class Logger {
    protected static boolean initialized = false;
    /**
     * Tags match by String equality; a tag never passed to enableTag, or later removed by
     * disableTag, silences every log method for that tag.
     */
    protected static Set<String> enabledTags = new HashSet<String>();
    private static String TAG = "r";

    /**
     * Global switch read by every output path; false suppresses both logcat and writeLog output
     * while the registered tags stay in place.
     */
    public static boolean enabled = true;

    protected Logger() {

    }

    public static void setup(Context context, String logPath) {

    }

    /**
     * String.format runs only when arguments are present, so a pattern like "50% done" with no
     * arguments comes back unchanged instead of being parsed as a format.
     */
    protected static String formatMessage(String pattern, Object... arguments) {
        String result;
        if (arguments != null && arguments.length > 0) {
            result = String.format(pattern, arguments);
        } else {
            result = pattern;
        }
        return result;
    }

    public static void enableTag(String tag) {
        // Recreates the set if it was nulled, so registering a tag still works.
        if (enabledTags == null) {
            enabledTags = new HashSet<String>();
        }
        if (!isTagEnabled(tag)) {
            enabledTags.add(tag);
        }
    }

    public static void disableTag(String tag) {
        if (isTagEnabled(tag)) {
            enabledTags.remove(tag);
        }
    }

    private static boolean isTagEnabled(String tag) {
        return enabledTags != null && enabledTags.contains(tag);
    }

    /**
     * Verbose log message.
     *
     * @param tag Log tag
     * @param pattern Message or template
     */
    public static void verbose(String tag, String pattern, Object... arguments) {
        if (isTagEnabled(tag)) {
            String text = formatMessage(pattern, arguments);

            if (ClingSdk.sdkLoggingEnabled && enabled) {
                Log.v(tag, text);
            }

            writeLog(Log.VERBOSE, tag, pattern, arguments);
        }
    }

    /**
     * Debug log message.
     *
     * @param tag Log tag
     * @param pattern Message or template
     */
    public static void debug(String tag, String pattern, Object... arguments) {
        // Debug text reaches logcat at info priority. Unlike verbose and info, debug, warn and
        // error print to logcat without checking ClingSdk.sdkLoggingEnabled.
        if (isTagEnabled(tag)) {
            String text = formatMessage(pattern, arguments);

            if (enabled) {
                Log.i(tag, text);
            }
            writeLog(Log.INFO, tag, pattern, arguments);
        }
    }

    /**
     * Information log message.
     *
     * @param tag Log tag
     * @param pattern Message or template
     */
    public static void info(String tag, String pattern, Object... arguments) {
        if (isTagEnabled(tag)) {
            if (ClingSdk.sdkLoggingEnabled && enabled) {
                Log.i(tag, formatMessage(pattern, arguments));
            }

            writeLog(Log.DEBUG, tag, pattern, arguments);
        }
    }

    /**
     * Warning log message.
     *
     * @param tag Log tag
     * @param pattern Message or template
     */
    public static void warn(String tag, String pattern, Object... arguments) {
        if (isTagEnabled(tag)) {
            String text = formatMessage(pattern, arguments);

            if (enabled) {
                Log.w(tag, text);
            }
            writeLog(Log.WARN, tag, pattern, arguments);
        }
    }

    /**
     * Error log message.
     *
     * @param tag Log tag
     * @param pattern Message or template
     */
    public static void error(String tag, String pattern, Object... arguments) {
        if (isTagEnabled(tag)) {
            String text = formatMessage(pattern, arguments);

            if (enabled) {
                Log.e(tag, text);
            }

            writeLog(Log.ERROR, tag, pattern, arguments);
        }
    }

    /**
     * Prints bytes as two-digit hex values, each followed by a space, sixteen to a line through
     * info. A byte of -1 prints as ff, and 20 bytes give one line of 16 values and one of 4.
     * Because lines go through info, they also need ClingSdk.sdkLoggingEnabled. bytes must be
     * non-null.
     */
    public static void dumpBytes(String tag, byte[] bytes) {

        if (isTagEnabled(tag)) {
            if (enabled) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < bytes.length; i++) {

                    sb.append(String.format("%02x ", bytes[i]));

                    if ((i + 1) % 16 == 0) {
                        info(tag, sb.toString());

                        sb = new StringBuilder();
                    }
                }

                if (sb.length() > 0 && enabled) {
                    info(tag, sb.toString());
                }
            }
        }
    }

    /**
     * The message is formatted again from pattern and arguments instead of reusing the caller's
     * text, then stamped with DateUtil.getCurrentMillis.
     */
    protected static void writeLog(int logLevel, String tag, String pattern, Object... arguments) {
        if (initialized && ClingSdk.sdkLoggingEnabled) {
            if (enabled) {
                String text = formatMessage(pattern, arguments);
                GeoUtil.writeLog(logLevel, DateUtil.getCurrentMillis(), tag, text);
            }
        }
    }
}
