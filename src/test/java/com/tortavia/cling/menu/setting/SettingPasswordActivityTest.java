/*
 * Checks the change-password page against the fake server's store. A change goes through the
 * changePassword helper, which fills in all three fields and taps Save without waiting. Each
 * caller then waits for the server's answer itself, either the stored password changing or a toast
 * with the server's error. Checks that should fail before any request are read from the latest
 * toast straight after the tap.
 */
package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingPasswordActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu -> settings -> password, with the old password given: the new one is typed twice and saved. */
    private Activity changePassword(String old) throws Exception {
        Activity password = app.openSetting(R.id.Rlay_SettingMain_Password);

        ((EditText) password.findViewById(R.id.set_password_et_old_pas)).setText(old);
        ((EditText) password.findViewById(R.id.set_password_et_new_pass)).setText("newsecret34");
        ((EditText) password.findViewById(R.id.set_password_et_new_pass_again)).setText("newsecret34");
        SignedInApp.tap(password.findViewById(R.id.btn_save_password));
        return password;
    }

    /** The fields and buttons say what they are; the new password is what the server checks from then on. */
    @Test
    public void changesThePasswordOnTheServer() throws Exception {
        // The labels are read after the change, so they have to stay the same once the save has
        // been tapped.
        Activity password = changePassword(SignedInApp.PASSWORD);
        assertEquals("Enter your current password", ((TextView) password.findViewById(R.id.set_password_et_old_pas)).getHint().toString());
        assertEquals("New password", ((TextView) password.findViewById(R.id.set_password_et_new_pass)).getHint().toString());
        assertEquals("New password again", ((TextView) password.findViewById(R.id.set_password_et_new_pass_again)).getHint().toString());
        assertEquals("Reset password", ((TextView) password.findViewById(R.id.btn_forget_password)).getText().toString());
        assertEquals("Save", ((TextView) password.findViewById(R.id.btn_save_password)).getText().toString());

        // The store is compared against the encrypted form, so the expected value is encrypted the
        // same way GeoUtil does it.
        final String sent = GeoUtil.encryptPassword("newsecret34");
        SignedInApp.await(() -> app.server.store.passwordMatches(app.user, sent));
        // The old password must stop matching, which shows that it was replaced and not just added
        // to.
        assertTrue(!app.server.store.passwordMatches(app.user, GeoUtil.encryptPassword(SignedInApp.PASSWORD)));
    }

    /** Each refusal before any request names the rule broken: the current password, the length, letters and digits. */
    @Test
    public void eachRefusalNamesTheRule() throws Exception {
        Activity password = app.openSetting(R.id.Rlay_SettingMain_Password);
        // Each case gives the old password, the new password typed twice, and the toast expected:
        // an empty old password; "new1234", which at 7 characters is below 8; and "newsecret",
        // which has 9 characters but no digit.
        String[][] cases = {{"", "newsecret34", "Enter your current password"},
                {SignedInApp.PASSWORD, "new1234", "The password must have 8 to 16 characters"},
                {SignedInApp.PASSWORD, "newsecret", "8 to 16 letters and digits, with at least one of each"}};
        // The same page is reused for every case, and each one overwrites all three fields, so
        // nothing carries over from the case before.
        for (String[] c : cases) {
            ((EditText) password.findViewById(R.id.set_password_et_old_pas)).setText(c[0]);
            ((EditText) password.findViewById(R.id.set_password_et_new_pass)).setText(c[1]);
            ((EditText) password.findViewById(R.id.set_password_et_new_pass_again)).setText(c[1]);
            SignedInApp.tap(password.findViewById(R.id.btn_save_password));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /** A wrong old password is refused with the app's message for the server's code. */
    @Test
    public void aWrongOldPasswordIsAnswered() throws Exception {
        Activity password = changePassword("wrong999");
        // The server's refusal arrives later, so this waits for the toast with the app's string
        // for code 3003.
        SignedInApp.await(() -> password.getString(R.string.error_3003).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the stored password has to still be the original one.
        assertTrue(app.server.store.passwordMatches(app.user, GeoUtil.encryptPassword(SignedInApp.PASSWORD)));
    }
}
