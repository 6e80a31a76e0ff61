package com.tortavia.cling.social.tip;


import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Community feed: the friends tab shows the user's own post, the all tab what both users posted;
 * a post opens with its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityNewActivityTest extends SocialServerRig {
    @Test
    public void feedShowsWhatBothUsersPosted() throws Exception {
        int ann = addUser("ann@example.com", "Ann");
        int bob = addUser("bob@example.com", "Bob");
        Map<String, Object> run = post(bob, "Morning run by the river");
        post(ann, "Ten thousand steps today");
        signInAs(ann);

        CommunityNewActivity feed = Robolectric.buildActivity(CommunityNewActivity.class).setup().visible().get();
        ListView list = feed.findViewById(R.id.XLstv_Social_CommunityNew_PostList);
        // the friends tab opens first: Ann follows nobody, so only her own post
        waitFor(() -> posts(list).equals(Arrays.asList("Ten thousand steps today")));
        SignedInApp.tap(feed.findViewById(R.id.Txtv_Social_CommunityNew_PostAll));
        waitFor(() -> posts(list).equals(Arrays.asList("Ten thousand steps today", "Morning run by the river")));

        // Ann likes Bob's run, then favours it: its row says so at once
        for (String[] tap : new String[][]{{"Like 0", "Like 1"}, {"Favorite", "Unfavorite"}}) {
            for (int i = 0; i < list.getChildCount(); i++)
                if (shows(list.getChildAt(i), "Morning run by the river")) SignedInApp.tap(withText(list.getChildAt(i), tap[0]));
            waitFor(() -> rowShows(list, tap[1]));
        }

        // Bob's run opens on its own page, with Ann's comment under it
        Map<String, Object> comment = new HashMap<>();
        comment.put("id", server.store.nextId());
        comment.put("userid", ann);
        comment.put("comment", "Which river?");
        List<Map<String, Object>> comments = new ArrayList<>();
        comments.add(comment);
        run.put("comments", comments);
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), "Morning run by the river")) SignedInApp.tap(list.getChildAt(i));
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, shadowOf(feed).getNextStartedActivity()).setup().visible().get();
        ListView page = tip.findViewById(R.id.cling_social_tip_refresh_view);
        waitFor(() -> rowShows(page, "Ann: Which river?"));
    }

    /** A load-more that fails while the connection is lost is asked again once it is back: no page is skipped. */
    @Test
    public void aFailedLoadMoreSkipsNoPage() throws Exception {
        int ann = addUser("ann@example.com", "Ann");
        for (int i = 1; i <= 20; i++) post(ann, "Walk " + i);
        signInAs(ann);

        CommunityNewActivity feed = Robolectric.buildActivity(CommunityNewActivity.class).setup().visible().get();
        ListView list = feed.findViewById(R.id.XLstv_Social_CommunityNew_PostList);
        waitFor(() -> posts(list).size() == 15);
        String reachable = ClingNetWorkService.mServerBaseUrl;
        ClingNetWorkService.mServerBaseUrl = "http://127.0.0.1:1/"; // the connection is lost
        for (int i = 0; i < 50 && list.canScrollList(1); i++) list.scrollListBy(100);
        SignedInApp.tap(withText(list, "Load more"));
        waitFor(() -> withText(list, "Load more") != null);
        ClingNetWorkService.mServerBaseUrl = reachable;
        SignedInApp.tap(withText(list, "Load more"));
        waitFor(() -> posts(list).size() == 20);
    }
}
