/*
 * Eagerly created singleton reached through getInstance. Its static methods take an activity,
 * share content, or activity-result arguments and return nothing.
 */
package com.tortavia.cling.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tortavia.cling.util.LogUtil;

public class ShareManager {
    private static final String TAG = "a";
    /**
     * Created during class initialisation, so the constructor's trace log runs once, when the
     * class is first used.
     */
    private static final ShareManager INSTANCE = new ShareManager();

    private ShareManager() {
        LogUtil.trace(TAG);

    }

    public static ShareManager getInstance() { return INSTANCE; }

    public static void bindActivity(Activity activity) {
    }

    public static void unbindActivity(Activity activity) {
    }

    public static void shareImage(Context mContext, final String body, final Bitmap bitmap){
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
