/*
 * Robolectric test that seeds one blog in the stub store and opens the message center's menu to
 * pick the blog entry. It then waits for the blog's title in the list, taps its row, and waits for
 * the body on the article page. The local shows matches substrings. listShows builds each adapter
 * item with getView(i, null, list), so it counts items even when they are not laid out.
 */
package com.tortavia.cling.social.tip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.social.messagecenter.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Blogs: from the message center's menu Ann opens the blog list, then an article in full. */
@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {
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
        // Substring match, so a leading part such as "Seven hours a night" finds the full
        // sentence.
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean listShows(ListView list, String text) {
        // A null adapter gives false; each getView call builds a new view rather than reusing a
        // drawn row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return true;
        return false;
    }

    @Test
    public void opensABlogArticle() throws Exception {
        Map<String, Object> blog = new HashMap<>();
        blog.put("id", app.server.store.nextId());
        blog.put("title", "Sleep and recovery");
        blog.put("content", "Seven hours a night keeps the heart rate low.");
        // Time in epoch seconds, like the other store records.
        blog.put("time", System.currentTimeMillis() / 1000);
        app.server.store.list("social.blogs").add(blog);

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView menu = center.findViewById(R.id.cling_social_message_context_menu);
        // The menu is opened first, so its blog row can be tapped.
        SignedInApp.clickNavRight(center.findViewById(R.id.cling_social_message_navigation_bar_view));
        SocialServerRig.tapRow(menu, MessageCenterActivity.MESSAGE_TYPE_INDEX_TORTAVIA_BLOG);
        Activity blogs = app.follow(center);
        ListView list = blogs.findViewById(R.id.cling_social_xlist_refresh_view);
        SignedInApp.await(() -> listShows(list, "Sleep and recovery"));
        // Row 1 of the blog list opens the article page.
        SocialServerRig.tapRow(list, 1);
        Activity article = app.follow(blogs);
        ListView page = article.findViewById(R.id.cling_social_blog_refresh_view);
        SignedInApp.await(() -> listShows(page, "Seven hours a night"));
    }
}
