package com.tortavia.cling.social.messagecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.social.SocialServerRig;
import com.tortavia.cling.social.ChatActivity;
import com.tortavia.cling.model.community.ContactInfo;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Message center: a friend's unread chat messages show as a new-message row with their count. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends SocialServerRig {
    private void message(int from, int to, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", server.store.nextId());
        m.put("userid", from);
        m.put("request_userid", to);
        m.put("content", text);
        m.put("senttime", System.currentTimeMillis() / 1000);
        m.put("readstatus", false);
        server.store.list("social.messages").add(m);
    }

    /** The unread count the list shows for a sender, or -1. */
    private static int unreadFrom(ListView list, String nickname) {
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

    @Test
    public void unreadMessagesFromAFriendAreCounted() throws Exception {
        int ann = addUser("ann@example.com", "Ann");
        int bob = addUser("bob@example.com", "Bob");
        message(bob, ann, "Run tonight?");
        message(bob, ann, "At seven");
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId(ann);
        AppState.getInstance().getCachedUserInfo().userId = ann;
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(ann));

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().visible().get();
        ListView list = center.findViewById(R.id.cling_social_message_refresh_view);
        waitFor(() -> unreadFrom(list, "Bob") == 2);

        // Bob's row opens the chat with him, where Ann answers
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ContactInfo && "Bob".equals(((ContactInfo) list.getAdapter().getItem(i)).nickname))
                list.performItemClick(null, i, i);
        Intent open = shadowOf(center).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        EditText input = chat.findViewById(R.id.cling_social_chat_input_edittext);
        input.setText("See you there");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> server.store.list("social.messages").stream().anyMatch(m -> "See you there".equals(m.get("content"))
                && ((Number) m.get("userid")).intValue() == ann && ((Number) m.get("request_userid")).intValue() == bob));
    }
}
