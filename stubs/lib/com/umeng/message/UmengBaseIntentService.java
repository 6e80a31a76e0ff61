package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Stand-in for Umeng push (not served): the service a push message reaches, as the JSON text of
 * the "body" extra. onMessage hands it to the PushAgent's message handler.
 */
public abstract class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected void onMessage(Context context, Intent intent) {
        try {
            UMessage message = new UMessage(new JSONObject(intent.getStringExtra("body")));
            PushAgent.getInstance(context).getMessageHandler().handleMessage(context, message);
        } catch (Exception e) {
            // a message that is no JSON object is dropped, as the app's own onMessage does
        }
    }
}
