package com.tortavia.cling.social.plusyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialCenterActivity;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** Plus-you: from the social center Ann opens the featured people, sees Bob there and features herself. */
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

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void annFeaturesHerselfBesideBob() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        profile.put("featureme", true);
        app.server.store.addUser("bob@example.com", "secret12", profile);
        AppState.getInstance().getCachedUserInfo().privacyConfig.prLocation = 1; // Ann shares her location

        Activity center = Robolectric.buildActivity(SocialCenterActivity.class).setup().get();
        ListView tiles = center.findViewById(R.id.cling_social_center_refresh_view);
        SignedInApp.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 5);
        tiles.performItemClick(null, 5, 5);
        Activity plusYou = app.follow(center);
        plusYou.findViewById(R.id.imgv_social_newplusyou_featureMe_header_nav).performClick();
        Activity featured = app.follow(plusYou);
        View table = featured.findViewById(R.id.Layout_social_featureme_friendslisttable);
        SignedInApp.await(() -> shows(table, "Bob"));
        featured.findViewById(R.id.Layout_social_featureme_addme).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.await(() -> Boolean.TRUE.equals(app.profile().get("featureme")));
    }
}
