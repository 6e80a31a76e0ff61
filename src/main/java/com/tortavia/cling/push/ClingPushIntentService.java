/*
 * Receives Umeng push messages, parses the "body" extra as JSON into a UMessage, and logs the raw
 * body and its custom field.
 */
package com.tortavia.cling.push;

import android.content.Context;
import android.content.Intent;

import com.tortavia.cling.util.LogUtil;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class ClingPushIntentService extends UmengBaseIntentService {
    private static final String TAG = ClingPushIntentService.class.getName();

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        final String tag = TAG;
        // The tag is registered again on every message, before the logging below.
        LogUtil.registerTag(tag);
        try {
            // Any exception from a missing or malformed body is caught below and logged as an
            // error, so none propagates.
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            LogUtil.debug(tag, "message=" + message);      //消息体
            LogUtil.debug(tag, "custom=" + msg.custom);    //自定义消息的内容
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }
}
