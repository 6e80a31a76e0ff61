package com.tortavia.cling.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tortavia.cling.R;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Friends: a friend request shows up, is accepted, and the friend is listed, for two users. */
@RunWith(RobolectricTestRunner.class)
public class FriendMainActivityTest extends SocialServerRig {
    private void signIn(long user) {
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) user);
        AppState.getInstance().getCachedUserInfo().userId = (int) user;
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(user));
    }

    @Test
    public void acceptedRequestListsTheNewFriend() throws Exception {
        long ann = addUser("ann@example.com", "Ann");
        long bob = addUser("bob@example.com", "Bob");
        Map<String, Object> request = new HashMap<>();
        request.put("id", server.store.nextId());
        request.put("userid", bob);
        request.put("friendid", ann);
        request.put("message", "Hi Ann");
        request.put("status", 0);
        server.store.list("social.friendrequests").add(request);
        signIn(ann);

        NewFriendRequestActivity requests = Robolectric.buildActivity(NewFriendRequestActivity.class).setup().get();
        RecyclerView requestList = requests.findViewById(R.id.Rclv_SocialNewFriendRequest_NewRequestFriendList);
        waitFor(() -> requestList.getAdapter().getItemCount() == 1);

        Intent page = new Intent().putExtra("friendrequestid", ((Number) request.get("id")).intValue())
                .putExtra("friendrequestnickname", "Bob");
        FriendRequestActivity accept = Robolectric.buildActivity(FriendRequestActivity.class, page).setup().get();
        accept.findViewById(R.id.Button_social_friendrequest_accept).performClick();
        waitFor(accept::isFinishing);
        assertEquals(1L, ((Number) request.get("status")).longValue());

        FriendMainActivity friends = Robolectric.buildActivity(FriendMainActivity.class).setup().get();
        RecyclerView friendList = friends.findViewById(R.id.Rclv_SocialFriendMain_FriendsList);
        waitFor(() -> friendList.getAdapter().getItemCount() == 1);
    }
}
