/*
 * Drives one friend request across two accounts against the server inside SignedInApp. It stores
 * Bob as a user, then walks Ann from home through the social center, the plus-you search and Bob's
 * page. It then signs in as Bob through the login form and accepts from the message center. Each
 * screen is reached by tapping a view and taking the screen it started with app.follow, and each
 * server answer is awaited rather than assumed. The single entry in the store's friend-request
 * list links both halves: Ann's follow tap creates it and Bob's accept sets its status.
 */
package com.tortavia.cling.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.login.LogInActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends: from home Ann goes to the social center, finds Bob by the plus-you search and follows him
 * from his page, which asks him to be friends; Bob signs in, opens the message center from home and
 * accepts, and the two are friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendMainActivityTest {
    /**
     * Built fresh for each test by setUp and stopped by tearDown.
     */
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp("TBA1234567"); // a trinket: its home shows the message center's tile
    }

    @After
    public void tearDown() {
        app.stop();
        // Puts the band type back so a later test in the same run doesn't start with this test's
        // kind of device.
        GeoUtil.setDeviceResType(GeoUtil.RES_BAND); // the kind of device stays in a static field
    }

    @Test
    public void requestSentFromAUsersPageIsAcceptedInTheMessageCenter() throws Exception {
        // Ann is the signed-in user; this nickname is what Bob later waits to see in his message
        // list.
        app.profile().put("nickname", "Ann");
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", "bob@example.com");
        profile.put("nickname", "Bob");
        // Bob is stored with his password passed through encodePassword, while the login form
        // below is given the plain text.
        app.server.store.addUser("bob@example.com", GeoUtil.encodePassword("secret12"), profile);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoSocial));
        Activity center = app.follow(home);
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        // Row 5 is tapped next, so the wait needs more than five rows in the adapter.
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 5);
        SocialServerRig.tapRow(tiles, 5); // plus-you asks Ann to share her location first
        // The dialog's save button turns on location sharing, and the next line waits until the
        // cached privacy setting shows it. Only then does the second tap on row 5 open plus-you.
        SignedInApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt));
        SignedInApp.await(() -> AppState.getInstance().getCachedUserInfo().privacyConfig.prLocation > 0);
        SocialServerRig.tapRow(tiles, 5);
        Activity plusYou = app.follow(center);
        SignedInApp.clickNavRight(plusYou.findViewById(R.id.NavBar_social_newplusyou));
        Activity search = app.follow(plusYou);
        EditText name = search.findViewById(R.id.view_social_search_top_search_text);
        name.setText("Bob");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.cling_social_search_refresh_view);
        SignedInApp.await(() -> SocialServerRig.rowShows(found, "Bob"));
        // The result list can hold rows that are not profiles, so only UserProfile2 items
        // nicknamed Bob are tapped; if several match, each one is.
        for (int i = 0; i < found.getAdapter().getCount(); i++)
            if (found.getAdapter().getItem(i) instanceof UserProfile2 && "Bob".equals(((UserProfile2) found.getAdapter().getItem(i)).nickName))
                SocialServerRig.tapRow(found, i);
        Activity page = app.follow(search);
        // The follow button is tapped only after Bob's name is in the navigation bar, so it acts
        // on his loaded profile.
        SignedInApp.await(() -> SocialServerRig.shows(page.findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar), "Bob"));
        SignedInApp.tap(page.findViewById(R.id.Txtv_Social_UserHomepageNewV2_FollowTheFriend));
        // The test keeps this list object and reads it again after the accept, at the end of the
        // test.
        List<Map<String, Object>> requests = app.server.store.list("social.friendrequests");
        SignedInApp.await(() -> requests.size() == 1);

        // From here the app acts for Bob, signed in through the form rather than set up directly.
        Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.EditText_SignIn_Email)).setText("bob@example.com");
        ((TextView) login.findViewById(R.id.EditText_SignIn_Password)).setText("secret12");
        login.findViewById(R.id.Button_SignIn_SignInButton).performClick();
        // A started screen marks the sign-in as done; follow then takes Bob's home.
        SignedInApp.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity bobsHome = app.follow(login);
        // This message tile is on the trinket home chosen by the serial in setUp.
        SignedInApp.tap(bobsHome.findViewById(R.id.Layout_Main2_ClingTrink_Message));
        Activity messages = app.follow(bobsHome);
        ListView list = messages.findViewById(R.id.cling_social_message_refresh_view);
        SignedInApp.await(() -> SocialServerRig.rowShows(list, "Ann"));
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof UserProfile2) SocialServerRig.tapRow(list, i);
        Activity accept = app.follow(messages);
        SignedInApp.tap(accept.findViewById(R.id.Button_social_friendrequest_accept));
        // Accepting shows as status 1 on the same request entry, with the accept screen closing.
        SignedInApp.await(() -> ((Number) requests.get(0).get("status")).intValue() == 1 && accept.isFinishing());
    }
}
