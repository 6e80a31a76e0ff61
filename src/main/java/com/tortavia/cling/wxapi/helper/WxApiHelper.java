package com.tortavia.cling.wxapi.helper;

import android.content.Context;

/**
 * Registers the app with WeChat for sharing. WeChat's SDK and app can't be had, so this plain
 * stand-in only remembers that the app registered (see WeChatShare beside it).
 */
public final class WxApiHelper {
    private static boolean registered;

    private WxApiHelper() {
    }

    public static void register(Context context) {
        registered = context != null;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
