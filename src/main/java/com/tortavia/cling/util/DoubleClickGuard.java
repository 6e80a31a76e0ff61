/*
 * Keeps the last click time and id in static fields shared by all callers, and reports a repeat
 * when the same id comes again within the window.
 */
package com.tortavia.cling.util;

/**
 * 快速点击工具类
 */

public class DoubleClickGuard {
    // 上一次点击时间
    private static long lastClickTime;
    private static long intervalMillis = 5000L;
    private static int lastClickId = -1;

    public static boolean isDoubleClick() {
        return isDoubleClickWithin(-1, intervalMillis);
    }

    public static boolean isDoubleClickWithin(int clickId, long millis) {
        long currentTime = System.currentTimeMillis();
        long timeD = lastClickTime;
        // A repeat does not update the stored time, so the window runs from the last accepted
        // click, and a different id is always accepted.
        if (lastClickId == clickId && timeD > 0 && (currentTime - timeD < millis)) {
            LogUtil.info("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = currentTime;
        lastClickId = clickId;
        return false;
    }

}
