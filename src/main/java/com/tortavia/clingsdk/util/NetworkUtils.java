/*
 * Answers connectivity questions through the ConnectivityManager of a caller-supplied Context. One
 * method reports whether the active network is a connected Wi-Fi link, the other whether any
 * active network is both connected and available. Both return false for a null context.
 */
package com.tortavia.clingsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    protected static Context appContext = null;
    private static final String TAG = "v";

    /**
     * Check wireless network.
     */
    public static boolean isWifiConnected(Context context) {

        // A connected active network of a type other than Wi-Fi or mobile falls through to the log
        // line and still yields false.
        if (context != null) {
            ConnectivityManager conman = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activenetworkInfo = conman.getActiveNetworkInfo();

            String strNetworkType = "";

            if (activenetworkInfo != null && activenetworkInfo.isConnected()) {
                if (activenetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (activenetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return false;
                }

                Logger.info(TAG, "strNetworkType is " + strNetworkType);
            }
        }

        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        // Any exception inside is printed and the method returns false.
        try {
            // The tag is registered on every call, so the info lines below pass Logger's tag
            // filter.
            Logger.enableTag(TAG);
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    Logger.info(TAG, "active network: no connectivity service");
                    return false;
                } else {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    Logger.info(TAG, "active network: " + networkInfo);
                    if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                        Logger.info(TAG, "connected network: " + networkInfo);
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
