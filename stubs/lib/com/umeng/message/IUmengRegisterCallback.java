package com.umeng.message;

/**
 * Stand-in for Umeng push (not served): told the device token once PushAgent.register is done.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String description);
}
