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

/** A user's home page: Ann opens Bob's page, sees his name and follows him from there. */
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

    private static boolean textShown(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
