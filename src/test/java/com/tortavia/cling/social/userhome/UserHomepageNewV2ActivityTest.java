package com.tortavia.cling.social.userhome;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's home page: Ann opens Bob's page, sees his name and follows him from there; her own page's
 * health and points pages show her figures.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomepageNewV2ActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private boolean annFollowsBob(long bob) {
        for (Map<String, Object> f : app.server.store.list("social.follows"))
            if (((Number) f.get("userid")).longValue() == app.user && ((Number) f.get("follow_userid")).longValue() == bob)
                return true;
        return false;
    }

    @Test
    public void followsTheUserWhosePageIsShown() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        long bob = app.server.store.addUser("bob@example.com", "secret12", profile);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserHomepageNewV2Activity.class);
        open.putExtra("userid", (int) bob);
        UserHomepageNewV2Activity page = Robolectric.buildActivity(UserHomepageNewV2Activity.class, open).setup().get();
        View bar = page.findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar);
        SignedInApp.await(() -> textShown(bar, "Bob"));
        TextView follow = page.findViewById(R.id.Txtv_Social_UserHomepageNewV2_FollowTheFriend);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        SignedInApp.await(() -> annFollowsBob(bob));
    }

    /** The health and points pages of Ann's own page figure her sign-up days and band totals. */
    @Test
    public void ownPagesFigureTheDayTotals() throws Exception {
        Map<String, Object> day = new HashMap<>();
        day.put("userid", app.user);
        day.put("beginTime", java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond());
        day.put("stepTotal", 8000);
        day.put("distanceTotal", 6000);
        app.server.store.list("data.days").add(day);
        app.profile().put("signuptime", System.currentTimeMillis() / 1000 - 3 * 86400);
        app.profile().put("nickname", "Ann");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserHomepageNewV2Activity.class);
        open.putExtra("userid", (int) app.user);
        UserHomepageNewV2Activity page = Robolectric.buildActivity(UserHomepageNewV2Activity.class, open).setup().get();
        SignedInApp.await(() -> textShown(page.findViewById(R.id.Nbar_Social_UserHomepageNewV2_Navigationbar), "Ann"));
        for (int row : new int[]{R.id.Rlay_Social_UserHomepageNewV2_Health, R.id.Rlay_Social_UserHomepageNewV2_MyScores}) {
            page.findViewById(row).performClick();
            View shown = app.follow(page).getWindow().getDecorView();
            SignedInApp.await(() -> textShown(shown, "3d") && textShown(shown, "8,000steps") && textShown(shown, "6.00km"));
        }
    }

    private static boolean textShown(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
