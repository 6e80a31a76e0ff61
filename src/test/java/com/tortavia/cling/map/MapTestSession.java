package com.tortavia.cling.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingTodayHealthInfoItemView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.SignedInApp;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user on the server stand-in, with the app's network and location services running
 * (the services that the pages reuse once one page has bound them), location allowed and GPS on.
 */
public class MapTestSession {
    public final StubServer server;
    /** The requests the server stand-in got, per path. */
    public final Map<String, Integer> calls = new ConcurrentHashMap<>();
    public final long userId;
    final ClingNetWorkService network;
    final ClingLocationService location;
    final LocationManager locationManager;

    public MapTestSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        new StubServer(server.store) {    // registers each path again on the server, counted
            @Override
            public void on(String path, Handler handler) {
                server.on(path, c -> {
                    calls.merge(path, 1, Integer::sum);
                    return handler.handle(c);
                });
            }
        };
        GeoUtil.initCache(app);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingNetWorkService.mServerBaseUrl = "";

        userId = server.store.addUser("runner@example.com", "secret", new HashMap<>());
        settings.setCurrentUserId((int) userId);
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(userId));
        GeoUtil.setClingId("");    // no band yet: a new profile's defaults do not follow a band an earlier test left
        UserProfile2 profile = new UserProfile2();
        profile.userId = (int) userId;
        AppState.getInstance().setCachedUserInfo(profile);
        ClingCommonUtil.initDatabase(app);

        network = Robolectric.setupService(ClingNetWorkService.class);
        AppState.getInstance().networkService = network;
        location = Robolectric.setupService(ClingLocationService.class);
        ImageCacheManager.getInstance().locationService = location;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The home screen, with the app's services bound as the host binds them. */
    public MainActivity home() {
        return home(MainActivity.class);
    }

    /** That home screen (the cloud health build has its own), with the app's services bound as the host binds them. */
    public <T extends Activity> T home(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingNetWorkService.class),
                new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
        ClingCommunicatorService comm = Robolectric.setupService(ClingCommunicatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingCommunicatorService.class),
                new ComponentName(app, ClingCommunicatorService.class), comm.onBind(new Intent()));
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Home -> menu -> Charts by taps; the Charts page. */
    public Activity charts() throws Exception {
        Activity home = home();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = follow(home);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableChart));
        return follow(menu);
    }

    /** Edit, a finger on the x or + of each item's tile, Save: the page once the server has taken it. */
    public static void editCharts(Activity page, int... items) throws Exception {
        NavigationBarView bar = page.findViewById(R.id.Narbar_new_todayhealthinfo_navigationbarview);
        SignedInApp.clickNavRight(bar);
        for (int item : items) {
            View tile = find(page.getWindow().getDecorView(), page.getString(item), false);
            while (!(tile instanceof ClingTodayHealthInfoItemView)) tile = (View) tile.getParent();
            SignedInApp.tap(tile.findViewById(R.id.imgv_new_todayhealthinfo_cancel));
        }
        ShadowToast.reset();
        SignedInApp.clickNavRight(bar);
        String saved = page.getString(R.string.TEXT_UpdateSettingSuccess);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /** Opens the screen that from started last, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Daily goals of 10,000 steps, 8 hours of sleep and 2,000 kcal on the user's profile. */
    public void setDailyGoals() {
        Map<String, Object> goal = new HashMap<>();
        goal.put("step", 10000);
        goal.put("sleep", 28800);
        goal.put("calories", 2000);
        server.store.profile(userId).put("goal", goal);
    }

    /** A day total that the server keeps: its steps and calories, and 8 hours of sleep. */
    public void addDayTotal(long begin, long steps, long calories) {
        Map<String, Object> total = new HashMap<>();
        total.put("userid", userId);
        total.put("beginTime", begin);
        total.put("stepTotal", steps);
        total.put("sleepTotal", 28800);
        total.put("caloriesTotal", calories);
        server.store.list("data.days").add(total);
    }

    /** The record page of a 5 km, half-hour trail of that type two hours ago that the server keeps, opened by taps: home's workout entry, then its row of the trail record list. */
    public TrailRecordPagerActivity openRecord(int trailType) throws Exception {
        long start = System.currentTimeMillis() / 1000 - 7200;
        Map<String, Object> trail = new HashMap<>();
        trail.put("starttime", start);
        trail.put("endtime", start + 1800);
        trail.put("totaldistance", 5000);
        trail.put("rundistance", 5000);
        trail.put("runtime", 1800);
        trail.put("trailtype", trailType);
        trail.put("gpsid", 7);
        trail.put("userid", userId);
        server.store.list("map.trails").add(trail);
        AppState.getInstance().getCachedUserInfo().height = 172;   // a runner whose profile is set up: home stays home
        MainActivity home = home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_WorkoutNew));   // home's workout entry
        Activity list = follow(home);
        RecyclerView rows = list.findViewById(R.id.recyclerview_mytrailrecordlistv3_content);
        View row = waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View content = rows.getChildAt(i).findViewById(R.id.Rlay_headerlistview_content);
                if (content != null && content.isShown()) return rows.getChildAt(i);
            }
            return null;
        });
        SignedInApp.tap(row);
        return Robolectric.buildActivity(TrailRecordPagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Measures and lays out the view 1080 px wide and the given height, as a window would. */
    public static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The first view under v showing the text, or the nearest of its parents that a tap reaches when tappable. */
    public static View find(View v, String text, boolean tappable) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            while (tappable && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, tappable);
            if (found != null) return found;
        }
        return null;
    }

    public void close() {
        try {
            Thread.sleep(200);    // answers still on their way arrive in this test, not in the next one
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
        network.onDestroy();
        server.stop();
    }

    public interface Probe<T> {
        T get() throws Exception;
    }

    /** Runs the main looper (network answers arrive on it) until the probe gives something. */
    public static <T> T waitFor(Probe<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T value = probe.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
