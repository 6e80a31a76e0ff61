package com.umeng.message;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Umeng push (not served). One agent per process: register hands out a device token
 * made on this phone, and the handlers the app sets receive the messages that reach
 * UmengBaseIntentService.
 */
public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private String deviceToken;
    int appStarts;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(deviceToken);
        }
    }

    /** Umeng counts app starts for its statistics; the stand-in keeps the count. */
    public void onAppStart() {
        appStarts++;
    }

    /** The device token that register handed out, null before. */
    public String getRegistrationId() {
        return deviceToken;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
