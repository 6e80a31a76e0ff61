package com.tortavia.cling.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ClingNetworkApi;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.tortavia.devices.BandRadio;
import com.tortavia.devices.ClingBand;
import com.tortavia.stubserver.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.HttpResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test rig: the app as a user has it after signing in and pairing — the server stand-in holding
 * the user's account, the app's network service signed in to it, and the band stand-in linked to
 * the app's communicator service (or, unpaired, only in reach). Screens are opened the way the app
 * opens them (follow).
 */
public class SignedInApp {
    public static final String NAME = "ann@example.com";
    public static final String PASSWORD = "secret12";
    public final StubServer server;
    public final ClingBand band;
    public final ClingCommunicatorService comm;
    public final long user;

    public SignedInApp() throws Exception {
        this("BBA1234567");
    }

    /** With a band of the given serial number (its first letter is the kind of band). */
    public SignedInApp(String serial) throws Exception {
        this(serial, true);
    }

    /** Paired or not: unpaired, the band is only in reach and the user pairs it through the screens. */
    public SignedInApp(String serial, boolean paired) throws Exception {
        band = new ClingBand("C0:11:22:33:44:55", serial);
        AppState.getInstance().resetInstance();
        ClingDatabase.getInstance().resetInstance();
        ImageCacheManager.getInstance().reset();
        server = StubServer.start(0);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingNetWorkService.mServerBaseUrl = "";
        AppState state = AppState.getInstance();
        state.networkService = Robolectric.setupService(ClingNetWorkService.class);

        ClingNetworkApi api = new ClingNetworkApi(state.networkService);
        api.signUp(NAME, PASSWORD, null, answers);
        answer();
        api.signIn(NAME, PASSWORD, answers);
        Map<String, Object> login = answer();
        user = ((Number) login.get("userid")).longValue();
        state.getCachedUserInfo().userId = (int) user;
        UserLoginDb.initialize();
        UserLoginDb.saveUser(NAME, PASSWORD, System.currentTimeMillis(), state.requestToken, (int) user,
                state.accessToken, null, null, true);
        state.requestToken = (String) login.get("request_token");
        api.requestAccessToken(state.requestToken, answers);
        state.accessToken = (String) answer().get("access_token");
        ClingSharedPreferenceUtil.getInstance().setAccessToken(state.accessToken);
        api.getUserProfile(answers);
        state.setCachedUserInfo(new UserProfile2(answer()));
        state.getCachedUserInfo().userId = (int) user;
        UserLoginDb.initialize();
        UserLoginDb.saveUser(NAME, PASSWORD, System.currentTimeMillis(), state.requestToken, (int) user,
                state.accessToken, null, null, true);

        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        comm = ((ClingCommunicatorService.CommunicatorBinder) Robolectric.buildService(ClingCommunicatorService.class)
                .create().get().onBind(new Intent())).getService();
        state.communicatorService = comm;
        ClingCommunicatorService.mFoundDeviceInfo.clear();
        if (!paired) {
            return;
        }
        comm.scanLeDevice(10000);
        BandRadio.advertise(band, adapter);
        comm.registerDevice(ClingCommunicatorService.mFoundDeviceInfo.get(0));
        BandRadio.link(band, adapter);
    }

    public void stop() {
        server.stop();
    }

    /** A pill reminder of every weekday that the server keeps for the user, with its first local id. */
    public void keepReminder(long id, long hour, long minute, String pillIds, long created) {
        Map<String, Object> reminder = new HashMap<>();
        reminder.put("user", user);
        reminder.put("id", id);
        reminder.put("localid", 1L);
        reminder.put("hour", hour);
        reminder.put("minute", minute);
        reminder.put("weekday", 127L);
        reminder.put("pillids", pillIds);
        reminder.put("created", created);
        server.store.list("pill.reminders").add(reminder);
    }

    /** The user's profile as the server keeps it. */
    public Map<String, Object> profile() {
        return server.store.profile(user);
    }

    /** Opens the screen that from started last, as Android would. */
    public Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next).setup();
        opened.put(screen.get(), screen);
        return screen.get();
    }

    /** Menu -> settings -> the row's page, by taps. */
    public Activity openSetting(int row) throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        tap(menu.findViewById(R.id.Layout_Menu_TableSetting));
        Activity settings = follow(menu);
        tap(settings.findViewById(row));
        return follow(settings);
    }

    /** Closes a screen that follow opened, as Android does when the user leaves it. */
    public void close(Activity screen) {
        opened.remove(screen).pause().stop().destroy();
    }

    private final Map<Activity, ActivityController<? extends Activity>> opened = new HashMap<>();

    /** Taps the navigation bar's right button (its text, or its picture where the text is hidden), as the user saves a page. */
    public static void clickNavRight(NavigationBarView bar) {
        ViewGroup right = (ViewGroup) bar.getChildAt(bar.getChildCount() - 2);
        tap(right.getChildAt(right.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1));
    }

    /** A finger drags the view (a wheel: by about two items) up by 80 px. */
    public static void dragUp(View wheel) {
        SignedInApp.tap(wheel);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = wheel.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y - 80, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, x, y - 80, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Touches the middle of the view through its window, as a finger does: fails on a view a user can't see or touch. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("can't be touched: " + view, view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to, where a part scrolls
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        assertTrue("outside the window: " + view, x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list takes a tap as the row's pressed state ends
    }

    /** Back on a screen that opened another, as Android pauses and resumes it (a screen takes no touches while it opens a page). */
    public static void resume(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnResume(screen);
    }

    /** Waits until the view's page has slid into the window, as the phone's frames slide a pager's pages in. */
    public static void settle(final View view) throws Exception {
        await(() -> {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                ((View) parent).computeScroll();
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            return view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
        });
    }

    /** Runs the main looper until the condition holds (answers arrive on the network thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", false);
    }

    private final LinkedBlockingQueue<Map<String, Object>> queue = new LinkedBlockingQueue<>();
    private final ResponseListener answers = new ResponseListener() {
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        public void onResponse(UploadRequest request, String response) {
        }

        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            queue.add(map);
            return true;
        }

        public void onFileDownloadResponse(UploadRequest request, Object data) {
        }

        public void onNetworkFailed(UploadRequest request, Object error) {
            queue.add(new HashMap<String, Object>());
        }
    };

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer() throws InterruptedException {
        Map<String, Object> map = queue.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", map != null && "200".equals(map.get("status_code")));
        return (Map<String, Object>) map.get("data");
    }
}
