package com.tortavia.cling.menu.healthconsultant;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavia.cling.MainActivityTest;
import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The user picks another challenge level; the server keeps it and the screen shows its levels. */
@RunWith(RobolectricTestRunner.class)
public class NewHealthChallengeV2ActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Home -> daily health -> home -> challenge: today's index, the level's days and 90-day average. */
    @Test
    public void showsTodaysIndexAndTheLevelsDaysAndAverage() throws Exception {
        session.setDailyGoals();
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds());
        // indexes 100, 66 (steps and calories at half) and 90 (steps 80, calories 90)
        long[][] days = {{today - 2 * 86400, 10000, 2000}, {today - 86400, 5000, 1000}, {today, 8000, 1800}};
        for (long[] d : days) session.addDayTotal(d[0], d[1], d[2]);

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Layout_Main2_ReportNew));
        Activity daily = MapTestSession.follow(home);
        TextView dayIndex = daily.findViewById(R.id.Txtv_View_Daily_Health_Score_Index_Num);
        waitFor(() -> "90".equals(dayIndex.getText().toString()) ? true : null);

        SignedInApp.resume(home); // back home
        SignedInApp.tap(home.findViewById(R.id.Txtv_Main2_HealthItemsTitle));
        Activity page = MapTestSession.follow(home);
        ViewGroup top = page.findViewById(R.id.Llay_NewHealChallengeV2_TopRoundViewContainer);
        waitFor(() -> top.getChildCount() > 0 ? true : null);
        assertEquals("90", ((TextView) top.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewScore)).getText().toString());
        assertEquals("3", ((TextView) top.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewDayCountNum)).getText().toString());
        assertEquals("85", ((TextView) top.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundView90AverageNum)).getText().toString());
        assertTrue(MainActivityTest.showsText(top, page.getString(R.string.Txt_HealthChallenge_90DaysAverageTitle)));
    }

    /** Home's level word -> "Choose my level": the level picked by its name and confirmed by OK is kept by the server, and home names it the same. */
    @Test
    public void chosenLevelIsSaved() throws Exception {
        Activity home = session.home();
        Activity page = openLevels(home);
        View levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(levels.getBackground()); // not drawn straight over the page
        String expert = page.getString(R.string.Txt_HealthChallenge_HardcoreLevel);
        SignedInApp.tap(MapTestSession.find(levels, expert, true));   // chosen by its name
        SignedInApp.tap(MapTestSession.find(levels, page.getString(R.string.String_OK), true));

        Map<?, ?> health = waitFor(() -> (Map<?, ?>) session.server.store.profile(session.userId).get("health"));
        assertEquals(3, ((Number) health.get("clevel")).intValue());
        waitFor(() -> AppState.getInstance().getCachedUserInfo().healthScore.cardioLevel == 3 ? true : null);
        ViewGroup top = page.findViewById(R.id.Llay_NewHealChallengeV2_TopRoundViewContainer);
        waitFor(() -> expert.equals(((TextView) top.findViewById(R.id.Txtv_NewHealChallengeV2_TopRoundViewLevel)).getText().toString()) ? true : null); // asked again and shown
        SignedInApp.resume(home); // back home
        TextView homeLevel = home.findViewById(R.id.Txtv_Main2_HealthItemsTitle);
        waitFor(() -> expert.startsWith(homeLevel.getText() + " ") ? true : null);
    }

    /** Expert tapped, then Cancel; the pop-up opened again shows the saved level and OK keeps it: no level is sent. */
    @Test
    public void cancelledLevelIsNotSentByALaterOk() throws Exception {
        Activity page = openLevels(session.home());
        View levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInApp.tap(MapTestSession.find(levels, page.getString(R.string.Txt_HealthChallenge_HardcoreLevel), true));
        SignedInApp.tap(MapTestSession.find(levels, page.getString(R.string.String_Cancel), true));
        SignedInApp.tap(page.findViewById(R.id.Rlay_NewHealChallengeV2_TopRoundViewChooseMyLevel));
        levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInApp.tap(MapTestSession.find(levels, page.getString(R.string.String_OK), true));

        int asked = session.calls.getOrDefault("health/challenge/get", 0);
        SignedInApp.resume(page); // the page asks again, after anything that OK sent
        waitFor(() -> session.calls.getOrDefault("health/challenge/get", 0) > asked ? true : null);
        assertEquals(null, session.server.store.profile(session.userId).get("health"));
    }

    /** "Choose my level" -> About the challenge: the levels, days on target and the averages told. */
    @Test
    public void aboutTellsTheLevelsAndTheCounts() throws Exception {
        Activity page = openLevels(session.home());
        View levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInApp.tap(MapTestSession.find(levels, page.getString(R.string.Txtv_HealthChallengeIntro_NavTitle), true));
        View about = MapTestSession.follow(page).getWindow().getDecorView();
        assertTrue(MainActivityTest.showsText(about, page.getString(R.string.Txt_HealthChallenge_ExpertLevel_Introduction)));
        assertTrue(MainActivityTest.showsText(about, page.getString(R.string.Txt_HealthChallengeIntro_DayCount)));
        assertTrue(MainActivityTest.showsText(about, page.getString(R.string.Txt_HealthChallengeIntro_90DaysAverage)));
    }

    /** Home's level word -> the challenge page -> "Choose my level": the page, with the level pop-up open. */
    private static Activity openLevels(Activity home) throws Exception {
        SignedInApp.tap(home.findViewById(R.id.Txtv_Main2_HealthItemsTitle));
        Activity page = MapTestSession.follow(home);
        ViewGroup top = page.findViewById(R.id.Llay_NewHealChallengeV2_TopRoundViewContainer);
        waitFor(() -> top.getChildCount() > 0 ? true : null);
        SignedInApp.tap(top.findViewById(R.id.Rlay_NewHealChallengeV2_TopRoundViewChooseMyLevel));
        return page;
    }
}
