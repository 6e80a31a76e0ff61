package com.tortavia.cling.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user on the server stand-in, with the app's network and location services running
 * (the services that the pages reuse once one page has bound them), location allowed and GPS on.
 */
public class MapTestSession {
    public final StubServer server;
    public final long userId;
    final ClingNetWorkService network;
    final ClingLocationService location;
    final LocationManager locationManager;

    public MapTestSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        GeoUtil.initCache(app);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingNetWorkService.mServerBaseUrl = "";

        userId = server.store.addUser("runner@example.com", "secret", new HashMap<>());
        settings.setCurrentUserId((int) userId);
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(userId));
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

    public void close() {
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
