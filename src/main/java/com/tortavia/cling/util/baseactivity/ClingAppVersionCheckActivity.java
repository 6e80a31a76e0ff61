/*
 * Drives the app-update flow around a downloaded APK: it shows an update prompt, posts a
 * completion notification and hands the APK to the system installer. Download-complete signals
 * arrive either as a broadcast, whose receiver is registered only between onResume and onPause, or
 * through updateListener, and both go through showDownloadNotification and then installApk. The
 * order matters because showDownloadNotification sets pendingIntent, installIntent and
 * progressNotification, and installApk checks pendingIntent to choose between posting that
 * notification and launching the installer directly. The "no prompt" preference in
 * ClingSharedPreferenceUtil decides whether onApkReady shows the dialog, and the dialog's buttons
 * write that preference.
 */
package com.tortavia.cling.util.baseactivity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.tortavia.cling.R;
import com.tortavia.cling.login.StartupActivity;
import com.tortavia.cling.util.AppUpdater;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ClingSignInActivity;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.io.File;

public abstract class ClingAppVersionCheckActivity extends ClingSignInActivity {

    private static final String TAG = ClingAppVersionCheckActivity.class.getSimpleName();

    private String apkFileName;
    private File downloadFile = null;
    private NotificationManager notificationManager = null;
    /**
     * Built by showDownloadNotification; installApk reads it, and posts it under id 1, whenever
     * pendingIntent is non-null.
     */
    private Notification progressNotification;
    /**
     * Stays null until showDownloadNotification first runs; after that it is never reset here, so
     * every later installApk call posts the notification instead of launching the installer.
     */
    private PendingIntent pendingIntent = null;
    private Intent installIntent = null;

    /**
     * Listens for the one action that buildActionFilter registers, so a finished download seen by
     * the network service ends in a notification plus an install attempt.
     */
    protected final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug(TAG, "Got msg: " + action);
            if ("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_APK_DOWNLOADED".equals(action)) {

                // Must run before installApk so that pendingIntent is set and installApk takes the
                // notification branch.
                showDownloadNotification();
                installApk();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        LogUtil.trace(TAG);
        UserLoginDb.importUsers();
        UserLoginDb.getAllUsernames();
        UserLoginDb.getDefaultUser();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is live only while the activity
        // is in the foreground.
        unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the inherited network-failure counter each time the activity returns to the
        // foreground.
        mNetFailedCount = 0;
        registerReceiver(downloadReceiver, buildActionFilter());
    }

    @Override
    protected void onNetworkReady() {
    }

    /**
     * Holds the update prompt so onDestroy can dismiss it; the Cancel and No-prompt buttons null
     * it once they are handled.
     */
    AlertDialog updateDialog = null;

    /***
     * Returns a filter for the apk download broadcast of ClingNetWorkService
     *
     * @return A filter for the apk download broadcast of ClingNetWorkService
     */
    protected static IntentFilter buildActionFilter() {
        // Contains only the download-finished action, matching the single check in
        // downloadReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_APK_DOWNLOADED");
        return intentFilter;
    }

    /**
     * Each callback that touches the dialog or notification is posted with runOnUiThread, because
     * these UI calls must run on the main thread.
     */
    private AppUpdater.UpdateListener updateListener = new AppUpdater.UpdateListener() {
        @Override
        public void onUpdateAvailable(boolean isNewDownload) {
            LogUtil.debug(TAG, "NO POST DELAY");

        }

        @Override
        public void onError(boolean isNewDownload) {
            LogUtil.debug(TAG, "OnAppVerCheckFailed");
            // A failed version check sets the inherited showLoginPage flag instead of showing
            // anything.
            showLoginPage = true;
        }

        @Override
        public void onDownloadComplete(boolean isNewDownload) {
            LogUtil.debug(TAG, "OnAppDownloadSuccessful");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadNotification();
                    LogUtil.debug(TAG, "OnAppDownloadSuccessful installapk");
                    installApk();
                }
            });
        }

        @Override
        public void onApkReady() {
            LogUtil.debug(TAG, "OnAppExist");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isNewVersionAvailable =
                            ClingSharedPreferenceUtil.getInstance().isNewVersionAvailable();
                    boolean isDialogNoPrompt = ClingSharedPreferenceUtil.getInstance().isDialogNoPrompt();
                    // The prompt appears only when a newer version is flagged and the user has not
                    // chosen "no prompt".
                    if (isNewVersionAvailable && !isDialogNoPrompt) {
                        ClingAppVersionCheckActivity.this.showUpdateDialog();
                    }
                }
            });
        }

    };

    @Override
    protected void onDestroy() {
        // Dismissing here prevents the dialog window from outliving the activity, which Android
        // reports as a leaked window.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        super.onDestroy();
    }

    private void showUpdateDialog() {
        // The dialog text is the localized update message followed by the version description held
        // in ImageCacheManager.
        String localPath = ImageCacheManager.getInstance().versionDesc;
        String msg = this.getString(R.string.Txtv_AppVersionCheck_update_msg) + localPath;
        updateDialog = createAlertDialog(this, 3,
                getString(R.string.Txtv_AppVersionCheck_update_title), msg);
        updateDialog.setIcon(R.drawable.app_about_3x);
        // Non-cancelable, so Back cannot close it and the user must press OK, Cancel or No-prompt.
        updateDialog.setCancelable(false);
        updateDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.String_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface i, int button) {
                        switch (button) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // OK clears the no-prompt choice and starts the install right
                                // away.
                                ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(false);
                                LogUtil.debug(TAG, "showUpdateNoticeDialog installapk");
                                installApk();
                                break;
                        }
                    }

                });
        updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface i, int j) {
                        switch (j) {
                            case AlertDialog.BUTTON_NEGATIVE:
                                // Cancel also clears no-prompt, so the dialog can appear again on
                                // the next onApkReady.
                                ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(false);
                                updateDialog = null;
                                break;
                        }
                    }
                });
        updateDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                getString(R.string.String_NoPrompt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface i, int j) {
                        switch (j) {
                            case AlertDialog.BUTTON_NEUTRAL:
                                updateDialog = null;
                                // Setting no-prompt makes the check in onApkReady skip the dialog
                                // from then on.
                                ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(true);
                                break;
                        }
                    }
                });

        updateDialog.show();
    }

    /**
     * Expects the APK at <sd card>/apk/<apkFileName>, using apkFileName as the file name. It returns
     * silently when the name is null or the file is missing.
     */
    private void installApk() {
        // Re-reads the file name each call, so the install uses whatever name ImageCacheManager
        // holds at that moment.
        apkFileName = ImageCacheManager.getInstance().apkFileName;
        String sdPath = ClingCommonUtil.getSdCardPath();
        LogUtil.debug(TAG, "sdpath is " + sdPath);
        String mSavePath = sdPath + File.separator + "apk" + File.separator;
        LogUtil.debug(TAG, "mSavePath is " + mSavePath);
        LogUtil.debug(TAG, "appName is " + apkFileName);
        if (apkFileName != null) {
            File file = new File(mSavePath, apkFileName);
            if (!file.exists()) {
                return;
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this,
                        this.getApplicationInfo().packageName + ".fileprovider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }
            // Notification branch: the StartupActivity intent from showDownloadNotification is
            // turned into an installer intent by clearing its component and setting action, data
            // and type.
            if (pendingIntent != null) {
                installIntent.setComponent(null);
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 给目标应用一个临时授权
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(uri, getContentResolver().getType(uri));
                } else {
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                }

                // The notification's tap target is rebuilt from the modified installIntent before
                // posting, so the tap opens the installer instead of StartupActivity.
                pendingIntent = PendingIntent.getActivity(ClingAppVersionCheckActivity.this, 0, installIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                progressNotification.contentIntent = pendingIntent;
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, progressNotification);

            } else {
                // Direct branch: with no notification prepared, the installer is launched at once
                // and the app exits.
                installIntent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(uri, getContentResolver().getType(uri));
                } else {
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                }
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivityForResult(installIntent, 1005);
                // Runs straight after startActivityForResult, so this app closes while the
                // installer takes over.
                exitApplication();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the notification but doesn't post it; installApk posts it. The bar is drawn full at
     * 100 of 100. Its tap target starts as StartupActivity; installApk re-targets it to the
     * installer before posting, and FLAG_AUTO_CANCEL removes it on that tap.
     */
    private void showDownloadNotification() {
        installIntent = new Intent(ClingAppVersionCheckActivity.this,
                StartupActivity.class);
        // This StartupActivity target is only a placeholder; installApk replaces it before the
        // notification is shown.
        pendingIntent = PendingIntent.getActivity(ClingAppVersionCheckActivity.this, 0, installIntent, 0);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("Cling")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
        progressNotification = builder.build();
        // The custom layout replaces the builder's default content view, so the title text and
        // progress bar come from view_notification_progressbar.
        progressNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.view_notification_progressbar);
        progressNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        progressNotification.contentView.setTextViewText(R.id.Txtv_view_notification_progressbar_text,
                getString(R.string.Txtv_AppVersionCheck_progressbar_content));
        progressNotification.contentView.setProgressBar(R.id.prgbar_notification_progressbar, 100, 100, false);
    }
}
