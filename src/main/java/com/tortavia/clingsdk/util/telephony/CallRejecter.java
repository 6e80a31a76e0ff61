/*
 * Ends the current incoming call. endIncomingCall stores the context, clears endCalled and uses
 * TelecomManager.endCall when AndroidVersion reports it available; otherwise it takes the
 * reflective route into the hidden ITelephony interface. Only the reflective route reports to the
 * shared callback, whose onSuccess marks the call ended and silences the ringer through
 * RingerHelper; the telecom route leaves the ringer alone. All state is static, so each call
 * replaces the stored context.
 */
package com.tortavia.clingsdk.util.telephony;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.telecom.TelecomManager;

import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.ringer.RingerHelper;

import java.lang.reflect.Method;

public class CallRejecter {


    private static final String TAG = "a";
    private static Context appContext;
    private static boolean endCalled;
    private static Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            // appContext was set by endIncomingCall just before, so the ringer helper gets that
            // same context.
            endCalled = true;
            RingerHelper.silenceRinger(appContext);
        }

        @Override
        public void onFailure() {
            if (endCalled) {
            }
        }
    };


    private CallRejecter() {
    }


    public static void endIncomingCall(Context context) {
        appContext = context;
        endCalled = false;
        if (AndroidVersion.isTelecomEndCallAvailable()) {
            endCallTelecom(context);
        } else {
            endCallReflective(context, callback);
        }
    }

    /**
     * Builds a ServiceManager proxy with ServiceManagerNative.asInterface over a local Binder and
     * asks it for the "phone" service. That binder is wrapped by the stub's asInterface, and
     * endCall is invoked on the result. Any exception on the way, such as a missing class or
     * method, ends in a warning and onFailure.
     */
    public static void endCallReflective(Context context, Callback callback) {
        Logger.enableTag(TAG);
        Logger.info(TAG, "rejectCall4 entered");
        try {
            Class iTelephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // Takes the first nested class that getClasses returns as the one offering
            // asInterface.
            Class stubClass = iTelephonyClass.getClasses()[0];
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method method = serviceManagerClass.getMethod("getService", new Class[]{String.class});
            Method asInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", new Class[]{IBinder.class});
            Binder binder = new Binder();
            binder.attachInterface(null, "fake");
            Object serviceManager = asInterfaceMethod.invoke((Object) null, new Object[]{binder});
            IBinder ibinder = (IBinder) method.invoke(serviceManager, new Object[]{"phone"});
            Method stubAsInterfaceMethod = stubClass.getMethod("asInterface", new Class[]{IBinder.class});
            Object iTelephony = stubAsInterfaceMethod.invoke((Object) null, new Object[]{ibinder});
            method = iTelephonyClass.getMethod("endCall", new Class[0]);
            method.invoke(iTelephony, new Object[0]);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception exception) {
            Logger.warn(TAG, "FATAL ERROR: could not connect to telephony subsystem");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public static void endCallTelecom(Context context) {
        // Checked again because this method is public and can be called without endIncomingCall.
        // Exceptions from endCall are printed and not reported.
        if (AndroidVersion.isTelecomEndCallAvailable()) {
            TelecomManager telecommanager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecommanager != null) {
                try {
                    telecommanager.endCall();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private interface Callback {
        void onSuccess();

        void onFailure();
    }


}
