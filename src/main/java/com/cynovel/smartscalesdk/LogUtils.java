/*
 * Wraps android.util.Log behind one static on/off flag shared by all callers. Each level method
 * returns at once when logging is off. Otherwise it builds a tag from the calling class's simple
 * name, method and line, prefixed with tag when that is non-empty.
 */
package com.cynovel.smartscalesdk;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    /**
     * Public and mutable; a null or empty value drops the prefix from every tag.
     */
    public static String tag = "x_log";

    private static boolean enabled = true;

    public static void debug(String msg) {

        if (!isEnabled()) {
            return;
        }

        Log.d(buildCallerTag(), msg);
    }

    public static void setEnabled(boolean isEnable) {
        enabled = isEnable;
    }

    private static boolean isEnabled() {
        return enabled;
    }

    // 以调用者的类名、方法名和行号组成日志标签
    private static String buildCallerTag() {
        StackTraceElement[] traces = new Throwable().getStackTrace();
        // Index 0 is buildCallerTag, index 1 the level method, index 2 its caller. That holds only
        // when this is reached through debug, error, info or warn.
        StackTraceElement caller = traces[2];
        String className = caller.getClassName();
        // lastIndexOf returns -1 when there is no dot, so substring(0) keeps the whole name;
        // anonymous classes keep their suffix, e.g. BluetoothLeService$1.
        String stripClassName = className.substring(className.lastIndexOf(".") + 1);

        // Produces tags such as "x_log:BluetoothLeService.connect(L:n)", where n is the caller's
        // source line.
        String callerTag = String.format("%s.%s(L:%d)", stripClassName, caller.getMethodName(), caller.getLineNumber());
        return !TextUtils.isEmpty(tag) ? tag + ":" + callerTag : callerTag;
    }

    public static void error(String msg) {

        if (!isEnabled()) {
            return;
        }

        Log.e(buildCallerTag(), msg);
    }

    public static void info(String msg) {

        if (!isEnabled()) {
            return;
        }

        Log.i(buildCallerTag(), msg);
    }

    public static void warn(String msg) {

        if (!isEnabled()) {
            return;
        }

        Log.w(buildCallerTag(), msg);
    }
}
