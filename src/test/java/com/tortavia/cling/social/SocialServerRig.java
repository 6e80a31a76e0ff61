package com.tortavia.cling.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.model.community.Post;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test rig: the server stand-in holding several users, with the app's network service pointed at it. */
public abstract class SocialServerRig {
    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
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

    protected int addUser(String email, String nickname) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", email);
        profile.put("nickname", nickname);
        return (int) server.store.addUser(email, "secret12", profile);
    }

    /** The app signed in as that user: its id stored and cached, and a token of its own. */
    protected void signInAs(int user) {
        ClingSharedPreferenceUtil.getInstance().setCurrentUserId(user);
        AppState.getInstance().getCachedUserInfo().userId = user;
        AppState.getInstance().accessToken = server.store.newAccessToken(server.store.newRequestToken(user));
    }

    /** A post by that user, now, first in the server's feed. */
    protected Map<String, Object> post(int user, String text) {
        Map<String, Object> post = new HashMap<>();
        post.put("id", server.store.nextId());
        post.put("userid", user);
        post.put("content", text);
        post.put("time", System.currentTimeMillis() / 1000);
        server.store.list("social.posts").add(0, post);
        return post;
    }

    /** The posts a feed's list holds, by their text. */
    public static List<String> posts(ListView list) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Post) texts.add(((Post) adapter.getItem(i)).content);
        return texts;
    }

    /** Whether a row of the list (as its adapter builds it) shows this text. */
    public static boolean rowShows(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return true;
        return false;
    }

    /** Taps the list's row at this position (header rows counted), the list scrolled to it first as a finger scrolls it. */
    public static void tapRow(ListView list, int position) {
        for (int i = 0; i < 50 && position >= list.getLastVisiblePosition(); i++) list.scrollListBy(100);
        SignedInApp.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a list answers a tap once the row has shown pressed
    }

    /** Whether the view or one inside it shows this text. */
    public static boolean shows(View v, String text) {
        return withText(v, text) != null;
    }

    /** The view, or the first one inside it, that shows this text; null if none does. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Draws the window's frames, as the phone does, until the view's slide has ended. */
    public static void slid(View view) throws Exception {
        View window = view.getRootView();
        SignedInApp.await(() -> {   // await idles first, so the end that the last frame posted has run
            if (view.getAnimation() == null) return true;
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            return false;
        });
    }

    /** Answers the screen's gallery pick with a new picture that the phone's media store holds. */
    public static void pickFromGallery(Activity screen) throws Exception {
        pickFromGallery(screen, 40);
    }

    public static void pickFromGallery(Activity screen, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "walk.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri photo = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Lets the network thread's answer reach the screen. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
