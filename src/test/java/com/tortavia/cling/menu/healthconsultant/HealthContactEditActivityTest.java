/*
 * Drives the emergency-contact screens through a signed-in session: the list activity is reached
 * from home's menu and run through an ActivityController, so the test can pause, stop and resume
 * it by hand as when the editor covers it and closes. Each contact is saved on the editor opened
 * from the list, with a picture taken from the album and a PNG written to the temp face path, then
 * Done is tapped until the server's sos.contacts list grows and the local database count follows.
 * Row buttons are found by id and by the ContactInfo tag's index, so slot 1 is the first contact
 * saved and slot 2 the second.
 */
package com.tortavia.cling.menu.healthconsultant;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.util.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Emergency contacts: the first and a second are added, one is edited and one deleted, through their buttons. */
@RunWith(RobolectricTestRunner.class)
public class HealthContactEditActivityTest {
    /**
     * Made anew for each test and closed after it; its server store holds the contacts the app
     * uploads.
     */
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void contactsAreAddedEditedAndDeletedThroughTheirButtons() throws Exception {
        // The controller, not just the activity, is kept so save and the test can drive the list's
        // lifecycle.
        ActivityController<HealthContactActivity> screen = openContacts();
        HealthContactActivity contacts = screen.get();
        ViewGroup start = contacts.findViewById(R.id.RLay_health_contact_main);
        // The start page fills in after it loads, so its first child is read only once there is
        // one; that child's own first child is the button that adds the first contact.
        waitFor(() -> start.getChildCount() > 0 ? true : null);

        // the start page's button adds the first contact, the bar's add button the second
        SignedInApp.tap(((ViewGroup) start.getChildAt(0)).getChildAt(0));
        save(screen, "Mia", "5550100");
        SignedInApp.clickNavRight(contacts.findViewById(R.id.cling_health_contact_navigation_bar_view));
        save(screen, "Leo", "5550111");
        // The waits below poll this same list reference for the edit and the delete.
        List<Map<String, Object>> kept = session.server.store.list("sos.contacts");
        assertEquals(2, kept.size());

        // the first row's edit button: a new phone number
        SignedInApp.tap(row(contacts, R.id.Imgv_health_contact_view_edit, 1));
        HealthContactEditActivity edit = (HealthContactEditActivity) MapTestSession.follow(contacts);
        EditText phone = edit.findViewById(R.id.Txtv_health_contact_edit_contact_phonenum);
        // Slot 1 is the first contact saved, Mia, so her editor opens with 5550100.
        assertEquals("5550100", phone.getText().toString());
        phone.setText("5550199");
        SignedInApp.clickNavRight(edit.findViewById(R.id.cling_health_contact_edit_navigation_bar_view));
        waitFor(() -> kept.stream().anyMatch(c -> "5550199".equals(c.get("phone"))) ? true : null);
        // The editor is closed by hand and the list taken through pause, stop, restart, start and
        // resume, as when the user comes back to it.
        edit.finish();
        screen.pause().stop().restart().start().resume();

        // the second row's delete button, confirmed
        waitFor(() -> contacts.findViewById(R.id.Imgv_health_contact_view_delete) != null ? true : null);
        // The rows come back after the resume, so a delete button is waited for above; slot 2 is
        // Leo, and the latest dialog's positive button confirms the delete.
        SignedInApp.tap(row(contacts, R.id.Imgv_health_contact_view_delete, 2));
        SignedInApp.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> kept.size() == 1 ? true : null);
        // Mia remains, and the avatar the server keeps for her is a URL string.
        assertEquals("Mia", kept.get(0).get("contact"));
        assertTrue(String.valueOf(kept.get(0).get("avatar")).startsWith("http"));
    }

    /** A contact's phone typed anew, then a new photo from the album: back on the editor the typed phone stays, and Done saves it. */
    @Test
    public void typedPhoneStaysWhenAPhotoIsPicked() throws Exception {
        ActivityController<HealthContactActivity> screen = openContacts();
        ViewGroup start = screen.get().findViewById(R.id.RLay_health_contact_main);
        waitFor(() -> start.getChildCount() > 0 ? true : null);
        SignedInApp.tap(((ViewGroup) start.getChildAt(0)).getChildAt(0));
        save(screen, "Mia", "5550100");

        SignedInApp.tap(row(screen.get(), R.id.Imgv_health_contact_view_edit, 1));
        HealthContactEditActivity edit = (HealthContactEditActivity) MapTestSession.follow(screen.get());
        ((EditText) edit.findViewById(R.id.Txtv_health_contact_edit_contact_phonenum)).setText("5550199");
        // The phone was typed before the photo label is tapped, so the check below shows the typed
        // text outlives the album and result round trip.
        SignedInApp.tap(MapTestSession.find(edit.getWindow().getDecorView(), "Contact's photo", true));
        SignedInApp.tap(MapTestSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Album", false));
        SocialServerRig.pickFromGallery(edit);
        // Delivers RESULT_OK with an empty intent to the activity started for a result, as the
        // album or crop screen would on return.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        SignedInApp.resume(edit);   // back on the editor from the album and crop screens
        assertEquals("5550199", ((EditText) edit.findViewById(R.id.Txtv_health_contact_edit_contact_phonenum)).getText().toString());
        SignedInApp.clickNavRight(edit.findViewById(R.id.cling_health_contact_edit_navigation_bar_view));
        // Read after Done, then polled until the typed number reaches the server.
        List<Map<String, Object>> kept = session.server.store.list("sos.contacts");
        waitFor(() -> kept.stream().anyMatch(c -> "5550199".equals(c.get("phone"))) ? true : null);
    }

    /** Home -> menu -> health analysis -> contacts. */
    private ActivityController<HealthContactActivity> openContacts() throws Exception {
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity main = MapTestSession.follow(home);
        SignedInApp.tap(main.findViewById(R.id.Layout_Menu_TableHealthAnalysis));
        Activity menu = MapTestSession.follow(main);
        // The health-analysis menu's third row, at index 2, starts the contacts activity; its
        // intent is replayed in a controller whose setup runs create, start and resume.
        SignedInApp.tap(((ListView) menu.findViewById(R.id.cling_social_xlist_refresh_view)).getChildAt(2));
        return Robolectric.buildActivity(HealthContactActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    /** On the editor the list opened: a picture from the album (the photo's label tapped, then Album), the fields (each with its hint), Done; then back to the list. */
    private void save(ActivityController<HealthContactActivity> screen, String name, String phone) throws Exception {
        // The editor is the activity the list started; the list is then paused and stopped as it
        // would be behind the editor.
        HealthContactEditActivity edit = (HealthContactEditActivity) MapTestSession.follow(screen.get());
        screen.pause().stop();
        SignedInApp.tap(MapTestSession.find(edit.getWindow().getDecorView(), "Contact's photo", true));
        // Storage read permission is granted before Album is tapped.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SignedInApp.tap(MapTestSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Album", false));
        SocialServerRig.pickFromGallery(edit);
        // A 40 by 40 PNG is written to the temp face path before the result arrives, so a picture
        // file exists there when the editor handles it.
        try (FileOutputStream out = new FileOutputStream(PathConstants.tempFacePath)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Each of the four fields must carry a hint before it is filled.
        for (int field : new int[] {R.id.Txtv_health_contact_edit_contact_name, R.id.Txtv_health_contact_edit_contact_relative,
                R.id.Txtv_health_contact_edit_contact_phonenum, R.id.Txtv_health_contact_edit_contact_myname}) {
            assertTrue("a field without a hint", ((EditText) edit.findViewById(field)).getHint().length() > 0);
        }
        ((EditText) edit.findViewById(R.id.Txtv_health_contact_edit_contact_name)).setText(name);
        ((EditText) edit.findViewById(R.id.Txtv_health_contact_edit_contact_relative)).setText("Sister");
        ((EditText) edit.findViewById(R.id.Txtv_health_contact_edit_contact_phonenum)).setText(phone);
        ((EditText) edit.findViewById(R.id.Txtv_health_contact_edit_contact_myname)).setText("Ann");
        NavigationBarView bar = edit.findViewById(R.id.cling_health_contact_edit_navigation_bar_view);
        // The count before saving, so the waits below see the new contact on the server and then
        // in the local database.
        int before = session.server.store.list("sos.contacts").size();
        // Done is tapped again on every poll until the server list grows.
        waitFor(() -> {
            SignedInApp.clickNavRight(bar);
            return session.server.store.list("sos.contacts").size() > before ? true : null;
        });
        waitFor(() -> ClingDatabase.getInstance().getContactCount() > before ? true : null);
        edit.finish();
        // Brings the list back from the pause and stop done at the start of this method.
        screen.restart().start().resume();
    }

    /** Taps the navigation bar's right button (its text, or else its picture), as the user saves or adds. */
    /** The button of that id in the row of the contact in that slot. */
    private static View row(Activity contacts, int id, int slot) throws Exception {
        // Polls the window until the button of that id in that slot is present.
        return waitFor(() -> find(contacts.getWindow().getDecorView(), id, slot));
    }

    /**
     * Depth-first search for a view with this id whose tag is a ContactInfo with this index;
     * returns the first match in child order, or null.
     */
    private static View find(View v, int id, int slot) {
        if (v.getId() == id && v.getTag() instanceof ContactInfo && ((ContactInfo) v.getTag()).index == slot) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, slot);
                if (found != null) return found;
            }
        }
        return null;
    }
}
