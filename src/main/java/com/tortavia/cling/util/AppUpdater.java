/*
 * Checks the server for a newer app version, decides whether to download the APK, and reports the
 * outcome through an optional UpdateListener. requestVersionInfo sends the request with
 * networkListener, whose onResponse builds versionInfo, derives the latest version code and
 * compares it with the installed one. The APK's file name and description are also copied onto the
 * shared ImageCacheManager. Depending on whether the APK already exists in the apk folder and
 * whether auto-download is allowed, it starts a download, reports the file ready, or reports an
 * error.
 */
package com.tortavia.cling.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tortavia.cling.model.AppVersionInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class AppUpdater {

    private static final String logTag = "ab";

    /**
     * Stays null until a version response with a data map arrives; getDownloadUrl, getFileName,
     * getVersionName and getFileSize all dereference it, so they need such a response first.
     */
    AppVersionInfo versionInfo = null;

    /**
     * Set by parseLatestVersion from the trailing part of the version string, or 0 when that
     * string is null.
     */
    private int latestVersionCode = 0;

    /**
     * Refreshed from the installed package on every isUpdateAvailable call; keeps its last value,
     * initially 0, when the lookup fails.
     */
    private int currentVersionCode = 0;
    private int downloadAttempts = 0;
    /**
     * Storage root plus the apk folder with a trailing separator, set both in onResponse and in
     * prepareAndDownload.
     */
    private String apkDirectory;
    private String apkFileName;

    private Context context;

    private UpdateListener updateListener = null;
    private ClingNetWorkService networkService = null;
    private UploadRequest downloadRequest = null;


    /**
     * Callbacks for the update check; in the shown code every boolean passed is true, and each
     * call is skipped while no listener is set.
     */
    public interface UpdateListener {
        public void onUpdateAvailable(boolean available);
        public void onError(boolean error);
        public void onDownloadComplete(boolean completed);
        public void onApkReady();
    }

    /**
     * Stores the service used by requestVersionInfo; with a null service that method does nothing.
     */
    public AppUpdater(Context context, ClingNetWorkService networkService) {
        LogUtil.enableTag(logTag);

        this.context = context;
        this.networkService = networkService;
    }

    /**
     * Only requests whose URL starts with the server base plus file/app are processed, yet
     * onResponse returns true for every URL.
     */
    private ResponseListener networkListener = new ResponseListener() {

        // Any network failure of a request routed here is reported as an error.
        @Override
        public void onNetworkFailed(UploadRequest sender, Object retobj) {
            if (updateListener != null) {
                updateListener.onError(true);
            }
        }

        @Override
        public boolean onResponse(UploadRequest sender, HashMap<String, Object> map) {
            if (sender.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/app")) {
                LogUtil.info(logTag, "response map is " + map.toString());
                Map<String, Object> mapData = (Map<String, Object>) map.get("data");
                if (mapData != null) {
                    versionInfo = new AppVersionInfo(mapData);
                    // Must run before the getters and isUpdateAvailable below, since they read
                    // versionInfo and latestVersionCode.
                    parseLatestVersion();
                    ImageCacheManager.getInstance().apkFileName = getFileName();
                    ImageCacheManager.getInstance().versionDesc = getVersionName();
                    String apkFileName = getFileName();
                    String root = ClingCommonUtil.getStorageRoot();
                    apkDirectory = root + File.separator + "apk" + File.separator;
                    // The APK counts as already downloaded whenever a file of that name exists in
                    // the apk folder; its size and content are not checked.
                    File checkFile = new File(apkDirectory, apkFileName);
                    // Example: latest 57, installed 56, no file and auto-download allowed takes
                    // this branch; with the file present the next branch reports it ready; any
                    // other mix falls to the last branch.
                    if (isUpdateAvailable() && ! checkFile.exists()
                            && ClingCommonUtil.isAutoDownloadAllowed()) {
                        ClingSharedPreferenceUtil.getInstance().setNewVersionAvailable(true);
                        // Also clears the stored dialog no-prompt flag whenever a fresh download
                        // starts.
                        ClingSharedPreferenceUtil.getInstance().setDialogNoPrompt(false);
                        if (updateListener != null) {
                            updateListener.onUpdateAvailable(isUpdateAvailable());
                        }
                        // The update notice goes out before the download begins; completion comes
                        // later through onDownloadComplete.
                        prepareAndDownload();
                    }
                    else if (isUpdateAvailable() && checkFile.exists()) {
                        ClingSharedPreferenceUtil.getInstance().setNewVersionAvailable(true);
                        if (updateListener != null) {
                            updateListener.onApkReady();
                        }
                    }
                    else {
                        // Reached when no newer version exists, or when a missing APK may not be
                        // auto-downloaded; both cases call onError(true).
                        ClingSharedPreferenceUtil.getInstance().setNewVersionAvailable(false);
                        if (updateListener != null) {
                            updateListener.onError(true);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onResponse(UploadRequest sender, String result) {
        }

        @Override
        public boolean onSimpleResponse(UploadRequest sender, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest sender, Object retobj) {

        }
    };

    /**
     * Re-reads the installed version before comparing, so repeated calls stay current; onResponse
     * calls it up to three times per response.
     */
    private boolean isUpdateAvailable() {
        readCurrentVersionCode();
        return latestVersionCode > currentVersionCode;
    }

    /**
     * Reads versionCode of this app's own package; on NameNotFoundException the trace is printed
     * and the previous value is returned.
     */
    private int readCurrentVersionCode() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            currentVersionCode = info.versionCode;
            LogUtil.info(logTag, "appVersionCode is " + currentVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    /**
     * Example: version "app_1.2_57" splits on underscores into three parts and yields 57. A
     * non-numeric last part makes Integer.valueOf throw NumberFormatException, which is not caught
     * here.
     */
    private void parseLatestVersion() {
        if (versionInfo.version != null) {
            // the version code is the last "_"-separated part of the version string
            String[] versionStrings = versionInfo.version.split("_");
            latestVersionCode = Integer.valueOf(versionStrings[versionStrings.length - 1]);
            String appName = versionInfo.url;
            String appDesc = versionInfo.desc;
            long appSize = versionInfo.size;
        }
        else {
            // With 0, isUpdateAvailable is false unless the installed code is negative.
            latestVersionCode = 0;
        }
    }

    /**
     * Creates the apk folder if needed, then starts the download; any exception thrown while
     * starting is printed and turned into onError(true).
     */
    private void prepareAndDownload() {
        apkDirectory = ClingCommonUtil.getStorageRoot() + File.separator + "apk" + File.separator;
        File tempFolder = new File(apkDirectory);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        try {
            startDownload();
        } catch (Exception e) {
            e.printStackTrace();
            if (updateListener != null) {
                updateListener.onError(true);
            }
        }
    }

    /**
     * Resets downloadAttempts, narrows the reported size to int, and has the service write the
     * file into the apk folder under the name taken from the URL.
     */
    private void startDownload() {
        String downloadUrl = getDownloadUrl();
        downloadAttempts = 0;
        int fileSize = (int) getFileSize();
        apkFileName = getFileName();
        networkService.startDownloadApk(downloadUrl, fileSize,
                apkDirectory + File.separator + apkFileName,
                new FileDownloader.ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress) {
                        LogUtil.info(logTag, "UpdateVersionUtil progress is " + progress);
                    }

                    @Override
                    public void onComplete(byte[] data) {
                        if (updateListener != null) {
                            updateListener.onDownloadComplete(true);
                        }
                    }
                }
        );
    }

    /**
     * Asynchronous: results arrive through networkListener, so a listener must be set before the
     * response arrives to receive them.
     */
    public void requestVersionInfo() {
        if (networkService == null) {
            return;
        }

        ClingApiRequests apiRequests = new ClingApiRequests(networkService);
        apiRequests.getAppVersion(networkListener);
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public String getDownloadUrl() {
        return versionInfo.url;
    }

    /**
     * Returns the last slash-separated part, e.g. a/b/app.apk gives app.apk; split drops trailing
     * empty strings, so a URL ending in a slash yields the part before it.
     */
    public String getFileName() {
        String[] versionStrings = versionInfo.url.split("/");
        return versionStrings[versionStrings.length - 1];
    }

    public String getVersionName() {
        return versionInfo.desc;
    }

    public long getFileSize() {
        return versionInfo.size;
    }

}
