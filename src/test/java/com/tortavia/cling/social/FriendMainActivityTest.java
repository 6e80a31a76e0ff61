package com.tortavia.cling.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.tortavia.cling.R;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Friends: a friend request shows up, is accepted, and the friend is listed, for two users. */
@RunWith(RobolectricTestRunner.class)
public class FriendMainActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        ClingNetWorkService.mServerBaseUrl = "";
        // the service an earlier screen bound and published
        AppState.getInstance().networkService = Robolectric.setupService(ClingNetWorkService.class);
    }

    @After
    public void tearDown() {
        AppState.getInstance().networkService = null;
        server.stop();
    }

    private long addUser(String email, String nickname) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", email);
        profile.put("nickname", nickname);
        return server.store.addUser(email, "secret12", profile);
    }

    private void signIn(long user) {
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId((int) user);
        AppState.getInstance().getCachedUserInfo().userId = (int) user;
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(user));
    }

    /** Lets the network thread's answer reach the screen. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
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
