package com.tortavia.cling.menu.healthconsultant;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void chosenLevelIsSaved() throws Exception {
        NewHealthChallengeV2Activity page = Robolectric.buildActivity(NewHealthChallengeV2Activity.class).setup().get();
        ViewGroup top = page.findViewById(R.id.Llay_NewHealChallengeV2_TopRoundViewContainer);
        waitFor(() -> top.getChildCount() > 0 ? true : null);

        top.findViewById(R.id.Rlay_NewHealChallengeV2_TopRoundViewChooseMyLevel).performClick();
        View levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        levels.findViewById(R.id.Txtv_NewHealChallengeV2_SelectionActive).performClick();
        levels.findViewById(R.id.Txtv_NewHealChallengeV2_LevelSelectionConfirm).performClick();

        Map<?, ?> health = waitFor(() -> (Map<?, ?>) session.server.store.profile(session.userId).get("health"));
        assertEquals(2, ((Number) health.get("clevel")).intValue());
        waitFor(() -> AppState.getInstance().getCachedUserInfo().healthScore.cardioLevel == 2 ? true : null);
    }
}
