package com.tortavia.cling.menu.healthconsultant;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.clingsdk.util.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** A new emergency contact, with its picture, is saved to the user's contacts on the server. */
@RunWith(RobolectricTestRunner.class)
public class HealthContactEditActivityTest {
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
    public void newContactIsSavedWithItsPicture() throws Exception {
        HealthContactEditActivity page =
                Robolectric.buildActivity(HealthContactEditActivity.class).setup().get();

        // the user picks a picture from the album; the crop leaves it in the temp face file
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(PathConstants.tempFacePath)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page.onResult1003(new Intent().setData(Uri.parse("content://album/1")));
        page.onResult1001(null);

        ((EditText) page.findViewById(R.id.Txtv_health_contact_edit_contact_name)).setText("Mia");
        ((EditText) page.findViewById(R.id.Txtv_health_contact_edit_contact_relative)).setText("Sister");
        ((EditText) page.findViewById(R.id.Txtv_health_contact_edit_contact_phonenum)).setText("5550100");
        ((EditText) page.findViewById(R.id.Txtv_health_contact_edit_contact_myname)).setText("Ann");
        List<Map<String, Object>> saved = waitFor(() -> {
            page.onNavRightClick();
            List<Map<String, Object>> l = session.server.store.list("sos.contacts");
            return l.isEmpty() ? null : l;
        });

        Map<String, Object> contact = saved.get(0);
        assertEquals("Mia", contact.get("contact"));
        assertEquals("5550100", contact.get("phone"));
        assertEquals(1, ((Number) contact.get("id")).intValue());
        assertTrue(String.valueOf(contact.get("avatar")).startsWith("http"));
    }
}
