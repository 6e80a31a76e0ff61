/*
 * Robolectric tests that walk the band pages reached from the main menu's top row: removing the
 * band, opening the notification and reminder pages, the shop and profile words, the connect help
 * link, and the firmware upgrade. Each test gets a fresh SignedInApp, stops it afterwards, and
 * moves between screens by tapping views and passing the last activity to app.follow. Most tests
 * first await the profile's cling_id matching the band's serial, so the menu opens on an account
 * the server already ties to the band. Clickable views are awaited until they have listeners,
 * because a tap before that would do nothing.
 */
package com.tortavia.cling.menu.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tortavia.cling.MainActivityTest;
import com.tortavia.cling.R;
import com.tortavia.cling.homepage.ReminderMainV2Activity;
import com.tortavia.cling.homepage.SleepReminderActivity;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.menu.setting.SettingSmartNotificationActivity;
import com.tortavia.cling.menu.userprofile.UserProfileViewPagerActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test builds its own SignedInApp, so no band or profile state carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectViewPagerActivityTest {
    /**
     * Set anew before each test and stopped after it; the tests reach the band, the profile and
     * the server through it.
     */
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu -> the band's details -> band info, each value beside its word -> remove: the band forgets the user, and the app and the server the band. */
    @Test
    public void removesTheBand() throws Exception {
        SignedInApp.await(() -> app.band.serial.equals(app.profile().get("cling_id")));
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_Top));
        final Activity details = app.follow(menu);
        SignedInApp.await(() -> details.findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelDeviceInfo).hasOnClickListeners());
        SignedInApp.tap(details.findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelDeviceInfo));
        SignedInApp.await(() -> details.findViewById(R.id.Txtv_ConnectClingDeviceInfoV2_RemoveDevice).hasOnClickListeners());
        // The remove word is settled and awaited above before the info panel is read, so the
        // checks below see the band info page filled in.
        SignedInApp.settle(details.findViewById(R.id.Txtv_ConnectClingDeviceInfoV2_RemoveDevice));
        // the band's serial number beside its word
        View serial = MapTestSession.find(details.findViewById(R.id.Infv_ConnectClingDeviceInfoV2_DeviceInfoDetail), details.getString(R.string.Txtv_ConnectClingDeviceInfoNew_SerialTitle), false);
        // The serial counts as beside its word only when the serial title's parent row also shows
        // app.band.serial.
        assertTrue(MainActivityTest.showsText((View) serial.getParent(), app.band.serial));
        // the white title "Band info" reads on what is behind the see-through bar
        View page = (View) details.findViewById(R.id.cling_connectclingviewpagermain_navigationbar).getParent();
        // calculateContrast gives a ratio from 1 (same colour) to 21 (white on black), so white on
        // a white page fails. The cast needs the page's background to be a ColorDrawable, or the
        // test fails with a ClassCastException.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, ((ColorDrawable) page.getBackground()).getColor()) >= 3);
        SignedInApp.tap(details.findViewById(R.id.Txtv_ConnectClingDeviceInfoV2_RemoveDevice));
        // The positive button of the newest AlertDialog confirms the removal; the band and server
        // checks below only pass after this confirmation.
        SignedInApp.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        // Both sides must be cleared: the band's registered user drops to 0, and the server
        // profile loses cling_id.
        SignedInApp.await(() -> app.band.registeredUser == 0 && app.profile().get("cling_id") == null);
        assertFalse(ClingSharedPreferenceUtil.getInstance().isDeviceBound());
        assertEquals(null, app.profile().get("mac"));
    }

    /** Menu -> My band -> notifications and reminders: its three rows open notifications, reminders and the sleep reminder. */
    @Test
    public void opensTheNotificationAndReminderPages() throws Exception {
        SignedInApp.await(() -> app.band.serial.equals(app.profile().get("cling_id")));
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_Top));
        final Activity details = app.follow(menu);
        final View row = details.findViewById(R.id.Rlay_ConnectClingDeviceInfoNew_DeviceControlPanelSmartNotification);
        SignedInApp.await(row::hasOnClickListeners);
        SignedInApp.tap(row);
        Activity page = app.follow(details);
        // rows and opens are read by the same index, so both arrays must stay the same length and
        // in the same order.
        int[] rows = {R.id.Rlay_SettingSmartAndReminder_SmartNotification, R.id.Rlay_SettingSmartAndReminder_SmartReminder,
                R.id.Rlay_SettingSmartAndReminder_SleepReminder};
        Class<?>[] opens = {SettingSmartNotificationActivity.class, ReminderMainV2Activity.class, SleepReminderActivity.class};
        for (int i = 0; i < rows.length; i++) {
            SignedInApp.tap(page.findViewById(rows[i]));
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass sees
            // only the intent that its own row started.
            assertEquals(opens[i].getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            // The page comes back to the foreground before the next row is tapped.
            SignedInApp.resume(page);
        }
    }

    /** Signed in anew, the account's band not kept on the phone: menu -> the band -> its words open the shop and the profile pages. */
    @Test
    public void mainPageOpensTheProfileAndTheShop() throws Exception {
        SignedInApp.await(() -> app.band.serial.equals(app.profile().get("cling_id")));
        // Only the phone's stored id is emptied; the server profile keeps the serial that was
        // awaited above.
        ClingSharedPreferenceUtil.getInstance().setClingId("");
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_Top));
        Activity main = app.follow(menu);
        SignedInApp.tap(MapTestSession.find(main.getWindow().getDecorView(), main.getString(R.string.Text_connectclingmainpagenew_BuyCling), true));
        // The shop word is expected to start an ACTION_VIEW intent, not an activity of this app.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(main).getNextStartedActivity().getAction());
        SignedInApp.tap(MapTestSession.find(main.getWindow().getDecorView(), main.getString(R.string.Text_connectclingmainpagenew_Nav2setting), true));
        assertEquals(UserProfileViewPagerActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Band not kept on the phone: menu -> the band -> band -> UV band -> next -> the help word: the help page, which gets the account's token in its address, opens over https. */
    @Test
    public void connectHelpOpensOverHttps() throws Exception {
        SignedInApp.await(() -> app.band.serial.equals(app.profile().get("cling_id")));
        ClingSharedPreferenceUtil.getInstance().setClingId("");
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_Top));
        Activity main = app.follow(menu);
        ViewPager pages = main.findViewById(R.id.cling_connectclingviewpagermain_pager);
        // The three ids are tapped in this order, each on whichever page is shown by then, because
        // the pages reuse the same ids.
        for (int id : new int[]{R.id.Layout_connectclingmainpagenew_ConnectClingBand, R.id.Rlay_ConnectBand_SelectionClingbandUV, R.id.Btn_ConnectBand_Page01Next})
            SignedInApp.tap(onShownPage(pages, id));
        onShownPage(pages, R.id.Txtv_ConnectBand_Page02FAQ).performClick(); // the placeholder layout draws the word 0 high
        assertEquals("https", Shadows.shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    /** The view of that id on the pager's current page, once that page has slid in (the band's pages share their ids). */
    private static View onShownPage(final ViewPager pages, final int id) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable; it holds the
        // last match found.
        final View[] found = new View[1];
        SignedInApp.await(() -> {
            // computeScroll moves any running scroll forward, so the pager's scrollX can reach the
            // target page while the test polls.
            pages.computeScroll();
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i);
                // A child counts only once it sits exactly in view. For example, with a 480-wide
                // pager on item 2, its left edge and scrollX must both be 960, so a page still
                // sliding does not match.
                if (page.getLeft() == pages.getCurrentItem() * pages.getWidth() && page.getLeft() == pages.getScrollX())
                    found[0] = page.findViewById(id);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Menu -> the band's details, its firmware numbers beside their words -> new version -> upgrade: the server's firmware goes to the band. */
    @Test
    public void upgradesTheBandsFirmware() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The menu is built first; the test then waits until AppState holds a firmware update
        // before it opens the band's details.
        SignedInApp.await(() -> AppState.getInstance().firmwareUpdate != null);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_Top));
        final Activity details = app.follow(menu);
        final View newVersion = details.findViewById(R.id.Llay_ConnectClingDeviceInfoNew_DeviceControlPanelVersionNewVersion);
        SignedInApp.await(() -> newVersion.isEnabled() && newVersion.hasOnClickListeners());
        View current = (View) details.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_DeviceControlPanelVersionCurrentVersionNum).getParent();
        View latest = (View) details.findViewById(R.id.Text_connectclingdeviceinfo_LatestVersion_Num).getParent();
        // The current and latest rows each have to show both their title and their number under
        // one parent.
        assertTrue(MainActivityTest.showsText(current, details.getString(R.string.Txtv_ConnectClingDeviceInfoNew_CurrentVersionTitle)) && MainActivityTest.showsText(current, app.band.firmware));
        assertTrue(MainActivityTest.showsText(latest, details.getString(R.string.Txtv_ConnectClingDeviceInfoNew_NewVersionTitle)) && MainActivityTest.showsText(latest, "2.0.0"));
        SignedInApp.tap(newVersion);
        SignedInApp.tap(details.findViewById(R.id.Txtv_ConnectClingDeviceInfoNew_NewVersionUpgradeButton));

        // The band is considered upgraded once it has kept a command under OP_FIRMWARE; the
        // version checked next must be the same "2.0.0" that the page showed.
        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_FIRMWARE));
        assertEquals("2.0.0", AppState.getInstance().firmwareUpdate.version);
    }
}
