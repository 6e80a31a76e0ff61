/*
 * Robolectric tests that seed the stub server's store with users, groups, follows and daily step
 * totals, then drive the group screens by taps and check what the views or the store end up
 * holding. Each test gets a fresh SignedInApp from setUp and stops it in tearDown, so store
 * contents never carry over from one test to the next. A screen is reached by building the first
 * activity, tapping, and taking the activity that app.follow returns for the previous one.
 * SignedInApp.await polls a condition until the server's answers have reached the views. The day
 * and today helpers date every step total to the start of the current local day.
 */
package com.tortavia.cling.social.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortavia.cling.social.SocialServerRig.shows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialCenterActivity;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Groups: from the social center Ann opens her groups, the one Bob made with her, its brief, members
 * and step ranking; and she makes a group with Bob by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthClubMainActivityTest {
    /**
     * Seeded through app.server.store before any activity is built, so the first requests already
     * see the data.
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

    @Test
    public void opensTheGroupBobMadeWithAnn() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        // The returned id is what the group's creator, its members and Bob's step record refer to.
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        Map<String, Object> group = new HashMap<>();
        // Kept so the brief's intent extra can be checked against it later.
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
        app.profile().put("nickname", "Ann");
        // These totals set up the ranking checks below: 6400 is below 12300, so Ann ranks 2. In
        // the histogram 6400 falls in Normal (5,000 to 10,000) and 12300 in Active (10,000 to
        // 17,000), giving the counts "1 1 0".
        day(bob, 12300);
        day(app.user, 6400);
        // A one-element array because the lambda below may only capture effectively final locals,
        // yet it has to write the value it sees.
        long[] timezone = {0};
        new StubServer(app.server.store) {   // group/first, keeping the timezone it was sent
            @Override
            public void on(String path, Handler handler) {
                // Only group/first is wrapped on app.server. The wrapper records the request's
                // timezone number, 0 if it is absent, then returns whatever the original handler
                // answers, so the reply itself is unchanged.
                if (path.equals("group/first")) app.server.on(path, c -> {
                    // On a phone set to UTC the assertion below expects 0 - 8 * 3600 = -28800; on
                    // UTC+8 it expects 0.
                    timezone[0] = c.number("timezone", 0);
                    return handler.handle(c);
                });
            }
        };

        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        // Row 2 can only be tapped once the adapter exists and more than two rows are laid out.
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getChildCount() > 2);
        SocialServerRig.tapRow(tiles, 2);
        Activity clubs = app.follow(center);
        ListView list = clubs.findViewById(R.id.Lstv_healthclubmain_checklist);
        // The expected sync line joins the creator's nickname, the start of today formatted by
        // TimeUtils and the app's time-unit string with spaces. It matches because the step
        // records are dated by today().
        String synced = "Bob " + TimeUtils.formatDateTime(today()) + " " + clubs.getString(R.string.TEXT_SYNC_TIME_UNIT_FORMAT_TIME_HM);
        // Item 1 is checked through a freshly built getView, so the check holds even if that row
        // is not on screen. The following wait then makes sure row 1 is laid out before it is
        // tapped.
        SignedInApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && shows(list.getAdapter().getView(1, null, list), "Lunch walkers") && shows(list.getAdapter().getView(1, null, list), synced));
        SignedInApp.await(() -> list.getChildCount() > 1);
        SocialServerRig.tapRow(list, 1);
        Activity brief = app.follow(clubs);
        assertEquals(HealthClubBriefActivity.class, brief.getClass());
        // The id travels as an int extra. getIntExtra returns 0 when the extra is missing, which
        // would not equal the stored id.
        assertEquals(groupId, brief.getIntent().getIntExtra("social_group_id", 0));
        // "12,300" is Bob's day total with a grouping separator, showing that the brief reads his
        // steps.
        SignedInApp.await(() -> shows(brief.getWindow().getDecorView(), "Lunch walkers")
                && shows(brief.getWindow().getDecorView(), "Bob") && shows(brief.getWindow().getDecorView(), "12,300"));
        for (String period : new String[]{"day", "week", "month"}) // each best card names its period
            assertTrue(period, shows(brief.getWindow().getDecorView(), period));
        // the ranks are asked for the phone's time window: its offset from UTC+8, in seconds
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 - 8 * 3600, timezone[0]);

        // the members page names both
        View membersRow = brief.findViewById(R.id.Rlay_HealthClubBrief_UserDeviceStateTitle);
        // A height above zero means the row has been laid out, so the tap lands on a real, sized
        // view.
        assertTrue(membersRow.getHeight() > 0 && shows(membersRow, "Members"));
        SignedInApp.tap(membersRow);
        Activity memberPage = app.follow(brief);
        ListView names = memberPage.getWindow().getDecorView().findViewById(R.id.Lstv_Social_healthclub_groupmembers);
        SignedInApp.await(() -> SocialServerRig.rowShows(names, "Bob") && SocialServerRig.rowShows(names, "Ann"));

        // the group's statistics: Ann's steps today put her second after Bob, Ann Normal, Bob Active
        View statsRow = brief.findViewById(R.id.Rlay_HealthClubBrief_RankBriefTitle);
        assertTrue(statsRow.getHeight() > 0 && shows(statsRow, "Ranking"));
        SignedInApp.resume(brief); // back from the members page
        SignedInApp.tap(statsRow);
        Activity stats = app.follow(brief);
        TextView myRank = stats.findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderMyRankNum);
        // Waited for because the rank arrives from the server: 6400 below 12300 puts Ann second.
        SignedInApp.await(() -> "2".contentEquals(myRank.getText()));
        // The counts are read in the order Normal, Good (Active), Not active: Ann in Normal, Bob
        // in Active, and nobody under 5,000.
        assertEquals("1 1 0", text(stats, R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsNum) + " "
                + text(stats, R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsNum) + " "
                + text(stats, R.id.Txtv_GroupStatisticsHistogram_NotActiveStatisticsNum));
        assertEquals("Normal 5,000 to 10,000 steps, Active 10,000 to 17,000 steps",
                text(stats, R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsTitle) + " "
                + text(stats, R.id.Txtv_GroupStatisticsHistogram_NormalStatisticsRange) + ", "
                + text(stats, R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsTitle) + " "
                + text(stats, R.id.Txtv_GroupStatisticsHistogram_GoodStatisticsRange));
        // The Not active axis title must fit on a single line.
        assertEquals(1, ((TextView) stats.findViewById(R.id.Txtv_GroupStatisticsHistogram_XMetricNotActiveTitle)).getLineCount());
    }

    @Test
    public void createsAGroupByTaps() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        // Two follow records, Ann following Bob and Bob following Ann, so the relation holds in
        // both directions when the create screen lists friends.
        for (long[] pair : new long[][]{{app.user, bob}, {bob, app.user}}) {
            Map<String, Object> follow = new HashMap<>();
            follow.put("userid", pair[0]);
            follow.put("follow_userid", pair[1]);
            app.server.store.list("social.follows").add(follow);
        }
        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getChildCount() > 2);
        SocialServerRig.tapRow(tiles, 2);
        Activity clubs = app.follow(center);
        SignedInApp.tap(clubs.findViewById(R.id.Btn_healthclubmain_newGroup));
        // Built from the intent that clubs started and kept as a controller, so the screen can be
        // paused and resumed after the goal page saves.
        ActivityController<NewHealthClubGroupActivity> screen =
                Robolectric.buildActivity(NewHealthClubGroupActivity.class, shadowOf(clubs).getNextStartedActivity()).setup();
        NewHealthClubGroupActivity create = screen.get();

        // the cover: a photo from the album, cropped by the phone's crop screen into the temp face file
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SignedInApp.tap(create.findViewById(R.id.imgv_healthclub_newgroup_Avater)); // its menu: Camera, Album, Cancel
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SignedInApp.await(() -> menu.getChildCount() > 1);
        // Row 1 of the dialog's list is Album, following the menu order Camera, Album, Cancel.
        SocialServerRig.tapRow(menu, 1);
        SocialServerRig.pickFromGallery(create);
        Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The 40 by 40 PNG is written to the temp face path before the crop result is delivered,
        // so the file already exists when that result arrives.
        try (FileOutputStream out = new FileOutputStream(PathConstants.tempFacePath)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the crop request that was started for result with RESULT_OK and an empty intent.
        // The picture itself travels only through the file written above.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        ((EditText) create.findViewById(R.id.edit_healthclub_newgroup_name)).setText("Lunch walkers");
        ((EditText) create.findViewById(R.id.edit_healthclub_newgroup_nickname)).setText("Ann");
        ((EditText) create.findViewById(R.id.edit_healthclub_newgroup_notice)).setText("Noon, by the river");

        // Bob from the friends, a goal of 8000 steps, the first level
        SignedInApp.await(() -> { SignedInApp.tap(create.findViewById(R.id.Rlay_healthclub_newgroup_addfriend));
            return create.getWindow().getDecorView().findViewById(R.id.Lstv_Social_Tip_AtSomeone_Friends) != null; });
        ListView friends = create.getWindow().getDecorView().findViewById(R.id.Lstv_Social_Tip_AtSomeone_Friends);
        SignedInApp.await(() -> friends.getChildCount() > 0);
        // Only Bob's row has its select icon tapped; every other row stays unselected.
        for (int i = 0; i < friends.getChildCount(); i++) {
            View row = friends.getChildAt(i);
            if (SocialServerRig.shows(row, "Bob")) SignedInApp.tap(row.findViewById(R.id.Imgv_Social_TipAtSomeOneFriendListUnit_ItemSelect));
        }
        SignedInApp.tap(create.getWindow().getDecorView().findViewById(R.id.Txtv_Social_Tip_AtSomeone_OK));
        SignedInApp.tap(create.findViewById(R.id.Rlay_healthclub_newgroup_groupGoal));
        Activity goal = app.follow(create);
        // The switch turns the goal on before the edit icon is tapped and the value typed in.
        SignedInApp.tap(goal.findViewById(R.id.switchbtn_healthclub_groupgoal_switchgoal));
        SignedInApp.tap(goal.findViewById(R.id.imgv_healthclub_groupgoal_setgoal_edit));
        ((EditText) goal.findViewById(R.id.edit_healthclub_groupgoal_setgoal_value)).setText("8000");
        SignedInApp.tap(goal.findViewById(R.id.txtv_healthclub_groupgoal_save));
        // Pausing and resuming the create screen stands in for its return from the goal page,
        // letting it take up the saved goal.
        screen.pause().resume();
        SignedInApp.tap(create.findViewById(R.id.Rlay_healthclub_newgroup_level));
        SignedInApp.tap(shadowOf(create.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.Button_social_myprofile_OK));

        SignedInApp.tap(create.findViewById(R.id.Txtv_healthclub_newgroup_finish));
        // The wait ends once the create screen is finishing after Finish is tapped.
        SignedInApp.await(create::isFinishing);
        // No group exists at the start of this test, so index 0 is the one just created. Its
        // members are listed with Ann first, then Bob.
        Map<String, Object> group = app.server.store.list("social.groups").get(0);
        assertEquals("Lunch walkers", group.get("title"));
        assertEquals(Arrays.asList(app.user, bob), group.get("members"));
    }

    @Test
    public void ranksThatComeAfterBackGoToTheRankList() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);
        Map<String, Object> group = new HashMap<>();
        long groupId = app.server.store.nextId();
        group.put("id", groupId);
        group.put("createuserid", bob);
        // Copied into an ArrayList so the stored member list can be changed, unlike the fixed-size
        // list from Arrays.asList.
        group.put("members", new ArrayList<>(Arrays.asList(bob, app.user)));
        app.server.store.list("social.groups").add(group);
        // The same totals as in the first test, so Ann's rank is again 2.
        day(bob, 12300);
        day(app.user, 6400);
        // the statistics page, as the group's brief opens it from its Ranking row
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupStatisticsActivity.class)
                .putExtra("social_group_id", (int) groupId).putExtra("social_group_sporttype", 1);
        Activity stats = Robolectric.buildActivity(GroupStatisticsActivity.class, open).setup().get();
        // Waiting for rank 2 first means the page's first load has finished before the clicks
        // below.
        SignedInApp.await(() -> "2".contentEquals(text(stats, R.id.Txtv_Social_Group_Statistics_MainPageHeaderMyRankNum)));
        // Ann opens the ranking from her rank and goes back at once, before its answer has come
        stats.findViewById(R.id.Rlay_Social_Group_Statistics_MainPageHeaderMyRank).performClick();
        ((ViewGroup) stats.findViewById(R.id.Nbar_Social_Group_Statistics_Navigation)).getChildAt(0).performClick();
        // Read after the back click, while the ranking answer is still outstanding.
        ListView ranks = stats.findViewById(R.id.XLstv_Social_Group_Statistics_RankPageMyFriendsList);
        // Bob must still appear in the rank list once the late answer lands.
        SignedInApp.await(() -> SocialServerRig.rowShows(ranks, "Bob"));
    }

    /**
     * Returns midnight of the current day in the system zone, in epoch seconds, so any moment of
     * the same day gives the same value.
     */
    private static long today() {
        return java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A day total the user's band sent today. */
    private void day(long user, int steps) {
        // Appended to "data.days" with beginTime set to today(), so each total counts as today's.
        Map<String, Object> d = new HashMap<>();
        d.put("userid", user);
        d.put("beginTime", today());
        d.put("stepTotal", steps);
        app.server.store.list("data.days").add(d);
    }
}
