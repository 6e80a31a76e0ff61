/*
 * Drives MainActivity under Robolectric against a local StubServer. Each test first seeds data
 * (day totals, doses, reminders, groups or an update), then checks what home shows, schedules or
 * starts. The first test wires everything by hand: server address and port in the settings, a user
 * in the stub store and the login table, and service binders for the network and band services.
 * The others start from a SignedInApp. Results arrive asynchronously, so the first test polls the
 * main looper and the others wait through SignedInApp.await. Every test resets AppState in
 * finally, so its state can't leak into the next test.
 */
package com.tortavia.cling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.homepage.medicine.MedecineRemindMainActivity;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.MedecineHistoryDb;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.PillHistoryModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.tortavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The home dashboard shows today's data that a band sync put into the local store, and opens its menu and entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class MainActivityTest {

    @Test
    public void theStepTileShowsTodaysStepsFromTheLocalStore() throws Exception {
        // Started on port 0; the port actually taken is read back with getPort for the settings
        // below.
        StubServer server = StubServer.start(0);
        // A static field, cleared so that no base URL from an earlier test carries over.
        ClingNetWorkService.mServerBaseUrl = "";
        try {
            // AppState is a process-wide singleton, so this test starts it fresh rather than
            // inheriting an earlier test's state.
            AppState.getInstance().resetInstance();
            Application app = RuntimeEnvironment.getApplication();
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
            ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
            settings.setServerAddr("http://127.0.0.1");
            settings.setServerPort(String.valueOf(server.getPort()));
            settings.setServerConfigDone(true);

            // a signed-in user
            HashMap<String, Object> profile = new HashMap<>();
            profile.put("email", "ann@example.com");
            // The stub store keeps the password in GeoUtil's encoded form, while the login saved
            // below keeps the plain one.
            long id = server.store.addUser("ann@example.com", GeoUtil.encodePassword("secret12"), profile);
            // Set before initDatabase and UserLoginDb.initialize run, so the tables they open
            // belong to this user id.
            AppState.getInstance().getCachedUserInfo().userId = (int) id; // the store's tables are per user
            ClingCommonUtil.initDatabase(app);
            UserLoginDb.initialize();
            // The saved login carries a request token that the stub store issued for the same user
            // id.
            UserLoginDb.saveUser("ann@example.com", "secret12", System.currentTimeMillis(),
                    server.store.newRequestToken(id), (int) id, null, null, "{}", true);

            // one binder per service, registered per intent
            ClingNetWorkService network = Robolectric.setupService(ClingNetWorkService.class);
            // The network service is registered both by component name and for its intent, so
            // either kind of bind finds its binder.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, ClingNetWorkService.class),
                    new ComponentName(app, ClingNetWorkService.class), network.onBind(null));
            ClingCommunicatorService comm = Robolectric.setupService(ClingCommunicatorService.class);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, ClingCommunicatorService.class),
                    new ComponentName(app, ClingCommunicatorService.class), comm.onBind(new Intent()));

            // today's day total, stored as the band sync stores it
            DaySummary today = new DaySummary();
            // Day totals are looked up by their day's start time, so this row is the one found for
            // today.
            today.beginTime = TimeUtils.getDayBegin();
            today.wstepTotal = 4000;
            today.rstepTotal = 321;
            // 4321 is wstepTotal 4000 plus rstepTotal 321, and it is the number the panel is
            // expected to show.
            today.stepTotal = 4321;
            today.caloriesTotal = 1500;
            ArrayList<DaySummary> totals = new ArrayList<>();
            totals.add(today);
            ClingDatabase.getInstance().saveDayTotals(totals);

            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = home.get();
            // Uses the app's own number formatter, so the expected text is formatted exactly as
            // the panel formats it.
            String expected = ClingCommonUtil.formatNumber(4321);
            boolean shown = false;
            // Up to 30 rounds: 100 ms of real sleep lets background threads work, then up to a
            // second of main-looper tasks runs, until the panel shows the steps. That is about 3
            // seconds of sleeping at most.
            for (int i = 0; !shown && i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                shown = showsText(main.findViewById(R.id.Rlay_Main2_HealthPanel), expected);
            }
            assertTrue("the health panel shows today's " + expected + " steps", shown);
            // the date line reads as words: "December 17"
            assertEquals(new SimpleDateFormat("MMMM d", Locale.US).format(new Date()),
                    ((TextView) main.findViewById(R.id.Txtv_Main2_Date)).getText().toString());

            // Menu, and an entry below the window that the content scrolls to, open their screens
            SignedInApp.tap(main.findViewById(R.id.Imgv_Main2_NavtoMenu));
            // getNextStartedActivity removes the intent it returns, so the next check sees only
            // what the medicine entry starts.
            assertEquals(MainMenuActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Pausing and resuming stands for returning to home before the next entry is tapped.
            home.pause().resume(); // back on home
            SignedInApp.tap(main.findViewById(R.id.Layout_Main2_MedecineNew));
            assertEquals(MedecineRemindMainActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
            AppState.getInstance().resetInstance();
        }
    }

    /** At its start home asks for notification access and offers the update that was downloaded, with its note. */
    @Test
    public void asksForNotificationAccessAndOffersTheDownloadedUpdate() throws Exception {
        SignedInApp app = new SignedInApp();
        try {
            Map<String, Object> release = new HashMap<>();
            // A release record in the stub store's app list, whose file is saved in the store
            // under the same name.
            release.put("version", "cling_2");
            release.put("desc", "Faster sync");
            release.put("file", "cling_2.apk");
            app.server.store.saveFile("cling_2.apk", new byte[]{1});
            app.server.store.list("app").add(release);
            File apk = new File(ClingCommonUtil.getStorageRoot() + File.separator + "apk", "cling_2.apk");
            // Files.write creates no missing folders, so the apk folder is made first.
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), new byte[]{1}); // downloaded at an earlier start

            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            String access = RuntimeEnvironment.getApplication().getString(R.string.TEXT_HINT_SNS_SUPPORT);
            // Waits until a shown dialog holds the notification-access text and one holds the
            // update note. Each condition is checked separately, so a single dialog could satisfy
            // both.
            SignedInApp.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> showsText(d.getWindow().getDecorView(), access))
                    && ShadowDialog.getShownDialogs().stream().anyMatch(d -> showsText(d.getWindow().getDecorView(), "What's new: Faster sync")));
            // the band's link state reads on what is behind it
            TextView state = home.findViewById(R.id.txtv_Main2_ClingTrink_connectState);
            // The text and its background must reach a contrast ratio of at least 3. The cast
            // requires the background to be a plain ColorDrawable.
            assertTrue(ColorUtils.calculateContrast(state.getCurrentTextColor(), ((ColorDrawable) state.getBackground()).getColor()) >= 3);
        } finally {
            app.stop();
            AppState.getInstance().resetInstance();
        }
    }

    /** With a band, home's panel gives its weight and active minutes their units, and the trail tile its distance as "0.00" km and its time a word. */
    @Test
    public void homeNumbersSayWhatTheyAre() throws Exception {
        SignedInApp app = new SignedInApp();
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            View panel = home.findViewById(R.id.Rlay_Main2_HealthPanel);
            // Waits for the panel to fill, judged by " min" appearing with its leading space.
            SignedInApp.await(() -> showsText(panel, " min"));
            assertTrue(showsText(panel, "0.0 kg"));
            // With no trail data the distance reads with exactly two decimals.
            assertEquals("0.00", ((TextView) home.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_TotalDisNum)).getText().toString());
            // isShown also requires every ancestor to be visible, so the title must really be on
            // screen.
            assertTrue(home.findViewById(R.id.Txtv_Main2_PersonInfoTileV2_TotalTimeTitle).isShown());
        } finally {
            app.stop();
            AppState.getInstance().resetInstance();
        }
    }

    /** Home's medicine card, which said there is no reminder left today, shows the time of the reminder that the server then gives. */
    @Test
    public void theMedicineCardShowsTheTimeOfALaterReminder() throws Exception {
        SignedInApp app = new SignedInApp();
        try {
            // The current user is set before initDatabase, so the medicine history below is stored
            // and read for this user.
            ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) app.user);
            ClingCommonUtil.initDatabase(RuntimeEnvironment.getApplication());
            // a dose taken yesterday is kept, and no reminder yet
            PillHistoryModel dose = new PillHistoryModel();
            dose.setReminderId(7);
            // 3600 seconds before today's start, which places the dose on the previous day, not
            // today.
            dose.setPillTimeStamp(TimeUtils.getDayBegin() - 3600);
            dose.setTimeStamp(TimeUtils.getDayBegin() - 3600);
            dose.setFinished(true);
            MedecineHistoryDb.getInstance().save(dose, (int) app.user);
            // the server keeps a reminder for 23:59 every day
            app.keepReminder(7L, 23L, 59L, "", TimeUtils.getDayBegin() - 86400);

            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView time = home.findViewById(R.id.Txtv_Main2MedecineView_Daytime);
            // Waits for the whole text to equal "23:59"; contentEquals compares against the
            // CharSequence without converting it first.
            SignedInApp.await(() -> "23:59".contentEquals(time.getText()));
            assertEquals(View.VISIBLE, time.getVisibility());
        } finally {
            app.stop();
            AppState.getInstance().resetInstance();
        }
    }

    /** A group's step reminder whose time of day has passed today is set for that time tomorrow, and every day after. */
    @Test
    public void aGroupStepReminderPastTodayIsSetForTomorrow() throws Exception {
        SignedInApp app = new SignedInApp();
        try {
            while (java.time.LocalTime.now().isBefore(java.time.LocalTime.of(0, 0, 11))) Thread.sleep(1000); // 0:00 has passed
            com.tortavia.cling.model.community.Group group = new com.tortavia.cling.model.community.Group();
            group.groupId = 5;
            group.stepOpen = 1;
            group.stepGoal = 8000;
            // 0:00 is the earliest time of day, so once the wait above is over it has always
            // passed today, forcing the tomorrow case.
            group.stepTime = "0:00";
            com.tortavia.cling.util.db.SocialGroupDao.getInstance().saveGroupInfo(group);

            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((android.app.AlarmManager)
                    home.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // Had the passed time been kept for today, the trigger would already lie in the past.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis()); // not at once
            // INTERVAL_DAY is 24 hours in milliseconds, so the alarm repeats daily.
            assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        } finally {
            app.stop();
            AppState.getInstance().resetInstance();
        }
    }

    /** With a band paired, heart rate taken off in Charts' edit leaves home without its heart-rate item. */
    @Test
    public void heartRateTakenOffInChartsIsGoneFromHome() throws Exception {
        SignedInApp app = new SignedInApp("BDA1234567");   // a band whose model lets heart rate be taken off
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            View heartRate = home.findViewById(R.id.TableItem_Cling_Health_Item_heartrate);
            // Checked visible first, so the GONE check below proves the Charts edit removed it,
            // not that it was never shown.
            assertEquals(View.VISIBLE, heartRate.getVisibility());
            SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
            Activity menu = app.follow(home);
            SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableChart));
            MapTestSession.editCharts(app.follow(menu), R.string.Text_todayhealthinfomain_heartrateHint);
            // The view found before leaving home is checked again, so the change must reach that
            // same view.
            SignedInApp.resume(home);   // back on home
            assertEquals(View.GONE, heartRate.getVisibility());
        } finally {
            app.stop();
            GeoUtil.setDeviceResType(GeoUtil.RES_BAND); // the kind of device stays in a static field
            AppState.getInstance().resetInstance();
        }
    }

    /**
     * A depth-first search over the view tree. A view that isn't VISIBLE, and everything under it,
     * never matches, even if a child is marked visible. The test is containment, not equality, so
     * "23" would match "23:59".
     */
    public static boolean showsText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
