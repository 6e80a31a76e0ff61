/*
 * Both tests start on the medicine main screen and walk its add flow: main, then the add-reminder
 * screen, then the pill edit screen. Each edit result is handed back to the add screen by hand
 * with receiveResult. The first test writes a new pill with a photo from the album, checks that a
 * dose above the pills left is refused, then saves a reminder on the second weekday button. The
 * second seeds two pharmacies and one pill on the fake server and picks that pill from the history
 * twice.
 */
package com.tortavia.cling.homepage.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortavia.cling.menu.SignedInApp.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** From the medicine screen's add tap: a new pill with a photo from the album is written, then a reminder of it is saved on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class AddMedicineRemindNewActivityTest {
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp();
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) app.user);
        ClingCommonUtil.initDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newPillReminderIsSaved() throws Exception {
        Activity main = Robolectric.buildActivity(MedecineRemindMainActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_med_main_add_remind));
        Activity add = app.follow(main);
        tap(add.findViewById(R.id.add_medicine_btn));
        Activity edit = app.follow(add);
        // the pill's photo: tapped, "Choose from album" in its dialog (beside "Take a photo"), a picture from the album, cropped
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(edit.findViewById(R.id.edit_iv_med_image));
        assertEquals("Take a photo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo)).getText().toString());
        TextView choose = ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_photo);
        assertEquals("Choose from album", choose.getText().toString());
        tap(choose);
        // The helper answers the album pick, and the next result handed back is the crop's.
        SocialServerRig.pickFromGallery(edit);
        // The crop result is followed by reading tempFacePath, so a 40×40 PNG is written there
        // before that result is delivered.
        try (FileOutputStream out = new FileOutputStream(PathConstants.tempFacePath)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK for the crop activity the screen started last, with an empty data
        // intent.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        SignedInApp.await(() -> !ShadowDialog.getLatestDialog().isShowing());   // the photo uploaded
        ((EditText) edit.findViewById(R.id.edit_med_name)).setText("aspirin");
        ((EditText) edit.findViewById(R.id.edit_med_dose)).setText("40"); // more than the pills left: refused
        ((EditText) edit.findViewById(R.id.edit_med_remain_total)).setText("30");
        tap(edit.findViewById(R.id.edit_medicine_btn_save));
        // A dose of 40 against 30 pills left is refused with a toast, and the edit screen stays
        // open.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("the dose must be less than the pills left"));
        ((EditText) edit.findViewById(R.id.edit_med_dose)).setText("1");
        tap(edit.findViewById(R.id.edit_medicine_btn_save));
        // Saving waits on the server, so the test waits for the screen to finish before reading
        // the store.
        SignedInApp.await(edit::isFinishing);
        List<Map<String, Object>> pills = app.server.store.list("pill.pills");
        assertEquals("aspirin", pills.get(0).get("name"));
        // The photo's upload leaves an http url on the stored pill.
        assertTrue(String.valueOf(pills.get(0).get("url")).startsWith("http"));
        int pillId = ((Number) pills.get(0).get("id")).intValue();
        // The pill is also written to the local table, under the server's id and the user's id.
        assertEquals("aspirin", MedecineInfoDb.getInstance().getByPillAndUser(pillId, (int) app.user).getName());

        // Robolectric does not pass results between activities, so the edit screen's result is
        // delivered to the add screen by hand.
        shadowOf(add).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The second child of the weekday row, which the saved reminder keeps as weekday 2.
        tap(((ViewGroup) add.findViewById(R.id.add_medicine_reminder_select_weekday)).getChildAt(1));
        tap(add.findViewById(R.id.add_medicine_remind_save));
        SignedInApp.await(add::isFinishing);
        // pillids holds the pill's id as a string.
        assertEquals(String.valueOf(pillId), app.server.store.list("pill.reminders").get(0).get("pillids"));
        PillReminderModel kept = MedecineRemindDb.getInstance().getAll().get(0);
        assertEquals(String.valueOf(pillId), kept.getPillIds());
        assertEquals(2, kept.getWeekday());
    }

    /**
     * A pill of the second pharmacy, picked twice from the history and saved as it is: it keeps
     * that pharmacy, the reminder lists it once, and its row opens and saves again.
     */
    @Test
    public void historyPillPickedTwice() throws Exception {
        // North is given id 51 and South id 52.
        for (String name : new String[]{"North", "South"}) {
            Map<String, Object> pharmacy = new HashMap<>();
            pharmacy.put("user", app.user);
            pharmacy.put("id", name.equals("North") ? 51L : 52L);
            pharmacy.put("name", name);
            app.server.store.list("pill.pharmacies").add(pharmacy);
        }
        Map<String, Object> pill = new HashMap<>();
        pill.put("user", app.user);
        pill.put("id", 41L);
        pill.put("name", "aspirin");
        pill.put("times", 1.0);
        pill.put("totalnumber", 30.0);
        pill.put("remainder", 30.0);
        // phid 52 ties the pill to South.
        pill.put("phid", 52L);
        app.server.store.list("pill.pills").add(pill);

        Activity main = Robolectric.buildActivity(MedecineRemindMainActivity.class).setup().get();
        // Waits until the main screen has stored both pharmacies locally, before the edit screen
        // has to show the pill's pharmacy name.
        SignedInApp.await(() -> MedicinePharmacyTable.getInstance().findAll() != null
                && MedicinePharmacyTable.getInstance().findAll().size() == 2);
        tap(main.findViewById(R.id.tv_med_main_add_remind));
        Activity add = app.follow(main);
        for (int i = 0; i < 2; i++) {
            tap(add.findViewById(R.id.add_medicine_btn));
            Activity edit = app.follow(add);
            // The first history row, which holds aspirin, the only pill on the server.
            tap(((RecyclerView) edit.findViewById(R.id.edit_medicine_history_rcv)).getChildAt(0));   // aspirin
            SignedInApp.await(() -> "South".equals(((TextView) edit.findViewById(R.id.btn_pharmacy_name)).getText().toString()));
            tap(edit.findViewById(R.id.edit_medicine_btn_save));
            SignedInApp.await(edit::isFinishing);
            // The same map sits in the server list, so this checks the save left the pill's
            // pharmacy at 52.
            assertEquals(52, ((Number) pill.get("phid")).intValue());
            shadowOf(add).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        }
        RecyclerView rows = add.findViewById(R.id.add_medicine_remind_medicine_recycler);
        // The last row is scrolled into view so its view holder exists before it is tapped.
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        SignedInApp.await(() -> rows.findViewHolderForAdapterPosition(last) != null);
        tap(rows.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.medicine_item_parent));   // the last row
        Activity edit = app.follow(add);
        SignedInApp.await(() -> "aspirin".equals(((EditText) edit.findViewById(R.id.edit_med_name)).getText().toString()));
        tap(edit.findViewById(R.id.edit_medicine_btn_save));
        SignedInApp.await(edit::isFinishing);
        shadowOf(add).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        tap(((ViewGroup) add.findViewById(R.id.add_medicine_reminder_select_weekday)).getChildAt(1));
        tap(add.findViewById(R.id.add_medicine_remind_save));
        SignedInApp.await(add::isFinishing);
        // Though the pill was picked twice, the reminder names it once: pillids reads just "41".
        assertEquals("41", app.server.store.list("pill.reminders").get(0).get("pillids"));
    }
}
