/*
 * Application object that sets up the SDKs, crash handler, push messaging and locale once per
 * process, and exposes itself and its context through static getters. Lifecycle callbacks count
 * resumes and pauses. Each pause starts a delayed check that marks the app as backgrounded in
 * shared preferences if no newer resume has come in, and the next resume clears that flag and
 * broadcasts that the app is back. A separate activity stack is filled only through push and
 * trimmed through pop, popto and closeAll, so callers can finish groups of screens. exitApp
 * finishes them all, disables services and kills the process.
 */
package com.tortavia.cling.util;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.notification.NotificationBuilder;
import com.tortavia.cling.notification.NotificationCollectorMonitorService;
import com.tortavia.cling.push.PushMessageStore;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.util.lifecycle.CrashHandler;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.runmoresdk.util.SdkUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Locale;
import java.util.Stack;

public class ClingApp extends Application {

    public static String STRING_NULL_ACTIVITY = "NULL Activity";
    private static String TAG = "ClingApp";
    /**
     * Both statics are set at the start of onCreate and are null before it runs.
     */
    private static ClingApp instance;
    private static Context appContext;
    private Handler backgroundHandler;
    private AsyncTask backgroundTask;
    // delay before checking whether the app went to background
    private int backgroundCheckDelayMs = 2000;
    /**
     * Created lazily by the first push; until then it is null, and each method checks for that.
     */
    private Stack<Activity> activityStack = null;
    private boolean isDebug = false;
    private Locale systemLocale;
    /**
     * Holds the resumed activity and is cleared on pause, so it is null whenever no activity is in
     * the foreground.
     */
    public Activity mCurrentActivity = null;

    /**
     * Compared by checkBackgroundState; only their relative size matters.
     */
    private long resumeCount = 0;
    private long pauseCount = 0;

    /**
     * Wraps checkBackgroundState for posting to backgroundHandler.
     */
    private Runnable checkBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            checkBackgroundState();
        }
    };

    /**
     * Blocks the calling thread for the delay and then compares the counters. Example: one resume
     * and one pause gives 1 >= 1, so the app is backgrounded. If another activity resumes within
     * the 2 seconds, 1 pause < 2 resumes and the flag is written false.
     */
    private void checkBackgroundState() {
        try {
            Thread.sleep(backgroundCheckDelayMs);
            ClingSharedPreferenceUtil.getInstance().setAppBackgrounding(pauseCount >= resumeCount);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Only tests whether the provider exists; the client is released at once.
     */
    private boolean isLogProviderAvailable() {
        final ContentProviderClient provider = getContentResolver().acquireUnstableContentProviderClient("no.nordicsemi.android.log");
        if (provider == null) {
            return false;
        }
        provider.release();
        return true;
    }

    /**
     * Lists classes from bottom to top with a trailing ", " after each.
     */
    private void logActivityStack() {
        if (activityStack != null) {
            StringBuilder sb = new StringBuilder();
            for (Activity a : activityStack) {
                sb.append(a.getClass().getSimpleName() + ", ");
            }
            LogUtil.info(TAG, "IN STACK: " + sb.toString());
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static ClingApp getInstance() {
        return instance;
    }

    /**
     * MultiDex.install has to run here, before classes from secondary dex files are loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Pops once per element, starting from the top, finishing each one and leaving the stack
     * empty.
     */
    public void closeAll() {
        if (activityStack != null) {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.pop();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Activities are finished and services disabled before the process is killed, because nothing
     * runs after killProcess.
     */
    public void exitApp() {
        LogUtil.setTag(TAG);
        LogUtil.info(TAG, "exit app");
        closeAll();

        ClingCommonUtil.setServicesEnabled(this, false);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public Locale getSysLocale() {
        return systemLocale;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // API 24 and later take the first locale from the list; older versions use the single
        // locale field.
        systemLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? newConfig.getLocales().get(0) : newConfig.locale;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that later initialisation code can use getInstance and getContext.
        instance = this;
        appContext = this;

        systemLocale = Locale.getDefault();
        ClingSdk.init(this, null, null);
        GeoUtil.debugMode = false;
        SdkUtils.setContext(this);
        ClingSdk.setNotificationIcon(R.drawable.ic_launcher);
        ClingSdk.setPushEnabled(false);

        LogUtil.setTag(TAG);
        LogUtil.info(TAG, "onCreate() entered");

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // reset
        ClingSharedPreferenceUtil.getInstance().setAppBackgrounding(false);

        // setup background monitor handler
        HandlerThread thread = new HandlerThread("BackgroundHanlerThread");
        thread.start();

        // Runs on its own thread so that posted work does not block the main looper.
        backgroundHandler = new Handler(thread.getLooper());
        // With isDebug set, it only logs when the log provider is absent and then sets up Logger
        // with the device model.
        if (isDebug) {
            if (!isLogProviderAvailable()) {
                LogUtil.info(TAG, "log provider not existing");
            }

            Logger.setup(this, Build.MODEL);
        }

        GeoUtil.enabled = true;

        // setup notification strings
        NotificationInfo.callInText = getString(R.string.Switch_SettingSmartNotification_CallIn);
        NotificationInfo.callMissedText = getString(R.string.Switch_SettingSmartNotification_CallMissed);
        NotificationInfo.voiceMailText = getString(R.string.Switch_SettingSmartNotification_VoiceMail);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Counts before anything else so that a pending check sees the new resume.
                resumeCount += 1;

                mCurrentActivity = activity;
                // cancel background monitor task
                if (backgroundTask != null)
                    backgroundTask.cancel(true);
                // cancel(true) interrupts a check that is still sleeping.
                backgroundTask = null;

                // The flag is set only by a finished check, so this branch means the app is
                // returning from the background.
                if (ClingSharedPreferenceUtil.getInstance().isAppBackgrounding()) {
                    LogUtil.info(TAG, "app status: back from background");
                    ClingSharedPreferenceUtil.getInstance().setAppBackgrounding(false);

                    // broadcast that the app is back from background
                    Intent serviceIntent = new Intent("com.tortavia.cling.bleservice.ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND");
                    sendBroadcast(serviceIntent);
                }
                printLocale();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Each pause starts its own check; it reports the app as backgrounded only if no
                // resume follows within the delay.
                pauseCount += 1;
                mCurrentActivity = null;

                // start background monitor task
                backgroundTask = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        checkBackgroundState();
                        return null;
                    }
                };
                // AsyncTask.execute runs tasks one at a time on the shared serial executor, so a
                // queued check can start later than its pause.
                backgroundTask.execute();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });

        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        //获取消息推送代理示例
        final PushMessageStore pushStore = PushMessageStore.getInstance();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        UMConfigure.setLogEnabled(false);
        // A registration failure is ignored, and push simply stays unregistered.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Logger.info(TAG, "iumeng push register success!");
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        // Custom messages are only recorded as clicked, posted to the main thread.
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            //此方法是处理消息的回调
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    }
                });
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {

                super.dealWithNotificationMessage(context, uMessage);


            }

            // Every incoming message is stored and announced by broadcast before a builder is
            // chosen. builder_id 0 or 1 uses the app's NotificationBuilder with the message text;
            // any other id falls back to the SDK default.
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                LogUtil.info(TAG, "umeng got notification: %s", uMessage);
                if (pushStore != null) {
                    pushStore.addMessage(uMessage);
                }
                // broadcast that a push message arrived
                Intent pushServiceIntent = new Intent("com.tortavia.cling.push.ClingPushUtil.ACTION_PUSH_SERVICE_MSG_GOT");
                ClingApp.this.sendBroadcast(pushServiceIntent);
                switch (uMessage.builder_id) {
                    case 0:
                    case 1:
                        LogUtil.info(TAG, "sending umeng notification: " + uMessage.text);
                        Notification notification = null;
                        notification = NotificationBuilder.buildNotification(getApplicationContext(), "cling", uMessage.text, "default");

                        return notification;
                    default:
                        return super.getNotification(context, uMessage);
                }

            }
        });
        // A custom click action shows the message's custom payload as a long toast.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, final UMessage uMessage) {
                LogUtil.info(TAG, "umeng got notification: %s", uMessage);
                Toast.makeText(context, uMessage.custom, Toast.LENGTH_LONG).show();
            }

        });


        // locale support: language switch
        int language = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
        // The saved language setting is turned into a Locale and applied to the application
        // context, overriding the system locale read earlier.
        Locale targetLocale = LocaleUtil.fromLanguage(language);
        LocaleUtil.applyLocale(appContext, targetLocale);

        // start NotificationCollectorMonitorService

        Intent monitorServiceIntent = new Intent(this, NotificationCollectorMonitorService.class);
        startService(monitorServiceIntent);

        StringResources.resetDefaults();

        LogUtil.info(TAG, "onCreate exit");
    }


    public void printLocale() {
    }

    @Override
    public void onTerminate() {
        // Removes any check still queued on the background handler.
        backgroundHandler.removeCallbacks(checkBackgroundRunnable);
        super.onTerminate();
    }

    /**
     * Removes the top entry without finishing it; an empty or null stack only gets logged.
     */
    public void pop() {
        LogUtil.info(TAG, "pop activity");
        if (activityStack != null && activityStack.size() > 0) {
            Activity activity = activityStack.pop();
        }

        logActivityStack();
    }

    /**
     * Zero or negative counts do nothing; extra calls on an empty stack are harmless because pop
     * checks the size.
     */
    public void pop(int num) {
        if (num <= 0) {
            return;
        }
        for (int i = 0; i < num; ++i) {
            pop();
        }
    }

    /**
     * Removes that exact instance wherever it sits in the stack, not just from the top.
     */
    public void pop(Activity activity) {
        LogUtil.info(TAG, "pop activity " + activity.getClass().getSimpleName());
        if (activity != null) {
            if (null == activityStack) {
                return;
            }
            activityStack.remove(activity);
        }

        logActivityStack();
    }

    /**
     * Finishes activities from the top down until one whose simple class name matches; that one
     * and those below stay open. If none matches, all are finished. The stack itself is not
     * changed here.
     */
    public void popto(String name) {
        if (null == activityStack) {
            return;
        }

        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activty = activityStack.get(i);
            if (activty.getClass().getSimpleName().equals(name)) {
                break;
            }
            activty.finish();
        }
    }

    /**
     * A null activity is ignored; the stack is created on first use.
     */
    public void push(Activity activity) {
        LogUtil.info(TAG, "push activity");
        if (activity == null) {
            return;
        }
        if (null == activityStack) {
            activityStack = new Stack<Activity>();
        }
        activityStack.push(activity);

        logActivityStack();
    }
}
