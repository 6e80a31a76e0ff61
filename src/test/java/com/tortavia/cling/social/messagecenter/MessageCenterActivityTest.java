/*
 * Robolectric tests for the message center, the likes list, the news, help and chat screens, run
 * against a stub server store seeded with users, messages and liked posts. In setUp each test gets
 * a fresh SignedInApp built from a device string. tearDown stops it and resets the static device
 * kind. Helpers add unread message records, read unread counts straight from the list adapter's
 * items, and produce a leftward swipe. The tests tap through screens, build started activities
 * from their intents, and wait until views or store lists show the expected result.
 */
package com.tortavia.cling.social.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.ListView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.social.ChatActivity;
import com.tortavia.cling.model.community.ContactInfo;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message center, opened from home (a trinket's home has its tile): a friend's unread chat messages
 * show as a new-message row with their count and open the chat; the fixed rows and the menu open the
 * likes, where a like is deleted by a swipe and its Delete, and the news.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp("TBA1234567");
    }

    @After
    public void tearDown() {
        app.stop();
        GeoUtil.setDeviceResType(GeoUtil.RES_BAND); // the kind of device stays in a static field
    }

    /**
     * Each message gets a fresh id, a send time in epoch seconds and readstatus false. Two such
     * messages from Bob give the count of 2 that is awaited below.
     */
    private void message(int from, int to, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", app.server.store.nextId());
        m.put("userid", from);
        m.put("request_userid", to);
        m.put("content", text);
        m.put("senttime", System.currentTimeMillis() / 1000);
        m.put("readstatus", false);
        app.server.store.list("social.messages").add(m);
    }

    /** The unread count the list shows for a sender, or -1. */
    private static int unreadFrom(ListView list, String nickname) {
        // Items are either ContactInfo or maps whose "newmsg" list holds them. A map is replaced
        // by its first element, or by null if that list is empty, so an empty entry is skipped.
        // With no adapter the loop never runs and -1 is returned.
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Map && ((Map<?, ?>) item).get("newmsg") instanceof List)
                item = ((List<?>) ((Map<?, ?>) item).get("newmsg")).isEmpty() ? null : ((List<?>) ((Map<?, ?>) item).get("newmsg")).get(0);
            if (item instanceof ContactInfo && nickname.equals(((ContactInfo) item).nickname))
                return ((ContactInfo) item).msgCount;
        }
        return -1;
    }

    /** A finger's swipe from right to left across the row. */
    private static void swipe(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The touch is placed halfway down the row in window coordinates, because the events are
        // dispatched to the root view.
        float y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and its x: down at 250, move to 150, up at 100, all at the same
        // y. The event time is now + (250 - x) / 2, that is 0, 50 and 75 ms after the down. The
        // net 150 px leftward motion makes the swipe.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 100}})
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + (250 - step[1]) / 2, step[0], step[1], y, 0));
    }

    @Test
    public void unreadMessagesFromAFriendAreCounted() throws Exception {
        // Narrowed to int because message() takes int ids.
        int ann = (int) app.user;
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Bob");
        int bob = (int) app.server.store.addUser("bob@example.com", "secret12", profile);
        message(bob, ann, "Run tonight?");
        message(bob, ann, "At seven");
        // Kept so its id can be found among the deleted records later. Bob is also in the post's
        // praises list.
        Map<String, Object> like = new HashMap<>(Map.of("id", app.server.store.nextId(), "userid", bob, "time", 1));
        app.server.store.list("social.posts").add(new HashMap<>(Map.of("id", app.server.store.nextId(), "userid", ann,
                "content", "Morning run", "praises", new ArrayList<>(List.of((long) bob)), "praisetimes", new ArrayList<>(List.of(like)))));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ClingTrink_Message));
        Activity center = app.follow(home);
        ListView list = center.findViewById(R.id.cling_social_message_refresh_view);
        // Waits on both the adapter's count and the drawn row, since the count is read from items
        // that may not be on screen yet.
        SignedInApp.await(() -> unreadFrom(list, "Bob") == 2 && SocialServerRig.rowShows(list, "Bob"));

        // Bob's row opens the chat with him, where Ann answers
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ContactInfo && "Bob".equals(((ContactInfo) list.getAdapter().getItem(i)).nickname))
                SocialServerRig.tapRow(list, i);
        Intent open = shadowOf(center).getNextStartedActivity();
        // visible() shows the chat's window after setup(), as on a device.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        EditText input = chat.findViewById(R.id.cling_social_chat_input_edittext);
        input.setText("See you there");
        // IME_ACTION_SEND acts as the keyboard's Send key. The store is then watched for a message
        // from Ann to Bob, its ids compared as Numbers since their boxed type is not fixed here.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        SignedInApp.await(() -> app.server.store.list("social.messages").stream().anyMatch(m -> "See you there".equals(m.get("content"))
                && ((Number) m.get("userid")).intValue() == ann && ((Number) m.get("request_userid")).intValue() == bob));

        // the fixed rows and the menu open the likes and the news
        SignedInApp.resume(center); // back from the chat
        // Row 1 of the message list opens the likes page, as the assertion on its class shows.
        SocialServerRig.tapRow(list, 1);
        Intent likes = shadowOf(center).getNextStartedActivity();
        assertEquals(MyFavoriteActivity.class.getName(), likes.getComponent().getClassName());
        ListView liked = Robolectric.buildActivity(MyFavoriteActivity.class, likes).setup().get().findViewById(R.id.cling_social_xlist_refresh_view);
        SignedInApp.await(() -> liked.getChildCount() > 1 && SocialServerRig.rowShows(liked, "Bob")); // Bob's like of Ann's post
        // Row 1 is Bob's like. The swipe brings up its Delete view, which is tapped next.
        swipe(liked.getChildAt(1));
        SignedInApp.tap(liked.getChildAt(1).findViewById(R.id.Txtv_Social_Favorite_ItemTxtDel));
        // Success is a record in "social.deletedmessages" whose id equals the like's id.
        SignedInApp.await(() -> app.server.store.list("social.deletedmessages").stream().anyMatch(d -> like.get("id").equals(d.get("id"))));
        // Looked up on the center itself. The nav bar's right control opens it, then the news
        // index picks its row.
        ListView menu = center.findViewById(R.id.cling_social_message_context_menu);
        SignedInApp.resume(center);
        SignedInApp.clickNavRight(center.findViewById(R.id.cling_social_message_navigation_bar_view));
        SocialServerRig.tapRow(menu, MessageCenterActivity.MESSAGE_TYPE_INDEX_TORTAVIA_NEWS);
        Intent news = shadowOf(center).getNextStartedActivity();
        assertEquals(TortaviaNewsActivity.class.getName(), news.getComponent().getClassName());
        // setup alone checks that the news screen is created and started without throwing.
        Robolectric.buildActivity(TortaviaNewsActivity.class, news).setup();
    }

    /** Menu -> help: the help page, which gets the account's token in its address, opens over https. */
    @Test
    public void helpOpensOverHttps() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ClingTrink_Message));
        Activity center = app.follow(home);
        SignedInApp.clickNavRight(center.findViewById(R.id.cling_social_message_navigation_bar_view));
        SocialServerRig.tapRow(center.findViewById(R.id.cling_social_message_context_menu), MessageCenterActivity.MESSAGE_TYPE_INDEX_TORTAVIA_FAQ);
        // Only the scheme of the started intent's data is checked, not the rest of the address.
        assertEquals("https", shadowOf(center).getNextStartedActivity().getData().getScheme());
    }

    /** Of two likes, the one Ann deletes goes and the other stays listed. */
    @Test
    public void deletingOneLikeKeepsTheOther() throws Exception {
        // Each of Bob and Cleo likes a separate copy of Ann's post, so two like rows appear.
        for (String name : new String[]{"Bob", "Cleo"}) {
            long id = app.server.store.addUser(name + "@example.com", "secret12", new HashMap<>(Map.of("nickname", name)));
            Map<String, Object> like = new HashMap<>(Map.of("id", app.server.store.nextId(), "userid", id, "time", 1));
            app.server.store.list("social.posts").add(new HashMap<>(Map.of("id", app.server.store.nextId(), "userid", app.user,
                    "content", "Morning run", "praises", new ArrayList<>(List.of(id)), "praisetimes", new ArrayList<>(List.of(like)))));
        }
        Intent likes = new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class).putExtra("type", 0);
        ListView liked = Robolectric.buildActivity(MyFavoriteActivity.class, likes).setup().get().findViewById(R.id.cling_social_xlist_refresh_view);
        SignedInApp.await(() -> liked.getChildCount() > 2 && SocialServerRig.rowShows(liked, "Bob") && SocialServerRig.rowShows(liked, "Cleo"));
        swipe(liked.getChildAt(1));
        SignedInApp.tap(liked.getChildAt(1).findViewById(R.id.Txtv_Social_Favorite_ItemTxtDel));
        // The inequality holds only when exactly one name remains. Both still shown, or both gone,
        // keeps the wait going.
        SignedInApp.await(() -> SocialServerRig.rowShows(liked, "Bob") != SocialServerRig.rowShows(liked, "Cleo"));
    }

    /** Asking for earlier messages than Bob's only one keeps the chat as it is, with no error shown. */
    @Test
    public void loadingPastTheFirstMessageShowsNoError() throws Exception {
        int bob = (int) app.server.store.addUser("bob@example.com", "secret12", new HashMap<>(Map.of("nickname", "Bob")));
        message(bob, (int) app.user, "Run tonight?");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatuser", bob);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        ListView list = chat.findViewById(R.id.cling_social_chat_refresh_view);
        SignedInApp.await(() -> SocialServerRig.rowShows(list, "Run tonight?"));
        // Counted after the first page shows, so only Load more and the send can change it.
        int toasts = ShadowToast.shownToastCount();
        SignedInApp.tap(SocialServerRig.withText(list, "Load more"));
        EditText input = chat.findViewById(R.id.cling_social_chat_input_edittext);
        input.setText("See you there"); // answered after the earlier page, one request at a time
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        SignedInApp.await(() -> SocialServerRig.rowShows(list, "See you there"));
        // Equal counts mean neither the empty earlier page nor the send raised a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
