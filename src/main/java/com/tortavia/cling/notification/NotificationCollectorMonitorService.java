/*
 * Makes sure ClingNotificationListenerService is running in this app's process each time this
 * service is started. It looks through the running services for that component with this process's
 * pid, and stops if it finds it. Otherwise it switches the component off and on again, then asks
 * the system to rebind it. START_STICKY has the system restart the service after its process is
 * killed, so the check runs again.
 */
package com.tortavia.cling.notification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

import com.tortavia.cling.util.LogUtil;

import java.util.List;

/**
 * Keeps ClingNotificationListenerService, which forwards the phone's notifications to the band,
 * running: when Android has not bound it, it is disabled and enabled again and a rebind is asked
 * for.
 */
public class NotificationCollectorMonitorService extends Service {
    private static final String TAG = "NotificationCollectorMonitorService";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.registerTag(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureCollectorRunning();
        return START_STICKY;
    }

    private void ensureCollectorRunning() {
        final ComponentName collector = new ComponentName(this, ClingNotificationListenerService.class);
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = manager == null ? null : manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // The same component in another process doesn't count as running.
                if (collector.equals(service.service) && service.pid == android.os.Process.myPid()) {
                    return;
                }
            }
        }
        LogUtil.debug(TAG, "notification collector is not running, rebinding it");
        final PackageManager pm = getPackageManager();
        // Disabling and then enabling the component with DONT_KILL_APP makes the system drop and
        // re-register the listener without stopping this process.
        pm.setComponentEnabledSetting(collector, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(collector, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        NotificationListenerService.requestRebind(collector);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
