/*
 * Robolectric tests for the plus-you screens reached from row 5 of the social center: featuring
 * oneself, and finding a nearby user with his distance. Each test seeds Bob's profile in the stub
 * store and sets Ann's cached privacy to share her location. It then follows the screens by taps
 * and waits until the views or the store change. A local shows matches whole TextView text
 * exactly, searching child views depth first. followOf finds the first row that carries a follow
 * button.
 */
package com.tortavia.cling.social.plusyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.ClingLocationService;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialCenterActivity;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Plus-you: from the social center Ann sees Bob in its sections, opens the featured people and features
 * herself; and she finds Bob near her on the map and in the nearby list, with his distance.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturemeActivityTest {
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
     * Matches the whole text only, so "Bob" does not match a longer label that contains it.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Waits for more than one row, then returns the follow view of the first laid-out row that has
     * one, or null when none does.
     */
    private static View followOf(ListView people) throws Exception {
        SignedInApp.await(() -> people.getChildCount() > 1);
        for (int i = 0; i < people.getChildCount(); i++) {
            View follow = people.getChildAt(i).findViewById(R.id.Rlay_plusyou_FriendListUnit_ItemFollow);
            if (follow != null) return follow;
        }
        return null;
    }

    @Test
    public void annFeaturesHerselfBesideBob() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        // Marks Bob as featured, so he fills the single featured avatar awaited below.
        profile.put("featureme", true);
        app.server.store.addUser("bob@example.com", "secret12", profile);
        AppState.getInstance().getCachedUserInfo().privacyConfig.prLocation = 1; // Ann shares her location

        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        // More than five items must exist before row 5 can be tapped.
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 5);
        SocialServerRig.tapRow(tiles, 5);
        Activity plusYou = app.follow(center);
        ViewGroup featuredRow = plusYou.findViewById(R.id.Rlay_social_newplusyou_featureMe_memberAvater1);
        ViewGroup popularRow = plusYou.findViewById(R.id.view_social_newplusyou_hottest).findViewById(R.id.Rlay_view_newplusyou_friendlist_avatars);
        // Exactly one featured avatar, and at least one popular avatar.
        SignedInApp.await(() -> featuredRow.getChildCount() == 1 && popularRow.getChildCount() > 0);
        SignedInApp.tap(plusYou.findViewById(R.id.imgv_social_newplusyou_featureMe_header_nav));
        Activity featured = app.follow(plusYou);
        View table = featured.findViewById(R.id.Layout_social_featureme_friendslisttable);
        SignedInApp.await(() -> shows(table, "Bob"));
        SignedInApp.tap(featured.findViewById(R.id.Layout_social_featureme_addme));
        // The positive button of the latest alert confirms featuring Ann.
        SignedInApp.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Success is Ann's own stored profile gaining featureme set to true.
        SignedInApp.await(() -> Boolean.TRUE.equals(app.profile().get("featureme")));
    }

    @Test
    public void findsBobNearbyWithHisDistance() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        profile.put("lat", 31.2404);
        profile.put("lng", 121.4737);
        app.server.store.addUser("bob@example.com", "secret12", profile);
        // Ann shares her location; the phone's is on, and its last fix 0.01 degrees (1.11 km) south of Bob
        AppState.getInstance().getCachedUserInfo().privacyConfig.prLocation = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission and an enabled GPS provider let the location checks pass without a real
        // fix.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ClingSharedPreferenceUtil.getInstance().saveUserLocation(31.2304f, 121.4737f);
        ImageCacheManager.getInstance().locationService = Robolectric.setupService(ClingLocationService.class); // an earlier map bound it

        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 5);
        SocialServerRig.tapRow(tiles, 5);
        Activity plusYou = app.follow(center);
        SignedInApp.tap(plusYou.findViewById(R.id.imgv_social_newplusyou_nearbyyou_nav));
        Activity nearby = app.follow(plusYou);
        ViewGroup avatars = nearby.findViewById(R.id.Rlay_plusyou_nearby_avatars);
        // One avatar on the map: Bob, the only other user.
        SignedInApp.await(() -> avatars.getChildCount() == 1);
        // The nav bar's right control, labelled List, switches to the nearby list.
        assertTrue(SocialServerRig.shows(nearby.findViewById(R.id.NavBar_plusyou_nearby_nav), "List"));
        SignedInApp.clickNavRight(nearby.findViewById(R.id.NavBar_plusyou_nearby_nav));
        Activity list = app.follow(nearby);
        ListView people = list.findViewById(R.id.xlistview_plusyou_friendlist_content);
        // The distance has to read exactly "1.11km".
        SignedInApp.await(() -> SocialServerRig.rowShows(people, "Bob") && SocialServerRig.rowShows(people, "1.11km"));
        SignedInApp.tap(followOf(people)); // Bob's follow button
        // The store starts with no follows, so a size of 1 means the tap created exactly one.
        SignedInApp.await(() -> app.server.store.list("social.follows").size() == 1);
    }
}
