/*
 * Checks the app's update check against a local server whose store holds one release row and its
 * file. setUp points the settings at that server, reports a connected Wi-Fi network and starts the
 * network service. Each test adds a release relative to the installed versionCode, and check()
 * then polls until the download or a stop condition shows up in the listener's flags. The
 * assertions read those flags, the saved preference and the downloaded file's bytes.
 */
package com.tortavia.cling.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app update check: a newer release on the server is downloaded over Wi-Fi; the installed one is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class AppUpdaterTest {
    private StubServer server;
    private Application app;
    private ClingNetWorkService network;
    private int installed;
    /**
     * JUnit creates a new test instance for each test, so every test starts with all four flags
     * false.
     */
    private final boolean[] seen = new boolean[4]; // available, error, downloaded, ready

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which is then written into the settings.
        server = StubServer.start(0);
        // the base URL is static: a previous test in this JVM may have left another stand-in's there
        com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        app = RuntimeEnvironment.getApplication();
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported so that the download is allowed to start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network = Robolectric.setupService(ClingNetWorkService.class);
        // Read from the package manager so that every release can be built one above or equal to
        // the installed version.
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the file and a release row; for example, with versionCode 6 the row holds version
     * "cling_6" and desc "2.6".
     */
    private void release(int versionCode, String file, byte[] apk) {
        server.store.saveFile(file, apk);
        Map<String, Object> r = new HashMap<>();
        r.put("version", "cling_" + versionCode);
        r.put("desc", "2." + versionCode);
        r.put("file", file);
        server.store.list("app").add(r);
    }

    private AppUpdater check() throws InterruptedException {
        AppUpdater updater = new AppUpdater(app, network);
        // Each callback only sets its flag; check() polls these flags.
        updater.setUpdateListener(new AppUpdater.UpdateListener() {
            public void onUpdateAvailable(boolean available) { seen[0] = available; }
            public void onError(boolean error) { seen[1] = true; }
            public void onDownloadComplete(boolean completed) { seen[2] = completed; }
            public void onApkReady() { seen[3] = true; }
        });
        updater.requestVersionInfo();
        // Up to 50 rounds of a 100 ms sleep followed by running the main looper. The loop ends
        // early once the download is complete, or once an error has arrived while no update was
        // offered.
        for (int i = 0; i < 50 && !seen[2] && !(seen[1] && !seen[0]); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return updater;
    }

    @Test
    public void aNewerReleaseIsDownloaded() throws Exception {
        byte[] apk = "PK fake apk of the next release".getBytes(StandardCharsets.UTF_8);
        // One above the installed version, so an update must be offered and downloaded.
        release(installed + 1, "cling_next.apk", apk);
        AppUpdater updater = check();
        assertTrue("no update offered", seen[0]);
        assertTrue("not downloaded", seen[2]);
        assertFalse("the download's start was reported as an error", seen[1]);
        assertTrue(ClingSharedPreferenceUtil.getInstance().isNewVersionAvailable());
        // The file is expected under the storage root's apk folder, with the name the updater
        // chose, holding exactly the served bytes.
        File saved = new File(ClingCommonUtil.getStorageRoot() + File.separator + "apk", updater.getFileName());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theInstalledReleaseIsNoUpdate() throws Exception {
        // The same version as the installed one: no update flag and no download. With no error
        // reported, check() runs all 50 rounds before the assertions.
        release(installed, "cling_same.apk", new byte[]{1, 2, 3});
        check();
        assertFalse(seen[0]);
        assertFalse(seen[2]);
        assertFalse(ClingSharedPreferenceUtil.getInstance().isNewVersionAvailable());
    }
}
