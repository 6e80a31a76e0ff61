/*
 * Drives WeightRecManualNewActivity against weighings stored on the server. One test checks that
 * stored weighings are fetched into HealthRecordDao. The other tests open the record-now ruler,
 * check its starting text, save without scrolling, and read what the server received. They cover a
 * start from the profile weight, a locale that writes a comma as the decimal mark, and a profile
 * with no height.
 */
package com.tortavia.cling.homepage.smartweight;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.ClingApiRequests;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The weight screen asks the member's details, then pages in the weighings and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class WeightRecManualNewActivityTest {
    private MapTestSession session;
    /**
     * The default locale is taken when the test object is built, so tearDown can restore it after
     * the German-locale test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
        // the requester that the first bound screen of the app hands to ImageCacheManager
        ImageCacheManager.getInstance().networkRequester = new ClingApiRequests(AppState.getInstance().networkService);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        session.close();
    }

    @Test
    public void weighingsArePagedIn() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> weighing = new HashMap<>();
        weighing.put("userid", session.userId);
        // An hour-old weighing falls inside the range from now-7200 to now that is read back
        // below.
        weighing.put("time", now - 3600);
        weighing.put("weight", 68.2);
        session.server.store.list("data.weights").add(weighing);

        Robolectric.buildActivity(WeightRecManualNewActivity.class).setup();
        ArrayList<WeightRecord> kept = waitFor(() -> {
            ArrayList<WeightRecord> r = HealthRecordDao.getInstance().getRecordsInRange(now - 7200, now);
            return r != null && r.size() == 1 ? r : null;
        });
        assertEquals(68.2, kept.get(0).getWeight(), 0.01);
    }

    @Test
    public void pickerStartsAtTheProfileWeightWhenNothingIsStored() throws Exception {
        // No weighings are stored here, so the ruler starts from the profile weight of 70 and
        // shows "70.0".
        AppState.getInstance().getCachedUserInfo().weight = 70;
        Map<String, Object> sent = saveWithoutScrolling("70.0");
        assertEquals(70.0, ((Number) sent.get("weight")).doubleValue(), 0.01);
    }

    @Test
    public void weightIsSavedWhereTheDecimalMarkIsAComma() throws Exception {
        // With the German locale, 68.5 shows as "68,5", and the value sent must still come back as
        // 68.5.
        Locale.setDefault(Locale.GERMANY);
        weighed(68.5);
        Map<String, Object> sent = saveWithoutScrolling("68,5");
        assertEquals(68.5, ((Number) sent.get("weight")).doubleValue(), 0.01);
    }

    @Test
    public void noHeightOnTheProfileSendsAFiniteBmi() throws Exception {
        weighed(70);    // a new account has no height yet
        Map<String, Object> sent = saveWithoutScrolling("70.0");
        // The BMI is taken from a weight and a missing height, so the sent value is checked to be
        // neither infinite nor NaN.
        assertTrue(Double.isFinite(((Number) sent.get("bmi")).doubleValue()));
    }

    /**
     * Adds a weighing of the given kilograms, an hour old, for the session's user.
     */
    private void weighed(double kg) {
        Map<String, Object> weighing = new HashMap<>();
        weighing.put("userid", session.userId);
        weighing.put("time", System.currentTimeMillis() / 1000 - 3600);
        weighing.put("weight", kg);
        session.server.store.list("data.weights").add(weighing);
    }

    /** Record now, the ruler's value as it opens, Save: what the server was sent. */
    private Map<String, Object> saveWithoutScrolling(String shown) throws Exception {
        List<Map<String, Object>> weights = session.server.store.list("data.weights");
        // The count before saving, so the new server record can be recognised.
        int before = weights.size();
        WeightRecManualNewActivity page = Robolectric.buildActivity(WeightRecManualNewActivity.class).setup().get();
        // The page must finish loading first. With a limit of 1, the local count is 0 when nothing
        // was seeded and 1 after weighed, which matches before in each case.
        waitFor(() -> HealthRecordDao.getInstance().getRecentWeightRecords(1).size() == before ? true : null);
        SignedInApp.tap(page.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNow));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(shown, ((TextView) dialog.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNowValue)).getText().toString());
        SignedInApp.tap(dialog.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNowSave));
        // The save adds one record, and the last one appended is what the page sent.
        return waitFor(() -> weights.size() > before ? weights.get(weights.size() - 1) : null);
    }
}
