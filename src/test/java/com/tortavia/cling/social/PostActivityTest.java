/*
 * Checks the post screen's submit against the server. A written post must land in the server's
 * post list under the signed-in user's id. An empty check-in post, opened through intent extras,
 * must be refused with the no-text toast on two taps in a row.
 */
package com.tortavia.cling.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Posting: Ann writes a post and submits it; the server keeps it as hers. */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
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
     * Scans the server's posts for one with exactly this content whose userid, read as a Number,
     * equals the signed-in user; await calls it again and again until it is true.
     */
    private boolean posted(String text) {
        synchronized (app.server.store) { // the server's thread adds to it
            for (Map<String, Object> p : app.server.store.list("social.posts"))
                if (text.equals(p.get("content")) && ((Number) p.get("userid")).longValue() == app.user) return true;
        }
        return false;
    }

    @Test
    public void submitsTheWrittenPost() throws Exception {
        PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
        EditText text = post.findViewById(R.id.activity_social_post_edittext_content);
        assertEquals("Say something…", text.getHint().toString()); // the empty field says what it is for
        text.setText("Evening swim, 40 lengths");
        // The navigation bar's right button submits the post.
        SignedInApp.clickNavRight((NavigationBarView) post.findViewById(R.id.cling_social_post_navigation_bar_view));
        SignedInApp.await(() -> posted("Evening swim, 40 lengths"));
    }

    /** An empty check-in post is refused with a word, and the submit button takes her next tap. */
    @Test
    public void emptyCheckInPostLeavesSubmitUsable() throws Exception {
        // These extras open the screen for a check-in post; no text is ever entered.
        Intent check = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("PostOriginType", 4).putExtra("superid", 7);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, check).setup().get();
        NavigationBarView bar = post.findViewById(R.id.cling_social_post_navigation_bar_view);
        String warning = post.getString(R.string.TEXT_SOCIAL_POST_NO_TEXT_WARNING);
        // Two rounds, with toasts cleared before each, so the second wait can only pass on a fresh
        // toast from the second tap.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            SignedInApp.clickNavRight(bar);
            SignedInApp.await(() -> warning.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
