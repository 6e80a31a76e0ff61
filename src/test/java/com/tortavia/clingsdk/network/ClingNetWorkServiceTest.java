/*
 * Runs ClingNetWorkService against a local StubServer. setUp points the shared preferences at the
 * stub's port, empties the cached base URL so it is rebuilt from those settings, and starts the
 * service under Robolectric behind a ClingNetworkApi. Answers arrive on the service's worker, and
 * the shared listener puts each on a blocking queue as {kind, request, result}. next() waits for
 * one, and data() also requires a status code of 200 and unwraps the data map. Tests sign up, sign
 * in through signIn(), and then exercise profiles, errors, picture upload and download, contacts,
 * day totals and dropping a listener.
 */
package com.tortavia.clingsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.stubserver.StubServer;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClingNetWorkServiceTest {
    private StubServer server;
    private ClingNetWorkService service;
    private ClingNetworkApi api;
    /**
     * Hands answers from the worker thread to the test thread waiting in next().
     */
    private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    /** Records every answer as {kind, request, result}. */
    private final ResponseListener listener = new ResponseListener() {
        public boolean onSimpleResponse(UploadRequest request, HttpResponse result) {
            return false;
        }

        public void onResponse(UploadRequest request, String result) {
        }

        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            answers.add(new Object[]{"map", request, result});
            return true;
        }

        public void onFileDownloadResponse(UploadRequest request, Object result) {
            answers.add(new Object[]{"file", request, result});
        }

        public void onNetworkFailed(UploadRequest request, Object reason) {
            answers.add(new Object[]{"failed", request, reason});
        }
    };

    @Before
    public void setUp() throws Exception {
        // Starts the stub with port 0, and the port actually used is read back through getPort()
        // below.
        server = StubServer.start(0);
        GeoUtil.initCache(RuntimeEnvironment.getApplication());
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        // An empty base URL makes the service build it again from these settings, which the first
        // test checks.
        ClingNetWorkService.mServerBaseUrl = "";
        service = Robolectric.setupService(ClingNetWorkService.class);
        api = new ClingNetworkApi(service);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        // The stub is stopped only if a test has not already stopped it and set it to null.
        if (server != null) server.stop();
    }

    private Object[] next() throws InterruptedException {
        // Waits at most ten seconds, so a missing answer fails the test instead of hanging it.
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> data() throws InterruptedException {
        Object[] answer = next();
        assertEquals("map", answer[0]);
        Map<String, Object> map = (Map<String, Object>) answer[2];
        // The status code is compared as the text "200", not as a number.
        assertEquals("200", map.get("status_code"));
        return (Map<String, Object>) map.get("data");
    }

    private void signIn(String name, String password) throws InterruptedException {
        // Sign-in is two requests: the login's request token is traded for an access token, and
        // the user id and token are kept in AppState for the requests that follow.
        api.signIn(name, password, listener);
        Map<String, Object> login = data();
        AppState.getInstance().getCachedUserInfo().userId = (Integer) login.get("userid");
        api.requestAccessToken((String) login.get("request_token"), listener);
        AppState.getInstance().accessToken = (String) data().get("access_token");
    }

    @Test
    public void signsUpLogsInAndReadsTheStoredProfileBack() throws Exception {
        assertTrue(api.signUp("ann@example.com", "secret12", null, listener));
        Object[] signUp = next();
        // The request URL starts with the base URL plus auth/SignUp, and the base URL was rebuilt
        // from the stub's address and port.
        assertTrue(((UploadRequest) signUp[1]).url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/SignUp"));
        assertTrue(ClingNetWorkService.mServerBaseUrl.startsWith("http://127.0.0.1:" + server.getPort()));

        signIn("ann@example.com", "secret12");
        Map<String, Object> edit = new HashMap<>();
        edit.put("nickname", "Ann");
        edit.put("height", 170);
        api.updateUserProfile(edit, listener);
        data();
        api.getUserProfile(listener);
        Map<String, Object> profile = data();
        assertEquals("Ann", profile.get("nickname"));
        assertEquals("ann@example.com", profile.get("email"));
        assertEquals(170, ((Number) profile.get("height")).intValue());
        // the signed-in user's own profile is kept in AppState before the listener runs
        assertEquals("Ann", AppState.getInstance().getCachedUserInfo().nickName);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportsServerErrorsUnknownActionsAndNoServer() throws Exception {
        api.signUp("bob@example.com", "secret12", null, listener);
        next();
        // A wrong password comes back through onNetworkFailed, and the reason's text carries the
        // server's error code.
        api.signIn("bob@example.com", "wrong", listener);
        Object[] refused = next();
        assertEquals("failed", refused[0]);
        assertTrue(String.valueOf(refused[2]).contains("6011"));

        // An action name the API doesn't know also fails through the listener rather than by
        // throwing.
        api.sendRequest("noSuchAction", new HashMap<>(), listener);
        Object[] unknown = next();
        assertEquals("failed", unknown[0]);

        // With the stub stopped, the failure reason is an Exception object instead of a server
        // answer.
        server.stop();
        server = null;
        api.signIn("bob@example.com", "secret12", listener);
        Object[] down = next();
        assertEquals("failed", down[0]);
        assertTrue(down[2] instanceof Exception);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void uploadsAPictureAndDownloadsItsCrop() throws Exception {
        api.signUp("cat@example.com", "secret12", null, listener);
        next();
        signIn("cat@example.com", "secret12");
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A 300 by 200 red bitmap is uploaded as picture type 2; the answer's first item lists two
        // crops.
        service.uploadPicture(picture, 2, listener);
        Object[] uploaded = next();
        assertEquals("map", uploaded[0]);
        assertTrue(((UploadRequest) uploaded[1]).url.startsWith(PictureUploader.getServerUrl()));
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) uploaded[2]).get("data");
        List<Map<String, Object>> crops = (List<Map<String, Object>>) items.get(0).get("crops");
        assertEquals(2, crops.size());

        // Fetches the first crop's URL as a file; the listener gets an InputStream that decodes to
        // a 150 by 150 bitmap.
        service.addFileDownloadRequest(new UploadRequest((String) crops.get(0).get("url"), listener), true);
        Object[] file = next();
        assertEquals("file", file[0]);
        Bitmap crop = BitmapFactory.decodeStream((InputStream) file[2]);
        assertEquals(150, crop.getWidth());
        assertEquals(150, crop.getHeight());
    }

    @Test
    public void keepsTheEmergencyContactsOfTheAnswerInTheStore() throws Exception {
        api.signUp("dan@example.com", "secret12", null, listener);
        next();
        signIn("dan@example.com", "secret12");
        ClingDatabase.getInstance().resetInstance(); // the tables are named after the signed-in user
        ContactInfo mum = new ContactInfo();
        mum.index = 2;
        mum.name = "Mum";
        mum.phone = "5550100";
        mum.enabled = true;
        Map<String, Object> params = new HashMap<>();
        // The contact goes up as a one-item list of its map form under the key "contact".
        params.put("contact", java.util.Collections.singletonList(mum.toMap()));
        api.sendRequest("updateContactInfo", params, listener);
        next();
        // Reading the contacts back is what fills the local store: the assertions check the stored
        // copy, not the answer.
        api.requestUserData("getContactInfo", -1, listener);
        data();
        ContactInfo kept = ClingDatabase.getInstance().getContacts().get(0);
        assertEquals("Mum", kept.name);
        assertEquals("5550100", kept.phone);
        assertEquals(2, kept.index);
        assertTrue(kept.enabled);
    }

    /** A later sync of the same day sends that day's grown total again: the server keeps the phone's. */
    @Test
    public void sendsTheDayOfTheLastUploadAgain() throws Exception {
        api.signUp("eve@example.com", "secret12", null, listener);
        next();
        signIn("eve@example.com", "secret12");
        ClingDatabase.getInstance().resetInstance(); // the tables are named after the signed-in user
        DaySummary today = new DaySummary();
        today.beginTime = DateUtil.getDayBeginNow();
        for (int calories : new int[]{1181, 1183}) { // the first sync's total, then the second's
            today.caloriesTotal = calories;
            ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(today)));
            // After each upload the test waits until the stub holds a day with that total. One day
            // row after both uploads means the second upload replaced the first.
            service.doDayTotalDatasUpload();
            SignedInApp.await(() -> server.store.list("data.days").stream()
                    .anyMatch(d -> ((Number) d.get("caloriesTotal")).intValue() == calories));
        }
        assertEquals(1, server.store.list("data.days").size());
    }

    /** A screen that closes drops its waiting request, also while the band's minutes wait to go up. */
    @Test
    public void aClosingScreenDropsItsRequestWhileMinutesWaitToGoUp() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // Listener proxy that blocks in every callback until hold opens, keeping the worker busy
        // with the first sign-up's answer; boolean methods return true, others null.
        ResponseListener busy = (ResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ResponseListener.class}, (proxy, method, args) -> {
                    hold.await(); // the worker stays in this answer meanwhile
                    return method.getReturnType() == boolean.class ? true : null;
                });
        api.signUp("gus@example.com", "secret12", null, busy);
        try {
            // While the worker is held, the minute upload and a sign-in for the shared listener
            // are queued, and that listener is removed before either runs.
            service.doMinuteDatasUpload();
            api.signIn("gus@example.com", "secret12", listener);
            api.removeListener(listener);
        } finally {
            // Opened in finally so the worker is not left blocked if a call throws.
            hold.countDown();
        }
        api.signUp("hal@example.com", "secret12", null, listener);
        // The first answer the shared listener receives is for this new sign-up, so the queued
        // sign-in's answer was dropped.
        assertTrue(((UploadRequest) next()[1]).url.contains("auth/SignUp"));
    }
}
