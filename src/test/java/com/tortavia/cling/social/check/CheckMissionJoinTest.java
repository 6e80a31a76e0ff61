/*
 * Walks the check-in mission screens against the server's store: joining Bob's mission from the
 * all-missions list, listing a friend's check-ins from his home page, and creating missions,
 * checking in and inviting Bob. Each test writes users, follows, tags, missions and check-ins
 * straight into store lists. It then judges its taps by reading those lists back, such as a
 * mission's members list. The create helper repeats the whole create page, from gallery cover and
 * tag picker to the retried create tap, and the third test calls it twice.
 */
package com.tortavia.cling.social.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Check-in missions: Ann finds Bob's mission among all missions, opens it and joins it; she makes two
 * missions of her own (closing the check-ins guide of her first visit), checks in to one and invites Bob to it.
 */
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

    @Test
    public void joinsAnotherUsersMission() throws Exception {
        Map<String, Object> bob = new HashMap<>();
        bob.put("nickname", "Bob");
        // addUser returns Bob's id, used below as both owner and first member.
        long bobId = app.server.store.addUser("bob@example.com", "secret12", bob);
        Map<String, Object> mission = new HashMap<>();
        mission.put("id", app.server.store.nextId());
        mission.put("title", "Plank every day");
        mission.put("intro", "One minute a day");
        mission.put("userid", bobId);
        // The test keeps this list; the wait after the join tap looks for Ann's id in it, so the
        // join must add to this same list object.
        List<Long> members = new ArrayList<>();
        members.add(bobId);
        mission.put("members", members);
        app.server.store.list("social.missions").add(mission);

        Activity main = Robolectric.buildActivity(SocialCheckMainActivity.class).setup().get();
        SignedInApp.tap(main.findViewById(R.id.Txtv_Social_CheckMain_AddCheckMission));
        Activity add = app.follow(main);
        ListView missions = add.findViewById(R.id.Lstv_Social_AddCheck_CheckList);
        // Child 1 is tapped next, so the wait needs more than one laid-out child.
        SignedInApp.await(() -> missions.getAdapter() != null && missions.getChildCount() > 1);
        SignedInApp.tap(missions.getChildAt(1));

        Activity detail = app.follow(add);
        ListView list = detail.findViewById(R.id.cling_social_xlist_refresh_view);
        // The join button sits in child 1 of the detail list; wait until that row is built with
        // it.
        SignedInApp.await(() -> {
            ListAdapter a = list.getAdapter();
            return a != null && list.getChildCount() > 1
                    && list.getChildAt(1).findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_JOININ) != null;
        });
        TextView join = list.getChildAt(1).findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_JOININ);
        assertEquals("Join", join.getText().toString());
        SignedInApp.tap(join);
        SignedInApp.await(() -> members.contains(app.user));
        // Joining adds Ann and keeps Bob as a member.
        assertTrue(members.contains(bobId));
    }

    /** From her friend Bob's home page Ann opens his check-ins: Plank, which they both checked in to today and yesterday. */
    @Test
    public void listsAFriendsCheckIns() throws Exception {
        Map<String, Object> bob = new HashMap<>();
        bob.put("nickname", "Bob");
        long bobId = app.server.store.addUser("bob@example.com", "secret12", bob);
        // now is in seconds, the unit of the time fields written below; plank is the mission id
        // shared by all the check-ins.
        long now = System.currentTimeMillis() / 1000, plank = app.server.store.nextId();
        Map<String, Object> mission = new HashMap<>();
        mission.put("id", plank);
        mission.put("title", "Plank");
        mission.put("userid", bobId);
        mission.put("members", new ArrayList<>(Arrays.asList(bobId, app.user)));
        app.server.store.list("social.missions").add(mission);
        // Each pair is (follower, followed), so the two pairs make Ann and Bob follow each other.
        // Each follower also gets check-ins at now and one day (86400 s) earlier, four check-ins
        // in all.
        for (long[] pair : new long[][]{{app.user, bobId}, {bobId, app.user}}) {
            Map<String, Object> follow = new HashMap<>();
            follow.put("userid", pair[0]);
            follow.put("follow_userid", pair[1]);
            app.server.store.list("social.follows").add(follow);
            for (long time : new long[]{now, now - 86400}) {
                Map<String, Object> check = new HashMap<>();
                check.put("missionid", plank);
                check.put("userid", pair[0]);
                check.put("time", time);
                app.server.store.list("social.checkins").add(check);
            }
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserHomepageNewV2Activity.class);
        // The long id is cast because the extra is put as an int.
        open.putExtra("userid", (int) bobId);
        // visible() attaches the window, which isShown needs before it can be true.
        Activity home = Robolectric.buildActivity(UserHomepageNewV2Activity.class, open).setup().visible().get();
        View checkDays = home.findViewById(R.id.Rlay_Social_UserHomepageNewV2_CheckDays);
        SignedInApp.await(() -> checkDays.isShown()    // the page's taps work once Bob's profile is in
                && SocialServerRig.shows(home.findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar), "Bob"));
        SignedInApp.tap(checkDays);
        Activity checks = app.follow(home);
        ListView list = checks.findViewById(R.id.Lstv_Social_UserCheckList_Container);
        // Header rows come first, so wait until at least one data row follows them.
        SignedInApp.await(() -> list.getChildCount() > list.getHeaderViewsCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        // "Checked in 2 days" matches the two days seeded for each user.
        assertTrue(SocialServerRig.shows(row, "Plank") && SocialServerRig.shows(row, "Checked in 2 days"));
        // The done mark shows; one of the check-ins seeded above is at now.
        assertEquals(View.VISIBLE, row.findViewById(R.id.Rlay_Social_UserCheckList_ItemCheckDone).getVisibility());
    }

    /** Ann makes a mission on the create page, its cover (a square picture of that many pixels) picked from the phone's gallery. */
    private void create(Activity main, String title, int cover) throws Exception {
        SignedInApp.resume(main); // back on the missions page
        SignedInApp.clickNavRight(main.findViewById(R.id.Nbar_Social_CheckMain_Navigation));
        Activity create = app.follow(main);
        SignedInApp.tap(create.findViewById(R.id.CREATE_CHECK_TITLE_ICON)); // its menu: Camera, Album, Cancel
        // The dialog's list holds the menu named above; child 1 is Album, which leads to the
        // gallery pick.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SignedInApp.await(() -> menu.getChildCount() > 1);
        SignedInApp.tap(menu.getChildAt(1));
        // Answers the gallery request with a square cover of this many pixels per side; the test
        // passes 1000 and then 40.
        SocialServerRig.pickFromGallery(create, cover);
        EditText name = create.findViewById(R.id.CREATE_CHECK_NAME_VALUE), about = create.findViewById(R.id.CREATE_CHECK_COMMENT_VALUE);
        // Both hints are checked in one string, "Check-in name, Description".
        assertEquals("Check-in name, Description", name.getHint() + ", " + about.getHint());
        name.setText(title);
        about.setText("Every morning");
        SignedInApp.tap(create.findViewById(R.id.CREATE_CHECK_TAG_LAYOUT));
        View page = create.getWindow().getDecorView();
        SignedInApp.await(() -> page.findViewById(R.id.VIEW_SELECTION_SINGLE_TEXT_WITH_CHECKBOX_LIST) != null);
        ListView tags = page.findViewById(R.id.VIEW_SELECTION_SINGLE_TEXT_WITH_CHECKBOX_LIST);
        // Climbs from the tag list to the view directly under the activity content, the one that
        // slides, so slid can wait on its animation.
        View picker = tags;
        while (picker.getParent() != create.findViewById(android.R.id.content)) picker = (View) picker.getParent();
        SocialServerRig.slid(picker); // the picker slides in, as the user waits to see it
        SignedInApp.await(() -> tags.getChildCount() > tags.getHeaderViewsCount());
        Thread.sleep(1000);   // the list's fresh page lands while the user reads it (a page landing after Done shows the picker again)
        // await always idles once, so this lets the main thread handle what arrived during the
        // sleep.
        SignedInApp.await(() -> true);
        SignedInApp.tap(tags.getChildAt(tags.getHeaderViewsCount()).findViewById(R.id.VIEW_SELECTION_ITEM_CHECKBOX));
        SignedInApp.tap(page.findViewById(R.id.VIEW_SELECTION_SINGLE_TEXT_WITH_CHECKBOX_COMPLETE));
        SocialServerRig.slid(picker); // the picker slides out and is gone
        // After Done and the slide out, the tag list is no longer shown.
        assertTrue(!tags.isShown());
        // Each round clears toasts and taps create; a toast means the page refused, so the loop
        // retries until a tap raises none.
        SignedInApp.await(() -> { // until the cover's upload has landed the page asks for one
            ShadowToast.reset();
            SignedInApp.tap(create.findViewById(R.id.CREATE_CHECK_CREATE));
            return ShadowToast.getTextOfLatestToast() == null;
        });
        // A successful create closes the page.
        SignedInApp.await(create::isFinishing);
    }

    @Test
    public void createsChecksInAndEditsMissions() throws Exception {
        Map<String, Object> bob = new HashMap<>();
        bob.put("nickname", "Bob");
        long bobId = app.server.store.addUser("bob@example.com", "secret12", bob);
        // Mutual follows make Bob appear among Ann's friends for the invite.
        for (long[] pair : new long[][]{{app.user, bobId}, {bobId, app.user}}) {
            Map<String, Object> follow = new HashMap<>();
            follow.put("userid", pair[0]);
            follow.put("follow_userid", pair[1]);
            app.server.store.list("social.follows").add(follow);
        }
        // One tag, so the picker has a row to check.
        Map<String, Object> tag = new HashMap<>();
        tag.put("id", app.server.store.nextId());
        tag.put("tag", "Fitness");
        app.server.store.list("social.tags").add(tag);
        // Granted before any gallery pick, so the cover picture can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The controller is kept so the screen can be paused and resumed after the missions are
        // made.
        ActivityController<SocialCheckMainActivity> screen = Robolectric.buildActivity(SocialCheckMainActivity.class).setup();
        Activity main = screen.get();
        // first visit: the guide tells how check-ins go, and only its button closes it
        SignedInApp.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing() && SocialServerRig.shows(guide.getWindow().getDecorView(), main.getString(R.string.Txtv_Social_CheckMain_PopGuide)));
        TextView gotIt = guide.findViewById(R.id.Txtv_Social_CheckMain_PopButton);
        assertEquals("Got it", gotIt.getText().toString());
        SignedInApp.tap(gotIt);
        // Closing the guide must also write checkmission 1 into Ann's profile on the server.
        SignedInApp.await(() -> !guide.isShowing() && Integer.valueOf(1).equals(app.profile().get("checkmission")));
        SignedInApp.clickNavRight(main.findViewById(R.id.Nbar_Social_CheckMain_Navigation));
        Activity empty = app.follow(main);
        // An empty form is refused with the no-name toast; this page is left open, and create
        // starts again from main.
        SignedInApp.tap(empty.findViewById(R.id.CREATE_CHECK_CREATE));
        assertEquals(empty.getString(R.string.CHECK_CREATE_WARNING_NO_NAME), ShadowToast.getTextOfLatestToast());
        // Covers of 1000 and 40 pixels per side give one large and one small upload.
        create(main, "Plank", 1000);
        create(main, "Stretch", 40);
        List<Map<String, Object>> made = app.server.store.list("social.missions");
        // The store keeps missions in creation order, so Plank is first and is the one edited
        // below.
        assertEquals(Arrays.asList("Plank", "Stretch"), Arrays.asList(made.get(0).get("title"), made.get(1).get("title")));

        // back on the check-ins page Ann opens Plank and checks in
        screen.pause().resume();
        ListView mine = main.findViewById(R.id.Lstv_Social_CheckMain_CheckList);
        // rowShows looks at adapter-built rows; the next wait makes sure laid-out children exist
        // to tap.
        SignedInApp.await(() -> SocialServerRig.rowShows(mine, "Plank"));
        SignedInApp.await(() -> mine.getChildCount() > 0);
        for (int i = 0; i < mine.getChildCount(); i++)
            if (SocialServerRig.shows(mine.getChildAt(i), "Plank")) SignedInApp.tap(mine.getChildAt(i));
        Activity detail = app.follow(main);
        ListView list = detail.findViewById(R.id.cling_social_xlist_refresh_view);
        // The check-in icon lives in child 1, so wait until that row holds it.
        SignedInApp.await(() -> list.getAdapter() != null && list.getChildCount() > 1
                && list.getChildAt(1).findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_BG) != null);
        SignedInApp.tap(list.getChildAt(1).findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_BG));
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.Txtv_CheckPostBottomPop_Cancel);
        assertEquals("Cancel", cancel.getText().toString());
        SignedInApp.tap(cancel); // the sheet closes with nothing sent, and opens again
        // Cancel sends nothing: the check-in list is still empty, and the next tap opens the sheet
        // again.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && app.server.store.list("social.checkins").isEmpty());
        SignedInApp.tap(list.getChildAt(1).findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_BG));
        // The quick check-in icon sends one check-in, which the next line waits for.
        SignedInApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.Imgv_CheckPostBottomPop_QuickCheckIcon));
        SignedInApp.await(() -> app.server.store.list("social.checkins").size() == 1);

        // and edits it: Bob is invited from her friends and saved
        SignedInApp.clickNavRight(detail.findViewById(R.id.cling_social_xlist_navigation_bar_view));
        Activity edit = app.follow(detail);
        SignedInApp.tap(edit.findViewById(R.id.Rlay_Soical_CheckEdit_Invite));
        ListView friends = edit.findViewById(R.id.Lstv_Social_Tip_AtSomeone_Friends);
        SignedInApp.await(() -> SocialServerRig.rowShows(friends, "Bob"));
        SocialServerRig.slid(edit.findViewById(R.id.View_Soical_CheckEdit_Invite)); // the invite page slides in
        SignedInApp.await(() -> friends.isShown() && friends.getChildCount() > 0);
        // Only Bob's row has its select icon tapped; OK then closes the invite page before the
        // save.
        for (int i = 0; i < friends.getChildCount(); i++) {
            View friend = friends.getChildAt(i);
            if (SocialServerRig.shows(friend, "Bob")) SignedInApp.tap(friend.findViewById(R.id.Imgv_Social_TipAtSomeOneFriendListUnit_ItemSelect));
        }
        SignedInApp.tap(edit.findViewById(R.id.Txtv_Social_Tip_AtSomeone_OK));
        SignedInApp.clickNavRight(edit.findViewById(R.id.Nbar_Social_CheckEdit_Navigation));
        // Saving adds Bob's id to Plank's members, made.get(0).
        SignedInApp.await(() -> ((List<?>) made.get(0).get("members")).contains(bobId));
    }
}
