/*
 * Opens user home pages and the profile editor against the local server owned by a fresh
 * SignedInApp, seeding users, day totals, follows and privacy rows straight into its store. The
 * tests cover following Bob from his page, then the health and points pages showing the seeded
 * figures, then the blood-pressure line of a health list. The last test runs a full sign-in as
 * Eve, opens her profile from home and saves three edits. Results are checked either in the store
 * maps or through texts found by textShown, an exact-match tree search.
 */
package com.tortavia.cling.social.userhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.login.LogInActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's home page: Ann opens Bob's page, sees his name and follows him from there; Bob's health
 * page, which he opens to her, and her own points page show the figures; Eve edits her own profile from home.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomepageNewV2ActivityTest {
    /**
     * Rebuilt before every test and stopped after it; app.user is the signed-in user, and
     * app.server.store holds every row the screens load and save.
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

    /**
     * Scans every follow row for one from the signed-in user to bob; it becomes true once the
     * server has stored the follow made by the tap.
     */
    private boolean annFollowsBob(long bob) {
        for (Map<String, Object> f : app.server.store.list("social.follows"))
            if (((Number) f.get("userid")).longValue() == app.user && ((Number) f.get("follow_userid")).longValue() == bob)
                return true;
        return false;
    }

    @Test
    public void followsTheUserWhosePageIsShown() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserHomepageNewV2Activity.class);
        // The page reads the user id as an int extra, so the long store id is narrowed here.
        open.putExtra("userid", (int) bob);
        UserHomepageNewV2Activity page = Robolectric.buildActivity(UserHomepageNewV2Activity.class, open).setup().get();
        View bar = page.findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar);
        // Bob's nickname in the navigation bar shows that his profile has loaded before the follow
        // button is checked.
        SignedInApp.await(() -> textShown(bar, "Bob"));
        TextView follow = page.findViewById(R.id.Txtv_Social_UserHomepageNewV2_FollowTheFriend);
        // Ann does not follow Bob yet, so the follow button must be visible.
        assertEquals(View.VISIBLE, follow.getVisibility());
        SignedInApp.tap(follow);
        SignedInApp.await(() -> annFollowsBob(bob));
    }

    /** Bob's health page, which he opens to his friend Ann, and Ann's own points page figure sign-up days and band totals. */
    @Test
    public void healthAndPointsPagesFigureTheDayTotals() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        // Ann's nickname is set so that her own page's title can be waited for below.
        app.profile().put("nickname", "Ann");
        // Each user gets a day row for today with 8000 steps and 6000 distance, and a sign-up time
        // three days back. Each also gets a follow row: Ann's row follows Bob and Bob's row
        // follows Ann, so the two are mutual friends.
        for (long user : new long[]{app.user, bob}) {
            Map<String, Object> day = new HashMap<>();
            day.put("userid", user);
            // Today's local midnight in epoch seconds, so the day row falls on the current date.
            day.put("beginTime", java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond());
            day.put("stepTotal", 8000);
            day.put("distanceTotal", 6000);
            app.server.store.list("data.days").add(day);
            // Sign-up 3 × 86400 = 259200 seconds ago, which the pages show as "3day".
            app.server.store.profile(user).put("signuptime", System.currentTimeMillis() / 1000 - 3 * 86400);
            Map<String, Object> follows = new HashMap<>();
            follows.put("userid", user);
            follows.put("follow_userid", user == bob ? app.user : bob);
            app.server.store.list("social.follows").add(follows);
        }
        // Bob opens his data to Ann, which lets her open his health page.
        Map<String, Object> open = new HashMap<>();
        open.put("userid", bob);
        open.put("target_userid", app.user);
        open.put("open", 1);
        app.server.store.list("social.privacy").add(open);

        // On Bob's page the test taps the Health row; on Ann's own page it taps the MyScores row.
        // Both screens must show the same figures.
        for (long user : new long[]{bob, app.user}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomepageNewV2Activity.class);
            intent.putExtra("userid", (int) user);
            UserHomepageNewV2Activity page = Robolectric.buildActivity(UserHomepageNewV2Activity.class, intent).setup().visible().get();
            SignedInApp.await(() -> textShown(page.findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar), user == bob ? "Bob" : "Ann"));
            SignedInApp.tap(page.findViewById(user == bob ? R.id.Rlay_Social_UserHomepageNewV2_Health : R.id.Rlay_Social_UserHomepageNewV2_MyScores));
            View shown = app.follow(page).getWindow().getDecorView();
            // The expected texts trace the seeded numbers: 8000 steps shows as "8,000steps", and a
            // distance of 6000 shows as "6.00km".
            SignedInApp.await(() -> textShown(shown, "3day") && textShown(shown, "8,000steps") && textShown(shown, "6.00km"));
        }
    }

    /** A day from a band that reports blood pressure shows it in the health list, not the skin temperature. */
    @Test
    public void healthListShowsTheBloodPressureOfABandThatReportsIt() throws Exception {
        Map<String, Object> day = new HashMap<>();
        day.put("userid", app.user);
        // Yesterday, one day (86400 s) before now.
        day.put("beginTime", System.currentTimeMillis() / 1000 - 86400);
        day.put("clingid", "HICA123456");
        day.put("skinTemperature", 33.5);
        Map<String, Object> bp = new HashMap<>();
        bp.put("hbp", 120);
        bp.put("lbp", 80);
        // The day carries both a skin temperature and a BP map. The list must show the pressure as
        // hbp/lbp, so 120 and 80 give "120/80mmHg".
        day.put("BP", bp);
        app.server.store.list("data.days").add(day);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendHealthInfoActivity.class);
        open.putExtra("userid", (int) app.user);
        Activity page = Robolectric.buildActivity(FriendHealthInfoActivity.class, open).setup().visible().get();
        SignedInApp.await(() -> textShown(page.getWindow().getDecorView(), "120/80mmHg")
                && textShown(page.getWindow().getDecorView(), "Blood pressure"));
    }

    /**
     * Eve signs in, opens her profile from home's profile tile and renames herself: Done keeps her gender
     * and height; then she picks Male in the Gender pop-up, then a country in the location pop-up, and Done saves each.
     */
    @Test
    public void editsTheProfileFromTheHomeTile() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Eve");
        profile.put("gender", 1);
        profile.put("height", 160);
        // The store keeps the encoded password while the sign-in form gets the plain text, so the
        // sign-in below must encode it the same way to match.
        long eve = app.server.store.addUser("eve@example.com", GeoUtil.encodePassword("secret12"), profile);
        com.tortavia.clingsdk.util.ClingSharedPreferenceUtil.getInstance().setLogoutFlag(); // Ann signed out: no sign-in by itself
        Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.EditText_SignIn_Email)).setText("eve@example.com");
        ((TextView) login.findViewById(R.id.EditText_SignIn_Password)).setText("secret12");
        SignedInApp.tap(login.findViewById(R.id.Button_SignIn_SignInButton));
        // The sign-in succeeded once the login screen starts its next activity.
        SignedInApp.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = app.follow(login);
        ViewGroup tiles = home.findViewById(R.id.Rlay_TableItem_Cling_Health_Tile_all);
        SignedInApp.tap(tiles.getChildAt(tiles.getChildCount() - 1)); // the profile tile, laid out last
        Activity edit = app.follow(home);
        NavigationBarView bar = edit.findViewById(R.id.NavigationBar_social_myprofle_navigationbarview);
        View memberId = edit.findViewById(R.id.Text_social_myprofle_memberid);
        // The member row must carry the "Member ID" label and Eve's store id.
        assertTrue(SocialServerRig.shows((View) memberId.getParent(), "Member ID") && SocialServerRig.shows(memberId, String.valueOf(eve)));
        ((TextView) edit.findViewById(R.id.EditText_social_myprofle_usernickname)).setText("Evie");
        // The right navigation button is Done, which saves the profile.
        SignedInApp.clickNavRight(bar);
        // This is the store's own profile map, so the assertions below see what the server has
        // saved.
        Map<String, Object> saved = app.server.store.profile(eve);
        String updated = edit.getString(R.string.Text_social_myprofile_Toast_profileUpdateSuccessfully);
        SignedInApp.await(() -> updated.equals(ShadowToast.getTextOfLatestToast())); // saved, then read back
        assertEquals("Evie", saved.get("nickname"));
        // Only the nickname was edited, so Done must send back the gender 1 and height 160 it
        // loaded.
        assertEquals(1, ((Number) saved.get("gender")).intValue());
        assertEquals(160, ((Number) saved.get("height")).intValue());

        SignedInApp.tap(edit.findViewById(R.id.TableRow_social_myprofle_gender));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInApp.tap(pop.findViewById(R.id.Image_social_myprofile_popgenderman));
        SignedInApp.tap(pop.findViewById(R.id.Button_social_myprofile_popgenderOK));
        // The toast is cleared so the wait below holds until the second save's toast, not the
        // first one that is still the latest.
        ShadowToast.reset();
        SignedInApp.clickNavRight(bar);
        SignedInApp.await(() -> updated.equals(ShadowToast.getTextOfLatestToast()));
        // Picking Male is saved as gender 0.
        assertEquals(0, ((Number) saved.get("gender")).intValue());

        // No toast reset here: the wait below reads the store, so the earlier toast cannot end it
        // too soon.
        SignedInApp.tap(edit.findViewById(R.id.TableRow_social_myprofle_location));
        View where = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInApp.tap(((ViewGroup) where.findViewById(R.id.Layout_social_myprofile_country)).getChildAt(1)); // US
        SignedInApp.tap(where.findViewById(R.id.Button_social_myprofile_poplocationOK));
        SignedInApp.clickNavRight(bar);
        // The saved location is the text of the app's Text_Unit_US string, not a code.
        SignedInApp.await(() -> edit.getString(R.string.Text_Unit_US).equals(saved.get("location")));
    }

    /**
     * Unlike a substring search, this needs the whole text to match; contentEquals compares
     * against any CharSequence, styled text included.
     */
    private static boolean textShown(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
