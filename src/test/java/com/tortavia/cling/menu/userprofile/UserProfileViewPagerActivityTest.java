/*
 * Walks the profile-setup pager as a user would: sets a picture through two faked activity
 * results, types a nickname, turns the height and weight wheels and taps each page's Next button,
 * then reads the profile the test server stored for the signed-in user. Each step waits on the
 * pager's scroll position or current item, because page moves and the upload settle after the tap.
 * A MapTestSession supplies the user and the server and is closed after the test.
 */
package com.tortavia.cling.menu.userprofile;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The profile setup that sign-up opens: picture, nickname and the pages after, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileViewPagerActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void setupSavesTheProfile() throws Exception {
        UserProfileViewPagerActivity pager =
                Robolectric.buildActivity(UserProfileViewPagerActivity.class).setup().get();

        // a picture from the album, cropped into the temp face file
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GREEN);
        // mkdirs creates the folder if it is missing, so the stream below can open the file.
        new File(PathConstants.tempFacePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(PathConstants.tempFacePath)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SignedInApp.tap(pager.findViewById(R.id.Imgv_UserProfileViewpager_AvatarAlbum));
        // The first started request is answered OK with a content URI as the chosen image.
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        // The second started request is answered OK with an empty intent; the picture itself is
        // the file written above.
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        ((EditText) pager.findViewById(R.id.Edit_UserProfileViewpager_Nickname)).setText("Ann");
        ViewPager pages = pager.findViewById(R.id.Vpage_UserProfileViewpager_Content);
        // One Next button per page, in page order: entry i is pressed while page i shows and must
        // move the pager to i + 1, so six entries take it from page 0 to page 6.
        int[] next = {R.id.Btn_UserProfileViewpager_NickandAvatarNext,
                R.id.Btn_UserProfileViewpager_GenderandBirthNext, R.id.Btn_UserProfileViewpager_HeightandWeightNext,
                R.id.Btn_UserProfileViewpager_stepLengthNext, R.id.Btn_UserProfileViewpager_LocationandProfessionNext,
                R.id.Btn_UserProfileViewpager_ProfessionNext};
        for (int page = 0; page < next.length; page++) {
            // Copied into effectively final locals so the lambdas below can capture them.
            int id = next[page], shown = page, after = page + 1;
            waitFor(() -> { // the page slides in, as the frames a phone draws move it
                pages.computeScroll();
                // Each computeScroll call advances the pager's scroller one step, so every retry
                // moves it on; a page counts as shown once scrollX equals its index times the
                // width, e.g. page 2 of a 1080-wide pager at 2160.
                return pages.getScrollX() == shown * pages.getWidth() ? true : null;
            });
            if (id == R.id.Btn_UserProfileViewpager_HeightandWeightNext) { // a finger turns each wheel on by two items
                SignedInApp.dragUp(pager.findViewById(R.id.Wheel_UserProfileViewpager_Height));
                SignedInApp.dragUp(pager.findViewById(R.id.Wheel_UserProfileViewpager_Weight));
            }
            // the first page lets the user on once the picture's upload has answered
            waitFor(() -> {
                // Retried taps do no harm: the wait stops tapping as soon as the current item
                // moves on.
                SignedInApp.tap(pager.findViewById(id));
                return pages.getCurrentItem() == after ? true : null;
            });
        }
        Map<String, Object> profile = session.server.store.profile(session.userId);
        assertEquals("Ann", profile.get("nickname"));
        // Only the http prefix of the avatar is checked, not the address itself.
        assertTrue(String.valueOf(profile.get("avatar")).startsWith("http"));
        assertTrue(String.valueOf(profile.get("birthdate")).matches("\\d{4}-\\d\\d-\\d\\d"));
        // 172 and 64 are the values the two-item drag on each wheel is expected to leave.
        assertEquals(172, ((Number) profile.get("height")).intValue());
        assertEquals(64, ((Number) profile.get("weight")).intValue());
    }
}
