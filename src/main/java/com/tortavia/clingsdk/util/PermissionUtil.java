package com.tortavia.clingsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions: the ones the app needs to find the band (location, and Bluetooth scan and
 * connect from Android 12) and to keep pictures.
 */
public class PermissionUtil {
    /** The code StartupActivity.onRequestPermissionsResult answers to. */
    public static final int REQUEST_CODE = 0;

    private static String[] needed() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when granted; otherwise asks for it and returns false. */
    public static boolean checkPermission(Activity activity, String permission) {
        if (granted(activity, permission)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }

    public static boolean hasAllPermissions(Activity activity) {
        for (String permission : needed()) {
            if (!granted(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestAllPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, needed(), REQUEST_CODE);
    }
}
