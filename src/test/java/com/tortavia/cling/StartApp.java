package com.tortavia.cling;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.devices.BandRadio;
import com.tortavia.devices.ClingBand;
import com.tortavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command: starts the server stand-in (stubs/server) with a demo account and
 * points the app at it, keeps the band stand-in (stubs/devices) in reach of the phone's scans, then boots the app the way Android does from the manifest (the
 * application, then the launcher activity, then each screen that it opens itself: the privacy
 * pages are agreed to and the login form is filled in as a user does), saves a PNG of each window
 * under target/start/ and prints the texts shown. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final String[] START_PATH = {
            "com.tortavia.cling.util.ClingApp",
            "com.tortavia.cling.login.StartupActivity",
            "com.tortavia.cling.login.LogInActivity",
            "com.tortavia.cling.MainActivity",
    };

    /** The account the start command signs in with; it is put into the server stand-in first. */
    static final String EMAIL = "demo@example.com";
    static final String PASSWORD = "demo1234";

    @Test
    public void start() throws Exception {
        List<String> missing = new ArrayList<>();
        for (String name : START_PATH) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e) {
                missing.add(name + " (" + e.getMessage() + ")");
            }
        }
        if (!missing.isEmpty()) {
            System.out.println("Not all of the start path is in the build yet: " + missing);
        }
        StubServer server = StubServer.start(0);
        ClingNetWorkService.mServerBaseUrl = ""; // static: set from the server setting below
        try {
            Map<String, Object> profile = new HashMap<>();
            profile.put("email", EMAIL);
            profile.put("isemail", 1);
            profile.put("nickname", "demo");
            // the app sends the password encoded, as a sign-up would have stored it
            server.store.addUser(EMAIL, GeoUtil.encodePassword(PASSWORD), profile);
            Application app = RuntimeEnvironment.getApplication();
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE, as the app requires (host part)
            ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
            settings.setServerAddr("http://127.0.0.1");
            settings.setServerPort(String.valueOf(server.getPort()));
            settings.setServerConfigDone(true);
            adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            Shadows.shadowOf(adapter).setEnabled(true);
            ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
            // the band's service for the screens that bind it (MainActivity): one binder per intent
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, ClingNetWorkService.class), new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
            com.tortavia.clingsdk.bleservice.ClingCommunicatorService comm =
                    Robolectric.setupService(com.tortavia.clingsdk.bleservice.ClingCommunicatorService.class);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, com.tortavia.clingsdk.bleservice.ClingCommunicatorService.class),
                    new ComponentName(app, com.tortavia.clingsdk.bleservice.ClingCommunicatorService.class), comm.onBind(new Intent()));
            walk(app);
        } finally {
            server.stop();
        }
    }

    /** Shows each screen the app opens itself, doing on it what a user does to go on. */
    private static void walk(Application app) throws Exception {
        new java.io.File("target/start").mkdirs();
        Intent next = new Intent().setClassName("com.tortavia.cling", START_PATH[1]);
        for (int screen = 1; next != null && screen <= 5; screen++) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("== screen " + screen + ": " + next.getComponent().getClassName()
                        + " is not in the build yet (" + e.getMessage() + ")");
                return;
            }
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle(3);
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("== screen " + screen + ": " + type.getName());
            printTexts(root);
            save(root, "target/start/" + screen + "-" + type.getSimpleName() + ".png");
            if (type.getSimpleName().equals("StartupActivity")) {
                // the privacy policy: agree, page through, then skip the picture carousel
                check(activity, "RBtn_PrivacyPolicy_Check");
                for (int page = 0; page < 3; page++) {
                    click(activity, "Btn_PrivacyPolicy_Next");
                }
                click(activity, "btn_skip_carouselAdvImages");
            } else if (type.getSimpleName().equals("LogInActivity")) {
                type(activity, "EditText_SignIn_Email", EMAIL);
                type(activity, "EditText_SignIn_Password", PASSWORD);
                click(activity, "Button_SignIn_SignInButton");
            }
            next = null;
            for (int wait = 0; next == null && wait < 30; wait++) {
                idle(1);
                next = Shadows.shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** The band stand-in answers the app's scans and joins the connection the app opens. */
    private static final ClingBand BAND = new ClingBand("C0:11:22:33:44:77", "BBA0000001");
    private static BluetoothAdapter adapter;
    private static boolean linked;

    private static void idle(int seconds) throws InterruptedException {
        Thread.sleep(200L * seconds);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
        if (adapter != null && !Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()) {
            BandRadio.advertise(BAND, adapter);
        }
        if (adapter != null && !linked && !Shadows.shadowOf(adapter.getRemoteDevice(BAND.address)).getBluetoothGatts().isEmpty()) {
            BandRadio.link(BAND, adapter);
            linked = true;
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private static void click(Activity activity, String idName) throws InterruptedException {
        View view = find(activity, idName);
        if (view != null && view.isShown()) {
            view.performClick();
            idle(1);
        }
    }

    private static void check(Activity activity, String idName) throws InterruptedException {
        View view = find(activity, idName);
        if (view instanceof CompoundButton && view.isShown()) {
            ((CompoundButton) view).setChecked(true);
            idle(1);
        }
    }

    private static void type(Activity activity, String idName, String text) {
        View view = find(activity, idName);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, String path) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + path);
    }
}
