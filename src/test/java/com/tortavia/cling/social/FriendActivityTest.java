/*
 * Seeds the test server with a second user, a follow from the signed-in user to them and a daily
 * step total for each, then opens the club's ranking list and drives its tabs and search. Rows are
 * rendered through the adapter's getView and matched by text with SocialServerRig.shows. A fresh
 * SignedInApp is made before each test and stopped after it.
 */
package com.tortavia.cling.social;

import static com.tortavia.cling.social.SocialServerRig.shows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.group.HealthClubMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/** Health club → Ranking: Ann leads today's steps, Bob the week's once she taps Week. */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void day(long user, int daysAgo, int steps) {
        Map<String, Object> d = new HashMap<>();
        d.put("userid", user);
        // beginTime is the start of that local day in epoch seconds, so Ann's 5000 today lead the
        // day while Bob's 8000 from two days back outrank her once the week is counted.
        d.put("beginTime", LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        d.put("stepTotal", steps);
        app.server.store.list("data.days").add(d);
    }

    /** Ann follows Bob; she opens Health club → Ranking and sees today's steps. */
    private Activity openRanking() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        // addUser returns the new user's id, which the follow row below points at.
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        app.profile().put("nickname", "Ann");
        Map<String, Object> follow = new HashMap<>();
        follow.put("userid", app.user);
        follow.put("follow_userid", bob);
        // This follow row is what puts Bob among the signed-in user's friends.
        app.server.store.list("social.follows").add(follow);
        day(app.user, 0, 5000);
        day(bob, 2, 8000);

        // visible() attaches the activity's window before the tap, so its views are laid out.
        Activity club = Robolectric.buildActivity(HealthClubMainActivity.class).setup().visible().get();
        SignedInApp.tap(club.findViewById(R.id.rlay_healthclubmain_myrank));
        Activity rank = app.follow(club);
        ListView list = rank.findViewById(R.id.cling_social_friend_refresh_view);
        // The list fills after the server answers, so the wait holds until more than two rows
        // exist and row 1 shows Ann.
        SignedInApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
                && shows(list.getAdapter().getView(1, null, list), "Ann"));
        return rank;
    }

    @Test
    public void ranksByTheTabTapped() throws Exception {
        Activity rank = openRanking();
        ListView list = rank.findViewById(R.id.cling_social_friend_refresh_view);
        // Tapping Week must reload the ranking so that the same row 1 shows Bob, whose 8000 steps
        // beat Ann's 5000.
        SignedInApp.tap(rank.findViewById(R.id.view_social_friend_top_time_weekly));
        SignedInApp.await(() -> shows(list.getAdapter().getView(1, null, list), "Bob"));
    }

    @Test
    public void clearingTheSearchListsEachFriendOnce() throws Exception {
        Activity rank = openRanking();
        ListView list = rank.findViewById(R.id.cling_social_friend_refresh_view);
        // Row count before any search, the baseline for the cleared search below.
        int rows = list.getAdapter().getCount();
        EditText search = rank.findViewById(R.id.view_social_friend_top_search_text);
        search.setText("bob");
        // onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's search
        // key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An equal count means the emptied search neither dropped rows nor added them a second
        // time.
        assertEquals(rows, list.getAdapter().getCount());
    }
}
