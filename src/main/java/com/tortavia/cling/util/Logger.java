package com.tortavia.cling.util;

/**
 * The app's logger under the name some screens use: the same calls as LogUtil.
 */
public final class Logger extends LogUtil {

    private Logger() {}
}
