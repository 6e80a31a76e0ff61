package com.tortavia.cling.social.tip;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The two-tab community feed: the friends tab shows what the user and those she follows posted. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest extends SocialServerRig {
    private void post(int user, String text) {
        Map<String, Object> post = new HashMap<>();
        post.put("id", server.store.nextId());
        post.put("userid", user);
        post.put("content", text);
        post.put("time", System.currentTimeMillis() / 1000);
        server.store.list("social.posts").add(0, post);
    }

    private static List<String> posts(ListView list) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Post) texts.add(((Post) adapter.getItem(i)).content);
        return texts;
    }

    @Test
    public void friendsTabShowsTheFriendFeed() throws Exception {
        int ann = addUser("ann@example.com", "Ann");
        int bob = addUser("bob@example.com", "Bob");
        int cy = addUser("cy@example.com", "Cy");
        Map<String, Object> follow = new HashMap<>();
        follow.put("userid", ann);
        follow.put("follow_userid", bob);
        server.store.list("social.follows").add(follow);
        post(cy, "Swim at the lake");
        post(bob, "Morning run by the river");
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId(ann);
        AppState.getInstance().getCachedUserInfo().userId = ann;
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(ann));

        CommunityActivity feed = Robolectric.buildActivity(CommunityActivity.class).setup().visible().get();
        ListView world = feed.findViewById(R.id.cling_community_refresh_view);
        waitFor(() -> posts(world).equals(Arrays.asList("Morning run by the river", "Swim at the lake")));
        SignedInApp.tap(withText(feed.getWindow().getDecorView(), feed.getString(R.string.TEXT_SOCIAL_FRIEND_COMMUNITY_TITLE)));
        ListView friends = feed.findViewById(R.id.cling_friend_community_refresh_view);
        waitFor(() -> !posts(friends).isEmpty());
        assertEquals(Arrays.asList("Morning run by the river"), posts(friends));
    }
}
