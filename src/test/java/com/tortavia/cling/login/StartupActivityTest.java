/*
 * Exercises StartupActivity and the flows reachable from it under Robolectric against a
 * StubServer. setUp starts the server, clears the static base URL and the AppState and
 * ImageCacheManager singletons, reports Bluetooth LE and granted permissions, writes the server
 * address and binds ClingNetWorkService. The helpers chain: start accepts the privacy dialog when
 * shown and skips the carousel, next polls for the next started activity while passing over
 * intents with no component, and open builds that activity with its intent. Together they let
 * tests walk from startup to login, sign-up, password reset and back. PlatformTextToast takes
 * effect only in the test whose Config lists it.
 */
package com.tortavia.cling.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The first screen: the privacy consent, then the stored account is signed in again or the login page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class StartupActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The requested port is 0; getPort below gives the port actually used for the settings.
        server = StubServer.start(0);
        // the base URL is static: a previous test in this JVM may have left another stand-in's there
        com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        com.tortavia.cling.util.ImageCacheManager.getInstance().reset(); // no requester of a previous test's service
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        // the permissions asked at the first start are granted, so no system page comes in between
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        // The service is created once here; the bind mapping below gives its binder to every page
        // that binds it in this test.
        ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app's first screen, agrees to the privacy policy and skips the pictures. */
    private Intent start() throws InterruptedException {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // findInDialogs looks through every dialog shown so far, so a null result means the
        // privacy question was not asked on this start.
        CompoundButton agree = (CompoundButton) findInDialogs(R.id.RBtn_PrivacyPolicy_Check);
        if (agree != null) { // asked once: the answer is kept
            SignedInApp.tap(agree);
            // Next is tapped twice, and each tap looks the button up again across the shown
            // dialogs.
            SignedInApp.tap(findInDialogs(R.id.Btn_PrivacyPolicy_Next));
            SignedInApp.tap(findInDialogs(R.id.Btn_PrivacyPolicy_Next));
        }
        if (startup.findViewById(R.id.btn_skip_carouselAdvImages).isShown()) { // hidden while a stored account signs in
            SignedInApp.tap(startup.findViewById(R.id.btn_skip_carouselAdvImages));
        }
        return next();
    }

    /** The next screen the app starts (system pages, such as the permission request, passed by). */
    private Intent next() throws InterruptedException {
        Intent next = null;
        // At most 30 tries, each with a 200 ms sleep and one second of main-looper time, so null
        // comes back after about 6 s of wall time.
        for (int i = 0; next == null && i < 30; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = Shadows.shadowOf(app).getNextStartedActivity();
            // Resetting next keeps the loop going past such intents, still within the 30 tries.
            if (next != null && next.getComponent() == null) {
                next = null; // a system page, such as the permission request
            }
        }
        return next;
    }

    /** Opens the screen the app started next, as Android would. */
    private Activity open() throws Exception {
        // Relies on next() having found a screen; a null intent makes the class lookup in
        // open(Intent) throw.
        return open(next());
    }

    private Activity open(Intent next) throws Exception {
        // The class named in the intent is loaded by reflection and built with that same intent,
        // so its extras reach the new activity; asSubclass throws ClassCastException if the name
        // is not an Activity.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** A text toast as the phone makes it for an app that targets SDK 29 or lower: with its view (Robolectric's has none). */
    @org.robolectric.annotation.Implements(android.widget.Toast.class)
    public static class PlatformTextToast extends org.robolectric.shadows.ShadowToast {
        /**
         * Replaces Toast.makeText only for tests that list this shadow in their Config.
         */
        @org.robolectric.annotation.Implementation
        protected static android.widget.Toast makeText(android.content.Context context, CharSequence text, int duration) {
            // The toast is first made by ShadowToast.makeText, so whatever that records stays in
            // place; the view is only added on top.
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.makeText(context, text, duration);
            // With targetSdkVersion 29, for example, the view is attached; at 30 or above the
            // toast is returned as ShadowToast made it.
            if (context.getApplicationInfo().targetSdkVersion < 30) {
                // The view is the platform's transient_notification layout, looked up by name in
                // the android package, and its message TextView gets the toast text.
                android.view.View view = android.view.LayoutInflater.from(context).inflate(
                        android.content.res.Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
                ((TextView) view.findViewById(android.R.id.message)).setText(text);
                toast.setView(view);
            }
            return toast;
        }
    }

    private static android.view.View findInDialogs(int id) {
        // Returns the first match in the order getShownDialogs lists them, or null; dialogs are
        // not filtered by isShowing here.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.view.View v = d.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void aStoredAccountIsSignedInAgainAndTheHomeScreenOpens() throws Exception {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("email", "ann@example.com");
        // addUser returns the new user's id, used for both the request token and the locally saved
        // account below.
        long id = server.store.addUser("ann@example.com", GeoUtil.encodePassword("secret12"), profile);
        // The database is prepared and the account saved locally with a valid request token, so
        // startup has a stored account to sign in with.
        ClingCommonUtil.initDatabase(app);
        UserLoginDb.initialize();
        UserLoginDb.saveUser("ann@example.com", "secret12", System.currentTimeMillis(), server.store.newRequestToken(id),
                (int) id, null, null, "{}", true);

        Intent next = start();
        assertNotNull(next);
        // The home screen rather than the login page shows that the stored account was signed in
        // again.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAStoredAccountTheLoginPageOpens() throws Exception {
        Intent next = start();
        assertNotNull(next);
        // setUp saves no account locally, so startup has nothing to sign in with.
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theCarouselShowsTheServersStartupPictures() throws Exception {
        for (String name : new String[]{"start1.png", "start2.png"}) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // Each picture is a real 40 by 60 PNG written with ImageIO, so it can be decoded into
            // a drawable; it is saved on the server and listed under startup.photos.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            server.store.saveFile(name, png.toByteArray());
            server.store.list("startup.photos").add(new HashMap<>(java.util.Map.of("file", name)));
        }
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = startup.findViewById(R.id.Viewpager_startup_Content);
        SignedInApp.await(() -> pager.getAdapter() != null);
        com.tortavia.cling.adapter.PageLoopAdapter pages = (com.tortavia.cling.adapter.PageLoopAdapter) pager.getAdapter();
        // Two pictures were listed, so positions 0 and 1 must hold drawables and position 2 no
        // view.
        for (int i = 0; i < 2; i++) {
            assertNotNull(((android.widget.ImageView) pages.getViewAt(i)).getDrawable());
        }
        assertNull(pages.getViewAt(2));
    }

    /** A first start with no server set: one server box, and after a choice none, and the server set is used. */
    @Test
    public void aFirstStartWithNoServerAsksOnce() throws Exception {
        // Clearing the config-done flag and the static base URL makes this start behave as a first
        // start with no server chosen.
        ClingSharedPreferenceUtil.getInstance().setServerConfigDone(false);
        ClingNetWorkService.mServerBaseUrl = "";
        Robolectric.buildActivity(StartupActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        java.util.List<android.view.View> boxes = new java.util.ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and holding the global-domain entry are counted, so
            // exactly one open box is expected.
            if (d.isShowing() && d.findViewById(R.id.Txtv_UserDomain_GlobalDomain) != null) {
                boxes.add(d.findViewById(R.id.Txtv_UserDomain_GlobalDomain));
            }
        }
        assertEquals(1, boxes.size());
        ClingSharedPreferenceUtil.getInstance().setServerConfigDone(true); // the setting points the choice at this machine
        SignedInApp.tap(boxes.get(0));
        assertTrue(!boxes.get(0).isShown());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/", ClingNetWorkService.mServerBaseUrl);
    }

    @Test
    public void thePrivacyDialogShowsItsTexts() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        for (int id : new int[]{R.id.Btn_PrivacyPolicy_Next, R.id.RBtn_PrivacyPolicy_Check, R.id.Txtv_PrivacyPolicy_Link}) {
            // Each of these texts must be non-empty once the dialog has been inflated.
            assertTrue(((TextView) findInDialogs(id)).getText().length() > 0);
        }
        ViewGroup policy = (ViewGroup) findInDialogs(R.id.ClayPrivacyPolicy_PagePolicy);
        // The first child of the policy page must show the full policy string resource.
        assertEquals(app.getString(R.string.Text_PrivacyPolicy_Content), ((TextView) policy.getChildAt(0)).getText().toString());
    }

    /** On the login page an update's download ends: the network service's notice is posted, and its tap opens the installer. */
    @Test
    public void aFinishedUpdateDownloadIsNotifiedAndItsTapOpensTheInstaller() throws Exception {
        // Leaves the login page open, so the download finishes while that page is in front.
        open(start());
        server.store.saveFile("cling_2.apk", new byte[]{1});
        com.tortavia.cling.util.ImageCacheManager.getInstance().apkFileName = "cling_2.apk"; // as AppUpdater names the release's file
        java.io.File apk = new java.io.File(ClingCommonUtil.getStorageRoot() + java.io.File.separator + "apk", "cling_2.apk");
        apk.getParentFile().mkdirs();
        // The second argument is 1 and the notice checked below has id 1; the test depends on the
        // two matching.
        AppState.getInstance().networkService.startDownloadApk(server.baseUrl() + "files/cling_2.apk", 1, apk.getPath(), null);
        android.app.NotificationManager notices = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        SignedInApp.await(() -> Shadows.shadowOf(notices).getNotification(1) != null);
        // The notification's content PendingIntent is read through its shadow; ACTION_VIEW with no
        // component leaves the system to choose the handler.
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(notices).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertNull(tap.getComponent());
    }

    /** Login page, new user, China: the phone page sends a code, and the code and a password make the account. */
    @Test
    public void signsUpWithAPhoneNumber() throws Exception {
        Activity login = open(start());
        SignedInApp.tap(login.findViewById(R.id.Txtv_SignIn_NewUserSignUp));
        ((com.tortavia.cling.util.WheelView) login.findViewById(R.id.Wheel_SignIn_CountryPageList)).setCurrentItem(0); // China
        // The wheel's position 0 is selected before Next, so the page opened next is the one for
        // that country.
        SignedInApp.tap(login.findViewById(R.id.Txtv_SignIn_CountryPageNext));
        Activity phone = open();
        // each field tells what it takes
        assertEquals("Phone number", ((TextView) phone.findViewById(R.id.EditText_SignUpPhone_PhoneNum)).getHint().toString());
        assertEquals("Code from the SMS", ((TextView) phone.findViewById(R.id.EditText_SignUpPhone_ConfirmCode)).getHint().toString());
        assertEquals("Password", ((TextView) phone.findViewById(R.id.EditText_SignUpPhone_Password)).getHint().toString());
        ((TextView) phone.findViewById(R.id.EditText_SignUpPhone_PhoneNum)).setText("13800138000");
        SignedInApp.tap(phone.findViewById(R.id.Button_SignUpPhone_RetrieveVericode));
        // The server records each sent code in its outbox list; the code typed next is read from
        // the first entry's captcha field.
        SignedInApp.await(() -> !server.store.list("outbox").isEmpty());
        ((TextView) phone.findViewById(R.id.EditText_SignUpPhone_ConfirmCode)).setText((String) server.store.list("outbox").get(0).get("captcha"));
        ((TextView) phone.findViewById(R.id.EditText_SignUpPhone_Password)).setText("walk2024");
        SignedInApp.tap(phone.findViewById(R.id.Button_SignUpPhone_SignUpButton));

        // next() reads the application's queue of started activities, so the profile pager started
        // by the phone page is found there.
        assertEquals("com.tortavia.cling.menu.userprofile.UserProfileViewPagerActivity", next().getComponent().getClassName());
        assertNotNull(server.store.userOfName("13800138000"));
    }

    /** Login page, forgot password, the account, by e-mail: the mailed code sets a new password, which then signs in. */
    @Test
    @Config(shadows = PlatformTextToast.class)
    public void resetsThePasswordByEmailAndSignsInWithIt() throws Exception {
        // The account exists only on the server, and nothing is saved locally, so start lands on
        // the login page.
        server.store.addUser("ann@example.com", GeoUtil.encodePassword("secret12"), new HashMap<>(java.util.Map.of("email", "ann@example.com")));
        Activity login = open(start());
        SignedInApp.tap(login.findViewById(R.id.Text_SignIn_ForgetPassword));
        Activity choose = open();
        ((TextView) choose.findViewById(R.id.Edit_ResetPW_InputUserPageUserName)).setText("ann@example.com");
        SignedInApp.tap(choose.findViewById(R.id.Txtv_ResetPW_InputUserPageNext));
        // The e-mail option is tapped only once it is shown after the account lookup.
        SignedInApp.await(() -> choose.findViewById(R.id.rl_reset_with_email).isShown());
        SignedInApp.tap(choose.findViewById(R.id.rl_reset_with_email));
        Activity reset = open();
        ((TextView) reset.findViewById(R.id.et_input_account)).setText("ann@example.com");
        SignedInApp.tap(reset.findViewById(R.id.btn_send_ver));
        SignedInApp.await(() -> !server.store.list("outbox").isEmpty());
        ((TextView) reset.findViewById(R.id.et_verification_code)).setText((String) server.store.list("outbox").get(0).get("captcha"));
        ((TextView) reset.findViewById(R.id.et_new_password)).setText("fresh2025");
        ((TextView) reset.findViewById(R.id.et_new_password_again)).setText("fresh2025");
        SignedInApp.tap(reset.findViewById(R.id.btn_save_new_password));

        // Saving the new password is expected to start the login page again; its class is checked
        // below.
        login = open();
        assertEquals(LogInActivity.class, login.getClass());
        ((TextView) login.findViewById(R.id.EditText_SignIn_Email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.EditText_SignIn_Password)).setText("fresh2025");
        SignedInApp.tap(login.findViewById(R.id.Button_SignIn_SignInButton));
        // Signing in with the new password reaching the home screen shows that the server stored
        // the reset password.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
