/*
 * Installs itself as the process's default uncaught-exception handler and turns each crash into a
 * report file that is sent to the server. init must be called first: it stores the context, keeps
 * the previous default handler to chain to and captures the network service from AppState. On a
 * crash, handleException collects package and Build fields into reportInfo, writes them with the
 * stack trace to a private ".clingcr" file, then sends every pending crash file through the
 * network service and deletes it. uncaughtException then pauses, exits the app and passes the
 * exception to the previous handler.
 */
package com.tortavia.cling.util.lifecycle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "a";
    private static CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private Properties reportInfo = new Properties();

    private Context context;

    private ClingNetWorkService networkService;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        LogUtil.trace(TAG);
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // The handler in place before this one is kept so uncaughtException can pass the crash on
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        networkService = AppState.getInstance().networkService;
    }

    public void sendPendingReports(Context context) {
        String[] files = listCrashFiles(context);
        // File.list returns null when the directory cannot be read, so both null and empty mean
        // there is nothing to send.
        if (files == null || files.length <= 0)
            return;
        // The TreeSet sorts by name; since the names carry a yyyy-MM-dd_HH-mm-ss stamp, older
        // reports are sent first.
        TreeSet<String> sortedFiles = new TreeSet<String>();
        sortedFiles.addAll(Arrays.asList(files));
        for (String fileName : sortedFiles) {
            File cr = new File(context.getFilesDir(), fileName);
            sendReport(cr);
            // The file is deleted right after the send call returns.
            cr.delete();
        }
    }


    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                reportInfo.put("versionName", (info.versionName == null) ? "not set" : info.versionName);
                reportInfo.put("versionCode", info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "Error while collect package info", e);
        }
        // Build's fields are static, so get(null) reads them; each field is tried on its own so
        // one failure only skips that key.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                reportInfo.put(field.getName(), field.get(null));
            } catch (Exception e) {
                LogUtil.error(TAG, "Error while collect crash info", e);
            }
        }
    }

    // send already saved report file to server
    private void sendReport(File file) {
        LogUtil.debug(TAG, "send crash report: %s", file.getAbsolutePath());
        // Nothing is sent when init captured no network service.
        if (networkService != null) {
            LogUtil.debug(TAG, "network service exists");
            if (file.exists()) {
                LogUtil.debug(TAG, "crash file exists");
                byte[] reporter = ClingCommonUtil.readFileBytes(file.getAbsolutePath());
                if (reporter != null) {
                    String rptstrs = new String(reporter);
                    networkService.sendCrashReport(rptstrs);
                }
            } else {
                LogUtil.debug(TAG, "crash file doesnt exist");
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        new Thread() {
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();

        LogUtil.error(TAG, "cling exception handler:" + ex);
        // handleException returns true only for a null throwable; otherwise it returns false, so
        // the 1-second wait runs whenever a previous handler exists and the 3-second wait runs
        // when none was kept.
        if (!handleException(ex) && defaultHandler != null) {
            LogUtil.debug(TAG, "using default handler");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                LogUtil.error(TAG,"Error : ", e1);
            }
        } else {
            LogUtil.debug(TAG, "quit now");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                LogUtil.error(TAG,"Error : ", e1);
            }
        }
        ClingApp.getInstance().exitApp();
        // The exception is handed on after exitApp, so the previous handler still sees this crash.
        defaultHandler.uncaughtException(thread, ex);

    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        // Device info is gathered into the shared reportInfo first, so the report file written
        // next includes it.
        collectDeviceInfo(context);
        // write crash information to file
        writeReportFile(ex);

        // send all pending file to server
        sendPendingReports(context);

        return false;
    }

    private String writeReportFile(Throwable ex) {

        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        Throwable t = ex;
        // Prints the exception into the buffer; printStackTrace already includes each of its
        // causes.
        t.printStackTrace(printWriter);

        String stacktrace = result.toString();

        printWriter.close();

        // The file holds reportInfo's toString output, a brace-enclosed key=value list, with the
        // stack trace under STACK_TRACE.
        reportInfo.put("STACK_TRACE", stacktrace);
        String fileName = "";
        try {
            // The clock is passed in seconds. The name looks like
            // "crash_yyyy-MM-dd_HH-mm-ss.clingcr", so two crashes in the same second write to the
            // same file.
            fileName = "crash_" + TimeUtils.formatTime(System.currentTimeMillis() / 1000,
                    new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)) + ".clingcr";

            FileOutputStream trace = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = reportInfo.toString().getBytes();
            trace.write(buffer, 0, buffer.length);
            trace.flush();
            trace.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "an error occured while writing report file..." + fileName + ", exception: " + e);
            // Null tells the caller that no file was written; the pending-report send still runs
            // afterwards.
            return null;
        }
        return fileName;
    }

    private String[] listCrashFiles(Context context) {

        String[] result = context.getFilesDir().list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Only files ending in ".clingcr", the suffix used by writeReportFile, count as
                // pending reports.
                return name.endsWith(".clingcr");
            }
        });

        return result;
    }

}
