package com.tortavia.cling.wxapi.share;

import android.graphics.Bitmap;

/**
 * Shares an image to WeChat: scene 0 is a chat, scene 1 the friends' timeline. WeChat's SDK and
 * app can't be had, so this plain stand-in only keeps a copy of the last image offered and its
 * scene, as the request WeChat would receive.
 */
public final class WeChatShare {
    private static Bitmap lastImage;
    private static int lastScene = -1;

    private WeChatShare() {
    }

    /** The caller may recycle the bitmap once this returns, so a copy is kept. */
    public static void shareImage(Bitmap bitmap, int scene) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        lastImage = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        lastScene = scene;
    }

    public static Bitmap getLastImage() {
        return lastImage;
    }

    public static int getLastScene() {
        return lastScene;
    }
}
