package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng push statistics (not served): counts the clicks it is told of; there is no
 * Umeng server to send them to.
 */
public class UTrack {
    private static UTrack instance;

    int clickCount;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        clickCount++;
    }
}
