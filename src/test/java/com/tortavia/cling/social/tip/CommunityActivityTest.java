/*
 * Checks that the community feed's friends tab lists only posts from users the signed-in user
 * follows, while the first list shows everyone's posts. It creates three users through the
 * inherited rig and writes one follow row straight into the server store. It posts as two of the
 * users and signs in. It then builds the activity, waits for the first list, taps the friends tab
 * by its title string, and compares that tab's list once it has filled.
 */
package com.tortavia.cling.social.tip;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The two-tab community feed: the friends tab shows what the user and those she follows posted. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest extends SocialServerRig {
    @Test
    public void friendsTabShowsTheFriendFeed() throws Exception {
        int ann = addUser("ann@example.com", "Ann");
        int bob = addUser("bob@example.com", "Bob");
        // Cy is followed by nobody, so his post may appear in the first list but must never reach
        // Ann's friends tab.
        int cy = addUser("cy@example.com", "Cy");
        Map<String, Object> follow = new HashMap<>();
        follow.put("userid", ann);
        follow.put("follow_userid", bob);
        // The follow row is added to the store list directly, using the same field names the later
        // follow tests read back: Ann follows Bob.
        server.store.list("social.follows").add(follow);
        post(cy, "Swim at the lake");
        post(bob, "Morning run by the river");
        signInAs(ann);

        CommunityActivity feed = Robolectric.buildActivity(CommunityActivity.class).setup().visible().get();
        ListView world = feed.findViewById(R.id.cling_community_refresh_view);
        // The expected order is the reverse of the order the posts were made in: Cy posted first,
        // yet Bob's run is listed first.
        waitFor(() -> posts(world).equals(Arrays.asList("Morning run by the river", "Swim at the lake")));
        SignedInApp.tap(withText(feed.getWindow().getDecorView(), feed.getString(R.string.TEXT_SOCIAL_FRIEND_COMMUNITY_TITLE)));
        ListView friends = feed.findViewById(R.id.cling_friend_community_refresh_view);
        // The wait only requires that some post has arrived; the exact assertion that follows
        // makes an extra post, such as Cy's, fail rather than time out.
        waitFor(() -> !posts(friends).isEmpty());
        assertEquals(Arrays.asList("Morning run by the river"), posts(friends));
    }
}
