package com.tortavia.cling.social.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialCenterActivity;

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

/** Groups: from the social center Ann opens her groups, the one Bob made with her, and its step ranking. */
@RunWith(RobolectricTestRunner.class)
public class HealthClubMainActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void opensTheGroupBobMadeWithAnn() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        Map<String, Object> group = new HashMap<>();
        long groupId = app.server.store.nextId();
        group.put("id", groupId);
        group.put("title", "Lunch walkers");
        group.put("createuserid", bob);
        group.put("userid", bob);
        List<Long> members = new ArrayList<>();
        members.add(bob);
        members.add(app.user);
        group.put("members", members);
        app.server.store.list("social.groups").add(group);
        day(bob, 12000);
        day(app.user, 8000);

        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 2);
        tiles.performItemClick(null, 2, 2);
        Activity clubs = app.follow(center);
        ListView list = clubs.findViewById(R.id.Lstv_healthclubmain_checklist);
        SignedInApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && shows(list.getAdapter().getView(1, null, list), "Lunch walkers"));
        list.performItemClick(null, 1, 1);
        Activity brief = app.follow(clubs);
        assertEquals(HealthClubBriefActivity.class, brief.getClass());
        assertEquals(groupId, brief.getIntent().getIntExtra("social_group_id", 0));
        SignedInApp.await(() -> shows(brief.getWindow().getDecorView(), "Lunch walkers"));

        // the group's statistics: Ann's steps today put her second after Bob
        brief.findViewById(R.id.Rlay_HealthClubBrief_RankBriefTitle).performClick();
        Activity stats = app.follow(brief);
        TextView myRank = stats.findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderMyRankNum);
        SignedInApp.await(() -> "2".contentEquals(myRank.getText()));
    }

    /** A day total the user's band sent today. */
    private void day(long user, int steps) {
        Map<String, Object> d = new HashMap<>();
        d.put("userid", user);
        d.put("beginTime", java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond());
        d.put("stepTotal", steps);
        app.server.store.list("data.days").add(d);
    }
}
