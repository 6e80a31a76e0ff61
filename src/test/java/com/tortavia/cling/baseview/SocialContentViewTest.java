/*
 * Shows a post, clicks its action buttons by label, and checks the order in which a dynamic proxy
 * records listener calls, including that Delete shows only once the post is the user's own.
 */
package com.tortavia.cling.baseview;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavia.cling.model.community.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialContentViewTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Logs any interface method by name, adding its first argument when that is an Integer, such
     * as the post id 7.
     */
    private SocialContentView.OnContentActionListener recorder() {
        return (SocialContentView.OnContentActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SocialContentView.OnContentActionListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args[0] instanceof Integer ? " " + args[0] : ""));
                    return null;
                });
    }

    /** Clicks the button with this label in the actions row. */
    private void click(LinearLayout row, String label) {
        ViewGroup body = (ViewGroup) row.getChildAt(0);
        // The actions are taken to be the last child of the body, which is itself the row's first
        // child.
        ViewGroup actions = (ViewGroup) body.getChildAt(body.getChildCount() - 1);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView button = (TextView) actions.getChildAt(i);
            if (button.getText().toString().startsWith(label)) {
                button.performClick();
                return;
            }
        }
        // A missing button is logged instead of failing at once, so the final list shows where it
        // was absent.
        calls.add("no " + label);
    }

    @Test
    public void actionsReportThePostAndDeleteIsOnlyForOwnPosts() {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        SocialContentView view = new SocialContentView(row, RuntimeEnvironment.getApplication(), null);
        view.setListener(recorder());
        Post post = new Post();
        post.id = 7;
        post.userId = 3;
        post.isOwn = 0;
        view.showFooter = false;
        view.showContent(post);
        click(row, "Like");
        click(row, "Comment");
        click(row, "Delete");
        // Marking the post as own and showing it again must add a Delete button to the same row.
        post.isOwn = 1;
        view.showContent(post);
        click(row, "Delete");
        assertEquals(List.of("onPageScrolled 7", "onMore 7", "no Delete", "onShare"), calls);
    }
}
