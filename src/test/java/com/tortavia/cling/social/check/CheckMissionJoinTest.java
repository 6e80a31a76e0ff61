package com.tortavia.cling.social.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Check-in missions: Ann finds Bob's mission among all missions, opens it and joins it. */
@RunWith(RobolectricTestRunner.class)
public class CheckMissionJoinTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The row the list shows at a position (its adapter builds it). */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void joinsAnotherUsersMission() throws Exception {
        Map<String, Object> bob = new HashMap<>();
        bob.put("nickname", "Bob");
        long bobId = app.server.store.addUser("bob@example.com", "secret12", bob);
        Map<String, Object> mission = new HashMap<>();
        mission.put("id", app.server.store.nextId());
        mission.put("title", "Plank every day");
        mission.put("intro", "One minute a day");
        mission.put("userid", bobId);
        List<Long> members = new ArrayList<>();
        members.add(bobId);
        mission.put("members", members);
        app.server.store.list("social.missions").add(mission);

        Activity main = Robolectric.buildActivity(SocialCheckMainActivity.class).setup().get();
        main.findViewById(R.id.Txtv_Social_CheckMain_AddCheckMission).performClick();
        Activity add = app.follow(main);
        ListView missions = add.findViewById(R.id.Lstv_Social_AddCheck_CheckList);
        SignedInApp.await(() -> missions.getAdapter() != null && missions.getAdapter().getCount() > 1);
        missions.performItemClick(row(missions, 1), 1, 1);

        Activity detail = app.follow(add);
        ListView list = detail.findViewById(R.id.cling_social_xlist_refresh_view);
        SignedInApp.await(() -> {
            ListAdapter a = list.getAdapter();
            return a != null && a.getCount() > 1
                    && row(list, 1).findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_JOININ) != null;
        });
        View join = row(list, 1).findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_JOININ);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        SignedInApp.await(() -> members.contains(app.user));
        assertTrue(members.contains(bobId));
    }
}
