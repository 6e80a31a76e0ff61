/*
 * Tests that the sandbox's lost-device page shows the linked band's address, refuses a report that
 * has no phone number, and files a report on the fake server. Each test starts from the main menu,
 * taps the sandbox row, then the tenth row of the sandbox list, and uses app.follow to get each
 * page a tap opened. The tests then check the record the server keeps under "setting.lost" against
 * what was typed and where the user was. The details page the report opens is checked as well.
 * GeoUtil.debugMode is a static switch, so each test turns it on and tearDown turns it off again.
 */
package com.tortavia.cling.menu.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportMyLostedDeviceActivityTest {
    /**
     * The signed-in app and its fake server and band, made fresh for each test so that no stored
     * record carries over from one test to the next.
     */
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
        // A static field keeps its value for the rest of the JVM's tests, which is why tearDown
        // sets it back.
        GeoUtil.debugMode = true;
    }

    @After
    public void tearDown() {
        GeoUtil.debugMode = false;
        app.stop();
    }

    /** Menu -> sandbox -> lost device: the page shows the linked band's address; the report reaches the server and its details page opens on it, its answer shown at once. */
    @Test
    public void reportsTheLostBandAndOpensItsDetails() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableSandbox));
        final Activity sandbox = app.follow(menu);
        ListView list = (ListView) sandbox.findViewById(R.id.cling_social_xlist_refresh_view);
        // Row 9 is the tenth child of the list, so this test depends on the order of the sandbox
        // rows.
        SignedInApp.tap(list.getChildAt(9));
        // The row tap starts the report page, and this waits until the sandbox has a started
        // activity queued, because app.follow needs one to follow.
        SignedInApp.await(() -> org.robolectric.Shadows.shadowOf(sandbox).peekNextStartedActivity() != null);
        final Activity report = app.follow(sandbox);
        // The page has to name the band that is linked to this user before anything is sent.
        assertEquals(app.band.address, ((TextView) report.findViewById(R.id.txtv_searchingclingdevice_mac)).getText().toString());
        ((EditText) report.findViewById(R.id.edit_searchingclingdevice_phoneNum)).setText("13800000000");
        SignedInApp.tap(report.findViewById(R.id.txtv_searchingclingdevice_report));

        // Both conditions are awaited together: the record has to reach the server, and the report
        // page has to have started the details page that the asserts below open.
        SignedInApp.await(() -> !app.server.store.list("setting.lost").isEmpty()
                && org.robolectric.Shadows.shadowOf(report).peekNextStartedActivity() != null);
        Map<String, Object> lost = app.server.store.list("setting.lost").get(0);
        assertEquals(app.user, ((Number) lost.get("userid")).longValue());
        assertEquals("13800000000", lost.get("phone"));
        // The server keeps the address with its colons removed, so "01:02" would be kept as
        // "0102".
        assertEquals(app.band.address.replace(":", ""), lost.get("clingid")); // the band the server keeps
        final Activity details = app.follow(report);
        assertTrue(details instanceof MyLostedDeviceDetailsActivity);
        // The details page is opened on the server's lost id; 0 is the default when the extra is
        // missing, so a missing id fails this assert.
        assertEquals(((Number) lost.get("lostid")).longValue(), details.getIntent()
                .getLongExtra(MyLostedDeviceDetailsActivity.BUNDLE_KEY_SEARCHING_DEVICE_DETAIL_LOST_ID, 0));
        // The details page has to show the kept clingid without the test refreshing anything.
        SignedInApp.await(() -> lost.get("clingid").equals(((TextView) details // the answer shown at once
                .findViewById(R.id.txtv_searchingdevicerecordlist_clingid)).getText().toString()));
    }

    /** A cleared phone field is asked for before anything is sent; the report then carries where a user south and west of 0/0 was. */
    @Test
    public void asksForTheNumberAndReportsAPositionSouthAndWest() throws Exception {
        // The location is saved before the menu is built, so the report can read it; both values
        // are negative, which puts the user south of the equator and west of the meridian.
        ClingSharedPreferenceUtil.getInstance().saveUserLocation(-23.55f, -46.63f);
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableSandbox));
        final Activity sandbox = app.follow(menu);
        SignedInApp.tap(((ListView) sandbox.findViewById(R.id.cling_social_xlist_refresh_view)).getChildAt(9));
        SignedInApp.await(() -> org.robolectric.Shadows.shadowOf(sandbox).peekNextStartedActivity() != null);
        final Activity report = app.follow(sandbox);
        EditText phone = (EditText) report.findViewById(R.id.edit_searchingclingdevice_phoneNum);
        // A cleared field checks that the page asks for the number even when the field had some
        // value before.
        phone.setText("");
        SignedInApp.tap(report.findViewById(R.id.txtv_searchingclingdevice_report));
        // The toast is read straight after the tap, so the refusal has to happen on the spot and
        // before any request.
        assertEquals("Please input your phone number", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000000");
        SignedInApp.tap(report.findViewById(R.id.txtv_searchingclingdevice_report));
        // The size is exactly 1, which proves that the refused attempt stored nothing.
        SignedInApp.await(() -> app.server.store.list("setting.lost").size() == 1);
        Map<String, Object> lost = app.server.store.list("setting.lost").get(0);
        assertEquals("13800000000", lost.get("phone"));
        // The location was saved as floats, so -23.55f is not exactly -23.55 as a double; a 0.01
        // tolerance absorbs that difference.
        assertEquals(-23.55, ((Number) lost.get("lat")).doubleValue(), 0.01);
        assertEquals(-46.63, ((Number) lost.get("lng")).doubleValue(), 0.01);
    }
}
